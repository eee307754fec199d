package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers keep this message in a variable of its own type, so the class is itself the
 * JSONObject it builds.
 */
public class RetrieveAlertMessage extends JSONObject {

    /**
     * Type 8, the HTML body of one alert. markRead (sent as 0/1) asks the server to mark
     * the alert as read when it is handed out.
     */
    public static RetrieveAlertMessage create(long alertId, boolean markRead) {

        RetrieveAlertMessage object = new RetrieveAlertMessage();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeRetrieveAlert);

            msg.put("AlertId", alertId);
            msg.put("MarkRead", markRead ? 1 : 0);

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
