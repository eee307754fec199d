/*
 * Builds the request that cancels one sent sample: "pridaLorApi" wraps a fresh UUID "Id" and a
 * "Message" with the type and SampleHistoryId.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class SampleHistoryCancelMessage {

    /**
     * Type 108, cancels a sent sample. The id is sent as the string it is.
     */
    public static JSONObject create(String sampleHistoryId) {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeSamplesCancel);

            // Under org.json's put rules a null id removes the key, which leaves a message
            // carrying only its type.
            msg.put("SampleHistoryId", sampleHistoryId);

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
