/*
 * Builds the home-cards request, listing the requested card type strings under Views.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardsHomeMessage {

    public static JSONObject create(ArrayList<String> cardTypes) {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeHomeCards);

            // Views is always present. Both a null list and an empty list send an empty array.
            // Otherwise each string is copied in order, and duplicates are kept.
            if (cardTypes != null && cardTypes.size() > 0) {
                JSONArray cardArray = new JSONArray();
                for (String cardType : cardTypes) {
                        cardArray.put(cardType);
                    }
                msg.put("Views", cardArray);

            } else {
                JSONArray cardArray = new JSONArray();
                msg.put("Views", cardArray);
            }

            apiMsg.put("Message", msg);

            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

}
