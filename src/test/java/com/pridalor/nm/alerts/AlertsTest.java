package com.pridalor.nm.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Globals;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Alerts (J6) and the unread badge (J18): list, detail, moves, delete, links, banner. */
public class AlertsTest extends AlertsTestBase {

    @Test
    public void alertsCardListsAlertsAndOpeningOneMarksItRead() {
        openAlertListFromCard();
        List<String> shown = topTexts();
        // pinned first, then newest first
        assertTrue(shown.indexOf("Welcome to the app") < shown.indexOf("New product video"));
        assertTrue(shown.indexOf("New product video") < shown.indexOf("Spring kick-off is this week"));
        assertTrue(shown.contains("Your samples have shipped"));
        // Three of the five seeded alerts start unread (7002, 7003 and 7004, as the unread filter
        // test shows), kept by Globals as a string.
        assertEquals("3", Globals.sUnreadAlerts);

        click(row("Ana Lopez watched your video"));
        waitForPage("<h2>Ana Lopez watched your video</h2>");
        // Both the counter and the receipt may lag the tap, since they depend on server calls
        // whose answers come on the main looper, so they are polled rather than asserted at once.
        waitFor(() -> "2".equals(Globals.sUnreadAlerts) && server.store().records("alertReceipt").size() == 1);
        JsonObject receipt = server.store().records("alertReceipt").get(0).getAsJsonObject();
        // The Ana Lopez row is alert 7002; opening it posts one receipt with Delivered 0 and turns
        // its server Status to 1.
        assertEquals(7002, receipt.get("AlertId").getAsInt());
        assertEquals(0, receipt.get("Delivered").getAsInt());
        assertEquals(1, alertStatus(7002));
        // lastBadge is only set by the badge broadcast, so this proves the broadcast fired after
        // the counter dropped to 2.
        assertEquals("2", lastBadge);
    }

    @Test
    public void olderAndFirstMoveBetweenAlerts() {
        openAlertListFromCard();
        // list order: 7001 (pinned), 7004, 7003, 7002, 7005
        click(row("New product video"));
        waitForPage("<h2>New product video</h2>");
        // Older steps from 7004 to the next row in list order, 7003; First then jumps back to the
        // pinned 7001.
        click(top().getView().findViewById(R.id.older_alert));
        waitForPage("<h2>Spring kick-off</h2>");
        click(top().getView().findViewById(R.id.first_alert));
        waitForPage("<h2>Welcome, Dana!</h2>");
        // Opening 7004 and then 7003 reads two of the three unread alerts, leaving one.
        waitFor(() -> "1".equals(Globals.sUnreadAlerts));
        assertEquals(1, alertStatus(7003));
    }

    @Test
    public void deleteRemovesTheAlertHereAndOnTheServer() {
        openAlertListFromCard();
        click(row("Your samples have shipped"));
        waitForPage("<h2>Your samples have shipped</h2>");
        // On this detail view_action is the delete button.
        click(top().getView().findViewById(R.id.view_action));
        // the detail closes once, back to the list
        assertEquals("AlertListFragment", topName());
        waitFor(() -> alertStatus(7005) == -1);
        assertNull(topText("Your samples have shipped"));
        assertTrue(topTexts().contains("Welcome to the app"));
    }

    @Test
    public void alertLinksReachTheirScreens() {
        openAlertListFromCard();
        click(row("Ana Lopez watched your video"));
        tapLink("pridalor:Alert:ShowMember:5001");
        waitFor(() -> topName().equals("MemberDetailsFragment"));

        // Each link is tried from a detail page again, reached through Home and the menu's Alerts
        // entry.
        reopenFromMenu("Spring kick-off is this week");
        tapLink("pridalor:Event:ViewEventDetail:3001");
        waitFor(() -> topName().equals("EventDetailsFragment"));

        reopenFromMenu("Welcome to the app");
        tapLink("pridalor:GotoAction:members");
        // These links switch screens without a server round trip, so the top screen is checked
        // right after tapLink's idle.
        assertEquals("MemberListFragment", topName());

        reopenFromMenu("Welcome to the app");
        tapLink("pridalor:MediaGrid:1");
        assertEquals("MediaGridFragment", topName());

        reopenFromMenu("Ana Lopez watched your video");
        tapLink("pridalor:Alert:SendSample:SHAKE-VAN:5001:US:es");
        // The samples screen is looked up by its fragment tag instead of through topName.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SamplesFragment"));
    }

    @Test
    public void deleteLinkAndCloseLinkOfTheAlertPage() {
        openAlertListFromCard();
        click(row("Ana Lopez watched your video"));
        tapLink("pridalor:Alert:Delete:7002");
        // The Delete link both removes the alert on the server and closes the detail back to the
        // list.
        waitFor(() -> alertStatus(7002) == -1 && "AlertListFragment".equals(topName()));
        assertNull(topText("Ana Lopez watched your video"));

        click(row("Welcome to the app"));
        tapLink("pridalor:Alert:Close");
        assertEquals("AlertListFragment", topName());
    }

    @Test
    public void reminderLinkRefusesAPastDateAndStoresAFutureOne() {
        openAlertListFromCard();
        click(row("Ana Lopez watched your video"));
        tapLink("pridalor:Alert:SetReminder:5001");

        // latest fails the test unless the newest dialog is a date picker.
        DatePickerDialog datePicker = latest(DatePickerDialog.class);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Yesterday's date with the time picker's default hour makes a past moment, which the app
        // refuses with a dialog instead of storing.
        datePicker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        latest(TimePickerDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dialogTexts().contains("The date must be in the future."));

        // the pickers start at the next full hour
        tapLink("pridalor:Alert:SetReminder:5001");
        latest(DatePickerDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        latest(TimePickerDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Expected moment: now plus one hour, with minutes dropped by the wire format, matching
        // pickers that start at the next full hour; e.g. at 14:37 local the expected value is
        // 15:00 local written in UTC.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR, 1);
        waitFor(() -> dialogTexts().contains("Reminder set to follow up with Ana Lopez."));
        SimpleDateFormat wire = new SimpleDateFormat("yyyy-MM-dd HH:00", Locale.US);
        wire.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Member 5001 is Ana Lopez, named in the link and in the confirmation text.
        JsonObject ana = server.store().member(server.store().account("demo"), 5001);
        assertEquals(wire.format(at.getTime()), ana.get("ReminderScheduleDateTime").getAsString());
    }

    @Test
    public void bannerStripOpensTheLatestAlert() {
        loginAsDemo();
        // the strip's own text: the home alerts card lists the same title
        waitFor(() -> "New product video".contentEquals(((TextView) activity.findViewById(R.id.tv_notification)).getText()));
        click(activity.findViewById(R.id.rl_notification));
        waitForPage("<h2>New product video</h2>");
        assertEquals("AlertDetailFragment", topName());
    }

    @Test
    public void anAlertGoneFromTheServerIsLoggedAndShownAsAnError() {
        openAlertListFromCard();
        server.store().deleteAlert(server.store().account("demo"), 7003);
        click(row("Spring kick-off is this week"));
        waitFor(() -> server.store().records("serverLog").size() == 1);
        assertEquals("FCM: cannot find AlertId 7003", server.store().records("serverLog").get(0).getAsJsonObject().get("Log").getAsString());
        waitFor(() -> "AlertListFragment".equals(topName()) && dialogTexts().contains("Error"));
        // A second of delayed work runs before the list's texts are read behind the error dialog.
        settle();
        assertTrue(topTexts().contains("Welcome to the app"));
    }

    @Test
    public void listFiltersSearchesAndMarksCheckedAlerts() {
        openAlertListFromCard();
        // The unread filter hides the read alerts 7001 and 7005.
        click(top().getView().findViewById(R.id.rb_alerts_unread));
        waitFor(() -> topText("Welcome to the app") == null);
        assertEquals(3, rows());

        EditText search = top().getView().findViewById(R.id.et_search_alerts);
        search.setText("kick-off");
        // The search runs on the keyboard's search action, not on typing.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows() == 1 && topText("Spring kick-off is this week") != null);

        search.setText("");
        // An empty search restores all three unread rows.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows() == 3);
        // A long press starts selection, which offers Select all and Mark as read.
        row("New product video").performLongClick();
        idle();
        click(topText("Select all"));
        click(topText("Mark as read"));
        // With the unread filter still on, marking every row read empties the list and the
        // counter.
        waitFor(() -> rows() == 0 && "0".equals(Globals.sUnreadAlerts));
        assertEquals(1, alertStatus(7002));
        assertEquals(1, alertStatus(7004));
        assertTrue(topTexts().contains("No alerts"));
    }

    @Test
    public void listLoadsTheNextPageWhenItsEndIsShown() {
        // 25 added alerts plus the five seeded ones make 30.
        for (int i = 1; i <= 25; i++) {
            JsonObject fields = new JsonObject();
            fields.addProperty("Title", "Team news " + i);
            server.store().addAlert(server.store().account("demo"), fields, "<p>News</p>");
        }
        openAlertListFromCard();
        RecyclerView list = top().getView().findViewById(R.id.rv_alert_list);
        // The first load shows 21 items; scrolling to the last of them, position 20, triggers the
        // next page.
        assertEquals(21, list.getAdapter().getItemCount());
        list.scrollToPosition(20);
        waitFor(() -> list.getAdapter().getItemCount() == 30);
        list.scrollToPosition(29);
        idle();
        // The oldest seeded alert, 7005, appears only once everything has loaded, and the Display
        // more alerts text is then gone.
        assertTrue(topTexts().contains("Your samples have shipped"));
        assertFalse(topTexts().contains("Display more alerts"));
    }

    /** Home, then the alert from the alerts list of the app menu. */
    private void reopenFromMenu(String title) {
        // Going Home first makes every reopening start from the same screen.
        click(activity.findViewById(R.id.bottom_menu_home));
        openFromMenu("Alerts");
        waitFor(() -> "AlertListFragment".equals(topName()) && rows() > 0);
        click(row(title));
    }

    private <T extends Dialog> T latest(Class<T> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(type.isInstance(dialog));
        return type.cast(dialog);
    }
}
