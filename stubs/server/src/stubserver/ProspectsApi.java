// Stand-in for the app's backend: part of the local test server, not shipped with the app.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Prospects: members, histories, reminders.
 * <ul>
 * <li>9 the account's members with the lookups that go with them;</li>
 * <li>42 changes members, 63 deletes them, 106 sets one's reminder;</li>
 * <li>57 a member's history, 87 / 88 add / delete an entry (answered with the new summary);</li>
 * <li>98 asks the prospect for their details.</li>
 * </ul>
 */
final class ProspectsApi implements Api {
    @Override
    public void register(StubServer s) {
        s.on(9, this::members);
        s.on(42, this::modify);
        s.on(63, this::delete);
        s.on(57, this::histories);
        s.on(87, this::addHistory);
        s.on(88, this::deleteHistory);
        s.on(98, this::askForInfo);
        s.on(106, this::setReminder);
    }

    private JsonObject members(Call c) {
        Store store = c.store();
        JsonObject reply = new JsonObject();
        reply.add("Members", store.members(c.account()));
        reply.add("ShowProspectTransparency", store.catalogue("prospects", "ShowProspectTransparency"));
        reply.add("FlagBaseUrl", store.catalogue("prospects", "FlagBaseUrl"));
        reply.add("ProspectStates", store.prospectStates());
        reply.add("Countries", store.countries());
        reply.add("Languages", store.languages());
        reply.add("AddHistories", store.addHistories());
        return reply;
    }

    /** Members:[{MemberId, fields...}]; a field left out keeps its value. */
    private JsonObject modify(Call c) throws ApiException {
        for (JsonObject m : list(c, "Members")) {
            JsonObject fields = m.deepCopy();
            // Attending belongs to an event invitation, not to the member.
            fields.remove("Attending");
            update(c, Call.number(m, "MemberId", 0), fields);
        }
        return new JsonObject();
    }

    private JsonObject delete(Call c) throws ApiException {
        for (JsonObject m : list(c, "Members")) {
            if (!c.store().deleteMember(c.account(), Call.number(m, "MemberId", 0))) {
                throw gone();
            }
        }
        return new JsonObject();
    }

    private JsonObject histories(Call c) throws ApiException {
        JsonArray histories = c.store().histories(c.account(), memberId(c));
        if (histories == null) {
            throw gone();
        }
        JsonObject reply = new JsonObject();
        reply.add("MemberHistories", histories);
        return reply;
    }

    /** MemberHistory:{Type, SubType, Date, MemberId}: an entry of the user's own, deletable. */
    private JsonObject addHistory(Call c) throws ApiException {
        JsonObject h = c.obj("MemberHistory");
        int type = Call.number(h, "Type", 0);
        int subType = Call.number(h, "SubType", 0);
        String date = Call.text(h, "Date");
        if (Store.parseWireDate(date) == null) {
            throw new ApiException(ApiException.BAD_REQUEST, "The entry has no valid date.");
        }
        int memberId = memberId(c);
        if (c.store().addHistory(c.account(), memberId, type, subType, historyText(c.store(), type, subType),
                date, true) == null) {
            throw gone();
        }
        return summary(c, memberId);
    }

    /** MemberHistory:{MemberHistoryId, MemberId}; only the user's own entries can go. */
    private JsonObject deleteHistory(Call c) throws ApiException {
        int memberId = memberId(c);
        if (c.store().member(c.account(), memberId) == null) {
            throw gone();
        }
        int historyId = Call.number(c.obj("MemberHistory"), "MemberHistoryId", 0);
        if (!c.store().deleteHistory(c.account(), memberId, historyId)) {
            throw new ApiException("This history entry cannot be deleted.");
        }
        return summary(c, memberId);
    }

    /** MemberId: the request is kept; the reply tells the user it went out. */
    private JsonObject askForInfo(Call c) throws ApiException {
        JsonObject member = c.store().member(c.account(), c.integer("MemberId", 0));
        if (member == null) {
            throw gone();
        }
        JsonObject record = new JsonObject();
        record.addProperty("LoginId", c.account().loginId());
        record.add("MemberId", member.get("MemberId"));
        c.store().record("askForInfo", record);
        JsonObject reply = new JsonObject();
        reply.addProperty("Text", "We asked " + name(member) + " to send their contact details.");
        return reply;
    }

    /** MemberId, ReminderScheduleDateTime (a wire date). */
    private JsonObject setReminder(Call c) throws ApiException {
        String date = c.str("ReminderScheduleDateTime");
        if (Store.parseWireDate(date) == null) {
            throw new ApiException(ApiException.BAD_REQUEST, "The reminder has no valid date.");
        }
        int memberId = c.integer("MemberId", 0);
        JsonObject fields = new JsonObject();
        fields.addProperty("ReminderScheduleDateTime", date);
        update(c, memberId, fields);
        JsonObject reply = new JsonObject();
        reply.addProperty("Text", "Reminder set to follow up with " + name(c.store().member(c.account(), memberId)) + ".");
        return reply;
    }

    private static void update(Call c, int memberId, JsonObject fields) throws ApiException {
        if (!c.store().updateMember(c.account(), memberId, fields)) {
            throw gone();
        }
    }

    /** {MemberHistory:{MemberId, MemberHistoryDate, MemberHistoryStatus, MemberHistoryText}} of the member now. */
    private static JsonObject summary(Call c, int memberId) {
        JsonObject member = c.store().member(c.account(), memberId);
        JsonObject h = new JsonObject();
        h.addProperty("MemberId", memberId);
        for (String k : new String[]{"MemberHistoryDate", "MemberHistoryStatus", "MemberHistoryText"}) {
            h.add(k, member.get(k));
        }
        JsonObject reply = new JsonObject();
        reply.add("MemberHistory", h);
        return reply;
    }

    /** The label of the AddHistories entry of this type and subtype. */
    private static String historyText(Store store, int type, int subType) throws ApiException {
        for (JsonElement e : store.addHistories()) {
            JsonObject a = e.getAsJsonObject();
            if (Call.number(a, "Type", -1) == type && Call.number(a, "SubType", -1) == subType) {
                return Call.text(a, "Text");
            }
        }
        throw new ApiException(ApiException.BAD_REQUEST, "Unknown kind of history entry.");
    }

    private static int memberId(Call c) {
        return Call.number(c.obj("MemberHistory"), "MemberId", 0);
    }

    private static List<JsonObject> list(Call c, String key) throws ApiException {
        JsonArray array = c.array(key);
        if (array == null || array.size() == 0) {
            throw new ApiException(ApiException.BAD_REQUEST, "No members were given.");
        }
        List<JsonObject> out = new ArrayList<>();
        array.forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private static String name(JsonObject member) {
        return (Call.text(member, "FirstName") + " " + Call.text(member, "LastName")).trim();
    }

    private static ApiException gone() {
        return new ApiException(ApiException.NOT_FOUND, "This prospect no longer exists.");
    }
}
