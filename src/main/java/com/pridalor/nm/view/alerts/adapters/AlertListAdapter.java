/*
 * Binds a list of alert items to RecyclerView rows and reports taps back to the screen through
 * AlertListAdapterListener. The adapter holds its own list, filled by setList, and rebuilds rows
 * whenever that list, the edit mode or the brand color changes. In edit mode each row shows a
 * check icon and shifts its content right by 36dp, and a tap toggles the item's checked flag
 * instead of notifying the listener. An item flagged as moreAlertsItem is drawn as a plain "more
 * alerts" row with no click handling.
 */
package com.pridalor.nm.view.alerts.adapters;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.AlertItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.util.LocStringUtil;

import java.util.ArrayList;

import org.ocpsoft.prettytime.PrettyTime;

public class AlertListAdapter extends RecyclerView.Adapter<AlertListAdapter.ViewHolderAlert> {

    /**
     * Used as the Context for colors, dp-to-pixel conversion and localized strings during binding.
     */
    private final FragmentActivity activity;
    private final AlertListAdapterListener listener;
    /**
     * Holds the same AlertItem objects the caller passed to setList, so checked flags set here are
     * also seen by the caller's references.
     */
    private final ArrayList<AlertItem> list = new ArrayList<>();
    /**
     * Read both when a row is bound and when it is clicked, so toggling it only takes effect on
     * rows after the rebind that enableEditMode requests.
     */
    private boolean isEditMode;

    public enum Gesture {
        SINGLE_CLICK, LONG_CLICK
    }

    public interface AlertListAdapterListener {
        void onAlertSelected(AlertItem alert, int position, Gesture fromGesture);
    }

    public AlertListAdapter(FragmentActivity activity, AlertListAdapterListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolderAlert onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_alert, parent, false);
        return new ViewHolderAlert(view);
    }

    /**
     * Branding.clientColor is read on every bind, so a full rebind is enough to repaint all rows
     * in a new brand color.
     */
    public void changeColorBranding(){
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderAlert holder, int position) {
        // Any exception while binding is printed and swallowed, so a failing row stays partly
        // bound rather than crashing the list.
        try {
            AlertItem item = list.get(position);

            //Branding
            ImageViewCompat.setImageTintList(holder.iconStatusIV, ColorStateList.valueOf(Branding.clientColor));
            // Default gray tint for the edit icon; in edit mode it is overwritten below by the
            // checked or unchecked tint.
            ImageViewCompat.setImageTintList(holder.alertListRowEditModeIV, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.ltGray14)));

            // Holders are recycled, so each branch resets every view it touches.
            if (!item.moreAlertsItem) {
                holder.moreTV.setVisibility(View.GONE);

                if (item.getStatus() == Types.AlertStatusType.UNREAD) {
                    // INVISIBLE rather than GONE keeps the icon's space, so read and unread titles
                    // stay aligned.
                    holder.iconStatusIV.setVisibility(View.VISIBLE);
                } else {
                    holder.iconStatusIV.setVisibility(View.INVISIBLE);
                }
                holder.titleTV.setText(item.title);

                // Pinned alerts show no date; the text is also cleared so a recycled holder does
                // not keep an old date.
                if (item.isPinToTopInApp()) {
                    holder.dateTV.setText("");
                    holder.dateTV.setVisibility(View.INVISIBLE);
                } else {
                    // PrettyTime formats the creation date relative to the current time, e.g. an
                    // alert made three hours ago reads roughly "3 hours ago".
                    PrettyTime p = new PrettyTime();
                    holder.dateTV.setText(p.format(item.getCreateDate()));
                    holder.dateTV.setVisibility(View.VISIBLE);
                }

                // Both branches set leftMargin because a recycled row may still carry the 36dp
                // margin from an earlier edit-mode bind.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.alertListRowNonEditModeRL.getLayoutParams();
                if (isEditMode) {
                    holder.alertListRowEditModeIV.setVisibility(View.VISIBLE);
                    holder.ivArrow.setVisibility(View.GONE);

                    if (item.isChecked()) {
                        holder.alertListRowEditModeIV.setImageResource(R.drawable.ic_active_checkmark);
                        ViewCompat.setBackgroundTintList(holder.alertListRowEditModeIV, ColorStateList.valueOf(Branding.clientColor));
                        ImageViewCompat.setImageTintList(holder.alertListRowEditModeIV, ColorStateList.valueOf(Branding.clientColor));
                    } else {
                        // Resource id 0 clears the checkmark drawable, leaving only the gray
                        // tinted background.
                        holder.alertListRowEditModeIV.setImageResource(0); //unselect
                        ViewCompat.setBackgroundTintList(holder.alertListRowEditModeIV, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.ltGray12)));
                        ImageViewCompat.setImageTintList(holder.alertListRowEditModeIV, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.ltGray12)));
                    }
                    // Same 36dp offset as bannerIV below, so the row content and banner move
                    // together to make room for the check icon.
                    params.leftMargin = Lib.convertDpToPixel(activity, 36f);
                } else {
                    params.leftMargin = 0;
                    holder.alertListRowEditModeIV.setVisibility(View.INVISIBLE);
                    holder.ivArrow.setVisibility(View.VISIBLE);
                }
                holder.alertListRowNonEditModeRL.setLayoutParams(params);

                RelativeLayout.LayoutParams bannerIVParams = (RelativeLayout.LayoutParams) holder.bannerIV.getLayoutParams();
                if (isEditMode) {
                    bannerIVParams.leftMargin = Lib.convertDpToPixel(activity, 36f);
                } else {
                    bannerIVParams.leftMargin = 0;
                }
                holder.bannerIV.setLayoutParams(bannerIVParams);

                // The handler reads isEditMode at click time; in edit mode it only toggles the
                // check, otherwise it passes the item at the bound position to the listener.
                holder.itemView.setOnClickListener(view -> {
                    if (isEditMode) {
                        setCheck(item, position);
                    } else {
                        if (listener != null) {
                            listener.onAlertSelected(list.get(position), position, Gesture.SINGLE_CLICK);
                        }
                    }
                });

                // Returns true even in edit mode, so a long press is always consumed and never
                // followed by a single click.
                holder.itemView.setOnLongClickListener(view -> {
                    if (!isEditMode && listener != null) {
                        listener.onAlertSelected(list.get(position), position, Gesture.LONG_CLICK);
                    }
                    return true;
                });

            } else {
                // Listeners are removed because this holder may have been bound to a normal alert
                // row before.
                holder.itemView.setOnClickListener(null);
                holder.itemView.setOnLongClickListener(null);
                holder.titleTV.setText("");
                holder.iconStatusIV.setVisibility(View.INVISIBLE);
                holder.dateTV.setVisibility(View.INVISIBLE);
                holder.moreTV.setVisibility(View.VISIBLE);
            }
            // Set on every bind, but the text is only visible on the "more alerts" row.
            holder.moreTV.setText(LocStringUtil.getString(activity, R.string.ALERT_DISPLAY_MORE_ALERTS_LBL_TAG));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Flips the flag on the shared item, stores it back at the same index and rebinds just that
     * row so its icon and tint update.
     */
    private void setCheck(AlertItem item, int position) {
        item.setChecked(!item.isChecked());
        list.set(position, item);
        notifyItemChanged(position);
    }


    /**
     * Leaving edit mode clears every check, so entering it again starts with nothing selected.
     */
    public void enableEditMode(boolean on) {
        isEditMode = on;
        if (!on) {
            for (AlertItem item : list) {
                item.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Outside edit mode nothing is checked, but all rows are still rebound.
     */
    public void checkAll() {
        if (isEditMode) {
            for (AlertItem item : list) {
                item.setChecked(true);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Copies the given items into the held list, so later changes to the caller's list itself do
     * not reach the adapter until setList is called again.
     */
    public void setList(ArrayList<AlertItem> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's child views once when the row is inflated, so binding does no view
     * searches.
     */
    static class ViewHolderAlert extends RecyclerView.ViewHolder{

        ImageView ivArrow;
        ImageView iconStatusIV;
        TextView titleTV ;
        TextView descTV ;
        TextView dateTV ;
        TextView expireTV ;
        ImageView alertListRowEditModeIV;
        RelativeLayout alertListRowNonEditModeRL;
        TextView moreTV ;
        ImageView bannerIV;
        View mainView;

        ViewHolderAlert(@NonNull View itemView) {
            super(itemView);
            ivArrow = itemView.findViewById(R.id.ic_small_arrow_iv);
            iconStatusIV = itemView.findViewById(R.id.alertListIconStatusIV);
            titleTV = itemView.findViewById(R.id.alertListTitleTV);
            descTV = itemView.findViewById(R.id.alertListDescTV);
            dateTV = itemView.findViewById(R.id.alertListDateTV);
            expireTV = itemView.findViewById(R.id.alertListExpireTV);
            moreTV = itemView.findViewById(R.id.alertListMoreTV);
            alertListRowEditModeIV = itemView.findViewById(R.id.alertListRowEditModeIV);
            alertListRowNonEditModeRL = itemView.findViewById(R.id.alertListRowNonEditModeRL);
            bannerIV = itemView.findViewById(R.id.alertListBannerIV);
            mainView = itemView;
        }
    }
}
