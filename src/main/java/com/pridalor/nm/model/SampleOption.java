package com.pridalor.nm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Tile of the send-or-offer sample list ("SendOrOffer" entries, or the purchase tile built by the
 * app). The button action says what a tap does: "PURCHASE", "SEND", "OFFER", ...; an offer opens
 * the media grid mediaGridId.
 */
public class SampleOption {

    @Expose
    @SerializedName("Title")
    private String title;

    @Expose
    @SerializedName("Id")
    private String id;

    @Expose
    @SerializedName("SubTitle")
    private String subTitle;

    @Expose
    @SerializedName("Image")
    private String image;

    @Expose
    @SerializedName("Sequence")
    private String sequence;

    @Expose
    @SerializedName("MediaGridId")
    private String mediaGridId;

    @Expose
    @SerializedName("ButtonAction")
    private String buttonAction;

    public SampleOption(String title, String id, String subTitle, String image, String sequence,
                        String mediaGridId, String buttonAction) {
        this.title = title;
        this.id = id;
        this.subTitle = subTitle;
        this.image = image;
        this.sequence = sequence;
        this.mediaGridId = mediaGridId;
        this.buttonAction = buttonAction;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getButtonAction() {
        return buttonAction;
    }

    public String getMediaGridId() {
        return mediaGridId;
    }
}
