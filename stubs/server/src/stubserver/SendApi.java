// Stand-in for the app's backend: part of the local test server, not shipped with the app.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The send flow: 5 Invite and 96 VerifyAddress.
 * <p>
 * An invitation goes to existing members ({MemberId}) or to new people, who become prospects.
 * Its text comes from the content's template (TemplateId; a link is shared as it is), with the
 * recipient's first name and the sender's signature. Each recipient names a delivery: a text
 * message (Method 1), a chat app or the device's e-mail (MethodApp), or an e-mail the server
 * sends itself (MethodEmailServer "1"). The reply carries what the app hands on: Sms (text and
 * number, plus MethodApp for a chat app) or Email; a server e-mail goes to the Store's outbox.
 * <p>
 * An address is checked against the postal codes of data/send.json: street words are
 * normalised (Street → St, ...), city and state come from the postal code.
 */
final class SendApi implements Api {
    /** Deliveries (the MethodApp codes; 1 stands for a text message). */
    static final int SMS = 1;
    static final int EMAIL = 2;
    static final int EMAIL_SERVER = 7;

    private static final String[] NEW_PERSON_FIELDS = {"FirstName", "LastName", "Email", "Telephone", "Language"};

    @Override
    public void register(StubServer s) {
        s.on(5, this::invite);
        s.on(96, this::verifyAddress);
    }

    // ---------------------------------------------------------------- 5 Invite

    private JsonObject invite(Call c) throws ApiException {
        Account a = c.account();
        Store store = c.store();
        JsonArray recipients = c.array("Recipients");
        if (recipients == null || recipients.size() == 0) {
            throw new ApiException(ApiException.BAD_REQUEST, "Choose who to send the invitation to.");
        }
        String title = title(c);
        List<String> lines = lines(c);

        // Every recipient is checked before anything is stored.
        List<JsonObject> people = new ArrayList<>();
        List<Integer> deliveries = new ArrayList<>();
        for (JsonElement e : recipients) {
            JsonObject r = e.getAsJsonObject();
            int memberId = Call.number(r, "MemberId", -1);
            JsonObject person;
            if (memberId != -1) {
                person = store.member(a, memberId);
                if (person == null) {
                    throw new ApiException(ApiException.NOT_FOUND, "This prospect is no longer in your list.");
                }
            } else {
                person = new JsonObject();
                for (String k : NEW_PERSON_FIELDS) {
                    if (r.has(k)) {
                        person.add(k, r.get(k));
                    }
                }
                if (blank(person, "FirstName") && blank(person, "LastName")) {
                    throw new ApiException(ApiException.BAD_REQUEST, "Enter the prospect's first or last name.");
                }
            }
            int delivery = delivery(c, r);
            if ((delivery == EMAIL || delivery == EMAIL_SERVER) && blank(person, "Email")) {
                throw new ApiException(name(person) + " has no e-mail address. Choose another way to send.");
            }
            if (delivery == SMS && blank(person, "Telephone")) {
                throw new ApiException(name(person) + " has no phone number. Choose another way to send.");
            }
            people.add(person);
            deliveries.add(delivery);
        }

        JsonObject reply = new JsonObject();
        JsonArray sms = new JsonArray();
        List<String> emailed = new ArrayList<>();
        List<String> others = new ArrayList<>();
        for (int i = 0; i < people.size(); i++) {
            JsonObject r = recipients.get(i).getAsJsonObject();
            JsonObject person = people.get(i);
            int delivery = deliveries.get(i);
            int memberId = person.has("MemberId") ? Call.number(person, "MemberId", -1) : store.addMember(a, person);
            String reminder = Call.text(r, "ReminderScheduleDateTime");
            if (reminder != null) {
                JsonObject fields = new JsonObject();
                fields.addProperty("ReminderScheduleDateTime", reminder);
                store.updateMember(a, memberId, fields);
            }

            String greeting = blank(person, "FirstName") ? Call.text(person, "LastName") : Call.text(person, "FirstName");
            List<String> text = new ArrayList<>();
            for (String line : lines) {
                text.add(line.replace("{FirstName}", greeting).replace("{Signature}", a.userSignature()));
            }
            store.addHistory(a, memberId, Store.HISTORY_SHARED, 0,
                    "Sent \"" + title + "\" by " + methodName(c, delivery), null, false);
            JsonObject invite = new JsonObject();
            invite.addProperty("MemberId", memberId);
            invite.addProperty("Title", title);
            invite.addProperty("Delivery", delivery);
            for (String k : new String[]{"TemplateId", "SelfieVideoId"}) {
                if (c.has(k)) {
                    invite.addProperty(k, c.str(k));
                }
            }
            store.addInvite(a, invite);
            if (!reply.has("MemberId")) {
                reply.addProperty("MemberId", memberId);
            }

            String email = Call.text(person, "Email");
            if (delivery == EMAIL_SERVER) {
                store.sendEmail(a, email, title, String.join("\n\n", text));
                emailed.add(name(person));
            } else {
                others.add(name(person));
                if (delivery == EMAIL) {
                    if (!reply.has("Email")) {
                        JsonObject mail = new JsonObject();
                        mail.addProperty("EmailSubject", title);
                        mail.addProperty("EmailAddress", email);
                        mail.addProperty("EmailText", String.join("\n\n", text));
                        reply.add("Email", mail);
                    }
                } else {
                    JsonObject message = new JsonObject();
                    message.addProperty("SmsText", String.join(" ", text));
                    message.addProperty("SmsPhoneNumbers", blank(person, "Telephone") ? "" : Call.text(person, "Telephone"));
                    sms.add(message);
                    if (delivery != SMS && !reply.has("MethodApp")) {
                        reply.addProperty("MethodApp", delivery);
                    }
                }
            }
        }
        if (sms.size() > 0) {
            reply.add("Sms", sms);
            reply.add("SmsFirstTimeMsg", store.catalogue("send", "SmsFirstTimeMsg"));
        }
        reply.addProperty("Text", emailed.isEmpty()
                ? "Your invitation to " + String.join(", ", others) + " is ready to send."
                : "Your invitation was e-mailed to " + String.join(", ", emailed) + ".");
        return reply;
    }

    /**
     * How a recipient is reached: 7 when the server e-mails (MethodEmailServer "1" or MethodApp
     * 7), else the MethodApp code (2 e-mail, chat apps), else 1 for a text message (Method 1).
     */
    private static int delivery(Call c, JsonObject r) throws ApiException {
        int app = Call.number(r, "MethodApp", 0);
        if ("1".equals(Call.text(r, "MethodEmailServer")) || app == EMAIL_SERVER) {
            return EMAIL_SERVER;
        }
        if (app != 0 && app != SMS && c.store().catalogue("send", "MethodNames").getAsJsonObject().has(String.valueOf(app))) {
            return app;
        }
        if (app == 0 && Call.number(r, "Method", 0) == 1) {
            return SMS;
        }
        throw new ApiException(ApiException.BAD_REQUEST, "Choose how to send the invitation.");
    }

    private static String methodName(Call c, int delivery) {
        return Call.text(c.store().catalogue("send", "MethodNames").getAsJsonObject(), String.valueOf(delivery));
    }

    /** The subject of what is shared: the template's Title, or a note from the sender. */
    private static String title(Call c) throws ApiException {
        String templateId = c.str("TemplateId");
        if (templateId == null) {
            return "A note from " + c.account().userName();
        }
        if (isLink(templateId)) {
            return "A link from " + c.account().userName();
        }
        return Call.text(template(c, templateId), "Title");
    }

    /**
     * The lines of the message, with {FirstName} and {Signature} still to fill in: the template's
     * text (its HTML without markup), a shared link, and the selfie video when one is named.
     */
    private static List<String> lines(Call c) throws ApiException {
        String templateId = c.str("TemplateId");
        List<String> out = new ArrayList<>();
        if (templateId != null && !isLink(templateId)) {
            String text = Call.text(template(c, templateId), "Html")
                    .replaceAll("(?i)<br\\s*/?>|</(p|h[1-6]|div|li)>", "\n")
                    .replaceAll("<[^>]*>", "");
            for (String line : text.split("\n")) {
                if (!line.trim().isEmpty()) {
                    out.add(line.trim());
                }
            }
        } else {
            out.add("Hi {FirstName},");
            out.add(templateId == null ? "I would like to share something with you." : "Have a look: " + templateId);
            out.add("{Signature}");
        }
        String selfieId = c.str("SelfieVideoId");
        if (selfieId != null) {
            JsonObject selfie = null;
            for (JsonElement e : c.store().selfies(c.account())) {
                if (selfieId.equals(Call.text(e.getAsJsonObject(), "SelfieMediaId"))) {
                    selfie = e.getAsJsonObject();
                }
            }
            if (selfie == null) {
                throw new ApiException(ApiException.NOT_FOUND, "This video is no longer available.");
            }
            String url = Call.text(selfie, "PostUrl");
            out.add("Watch \"" + Call.text(selfie, "Title") + "\": " + (url.startsWith("/") ? c.baseUrl() + url : url));
        }
        return out;
    }

    private static JsonObject template(Call c, String templateId) throws ApiException {
        JsonObject t = c.store().template(templateId);
        if (t == null) {
            throw new ApiException(ApiException.NOT_FOUND, "This content can no longer be shared.");
        }
        return t;
    }

    private static boolean isLink(String templateId) {
        return templateId.startsWith("http://") || templateId.startsWith("https://");
    }

    private static String name(JsonObject person) {
        String first = blank(person, "FirstName") ? "" : Call.text(person, "FirstName");
        String last = blank(person, "LastName") ? "" : Call.text(person, "LastName");
        return (first + " " + last).trim();
    }

    private static boolean blank(JsonObject o, String key) {
        String s = Call.text(o, key);
        return s == null || s.trim().isEmpty();
    }

    // ---------------------------------------------------------------- 96 VerifyAddress

    /**
     * Result 1: the address is right as entered. Otherwise, with street, city, postal code and
     * country given, the entered address comes back (state and country as abbreviations) and,
     * when its postal code and street are known, the corrected one as a suggestion (Valid 1).
     * An incomplete address gets neither.
     */
    private JsonObject verifyAddress(Call c) {
        Store store = c.store();
        String street1 = trim(c.str("AddressStreet1"));
        String street2 = trim(c.str("AddressStreet2"));
        String city = trim(c.str("AddressCity"));
        String zip = trim(c.str("AddressZipCode"));
        String country = abbr(store.countries(), trim(c.str("AddressCountry")));
        JsonObject reply = new JsonObject();
        if (street1.isEmpty() || city.isEmpty() || zip.isEmpty() || country.isEmpty()) {
            reply.addProperty("Result", 0);
            reply.addProperty("Valid", 0);
            reply.addProperty("Text", "The address is incomplete.");
            return reply;
        }
        JsonElement states = store.catalogue("samples", "States").getAsJsonObject().get(country);
        String state = abbr(states != null && states.isJsonObject()
                ? states.getAsJsonObject().getAsJsonArray("States") : new JsonArray(), trim(c.str("AddressState")));

        JsonObject words = store.catalogue("send", "StreetWords").getAsJsonObject();
        String street1Fixed = street(words, street1);
        String street2Fixed = street(words, street2);
        String zipFixed = postalCode(country, zip);
        JsonObject codes = store.catalogue("send", "PostalCodes").getAsJsonObject().getAsJsonObject(country);
        JsonObject place = codes == null ? null : codes.getAsJsonObject(zipFixed);
        String streetName = street1Fixed.replaceFirst("^\\d\\S*\\s+", "");
        boolean known = place != null && place.getAsJsonArray("Streets").contains(new JsonPrimitive(streetName));

        if (known && street1.equals(street1Fixed) && street2.equals(street2Fixed) && city.equals(Call.text(place, "City"))
                && state.equals(Call.text(place, "State")) && zip.equals(zipFixed)) {
            reply.addProperty("Result", 1);
            reply.addProperty("Valid", 1);
            reply.addProperty("Text", "The address is valid.");
            return reply;
        }
        reply.addProperty("Result", 0);
        reply.addProperty("Valid", known ? 1 : 0);
        reply.addProperty("Text", known ? "We found a corrected form of this address."
                : "We could not verify this address. Check it, or use it as you entered it.");
        reply.addProperty("TitleExisting", "You entered");
        reply.addProperty("UseExistingButtonLabel", "Use the address as entered");
        reply.addProperty("EnterNewButtonLabel", "Edit the address");
        reply.addProperty("Street1", street1);
        reply.addProperty("Street2", street2);
        reply.addProperty("City", city);
        reply.addProperty("State", state);
        reply.addProperty("PostalCode", zip);
        reply.addProperty("Country", country);
        if (known) {
            reply.addProperty("TitleSuggested", "Suggested");
            reply.addProperty("UseSuggestedButtonLabel", "Use the suggested address");
            reply.addProperty("Street1Suggested", street1Fixed);
            reply.addProperty("Street2Suggested", street2Fixed);
            reply.addProperty("CitySuggested", Call.text(place, "City"));
            reply.addProperty("StateSuggested", Call.text(place, "State"));
            reply.addProperty("PostalCodeSuggested", zipFixed);
            reply.addProperty("CountrySuggested", country);
        }
        return reply;
    }

    /** The Abbr of the [{Abbr, Name}] entry named by its abbreviation or name; else the text as given. */
    private static String abbr(JsonArray entries, String text) {
        for (JsonElement e : entries) {
            String abbr = Call.text(e.getAsJsonObject(), "Abbr");
            if (abbr.equalsIgnoreCase(text) || Call.text(e.getAsJsonObject(), "Name").equalsIgnoreCase(text)) {
                return abbr;
            }
        }
        return text;
    }

    /** "12 oak street." → "12 Oak St": street words abbreviated, other words capitalised. */
    private static String street(JsonObject words, String street) {
        List<String> out = new ArrayList<>();
        for (String word : street.split("\\s+")) {
            String w = word.replaceAll("[.,]+$", "");
            if (w.isEmpty()) {
                continue;
            }
            String upper = w.toUpperCase(Locale.ROOT);
            if (words.has(upper)) {
                out.add(words.get(upper).getAsString());
            } else if (w.matches(".*\\d.*")) {
                out.add(w.toLowerCase(Locale.ROOT));
            } else {
                out.add(upper.charAt(0) + w.substring(1).toLowerCase(Locale.ROOT));
            }
        }
        return String.join(" ", out);
    }

    /** US: the first five digits; Canada: "A1A 1A1"; else upper case. */
    private static String postalCode(String country, String zip) {
        if (country.equals("US")) {
            String digits = zip.replaceAll("\\D", "");
            return digits.length() > 5 ? digits.substring(0, 5) : digits;
        }
        String code = zip.toUpperCase(Locale.ROOT).replace(" ", "");
        return country.equals("CA") && code.length() == 6 ? code.substring(0, 3) + " " + code.substring(3) : code;
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }
}
