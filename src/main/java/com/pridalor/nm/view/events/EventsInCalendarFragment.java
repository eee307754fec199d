/*
 * Shows events on a month grid with a list below it for the chosen day. setListEvents stores the
 * events in eventList. initEventList groups them by day into eventListByDay, gives the selected
 * day's group to the adapter and marks the event dates on MonthView. Picking a day fires the
 * callback built in initMonthView, which reports the date to the EventsListener and swaps in that
 * day's group. onDestroyView drops the view objects and the day map but keeps eventList, so a
 * rebuilt view is refilled on its first onResume.
 */
package com.pridalor.nm.view.events;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.EventsListener;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.EventItem;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.commons.custom.MonthView;
import com.pridalor.nm.view.events.adapters.EventListAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class EventsInCalendarFragment extends Fragment implements EventListAdapter.EventListAdapterListener {

    private FragmentActivity activity;
    /**
     * Set to true in onCreateView and cleared after the first onResume that regroups the events,
     * so each new view is filled once and not on every resume.
     */
    private boolean once;
    private View parentView;
    private RecyclerView recyclerView;
    private EventListAdapter eventListAdapter;
    // Kept when the view goes, as the list page keeps its list, so a new view shows the events.
    private ArrayList<EventItem> eventList = new ArrayList<>();
    private MonthView monthView = null;
    private Calendar selectedDate = null;
    /**
     * Keys are made by Lib.cloneOnlyDate from each event's date. selectedDate is used to look up a
     * group here, so it has to match one of these keys.
     */
    private HashMap<Calendar, ArrayList<EventItem>> eventListByDay;
    private EventsListener listener;

    public static EventsInCalendarFragment newInstance() {
        EventsInCalendarFragment fragment = new EventsInCalendarFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();

        parentView = inflater.inflate(R.layout.fragment_calendar_events_pager, container, false);

        recyclerView = parentView.findViewById(R.id.rv_events);
        this.once = true;

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // The adapter is null after onDestroyView, so each new view gets a new adapter here.
        if (eventListAdapter == null) {
            eventListAdapter = new EventListAdapter(activity, this);
            recyclerView.setAdapter(eventListAdapter);
        }

        // Runs after the adapter exists, because it creates eventListByDay and the date callback
        // that writes to the adapter.
        initMonthView();

        return parentView;
    }

    /**
     * Replaces the adapter, recolors the grid and reselects the kept date. recyclerView and
     * monthView are used without checks, so this needs a live view.
     */
    public void updateBranding() {
        eventListAdapter = new EventListAdapter(activity, this);
        recyclerView.setAdapter(eventListAdapter);
        monthView.updateColors();
        monthView.setSelectedDate(selectedDate);
    }

    @Override
    public void onResume() {
        super.onResume();
        // monthView and eventListByDay are only set once initMonthView has run, so this waits for
        // a live view. Events that arrived while no view existed get grouped here.
        if (this.monthView != null && eventListByDay != null && eventListAdapter != null && once) {
            initEventList();
            this.once = false;
        }
        if (listener != null) {
            listener.onCalendarVisible();
        }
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
        // The grid cleans up before its reference is dropped. Then every view-bound field is
        // cleared, while eventList and listener are kept for the next view.
        monthView.onDetachedFromWindowCustom();
        activity = null;
        monthView = null;
        eventListByDay = null;
        selectedDate = null;
        recyclerView = null;
        eventListAdapter = null;
        super.onDestroyView();
    }

    /* EventListAdapter.EventListAdapterListener */
    @Override
    public void onEventSelected(final EventItem event, EventListAdapter.Gesture gesture) {
        // Single clicks go straight to the listener. A long click on an event whose isOwner() is
        // true opens a yes/no dialog with a message formatted from the event title. Yes passes
        // eventId to onEventDelete and cancels the dialog carried as the clicked view's tag; no
        // has no handler.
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The mode is read from the fragment's current resources, not from newConfig. A defined
        // night or day mode recolors the views, and an undefined mode changes nothing.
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

    private void initMonthView() {
        RelativeLayout monthRL = parentView.findViewById(R.id.month_view);

        // A grid from an earlier build is taken out of the container before a new one is added.
        if (monthView != null) {
            monthRL.removeView(monthView);
        }

        this.eventListByDay = new HashMap<>();

        // The grid markers use the raw event dates, not the day-only keys.
        Calendar[] eventArray = new Calendar[eventList.size()];
        int indexEven = 0;

        for (EventItem eventItem : eventList) {
            eventArray[indexEven] = eventItem.getDate();
            indexEven++;
        }

        // Runs on each date pick. Before the grid is assigned, the date falls back to today. A
        // cleared selection shows an empty list; any other pick shows that day's group from
        // eventListByDay.
        monthView = new MonthView(activity, monthRL, eventArray, cleared -> {
            if (monthView == null) {
                selectedDate = Lib.cloneOnlyDate(Calendar.getInstance());
            } else {
                selectedDate = monthView.getSelectedDate();
            }

            if (listener != null) {
                listener.onSelectedDate(selectedDate);
            }

            ArrayList<EventItem> eventsInDay;
            if (cleared) {
                eventsInDay = new ArrayList<>();
            } else {
                eventsInDay = eventListByDay.get(selectedDate);
            }

            eventListAdapter.setList(eventsInDay);
        });

        monthView.setId(Constants.eventViewMonthViewId);
        monthRL.addView(monthView);

        // selectedDate is null after onDestroyView, so a new view starts on today unless the grid
        // callback has already set a date.
        if (selectedDate == null) {
            selectedDate = Lib.cloneOnlyDate(Calendar.getInstance());
        }

        this.monthView.setSelectedDate(selectedDate);
    }

    /**
     * Copies into eventList, so later changes to the caller's list don't reach this page. Events
     * are only regrouped while a view exists; otherwise the next onResume does it.
     */
    public void setListEvents(ArrayList<EventItem> events) {
        eventList.clear();
        eventList.addAll(events);

        if (this.monthView != null && eventListByDay != null && eventListAdapter != null) {
            initEventList();
        }
    }

    private void initEventList() {
        // The map is rebuilt from scratch, so events removed from eventList also leave the map.
        // Example: three events on two days give two keys, one of them holding two events.
        eventListByDay.clear(); // remove all events
        for (EventItem event : eventList) {
            Calendar currentEventDate = Lib.cloneOnlyDate(event.getDate());
            ArrayList<EventItem> list;

            if (eventListByDay.containsKey(currentEventDate)) {
                list = eventListByDay.get(currentEventDate);
                if (list == null)
                    list = new ArrayList<>();
            } else {
                list = new ArrayList<>();
                eventListByDay.put(currentEventDate, list);
            }

            list.add(event);
        }

        // Initialization to the current day's list
        ArrayList<EventItem> eventListCurrentDay = eventListByDay.get(Lib.cloneOnlyDate(Calendar.getInstance()));
        // Today's group is only a fallback: once a date is selected, its group replaces it. A
        // selected day with no events gives null, which becomes an empty list and never today's
        // events.
        if (selectedDate != null) {
            eventListCurrentDay = eventListByDay.get(selectedDate);
        }

        if (eventListCurrentDay == null) {
            eventListCurrentDay = new ArrayList<>();
        }

        eventListAdapter.setList(eventListCurrentDay);


        Calendar[] eventArray = new Calendar[eventList.size()];
        int indexEven = 0;
        for (EventItem eventItem : eventList) {

            eventArray[indexEven] = eventItem.getDate();
            indexEven++;
        }

        monthView.initEvents(eventArray);
    }

    /**
     * The null checks let this run while no view is alive.
     */
    private void handleDarkMode() {
        if (monthView != null) {
            monthView.updateColors();
            monthView.setSelectedDate(selectedDate);
        }

        if (eventListAdapter != null) {
            eventListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Kept across view rebuilds. The date, visibility, details and delete callbacks all go through
     * it.
     */
    public void setListener(EventsListener listener) {
        this.listener = listener;
    }
}
