package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.EventItem;

import java.util.List;

/**
 * Reply of the event delete request: the deleted events.
 */
public class EventDeleteResponse {

    @Expose
    @SerializedName("Events")
    private List<EventItem> events;

    public List<EventItem> getEvents() {
        return events;
    }
}
