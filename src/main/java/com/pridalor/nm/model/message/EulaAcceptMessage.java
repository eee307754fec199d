/*
 * Builds the message that tells the server which licence agreement version the user accepted. The
 * version sits beside the type inside "Message", and an id from a MessageWrapper sits under
 * "pridaLorApi".
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class EulaAcceptMessage {

    /**
     * Type 62, the user accepted this version of the licence agreement.
     */
    public static JSONObject create(int version) {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeEULAUpdateAccept);
            // The version is an int, so this key is always present; for example, create(3) sends
            // "AcceptEULAVersion": 3.
            msg.put("AcceptEULAVersion", version);
            apiMsg.put("Message", msg);
            // This is attached last, so a throw above leaves the returned object empty.
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
