/*
 * Builds the request for an event's invitee list, sending only the type and the EventId nested
 * under Event.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class EventInviteesMessage {

    public static JSONObject create(String eventId) {
        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeEventInvitees);

            JSONObject event = new JSONObject();
            // eventId is a String here, so it is written as a JSON string, whereas the attend and
            // invite builders send an int.
            event.put("EventId", eventId);
            msg.put("Event", event);

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

}
