/*
 * Orders MediaList objects by handing every pair to MediaListFragment.sortMediaList, and offers
 * that order through one shared instance that holds no state. The other members meet the
 * Comparator interface. Each chaining call either forwards to the matching Comparator$_CC default
 * helper, with this comparator as the first key, or first converts a java.util.function argument
 * with the wrapper's convert and then calls the j$ overload.
 */
package com.pridalor.nm.view.medias;

import com.pridalor.nm.model.MediaList;

import j$.$r8$wrapper$java$util$function$Function$_V_WRP;
import j$.$r8$wrapper$java$util$function$ToDoubleFunction$_V_WRP;
import j$.$r8$wrapper$java$util$function$ToIntFunction$_V_WRP;
import j$.$r8$wrapper$java$util$function$ToLongFunction$_V_WRP;
import j$.util.Comparator$_CC;
import j$.util.function.Function;
import j$.util.function.ToDoubleFunction;
import j$.util.function.ToIntFunction;
import j$.util.function.ToLongFunction;

import java.util.Comparator;

public final class MediaListSortComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        // Both arguments are cast without a check, so sorting a collection that holds anything
        // other than MediaList throws ClassCastException at the first comparison that touches such
        // an element. The sign and meaning of the result come entirely from sortMediaList.
        return MediaListFragment.sortMediaList((MediaList) obj, (MediaList) obj2);
    }

    /**
     * Private, so INSTANCE is the only object of this class; since the class has no fields, one
     * instance serves every caller.
     */
    private MediaListSortComparator() {
    }

    @Override
    public Comparator reversed() {
        return Comparator$_CC.$default$reversed(this);
    }

    public Comparator thenComparing(Function function) {
        return Comparator$_CC.$default$thenComparing(this, function);
    }

    public Comparator thenComparing(Function function, Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, function, comparator);
    }

    @Override
    public Comparator thenComparing(Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, comparator);
    }

    @Override
    public Comparator thenComparing(java.util.function.Function function) {
        // Converts the platform Function to the j$ type so the call resolves to the j$ overload
        // above, which builds the chained comparator with this order applied first.
        return thenComparing($r8$wrapper$java$util$function$Function$_V_WRP.convert(function));
    }

    @Override
    public Comparator thenComparing(java.util.function.Function function, Comparator comparator) {
        return thenComparing($r8$wrapper$java$util$function$Function$_V_WRP.convert(function), comparator);
    }

    public Comparator thenComparingDouble(ToDoubleFunction function) {
        return Comparator$_CC.$default$thenComparingDouble(this, function);
    }

    @Override
    public Comparator thenComparingDouble(java.util.function.ToDoubleFunction function) {
        return thenComparingDouble($r8$wrapper$java$util$function$ToDoubleFunction$_V_WRP.convert(function));
    }

    public Comparator thenComparingInt(ToIntFunction function) {
        return Comparator$_CC.$default$thenComparingInt(this, function);
    }

    @Override
    public Comparator thenComparingInt(java.util.function.ToIntFunction function) {
        return thenComparingInt($r8$wrapper$java$util$function$ToIntFunction$_V_WRP.convert(function));
    }

    public Comparator thenComparingLong(ToLongFunction function) {
        return Comparator$_CC.$default$thenComparingLong(this, function);
    }

    @Override
    public Comparator thenComparingLong(java.util.function.ToLongFunction function) {
        return thenComparingLong($r8$wrapper$java$util$function$ToLongFunction$_V_WRP.convert(function));
    }

    /**
     * Pass this to sort calls instead of constructing a comparator.
     */
    public static final MediaListSortComparator INSTANCE = new MediaListSortComparator();
}
