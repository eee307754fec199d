/*
 * Binds each entry of the fragment's filtered call list to a row with a name, a status, an added
 * date and a request button, plus a message area that follows a pending call. onBindViewHolder
 * reads the item's waitingForCallResponse, requestStatus and status to choose the texts, the
 * spinner and the button label. A click on the button flips those flags and asks the fragment to
 * start or cancel the call. The adapter keeps no list of its own: the count and the rows are read
 * from threeWayCallListFragment.filteredThreeWayCallList on each call. A long press hands the
 * row's item to the listener.
 */
package com.pridalor.nm.view.deprecated.threewaycall.adapters;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.ThreeWayCallItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.commons.custom.CustomColor;
import com.pridalor.nm.view.deprecated.threewaycall.ThreeWayCallListFragment;

import java.text.SimpleDateFormat;

public class ThreeWayCallListAdapter extends RecyclerView.Adapter<ThreeWayCallListAdapter.ViewHolderThreeWayCall> {

    private FragmentActivity activity;
    /**
     * Chosen once in the constructor, month first for English and day first otherwise, so a
     * language change only shows once a new adapter is built.
     */
    private SimpleDateFormat mdyFormat;

    private ThreeWayCallListFragment threeWayCallListFragment;
    private ThreeWayCallListAdapterListener listener;

    public ThreeWayCallListAdapter(FragmentActivity activity, ThreeWayCallListFragment fragment, ThreeWayCallListAdapterListener listener) {
        this.activity = activity;
        this.threeWayCallListFragment = fragment;
        this.listener = listener;
        if (Lib.isLanguageEN()) {
            mdyFormat = new SimpleDateFormat("MM/dd/yyyy", Lib.getLocale());
        } else {
            mdyFormat = new SimpleDateFormat("dd/MM/yyyy", Lib.getLocale());
        }
    }

    @Override
    public ViewHolderThreeWayCall onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_three_way_call, parent, false);
        ViewHolderThreeWayCall holder = new ViewHolderThreeWayCall(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolderThreeWayCall holder, int position) {

        // The whole bind sits in one try block. An exception is printed, and the row keeps
        // whatever was already set on it, including values left from a recycled row.
        try {
            final ThreeWayCallItem threeWayCallItem = threeWayCallListFragment.filteredThreeWayCallList.get(position);

            // Message area states: waiting with requestStatus 0 shows the attempt text, the
            // please-wait text and the spinner. Waiting with a non-zero requestStatus shows the
            // success text with requestStatusStr and hides the spinner. When not waiting, both
            // texts and the spinner are hidden.
            if (threeWayCallItem.waitingForCallResponse) {

                holder.tv1.setVisibility(View.VISIBLE);
                holder.tv2.setVisibility(View.VISIBLE);

                if (threeWayCallItem.requestStatus != 0) {
                    holder.tv1.setText(String.format( "%s %s %s",
                            LocStringUtil.getString(threeWayCallListFragment.getActivity(), R.string.HELPER_CALL_SUCCESS_MSG_TAG),
                            threeWayCallItem.firstName,
                            threeWayCallItem.lastName));

                    holder.tv2.setText(threeWayCallItem.requestStatusStr);

                    holder.progressBar.setVisibility(View.GONE);


                } else {

                    holder.tv1.setText(String.format( "%s %s %s",
                            LocStringUtil.getString(threeWayCallListFragment.getActivity(), R.string.HELPER_CALL_ATTEMPT_PART1_TAG),
                            threeWayCallItem.firstName,
                            threeWayCallItem.lastName));

                    holder.tv2.setText(LocStringUtil.getString(threeWayCallListFragment.getActivity(), R.string.PLEASE_WAIT_MSG_TAG));

                    holder.progressBar.setVisibility(View.VISIBLE);
                }

            } else {

                holder.tv1.setVisibility(View.GONE);
                holder.tv2.setVisibility(View.GONE);

                holder.progressBar.setVisibility(View.GONE);
            }

            holder.statusTV.setText(threeWayCallItem.getStatus().toString(activity));
            holder.nameTV.setText(String.format( "%s %s", threeWayCallItem.firstName, threeWayCallItem.lastName));

            // Joins the localized added label with getStatusDateTime() formatted by mdyFormat.
            holder.dateTV.setText(String.format( "%s %s",
                    LocStringUtil.getString(threeWayCallListFragment.getActivity(), R.string.ADDED_LBL_TAG),
                    mdyFormat.format(threeWayCallItem.getStatusDateTime().getTime())));
            holder.dateTV.setVisibility(View.VISIBLE);

            int onColor = ContextCompat.getColor(activity,R.color.darkRed);
            CustomColor customColor = CustomColor.make(onColor);
            int darkVariant;

            darkVariant = customColor.getDarkColor();


            // Tint the button with the dark variant of the red color.
            ViewCompat.setBackgroundTintList(holder.btnVisible, ColorStateList.valueOf(darkVariant));

            // Pending helpers get neither the button nor the bottom bar. Every other status shows
            // both and gets a new click listener on each bind, so the listener captures this row's
            // item and not one from a recycled row.
            if (threeWayCallItem.getStatus() != Types.HelperStatusType.PENDING) {
                holder.btnVisible.setVisibility(View.VISIBLE);
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.btnVisible.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {

                        // Toggles the request. When idle, callRequest starts a call. When waiting,
                        // with or without a result, the wait is dropped and callCancelRequest is
                        // called without an argument. Both paths reset requestStatus to 0, so a
                        // new request starts in the attempt state.
                        if (!threeWayCallItem.waitingForCallResponse) {
                            threeWayCallItem.waitingForCallResponse = true;
                            threeWayCallItem.requestStatus = 0;
                            threeWayCallListFragment.callRequest(threeWayCallItem);
                        }
                        else {
                            threeWayCallItem.waitingForCallResponse = false;
                            threeWayCallItem.requestStatus = 0;
                            threeWayCallListFragment.callCancelRequest();
                        }
                    }
                });

                // The label names what the next click does: cancel while the call has no result
                // (status 0), clear once a result is in, and request when idle.
                if (threeWayCallItem.waitingForCallResponse) {

                    if (threeWayCallItem.requestStatus == 0) {
                        holder.btnVisible.setText(LocStringUtil.getString(activity, R.string.HELPER_CANCEL_CALL_LBL_TAG));
                    } else {
                        holder.btnVisible.setText(LocStringUtil.getString(activity, R.string.CLEAR_LBL_TAG));
                    }
                }
                else {

                    holder.btnVisible.setText(LocStringUtil.getString(activity, R.string.HELPER_REQUEST_CALL_LBL_TAG));
                }
            }
            else {
                holder.btnVisible.setVisibility(View.GONE);
                holder.bottomLayout.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before the fragment has
        // data.
        return (threeWayCallListFragment.filteredThreeWayCallList == null ? 0 : threeWayCallListFragment.filteredThreeWayCallList.size());
    }

    /**
     * Looks up the row's views once per inflated layout and reports long presses on the whole row.
     */
    class ViewHolderThreeWayCall extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        TextView tv1;
        TextView tv2;

        TextView nameTV;
        TextView statusTV;
        TextView dateTV;
        Button btnVisible;
        View bottomLayout;
        ProgressBar progressBar;

        ViewHolderThreeWayCall(@NonNull View itemView) {
            super(itemView);

            tv1 = itemView.findViewById(R.id.threeWayCallListMsg1TV);
            tv2 = itemView.findViewById(R.id.threeWayCallListMsg2TV);

            nameTV = itemView.findViewById(R.id.threeWayCallListNameTV);
            statusTV = itemView.findViewById(R.id.threeWayCallListStatusTV);
            dateTV = itemView.findViewById(R.id.threeWayCallListDateTV);
            btnVisible = itemView.findViewById(R.id.requestBtn);

            bottomLayout = itemView.findViewById(R.id.threeWayCallListBottomRL);

            progressBar = itemView.findViewById(R.id.threeWayCallListMsgPB);

            itemView.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            // NO_POSITION is skipped, so no lookup is made for a row with no current adapter
            // position. The press is consumed (true) even when nothing is reported.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onThreeWayCallItemSelected(threeWayCallListFragment.filteredThreeWayCallList.get(position));
            }
            return true;
        }
    }

    /**
     * Implemented by the host to learn which call item was long-pressed.
     */
    public interface ThreeWayCallListAdapterListener {

        void onThreeWayCallItemSelected(ThreeWayCallItem threeWayCallItem);
    }
}
