/*
 * Base fragment whose subclasses share hooks into the hosting activity. When that activity is a
 * StartupActivity, it fades the activity's parent frame on progress and ready, shows or hides the
 * bottom menu, toggles navigation and sets the toolbar title; for any other host these calls do
 * nothing. It records the global branding counter when the view is created, so a subclass can
 * later compare against it with checkBrandingVersion and catch up with updateBranding. Back
 * presses go from onBackPressed through backBtnCB, which unwinds the stack to MainViewFragment
 * only when this fragment is on top.
 */
package com.pridalor.nm.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.util.FragmentUtil;

public class ExtFragment extends Fragment{

    //Flags
    public boolean pendingPop;

    //Views
    public View parentView;

    /**
     * When false, onBackPressed ignores the press; onCreateView resets it to true each time the
     * view is created.
     */
    public boolean handleBackBtn;

    /**
     * Value of Globals.newBranding last seen by this fragment, compared by checkBrandingVersion.
     */
    public int localBrandingCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returnView =  super.onCreateView(inflater, container, savedInstanceState);
        pendingPop = false;
        handleBackBtn = true;

        localBrandingCount = Globals.newBranding;

        return returnView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the dialog is shown, so a later resume does not show the
        // error again.
        if (pendingPop) {
            pendingPop = false;
            Lib.RemoveProgress();
            Lib.ShowErrorAlertDialog(getActivity(), null, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onProgress(){
        try {
            if (getActivity() instanceof StartupActivity) {
                Lib.fadeOut(((StartupActivity) getActivity()).getParentFrame());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onReady(){

        try {
            if (getActivity() instanceof StartupActivity) {
                Lib.fadeIn(new View[]{((StartupActivity) getActivity()).getParentFrame()});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onBackPressed() {
        // A back press on MainViewFragment is left unhandled. The check uses the runtime simple
        // class name, so it matches only a class with exactly that name.
        if (handleBackBtn && !getClass().getSimpleName().equals("MainViewFragment")) {
            backBtnCB();
        }
    }

    public void backBtnCB() {
        // Only the top fragment unwinds the stack, so a press routed to a fragment lower in the
        // stack leaves the stack unchanged.
        if (FragmentUtil.amITop(getActivity(), this)) {
            FragmentUtil.removeUntilClassName(getActivity(), "MainViewFragment");
        }
    }

    public void shouldHideBottomToolbar(boolean shouldHide) {

        if (getActivity() instanceof StartupActivity) {
            StartupActivity act = (StartupActivity) getActivity();
            if (shouldHide) {
                act.getBottomMenu().setVisibility(View.GONE);

            } else {
                // Showing the menu waits 120 ms on a Handler bound to the calling thread's looper,
                // while hiding it is immediate.
                new Handler().postDelayed(() -> act.getBottomMenu().setVisibility(View.VISIBLE), 120);
            }
        }
    }

    public void shouldHideBottomToolbar(boolean shouldHide, boolean delay) {

        if (getActivity() instanceof StartupActivity) {
            StartupActivity act = (StartupActivity) getActivity();
            if (shouldHide) {
                act.getBottomMenu().setVisibility(View.GONE);

            } else {
                // With delay false the menu appears at once; the one-argument overload always
                // waits 120 ms.
                if (delay)
                    new Handler().postDelayed(() -> act.getBottomMenu().setVisibility(View.VISIBLE), 120);
                else
                    act.getBottomMenu().setVisibility(View.VISIBLE);
            }
        }
    }




    public void disableNavigation(){
        if (getActivity() instanceof StartupActivity) {
            ((StartupActivity) getActivity()).disableNavigation();
        }
    }

    public void enableNavigation(){
        if (getActivity() instanceof StartupActivity) {
            ((StartupActivity) getActivity()).enableNavigation();
        }
    }

    public void changeTitleToolbar(String text){
        if (getActivity() instanceof StartupActivity) {
            ((StartupActivity) getActivity()).changeTitleToolbar(text);
        }
    }

    public boolean checkBrandingVersion(){
        // True when the global counter has moved since the recorded value; for example, recorded 3
        // and global 4 gives true. updateBranding makes it false again until the counter next
        // changes.
        return Globals.newBranding != localBrandingCount;
    }

    public void updateBranding(){
        localBrandingCount = Globals.newBranding;
    }
}
