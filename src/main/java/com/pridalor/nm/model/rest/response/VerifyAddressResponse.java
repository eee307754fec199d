package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the address verification. Result 1 = the address is fine as entered. Otherwise the
 * server may send the entered ("existing") address as it knows it, with state and country as
 * abbreviations, and/or a suggested address; the texts and button labels of the choice dialog come
 * with them. The suggested block is shown only when UseSuggestedButtonLabel is sent.
 */
public class VerifyAddressResponse {

    @Expose
    @SerializedName("Result")
    private int result;

    @Expose
    @SerializedName("Valid")
    private int valid;

    @Expose
    @SerializedName("Text")
    private String text;

    @Expose
    @SerializedName("TitleExisting")
    private String titleExisting;

    @Expose
    @SerializedName("TitleSuggested")
    private String titleSuggested;

    @Expose
    @SerializedName("UseExistingButtonLabel")
    private String useExistingButtonLabel;

    @Expose
    @SerializedName("UseSuggestedButtonLabel")
    private String useSuggestedButtonLabel;

    @Expose
    @SerializedName("EnterNewButtonLabel")
    private String enterNewButtonLabel;

    @Expose
    @SerializedName("Street1")
    private String street1;

    @Expose
    @SerializedName("Street2")
    private String street2;

    @Expose
    @SerializedName("City")
    private String city;

    @Expose
    @SerializedName("State")
    private String state;

    @Expose
    @SerializedName("PostalCode")
    private String postalCode;

    @Expose
    @SerializedName("Country")
    private String country;

    @Expose
    @SerializedName("Street1Suggested")
    private String street1Suggested;

    @Expose
    @SerializedName("Street2Suggested")
    private String street2Suggested;

    @Expose
    @SerializedName("CitySuggested")
    private String citySuggested;

    @Expose
    @SerializedName("StateSuggested")
    private String stateSuggested;

    @Expose
    @SerializedName("PostalCodeSuggested")
    private String postalCodeSuggested;

    @Expose
    @SerializedName("CountrySuggested")
    private String countrySuggested;

    public int getResult() {
        return result;
    }

    public int getValid() {
        return valid;
    }

    /**
     * True when the reply carries a suggested address (Street1Suggested).
     */
    public boolean hasSuggestedAddress() {
        return street1Suggested != null && !street1Suggested.isEmpty();
    }

    /**
     * True when the reply carries the existing address (Street1).
     */
    public boolean hasExistingAddress() {
        return street1 != null && !street1.isEmpty();
    }

    public String getText() {
        return text;
    }

    public String getTitleExisting() {
        return titleExisting;
    }

    public String getTitleSuggested() {
        return titleSuggested;
    }

    public String getUseExistingButtonLabel() {
        return useExistingButtonLabel;
    }

    public String getUseSuggestedButtonLabel() {
        return useSuggestedButtonLabel;
    }

    public String getEnterNewButtonLabel() {
        return enterNewButtonLabel;
    }

    public String getStreet1() {
        return street1;
    }

    public String getStreet2() {
        return street2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCountry() {
        return country;
    }

    public String getStreet1Suggested() {
        return street1Suggested;
    }

    public String getStreet2Suggested() {
        return street2Suggested;
    }

    public String getCitySuggested() {
        return citySuggested;
    }

    public String getStateSuggested() {
        return stateSuggested;
    }

    public String getPostalCodeSuggested() {
        return postalCodeSuggested;
    }

    public String getCountrySuggested() {
        return countrySuggested;
    }
}
