package com.pridalor.nm.model;

import com.pridalor.nm.model.rest.response.Rank;

import java.util.ArrayList;

/**
 * A rank with the members chosen under it (new chat / add members).
 */
public class ChatRankGroup {

    private final Rank rank;

    private final ArrayList<ChatMember> reps;

    public ChatRankGroup(Rank rank, ArrayList<ChatMember> reps) {
        this.rank = rank;
        this.reps = reps;
    }

    public Rank getRank() {
        return rank;
    }

    public ArrayList<ChatMember> getReps() {
        return reps;
    }
}
