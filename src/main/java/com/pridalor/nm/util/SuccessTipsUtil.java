package com.pridalor.nm.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

/**
 * Remembers whether the success tips have been shown to the user.
 */
public class SuccessTipsUtil {

    private static final String TIP_DISPLAYED_KEY = "SuccessTipsDisplayed";

    /**
     * Records in the "Preferences" file that the tips have been displayed.
     */
    public static void tipHasBeenDisplayed(FragmentActivity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        prefs.edit().putBoolean(TIP_DISPLAYED_KEY, true).apply();
    }
}
