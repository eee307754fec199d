package com.pridalor.nm.model.message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers keep this message in a variable of its own type, so the class is itself the
 * JSONObject it builds.
 */
public class GroupChatMembersAddMessage extends JSONObject {

    /**
     * Type 122, adds members to a group chat channel. rankMembers holds one
     * {"RankId", "Members": [loginId...]} entry per rank; isSuper goes out as 0/1. The type is
     * 122, the number the caller sends it under (Constants calls 122 MsgTypeDeleteGroupChat).
     */
    public static GroupChatMembersAddMessage create(String channelUrl, JSONArray rankMembers, boolean isSuper) {

        GroupChatMembersAddMessage object = new GroupChatMembersAddMessage();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", 122);

            msg.put("ChannelUrl", channelUrl);
            msg.put("RankMembers", rankMembers);
            msg.put("IsSuper", isSuper ? 1 : 0);

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
