// Stand-in for the app's backend: part of the local test server, not shipped with the app.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Samples: 89 Samples (catalogue of a country and language, credits, recent sends), 107 the same
 * page opened from an alert with the sample and prospect prefilled, 91 SendSample (spends a
 * credit, creates or updates the prospect), 108 cancel (gives the credit back), 109 new shipping
 * address of a sent sample. Only sends and cancels change the credits; none can be bought here.
 */
final class SamplesApi implements Api {
    /** StatusCode of a send that waits to ship: the only one that can be cancelled or edited. */
    static final String WAITING = "S";
    static final String CANCELLED = "C";
    /** The shipping address fields of a send (and of a member's ShippingAddress). */
    private static final String[] ADDRESS_KEYS = {"AddressStreet1", "AddressStreet2", "AddressCity", "AddressState",
            "AddressZipCode", "AddressCountry"};

    @Override
    public void register(StubServer s) {
        s.on(89, c -> {
            JsonObject reply = new JsonObject();
            reply.add("Samples", samples(c));
            return reply;
        });
        s.on(107, this::alertSample);
        s.on(91, this::send);
        s.on(108, this::cancel);
        s.on(109, this::editAddress);
    }

    /** The samples page for the requested Country and Language, the defaults when absent. */
    private static JsonObject samples(Call c) {
        Store store = c.store();
        String country = c.str("Country") != null ? c.str("Country") : store.catalogue("samples", "DefaultCountry").getAsString();
        String language = c.str("Language") != null ? c.str("Language") : store.catalogue("samples", "DefaultLanguage").getAsString();
        return store.samples(c.account(), country, language);
    }

    /**
     * The page of 89 inside a whole envelope (Samples.pridaLorApi.Response.Samples), and SendInfo:
     * the prospect MemberId with its contact and shipping address and the sample SampleSKU.
     */
    private JsonObject alertSample(Call c) throws ApiException {
        Store store = c.store();
        JsonObject member = store.member(c.account(), c.integer("MemberId", 0));
        if (member == null) {
            throw new ApiException(ApiException.NOT_FOUND, "This prospect is no longer in your list.");
        }
        JsonObject sample = catalogueSample(store, c.str("SampleSKU"), c.str("Country"), c.str("Language"));
        if (sample == null) {
            throw new ApiException(ApiException.NOT_FOUND, "This sample is no longer offered.");
        }
        JsonObject info = new JsonObject();
        info.addProperty("MemberId", Call.text(member, "MemberId"));
        info.addProperty("FirstName", Call.text(member, "FirstName"));
        info.addProperty("LastName", Call.text(member, "LastName"));
        info.addProperty("Email", Call.text(member, "Email"));
        info.addProperty("Phone", Call.text(member, "Telephone"));
        JsonObject address = member.getAsJsonObject("ShippingAddress");
        for (String k : ADDRESS_KEYS) {
            String value = address == null ? null : Call.text(address, k);
            info.addProperty(k, value == null ? "" : value);
        }
        info.addProperty("SampleTitle", Call.text(sample, "Title"));
        info.addProperty("SampleUrl", Call.text(sample, "Thumbnail"));
        info.addProperty("SampleSKU", Call.text(sample, "Id"));
        info.addProperty("SampleTemplateId", Call.text(sample, "TemplateId"));

        JsonObject response = new JsonObject();
        response.add("Samples", samples(c));
        JsonObject envelope = new JsonObject();
        envelope.add("Response", response);
        JsonObject nested = new JsonObject();
        nested.add("pridaLorApi", envelope);
        JsonObject reply = new JsonObject();
        reply.add("Samples", nested);
        reply.add("SendInfo", info);
        return reply;
    }

    /**
     * Sends a sample to an existing prospect (MemberId) or to a new one (FirstName...), who is then
     * added. The shipping country must offer the sample, and a credit is needed unless the account
     * sends without credits. A refusal is Status 0 with the Text to show.
     */
    private JsonObject send(Call c) throws ApiException {
        Store store = c.store();
        Account a = c.account();
        JsonObject sample = store.sample(c.str("SampleSKU"));
        if (sample == null) {
            throw new ApiException(ApiException.BAD_REQUEST, "Please choose a sample.");
        }
        String country = value(c, "AddressCountry");
        if (value(c, "AddressStreet1").isEmpty() || value(c, "AddressCity").isEmpty() || country.isEmpty()) {
            return refused("A shipping address is needed to send a sample.");
        }
        if (!offers(store, country, c.str("SampleSKU"))) {
            return refused(store.catalogue("samples", "CountryShippingMustMatchProductMsg").getAsString());
        }
        boolean withCredits = !store.sendsWithoutCredits(a);
        if (withCredits && store.credits(a) < 1) {
            return refused(store.catalogue("samples", "Labels").getAsJsonObject().get("NoCreditMsg").getAsString());
        }

        JsonObject address = new JsonObject();
        for (String k : ADDRESS_KEYS) {
            address.addProperty(k, value(c, k));
        }
        String title = Call.text(sample, "Title");
        int memberId;
        if (c.has("MemberId")) {
            memberId = c.integer("MemberId", 0);
            JsonObject fields = new JsonObject();
            fields.add("ShippingAddress", address);
            if (!store.updateMember(a, memberId, fields)) {
                throw new ApiException(ApiException.NOT_FOUND, "This prospect is no longer in your list.");
            }
        } else {
            if (value(c, "FirstName").isEmpty()) {
                return refused("Please enter the name of the person the sample is for.");
            }
            JsonObject fields = new JsonObject();
            fields.addProperty("FirstName", value(c, "FirstName"));
            fields.addProperty("LastName", value(c, "LastName"));
            fields.addProperty("Email", value(c, "Email"));
            fields.addProperty("Telephone", value(c, "Phone"));
            fields.addProperty("Country", country);
            fields.add("ShippingAddress", address);
            memberId = store.addMember(a, fields);
        }
        store.addHistory(a, memberId, Store.HISTORY_SAMPLE, 0, "Sample sent: " + title, null, false);
        JsonObject member = store.member(a, memberId);

        JsonObject sent = status(store, WAITING);
        sent.addProperty("Title", title);
        sent.addProperty("SampleSKU", Call.text(sample, "Id"));
        sent.addProperty("ProspectName", (Call.text(member, "FirstName") + " " + Call.text(member, "LastName")).trim());
        sent.addProperty("ProspectMemberId", String.valueOf(memberId));
        sent.addProperty("Email", Call.text(member, "Email"));
        sent.addProperty("Telephone", Call.text(member, "Telephone"));
        sent.addProperty("Street", value(c, "AddressStreet1"));
        sent.addProperty("Street2", value(c, "AddressStreet2"));
        sent.addProperty("City", value(c, "AddressCity"));
        sent.addProperty("StateAbbr", value(c, "AddressState"));
        sent.addProperty("PostalCode", value(c, "AddressZipCode"));
        sent.addProperty("CountryAbbr", country);
        store.addSent(a, sent);
        if (withCredits) {
            store.setCredits(a, store.credits(a) - 1);
        }

        JsonObject reply = new JsonObject();
        reply.addProperty("Status", 1);
        reply.addProperty("Text", "Your sample is on its way.");
        return reply;
    }

    /** Cancels a send that still waits to ship and gives its credit back. */
    private JsonObject cancel(Call c) throws ApiException {
        Store store = c.store();
        Account a = c.account();
        String id = c.str("SampleHistoryId");
        waitingSent(store, a, id);
        JsonObject fields = status(store, CANCELLED);
        store.updateSent(a, id, fields);
        if (!store.sendsWithoutCredits(a)) {
            store.setCredits(a, store.credits(a) + 1);
        }
        JsonObject reply = fields.deepCopy();
        reply.addProperty("Text", "The sample was cancelled.");
        reply.addProperty("CreditsRemaining", store.credits(a));
        return reply;
    }

    /** Changes the shipping address of a send that still waits to ship. */
    private JsonObject editAddress(Call c) throws ApiException {
        Store store = c.store();
        Account a = c.account();
        String id = c.str("SampleHistoryId");
        JsonObject sent = waitingSent(store, a, id);
        if (value(c, "AddressStreet1").isEmpty() || value(c, "AddressCity").isEmpty()
                || value(c, "AddressZipCode").isEmpty()) {
            throw new ApiException("Street, city and postal code are needed.");
        }
        String country = c.has("AddressCountry") ? value(c, "AddressCountry") : Call.text(sent, "CountryAbbr");
        if (!offers(store, country, Call.text(sent, "SampleSKU"))) {
            throw new ApiException(store.catalogue("samples", "CountryShippingMustMatchProductMsg").getAsString());
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("Street", value(c, "AddressStreet1"));
        fields.addProperty("Street2", value(c, "AddressStreet2"));
        fields.addProperty("City", value(c, "AddressCity"));
        fields.addProperty("StateAbbr", value(c, "AddressState"));
        fields.addProperty("PostalCode", value(c, "AddressZipCode"));
        fields.addProperty("CountryAbbr", country);
        store.updateSent(a, id, fields);
        JsonObject reply = new JsonObject();
        reply.addProperty("Text", "The shipping address was changed.");
        return reply;
    }

    /** The account's send with this id; refused when there is none or it has left "waiting to ship". */
    private static JsonObject waitingSent(Store store, Account a, String id) throws ApiException {
        JsonObject sent = store.sent(a, id);
        if (sent == null) {
            throw new ApiException(ApiException.NOT_FOUND, "This sample is not in your list of sends.");
        }
        if (!WAITING.equals(Call.text(sent, "StatusCode"))) {
            throw new ApiException("This sample has already been " + Call.text(sent, "StatusLbl").toLowerCase() + ".");
        }
        return sent;
    }

    /** StatusCode, StatusLbl and ButtonLbl of a status code (samples.json "_Statuses"). */
    private static JsonObject status(Store store, String code) {
        JsonObject out = new JsonObject();
        out.addProperty("StatusCode", code);
        JsonObject labels = store.catalogue("samples", "_Statuses").getAsJsonObject().getAsJsonObject(code);
        labels.entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
        return out;
    }

    /** True when the catalogue of the country offers the sample in some language. */
    private static boolean offers(Store store, String country, String sku) {
        JsonElement all = store.catalogue("samples", "Catalogue");
        JsonElement byCountry = all.getAsJsonObject().get(country);
        if (byCountry == null) {
            return false;
        }
        for (String language : byCountry.getAsJsonObject().keySet()) {
            for (JsonElement s : byCountry.getAsJsonObject().getAsJsonArray(language)) {
                if (String.valueOf(sku).equals(Call.text(s.getAsJsonObject(), "Id"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A sample in the catalogue of the country and language, else in any; null when unknown. */
    private static JsonObject catalogueSample(Store store, String sku, String country, String language) {
        JsonArray list = store.sampleCatalogue(country, language);
        if (list != null) {
            for (JsonElement s : list) {
                if (String.valueOf(sku).equals(Call.text(s.getAsJsonObject(), "Id"))) {
                    return s.getAsJsonObject();
                }
            }
        }
        return store.sample(sku);
    }

    private static JsonObject refused(String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", 0);
        reply.addProperty("Text", text);
        return reply;
    }

    /** A message field as trimmed text, "" when absent. */
    private static String value(Call c, String key) {
        String s = c.str(key);
        return s == null ? "" : s.trim();
    }
}
