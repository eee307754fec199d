package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers keep this message in a variable of its own type, so the class is itself the
 * JSONObject it builds.
 */
public class SamplesAlertSendSampleMessage extends JSONObject {

    /**
     * Type 107, the samples screen opened from an alert link, with the sample and the
     * member to send it to.
     */
    public static SamplesAlertSendSampleMessage create(String sampleSku, String memberId, String countryAbbr, String languageAbbr) {

        SamplesAlertSendSampleMessage object = new SamplesAlertSendSampleMessage();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeSamplesAlertSendSample);

            msg.put("SampleSKU", sampleSku);
            msg.put("MemberId", memberId);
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
