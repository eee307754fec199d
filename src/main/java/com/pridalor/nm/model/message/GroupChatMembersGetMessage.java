package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers keep this message in a variable of its own type, so the class is itself the
 * JSONObject it builds.
 */
public class GroupChatMembersGetMessage extends JSONObject {

    /**
     * Type 121, the rank groups and members of a group chat channel.
     */
    public static GroupChatMembersGetMessage create(String channelUrl) {

        GroupChatMembersGetMessage object = new GroupChatMembersGetMessage();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeGetMemberChat);

            msg.put("ChannelUrl", channelUrl);

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
