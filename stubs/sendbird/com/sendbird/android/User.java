// Stand-in for the chat service SDK (not served by any registry): a plain, in-memory version
// written from the app's calls.
package com.sendbird.android;

/**
 * A chat user as the service knows it. The user id is the one given to SendBird.connect.
 */
public class User {

    final String userId;
    String nickname;
    String profileUrl;

    /**
     * Time the user was last online in ms, or 0 while connected or never seen.
     */
    long lastSeenAt;

    User(String userId, String nickname, String profileUrl) {
        this.userId = userId;
        this.nickname = nickname;
        this.profileUrl = profileUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileUrl() {
        return profileUrl;
    }
}
