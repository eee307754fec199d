/*
 * A settings screen with an email switch, a phone-alert switch and a logout row. Each switch shows
 * the inverse of its stored flag in Globals, so a flag of 1 shows the switch off. Any change
 * rebuilds both flags from both switches and sends one profile update through ServiceApiHelper. On
 * success both flags are saved through Globals; on failure an error alert is shown and both
 * switches are reset from the stored flags. onAttach must have set activity before onCreateView,
 * because strings, colors and requests all use it.
 */
package com.pridalor.nm.view.settings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.message.UpdateMemberInfoMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;

import org.json.JSONObject;

public class SettingsFragment extends ExtFragment {
    /**
     * Set in onAttach only when the host is a FragmentActivity; otherwise it stays null.
     */
    private FragmentActivity activity;
    /**
     * Toolbar title, assigned in onCreateView as it is sent to the toolbar.
     */
    public String titleStr;
    private View lcEmailMessage;
    private SwitchMaterial scSettingsEmailMessage;
    private View lcPhoneAlerts;
    private SwitchMaterial scSettingsPhoneAlerts;
    private View llLogoutSettings;
    /**
     * Helper for the latest request, kept so that onDestroy can stop a call still in flight.
     */
    private ServiceApiHelper serviceApiHelperActivate;

    public static SettingsFragment newInstance() {
        Bundle bundle = new Bundle();
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_settings, container, false);

        TextView tvNotificationsTitle = parentView.findViewById(R.id.tv_notifications_title_settings);
        lcEmailMessage = parentView.findViewById(R.id.layout_constraint_email_message);
        scSettingsEmailMessage = parentView.findViewById(R.id.sc_settings_email_message);
        TextView tvTitleSwitchEmail = parentView.findViewById(R.id.tv_title_switch_email_notification);
        TextView tvDescriptionEmailSw = parentView.findViewById(R.id.tv_description_email_sw);

        lcPhoneAlerts = parentView.findViewById(R.id.layout_constraint_phone_alerts);
        scSettingsPhoneAlerts = parentView.findViewById(R.id.sc_settings_phone_alerts);
        TextView tvTitleSwitchPhone = parentView.findViewById(R.id.tv_title_switch_phone_alerts);
        TextView tvDescriptionPhoneSw = parentView.findViewById(R.id.tv_description_phone_sw);

        llLogoutSettings = parentView.findViewById(R.id.layout_logout_settings);
        TextView tvLogoutTitle = parentView.findViewById(R.id.tv_log_out_title);

        // Inverse mapping: a stored 1 shows unchecked and any other value shows checked, for
        // example emailSubscribe 0 turns the email switch on.
        scSettingsEmailMessage.setChecked(!(Globals.emailSubscribe == 1));
        scSettingsPhoneAlerts.setChecked(!(Globals.pushNotificationSubscribe == 1));

        changeTitleToolbar(titleStr = LocStringUtil.getString(activity, R.string.SETTINGS_LBL_TAG));
        tvNotificationsTitle.setText(LocStringUtil.getString(activity, R.string.NOTIFICATION_SETTINGS_CHAT_LBL_TAG));
        tvLogoutTitle.setText(LocStringUtil.getString(activity, R.string.LOGOUT2_TAG));
        tvTitleSwitchEmail.setText(LocStringUtil.getString(activity, R.string.TITLE_EMAIL_SETTINGS_LBL_TAG));
        tvDescriptionEmailSw.setText(LocStringUtil.getString(activity, R.string.DESCRIPTION_EMAIL_SETTINGS_LBL_TAG));

        tvTitleSwitchPhone.setText(LocStringUtil.getString(activity, R.string.TITLE_PHONE_ALERTS_SETTINGS_LBL_TAG));
        tvDescriptionPhoneSw.setText(LocStringUtil.getString(activity, R.string.DESCRIPTION_PHONE_ALERTS_SETTINGS_LBL_TAG));

        // Colors are applied before the listeners are attached.
        initBranding();
        setEvents();
        return parentView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onBackPressed() {
        // Back removes this fragment through FragmentUtil instead of the default back handling.
        FragmentUtil.remove(activity);
    }

    @Override
    public void onDestroy() {
        // Stops a pending profile update before the views it would touch are cleared.
        if(serviceApiHelperActivate != null) {
            serviceApiHelperActivate.stopCall();
        }
        titleStr = null;
        lcEmailMessage = null;
        scSettingsEmailMessage = null;
        lcPhoneAlerts = null;
        scSettingsPhoneAlerts = null;
        llLogoutSettings = null;
        titleStr = null;
        parentView = null;
        serviceApiHelperActivate = null;
        super.onDestroy();
    }

    private void switchNotifications(int subscribeEmail, int pushNotification) {
        // Sends both values in one profile update message, so changing one switch also re-sends
        // the other's current value.
        RequestObject reqObject = new RequestObject(UpdateMemberInfoMessage.create(subscribeEmail, pushNotification), Constants.MsgTypeProfileUpdate);

        serviceApiHelperActivate = ServiceApiHelper.getInstance(activity);
        // Service alerts are turned off because onFailure shows its own error dialog.
        serviceApiHelperActivate.enableErrorAlerts(false);

        ServiceApiHelper.CallBack<JSONObject> callBack = new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject json) {
                // Saves the values that were sent; the response body is not read.
                onChangedSwitch(json, subscribeEmail, pushNotification);
            }

            @Override
            public void onMsgFailure(String msg) {
               // A message failure and an HTTP failure are handled the same way: an error alert,
               // then the switches are reset.
               SettingsFragment.this.onFailure();
               onFailureSwitch();
            }

            @Override
            public void onHttpFailure() {
                SettingsFragment.this.onFailure();
                onFailureSwitch();
            }
        };
        serviceApiHelperActivate.enqueue(reqObject, true, callBack);
    }

    /**
     * On a failed call both switches are restored from the stored flags without firing their
     * change listeners.
     */
    private void onFailureSwitch(){
        // Listeners are removed first so that restoring the checked states does not send a new
        // request; setEvents attaches every listener again afterwards.
        scSettingsEmailMessage.setOnCheckedChangeListener(null);
        scSettingsPhoneAlerts.setOnCheckedChangeListener(null);
        scSettingsEmailMessage.setChecked(!(Globals.emailSubscribe == 1));
        scSettingsPhoneAlerts.setChecked(!(Globals.pushNotificationSubscribe == 1));
        setEvents();
    }

    private void onChangedSwitch(JSONObject json, int subscribeEmail, int pushNotification){
        // Both flags are saved even when only one switch changed, matching the request that was
        // sent.
        Globals.saveConfigSubscribeEmail(activity, subscribeEmail);
        Globals.saveConfigSubscribePushNotification(activity, pushNotification);
    }

    /**
     * Shows the error only while the activity is visible; otherwise it sets pendingPop, a flag
     * kept by ExtFragment. Any exception thrown here is swallowed.
     */
    public void onFailure() {
        try{
            if(NmApplication.isActivityVisible()){

                onReady();
                Lib.RemoveProgress();
                Lib.ShowErrorAlertDialog(activity, null, false);
            }
            else{
                pendingPop = true;
            }
        }
        catch (Exception ex){}
    }

    /* ------------------------------------------------------------------------------------ */
    /*                              Set Events                                              */
    /* ------------------------------------------------------------------------------------ */
    void setEvents(){
        // A row tap flips its switch and then sends the config built from both switches.
        lcEmailMessage.setOnClickListener(view -> {
            scSettingsEmailMessage.setChecked(!scSettingsEmailMessage.isChecked());
            eventSwitchValidateAndSendConfig();
        });
        lcPhoneAlerts.setOnClickListener(view -> {
            scSettingsPhoneAlerts.setChecked(!scSettingsPhoneAlerts.isChecked());
            eventSwitchValidateAndSendConfig();
        });
        // Direct toggles of either switch also send the config.
        scSettingsPhoneAlerts.setOnCheckedChangeListener((compoundButton, b) -> eventSwitchValidateAndSendConfig());
        scSettingsEmailMessage.setOnCheckedChangeListener((compoundButton, b) -> eventSwitchValidateAndSendConfig());

        // The host activity must be a StartupActivity, because the cast is made without a check.
        llLogoutSettings.setOnClickListener(view -> {
            //LOGOUT
            ((StartupActivity) activity).showLogout();
        });
    }

    private void eventSwitchValidateAndSendConfig(){
        // Inverse of the display mapping: checked gives 0 and unchecked gives 1, for example email
        // on with phone off sends (0, 1).
        int subscribeEmail = !scSettingsEmailMessage.isChecked() ? 1 : 0;
        int pushNotification = !scSettingsPhoneAlerts.isChecked() ? 1 : 0;

        switchNotifications(subscribeEmail, pushNotification);
    }

    /* ------------------------------------------------------------------------------------ */
    /*                                     BRANDING                                         */
    /* ------------------------------------------------------------------------------------ */

    @Override
    public void updateBranding(){
        // Applies the parent's branding update, then re-colors this screen's switches and titles.
        super.updateBranding();
        initBranding();
    }

    private void initBranding(){
        // The first state matches unchecked switches and the second matches checked ones, pairing
        // ltGray12 with off and the client color with on.
        int[][] states = new int[][] {
                new int[] {-(android.R.attr.state_checked)},
                new int[] {android.R.attr.state_checked}
        };

        int[] colors = new int[] {
                ContextCompat.getColor(activity, R.color.ltGray12),
                Branding.clientColor
        };

        // One tint list serves both tracks; the two switch titles are then colored in the client
        // color, found again through parentView.
        ColorStateList trackTint = new ColorStateList(states, colors);
        scSettingsEmailMessage.setTrackTintList(trackTint);
        scSettingsPhoneAlerts.setTrackTintList(trackTint);

        ((TextView)parentView.findViewById(R.id.tv_title_switch_email_notification)).setTextColor(Branding.clientColor);
        ((TextView)parentView.findViewById(R.id.tv_title_switch_phone_alerts)).setTextColor(Branding.clientColor);
    }
}
