/*
 * Shows a list of strings in a RecyclerView and reports taps. The adapter keeps the caller's list
 * itself, not a copy. Each bind sets a row's text from that list, and a tap looks the text up
 * again at the row's current position before passing the text and position to the listener.
 */
package com.pridalor.nm.view.commons.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;

import java.util.List;

/**
 * Plain list of texts for a choice dialog (Lib.ShowAlertDialogWithGenericList); a tap reports the
 * text and its position.
 */
public class GenericListAdapter extends RecyclerView.Adapter<GenericListAdapter.ViewHolder> {

    private final List<String> items;
    private final GenericListListener listener;

    public GenericListAdapter(List<String> items, GenericListListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_generic_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.text.setText(items.get(position));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind time, because rows can
            // move after binding; it is NO_POSITION while the row is being removed, and then the
            // tap is ignored.
            int pos = holder.getAdapterPosition();
            // A null listener makes every tap a no-op.
            if (listener != null && pos != RecyclerView.NO_POSITION) {
                listener.onItemSelected(items.get(pos), pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never called with it.
        return items == null ? 0 : items.size();
    }

    public interface GenericListListener {
        void onItemSelected(String value, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_generic_list_item);
        }
    }
}
