/*
 * Builds the delete request for one event: the type plus a nested "Event" object that holds only
 * the id, inside the "pridaLorApi" envelope with an id from a MessageWrapper.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDeleteMessage {

    /**
     * Type 31, {"Event": {"EventId": eventId}}.
     */
    public static JSONObject create(int eventId) {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeEventDelete);

            // The id goes in its own object, not at the message level; create(42) yields
            // "Message": {"Type": ..., "Event": {"EventId": 42}}.
            JSONObject event = new JSONObject();
            event.put("EventId", eventId);
            msg.put("Event", event);

            apiMsg.put("Message", msg);
            // This is attached last, so a JSONException above means the caller receives an empty
            // object.
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
