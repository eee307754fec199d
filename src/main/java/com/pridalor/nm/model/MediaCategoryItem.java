/*
 * Holds one media category whose fields Gson fills from JSON keys. It can be passed through an
 * Android Parcel, and it sorts by its sequence number. The Parcel constructor and writeToParcel
 * must keep the same field order and types, because the Parcel stores values only by position.
 */
package com.pridalor.nm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MediaCategoryItem implements Parcelable, Comparable<MediaCategoryItem> {

	@SerializedName("MasterCategoryId")
	public int masterCategoryId;
	
	@SerializedName("CategoryId")
	public int categoryId;
	
	@SerializedName("Title")
	public String title;
	
	@SerializedName("Sequence")
	public int sequence;
	
	@SerializedName("MoreId")
	public int moreId;
	
	@SerializedName("SelfieVideo")
	public int isSelfieVideo=0;

	@SerializedName("PlusImageUrl")
	public String plusImageUrl;

	@SerializedName("EditImageUrl")
	public String editImageUrl;

	@SerializedName("DeleteImageUrl")
	public String deleteImageUrl;

	@SerializedName("ThumbnailVideoLengthInSec")
	public int thumbnailVideoLengthInSec;
   
	@SerializedName("SelfieVideoNewUrl")
	public String selfieVideoNewUrl;
	
	@SerializedName("SelfieVideoEditPreUrl")
	public String selfieVideoEditPreUrl;
	
	@SerializedName("SelfieVideoEditArgsUrl")
	public String selfieVideoEditArgsUrl;
	
	@SerializedName("SelfieVideoNewCorpPreUrl")
	public String selfieVideoNewCorpPreUrl;
	
	@SerializedName("SelfieVideoNewCorpArgsUrl")
	public String selfieVideoNewCorpArgsUrl;

	@SerializedName("PlusButton")
	public String plusButton;

	@SerializedName("IsCorporate")
	public String isCorporate;

	@SerializedName("ShareCollectionTemplateId")
	public String shareCollectionTemplateId;
	
	@SerializedName("ShareProductTemplateId")
	public String shareProductTemplateId;
	
	@SerializedName("SelfieVideoUrlOptions")
	public String selfieVideoUrlOptions;

	
	/**
	 * Copy constructor: copies ids, title, sequence and the selfie-video, button, corporate and
	 * share fields, but resets moreId, isSelfieVideo and thumbnailVideoLengthInSec to 0 and the
	 * plus, edit and delete image URLs to null.
	 */
	public MediaCategoryItem(MediaCategoryItem other) {
		this.masterCategoryId = other.masterCategoryId;
		this.categoryId = other.categoryId;
		this.title = other.title;
		this.sequence = other.sequence;
		moreId=0;
		isSelfieVideo=0;
		plusImageUrl=null;
		editImageUrl=null;
		deleteImageUrl=null;
		thumbnailVideoLengthInSec=0;
		selfieVideoNewUrl = other.selfieVideoNewUrl;
		selfieVideoEditPreUrl = other.selfieVideoEditPreUrl;
		selfieVideoEditArgsUrl = other.selfieVideoEditArgsUrl;
		plusButton = other.plusButton;
		isCorporate = other.isCorporate;
		shareCollectionTemplateId = other.shareCollectionTemplateId;
		shareProductTemplateId = other.shareProductTemplateId;
		selfieVideoUrlOptions = other.selfieVideoUrlOptions;
		selfieVideoNewCorpArgsUrl = other.selfieVideoNewCorpArgsUrl;
		selfieVideoNewCorpPreUrl = other.selfieVideoNewCorpPreUrl;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; moving a line in one method
	 * without the other shifts every later value.
	 */
	protected MediaCategoryItem(Parcel in) {
		masterCategoryId = in.readInt();
		categoryId = in.readInt();
		title = in.readString();
		sequence = in.readInt();
		moreId = in.readInt();
		isSelfieVideo = in.readInt();
	    plusImageUrl = in.readString();
		editImageUrl = in.readString();
		deleteImageUrl = in.readString();
		thumbnailVideoLengthInSec = in.readInt();
		selfieVideoNewUrl = in.readString();
		selfieVideoEditPreUrl = in.readString();
		selfieVideoEditArgsUrl = in.readString();
		selfieVideoNewCorpPreUrl = in.readString();
		selfieVideoNewCorpArgsUrl = in.readString();
		plusButton = in.readString();
		isCorporate = in.readString();
	    shareCollectionTemplateId = in.readString();
	    shareProductTemplateId = in.readString();
	    selfieVideoUrlOptions = in.readString();
	}

	/**
	 * Lets the Android Parcel machinery rebuild single items and arrays of this class.
	 */
	public static final Creator<MediaCategoryItem> CREATOR = new Creator<MediaCategoryItem>() {
		@Override
		public MediaCategoryItem createFromParcel(Parcel in) {
			return new MediaCategoryItem(in);
		}

		@Override
		public MediaCategoryItem[] newArray(int size) {
			return new MediaCategoryItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order here defines the read order in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(masterCategoryId);
		dest.writeInt(categoryId);
	    dest.writeString(title);
		dest.writeInt(sequence);
		dest.writeInt(moreId);
		dest.writeInt(isSelfieVideo);
	    dest.writeString(plusImageUrl);
		dest.writeString(editImageUrl);
		dest.writeString(deleteImageUrl);
		dest.writeInt(thumbnailVideoLengthInSec);
		dest.writeString(selfieVideoNewUrl);
		dest.writeString(selfieVideoEditPreUrl);
		dest.writeString(selfieVideoEditArgsUrl);
		dest.writeString(selfieVideoNewCorpPreUrl);
		dest.writeString(selfieVideoNewCorpArgsUrl);
		dest.writeString(plusButton);
		dest.writeString(isCorporate);
	    dest.writeString(shareCollectionTemplateId);
	    dest.writeString(shareProductTemplateId);
	    dest.writeString(selfieVideoUrlOptions);
	}

	/**
	 * Returns the title followed by a space, or "" when there is no title.
	 */
	public String toString() {
		return title!=null ? title + " " : "";
	}

	@Override
	public int compareTo(MediaCategoryItem other) {
		// Sorts ascending by sequence; for example, 3 compared with 5 gives -2, so 3 comes first.
		// A null other returns -1, placing this item before it.
		return other==null ? -1 : sequence - other.sequence;
	}


}
