package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.EventItem;
import com.pridalor.nm.model.MemberItem;

import java.util.ArrayList;

/**
 * Reply of the event create, modify and attend requests: the event as stored, a message for the
 * user, and after a create the members the user may invite.
 */
public class EventCreateAttendResponse {

    @Expose
    @SerializedName("Event")
    private EventItem event;

    @Expose
    @SerializedName("Text")
    private String text;

    @Expose
    @SerializedName("Members")
    private ArrayList<MemberItem> members;

    public EventItem getEvent() {
        return event;
    }

    public String getText() {
        return text;
    }

    public ArrayList<MemberItem> getMembers() {
        return members;
    }
}
