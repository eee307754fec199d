package com.pridalor.nm.model.cardshome.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.EventItem;

import java.util.List;

/**
 * Data of the home "events" card: the "Events" array; null when absent.
 */
public class Events {
    @Expose
    @SerializedName("Events")
    private List<EventItem> events = null;

    public List<EventItem> getEvents() {
        return events;
    }
}
