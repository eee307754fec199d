package com.pridalor.nm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.sendbird.android.SendBird;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

/**
 * Process start: loads the branding and the saved state (Globals), sets up the image cache and,
 * once a chat app id is known, the chat service. Tracks whether an activity is in the foreground.
 */
public class NmApplication extends Application {

    private static boolean activityVisible;
    private static LruCache picassoCache;

    @Override
    public void onCreate() {
        super.onCreate();
        Branding.load(this);
        Globals.init(this);

        picassoCache = new LruCache(this);
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).memoryCache(picassoCache).build());
        } catch (IllegalStateException e) {
            // already set up by an earlier start in this process
        }

        if (!Globals.serverApiUrl.isEmpty()) {
            initializeSendBird(this);
        }

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                activityVisible = true;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                activityVisible = false;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** True while an activity of the app is resumed. */
    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static LruCache getPicassoCache() {
        return picassoCache;
    }

    /** Starts the chat service with the app id the login gave (kept as Globals.serverApiUrl). */
    public static void initializeSendBird(Context context) {
        SendBird.init(Globals.serverApiUrl, context.getApplicationContext());
    }
}
