/*
 * Binds the home-screen samples card from a JSON payload. The header and localized title resolve
 * the same way as the other cards. When the payload has "PurchaseCredits", a credits balance and a
 * purchase option appear. A horizontal strip shows send and offer options ordered by "Sequence",
 * and below it the first sent sample in Sequence order, or an empty-state message. bind also sets
 * the global coupon flag and stores the payload and a weak activity reference, which
 * onSentSampleViewEdit and showPurchaseCreditsView read later, so both callbacks depend on a prior
 * bind. Tapping an option opens SamplesFragment; tapping the sent sample opens its detail
 * fragment.
 */
package com.pridalor.nm.view.home.cards.viewholders;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.SampleOption;
import com.pridalor.nm.model.rest.response.SentSample;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.samples.SamplesFragment;
import com.pridalor.nm.view.samples.SamplesSentDetailFragment;
import com.pridalor.nm.view.samples.adapters.SamplesSendOrOfferListAdapter;
import com.pridalor.nm.view.samples.adapters.SamplesSendRecentListAdapter;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SampleCardsViewHolder extends RecyclerView.ViewHolder implements SamplesSendRecentListAdapter.SamplesSendRecentListAdapterListener {
    /**
     * Filled by bind from "PurchaseButtonLabel" and used as the purchase dialog title. It stays
     * null when that label is missing.
     */
    private String titlePurchaseCredits = null;
    /**
     * Callbacks reach the activity only through get(), which returns null once the activity has
     * been collected.
     */
    private WeakReference<FragmentActivity> activityRef;
    private ImageView ivConfigCard;
    private TextView tvTitleCard, tvSeeAllMessage, tvCredits, tvCreditsLabel;
    private View creditsParent;
    private RecyclerView rvOptions, rvRecent;
    private View cllayoutSeeAllParent;
    private View emptyView;
    private TextView messageEmpty, actionEmpty;
    /**
     * Payload from the last bind, which both callbacks read later.
     */
    private JSONObject samplesJSON;

    public SampleCardsViewHolder(View itemView) {
        super(itemView);
        ivConfigCard = itemView.findViewById(R.id.icon_card);
        tvTitleCard = itemView.findViewById(R.id.tv_title_card);
        tvSeeAllMessage = itemView.findViewById(R.id.tv_see_all_message);
        tvCredits = itemView.findViewById(R.id.sendSampleCredits);
        tvCreditsLabel = itemView.findViewById(R.id.sendSampleCreditsLabel);
        creditsParent = itemView.findViewById(R.id.ll_title);
        rvOptions = itemView.findViewById(R.id.rv_samples_send_or_offer);
        rvRecent = itemView.findViewById(R.id.rv_send_sample_recent);
        cllayoutSeeAllParent = itemView.findViewById(R.id.layout_see_all_parent);
        emptyView = itemView.findViewById(R.id.rl_card_empty);
        messageEmpty = itemView.findViewById(R.id.tv_message_empty_Card);
        actionEmpty = itemView.findViewById(R.id.tv_message_get_content_card);
    }

    public void bind(final JSONObject samplesJSON, final Branding.MenuOption menuOption, final FragmentActivity activity) {
        try {
            //Header
            Lib.loadImage(this.ivConfigCard, Branding.backgroundImgBaseUrl + menuOption.icon);
            // The "en" label is the base. A non-null current-language label overrides it.
            // Otherwise a "KEY" entry is resolved through the localized strings, then the string
            // resources, and is kept raw if neither has it.
            String title = "";
            JSONObject labelsJSON = menuOption.label;
            if (labelsJSON.has("en")) title = labelsJSON.getString("en");
            String currentLang = Lib.getLanguage();
            if (!labelsJSON.isNull(currentLang)) {
                if (labelsJSON.has(currentLang)) title = labelsJSON.getString(currentLang);
            } else {
                if (labelsJSON.has("KEY")) {
                    title = labelsJSON.getString("KEY");
                    //check if it exists in the localized strings
                    String temp = LocStringUtil.getString(title);
                    if (temp.equals("")) {
                        //then, check string resources
                        int stringId = activity.getResources().getIdentifier(title, "string", activity.getPackageName());
                        // getIdentifier returns 0 when no string resource matches, so the raw key
                        // remains the title.
                        if(stringId != 0) title = activity.getString(stringId);
                    }else{
                        title = temp;
                    }
                }
            }
            final String finalTitle = title;
            this.cllayoutSeeAllParent.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    ((StartupActivity)activity).goToAction(menuOption.action, null, null, finalTitle, null);
                }
            });
            this.tvTitleCard.setText(title);

            this.tvSeeAllMessage.setText(LocStringUtil.getString(activity, R.string.GO_LBL_TAG));
            this.tvSeeAllMessage.setTextColor(Branding.clientColor);

            try {
                // True only when "UseCoupons" is present and equals 1. A value that getInt cannot
                // read lands in the catch and also gives false.
                Globals.useCoupons = (samplesJSON.has("UseCoupons") && samplesJSON.getInt("UseCoupons") == 1);
            } catch (Exception e) {
                e.printStackTrace();
                Globals.useCoupons = false;
            }

            //Content
            Comparator<JSONObject> sequenceComparison = new Comparator<JSONObject>() {
                private static final String KEY_NAME = "Sequence";
                @Override
                public int compare(JSONObject jsonObject, JSONObject t1) {
                    int returnVal = 0;
                    try {
                        int result1 = Integer.parseInt(jsonObject.getString(KEY_NAME));
                        int result2 = Integer.parseInt(t1.getString(KEY_NAME));
                        returnVal = result1 - result2;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return returnVal;
                }
            };
            this.samplesJSON = samplesJSON;
            this.activityRef = new WeakReference<>(activity);

            //Parse RECENT SENDS
            ArrayList<SentSample> sendInfoSentJSON = null;
            // "Views" and "SendSample" are required. If either is missing, getJSONObject throws
            // and the outer catch skips the rest of the card.
            JSONObject viewsJSON = samplesJSON.getJSONObject("Views");
            JSONObject sendSample = viewsJSON.getJSONObject("SendSample");
            try {
                // A missing "Sents" array or a Gson parse failure leaves the list null, which
                // leads to the empty state further down.
                JSONArray recentArray = sendSample.getJSONArray("Sents");
                ArrayList<JSONObject> recentJSON = Lib.copyToJsonArrayList(recentArray);
                Collections.sort(recentJSON, sequenceComparison);
                sendInfoSentJSON = new ArrayList<>();
                for (JSONObject json : recentJSON) {
                    sendInfoSentJSON.add(new Gson().fromJson(json.toString(), SentSample.class));
                }
            } catch (Exception e) {
                // no usable recent sends
                sendInfoSentJSON = null;
            }

            //Parse SEND OPTIONS
            JSONArray sendOrOfferArray = null;
            ArrayList<JSONObject> sendOrOfferJson = null;
            try {
                JSONObject sendOrOfferObject = null;
                // "SendOrOffer" can be the option array itself or an object that wraps the options
                // in its own "Views" array.
                if (viewsJSON.has("SendOrOffer")) {
                    if (viewsJSON.get("SendOrOffer") instanceof JSONArray) {
                        sendOrOfferArray = viewsJSON.getJSONArray("SendOrOffer");
                    } else {
                        sendOrOfferObject = viewsJSON.getJSONObject("SendOrOffer");
                    }
                }
                if (sendOrOfferArray != null) sendOrOfferJson = Lib.copyToJsonArrayList(sendOrOfferArray);
                if (sendOrOfferObject != null) sendOrOfferJson = Lib.copyToJsonArrayList(sendOrOfferObject.getJSONArray("Views"));

                // With no "SendOrOffer", the list is still null here. The exception from the sort
                // is caught just below, so only the purchase option can reach the strip.
                Collections.sort(sendOrOfferJson, sequenceComparison);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.tvCredits.setTextColor(Branding.clientColor);

            // Fill options array
            ArrayList<SampleOption> sampleOptions = new ArrayList<>();
            // The credits block is gated by "PurchaseCredits" in Views but reads "Credits" and
            // "CreditsLabel" from SendSample. If either is missing, the exception leaves the rest
            // of bind undone.
            if (viewsJSON.has("PurchaseCredits")) {
                double sendCredits = sendSample.getDouble("Credits");
                // "#.##" keeps at most two decimals and drops trailing zeros: 12.5 shows "12.5",
                // 3.0 shows "3" and 2.456 shows "2.46".
                DecimalFormat df = new DecimalFormat("#.##");
                String credits = df.format(sendCredits);
                String creditsLabel = sendSample.getString("CreditsLabel");
                this.tvCredits.setText(credits);
                this.tvCreditsLabel.setText(creditsLabel);
                this.creditsParent.setVisibility(View.VISIBLE);

                // Added before the parsed options, so the purchase button leads the strip. If its
                // label or image is missing, only the button is skipped and the credits stay
                // visible.
                try { // this is the purchase button
                    titlePurchaseCredits = sendSample.getString("PurchaseButtonLabel");
                    String image = sendSample.getString("PurchaseButtonImage");
                    sampleOptions.add(new SampleOption(titlePurchaseCredits, "", titlePurchaseCredits, image, "0", null, "PURCHASE"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                this.creditsParent.setVisibility(View.GONE);
            }
            if (sendOrOfferJson != null && sendOrOfferJson.size() > 0) {
                for (JSONObject json : sendOrOfferJson) {
                    sampleOptions.add(new Gson().fromJson(json.toString(), SampleOption.class));
                }
            }

            if (sampleOptions.size() > 0) {
                //Calculate cell width
                Display display = activity.getWindowManager().getDefaultDisplay();
                int width;
                try {
                    // A NoSuchMethodError here falls back to the older Display width.
                    width = activity.getResources().getDisplayMetrics().widthPixels;
                } catch (NoSuchMethodError er) {
                    width = display.getWidth();
                }
                // One option, or more than three, gets a third of the width each; two or three
                // options share the width evenly. For example, at 1080 px, 2 options are 540 px
                // wide, and 5 options are 360 px each and scroll horizontally.
                int itemSize = width / 3;
                if (sampleOptions.size() > 1 && sampleOptions.size() <= 3) {
                    itemSize = width / sampleOptions.size();
                }
                SamplesSendOrOfferListAdapter.OnSamplesSendOrOfferListener samplesSendOrOfferListener = new SamplesSendOrOfferListAdapter.OnSamplesSendOrOfferListener() {
                    @Override
                    public void onPurchaseCreditsSelected() {
                        showPurchaseCreditsView();
                    }

                    @Override
                    public void onSendSampleSelected(String sampleType) {
                        SamplesFragment samplesFragment = SamplesFragment.newInstance("SendSample", sampleType, null);
                        // Opens the samples screen in send mode for the chosen type; no value is
                        // passed.
                        FragmentUtil.add(activity, samplesFragment, true);
                    }

                    @Override
                    public void onOfferSampleSelected(String value, String formUrl, String sampleType) {
                        // Opens the samples screen in offer mode, passing the selected value with
                        // the type.
                        SamplesFragment samplesFragment = SamplesFragment.newInstance("OfferSample", sampleType, value);
                        FragmentUtil.add(activity, samplesFragment, true);
                    }
                };
                SamplesSendOrOfferListAdapter adapter = new SamplesSendOrOfferListAdapter(sampleOptions, itemSize, samplesSendOrOfferListener);
                rvOptions.setHasFixedSize(true);
                rvOptions.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
                rvOptions.setAdapter(adapter);

                rvOptions.setVisibility(View.VISIBLE);
            } else {
                rvOptions.setVisibility(View.GONE);
            }

            if (sendInfoSentJSON != null && !sendInfoSentJSON.isEmpty()) {
                // After sorting, only the first sent sample is kept; the list is trimmed in place.
                if (sendInfoSentJSON.size() > 1)
                    sendInfoSentJSON.subList(1, sendInfoSentJSON.size()).clear();

                rvRecent.setHasFixedSize(true);
                rvRecent.setLayoutManager(new LinearLayoutManager(activity));
                SamplesSendRecentListAdapter sampleAdapter = new SamplesSendRecentListAdapter(sendInfoSentJSON);
                sampleAdapter.setListener(this);
                rvRecent.setAdapter(sampleAdapter);

                emptyView.setVisibility(View.GONE);
            } else {
                // Clearing the adapter removes rows left over from an earlier bind of this
                // recycled holder.
                rvRecent.setAdapter(null);
                emptyView.setVisibility(View.VISIBLE);

                messageEmpty.setText(LocStringUtil.getString(activity, R.string.NO_SAMPLE_SENTS_LBL_TAG));

                actionEmpty.setVisibility(View.GONE);
                actionEmpty.setTextColor(Branding.clientColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSentSampleViewEdit(SentSample sentSample) {
        // The detail fragment receives the "States" object as a JSON string. It gets an empty
        // string when "States" is missing or cannot be read.
        String statusesJSON = "";
        try {
            if (this.samplesJSON.has("States")) {
                statusesJSON = this.samplesJSON.getJSONObject("States").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        SamplesSentDetailFragment fragment = SamplesSentDetailFragment.newInstance(sentSample, statusesJSON);
        // VIEW_SAMPLE_PROSPECT parses the prospect member id as an int and opens that member.
        // Updates and cancellations send a local "MSG_CONTENT_CHANGED" broadcast to any receiver
        // registered for that action.
        fragment.setListener((sentSample13, currentValue, sampleSentAction) -> {
            switch (sampleSentAction) {
                case VIEW_SAMPLE_PROSPECT:
                    // instanceof is false for null, so nothing opens once the activity is gone.
                    if (activityRef.get() instanceof StartupActivity) {
                        int memberId = Integer.parseInt(sentSample13.getProspectMemberId());
                        ((StartupActivity) activityRef.get()).showMemberDetail(memberId,  false);
                    }
                    break;

                case UPDATED_SAMPLE:
                case CANCELLED_SAMPLE:
                    Intent intent = new Intent("MSG_CONTENT_CHANGED");
                    LocalBroadcastManager.getInstance(activityRef.get()).sendBroadcast(intent);
                    break;
            }
        });

        FragmentUtil.add(activityRef.get(), fragment, true);
    }

    /**
     * Called from the purchase option. No dialog appears unless "CreditPurchaseText" exists. A
     * missing "Views" or "PurchaseCredits" throws, and the catch at the end swallows it.
     */
    void showPurchaseCreditsView() {
        try {
            JSONObject views = this.samplesJSON.getJSONObject("Views");
            JSONObject purchaseCredit = views.getJSONObject("PurchaseCredits");
            String message = "";
            String gotoURL = "";
            String buttonLabel = "";

            if (purchaseCredit.has("CreditPurchaseText")) {
                message = purchaseCredit.getString("CreditPurchaseText");
            } else {
                return;
            }

            if (purchaseCredit.has("CreditPurchaseGotoButtonText")) {
                buttonLabel = purchaseCredit.getString("CreditPurchaseGotoButtonText");
            }

            // The close-button text is stored in gotoURL and labels the single button of the plain
            // dialog below.
            if (purchaseCredit.has("CreditPurchaseCloseButtonText"))
                gotoURL = purchaseCredit.getString("CreditPurchaseCloseButtonText");

            String officeMenuValue = null;
            String officeSubactionValue = null;
            String officeStartAppValue = null;

            // && binds tighter than ||, so this branch runs when the menu value and the subaction
            // value both exist, or when the start-app value exists.
            if (purchaseCredit.has("CreditPurchaseOfficeMenuValue") && purchaseCredit.has("CreditPurchaseOfficeMenuSubactionValue")
                    || purchaseCredit.has("CreditPurchaseOfficeMenuStartAppValue")) {
                //internal office url action.
                officeMenuValue = purchaseCredit.has("CreditPurchaseOfficeMenuValue") ?
                        purchaseCredit.getString("CreditPurchaseOfficeMenuValue") : null;
                officeSubactionValue = purchaseCredit.has("CreditPurchaseOfficeMenuSubactionValue") ?
                        purchaseCredit.getString("CreditPurchaseOfficeMenuSubactionValue") : null;
                officeStartAppValue = purchaseCredit.has("CreditPurchaseOfficeMenuStartAppValue") ?
                        purchaseCredit.getString("CreditPurchaseOfficeMenuStartAppValue") : null;

                // The purchase button label, with line separators turned into spaces, becomes the
                // dialog title. The title is null when the label is missing or empty.
                final String closeTitle = titlePurchaseCredits != null ? (!titlePurchaseCredits.isEmpty() ? titlePurchaseCredits.replaceAll(System.getProperty("line.separator"), " ") : null) : null;
                final String finalOfficeMenuValue = officeMenuValue;
                final String finalOfficeSubactionValue = officeSubactionValue;
                final String finalOfficeStartAppValue = officeStartAppValue;

                Lib.ShowAlertDialog(activityRef.get(), closeTitle, message, buttonLabel, view -> {
                        Dialog dialog = (Dialog) view.getTag();
                        dialog.cancel();

                        // On confirm, the first non-empty value wins. A subaction is opened as a
                        // URI with ACTION_VIEW and the current fragment is removed. A menu value
                        // loads that web page. A start-app value goes through
                        // goToAction("startapp").
                        if (finalOfficeSubactionValue != null && !finalOfficeSubactionValue.isEmpty()) {
                            try {
                                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalOfficeSubactionValue));
                                activityRef.get().startActivity(viewIntent);
                                FragmentUtil.remove(activityRef.get());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (finalOfficeMenuValue != null && !finalOfficeMenuValue.isEmpty()) {
                            if (activityRef.get() != null) {
                                if (activityRef.get() instanceof StartupActivity) {
                                    ((StartupActivity) activityRef.get()).getWebPage(finalOfficeMenuValue, null, true, false, null, null);
                                }
                            }
                        } else if (finalOfficeStartAppValue != null && !finalOfficeStartAppValue.isEmpty()) {
                            ((StartupActivity) activityRef.get()).goToAction("startapp", finalOfficeStartAppValue, null, "", null);
                        }
                }, null);
            } else {
                // Without any office value, the dialog only shows the message, and its one button
                // just closes it.
                Lib.ShowAlertDialog(activityRef.get(), null, message, gotoURL, view -> {
                    Dialog dialog = (Dialog) view.getTag();
                    dialog.cancel();
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
