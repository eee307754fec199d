// Stand-in for the chat service SDK (not served by any registry): a plain, in-memory version
// written from the app's calls.
package com.sendbird.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry point of the chat service. Everything lives in this process: users, channels and
 * messages are kept in static memory and last as long as the process. Every handler is called
 * later on the main thread, never from inside the call.
 */
public class SendBird {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Every user seen so far, by user id; concurrent, as the backend names users from its own
     * threads (GroupChannel.updateMembersFromServer).
     */
    static final Map<String, User> users = new ConcurrentHashMap<>();

    private static String appId;
    private static User currentUser;

    /**
     * User id of the latest connect, kept across disconnects for connect(ConnectHandler).
     */
    private static String lastUserId;

    /**
     * Must be called once before connecting; an empty app id leaves the service unusable.
     */
    public static void init(String appId, Context context) {
        SendBird.appId = appId;
    }

    /**
     * Connects as userId, creating the user on first use with the id as nickname. Connecting as
     * another user replaces the current one.
     */
    public static void connect(String userId, ConnectHandler handler) {
        if (appId == null || appId.isEmpty()) {
            post(() -> handler.onConnected(null, new SendBirdException("The chat service has no app id")));
            return;
        }
        if (userId == null || userId.isEmpty()) {
            post(() -> handler.onConnected(null, new SendBirdException("No user id to connect with")));
            return;
        }
        if (currentUser != null && !currentUser.userId.equals(userId)) {
            currentUser.lastSeenAt = System.currentTimeMillis();
        }
        User user = user(userId);
        user.lastSeenAt = 0;
        currentUser = user;
        lastUserId = userId;
        post(() -> handler.onConnected(user, null));
    }

    /**
     * Connects again as the user of the latest connect(String, ConnectHandler).
     */
    public static void connect(ConnectHandler handler) {
        if (lastUserId == null) {
            post(() -> handler.onConnected(null, new SendBirdException("No user has connected yet")));
            return;
        }
        connect(lastUserId, handler);
    }

    public static void disconnect(DisconnectHandler handler) {
        if (currentUser != null) {
            currentUser.lastSeenAt = System.currentTimeMillis();
            currentUser = null;
        }
        post(handler::onDisconnected);
    }

    /**
     * The connected user, or null.
     */
    public static User getCurrentUser() {
        return currentUser;
    }

    public static void updateCurrentUserInfo(String nickname, String profileUrl, UserInfoUpdateHandler handler) {
        if (currentUser == null) {
            post(() -> handler.onUpdated(notConnected()));
            return;
        }
        currentUser.nickname = nickname;
        currentUser.profileUrl = profileUrl;
        post(() -> handler.onUpdated(null));
    }

    /**
     * This stand-in delivers no pushes, so the token is only acknowledged: SUCCESS while a user
     * is connected, PENDING otherwise.
     */
    public static void registerPushTokenForCurrentUser(String token, RegisterPushTokenWithStatusHandler handler) {
        PushTokenRegistrationStatus status = currentUser != null
                ? PushTokenRegistrationStatus.SUCCESS : PushTokenRegistrationStatus.PENDING;
        post(() -> handler.onRegistered(status, null));
    }

    /**
     * The user with this id, made (nickname = id, no picture) when first named.
     */
    static User user(String userId) {
        return users.computeIfAbsent(userId, id -> new User(id, id, ""));
    }

    static SendBirdException notConnected() {
        return new SendBirdException("No user is connected");
    }

    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public interface ConnectHandler {
        void onConnected(User user, SendBirdException e);
    }

    public interface DisconnectHandler {
        void onDisconnected();
    }

    public interface UserInfoUpdateHandler {
        void onUpdated(SendBirdException e);
    }

    public interface RegisterPushTokenWithStatusHandler {
        void onRegistered(PushTokenRegistrationStatus status, SendBirdException e);
    }

    public enum PushTokenRegistrationStatus {
        SUCCESS,
        PENDING
    }
}
