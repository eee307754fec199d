/*
 * Shows a server-supplied media catalogue for one media type as a scrollable grid. It also offers
 * a country and language picker in the activity's right-hand menu, local or server-side search,
 * and video playback. A request goes out through sendMessage and getMedias. The JSON reply flows
 * through onGetMedias: parseMedias fills the lookup fields, getBestDefaultCountryAndLanguage picks
 * a valid pair, the picker lists are rebuilt, and populateMedias turns the nested JSON into
 * MediasItem groups held in mediaList and filteredMediaList before a fresh MediaGridAdapter is
 * attached. When the reply has no medias for the chosen pair, the fragment asks again with a
 * better pair until requestedWithDefaultCountryAndLanguage stops it. Picker choices are staged in
 * the temp fields and only committed, saved per type and re-requested when Done is pressed.
 */
package com.pridalor.nm.view.medias;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.CacheHelper;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.MediaCategoryItem;
import com.pridalor.nm.model.MediaItem;
import com.pridalor.nm.model.MediasItem;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.MediasMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;
import com.pridalor.nm.view.commons.custom.CustomColor;
import com.pridalor.nm.view.commons.custom.CustomEditText;
import com.pridalor.nm.view.medias.adapters.MediaGridAdapter;
import com.pridalor.nm.view.medias.adapters.TapTypeMediaAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both adapter callbacks. onClick comes from the grid adapter and expands a collapsed
 * grid. onTapSelected comes from the tab strip and requests another media type.
 */
public class MediaGridFragment extends ExtFragment implements MediaGridAdapter.MediaGridAdapterListener, TapTypeMediaAdapter.TapTypeMediaAdapterListener {
    private FragmentActivity activity;
    /**
     * Full list built by populateMedias. Local search rebuilds filteredMediaList from it, and an
     * empty search restores filteredMediaList from it.
     */
    private ArrayList<MediasItem> mediaList;
    /**
     * List that local search rewrites before notifying the adapter. It is set to null when parsing
     * or handling a response fails.
     */
    public ArrayList<MediasItem> filteredMediaList;
    /**
     * Filled from the response's DontPostToApps array. It is replaced only when that key is
     * present.
     */
    public ArrayList<String> dontPostApps = new ArrayList<>();
    public String postWarning;
    public String titleForSendView = "";
    public boolean keyboardWasOpen = false;
    /**
     * Stays -1 until getCellDimension runs. After that it is the full display width in one-column
     * mode, or 158 dp converted to pixels otherwise.
     */
    public int cellWidth = -1;
    /**
     * Copied from SubCategoryLeftOffset when present. It falls back to 0 when that value cannot be
     * read as an int.
     */
    public int subCategoryLeftOffset = 0;
    /**
     * True only when the response has SHOW_PROSPECT_CONSENT equal to 1. It is handed to the
     * activity in onShare.
     */
    public boolean showProspectConsent = false;
    private SwipeRefreshLayout swipeRefreshLayout;

    private View countryAndLanguageView;
    private RecyclerView recyclerView;
    private RecyclerView rvTapMedia;
    private MediaGridAdapter adapter;
    private TapTypeMediaAdapter adapterTapType;
    private SelectableListAdapter adapterCountry;
    private SelectableListAdapter adapterLanguage;

    private MediaGridViewListener listener;

    /**
     * Set in onCreateView so that the first updateList call sends a request. updateList clears it,
     * so later resumes do not reload unless forced.
     */
    private boolean firstOnResume;
    /**
     * Request code the video activity is started with, and the only one onActivityResult reacts
     * to.
     */
    private static final int REQUEST_CODE_YOUTUBE = 1;

    /**
     * Committed selection as display names, for example a localized country name, not codes. The
     * temp pair below holds picks made in the side menu until Done commits them.
     */
    private String selectedLanguage = "";
    private String selectedCountry = "";
    private String tempSelectedLanguage = "";
    private String tempSelectedCountry = "";

    /**
     * Inner medias map, keyed by country code, then language code, then category. It is null when
     * the response has no inner Medias object.
     */
    private JSONObject medias;

    private ArrayList<String> countriesList = new ArrayList<>();
    private ArrayList<String> languagesList = new ArrayList<>();

    /**
     * Maps country codes to display names. mediasLanguages is an array of objects carrying a
     * language code and a display name under Local, text or English.
     */
    private JSONObject mediasCountries;
    private JSONArray mediasLanguages;
    /**
     * Keys are the country codes that have content; each value is the array of language codes
     * offered for that country. Both the picker lists and the validity checks read it.
     */
    private JSONObject availableMediasCountries; // This will be used just for Country/Language list selection by client
    /**
     * Codes of the pair that is requested and rendered. Both can still be null before the first
     * pair is chosen.
     */
    public String mediasDefaultCountry;
    public String mediasDefaultLanguage;
    // Default country and language given by the server
    private String mediasDefaultCountryServer;
    private String mediasDefaultLanguageServer;

    /**
     * Kept so onDestroyView can stop the call still in flight before references are released.
     */
    private ServiceApiHelper serviceApiHelperMediasMessage;
    private ServiceApiHelper serviceApiHelperInviteMessage;

    /**
     * Copied verbatim from the CreditPurchase keys of the response. Each keeps its previous value
     * when its key is absent.
     */
    public String creditPurchaseText;
    public String creditPurchaseGotoButtonText;
    public String creditPurchaseCloseButtonText;
    public String creditPurchaseOfficeMenuValue;
    public String creditPurchaseOfficeMenuSubActionValue;

    private View drawableClose;
    private CustomEditText etSearch;

    /**
     * Tracks the keyboard as seen by the layout listener, so the search toolbar is toggled only
     * when the state changes.
     */
    private boolean keyboardIsOpen = false;
    /**
     * Read from the arguments in onCreateView and handed on through onShare.
     */
    private boolean shouldCloseWhenDone = false;

    private TextView txtRightAction;
    private View buttonExpandCollapse;
    private TextView tvExpandCollapse;
    private ImageView ivExpandCollapse;

    private LinearLayoutManager layoutManager;
    /**
     * Scroll state saved on collapse and restored on expand, so expanding returns to the same
     * place.
     */
    private Parcelable adapterState;

    /**
     * Held in a field so the same listener instance can be removed on detach and in onDestroyView.
     */
    private ViewTreeObserver.OnGlobalLayoutListener treeObserver;

    /**
     * Whether the country or language RecyclerView in the side menu is currently shown. Each tap
     * on the selected-row header toggles it.
     */
    private boolean isSelectedCountryListExpanded = false;
    private boolean isSelectedLanguageListExpanded = false;

    /**
     * Set from ShowExpandCollapse equal to 1. It decides whether the expand/collapse button is
     * shown and whether taps on a collapsed grid expand it.
     */
    private boolean enableExpandCollapse = false;
    public boolean areMediasExpanded = true;
    /**
     * True from performSearch until cancelSearch. It changes what the back button does, and
     * whether a server reply closes the search.
     */
    private boolean isSearching = false;

    /**
     * Reset to true by populateMedias, and cleared as soon as the language has more than one
     * category or a category has more than one entry. It selects a horizontal layout and
     * full-width cells.
     */
    public boolean oneColumnGrid = false;

    /**
     * Once set, a reply without medias for the requested pair goes straight to the empty card
     * instead of another request.
     */
    private boolean requestedWithDefaultCountryAndLanguage = false;
    /**
     * Set by updateList when the stored device locale differs from the current one. It makes the
     * device country and language win in getBestDefaultCountryAndLanguage, which clears it again.
     */
    private boolean languageChanged = false;
    /**
     * The tab strip is built only from the first reply. Replies that follow a tab selection leave
     * the tabs as they are.
     */
    private boolean isFirstTimeSelectedTap = true;

    /**
     * Builds the view and wires search, expand/collapse and keyboard tracking. The order matters:
     * initBranding near the end needs swipeRefreshLayout, countryAndLanguageView and
     * txtRightAction already in place. Because initBranding calls updateList(true), the first
     * request is sent from here.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        activity = getActivity();
        // Fields are reset because the fragment object can outlive a destroyed view, and
        // onDestroyView sets several of them to null.
        selectedLanguage = "";
        selectedCountry = "";
        tempSelectedLanguage = "";
        tempSelectedCountry = "";
        countriesList = new ArrayList<>();
        languagesList = new ArrayList<>();
        dontPostApps = new ArrayList<>();

        // On recreation, parsed data and the more-button state are cleared so the next reply
        // rebuilds everything.
        if (savedInstanceState != null) {
            initVars();
        }

        parentView = inflater.inflate(R.layout.fragment_list_media_grid, container, false);

        // Inflated without a parent because it is later handed to the activity's right-hand menu,
        // not to this layout.
        countryAndLanguageView = inflater.inflate(R.layout.view_country_and_language, null);

        initPullRefresh();
        onProgress();
        // Armed before initBranding runs updateList, which consumes it together with the forced
        // update.
        firstOnResume = true;
        filteredMediaList = null;

        // When no titleForSendView argument was given, a localized default label is used for the
        // send view.
        if (getArguments() != null) {
            if (getArguments().containsKey("shouldCloseWhenDone")) {
                shouldCloseWhenDone = getArguments().getBoolean("shouldCloseWhenDone", false);
            }

            if (getArguments().containsKey("titleForSendView")) {
                titleForSendView = getArguments().getString("titleForSendView", "");
            } else {
                titleForSendView = LocStringUtil.getString(activity, R.string.NEW_MEMBER_LBL_TAG);
            }
        }

        View rightActionsLayout = parentView.findViewById(R.id.rl_right_actions);
        txtRightAction = (TextView) parentView.findViewById(R.id.tv_right_action);
        buttonExpandCollapse = parentView.findViewById(R.id.rl_expand_collapse);
        tvExpandCollapse = (TextView) parentView.findViewById(R.id.tv_expand_collapse);
        ivExpandCollapse = (ImageView) parentView.findViewById(R.id.iv_expand_collapse);

        etSearch = (CustomEditText) parentView.findViewById(R.id.et_search_list);
        drawableClose = parentView.findViewById(R.id.img_icon_search_check);
        recyclerView = (RecyclerView) parentView.findViewById(R.id.rv_media_grid);
        Button btnLeft = (Button) parentView.findViewById(R.id.btn_left);
        Button btnRight = (Button) parentView.findViewById(R.id.btn_right);
        TextView txtMessageForCardEmpty = (TextView) parentView.findViewById(R.id.tv_message_empty_Card);
        TextView txtMsgForContentCard = (TextView) parentView.findViewById(R.id.tv_message_get_content_card);
        View layoutParentSearch = parentView.findViewById(R.id.layout_parent_search);
        ImageView searchIcon = parentView.findViewById(R.id.img_icon_search);

        rvTapMedia = (RecyclerView) parentView.findViewById(R.id.rv_tap_media);

        // getTitle strips any "-\n" sequences from the stored title before it is shown.
        changeTitleToolbar(getTitle());

        btnLeft.setText(LocStringUtil.getString(activity, R.string.CLOSE2_LBL_TAG));
        btnRight.setText(LocStringUtil.getString(activity, R.string.SEARCH_LBL_TAG));
        txtMessageForCardEmpty.setText(LocStringUtil.getString(activity, R.string.NO_VIDEOS_FOUND_MSG));
        tvExpandCollapse.setText(LocStringUtil.getString(activity, R.string.COLLAPSE_LBL_TAG));

        txtMsgForContentCard.setVisibility(View.GONE);
        rightActionsLayout.setVisibility(View.VISIBLE);

        // Closing the search cancels it and returns the toolbar to its collapsed state: field
        // hidden, right actions shown, and the border moved back to the icon.
        drawableClose.setOnClickListener(v -> {

            keyboardToolbarSearchCloseCB();

            etSearch.setVisibility(View.GONE);
            drawableClose.setVisibility(View.GONE);
            rightActionsLayout.setVisibility(View.VISIBLE);
            layoutParentSearch.setBackground(null);
            searchIcon.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
        });

        // Toggles between the open search field and the right-hand actions. The bordered
        // background moves to whichever element is visible.
        searchIcon.setOnClickListener(v -> {

            if (etSearch.getVisibility() == View.VISIBLE) {

                etSearch.setVisibility(View.GONE);
                drawableClose.setVisibility(View.GONE);

                rightActionsLayout.setVisibility(View.VISIBLE);
                layoutParentSearch.setBackground(null);
                searchIcon.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
            } else {

                etSearch.setVisibility(View.VISIBLE);
                drawableClose.setVisibility(View.VISIBLE);

                rightActionsLayout.setVisibility(View.GONE);
                layoutParentSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
                searchIcon.setBackground(null);
            }


        });

        // These two buttons sit on the toolbar that the layout listener shows while the keyboard
        // is open.
        btnLeft.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                keyboardToolbarSearchCloseCB();
            }
        });
        btnRight.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                keyboardToolbarSearchSearchCB();
            }
        });

        // Only the IME search action is consumed. Returning false for other actions lets the
        // default handling run.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyboardWasOpen = false;
                performSearch();
                handled = true;
            }
            return handled;
        });

        buttonExpandCollapse.setOnClickListener(v -> {
            if (areMediasExpanded) {
                collapseMedias();
            } else {
                expandMedias();
            }
        });

        // On a first creation enableExpandCollapse is still false here. onGetMedias sets the
        // visibility again once the response has been parsed.
        if (enableExpandCollapse)
            buttonExpandCollapse.setVisibility(View.VISIBLE);
        else
            buttonExpandCollapse.setVisibility(View.GONE);

        initBranding();

        // Derives the keyboard height as the root height minus the visible frame height. For
        // example, with a root height of 2000 and a visible frame from 0 to 1200, the difference
        // is 800; any value above 500 counts as an open keyboard. The toolbar is swapped only on a
        // change of state, not on every layout pass.
        treeObserver = () -> {
            if (parentView != null) {

                Rect r = new Rect();
                parentView.getWindowVisibleDisplayFrame(r);
                int screenHeight = parentView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - (r.bottom - r.top);

                if (keypadHeight > 500) {

                    // keyboard is opened
                    if (!keyboardIsOpen) {

                        keyboardIsOpen = true;
                        shouldHideBottomToolbar(true);
                        parentView.findViewById(R.id.rl_search_toolbar).setVisibility(View.VISIBLE);
                        keyboardWasOpen = true;
                    }
                } else {

                    if (keyboardIsOpen) {

                        parentView.findViewById(R.id.rl_search_toolbar).setVisibility(View.GONE);
                        shouldHideBottomToolbar(false);
                        keyboardIsOpen = false;
                        keyboardWasOpen = false;
                    }

                }
            }

        };

        parentView.getViewTreeObserver().addOnGlobalLayoutListener(treeObserver);
        // The global layout listener is removed again when the view leaves the window, so it does
        // not keep firing on a detached view.
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }

        });

        // Horizontal tab strip. It stays empty until a reply carries MediaTabs.
        adapterTapType = new TapTypeMediaAdapter(activity, this);
        rvTapMedia.setHasFixedSize(false);
        rvTapMedia.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        rvTapMedia.setAdapter(adapterTapType);

        return parentView;
    }

    /**
     * A pull always forces a fresh request. The spinner is stopped at once, so only the progress
     * shown by updateList remains.
     */
    private void initPullRefresh() {

        swipeRefreshLayout = parentView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            updateList(true);
            swipeRefreshLayout.setRefreshing(false);
        });

    }

    /**
     * Writes the title, the presentation flag and the viewers, indexed as VideoListViewers0,
     * VideoListViewers1 and so on, to the shared preferences. It then clears the state bundle, so
     * a recreated view relies on initVars and a new request rather than on saved state.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            SharedPreferences preferences = activity.getSharedPreferences("Preferences", 0);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString("VideoListType", getTitle());
            editor.putBoolean("IsPresentation", getIsPresentation());

            int i = 0;
            if (getViewers() != null) {
                for (String viewer : (getViewers())) {
                    editor.putString("VideoListViewers" + i, viewer);
                    i++;
                }
            }

            editor.apply();

            outState.clear();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Wrapped because parentView or the listener may already be gone at this point.
        try {
            parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((StartupActivity) activity).clearViewInRightMenu();
        // In-flight requests are stopped before the fields are nulled, so a late reply does not
        // reach released views.
        if (serviceApiHelperMediasMessage != null) {
            serviceApiHelperMediasMessage.stopCall();
        }

        if (serviceApiHelperInviteMessage != null) {
            serviceApiHelperInviteMessage.stopCall();
        }

        countriesList = null;
        languagesList = null;
        dontPostApps = null;

        medias = null;
        mediasCountries = null;
        mediasLanguages = null;
        availableMediasCountries = null;
        mediasDefaultCountry = null;
        mediasDefaultLanguage = null;
        postWarning = null;
        creditPurchaseText = null;
        creditPurchaseGotoButtonText = null;
        creditPurchaseCloseButtonText = null;
        creditPurchaseOfficeMenuValue = null;
        creditPurchaseOfficeMenuSubActionValue = null;
        titleForSendView = null;
        mediasDefaultCountryServer = null;
        mediasDefaultLanguageServer = null;
        selectedLanguage = null;
        selectedCountry = null;
        tempSelectedLanguage = null;
        tempSelectedCountry = null;

        serviceApiHelperMediasMessage = null;
        serviceApiHelperInviteMessage = null;
        activity = null;
        adapterCountry = null;
        adapterLanguage = null;
        listener = null;
        drawableClose = null;
        etSearch = null;
        countryAndLanguageView = null;
        recyclerView = null;
        adapter = null;
        txtRightAction = null;
        tvExpandCollapse = null;
        treeObserver = null;
        adapterState = null;
        buttonExpandCollapse = null;
        parentView = null;
        rvTapMedia = null;
        super.onDestroyView();
    }

    /**
     * Requests only on the first pass or when forced. In practice the request from initBranding
     * has usually already cleared firstOnResume.
     */
    public void onResume() {
        super.onResume();
        updateList(false);
    }

    /**
     * Compares the stored device locale for this type with the current one, in the form
     * language-country. For example, stored "en-US" and current "fr-FR" stores the new value, sets
     * languageChanged and sends the request without the cache key. With nothing stored yet, the
     * value is only saved.
     */
    private void updateList(boolean forceUpdate) {

        // set colorFilter again, in case any white images were added since onCreateView()
        StartupActivity.setColorToImages((ViewGroup) parentView.findViewById(R.id.toolbar));

        String oldLanguage = Globals.getStoredDeviceLanMedias(activity, getType());
        String newLanguage = Lib.getLanguage() + "-" + Lib.getCountry();

        boolean hasValidCache = true;

        if (oldLanguage == null || oldLanguage.isEmpty()) {
            Globals.setStoredDeviceLanMedias(activity, getType(), newLanguage);
        } else if (!oldLanguage.equals(newLanguage)) {
            Globals.setStoredDeviceLanMedias(activity, getType(), newLanguage);
            languageChanged = true;
            hasValidCache = false;
        }

        // The pair is resolved before sending, so the request uses whatever
        // getDefaultCountryAndLanguage has set.
        if (firstOnResume || forceUpdate) {
            firstOnResume = false;
            Lib.ShowProgress(activity);
            getDefaultCountryAndLanguage();
            sendMessage(getType(), "", mediasDefaultCountry, mediasDefaultLanguage, false, hasValidCache);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    /**
     * The video activity returns RESULT_OK with an onError extra when playback failed. Playback is
     * then retried with the method named in YOUTUBE_ERROR_METHOD. Without a video id extra, the id
     * stays empty and the player API is used.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_YOUTUBE && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();

            if (extras != null && extras.containsKey("onError")) {

                String videoId = "";
                Types.YouTubePlayerType errorPlayMethod = Types.YouTubePlayerType.YOUTUBE_PLAYER_API;
                boolean continuousLoop = false;

                if (extras.containsKey("YOUTUBE_VIDEO_ID")) {
                    videoId = extras.getString("YOUTUBE_VIDEO_ID", "");
                    errorPlayMethod = Types.YouTubePlayerType.of(extras.getString("YOUTUBE_ERROR_METHOD", ""));
                }

                if (extras.containsKey("YOUTUBE_CONTINUOUS_LOOP")) {
                    continuousLoop = extras.getBoolean("YOUTUBE_CONTINUOUS_LOOP", false);
                }

                // start video from error play method to play again
                startVideo(videoId, continuousLoop, errorPlayMethod, errorPlayMethod);

                extras.clear();
            }
        }
    }

    /**
     * Night mode on and off both re-apply colours; any other night-mode value leaves them alone.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                handleDarkMode();
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                handleDarkMode();
                break;
        }
        super.onConfigurationChanged(newConfiguration);
    }

    /**
     * The first back press after typing only clears keyboardWasOpen. During a search, a back press
     * cancels it. Otherwise the fragment removes itself, but only if it is the top fragment.
     */
    public void onBackPressed() {

        if(keyboardWasOpen) {
            keyboardWasOpen = false;
        }else if(isSearching){

            cancelSearch();
        } else{

            if(FragmentUtil.amITop(activity, this))
                FragmentUtil.remove(activity);
        }

    }

    /**
     * Convenience overload without a send-view title; shouldCloseWhenDone is false.
     */
    public static MediaGridFragment newInstance(String type, ArrayList<String> viewers, String title, MemberItem member) {
        MediaGridFragment fragment = new MediaGridFragment();
        fragment.init(type, viewers, title, null, member, false);
        return fragment;
    }

    public static MediaGridFragment newInstance(String type, ArrayList<String> viewers, String title, String titleForSendView, MemberItem member, boolean shouldCloseWhenDone) {
        MediaGridFragment fragment = new MediaGridFragment();
        fragment.init(type, viewers, title, titleForSendView, member, shouldCloseWhenDone);
        return fragment;
    }

    /**
     * The adapter is expanded first, then the scroll state saved by collapseMedias is restored.
     */
    private void expandMedias() {

        areMediasExpanded = true;
        tvExpandCollapse.setText(LocStringUtil.getString(activity, R.string.COLLAPSE_LBL_TAG));
        animateCollapse(ivExpandCollapse);
        handleExpandCollapse();

        try {

            if (adapterState != null && layoutManager != null)
                layoutManager.onRestoreInstanceState(adapterState);
        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    /**
     * Saves the scroll state before the adapter collapses, so expandMedias can return to the same
     * position.
     */
    private void collapseMedias() {

        areMediasExpanded = false;
        tvExpandCollapse.setText(LocStringUtil.getString(activity, R.string.EXPAND_LBL_TAG));
        animateExpand(ivExpandCollapse);

        try {

            if (layoutManager.onSaveInstanceState() != null && layoutManager != null)
                adapterState = layoutManager.onSaveInstanceState();
        } catch (Exception e) {

            e.printStackTrace();
        }


        handleExpandCollapse();
    }

    private void handleExpandCollapse() {

        if (adapter != null)
            adapter.expandCollapse();

    }

    /**
     * The error method travels with the intent, so the video activity can name it back in
     * onActivityResult. The activity, not the fragment, starts it with REQUEST_CODE_YOUTUBE.
     */
    private void startInYouTubeAPI(String videoId, boolean continuousLoop, Types.YouTubePlayerType errorPlayMethod) {
        Intent i = new Intent(activity, VideoViewActivity.class);
        i.putExtra("YOUTUBE_VIDEO_ID", videoId);
        i.putExtra("YOUTUBE_CONTINUOUS_LOOP", continuousLoop);
        i.putExtra("YOUTUBE_ERROR_METHOD", errorPlayMethod.getString());
        activity.startActivityForResult(i, REQUEST_CODE_YOUTUBE);
    }

    /**
     * Opens the video through the vnd.youtube scheme. On the first use a notice is shown instead;
     * its OK button stores the flag in preferences so the notice does not appear again, then still
     * tries to open the video. Any failure to start, in either branch, shows the install message.
     */
    private void startInExtHtml(final Activity activity, String videoId) {

        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));

        intent.putExtra("VIDEO_ID", Globals.quickVideoId);
        try {
            if (Globals.firstTimeYouTubeUpdateAlert) {

                Lib.ShowAlertDialog(activity, null, LocStringUtil.getString(activity, R.string.YOUTUBE_NEED_UPDATE_MESSAGE),
                        LocStringUtil.getString(activity, R.string.OK_LBL_TAG),
                        new OnOneClickListener() {
                            @Override
                            public void onOneClick(View v) {

                                SharedPreferences prefs = activity.getSharedPreferences("Preferences", 0);

                                SharedPreferences.Editor ed = prefs.edit();
                                // make it so that users do not see the alert box again
                                ed.putBoolean("SharedPreferenceFirstTimeYouTubeUpdateAlert", false);
                                Globals.firstTimeYouTubeUpdateAlert = false;
                                ed.apply();

                                ((Dialog) v.getTag()).cancel();
                                // if update is needed, still try to open using external YouTube app, because it can work. (try...catch)
                                try {
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.YOUTUBE_NEED_INSTALL_MESSAGE_ANDROID));
                                }
                            }
                        });

            } else {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.YOUTUBE_NEED_INSTALL_MESSAGE_ANDROID));
        }

    }

    /**
     * Re-applies colour filters and accent colours. It refreshes the grid and switches the picker
     * adapters to dark-mode filtering.
     */
    private void handleDarkMode() {

        StartupActivity.setColorToImages((ViewGroup) parentView.findViewById(R.id.toolbar));
        txtRightAction.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());

        if (adapter != null)
            adapter.notifyDataSetChanged();
        if (adapterCountry != null)
            adapterCountry.setEnableColorFilterDarkMode(true);
        if (adapterLanguage != null)
            adapterLanguage.setEnableColorFilterDarkMode(true);
    }

    /**
     * Stores everything in the arguments so it survives recreation. isPresentation is always false
     * here, the member is added only when not null, and titleForSendView only when non-empty,
     * which lets onCreateView fall back to its default label.
     */
    public void init(String type, ArrayList<String> viewers, String title, String titleForSendView, MemberItem member, boolean shouldCloseWhenDone) {
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putStringArrayList("viewers", viewers);
        args.putString("title", title);
        args.putBoolean("isPresentation", false);
        if (member != null) {
            args.putParcelable("member", member);
        }
        args.putBoolean("shouldCloseWhenDone", shouldCloseWhenDone);
        if (titleForSendView != null && !titleForSendView.isEmpty()) {
            args.putString("titleForSendView", titleForSendView);
        }
        setArguments(args);

        initVars();
    }

    /**
     * Clears the parsed data and the latched more-button state, so the next reply is treated as
     * new.
     */
    private void initVars() {
        mediaList = null;
        filteredMediaList = null;
        mediasCountries = null;
        mediasLanguages = null;
        mediasDefaultCountry = null;
        mediasDefaultLanguage = null;
        oneColumnGrid = true;
        hasMoreButtons = false;
        hasMoreButtonIsSet = false;
    }

    public String getType() {
        return getArguments() != null ? getArguments().getString("type", "") : "";
    }

    /**
     * The stored type must be numeric; any other string makes Integer.parseInt throw.
     */
    public int getTypeAsInt() {
        return getArguments() != null ? Integer.parseInt(getArguments().getString("type", "0")) : 0;
    }

    private Boolean getIsPresentation() {
        return getArguments() != null ? getArguments().getBoolean("isPresentation", false) : false;
    }

    /**
     * Removes line-break hyphenation from the title. For example, "Pro-\nducts" becomes
     * "Products".
     */
    public String getTitle() {
        String title = getArguments() != null ? getArguments().getString("title", "") : "";
        return title.replaceAll("-\n", "");
    }

    public MemberItem getMember() {
        return getArguments() != null ? (MemberItem) getArguments().getParcelable("member") : null;
    }

    public boolean shouldCloseWhenDone() {
        return shouldCloseWhenDone;
    }

    private List<String> getViewers() {
        return getArguments() != null ? getArguments().getStringArrayList("viewers") : null;
    }

    public MediaGridViewListener getListener() {
        return listener;
    }

    public void setListener(MediaGridViewListener listener) {
        this.listener = listener;
    }

    public void sendMessage(String type, String searchKey, String country, String language, boolean showProgress, boolean hasValidCache) {
        getMedias(type, searchKey, country, language, showProgress, hasValidCache);
    }

    // MARK: Client --request--> Server
    private void getMedias(String type, String searchKey, String country, String language, boolean showProgress, boolean hasValidCache) {
        int typeInt;

        if (type == null || type.isEmpty()) {
            typeInt = -1;
        } else {
            typeInt = Integer.parseInt(type);
        }

        RequestObject request = new RequestObject(MediasMessage.create(type, searchKey, country, language), Constants.MsgTypeMedias, typeInt);

        serviceApiHelperMediasMessage = ServiceApiHelper.getInstance(activity);

        serviceApiHelperMediasMessage.shouldUseCacheKey(hasValidCache);

        serviceApiHelperMediasMessage.enqueue(request, showProgress, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject result) {
                onGetMedias(result);
                if (hasMoreButtons && isSearching) {
                    keyboardWasOpen = false;
                } else {
                    keyboardToolbarSearchCloseCB();
                }
            }

            @Override
            public void onMsgFailure(String errTitleAndMsg) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        }, true);
    }

    // MARK: Client <--Response-- Server
    public void onFailure() {
        try {

            if (NmApplication.isActivityVisible()) {
                Lib.ShowErrorAlertDialog(activity, null, false);
            } else {
                pendingPop = true;
            }
        } catch (Exception e) {
        }
    }

    // MARK: YouTube Player
    public void startVideo(String videoId, boolean continuousLoop, Types.YouTubePlayerType playMethod, Types.YouTubePlayerType errorPlayMethod) {

        switch (playMethod) {
            case YOUTUBE_PLAYER_INT_HTML:
                break;
            case YOUTUBE_PLAYER_EXT_HTML:
                startInExtHtml(activity, videoId);
                break;
            case YOUTUBE_PLAYER_EXT_APP:
                final String myVideoURL = "http://www.youtube.com/watch?v=" + videoId;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(myVideoURL));
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case YOUTUBE_PLAYER_API:
            default: // open in YouTube Player API by default
                startInYouTubeAPI(videoId, continuousLoop, errorPlayMethod);
                break;
        }

    }

    private void keyboardToolbarSearchSearchCB() {

        keyboardWasOpen = false;
        performSearch();

    }

    private void keyboardToolbarSearchCloseCB() {

        keyboardWasOpen = false;
        cancelSearch();
    }

    /**
     * isSearching is set before filtering, so a later cancel knows it has to restore the list.
     */
    private void performSearch() {
        isSearching = true;
        EditText etSearch = (EditText) parentView.findViewById(R.id.et_search_list);
        Lib.hideSoftKeyboard(activity, etSearch);
        applyFilter();
    }

    /**
     * The text is cleared before applyFilter runs, so the filter sees an empty query and restores
     * the full list. That refilter happens only while a search is active.
     */
    private void cancelSearch() {
        EditText etSearch = (EditText) parentView.findViewById(R.id.et_search_list);
        Lib.hideSoftKeyboard(activity, etSearch);
        etSearch.setText("");
        parentView.requestFocus();

        if (isSearching) {
            applyFilter();
        }

        isSearching = false;
    }

    /**
     * Set by checkForMoreButton when any category has a moreId above 0. From then on, search is
     * sent to the server instead of filtering locally. hasMoreButtonIsSet latches the first answer
     * until initVars.
     */
    private boolean hasMoreButtons;
    private boolean hasMoreButtonIsSet;

    // Local Search
    private void applyFilter() {
        try {

            EditText etSearch = (EditText) parentView.findViewById(R.id.et_search_list);
            String txt = etSearch.getText().toString().trim().toUpperCase();
            View cardEmpty = parentView.findViewById(R.id.rl_card_empty);
            cardEmpty.setVisibility(View.GONE);
            if (hasMoreButtons) {
                sendMessage(getType(), txt, mediasDefaultCountry, mediasDefaultLanguage, true, false);
            } else {

                String[] keywords = txt.split("\\s+");

                if (txt.length() > 0) {

                    // Disable pull to refresh
                    swipeRefreshLayout.setEnabled(false);

                    // Filter the list
                    filteredMediaList = new ArrayList<>();

                    // New MediasItem objects are built from the mediaList entries, and these are
                    // the ones edited below.
                    if (mediaList != null) {
                        for (MediasItem item : mediaList) {
                            MediasItem mediasItem = new MediasItem(item);
                            filteredMediaList.add(mediasItem);
                        }
                    }

                    for (MediasItem item : filteredMediaList) {

                        if (item.mediasArray != null && item.mediasArray.size() > 0) {

                            ArrayList<MediaItem> keywordsMatch = new ArrayList<>();

                            for (MediaItem mediaItem : item.mediasArray) {
                                for (String key : keywords) {
                                    if (mediaItem.title.toUpperCase().contains(key)) {
                                        keywordsMatch.add(new MediaItem(mediaItem));
                                        break;
                                    }
                                }
                            }

                            // The array is rewritten only when some title did not match, so an
                            // untouched group keeps its items.
                            if (keywordsMatch.size() != item.mediasArray.size()) {
                                item.mediasArray.clear();

                                for (MediaItem filteredMediaItem : keywordsMatch) {
                                    item.mediasArray.add(new MediaItem(filteredMediaItem));
                                }
                            }

                        }

                    }

                    // Groups left with no media also lose their categories, so the next pass can
                    // drop them as empty.
                    for (MediasItem item : filteredMediaList) {

                        if (item.mediasArray == null) {
                            item.mediasArray = new ArrayList<>();
                        }

                        if (item.mediasArray.size() == 0) {

                            if (item.mediaCategories == null) {
                                item.mediaCategories = new ArrayList<>();
                            }

                            if (item.mediaCategories != null)
                                item.mediaCategories.clear();
                        }
                    }

                    ArrayList<MediasItem> removeItems = new ArrayList<>();

                    for (MediasItem item : filteredMediaList) {
                        if (item.mediaCategories.size() == 0 && item.mediasArray.size() == 0) {
                            removeItems.add(item);
                        }
                    }

                    filteredMediaList.removeAll(removeItems);

                } else {
                    // Show the list
                    swipeRefreshLayout.setEnabled(true);
                    filteredMediaList.clear();
                    filteredMediaList.addAll(mediaList);
                }

                if (adapter != null)
                    adapter.notifyDataSetChanged();

                // The empty card is hidden at the start of every filter pass and shown only when
                // nothing is left.
                if (filteredMediaList.size() == 0) {
                    cardEmpty.setVisibility(View.VISIBLE);
                }
            }


        } catch (Exception e) {

            e.printStackTrace();
            onError();
        }
    }

    /**
     * Both the OK button and cancelling the dialog leave the screen through backBtnCB.
     */
    public void onError() {
        Lib.ShowAlertDialog(activity, LocStringUtil.getString(activity, R.string.ERROR_LBL_TAG),
                LocStringUtil.getString(activity, R.string.ERROR_MSG),
                LocStringUtil.getString(activity, R.string.OK_LBL_TAG), new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        ((Dialog) v.getTag()).cancel();
                        backBtnCB();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        backBtnCB();
                    }
                });
    }

    /**
     * Has three cases. After a locale change, the device country and language are used. With a
     * stored pair and nothing chosen yet, the stored pair is used and the cached reply for this
     * type is rendered at once. Otherwise the cached reply is rendered, or, when there is none,
     * the device locale is used as the pair.
     */
    private void getDefaultCountryAndLanguage() {
        String storedCountry = Globals.getSelectedCountryByType(activity, getType());
        String storedLanguage = Globals.getSelectedLanguageByType(activity, getType());

        if (languageChanged) {
            mediasDefaultCountry = Lib.getCountry();
            mediasDefaultLanguage = Lib.getLanguage();
        } else if (storedCountry != null && storedLanguage != null && mediasDefaultCountry == null && mediasDefaultLanguage == null) {
            mediasDefaultCountry = storedCountry;
            mediasDefaultLanguage = storedLanguage;
            CacheHelper.getInstance(activity).getJsonFromCache(String.valueOf(72), getType(), jsonObject -> {
                if (jsonObject != null) {
                    onGetMedias(jsonObject);
                }
            });
        } else {
            CacheHelper.getInstance(activity).getJsonFromCache(String.valueOf(72), getType(), jsonObject -> {
                if (jsonObject != null) {
                    onGetMedias(jsonObject);
                } else { // client side fallback for default country and language
                    mediasDefaultCountry = Lib.getCountry();
                    mediasDefaultLanguage = Lib.getLanguage();
                }
            });
        }
    }

    /**
     * A pair qualifies only if the country is a key of availableMediasCountries and the language
     * is in that country's array. After a locale change the device pair is tried first, then the
     * stored pair; otherwise the stored pair comes first, then the device pair. The server default
     * is tried next, and US with en is the last resort, also used when availableMediasCountries is
     * null. For example, a stored FR with fr, where FR lists ["fr","en"], is kept. The result is
     * saved per type.
     */
    private void getBestDefaultCountryAndLanguage() {
        try {
            String country = null;
            String language = null;

            String clientStoredCountry = Globals.getSelectedCountryByType(activity, getType());
            String clientStoredLanguage = Globals.getSelectedLanguageByType(activity, getType());

            if (availableMediasCountries != null) {
                if (languageChanged) {
                    languageChanged = false;
                    String countryLanguageChanged = Lib.getCountry();
                    String language1stChanged = Lib.getLanguage();

                    if (!countryLanguageChanged.isEmpty() && !language1stChanged.isEmpty() && isKeyInCountryList(countryLanguageChanged, availableMediasCountries) && isKeyInLanguageListFromCountryList(language1stChanged, availableMediasCountries.getJSONArray(countryLanguageChanged))) {
                        country = countryLanguageChanged;
                        language = language1stChanged;
                    }
                    if (country == null && clientStoredCountry != null && !clientStoredCountry.isEmpty() && clientStoredLanguage != null && !clientStoredLanguage.isEmpty() && isKeyInCountryList(clientStoredCountry, availableMediasCountries) && isKeyInLanguageListFromCountryList(clientStoredLanguage, availableMediasCountries.getJSONArray(clientStoredCountry))) {
                        country = clientStoredCountry;
                        language = clientStoredLanguage;
                    }
                } else {

                    if (clientStoredCountry != null && clientStoredLanguage != null && !clientStoredCountry.isEmpty() && !clientStoredLanguage.isEmpty() && isKeyInCountryList(clientStoredCountry, availableMediasCountries) && isKeyInLanguageListFromCountryList(clientStoredLanguage, availableMediasCountries.getJSONArray(clientStoredCountry))) {
                        country = clientStoredCountry;
                        language = clientStoredLanguage;
                    }

                    if (country == null) {
                        String countryLanguageChanged = Lib.getCountry();
                        String language1stChanged = Lib.getLanguage();

                        if (!countryLanguageChanged.isEmpty() && !language1stChanged.isEmpty() && isKeyInCountryList(countryLanguageChanged, availableMediasCountries) && isKeyInLanguageListFromCountryList(language1stChanged, availableMediasCountries.getJSONArray(countryLanguageChanged))) {
                            country = countryLanguageChanged;
                            language = language1stChanged;
                        }

                    }
                }

                if (country == null) {
                    if ((mediasDefaultCountryServer != null) && (mediasDefaultLanguageServer != null)) {
                        if ((!mediasDefaultCountryServer.isEmpty()) && (!mediasDefaultLanguageServer.isEmpty())) {
                            if (isKeyInCountryList(mediasDefaultCountryServer, availableMediasCountries) && isKeyInLanguageListFromCountryList(mediasDefaultLanguageServer, availableMediasCountries.getJSONArray(mediasDefaultCountryServer))) {
                                country = mediasDefaultCountryServer;
                                language = mediasDefaultLanguageServer;
                            }
                        }
                    }
                }
            }

            boolean languageAvailableInTheCountryList = ((country != null) && (language != null));

            if (!languageAvailableInTheCountryList) {
                country = "US";
                language = "en";
            }

            mediasDefaultCountry = country;
            mediasDefaultLanguage = language;

            saveDefaultCountryAndLanguage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveDefaultCountryAndLanguage() {
        Globals.setSelectedCountryByType(activity, getType(), mediasDefaultCountry);
        Globals.setSelectedLanguageByType(activity, getType(), mediasDefaultLanguage);
    }

    /**
     * Reads the top-level flags, then the Medias wrapper with its lookup tables and texts. A
     * missing wrapper throws, which leaves filteredMediaList null. Lookup fields are overwritten
     * only when their keys are present, so older values survive otherwise.
     */
    private void parseMedias(JSONObject medias) {

        try {

            filteredMediaList = new ArrayList<>();
            mediaList = new ArrayList<>();

            // The sharing method order is handed to Globals as received, whenever the reply
            // carries it.
            if (medias.has("SHARED_METHOD_SEQUENCE")) {
                Globals.setMethodsSequence(medias.getJSONArray("SHARED_METHOD_SEQUENCE"));
            }

            JSONObject mediaData = medias.getJSONObject("Medias");

            if (medias.has("SHOW_PROSPECT_CONSENT"))
                showProspectConsent = medias.getInt("SHOW_PROSPECT_CONSENT") == 1;
            else
                showProspectConsent = false;

            try {

                // Wrapped separately so a malformed flag disables the button without failing the
                // whole parse.
                if (medias.has("ShowExpandCollapse") && medias.getInt("ShowExpandCollapse") == 1)
                    enableExpandCollapse = true;
                else
                    enableExpandCollapse = false;

            } catch (Exception e) {
                e.printStackTrace();
                enableExpandCollapse = false;
            }

            try {

                if (medias.has("SubCategoryLeftOffset")) {
                    subCategoryLeftOffset = medias.getInt("SubCategoryLeftOffset");
                }

            } catch (Exception e) {
                e.printStackTrace();
                subCategoryLeftOffset = 0;
            }

            // Continuous looping is on only when VideoContinuousLoop is the string "1".
            Globals.continuousLoop = medias.has("VideoContinuousLoop") && medias.getString("VideoContinuousLoop").equals("1");

            // No medias when the response has no inner Medias object
            try {
                this.medias = mediaData.getJSONObject("Medias");
            } catch (JSONException e) {
                this.medias = null;
            }

            if (mediaData.has("MediasCountries")) {
                availableMediasCountries = mediaData.getJSONObject("MediasCountries");
            }

            if (mediaData.has("Countries")) {
                mediasCountries = mediaData.getJSONObject("Countries");
            }

            if (mediaData.has("Languages")) {
                mediasLanguages = mediaData.getJSONArray("Languages");
            }

            if (mediaData.has("DefaultCountry")) {
                mediasDefaultCountryServer = mediaData.getString("DefaultCountry");
            }

            if (mediaData.has("DefaultLanguage")) {
                mediasDefaultLanguageServer = mediaData.getString("DefaultLanguage");
            }

            if (mediaData.has("DontPostToApps")) {

                JSONArray jsonArray = mediaData.getJSONArray("DontPostToApps");
                dontPostApps = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    String dontPostApp = jsonArray.getString(i);
                    dontPostApps.add(dontPostApp);
                }
            }

            if (mediaData.has("PostWarning")) {
                postWarning = mediaData.getString("PostWarning");
            }

            if (mediaData.has("CreditPurchaseText")) {
                creditPurchaseText = mediaData.getString("CreditPurchaseText");
            }

            if (mediaData.has("CreditPurchaseGotoButtonText")) {
                creditPurchaseGotoButtonText = mediaData.getString("CreditPurchaseGotoButtonText");
            }

            if (mediaData.has("CreditPurchaseCloseButtonText")) {
                creditPurchaseCloseButtonText = mediaData.getString("CreditPurchaseCloseButtonText");
            }

            if (mediaData.has("CreditPurchaseOfficeMenuValue")) {
                creditPurchaseOfficeMenuValue = mediaData.getString("CreditPurchaseOfficeMenuValue");
            }

            if (mediaData.has("CreditPurchaseOfficeMenuSubactionValue")) {
                creditPurchaseOfficeMenuSubActionValue = mediaData.getString("CreditPurchaseOfficeMenuSubactionValue");
            }

            // Cell cache size of the media grid
            try {
                int cellCacheSize = mediaData.getInt("CellCache");
                Globals.setMediaGridCellCacheSize(activity, cellCacheSize);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            filteredMediaList = null;
            e.printStackTrace();

        }

    }

    /**
     * Remembers the requested pair before getBestDefaultCountryAndLanguage can replace it, so the
     * retry guard below can compare them. It then rebuilds the picker lists, builds the tabs once,
     * and either renders the medias or asks again with a better pair.
     */
    private void onGetMedias(JSONObject medias) {

        try {
            String requestedCountry = mediasDefaultCountry;
            String requestedLanguage = mediasDefaultLanguage;
            parseMedias(medias);
            getBestDefaultCountryAndLanguage();

            try {
                countriesList = getCountryNameList();

                // Blank display names are removed so they never appear as choices.
                countriesList.remove("");
                countriesList.remove(" ");
                if (mediasDefaultCountry != null) {
                    // Shows the country's display name. An unknown code, which yields "", falls
                    // back to the code itself.
                    selectedCountry = messageTemplateKeyToValue(mediasCountries, mediasDefaultCountry);
                    if (selectedCountry.isEmpty()) {
                        selectedCountry = mediasDefaultCountry;
                    }
                    tempSelectedCountry = selectedCountry;
                    languagesList = getLanguageNameList(mediasDefaultCountry);

                }

                if (mediasDefaultLanguage != null) {
                    selectedLanguage = languageTemplateKeyToValue(mediasLanguages, mediasDefaultLanguage);
                    tempSelectedLanguage = selectedLanguage;
                }

                if (enableExpandCollapse)
                    buttonExpandCollapse.setVisibility(View.VISIBLE);
                else
                    buttonExpandCollapse.setVisibility(View.GONE);

                ((TextView) countryAndLanguageView.findViewById(R.id.tv_country_label)).setText(LocStringUtil.getString(activity, R.string.COUNTRY_LBL_TAG));
                ((TextView) countryAndLanguageView.findViewById(R.id.tv_language_label)).setText(LocStringUtil.getString(activity, R.string.LANGUAGE_LBL_TAG));

                // Tabs are marked Checked when their Action equals MediaTabsCurrentAction, then
                // sorted by Sequence as numbers. For example, "2", "10" and "1" sort as 1, 2, 10.
                // A single tab hides the strip.
                if (isFirstTimeSelectedTap) {
                    isFirstTimeSelectedTap = false;

                    if (medias.has("MediaTabs")) {
                        if (!medias.isNull("MediaTabs")) {
                            JSONArray jsonArray = medias.getJSONArray("MediaTabs");
                            String currentAction = medias.getString("MediaTabsCurrentAction");

                            ArrayList<JSONObject> jsonObjects = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject mediaTabObject = jsonArray.getJSONObject(i);
                                String action = mediaTabObject.getString("Action");
                                if (currentAction.equals(action)) {
                                    mediaTabObject.put("Checked", true);
                                } else {
                                    mediaTabObject.put("Checked", false);
                                }
                                jsonObjects.add(mediaTabObject);
                            }

                            class SequenceComparator implements Comparator<JSONObject> {
                                private static final String KEY_NAME = "Sequence";

                                @Override
                                public int compare(JSONObject jsonObjectA, JSONObject jsonObjectB) {
                                    int seqA = 0;
                                    int seqB = 0;
                                    try {
                                        seqA = Integer.parseInt(jsonObjectA.getString(KEY_NAME));
                                        seqB = Integer.parseInt(jsonObjectB.getString(KEY_NAME));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return 0;
                                    }
                                    return seqA - seqB;
                                }
                            }

                            Collections.sort(jsonObjects, new SequenceComparator());

                            adapterTapType.setListMediaTaps(jsonObjects);
                            if (jsonObjects.size() == 1) {
                                rvTapMedia.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                // The country list is created only when there is more than one country. A pick
                // maps the display name back to its code, with the name itself as the fallback,
                // and rebuilds the language list.
                if (adapterCountry == null && countriesList != null && countriesList.size() > 1) {
                    RecyclerView recyclerViewCountry = (RecyclerView) countryAndLanguageView.findViewById(R.id.rv_country);

                    RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
                    Drawable decorationDrawable = ContextCompat.getDrawable(activity, R.drawable.background_recycler_divider_transparent);

                    if (decorationDrawable != null)
                        ((DividerItemDecoration) itemDecoration).setDrawable(decorationDrawable);


                    recyclerViewCountry.setHasFixedSize(true);
                    recyclerViewCountry.setLayoutManager(new LinearLayoutManager(activity));

                    int distance = Lib.converDpToPixel(activity, 32);
                    int selectedPos = countriesList.indexOf(selectedCountry);

                    adapterCountry = new SelectableListAdapter(countriesList, null, null, selectedPos);
                    adapterCountry.setNewColors(Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Branding.clientColor, ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor);
                    adapterCountry.setLeftMargin(distance);
                    adapterCountry.setListener((position, param) -> {
                        try {

                            tempSelectedCountry = countriesList.get(position);

                            TextView txtCountry = (TextView) countryAndLanguageView.findViewById(R.id.tv_selected_country);
                            TextView txtLanguage = (TextView) countryAndLanguageView.findViewById(R.id.tv_selected_language);

                            String country = null;
                            if (mediasCountries != null) {
                                country = messageTemplateValueToKey(mediasCountries, tempSelectedCountry);
                            }

                            if (country == null || country.isEmpty()) {
                                if (!tempSelectedCountry.isEmpty()) {
                                    country = tempSelectedCountry;
                                }
                            }

                            if (country != null && !country.isEmpty()) {

                                languagesList = getLanguageNameList(country);

                                if (languagesList.size() > 0) {

                                    String language;

                                    // The staged language is kept if the new country still offers
                                    // it. Otherwise it is mapped as a code; if that is also not
                                    // offered, the first language is taken. For example, "Deutsch"
                                    // against ["English","Français"] ends as "English".
                                    if (languagesList.contains(tempSelectedLanguage)) {
                                        language = tempSelectedLanguage;
                                    } else {
                                        language = languageTemplateKeyToValue(mediasLanguages, tempSelectedLanguage);

                                        if (!languagesList.contains(language)) {
                                            if (languagesList.size() > 0)
                                                language = languagesList.get(0);
                                            else
                                                language = "";
                                        }
                                    }
                                    tempSelectedLanguage = language;

                                    int selectedLanPos = languagesList.indexOf(language);

                                    if (adapterLanguage != null) {
                                        adapterLanguage.setItems(languagesList, null, null);
                                        adapterLanguage.setSelectedPos(selectedLanPos);
                                        LinearLayout linearLayoutLanguage = (LinearLayout) countryAndLanguageView.findViewById(R.id.ll_language);

                                        if (languagesList.size() > 1) {
                                            linearLayoutLanguage.setVisibility(View.VISIBLE);
                                        } else {
                                            linearLayoutLanguage.setVisibility(View.GONE);
                                        }

                                    } else {
                                        createLanguageAdapter();
                                    }

                                    if (tempSelectedCountry != null) {
                                        txtCountry.setText(tempSelectedCountry);
                                    }
                                    if (tempSelectedLanguage != null) {
                                        txtLanguage.setText(tempSelectedLanguage);
                                    }
                                    adapterCountry.setSelectedPos(position);

                                    LinearLayout linearLayoutLanguage = (LinearLayout) countryAndLanguageView.findViewById(R.id.ll_language);

                                    if (languagesList.size() > 1) {
                                        linearLayoutLanguage.setVisibility(View.VISIBLE);
                                    } else {
                                        linearLayoutLanguage.setVisibility(View.GONE);
                                    }

                                } else {
                                    LinearLayout linearLayoutLanguage = (LinearLayout) countryAndLanguageView.findViewById(R.id.ll_language);
                                    linearLayoutLanguage.setVisibility(View.GONE);
                                }


                            }

                            // Clicking the header programmatically toggles the country list closed
                            // after a pick.
                            countryAndLanguageView.findViewById(R.id.rl_selected_country).performClick();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

                    recyclerViewCountry.addItemDecoration(itemDecoration);
                    recyclerViewCountry.setAdapter(adapterCountry);
                } else if (countriesList != null && countriesList.size() > 1) {
                    adapterCountry.setItems(countriesList, null, null);

                    int selectedPos = countriesList.indexOf(selectedCountry);
                    adapterCountry.setSelectedPos(selectedPos);
                } else {
                    if (adapterCountry != null) {
                        ArrayList<String> items = new ArrayList<>();
                        adapterCountry.setItems(items, null, null);
                    }
                }

                createLanguageAdapter();

            } catch (Exception e) {
                e.printStackTrace();
            }

            showOrHideSpinner();

            // Renders only when the medias map holds the chosen country and, inside it, the chosen
            // language. The grid adapter is created after population, and the more-button scan
            // reads the freshly built groups.
            if (this.medias != null && availableMediasCountries != null) {

                if (this.medias.has(mediasDefaultCountry) && this.medias.getJSONObject(mediasDefaultCountry).has(mediasDefaultLanguage)) {

                    populateMedias(this.medias);
                    initMediaGridAdapter();

                    checkForMoreButton();

                    onReady();
                    Lib.RemoveProgress();
                } else {

                    // This guard ends the retry chain. Once a request has gone out with US and en,
                    // or again with the pair just requested, and still has no medias for the pair,
                    // the empty card is shown instead of asking again.
                    if (requestedWithDefaultCountryAndLanguage) {
                        onFailedGetMediaList(null);
                    } else {

                        getBestDefaultCountryAndLanguage();

                        // The last-resort pair, or the pair just requested, arms the guard. A retry
                        // with any other pair may still fall through to US and en on its next
                        // response.
                        if ((mediasDefaultCountry.equals("US") && mediasDefaultLanguage.equals("en")) || (mediasDefaultCountry.equals(requestedCountry) && mediasDefaultLanguage.equals(requestedLanguage))) {
                            requestedWithDefaultCountryAndLanguage = true;
                        }

                        sendMessage(getType(), "", mediasDefaultCountry, mediasDefaultLanguage, true, false);
                    }

                }
            } else {

                if (requestedWithDefaultCountryAndLanguage) {
                    onFailedGetMediaList(null);
                } else {

                    getBestDefaultCountryAndLanguage();

                    if ((mediasDefaultCountry.equals("US") && mediasDefaultLanguage.equals("en")) || (mediasDefaultCountry.equals(requestedCountry) && mediasDefaultLanguage.equals(requestedLanguage))) {
                        requestedWithDefaultCountryAndLanguage = true;
                    }

                    sendMessage(getType(), "", mediasDefaultCountry, mediasDefaultLanguage, true, false);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            filteredMediaList = null;
            onFailedGetMediaList(null);
        }
    }

    /**
     * Shows the empty card and hides expand/collapse, with an alert that uses the given message or
     * the content-not-available text. Failures while the view is gone are ignored.
     */
    public void onFailedGetMediaList(String errorMessage) {

        try {
            onReady();

            View cardEmpty = parentView.findViewById(R.id.rl_card_empty);
            cardEmpty.setVisibility(View.VISIBLE);
            buttonExpandCollapse.setVisibility(View.GONE);

            if (errorMessage != null && !errorMessage.isEmpty()) {
                Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.ERROR_LBL_TAG), errorMessage, LocStringUtil.getString(activity, R.string.OK_LBL_TAG));

            } else {
                Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.ERROR_LBL_TAG), LocStringUtil.getString(activity, R.string.CONTENT_NOT_AVAILABLE_LBL_TAG), LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
            }

        } catch (Exception e) {

        }
    }

    /**
     * Creates the language list only when there is more than one language, with the committed
     * language selected. An existing adapter is refilled whenever at least one language remains;
     * otherwise the language row is hidden. A pick stages the language and toggles the list
     * closed.
     */
    private void createLanguageAdapter() {
        try {
            if (adapterLanguage == null && languagesList != null && languagesList.size() > 1) {
                RecyclerView recyclerViewLanguage = (RecyclerView) countryAndLanguageView.findViewById(R.id.rv_language);

                recyclerViewLanguage.setHasFixedSize(true);
                recyclerViewLanguage.setLayoutManager(new LinearLayoutManager(activity));

                int distance = Lib.converDpToPixel(activity, 32);
                int selectedPos = languagesList.indexOf(selectedLanguage);
                adapterLanguage = new SelectableListAdapter(languagesList, null, null, selectedPos);
                adapterLanguage.setNewColors(Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Branding.clientColor, ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor);
                adapterLanguage.setLeftMargin(distance);
                adapterLanguage.setListener((position, param) -> {

                    try {

                        adapterLanguage.setSelectedPos(position);

                        tempSelectedLanguage = languagesList.get(position);

                        TextView txtCountry = (TextView) countryAndLanguageView.findViewById(R.id.tv_selected_country);
                        TextView txtLanguage = (TextView) countryAndLanguageView.findViewById(R.id.tv_selected_language);

                        if (tempSelectedCountry != null) {
                            txtCountry.setText(tempSelectedCountry);
                        }

                        if (tempSelectedLanguage != null) {
                            txtLanguage.setText(tempSelectedLanguage);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    countryAndLanguageView.findViewById(R.id.rl_selected_language).performClick();
                });
                recyclerViewLanguage.setAdapter(adapterLanguage);

                ((LinearLayout) countryAndLanguageView.findViewById(R.id.ll_language)).setVisibility(View.VISIBLE);
            } else if (adapterLanguage != null && languagesList != null && languagesList.size() > 0) {
                adapterLanguage.setItems(languagesList, null, null);
                int selectedPos = languagesList.indexOf(tempSelectedLanguage);
                adapterLanguage.setSelectedPos(selectedPos);

                ((LinearLayout) countryAndLanguageView.findViewById(R.id.ll_language)).setVisibility(View.VISIBLE);
            } else {
                ((LinearLayout) countryAndLanguageView.findViewById(R.id.ll_language)).setVisibility(View.GONE);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * A new adapter is built on every render. The layout runs horizontally in one-column mode and
     * vertically otherwise, with the measurement cache turned off.
     */
    private void initMediaGridAdapter() {
        adapter = new MediaGridAdapter(activity, this);
        recyclerView.setHasFixedSize(false);
        adapter.setListener(this);
        layoutManager = new LinearLayoutManager(activity, oneColumnGrid ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false);
        layoutManager.setMeasurementCacheEnabled(false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * A tap does something only when the grid is collapsed and expand/collapse is enabled. The
     * grid fades out and expands; 100 ms later it fades back in over 400 ms, scrolls the tapped
     * position to the top and saves that scroll state.
     */
    @Override
    public void onClick(final int position) {

        if (!areMediasExpanded && enableExpandCollapse) {
            Lib.fadeOut(recyclerView);
            expandMedias();

            Handler handler = new Handler();

            handler.postDelayed(() -> {

                Lib.fadeIn(400, recyclerView);
                layoutManager.scrollToPositionWithOffset(position, 0);
                if (layoutManager.onSaveInstanceState() != null)
                    adapterState = layoutManager.onSaveInstanceState();
            }, 100);
        }

    }

    /**
     * Walks medias, then country, then language, then categories; a missing country or language
     * key falls back to the "" entry. A category entry that holds its own Medias array becomes a
     * separate MediasItem as a sub-category. Plain entries are grouped into the MediasItem created
     * at the first key, or into whichever was created last.
     */
    private void populateMedias(JSONObject medias) {

        if (medias != null) {
            Gson gson = new Gson();
            filteredMediaList.clear();
            oneColumnGrid = true;

            try {

                JSONObject countryMedias;
                JSONObject langMedias;

                if (medias.has(mediasDefaultCountry)) {
                    countryMedias = medias.getJSONObject(mediasDefaultCountry);
                } else {
                    countryMedias = medias.getJSONObject("");
                }

                if (countryMedias.has(mediasDefaultLanguage)) {
                    langMedias = countryMedias.getJSONObject(mediasDefaultLanguage);
                } else {
                    langMedias = countryMedias.getJSONObject("");
                }

                if (langMedias.length() > 1)
                    oneColumnGrid = false;

                Iterator<?> categoryIter = langMedias.keys();

                while (categoryIter.hasNext()) {

                    String categoryKey = (String) categoryIter.next();
                    JSONObject languageObjectCategory = langMedias.getJSONObject(categoryKey);
                    MediaCategoryItem mediaCategoryItem = null;

                    try {
                        mediaCategoryItem = gson.fromJson(languageObjectCategory.getJSONObject("Category").toString(), MediaCategoryItem.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String plusImageUrl = null;
                    String editImageUrl = null;
                    String deleteImageUrl = null;
                    String selfieVideoEditPreUrl = null;
                    String selfieVideoEditArgsUrl = null;
                    String selfieVideoNewCorpPreUrl = null;
                    String selfieVideoNewCorpArgsUrl = null;
                    int thumbnailVideoLengthInSec = 0;
                    String shareProductTemplateId = null;
                    String shareCollectionTemplateId = null;
                    String selfieVideoNewUrl = null;
                    String selfieVideoUrlOptions = null;

                    // Selfie URLs and template ids are taken from the category only when
                    // isSelfieVideo is 1. Otherwise they stay null and 0 for every item below.
                    if (mediaCategoryItem != null && mediaCategoryItem.isSelfieVideo == 1) {
                        plusImageUrl = mediaCategoryItem.plusImageUrl;
                        editImageUrl = mediaCategoryItem.editImageUrl;
                        deleteImageUrl = mediaCategoryItem.deleteImageUrl;
                        selfieVideoEditPreUrl = mediaCategoryItem.selfieVideoEditPreUrl;
                        selfieVideoEditArgsUrl = mediaCategoryItem.selfieVideoEditArgsUrl;
                        selfieVideoNewCorpPreUrl = mediaCategoryItem.selfieVideoNewCorpPreUrl;
                        selfieVideoNewCorpArgsUrl = mediaCategoryItem.selfieVideoNewCorpArgsUrl;
                        thumbnailVideoLengthInSec = mediaCategoryItem.thumbnailVideoLengthInSec;
                        selfieVideoNewUrl = mediaCategoryItem.selfieVideoNewUrl;
                        shareProductTemplateId = mediaCategoryItem.shareProductTemplateId;
                        shareCollectionTemplateId = mediaCategoryItem.shareCollectionTemplateId;
                        selfieVideoUrlOptions = mediaCategoryItem.selfieVideoUrlOptions;
                    }

                    JSONObject mediaObject = languageObjectCategory.getJSONObject("Medias");

                    if (mediaObject.length() > 1)
                        oneColumnGrid = false;

                    Iterator<?> mediaIterKey = mediaObject.keys();
                    MediasItem mediasItem = null;

                    int x = 0;
                    boolean canAddButton = false;

                    while (mediaIterKey.hasNext()) {

                        String mediaKey = (String) mediaIterKey.next();
                        JSONObject langObject = mediaObject.getJSONObject(mediaKey);

                        if (langObject.has("Medias")) {
                            mediasItem = new MediasItem();
                            filteredMediaList.add(mediasItem);
                            MediaCategoryItem mediaSubCategoryItem = null;
                            boolean hasSubCategory = false;
                            try {
                                mediaSubCategoryItem = gson.fromJson(langObject.getJSONObject("Category").toString(), MediaCategoryItem.class);

                                if (mediaSubCategoryItem != null && mediaSubCategoryItem.plusButton != null && mediaSubCategoryItem.plusButton.equals("1")) {
                                    canAddButton = true;
                                } else
                                    canAddButton = false;

                                hasSubCategory = true;
                            } catch (JSONException e) {
                                // no sub category
                            }

                            // The main category is added only to the first sub category
                            if (mediasItem.mediaCategories == null) {
                                mediasItem.mediaCategories = new ArrayList<>();

                                if (mediaCategoryItem != null) {
                                    mediasItem.mediaCategories.add(mediaCategoryItem);
                                }
                                mediaCategoryItem = null;
                            }
                            if (hasSubCategory) {
                                mediasItem.mediaCategories.add(mediaSubCategoryItem);
                            }

                            // A sub-category whose plusButton is "1" gets a leading non-shareable
                            // placeholder item carrying the selfie URLs.
                            if (canAddButton) {

                                if (mediasItem.mediasArray == null)
                                    mediasItem.mediasArray = new ArrayList<>();

                                MediaItem mediaItem = new MediaItem();
                                mediaItem.setShareDisabled(1);
                                mediaItem.setPostDisabled(1);
                                mediaItem.selfieMediaId = null;
                                mediaItem.mediaType = "S";
                                mediaItem.title = "";
                                mediaItem.isContent = false;
                                mediaItem.plusImageUrl = plusImageUrl;
                                mediaItem.editImageUrl = editImageUrl;
                                mediaItem.selfieVideoUrlOptions = selfieVideoUrlOptions;
                                mediaItem.deleteImageUrl = deleteImageUrl;
                                mediaItem.thumbnailVideoLengthInSec = thumbnailVideoLengthInSec;
                                mediaItem.selfieVideoNewUrl = selfieVideoNewUrl;
                                mediaItem.shareProductTemplateId = shareProductTemplateId;
                                mediaItem.shareCollectionTemplateId = shareCollectionTemplateId;
                                mediaItem.setSelfieVideoPreUrl(selfieVideoEditPreUrl);
                                mediaItem.setSelfieVideoUrlArgs(selfieVideoEditArgsUrl);
                                mediaItem.setSelfieVideoNewCorpPreUrl(selfieVideoNewCorpPreUrl);
                                mediaItem.setSelfieVideoNewCorpArgsUrl(selfieVideoNewCorpArgsUrl);

                                mediasItem.mediasArray.add(mediaItem);
                                canAddButton = false;
                            }

                            JSONArray lang1 = langObject.getJSONArray("Medias");

                            for (int y = 0; y < lang1.length(); y++) {

                                JSONObject mediaSubCategoryMedia = lang1.getJSONObject(y);

                                MediaItem mediaItem = gson.fromJson(mediaSubCategoryMedia.toString(), MediaItem.class);
                                mediaItem.deleteImageUrl = deleteImageUrl;
                                mediaItem.setSelfieVideoPreUrl(selfieVideoEditPreUrl);
                                mediaItem.setSelfieVideoUrlArgs(selfieVideoEditArgsUrl);
                                mediaItem.setSelfieVideoNewCorpPreUrl(selfieVideoNewCorpPreUrl);
                                mediaItem.setSelfieVideoNewCorpArgsUrl(selfieVideoNewCorpArgsUrl);
                                mediaItem.shareProductTemplateId = shareProductTemplateId;
                                mediaItem.selfieVideoUrlOptions = selfieVideoUrlOptions;
                                mediaItem.shareCollectionTemplateId = shareCollectionTemplateId;

                                if (mediasItem.mediasArray == null)
                                    mediasItem.mediasArray = new ArrayList<>();

                                mediasItem.mediasArray.add(mediaItem);
                            }
                        } else {

                            if (x == 0) {
                                mediasItem = new MediasItem();
                                filteredMediaList.add(mediasItem);

                                if (mediaCategoryItem != null) {
                                    mediasItem.mediaCategories = new ArrayList<>();
                                    mediasItem.mediaCategories.add(mediaCategoryItem);
                                }
                            }

                            MediaItem mediaItem = gson.fromJson(langObject.toString(), MediaItem.class);

                            if (mediasItem.mediasArray == null)
                                mediasItem.mediasArray = new ArrayList<>();

                            mediasItem.mediasArray.add(mediaItem);
                        }

                        x++;
                    }
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            // In one-column mode a single group is split into one group per media. Only the first
            // of these carries the original categories, and the layout becomes horizontal.
            if (oneColumnGrid) {
                if (filteredMediaList != null && filteredMediaList.size() == 1) {
                    ArrayList<MediasItem> newMediaList = new ArrayList<>();
                    MediasItem firstMediasItem = filteredMediaList.get(0);

                    if (firstMediasItem.mediasArray != null && firstMediasItem.mediasArray.size() > 0) {
                        for (MediaItem mediaItem : firstMediasItem.mediasArray) {
                            MediasItem mediasItem = new MediasItem();

                            mediasItem.mediasArray = new ArrayList<>();
                            mediasItem.mediasArray.add(mediaItem);

                            mediasItem.mediaCategories = new ArrayList<>();
                            newMediaList.add(mediasItem);
                        }

                        newMediaList.get(0).mediaCategories.addAll(firstMediasItem.mediaCategories);
                        filteredMediaList = newMediaList;
                    }
                }

                layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                layoutManager.setMeasurementCacheEnabled(false);
                recyclerView.setLayoutManager(layoutManager);
            }

            // Each group's media are put into MediaItem's natural order.
            sortMediaList();

            // mediaList receives the same group objects as filteredMediaList, so it can serve as
            // the source for later search passes.
            mediaList = new ArrayList<>();
            mediaList.addAll(filteredMediaList);

            getCellDimension(activity);
        }
    }

    private void sortMediaList() {
        for (MediasItem item : filteredMediaList) {

            if (item.mediasArray != null) {
                Collections.sort(item.mediasArray);
            }
        }
    }

    /**
     * Hides both picker lists and shows the filter row when there is more than one country or more
     * than one language. The header reads as country, then " | ", then language, for example
     * "France | Français". Click listeners are set again on each call, replacing the earlier ones.
     */
    private void showOrHideSpinner() {
        boolean hasCountry = countriesList != null && countriesList.size() > 1;
        boolean hasLanguage = languagesList != null && languagesList.size() > 1;

        View linearFilter = parentView.findViewById(R.id.ll_filter);
        View relativeLayoutActions = parentView.findViewById(R.id.right_actions);
        View relativeLayoutAction = parentView.findViewById(R.id.right_action);
        View viewArrow = parentView.findViewById(R.id.iv_right_action_icon);
        LinearLayout linearLayoutCountry = (LinearLayout) countryAndLanguageView.findViewById(R.id.ll_country);
        LinearLayout linearLayoutLanguage = (LinearLayout) countryAndLanguageView.findViewById(R.id.ll_language);

        RelativeLayout relativeLayoutSelectedCoutry = (RelativeLayout) countryAndLanguageView.findViewById(R.id.rl_selected_country);
        RelativeLayout relativeLayoutSelectedLanguage = (RelativeLayout) countryAndLanguageView.findViewById(R.id.rl_selected_language);

        View selectedCountryIcon = countryAndLanguageView.findViewById(R.id.iv_selected_country);
        View selectedLanguageIcon = countryAndLanguageView.findViewById(R.id.iv_selected_language);

        RecyclerView rvCountry = (RecyclerView) countryAndLanguageView.findViewById(R.id.rv_country);
        RecyclerView rvLanguage = (RecyclerView) countryAndLanguageView.findViewById(R.id.rv_language);

        rvCountry.setVisibility(View.GONE);
        rvLanguage.setVisibility(View.GONE);
        relativeLayoutAction.setVisibility(View.VISIBLE);

        relativeLayoutActions.setVisibility(View.VISIBLE);
        viewArrow.setVisibility(View.VISIBLE);

        TextView txtSelectedCountry = (TextView) countryAndLanguageView.findViewById(R.id.tv_selected_country);
        TextView txtSelectedLanguage = (TextView) countryAndLanguageView.findViewById(R.id.tv_selected_language);
        // Apply branding for the country and language list
        txtSelectedCountry.setTextColor(Branding.clientColor);
        txtSelectedLanguage.setTextColor(Branding.clientColor);

        TextView txtRight = (TextView) parentView.findViewById(R.id.tv_right_action);

        String countrySelected = "";
        if (mediasDefaultCountry != null) {
            countrySelected = messageTemplateKeyToValue(mediasCountries, mediasDefaultCountry);
            if (countrySelected.isEmpty()) {
                countrySelected = mediasDefaultCountry;
            }
            selectedCountry = countrySelected;
            txtSelectedCountry.setText(countrySelected);
        }

        if (mediasDefaultLanguage != null) {
            selectedLanguage = languageTemplateKeyToValue(mediasLanguages, mediasDefaultLanguage);
            countrySelected += " | " + selectedLanguage;
            txtSelectedLanguage.setText(selectedLanguage);
        }

        txtRight.setText(countrySelected);

        linearFilter.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openCountryLanguageMenu();
            }
        });

        relativeLayoutSelectedCoutry.setOnClickListener((v) -> {
            if (adapterCountry != null) {
                isSelectedCountryListExpanded = !isSelectedCountryListExpanded;
                if (isSelectedCountryListExpanded) {
                    animateExpand(selectedCountryIcon);
                } else {
                    animateCollapse(selectedCountryIcon);
                }

                rvCountry.setVisibility(isSelectedCountryListExpanded ? View.VISIBLE : View.GONE);
                rvCountry.scheduleLayoutAnimation();
                rvCountry.invalidate();
            }
        });

        relativeLayoutSelectedLanguage.setOnClickListener((v) -> {
            if (adapterLanguage != null) {
                isSelectedLanguageListExpanded = !isSelectedLanguageListExpanded;
                if (isSelectedLanguageListExpanded) {
                    animateExpand(selectedLanguageIcon);
                } else {
                    animateCollapse(selectedLanguageIcon);
                }

                rvLanguage.setVisibility(isSelectedLanguageListExpanded ? View.VISIBLE : View.GONE);
                rvLanguage.scheduleLayoutAnimation();
                rvLanguage.invalidate();
            }
        });

        if (!hasCountry && !hasLanguage) {
            linearFilter.setVisibility(View.GONE);
        } else if (!hasLanguage) {
            linearFilter.setVisibility(View.VISIBLE);
            linearLayoutLanguage.setVisibility(View.GONE);
        } else if (!hasCountry) {
            linearFilter.setVisibility(View.VISIBLE);
            linearLayoutCountry.setVisibility(View.GONE);
        } else {
            linearFilter.setVisibility(View.VISIBLE);
            linearLayoutCountry.setVisibility(View.VISIBLE);
            linearLayoutLanguage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If picks from an earlier opening were never applied, they are discarded. The staged pair
     * reverts to the committed one, and both lists and labels are reset, before the view is handed
     * to the right-hand menu with a Done listener.
     */
    private void openCountryLanguageMenu() {
        Button.OnClickListener doneListener = null;
        if (adapterCountry != null) {
            try {
                if (!tempSelectedCountry.equals(selectedCountry) || !tempSelectedLanguage.equals(selectedLanguage)) {

                    tempSelectedCountry = selectedCountry;
                    tempSelectedLanguage = selectedLanguage;

                    String country = "";

                    TextView txtRight = (TextView) parentView.findViewById(R.id.tv_right_action);
                    TextView txtCountrySelected = (TextView) countryAndLanguageView.findViewById(R.id.tv_selected_country);
                    TextView txtLanguageSelected = (TextView) countryAndLanguageView.findViewById(R.id.tv_selected_language);

                    if (selectedCountry != null) {
                        country = selectedCountry;
                        txtCountrySelected.setText(country);
                    }

                    if (selectedLanguage != null) {
                        country += " | " + selectedLanguage;
                        txtLanguageSelected.setText(selectedLanguage);
                    }

                    txtRight.setText(country);

                    int selectedCountryPos = countriesList.indexOf(selectedCountry);
                    adapterCountry.setSelectedPos(selectedCountryPos);

                    country = messageTemplateValueToKey(mediasCountries, selectedCountry);

                    if (country == null || country.isEmpty()) {
                        if (!selectedCountry.isEmpty()) {
                            country = selectedCountry;
                        }
                    }

                    if (country != null) {

                        languagesList = getLanguageNameList(country);

                        if (languagesList.size() > 0) {

                            if (adapterLanguage != null) {
                                int selectedLanguagePos = languagesList.indexOf(selectedLanguage);

                                adapterLanguage.setItems(languagesList, null, null);
                                adapterLanguage.setSelectedPos(selectedLanguagePos);
                                LinearLayout linearLayoutLanguage = (LinearLayout) countryAndLanguageView.findViewById(R.id.ll_language);

                                if (languagesList.size() > 1) {
                                    linearLayoutLanguage.setVisibility(View.VISIBLE);
                                } else {
                                    linearLayoutLanguage.setVisibility(View.GONE);
                                }
                            }
                        } else {

                            LinearLayout linearLayoutLanguage = (LinearLayout) countryAndLanguageView.findViewById(R.id.ll_language);
                            linearLayoutLanguage.setVisibility(View.GONE);
                        }
                    }

                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        doneListener = v -> {

            closeCountryLanguageMenu();
            applySelectedCountryAndLanguage();
        };

        ((StartupActivity) activity).setViewInRightMenu(countryAndLanguageView, doneListener, null);
        ((StartupActivity) activity).hideClearButton(true);
        ((StartupActivity) activity).openRightMenu();

        EditText etSearch = (EditText) parentView.findViewById(R.id.et_search_list);
        Lib.hideSoftKeyboard(activity, etSearch);

        keyboardWasOpen = false;
    }

    /**
     * Closes the menu and collapses both lists, so the next opening starts with them hidden.
     */
    private void closeCountryLanguageMenu() {

        ((StartupActivity) activity).closeRightMenu();

        RecyclerView rvCountry = (RecyclerView) countryAndLanguageView.findViewById(R.id.rv_country);
        RecyclerView rvLanguage = (RecyclerView) countryAndLanguageView.findViewById(R.id.rv_language);

        View selectedCountryIcon = countryAndLanguageView.findViewById(R.id.iv_selected_country);
        View selectedLanguageIcon = countryAndLanguageView.findViewById(R.id.iv_selected_language);

        rvCountry.setVisibility(View.GONE);
        rvLanguage.setVisibility(View.GONE);

        isSelectedCountryListExpanded = false;
        isSelectedLanguageListExpanded = false;

        animateCollapse(selectedLanguageIcon);
        animateCollapse(selectedCountryIcon);
    }

    /**
     * Acts only when the staged pair differs from the committed one. Display names are mapped back
     * to codes; the country falls back to its name, and an unmatched language name is kept as it
     * is. The pair is saved, and a request is sent that bypasses the cache.
     */
    private void applySelectedCountryAndLanguage() {

        if (!tempSelectedCountry.equals(selectedCountry) || !tempSelectedLanguage.equals(selectedLanguage)) {

            TextView txtRight = (TextView) parentView.findViewById(R.id.tv_right_action);
            TextView txtCountrySelected = (TextView) countryAndLanguageView.findViewById(R.id.tv_selected_country);
            TextView txtLanguageSelected = (TextView) countryAndLanguageView.findViewById(R.id.tv_selected_language);

            selectedCountry = tempSelectedCountry;
            selectedLanguage = tempSelectedLanguage;

            if (mediasCountries != null) {
                mediasDefaultCountry = messageTemplateValueToKey(mediasCountries, selectedCountry);
                if (mediasDefaultCountry == null || mediasDefaultCountry.isEmpty())
                    if (!selectedCountry.isEmpty())
                        mediasDefaultCountry = selectedCountry;
            } else if (!selectedCountry.isEmpty()) {
                mediasDefaultCountry = selectedCountry;
            }

            if (mediasLanguages != null) {
                mediasDefaultLanguage = languageTemplateValueToKey(mediasLanguages, selectedLanguage);
            }

            saveDefaultCountryAndLanguage();

            String txt = "";

            if (selectedCountry != null) {
                txtCountrySelected.setText(selectedCountry);
                txt = selectedCountry;
            }

            if (selectedLanguage != null) {
                txt += " | " + selectedLanguage;
                txtLanguageSelected.setText(selectedLanguage);
            }

            txtRight.setText(txt);

            sendMessage(getType(), "", mediasDefaultCountry, mediasDefaultLanguage, true, false);

        }

    }

    /**
     * In one-column mode a cell spans the full display width, for example 1080 pixels on a
     * 1080-pixel-wide screen; otherwise 158 dp is converted to pixels.
     */
    public void getCellDimension(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int width = Lib.getWidth(display);

        if (oneColumnGrid)
            cellWidth = width;
        else
            cellWidth = Lib.converDpToPixel(activity, 158);
    }

    /**
     * Finds the entry whose language equals the key and returns its Local name, else its text,
     * else its English name. For example, "fr" with Local "Français" gives "Français". An unknown
     * key is returned unchanged.
     */
    private String languageTemplateKeyToValue(JSONArray mediasLanguages, String key) {
        String language = key;

        if (mediasLanguages != null) {

            for (int i = 0; i < mediasLanguages.length(); i++) {
                try {

                    JSONObject obj = mediasLanguages.getJSONObject(i);

                    if (obj.has("language")) {
                        String keyValue = obj.getString("language");

                        if (keyValue.equals(key)) {

                            if (obj.has("Local")) {
                                language = obj.getString("Local");
                            } else if (obj.has("text")) {
                                language = obj.getString("text");
                            } else {
                                language = obj.getString("English");
                            }
                            break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return language;
    }

    /**
     * Returns "" when the table is null or the key is absent, because getString throws and the
     * exception is caught. Callers then fall back to the code.
     */
    private String messageTemplateKeyToValue(JSONObject messageTemplate, String key) {
        String translation = "";
        if (messageTemplate != null) {

            try {
                translation = messageTemplate.getString(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return translation;
    }

    /**
     * Reverse lookup. For each entry, only the first of Local, text and English that is present is
     * compared. When nothing matches, the value itself is returned.
     */
    private String languageTemplateValueToKey(JSONArray mediasLanguages, String value) {
        String lang = value;

        if (mediasLanguages != null) {

            for (int i = 0; i < mediasLanguages.length(); i++) {
                try {
                    JSONObject obj = mediasLanguages.getJSONObject(i);

                    if (obj.has("Local")) {
                        String valueToCompare = obj.getString("Local");

                        if (valueToCompare.equals(value)) {
                            lang = obj.getString("language");
                            break;
                        }
                    } else if (obj.has("text")) {
                        String valueToCompare = obj.getString("text");

                        if (valueToCompare.equals(value)) {
                            lang = obj.getString("language");
                            break;
                        }
                    } else if (obj.has("English")) {
                        String valueToCompare = obj.getString("English");

                        if (valueToCompare.equals(value)) {
                            lang = obj.getString("language");
                            break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return lang;
    }

    /**
     * Returns the first code whose display name equals the value, or "" when none does. A
     * non-string value is caught and skipped.
     */
    private String messageTemplateValueToKey(JSONObject mediasCountries, String value) {

        String country = "";

        if (mediasCountries != null) {

            Iterator<?> iter = mediasCountries.keys();

            while (iter.hasNext()) {

                String keyParam = (String) iter.next();

                try {
                    String valueParam = (String) mediasCountries.get(keyParam);
                    if (valueParam.equals(value)) {
                        country = keyParam;
                        break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return country;
    }

    /**
     * Lists a display name, or the code when there is none, for every non-empty country key,
     * sorted in String order. A null map throws inside the try, which gives an empty list.
     */
    private ArrayList<String> getCountryNameList() {
        ArrayList<String> countryNameList = new ArrayList<>();

        try {
            Iterator<?> iter = availableMediasCountries.keys();

            while (iter.hasNext()) {
                String key = (String) iter.next();

                if (key.equals(""))
                    continue;

                String value = messageTemplateKeyToValue(mediasCountries, key);

                if (value.isEmpty())
                    value = key;

                countryNameList.add(value);
            }

            // Sort the countries
            Collections.sort(countryNameList);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return countryNameList;
    }

    /**
     * The if statement guards only the assignment. An unknown country leaves the array null, which
     * gives an empty list. Empty codes and empty names are skipped, and the rest are sorted.
     */
    private ArrayList<String> getLanguageNameList(String key) {
        ArrayList<String> languageNameList = new ArrayList<>();

        String language;
        JSONArray languagesForCountry = null;

        try {

            if (availableMediasCountries.has(key))
                languagesForCountry = availableMediasCountries.getJSONArray(key);

                if (languagesForCountry != null) {

                    for (int i = 0; i < languagesForCountry.length(); i++) {
                        key = languagesForCountry.getString(i);

                        if (key.equals(""))
                            continue;

                        language = languageTemplateKeyToValue(mediasLanguages, key);

                        if (language.equals(""))
                            continue;

                        languageNameList.add(language);
                    }

                    // Sort the languages
                    Collections.sort(languageNameList);

                }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return languageNameList;
    }

    /**
     * A null key or a null map simply counts as not present.
     */
    private boolean isKeyInCountryList(String key, JSONObject languageFromCountryList) {

        if (key == null || languageFromCountryList == null)
            return false;

        return languageFromCountryList.has(key);
    }

    /**
     * True only when some element of the array equals the key; unreadable elements are skipped.
     */
    private boolean isKeyInLanguageListFromCountryList(String key, JSONArray languageFromCountryList) {

        if (key == null || languageFromCountryList == null)
            return false;


        for (int i = 0; i < languageFromCountryList.length(); i++) {
            try {
                String value = languageFromCountryList.getString(i);

                if (value.equals(key))
                    return true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Stops at the first category with a moreId above 0. The answer latches through
     * hasMoreButtonIsSet, so later replies cannot change it until initVars.
     */
    private void checkForMoreButton() {

        if (!hasMoreButtonIsSet) {

            hasMoreButtons = false;
        }

        boolean canBreakTheLoop = false;

        if (filteredMediaList != null) {

            for (MediasItem item : filteredMediaList) {

                if (item.mediaCategories != null) {

                    for (MediaCategoryItem category : item.mediaCategories) {

                        if (category.moreId > 0) {

                            if (!hasMoreButtonIsSet) {
                                hasMoreButtons = true;
                                hasMoreButtonIsSet = true;
                            }

                            canBreakTheLoop = true;
                            break;
                        }
                    }

                    if (canBreakTheLoop)
                        break;
                }
            }
        }

    }

    /**
     * Forwards the send-view title, member, consent flag and listener to the activity. Nothing
     * happens when the host is not a StartupActivity.
     */
    public void onShare(String url, String titleForView) {

        if (activity instanceof StartupActivity) {
            ((StartupActivity) activity).onShare(titleForSendView, url, titleForView, getMember(), showProspectConsent, shouldCloseWhenDone(), getListener(), true);
        }

    }

    /**
     * Rotates the arrow from 360 to 180 degrees over 200 ms; fillAfter keeps the final angle.
     */
    private void animateExpand(View arrowView) {

        RotateAnimation rotate =
                new RotateAnimation(360, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(200);
        rotate.setFillAfter(true);
        arrowView.startAnimation(rotate);
    }

    /**
     * Rotates back from 180 to 360 degrees over the same 200 ms.
     */
    private void animateCollapse(View arrowView) {

        RotateAnimation rotate =
                new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(200);
        rotate.setFillAfter(true);
        arrowView.startAnimation(rotate);
    }

    /**
     * The action "media" maps to type "1"; any other action keeps only its digits, so "video3"
     * becomes "3". The request keeps the current pair and bypasses the cache.
     */
    @Override
    public void onTapSelected(JSONObject object) {
        try {
            String type;
            String action = object.getString("Action");
            if (action.equals("media"))
                type = "1";
            else
                type = action.replaceAll("[^0-9]", "");

            onProgress();
            sendMessage(type, "", mediasDefaultCountry, mediasDefaultLanguage, true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-branding goes through initBranding, which also forces a fresh request.
     */
    @Override
    public void updateBranding() {
        super.updateBranding();
        initBranding();
    }

    /**
     * Applies the client colour to the pull spinner, the picker labels and both list adapters. It
     * ends with a forced updateList, which is how onCreateView sends its first request.
     */
    private void initBranding() {
        swipeRefreshLayout.setColorSchemeColors(Branding.clientColor, Branding.clientColor, Branding.clientColor);
        TextView txtSelectedCountry = (TextView) countryAndLanguageView.findViewById(R.id.tv_selected_country);
        TextView txtSelectedLanguage = (TextView) countryAndLanguageView.findViewById(R.id.tv_selected_language);
        txtSelectedCountry.setTextColor(Branding.clientColor);
        txtSelectedLanguage.setTextColor(Branding.clientColor);
        txtRightAction.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());

        if (adapterCountry != null) {
            adapterCountry.setNewColors(Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Branding.clientColor, ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor);
        }
        if (adapterLanguage != null) {
            adapterLanguage.setNewColors(Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Branding.clientColor, ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor);
            adapterLanguage.notifyDataSetChanged();
        }
        updateList(true);

    }

    /**
     * A single callback that is handed on to the activity in onShare.
     */
    public interface MediaGridViewListener {
        void onClosedView();
    }
}
