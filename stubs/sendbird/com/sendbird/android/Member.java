// Stand-in for the chat service SDK (not served by any registry): a plain, in-memory version
// written from the app's calls.
package com.sendbird.android;

/**
 * A user as a member of one channel: a snapshot of the user taken when the channel's members
 * were asked for.
 */
public class Member extends User {

    Member(User user) {
        super(user.userId, user.nickname, user.profileUrl);
        lastSeenAt = user.lastSeenAt;
    }

    /**
     * When the member was last online, in ms since the epoch; 0 while online or if never seen.
     */
    public long getLastSeenAt() {
        return lastSeenAt;
    }
}
