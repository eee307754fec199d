package com.pridalor.nm.model;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.R;
import com.pridalor.nm.util.LocStringUtil;

/**
 * App enums and the ints they travel as (JSON, prefs, bundles). The numbers are part of the
 * protocol: the server uses the same values. Unless noted, of(int) returns null for a value that
 * matches no constant.
 */
public class Types {

    /**
     * Alert list filter, sent as "Filter" (AlertListMessage).
     */
    public enum AlertFilterType {
        ALL(0), UNREAD(1), READ(2);

        private final int value;

        AlertFilterType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Alert read state. AlertItem maps the "Status" int with values()[status], so the value of a
     * constant must equal its ordinal.
     */
    public enum AlertStatusType {
        UNREAD, READ;

        public int getValue() {
            return ordinal();
        }
    }

    /**
     * A member's answer to an event invitation ("Attending" of an invitee; -1 = not invited).
     */
    public enum EventAttendingType {
        INVITED(0), ATTENDING(1);

        private final int value;

        EventAttendingType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static EventAttendingType of(int value) {
            for (EventAttendingType type : values()) {
                if (type.value == value) return type;
            }
            return null;
        }

        public String toString(FragmentActivity activity) {
            if (this == ATTENDING) {
                return LocStringUtil.getString(activity, R.string.EVENT_ATTENDING_LBL_TAG);
            }
            return LocStringUtil.getString(activity, R.string.EVENT_INVITED_LBL_TAG);
        }

        public int getColor(FragmentActivity activity) {
            if (this == ATTENDING) {
                return ContextCompat.getColor(activity, R.color.green1);
            }
            return ContextCompat.getColor(activity, R.color.color_state_1);
        }
    }

    /**
     * Whether an event is shown to everybody ("Global": 1 = YES, anything else NO).
     */
    public enum EventGlobalType {
        NO(0), YES(1);

        private final int value;

        EventGlobalType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public String toString(FragmentActivity activity) {
            return LocStringUtil.getString(activity, this == YES ? R.string.YES_LBL_TAG : R.string.NO_LBL_TAG);
        }
    }

    /**
     * Event kind ("Type" of an event); the server sends it and a modify echoes it back.
     */
    public enum EventType {
        STANDARD(0);

        private final int value;

        EventType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static EventType of(int value) {
            for (EventType type : values()) {
                if (type.value == value) return type;
            }
            return null;
        }
    }

    /**
     * State of a three-way-call helper ("Status" of a helper).
     */
    public enum HelperStatusType {
        PENDING(0), ACCEPTED(1);

        private final int value;

        HelperStatusType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static HelperStatusType of(int value) {
            for (HelperStatusType type : values()) {
                if (type.value == value) return type;
            }
            return null;
        }

        public String toString(FragmentActivity activity) {
            return LocStringUtil.getString(activity, this == ACCEPTED ? R.string.ACTIVE_LBL_TAG : R.string.PENDING_LBL_TAG);
        }
    }

    /**
     * Sort of the prospect list. The values 0 to MEMBER_SORT_MAX_VALUE - 1 are the rows of the
     * sort menu; MEMBER_SORT_MAX_VALUE means "not sorted" and has no row.
     */
    public enum MemberSortType {
        MEMBER_SORT_LAST_NAME(0), MEMBER_SORT_FIRST_NAME(1), MEMBER_SORT_ACTIVITY(2), MEMBER_SORT_MAX_VALUE(3);

        private final int value;

        MemberSortType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static MemberSortType of(int value) {
            for (MemberSortType type : values()) {
                if (type.value == value) return type;
            }
            return null;
        }

        public String getString(FragmentActivity activity) {
            switch (this) {
                case MEMBER_SORT_LAST_NAME:
                    return LocStringUtil.getString(activity, R.string.LAST_NAME_LBL_TAG);
                case MEMBER_SORT_FIRST_NAME:
                    return LocStringUtil.getString(activity, R.string.FIRST_NAME_LBL_TAG);
                case MEMBER_SORT_ACTIVITY:
                    return LocStringUtil.getString(activity, R.string.SORT_ACTIVITY_LBL_TAG);
                default:
                    return "";
            }
        }
    }

    /**
     * App mode of the logged-in user ("AppMode"); an unknown value is NONE.
     */
    public enum RoleType {
        NONE(0), DISTRIBUTOR(1);

        private final int value;

        RoleType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static RoleType of(int value) {
            for (RoleType type : values()) {
                if (type.value == value) return type;
            }
            return NONE;
        }
    }

    /**
     * What the send flow sends ("memberTemplateViewType" of the send view arguments).
     */
    public enum SendType {
        NONE(0), MEMBER(1), EVENT(2);

        private final int value;

        SendType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static SendType of(int value) {
            for (SendType type : values()) {
                if (type.value == value) return type;
            }
            return null;
        }
    }

    /**
     * Filter of the three-way-call helper list.
     */
    public enum ThreeWayCallFilterType {
        ALL, ACTIVE, PENDING
    }

    /**
     * Whether the app version reported to the server is a new install or an upgrade.
     */
    public enum UpgradeType {
        UPGRADE_TYPE_INSTALL(0), UPGRADE_TYPE_UPGRADE(1);

        private final int value;

        UpgradeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Page of the event list: the list or the month calendar (stored as the page index); an
     * unknown value is VIEW_MONTH.
     */
    public enum ViewType {
        VIEW_LIST(0), VIEW_MONTH(1);

        private final int value;

        ViewType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static ViewType of(int value) {
            for (ViewType type : values()) {
                if (type.value == value) return type;
            }
            return VIEW_MONTH;
        }
    }

    /**
     * Kind of web page screen ("webScreenType"); an unknown value is NO_TYPE.
     */
    public enum WebViewType {
        NO_TYPE(0);

        private final int value;

        WebViewType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static WebViewType of(int value) {
            for (WebViewType type : values()) {
                if (type.value == value) return type;
            }
            return NO_TYPE;
        }
    }

    /**
     * How a YouTube video is played; travels as its string (intent extra "YOUTUBE_ERROR_METHOD").
     * An unknown or empty string is YOUTUBE_PLAYER_API.
     */
    public enum YouTubePlayerType {
        YOUTUBE_PLAYER_API("YOUTUBE_PLAYER_API"),
        YOUTUBE_PLAYER_INT_HTML("YOUTUBE_PLAYER_INT_HTML"),
        YOUTUBE_PLAYER_EXT_HTML("YOUTUBE_PLAYER_EXT_HTML"),
        YOUTUBE_PLAYER_EXT_APP("YOUTUBE_PLAYER_EXT_APP");

        private final String value;

        YouTubePlayerType(String value) {
            this.value = value;
        }

        public String getString() {
            return value;
        }

        public static YouTubePlayerType of(String value) {
            for (YouTubePlayerType type : values()) {
                if (type.value.equals(value)) return type;
            }
            return YOUTUBE_PLAYER_API;
        }
    }
}
