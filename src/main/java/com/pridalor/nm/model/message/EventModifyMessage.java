/*
 * Builds the event-modify request. It sends the same event fields as the new-event builder, plus
 * an optional Type and the EventId of the event being changed.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.EventItem;

import java.util.TimeZone;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class EventModifyMessage {

    public static JSONObject create(EventItem eventItem){
        JSONObject object = new JSONObject();
        try{

        JSONObject idMsg = new JSONObject();
        MessageWrapper messageWrapper = new MessageWrapper();
        String messageId = messageWrapper.create();
        idMsg.put("Id", messageId);


        JSONObject msg = new JSONObject();
        msg.put("Type", Constants.MsgTypeEventModify);

        JSONObject event = new JSONObject();

        // This is the same UTC conversion as for new events, using the locale from Lib; getDate()
        // must be non-null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Lib.getLocale());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        event.put("Date", sdf.format(eventItem.getDate().getTime()));

        event.put("Title", eventItem.title);
        event.put("Description", eventItem.description);
        // Type is the only field guarded against null and is left out when unset, whereas
        // getGlobalType() below must be non-null.
        if (eventItem.getType()!= null ){
        event.put("Type", eventItem.getType().getValue());
        }

        event.put("ZipCode", eventItem.zipCode);
        event.put("Category", eventItem.category);

        event.put("Global", eventItem.getGlobalType().getValue());

        event.put("Street", eventItem.street);
        event.put("City", eventItem.city);
        event.put("State", eventItem.state);
        event.put("Country", eventItem.country);

        event.put("Telephone", eventItem.telephone);

        // EventId is the field that sets this message apart from the new-event one; it is put as
        // the item's int.
        event.put("EventId", eventItem.eventId);

        msg.put("Event", event);

        idMsg.put("Message", msg);
        object.put("pridaLorApi", idMsg);

        }catch (JSONException e){ e.printStackTrace();}

        return object;
    }

}
