/*
 * Builds a form screen that creates a new event or edits an existing one; the mode depends only on
 * whether an EventItem arrives in the fragment arguments. onCreateView reads the arguments and
 * calls initView, which fills the fields, wires the pickers and starts a country request. When
 * that request answers, setCountryAndStateData fills the country and state fields. Save, or a
 * confirmed back, runs sendEvent, which validates the form, copies it into eventItem and enqueues
 * a create or modify request; on success the listener is told and the fragment is popped. A global
 * layout listener tracks the soft keyboard so a Next/Close toolbar can step through the text
 * fields, and onDestroyView stops pending calls and drops every view and state reference.
 */
package com.pridalor.nm.view.events;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.Country;
import com.pridalor.nm.model.EventItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.CountryMessage;
import com.pridalor.nm.model.message.EventMessage;
import com.pridalor.nm.model.message.EventModifyMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.EventCreateAttendResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.custom.CustomBottomSheetListView;
import com.pridalor.nm.view.commons.custom.CustomClientButton;
import com.pridalor.nm.view.commons.custom.CustomColor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * The mode (EDIT or CREATE) is fixed in onCreateView and is read by initView, hasEventChanged,
 * setCountryAndStateData and sendEvent. All pickers and dialogs use the attached activity, so most
 * methods here expect the fragment to be attached with its view created.
 */
public class EventEditCreateFragment extends ExtFragment {
    /**
     * Form mode, also passed back through the listener so the host knows which request finished.
     */
    public enum EventEditCreateFragmentType {
        EDIT,
        CREATE,
    }

    /**
     * Called only after a successful create or modify response, just before the fragment removes
     * itself.
     */
    public interface EventEditCreateFragmentListener {
        void onEvent(EventCreateAttendResponse eventCreateAttendResponse, EventEditCreateFragmentType eventEditCreateFragmentType);
    }

    /**
     * Category names offered by the category picker; categoryIndex is a position in this list.
     */
    private ArrayList<String> eventCategoriesNonRestricted = new ArrayList<>();
    /**
     * Parallel to the category list by index: true at position i hides the global yes/no row when
     * category i is picked. If the list holds no false at all, including when it is empty, the row
     * starts hidden.
     */
    private ArrayList<Boolean> eventCategoriesHideRows = new ArrayList<>();

    // Views
    private ScrollView evenScrollView;
    private TextView tvTitle;
    private EditText etCategory;
    private EditText etTitle;
    private EditText etDescription;
    private EditText etDate;
    private EditText etCountry;
    private EditText etState;
    private EditText etStreet;
    private EditText etCity;
    private EditText etZipCode;
    private EditText etTelephone;
    /**
     * Last of the six text fields in fields to gain focus. It is not cleared on focus loss, so
     * Next and Close act on it even after focus moves to a picker.
     */
    private EditText fieldInFocus;
    private RadioButton rbYes;
    /**
     * Row holding the global yes/no radio buttons; its visibility follows the category flags.
     */
    private View parentGlobal;
    /**
     * Next/Close bar, visible only while the keyboard is judged open.
     */
    private View navBottomToolbar;

    private View toolbar;

    // Arrays
    private ArrayList<String> stateNames;
    private ArrayList<String> countryNames;

    /**
     * The order here is the Next order: title, description, street, city, zip code, telephone.
     */
    private ArrayList<EditText> fields;

    /**
     * Host callback; it stays null unless setListener is called, and it is nulled in
     * onDestroyView.
     */
    private EventEditCreateFragmentListener listener;

    /**
     * Picker preselection positions, -1 until set. categoryIndex is set in initView; stateIndex
     * and countryIndex stay -1 until the countries response arrives.
     */
    private int categoryIndex = -1;
    private int stateIndex = -1;
    private int countryIndex = -1;

    /**
     * Country abbreviation from the "Default" key of the countries response. It is used as the
     * create-mode starting country and is passed when building the country name list.
     */
    private String defaultCountryAbbr;

    // Services
    private ServiceApiHelper serviceApiHelperCreateEvent;
    /**
     * The helpers are kept so onDestroyView can stop any call still running; the create and edit
     * helpers stay null until Save triggers their request.
     */
    private ServiceApiHelper serviceApiHelperEditEvent;
    private ServiceApiHelper serviceApiHelperGetCountries;

    private FragmentActivity activity;
    private EventItem eventItem;

    // Listeners
    private ViewTreeObserver.OnGlobalLayoutListener treeObserver;
    /**
     * Keyboard state as of the last layout pass, so the toolbar is only toggled when the state
     * actually changes.
     */
    private boolean keyboardIsOpen = false;

    // Dates
    private Calendar dateTimeSliderOrigDate;
    /**
     * Optional start date from the arguments, used only for the create-mode default.
     */
    private Calendar selectedDate = null;

    private EventEditCreateFragmentType viewType;
    /**
     * Formats and parses the date field. English uses month/day/year and other languages use
     * day/month/year; both add a bullet and a 12-hour time with an AM/PM marker.
     */
    private SimpleDateFormat customDf;
    /**
     * The "Country" object of the countries response. Every name-to-abbreviation lookup goes
     * through it, and it stays null until that response arrives.
     */
    private JSONObject countries;

    /**
     * The layout is inflated into the inherited parentView first because initView finds every view
     * through it. customDf must exist before initView because edit mode formats the stored date,
     * and viewType must be decided from the arguments beforehand.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        parentView = inflater.inflate(R.layout.fragment_event_edit_create, container, false);
        onReady();

        if (Lib.isLanguageEN()) {
            customDf = new SimpleDateFormat("M/d/yyyy \u2022 h:mm a", Lib.getLocale());
        } else {
            customDf = new SimpleDateFormat ("d/M/yyyy \u2022 h:mm a", Lib.getLocale());
        }

        // Retrieve Bundle
        Bundle args = getArguments();
        if (args != null) {
            eventItem = (EventItem) args.getSerializable("EventItem");
            // Copies the arrays into mutable lists; the category names and hide flags share
            // indices.
            eventCategoriesNonRestricted = new ArrayList<>(Arrays.asList(args.getStringArray("EventCategoriesNonRestricted")));
            eventCategoriesHideRows = new ArrayList<>(Lib.convertbooleanArraytoBooleanArray(args.getBooleanArray("EventCategoriesHideRows")));
            selectedDate = (Calendar) args.getSerializable("SelectedDate");
        }

        // Check if we use code for Create or Edit
        viewType = EventEditCreateFragmentType.CREATE;
        // Edit mode is chosen only when the arguments carried an EventItem.
        if (eventItem != null) {
            viewType = EventEditCreateFragmentType.EDIT;
        }

        // Runs last, once customDf, the argument lists and viewType are all set.
        initView();

        return parentView;
    }

    /**
     * Keeps the host only when it is a FragmentActivity; dialogs, strings and keyboard calls all
     * use this field until onDestroyView nulls it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    /**
     * The keyboard is hidden while activity is still set, and the calls are stopped so their
     * callbacks don't reach views that are about to be nulled. The layout listener is removed
     * before parentView is cleared, because removing it needs parentView's tree observer.
     */
    @Override
    public void onDestroyView() {
        // Dismiss the Keypad
        if (activity != null) {
            if (activity.getCurrentFocus() != null) {
                Lib.hideSoftKeyboard(activity, activity.getCurrentFocus());
            }
        }

        // Stop services
        if (serviceApiHelperGetCountries != null) {
            // Each helper is stopped only if its request was made.
            serviceApiHelperGetCountries.stopCall();
        }

        if (serviceApiHelperCreateEvent != null) {
            serviceApiHelperCreateEvent.stopCall();
        }

        if (serviceApiHelperEditEvent != null) {
            serviceApiHelperEditEvent.stopCall();
        }

        // Remove tree observer
        parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);

        // Clears
        eventCategoriesNonRestricted = null;
        eventCategoriesHideRows = null;

        fields = null;
        stateNames = null;
        countryNames = null;
        defaultCountryAbbr = null;

        evenScrollView = null;
        tvTitle = null;

        etCategory = null;
        etTitle = null;
        etDescription = null;
        etDate = null;
        etCity = null;
        etState = null;
        etStreet = null;
        etZipCode = null;
        etCountry = null;
        etTelephone = null;

        fieldInFocus = null;

        rbYes = null;

        parentGlobal = null;

        toolbar = null;
        navBottomToolbar = null;

        dateTimeSliderOrigDate = null;
        selectedDate = null;
        countries = null;

        customDf = null;
        listener = null;
        treeObserver = null;
        activity = null;
        eventItem = null;
        viewType = null;

        serviceApiHelperCreateEvent = null;
        serviceApiHelperEditEvent = null;
        serviceApiHelperGetCountries = null;

        parentView = null;

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recolors the toolbar images on every resume.
        StartupActivity.setColorToImages((ViewGroup) parentView.findViewById(R.id.toolbar));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the night-mode bits of the current configuration. Both night and day reapply the
        // title color, while undefined leaves it alone.
        int darkModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (darkModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
            case Configuration.UI_MODE_NIGHT_NO:
                handleDarkMode();
                break;

            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                break;
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Routes system back through the same unsaved-change check as the toolbar back button.
        onBackSelected();
    }

    private void handleDarkMode() {
        // Same title color expression as in initView and updateBranding.
        tvTitle.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());
    }

    /**
     * Needs parentView inflated, viewType and customDf set, and activity attached, since labels
     * and pickers read from it.
     */
    private void initView() {
        View navToolbar = parentView.findViewById(R.id.fl_navigation_toolbar);
        View backView = parentView.findViewById(R.id.view_back);
        Button btnLeft = (Button) parentView.findViewById(R.id.btn_left);
        Button btnRight = (Button) parentView.findViewById(R.id.btn_right);
        RadioButton rbNo = (RadioButton) parentView.findViewById(R.id.eventGlobalRBNo);

        toolbar = parentView.findViewById(R.id.toolbar);
        tvTitle = parentView.findViewById(R.id.tv_title);
        evenScrollView = (ScrollView) parentView.findViewById(R.id.eventSendeventSendSV);
        parentGlobal = parentView.findViewById(R.id.eventGlobalLL);
        navBottomToolbar = parentView.findViewById(R.id.rl_navigation_toolbar);

        etTitle = (EditText) parentView.findViewById(R.id.titleTEId);
        etDate = (EditText) parentView.findViewById(R.id.dateTEId);
        etDescription = (EditText) parentView.findViewById(R.id.descTEId);
        etCategory = (EditText) parentView.findViewById(R.id.categoryETId);
        rbYes = (RadioButton) parentView.findViewById(R.id.eventGlobalRBYes);

        etCity = (EditText) parentView.findViewById(R.id.cityTEId);
        etStreet = (EditText) parentView.findViewById(R.id.streetTEId);
        etZipCode = (EditText) parentView.findViewById(R.id.zipCodeTEId);
        etTelephone = (EditText) parentView.findViewById(R.id.telephoneTEId);
        etCountry = (EditText) parentView.findViewById(R.id.countryETId);
        etState = (EditText) parentView.findViewById(R.id.stateETId);
        CustomClientButton btnSave = (CustomClientButton) parentView.findViewById(R.id.btn_save_add_event);

        toolbar.setBackgroundColor(Branding.appTopToolbarColor);
        navToolbar.setBackgroundColor(Branding.appTopToolbarColor);
        tvTitle.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());
        tvTitle.setVisibility(View.VISIBLE);
        backView.setVisibility(View.VISIBLE);

        // Starts from the closed state so the first layout pass with the keyboard up shows the
        // toolbar.
        keyboardIsOpen = false;
        btnSave.setText(LocStringUtil.getString(activity, R.string.SAVE_LBL_TAG));
        ViewCompat.setBackgroundTintList(btnSave, ColorStateList.valueOf(Branding.clientColor));

        // Asynchronous: the country and state fields stay empty until the response arrives, and
        // until then their pickers do nothing because their lists are still null.
        getCountries();

        if (viewType == EventEditCreateFragmentType.EDIT) {
            tvTitle.setText(LocStringUtil.getString(activity, R.string.EVENT_EDIT_LBL_TAG));
            // Finds the stored category's position so the picker opens on it.
            categoryIndex = Lib.getIndexFromArray(eventCategoriesNonRestricted, eventItem.category);
            etTitle.setText(eventItem.title);
            // The date text is lowercased, so AM/PM show as am/pm; hasEventChanged lowers the
            // marker the same way before comparing.
            etDate.setText(customDf.format(eventItem.getDate().getTime()).toLowerCase());
            etDescription.setText(eventItem.description);
            etCategory.setText(eventItem.category);

            if (eventItem.getGlobalType() == Types.EventGlobalType.YES) {
                rbYes.setChecked(true);
            } else {
                rbNo.setChecked(true);
            }

            etStreet.setText(eventItem.street);
            etCity.setText(eventItem.city);
            etZipCode.setText(eventItem.zipCode);
            etTelephone.setText(eventItem.telephone);
        } else {
            tvTitle.setText(LocStringUtil.getString(activity, R.string.NEW_EVENT_LBL_TAG));

            // Preselects the first picker row, but the category text stays empty, so validation
            // still needs an explicit pick.
            categoryIndex = 0;
            rbNo.setChecked(true);
            // We also have to set a default date and time (of now + hour).
            Calendar defaultDate = selectedDate == null ? Calendar.getInstance() : selectedDate;

            defaultDate = Lib.addHour(defaultDate);
            // Unlike edit mode, this text keeps the formatter's marker case.
            etDate.setText(customDf.format(defaultDate.getTime()));
        }

        TextView tvEventTitle =  (TextView) parentView.findViewById(R.id.tv_event_title);
        tvEventTitle.setText(LocStringUtil.getString(activity, R.string.EVENT_TITLE_LBL_TAG));

        TextView tvEventDate =  (TextView) parentView.findViewById(R.id.tv_event_date);
        tvEventDate.setText(LocStringUtil.getString(activity, R.string.EVENT_DATE_LBL_TAG));

        TextView tvEventDescription =  (TextView) parentView.findViewById(R.id.tv_event_description);
        tvEventDescription.setText(LocStringUtil.getString(activity, R.string.EVENT_DESC_LBL));

        TextView tvEventCategory =  (TextView) parentView.findViewById(R.id.tv_event_category);
        tvEventCategory.setText(LocStringUtil.getString(activity, R.string.EVENT_CATEGORY_LBL_TAG));

        TextView tvGlobal =  (TextView) parentView.findViewById(R.id.tv_event_global);
        tvGlobal.setText(LocStringUtil.getString(activity, R.string.EVENT_GLOBAL_LBL_TAG));

        TextView tvStreet =  (TextView) parentView.findViewById(R.id.tv_event_street);
        tvStreet.setText(LocStringUtil.getString(activity, R.string.EVENT_STREET_LBL_TAG));

        TextView tvCity =  (TextView) parentView.findViewById(R.id.tv_event_city);
        tvCity.setText(LocStringUtil.getString(activity, R.string.CITY_LBL_TAG));

        TextView tvState =  (TextView) parentView.findViewById(R.id.tv_event_state);
        tvState.setText(LocStringUtil.getString(activity, R.string.STATE_LBL_TAG));

        TextView tvZipcode =  (TextView) parentView.findViewById(R.id.tv_event_zipcode);
        tvZipcode.setText(LocStringUtil.getString(activity, R.string.EVENT_ZIPCODE_LBL_TAG));

        TextView tvCountry =  (TextView) parentView.findViewById(R.id.tv_event_country);
        tvCountry.setText(LocStringUtil.getString(activity, R.string.COUNTRY_LBL_TAG));

        TextView tvTelephone =  (TextView) parentView.findViewById(R.id.tv_event_telephone);
        tvTelephone.setText(LocStringUtil.getString(activity, R.string.EVENT_TELEPHONE_LBL_TAG));

        btnLeft.setText(LocStringUtil.getString(activity, R.string.CLOSE2_LBL_TAG));
        btnRight.setText(LocStringUtil.getString(activity, R.string.NEXT_LBL_TAG));

        rbYes.setText(LocStringUtil.getString(activity, R.string.YES_LBL_TAG));
        rbNo.setText(LocStringUtil.getString(activity, R.string.NO_LBL_TAG));

        // The first matching state wins, so unchecked (the negated checked attribute) maps to gray
        // and checked maps to the client color, by position in the two arrays.
        int[][] states = {
                { -android.R.attr.state_checked },
                { android.R.attr.state_checked }
        };

        int[] colors = {
                ContextCompat.getColor(activity, R.color.ltGray14), // Deselected
                Branding.clientColor, // Selected
        };

        ColorStateList myColorStateList = new ColorStateList(states, colors);
        rbYes.setButtonTintList(myColorStateList);
        rbNo.setButtonTintList(myColorStateList);

        // Hides the global row when every category flag is true, or when there are no flags at
        // all.
        if (!eventCategoriesHideRows.contains(false)) {
            parentGlobal.setVisibility(View.GONE);
        }

        etCategory.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Opens on categoryIndex. A pick updates the text, the index and the global row
                // visibility from the flag at the same position.
                new CustomBottomSheetListView(activity, null, LocStringUtil.getString(activity, R.string.EVENT_CATEGORY_LBL_TAG), eventCategoriesNonRestricted, null, null, false, true, false, categoryIndex, new CustomBottomSheetListView.OnCustomBottomSheetListDialogFragmentListener() {
                    @Override
                    public void onItemClicked(int position) {
                        // Skips the pick once onDestroyView has cleared the lists.
                        if (eventCategoriesNonRestricted != null && eventCategoriesNonRestricted.size() > 0) {
                            etCategory.setText(eventCategoriesNonRestricted.get(position));
                            categoryIndex = position;
                            if (eventCategoriesHideRows.get(position)) {
                                parentGlobal.setVisibility(View.GONE);
                            } else {
                                parentGlobal.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }).show();
            }
        });

        etState.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (stateNames != null && stateNames.size() > 0) {
                    // The picker shows the states without the blank first entry; stateIndex counts it.
                    final ArrayList<String> pickStates = new ArrayList<>(stateNames.subList(1, stateNames.size()));
                    // Worked example: with stateIndex 2 the picker opens on row 1, and picking row
                    // 0 stores stateIndex 1, which is the second entry of stateNames.
                    new CustomBottomSheetListView(activity, null, LocStringUtil.getString(activity, R.string.STATE_LBL_TAG), pickStates, null, null, false, true, false, stateIndex - 1, new CustomBottomSheetListView.OnCustomBottomSheetListDialogFragmentListener() {
                        @Override
                        public void onItemClicked(int position) {
                            String stateName = pickStates.get(position);
                            etState.setText(stateName);
                            stateIndex = position + 1;
                        }
                    }).show();
                }
            }
        });

        etCountry.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (countryNames != null && countryNames.size() > 0) {
                    new CustomBottomSheetListView(activity, null, LocStringUtil.getString(activity, R.string.COUNTRY_LBL_TAG), countryNames, null, null, false, true, false, countryIndex, new CustomBottomSheetListView.OnCustomBottomSheetListDialogFragmentListener() {
                        @Override
                        public void onItemClicked(int position) {
                            String countryName = countryNames.get(position);
                            etCountry.setText(countryName);
                            // A pick rebuilds the state list for the new country's abbreviation.
                            // getStateDefaultPosition then looks for the stored event's state,
                            // resolved under the stored country; if it finds nothing, the first
                            // entry is chosen.
                            countryIndex = position;

                            String abbr = Country.getCountryAbbrFromName(countryName, countries);

                            stateNames = Country.getStateNameStrings(abbr, countries);
                            stateNames = Country.getStateNameStrings(abbr, countries);
                            stateIndex = getStateDefaultPosition();
                            etState.setText(stateNames.get(stateIndex));
                        }
                    }).show();
                }
            }
        });

        // Send (Save) button
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEvent();
            }
        });

        etDate.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Defaults to now; a non-empty field is parsed with customDf, and a parse failure
                // is printed and leaves now in place.
                Calendar selectedDateTime = Calendar.getInstance();
                String selectedDateStr = etDate.getText().toString();
                try {
                    if (!selectedDateStr.isEmpty()) {
                        Date date = customDf.parse(selectedDateStr);
                        if (date != null)
                            selectedDateTime.setTime(date);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A separate Calendar, so later changes to selectedDateTime don't alter the
                // snapshot hasEventChanged compares against.
                dateTimeSliderOrigDate = Calendar.getInstance();
                dateTimeSliderOrigDate.setTime(selectedDateTime.getTime());
                showDateTimeSliderDialog(selectedDateTime);
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackSelected();
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyboardToolbarEntryNextCB();
            }
        });

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyboardToolbarEntryCloseCB();
            }
        });

        // Measures how much of the root view the visible window frame leaves uncovered. Example:
        // root height 2000 and frame 0..1200 give 800, over the 500 threshold, so the keyboard
        // counts as open; a frame of 0..1900 gives 100, so it counts as closed. The toolbar
        // changes only when the state flips.
        treeObserver = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout callbacks can still arrive after the view is destroyed or the fragment is
                // detached.
                if (parentView != null && isAdded()) {
                    Rect r = new Rect();
                    parentView.getWindowVisibleDisplayFrame(r);
                    int screenHeight = parentView.getRootView().getHeight();

                    // r.bottom is the position above soft keypad or device button.
                    // if keypad is shown, the r.bottom is smaller than that before.
                    int keypadHeight = screenHeight - (r.bottom - r.top);

                    if (keypadHeight > 500) {
                        // keyboard is opened
                        if (!keyboardIsOpen) {
                            shouldHideBottomToolbar(true);

                            navBottomToolbar.setVisibility(View.VISIBLE);
                            keyboardIsOpen = true;
                        }
                    }
                    else if (keyboardIsOpen) {
                        navBottomToolbar.setVisibility(View.GONE);
                        shouldHideBottomToolbar(false);
                        keyboardIsOpen = false;
                    }
                }
            }
        };

        parentView.getViewTreeObserver().addOnGlobalLayoutListener(treeObserver);
        // Removes the layout listener when the view leaves the window, in addition to the removal
        // in onDestroyView.
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }
        });

        fields = new ArrayList<EditText>();
        fields.add(etTitle);
        fields.add(etDescription);
        fields.add(etStreet);
        fields.add(etCity);
        fields.add(etZipCode);
        fields.add(etTelephone);

        // Records focus only for these six fields; the category, date, country and state fields
        // open pickers instead, so Next never lands on them.
        for (EditText field : fields) {
            field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        fieldInFocus = (EditText) v;
                    }
                }
            });
        }
    }

    /**
     * Should be set by the host before the request completes, or success is not reported.
     */
    public void setListener(EventEditCreateFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Applies only in edit mode when the stored state and country are non-empty. It walks
     * stateNames, converts each name to an abbreviation under the stored country, and returns the
     * first position whose abbreviation equals the stored state; otherwise it returns 0. It needs
     * stateNames and countries already set.
     */
    private int getStateDefaultPosition() {
        if (eventItem != null && eventItem.state != null && eventItem.state.length() > 0 && eventItem.country != null && eventItem.country.length() > 0) {
            int position = 0;
            for (String aState : stateNames) {
                if (Country.getStateAbbrFromName(eventItem.country, aState, countries).equals(eventItem.state)) {
                    return position;
                }

                position ++;
            }
        }

        return 0;
    }

    /**
     * Runs once the countries response is stored. The starting country is the stored one in edit
     * mode; in create mode it is the server default, or the device country when the default is
     * empty.
     */
    private void setCountryAndStateData() {
        countryNames = Country.getCountryNameStrings(countries, defaultCountryAbbr);

        String locale = "";
        if (viewType == EventEditCreateFragmentType.EDIT) {
            locale = eventItem.country;
        } else if (defaultCountryAbbr != null && defaultCountryAbbr.length() > 0) {
            locale = defaultCountryAbbr;
        } else {
            locale = Lib.getCountry();
        }

        String name = Country.getCountryNameFromAbbr(locale, countries);
        // An unknown abbreviation gives an empty name, so the picker preselects the "US" entry
        // while the country field is left blank.
        if (!name.isEmpty()) {
            countryIndex = Lib.getIndexFromArray(countryNames, name);
        } else {
            countryIndex = Lib.getIndexFromArray(countryNames, Country.getCountryNameFromAbbr("US", countries));
        }
        etCountry.setText(name);

        // The state list comes from the same abbreviation and must have at least one entry,
        // because the default position is read straight from it.
        stateNames = Country.getStateNameStrings(locale, countries);
        stateIndex = getStateDefaultPosition();
        etState.setText(stateNames.get(stateIndex));
    }

    /**
     * Does nothing until one of the six text fields has had focus.
     */
    private void keyboardToolbarEntryCloseCB() {
        if (fieldInFocus != null) {
            Lib.hideSoftKeyboard(activity, fieldInFocus);
        }
    }

    /**
     * idx follows the loop position, so on a match it is bumped to the next field. Example: focus
     * on city (index 3) moves focus to zip code (index 4) and scrolls down 40dp; focus on
     * telephone (index 5) gives 6, which equals the size, so the keyboard is hidden instead. With
     * no focused field the loop ends without doing anything.
     */
    private void keyboardToolbarEntryNextCB() {
        try {
            int idx = 0;
            for (EditText field : fields) {
                if (field == fieldInFocus) {
                    idx ++;
                    if (idx < fields.size()) {
                        EditText nextField = fields.get(idx);
                        nextField.requestFocus();
                        evenScrollView.scrollBy(0, Lib.converDpToPixel(activity, 40));
                    } else {
                        keyboardToolbarEntryCloseCB();
                    }

                    return;
                }

                idx ++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the form the same way sendEvent does. Country and state names are turned into
     * abbreviations so they can be compared with the stored abbreviations.
     */
    private boolean hasEventChanged() {
        String title = etTitle.getText().toString();
        String date = etDate.getText().toString();
        String desc = etDescription.getText().toString();
        String category = etCategory.getText().toString();
        Types.EventGlobalType global = rbYes.isChecked() ? Types.EventGlobalType.YES : Types.EventGlobalType.NO;
        String street = etStreet.getText().toString();
        String city = etCity.getText().toString();
        String zipCode = etZipCode.getText().toString();
        String telephone = etTelephone.getText().toString();
        String country = etCountry.getText().toString();
        String state = etState.getText().toString();

        country = Country.getCountryAbbrFromName(country, countries);
        state = Country.getStateAbbrFromName(country, state, countries);

        if (viewType == EventEditCreateFragmentType.EDIT) {
            // The stored date is reformatted with its marker lowercased to match the text written
            // in initView; if the stored date is null, the value stays empty.
            String old_date = "";
            try {
                if (eventItem.getDate() != null) {
                    old_date = customDf.format(eventItem.getDate().getTime());
                    old_date = old_date.replace(" AM", " am");
                    old_date = old_date.replace(" PM", " pm");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return !eventItem.title.equals(title) || !old_date.equals(date) || !eventItem.description.equals(desc) || !eventItem.category.equals(category) || !eventItem.country.equals(country) || !eventItem.state.equals(state) || !eventItem.street.equals(street) || !eventItem.city.equals(city) || !eventItem.zipCode.equals(zipCode) || !eventItem.telephone.equals(telephone) || !eventItem.getGlobalType().equals(global);
        } else {
            // In create mode a date change counts only if the picker was opened, because the
            // snapshot exists only then.
            String old_date = "";
            try {
                if (dateTimeSliderOrigDate != null) {
                    old_date = customDf.format(dateTimeSliderOrigDate.getTime());
                    old_date = old_date.replace(" AM", " am");
                    old_date = old_date.replace(" PM", " pm");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Create mode treats any non-empty text field, any picked category, a date different
            // from the snapshot, or a checked Yes as an unsaved change.
            return !title.equals("") || (!old_date.equals("") && !old_date.equals(date)) || !desc.equals("") || !category.equals("") || !state.equals(" ") || !street.equals("") || !city.equals("") || !zipCode.equals("") || !telephone.equals("") || rbYes.isChecked();
        }
    }

    /**
     * Only emptiness is checked, so whitespace passes. Both problems go into one alert: category
     * first, ending in a newline, then title. Example: with both empty, the alert lists the
     * category line and then the title line, and the method returns true.
     */
    private boolean errorsExist(String title, String category) {
        boolean errorsExist = false;
        String msg = "";

        // Category is required
        if (category == null || category.length() == 0) {
            errorsExist = true;
            msg = LocStringUtil.getString(activity, R.string.EVENT_CATEGORY_LBL_TAG) + " " + LocStringUtil.getString(activity, R.string.SEND_INVIATION_IS_REQUIRED_TAG) + "\n";
        }

        // Title is required
        if (title == null || title.length() == 0) {
            errorsExist = true;
            msg += (LocStringUtil.getString(activity, R.string.EVENT_TITLE_LBL_TAG) + " " + LocStringUtil.getString(activity, R.string.SEND_INVIATION_IS_REQUIRED_TAG) + " ");
        }

        if (errorsExist) {
            Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.ERROR_LBL_TAG), msg, LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
        }

        return errorsExist;
    }

    /**
     * The picker opens on the given calendar. A time earlier than now brings up an alert and
     * leaves the field unchanged; any other time is written without lowercasing.
     */
    private void showDateTimeSliderDialog(Calendar selectedDate) {
        Lib.showDateTimePicker(activity, selectedDate, new Lib.SelectedDateListener() {
            @Override
            public void onSelectedDate(Calendar selectedDate) {
                RelativeLayout parentLayout = (RelativeLayout) parentView.findViewById(R.id.eventViewEditRL);
                EditText editText = (EditText) parentLayout.findViewById(R.id.dateTEId);

                if (selectedDate.before(Calendar.getInstance())) {
                    Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.EVENT_NEW_DATE_FUTURE_FAIL_MSG_TAG));
                } else {
                    editText.setText(customDf.format(selectedDate.getTime()));
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Validation runs before eventItem is touched. In edit mode the passed-in EventItem is changed
     * in place before the request is sent. Any unexpected exception shows the error dialog, which
     * then closes the screen.
     */
    private void sendEvent() {
        try {
            String title = etTitle.getText().toString();
            String date = etDate.getText().toString();
            String desc = etDescription.getText().toString();
            String category = etCategory.getText().toString();
            Types.EventGlobalType global = rbYes.isChecked() ? Types.EventGlobalType.YES : Types.EventGlobalType.NO;
            String street = etStreet.getText().toString();
            String city = etCity.getText().toString();
            String zipCode = etZipCode.getText().toString();
            String telephone = etTelephone.getText().toString();
            String country = etCountry.getText().toString();
            String state = etState.getText().toString();

            // Needs the countries response, because names are mapped to abbreviations through it.
            country = Country.getCountryAbbrFromName(country, countries);
            state = Country.getStateAbbrFromName(country, state, countries);

            if (errorsExist(title, category)) {
                return;
            }

            if (viewType == EventEditCreateFragmentType.CREATE) {
                eventItem = new EventItem();
                // A new item carries id -1 into the create message.
                eventItem.eventId = -1;
            }

            eventItem.title = title;
            eventItem.description = desc;
            eventItem.setGlobalType(global);
            eventItem.category = category;
            eventItem.street = street;
            eventItem.city = city;
            eventItem.state = state;
            eventItem.zipCode = zipCode;
            eventItem.telephone = telephone;
            eventItem.country = country;

            try {
                Calendar endDate = Calendar.getInstance();
                // If parsing fails or returns null, setDate is skipped and the item keeps whatever
                // date it already had.
                Date d = customDf.parse(date);

                if (d != null) {
                    endDate.setTime(d);
                    eventItem.setDate(endDate);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (viewType == EventEditCreateFragmentType.CREATE) {
                createEvent();
            } else {
                editEvent();
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError();
        }
    }

    private void getCountries() {
        RequestObject requestObject = new RequestObject(CountryMessage.create(), Constants.MsgTypeCountry);
        // Uses getActivity() rather than the activity field. The reply JSON goes to
        // onShowCountries, and both kinds of failure go to onFailure.
        serviceApiHelperGetCountries = ServiceApiHelper.getInstance(getActivity());
        serviceApiHelperGetCountries.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject jsonObject) {
                onShowCountries(jsonObject);
            }

            @Override
            public void onMsgFailure(String errorMsg) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    private void editEvent() {
        // Sends the updated eventItem as a modify message; success leads to onEditEvent.
        RequestObject requestObject = new RequestObject(EventModifyMessage.create(eventItem), Constants.MsgTypeEventModify);
        serviceApiHelperEditEvent = ServiceApiHelper.getInstance(activity);
        serviceApiHelperEditEvent.enqueue(requestObject, true, new ServiceApiHelper.CallBack<EventCreateAttendResponse>() {
            @Override
            public void onMsgReceive(EventCreateAttendResponse response) {
                onEditEvent(response);
            }

            @Override
            public void onMsgFailure(String errorMsg) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    private void createEvent() {
        // Sends the new eventItem as a new-event message; success leads to onCreateEvent.
        RequestObject requestObject = new RequestObject(EventMessage.create(eventItem), Constants.MsgTypeNewEvent);
        serviceApiHelperCreateEvent = ServiceApiHelper.getInstance(activity);
        serviceApiHelperCreateEvent.enqueue(requestObject, true, new ServiceApiHelper.CallBack<EventCreateAttendResponse>() {
            @Override
            public void onMsgReceive(EventCreateAttendResponse response) {
                onCreateEvent(response);
            }

            @Override
            public void onMsgFailure(String errorMsg) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    // Services response
    private void onCreateEvent(EventCreateAttendResponse response) {
        // The host is told first; then a local broadcast with the "MSG_CONTENT_CHANGED" action
        // goes to receivers registered for it, and the screen pops. The edit path sends no
        // broadcast.
        if (listener != null) {
            listener.onEvent(response, EventEditCreateFragmentType.CREATE);
        }

        Intent intent = new Intent("MSG_CONTENT_CHANGED");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

        onBack();
    }

    private void onEditEvent(EventCreateAttendResponse response) {
        if (listener != null) {
            listener.onEvent(response, EventEditCreateFragmentType.EDIT);
        }

        onBack();
    }

    private void onShowCountries(JSONObject response) {
        try {
            // Expects a "Country" object and a "Default" string; if either is missing, the
            // exception is printed, and the country and state fields stay empty with inactive
            // pickers.
            countries = response.getJSONObject("Country");
            defaultCountryAbbr = response.getString("Default");
            setCountryAndStateData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onFailure() {
        try {
            // The alert is shown only while the app is visible; otherwise only the inherited
            // pendingPop flag is set.
            if (NmApplication.isActivityVisible()) {
                Lib.ShowErrorAlertDialog(activity, null, false);
            } else {
                // Set flag
                pendingPop = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onError() {
        // Both the OK click and the dismiss call onBack, which removes the fragment only while it
        // is still on top.
        Lib.ShowAlertDialog(activity, null, LocStringUtil.getString(activity, R.string.ERROR_MSG), LocStringUtil.getString(activity, R.string.OK_LBL_TAG), new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                Dialog dialog = (Dialog) v.getTag();
                dialog.cancel();
                onBack();
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onBack();
            }
        });
    }

    private void onBack() {
        // Removes the top fragment only if it is this one, so a late response can't pop another
        // screen.
        if (FragmentUtil.amITop(activity, this)) {
            FragmentUtil.remove(getActivity());
        }
    }

    private void onBackSelected() {
        // Yes runs sendEvent, which may stop at the validation alert and keep the screen open,
        // then closes this dialog. No pops without saving. If nothing changed, the screen pops
        // right away.
        if (hasEventChanged()) {
            Lib.ShowAlertDialog(activity, null, LocStringUtil.getString(activity, R.string.SAVE_CHANGES_MSG), LocStringUtil.getString(activity, R.string.YES_LBL_TAG), LocStringUtil.getString(activity, R.string.NO_LBL_TAG), new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    sendEvent();

                    Dialog dialog = (Dialog) v.getTag();
                    dialog.cancel();
                }
            }, new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (FragmentUtil.amITop(activity, EventEditCreateFragment.this)) {
                        FragmentUtil.remove(getActivity());
                    }

                    Dialog dialog = (Dialog) v.getTag();
                    dialog.cancel();
                }
            });
        }
        else {
            if (FragmentUtil.amITop(activity, this)) {
                FragmentUtil.remove(activity);
            }
        }
    }

    @Override
    public void updateBranding() {
        // Reapplies the same colors as initView; the navigation toolbar, the save button and rbNo
        // are looked up again because they are not kept in fields.
        super.updateBranding();

        View navToolbar = parentView.findViewById(R.id.fl_navigation_toolbar);
        toolbar.setBackgroundColor(Branding.appTopToolbarColor);
        navToolbar.setBackgroundColor(Branding.appTopToolbarColor);
        tvTitle.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());
        CustomClientButton btnSave = (CustomClientButton) parentView.findViewById(R.id.btn_save_add_event);
        ViewCompat.setBackgroundTintList(btnSave, ColorStateList.valueOf(Branding.clientColor));

        int[] colors = {
                ContextCompat.getColor(activity, R.color.ltGray14), // Deselected
                Branding.clientColor, // Selected
        };

        int[][] states = {
                { -android.R.attr.state_checked },
                { android.R.attr.state_checked }
        };

        ColorStateList myColorStateList = new ColorStateList(states, colors);
        rbYes.setButtonTintList(myColorStateList);

        RadioButton rbNo = (RadioButton) parentView.findViewById(R.id.eventGlobalRBNo);
        rbNo.setButtonTintList(myColorStateList);
    }
}
