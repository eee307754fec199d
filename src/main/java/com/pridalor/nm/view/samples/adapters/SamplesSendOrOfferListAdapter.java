/*
 * Shows send and offer options from SampleOption models, with each row sized to a fixed cell width
 * and holding an icon and a title. A tap maps the option's button action to one of the three
 * listener callbacks. The displayed title is passed on as the alert message, and offers also get
 * the media grid id and the action.
 */
package com.pridalor.nm.view.samples.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.SampleOption;

import java.util.ArrayList;

public class SamplesSendOrOfferListAdapter extends RecyclerView.Adapter<SamplesSendOrOfferListAdapter.ViewHolderSendOrOfferSample> {

    private final ArrayList<SampleOption> data;
    private final OnSamplesSendOrOfferListener listener;
    /**
     * Applied to each row's root layout through Lib.setLayoutWidth, so every cell gets the same
     * width whatever its content.
     */
    private final int cellWidth;

    static class ViewHolderSendOrOfferSample extends RecyclerView.ViewHolder {

        ImageView ivIcon;
        TextView tvTitle;
        RelativeLayout rlMainView;

        ViewHolderSendOrOfferSample(View view) {
            super(view);
            ivIcon = view.findViewById(R.id.sendOrOfferRowIV);
            tvTitle = view.findViewById(R.id.sendOrOfferRowTV);
            rlMainView = view.findViewById(R.id.sendOrOfferRowRL);
        }
    }

    /**
     * alertMsg receives the option's title after line-break conversion.
     */
    public interface OnSamplesSendOrOfferListener {
        void onPurchaseCreditsSelected();

        void onSendSampleSelected(String alertMsg);

        void onOfferSampleSelected(String MediaGridId, String SampleAction, String alertMsg);
    }

    public SamplesSendOrOfferListAdapter(ArrayList<SampleOption> data, int cellWidth, OnSamplesSendOrOfferListener listener) {
        this.data = data;
        this.listener = listener;
        this.cellWidth = cellWidth;
    }

    @NonNull
    @Override
    public ViewHolderSendOrOfferSample onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_samples_option, parent, false);
        return new ViewHolderSendOrOfferSample(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderSendOrOfferSample holder, final int position) {
        try {
            // The click listener keeps this item, so a tap acts on the option bound here, not on
            // whatever the list holds at that position later.
            final SampleOption item = data.get(position);

            Lib.setLayoutWidth(holder.rlMainView, cellWidth);

            String image = item.getImage();
            Lib.loadImage(holder.ivIcon, image);

            // Turns each literal backslash-n pair in the title into a real line break; the
            // converted title is both shown and passed on as the alert message.
            final String title = item.getTitle().replaceAll("\\\\n", System.getProperty("line.separator"));   // New line handler
            holder.tvTitle.setText(title);

            holder.rlMainView.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    try {

                        String action = item.getButtonAction();
                        // A missing media grid id is sent as an empty string, so offer callbacks
                        // never receive null for it.
                        String id = item.getMediaGridId() != null ? item.getMediaGridId() : "";

                        clickSendOrOfferView(action, id, title);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        if (data != null)
            return data.size();
        else
            return 0;
    }


    /**
     * Actions are compared exactly; any other value does nothing, as does a null listener.
     */
    private void clickSendOrOfferView(String action, String mediaGridId, String title) {
        if (listener != null) {

            switch (action) {
                case "PURCHASE":
                    listener.onPurchaseCreditsSelected();
                    break;

                case "SEND":
                    listener.onSendSampleSelected(title);
                    break;

                // All three offer variants go to the same callback, which receives the action
                // itself to tell them apart.
                case "OFFER":
                case "OFFER_PAID_BY_PROSPECT":
                case "OFFER_PAID_BY_DISTRIBUTOR":
                    listener.onOfferSampleSelected(mediaGridId, action, title);
                    break;
            }
        }
    }
}
