package com.pridalor.nm.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Globals;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import stubserver.Account;

/**
 * Alerts (J6) and the badge (J18): the list from the home card, the detail, its moves and delete.
 * A tall screen shows every alert row at once.
 */
@Config(qualifiers = "h1400dp")
public class AlertsTest extends AppTestBase {

    @Test
    public void alertsCardListsAlertsAndOpeningOneMarksItRead() {
        openAlertListFromCard();
        List<String> shown = topTexts();
        // pinned first, then newest first
        assertTrue(shown.indexOf("Welcome to the app") < shown.indexOf("New product video"));
        assertTrue(shown.indexOf("New product video") < shown.indexOf("Spring kick-off is this week"));
        assertTrue(shown.contains("Your samples have shipped"));
        assertEquals("3", Globals.sUnreadAlerts);

        click(row("Ana Lopez watched your video"));
        waitFor(() -> html() != null && html().contains("<h2>Ana Lopez watched your video</h2>"));
        waitFor(() -> "2".equals(Globals.sUnreadAlerts) && server.store().records("alertReceipt").size() == 1);
        JsonObject receipt = server.store().records("alertReceipt").get(0).getAsJsonObject();
        assertEquals(7002, receipt.get("AlertId").getAsInt());
        assertEquals(0, receipt.get("Delivered").getAsInt());
        assertEquals(1, alertStatus(7002));
    }

    private void openAlertListFromCard() {
        loginAsDemo();
        waitFor(() -> cardGo("Alerts") != null);
        click(cardGo("Alerts"));
        waitFor(() -> top().getClass().getSimpleName().equals("AlertListFragment") && topText("Welcome to the app") != null);
    }

    /** The texts shown by the screen on top (the screens below stay in place). */
    private List<String> topTexts() {
        List<View> all = new ArrayList<>();
        collectClass(top().getView(), TextView.class, all);
        List<String> out = new ArrayList<>();
        for (View tv : all) {
            if (tv.isShown() && ((TextView) tv).length() > 0) out.add(((TextView) tv).getText().toString());
        }
        return out;
    }

    /** The list row (the RecyclerView's child) that shows this text. */
    private View row(String text) {
        View view = topText(text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    private TextView topText(String text) {
        List<View> all = new ArrayList<>();
        collectClass(top().getView(), TextView.class, all);
        for (View tv : all) {
            if (tv.isShown() && text.contentEquals(((TextView) tv).getText())) return (TextView) tv;
        }
        return null;
    }

    /** The "Go" of the home card with this title. */
    private View cardGo(String title) {
        for (View go : views(root(), R.id.layout_see_all_parent)) {
            TextView cardTitle = ((View) go.getParent()).findViewById(R.id.tv_title_card);
            if (cardTitle != null && title.contentEquals(cardTitle.getText())) return go;
        }
        return null;
    }

    /** The HTML the top web page loaded, or null. */
    private String html() {
        List<View> webViews = new ArrayList<>();
        collectClass(root(), WebView.class, webViews);
        if (webViews.isEmpty()) return null;
        ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) webViews.get(webViews.size() - 1)).getLastLoadDataWithBaseURL();
        return data == null ? null : data.data;
    }

    private int alertStatus(int alertId) {
        Account demo = server.store().account("demo");
        JsonObject alert = server.store().alert(demo, alertId);
        return alert == null ? -1 : alert.get("Status").getAsInt();
    }

    private static List<View> views(View view, int id) {
        List<View> out = new ArrayList<>();
        if (view.getId() == id) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(views(((ViewGroup) view).getChildAt(i), id));
        }
        return out;
    }

    private static void collectClass(View view, Class<?> type, List<View> out) {
        if (type.isInstance(view)) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectClass(((ViewGroup) view).getChildAt(i), type, out);
        }
    }
}
