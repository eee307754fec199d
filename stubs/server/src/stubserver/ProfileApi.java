// Stand-in for the app's backend: part of the local test server, not shipped with the app.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The user's own settings and static content: 24 ProfileFields, 120 UpdateMemberInfo,
 * 117 ContactUs, 41 WebPage.
 */
final class ProfileApi implements Api {
    @Override
    public void register(StubServer s) {
        s.on(24, this::profile);
        s.on(120, this::updateMemberInfo);
        s.on(117, c -> {
            JsonObject reply = new JsonObject();
            reply.add("ContactUs", c.store().contactUs(c.account()));
            return reply;
        });
        s.on(41, this::webPage);
    }

    /**
     * Profile rows [{Name, Value}]: the account's identity, its seed rows and its subscriptions,
     * read as the settings screen reads them (a flag of 1 shows its switch off).
     */
    private JsonObject profile(Call c) {
        Account a = c.account();
        JsonArray rows = new JsonArray();
        rows.add(row("Name", a.userName()));
        rows.add(row("Login ID", a.loginId()));
        rows.add(row("Distributor ID", String.valueOf(a.userId())));
        rows.addAll(c.store().profileRows(a));
        rows.add(row("E-mail messages", a.emailSubscribe() == 1 ? "Off" : "On"));
        rows.add(row("Push notifications", a.pushNotificationSubscribe() == 1 ? "Off" : "On"));
        JsonObject reply = settings(a);
        reply.add("Profile", rows);
        reply.addProperty("UserName", a.userName());
        reply.addProperty("LoginId", a.loginId());
        return reply;
    }

    /**
     * Either ProfilePicture or EmailSubscribe/PushNotificationSubscribe (0/1; the app sends 1 for
     * a switch turned off).
     */
    private JsonObject updateMemberInfo(Call c) throws ApiException {
        Account a = c.account();
        boolean picture = c.has("ProfilePicture");
        boolean subscriptions = c.has("EmailSubscribe") || c.has("PushNotificationSubscribe");
        if (!picture && !subscriptions) {
            throw new ApiException(ApiException.BAD_REQUEST, "Nothing to update.");
        }
        if (picture) {
            String url = c.str("ProfilePicture");
            if (url.trim().isEmpty()) {
                throw new ApiException(ApiException.BAD_REQUEST, "The picture is missing.");
            }
            c.store().setProfilePicture(a, url);
        }
        if (subscriptions) {
            c.store().setSubscriptions(a, flag(c, "EmailSubscribe"), flag(c, "PushNotificationSubscribe"));
        }
        return settings(a);
    }

    private static Integer flag(Call c, String key) throws ApiException {
        if (!c.has(key)) {
            return null;
        }
        int value = c.integer(key, -1);
        if (value != 0 && value != 1) {
            throw new ApiException(ApiException.BAD_REQUEST, key + " must be 0 or 1.");
        }
        return value;
    }

    private static JsonObject settings(Account a) {
        JsonObject reply = new JsonObject();
        reply.addProperty("EmailSubscribe", a.emailSubscribe());
        reply.addProperty("PushNotificationSubscribe", a.pushNotificationSubscribe());
        reply.addProperty("ProfilePicture", a.profilePicture());
        return reply;
    }

    /**
     * A web page by PageName, echoing the name as asked. Its Html may hold {UserName},
     * {LoginId} and the report figures {Members}, {Hot}, {Warm}, {Parked}, {Events},
     * {UnreadAlerts}, {Credits}, {SamplesSent}, filled from the store.
     */
    private JsonObject webPage(Call c) throws ApiException {
        String name = c.str("PageName");
        JsonObject page = c.store().webPage(name);
        if (page == null) {
            throw new ApiException(ApiException.NOT_FOUND, "The page " + name + " is not available.");
        }
        page.addProperty("PageName", name);
        String html = Call.text(page, "Html");
        for (Map.Entry<String, String> e : figures(c).entrySet()) {
            html = html.replace("{" + e.getKey() + "}", e.getValue());
        }
        page.addProperty("Html", html);
        return page;
    }

    private static Map<String, String> figures(Call c) {
        Account a = c.account();
        Store store = c.store();
        Map<String, String> out = new LinkedHashMap<>();
        out.put("UserName", a.userName());
        out.put("LoginId", a.loginId());
        JsonArray members = store.members(a);
        int[] byState = new int[3];
        for (JsonElement m : members) {
            int state = Call.number(m.getAsJsonObject(), "ProspectState", -1);
            if (state >= 0 && state < byState.length) {
                byState[state]++;
            }
        }
        out.put("Members", String.valueOf(members.size()));
        out.put("Warm", String.valueOf(byState[0]));
        out.put("Hot", String.valueOf(byState[1]));
        out.put("Parked", String.valueOf(byState[2]));
        int upcoming = 0;
        String now = Store.nowWire();
        for (JsonElement e : store.events(a)) {
            upcoming += Call.text(e.getAsJsonObject(), "DateTime").compareTo(now) >= 0 ? 1 : 0;
        }
        out.put("Events", String.valueOf(upcoming));
        int unread = 0;
        for (JsonElement al : store.alerts(a)) {
            unread += Call.number(al.getAsJsonObject(), "Status", 0) == 0 ? 1 : 0;
        }
        out.put("UnreadAlerts", String.valueOf(unread));
        out.put("Credits", new DecimalFormat("#.##").format(store.credits(a)));
        out.put("SamplesSent", String.valueOf(store.sents(a).size()));
        return out;
    }

    private static JsonObject row(String name, String value) {
        JsonObject row = new JsonObject();
        row.addProperty("Name", name);
        row.addProperty("Value", value);
        return row;
    }
}
