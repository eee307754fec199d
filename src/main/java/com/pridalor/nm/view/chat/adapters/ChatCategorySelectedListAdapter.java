/*
 * Shows the picked rank groups as chips, each labelled with the rank text and its number of reps,
 * from a private copy of the list given to setChatRankGroupList. Tapping a chip passes that group
 * to the Listener.
 */
package com.pridalor.nm.view.chat.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.model.ChatRankGroup;

import java.util.ArrayList;

/**
 * The rank groups picked so far as a strip of chips, each "rank (number of members)". Tapping a
 * chip hands its group to the listener.
 */
public class ChatCategorySelectedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Listener listener;
    private final ArrayList<ChatRankGroup> groups = new ArrayList<>();

    public ChatCategorySelectedListAdapter(Listener listener) {
        this.listener = listener;
    }

    public void setChatRankGroupList(ArrayList<ChatRankGroup> groups) {
        this.groups.clear();
        // Copies the given groups, so later changes to the caller's list show only after another
        // call here.
        this.groups.addAll(groups);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChipHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat_selected_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChatRankGroup group = groups.get(position);
        ChipHolder chip = (ChipHolder) holder;
        // The count is the size of getReps; a rank "Captain" with 3 reps shows "Captain (3)".
        chip.tvName.setText(String.format("%s (%d)", group.getRank().getText(), group.getReps().size()));
        // Rebound on every bind, so a reused chip reports the group it currently shows.
        chip.itemView.setOnClickListener(v -> listener.onItemClicked(group));
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    static class ChipHolder extends RecyclerView.ViewHolder {
        final TextView tvName;

        ChipHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_group_name);
        }
    }

    public interface Listener {
        void onItemClicked(ChatRankGroup group);
    }
}
