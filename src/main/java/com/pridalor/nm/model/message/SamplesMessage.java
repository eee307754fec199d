package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers keep this message in a variable of its own type, so the class is itself the
 * JSONObject it builds.
 */
public class SamplesMessage extends JSONObject {

    /**
     * Type 89, the samples screen (catalogue, credits, sent samples) for one country and
     * language.
     */
    public static SamplesMessage create(String countryAbbr, String languageAbbr) {

        SamplesMessage object = new SamplesMessage();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeSamples);

            msg.put("Country", countryAbbr);
            msg.put("Language", languageAbbr);

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
