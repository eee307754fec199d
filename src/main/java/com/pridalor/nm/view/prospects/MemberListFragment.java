/*
 * Shows the user's prospects (members) in a searchable, filterable, sortable list and routes each
 * row action to a detail, share, reminder, state-change or delete flow. Each load fetches the
 * whole list through ServiceApiHelper. showMembersList stores it in memberList along with lookup
 * data, and applyFilter builds filteredMemberList from the search text, the applied state filter
 * and the applied sort before handing it to MemberListAdapter. Filter and sort choices made in the
 * host's right menu stay in temporary fields until OK copies them to the applied fields. Edits and
 * deletions go to the server; on success memberList is patched locally, a MSG_CONTENT_CHANGED
 * local broadcast is sent and applyFilter runs again instead of a reload. The code casts the host
 * activity to StartupActivity for the right menu, toolbar tinting and cleanup.
 */
package com.pridalor.nm.view.prospects;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.comparator.MemberItemComparator;
import com.pridalor.nm.comparator.MemberItemComparatorActivity;
import com.pridalor.nm.comparator.MemberItemComparatorFirstName;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.HistoryItemAdd;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.ProspectState;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.MemberDeleteMessage;
import com.pridalor.nm.model.message.MemberModifyMessage;
import com.pridalor.nm.model.message.MembersMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.Countries;
import com.pridalor.nm.model.rest.response.Language;
import com.pridalor.nm.model.rest.response.MembersResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;
import com.pridalor.nm.view.commons.custom.CustomBottomSheetGenericView;
import com.pridalor.nm.view.commons.custom.CustomClientTextView;
import com.pridalor.nm.view.commons.custom.CustomEditText;
import com.pridalor.nm.view.medias.MediaGridFragment;
import com.pridalor.nm.view.prospects.adapters.MemberListAdapter;
import com.pridalor.nm.view.prospects.helper.ProspectStateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Row actions arrive from MemberListAdapter through onMember; everything else is driven by
 * lifecycle callbacks, view listeners and server callbacks.
 */
public class MemberListFragment extends ExtFragment implements MemberListAdapter.MemberListAdapterListener {

    /**
     * Row adapter; applyFilter is the only place in this class that hands it a list.
     */
    private MemberListAdapter adapter;
    private SelectableListAdapter adapterFilter;
    private SelectableListAdapter adapterSort;
    /**
     * Full list from the latest server response, sorted by MemberItemComparator on load; local
     * edits and deletions patch it in place so no reload is needed.
     */
    private ArrayList<MemberItem> memberList = new ArrayList<>();
    /**
     * Derived from memberList. applyFilter clears and refills this same instance each time, and
     * row positions reported by the adapter are read as indexes into it.
     */
    private ArrayList<MemberItem> filteredMemberList = new ArrayList<>();
    /**
     * Add-history entries from the last response, sorted by ascending sequence and passed to the
     * details screen; null when the response yielded none.
     */
    private ArrayList<HistoryItemAdd> addHistories = null;
    /**
     * State picked in the right menu but not yet applied; null stands for the "no filter" row.
     */
    private ProspectState tempFilterByState = null;
    /**
     * Sort value picked in the right menu but not yet applied; it becomes sortBy through
     * MemberSortType.of only when OK is pressed.
     */
    private int tempSortBy = 0;

    /**
     * Set in onCreateView so that the first onResume after a view is built loads the list; later
     * resumes do not fetch again.
     */
    private boolean firstOnResume;

    /**
     * Localized toolbar title, set once in onCreateView.
     */
    public String titleStr;

    private FragmentActivity activity;
    private View drawableClose;
    private CustomEditText etSearch;
    private CustomBottomSheetGenericView bottomSheetDialog;

    private View rightActions;
    private View filterView;
    private View rightActionParentView;
    private RecyclerView recyclerView;

    /**
     * One helper per request kind is kept so onDestroyView can stop any call still running.
     */
    private ServiceApiHelper serviceApiHelperGetMembersList;
    private ServiceApiHelper serviceApiHelperDeleteMembers;
    private ServiceApiHelper serviceApiHelperModifyMembers;

    /**
     * Lookup lists from the members response, forwarded to the details screen; each is null when
     * reading it from the response throws.
     */
    private ArrayList<Language> languagesArray;
    private ArrayList<Countries> countriesArray;

    /**
     * Base URL received with the member list and forwarded to the details screen.
     */
    private String flagBaseUrl;

    /**
     * Last member opened in the details or congratulations screen; displayMemberDetails also uses
     * it to hold the member matched by id.
     */
    private MemberItem detailMember;
    /**
     * Member whose details open after the first load, read from the "MEMBER_ID" argument; -1 means
     * none, and displayMemberDetails resets it to -1 once used.
     */
    private int memberId = -1;

    /**
     * Kept in a field so the same listener can be removed both on detach and in onDestroyView.
     */
    private ViewTreeObserver.OnGlobalLayoutListener treeObserver;
    /**
     * Last keyboard state seen by the layout listener, so the toolbars are switched only when that
     * state changes, not on every layout pass.
     */
    private boolean keyboardIsOpen;
    /**
     * True when the last response had showProspectTransparency equal to 1; forwarded to the
     * details screen.
     */
    private boolean showProspectTransparency;

    /**
     * Applied state filter; null shows every state.
     */
    private ProspectState filterByState = null;
    /**
     * Applied sort; MEMBER_SORT_MAX_VALUE makes applyFilter keep the order set in showMembersList.
     */
    private Types.MemberSortType sortBy = Types.MemberSortType.MEMBER_SORT_MAX_VALUE;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * No arguments are set, so memberId stays -1 and no details screen opens after loading.
     */
    public static MemberListFragment newInstance() {
        return new MemberListFragment();
    }

    /**
     * The id is stored under "MEMBER_ID"; onCreate reads it back, and that member's details open
     * once the list has loaded.
     */
    public static MemberListFragment newInstance(int memberId) {
        MemberListFragment frag = new MemberListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("MEMBER_ID", memberId);
        frag.setArguments(bundle);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-argument factory sets no bundle, so the default of -1 is kept.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.memberId = bundle.getInt("MEMBER_ID", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Set again here even though onAttach already stored it.
        activity = getActivity();

        // parentView is inherited from ExtFragment and is read by most methods below, including
        // the layout listener.
        parentView = inflater.inflate(R.layout.fragment_list_member, container, false);

        // Inflated without a parent because it is not part of this layout; openFilterSortMenu
        // hands it to StartupActivity's right menu, and setFilter and setSort fill its two lists.
        rightActionParentView = inflater.inflate(R.layout.view_filter_prospects, null);

        {
            // Puts the screen in its loading state; showMembersList or onFailureResponse later
            // calls onReady.
            onProgress();
        }

        initPullRefresh();

        // The third argument is passed as false; its meaning lies in MemberListAdapter.
        adapter = new MemberListAdapter(activity, this, false);

        // Arms updateList so the next onResume fetches the members.
        firstOnResume = true;

        rightActions = parentView.findViewById(R.id.rl_right_actions);
        View rightAction = parentView.findViewById(R.id.right_action);
        filterView = parentView.findViewById(R.id.ll_filter);
        TextView rightActionText = parentView.findViewById(R.id.tv_right_action);
        recyclerView = parentView.findViewById(R.id.rv_prospects);

        rightActionText.setText(LocStringUtil.getString(activity, R.string.FILTER_AND_SORT));

        View layoutSearch = parentView.findViewById(R.id.layout_parent_search);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        etSearch = parentView.findViewById(R.id.et_search_list);
        ImageView ivSearch = parentView.findViewById(R.id.img_icon_search);
        drawableClose = parentView.findViewById(R.id.img_icon_search_check);

        filterView.setVisibility(View.VISIBLE);
        rightAction.setVisibility(View.VISIBLE);

        titleStr = LocStringUtil.getString(activity, R.string.PROSPECTS_TAG);
        changeTitleToolbar(titleStr);

        // These two buttons sit in the search toolbar that the layout listener shows while the
        // keyboard is open: the left one clears the search, the right one applies it.
        Button btnLeft = parentView.findViewById(R.id.btn_left);
        btnLeft.setText(LocStringUtil.getString(activity, R.string.CLOSE2_LBL_TAG));
        btnLeft.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                keyboardToolbarSearchCloseCB();
            }
        });

        Button btnRight = parentView.findViewById(R.id.btn_right);
        btnRight.setText(LocStringUtil.getString(activity, R.string.SEARCH_LBL_TAG));
        btnRight.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                keyboardToolbarSearchSearchCB();
            }
        });

        {
            // Toggles between the search field and the filter and sort actions, moving the
            // bordered background between the icon and the search layout. Hiding the field here
            // leaves its text in place, so the current search stays applied.
            ivSearch.setOnClickListener(v -> {
                if (etSearch.getVisibility() == View.VISIBLE) {
                    etSearch.setVisibility(View.GONE);
                    drawableClose.setVisibility(View.GONE);
                    rightActions.setVisibility(View.VISIBLE);
                    layoutSearch.setBackground(null);
                    ivSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
                } else {
                    etSearch.setVisibility(View.VISIBLE);
                    drawableClose.setVisibility(View.VISIBLE);
                    rightActions.setVisibility(View.GONE);
                    layoutSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
                    ivSearch.setBackground(null);
                }
            });

            // Opening the menu first resyncs its lists with the applied filter and sort.
            filterView.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {
                    openFilterSortMenu();
                }
            });
        }

        // Only the keyboard's search action is consumed; other actions return false so the field's
        // default handling still runs.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch();
                return true;
            } else {
                return false;
            }
        });

        // The field's back-key callback clears the text and reapplies the filter, so leaving
        // search with back shows the full list again.
        etSearch.setBackKeyI(() -> cancelSearch());

        // Clears the search and reapplies the filter, then returns the row to the same collapsed
        // state as the hide branch of the search icon.
        drawableClose.setOnClickListener(v -> {
            keyboardToolbarSearchCloseCB();
            etSearch.setVisibility(View.GONE);
            drawableClose.setVisibility(View.GONE);
            rightActions.setVisibility(View.VISIBLE);
            layoutSearch.setBackground(null);
            ivSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
        });

        // Shows the search toolbar while the soft keyboard takes up part of the screen
        treeObserver = () -> {
            if (parentView != null) {
                Rect r = new Rect();
                parentView.getWindowVisibleDisplayFrame(r);
                int screenHeight = parentView.getRootView().getHeight();
                // The keyboard height is estimated as the root view height minus the visible frame
                // height. For example 2000 − (1300 − 100) = 800 pixels, above the 500 pixel
                // threshold, so the keyboard counts as open; a small gap such as a status bar
                // counts as closed.
                int keypadHeight = screenHeight - (r.bottom - r.top);
                if (keypadHeight > 500) {
                    if (!keyboardIsOpen) {
                        // The bottom toolbar is hidden and the search toolbar shown once per
                        // opening, because keyboardIsOpen is checked first.
                        shouldHideBottomToolbar(true);
                        View searchToolbar = parentView.findViewById(R.id.rl_search_toolbar);
                        searchToolbar.setVisibility(View.VISIBLE);
                        keyboardIsOpen = true;
                    }
                } else {
                    // Undoes the opening steps in reverse order when the keyboard goes away.
                    if (keyboardIsOpen) {
                        View searchToolbar = parentView.findViewById(R.id.rl_search_toolbar);
                        searchToolbar.setVisibility(View.GONE);
                        shouldHideBottomToolbar(false);
                        keyboardIsOpen = false;
                    }
                }
            }
        };
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(treeObserver);
        // The layout listener is removed when the view leaves the window as well as in
        // onDestroyView.
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }
        });

        return parentView;
    }

    /**
     * A pull reloads with the progress indicator from updateList, so the swipe spinner is stopped
     * at once instead of waiting for the response.
     */
    private void initPullRefresh() {
        swipeRefreshLayout = parentView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            updateList(true);
            swipeRefreshLayout.setRefreshing(false);
        });
    }

    /**
     * Runs updateList on every resume, but it only fetches on the first resume after view
     * creation.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateList(false);
    }

    /**
     * The toolbar icons are re-tinted on every call. A fetch only happens on the first resume
     * after onCreateView or on a pull or branding refresh. firstOnResume is cleared before the
     * request so a second resume before the answer does not start another one.
     */
    private void updateList(boolean isPullRequest) {
        StartupActivity.setColorToImages(parentView.findViewById(R.id.toolbar));
        if (firstOnResume || isPullRequest) {
            firstOnResume = false;
            boolean showLoading = false;
            // A blocking progress is shown for pulls and when a member's details must open after
            // loading; otherwise only the loading state set by onProgress is in place.
            if (isPullRequest || memberId != -1) {
                Lib.ShowProgress(activity);
                showLoading = true;
            }

            getMembersMessage(showLoading);
        }
    }

    /**
     * Keeps a FragmentActivity reference from attach time; onCreateView sets it again from
     * getActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    /**
     * Tears down in order: the layout listener, running requests, the right-menu content in
     * StartupActivity, then every view and data reference, and only then super. The calls are
     * stopped before the fields are nulled because their callbacks read memberList, adapter and
     * parentView.
     */
    @Override
    public void onDestroyView() {

        parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);

        if (serviceApiHelperGetMembersList != null) {
            serviceApiHelperGetMembersList.stopCall();
        }
        if (serviceApiHelperDeleteMembers != null) {
            serviceApiHelperDeleteMembers.stopCall();
        }
        if (serviceApiHelperModifyMembers != null) {
            serviceApiHelperModifyMembers.stopCall();
        }

        ((StartupActivity) activity).clearViewInRightMenu();

        memberList = null;
        filteredMemberList = null;
        addHistories = null;
        languagesArray = null;
        countriesArray = null;
        drawableClose = null;
        etSearch = null;
        rightActionParentView = null;
        recyclerView = null;
        flagBaseUrl = null;
        detailMember = null;
        tempFilterByState = null;
        filterByState = null;
        sortBy = null;
        adapterFilter = null;
        adapterSort = null;
        adapter = null;
        serviceApiHelperGetMembersList = null;
        serviceApiHelperDeleteMembers = null;
        serviceApiHelperModifyMembers = null;
        activity = null;
        treeObserver = null;
        bottomSheetDialog = null;
        parentView = null;

        super.onDestroyView();
    }

    /**
     * Rebinds the rows, then removes this fragment through FragmentUtil.
     */
    @Override
    public void onBackPressed() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
        FragmentUtil.remove(activity);
    }

    /**
     * Both explicit night values lead to handleDarkMode, so any switch between light and dark
     * refreshes the colors, while an undefined night mode does nothing. The mode is read from
     * getResources, not from newConfig.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightMode) {
            case Configuration.UI_MODE_NIGHT_YES:
            case Configuration.UI_MODE_NIGHT_NO:
                handleDarkMode();
                break;
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Dispatches on the action. position is the adapter row, which matches filteredMemberList;
     * actions not listed here are ignored.
     */
    @Override
    public void onMember(MemberItem bean, int position, MemberListAdapter.MemberActions memberAction) {
        if (memberAction == MemberListAdapter.MemberActions.DELETE_MEMBER) {
            deleteMember(bean);
        } else if (memberAction == MemberListAdapter.MemberActions.SHOW_DETAILS) {
            showMemberDetail(bean);
        } else if (memberAction == MemberListAdapter.MemberActions.SHOW_SHARE) {
            showShareDialog(bean);
        } else if (memberAction == MemberListAdapter.MemberActions.CHECK) {
            setMemberChecked(bean, position);
        } else if (memberAction == MemberListAdapter.MemberActions.SET_FOLLOW_UP) {
            showDateTimeSliderDialog(bean);
        } else if (memberAction == MemberListAdapter.MemberActions.CHANGE_STATE) {
            showProspectStateDialog(bean, position);
        } else if (memberAction == MemberListAdapter.MemberActions.CHANGED_SELECTED_POS) {
            changeSelectedPos(position);
        }
    }

    /**
     * Re-tints the toolbar and rebinds the member and sort rows so they pick up the new mode's
     * colors; the filter rows are not rebound here.
     */
    private void handleDarkMode() {
        StartupActivity.setColorToImages(parentView.findViewById(R.id.toolbar));

        if (adapter != null)
            adapter.notifyDataSetChanged();
        if (adapterSort != null)
            adapterSort.notifyDataSetChanged();

        setDarkModeColors();
    }


    /**
     * Search runs only on an explicit action, not while typing. It hides the keyboard, then
     * filters with the current text.
     */
    private void performSearch() {
        Lib.hideSoftKeyboard(activity, etSearch);
        applyFilter();
    }

    /**
     * Emptying the text makes applyFilter show every member again and re-enable pull to refresh.
     */
    private void cancelSearch() {
        etSearch.setText("");
        enableSearch(false);
        applyFilter();
    }

    /**
     * setFilter and setSort first reset the pending choices to the applied ones, so choices left
     * without pressing OK are forgotten when the menu reopens.
     */
    private void openFilterSortMenu() {
        setFilter();
        setSort();

        // Copies the pending choices to the applied ones and rebuilds the list. For example,
        // tapping a state row only sets tempFilterByState, and filterByState changes when this
        // runs.
        View.OnClickListener okListener = view -> {

            filterByState = tempFilterByState;
            sortBy = Types.MemberSortType.of(tempSortBy);
            applyFilter();
            closeFilterSortMenu();
        };

        // Drops the filter and applies the last-name sort at once, moving both selections to
        // match. The temporary fields are left as they were until setFilter and setSort resync
        // them on the next open.
        View.OnClickListener clearListener = view -> {

            filterByState = null;
            adapterFilter.setSelectedPos(0);
            sortBy = Types.MemberSortType.MEMBER_SORT_LAST_NAME;
            adapterSort.setSelectedPos(sortBy.getValue());
            applyFilter();
            closeFilterSortMenu();
        };

        StartupActivity startupActivity = (StartupActivity) activity;
        startupActivity.setViewInRightMenu(rightActionParentView, okListener, clearListener);
        startupActivity.openRightMenu();

        Lib.hideSoftKeyboard(activity, etSearch);
    }

    private void closeFilterSortMenu() {
        ((StartupActivity) activity).closeRightMenu();
    }

    /**
     * Writes the adapter's item back into filteredMemberList at the reported row, so position must
     * index the list last given to the adapter; memberList is not touched.
     */
    private void setMemberChecked(MemberItem bean, int position) {
        filteredMemberList.set(position, bean);
    }

    /**
     * Rebuilds filteredMemberList in steps: text match over memberList, then the state filter,
     * then the sort, then it shows or hides the empty card.
     */
    private void applyFilter() {

        filteredMemberList.clear();

        // Upper-casing both sides makes the match case-insensitive; surrounding spaces are
        // ignored.
        String filterString = etSearch.getText().toString().trim().toUpperCase();

        if (filterString.length() > 0) {

            // Pull to refresh stays disabled while a search term is active.
            swipeRefreshLayout.setEnabled(false);

            for (MemberItem item : memberList) {

                // Matches against "first last", so a term that spans both names also matches.
                // Example: "ne sm" becomes "NE SM" and matches "Anne Smith". With a null first
                // name the string is " last".
                String name = "";
                if (item.getFirstName() != null) {
                    name = item.getFirstName();
                }
                if (item.getLastName() != null) {
                    name = name + " " + item.getLastName();
                }
                if (name.toUpperCase().contains(filterString)) {
                    filteredMemberList.add(item);
                }
            }
        } else {

            swipeRefreshLayout.setEnabled(true);

            filteredMemberList.addAll(memberList);
        }

        // filter
        if (filterByState != null) {
            // Members are collected and removed after the loop, so the list is not changed while
            // it is being iterated.
            ArrayList<MemberItem> discardedItems = new ArrayList<>();
            for (MemberItem member : filteredMemberList) {
                if (member.getState() != filterByState.getValue()) {
                    discardedItems.add(member);
                }
            }
            filteredMemberList.removeAll(discardedItems);
        }

        // sort
        if (sortBy != Types.MemberSortType.MEMBER_SORT_MAX_VALUE) {
            // Reached only when a sort is applied. Any sort other than first name or activity,
            // including last name, falls through to MemberItemComparator.
            if (sortBy == Types.MemberSortType.MEMBER_SORT_FIRST_NAME) {
                Collections.sort(filteredMemberList, new MemberItemComparatorFirstName());
            } else if (sortBy == Types.MemberSortType.MEMBER_SORT_ACTIVITY) {
                Collections.sort(filteredMemberList, new MemberItemComparatorActivity());
            } else {
                Collections.sort(filteredMemberList, new MemberItemComparator());
            }
        }

        // The same list instance is handed over after each rebuild.
        adapter.setMemberList(filteredMemberList);

        // empty view
        View emptyCardRL = parentView.findViewById(R.id.rl_card_empty);
        TextView messageEmptyTV = parentView.findViewById(R.id.tv_message_empty_Card);
        TextView getContentTV = parentView.findViewById(R.id.tv_message_get_content_card);
        // The "get content" line is always hidden here; only the empty message is shown.
        getContentTV.setVisibility(View.GONE);

        if (filteredMemberList.size() > 0) {
            emptyCardRL.setVisibility(View.GONE);
        } else {
            emptyCardRL.setVisibility(View.VISIBLE);
            messageEmptyTV.setText(R.string.ZERO_PROSPECTS_TO_DISPLAY_LBL_TAG);
        }
    }

    /**
     * Search button in the keyboard toolbar.
     */
    private void keyboardToolbarSearchSearchCB() {
        performSearch();
    }

    /**
     * Close button in the keyboard toolbar.
     */
    private void keyboardToolbarSearchCloseCB() {
        cancelSearch();
    }

    private void showProspectStateDialog(MemberItem beanMemberItem, int position) {
        showChangeProspectStateDialog(beanMemberItem, position);
    }

    /**
     * Scrolls to the row the adapter reports as newly selected.
     */
    private void changeSelectedPos(int position) {
        recyclerView.smoothScrollToPosition(position);
    }

    /**
     * Only the disabling branch is reached from this class, through cancelSearch. It hides the
     * keyboard and lets the filter row take clicks again.
     */
    private void enableSearch(boolean enable) {
        if (enable) {
            filterView.setClickable(false);
        } else {
            Lib.hideSoftKeyboard(activity, etSearch);
            filterView.setClickable(true);
        }
    }

    /**
     * The first call builds the filter list: row 0 is "no filter" and row i maps to available
     * state i − 1. Later calls only move the selection back to the applied filter.
     */
    private void setFilter() {
        if (adapterFilter == null) {

            ArrayList<String> stringList = new ArrayList<>();
            ArrayList<SelectableListAdapter.ListItemIcons> iconsList = new ArrayList<>();

            stringList.add(LocStringUtil.getString(activity, R.string.NO_FILTER_LBL_TAG).toUpperCase());
            iconsList.add(new SelectableListAdapter.ListItemIcons(R.drawable.ic_close_black, ContextCompat.getColor(activity, R.color.black_common)));

            // The click listener below maps rows through this captured list.
            ArrayList<ProspectState> prospectStates = ProspectStateHelper.getInstance().getAvailableStates();
            for (int i = 0; i < prospectStates.size(); i++) {
                ProspectState prospectState = prospectStates.get(i);
                stringList.add(prospectState.getLabel());
                // An icon is added only when a state has an image or a drawable id other than -1.
                if (prospectState.getImage() != null) {
                    iconsList.add(new SelectableListAdapter.ListItemIcons(prospectState.getImage()));
                } else if (prospectState.getImageDrawable() != -1) {
                    iconsList.add(new SelectableListAdapter.ListItemIcons(prospectState.getImageDrawable(), false));
                }
            }

            adapterFilter = new SelectableListAdapter(stringList, null, iconsList, 0);
            adapterFilter.setNewColors(ContextCompat.getColor(activity, R.color.black_common),
                    Branding.clientColor,

                    -1,
                    -1,

                    Branding.clientColor,
                    ContextCompat.getColor(activity, R.color.black_common),
                    Branding.clientColor);
            // Changes only the pending filter. Tapping row 3 sets tempFilterByState to available
            // state 2, and row 0 sets it to null.
            adapterFilter.setListener((index, pos) -> {
                adapterFilter.setSelectedPos(pos);
                if (index == 0) {
                    tempFilterByState = null;
                } else {
                    ProspectState prospectState = prospectStates.get(index - 1);
                    tempFilterByState = prospectState;
                }
            });

            RecyclerView recyclerView = rightActionParentView.findViewById(R.id.rv_filter);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(adapterFilter);

            ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        } else {
            // Resyncs the pending filter with the applied one. The state is looked up by value
            // through the helper before indexOf, and the +1 skips the "no filter" row: a state at
            // index 1 selects row 2.
            if (tempFilterByState != filterByState) {
                tempFilterByState = filterByState;
                if (filterByState == null) {
                    adapterFilter.setSelectedPos(0);
                } else {
                    ProspectStateHelper states = ProspectStateHelper.getInstance();
                    adapterFilter.setSelectedPos(states.getAvailableStates().indexOf(states.getProspectStateByValue(filterByState.getValue())) + 1);
                }
            }
        }
    }

    /**
     * Labels are set on every open. The sort list is built once with one row per MemberSortType
     * value below MEMBER_SORT_MAX_VALUE, in value order, so the row index equals the sort value.
     */
    private void setSort() {
        CustomClientTextView tvSortBy = rightActionParentView.findViewById(R.id.tv_sort_by_label);
        tvSortBy.setText(LocStringUtil.getString(activity, R.string.SORT_BY_LBL_TAG));

        CustomClientTextView tvFilterBy = rightActionParentView.findViewById(R.id.tv_filter_by_label);
        tvFilterBy.setText(LocStringUtil.getString(activity, R.string.FILTER_BY_LBL_TAG));

        if (adapterSort == null) {
            ArrayList<String> stringList = new ArrayList<>();
            for (int i = 0; i < Types.MemberSortType.MEMBER_SORT_MAX_VALUE.getValue(); i++) {
                stringList.add(Types.MemberSortType.of(i).getString(activity));
            }

            RecyclerView recyclerView = rightActionParentView.findViewById(R.id.rv_sort);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));

            adapterSort = new SelectableListAdapter(stringList, null, null, 0);
            adapterSort.setAllCaps(true);
            adapterSort.setNewColors(ContextCompat.getColor(activity, R.color.black_common),
                    Branding.clientColor,

                    -1,
                    -1,

                    Branding.clientColor,
                    ContextCompat.getColor(activity, R.color.black_common),
                    Branding.clientColor);
            // The listener's first argument becomes the pending sort value as it is.
            adapterSort.setListener((value, pos) -> {
                adapterSort.setSelectedPos(pos);
                tempSortBy = value;
            });

            recyclerView.setAdapter(adapterSort);

            ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        } else {
            // With no sort applied, row 0 counts as selected. The selection moves only when the
            // pending value differs from the applied one.
            int appliedSort = sortBy == Types.MemberSortType.MEMBER_SORT_MAX_VALUE ? 0 : sortBy.getValue();
            if (tempSortBy != appliedSort) {
                tempSortBy = appliedSort;
                adapterSort.setSelectedPos(appliedSort);
            }
        }
    }

    /**
     * Opens the media grid for this member; when that screen's listener fires, the members are
     * reloaded with a progress indicator.
     */
    private void viewMemberShare(MemberItem bean) {
        String title = Globals.getTitleForUrlIcon(activity, "media");
        String detailTitle = LocStringUtil.getString(activity, R.string.NEW_MEMBER_LBL_TAG);
        MediaGridFragment frag = MediaGridFragment.newInstance("1", null, title, detailTitle, bean, true);
        frag.setListener(() -> getMembersMessage(true));
        FragmentUtil.add(activity, frag, true);
    }

    /**
     * Hands the lookup data from the last load to the details screen; its callbacks patch
     * memberList here and rebuild the list.
     */
    private void showMemberDetail(MemberItem bean) {
        detailMember = bean;
        MemberDetailsFragment frag = MemberDetailsFragment.newInstance(bean, addHistories, languagesArray, countriesArray, flagBaseUrl, showProspectTransparency);
        frag.setListener(new MemberDetailsFragment.MemberDetailsFragmentListener() {
            @Override
            public void onMemberUpdated(MemberItem item) {
                onMemberChanged(item);
            }

            @Override
            public void onMemberUpdatedReminder(int memberId, Calendar reminderTime) {
                onMemberChangedReminder(memberId, reminderTime);
            }

            @Override
            public void onMemberDeleted(MemberItem item) {
                onDeletedMember(item);
            }
        });
        FragmentUtil.add(activity, frag, true);
    }

    /**
     * Shows the congratulations screen only while the stored first-state-change flag is false.
     */
    private void showCongratulationsFirstChangeStatusProspect(MemberItem memberItem) {
        boolean firstChangeState = Globals.getFirstChangeStateProspect(activity);
        if (!firstChangeState) {
            detailMember = memberItem;
            CongratulationProspectFragment frag = CongratulationProspectFragment.newInstance(memberItem);
            FragmentUtil.add(activity, frag, true);
        }
    }

    /**
     * Builds the bottom sheet of contact and action rows for one member. Call and text are wired
     * only when a telephone is present, and email only when an email is present; otherwise those
     * items are tinted colorGrey1 and get no click listener here.
     */
    private void showShareDialog(MemberItem bean) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_member_popup_menu, null);

        Button memberListMoreCallB = view.findViewById(R.id.memberListMoreCallB);
        Button memberListMoreTextB = view.findViewById(R.id.memberListMoreTextB);
        Button memberListMoreEmailB = view.findViewById(R.id.memberListMoreEmailB);

        ImageView memberListMoreShareIV = view.findViewById(R.id.memberListMoreShareIV);
        ImageViewCompat.setImageTintList(memberListMoreShareIV, ColorStateList.valueOf(Branding.clientColor));

        ImageView memberListMoreDetailIV = view.findViewById(R.id.memberListMoreDetailIV);
        ImageViewCompat.setImageTintList(memberListMoreDetailIV, ColorStateList.valueOf(Branding.clientColor));

        ImageView memberListMoreReminderIV = view.findViewById(R.id.memberListMoreReminderIV);
        ImageViewCompat.setImageTintList(memberListMoreReminderIV, ColorStateList.valueOf(Branding.clientColor));

        ImageView memberListMoreDeleteIV = view.findViewById(R.id.memberListMoreDeleteIV);
        ImageViewCompat.setImageTintList(memberListMoreDeleteIV, ColorStateList.valueOf(Branding.clientColor));

        int colorGrey1 = ContextCompat.getColor(activity, R.color.color_state_1);
        int colorGreen1 = ContextCompat.getColor(activity, R.color.green1);
        int colorGreen2 = ContextCompat.getColor(activity, R.color.green2);
        int colorBlue = ContextCompat.getColor(activity, R.color.blue);

        if (bean.getTelephone() != null && bean.getTelephone().length() > 0) {
            String textStr = LocStringUtil.getString(activity, R.string.TEXT_LBL2_TAG);
            String callStr = LocStringUtil.getString(activity, R.string.CALL_LBL);

            ImageView detailHeaderCallIV = view.findViewById(R.id.memberDetailHeaderCallIV);
            TextView detailHeaderTextTV = view.findViewById(R.id.memberDetailHeaderTextTV);
            detailHeaderTextTV.setText(textStr);
            ImageViewCompat.setImageTintList(detailHeaderCallIV, ColorStateList.valueOf(colorGreen1));
            detailHeaderTextTV.setTextColor(ContextCompat.getColor(activity, R.color.black_common));

            ImageView detailHeaderTextIV = view.findViewById(R.id.memberDetailHeaderTextIV);
            TextView detailHeaderCallTV = view.findViewById(R.id.memberDetailHeaderCallTV);
            detailHeaderCallTV.setText(callStr);
            ImageViewCompat.setImageTintList(detailHeaderTextIV, ColorStateList.valueOf(colorGreen2));
            detailHeaderCallTV.setTextColor(ContextCompat.getColor(activity, R.color.black_common));

            // These listeners dismiss bottomSheetDialog, which is assigned at the end of this
            // method before the sheet is shown, so it is set by the time any row can be tapped.
            memberListMoreCallB.setOnClickListener(v -> {
                Lib.callPhoneIntent(activity, bean.getTelephone());
                bottomSheetDialog.dismiss();
            });

            memberListMoreTextB.setOnClickListener(v -> {
                Lib.sendTextIntent(activity, bean.getTelephone());
                bottomSheetDialog.dismiss();
            });
        } else {
            String textStr = LocStringUtil.getString(activity, R.string.TEXT_LBL2_TAG);
            String callStr = LocStringUtil.getString(activity, R.string.CALL_LBL);

            ImageView detailHeaderCallIV = view.findViewById(R.id.memberDetailHeaderCallIV);
            TextView detailHeaderTextTV = view.findViewById(R.id.memberDetailHeaderTextTV);
            detailHeaderTextTV.setText(textStr);
            ImageViewCompat.setImageTintList(detailHeaderCallIV, ColorStateList.valueOf(colorGrey1));
            detailHeaderTextTV.setTextColor(colorGrey1);

            ImageView detailHeaderTextIV = view.findViewById(R.id.memberDetailHeaderTextIV);
            TextView detailHeaderCallTV = view.findViewById(R.id.memberDetailHeaderCallTV);
            detailHeaderCallTV.setText(callStr);
            ImageViewCompat.setImageTintList(detailHeaderTextIV, ColorStateList.valueOf(colorGrey1));
            detailHeaderCallTV.setTextColor(colorGrey1);
        }

        if (bean.getEmail() != null && bean.getEmail().length() > 0) {
            String emailStr = LocStringUtil.getString(activity, R.string.EMAIL_LBL_TAG);
            ImageView detailHeaderEmailIV = view.findViewById(R.id.memberDetailHeaderEmailIV);
            TextView detailHeaderEmailTV = view.findViewById(R.id.memberDetailHeaderEmailTV);
            detailHeaderEmailTV.setText(emailStr);
            ImageViewCompat.setImageTintList(detailHeaderEmailIV, ColorStateList.valueOf(colorBlue));
            detailHeaderEmailTV.setTextColor(ContextCompat.getColor(activity, R.color.black_common));

            memberListMoreEmailB.setOnClickListener(v -> {
                Lib.sendEmailIntent(activity, bean.getEmail());
                bottomSheetDialog.dismiss();
            });
        } else {
            String emailStr = LocStringUtil.getString(activity, R.string.EMAIL_LBL_TAG);
            ImageView detailHeaderEmailIV = view.findViewById(R.id.memberDetailHeaderEmailIV);
            TextView detailHeaderEmailTV = view.findViewById(R.id.memberDetailHeaderEmailTV);
            detailHeaderEmailTV.setText(emailStr);
            ImageViewCompat.setImageTintList(detailHeaderEmailIV, ColorStateList.valueOf(colorGrey1));
            detailHeaderEmailTV.setTextColor(colorGrey1);
        }

        String shareStr = LocStringUtil.getString(activity, R.string.SHARE_CONTENT_LBL);
        RelativeLayout memberListMoreShareRL = view.findViewById(R.id.memberListMoreShareRL);
        TextView memberListMoreShareTV = view.findViewById(R.id.memberListMoreShareTV);
        memberListMoreShareTV.setText(shareStr);
        Lib.setDarkModeBackgroundColor(activity, memberListMoreShareRL);
        Lib.setDarkModeTextColor(activity, memberListMoreShareTV);

        memberListMoreShareRL.setOnClickListener(v -> {
            viewMemberShare(bean);
            bottomSheetDialog.dismiss();
        });
        // Visibility of the share row depends on Globals.displayShareInMembers.
        if (Globals.displayShareInMembers)
            memberListMoreShareRL.setVisibility(View.VISIBLE);
        else
            memberListMoreShareRL.setVisibility(View.GONE);

        String detailStr = LocStringUtil.getString(activity, R.string.PROSPECT_DETAILS_LBL);
        RelativeLayout memberListMoreDetailRL = view.findViewById(R.id.memberListMoreDetailRL);
        TextView memberListMoreDetailTV = view.findViewById(R.id.memberListMoreDetailTV);
        memberListMoreDetailTV.setText(detailStr);
        Lib.setDarkModeBackgroundColor(activity, memberListMoreDetailRL);
        Lib.setDarkModeTextColor(activity, memberListMoreDetailTV);

        memberListMoreDetailRL.setOnClickListener(v -> {
            showMemberDetail(bean);
            bottomSheetDialog.dismiss();
        });

        String remindeStr = LocStringUtil.getString(activity, R.string.SET_REMINDER_LBL);
        RelativeLayout memberListMoreReminderRL = view.findViewById(R.id.memberListMoreReminderRL);
        TextView memberListMoreReminderTV = view.findViewById(R.id.memberListMoreReminderTV);
        memberListMoreReminderTV.setText(remindeStr);
        Lib.setDarkModeBackgroundColor(activity, memberListMoreReminderRL);
        Lib.setDarkModeTextColor(activity, memberListMoreReminderTV);

        memberListMoreReminderRL.setOnClickListener(v -> {
            showDateTimeSliderDialog(bean);
            bottomSheetDialog.dismiss();
        });

        String deleteStr = LocStringUtil.getString(activity, R.string.DELETE_PROSPECT_LBL);
        RelativeLayout memberListMoreDeleteRL = view.findViewById(R.id.memberListMoreDeleteRL);
        TextView memberListMoreDeleteTV = view.findViewById(R.id.memberListMoreDeleteTV);
        memberListMoreDeleteTV.setText(deleteStr);
        Lib.setDarkModeBackgroundColor(activity, memberListMoreDeleteRL);
        Lib.setDarkModeTextColor(activity, memberListMoreDeleteTV);

        memberListMoreDeleteRL.setOnClickListener(v -> {
            deleteMember(bean);
            bottomSheetDialog.dismiss();
        });

        StartupActivity.setColorToImages((ViewGroup) view);

        // The sheet's title is the first and last name joined by a space.
        String toolbarTitle = bean.getFirstName() + " " + bean.getLastName();
        bottomSheetDialog = new CustomBottomSheetGenericView(activity, toolbarTitle, view);
        bottomSheetDialog.show();
    }

    /**
     * Stores a members response and refreshes every piece of state derived from it; called from
     * the list request's success callback.
     */
    private void showMembersList(MembersResponse membersResponse) {
        memberList = membersResponse.getMembers();
        // The incoming list is sorted once here; applyFilter re-sorts only when a sort is applied.
        Collections.sort(memberList, new MemberItemComparator());

        showProspectTransparency = false;
        if (membersResponse.getShowProspectTransparency() == 1) {
            showProspectTransparency = true;
        }

        flagBaseUrl = membersResponse.getFlagBaseUrl();

        {
            // Prospect states are replaced only when the response carries at least one; otherwise
            // the helper keeps what it had.
            ArrayList<ProspectState> prospectStates = membersResponse.getProspectStates();
            if (prospectStates != null && prospectStates.size() > 0)
                ProspectStateHelper.init(prospectStates);
        }

        // Any exception while reading these leaves the field null instead of failing the whole
        // load.
        try {
            countriesArray = membersResponse.getCountries();
        } catch (Exception e) {
            countriesArray = null;
        }

        try {
            languagesArray = membersResponse.getLanguages();
        } catch (Exception e) {
            languagesArray = null;
        }

        addHistories = null;
        try {

            // Copied, then sorted ascending by sequence, so sequences 3, 1, 2 become 1, 2, 3. A
            // null list makes the ArrayList constructor throw, and the catch turns that into null.
            List<HistoryItemAdd> historyItemAdds = membersResponse.getAddHistories();
            addHistories = new ArrayList<>(historyItemAdds);
            Collections.sort(addHistories, (historyItemAdd, t1) -> (historyItemAdd.sequence - t1.sequence));
        } catch (Exception e) {
            addHistories = null;
        }

        // The requested member's details open before the list is rebuilt; onReady then ends the
        // screen's loading state.
        displayMemberDetails(memberId);

        applyFilter();

        onReady();
    }

    /**
     * The parameter shadows the field. The loop keeps the first member with that id in
     * detailMember.
     */
    public void displayMemberDetails(int memberId) {
        // The requested member opens once: the field is cleared, so later loads, such as a pull
        // to refresh, do not open the details again.
        if (memberId != -1) {
            this.memberId = -1;
            for (MemberItem member : memberList) {
                if (member.getMemberId() == memberId) {
                    detailMember = member;
                    break;
                }
            }

            // The progress shown by updateList for this case is removed before the details open,
            // whether or not the id was found.
            Lib.RemoveProgress();

            if (detailMember != null) {
                showMemberDetail(detailMember);
            }
        }
    }


    /**
     * The picker starts on the existing reminder. Without one it starts on the next full hour:
     * 14:37 becomes 15:37, then 15:00:00.000.
     */
    private void showDateTimeSliderDialog(MemberItem memberItem) {
        Calendar calendar = Calendar.getInstance();
        if (memberItem.getReminderScheduleDateTime() != null) {
            calendar = memberItem.getReminderScheduleDateTime();
        } else {
            calendar.add(Calendar.HOUR, 1);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }
        Lib.showDateTimePicker(activity, calendar,new Lib.SelectedDateListener() {
                    @Override
                    public void onSelectedDate(Calendar c) {
                        try {

                            Calendar nowTime = Calendar.getInstance();

                            // A past time gets an alert and leaves the member unchanged. A valid
                            // time is written into the item with its printable form, then sent to
                            // the server.
                            if (c.before(nowTime)) {
                                Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.NEW_DATE_FUTURE_FAIL_MSG_TAG));
                            } else {
                                String printableDate = Lib.DateTimeCalendarToLocalPrintable3(c) + " " + Lib.DateTimeCalendarToLocalTime2(c);
                                memberItem.setReminderScheduleDateTime(c);
                                memberItem.setReminderScheduleDateTimeStr(printableDate);
                                modifyMember(memberItem);

                            }
                        } catch (Exception e) {
                            // Any exception while formatting or sending shows the error dialog,
                            // and both of its buttons leave the screen.
                            e.printStackTrace();
                            onError();
                        }
                    }

                    @Override
                    public void onNothingSelected() {

                    }
                }
        );
    }

    /**
     * Lists the available states with their icons and preselects the member's current state;
     * selectedState stays -1 when that state is not among them.
     */
    private void showChangeProspectStateDialog(MemberItem memberItem, int position) {
        ArrayList<String> itemsList = new ArrayList<>();
        ArrayList<SelectableListAdapter.ListItemIcons> iconsList = new ArrayList<>();
        ArrayList<ProspectState> itemsObject;
        ProspectStateHelper prospectStateHelper = ProspectStateHelper.getInstance();

        itemsObject = prospectStateHelper.getAvailableStates();

        int selectedState = -1;

        for (int i = 0; i < itemsObject.size(); i++) {
            ProspectState prospectState = itemsObject.get(i);
            itemsList.add(prospectState.getLabel());
            if (prospectState.getImage() != null) {
                iconsList.add(new SelectableListAdapter.ListItemIcons(prospectState.getImage()));
            } else if (prospectState.getImageDrawable() != -1) {
                iconsList.add(new SelectableListAdapter.ListItemIcons(prospectState.getImageDrawable(), false));
            }
            if (memberItem.getState() == prospectState.getValue()) {
                selectedState = i;
            }
        }

        ChangeStatusProspectDialog dialog = new ChangeStatusProspectDialog();
        // The chosen index is mapped back through itemsObject. Picking the current state does
        // nothing. A new state is written into the item before the request is sent.
        dialog.setListener(newSelectedIndex -> {
            ProspectState prospectState = itemsObject.get(newSelectedIndex);
            if (memberItem.getState() != prospectState.getValue()) {
                memberItem.setState(prospectState.getValue());
                modifyMember(memberItem);
                showCongratulationsFirstChangeStatusProspect(memberItem);
            }
        });
        dialog.setProspectStates(itemsList, iconsList, selectedState);
        dialog.show(getChildFragmentManager(), ChangeStatusProspectDialog.class.getSimpleName());
    }

    /**
     * Sends the MSG_CONTENT_CHANGED local broadcast, replaces the first member with the same id
     * and rebuilds the list. If no id matches, memberList is unchanged but the list is still
     * rebuilt.
     */
    private void onMemberChanged(MemberItem memberItem) {
        Intent intent = new Intent("MSG_CONTENT_CHANGED");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

        // Find and replace by new item
        for (int i = 0; i < memberList.size(); i++) {
            MemberItem tmpItem = memberList.get(i);
            if (tmpItem.getMemberId() == memberItem.getMemberId()) {
                memberList.set(i, memberItem);
                break;
            }
        }

        applyFilter();
    }

    /**
     * Works like onMemberChanged, but only the reminder time of the matching member changes, and
     * the item is updated in place.
     */
    public void onMemberChangedReminder(int memberId, Calendar newTime) {
        Intent intent = new Intent("MSG_CONTENT_CHANGED");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

        // Find and update the reminder of the matching item
        for (int i = 0; i < memberList.size(); i++) {
            MemberItem tmpItem = memberList.get(i);
            if (tmpItem.getMemberId() == memberId) {
                MemberItem item = memberList.get(i);
                item.setReminderScheduleDateTime(newTime);
                memberList.set(i, item);
                break;
            }
        }

        applyFilter();
    }

    /**
     * Called from the details screen. After removing the member it pops the back stack down to
     * this fragment, which closes the details.
     */
    private void onDeletedMember(MemberItem item) {
        Intent intent = new Intent("MSG_CONTENT_CHANGED");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

        // List.remove(Object) is used, so removal depends on MemberItem equality.
        memberList.remove(item);

        applyFilter();

        FragmentUtil.removeUntilClassName(activity, MemberListFragment.class.getSimpleName());
    }

    /**
     * Runs after the server confirms a delete and removes each confirmed member locally.
     */
    private void onDeletedMembers(ArrayList<MemberItem> items) {
        Intent intent = new Intent("MSG_CONTENT_CHANGED");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

        for (MemberItem item : items) {
            memberList.remove(item);
        }

        applyFilter();
    }

    /**
     * Shared by every request's failure path. In the foreground, the loading state and progress
     * end and an error alert is shown; otherwise pendingPop, inherited from ExtFragment, is set
     * and nothing is shown.
     */
    private void onFailureResponse() {
        try {
            if (NmApplication.isActivityVisible()) {
                onReady();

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
     * OK and cancel both end in backBtnCB; OK first cancels the dialog that the helper stores as
     * the view's tag.
     */
    private void onError() {
        String title = null;
        String message = LocStringUtil.getString(activity, R.string.ERROR_MSG);
        String okTitle = LocStringUtil.getString(activity, R.string.OK_LBL_TAG);

        Lib.ShowAlertDialog(activity, title, message, okTitle, new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                ((Dialog) view.getTag()).cancel();
                backBtnCB();
            }
        }, dialog -> backBtnCB());
    }

    /**
     * Requests the full member list. showLoading is passed inverted as the second enqueue
     * argument; the delete and modify calls pass true there.
     */
    private void getMembersMessage(boolean showLoading) {
        RequestObject requestObject = new RequestObject(MembersMessage.create(), Constants.MsgTypeMemberList);
        serviceApiHelperGetMembersList = ServiceApiHelper.getInstance(activity);
        serviceApiHelperGetMembersList.enqueue(requestObject, !showLoading, new ServiceApiHelper.CallBack<MembersResponse>() {
            @Override
            public void onMsgReceive(MembersResponse message) {
                // The response is stored and displayed before the progress is removed.
                showMembersList(message);
                Lib.RemoveProgress();
            }

            @Override
            public void onMsgFailure(String message) {
                onFailureResponse();
            }

            @Override
            public void onHttpFailure() {
                onFailureResponse();
            }
        });
    }

    /**
     * Sends one delete request carrying the ids of all given members; the local list changes only
     * after success.
     */
    private void deleteMembers(ArrayList<MemberItem> items) {
        List<Integer> ids = new ArrayList<>();

        for (MemberItem item : items) {
            ids.add(item.getMemberId());
        }
        RequestObject requestObject = new RequestObject(MemberDeleteMessage.create(ids), Constants.MsgTypeMemberDelete);
        serviceApiHelperDeleteMembers = ServiceApiHelper.getInstance(activity);
        serviceApiHelperDeleteMembers.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject message) {
                onDeletedMembers(items);
            }

            @Override
            public void onMsgFailure(String message) {
                onFailureResponse();
            }

            @Override
            public void onHttpFailure() {
                onFailureResponse();
            }
        });
    }

    /**
     * Sends the item already modified by the caller; on success that same object replaces the
     * matching entry in memberList.
     */
    private void modifyMember(MemberItem memberItem) {
        RequestObject requestObject = new RequestObject(MemberModifyMessage.create(memberItem), Constants.MsgTypeMemberModify);
        serviceApiHelperModifyMembers = ServiceApiHelper.getInstance(activity);
        serviceApiHelperModifyMembers.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject message) {
                onMemberChanged(memberItem);
            }

            @Override
            public void onMsgFailure(String message) {
                onFailureResponse();
            }

            @Override
            public void onHttpFailure() {
                onFailureResponse();
            }
        });
    }

    /**
     * Asks for confirmation with the member's name in the message. Only "yes" starts the request;
     * "no" has no listener.
     */
    private void deleteMember(MemberItem item) {
        String memberName = item.getFirstName() + " " + item.getLastName();

        String alertTitle = LocStringUtil.getString(activity, R.string.DELETE_LBL_TAG);
        String messageStr = String.format(LocStringUtil.getString(activity, R.string.DELETE_CONFIRM_FORMAT_MSG_TAG), memberName);
        String yesStr = LocStringUtil.getString(activity, R.string.YES_LBL_TAG);
        String noStr = LocStringUtil.getString(activity, R.string.NO_LBL_TAG);


        Lib.ShowAlertDialog(activity, alertTitle, messageStr, yesStr, noStr,
                view -> {
                    ArrayList<MemberItem> items = new ArrayList<MemberItem>();
                    items.add(item);
                    deleteMembers(items);

                    ((Dialog) view.getTag()).cancel();
                },
                null);
    }

    /**
     * Applies this screen's branding after the base class's handling.
     */
    @Override
    public void updateBranding() {
        super.updateBranding();
        initBranding();
    }

    /**
     * Recolors the pull-to-refresh spinner with the client color, then reloads the list as a pull
     * refresh, with progress.
     */
    private void initBranding() {
        swipeRefreshLayout.setColorSchemeColors(
                Branding.clientColor,
                Branding.clientColor,
                Branding.clientColor
        );

        updateList(true);
    }

    private void setDarkModeColors() {

    }
}
