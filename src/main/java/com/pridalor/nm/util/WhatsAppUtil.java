package com.pridalor.nm.util;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.helper.Lib;

/**
 * Share channel WhatsApp: app code 3, whose possible packages Globals.shareAppPackageNames lists.
 */
public class WhatsAppUtil {

    private static final int APP_CODE = 3;

    /**
     * Whether one of the app's packages is installed.
     */
    public static boolean exists(Context context) {
        return Lib.isAppInstalled(context, APP_CODE) != null;
    }

    /**
     * Hands the text to WhatsApp, opening the chat with the first of the given phone numbers
     * (the server may list several, separated by ',' or ';'). Without a number WhatsApp lets the
     * user pick the chat.
     */
    public static void sendMessage(FragmentActivity activity, String message, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setPackage(Lib.isAppInstalled(activity, APP_CODE));

        if (phoneNumber != null) {
            // WhatsApp addresses a chat by the number's digits, country code included.
            String digits = phoneNumber.split("[,;]")[0].replaceAll("[^0-9]", "");
            if (!digits.isEmpty()) {
                intent.putExtra("jid", digits + "@s.whatsapp.net");
            }
        }
        activity.startActivity(intent);
    }
}
