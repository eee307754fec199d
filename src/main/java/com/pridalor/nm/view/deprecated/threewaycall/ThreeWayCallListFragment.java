/*
 * Shows the user's three-way call helpers in a searchable list, lets them add or delete helpers,
 * filter the list by status from the activity's right-side menu, and send a call request to a
 * helper whose progress is then polled. getHelperList runs on the first onResume after the view is
 * built; its response fills threeWayCallList, which is sorted and then narrowed by applyFilter
 * into filteredThreeWayCallList. A call request stores the returned request id on the matching
 * item and schedules callRequestStatus on requestStatusHandler; each status reply either schedules
 * another poll (still waiting and keepCallRequest set) or marks the item finished. Filter choices
 * stay pending in tempFilterByState until applyFilters commits them, and a global layout listener
 * guesses keyboard visibility to swap the bottom toolbar for a search toolbar.
 */
package com.pridalor.nm.view.deprecated.threewaycall;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.comparator.ThreeWayCallItemComparator;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.ThreeWayCallItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.HelperDeleteMessage;
import com.pridalor.nm.model.message.HelperRequestMessage;
import com.pridalor.nm.model.message.HelperRequestStatusMessage;
import com.pridalor.nm.model.message.ThreeWayCallMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.HelperAddResponse;
import com.pridalor.nm.model.rest.response.HelperListResponse;
import com.pridalor.nm.model.rest.response.HelperRequestResponse;
import com.pridalor.nm.model.rest.response.HelperRequestStatusResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;
import com.pridalor.nm.view.commons.custom.CustomColor;
import com.pridalor.nm.view.commons.custom.CustomEditText;
import com.pridalor.nm.view.deprecated.threewaycall.adapters.ThreeWayCallListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ThreeWayCallListFragment extends ExtFragment implements ThreeWayCallListAdapter.ThreeWayCallListAdapterListener, ThreeWayCallAddHelperFragment.ThreeWayCallAddHelperFragmentListener {
    private FragmentActivity activity;
    /**
     * Rebuilt in place by applyFilter with clear and addAll, so this instance stays the same and
     * anything holding a reference to it sees the new contents; it is always a subset of
     * threeWayCallList, in the same sorted order.
     */
    public ArrayList<ThreeWayCallItem> filteredThreeWayCallList = new ArrayList<>();
    /**
     * Full helper list from the server, kept sorted with ThreeWayCallItemComparator after every
     * insert; request ids and statuses from call requests are written onto its items.
     */
    private ArrayList<ThreeWayCallItem> threeWayCallList = new ArrayList<>();
    private ViewTreeObserver.OnGlobalLayoutListener treeObserver;
    private ThreeWayCallListAdapter adapter;
    private SelectableListAdapter adapterFilter;
    private View rightActionParentView;
    private View rightActionTitleView;
    private TextView tvTitle;
    private TextView txtRightAction;
    private TextView btnEditLabel;
    private View drawableClose;
    private CustomEditText etSearch;
    /**
     * Label taken from the helper list response and handed to the add-helper screen; it stays
     * empty if the user opens that screen before the list has loaded.
     */
    private String distributorLbl = "";
    private boolean firstOnResume;
    /**
     * Filter row chosen in the right menu but not yet applied; 0, 1 and 2 map to ALL, ACTIVE and
     * PENDING in applyFilters.
     */
    private int tempFilterByState = 0;
    /**
     * Filter row last applied, used to roll back an unapplied choice when the menu is reopened.
     */
    private int selectedFilterByState = 0;
    /**
     * Remembers the last keyboard state the layout listener saw, so the toolbars are switched only
     * when that state changes, not on every layout pass.
     */
    private boolean keyboardIsOpen = false;
    /**
     * Set by callRequest and cleared by callCancelRequest; while false, a "still waiting" status
     * reply does not schedule another poll.
     */
    private boolean keepCallRequest = false;
    private Types.ThreeWayCallFilterType filterByType = Types.ThreeWayCallFilterType.ALL;
    /**
     * Pending status polls are posted here so onDestroyView can drop them all with a single
     * removeCallbacksAndMessages(null) call.
     */
    private final Handler requestStatusHandler = new Handler();

    private ServiceApiHelper serviceApiHelperList;
    private ServiceApiHelper serviceApeHelperCallRequest;
    private ServiceApiHelper serviceApeHelperCallRequestStatus;
    private ServiceApiHelper serviceApiDeleteHelper;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        parentView = inflater.inflate(R.layout.fragment_list_three_way_call, container, false);
        // Inflated without a parent because openFilterView later hands it to the activity's right
        // menu rather than to this fragment's layout.
        rightActionParentView = inflater.inflate(R.layout.view_filter_three_way_call, null);
        // Progress stays up until onShowHelperList calls onReady, or until onFailure calls it if
        // the list request fails.
        onProgress();
        // Makes the next onResume load the list once per created view, so returning from the
        // add-helper screen does not fetch and append the list again.
        firstOnResume = true;
        View toolbarView = parentView.findViewById(R.id.toolbar);
        txtRightAction = parentView.findViewById(R.id.tv_right_action);
        View addActionView = parentView.findViewById(R.id.view_action);
        btnEditLabel = parentView.findViewById(R.id.tv_label);
        RecyclerView rvThreeWayCall = parentView.findViewById(R.id.rv_three_way_call);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        Drawable divider = ContextCompat.getDrawable(activity, R.drawable.background_recycler_divider);
        if (divider != null) {
            dividerItemDecoration.setDrawable(divider);
        }
        // Row size never changes the RecyclerView's own size, so it can skip a full relayout when
        // the adapter is notified.
        rvThreeWayCall.setHasFixedSize(true);
        rvThreeWayCall.setLayoutManager(new LinearLayoutManager(activity));
        rvThreeWayCall.addItemDecoration(dividerItemDecoration);
        adapter = new ThreeWayCallListAdapter(activity, this, this);
        rvThreeWayCall.setAdapter(adapter);

        tvTitle = parentView.findViewById(R.id.threeWayCallnameSubMainList2TV);
        View subToolbarView = parentView.findViewById(R.id.cl_sub_toolbar);
        etSearch = parentView.findViewById(R.id.et_search_list);
        etSearch.setHint(LocStringUtil.getString(activity, R.string.LBL_SEARCH));
        ImageView ivIconSearch = parentView.findViewById(R.id.img_icon_search);
        drawableClose = parentView.findViewById(R.id.img_icon_search_check);
        rightActionTitleView = parentView.findViewById(R.id.right_action);
        toolbarView.setBackgroundColor(Branding.appTopToolbarColor);
        btnEditLabel.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());
        tvTitle.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());
        txtRightAction.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());
        subToolbarView.setBackgroundColor(Branding.appTopToolbarColor);

        etSearch.setTextColor(ContextCompat.getColor(activity, R.color.black_common));
        ImageViewCompat.setImageTintList(ivIconSearch, ColorStateList.valueOf(Branding.clientColor));
        tvTitle.setText(LocStringUtil.getString(activity, R.string.VIEW_3WAYCALL_LBL_TAG));
        txtRightAction.setText(LocStringUtil.getString(activity, R.string.FILTER_LBL_TAG));
        rightActionTitleView.setVisibility(View.VISIBLE);
        rightActionTitleView.setOnClickListener(v -> openFilterView());

        TextView tvEmptyList = parentView.findViewById(R.id.emptyListTV);
        tvEmptyList.setText(LocStringUtil.getString(activity, R.string.NO_3WAYCALL_FOUND_LBL_TAG));
        tvEmptyList.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        Button btnLeft = parentView.findViewById(R.id.btn_left);
        Button btnRight = parentView.findViewById(R.id.btn_right);
        btnLeft.setText(LocStringUtil.getString(activity, R.string.CLOSE2_LBL_TAG));
        btnRight.setText(LocStringUtil.getString(activity, R.string.SEARCH_LBL_TAG));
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

        // Only the keyboard's search action is handled and consumed; any other action returns
        // false so the default behaviour still runs.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch();
                return true;
            }
            return false;
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field holds text, so clearing the field
                // through cancelSearch hides it again.
                if (etSearch.length() > 0) {
                    drawableClose.setVisibility(View.VISIBLE);
                } else {
                    drawableClose.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        drawableClose.setOnClickListener(v -> keyboardToolbarSearchCloseCB());

        treeObserver = () -> {
            //  r will be populated with the coordinates of your view that area still visible.
            if (parentView != null) {
                Rect r = new Rect();
                parentView.getWindowVisibleDisplayFrame(r);
                // Root height minus visible frame height is the part of the window that is
                // covered; for example a 2000 px root with a 1200 px visible frame gives 800,
                // which passes the 500 px check and counts as an open keyboard.
                int heightDiff = parentView.getRootView().getHeight() - (r.bottom - r.top);
                if (heightDiff > 500) { // if more than 500 px, it's probably a keyboard...
                    // Runs only on the closed-to-open change: the bottom toolbar is hidden and the
                    // search toolbar with the Close and Search buttons is shown.
                    if (!keyboardIsOpen) {
                        shouldHideBottomToolbar(true);
                        LinearLayout llSearchToolbar = parentView.findViewById(R.id.rl_search_toolbar);
                        if (llSearchToolbar != null) {
                            llSearchToolbar.setVisibility(View.VISIBLE);
                        }
                        keyboardIsOpen = true;
                    }
                } else {
                    // Runs only on the open-to-closed change and undoes the above in reverse
                    // order.
                    if (keyboardIsOpen) {
                        LinearLayout llSearchToolbar = parentView.findViewById(R.id.rl_search_toolbar);
                        if (llSearchToolbar != null) {
                            llSearchToolbar.setVisibility(View.GONE);
                        }

                        shouldHideBottomToolbar(false);
                        keyboardIsOpen = false;
                    }
                }
            }
        };

        parentView.getViewTreeObserver().addOnGlobalLayoutListener(treeObserver);
        // The listener is removed on detach and again in onDestroyView, so a detached view tree no
        // longer calls back into this fragment.
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }
        });

        addActionView.setVisibility(View.VISIBLE);
        btnEditLabel.setText(LocStringUtil.getString(activity, R.string.THREEWAYCALL_ADD_HELPER_LBL_TAG));
        // Opens the add-helper screen; a new helper comes back through onNewHelperAdded.
        addActionView.setOnClickListener(v -> addHelper());

        return parentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Toolbar icons are recoloured on every resume, not only the first one.
        StartupActivity.setColorToImages((ViewGroup) parentView.findViewById(R.id.toolbar));
        if (firstOnResume) {
            firstOnResume = false;
            getHelperList();
        }

    }


    @Override
    public void onDestroyView() {
        // Every call still in progress is stopped before the fields it reports into are nulled
        // below.
        if (serviceApiHelperList != null) {
            serviceApiHelperList.stopCall();
        }

        if (serviceApiDeleteHelper != null) {
            serviceApiDeleteHelper.stopCall();
        }

        if (serviceApeHelperCallRequest != null) {
            serviceApeHelperCallRequest.stopCall();
        }

        if (serviceApeHelperCallRequestStatus != null) {
            serviceApeHelperCallRequestStatus.stopCall();
        }

        // Drops any scheduled callRequestStatus poll, which would otherwise run after activity and
        // the lists are null.
        requestStatusHandler.removeCallbacksAndMessages(null);
        parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
        ((StartupActivity) activity).clearViewInRightMenu();
        threeWayCallList = null;
        filteredThreeWayCallList = null;
        filterByType = null;
        rightActionTitleView = null;
        drawableClose = null;
        etSearch = null;
        rightActionParentView = null;
        tvTitle = null;
        txtRightAction = null;
        btnEditLabel = null;
        adapterFilter = null;
        adapter = null;
        serviceApiHelperList = null;
        serviceApeHelperCallRequest = null;
        serviceApeHelperCallRequestStatus = null;
        serviceApiDeleteHelper = null;
        activity = null;
        treeObserver = null;
        parentView = null;
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Both the light and the dark night modes reapply the accent colours and redraw the lists;
        // an undefined night mode leaves them unchanged.
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_YES:
                handleDarkMode();
                break;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back removes the fragment through FragmentUtil and does not call the default back
        // handling.
        FragmentUtil.remove(activity);
    }

    @Override
    public void onThreeWayCallItemSelected(ThreeWayCallItem threeWayCallItem) {
        // Runs only when the user confirms the delete dialog; the dialog is read from the clicked
        // view's tag so it can be cancelled here.
        OnOneClickListener positiveOnOneClickListener = new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The item leaves both lists before the server answers, so the row disappears at
                // once; onDeleteHelper then re-sorts and reapplies the filter.
                filteredThreeWayCallList.remove(threeWayCallItem);
                threeWayCallList.remove(threeWayCallItem);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                List<String> distributorIdList = new ArrayList<>();
                distributorIdList.add(threeWayCallItem.distributorId);
                deleteHelper(distributorIdList);

                ((Dialog) v.getTag()).cancel();
            }
        };

        // Name shown in the delete confirmation text, for example "Ana Lee" for first name Ana and
        // last name Lee.
        String nameStr = threeWayCallItem.firstName + " " + threeWayCallItem.lastName;
        String msgStr = String.format(LocStringUtil.getString(activity, R.string.DELETE_CONFIRM_FORMAT_MSG_TAG), nameStr);
        Lib.ShowAlertDialog(activity,
                LocStringUtil.getString(activity, R.string.DELETE_LBL_TAG),
                msgStr,
                LocStringUtil.getString(activity, R.string.YES_LBL_TAG),
                LocStringUtil.getString(activity, R.string.NO_LBL_TAG),
                positiveOnOneClickListener,
                null);
    }

    @Override
    public void onNewHelperAdded(HelperAddResponse response) {
        try {
            // Shows the filter action again after a helper is added.
            rightActionTitleView.setVisibility(View.VISIBLE);
            // The new helper is added to the full list and sorted into place; applyFilter then
            // decides whether the current search and status filter let it into the visible list.
            threeWayCallList.add(response.getHelper());
            Collections.sort(threeWayCallList, new ThreeWayCallItemComparator());
            applyFilter();
            String text = response.getText() != null ? response.getText() : null;
            // Any text from the server about the addition is shown in a simple alert with an OK
            // button.
            if (text != null) {
                Lib.ShowSimpleAlertDialog(activity, null, text, LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reapplies accent colours and redraws both lists after a night mode change; the filter
     * adapter exists only once the filter menu has been opened.
     */
    private void handleDarkMode() {
        btnEditLabel.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());
        tvTitle.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());
        txtRightAction.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (adapterFilter != null) {
            adapterFilter.setEnableColorFilterDarkMode(true);
        }
    }


    /**
     * Hides the keyboard and filters by the text already in the search field.
     */
    private void performSearch() {
        CustomEditText etSearchList = parentView.findViewById(R.id.et_search_list);
        Lib.hideSoftKeyboard(activity, etSearchList);
        applyFilter();
    }

    /**
     * Clears the search text and rebuilds the list with only the status filter left in place.
     */
    private void cancelSearch() {
        CustomEditText etSearchList = parentView.findViewById(R.id.et_search_list);
        Lib.hideSoftKeyboard(activity, etSearchList);
        etSearchList.setText("");
        applyFilter();
    }

    private void addHelper() {
        ThreeWayCallAddHelperFragment fragment = ThreeWayCallAddHelperFragment.newInstance(distributorLbl);
        fragment.setListener(this);
        FragmentUtil.add(activity, fragment, true);
    }

    /**
     * Writes requestID onto the first item whose distributorId matches and schedules the next
     * status poll; when distributorID is null nothing is written or scheduled, which ends polling.
     */
    private void initRequestCall(String distributorID, int requestID) {
        if (distributorID != null) {
            for (ThreeWayCallItem threeWayCallItem : threeWayCallList) {
                if (threeWayCallItem.distributorId.equals(distributorID)) {
                    threeWayCallItem.requestId = requestID;
                    break;
                }
            }

            // Delay comes from the last call request response in seconds; for example 3 gives 3000
            // ms before callRequestStatus runs.
            int handler_delay_ms = Globals.helperCallStatusDelay * 1000;
            // The handler is bound to the Looper of the thread that created this fragment.
            requestStatusHandler.postDelayed(() -> callRequestStatus(requestID), handler_delay_ms);
        }
    }

    /**
     * Marks the first item carrying this request id as finished, with status 1 and the server
     * text, then redraws; if no item matches, nothing changes.
     */
    private void successRequestCall(int requestID, String text) {
        for (ThreeWayCallItem threeWayCallItem2 : threeWayCallList) {
            if (threeWayCallItem2.requestId == requestID) {
                threeWayCallItem2.requestStatus = 1;
                threeWayCallItem2.requestStatusStr = text;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * Two passes: a name search over the full list, then removal of rows that do not match the
     * status filter; the empty view is hidden first and shown again only when nothing is left.
     */
    private void applyFilter() {
        filteredThreeWayCallList.clear();
        View emptyView = parentView.findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
        CustomEditText etSearchList = parentView.findViewById(R.id.et_search_list);
        // Search is case-insensitive because both sides are uppercased; for example "an " becomes
        // "AN", which matches first name "Ana" or last name "Moran".
        String searchText = etSearchList.getText().toString().trim().toUpperCase();
        if (searchText.length() > 0) {
            for (ThreeWayCallItem threeWayCallItem : threeWayCallList) {
                //checking by first name
                if (threeWayCallItem.firstName != null) {
                    if (threeWayCallItem.firstName.toUpperCase().contains(searchText)) {
                        filteredThreeWayCallList.add(threeWayCallItem);
                        // Skips the last-name check once the first name matches, so an item that
                        // matches on both names is added only once.
                        continue;
                    }
                }
                //checking by last name
                if (threeWayCallItem.lastName != null) {
                    if (threeWayCallItem.lastName.toUpperCase().contains(searchText)) {
                        filteredThreeWayCallList.add(threeWayCallItem);
                    }
                }
            }
        } else {
            filteredThreeWayCallList.addAll(threeWayCallList);
        }

        // ACTIVE keeps only ACCEPTED helpers and PENDING keeps only PENDING helpers; rejected rows
        // are collected first and removed after the loop, because removing inside the for-each
        // would break the iteration.
        if (filterByType != Types.ThreeWayCallFilterType.ALL) {
            ArrayList<ThreeWayCallItem> pendingToRemoveList = new ArrayList<>();
            for (ThreeWayCallItem threeWayCallItem : filteredThreeWayCallList) {
                switch (filterByType) {
                    case ACTIVE:
                        if (threeWayCallItem.getStatus() != Types.HelperStatusType.ACCEPTED) {
                            pendingToRemoveList.add(threeWayCallItem);
                        }
                        break;
                    case PENDING:
                        if (threeWayCallItem.getStatus() != Types.HelperStatusType.PENDING) {
                            pendingToRemoveList.add(threeWayCallItem);
                        }
                        break;
                    case ALL:
                    default:
                        break;
                }
            }
            filteredThreeWayCallList.removeAll(pendingToRemoveList);
        }

        // The adapter may be null once onDestroyView has run, so refreshes check for it first.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (filteredThreeWayCallList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void keyboardToolbarSearchSearchCB() {
        performSearch();
    }

    private void keyboardToolbarSearchCloseCB() {
        cancelSearch();
    }

    //****************************
    //** Service Api Calls
    //****************************

    private void getHelperList() {
        // Requests the helper list; success goes to onShowHelperList, and both failure kinds go to
        // onFailure.
        RequestObject requestObject = new RequestObject(ThreeWayCallMessage.create(), Constants.MsgTypeHelperList);
        serviceApiHelperList = ServiceApiHelper.getInstance(activity);
        serviceApiHelperList.enqueue(requestObject, true, new ServiceApiHelper.CallBack<HelperListResponse>() {
            @Override
            public void onMsgReceive(HelperListResponse response) {

                onShowHelperList(response);
            }

            @Override
            public void onMsgFailure(String msg) {

                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    private void deleteHelper(List<String> distributorIDS) {

        // Sends the removal for the given distributor ids; the local lists were already changed by
        // the confirm handler.
        RequestObject requestObject = new RequestObject(HelperDeleteMessage.create(distributorIDS), Constants.MsgTypeHelperDelete);
        serviceApiDeleteHelper = ServiceApiHelper.getInstance(activity);
        serviceApiDeleteHelper.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
                onDeleteHelper();
            }

            @Override
            public void onMsgFailure(String msg) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    public void callRequest(ThreeWayCallItem threeWayCallItem) {
        // Turns polling on before the request goes out, so the first "still waiting" status reply
        // schedules another poll.
        keepCallRequest = true;
        RequestObject requestObject = new RequestObject(HelperRequestMessage.create(threeWayCallItem), Constants.MsgTypeHelperCallRequest);
        serviceApeHelperCallRequest = ServiceApiHelper.getInstance(activity);
        serviceApeHelperCallRequest.enqueue(requestObject, false, new ServiceApiHelper.CallBack<HelperRequestResponse>() {
            @Override
            public void onMsgReceive(HelperRequestResponse response) {
                onCallRequest(response);
            }

            @Override
            public void onMsgFailure(String msg) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });

        // Redraws right away so rows can reflect the new keepCallRequest state.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void callCancelRequest() {
        // Stops future polls from being scheduled and stops a status call already in progress; a
        // poll already posted to requestStatusHandler still runs once.
        keepCallRequest = false;
        if (serviceApeHelperCallRequestStatus != null) {
            serviceApeHelperCallRequestStatus.stopCall();
            serviceApeHelperCallRequestStatus = null;
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void callRequestStatus(int requestID) {
        RequestObject requestObject = new RequestObject(HelperRequestStatusMessage.create(requestID), Constants.MsgTypeHelperRequestStatus);
        // Kept in a field so callCancelRequest and onDestroyView can stop the call in progress.
        serviceApeHelperCallRequestStatus = ServiceApiHelper.getInstance(activity);
        serviceApeHelperCallRequestStatus.enqueue(requestObject, false, new ServiceApiHelper.CallBack<HelperRequestStatusResponse>() {
            @Override
            public void onMsgReceive(HelperRequestStatusResponse response) {
                onCallRequestStatus(response);
            }

            @Override
            public void onMsgFailure(String msg) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    private void onShowHelperList(HelperListResponse response) {
        try {
            // List, label and sort are applied first; onReady then removes the progress shown in
            // onCreateView.
            distributorLbl = response.getDistributionLBL();
            // Helpers are appended, so the list is loaded only once per view, which firstOnResume
            // ensures.
            threeWayCallList.addAll(response.getHelpers());
            Collections.sort(threeWayCallList, new ThreeWayCallItemComparator());
            applyFilter();
            onReady();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDeleteHelper() {
        try {
            Collections.sort(threeWayCallList, new ThreeWayCallItemComparator());
            applyFilter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCallRequest(HelperRequestResponse response) {
        try {
            String distributorID = response.getDistributorId();
            // A negative request id is stored as -1.
            int requestID = response.getRequestId() >= 0 ? response.getRequestId() : -1;
            // Stores the poll interval from the server in a global, and initRequestCall reads it
            // for each poll.
            Globals.helperCallStatusDelay = response.getStatusRequestDelay();
            initRequestCall(distributorID, requestID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCallRequestStatus(HelperRequestStatusResponse response) {
        try {
            int requestID = response.getRequestId() >= 0 ? response.getRequestId() : -1;
            String distributorID = response.getDistributorId();
            int requestStatus = response.getRequestStatus() >= 0 ? response.getRequestStatus() : -1;
            String text = response.getText() != null ? response.getText() : null;
            // Status 0 means still waiting and schedules another poll while keepCallRequest holds;
            // any other value, including -1 from a negative status, marks the item finished with
            // the server text.
            if (requestStatus == 0) {//still on wait
                if (keepCallRequest) {
                    initRequestCall(distributorID, requestID);
                }
            } else {
                successRequestCall(requestID, text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onFailure() {
        try {
            // If the app is visible, progress is removed and an error dialog is shown; if not,
            // only the inherited pendingPop flag is set.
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

    private void setFilter() {
        // The filter list is built once; later calls only roll back an unapplied choice and
        // reapply the dark mode colours.
        if (adapterFilter == null) {
            ArrayList<String> filterTitleList = new ArrayList<>();
            ArrayList<SelectableListAdapter.ListItemIcons> filterIconsList = new ArrayList<>();
            filterTitleList.add(LocStringUtil.getString(activity, R.string.ALL_LBL_TAG));
            filterTitleList.add(LocStringUtil.getString(activity, R.string.ACTIVE_LBL_TAG));
            filterTitleList.add(LocStringUtil.getString(activity, R.string.PENDING_LBL_TAG));
            filterIconsList.add(new SelectableListAdapter.ListItemIcons(R.drawable.ic_all, ContextCompat.getColor(activity, R.color.color_state_1)));
            filterIconsList.add(new SelectableListAdapter.ListItemIcons(R.drawable.ic_active, ContextCompat.getColor(activity, R.color.color_state_2)));
            filterIconsList.add(new SelectableListAdapter.ListItemIcons(R.drawable.ic_pending, ContextCompat.getColor(activity, R.color.color_state_3)));
            RecyclerView rvList = rightActionParentView.findViewById(R.id.rv_filter);

            TextView tvTitle = rightActionParentView.findViewById(R.id.tv_filter_title);
            tvTitle.setText(LocStringUtil.getString(activity, R.string.FILTER_BY_LBL_TAG));

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
            Drawable divider = ContextCompat.getDrawable(activity, R.drawable.background_recycler_divider_transparent);
            if (divider != null) {
                dividerItemDecoration.setDrawable(divider);
            }
            rvList.setHasFixedSize(true);
            rvList.setLayoutManager(new LinearLayoutManager(activity));
            // Row order is All, Active, Pending, with row 0 selected at first, which matches the
            // 0, 1 and 2 mapping in applyFilters.
            adapterFilter = new SelectableListAdapter(filterTitleList, null, filterIconsList, 0);
            // A tap only moves the highlight and records the pending choice; nothing is filtered
            // until Apply is pressed.
            adapterFilter.setListener((id, position) -> {
                adapterFilter.setSelectedPos(position);
                tempFilterByState = id;
            });

            rvList.addItemDecoration(dividerItemDecoration);
            rvList.setAdapter(adapterFilter);
            ViewCompat.setNestedScrollingEnabled(rvList, false);
        } else {
            // A choice left unapplied the last time the menu was open is dropped, so the highlight
            // again shows the filter in effect.
            if (tempFilterByState != selectedFilterByState) {
                adapterFilter.setSelectedPos(selectedFilterByState);
                tempFilterByState = selectedFilterByState;
            }
        }
        adapterFilter.setEnableColorFilterDarkMode(true);
    }

    private void openFilterView() {
        // The filter view must be built or reset before it is placed in the right menu.
        setFilter();
        View.OnClickListener applyOnClickListener = v -> applyFilters();
        View.OnClickListener clearOnClickListener = v -> clearFilters();
        ((StartupActivity) activity).setViewInRightMenu(rightActionParentView, applyOnClickListener, clearOnClickListener);
        ((StartupActivity) activity).openRightMenu();
        // The keyboard is hidden so it does not cover the menu that has just opened.
        CustomEditText etSearchList = parentView.findViewById(R.id.et_search_list);
        Lib.hideSoftKeyboard(activity, etSearchList);
    }

    private void applyFilters() {
        // Commits the pending choice; an id other than 0, 1 or 2 leaves filterByType as it was.
        selectedFilterByState = tempFilterByState;
        if (tempFilterByState == 0) {
            filterByType = Types.ThreeWayCallFilterType.ALL;
        } else if (tempFilterByState == 1) {
            filterByType = Types.ThreeWayCallFilterType.ACTIVE;
        } else if (tempFilterByState == 2) {
            filterByType = Types.ThreeWayCallFilterType.PENDING;
        }

        applyFilter();
        closeFilterView();
    }

    private void clearFilters() {
        // Resets both the applied and the pending choice to All and moves the highlight back to
        // row 0 before refiltering.
        selectedFilterByState = 0;
        tempFilterByState = 0;
        adapterFilter.setSelectedPos(selectedFilterByState);
        filterByType = Types.ThreeWayCallFilterType.ALL;
        applyFilter();
        closeFilterView();
    }

    private void closeFilterView() {
        // With the keyboard open, the menu closes 120 ms after the keyboard is asked to hide, not
        // in the same frame; otherwise it closes at once.
        if (keyboardIsOpen) {
            Lib.hideSoftKeyboard(activity, parentView);
            StartupActivity startupActivity = (StartupActivity) activity;
            new Handler().postDelayed(startupActivity::closeRightMenu, 120);
        } else {
            ((StartupActivity) activity).closeRightMenu();
        }
    }

}
