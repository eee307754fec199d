/*
 * Gson model for a JSON object with three nested objects under the keys "VIDEO", "LIBRARY" and
 * "COLLECTION", each reached through a plain getter and setter.
 */
package com.pridalor.nm.model.cardshome.vendotiGoLive;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VendotiGoLive {

    @SerializedName("VIDEO")
    @Expose
    private VideoVendoti video;
    @SerializedName("LIBRARY")
    @Expose
    private LibraryVendoti library;
    @SerializedName("COLLECTION")
    @Expose
    private CollectionVendoti collection;

    public VideoVendoti getVideo() {
        return video;
    }

    public void setVideo(VideoVendoti video) {
        this.video = video;
    }

    public LibraryVendoti getLibrary() {
        return library;
    }

    public void setLibrary(LibraryVendoti library) {
        this.library = library;
    }

    public CollectionVendoti getCollection() {
        return collection;
    }

    public void setCollection(CollectionVendoti collection) {
        this.collection = collection;
    }
}
