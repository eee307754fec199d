// Stand-in for the chat service SDK (not served by any registry): a plain, in-memory version
// written from the app's calls.
package com.sendbird.android;

/**
 * A text message sent in a channel.
 */
public class UserMessage {

    /**
     * Position in the service-wide order of events; later messages have larger ids.
     */
    final long messageId;
    private final User sender;
    private final String message;
    private final long createdAt;

    UserMessage(long messageId, User sender, String message, long createdAt) {
        this.messageId = messageId;
        this.sender = sender;
        this.message = message;
        this.createdAt = createdAt;
    }

    public User getSender() {
        return sender;
    }

    public String getMessage() {
        return message;
    }

    /**
     * When the message was sent, in ms since the epoch.
     */
    public long getCreatedAt() {
        return createdAt;
    }
}
