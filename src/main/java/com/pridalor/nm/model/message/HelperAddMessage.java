/*
 * Builds the request that adds a three-way-call helper. It copies the item's distributor id and
 * both name parts into a nested "Helper" object inside the usual "pridaLorApi" envelope, with an
 * id taken from a MessageWrapper.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.model.ThreeWayCallItem;

import org.json.JSONException;
import org.json.JSONObject;

public class HelperAddMessage {

    /**
     * Type 14, adds a three-way-call helper:
     * {"Helper": {"DistributorId", "FirstName", "LastName"}}.
     */
    public static JSONObject create(ThreeWayCallItem helper) {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeHelper);

            // helper must not be null, because reading its fields would throw a
            // NullPointerException that the JSONException catch does not handle.
            JSONObject helperObj = new JSONObject();
            // A null field value leaves its key out, because org.json removes a key that is put
            // with null.
            helperObj.put("DistributorId", helper.distributorId);
            helperObj.put("FirstName", helper.firstName);
            helperObj.put("LastName", helper.lastName);
            msg.put("Helper", helperObj);

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
