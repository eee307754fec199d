/*
 * Shows one alert inside a child WebPageFragment and lets the user switch between two fixed
 * alerts, delete the shown one or go back. newInstance packs the current, older and first alert
 * ids into arguments, and onCreate reads them back. onCreateView wires the controls, starts with
 * the current id and loads it through showAlert. Each switch replaces the child page and swaps
 * which of the two arrow icons is greyed out and disabled. A deletion is reported through
 * AlertDetailFragmentListener, which the caller must set with setAlertDetailListener before delete
 * is tapped.
 */
package com.pridalor.nm.view.alerts;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.web.WebPageFragment;

import java.util.ArrayList;

public class AlertDetailFragment extends ExtFragment {

    //Activity ref
    private FragmentActivity activity;

    //Fragments
    private WebPageFragment webPageFragment;

    private AlertDetailFragmentListener listener;

    private AppCompatImageView ivFirstAlert;
    private AppCompatImageView ivOldAlert;

    //View
    private long alertIdArg;
    /**
     * Ids supplied through newInstance; all stay 0 when no arguments are set. actualIdAlert is the
     * alert opened first, while alertIdArg tracks the one currently shown.
     */
    private long actualIdAlert;
    private long olderIdAlert;
    private long firstAlert;

    /**
     * Parameters come in the order older, actual, first. The actual id is stored under
     * webViewAlertId, the same key showAlert passes to the child page.
     */
    public static AlertDetailFragment newInstance(long olderIdAlert, long actualIdAlert, long firstAlert) {
        AlertDetailFragment f = new AlertDetailFragment();
        Bundle args = new Bundle();
        args.putLong("webViewAlertId", actualIdAlert);
        args.putLong("olderAlert", olderIdAlert);
        args.putLong("firstAlert", firstAlert);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three ids stay 0, so actual equals older and the older control
        // starts greyed out.
        if (getArguments() != null) {
            actualIdAlert = getArguments().getLong("webViewAlertId");
            olderIdAlert = getArguments().getLong("olderAlert");
            firstAlert = getArguments().getLong("firstAlert");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_alert_detail, container, false);
        onReady();


        View back = parentView.findViewById(R.id.iv_back_detail);
        ivFirstAlert = parentView.findViewById(R.id.iv_first_alert);
        ivOldAlert = parentView.findViewById(R.id.iv_older_alert);
        View viewAction = parentView.findViewById(R.id.view_action);
        View olderAlert = parentView.findViewById(R.id.older_alert);
        View firstAlert = parentView.findViewById(R.id.first_alert);

        TextView tvDelete = parentView.findViewById(R.id.tv_delete_detail);

        // At most one control is greyed at the start. If the actual id equals both the older and
        // the first id, the older check wins and the first control stays enabled.
        if (actualIdAlert == olderIdAlert) {
            ImageViewCompat.setImageTintList(ivOldAlert, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.ltGray12)));

            ivOldAlert.setEnabled(false);
        } else if (actualIdAlert == this.firstAlert) {
            ImageViewCompat.setImageTintList(ivFirstAlert, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.ltGray12)));
            ivFirstAlert.setEnabled(false);
        }

        // Does nothing when the older alert is already shown. Otherwise it shows the older alert,
        // greys and disables that icon, and re-enables the first-alert icon with the ltGray13
        // tint.
        olderAlert.setOnClickListener(v -> {
            if (alertIdArg != olderIdAlert) {
                alertIdArg = olderIdAlert;

                ImageViewCompat.setImageTintList(ivOldAlert,
                        ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.ltGray12)));
                ivOldAlert.setEnabled(false);

                ImageViewCompat.setImageTintList(ivFirstAlert,
                        ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.ltGray13)));
                ivFirstAlert.setEnabled(true);

                showAlert(true, true);
            }
        });

        firstAlert.setOnClickListener(v -> {
            // The local View named firstAlert shadows the field, so the field is reached through
            // AlertDetailFragment.this; otherwise this mirrors the older-alert handler.
            if (alertIdArg != AlertDetailFragment.this.firstAlert) {
                alertIdArg = AlertDetailFragment.this.firstAlert;

                ImageViewCompat.setImageTintList(ivFirstAlert,
                        ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.ltGray12)));
                ivFirstAlert.setEnabled(false);

                ImageViewCompat.setImageTintList(ivOldAlert,
                        ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.ltGray13)));
                ivOldAlert.setEnabled(true);

                showAlert(true, true);
            }
        });

        viewAction.setOnClickListener(v -> {

            // A page exists only after showAlert has passed its session check, so without a
            // session the tap is ignored. Otherwise the listener receives the shown id and the
            // fragment closes.
            if (webPageFragment != null) {
                listener.deletedAlert(alertIdArg);
                onBackPressed();
            }
        });

        back.setOnClickListener(v -> onBackPressed());

        tvDelete.setText(LocStringUtil.getString(activity, R.string.DELETE_LBL_TAG));

        // Set after the handlers are attached but before any can fire; the first showAlert call
        // loads this id.
        alertIdArg = actualIdAlert;

        showAlert(true, true);

        return parentView;
    }

    /**
     * Pops the fragment through FragmentUtil.remove, without the base class's top-of-stack and
     * handleBackBtn checks.
     */
    @Override
    public void onBackPressed() {
        FragmentUtil.remove(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    public void setAlertDetailListener(AlertDetailFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Removes any current child page in its own transaction, then places a new WebPageFragment for
     * alertIdArg in container_detail_alert with a fade transition.
     */
    public void showAlert(boolean animate, boolean mResetScrollPos) {

        // Loads nothing unless a user id other than -1 or 0 and a non-empty session id are set; in
        // that case the previous page stays in place.
        if ((Globals.userId == -1) || Globals.userId == 0 || (Globals.sessionId ==
                null) || Globals.sessionId.equals("")) {
            return;
        }

        if (webPageFragment != null) {

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            transaction.remove(webPageFragment);
            transaction.commit();
        }

        Bundle b = new Bundle();
        b.putLong("webViewAlertId", alertIdArg);

        // The options are a list of string pairs; here there is a single pair, FullScreen with the
        // value 1.
        ArrayList<ArrayList<String>> options = new ArrayList<>();
        ArrayList<String> op = new ArrayList<>();
        op.add("FullScreen");
        op.add("1");

        options.add(op);
        b.putSerializable("options", options);
        webPageFragment = new WebPageFragment();
        webPageFragment.setArguments(b);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Tagged with the simple class name, WebPageFragment; it replaces a page restored there.
        transaction.replace(R.id.container_detail_alert,
                webPageFragment,
                webPageFragment.getClass().getSimpleName());

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
    }

    /**
     * The caller implements this to act on a deletion; the argument is the id that was shown when
     * delete was tapped.
     */
    public interface AlertDetailFragmentListener {
        void deletedAlert(long olderAlert);
    }
}
