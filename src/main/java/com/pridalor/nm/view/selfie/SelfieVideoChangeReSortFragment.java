/*
 * Lets the user reorder a list of media items by dragging rows, then hands the new order back
 * through a listener. newInstance packs the list into the arguments, and onCreateView reads it,
 * styles the toolbar and calls setSelfiesList. That method holds back the first item and gives the
 * rest to a MediaItemDragAdapter wired to an ItemTouchHelper. Each move in the adapter reports its
 * list to onNewSortedSelfies, which copies it into newSelfies. The save button then puts the
 * held-back item in front, passes the result to the listener and closes the fragment.
 */
package com.pridalor.nm.view.selfie;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.ItemMoveCallback;
import com.pridalor.nm.listener.StartDragListener;
import com.pridalor.nm.model.MediaItem;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.commons.custom.CustomColor;
import com.pridalor.nm.view.selfie.adapters.MediaItemDragAdapter;

import java.util.ArrayList;

public class SelfieVideoChangeReSortFragment extends ExtFragment implements StartDragListener,
        MediaItemDragAdapter.MediaItemDragAdapterListener {

    /**
     * Bundle key under which newInstance stores the list and onCreateView reads it back.
     */
    private static final String SELFIES = "SELFIES";
    private ArrayList<MediaItem> selfies = new ArrayList<>();
    /**
     * Latest order reported by the adapter, without the held-back first item; it stays empty until
     * a row has been moved.
     */
    private ArrayList<MediaItem> newSelfies = new ArrayList<>();
    private SelfieVideoChangeReSortFragmentListener listener;
    private ItemTouchHelper touchHelper;
    private TextView tvTitle;
    private FragmentActivity activity;
    private RecyclerView rvSelfies;
    private MediaItemDragAdapter adapter;
    /**
     * First item of the incoming list, kept out of the draggable rows.
     */
    private MediaItem plusItem;

    public interface SelfieVideoChangeReSortFragmentListener {
        void onNewSortedSelfies(ArrayList<MediaItem> list);
    }

    /**
     * The list travels in the arguments Bundle, so MediaItem must be Parcelable; the listener is
     * not part of the arguments and has to be set with setListener.
     */
    public static SelfieVideoChangeReSortFragment newInstance(ArrayList<MediaItem> selfies) {
        SelfieVideoChangeReSortFragment fragment = new SelfieVideoChangeReSortFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(SELFIES, selfies);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_selfie_video_change_re_sort, container, false);
        Bundle bundle = getArguments();
        // Items are appended to the existing list; with no arguments or no list, selfies stays
        // empty and setSelfiesList builds no adapter.
        if (bundle != null) {
            ArrayList<MediaItem> list = bundle.getParcelableArrayList(SELFIES);
            if (null != list) {
                selfies.addAll(list);
            }
        }
        rvSelfies = view.findViewById(R.id.rv_selfies);
        tvTitle = view.findViewById(R.id.tv_title);
        TextView tvActionTitle;
        ImageView ivBackButton;
        View viewBackButton, viewActionButton;

        View viewNavigation = view.findViewById(R.id.fl_navigation_toolbar);
        tvActionTitle = view.findViewById(R.id.tv_label);
        ivBackButton = view.findViewById(R.id.iv_back_icon);
        viewNavigation.setBackgroundColor(Branding.appTopToolbarColor);
        ImageViewCompat.setImageTintList(ivBackButton, ColorStateList.valueOf(Branding.appNavigationFontColor));
        tvTitle.setTextColor(Branding.appAccentColor);

        // activity is already set here because the lifecycle runs onAttach before onCreateView.
        tvTitle.setText(LocStringUtil.getString(activity, R.string.DRAG_VIDEOS_TO_ORDER_LBL_TAG));
        tvActionTitle.setText(LocStringUtil.getString(activity, R.string.SAVE_LBL_TAG));
        tvActionTitle.setTextColor(ContextCompat.getColor(activity, R.color.ltGray6));

        viewBackButton = view.findViewById(R.id.view_back);
        viewBackButton.setVisibility(View.VISIBLE);
        viewBackButton.setOnClickListener(view1 -> onBackPressed());
        viewActionButton = view.findViewById(R.id.view_action);
        viewActionButton.setOnClickListener(view1 -> onSaveChanges());
        // Runs after the views are looked up, since it needs rvSelfies.
        setSelfiesList();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // When the context is not a FragmentActivity, falls back to the hosting activity.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        } else {
            activity = getActivity();
        }
    }

    @Override
    public void onDestroy() {
        selfies = null;
        newSelfies = null;
        listener = null;
        touchHelper = null;
        activity = null;
        adapter = null;
        plusItem = null;
        rvSelfies = null;
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the night-mode bits from the current resources configuration; day and night both
        // lead to the same refresh.
        int currentNightMode = getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;

        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                handleDarkMode();
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                handleDarkMode();
                break;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        FragmentUtil.remove(activity);
    }

    /**
     * Called by the adapter when a row's drag handle is pressed; rows only exist once
     * setSelfiesList has built touchHelper along with the adapter.
     */
    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }

    /**
     * Copies the adapter's list instead of keeping a reference to it, so newSelfies only changes
     * when a move is reported again.
     */
    @Override
    public void onNewSortedSelfies(ArrayList<MediaItem> newSelfies) {
        this.newSelfies.clear();
        this.newSelfies.addAll(newSelfies);
    }

    /**
     * Rebinds every row and sets the title to the light variant of the accent color.
     */
    private void handleDarkMode() {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
        tvTitle.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());
    }

    public void setListener(SelfieVideoChangeReSortFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing until at least one move has filled newSelfies. Example: incoming [A, B, C]
     * keeps A aside and shows [B, C]; dragging C above B reports [C, B], and saving sends [A, C,
     * B] to the listener and then closes the fragment.
     */
    private void onSaveChanges() {
        if (null != newSelfies && newSelfies.size() > 0) {
            selfies = newSelfies;
            selfies.add(0, plusItem);
            if (null != listener) {
                listener.onNewSortedSelfies(selfies);
            }
            onBackPressed();
        }
    }

    /**
     * An empty list leaves the RecyclerView without a layout manager or an adapter.
     */
    private void setSelfiesList() {
        if (null != selfies && selfies.size() > 0) {
            // The first item is kept out of sorting and put back in front on save.
            plusItem = selfies.get(0);
            selfies.remove(0);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
            Drawable dividerDrawable = ContextCompat.getDrawable(activity, R.drawable.background_recycler_divider);
            if (null != dividerDrawable) {
                dividerItemDecoration.setDrawable(dividerDrawable);
            }
            rvSelfies.setHasFixedSize(true);
            rvSelfies.setLayoutManager(new LinearLayoutManager(activity));
            // The adapter copies selfies, so dragging reorders the adapter's own list and leaves
            // selfies unchanged.
            adapter = new MediaItemDragAdapter(selfies, this, this);
            // The callback turns drags on rvSelfies, once the helper below is attached, into move
            // events on the adapter.
            ItemTouchHelper.Callback callback = new ItemMoveCallback(adapter);
            touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(rvSelfies);
            rvSelfies.addItemDecoration(dividerItemDecoration);
            rvSelfies.setAdapter(adapter);
            onReady();
        }
    }

    /**
     * Shows a localized error alert with a single OK button.
     */
    public void onError() {
        Lib.ShowAlertDialog(activity, LocStringUtil.getString(activity, R.string.ERROR_LBL_TAG),
                LocStringUtil.getString(activity, R.string.ERROR_MSG),
                LocStringUtil.getString(activity, R.string.OK_LBL_TAG), null);
    }

    @Override
    public void updateBranding() {
        super.updateBranding();
        initBranding();
    }

    /**
     * Repeats the toolbar and title styling from onCreateView, looking the views up in parentView;
     * the title gets the plain accent color, not the light variant that handleDarkMode uses.
     */
    private void initBranding() {
        View navigationBar = parentView.findViewById(R.id.fl_navigation_toolbar);
        navigationBar.setBackgroundColor(Branding.appTopToolbarColor);
        ImageView backButton = parentView.findViewById(R.id.iv_back_icon);
        ImageViewCompat.setImageTintList(backButton, ColorStateList.valueOf(Branding.appNavigationFontColor));
        tvTitle.setTextColor(Branding.appAccentColor);
    }
}
