package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A member rank of the chat member filters ("Ranks" of the chat-members reply), ordered by id.
 * checked is the state of its filter check box.
 */
public class Rank implements Comparable<Rank> {

    @Expose
    @SerializedName("Id")
    private int id;

    @Expose
    @SerializedName("Text")
    private String text;

    private boolean checked = false;

    public Rank(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int compareTo(Rank o) {
        return Integer.compare(id, o.id);
    }
}
