package com.pridalor.nm.view.chat.helper;

import com.pridalor.nm.model.ChatMember;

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

/* compiled from: NewChatFlowHelper.java */
public final /* synthetic */ class OnSuccessChatMemberComparator implements Comparator {
    /**
     * Stateless, so this one shared instance serves every sort; the private constructor keeps it
     * the only one.
     */
    public static final /* synthetic */ OnSuccessChatMemberComparator INSTANCE = new OnSuccessChatMemberComparator();

    private /* synthetic */ OnSuccessChatMemberComparator() {
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        // Each argument is cast to ChatMember, so sorting anything else throws ClassCastException.
        // The ordering rules live in NewChatFlowHelper$25._lambda$onSuccess$0.
        return NewChatFlowHelper$25._lambda$onSuccess$0((ChatMember) obj, (ChatMember) obj2);
    }

    @Override // java.util.Comparator
    public /* synthetic */ Comparator reversed() {
        // Returns a comparator from Comparator$_CC that gives the opposite order to this one.
        return Comparator$_CC.$default$reversed(this);
    }

    public /* synthetic */ Comparator thenComparing(Function function) {
        // Ties under this comparator fall through to the key from the given function.
        return Comparator$_CC.$default$thenComparing(this, function);
    }

    @Override // java.util.Comparator
    public /* synthetic */ Comparator thenComparing(Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, comparator);
    }

    @Override // java.util.Comparator
    public /* synthetic */ Comparator thenComparing(java.util.function.Function function) {
        // Converts the java.util.function argument to its j$ counterpart and forwards to the
        // matching overload. Every java.util.function overload below does the same, so both
        // argument kinds give the same chained comparator.
        return thenComparing($r8$wrapper$java$util$function$Function$_V_WRP.convert(function));
    }

    public /* synthetic */ Comparator thenComparing(Function function, Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, function, comparator);
    }

    @Override // java.util.Comparator
    public /* synthetic */ Comparator thenComparing(java.util.function.Function function, Comparator comparator) {
        return thenComparing($r8$wrapper$java$util$function$Function$_V_WRP.convert(function), comparator);
    }

    public /* synthetic */ Comparator thenComparingDouble(ToDoubleFunction toDoubleFunction) {
        return Comparator$_CC.$default$thenComparingDouble(this, toDoubleFunction);
    }

    @Override // java.util.Comparator
    public /* synthetic */ Comparator thenComparingDouble(java.util.function.ToDoubleFunction toDoubleFunction) {
        return thenComparingDouble($r8$wrapper$java$util$function$ToDoubleFunction$_V_WRP.convert(toDoubleFunction));
    }

    public /* synthetic */ Comparator thenComparingInt(ToIntFunction toIntFunction) {
        return Comparator$_CC.$default$thenComparingInt(this, toIntFunction);
    }

    @Override // java.util.Comparator
    public /* synthetic */ Comparator thenComparingInt(java.util.function.ToIntFunction toIntFunction) {
        return thenComparingInt($r8$wrapper$java$util$function$ToIntFunction$_V_WRP.convert(toIntFunction));
    }

    public /* synthetic */ Comparator thenComparingLong(ToLongFunction toLongFunction) {
        return Comparator$_CC.$default$thenComparingLong(this, toLongFunction);
    }

    @Override // java.util.Comparator
    public /* synthetic */ Comparator thenComparingLong(java.util.function.ToLongFunction toLongFunction) {
        return thenComparingLong($r8$wrapper$java$util$function$ToLongFunction$_V_WRP.convert(toLongFunction));
    }
}
