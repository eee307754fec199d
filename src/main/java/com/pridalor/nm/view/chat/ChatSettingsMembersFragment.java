/*
 * Shows the members of one chat rank group from a JSON object and removes a member from the chat
 * on the server once the user confirms. onCreateView copies the group's "Members" array into
 * `members`, which MembersAdapter renders. A row's remove button goes through confirmRemove to
 * removeMember, which sends a type-124 message. On success it drops the row and tells the
 * listener. The group, channel URL and listener are read again at request time, and onDestroy
 * clears them.
 */
package com.pridalor.nm.view.chat;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.message.MessageWrapper;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The members of one rank group of a chat ({RankId, Text, Members:[{FirstName, LastName, LoginId,
 * Image}]} from ChatSettingsFragment), each with a button that removes the member from the chat
 * (request 124) once confirmed. setChannelGroup and setUrlChatAndListener must be called before
 * the view is created.
 */
public class ChatSettingsMembersFragment extends ExtFragment {

    private FragmentActivity activity;
    /**
     * Must be set before onCreateView, which reads its "Members" and "Text" without a null check.
     * removeMember reads its RankId again.
     */
    private JSONObject group;
    private String channelUrl;
    private ChatSettingsMembersFragmentlistener listener;

    /**
     * Rows shown by MembersAdapter; only removeMember removes from it, and the group's own array
     * is not changed.
     */
    private final ArrayList<JSONObject> members = new ArrayList<>();
    private MembersAdapter adapter;

    private ServiceApiHelper serviceApiHelperRemoveMember;

    public static ChatSettingsMembersFragment newInstance() {
        return new ChatSettingsMembersFragment();
    }

    public void setChannelGroup(JSONObject group) {
        this.group = group;
    }

    public void setUrlChatAndListener(String channelUrl, ChatSettingsMembersFragmentlistener listener) {
        this.channelUrl = channelUrl;
        this.listener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        parentView = inflater.inflate(R.layout.fragment_chat_settings_members, container, false);

        TextView tvTitle = parentView.findViewById(R.id.tv_chat_members_title);
        RecyclerView rvMembers = parentView.findViewById(R.id.rv_chat_members_settings);
        parentView.findViewById(R.id.rl_back_chat_members).setOnClickListener(v -> onBackPressed());

        // Cleared first so that a recreated view does not add the members a second time.
        members.clear();
        JSONArray array = group.optJSONArray("Members");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject member = array.optJSONObject(i);
                // Array entries that are not JSON objects are skipped.
                if (member != null) {
                    members.add(member);
                }
            }
        }

        tvTitle.setText(group.optString("Text"));

        adapter = new MembersAdapter();
        rvMembers.setLayoutManager(new LinearLayoutManager(activity));
        rvMembers.setAdapter(adapter);

        return parentView;
    }

    @Override
    public void onDestroy() {
        // Stopping the pending call keeps its callback from reaching the adapter and listener
        // cleared below.
        if (serviceApiHelperRemoveMember != null) {
            serviceApiHelperRemoveMember.stopCall();
        }

        serviceApiHelperRemoveMember = null;
        activity = null;
        group = null;
        listener = null;
        adapter = null;
        parentView = null;

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        FragmentUtil.remove(activity);
    }

    private void confirmRemove(JSONObject member) {
        // The localized template receives the member's full name for its placeholder.
        String message = String.format(LocStringUtil.getString(activity, R.string.REMOVE_CHAT_MEMBER_MSG_TAG), fullName(member));

        // The dialog has an empty title and no action for cancel; only OK goes on to the removal.
        Lib.ShowAlertDialog(activity, "", message,
                LocStringUtil.getString(activity, R.string.OK_LBL_TAG),
                LocStringUtil.getString(activity, R.string.CANCEL_LBL2_TAG), view -> {
                    ((Dialog) view.getTag()).cancel();
                    // The dialog, found as the button's tag, is closed before the request starts.
                    removeMember(member);
                }, null);
    }

    /**
     * On success the row goes away and the listener reloads the chat's rank list.
     */
    private void removeMember(JSONObject member) {
        // Missing fields fall back to the org.json defaults: RankId 0 and an empty LoginId.
        RequestObject requestObject = new RequestObject(
                removeMemberMessage(channelUrl, group.optInt("RankId"), member.optString("LoginId")),
                Constants.MsgTypeRemoveMemberGroupChat);

        serviceApiHelperRemoveMember = ServiceApiHelper.getInstance(activity);
        serviceApiHelperRemoveMember.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
                // The row goes away only after the server confirms; on failure the list stays as
                // it was.
                members.remove(member);
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onDeleteMembers();
                }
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
     * Type 124: {ChannelUrl, RankId, Members:[loginId]}.
     */
    private static JSONObject removeMemberMessage(String channelUrl, int rankId, String loginId) {
        // Wraps the message in an envelope with a new Id under "pridaLorApi". The message's Type
        // repeats the request type that removeMember passes to RequestObject.
        JSONObject object = new JSONObject();

        try {
            JSONObject apiMsg = new JSONObject();
            apiMsg.put("Id", new MessageWrapper().create());

            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeRemoveMemberGroupChat);
            msg.put("ChannelUrl", channelUrl);
            msg.put("RankId", rankId);
            // A one-element array, so each request removes exactly one member.
            msg.put("Members", new JSONArray().put(loginId));

            apiMsg.put("Message", msg);
            object.put("pridaLorApi", apiMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * When the app is not visible, the error is shown on the next resume instead.
     */
    private void onFailure() {
        // Unlike the visible case, the deferred branch leaves the progress indicator in place.
        if (NmApplication.isActivityVisible()) {
            Lib.RemoveProgress();
            Lib.ShowErrorAlertDialog(activity, null, false);
        } else {
            pendingPop = true;
        }
    }

    /**
     * Missing names become empty strings around the space; only FirstName "Ann" gives "Ann ".
     */
    private static String fullName(JSONObject member) {
        return member.optString("FirstName") + " " + member.optString("LastName");
    }

    /**
     * Inner class that reads the fragment's members and activity directly, so it lives only as
     * long as this view.
     */
    private class MembersAdapter extends RecyclerView.Adapter<MemberHolder> {

        @NonNull
        @Override
        public MemberHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MemberHolder(LayoutInflater.from(activity).inflate(R.layout.row_chat_settings_member, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MemberHolder holder, int position) {
            JSONObject member = members.get(position);

            holder.tvName.setText(fullName(member));

            String image = member.optString("Image");
            // An empty image clears the view, so a reused row does not keep the previous member's
            // picture.
            if (image.isEmpty()) {
                holder.ivImage.setImageDrawable(null);
            } else {
                Lib.loadImage(holder.ivImage, image);
            }

            // The listener captures this member object, so a recycled row confirms removal of the
            // member it currently shows.
            holder.ivRemove.setOnClickListener(v -> confirmRemove(member));
        }

        @Override
        public int getItemCount() {
            return members.size();
        }
    }

    static class MemberHolder extends RecyclerView.ViewHolder {
        final ImageView ivImage;
        final TextView tvName;
        final ImageView ivRemove;

        MemberHolder(View view) {
            super(view);
            ivImage = view.findViewById(R.id.iv_chat_member_image);
            tvName = view.findViewById(R.id.tv_chat_member_name);
            ivRemove = view.findViewById(R.id.iv_remove_chat_member);
        }
    }

    /**
     * Told after a member was removed from the chat.
     */
    public interface ChatSettingsMembersFragmentlistener {
        void onDeleteMembers();
    }
}
