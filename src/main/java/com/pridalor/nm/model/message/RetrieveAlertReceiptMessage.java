package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers keep this message in a variable of its own type, so the class is itself the
 * JSONObject it builds.
 */
public class RetrieveAlertReceiptMessage extends JSONObject {

    /**
     * Type 35, the receipt for an alert: Delivered 1 when it only reached the device,
     * 0 when it has been shown to the user.
     */
    public static RetrieveAlertReceiptMessage create(int alertId, boolean isDelivered) {

        RetrieveAlertReceiptMessage object = new RetrieveAlertReceiptMessage();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeRetrieveAlertReceipt);

            msg.put("AlertId", alertId);
            msg.put("Delivered", isDelivered ? 1 : 0);

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
