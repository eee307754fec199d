/*
 * Edits one prospect member and sends the changes to the server. onCreateView reads the member,
 * the flag URL prefix and the country and language lists from the arguments, and initViews then
 * builds a working copy, fills the form and wires the listeners. Edits to the state and the
 * reminder go straight onto the working copy. The text fields are copied in only on save, after
 * validation and before the modify request is sent. The untouched original is the baseline for the
 * unsaved-changes prompt on back. The countries and languages maps serve both for display names
 * and for turning a chosen name back into an abbreviation. Save, delete and external reminder
 * results go out through MemberEditFragmentListener.
 */
package com.pridalor.nm.view.prospects;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.ProspectState;
import com.pridalor.nm.model.StringSerializable;
import com.pridalor.nm.model.message.MemberDeleteMessage;
import com.pridalor.nm.model.message.MemberModifyMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.Countries;
import com.pridalor.nm.model.rest.response.Language;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;
import com.pridalor.nm.view.commons.custom.CustomBottomSheetListView;
import com.pridalor.nm.view.commons.custom.CustomClientImageView;
import com.pridalor.nm.view.prospects.helper.ProspectStateHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The caller attaches a MemberEditFragmentListener with setListener. Without one, a successful
 * save still closes the screen, but a successful delete only hides the keyboard.
 */
public class MemberEditFragment extends ExtFragment {
    private TextView tvSave;

    /**
     * Original member as passed in the arguments and never written afterwards. It is the baseline
     * for hasMemberInfoChanged and supplies the id that onMemberChangedReminder matches on.
     */
    private MemberItem detailMember;
    /**
     * Working copy made in initViews. State and reminder changes land here at once, and text
     * fields only in sendMemberModifyMsg. modifyMember sends this object and the listener receives
     * it.
     */
    private MemberItem detailMemberToEdit;

    /**
     * One two-key map per language, with keys "name" and "abbr", in the order of languagesArray.
     * It is null when building it threw, for example when the argument list was missing, and null
     * hides the language row.
     */
    private ArrayList<HashMap<StringSerializable, StringSerializable>> languages;
    /**
     * Maps country abbreviation to country name. It is null when building it threw, and null hides
     * the country row. A repeated abbreviation keeps the later name.
     */
    private HashMap<StringSerializable, StringSerializable> countries;
    private ArrayList<Language> languagesArray;
    private ArrayList<Countries> countriesArray;

    /**
     * Traversal order for the keyboard toolbar's Next button: first name, last name, phone, email,
     * notes.
     */
    private ArrayList<EditText> fields;

    /**
     * Prefix for flag image URLs in the country picker.
     */
    private String flagBaseUrl;

    private ServiceApiHelper serviceApiHelperDeleteMembers;
    private ServiceApiHelper serviceApiHelperModifyMembers;

    private FragmentActivity activity;
    private MemberEditFragmentListener listener;
    /**
     * Last of the fields to gain focus. It is set on gaining focus and is not cleared when focus
     * leaves.
     */
    private EditText fieldInFocus;

    private EditText etFirstName;
    private ImageView ivState;
    private View backgroundState;
    private View parentState;
    private EditText etLastName;
    private EditText etPhone;
    private EditText etEmail;
    private EditText etCountry;
    private EditText etLanguage;
    private EditText etNotes;
    private View bottomNavToolbar;
    private CustomClientImageView ivBell;
    private TextView followUpTXDate;
    /**
     * Remembers the last keyboard state seen, so the layout listener toggles the toolbars only
     * when that state changes, not on every layout pass.
     */
    private boolean keyboardIsOpen;
    /**
     * Kept in a field so that both onDestroyView and the detach callback can remove the same
     * listener instance.
     */
    private ViewTreeObserver.OnGlobalLayoutListener treeObserver;

    /**
     * The bundle keys used here must match those read back in onCreateView.
     */
    public static MemberEditFragment newInstance(MemberItem member, String flagBaseURL,
                                                 ArrayList<Language> languages,
                                                 ArrayList<Countries> countries) {

        Bundle args = new Bundle();
        args.putParcelable("MemberItem", member);
        args.putString("FlagBaseURL", flagBaseURL);
        args.putParcelableArrayList("Languages", languages);
        args.putParcelableArrayList("Countries", countries);

        MemberEditFragment fragment = new MemberEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // parentView has to exist before initViews runs, because every lookup there goes through
        // it.
        parentView = inflater.inflate(R.layout.fragment_member_edit, container, false);
        onReady();

        // Arguments must be read before initViews, which copies detailMember and builds the lookup
        // maps from the two lists.
        Bundle bundle = getArguments();
        if (bundle != null) {
            detailMember = bundle.getParcelable("MemberItem");
            flagBaseUrl = bundle.getString("FlagBaseURL");
            languagesArray = bundle.getParcelableArrayList("Languages");
            countriesArray = bundle.getParcelableArrayList("Countries");
        }

        initViews();
        return parentView;
    }

    @Override
    public void onDestroyView() {
        // Removed before treeObserver is nulled below, since removal needs the same instance that
        // was added.
        parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);

        // A helper exists only once a delete or save has been sent, so stopCall is issued only for
        // calls that were started.
        if (serviceApiHelperDeleteMembers != null) {
            serviceApiHelperDeleteMembers.stopCall();
        }

        if (serviceApiHelperModifyMembers != null) {
            serviceApiHelperModifyMembers.stopCall();
        }

        // Everything is released only after stopCall, because the helpers must still be referenced
        // for that to work.
        languages = null;
        countries = null;
        languagesArray = null;
        countriesArray = null;
        fields = null;
        flagBaseUrl = null;
        ivState = null;
        backgroundState = null;
        parentState = null;
        fieldInFocus = null;
        etFirstName = null;
        etLastName = null;
        etPhone = null;
        etEmail = null;
        etCountry = null;
        etLanguage = null;
        etNotes = null;
        followUpTXDate = null;
        bottomNavToolbar = null;
        detailMember = null;
        detailMemberToEdit = null;
        activity = null;
        listener = null;
        treeObserver = null;
        serviceApiHelperDeleteMembers = null;
        serviceApiHelperModifyMembers = null;
        tvSave = null;
        parentView = null;

        super.onDestroyView();
    }

    @Override
    public void onBackPressed() {

        // With unsaved changes, Yes runs the full save, which leaves only after the server
        // succeeds and stays on validation errors. No leaves without saving. Each button cancels
        // the dialog that it finds in the clicked view's tag.
        if (hasMemberInfoChanged()) {
            Lib.ShowAlertDialog(getActivity(), null, LocStringUtil.getString(getActivity(), R.string.SAVE_CHANGES_MSG),
                    LocStringUtil.getString(getActivity(), R.string.YES_LBL_TAG),
                    LocStringUtil.getString(getActivity(), R.string.NO_LBL_TAG),
                    new OnOneClickListener() {
                        @Override
                        public void onOneClick(View view) {
                            sendMemberModifyMsg();
                            ((Dialog) view.getTag()).cancel();
                        }
                    }, new OnOneClickListener() {
                        @Override
                        public void onOneClick(View view) {
                            MemberEditFragment.this.onBack();
                            ((Dialog) view.getTag()).cancel();
                        }
                    });
        } else {
            onBack();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // activity stays null for any other context type. Most label lookups, dialogs and requests
        // use it.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Despite its name, this holds the night-mode bits of the current resources' uiMode, not
        // of newConfig. Both YES and NO trigger a recolor, so only an undefined mode skips it.
        int orientation = getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;
        if (orientation == Configuration.UI_MODE_NIGHT_YES
                || orientation == Configuration.UI_MODE_NIGHT_NO) {
            handleDarkMode();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The working copy and the lookup maps are built before showCountry, showLanguage and the
     * field fill, all of which read them.
     */
    private void initViews() {
        Button closeBtn = parentView.findViewById(R.id.btn_left);
        Button nextBtn = parentView.findViewById(R.id.btn_right);
        View toolbar = parentView.findViewById(R.id.fl_navigation_toolbar);
        tvSave = parentView.findViewById(R.id.tv_label);
        View viewBack = parentView.findViewById(R.id.view_back);
        View viewAction = parentView.findViewById(R.id.view_action);
        View followUpView = parentView.findViewById(R.id.memberDetailEditContactFollowUpB);
        Button deleteBtn = parentView.findViewById(R.id.memberDetailEditDeleteBtn);
        etFirstName = parentView.findViewById(R.id.memberDetailFirstNameET);
        etLastName = parentView.findViewById(R.id.memberDetailLastNameET);
        ivState = parentView.findViewById(R.id.icon_prospect_state);
        backgroundState = parentView.findViewById(R.id.background_prospect_state);
        parentState = parentView.findViewById(R.id.parent_prospect_state);
        etPhone = parentView.findViewById(R.id.memberDetailEditContactPhoneET);
        etEmail = parentView.findViewById(R.id.memberDetailEditContactEmailET);
        TextView tvName = parentView.findViewById(R.id.tv_name_proscpect_detail_edit);
        followUpTXDate = parentView.findViewById(R.id.memberDetailEditContactFollowUpTVDate);
        etCountry = parentView.findViewById(R.id.memberDetailEditLocationCountryET);
        TextView tvSpinnerCountry = parentView.findViewById(R.id.tv_title_spinner_country);
        View clContentCountry = parentView.findViewById(R.id.cl_content_country);
        etLanguage = parentView.findViewById(R.id.memberDetailEditLocationLanguageET);
        View clContentLanguage = parentView.findViewById(R.id.cl_content_language);
        TextView tvSpinnerLanguage = parentView.findViewById(R.id.tv_title_spinner_language);
        etNotes = parentView.findViewById(R.id.memberDetailEditNotesET);

        bottomNavToolbar = parentView.findViewById(R.id.rl_search_toolbar);

        TextView tvTitleFirstName = parentView.findViewById(R.id.title_first_name_prospect_edit);
        TextView tvTitleLastName = parentView.findViewById(R.id.title_last_name_prospect_edit);
        TextView tvTitleEmail = parentView.findViewById(R.id.title_email_prospect_edit);
        TextView tvTitlePhone = parentView.findViewById(R.id.title_phone_prospect_edit);
        TextView tvTitleFollowReminder = parentView.findViewById(R.id.memberDetailEditFollowUpEditTV);
        ivBell = parentView.findViewById(R.id.memberDetailEditFollowUpRemindIV);

        tvSpinnerCountry.setText(LocStringUtil.getString(activity, R.string.COUNTRY_LBL_TAG));
        tvSpinnerLanguage.setText(LocStringUtil.getString(activity, R.string.LANGUAGE_LBL_TAG));
        closeBtn.setText(LocStringUtil.getString(activity, R.string.CLOSE2_LBL_TAG));
        nextBtn.setText(LocStringUtil.getString(activity, R.string.NEXT_LBL_TAG));

        tvTitleFirstName.setText(LocStringUtil.getString(activity, R.string.FIRST_NAME_LBL_TAG));
        tvTitleLastName.setText(LocStringUtil.getString(activity, R.string.LAST_NAME_LBL_TAG));
        tvTitleEmail.setText(LocStringUtil.getString(activity, R.string.EMAIL_LBL_TAG));
        tvTitlePhone.setText(LocStringUtil.getString(activity, R.string.MOBILE_NUMBER_LBL_TAG));
        tvTitleFollowReminder.setText(LocStringUtil.getString(activity, R.string.REMINDER_SET_LBL));
        ((TextView) parentView.findViewById(R.id.title_notes_prospect_edit)).setText(LocStringUtil.getString(activity, R.string.NOTES_LBL_TAG));
        deleteBtn.setText(LocStringUtil.getString(activity, R.string.DELETE_PROSPECT_LBL));

        // Edits go to this copy so that detailMember stays the unchanged baseline for the back
        // prompt.
        detailMemberToEdit = new MemberItem(detailMember);

        try {
            // For example, a Countries entry with abbr "FR" and name "France" becomes the key FR
            // with the value France.
            countries = new HashMap<>();
            for (int i = 0; i < countriesArray.size(); i++) {
                countries.put(new StringSerializable(countriesArray.get(i).getAbbr()),
                        new StringSerializable(countriesArray.get(i).getName()));
            }
        } catch (Exception ignored) {
            countries = null;
        }

        try {
            // Each language becomes its own small map instead of a single name-to-abbr map, so
            // every lookup below scans the list.
            languages = new ArrayList<>();
            for (int i = 0; i < languagesArray.size(); i++) {
                HashMap<StringSerializable, StringSerializable> hashMap = new HashMap<>();
                hashMap.put(new StringSerializable("name"), new StringSerializable(languagesArray.get(i).getName()));
                hashMap.put(new StringSerializable("abbr"), new StringSerializable(languagesArray.get(i).getAbbr()));
                languages.add(hashMap);
            }
        } catch (Exception ignored) {
            languages = null;
        }

        // heightDiff is the root view height minus the visible frame height. With a root of 2000
        // and a visible frame of 1100, the difference is 900, so the keyboard counts as open: the
        // bottom toolbar is hidden and the Close/Next toolbar is shown. The reverse happens once
        // the difference drops to 500 or less.
        treeObserver = () -> {
            // r will be populated with the coordinates of your view
            // that area still visible.

            if (parentView != null) {
                Rect r = new Rect();
                parentView.getWindowVisibleDisplayFrame(r);

                int heightDiff = parentView.getRootView()
                        .getHeight() - (r.bottom - r.top);
                if (heightDiff > 500) { // if more than 500 pixels, its probably a keyboard...
                    if (!keyboardIsOpen) {
                        shouldHideBottomToolbar(true);
                        bottomNavToolbar.setVisibility(View.VISIBLE);
                        keyboardIsOpen = true;
                    }
                } else {
                    if (keyboardIsOpen) {
                        bottomNavToolbar.setVisibility(View.GONE);
                        shouldHideBottomToolbar(false);
                        keyboardIsOpen = false;
                    }
                }
            }
        };
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(treeObserver);

        // Detaching the view removes the same global layout listener, so it also stops when the
        // view leaves the window.
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {

            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }
        });

        toolbar.setBackgroundColor(Branding.appTopToolbarColor);
        ViewCompat.setBackgroundTintList(deleteBtn, ColorStateList.valueOf(Branding.clientColor));
        // Paints the follow-up row and the state icon for the current theme. This runs before the
        // fields are filled, and setStateButton and setFollowUpInfo run again below.
        setDarkModeColors();

        viewBack.setVisibility(View.VISIBLE);
        tvSave.setText(LocStringUtil.getString(activity, R.string.SAVE_LBL_TAG));

        etFirstName.setText(detailMemberToEdit.getFirstName());
        etLastName.setText(detailMemberToEdit.getLastName());
        tvName.setText(String.format("%s %s", detailMemberToEdit.getFirstName(), detailMemberToEdit.getLastName()));
        // The state is stored as an int value on the member, and ProspectStateHelper turns it into
        // the ProspectState that holds the icon.
        setStateButton(ProspectStateHelper.getInstance().getProspectStateByValue(detailMemberToEdit.getState()));

        // Null phone or email leaves the field empty. hasMemberInfoChanged compares null as "", so
        // an untouched empty field counts as unchanged.
        if (detailMemberToEdit.getTelephone() != null) {
            etPhone.setText(detailMemberToEdit.getTelephone());
        }
        if (detailMemberToEdit.getEmail() != null) {
            etEmail.setText(detailMemberToEdit.getEmail());
        }

        setFollowUpInfo();

        // The row is shown only when the map exists and the member already has a country. When the
        // map exists but the member has none, etCountry stays empty and save stores
        // getAbbrForCountry(""), which is "US" unless some country name is empty.
        if (showCountry()) {
            clContentCountry.setVisibility(View.VISIBLE);
            if (detailMemberToEdit.getCountry() != null) {
                // An abbreviation missing from the map is shown as the raw abbreviation text. On
                // save, getAbbrForCountry finds no name equal to that text and returns "US".
                etCountry.setText(getCountryFromAbbr(detailMemberToEdit.getCountry()));
            }
            etCountry.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {
                    showCountryDialog();
                }
            });
        } else {
            clContentCountry.setVisibility(View.GONE);
        }

        if (showLanguage()) {
            clContentLanguage.setVisibility(View.VISIBLE);
            if (detailMemberToEdit.getLanguage() != null && languages != null) {
                etLanguage.setText(getLanguageFromAbbr(detailMemberToEdit.getLanguage()));
            }
            etLanguage.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {
                    showLanguageDialog();
                }
            });
        } else {
            clContentLanguage.setVisibility(View.GONE);
        }

        if (detailMemberToEdit.getNotes() != null) {
            etNotes.setText(detailMemberToEdit.getNotes());
        }

        // The back arrow goes through the same unsaved-changes prompt as system back.
        viewBack.setOnClickListener(v -> onBackPressed());

        closeBtn.setOnClickListener(v -> keyboardToolbarEntryCloseCB());
        nextBtn.setOnClickListener(v -> keyboardToolbarEntryNextCB());
        // The Save action saves directly, with no confirmation.
        viewAction.setOnClickListener(v -> sendMemberModifyMsg());
        // A new state only updates the working copy and the icon. It reaches the server on the
        // next save. Picking the current state again changes nothing.
        parentState.setOnClickListener(v -> showChangeProspectStateDialog(state -> {
            if (detailMemberToEdit.getState() != state) {
                detailMemberToEdit.setState(state);
                setStateButton(ProspectStateHelper.getInstance().getProspectStateByValue(state));
            }
        }));
        followUpView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // With no reminder yet, the picker opens at the next whole hour. At 14:37, adding
                // one hour gives 15:37, and zeroing minutes, seconds and milliseconds gives 15:00.
                Calendar deliveryDate;

                if (detailMemberToEdit.getReminderScheduleDateTime() != null) {
                    deliveryDate = detailMemberToEdit.getReminderScheduleDateTime();
                } else {
                    deliveryDate = Calendar.getInstance();
                    deliveryDate.add(Calendar.HOUR, 1);
                    deliveryDate.set(Calendar.MINUTE, 0);
                    deliveryDate.set(Calendar.SECOND, 0);
                    deliveryDate.set(Calendar.MILLISECOND, 0);
                }

                showDateTimeSliderDialog(deliveryDate);
            }
        });
        // Confirming sends a delete request for this member's id alone. No passes a null listener.
        deleteBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                OnOneClickListener deleteProspectListener = new OnOneClickListener() {
                    public void onOneClick(View v) {
                        List<Integer> memberIds = new ArrayList<>();
                        memberIds.add(detailMemberToEdit.getMemberId());
                        deleteMembers(memberIds);
                        ((Dialog) v.getTag()).cancel();
                    }
                };

                String memberName = detailMemberToEdit.getFirstName() + " " + detailMemberToEdit.getLastName();
                String msg = String.format(LocStringUtil.getString(activity, R.string.DELETE_CONFIRM_FORMAT_MSG_TAG), memberName);
                Lib.ShowAlertDialog(activity, LocStringUtil.getString(activity, R.string.DELETE_LBL_TAG),
                        msg, LocStringUtil.getString(activity, R.string.YES_LBL_TAG), LocStringUtil.getString(activity, R.string.NO_LBL_TAG),
                        deleteProspectListener, null);
            }
        });

        // The order of this list is the Next order. Country and language are not included, because
        // they open pickers instead of taking typing.
        fields = new ArrayList<>();
        fields.add(etFirstName);
        fields.add(etLastName);
        fields.add(etPhone);
        fields.add(etEmail);
        fields.add(etNotes);
        for (EditText e : fields) {
            // Only gaining focus is recorded, so fieldInFocus keeps the last field that gained
            // focus even after focus moves elsewhere.
            e.setOnFocusChangeListener((view, b) -> {
                if (b) {
                    fieldInFocus = (EditText) view;
                }
            });
        }
    }

    private void handleDarkMode() {
        setDarkModeColors();
    }

    /**
     * A time before now is rejected with a message and nothing is stored. A valid time is stored
     * on the copy both as a Calendar and as the printable "date time" string that setFollowUpInfo
     * shows. Any exception shows the error dialog, which then goes back.
     */
    private void showDateTimeSliderDialog(Calendar deliveryDate) {
        Lib.showDateTimePicker(activity, deliveryDate, new Lib.SelectedDateListener() {
            @Override
            public void onSelectedDate(Calendar selectedDate) {
                try {
                    if (selectedDate.before(Calendar.getInstance())) {
                        Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.NEW_DATE_FUTURE_FAIL_MSG_TAG));
                    } else {
                        String date = Lib.DateTimeCalendarToLocalPrintable3(selectedDate);
                        String time = Lib.DateTimeCalendarToLocalTime2(selectedDate);
                        String reminderText = date + " " + time;
                        if (detailMemberToEdit != null) {
                            detailMemberToEdit.setReminderScheduleDateTime(selectedDate);
                            detailMemberToEdit.setReminderScheduleDateTimeStr(reminderText);
                        }
                        setFollowUpInfo();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    onError();
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    /**
     * labels has one entry per available state, and index is its position for the current state,
     * defaulting to 0 when none matches. icons gets an entry only for states with an image URL or
     * a drawable id other than -1. The chosen position is turned back into a state value through
     * the same states list.
     */
    private void showChangeProspectStateDialog(ChangeProspectStatusDialogListener listener) {
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<SelectableListAdapter.ListItemIcons> icons = new ArrayList<>();
        List<ProspectState> states = ProspectStateHelper.getInstance().getAvailableStates();
        int index = 0;
        for (int i = 0; i < states.size(); i++) {
            ProspectState item = states.get(i);
            labels.add(item.getLabel());
            if (item.getImage() != null) {
                icons.add(new SelectableListAdapter.ListItemIcons(item.getImage()));
            } else if (item.getImageDrawable() != -1){
                icons.add(new SelectableListAdapter.ListItemIcons(item.getImageDrawable(), false));
            }

            if (detailMemberToEdit.getState() == item.getValue()) {
                index = i;
            }
        }

        ChangeStatusProspectDialog dialog = new ChangeStatusProspectDialog();
        dialog.setListener(selectedPos -> {
            int selectedStatus = states.get(selectedPos).getValue();
            listener.onStatusSelected(selectedStatus);
        });
        dialog.setProspectStates(labels, icons, index);
        dialog.show(getChildFragmentManager(), ChangeStatusProspectDialog.class.getSimpleName());
    }

    /**
     * Nothing opens when the countries map failed to build.
     */
    private void showCountryDialog() {
        if (countries != null) {

            String countrySelection = getCountryFromAbbr(detailMemberToEdit.getCountry());
            ArrayList<String> countriesArray = getCountries();
            Collections.sort(countriesArray);

            ArrayList<SelectableListAdapter.ListItemIcons> flags = new ArrayList<>();

            for (String countryName : countriesArray) {
                String abbr = getAbbrForCountry(countryName);
                // Builds the flag URL from the abbreviation. For FR, this is flagBaseUrl +
                // "/fr50.png".
                String flagURL = flagBaseUrl + "/" + abbr.toLowerCase() + "50.png";
                flags.add(new SelectableListAdapter.ListItemIcons(flagURL));
            }

            // indexOf gives -1 when the current name is not in the sorted list, for example when
            // the raw abbreviation is being shown.
            int cSelection = countriesArray.indexOf(countrySelection);

            CustomBottomSheetListView cc = new CustomBottomSheetListView(activity, null,
                    LocStringUtil.getString(activity, R.string.CHOOSE_COUNTRY),
                    countriesArray,
                    null,
                    flags,
                    false,
                    true,
                    false,
                    cSelection,
                    pickerPosition -> {
                        // Picking a country only changes the visible text. sendMemberModifyMsg
                        // turns the name back into an abbreviation.
                        etCountry.setText(countriesArray.get(pickerPosition));
                    });
            cc.show();
        }
    }

    /**
     * This works like the country picker but without flags. Here too, the pick only sets the text,
     * and the selection is -1 when the current name is not listed.
     */
    private void showLanguageDialog() {
        if (languages != null) {
            String languageSelection = getLanguageFromAbbr(detailMemberToEdit.getLanguage());
            ArrayList<String> languagesUI = getLanguages();
            Collections.sort(languagesUI);
            int lSelection = languagesUI.indexOf(languageSelection);

            CustomBottomSheetListView cc = new CustomBottomSheetListView(activity, null,
                    LocStringUtil.getString(activity, R.string.CHOOSE_LANGUAGE),
                    languagesUI,
                    null,
                    null,
                    false,
                    true,
                    false,
                    lSelection,
                    pickerPosition -> {
                        etLanguage.setText(languagesUI.get(pickerPosition));
                    });
            cc.show();
        }
    }

    /**
     * Decided once in initViews, which sets the row's visibility.
     */
    private boolean showCountry() {
        return countries != null && detailMemberToEdit.getCountry() != null;
    }

    private boolean showLanguage() {
        return languages != null && detailMemberToEdit.getLanguage() != null;
    }

    /**
     * This also runs from onConfigurationChanged, so failures are printed rather than thrown.
     */
    private void setDarkModeColors() {
        try {
            setFollowUpInfo();
            setStateButton(ProspectStateHelper.getInstance().getProspectStateByValue(detailMemberToEdit.getState()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Success only calls onMemberDeleted, and leaving the screen is up to the listener. Both
     * message and HTTP failures go to onFailureResponse.
     */
    private void deleteMembers(List<Integer> membersArray) {
        RequestObject requestObject = new RequestObject(MemberDeleteMessage.create(membersArray), Constants.MsgTypeMemberDelete);
        serviceApiHelperDeleteMembers = ServiceApiHelper.getInstance(activity);
        serviceApiHelperDeleteMembers.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject responseMsg) {
                onMemberDeleted();
            }

            @Override
            public void onMsgFailure(String failureMsg) {
                onFailureResponse();
            }

            @Override
            public void onHttpFailure() {
                onFailureResponse();
            }
        });
    }

    /**
     * Sends the working copy as it stands, so sendMemberModifyMsg must copy the field values into
     * it first.
     */
    private void modifyMember() {
        RequestObject requestObject = new RequestObject(MemberModifyMessage.create(detailMemberToEdit), Constants.MsgTypeMemberModify);
        serviceApiHelperModifyMembers = ServiceApiHelper.getInstance(activity);
        serviceApiHelperModifyMembers.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject responseMsg) {
                onMemberModified(responseMsg);
            }

            @Override
            public void onMsgFailure(String failureMsg) {
                onFailureResponse();
            }

            @Override
            public void onHttpFailure() {
                onFailureResponse();
            }
        });
    }

    private void onMemberModified(JSONObject responseMsg) {
        // Local broadcast that the content changed, sent before the listener is told.
        Intent intent = new Intent("MSG_CONTENT_CHANGED");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

        String propsectStreamMsg = null;
        try {
            // A response without "Text" leaves the message null, and null is what the listener
            // receives.
            propsectStreamMsg = responseMsg.getString("Text");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // getCurrentFocus can return null, and any exception from hiding the keyboard is
            // printed rather than thrown.
            Lib.hideSoftKeyboard(activity, activity.getCurrentFocus());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (listener != null) {
            listener.onMemberUpdated(detailMemberToEdit, propsectStreamMsg);
        }

        onBack();
    }

    /**
     * Unlike onMemberModified, this neither broadcasts nor calls onBack.
     */
    private void onMemberDeleted() {
        try {
            Lib.hideSoftKeyboard(activity, activity.getCurrentFocus());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (listener != null) {
            listener.onMemberDeleted(detailMemberToEdit);
        }
    }

    /**
     * When the activity is visible, the progress is removed and an error dialog is shown.
     * Otherwise only the inherited pendingPop flag is set.
     */
    private void onFailureResponse() {
        try {
            if (NmApplication.isActivityVisible()) {
                Lib.RemoveProgress();
                Lib.ShowErrorAlertDialog(activity, null, false);
            } else {
                pendingPop = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Both OK and dismissing the dialog run backBtnCB.
     */
    private void onError() {
        Lib.ShowAlertDialog(activity, null, LocStringUtil.getString(activity, R.string.ERROR_MSG),
                LocStringUtil.getString(activity, R.string.OK_LBL_TAG), new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        ((Dialog) v.getTag()).cancel();
                        MemberEditFragment.this.backBtnCB();
                    }
                }, dialog -> backBtnCB());
    }

    private void onBack() {
        FragmentUtil.remove(activity);
    }

    public void setListener(MemberEditFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Draws an oval in the client color behind the icon. An image URL takes precedence over a
     * drawable id, and either one is tinted white. A null state throws inside the try, so the icon
     * is left unchanged.
     */
    private void setStateButton(ProspectState prospectState) {
        try {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Branding.clientColor);
            shape.setShape(GradientDrawable.OVAL);
            backgroundState.setBackground(shape);

            if (prospectState.getImage() != null && !prospectState.getImage().isEmpty()) {
                Lib.loadImage(ivState, prospectState.getImage());
                ImageViewCompat.setImageTintList(ivState, ColorStateList.valueOf(Color.WHITE));
            } else if (prospectState.getImageDrawable() != -1) {
                Picasso.get().load(prospectState.getImageDrawable()).into(ivState);
                ImageViewCompat.setImageTintList(ivState, ColorStateList.valueOf(Color.WHITE));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The label comes only from the reminder string, not from the Calendar. A null or empty string
     * shows " None" and the inactive bell, while any other string shows the active bell tinted
     * with the client color.
     */
    private void setFollowUpInfo() {
        if (detailMemberToEdit.getReminderScheduleDateTimeStr() == null || detailMemberToEdit.getReminderScheduleDateTimeStr().equals("")) {
            followUpTXDate.setText(String.format(" %s", LocStringUtil.getString(activity, R.string.NONE_LBL_TAG)));
            followUpTXDate.setTextColor(Branding.clientColor);
            ivBell.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_bell));
            ivBell.setUseClientColor(false);
        } else {
            followUpTXDate.setText(String.format(" %s", detailMemberToEdit.getReminderScheduleDateTimeStr()));
            followUpTXDate.setTextColor(Branding.clientColor);
            ivBell.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_bell_active));
            ivBell.setUseClientColor(true);
        }
    }

    /**
     * Matches on the original member's id. For this member, only the Calendar is set on the copy,
     * and the listener is told at once with a null message. For any other id, the update is
     * forwarded unchanged.
     */
    public void onMemberChangedReminder(int memberId, Calendar reminder) {
        if (detailMemberToEdit != null && detailMember.getMemberId() == memberId) {
            detailMemberToEdit.setReminderScheduleDateTime(reminder);
            setFollowUpInfo();
            if (listener != null) {
                listener.onMemberUpdated(detailMemberToEdit, null);
            }
        } else {
            if (listener != null) {
                listener.onMemberUpdatedReminder(memberId, reminder);
            }
        }
    }

    /**
     * Does nothing until one of the fields has gained focus.
     */
    private void keyboardToolbarEntryCloseCB() {
        if (fieldInFocus != null) {
            Lib.hideSoftKeyboard(getActivity(), fieldInFocus);
        }
    }

    /**
     * Finds the focused field's position and moves focus one step along fields. With focus on
     * phone, at position 2, count becomes 3 and email gets focus. From notes, the last one, the
     * keyboard is hidden instead. If fieldInFocus is null or not in the list, nothing happens.
     */
    private void keyboardToolbarEntryNextCB() {

        try {
            int count = 0;
            for (EditText field : fields) {
                if (field == fieldInFocus) {
                    count++;
                    if (count < fields.size()) {
                        EditText newFocus = fields.get(count);
                        newFocus.requestFocus();
                    } else {
                        keyboardToolbarEntryCloseCB();
                    }
                    break;
                }
                count++;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void sendMemberModifyMsg() {
        String newFirstName = etFirstName.getText().toString().trim();
        String newLastName = etLastName.getText().toString().trim();
        String newEmail = etEmail.getText().toString().trim();
        String newPhone = etPhone.getText().toString().trim();

        // errorsExist has already shown the dialog, so returning here just keeps the screen open.
        if (errorsExist(newFirstName, newLastName, newEmail, newPhone)) {
            return;
        }

        detailMemberToEdit.setFirstName(newFirstName);
        detailMemberToEdit.setLastName(newLastName);
        detailMemberToEdit.setEmail(newEmail);
        detailMemberToEdit.setTelephone(newPhone);
        // Names are turned back into abbreviations. An empty or unknown country becomes "US", and
        // an empty or unknown language becomes "en". Notes are stored untrimmed.
        detailMemberToEdit.setCountry(getAbbrForCountry(etCountry.getText().toString()));
        detailMemberToEdit.setLanguage(getAbbrForLanguage(etLanguage.getText().toString()));
        detailMemberToEdit.setNotes(etNotes.getText().toString());

        // The request runs asynchronously, and the keyboard is hidden straight after it is sent,
        // without waiting for the reply.
        modifyMember();

        try {
            Lib.hideSoftKeyboard(activity, activity.getCurrentFocus());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether anything differs from detailMember: the trimmed name, email and phone, the
     * country and language abbreviations, the untrimmed notes, the reminder and the state. A null
     * text field on detailMember counts as empty, and a null country or language as the lookup
     * default. If any step throws, it reports no change, so back navigation then leaves without
     * asking.
     */
    private boolean hasMemberInfoChanged() {
        try {
            String newFirstName = etFirstName.getText().toString().trim();
            String newLastName = etLastName.getText().toString().trim();
            String newEmail = etEmail.getText().toString().trim();
            String newPhone = etPhone.getText().toString().trim();
            String newCountry = getAbbrForCountry(etCountry.getText().toString());
            String newLanguage = getAbbrForLanguage(etLanguage.getText().toString());
            String newNotes = etNotes.getText().toString();
            Calendar newReminder = detailMemberToEdit.getReminderScheduleDateTime();

            if (orEmpty(detailMember.getFirstName()).equals(newFirstName)
                    && orEmpty(detailMember.getLastName()).equals(newLastName)
                    && orEmpty(detailMember.getEmail()).equals(newEmail)
                    && orEmpty(detailMember.getTelephone()).equals(newPhone)
                    && newCountry.equals(detailMember.getCountry() != null ? detailMember.getCountry() : getAbbrForCountry(""))
                    && newLanguage.equals(detailMember.getLanguage() != null ? detailMember.getLanguage() : getAbbrForLanguage(""))
                    && orEmpty(detailMember.getNotes()).equals(newNotes)
                    && ((detailMember.getReminderScheduleDateTime() == null && newReminder == null) ||
                    (detailMember.getReminderScheduleDateTime() != null && newReminder != null)) &&
                    ((detailMember.getReminderScheduleDateTime() != null && newReminder != null) ? newReminder.equals(detailMember.getReminderScheduleDateTime()) : true) &&
                    detailMember.getState() == detailMemberToEdit.getState()) {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Lets null member values compare equal to empty field text.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * All failed checks add to one message, so a single dialog lists every problem. The rules are:
     * at least one of the two names is required, each name is at most 16 characters, and a
     * non-empty email must be at most 128 characters and pass Lib.IsEmailValid. For a 17-character
     * first name and an empty last name, only the first-name message appears.
     */
    private boolean errorsExist(String newFirstName, String newLastName, String newEmail, String newPhone) {
        boolean hasError = false;
        String msg = "";

        if ((newFirstName == null || newFirstName.length() == 0)
                && (newLastName == null || newLastName.length() == 0)) {
            hasError = true;
            msg += LocStringUtil.getString(activity, R.string.FIRST_OR_LAST_NAME_LBL_TAG) + " "
                    + LocStringUtil.getString(activity, R.string.ADD_HELPER_DIST_ID_REQUIRED_TAG) + " ";
        }

        if (newFirstName == null || newFirstName.length() > 16) {
            hasError = true;
            msg += LocStringUtil.getString(activity, R.string.FIRST_NAME_LBL_TAG) + " "
                    + LocStringUtil.getString(activity, R.string.SEND_INVIATION_TOO_LONG_TAG) + " ";
        }

        if (newLastName == null || newLastName.length() > 16) {
            hasError = true;
            msg += LocStringUtil.getString(activity, R.string.LAST_NAME_LBL_TAG) + " "
                    + LocStringUtil.getString(activity, R.string.SEND_INVIATION_TOO_LONG_TAG) + " ";
        }
        if (newEmail != null && newEmail.length() > 0) {
            if (newEmail.length() > 128) {
                hasError = true;
                msg += LocStringUtil.getString(activity, R.string.EMAIL_LBL_TAG) + " "
                        + LocStringUtil.getString(activity, R.string.SEND_INVIATION_TOO_LONG_TAG) + " ";
            }

            if (!Lib.IsEmailValid(newEmail)) {
                hasError = true;
                msg += newEmail + " "
                        + LocStringUtil.getString(activity, R.string.SEND_INVIATION_EMAIL_INVALID_TAG) + " ";
            }
        }
        if (hasError) {
            Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.ERROR_LBL_TAG),
                    msg, LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
        }
        return hasError;
    }

    /**
     * Returns names in list order. Callers sort them.
     */
    private ArrayList<String> getLanguages() {
        ArrayList<String> result = new ArrayList<>();
        for (HashMap<StringSerializable, StringSerializable> hashMap : languages) {
            for (StringSerializable key : hashMap.keySet()) {
                if (key.str.equals("name")) {
                    StringSerializable value = hashMap.get(key);
                    if (value != null) {
                        result.add(value.str);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Takes the map's values by toString and sorts them alphabetically.
     */
    private ArrayList<String> getCountries() {
        Object[] countriesObj = countries.values().toArray();
        ArrayList<String> result = new ArrayList<>();
        for (Object obj : countriesObj) {
            result.add(obj.toString());
        }
        Collections.sort(result);

        return result;
    }

    /**
     * Returns the abbr of a language whose name equals the argument, or "en" when nothing matches
     * or the list is null. The inner break stops after each map's "name" key, so each map is
     * checked once. The outer loop keeps going, so a later map with the same name would replace an
     * earlier result.
     */
    private String getAbbrForLanguage(String language) {
        String result = "en";

        if (languages != null) {
            for (HashMap<StringSerializable, StringSerializable> hashMap : languages) {
                for (StringSerializable key : hashMap.keySet()) {

                    if (key.str.equals("name")) {
                        StringSerializable value = hashMap.get(key);
                        if (value != null) {
                            if (value.str.equals(language)) {
                                for (StringSerializable key2 : hashMap.keySet()) {
                                    if (key2.str.equals("abbr")) {
                                        StringSerializable value2 = hashMap.get(key2);
                                        if (value2 != null) {
                                            result = value2.str;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the key of the first entry whose name equals the argument, or "US" when nothing
     * matches or the map is null. The argument must not be null.
     */
    private String getAbbrForCountry(String country) {
        String result = "US";

        if (countries != null) {
            for (Map.Entry<StringSerializable, StringSerializable> entry : countries.entrySet()) {

                if (country.equals(entry.getValue().toString())) {
                    result = entry.getKey().toString();
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Returns the name for the abbreviation, or the abbreviation itself when nothing matches or
     * the list is null. The outer loop stops as soon as the result differs from the input.
     */
    private String getLanguageFromAbbr(String abbr) {
        String result = abbr;

        if (languages != null) {
            for (HashMap<StringSerializable, StringSerializable> hashMap : languages) {
                for (StringSerializable key : hashMap.keySet()) {

                    if (key.str.equals("abbr")) {
                        StringSerializable value = hashMap.get(key);
                        if (value != null) {
                            if (value.str.equals(abbr)) {
                                for (StringSerializable key2 : hashMap.keySet()) {
                                    if (key2.str.equals("name")) {
                                        StringSerializable value2 = hashMap.get(key2);
                                        if (value2 != null) {
                                            result = value2.str;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
                // A match whose name is the same text as the abbreviation does not stop the scan.
                if (!result.equals(abbr)) {
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Returns the name for the abbreviation, or the abbreviation itself when there is no entry or
     * the map is null. abbr must not be null while the map exists.
     */
    private String getCountryFromAbbr(String abbr) {
        String result = abbr;

        if (countries != null) {
            for (Map.Entry<StringSerializable, StringSerializable> entry : countries.entrySet()) {
                StringSerializable key = entry.getKey();
                StringSerializable value = entry.getValue();

                if (abbr.equals(key.toString())) {
                    result = value.toString();
                    break;
                }
            }
        }

        return result;
    }


    /**
     * The toolbar and the delete button are looked up again because they are not kept in fields.
     */
    @Override
    public void updateBranding() {
        super.updateBranding();

        parentView.findViewById(R.id.fl_navigation_toolbar).setBackgroundColor(Branding.appTopToolbarColor);
        Button deleteBtn = parentView.findViewById(R.id.memberDetailEditDeleteBtn);
        ViewCompat.setBackgroundTintList(deleteBtn, ColorStateList.valueOf(Branding.clientColor));
        setStateButton(ProspectStateHelper.getInstance().getProspectStateByValue(detailMemberToEdit.getState()));
        setFollowUpInfo();
    }


    /**
     * onMemberUpdated fires after a successful save, and also after an external reminder change
     * for this member with a null message. onMemberUpdatedReminder passes on reminder changes for
     * other members. onMemberDeleted fires after a successful delete.
     */
    public interface MemberEditFragmentListener {
        void onMemberUpdated(final MemberItem member, final String propsectStreamMsg);
        void onMemberUpdatedReminder(final int memberId, final Calendar reminder);
        void onMemberDeleted(final MemberItem detailMember);
    }

    /**
     * Receives the chosen state's value, not its list position.
     */
    interface ChangeProspectStatusDialogListener {
        void onStatusSelected(int state);
    }
}
