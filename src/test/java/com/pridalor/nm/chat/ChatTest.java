package com.pridalor.nm.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.slider.Slider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;
import com.pridalor.nm.view.chat.ChatSendBirdWrapperFragment;
import com.pridalor.nm.view.chat.ChatSettingsFragment;
import com.pridalor.nm.view.chat.ChatSettingsMembersFragment;
import com.pridalor.nm.view.home.MainViewFragment;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.Member;
import com.sendbird.uikit.fragments.ChannelListFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.Store;

/**
 * Chat (J12): the chat list and new chats from the menu, the chat screen and its settings,
 * against the server stand-in (members by rank) and the in-memory chat service. The screen is as
 * tall as most phones: the default 470dp leaves room for two rows in a bottom sheet.
 */
@Config(qualifiers = "h800dp")
public class ChatTest extends AppTestBase {

    private static final String ERROR = "Something went wrong. Please try again.";

    @Test
    public void newGroupChatWithMembersPickedByName() {
        loginAsDemo();
        String url = startGroupChat("Team", "Grace Lee", "Hugo Brown");

        assertNotNull(textView("Team"));
        assertEquals("[demo, grace.lee, hugo.brown]", memberIds(channel(url)).toString());
        assertEquals("[{\"RankId\":2,\"Text\":\"Silver\",\"Members\":[\"grace.lee\"]},"
                + "{\"RankId\":1,\"Text\":\"Distributor\",\"Members\":[\"hugo.brown\"]}]",
                server.store().channelRankMembers(url).toString());
    }

    @Test
    public void newGroupChatWithMembersPickedByRank() {
        loginAsDemo();
        newChat();
        waitFor(() -> find("Grace Lee") != null);
        tap("Filter");
        tap("Gold");
        tap("Apply");
        waitFor(() -> find("Filtered results") != null);
        tap("Gold");
        waitFor(() -> find("Jamal Wright") != null);
        tap("Jamal Wright");
        tap("Done");
        assertNotNull(find("Gold (1)"));
        tap("Next");
        String url = create("Gold team");

        assertNotNull(textView("Gold team"));
        assertNotNull(textView("1 members"));
        assertEquals("[demo, jamal.wright]", memberIds(channel(url)).toString());
        assertEquals("[{\"RankId\":3,\"Text\":\"Gold\",\"Members\":[\"jamal.wright\"]}]",
                server.store().channelRankMembers(url).toString());
    }

    /** The level filter: the rank sheet lists only the members down to the level chosen. */
    @Test
    public void levelFilterKeepsDeeperMembersOut() {
        loginAsDemo();
        newChat();
        waitFor(() -> find("Grace Lee") != null);
        tap("Filter");
        ((Slider) view(R.id.slider_level)).setValue(1);
        tap("Apply");
        waitFor(() -> find("Filtered results") != null);
        tap("Distributor");
        waitFor(() -> find("Hugo Brown") != null);
        assertNull(find("Keiko Sato"));
        assertNull(find("Irene Novak"));
    }

    /** "All" picks everyone who has the app; rows tapped then are left out. */
    @Test
    public void allModeAddsEveryoneWithTheAppButTheMembersLeftOut() {
        loginAsDemo();
        newChat();
        waitFor(() -> find("Grace Lee") != null);
        tap("All");
        tap("Grace Lee");
        tap("Next");
        String url = create("Everyone");

        waitFor(() -> textView("3 members") != null);
        assertEquals("[demo, hugo.brown, jamal.wright, keiko.sato]", memberIds(channel(url)).toString());
        assertEquals("[{\"RankId\":1,\"Text\":\"Distributor\",\"Members\":[\"hugo.brown\",\"keiko.sato\"]},"
                + "{\"RankId\":3,\"Text\":\"Gold\",\"Members\":[\"jamal.wright\"]}]",
                server.store().channelRankMembers(url).toString());
    }

    @Test
    public void settingsRenameMuteAndUnmute() {
        loginAsDemo();
        String url = startGroupChat("Team", "Grace Lee", "Hugo Brown");
        openSettings();

        tap("Edit");
        ((EditText) view(R.id.et_chat_title_settings)).setText("Dream team");
        tap("Save");
        assertEquals("Dream team", channel(url).getName());
        assertEquals("Dream team", ((TextView) view(R.id.tv_chat_title)).getText().toString());

        View mute = view(R.id.switch_notification_chat_settings);
        click(mute);
        assertEquals(GroupChannel.PushTriggerOption.OFF, channel(url).getMyPushTriggerOption());
        click(mute);
        assertEquals(GroupChannel.PushTriggerOption.ALL, channel(url).getMyPushTriggerOption());
    }

    /** Gallery pick → S3 upload → the group's cover is the uploaded picture. */
    @Test
    public void settingsChangeGroupPicture() throws Exception {
        loginAsDemo();
        String url = startGroupChat("Team", "Grace Lee", "Hugo Brown");
        openSettings();

        click(view(R.id.btn_change_picture));
        tap("Gallery");
        File picture = new File(activity.getCacheDir(), "cover.png");
        Files.copy(Paths.get("stubs/server/data/img/avatar.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        waitFor(() -> !channel(url).getCoverUrl().isEmpty());
        String key = "nm/group_chat/" + url + "/CHAT_PICTURE.jpg";
        assertEquals("https://example-media.s3.us-east-1.amazonaws.com/" + key, channel(url).getCoverUrl());
        assertNotNull(server.store().awsObject("example-media", key));
    }

    @Test
    public void settingsListAddAndRemoveMembers() {
        loginAsDemo();
        String url = startGroupChat("Team", "Grace Lee", "Hugo Brown");
        openSettings();
        waitFor(() -> textView("Silver") != null && textView("Distributor") != null);

        addJamalWright();
        assertTrue(server.store().channelRankMembers(url).toString().contains("jamal.wright"));

        removeGraceLee();
        assertFalse(server.store().channelRankMembers(url).toString().contains("grace.lee"));
    }

    /** A member the server no longer has in the chat cannot be removed: the user is told. */
    @Test
    public void refusedRemovalIsShownAndTheMemberStays() {
        loginAsDemo();
        String url = startGroupChat("Team", "Grace Lee", "Hugo Brown");
        openSettings();
        waitFor(() -> textView("Silver") != null);
        tap("Silver");
        waitFor(() -> find("Grace Lee") != null);
        server.store().removeChannelMembers(url, 2, List.of("grace.lee"));

        click(view(R.id.iv_remove_chat_member));
        tap("OK");
        waitFor(() -> find("Something went wrong. Please try again.") != null);
        assertNotNull(find("Grace Lee"));
    }

    @Test
    public void leaveGroupChat() {
        loginAsDemo();
        String url = startGroupChat("Team", "Grace Lee", "Hugo Brown");
        openSettings();

        tap("Leave Chat");
        tap("OK");
        waitFor(() -> top() instanceof ChannelListFragment);
        assertEquals("[grace.lee, hugo.brown]", memberIds(channel(url)).toString());
    }

    @Test
    public void deleteGroupChat() {
        loginAsDemo();
        String url = startGroupChat("Team", "Grace Lee", "Hugo Brown");
        openSettings();

        tap("Delete Group");
        tap("OK");
        waitFor(() -> top() instanceof ChannelListFragment && server.store().channelRankMembers(url).size() == 0);
        assertNull(channel(url));
    }

    /** One member makes a one-to-one chat; deleting it only hides it from the user. */
    @Test
    public void oneToOneChatIsHiddenNotDeleted() {
        loginAsDemo();
        newChat();
        waitFor(() -> find("Hugo Brown") != null);
        tap("Hugo Brown");
        tap("Next");
        waitFor(() -> top() instanceof ChatSendBirdWrapperFragment && textView("hugo.brown") != null);
        String url = ((ChatSendBirdWrapperFragment) top()).mChannelUrl;
        assertFalse(channel(url).isSuper());
        openSettings();
        assertNull(find("Leave Chat"));

        tap("Delete Group");
        tap("OK");
        waitFor(() -> top() instanceof ChannelListFragment);
        assertNotNull(channel(url));
        List<String> mine = new ArrayList<>();
        GroupChannel.getMyChannels((channels, e) -> channels.forEach(c -> mine.add(c.getUrl())));
        idle();
        assertFalse(mine.contains(url));
    }

    /**
     * The menu's chat entry lists the user's chats: one opens again with its messages; one left
     * or deleted is gone from the list.
     */
    @Test
    public void chatListReopensChatsAndDropsThoseLeftOrDeleted() {
        loginAsDemo();
        String url = startGroupChat("Book club", "Grace Lee", "Hugo Brown");
        EditText input = editTexts().stream().filter(e -> "Enter message".contentEquals(e.getHint())).findFirst().get();
        input.setText("See you at eight");
        click(((ViewGroup) input.getParent()).getChildAt(1));
        activity.onBackPressed();
        activity.onBackPressed();
        waitFor(() -> top() instanceof MainViewFragment);

        openChats();
        click(inList("Book club"));
        waitFor(() -> top() instanceof ChatSendBirdWrapperFragment && shows(top().getView(), "See you at eight"));
        assertEquals(url, ((ChatSendBirdWrapperFragment) top()).mChannelUrl);
        openSettings();
        tap("Leave Chat");
        tap("OK");
        waitFor(() -> top() instanceof ChannelListFragment && inList("Book club") == null);

        startGroupChat("Chess club", "Grace Lee", "Hugo Brown");
        openSettings();
        tap("Delete Group");
        tap("OK");
        waitFor(() -> top() instanceof ChannelListFragment && inList("Chess club") == null);
    }

    /** The server puts members added in the settings into the chat, and takes removed ones out. */
    @Test
    public void membersAddedOrRemovedInSettingsJoinOrLeaveTheChat() {
        loginAsDemo();
        String url = startGroupChat("Sales team", "Grace Lee", "Hugo Brown");
        waitFor(() -> textView("2 members") != null);
        openSettings();
        addJamalWright();
        assertEquals("[demo, grace.lee, hugo.brown, jamal.wright]", memberIds(channel(url)).toString());
        reopen("Sales team");
        waitFor(() -> textView("3 members") != null);

        openSettings();
        waitFor(() -> textView("Silver") != null);
        removeGraceLee();
        assertEquals("[demo, hugo.brown, jamal.wright]", memberIds(channel(url)).toString());
        activity.onBackPressed();
        reopen("Sales team");
        waitFor(() -> textView("2 members") != null);
    }

    /** A chat tapped and backed out of twice at once, before its channel has loaded: home, no crash. */
    @Test
    public void backingOutOfAChatBeforeItHasLoadedGoesHome() {
        loginAsDemo();
        startGroupChat("Team", "Grace Lee", "Hugo Brown");
        activity.onBackPressed();
        waitFor(() -> top() instanceof ChannelListFragment && inList("Team") != null);

        inList("Team").performClick();
        activity.onBackPressed();  // out of the chat, its channel still loading
        activity.onBackPressed();  // and out of the chat list
        idle();
        assertTrue(top() instanceof MainViewFragment);
    }

    /** Muting a chat the user was taken out of fails once: one error, the switch back, no retries. */
    @Test
    public void refusedMuteIsShownOnceAndTheSwitchGoesBack() {
        loginAsDemo();
        String url = startGroupChat("Team", "Grace Lee", "Hugo Brown");
        openSettings();
        waitFor(() -> textView("Silver") != null);
        GroupChannel.updateMembersFromServer(url, List.of(), List.of("demo"));

        CompoundButton mute = (CompoundButton) view(R.id.switch_notification_chat_settings);
        mute.performClick();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 50 && !main.isIdle(); i++) main.runOneTask();
        assertTrue("requests keep going", main.isIdle());
        assertFalse(mute.isChecked());
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && find(d.getWindow().getDecorView(), ERROR) != null).count());
    }

    /** A downline member without a first name is listed with the others, not an error. */
    @Test
    public void memberWithoutFirstNameIsListed() throws Exception {
        seedDownlineMember("{\"LastName\": \"Ng\", \"LoginId\": \"lin.ng\", \"HasApp\": 1, \"Level\": 1, \"Rank\": \"1\"}");
        loginAsDemo();
        newChat();
        waitFor(() -> find("Grace Lee") != null || find(ERROR) != null);
        assertNull("error alert", find(ERROR));
        assertNotNull(find(" Ng"));
    }

    // ------------------------------------------------------------------ helpers
    /** Adds this member to demo's downline in the stand-in's chat data. */
    private void seedDownlineMember(String member) throws Exception {
        Field chat = Store.class.getDeclaredField("chat");
        chat.setAccessible(true);
        ((JsonObject) chat.get(server.store())).getAsJsonObject("_Downline").getAsJsonArray("demo").add(JsonParser.parseString(member));
    }

    /** The chat list from the menu (its entry "Chats"), once home has shown it. */
    private void openChats() {
        openFromMenu("Chats");
        settleDrawers();
        waitFor(() -> top() instanceof ChannelListFragment && inList("New chat") != null);
    }

    /** The chat list's New chat button. */
    private void newChat() {
        openChats();
        click(inList("New chat"));
    }

    /** What takes the tap on this text in the chat list (a chat's row), or null. */
    private View inList(String text) {
        return tappable(find(top().getView(), text));
    }

    /** From settings back through the chat to the list, and the chat opened again from there. */
    private void reopen(String name) {
        activity.onBackPressed();
        activity.onBackPressed();
        waitFor(() -> top() instanceof ChannelListFragment && inList(name) != null);
        click(inList(name));
        waitFor(() -> top() instanceof ChatSendBirdWrapperFragment);
    }

    /** Whether a shown text under view holds part. */
    private static boolean shows(View view, String part) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(part)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), part)) return true;
        }
        return false;
    }

    /** New chat from the chat list with members picked by name; returns the channel opened. */
    private String startGroupChat(String name, String... members) {
        newChat();
        waitFor(() -> find(members[0]) != null);
        for (String member : members) tap(member);
        tap("Next");
        return create(name);
    }

    /** Names the group, creates it and waits for the chat to open. */
    private String create(String name) {
        ((EditText) view(R.id.et_chat_name)).setText(name);
        tap("Create");
        waitFor(() -> top() instanceof ChatSendBirdWrapperFragment && textView(name) != null);
        return ((ChatSendBirdWrapperFragment) top()).mChannelUrl;
    }

    private void openSettings() {
        click(view(R.id.rl_settings));
        waitFor(() -> top() instanceof ChatSettingsFragment);
    }

    /** From chat settings, adds Jamal Wright found through the search; back in the settings after. */
    private void addJamalWright() {
        tap("Add Members");
        waitFor(() -> find("Grace Lee") != null);
        click(view(R.id.iv_search_icon));
        ((EditText) view(R.id.et_search_list)).setText("Jamal");
        tap("Jamal Wright");
        tap("Next");
        waitFor(() -> textView("Gold") != null);
    }

    /** From chat settings, removes Grace Lee from the Silver rank's member list. */
    private void removeGraceLee() {
        tap("Silver");
        waitFor(() -> top() instanceof ChatSettingsMembersFragment && find("Grace Lee") != null);
        click(view(R.id.iv_remove_chat_member));
        tap("OK");
        waitFor(() -> find("Grace Lee") == null);
    }

    /** The channel as the chat service has it, or null when it is gone. */
    private GroupChannel channel(String url) {
        GroupChannel[] found = new GroupChannel[1];
        GroupChannel.getChannel(url, (channel, e) -> found[0] = channel);
        idle();
        return found[0];
    }

    private static List<String> memberIds(GroupChannel channel) {
        List<String> ids = new ArrayList<>();
        for (Member member : channel.getMembers()) ids.add(member.getUserId());
        Collections.sort(ids);
        return ids;
    }

    /** The windows on screen, topmost first: open dialogs and sheets, then the activity. */
    private List<View> roots() {
        List<View> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) out.add(0, d.getWindow().getDecorView());
        }
        out.add(root());
        return out;
    }

    /** The view with this id in the topmost window that has one. */
    private View view(int id) {
        for (View r : roots()) {
            View v = r.findViewById(id);
            if (v != null) return v;
        }
        return null;
    }

    private TextView find(String text) {
        for (View r : roots()) {
            TextView tv = find(r, text);
            if (tv != null) return tv;
        }
        return null;
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView tv = find(((ViewGroup) view).getChildAt(i), text);
                if (tv != null) return tv;
            }
        }
        return null;
    }

    /** Taps the text, or the row it is in when it does not take taps itself. */
    private void tap(String text) {
        View v = find(text);
        assertNotNull(text, v);
        click(tappable(v));
    }
}
