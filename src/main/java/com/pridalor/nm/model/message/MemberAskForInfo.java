/*
 * Builds the request asking for one member's information, putting MemberId directly in the message
 * with no nested object.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberAskForInfo {

    public static JSONObject create(int memberId){

        JSONObject object = new JSONObject();

        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeMemberAskForInfo);

            // memberId is sent as given; unlike the chat-members index, 0 and -1 are not filtered
            // out.
            msg.put("MemberId", memberId);
            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

}
