/*
 * Runs an auto-sliding banner pager with a dot indicator above a notification strip that shows the
 * latest alert title. onCreateView binds the views and builds the broadcast receivers and the
 * slide runnable in initView. onResume either sizes and fills the pager through initBanner or
 * reposts the runnable that onPause removed, then refreshes the strip. The receivers are
 * registered in onStart and unregistered in onPause, and onDestroyView stops the alert request and
 * clears every view reference. Globals.lastNotification is shared state: getLatestAlert writes it,
 * and onNotificationReceived and the strip's click listener read it.
 */
package com.pridalor.nm.view.home.banners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.AlertItem;
import com.pridalor.nm.model.Banner;
import com.pridalor.nm.model.Files;
import com.pridalor.nm.model.message.AlertListMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.AlertsResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.custom.CustomClientTextView;
import com.pridalor.nm.view.commons.custom.CustomViewPager;
import com.pridalor.nm.view.home.banners.adapters.ImageViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BannersFragment extends Fragment {

    /**
     * Page index the runnable last moved to; continueBannerAnimation reads it to pick the delay
     * before the next slide.
     */
    private int currentBannerPosition = 0;
    /**
     * Set only when initBanner finds a non-empty list and reset in onDestroyView; onResume uses it
     * to choose between a full setup and only restarting the timer.
     */
    private boolean bannersAreSetup = false;
    /**
     * Set when a drag starts, so that only the idle state after a user drag redraws the dots and
     * restarts the timer, and an automatic slide does not.
     */
    private boolean isUserDraggingPage = false;
    private ArrayList<Banner> mBannersList = new ArrayList<>();
    private ImageViewPagerAdapter mBannerAdapter;
    private FragmentActivity activity;
    private LinearLayout mIndicator;
    /**
     * The no-argument Handler binds to the looper of the thread that creates it; onDestroyView
     * nulls this field and onCreateView creates a new one.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    private CustomViewPager mBannerViewPager;
    private CustomClientTextView tvNotification;
    private RelativeLayout notificationParent;
    private BroadcastReceiver onFCMReceived;
    private BroadcastReceiver onAlertChangedReceived;
    private ServiceApiHelper serviceApiHelperGetAlerts;

    public static BannersFragment newInstance() {
        return new BannersFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onAttach normally sets activity, but onDestroyView clears it, so a view recreated for
        // the same instance takes the activity again here.
        if (activity == null) {
            activity = getActivity();
        }
        // initBanner posts to the handler, so a view rebuilt after onDestroyView needs a new one
        // before that happens.
        if (handler == null) {
            handler = new Handler();
        }
        View view = inflater.inflate(R.layout.fragment_banners, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mBannerViewPager = view.findViewById(R.id.view_pager);
        mIndicator = view.findViewById(R.id.indicator);
        notificationParent = view.findViewById(R.id.rl_notification);
        tvNotification = view.findViewById(R.id.tv_notification);

        Lib.setLayoutHeight(notificationParent, ViewGroup.LayoutParams.WRAP_CONTENT);

        // initBanner sizes the pager from this list and the runnable cycles through it.
        mBannersList = Banner.getBannerList();
        // The indicator is only shown for more than one banner
        if (mBannersList == null || mBannersList.size() <= 1) {
            mIndicator.setVisibility(View.GONE);
        }

        // Opens the alert whose id is stored in the last notification. For example, "42" parses to
        // 42, while a non-numeric id such as "abc" throws, leaves al at -1, and nothing opens.
        notificationParent.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (Globals.lastNotification != null) {
                    if (Globals.lastNotification.has("alert_id")) {
                        String alertId = "";
                        long al = -1;
                        try {
                            alertId = Globals.lastNotification.getString("alert_id");
                            al = Long.parseLong(alertId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            al = -1;
                        }

                        // The host activity must be a StartupActivity, or this cast throws.
                        if (al != -1){
                            ((StartupActivity) activity).showAlertDetail(al);
                        }
                    }
                }
            }
        });

        // Created here but registered only between onStart and onPause.
        onFCMReceived = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onNotificationReceived();
            }
        };

        onAlertChangedReceived = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getLatestAlert();
            }
        };

        // Advances one page, wrapping from the last page to the first, redraws the dots and
        // reposts itself, so each banner stays up for its own mAutoSlideDelaySec. With 3 banners,
        // page 2 goes to page 0, and a delay of 5 seconds posts after 5000 ms.
        runnable = () -> {

            try {

                // Returning without reposting ends the cycle, so zero or one banner never slides,
                // nor does a pager cleared by onDestroyView.
                if (mBannerViewPager == null || mBannerViewPager.getAdapter() == null || mBannersList == null
                        || mBannersList.size() <= 1) {
                    return;
                }

                // Starts from the pager's current item rather than the stored counter, so a page
                // the user dragged to is the starting point.
                currentBannerPosition = mBannerViewPager.getCurrentItem();
                if (currentBannerPosition < mBannersList.size() - 1) {
                    currentBannerPosition += 1;
                } else {
                    currentBannerPosition = 0;
                }
                mBannerViewPager.setCurrentItem(currentBannerPosition, true);
                addDot(currentBannerPosition);

                int delay = mBannersList.get(currentBannerPosition).mAutoSlideDelaySec * 1000;
                handler.postDelayed(runnable, delay);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        };
    }

    /**
     * Reloads the banner list and updates the data of the banner
     */
    public void updateBanner() {
        // Reuses the sizes initBanner stored in Globals and resets the indicator to the first dot;
        // initBanner must already have created mBannerAdapter.
        mBannersList = Banner.getBannerList();
        mBannerAdapter.setBannersList(mBannersList, Globals.bannerHeight, Globals.bannerWidth, Globals.bannerPosition);
        addDot(0);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // These action strings must match the ones the senders broadcast with
        // LocalBroadcastManager.
        IntentFilter filterFCM = new IntentFilter("MSG_FCM_RECEIVE");
        LocalBroadcastManager.getInstance(activity).registerReceiver(onFCMReceived, filterFCM);

        IntentFilter filterAlerts = new IntentFilter("MSG_ALERTS_CHANGED_RECEIVE");
        LocalBroadcastManager.getInstance(activity).registerReceiver(onAlertChangedReceived, filterAlerts);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after a view is created runs the full setup; later resumes only repost
        // the runnable.
        if (bannersAreSetup) {
            // Pics are set, just continue the animation
            continueBannerAnimation();
        } else {
            // Pics are not set, set them up
            initBanner();
        }

        // Shows the stored notification at once; getLatestAlert updates the text again when its
        // reply arrives.
        onNotificationReceived();
        getLatestAlert();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(onFCMReceived);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(onAlertChangedReceived);
        if (bannersAreSetup) {
            pauseBannerAnimation();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the outstanding alert request before the views its callback writes to are cleared.
        if (serviceApiHelperGetAlerts != null) {
            serviceApiHelperGetAlerts.stopCall();
        }


        // After this the handler is null; pauseBannerAnimation and continueBannerAnimation return
        // early on a null handler. A new view sets the banners up again.
        handler = null;
        bannersAreSetup = false;
        mBannerAdapter = null;
        mBannerViewPager = null;
        mIndicator = null;
        notificationParent = null;
        tvNotification = null;
        activity = null;
        runnable = null;
        mBannersList = null;
        onFCMReceived = null;
        onAlertChangedReceived = null;
        serviceApiHelperGetAlerts = null;


    }

    /**
     * Shows the stored notification's title, or welcome text with the app name when nothing is
     * stored; a stored notification without a title leaves the text as it was.
     */
    private void onNotificationReceived() {
        if (Globals.lastNotification != null) {
            try {
                if (Globals.lastNotification.has("title")) {
                    tvNotification.setText(Globals.lastNotification.getString("title"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            tvNotification.setText(String.format("%s %s", LocStringUtil.getString(activity, R.string.WELCOME_TO_LBL_TAG), Branding.aboutAppName));
        }
    }

    private void pauseBannerAnimation() {
        try {

            if (mBannersList == null || mBannersList.size() == 0 || handler == null) {
                return;
            }
            handler.removeCallbacks(runnable);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void continueBannerAnimation() {
        try {
            if (mBannersList == null || mBannersList.size() == 0 || handler == null) {
                return;
            }
            // The delay comes from the page recorded by the last automatic slide, not from a page
            // reached by dragging.
            int delay = mBannersList.get(currentBannerPosition).mAutoSlideDelaySec * 1000;
            handler.postDelayed(runnable, delay);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Pager width is the display width, and height scales the first banner's first file to keep
     * its aspect ratio. A 1080x540 image on a 720 px display gives scaling 1/(1080/720) = 0.667
     * and height 360. A banner without files gets width times Constants.bannerRatio.
     */
    public void initBanner() {
        try {

            // Calculate bannerHeight/Width from the First Item at 0 index.
            Globals.bannerWidth = Lib.getWidth(activity.getWindowManager().getDefaultDisplay());
            Globals.bannerHeight = 0;
            Globals.bannerPosition = 0;

            if (mBannersList != null && mBannersList.size() > 0) {

                if (mBannersList.get(0).mFiles != null) {
                    Files imgFile = mBannersList.get(0).mFiles.get(0);
                    double scaling = 1;
                    scaling = scaling / ((double) imgFile.mBannerWidth / Globals.bannerWidth);

                    Globals.bannerHeight = (int) (imgFile.mBannerHeight * scaling);
                    Globals.bannerPosition = 0;
                } else {
                    Globals.bannerHeight = (int) (Globals.bannerWidth * Constants.bannerRatio);
                }

                // The child fragment manager makes the pages belong to this fragment.
                mBannerAdapter = new ImageViewPagerAdapter(getChildFragmentManager());
                mBannerViewPager.setAdapter(mBannerAdapter);
                mBannerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    // Remembers the last selected page so the idle state after a drag knows which
                    // dot to highlight.
                    int pageSelected;

                    @Override
                    public void onPageSelected(int pos) {
                        pageSelected = pos;
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                        // 1 is ViewPager's dragging state and 0 its idle state. A drag removes the
                        // pending slide, and settling after a drag redraws the dots and restarts
                        // the timer.
                        if (arg0 == 1) {
                            isUserDraggingPage = true;
                            pauseBannerAnimation();
                        } else if (arg0 == 0 && isUserDraggingPage) {
                            addDot(pageSelected);
                            continueBannerAnimation();
                            isUserDraggingPage = false;
                        }
                    }

                });

                // The pager gets the computed size before the adapter receives the list and sizes.
                Lib.setLayoutSize(mBannerViewPager, Globals.bannerWidth, Globals.bannerHeight);
                mBannerViewPager.requestLayout();
                mBannerAdapter.setBannersList(mBannersList, Globals.bannerHeight, Globals.bannerWidth, Globals.bannerPosition);
                addDot(0);
                // The first automatic slide waits for the first banner's own delay.
                int delay = mBannersList.get(0).mAutoSlideDelaySec * 1000;
                handler.postDelayed(runnable, delay);

                bannersAreSetup = true;
            }
            // Tinting runs even when there are no banners, so the strip is styled either way.
            manageBranding();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void manageBranding() {
        try {
            // Wrapping the drawable before setTint tints the wrapper and leaves the shared
            // resource drawable untinted.
            Drawable unwrappedDrawable = AppCompatResources.getDrawable(activity, R.drawable.notification_curved);
            if (unwrappedDrawable != null) {
                Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                DrawableCompat.setTint(wrappedDrawable, Branding.clientColor);
                notificationParent.setBackground(wrappedDrawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the indicator from scratch: one translucent white dot with a dark border, 11 dp
     * wide with a 9 dp end margin, for each banner. Then it replaces the dot at position with a
     * client-coloured one with a white border. A position outside the list throws, which is caught
     * and logged, and all the dots stay plain.
     */
    public void addDot(int position) {
        try {
            ArrayList<View> dots = new ArrayList<>();

            mIndicator.removeAllViews();

            for (int i = 0; i < mBannersList.size(); i++) {
                View dot = new View(activity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Lib.converDpToPixel(activity, 11), Lib.converDpToPixel(activity, 11));
                params.setMarginEnd(Lib.converDpToPixel(activity, 9));
                dot.setLayoutParams(params);
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.OVAL);
                shape.setColor(Color.WHITE);
                shape.setStroke(Lib.converDpToPixel(activity, 2), Color.parseColor("#3A3A3A"));
                // Alpha 0 (Transparent) to 255 (Opaque).
                shape.setAlpha(100);
                dot.setBackground(shape);
                dots.add(dot);
                mIndicator.addView(dots.get(i));
            }

            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(Branding.clientColor);
            shape.setStroke(Lib.converDpToPixel(activity, 2), Color.WHITE);
            dots.get(position).setBackground(shape);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Public entry for refreshing the strip from the server.
     */
    public void onRefresh() {
        getLatestAlert();
    }


    /**
     * Requests the latest alert and turns it into the stored last notification that the strip
     * displays and its click opens.
     */
    private void getLatestAlert() {
        RequestObject requestObject = new RequestObject(AlertListMessage.createLatestAlert(), Constants.MsgTypeAlertList);
        // An earlier request still out is stopped here, as onDestroyView only reaches the latest.
        if (serviceApiHelperGetAlerts != null) serviceApiHelperGetAlerts.stopCall();
        serviceApiHelperGetAlerts = ServiceApiHelper.getInstance(activity);
        serviceApiHelperGetAlerts.enqueue(requestObject, false, new ServiceApiHelper.CallBack<AlertsResponse>() {
            @Override
            public void onMsgReceive(AlertsResponse msgBody) {
                List<AlertItem> lstAlerts = msgBody.getAlerts();

                if (lstAlerts != null && lstAlerts.size() > 0) {
                    // The first element of the reply is taken as the latest alert.
                    AlertItem latestAlert = lstAlerts.get(0);

                    try {
                        // Stores title and alert_id in the same JSON keys that
                        // onNotificationReceived and the click listener read.
                        JSONObject lastNotification = new JSONObject();
                        lastNotification.put("title", latestAlert.title);
                        lastNotification.put("alert_id", latestAlert.alertId);
                        Globals.setLastNotification(lastNotification);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Globals.setLastNotification(null);
                    }
                } else {
                    // An empty reply clears the stored notification, so the strip falls back to
                    // the welcome text.
                    Globals.setLastNotification(null);
                }
                onNotificationReceived();
            }

            // On a failed request the stored notification and the strip text stay as they were.
            @Override
            public void onHttpFailure() {

            }

            @Override
            public void onMsgFailure(String errorMsg) {

            }
        });
    }

}
