/*
 * Renders a row of selectable tab buttons, one per JSON tap object, with exactly one shown as
 * checked. Each tap's "Label" object supplies the text: the entry for the current language, the
 * English entry, or text looked up from its "KEY". A checked tap is filled with the client color
 * and has white text; an unchecked tap is the reverse. Clicking a button sets the "Checked" flags
 * in the shared JSON objects, notifies the listener and redraws every row.
 */
package com.pridalor.nm.view.medias.adapters;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.util.LocStringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class TapTypeMediaAdapter extends RecyclerView.Adapter<TapTypeMediaAdapter.TapTypeMediaViewHolder> {
    private TapTypeMediaAdapterListener listener;
    /**
     * Used only for resources: string lookup by name, colors and the package name.
     */
    private FragmentActivity activity;
    private ArrayList<JSONObject> listMediaTaps = new ArrayList<>();

    public TapTypeMediaAdapter(FragmentActivity activity, TapTypeMediaAdapterListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The adapter keeps its own list, but the JSONObjects are shared with the caller, so the
     * "Checked" changes made on click are visible to the caller's objects too.
     */
    public void setListMediaTaps(ArrayList<JSONObject> listMediaTaps) {
        this.listMediaTaps.clear();
        // The argument must not be null, because addAll on null throws.
        this.listMediaTaps.addAll(listMediaTaps);
        this.notifyDataSetChanged();
    }

    public static class TapTypeMediaViewHolder extends RecyclerView.ViewHolder {
        private Button btnTapButton;
        public TapTypeMediaViewHolder(View itemView) {
            super(itemView);
            btnTapButton = itemView.findViewById(R.id.tv_title);
        }
    }

    public interface TapTypeMediaAdapterListener {
        void onTapSelected(JSONObject tap);
    }

    @Override
    public TapTypeMediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TapTypeMediaAdapter.TapTypeMediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tap_media, parent, false));
    }

    @Override
    public void onBindViewHolder(TapTypeMediaViewHolder holder, int position) {
        JSONObject tap = listMediaTaps.get(position);
        try {
            JSONObject taLabel = tap.getJSONObject("Label");
            // getString throws when "KEY" is absent, so the catch below skips the whole row and
            // the button keeps whatever the recycled holder last showed.
            String key = taLabel.getString("KEY");

            // "en" is the fallback text, but only when the current language has a usable entry.
            String label = "";
            if (taLabel.has("en")) label = taLabel.getString("en");
            String lang = Lib.getLanguage();
            // isNull is true both when the language key is missing and when it maps to JSON null.
            // Either case goes to the key lookup below, which replaces the "en" text.
            if (!taLabel.isNull(lang)) {
                if(taLabel.has(lang))
                    label = taLabel.getString(lang);
            } else {
                if (taLabel.has("KEY")) {
                    key = taLabel.getString("KEY");
                    // The key is resolved in a fixed order. First the localized-string helper is
                    // tried; if it gives "", an Android string resource with the same name is
                    // used; if that is missing too, the key itself is shown. For example, a key
                    // with no translation and no resource appears on screen as the raw key.
                    label = LocStringUtil.getString(key);
                    if (label.equals("")) {
                        int verifyKey = activity.getResources().getIdentifier(key, "string", activity.getPackageName());
                        if (verifyKey != 0) {
                            label = activity.getString(verifyKey);
                        } else {
                            label = key;
                        }
                    }
                }
            }
            holder.btnTapButton.setText(label);
            // A button styled bold in the layout keeps its weight by switching to the client's
            // bold font. Otherwise it gets the normal font, and if that is missing too, the
            // current font stays.
            if (holder.btnTapButton.getTypeface().getStyle() == Typeface.BOLD && Branding.clientFont.fontBold != null) {
                holder.btnTapButton.setTypeface(Branding.clientFont.fontBold);
            } else {
                if (Branding.clientFont.fontNormal != null) {
                    holder.btnTapButton.setTypeface(Branding.clientFont.fontNormal);
                }
            }

            // If "Checked" is missing, getBoolean throws after the text is already set, so the row
            // is left with stale colors and no new click handler.
            boolean checked = tap.getBoolean("Checked");
            if (checked) {
                ViewCompat.setBackgroundTintList(holder.btnTapButton, ColorStateList.valueOf(Branding.clientColor));
                holder.btnTapButton.setTextColor(activity.getResources().getColor(R.color.white));
            } else {
                ViewCompat.setBackgroundTintList(holder.btnTapButton, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.white)));
                holder.btnTapButton.setTextColor(Branding.clientColor);
            }

            holder.btnTapButton.setOnClickListener(v -> {
                try {
                    // Every tap whose "Action" equals the clicked one is checked and all others
                    // are cleared. If two taps share an Action, both are checked and the listener
                    // is called once for each match, each time with the clicked tap.
                    for (JSONObject innerTap : listMediaTaps) {
                        if (innerTap.getString("Action").equals(tap.getString("Action"))) {
                            innerTap.put("Checked",true);
                            listener.onTapSelected(tap);
                        } else  innerTap.put("Checked", false);
                    }
                    // A full refresh is needed because the previously checked row also has to be
                    // redrawn as unchecked.
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return listMediaTaps.size();
    }
}
