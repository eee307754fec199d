/*
 * Gson model for a JSON object holding two arrays, "Members" and "ProspectStates", each mapped
 * onto a list field with a plain getter and setter. Both lists start null, so when a payload lacks
 * either key that getter returns null rather than an empty list.
 */
package com.pridalor.nm.model.cardshome.members;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.ProspectState;

import java.util.ArrayList;

public class Members {

    @SerializedName("Members")
    @Expose
    private ArrayList<MemberItem> members = null;
    @SerializedName("ProspectStates")
    @Expose
    private ArrayList<ProspectState> prospectStates = null;

    public ArrayList<MemberItem> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<MemberItem> members) {
        this.members = members;
    }

    public ArrayList<ProspectState> getProspectStates() {
        return prospectStates;
    }

    public void setProspectStates(ArrayList<ProspectState> prospectStates) {
        this.prospectStates = prospectStates;
    }
}
