/*
 * Shows a list of JSON objects as rows of two text fields, a label and a value, in a RecyclerView.
 * The constructor copies the given objects into the adapter's own list. onCreateViewHolder
 * inflates a row, and the view holder finds its two TextViews once per row. onBindViewHolder then
 * fills those TextViews from each object's "Name" and "Value" keys.
 */
package com.pridalor.nm.view.profile.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProfileDateListAdapter extends RecyclerView.Adapter<ProfileDateListAdapter.ProfileDateListAdapterViewHolder> {
    private final ArrayList<JSONObject> profileListData;
    private FragmentActivity activity;

    public ProfileDateListAdapter(ArrayList<JSONObject> profileData) {
        // The adapter keeps its own list, so items later added to or removed from the caller's
        // list do not show here.
        this.profileListData = new ArrayList<>();
        this.profileListData.clear();
        this.profileListData.addAll(profileData);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ProfileDateListAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_profile_data, parent, false);

        return new ProfileDateListAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProfileDateListAdapterViewHolder holder, int position) {
        JSONObject itemData = profileListData.get(position);
        // getString throws when a key is missing. "Name" is set first, so if only "Value" is
        // missing, the label updates but a recycled row keeps its old value text; the exception is
        // only printed.
        try {
            holder.tvProfileLabel.setText(itemData.getString("Name"));
            holder.tvProfile.setText(itemData.getString("Value"));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return profileListData.size();
    }

    /**
     * Caches the row's value and label TextViews so binding does not search the view tree again.
     */
    class ProfileDateListAdapterViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvProfile;
        private final TextView tvProfileLabel;
        public ProfileDateListAdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            tvProfile = itemView.findViewById(R.id.tv_profile_data);
            tvProfileLabel = itemView.findViewById(R.id.tv_profile_label);
        }
    }
}
