package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the call-request status request: 0 = the helper has not answered yet, any other value
 * = answered, with the text to show.
 */
public class HelperRequestStatusResponse {

    @Expose
    @SerializedName("RequestId")
    private int requestId = -1;

    @Expose
    @SerializedName("DistributorId")
    private String distributorId;

    @Expose
    @SerializedName("RequestStatus")
    private int requestStatus;

    @Expose
    @SerializedName("Text")
    private String text;

    public int getRequestId() {
        return requestId;
    }

    public String getDistributorId() {
        return distributorId;
    }

    public int getRequestStatus() {
        return requestStatus;
    }

    public String getText() {
        return text;
    }
}
