package com.pridalor.nm.view.deprecated;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnSwipeTouchListener;
import com.pridalor.nm.model.Banner;
import com.pridalor.nm.model.Files;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.custom.CustomColor;
import com.pridalor.nm.view.commons.custom.CustomDrawable;
import com.pridalor.nm.view.commons.custom.CustomViewPager;
import com.pridalor.nm.view.home.banners.adapters.ImageViewPagerAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeViewFragment extends ExtFragment {

    public static HomeViewFragment newInstance() {

        Bundle args = new Bundle();

        HomeViewFragment fragment = new HomeViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static HomeViewFragment newInstance(boolean forceShow) {

        Bundle args = new Bundle();

        HomeViewFragment fragment = new HomeViewFragment();
        // FORCE_SHOW skips the fade-out in setViews.
        args.putBoolean("FORCE_SHOW", forceShow);
        fragment.setArguments(args);
        return fragment;
    }

    private View header;
    private View headerContent;
    private RelativeLayout headerForGesture;
    private CustomViewPager mBannerViewPager;
    private RelativeLayout mRlBanners;
    private View col1LineV = null;
    private View mIndicator;
    private LinearLayout llIndicatorParent;
    private View mBannerTop = null;
    private View mBannerBottom = null;
    private boolean isBannerTransitionsStopped = false;
    private boolean isBannerTransitionsSetUp = false;
    private boolean hasAppUpdated = false;
    private boolean forceShow = false;

    private LinearLayout mainViewMenuItemsRow1;
    private LinearLayout mainViewMenuItemsRow2;
    private TextView mAlertBadge;
    private TextView txtUserName;

    private CoordinatorLayout fullMainView;
    private RelativeLayout topView;
    private ImageView bkgHeaderIV;
    private RelativeLayout homeMenuViewParent;
    private LinearLayout homeMenuViewWrapper;

    private ArrayList<Banner> mBannersList = new ArrayList<>();
    private FragmentActivity activity;
    private ImageViewPagerAdapter mBannerAdapter;
    private OnSwipeTouchListener onSwipeTouchListener;
    private MainViewFragmentListener listener;

    /**
     * Milliseconds. Used until a banner supplies its own delay.
     */
    private int delayTimeBanner = 10000;
    private int mainViewLblFontSize = 18;
    /**
     * Lower bound for shrinking the labels, in dp.
     */
    private int mainViewLblMinFontSize = 10;
    private int fullWindowHeight = 0;
    private int headerHeight = 0;
    private int brandLogoHeight = 0;
    private int brandLogoTopHeight = 0;
    private int brandLogoBottomHeight = 0;
    private int homeMenuParentHeight = 0;
    private int homeMenuWrapperHeight = 0;
    private int pageIndicatorHeight = 0;
    private int remainingSpaceHeight = 0;
    private List<List<TextView>> mainViewLblTVs = new ArrayList<>();
    private ArrayList<ArrayList<LinearLayout>> mainViewButtons = new ArrayList<>();
    private ArrayList<TextView> mainViewMenuLabels = new ArrayList<>();

    private Handler handler = new Handler();
    private Runnable runnable;
    private ViewTreeObserver.OnGlobalLayoutListener treeObserverFullMainView;
    private ViewTreeObserver.OnGlobalLayoutListener treeObserverHeaderLogo;
    private ViewTreeObserver.OnGlobalLayoutListener treeObservermRlBanners;
    private ViewTreeObserver.OnGlobalLayoutListener treeObserverhomeMenuViewParent;

    /***********************************  Fragment LifeCycle **********************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            forceShow = args.getBoolean("FORCE_SHOW", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (activity == null) {
            activity = getActivity();
        }
        if (handler == null) {
            handler = new Handler();
        }

        parentView = inflater.inflate(R.layout.fragment_main_view, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        setViews();

        // activity comes from onAttach, or from getActivity() above when the view is rebuilt.
        onSwipeTouchListener = new OnSwipeTouchListener(activity) {
            @Override
            public void onSwipeRight() {
                if (activity instanceof StartupActivity) {
                    ((StartupActivity) activity).openLeftMenu();
                }
            }

            @Override
            public void onSwipeLeft() {
                if (activity instanceof StartupActivity) {
                    ((StartupActivity) activity).closeLeftMenu();
                }
            }
        };

        // Auto-slide runnable that moves back and forth instead of wrapping. The counter is 1
        // while moving forward and 0 while moving back. With three banners the pages go 0, 1, 2,
        // 1, 0, 1, and so on. It reposts itself only while a banner height is set and there are at
        // least two banners, so when either condition fails the slideshow stops until
        // setUpBannerTransitions posts it again.
        runnable = new Runnable() {

            int position = 0;
            int counter = 1;

            @Override
            public void run() {
                try {
                    if (Globals.bannerHeight > 0) {
                        if (mBannerViewPager != null && mBannerViewPager.getAdapter() != null && mBannersList.size() > 1) {

                            position = mBannerViewPager.getCurrentItem();

                            if (counter == 1) {
                                if ((position) < mBannersList.size() - 1) {
                                    position += 1;
                                } else {
                                    position -= 1;
                                    counter = 0;
                                }
                            } else {
                                if ((position) == 0) {
                                    position += 1;
                                    counter = 1;
                                } else {
                                    position -= 1;
                                }
                            }

                            mBannerViewPager.setCurrentItem(position, true);
                            // The wait before the next slide comes from the banner just shown. For
                            // example, an mAutoSlideDelaySec of 7 gives 7000 ms.
                            delayTimeBanner = (mBannersList.get(position).mAutoSlideDelaySec) * 1000;
                            handler.postDelayed(runnable, delayTimeBanner);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        onMsgAlertBadgeChange = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showAlertBadgeCount();
            }
        };

        onMsgImageClearCache = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Picasso.get().invalidate(Branding.backgroundImgBaseUrl + Branding.appLogoMain);
                Picasso.get().invalidate(Branding.backgroundImgBaseUrl + Branding.appLogoLowerBackground);
            }
        };

        onMsgPdfReady = new BroadcastReceiver() {
            @Override
            public void onReceive(Context taken_context, Intent intent) {
                // A missing or empty filename opens nothing, but the progress indicator is removed
                // anyway.
                CharSequence arg = intent.getCharSequenceExtra("MSG_PDF_READY_FILENAME_ARG");
                String filename = null;
                if (arg != null && arg.length() > 0)
                    filename = String.valueOf(arg);
                if (filename != null)
                    Lib.showPdfViaIntent(activity, filename);

                Lib.RemoveProgress();
            }
        };

        onAppUpdated = new BroadcastReceiver() {
            @Override
            public void onReceive(Context taken_context, Intent intent) {
                hasAppUpdated = true;
            }
        };

        IntentFilter intentFilterPdf = new IntentFilter("msgPdfFileReady");
        LocalBroadcastManager.getInstance(activity).registerReceiver(onMsgPdfReady, intentFilterPdf);

        IntentFilter intentFilterAlertBadge = new IntentFilter("MSG_ALERT_BADGE_CHANGE");
        LocalBroadcastManager.getInstance(activity).registerReceiver(onMsgAlertBadgeChange, intentFilterAlertBadge);

        IntentFilter intentFilterImageClearCache = new IntentFilter(Constants.IMAGE_CACHE_CLEAR);
        LocalBroadcastManager.getInstance(activity).registerReceiver(onMsgImageClearCache, intentFilterImageClearCache);

        IntentFilter intentFilterAppUpdated = new IntentFilter(Intent.ACTION_PACKAGE_REPLACED);
        LocalBroadcastManager.getInstance(activity).registerReceiver(onAppUpdated, intentFilterAppUpdated);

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
    public void onDestroyView() {

        // The receivers are unregistered and the listeners removed before activity and the views
        // are set to null, because these calls use them.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(onMsgAlertBadgeChange);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(onMsgPdfReady);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(onMsgImageClearCache);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(onAppUpdated);

        bkgHeaderIV.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserverHeaderLogo);
        fullMainView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserverFullMainView);
        mRlBanners.getViewTreeObserver().removeOnGlobalLayoutListener(treeObservermRlBanners);
        homeMenuViewParent.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserverhomeMenuViewParent);

        header = null;
        headerContent = null;
        headerForGesture = null;
        mBannerViewPager = null;
        mRlBanners = null;
        mIndicator = null;
        llIndicatorParent = null;
        mainViewMenuItemsRow1 = null;
        mainViewMenuItemsRow2 = null;
        mAlertBadge = null;
        txtUserName = null;
        fullMainView = null;
        bkgHeaderIV = null;
        homeMenuViewParent = null;
        homeMenuViewWrapper = null;
        col1LineV = null;
        mBannerTop = null;
        mBannerBottom = null;
        mBannersList = null;
        mainViewLblTVs = null;
        mainViewButtons = null;
        mainViewMenuLabels = null;
        mBannerAdapter = null;
        handler = null;
        onSwipeTouchListener = null;
        runnable = null;
        treeObserverFullMainView = null;
        treeObserverHeaderLogo = null;
        treeObservermRlBanners = null;
        treeObserverhomeMenuViewParent = null;
        onMsgAlertBadgeChange = null;
        onMsgImageClearCache = null;
        onMsgPdfReady = null;
        onAppUpdated = null;
        parentView = null;
        activity = null;
        topView = null;

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the app was updated, handleUpgrade rebuilds the views. The banner transitions then
        // restart through the layout listeners instead of here.
        if (!handleUpgrade()) {
            if (isBannerTransitionsStopped) {
                setUpBannerTransitions();
                isBannerTransitionsStopped = false;
            }

            showAlertBadgeCount();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes any pending slide and marks the transitions as stopped, so onResume posts them
        // again.
        if (handler != null) {
            handler.removeCallbacks(runnable);
            isBannerTransitionsStopped = true;
            isBannerTransitionsSetUp = false;
        }
    }

    /**************************************** Dark Mode *************************************************/

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Only the explicit night and day modes repaint. An undefined mode is ignored.
        switch (nightModeFlags){
            case Configuration.UI_MODE_NIGHT_YES:
            case Configuration.UI_MODE_NIGHT_NO:
                handleDarkMode();
                break;
        }
    }

    private void handleDarkMode() {
        try {
            StartupActivity.setColorToImages(homeMenuViewParent);
            // user image
            View mImgUser = parentView.findViewById(R.id.img_user);
            StartupActivity.setColorToImage(mImgUser);

            ViewGroup mToolbarGroup = parentView.findViewById(R.id.toolbar);
            StartupActivity.setAlphaToImages(mToolbarGroup);

            ViewGroup mBannersGoup = parentView.findViewById(R.id.rl_banners);
            StartupActivity.setAlphaToImages(mBannersGoup);

            StartupActivity.setAlphaToImage(bkgHeaderIV);

            int colorLightBottom = CustomColor.make(Branding.mainViewBottomBackgroundColor).getLightColor();
            fullMainView.setBackgroundColor(colorLightBottom);

            int colorLightTop = CustomColor.make(Branding.mainViewTopBackgroundColor).getLightColor();
            topView.setBackgroundColor(colorLightTop);
            header.setBackgroundColor(colorLightTop);

            if (mAlertBadge != null) {
                CustomDrawable mAlertBadgeBackgroundChallenge = null;
                try {
                    mAlertBadgeBackgroundChallenge = new CustomDrawable(
                            CustomColor.make(ContextCompat.getColor(activity, R.color.darkRed)).getLightColor(),
                            Lib.converDpToPixel(activity,25),
                            Lib.converDpToPixel(activity,25),
                            Lib.converDpToPixel(activity,25)
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the drawable could not be built, the badge keeps its current background.
                if (mAlertBadgeBackgroundChallenge != null) {
                    mAlertBadge.setBackground(mAlertBadgeBackgroundChallenge);
                }
                mAlertBadge.setTextColor(CustomColor.make(Color.WHITE).getWhiteColor());

                txtUserName.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());
            }

            if (mainViewMenuLabels != null && mainViewMenuLabels.size() > 0) {
                for (TextView tv : mainViewMenuLabels) {
                    if (tv != null) {
                        if (ContextCompat.getColor(activity, R.color.black_common) != 0) {
                            tv.setTextColor(CustomColor.make(ContextCompat.getColor(activity, R.color.black_common)).getDarkColor());
                        } else {
                            tv.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*************************************** Handle Upgrade *****************************************/

    private boolean handleUpgrade() {

        if (hasAppUpdated) {

            hasAppUpdated = false;

            setViews();

            return true;
        }

        return false;
    }

    /*************************************** Views and Measurements *************************************/

    private void setViews() {

        header = parentView.findViewById(R.id.toolbar);
        headerContent = parentView.findViewById(R.id.toolbar_content);
        headerForGesture = parentView.findViewById(R.id.rl_header_remaining);
        mBannerViewPager = parentView.findViewById(R.id.view_pager);
        mRlBanners = parentView.findViewById(R.id.bannerRL);
        mIndicator = parentView.findViewById(R.id.indicator);
        llIndicatorParent = parentView.findViewById(R.id.ll_indicator_parent);
        mainViewMenuItemsRow1 = parentView.findViewById(R.id.row1LL);
        mainViewMenuItemsRow2 = parentView.findViewById(R.id.row2LL);
        fullMainView = parentView.findViewById(R.id.cl_full_main_view);
        bkgHeaderIV = parentView.findViewById(R.id.bkg_header);
        homeMenuViewParent = parentView.findViewById(R.id.rl_main_menu_parent);
        homeMenuViewWrapper = parentView.findViewById(R.id.ll_main_view_wrapper);
        txtUserName = parentView.findViewById(R.id.txt_user_name);
        topView = parentView.findViewById(R.id.rl_top);

        if (!forceShow) {
            startFadeAnimation();
        }

        setBrandingImagesAndColors();

        // Reset so that a rebuild waits for a fresh logo measurement before laying out the banner
        // again.
        brandLogoHeight = 0;
        isBannerTransitionsSetUp = false;

        /** Listen for the window size to be set. */
        treeObserverFullMainView = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // add touch listener to whole screen view for sliding menu
                headerForGesture.setOnTouchListener(onSwipeTouchListener);

                // get whole screen view's measurements
                fullWindowHeight = fullMainView.getHeight();

                // get full screen's header view measurements
                headerHeight = header.getHeight();

                // get full screen's logo view measurements
                brandLogoHeight = bkgHeaderIV.getHeight();

                // get full screen's home menu view measurements
                homeMenuParentHeight = homeMenuViewParent.getHeight();

                homeMenuWrapperHeight = homeMenuViewWrapper.getHeight();

                brandLogoTopHeight = parentView.findViewById(R.id.view_brand_top).getHeight();

                brandLogoBottomHeight = parentView.findViewById(R.id.view_brand_bottom).getHeight();

                pageIndicatorHeight = llIndicatorParent.getHeight();

                // This listener needs the four main heights. onMeasuredViews also requires the
                // logo height, so the listener keeps firing until the logo has a height. Either
                // this listener or the logo listener can reach onMeasuredViews, and each removes
                // only itself once its own condition holds.
                if (fullWindowHeight > 0 && headerHeight > 0 && homeMenuWrapperHeight > 0 && homeMenuParentHeight > 0) {

                    onMeasuredViews();

                    // remove treeObserver to avoid extra/multiple calls
                    if (fullMainView != null) {
                        fullMainView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }

            }
        };
        fullMainView.getViewTreeObserver().addOnGlobalLayoutListener(treeObserverFullMainView);
        // When the view is detached, the full-view listener is removed so it cannot fire on views
        // that are gone.
        fullMainView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override public void onViewAttachedToWindow(View v) { }
            @Override public void onViewDetachedFromWindow(View v) { v.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserverFullMainView); }
        });

        /** Listen for the logo view to be set. */
        treeObserverHeaderLogo = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                try {
                    // get full screen's logo view measurements
                    if(bkgHeaderIV != null) {
                        brandLogoHeight = bkgHeaderIV.getHeight();
                    }

                    // get whole screen view's measurements
                    if(fullMainView != null) {
                        fullWindowHeight = fullMainView.getHeight();
                    }

                    // get full screen's header view measurements
                    if(header != null) {
                        headerHeight = header.getHeight();
                    }

                    // get full screen's home menu view measurements
                    if(homeMenuViewParent != null) {
                        homeMenuParentHeight = homeMenuViewParent.getHeight();
                    }

                    if(homeMenuViewWrapper != null) {
                        homeMenuWrapperHeight = homeMenuViewWrapper.getHeight();
                    }

                    brandLogoTopHeight = parentView.findViewById(R.id.view_brand_top).getHeight();

                    brandLogoBottomHeight = parentView.findViewById(R.id.view_brand_bottom).getHeight();

                    pageIndicatorHeight = llIndicatorParent.getHeight();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (brandLogoHeight > 0) {

                    onMeasuredViews();

                    // remove treeObserver to avoid extra/multiple calls
                    if (bkgHeaderIV != null) {
                        bkgHeaderIV.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }

            }
        };
        bkgHeaderIV.getViewTreeObserver().addOnGlobalLayoutListener(treeObserverHeaderLogo);

    }

    private void onMeasuredViews() {

        if (fullWindowHeight > 0 && headerHeight > 0 && homeMenuWrapperHeight > 0 && homeMenuParentHeight > 0 && brandLogoHeight > 0) {

            headerForGesture.setOnTouchListener(onSwipeTouchListener);

            // Banner space is whatever the header, logo, logo spacers and menu leave. For example,
            // 2000 - (150 + 400 + 50 + 50 + 600) = 750 px. The result can be negative, and then no
            // banner fits.
            int tmp = headerHeight + brandLogoHeight + brandLogoTopHeight + brandLogoBottomHeight + homeMenuWrapperHeight;

            remainingSpaceHeight = fullWindowHeight - tmp;

            initBanner(1);

        }
    }

    // this set the logo image and other server image colors
    private void setBrandingImagesAndColors() {

        try {

            /** Logo **/
            String fileUrl = Branding.backgroundImgBaseUrl + Branding.appLogoMain;
            Lib.loadImage(bkgHeaderIV, fileUrl);

            String fileUrl2 = Branding.backgroundImgBaseUrl + Branding.appLogoLowerBackground;
            Lib.loadImage((ImageView) parentView.findViewById(R.id.bkg_lower), fileUrl2);

            // using branding colors
            ImageView mImgUser = parentView.findViewById(R.id.img_user);

            // load menus
            if (getActivity() != null && getActivity() instanceof StartupActivity) {
                ((StartupActivity) getActivity()).setUpMenus();
                ((StartupActivity) getActivity()).checkForDefaultDarkMode();
                ((StartupActivity) getActivity()).setupPlatforms();
            }

            headerContent.setBackgroundColor(Branding.appTopToolbarColor);
            ImageViewCompat.setImageTintList(mImgUser, ColorStateList.valueOf(Branding.clientColor));
            txtUserName.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());

            fullMainView.setBackgroundColor(CustomColor.make(Branding.mainViewBottomBackgroundColor).getLightColor());
            topView.setBackgroundColor(CustomColor.make(Branding.mainViewTopBackgroundColor).getLightColor());
            header.setBackgroundColor(CustomColor.make(Branding.mainViewTopBackgroundColor).getLightColor());

            txtUserName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            if (Globals.userName != null && Globals.userName.trim().length() > 0)
                txtUserName.setText(Globals.userName);

            // Stored 3 below the branding size. Labels add the 3 back when they are created.
            mainViewLblFontSize = Branding.mainViewFontSize - 3;

            mBannersList = Banner.getBannerList();

            // With one banner or none, no indicator is needed, so its height is set to 0.
            if (mBannersList == null || mBannersList.size() <= 1) {
                Lib.setLayoutHeight(llIndicatorParent,0);
            }

            // The rows are emptied before they are filled again, so a rebuild does not show the
            // menu twice.
            processServerMenus();
            setMainViewMenuItems();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Picks a banner size for the space left under the menu and stores it in Globals. A
     * bannerHeight of 0 means no banner is shown, and the runnable also checks that value. Every
     * result is kept inside a padding of 24 dp.
     */
    private void initBanner(int tryCount) {

        try {

            // get screen parameters
            Display display = activity.getWindowManager().getDefaultDisplay();
            Globals.bannerWidth = Lib.getWidth(display);
            Globals.bannerHeight = 0;
            Globals.bannerPosition = 0;
            // the banner desired height is the remaining space
            int bannerDesiredHeight = remainingSpaceHeight;
            int padding = Lib.converDpToPixel(activity,24);
            int totalPadding = padding;

            // Only the first banner's files decide the size. In the first pass, each file is
            // scaled to the screen width: its height times the screen width over its width. For
            // example, on a 1080 px wide screen a 1200x560 file becomes 504 px tall. A file counts
            // only if that height plus the padding is below the remaining space, and the one
            // leaving the smallest gap wins. Without files, the height is 7/15 of the width, which
            // is also 504 px for 1080 px.
            if (mBannersList != null && mBannersList.size() > 0) {

                // the banners could have multiple files
                if (mBannersList.get(0).mFiles != null) {

                    ArrayList<Files> fileList = mBannersList.get(0).mFiles;
                    int heightMinDifference = 0;
                    // get the optimum banner size
                    for (int index = 0; index < fileList.size(); index++) {

                        // get a banner size
                        Files curentBanner = fileList.get(index);

                        // going to adjust the banner height to fit the device width
                        // get the banner/device scale factor
                        double bannerDeviceScaleFactor = (double) curentBanner.mBannerWidth / Globals.bannerWidth;
                        // get the inverse
                        double forTheBannerToFitDevice = 1.0 / bannerDeviceScaleFactor;
                        // adjust the banner height to the device width and round it
                        int bannerHeight = (int) (curentBanner.mBannerHeight * forTheBannerToFitDevice);

                        // the current banner fits into the available space
                        if (bannerHeight + totalPadding < bannerDesiredHeight) {

                            // get the best fit
                            int heightFit = bannerDesiredHeight - bannerHeight;
                            // A heightMinDifference of 0 stands for "nothing picked yet". Because
                            // the test is <=, a later file with an equal gap replaces an earlier
                            // one.
                            if (heightFit <= heightMinDifference || heightMinDifference == 0) {
                                Globals.bannerHeight = bannerHeight;
                                Globals.bannerPosition = index;
                                heightMinDifference = heightFit;
                            }

                        }

                    }

                }
                // the banners do not have multiple files
                else {

                    // default banner height ratio when the banners do not have multiple files
                    int bannerHeight = (int) (Globals.bannerWidth * Constants.bannerRatio);

                    // the banner obtained could fit into the desired height
                    if (bannerHeight + totalPadding < bannerDesiredHeight) {
                        // this is the banner that we will use
                        Globals.bannerHeight = bannerHeight;
                    }

                }

            }

            // here banner sizes do not fit in the remaining space...
            // now getting the width for that height...
            if (Globals.bannerHeight == 0 && bannerDesiredHeight > Lib.converDpToPixel(activity,200)
                    && (mBannersList != null && mBannersList.size() > 0 && mBannersList.get(0).mFiles != null)) {

                // Second pass, reached only when nothing fit by width, more than 200 dp is left,
                // and the banner has files. Each file is scaled to the available height instead.
                // For example, with 440 px usable a 1200x560 file becomes 942 px wide, which fits
                // on a 1080 px screen and leaves a gap of 138.
                ArrayList<Files> fileList = mBannersList.get(0).mFiles;
                int widthMinDifference = 0;
                int screenWidth = Globals.bannerWidth;
                // get the optimum banner size
                for (int index = 0; index < fileList.size(); index++) {

                    // get a banner size
                    Files currentBanner = fileList.get(index);

                    // going to adjust the banner width to fit the available height

                    // get the banner/available height scale factor
                    double bannerDeviceScaleFactor = (double) currentBanner.mBannerHeight / (bannerDesiredHeight - totalPadding);
                    // get the inverse
                    double forTheBannerToFitDevice = 1.0 / bannerDeviceScaleFactor;
                    // adjust the banner width to the available height and round it
                    int bannerWidth = (int) (currentBanner.mBannerWidth * forTheBannerToFitDevice);

                    // the current banner fits into the available space width
                    if (bannerWidth < screenWidth) {

                        // get the best fit
                        int widthFit = screenWidth - bannerWidth;
                        if (widthFit <= widthMinDifference || widthMinDifference == 0) {
                            // Globals.bannerWidth is overwritten with each pick, while later
                            // files are still measured against the screen width.
                            Globals.bannerWidth = bannerWidth;
                            Globals.bannerPosition = index;
                            Globals.bannerHeight = bannerDesiredHeight - totalPadding;
                            widthMinDifference = widthFit;
                        }
                    }

                }

            }

            if (Globals.bannerHeight > 0) {

                // the banners fit into the space

                // handle banners and banners presets
                mBannerAdapter = new ImageViewPagerAdapter(getChildFragmentManager(), mRlBanners);
                mBannerViewPager.setAdapter(mBannerAdapter);
                // bannerPosition is an index into the first banner's file list and tells the
                // adapter which file size to use.
                mBannerAdapter.setBannersList(mBannersList, Globals.bannerHeight, Globals.bannerWidth, Globals.bannerPosition);

                setUpBannerTransitions();
                setNewMeasurementsToMainMenu();

            } else {

                setNewMeasurementsToMainMenuNoBanner();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setNewMeasurementsToMainMenu() {
        // receive listener when the banner layout is set
        treeObservermRlBanners = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                try {

                    // get full screen's logo view measurements
                    if(bkgHeaderIV != null) {
                        brandLogoHeight = bkgHeaderIV.getHeight();
                    }

                    // get full screen's header view measurements
                    if(header != null) {
                        headerHeight = header.getHeight();
                    }

                    // get new full screen's home menu view measurements
                    if(homeMenuViewParent != null) {
                        homeMenuParentHeight = homeMenuViewParent.getHeight();
                    }

                    if(homeMenuViewWrapper != null) {
                        homeMenuWrapperHeight = homeMenuViewWrapper.getHeight();
                    }

                    int pageIndicatorHeight = (llIndicatorParent != null)? llIndicatorParent.getHeight() : 0;

                    int tmpH2 = homeMenuWrapperHeight;

                    if (llIndicatorParent != null && llIndicatorParent.getVisibility() == View.VISIBLE) {
                        tmpH2 = homeMenuWrapperHeight + pageIndicatorHeight;
                    }

                    // Space in the menu area not used by the buttons and, when visible, the page
                    // indicator.
                    int tmpHeight = homeMenuParentHeight - tmpH2;
                    // divide the available space - add padding with this value
                    // 1/3 for the upper side, 1/6 for the lower side
                    int aPadding = tmpHeight / 3;
                    // The leftover space goes a third above and a sixth below the first row, and
                    // mirrored for the second row. For example, 300 px gives 100 and 50. The local
                    // pageIndicatorHeight here is separate from the field.
                    int lessPadding = aPadding / 2;

                    if (mainViewButtons != null && mainViewButtons.size() > 0) {
                        for (int index = 0; index < mainViewButtons.size(); index++) {
                            ArrayList<LinearLayout> rows = mainViewButtons.get(index);
                            if (rows != null && rows.size() > 0) {
                                for (LinearLayout view : rows) {

                                    if (index == 0) {
                                        view.setPadding(0,aPadding,0,lessPadding);
                                    } else if (index == 1) {
                                        view.setPadding(0,lessPadding,0,aPadding);
                                    }

                                }

                            }
                        }
                    }

                    // remove treeObserver to avoid extra/multiple calls
                    if (mRlBanners != null) {
                        mRlBanners.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs every time this listener fires, even if measuring threw, so the view always
                // fades back in.
                finishFadeAnimation();

            }
        };
        mRlBanners.getViewTreeObserver().addOnGlobalLayoutListener(treeObservermRlBanners);
    }

    private void setNewMeasurementsToMainMenuNoBanner() {

        int tmp = homeMenuWrapperHeight;

        if (llIndicatorParent.getVisibility() == View.VISIBLE) {
            tmp = homeMenuWrapperHeight + pageIndicatorHeight;
        }

        // Same split as the banner case, but based on the stored measurements, with no wait for a
        // new layout.
        int oneThird = (homeMenuParentHeight - tmp) / 3;
        int oneSixth = oneThird / 2;

        if (mainViewButtons != null && mainViewButtons.size() > 0) {
            for (int index = 0; index < mainViewButtons.size(); index++) {
                ArrayList<LinearLayout> rows = mainViewButtons.get(index);
                if (rows != null && rows.size() > 0) {
                    for (LinearLayout view : rows) {

                        if (index == 0) {
                            view.setPadding(0,oneThird,0,oneSixth);
                        } else if (index == 1) {
                            view.setPadding(0,oneSixth,0,oneThird);
                        }

                    }

                }
            }
        }

        finishFadeAnimation();
    }

    private void setUpBannerTransitions() {

        try {
            // The flag keeps the runnable from being posted twice. It is cleared in onPause and
            // setViews.
            if (!isBannerTransitionsSetUp) {

                // get first banner's delayTime to show next banner
                if (mBannersList != null && mBannersList.size() != 0) {
                    // Without banners, the default delay of 10000 ms is kept.
                    delayTimeBanner = mBannersList.get(0).mAutoSlideDelaySec * 1000;
                }

                /*** Hand call method to slideImages after delayTime ***/
                handler.postDelayed(runnable, delayTimeBanner);

                isBannerTransitionsSetUp = true;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // The border lines are created only once per view. A null check stops a second call
            // from adding them again.
            if (mBannerTop == null) {

                /*************************** Create Line at Top of Banner ****************************/

                // add a border on top and bottom of the banner
                if (mBannersList != null && mBannersList.size() > 0 && mBannersList.get(0).mBorderLineTop == 1) {


                    mBannerTop = new View(activity);
                    RelativeLayout.LayoutParams bTopParams =
                            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Lib.convertDpToPixel(activity, 5.0F));
                    bTopParams.addRule(RelativeLayout.ALIGN_TOP, mBannerViewPager.getId());

                    // The three colour values are formatted as #rrggbb. Each must be between 0 and
                    // 255 to give two hex digits; for example, [255, 0, 128] gives "#ff0080".
                    String hex = String.format("#%02x%02x%02x",
                            mBannersList.get(0).mBorderLineBottomColor.get(0),
                            mBannersList.get(0).mBorderLineBottomColor.get(1),
                            mBannersList.get(0).mBorderLineBottomColor.get(2));
                    mBannerTop.setBackgroundColor(Color.parseColor(hex));
                    mBannerTop.setLayoutParams(bTopParams);

                    mRlBanners.addView(mBannerTop);

                }

            }

            if (mBannerBottom == null) {

                // add a border on top and bottom of the CUSTOM banner
                if (mBannersList != null && mBannersList.size() > 0 && mBannersList.get(0).mBorderLineBottom == 1) {

                    /*************************** Create Line at Bottom of Banner ****************************/

                    mBannerBottom = new View(activity);
                    RelativeLayout.LayoutParams bBottomParams =
                            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Lib.convertDpToPixel(activity, 5.0F));
                    bBottomParams.addRule(RelativeLayout.ALIGN_BOTTOM, mBannerViewPager.getId());

                    String hex = String.format("#%02x%02x%02x",
                            mBannersList.get(0).mBorderLineBottomColor.get(0),
                            mBannersList.get(0).mBorderLineBottomColor.get(1),
                            mBannersList.get(0).mBorderLineBottomColor.get(2));
                    mBannerBottom.setBackgroundColor(Color.parseColor(hex));
                    mBannerBottom.setLayoutParams(bBottomParams);

                    mRlBanners.addView(mBannerBottom);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (mBannersList != null && mBannersList.size() > 1 && mBannerViewPager != null
                    && mBannerAdapter != null && mBannerViewPager.getAdapter() != null) {
                // The indicator was collapsed to zero height earlier. It is shown again only once
                // there are at least two banners and an adapter is set.
                Lib.setLayoutHeight(llIndicatorParent, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /*************************************** Menu Items *************************************/

    // this clears the server's menu items so that they can be re-created
    private void processServerMenus() {

        if (Branding.appMenus != null) {

            if (mainViewMenuItemsRow1 != null) {
                mainViewMenuItemsRow1.removeAllViews();
            }
            if (mainViewMenuItemsRow2 != null) {
                mainViewMenuItemsRow2.removeAllViews();
            }

        }

    }

    /**
     *
     * This set the main menu image buttons from the menu -> main, and if this object is not found,
     * the bottomButton -> subapp -> main
     *
     */

    private void setMainViewMenuItems() {

        try {

            // holds the menu rows, and the first and second row of items
            JSONArray menus = null;
            JSONArray first = null;
            JSONArray second = null;

            if (Globals.hasAppMenusObjectForKey("main")) {
                menus = Globals.getAppMenusArrayForKey("main");
            }
            // this could have sub-app as the main menu
            else {
                // get sub-app's main menu
                JSONObject bottomButtonMenus = Globals.getAppMenusObjectForKey("bottomButton");
                if (bottomButtonMenus != null && bottomButtonMenus.has("subapp")) {

                    JSONObject subApp = bottomButtonMenus.getJSONObject("subapp");
                    menus = subApp.getJSONArray("main");

                }

            }

            if (menus != null && menus.length() > 0) {

                try {
                    first = menus.getJSONArray(0);
                } catch (Exception ex) {
                    // do nothing since the menu could not be an array
                }

                try {
                    second = menus.getJSONArray(1);
                } catch (Exception ex) {
                    // do nothing since the menu could not be an array
                }

                boolean hasSecondMenuRow = false;
                if (second != null && second.length() > 0) {
                    hasSecondMenuRow = true;
                }

                boolean showMainMenuLines = Branding.ShowMainViewLines;

                boolean areLabels2Lines = false;

                // we are going to verify if the first and second row of menus are going
                // to be 2 lines to avoid different menu heights
                if (first != null) {
                    areLabels2Lines = verifyIfLabels2Lines(first);
                }
                // When a second row exists, its result is combined with the first row's.
                if (second != null) {
                    areLabels2Lines = areLabels2Lines || verifyIfLabels2Lines(second);
                }

                mainViewLblTVs = new ArrayList<>();
                mainViewButtons = new ArrayList<>();
                mainViewMenuLabels = new ArrayList<>();

                if (first != null) {
                    ArrayList<LinearLayout> menuButtons = new ArrayList<>();
                    // The button list for a row must be added before createMenuItems runs, because
                    // createMainIconItem reads mainViewButtons.get(row). Each row's index must
                    // equal its position in these lists, so row 0 has to be added before row 1.
                    mainViewButtons.add(menuButtons);
                    createMenuItems(first, 0, areLabels2Lines, showMainMenuLines, hasSecondMenuRow);
                }
                if (second != null) {
                    ArrayList<LinearLayout> menuButtons = new ArrayList<>();
                    mainViewButtons.add(menuButtons);
                    createMenuItems(second, 1, areLabels2Lines, showMainMenuLines, hasSecondMenuRow);
                }

                // Runs only when no label needs two lines. After layout, if the labels render at
                // different heights, every label shrinks by 1 dp, down to a floor of
                // mainViewLblMinFontSize.
                if (!areLabels2Lines) {
                    // resize menu labels to fit in one line
                    treeObserverhomeMenuViewParent = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            if (mainViewLblTVs != null) {

                                int minHeightMainViewLblTV = Integer.MAX_VALUE;
                                int maxHeightMainViewLblTV = 0;

                                for (int r = 0; r < mainViewLblTVs.size(); r++) {

                                    for (int c = 0; c < mainViewLblTVs.get(r).size(); c++) {

                                        int tmp = Lib.getTextHeightTv(mainViewLblTVs.get(r).get(c));
                                        if (tmp > maxHeightMainViewLblTV) {
                                            maxHeightMainViewLblTV = tmp;
                                        }

                                        if (tmp < minHeightMainViewLblTV) {
                                            minHeightMainViewLblTV = tmp;
                                        }

                                        // a label got more lines: shrink all labels by one step
                                        if (maxHeightMainViewLblTV > minHeightMainViewLblTV
                                                && mainViewLblFontSize > mainViewLblMinFontSize) {

                                            // The labels were created at mainViewLblFontSize + 3,
                                            // so the first shrink sets them to this field's value.
                                            // With a branding size of 18, the labels start at 18
                                            // and drop straight to 14.
                                            mainViewLblFontSize--;

                                            for (int r2 = 0; r2 < mainViewLblTVs.size(); r2++) {
                                                for (int c2 = 0; c2 < mainViewLblTVs.get(r2).size(); c2++) {
                                                    mainViewLblTVs.get(r2).get(c2).setTextSize(TypedValue.COMPLEX_UNIT_DIP, mainViewLblFontSize);
                                                }
                                            }

                                            homeMenuViewParent.requestLayout();

                                            if (homeMenuViewParent != null) {
                                                homeMenuViewParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            }
                                            // The listener removes itself right after one shrink
                                            // step, so this pass lowers the size by at most one
                                            // step.
                                            return;
                                        }

                                    }
                                }
                            }

                            // remove treeObserverHomeMenuParent to avoid extra/multiple calls
                            if (homeMenuViewParent != null) {
                                homeMenuViewParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }

                        }
                    };
                    homeMenuViewParent.getViewTreeObserver().addOnGlobalLayoutListener(treeObserverhomeMenuViewParent);
                }

                showAlertBadgeCount();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean verifyIfLabels2Lines(JSONArray row) {

        try {

            for (int index = 0; index < row.length(); index++) {

                String label = getLabel(row.getJSONObject(index));
                // Two-line labels are marked by a literal newline inside the label text.
                if (label.contains("\n")) {
                    return true;
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Label priority is the device language first, then "en". A "KEY" entry is used only when the
     * device language is missing, and it replaces any "en" value. If there is no "label" object,
     * the result is an empty string.
     */
    private String getLabel(JSONObject object) {

        String label = "";

        try {

            JSONObject labelObj = object.getJSONObject("label");

            if(labelObj.has("en")){
                label = labelObj.getString("en");
            } else {
                label = "";
            }

            String lang = Lib.getLanguage();

            if(labelObj.has(lang)){
                label = labelObj.getString(lang);
            } else if (labelObj.has("KEY")){

                label = labelObj.getString("KEY");
                int id = -1;
                try {
                    id = getResources().getIdentifier(label, "string", activity.getPackageName());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // When no string resource has this key, only the downloaded locales are searched.
                // Otherwise, a downloaded translation takes precedence over the bundled resource.
                if (id < 1) {

                    // no such string resource defined, try the downloaded locales
                    label = LocStringUtil.getString(label);

                } else {

                    String translatedString = LocStringUtil.getString(label, true);
                    if (!translatedString.equals("")) {
                        label = translatedString;
                    } else {
                        label = getString(id);
                    }

                }

                // If both lookups come up empty, the key itself is shown so the button is never
                // blank.
                if (label.isEmpty()){
                    label = labelObj.getString("KEY");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return label;
    }

    private void createMenuItems(JSONArray mainMenusRow, int row, boolean hasLines2, boolean drawMainViewLines, boolean hasSecondMenuRow) {

        try {
            mainViewLblTVs.add(new ArrayList<>());
            TextView lastLbl;
            int count = mainMenusRow.length();

            // for each icon (column) create and add the view
            for (int i = 0; i < mainMenusRow.length(); i++) {

                // get icon information
                JSONObject anIcon = mainMenusRow.getJSONObject(i);

                // this will paint the menu view and inflate it with the information
                lastLbl = createMainIconItem(row, i, anIcon, hasLines2, drawMainViewLines, hasSecondMenuRow, count);

                mainViewLblTVs.get(row).add(lastLbl);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private TextView createMainIconItem(int row, int column, JSONObject jsonObject, boolean hasLines2, boolean drawMainViewLines, boolean hasSecondMenuRow, int count) {

        // save subactions
        String action = "";
        String subaction = "";
        JSONObject options = null;
        String argument = "";
        TextView alertLabel = null;
        String label = "";
        String imageUrl = "";

        Typeface iconItemLabelFont = Typeface.createFromAsset(activity.getAssets(),
                Branding.mainViewFont);

        //Find screen size
        Display display = activity.getWindowManager().getDefaultDisplay();
        int width = Lib.getWidth(display);

        try {

            label = getLabel(jsonObject);

            // Adding a newline to one-line labels makes every label take two lines when any label
            // has two, so all buttons end up the same height.
            if (hasLines2 && !label.contains("\n")) {
                label = label + "\n";
            }

            // All fields are read inside one try block. The first missing key throws, and every
            // field after it keeps its default. For example, a missing "subaction" also leaves
            // options and argument unset.
            imageUrl = Branding.backgroundImgBaseUrl + jsonObject.getString("icon");
            action = jsonObject.getString("action");
            subaction = jsonObject.getString("subaction");
            options = jsonObject.getJSONObject("options");
            if (jsonObject.has("argument"))
                argument = jsonObject.getString("argument");

        } catch (Exception ex) {
            // missing values keep their defaults
        }

        // Add item to row
        // Create a new row to be added.
        LinearLayout tr = null;

        // Only rows 0 and 1 have a container. Any other row index returns null and adds nothing.
        if (row == 0) {
            tr = mainViewMenuItemsRow1;
        } else if (row == 1) {
            tr = mainViewMenuItemsRow2;
        }

        if (tr == null) {
            return null;
        }

        tr.setVisibility(View.VISIBLE);

        ArrayList<LinearLayout> mainViewIconButton = mainViewButtons.get(row);

        // create button
        LinearLayout ll = new LinearLayout(getContext());
        // Zero width with weight 1 gives every button an equal share of the row.
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        ll.setLayoutParams(llParams);
        ll.setGravity(Gravity.CENTER);
        ll.setOrientation(LinearLayout.VERTICAL);

        // create icon
        ImageView icon = new ImageView(activity);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            icon.setForceDarkAllowed(false);
        }

        // add alert badge and notification bubble
        if (action.startsWith("alert")) {

            alertLabel = new TextView(activity);
            alertLabel.setId(R.id.alert_bubble);
            alertLabel.setText("0");
            alertLabel.setTextColor(Color.WHITE);
            alertLabel.setTypeface(iconItemLabelFont, Typeface.BOLD);
            alertLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                alertLabel.setForceDarkAllowed(false);
            }
            alertLabel.setGravity(Gravity.CENTER);
            alertLabel.setVisibility(View.INVISIBLE);
            // Every item whose action starts with "alert" replaces mAlertBadge, so only the last
            // one created is updated by showAlertBadgeCount.
            mAlertBadge = alertLabel;

            RelativeLayout.LayoutParams alertBubbleParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            // The negative left margin pulls the badge back over the icon's corner.
            alertBubbleParams.setMargins(
                    -Lib.converDpToPixel(activity,25),
                    Branding.alertIconTopMargin + Branding.alertIconTopMargin + Lib.converDpToPixel(activity,2),
                    0, 0);

            alertBubbleParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());

            RelativeLayout rr = new RelativeLayout(activity);
            RelativeLayout.LayoutParams rrParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rr.setLayoutParams(rrParams);

            // tie into btn group
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // -1 is RelativeLayout.TRUE, the value that turns the rule on.
            iconParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            icon.setLayoutParams(iconParams);

            // add icon to btn group
            ll.addView(rr);

            rr.addView(icon);
            rr.addView(alertLabel, alertBubbleParams);

        } else {

            // icon to btn group
            ll.addView(icon);

        }

        //Force the icon view have square dimensions (1/3 of the screen)
        int iconSizeBounded = (int) ((width * 0.8) / 3);
        // Icons are square, a third of 80% of the screen width. For example, 1080 px gives 288 px.
        Lib.setLayoutSize(icon, iconSizeBounded, iconSizeBounded);

        // load image
        Lib.loadImage(icon, imageUrl);

        TextView tv = new TextView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        tv.setTypeface(iconItemLabelFont, Typeface.BOLD);

        if (ContextCompat.getColor(activity, R.color.black_common) != 0) {
            tv.setTextColor(CustomColor.make(ContextCompat.getColor(activity, R.color.black_common)).getDarkColor());
        } else {
            tv.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());
        }

        tv.setGravity(Gravity.CENTER);
        tv.setText(label);
        // Labels start at the branding size, because mainViewLblFontSize was stored 3 lower.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mainViewLblFontSize + 3);
        tv.setPadding(0, Lib.converDpToPixel(activity,5),0,0);

        // The second row's label gets bottom padding as well, which replaces the top-only padding
        // set just above.
        if (hasSecondMenuRow) {
            if (row == 1) {
                tv.setPadding(0,Lib.converDpToPixel(activity, 5),0,Lib.converDpToPixel(activity,5));
            }
        }

        if (!hasLines2) {
            tv.setMaxLines(1);
        }

        tv.setLayoutParams(params);

        // add label to button
        ll.addView(tv);
        mainViewMenuLabels.add(tv);

        // divider line
        RelativeLayout.LayoutParams dividerParam = new RelativeLayout.LayoutParams(Lib.convertDpToPixel(activity, 1.0f), ViewGroup.LayoutParams.MATCH_PARENT);

        View dividerV = new View(activity);
        dividerV.setLayoutParams(dividerParam);
        dividerV.setBackgroundColor(Branding.mainViewGridColor);

        // we hide the main menu lines in some instances
        if (drawMainViewLines) {

            if (hasSecondMenuRow) {
                col1LineV = parentView.findViewById(R.id.rowLineV);
                col1LineV.setBackgroundColor(Branding.mainViewGridColor);
                col1LineV.setVisibility(View.VISIBLE);
            }

            // A single item is centred between two empty spacers, each with a divider on its inner
            // side: spacer | divider | item | divider | spacer, with equal weights.
            if (count == 1) {

                View sideSpace1 = new View(activity);
                sideSpace1.setLayoutParams(llParams);

                View sideSpace2 = new View(activity);
                sideSpace2.setLayoutParams(llParams);

                View dividerV1 = new View(activity);
                dividerV1.setLayoutParams(dividerParam);
                dividerV1.setBackgroundColor(Branding.mainViewGridColor);

                tr.addView(sideSpace1);
                tr.addView(dividerV);
                tr.addView(ll);
                tr.addView(dividerV1);
                tr.addView(sideSpace2);

            } else if (column == 0 && count > 1 || column == 1 && count > 2) {

                // && binds tighter than ||, so a divider follows column 0 when there are at least
                // 2 items and column 1 when there are at least 3. With 3 items this gives item |
                // divider | item | divider | item. Column 2 and later never get a divider.
                tr.addView(ll);
                tr.addView(dividerV);

            } else {
                tr.addView(ll);
            }

        } else { // no menu lines are drawn

            if (col1LineV != null) {
                col1LineV.setVisibility(View.GONE);
            }

            tr.addView(ll);

        }

        icon.requestLayout();

        // add menu options and actions to branding
        setIconCharacteristicForView(ll, action, subaction, options, label, argument);

        if (mainViewIconButton != null) {
            mainViewIconButton.add(ll);
        }

        return tv;

    }

    private void setIconCharacteristicForView(View view, String action, String subaction, JSONObject options, String label, String argument) {

        if (view == null) {
            return;
        }

        // Action and subaction travel to the click handler through the view tag, joined by "|||".
        String actionParam = action + "|||" + subaction;
        view.setTag(actionParam);

        view.setOnClickListener(view1 -> {

            // for on click background effect
            if (view1 instanceof RelativeLayout) {
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    view1.setBackgroundColor(Color.TRANSPARENT);
                }, 100);
            }

            String clickTag = (String) view1.getTag();
            // The regex "[|||]+" is a character class, so it splits on any run of pipe characters.
            // An action or subaction that holds a pipe itself would be cut apart. With an empty
            // subaction, "alerts|||" yields only ["alerts"], because trailing empty strings are
            // dropped, so clickSubActionName stays null.
            String[] clickTagArray = clickTag.split("[|||]+");
            String clickActionName = clickTagArray[0];
            String clickSubActionName = null;
            if(clickTagArray.length > 1){
                clickSubActionName = clickTagArray[1];
            }

            if (activity instanceof StartupActivity) {
                ((StartupActivity) activity).goToAction(clickActionName, clickSubActionName, options, label, argument);
            }
        });
    }

    // show circular badge with the number of unread messages
    private void showAlertBadgeCount() {

        if (mAlertBadge != null) {

            // An empty or non-"0" value makes the badge visible. Any other value must be empty or
            // a decimal integer; anything else makes parseInt throw.
            if (Globals.sUnreadAlerts.equals("0")) {
                mAlertBadge.setVisibility(View.INVISIBLE);
            } else {
                mAlertBadge.setVisibility(View.VISIBLE);
            }

            mAlertBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            // Counts above 99 are shown as "99+" in a smaller 10 dp font so they fit inside the
            // bubble.
            if (!Globals.sUnreadAlerts.isEmpty() && Integer.parseInt(Globals.sUnreadAlerts) > 99) {
                mAlertBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                mAlertBadge.setText("99+");
            } else {
                mAlertBadge.setText(Globals.sUnreadAlerts);
            }

        }

    }

    /*************************************************** Animation *********************************************************/

    private void startFadeAnimation() {
        try {
            // A duration of 0 hides the view at once, until fadeIn brings it back over 1000 ms.
            ObjectAnimator grayScaleAnimation = ObjectAnimator.ofFloat(fullMainView, View.ALPHA, 0);
            animateTogether(0, grayScaleAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void finishFadeAnimation() {
        fadeIn();
        stopLoading();
        handleDarkMode();
    }

    private void fadeIn() {
        try {
            ObjectAnimator anim = ObjectAnimator.ofFloat(fullMainView, View.ALPHA, 1);
            animateTogether(1000, anim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // notifies the listener once, when the view is ready
    private void stopLoading() {
        try {
            // The listener is cleared after the first call, so onReady fires only once for each
            // listener that is set.
            if (listener != null) {
                listener.onReady();
                listener = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void animateTogether(int duration, ObjectAnimator... items) {
        try {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(items);
            set.setDuration(duration);
            set.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(MainViewFragmentListener listener) {
        this.listener = listener;
    }

    /*************************************** Broadcast messages ****************************************/

    private BroadcastReceiver onMsgAlertBadgeChange;
    private BroadcastReceiver onMsgImageClearCache;
    private BroadcastReceiver onMsgPdfReady;
    private BroadcastReceiver onAppUpdated;

    /*************************************************** Interface ********************************************************/

    // called when the home view is ready to be shown
    public interface MainViewFragmentListener {
        void onReady();
    }

}
