/*
 * Runs a multi-step send flow in one fragment. The ordered step names in the "views" argument
 * choose which screen is inflated into a shared container, and currentViewPos walks that list as
 * the user continues, goes back or edits. The screens gather a recipient (typed in, or picked from
 * device contacts or a server member list). They confirm it with a server-verified shipping
 * address, or with a send method and a reminder, and may end on a sample confirmation. The
 * recipient lives in invitationItem and in the checked flags of members, copied to and from
 * SamplesFragment statics when that fragment lies below this one. Passing the last step hands the
 * collected values to the SendViewListener.
 */
package com.pridalor.nm.view.send;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.comparator.MemberItemComparator;
import com.pridalor.nm.comparator.SendByMethodType;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.Address;
import com.pridalor.nm.model.Email;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.MemberSendItem;
import com.pridalor.nm.model.Person;
import com.pridalor.nm.model.ProspectState;
import com.pridalor.nm.model.ShippingAddress;
import com.pridalor.nm.model.Telephone;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.EventInviteesMessage;
import com.pridalor.nm.model.message.MembersMessage;
import com.pridalor.nm.model.message.VerifyAddressMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.MembersResponse;
import com.pridalor.nm.model.rest.response.VerifyAddressResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FacebookMessengerUtil;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.GoogleVoiceUtil;
import com.pridalor.nm.util.KakaoTalkUtil;
import com.pridalor.nm.util.LineChatUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.TelegramAppUtil;
import com.pridalor.nm.util.ViberUtil;
import com.pridalor.nm.util.WeChatUtil;
import com.pridalor.nm.util.WhatsAppUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.alerts.AlertDetailFragment;
import com.pridalor.nm.view.commons.adapter.GenericListAdapter;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;
import com.pridalor.nm.view.commons.custom.CustomBottomSheetListView;
import com.pridalor.nm.view.commons.custom.CustomClientImageView;
import com.pridalor.nm.view.prospects.helper.ProspectStateHelper;
import com.pridalor.nm.view.samples.SamplesFragment;
import com.pridalor.nm.view.send.adapters.ListOptionsShareAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */

@SuppressWarnings({"unchecked", "ConstantConditions", "unused"})
public class SendFragment extends ExtFragment {
    // Ordered step names from the "views" argument. displayViewsWithOrder reads the entry at
    // currentViewPos and switches on it, so only "prospect_entry_view",
    // "prospect_confirmation_view" and "prospect_address_sample_confirmation_view" draw a screen;
    // any other name leaves the container as it was.
    private ArrayList<String> views = null;
    // Candidate recipients; an entry counts as selected while its checked flag is true. It is
    // filled by setAllData or onGetMembersList, may be taken from SamplesFragment.members when
    // returning to the first step, and is set to null when showConfirmProspectV builds the
    // recipient from a sendInfo preset.
    private ArrayList<MemberSendItem> members = new ArrayList<>();
    // When non-null, sendInviteMsg and askForReminder use this list in place of members.
    private ArrayList<MemberSendItem> filteredMembers = null;
    // Send methods in the order they appear in the method grid, so the adapter position reported
    // by a tap indexes straight into this list. It is rebuilt every time the regular confirmation
    // screen is drawn.
    private ArrayList<SendByMethodType> methodTypesArr = new ArrayList<>();
    // Send methods by string key, built by initSendByMethodTypes. Only methods named in
    // Globals.methodsSequence get an entry. sendByMethodTypeKey and getSendByMethodTypeKey refer
    // to these keys.
    private HashMap<String, SendByMethodType> sendToMethodTypes;
    // The object given to setAllData. The address screen reads its SelectProspectPage2 labels from
    // it, and the sample confirmation reads ConfirmProspect and an optional sendInfo preset;
    // sendInfo is removed once the user goes back or edits from that screen.
    private JSONObject jsonAllInfo = null, memberInfoJson = null;
    // Key of the chosen send method in sendToMethodTypes. The regular confirmation screen will not
    // continue while it is null or empty, and sendInviteMsg turns it into the method and methodApp
    // numbers.
    private String sendByMethodTypeKey = null;
    // Toolbar title taken from the "title" argument; initViews shows it.
    public String titleStr = "";
    // sampleSelectedCountry is the country value from setAllData: a contact or member address
    // whose country differs from it is rejected, and it picks the country name shown on the
    // address screen. The two abbreviation fields hold the state and country values sent with the
    // address, set by the state picker, the verify dialog or the sendInfo preset.
    private String sampleSelectedCountry, selectedCountryAbbr = "", selectedStateAbbr = "";
    // Passed through unchanged in the listener map; stays "-1" unless setAllData supplies
    // memberTemplateTemplateId.
    private String templateId = "-1";
    // Receives the finished data in sendInviteMsg. While null, reaching the end of the steps
    // builds the map but hands it to nobody.
    private SendViewListener listener;
    private FragmentActivity activity;
    // Three-state origin of the recipient. It is true right after a device contact is picked, null
    // after a listed member is chosen or a brand new recipient is typed, and false after an edited
    // recipient was reset or a sendInfo preset was loaded. The name screen's continue handler
    // resets invitationItem when this is false and no checked member still matches.
    private Boolean isNewProspectDeviceContact;

    private SelectableListAdapter adapterMethods;
    private RelativeLayout containerView;
    // Editable fields of the current screen in keyboard order; keyboardToolbarEntryNextCB moves
    // focus along this list. Each screen with text entry replaces it.
    private List<EditText> fields;
    private View nextView, backView;
    // Kept so the same listener instance can be removed on detach and in onDestroyView; removal
    // needs the identical object.
    private ViewTreeObserver.OnGlobalLayoutListener treeObserver;
    // Last field of the current list that gained focus. The keyboard toolbar buttons and the
    // continue handlers use it to move focus or hide the keyboard.
    private EditText fieldInFocus;

    // Held so each list callback can dismiss its own dialog, and so the error path can dismiss one
    // that was partly shown.
    private AppCompatDialog phoneDialog, emailDialog, addressDialog;

    // Request code matched in onActivityResult for the contact picker started by startAddressBook.
    private static final int PICK_CONTACT = 12345;
    // While true, the keyboard listener leaves the keyboard navigation toolbar hidden.
    private boolean isShowingBottomSheet = false;
    // Whether the back control stays visible on the first step; read from the argument of the same
    // name.
    private boolean isVisibleBackNavInFirstView = false;
    // Last keyboard state seen by the layout listener, so the toolbars are switched only when the
    // state changes, not on every layout pass.
    private boolean keyboardIsOpen = false;
    // Direction of the last move. The entry step is skipped only while moving forward with a
    // recipient already known, so back and edit actions clear this to let the user see that step
    // again.
    boolean isGoingForward = true;
    // showProspectConsent adds a consent checkbox for recipients who are not yet prospects.
    // showAskForAddress selects the address screen and makes email and phone required.
    // showReminder allows the reminder row.
    private boolean showProspectConsent = false;
    private boolean showAskForAddress = false;
    private boolean showReminder = false;

    // Index into views of the step on screen. It may leave the range on purpose: below zero closes
    // the fragment, and at or past the end triggers sendInviteMsg.
    int currentViewPos = 0;

    // Row preselected in the state bottom sheet; it follows the last pick so reopening the sheet
    // highlights it.
    private int stateIndex = -1;
    // Step to jump to, from the "startingPage" argument. While it is non-zero, every
    // displayViewsWithOrder call forces currentViewPos back to it, which is why the back, edit and
    // continue handlers reset it to 0 before moving.
    private int startingPage = 0;
    // True once a custom reminder date was picked; a second tap on the custom button then clears
    // that date instead of opening the picker.
    private boolean isSetCustomReminder = false;
    private boolean showEntryview = false;

    // send invite
    private InvitationItem invitationItem = null;
    // Event whose invitees are listed when sendType is EVENT; passed on in the listener map.
    private String eventId = "-1";
    // Date of the reminder to schedule. Null means no explicit date is sent, which covers both
    // tapping the stored default again and no reminder at all.
    private Calendar reminderScheduleDateTime = null;
    // Chooses between event invitees and the general member list, and turns off the reminder row
    // for events.
    private Types.SendType sendType = Types.SendType.MEMBER;
    // Member picked from the server list; onGetMembersList keeps that member checked when the list
    // is reloaded, matching by member id.
    private MemberSendItem selectedExistingProspect = null;

    // samples
    private String selfieMediaId = "-1";

    public SendFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be read before initViews, because it sets the title and renders the step
        // chosen from views, currentViewPos and startingPage. Without arguments views stays null,
        // and the first render only logs the resulting exception.
        super.onCreateView(inflater, container, savedInstanceState);
        parentView = inflater.inflate(R.layout.fragment_send, container, false);

        Bundle savedData = getArguments();

        if (savedData != null) {
            views = savedData.getStringArrayList("views");
            titleStr = savedData.getString("title", "");
            showEntryview = savedData.getBoolean("showEntryview", false);
            isVisibleBackNavInFirstView = savedData.getBoolean("isVisibleBackNavInFirstView", false);
            showAskForAddress = savedData.getBoolean("showAskForAddress", false);
            showReminder = savedData.getBoolean("showReminder", false);
            startingPage = savedData.getInt("startingPage", 0);
        }

        initViews();
        onReady();

        return parentView;
    }

    @Override
    public void onResume() {
        // Reapplies the toolbar image colors each time the fragment resumes.
        super.onResume();
        StartupActivity.setColorToImages((ViewGroup) parentView.findViewById(R.id.toolbar));
    }

    @Override
    public void onDestroyView() {
        // Removes the keyboard listener first, because removal needs the instance that
        // treeObserver is about to lose. The remaining lines drop references to data, dialogs and
        // views before the base class tears down.
        parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);

        fields = null;
        views = null;
        members = null;
        filteredMembers = null;
        methodTypesArr = null;
        sendToMethodTypes = null;
        sendByMethodTypeKey = null;
        titleStr = null;
        sampleSelectedCountry = null;
        selectedCountryAbbr = null;
        selectedStateAbbr = null;
        isNewProspectDeviceContact = null;
        listener = null;
        activity = null;
        adapterMethods = null;
        invitationItem = null;
        reminderScheduleDateTime = null;
        sendType = null;
        selectedExistingProspect = null;
        phoneDialog = null;
        emailDialog = null;
        addressDialog = null;
        containerView = null;
        nextView = null;
        backView = null;
        fieldInFocus = null;
        treeObserver = null;
        parentView = null;

        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        // Keeps the host as a FragmentActivity; any other context leaves activity unset, and most
        // screen code relies on it.
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onBackPressed() {
        // In the coupon alert-sample case the whole flow is left by popping back to the alert
        // detail screen, with both flags cleared. Otherwise the position steps back by one and
        // startingPage is cleared, since it would force the same step again; going below zero
        // makes displayViewsWithOrder close the fragment.
        if (Globals.useCoupons && SamplesFragment.isAlertSample) {
            Globals.useCoupons = false;
            SamplesFragment.isAlertSample = false;
            FragmentUtil.removeUntilClassName(activity, AlertDetailFragment.class.getSimpleName());
        } else {
            isGoingForward = false;
            currentViewPos--;
            startingPage = 0;
            displayViewsWithOrder();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful contact pick is handled: the contact is read into a Person and
        // handleContactInfo starts filling the recipient from it. A cancelled pick or an
        // unreadable contact changes nothing.
        if (requestCode == PICK_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {

                Person person = Lib.getPersonFromIntent(data, activity);
                if (person != null) {
                    handleContactInfo(person);
                }

            }
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the night bit from the current resources rather than from newConfig. Both day and
        // night lead to handleDarkMode; only an undefined mode is ignored.
        int nightmodeFlags =
                getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        switch (nightmodeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
            case Configuration.UI_MODE_NIGHT_NO:
                handleDarkMode();
                break;

            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                break;
        }
        super.onConfigurationChanged(newConfig);
    }

    private void handleDarkMode() {
        // Acts only when a method adapter is present.
        if (adapterMethods != null) {
            adapterMethods.setEnableColorFilterDarkMode(true);
        }
    }

    // Binds the shared navigation views and the keyboard toolbar, installs the keyboard listener,
    // then shows the current step. The two toolbar buttons close the keyboard or move focus to the
    // next entry field.
    private void initViews() {
        nextView = parentView.findViewById(R.id.view_next);
        backView = parentView.findViewById(R.id.view_back);
        containerView = parentView.findViewById(R.id.rl_content_container);

        changeTitleToolbar(titleStr);

        Button leftBtn = parentView.findViewById(R.id.btn_left);
        Button rightBtn = parentView.findViewById(R.id.btn_right);
        leftBtn.setText(LocStringUtil.getString(activity, R.string.CLOSE2_LBL_TAG));
        rightBtn.setText(LocStringUtil.getString(activity, R.string.NEXT_LBL_TAG));

        leftBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                keyboardToolbarEntryCloseCB();
            }
        });

        rightBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                keyboardToolbarEntryNextCB();
            }
        });

        // Onscreen keyboard listener
        treeObserver = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The keyboard height is estimated as the root height minus the visible window
                // frame, and a value above 500 pixels counts as open. For example, a 2400-pixel
                // root with a visible frame from 0 to 1500 gives 900, so the bottom toolbar is
                // hidden and the keyboard toolbar shown. The null check covers layout passes after
                // onDestroyView cleared parentView.
                if (parentView != null) {

                    Rect r = new Rect();
                    parentView.getWindowVisibleDisplayFrame(r);
                    int screenHeight = parentView.getRootView().getHeight();
                    int keypadHeight = screenHeight - (r.bottom - r.top);

                    if (keypadHeight > 500) {

                        if (!keyboardIsOpen) {

                            shouldHideBottomToolbar(true);

                            if (!isShowingBottomSheet) {
                                // show the keyboard navigation toolbar
                                LinearLayout linearNavToolbarEntry = parentView.findViewById(R.id.rl_nav_toolbar);
                                if (linearNavToolbarEntry != null) {
                                    linearNavToolbarEntry.setVisibility(View.VISIBLE);
                                }

                                try {
                                    ScrollView memberTemplateViewSendNameSV = parentView.findViewById(R.id.memberTemplateViewSendNameSV);
                                    EditText firstName = parentView.findViewById(R.id.firstNameTEId);
                                    EditText lastName = parentView.findViewById(R.id.lastNameTEId);
                                    EditText telephone = parentView.findViewById(R.id.telephoneTEId);

                                    // When the keyboard opens while focus is on a field other than
                                    // first name, last name or phone, the name screen's scroll
                                    // view is scrolled to its bottom so the end of the form comes
                                    // into view. On screens without that scroll view nothing is
                                    // scrolled, and any exception here is swallowed.
                                    if (memberTemplateViewSendNameSV != null) {
                                        if (!firstName.hasFocus() && !(lastName.hasFocus() || telephone.hasFocus())) {
                                            int y = memberTemplateViewSendNameSV.getBottom();
                                            memberTemplateViewSendNameSV.smoothScrollTo(0, y);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }

                            keyboardIsOpen = true;
                        }

                    } else {

                        // When the keyboard closes, the keyboard toolbar is hidden and the bottom
                        // toolbar restored, once per change.
                        if (keyboardIsOpen) {

                            // hide the keyboard navigation toolbar again
                            LinearLayout linearNavToolbarEntry = parentView.findViewById(R.id.rl_nav_toolbar);
                            if (linearNavToolbarEntry != null) {
                                linearNavToolbarEntry.setVisibility(View.GONE);
                            }

                            shouldHideBottomToolbar(false);

                            keyboardIsOpen = false;
                        }

                    }

                }
            }
        };

        parentView.getViewTreeObserver().addOnGlobalLayoutListener(treeObserver);

        // Also drops the keyboard listener when the root view leaves the window.
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {

            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }


        });


        displayViewsWithOrder();
    }

    // Central dispatcher, called after every move. In range it sets up the back and next controls
    // and draws the named step; at or past the end it sends; below zero it hands state back to
    // SamplesFragment and closes. With three views, position 0 is the first step, 2 the last, 3
    // calls sendInviteMsg and -1 closes. An empty list sends at once, and any exception, such as a
    // null views list, is only logged.
    final void displayViewsWithOrder() {
        try {
            final int viewPosMax = views.size();

            if (startingPage != 0) {
                currentViewPos = startingPage;
            }

            if (currentViewPos >= 0 && currentViewPos < viewPosMax) { //if there will be more views
                final String strCurrentView = views.get(currentViewPos);

                // A single-step list does not take this branch but the last one, so both controls
                // are shown there.
                if (currentViewPos == 0 && currentViewPos != (viewPosMax - 1)) { //first view
                    if (!isVisibleBackNavInFirstView) {
                        backView.setVisibility(View.INVISIBLE);
                    } else {
                        backView.setVisibility(View.VISIBLE);
                    }
                    nextView.setVisibility(View.VISIBLE);
                    // When returning from SamplesFragment, state kept there is restored only into
                    // fields still empty here, so data from setAllData takes priority.
                    if (getPreviousFragmentName().equals(SamplesFragment.class.getSimpleName())) {
                        if (members == null || members.size() == 0) {
                            if (SamplesFragment.members != null) {
                                members = SamplesFragment.members;
                            }
                        }
                        if (invitationItem == null) {
                            invitationItem = SamplesFragment.invitationItem;
                        }

                        if (isNewProspectDeviceContact == null) {
                            isNewProspectDeviceContact = SamplesFragment.isNewProspectDeviceContact;
                        }
                    }
                } else if (currentViewPos == (viewPosMax - 1) && getPreviousFragmentName().equals(SamplesFragment.class.getSimpleName())) {
                    backView.setVisibility(View.VISIBLE);
                    nextView.setVisibility(View.VISIBLE);
                } else {
                    backView.setVisibility(View.VISIBLE);
                    nextView.setVisibility(View.VISIBLE);
                }

                // Both controls are rebound on each call; a screen may replace the back handler
                // afterwards, as the sample confirmation does.
                backView.setOnClickListener(v -> onBackPressed());

                nextView.setOnClickListener(v -> {
                    currentViewPos++;
                    displayViewsWithOrder();
                });

                switch (strCurrentView) {
                    case "prospect_entry_view":
                        // With a recipient already chosen and moving forward, the entry step is
                        // skipped by recursing to the next position. Going back shows it, so the
                        // recipient can be changed.
                        if (isGoingForward && invitationItem != null) {
                            currentViewPos++;
                            displayViewsWithOrder();
                        } else {
                            showNameView();
                        }
                        break;

                    case "prospect_confirmation_view":
                        showNameVerifyView();
                        break;

                    case "prospect_address_sample_confirmation_view":
                        showConfirmProspectV();
                        break;
                }

            } else if (currentViewPos >= (viewPosMax - 1)) {
                sendInviteMsg();
            } else { //less than zero
                // Leaving backwards: when SamplesFragment lies below, the recipient, member list
                // and contact flag are written to its statics so that screen can restore them.
                // This fragment is then removed, but only if it is the top one.
                if (getPreviousFragmentName().equals(SamplesFragment.class.getSimpleName())) {
                    SamplesFragment.members = members;
                    SamplesFragment.invitationItem = invitationItem;
                    SamplesFragment.isNewProspectDeviceContact = isNewProspectDeviceContact;
                }

                if (FragmentUtil.amITop(getActivity(), SendFragment.this)) {
                    FragmentUtil.remove(getActivity());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Name of the back-stack entry one below the top, which callers compare with SamplesFragment's
    // simple class name; this relies on entries being named that way and on this fragment being on
    // top. With fewer than two entries the index is invalid, the exception is logged and "" is
    // returned, which matches no class name.
    private String getPreviousFragmentName() {
        try {
            int top = getFragmentManager().getBackStackEntryCount() - 2;
            FragmentManager.BackStackEntry entry = getFragmentManager().getBackStackEntryAt(top);
            String name = entry.getName();
            return name;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    // Must be set before the last step is passed, or sendInviteMsg builds the data but delivers it
    // nowhere.
    public void setListener(SendViewListener listener) {
        this.listener = listener;
    }

    // Reads the flow's input keys into fields. memberSendMembers is parsed with Gson into one
    // member, which is added pre-checked and mirrored into a new invitationItem. MemberInfo is
    // read later and replaces that invitationItem with one built from its own fields. Absent keys
    // keep their defaults, and an exception stops reading the remaining keys but keeps those
    // already read.
    public void setAllData(JSONObject jsonInfo) {
        jsonAllInfo = jsonInfo;

        if (jsonAllInfo != null) {
            try {
                if (jsonAllInfo.has("memberTemplateEventId")) {
                    eventId = jsonAllInfo.getString("memberTemplateEventId");
                }

                if (jsonAllInfo.has("memberTemplateViewType")) {
                    sendType = Types.SendType.of(jsonAllInfo.getInt("memberTemplateViewType"));
                }

                if (jsonAllInfo.has("memberSendMembers")) {
                    JSONObject membersJson = jsonAllInfo.getJSONObject("memberSendMembers");

                    Gson gson = new Gson();

                    MemberItem item = gson.fromJson(membersJson.toString(), MemberItem.class);
                    if (item != null) {

                        MemberSendItem sendItem = new MemberSendItem(item);
                        sendItem.checked = true;
                        members.add(sendItem);
                        invitationItem = new InvitationItem();
                        invitationItem.memberId = sendItem.getMemberId();
                        invitationItem.state = sendItem.getState();
                        invitationItem.firstName = sendItem.getFirstName();
                        invitationItem.lastName = sendItem.getLastName();
                        invitationItem.email = sendItem.getEmail();
                        invitationItem.telephone = sendItem.getTelephone();
                        invitationItem.address = sendItem.getShippingAddress();
                    }
                }

                if (jsonAllInfo.has("memberTemplateTemplateId")) {
                    templateId = jsonAllInfo.getString("memberTemplateTemplateId");
                }

                if (jsonAllInfo.has("memberSelfieMediaId")) {
                    selfieMediaId = jsonAllInfo.getString("memberSelfieMediaId");
                }

                //sample
                if (jsonAllInfo.has("SampleSelectedCountry")) {
                    sampleSelectedCountry = jsonAllInfo.getString("SampleSelectedCountry");
                }

                if (jsonAllInfo.has("showProspectConsent")) {
                    showProspectConsent = jsonAllInfo.getBoolean("showProspectConsent");
                }

                // MemberId arrives as a string and is parsed, so a non-numeric value throws and no
                // recipient is built from this block. Missing name, email or phone fields become
                // empty strings, not null.
                if (jsonAllInfo.has("MemberInfo")) {
                    JSONObject memberInfoJson = jsonAllInfo.getJSONObject("MemberInfo");
                    int memberId = -1;
                    String email = "", firstName = "", lastName = "", phone = "", stateUrl = "";

                    if (memberInfoJson.has("MemberId")) {
                        memberId = Integer.parseInt(memberInfoJson.getString("MemberId"));
                    }

                    if (memberInfoJson.has("FirstName")) {
                        firstName = memberInfoJson.getString("FirstName");
                    }

                    if (memberInfoJson.has("LastName")) {
                        lastName = memberInfoJson.getString("LastName");
                    }

                    if (memberInfoJson.has("Email")) {
                        email = memberInfoJson.getString("Email");
                    }

                    if (memberInfoJson.has("Phone")) {
                        phone = memberInfoJson.getString("Phone");
                    }

                    if (memberInfoJson.has("ProspectStateUrl")) {
                        stateUrl = memberInfoJson.getString("ProspectStateUrl");
                    }

                    invitationItem = new InvitationItem();
                    invitationItem.stateUrl = stateUrl;
                    invitationItem.firstName = firstName;
                    invitationItem.lastName = lastName;
                    invitationItem.telephone = phone;
                    invitationItem.email = email;
                    invitationItem.memberId = memberId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Shows a generic error. The OK button cancels the dialog stored in its view tag and calls
    // backBtnCB, and any dismissal also calls backBtnCB.
    private void onError() {
        Lib.ShowAlertDialog(activity, null, LocStringUtil.getString(activity, R.string.ERROR_MSG), LocStringUtil.getString(activity, R.string.OK_LBL_TAG),
                new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        ((Dialog) v.getTag()).cancel();
                        backBtnCB();
                    }
                },
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        backBtnCB();
                    }
                });
    }

    // Recipient entry step. The user picks from the member list or from device contacts, or types
    // name, phone and email. The continue button validates the typed values and reconciles them
    // with the current recipient before moving on. The next control is hidden, so continue is the
    // only way forward.
    private void showNameView() {
        containerView.removeAllViews();

        try {
            Lib.hideSoftKeyboard(activity, activity.getCurrentFocus());
        } catch (Exception e) {
            e.printStackTrace();
        }

        View view = activity.getLayoutInflater().inflate(R.layout.view_send_select_prospect, null);
        containerView.addView(view);

        ((TextView) parentView.findViewById(R.id.tv_existing_prospects)).setText(LocStringUtil.getString(activity, R.string.SEND_VIEW_EXISTING_PROSECTS));
        ((TextView) parentView.findViewById(R.id.tv_address_book)).setText(LocStringUtil.getString(activity, R.string.SEND_VIEW_ADDRESS_BOOK_LBL_TAG));
        ((TextView) parentView.findViewById(R.id.tv_manual_entry)).setText(LocStringUtil.getString(activity, R.string.SEND_VIEW_PROSPECT_MANUAL_ENTRY));
        ((TextView) parentView.findViewById(R.id.tv_title_first_name)).setText(LocStringUtil.getString(activity, R.string.FIRST_NAME_LBL_TAG));
        ((TextView) parentView.findViewById(R.id.tv_title_last_name)).setText(LocStringUtil.getString(activity, R.string.LAST_NAME_LBL_TAG));
        ((TextView) parentView.findViewById(R.id.tv_title_phone)).setText(LocStringUtil.getString(activity, R.string.MOBILE_PHONE_NUMBER));
        ((TextView) parentView.findViewById(R.id.tv_title_email)).setText(LocStringUtil.getString(activity, R.string.EMAIL_ADDRESS));
        Button continueBtn = parentView.findViewById(R.id.btn_continue);
        continueBtn.setText(LocStringUtil.getString(activity, R.string.ADD_PROSPECT_LBL_TAG));
        ViewCompat.setBackgroundTintList(continueBtn, ColorStateList.valueOf(Branding.clientColor));

        nextView.setVisibility(View.GONE);

        // The prefill starts from the first checked member, if there is one.
        int memberId = -1;
        String firstName = "", lastName = "", telephone = "", email = "";

        if (members != null) {
            for (int i = 0; i < members.size(); i++) {
                MemberSendItem sendItem = members.get(i);
                if (sendItem.checked) {
                    memberId = sendItem.getMemberId();
                    firstName = sendItem.getFirstName();
                    lastName = sendItem.getLastName();
                    telephone = sendItem.getTelephone();
                    email = sendItem.getEmail();
                    break;
                }
            }
        }

        // Uses the checked member's id, or the recipient's own id when no member is checked, and
        // the recipient's data replaces the member's only when that id is known. For example, with
        // no checked member and invitationItem.memberId 42, the recipient's names and contacts are
        // used.
        if (invitationItem != null && ((memberId == -1) ? invitationItem.memberId : memberId) != -1) {
            firstName = invitationItem.firstName;
            lastName = invitationItem.lastName;
            telephone = invitationItem.telephone;
            email = invitationItem.email;
        }

        // Field order here is the Next order of the keyboard toolbar: first name, last name,
        // phone, email.
        fields = new ArrayList<>();

        EditText editText = parentView.findViewById(R.id.firstNameTEId);
        fields.add(editText);
        if (firstName != null) {
            editText.setText(firstName);
        } else {
            editText.setText("");
        }

        editText = parentView.findViewById(R.id.lastNameTEId);
        fields.add(editText);
        if (lastName != null) {
            editText.setText(lastName);
        } else {
            editText.setText("");
        }

        editText = parentView.findViewById(R.id.telephoneTEId);
        fields.add(editText);
        if (telephone != null) {
            editText.setText(telephone);
        } else {
            editText.setText("");
        }

        editText = parentView.findViewById(R.id.emailTEId);
        fields.add(editText);
        if (email != null) {
            editText.setText(email);
        } else {
            editText.setText("");
        }

        RelativeLayout buttonRl = parentView.findViewById(R.id.ViewSendButtonAddressBookRL);
        buttonRl.setOnClickListener(new OnOneClickListener(500) {
            @Override
            public void onOneClick(View v) {
                startAddressBook(activity);
            }
        });

        buttonRl = parentView.findViewById(R.id.ViewSendButtonMemberListRL);
        buttonRl.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                startMemberList(sendType, eventId);
            }
        });

        // Any non-null recipient field then overwrites the prefill whatever the id, so a recipient
        // partly filled from a contact pick shows its values.
        if (invitationItem != null) {
            EditText firstNameEditText = parentView.findViewById(R.id.firstNameTEId);
            if (invitationItem.firstName != null) {
                firstNameEditText.setText(invitationItem.firstName);
            }
            EditText lastNameEditText = parentView.findViewById(R.id.lastNameTEId);
            if (invitationItem.lastName != null) {
                lastNameEditText.setText(invitationItem.lastName);
            }
            EditText emailEditText = parentView.findViewById(R.id.emailTEId);
            if (invitationItem.email != null) {
                emailEditText.setText(invitationItem.email);
            }
            EditText phoneEditText = parentView.findViewById(R.id.telephoneTEId);
            if (invitationItem.telephone != null) {
                phoneEditText.setText(invitationItem.telephone);
            }
        }

        // Tracks which field has focus, for the keyboard toolbar and for hiding the keyboard after
        // continue.
        for (EditText field : fields) {
            field.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    fieldInFocus = (EditText) v;
                }
            });
        }

        // Reads the trimmed inputs and stops after errorsExist's alert if they are rejected.
        // Otherwise it works out whether the recipient changed. A member or known recipient stays
        // linked only when all four values equal the stored ones; otherwise invitationItem becomes
        // an unlinked recipient (member id and state -1, no address, reminder and picked member
        // cleared).
        continueBtn.setOnClickListener(v -> {
            isGoingForward = true;
            EditText editText1 = parentView.findViewById(R.id.firstNameTEId);
            String firstName1 = editText1.getText().toString().trim();

            editText1 = parentView.findViewById(R.id.lastNameTEId);
            String lastName1 = editText1.getText().toString().trim();

            editText1 = parentView.findViewById(R.id.emailTEId);
            String email1 = editText1.getText().toString().trim();

            editText1 = parentView.findViewById(R.id.telephoneTEId);
            String telephone1 = editText1.getText().toString().trim();


            if (!errorsExist(firstName1, lastName1, email1, telephone1)) {

                //check for invitation changes
                MemberSendItem sendItem = null;
                // A checked member stays checked only if all four typed values equal those stored
                // in invitationItem. Any difference unchecks it, and a member still checked
                // becomes sendItem.
                if (invitationItem != null && members != null && members.size() > 0) {
                    for (int i = 0; i < members.size(); i++) {
                        MemberSendItem item = members.get(i);
                        if (item.checked) {
                            if (invitationItem.firstName == null || !invitationItem.firstName.equals(firstName1)) {
                                item.checked = false;
                            }
                            if (invitationItem.lastName == null || !invitationItem.lastName.equals(lastName1)) {
                                item.checked = false;
                            }
                            if (invitationItem.telephone == null || !invitationItem.telephone.equals(telephone1)) {
                                item.checked = false;
                            }
                            if (invitationItem.email == null || !invitationItem.email.equals(email1)) {
                                item.checked = false;
                            }
                            if (item.checked) {
                                sendItem = item;
                            }
                        }
                    }
                } else if (invitationItem != null && invitationItem.memberId != -1) {
                    boolean diff = false;
                    if (invitationItem.firstName != null && invitationItem.firstName.equals(firstName1)) {
                        diff = true;
                    }
                    if (invitationItem.lastName == null || !invitationItem.lastName.equals(lastName1)) {
                        diff = false;
                    }
                    if (invitationItem.telephone == null || !invitationItem.telephone.equals(telephone1)) {
                        diff = false;
                    }
                    if (invitationItem.email == null || !invitationItem.email.equals(email1)) {
                        diff = false;
                    }

                    if(diff) {
                        sendItem = new MemberSendItem();
                    }
                }

                // Three cases. With no recipient yet, a new one is built from the typed values.
                // With no matching member while the origin flag is false, the recipient is reset
                // to the typed values. Otherwise the values are compared, and any difference
                // resets the recipient too and marks the origin false. An unchanged recipient
                // keeps its member id, state and address.
                if (invitationItem == null) {
                    invitationItem = new InvitationItem();
                    invitationItem.firstName = firstName1;
                    invitationItem.lastName = lastName1;
                    invitationItem.email = email1;
                    invitationItem.telephone = telephone1;
                    invitationItem.isProspect = false;
                    invitationItem.address = null;
                    reminderScheduleDateTime = null;
                    selectedExistingProspect = null;
                    isNewProspectDeviceContact = null;
                } else if (sendItem == null && isNewProspectDeviceContact != null && !isNewProspectDeviceContact) {
                    invitationItem.memberId = -1;
                    invitationItem.state = -1;
                    invitationItem.firstName = firstName1;
                    invitationItem.lastName = lastName1;
                    invitationItem.email = email1;
                    invitationItem.telephone = telephone1;
                    invitationItem.isProspect = false;
                    invitationItem.address = null;
                    reminderScheduleDateTime = null;
                    selectedExistingProspect = null;
                    isNewProspectDeviceContact = null;
                } else {
                    boolean diff = false;

                    // diff starts true only when the first names match, and any mismatch in last
                    // name, phone or email clears it, so it ends true only when nothing changed.
                    // Values that are null on both sides count as equal.
                    if ((invitationItem.firstName == null && firstName1 == null) || (invitationItem.firstName != null && invitationItem.firstName.equals(firstName1))) {
                        diff = true;
                    }

                    if (!(invitationItem.lastName == null && lastName1 == null)) {
                        if (invitationItem.lastName == null || !invitationItem.lastName.equals(lastName1)) {
                            diff = false;
                        }
                    }

                    if (!(invitationItem.telephone == null && telephone1 == null)) {
                        if (invitationItem.telephone == null || !invitationItem.telephone.equals(telephone1)) {
                            diff = false;
                        }
                    }
                    if (!(invitationItem.email == null && email1 == null)) {
                        if (invitationItem.email == null || !invitationItem.email.equals(email1)) {
                            diff = false;
                        }
                    }

                    if (!diff) {
                        invitationItem.memberId = -1;
                        invitationItem.state = -1;
                        invitationItem.firstName = firstName1;
                        invitationItem.lastName = lastName1;
                        invitationItem.email = email1;
                        invitationItem.telephone = telephone1;
                        invitationItem.isProspect = false;
                        invitationItem.address = null;
                        reminderScheduleDateTime = null;
                        selectedExistingProspect = null;
                        isNewProspectDeviceContact = false;
                    }
                }

                // The keyboard is hidden for each field before moving on, then once more for the
                // tracked field after the next step was drawn.
                editText1 = parentView.findViewById(R.id.firstNameTEId);
                Lib.hideSoftKeyboard(activity, editText1);
                editText1 = parentView.findViewById(R.id.lastNameTEId);
                Lib.hideSoftKeyboard(activity, editText1);
                editText1 = parentView.findViewById(R.id.emailTEId);
                Lib.hideSoftKeyboard(activity, editText1);
                editText1 = parentView.findViewById(R.id.telephoneTEId);
                Lib.hideSoftKeyboard(activity, editText1);
                currentViewPos++;
                displayViewsWithOrder();

                if (fieldInFocus != null) {
                    Lib.hideSoftKeyboard(getActivity(), fieldInFocus);
                    fieldInFocus = null;
                }
            }
        });

    }

    // Confirmation step, drawn only when a recipient exists. With showAskForAddress it shows the
    // recipient and a shipping address form, or only a consent check when coupons are in use.
    // Otherwise it shows the recipient with a prospect-state badge, reminder choices and a grid of
    // send methods.
    private void showNameVerifyView() {
        containerView.removeAllViews();

        try {
            Lib.hideSoftKeyboard(activity, activity.getCurrentFocus());
        } catch (Exception e) {
            e.printStackTrace();
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        View view;

        if (invitationItem != null) {

            if (showAskForAddress) {
                String key;

                try {
                    view = inflater.inflate(R.layout.view_send_verify_name_samples, null);
                    containerView.addView(view);

                    View view1 = null;

                    ArrayList stateNames;

                    view1 = parentView.findViewById(R.id.ll_address);
                    CheckBox checkboxConsent = parentView.findViewById(R.id.cb_consent);
                    Button continueBtn = parentView.findViewById(R.id.btn_continue);
                    CompoundButtonCompat.setButtonTintList(checkboxConsent, ColorStateList.valueOf(Branding.clientColor));
                    ViewCompat.setBackgroundTintList(continueBtn, ColorStateList.valueOf(Branding.clientColor));
                    checkboxConsent.setText(LocStringUtil.getString(activity, R.string.CONSENT_LBL));
                    continueBtn.setText(LocStringUtil.getString(activity, R.string.CONTINUE2_LBL_TAG));

                    nextView.setVisibility(View.GONE);

                    TextView textView = parentView.findViewById(R.id.memberViewSendVerifyNameTV);
                    textView.setText(String.format("%s %s", invitationItem.firstName, invitationItem.lastName));

                    textView = parentView.findViewById(R.id.telephoneVerifyTV);
                    textView.setText(invitationItem.telephone);

                    textView = parentView.findViewById(R.id.emailVerifyTV);
                    textView.setText(invitationItem.email);

                    textView = parentView.findViewById(R.id.tv_title);
                    textView.setText(LocStringUtil.getString(activity, R.string.SEND_SAMPLE_LBL_TAG));

                    // The consent box appears only for recipients who are not prospects, and only
                    // when consent is requested; a hidden box counts as consent given.
                    if (showProspectConsent && !invitationItem.isProspect) {
                        checkboxConsent.setVisibility(View.VISIBLE);
                    } else {
                        checkboxConsent.setVisibility(View.GONE);
                    }

                    // All labels come from SelectProspectPage2 in jsonAllInfo; a missing key
                    // throws, and the catch below leaves the screen as far as it was built.
                    JSONObject jsonSelectProspect2 = jsonAllInfo.getJSONObject("SelectProspectPage2");

                    textView = parentView.findViewById(R.id.memberShippingAddresssTV);
                    textView.setText(jsonSelectProspect2.getString("Title"));

                    // With coupons no address is asked for, and continue only checks consent
                    // before moving on.
                    if (Globals.useCoupons) {
                        view1.setVisibility(View.GONE);

                        continueBtn.setOnClickListener(view2 -> {
                            boolean errors = false;

                            if (checkboxConsent.getVisibility() == View.VISIBLE) {
                                if(!checkboxConsent.isChecked()) {
                                    errors = true;
                                }
                            }

                            if(errors) {
                                String msg = LocStringUtil.getString(activity, R.string.CONSENT_UNCHECKED_MSG);
                                Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.ERROR_LBL_TAG), msg,
                                        LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
                            } else {
                                isGoingForward = true;
                                currentViewPos++;
                                displayViewsWithOrder();
                            }
                        });
                    } else {
                        // Without coupons, the address form is filled from any address already on
                        // the recipient. The street lines, city and zip join the keyboard order
                        // list; the state and country fields do not.
                        view1.setVisibility(View.VISIBLE);
                        fields = new ArrayList<>();

                        EditText editText = parentView.findViewById(R.id.memberAddressLine1ET);
                        textView = parentView.findViewById(R.id.tv_title_address_line_1);
                        textView.setText(jsonSelectProspect2.getString("Street1Label"));
                        if (invitationItem != null && invitationItem.address != null && invitationItem.address.getAddressStreet1() != null) {
                            editText.setText(invitationItem.address.getAddressStreet1());
                        }
                        fields.add(editText);

                        editText = parentView.findViewById(R.id.memberAddressLine2ET);
                        textView = parentView.findViewById(R.id.tv_title_address_line_2);
                        textView.setText(jsonSelectProspect2.getString("Street2Label"));
                        if (invitationItem != null && invitationItem.address != null && invitationItem.address.getAddressStreet2() != null) {
                            editText.setText(invitationItem.address.getAddressStreet2());
                        }
                        fields.add(editText);

                        editText = parentView.findViewById(R.id.memberAddressCityET);
                        textView = parentView.findViewById(R.id.tv_title_address_city);
                        textView.setText(jsonSelectProspect2.getString("CityLabel"));
                        if (invitationItem != null && invitationItem.address != null && invitationItem.address.getAddressCity() != null) {
                            editText.setText(invitationItem.address.getAddressCity());
                        }
                        fields.add(editText);

                        textView = parentView.findViewById(R.id.tv_title_address_state);
                        textView.setText(jsonSelectProspect2.getString("StateLabel"));

                        // States come from the SamplesFragment.states map, whose keys are shown in
                        // the field and whose values are what is sent. A stored address state is a
                        // value, so it is turned back into its key for display; if no key maps to
                        // it, the stored text is shown as it is.
                        if (SamplesFragment.states != null && SamplesFragment.states.size() > 0) {
                            if (invitationItem != null && invitationItem.address != null && invitationItem.address.getAddressState() != null) {
                                key = SamplesFragment.getKeyFromValue(SamplesFragment.states, invitationItem.address.getAddressState());

                                if (key.isEmpty() && invitationItem.address.getAddressState() != null && !invitationItem.address.getAddressState().isEmpty()) {
                                    key = invitationItem.address.getAddressState();
                                }
                            } else {
                                key = "";
                            }

                            // Picker rows are the sorted keys, minus a single-space entry if there
                            // is one; remove returns false when the entry is absent rather than
                            // throwing.
                            stateNames = new ArrayList<>();
                            for (String skey : SamplesFragment.states.keySet()) {
                                stateNames.add(skey);
                            }
                            Collections.sort(stateNames);

                            // selectedStateAbbr starts as the value of the shown state when that
                            // state is a known key.
                            if (SamplesFragment.states.containsKey(key)) {
                                selectedStateAbbr = SamplesFragment.states.get(key);
                            }


                            try {
                                stateNames.remove(" ");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Preselects the current state's row, or the first row when the key is
                            // not listed, for example an empty key.
                            stateIndex = stateNames.indexOf(key);
                            if (stateIndex == -1) {
                                stateIndex = 0;
                            }
                            final ArrayList stateNames1 = stateNames;
                            editText = parentView.findViewById(R.id.memberAddressStateET);
                            editText.setText(key);
                            final EditText stateEt = editText;
                            // Tapping the state field opens a bottom-sheet list instead of typing.
                            // A pick sets the shown name, the preselected row and the value to
                            // send.
                            editText.setOnClickListener(new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    if (stateNames1 != null && stateNames1.size() > 0) {
                                        CustomBottomSheetListView.OnCustomBottomSheetListDialogFragmentListener listener = new CustomBottomSheetListView.OnCustomBottomSheetListDialogFragmentListener() {
                                            @Override
                                            public void onItemClicked(int position) {
                                                String key = (String) stateNames1.get(position);
                                                stateEt.setText(key);
                                                stateIndex = position;
                                                try {
                                                    selectedStateAbbr = SamplesFragment.states.get(stateNames1.get(position));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        };

                                        CustomBottomSheetListView bottomSheetListView = new CustomBottomSheetListView(activity,
                                                null,
                                                LocStringUtil.getString(activity, R.string.STATE_LBL_TAG),
                                                stateNames1, null, null, false, true, false, stateIndex, listener);
                                        bottomSheetListView.show();
                                    }
                                }
                            });
                        }

                        editText = parentView.findViewById(R.id.memberAddressZipET);
                        textView = parentView.findViewById(R.id.tv_title_address_zip_code);
                        textView.setText(jsonSelectProspect2.getString("ZipCodeLabel"));
                        if (invitationItem != null && invitationItem.address != null && invitationItem.address.getAddressZip() != null) {
                            editText.setText(invitationItem.address.getAddressZip());
                        }
                        fields.add(editText);

                        editText = parentView.findViewById(R.id.memberAddressCountryET);
                        textView = parentView.findViewById(R.id.tv_title_address_country);
                        textView.setText(jsonSelectProspect2.getString("CountryLabel"));
                        // Shows "U.S.A." unless both the countries map and the sample country are
                        // set; in that case the map key for that country value is shown.
                        String value = "U.S.A.";
                        if (SamplesFragment.countries != null && sampleSelectedCountry != null && !sampleSelectedCountry.isEmpty()) {
                            value = SamplesFragment.getKeyFromValue(SamplesFragment.countries, sampleSelectedCountry);
                        }
                        editText.setText(value);


                        for (EditText field : fields) {
                            field.setOnFocusChangeListener((v, hasFocus) -> {
                                if (hasFocus) {
                                    fieldInFocus = (EditText) v;
                                }
                            });
                        }

                        // Reads the form, treating a hidden consent box as consent given, and
                        // stops after errorsExist's alert. Otherwise the non-empty fields go into
                        // the verify request, with state and country converted from shown names to
                        // map values. The shown values are kept on the recipient's address, and
                        // the server's answer decides the next step.
                        continueBtn.setOnClickListener(v -> {
                            EditText editText1 = parentView.findViewById(R.id.memberAddressLine1ET);
                            String addressLine1 = editText1.getText().toString().trim();

                            editText1 = parentView.findViewById(R.id.memberAddressLine2ET);
                            String addressLine2 = editText1.getText().toString().trim();

                            editText1 = parentView.findViewById(R.id.memberAddressCityET);
                            String addressCity1 = editText1.getText().toString().trim();

                            editText1 = parentView.findViewById(R.id.memberAddressStateET);
                            String addressState1 = editText1.getText().toString().trim();

                            editText1 = parentView.findViewById(R.id.memberAddressZipET);
                            String addressZipCode1 = editText1.getText().toString().trim();

                            editText1 = parentView.findViewById(R.id.memberAddressCountryET);
                            String addressCountry1 = editText1.getText().toString().trim();

                            boolean consentChecked = false;

                            if (checkboxConsent.getVisibility() == View.VISIBLE) {
                                consentChecked = checkboxConsent.isChecked();
                            } else {
                                consentChecked = true;
                            }

                            if (!errorsExist(addressLine1, addressLine2,
                                    addressCity1, addressState1, addressZipCode1, addressCountry1,
                                    consentChecked)) {
                                if (fieldInFocus != null) {
                                    Lib.hideSoftKeyboard(getActivity(), fieldInFocus);
                                    fieldInFocus = null;
                                }

                                HashMap<String, String> params = new HashMap<>();
                                if (addressLine1.length() > 0) {
                                    params.put("AddressStreet1", addressLine1);
                                }
                                if (addressLine2.length() > 0) {
                                    params.put("AddressStreet2", addressLine2);
                                }
                                if (addressCity1.length() > 0) {
                                    params.put("AddressCity", addressCity1);
                                }
                                // The state name is mapped to its value. A name not in the map
                                // gives null, and a null map throws, which keeps the typed text.
                                if (addressState1.length() > 0) {
                                    selectedStateAbbr = addressState1;
                                    try {
                                        selectedStateAbbr = SamplesFragment.states.get(selectedStateAbbr);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    params.put("AddressState", selectedStateAbbr);
                                }
                                if (addressZipCode1.length() > 0) {
                                    params.put("AddressZipCode", addressZipCode1);
                                }
                                // The country name is mapped the same way; if the lookup throws,
                                // sampleSelectedCountry is used.
                                if (addressCountry1.length() > 0) {
                                    selectedCountryAbbr = sampleSelectedCountry;
                                    try {
                                        selectedCountryAbbr = SamplesFragment.countries.get(addressCountry1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    params.put("AddressCountry", selectedCountryAbbr);
                                }

                                // The address keeps the shown names. sendInviteMsg later replaces
                                // state and country with the mapped values when SamplesFragment is
                                // below.
                                if (invitationItem != null) {
                                    if (invitationItem.address == null) {
                                        invitationItem.address = new ShippingAddress();
                                    }

                                    invitationItem.address.setAddressStreet1(addressLine1);
                                    invitationItem.address.setAddressStreet2(addressLine2);
                                    invitationItem.address.setAddressCity(addressCity1);
                                    invitationItem.address.setAddressState(addressState1);
                                    invitationItem.address.setAddressZip(addressZipCode1);
                                    invitationItem.address.setAddressCountry(addressCountry1);
                                }

                                RequestObject requestObject = new RequestObject(VerifyAddressMessage.create(params), Constants.MsgVerifyAddress);
                                ServiceApiHelper.getInstance(getActivity()).enqueue(requestObject, true, new ServiceApiHelper.CallBack<VerifyAddressResponse>() {
                                    @Override
                                    public void onMsgReceive(VerifyAddressResponse response) {
                                        // A suggested address or an address already on file opens
                                        // a choice dialog. A result of 1 with neither advances,
                                        // and anything else reports an invalid address. Message or
                                        // network failures leave the screen as it is.
                                        if ((response.hasSuggestedAddress() || response.hasExistingAddress())) {
                                            showDialogForAddress(response);
                                        } else if(response.getResult() == 1) {
                                            isGoingForward = true;
                                            currentViewPos++;
                                            displayViewsWithOrder();
                                        } else {
                                            Lib.ShowSimpleAlertDialog(activity, "",
                                                    LocStringUtil.getString(activity, R.string.ADDRESS_NOT_VALID_TAG),
                                                    LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
                                        }
                                    }

                                    @Override
                                    public void onMsgFailure(String message) {

                                    }

                                    @Override
                                    public void onHttpFailure() {

                                    }
                                });
                            }
                        });
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {

                // Regular confirmation without an address: recipient name, optional consent,
                // prospect-state badge, reminder row and method grid.
                view = inflater.inflate(R.layout.view_send_verify_name_regular, null);
                containerView.addView(view);

                View reminderLL = parentView.findViewById(R.id.ll_reminder);

                View method = parentView.findViewById(R.id.cl_method);
                TextView textView = parentView.findViewById(R.id.memberViewSendVerifyNameTV);
                CheckBox checkboxConsent = parentView.findViewById(R.id.cb_consent);
                ImageView iconProspectStateIv = parentView.findViewById(R.id.icon_prospect_state);
                View backgroundProspectStateV = parentView.findViewById(R.id.background_prospect_state);
                View parentProspectStateV = parentView.findViewById(R.id.parent_prospect_state);
                Button continueBtn = parentView.findViewById(R.id.btn_continue);

                CompoundButtonCompat.setButtonTintList(checkboxConsent, ColorStateList.valueOf(Branding.clientColor));
                ViewCompat.setBackgroundTintList(continueBtn, ColorStateList.valueOf(Branding.clientColor));
                continueBtn.setText(LocStringUtil.getString(activity, R.string.CONTINUE2_LBL_TAG));
                checkboxConsent.setText(LocStringUtil.getString(activity, R.string.CONSENT_LBL));

                nextView.setVisibility(View.GONE);

                textView.setText(String.format("%s %s", invitationItem.firstName, invitationItem.lastName));

                if (showProspectConsent && !invitationItem.isProspect) {
                    checkboxConsent.setVisibility(View.VISIBLE);
                } else {
                    checkboxConsent.setVisibility(View.GONE);
                }

                // Badge icon: a known state's image URL or drawable, tinted white on a
                // brand-colored circle. If the lookup throws, the first default status image is
                // used, and if that fails too the badge is hidden. Without a state, a state image
                // URL from MemberInfo is used, and failing that the default image.
                if (invitationItem.state != -1) {
                    try {
                        ProspectState prospectState = ProspectStateHelper.getInstance().getProspectStateByValue(invitationItem.state);
                        GradientDrawable gd = new GradientDrawable();
                        gd.setColor(Branding.clientColor); // Changes this drawbale to use a single color instead of a gradient
                        gd.setShape(GradientDrawable.OVAL);
                        backgroundProspectStateV.setBackground(gd);

                        if (prospectState.getImage() != null && !prospectState.getImage().isEmpty()) {
                            Lib.loadImage(iconProspectStateIv, prospectState.getImage());
                            ImageViewCompat.setImageTintList(iconProspectStateIv, ColorStateList.valueOf(Color.WHITE));
                        } else if(prospectState.getImageDrawable() != -1) {
                            Picasso.get().load(prospectState.getImageDrawable()).into(iconProspectStateIv);
                            ImageViewCompat.setImageTintList(iconProspectStateIv, ColorStateList.valueOf(Color.WHITE));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        try {
                            GradientDrawable gd = new GradientDrawable();
                            gd.setColor(Branding.clientColor); // Changes this drawbale to use a single color instead of a gradient
                            gd.setShape(GradientDrawable.OVAL);
                            backgroundProspectStateV.setBackground(gd);

                            JSONArray prospectStateJsonArray = Globals.getDefaultStatusProspect(activity);
                            if (prospectStateJsonArray != null) {
                                JSONObject prospectStateJson = prospectStateJsonArray.getJSONObject(0);
                                Lib.loadImage(iconProspectStateIv, prospectStateJson.getString("Image"));
                                ImageViewCompat.setImageTintList(iconProspectStateIv, ColorStateList.valueOf(Color.WHITE));
                                parentProspectStateV.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            parentProspectStateV.setVisibility(View.GONE);
                        }
                    }
                } else if(invitationItem.stateUrl != null && !invitationItem.stateUrl.isEmpty()) {
                    try {
                        GradientDrawable gd = new GradientDrawable();
                        gd.setColor(Branding.clientColor); // Changes this drawbale to use a single color instead of a gradient
                        gd.setShape(GradientDrawable.OVAL);
                        backgroundProspectStateV.setBackground(gd);

                        Lib.loadImage(iconProspectStateIv, invitationItem.stateUrl);
                        ImageViewCompat.setImageTintList(iconProspectStateIv, ColorStateList.valueOf(Color.WHITE));
                        parentProspectStateV.setVisibility(View.VISIBLE);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        parentProspectStateV.setVisibility(View.GONE);
                    }
                } else {
                    try {
                        GradientDrawable gd = new GradientDrawable();
                        gd.setColor(Branding.clientColor); // Changes this drawbale to use a single color instead of a gradient
                        gd.setShape(GradientDrawable.OVAL);
                        backgroundProspectStateV.setBackground(gd);

                        JSONArray prospectStateJsonArray = Globals.getDefaultStatusProspect(activity);
                        if (prospectStateJsonArray != null) {
                            JSONObject prospectStateJson = prospectStateJsonArray.getJSONObject(0);
                            Lib.loadImage(iconProspectStateIv, prospectStateJson.getString("Image"));
                            ImageViewCompat.setImageTintList(iconProspectStateIv, ColorStateList.valueOf(Color.WHITE));
                            parentProspectStateV.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        parentProspectStateV.setVisibility(View.GONE);
                    }
                }

                // Continue checks in order: a reminder choice must be stored, then a send method
                // must be chosen, then a visible consent box must be ticked, and each failure
                // shows its own alert. In the alert-sample case startingPage is cleared first, so
                // the next step is not forced back.
                continueBtn.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        if (Globals.useCoupons && SamplesFragment.isAlertSample) {
                            startingPage = 0;
                        }

                        // A stored reminder tag of -1 blocks continuing with a prompt to choose a
                        // reminder; setReminderInDays stores the other tags.
                        if(Globals.inviteReminderDefaultServerTag == -1) {
                            Lib.ShowSimpleAlertDialog(getContext(),
                                    LocStringUtil.getString(activity, R.string.CHOOSE_REMINDER_LBL));
                        } else if (sendByMethodTypeKey == null || sendByMethodTypeKey.isEmpty()) {
                            Lib.ShowSimpleAlertDialog(getContext(),
                                    LocStringUtil.getString(activity, R.string.SEND_BY_HOW_TO_SEND));
                        } else {
                            boolean error = false;

                            if (checkboxConsent.getVisibility() == View.VISIBLE) {
                                error = !checkboxConsent.isChecked();
                            }

                            if (error) {
                                String msg = LocStringUtil.getString(activity, R.string.CONSENT_UNCHECKED_MSG);
                                Lib.ShowSimpleAlertDialog(activity, "", msg,
                                        LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
                            } else {
                                isGoingForward = true;
                                currentViewPos++;
                                displayViewsWithOrder();
                            }

                        }
                    }
                });

                // In the coupon alert-sample case, back leaves the whole flow for the alert detail
                // screen instead of stepping back one position.
                if (Globals.useCoupons && SamplesFragment.isAlertSample) {
                    backView.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            FragmentUtil.removeUntilClassName(activity, AlertDetailFragment.class.getSimpleName());
                        }
                    });
                }

                // Reminder choices are offered only when allowed and when askForReminder agrees.
                // The buttons stand for 1, 3 and 7 days and for a custom date (-2), and setButtons
                // restores the highlight of the stored choice.
                if (showReminder && askForReminder()) {
                    reminderLL.setVisibility(View.VISIBLE);

                    Button btn = view.findViewById(R.id.btn_reminder_opt_1);
                    btn.setBackgroundResource(0);
                    btn.setTypeface(Branding.clientFont.fontNormal);
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Branding.clientFont.baseFontSize + 4);
                    btn.setText(LocStringUtil.getString(activity, R.string.REMINDER_CHOICE_1_DAY_TAG));
                    btn.setOnClickListener(v -> setReminderInDays(view, 1));

                    btn = view.findViewById(R.id.btn_reminder_opt_2);
                    btn.setBackgroundResource(0);
                    btn.setTypeface(Branding.clientFont.fontNormal);
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Branding.clientFont.baseFontSize + 4);
                    btn.setText(LocStringUtil.getString(activity, R.string.REMINDER_CHOICE_3_DAYS_TAG));
                    btn.setOnClickListener(v -> setReminderInDays(view, 3));

                    btn = view.findViewById(R.id.btn_reminder_opt_3);
                    btn.setBackgroundResource(0);
                    btn.setTypeface(Branding.clientFont.fontNormal);
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Branding.clientFont.baseFontSize + 4);
                    btn.setText(LocStringUtil.getString(activity, R.string.REMINDER_CHOICE_7_DAYS_TAG));
                    btn.setOnClickListener(v -> setReminderInDays(view, 7));

                    btn = view.findViewById(R.id.btn_reminder_opt_4);
                    btn.setBackgroundResource(0);
                    btn.setTypeface(Branding.clientFont.fontNormal);
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Branding.clientFont.baseFontSize + 2);
                    btn.setTextColor(Branding.clientColor);
                    btn.setText(LocStringUtil.getString(activity, R.string.PLEASE_SET_A_REMINDER_LBL_TAG));
                    btn.setOnClickListener(v -> setReminderInDays(view, -2));

                    setButtons(view,Globals.inviteReminderDefaultServerTag);
                } else {
                    reminderLL.setVisibility(View.GONE);
                }

                method.setVisibility(View.VISIBLE);

                // Methods are rebuilt each time, ordered by SendByMethodType's own ordering
                // through the TreeSet. Only methods marked as available appear, and methodTypesArr
                // mirrors the grid order.
                initSendByMethodTypes();

                RecyclerView recyclerView = parentView.findViewById(R.id.rv_method);

                SortedSet<SendByMethodType> set = new TreeSet<>(sendToMethodTypes.values());
                ArrayList<SelectableListAdapter.ListItemIcons> options = new ArrayList<>();
                ArrayList<String> labels = new ArrayList<>();
                methodTypesArr = new ArrayList<>();
                int selectedMethodPos = -1;
                int sPos = 0;

                for (SendByMethodType sendByMethodType : set) {
                    if (sendByMethodType.exists) {
                        options.add(new SelectableListAdapter.ListItemIcons(sendByMethodType.btnImg, ContextCompat.getColor(activity, R.color.black_common)));
                        labels.add(sendByMethodType.label);

                        methodTypesArr.add(sendByMethodType);

                        String email = null;
                        String phone = null;

                        if (invitationItem != null) {
                            email = invitationItem.email;
                            if (email != null && email.length() == 0) {
                                email = null;
                            }
                            phone = invitationItem.telephone;
                            if (phone != null && phone.length() == 0) {
                                phone = null;
                            }
                        }

                        // The saved default method is preselected, unless it needs an email that
                        // is empty (tag 7 or 2) or a phone that is empty (tag 1).
                        if (Globals.inviteSendToKeyDefaultServerTag != -1 && sendByMethodType.serverTag == Globals.inviteSendToKeyDefaultServerTag) {
                            if (((sendByMethodType.tag == Constants.sendToMethodTypeEmailServerTag || sendByMethodType.tag == Constants.sendToMethodTypeEmailTag) && email == null) || (sendByMethodType.tag == Constants.sendToMethodTypeTextTag && phone == null)) {
                                continue;
                            }

                            // Preselecting records the method key, so continue passes the method
                            // check without a tap.
                            String key = getSendByMethodTypeKey(sendByMethodType);
                            setUseMethodType(sendByMethodType, key);
                            selectedMethodPos = sPos;
                        }

                        sPos++;
                    }
                }

                // A two-column grid; a selectedMethodPos of -1 leaves nothing preselected.
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
                // A tap checks that the method's contact value exists: email methods need an email
                // and text needs a phone. If it is missing, an alert asks for another method and
                // the next control is hidden. Otherwise the method is recorded and saved as the
                // default for later flows.
                recyclerView.setAdapter(new ListOptionsShareAdapter(labels, options, activity, selectedMethodPos, new ListOptionsShareAdapter.ListOptionsShareAdapterListener() {
                    @Override
                    public void onSelected(int position, ListOptionsShareAdapter.ListItem item) {
                        try {
                            SendByMethodType sendByMethodType = methodTypesArr.get(position);

                            String email = null;
                            String phone = null;

                            if (invitationItem != null) {
                                email = invitationItem.email;
                                if (email != null && email.length() == 0) {
                                    email = null;
                                }
                                phone = invitationItem.telephone;
                                if (phone != null && phone.length() == 0) {
                                    phone = null;
                                }
                            }

                            if ((sendByMethodType.tag == Constants.sendToMethodTypeEmailServerTag || sendByMethodType.tag == Constants.sendToMethodTypeEmailTag) && email == null || (sendByMethodType.tag == Constants.sendToMethodTypeTextTag && phone == null)) {
                                String msg;
                                if (sendByMethodType.tag != Constants.sendToMethodTypeEmailServerTag && sendByMethodType.tag != Constants.sendToMethodTypeEmailTag) {
                                    msg = LocStringUtil.getString(activity, R.string.TEXT_SELECT_OTHER_METHOD);
                                } else {
                                    msg = LocStringUtil.getString(activity, R.string.EMAIL_SELECT_OTHER_METHOD);
                                }
                                Lib.ShowAlertDialog(activity, null, msg, null, LocStringUtil.getString(activity, R.string.CLOSE_LBL_TAG), null, null);
                                nextView.setVisibility(View.GONE);
                            } else {
                                String key = getSendByMethodTypeKey(sendByMethodType);
                                setUseMethodType(sendByMethodType, key);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }));
                ViewCompat.setNestedScrollingEnabled(recyclerView, false);
            }
        }

    }

    // Final sample confirmation step. The recipient comes from the sendInfo preset in jsonAllInfo
    // when there is one, which also rebuilds invitationItem. Otherwise it comes from the current
    // invitationItem, with the sample title and image from SamplesFragment statics. Send advances
    // past the last step, and the two edit buttons jump back to the sample or recipient steps.
    private void showConfirmProspectV() {
        try {
            containerView.removeAllViews();

            View view = activity.getLayoutInflater().inflate(R.layout.view_samples_confirm_prospect, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            containerView.addView(view, params);

            JSONObject confirmJson = jsonAllInfo.getJSONObject("ConfirmProspect");
            JSONObject sendInfoJson = null;

            if (jsonAllInfo.has("sendInfo")) {
                sendInfoJson = jsonAllInfo.getJSONObject("sendInfo"); // selected option in Sample
            }

            Button continueBtn = view.findViewById(R.id.btn_continue);
            ViewCompat.setBackgroundTintList(continueBtn, ColorStateList.valueOf(Branding.clientColor));
            continueBtn.setText(LocStringUtil.getString(activity, R.string.SEND_LBL2_TAG));

            TextView textView = view.findViewById(R.id.sendSampleConfirmProspectTitleTV);
            textView.setText(confirmJson.getString("Title"));


            textView = view.findViewById(R.id.sendSampleConfirmProspectSampleTV);
            textView.setText(confirmJson.getString("SampleLabel"));

            textView = view.findViewById(R.id.sendSampleConfirmProspectRecipientTV);
            textView.setText(confirmJson.getString("RecipientLabel"));

            final View addressP = view.findViewById(R.id.parent_address);
            final View addressDivider = view.findViewById(R.id.divider_address);
            View editButton = view.findViewById(R.id.sendSampleConfirmProspectSampleEditB);
            View editButton1 = view.findViewById(R.id.sendSampleConfirmProspectRecipientEditB);
            textView = view.findViewById(R.id.sendSampleConfirmProspectSampleTitleTV);
            ImageView imageView = view.findViewById(R.id.sendSampleConfirmProspectSampleIV);

            nextView.setVisibility(View.GONE);

            // Back here also drops sendInfo and its SamplesFragment copy, so a later redraw of
            // this step uses invitationItem instead of the preset.
            backView.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (jsonAllInfo.has("sendInfo")) {
                        jsonAllInfo.remove("sendInfo");
                        startingPage = 0;
                        SamplesFragment.sendInfoJSON = null;
                        SamplesFragment.isAlertSample = false;
                    }
                    onBackPressed();
                }
            });

            // Clearing startingPage first keeps the forced start page from pulling the position
            // back.
            continueBtn.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    isGoingForward = true;
                    startingPage = 0;
                    currentViewPos++;
                    displayViewsWithOrder();
                }
            });

            // Edit sample moves three steps back and edit recipient two, both marked as going
            // backwards so the entry step is not skipped. With views [entry, confirmation, sample
            // confirmation] at position 2, edit recipient lands on 0, and edit sample on -1, which
            // closes the fragment and hands state back to SamplesFragment.
            editButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    startingPage = 0;
                    if (jsonAllInfo.has("sendInfo")) {
                        jsonAllInfo.remove("sendInfo");
                        startingPage = 0;
                        SamplesFragment.sendInfoJSON = null;
                        SamplesFragment.isAlertSample = false;
                    }
                    currentViewPos = currentViewPos - 3;
                    isGoingForward = false;
                    displayViewsWithOrder();
                }
            });

            editButton1.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    startingPage = 0;
                    if (jsonAllInfo.has("sendInfo")) {
                        jsonAllInfo.remove("sendInfo");
                        startingPage = 0;
                        SamplesFragment.sendInfoJSON = null;
                        SamplesFragment.isAlertSample = false;
                    }
                    currentViewPos = currentViewPos - 2;
                    isGoingForward = false;
                    displayViewsWithOrder();
                }
            });

            int memberId = -1, prospectState = -1;
            String firstName = "", lastName = "", email = "", phone = "", addressStreet1 = "", addressStreet2 = "", addressCity = "",
                    addressZipCode = "", addressCountry = "", addressState = "",
                    sampleTitle = "", sampleUrl = "";
            String addressStr = "", nameStr = "";

            // Preset fields missing from sendInfo stay empty strings. MemberId is parsed from a
            // string, so a non-numeric value aborts the whole screen through the outer catch.
            if (sendInfoJson != null) {
                if (sendInfoJson.has("MemberId")) {
                    memberId = Integer.parseInt(sendInfoJson.getString("MemberId"));
                }

                if (sendInfoJson.has("FirstName")) {
                    firstName = sendInfoJson.getString("FirstName");
                }

                if (sendInfoJson.has("LastName")) {
                    lastName = sendInfoJson.getString("LastName");
                }

                if (sendInfoJson.has("Email")) {
                    email = sendInfoJson.getString("Email");
                }

                if (sendInfoJson.has("Phone")) {
                    phone = sendInfoJson.getString("Phone");
                }


                if (sendInfoJson.has("AddressStreet1")) {
                    addressStreet1 = sendInfoJson.getString("AddressStreet1");
                }

                if (sendInfoJson.has("AddressStreet2")) {
                    addressStreet2 = sendInfoJson.getString("AddressStreet2");
                }

                if (sendInfoJson.has("AddressCity")) {
                    addressCity = sendInfoJson.getString("AddressCity");
                }

                if (sendInfoJson.has("AddressState")) {
                    addressState = sendInfoJson.getString("AddressState");
                }


                if (sendInfoJson.has("AddressZipCode")) {
                    addressZipCode = sendInfoJson.getString("AddressZipCode");
                }

                if (sendInfoJson.has("AddressCountry")) {
                    addressCountry = sendInfoJson.getString("AddressCountry");
                }

                if (sendInfoJson.has("SampleTitle")) {
                    sampleTitle = sendInfoJson.getString("SampleTitle");
                }

                if (sendInfoJson.has("SampleUrl")) {
                    sampleUrl = sendInfoJson.getString("SampleUrl");
                }

                if (sendInfoJson.has("ProspectState")) {
                    prospectState = sendInfoJson.getInt("ProspectState");
                }

                // The name is the first name, then a space only when there is a first name, then
                // the last name.
                String namePrefix = firstName;
                if (firstName.length() > 0) {
                    namePrefix += " ";
                }
                nameStr = namePrefix + lastName;

                // Address text example: street1 "1 Main", city "Town", state "ST", zip "123" and
                // country "CC" give "1 Main, Town, ST 123", a line break, then "CC". A street2
                // would go on its own line after street1.
                if (!addressStreet1.isEmpty()) {
                    addressStr += addressStreet1;
                }
                if (!addressStreet2.isEmpty()) {
                    addressStr += "\n" + addressStreet2;
                }
                if (!addressCity.isEmpty()) {
                    addressStr += (addressStr.isEmpty() ? "" : ", ") + addressCity + ", ";
                }
                if (!addressState.isEmpty()) {
                    addressStr += addressState + " ";
                }
                if (!addressZipCode.isEmpty()) {
                    addressStr += addressZipCode + "\n";
                }
                if (!addressCountry.isEmpty()) {
                    addressStr += addressCountry;
                }

                // The preset's state and country are used directly as the values to send.
                selectedStateAbbr = addressState;
                selectedCountryAbbr = addressCountry;

                // The preset replaces any earlier selection: the member list is dropped and a
                // fresh recipient is built, marked as an existing prospect only when its member id
                // is positive. Its address is kept only when coupons are off.
                members = null;
                isNewProspectDeviceContact = false;
                invitationItem = new InvitationItem();
                invitationItem.memberId = memberId;
                invitationItem.state = prospectState;
                if (invitationItem.memberId > 0) {
                    invitationItem.isProspect = true;
                }
                invitationItem.firstName = firstName;
                invitationItem.lastName = lastName;
                invitationItem.email = email;
                invitationItem.telephone = phone;
                if (!Globals.useCoupons) {
                    invitationItem.address = new ShippingAddress();
                    invitationItem.address.setAddressStreet1(addressStreet1);
                    invitationItem.address.setAddressStreet2(addressStreet2);
                    invitationItem.address.setAddressCity(addressCity);
                    invitationItem.address.setAddressState(addressState);
                    invitationItem.address.setAddressZip(addressZipCode);
                    invitationItem.address.setAddressCountry(addressCountry);
                }
            } else {
                // Without a preset the display is built from invitationItem, but state and country
                // are shown from the mapped values chosen on the address step.
                if (SamplesFragment.displaySampleTitle != null) {
                    sampleTitle = SamplesFragment.displaySampleTitle;
                }
                if (SamplesFragment.displaySampleUrl != null) {
                    sampleUrl = SamplesFragment.displaySampleUrl;
                }

                if (invitationItem.firstName != null) {
                    nameStr = invitationItem.firstName;
                }
                if (invitationItem.lastName != null) {
                    if (nameStr.length() > 0) {
                        nameStr += " ";
                    }
                    nameStr += invitationItem.lastName;
                }

                if (invitationItem.email != null) {
                    email = invitationItem.email;
                }

                if (invitationItem.telephone != null) {
                    phone = invitationItem.telephone;
                }

                if (invitationItem.address != null) {
                    if (invitationItem.address.getAddressStreet1() != null) {
                        addressStr += invitationItem.address.getAddressStreet1();
                    }
                    if (invitationItem.address.getAddressStreet2() != null) {
                        addressStr += "\n" + invitationItem.address.getAddressStreet2();
                    }
                    if (invitationItem.address.getAddressCity() != null) {
                        // Here the city is always preceded by ", ", even when no street was set.
                        addressStr += ", " + invitationItem.address.getAddressCity() + ", ";
                    }
                    if (invitationItem.address.getAddressState() != null) {
                        addressStr += selectedStateAbbr + " ";
                    }
                    if (invitationItem.address.getAddressZip() != null) {
                        addressStr += invitationItem.address.getAddressZip() + "\n";
                    }
                    if (invitationItem.address.getAddressCountry() != null) {
                        addressStr += selectedCountryAbbr;
                    }
                }

            }

            if (!sampleTitle.isEmpty()) {
                textView.setText(sampleTitle);
            }
            if (!sampleUrl.isEmpty()) {
                Lib.loadImage(imageView, sampleUrl);
            }

            textView = parentView.findViewById(R.id.memberAddresssTitleTV);
            if (textView != null) {
                textView.setText(nameStr);
            }
            textView = parentView.findViewById(R.id.memberAddressPhoneTV);
            if (textView != null) {
                textView.setText(phone);
            }
            textView = parentView.findViewById(R.id.memberAddressEmailTV);
            if (textView != null) {
                textView.setText(email);
            }

            textView = parentView.findViewById(R.id.sendInvitationAddressAddressTV);
            if (textView != null) {
                if (!addressStr.isEmpty()) {
                    textView.setText(addressStr);
                }
            }

            // With coupons the address block, its divider and its text are hidden.
            if (Globals.useCoupons) {
                addressP.setVisibility(View.GONE);
                addressDivider.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
            } else {
                addressP.setVisibility(View.VISIBLE);
                addressDivider.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Packs the collected send data for the listener. The chosen method gives the method and
    // methodApp numbers (0 when none is chosen), and memberId is the first checked member's id or
    // -1. For events, any checked invitee drops invitationItem, so only the member list goes out.
    private void sendInviteMsg() {
        try {
            Lib.hideSoftKeyboard(activity, activity.getCurrentFocus());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // filteredMembers, when set, is what goes out as membersPtr.
            ArrayList<MemberSendItem> sendMembers = (filteredMembers != null) ? filteredMembers : members;
            SendByMethodType sendByMethodType = null;
            Integer mruMethodKey = 0;
            Integer mruMethodAppKey = 0;

            if (sendToMethodTypes != null && sendByMethodTypeKey != null) {
                sendByMethodType = sendToMethodTypes.get(sendByMethodTypeKey);
                if (sendByMethodType != null) {
                    mruMethodKey = sendByMethodType.method;
                    mruMethodAppKey = sendByMethodType.methodApp;
                }
            }

            Integer memberId = -1;

            if (sendType == Types.SendType.EVENT) {
                boolean selectedAtLeastOne = false;
                for (int i = 0; i < members.size(); i++) {
                    MemberSendItem sendItem = members.get(i);
                    if (sendItem.checked) {
                        selectedAtLeastOne = true;
                        break;
                    }
                }

                if (selectedAtLeastOne) {
                    invitationItem = null;
                }
            } else {
                if (members != null) {
                    for (int i = 0; i < members.size(); i++) {
                        MemberSendItem sendItem = members.get(i);
                        if (sendItem.checked) {
                            memberId = sendItem.getMemberId();
                            break;
                        }
                    }
                }
            }

            // When SamplesFragment is below, the address's shown names are replaced with the
            // mapped state and country values before sending.
            if (invitationItem != null && invitationItem.address != null && getPreviousFragmentName().equals(SamplesFragment.class.getSimpleName())) {
                invitationItem.address.setAddressState(selectedStateAbbr);
                invitationItem.address.setAddressCountry(selectedCountryAbbr);
            }

            // Keys read by the listener; mCustomMsg is always null from here.
            HashMap<String, Object> data = new HashMap<>();
            data.put("eventId", eventId);
            data.put("invitationItem", invitationItem);
            data.put("membersPtr", sendMembers);
            data.put("reminderScheduleDateTime", reminderScheduleDateTime);
            data.put("method", mruMethodKey);
            data.put("methodApp", mruMethodAppKey);
            data.put("memberId", memberId);
            data.put("templateId", templateId);
            data.put("mCustomMsg", null);

            if (listener != null) {
                // Steps back onto the last step before handing off, so a later redraw shows that
                // step instead of sending again. With three steps the position goes from 3 to 2.
                currentViewPos--;

                listener.onSendReady(data, SendFragment.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Handles a reminder button. For 1, 3 or 7 days, tapping the stored choice again clears it
    // (stored tag 0, no date), and any other tap sets the date to now plus that many days. -2
    // clears the date, stores -2 and opens the date picker; if a custom date was already set, it
    // removes that date and shows the plain buttons instead. Example: with 3 stored, tapping 7
    // gives a date seven days ahead and stores 7.
    private void setReminderInDays(View layout, int days) {
        try {
            int tag = days;

            if (days > 0) {
                if (Globals.inviteReminderDefaultServerTag == days) {
                    reminderScheduleDateTime = null;
                    tag = 0;
                    isSetCustomReminder = false;
                } else {
                    reminderScheduleDateTime = Calendar.getInstance();
                    reminderScheduleDateTime.add(Calendar.DATE, tag);
                    isSetCustomReminder = false;
                }
            } else {
                reminderScheduleDateTime = null;
            }

            // The stored tag is saved before the custom case changes tag, so undoing a custom date
            // still stores -2 while the buttons are drawn as for 0.
            Globals.setInviteReminderDefaultTag(getContext(), tag);

            if (tag == -2 && !isSetCustomReminder) {
                showDateTimeSliderDialog(layout);
            } else if (tag == -2 && isSetCustomReminder) {
                reminderScheduleDateTime = null;
                isSetCustomReminder = false;

                Button btn = layout.findViewById(R.id.btn_reminder_opt_4);
                CustomClientImageView bellIcon = layout.findViewById(R.id.iv_bell_activate_custom_reminder);
                btn.setText(LocStringUtil.getString(activity, R.string.PLEASE_SET_A_REMINDER_LBL_TAG));
                bellIcon.setVisibility(View.GONE);
                tag = 0;
            }

            setButtons(layout, tag);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Opens the picker at the current reminder date or, when there is none, at the next whole
    // hour: 14:37:12 becomes 15:00:00. setReminderInDays clears the date before calling this, so
    // from there it always starts at the next hour. A past pick is refused with an alert; a valid
    // one is stored, marked custom, and shown on the custom button with a bell.
    private void showDateTimeSliderDialog(View layout) {
        Calendar newDate = Calendar.getInstance();

        if (reminderScheduleDateTime != null) {
            newDate = reminderScheduleDateTime;
        } else {
            newDate.add(Calendar.HOUR, 1);
            newDate.set(Calendar.MINUTE, 0);
            newDate.set(Calendar.SECOND, 0);
            newDate.set(Calendar.MILLISECOND, 0);
        }
        Lib.showDateTimePicker(activity, newDate, new Lib.SelectedDateListener() {
            @Override
            public void onSelectedDate(Calendar calendar) {
                try {
                    if (calendar.before(Calendar.getInstance())) {
                        Lib.ShowSimpleAlertDialog(activity,
                                LocStringUtil.getString(activity, R.string.NEW_DATE_FUTURE_FAIL_MSG_TAG));
                    } else {
                        reminderScheduleDateTime = calendar;
                        isSetCustomReminder = true;


                        Button btn = layout.findViewById(R.id.btn_reminder_opt_4);

                        String text = Lib.DateTimeCalendarToLocalPrintable3(calendar)
                                + " " + Lib.DateTimeCalendarToLocalTime2(calendar);

                        CustomClientImageView bellIcon = layout.findViewById(R.id.iv_bell_activate_custom_reminder);

                        btn.setText(text);
                        btn.setTextColor(Branding.clientColor);
                        bellIcon.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure while showing the picked date leads to the generic error dialog,
                    // which calls backBtnCB.
                    onError();
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    // Draws the reminder row for a tag. 0 selects nothing and offers the custom button. 1, 3 and 7
    // select their button and hide and disable the custom one, resetting its label and bell. -2
    // only unselects the day buttons and leaves the custom button as the picker left it; any other
    // value draws everything off with the custom button hidden. setButton resets text to black, so
    // the colors are set after it.
    private void setButtons(View layout, int tag) {

        Button btn1 = layout.findViewById(R.id.btn_reminder_opt_1);
        Button btn2 = layout.findViewById(R.id.btn_reminder_opt_2);
        Button btn3 = layout.findViewById(R.id.btn_reminder_opt_3);
        Button btn4 = layout.findViewById(R.id.btn_reminder_opt_4);
        CustomClientImageView bellIcon = layout.findViewById(R.id.iv_bell_activate_custom_reminder);

        int colorBlack = ContextCompat.getColor(activity, R.color.black_common);

        switch (tag) {
            case 0: {

                setButton(State.UNSELECTED, btn1);
                setButton(State.UNSELECTED, btn2);
                setButton(State.UNSELECTED, btn3);

                btn1.setTextColor(colorBlack);
                btn2.setTextColor(colorBlack);
                btn3.setTextColor(colorBlack);
                btn4.setTextColor(Branding.clientColor);
                btn4.setVisibility(View.VISIBLE);
                btn4.setEnabled(true);

                break;
            }
            case 1: {

                setButton(State.SELECTED, btn1);
                setButton(State.UNSELECTED, btn2);
                setButton(State.UNSELECTED, btn3);

                btn1.setTextColor(Branding.clientColor);
                btn2.setTextColor(colorBlack);
                btn3.setTextColor(colorBlack);
                btn4.setTextColor(colorBlack);
                btn4.setVisibility(View.INVISIBLE);
                btn4.setText(LocStringUtil.getString(activity, R.string.PLEASE_SET_A_REMINDER_LBL_TAG));
                bellIcon.setVisibility(View.GONE);
                btn4.setEnabled(false);

                break;
            }
            case 3: {

                setButton(State.UNSELECTED, btn1);
                setButton(State.SELECTED, btn2);
                setButton(State.UNSELECTED, btn3);

                btn1.setTextColor(colorBlack);
                btn2.setTextColor(Branding.clientColor);
                btn3.setTextColor(colorBlack);
                btn4.setTextColor(colorBlack);
                btn4.setVisibility(View.INVISIBLE);
                btn4.setText(LocStringUtil.getString(activity, R.string.PLEASE_SET_A_REMINDER_LBL_TAG));
                bellIcon.setVisibility(View.GONE);
                btn4.setEnabled(false);

                break;
            }
            case 7: {

                setButton(State.UNSELECTED, btn1);
                setButton(State.UNSELECTED, btn2);
                setButton(State.SELECTED, btn3);

                btn1.setTextColor(colorBlack);
                btn2.setTextColor(colorBlack);
                btn3.setTextColor(Branding.clientColor);
                btn4.setTextColor(colorBlack);
                btn4.setVisibility(View.INVISIBLE);
                btn4.setText(LocStringUtil.getString(activity, R.string.PLEASE_SET_A_REMINDER_LBL_TAG));
                bellIcon.setVisibility(View.GONE);
                btn4.setEnabled(false);

                break;
            }
            default: {

                setButton(State.UNSELECTED, btn1);
                setButton(State.UNSELECTED, btn2);
                setButton(State.UNSELECTED, btn3);

                // a custom reminder (-2) keeps its current labels
                if (tag != -2) {
                    btn1.setTextColor(colorBlack);
                    btn2.setTextColor(colorBlack);
                    btn3.setTextColor(colorBlack);
                    btn4.setTextColor(colorBlack);
                    btn4.setVisibility(View.INVISIBLE);
                    btn4.setText(LocStringUtil.getString(activity, R.string.PLEASE_SET_A_REMINDER_LBL_TAG));
                    bellIcon.setVisibility(View.GONE);
                    btn4.setEnabled(false);
                }

                break;
            }
        }
    }

    // Highlight state of one reminder button, as used by setButton.
    private enum State {
        SELECTED,
        UNSELECTED,
    }

    // Puts a bell icon above the button text, tinted with the brand color when selected and black
    // otherwise. mutate gives this icon its own state, so the tint does not spread to other
    // drawables from the same resource. Bounds must be set because setCompoundDrawables uses them
    // as given.
    private void setButton(State state, Button button) {
        int colorClient = Branding.clientColor;
        int colorBlackCommon = ContextCompat.getColor(activity, R.color.black_common);

        Drawable drawable_top = DrawableCompat.wrap(ContextCompat.getDrawable(activity, R.drawable.ic_bell_active));
        if (state == State.SELECTED) {
            DrawableCompat.setTint(drawable_top.mutate(), colorClient);
        } else {
            DrawableCompat.setTint(drawable_top.mutate(), colorBlackCommon);
        }
        drawable_top.setBounds(0, 0, drawable_top.getIntrinsicWidth(), drawable_top.getIntrinsicHeight());

        button.setCompoundDrawables(null, drawable_top, null, null);
        button.setTextColor(colorBlackCommon);

    }

    // Asks for contact read permission through Dexter and, if it is granted, opens the system
    // contact picker with PICK_CONTACT; a denial does nothing. The picker is started from the
    // activity, and the rationale callback continues the request without showing an explanation.
    private void startAddressBook(Activity activity) {
        Dexter.withContext(activity).withPermissions(android.Manifest.permission.READ_CONTACTS).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {

                    try {

                        final Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        activity.startActivityForResult(intent, PICK_CONTACT);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                token.continuePermissionRequest();
            }

        }).check();
    }

    private void startMemberList(Types.SendType sendType1, String eventId1) {
        // Opens the member or invitee list; the list appears only once the server answers.
        getMembersList(sendType1, eventId1);
    }

    // Loads the invitees of eventId for events and all members otherwise. Prospect states from the
    // response go into ProspectStateHelper first, because onGetMembersList looks up each member's
    // state icon there. The handler branches on the request's message type, and both failure
    // callbacks report through onFailure.
    private void getMembersList(Types.SendType sendType, String eventId) {

        RequestObject requestObject;
        if (sendType == Types.SendType.EVENT) {

            requestObject = new RequestObject(EventInviteesMessage.create(eventId), Constants.MsgTypeEventInvitees);

        } else {

            requestObject = new RequestObject(MembersMessage.create(), Constants.MsgTypeMemberList);

        }

        ServiceApiHelper.getInstance(getActivity()).enqueue(requestObject, true, new ServiceApiHelper.CallBack<MembersResponse>() {
            @Override
            public void onMsgReceive(MembersResponse response) {

                if (response.getProspectStates() != null) {
                    ProspectStateHelper.init(response.getProspectStates());
                }

                if (requestObject.getMessageType() == Constants.MsgTypeEventInvitees) {
                    ArrayList<MemberItem> membersList = response.getEvent().getMembers();
                    onGetMembersList(membersList);
                } else if (requestObject.getMessageType() == Constants.MsgTypeMemberList) {
                    onGetMembersList(response.getMembers());
                }
            }

            @Override
            public void onMsgFailure(String message) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });

    }

    // Turns the response into the selectable members list and opens it in a bottom sheet. Each
    // member is copied field by field and is checked only when it is the previously picked member,
    // matched by id. The list is sorted with MemberItemComparator before labels are built, so
    // sheet positions index members directly. Icons are added for members with a known state, and
    // sub-labels for those with an attending value.
    private void onGetMembersList(ArrayList<MemberItem> membersList) {
        members = new ArrayList<>();

        try {
            MemberSendItem sendItem;
            // A null list or a bad entry is caught, keeping whatever was copied so far.
            for (int i = 0; i < membersList.size(); i++) {
                MemberItem memberItem = membersList.get(i);

                sendItem = new MemberSendItem();

                sendItem.setMemberId(memberItem.getMemberId());
                sendItem.setRole(memberItem.getRole());
                sendItem.setFirstName(memberItem.getFirstName());
                sendItem.setLastName(memberItem.getLastName());
                sendItem.setEmail(memberItem.getEmail());
                sendItem.setState(memberItem.getState());
                sendItem.setTelephone(memberItem.getTelephone());
                sendItem.setReminderScheduleDateTime(memberItem.getReminderScheduleDateTime());
                sendItem.attending = Types.EventAttendingType.of(memberItem.getAttendingInt());

                if ((selectedExistingProspect != null)) {
                    if (selectedExistingProspect.getMemberId() == memberItem.getMemberId()) {
                        sendItem.checked = true;
                    } else {
                        sendItem.checked = false;
                    }
                } else {
                    sendItem.checked = false;
                }

                sendItem.setShippingAddress(memberItem.getShippingAddress());
                members.add(sendItem);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Collections.sort(members, new MemberItemComparator());

        ArrayList<String> list = new ArrayList<>();
        ArrayList<SelectableListAdapter.ListItemSubLabel> arrayList1 = new ArrayList<>();
        ArrayList<SelectableListAdapter.ListItemIcons> arrayList2 = new ArrayList<>();


        for (MemberSendItem sendItem1 : members) {
            list.add(sendItem1.getFirstName() + " " + sendItem1.getLastName());
            if(sendItem1.getState() != -1) {
                ProspectState prospectState = ProspectStateHelper.getInstance().getProspectStateByValue(sendItem1.getState());
                if(prospectState.getImage() != null) {
                    arrayList2.add(new SelectableListAdapter.ListItemIcons(prospectState.getImage()));
                } else if(prospectState.getImageDrawable() != -1) {
                    arrayList2.add(new SelectableListAdapter.ListItemIcons(prospectState.getImageDrawable(), false));
                }
            }
            if (sendItem1.attending != null) {
                arrayList1.add(new SelectableListAdapter.ListItemSubLabel(sendItem1.attending.toString(activity), sendItem1.attending.getColor(activity)));
            }
        }

        // Clears the progress indicator before the sheet opens.
        Lib.RemoveProgress();

        // Picking a member fills the four fields and makes that member the recipient as an
        // existing prospect. Without coupons it also takes the member's address, unless its
        // country differs from the sample country; then an alert is shown and the pick is undone.
        // After validation, all other members are unchecked and the flow moves on.
        CustomBottomSheetListView.OnCustomBottomSheetListDialogFragmentListener listener = new CustomBottomSheetListView.OnCustomBottomSheetListDialogFragmentListener() {
            @Override
            public void onItemClicked(int position) {
                try {
                    MemberSendItem sendItem = members.get(position);
                    selectedExistingProspect = sendItem;
                    selectedExistingProspect.checked = true;
                    isNewProspectDeviceContact = null;

                    EditText editText = parentView.findViewById(R.id.firstNameTEId);
                    if (editText != null && selectedExistingProspect.getFirstName() != null) {
                        editText.setText(selectedExistingProspect.getFirstName());
                    } else {
                        editText.setText("");
                    }

                    editText = parentView.findViewById(R.id.lastNameTEId);
                    if (editText != null && selectedExistingProspect.getLastName() != null) {
                        editText.setText(selectedExistingProspect.getLastName());
                    } else {
                        editText.setText("");
                    }

                    editText = parentView.findViewById(R.id.telephoneTEId);
                    if (editText != null && selectedExistingProspect.getTelephone() != null) {
                        editText.setText(selectedExistingProspect.getTelephone());
                    } else {
                        editText.setText("");
                    }

                    editText = parentView.findViewById(R.id.emailTEId);
                    if (editText != null && selectedExistingProspect.getEmail() != null) {
                        editText.setText(selectedExistingProspect.getEmail());
                    } else {
                        editText.setText("");
                    }

                    invitationItem = new InvitationItem();
                    invitationItem.state = selectedExistingProspect.getState();
                    invitationItem.memberId = selectedExistingProspect.getMemberId();
                    invitationItem.firstName = selectedExistingProspect.getFirstName();
                    invitationItem.lastName = selectedExistingProspect.getLastName();
                    invitationItem.email = selectedExistingProspect.getEmail();
                    invitationItem.telephone = selectedExistingProspect.getTelephone();
                    invitationItem.address = null;
                    invitationItem.isProspect = true;
                    boolean stopProcessing = false;

                    if (!Globals.useCoupons) {
                        ShippingAddress address = selectedExistingProspect.getShippingAddress();
                        if (address != null) {
                            String addressCountry = address.getAddressCountry();
                            if (addressCountry != null && !addressCountry.isEmpty() && sampleSelectedCountry != null) {
                                if (!addressCountry.equals(sampleSelectedCountry)) {
                                    SamplesFragment.showAlertForMismatchCountries(getActivity());
                                    stopProcessing = true;
                                    selectedExistingProspect.checked = false;
                                }
                            }

                            if (!stopProcessing) {
                                invitationItem.address = address;
                            }
                        } else {
                            invitationItem.address = null;
                        }
                    }

                    if (stopProcessing) {
                        return;
                    }

                    // A member whose data fails validation does not advance the flow;
                    // errorsExist's alert explains why, and the member stays checked.
                    if (errorsExist(invitationItem.firstName, invitationItem.lastName, invitationItem.email, invitationItem.telephone)) {
                        return;
                    }

                    // Only the picked member stays checked, so sendInviteMsg finds its id first.
                    for (MemberSendItem sendItem1 : members) {
                        if (selectedExistingProspect.getMemberId() != sendItem1.getMemberId()) {
                            sendItem1.checked = false;
                        }
                    }

                    currentViewPos++;
                    displayViewsWithOrder();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        CustomBottomSheetListView bottomSheetListView = new CustomBottomSheetListView(activity,
                null,
                null,
                list, arrayList1, arrayList2, true, true, false, -1, listener);

        if (bottomSheetListView.getAdapter() != null) {
            bottomSheetListView.getAdapter().setNewColors(
                    ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor, Color.WHITE,
                    Color.WHITE, Branding.clientColor,
                    ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor);
        }

        bottomSheetListView.show();
    }

    // Shows the error alert only while the activity is visible; otherwise it sets pendingPop, a
    // flag of the base class.
    private void onFailure() {
        try {
            if (NmApplication.isActivityVisible()) {
                Lib.ShowErrorAlertDialog(activity, null, false);
            } else {
                pendingPop = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // First dialog of the contact chain. Each phone is listed as "description: number", with a
    // final None entry; None stores an empty phone, and any other pick stores and shows the
    // number. The chain then asks for an email if the contact has any, else for an address when
    // addresses exist and one is asked for. Failing both, it returns to the name step for a
    // nameless contact, and otherwise validates and advances.
    private void showTelephonesDialog(Person contactInfo) {
        try {
            List<String> choices = new ArrayList<String>();
            List<Boolean> choicesResult = new ArrayList<Boolean>();
            Iterator<Telephone> it = contactInfo.telephones.iterator();
            int i = 0;
            Telephone p;
            while (it.hasNext()) {
                p = it.next();
                choices.add(p.description + ": " + p.number);
                if (i == 0)
                    choicesResult.add(true);
                else
                    choicesResult.add(false);
                i++;
            }

            choices.add(LocStringUtil.getString(activity, R.string.NONE_LBL_TAG));

            GenericListAdapter.GenericListListener listener = (value, position) -> {
                phoneDialog.dismiss();
                EditText editText;
                try {
                    editText = parentView.findViewById(R.id.telephoneTEId);
                } catch (Exception e) {
                    e.printStackTrace();
                    editText = null;
                }

                try {
                    String phone = choices.get(position);
                    // The None entry is always last, so its position is choices.size() - 1.
                    if (position == choices.size() - 1) {
                        invitationItem.telephone = "";
                    } else {
                        // The number is the text after "description: ", spaces included.
                        phone = phone.substring(phone.indexOf(": ") + 2);
                        if (editText != null) {
                            editText.setText(phone);
                        }
                        invitationItem.telephone = phone;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (contactInfo.emails != null && contactInfo.emails.size() > 0) {
                    showEmailsDialog(contactInfo);
                } else if (contactInfo.addresses != null && contactInfo.addresses.size() > 0 && showAskForAddress) {
                    showAddressesDialog(contactInfo);
                } else if (invitationItem != null && (invitationItem.firstName == null || invitationItem.firstName.length() == 0) &&
                        (invitationItem.lastName == null || invitationItem.lastName.length() == 0)) {
                    showNameView();
                } else {
                    if (invitationItem != null) {
                        if (errorsExist(invitationItem.firstName, invitationItem.lastName, invitationItem.email, invitationItem.telephone)) {
                            return;
                        }
                    }

                    currentViewPos++;
                    displayViewsWithOrder();
                }
            };

            phoneDialog = Lib.ShowAlertDialogWithGenericList(activity,
                    LocStringUtil.getString(activity, R.string.ADDRESS_BOOK_CHOOSE_TELEPHONE_TAG),
                    choices, true, listener, null);
        } catch (Exception e) {
            // If the dialog cannot be built, any partly shown one is closed and the phone is left
            // empty; the chain does not continue from here.
            e.printStackTrace();

            if (phoneDialog != null) {
                phoneDialog.dismiss();
                phoneDialog = null;
            }

            if (invitationItem != null) {
                invitationItem.telephone = "";
            }
        }

    }

    private void showEmailsDialog(Person contactInfo) {
        try {
            List<String> choices = new ArrayList<String>();
            List<Boolean> choicesResult = new ArrayList<Boolean>();
            Iterator<Email> it = contactInfo.emails.iterator();
            int i = 0;
            Email e;
            while (it.hasNext()) {
                e = it.next();
                choices.add(e.type + ": " + e.address);
                if (i == 0)
                    choicesResult.add(true);
                else
                    choicesResult.add(false);
                i++;
            }

            choices.add(LocStringUtil.getString(activity, R.string.NONE_LBL_TAG));

            GenericListAdapter.GenericListListener listener = (value, position) -> {
                emailDialog.dismiss();
                EditText editText;
                try {
                    editText = parentView.findViewById(R.id.emailTEId);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    editText = null;
                }
                try {
                    String email = choices.get(position);
                    if (position == choices.size() - 1) {
                        invitationItem.email = "";
                    } else {
                        email = email.substring(email.lastIndexOf(" ") + 1);
                        if (editText != null) {
                            editText.setText(email);
                        }
                        invitationItem.email = email;
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                if (contactInfo != null && contactInfo.addresses != null && contactInfo.addresses.size() > 0 && showAskForAddress) {
                    showAddressesDialog(contactInfo);
                } else if (invitationItem != null && (invitationItem.firstName == null || invitationItem.firstName.length() == 0) &&
                        (invitationItem.lastName == null || invitationItem.lastName.length() == 0)) {
                    showNameView();
                } else {
                    if (invitationItem != null) {
                        if (errorsExist(invitationItem.firstName, invitationItem.lastName, invitationItem.email, invitationItem.telephone)) {
                            return;
                        }
                    }

                    currentViewPos++;
                    displayViewsWithOrder();
                }

            };

            emailDialog = Lib.ShowAlertDialogWithGenericList(activity,
                    LocStringUtil.getString(activity, R.string.ADDRESS_BOOK_CHOOSE_EMAIL_TAG),
                    choices, true, listener, null);
        } catch (Exception e) {
            // On failure the email is left empty and the chain stops here.
            e.printStackTrace();

            if (emailDialog != null) {
                emailDialog.dismiss();
                emailDialog = null;
            }

            if (invitationItem != null) {
                invitationItem.email = "";
            }
        }
    }

    // Last dialog of the chain. Each address is shown as its type, then description, streets,
    // city, state, zip and country; type "home", street "1 Main", city "Town", state "ST", zip
    // "123" and country "CC" read "home: 1 Main, Town, ST 123 CC". None clears the address, and
    // another pick copies its parts. A pick whose country differs from the sample country shows an
    // alert and stops without advancing.
    private void showAddressesDialog(Person contactInfo) {
        try {
            List<String> choices = new ArrayList<String>();
            List<Boolean> choicesResult = new ArrayList<Boolean>();
            Iterator<Address> it = contactInfo.addresses.iterator();
            int i = 0;
            Address e;
            while (it.hasNext()) {
                e = it.next();
                String address = "";
                if (e.description != null) {
                    address = e.description + " ";
                }
                if (e.street != null) {
                    address += e.street;
                }
                if (e.street2 != null) {
                    address += " " + e.street2;
                }
                address += ", ";
                if (e.city != null) {
                    address += e.city + ", ";
                }
                if (e.state != null) {
                    address += e.state + " ";
                }
                if (e.zipCode != null) {
                    address += e.zipCode + " ";
                }
                if (e.country != null) {
                    address += e.country;
                }
                choices.add(e.type + ": " + address);
                if (i == 0)
                    choicesResult.add(true);
                else
                    choicesResult.add(false);
                i++;
            }

            choices.add(LocStringUtil.getString(activity, R.string.NONE_LBL_TAG));

            GenericListAdapter.GenericListListener listener = (value, position) -> {
                addressDialog.dismiss();

                try {
                    if (position == choices.size() - 1) {
                        invitationItem.address = null;
                    } else {
                        Address address = contactInfo.addresses.get(position);

                        if (address != null) {

                            String addressCountry = address.country;
                            if (addressCountry != null && !addressCountry.isEmpty() && sampleSelectedCountry != null) {
                                if (!addressCountry.equals(sampleSelectedCountry)) {
                                    SamplesFragment.showAlertForMismatchCountries(getActivity());
                                    return;
                                }
                            }

                            if (invitationItem.address == null) {
                                invitationItem.address = new ShippingAddress();
                            }

                            invitationItem.address.setAddressStreet1(address.street);
                            invitationItem.address.setAddressStreet2(address.street2);
                            invitationItem.address.setAddressCity(address.city);
                            invitationItem.address.setAddressState(address.state);
                            invitationItem.address.setAddressZip(address.zipCode);
                            invitationItem.address.setAddressCountry(address.country);
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // After a pick, name, email and phone are validated before moving on; errorsExist
                // shows its own alert.
                if (invitationItem != null) {
                    if (errorsExist(invitationItem.firstName, invitationItem.lastName, invitationItem.email, invitationItem.telephone)) {
                        return;
                    }
                }

                currentViewPos++;
                displayViewsWithOrder();

            };

            addressDialog = Lib.ShowAlertDialogWithGenericList(activity,
                    LocStringUtil.getString(activity, R.string.ADDRESS_BOOK_CHOOSE_ADDRESS_TAG),
                    choices, true, listener, null);
        } catch (Exception e) {
            // If the list cannot be shown, the recipient goes on without an address, still subject
            // to validation.
            e.printStackTrace();

            if (addressDialog != null) {
                addressDialog.dismiss();
                addressDialog = null;
            }

            if (invitationItem != null) {
                invitationItem.address = null;

                if (errorsExist(invitationItem.firstName, invitationItem.lastName, invitationItem.email, invitationItem.telephone)) {
                    return;
                }
            }

            currentViewPos++;
            displayViewsWithOrder();

        }
    }

    // Dialog for an address the server flagged. It shows the address from the response and, when a
    // suggestion label is present, the suggested address too. Use existing keeps the entered
    // address but takes the response's state and country as the values to send. Use suggested
    // copies the suggestion into the recipient. Both of these advance and then close the dialog;
    // enter new and close only dismiss it, so the form can be edited.
    final void showDialogForAddress(VerifyAddressResponse response) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_verify_address);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        String original_address = response.getStreet1() + "\n";
        LinearLayout ll_suggested_address = dialog.findViewById(R.id.ll_suggested_address);
        TextView txt_dialog_title = dialog.findViewById(R.id.txt_dialog_title);
        TextView txt_title_original_address = dialog.findViewById(R.id.txt_title_original_address);
        TextView txt_title_suggested_address = dialog.findViewById(R.id.txt_title_suggested_address);
        TextView txt_original_address = dialog.findViewById(R.id.txt_original_address);
        Button btn_new_address = dialog.findViewById(R.id.btn_new_address);
        Button btn_existing_address = dialog.findViewById(R.id.btn_existing_address);
        Button btn_suggested_address = dialog.findViewById(R.id.btn_suggested_address);
        TextView tv_close = dialog.findViewById(R.id.tv_close);

        btn_existing_address.setTextColor(Color.WHITE);
        ViewCompat.setBackgroundTintList(btn_existing_address, ColorStateList.valueOf(Branding.clientColor));
        btn_existing_address.setTag(dialog);
        btn_new_address.setTextColor(Color.WHITE);
        ViewCompat.setBackgroundTintList(btn_new_address, ColorStateList.valueOf(Branding.clientColor));
        btn_new_address.setTag(dialog);
        btn_suggested_address.setTextColor(Color.WHITE);
        ViewCompat.setBackgroundTintList(btn_suggested_address, ColorStateList.valueOf(Branding.clientColor));
        btn_suggested_address.setTag(dialog);

        // Street 2 gets its own line only when present; city, state, postal code and country share
        // the last line.
        if (response.getStreet2() != null && !response.getStreet2().isEmpty()) {
            original_address += response.getStreet2() + "\n";
            original_address += response.getCity() + ", " + response.getState() + " " + response.getPostalCode() + " " + response.getCountry();
        } else {
            original_address += response.getCity() + ", " + response.getState() + " " + response.getPostalCode() + " " + response.getCountry();
        }

        txt_dialog_title.setText(response.getText());
        btn_existing_address.setText(response.getUseExistingButtonLabel());
        btn_new_address.setText(response.getEnterNewButtonLabel());
        txt_title_original_address.setText(response.getTitleExisting());
        txt_original_address.setText(original_address);

        if (response.getUseSuggestedButtonLabel() != null) {
            String suggested_address = "";
            if (response.getStreet2Suggested() != null && !response.getStreet2Suggested().isEmpty()) {
                suggested_address += response.getStreet1Suggested() + "\n";
                suggested_address += response.getStreet2Suggested() + "\n";
                suggested_address += response.getCitySuggested() + ", " + response.getStateSuggested() + " " + response.getPostalCodeSuggested() + " " + response.getCountrySuggested();
            } else {
                suggested_address += response.getStreet1Suggested() + "\n";
                suggested_address += response.getCitySuggested() + ", " + response.getStateSuggested() + " " + response.getPostalCodeSuggested() + " " + response.getCountrySuggested();
            }

            ll_suggested_address.setVisibility(View.VISIBLE);
            btn_suggested_address.setVisibility(View.VISIBLE);
            txt_title_suggested_address.setText(response.getTitleSuggested());
            btn_suggested_address.setText(response.getUseSuggestedButtonLabel());

            TextView textView = dialog.findViewById(R.id.txt_suggested_address);
            textView.setText(suggested_address);
        } else {
            ll_suggested_address.setVisibility(View.GONE);
            btn_suggested_address.setVisibility(View.GONE);
        }

        tv_close.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dialog.cancel();
            }
        });

        btn_existing_address.setOnClickListener(v -> {
            selectedCountryAbbr = response.getCountry();
            selectedStateAbbr = response.getState();

            currentViewPos++;
            displayViewsWithOrder();

            dialog.cancel();
        });

        btn_new_address.setOnClickListener(v -> dialog.cancel());

        btn_suggested_address.setOnClickListener(v -> {
            if(invitationItem == null) {
                invitationItem = new InvitationItem();
            }

            if(invitationItem.address == null) {
                invitationItem.address = new ShippingAddress();
            }

            invitationItem.address.setAddressStreet1(response.getStreet1Suggested());
            invitationItem.address.setAddressStreet2(response.getStreet2Suggested());
            invitationItem.address.setAddressCity(response.getCitySuggested());
            invitationItem.address.setAddressState(response.getStateSuggested());
            invitationItem.address.setAddressZip(response.getPostalCodeSuggested());
            invitationItem.address.setAddressCountry(response.getCountrySuggested());

            selectedCountryAbbr = response.getCountrySuggested();
            selectedStateAbbr = response.getStateSuggested();

            currentViewPos++;
            displayViewsWithOrder();

            dialog.cancel();
        });

        dialog.show();
    }

    // Builds sendToMethodTypes from Globals.methodsSequence. Each known method name initializes
    // one method object with its tag, label, icon, fixed numbers and the server's sequence, stored
    // under a fixed string key. Unknown names are ignored, and an unreadable entry is skipped.
    // Availability is then set: both email methods and text always, and the app methods only when
    // their util reports the app present.
    private void initSendByMethodTypes() {
        SendByMethodType sendByMethodTypeText = new SendByMethodType();
        SendByMethodType sendByMethodTypeGoogleVoice = new SendByMethodType();
        SendByMethodType sendByMethodEmailServer = new SendByMethodType();
        SendByMethodType sendByMethodTypeEmailOther = new SendByMethodType();
        SendByMethodType sendByMethodTypeWhatsApp = new SendByMethodType();
        SendByMethodType sendByMethodTypeFacebookMessenger = new SendByMethodType();
        SendByMethodType sendByMethodTypeLineChat = new SendByMethodType();
        SendByMethodType sendByMethodTypeWeChat = new SendByMethodType();
        SendByMethodType sendByMethodTypeKakaoTalk = new SendByMethodType();
        SendByMethodType sendByMethodTypeTelegram = new SendByMethodType();
        SendByMethodType sendByMethodTypeViber = new SendByMethodType();

        sendToMethodTypes = new HashMap<>();
        if (Globals.methodsSequence != null && Globals.methodsSequence.size() > 0) {
            for (JSONObject jsn : Globals.methodsSequence) {
                try {
                    String methodName = jsn.getString("Name");
                    Integer sequence = jsn.getInt("Sequence");

                    switch (methodName) {
                        case "METHOD_TEXT":
                            sendByMethodTypeText.init(Constants.sendToMethodTypeTextTag, getStringFromSendToMethodTag(activity, Constants.sendToMethodTypeTextTag), R.drawable.ic_text_icon, 0,
                                    1, 1, 0, sequence);
                            sendToMethodTypes.put("sendToMethodTypeText", sendByMethodTypeText);
                            break;

                        case "METHOD_APPS_GOOGLE_VOICE":
                            sendByMethodTypeGoogleVoice.init(Constants.sendToMethodTypeGoogleVoiceTag, getStringFromSendToMethodTag(activity, Constants.sendToMethodTypeGoogleVoiceTag), R.drawable.ic_google_voice_icon, 0,
                                    19, 1, 9, sequence);
                            sendToMethodTypes.put("sendToMethodTypeGoogleVoice", sendByMethodTypeGoogleVoice);
                            break;

                        case "METHOD_EMAIL_SERVER":
                            sendByMethodEmailServer.init(Constants.sendToMethodTypeEmailServerTag, getStringFromSendToMethodTag(activity, Constants.sendToMethodTypeEmailServerTag), R.drawable.ic_group_9, 0,
                                    7, 0, 7, sequence);
                            sendToMethodTypes.put("sendToMethodTypeEmailServer", sendByMethodEmailServer);
                            break;

                        case "METHOD_EMAIL":
                            sendByMethodTypeEmailOther.init(Constants.sendToMethodTypeEmailTag, getStringFromSendToMethodTag(activity, Constants.sendToMethodTypeEmailTag), R.drawable.ic_group_9, 0,
                                    22, 0, 2, sequence);
                            sendToMethodTypes.put("sendToMethodEmailOther", sendByMethodTypeEmailOther);
                            break;

                        case "METHOD_APPS_WHATSAPP":
                            sendByMethodTypeWhatsApp.init(Constants.sendToMethodTypeWhatsAppTag, getStringFromSendToMethodTag(activity, Constants.sendToMethodTypeWhatsAppTag), R.drawable.ic_whats_app, 0,
                                    13, 1, 3, sequence);
                            sendToMethodTypes.put("sendToMethodTypeWhatsApp", sendByMethodTypeWhatsApp);
                            break;

                        case "METHOD_APPS_FACEBOOK_MESSENGER":
                            sendByMethodTypeFacebookMessenger.init(Constants.sendToMethodTypeFacebookMessengerTag, getStringFromSendToMethodTag(activity, Constants.sendToMethodTypeFacebookMessengerTag), R.drawable.ic_facebook_messenger, 0,
                                    14, 1, 4, sequence);
                            sendToMethodTypes.put("sendToMethodTypeFacebookMessenger", sendByMethodTypeFacebookMessenger);
                            break;

                        case "METHOD_APPS_LINE":
                            sendByMethodTypeLineChat.init(Constants.sendToMethodTypeLineChatTag, getStringFromSendToMethodTag(activity, Constants.sendToMethodTypeLineChatTag), R.drawable.ic_line_icon, 0,
                                    15, 1, 5, sequence);
                            sendToMethodTypes.put("sendToMethodTypeLineChat", sendByMethodTypeLineChat);
                            break;

                        case "METHOD_APPS_WECHAT":
                            sendByMethodTypeWeChat.init(Constants.sendToMethodTypeWeChatTag, getStringFromSendToMethodTag(activity, Constants.sendToMethodTypeWeChatTag), R.drawable.ic_wechat_icon, 0,
                                    16, 1, 6, sequence);
                            sendToMethodTypes.put("sendToMethodTypeWeChat", sendByMethodTypeWeChat);
                            break;

                        case "METHOD_APPS_KAKAOTALK":
                            sendByMethodTypeKakaoTalk.init(Constants.sendToMethodTypeKakaoTalkTag, getStringFromSendToMethodTag(activity, Constants.sendToMethodTypeKakaoTalkTag), R.drawable.ic_kako_talk_icon, 0,
                                    18, 1, 8, sequence);
                            sendToMethodTypes.put("sendToMethodTypeKakaoTalk", sendByMethodTypeKakaoTalk);
                            break;
                        case "METHOD_APPS_TELEGRAM":
                            sendByMethodTypeTelegram.init(Constants.sendToMethodTypeTelegramTag, getStringFromSendToMethodTag(activity, Constants.sendToMethodTypeTelegramTag), R.drawable.ic_telegram_logo, 0,
                                    20, 1, 10, sequence);
                            sendToMethodTypes.put("sendToMethodTypeTelegram", sendByMethodTypeTelegram);
                            break;
                        case "METHOD_APPS_VIBER":
                            sendByMethodTypeViber.init(Constants.sendToMethodTypeViberTag, getStringFromSendToMethodTag(activity, Constants.sendToMethodTypeViberTag), R.drawable.ic_viber_button, 0,
                                    22, 1, 12, sequence);
                            sendToMethodTypes.put("sendToMethodTypeViber", sendByMethodTypeViber);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        sendByMethodEmailServer.exists = true;
        sendByMethodTypeEmailOther.exists = true;
        sendByMethodTypeText.exists = true;
        if (WhatsAppUtil.exists(activity)) {
            sendByMethodTypeWhatsApp.exists = true;
        }
        if (FacebookMessengerUtil.exists(activity)) {
            sendByMethodTypeFacebookMessenger.exists = true;
        }
        if (LineChatUtil.exists(activity)) {
            sendByMethodTypeLineChat.exists = true;
        }
        if (WeChatUtil.exists(activity)) {
            sendByMethodTypeWeChat.exists = true;
        }
        if (KakaoTalkUtil.exists(activity)) {
            sendByMethodTypeKakaoTalk.exists = true;
        }
        if (GoogleVoiceUtil.exists(activity)) {
            sendByMethodTypeGoogleVoice.exists = true;
        }
        if (TelegramAppUtil.exists(activity)) {
            sendByMethodTypeTelegram.exists = true;
        }
        if (ViberUtil.exists(activity)) {
            sendByMethodTypeViber.exists = true;
        }
    }

    // Fills a spinner with tLanguage and selects the entry equal to the display text of the
    // selected language key, which is looked up in a JSON array of language objects. With no match
    // the first entry stays selected, and with several matches the last one wins. setSelection
    // passes false, so no selection animation runs.
    private void initSpinner(View headerView, int viewId, ArrayList<String> tLanguage, String languageTemplateKeySelected, JSONArray languageTemplateJsonArr, AdapterView.OnItemSelectedListener listener) {

        String s = languageTemplateKeyToValue(languageTemplateJsonArr, languageTemplateKeySelected);

        ArrayAdapter<String> a = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item);
        a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        a.addAll(tLanguage);
        int selPos = 0;

        for (int i = 0; i < a.getCount(); i++) {
            String val = a.getItem(i);

            if (val != null && val.equals(s)) {
                selPos = i;
            }
        }

        Spinner spinner = headerView.findViewById(viewId);
        spinner.setAdapter(a);
        if (listener != null) {
            spinner.setOnItemSelectedListener(listener);
        }
        spinner.setSelection(selPos, false);
    }

    // Same spinner setup, but the selected text is looked up as a key in a flat JSON object.
    private void initSpinner(View headerView, int viewId, ArrayList<String> tLanguage, String languageTemplateKeySelected, JSONObject languageTemplateJson, AdapterView.OnItemSelectedListener listener) {

        String s = messageTemplateKeyToValue(languageTemplateJson, languageTemplateKeySelected);

        ArrayAdapter<String> a = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item);
        a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        a.addAll(tLanguage);
        int selPos = 0;

        for (int i = 0; i < a.getCount(); i++) {
            String val = a.getItem(i);

            if (val != null && val.equals(s)) {
                selPos = i;
            }
        }

        Spinner spinner = headerView.findViewById(viewId);
        spinner.setAdapter(a);
        if (listener != null) {
            spinner.setOnItemSelectedListener(listener);
        }
        spinner.setSelection(selPos, false);
    }

    // Validates a recipient and shows one alert listing every problem, returning true when there
    // is any. A first or last name is required, and each is limited to 16 characters. With
    // showAskForAddress, an email is required, at most 128 characters and valid, and a phone is
    // required; otherwise an email is checked only when given. Example: both names empty and no
    // email, with showAskForAddress off, give a single name-required message and true.
    public boolean errorsExist(String firstName, String lastName, String email, String telephoneStr) {
        boolean regularVer = false;
        String err = "";

        if ((firstName == null || firstName.length() == 0) && (lastName == null || lastName.length() == 0)) {
            err = err.concat(LocStringUtil.getString(activity, R.string.FIRST_OR_LAST_NAME_LBL_TAG) + " " + LocStringUtil.getString(activity, R.string.ADD_HELPER_DIST_ID_REQUIRED_TAG) + " ");
            regularVer = true;
        }
        if (firstName != null && firstName.length() > 16) {
            err = err.concat(LocStringUtil.getString(activity, R.string.FIRST_NAME_LBL_TAG) + " " + LocStringUtil.getString(activity, R.string.SEND_INVIATION_TOO_LONG_TAG) + " ");
            regularVer = true;
        }
        if (lastName != null && lastName.length() > 16) {
            err = err.concat(LocStringUtil.getString(activity, R.string.LAST_NAME_LBL_TAG) + " " + LocStringUtil.getString(activity, R.string.SEND_INVIATION_TOO_LONG_TAG) + " ");
            regularVer = true;
        }

        if (showAskForAddress) {
            if (email != null && !email.isEmpty()) {
                if (email.length() > 128) {
                    err = err.concat(LocStringUtil.getString(activity, R.string.EMAIL_LBL_TAG) + " " + LocStringUtil.getString(activity, R.string.SEND_INVIATION_TOO_LONG_TAG) + " ");
                    regularVer = true;
                }

                if (!Lib.IsEmailValid(email)) {
                    err = err.concat(email + " " + LocStringUtil.getString(activity, R.string.SEND_INVIATION_EMAIL_INVALID_TAG) + " ");
                    regularVer = true;
                }
            } else {
                err = err.concat(LocStringUtil.getString(activity, R.string.EMAIL_ADDRESS) + " " + LocStringUtil.getString(activity, R.string.SEND_INVIATION_IS_REQUIRED_TAG) + " ");
                regularVer = true;
            }

            if (telephoneStr == null || telephoneStr.isEmpty()) {
                err = err.concat(LocStringUtil.getString(activity, R.string.MOBILE_PHONE_NUMBER) + " " + LocStringUtil.getString(activity, R.string.SEND_INVIATION_IS_REQUIRED_TAG) + " ");
                regularVer = true;
            }
        } else {
            if (email != null && email.length() > 0) {
                if (email.length() > 128) {
                    err = err.concat(LocStringUtil.getString(activity, R.string.EMAIL_LBL_TAG) + " " + LocStringUtil.getString(activity, R.string.SEND_INVIATION_TOO_LONG_TAG) + " ");
                    regularVer = true;
                }

                if (!Lib.IsEmailValid(email)) {
                    err = err.concat(email + " " + LocStringUtil.getString(activity, R.string.SEND_INVIATION_EMAIL_INVALID_TAG) + " ");
                    regularVer = true;
                }
            }

        }

        if (regularVer) {
            Lib.ShowSimpleAlertDialog(activity,
                    LocStringUtil.getString(activity, R.string.ERROR_LBL_TAG),
                    err,
                    LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
        }

        return regularVer;
    }

    // Validates the address form and consent, plus the recipient's email and phone when
    // showAskForAddress is set. Labels of missing fields are joined with ", ", the last separator
    // is cut, and a singular or plural required phrase is added; street 2 is optional. Missing
    // city and zip give the two labels joined with the plural phrase. Unchecked consent with
    // nothing missing shows the consent message instead, and missing fields take priority over
    // consent.
    public boolean errorsExist(String street1, String street2, String city, String state, String zip,
                               String country, boolean consentChecked) {
        String msg1 = "";

        boolean err = false;
        int k = 0;

        try
        {
            // These labels come from SamplesFragment.sampleViews, while the screen's labels come
            // from jsonAllInfo.
            JSONObject jsonSelectProspect2 = SamplesFragment.sampleViews.getJSONObject("SelectProspectPage2");

            if (street1 == null || street1.length() == 0) {
                msg1 = msg1.concat(jsonSelectProspect2.getString("Street1Label") + ", ");
                err = true;
                k++;
            }
            if (city == null || city.length() == 0) {
                msg1 = msg1.concat(jsonSelectProspect2.getString("CityLabel") + ", ");
                err = true;
                k++;
            }
            if (state == null || state.trim().isEmpty()) {
                msg1 = msg1.concat(jsonSelectProspect2.getString("StateLabel") + ", ");
                err = true;
                k++;
            }
            if (zip == null || zip.length() == 0) {
                msg1 = msg1.concat(jsonSelectProspect2.getString("ZipCodeLabel") + ", ");
                err = true;
                k++;
            }
            if (country == null || country.length() == 0) {
                msg1 = msg1.concat(jsonSelectProspect2.getString("CountryLabel") + ", ");
                err = true;
                k++;
            }

            if (!consentChecked) {
                err = true;
            }

            if (showAskForAddress) {
                if (invitationItem.email == null || invitationItem.email.isEmpty()) {
                    msg1 = msg1.concat(LocStringUtil.getString(activity, R.string.EMAIL_ADDRESS) + ", ");
                    err = true;
                    k++;
                } else if(invitationItem.email.length() > 128 || !Lib.IsEmailValid(invitationItem.email)) {
                    msg1 = msg1.concat(LocStringUtil.getString(activity, R.string.EMAIL_ADDRESS) + ", ");
                    err = true;
                    k++;
                }

                if (invitationItem.telephone == null || invitationItem.telephone.isEmpty()) {
                    msg1 = msg1.concat(LocStringUtil.getString(activity, R.string.MOBILE_PHONE_NUMBER) + ", ");
                    err = true;
                    k++;
                }
            }

            if (err) {
                if (k > 0) {
                    msg1 = msg1.substring(0, msg1.length() - 2);

                    if (k == 1) {
                        msg1 += " " + LocStringUtil.getString(activity, R.string.ADD_HELPER_DIST_ID_REQUIRED_TAG);
                    } else {
                        msg1 += " " + LocStringUtil.getString(activity, R.string.VALIDATE_ARE_REQUIRED_STR);
                    }
                } else if(!consentChecked) {
                    msg1 = LocStringUtil.getString(activity, R.string.CONSENT_UNCHECKED_MSG);
                }

                Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.ERROR_LBL_TAG), msg1,
                        LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return err;
    }

    // Hides the keyboard for the tracked field; with no tracked field nothing happens.
    private void keyboardToolbarEntryCloseCB() {
        try {
            if (fieldInFocus != null) {
                Lib.hideSoftKeyboard(activity, fieldInFocus);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Moves focus to the field after the tracked one in fields, or closes the keyboard when the
    // tracked field is the last one. With fields [first, last, phone, email] and focus on phone,
    // email gets focus next. Without a tracked field, or with one not in the list, nothing
    // happens.
    private void keyboardToolbarEntryNextCB() {
        try {
            int i = 0;
            for (EditText t : fields) {
                if (t == fieldInFocus) {
                    i++;
                    if (i < fields.size()) {
                        EditText next = fields.get(i);
                        next.requestFocus();
                    } else {
                        keyboardToolbarEntryCloseCB();
                    }
                    return;
                }
                i++;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Records the chosen method and saves its server tag as the default, which later confirmation
    // screens preselect.
    private void setUseMethodType(SendByMethodType sendByMethodType, String key) {
        sendByMethodTypeKey = key;

        Globals.setInviteSendToKeyDefaultMethod(activity, sendByMethodType.serverTag);
    }

    // Decides whether the reminder row makes sense. It never does for events. Otherwise it does
    // when nothing is checked, or when exactly one member is checked without a reminder already
    // scheduled, either as a date or as date text. Counting stops at the second checked member.
    // Example: one checked member with a stored date gives false.
    private boolean askForReminder() {
        if (sendType == Types.SendType.EVENT) {
            return false;
        }

        int checkedCount = 0;
        boolean isDateThere = false;

        ArrayList<MemberSendItem> sendMembers = (filteredMembers != null) ? filteredMembers : members;

        for (MemberSendItem sendItem : sendMembers) {
            if (sendItem.checked) {
                checkedCount++;
                if (checkedCount > 1) {
                    break;
                }

                if (sendItem.getReminderScheduleDateTime() != null ||
                        (sendItem.getReminderScheduleDateTimeStr() != null && !sendItem.getReminderScheduleDateTimeStr().isEmpty())) {
                    isDateThere = true;
                }
            }
        }

        return checkedCount == 0 || (checkedCount == 1 && !isDateThere);
    }

    // Finds the map key whose method has the same tag, or returns "" when none matches. HashMap
    // order is unspecified, so if two entries shared a tag either one could be returned.
    private String getSendByMethodTypeKey(SendByMethodType sendByMethodType) {
        for (Map.Entry<String, SendByMethodType> entry : sendToMethodTypes.entrySet()) {
            SendByMethodType val = entry.getValue();
            String key = entry.getKey();

            if (sendByMethodType.tag == val.tag) {
                return key;
            }
        }
        return "";
    }

    // Value for key in a flat JSON object; a missing key throws inside and leaves "".
    private String messageTemplateKeyToValue(JSONObject selectedLanguage, String key) {
        String str = "";
        if (selectedLanguage != null) {
            try {
                str = selectedLanguage.getString(key);
                if (str == null) {
                    str = "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return str;
    }

    // Display text for a language key: the first object whose language equals key gives its Local
    // text, else its text, else its English text. No match gives "".
    private String languageTemplateKeyToValue(JSONArray selectedLanguage, String key) {
        String str = "";
        if (selectedLanguage != null) {
            for (int i = 0; i < selectedLanguage.length(); i++) {
                try {
                    JSONObject jsonObject = selectedLanguage.getJSONObject(i);
                    if (jsonObject.has("language")) {
                        String val = jsonObject.getString("language");
                        if (val.equals(key)) {
                            if (jsonObject.has("Local")) {
                                str = jsonObject.getString("Local");
                            } else if (jsonObject.has("text")) {
                                str = jsonObject.getString("text");
                            } else {
                                str = jsonObject.getString("English");
                            }
                            return str;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return str;
    }

    // Reverse lookup in a flat object: returns the first key, in the object's iteration order,
    // whose value equals text, or "" when none does.
    private String messageTemplateValueToKey(JSONObject selectedLanguage, String text) {
        String str = "";
        if (selectedLanguage != null) {
            for (Iterator iterator = selectedLanguage.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                try {
                    str = (String) selectedLanguage.get(key);

                    if (str.equals(text)) {
                        return key;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    // Reverse of languageTemplateKeyToValue: each object is matched only on its first present text
    // field, in the order Local, text, English, and the matching object's language is returned.
    private String languageTemplateValueToKey(JSONArray selectedLanguage, String text) {
        String str = "";

        if (selectedLanguage != null) {
            for (int i = 0; i < selectedLanguage.length(); i++) {
                try {
                    JSONObject jsonObject = selectedLanguage.getJSONObject(i);
                    if (jsonObject.has("Local")) {
                        str = jsonObject.getString("Local");
                        if (str.equals(text)) {
                            return jsonObject.getString("language");
                        }
                    } else if (jsonObject.has("text")) {
                        str = jsonObject.getString("text");
                        if (str.equals(text)) {
                            return jsonObject.getString("language");
                        }
                    } else if (jsonObject.has("English")) {
                        str = jsonObject.getString("English");
                        if (str.equals(text)) {
                            return jsonObject.getString("language");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    // Localized label for a send method tag; an unknown tag gives "".
    public static String getStringFromSendToMethodTag(Context context, int sendToMethodTag) {
        String str = "";
        switch (sendToMethodTag) {
            case Constants.sendToMethodTypeTextTag:
                str = LocStringUtil.getString(context, R.string.TEXT_LBL2_TAG);
                break;
            case Constants.sendToMethodTypeEmailTag:
                str = LocStringUtil.getString(context, R.string.EMAIL_LBL_TAG);
                break;
            case Constants.sendToMethodTypeWhatsAppTag:
                str = LocStringUtil.getString(context, R.string.WHATSAPP_LBL_TAG);
                break;
            case Constants.sendToMethodTypeFacebookMessengerTag:
                str = LocStringUtil.getString(context, R.string.FB_MESSENGER_LBL_TAG);
                break;
            case Constants.sendToMethodTypeLineChatTag:
                str = LocStringUtil.getString(context, R.string.LINE_CHAT_LBL_TAG);
                break;
            case Constants.sendToMethodTypeWeChatTag:
                str = LocStringUtil.getString(context, R.string.WE_CHAT_LBL_TAG);
                break;
            case Constants.sendToMethodTypeEmailServerTag:
                str = LocStringUtil.getString(context, R.string.EMAIL_SERVER_LBL_TAG);
                break;
            case Constants.sendToMethodTypeKakaoTalkTag:
                str = LocStringUtil.getString(context, R.string.KAKAO_TALK_LBL_TAG);
                break;
            case Constants.sendToMethodTypeGoogleVoiceTag:
                str = LocStringUtil.getString(context, R.string.GOOGLE_VOICE_APP_LBL_TAG);
                break;
            case Constants.sendToMethodTypeTelegramTag:
                str = LocStringUtil.getString(context, R.string.TELEGRAM_APP_LBL_TAG);
                break;
            case Constants.sendToMethodTypeViberTag:
                str = LocStringUtil.getString(context, R.string.VIBER_APP_LBL_TAG);
                break;
        }
        return str;
    }

    // Starts filling the recipient from a picked contact. All members are unchecked and the picked
    // member forgotten, the origin is marked as a device contact, and the phone and email fields
    // are cleared. A new recipient gets the trimmed names. The first non-empty list then starts
    // the chain: phones, else emails, else addresses when an address is wanted. A contact with
    // none of these just leaves its names in the fields, and any exception shows the generic
    // error.
    private void handleContactInfo(Person contactInfo) {
        try {
            for (int i = 0; i < members.size(); i++) {
                MemberSendItem sendItem = members.get(i);
                sendItem.checked = false;
            }

            selectedExistingProspect = null;
            isNewProspectDeviceContact = true;

            EditText editText = null, editText1 = null, editText2 = null, editText3 = null;

            try {
                editText1 = parentView.findViewById(R.id.firstNameTEId);
                editText2 = parentView.findViewById(R.id.lastNameTEId);
                editText3 = parentView.findViewById(R.id.emailTEId);
                editText = parentView.findViewById(R.id.telephoneTEId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String firstName = "", lastName = "";

            if (editText != null) {
                editText.setText("");
            }
            if(editText3 != null) {
                editText3.setText("");
            }

            invitationItem = new InvitationItem();

            if (contactInfo != null) {
                if (contactInfo.getFirstName() != null) {
                    firstName = contactInfo.getFirstName().trim();
                }
                if (contactInfo.getLastName() != null) {
                    lastName = contactInfo.getLastName().trim();
                }
                if (editText1 != null) {
                    editText1.setText(firstName);
                }
                if (editText2 != null) {
                    editText2.setText(lastName);
                }

                invitationItem.firstName = firstName;
                invitationItem.lastName = lastName;


                if (contactInfo.telephones != null && contactInfo.telephones.size() > 0) {
                    showTelephonesDialog(contactInfo);
                } else if (contactInfo.emails != null && contactInfo.emails.size() > 0) {
                    showEmailsDialog(contactInfo);
                } else if (contactInfo.addresses != null && contactInfo.addresses.size() > 0 && showAskForAddress) {
                    showAddressesDialog(contactInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError();
        }
    }

    // Re-tints the continue button of the current screen and redraws the current step, so new
    // brand colors are used.
    @Override
    public void updateBranding() {
        super.updateBranding();

        Button continueBtn = parentView.findViewById(R.id.btn_continue);
        ViewCompat.setBackgroundTintList(continueBtn, ColorStateList.valueOf(Branding.clientColor));
        displayViewsWithOrder();
    }

    private void setHelpTag(int tag, int delay) {

    }

    // Receives the send data map, with the keys eventId, invitationItem, membersPtr,
    // reminderScheduleDateTime, method, methodApp, memberId, templateId and mCustomMsg, together
    // with this fragment.
    public interface SendViewListener {
        void onSendReady(HashMap<String, Object> dataObj, Fragment fragment);
    }
}
