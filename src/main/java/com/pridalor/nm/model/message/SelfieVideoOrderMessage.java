package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.model.MediaItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfieVideoOrderMessage {

    /**
     * Type 103, the new order of the user's selfie videos: one {"SelfieMediaId", "Sequence"}
     * entry per video under "Medias", Sequence being the position in the given list. An item
     * without a selfie id (the "+" tile the reorder screen keeps in front) is left out but still
     * takes its position.
     */
    public static JSONObject create(ArrayList<MediaItem> reSortedMedia) {

        JSONObject object = new JSONObject();
        try {
            JSONObject apiMsg = new JSONObject();

            MessageWrapper messageWrapper = new MessageWrapper();
            String messageId = messageWrapper.create();
            apiMsg.put("Id", messageId);

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeSelfieVideoOrder);

            JSONArray mediaArray = new JSONArray();
            for (int i = 0; i < reSortedMedia.size(); i++) {
                MediaItem item = reSortedMedia.get(i);
                if (item.selfieMediaId == null || item.selfieMediaId.isEmpty()) {
                    continue;
                }
                JSONObject mediaObj = new JSONObject();
                mediaObj.put("SelfieMediaId", item.selfieMediaId);
                mediaObj.put("Sequence", i);
                mediaArray.put(mediaObj);
            }
            msg.put("Medias", mediaArray);

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
