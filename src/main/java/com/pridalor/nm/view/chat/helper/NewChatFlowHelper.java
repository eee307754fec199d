/*
 * Runs a member-picking flow in bottom sheets that ends by handing either one member or a list of
 * rank groups, plus a chat name, to a NewChatFlowHelperListener. onStart requests the first page
 * of all members and shows them in the main sheet, and reaching the end of the list loads further
 * pages. The filter sheet edits a level and a set of ranks, and Apply either reloads the plain
 * list or swaps the main sheet's content for members grouped by rank, where each rank opens its
 * own picking sheet. Picks are kept in shared lists (single picks, per-rank groups, and members
 * excluded while "select all" is on). Creating a chat or cancelling dismisses every sheet and then
 * calls onStop, which sets all fields to null.
 */
package com.pridalor.nm.view.chat.helper;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.Slider;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.ChatMember;
import com.pridalor.nm.model.ChatRankGroup;
import com.pridalor.nm.model.MembersInfo;
import com.pridalor.nm.model.message.ChatMembersMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.Rank;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.chat.adapters.ChatCategorySelectedListAdapter;
import com.pridalor.nm.view.chat.adapters.ChatNewMembersListAdapter;
import com.pridalor.nm.view.chat.adapters.ChatNewMembersSelectedListAdapter;
import com.pridalor.nm.view.chat.adapters.ChatRankGroupListAdapter;
import com.pridalor.nm.view.chat.adapters.FilterCheckBoxAdapter;
import com.pridalor.nm.view.commons.custom.CustomBottomSheetGenericView;
import com.pridalor.nm.view.commons.custom.CustomEditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds all flow state in fields shared by the sheet builders and the network callbacks, so a
 * callback sees whatever an earlier step left there.
 */
public class NewChatFlowHelper {
    /**
     * Set on every getMembers call, so onStop can stop the most recent request.
     */
    private ServiceApiHelper serviceApiHelperChatMembers;
    /**
     * Every view, drawable and label lookup goes through activity.get(); onStop sets the reference
     * itself to null.
     */
    private WeakReference<FragmentActivity> activity;

    /**
     * One sheet per step; each field is replaced when its sheet is rebuilt and is checked for null
     * before dismissing.
     */
    private CustomBottomSheetGenericView bottomSheetFilters;
    private CustomBottomSheetGenericView bottomSheetNewGroupCreate;
    private CustomBottomSheetGenericView bottomSheetNewRankDetails;
    /**
     * Reused for both the plain member list and the filtered results; the second call swaps its
     * content through updateView instead of opening a new sheet.
     */
    private CustomBottomSheetGenericView bottomSheetMain;

    /**
     * Set by displayFilteredMembersDialog; until then updateSelectedInFilteredMembersDialog does
     * nothing because it checks this field first.
     */
    private RecyclerView rvSelectedMembers;
    private ChatNewMembersSelectedListAdapter adapterAllMembersSelected;
    private ChatNewMembersListAdapter adapterAllMembers;
    private ChatNewMembersListAdapter adapterMembersPerRank;

    private NewChatFlowHelperListener listener;

    /**
     * Paging of the unfiltered list: pages start at 1, and maxIndexAll comes from the server's
     * MaxIndex; no page is requested once the two are equal.
     */
    private int currentIndexAll = 1;
    private int maxIndexAll = 1;
    /**
     * Taken from MaxLevel of the first page; it becomes the upper bound of the level slider in the
     * filter sheet.
     */
    private int maxLevelAll = 0;
    private final static int minLevelAll = 0;

    /**
     * Paging of the member list inside one rank sheet, reset to page 1 each time a rank is fetched
     * from the server.
     */
    private int currentIndexPerRank = 1;
    private int maxIndexPerRank = 1;
    /**
     * Set to the number of members in the first unfiltered page.
     */
    private int totalPerRequest = 0;

    /**
     * While true, reaching the end of the main list does not load another page.
     */
    private boolean isSearching = false;

    /**
     * Applied rank filter as ids joined by ", ", sent as the rank argument of the filtered
     * request.
     */
    private String selectedRanks = "";
    /**
     * Id of the extra "All" row added at the top of the rank checkboxes; checking it selects every
     * rank id.
     */
    private final static int ALL_RANKS = -3;

    /**
     * Pseudo rank id for the group of individually picked members; tests elsewhere compare against
     * it, including one literal -1.
     */
    private final static int INDIVIDUAL_GROUP_ID = -1;

    /**
     * Applied level, stored as a string and compared with tempSelectedMaxLevel to decide whether
     * Apply has anything to change.
     */
    private String selectedMaxLevel = String.valueOf(minLevelAll);
    /**
     * Level being edited in the filter sheet; it is copied from selectedMaxLevel each time the
     * sheet opens and copied back only on Apply.
     */
    private String tempSelectedMaxLevel = String.valueOf(minLevelAll);
    /**
     * Ranks from the first unfiltered page, sorted by parseMembersInfo; they drive the checkbox
     * list and the grouping of filtered results.
     */
    ArrayList<Rank> allRanks = new ArrayList<>();

    /**
     * Rank id to display text, rebuilt by parseMembersInfo whenever a response has a Ranks array
     * and used to fill each member's rank text.
     */
    private HashMap<Integer, String> allRanksMap = new HashMap<>();

    /**
     * Applied rank ids as strings; getFilteredMembers builds a group for each rank found in this
     * list.
     */
    ArrayList<String> selectedRanksArray = new ArrayList<>();
    /**
     * Filled on Apply with every rank id when no rank is checked, so the filtered results still
     * show one group per rank; any checkbox change clears it.
     */
    ArrayList<String> tempSliderSelectedRanksArray = new ArrayList<>();

    /**
     * Rank ids being edited in the filter sheet; Apply copies them into selectedRanksArray.
     */
    private ArrayList<String> tempSelectedRanksArray = new ArrayList<>();

    /**
     * Single picks from the main list; with one entry Next opens a direct chat, with more it forms
     * the Individuals group.
     */
    private ArrayList<ChatMember> selectedIndividualReps = new ArrayList<>(); //current reps selected
    /**
     * Per-rank picks shown in the filtered results; when non-empty, Next uses these groups instead
     * of the single picks.
     */
    private ArrayList<ChatRankGroup> repsPerRanks = new ArrayList<>();

    /**
     * Working selection inside one rank sheet; it is cleared each time a rank sheet opens and
     * committed to repsPerRanks only on Done.
     */
    private ArrayList<ChatMember> tempSelectedMembersFromRank = new ArrayList<>(); //current reps per rank selected
    /**
     * Members listed in the open rank sheet, either a fetched page set or a copy of the single
     * picks for the Individuals group.
     */
    private ArrayList<ChatMember> membersFromRank = new ArrayList<>(); //all members per rank

    private CompoundButton.OnCheckedChangeListener selectUniqueListener;
    private CompoundButton.OnCheckedChangeListener selectAllListener;

    /**
     * Members unchecked while "select all" is on; Next sends them as the Individuals group, and
     * only Apply in the filter sheet clears the list.
     */
    private ArrayList<ChatMember> excludedMembers = new ArrayList<>();

    /**
     * Selection bar and its count in the filtered results sheet, kept as fields so they can be
     * redrawn after a rank sheet commits.
     */
    private View parentSelectedMembers;
    private TextView tvCountSelected;

    /**
     * When true, the flow adds members to a chat: picks of two or more skip the name sheet and go
     * to onCreateChat with an empty name.
     */
    private boolean addMemberChat = false;

    /**
     * Set by Reset in the filter sheet; the next Apply then reloads the plain list instead of
     * requesting filtered members.
     */
    private boolean isResetFilters = false;

    /**
     * "Select all" state of the main list; while on, row taps edit excludedMembers instead of
     * selectedIndividualReps.
     */
    private boolean selectedAll = false;

    /**
     * Localized labels read once in the constructor; SELECTED_LBL is used as a String.format
     * pattern with the selected count.
     */
    private final String INDIVIDUAL_GROUP_NAME;
    private final String ALL_RANKS_NAME;

    private final String SELECTED_LBL;

    private final String DONE_LBL;

    /**
     * Builds a helper for a new chat; addMemberChat keeps its default of false.
     */
    public NewChatFlowHelper(FragmentActivity activity, NewChatFlowHelperListener listener) {
        this.activity = new WeakReference<>(activity);
        this.listener = listener;
        INDIVIDUAL_GROUP_NAME = LocStringUtil.getString(activity, R.string.INDIVIDUALS_LBL_TAG);
        ALL_RANKS_NAME = LocStringUtil.getString(activity, R.string.ALL_LBL_TAG);
        SELECTED_LBL = LocStringUtil.getString(activity, R.string.MEMBERS_SELECTED_LBL_TAG);
        DONE_LBL = LocStringUtil.getString(activity, R.string.DONE_LBL_TAG2);
    }

    /**
     * Same as the two-argument constructor, with isMemberChat stored in addMemberChat.
     */
    public NewChatFlowHelper(FragmentActivity activity, NewChatFlowHelperListener listener,boolean isMemberChat) {
        this.activity = new WeakReference<>(activity);
        this.listener = listener;
        this.addMemberChat = isMemberChat;
        INDIVIDUAL_GROUP_NAME = LocStringUtil.getString(activity, R.string.INDIVIDUALS_LBL_TAG);
        ALL_RANKS_NAME = LocStringUtil.getString(activity, R.string.ALL_LBL_TAG);
        SELECTED_LBL = LocStringUtil.getString(activity, R.string.MEMBERS_SELECTED_LBL_TAG);
        DONE_LBL = LocStringUtil.getString(activity, R.string.DONE_LBL_TAG2);
    }

    /**
     * Loads the first page and opens the main sheet if that page has members.
     */
    private void onStartNewProcess() {
        // Also run by pull-to-refresh and by Apply after Reset; getAllMembers sets the page back
        // to 1 each time.
        getAllMembers();
    }

    /**
     * Cancel path: dismisses each sheet that exists before onStop sets the sheet fields to null.
     */
    private void onEndProcess() {
        if(bottomSheetFilters != null)
            bottomSheetFilters.dismiss();
        if(bottomSheetNewGroupCreate != null)
            bottomSheetNewGroupCreate.dismiss();
        if(bottomSheetNewRankDetails != null)
            bottomSheetNewRankDetails.dismiss();
        if(bottomSheetMain != null)
            bottomSheetMain.dismiss();
        onStop();
    }

    public void onStart() {
        onStartNewProcess();
    }

    /**
     * Stops the pending request first, then drops every list, view, sheet and listener reference;
     * lists already handed to the listener keep their contents, since only the fields are set to
     * null.
     */
    public void onStop() {
        if(serviceApiHelperChatMembers != null)
            serviceApiHelperChatMembers.stopCall();

        selectedRanks = null;
        selectedMaxLevel = null;
        tempSelectedMaxLevel = null;
        allRanks = null;
        allRanksMap = null;
        selectedRanksArray = null;
        tempSelectedRanksArray = null;
        selectedIndividualReps = null;
        repsPerRanks = null;
        tempSelectedMembersFromRank = null;
        membersFromRank = null;
        activity = null;
        serviceApiHelperChatMembers = null;
        bottomSheetFilters = null;
        bottomSheetNewGroupCreate = null;
        bottomSheetNewRankDetails = null;
        bottomSheetMain = null;
        adapterAllMembersSelected = null;
        adapterAllMembers = null;
        adapterMembersPerRank = null;
        selectUniqueListener = null;
        selectAllListener = null;
        listener = null;
        rvSelectedMembers = null;
        parentSelectedMembers = null;
        tvCountSelected = null;
    }

    /**
     * Fills the main sheet with one page of members; the adapter receives the list with letter
     * headers, so every index used below refers to allMembersWithAlpha, not to allMembers.
     */
    private void displayNewChatDialog(ArrayList<ChatMember> allMembers) {
        final View view = LayoutInflater.from(activity.get()).inflate(R.layout.view_new_chat_select_members, null);

        RecyclerView rvChatMembers = view.findViewById(R.id.rv_chat_members);
        RecyclerView rvSelectedChatMembers = view.findViewById(R.id.rv_selected_chat_members);
        TextView tvCancel = view.findViewById(R.id.tv_cancel_label);

        View rlFilter = view.findViewById(R.id.rl_filter);
        View checkAllLayout = view.findViewById(R.id.check_all_layout);
        View llSelectedMemberParent = view.findViewById(R.id.ll_selected_member_parent);
        TextView tvNext = view.findViewById(R.id.tv_next);
        TextView tvCountSelected = view.findViewById(R.id.tv_count_selected);

        ImageView ivCheck = view.findViewById(R.id.iv_chat_member_check);

        View searchViewIcon = view.findViewById(R.id.rl_search_view);

        ImageView ivSearchIcon = view.findViewById(R.id.iv_search_icon);
        View imgSearchCheck = view.findViewById(R.id.img_icon_search_check);

        CustomEditText etSearch = view.findViewById(R.id.et_search_list);

        // Pulling to refresh here restarts the unfiltered load from page 1.
        initPullRefresh(view);

        TextView tvTitle = view.findViewById(R.id.tv_title_dialog);
        TextView tvFilterLbl = view.findViewById(R.id.tv_filter_label);

        tvNext.setText(LocStringUtil.getString(activity.get(), R.string.NEXT_LBL2_TAG));
        tvFilterLbl.setText(LocStringUtil.getString(activity.get(), R.string.FILTER_LBL_TAG));

        // When adding members, the title stays as the layout sets it.
        if (!addMemberChat){
            tvTitle.setText(LocStringUtil.getString(activity.get(), R.string.TITLE_CHAT_SELECT_LBL_TAG));
        }

        // Captured by the callbacks below; paging clears and refills this same list object so they
        // keep seeing current rows.
        ArrayList<Object> allMembersWithAlpha = membersWithLabel(allMembers);

        checkAllLayout.setVisibility(View.VISIBLE);

        // The selection bar appears only when picks carry over, for example after a
        // pull-to-refresh, which keeps selectedIndividualReps.
        llSelectedMemberParent.setVisibility(View.GONE);

        if(selectedIndividualReps.size() > 0)
            llSelectedMemberParent.setVisibility(View.VISIBLE);

        tvCountSelected.setText(String.format(SELECTED_LBL, selectedIndividualReps.size()));
        tvCancel.setText(LocStringUtil.getString(activity.get(),R.string.CANCEL_LBL2_TAG));
        etSearch.setTextColor(ContextCompat.getColor(activity.get(), R.color.black_common));
        ImageViewCompat.setImageTintList(ivSearchIcon,
                ColorStateList.valueOf(ContextCompat.getColor(activity.get(), R.color.ltGray6)));

        // Unchecked look of the "select all" box: 1dp gray stroke, 3dp corners and no check image.
        GradientDrawable drawableLine = new GradientDrawable();
        drawableLine.setShape(GradientDrawable.RECTANGLE);
        drawableLine.setStroke(Lib.converDpToPixel(activity.get(), 1), ContextCompat.getColor(activity.get(), R.color.ltGray20));

        drawableLine.setCornerRadius(Lib.converDpToPixel(activity.get(), 3));
        ivCheck.setBackground(drawableLine);
        ivCheck.setImageDrawable(null);

        // Removing a chip drops the member from the picks and unchecks its row at the member's
        // index in the headed list, found through equals by indexOf.
        adapterAllMembersSelected = new ChatNewMembersSelectedListAdapter(activity.get(), member -> {
            selectedIndividualReps.remove(member);
            if(allMembersWithAlpha.contains(member)){
                int index = allMembersWithAlpha.indexOf(member);
                adapterAllMembers.onMemberUnSelected(index);
            }
            if(selectedIndividualReps.size() == 0) {
                llSelectedMemberParent.setVisibility(View.GONE);
            }
            tvCountSelected.setText(String.format(SELECTED_LBL, selectedIndividualReps.size()));
        });

        // Called after a row's checked flag changes: in select-all mode a flag of 0 adds the
        // member to excludedMembers and 1 removes it; otherwise the picks, chips, count and bar
        // visibility are updated.
        adapterAllMembers = new ChatNewMembersListAdapter(activity.get(), member -> {
            if(selectedAll) {
                if (member.getIsChecked() == 0)
                    excludedMembers.add(member);
                else {
                    excludedMembers.remove(member);
                }
            }
            else {
                if (member.getIsChecked() == 1)
                    selectedIndividualReps.add(member);
                else {
                    selectedIndividualReps.remove(member);
                }

                adapterAllMembersSelected.setMemberList(selectedIndividualReps);

                tvCountSelected.setText(String.format(SELECTED_LBL, selectedIndividualReps.size()));

                if (selectedIndividualReps.size() == 0) {
                    llSelectedMemberParent.setVisibility(View.GONE);
                } else {
                    llSelectedMemberParent.setVisibility(View.VISIBLE);
                }

            }
        });

        // Next decides by state: select-all sends the excluded members as one Individuals group to
        // the name sheet even when adding members; one pick opens a direct chat; two or more form
        // an Individuals group; no picks does nothing.
        tvNext.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (selectedAll) {
                    ArrayList<ChatRankGroup> repsCat = new ArrayList<>();
                    Rank individualRank = new Rank(NewChatFlowHelper.INDIVIDUAL_GROUP_ID, NewChatFlowHelper.this.INDIVIDUAL_GROUP_NAME);
                    repsCat.add(new ChatRankGroup(individualRank, excludedMembers));
                    displayNewChatGroupCreateDialog(repsCat);
                } else {
                    if(selectedIndividualReps.size() == 1){
                        ChatMember selectedMember = selectedIndividualReps.get(0);
                        if(selectedMember != null) {
                            // Direct chat name is the user name, a comma, then first and last
                            // name: for user U and member F L it is "U,F L".
                            String chatName = Globals.userName + "," + selectedMember.getFirstName() + " " + selectedMember.getLastName();
                            onCreateChat(selectedMember, chatName);
                        }
                    }
                    else if(selectedIndividualReps.size() > 1){
                        ArrayList<ChatRankGroup> repsCat = new ArrayList<>();
                        Rank individualRank = new Rank(NewChatFlowHelper.INDIVIDUAL_GROUP_ID, NewChatFlowHelper.this.INDIVIDUAL_GROUP_NAME);
                        repsCat.add(new ChatRankGroup(individualRank, selectedIndividualReps));
                        // Adding members sends the group straight to onCreateChat with an empty
                        // name; a new chat asks for a name first.
                        if (addMemberChat) {
                            // dismiss dialog
                            if (repsCat.size() > 0){
                                onCreateChat(repsCat, "");
                            }
                        }else {
                            displayNewChatGroupCreateDialog(repsCat);
                        }
                    }
                }
            }
        });

        // Toggles select-all and redraws the box; checkAll sets every row's flag, and
        // selectedIndividualReps and excludedMembers are left as they are.
        checkAllLayout.setOnClickListener(v -> {
            if (selectedAll) {
                selectedAll = false;

                GradientDrawable drawableLeftLine = new GradientDrawable();
                drawableLeftLine.setShape(GradientDrawable.RECTANGLE);
                drawableLeftLine.setStroke(Lib.converDpToPixel(activity.get(), 1), ContextCompat.getColor(activity.get(), R.color.ltGray20));

                drawableLeftLine.setCornerRadius(Lib.converDpToPixel(activity.get(), 3));
                ivCheck.setBackground(drawableLeftLine);
                ivCheck.setImageDrawable(null);
                adapterAllMembers.checkAll(0);

            } else {
                selectedAll = true;

                // Checked look: the box is filled with the brand color and shows the checkmark
                // drawable.
                GradientDrawable drawableSelectedLine = new GradientDrawable();
                drawableSelectedLine.setColor(Branding.clientColor);

                drawableSelectedLine.setShape(GradientDrawable.RECTANGLE);
                drawableSelectedLine.setStroke(Lib.converDpToPixel(activity.get(), 1), ContextCompat.getColor(activity.get(), R.color.ltGray20));

                drawableSelectedLine.setCornerRadius(Lib.converDpToPixel(activity.get(), 3));
                ivCheck.setBackground(drawableSelectedLine);
                ivCheck.setImageDrawable(ContextCompat.getDrawable(activity.get(), R.drawable.ic_active_checkmark));

                adapterAllMembers.checkAll(1);
            }
        });

        // The keyboard search action filters at once and consumes the action; other actions fall
        // through.
        etSearch.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) { // search action on the keyboard filters the list
                final String searchFName = etSearch.getText().toString().trim();

                adapterAllMembers.filter(searchFName);

                return true;
            }
            return false;
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Any text sets isSearching, which pauses paging until cancelSearch clears it;
                // emptying the text by hand leaves it set.
                if (etSearch.length() > 0) {
                    imgSearchCheck.setVisibility(View.VISIBLE);
                    isSearching = true;
                }
                // Filtering runs on every edit with the trimmed text, so spaces alone act as an
                // empty filter.
                final String searchFName = etSearch.getText().toString().trim();

                if (adapterAllMembers != null)
                    adapterAllMembers.filter(searchFName);

            }
        });

        // Clearing the search empties the field, which reruns afterTextChanged with an empty
        // filter, then restores the filter button and the count.
        imgSearchCheck.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                cancelSearch(etSearch, true);
                etSearch.setVisibility(View.GONE);
                imgSearchCheck.setVisibility(View.GONE);
                rlFilter.setVisibility(View.VISIBLE);
                tvCountSelected.setVisibility(View.VISIBLE);
                searchViewIcon.setBackground(null);
                ivSearchIcon.setBackground(ContextCompat.getDrawable(activity.get(), R.drawable.background_border_search));

            }
        });

        // The search icon toggles between the search field and the filter/count row, moving the
        // bordered background between the two.
        ivSearchIcon.setOnClickListener(v -> {
            if(etSearch.getVisibility() == View.VISIBLE) {
                cancelSearch(etSearch, true);
                etSearch.setVisibility(View.GONE);
                imgSearchCheck.setVisibility(View.GONE);
                rlFilter.setVisibility(View.VISIBLE);
                tvCountSelected.setVisibility(View.VISIBLE);
                searchViewIcon.setBackground(null);
                ivSearchIcon.setBackground(ContextCompat.getDrawable(activity.get(), R.drawable.background_border_search));
            }
            else{
                etSearch.setVisibility(View.VISIBLE);
                imgSearchCheck.setVisibility(View.VISIBLE);
                rlFilter.setVisibility(View.GONE);
                tvCountSelected.setVisibility(View.GONE);
                searchViewIcon.setBackground(ContextCompat.getDrawable(activity.get(), R.drawable.background_border_search));
                ivSearchIcon.setBackground(null);
                etSearch.requestFocus();
                isSearching = true;
            }
        });

        rlFilter.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                displayFilterDialog();
            }
        });

        tvCancel.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                onEndProcess();
            }
        });

        // Spacing for the chips: 8dp on the right and 4dp above and below, with 16dp before the
        // first chip and 16dp after the last; a single chip gets 16dp left and 8dp right, since
        // the first test wins.
        rvSelectedChatMembers.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                //Horizontal and vertical spacing around each item
                int left = Lib.converDpToPixel(activity.get(), 8);
                int vertical = Lib.converDpToPixel(activity.get(), 4);

                outRect.right = left;
                outRect.top = vertical;
                outRect.bottom = vertical;

                // Add extra space at both ends
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = left*2;
                }else if (parent.getAdapter() != null && parent.getAdapter().getItemCount() - 1 == parent.getChildAdapterPosition(view)) {
                    outRect.right = left*2;
                }
            }
        });

        rvSelectedChatMembers.setHasFixedSize(true);
        rvSelectedChatMembers.setLayoutManager(new LinearLayoutManager(activity.get(), LinearLayoutManager.HORIZONTAL, false));
        rvSelectedChatMembers.setAdapter(adapterAllMembersSelected);

        adapterAllMembersSelected.setMemberList(selectedIndividualReps);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity.get(), LinearLayoutManager.VERTICAL, false);

        rvChatMembers.setLayoutManager(layoutManager);

        rvChatMembers.setHasFixedSize(true);

        rvChatMembers.setAdapter(adapterAllMembers);

        // Loads the next page when scrolling stops (state 0 is idle) with the list unable to
        // scroll further down.
        rvChatMembers.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                              @Override
                                              public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                                  super.onScrollStateChanged(recyclerView, newState);

                                                  boolean scrollEnd = !recyclerView.canScrollVertically(1);

                                                  if(isSearching)
                                                      return;

                                                  if (scrollEnd && newState == 0) {
                                                      // Pages advance by one from 1 and stop when the
                                                      // index reaches MaxIndex: with MaxIndex 3, pages 2
                                                      // and 3 load and then nothing more.
                                                      if(maxIndexAll != currentIndexAll) {
                                                          // The index moves before the request; both failure
                                                          // paths step it back so the same page is retried at
                                                          // the next scroll end.
                                                          currentIndexAll += 1;
                                                          Lib.ShowProgress(activity.get());

                                                          // Null level and rank ask for the unfiltered list.
                                                          getMembers(currentIndexAll, null, null, new NewChatFlowHelper.RepsListener() {
                                                              @Override
                                                              public void onSuccess(JSONObject jsonObject) {
                                                                  Lib.RemoveProgress();
                                                                  try {
                                                                      MembersInfo membersInfo = parseMembersInfo(jsonObject);

                                                                      maxIndexAll = membersInfo.getMaxIndex();

                                                                       // New members join the first page's list, and
                                                                       // membersWithLabel then sorts that list in place by
                                                                       // name, so new rows can land between old ones.
                                                                       allMembers.addAll(membersInfo.getMemberList());

                                                                      // Headers are rebuilt over all pages, because a new
                                                                      // name can start a letter that had no header yet.
                                                                      allMembersWithAlpha.clear();
                                                                       allMembersWithAlpha.addAll(membersWithLabel(allMembers));

                                                                      // New row objects from the rebuild get their checked
                                                                      // flag back for members found in the picks through
                                                                      // equals.
                                                                      for ( ChatMember selectedMember : selectedIndividualReps) {
                                                                          if (allMembersWithAlpha.contains(selectedMember)){
                                                                              int index = allMembersWithAlpha.indexOf(selectedMember);
                                                                              ((ChatMember)allMembersWithAlpha.get(index)).setIsChecked(1);
                                                                          }
                                                                      }

                                                                      if (allMembersWithAlpha.size() > 0) {
                                                                          // One-shot observer: on the adapter's next
                                                                          // full-change notification it removes itself and
                                                                          // scrolls the list to the top.
                                                                          adapterAllMembers.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                                                                              @Override
                                                                              public void onChanged() {
                                                                                  adapterAllMembers.unregisterAdapterDataObserver(this);
                                                                                  layoutManager.scrollToPositionWithOffset(0, 0);
                                                                              }
                                                                          });

                                                                          adapterAllMembers.setMemberList(allMembersWithAlpha);
                                                                      }

                                                                      } catch(Exception e)
                                                                  {
                                                                      e.printStackTrace();
                                                                      Lib.RemoveProgress();
                                                                      // Parse failure: hides progress, rolls back the page
                                                                      // index and reports on the main sheet.
                                                                      currentIndexAll -= 1;
                                                                      Snackbar.make(bottomSheetMain.rootView, "Could not load more members", Snackbar.LENGTH_SHORT).show();
                                                                  }
                                                              }

                                                              @Override
                                                              public void onError(String error) {
                                                                  Lib.RemoveProgress();
                                                                  currentIndexAll-=1;
                                                                  Snackbar.make(bottomSheetMain.rootView, "Could not load more members", Snackbar.LENGTH_SHORT).show();
                                                              }
                                                          });
                                                      }
                                                  }
                                              }
                                          }
        );

        // Marks rows of carried-over picks as checked before the adapter first binds them.
        if(selectedIndividualReps.size() > 0){
            for(ChatMember selectedRep : selectedIndividualReps){
                if(allMembersWithAlpha.contains(selectedRep)){
                    int index = allMembersWithAlpha.indexOf(selectedRep);
                    ((ChatMember) allMembersWithAlpha.get(index)).setIsChecked(1);
                }
            }
        }

        adapterAllMembers.setMemberList(allMembersWithAlpha);

        // A main sheet from an earlier load, or from the filtered results, gets this view as its
        // new content instead of a second sheet.
        if (bottomSheetMain != null) {
            bottomSheetMain.updateView(null, false, false, view);
        } else {
            bottomSheetMain = new CustomBottomSheetGenericView(activity.get(), null, false, false, view);
        }

        if (!bottomSheetMain.isShowing())
            bottomSheetMain.show();

    }

    /**
     * Wires pull-to-refresh to restart the unfiltered load; the spinner stops at once, while
     * getAllMembers shows its own progress.
     */
    private void initPullRefresh(View v) {
        SwipeRefreshLayout swipeRefreshMessages = v.findViewById(R.id.swipe_refresh);
        swipeRefreshMessages.setColorSchemeColors(Branding.clientColor, Branding.clientColor, Branding.clientColor);
        swipeRefreshMessages.setOnRefreshListener(() -> {
            onStartNewProcess();
            swipeRefreshMessages.setRefreshing(false);
        });
    }

    /**
     * Shows the group-name sheet for the given groups; nothing is shown for null, and each call
     * creates a new sheet in bottomSheetNewGroupCreate.
     */
    private void displayNewChatGroupCreateDialog(ArrayList<ChatRankGroup> repsCat){
        if(repsCat != null) {
            final View view = LayoutInflater.from(activity.get()).inflate(R.layout.view_new_chat_group_create, null);

            View ivBack = view.findViewById(R.id.iv_back);
            RecyclerView rvRankGroups = view.findViewById(R.id.rv_rank_groups);
            TextView tvCreate = view.findViewById(R.id.tv_create);
            EditText etChatName = view.findViewById(R.id.et_chat_name);

            ViewCompat.setBackground(view, ContextCompat.getDrawable(activity.get(), R.drawable.background_top_corner_radius));

            tvCreate.setText(LocStringUtil.getString(activity.get(), R.string.CREATE_LBL_TAG));
            etChatName.setHint(LocStringUtil.getString(activity.get(), R.string.HINT_NAME_GROUP_LBL_TAG));
            etChatName.setHintTextColor(ContextCompat.getColor(activity.get(), R.color.ltGray22));
            etChatName.setBackground(null);

            // Select-all uses the two-argument adapter form with false; in both forms taps on a
            // group do nothing here.
            ChatRankGroupListAdapter adapterRankGroup = null;
            if (selectedAll)
                adapterRankGroup = new ChatRankGroupListAdapter(member -> {
                }, false);
            else
                adapterRankGroup = new ChatRankGroupListAdapter(member -> {
                });

            rvRankGroups.setHasFixedSize(true);
            rvRankGroups.setLayoutManager(new LinearLayoutManager(activity.get()));
            rvRankGroups.setAdapter(adapterRankGroup);

            adapterRankGroup.setChatList(repsCat);

            ivBack.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    bottomSheetNewGroupCreate.dismiss();
                }
            });

            tvCreate.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // The name is trimmed, so a name of spaces counts as empty and brings up the
                    // alert instead of creating the chat.
                    String chatName = etChatName.getText().toString().trim();
                    if (!chatName.isEmpty()) {
                        if (repsCat.size() > 0) {
                            onCreateChat(repsCat, chatName);
                        }
                    } else {
                        Lib.hideSoftKeyboard(activity.get(), etChatName);
                        Lib.ShowSimpleAlertDialog(activity.get(), LocStringUtil.getString(activity.get(), R.string.HINT_NAME_GROUP_LBL_TAG));
                    }
                }
            });

            bottomSheetNewGroupCreate = new CustomBottomSheetGenericView(activity.get(), null, false, false, view);
            bottomSheetNewGroupCreate.show();
        }
    }

    /**
     * Builds the filter sheet with a level slider and rank checkboxes; edits go to the temp
     * fields, so Close discards them and only Apply commits.
     */
    private void displayFilterDialog(){
        final View view = LayoutInflater.from(activity.get()).inflate(R.layout.view_new_chat_filters, null);

        Slider rankSlider = view.findViewById(R.id.slider_level);
        RecyclerView llRanks = view.findViewById(R.id.ll_ranks);

        TextView btnReset = view.findViewById(R.id.btn_reset_filters);
        TextView btnCloseFilter = view.findViewById(R.id.btn_close_filter);
        Button btnApply = view.findViewById(R.id.btn_apply);

        final TextView tvLevels = view.findViewById(R.id.tv_level);
        final TextView tvRanks = view.findViewById(R.id.tv_ranks);
        final TextView tvMax = view.findViewById(R.id.tv_max);

        ViewCompat.setBackground(view, ContextCompat.getDrawable(activity.get(), R.drawable.background_top_corner_radius));

        // Starts the temp values from the applied ones, so Apply begins disabled until something
        // differs.
        tempSelectedMaxLevel = selectedMaxLevel;
        tempSelectedRanksArray.clear();
        tempSelectedRanksArray.addAll(selectedRanksArray);

        tvMax.setText(LocStringUtil.getString(activity.get(), R.string.ALL_LBL_TAG));
        btnApply.setText(LocStringUtil.getString(activity.get(), R.string.APPLY_LBL_TAG));
        tvLevels.setText(LocStringUtil.getString(activity.get(), R.string.LEVELS_LBL_TAG));
        tvRanks.setText(LocStringUtil.getString(activity.get(), R.string.RANKS_LBL_TAG));
        btnReset.setText(LocStringUtil.getString(activity.get(), R.string.RESET_FILTER_LBL_TAG));
        btnCloseFilter.setText(LocStringUtil.getString(activity.get(), R.string.CLOSE2_LBL_TAG));

        btnCloseFilter.setOnClickListener( onClickListener -> {
            bottomSheetFilters.dismiss();
        });

        // With maxLevelAll of 0 the slider keeps the bounds from the layout.
        if(maxLevelAll != 0) {
            rankSlider.setValueFrom(0);
            rankSlider.setValueTo(maxLevelAll);
            rankSlider.setStepSize(1.0f);
        }

        rankSlider.setTrackActiveTintList(ColorStateList.valueOf(ContextCompat.getColor(activity.get(), R.color.blue4)));
        rankSlider.setTrackInactiveTintList(ColorStateList.valueOf(ContextCompat.getColor(activity.get(), R.color.ltGray)));
        rankSlider.setThumbTintList(ColorStateList.valueOf(Color.WHITE));
        rankSlider.setThumbStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(activity.get(), R.color.blue4)));
        rankSlider.setHaloRadius(0);

        rankSlider.setTickVisible(false);

        rankSlider.setLabelBehavior(LabelFormatter.LABEL_WITHIN_BOUNDS);

        // Labels are blank at both ends: with a maximum of 5, values 1 to 4 show their number and
        // 0 and 5 show nothing.
        rankSlider.setLabelFormatter(value -> {
            String formattedValue;
            if (value != maxLevelAll && value != 0) {
                formattedValue = String.valueOf((int) value);
            } else {
                formattedValue = "";
            }
            return formattedValue;
        });

        rankSlider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0));

        // The stored level must parse as a whole number within the slider range set above.
        rankSlider.setValue(Integer.parseInt(tempSelectedMaxLevel));

        // Apply is enabled only when some filter is set, a level above 0 or a rank, and it differs
        // from the applied one: from applied level "2", sliding to 3 enables it, back to 2
        // disables it, and 0 with no ranks disables it.
        rankSlider.addOnChangeListener((slider, value, fromUser) -> {
            tempSelectedMaxLevel = String.valueOf((int)value);

            if (value > 0 || tempSelectedRanksArray.size() > 0) {
                if(!selectedRanksArray.equals(tempSelectedRanksArray) || !tempSelectedMaxLevel.equals(selectedMaxLevel)){
                    btnApply.setEnabled(true);
                    ViewCompat.setBackgroundTintList(btnApply, ColorStateList.valueOf(Branding.clientColor));
                }
                else{
                    btnApply.setEnabled(false);
                    ViewCompat.setBackgroundTintList(btnApply, ColorStateList.valueOf(activity.get().getResources().getColor(R.color.ltGray12)));
                }
            }else{
                btnApply.setEnabled(false);
                ViewCompat.setBackgroundTintList(btnApply, ColorStateList.valueOf(activity.get().getResources().getColor(R.color.ltGray12)));
            }
        });

        // Returning true for ACTION_UP consumes that event, so the slider's own touch handling
        // never receives the release.
        rankSlider.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                return true;
            }
            return false;
        });


        ArrayList<String> selectedRanksPrev = new ArrayList<>();
        ArrayList<Rank> allFilterRanksArray = new ArrayList<>();

        // The "All" row is placed ahead of the real ranks and uses the ALL_RANKS id.
        allFilterRanksArray.add(new Rank(ALL_RANKS, ALL_RANKS_NAME));
        allFilterRanksArray.addAll(allRanks);

        llRanks.setHasFixedSize(true);

        llRanks.setLayoutManager(new LinearLayoutManager(activity.get()));

        FilterCheckBoxAdapter filterCheckBoxAdapter = new FilterCheckBoxAdapter(allFilterRanksArray, activity.get(), new FilterCheckBoxAdapter.FilterCheckBoxAdapterListener() {
            @Override
            public void onChecked(Rank rank) {
                // Any checkbox change drops the all-ranks list from an earlier Apply.
                tempSliderSelectedRanksArray.clear();

                // Checking "All" puts every rank id into the temp list and unchecking it empties
                // the list; other rows add or remove their own id string.
                if(rank.getId() == ALL_RANKS) { 
                    if(rank.isChecked()){
                        tempSelectedRanksArray.clear();
                        for(Rank allRank : allRanks){
                            tempSelectedRanksArray.add(Integer.toString(allRank.getId()));
                        }
                    }
                    else{
                        tempSelectedRanksArray.clear();
                    }
                }
                else{
                    if (rank.isChecked())
                        tempSelectedRanksArray.add(String.valueOf(rank.getId()));
                    else
                        tempSelectedRanksArray.remove(String.valueOf(rank.getId()));

                }

                // Same enable rule as the slider, with an extra guard for an empty level string
                // before parsing it.
                if (tempSelectedRanksArray.size() > 0 || (!tempSelectedMaxLevel.isEmpty() && Integer.parseInt(tempSelectedMaxLevel) > 0)) {

                    // ArrayList.equals compares in order: applied ["3","5"] against temp ["5","3"]
                    // counts as a change and enables Apply.
                    if(!selectedRanksArray.equals(tempSelectedRanksArray) || !tempSelectedMaxLevel.equals(selectedMaxLevel)) {
                        btnApply.setEnabled(true);
                        ViewCompat.setBackgroundTintList(btnApply, ColorStateList.valueOf(Branding.clientColor));
                    }
                    else{
                        btnApply.setEnabled(false);
                        ViewCompat.setBackgroundTintList(btnApply, ColorStateList.valueOf(activity.get().getResources().getColor(R.color.ltGray12)));
                    }
                }else{
                    btnApply.setEnabled(false);
                    ViewCompat.setBackgroundTintList(btnApply, ColorStateList.valueOf(activity.get().getResources().getColor(R.color.ltGray12)));
                }
            }
        });

        llRanks.setAdapter(filterCheckBoxAdapter);

        // Reset unchecks the rows, moves the slider to 0 and clears the temp ranks; Apply is
        // enabled only when the applied filter was not already empty.
        btnReset.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                filterCheckBoxAdapter.resetRanked();

                isResetFilters = true;
                rankSlider.setValue(minLevelAll);

                tempSelectedRanksArray.clear();
                tempSelectedMaxLevel = Integer.toString(minLevelAll);

                if (!(selectedRanksArray.equals(tempSelectedRanksArray)) || !tempSelectedMaxLevel.equals(selectedMaxLevel)) {
                    btnApply.setEnabled(true);
                    ViewCompat.setBackgroundTintList(btnApply, ColorStateList.valueOf(Branding.clientColor));
                } else {
                    btnApply.setEnabled(false);
                    ViewCompat.setBackgroundTintList(btnApply, ColorStateList.valueOf(activity.get().getResources().getColor(R.color.ltGray12)));
                }
            }
        });

        btnApply.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {

                // Commits the temp values, turns select-all off and empties excludedMembers.
                if((!selectedRanksArray.equals(tempSelectedRanksArray)) || (!tempSelectedMaxLevel.equals(selectedMaxLevel))) {
                    selectedRanksArray.clear();
                    selectedRanksArray.addAll(tempSelectedRanksArray);
                    selectedMaxLevel = tempSelectedMaxLevel;
                    selectedRanks = "";

                    selectedAll = false;
                    excludedMembers.clear();

                    // Checked ranks are joined in check order, so ["3","5"] becomes "3, 5".
                    if (selectedRanksArray.size() > 0) {
                        StringBuilder stringBuilderRanks = new StringBuilder();

                        for (int i = 0; i < selectedRanksArray.size(); i++) {
                            stringBuilderRanks.append(selectedRanksArray.get(i));
                            if (i < selectedRanksArray.size() - 1) {
                                stringBuilderRanks.append(", ");
                            }
                        }

                        selectedRanks = stringBuilderRanks.toString();
                    } else {
                        // With no rank checked, every rank id is sent and also copied to
                        // tempSliderSelectedRanksArray: ranks 1 and 2 give "1, 2" and a group for
                        // each.
                        StringBuilder stringBuilderRanks = new StringBuilder();

                        tempSliderSelectedRanksArray.clear();

                        for (int i = 0; i < allRanks.size(); i++) {
                            stringBuilderRanks.append(allRanks.get(i).getId());
                            if (i < allRanks.size() - 1) {
                                stringBuilderRanks.append(", ");
                            }

                            tempSliderSelectedRanksArray.add(Integer.toString(allRanks.get(i).getId()));
                        }

                        selectedRanks = stringBuilderRanks.toString();
                    }

                    // After Reset, the rank and name sheets are closed and the plain list is
                    // reloaded into the main sheet, and the flag is cleared.
                    if ((selectedRanks.isEmpty() && selectedMaxLevel.isEmpty()) || isResetFilters) {
                        if (bottomSheetNewRankDetails != null) {
                            bottomSheetNewRankDetails.dismiss();
                        }

                        if (bottomSheetNewGroupCreate != null) {
                            bottomSheetNewGroupCreate.dismiss();
                        }

                        isResetFilters = false;
                        onStartNewProcess();
                        // dismiss dialog
                        bottomSheetFilters.dismiss();

                    } else if (!selectedRanks.isEmpty() && !selectedMaxLevel.isEmpty()) {

                        if (bottomSheetNewRankDetails != null) {
                            bottomSheetNewRankDetails.dismiss();
                        }

                        if (bottomSheetNewGroupCreate != null) {
                            bottomSheetNewGroupCreate.dismiss();
                        }

                        getFilteredMembers();
                        // dismiss dialog
                        bottomSheetFilters.dismiss();
                    }
                }
            }
        });

        bottomSheetFilters = new CustomBottomSheetGenericView(activity.get(), "", false,false ,view);
        bottomSheetFilters.show();
    }

    /**
     * Shows filtered members grouped by rank in the main sheet; the selection bar views are stored
     * in fields so updateSelectedInFilteredMembersDialog can redraw them after a rank sheet
     * commits.
     */
    final void displayFilteredMembersDialog(ArrayList<ChatRankGroup> repsCat){
        final View view = LayoutInflater.from(activity.get()).inflate(R.layout.view_new_chat_filtered_members, null);
        // The adapter gets its own list, so later changes to the caller's list do not reach it.
        ArrayList<ChatRankGroup> chatRankGroupList = new ArrayList<>(repsCat);

        RecyclerView rvChatRanks = view.findViewById(R.id.rv_chat_ranks);
        rvSelectedMembers = view.findViewById(R.id.rv_selected_chat_members);
        TextView tvCancel = view.findViewById(R.id.tv_cancel_label);

        View rlFilter = view.findViewById(R.id.rl_filter);
        TextView tvNext = view.findViewById(R.id.tv_next);

        TextView tvFilterLbl = view.findViewById(R.id.tv_filter_label);
        TextView tvFilterListLbl = view.findViewById(R.id.tv_filtered_results_label);

        parentSelectedMembers = view.findViewById(R.id.ll_selected_member_parent);
        tvCountSelected = view.findViewById(R.id.tv_count_selected);

        ViewCompat.setBackground(view, ContextCompat.getDrawable(activity.get(), R.drawable.background_top_corner_radius));

        parentSelectedMembers.setVisibility(View.GONE);

        if(selectedIndividualReps.size() > 0)
            parentSelectedMembers.setVisibility(View.VISIBLE);

        tvCountSelected.setText(String.format(SELECTED_LBL, selectedIndividualReps.size()));

        tvFilterLbl.setText(LocStringUtil.getString(activity.get(),R.string.FILTER_LBL_TAG));
        tvCancel.setText(LocStringUtil.getString(activity.get(),R.string.CANCEL_LBL2_TAG));

        // Adding members labels the button Add instead of Next.
        if (addMemberChat){
            tvNext.setText(LocStringUtil.getString(activity.get(), R.string.ADD_LBL_TAG));
        }else {
            tvNext.setText(LocStringUtil.getString(activity.get(), R.string.NEXT_LBL2_TAG));
        }
        tvFilterListLbl.setText(LocStringUtil.getString(activity.get(),R.string.FILTERED_RESULTS_LBL_TAG));

        rvSelectedMembers.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                //Horizontal and vertical spacing around each item
                int left = Lib.converDpToPixel(activity.get(), 8);
                int vertical = Lib.converDpToPixel(activity.get(), 4);

                outRect.right = left;
                outRect.top = vertical;
                outRect.bottom = vertical;

                // Add extra space at both ends
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = left*2;
                }else if (parent.getAdapter() != null && parent.getAdapter().getItemCount() - 1 == parent.getChildAdapterPosition(view)) {
                    outRect.right = left*2;
                }
            }
        });

        // Tapping a group fetches that rank and opens its sheet with nothing preselected.
        ChatRankGroupListAdapter adapterRankGroup = new ChatRankGroupListAdapter(member -> {
            getRepsFromRank(member.getRank(),true);
        },false);

        rvChatRanks.setHasFixedSize(true);
        rvChatRanks.setLayoutManager(new LinearLayoutManager(activity.get()));
        rvChatRanks.setAdapter(adapterRankGroup);
        adapterRankGroup.setChatList(chatRankGroupList);

        // Per-rank groups take priority; otherwise the single-pick rules of the main sheet apply,
        // so one pick still opens a direct chat.
        tvNext.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if(repsPerRanks.size() > 0){

                    if (!addMemberChat){
                        displayNewChatGroupCreateDialog(repsPerRanks);
                    }else {
                        // dismiss dialog
                        onCreateChat(repsPerRanks, "");
                    }
                }
                else if(selectedIndividualReps.size() == 0)
                    return;
                else if(selectedIndividualReps.size() == 1){
                    ChatMember selectedMember = selectedIndividualReps.get(0);
                    if(selectedMember != null) {
                        String chatName = Globals.userName + "," + selectedMember.getFirstName() + " " + selectedMember.getLastName();
                        onCreateChat(selectedMember, chatName);
                    }
                }
                else if(selectedIndividualReps.size() > 1){
                    int total = selectedIndividualReps.size();

                    ArrayList<ChatRankGroup> repsCat = new ArrayList<>();
                    Rank individualRank = new Rank(NewChatFlowHelper.INDIVIDUAL_GROUP_ID, NewChatFlowHelper.this.INDIVIDUAL_GROUP_NAME);
                    repsCat.add(new ChatRankGroup(individualRank, selectedIndividualReps));
                    // dismiss dialog
                    if (addMemberChat){
                        onCreateChat(repsCat, "");
                    }else {
                        displayNewChatGroupCreateDialog(repsCat);
                    }

                }
            }
        });

        rlFilter.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                displayFilterDialog();
            }
        });

        tvCancel.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                onEndProcess();
            }
        });


        // Passing false empties repsPerRanks, so each new set of filtered results starts with no
        // per-rank picks and the bar lists the single picks.
        updateSelectedInFilteredMembersDialog(false);

        if (bottomSheetMain != null) {
            bottomSheetMain.updateView(null, false, false, view);
        } else {
            bottomSheetMain = new CustomBottomSheetGenericView(activity.get(), null, false, false, view);
        }

        if (!bottomSheetMain.isShowing())
            bottomSheetMain.show();

    }

    /**
     * Reuses the member-picking layout for one rank with the filter row and selection bar hidden;
     * checks go to tempSelectedMembersFromRank and reach repsPerRanks only on Done.
     */
    private void displayRepsFromRankDialog(Rank rank, boolean showAll) {
        final View view = LayoutInflater.from(activity.get()).inflate(R.layout.view_new_chat_select_members, null);

        RecyclerView rvRepList = view.findViewById(R.id.rv_chat_members);
        TextView tvCancel = view.findViewById(R.id.tv_cancel_label);

        View view_non_search = view.findViewById(R.id.view_non_search);
        View rl_search_view = view.findViewById(R.id.rl_search_view);
        View rlFilter = view.findViewById(R.id.rl_filter);

        View llSelectedMemberParent = view.findViewById(R.id.ll_selected_member_parent);

        TextView tvNext = view.findViewById(R.id.tv_next);

        View imgSearchCheck = view.findViewById(R.id.img_icon_search_check);

        CustomEditText etSearch = view.findViewById(R.id.et_search_list);
        TextView tvCountSelected = view.findViewById(R.id.tv_count_selected);
        TextView tvTitle = view.findViewById(R.id.tv_title_dialog);

        ImageView ivSearchIcon = view.findViewById(R.id.iv_search_icon);

        llSelectedMemberParent.setVisibility(View.GONE);
        rlFilter.setVisibility(View.GONE);

        initPullRefresh(view);

        ViewCompat.setBackground(view, ContextCompat.getDrawable(activity.get(), R.drawable.background_top_corner_radius));

        GradientDrawable drawableLine = new GradientDrawable();
        drawableLine.setShape(GradientDrawable.RECTANGLE);
        drawableLine.setStroke(Lib.converDpToPixel(activity.get(), 1), ContextCompat.getColor(activity.get(), R.color.ltGray20));

        drawableLine.setCornerRadius(Lib.converDpToPixel(activity.get(), 3));

        tvTitle.setText(rank.getText());

        ArrayList<Object> membersWithLabel = null;

        tempSelectedMembersFromRank.clear();

        // When reopened from a chip, the rank's committed picks are loaded and marked checked in
        // the list, but only for members with HasApp 1; the count below still includes the rest.
        if(!showAll) {
            for (ChatRankGroup cat : repsPerRanks) {
                if (cat.getRank().getId() == rank.getId()) {
                    tempSelectedMembersFromRank.addAll(cat.getReps());
                    break;
                }
            }

            if(tempSelectedMembersFromRank.size() > 0){
                for(ChatMember selectedMember : tempSelectedMembersFromRank){
                    if (membersFromRank.contains(selectedMember)){
                        int index = membersFromRank.indexOf(selectedMember);
                        ChatMember memberFound =  membersFromRank.get(index);
                        if(memberFound.getHasApp() == 1){
                            memberFound.setIsChecked(1);
                        }
                    }
                }
            }

            membersWithLabel = membersWithLabel(membersFromRank);
        }
        else{
            membersWithLabel = membersWithLabel(membersFromRank);
        }

        // The count starts from the preloaded picks, or 0 when showAll is true.
        tvCountSelected.setText(String.format(SELECTED_LBL, tempSelectedMembersFromRank.size()));
        tvNext.setText(DONE_LBL);
        tvCancel.setText(LocStringUtil.getString(activity.get(),R.string.CANCEL_LBL2_TAG));
        etSearch.setTextColor(ContextCompat.getColor(activity.get(), R.color.black_common));

        // Same search handling as the main list, here on the rank adapter.
        etSearch.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) { // search action on the keyboard filters the list
                final String searchFName = etSearch.getText().toString().trim();

                adapterMembersPerRank.filter(searchFName);

                return true;
            }
            return false;
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The clear icon here follows the text, hiding when the field is empty.
                if (etSearch.length() > 0) {
                    imgSearchCheck.setVisibility(View.VISIBLE);
                }
                else{
                    imgSearchCheck.setVisibility(View.GONE);
                }
                final String searchFName = etSearch.getText().toString().trim();

                if(adapterMembersPerRank != null)
                    adapterMembersPerRank.filter(searchFName);
            }
        });

        // Done commits this sheet: it looks up the existing group for this rank and the
        // Individuals group in repsPerRanks.
        tvNext.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {

                ChatRankGroup rankGroupToUpdate = null;

                for(ChatRankGroup rankGroup : repsPerRanks){
                    if(rankGroup.getRank().getId() == rank.getId()){
                        rankGroupToUpdate = rankGroup;
                        break;
                    }
                }

                ChatRankGroup rankIndividual = null;

                for(ChatRankGroup rankGroupIndividual : repsPerRanks){
                    if(rankGroupIndividual.getRank().getId() == INDIVIDUAL_GROUP_ID){
                        rankIndividual = rankGroupIndividual;
                        break;
                    }
                }

                // Single picks made before filtering become an Individuals group at the front, so
                // they are sent with the rank groups.
                if(rankIndividual == null && selectedIndividualReps.size() > 0){
                    ChatRankGroup rankGroup = new ChatRankGroup(new Rank(INDIVIDUAL_GROUP_ID,INDIVIDUAL_GROUP_NAME), selectedIndividualReps);
                    repsPerRanks.add(0,rankGroup);
                }

                // A new group gets a copy of the working picks, since tempSelectedMembersFromRank
                // is cleared when the next rank sheet opens; an existing group has its members
                // replaced in place.
                if(tempSelectedMembersFromRank.size() > 0){
                    if(rankGroupToUpdate == null){
                        ChatRankGroup rankGroup = new ChatRankGroup(rank, new ArrayList<ChatMember>(tempSelectedMembersFromRank));

                        repsPerRanks.add(rankGroup);
                    }else{
                        rankGroupToUpdate.getReps().clear();
                        rankGroupToUpdate.getReps().addAll(tempSelectedMembersFromRank);
                    }
                }
                else if(rankGroupToUpdate != null){
                    if(rankGroupToUpdate.getRank().getId() == -1) //if individual list
                        selectedIndividualReps.clear();

                    repsPerRanks.remove(rankGroupToUpdate);
                }

                // Redraws the bar in group mode while any group remains; with none left it falls
                // to single mode, which clears repsPerRanks.
                onUpdateMembersFromGroupSelected();

                bottomSheetNewRankDetails.dismiss();
            }
        });

        // Same search toggle as the main list, acting on this sheet's views.
        ivSearchIcon.setOnClickListener(v -> {
            if (etSearch.getVisibility() == View.VISIBLE){
                cancelSearch(etSearch, true);
                etSearch.setVisibility(View.GONE);
                imgSearchCheck.setVisibility(View.GONE);
                rlFilter.setVisibility(View.VISIBLE);
                tvCountSelected.setVisibility(View.VISIBLE);
                rl_search_view.setBackground(null);
                ivSearchIcon.setBackground(ContextCompat.getDrawable(activity.get(), R.drawable.background_border_search));

            }else {
                etSearch.setVisibility(View.VISIBLE);
                imgSearchCheck.setVisibility(View.VISIBLE);
                rlFilter.setVisibility(View.GONE);
                tvCountSelected.setVisibility(View.GONE);
                rl_search_view.setBackground(ContextCompat.getDrawable(activity.get(), R.drawable.background_border_search));
                ivSearchIcon.setBackground(null);
                etSearch.requestFocus();
                isSearching = true;
            }
        });
        tvCancel.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                bottomSheetNewRankDetails.dismiss();
            }
        });

        imgSearchCheck.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                cancelSearch(etSearch, true);
                etSearch.setVisibility(View.GONE);
                imgSearchCheck.setVisibility(View.GONE);
                rlFilter.setVisibility(View.VISIBLE);
                tvCountSelected.setVisibility(View.VISIBLE);
                rl_search_view.setBackground(null);
                ivSearchIcon.setBackground(ContextCompat.getDrawable(activity.get(), R.drawable.background_border_search));
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity.get(), LinearLayoutManager.VERTICAL, false);
        rvRepList.setLayoutManager(layoutManager);

        // Checking a row adds it to the working picks and unchecking removes it through equals;
        // the count follows the list size.
        adapterMembersPerRank = new ChatNewMembersListAdapter(activity.get(), r -> {
            if (r.getIsChecked() == 1){
                tempSelectedMembersFromRank.add(r);
            }
            else
                tempSelectedMembersFromRank.remove(r);
            tvCountSelected.setText(String.format(SELECTED_LBL, tempSelectedMembersFromRank.size()));
        });
        rvRepList.setHasFixedSize(true);
        rvRepList.setAdapter(adapterMembersPerRank);

        // Per-rank paging uses the applied level and this rank's id; as in the main list, the
        // index moves first and is stepped back on failure.
        rvRepList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                          @Override
                                          public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                              super.onScrollStateChanged(recyclerView, newState);

                                              boolean scrollEnd = !recyclerView.canScrollVertically(1);

                                              if (scrollEnd && newState == 0) {
                                                  if (maxIndexPerRank != currentIndexPerRank) {
                                                      currentIndexPerRank += 1;
                                                      Lib.ShowProgress(activity.get());

                                                      getMembers(currentIndexPerRank, selectedMaxLevel, Integer.toString(rank.getId()), new NewChatFlowHelper.RepsListener() {
                                                          @Override
                                                          public void onSuccess(JSONObject jsonObject) {
                                                              Lib.RemoveProgress();
                                                              try {
                                                                  MembersInfo membersInfo = parseMembersInfo(jsonObject);

                                                                  maxIndexPerRank = membersInfo.getMaxIndex();

                                                                  // New members are appended, the headers rebuilt, and
                                                                  // the working picks marked checked again in the new
                                                                  // rows.
                                                                  membersFromRank.addAll(membersInfo.getMemberList());

                                                                  ArrayList<Object> finalMembersWithLabel = membersWithLabel(membersFromRank);

                                                                  for(ChatMember selectedReps : tempSelectedMembersFromRank){
                                                                      if(finalMembersWithLabel.contains(selectedReps)){
                                                                          int index = finalMembersWithLabel.indexOf(selectedReps);
                                                                          ((ChatMember) finalMembersWithLabel.get(index)).setIsChecked(1);
                                                                      }
                                                                  }

                                                                  if (finalMembersWithLabel != null) {
                                                                      if (finalMembersWithLabel.size() > 0) {
                                                                          adapterMembersPerRank.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                                                                              @Override
                                                                              public void onChanged() {
                                                                                  adapterMembersPerRank.unregisterAdapterDataObserver(this);
                                                                                  layoutManager.scrollToPositionWithOffset(0, 0);
                                                                              }
                                                                          });

                                                                          adapterMembersPerRank.setMemberList(finalMembersWithLabel);
                                                                      }
                                                                  }
                                                              } catch (Exception e) {
                                                                  e.printStackTrace();
                                                                  Lib.RemoveProgress();
                                                                  currentIndexPerRank -= 1;
                                                                  Snackbar.make(bottomSheetMain.rootView, "Could not load more members", Snackbar.LENGTH_SHORT).show();
                                                              }
                                                          }

                                                          @Override
                                                          public void onError(String error) {
                                                              Lib.RemoveProgress();
                                                              currentIndexPerRank -= 1;
                                                              Snackbar.make(bottomSheetNewRankDetails.rootView, "Could not load more members", Snackbar.LENGTH_SHORT).show();
                                                          }
                                                      });
                                                  }
                                              }
                                          }
                                      }
        );

        adapterMembersPerRank.setMemberList(membersWithLabel);

        // Each rank sheet is a new sheet stored in bottomSheetNewRankDetails, which Done and
        // Cancel dismiss.
        bottomSheetNewRankDetails = new CustomBottomSheetGenericView(activity.get(), null, false, false, view);
        bottomSheetNewRankDetails.show();
    }

    /**
     * Group mode when any rank group exists; otherwise the bar shows single picks.
     */
    private void onUpdateMembersFromGroupSelected(){
        updateSelectedInFilteredMembersDialog(repsPerRanks.size() > 0);
    }

    /**
     * Hands the groups, name and select-all flag to the listener before onStop sets the listener
     * field to null, then closes every sheet.
     */
    private void onCreateChat(ArrayList<ChatRankGroup> chatRankGroups,String chatName) {
        if(listener != null)
            listener.onSelectedReps(chatRankGroups, chatName,selectedAll);

        if(bottomSheetFilters != null)
            bottomSheetFilters.dismiss();
        if(bottomSheetNewGroupCreate != null)
            bottomSheetNewGroupCreate.dismiss();
        if(bottomSheetNewRankDetails != null)
            bottomSheetNewRankDetails.dismiss();
        if(bottomSheetMain != null)
            bottomSheetMain.dismiss();
        onStop();
    }

    /**
     * Direct-chat counterpart of the group version: notifies onSelectedRep, then closes every
     * sheet and stops.
     */
    private void onCreateChat(ChatMember selectedMember, String chatName) {
        if(listener != null)
            listener.onSelectedRep(selectedMember,chatName);

        if(bottomSheetFilters != null)
            bottomSheetFilters.dismiss();
        if(bottomSheetNewGroupCreate != null)
            bottomSheetNewGroupCreate.dismiss();
        if(bottomSheetNewRankDetails != null)
            bottomSheetNewRankDetails.dismiss();
        if(bottomSheetMain != null)
            bottomSheetMain.dismiss();
        onStop();
    }

    /**
     * Shared failure handler for the first-page, rank and filtered requests; the OK click expects
     * the clicked view's tag to hold the dialog it cancels.
     */
    final void onErrorResponse(){
        Lib.RemoveProgress();
        Lib.ShowAlertDialog(activity.get(), null, LocStringUtil.getString(activity.get(),R.string.ERROR_MSG), LocStringUtil.getString(activity.get(),R.string.OK_LBL_TAG),
                view -> ((Dialog) view.getTag()).cancel());
    }

    /**
     * Sends one members request of the chat-members type; unfiltered loads pass null level and
     * rank, and the filtered load passes page -1. The listener parameter here is the RepsListener,
     * not the field.
     */
    private void getMembers(int currentIndex, String maxLevel, String rankCat, RepsListener listener) {
        RequestObject requestObject = new RequestObject(ChatMembersMessage.create(currentIndex,rankCat,maxLevel),Constants.MsgTypeChatMembers);

        serviceApiHelperChatMembers = ServiceApiHelper.getInstance(activity.get());
        serviceApiHelperChatMembers.enqueue(requestObject, false, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject jsonObject) {
                if(listener != null) {
                    listener.onSuccess(jsonObject);
                }
            }

            @Override
            public void onMsgFailure(String s) {
                if(listener != null) {
                    listener.onError(s);
                }
            }

            // HTTP failure reaches the caller as onError with a null message, the same path as a
            // failed message.
            @Override
            public void onHttpFailure() {
                if(listener != null) {
                    listener.onError(null);
                }
            }
        });
    }

    /**
     * The Individuals group opens from the local single picks without a request, and only when
     * some exist; any other rank fetches its first page. The exclude flag is passed on as showAll.
     */
    private void getRepsFromRank(Rank rank,boolean exclude) {
        if(rank.getId() == INDIVIDUAL_GROUP_ID) {

            if(selectedIndividualReps.size() > 0){
                membersFromRank = new ArrayList<>(selectedIndividualReps);
                if(membersFromRank.size() > 0) {
                    displayRepsFromRankDialog(rank, exclude);
                }
            }
        }
        else {
            // Resets per-rank paging, so page 2 is next after this rank's first page.
            currentIndexPerRank=1;
            Lib.ShowProgress(activity.get());
            getMembers(currentIndexPerRank, selectedMaxLevel, Integer.toString(rank.getId()), new NewChatFlowHelper.RepsListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Lib.RemoveProgress();
                    try {
                        MembersInfo membersInfo = parseMembersInfo(jsonObject);

                        maxIndexPerRank = membersInfo.getMaxIndex();
                        // Replaces membersFromRank with the fetched page before the sheet is built
                        // from it.
                        membersFromRank = membersInfo.getMemberList();

                        if (membersFromRank == null || membersFromRank.size() < 0)
                            return;

                        displayRepsFromRankDialog(rank, exclude);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onErrorResponse();
                    }
                }

                @Override
                public void onError(String error) {
                    onErrorResponse();

                }
            });
        }
    }

    /**
     * Loads page 1 of the unfiltered list and records the paging limit, slider maximum and ranks;
     * the main sheet opens only if that page has members, otherwise progress is hidden and nothing
     * is shown.
     */
    private void getAllMembers() {
        currentIndexAll = 1;
        Lib.ShowProgress(activity.get());

        getMembers(currentIndexAll, null, null, new NewChatFlowHelper.RepsListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Lib.RemoveProgress();
                try {
                    MembersInfo membersInfo = parseMembersInfo(jsonObject);

                    maxIndexAll = membersInfo.getMaxIndex();
                    maxLevelAll = membersInfo.getMaxLevel();
                    totalPerRequest = membersInfo.getMemberCount();
                    allRanks = membersInfo.getRanks();

                    if(membersInfo.getMemberList().size() > 0)
                        displayNewChatDialog(membersInfo.getMemberList());

                } catch (Exception e) {
                    e.printStackTrace();
                    onErrorResponse();
                }
            }

            @Override
            public void onError(String error) {
                onErrorResponse();
            }
        });

    }

    /**
     * Requests members matching the applied level and rank list, then groups them by rank for the
     * filtered results sheet.
     */
    private void getFilteredMembers(){
        Lib.ShowProgress(activity.get());
        getMembers(-1, selectedMaxLevel,selectedRanks, new NewChatFlowHelper.RepsListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Lib.RemoveProgress();
                try {
                    MembersInfo membersInfo = parseMembersInfo(jsonObject);

                    ArrayList<ChatMember> members = membersInfo.getMemberList();

                    ArrayList<ChatRankGroup> chatRankGroups = new ArrayList<>();

                    //sort by rank
                    Collections.sort(members, new Comparator<ChatMember>() {
                        @Override
                        public int compare(ChatMember p1, ChatMember p2) {
                            return p1.getRank().compareTo(p2.getRank());
                        }
                    });

                    // Groups follow the sorted allRanks order; every selected rank gets a group,
                    // even when empty, and members with an empty rank are skipped.
                    for(Rank rank : allRanks){
                        final String rankId = Integer.toString(rank.getId());
                        if (selectedRanksArray.contains(rankId) || tempSliderSelectedRanksArray.contains(rankId)) {
                            ArrayList<ChatMember> cat = new ArrayList<>();
                            for(ChatMember chatMember : members){
                                if(chatMember.getRank()!= null && !chatMember.getRank().isEmpty()) {
                                    // The rank string must parse as an integer; a bad value throws
                                    // and ends in onErrorResponse.
                                    if (Integer.parseInt(chatMember.getRank()) == rank.getId())
                                        cat.add(chatMember);
                                }
                            }

                            chatRankGroups.add(new ChatRankGroup(rank,cat));
                        }
                    }

                    // When no selected rank matches a known rank, no groups are built and the
                    // sheet is not shown.
                    if(chatRankGroups != null && chatRankGroups.size() > 0)
                        displayFilteredMembersDialog(chatRankGroups);

                } catch (Exception e) {
                    e.printStackTrace();
                    onErrorResponse();
                }
            }

            @Override
            public void onError(String error) {
                onErrorResponse();
            }
        });

    }

    /**
     * Redraws the filtered sheet's selection bar: group mode shows one chip per group with the sum
     * of their members, so groups of 2 and 3 show 5; single mode empties repsPerRanks and shows
     * the single picks.
     */
    private void updateSelectedInFilteredMembersDialog(final boolean individualMode){
        if(rvSelectedMembers != null){
            if(individualMode) {
                int total = 0;
                for(ChatRankGroup rankGroup : repsPerRanks)
                    total += rankGroup.getReps().size();

                if(repsPerRanks.size() > 0)
                    parentSelectedMembers.setVisibility(View.VISIBLE);
                else
                    parentSelectedMembers.setVisibility(View.GONE);

                tvCountSelected.setText(String.format(SELECTED_LBL, total));

                // Tapping a group chip reopens that rank with its committed picks checked, since
                // showAll is false.
                ChatCategorySelectedListAdapter adapterCategorySelected = new ChatCategorySelectedListAdapter(r1 -> {
                    if(repsPerRanks.size() == 0)
                        parentSelectedMembers.setVisibility(View.GONE);

                    getRepsFromRank(r1.getRank(), false);
                });

                rvSelectedMembers.setHasFixedSize(true);
                rvSelectedMembers.setLayoutManager(new LinearLayoutManager(activity.get(), LinearLayoutManager.HORIZONTAL, false));
                rvSelectedMembers.setAdapter(adapterCategorySelected);

                adapterCategorySelected.setChatRankGroupList(repsPerRanks);
            }
            else{
                repsPerRanks.clear();

                if(selectedIndividualReps.size() > 0)
                    parentSelectedMembers.setVisibility(View.VISIBLE);
                else
                    parentSelectedMembers.setVisibility(View.GONE);

                // Removing a chip here updates the picks and the count; the adapter holds the same
                // list object, so the removal shows in its data.
                ChatNewMembersSelectedListAdapter adapterChatMemberSelected = new ChatNewMembersSelectedListAdapter(activity.get(), r -> {
                    selectedIndividualReps.remove(r);

                    if(selectedIndividualReps.size() == 0)
                        parentSelectedMembers.setVisibility(View.GONE);

                    tvCountSelected.setText(String.format(SELECTED_LBL, selectedIndividualReps.size()));
                });

                rvSelectedMembers.setHasFixedSize(true);
                rvSelectedMembers.setLayoutManager(new LinearLayoutManager(activity.get(), LinearLayoutManager.HORIZONTAL, false));
                rvSelectedMembers.setAdapter(adapterChatMemberSelected);

                adapterChatMemberSelected.setMemberList(selectedIndividualReps);
            }
        }
    }

    /**
     * Sorts the input list in place, ignoring case, by "first last". It then puts an upper-case
     * initial header before the first member of each letter. For example, [bob, Ann, andy] becomes
     * ["A", andy, Ann, "B", bob]. A member with an empty first name gets no header.
     */
    public static ArrayList<Object> membersWithLabel(ArrayList<ChatMember> chatMembers) {
        ArrayList<Object> membersWithLabel = new ArrayList<>();

        // Null input yields an empty list; fewer than two members skips the sort.
        if (chatMembers != null) {
            if (chatMembers.size() > 1) {
                Collections.sort(chatMembers, (p1, p2) ->
                    (p1.getFirstName().toLowerCase()+" "+p1.getLastName().toLowerCase())
                            .compareTo(p2.getFirstName().toLowerCase()+" "+p2.getLastName().toLowerCase()));
            }

            for (int i = 0; i < chatMembers.size(); i++) {
                final ChatMember member = chatMembers.get(i);
                // An empty first name gives no initial; digits or symbols are kept as they are.
                final String firstNameAlpha = member.getFirstName().isEmpty() ? "" : String.valueOf(member.getFirstName().charAt(0)).toUpperCase();

                // contains calls the header string's equals, which never matches a ChatMember, so
                // only earlier headers count; since the list is sorted, each letter's header is
                // added once.
                if (!firstNameAlpha.isEmpty() && !membersWithLabel.contains(firstNameAlpha.toUpperCase())) {
                    membersWithLabel.add(firstNameAlpha);
                }
                membersWithLabel.add(member);
            }
        }

        return membersWithLabel;
    }

    /**
     * Turns one members response into MembersInfo: MaxIndex and MaxLevel default to 0, missing
     * member fields take empty or 0 values, and the member list comes back sorted by name.
     */
    final MembersInfo parseMembersInfo(JSONObject jsonObject) throws Exception {
        ArrayList<Object> membersWithLabel = new ArrayList<>();
        ArrayList<ChatMember> chatMembers = new ArrayList<>();
        ArrayList<Rank>  ranks = new ArrayList<>();

        int maxIndex = 0;
        int maxLevel = 0;

        if (jsonObject.has("MaxIndex"))
            maxIndex = jsonObject.getInt("MaxIndex");

        if(jsonObject.has("Ranks")) {
            try {
                // The rank map is rebuilt only when the response has Ranks; responses without them
                // use the map from the last response that had them.
                allRanksMap.clear();
                JSONArray array = jsonObject.getJSONArray("Ranks");

                for (int i = 0; i < array.length(); i++) {

                    JSONObject ranksObject = array.getJSONObject(i);

                    Rank rank =   new Gson().fromJson(ranksObject.toString(), Rank.class);
                    ranks.add(rank);
                    allRanksMap.put(rank.getId(),rank.getText());
                }
                Collections.sort(ranks);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        int totalMembers = 0;

        if (jsonObject.has("Members")) {
            JSONArray array = jsonObject.getJSONArray("Members");

            if (array.length() > 0) {
                // The member count is the size of this page's array, not a total across pages.
                totalMembers = array.length();

                for (int i = 0; i < array.length(); i++) {

                    JSONObject memberObject = array.getJSONObject(i);

                    String firstName = "";

                    try {
                        firstName = memberObject.getString("FirstName");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String lastName = "";

                    try {
                        lastName = memberObject.getString("LastName");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String loginId = "";

                    try {
                        loginId = memberObject.getString("LoginId");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String image = "";

                    try {
                        image = memberObject.getString("Image");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int hasApp = 0;

                    try {
                        hasApp = memberObject.getInt("HasApp");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int level = 0;

                    try {
                        level = memberObject.getInt("Level");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String rank = "";

                    try {
                        rank = memberObject.getString("Rank");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A member with a missing or non-numeric Rank makes parseInt throw, and the
                    // whole parse fails to the caller; an unknown id gives a null rank text.
                    String rankText = allRanksMap.get(Integer.parseInt(rank));

                    ChatMember chatMember = new ChatMember(firstName, lastName, loginId, image, hasApp, level, rank,rankText);
                    chatMembers.add(chatMember);
                }

                // membersWithLabel sorts chatMembers in place, so the member list in the result is
                // in name order too.
                membersWithLabel = membersWithLabel(chatMembers);
            }
        }

        if (jsonObject.has("MaxLevel")) {
            String strlevel = jsonObject.getString("MaxLevel");

            // A blank MaxLevel keeps the default of 0.
            if (!strlevel.trim().isEmpty()) {
                maxLevel = Integer.parseInt(strlevel);
            }
        }

        return new MembersInfo(ranks,chatMembers,membersWithLabel,maxIndex,maxLevel,totalMembers);
    }

    /**
     * Callback for one getMembers request: onSuccess gets the raw response and onError gets the
     * failure message, which is null for an HTTP failure.
     */
    interface RepsListener {
        void onSuccess(JSONObject jsonObject);
        void onError(String error);
    }
    /**
     * Setting the text to empty fires the watchers, so the list filter is reapplied with no text;
     * the keyboard is hidden only when resetItems is true.
     */
    private void cancelSearch(CustomEditText searchView, boolean resetItems) {
        final FragmentActivity activity = this.activity.get();

        if(resetItems)
            Lib.hideSoftKeyboard(activity, searchView);
        searchView.setText("");

        isSearching = false;
    }

    /**
     * Receives the result of the flow: onSelectedReps for a group, whose name is empty when adding
     * members, and onSelectedRep for a direct chat with one member.
     */
    public interface NewChatFlowHelperListener {
        void onSelectedReps(ArrayList<ChatRankGroup> chatRankGroups, String chatName,boolean isSelectedAll);
        void onSelectedRep(ChatMember chatMember, String chatName);
    }
}
