package com.pridalor.nm.view.prospects;

import com.pridalor.nm.model.HistoryItemAdd;

import java.util.Comparator;

// Compares history items for the member list
public final class MemberListFragmentComparator implements Comparator {
    /**
     * A single shared instance. The private constructor prevents any others.
     */
    public static final MemberListFragmentComparator INSTANCE = new MemberListFragmentComparator();

    private MemberListFragmentComparator() {
    }

    @Override
    public final int compare(Object first, Object second) {
        // Both arguments must be HistoryItemAdd, or the casts throw ClassCastException.
        return MemberListFragment._lambda$showMembersList$17((HistoryItemAdd)first, (HistoryItemAdd)second);
    }
}
