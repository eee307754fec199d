/*
 * Holds a country's abbreviation and name, filled by Gson from "Abbr" and "Name" and passable
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel must stay
 * in step.
 */
package com.pridalor.nm.model.rest.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A country of a member: abbreviation and display name.
 */
public class Countries implements Parcelable {

    @Expose
    @SerializedName("Abbr")
    private String abbr;

    @Expose
    @SerializedName("Name")
    private String name;

    public Countries() {
    }

    /**
     * Reads in the order writeToParcel writes, abbr then name; swapping either side swaps the two
     * values.
     */
    protected Countries(Parcel in) {
        abbr = in.readString();
        name = in.readString();
    }

    public String getAbbr() {
        return abbr;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(abbr);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<Countries> CREATOR = new Creator<Countries>() {
        @Override
        public Countries createFromParcel(Parcel in) {
            return new Countries(in);
        }

        @Override
        public Countries[] newArray(int size) {
            return new Countries[size];
        }
    };
}
