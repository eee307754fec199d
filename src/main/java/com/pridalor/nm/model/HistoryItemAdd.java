package com.pridalor.nm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A kind of history entry the user can add to a member ("AddHistories" of the member list): its
 * label, its place in the list, and the type and subtype sent back when it is added.
 */
public class HistoryItemAdd implements Parcelable {

    @Expose
    @SerializedName("Text")
    public String text;

    @Expose
    @SerializedName("Sequence")
    public int sequence;

    @Expose
    @SerializedName("Type")
    public int type;

    @Expose
    @SerializedName("SubType")
    public int subtype;

    public HistoryItemAdd() {
    }

    protected HistoryItemAdd(Parcel in) {
        text = in.readString();
        sequence = in.readInt();
        type = in.readInt();
        subtype = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeString(text);
        dest.writeInt(sequence);
        dest.writeInt(type);
        dest.writeInt(subtype);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HistoryItemAdd> CREATOR = new Creator<HistoryItemAdd>() {
        @Override
        public HistoryItemAdd createFromParcel(Parcel in) {
            return new HistoryItemAdd(in);
        }

        @Override
        public HistoryItemAdd[] newArray(int size) {
            return new HistoryItemAdd[size];
        }
    };
}
