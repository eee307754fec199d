/*
 * Shows rank groups in a RecyclerView and reports taps on them. setChatList copies the caller's
 * groups into the adapter's own list and rebinds every row. onBindViewHolder reads each row's
 * group from that list by position, and a click on the row passes that group to the listener given
 * at construction. The showMembers flag is fixed when the adapter is made, so every row either
 * fills its member line or hides it.
 */
package com.pridalor.nm.view.chat.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.model.ChatMember;
import com.pridalor.nm.model.ChatRankGroup;

import java.util.ArrayList;

/**
 * Rank groups, one row each with the rank's name and, when showMembers is on, the names of the
 * group's members. Tapping a row hands its group to the listener.
 */
public class ChatRankGroupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Listener listener;

    /**
     * Off where a group's members are not the picked ones: the exclusions of select-all, or all
     * the members a filter found in a rank.
     */
    private final boolean showMembers;
    private final ArrayList<ChatRankGroup> groups = new ArrayList<>();

    public ChatRankGroupListAdapter(Listener listener) {
        // The one-argument form always shows members.
        this(listener, true);
    }

    public ChatRankGroupListAdapter(Listener listener, boolean showMembers) {
        this.listener = listener;
        this.showMembers = showMembers;
    }

    public void setChatList(ArrayList<ChatRankGroup> groups) {
        // The caller's list is copied, not kept, so later changes to it reach the rows only
        // through another call to this method; clearing first means the new groups replace the old
        // ones instead of being appended.
        this.groups.clear();
        this.groups.addAll(groups);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat_rank_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChatRankGroup group = groups.get(position);
        GroupHolder row = (GroupHolder) holder;

        row.tvRankName.setText(group.getRank().getText());

        if (showMembers) {
            ArrayList<String> names = new ArrayList<>();
            // Each member becomes "first last", and the names are joined with ", ": two members
            // give "First Last, First Last". A group with no reps leaves the line empty but still
            // visible.
            for (ChatMember member : group.getReps()) {
                names.add(member.getFirstName() + " " + member.getLastName());
            }
            row.tvMembers.setText(TextUtils.join(", ", names));
            // Visibility is set in both branches because a recycled row keeps whatever state its
            // last bind left.
            row.tvMembers.setVisibility(View.VISIBLE);
        } else {
            row.tvMembers.setVisibility(View.GONE);
        }

        // The listener is set again on every bind and captures this bind's group, so a recycled
        // row reports the group it shows now.
        row.itemView.setOnClickListener(v -> listener.onItemClicked(group));
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * Looks up the two text views once per inflated row, so binding does no view search.
     */
    static class GroupHolder extends RecyclerView.ViewHolder {
        final TextView tvRankName;
        final TextView tvMembers;

        GroupHolder(View view) {
            super(view);
            tvRankName = view.findViewById(R.id.tv_rank_name);
            tvMembers = view.findViewById(R.id.tv_rank_members);
        }
    }

    public interface Listener {
        void onItemClicked(ChatRankGroup group);
    }
}
