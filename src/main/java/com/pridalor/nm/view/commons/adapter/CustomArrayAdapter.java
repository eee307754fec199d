package com.pridalor.nm.view.commons.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Drop-down adapter for AutoCompleteTextView pickers. Its filter never removes an entry, so the
 * drop-down always shows the whole list in order and a picked position is an index into the
 * caller's list, whatever the field holds.
 */
public class CustomArrayAdapter extends ArrayAdapter<String> {

    private final Filter showAllFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            results.count = getCount();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            notifyDataSetChanged();
        }
    };

    public CustomArrayAdapter(Context context, int layoutRes, int textViewRes, List<String> items) {
        super(context, layoutRes, textViewRes, items);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return showAllFilter;
    }
}
