/*
 * Builds the request that adds a history entry for a member, with type, subtype, a UTC date and
 * MemberId nested under MemberHistory.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.model.HistoryItemAdd;

import java.util.TimeZone;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberHistoryAddMessage {

    public static JSONObject create(HistoryItemAdd item,Calendar cal,int memberId){

        JSONObject object = new JSONObject();

        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeMemberHistoryAdd);

            JSONObject historyObj = new JSONObject();

            // item must be non-null; type and subtype are copied without checks.
            historyObj.put("Type", item.type);
            historyObj.put("SubType", item.subtype);

            // cal must be non-null. Its instant is written in UTC with a US locale; for example,
            // 18:00 in a UTC-5 zone is sent as 23:00 on the same day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            historyObj.put("Date", sdf.format(cal.getTime()));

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
