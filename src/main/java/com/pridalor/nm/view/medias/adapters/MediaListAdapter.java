/*
 * Shows a list of media categories, each row with a branded label and a tinted icon, and reports
 * which one was tapped. The caller fills the list with setMediasList and registers a
 * MediaListAdapterListener with setListener. onBindViewHolder styles each row and attaches a click
 * handler that hands the item to sendViewType. sendViewType turns the item's action string into a
 * numeric view-type string before calling the listener.
 */
package com.pridalor.nm.view.medias.adapters;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.MediaList;
import com.pridalor.nm.view.commons.custom.CustomColor;

import java.util.ArrayList;

public class MediaListAdapter extends RecyclerView.Adapter<MediaListAdapter.CustomViewHolder> {

    /**
     * Owned copy of the items; it is only replaced through setMediasList, so changes to the
     * caller's list afterwards do not reach the adapter.
     */
    private final ArrayList<MediaList> mediasList = new ArrayList<>();
    private MediaListAdapterListener listener;

    private final Typeface categoryFont;

    public MediaListAdapter(FragmentActivity activity) {
        // The font is read from the assets once per adapter and shared by every row, not loaded
        // again on each bind.
        this.categoryFont = Typeface.createFromAsset(activity.getAssets(), Branding.mainViewFont);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_media_list, parent, false);
        return new CustomViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return mediasList != null ? mediasList.size() : 0;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final MediaList mCurrentMedias = mediasList.get(position);

        holder.tvCategoryList.setTypeface(categoryFont);
        holder.tvCategoryList.setTextSize(Branding.mainViewFontSize);
        holder.tvCategoryList.setText(mCurrentMedias.getText());

        // The tint is the dark shade of the brand accent color, applied before the image loads so
        // the icon is tinted from the start.
        ImageViewCompat.setImageTintList(holder.ivCategoryList, ColorStateList.valueOf(CustomColor.make(Branding.appAccentColor).getDarkColor()));
        Lib.loadImage(holder.ivCategoryList, mCurrentMedias.getImageURL());

        // The lambda keeps the item bound at this moment; when a recycled holder is bound again,
        // its listener is replaced with one for the new item.
        holder.itemView.setOnClickListener(v-> sendViewType(mCurrentMedias));
    }

    public void setMediasList(ArrayList<MediaList> mediasList) {
        // Clearing first means a null argument leaves the adapter empty instead of keeping the old
        // rows.
        this.mediasList.clear();
        if (mediasList != null) {
            this.mediasList.addAll(mediasList);
        }
        notifyDataSetChanged();
    }

    private void sendViewType(MediaList mediaList) {
        // With no listener set, taps are ignored.
        if (listener != null) {
            String viewType = mediaList.getAction();
            // "media" maps to "1"; any other action keeps only its digits, so "video3" becomes "3"
            // and an action with no digits becomes an empty string.
            viewType = viewType.equals("media") ? "1" : viewType.replaceAll("[^0-9]", "");
            listener.onClick(mediaList.getText(), viewType);
        }
    }

    public void setListener(MediaListAdapterListener listener) {
        this.listener = listener;
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView tvCategoryList;
        ImageView ivCategoryList;

        CustomViewHolder(View v) {
            super(v);
            tvCategoryList = v.findViewById(R.id.tv_category_list);
            ivCategoryList = v.findViewById(R.id.iv_category_list);
        }
    }

    public interface MediaListAdapterListener {
        void onClick(String title, String viewType);
    }
}
