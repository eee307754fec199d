package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the call request to a helper: the request id and the seconds to wait before asking
 * for its status.
 */
public class HelperRequestResponse {

    @Expose
    @SerializedName("RequestId")
    private int requestId = -1;

    @Expose
    @SerializedName("DistributorId")
    private String distributorId;

    @Expose
    @SerializedName("StatusRequestDelay")
    private int statusRequestDelay;

    public int getRequestId() {
        return requestId;
    }

    public String getDistributorId() {
        return distributorId;
    }

    public int getStatusRequestDelay() {
        return statusRequestDelay;
    }
}
