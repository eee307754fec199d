/*
 * Opens About from the menu and checks the app name, version text and server address shown, then
 * that Privacy Policy opens a web page with that title and its fixed URL.
 */
package com.pridalor.nm.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.pridalor.nm.BuildConfig;
import com.pridalor.nm.R;

import org.junit.Test;

import java.util.Arrays;

public class AboutTest extends AreaTestBase {

    @Test
    public void showsNameVersionAndServerAndOpensThePrivacyPage() throws Exception {
        atHome();
        openFromMenu("About");
        // The version line is the version name followed by r, then the versionCode in brackets,
        // read here from the package manager.
        int code = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        assertTrue(shownTexts().containsAll(Arrays.asList("About", "App Name", "NM", "Version",
                BuildConfig.VERSION_NAME + "r (" + code + ")", "127.0.0.1:" + server.port())));

        click(textView("Privacy Policy"));
        waitFor(() -> top().getClass().getSimpleName().equals("WebPageFragment"));
        assertEquals("Privacy Policy", ((android.widget.TextView) activity.findViewById(R.id.main_toolbar_title)).getText().toString());
        WebView web = top().getView().findViewById(R.id.webView);
        assertEquals("http://support.vendor.example/privacy.php?client=nm", shadowOf(web).getLastLoadedUrl());
    }
}
