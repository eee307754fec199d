package com.pridalor.nm.model.cardshome.vendotiGoLive;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The collection tile of the go-live home card: label, icon URL and the action a tap opens.
 */
public class CollectionVendoti {

    @SerializedName("Text")
    @Expose
    private String text;
    @SerializedName("Icon")
    @Expose
    private String icon;
    @SerializedName("Action")
    @Expose
    private String action;

    public String getText() {
        return text;
    }

    public String getIcon() {
        return icon;
    }

    public String getAction() {
        return action;
    }
}
