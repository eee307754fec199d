/*
 * Backs a reorderable settings list in which each row shows a menu option's localized label, its
 * icon, an enabled switch and a drag handle. The adapter holds its own copy of the options.
 * Pressing a handle asks the StartDragListener to start a drag, after which the item-touch
 * contract calls onRowMoved, onRowSelected and onRowClear. Moves reorder the local list and pass
 * it to the listener. A switch flip reports the row's adapter position and new state through
 * ChangeSwitch and leaves the option objects unchanged.
 */
package com.pridalor.nm.view.home.cards.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.ItemMoveCallbackCards;
import com.pridalor.nm.listener.StartDragListener;
import com.pridalor.nm.util.LocStringUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class SettingsOptionsCardsListAdapter extends RecyclerView.Adapter<SettingsOptionsCardsListAdapter.SettingsOptionsCardsListViewHolder> implements ItemMoveCallbackCards.ItemTouchHelperContract {

    private final ArrayList<Branding.MenuOption> configList = new ArrayList<>();
    private final StartDragListener mStartDragListener;
    private final Context context;

    /**
     * Callbacks to the owner: onRowMoved receives the adapter's whole reordered list after each
     * move, and ChangeSwitch receives the toggled row's adapter position and its new state.
     */
    public interface SettingsOptionsCardsListAdapterListener {
        void onRowMoved(ArrayList<Branding.MenuOption> menuOptions);

        void ChangeSwitch(Integer PrevPos, boolean isChecked);
    }

    public static class SettingsOptionsCardsListViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvSettingsCards;
        private final SwitchMaterial scSettingsCards;
        private final ImageView ivTargetSettings, dragView;
        private final View rowView;

        public SettingsOptionsCardsListViewHolder(View Itemview) {
            super(Itemview);
            rowView = Itemview;

            tvSettingsCards = Itemview.findViewById(R.id.tv_settings_cards);
            scSettingsCards = Itemview.findViewById(R.id.sc_settings_cards);
            ivTargetSettings = Itemview.findViewById(R.id.iv_target_settings);
            dragView = Itemview.findViewById(R.id.iv_drag);
        }
    }

    private final SettingsOptionsCardsListAdapterListener listener;

    public SettingsOptionsCardsListAdapter(ArrayList<Branding.MenuOption> newList, SettingsOptionsCardsListAdapterListener l, StartDragListener startDragListener, Context cxt) {
        // The list is copied, so moves done here reorder only this adapter's list, which
        // onRowMoved then hands to the listener.
        configList.clear();
        configList.addAll(newList);
        mStartDragListener = startDragListener;
        listener = l;
        context = cxt;
    }

    @NonNull
    @Override
    public SettingsOptionsCardsListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SettingsOptionsCardsListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_settings_cards, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SettingsOptionsCardsListViewHolder holder, int position) {
        try {
            final Branding.MenuOption configObj = configList.get(position);
            String label = "";
            try {

                // Starts from the "en" text and replaces it with the current language's text if
                // that entry exists and is not JSON null; otherwise, if a "KEY" entry exists, that
                // key is resolved. With lang "fr" and a label holding only "en":"Home" and
                // "KEY":"home_title", isNull("fr") is true, so the key path runs and replaces
                // "Home". If neither applies, the "en" text, or "", stays.
                JSONObject labelObj = configObj.label;
                if (labelObj.has("en")) {
                    label = labelObj.getString("en");
                }
                String lang = Lib.getLanguage();
                if (!labelObj.isNull(lang)) {
                    if (labelObj.has(lang)) {
                        label = labelObj.getString(lang);
                    }
                } else if (labelObj.has("KEY")) {
                    label = labelObj.getString("KEY");

                    // Resolve the key via localized strings, then app resources, else show the key itself
                    String key = label;
                    // An empty result from LocStringUtil means no localized text for the key, so a
                    // string resource of that name is tried next.
                    String localized = LocStringUtil.getString(key);
                    if (localized.equals("")) {
                        int stringRes = context.getResources().getIdentifier(key,
                                "string", context.getPackageName());
                        if (stringRes != 0) {
                            localized = context.getString(stringRes);
                        } else {
                            localized = key;
                        }
                    }
                    label = localized;

                }
            } catch (Exception e) {
                // A JSON error leaves the label at whatever was resolved before it.
                e.printStackTrace();
            }

            holder.tvSettingsCards.setText(label);

            Lib.loadImage(holder.ivTargetSettings, Branding.backgroundImgBaseUrl + configObj.icon);

            // Paired by index with colors: an unchecked switch gets the gray track, a checked one
            // the brand color.
            final int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_checked}
            };
            final int[] colors = new int[]{
                    ContextCompat.getColor(context, R.color.ltGray12),
                    Branding.clientColor
            };
            ColorStateList myList = new ColorStateList(states, colors);
            holder.scSettingsCards.setTrackTintList(myList);

            // Only enabled == 1 counts as on; any other value shows the switch off.
            holder.scSettingsCards.setChecked(configObj.enabled == 1 ? true : false);
            // Reports the row's current position: a drag moves rows without rebinding them.
            holder.scSettingsCards.setOnCheckedChangeListener((buttonView, isChecked) -> listener.ChangeSwitch(holder.getAdapterPosition(), isChecked));
            holder.dragView.setOnTouchListener((view, event) -> {

                // Only the initial press starts a drag; returning false leaves the event
                // unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mStartDragListener.requestDrag(holder);
                }
                return false;
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return configList.size();
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {

        // Moves the entry by neighbour swaps, shifting every row between the two positions by one.
        // For [A,B,C,D] moving 0 to 2, swap(0,1) gives [B,A,C,D] and swap(1,2) gives [B,C,A,D];
        // moving 2 back to 0 takes the else branch and restores [A,B,C,D].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(configList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(configList, i, i - 1);
            }
        }
        // The listener gets this adapter's own list object, already in its new order, before
        // RecyclerView is told of the move.
        if (listener != null) {
            listener.onRowMoved(configList);
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onRowSelected(SettingsOptionsCardsListViewHolder myViewHolder) {
        // Highlights the selected row with a gray background and white text and icon; onRowClear
        // sets a white background with black text and icon.
        myViewHolder.rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.ltGray14));
        myViewHolder.tvSettingsCards.setTextColor(Color.WHITE);
        ImageViewCompat.setImageTintList(myViewHolder.ivTargetSettings, ColorStateList.valueOf(Color.WHITE));
    }

    @Override
    public void onRowClear(SettingsOptionsCardsListViewHolder myViewHolder) {
        myViewHolder.rowView.setBackgroundColor(Color.WHITE);
        myViewHolder.tvSettingsCards.setTextColor(ContextCompat.getColor(context, R.color.black_common));
        ImageViewCompat.setImageTintList(myViewHolder.ivTargetSettings, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black_common)));
    }


}
