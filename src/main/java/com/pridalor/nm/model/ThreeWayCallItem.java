package com.pridalor.nm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.helper.Lib;

import java.util.Calendar;

/**
 * A helper (upline) of the three-way-call screen. The server sends the person, the helper status
 * and its date; the call-request fields are kept by the screen while a call request runs.
 */
public class ThreeWayCallItem {

    @Expose
    @SerializedName("DistributorId")
    public String distributorId;

    @Expose
    @SerializedName("FirstName")
    public String firstName;

    @Expose
    @SerializedName("LastName")
    public String lastName;

    @Expose
    @SerializedName("Status")
    private int statusInt = -1;

    @Expose
    @SerializedName("StatusDateTime")
    private String statusDateTime;

    /**
     * Id of the running call request.
     */
    public transient int requestId = -1;

    /**
     * 0 = no answer to the call request yet, anything else = answered.
     */
    public transient int requestStatus = 0;

    /**
     * Server text of the answered call request.
     */
    public transient String requestStatusStr;

    public transient boolean waitingForCallResponse = false;

    public Types.HelperStatusType getStatus() {
        return Types.HelperStatusType.of(statusInt);
    }

    /**
     * Parsed from the API date string ("yyyy-MM-dd HH:mm", UTC); null when there is none.
     */
    public Calendar getStatusDateTime() {
        if (statusDateTime == null) {
            return null;
        }
        return Lib.ApiStringToDate(statusDateTime);
    }
}
