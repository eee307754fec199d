/*
 * Displays a WebView kept in StartupActivity's static webView field. The fragment moves it into
 * its content frame when its view is created and takes it out again when the view is destroyed.
 * Back presses walk the page history first and remove the fragment once there is none.
 */
package com.pridalor.nm.view.medias;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.R;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;

public class WebPagePreloadedFragment extends ExtFragment {

    private FrameLayout replaceableView;
    private ServiceApiHelper serviceApiHelperDeleteAlert;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        // parentView is assigned here and returned, and onDestroyView clears it again.
        parentView = inflater.inflate(R.layout.fragment_preloaded_web_page, container, false);
        replaceableView = parentView.findViewById(R.id.content);
        onReady();
        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(StartupActivity.webView != null) {
            // A View can have only one parent, so the frame is emptied before the shared WebView
            // is added. When the static field is null, the frame keeps its inflated content.
            replaceableView.removeAllViews();
            replaceableView.addView(StartupActivity.webView);
        }
    }

    private void handleDarkMode() {

    }

    /**
     * Set in onAttach, set again in onCreateView and cleared in onDestroyView; onBackPressed
     * passes it to FragmentUtil.remove.
     */
    private FragmentActivity activity;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onDestroyView() {

        if (serviceApiHelperDeleteAlert != null) {
            serviceApiHelperDeleteAlert.stopCall();
        }

        // WebPage
        replaceableView.removeView(StartupActivity.webView);
        replaceableView.removeAllViews();
        replaceableView = null;
        activity = null;

        parentView = null;
        serviceApiHelperDeleteAlert = null;
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Only the night bits of the current configuration are tested. Both explicit modes reach
        // handleDarkMode, while UI_MODE_NIGHT_UNDEFINED does nothing.
        int mode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (mode) {
            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_YES:
                handleDarkMode();
                break;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed(){
        // canGoBack checks the shared view's own history, so each press undoes one page visited
        // inside it until none is left and the fragment is removed.
        if(StartupActivity.webView != null && StartupActivity.webView.canGoBack()) {
            StartupActivity.webView.goBack();
        }else{
            FragmentUtil.remove(activity);
        }
    }

    @Override
    public void updateBranding(){
        super.updateBranding();
    }

}
