/*
 * Drives the events screens end to end from the home screen against the test server, then checks
 * both what the screens show and what the server's store holds for the demo account. Each test
 * starts with openEvents or openKickOffAlert, which log in. Step helpers tap visible text and wait
 * until the expected fragment is on top and the spinner is gone. page and titles read only the
 * pager page now selected, so showTab must come before list checks. View helpers walk the view
 * tree depth-first for shown TextViews, and store helpers read events and members back by id to
 * confirm that changes reached the server.
 */
package com.pridalor.nm.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;
import com.pridalor.nm.view.commons.custom.MonthView;
import com.pridalor.nm.view.events.EventDetailsFragment;
import com.pridalor.nm.view.events.EventEditCreateFragment;
import com.pridalor.nm.view.events.EventListFragment;
import com.pridalor.nm.view.events.MapViewFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.Store;

/**
 * Events (J5), driven from home against the stand-in server. A phone-sized screen leaves room for
 * the day's events under the month view.
 */
@Config(qualifiers = "w411dp-h891dp")
public class EventsTest extends AppTestBase {

    // ---------------------------------------------------------------- jobs

    @Test
    public void eventsCardOpensListAndCalendarAndRemembersTheTab() {
        // Logs in first; every other step helper needs the home screen this leaves behind.
        openEvents();
        assertNotNull(top().getView().getBackground());  // home, below it, does not show through
        // The calendar page comes first; today is selected and has no event.
        assertNotNull(page().findViewById(R.id.month_view));
        assertEquals(List.of(), titles());

        // day turns the stored start into a local Calendar, so the tapped cell is the event's day
        // in the device's zone.
        tapDay(day(kickOff()));
        assertEquals(List.of("Spring kick-off"), titles());

        // Tab 0 is the list page; it lists every event of the account in this order, the past one
        // included.
        showTab(0);
        assertEquals(List.of("Home meeting (last week)", "Spring kick-off", "Shake tasting at Dana's",
                "Business basics webinar", "Opportunity meeting Toronto"), titles());

        // The list page is remembered for the next opening.
        activity.goHome();
        idle();
        openEventsAgain();
        // No month view on the shown page proves the list tab, not the calendar, was restored.
        assertNull(page().findViewById(R.id.month_view));
    }

    @Test
    public void newEventShowsInListAndCalendar() {
        openEvents();
        showTab(0);
        // openNewEvent returns only once the form has filled its country field.
        EventEditCreateFragment edit = openNewEvent();
        setText(edit, R.id.titleTEId, "Team barbecue");
        setText(edit, R.id.zipCodeTEId, "84601");
        chooseCategory(edit, "Training");
        click(edit.getView().findViewById(R.id.btn_save_add_event));
        // Saving a new event asks about invitations before anything else, and No leaves the list
        // on top.
        waitFor(() -> dialogText("Do you want to send invitations for the new event?") != null);
        tapIn(dialog(), "No");

        // The save and the list refresh run asynchronously, so this waits instead of asserting at
        // once.
        waitFor(() -> titles().contains("Team barbecue"));
        JsonObject stored = storedEvent("Team barbecue");
        assertEquals("Training", stored.get("Category").getAsString());
        assertEquals(1, stored.get("Owner").getAsInt());
        assertEquals(40.2338, stored.get("Lat").getAsDouble(), 1e-6);

        // Tab 1 is the calendar page; tapDay moves one month forward first if the stored day is
        // outside the current month.
        showTab(1);
        tapDay(day(stored));
        assertEquals(List.of("Team barbecue"), titles());
    }

    @Test
    public void newEventRefusesAPastDateAndAMissingTitleOrCategory() {
        openEvents();
        int before = events().size();
        EventEditCreateFragment edit = openNewEvent();
        // Kept so the check below can prove that a refused date leaves the field as it was.
        String date = text(edit, R.id.dateTEId);
        click(edit.getView().findViewById(R.id.dateTEId));
        // Tapping the date field opens a DatePickerDialog; the latest shown dialog is that one.
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        datePicker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        // Confirming the date opens a TimePickerDialog, which the next idle lets appear.
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The past date is refused only after the time is confirmed too, with its own message
        // dialog.
        assertNotNull(dialogText("The event date must be in the future."));
        assertEquals(date, text(edit, R.id.dateTEId));
        tapIn(dialog(), "OK");

        click(edit.getView().findViewById(R.id.btn_save_add_event));
        // Both missing fields are reported in one dialog, category first, and the text ends with a
        // space.
        assertEquals("Category is required.\nTitle is required. ",
                ((TextView) dialog().findViewById(R.id.generalDialogMsgTV)).getText().toString());
        tapIn(dialog(), "OK");
        chooseCategory(edit, "Webinar");  // its events are never global: the row goes
        // isShown is false once the row is gone, whether it is hidden or removed.
        assertFalse(edit.getView().findViewById(R.id.eventGlobalLL).isShown());
        chooseCategory(edit, "Training");
        assertTrue(edit.getView().findViewById(R.id.eventGlobalLL).isShown());
        click(edit.getView().findViewById(R.id.btn_save_add_event));
        assertEquals("Title is required. ",
                ((TextView) dialog().findViewById(R.id.generalDialogMsgTV)).getText().toString());
        // Neither refused save may reach the store, and the form stays on top for corrections.
        assertEquals(before, events().size());
        assertTrue(top() instanceof EventEditCreateFragment);
    }

    @Test
    public void leavingNewEventAsksToSaveOnlyWhatWasTyped() {
        openEvents();
        EventEditCreateFragment edit = openNewEvent();
        // A new form's state field holds a single space, not an empty string.
        assertEquals(" ", text(edit, R.id.stateETId));  // no state yet
        // With nothing typed, back leaves without asking.
        activity.onBackPressed();
        idle();
        assertTrue(top() instanceof EventListFragment);

        edit = openNewEvent();
        setText(edit, R.id.titleTEId, "Picnic");
        activity.onBackPressed();
        idle();
        // Typing a title is enough to make back ask about saving.
        assertNotNull(dialogText("Do you want to save your changes?"));
    }

    @Test
    public void detailsShowTheEventAndItsMap() {
        openEvents();
        showTab(0);
        EventDetailsFragment details = openDetails("Spring kick-off");
        List<String> texts = texts(details.getView());
        // The list of texts is the failure message, so a miss shows what was on screen.
        assertTrue(texts.toString(), texts.containsAll(List.of("Spring kick-off", "Corporate", "Corporate Events",
                "100 Main Street", "Salt Lake City, UT 84101, US", "Cancel Attendance")));
        // Not the owner: no counts and no edit.
        assertFalse(texts.contains("Edit"));
        // The invitees row is hidden for events the demo account does not own.
        assertFalse(details.getView().findViewById(R.id.inviteesTRId).isShown());

        click(details.getView().findViewById(R.id.eventViewMapRL));
        waitFor(() -> top() instanceof MapViewFragment);
        // The map screen's WebView URL carries the event's coordinates with six decimals.
        String url = shadowOf((WebView) top().getView().findViewById(R.id.wv_map_view)).getLastLoadedUrl();
        assertTrue(url, url.contains("marker=40.760800,-111.891000"));

        // An event without a place offers no map.
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        details = openDetails("Business basics webinar");
        assertFalse(details.getView().findViewById(R.id.eventViewMapRL).isShown());
    }

    @Test
    public void ownerEditsEvent() {
        openEvents();
        showTab(0);
        EventDetailsFragment details = openDetails("Shake tasting at Dana's");
        // As owner the account sees the invitee and attendee counts, both two here.
        assertEquals("2", text(details, R.id.inviteesTEId));
        assertEquals("2", text(details, R.id.attendeesTEId));
        tapIn(details.getView(), "Edit");
        // The country text marks the form as loaded; waiting for it avoids editing before the
        // fields are filled.
        waitFor(() -> top() instanceof EventEditCreateFragment
                && "United States".equals(text((EventEditCreateFragment) top(), R.id.countryETId)));
        EventEditCreateFragment edit = (EventEditCreateFragment) top();
        assertEquals("Texas", text(edit, R.id.stateETId));
        setText(edit, R.id.titleTEId, "Shake tasting at the park");
        click(edit.getView().findViewById(R.id.btn_save_add_event));

        // Saving returns to the same details instance, which must show the new title.
        waitFor(() -> top() == details && "Shake tasting at the park".equals(text(details, R.id.titleTEId)));
        JsonObject stored = server.store().event(server.store().account("demo"), 3002);
        assertEquals("Shake tasting at the park", stored.get("Title").getAsString());
        // The state shown as its full name is stored as its code.
        assertEquals("TX", stored.get("State").getAsString());
        activity.onBackPressed();
        idle();
        // Back on the list, the row shows the edited title, so the list reloads after the edit.
        assertTrue(titles().contains("Shake tasting at the park"));
    }

    @Test
    public void attendAndCancelAttendance() {
        openEvents();
        showTab(0);
        EventDetailsFragment details = openDetails("Opportunity meeting Toronto");
        tapIn(details.getView(), "Attend");
        // Attending asks for confirmation first; Yes sends it to the server.
        tapIn(dialog(), "Yes");
        waitFor(() -> dialogText("You are attending \"Opportunity meeting Toronto\".") != null);
        tapIn(dialog(), "OK");
        // Attending also turns on the event's reminder in the store.
        assertEquals(1, toronto().get("Attending").getAsInt());
        assertEquals(1, toronto().get("Reminder").getAsInt());

        tapIn(details.getView(), "Cancel Attendance");
        tapIn(dialog(), "Yes");
        waitFor(() -> dialogText("You are no longer attending \"Opportunity meeting Toronto\".") != null);
        assertEquals(0, toronto().get("Attending").getAsInt());
        // After cancelling, the button reads Attend again.
        assertNotNull(find(details.getView(), "Attend"));
    }

    @Test
    public void ownerDeletesEventFromTheList() {
        openEvents();
        showTab(0);
        // find returns the title TextView; the loop below climbs to the first ancestor that takes
        // long clicks, the list row.
        View row = find(page(), "Home meeting (last week)");
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        idle();
        tapIn(dialog(), "Yes");
        waitFor(() -> !titles().contains("Home meeting (last week)"));
        // Event 3005 is gone from the store, not only from the list.
        assertNull(server.store().event(server.store().account("demo"), 3005));

        // Events of others cannot be deleted: a long press asks nothing.
        int dialogs = ShadowDialog.getShownDialogs().size();
        row = find(page(), "Spring kick-off");
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        idle();
        // An unchanged count of shown dialogs means the long press on another owner's event opened
        // nothing.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void searchCategoryAndZipNarrowTheList() {
        EventListFragment events = openEvents();
        showTab(0);
        // The search icon opens the search box; the search runs on the IME search action.
        click(events.getView().findViewById(R.id.img_icon_search));
        EditText search = events.getView().findViewById(R.id.et_search_list);
        search.setText("TASTE");  // in the description of the kick-off
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(List.of("Spring kick-off"), titles());
        // The check icon closes the search and brings back all five events.
        click(events.getView().findViewById(R.id.img_icon_search_check));
        assertEquals(5, titles().size());

        openFilter(events);
        // The category is chosen in the right-side drawer and applied with its OK button.
        tapIn(activity.findViewById(R.id.right_menu_content), "Opportunity meeting");
        click(activity.findViewById(R.id.right_menu_ok));
        // Filtering asks the server, so the test waits for the narrowed list.
        waitFor(() -> titles().size() == 2);
        assertEquals(List.of("Home meeting (last week)", "Opportunity meeting Toronto"), titles());

        // Zip 73301 (Austin) within 10 miles, still in that category.
        openFilter(events);
        ((EditText) activity.findViewById(R.id.et_zip_code)).setText("73301");
        ((EditText) activity.findViewById(R.id.et_miles)).setText("10");
        click(activity.findViewById(R.id.right_menu_ok));
        // The category chosen before is still applied, so both filters narrow together.
        waitFor(() -> titles().size() == 1);
        assertEquals(List.of("Home meeting (last week)"), titles());

        // A postal code the server does not know is an error.
        openFilter(events);
        ((EditText) activity.findViewById(R.id.et_zip_code)).setText("00000");
        click(activity.findViewById(R.id.right_menu_ok));
        // The failure shows as a dialog whose text is exactly Error.
        waitFor(() -> dialogText("Error") != null);
    }

    @Test
    public void alertLinksAddToCalendarShowAttendAndInvite() {
        // Opens the alert page through home, not the events screen; each link below is fed
        // straight to its WebViewClient.
        WebView alert = openKickOffAlert();
        // Links have the form scheme, Event, action, event id; 3001 is the kick-off, as in
        // kickOff.
        link(alert, "pridalor:Event:AddEventToCalendar:3001");
        // Peeking does not consume the started intent, so getNextStartedActivity below still
        // returns it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent calendar = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals("Spring kick-off", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // The begin time is the stored start in milliseconds, compared through day().
        assertEquals(day(kickOff()).getTimeInMillis(), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        // The link changes the store just as the Attend button does.
        link(alert, "pridalor:Event:AttendEvent:3004");
        waitFor(() -> dialogText("You are attending \"Opportunity meeting Toronto\".") != null);
        assertEquals(1, toronto().get("Attending").getAsInt());
        tapIn(dialog(), "OK");
        activity.onBackPressed();
        idle();

        link(alert, "pridalor:Event:ViewEventDetail:3001");
        waitFor(() -> top() instanceof EventDetailsFragment);
        assertEquals("Spring kick-off", text((EventDetailsFragment) top(), R.id.titleTEId));
        // Two backs leave the details and return to the alert page for the next link.
        activity.onBackPressed();
        activity.onBackPressed();
        idle();

        link(alert, "pridalor:Event:InviteEvent:3001");
        // The send screen is recognised by its class's simple name.
        waitFor(() -> top().getClass().getSimpleName().equals("SendFragment"));
    }

    @Test
    public void ownerInvitesAMemberByText() {
        openEvents();
        showTab(0);
        EventDetailsFragment details = openDetails("Shake tasting at Dana's");
        tapIn(details.getView(), "Invite");
        // Picks an existing prospect and the Text method, then continues.
        pickProspectAndMethod("Chloé Martin", "Text");

        // Sending returns to the same details screen, where a Yes prompt opens the SMS app.
        waitFor(() -> dialogText("Yes") != null && top() == details);
        tapIn(dialog(), "Yes");
        // The SMS intent carries the member's number in the data URI and the invitation as
        // sms_body.
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:+1 555 0113", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("You are invited to Shake tasting at Dana's, "));
        // The invitee count goes from two to three as soon as the invitation is sent.
        assertEquals("3", text(details, R.id.inviteesTEId));
        JsonObject chloe = server.store().member(server.store().account("demo"), 5003);
        // Inviting also writes a history line on the member.
        assertEquals("Invited to Shake tasting at Dana's", chloe.get("MemberHistoryText").getAsString());
        assertEquals(3, server.store().invitees(server.store().account("demo"), 3002).size());
    }

    @Test
    public void newEventOffersInvitationsThatTheServerEmails() {
        openEvents();
        showTab(0);
        EventEditCreateFragment edit = openNewEvent();
        setText(edit, R.id.titleTEId, "Team barbecue");
        chooseCategory(edit, "Training");
        click(edit.getView().findViewById(R.id.btn_save_add_event));
        waitFor(() -> dialogText("Do you want to send invitations for the new event?") != null);
        tapIn(dialog(), "Yes");
        // With the server email method no app is started; the server sends the mail itself.
        pickProspectAndMethod("Ben Carter", "Email (server)");

        waitFor(() -> dialogText("Your invitation to \"Team barbecue\" has been e-mailed.") != null);
        assertTrue(top() instanceof EventListFragment);
        // The store records mail the server sent; the first entry is this invitation.
        JsonObject mail = server.store().sentEmails().get(0).getAsJsonObject();
        assertEquals("ben.carter@mail.example", mail.get("To").getAsString());
        assertEquals("Invitation: Team barbecue", mail.get("Subject").getAsString());
        int id = storedEvent("Team barbecue").get("EventId").getAsInt();
        // The new event's first invitee is the chosen prospect, member 5002.
        assertEquals(5002, server.store().invitees(server.store().account("demo"), id).get(0).getAsJsonObject()
                .get("MemberId").getAsInt());
    }

    // ---------------------------------------------------------------- steps

    /** Home, then the events card's Go; waits for the account's events. */
    private EventListFragment openEvents() {
        // Waits for the home card's text, which shows that login and home loading are done.
        loginAsDemo();
        waitFor(() -> textView("Events") != null);
        return openEventsAgain();
    }

    private EventListFragment openEventsAgain() {
        // cardGo finds the Go control of the card with that title.
        click(cardGo("Events"));
        // The list fragment is on top before its data arrives, so the wait also requires the
        // spinner to be gone.
        waitFor(() -> top() instanceof EventListFragment && !loading());
        return (EventListFragment) top();
    }

    /** The progress spinner (Lib.ShowProgress) is up. */
    private static boolean loading() {
        // Only the latest dialog is checked; the spinner is taken to be shown last while loading.
        Dialog d = ShadowDialog.getLatestDialog();
        // The spinner dialog is told apart by its progress view.
        return d != null && d.isShowing() && d.findViewById(R.id.generalDialogProgress) != null;
    }

    private void showTab(int position) {
        TabLayout tabs = top().getView().findViewById(R.id.tab_layout_events);
        // Position 0 is the list page and 1 the calendar; an unknown position returns null and
        // fails here.
        tabs.getTabAt(position).select();
        idle();
    }

    /** The page of the events pager now shown. */
    private View page() {
        ViewPager2 pager = top().getView().findViewById(R.id.pager_events);
        int current = pager.getCurrentItem();
        // ViewPager2's first child is its RecyclerView; the holder at the current position is the
        // page on screen, or null if it is not laid out.
        return ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(current).itemView;
    }

    /** The event titles the current page lists. */
    private List<String> titles() {
        List<String> out = new ArrayList<>();
        for (TextView tv : views(page(), TextView.class)) {
            // Hidden title views are skipped, so only rows on screen count.
            if (tv.getId() == R.id.eventListTitleTV && tv.isShown()) out.add(tv.getText().toString());
        }
        return out;
    }

    /** Taps the day of the date on the calendar page's month view (the next month's arrow first if needed). */
    private void tapDay(Calendar date) {
        MonthView month = views(page(), MonthView.class).get(0);
        float density = month.getResources().getDisplayMetrics().density;
        // The month view is split into seven equal columns, one per weekday.
        float cellWidth = month.getWidth() / 7f;
        // Only the month is compared, and the arrow is tapped once, so the date must be this month
        // or the next.
        if (Calendar.getInstance().get(Calendar.MONTH) != date.get(Calendar.MONTH)) {
            // The touch lands on the rightmost column at a fixed height in dp, scaled by the
            // screen density.
            touch(month, month.getWidth() - cellWidth / 2, 24 * density);
        }
        Calendar first = (Calendar) date.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Example: the first falls on a Wednesday (4) with weeks starting Sunday (1), so the
        // offset is (4-1+7)%7 = 3; day 10 gives cell 3+9 = 12.
        int cell = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7 + date.get(Calendar.DAY_OF_MONTH) - 1;
        // Cell 12 lies in column 12%7 = 5 and row 12/7 = 1; x is that column's centre, y fixed dp
        // offsets plus 44 dp per row, times the density.
        touch(month, cellWidth * (cell % 7) + cellWidth / 2, (48 + 28 + 44 * (cell / 7) + 22) * density);
    }

    private void openFilter(EventListFragment events) {
        tapIn(events.getView(), "Filter");
        // The drawer animates open; settleDrawers lets it finish so the assert sees it open at the
        // end side.
        settleDrawers();
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.END));
    }

    private void touch(View view, float x, float y) {
        // A down then up at the same point make a tap; both events carry zero times.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private EventEditCreateFragment openNewEvent() {
        // New Event is tapped on the fragment now on top, the list or calendar.
        tapIn(top().getView(), "New Event");
        waitFor(() -> top() instanceof EventEditCreateFragment
                && "United States".equals(text((EventEditCreateFragment) top(), R.id.countryETId)));
        return (EventEditCreateFragment) top();
    }

    private void chooseCategory(EventEditCreateFragment edit, String category) {
        click(edit.getView().findViewById(R.id.categoryETId));
        // The category list shows in a dialog; tapping a name picks it and closes the dialog.
        tapIn(dialog(), category);
        settle();
        // Fails at once if the pick did not land in the field.
        assertEquals(category, text(edit, R.id.categoryETId));
    }

    private EventDetailsFragment openDetails(String title) {
        // The title must be shown on the current page, so the list tab is usually selected first.
        tapIn(page(), title);
        waitFor(() -> top() instanceof EventDetailsFragment);
        return (EventDetailsFragment) top();
    }

    /** In the send flow: an existing prospect, then how to send, then Continue. */
    private void pickProspectAndMethod(String name, String method) {
        waitFor(() -> top().getClass().getSimpleName().equals("SendFragment"));
        tapIn(top().getView(), "Existing Prospects");
        // The prospect list loads before it shows; the wait avoids tapping an empty dialog.
        waitFor(() -> dialogText(name) != null);
        tapIn(dialog(), name);
        settle();
        // The method is tapped by its visible label on the send screen.
        tapIn(top().getView(), method);
        tapIn(top().getView(), "Continue");
    }

    /** The alert about the kick-off, opened from the alerts card; its page's WebView. */
    private WebView openKickOffAlert() {
        loginAsDemo();
        // The alert appears on home after login; its text is the tap target.
        waitFor(() -> textView("Spring kick-off is this week") != null);
        tapIn(root(), "Spring kick-off is this week");
        // The alert screen may be on top before its view exists, hence the null check.
        waitFor(() -> top().getView() != null && top().getView().findViewById(R.id.webView) != null);
        return top().getView().findViewById(R.id.webView);
    }

    /** A tap on a link of the alert's page. */
    private void link(WebView page, String url) {
        // Calls the page's WebViewClient as a tapped link would; the result is ignored.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        idle();
    }

    // ---------------------------------------------------------------- store

    private List<JsonObject> events() {
        List<JsonObject> out = new ArrayList<>();
        // The store hands back a JSON array; each element is turned into an object for easy
        // filtering.
        server.store().events(server.store().account("demo")).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private JsonObject storedEvent(String title) {
        // First event with that exact title, or null if none.
        return events().stream().filter(e -> title.equals(e.get("Title").getAsString())).findFirst().orElse(null);
    }

    private JsonObject kickOff() {
        return server.store().event(server.store().account("demo"), 3001);
    }

    private JsonObject toronto() {
        return server.store().event(server.store().account("demo"), 3004);
    }

    /** The event's start as a local Calendar. */
    private static Calendar day(JsonObject event) {
        Calendar c = Calendar.getInstance();
        // The wire date is parsed by the store to an instant and set in the default zone.
        c.setTimeInMillis(Store.parseWireDate(event.get("DateTime").getAsString()).toEpochMilli());
        return c;
    }

    // ---------------------------------------------------------------- views

    /** The window of the dialog shown last and still up. */
    private View dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from the last shown dialog back and takes the first still showing, skipping closed
        // ones; null if none.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i).getWindow().getDecorView();
        }
        return null;
    }

    private TextView dialogText(String text) {
        // dialog() is evaluated twice, so a dialog closing between the calls can still fail the
        // lookup.
        return dialog() == null ? null : find(dialog(), text);
    }

    private static String text(Fragment f, int id) {
        // Fails with ClassCastException if the id is not a TextView.
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static void setText(Fragment f, int id, String text) {
        ((TextView) f.getView().findViewById(id)).setText(text);
    }

    /** Taps the nearest clickable view around the shown text. */
    private void tapIn(View root, String text) {
        // The assert names the missing text, which makes waits and taps easier to debug.
        View v = find(root, text);
        assertNotNull(text + " not shown", v);
        // tappable climbs from the text to a clickable ancestor, as a finger on the label would.
        click(tappable(v));
    }

    private static TextView find(View root, String text) {
        for (TextView tv : views(root, TextView.class)) {
            // Exact match, first in depth-first order; hidden views never match.
            if (tv.isShown() && text.equals(tv.getText().toString())) return tv;
        }
        return null;
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (TextView tv : views(root, TextView.class)) {
            if (tv.isShown()) out.add(tv.getText().toString());
        }
        return out;
    }

    private static <T> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        // The root is checked before its children, so results come in pre-order.
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }
}
