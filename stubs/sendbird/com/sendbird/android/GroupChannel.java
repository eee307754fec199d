// Stand-in for the chat service SDK (not served by any registry): a plain, in-memory version
// written from the app's calls.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A chat channel between its members. All channels live in this process (see SendBird); one
 * object stands for each channel, so a change made through it is seen by every holder.
 * Reading needs no connection; every change and everything "my" needs a connected user
 * (SendBird.connect), else the handler gets an error.
 */
public class GroupChannel {

    /**
     * Concurrent, as are the members of each channel: the backend changes members from its own
     * threads (updateMembersFromServer).
     */
    private static final Map<String, GroupChannel> channels = new ConcurrentHashMap<>();

    /**
     * Service-wide order of channel creations and messages, used for message ids and for
     * sorting channels by their latest activity.
     */
    private static long sequence;

    private final String url;
    private String name;
    private String coverUrl;
    private String data;
    private final boolean distinct;
    private final boolean isSuper;
    private final User creator;
    private long lastActivity;

    private final Set<String> memberIds = new CopyOnWriteArraySet<>();
    private final List<UserMessage> messages = new ArrayList<>();
    private final Map<String, PushTriggerOption> pushOptions = new HashMap<>();

    /**
     * Members who hid the channel, with whether a new message shows it to them again.
     */
    private final Map<String, Boolean> hiddenBy = new HashMap<>();

    /**
     * Per member: messages up to this id are not shown to them (hide with previous messages).
     */
    private final Map<String, Long> messageOffset = new HashMap<>();

    /**
     * Per member: the last message id they have read.
     */
    private final Map<String, Long> readUpTo = new HashMap<>();

    private GroupChannel(String url, String name, String coverUrl, String data, boolean distinct, User creator) {
        this.url = url;
        this.name = name;
        this.coverUrl = coverUrl;
        this.data = data;
        this.distinct = distinct;
        this.isSuper = !distinct;
        this.creator = creator;
        this.lastActivity = ++sequence;
    }

    /**
     * Makes a channel of the connected user and userIds; unknown ids become users named by their
     * id. A distinct channel is a conversation between exactly these people: when one already
     * exists it is returned (and shown again to the connected user) instead of a new one. A
     * channel made with isDistinct false is a group (isSuper() true), with name, cover and data
     * as given; the connected user is its creator. customType is accepted and not used here.
     */
    public static void createChannelWithUserIds(List<String> userIds, boolean isDistinct, String name,
                                                String coverUrl, String data, String customType,
                                                GroupChannelCreateHandler handler) {
        User me = SendBird.getCurrentUser();
        if (me == null) {
            SendBird.post(() -> handler.onResult(null, SendBird.notConnected()));
            return;
        }

        Set<String> ids = new LinkedHashSet<>();
        ids.add(me.userId);
        ids.addAll(userIds);

        if (isDistinct) {
            for (GroupChannel channel : channels.values()) {
                if (channel.distinct && channel.memberIds.equals(ids)) {
                    channel.hiddenBy.remove(me.userId);
                    SendBird.post(() -> handler.onResult(channel, null));
                    return;
                }
            }
        }

        GroupChannel channel = new GroupChannel("channel_" + UUID.randomUUID(), name, coverUrl, data,
                isDistinct, me);
        for (String id : ids) {
            SendBird.user(id);
            channel.memberIds.add(id);
        }
        channels.put(channel.url, channel);
        SendBird.post(() -> handler.onResult(channel, null));
    }

    /**
     * The channel with this url, or an error when there is none (never made, or deleted).
     */
    public static void getChannel(String channelUrl, GroupChannelGetHandler handler) {
        GroupChannel channel = channels.get(channelUrl);
        if (channel == null) {
            SendBird.post(() -> handler.onResult(null, new SendBirdException("Channel not found: " + channelUrl)));
        } else {
            SendBird.post(() -> handler.onResult(channel, null));
        }
    }

    /**
     * The connected user's channels that they have not hidden, latest activity first.
     */
    public static void getMyChannels(GroupChannelListHandler handler) {
        User me = SendBird.getCurrentUser();
        if (me == null) {
            SendBird.post(() -> handler.onResult(null, SendBird.notConnected()));
            return;
        }
        List<GroupChannel> mine = new ArrayList<>();
        for (GroupChannel channel : channels.values()) {
            if (channel.memberIds.contains(me.userId) && !channel.hiddenBy.containsKey(me.userId)) {
                mine.add(channel);
            }
        }
        mine.sort((a, b) -> Long.compare(b.lastActivity, a.lastActivity));
        SendBird.post(() -> handler.onResult(mine, null));
    }

    /**
     * What the service's server-side API does for the app's backend: puts users into a channel
     * (unknown ids become users named by their id; members already in it stay as they are) and
     * takes others out, with no user connected. Runs on the caller's thread; an unknown channel
     * is left alone.
     */
    public static void updateMembersFromServer(String channelUrl, List<String> add, List<String> remove) {
        GroupChannel channel = channels.get(channelUrl);
        if (channel == null) {
            return;
        }
        for (String id : add) {
            SendBird.user(id);
            channel.memberIds.add(id);
        }
        channel.memberIds.removeAll(remove);
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getData() {
        return data;
    }

    /**
     * True for a group made with isDistinct false, false for a distinct conversation.
     */
    public boolean isSuper() {
        return isSuper;
    }

    public User getCreator() {
        return creator;
    }

    /**
     * The current members, as snapshots of their users.
     */
    public List<Member> getMembers() {
        List<Member> members = new ArrayList<>();
        for (String id : memberIds) {
            members.add(new Member(SendBird.user(id)));
        }
        return members;
    }

    /**
     * The messages the connected user may see, oldest first.
     */
    public List<UserMessage> getMessages() {
        User me = SendBird.getCurrentUser();
        long offset = me == null ? 0 : messageOffset.getOrDefault(me.userId, 0L);
        List<UserMessage> visible = new ArrayList<>();
        for (UserMessage message : messages) {
            if (message.messageId > offset) {
                visible.add(message);
            }
        }
        return visible;
    }

    /**
     * Messages from others that the connected user has not read (see markAsRead).
     */
    public int getUnreadMessageCount() {
        User me = SendBird.getCurrentUser();
        if (me == null) {
            return 0;
        }
        long read = readUpTo.getOrDefault(me.userId, 0L);
        int count = 0;
        for (UserMessage message : getMessages()) {
            if (message.messageId > read && !message.getSender().userId.equals(me.userId)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Marks every message so far as read by the connected user.
     */
    public void markAsRead() {
        User me = SendBird.getCurrentUser();
        if (me != null) {
            readUpTo.put(me.userId, sequence);
        }
    }

    /**
     * Appends a text message from the connected user, who must be a member. Members who hid the
     * channel allowing it to come back see it again.
     */
    public void sendUserMessage(String message, SendUserMessageHandler handler) {
        User me = SendBird.getCurrentUser();
        SendBirdException error = checkMember(me);
        if (error != null) {
            SendBird.post(() -> handler.onSent(null, error));
            return;
        }
        UserMessage sent = new UserMessage(++sequence, me, message, System.currentTimeMillis());
        messages.add(sent);
        lastActivity = sent.messageId;
        readUpTo.put(me.userId, sent.messageId);
        hiddenBy.values().removeIf(autoUnhide -> autoUnhide);
        SendBird.post(() -> handler.onSent(sent, null));
    }

    /**
     * The connected user's push setting for this channel; ALL unless changed.
     */
    public PushTriggerOption getMyPushTriggerOption() {
        User me = SendBird.getCurrentUser();
        return me == null ? PushTriggerOption.ALL : pushOptions.getOrDefault(me.userId, PushTriggerOption.ALL);
    }

    public void setMyPushTriggerOption(PushTriggerOption option, GroupChannelSetMyPushTriggerOptionHandler handler) {
        User me = SendBird.getCurrentUser();
        SendBirdException error = checkMember(me);
        if (error == null) {
            pushOptions.put(me.userId, option);
        }
        SendBird.post(() -> handler.onResult(error));
    }

    public void updateChannel(String name, String coverUrl, String data, GroupChannelUpdateHandler handler) {
        SendBirdException error = checkMember(SendBird.getCurrentUser());
        if (error == null) {
            this.name = name;
            this.coverUrl = coverUrl;
            this.data = data;
        }
        SendBird.post(() -> handler.onResult(this, error));
    }

    /**
     * Removes the channel for everyone; getChannel no longer finds it.
     */
    public void delete(GroupChannelDeleteHandler handler) {
        SendBirdException error = checkMember(SendBird.getCurrentUser());
        if (error == null) {
            channels.remove(url);
        }
        SendBird.post(() -> handler.onResult(error));
    }

    /**
     * Hides the channel from the connected user's list. hidePreviousMessages also hides the
     * messages so far from them; allowAutoUnhide lets the next message show the channel again.
     */
    public void hide(boolean hidePreviousMessages, boolean allowAutoUnhide, GroupChannelHideHandler handler) {
        User me = SendBird.getCurrentUser();
        SendBirdException error = checkMember(me);
        if (error == null) {
            hiddenBy.put(me.userId, allowAutoUnhide);
            if (hidePreviousMessages) {
                messageOffset.put(me.userId, sequence);
            }
        }
        SendBird.post(() -> handler.onResult(error));
    }

    /**
     * The connected user stops being a member.
     */
    public void leave(GroupChannelLeaveHandler handler) {
        User me = SendBird.getCurrentUser();
        SendBirdException error = checkMember(me);
        if (error == null) {
            memberIds.remove(me.userId);
            pushOptions.remove(me.userId);
            hiddenBy.remove(me.userId);
            messageOffset.remove(me.userId);
            readUpTo.remove(me.userId);
        }
        SendBird.post(() -> handler.onResult(error));
    }

    /**
     * Null when user is connected, a member and the channel still exists; else the error.
     */
    private SendBirdException checkMember(User user) {
        if (user == null) {
            return SendBird.notConnected();
        }
        if (!channels.containsKey(url)) {
            return new SendBirdException("Channel not found: " + url);
        }
        if (!memberIds.contains(user.userId)) {
            return new SendBirdException("Not a member of this channel");
        }
        return null;
    }

    public interface GroupChannelCreateHandler {
        void onResult(GroupChannel groupChannel, SendBirdException e);
    }

    public interface GroupChannelGetHandler {
        void onResult(GroupChannel groupChannel, SendBirdException e);
    }

    public interface GroupChannelListHandler {
        void onResult(List<GroupChannel> channels, SendBirdException e);
    }

    public interface GroupChannelUpdateHandler {
        void onResult(GroupChannel groupChannel, SendBirdException e);
    }

    public interface GroupChannelDeleteHandler {
        void onResult(SendBirdException e);
    }

    public interface GroupChannelHideHandler {
        void onResult(SendBirdException e);
    }

    public interface GroupChannelLeaveHandler {
        void onResult(SendBirdException e);
    }

    public interface GroupChannelSetMyPushTriggerOptionHandler {
        void onResult(SendBirdException e);
    }

    public interface SendUserMessageHandler {
        void onSent(UserMessage message, SendBirdException e);
    }

    public enum PushTriggerOption {
        ALL,
        OFF
    }
}
