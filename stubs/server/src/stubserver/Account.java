// Stand-in for the app's backend: part of the local test server, not shipped with the app.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A user of the server, loaded from data/accounts.json. Its wire fields (LoginId, UserId,
 * UserName, ...) are read here; they change only through Store (subscriptions, picture, push
 * token). Keys that start with "_" (the password) never leave the server.
 */
public final class Account {
    private final JsonObject info;
    private final Object lock;

    Account(JsonObject info, Object lock) {
        this.info = info;
        this.lock = lock;
    }

    public String loginId() {
        return text("LoginId");
    }

    public int userId() {
        return number("UserId", 0);
    }

    public String userName() {
        return text("UserName");
    }

    public String firstName() {
        return text("FirstName");
    }

    public String lastName() {
        return text("LastName");
    }

    public String userSignature() {
        return text("UserSignature");
    }

    /** The RoleType value (1 = distributor). */
    public int appMode() {
        return number("AppMode", 1);
    }

    public int emailSubscribe() {
        return number("EmailSubscribe", 0);
    }

    public int pushNotificationSubscribe() {
        return number("PushNotificationSubscribe", 0);
    }

    public String profilePicture() {
        return text("ProfilePicture");
    }

    /** The chat service's application id (type-1 key ChatAppId). */
    public String chatAppId() {
        return text("ChatAppId");
    }

    /** The push token the device sent with type 6, or null. */
    public String pushToken() {
        return text("_PushToken");
    }

    /** A copy of one public field (no "_" keys), or null. */
    public JsonElement get(String key) {
        if (key.startsWith("_")) {
            return null;
        }
        synchronized (lock) {
            JsonElement e = info.get(key);
            return e == null ? null : e.deepCopy();
        }
    }

    boolean passwordMatches(String password) {
        String expected = text("_Password");
        return expected != null && expected.equals(password);
    }

    /** The live record; Store changes it under its lock. */
    JsonObject info() {
        return info;
    }

    private String text(String key) {
        synchronized (lock) {
            return Call.text(info, key);
        }
    }

    private int number(String key, int def) {
        synchronized (lock) {
            return Call.number(info, key, def);
        }
    }

    @Override
    public String toString() {
        return "Account " + loginId();
    }
}
