/*
 * Builds the request naming a selfie video after editing: "pridaLorApi" holds a fresh UUID "Id"
 * and a "Message" with the type and SelfieMediaId.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfieVideoEditMessage {

    /**
     * Type 102, a selfie video just edited; the reply describes the changed media item.
     */
    public static JSONObject create(String selfieMediaId) {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            // The UUID is made per call, so repeated edits of one video each get their own request
            // id.
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeSelfieVideoEdit);

            // Passing null removes the key under org.json's put rules.
            msg.put("SelfieMediaId", selfieMediaId);

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
