/*
 * Builds alert-list requests. One is a paged query with an optional filter and search text, and
 * the other is a request carrying only a count of one.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.model.AlertItem;
import com.pridalor.nm.model.Types;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertListMessage {

    public static JSONObject create(AlertItem item, boolean isPartialList, Types.AlertFilterType filterType, String searchText){
        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeAlertList);

            // A non-null item supplies the boundary alertId as BeforeAlertId, and a null item
            // leaves the key out.
            if (item!= null){
                msg.put("BeforeAlertId", item.alertId);
            }

            // Filter and search share one object inside the Alert array. The object is added at
            // most once, by whichever of the two is set first. Later puts still show, because the
            // array holds the reference. For example, a filter plus search "bob" gives Alert
            // [{Filter: v, Search: "bob"}], and when neither is set, Alert is omitted.
            JSONArray alertFilter = new JSONArray();
            JSONObject alert = new JSONObject();

            if (filterType != null) {
                alert.put("Filter", filterType.getValue());
                alertFilter.put(alert);
            }

            if(searchText != null && searchText.length() > 0){
                alert.put("Search",searchText);
                if (alertFilter.length() == 0) {
                    alertFilter.put(alert);
                }
            }

            if (alertFilter.length() > 0) {
                msg.put("Alert", alertFilter);
            }

            // Status 2 is sent only for a partial list; otherwise the key is absent.
            if (isPartialList){
                msg.put("Status", 2);
            }

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    public static JSONObject createLatestAlert() {
        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeAlertList);
            // This form sends only Count 1, with no boundary, filter or status keys.
            msg.put("Count", 1);

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

}
