package com.pridalor.nm.util;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

/**
 * Text messages through the phone's SMS app.
 */
public class SmsUtil {

    /**
     * Opens the SMS app with the recipients and the text filled in; the user sends it there.
     * phoneNumber may list several numbers separated by ';'.
     */
    public static void sendSmsMsg(FragmentActivity activity, String phoneNumber, String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
        intent.putExtra("sms_body", message);
        activity.startActivity(intent);
    }
}
