// Stand-in for the app's backend: part of the local test server, not shipped with the app.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Events: 11 EventList (near a postal code), 12 NewEvent, 23 EventModify, 22 EventAttend,
 * 31 EventDelete, 32 EventInvite, 33 EventInvitees, 73 Country.
 * <p>
 * Places are found through the PostalCodes table of events.json; an event's Lat/Lon follow its
 * ZipCode (0/0 when the code is not in the table, which the app reads as "no location").
 * Only the creator of an event may change or delete it.
 */
final class EventsApi implements Api {
    private static final double EARTH_RADIUS_MILES = 3958.8;
    private static final DateTimeFormatter WHEN =
            DateTimeFormatter.ofPattern("EEE MMM d, HH:mm 'UTC'", Locale.US).withZone(ZoneOffset.UTC);

    @Override
    public void register(StubServer s) {
        s.on(11, this::list);
        s.on(12, this::create);
        s.on(23, this::modify);
        s.on(22, this::attend);
        s.on(31, this::delete);
        s.on(32, this::invite);
        s.on(33, this::invitees);
        s.on(73, this::countries);
    }

    /**
     * The events the account sees. With a PostalCode only those with a place within
     * DistanceInMile of it (the default distance when that is 0 or less); the reply repeats the
     * code and the distance used ("" for no code).
     */
    private JsonObject list(Call c) throws ApiException {
        Store store = c.store();
        String postalCode = c.str("PostalCode") == null ? "" : c.str("PostalCode").trim();
        int miles = c.integer("DistanceInMile", 0);
        if (miles <= 0) {
            miles = Integer.parseInt(store.catalogue("events", "DefaultDistanceInMile").getAsString());
        }
        JsonArray events = store.events(c.account());
        if (!postalCode.isEmpty()) {
            JsonObject centre = place(store, postalCode);
            if (centre == null) {
                throw new ApiException("The postal code " + postalCode + " is not known.");
            }
            JsonArray near = new JsonArray();
            for (JsonElement e : events) {
                JsonObject event = e.getAsJsonObject();
                if (hasPlace(event) && miles(centre, event) <= miles) {
                    near.add(event);
                }
            }
            events = near;
        }
        JsonObject reply = new JsonObject();
        reply.add("Events", events);
        reply.add("Categories", store.eventCategories());
        reply.add("Languages", store.catalogue("events", "Languages"));
        reply.add("DefaultLanguage", store.catalogue("events", "DefaultLanguage"));
        reply.addProperty("PostalCode", postalCode);
        reply.addProperty("DistanceInMile", postalCode.isEmpty() ? "" : String.valueOf(miles));
        reply.add("RemindersEnabled", store.catalogue("events", "RemindersEnabled"));
        reply.add("ShowProspectConsent", store.catalogue("events", "ShowProspectConsent"));
        return reply;
    }

    /** A new event of the account; the reply offers its members for invitations. */
    private JsonObject create(Call c) throws ApiException {
        JsonObject fields = eventFields(c);
        if (Call.text(fields, "DateTime") == null) {
            throw new ApiException(ApiException.BAD_REQUEST, "The event has no date.");
        }
        int id = c.store().addEvent(c.account(), fields);
        JsonObject event = c.store().event(c.account(), id);
        JsonObject reply = new JsonObject();
        reply.add("Event", event);
        reply.addProperty("Text", "Your event \"" + Call.text(event, "Title") + "\" has been created.");
        reply.add("Members", c.store().members(c.account()));
        return reply;
    }

    private JsonObject modify(Call c) throws ApiException {
        int id = ownEventId(c);
        c.store().updateEvent(c.account(), id, eventFields(c));
        JsonObject reply = new JsonObject();
        reply.add("Event", c.store().event(c.account(), id));
        return reply;
    }

    /** Action true = attending, with the reminder asked for; false = not attending, no reminder. */
    private JsonObject attend(Call c) throws ApiException {
        JsonObject request = c.obj("Event");
        int id = Call.number(request, "EventId", 0);
        JsonObject event = visibleEvent(c, id);
        boolean attending = Call.number(request, "Action", 0) == 1;
        boolean reminder = attending && Call.number(request, "Reminder", 0) == 1;
        c.store().setAttendance(c.account(), id, attending, reminder);
        JsonObject reply = new JsonObject();
        reply.add("Event", c.store().event(c.account(), id));
        reply.addProperty("Text", attending
                ? "You are attending \"" + Call.text(event, "Title") + "\"."
                : "You are no longer attending \"" + Call.text(event, "Title") + "\".");
        return reply;
    }

    private JsonObject delete(Call c) throws ApiException {
        int id = ownEventId(c);
        c.store().deleteEvent(c.account(), id);
        JsonObject deleted = new JsonObject();
        deleted.addProperty("EventId", id);
        JsonArray events = new JsonArray();
        events.add(deleted);
        JsonObject reply = new JsonObject();
        reply.add("Events", events);
        return reply;
    }

    /**
     * Invites the checked members, or one new person who becomes a member, and sets their
     * reminder. Every invitee is checked first: a text message needs a phone number, an e-mail an
     * address. The reply carries the event's new counts and how the invitation goes out: one Sms
     * for all the numbers (with MethodApp for a chat app), an Email for the phone's mail app, or,
     * when the server e-mails itself (its outbox), only a Text.
     */
    private JsonObject invite(Call c) throws ApiException {
        Store store = c.store();
        Account a = c.account();
        JsonObject request = c.obj("Event");
        int id = Call.number(request, "EventId", 0);
        JsonObject event = visibleEvent(c, id);
        JsonArray invitees = request.getAsJsonArray("Invitees");
        if (invitees == null || invitees.size() == 0) {
            throw new ApiException("Choose at least one person to invite.");
        }
        int delivery = delivery(c, request);
        List<JsonObject> people = new ArrayList<>();
        for (JsonElement e : invitees) {
            JsonObject invitee = e.getAsJsonObject();
            JsonObject person = invitee.has("MemberId") ? store.member(a, Call.number(invitee, "MemberId", 0)) : invitee;
            if (person == null) {
                throw new ApiException(ApiException.NOT_FOUND, "One of these people is no longer in your list.");
            }
            String name = (text(person, "FirstName") + " " + text(person, "LastName")).trim();
            if (name.isEmpty()) {
                throw new ApiException("Enter the name of the person to invite.");
            }
            if (delivery == SendApi.SMS && text(person, "Telephone").isEmpty()) {
                throw new ApiException(name + " has no phone number. Choose another way to send.");
            }
            if ((delivery == SendApi.EMAIL || delivery == SendApi.EMAIL_SERVER) && text(person, "Email").isEmpty()) {
                throw new ApiException(name + " has no e-mail address. Choose another way to send.");
            }
            people.add(person);
        }

        String reminder = Call.text(request, "ReminderScheduleDateTime");
        List<Integer> memberIds = new ArrayList<>();
        for (JsonObject person : people) {
            int memberId = person.has("MemberId") ? Call.number(person, "MemberId", 0) : store.addMember(a, person);
            if (reminder != null) {
                JsonObject f = new JsonObject();
                f.addProperty("ReminderScheduleDateTime", reminder);
                store.updateMember(a, memberId, f);
            }
            memberIds.add(memberId);
        }
        store.inviteMembers(a, id, memberIds);

        JsonObject counts = store.event(a, id);
        JsonObject replyEvent = new JsonObject();
        replyEvent.add("NumberOfInvitees", counts.get("NumberOfInvitees"));
        replyEvent.add("NumberOfAttendees", counts.get("NumberOfAttendees"));
        JsonObject reply = new JsonObject();
        reply.add("Event", replyEvent);

        String subject = "Invitation: " + Call.text(event, "Title");
        String text = invitationText(a, event);
        if (delivery == SendApi.EMAIL_SERVER) {
            for (JsonObject person : people) {
                store.sendEmail(a, text(person, "Email"), subject, text);
            }
            reply.addProperty("Text", "Your invitation to \"" + Call.text(event, "Title") + "\" has been e-mailed.");
        } else if (delivery == SendApi.EMAIL) {
            JsonObject email = new JsonObject();
            email.addProperty("EmailSubject", subject);
            email.addProperty("EmailAddress", join(people, "Email", ","));
            email.addProperty("EmailText", text);
            reply.add("Email", email);
        } else {
            JsonObject sms = new JsonObject();
            sms.addProperty("SmsText", text);
            sms.addProperty("SmsPhoneNumbers", join(people, "Telephone", ";"));
            JsonArray list = new JsonArray();
            list.add(sms);
            reply.add("Sms", list);
            if (delivery == SendApi.SMS) {
                reply.add("SmsFirstTimeMsg", store.catalogue("send", "SmsFirstTimeMsg"));
            } else {
                reply.addProperty("MethodApp", delivery);
            }
        }
        return reply;
    }

    /**
     * How the invitation goes out, as the send flow names it: 7 when the server e-mails
     * (MethodEmailServer "1"), else the MethodApp code (2 e-mail, chat apps), else 1 for a text
     * message (Method 1).
     */
    private static int delivery(Call c, JsonObject request) throws ApiException {
        int app = Call.number(request, "MethodApp", 0);
        if ("1".equals(Call.text(request, "MethodEmailServer")) || app == SendApi.EMAIL_SERVER) {
            return SendApi.EMAIL_SERVER;
        }
        if (app > SendApi.SMS && c.store().catalogue("send", "MethodNames").getAsJsonObject().has(String.valueOf(app))) {
            return app;
        }
        if (app == 0 && Call.number(request, "Method", 0) == 1) {
            return SendApi.SMS;
        }
        throw new ApiException(ApiException.BAD_REQUEST, "Choose how to send the invitation.");
    }

    /** All the account's members; those invited to the event carry their Attending (0 or 1). */
    private JsonObject invitees(Call c) throws ApiException {
        int id = Call.number(c.obj("Event"), "EventId", 0);
        visibleEvent(c, id);
        JsonArray invited = c.store().invitees(c.account(), id);
        JsonArray members = c.store().members(c.account());
        for (JsonElement m : members) {
            for (JsonElement i : invited) {
                if (Call.number(i.getAsJsonObject(), "MemberId", 0) == Call.number(m.getAsJsonObject(), "MemberId", -1)) {
                    m.getAsJsonObject().add("Attending", i.getAsJsonObject().get("Attending"));
                }
            }
        }
        JsonObject event = new JsonObject();
        event.add("Members", members);
        JsonObject reply = new JsonObject();
        reply.add("ProspectStates", c.store().prospectStates());
        reply.add("Event", event);
        return reply;
    }

    private JsonObject countries(Call c) {
        JsonObject reply = new JsonObject();
        reply.add("Country", c.store().catalogue("events", "Country"));
        reply.add("Default", c.store().catalogue("events", "DefaultCountry"));
        return reply;
    }

    // ---------------------------------------------------------------- helpers

    /**
     * The stored fields of a 12/23 message's Event: its Date becomes DateTime, Lat/Lon come from
     * the ZipCode. The title is required and the category must be one users may choose.
     */
    private static JsonObject eventFields(Call c) throws ApiException {
        JsonObject fields = c.obj("Event") == null ? new JsonObject() : c.obj("Event").deepCopy();
        if (Call.text(fields, "Title") == null || Call.text(fields, "Title").trim().isEmpty()) {
            throw new ApiException("An event needs a title.");
        }
        String category = Call.text(fields, "Category");
        boolean allowed = false;
        for (JsonElement e : c.store().eventCategories()) {
            JsonObject known = e.getAsJsonObject();
            allowed |= Call.text(known, "CategoryName").equals(category) && !"1".equals(Call.text(known, "Restricted"));
        }
        if (!allowed) {
            throw new ApiException("Choose one of the event categories.");
        }
        JsonElement date = fields.remove("Date");
        if (date != null && Store.parseWireDate(date.getAsString()) != null) {
            fields.add("DateTime", date);
        }
        fields.remove("EventId");
        fields.remove("Type");
        JsonObject place = Call.text(fields, "ZipCode") == null ? null : place(c.store(), Call.text(fields, "ZipCode"));
        fields.addProperty("Lat", place == null ? 0.0 : place.get("Lat").getAsDouble());
        fields.addProperty("Lon", place == null ? 0.0 : place.get("Lon").getAsDouble());
        return fields;
    }

    /** The event of the message (wire form), which the account must see. */
    private static JsonObject visibleEvent(Call c, int id) throws ApiException {
        JsonObject event = c.store().event(c.account(), id);
        if (event == null) {
            throw new ApiException(ApiException.NOT_FOUND, "This event no longer exists.");
        }
        return event;
    }

    /** The EventId of the message's Event, which the account must have created. */
    private static int ownEventId(Call c) throws ApiException {
        int id = Call.number(c.obj("Event"), "EventId", 0);
        if (Call.number(visibleEvent(c, id), "Owner", 0) != 1) {
            throw new ApiException("Only the person who created this event can change it.");
        }
        return id;
    }

    /** {Lat, Lon} of a postal code (any case, spaces kept), or null. */
    private static JsonObject place(Store store, String postalCode) {
        JsonElement p = store.catalogue("events", "PostalCodes").getAsJsonObject()
                .get(postalCode.trim().toUpperCase(Locale.ROOT));
        return p == null ? null : p.getAsJsonObject();
    }

    private static boolean hasPlace(JsonObject event) {
        return event.get("Lat").getAsDouble() != 0 && event.get("Lon").getAsDouble() != 0;
    }

    /** Great-circle distance in miles. */
    private static double miles(JsonObject from, JsonObject to) {
        double lat1 = Math.toRadians(from.get("Lat").getAsDouble());
        double lat2 = Math.toRadians(to.get("Lat").getAsDouble());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to.get("Lon").getAsDouble() - from.get("Lon").getAsDouble());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS_MILES * Math.asin(Math.sqrt(h));
    }

    /** The invitation: what, when, where, from whom. */
    private static String invitationText(Account a, JsonObject event) {
        StringBuilder text = new StringBuilder("You are invited to ").append(Call.text(event, "Title"));
        Instant when = Store.parseWireDate(Call.text(event, "DateTime"));
        if (when != null) {
            text.append(", ").append(WHEN.format(when));
        }
        for (String k : new String[]{"Street", "City"}) {
            String part = Call.text(event, k);
            if (part != null && !part.isEmpty()) {
                text.append(", ").append(part);
            }
        }
        return text.append(". ").append(a.userName()).toString();
    }

    /** The non-empty values of a field of the people, joined. */
    private static String join(List<JsonObject> people, String key, String separator) {
        List<String> values = new ArrayList<>();
        for (JsonObject p : people) {
            if (!text(p, key).isEmpty()) {
                values.add(text(p, key));
            }
        }
        return String.join(separator, values);
    }

    /** A field as trimmed text, "" when absent. */
    private static String text(JsonObject o, String key) {
        String s = Call.text(o, key);
        return s == null ? "" : s.trim();
    }
}
