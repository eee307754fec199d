package com.pridalor.nm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A prospect state the server defines ("ProspectStates"): the value stored on a member, its label,
 * its icon URL and its place in the lists. Values 0 (warm), 1 (hot) and 2 (parked) have a special
 * meaning in ProspectStateHelper.
 */
public class ProspectState {

    @Expose
    @SerializedName("Value")
    private int value;

    @Expose
    @SerializedName("Label")
    private String label;

    @Expose
    @SerializedName("Image")
    private String image;

    @Expose
    @SerializedName("Sequence")
    private int sequence;

    /**
     * Local drawable used when there is no image URL; -1 = none.
     */
    private int imageDrawable = -1;

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public String getImage() {
        return image;
    }

    public int getImageDrawable() {
        return imageDrawable;
    }

    public int getSequence() {
        return sequence;
    }
}
