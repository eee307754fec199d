package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.EventItem;

import java.util.List;

/**
 * Reply of the event list request: the events with the search that produced them (postal code
 * and distance), the categories and languages for new events, and the flags of the screen
 * (1 = on).
 */
public class EventsListResponse {

    @Expose
    @SerializedName("Events")
    private List<EventItem> events;

    @Expose
    @SerializedName("Categories")
    private List<Category> categories;

    @Expose
    @SerializedName("Languages")
    private List<Language> languages;

    @Expose
    @SerializedName("DefaultLanguage")
    private Language defaultLanguage;

    @Expose
    @SerializedName("PostalCode")
    private String postalCode;

    @Expose
    @SerializedName("DistanceInMile")
    private String distanceInMile;

    @Expose
    @SerializedName("RemindersEnabled")
    private int remindersEnabled;

    @Expose
    @SerializedName("ShowProspectConsent")
    private int showProspectConsent;

    public List<EventItem> getEvents() {
        return events;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<Language> getLanguages() {
        return languages;
    }

    public Language getDefaultLanguage() {
        return defaultLanguage;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getDistanceInMile() {
        return distanceInMile;
    }

    public int getRemindersEnabled() {
        return remindersEnabled;
    }

    public int getShowProspectConsent() {
        return showProspectConsent;
    }
}
