/*
 * Builds profile update requests of one type through two overloads: one sets the profile picture
 * URL, the other the two subscription flags. Each nests a fresh UUID "Id" and a "Message" under
 * "pridaLorApi", and only the fields of the chosen overload are present.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMemberInfoMessage {

    /**
     * Type 120 with the URL of the newly uploaded profile picture.
     */
    public static JSONObject create(String photoUrl) {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeProfileUpdate);

            // Only this key follows the type, so a picture update carries no subscription flags; a
            // null URL removes the key under org.json's put rules.
            msg.put("ProfilePicture", photoUrl);

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Type 120 with the two subscription flags (0/1), named as in the login reply.
     */
    public static JSONObject create(int subscribeEmail, int pushNotification) {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeProfileUpdate);

            // The ints go in unchecked, so a value other than 0 or 1 reaches the message as is; no
            // picture key is set here.
            msg.put("EmailSubscribe", subscribeEmail);
            msg.put("PushNotificationSubscribe", pushNotification);

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
