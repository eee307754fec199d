package com.pridalor.nm.view.medias.adapters;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Stateless singleton that orders HashMap rows by delegating to MediaGridRowAdapter. Arguments
 * that are not HashMaps throw ClassCastException.
 */
public final class MediaGridRowComparator implements Comparator {
    public static final MediaGridRowComparator INSTANCE = new MediaGridRowComparator();

    private MediaGridRowComparator() {
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        return MediaGridRowAdapter._lambda$customChooserIntentLegacy$7((HashMap) obj, (HashMap) obj2);
    }
}
