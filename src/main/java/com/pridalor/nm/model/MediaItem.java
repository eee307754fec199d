/*
 * MediaItem holds one media record: Gson fills the annotated fields from JSON keys, and the app
 * sets the unannotated fields, such as image URLs, flags and selfie-URL pieces, afterwards. It
 * crosses Android component boundaries as a Parcelable. writeToParcel writes every field in a
 * fixed order, and the Parcel constructor reads them back in that same order through CREATOR. The
 * copy constructor duplicates a record and copies each category item into a new object. The two
 * selfie video URL getters build their result from a stored prefix, selfieMediaId and a stored
 * suffix, and cache it in a field.
 */
package com.pridalor.nm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Ordering comes from compareTo, so sorting a list of these puts lower sequence values first.
 */
public class MediaItem implements Parcelable, Comparable<MediaItem> {

  /**
   * Android calls this to rebuild instances from a Parcel; newArray only allocates an array of
   * null slots for the framework to fill.
   */
  public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {

    @Override
    public MediaItem createFromParcel(Parcel source) {
      return new MediaItem(source);
    }

    @Override
    public MediaItem[] newArray(int size) {
      return new MediaItem[size];
    }
  };

  @SerializedName("MediaId")
  public String mediaId;
  @SerializedName("SelfieMediaId")
  public String selfieMediaId;
  @SerializedName("TemplateId")
  public String templateId;
  @SerializedName("MediaType")
  public String mediaType;
  @SerializedName("VideoType")
  public String videoType;
  @SerializedName("Title")
  public String title;
  @SerializedName("Message")
  public String message;
  /**
   * Length arrives as text here, while thumbnailVideoLengthInSec below is held as an int.
   */
  @SerializedName("LengthInSec")
  public String lengthInSec;
  @SerializedName("Id")
  public String id;
  @SerializedName("Sequence")
  public int sequence;
  /**
   * Both disable flags are ints, not booleans, and are reached only through their getters and
   * setters.
   */
  @SerializedName("ShareDisabled")
  private int shareDisabled;
  @SerializedName("PostDisabled")
  private int postDisabled;
  @SerializedName("PostUrl")
  public String postUrl;
  @SerializedName("PostText")
  public String postText;
  @SerializedName("PostInstagramGraphicFile")
  public String postInstagramGraphicFile;
  @SerializedName("PostInstagramVideoFile")
  public String postInstagramVideoFile;
  @SerializedName("PostInstagramNotAllowedMsg")
  public String postInstagramNotAllowedMsg;
  @SerializedName("ThumbnailUrl")
  public String thumbnailUrl;
  @SerializedName("PostAwsS3FileName")
  public String postAwsS3FileName;
  @SerializedName("PreviewUrl")
  public String previewUrl;
  @SerializedName("ThumbnailHeight")
  public String thumbnailHeight;
  @SerializedName("ThumbnailWidth")
  public String thumbnailWidth;
  @SerializedName("Corporate")
  public int corporate;
  @SerializedName("PostMessage")
  public String postMessage;
  /**
   * Gson builds the object through the public no-arg constructor, so when the JSON has no
   * IsProcessing key this stays 0, and isContent likewise stays true.
   */
  @SerializedName("IsProcessing")
  public int isProcessing = 0;

  public ArrayList<MediaCategoryItem> categoryItems;
  public boolean isContent = true;
  public String plusImageUrl;
  public String editImageUrl;
  public String deleteImageUrl;
  /**
   * These four private pieces are the prefixes and suffixes that getSelfieVideoUrl and
   * getSelfieVideoCorporateUrl join around selfieMediaId.
   */
  private String selfieVideoPreUrl;
  private String selfieVideoUrlArgs;
  private String selfieVideoNewCorpPreUrl;
  private String selfieVideoNewCorpArgsUrl;
  /**
   * Cached results of the URL getters; they keep their last value when selfieMediaId is empty.
   */
  private String selfieVideoUrl;
  private String selfieVideoCorporateUrl;
  public int thumbnailVideoLengthInSec;
  public boolean hideShareAndPost = false;
  public String selfieVideoNewUrl;
  public String shareCollectionTemplateId;
  public String shareProductTemplateId;
  public String selfieVideoUrlOptions;

  public MediaItem() {
  }

  /**
   * Reads must match writeToParcel exactly in order and type, because a Parcel has no field names.
   * One swapped or missing read shifts every later value into the wrong field.
   */
  protected MediaItem(Parcel in) {
    mediaId = in.readString();
    selfieMediaId = in.readString();
    templateId = in.readString();
    mediaType = in.readString();
    videoType = in.readString();
    title = in.readString();
    message = in.readString();
    lengthInSec = in.readString();
    id = in.readString();
    sequence = in.readInt();
    shareDisabled = in.readInt();
    postDisabled = in.readInt();
    postUrl = in.readString();
    postText = in.readString();
    postInstagramGraphicFile = in.readString();
    postInstagramVideoFile = in.readString();
    postInstagramNotAllowedMsg = in.readString();
    thumbnailUrl = in.readString();
    postAwsS3FileName = in.readString();
    previewUrl = in.readString();
    thumbnailHeight = in.readString();
    thumbnailWidth = in.readString();
    corporate = in.readInt();
    postMessage = in.readString();
    // Returns null when writeTypedList was given a null list, so categoryItems can come back null
    // rather than empty.
    categoryItems = in.createTypedArrayList(MediaCategoryItem.CREATOR);
    // Booleans travel as a single byte, and any nonzero byte counts as true.
    isContent = in.readByte() != 0;
    plusImageUrl = in.readString();
    editImageUrl = in.readString();
    deleteImageUrl = in.readString();
    selfieVideoPreUrl = in.readString();
    selfieVideoUrlArgs = in.readString();
    selfieVideoNewCorpPreUrl = in.readString();
    selfieVideoNewCorpArgsUrl = in.readString();
    selfieVideoUrl = in.readString();
    selfieVideoCorporateUrl = in.readString();
    thumbnailVideoLengthInSec = in.readInt();
    hideShareAndPost = in.readByte() != 0;
    selfieVideoNewUrl = in.readString();
    shareCollectionTemplateId = in.readString();
    shareProductTemplateId = in.readString();
    selfieVideoUrlOptions = in.readString();
    isProcessing = in.readInt();
  }

  /**
   * Strings are shared by reference, which is fine since they are immutable. Category items are
   * copied one by one, so changing them on the copy does not touch the source.
   */
  public MediaItem(MediaItem mediaItem) {
    mediaId = mediaItem.mediaId;
    selfieMediaId = mediaItem.selfieMediaId;
    templateId = mediaItem.templateId;
    mediaType = mediaItem.mediaType;
    videoType = mediaItem.videoType;
    title = mediaItem.title;
    message = mediaItem.message;
    previewUrl = mediaItem.previewUrl;
    lengthInSec = mediaItem.lengthInSec;
    id = mediaItem.id;
    sequence = mediaItem.sequence;
    shareDisabled = mediaItem.shareDisabled;
    postDisabled = mediaItem.postDisabled;
    // A null source list stays null on the copy instead of becoming an empty list.
    if (mediaItem.categoryItems != null) {
      categoryItems = new ArrayList<>();
      for (MediaCategoryItem item: mediaItem.categoryItems) {
        categoryItems.add(new MediaCategoryItem(item));
      }
    }
    postUrl = mediaItem.postUrl;
    postText = mediaItem.postText;
    postInstagramGraphicFile = mediaItem.postInstagramGraphicFile;
    postInstagramVideoFile = mediaItem.postInstagramVideoFile;
    postInstagramNotAllowedMsg = mediaItem.postInstagramNotAllowedMsg;
    thumbnailUrl = mediaItem.thumbnailUrl;
    postAwsS3FileName = mediaItem.postAwsS3FileName;
    isContent = mediaItem.isContent;
    plusImageUrl = mediaItem.plusImageUrl;
    editImageUrl = mediaItem.editImageUrl;
    deleteImageUrl = mediaItem.deleteImageUrl;
    selfieVideoUrl = mediaItem.selfieVideoUrl;
    selfieVideoCorporateUrl = mediaItem.selfieVideoCorporateUrl;
    selfieVideoPreUrl = mediaItem.selfieVideoPreUrl;
    selfieVideoUrlArgs = mediaItem.selfieVideoUrlArgs;
    selfieVideoNewCorpPreUrl = mediaItem.selfieVideoNewCorpPreUrl;
    selfieVideoNewCorpArgsUrl = mediaItem.selfieVideoNewCorpArgsUrl;
    thumbnailVideoLengthInSec = mediaItem.thumbnailVideoLengthInSec;
    title = mediaItem.title;
    thumbnailHeight = mediaItem.thumbnailHeight;
    thumbnailWidth = mediaItem.thumbnailWidth;
    corporate = mediaItem.corporate;
    postMessage = mediaItem.postMessage;
    hideShareAndPost = mediaItem.hideShareAndPost;
    selfieVideoNewUrl = mediaItem.selfieVideoNewUrl;
    shareCollectionTemplateId = mediaItem.shareCollectionTemplateId;
    shareProductTemplateId = mediaItem.shareProductTemplateId;
    selfieVideoUrlOptions = mediaItem.selfieVideoUrlOptions;
    isProcessing = mediaItem.isProcessing;
  }

  public int getShareDisabled() {
    return shareDisabled;
  }

  public void setShareDisabled(int shareDisabled) {
    this.shareDisabled = shareDisabled;
  }

  public int getPostDisabled() {
    return postDisabled;
  }

  public void setPostDisabled(int postDisabled) {
    this.postDisabled = postDisabled;
  }

  public void setSelfieVideoPreUrl(String selfieVideoPreUrl) {
    this.selfieVideoPreUrl = selfieVideoPreUrl;
  }

  public void setSelfieVideoUrlArgs(String selfieVideoUrlArgs) {
    this.selfieVideoUrlArgs = selfieVideoUrlArgs;
  }

  public String getSelfieVideoPreUrl() {
    return selfieVideoPreUrl;
  }

  public String getSelfieVideoUrlArgs() {
    return selfieVideoUrlArgs;
  }

  /**
   * When selfieMediaId is non-empty the URL is rebuilt and cached. For example, prefix "v/", id
   * "42" and args "?q=1" give "v/42?q=1". The prefix and args setters must run first: Java string
   * concatenation turns a null piece into the text "null", for example "null42?q=1". With no id,
   * this returns whatever value was cached, possibly null.
   */
  public String getSelfieVideoUrl() {
    if (selfieMediaId != null && !(selfieMediaId.isEmpty())) {
      selfieVideoUrl = selfieVideoPreUrl + selfieMediaId + selfieVideoUrlArgs;
    }
    return selfieVideoUrl;
  }

  public String getSelfieVideoNewCorpPreUrl() {
    return selfieVideoNewCorpPreUrl;
  }

  public void setSelfieVideoNewCorpPreUrl(String selfieVideoNewCorpPreUrl) {
    this.selfieVideoNewCorpPreUrl = selfieVideoNewCorpPreUrl;
  }

  public String getSelfieVideoNewCorpArgsUrl() {
    return selfieVideoNewCorpArgsUrl;
  }

  public void setSelfieVideoNewCorpArgsUrl(String selfieVideoNewCorpArgsUrl) {
    this.selfieVideoNewCorpArgsUrl = selfieVideoNewCorpArgsUrl;
  }

  /**
   * Works like getSelfieVideoUrl, but uses the corporate prefix and suffix and caches the result
   * into selfieVideoCorporateUrl.
   */
  public String getSelfieVideoCorporateUrl() {
    if (selfieMediaId != null && !(selfieMediaId.isEmpty())) {
      selfieVideoCorporateUrl = selfieVideoNewCorpPreUrl + selfieMediaId + selfieVideoNewCorpArgsUrl;
    }
    return selfieVideoCorporateUrl;
  }

  /**
   * Sorts by sequence ascending; for example, sequence 3 against 5 returns -2, so this item comes
   * first. A null other item also returns -1, placing this item ahead of it.
   */
  @Override
  public int compareTo(MediaItem o) {
    if (o == null) {
      return -1;
    } else {
      return this.sequence - o.sequence;
    }
  }

  /**
   * Prints the cached selfieVideoUrl field without calling its getter, so it shows null until
   * getSelfieVideoUrl has run with an id. The URL pieces, the corporate URL and the share template
   * ids are left out.
   */
  @Override
  public String toString() {
    return "MediaItem{" +
            "mediaId='" + mediaId + '\'' +
            ", selfieMediaId='" + selfieMediaId + '\'' +
            ", templateId=" + templateId +
            ", mediaType='" + mediaType + '\'' +
            ", videoType='" + videoType + '\'' +
            ", title='" + title + '\'' +
            ", message='" + message + '\'' +
            ", lengthInSec=" + lengthInSec +
            ", id='" + id + '\'' +
            ", sequence=" + sequence +
            ", shareDisabled=" + shareDisabled +
            ", postDisabled=" + postDisabled +
            ", postUrl='" + postUrl + '\'' +
            ", postText='" + postText + '\'' +
            ", postInstagramGraphicFile='" + postInstagramGraphicFile + '\'' +
            ", postInstagramVideoFile='" + postInstagramVideoFile + '\'' +
            ", postInstagramNotAllowedMsg='" + postInstagramNotAllowedMsg + '\'' +
            ", thumbnailUrl='" + thumbnailUrl + '\'' +
            ", postAwsS3FileName='" + postAwsS3FileName + '\'' +
            ", previewUrl='" + previewUrl + '\'' +
            ", thumbnailHeight='" + thumbnailHeight + '\'' +
            ", thumbnailWidth='" + thumbnailWidth + '\'' +
            ", corporate='" + corporate + '\'' +
            ", postMessage='" + postMessage + '\'' +
            ", categoryItems=" + categoryItems +
            ", isContent=" + isContent +
            ", plusImageUrl='" + plusImageUrl + '\'' +
            ", editImageUrl='" + editImageUrl + '\'' +
            ", deleteImageUrl='" + deleteImageUrl + '\'' +
            ", selfieVideoUrl='" + selfieVideoUrl + '\'' +
            ", selfieVideoNewUrl=" + selfieVideoNewUrl + '\'' +
              ", isProcessing=" + isProcessing + '\'' +
            ", thumbnailVideoLengthInSec=" + thumbnailVideoLengthInSec +
            '}';
  }

  /**
   * Returns 0 because no field carries a file descriptor.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes fields in the same order that the Parcel constructor reads them; any new field must be
   * added at the same position in both.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mediaId);
    dest.writeString(selfieMediaId);
    dest.writeString(templateId);
    dest.writeString(mediaType);
    dest.writeString(videoType);
    dest.writeString(title);
    dest.writeString(message);
    dest.writeString(lengthInSec);
    dest.writeString(id);
    dest.writeInt(sequence);
    dest.writeInt(shareDisabled);
    dest.writeInt(postDisabled);
    dest.writeString(postUrl);
    dest.writeString(postText);
    dest.writeString(postInstagramGraphicFile);
    dest.writeString(postInstagramVideoFile);
    dest.writeString(postInstagramNotAllowedMsg);
    dest.writeString(thumbnailUrl);
    dest.writeString(postAwsS3FileName);
    dest.writeString(previewUrl);
    dest.writeString(thumbnailHeight);
    dest.writeString(thumbnailWidth);
    dest.writeInt(corporate);
    dest.writeString(postMessage);
    // Each MediaCategoryItem is written through its own Parcelable implementation, and the
    // constructor reads them back with MediaCategoryItem.CREATOR.
    dest.writeTypedList(categoryItems);
    dest.writeByte((byte) (isContent ? 1 : 0));
    dest.writeString(plusImageUrl);
    dest.writeString(editImageUrl);
    dest.writeString(deleteImageUrl);
    dest.writeString(selfieVideoPreUrl);
    dest.writeString(selfieVideoUrlArgs);
    dest.writeString(selfieVideoNewCorpPreUrl);
    dest.writeString(selfieVideoNewCorpArgsUrl);
    // Writes the cached URL values as they stand, without calling the getters, so an unbuilt URL
    // travels as null.
    dest.writeString(selfieVideoUrl);
    dest.writeString(selfieVideoCorporateUrl);
    dest.writeInt(thumbnailVideoLengthInSec);
    dest.writeByte((byte) (hideShareAndPost ? 1 : 0));
    dest.writeString(selfieVideoNewUrl);
    dest.writeString(shareCollectionTemplateId);
    dest.writeString(shareProductTemplateId);
    dest.writeString(selfieVideoUrlOptions);
    dest.writeInt(isProcessing);
  }
}
