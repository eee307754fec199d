/*
 * Shows a flat list of events, with an empty-state card when there are none. setListEvents copies
 * the events into selectedDayList, and initViewEvents gives that list to EventListAdapter and
 * shows or hides the card. The list outlives the view, so onCreateView builds a new adapter and
 * applies the list again. Clicks go to the EventsListener: a single click opens the details, and a
 * long click on an owned event asks before deleting it.
 */
package com.pridalor.nm.view.events;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.EventsListener;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.EventItem;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.events.adapters.EventListAdapter;

import java.util.ArrayList;

public class EventsInListFragment extends Fragment implements EventListAdapter.EventListAdapterListener {

    private RecyclerView recyclerView;
    private EventListAdapter eventListAdapter;
    /**
     * Final and filled by copying, so the adapter is always given this same instance.
     */
    private final ArrayList<EventItem> selectedDayList = new ArrayList<>();
    private View emptyView;
    private TextView messageEmpty;
    private TextView actionEmpty;
    private FragmentActivity activity;
    private EventsListener listener;

    public static EventsInListFragment newInstance() {
        EventsInListFragment fragment = new EventsInListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View parentView = inflater.inflate(R.layout.fragment_list_events_pager, container, false);

        recyclerView = parentView.findViewById(R.id.rv_events);
        emptyView = parentView.findViewById(R.id.rl_card_empty);
        messageEmpty = parentView.findViewById(R.id.tv_message_empty_Card);
        actionEmpty = parentView.findViewById(R.id.tv_message_get_content_card);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // The adapter is null after onDestroyView, so a recreated view gets its own adapter.
        if (eventListAdapter == null) {
            eventListAdapter = new EventListAdapter(activity, this);
            recyclerView.setAdapter(eventListAdapter);
        }

        // Applies the stored events, or the empty card, to the new views.
        initViewEvents();

        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.onListVisible();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The mode is read from the current resources rather than from newConfig. Night or day
        // rebinds the rows, and undefined does nothing.
        int nightModeFlag = this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        switch (nightModeFlag) {
            case Configuration.UI_MODE_NIGHT_YES:
            case Configuration.UI_MODE_NIGHT_NO:
                handleDarkMode();
                break;
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                break;
        }

        super.onConfigurationChanged(newConfig);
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
        recyclerView = null;
        eventListAdapter = null;
        // The listener is dropped here as well, so setListener has to be called again before
        // clicks or onListVisible reach anyone.
        activity = null;
        listener = null;
        super.onDestroyView();
    }

    /* EventListAdapter.EventListAdapterListener */
    @Override
    public void onEventSelected(final EventItem event, EventListAdapter.Gesture gesture) {
        // Single clicks open the details. Long clicks on owned events show a yes/no dialog, and
        // only yes passes the eventId to onEventDelete.
        if (gesture == EventListAdapter.Gesture.SINGLE_CLICK)
            listener.onEventDetails(event);
        else if (gesture == EventListAdapter.Gesture.LONG_CLICK) {
            if (event != null && event.isOwner()) {
                String deleteMsg = String.format(LocStringUtil.getString(this.activity,R.string.DELETE_CONFIRM_FORMAT_MSG_TAG), event.title);
                Lib.ShowAlertDialog(this.activity, LocStringUtil.getString(this.activity, R.string.DELETE_LBL_TAG), deleteMsg,
                        LocStringUtil.getString(this.activity, R.string.YES_LBL_TAG), LocStringUtil.getString(this.activity, R.string.NO_LBL_TAG),
                        new OnOneClickListener() {
                            @Override
                            public void onOneClick(View v) {
                                listener.onEventDelete(event.eventId);
                                ((Dialog) v.getTag()).cancel();
                            }
                        },
                        null);
            }
        }
    }

    private void handleDarkMode() {
        if (eventListAdapter != null) {
            eventListAdapter.notifyDataSetChanged();
        }
    }

    public void setListener(EventsListener listener) {
        this.listener = listener;
    }

    /**
     * Copying keeps later changes to the caller's list out of this page. The views are updated at
     * once, so the page's view must exist.
     */
    public void setListEvents(ArrayList<EventItem> listEvents) {
        selectedDayList.clear();
        selectedDayList.addAll(listEvents);

        initViewEvents();
    }

    private void initViewEvents() {
        // With events, the card is hidden. With none, the adapter still gets the empty list so old
        // rows go away, and the card shows the no-events message with its action text hidden.
        if (selectedDayList.size() > 0) {
            eventListAdapter.setList(selectedDayList);
            // Hide empty
            emptyView.setVisibility(View.GONE);
        } else {
            if (eventListAdapter != null) {
                eventListAdapter.setList(selectedDayList);
            }
            // Show empty
            emptyView.setVisibility(View.VISIBLE);
            messageEmpty.setText(LocStringUtil.getString(activity,R.string.NO_EVENTS_CARD_LBL_TAG));
            actionEmpty.setVisibility(View.GONE);
        }
    }
}
