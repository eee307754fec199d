package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Event category: its name, whether its events are hidden from the list ("0" = shown, any other
 * number = hidden) and whether only some users may use it ("1" = restricted).
 */
public class Category {

    @Expose
    @SerializedName("CategoryName")
    private String categoryName;

    @Expose
    @SerializedName("CategoryHideRows")
    private String categoryHideRows;

    @Expose
    @SerializedName("Restricted")
    private String restricted;

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryHideRows() {
        return categoryHideRows;
    }

    public String getRestricted() {
        return restricted;
    }
}
