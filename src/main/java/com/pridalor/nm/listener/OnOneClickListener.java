/*
 * Click listener that drops repeated clicks. onClick passes a click on to onOneClick only if more
 * than minClickDelayMs has passed since the last accepted click, and only accepted clicks reset
 * clickTime.
 */
package com.pridalor.nm.listener;

import android.view.View;

import java.util.Calendar;

public abstract class OnOneClickListener implements View.OnClickListener {

    public int minClickDelayMs = 2000;
    Calendar clickTime;

    public OnOneClickListener() {
        init(minClickDelayMs);
    }

    public OnOneClickListener(int minClickDelayMs) {
        init(minClickDelayMs);
    }

    private void init(int minClickDelayMs) {
        this.minClickDelayMs = minClickDelayMs;
        clickTime = Calendar.getInstance();
        // Backdating by twice the delay lets the first click pass: with 2000 ms, clickTime is
        // now-4000, and now > now-4000+2000.
        clickTime.setTimeInMillis(Calendar.getInstance().getTimeInMillis() - (this.minClickDelayMs * 2));
    }

    // Abstract method, which we are forcing to override in child
    public abstract void onOneClick(View v);

    // Implement the OnClickListener callback
    @Override
    public final void onClick(View v) {

        if (Calendar.getInstance().getTimeInMillis() > (clickTime.getTimeInMillis() + minClickDelayMs)) {
            clickTime = Calendar.getInstance();
            onOneClick(v);
        }
    }

}
