// Stand-in for the app's backend: part of the local test server, not shipped with the app.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Login and device reports: 1 Activate, 116 ChangeHost, 6 PushData, 70 Upgrade, 95 ServerLog.
 */
final class SessionApi implements Api {
    /** Account fields the logged-in reply carries when the account has them. */
    private static final String[] OPTIONAL_LOGIN_KEYS = {"HideInfoPage", "ChatSoundNo", "AvailableLanguages",
            "BrandChanges", "InitialAction", "QuickVideoId", "QuickVideoVideoId", "VendotiShareVideoTemplateId",
            "VendotiShareCollectionTemplateId", "VendotiShareProductSubscriptionTemplateId",
            "VendotiShareProductNoSubscriptionTemplateId", "VendotiShareShopGroupTemplateId",
            "VendotiShareShopNoGroupTemplateId"};

    @Override
    public void register(StubServer s) {
        s.onPublic(1, this::activate);
        s.onPublic(116, this::changeHost);
        s.on(6, this::pushData);
        s.onPublic(70, c -> report(c, "upgrade"));
        s.onPublic(95, c -> report(c, "serverLog"));
    }

    /**
     * Bare: the logged-in reply when the SessionId is valid, else the login form. With Values:
     * checks LoginId/Password and opens a session. Web and external logins are not offered.
     */
    private JsonObject activate(Call c) throws ApiException {
        if (c.has("WebUrlToken")) {
            throw new ApiException(ApiException.LOGIN_FAILED, "Web login is not available on this server.");
        }
        Store store = c.store();
        JsonObject values = c.obj("Values");
        if (values == null) {
            return c.account() != null ? loggedIn(c, c.account(), c.sessionId()) : form(c);
        }
        if (c.integer("ActivationId", -1) != Call.number(store.loginForm(), "ActivationId", 0)) {
            throw new ApiException("The login form has changed. Please try again.");
        }
        if (values.has("Token")) {
            throw new ApiException(ApiException.LOGIN_FAILED, "External login is not available on this server.");
        }
        String loginId = Call.text(values, "LoginId");
        String password = Call.text(values, "Password");
        if (loginId == null || loginId.trim().isEmpty() || password == null || password.isEmpty()) {
            throw new ApiException(ApiException.LOGIN_FAILED, "Please enter your login ID and password.");
        }
        Account a = store.account(loginId);
        if (a == null || !a.passwordMatches(password)) {
            throw new ApiException(ApiException.LOGIN_FAILED, "The login ID or password is not correct.");
        }
        return loggedIn(c, a, store.openSession(a));
    }

    /** The form reply: Action 1 with the pages of data/server.json. */
    private static JsonObject form(Call c) {
        JsonObject reply = c.store().loginForm();
        reply.addProperty("Action", 1);
        reply.add("ChangeServersVersions", versions(c));
        return reply;
    }

    /** The reply after a login: Action 0 with the session and the user's settings. */
    private static JsonObject loggedIn(Call c, Account a, String sessionId) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Action", 0);
        reply.addProperty("ActivationId", Call.number(c.store().loginForm(), "ActivationId", 0));
        reply.addProperty("AppMode", a.appMode());
        reply.addProperty("SessionId", sessionId);
        reply.addProperty("UserId", a.userId());
        reply.addProperty("UserName", a.userName());
        reply.addProperty("UserSignature", a.userSignature());
        reply.addProperty("LoginId", a.loginId());
        reply.addProperty("EmailSubscribe", a.emailSubscribe());
        reply.addProperty("PushNotificationSubscribe", a.pushNotificationSubscribe());
        reply.addProperty("ProfilePicture", a.profilePicture());
        reply.addProperty("ChatAppId", a.chatAppId());
        reply.addProperty("ServerUrl", c.baseUrl());
        reply.add("ChangeServersVersions", versions(c));
        if (c.store().requireLoginDays() > 0) {
            reply.addProperty("REQUIRE_LOGIN_DAYS", c.store().requireLoginDays());
        }
        for (String key : OPTIONAL_LOGIN_KEYS) {
            JsonElement value = a.get(key);
            if (value != null) {
                reply.add(key, value);
            }
        }
        return reply;
    }

    private static JsonArray versions(Call c) {
        JsonArray out = new JsonArray();
        c.store().serverVersions().forEach(out::add);
        return out;
    }

    /** The server picked in the hidden picker: every listed one is this server. */
    private JsonObject changeHost(Call c) throws ApiException {
        String server = c.str("Server");
        if (server == null || !c.store().serverVersions().contains(server)) {
            throw new ApiException("Unknown server: " + server);
        }
        JsonObject entry = reportOf(c);
        entry.addProperty("Url", c.baseUrl());
        c.store().record("hostChange", entry);
        JsonObject reply = new JsonObject();
        reply.addProperty("Url", c.baseUrl());
        return reply;
    }

    private JsonObject pushData(Call c) throws ApiException {
        String token = c.str("PushToken");
        if (token == null || token.isEmpty()) {
            throw new ApiException(ApiException.BAD_REQUEST, "No push token was sent.");
        }
        String deviceType = c.has("DeviceType") ? c.str("DeviceType") : Call.text(c.envelope(), "DeviceType");
        c.store().setPushToken(c.account(), token, deviceType);
        return ok();
    }

    /** Keeps what the app reports (install/upgrade, log lines) with the device and user. */
    private static JsonObject report(Call c, String kind) {
        c.store().record(kind, reportOf(c));
        return ok();
    }

    /** The message fields plus who sent them. */
    private static JsonObject reportOf(Call c) {
        JsonObject entry = c.message().deepCopy();
        entry.remove("Type");
        entry.addProperty("DeviceId", c.deviceId());
        entry.addProperty("AppVersion", c.appVersion());
        if (c.account() != null) {
            entry.addProperty("UserLoginId", c.account().loginId());
        }
        return entry;
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", 1);
        return reply;
    }
}
