/*
 * Callbacks for showing or deleting an event, picking a date, and switching between list and
 * calendar views.
 */
package com.pridalor.nm.listener;

import com.pridalor.nm.model.EventItem;

import java.util.Calendar;

public interface EventsListener {
    void onEventDetails(EventItem item);
    void onEventDelete(int id);
    void onSelectedDate(Calendar date);
    void onListVisible();
    void onCalendarVisible();
}
