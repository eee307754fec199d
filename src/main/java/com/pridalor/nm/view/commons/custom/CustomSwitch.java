/*
 * Switch that sets its thumb and track tints once, at construction: the client colour for the
 * checked state and fixed greys for every other state.
 */
package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import com.pridalor.nm.helper.Branding;

/**
 * Switch whose thumb and track take the client colour when on.
 */
public class CustomSwitch extends SwitchCompat {

    public CustomSwitch(Context context) {
        super(context);
        style();
    }

    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        style();
    }

    private void style() {
        // Checked must come first, because a ColorStateList takes the first spec that matches and
        // the empty spec matches every state.
        int[][] states = {{android.R.attr.state_checked}, {}};
        setThumbTintList(new ColorStateList(states, new int[]{Branding.clientColor, Color.rgb(0xF1, 0xF1, 0xF1)}));
        setTrackTintList(new ColorStateList(states, new int[]{Branding.clientColor, Color.rgb(0xBD, 0xBD, 0xBD)}));
    }
}
