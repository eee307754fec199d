/*
 * Orders alerts so pinned ones come before unpinned ones and, within the same pin state, later
 * creation times come before earlier ones. A missing creation date, or any exception such as a
 * null alert, leaves the pair comparing as equal.
 */
package com.pridalor.nm.comparator;

import com.pridalor.nm.model.AlertItem;

import java.util.Comparator;

public class AlertItemComparator implements Comparator<AlertItem> {
    @Override
    public int compare(AlertItem alertItem, AlertItem t1) {
        int result = 0;
        try {

            if (alertItem.isPinToTopInApp() == t1.isPinToTopInApp()) {

                // If either date is null, the result stays 0, so those alerts have no set order
                // against each other.
                if ((alertItem.getCreateDate() != null) && (t1.getCreateDate() != null)) {
                    if (alertItem.getCreateDate().getTimeInMillis() > t1.getCreateDate().getTimeInMillis()) {
                        result = -1;
                    } else if (alertItem.getCreateDate().getTimeInMillis() < t1.getCreateDate().getTimeInMillis()) {
                        result = 1;
                    }
                }
            } else {
                // The pin states differ here, so the pinned alert always sorts first.
                if (alertItem.isPinToTopInApp()) {
                    result = -1;
                } else {
                    result = 1;
                }
            }
        } catch (Exception e) {
            result = 0;
            e.printStackTrace();
        }
        return result;
    }
}
