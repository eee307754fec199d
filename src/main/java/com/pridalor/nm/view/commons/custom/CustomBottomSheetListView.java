/*
 * Shows a selectable list in a bottom sheet built from the shared bottom-sheet layout, optionally
 * with search, a title and a caller view above the list. The constructor stores its arguments,
 * looks up the views, hides the right-hand action area and calls setBottomSheetListViews. That
 * method creates the SelectableListAdapter and wires item clicks, the search controls and the
 * close icon. The cancelable BottomDialog is built only after that. An item click marks the row,
 * reports the index to the listener and dismisses the sheet; dismiss ends with onDestroyView,
 * which nulls every field.
 */
package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CustomBottomSheetListView {
    private SelectableListAdapter recycleAdapter;
    /**
     * These flags are boxed so onDestroyView can set them to null along with the other fields.
     */
    private Boolean isSearchable;
    private Boolean shouldCloseAfterSelection;
    private Boolean isDividerVisible = false;
    private Integer defaultPos;
    private WeakReference<FragmentActivity> context;

    private OnCustomBottomSheetListDialogFragmentListener bottomSheetListener;

    private View closeView;
    private LinearLayout replaceableViewList;
    private View rootView;
    private View searchParent;
    private CustomEditText etSearch;
    private FrameLayout replaceableTopView;
    private RecyclerView listView;
    private TextView titleView;
    private View topView;
    private String title;
    private ArrayList<String> itemLabels;
    private ArrayList<SelectableListAdapter.ListItemSubLabel> itemSubLabels;
    private ArrayList<SelectableListAdapter.ListItemIcons> itemIcons;
    private View drawableClose;
    private BottomDialog bottomDialog;
    /**
     * Shared by the item-click delay and the keyboard-close delay; each use replaces it with a new
     * Handler bound to the calling thread's Looper.
     */
    private Handler delayHandler;
    private View rlParentSearch;
    private ImageView drawableSearch;


    /**
     * itemSubLabels and itemIcons go straight to the adapter with itemLabels. defaultPos
     * preselects a row only when it is in range. If setup throws, the exception is printed and
     * bottomDialog stays null, so show() does nothing.
     */
    public CustomBottomSheetListView(FragmentActivity context, View topView, String title, ArrayList<String> itemLabels, ArrayList<SelectableListAdapter.ListItemSubLabel> itemSubLabels, ArrayList<SelectableListAdapter.ListItemIcons> itemIcons, boolean isSearchable, boolean shouldCloseAfterSelection, boolean isDividerVisible, Integer defaultPos, OnCustomBottomSheetListDialogFragmentListener bottomSheetListener) {
        try {
            this.context = new WeakReference<>(context);
            this.topView = topView;
            this.title = title;
            this.itemLabels = itemLabels;
            this.itemSubLabels = itemSubLabels;
            this.itemIcons = itemIcons;
            this.bottomSheetListener = bottomSheetListener;
            this.isSearchable = isSearchable;
            this.shouldCloseAfterSelection = shouldCloseAfterSelection;
            this.isDividerVisible = isDividerVisible;
            this.defaultPos = defaultPos;

            rootView = View.inflate(this.context.get(), R.layout.fragment_bottom_sheet_dialog, null);

            closeView = rootView.findViewById(R.id.iv_close_bottom_sheet);
            replaceableViewList = rootView.findViewById(R.id.ll_replaceable_main_view_list);
            searchParent = rootView.findViewById(R.id.rl_search);
            etSearch = rootView.findViewById(R.id.et_search_list);
            replaceableTopView = rootView.findViewById(R.id.fl_replaceable_top_view);
            listView = rootView.findViewById(R.id.list_view);
            titleView = rootView.findViewById(R.id.tv_title);
            drawableClose = rootView.findViewById(R.id.img_icon_search_check);
            rlParentSearch = rootView.findViewById(R.id.layout_parent_search);
            drawableSearch = rootView.findViewById(R.id.img_icon_search);


            // The list sheet shows no right-side actions, so that area is hidden before the views
            // are filled.
            rootView.findViewById(R.id.rl_right_actions).setVisibility(View.GONE);

            setBottomSheetListViews();

            // Built after the views are filled. Unlike the generic sheet this one is cancelable,
            // and the builder is told whether search is on.
            bottomDialog = new BottomDialog.Builder(this.context.get())
                    .setCustomView(rootView)
                    .setIsSearchable(isSearchable)
                    .setListener(this::dismiss)
                    .setCancelable(true)
                    .build();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        if (bottomDialog != null) {
            bottomDialog.show();
        }
    }

    /**
     * Same keyboard-first flow as the generic sheet. Here, though, the delayed task calls
     * onDestroyView even when a second queued task finds bottomDialog already cleared.
     */
    public void dismiss() {
        if (bottomDialog != null) {

            try {
                if (rootView.findFocus() instanceof EditText) {
                    InputMethodManager imm = (InputMethodManager) context.get().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(rootView.findFocus().getWindowToken(), 0);
                    }

                    // Give the keyboard time to close before dismissing
                    delayHandler = new Handler();
                    delayHandler.postDelayed(() -> {
                        if (bottomDialog != null) {
                            bottomDialog.dismiss();
                        }

                        onDestroyView();
                    }, 500L);
                } else {
                    if (bottomDialog != null) {
                        bottomDialog.dismiss();
                    }

                    onDestroyView();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Also nulls the listener and the adapter, so a delayed click callback that runs after this
     * finds a null listener and skips the report.
     */
    public void onDestroyView() {
        closeView = null;
        replaceableViewList = null;
        etSearch = null;
        rlParentSearch = null;
        drawableSearch = null;
        searchParent = null;
        replaceableTopView = null;
        listView = null;
        titleView = null;
        rootView = null;
        recycleAdapter = null;
        context = null;
        topView = null;
        drawableClose = null;

        title = null;
        itemLabels = null;
        itemSubLabels = null;
        itemIcons = null;
        bottomSheetListener = null;
        defaultPos = null;
        isSearchable = null;
        shouldCloseAfterSelection = null;
        isDividerVisible = null;
        delayHandler = null;
        bottomDialog = null;
    }

    /**
     * Fills the sheet once, from the fields set by the constructor. The title is set when
     * non-empty and hidden when null or "". topView replaces any child of the top container only
     * when it is non-null.
     */
    private void setBottomSheetListViews() {
        replaceableViewList.setVisibility(View.VISIBLE);

        closeView.setOnClickListener(view -> this.dismiss());

        if (this.title != null && !this.title.isEmpty()) {
            titleView.setText(this.title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (this.topView != null) {
            replaceableTopView.removeAllViews();
            replaceableTopView.addView(this.topView);
        }

        // The list and adapter exist only when there is at least one label. With null or empty
        // labels the list is hidden and recycleAdapter stays null, so search actions skip
        // filtering.
        if (this.itemLabels != null && this.itemLabels.size() > 0) {
            listView.setVisibility(View.VISIBLE);


            int selectedPos = -1;
            // Out-of-range defaults fall back to -1 (nothing selected). For example, with 3
            // labels, defaultPos 1 selects row 1, while 3 or -2 give -1.
            if (defaultPos != null && defaultPos >= 0 && defaultPos < itemLabels.size()) {
                selectedPos = defaultPos;
            }

            DividerItemDecoration decorator = new DividerItemDecoration(context.get(),  DividerItemDecoration.VERTICAL);
            Drawable drawable;
            if (isDividerVisible) {
                drawable = ContextCompat.getDrawable(context.get(), R.drawable.background_recycler_divider);
            } else {
                drawable = ContextCompat.getDrawable(context.get(), R.drawable.background_recycler_divider_transparent);
            }

            // If the drawable lookup returns null, the decoration keeps its own default divider.
            if (drawable != null) {
                decorator.setDrawable(drawable);
            }

            listView.setHasFixedSize(true);
            listView.addItemDecoration(decorator);
            listView.setLayoutManager(new LinearLayoutManager(this.context.get(), LinearLayoutManager.VERTICAL, false));
            recycleAdapter = new SelectableListAdapter(this.itemLabels, this.itemSubLabels, this.itemIcons, selectedPos);

            // The adapter reports two values: pos is passed to setSelectedPos to mark the row, and
            // clickedIndex is what the caller's listener receives.
            recycleAdapter.setListener((pos, clickedIndex) -> {
                try {
                    recycleAdapter.setSelectedPos(pos);
                    // With shouldCloseAfterSelection, the listener call and dismiss run 200 ms
                    // after the row is marked; otherwise both run at once. Either branch dismisses
                    // the sheet after a click.
                    if (shouldCloseAfterSelection) {
                        delayHandler = new Handler();
                        delayHandler.postDelayed(() -> {
                            if (bottomSheetListener != null) {
                                bottomSheetListener.onItemClicked(clickedIndex);
                            }

                            this.dismiss();
                        }, 200L);
                    } else {
                        if (bottomSheetListener != null) {
                            bottomSheetListener.onItemClicked(clickedIndex);
                        }
                        this.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            listView.setAdapter(recycleAdapter);

        } else {
            listView.setVisibility(View.GONE);
        }

        // Search controls are wired only for searchable sheets; otherwise the whole search row is
        // hidden.
        if (isSearchable) {

            searchParent.setVisibility(View.VISIBLE);

            // Only the keyboard's search action filters, using the current text, and hides the
            // keyboard. Returning true consumes it; every other action falls through with false.
            etSearch.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String strVal = etSearch.getText().toString();
                    if (recycleAdapter != null) {
                        this.recycleAdapter.filter(strVal);
                    }
                    Lib.hideSoftKeyboard(context.get(), etSearch);
                    return true;
                }
                return false;
            });

            // The back key inside the search field resets search through the same handler as the
            // clear icon.
            etSearch.setBackKeyI(drawableClose::performClick);

            // Resets search: clears the text, drops the selection to -1, unfilters with "", hides
            // the keyboard and field, and moves the border from the search row to the search icon.
            drawableClose.setOnClickListener(view -> {
                etSearch.setText("");
                if (recycleAdapter != null) {
                    recycleAdapter.setSelectedPos(-1);
                    recycleAdapter.filter("");
                }

                Lib.hideSoftKeyboard(context.get(), etSearch);

                etSearch.setVisibility(View.GONE);
                drawableClose.setVisibility(View.GONE);
                rlParentSearch.setBackground(null);
                drawableSearch.setBackground(ContextCompat.getDrawable(context.get(), R.drawable.background_border_search));
            });

            // The search icon toggles. When the field is open it acts as the clear icon. When
            // closed it shows the field and close icon, focuses the field, opens the keyboard and
            // moves the border to the search row.
            drawableSearch.setOnClickListener(view -> {
                if (etSearch.getVisibility() == View.VISIBLE) {
                    drawableClose.performClick();
                } else {
                    etSearch.setVisibility(View.VISIBLE);
                    drawableClose.setVisibility(View.VISIBLE);

                    etSearch.requestFocus();
                    InputMethodManager imm = (InputMethodManager) context.get().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // SHOW_FORCED asks the keyboard to open even though the field has only
                        // just become visible.
                        imm.showSoftInput(etSearch, InputMethodManager.SHOW_FORCED);
                    }

                    rlParentSearch.setBackground(ContextCompat.getDrawable(context.get(), R.drawable.background_border_search));
                    drawableSearch.setBackground(null);
                }
            });

        } else {
            searchParent.setVisibility(View.GONE);
        }
    }

    public interface OnCustomBottomSheetListDialogFragmentListener {
        void onItemClicked(int clickedIndex);
    }

    /**
     * Returns null when no labels were given, or after onDestroyView.
     */
    public SelectableListAdapter getAdapter() {
        return recycleAdapter;
    }
}
