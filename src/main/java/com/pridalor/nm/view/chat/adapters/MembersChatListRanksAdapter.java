/*
 * Lists a chat's ranks in a RecyclerView, each rank being one JSONObject from the server.
 * setRankMembers copies the caller's list and rebinds. onBindViewHolder reads the rank's Text and
 * the length of its Members array, and wires a tap only when managing is allowed. canManage is
 * fixed at construction, so every row of one adapter is either tappable or read-only.
 */
package com.pridalor.nm.view.chat.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.util.LocStringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A chat's members by rank, as the server lists them ({RankId, Text, Members:[…]}): one row per
 * rank with its name and member count. Only the creator of a group chat may open a rank to
 * manage its members; for everyone else the rows are read-only.
 */
public class MembersChatListRanksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final FragmentActivity activity;
    private final MembersChatListRanksAdapterListener listener;
    private final boolean canManage;
    private final ArrayList<JSONObject> rankMembers = new ArrayList<>();

    public MembersChatListRanksAdapter(FragmentActivity activity, MembersChatListRanksAdapterListener listener,
                                       boolean isCreator, boolean isSuper) {
        this.activity = activity;
        this.listener = listener;
        // Both flags are needed: a creator without isSuper, or isSuper without being creator, gets
        // read-only rows.
        this.canManage = isCreator && isSuper;
    }

    public void setRankMembers(ArrayList<JSONObject> rankMembers) {
        // The caller's list is copied, so later changes to it show only after another call.
        this.rankMembers.clear();
        this.rankMembers.addAll(rankMembers);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RankHolder(LayoutInflater.from(activity).inflate(R.layout.row_chat_rank_members, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        JSONObject group = rankMembers.get(position);
        RankHolder row = (RankHolder) holder;

        // optJSONArray gives null when Members is missing or not an array, and that rank is
        // counted as 0 members.
        JSONArray members = group.optJSONArray("Members");
        int count = members == null ? 0 : members.length();

        // optString gives an empty string when Text is missing, so the name line is blank rather
        // than failing.
        row.tvRankName.setText(group.optString("Text"));
        // A count of 3 gives "3 " followed by the localized members label; %d is formatted in the
        // default locale.
        row.tvCount.setText(String.format("%d %s", count,
                LocStringUtil.getString(activity, R.string.MEMBERS_SETTINGS_CHAT_LBL_TAG)));

        if (canManage) {
            // The whole JSON object is handed over unchanged, so the listener can read RankId and
            // Members itself.
            row.itemView.setOnClickListener(v -> listener.onClickGroupSelected(group));
        } else {
            row.itemView.setOnClickListener(null);
            // Removing the listener does not by itself stop the row from being clickable, so
            // clickable is turned off as well and the row takes no taps.
            row.itemView.setClickable(false);
        }
    }

    @Override
    public int getItemCount() {
        return rankMembers.size();
    }

    static class RankHolder extends RecyclerView.ViewHolder {
        final TextView tvRankName;
        final TextView tvCount;

        RankHolder(View view) {
            super(view);
            tvRankName = view.findViewById(R.id.tv_rank_name);
            tvCount = view.findViewById(R.id.tv_rank_count);
        }
    }

    public interface MembersChatListRanksAdapterListener {
        void onClickGroupSelected(JSONObject group);
    }
}
