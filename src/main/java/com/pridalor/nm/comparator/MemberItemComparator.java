/*
 * Places members that have a history date-time before those without one. Dated members are then
 * ordered by last name ignoring case, and a tie falls back to a case-sensitive first-name
 * comparison. Any exception gives 0.
 */
package com.pridalor.nm.comparator;

import com.pridalor.nm.model.MemberItem;

import java.util.Comparator;

public class MemberItemComparator implements Comparator<MemberItem> {
    @Override
    public int compare(MemberItem member, MemberItem t1) {
        int result = 0;
        try {
            if ((member.getMemberHistoryDateTime() == null) && (t1.getMemberHistoryDateTime() == null)) {
                result = 0;
            } else if (member.getMemberHistoryDateTime() == null) {
                result = 1;
            } else if (t1.getMemberHistoryDateTime() == null) {
                result = -1;
            } else {
                // The date-time only decides which group a member is in; its value plays no part
                // in this ordering.
                if (member.getLastName().toLowerCase().equals(t1.getLastName().toLowerCase())) {
                    result = member.getFirstName().compareTo(t1.getFirstName());
                } else {
                    result = member.getLastName().toLowerCase().compareTo(t1.getLastName().toLowerCase());
                }
            }
        } catch (Exception e) {
            result = 0;
            e.printStackTrace();
        }
        return result;
    }
}
