package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SampleSendMessage {

    /**
     * Type 91, sends a sample. Every map entry becomes a field of the message under its own key
     * (SampleSKU, FirstName, LastName, Phone, Email, MemberId, AddressStreet1, AddressStreet2,
     * AddressCity, AddressState, AddressZipCode, AddressCountry, SampleTitle, SampleUrl as the
     * caller fills them). A null value leaves its key out.
     */
    public static JSONObject create(HashMap<String, String> sendInfo) {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeSendSample);

            for (Map.Entry<String, String> entry : sendInfo.entrySet()) {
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
