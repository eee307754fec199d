package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyAddressMessage {

    /**
     * Type 96, checks a postal address. Every map entry (AddressStreet1, AddressStreet2,
     * AddressCity, AddressState, AddressZipCode, AddressCountry; the caller leaves out empty ones)
     * becomes a field of the message under its own key.
     */
    public static JSONObject create(HashMap<String, String> params) {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgVerifyAddress);

            for (Map.Entry<String, String> entry : params.entrySet()) {
                msg.put(entry.getKey(), entry.getValue());
            }

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
