/*
 * Builds the three-way-call request to one helper. Only the helper's distributor id is sent, at
 * the message level, inside the "pridaLorApi" envelope with an id from a MessageWrapper.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.model.ThreeWayCallItem;

import org.json.JSONException;
import org.json.JSONObject;

public class HelperRequestMessage {

    /**
     * Type 16, asks the given helper for a three-way call. The reply names the request id that
     * type 18 then polls.
     */
    public static JSONObject create(ThreeWayCallItem item) {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeHelperCallRequest);

            // Only distributorId is read from the item, so its name fields play no part here; a
            // null item throws a NullPointerException that the catch does not handle.
            msg.put("DistributorId", item.distributorId);

            apiMsg.put("Message", msg);
            // This is attached last, so a throw above returns an empty object.
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
