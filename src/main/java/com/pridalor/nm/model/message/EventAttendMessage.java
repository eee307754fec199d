/*
 * Builds the request that records whether the user attends an event, with EventId and Action
 * nested under Event.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class EventAttendMessage {

    public static JSONObject create(int eventId, boolean attend){

        JSONObject object = new JSONObject();

        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeEventAttend);

            JSONObject event = new JSONObject();
            event.put("EventId", eventId);
            event.put("Action", attend);
            // Reminder 1 is sent only when attending, and a false Action carries no Reminder key.
            // Action is written as a JSON boolean, not a number.
            if(attend)    event.put("Reminder", 1);
            msg.put("Event", event);

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
