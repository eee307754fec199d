/*
 * Shows a list of text options as bordered rows, each with an optional icon, and highlights one
 * selected row. The constructor turns the labels and an optional parallel icon list into ListItem
 * entries and marks the entry at selectedPos as selected. onBindViewHolder draws each row from its
 * ListItem's label, icon and selection flag. Tapping a row moves the selection flag to that entry,
 * reports its position and item to the listener, then rebinds every row so the old highlight is
 * cleared.
 */
package com.pridalor.nm.view.send.adapters;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;
import com.pridalor.nm.view.commons.custom.CustomClientImageView;
import com.pridalor.nm.view.commons.custom.CustomClientTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ListOptionsShareAdapter extends RecyclerView.Adapter<ListOptionsShareAdapter.ListOptionsShareAdapterViewHolder> {

    private FragmentActivity activity;
    private ListOptionsShareAdapterListener listener;

    /**
     * Entries the adapter binds and counts, in constructor order; each entry's index is its
     * position in the source list.
     */
    private ArrayList<ListItem> items = new ArrayList<>();
    private ArrayList<ListItem> itemsCopy = new ArrayList<>();

    /**
     * Only decides which entry starts selected; later taps change the ListItem flags, not this
     * field.
     */
    private int selectedPos = 0;

    /**
     * Called after the tapped entry's flag has been set, and before the rows are redrawn.
     */
    public interface ListOptionsShareAdapterListener {
        void onSelected(int position, ListItem item);
    }

    /**
     * A null list leaves the adapter empty. A selectedPos outside 0..size-1 leaves no entry
     * selected.
     */
    public ListOptionsShareAdapter(ArrayList<String> list, ArrayList<SelectableListAdapter.ListItemIcons> drawable, FragmentActivity activity, int selectedPos, ListOptionsShareAdapterListener listener) {
        this.selectedPos = selectedPos;
        this.listener = listener;
        this.activity = activity;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                String s = list.get(i);
                SelectableListAdapter.ListItemIcons drawableItem = null;
                // Icons are used only when the icon list pairs one-to-one with the labels; for
                // example 3 labels with 2 icons gives every entry a null icon, so every row hides
                // its image.
                if (drawable != null && drawable.size() > 0 && drawable.size() == list.size()) {
                    drawableItem = drawable.get(i);
                }
                if (selectedPos == i) {
                    items.add(new ListItem(s, null, drawableItem, i, true));
                } else {
                    items.add(new ListItem(s, null, drawableItem, i, false));
                }
            }
            itemsCopy.addAll(items);
        }
    }

    @NonNull
    @Override
    public ListOptionsShareAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_options_share, parent, false);
        return new ListOptionsShareAdapterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ListOptionsShareAdapterViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final ListItem item = items.get(position);

        final SelectableListAdapter.ListItemIcons drawable = items.get(position).getDrawable();

        holder.tvTitleOptionsShareList.setText(item.getLabel());

        // A recycled row may still have a load pending from an earlier item; cancelling it keeps
        // that image from landing in this row.
        Picasso.get().cancelRequest(holder.ivTypeShareList);
        // An icon of -1 means no resource id, so the image is shown only when there is a resource
        // id or a URL.
        if (drawable != null && (drawable.getIcon() != -1 || drawable.getIconURL() != null)) {
            holder.ivTypeShareList.setVisibility(View.VISIBLE);
            // A resource id takes priority over a URL when both are set.
            if (drawable.getIcon() != -1) {
                // Vector resources are set straight on the view; other resources go through
                // Picasso.
                if (drawable.isVector())
                    holder.ivTypeShareList.setImageResource(drawable.getIcon());
                else
                    Picasso.get().load(drawable.getIcon()).into(holder.ivTypeShareList);

                // A color of -2 means no tint; tinting applies only to resource icons, never to
                // URL images.
                if (drawable.getColor() != -2)
                    ImageViewCompat.setImageTintList(holder.ivTypeShareList, ColorStateList.valueOf(drawable.getColor()));
            } else if (drawable.getIconURL() != null)
                Picasso.get().load(drawable.getIconURL()).into(holder.ivTypeShareList);
        } else {
            holder.ivTypeShareList.setVisibility(View.GONE);
        }

        // Both branches set the border, text color and client-color flag, so a recycled row never
        // keeps the look of its previous item. Selected: white 8dp-rounded box with a 2dp
        // client-color border and client-color text; unselected: the same box with an ltGray1
        // border and black text.
        if (item.isSelected()) {
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(ContextCompat.getColor(activity, R.color.white));
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setStroke(Lib.converDpToPixel(activity, 2), Branding.clientColor);
            gd.setCornerRadius(Lib.converDpToPixel(activity, 8));
            ViewCompat.setBackground(holder.layoutBackgroundOptionsShare, gd);

            holder.tvTitleOptionsShareList.setTextColor(Branding.clientColor);
            holder.ivTypeShareList.setUseClientColor(true);
        } else {
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(ContextCompat.getColor(activity, R.color.white));
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setStroke(Lib.converDpToPixel(activity, 2), ContextCompat.getColor(activity, R.color.ltGray1));
            gd.setCornerRadius(Lib.converDpToPixel(activity, 8));
            ViewCompat.setBackground(holder.layoutBackgroundOptionsShare, gd);

            holder.tvTitleOptionsShareList.setTextColor(ContextCompat.getColor(activity, R.color.black_common));
            holder.ivTypeShareList.setUseClientColor(false);
        }

        // ListItem does not override equals, so the comparison is by identity and exactly the
        // tapped entry ends up selected. The listener must be non-null.
        holder.itemView.setOnClickListener(view -> {
            for (ListItem i : items) {
                if (item.equals(i)) {
                    i.setSelected(true);
                } else {
                    i.setSelected(false);
                }
            }
            // Position is the one captured when this row was bound.
            listener.onSelected(position, item);
            // Rebinds every row, because the previously selected row, which may be anywhere, must
            // lose its highlight.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    /**
     * Looks up the row's views once per inflated row so that binding does no searches.
     */
    static class ListOptionsShareAdapterViewHolder extends RecyclerView.ViewHolder{
        private CustomClientImageView ivTypeShareList;
        private CustomClientTextView tvTitleOptionsShareList;
        private View layoutBackgroundOptionsShare;

        public ListOptionsShareAdapterViewHolder(@NonNull View itemView) {
            super(itemView);

            ivTypeShareList = itemView.findViewById(R.id.iv_type_share_list);
            tvTitleOptionsShareList = itemView.findViewById(R.id.tv_title_options_share_list);
            layoutBackgroundOptionsShare = itemView.findViewById(R.id.layout_background_options_share);
        }
    }

    /**
     * One option: its label, an optional sub-label, an icon description, its source index and
     * whether it is selected. This adapter always passes a null sub-label.
     */
    public static class ListItem {
        private String label;
        private SelectableListAdapter.ListItemSubLabel subLabel;
        private SelectableListAdapter.ListItemIcons drawable;
        private int index;
        private boolean isSelected;

        ListItem(String label, SelectableListAdapter.ListItemSubLabel subLabel, SelectableListAdapter.ListItemIcons drawable, int index, boolean isSelected) {
            this.label = label;
            this.subLabel = subLabel;
            this.drawable = drawable;
            this.index = index;
            this.isSelected = isSelected;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label){
            this.label = label;
        }

        SelectableListAdapter.ListItemSubLabel getSubLabel() {
            return subLabel;
        }

        public void setSubLabel(SelectableListAdapter.ListItemSubLabel newLabel){
            this.subLabel = newLabel;
        }

        public SelectableListAdapter.ListItemIcons getDrawable() {
            return drawable;
        }

        public void setDrawable(SelectableListAdapter.ListItemIcons drawable) {
            this.drawable = drawable;
        }

        /**
         * Source position given by the constructor; it is not updated when entries change.
         */
        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }
}
