package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.AlertItem;

import java.util.List;

/**
 * Reply of the alert list and alert update requests. It also carries the account's number of
 * unread alerts, as Globals.setUnreadAlertCount takes it, and for one page of a partial list
 * whether more alerts follow.
 */
public class AlertsResponse {

    @Expose
    @SerializedName("Alerts")
    private List<AlertItem> alerts;

    @Expose
    @SerializedName("UnreadAlertCount")
    private String unreadAlertCount;

    @Expose
    @SerializedName("MoreAlerts")
    private int moreAlerts;

    public List<AlertItem> getAlerts() {
        return alerts;
    }

    /** Null when the reply has no count. */
    public String getUnreadAlertCount() {
        return unreadAlertCount;
    }

    public boolean hasMoreAlerts() {
        return moreAlerts == 1;
    }
}
