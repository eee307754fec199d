/*
 * Builds an event-invite request, either for one new invitee described by an InvitationItem or for
 * every checked member in a list. The invitees, an optional UTC reminder time, the delivery method
 * and the app reminder value are nested under Event, and SmsCapable is always 1.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.model.MemberSendItem;

import java.util.TimeZone;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventInviteMessage {
    public static JSONObject create(int eventId, InvitationItem invitationItem, List<MemberSendItem> memberList,
                                    Calendar reminderCal, int scheduleMethod, int reminder) {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeEventInvite);

            JSONArray inviteeArry = new JSONArray();
            JSONObject invitee;

            // A non-null invitationItem wins, and memberList is then ignored; otherwise memberList
            // must be non-null. Names are always put, while email, telephone, language and country
            // are added only when non-empty.
            if (invitationItem != null) {      //新建邀请
                invitee = new JSONObject();
                invitee.put("FirstName", invitationItem.firstName);
                invitee.put("LastName", invitationItem.lastName);
                if (invitationItem.email != null && invitationItem.email.length() > 0) {
                    invitee.put("Email", invitationItem.email);
                }

                if (invitationItem.telephone != null && invitationItem.telephone.length() > 0) {
                    invitee.put("Telephone", invitationItem.telephone);
                }

                if (invitationItem.language != null && invitationItem.language.length() > 0) {
                    invitee.put("Language", invitationItem.language);
                }
                if (invitationItem.country != null && invitationItem.country.length() > 0) {
                    invitee.put("Country", invitationItem.country);
                }

                inviteeArry.put(invitee);
            } else {                            // existing members that are checked
                // Only checked members become invitees, in list order. If none are checked,
                // Invitees is sent as an empty array.
                for (int i = 0; i < memberList.size(); i++) {
                    MemberSendItem item = memberList.get(i);
                    if (item.checked) {
                        invitee = new JSONObject();
                        invitee.put("MemberId", item.getMemberId());
                        inviteeArry.put(invitee);
                    }
                }
            }

            JSONObject event = new JSONObject();
            event.put("EventId", eventId);
            event.put("Invitees", inviteeArry);

            if (reminderCal != null) {
                // The reminder is formatted in UTC with a US locale, so the layout and digits do
                // not depend on the device. For example, a 09:30 reminder in a UTC+2 zone is sent
                // as 07:30 on the same day.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                event.put("ReminderScheduleDateTime", sdf.format(reminderCal.getTime()));
            }

            // Method 7 is not sent as it stands. It becomes Method 0 plus MethodEmailServer "1",
            // while any other value passes unchanged; for example, 3 gives Method 3.
            if (scheduleMethod == 7) {
                event.put("MethodEmailServer", "1");
                scheduleMethod = 0;
            }
            event.put("Method", scheduleMethod);

            // A zero reminder leaves MethodApp out.
            if (reminder != 0) {
                event.put("MethodApp", reminder);
            }

            event.put("SmsCapable", 1);

            msg.put("Event", event);

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }


}
