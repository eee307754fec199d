package com.pridalor.nm.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.pridalor.nm.R;

import org.junit.Test;

import java.io.InputStream;

/** Web pages (J17): server pages by name from the menu and from page links, asset pages. */
public class WebPagesTest extends AlertsTestBase {

    @Test
    public void menuWebPageOpensWithTheServersHtml() {
        loginAsDemo();
        openFromMenu("About us");
        waitForPage("<h2>About us</h2>");
        assertEquals("WebPageFragment", topName());
        // The toolbar title follows the menu entry that opened the page.
        assertEquals("About us", ((TextView) activity.findViewById(R.id.main_toolbar_title)).getText().toString());
        assertTrue(webView().getSettings().getUseWideViewPort());
    }

    @Test
    public void pageLinkOpensAnAssetPageByName() throws Exception {
        openAlertListFromCard();
        click(row("Welcome to the app"));
        // The page name EXTHTML1 maps to the bundled asset html/guide.html instead of a server
        // page.
        tapLink("pridalor:GotoAction:webpage:EXTHTML1");
        waitFor(() -> "WebPageFragment".equals(topName()) && webView() != null
                && "file:///android_asset/html/guide.html".equals(shadowOf(webView()).getLastLoadedUrl()));
        // Robolectric's WebView only records the URL and renders nothing, so the asset is read
        // directly to check its content.
        try (InputStream page = activity.getAssets().open("html/guide.html")) {
            assertTrue(new String(page.readAllBytes()).contains("Getting-started guide"));
        }
    }

    @Test
    public void alertListLinkReturnsHomeAndOpensTheList() {
        openAlertListFromCard();
        click(row("New product video"));
        tapLink("pridalor:GotoAlertList");
        waitFor(() -> "AlertListFragment".equals(topName()) && rows() > 0);
        // Only two fragments remain, so the link went back home before opening the list rather
        // than stacking it on the detail.
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void theBannerOpensItsPageWhoseLinksReachTheHelpTheMenuAndTheBrowser() {
        loginAsDemo();
        waitFor(() -> !views(root(), R.id.iv_banner).isEmpty());
        click(views(root(), R.id.iv_banner).get(0));
        // The banner page is loaded by URL, with the space in its name escaped as %20.
        waitFor(() -> "WebPageFragment".equals(topName()) && webView() != null
                && (server.url() + "/pages/ABOUT%20US").equals(shadowOf(webView()).getLastLoadedUrl()));

        activity.goHome();
        openFromMenu("About us");
        tapLink("pridalor:GotoAction:webpage:VIEWHELP");
        // The Menu link leads back to the About us page.
        tapLink("pridalor:Menu");
        waitFor(() -> html() != null && html().contains("<h2>About us</h2>"));
        tapLink("pridalor:GotoAction:webpage:VIEWHELP");
        String testimonials = server.url() + "/pages/TESTIMONIALS";
        tapLink("pridalor:ExternalBrowserUrl:" + testimonials);
        // An ExternalBrowserUrl link starts a VIEW intent for its URL instead of loading it in the
        // WebView.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(testimonials, browser.getDataString());
    }

    @Test
    public void aShareMediaLinkWithTooFewPartsLeavesThePageOpen() {
        loginAsDemo();
        openFromMenu("About us");
        waitForPage("<h2>About us</h2>");
        WebView webView = webView();
        // The link is consumed (true) even though it is too short to act on, so nothing opens and
        // the page stays.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "pridalor:sharemedia&type=1"));
        idle();
        assertEquals("WebPageFragment", topName());
        assertTrue(html().contains("<h2>About us</h2>"));
    }
}
