/*
 * Shows recently sent samples as rows with a relative send time, a "prospect - title" line and an
 * optional status. The adapter keeps its own copy of the models, which setData replaces wholesale.
 * A row responds to taps only when the sample has both a button label and a sample history id, and
 * then hands that model to the listener set through setListener.
 */
package com.pridalor.nm.view.samples.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.rest.response.SentSample;
import com.pridalor.nm.view.commons.custom.CustomClientTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.ocpsoft.prettytime.PrettyTime;

public class SamplesSendRecentListAdapter extends RecyclerView.Adapter<SamplesSendRecentListAdapter.ViewHolderRecentSamplesSent> {

    static class ViewHolderRecentSamplesSent extends RecyclerView.ViewHolder {

        CustomClientTextView tvRecentDate;
        CustomClientTextView tvRecentName;
        CustomClientTextView tvRecentStatus;

        ViewHolderRecentSamplesSent(View view) {
            super(view);
            tvRecentDate = view.findViewById(R.id.sendSampleRecentDateTV);
            tvRecentName = view.findViewById(R.id.sendSampleRecentNameTV);
            tvRecentStatus = view.findViewById(R.id.sendSampleRecentStatusTV);
        }
    }

    public interface SamplesSendRecentListAdapterListener {
        void onSentSampleViewEdit(SentSample model);
    }

    /**
     * Owned by the adapter; the constructor and setData copy items in, so later changes to the
     * caller's list are not shown until setData runs again.
     */
    private final ArrayList<SentSample> data = new ArrayList<>();
    /**
     * May be set after construction or left null; it is checked at tap time, so taps before it is
     * set do nothing.
     */
    private SamplesSendRecentListAdapterListener listener;

    public SamplesSendRecentListAdapter(ArrayList<SentSample> data) {
        this.data.clear();
        this.data.addAll(data);
    }

    public void setListener(SamplesSendRecentListAdapterListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<SentSample> data) {
        this.data.clear();
        this.data.addAll(data);
        // Redraws every row, since no finer change notification is made.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolderRecentSamplesSent onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_samples_recent_sent, parent, false);
        return new ViewHolderRecentSamplesSent(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderRecentSamplesSent holder, final int position) {
        try {
            final SentSample sample = data.get(position);

            // An unparsable or missing date leaves the date view empty.
            Calendar date = Lib.apiStringToDateIfValid(sample.getDate());
            // Clears the text first, so a recycled row never shows the previous sample's date.
            holder.tvRecentDate.setText("");
            if (date != null) {
                try {
                    // Formats the time relative to now, giving a phrase like "3 hours ago" in
                    // English, and trims the result before display.
                    PrettyTime prettyTime = new PrettyTime();
                    holder.tvRecentDate.setText(prettyTime.format(date.getTime()).trim());

                } catch (Exception e) {
                    e.printStackTrace();

                    // Fallback when relative formatting throws: month first for English, day first
                    // otherwise, so day 9 of month 3 shows as 3/9 before the year in English and
                    // 9/3 otherwise.
                    SimpleDateFormat sdf;
                    if (Lib.isLanguageEN()) {
                        sdf = new SimpleDateFormat("M/d/yyyy", Lib.getLocale());
                    } else {
                        sdf = new SimpleDateFormat("d/M/yyyy", Lib.getLocale());
                    }

                    holder.tvRecentDate.setText(sdf.format(date.getTime()));
                }
            }

            String sentTo = sample.getProspectName();
            String sentForTitle = sample.getTitle();

            // A null name or title is printed as the text "null" by String.format.
            holder.tvRecentName.setText(String.format("%s - %s", sentTo, sentForTitle));


            // The status is trimmed, so a blank one hides the view; it is made visible again
            // explicitly because a recycled row may have hidden it.
            if (sample.getStatus() != null && !sample.getStatus().trim().isEmpty()) {
                holder.tvRecentStatus.setText(sample.getStatus().trim());
                holder.tvRecentStatus.setTextColor(Branding.clientColor);
                holder.tvRecentStatus.setVisibility(View.VISIBLE);

            } else
                holder.tvRecentStatus.setVisibility(View.GONE);


            // A row is tappable only when both the button label and the sample history id are
            // non-empty.
            if (!sample.getButtonLbl().isEmpty() && !sample.getSampleHistoryId().isEmpty()) {
                holder.itemView.setOnClickListener(view -> {

                    // The listener receives the whole model bound to this row.
                    if (listener != null)
                        listener.onSentSampleViewEdit(sample);
                });
            } else {
                // recycled rows must not keep the listener of a previous sample
                holder.itemView.setOnClickListener(null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Never null, since the list is created with the adapter and only cleared and refilled.
     */
    @Override
    public int getItemCount() {
        return data.size();
    }
}
