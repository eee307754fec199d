/*
 * Shows a list of MemberItem rows in a RecyclerView. Each row has a name, a history status with
 * its relative time, a state icon looked up through ProspectStateHelper, a follow-up bell and, in
 * edit mode, a check mark. The adapter keeps its own list, which setMemberList fills. Taps and
 * long presses become MemberActions sent to the listener, or they flip the row's check when edit
 * mode is on. The state lookup needs ProspectStateHelper.init to have run first; otherwise it
 * throws, and the error is only printed.
 */
package com.pridalor.nm.view.prospects.adapters;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.ProspectState;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.custom.CustomClientImageView;
import com.pridalor.nm.view.prospects.helper.ProspectStateHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.ocpsoft.prettytime.PrettyTime;

public class MemberListAdapter extends RecyclerView.Adapter<MemberListAdapter.ViewHolderMember> {
    private final FragmentActivity activity;
    /**
     * When true, the state icon is drawn without the client color and the follow-up bell is
     * hidden; when false, the icon uses the client color and the bell is shown.
     */
    private final boolean showBells;

    /**
     * Events reported through MemberListAdapterListener.onMember, together with the item and its
     * adapter position.
     */
    public enum MemberActions {
        CHANGE_STATE,
        DELETE_MEMBER,
        SHOW_DETAILS,
        SHOW_SHARE,
        CHECK,
        SET_FOLLOW_UP,
        CHANGED_SELECTED_POS
    }

    public interface MemberListAdapterListener{
        void onMember(MemberItem member, int position, MemberActions action);
    }

    private final MemberListAdapterListener listener;
    /**
     * The adapter's own list: setMemberList clears it and copies the element references in, so it
     * never holds the caller's list object.
     */
    private final ArrayList<MemberItem> memberList = new ArrayList<>();
    /**
     * -1 means no row is selected.
     */
    private int selectedPos = -1;
    /**
     * When true, every tap handler below flips the row's checked flag instead of reporting its
     * normal action, and the check mark is shown.
     */
    private boolean editModeEnabled;

    public MemberListAdapter(FragmentActivity activity, MemberListAdapterListener listener, boolean showBells) {
        this.activity = activity;
        this.listener = listener;
        this.showBells = showBells;
    }

    @NonNull
    @Override
    public ViewHolderMember onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_member, parent, false);
        return new ViewHolderMember(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderMember holder, final int position) {
        // Any exception while binding is only printed, and the recycled holder keeps whatever it
        // showed before.
        try {
            final MemberItem memberItem = memberList.get(position);


            // PrettyTime turns the timestamp into a relative phrase. The text is cleared when the
            // timestamp is null because holders are reused from other rows.
            if (memberItem.getMemberHistoryDateTime() != null) {
                PrettyTime p = new PrettyTime();
                holder.tvHistoryStatusDate.setText(p.format(memberItem.getMemberHistoryDateTime()));
            } else {
                holder.tvHistoryStatusDate.setText("");
            }


            if (showBells) {
                holder.ivState.setUseClientColor(false);
                holder.ivFollowUp.setVisibility(View.GONE);
            } else {
                holder.ivState.setUseClientColor(true);
                holder.ivFollowUp.setVisibility(View.VISIBLE);
            }

            ProspectState memberState = null;
            // Cancels any pending Picasso load on this reused view, so an earlier row's image
            // cannot arrive after this row's image.
            Picasso.get().cancelRequest(holder.ivState);
            try {
                // An unknown state value falls back to the warm state. If that is missing too, the
                // result is null and the dereference below throws inside this inner try.
                memberState = ProspectStateHelper.getInstance().getProspectStateByValue(memberItem.getState());
                // getImage takes precedence; a drawable id of -1 means the state has no local
                // drawable, and the icon is then left untouched.
                if (memberState.getImage() != null) {
                    Lib.loadImage(holder.ivState, memberState.getImage());
                } else if (memberState.getImageDrawable() != -1){
                    Picasso.get().load(memberState.getImageDrawable()).into(holder.ivState);
                }
            } catch (Exception e){
                e.printStackTrace();
            }



            holder.tvName.setText(String.format("%s %s", memberItem.getFirstName(), memberItem.getLastName()));

            // Null and empty status text both clear the field; the client color is applied only
            // when there is text.
            if (memberItem.getMemberHistoryStatusText() != null && memberItem.getMemberHistoryStatusText().length() > 0) {
                holder.tvHistoryStatus.setText(memberItem.getMemberHistoryStatusText());
                holder.tvHistoryStatus.setTextColor(Branding.clientColor);
            } else {
                holder.tvHistoryStatus.setText("");
            }


            // The check mark is tinted with the client color, and its image reflects the item's
            // checked flag.
            if (editModeEnabled) {
                holder.ivEditCheck.setVisibility(View.VISIBLE);
                ImageViewCompat.setImageTintList(holder.ivEditCheck, ColorStateList.valueOf(Branding.clientColor));
                StartupActivity.setColorToImage(holder.ivEditCheck);

                if(memberItem.isChecked()) {
                    holder.ivEditCheck.setImageResource(R.drawable.ic_active_checkmark);
                } else{
                    holder.ivEditCheck.setImageResource(R.drawable.ic_non_selected);
                }
            } else {
                holder.ivEditCheck.setVisibility(View.GONE);
            }

            // Any non-null reminder string counts as a scheduled follow-up and shows the active
            // bell in the client color.
            if (memberItem.getReminderScheduleDateTimeStr() != null) {
                holder.ivFollowUp.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_bell_active));
                holder.ivFollowUp.setUseClientColor(true);
            } else {
                holder.ivFollowUp.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_bell));
                holder.ivFollowUp.setUseClientColor(false);
            }

            holder.ivState.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if(editModeEnabled){
                        setCheck(memberItem, position);
                    } else if(listener != null){
                        listener.onMember(memberItem, position, MemberActions.CHANGE_STATE);
                    }
                }
            });

            // Outside edit mode this flips selectedPos: with selectedPos 3, tapping row 5 sets it
            // to 5.
            holder.mainView.setOnClickListener(v -> {
                if(editModeEnabled){
                    setCheck(memberItem, position);

                } else {
                    // a second click on the selected row deselects it
                    if (position != selectedPos) {
                        selectedPos = position;
                    } else {
                        selectedPos = -1;
                    }
                    // All rows are redrawn because the previously selected row and the newly
                    // selected row both change.
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onMember(memberItem, position, MemberActions.CHANGED_SELECTED_POS);
                    }
                }
            });

            holder.mainView.setOnLongClickListener(v -> {
                // A long press outside edit mode reports DELETE_MEMBER; in edit mode it does
                // nothing.
                if(!editModeEnabled){
                    if(listener != null)
                        listener.onMember(memberItem, position, MemberActions.DELETE_MEMBER);
                }
                // Outside edit mode the long press is consumed, so releasing the touch does not
                // also fire the row's click listener.
                return !editModeEnabled;
            });

            // mainView is the same view as itemView, so this call replaces the click listener set
            // above. A plain row tap therefore reports SHOW_DETAILS, or flips the check in edit
            // mode.
            holder.itemView.setOnClickListener(v -> {
                if(editModeEnabled){
                    setCheck(memberItem, position);
                } else {
                    if (listener != null)
                        listener.onMember(memberItem, position, MemberActions.SHOW_DETAILS);
                }
            });

            holder.ivFollowUp.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if(editModeEnabled){
                        setCheck(memberItem, position);
                    } else if(listener != null){
                        listener.onMember(memberItem, position, MemberActions.SET_FOLLOW_UP);
                    }
                }
            });

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return memberList.size();
    }

    /**
     * Flips the item's checked flag, stores it back at the same position and rebinds only that row
     * so the check mark updates. It then reports CHECK.
     */
    private void setCheck(MemberItem memberItem, int position) {
        memberItem.setChecked(!memberItem.isChecked());
        memberList.set(position, memberItem);
        notifyItemChanged(position);
        if(listener != null)
            listener.onMember(memberItem, position, MemberActions.CHECK);
    }

    /**
     * Redraws every row because any row's selected state may have changed.
     */
    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
        notifyDataSetChanged();
    }

    /**
     * A null argument makes addAll throw after the list has already been cleared.
     */
    public void setMemberList(ArrayList<MemberItem> memberList) {
        this.memberList.clear();
        this.memberList.addAll(memberList);
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's child views once per inflated layout, so binding does not repeat
     * findViewById.
     */
    static class ViewHolderMember extends RecyclerView.ViewHolder {
        View mainView;
        CustomClientImageView ivState;
        TextView tvName;
        TextView tvHistoryStatus;
        TextView tvHistoryStatusDate;
        CustomClientImageView ivFollowUp;
        ImageView ivEditCheck;
        RelativeLayout nonEditParentView;

        ViewHolderMember(View itemView) {
            super(itemView);
            ivState = itemView.findViewById(R.id.memberListPhotoIV);
            tvName = itemView.findViewById(R.id.memberListNameTV);
            tvHistoryStatus = itemView.findViewById(R.id.memberListHistoryStatusTV);
            tvHistoryStatusDate = itemView.findViewById(R.id.memberListHistoryStatusDateTV);
            ivFollowUp = itemView.findViewById(R.id.memberListMoreIV);

            ivEditCheck = itemView.findViewById(R.id.memberListRowEditModeIV);
            nonEditParentView = itemView.findViewById(R.id.memberListRowNonEditModeRL);

            mainView = itemView;
        }
    }


}
