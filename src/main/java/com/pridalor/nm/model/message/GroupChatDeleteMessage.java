package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatDeleteMessage {

    /**
     * Type 122 (MsgTypeDeleteGroupChat) with only the channel: the server forgets the members of
     * a group chat whose channel was deleted. Unlike the add-members message of the same type, it
     * carries no RankMembers.
     */
    public static JSONObject create(String channelUrl) {
        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeDeleteGroupChat);
            msg.put("ChannelUrl", channelUrl);

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
