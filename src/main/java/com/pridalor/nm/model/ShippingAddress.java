/*
 * Holds six address strings, each mapped by Gson to its own JSON key and read or replaced through
 * its own getter and setter. As a Parcel, writeToParcel writes the six strings and the protected
 * constructor, reached through CREATOR, reads them back in the same sequence, so a new field must
 * go at the same position in both. The Serializable path is versioned by serialVersionUID.
 */
package com.pridalor.nm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Shipping address of a member or an invitation. Parcelable for MemberItem and Serializable for
 * InvitationItem; the JSON keys are those of the address fields of the sample requests.
 */
public class ShippingAddress implements Parcelable, Serializable {

    /**
     * Changing this value makes previously serialized copies fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("AddressStreet1")
    private String addressStreet1;

    @Expose
    @SerializedName("AddressStreet2")
    private String addressStreet2;

    @Expose
    @SerializedName("AddressCity")
    private String addressCity;

    @Expose
    @SerializedName("AddressState")
    private String addressState;

    /**
     * The JSON key stays "AddressZipCode" whatever the field is called, but Java serialization
     * goes by field names, so renaming any field breaks reading previously serialized copies.
     */
    @Expose
    @SerializedName("AddressZipCode")
    private String addressZip;

    @Expose
    @SerializedName("AddressCountry")
    private String addressCountry;

    /**
     * Leaves every field null until the setters or Gson fill them.
     */
    public ShippingAddress() {
    }

    /**
     * Reads strings in the exact order writeToParcel wrote them; any mismatch shifts values into
     * the wrong fields, e.g. the city would land in the state.
     */
    protected ShippingAddress(Parcel in) {
        addressStreet1 = in.readString();
        addressStreet2 = in.readString();
        addressCity = in.readString();
        addressState = in.readString();
        addressZip = in.readString();
        addressCountry = in.readString();
    }

    public String getAddressStreet1() {
        return addressStreet1;
    }

    public void setAddressStreet1(String addressStreet1) {
        this.addressStreet1 = addressStreet1;
    }

    public String getAddressStreet2() {
        return addressStreet2;
    }

    public void setAddressStreet2(String addressStreet2) {
        this.addressStreet2 = addressStreet2;
    }

    public String getAddressCity() {
        return addressCity;
    }

    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    public String getAddressState() {
        return addressState;
    }

    public void setAddressState(String addressState) {
        this.addressState = addressState;
    }

    public String getAddressZip() {
        return addressZip;
    }

    public void setAddressZip(String addressZip) {
        this.addressZip = addressZip;
    }

    public String getAddressCountry() {
        return addressCountry;
    }

    public void setAddressCountry(String addressCountry) {
        this.addressCountry = addressCountry;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeString(addressStreet1);
        dest.writeString(addressStreet2);
        dest.writeString(addressCity);
        dest.writeString(addressState);
        dest.writeString(addressZip);
        dest.writeString(addressCountry);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    /**
     * Android calls this to rebuild instances from a Parcel and to make typed arrays of them.
     */
    public static final Creator<ShippingAddress> CREATOR = new Creator<ShippingAddress>() {
        @Override
        public ShippingAddress createFromParcel(Parcel in) {
            return new ShippingAddress(in);
        }

        @Override
        public ShippingAddress[] newArray(int size) {
            return new ShippingAddress[size];
        }
    };
}
