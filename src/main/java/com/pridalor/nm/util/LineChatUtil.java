package com.pridalor.nm.util;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.helper.Lib;

/**
 * Share channel LINE: app code 5, whose possible packages Globals.shareAppPackageNames lists.
 */
public class LineChatUtil {

    private static final int APP_CODE = 5;

    /**
     * Whether one of the app's packages is installed.
     */
    public static boolean exists(Context context) {
        return Lib.isAppInstalled(context, APP_CODE) != null;
    }

    /**
     * Hands the text to the installed app, where the user picks the chat to send it to.
     */
    public static void sendMessage(FragmentActivity activity, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setPackage(Lib.isAppInstalled(activity, APP_CODE));
        activity.startActivity(intent);
    }
}
