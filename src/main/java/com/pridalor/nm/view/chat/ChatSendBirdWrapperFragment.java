/*
 * Hosts a SendBird UIKit channel view under its own header, which shows the chat title, an icon
 * and a subtitle line. The channel URL comes in through the fragment arguments. The channel view
 * is added as a child fragment, and then the GroupChannel is fetched asynchronously to fill the
 * header. The settings button opens a ChatSettingsFragment that calls back here when the group
 * name or cover changes or when it closes. Each of those callbacks notifies the optional listener
 * through onChannelUpdated.
 */
package com.pridalor.nm.view.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.Member;
import com.sendbird.uikit.fragments.ChannelFragment;
import com.squareup.picasso.Picasso;

import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

public class ChatSendBirdWrapperFragment extends ExtFragment
        implements ChatSettingsFragment.ChatSettingsFragmentListener {

    private FragmentActivity activity;
    private ChatSettingsFragment settingsFragment;

    /**
     * Set from the arguments in onCreate, so it holds an empty string when the key is absent, and
     * it is nulled in onDestroy.
     */
    public String mChannelUrl;

    private TextView tvChatTitle;
    private TextView tvLastSeen;
    private ImageView ivChatIcon;

    /**
     * Stays null until the asynchronous fetch succeeds and is cleared again in onDestroyView.
     */
    private GroupChannel groupChannel;

    private ChatSendBirdWrapperFragmentListener listener;

    /**
     * Stores the URL under the "channelUrl" key, which onCreate reads back.
     */
    public static ChatSendBirdWrapperFragment newInstance(String channelUrl) {

        ChatSendBirdWrapperFragment fragment = new ChatSendBirdWrapperFragment();

        Bundle args = new Bundle();
        args.putString("channelUrl", channelUrl);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {

            // The empty-string default makes getGroupChannel skip the fetch rather than query a
            // blank URL.
            mChannelUrl = args.getString("channelUrl", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The subtitle starts hidden and is only shown once the fetch produces text for it.
        parentView = inflater.inflate(R.layout.fragment_wrapper_sendbird_chat, container, false);

        tvChatTitle = parentView.findViewById(R.id.tv_chat_title);
        tvLastSeen = parentView.findViewById(R.id.tv_chat_last_seen);
        ivChatIcon = parentView.findViewById(R.id.iv_chat_icon);

        View backView = parentView.findViewById(R.id.rl_back);
        View settingsView = parentView.findViewById(R.id.rl_settings);

        tvLastSeen.setVisibility(View.GONE);

        settingsView.setOnClickListener(v -> showCustomChannelSettingsFragment());
        backView.setOnClickListener(v -> onBackPressed());

        // The UIKit header and typing indicator are switched off because this layout supplies its
        // own title row; activity is already set here since onAttach runs before onCreateView.
        ChannelFragment fragment = new ChannelFragment.Builder(mChannelUrl)
            .setUseHeader(false)
            .setUseTypingIndicator(false)
            .setInputHint(LocStringUtil.getString(activity, R.string.sb_text_channel_input_text_hint))
            .build();

        // When the view is recreated while the child fragment manager still holds a channel
        // fragment, this guard prevents a second one from being stacked in the same container.
        if (getChildFragmentManager().findFragmentById(R.id.frame_layout) == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.frame_layout, fragment, ChannelFragment.class.getCanonicalName())
                    .commit();
        }

        // The fetch starts only after the header views are bound, because its callback writes into
        // them.
        getGroupChannel();

        return parentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        mChannelUrl = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        parentView = null;
        settingsFragment = null;

        tvChatTitle = null;
        tvLastSeen = null;

        ivChatIcon = null;

        groupChannel = null;
        listener = null;

        super.onDestroyView();
    }

    @Override
    public void onBackPressed() {

        // The keyboard is hidden while parentView still exists, before any teardown.
        Lib.hideSoftKeyboard(activity, parentView);

        FragmentManager manager = getChildFragmentManager();

        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.frame_layout);

        FragmentTransaction transaction = manager.beginTransaction();

        if (fragment != null) {
            transaction.remove(fragment);
        }

        // The transaction is committed even if nothing was removed; control then passes to
        // FragmentUtil.remove with the host activity.
        transaction.commit();

        FragmentUtil.remove(activity);
    }

    @Override
    public void onUpdateNameGroup() {

        // The name is read from the same GroupChannel instance that was handed to the settings
        // fragment, so the title shows whatever that instance now holds.
        tvChatTitle.setText(groupChannel.getName());

        if (listener != null) {
            listener.onChannelUpdated();
        }
    }

    @Override
    public void onUpdateCoverGroup(String coverUrl) {

        Lib.loadImage(ivChatIcon, coverUrl, true);

        if (listener != null) {
            listener.onChannelUpdated();
        }
    }

    @Override
    public void onBackPressChatSettings() {

        // The settings fragment handles its own back press first, then the listener is told, then
        // this wrapper's back handling runs, so closing settings also leaves the chat.
        settingsFragment.onBackPressed();

        if (listener != null) {
            listener.onChannelUpdated();
        }

        onBackPressed();
    }

    private void showCustomChannelSettingsFragment(){

        // A new settings fragment is built on every tap and receives whatever groupChannel holds
        // at that moment, which is null until the fetch returns.
        settingsFragment = ChatSettingsFragment.newInstance();
        settingsFragment.setListener(this);
        settingsFragment.setChannelGroup(groupChannel);

        // Show ChatSettingsFragment
        FragmentUtil.add(activity, settingsFragment, true);
    }

    public void setListener(ChatSendBirdWrapperFragmentListener listener) {
        this.listener = listener;
    }

    private void getGroupChannel() {

        if (mChannelUrl != null && !mChannelUrl.isEmpty()) {

            GroupChannel.getChannel(mChannelUrl, (channel, e) -> {

                // On an error the header is left as it is, with the default title and the subtitle
                // hidden.
                if (e != null) {

                    e.printStackTrace();
                    return;
                }

                // A null title view means onDestroyView has already run, so the late result is
                // dropped without touching views.
                if (tvChatTitle == null) {
                    return;
                }

                this.groupChannel = channel;

                // Mark messages as read.
                groupChannel.markAsRead();

                // For super channels the header shows the group's own name, cover and member count
                // instead of a single peer.
                if (groupChannel.isSuper()) {

                    tvChatTitle.setText(groupChannel.getName());

                    String imageUrl = groupChannel.getCoverUrl();

                    if (imageUrl != null && !imageUrl.isEmpty()) {
                        Picasso.get().load(imageUrl).into(ivChatIcon);
                    } else {
                        Picasso.get()
                            .load(R.drawable.ic_multiple_chat_icon)
                            .error(R.drawable.ic_multiple_chat_icon)
                            .into(ivChatIcon);
                    }

                    // The member count is reduced by one before display, so a channel with five
                    // members shows "4" followed by the localized label.
                    String count = Integer.toString(groupChannel.getMembers().size() - 1);

                    tvLastSeen.setText(String.format("%s %s",
                        count,
                        LocStringUtil.getString(activity, R.string.MEMBERS_SETTINGS_CHAT_LBL_TAG)));

                    tvLastSeen.setVisibility(View.VISIBLE);

                } else {

                    Member member = null;

                    // The first member whose user ID differs from Globals.loginId becomes the
                    // header subject. With one member or fewer, or if no ID differs, member stays
                    // null and the header is not filled.
                    if (groupChannel.getMembers().size() > 1) {

                        for (Member _member : groupChannel.getMembers()) {

                            if (!_member.getUserId().equals(Globals.loginId)) {
                                member = _member;
                                break;
                            }
                        }
                    }

                    if (member != null) {

                        tvChatTitle.setText(member.getNickname());

                        String imageUrl = member.getProfileUrl();

                        if (imageUrl != null && !imageUrl.isEmpty()) {

                            Picasso.get().load(imageUrl).into(ivChatIcon);

                        } else {
                            Picasso.get().load(R.drawable.ic_multiple_chat_icon)
                                .error(R.drawable.ic_multiple_chat_icon)
                                .into(ivChatIcon);
                        }

                        long value = member.getLastSeenAt();

                        // The value is passed to Date as epoch milliseconds. A value of zero or
                        // less leaves the subtitle hidden; otherwise PrettyTime renders a relative
                        // phrase after the localized "last seen" label.
                        if (value > 0) {

                            PrettyTime time = new PrettyTime();

                            tvLastSeen.setText(String.format("%s %s",
                                LocStringUtil.getString(activity, R.string.LAST_SEEN_LBL_TAG),
                                time.format(new Date(value))));

                            tvLastSeen.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Implemented by the host so it can react when the name, the cover or the settings screen
     * changes.
     */
    public interface ChatSendBirdWrapperFragmentListener {
        void onChannelUpdated();
    }
}
