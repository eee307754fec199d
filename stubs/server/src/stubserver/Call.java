// Stand-in for the app's backend: part of the local test server, not shipped with the app.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * One request as a handler sees it: the type, the "Message" object, the envelope fields, the
 * Account of the session (null when there is none) and the Store.
 * The readers are lenient like the app's org.json: numbers may arrive as strings and back.
 */
public final class Call {
    private final int type;
    private final JsonObject envelope;
    private final JsonObject message;
    private final Account account;
    private final Store store;
    private final String baseUrl;

    Call(int type, JsonObject envelope, JsonObject message, Account account, Store store, String baseUrl) {
        this.type = type;
        this.envelope = envelope;
        this.message = message;
        this.account = account;
        this.store = store;
        this.baseUrl = baseUrl;
    }

    public int type() {
        return type;
    }

    /** The "Message" object of the request (Type included). */
    public JsonObject message() {
        return message;
    }

    /** The account of the envelope's SessionId, or null. */
    public Account account() {
        return account;
    }

    public Store store() {
        return store;
    }

    /** This server as the app reached it, e.g. "http://127.0.0.1:8080" (from the Host header). */
    public String baseUrl() {
        return baseUrl;
    }

    /** The whole "pridaLorApi" object of the request. */
    public JsonObject envelope() {
        return envelope;
    }

    public String sessionId() {
        return text(envelope, "SessionId");
    }

    public String deviceId() {
        return text(envelope, "DeviceId");
    }

    public String appVersion() {
        return text(envelope, "AppVersion");
    }

    /** The envelope's Language, "en" when absent. */
    public String language() {
        String language = text(envelope, "Language");
        return language == null || language.isEmpty() ? "en" : language;
    }

    public boolean has(String key) {
        return message.has(key) && !message.get(key).isJsonNull();
    }

    /** A message field as text, or null when absent. */
    public String str(String key) {
        return text(message, key);
    }

    /** A message field as int; def when absent or not a number. */
    public int integer(String key, int def) {
        return number(message, key, def);
    }

    /** A message field as object, or null. */
    public JsonObject obj(String key) {
        JsonElement e = message.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** A message field as array, or null. */
    public JsonArray array(String key) {
        JsonElement e = message.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    /** A field of any object as text (numbers and booleans as written), or null. */
    public static String text(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A field of any object as int: 1/0 for booleans, def when absent or not a number. */
    public static int number(JsonObject o, String key, int def) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return def;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean() ? 1 : 0;
        }
        try {
            return (int) Double.parseDouble(p.getAsString().trim());
        } catch (NumberFormatException ex) {
            return def;
        }
    }
}
