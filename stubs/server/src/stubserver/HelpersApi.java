// Stand-in for the app's backend: part of the local test server, not shipped with the app.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Three-way-call helpers: 13 HelperList, 14 Helper (add), 15 HelperDelete, 36 IdToName,
 * 16 HelperCallRequest, 18 HelperRequestStatus. A call request waits (RequestStatus 0) until the
 * helper's StatusRequestDelay has passed since it was made; then the call is connected (1).
 */
final class HelpersApi implements Api {
    @Override
    public void register(StubServer s) {
        s.on(13, c -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("DistributionLBL", c.store().catalogue("helpers", "DistributionLBL").getAsString());
            reply.add("Helpers", c.store().helpers(c.account()));
            return reply;
        });
        s.on(36, c -> {
            JsonObject person = person(c, c.str("DistributorId"));
            JsonObject reply = new JsonObject();
            reply.add("Id", person.get("Id"));
            reply.add("FirstName", person.get("FirstName"));
            reply.add("LastName", person.get("LastName"));
            return reply;
        });
        s.on(14, this::add);
        s.on(15, c -> {
            for (JsonElement h : c.array("Helpers")) {
                c.store().deleteHelper(c.account(), Call.text(h.getAsJsonObject(), "DistributorId"));
            }
            return new JsonObject();
        });
        s.on(16, c -> {
            String id = c.str("DistributorId");
            person(c, id);
            JsonObject reply = c.store().addHelperRequest(c.account(), id);
            reply.addProperty("StatusRequestDelay", delay(c));
            return reply;
        });
        s.on(18, this::status);
    }

    /** Adds the distributor of the directory with that id as a pending helper. */
    private JsonObject add(Call c) throws ApiException {
        JsonObject helper = c.obj("Helper");
        JsonObject person = person(c, Call.text(helper, "DistributorId"));
        JsonObject fields = new JsonObject();
        fields.add("DistributorId", person.get("Id"));
        fields.add("FirstName", person.get("FirstName"));
        fields.add("LastName", person.get("LastName"));
        if (!c.store().addHelper(c.account(), fields)) {
            throw new ApiException(ApiException.REFUSED, Call.text(person, "FirstName") + " is already one of your helpers.");
        }
        JsonObject reply = new JsonObject();
        for (JsonElement h : c.store().helpers(c.account())) {
            if (Call.text(h.getAsJsonObject(), "DistributorId").equals(Call.text(person, "Id"))) {
                reply.add("Helper", h);
            }
        }
        reply.addProperty("Text", Call.text(person, "FirstName") + " " + Call.text(person, "LastName")
                + " was asked to be your helper.");
        return reply;
    }

    private JsonObject status(Call c) throws ApiException {
        String requestId = c.str("RequestId");
        JsonObject request = c.store().helperRequest(c.account(), requestId);
        if (request == null) {
            throw new ApiException(ApiException.NOT_FOUND, "No such call request.");
        }
        long waited = System.currentTimeMillis() - Store.parseWireDate(Call.text(request, "_Created")).toEpochMilli();
        if (Call.number(request, "RequestStatus", 0) == 0 && waited >= delay(c) * 1000L) {
            c.store().setHelperRequestStatus(c.account(), requestId, 1);
        }
        JsonObject reply = Store.wire(c.store().helperRequest(c.account(), requestId));
        if (Call.number(reply, "RequestStatus", 0) == 1) {
            JsonObject person = c.store().directoryPerson(Call.text(reply, "DistributorId"));
            reply.addProperty("Text", "Your call with " + Call.text(person, "FirstName") + " is connected.");
        }
        return reply;
    }

    private static JsonObject person(Call c, String distributorId) throws ApiException {
        JsonObject person = c.store().directoryPerson(distributorId);
        if (person == null) {
            throw new ApiException(ApiException.NOT_FOUND, "No distributor has the id " + distributorId + ".");
        }
        return person;
    }

    /** Seconds a helper takes to pick up a call, and between the app's status polls. */
    private static int delay(Call c) {
        return c.store().catalogue("helpers", "StatusRequestDelay").getAsInt();
    }
}
