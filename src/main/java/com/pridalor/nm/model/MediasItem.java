package com.pridalor.nm.model;

import java.util.ArrayList;

/**
 * One group of the media grid: its category headers and its media. Either list may be null.
 */
public class MediasItem {

    public ArrayList<MediaItem> mediasArray;

    public ArrayList<MediaCategoryItem> mediaCategories;

    public MediasItem() {
    }

    /**
     * Copies both lists (not their items), so the copy can be filtered without touching the
     * original.
     */
    public MediasItem(MediasItem other) {
        if (other.mediasArray != null) {
            mediasArray = new ArrayList<>(other.mediasArray);
        }
        if (other.mediaCategories != null) {
            mediaCategories = new ArrayList<>(other.mediaCategories);
        }
    }
}
