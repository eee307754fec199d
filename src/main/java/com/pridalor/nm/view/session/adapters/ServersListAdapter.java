/*
 * Binds a list of strings to plain text rows and reports the tapped row's string to a listener.
 * The list passed to the constructor is kept as the same object, so the rows reflect its contents
 * at bind time. Each bind sets the row text and a click listener on the row's main layout.
 */
package com.pridalor.nm.view.session.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;

import java.util.ArrayList;

public class ServersListAdapter extends RecyclerView.Adapter<ServersListAdapter.ViewHolderServersList> {

    /**
     * Kept as the caller's object; later changes by the owner appear only after a rebind.
     */
    private final ArrayList <String> versionsList;
    @NonNull private final ServersListAdapterListener listener;

    @Override
    public ViewHolderServersList onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_text_list, parent, false);
        return new ViewHolderServersList(v);
    }

    public ServersListAdapter(ArrayList<String> versionsList, @NonNull ServersListAdapterListener listener) {
        this.versionsList = versionsList;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderServersList holder, int position) {
        holder.tvServersName.setText(versionsList.get(position));
        // The click reads the list at the position captured during binding, at the moment of the
        // tap.
        holder.ctLayoutMain.setOnClickListener(_v -> listener.onServerSelected(versionsList.get(position)));
    }

    @Override
    public int getItemCount() {
        return versionsList.size();
    }

    /**
     * Holds the text and the clickable main layout found once per inflated row.
     */
    static class ViewHolderServersList extends RecyclerView.ViewHolder {
        TextView tvServersName;
        View ctLayoutMain;

        public ViewHolderServersList(@NonNull View itemView) {
            super(itemView);
            tvServersName = itemView.findViewById(R.id.text_servers_list);
            ctLayoutMain = itemView.findViewById(R.id.layout_versions_list);
        }
    }

    /**
     * Called with the string shown in the tapped row.
     */
    public interface ServersListAdapterListener {
        void onServerSelected(@NonNull String server);
    }
}
