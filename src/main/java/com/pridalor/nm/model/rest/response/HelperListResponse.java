package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.ThreeWayCallItem;

import java.util.List;

/**
 * Reply of the helper list request: the helpers and the label the company uses for a
 * distributor id.
 */
public class HelperListResponse {

    @Expose
    @SerializedName("Helpers")
    private List<ThreeWayCallItem> helpers;

    @Expose
    @SerializedName("DistributionLBL")
    private String distributionLBL;

    public List<ThreeWayCallItem> getHelpers() {
        return helpers;
    }

    public String getDistributionLBL() {
        return distributionLBL;
    }
}
