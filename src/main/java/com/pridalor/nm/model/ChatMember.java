package com.pridalor.nm.model;

/**
 * A member the user can chat with, as listed by the chat-members request. Members are equal when
 * their login ids are, so a member picked from one page is found again in a reloaded list.
 */
public class ChatMember {

    private final String firstName;

    private final String lastName;

    private final String loginId;

    private final int hasApp;

    /**
     * Rank id as sent by the server (a numeric string).
     */
    private final String rank;

    private final String rankName;

    /**
     * 1 when the row is checked in a picker, else 0.
     */
    private int isChecked = 0;

    /**
     * The image URL and the level of the server row are not kept: nothing reads them.
     */
    public ChatMember(String firstName, String lastName, String loginId, String image, int hasApp,
                      int level, String rank, String rankName) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.loginId = loginId;
        this.hasApp = hasApp;
        this.rank = rank;
        this.rankName = rankName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getRank() {
        return rank;
    }

    public String getRankName() {
        return rankName;
    }

    public int getHasApp() {
        return hasApp;
    }

    public int getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(int checked) {
        this.isChecked = checked;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof ChatMember)) return false;
        ChatMember other = (ChatMember) obj;
        return loginId != null && loginId.equals(other.loginId);
    }

    @Override
    public int hashCode() {
        return loginId != null ? loginId.hashCode() : 0;
    }
}
