/*
 * Holds one alert as received in JSON and passed between Android components as a Parcelable. The
 * @Expose fields carry the API's JSON keys in their raw forms: date strings, a status number, 0/1
 * integers for the flags and a hex colour string. The getters turn these into Calendar, enum,
 * boolean and RGB list values on demand. The parcel carries the raw forms and the plain flags but
 * not the derived Calendar, enum or colour list. Identity rests on alertId alone.
 */
package com.pridalor.nm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.helper.Lib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlertItem implements Parcelable {

    public static final Creator<AlertItem> CREATOR = new Creator<AlertItem>() {
        @Override
        public AlertItem createFromParcel(Parcel in) {
            return new AlertItem(in);
        }

        @Override
        public AlertItem[] newArray(int size) {
            return new AlertItem[size];
        }
    };
    private static final long serialVersionUID = 1L;
    @Expose
    @SerializedName("DateTime")
    private String dateTimeString;
    /**
     * Not set from JSON or the parcel; it is built lazily from dateTimeString in getCreateDate.
     */
    private Calendar createDate;
    @Expose
    @SerializedName("ExpirationDateTime")
    private String expirationDateTimeString;
    private Calendar expireDate;
    /**
     * -1 means no status, so getStatus returns null unless setStatus has been called.
     */
    @Expose
    @SerializedName("Status")
    private int statusInt = -1;
    private Types.AlertStatusType status;
    @Expose
    @SerializedName("AlertId")
    public int alertId;
    @Expose
    @SerializedName("Title")
    public String title;
    @Expose
    @SerializedName("Text")
    public String text;
    @Expose
    @SerializedName("ThumbnailFilename")
    public String thumbnailUrl;
    @Expose
    @SerializedName("PostUrl")
    public String postUrl;
    /**
     * Local marker with no JSON mapping; it still travels in the parcel.
     */
    public boolean moreAlertsItem = false;
    @Expose
    @SerializedName("Shareable")
    private int shareableInt;
    private boolean shareable = false;
    @Expose
    @SerializedName("PinToTopInApp")
    private int pinToTopInAppInt;
    private boolean pinToTopInApp = false;
    @Expose
    @SerializedName("BannerFilename")
    public String bannerFilename;
    @Expose
    @SerializedName("BannerRowColor")
    private String bannerRowColorStr;
    private List<Integer> bannerRowColor;
    @Expose
    @SerializedName("BannerHeight")
    public int bannerHeight;
    @Expose
    @SerializedName("BannerWidth")
    public int bannerWidth;
    private boolean checked = false;

    public AlertItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field
     * must change both, or every later value is read into the wrong field.
     */
    protected AlertItem(Parcel in) {
        alertId = in.readInt();
        title = in.readString();
        text = in.readString();
        dateTimeString = in.readString();
        expirationDateTimeString = in.readString();
        statusInt = in.readInt();
        thumbnailUrl = in.readString();
        postUrl = in.readString();
        moreAlertsItem = in.readByte() != 0;
        shareableInt = in.readInt();
        shareable = in.readByte() != 0;
        pinToTopInAppInt = in.readInt();
        pinToTopInApp = in.readByte() != 0;
        bannerFilename = in.readString();
        bannerRowColorStr = in.readString();
        bannerHeight = in.readInt();
        bannerWidth = in.readInt();
        checked = in.readByte() != 0;
    }

    public Calendar getCreateDate() {

        // Parses once and caches the result. A null string or the all-zero placeholder leaves
        // createDate null, and a date given to setCreateDate is kept because the cache is already
        // filled.
        if (createDate == null && dateTimeString != null && !dateTimeString.equals("0000-00-00 00:00")) {
            createDate = Lib.ApiStringToDate(dateTimeString);
        }

        return createDate;
    }

    public String getCreateDateStr() {

        // Unlike getCreateDate, this returns the raw API text, with an empty string instead of
        // null for a missing or all-zero date.
        String date = "";
        if (dateTimeString != null && !dateTimeString.equals("0000-00-00 00:00"))
            date = dateTimeString;

        return date;
    }

    public void setCreateDate(Calendar createDate) {
        this.createDate = createDate;
    }

    public Calendar getExpireDate() {

        if (expireDate == null && expirationDateTimeString != null && !expirationDateTimeString.equals("0000-00-00 00:00")) {
            expireDate = Lib.ApiStringToDate(expirationDateTimeString);
        }

        return expireDate;
    }

    public void setExpireDate(Calendar expireDate) {
        this.expireDate = expireDate;
    }

    public Types.AlertStatusType getStatus() {

        if (status == null && statusInt >= 0) {
            // statusInt is used as a position in AlertStatusType.values(), so it must match the
            // enum's declaration order; for example, 0 picks the first constant.
            status = Types.AlertStatusType.values()[statusInt];
        }

        return status;
    }

    public void setStatus(Types.AlertStatusType status) {
        this.status = status;
        // Keeps statusInt in step so the status survives parcelling, which writes only the number.
        statusInt = status.getValue();
    }

    public boolean isShareable() {
        // The integer is the source of truth: the boolean is recomputed on every call, so only
        // exactly 1 counts as true, and 2 or -1 read as false.
        shareable = shareableInt == 1;
        return shareable;
    }

    public void setShareable(boolean flag) {
        shareable = flag;
        shareableInt = flag ? 1 : 0;
    }

    public boolean isPinToTopInApp() {
        pinToTopInApp = pinToTopInAppInt == 1;
        return pinToTopInApp;
    }

    public void setPinToTopInApp(boolean pinToTopInApp) {
        this.pinToTopInApp = pinToTopInApp;
        pinToTopInAppInt = pinToTopInApp ? 1 : 0;
    }

    public List<Integer> getBannerRowColor() {

        if (bannerRowColorStr != null) {

            // Rebuilt on every call while bannerRowColorStr is set, replacing any list given to
            // setBannerRowColor; e.g. "FF8000" gives [255, 128, 0]. With no string, the last list
            // set is returned, possibly null.
            bannerRowColor = new ArrayList<>();

            // Hex string "RRGGBB" split into its three components
            String str = bannerRowColorStr.substring(0, 2);
            bannerRowColor.add(Integer.parseInt(str, 16));
            str = bannerRowColorStr.substring(2, 4);
            bannerRowColor.add(Integer.parseInt(str, 16));
            str = bannerRowColorStr.substring(4, 6);
            bannerRowColor.add(Integer.parseInt(str, 16));
        }

        return bannerRowColor;
    }

    public void setBannerRowColor(List<Integer> bannerRowColor) {
        this.bannerRowColor = bannerRowColor;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean flag) {
        checked = flag;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(alertId);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(dateTimeString);
        dest.writeString(expirationDateTimeString);
        dest.writeInt(statusInt);
        dest.writeString(thumbnailUrl);
        dest.writeString(postUrl);
        dest.writeByte((byte) (moreAlertsItem ? 1 : 0));
        dest.writeInt(shareableInt);
        // Both the integer and the boolean form of each flag are written, though the getters
        // rebuild the boolean from the integer.
        dest.writeByte((byte) (shareable ? 1 : 0));
        dest.writeInt(pinToTopInAppInt);
        dest.writeByte((byte) (pinToTopInApp ? 1 : 0));
        dest.writeString(bannerFilename);
        dest.writeString(bannerRowColorStr);
        dest.writeInt(bannerHeight);
        dest.writeInt(bannerWidth);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        // hashCode and equals both use only alertId, so two alerts with the same id are equal in
        // sets and maps whatever their other fields hold.
        return alertId;
    }

    @Override
    public boolean equals(Object object) {

        if (object == this) {
            return true;
        }

        if (!(object instanceof AlertItem)) {
            return false;
        }

        AlertItem alertItem = (AlertItem) object;

        return alertId == alertItem.alertId;
    }
}
