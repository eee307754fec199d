/*
 * Shows the user's events from the server in two child pages, a list and a calendar, and feeds
 * both from one filtered list. Each fetch lands in onShowEvents, which stores the events,
 * categories and languages, sorts the events and runs applyFilter and then initView. Later changes
 * (search text, category or location filter, create, attend, invite, delete) update eventList and
 * repeat that applyFilter-then-initView step. The child pages report back through EventsListener,
 * and the filter panel sits in the host activity's right menu. onDestroyView stops pending
 * requests before it clears the shared state.
 */
package com.pridalor.nm.view.events;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.comparator.EventItemComparator;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.EventsListener;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.EventItem;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.model.MemberSendItem;
import com.pridalor.nm.model.StringSerializable;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.EventAttendMessage;
import com.pridalor.nm.model.message.EventDeleteMessage;
import com.pridalor.nm.model.message.EventInviteMessage;
import com.pridalor.nm.model.message.EventsMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.Category;
import com.pridalor.nm.model.rest.response.EventCreateAttendResponse;
import com.pridalor.nm.model.rest.response.EventDeleteResponse;
import com.pridalor.nm.model.rest.response.EventsListResponse;
import com.pridalor.nm.model.rest.response.Language;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FacebookMessengerUtil;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.GoogleVoiceUtil;
import com.pridalor.nm.util.KakaoTalkUtil;
import com.pridalor.nm.util.LineChatUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.SmsUtil;
import com.pridalor.nm.util.TelegramAppUtil;
import com.pridalor.nm.util.ViberUtil;
import com.pridalor.nm.util.WeChatUtil;
import com.pridalor.nm.util.WhatsAppUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;
import com.pridalor.nm.view.commons.custom.CustomBottomSheetGenericView;
import com.pridalor.nm.view.commons.custom.CustomColor;
import com.pridalor.nm.view.commons.custom.CustomEditText;
import com.pridalor.nm.view.events.adapters.PagerEventsViewAdapter;
import com.pridalor.nm.view.send.SendFragment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the EventsListener of both child pages. It must be hosted by a StartupActivity, because
 * several methods cast the activity to that type.
 */
public class EventListFragment extends ExtFragment implements EventsListener {

    /**
     * Fragment that shows the list of events received from the server
     */
        //**********************************************************************************************
        //Class Members
    private TextView txtRightAction;
    /**
     * Filter panel inflated with no parent. openFilterView hands it to the host's right menu each
     * time it runs, and applyFilters, clearFilters and the keyboard listener read its zip and
     * distance fields.
     */
    private View rightActionParentView;
    private TextView tvBtnEdit; //New event button

    /**
     * Kept in a field so that onDestroyView and the detach listener remove the same listener
     * instance that was added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener treeObserver;

    //***********************************

    private final ArrayList<Fragment> listFragments = new ArrayList<>();
    /**
     * The two child pages are added to listFragments in pager order: index 0 is the list and index
     * 1 is the calendar. The tab callbacks and performSearch rely on this order.
     */
    private EventsInListFragment eventsInListFragment;
    private EventsInCalendarFragment eventsInCalendarFragment;
    /**
     * Last date the calendar page reported through onSelectedDate. While it is null, the new-event
     * and detail screens take today as their default.
     */
    private Calendar calendarSelectedDate;

    /**
     * Stays true from onCreateView until the first updateList, so each newly created view fetches
     * events once without a forced refresh.
     */
    private boolean firstOnResume;
    private boolean remindersEnabled;
    private ArrayList<HashMap<StringSerializable, StringSerializable>> languages;
    private HashMap<StringSerializable, StringSerializable> defaultLanguage;


    /**
     * These four lists are built together in onShowEvents: all category names, the non-restricted
     * names, the restricted names, and one hide flag per non-restricted name.
     * eventCategoriesHideRows therefore lines up index by index with eventCategoriesNonRestricted.
     */
    private List<String> eventCategories = new ArrayList<>();
    private List<String> eventCategoriesNonRestricted = new ArrayList<>();
    private List<String> eventCategoriesRestricted = new ArrayList<>();
    private List<Boolean> eventCategoriesHideRows = new ArrayList<>();
    /**
     * eventList is the full set from the server and is the list that every create, update and
     * delete changes. applyFilter rebuilds filteredEventList from it, and filteredEventList is the
     * only list the child pages receive.
     */
    private ArrayList<EventItem> eventList = new ArrayList<>();
    private ArrayList<EventItem> filteredEventList = new ArrayList<>();

    /**
     * Category picked in the panel but not yet applied. applyFilters copies it into
     * selectedFilterByCategory, and in both fields the empty string means all categories.
     */
    private String tempSelectedFilterByCategory = "";
    private String selectedFilterByCategory = "";
    /**
     * Set from the server reply in onShowEvents and from the panel fields in applyFilters.
     * distanceSearchStr is what the distance field shows when the panel opens.
     */
    private String zipCodeSearchStr = "";
    private String distanceSearchStr = "";

    private View drawableClose;
    private CustomEditText etSearch;
    /**
     * Holds the keyboard state the global layout listener last saw, so the listener acts only on
     * open and close transitions. closeFilterView reads it to decide whether to delay closing the
     * menu.
     */
    private boolean keyboardIsOpen = false;
    private boolean showProspectConsent = false;
    private String titleStr;
    private int eventId = -1;  //Event to open once the list is loaded
    /**
     * Created by the first openFilterView and reused afterward. It stays null until then, which
     * handleDarkMode checks for.
     */
    private SelectableListAdapter adapterCategory = null;

    private SwipeRefreshLayout swipeRefreshLayout;

    //******* Services
    private ServiceApiHelper serviceApiHelperDeleteEvent;
    /**
     * Each request helper is kept so that onDestroyView can stop its call before the fields that
     * call's callback writes are cleared.
     */
    private ServiceApiHelper serviceApiHelperGetEvents;
    private ServiceApiHelper serviceApiHelperAttendEvent;

    private FragmentActivity activity;
    /**
     * The send-to-chat sheet most recently shown by onInviteToEvent. Its buttons dismiss it
     * through this field.
     */
    private CustomBottomSheetGenericView bottomSheetDialog;


    /**
     * Returns a unique instance of this Fragment
     * @return A unique instance of this fragment
     */
    public static EventListFragment newInstance(int eventId) {

        // The id travels in the arguments Bundle under "EVENT_ID", so it is restored along with
        // the fragment. Pass -1 to open no event.
        EventListFragment f = new EventListFragment();
        Bundle b = new Bundle();
        b.putInt("EVENT_ID", eventId);
        f.setArguments(b);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Defaults to -1 when the key is absent. Any other value makes onShowEvents open that
            // event's details once the list has loaded.
            this.eventId = bundle.getInt("EVENT_ID", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.activity = getActivity();
        // parentView must be set before initPullRefresh runs, because that method looks up the
        // swipe layout inside it.
        this.parentView = inflater.inflate(R.layout.fragment_list_event, container, false); //this view is for header -> (Event list/month tabs)
        this.rightActionParentView = inflater.inflate(R.layout.view_filter_events, null);
        initPullRefresh();
        // Paired with onReady, which both onShowEvents and onFailure call when the request ends.
        onProgress();

        this.txtRightAction =  parentView.findViewById(R.id.tv_label);
        final View viewAction = parentView.findViewById(R.id.view_action);
        this.tvBtnEdit = parentView.findViewById(R.id.eventButtonFooterRight);
        TabLayout tabLayout = parentView.findViewById(R.id.tab_layout_events);
        final ViewPager2 viewPager = parentView.findViewById(R.id.pager_events);


        this.etSearch = parentView.findViewById(R.id.et_search_list);
        this.etSearch.setHint(LocStringUtil.getString(this.activity, R.string.LBL_SEARCH));
        final ImageView drawableSearch = parentView.findViewById(R.id.img_icon_search);
        this.drawableClose = parentView.findViewById(R.id.img_icon_search_check);
        final View rightActions = parentView.findViewById(R.id.rl_right_actions);
        final View rlParentSearch = parentView.findViewById(R.id.rl_search);


        //***********************************************************************************************************
        //New event button
        this.tvBtnEdit.setText(LocStringUtil.getString(this.activity, R.string.NEW_EVENT_LBL_TAG));
        this.tvBtnEdit.setOnClickListener((v) -> createNewEventView());

        //**********
        // Setting Colors
        this.txtRightAction.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());


        // Both child pages are created fresh for each view and report back to this fragment.
        // onDestroyView removes their listener again.
        eventsInListFragment = new EventsInListFragment();
        eventsInListFragment.setListener(EventListFragment.this);

        eventsInCalendarFragment = new EventsInCalendarFragment();
        eventsInCalendarFragment.setListener(EventListFragment.this);

        listFragments.clear();
        listFragments.add(eventsInListFragment); //List view of events
        listFragments.add(eventsInCalendarFragment); //Calendar view of events


        viewPager.setAdapter(new PagerEventsViewAdapter(getChildFragmentManager(), getLifecycle(), listFragments));
        // Swiping between pages is turned off, so only the tabs switch pages and the tab listener
        // sees every page change.
        viewPager.setUserInputEnabled(false);
        // Both tabs inflate the same layout. The list tab keeps its icon and gets the client tint;
        // the calendar tab swaps in the events icon and stays untinted until it is selected.
        new TabLayoutMediator(tabLayout, viewPager, (new_tab, new_position) -> {

            //************** Label Header Tab View
            if (new_position == 0) {
                new_tab.setCustomView(R.layout.tab_view_list);
                View view = new_tab.getCustomView();
                ImageView imgView = view.findViewById(R.id.id_icon_tab);
                imgView.setImageTintList(ColorStateList.valueOf(Branding.clientColor));
            } else {
                new_tab.setCustomView(R.layout.tab_view_list);
                View view = new_tab.getCustomView();
                ImageView imgView = view.findViewById(R.id.id_icon_tab);
                imgView.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.ic_icon_events));
            }
        }).attach();

        tabLayout.setTabRippleColor(null);

        // Selecting a tab tints its icon and records the view type in Globals; unselecting a tab
        // turns its icon black again. As a result only the current tab is highlighted.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                ImageView imgView = view.findViewById(R.id.id_icon_tab);
                imgView.setImageTintList(ColorStateList.valueOf(Branding.clientColor));

                if (tab.getPosition() == 0) {
                    changeToListView();
                } else {
                    changeToMonthView();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                ImageView imgView = view.findViewById(R.id.id_icon_tab);
                imgView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.black_common)));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        this.etSearch.setTextColor(ContextCompat.getColor(activity, R.color.black_common));
        this.txtRightAction.setText(LocStringUtil.getString(this.activity, R.string.FILTER_LBL_TAG));
        this.txtRightAction.setVisibility(View.VISIBLE);
        viewAction.setVisibility(View.VISIBLE);



        //************ Filter actions
        viewAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilterView();
            }
        });
        drawableSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The search icon works as a toggle. When the field is showing, a tap cancels the
                // search and hides the field; otherwise it opens the field, focuses it and raises
                // the keyboard. The highlight moves between the icon and the whole search bar
                // accordingly.
                if(etSearch.getVisibility()==View.VISIBLE){
                    cancelSearch(); //Cancel any on screen search
                    keyboardToolbarSearchCloseCB();
                    etSearch.setVisibility(View.GONE);

                    drawableClose.setVisibility(View.GONE);
                    rightActions.setVisibility(View.VISIBLE);
                    rlParentSearch.setBackground(null);
                    drawableSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
                }
                else{
                    //Show search text field
                    etSearch.setVisibility(View.VISIBLE);
                    drawableClose.setVisibility(View.VISIBLE);
                    rightActions.setVisibility(View.GONE);
                    etSearch.requestFocus();

                    Lib.showSoftKeyboard(activity, etSearch);
                    rlParentSearch.setBackground(ContextCompat.getDrawable(activity , R.drawable.background_border_search));
                    drawableSearch.setBackground(null); //Remove highlight behind the search icon
                }
            }
        });


        String pageTitle = LocStringUtil.getString(this.activity, R.string.EVENTS2_TAG);
        changeTitleToolbar(titleStr = pageTitle);

        Typeface.createFromAsset(activity.getAssets(), Branding.appFont);

        //*****

        this.firstOnResume = true;
        // These values are reset for every new view, so onResume fetches again and language data
        // from an earlier view is not reused.
        this.remindersEnabled = false;
        this.languages = null;
        this.defaultLanguage = null;


        // Restores the page last chosen, as stored in Globals by the tab listener. This runs after
        // the mediator is attached, so choosing page 1 goes through onTabSelected.
        if (Globals.eventListViewType == Types.ViewType.VIEW_MONTH) { //enum value for the month fragment
            viewPager.setCurrentItem(1, true);
        } else {
            viewPager.setCurrentItem(0, true);
        }


        // Both buttons sit on the search toolbar shown above the keyboard. The right button runs
        // the search; the left one clears it and closes the search field, as the close icon does.
        Button buttonLeft = parentView.findViewById(R.id.btn_left);
        Button buttonRight = parentView.findViewById(R.id.btn_right);

        //********************************************************
        //Initialize the localization of action buttons
        buttonLeft.setText(LocStringUtil.getString(this.activity, R.string.CLOSE2_LBL_TAG));
        buttonRight.setText(LocStringUtil.getString(this.activity, R.string.SEARCH_LBL_TAG));

        buttonRight.setOnClickListener((v) -> { keyboardToolbarSearchSearchCB(); });
        buttonLeft.setOnClickListener((v) -> {
            keyboardToolbarSearchCloseCB(); //This will close out the keyboard
            cancelSearch(); //Will cancel the search
            etSearch.setVisibility(View.GONE);

            drawableClose.setVisibility(View.GONE);
            rightActions.setVisibility(View.VISIBLE);
            rlParentSearch.setBackground(null);
            drawableSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
        });

        // The keyboard's search action runs the same search as the toolbar button. Any other
        // action returns false, so the field handles it as usual.
        this.etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch();
                return true;
            }

            return false;
        });

        this.etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The close icon is visible only while the field holds text. For example, typing
                // "a" shows it and deleting that last character hides it.
                if (etSearch.length() > 0) {
                    drawableClose.setVisibility(View.VISIBLE);
                }
                else{
                    drawableClose.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        this.drawableClose.setOnClickListener((v) -> {
            keyboardToolbarSearchCloseCB(); //This will close out the keyboard
            cancelSearch(); //Will cancel the search

            etSearch.setVisibility(View.GONE);

            drawableClose.setVisibility(View.GONE);
            rightActions.setVisibility(View.VISIBLE);
            rlParentSearch.setBackground(null);
            drawableSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
        });



        //**************  Keyboard visibility check
        treeObserver = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                if (parentView != null) {

                    Rect r = new Rect();
                    parentView.getWindowVisibleDisplayFrame(r);
                    // heightDiff is the root view height minus the visible window frame height. A
                    // gap above 500 pixels counts as an open keyboard; anything at or below that
                    // counts as closed.
                    int heightDiff = parentView.getRootView().getHeight() - (r.bottom - r.top);

                    EditText etZipCode = rightActionParentView.findViewById(R.id.et_zip_code);
                    EditText etMiles = rightActionParentView.findViewById(R.id.et_miles);

                    if (heightDiff > 500){

                        if (!keyboardIsOpen) {

                            shouldHideBottomToolbar(true);

                            // Show search toolbar if keyboard open and filter fields not active
                            if (!etZipCode.hasFocus() && !etMiles.hasFocus()) {
                                // This toolbar is shown only when neither the zip field nor the
                                // distance field of the filter panel has focus, because those
                                // fields also raise the keyboard.
                                LinearLayout searchToolbar = parentView.findViewById(R.id.rl_search_toolbar);
                                if (searchToolbar != null) {
                                    searchToolbar.setVisibility(View.VISIBLE);
                                }
                            }

                            keyboardIsOpen = true;
                        }
                    }
                    else if (keyboardIsOpen) {
                        // This branch runs only on the open-to-closed transition. It hides the
                        // search toolbar and brings back the bottom toolbar once.
                        LinearLayout searchToolbar = parentView.findViewById(R.id.rl_search_toolbar);
                        if (searchToolbar!=null){
                            searchToolbar.setVisibility(View.GONE);
                        }
                        shouldHideBottomToolbar(false);
                        keyboardIsOpen = false;
                    }
                }
            }
        };

        parentView.getViewTreeObserver().addOnGlobalLayoutListener(treeObserver);

        //****************
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {

            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // Removes the layout listener when the root view leaves the window, so the
                // listener is taken off even if onDestroyView has not run first.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }
        });

        return this.parentView;
    }

    //******************************************************************************************************************************************************
    // Fragment Implementation

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Refreshes the activity reference on attach, because onDestroyView sets it to null.
        if(context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Not forced, so only the first resume of a view fetches events. Later resumes only
        // recolor the header images.
        updateList(false);
    }

    /**
     * The request callbacks touch lists and views that are reset or nulled below, so the calls are stopped
     * first.
     */
    @Override
    public void onDestroyView() {

        //*** Stop web service
        if(this.serviceApiHelperDeleteEvent!=null){
            this.serviceApiHelperDeleteEvent.stopCall();
        }
        if(this.serviceApiHelperGetEvents!=null){
            this.serviceApiHelperGetEvents.stopCall();
        }
        if(this.serviceApiHelperAttendEvent!=null){
            this.serviceApiHelperAttendEvent.stopCall();
        }



        // Everything from here runs before super.onDestroyView while parentView and the child
        // fragments are still set. The fields are nulled only after listeners and calls have been
        // detached.
        this.parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
        ((StartupActivity)this.activity).clearViewInRightMenu();

        //******************************************
        this.eventsInListFragment.setListener(null);
        this.eventsInCalendarFragment.setListener(null);
        this.swipeRefreshLayout.setEnabled(false);

        //****************
        this.eventCategories = new ArrayList<>();
        this.eventCategoriesNonRestricted = new ArrayList<>();
        this.eventCategoriesRestricted = new ArrayList<>();
        this.eventCategoriesHideRows = new ArrayList<>();
        this.eventList = new ArrayList<>();
        this.filteredEventList = new ArrayList<>();
        this.languages = null;
        this.defaultLanguage = null;

        this.tempSelectedFilterByCategory = "";
        this.selectedFilterByCategory = "";
        this.zipCodeSearchStr = "";
        this.distanceSearchStr = "";

        this.serviceApiHelperDeleteEvent = null;
        this.serviceApiHelperGetEvents = null;
        this.serviceApiHelperAttendEvent = null;

        this.drawableClose = null;
        this.etSearch = null;
        this.rightActionParentView = null;
        this.titleStr = null;
        this.txtRightAction = null;
        this.tvBtnEdit = null;
        this.adapterCategory = null;

        this.activity = null;
        this.bottomSheetDialog = null;
        this.parentView = null;
        this.treeObserver = null;

        this.swipeRefreshLayout = null;
        this.eventsInListFragment = null;
        this.eventsInCalendarFragment = null;
        this.calendarSelectedDate = null;

        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Reads the mode from the fragment's current resources, not from newConfig. Both the night
        // and day values enable the dark mode filter on the category adapter; an undefined mode
        // changes nothing.
        int nightMode = this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightMode) {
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
        // Back removes this fragment through FragmentUtil.
        FragmentUtil.remove(activity);
    }

    //****************************************************************************************************************************
    // EventsListener Implementation -> Used to communicate the callback methodology between your fragments with other objects

    @Override
    public void onEventDetails(EventItem eventItem) {
        viewEventDetails(eventItem);
    }

    @Override
    public void onEventDelete(int eventId) {
        deleteEvent(eventId);
    }

    @Override
    public void onSelectedDate(Calendar calendar) {
        // Stores the given calendar object itself, not a copy. createNewEventView and
        // viewEventDetails read it later.
        this.calendarSelectedDate = calendar;
    }

    @Override
    public void onCalendarVisible() {
        // Pull-to-refresh is off on the calendar page and is turned back on by onListVisible for
        // the list page.
        this.swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onListVisible() {
        this.swipeRefreshLayout.setEnabled(true);
    }



    // **********************************************************************************************************************
    // Private Class Methods

    private void initPullRefresh() {

        //***** Hook ID to the Swipe Refresh Method and initialize the listeners
        this.swipeRefreshLayout = parentView.findViewById(R.id.swipe_refresh);
        this.swipeRefreshLayout.setColorSchemeColors(Branding.clientColor, Branding.clientColor, Branding.clientColor);
        // The refresh indicator stops at once. Progress for the fetch comes from Lib.ShowProgress
        // in updateList, and the calendar page is recolored at the same time.
        this.swipeRefreshLayout.setOnRefreshListener(() -> {

            updateList(true);
            this.eventsInCalendarFragment.updateBranding();

            swipeRefreshLayout.setRefreshing(false);
        });
    }

    private void updateList(boolean forceRefresh) {


        ViewGroup container = parentView.findViewById(R.id.header_toolbar);
        // Header images are recolored on every call, whether or not a fetch follows.
        StartupActivity.setColorToImages(container);

        if (this.firstOnResume || forceRefresh) { //If it the first time this screen was accessed
            this.firstOnResume = false;
            Lib.ShowProgress(activity);
            // The first load sends no zip code and a distance of 0. It passes false for the
            // helper's own progress, since Lib.ShowProgress has just been called.
            getEvents(null, 0, false);
        }
    }

    private void handleDarkMode() {
        // Enable the dark mode color filter on the category adapter, if any
        if (this.adapterCategory != null) {
            this.adapterCategory.setEnableColorFilterDarkMode(true);
        }
    }

    private void changeToMonthView() {
        // Globals is written only when the view type actually changes, so reselecting the current
        // page or the restore in onCreateView stores nothing.
        if (Globals.eventListViewType == Types.ViewType.VIEW_LIST) {
            Globals.setEventListView(activity, Types.ViewType.VIEW_MONTH); //static variable to track view type
        }
    }

    private void changeToListView() {
        if (Globals.eventListViewType == Types.ViewType.VIEW_MONTH) {
            Globals.setEventListView(activity, Types.ViewType.VIEW_LIST);
        }
    }

    //************************************************************************************************************************************
    //Commercial Methods
    private void initView() {
        //To display filtered list of events (elements left behind after a search)
        this.eventsInListFragment.setListEvents(this.filteredEventList);
        // Both pages receive the same filtered list object.
        this.eventsInCalendarFragment.setListEvents(this.filteredEventList);
    }

    public void displayEventDetails(int eventId) {
        // -1 means no event was requested, and an id missing from the loaded list opens nothing.
        // In every case eventId is then reset, so later fetches do not reopen the details.
        if ((eventId != -1) && (this.eventList != null)) {
            EventItem eventItem = matchEventBy(eventId);
            if (eventItem != null) {
                viewEventDetails(eventItem);
            }
        }

        this.eventId = -1;
    }

    private EventItem matchEventBy(int eventId) {
        EventItem eventItem = null;

        // Scans the full, unfiltered list and returns the first item with the given id, or null
        // when none matches.
        for (EventItem eventItem1 : eventList) {
            if (eventItem1.eventId == eventId) {
                eventItem = eventItem1;
                break;
            }
        }

        return eventItem;
    }

    //***************** Right Menu and Header UI Valuation for the Searches ************************************************************************************************

    private void performSearch() {
        final EditText etSearch = parentView.findViewById(R.id.et_search_list);
        Lib.hideSoftKeyboard(this.activity, etSearch);

        // Pull-to-refresh is enabled only when the text is empty and the list page (index 0) is
        // showing. For example, "party" on the list page disables it, and empty text on the
        // calendar page also leaves it off.
        this.swipeRefreshLayout.setEnabled(etSearch.getText().toString().length() == 0 && ((ViewPager2) parentView.findViewById(R.id.pager_events)).getCurrentItem() == 0); //Pull to refresh only when not searching, on the list page
        applyFilter();
        initView();
    }

    private void cancelSearch() {
        //Cancel any on screen search
        final EditText etSearch = parentView.findViewById(R.id.et_search_list);
        Lib.hideSoftKeyboard(this.activity, etSearch);

        // Here the state depends only on the page, because the text is emptied just after. Empty
        // text makes applyFilter return the full list, still narrowed by the committed category.
        this.swipeRefreshLayout.setEnabled(((ViewPager2) parentView.findViewById(R.id.pager_events)).getCurrentItem() == 0);
        etSearch.setText("");
        applyFilter();
        initView();
    }

    private void keyboardToolbarSearchSearchCB() {
        performSearch();
    }

    private void keyboardToolbarSearchCloseCB() {
        cancelSearch();
    }

    //******* Class Methods for Right Menu Filters *************************************************************************************************************
    private void setFilterByTypeView() {

        // Position 0 is the localized "All" entry, so the category at position n is
        // filters.get(n). Empty category names are dropped, which shifts later names down by one
        // position.
        List<String> filters = new ArrayList<>();

        filters.add(Lib.capitalizeFirstLetter(LocStringUtil.getString(activity, R.string.ALL_LBL_TAG).toLowerCase()));
        for (String category : this.eventCategories) {
            if (!category.equals("")) {
                filters.add(category);
            }
        }

        // The adapter and RecyclerView are set up only on the first call. Later openings only
        // resync the selected row.
        if (this.adapterCategory == null){
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this.activity, DividerItemDecoration.VERTICAL);
            Drawable divider = ContextCompat.getDrawable(activity, R.drawable.background_recycler_divider_transparent);
            if(divider!=null){
                dividerItemDecoration.setDrawable(divider);
            }

            RecyclerView recyclerView =  rightActionParentView.findViewById(R.id.rv_filter_category);

            this.adapterCategory = new SelectableListAdapter(filters, null, null, 0); //Manages each of the filter selection that will be displayed on the list;
            adapterCategory.setAllCaps(true); //Used to display all object values to upper case
            // A tap marks the row and updates tempSelectedFilterByCategory, taking the name from
            // the filters list built when the adapter was created. Nothing is filtered until the
            // panel's apply action calls applyFilters.
            adapterCategory.setListener((position, id) -> {

                adapterCategory.setSelectedPos(position);
                if (position == 0) {
                    tempSelectedFilterByCategory = "";
                } else {
                    tempSelectedFilterByCategory = filters.get(position);
                }
            });

            adapterCategory.setNewColors(ContextCompat.getColor(this.activity, R.color.black_common), Branding.clientColor, Color.WHITE, Color.WHITE, Branding.clientColor,
            ContextCompat.getColor(this.activity, R.color.black_common), Branding.clientColor);

            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
            recyclerView.addItemDecoration(dividerItemDecoration);
            recyclerView.setAdapter(adapterCategory);

        } else if (!tempSelectedFilterByCategory.equals(selectedFilterByCategory)) {

            // Puts the adapter back on the committed category, position 0 ("All") for "", and drops
            // the pick that was made but not applied. indexOf gives -1 when that category is not
            // among the filters.
            int pos = this.selectedFilterByCategory.isEmpty() ? 0 : filters.indexOf(this.selectedFilterByCategory);
            // For example, with filters All, Sports, Music and "Music" committed, pos is 2. With
            // nothing committed, pos is 0.
            adapterCategory.setSelectedPos(pos);
            tempSelectedFilterByCategory = selectedFilterByCategory;

        }
    }


    //**** Location Section Filtering Methods
    private void setFilterByLocationView() {
        EditText etMiles = rightActionParentView.findViewById(R.id.et_miles);

        TextView tvFilterByLocationLbl = rightActionParentView.findViewById(R.id.tv_filter_by_location_label);
        tvFilterByLocationLbl.setText(LocStringUtil.getString(this.activity, R.string.FILTER_BY_LOCATION_LBL_TAG));

        TextView tvDistance = rightActionParentView.findViewById(R.id.tv_distance_label);
        tvDistance.setText(LocStringUtil.getString(this.activity, R.string.EVENT_DISTANCE_LBL_TAG));

        TextView tvFilterByCategoryLbl = rightActionParentView.findViewById(R.id.tv_filter_by_category_label);
        tvFilterByCategoryLbl.setText(LocStringUtil.getString(this.activity, R.string.LBL_FILTER_BY_CATEGORY));

        TextView tvZipCode = rightActionParentView.findViewById(R.id.tv_zip_code);
        TextView tvMiles = rightActionParentView.findViewById(R.id.tv_miles);
        // The labels depend on the language: non-English shows postal code and kilometers, English
        // shows zip code and miles. applyFilters converts the entered number on the same language
        // check.
        if (!Lib.isLanguageEN()) {
            tvZipCode.setText(LocStringUtil.getString(activity, R.string.EVENT_POSTALCODE_LBL_TAG));
            tvMiles.setText(LocStringUtil.getString(activity, R.string.EVENT_SEARCH_KM_LBL_TAG));
        } else {
            tvZipCode.setText(LocStringUtil.getString(activity, R.string.EVENT_ZIPCODE_LBL_TAG));
            tvMiles.setText(LocStringUtil.getString(activity, R.string.EVENT_SEARCH_MILES_LBL_TAG));
        }

        // Distance input field
        if ((distanceSearchStr != null) && (!distanceSearchStr.isEmpty())) {
            // The distance field is refilled from distanceSearchStr, which the last server reply
            // or applyFilters set. The zip field keeps whatever the user left in it.
            etMiles.setText(distanceSearchStr);
        } else {
            etMiles.setText("");
        }
    }


    /**
     * Runs from the panel's left action. It commits the pending category, which reaches the lists
     * through the applyFilter that onShowEvents runs after the request below returns. Before that
     * request, initView hands the pages the current filtered list.
     */
    private void applyFilters() {

        //****************************
        this.selectedFilterByCategory = tempSelectedFilterByCategory;

        //****************************
        EditText etZipCode = rightActionParentView.findViewById(R.id.et_zip_code);
        EditText etMiles = rightActionParentView.findViewById(R.id.et_miles);

        Lib.hideSoftKeyboard(this.activity, etZipCode, InputMethodManager.HIDE_NOT_ALWAYS);
        Lib.hideSoftKeyboard(this.activity, etMiles, InputMethodManager.HIDE_NOT_ALWAYS);

        //***********
        initView();

        // Location search
        if (!etZipCode.getText().toString().isEmpty()) {
            // An empty zip field keeps the previous zipCodeSearchStr instead of clearing it.
            this.zipCodeSearchStr = etZipCode.getText().toString();
        }

        // Distance
        int miles = -1;
        // miles stays -1 when no distance is entered. The field is parsed as a whole number.
        // Outside English the value is multiplied by Constants.KILOMETERS_IN_MILES and the int
        // cast truncates it toward zero; for example, 10 becomes (int)(10 × that constant).
        if (!etMiles.getText().toString().isEmpty()) {
            distanceSearchStr = etMiles.getText().toString();
            miles = Integer.parseInt(distanceSearchStr);

            if (!Lib.isLanguageEN()) { // KM
                miles = (int) (miles * Constants.KILOMETERS_IN_MILES);
            }
        }

        // A request is sent when a zip string is present or a distance was entered, and the helper
        // shows its own progress.
        if ((this.zipCodeSearchStr != null) || (miles != -1)) {
            getEvents(this.zipCodeSearchStr, miles, true);
        }

        // The panel closes right away, and the results arrive later through onShowEvents.
        closeFilterView();

    }

    private void clearFilters() {

        // Resets the committed filters and both location fields. No request is sent, so the events
        // already loaded stay, and only the search text and category filtering are applied again.
        this.selectedFilterByCategory = "";
        this.zipCodeSearchStr = "";
        this.distanceSearchStr = "";

        EditText etZipCode = rightActionParentView.findViewById(R.id.et_zip_code);
        Lib.hideSoftKeyboard(this.activity, etZipCode, InputMethodManager.HIDE_NOT_ALWAYS);
        etZipCode.setText("");

        EditText etMiles = rightActionParentView.findViewById(R.id.et_miles);
        Lib.hideSoftKeyboard(this.activity, etMiles, InputMethodManager.HIDE_NOT_ALWAYS);
        etMiles.setText("");

        // Both category fields are emptied before setFilterByTypeView, so it finds nothing to
        // resync, and the selection is then set to "All" directly. The adapter exists here because
        // the panel with this action is opened through openFilterView, which creates it.
        this.selectedFilterByCategory = "";
        this.tempSelectedFilterByCategory = "";

        applyFilter();
        setFilterByTypeView();

        this.adapterCategory.setSelectedPos(0);
        initView();

        closeFilterView();
    }


    //Used to manage the filtering of events within the list
    private void applyFilter() {

        // A new list object is built on each call. Pages still hold the old list until initView
        // passes them the new one.
        this.filteredEventList = new ArrayList<>();
        final EditText etSearch = parentView.findViewById(R.id.et_search_list);
        // Matching ignores case and surrounding spaces. For example, "  par " becomes "PAR" and
        // matches a title "Party" or a description containing "par". An item is added only once,
        // even when both its title and description match.
        String filterString = etSearch.getText().toString().trim();
        filterString = filterString.toUpperCase();

        //***** Used to search the object against other searchable string partial matches within the list
        if (filterString.length() > 0) {
            for (EventItem eventItem : this.eventList) {
                if ((eventItem.title != null) && eventItem.title.toUpperCase().contains(filterString)) {
                    filteredEventList.add(eventItem);
                } else if ((eventItem.description != null) && eventItem.description.toUpperCase().contains(filterString)) {
                    filteredEventList.add(eventItem);
                }
            }
        } else {
            this.filteredEventList.addAll(this.eventList);
        }

        // The category step runs on the text-filtered result, so the two filters combine. Items
        // whose category differs from the committed one are collected and then removed in a single
        // pass.
        if (!this.selectedFilterByCategory.isEmpty()) {
            ArrayList<EventItem> categoryItems = new ArrayList<>();

            for (EventItem tmp : filteredEventList) {
                //Collect the events outside the selected category
                if (!tmp.category.equals(this.selectedFilterByCategory)) {
                    categoryItems.add(tmp);
                }

                Log.e("Error", "Category: " + tmp.category);
            }

            filteredEventList.removeAll(categoryItems);
        }
    }

    private void openFilterView() {

        // Both panel sections are refreshed from the committed state each time the panel opens,
        // which drops any category pick that was not applied.
        setFilterByTypeView();
        setFilterByLocationView();

        //*********************
        //Menu Filter Bar

        View.OnClickListener onLeftActionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilters();
            }
        };

        View.OnClickListener onRightActionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearFilters();
            }
        };

        StartupActivity activityStartup = (StartupActivity) this.activity;
        // In the right menu, the left action applies the filters and the right action clears them.
        activityStartup.setViewInRightMenu(this.rightActionParentView, onLeftActionListener, onRightActionListener);
        activityStartup.openRightMenu();


        // Hides the search field's keyboard so it does not stay over the panel.
        final EditText etSearch = parentView.findViewById(R.id.et_search_list);
        Lib.hideSoftKeyboard(this.activity, etSearch);
    }

    private void closeFilterView() {
        final StartupActivity activityStartup = (StartupActivity) this.activity;

        // When the keyboard is open, closing the menu is posted 120 ms after the hide request.
        // Otherwise the menu closes at once.
        if (this.keyboardIsOpen) {
            Lib.hideSoftKeyboard(activity, parentView);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activityStartup.closeRightMenu();
                }
            }, 120);
        } else {
            activityStartup.closeRightMenu();
        }
    }

    //**************** Application API Methods **************************************************************************************************************
    private void getEvents(String zipCode, int miles, boolean showProgress) {
        // zipCode may be null, and miles is 0 or -1 when no distance applies. A success goes to
        // onShowEvents, and both kinds of failure go to onFailure.
        RequestObject object = new RequestObject(EventsMessage.create(zipCode, miles), Constants.MsgTypeEventList);
        this.serviceApiHelperGetEvents = ServiceApiHelper.getInstance(this.activity);
        this.serviceApiHelperGetEvents.enqueue(object, showProgress, new ServiceApiHelper.CallBack<EventsListResponse>() {
            @Override
            public void onMsgReceive(EventsListResponse response) {
                onShowEvents(response);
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

    /**
     * Public, so callers outside this class can change attendance. onAttendToEvent merges the
     * reply into the matching list item, using the eventId captured here for the lookup.
     */
    public void attendToEvent(int eventId, boolean attend) {
        RequestObject object = new RequestObject(EventAttendMessage.create(eventId, attend), Constants.MsgTypeEventAttend);
        this.serviceApiHelperAttendEvent = ServiceApiHelper.getInstance(this.activity);
        this.serviceApiHelperAttendEvent.enqueue(object, true, new ServiceApiHelper.CallBack<EventCreateAttendResponse>() {
            @Override
            public void onMsgReceive(EventCreateAttendResponse response) {
                onAttendToEvent(response, eventId);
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

    /**
     * Opens the send screen for an event in the full list. An id that is not in the list does
     * nothing.
     */
    public void inviteToEvent(int eventId) {
        EventItem eventItem = matchEventBy(eventId);
        if (eventItem != null) {
            openSendView(eventItem);
        }
    }

    /**
     * Sends the invitations chosen in the send screen. Progress shown here is cleared in
     * onInviteToEvent after the event counts are updated, or in onFailure.
     */
    private void inviteToEvent(final EventItem justCreatedEvent, InvitationItem invitationItem, List<MemberSendItem> listSelectedMembers, Calendar scheduleDateTimeCalendar, int  method, int methodApp) {
        Lib.ShowProgress(activity);

        RequestObject object = new RequestObject(EventInviteMessage.create(justCreatedEvent.eventId, invitationItem, listSelectedMembers, scheduleDateTimeCalendar, method, methodApp), Constants.MsgTypeEventInvite);
        ServiceApiHelper.getInstance(this.activity).enqueue(object, false, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
                onInviteToEvent(justCreatedEvent, response);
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

    /**
     * The reply may name several events, and onDeleteEvent removes each of them from the list.
     */
    private void deleteEvent(int eventId) {
        RequestObject object = new RequestObject(EventDeleteMessage.create(eventId), Constants.MsgTypeEventDelete);
        this.serviceApiHelperDeleteEvent = ServiceApiHelper.getInstance(this.activity);
        this.serviceApiHelperDeleteEvent.enqueue(object, true, new ServiceApiHelper.CallBack<EventDeleteResponse>() {
            @Override
            public void onMsgReceive(EventDeleteResponse response) {
                onDeleteEvent(response);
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

    // **************** Events views Management Methods **************************************************************************************************************
    public void createNewEventView() {
        // Get date selected
        Calendar defaultDate = (Calendar) Calendar.getInstance().clone();
        // The new event defaults to now. If the calendar day picked is after today, the date moves
        // to that day and keeps the current time of day; today or a past day keeps today. For
        // example, with today as day 10 and day 15 picked, the default is day 15 at the current
        // hour and minute.
        Calendar selectedDate = Calendar.getInstance();

        if (this.calendarSelectedDate != null) {
            selectedDate = this.calendarSelectedDate;
        }

        Calendar currentDate = Lib.cloneOnlyDate(Calendar.getInstance());

        if (Lib.cloneOnlyDate(selectedDate).after(currentDate)) {
            if (selectedDate != null) {
                // All three fields are set before any read, so the calendar resolves them
                // together.
                defaultDate.set(Calendar.DAY_OF_MONTH, selectedDate.get(Calendar.DAY_OF_MONTH));
                defaultDate.set(Calendar.MONTH, selectedDate.get(Calendar.MONTH));
                defaultDate.set(Calendar.YEAR, selectedDate.get(Calendar.YEAR));
            }
        }

        Log.d("EVENT DATE", "EVENT DATE SELECTED: " + DateFormat.getDateTimeInstance().format(defaultDate.getTime()));

        EventEditCreateFragment eventEditCreateFragment = new EventEditCreateFragment();
        Bundle args = new Bundle();
        // The category arrays go in as parallel lists, with EventCategoriesHideRows paired index
        // by index with EventCategoriesNonRestricted. Languages are added only when the last reply
        // supplied them.
        args.putSerializable("SelectedDate", defaultDate);
        args.putBoolean("memberTemplateViewRemindersEnabled", this.remindersEnabled);
        args.putSerializable("EventItem", null);
        args.putBoolean("EventItemReadOnly", false);
        args.putStringArray("EventCategories", this.eventCategories.toArray(new String[this.eventCategories.size()]));
        args.putStringArray("EventCategoriesNonRestricted", this.eventCategoriesNonRestricted.toArray(new String[this.eventCategoriesNonRestricted.size()]));
        args.putStringArray("EventCategoriesRestricted", this.eventCategoriesRestricted.toArray(new String[this.eventCategoriesRestricted.size()]));
        args.putBooleanArray("EventCategoriesHideRows", Lib.convertBooleanArraytobooleanArray(this.eventCategoriesHideRows));
        if (this.languages != null) {
            args.putSerializable("Languages", this.languages);
            args.putSerializable("DefaultLanguage", this.defaultLanguage);
        }
        args.putBoolean("showProspectConsent", this.showProspectConsent);
        eventEditCreateFragment.setArguments(args);
        // A created event comes back through onCreateEvent, which adds it to the list.
        eventEditCreateFragment.setListener(new EventEditCreateFragment.EventEditCreateFragmentListener() {
            @Override
            public void onEvent(EventCreateAttendResponse response, EventEditCreateFragment.EventEditCreateFragmentType type) {
                onCreateEvent(response);
            }
        });

        //********************************************************************************************************************
        FragmentUtil.add(activity, eventEditCreateFragment, true);
    }

    /**
     * Uses the same date default and the same category and language data as createNewEventView,
     * and also passes the event itself. Edits come back through onEventChanged.
     */
    private void viewEventDetails(EventItem eventItem) {
        // Get date selected
        Calendar defaultDate = (Calendar) Calendar.getInstance().clone();
        Calendar selectedDate = Calendar.getInstance();

        if (this.calendarSelectedDate != null) {
            selectedDate = this.calendarSelectedDate;
        }

        Calendar currentDate = Lib.cloneOnlyDate(Calendar.getInstance());

        //Checks if the selected date is after the curent date
        if (Lib.cloneOnlyDate(selectedDate).after(currentDate)) {
            if (selectedDate != null) {
                defaultDate.set(Calendar.DAY_OF_MONTH, selectedDate.get(Calendar.DAY_OF_MONTH));
                defaultDate.set(Calendar.MONTH, selectedDate.get(Calendar.MONTH));
                defaultDate.set(Calendar.YEAR, selectedDate.get(Calendar.YEAR));
            }
        }

        Log.d("EVENT DATE", "EVENT DATE SELECTED: " + DateFormat.getDateTimeInstance().format(defaultDate.getTime()));

        EventDetailsFragment eventDetailsFragment = new EventDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("SelectedDate", defaultDate);
        args.putBoolean("memberTemplateViewRemindersEnabled", this.remindersEnabled);
        args.putSerializable("EventItem", eventItem);
        args.putStringArray("EventCategories", this.eventCategories.toArray(new String[0]));
        args.putStringArray("EventCategoriesNonRestricted", this.eventCategoriesNonRestricted.toArray(new String[this.eventCategoriesNonRestricted.size()]));
        args.putStringArray("EventCategoriesRestricted", this.eventCategoriesRestricted.toArray(new String[this.eventCategoriesRestricted.size()]));
        args.putBooleanArray("EventCategoriesHideRows", Lib.convertBooleanArraytobooleanArray(this.eventCategoriesHideRows));
        if (this.languages != null) {
            args.putSerializable("Languages", this.languages);
            args.putSerializable("DefaultLanguage", this.defaultLanguage);
        }
        args.putBoolean("showProspectConsent", this.showProspectConsent);
        eventDetailsFragment.setArguments(args);
        eventDetailsFragment.setListener(new EventDetailsFragment.EventDetailsListener() {
            //Used as an communication link in order to obtain the given event information
            @Override
            public void onEventUpdated(EventItem eventItem) {
                onEventChanged(eventItem);
            }
        });
        FragmentUtil.add(activity, eventDetailsFragment, true);
    }

    private void openSendView(final EventItem justCreatedEvent) {

        // Settings for the send screen. A JSON error leaves the object with only the keys put
        // before it.
        JSONObject optionals = new JSONObject();
        try {
            optionals.put("memberTemplateEventId", justCreatedEvent.eventId);
            optionals.put("memberTemplateViewType", Types.SendType.EVENT.getValue());
            optionals.put("showProspectConsent", this.showProspectConsent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //************************************************************************************************************************************
        //Screens that the send fragment shows
        ArrayList<String> viewMembers = new ArrayList<>();
        viewMembers.add("prospect_entry_view");
        viewMembers.add("prospect_confirmation_view");


        Lib.showSendView(this.activity, LocStringUtil.getString(this.activity, R.string.NEW_MEMBER_LBL_TAG), viewMembers, optionals, true, false, false, new SendFragment.SendViewListener() {
            @Override //**********
            public void onSendReady(HashMap<String, Object> settings, Fragment sendableContent) {

                //********** Remove the Send View Seqence from the stack
                if (FragmentUtil.amITop(activity, sendableContent)) {
                    FragmentUtil.remove(activity);
                }

                // When a key is missing, these defaults are kept: null for the calendar,
                // invitation and members, and -1 for method and methodApp.
                Calendar scheduleDateTimeCalendar = null;
                int method = -1;
                int methodApp = -1;
                InvitationItem invitationItem = null;
                ArrayList<MemberSendItem> listSelectedMembers = null;

                if (settings != null) {
                    if (settings.containsKey("eventId")) {
                        Integer.parseInt((String) settings.get("eventId"));
                    }
                    if (settings.containsKey("reminderScheduleDateTime")) {
                        scheduleDateTimeCalendar = (Calendar) settings.get("reminderScheduleDateTime");
                    }
                    if (settings.containsKey("method")) {
                        method = (Integer) settings.get("method");
                    }
                    if (settings.containsKey("methodApp")) {
                        methodApp = (Integer) settings.get("methodApp");
                    }
                    if (settings.containsKey("invitationItem")) {
                        invitationItem = (InvitationItem) settings.get("invitationItem");
                    }
                    if (settings.containsKey("membersPtr")) {
                        listSelectedMembers = (ArrayList<MemberSendItem>) settings.get("membersPtr");
                    }
                }

                inviteToEvent(justCreatedEvent, invitationItem, listSelectedMembers, scheduleDateTimeCalendar, method, methodApp);
            }
        });
    }
    //****************** Callback
    private void onInviteToEvent(final EventItem event, JSONObject jsonObj) {
        // action holds OnFinishedAction only when it is non-empty. When it is set, the plain text
        // alert is skipped and the app navigates to that action at the end.
        String action = null;
        try {
            String text = null;
            if (jsonObj.has("Text")) {
                text = jsonObj.getString("Text");
            }

            if ((jsonObj.has("OnFinishedAction")) && (jsonObj.getString("OnFinishedAction").length() > 0)) {
                action = jsonObj.getString("OnFinishedAction");
            }


            if (jsonObj.has("Event")) {
                JSONObject jsonEvent = jsonObj.getJSONObject("Event");

                // Each count is reset to -1 before it is read, so a count the server leaves out
                // becomes -1 rather than keeping its old value.
                event.numberOfInvitees = -1;
                if (jsonEvent.has("NumberOfInvitees")) {
                    event.numberOfInvitees = jsonEvent.getInt("NumberOfInvitees");
                }
                event.numberOfAttendees = -1;
                if (jsonEvent.has("NumberOfAttendees")) {
                    event.numberOfAttendees = jsonEvent.getInt("NumberOfAttendees");
                }
            }

            onEventChanged(event);
            // With progress removed, the reply leads to one of three outcomes. Without "Sms", an
            // email intent opens when "Email" is present and not null, otherwise a text alert is
            // shown. With "Sms" and "MethodApp", a sheet offers sharing through a chat app. With
            // "Sms" alone, a text message is sent.
            Lib.RemoveProgress();

            //**************************************************************************************************************************************************
            if (!jsonObj.has("Sms")) {

                if (!jsonObj.isNull("Email")) {
                    final String recipient;
                    final String subject;
                    final String body;

                    try {
                        JSONObject jsonEmail = jsonObj.getJSONObject("Email");
                        subject = jsonEmail.has("EmailSubject") ? jsonEmail.getString("EmailSubject") : "";
                        recipient = jsonEmail.has("EmailAddress") ? jsonEmail.getString("EmailAddress") : "";
                        body = jsonEmail.has("EmailText") ? jsonEmail.getString("EmailText") : "";

                        Lib.sendEmailIntent(this.activity, recipient, subject, body);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if ((text != null) && (text.length() > 0) && (action == null)) {
                        Lib.ShowAlertDialog(this.activity, "", text, LocStringUtil.getString(this.activity, R.string.OK_LBL_TAG), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((Dialog) view.getTag()).cancel();
                            }
                        });
                    }
                }
            } else {//****************************************************************************************************************************************
                try {
                    //**************************************************************************************************************************************
                    //Used only if interaction with the new send method occur
                    if (jsonObj.has("MethodApp")) {

                        JSONArray jsonArraySms = jsonObj.getJSONArray("Sms");
                        if (jsonArraySms.length() > 0) {
                            JSONObject jsonObject = jsonArraySms.getJSONObject(0);
                            String smsText = jsonObject.getString("SmsText");
                            // A trailing '#' is stripped; for example, "See you#" becomes "See
                            // you". The stripped text is what is copied to the clipboard, shown in
                            // the sheet and sent.
                            if (smsText.charAt(smsText.length() - 1) == '#') {
                                smsText = smsText.substring(0, smsText.length() - 1);
                            }

                            final String finalSms_text = smsText;
                            final String phoneNumber = jsonObject.getString("SmsPhoneNumbers");
                            final int methodApp = jsonObj.getInt("MethodApp");

                            // caption names the chosen app and appears in the sheet title, the
                            // start button label and the sheet message.
                            String caption = SendFragment.getStringFromSendToMethodTag(this.activity, methodApp);
                            String shareMsg = String.format(LocStringUtil.getString(this.activity, R.string.SHARE_TO_LBL_MSG), caption);
                            String buttonLabel = LocStringUtil.getString(this.activity, R.string.START_LBL_TAG) + " " + caption;
                            String sendToChatMsg = String.format(LocStringUtil.getString(this.activity, R.string.SEND_TO_CHAT_DIALOG_MSG), caption);

                            ClipboardManager clipboard = (ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("text", smsText);
                            if (clipboard != null) {
                                clipboard.setPrimaryClip(clip);
                            }

                            View view = this.activity.getLayoutInflater().inflate(R.layout.view_send_to_chat, null);

                            TextView tvMsg = view.findViewById(R.id.send_to_chat_msg_text);
                            tvMsg.setText(sendToChatMsg);

                            TextView tvSmsText = view.findViewById(R.id.send_to_chat_sms_text);
                            tvSmsText.setText(smsText);

                            Button btnStart = view.findViewById(R.id.send_to_chat_start_btn);
                            ViewCompat.setBackgroundTintList(btnStart, ColorStateList.valueOf(Branding.clientColor));
                            btnStart.setText(buttonLabel);

                            // Each case sends only when that app's helper reports the app is
                            // present. An exception skips the dismiss below and goes to onFailure.
                            btnStart.setOnClickListener(new OnOneClickListener() {
                                @Override
                                public void onOneClick(View view) {
                                    try {
                                        // methodApp codes: 3 WhatsApp, 4 Facebook Messenger, 5 LINE, 6 WeChat,
                                        // 8 KakaoTalk, 9 Google Voice, 10 Telegram, 12 Viber
                                        switch (methodApp) {
                                            case 8: {
                                                if (KakaoTalkUtil.exists(getActivity())) {
                                                    KakaoTalkUtil.sendMessage(activity, finalSms_text);
                                                }

                                                break;
                                            }
                                            case 6: {
                                                if (WeChatUtil.exists(getActivity())) {
                                                    WeChatUtil.sendMessage(activity, finalSms_text);
                                                }

                                                break;
                                            }
                                            case 3: {
                                                if (WhatsAppUtil.exists(getActivity())) {
                                                    WhatsAppUtil.sendMessage(activity, finalSms_text, phoneNumber);
                                                }

                                                break;
                                            }
                                            case 12: {
                                                if (ViberUtil.exists(getActivity())) {
                                                    ViberUtil.sendMessage(activity, finalSms_text);
                                                }

                                                break;
                                            }
                                            case 4: {
                                                if (FacebookMessengerUtil.exists(getActivity())) {
                                                    FacebookMessengerUtil.sendMessage(activity, finalSms_text);
                                                }

                                                break;
                                            }
                                            case 9: {
                                                if (GoogleVoiceUtil.exists(getActivity())) {
                                                    GoogleVoiceUtil.sendMessage(activity, finalSms_text);
                                                }

                                                break;
                                            }
                                            case 5: {
                                                if (LineChatUtil.exists(getActivity())) {
                                                    LineChatUtil.sendMessage(activity, finalSms_text);
                                                }

                                                break;
                                            }
                                            case 10: {
                                                if (TelegramAppUtil.exists(getActivity())) {
                                                    TelegramAppUtil.sendMessage(activity, finalSms_text);
                                                }

                                                break;
                                            }
                                            default: {
                                                break;
                                            }
                                        }

                                        // The sheet closes after every code, including unknown
                                        // codes and apps that are not found.
                                        bottomSheetDialog.dismiss();

                                    } catch (Exception e) {
                                        onFailure();
                                    }
                                }
                            });

                            Button btnCancel = view.findViewById(R.id.send_to_chat_cancel_btn);
                            btnCancel.setText(LocStringUtil.getString(this.activity, R.string.CANCEL_SHARING_LBL_TAG));
                            btnCancel.setOnClickListener(new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    try {
                                        bottomSheetDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            // The sheet is assigned before it is shown, and the buttons read the
                            // field only when clicked, so they dismiss this sheet.
                            bottomSheetDialog = new CustomBottomSheetGenericView(this.activity, shareMsg, view);
                            bottomSheetDialog.show();
                        }
                    } else {
                        // Only the first entry of the Sms array is used, for both the text and the
                        // phone numbers.
                        JSONArray jsonArraySms = jsonObj.getJSONArray("Sms");
                        String smsFirstTimeMsg = jsonObj.getString("SmsFirstTimeMsg");
                        final String smsText = jsonArraySms.getJSONObject(0).getString("SmsText");
                        final String phoneNumber = jsonArraySms.getJSONObject(0).getString("SmsPhoneNumbers");

                        // The first send asks for confirmation. Yes stores false under the
                        // preference key and in Globals, so later sends go straight to SmsUtil; No
                        // only closes the dialog.
                        if (Globals.firstTimeSendSms) {
                            Lib.ShowAlertDialog(this.activity, "", smsFirstTimeMsg, LocStringUtil.getString(this.activity, R.string.YES_LBL_TAG), LocStringUtil.getString(this.activity, R.string.NO_LBL_TAG), new OnOneClickListener() {
                                @Override
                                public void onOneClick(View view) {
                                    SharedPreferences prefs = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("SharedPreferencesFirstTimeSendSmsStr", false);

                                    Globals.firstTimeSendSms = false;

                                    editor.apply();

                                    SmsUtil.sendSmsMsg(activity, phoneNumber, smsText);

                                    ((Dialog) view.getTag()).cancel();
                                }
                            }, new OnOneClickListener() {
                                @Override
                                public void onOneClick(View view) {
                                    ((Dialog) view.getTag()).cancel();
                                }
                            });
                        } else {
                            SmsUtil.sendSmsMsg(this.activity, phoneNumber, smsText);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // This navigation runs after the dialogs or sheet above are opened. It returns home
            // first and then runs the action named in the reply.
            if (action != null) {
                StartupActivity startupActivity = (StartupActivity) this.activity;
                startupActivity.goHome();
                startupActivity.goToAction(action, null, null, null, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onAttendToEvent(EventCreateAttendResponse response, int eventId) {
        try {
            String text = response.getText();
            EventItem event = response.getEvent();
            EventItem eventItem = matchEventBy(eventId);

            // The attendance and reminder values are copied into the existing item in place.
            // Nothing is copied when either the matching item or the returned event is missing.
            if (eventItem!=null && event!=null) {
                eventItem.setAttending(event.isAttending());
                eventItem.setReminder(event.isReminder());
                eventItem.setReminderInt(event.getReminderInt());
                eventItem.setAttendingInt(event.getAttendingInt());
            }

            // Any server text is shown before the lists refresh.
            if (text != null) {
                Lib.ShowSimpleAlertDialog(this.activity, null, text, LocStringUtil.getString(this.activity, R.string.OK_LBL_TAG));
            }
            onEventChanged(eventItem);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCreateEvent(EventCreateAttendResponse response) {
        try {
            String alertText = response.getText();
            final EventItem justCreatedEvent = response.getEvent();

            // A reply without an event only shows its text, and the list stays unchanged.
            if (justCreatedEvent == null) {
                if (alertText != null) {

                    Lib.ShowSimpleAlertDialog(this.activity, "", alertText, LocStringUtil.getString(this.activity, R.string.OK_LBL_TAG));
                }

                return;
            }

            // The new event joins the full list, which is then resorted. It appears in the pages
            // only if it passes the current search text and category.
            eventList.add(justCreatedEvent);
            Collections.sort(eventList, new EventItemComparator());

            applyFilter();
            initView();

            // With text and no members, the text is shown. With members, the user is asked whether
            // to send invitations, and Yes opens the send screen for the new event. Without text,
            // neither dialog appears.
            if (alertText != null) {
                if ((response.getMembers() == null) || (response.getMembers().size() <= 0)) {
                    Lib.ShowSimpleAlertDialog(this.activity, null, alertText, LocStringUtil.getString(this.activity, R.string.OK_LBL_TAG));
                } else {
                    Lib.ShowAlertDialog(this.activity, null, LocStringUtil.getString(this.activity, R.string.NEW_EVENT_SEND_INVITATIONS_MSG_TAG), LocStringUtil.getString(this.activity, R.string.YES_LBL_TAG), LocStringUtil.getString(this.activity, R.string.NO_LBL_TAG), new OnOneClickListener() {
                        @Override
                        public void onOneClick(View view) {
                            ((Dialog) view.getTag()).cancel();
                            openSendView(justCreatedEvent);
                        }
                    }, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onEventChanged(EventItem event) {
        try {
            // Replaces the first item with the same id. When no item matches, the list keeps its
            // items and is only resorted and refiltered.
            for (int i = 0; i < eventList.size(); i++) {
                if (eventList.get(i).eventId == event.eventId) {
                    eventList.set(i, event); // Replace item with modified one
                    break;
                }
            }

            Collections.sort(eventList, new EventItemComparator());

            applyFilter();
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void onDeleteEvent(EventDeleteResponse response) {
        try {
            ArrayList<EventItem> listEventsToRemove = new ArrayList<>();

            // Each deleted id removes at most one item, the first match. Ids that are not in the
            // list are ignored.
            for (EventItem eventDeleted : response.getEvents()) {
                int deletedEventId = eventDeleted.eventId;
                for (EventItem eventItem : eventList) {
                    if (deletedEventId == eventItem.eventId) {
                        listEventsToRemove.add(eventItem);
                        break;
                    }
                }
            }

            this.eventList.removeAll(listEventsToRemove);
            Collections.sort(eventList, new EventItemComparator());

            //**************** Notify that the content changed
            final Intent intent = new Intent("MSG_CONTENT_CHANGED");
            // MSG_CONTENT_CHANGED is sent through LocalBroadcastManager, so any receiver
            // registered for it is told the content changed.
            LocalBroadcastManager.getInstance(this.activity).sendBroadcast(intent);
            //****************

            //********* Update the screen list of the event
            applyFilter();
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onShowEvents(EventsListResponse response) {
        try {
            // The location values shown in the panel are overwritten by the server reply. The
            // events are then copied into a new ArrayList, so later adds and removals leave the
            // reply's list untouched.
            zipCodeSearchStr = response.getPostalCode();
            distanceSearchStr = response.getDistanceInMile();
            remindersEnabled = response.getRemindersEnabled() == 1;

            //********* Handle Event List
            this.eventList = new ArrayList<>(response.getEvents());



            // Categories
            if (response.getCategories() != null) {
                List<Category> categories = response.getCategories();

                this.eventCategories.clear();
                this.eventCategoriesNonRestricted.clear();
                this.eventCategoriesRestricted.clear();
                this.eventCategoriesHideRows.clear();

                //******** Visible/Hidden Events
                for (int i = 0; i < categories.size(); i++) {
                    // Null names are skipped entirely. For example, A (not restricted, hide 0), B
                    // (restricted "1", hide 1) and C (not restricted, hide 1) give categories A,
                    // B, C; non-restricted A, C; restricted B; and hide flags false, true.
                    Category category = categories.get(i);

                    String name = category.getCategoryName(); //Name of the Category of event
                    if (name != null) {
                        this.eventCategories.add(name);
                    }

                    if (name != null) {
                       // CategoryHideRows must parse as an integer. Any other text throws, and the
                       // outer catch then skips the rest of this method except onReady and
                       // RemoveProgress.
                       if (Integer.parseInt(category.getCategoryHideRows()) == 0) {
                           this.eventCategoriesHideRows.add(false);
                       } else {
                            this.eventCategoriesHideRows.add(true);
                        }

                        String restricted = category.getRestricted();
                        if (restricted != null && restricted.equals("1")) {
                            this.eventCategoriesRestricted.add(name);
                            // Hide flags stand beside the names offered for new events only.
                            this.eventCategoriesHideRows.remove(this.eventCategoriesHideRows.size() - 1);
                          } else {
                              this.eventCategoriesNonRestricted.add(name);
                          }
                    }
                }
            } else {
                this.eventCategories.clear();
                this.eventCategoriesRestricted.clear();
                this.eventCategoriesNonRestricted.clear();
                this.eventCategoriesHideRows.clear();
            }

            //********* Handle Languages
            try {
                // Each language becomes a map with the keys "name" and "abbr". Any exception, such
                // as a null list, leaves languages null, and the edit and detail screens then get
                // no language arguments.
                List<Language> listLanguages = response.getLanguages();
                this.languages = new ArrayList<>();
                HashMap<StringSerializable, StringSerializable> map;
                for (Language language : listLanguages) {
                    map = new HashMap<>();
                    map.put(new StringSerializable("name"), new StringSerializable(language.getName()));
                    map.put(new StringSerializable("abbr"), new StringSerializable(language.getAbbr()));
                    this.languages.add(map);
                }
            } catch (Exception e) {
                this.languages = null;
            }

            // The default language uses the same map form and also becomes null on any exception.
            try {
                Language defaultLanguage = response.getDefaultLanguage();
                this.defaultLanguage = new HashMap<>();
                this.defaultLanguage.put(new StringSerializable("name"), new StringSerializable(defaultLanguage.getName()));
                this.defaultLanguage.put(new StringSerializable("abbr"), new StringSerializable(defaultLanguage.getAbbr()));
            } catch (Exception e) {
                this.defaultLanguage = null;
            }

            //********* Show Prospect Consent
            this.showProspectConsent = response.getShowProspectConsent() == 1;
            // The events are sorted with EventItemComparator before filtering, so the pages
            // receive them in that order. displayEventDetails runs after initView, so the
            // requested event is looked up in the fresh list.
            Collections.sort(eventList, new EventItemComparator());
            applyFilter();
            initView();

            //********* Open the details of the requested event, if any
            displayEventDetails(eventId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These calls sit outside the try, so progress ends even when parsing the reply fails.
        onReady();
        Lib.RemoveProgress();
    }

    private void onFailure() {
        try {
            onReady();
            Lib.RemoveProgress();
            // When the activity is not visible, no error dialog is shown and pendingPop is set
            // instead.
            if (NmApplication.isActivityVisible()) {
                Lib.ShowErrorAlertDialog(this.activity, null, false);
            } else {
                pendingPop = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //**********************************************************************************************************************************************************
    @Override
    public void updateBranding() {
        super.updateBranding();

        View viewTopToolbar = this.parentView.findViewById(R.id.rl_sub_toolbar);
        this.txtRightAction.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());
        viewTopToolbar.setBackgroundColor(Branding.appTopToolbarColor);
        this.swipeRefreshLayout.setColorSchemeColors(Branding.clientColor, Branding.clientColor, Branding.clientColor);

        // A branding change forces a new fetch and recolors the calendar page.
        updateList(true);
        this.eventsInCalendarFragment.updateBranding();

        //**********
        TabLayout tabLayout = this.parentView.findViewById(R.id.tab_layout_events);
        // Only the selected tab is retinted. The other tab keeps the black tint it got when it was
        // unselected.
        int selected = tabLayout.getSelectedTabPosition();
        TabLayout.Tab tab = tabLayout.getTabAt(selected);
        View view = tab.getCustomView();
        ImageView imgView = view.findViewById(R.id.id_icon_tab);
        imgView.setImageTintList(ColorStateList.valueOf(Branding.clientColor));

    }
}
