/*
 * Builds the rows of a list of credit purchase offers from JSON objects with Desc1, Desc2 and
 * Desc3. getView reuses or inflates a row and sets one styled text in which Desc1 is bold and
 * enlarged, while the other two parts follow in the regular app font.
 */
package com.pridalor.nm.view.samples.adapters;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.view.samples.SamplesFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class SamplesSendPurchaseCreditsListAdapter extends ArrayAdapter<JSONObject> {

    FragmentActivity activity;
    SamplesFragment samplesView;
    public ArrayList<JSONObject> data;
    LayoutInflater inflater;

    public SamplesSendPurchaseCreditsListAdapter(FragmentActivity activity, SamplesFragment view, ArrayList<JSONObject> data) {
        super(activity, R.layout.row_item_alert, data);
        this.activity = activity;
        this.samplesView = view;
        this.data = data;
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        try {
            // Reuses the recycled row when one is given, so if binding below fails the row keeps
            // the text of the row it last showed.
            if (convertView == null)
                rowView = inflater.inflate(R.layout.row_item_samples_purchase_credits, parent, false);
            else
                rowView = convertView;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        try {
            // get data
            JSONObject rowData = data.get(position);

            // get view
            TextView tvTextView = rowView.findViewById(R.id.sendSamplePurchaseCreditsTV);

            String strDesc1 = rowData.getString("Desc1");
            String strDesc2 = rowData.getString("Desc2");
            String strDesc3 = rowData.getString("Desc3");

            // Joins the two trailing parts with leading spaces: a Desc2 of "credits" and a Desc3
            // of "for 5" give " credits for 5".
            strDesc2 = " " + strDesc2 + " " + strDesc3;

            // With a Desc1 of "10" the text is "10 credits for 5"; the bold and 1.5x spans cover
            // indexes 0 to 2, and the regular font covers the rest.
            SpannableString span1 = new SpannableString(strDesc1 + strDesc2);
            // Inclusive-inclusive flags let text inserted at either edge of a span take on that
            // span's style.
            span1.setSpan(new TypefaceSpan(Branding.appFontBold), 0, strDesc1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            span1.setSpan(new RelativeSizeSpan(1.5f), 0, strDesc1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            span1.setSpan(new TypefaceSpan(Branding.appFont), strDesc1.length(), span1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);


            tvTextView.setText(span1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned even when reading the JSON failed, so the row still appears.
        return rowView;
    }
}
