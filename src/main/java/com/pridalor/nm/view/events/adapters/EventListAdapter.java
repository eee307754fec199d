/*
 * Shows a list of events in a RecyclerView, one row per EventItem with an HTML-rendered title and
 * a date line. setList copies the caller's items into the adapter's own list and redraws every
 * row. onBindViewHolder shows a time of day for items on the current day and a full date for any
 * other day. Each row's holder passes taps and long presses, with the item at its current position
 * and a Gesture value, to the listener given at construction.
 */
package com.pridalor.nm.view.events.adapters;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.model.EventItem;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.commons.custom.CustomClientTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class EventListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final EventListAdapterListener listener;
    /**
     * Owned by the adapter and replaced only through setList, so later changes to a list the
     * caller passed in do not reach the rows.
     */
    private final List<EventItem> list = new ArrayList<>();
    private final FragmentActivity activity;

    public EventListAdapter(FragmentActivity activity, EventListAdapterListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Compares era, year and day of year and ignores the time of day, so 00:01 and 23:59 on the
     * same calendar day match; a null in either argument throws rather than returning false.
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_event, parent, false);
        return new ViewHolderList(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final EventItem item = this.list.get(position);

        ViewHolderList viewHolderList = (ViewHolderList) holder;

        try {
            if (item.title != null) {
                viewHolderList.eventListTitleTV.setText(Html.fromHtml(item.title));
            }

            String dateString = "";
            if (item.getDate() != null) {
                // Today gives 12-hour time with an AM/PM marker, e.g. 14:05 becomes "02:05 PM" in
                // an English locale, inserted into the localized TODAY_AT pattern; any other day
                // gives weekday name, month name, day and four-digit year.
                if (isSameDay(Calendar.getInstance(), item.getDate())) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                    dateString = simpleDateFormat.format(item.getDate().getTime());
                    viewHolderList.eventListTimeTV.setText(String.format(LocStringUtil.getString(activity, R.string.TODAY_AT_LBL_TAG), dateString));
                } else {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE MMMM d yyyy", Locale.getDefault());
                    dateString = simpleDateFormat.format(item.getDate().getTime());
                    viewHolderList.eventListTimeTV.setText(dateString);
                }
            } else {
                // A missing date sets the empty string so a recycled row does not keep an earlier
                // item's date.
                viewHolderList.eventListTimeTV.setText(dateString);
            }

        } catch (Exception e) {
            // Any failure while binding is printed and skipped, leaving the row partly filled
            // instead of stopping the list.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    /**
     * Null just empties the adapter; notifyDataSetChanged rebinds all rows because no per-item
     * change is worked out.
     */
    public void setList(List<EventItem> values) {
        this.list.clear();
        if (values != null) {
            this.list.addAll(values);
        }
        notifyDataSetChanged();
    }

    public interface EventListAdapterListener {
        void onEventSelected(EventItem event, Gesture gesture);
    }

    public enum Gesture {SINGLE_CLICK, LONG_CLICK}

    public class ViewHolderList extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        View parentView;
        CustomClientTextView eventListTimeTV, eventListTitleTV;

        ViewHolderList(View itemView) {
            super(itemView);
            parentView = itemView;

            eventListTimeTV = parentView.findViewById(R.id.eventListTimeTV);
            eventListTitleTV = parentView.findViewById(R.id.eventListTitleTV);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION occurs when the holder's item was removed or a data change is waiting
            // for layout; the check keeps -1 away from list.get.
            if (EventListAdapter.this.listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                EventListAdapter.this.listener.onEventSelected(EventListAdapter.this.list.get(getAdapterPosition()), Gesture.SINGLE_CLICK);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (EventListAdapter.this.listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                EventListAdapter.this.listener.onEventSelected(EventListAdapter.this.list.get(getAdapterPosition()), Gesture.LONG_CLICK);
            }
            // Returning true consumes the long press, so the same touch does not also fire
            // onClick.
            return true;
        }
    }
}
