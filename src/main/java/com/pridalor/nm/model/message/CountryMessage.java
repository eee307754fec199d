/*
 * Builds the request for the country and state table in the same shape as the contact-us request:
 * {"pridaLorApi": {"Id", "Message": {"Type"}}}.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryMessage {

    /**
     * Type 73, the country and state table. The message carries only its type.
     */
    public static JSONObject create() {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            // Each call makes its own wrapper and places the id it returns under "Id".
            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeCountry);

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
