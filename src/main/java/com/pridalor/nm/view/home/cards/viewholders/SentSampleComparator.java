/*
 * A stateless singleton Comparator that orders SentSample objects by handing each pair to
 * SampleCardsViewHolder._lambda$bind$0. The chaining methods (reversed and the thenComparing
 * family) delegate to the default implementations in Comparator$_CC. Each overload that takes a
 * java.util.function type first wraps its argument into the matching j$.util.function type with
 * the wrapper's convert method. It then calls the j$ overload, so both overload families end in
 * the same Comparator$_CC call.
 */
package com.pridalor.nm.view.home.cards.viewholders;

import com.pridalor.nm.model.rest.response.SentSample;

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

public final /* synthetic */ class SentSampleComparator implements Comparator {
    /**
     * One shared instance is enough because the class holds no state; callers use INSTANCE rather
     * than constructing their own.
     */
    public static final /* synthetic */ SentSampleComparator INSTANCE = new SentSampleComparator();

    /**
     * The private constructor keeps INSTANCE the only object of this class.
     */
    private /* synthetic */ SentSampleComparator() {
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // Both arguments are cast to SentSample, so passing any other type throws
        // ClassCastException; the sign of the result comes unchanged from
        // SampleCardsViewHolder._lambda$bind$0.
        return SampleCardsViewHolder._lambda$bind$0((SentSample) obj, (SentSample) obj2);
    }

    @Override
    public Comparator reversed() {
        // Returns a comparator built by Comparator$_CC that inverts this ordering, so the greater
        // sample by this comparator sorts first.
        return Comparator$_CC.$default$reversed(this);
    }

    /**
     * Pairs that compare equal here are then ordered by the key the j$ Function extracts, using
     * that key's natural ordering.
     */
    public Comparator thenComparing(Function keyExtractor) {
        return Comparator$_CC.$default$thenComparing(this, keyExtractor);
    }

    public Comparator thenComparing(Function keyExtractor, Comparator keyComparator) {
        return Comparator$_CC.$default$thenComparing(this, keyExtractor, keyComparator);
    }

    @Override
    public Comparator thenComparing(Comparator other) {
        return Comparator$_CC.$default$thenComparing(this, other);
    }

    @Override
    public Comparator thenComparing(java.util.function.Function keyExtractor) {
        // Converts the java.util.function.Function to its j$ counterpart and reuses the overload
        // above rather than building the chain a second way.
        return thenComparing($r8$wrapper$java$util$function$Function$_V_WRP.convert(keyExtractor));
    }

    @Override
    public Comparator thenComparing(java.util.function.Function keyExtractor, Comparator keyComparator) {
        return thenComparing($r8$wrapper$java$util$function$Function$_V_WRP.convert(keyExtractor), keyComparator);
    }

    public Comparator thenComparingDouble(ToDoubleFunction keyExtractor) {
        return Comparator$_CC.$default$thenComparingDouble(this, keyExtractor);
    }

    @Override
    public Comparator thenComparingDouble(java.util.function.ToDoubleFunction keyExtractor) {
        return thenComparingDouble($r8$wrapper$java$util$function$ToDoubleFunction$_V_WRP.convert(keyExtractor));
    }

    public Comparator thenComparingInt(ToIntFunction keyExtractor) {
        return Comparator$_CC.$default$thenComparingInt(this, keyExtractor);
    }

    @Override
    public Comparator thenComparingInt(java.util.function.ToIntFunction keyExtractor) {
        // The Int, Long and Double variants all follow the same wrap-then-delegate pattern as the
        // Function overloads.
        return thenComparingInt($r8$wrapper$java$util$function$ToIntFunction$_V_WRP.convert(keyExtractor));
    }

    public Comparator thenComparingLong(ToLongFunction keyExtractor) {
        return Comparator$_CC.$default$thenComparingLong(this, keyExtractor);
    }

    @Override
    public Comparator thenComparingLong(java.util.function.ToLongFunction keyExtractor) {
        return thenComparingLong($r8$wrapper$java$util$function$ToLongFunction$_V_WRP.convert(keyExtractor));
    }
}
