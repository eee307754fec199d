package com.pridalor.nm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Row of the media category list: label, icon URL and the action it opens ("media" or an action
 * ending in the media-grid id).
 */
public class MediaList {

    @Expose
    @SerializedName("Text")
    private String text;

    @Expose
    @SerializedName("ImageURL")
    private String imageURL;

    @Expose
    @SerializedName("Action")
    private String action;

    public String getText() {
        return text;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getAction() {
        return action;
    }
}
