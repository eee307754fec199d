/*
 * Builds the request that removes three-way-call helpers. It turns a list of distributor ids into
 * a "Helpers" array of one-key objects inside the "pridaLorApi" envelope.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelperDeleteMessage {

    /**
     * Type 15, one {"DistributorId"} entry per helper to remove, under "Helpers".
     */
    public static JSONObject create(List<String> distributorIds) {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeHelperDelete);

            // Entries keep the list's order, and a duplicate is sent twice; ["A","B"] gives
            // [{"DistributorId":"A"},{"DistributorId":"B"}], and an empty list sends [].
            JSONArray helperArray = new JSONArray();
            // A null list throws a NullPointerException here, which the JSONException catch does
            // not handle.
            for (String id : distributorIds) {
                JSONObject helperObj = new JSONObject();
                helperObj.put("DistributorId", id);
                helperArray.put(helperObj);
            }
            msg.put("Helpers", helperArray);

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
