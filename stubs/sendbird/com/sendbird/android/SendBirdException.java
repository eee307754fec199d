// Stand-in for the chat service SDK (not served by any registry): a plain, in-memory version
// written from the app's calls.
package com.sendbird.android;

/**
 * Error handed to the handlers when a chat call cannot be done (not connected, unknown channel,
 * ...). The message says why.
 */
public class SendBirdException extends Exception {

    public SendBirdException(String message) {
        super(message);
    }
}
