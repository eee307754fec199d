package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.AlertItem;

import java.util.List;

/**
 * Reply of the alert list and alert update requests.
 */
public class AlertsResponse {

    @Expose
    @SerializedName("Alerts")
    private List<AlertItem> alerts;

    public List<AlertItem> getAlerts() {
        return alerts;
    }
}
