/*
 * Builds the lookup request that turns a distributor id into a name: the type and the id sit at
 * the message level, inside the "pridaLorApi" envelope with an id from a MessageWrapper.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class IdToNameMessage {

    /**
     * Type 36, looks up the name that belongs to a distributor id.
     */
    public static JSONObject create(String distributorId) {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeIdToName);

            // A null distributorId leaves this key out, because org.json removes a key that is put
            // with null, so the message then holds only its type.
            msg.put("DistributorId", distributorId);

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
