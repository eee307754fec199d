package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.ThreeWayCallItem;

/**
 * Reply of the add-helper request: the added helper and an optional message.
 */
public class HelperAddResponse {

    @Expose
    @SerializedName("Helper")
    private ThreeWayCallItem helper;

    @Expose
    @SerializedName("Text")
    private String text;

    public ThreeWayCallItem getHelper() {
        return helper;
    }

    public String getText() {
        return text;
    }
}
