package com.pridalor.nm.view.chat.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.model.ChatMember;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Members to pick for a chat, under their initial-letter headers: the list holds header Strings
 * and ChatMember rows (see NewChatFlowHelper.membersWithLabel). Tapping a row toggles its check
 * and tells the listener. Only members who have the app (HasApp 1) can be checked; the others are
 * shown faded.
 */
public class ChatNewMembersListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_LABEL = 0;
    private static final int TYPE_MEMBER = 1;

    private final FragmentActivity activity;
    private final Listener listener;

    /**
     * The caller's list itself: onMemberUnSelected takes indexes into it.
     */
    private ArrayList<Object> allItems = new ArrayList<>();
    private final ArrayList<Object> shownItems = new ArrayList<>();
    private String filterText = "";

    public ChatNewMembersListAdapter(FragmentActivity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setMemberList(ArrayList<Object> membersWithLabels) {
        allItems = membersWithLabels;
        applyFilter();
    }

    /**
     * Shows only members whose "first last" name contains text (ignoring case), each under its
     * header. An empty text shows everyone.
     */
    public void filter(String text) {
        filterText = text.toLowerCase(Locale.getDefault());
        applyFilter();
    }

    /**
     * Sets every checkable member to checked (1) or unchecked (0), telling the listener about each
     * member whose state changes.
     */
    public void checkAll(int checked) {
        for (Object item : allItems) {
            if (item instanceof ChatMember) {
                ChatMember member = (ChatMember) item;
                if (member.getHasApp() == 1 && member.getIsChecked() != checked) {
                    member.setIsChecked(checked);
                    listener.onMemberChecked(member);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Unchecks the member at this index of the list given to setMemberList, without telling the
     * listener (the caller already dropped it).
     */
    public void onMemberUnSelected(int index) {
        Object item = allItems.get(index);
        if (item instanceof ChatMember) {
            ((ChatMember) item).setIsChecked(0);
            notifyDataSetChanged();
        }
    }

    private void applyFilter() {
        shownItems.clear();
        if (filterText.isEmpty()) {
            shownItems.addAll(allItems);
        } else {
            String label = null;
            for (Object item : allItems) {
                if (item instanceof String) {
                    label = (String) item;
                } else if (fullName((ChatMember) item).toLowerCase(Locale.getDefault()).contains(filterText)) {
                    if (label != null) {
                        shownItems.add(label);
                        label = null;
                    }
                    shownItems.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    private static String fullName(ChatMember member) {
        return member.getFirstName() + " " + member.getLastName();
    }

    @Override
    public int getItemViewType(int position) {
        return shownItems.get(position) instanceof String ? TYPE_LABEL : TYPE_MEMBER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == TYPE_LABEL) {
            return new LabelHolder(inflater.inflate(R.layout.row_chat_member_label, parent, false));
        }
        return new MemberHolder(inflater.inflate(R.layout.row_chat_new_member, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = shownItems.get(position);
        if (holder instanceof LabelHolder) {
            ((LabelHolder) holder).tvLabel.setText((String) item);
            return;
        }

        ChatMember member = (ChatMember) item;
        MemberHolder memberHolder = (MemberHolder) holder;
        boolean checkable = member.getHasApp() == 1;

        memberHolder.tvName.setText(fullName(member));
        memberHolder.tvRank.setText(member.getRankName());
        memberHolder.cbMember.setChecked(member.getIsChecked() == 1);
        memberHolder.cbMember.setEnabled(checkable);
        memberHolder.itemView.setAlpha(checkable ? 1f : 0.5f);
        memberHolder.itemView.setOnClickListener(checkable ? v -> {
            member.setIsChecked(member.getIsChecked() == 1 ? 0 : 1);
            memberHolder.cbMember.setChecked(member.getIsChecked() == 1);
            listener.onMemberChecked(member);
        } : null);
        memberHolder.itemView.setClickable(checkable);
    }

    @Override
    public int getItemCount() {
        return shownItems.size();
    }

    static class LabelHolder extends RecyclerView.ViewHolder {
        final TextView tvLabel;

        LabelHolder(View view) {
            super(view);
            tvLabel = view.findViewById(R.id.tv_member_label);
        }
    }

    static class MemberHolder extends RecyclerView.ViewHolder {
        final CheckBox cbMember;
        final TextView tvName;
        final TextView tvRank;

        MemberHolder(View view) {
            super(view);
            cbMember = view.findViewById(R.id.cb_member);
            tvName = view.findViewById(R.id.tv_member_name);
            tvRank = view.findViewById(R.id.tv_member_rank);
        }
    }

    /**
     * Told after a member's check changed; read the new state from getIsChecked().
     */
    public interface Listener {
        void onMemberChecked(ChatMember member);
    }
}
