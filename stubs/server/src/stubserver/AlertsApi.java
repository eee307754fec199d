// Stand-in for the app's backend: part of the local test server, not shipped with the app.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * Alerts: 19 AlertList, 20 AlertUpdate, 8 RetrieveAlert, 35 RetrieveAlertReceipt (the reminder
 * link of an alert, 106, is a prospect's: ProspectsApi). Status values are the AlertStatusType
 * ordinals: 0 UNREAD, 1 READ. Replies of 19 and 20 carry UnreadAlertCount, the account's unread
 * alerts, which the app shows on its launcher badge.
 */
final class AlertsApi implements Api {
    static final int UNREAD = 0;
    static final int READ = 1;
    /** AlertFilterType values of the list's Filter: all, unread only, read only. */
    static final int FILTER_ALL = 0;
    static final int FILTER_UNREAD = 1;
    static final int FILTER_READ = 2;
    /** Alerts in one page of a partial list (Status 2). */
    static final int PAGE_SIZE = 20;

    @Override
    public void register(StubServer s) {
        s.on(19, this::list);
        s.on(20, this::update);
        s.on(8, this::retrieve);
        s.on(35, this::receipt);
    }

    /**
     * Newest first. Count n: the n newest. Otherwise BeforeAlertId (those after that alert),
     * Alert:[{Filter, Search}] and, for a partial list (Status 2), one page with MoreAlerts 1 when
     * more alerts match after it.
     */
    private JsonObject list(Call c) {
        JsonArray all = c.store().alerts(c.account());
        JsonArray out = new JsonArray();
        int count = c.integer("Count", 0);
        if (count > 0) {
            for (int i = 0; i < all.size() && i < count; i++) {
                out.add(all.get(i));
            }
            return alerts(c, out);
        }
        int filter = FILTER_ALL;
        String search = null;
        JsonArray criteria = c.array("Alert");
        if (criteria != null) {
            for (JsonElement e : criteria) {
                filter = Call.number(e.getAsJsonObject(), "Filter", filter);
                String text = Call.text(e.getAsJsonObject(), "Search");
                search = text != null ? text.toLowerCase(Locale.ROOT) : search;
            }
        }
        // Paging: the alerts that follow BeforeAlertId in the list, or with a lower id when that
        // alert is gone.
        int before = c.integer("BeforeAlertId", 0);
        boolean beforeListed = contains(all, before);
        boolean past = before == 0;
        int limit = c.integer("Status", 0) == 2 ? PAGE_SIZE : Integer.MAX_VALUE;
        for (JsonElement e : all) {
            JsonObject alert = e.getAsJsonObject();
            int id = Call.number(alert, "AlertId", 0);
            if (!past && beforeListed) {
                past = id == before;
                continue;
            }
            if (!past && id >= before) {
                continue;
            }
            int status = Call.number(alert, "Status", UNREAD);
            if ((filter == FILTER_UNREAD && status != UNREAD) || (filter == FILTER_READ && status != READ)) {
                continue;
            }
            if (search != null && !(Call.text(alert, "Title") + " " + Call.text(alert, "Text"))
                    .toLowerCase(Locale.ROOT).contains(search)) {
                continue;
            }
            if (out.size() == limit) {
                JsonObject reply = alerts(c, out);
                reply.addProperty("MoreAlerts", 1);
                return reply;
            }
            out.add(alert);
        }
        return alerts(c, out);
    }

    /** Alerts:[{AlertId, Status}] sets each status; an entry without Status deletes the alert. */
    private JsonObject update(Call c) throws ApiException {
        JsonArray entries = c.array("Alerts");
        if (entries == null) {
            throw new ApiException(ApiException.BAD_REQUEST, "No alerts were sent.");
        }
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject();
            existing(c, Call.number(entry, "AlertId", 0));
            int status = Call.number(entry, "Status", UNREAD);
            if (entry.has("Status") && status != UNREAD && status != READ) {
                throw new ApiException(ApiException.BAD_REQUEST, "Unknown alert status " + status + ".");
            }
        }
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject();
            int id = Call.number(entry, "AlertId", 0);
            if (entry.has("Status")) {
                c.store().setAlertStatus(c.account(), id, Call.number(entry, "Status", UNREAD));
            } else {
                c.store().deleteAlert(c.account(), id);
            }
        }
        return alerts(c, c.store().alerts(c.account()));
    }

    /** The alert's HTML body as Text; MarkRead (default 1) marks it read. */
    private JsonObject retrieve(Call c) throws ApiException {
        int id = c.integer("AlertId", 0);
        JsonObject alert = existing(c, id);
        if (c.integer("MarkRead", 1) != 0) {
            c.store().setAlertStatus(c.account(), id, READ);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", 1);
        reply.addProperty("AlertFlag", 1);
        reply.addProperty("AlertId", id);
        reply.addProperty("Title", Call.text(alert, "Title"));
        reply.addProperty("Text", c.store().alertHtml(c.account(), id));
        return reply;
    }

    /** Keeps the receipt; Delivered 0 (a read receipt) marks the alert read. */
    private JsonObject receipt(Call c) throws ApiException {
        int id = c.integer("AlertId", 0);
        existing(c, id);
        JsonObject entry = new JsonObject();
        entry.addProperty("UserLoginId", c.account().loginId());
        entry.addProperty("AlertId", id);
        entry.addProperty("Delivered", c.integer("Delivered", 0));
        c.store().record("alertReceipt", entry);
        if (c.integer("Delivered", 0) == 0) {
            c.store().setAlertStatus(c.account(), id, READ);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", 1);
        reply.addProperty("AlertId", id);
        return reply;
    }

    private static JsonObject existing(Call c, int id) throws ApiException {
        JsonObject alert = c.store().alert(c.account(), id);
        if (alert == null) {
            throw new ApiException(ApiException.NOT_FOUND, "This alert is no longer available.");
        }
        return alert;
    }

    private static boolean contains(JsonArray alerts, int id) {
        for (JsonElement e : alerts) {
            if (Call.number(e.getAsJsonObject(), "AlertId", 0) == id) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject alerts(Call c, JsonArray list) {
        int unread = 0;
        for (JsonElement e : c.store().alerts(c.account())) {
            unread += Call.number(e.getAsJsonObject(), "Status", UNREAD) == UNREAD ? 1 : 0;
        }
        JsonObject reply = new JsonObject();
        reply.add("Alerts", list);
        reply.addProperty("UnreadAlertCount", unread);
        return reply;
    }
}
