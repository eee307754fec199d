package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the history add and delete requests: the member's new history summary.
 */
public class MemberUpdatedHistoriesResponse {

    @Expose
    @SerializedName("MemberHistory")
    private MemberHistory memberHistory;

    public MemberHistory getMemberHistory() {
        return memberHistory;
    }
}
