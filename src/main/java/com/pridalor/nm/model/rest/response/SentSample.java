/*
 * A sent sample parsed by Gson from the samples reply and made Parcelable so it can be handed
 * between Android components. Every field is a string. Only status, statusCode and buttonLbl have
 * setters, so the screen can update a sample's state without reloading it. Equality and hashing
 * depend on sampleHistoryId alone, so collections find an entry by that id even after its status
 * has changed.
 */
package com.pridalor.nm.model.rest.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A sample the user has sent ("Sents" of the samples reply): recipient, sample, status with its
 * code ("S" = still cancellable and editable) and button label, order and tracking data, and the
 * shipping address. Date is an API date string. Two sent samples are equal when their
 * SampleHistoryId is.
 */
public class SentSample implements Parcelable {

    /**
     * The identity key: equals and hashCode read only this field.
     */
    @Expose
    @SerializedName("SampleHistoryId")
    private String sampleHistoryId;

    @Expose
    @SerializedName("ProspectMemberId")
    private String prospectMemberId;

    @Expose
    @SerializedName("ProspectName")
    private String prospectName;

    @Expose
    @SerializedName("Title")
    private String title;

    @Expose
    @SerializedName("Date")
    private String date;

    @Expose
    @SerializedName("StatusLbl")
    private String status;

    /**
     * Changed together with status and buttonLbl through their setters, so the label, code and
     * button stay consistent.
     */
    @Expose
    @SerializedName("StatusCode")
    private String statusCode;

    @Expose
    @SerializedName("ButtonLbl")
    private String buttonLbl;

    @Expose
    @SerializedName("OrderId")
    private String orderId;

    @Expose
    @SerializedName("TrackingNumber")
    private String trackingNumber;

    @Expose
    @SerializedName("TrackingUrl")
    private String trackingUrl;

    @Expose
    @SerializedName("TrackingExpectedDeliveryDate")
    private String trackingExpectedDeliveryDate;

    @Expose
    @SerializedName("Email")
    private String email;

    @Expose
    @SerializedName("Telephone")
    private String telephone;

    @Expose
    @SerializedName("Street")
    private String street;

    @Expose
    @SerializedName("Street2")
    private String street2;

    @Expose
    @SerializedName("City")
    private String city;

    @Expose
    @SerializedName("StateAbbr")
    private String stateAbbr;

    @Expose
    @SerializedName("PostalCode")
    private String postalCode;

    @Expose
    @SerializedName("CountryAbbr")
    private String countryAbbr;

    /**
     * Gson fills the fields of an instance made with this constructor; every field stays null
     * until then.
     */
    public SentSample() {
    }

    /**
     * Reads the twenty strings in exactly the order writeToParcel writes them. Adding a field
     * means adding it at the same position in both methods; otherwise every later value shifts
     * into the wrong field.
     */
    protected SentSample(Parcel in) {
        sampleHistoryId = in.readString();
        prospectMemberId = in.readString();
        prospectName = in.readString();
        title = in.readString();
        date = in.readString();
        status = in.readString();
        statusCode = in.readString();
        buttonLbl = in.readString();
        orderId = in.readString();
        trackingNumber = in.readString();
        trackingUrl = in.readString();
        trackingExpectedDeliveryDate = in.readString();
        email = in.readString();
        telephone = in.readString();
        street = in.readString();
        street2 = in.readString();
        city = in.readString();
        stateAbbr = in.readString();
        postalCode = in.readString();
        countryAbbr = in.readString();
    }

    public String getSampleHistoryId() {
        return sampleHistoryId;
    }

    public String getProspectMemberId() {
        return prospectMemberId;
    }

    public String getProspectName() {
        return prospectName;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Changes only the label; callers that change the state also set statusCode and buttonLbl to
     * match.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getButtonLbl() {
        return buttonLbl;
    }

    public void setButtonLbl(String buttonLbl) {
        this.buttonLbl = buttonLbl;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public String getTrackingExpectedDeliveryDate() {
        return trackingExpectedDeliveryDate;
    }

    public String getEmail() {
        return email;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getStreet() {
        return street;
    }

    public String getStreet2() {
        return street2;
    }

    public String getCity() {
        return city;
    }

    public String getStateAbbr() {
        return stateAbbr;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCountryAbbr() {
        return countryAbbr;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeString(sampleHistoryId);
        dest.writeString(prospectMemberId);
        dest.writeString(prospectName);
        dest.writeString(title);
        dest.writeString(date);
        dest.writeString(status);
        dest.writeString(statusCode);
        dest.writeString(buttonLbl);
        dest.writeString(orderId);
        dest.writeString(trackingNumber);
        dest.writeString(trackingUrl);
        dest.writeString(trackingExpectedDeliveryDate);
        dest.writeString(email);
        dest.writeString(telephone);
        dest.writeString(street);
        dest.writeString(street2);
        dest.writeString(city);
        dest.writeString(stateAbbr);
        dest.writeString(postalCode);
        dest.writeString(countryAbbr);
    }

    /**
     * 0 because only strings are written and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcel code looks up this static field by name to rebuild a SentSample through the
     * Parcel constructor.
     */
    public static final Creator<SentSample> CREATOR = new Creator<SentSample>() {
        @Override
        public SentSample createFromParcel(Parcel in) {
            return new SentSample(in);
        }

        @Override
        public SentSample[] newArray(int size) {
            return new SentSample[size];
        }
    };

    /**
     * Two instances with sampleHistoryId "42" are equal even if their status or address differ. An
     * instance whose id is null equals only itself, through the identity check on the first line.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof SentSample)) return false;
        SentSample other = (SentSample) obj;
        // The null check comes first because a null id must not match another null id; this keeps
        // unsaved or incomplete samples distinct.
        return sampleHistoryId != null && sampleHistoryId.equals(other.sampleHistoryId);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal samples share a non-null id and so the same hash. Samples with
        // a null id all hash to 0 but are never equal to each other.
        return sampleHistoryId != null ? sampleHistoryId.hashCode() : 0;
    }
}
