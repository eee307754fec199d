/*
 * Passes a MotionEvent to a listener, which returns a boolean result.
 */
package com.pridalor.nm.listener;

import android.view.MotionEvent;

public interface OnTouchEventListener {

    boolean onTouchEvent(MotionEvent event);

}
