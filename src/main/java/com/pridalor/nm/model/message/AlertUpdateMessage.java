/*
 * Builds alert-update requests around an Alerts array. The list overload writes an AlertId and
 * Status for each item. The int overload sends a single AlertId with no status.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.model.AlertItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertUpdateMessage {

    public static JSONObject create(List<AlertItem> itemList){
        JSONObject object = new JSONObject();

        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeAlertUpdate);

            JSONArray alertArry = new JSONArray();
            // itemList must be non-null. An empty list yields an empty Alerts array, and items
            // keep their order, so a duplicate id is sent twice.
            for(AlertItem item: itemList){

                JSONObject alertObj = new JSONObject();

                alertObj.put("AlertId",item.alertId);
                // getStatus() must be non-null for every item, and its numeric value is what is
                // sent.
                alertObj.put("Status", item.getStatus().getValue());
                alertArry.put(alertObj);
            }

            msg.put("Alerts",alertArry);

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return object;
    }

    public static JSONObject create(int alertId){

        JSONObject object = new JSONObject();

        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeAlertUpdate);

            JSONArray alertArray = new JSONArray();

            // Only AlertId is set here, so this entry differs from the list form by having no
            // Status key.
            JSONObject deleteObj = new JSONObject();

            deleteObj.put("AlertId",alertId);

            alertArray.put(deleteObj);
            msg.put("Alerts",alertArray);

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;

    }

}
