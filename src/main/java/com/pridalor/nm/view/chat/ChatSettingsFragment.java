/*
 * Shows and edits the settings of one Sendbird group channel, which must be handed in through
 * setChannelGroup before the view is created. onCreateView binds the views and calls
 * setInformationChatGroup, which picks what to show based on whether the channel is a super
 * channel and whether the current login created it, wires the delete, leave, mute and rename
 * handlers, and then asks the backend for the member list that fills the adapter. Members are
 * added through NewChatFlowHelper, whose selection callbacks post an add request and reload the
 * list. Results go to the host through ChatSettingsFragmentListener, and onDestroy stops any
 * pending requests and clears every reference.
 */
package com.pridalor.nm.view.chat;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.ChatMember;
import com.pridalor.nm.model.ChatRankGroup;
import com.pridalor.nm.model.message.GroupChatMembersAddMessage;
import com.pridalor.nm.model.message.GroupChatMembersGetMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.Rank;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.chat.adapters.MembersChatListRanksAdapter;
import com.pridalor.nm.view.chat.helper.NewChatFlowHelper;
import com.pridalor.nm.view.commons.custom.CustomSwitch;
import com.pridalor.nm.view.commons.helper.UploadPictureHelper;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.Member;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callback interfaces: the rank adapter reports taps on a rank group, the members
 * screen reports deletions, and the new chat flow returns the people picked for adding.
 */
public class ChatSettingsFragment extends ExtFragment implements MembersChatListRanksAdapter.MembersChatListRanksAdapterListener, ChatSettingsMembersFragment.ChatSettingsMembersFragmentlistener, NewChatFlowHelper.NewChatFlowHelperListener {

    private TextView tvLabelDeleteGroup, tvLabelAddGroup, tvEditChatProfile, tvLabelLeaveGroup;
    private RecyclerView rvMembersGroupRanks;
    private View btnChangeProfile, layoutAddChatSettings, layoutDeleteChatSettings, layoutLeaveChatSettings, rlBack;
    private EditText etChangeTitle;
    private CustomSwitch scNotifications;
    private MembersChatListRanksAdapter adapter;
    /**
     * Set through setChannelGroup before onCreateView; if it is still null when the view is built,
     * only the error dialog is shown and no handlers are wired.
     */
    GroupChannel groupChannel;
    /**
     * Optional host callback; every use below checks it for null first.
     */
    ChatSettingsFragmentListener listener;
    /**
     * Captured in onAttach, which runs before onCreateView, and used as the context for dialogs,
     * helpers and image uploads until onDestroy clears it.
     */
    FragmentActivity activity;

    /**
     * Kept as fields so that onDestroy can stop whichever member fetch or member add request is
     * still running.
     */
    private ServiceApiHelper serviceApiHelperGetChatMembersSettings, serviceApiHelperAddMembersToChat;

    private ImageView ivChatIconSettings;

    /**
     * Only one flow is kept; startNewChatProcess stops the previous one before creating a new one.
     */
    private NewChatFlowHelper newChatFlowHelper;

    public static ChatSettingsFragment newInstance() {
        return new ChatSettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        parentView = inflater.inflate(R.layout.fragment_chat_settings, container, false);

        onReady();

        this.ivChatIconSettings = parentView.findViewById(R.id.iv_chat_icon);
        this.scNotifications = parentView.findViewById(R.id.switch_notification_chat_settings);
        this.rlBack = parentView.findViewById(R.id.rl_back_chat_settings);
        this.etChangeTitle = parentView.findViewById(R.id.et_chat_title_settings);
        TextView tvNotificationsName = parentView.findViewById(R.id.tv_notifications_name_title);
        this.tvLabelDeleteGroup = parentView.findViewById(R.id.tv_label_delete_trash_group);
        this.layoutAddChatSettings = parentView.findViewById(R.id.layout_add_chat_settings);
        this.tvLabelAddGroup = parentView.findViewById(R.id.tv_label_add_group);
        this.btnChangeProfile = parentView.findViewById(R.id.btn_change_picture);
        this.tvEditChatProfile = parentView.findViewById(R.id.tv_edit_chat_profile);
        this.layoutLeaveChatSettings = parentView.findViewById(R.id.layout_leave_chat_settings);
        this.tvLabelLeaveGroup = parentView.findViewById(R.id.tv_label_leave_group);
        this.layoutDeleteChatSettings = parentView.findViewById(R.id.layout_delete_chat_settings);
        this.rvMembersGroupRanks = parentView.findViewById(R.id.rv_group_members_chat_settings);
        tvNotificationsName.setText(LocStringUtil.getString(getActivity(), R.string.NOTIFICATION_SETTINGS_CHAT_LBL_TAG));
        this.tvLabelAddGroup.setText(LocStringUtil.getString(getActivity(), R.string.ADD_MEMBERS_LBL_TAG));

        // The button is only made visible for the creator of a super channel, so a cover upload
        // can only start from that case.
        this.btnChangeProfile.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                changeCover();
            }
        });

        // Must run after every findViewById above, because it dereferences these fields without
        // null checks.
        setInformationChatGroup();

        return parentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a FragmentActivity is stored; with any other context, activity stays null.
        if (context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onDestroy() {
        // Stops in-flight requests started by getMemberChat or addMembersToChat before their
        // fields are cleared below.
        if (this.serviceApiHelperGetChatMembersSettings != null) {
            this.serviceApiHelperGetChatMembersSettings.stopCall();
        }

        if (this.serviceApiHelperAddMembersToChat != null) {
            this.serviceApiHelperAddMembersToChat.stopCall();
        }

        // Called before activity is nulled on the next line, because the helper is looked up with
        // that activity.
        UploadPictureHelper.getInstance(activity).onStop();
        activity = null;
        groupChannel = null;
        serviceApiHelperGetChatMembersSettings = null;
        serviceApiHelperAddMembersToChat = null;
        listener = null;
        adapter = null;
        newChatFlowHelper = null;
        ivChatIconSettings = null;
        scNotifications = null;
        rlBack = null;
        etChangeTitle = null;
        tvLabelDeleteGroup = null;
        layoutDeleteChatSettings = null;
        tvLabelAddGroup = null;
        layoutAddChatSettings = null;
        tvEditChatProfile = null;
        layoutLeaveChatSettings = null;
        tvLabelLeaveGroup = null;
        rvMembersGroupRanks = null;
        btnChangeProfile = null;
        parentView = null;

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        FragmentUtil.remove(activity);
    }

    @Override
    public void onClickGroupSelected(JSONObject group) {
        // Opens the members screen for the tapped rank group, passing the channel URL and this
        // fragment so that removals come back through onDeleteMembers.
        ChatSettingsMembersFragment fragment = ChatSettingsMembersFragment.newInstance();
        fragment.setChannelGroup(group);
        fragment.setUrlChatAndListener(groupChannel.getUrl(), this);
        FragmentUtil.add(activity, fragment, true);
    }

    @Override
    public void onDeleteMembers() {
        // Reloads the rank list from the backend so that removed members disappear from the
        // adapter.
        getMemberChat();
    }

    @Override
    public void onSelectedReps(ArrayList<ChatRankGroup> chatRankGroupsSelected, String chatName, boolean isSuper) {
        // The chat name is not used here; only the channel URL, the chosen groups and the super
        // flag are sent.
        String url = groupChannel.getUrl();
        addMembersToChat(url, chatRankGroupsSelected, isSuper);
    }

    @Override
    public void onSelectedRep(ChatMember member, String chatName) {
        // Wraps the single picked member in a one-member rank group so it can use the same add
        // path as a batch. For example, a member whose rank is "3" becomes Rank(3, rankName)
        // holding a list of just that member. The super flag is always false on this path.
        ArrayList<ChatRankGroup> chatRankGroupsSelected = new ArrayList<>();
        ArrayList<ChatMember> chatMemberList = new ArrayList<>();
        chatMemberList.add(member);
        Rank rank = new Rank(Integer.parseInt(member.getRank()), member.getRankName());
        chatRankGroupsSelected.add(new ChatRankGroup(rank, chatMemberList));
        String url = groupChannel.getUrl();
        addMembersToChat(url, chatRankGroupsSelected, false);
    }

    public void setChannelGroup(GroupChannel groupChannel) {
        this.groupChannel = groupChannel;
    }

    /**
     * Configures every control from the current channel: visibility, title, picture, mute switch,
     * click handlers, and finally the member fetch.
     */
    private void setInformationChatGroup() {
        rlBack.setOnClickListener(view -> onBackPressed());

        if (groupChannel != null) {
            // True when the channel creator's user id equals the logged-in id; it controls both
            // the adapter's behaviour and which actions are visible.
            boolean flag = groupChannel.getCreator().getUserId().equals(Globals.loginId);
            // The title always starts read-only; only the edit toggle below enables it.
            etChangeTitle.setEnabled(false);
            rvMembersGroupRanks.setHasFixedSize(true);
            rvMembersGroupRanks.setLayoutManager(new LinearLayoutManager(activity));
            adapter = new MembersChatListRanksAdapter(activity, this, flag, groupChannel.isSuper() );
            rvMembersGroupRanks.setAdapter(adapter);

            // Super channel: the picture comes from the channel cover and the title from the
            // channel name, with the multiple-chat icon used when there is no cover URL or loading
            // fails.
            if (groupChannel.isSuper()) {
                String iconUrl = groupChannel.getCoverUrl();
                if (iconUrl != null && !iconUrl.isEmpty()) {

                    Picasso.get().load(iconUrl).error(R.drawable.ic_multiple_chat_icon).placeholder(R.drawable.ic_multiple_chat_icon).into(ivChatIconSettings);
                } else {
                    Picasso.get().load(R.drawable.ic_multiple_chat_icon).placeholder(R.drawable.ic_multiple_chat_icon).into(ivChatIconSettings);
                }

                etChangeTitle.setText(groupChannel.getName());

                // The creator gets edit, add, delete, leave and picture change; other members only
                // get leave.
                if (flag) {
                    tvEditChatProfile.setVisibility(View.VISIBLE);
                    layoutAddChatSettings.setVisibility(View.VISIBLE);
                    layoutDeleteChatSettings.setVisibility(View.VISIBLE);
                    layoutLeaveChatSettings.setVisibility(View.VISIBLE);
                    btnChangeProfile.setVisibility(View.VISIBLE);
                } else {
                    layoutLeaveChatSettings.setVisibility(View.VISIBLE);
                    tvEditChatProfile.setVisibility(View.GONE);
                    layoutAddChatSettings.setVisibility(View.GONE);
                    layoutDeleteChatSettings.setVisibility(View.GONE);
                    btnChangeProfile.setVisibility(View.GONE);
                }
            } else {
                // One-to-one chat: show the other participant's name and picture
                Member info = null;
                // Picks the first member whose id differs from the login id. If there is no such
                // member, the title and picture are left as they are.
                if (groupChannel.getMembers().size() > 0) {
                    for (Member member : groupChannel.getMembers()) {
                        if (!member.getUserId().equals(Globals.loginId)) {
                            info = member;
                            break;
                        }
                    }
                }
                if (info != null) {
                    etChangeTitle.setText(info.getNickname());
                    if (info.getProfileUrl()!=null && !info.getProfileUrl().isEmpty()){
                        Picasso.get().load(info.getProfileUrl()).placeholder(R.drawable.ic_multiple_chat_icon).error(R.drawable.ic_multiple_chat_icon).into(ivChatIconSettings);
                    }else {
                        Picasso.get().load(R.drawable.ic_multiple_chat_icon).error(R.drawable.ic_multiple_chat_icon).into(ivChatIconSettings);
                    }
                }
                // A one-to-one chat only offers delete, which hides the channel rather than
                // deleting it (see below).
                btnChangeProfile.setVisibility(View.GONE);
                tvEditChatProfile.setVisibility(View.GONE);
                layoutAddChatSettings.setVisibility(View.GONE);
                layoutDeleteChatSettings.setVisibility(View.VISIBLE);
                layoutLeaveChatSettings.setVisibility(View.GONE);
            }

            // A checked switch means muted: it is checked for any trigger option other than ALL,
            // so OFF shows as checked and ALL as unchecked.
            scNotifications.setChecked(!groupChannel.getMyPushTriggerOption().equals(GroupChannel.PushTriggerOption.ALL));

            tvLabelDeleteGroup.setText(LocStringUtil.getString(activity, R.string.DELETE_GROUP_LBL));
            tvLabelLeaveGroup.setText(LocStringUtil.getString(activity, R.string.LEAVE_CHAT_DEFAULT_LBL_TAG));

            // The delete confirmation deletes a super channel outright and only hides any other
            // channel. The dialog is closed through the Dialog stored as the clicked view's tag,
            // and only on success; on failure it stays open behind the error dialog.
            layoutDeleteChatSettings.setOnClickListener(view ->
                    Lib.ShowAlertDialog(activity, "",
                            LocStringUtil.getString(activity, R.string.DELETE_GROUP_LBL_TAG),
                            LocStringUtil.getString(activity, R.string.OK_LBL_TAG),
                            LocStringUtil.getString(activity, R.string.CANCEL_LBL2_TAG), new OnOneClickListener() {
                                @Override
                                public void onOneClick(View view) {

                                    if(groupChannel.isSuper()){
                                        groupChannel.delete(e -> {
                                            if (e != null) {
                                                e.printStackTrace();
                                                onError();
                                            } else {
                                                ((StartupActivity) activity).deleteChat(groupChannel.getUrl());
                                                if (ChatSettingsFragment.this.listener != null) {
                                                    ChatSettingsFragment.this.listener.onBackPressChatSettings();
                                                }

                                                ((Dialog) view.getTag()).cancel();
                                            }
                                        });
                                    }else {

                                        // A non-super channel is hidden instead of deleted;
                                        // StartupActivity is not told about it, only the listener.
                                        groupChannel.hide(true,true, e -> {
                                            if (e != null) {
                                                e.printStackTrace();
                                                onError();
                                            } else {
                                                if (ChatSettingsFragment.this.listener != null) {
                                                    ChatSettingsFragment.this.listener.onBackPressChatSettings();
                                                }

                                                ((Dialog) view.getTag()).cancel();
                                            }
                                        });
                                    }

                                }
                            }, null));

            // The leave confirmation leaves the channel. On success the host is notified and the
            // dialog is closed; on failure only the error dialog is shown.
            layoutLeaveChatSettings.setOnClickListener(view ->
                    Lib.ShowAlertDialog(activity, "",
                            LocStringUtil.getString(activity, R.string.LEAVE_GROUP_LBL_TAG),
                            LocStringUtil.getString(activity, R.string.OK_LBL_TAG),
                            LocStringUtil.getString(activity, R.string.CANCEL_LBL2_TAG), dialogView -> groupChannel.leave(e -> {
                                if (e != null) {
                                    e.printStackTrace();
                                    onError();
                                } else {
                                    if (ChatSettingsFragment.this.listener != null) {
                                        ChatSettingsFragment.this.listener.onBackPressChatSettings();
                                    }

                                    ((Dialog) dialogView.getTag()).cancel();
                                }
                            }), null));

            scNotifications.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Ignores changes that already match the channel's option. This stops the revert
                // in the failure path from sending a second request. For example, with option ALL
                // the user checks the switch: true differs from false, so OFF is requested; if
                // that fails, setChecked(false) fires again, false equals false, and the listener
                // returns.
                if (isChecked == !groupChannel.getMyPushTriggerOption().equals(GroupChannel.PushTriggerOption.ALL)) {
                    return;
                }
                // Checked maps to OFF and unchecked to ALL, mirroring how the switch was first
                // set.
                GroupChannel.PushTriggerOption pushTriggerOption = isChecked ?
                        GroupChannel.PushTriggerOption.OFF : GroupChannel.PushTriggerOption.ALL;
                groupChannel.setMyPushTriggerOption(pushTriggerOption, e -> {
                    if (e != null) {
                        e.printStackTrace();
                        onError();
                        scNotifications.setChecked(!isChecked);
                    }
                });
            });

            tvEditChatProfile.setOnClickListener(view -> {

                // The label text is the toggle state: if it reads the EDIT string, the field is
                // opened for editing; otherwise the click means save.
                if (tvEditChatProfile.getText().toString().equals(LocStringUtil.getString(activity, R.string.EDIT_LBL_TAG))) {

                    etChangeTitle.setEnabled(true);
                    String textActual = LocStringUtil.getString(activity, R.string.SAVE_LBL_TAG);
                    tvEditChatProfile.setText(textActual);
                    etChangeTitle.requestFocus();
                    Lib.showSoftKeyboard(activity, etChangeTitle);

                } else {
                    etChangeTitle.setEnabled(false);
                    tvEditChatProfile.setText(LocStringUtil.getString(activity, R.string.EDIT_LBL_TAG));
                    String name = etChangeTitle.getText().toString();

                    // The channel is only updated when the new name is non-empty and differs from
                    // the current one. Otherwise the toggle just returns to read mode, and the
                    // keyboard is not hidden.
                    if (!name.isEmpty() && !name.equals(groupChannel.getName())) {
                        etChangeTitle.clearFocus();
                        Lib.hideSoftKeyboard(activity, etChangeTitle);

                        // The lambda parameter shadows the field, so the failure branch reads the
                        // old name through ChatSettingsFragment.this to restore the title. The
                        // cover URL and data are passed back unchanged.
                        groupChannel.updateChannel(name, groupChannel.getCoverUrl(), groupChannel.getData(), (groupChannel, e) -> {
                            if (e != null) {
                                e.printStackTrace();
                                etChangeTitle.setText(ChatSettingsFragment.this.groupChannel.getName());
                                onError();
                            } else {
                                if (listener != null) {
                                    listener.onUpdateNameGroup();
                                }
                            }
                        });
                    }
                }
            });

            layoutAddChatSettings.setOnClickListener(view -> {
                startNewChatProcess();
            });

            // Runs last because the response writes into the adapter created above.
            getMemberChat();
        } else {
            // Without a channel nothing is wired and only the generic error dialog appears.
            onError();
        }
    }

    /**
     * Uploads a new picture for this channel's URL, then stores the returned URL as the channel
     * cover while keeping the name and data. Exceptions thrown while starting the upload are
     * printed and dropped.
     */
    private void changeCover() {

        try {
            UploadPictureHelper.getInstance(activity).uploadChatGroupPicture(groupChannel.getUrl(), new UploadPictureHelper.OnPictureUploadedListener() {
                @Override
                public void onProgress() {
                    // A progress indicator is shown while the upload runs; onError and onFailure
                    // remove it.
                    Lib.ShowProgress(activity);
                }

                @Override
                public void onPictureUploaded(String iconUrl) {
                    groupChannel.updateChannel(groupChannel.getName(), iconUrl, groupChannel.getData(), (groupChannel, e) -> {
                        if (e != null) {
                            e.printStackTrace();
                            onError();
                        } else {
                            // Only after the channel update succeeds does the icon change and the
                            // host receive the new cover URL.
                            Lib.loadImage(ivChatIconSettings, iconUrl, true);
                            if (listener != null) {
                                listener.onUpdateCoverGroup(iconUrl);
                            }
                        }
                    });
                }

                @Override
                public void onError() {
                    // An upload error is routed to the fragment's onFailure, which only shows a
                    // dialog while the app is visible.
                    onFailure();
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requests the members grouped by rank for the current channel. The helper field is replaced
     * on each call so that onDestroy can stop the latest request. It is called on first display,
     * after removals and after additions.
     */
    public void getMemberChat() {
        GroupChatMembersGetMessage msg = GroupChatMembersGetMessage.create(this.groupChannel.getUrl());
        RequestObject requestObject = new RequestObject(msg, Constants.MsgTypeGetMemberChat);
        serviceApiHelperGetChatMembersSettings = ServiceApiHelper.getInstance(activity);
        serviceApiHelperGetChatMembersSettings.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject jsonResponse) {
                membersGroupChatResponse(jsonResponse);
            }

            @Override
            public void onMsgFailure(String message) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    /**
     * Expects a Channel object holding a RankMembers array. Each element is handed to the adapter
     * as a JSONObject, and an empty array clears the list. If either key is missing, the exception
     * is printed and the adapter keeps its old contents.
     */
    private void membersGroupChatResponse(JSONObject response) {
        try {
            JSONArray array = response.getJSONObject("Channel").getJSONArray("RankMembers");
            ArrayList<JSONObject> members = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                members.add(array.getJSONObject(i));
            }
            adapter.setRankMembers(members);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setListener(ChatSettingsFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Resets the fragment's ready state, removes any progress indicator and shows the generic
     * localized error message.
     */
    final void onError() {
        onReady();
        Lib.RemoveProgress();
        Lib.ShowSimpleAlertDialog(activity, null, LocStringUtil.getString(activity, R.string.ERROR_MSG));
    }

    /**
     * When the app is not visible, no dialog is shown and pendingPop is set instead. Any exception
     * thrown while showing the dialog is swallowed.
     */
    public void onFailure() {
        try {
            if (NmApplication.isActivityVisible()) {
                onReady();
                Lib.RemoveProgress();
                Lib.ShowErrorAlertDialog(activity, null, false);
            } else {
                pendingPop = true;
            }
        } catch (Exception e) {}
    }

    /**
     * Stops any running add-members flow before starting a new one, so only one flow reports back
     * at a time.
     */
    private void startNewChatProcess() {
        if (this.newChatFlowHelper != null) {
            this.newChatFlowHelper.onStop();
        }

        this.newChatFlowHelper = new NewChatFlowHelper(activity, this, true);
        this.newChatFlowHelper.onStart();
    }

    /**
     * Builds one JSON object per rank group, such as a rank 3 group with login ids a and b
     * becoming {"RankId":3,"Members":["a","b"]}, and sends the list with the channel URL and super
     * flag. If building the list throws, the error is printed and the request is still sent with
     * whatever was added.
     */
    private void addMembersToChat(String urlChat, ArrayList<ChatRankGroup> chatRankGroups, boolean isSuper) {
        JSONArray arrayRankMembers = null;

        try {
            arrayRankMembers = new JSONArray();
            for (ChatRankGroup group : chatRankGroups) {
                JSONObject rank = new JSONObject();
                JSONArray array = new JSONArray();
                for (ChatMember member : group.getReps()) {
                    array.put(member.getLoginId());
                }
                rank.put("RankId", group.getRank().getId());
                rank.put("Members", array);
                arrayRankMembers.put(rank);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        GroupChatMembersAddMessage msg = GroupChatMembersAddMessage.create(urlChat, arrayRankMembers, isSuper);
        RequestObject requestObject = new RequestObject(msg, 122);
        serviceApiHelperAddMembersToChat = ServiceApiHelper.getInstance(activity);
        // On success, the member list is reloaded rather than updated locally, so the adapter
        // shows what the backend now holds.
        serviceApiHelperAddMembersToChat.enqueue(requestObject, false, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject jsonResponse) {
                getMemberChat();
            }

            @Override
            public void onMsgFailure(String message) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    /**
     * Callbacks to the host: closing the settings after delete, hide or leave, a new cover URL
     * after an upload, and a successful rename.
     */
    public interface ChatSettingsFragmentListener {

        void onBackPressChatSettings();

        void onUpdateCoverGroup(String url);

        void onUpdateNameGroup();
    }

}
