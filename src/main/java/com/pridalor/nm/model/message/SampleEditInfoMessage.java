package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class SampleEditInfoMessage {

    /**
     * Type 109, the new shipping address of a sent sample: SampleHistoryId and the Address* keys
     * of a sample send (type 91), flat in the message. state and country are abbreviations.
     */
    public static JSONObject create(String sampleHistoryId, String street1, String street2, String city,
                                    String state, String zipCode, String country) {
        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeSamplesEditInfo);
            msg.put("SampleHistoryId", sampleHistoryId);
            msg.put("AddressStreet1", street1);
            msg.put("AddressStreet2", street2);
            msg.put("AddressCity", city);
            msg.put("AddressState", state);
            msg.put("AddressZipCode", zipCode);
            msg.put("AddressCountry", country);

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
