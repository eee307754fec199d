/*
 * Orders members by history date-time in descending order, with members lacking one placed last;
 * unlike the other member comparator, names are ignored.
 */
package com.pridalor.nm.comparator;

import com.pridalor.nm.model.MemberItem;

import java.util.Comparator;

public class MemberItemComparatorActivity implements Comparator<MemberItem> {
    @Override
    public int compare(MemberItem memberItem, MemberItem t1) {
        if ((memberItem.getMemberHistoryDateTime() == null) && (t1.getMemberHistoryDateTime() == null)) {
            return 0;
        } else if (memberItem.getMemberHistoryDateTime() == null) {
            return 1;
        } else if (t1.getMemberHistoryDateTime() == null) {
            return -1;
        } else {
            // The arguments are swapped so that larger values sort first, which gives the
            // descending order.
            return t1.getMemberHistoryDateTime().compareTo(memberItem.getMemberHistoryDateTime());
        }
    }
}
