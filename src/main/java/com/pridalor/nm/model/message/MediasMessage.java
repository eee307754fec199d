package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class MediasMessage {

    /**
     * Type 72, the media grid with the given id ("1" = main library) for one country and
     * language, optionally filtered by a search text. Null arguments leave their keys out, since
     * org.json removes a key put with null.
     */
    public static JSONObject create(String type, String searchKey, String country, String language) {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeMedias);

            msg.put("MediaType", type);
            msg.put("Search", searchKey);
            msg.put("Country", country);
            msg.put("Language", language);

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
