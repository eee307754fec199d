/*
 * Builds the install or upgrade report: "pridaLorApi" holds a fresh UUID "Id" and a "Message" with
 * the type, the version string and the upgrade kind's number.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.model.Types;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeMessage {

    /**
     * Type 70, reports a fresh install or an upgrade to the given app version.
     */
    public static JSONObject create(String version, Types.UpgradeType upgradeType) {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeUpgrade);

            msg.put("Version", version);
            // The enum is sent as its getValue() number; a null upgradeType throws
            // NullPointerException, which the JSONException catch does not handle.
            msg.put("UpgradeType", upgradeType.getValue());

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
