/*
 * Builds the activation request in three forms. The first carries only the type. The second adds
 * app mode, activation id and a map of form values, and the third adds app mode, activation id and
 * a web URL token. Each overload takes a fresh id from MessageWrapper, nests the message under the
 * api object, and fills the message fields.
 */
package com.pridalor.nm.model.message;

import android.widget.Button;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.model.ActivationItem;
import com.pridalor.nm.model.Types;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every builder here returns {"pridaLorApi": {"Id": ..., "Message": {"Type": n, ...}}}. On
 * JSONException the trace is printed and the object built so far is returned, so a failure can
 * yield {}.
 */
public class ActivateMessage {

    public static JSONObject create() {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeActivate);

            apiMsg.put("Message", msg);

            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    public static JSONObject create(Types.RoleType appMode, int activationId,
                                    List<ArrayList<ActivationItem>> aiListAll) {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeActivate);
            apiMsg.put("Message", msg);

            // msg is attached before AppMode and Values are added. JSONObject keeps the reference,
            // so the later puts still appear in the result. If a put fails after this point, the
            // returned object already holds the partly filled message instead of being empty.
            object.put("pridaLorApi", apiMsg);

            msg.put("AppMode", appMode.getValue());
            msg.put("ActivationId", activationId);

            JSONObject values = new JSONObject();
            // Each item adds one entry keyed by its name, taking the first source present in this
            // order: edit text, the selected radio button's trimmed label, the spinner's selected
            // position as a string, the fixed value, and otherwise "1" when only a name is set.
            // For example, a spinner at position 2 gives "2". Items from all inner lists share one
            // map, so a repeated name keeps its last value.
            for (ArrayList<ActivationItem> aiList : aiListAll) {
                for (ActivationItem item : aiList) {
                    if (item.et != null) {
                        values.put(item.name, item.et.getText().toString());
                    } else if (item.radioBtns != null) {
                        // selectedIndex must be a valid index into radioBtns.
                        Button activeRadio = item.radioBtns.get(item.selectedIndex);
                        values.put(item.name, activeRadio.getText().toString().trim());
                    } else if (item.sp != null) {
                        values.put(item.name, String.valueOf(item.sp.getSelectedItemPosition()));
                    } else if (item.value != null) {
                        values.put(item.name, item.value);
                    } else if (item.name != null) {
                        values.put(item.name, "1");
                    }
                }
            }
            msg.put("Values", values);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    public static JSONObject create(Types.RoleType appMode, int activationId, String webUrlToken) {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeActivate);
            apiMsg.put("Message", msg);

            object.put("pridaLorApi", apiMsg);

            msg.put("AppMode", appMode.getValue());
            msg.put("ActivationId", activationId);
            // Unlike the form overload, this one sends no Values object; only the token goes with
            // the mode and id.
            msg.put("WebUrlToken", webUrlToken);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }


}
