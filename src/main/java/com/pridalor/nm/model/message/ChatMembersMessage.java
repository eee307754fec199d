/*
 * Builds the chat-members request, adding the index and filter keys only when they carry a value.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMembersMessage {

    public static JSONObject create(int indexId, String filterRanks, String filterMaxLevel) {
        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeChatMembers);
            // Both 0 and -1 mean no index and leave Index out; for example, indexId 5 sends Index
            // 5.
            if (indexId != 0 && indexId != -1) {
                msg.put("Index", indexId);
            }
            // Filters pass through as strings unchanged, and a null or empty string omits its key.
            if (filterRanks != null && !filterRanks.isEmpty()) {
                msg.put("FilterRanks", filterRanks);
            }
            if (filterMaxLevel != null && !filterMaxLevel.isEmpty()) {
                msg.put("FilterMaxLevel", filterMaxLevel);
            }

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }


}
