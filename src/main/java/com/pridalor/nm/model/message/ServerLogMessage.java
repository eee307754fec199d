/*
 * Wraps one text line for the server log in the standard envelope: "pridaLorApi" holds a fresh
 * UUID "Id" and a "Message" with type and "Log".
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerLogMessage {

    /**
     * Type 95, one line for the server log.
     */
    public static JSONObject create(String text) {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeServerLog);
            // The text goes in as given, with no length limit applied here; null drops the key
            // under org.json's put rules.
            msg.put("Log", text);
            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
