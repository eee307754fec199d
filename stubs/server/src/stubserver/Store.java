// Stand-in for the app's backend: part of the local test server, not shipped with the app.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server's data: in memory, loaded from the seed files in data/ when a server starts, so a
 * new server starts from the seed. Every method locks the store; StubServer also runs each
 * handler under this lock, so a handler sees and changes a consistent state.
 * <p>
 * Readers return copies in wire form (keys starting with "_" are server-side only and are
 * dropped); writers change what later readers return. Per-user data in the seed files is keyed
 * by LoginId. A seed string "@-2d 14:30" / "@+3d" / "@-5h" / "@-40m" is a time relative to the
 * load, written out as a wire date.
 */
public final class Store {
    /** The wire's "no date". */
    public static final String NO_DATE = "0000-00-00 00:00";

    private static final DateTimeFormatter WIRE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneOffset.UTC);
    private static final Pattern RELATIVE = Pattern.compile("@([+-]?\\d+)([dhm])(?: (\\d{2}):(\\d{2}))?");

    /** History entry types the server writes itself; type 10 is the user's own (AddHistories). */
    public static final int HISTORY_ADDED = 1;
    public static final int HISTORY_SHARED = 2;
    public static final int HISTORY_SAMPLE = 3;
    public static final int HISTORY_STATE = 4;
    public static final int HISTORY_EVENT = 5;

    private final JsonObject server;
    private final JsonObject prospects;
    private final JsonObject eventsSeed;
    private final JsonObject media;
    private final JsonObject samplesSeed;
    private final JsonObject home;
    private final JsonObject chat;
    private final JsonObject helpersSeed;
    private final JsonArray contactUs;
    private final JsonObject pages;
    private final JsonObject sendSeed;

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, List<JsonObject>> members = new HashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final Map<String, List<JsonObject>> alerts = new HashMap<>();
    private final Map<String, List<JsonObject>> selfies = new HashMap<>();
    private final String awsIdentityPoolId;
    private final Map<String, byte[]> awsObjects = new HashMap<>();
    private final Map<String, JsonObject> sampleAccounts = new HashMap<>();
    private final Map<String, List<JsonObject>> helpers = new HashMap<>();
    private final List<JsonObject> helperRequests = new ArrayList<>();
    private final Map<String, List<JsonObject>> records = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    private final Map<String, List<JsonObject>> invites = new HashMap<>();
    private final List<JsonObject> outbox = new ArrayList<>();

    public Store(Path dataDir) {
        JsonObject accountSeed = load(dataDir, "accounts");
        server = load(dataDir, "server");
        prospects = load(dataDir, "prospects");
        eventsSeed = load(dataDir, "events");
        JsonObject alertSeed = load(dataDir, "alerts");
        media = load(dataDir, "media");
        samplesSeed = load(dataDir, "samples");
        home = load(dataDir, "home");
        chat = load(dataDir, "chat");
        helpersSeed = load(dataDir, "helpers");
        contactUs = load(dataDir, "contactus").getAsJsonArray("ContactUs");
        pages = load(dataDir, "pages").getAsJsonObject("Pages");
        sendSeed = load(dataDir, "send");

        for (JsonElement e : accountSeed.getAsJsonArray("Accounts")) {
            Account a = new Account(e.getAsJsonObject(), this);
            accounts.put(key(a.loginId()), a);
        }
        for (Map.Entry<String, List<JsonObject>> e : perUser(prospects.remove("Members")).entrySet()) {
            members.put(e.getKey(), e.getValue());
            for (JsonObject m : e.getValue()) {
                seen("member", Call.number(m, "MemberId", 0));
                if (!m.has("_Histories")) {
                    m.add("_Histories", new JsonArray());
                }
                for (JsonElement h : m.getAsJsonArray("_Histories")) {
                    seen("history", Call.number(h.getAsJsonObject(), "MemberHistoryId", 0));
                }
                summarize(m);
            }
        }
        for (JsonElement e : eventsSeed.remove("Events").getAsJsonArray()) {
            events.add(e.getAsJsonObject());
            seen("event", Call.number(e.getAsJsonObject(), "EventId", 0));
        }
        for (Map.Entry<String, List<JsonObject>> e : perUser(alertSeed.get("Alerts")).entrySet()) {
            alerts.put(e.getKey(), e.getValue());
            e.getValue().forEach(a -> seen("alert", Call.number(a, "AlertId", 0)));
        }
        for (Map.Entry<String, List<JsonObject>> e : perUser(media.remove("_Selfies")).entrySet()) {
            selfies.put(e.getKey(), e.getValue());
            e.getValue().forEach(s -> seen("selfie", Call.number(s, "SelfieMediaId", 0)));
        }
        JsonObject aws = media.remove("_Aws").getAsJsonObject();
        awsIdentityPoolId = Call.text(aws, "IdentityPoolId");
        for (Map.Entry<String, JsonElement> e : aws.getAsJsonObject("Objects").entrySet()) {
            awsObjects.put(e.getKey(), readBytes(dataDir.resolve(e.getValue().getAsString())));
        }
        JsonObject perAccount = samplesSeed.remove("_Accounts").getAsJsonObject();
        for (String login : perAccount.keySet()) {
            JsonObject sa = perAccount.getAsJsonObject(login);
            sampleAccounts.put(key(login), sa);
            for (JsonElement s : sa.getAsJsonArray("Sents")) {
                seen("sent", Call.number(s.getAsJsonObject(), "SampleHistoryId", 0));
            }
        }
        for (Map.Entry<String, List<JsonObject>> e : perUser(helpersSeed.remove("Helpers")).entrySet()) {
            helpers.put(e.getKey(), e.getValue());
        }
    }

    // ---------------------------------------------------------------- wire helpers

    /** A wire date ("yyyy-MM-dd HH:mm", UTC). */
    public static String wireDate(Instant t) {
        return WIRE.format(t);
    }

    /** Now as a wire date. */
    public static String nowWire() {
        return wireDate(Instant.now());
    }

    /** A wire date as an instant; null for NO_DATE, null or text that is no wire date. */
    public static Instant parseWireDate(String s) {
        if (s == null || s.isEmpty() || s.equals(NO_DATE)) {
            return null;
        }
        try {
            return LocalDateTime.parse(s, WIRE).toInstant(ZoneOffset.UTC);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** A copy of an object without its server-side ("_") keys, at every depth. */
    public static JsonObject wire(JsonObject o) {
        return (JsonObject) stripped(o);
    }

    private static JsonElement stripped(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                if (!f.getKey().startsWith("_")) {
                    out.add(f.getKey(), stripped(f.getValue()));
                }
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            e.getAsJsonArray().forEach(x -> out.add(stripped(x)));
            return out;
        }
        return e.deepCopy();
    }

    // ---------------------------------------------------------------- accounts and sessions

    /** The account with this login id (any case), or null. */
    public synchronized Account account(String loginId) {
        return loginId == null ? null : accounts.get(key(loginId.trim()));
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    /** The account a session id belongs to, or null. */
    public synchronized Account accountForSession(String sessionId) {
        return sessionId == null ? null : sessions.get(sessionId);
    }

    /** Starts a session for the account and returns its new id. */
    public synchronized String openSession(Account a) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, a);
        return id;
    }

    /** Changes the e-mail and/or push subscription; a null leaves that one as it is. */
    public synchronized void setSubscriptions(Account a, Integer email, Integer push) {
        if (email != null) {
            a.info().addProperty("EmailSubscribe", email);
        }
        if (push != null) {
            a.info().addProperty("PushNotificationSubscribe", push);
        }
    }

    public synchronized void setProfilePicture(Account a, String url) {
        a.info().addProperty("ProfilePicture", url);
    }

    public synchronized void setPushToken(Account a, String token, String deviceType) {
        a.info().addProperty("_PushToken", token);
        a.info().addProperty("_PushDeviceType", deviceType);
    }

    /** The profile rows (type 24) of the account. */
    public synchronized JsonArray profileRows(Account a) {
        JsonElement rows = a.info().get("Profile");
        return rows == null ? new JsonArray() : rows.getAsJsonArray().deepCopy();
    }

    /**
     * Keeps a report the app sent (install/upgrade, server log, receipts, chosen host...), with
     * the time it came in, under a kind such as "upgrade" or "serverLog".
     */
    public synchronized void record(String kind, JsonObject entry) {
        JsonObject copy = entry.deepCopy();
        copy.addProperty("ReceivedDateTime", nowWire());
        records.computeIfAbsent(kind, k -> new ArrayList<>()).add(copy);
    }

    /** The reports kept under a kind, oldest first. */
    public synchronized JsonArray records(String kind) {
        return array(records.getOrDefault(kind, new ArrayList<>()));
    }

    // ---------------------------------------------------------------- static content

    /** A copy of one top-level value of a seed file (file name without ".json"), or null. */
    public synchronized JsonElement catalogue(String file, String key) {
        JsonObject seed;
        switch (file) {
            case "server": seed = server; break;
            case "prospects": seed = prospects; break;
            case "events": seed = eventsSeed; break;
            case "media": seed = media; break;
            case "samples": seed = samplesSeed; break;
            case "home": seed = home; break;
            case "chat": seed = chat; break;
            case "helpers": seed = helpersSeed; break;
            case "send": seed = sendSeed; break;
            default: throw new IllegalArgumentException("no catalogue " + file);
        }
        JsonElement e = seed.get(key);
        return e == null ? null : stripped(e);
    }

    /** The type-1 login form: ActivationId, AppMode, UseHint, Views. */
    public synchronized JsonObject loginForm() {
        return server.getAsJsonObject("LoginForm").deepCopy();
    }

    /** The server names the hidden server picker offers (type-1 ChangeServersVersions). */
    public synchronized List<String> serverVersions() {
        List<String> out = new ArrayList<>();
        server.getAsJsonArray("ChangeServersVersions").forEach(e -> out.add(e.getAsString()));
        return out;
    }

    /** Days a login stays valid on the device (type-1 REQUIRE_LOGIN_DAYS), 0 = none. */
    public synchronized int requireLoginDays() {
        return Call.number(server, "REQUIRE_LOGIN_DAYS", 0);
    }

    /** The contact-us rows (type 117), {LoginId} and {UserName} filled in for the account. */
    public synchronized JsonArray contactUs(Account a) {
        JsonArray out = new JsonArray();
        for (JsonElement e : contactUs) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            for (String k : new String[]{"Text", "Subject"}) {
                if (row.has(k)) {
                    row.addProperty(k, row.get(k).getAsString()
                            .replace("{LoginId}", a.loginId()).replace("{UserName}", a.userName()));
                }
            }
            out.add(row);
        }
        return out;
    }

    /** A web page by name (type 41): PageName, Title, Html, ... ; null when there is none. */
    public synchronized JsonObject webPage(String name) {
        JsonElement page = name == null ? null : pages.get(name.trim().toUpperCase(Locale.ROOT));
        return page == null ? null : wire(page.getAsJsonObject());
    }

    /** A home-card tile set of home.json (VENDOTI_SHOPPING, VENDOTI_GO_LIVE), or null. */
    public synchronized JsonObject homeTiles(String key) {
        JsonElement e = home.get(key);
        return e == null ? null : wire(e.getAsJsonObject());
    }

    // ---------------------------------------------------------------- prospects

    public synchronized JsonArray prospectStates() {
        return prospects.getAsJsonArray("ProspectStates").deepCopy();
    }

    public synchronized JsonArray addHistories() {
        return prospects.getAsJsonArray("AddHistories").deepCopy();
    }

    /** Countries as [{Abbr, Name}]. */
    public synchronized JsonArray countries() {
        return prospects.getAsJsonArray("Countries").deepCopy();
    }

    /** Languages as [{Abbr, Name}]. */
    public synchronized JsonArray languages() {
        return prospects.getAsJsonArray("Languages").deepCopy();
    }

    /** The default prospect icon rows of the home-card reply ([{Image, ...}]). */
    public synchronized JsonArray defaultProspect() {
        return prospects.getAsJsonArray("DefaultProspect").deepCopy();
    }

    /** The account's members (prospects) in wire form, in the order they were added. */
    public synchronized JsonArray members(Account a) {
        JsonArray out = new JsonArray();
        membersOf(a).forEach(m -> out.add(memberWire(m)));
        return out;
    }

    /** One member in wire form, or null. */
    public synchronized JsonObject member(Account a, int memberId) {
        JsonObject m = findMember(a, memberId);
        return m == null ? null : memberWire(m);
    }

    /**
     * A member without a reminder goes out without ReminderScheduleDateTime: the app takes any
     * value there, "0000-00-00 00:00" too, for a set reminder.
     */
    private static JsonObject memberWire(JsonObject m) {
        JsonObject out = wire(m);
        if (NO_DATE.equals(Call.text(out, "ReminderScheduleDateTime"))) {
            out.remove("ReminderScheduleDateTime");
        }
        return out;
    }

    /** Adds a member with the "added as a prospect" history entry; returns the new MemberId. */
    public synchronized int addMember(Account a, JsonObject fields) {
        return addMember(a, fields, "Added as a prospect");
    }

    /** Adds a member from wire fields and a first history entry with this message. */
    public synchronized int addMember(Account a, JsonObject fields, String historyMessage) {
        int id = nextId("member");
        JsonObject m = new JsonObject();
        m.addProperty("MemberId", id);
        m.addProperty("FirstName", "");
        m.addProperty("LastName", "");
        m.addProperty("Role", 0);
        m.add("Interests", new JsonArray());
        m.addProperty("JoinDate", nowWire());
        m.addProperty("Telephone", "");
        m.addProperty("Email", "");
        m.addProperty("Notes", "");
        m.addProperty("ReminderScheduleDateTime", NO_DATE);
        m.addProperty("ProspectState", 0);
        merge(m, fields);
        m.addProperty("MemberId", id);
        m.add("_Histories", new JsonArray());
        membersOf(a).add(m);
        addHistory(a, id, HISTORY_ADDED, 0, historyMessage, nowWire(), false);
        return id;
    }

    /**
     * Sets the given wire fields of a member (MemberId and the history summary excepted). A new
     * ProspectState adds a history entry. False when there is no such member.
     */
    public synchronized boolean updateMember(Account a, int memberId, JsonObject fields) {
        JsonObject m = findMember(a, memberId);
        if (m == null) {
            return false;
        }
        int oldState = Call.number(m, "ProspectState", -1);
        JsonObject f = fields.deepCopy();
        for (String k : new String[]{"MemberId", "MemberHistoryText", "MemberHistoryStatus", "MemberHistoryDate"}) {
            f.remove(k);
        }
        merge(m, f);
        int newState = Call.number(m, "ProspectState", -1);
        if (newState != oldState) {
            addHistory(a, memberId, HISTORY_STATE, newState, "Status changed to " + stateLabel(newState), nowWire(), false);
        }
        return true;
    }

    public synchronized boolean deleteMember(Account a, int memberId) {
        return membersOf(a).removeIf(m -> Call.number(m, "MemberId", 0) == memberId);
    }

    /** The member's history entries, newest first; null when there is no such member. */
    public synchronized JsonArray histories(Account a, int memberId) {
        JsonObject m = findMember(a, memberId);
        if (m == null) {
            return null;
        }
        List<JsonObject> list = objects(m.getAsJsonArray("_Histories"));
        list.sort(HISTORY_ORDER);
        return array(list);
    }

    /**
     * Adds a history entry (Date a wire date) and makes it the member's summary when it is the
     * newest. Returns the entry in wire form, or null when there is no such member.
     */
    public synchronized JsonObject addHistory(Account a, int memberId, int type, int subType,
                                              String message, String date, boolean editable) {
        JsonObject m = findMember(a, memberId);
        if (m == null) {
            return null;
        }
        JsonObject h = new JsonObject();
        h.addProperty("MemberHistoryId", nextId("history"));
        h.addProperty("Type", type);
        h.addProperty("SubType", subType);
        h.addProperty("Date", date == null ? nowWire() : date);
        h.addProperty("Message", message);
        h.addProperty("IsEditable", editable ? 1 : 0);
        m.getAsJsonArray("_Histories").add(h);
        summarize(m);
        return h.deepCopy();
    }

    /** Deletes an editable history entry; false when there is none with this id. */
    public synchronized boolean deleteHistory(Account a, int memberId, int historyId) {
        JsonObject m = findMember(a, memberId);
        if (m == null) {
            return false;
        }
        JsonArray list = m.getAsJsonArray("_Histories");
        for (int i = 0; i < list.size(); i++) {
            JsonObject h = list.get(i).getAsJsonObject();
            if (Call.number(h, "MemberHistoryId", 0) == historyId && Call.number(h, "IsEditable", 0) == 1) {
                list.remove(i);
                summarize(m);
                return true;
            }
        }
        return false;
    }

    /** The Label of a prospect state value, or "" when it is unknown. */
    public synchronized String stateLabel(int value) {
        for (JsonElement e : prospects.getAsJsonArray("ProspectStates")) {
            if (Call.number(e.getAsJsonObject(), "Value", -2) == value) {
                return Call.text(e.getAsJsonObject(), "Label");
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- invitations and e-mail

    /** Keeps an invitation the account sent (type 5) with a new InviteId and its time; returns the id. */
    public synchronized int addInvite(Account a, JsonObject invite) {
        JsonObject copy = invite.deepCopy();
        int id = nextId("invite");
        copy.addProperty("InviteId", id);
        copy.addProperty("SentDateTime", nowWire());
        invites.computeIfAbsent(key(a.loginId()), k -> new ArrayList<>()).add(copy);
        return id;
    }

    /** The account's invitations, oldest first. */
    public synchronized JsonArray invites(Account a) {
        return array(invites.getOrDefault(key(a.loginId()), new ArrayList<>()));
    }

    /** An e-mail the server sends itself on the account's behalf (kept in the outbox). */
    public synchronized void sendEmail(Account from, String to, String subject, String body) {
        JsonObject mail = new JsonObject();
        mail.addProperty("From", from.loginId());
        mail.addProperty("To", to);
        mail.addProperty("Subject", subject);
        mail.addProperty("Body", body);
        mail.addProperty("SentDateTime", nowWire());
        outbox.add(mail);
    }

    /** The e-mails the server has sent, oldest first. */
    public synchronized JsonArray sentEmails() {
        return array(outbox);
    }

    // ---------------------------------------------------------------- events

    /** Event categories [{CategoryName, CategoryHideRows, Restricted}]. */
    public synchronized JsonArray eventCategories() {
        return eventsSeed.getAsJsonArray("Categories").deepCopy();
    }

    /**
     * The events the account sees (global or corporate ones, its own and those it attends), in
     * wire form for that account, soonest first.
     */
    public synchronized JsonArray events(Account a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : events) {
            if (visible(a, e)) {
                out.add(eventFor(a, e));
            }
        }
        out.sort(Comparator.comparing(e -> Call.text(e, "DateTime")));
        return array(out);
    }

    /** One event in wire form for the account, or null when it does not see it. */
    public synchronized JsonObject event(Account a, int eventId) {
        JsonObject e = findEvent(eventId);
        return e == null || !visible(a, e) ? null : eventFor(a, e);
    }

    /** Creates an event owned by the account from wire fields; returns the new EventId. */
    public synchronized int addEvent(Account a, JsonObject fields) {
        int id = nextId("event");
        JsonObject e = new JsonObject();
        for (String k : new String[]{"Title", "Description", "ZipCode", "Category", "Street", "City", "State",
                "Country", "Telephone"}) {
            e.addProperty(k, "");
        }
        e.addProperty("DateTime", nowWire());
        e.addProperty("Lat", 0.0);
        e.addProperty("Lon", 0.0);
        e.addProperty("Global", 0);
        e.addProperty("Corporate", 0);
        merge(e, fields);
        e.addProperty("EventId", id);
        e.addProperty("_Owner", a.loginId());
        e.add("_Attending", new JsonObject());
        e.add("_Reminder", new JsonObject());
        e.add("_Invitees", new JsonArray());
        events.add(e);
        return id;
    }

    /** Sets wire fields of an event (not its id or per-user flags); false when there is none. */
    public synchronized boolean updateEvent(Account a, int eventId, JsonObject fields) {
        JsonObject e = findEvent(eventId);
        if (e == null || !visible(a, e)) {
            return false;
        }
        JsonObject f = fields.deepCopy();
        for (String k : new String[]{"EventId", "Owner", "Attending", "Reminder", "NumberOfInvitees",
                "NumberOfAttendees", "CreatedByFirstName", "CreatedByLastName"}) {
            f.remove(k);
        }
        merge(e, f);
        return true;
    }

    public synchronized boolean deleteEvent(Account a, int eventId) {
        JsonObject e = findEvent(eventId);
        return e != null && visible(a, e) && events.remove(e);
    }

    /** Sets the account's attendance and reminder flags of an event; false when there is none. */
    public synchronized boolean setAttendance(Account a, int eventId, boolean attending, boolean reminder) {
        JsonObject e = findEvent(eventId);
        if (e == null || !visible(a, e)) {
            return false;
        }
        e.getAsJsonObject("_Attending").addProperty(key(a.loginId()), attending ? 1 : 0);
        e.getAsJsonObject("_Reminder").addProperty(key(a.loginId()), reminder ? 1 : 0);
        return true;
    }

    /**
     * Invites members of the account to an event (Attending 0 = not answered yet), each once,
     * with a history entry. False when there is no such event.
     */
    public synchronized boolean inviteMembers(Account a, int eventId, List<Integer> memberIds) {
        JsonObject e = findEvent(eventId);
        if (e == null || !visible(a, e)) {
            return false;
        }
        JsonArray invitees = e.getAsJsonArray("_Invitees");
        for (int memberId : memberIds) {
            if (findMember(a, memberId) == null || findInvitee(invitees, a, memberId) != null) {
                continue;
            }
            JsonObject i = new JsonObject();
            i.addProperty("LoginId", key(a.loginId()));
            i.addProperty("MemberId", memberId);
            i.addProperty("Attending", 0);
            invitees.add(i);
            addHistory(a, memberId, HISTORY_EVENT, eventId, "Invited to " + Call.text(e, "Title"), nowWire(), false);
        }
        return true;
    }

    /** The account's members invited to an event, each with its Attending; null when no event. */
    public synchronized JsonArray invitees(Account a, int eventId) {
        JsonObject e = findEvent(eventId);
        if (e == null || !visible(a, e)) {
            return null;
        }
        JsonArray out = new JsonArray();
        for (JsonElement x : e.getAsJsonArray("_Invitees")) {
            JsonObject i = x.getAsJsonObject();
            JsonObject m = key(a.loginId()).equals(Call.text(i, "LoginId"))
                    ? findMember(a, Call.number(i, "MemberId", 0)) : null;
            if (m != null) {
                JsonObject w = wire(m);
                w.addProperty("Attending", Call.number(i, "Attending", 0));
                out.add(w);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- alerts

    /** The account's alerts without their HTML body, newest first (then highest id). */
    public synchronized JsonArray alerts(Account a) {
        List<JsonObject> list = new ArrayList<>(alertsOf(a));
        list.sort(ALERT_ORDER);
        return array(list);
    }

    /** One alert without its body, or null. */
    public synchronized JsonObject alert(Account a, int alertId) {
        JsonObject al = findAlert(a, alertId);
        return al == null ? null : wire(al);
    }

    /** The HTML body of an alert, or null when there is no such alert. */
    public synchronized String alertHtml(Account a, int alertId) {
        JsonObject al = findAlert(a, alertId);
        return al == null ? null : Call.text(al, "_Html");
    }

    /** Adds an alert from wire fields plus its body; returns the new AlertId. */
    public synchronized int addAlert(Account a, JsonObject fields, String html) {
        int id = nextId("alert");
        JsonObject al = new JsonObject();
        al.addProperty("Title", "");
        al.addProperty("Text", "");
        al.addProperty("DateTime", nowWire());
        al.addProperty("ExpirationDateTime", NO_DATE);
        al.addProperty("Status", 0);
        al.addProperty("Shareable", 0);
        al.addProperty("PinToTopInApp", 0);
        merge(al, fields);
        al.addProperty("AlertId", id);
        al.addProperty("_Html", html == null ? "" : html);
        alertsOf(a).add(al);
        return id;
    }

    /** Sets an alert's Status (0 unread, 1 read); false when there is no such alert. */
    public synchronized boolean setAlertStatus(Account a, int alertId, int status) {
        JsonObject al = findAlert(a, alertId);
        if (al == null) {
            return false;
        }
        al.addProperty("Status", status);
        return true;
    }

    public synchronized boolean deleteAlert(Account a, int alertId) {
        return alertsOf(a).removeIf(al -> Call.number(al, "AlertId", 0) == alertId);
    }

    // ---------------------------------------------------------------- media

    /**
     * The library settings of media.json (MediaTabs, SHARED_METHOD_SEQUENCE, Countries,
     * Languages, MediasCountries, DefaultCountry/Language, ...), without the grids.
     */
    public synchronized JsonObject mediaSettings() {
        JsonObject out = wire(media);
        out.remove("Grids");
        out.remove("Templates");
        return out;
    }

    /**
     * One media grid as {CC:{lang:{categoryKey:{Category, Medias}}}}, the account's selfie
     * videos filled into the sub category marked "_UserSelfies"; null for an unknown grid id.
     */
    public synchronized JsonObject mediaGrid(Account a, String gridId) {
        JsonElement grid = gridId == null ? null : media.getAsJsonObject("Grids").get(gridId);
        if (grid == null) {
            return null;
        }
        JsonObject copy = grid.getAsJsonObject().deepCopy();
        fillSelfies(a, copy);
        return wire(copy);
    }

    /** A template by TemplateId ({Html, ...}), or null. */
    public synchronized JsonObject template(String templateId) {
        JsonElement t = templateId == null ? null : media.getAsJsonObject("Templates").get(templateId);
        return t == null ? null : wire(t.getAsJsonObject());
    }

    /** The account's selfie videos (MediaItem form), by Sequence. */
    public synchronized JsonArray selfies(Account a) {
        List<JsonObject> list = new ArrayList<>(selfiesOf(a));
        list.sort(Comparator.comparingInt(s -> Call.number(s, "Sequence", 0)));
        return array(list);
    }

    /**
     * Adds a selfie video from MediaItem fields in front (Sequence 1, the others move down), under
     * the SelfieMediaId of the fields (the recorder's id) or a new one; returns its SelfieMediaId.
     */
    public synchronized String addSelfie(Account a, JsonObject fields) {
        String given = Call.text(fields, "SelfieMediaId");
        String id = given != null ? given : String.valueOf(nextId("selfie"));
        JsonObject s = new JsonObject();
        s.addProperty("MediaType", "S");
        s.addProperty("Title", "");
        s.addProperty("IsProcessing", 0);
        s.addProperty("ShareDisabled", 0);
        s.addProperty("PostDisabled", 0);
        merge(s, fields);
        s.addProperty("SelfieMediaId", id);
        s.addProperty("MediaId", id);
        s.addProperty("Sequence", 1);
        for (JsonObject other : selfiesOf(a)) {
            other.addProperty("Sequence", Call.number(other, "Sequence", 0) + 1);
        }
        selfiesOf(a).add(s);
        return id;
    }

    /** One of the account's selfie videos, or null. */
    public synchronized JsonObject selfie(Account a, String selfieMediaId) {
        JsonObject s = findSelfie(a, selfieMediaId);
        return s == null ? null : wire(s);
    }

    /** Sets fields of a selfie video (Sequence included); false when there is none. */
    public synchronized boolean updateSelfie(Account a, String selfieMediaId, JsonObject fields) {
        JsonObject s = findSelfie(a, selfieMediaId);
        if (s == null) {
            return false;
        }
        JsonObject f = fields.deepCopy();
        f.remove("SelfieMediaId");
        merge(s, f);
        return true;
    }

    public synchronized boolean deleteSelfie(Account a, String selfieMediaId) {
        return selfiesOf(a).removeIf(s -> String.valueOf(selfieMediaId).equals(Call.text(s, "SelfieMediaId")));
    }

    // ---------------------------------------------------------------- cloud storage (S3, Cognito)

    /**
     * A new guest identity of the identity pool (Cognito GetId), e.g. "us-east-1:&lt;uuid&gt;";
     * null for another pool.
     */
    public synchronized String newAwsIdentity(String identityPoolId) {
        if (!awsIdentityPoolId.equals(identityPoolId)) {
            return null;
        }
        return awsIdentityPoolId.substring(0, awsIdentityPoolId.indexOf(':') + 1) + UUID.randomUUID();
    }

    /**
     * New temporary credentials of an identity of the pool (Cognito GetCredentialsForIdentity):
     * {AccessKeyId, SecretKey, SessionToken, Expiration (epoch seconds)}, valid for an hour; null
     * for an identity of another region. As with the real service, identities and credentials
     * stay valid when the server restarts: the session token carries the expiry and a MAC of the
     * access key, so checking it needs no memory of what was issued.
     */
    public synchronized JsonObject newAwsCredentials(String identityId) {
        String region = awsIdentityPoolId.substring(0, awsIdentityPoolId.indexOf(':') + 1);
        if (identityId == null || !identityId.startsWith(region)) {
            return null;
        }
        JsonObject c = new JsonObject();
        String accessKeyId = "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase(Locale.ROOT);
        long expiration = Instant.now().plus(Duration.ofHours(1)).getEpochSecond();
        c.addProperty("AccessKeyId", accessKeyId);
        c.addProperty("SecretKey", UUID.randomUUID().toString().replace("-", ""));
        c.addProperty("SessionToken", expiration + "." + awsMac(accessKeyId + ":" + expiration));
        c.addProperty("Expiration", expiration);
        return c;
    }

    /** Whether the session token was issued here for this access key and has not expired. */
    public synchronized boolean awsCredentialsValid(String accessKeyId, String sessionToken) {
        if (accessKeyId == null || sessionToken == null || sessionToken.indexOf('.') < 0) {
            return false;
        }
        String expiration = sessionToken.substring(0, sessionToken.indexOf('.'));
        try {
            return Long.parseLong(expiration) > Instant.now().getEpochSecond()
                    && sessionToken.equals(expiration + "." + awsMac(accessKeyId + ":" + expiration));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String awsMac(String text) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec("stand-in issuer key".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A stored object's bytes (a copy), or null. */
    public synchronized byte[] awsObject(String bucket, String key) {
        byte[] data = awsObjects.get(bucket + "/" + key);
        return data == null ? null : data.clone();
    }

    /** Stores an object, replacing one under the same key. */
    public synchronized void putAwsObject(String bucket, String key, byte[] data) {
        awsObjects.put(bucket + "/" + key, data.clone());
    }

    // ---------------------------------------------------------------- samples

    /**
     * The "Samples" object of type 89 (also the home "sample" card) for the account: Views
     * (SendSample with its credits and recent sends, ChooseSample with the catalogue of the
     * requested country and language when there is one, SendOrOffer, PurchaseCredits and the
     * send-flow pages), States, Countries, Languages, SamplesCountries and the defaults.
     */
    public synchronized JsonObject samples(Account a, String country, String language) {
        JsonObject out = wire(samplesSeed);
        out.remove("Catalogue");
        out.remove("Labels");
        out.remove("Pages");
        out.remove("SendOrOffer");
        out.remove("PurchaseCredits");
        JsonObject labels = samplesSeed.getAsJsonObject("Labels");
        JsonObject acc = sampleAccount(a);

        JsonObject sendSample = new JsonObject();
        sendSample.addProperty("Credits", acc.get("Credits").getAsDouble());
        for (String k : new String[]{"CreditsLabel", "PurchaseButtonLabel", "PurchaseButtonImage"}) {
            sendSample.add(k, labels.get(k).deepCopy());
        }
        sendSample.add("Sents", sents(a));

        JsonObject chooseSample = new JsonObject();
        JsonObject catalogue = new JsonObject();
        JsonArray list = sampleCatalogue(country, language);
        if (list != null) {
            JsonObject byLanguage = new JsonObject();
            byLanguage.add(language, list);
            catalogue.add(country, byLanguage);
        }
        chooseSample.add("Samples", catalogue);
        chooseSample.add("Title", labels.get("ChooseSampleTitle").deepCopy());
        for (String k : new String[]{"NoCreditMsg", "NoCreditOKLabel", "NoCreditCancelLabel"}) {
            chooseSample.add(k, labels.get(k).deepCopy());
        }

        JsonObject views = wire(samplesSeed.getAsJsonObject("Pages"));
        views.add("SendSample", sendSample);
        views.add("ChooseSample", chooseSample);
        views.add("SendOrOffer", stripped(samplesSeed.get("SendOrOffer")));
        views.add("PurchaseCredits", stripped(samplesSeed.get("PurchaseCredits")));
        out.add("Views", views);

        JsonObject available = new JsonObject();
        JsonObject all = samplesSeed.getAsJsonObject("Catalogue");
        for (String cc : all.keySet()) {
            JsonArray langs = new JsonArray();
            all.getAsJsonObject(cc).keySet().forEach(langs::add);
            available.add(cc, langs);
        }
        out.add("SamplesCountries", available);
        out.addProperty("NoCredits", Call.number(acc, "NoCredits", 0));
        return out;
    }

    /** The samples offered in a country and language ([{Id, Title, SubTitle, ...}]), or null. */
    public synchronized JsonArray sampleCatalogue(String country, String language) {
        JsonObject all = samplesSeed.getAsJsonObject("Catalogue");
        JsonObject byCountry = country == null || !all.has(country) ? null : all.getAsJsonObject(country);
        JsonElement list = byCountry == null || language == null ? null : byCountry.get(language);
        return list == null ? null : (JsonArray) stripped(list);
    }

    /** A catalogue sample by its Id (SKU) in any country and language, or null. */
    public synchronized JsonObject sample(String sku) {
        JsonObject all = samplesSeed.getAsJsonObject("Catalogue");
        for (String cc : all.keySet()) {
            for (Map.Entry<String, JsonElement> lang : all.getAsJsonObject(cc).entrySet()) {
                for (JsonElement s : lang.getValue().getAsJsonArray()) {
                    if (String.valueOf(sku).equals(Call.text(s.getAsJsonObject(), "Id"))) {
                        return wire(s.getAsJsonObject());
                    }
                }
            }
        }
        return null;
    }

    public synchronized double credits(Account a) {
        return sampleAccount(a).get("Credits").getAsDouble();
    }

    public synchronized void setCredits(Account a, double credits) {
        sampleAccount(a).addProperty("Credits", credits);
    }

    /** True for an account that sends samples without credits (its NoCredits is above 0). */
    public synchronized boolean sendsWithoutCredits(Account a) {
        return Call.number(sampleAccount(a), "NoCredits", 0) > 0;
    }

    /** The account's sent samples (SentSample form), newest first, Sequence 1 = newest. */
    public synchronized JsonArray sents(Account a) {
        List<JsonObject> list = objects(sampleAccount(a).getAsJsonArray("Sents"));
        list.sort(Comparator.comparing((JsonObject s) -> Call.text(s, "Date")).reversed());
        JsonArray out = new JsonArray();
        for (int i = 0; i < list.size(); i++) {
            JsonObject s = wire(list.get(i));
            s.addProperty("Sequence", i + 1);
            out.add(s);
        }
        return out;
    }

    /** One sent sample, or null. */
    public synchronized JsonObject sent(Account a, String sampleHistoryId) {
        JsonObject s = findSent(a, sampleHistoryId);
        return s == null ? null : wire(s);
    }

    /** Adds a sent sample from SentSample fields; returns its SampleHistoryId. */
    public synchronized String addSent(Account a, JsonObject fields) {
        String id = String.valueOf(nextId("sent"));
        JsonObject s = new JsonObject();
        for (String k : new String[]{"Title", "ProspectName", "Email", "Telephone", "Street", "Street2", "City",
                "StateAbbr", "PostalCode", "CountryAbbr", "TrackingNumber", "TrackingUrl"}) {
            s.addProperty(k, "");
        }
        s.addProperty("Date", nowWire());
        s.addProperty("OrderId", "0");
        s.addProperty("TrackingExpectedDeliveryDate", "not available");
        merge(s, fields);
        s.addProperty("SampleHistoryId", id);
        sampleAccount(a).getAsJsonArray("Sents").add(s);
        return id;
    }

    /** Sets fields of a sent sample (StatusCode, StatusLbl, ButtonLbl, address...). */
    public synchronized boolean updateSent(Account a, String sampleHistoryId, JsonObject fields) {
        JsonObject s = findSent(a, sampleHistoryId);
        if (s == null) {
            return false;
        }
        JsonObject f = fields.deepCopy();
        f.remove("SampleHistoryId");
        merge(s, f);
        return true;
    }

    // ---------------------------------------------------------------- chat

    /** Ranks [{Id, Text}]. */
    public synchronized JsonArray chatRanks() {
        return chat.getAsJsonArray("Ranks").deepCopy();
    }

    /** Members per page of the chat-members request. */
    public synchronized int chatPageSize() {
        return Call.number(chat, "PageSize", 20);
    }

    /** The account's downline [{FirstName, LastName, LoginId, Image, HasApp, Level, Rank}]. */
    public synchronized JsonArray chatMembers(Account a) {
        JsonElement list = chat.getAsJsonObject("_Downline").get(key(a.loginId()));
        return list == null ? new JsonArray() : list.getAsJsonArray().deepCopy();
    }

    /** The rank groups of a channel [{RankId, Text, Members:[loginId...]}]; empty when none. */
    public synchronized JsonArray channelRankMembers(String channelUrl) {
        JsonElement list = chat.getAsJsonObject("_Channels").get(channelUrl);
        return list == null ? new JsonArray() : list.getAsJsonArray().deepCopy();
    }

    /** Adds login ids to a rank group of a channel, each once. */
    public synchronized void addChannelMembers(String channelUrl, int rankId, List<String> loginIds) {
        JsonObject channels = chat.getAsJsonObject("_Channels");
        if (!channels.has(channelUrl)) {
            channels.add(channelUrl, new JsonArray());
        }
        JsonObject group = null;
        for (JsonElement g : channels.getAsJsonArray(channelUrl)) {
            if (Call.number(g.getAsJsonObject(), "RankId", 0) == rankId) {
                group = g.getAsJsonObject();
            }
        }
        if (group == null) {
            group = new JsonObject();
            group.addProperty("RankId", rankId);
            group.addProperty("Text", rankText(rankId));
            group.add("Members", new JsonArray());
            channels.getAsJsonArray(channelUrl).add(group);
        }
        JsonArray list = group.getAsJsonArray("Members");
        for (String id : loginIds) {
            if (!list.contains(new JsonPrimitive(id))) {
                list.add(id);
            }
        }
    }

    /**
     * Takes login ids out of a rank group of a channel; a group left empty goes. False when none
     * of them was in that group.
     */
    public synchronized boolean removeChannelMembers(String channelUrl, int rankId, List<String> loginIds) {
        JsonElement groups = chat.getAsJsonObject("_Channels").get(channelUrl);
        if (groups == null) {
            return false;
        }
        boolean removed = false;
        for (JsonElement g : groups.getAsJsonArray()) {
            if (Call.number(g.getAsJsonObject(), "RankId", 0) == rankId) {
                JsonArray list = g.getAsJsonObject().getAsJsonArray("Members");
                for (String id : loginIds) {
                    removed |= list.remove(new JsonPrimitive(id));
                }
                if (list.size() == 0) {
                    groups.getAsJsonArray().remove(g);
                }
                break;
            }
        }
        return removed;
    }

    /** Forgets the rank groups of a channel. */
    public synchronized void deleteChannel(String channelUrl) {
        chat.getAsJsonObject("_Channels").remove(channelUrl);
    }

    // ---------------------------------------------------------------- three-way-call helpers

    /** The account's helpers [{DistributorId, FirstName, LastName, Status, StatusDateTime}]. */
    public synchronized JsonArray helpers(Account a) {
        return array(helpers.computeIfAbsent(key(a.loginId()), k -> new ArrayList<>()));
    }

    /** Adds a helper (Status 0 = pending); false when the distributor is one already. */
    public synchronized boolean addHelper(Account a, JsonObject fields) {
        List<JsonObject> list = helpers.computeIfAbsent(key(a.loginId()), k -> new ArrayList<>());
        String id = Call.text(fields, "DistributorId");
        if (list.stream().anyMatch(h -> String.valueOf(id).equals(Call.text(h, "DistributorId")))) {
            return false;
        }
        JsonObject h = new JsonObject();
        h.addProperty("Status", 0);
        h.addProperty("StatusDateTime", nowWire());
        merge(h, fields);
        list.add(h);
        return true;
    }

    public synchronized boolean deleteHelper(Account a, String distributorId) {
        return helpers.computeIfAbsent(key(a.loginId()), k -> new ArrayList<>())
                .removeIf(h -> String.valueOf(distributorId).equals(Call.text(h, "DistributorId")));
    }

    /** A distributor of the directory by id ({Id, FirstName, LastName}), or null. */
    public synchronized JsonObject directoryPerson(String distributorId) {
        for (JsonElement p : helpersSeed.getAsJsonArray("Directory")) {
            if (String.valueOf(distributorId).equals(Call.text(p.getAsJsonObject(), "Id"))) {
                return p.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    /** Opens a call request to a helper (RequestStatus 0 = waiting); returns it. */
    public synchronized JsonObject addHelperRequest(Account a, String distributorId) {
        JsonObject r = new JsonObject();
        r.addProperty("RequestId", String.valueOf(nextId("helperRequest")));
        r.addProperty("DistributorId", distributorId);
        r.addProperty("RequestStatus", 0);
        r.addProperty("_LoginId", key(a.loginId()));
        r.addProperty("_Created", nowWire());
        helperRequests.add(r);
        return wire(r);
    }

    /** A call request of the account as stored (with its "_Created" time), or null. */
    public synchronized JsonObject helperRequest(Account a, String requestId) {
        for (JsonObject r : helperRequests) {
            if (String.valueOf(requestId).equals(Call.text(r, "RequestId"))
                    && key(a.loginId()).equals(Call.text(r, "_LoginId"))) {
                return r.deepCopy();
            }
        }
        return null;
    }

    public synchronized boolean setHelperRequestStatus(Account a, String requestId, int status) {
        for (JsonObject r : helperRequests) {
            if (String.valueOf(requestId).equals(Call.text(r, "RequestId"))
                    && key(a.loginId()).equals(Call.text(r, "_LoginId"))) {
                r.addProperty("RequestStatus", status);
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- internals

    private static final Comparator<JsonObject> HISTORY_ORDER = Comparator
            .comparing((JsonObject h) -> Call.text(h, "Date"))
            .thenComparingInt(h -> Call.number(h, "MemberHistoryId", 0)).reversed();

    private static final Comparator<JsonObject> ALERT_ORDER = Comparator
            .comparing((JsonObject al) -> Call.text(al, "DateTime"))
            .thenComparingInt(al -> Call.number(al, "AlertId", 0)).reversed();

    /** Sets MemberHistoryDate/Text/Status from the member's newest history entry. */
    private static void summarize(JsonObject m) {
        List<JsonObject> list = objects(m.getAsJsonArray("_Histories"));
        list.sort(HISTORY_ORDER);
        JsonObject newest = list.isEmpty() ? null : list.get(0);
        m.addProperty("MemberHistoryDate", newest == null ? NO_DATE : Call.text(newest, "Date"));
        m.addProperty("MemberHistoryText", newest == null ? "" : Call.text(newest, "Message"));
        m.addProperty("MemberHistoryStatus", newest == null ? "" : Call.text(newest, "Message"));
    }

    private boolean visible(Account a, JsonObject e) {
        String login = key(a.loginId());
        return Call.number(e, "Global", 0) == 1 || Call.number(e, "Corporate", 0) == 1
                || login.equals(key(String.valueOf(Call.text(e, "_Owner"))))
                || Call.number(e.getAsJsonObject("_Attending"), login, 0) == 1;
    }

    /** The event as the account sees it: Owner, Attending, Reminder and the counts filled in. */
    private JsonObject eventFor(Account a, JsonObject e) {
        String login = key(a.loginId());
        JsonObject w = wire(e);
        String owner = Call.text(e, "_Owner");
        Account ownerAccount = owner == null ? null : account(owner);
        if (ownerAccount != null) {
            w.addProperty("CreatedByFirstName", ownerAccount.firstName());
            w.addProperty("CreatedByLastName", ownerAccount.lastName());
        }
        w.addProperty("Owner", owner != null && login.equals(key(owner)) ? 1 : 0);
        w.addProperty("Attending", Call.number(e.getAsJsonObject("_Attending"), login, 0));
        w.addProperty("Reminder", Call.number(e.getAsJsonObject("_Reminder"), login, 0));
        int attendees = 0;
        for (Map.Entry<String, JsonElement> x : e.getAsJsonObject("_Attending").entrySet()) {
            attendees += x.getValue().getAsInt() == 1 ? 1 : 0;
        }
        JsonArray invitees = e.getAsJsonArray("_Invitees");
        for (JsonElement i : invitees) {
            attendees += Call.number(i.getAsJsonObject(), "Attending", 0) == 1 ? 1 : 0;
        }
        w.addProperty("NumberOfInvitees", invitees.size());
        w.addProperty("NumberOfAttendees", attendees);
        return w;
    }

    private JsonObject findInvitee(JsonArray invitees, Account a, int memberId) {
        for (JsonElement x : invitees) {
            JsonObject i = x.getAsJsonObject();
            if (key(a.loginId()).equals(Call.text(i, "LoginId")) && Call.number(i, "MemberId", 0) == memberId) {
                return i;
            }
        }
        return null;
    }

    /** Replaces the Medias of every sub category marked "_UserSelfies" by the account's selfies. */
    private void fillSelfies(Account a, JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("_UserSelfies")) {
                o.add("Medias", selfies(a));
            }
            o.entrySet().forEach(x -> fillSelfies(a, x.getValue()));
        }
    }

    private String rankText(int rankId) {
        for (JsonElement r : chat.getAsJsonArray("Ranks")) {
            if (Call.number(r.getAsJsonObject(), "Id", 0) == rankId) {
                return Call.text(r.getAsJsonObject(), "Text");
            }
        }
        return "";
    }

    private List<JsonObject> membersOf(Account a) {
        return members.computeIfAbsent(key(a.loginId()), k -> new ArrayList<>());
    }

    private List<JsonObject> alertsOf(Account a) {
        return alerts.computeIfAbsent(key(a.loginId()), k -> new ArrayList<>());
    }

    private List<JsonObject> selfiesOf(Account a) {
        return selfies.computeIfAbsent(key(a.loginId()), k -> new ArrayList<>());
    }

    private JsonObject sampleAccount(Account a) {
        return sampleAccounts.computeIfAbsent(key(a.loginId()), k -> {
            JsonObject o = new JsonObject();
            o.addProperty("Credits", 0.0);
            o.add("Sents", new JsonArray());
            return o;
        });
    }

    private JsonObject findMember(Account a, int memberId) {
        for (JsonObject m : membersOf(a)) {
            if (Call.number(m, "MemberId", 0) == memberId) {
                return m;
            }
        }
        return null;
    }

    private JsonObject findEvent(int eventId) {
        for (JsonObject e : events) {
            if (Call.number(e, "EventId", 0) == eventId) {
                return e;
            }
        }
        return null;
    }

    private JsonObject findAlert(Account a, int alertId) {
        for (JsonObject al : alertsOf(a)) {
            if (Call.number(al, "AlertId", 0) == alertId) {
                return al;
            }
        }
        return null;
    }

    private JsonObject findSelfie(Account a, String selfieMediaId) {
        for (JsonObject s : selfiesOf(a)) {
            if (String.valueOf(selfieMediaId).equals(Call.text(s, "SelfieMediaId"))) {
                return s;
            }
        }
        return null;
    }

    private JsonObject findSent(Account a, String sampleHistoryId) {
        for (JsonElement s : sampleAccount(a).getAsJsonArray("Sents")) {
            if (String.valueOf(sampleHistoryId).equals(Call.text(s.getAsJsonObject(), "SampleHistoryId"))) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    /** Copies fields into a stored object, leaving out server-side ("_") keys. */
    private static void merge(JsonObject target, JsonObject fields) {
        if (fields == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> f : fields.entrySet()) {
            if (!f.getKey().startsWith("_")) {
                target.add(f.getKey(), f.getValue().deepCopy());
            }
        }
    }

    private int nextId(String kind) {
        int id = lastIds.getOrDefault(kind, 0) + 1;
        lastIds.put(kind, id);
        return id;
    }

    private void seen(String kind, int id) {
        lastIds.merge(kind, id, Math::max);
    }

    private static String key(String loginId) {
        return loginId.toLowerCase(Locale.ROOT);
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        array.forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        list.forEach(o -> out.add(wire(o)));
        return out;
    }

    /** {"loginId":[objects]} of a seed file as a map keyed by lower-case login id. */
    private static Map<String, List<JsonObject>> perUser(JsonElement seed) {
        Map<String, List<JsonObject>> out = new HashMap<>();
        if (seed != null) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject().entrySet()) {
                out.put(key(e.getKey()), objects(e.getValue().getAsJsonArray()));
            }
        }
        return out;
    }

    private static byte[] readBytes(Path file) {
        try {
            return Files.readAllBytes(file);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + file, e);
        }
    }

    private static JsonObject load(Path dataDir, String name) {
        Path file = dataDir.resolve(name + ".json");
        try {
            JsonObject o = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            return (JsonObject) resolveDates(o, Instant.now().truncatedTo(ChronoUnit.MINUTES));
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + file, e);
        }
    }

    /** Turns the relative seed times ("@-2d 14:30") into wire dates. */
    private static JsonElement resolveDates(JsonElement e, Instant now) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                f.setValue(resolveDates(f.getValue(), now));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, resolveDates(a.get(i), now));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = RELATIVE.matcher(e.getAsString());
            if (m.matches()) {
                long n = Long.parseLong(m.group(1).replace("+", ""));
                ChronoUnit unit = m.group(2).equals("d") ? ChronoUnit.DAYS
                        : m.group(2).equals("h") ? ChronoUnit.HOURS : ChronoUnit.MINUTES;
                Instant t = now.plus(Duration.of(n, unit));
                if (m.group(3) != null) {
                    t = t.truncatedTo(ChronoUnit.DAYS).plus(Duration.ofHours(Integer.parseInt(m.group(3))))
                            .plus(Duration.ofMinutes(Integer.parseInt(m.group(4))));
                }
                return new JsonPrimitive(wireDate(t));
            }
        }
        return e;
    }
}
