/*
 * Edits a sent sample's address and sends it to the server. onAttach captures the activity and
 * onCreate reads the sample and the states JSON from the arguments. onCreateView fills the fields,
 * and initState turns the state field into a drop-down when the sample's country has a state list.
 * Save checks the required fields, sends the request through ServiceApiHelper and routes the reply
 * to onSaved or onFailure. Whether stateAbbrs is empty decides where save takes the state from:
 * selectedStateAbbr or the typed text. onDestroyView stops the request and drops the view
 * references.
 */
package com.pridalor.nm.view.samples;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.message.SampleEditInfoMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.SentSample;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.commons.adapter.CustomArrayAdapter;
import com.pridalor.nm.view.commons.custom.CustomClientButton;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Edits the shipping address of a sent sample (street, street 2, city, state, postal code; the
 * country stays the sample's). Save sends type 109; on success the listener gets the sample with
 * the new address and the screen closes.
 */
public class SamplesSentDetailEditFragment extends ExtFragment {

    private FragmentActivity activity;
    private SentSample sentSample;
    /** The "States" object of the samples reply as JSON text: {CC: {States: [{Name, Abbr}]} or a string}. */
    private String statesStr;
    private Listener listener;
    private ServiceApiHelper serviceApiHelperEditInfo;

    private EditText etStreet1;
    private EditText etStreet2;
    private EditText etCity;
    private AutoCompleteTextView atvState;
    private EditText etZipCode;

    /** Abbreviations of the country's states, in drop-down order; empty when the state is typed. */
    private final ArrayList<String> stateAbbrs = new ArrayList<>();
    private String selectedStateAbbr;

    /**
     * The argument keys here must match the ones read back in onCreate.
     */
    public static SamplesSentDetailEditFragment newInstance(SentSample sentSample, String states) {
        SamplesSentDetailEditFragment fragment = new SamplesSentDetailEditFragment();
        Bundle args = new Bundle();
        args.putParcelable("SENT_SAMPLE", sentSample);
        args.putString("STATES", states);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, sentSample stays null and onCreateView leaves the fields empty and
        // skips initState.
        if (getArguments() != null) {
            sentSample = getArguments().getParcelable("SENT_SAMPLE");
            statesStr = getArguments().getString("STATES");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        parentView = inflater.inflate(R.layout.fragment_samples_sent_detail_edit, container, false);

        changeTitleToolbar(LocStringUtil.getString(activity, R.string.EDIT_ADDRESS_LBL_TAG));

        setLabel(R.id.tv_edit_shipping_label, R.string.SHIPPING_ADDRESS_LBL_TAG);
        setLabel(R.id.tv_edit_street1_label, R.string.EVENT_STREET_LBL_TAG);
        setLabel(R.id.tv_edit_street2_label, R.string.STREET2_LBL_TAG);
        setLabel(R.id.tv_edit_city_label, R.string.CITY_LBL_TAG);
        setLabel(R.id.tv_edit_state_label, R.string.STATE_LBL_TAG);
        setLabel(R.id.tv_edit_zip_code_label, R.string.EVENT_POSTALCODE_LBL_TAG);
        setLabel(R.id.tv_edit_country_label, R.string.COUNTRY_LBL_TAG);

        etStreet1 = parentView.findViewById(R.id.et_edit_street1);
        etStreet2 = parentView.findViewById(R.id.et_edit_street2);
        etCity = parentView.findViewById(R.id.et_edit_city);
        atvState = parentView.findViewById(R.id.atv_edit_state);
        etZipCode = parentView.findViewById(R.id.et_edit_zip_code);

        // initState needs the sample, because it reads the country and state abbreviations from
        // it.
        if (sentSample != null) {
            etStreet1.setText(sentSample.getStreet());
            etStreet2.setText(sentSample.getStreet2());
            etCity.setText(sentSample.getCity());
            etZipCode.setText(sentSample.getPostalCode());
            ((TextView) parentView.findViewById(R.id.tv_edit_country)).setText(sentSample.getCountryAbbr());
            initState();
        }

        CustomClientButton btnSave = parentView.findViewById(R.id.btn_save_edit_address);
        btnSave.setText(LocStringUtil.getString(activity, R.string.SAVE_LBL_TAG));
        ViewCompat.setBackgroundTintList(btnSave, ColorStateList.valueOf(Branding.clientColor));
        btnSave.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                save();
            }
        });

        onReady();
        return parentView;
    }

    @Override
    public void onDestroyView() {
        // The pending edit request is stopped before the views go away. The field references are
        // then cleared so the fragment holds no views after onDestroyView.
        if (serviceApiHelperEditInfo != null) {
            serviceApiHelperEditInfo.stopCall();
            serviceApiHelperEditInfo = null;
        }
        etStreet1 = null;
        etStreet2 = null;
        etCity = null;
        atvState = null;
        etZipCode = null;
        super.onDestroyView();
    }

    @Override
    public void onBackPressed() {
        FragmentUtil.remove(activity);
    }

    private void setLabel(int viewId, int stringId) {
        ((TextView) parentView.findViewById(viewId)).setText(LocStringUtil.getString(activity, stringId));
    }

    /**
     * With a state list for the sample's country the field becomes a drop-down of state names
     * (the pick sets the abbreviation); otherwise the abbreviation is typed.
     */
    private void initState() {
        // The stored abbreviation is shown first; the loop below replaces it with the full name
        // when the list contains that abbreviation. Passing false to setText keeps the drop-down
        // from filtering or opening.
        selectedStateAbbr = sentSample.getStateAbbr();
        atvState.setText(selectedStateAbbr, false);
        stateAbbrs.clear();
        ArrayList<String> stateNames = new ArrayList<>();
        try {
            JSONObject states = new JSONObject(statesStr);
            // optJSONObject gives null when the country key is missing or its value is not an
            // object, such as a plain string, so no list is found and the field stays typed. For
            // example, {"US":{"States":[{"Name":"Texas","Abbr":"TX"}]}} with country US and
            // abbreviation TX shows Texas and fills stateAbbrs with TX.
            JSONObject country = states.optJSONObject(sentSample.getCountryAbbr());
            JSONArray list = country != null ? country.optJSONArray("States") : null;
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    // getJSONObject and getString throw when an entry or key is missing; the catch
                    // then empties both lists, so any entries already read are dropped.
                    JSONObject state = list.getJSONObject(i);
                    stateNames.add(state.getString("Name"));
                    stateAbbrs.add(state.getString("Abbr"));
                    if (state.getString("Abbr").equals(selectedStateAbbr)) {
                        atvState.setText(state.getString("Name"), false);
                    }
                }
            }
        } catch (Exception e) {
            // No (readable) states table: the state stays a typed field.
            stateAbbrs.clear();
            // The names list is cleared together with the abbreviations, so the two stay the same
            // length.
            stateNames.clear();
        }

        // The drop-down is only set up when the list has entries. Removing the key listener and
        // the focus stops typing, so a tap only opens the list.
        if (!stateAbbrs.isEmpty()) {
            atvState.setAdapter(new CustomArrayAdapter(activity, R.layout.view_simple_drop_down, R.id.text_view_item, stateNames));
            atvState.setKeyListener(null);
            atvState.setFocusable(false);
            atvState.setOnClickListener(v -> atvState.showDropDown());
            // The position indexes stateAbbrs, which is built in the same order as stateNames, the
            // list the adapter shows.
            atvState.setOnItemClickListener((parent, view, position, id) -> selectedStateAbbr = stateAbbrs.get(position));
        }
    }

    private void save() {
        String street1 = etStreet1.getText().toString().trim();
        String street2 = etStreet2.getText().toString().trim();
        String city = etCity.getText().toString().trim();
        // With a drop-down, the picked (or preset) abbreviation is sent rather than the displayed
        // name; otherwise the trimmed typed text is sent.
        String state = stateAbbrs.isEmpty() ? atvState.getText().toString().trim() : selectedStateAbbr;
        String zipCode = etZipCode.getText().toString().trim();

        // Street, city, state and postal code make the address; street 2 may stay empty.
        int missingLabel = 0;
        // Only the first missing field is reported, checked in this order: street, city, state,
        // postal code. With street and city both empty, only the street label is shown.
        if (street1.isEmpty()) {
            missingLabel = R.string.EVENT_STREET_LBL_TAG;
        } else if (city.isEmpty()) {
            missingLabel = R.string.CITY_LBL_TAG;
        } else if (state == null || state.isEmpty()) {
            missingLabel = R.string.STATE_LBL_TAG;
        } else if (zipCode.isEmpty()) {
            missingLabel = R.string.EVENT_POSTALCODE_LBL_TAG;
        }
        if (missingLabel != 0) {
            // The alert joins the field's label and the required text with a space.
            Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, missingLabel) + " "
                    + LocStringUtil.getString(activity, R.string.SEND_INVIATION_IS_REQUIRED_TAG));
            return;
        }

        Lib.hideSoftKeyboard(activity, parentView);

        String country = sentSample.getCountryAbbr();
        // The request is built from the trimmed values and the sample's history id, with the
        // message type constant.
        RequestObject requestObj = new RequestObject(SampleEditInfoMessage.create(sentSample.getSampleHistoryId(),
                street1, street2, city, state, zipCode, country), Constants.MsgTypeSamplesEditInfo);
        serviceApiHelperEditInfo = ServiceApiHelper.getInstance(activity);
        // The three callbacks split into success (onSaved) and two failure paths that both go
        // through onFailure.
        serviceApiHelperEditInfo.enqueue(requestObj, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject result) {
                // The same trimmed values that were sent are passed on, so the copy given to the
                // listener matches the saved address.
                onSaved(result, street1, street2, city, state, zipCode);
            }

            @Override
            public void onMsgFailure(String message) {
                onFailure(message);
            }

            @Override
            public void onHttpFailure() {
                // An HTTP failure has no message, so null reaches the error dialog.
                onFailure(null);
            }
        });
    }

    /**
     * Shows the reply's Text when there is one, hands the sample with the saved address to the
     * listener and closes the screen.
     */
    private void onSaved(JSONObject result, String street1, String street2, String city, String state, String zipCode) {
        // The reply's text is shown before the screen is removed.
        if (result.has("Text")) {
            Lib.ShowSimpleAlertDialog(activity, result.optString("Text"));
        }

        // SentSample has no address setters: the copy is made through its JSON form.
        Gson gson = new Gson();
        // Gson serialises the sample to a tree, and addProperty replaces the existing members. The
        // property names must match SentSample's serialised names, or the new values are ignored
        // when the object is read back.
        JsonObject json = gson.toJsonTree(sentSample).getAsJsonObject();
        json.addProperty("Street", street1);
        json.addProperty("Street2", street2);
        json.addProperty("City", city);
        json.addProperty("StateAbbr", state);
        json.addProperty("PostalCode", zipCode);
        // fromJson builds a new object, so sentSample itself keeps the old address.
        SentSample updated = gson.fromJson(json, SentSample.class);

        // Without a listener, the screen still closes.
        if (listener != null) {
            listener.onSampleUpdated(updated);
        }
        FragmentUtil.remove(activity);
    }

    private void onFailure(String message) {
        // The progress indicator is removed on both failure paths.
        Lib.RemoveProgress();
        // The error dialog is only shown while the activity is visible; otherwise the inherited
        // pendingPop flag is set.
        if (NmApplication.isActivityVisible()) {
            Lib.ShowErrorAlertDialog(activity, message, false);
        } else {
            pendingPop = true;
        }
    }

    /**
     * Implemented by the owner, which receives the updated copy after a successful save.
     */
    public interface Listener {
        void onSampleUpdated(SentSample updatedSample);
    }
}
