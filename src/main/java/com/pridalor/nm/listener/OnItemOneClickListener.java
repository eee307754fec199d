package com.pridalor.nm.listener;

import android.view.View;
import android.widget.AdapterView;

import java.util.Calendar;

/**
 * Item-click counterpart of OnOneClickListener: item clicks within minClickDelayMs of the last
 * accepted one are dropped.
 */
public abstract class OnItemOneClickListener implements AdapterView.OnItemClickListener {

    public int minClickDelayMs = 2000;
    Calendar clickTime;

    public OnItemOneClickListener() {
        clickTime = Calendar.getInstance();
        // Backdated by twice the delay so the first click always passes.
        clickTime.setTimeInMillis(Calendar.getInstance().getTimeInMillis() - (minClickDelayMs * 2));
    }

    public abstract void onOneItemClick(AdapterView<?> parent, View view, int position, long id);

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Only accepted clicks restart the window.
        if (Calendar.getInstance().getTimeInMillis() > (clickTime.getTimeInMillis() + minClickDelayMs)) {
            clickTime = Calendar.getInstance();
            onOneItemClick(parent, view, position, id);
        }
    }

}
