package com.pridalor.nm.view.alerts;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.comparator.AlertItemComparator;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.AlertItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.AlertListMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.AlertsResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.alerts.adapters.AlertListAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The alerts list: loads the alerts (type 19, no filter or search), pinned ones first and then
 * newest first. Tapping an alert opens its detail and shows it as read.
 */
public class AlertListFragment extends ExtFragment implements AlertListAdapter.AlertListAdapterListener {

    private FragmentActivity activity;
    private AlertListAdapter adapter;
    private final ArrayList<AlertItem> alerts = new ArrayList<>();
    private TextView tvNoAlerts;
    private ServiceApiHelper serviceApiHelperAlerts;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        parentView = inflater.inflate(R.layout.fragment_alert_list, container, false);

        changeTitleToolbar(LocStringUtil.getString(activity, R.string.ALERTS_LBL_TAG));

        tvNoAlerts = parentView.findViewById(R.id.tv_no_alerts);
        tvNoAlerts.setText(LocStringUtil.getString(activity, R.string.NO_ALERTS_LBL_TAG));

        RecyclerView recyclerView = parentView.findViewById(R.id.rv_alert_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new AlertListAdapter(activity, this);
        recyclerView.setAdapter(adapter);

        getAlerts();

        return parentView;
    }

    @Override
    public void onDestroyView() {
        // The pending request must not call back into the views cleared here.
        if (serviceApiHelperAlerts != null) {
            serviceApiHelperAlerts.stopCall();
            serviceApiHelperAlerts = null;
        }
        adapter = null;
        tvNoAlerts = null;
        super.onDestroyView();
    }

    @Override
    public void onBackPressed() {
        FragmentUtil.remove(activity);
    }

    @Override
    public void onAlertSelected(AlertItem alert, int position, AlertListAdapter.Gesture fromGesture) {
        if (fromGesture != AlertListAdapter.Gesture.SINGLE_CLICK) {
            return;
        }
        if (activity instanceof StartupActivity) {
            ((StartupActivity) activity).showAlertDetail(alert.alertId);
        }
        alert.setStatus(Types.AlertStatusType.READ);
        adapter.notifyItemChanged(position);
    }

    private void getAlerts() {
        RequestObject requestObject = new RequestObject(AlertListMessage.create(null, false, null, null), 19);
        serviceApiHelperAlerts = ServiceApiHelper.getInstance(activity);
        serviceApiHelperAlerts.enqueue(requestObject, true, new ServiceApiHelper.CallBack<AlertsResponse>() {
            @Override
            public void onMsgReceive(AlertsResponse message) {
                alerts.clear();
                if (message.getAlerts() != null) {
                    alerts.addAll(message.getAlerts());
                }
                Collections.sort(alerts, new AlertItemComparator());
                adapter.setList(alerts);
                tvNoAlerts.setVisibility(alerts.isEmpty() ? View.VISIBLE : View.GONE);
                onReady();
            }

            @Override
            public void onMsgFailure(String message) {
                onFailure(message);
            }

            @Override
            public void onHttpFailure() {
                onFailure(null);
            }
        });
    }

    /**
     * Shows the error, or defers it to the next resume while the app is in the background.
     */
    private void onFailure(String message) {
        Lib.RemoveProgress();
        if (NmApplication.isActivityVisible()) {
            Lib.ShowErrorAlertDialog(activity, message, false);
        } else {
            pendingPop = true;
        }
    }
}
