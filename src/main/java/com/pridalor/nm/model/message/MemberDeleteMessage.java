/*
 * Builds the member-delete request, wrapping each id in its own object inside a Members array.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberDeleteMessage {

    public static JSONObject create(List<Integer> memberIds){
        JSONObject object = new JSONObject();

        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeMemberDelete);

            JSONArray memberArray = new JSONArray();
            JSONObject memberItem;

            // memberIds must be non-null with no null entries, since each entry is unboxed to int.
            // An empty list sends an empty array, and duplicate ids are kept in order.
            for(int id:memberIds){
                memberItem = new JSONObject();
                memberItem.put("MemberId", id);
                memberArray.put(memberItem);
            }
            msg.put("Members",memberArray);

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;

    }
}
