package com.pridalor.nm.model.cardshome.vendotiShopping;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The share tile of the shopping card: label, icon URL and the subaction handed to the share flow.
 */
public class ShareVendoti {

    @SerializedName("Text")
    @Expose
    private String text;
    @SerializedName("Icon")
    @Expose
    private String icon;
    @SerializedName("Subaction")
    @Expose
    private String subaction;

    public String getText() {
        return text;
    }

    public String getIcon() {
        return icon;
    }

    public String getSubaction() {
        return subaction;
    }
}
