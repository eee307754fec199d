/*
 * A language parsed by Gson from the keys "Abbr" and "Name" and made Parcelable so it can travel
 * between Android components in a Parcel.
 */
package com.pridalor.nm.model.rest.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A language (of a member, of an event invitation): abbreviation and display name.
 */
public class Language implements Parcelable {

    @Expose
    @SerializedName("Abbr")
    private String abbr;

    @Expose
    @SerializedName("Name")
    private String name;

    public Language() {
    }

    /**
     * Reads abbr then name, the order writeToParcel writes them; changing one side without the
     * other would swap the two values.
     */
    protected Language(Parcel in) {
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
     * Android's Parcel code looks up this static field by name to rebuild a Language; newArray
     * only sizes the array.
     */
    public static final Creator<Language> CREATOR = new Creator<Language>() {
        @Override
        public Language createFromParcel(Parcel in) {
            return new Language(in);
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }
    };
}
