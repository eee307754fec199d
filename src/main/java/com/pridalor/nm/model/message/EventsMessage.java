package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class EventsMessage {

    /**
     * Type 11, the event list around a postal code. A null zipCode leaves PostalCode out (the
     * first load sends (null, 0)); DistanceInMile is always sent.
     */
    public static JSONObject create(String zipCode, int miles) {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeEventList);

            msg.put("PostalCode", zipCode);
            msg.put("DistanceInMile", miles);

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
