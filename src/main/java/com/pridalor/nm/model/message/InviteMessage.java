/*
 * Builds an invite request for a single recipient, who is either a new contact or an existing
 * member. The recipient object carries identity, an optional UTC schedule time, the delivery
 * method and the app alert value. The message carries SmsCapable, an optional selfie video id, the
 * template id and any custom SMS or email text. The finished JSON is written to the debug log.
 */
package com.pridalor.nm.model.message;

import android.util.Log;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.model.CustomMsg;
import com.pridalor.nm.model.InvitationItem;

import java.util.TimeZone;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteMessage {

    public static JSONObject create(InvitationItem item, int memberId, Calendar cal, int inviteMethod, int alert,
                                    String templateId, CustomMsg customMsg, String mselfieVideoId) {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeInvite);
            msg.put("SmsCapable", 1);

            // The video id is sent only when it is non-empty and is neither "-1" nor "0".
            if(mselfieVideoId != null && !mselfieVideoId.isEmpty() && !mselfieVideoId.equals("-1") && !mselfieVideoId.equals("0")){
                msg.put("SelfieVideoId", mselfieVideoId);
            }

            JSONArray recipientsArry = new JSONArray();

            JSONObject invitee = new JSONObject();

            // With memberId -1, item must be non-null and supplies the names plus any non-empty
            // email, telephone and language; country is not sent here, unlike in the event invite.
            // Any other id sends only MemberId.
            if (memberId == -1) {     // -1: new invitee, otherwise an existing member

                invitee.put("FirstName", item.firstName);
                invitee.put("LastName", item.lastName);
                if (item.email != null && item.email.length() > 0) {
                    invitee.put("Email", item.email);
                }

                if (item.telephone != null && item.telephone.length() > 0) {
                    invitee.put("Telephone", item.telephone);
                }

                if (item.language != null && item.language.length() > 0) {
                    invitee.put("Language", item.language);
                }
            } else {
                invitee.put("MemberId", memberId);
            }

            if (cal != null) {     //定时器邀请

                // UTC with a US locale keeps the schedule time independent of the device's zone
                // and language.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                invitee.put("ReminderScheduleDateTime", sdf.format(cal.getTime()));
            }

            // As in the event invite, 7 is rewritten to Method 0 with MethodEmailServer "1", and
            // other values pass unchanged.
            if (inviteMethod == 7) {
                invitee.put("MethodEmailServer", "1");
                inviteMethod = 0;
            }

            invitee.put("Method", inviteMethod);

            if (alert != 0) {
                invitee.put("MethodApp", alert);
            }

            // templateId must be non-null, and "-1" omits TemplateId.
            if (!templateId.equals("-1")) {
                msg.put("TemplateId", templateId);
            }

            if (customMsg != null) {     //定制SMS/Email
                JSONObject customTemplate = new JSONObject();
                // A null text in customMsg drops its key, because org.json removes a key put with
                // null.
                customTemplate.put("SMS", customMsg.textMsg);
                customTemplate.put("Title", customMsg.emailSubject);
                customTemplate.put("Body", customMsg.emailContent);

                msg.put("CustomTemplate", customTemplate);
            }

            // Recipients always holds exactly this one invitee.
            recipientsArry.put(invitee);
            msg.put("Recipients", recipientsArry);
            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);


            Log.d("PreviewHtml","The invite message is: "+ object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

}
