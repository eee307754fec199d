/*
 * Shows one banner image in a view sized to the width and height it was created with, and loads
 * the picture from the given file reference when there is one. Its construction values travel in
 * the fragment's arguments bundle, which newInstance fills and onCreate reads back into fields, so
 * they survive the system recreating the fragment. A tap uses the ext flag and the URL to open the
 * link outside the app or in an in-app web page, with the cached activity as context.
 */
package com.pridalor.nm.view.home.banners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.web.WebPageFragment;

public class BannerImageFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and onCreate; renaming one side alone loses that value.
     */
    private static final String BANNER_FILE = "banner_file";
    private static final String BANNER_URL = "banner_url";
    private static final String BANNER_EXT = "banner_ext";
    private static final String BANNER_WIDTH = "banner_width";
    private static final String BANNER_HEIGHT = "banner_height";
    private View parentView;
    private String mBannerFile;
    private String mBannerUrl;
    private int mBannerExt;
    private int mBannerWidth;
    private int mBannerHeight;
    private FragmentActivity activity;

    public static BannerImageFragment newInstance(String bannerFile,
                                                  String bannerUrl,
                                                  int bannerExt,
                                                  int bannerWidth,
                                                  int bannerHeight) {
        BannerImageFragment fragment = new BannerImageFragment();
        Bundle args = new Bundle();
        args.putString(BANNER_FILE, bannerFile);
        args.putString(BANNER_URL, bannerUrl);
        args.putInt(BANNER_EXT, bannerExt);
        args.putInt(BANNER_WIDTH, bannerWidth);
        args.putInt(BANNER_HEIGHT, bannerHeight);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mBannerFile = args.getString(BANNER_FILE, "");
            mBannerUrl = args.getString(BANNER_URL, "");
            // A missing ext reads as -1, which matches neither tap branch, so the banner does
            // nothing when pressed; with no bundle at all the fields keep Java defaults, and the
            // null URL blocks both branches.
            mBannerExt = args.getInt(BANNER_EXT, -1);
            mBannerWidth = args.getInt(BANNER_WIDTH, 0);
            mBannerHeight = args.getInt(BANNER_HEIGHT, 0);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_banner_image, container, false);

        ImageView imageView = parentView.findViewById(R.id.iv_banner);
        // requestLayout asks for a new layout pass so the size just applied is measured.
        Lib.setLayoutSize(imageView, mBannerWidth, mBannerHeight);
        imageView.requestLayout();

        // An empty or missing file skips loading, but the click handler below is still installed.
        if (mBannerFile != null && !mBannerFile.isEmpty()) {
            Lib.loadImage(imageView, mBannerFile);
        }

        // ext 1 opens the url in an external browser, ext 0 in the in-app web page
        imageView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // A URL that is blank after trimming, such as "  ", counts as absent for both
                // branches.
                if (mBannerExt == 1 && mBannerUrl != null && !mBannerUrl.trim().equals("")) {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mBannerUrl));
                        // startActivity throws when no installed app handles the ACTION_VIEW
                        // intent; the catch then shows an alert with no title, the no-browser
                        // message and an OK button.
                        startActivity(browserIntent);
                    } catch (Exception ex) {
                        ex.printStackTrace();

                        Lib.ShowAlertDialog(activity,
                                "",
                                LocStringUtil.getString(activity, R.string.NO_BROWSER_LBL),
                                LocStringUtil.getString(activity, R.string.OK_LBL_TAG),
                                null);
                    }
                } else if (mBannerExt == 0 && mBannerUrl != null && !mBannerUrl.trim().equals("")) {
                    Bundle data = new Bundle();
                    // The URL goes in under webScreenLoadUrl, and webViewFooter is turned on, in
                    // the new web page fragment's arguments.
                    data.putString("webScreenLoadUrl", mBannerUrl);
                    data.putBoolean("webViewFooter", true);

                    WebPageFragment newFragment = new WebPageFragment();
                    newFragment.setArguments(data);

                    FragmentUtil.add(activity, newFragment, true);
                }
            }
        });

        return parentView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The activity is cached here for the click handler's dialog and fragment navigation, and
        // released in onDestroy.
        if (context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onDestroy() {
        mBannerFile = null;
        mBannerUrl = null;

        activity = null;
        parentView = null;

        super.onDestroy();
    }
}
