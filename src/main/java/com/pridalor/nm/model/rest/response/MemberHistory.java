package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A member's history summary after a history entry was added or deleted (the same three values
 * MemberItem carries); MemberId 0 = no member.
 */
public class MemberHistory {

    @Expose
    @SerializedName("MemberId")
    private int memberId;

    @Expose
    @SerializedName("MemberHistoryDate")
    private String memberHistoryDate;

    @Expose
    @SerializedName("MemberHistoryStatus")
    private String memberHistoryStatus;

    @Expose
    @SerializedName("MemberHistoryText")
    private String memberHistoryText;

    public int getMemberId() {
        return memberId;
    }

    public String getMemberHistoryDate() {
        return memberHistoryDate;
    }

    public String getMemberHistoryStatus() {
        return memberHistoryStatus;
    }

    public String getMemberHistoryText() {
        return memberHistoryText;
    }
}
