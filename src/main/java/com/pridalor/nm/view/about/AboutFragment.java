/*
 * Builds the about screen. It inflates the layout, binds its views, applies the branded fonts,
 * sets the toolbar title and fills in the app name, the version line, the server description and a
 * privacy-policy button. The activity field is stored in onAttach and cleared in onDetach;
 * onCreateView, setupUI and the click handler all read it, so they rely on the fragment being
 * attached. The privacy button adds a WebPageFragment configured through a Bundle. updateBranding
 * reruns the font and content setup so a branding change reaches a view that is already built.
 */
package com.pridalor.nm.view.about;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.web.WebPageFragment;

import java.net.URLEncoder;

public class AboutFragment extends ExtFragment {

    public String titleStr;

    /**
     * Set in onAttach only when the context is a FragmentActivity, and null after onDetach.
     */
    private FragmentActivity activity;

    private TextView mTvTitle1;
    private TextView tvAppName;
    private TextView mTvVersion;
    private TextView tvServerVersion;

    private Button mBtnLink;

    private TextView mTvCompanyname;
    private TextView mTvTitleAppName;
    private TextView mTvTitleCompanyName;
    private TextView mtvTitleVersion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        // Inflated with no parent, so layout parameters the container would supply are not applied
        // to the root view.
        parentView = View.inflate(getActivity(), R.layout.fragment_about, null);

        mTvTitle1 = parentView.findViewById(R.id.tv_title_company_name);
        tvAppName = parentView.findViewById(R.id.tv_app_name);
        mTvVersion = parentView.findViewById(R.id.tv_version);
        tvServerVersion = parentView.findViewById(R.id.tv_server_version);
        mBtnLink = parentView.findViewById(R.id.btn_link);

        mTvCompanyname = parentView.findViewById(R.id.tv_company_name);

        mTvTitleAppName = parentView.findViewById(R.id.tv_title_app_name);
        mtvTitleVersion = parentView.findViewById(R.id.title_version_name);

        // Must come after the findViewById calls above, because it styles the views they bind.
        initLabels();

        titleStr = LocStringUtil.getString(activity, R.string.ABOUT2_TAG);
        changeTitleToolbar(titleStr);

        setupUI();

        mTvTitle1.setText(LocStringUtil.getString(activity, R.string.COMPANY_NAME_LBL_TAG));
        mTvTitleAppName.setText(LocStringUtil.getString(activity, R.string.APP_NAME_LBL_TAG));
        mtvTitleVersion.setText(LocStringUtil.getString(activity, R.string.VERSION_TAG));
        mBtnLink.setText(LocStringUtil.getString(activity,R.string.PRIVACY_POLICY_LBL_TAG));

        return parentView;
    }

    @Override
    public void onDestroyView() {
        mTvTitle1 = null;
        tvAppName = null;
        mTvVersion = null;
        tvServerVersion = null;
        mBtnLink = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    private void setupUI() {
        // Stays empty if the package lookup throws, in which case the version line starts directly
        // with the server-type letter.
        String verName = "";
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo
                    (activity.getPackageName(), 0);
            verName = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        tvAppName.setText(Branding.aboutAppName);
        // For example, version name 2.1, server type r and version code 45 produce "2.1r (45)".
        mTvVersion.setText(String.format("%s%s (%s)", verName, getServerType(), Lib.getVersionCode(activity)));

        String mServerVersion = Globals.VERSION_STRING_EXTENDED;

        // A null or blank extended version falls back to the release API host with its http or
        // https scheme and every slash removed. For example, a host followed by the path /api/
        // shows as the host name with api appended directly.
        if(mServerVersion == null || mServerVersion.trim().isEmpty()) {
            mServerVersion = Branding.apiHostRelease.replace("https://", "").
                    replace("http://", "").replace("/", "");
        }

        // When the result is empty, the view keeps whatever visibility the layout gives it.
        if(!mServerVersion.isEmpty()) {
            tvServerVersion.setVisibility(View.VISIBLE);
            tvServerVersion.setText(mServerVersion);
        }

        ViewCompat.setBackgroundTintList(mBtnLink,
                ColorStateList.valueOf(Branding.clientColor));


        // Builds the link from the distro name with its slashes removed, URL-encoded as UTF-8; if
        // the encoding throws, the tap does nothing.
        mBtnLink.setOnClickListener(v -> {
            String strUrl;
            try {
                strUrl = String.format("http://support.vendor.example/privacy.php?client=%s",
                        URLEncoder.encode(Branding.apiDistro.replace("/", ""), "utf-8"));
            } catch (Exception e) {
                return;
            }

            try {

                // The arguments carry the URL to load, webViewDisableBack set to true and the
                // localized privacy-policy label as the page title.
                Bundle bundleWeb = new Bundle();
                bundleWeb.putString("webScreenLoadUrl", strUrl);
                bundleWeb.putBoolean("webViewDisableBack", true);
                bundleWeb.putString("webViewTitle", LocStringUtil.getString(activity,R.string
                        .PRIVACY_POLICY_LBL_TAG));

                WebPageFragment web = new WebPageFragment();
                web.setArguments(bundleWeb);

                FragmentUtil.add(activity, web, true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Returns a one-letter suffix for the version line: p when the host string contains the
     * production-clone host, t when it contains the staging host, and r otherwise. The production
     * check runs first, so it wins if both hosts match.
     */
    private String getServerType() {
        String apiHostRelease = Branding.hostStr;
        String type = "r"; //release

        if(apiHostRelease.contains("https://prod-clone.vendor.example"))
            type = "p";  //production
        else if(apiHostRelease.contains("https://staging.vendor.example"))
            type = "t";  //testing

        return type;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    /**
     * Unlike the base class, this removes the fragment through FragmentUtil.remove without
     * checking handleBackBtn or whether this fragment is on top.
     */
    @Override
    public void onBackPressed() {
        FragmentUtil.remove(activity);
    }


    /**
     * Section titles get the base size plus 4 in bold and values get the base size in normal
     * weight; for example, base 14 gives 18 for titles and 14 for values.
     */
    private void initLabels(){
        //Labels
        mTvTitleAppName.setTextSize(Branding.clientFont.baseFontSize + 4);
        mTvTitleAppName.setTypeface(Branding.clientFont.fontBold);

        tvAppName.setTextSize(Branding.clientFont.baseFontSize);
        tvAppName.setTypeface(Branding.clientFont.fontNormal);

        mtvTitleVersion.setTextSize(Branding.clientFont.baseFontSize + 4);
        mtvTitleVersion.setTypeface(Branding.clientFont.fontBold);

        mTvVersion.setTextSize(Branding.clientFont.baseFontSize);
        mTvVersion.setTypeface(Branding.clientFont.fontNormal);

        tvServerVersion.setTextSize(Branding.clientFont.baseFontSize);
        tvServerVersion.setTypeface(Branding.clientFont.fontNormal);
    }

    /**
     * Runs the base update first so checkBrandingVersion reports no change, then restyles and
     * refills the views, which requires them to be bound.
     */
    @Override
    public void updateBranding() {
        super.updateBranding();

        initLabels();
        setupUI();
    }
}
