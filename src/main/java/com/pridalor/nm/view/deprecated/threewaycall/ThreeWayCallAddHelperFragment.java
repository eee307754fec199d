/*
 * Lets the user enter a distributor id and add that person as a three-way-call helper. The add
 * button checks that the id is not empty and sends an id-to-name request. The reply prompts the
 * user to confirm the returned first and last name, and a yes sends a helper-add request built
 * from that reply. A successful add goes to the registered listener and the fragment removes
 * itself; a failure of either request shows an error dialog, or sets pendingPop while the app is
 * not visible. Both ServiceApiHelper references are kept so onDestroyView can stop calls still in
 * flight before clearing the view-scoped fields.
 */
package com.pridalor.nm.view.deprecated.threewaycall;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.ThreeWayCallItem;
import com.pridalor.nm.model.message.HelperAddMessage;
import com.pridalor.nm.model.message.IdToNameMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.HelperAddResponse;
import com.pridalor.nm.model.rest.response.HelperIdToNameResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.custom.CustomColor;

public class ThreeWayCallAddHelperFragment extends ExtFragment {
    /**
     * Holds the label for the id field, read from DISTRIBUTOR_LBL. It is also substituted into the
     * prompt and used in the required-field error.
     */
    private String distributorLbl = "";

    private FragmentActivity activity;
    private ThreeWayCallAddHelperFragmentListener listener;
    /**
     * Built from the id-to-name reply and sent once the user confirms. It is reset when the view
     * is created or destroyed.
     */
    private ThreeWayCallItem helperToSend;

    //serviceApis
    private ServiceApiHelper serviceApiAddHelper;
    private ServiceApiHelper serviceApiIdToNameHelper;

    /**
     * Stores the label in the arguments Bundle so it survives fragment recreation. onCreateView
     * reads it back and defaults to an empty string.
     */
    public static ThreeWayCallAddHelperFragment newInstance(String distributorLbl) {
        Bundle args = new Bundle();
        args.putString("DISTRIBUTOR_LBL",
                        distributorLbl);
        ThreeWayCallAddHelperFragment fragment = new ThreeWayCallAddHelperFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // onAttach also sets activity; here it is refreshed from getActivity before the view is
        // built.
        activity = getActivity();
        parentView = inflater.inflate(R.layout.view_add_three_way_call,
                container,
                false);
        onReady();

        //get args
        Bundle args = getArguments();
        if(null != args) {
            distributorLbl = args.getString("DISTRIBUTOR_LBL", "");
        }
        // Clears any helper left over from an earlier view.
        helperToSend = null;

        View 			toolBarRL = parentView.findViewById(R.id.toolbar);
        ImageView		back_iv = (ImageView)parentView.findViewById(R.id.iv_back_icon);
        Button			back_btn = (Button)parentView.findViewById(R.id.sendThreeWayButtonAdd);

        //initialize
        toolBarRL.setBackgroundColor(Branding.appTopToolbarColor);
        ImageViewCompat.setImageTintList(back_iv, ColorStateList.valueOf(Branding.appNavigationFontColor));
        back_btn.setTextColor(Color.WHITE);
        back_btn.setText(LocStringUtil.getString(activity, R.string.ADD_LBL_TAG));
        // The button tint is the darker variant of the brand accent color.
        ColorStateList csl = ColorStateList.valueOf(CustomColor.make(Branding.appAccentColor).getDarkColor());
        ViewCompat.setBackgroundTintList(back_btn, csl);
        // An empty id shows an error and stops here. Any other input enqueues the id-to-name
        // lookup and hides the keyboard. Exceptions are printed and swallowed, so they never leave
        // the click handler.
        back_btn.setOnClickListener(v -> {
            try {
                String distId = ((EditText) parentView.findViewById(R.id.distributorIdTEId))
                        .getText()
                        .toString();
                // Only an exactly empty string is rejected, so an id made of spaces is still sent
                // to the lookup.
                if (errorsExist(distId)) {
                    return;
                }
                getIdToName(distId);
                Lib.hideSoftKeyboard(activity, activity.getCurrentFocus());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        //back_button
        View iv_back_view = parentView.findViewById(R.id.view_back);
        iv_back_view.setOnClickListener(v -> {
            try {
                Lib.hideSoftKeyboard(activity, activity.getCurrentFocus());
                onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        iv_back_view.setVisibility(View.VISIBLE);
        // INVISIBLE hides the toolbar action but keeps its space, unlike GONE.
        parentView.findViewById(R.id.view_action).setVisibility(View.INVISIBLE);

        //set text
        TextView sendTV = (TextView) parentView.findViewById(R.id.sendThreeWayTVId);
        // Every "@DISTRIBUTOR" in the localized text is replaced by the label. When no arguments
        // were given, the label is "" and the placeholder simply disappears.
        String distributorMsg = LocStringUtil.getString(activity, R.string.THREEWAYCALL_ADD_HELPER_MSG_TAG).replace("@DISTRIBUTOR", distributorLbl);
        // The typeface is loaded from the asset path in Branding.appFont, and it is loaded again
        // for each TextView.
        sendTV.setTypeface(Typeface.createFromAsset(activity.getAssets(), Branding.appFont), Typeface.NORMAL);
        sendTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        sendTV.setText(distributorMsg);

        TextView idTV = (TextView) parentView.findViewById(R.id.distIdTRTV);
        idTV.setText(distributorLbl);
        idTV.setTypeface(Typeface.createFromAsset(activity.getAssets(), Branding.appFont), Typeface.NORMAL);

        return parentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a FragmentActivity context is stored; any other context leaves activity unchanged.
        if(context instanceof FragmentActivity){
            this.activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies StartupActivity's image coloring to the toolbar each time the fragment resumes.
        StartupActivity.setColorToImages((ViewGroup) this.parentView.findViewById(R.id.toolbar));
    }

    @Override
    public void onDestroyView() {
        // Pending requests are stopped before the fields they use are set to null.
        if(null != serviceApiAddHelper){
            serviceApiAddHelper.stopCall();
        }
        if(null != serviceApiIdToNameHelper){
            serviceApiIdToNameHelper.stopCall();
        }
        distributorLbl = null;
        serviceApiAddHelper = null;
        serviceApiIdToNameHelper = null;
        activity = null;
        helperToSend = null;
        parentView = null;
        // The superclass is called last, after every field has been cleared.
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the current configuration from resources rather than from newConfig. Both the yes
        // and no night modes call handleDarkMode, which does nothing, and the undefined mode is
        // ignored.
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode)
        {
            case Configuration.UI_MODE_NIGHT_YES:
            case Configuration.UI_MODE_NIGHT_NO:
                handleDarkMode();
                break;
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                break;
        }
        super.onConfigurationChanged(newConfig);
    }

    private void handleDarkMode(){
        //NOP
    }

    @Override
    public void onBackPressed() {
        // Removal is delegated to FragmentUtil, using the hosting activity held in the activity
        // field.
        FragmentUtil.remove(activity);
    }

    public void setListener(ThreeWayCallAddHelperFragmentListener listener){
        this.listener=listener;
    }

    /**
     * Returns true only for empty input, after showing a simple alert. With the label "ID", the
     * message is "ID " followed by the localized required text and a trailing space.
     */
    private boolean errorsExist(final String input){
        String errorMsg = "";
        boolean result = false;

        if (input.equals("")) {
            errorMsg += distributorLbl + " " + LocStringUtil.getString(activity, R.string.SEND_INVIATION_IS_REQUIRED_TAG) + " "; // field is required
            result = true;
        }

        if(result){
            //error exist
            Lib.ShowSimpleAlertDialog(activity, null,
                    errorMsg, LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
        }

        return result;
    }

    /**
     * Wraps the helper in a HelperAddMessage of type MsgTypeHelper. A reply goes to onAddHelper,
     * and both message and HTTP failures go to onFailure.
     */
    private void addHelper(ThreeWayCallItem helper){
        RequestObject request = new RequestObject(HelperAddMessage.create(helper),
                Constants.MsgTypeHelper);
        serviceApiAddHelper = ServiceApiHelper.getInstance(activity);
        serviceApiAddHelper.enqueue(request,
                true,
                new ServiceApiHelper.CallBack<HelperAddResponse>() {
                    @Override
                    public void onMsgReceive(HelperAddResponse result) {
                        ThreeWayCallAddHelperFragment.this.onAddHelper(result);
                    }

                    @Override
                    public void onMsgFailure(final String result) {
                        ThreeWayCallAddHelperFragment.this.onFailure();
                    }

                    @Override
                    public void onHttpFailure() {
                        ThreeWayCallAddHelperFragment.this.onFailure();
                    }
                });
    }

    /**
     * Follows the same pattern as addHelper, using MsgTypeIdToName. The reply goes to onIdToName,
     * which asks the user to confirm before any add is sent.
     */
    private void getIdToName(String distributorId) {
        RequestObject request = new RequestObject(IdToNameMessage.create(distributorId),
                Constants.MsgTypeIdToName);
        serviceApiIdToNameHelper = ServiceApiHelper.getInstance(activity);
        serviceApiIdToNameHelper.enqueue(request,
                true,
                new ServiceApiHelper.CallBack<HelperIdToNameResponse>() {
                    @Override
                    public void onMsgReceive(HelperIdToNameResponse result) {
                        ThreeWayCallAddHelperFragment.this.onIdToName(result);
                    }

                    @Override
                    public void onMsgFailure(final String result) {
                        ThreeWayCallAddHelperFragment.this.onFailure();
                    }

                    @Override
                    public void onHttpFailure() {
                        ThreeWayCallAddHelperFragment.this.onFailure();
                    }
                });
    }

    /**
     * With no listener set, the response is dropped and the fragment stays open.
     */
    private void onAddHelper(HelperAddResponse helper){
        if(null!=listener){
            listener.onNewHelperAdded(helper);
            onBackPressed();
        }
    }

    private void onIdToName(HelperIdToNameResponse response) {
        try {
            // The helper is rebuilt from the reply, so the id that is sent is the one the server
            // returned, not the raw input.
            helperToSend = new ThreeWayCallItem();
            helperToSend.firstName = response.getFirstName();
            helperToSend.lastName = response.getLastName();
            helperToSend.distributorId = response.getId();

            // For first name "A" and last name "B", this gives the localized prefix followed by "
            // A B?".
            String msg = LocStringUtil.getString(activity, R.string.MSG_HELPER_REQUEST_ID_CONFIRM_PREFIX_TAG) + " "
                        + helperToSend.firstName + " "
                        + helperToSend.lastName + "?";

            // Yes cancels the dialog and sends helperToSend as it is at click time. No only
            // cancels the dialog.
            Lib.ShowAlertDialog(activity, "", msg,
                    LocStringUtil.getString(activity, R.string.YES_LBL_TAG),
                    LocStringUtil.getString(activity, R.string.NO_LBL_TAG),
                    new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            ((Dialog) v.getTag()).cancel();
                            //continue with adding the helper
                            addHelper(helperToSend);
                        }
                    },
                    new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            ((Dialog) v.getTag()).cancel();
                        }
                    });
        }catch(Exception e) {
            // A malformed reply or a missing activity is printed here, and no dialog is shown.
            e.printStackTrace();
        }
    }

    private void onFailure() {
        try {
            // When the app is visible, this restores via onReady, removes progress and shows the
            // generic error. Otherwise it only records pendingPop.
            if (NmApplication.isActivityVisible()) {
                onReady();
                Lib.RemoveProgress();
                Lib.ShowErrorAlertDialog(activity, null, false);
            } else {
                pendingPop = true;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host to receive a helper once the server confirms the add.
     */
    public interface ThreeWayCallAddHelperFragmentListener{
        void onNewHelperAdded(HelperAddResponse newHelper);
    }
}
