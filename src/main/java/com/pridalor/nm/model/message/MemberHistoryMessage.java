/*
 * Builds the request for one member's history entries. The member id is nested in a
 * "MemberHistory" object, the same nesting the history delete request uses, inside the
 * "pridaLorApi" envelope with an id from a MessageWrapper.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberHistoryMessage {

    /**
     * Type 57, {"MemberHistory": {"MemberId": memberId}}: the history entries of one member.
     */
    public static JSONObject create(int memberId) {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeMemberHistory);

            // create(12) yields "Message": {"Type": ..., "MemberHistory": {"MemberId": 12}};
            // because the id is an int, the key is always sent.
            JSONObject historyObj = new JSONObject();
            historyObj.put("MemberId", memberId);
            msg.put("MemberHistory", historyObj);

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
