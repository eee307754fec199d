package com.pridalor.nm.view.commons.adapter;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.view.commons.custom.CustomColor;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Single-selection list of labels, each with an optional sub-label and icon. Sub-labels and icons
 * are attached only when their list holds exactly one entry per label. The selected row shows the
 * check mark and the selected colours.
 *
 * <p>The selection follows the item, not the row: after filter() the same item stays selected.
 * Positions given to the constructor and to setSelectedPos are positions of the rows as shown
 * (the same as the indexes of the label list while no filter is applied).
 */
public class SelectableListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Colour value meaning "leave the icon untinted". */
    private static final int NO_COLOR = -2;

    private final ArrayList<ListItem> allItems = new ArrayList<>();
    private final ArrayList<ListItem> shownItems = new ArrayList<>();
    /** Index, in the label list, of the selected item; -1 for none. */
    private int selectedIndex = -1;
    private OnItemClickListener listener;

    private int iconColor = NO_COLOR;
    private int selectedIconColor = NO_COLOR;
    private Integer backgroundColor;
    private Integer selectedBackgroundColor;
    private Integer selectedTextColor;
    private Integer textColor;
    private Integer checkColor;

    private int leftMargin = -1;
    private boolean allCaps;
    private boolean enableColorFilterDarkMode;

    public SelectableListAdapter(List<String> labels, ArrayList<ListItemSubLabel> subLabels, ArrayList<ListItemIcons> icons, int selectedPos) {
        setItems(labels, subLabels, icons);
        setSelectedPos(selectedPos);
    }

    /**
     * Replaces the rows, clears the filter and the selection.
     */
    public void setItems(List<String> labels, ArrayList<ListItemSubLabel> subLabels, ArrayList<ListItemIcons> icons) {
        allItems.clear();
        if (labels != null) {
            for (int i = 0; i < labels.size(); i++) {
                ListItemSubLabel subLabel = (subLabels != null && subLabels.size() == labels.size()) ? subLabels.get(i) : null;
                ListItemIcons icon = (icons != null && icons.size() == labels.size()) ? icons.get(i) : null;
                allItems.add(new ListItem(labels.get(i), subLabel, icon, i));
            }
        }
        shownItems.clear();
        shownItems.addAll(allItems);
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the row at pos as shown; a position outside the shown rows (e.g. -1) clears the
     * selection.
     */
    public void setSelectedPos(int pos) {
        if (pos >= 0 && pos < shownItems.size()) {
            selectedIndex = shownItems.get(pos).index;
        } else {
            selectedIndex = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * Row colours: icon tint of unselected and selected rows (only for drawable icons without a
     * colour of their own), background of unselected and selected rows, label colour of selected
     * and unselected rows, and the colour of the check mark on the selected row.
     */
    public void setNewColors(int iconColor, int selectedIconColor, int backgroundColor, int selectedBackgroundColor,
                             int selectedTextColor, int textColor, int checkColor) {
        this.iconColor = iconColor;
        this.selectedIconColor = selectedIconColor;
        this.backgroundColor = backgroundColor;
        this.selectedBackgroundColor = selectedBackgroundColor;
        this.selectedTextColor = selectedTextColor;
        this.textColor = textColor;
        this.checkColor = checkColor;
        notifyDataSetChanged();
    }

    /**
     * Left indent of the row content, in pixels.
     */
    public void setLeftMargin(int margin) {
        this.leftMargin = margin;
        notifyDataSetChanged();
    }

    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
        notifyDataSetChanged();
    }

    /**
     * When enabled, the colours are converted for dark mode while Globals.isDarkModeEnabled is set.
     * Also rebinds the rows, so callers use it to recolour after a day/night switch.
     */
    public void setEnableColorFilterDarkMode(boolean enable) {
        this.enableColorFilterDarkMode = enable;
        notifyDataSetChanged();
    }

    /**
     * Shows only the rows whose label contains text, ignoring case; an empty text shows all rows.
     */
    public void filter(String text) {
        shownItems.clear();
        String query = text == null ? "" : text.trim().toLowerCase(Locale.getDefault());
        for (ListItem item : allItems) {
            if (query.isEmpty() || (item.label != null && item.label.toLowerCase(Locale.getDefault()).contains(query))) {
                shownItems.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_selectable_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        ListItem item = shownItems.get(position);
        boolean selected = item.index == selectedIndex;

        holder.itemView.setBackgroundColor(colorFor(selected ? selectedBackgroundColor : backgroundColor, 0xFFFFFFFF, true));

        holder.label.setAllCaps(allCaps);
        holder.label.setText(item.label);
        holder.label.setTextColor(colorFor(selected ? selectedTextColor : textColor, selected ? Branding.clientColor : 0xFF000000, false));

        if (item.subLabel != null) {
            holder.subLabel.setVisibility(View.VISIBLE);
            holder.subLabel.setText(item.subLabel.getLabel());
            holder.subLabel.setTextColor(item.subLabel.getColor());
        } else {
            holder.subLabel.setVisibility(View.GONE);
        }

        bindIcon(holder.icon, item.icon, selected);

        holder.check.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        ImageViewCompat.setImageTintList(holder.check, ColorStateList.valueOf(colorFor(checkColor, Branding.clientColor, false)));

        if (leftMargin >= 0) {
            holder.itemView.setPaddingRelative(leftMargin, holder.itemView.getPaddingTop(),
                    holder.itemView.getPaddingEnd(), holder.itemView.getPaddingBottom());
        }

        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) {
                listener.onItemClicked(pos, shownItems.get(pos).index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return shownItems.size();
    }

    /**
     * Drawable icons are set directly (tinted with their own colour, else with the row's icon
     * colour); URL icons are loaded with Picasso and never tinted.
     */
    private void bindIcon(ImageView view, ListItemIcons icon, boolean selected) {
        Picasso.get().cancelRequest(view);
        if (icon == null || (icon.getIcon() == -1 && icon.getIconURL() == null)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        if (icon.getIcon() != -1) {
            view.setImageResource(icon.getIcon());
            int tint = icon.getColor() != NO_COLOR ? icon.getColor() : (selected ? selectedIconColor : iconColor);
            ImageViewCompat.setImageTintList(view, tint != NO_COLOR ? ColorStateList.valueOf(tint) : null);
        } else {
            ImageViewCompat.setImageTintList(view, null);
            Picasso.get().load(icon.getIconURL()).into(view);
        }
    }

    /**
     * The colour to draw with: the set colour or the default, converted for dark mode when that
     * is enabled (backgrounds darkened, texts lightened).
     */
    private int colorFor(Integer color, int defaultColor, boolean isBackground) {
        int c = color != null ? color : defaultColor;
        if (enableColorFilterDarkMode && Globals.isDarkModeEnabled) {
            return isBackground ? CustomColor.make(c).getDarkColor() : CustomColor.make(c).getLightColor();
        }
        return c;
    }

    public interface OnItemClickListener {
        /**
         * position is the tapped row as shown; index is that item's index in the label list
         * (both equal while no filter is applied).
         */
        void onItemClicked(int position, int index);
    }

    /**
     * Row icon: an image URL, or a drawable resource with a vector flag, or a drawable resource
     * with a tint colour. getIcon() is -1 when there is no resource and getColor() is -2 when
     * there is no colour.
     */
    public static class ListItemIcons {
        private int icon = -1;
        private String iconURL;
        private int color = NO_COLOR;
        private boolean isVector;

        public ListItemIcons(String iconURL) {
            this.iconURL = iconURL;
        }

        public ListItemIcons(int icon, boolean isVector) {
            this.icon = icon;
            this.isVector = isVector;
        }

        /**
         * Tinted icons are vector drawables.
         */
        public ListItemIcons(int icon, int color) {
            this.icon = icon;
            this.color = color;
            this.isVector = true;
        }

        public int getIcon() {
            return icon;
        }

        public String getIconURL() {
            return iconURL;
        }

        public int getColor() {
            return color;
        }

        public boolean isVector() {
            return isVector;
        }
    }

    /**
     * Second text line of a row, in its own colour.
     */
    public static class ListItemSubLabel {
        private final String label;
        private final int color;

        public ListItemSubLabel(String label, int color) {
            this.label = label;
            this.color = color;
        }

        public String getLabel() {
            return label;
        }

        public int getColor() {
            return color;
        }
    }

    private static class ListItem {
        final String label;
        final ListItemSubLabel subLabel;
        final ListItemIcons icon;
        /** Index in the label list given to setItems. */
        final int index;

        ListItem(String label, ListItemSubLabel subLabel, ListItemIcons icon, int index) {
            this.label = label;
            this.subLabel = subLabel;
            this.icon = icon;
            this.index = index;
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;
        final TextView subLabel;
        final ImageView check;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon_selectable);
            label = itemView.findViewById(R.id.tv_label_selectable);
            subLabel = itemView.findViewById(R.id.tv_sub_label_selectable);
            check = itemView.findViewById(R.id.iv_check_selectable);
        }
    }
}
