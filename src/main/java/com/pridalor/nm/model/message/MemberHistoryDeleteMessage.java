/*
 * Builds the request that deletes one history entry of a member. Both ids travel together in a
 * nested "MemberHistory" object inside the "pridaLorApi" envelope, with an id from a
 * MessageWrapper.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberHistoryDeleteMessage {

    /**
     * Type 88, deletes one history entry of a member:
     * {"MemberHistory": {"MemberHistoryId": memberHistoryId, "MemberId": memberId}}.
     */
    public static JSONObject create(int memberHistoryId, int memberId) {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeMemberHistoryDelete);

            // Both ids are ints, so both keys are always present, 0 included; create(5, 12) sends
            // {"MemberHistoryId": 5, "MemberId": 12}.
            JSONObject historyObj = new JSONObject();
            historyObj.put("MemberHistoryId", memberHistoryId);
            historyObj.put("MemberId", memberId);
            msg.put("MemberHistory", historyObj);

            apiMsg.put("Message", msg);
            // This is attached last, so if a put above throws, the method returns an empty object.
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
