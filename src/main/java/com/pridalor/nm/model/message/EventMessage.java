/*
 * Builds the new-event request from an EventItem, copying its date, title, description, category,
 * address, telephone and global flag into an Event object under the message.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.EventItem;

import java.util.TimeZone;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class EventMessage {

    public static JSONObject create(EventItem event){
        JSONObject object = new JSONObject();

        try {
            JSONObject apiObj = new JSONObject();

            MessageWrapper message = new MessageWrapper();
            String msgId = message.create();

            apiObj.put("Id", msgId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeNewEvent);

            JSONObject eventObj = new JSONObject();

            // getDate() must be non-null. Its instant is written in UTC as "yyyy-MM-dd HH:mm",
            // using the locale from Lib.getLocale() rather than the fixed US locale the invite
            // builders use.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Lib.getLocale());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            eventObj.put("Date", sdf.format(event.getDate().getTime()));

            // String fields are put directly. org.json removes a key put with null, so unset
            // fields are left out instead of being sent as null.
            eventObj.put("Title",event.title);
            eventObj.put("Description",event.description);
            eventObj.put("ZipCode",event.zipCode);
            eventObj.put("Category",event.category);

            eventObj.put("Street",event.street);
            eventObj.put("City",event.city);
            eventObj.put("State",event.state);
            eventObj.put("Country",event.country);

            eventObj.put("Telephone",event.telephone);

            // getGlobalType() must be non-null, and its numeric value is what is sent.
            eventObj.put("Global",event.getGlobalType().getValue());

            msg.put("Event",eventObj);

            apiObj.put("Message", msg);

            object.put("pridaLorApi", apiObj);
        }catch (JSONException e){e.printStackTrace();}


        return object;
    }


}
