package com.pridalor.nm.model;

import com.pridalor.nm.model.rest.response.Rank;

import java.util.ArrayList;

/**
 * One parsed page of the chat-members request: ranks, members, and the paging and level limits.
 */
public class MembersInfo {

    private final ArrayList<Rank> ranks;

    private final ArrayList<ChatMember> memberList;

    private final int maxIndex;

    private final int maxLevel;

    private final int memberCount;

    /**
     * membersWithLabel (initials and members, as NewChatFlowHelper.membersWithLabel builds it) is
     * not kept: the callers rebuild it from the member list.
     */
    public MembersInfo(ArrayList<Rank> ranks, ArrayList<ChatMember> memberList, ArrayList<?> membersWithLabel,
                       int maxIndex, int maxLevel, int memberCount) {
        this.ranks = ranks;
        this.memberList = memberList;
        this.maxIndex = maxIndex;
        this.maxLevel = maxLevel;
        this.memberCount = memberCount;
    }

    public ArrayList<Rank> getRanks() {
        return ranks;
    }

    public ArrayList<ChatMember> getMemberList() {
        return memberList;
    }

    public int getMaxIndex() {
        return maxIndex;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getMemberCount() {
        return memberCount;
    }
}
