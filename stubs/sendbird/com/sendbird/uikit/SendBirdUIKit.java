// Stand-in for the chat service's UI kit (not served by any registry): a plain version written
// from the app's calls, on top of the in-memory SDK stand-in.
package com.sendbird.uikit;

import com.sendbird.android.SendBird;

/**
 * Connection helpers of the UI kit. They act on the SDK's user: connect reconnects as the user
 * the app last connected with SendBird.connect(userId, ...).
 */
public class SendBirdUIKit {

    public static void connect(SendBird.ConnectHandler handler) {
        SendBird.connect(handler);
    }

    public static void disconnect(SendBird.DisconnectHandler handler) {
        SendBird.disconnect(handler);
    }

    /**
     * Sets the connected user's nickname and picture, as shown to other members.
     */
    public static void updateUserInfo(String nickname, String profileUrl, SendBird.UserInfoUpdateHandler handler) {
        SendBird.updateCurrentUserInfo(nickname, profileUrl, handler);
    }
}
