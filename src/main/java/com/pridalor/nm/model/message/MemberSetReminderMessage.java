package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers keep this message in a variable of its own type, so the class is itself the
 * JSONObject it builds.
 */
public class MemberSetReminderMessage extends JSONObject {

    /**
     * Type 106, sets a member's reminder. The date goes out as "yyyy-MM-dd HH:mm" in UTC.
     */
    public static MemberSetReminderMessage create(int memberId, Calendar calendar) {

        MemberSetReminderMessage object = new MemberSetReminderMessage();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeMemberSetReminder);

            msg.put("MemberId", memberId);

            // Locale.US keeps ASCII digits; the time is converted to UTC.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            msg.put("ReminderScheduleDateTime", sdf.format(calendar.getTime()));

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
