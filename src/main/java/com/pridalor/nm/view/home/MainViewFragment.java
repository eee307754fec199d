/*
 * Builds the home screen from two child fragments, banners and cards, placed into their frames in
 * setViews and refreshed together by pull-to-refresh or a branding change. It keeps a snapshot of
 * the global banner counter so the owner can call checkBannerVersion and then updateOnlyBanner to
 * reload the banners alone. When onViewReady fires, stopLoading tells the registered listener once
 * and then marks the fragment ready.
 */
package com.pridalor.nm.view.home;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.home.banners.BannersFragment;
import com.pridalor.nm.view.home.cards.CardsFragment;

/**
 * -------------------------------------------------------------
 * This implementation controls the Home Page Layout - banners
 * and cards with pull-to-refresh
 * -------------------------------------------------------------
 */

public class MainViewFragment extends ExtFragment implements CardsFragment.CardsFragmentListener {
    /**
     * Snapshot of Globals.newBanner, taken when the view is created and again in updateOnlyBanner.
     */
    public int localBannerCount = 0;
    private FragmentActivity activity;
    private CardsFragment cardsFragment;
    private BannersFragment bannersFragment;
    private int posY = 0;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NestedScrollView nestedScrollView;
    private MainViewFragmentListener listener;

    public static MainViewFragment newInstance() {
        return new MainViewFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_home_view, container, false);
        localBannerCount = Globals.newBanner;
        setViews();
        return parentView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onDestroyView() {
        // After the child fragments are dropped here, updateBranding and updateOnlyBanner use them
        // without null checks, so they must only be called while the view exists.
        parentView = null;
        activity = null;

        bannersFragment = null;
        cardsFragment = null;

        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reads the current resources' configuration; both explicit night-mode states lead to
        // handleDarkMode, while an undefined state does nothing.
        switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_YES:
                handleDarkMode();
                break;
        }
    }

    @Override
    public void onViewReady() {
        stopLoading();
    }

    private void setViews() {
        onProgress();

        enableNavigation();

        bannersFragment = BannersFragment.newInstance();
        cardsFragment = CardsFragment.newInstance();
        // The cards fragment reports back through this fragment as its CardsFragmentListener.
        cardsFragment.setListener(this);


        swipeRefreshLayout = parentView.findViewById(R.id.swipe_refresh);
        changeTitleToolbar(null);
        // The brand colour is given three times so every step of the spinner's colour cycle uses
        // it.
        swipeRefreshLayout.setColorSchemeColors(Branding.clientColor, Branding.clientColor, Branding.clientColor);
        swipeRefreshLayout.setOnRefreshListener(
                () -> {
                    cardsFragment.onRefresh(true);
                    bannersFragment.onRefresh();
                    bannersFragment.updateBanner();

                    // The spinner is hidden as soon as these calls return, whether or not the
                    // children have finished loading.
                    swipeRefreshLayout.setRefreshing(false);
                }
        );

        // Each child goes in through its own transaction with a fade; replace removes any fragment
        // already in that frame, so a recreated view does not stack duplicates.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_banners, bannersFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();

        FragmentTransaction transaction2 = getChildFragmentManager().beginTransaction();
        transaction2.replace(R.id.frame_cards, cardsFragment);
        transaction2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction2.commit();
    }

    /**
     * Notifies the listener once and marks this view as ready
     */

    private void stopLoading() {
        try {
            // The listener is cleared after its first call, so repeated onViewReady calls notify
            // it at most once while onReady still runs every time; exceptions are printed and
            // swallowed.
            if (this.listener != null) {
                this.listener.onReady();
                this.listener = null;
            }

            onReady();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to update changed branding settings in the layout
     */

    @Override
    public void updateBranding() {
        super.updateBranding();
        cardsFragment.changeColorAddCards();
        cardsFragment.onRefresh(true);
        bannersFragment.updateBanner();
        bannersFragment.onRefresh();
        swipeRefreshLayout.setColorSchemeColors(Branding.clientColor, Branding.clientColor, Branding.clientColor);
    }

    /**
     * Refreshes only the banners, without refreshing the cards
     */

    public void updateOnlyBanner() {
        // Updating the snapshot first makes checkBannerVersion return false until
        // Globals.newBanner changes again: with a snapshot of 3 and a global value of 4 it returns
        // true, and after this call both are 4.
        localBannerCount = Globals.newBanner;
        bannersFragment.updateBanner();
        bannersFragment.onRefresh();
    }

    /**
     * @return true if the global banner count changed
     * since the banners were last refreshed here
     */

    public boolean checkBannerVersion() {
        return Globals.newBanner != localBannerCount;
    }

    public void scrollToTop() {

    }

    public void setListener(MainViewFragmentListener listener) {
        this.listener = listener;
    }

    private void handleDarkMode() {

    }

    public interface MainViewFragmentListener {
        void onReady();
    }
}
