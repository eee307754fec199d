/*
 * Builds the delete request for one selfie video, nesting a fresh UUID "Id" and a "Message" with
 * the type and SelfieMediaId under "pridaLorApi".
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfieVideoDeleteMessage {

    /**
     * Type 101, removes a selfie video from the user's library.
     */
    public static JSONObject create(String selfieMediaId) {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            // Each call draws a new UUID, so two deletes of the same video still go out as
            // separate requests.
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeSelfieVideoDelete);

            // A null id drops the key under org.json's put rules.
            msg.put("SelfieMediaId", selfieMediaId);

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
