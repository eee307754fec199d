/*
 * Builds the request for a named server web page: a fresh UUID "Id" and a "Message" with the type
 * and "PageName", under "pridaLorApi".
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPageMessage {

    /**
     * Type 41, a server web page by its name.
     */
    public static JSONObject create(String pageName) {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeWebPage);
            // A null pageName removes the key under org.json's put rules, leaving a message with
            // only its type.
            msg.put("PageName", pageName);
            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
