package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplatePreviewMessage {

    /**
     * Type 45, the HTML preview of a template as the given user would send it to the given
     * member ("-1" = no particular member).
     */
    public static JSONObject create(String templateId, int userId, String memberId) {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeTemplatePreview);

            msg.put("TemplateId", templateId);
            msg.put("UserId", userId);
            msg.put("MemberId", memberId);

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
