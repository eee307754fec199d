package com.pridalor.nm.alerts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Globals;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the alert and web page tests. A tall screen shows every alert row at once; the
 * screens below the top one stay in place, so texts are looked for in the top screen.
 */
@Config(qualifiers = "h1400dp")
public abstract class AlertsTestBase extends AppTestBase {

    /** The unread count at the last MSG_ALERT_BADGE_CHANGE. */
    protected String lastBadge;
    private final BroadcastReceiver onBadge = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            lastBadge = Globals.sUnreadAlerts;
        }
    };

    @Before
    public void listenToBadge() {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .registerReceiver(onBadge, new IntentFilter("MSG_ALERT_BADGE_CHANGE"));
    }

    @After
    public void stopListening() {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(onBadge);
    }

    protected void openAlertListFromCard() {
        loginAsDemo();
        openAlertList();
    }

    /** The alerts card's Go on home. */
    protected void openAlertList() {
        waitFor(() -> cardGo("Alerts") != null);
        click(cardGo("Alerts"));
        waitFor(() -> "AlertListFragment".equals(topName()) && rows() > 0);
    }

    protected String topName() {
        return top() == null ? null : top().getClass().getSimpleName();
    }

    /** The top web view: the last one in the screen's views. */
    protected WebView webView() {
        List<View> webViews = new ArrayList<>();
        collect(root(), WebView.class, webViews);
        return webViews.isEmpty() ? null : (WebView) webViews.get(webViews.size() - 1);
    }

    /** The HTML the top web view was given, or null. */
    protected String html() {
        WebView webView = webView();
        ShadowWebView.LoadDataWithBaseURL data = webView == null ? null : shadowOf(webView).getLastLoadDataWithBaseURL();
        return data == null ? null : data.data;
    }

    /** Waits for the top web view to be given HTML with this text, and lets it finish loading. */
    protected void waitForPage(String text) {
        waitFor(() -> html() != null && html().contains(text));
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), null);
        idle();
    }

    /** Taps a link of the page on top, once the page holds it. */
    protected void tapLink(String url) {
        waitForPage("href=\"" + url + "\"");
        WebView webView = webView();
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        idle();
    }

    /** Rows of the alert list on top. */
    protected int rows() {
        RecyclerView list = top().getView().findViewById(R.id.rv_alert_list);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The list row (the RecyclerView's child) that shows this text. */
    protected View row(String text) {
        View view = topText(text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** The texts shown by the screen on top. */
    protected List<String> topTexts() {
        return texts(top().getView());
    }

    protected TextView topText(String text) {
        List<View> all = new ArrayList<>();
        collect(top().getView(), TextView.class, all);
        for (View tv : all) {
            if (tv.isShown() && text.contentEquals(((TextView) tv).getText())) return (TextView) tv;
        }
        return null;
    }

    /** Texts of the dialogs showing. */
    protected List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) out.addAll(texts(dialog.getWindow().getDecorView()));
        }
        return out;
    }

    /** Status of the demo account's alert on the server; -1 when it is gone. */
    protected int alertStatus(int alertId) {
        JsonObject alert = server.store().alert(server.store().account("demo"), alertId);
        return alert == null ? -1 : alert.get("Status").getAsInt();
    }

    private static List<String> texts(View root) {
        List<View> all = new ArrayList<>();
        collect(root, TextView.class, all);
        List<String> out = new ArrayList<>();
        for (View tv : all) {
            if (tv.isShown() && ((TextView) tv).length() > 0) out.add(((TextView) tv).getText().toString());
        }
        return out;
    }

    private static void collect(View view, Class<?> type, List<View> out) {
        if (type.isInstance(view)) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, out);
        }
    }
}
