/*
 * Shows one sent sample's details (date, status, title, order id, prospect contact, shipping
 * address and tracking) and offers three actions on it. newInstance packs a SentSample and a
 * states string into the fragment arguments, onCreate reads them back, and onCreateView binds the
 * views before calling setDataToViews to fill them. Cancel asks for confirmation, sends a server
 * request and copies the reply's status onto the sample before re-rendering. Edit opens an edit
 * fragment whose callback replaces the sample and re-renders. Both actions, and the prospect
 * button, report to the optional listener with a SentSampleAction.
 */
package com.pridalor.nm.view.samples;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.text.HtmlCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.message.SampleHistoryCancelMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.SentSample;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.commons.custom.CustomColor;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Both setDataToViews and initBranding read the view fields, so they are valid only between
 * onCreateView and onDestroyView.
 */
public class SamplesSentDetailFragment extends ExtFragment {

    private LinearLayout llTrackingInfo;
    private LinearLayout llTrackingDate;
    private AppCompatButton btnActionEditShippingAddress;
    private AppCompatButton btnActionCancelSample;
    private AppCompatButton  btnActionViewProspectDetails;

    private TextView tvSampleDate;
    private TextView tvSampleStatus;
    private TextView tvSampleName;
    private TextView tvSampleOrderId;
    private TextView tvSampleProspectName;
    private TextView tvSampleProspectEmail;
    private TextView tvSampleProspectTelephone;
    private TextView tvSampleStreet1;
    private TextView tvSampleStreet2;
    private TextView tvSampleCity;
    private TextView tvSampleState;
    private TextView tvSampleZipCode;
    private TextView tvSampleCountry;
    private TextView tvTrackingEstDate;
    private TextView tvTrackingNumber;
    private LinearLayout llOrderId;
    /**
     * Container for the shipping address; setDataToViews hides it when street, city, state and
     * postal code are all empty.
     */
    private View parentAddress;

    private FragmentActivity activity;
    /**
     * Set only when a cancel request is sent, so onDestroyView must check it for null before
     * stopping it.
     */
    private ServiceApiHelper serviceApiHelperCancelSample;

    private SentSample sentSample;
    /**
     * Not shown on this screen; it is handed unchanged to the edit fragment.
     */
    private String statesStr;

    private SamplesSentDetailFragmentListener listener;

    /**
     * The argument keys "SENT_SAMPLE" and "STATES" must match the ones onCreate reads, or the
     * fragment renders nothing.
     */
    public static SamplesSentDetailFragment newInstance(SentSample sentSample, String statesStr){
        SamplesSentDetailFragment fragment = new SamplesSentDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("SENT_SAMPLE", sentSample);
        args.putString("STATES", statesStr);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reset to empty in onCreateView, which blanks the toolbar title through the inherited
     * changeTitleToolbar.
     */
    public String titleStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            sentSample = extras.getParcelable("SENT_SAMPLE");
            statesStr = extras.getString("STATES");
            // The arguments are kept, so a re-created fragment reads the sample again.
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is kept only when the context is a FragmentActivity; onCreateView reassigns
        // it from getActivity() in any case.
        if(context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        // parentView is an inherited field. Inflating with a null root means the layout's root
        // layout_* attributes get no parent to apply to.
        parentView = inflater.inflate(R.layout.fragment_samples_sent_detail, null);

        llTrackingInfo = (LinearLayout) parentView.findViewById(R.id.ll_tracking_info);
        llTrackingDate = (LinearLayout) parentView.findViewById(R.id.ll_tracking_date);
        btnActionEditShippingAddress = (AppCompatButton) parentView.findViewById(R.id.btn_action_edit_shipping_address);
        btnActionCancelSample = (AppCompatButton) parentView.findViewById(R.id.btn_action_cancel_sample);
        btnActionViewProspectDetails = parentView.findViewById(R.id.btn_action_view_prospect_details);

        tvSampleDate = (TextView) parentView.findViewById(R.id.tv_sample_date);
        tvSampleStatus = (TextView) parentView.findViewById(R.id.tv_sample_status);
        tvSampleName = (TextView) parentView.findViewById(R.id.tv_sample_name);
        tvSampleOrderId = (TextView) parentView.findViewById(R.id.tv_sample_order_id);
        tvSampleProspectName = (TextView) parentView.findViewById(R.id.tv_sample_prospect_name);
        tvSampleProspectEmail = (TextView) parentView.findViewById(R.id.tv_sample_prospect_email);
        tvSampleProspectTelephone = (TextView) parentView.findViewById(R.id.tv_sample_prospect_phone);
        tvSampleStreet1 = (TextView) parentView.findViewById(R.id.tv_sample_street_1);
        tvSampleStreet2 = (TextView) parentView.findViewById(R.id.tv_sample_street_2);
        tvSampleCity = (TextView) parentView.findViewById(R.id.tv_sample_city);
        tvSampleState = (TextView) parentView.findViewById(R.id.tv_sample_state);
        tvSampleZipCode = (TextView) parentView.findViewById(R.id.tv_sample_zip_code);
        tvSampleCountry = (TextView) parentView.findViewById(R.id.tv_sample_country);
        tvTrackingEstDate = (TextView) parentView.findViewById(R.id.tv_tracking_date);
        tvTrackingNumber = (TextView) parentView.findViewById(R.id.tv_tracking_number);
        llOrderId = (LinearLayout) parentView.findViewById(R.id.ll_order_id);
        parentAddress = parentView.findViewById(R.id.parent_address);

        TextView tvTitleSample = parentView.findViewById(R.id.tv_title_sample);
        // Builds the title as the localized label in lower case with its first letter capitalized,
        // e.g. "SAMPLE" becomes "Sample". The label must not be empty, since setCharAt(0) throws
        // on an empty builder.
        String sampleWord = LocStringUtil.getString(activity, R.string.SAMPLE_LBL_TAG).toLowerCase();
        StringBuilder sampleWordSB = new StringBuilder(sampleWord);
        sampleWordSB.setCharAt(0, Character.toUpperCase(sampleWordSB.charAt(0)));
        tvTitleSample.setText(sampleWordSB.toString());

        titleStr = "";
        changeTitleToolbar(titleStr);

        // Must run after every findViewById above, because setDataToViews writes straight into the
        // bound fields.
        setDataToViews();

        return parentView;
    }

    @Override
    public void onDestroyView() {
        // Stops any pending cancel request before the fields it would use are cleared below.
        if (serviceApiHelperCancelSample != null){
            serviceApiHelperCancelSample.stopCall();
        }
        btnActionCancelSample = null;
        tvSampleDate = null;
        tvSampleStatus = null;
        tvSampleName = null;
        tvSampleOrderId = null;
        tvSampleProspectName = null;
        tvSampleProspectEmail = null;
        tvSampleProspectTelephone = null;
        tvSampleStreet1 = null;
        tvSampleStreet2 = null;
        tvSampleCity = null;
        tvSampleState = null;
        tvSampleZipCode = null;
        tvSampleCountry = null;
        btnActionViewProspectDetails = null;
        btnActionEditShippingAddress = null;

        activity = null;

        serviceApiHelperCancelSample = null;

        super.onDestroyView();
    }

    @Override
    public void onBackPressed() {
        // Back navigation removes this fragment through FragmentUtil instead of relying on the
        // default back stack.
        FragmentUtil.remove(activity);
    }

    /**
     * Runs on first display, after a successful cancel and after an edit, so it resets every
     * conditional view before deciding visibility again. When sentSample is null no view is
     * filled, but onReady is still called.
     */
    private void setDataToViews(){
        if (sentSample != null){

            SimpleDateFormat sdf;
            // English puts the month first: day 3 of month 2 at 14:05 shows as "2/3/<year> 02:05
            // PM", while other languages show "3/2/<year> 02:05 PM". The hh pattern is a 12-hour
            // clock, and a adds the AM/PM marker.
            if (Lib.isLanguageEN()) {
                sdf = new SimpleDateFormat("M/d/yyyy hh:mm a", Lib.getLocale());
            } else {
                sdf = new SimpleDateFormat("d/M/yyyy hh:mm a", Lib.getLocale());
            }

            // Hidden first so a re-render after a status change does not leave them showing. For
            // example, once a cancel moves the status code off "S", the cancel and edit buttons
            // stay hidden.
            btnActionCancelSample.setVisibility(View.GONE);
            btnActionEditShippingAddress.setVisibility(View.GONE);
            llTrackingInfo.setVisibility(View.GONE);
            // The order row shows only for a non-null, non-empty id that is not the literal "0".
            if (sentSample.getOrderId() != null && !sentSample.getOrderId().isEmpty() && !sentSample.getOrderId().equals("0")){
                llOrderId.setVisibility(View.VISIBLE);
            }else {
                llOrderId.setVisibility(View.GONE);
            }

            // Only the status code "S" allows cancel and edit. getStatusCode must not be null,
            // because equals is called on it directly.
            if (sentSample.getStatusCode().equals("S")) {
                btnActionCancelSample.setVisibility(View.VISIBLE);
                btnActionEditShippingAddress.setVisibility(View.VISIBLE);
            }

            // Tracking info appears only when the number is non-blank after trimming; otherwise
            // the whole block stays hidden from the reset above.
            if (sentSample.getTrackingNumber() != null && !sentSample.getTrackingNumber().trim().isEmpty())
            {
                llTrackingInfo.setVisibility(View.VISIBLE);
                tvTrackingNumber.setText(sentSample.getTrackingNumber());

                // The delivery row needs a non-blank value that is not the literal "not available"
                // and that apiStringToDateIfValid can parse; a null parse result hides the row.
                if (sentSample.getTrackingExpectedDeliveryDate() != null && !sentSample.getTrackingExpectedDeliveryDate().trim().isEmpty() && !sentSample.getTrackingExpectedDeliveryDate().equals("not available")) {

                    Calendar date = Lib.apiStringToDateIfValid(sentSample.getTrackingExpectedDeliveryDate());
                    if (date != null) {
                        llTrackingDate.setVisibility(View.VISIBLE);
                        tvTrackingEstDate.setText(sdf.format(date.getTime()));
                    }else llTrackingDate.setVisibility(View.GONE);
                }else llTrackingDate.setVisibility(View.GONE);

                // With a URL present, the plain number is replaced by an anchor. fromHtml turns it
                // into a clickable span, and LinkMovementMethod lets taps on it open the link.
                // Exceptions are only logged.
                if (sentSample.getTrackingUrl() != null && !sentSample.getTrackingUrl().isEmpty()){

                    try {
                        tvTrackingNumber.setLinkTextColor(CustomColor.make(Branding.appAccentColor).getDarkColor());
                        String strLinkHtml = "<a href='" + sentSample.getTrackingUrl() + "'>" + sentSample.getTrackingNumber().trim() + "</a>";
                        tvTrackingNumber.setText(strLinkHtml);
                        tvTrackingNumber.setText(HtmlCompat.fromHtml(strLinkHtml, HtmlCompat.FROM_HTML_MODE_LEGACY));
                        tvTrackingNumber.setMovementMethod(LinkMovementMethod.getInstance());

                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }

            // Handlers are reassigned on each render, replacing the previous ones. The prospect
            // action always reports -1 for credits, since no credit value applies.
            btnActionViewProspectDetails.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // The listener may be unset, so every call checks for null.
                    if (listener != null){
                        listener.onActionSelected(sentSample, -1, SentSampleAction.VIEW_SAMPLE_PROSPECT);
                    }
                }
            });

            btnActionCancelSample.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    cancelSample();
                }
            });

            btnActionEditShippingAddress.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    editSampleAddress();
                }
            });

            // Same tint as initBranding, applied here so the buttons are colored on first render
            // without waiting for a branding update.
            ViewCompat.setBackgroundTintList(btnActionCancelSample, ColorStateList.valueOf(Branding.clientColor));
            ViewCompat.setBackgroundTintList(btnActionViewProspectDetails, ColorStateList.valueOf(Branding.clientColor));
            ViewCompat.setBackgroundTintList(btnActionEditShippingAddress, ColorStateList.valueOf(Branding.clientColor));

            btnActionCancelSample.setText(LocStringUtil.getString(activity, R.string.CANCEL_SAMPLE_LBL_TAG));
            btnActionViewProspectDetails.setText(LocStringUtil.getString(activity, R.string.VIEW_PROSPECT_DETAILS_LBL_TAG));
            btnActionEditShippingAddress.setText(LocStringUtil.getString(activity, R.string.EDIT_ADDRESS_LBL_TAG));

            // Unlike the tracking date, this result is formatted at the end with no null check, so
            // the sample's date string must parse.
            Calendar date = Lib.ApiStringToDate(sentSample.getDate());

            ((TextView) parentView.findViewById(R.id.tv_date_sent)).setText(LocStringUtil.getString(activity, R.string.DATE_SENT_LBL_TAG));
            ((TextView) parentView.findViewById(R.id.tv_status)).setText(LocStringUtil.getString(activity, R.string.STATUS_LBL_TAG));
            ((TextView) parentView.findViewById(R.id.tv_name)).setText(LocStringUtil.getString(activity, R.string.NAME_LBL_TAG));
            ((TextView) parentView.findViewById(R.id.tv_order_id)).setText(LocStringUtil.getString(activity, R.string.ORDER_ID_LBL_TAG));
            ((TextView) parentView.findViewById(R.id.tv_tracking_info)).setText(LocStringUtil.getString(activity, R.string.TRACKING_INFO_LBL_TAG));
            ((TextView) parentView.findViewById(R.id.tv_delivery_date)).setText(LocStringUtil.getString(activity, R.string.DELIVERY_DATE_LBL_TAG));
            ((TextView) parentView.findViewById(R.id.tv_tracking_number_label)).setText(LocStringUtil.getString(activity, R.string.TRACKING_NUMBER_LBL_TAG));

            ((TextView) parentView.findViewById(R.id.tv_prospect_info_label)).setText(LocStringUtil.getString(activity, R.string.PROSPECT_INFO_LBL_TAG));

            ((TextView) parentView.findViewById(R.id.tv_name_label)).setText(LocStringUtil.getString(activity, R.string.NAME_LBL_TAG));
            ((TextView) parentView.findViewById(R.id.tv_email_label)).setText(LocStringUtil.getString(activity, R.string.EMAIL_LBL_TAG));
            ((TextView) parentView.findViewById(R.id.tv_telephone_label)).setText(LocStringUtil.getString(activity, R.string.EVENT_TELEPHONE_LBL_TAG));

            ((TextView) parentView.findViewById(R.id.tv_shipping_label)).setText(LocStringUtil.getString(activity, R.string.SHIPPING_ADDRESS_LBL_TAG));
            ((TextView) parentView.findViewById(R.id.tv_street_label)).setText(LocStringUtil.getString(activity, R.string.EVENT_STREET_LBL_TAG));
            ((TextView) parentView.findViewById(R.id.tv_street2_label)).setText(LocStringUtil.getString(activity, R.string.STREET2_LBL_TAG));
            ((TextView) parentView.findViewById(R.id.tv_city_label)).setText(LocStringUtil.getString(activity, R.string.CITY_LBL_TAG));
            ((TextView) parentView.findViewById(R.id.tv_state_label)).setText(LocStringUtil.getString(activity, R.string.STATE_LBL_TAG));
            ((TextView) parentView.findViewById(R.id.tv_zip_code_label)).setText(LocStringUtil.getString(activity, R.string.EVENT_POSTALCODE_LBL_TAG));
            ((TextView) parentView.findViewById(R.id.tv_country_label)).setText(LocStringUtil.getString(activity, R.string.COUNTRY_LBL_TAG));

            // Street2 and country are not considered. All four getters must return non-null
            // strings, because isEmpty is called on them directly.
            if (sentSample.getStreet().isEmpty() && sentSample.getCity().isEmpty() && sentSample.getStateAbbr().isEmpty() && sentSample.getPostalCode().isEmpty()){
                parentAddress.setVisibility(View.GONE);
            }else{
                parentAddress.setVisibility(View.VISIBLE);
            }

            tvSampleDate.setText(sdf.format(date.getTime()));
            tvSampleStatus.setText(sentSample.getStatus());
            tvSampleName.setText(sentSample.getTitle());
            tvSampleOrderId.setText(sentSample.getOrderId());
            tvSampleProspectName.setText(sentSample.getProspectName());
            tvSampleProspectEmail.setText(sentSample.getEmail());
            tvSampleProspectTelephone.setText(sentSample.getTelephone());
            tvSampleStreet1.setText(sentSample.getStreet());
            tvSampleStreet2.setText(sentSample.getStreet2());
            tvSampleCity.setText(sentSample.getCity());
            tvSampleState.setText(sentSample.getStateAbbr());
            tvSampleZipCode.setText(sentSample.getPostalCode());
            tvSampleCountry.setText(sentSample.getCountryAbbr());
        }
        // Called even when there is no sample, so the inherited ready state is always signalled
        // after a render attempt.
        onReady();
    }

    /**
     * The confirmation has only a positive handler; choosing no just closes the dialog and nothing
     * is sent.
     */
    private void cancelSample(){
        // The clicked view's tag is cast to the Dialog, so it is closed before the request starts.
        Lib.ShowAlertDialog(activity, null, LocStringUtil.getString(activity, R.string.SURE_TO_CANCEL_LBL_TAG)
                , LocStringUtil.getString(activity, R.string.YES_LBL_TAG)
                , LocStringUtil.getString(activity, R.string.NO_LBL_TAG)
                , new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        ((Dialog) v.getTag()).cancel();
                        cancelSampleServerSide();
                    }
                }, null);
    }

    private void cancelSampleServerSide(){
        // The request carries only the sample history id and the cancel message type; the server
        // reply decides the new status.
        RequestObject requestObj = new RequestObject(SampleHistoryCancelMessage.create(sentSample.getSampleHistoryId()), Constants.MsgTypeSamplesCancel);
        serviceApiHelperCancelSample = ServiceApiHelper.getInstance(activity);
        // A message-level failure passes the server's text to onFailure, and an HTTP failure
        // passes null.
        serviceApiHelperCancelSample.enqueue(requestObj, true , new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject msg) {
                onCancelSample(msg);
            }

            @Override
            public void onMsgFailure(String strErrorString) {
                onFailure(strErrorString);
            }

            @Override
            public void onHttpFailure() {
                onFailure(null);
            }
        });
    }

    /**
     * Each reply field is optional. Text is shown in an alert, CreditsRemaining defaults to -1
     * when absent, and StatusLbl, StatusCode and ButtonLbl overwrite the matching fields of the
     * sample. The sample is changed in place, so any holder of the same object sees the update.
     * Any exception is logged and skips the remaining steps, including the re-render and the
     * listener call.
     */
    private void onCancelSample(JSONObject result){
        try{
            if (result.has("Text")){
                Lib.ShowSimpleAlertDialog(activity,result.getString("Text"));
            }

            double creditsRemaining = -1;
            if (result.has("CreditsRemaining")){
                creditsRemaining = result.getDouble("CreditsRemaining");
            }

            if (result.has("StatusLbl")){
                sentSample.setStatus(result.getString("StatusLbl"));
            }

            if (result.has("StatusCode")){
                sentSample.setStatusCode(result.getString("StatusCode"));
            }

            if (result.has("ButtonLbl")){
                sentSample.setButtonLbl(result.getString("ButtonLbl"));
            }

            // Re-rendering applies the new status code, so the cancel and edit buttons disappear
            // unless the server returned "S" again.
            setDataToViews();

            if (listener != null){
                listener.onActionSelected(sentSample, creditsRemaining, SentSampleAction.CANCELLED_SAMPLE);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The progress indicator is removed first. If the app is not visible, no dialog is shown; the
     * inherited pendingPop flag is set instead. For HTTP failures strErrorString is null, and
     * ShowErrorAlertDialog receives that null.
     */
    private void onFailure(String strErrorString) {
        try {
            Lib.RemoveProgress();
            if (NmApplication.isActivityVisible()) {
                Lib.ShowErrorAlertDialog(activity, strErrorString, false);
            } else {
                pendingPop = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The edit fragment gets the same sample and states string. Its callback swaps in the updated
     * sample, re-renders and reports UPDATED_SAMPLE with -1 credits.
     */
    private void editSampleAddress(){
        SamplesSentDetailEditFragment detailFragment = SamplesSentDetailEditFragment.newInstance(sentSample, statesStr);
        detailFragment.setListener(updatedSample -> {
            this.sentSample = updatedSample;
            setDataToViews();
            if (listener != null){
                listener.onActionSelected(this.sentSample, -1, SentSampleAction.UPDATED_SAMPLE);
            }
        });

        FragmentUtil.add(activity, detailFragment, true);
    }

    /**
     * Optional. It may be set at any time, and every notification checks for null, so actions
     * taken without a listener only update this screen.
     */
    public void setListener(SamplesSentDetailFragmentListener listener){
        this.listener = listener;
    }

    /**
     * Re-applies the accent link color and the client tint to the buttons after a branding change.
     * It reads the view fields, so it needs a live view.
     */
    @Override
    public void updateBranding() {
        super.updateBranding();
        initBranding();
    }

    private void initBranding(){
        tvTrackingNumber.setLinkTextColor(CustomColor.make(Branding.appAccentColor).getDarkColor());

        ViewCompat.setBackgroundTintList(btnActionCancelSample, ColorStateList.valueOf(Branding.clientColor));
        ViewCompat.setBackgroundTintList(btnActionViewProspectDetails, ColorStateList.valueOf(Branding.clientColor));
        ViewCompat.setBackgroundTintList(btnActionEditShippingAddress, ColorStateList.valueOf(Branding.clientColor));
    }

    /**
     * creditsRemaining is -1 for every action except CANCELLED_SAMPLE, where it is the server's
     * CreditsRemaining value if the reply included one.
     */
    public interface SamplesSentDetailFragmentListener{
        void onActionSelected(SentSample sentSample, double creditsRemaining, SentSampleAction sampleAction);
    }

    /**
     * Tells the listener which action produced the callback, so it can refresh its own copy of the
     * sample or open the prospect.
     */
    public enum SentSampleAction{
        UPDATED_SAMPLE,
        CANCELLED_SAMPLE,
        VIEW_SAMPLE_PROSPECT
    }
}
