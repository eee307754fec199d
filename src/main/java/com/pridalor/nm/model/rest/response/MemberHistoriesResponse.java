package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.HistoryItem;

import java.util.ArrayList;

/**
 * Reply of the member history request: the member's history entries.
 */
public class MemberHistoriesResponse {

    @Expose
    @SerializedName("MemberHistories")
    private ArrayList<HistoryItem> memberHistories;

    public ArrayList<HistoryItem> getMemberHistories() {
        return memberHistories;
    }
}
