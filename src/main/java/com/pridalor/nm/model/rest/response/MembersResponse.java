package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.HistoryItemAdd;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.ProspectState;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the member list request (members with their lookups) and of the event invitees
 * request (the event's members under "Event"). Absent keys stay null.
 */
public class MembersResponse {

    @Expose
    @SerializedName("Members")
    private ArrayList<MemberItem> members;

    @Expose
    @SerializedName("Event")
    private EventMembers event;

    @Expose
    @SerializedName("ProspectStates")
    private ArrayList<ProspectState> prospectStates;

    @Expose
    @SerializedName("AddHistories")
    private List<HistoryItemAdd> addHistories;

    @Expose
    @SerializedName("Countries")
    private ArrayList<Countries> countries;

    @Expose
    @SerializedName("Languages")
    private ArrayList<Language> languages;

    @Expose
    @SerializedName("FlagBaseUrl")
    private String flagBaseUrl;

    /**
     * 1 = on; the member details screen takes it as its "show congratulations" flag.
     */
    @Expose
    @SerializedName("ShowProspectTransparency")
    private int showProspectTransparency;

    public ArrayList<MemberItem> getMembers() {
        return members;
    }

    public EventMembers getEvent() {
        return event;
    }

    public ArrayList<ProspectState> getProspectStates() {
        return prospectStates;
    }

    public List<HistoryItemAdd> getAddHistories() {
        return addHistories;
    }

    public ArrayList<Countries> getCountries() {
        return countries;
    }

    public ArrayList<Language> getLanguages() {
        return languages;
    }

    public String getFlagBaseUrl() {
        return flagBaseUrl;
    }

    public int getShowProspectTransparency() {
        return showProspectTransparency;
    }

    /**
     * The invited members of an event, each with its "Attending".
     */
    public static class EventMembers {

        @Expose
        @SerializedName("Members")
        private ArrayList<MemberItem> members;

        public ArrayList<MemberItem> getMembers() {
            return members;
        }
    }
}
