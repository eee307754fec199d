/*
 * Builds the status poll for an earlier three-way-call request. It carries only the type and the
 * request id inside the "pridaLorApi" envelope, with an id from a MessageWrapper.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class HelperRequestStatusMessage {

    /**
     * Type 18, polls the state of a call request made with type 16.
     */
    public static JSONObject create(int requestId) {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeHelperRequestStatus);

            // The request id is sent as a plain number at the message level, for example
            // "RequestId": 7, and is not nested the way the helper objects are.
            msg.put("RequestId", requestId);

            apiMsg.put("Message", msg);
            // This is attached last, so a JSONException leaves the result empty.
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
