package com.pridalor.nm.util;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

/**
 * Sharing to social networks without their SDKs.
 */
public class ShareUtil {

    private static final String FACEBOOK_SHARER_URL = "https://www.facebook.com/sharer/sharer.php?u=";

    /**
     * Opens Facebook's share page for the URL; the Facebook app takes the link when installed,
     * else the browser does. The third argument is null at the only call site and is not used.
     */
    public static void shareToFacebook(FragmentActivity activity, String url, Object unused) {
        String shareUrl = FACEBOOK_SHARER_URL + Uri.encode(url);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl)));
    }
}
