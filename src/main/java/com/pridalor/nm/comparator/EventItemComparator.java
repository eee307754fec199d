/*
 * Sorts events by date in ascending order, comparing millisecond times; any exception, such as
 * from a null date, gives 0.
 */
package com.pridalor.nm.comparator;

import com.pridalor.nm.model.EventItem;

import java.util.Comparator;

public class EventItemComparator implements Comparator<EventItem> {
    @Override
    public int compare(EventItem memberItem, EventItem t1) {
        int result = 0;
        try {
            // Example: 1000 ms against 2000 ms gives -1, so the earlier event comes first.
            if (memberItem.getDate().getTimeInMillis() > t1.getDate().getTimeInMillis()) {
                result = 1;
            } else if (memberItem.getDate().getTimeInMillis() < t1.getDate().getTimeInMillis()) {
                result = -1;
            }
        } catch (Exception e) {
            result = 0;
            e.printStackTrace();
        }
        return result;
    }
}
