/*
 * Shows the picked chat members as chips from a private copy of the list given to setMemberList. A
 * tap removes the chip from that copy, redraws the strip and passes the member to the Listener,
 * which updates its own selection.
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
import com.pridalor.nm.model.ChatMember;

import java.util.ArrayList;

/**
 * The picked members as a strip of chips. Tapping a chip drops it from the strip and tells the
 * listener, which removes the member from its selection.
 */
public class ChatNewMembersSelectedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only to get the inflater for the chips.
     */
    private final FragmentActivity activity;
    private final Listener listener;
    /**
     * Private copy, changed by setMemberList and by chip taps.
     */
    private final ArrayList<ChatMember> members = new ArrayList<>();

    public ChatNewMembersSelectedListAdapter(FragmentActivity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Shows a copy of the list, so the caller may change its own list afterwards.
     */
    public void setMemberList(ArrayList<ChatMember> members) {
        this.members.clear();
        this.members.addAll(members);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChipHolder(LayoutInflater.from(activity).inflate(R.layout.row_chat_selected_member, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChatMember member = members.get(position);
        ChipHolder chip = (ChipHolder) holder;
        // Formats as "first last"; a null name part prints as "null".
        chip.tvName.setText(String.format("%s %s", member.getFirstName(), member.getLastName()));
        chip.itemView.setOnClickListener(v -> {
            // The chip is dropped from this strip before the listener runs, so the strip is
            // already updated when the caller changes its own selection.
            members.remove(member);
            notifyDataSetChanged();
            listener.onMemberRemoved(member);
        });
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    static class ChipHolder extends RecyclerView.ViewHolder {
        final TextView tvName;

        ChipHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_member_name);
        }
    }

    public interface Listener {
        void onMemberRemoved(ChatMember member);
    }
}
