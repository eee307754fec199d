/*
 * Lists selectable samples from JSON objects with Thumbnail, Title, SubTitle, Id and an optional
 * TemplateId. The constructor measures the display width once, and each bind loads the thumbnail
 * scaled to a fraction of that width and fills the name and subtitle. It also attaches a row click
 * that reads the sample again and passes its id, title, thumbnail and template id to the listener.
 */
package com.pridalor.nm.view.samples.adapters;

import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

public class SamplesSendChooseSampleListAdapter extends RecyclerView.Adapter<SamplesSendChooseSampleListAdapter.ViewHolderSample> {

    private final ArrayList<JSONObject> data;
    /**
     * Measured once at construction, so it does not follow later changes to the display width
     * while the adapter lives.
     */
    private final int displayWidth;

    private final SamplesSendChooseSampleListAdapterListener listener;

    public interface SamplesSendChooseSampleListAdapterListener {
        void onSampleSelected(String id, String name, String imageUrl, String templateId);
    }

    public static class ViewHolderSample extends RecyclerView.ViewHolder {

        ImageView ivSampleImage;
        TextView tvSampleName;
        TextView tvSampleDesc;
        ImageView btnSelect;

        ViewHolderSample(View view) {
            super(view);

            ivSampleImage = view.findViewById(R.id.sendSampleChooseSampleItemIV);
            tvSampleName = view.findViewById(R.id.sendSampleChooseSampleNameTV);
            tvSampleDesc = view.findViewById(R.id.sendSampleChooseSampleDescTV);
            btnSelect = view.findViewById(R.id.btn_select);
        }
    }


    public SamplesSendChooseSampleListAdapter(FragmentActivity activity, ArrayList<JSONObject> data, SamplesSendChooseSampleListAdapterListener listener) {

        this.data = data;

        Display display = activity.getWindowManager().getDefaultDisplay();
        displayWidth = Lib.getWidth(display);

        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolderSample onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_samples_choose_sample, parent, false);
        return new ViewHolderSample(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderSample holder, final int position) {

        try {
            final JSONObject sample = data.get(position);

            String sampleImage = sample.getString("Thumbnail");
            // Cancels any request still loading into this recycled image view, so an earlier row's
            // thumbnail cannot land after this row is bound.
            Picasso.get().cancelRequest(holder.ivSampleImage);
            // An empty Thumbnail skips loading, so only the pending request is cancelled and no
            // new image is requested.
            if (sampleImage.length() > 0) {
                // Target width is 55% of the display width, truncated to int, and height 0 lets
                // Picasso keep the aspect ratio: a 1080 px display gives 594 px.
                Picasso.get().load(sampleImage).resize((int) (displayWidth * 0.55), 0).into(holder.ivSampleImage);
            }

            String sampleName = sample.getString("Title");
            holder.tvSampleName.setText(sampleName);

            final String sampleDesc = sample.getString("SubTitle");
            holder.tvSampleDesc.setText(sampleDesc);
            // Subtitle text is drawn in the client color.
            holder.tvSampleDesc.setTextColor(Branding.clientColor);

            // A missing Title, Thumbnail or SubTitle throws before this point, so such a row gets
            // no new click listener.
            holder.itemView.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (listener != null) {
                        try {

                            // Uses the position captured at bind time and reads the sample again
                            // from the list when tapped.
                            final JSONObject sample = data.get(position);
                            String title = sample.getString("Title");
                            String thumbnail = sample.getString("Thumbnail");
                            String id = sample.getString("Id");
                            // Id, Title and Thumbnail are required, and a missing one aborts the
                            // callback; TemplateId is optional and passed as null when absent.
                            String templateId = sample.has("TemplateId") ? sample.getString("TemplateId") : null;
                            listener.onSampleSelected(id, title, thumbnail, templateId);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        if (data != null)
            return data.size();
        else
            return 0;
    }
}
