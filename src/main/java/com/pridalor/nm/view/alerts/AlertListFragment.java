/*
 * Loads alerts from the server a page at a time, keeps them in one sorted list, and shows them
 * through AlertListAdapter with a trailing "more" row. getAlerts is the one path for fetching:
 * each reply replaces or extends `alerts`, re-sorts it, and calls showAlerts, which rebuilds the
 * adapter rows. A search, a filter change or a status update restarts from the first page. The
 * RecyclerView attach listener asks for the next page when the "more" row appears, and `loading`
 * keeps that to one request at a time. Two local broadcast receivers, registered in onCreateView
 * and unregistered in onDestroyView, change single alerts in place.
 */
package com.pridalor.nm.view.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.comparator.AlertItemComparator;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.AlertItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.AlertListMessage;
import com.pridalor.nm.model.message.AlertUpdateMessage;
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
import java.util.List;

/**
 * The alerts list, pinned ones first and then newest first. The server sends it a page at a time
 * (type 19, partial list): a "more" row ends the list while more alerts follow, and the next
 * page is asked for when that row comes into view. The list can be filtered (all, unread, read)
 * and searched on the server. In edit mode (Edit, or a long press on a row) rows are checked and
 * marked read or unread together (type 20). Tapping an alert opens it; alerts read or deleted
 * there (MSG_ALERT_READ, MSG_ALERT_DELETE) change here too. Every reply brings the unread count
 * for the launcher badge.
 */
public class AlertListFragment extends ExtFragment implements AlertListAdapter.AlertListAdapterListener {

    /**
     * Set in onCreateView from the localized alerts label and shown as the toolbar title.
     */
    public String titleStr;
    private FragmentActivity activity;
    private AlertListAdapter adapter;
    /**
     * Holds only real alerts; the "more" row is never stored here. So alerts.size() is the adapter
     * position of that row.
     */
    private final ArrayList<AlertItem> alerts = new ArrayList<>();
    // The oldest alert of the pages loaded, in the server's order: the next page starts after it.
    private AlertItem lastLoaded;
    /**
     * Taken from hasMoreAlerts of the latest list reply; it decides whether showAlerts appends the
     * "more" row.
     */
    private boolean moreAlerts;
    /**
     * Set before every list request and cleared on its reply or failure, so a "more" row that
     * attaches again while a page is in flight sends no second request.
     */
    private boolean loading;
    private Types.AlertFilterType filter = Types.AlertFilterType.ALL;
    /**
     * Null until the first search, then the trimmed search text, which is an empty string once the
     * box is cleared; it is sent with every page request.
     */
    private String search;
    private boolean editMode;
    private TextView tvNoAlerts;
    private TextView tvEdit;
    private View editBar;
    /**
     * Holds the helper of the latest request, list or update, so that onDestroyView can stop it.
     */
    private ServiceApiHelper serviceApiHelperAlerts;
    private BroadcastReceiver onAlertRead;
    private BroadcastReceiver onAlertDeleted;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        parentView = inflater.inflate(R.layout.fragment_alert_list, container, false);

        titleStr = LocStringUtil.getString(activity, R.string.ALERTS_LBL_TAG);
        changeTitleToolbar(titleStr);

        tvNoAlerts = parentView.findViewById(R.id.tv_no_alerts);
        tvNoAlerts.setText(LocStringUtil.getString(activity, R.string.NO_ALERTS_LBL_TAG));

        EditText etSearch = parentView.findViewById(R.id.et_search_alerts);
        etSearch.setHint(LocStringUtil.getString(activity, R.string.SEARCH_LBL_TAG));
        // Only the keyboard's search action runs a search; returning false leaves other actions to
        // the default handling.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            search = etSearch.getText().toString().trim();
            Lib.hideSoftKeyboard(activity, etSearch);
            getAlerts(false);
            return true;
        });

        RadioGroup rgFilter = parentView.findViewById(R.id.rg_alert_filter);
        setLabel(R.id.rb_alerts_all, R.string.ALERTS_FILTER_ALL_LBL);
        setLabel(R.id.rb_alerts_unread, R.string.ALERTS_FILTER_UNREAD_LBL);
        setLabel(R.id.rb_alerts_read, R.string.ALERTS_FILTER_READ_LBL);
        // Any checked id other than unread or read falls back to ALL; every change reloads from
        // the first page.
        rgFilter.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_alerts_unread) {
                filter = Types.AlertFilterType.UNREAD;
            } else if (checkedId == R.id.rb_alerts_read) {
                filter = Types.AlertFilterType.READ;
            } else {
                filter = Types.AlertFilterType.ALL;
            }
            getAlerts(false);
        });

        tvEdit = parentView.findViewById(R.id.tv_edit_alerts);
        tvEdit.setOnClickListener(v -> setEditMode(!editMode));
        editBar = parentView.findViewById(R.id.ll_alert_edit_bar);
        setLabel(R.id.tv_select_all_alerts, R.string.ALERTS_SELECT_ALL_LBL).setOnClickListener(v -> adapter.checkAll());
        setLabel(R.id.tv_mark_read_alerts, R.string.ALERTS_MARK_READ_LBL).setOnClickListener(v -> updateChecked(Types.AlertStatusType.READ));
        setLabel(R.id.tv_mark_unread_alerts, R.string.ALERTS_MARK_UNREAD_LBL).setOnClickListener(v -> updateChecked(Types.AlertStatusType.UNREAD));
        // Runs before the adapter exists, which is why setEditMode checks adapter for null.
        setEditMode(false);

        RecyclerView recyclerView = parentView.findViewById(R.id.rv_alert_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new AlertListAdapter(activity, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                int position = holder.getAdapterPosition();
                // showAlerts places the "more" row after every alert, so with 20 alerts loaded it
                // sits at position 20 and only that row matches here.
                if (moreAlerts && position == alerts.size()) {
                    // The "more" row is bound apart from the alert rows; its holder is not
                    // reused for an alert.
                    holder.setIsRecyclable(false);
                    if (!loading) {
                        getAlerts(true);
                    }
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });

        onAlertRead = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra gives -1, and find then returns null unless an alert has that
                // id, so the broadcast is ignored.
                AlertItem alert = find(intent.getIntExtra("MSG_ALERT_ID", -1));
                if (alert != null) {
                    alert.setStatus(Types.AlertStatusType.READ);
                    // The adapter rows are copies of the list but share these AlertItem objects,
                    // so the new status shows once the adapter is notified.
                    adapter.notifyDataSetChanged();
                }
            }
        };
        onAlertDeleted = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AlertItem alert = find(intent.getIntExtra("MSG_ALERT_ID", -1));
                if (alert != null) {
                    // The adapter holds its own copy of the rows, so the alert must also be
                    // dropped there by rebuilding through showAlerts.
                    alerts.remove(alert);
                    showAlerts();
                }
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(onAlertRead, new IntentFilter("MSG_ALERT_READ"));
        LocalBroadcastManager.getInstance(activity).registerReceiver(onAlertDeleted, new IntentFilter("MSG_ALERT_DELETE"));

        // The first page loads as soon as the view exists, with filter ALL and no search.
        getAlerts(false);

        return parentView;
    }

    @Override
    public void onDestroyView() {
        // The pending request must not call back into the views cleared here.
        if (serviceApiHelperAlerts != null) {
            serviceApiHelperAlerts.stopCall();
            serviceApiHelperAlerts = null;
        }
        // These receivers are created anew with each view, so they are unregistered here to match.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(onAlertRead);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(onAlertDeleted);
        adapter = null;
        tvNoAlerts = null;
        tvEdit = null;
        editBar = null;
        super.onDestroyView();
    }

    /** Back leaves edit mode first. */
    @Override
    public void onBackPressed() {
        if (editMode) {
            setEditMode(false);
        } else {
            FragmentUtil.remove(activity);
        }
    }

    /** A tap opens the alert (or checks it in edit mode); a long press starts edit mode with it checked. */
    @Override
    public void onAlertSelected(AlertItem alert, int position, AlertListAdapter.Gesture fromGesture) {
        if (fromGesture == AlertListAdapter.Gesture.LONG_CLICK) {
            setEditMode(true);
            // The long-pressed alert starts checked, and only its row is redrawn.
            alert.setChecked(true);
            adapter.notifyItemChanged(position);
            return;
        }
        if (activity instanceof StartupActivity) {
            ((StartupActivity) activity).showAlertDetail(alert.alertId);
        }
    }

    /**
     * Returns the view so callers can attach a click listener in the same statement.
     */
    private TextView setLabel(int viewId, int stringId) {
        TextView view = parentView.findViewById(viewId);
        view.setText(LocStringUtil.getString(activity, stringId));
        return view;
    }

    private void setEditMode(boolean on) {
        editMode = on;
        tvEdit.setText(LocStringUtil.getString(activity, on ? R.string.DONE_LBL_TAG2 : R.string.EDIT_LBL_TAG));
        editBar.setVisibility(on ? View.VISIBLE : View.GONE);
        if (adapter != null) {
            adapter.enableEditMode(on);
        }
    }

    /**
     * Linear scan that returns the first alert with this id, or null when none is loaded.
     */
    private AlertItem find(int alertId) {
        for (AlertItem alert : alerts) {
            if (alert.alertId == alertId) {
                return alert;
            }
        }
        return null;
    }

    /** The first page (nextPage false) replaces the list; the next page is added to it. */
    private void getAlerts(boolean nextPage) {
        loading = true;
        // A next-page request sends lastLoaded as the point to continue from. A first-page request
        // sends null, along with the current filter and search.
        RequestObject requestObject = new RequestObject(AlertListMessage.create(nextPage ? lastLoaded : null, true, filter, search), Constants.MsgTypeAlertList);
        serviceApiHelperAlerts = ServiceApiHelper.getInstance(activity);
        serviceApiHelperAlerts.enqueue(requestObject, !nextPage, new ServiceApiHelper.CallBack<AlertsResponse>() {
            @Override
            public void onMsgReceive(AlertsResponse message) {
                loading = false;
                // The old list is cleared only when the first-page reply arrives, so it stays on
                // screen while the request runs.
                if (!nextPage) {
                    alerts.clear();
                    lastLoaded = null;
                }
                List<AlertItem> page = message.getAlerts();
                if (page != null && !page.isEmpty()) {
                    alerts.addAll(page);
                    // Taken from the page in the server's order, before sorting. A pinned alert
                    // moved to the top by the sort therefore does not shift the next page's start.
                    // An empty page leaves lastLoaded as it was.
                    lastLoaded = page.get(page.size() - 1);
                }
                // The whole list is re-sorted after each page, so pinned alerts that arrive in a
                // later page move to the top.
                Collections.sort(alerts, new AlertItemComparator());
                // Updated before showAlerts, which reads it to add or leave out the "more" row.
                moreAlerts = message.hasMoreAlerts();
                showAlerts();
                setUnreadAlertCount(message);
                onReady();
            }

            @Override
            public void onMsgFailure(String message) {
                // Clearing the flag lets the "more" row request the page again the next time it
                // attaches; the list stays unchanged.
                loading = false;
                onFailure(message);
            }

            @Override
            public void onHttpFailure() {
                loading = false;
                onFailure(null);
            }
        });
    }

    /** The alerts, and the "more" row after them while more follow on the server. */
    private void showAlerts() {
        // A new list, so adding the "more" row never touches `alerts`.
        ArrayList<AlertItem> rows = new ArrayList<>(alerts);
        if (moreAlerts) {
            AlertItem more = new AlertItem();
            more.moreAlertsItem = true;
            rows.add(more);
        }
        adapter.setList(rows);
        // Depends on `alerts`, not on the rows. With no alerts loaded but more on the server, the
        // empty text and the "more" row both show.
        tvNoAlerts.setVisibility(alerts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Marks the checked alerts read or unread (type 20), then leaves edit mode and reloads. */
    private void updateChecked(Types.AlertStatusType status) {
        ArrayList<AlertItem> changes = new ArrayList<>();
        for (AlertItem alert : alerts) {
            if (alert.isChecked()) {
                // Each change carries only the id and the new status; the loaded items are left as
                // they are until the reload replaces them.
                AlertItem change = new AlertItem();
                change.alertId = alert.alertId;
                change.setStatus(status);
                changes.add(change);
            }
        }
        // With nothing checked, no request is sent and edit mode stays on.
        if (changes.isEmpty()) {
            return;
        }
        RequestObject requestObject = new RequestObject(AlertUpdateMessage.create(changes), Constants.MsgTypeAlertUpdate);
        serviceApiHelperAlerts = ServiceApiHelper.getInstance(activity);
        serviceApiHelperAlerts.enqueue(requestObject, true, new ServiceApiHelper.CallBack<AlertsResponse>() {
            @Override
            public void onMsgReceive(AlertsResponse message) {
                setUnreadAlertCount(message);
                // Reloading from the first page makes the current filter apply again. Under the
                // unread filter, for example, alerts just marked read drop out.
                setEditMode(false);
                getAlerts(false);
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

    private void setUnreadAlertCount(AlertsResponse message) {
        // A reply without a count leaves the stored badge count unchanged.
        if (message.getUnreadAlertCount() != null) {
            Globals.setUnreadAlertCount(activity, message.getUnreadAlertCount());
        }
    }

    /**
     * Shows the error, or defers it to the next resume while the app is in the background.
     */
    private void onFailure(String message) {
        // The progress indicator is removed whether the error is shown now or deferred.
        Lib.RemoveProgress();
        if (NmApplication.isActivityVisible()) {
            Lib.ShowErrorAlertDialog(activity, message, false);
        } else {
            pendingPop = true;
        }
    }
}
