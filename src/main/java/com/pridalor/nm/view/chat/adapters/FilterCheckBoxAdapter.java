package com.pridalor.nm.view.chat.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.model.rest.response.Rank;

import java.util.ArrayList;

/**
 * Rank filter check boxes. A tap flips the rank's checked flag and hands the rank to the
 * listener. The first row is the caller's "all ranks" row: checking or unchecking it does the
 * same to every row, and unchecking any other row unchecks it.
 */
public class FilterCheckBoxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<Rank> ranks;
    private final FragmentActivity activity;
    private final FilterCheckBoxAdapterListener listener;

    public FilterCheckBoxAdapter(ArrayList<Rank> ranks, FragmentActivity activity, FilterCheckBoxAdapterListener listener) {
        this.ranks = ranks;
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Unchecks every row without telling the listener.
     */
    public void resetRanked() {
        for (Rank rank : ranks) {
            rank.setChecked(false);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RankHolder(LayoutInflater.from(activity).inflate(R.layout.row_chat_filter_rank, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Rank rank = ranks.get(position);
        RankHolder row = (RankHolder) holder;

        row.cbRank.setText(rank.getText());
        row.cbRank.setChecked(rank.isChecked());
        row.itemView.setOnClickListener(v -> {
            boolean checked = !rank.isChecked();
            if (rank == ranks.get(0)) {
                for (Rank each : ranks) {
                    each.setChecked(checked);
                }
            } else {
                rank.setChecked(checked);
                if (!checked) {
                    ranks.get(0).setChecked(false);
                }
            }
            notifyDataSetChanged();
            listener.onChecked(rank);
        });
    }

    @Override
    public int getItemCount() {
        return ranks.size();
    }

    static class RankHolder extends RecyclerView.ViewHolder {
        final CheckBox cbRank;

        RankHolder(View view) {
            super(view);
            cbRank = view.findViewById(R.id.cb_rank);
        }
    }

    public interface FilterCheckBoxAdapterListener {
        void onChecked(Rank rank);
    }
}
