package com.pridalor.nm.model.message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.model.MemberItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberModifyMessage {

    /**
     * Type 42, the whole member under "Members": [{...}], as in Type 63. The member is written
     * with its JSON names (only the @Expose fields, so MemberId, FirstName, ..., Notes,
     * ReminderScheduleDateTime, ProspectState, ShippingAddress); null fields are left out.
     */
    public static JSONObject create(MemberItem member) {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeMemberModify);

            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            JSONArray memberArray = new JSONArray();
            memberArray.put(new JSONObject(gson.toJson(member)));
            msg.put("Members", memberArray);

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
