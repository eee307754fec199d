/*
 * Renders rows of sampling action buttons from JSON. Each row object holds a "Views" array of one
 * or two button objects, each with Image, Title and ButtonAction fields. getItemViewType counts
 * that array to pick a one-column, two-column or empty layout, and onCreateViewHolder inflates the
 * matching holder. onBindViewHolder fills the icons and labels and tags each clickable area with
 * an encoded row and column. On a tap, the shared listener decodes the tag, looks up that button's
 * ButtonAction in the list, and clickSamplingView routes it to one of the three listener
 * callbacks.
 */
package com.pridalor.nm.view.samples.adapters;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SamplesSamplingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter keeps the caller's list rather than a copy, and the click listener reads it
     * again when tapped, so the row and column are looked up in whatever the list holds at that
     * moment.
     */
    private ArrayList<JSONObject> data;
    /**
     * May be null, in which case clickSamplingView ignores every tap.
     */
    private OnSamplesSamplingListener listener;

    /**
     * View types returned by getItemViewType; any value other than VIEW_SINGLE or VIEW_DOUBLE
     * inflates the empty layout.
     */
    private static final int VIEW_NONE = -1;
    private static final int VIEW_SINGLE = 0;
    private static final int VIEW_DOUBLE = 1;


    /**
     * ButtonAction values are matched exactly and case-sensitively in clickSamplingView, and any
     * other value is ignored.
     */
    private static final String ACTION_TRANSFER_CREDITS = "TRANSFERCREDITS";
    private static final String ACTION_PURCHASE_CREDITS = "PURCHASECREDITS";
    private static final String ACTION_SEND_OFFER = "SENDOROFFER";

    /**
     * Applied with the normal style to every label in both row types.
     */
    private Typeface font;

    public interface OnSamplesSamplingListener {
        void onTransferCredits();

        void onPurchaseCredits();

        void onSendOrOffer();
    }

    /**
     * Holder for a row with one button, where rlView is the area that takes the tap.
     */
    class ViewHolderSamplesSamplingSingle extends RecyclerView.ViewHolder {


        ImageView ivIcon;
        TextView tvLabel;
        RelativeLayout rlView;

        ViewHolderSamplesSamplingSingle(View view) {
            super(view);
            ivIcon = view.findViewById(R.id.samplingRowIV);
            tvLabel = view.findViewById(R.id.samplingRowTV);
            rlView = view.findViewById(R.id.samplingRowRL);
        }
    }

    class ViewHolderSamplesSamplingNone extends RecyclerView.ViewHolder {

        ViewHolderSamplesSamplingNone(View view) {
            super(view);
        }
    }

    /**
     * Holder for a row with two buttons side by side; rlView1 and rlView2 are the left and right
     * tap areas, tagged as columns 0 and 1.
     */
    class ViewHolderSamplesSamplingDouble extends RecyclerView.ViewHolder {

        ImageView ivIcon1;
        TextView tvLabel1;

        ImageView ivIcon2;
        TextView tvLabel2;

        RelativeLayout rlView1;
        RelativeLayout rlView2;

        ViewHolderSamplesSamplingDouble(View view) {
            super(view);
            ivIcon1 = view.findViewById(R.id.samplingRowCol1IV);
            tvLabel1 = view.findViewById(R.id.samplingRowCol1TV);

            ivIcon2 = view.findViewById(R.id.samplingRowCol2IV);
            tvLabel2 = view.findViewById(R.id.samplingRowCol2TV);

            rlView1 = view.findViewById(R.id.samplingRowCol2LeftRL);
            rlView2 = view.findViewById(R.id.samplingRowCol2RightRL);
        }
    }

    public SamplesSamplingListAdapter(ArrayList<JSONObject> data, Typeface font, OnSamplesSamplingListener listener) {
        this.data = data;
        this.listener = listener;
        this.font = font;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // VIEW_SINGLE and VIEW_DOUBLE only come from a Views array with exactly one or two
        // entries, so each holder here matches the number of buttons its row has.
        if (viewType == VIEW_SINGLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_samples_sampling_1col, parent, false);
            return new ViewHolderSamplesSamplingSingle(view);

        } else if (viewType == VIEW_DOUBLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_samples_sampling_2col, parent, false);
            return new ViewHolderSamplesSamplingDouble(view);

        } else {
            // VIEW_NONE comes from a missing Views array or one with zero or more than two
            // entries, and gets a layout with no bound fields.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_samples_sampling_0col, parent, false);
            return new ViewHolderSamplesSamplingNone(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        try {
            // Any JSON error here or below is caught at the end of the method, leaving the row's
            // views as they were before this bind.
            final JSONArray views = data.get(position).getJSONArray("Views");

            // One listener serves every tap area of the row; the tag on the tapped view, not the
            // bind-time position, tells it which button was hit.
            final OnOneClickListener ooListener = new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    int position = (int) v.getTag();
                    // The tag is read as the row position times 10 plus a column index: a tag of
                    // 31 selects column 1 of row 3.
                    int secondaryPosition = position % 10;
                    position = position / 10;
                    try {
                        // Reads the row again from the adapter's list, so the action comes from
                        // the list as it is at tap time.
                        JSONObject data = SamplesSamplingListAdapter.this.data.get(position);
                        JSONArray views = data.getJSONArray("Views");
                        JSONObject button = (JSONObject) views.get(secondaryPosition);

                        // A button without ButtonAction throws JSONException, which is printed,
                        // and no callback is made.
                        String action = button.getString("ButtonAction");
                        clickSamplingView(action);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };


            // Only the one-column holder takes this branch; every other holder is cast to the
            // two-column type below.
            if (holder instanceof ViewHolderSamplesSamplingSingle) {

                ViewHolderSamplesSamplingSingle view = ((ViewHolderSamplesSamplingSingle) holder);
                // One Column Row

                //
                // column 1
                //

                JSONObject singleData = (JSONObject) views.get(0);

                // Tints the icon with the client color before the image is loaded into it.
                ImageViewCompat.setImageTintList(view.ivIcon, ColorStateList.valueOf(Branding.clientColor));
                String image = singleData.getString("Image");
                Lib.loadImage(view.ivIcon, image);


                view.tvLabel.setTypeface(font, Typeface.NORMAL);

                String title = singleData.getString("Title");
                // The regex matches a literal backslash followed by n, so each such two-character
                // pair stored in the title becomes a real line break in the label.
                title = title.replaceAll("\\\\n", System.getProperty("line.separator"));   // New line handler
                view.tvLabel.setText(title);

                // The tag is the adapter position times 10, read back by the shared click listener.
                view.rlView.setTag(position * 10);
                view.rlView.setOnClickListener(ooListener);

            } else {
                // Reads entries 0 and 1 of Views for the left and right columns; getItemViewType
                // only returns VIEW_DOUBLE for exactly two entries.
                ViewHolderSamplesSamplingDouble view = ((ViewHolderSamplesSamplingDouble) holder);

                //
                // column 1
                //

                JSONObject singleData = (JSONObject) views.get(0);

                ImageViewCompat.setImageTintList(view.ivIcon1, ColorStateList.valueOf(Branding.clientColor));
                String image = singleData.getString("Image");
                Lib.loadImage(view.ivIcon1, image);


                view.tvLabel1.setTypeface(font, Typeface.NORMAL);

                String title = singleData.getString("Title");
                title = title.replaceAll("\\\\n", System.getProperty("line.separator"));   // New line handler
                view.tvLabel1.setText(title);

                //
                // column2
                //

                singleData = (JSONObject) views.get(1);

                // Same steps as column 1, applied to the second Views entry and the right-hand
                // views.
                ImageViewCompat.setImageTintList(view.ivIcon2, ColorStateList.valueOf(Branding.clientColor));
                image = singleData.getString("Image");
                Lib.loadImage(view.ivIcon2, image);


                view.tvLabel2.setTypeface(font, Typeface.NORMAL);
                title = singleData.getString("Title");
                title = title.replaceAll("\\\\n", System.getProperty("line.separator"));   // New line handler
                view.tvLabel2.setText(title);

                // The columns are tagged as position times 10 plus 0 and plus 1, which the click
                // listener maps back to the row and to columns 0 and 1.
                position = position * 10;
                view.rlView1.setTag(position);
                view.rlView1.setOnClickListener(ooListener);

                // For row 4 the two areas get tags 40 and 41, which the listener decodes to
                // entries 0 and 1 of row 4's Views.
                view.rlView2.setTag(position + 1);
                view.rlView2.setOnClickListener(ooListener);
            }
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

    @Override
    public int getItemViewType(int position) {

        try {
            // Any failure, such as a row without a Views array, falls through to VIEW_NONE in the
            // catch below.
            JSONArray views = data.get(position).getJSONArray("Views");    // get array from json obj
            if (views.length() == 1) {
                return VIEW_SINGLE;

            } else if (views.length() == 2) {
                return VIEW_DOUBLE;

            } else {
                return VIEW_NONE;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return VIEW_NONE;
        }
    }


    /**
     * Routes a tapped button's ButtonAction to the listener; with no listener or an unknown
     * action, nothing happens.
     */
    private void clickSamplingView(String action) {
        if (listener != null) {

            switch (action) {
                case ACTION_TRANSFER_CREDITS:
                    listener.onTransferCredits();
                    break;

                case ACTION_PURCHASE_CREDITS:
                    listener.onPurchaseCredits();
                    break;

                case ACTION_SEND_OFFER:
                    listener.onSendOrOffer();
                    break;
            }
        }
    }
}
