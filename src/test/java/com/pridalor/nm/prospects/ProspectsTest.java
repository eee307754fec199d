/*
 * Runs each prospect job as a user does it, starting from home, and checks both the screens and
 * the server's store. The base class finds views by their shown text within the top screen or the
 * latest dialog. freshList goes home and reloads the list, so a value seen afterwards must have
 * come back from the server. The helpers at the end read row names, row statuses and drawer check
 * marks from the list.
 */
package com.pridalor.nm.prospects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridalor.nm.R;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The prospect jobs, each as a user does it from home against the stand-in server. */
public class ProspectsTest extends ProspectsTestBase {

    /**
     * The members card's "Go" opens the list, and the demo rows come back sorted by last name:
     * Carter, Kim, Lee, Lopez, Martin, Reyes, Wilson.
     */
    @Test
    public void membersCardOpensTheAccountsProspectsSortedByLastName() {
        openList();
        assertEquals("Prospects", ((TextView) activity.findViewById(R.id.main_toolbar_title)).getText().toString());
        assertEquals(Arrays.asList("Ben Carter", "David Kim", "Grace Lee", "Ana Lopez", "Chloé Martin",
                "Felipe Reyes", "Emma Wilson"), names());
        // Every member the store holds for the account must also appear among the shown rows.
        for (JsonElement m : server.store().members(server.store().account("demo"))) {
            JsonObject o = m.getAsJsonObject();
            assertTrue(names().contains(o.get("FirstName").getAsString() + " " + o.get("LastName").getAsString()));
        }
    }

    @Test
    public void searchNarrowsTheListAndClosingItBringsAllBack() {
        openList();
        tap(view(R.id.img_icon_search));
        EditText search = view(R.id.et_search_list);
        // "lo" matches "Lopez" and also "Chloé", regardless of case. Both first and last names are
        // searched.
        search.setText("lo");
        // Sends the keyboard's search action, as pressing its search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(Arrays.asList("Ana Lopez", "Chloé Martin"), names());

        // The check icon closes the search, and all seven rows come back.
        tap(view(R.id.img_icon_search_check));
        assertEquals(7, names().size());
    }

    @Test
    public void filterAndSortInTheRightDrawerChangeTheList() {
        openList();
        tap(inTop("Filter & Sort"));
        // Lets the drawer finish opening before its state is read.
        settleDrawers();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        View panel = activity.findViewById(R.id.right_menu_content);
        tap(find(panel, "Warm"));
        tap(find(panel, "First Name"));
        tap(activity.findViewById(R.id.right_menu_ok));
        // The Warm filter with a first-name sort leaves two rows, with B before C.
        assertEquals(Arrays.asList("Ben Carter", "Chloé Martin"), names());

        // A choice left without OK is dropped: the drawer shows the filter applied.
        tap(inTop("Filter & Sort"));
        settleDrawers();
        // Parked is picked but not confirmed with OK. Back closes the drawer, so reopening it must
        // still show only Warm checked.
        tap(find(panel, "Parked"));
        activity.onBackPressed();
        tap(inTop("Filter & Sort"));
        settleDrawers();
        assertEquals(View.VISIBLE, checkMark(panel, "Warm"));
        assertEquals(View.INVISIBLE, checkMark(panel, "Parked"));

        // Clear drops both the filter and the sort, bringing back all seven rows.
        tap(activity.findViewById(R.id.right_menu_clear));
        assertEquals("Ben Carter", names().get(0));
        assertEquals(7, names().size());
    }

    @Test
    public void aRowShowsTheProspectsDetails() {
        openList();
        openDetails("Chloé Martin");
        assertEquals("Canada", text(R.id.sp_country));
        assertEquals("French", text(R.id.sp_language));
        assertEquals("Met at the spring fair.", text(R.id.memberDetailNotesTV));
        assertTrue(text(R.id.memberDetailHistoryTV).endsWith("Added as a prospect"));
        // With no reminder set, the follow-up date reads " None", with a leading space.
        assertEquals(" None", text(R.id.memberDetailFollowUpTVDate));
    }

    @Test
    public void aRowOfTheHomeCardOpensThatProspectsDetails() {
        loginAsDemo();
        waitFor(() -> textView("Felipe Reyes") != null);
        tap(textView("Felipe Reyes"));
        waitFor(() -> onTop("MemberDetailsFragment") && inTop("Felipe Reyes") != null);
        assertEquals("Mexico", text(R.id.sp_country));

        // Back on the list, a pull to refresh reloads it without opening the details again.
        activity.onBackPressed();
        waitFor(() -> onTop("MemberListFragment"));
        // The back-stack depth is saved so the test can show that the refresh adds no screen.
        int screens = activity.getSupportFragmentManager().getBackStackEntryCount();
        SwipeRefreshLayout pull = view(R.id.swipe_refresh);
        JsonObject renamed = new JsonObject();
        renamed.addProperty("FirstName", "Benny");
        // Renames Ben on the server first, so the reload can be told apart by "Benny Carter".
        server.store().updateMember(server.store().account("demo"), 5002, renamed);
        ((SwipeRefreshLayout.OnRefreshListener) getField(SwipeRefreshLayout.class, pull, "mListener")).onRefresh();
        waitFor(() -> inTop("Benny Carter") != null);
        assertTrue(onTop("MemberListFragment"));
        assertEquals(screens, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void changingTheStateReachesTheServerAndShowsOnAFreshList() {
        openList();
        openDetails("Ben Carter");
        tap(view(R.id.parent_prospect_state));
        tap(find(childDialog(), "Customer"));
        tap(find(childDialog(), "Save"));
        waitFor(() -> member(5002).get("ProspectState").getAsInt() == 3);

        freshList();
        // A fresh list shows the state change as the row's latest history status.
        assertEquals("Status changed to Customer", rowStatus("Ben Carter"));
    }

    @Test
    public void notesAndAHistoryEntryAreStoredAndShown() {
        openList();
        openDetails("Ben Carter");
        addFirstHistoryToBen();
        // The first history entry in the store is the one just added.
        JsonElement added = server.store().histories(server.store().account("demo"), 5002).get(0);
        assertEquals("Met in person", added.getAsJsonObject().get("Message").getAsString());
        // Typed notes are saved when the screen is left.
        ((EditText) view(R.id.memberDetailNotesTV)).setText("Call after lunch");

        // Leaving the details screen through freshList is what saves the typed notes.
        freshList();
        waitFor(() -> "Call after lunch".equals(member(5002).get("Notes").getAsString()));
        assertEquals("Met in person", rowStatus("Ben Carter"));
    }

    @Test
    public void notesTypedBeforeAddingHistoryAreKeptAndStored() {
        openList();
        openDetails("Ben Carter");
        ((EditText) view(R.id.memberDetailNotesTV)).setText("Call after lunch");
        addFirstHistoryToBen();  // the history reload redraws the screen but keeps what was typed
        assertEquals("Call after lunch", text(R.id.memberDetailNotesTV));

        freshList();
        waitFor(() -> "Call after lunch".equals(member(5002).get("Notes").getAsString()));
    }

    @Test
    public void deletingAHistoryEntryReachesTheServerAndShowsOnAFreshList() {
        openList();
        openDetails("Ben Carter");
        TextView history = view(R.id.memberDetailHistoryTV);
        Spanned spanned = (Spanned) history.getText();
        // Each delete link in the history text is a ClickableSpan. Only one entry carries one.
        ClickableSpan[] deletes = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals("only the user's own entry can be deleted", 1, deletes.length);
        // Calls the span's click directly, as a tap on its link text would.
        deletes[0].onClick(history);
        tap(find(dialog(), "Yes"));
        // The first change of the history is celebrated once, a deletion too.
        waitFor(() -> onTop("CongratulationsAddHistoryFragment"));
        tap(inTop("Back to Ben Carter"));
        // Ben's two entries drop to one, leaving "Added as a prospect" as his row's status.
        waitFor(() -> server.store().histories(server.store().account("demo"), 5002).size() == 1);
        waitFor(() -> !text(R.id.memberDetailHistoryTV).contains("Sent an e-mail"));

        freshList();
        assertEquals("Added as a prospect", rowStatus("Ben Carter"));
    }

    @Test
    public void settingAReminderReachesTheServerAndShowsOnAFreshList() {
        openList();
        openDetails("Chloé Martin");
        tap(view(R.id.memberDetailViewFollowUpB));
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 3);
        at.set(Calendar.HOUR_OF_DAY, 10);
        at.set(Calendar.MINUTE, 30);
        pickDateTime(at);
        // The store keeps reminders as "yyyy-MM-dd HH:mm" in UTC. For example, 10:30 local at
        // UTC-5 is stored as 15:30 of the same day.
        SimpleDateFormat wire = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        wire.setTimeZone(TimeZone.getTimeZone("UTC"));
        waitFor(() -> member(5003).has("ReminderScheduleDateTime")
                && wire.format(at.getTime()).equals(member(5003).get("ReminderScheduleDateTime").getAsString()));

        freshList();
        openDetails("Chloé Martin");
        // The details show the reminder in local time again. The text itself is the failure
        // message.
        assertTrue(text(R.id.memberDetailFollowUpTVDate), text(R.id.memberDetailFollowUpTVDate).endsWith("10:30 AM"));
    }

    @Test
    public void editingFieldsAndSavingChangesThem() {
        openList();
        openDetails("Chloé Martin");
        tap(inTop("Edit"));
        waitFor(() -> onTop("MemberEditFragment"));
        ((EditText) view(R.id.memberDetailFirstNameET)).setText("Chloe");
        ((EditText) view(R.id.memberDetailLastNameET)).setText("Martinez");
        ((EditText) view(R.id.memberDetailEditContactEmailET)).setText("chloe@mail.example");
        tap(view(R.id.memberDetailEditLocationCountryET));
        // The country is picked from a dialog list. It is stored as the code "MX" and shown as
        // "Mexico".
        tap(find(dialog(), "Mexico"));
        settle();
        tap(inTop("Save"));
        waitFor(() -> onTop("MemberDetailsFragment"));

        JsonObject stored = member(5003);
        assertEquals("Chloe", stored.get("FirstName").getAsString());
        assertEquals("Martinez", stored.get("LastName").getAsString());
        assertEquals("chloe@mail.example", stored.get("Email").getAsString());
        assertEquals("MX", stored.get("Country").getAsString());
        assertEquals("Chloe Martinez", text(R.id.memberDetailHeaderNameTV));
        assertEquals("Mexico", text(R.id.sp_country));

        freshList();
        assertTrue(names().contains("Chloe Martinez"));
    }

    @Test
    public void leavingTheEditOfAProspectWithoutLanguageOrCountryAsksToSave() {
        // Added elsewhere with names only: the server keeps no language or country for her.
        JsonObject fields = new JsonObject();
        fields.addProperty("FirstName", "Ivy");
        fields.addProperty("LastName", "Young");
        // addMember returns the new member's id, which is used below to read her back.
        int id = server.store().addMember(server.store().account("demo"), fields);
        openList();
        openDetails("Ivy Young");
        tap(inTop("Edit"));
        waitFor(() -> onTop("MemberEditFragment"));
        ((EditText) view(R.id.memberDetailEditNotesET)).setText("Wants the starter kit");
        activity.onBackPressed();
        assertTrue("the edit is not dropped unasked", texts(dialog()).contains("Do you want to save your changes?"));
        tap(find(dialog(), "Yes"));
        waitFor(() -> onTop("MemberDetailsFragment"));
        assertEquals("Wants the starter kit", member(id).get("Notes").getAsString());
    }

    @Test
    public void deletingAProspectRemovesIt() {
        openList();
        // A long press on a row asks first.
        row("Felipe Reyes").performLongClick();
        idle();
        assertTrue(texts(dialog()).contains("Are you sure you want to delete Felipe Reyes?"));
        tap(find(dialog(), "Yes"));
        // The row goes once the app has the server's answer.
        waitFor(() -> member(5006) == null && !names().contains("Felipe Reyes"));

        // So does the edit screen's delete button, which goes back to the list.
        openDetails("Emma Wilson");
        tap(inTop("Edit"));
        waitFor(() -> onTop("MemberEditFragment"));
        // The edit screen's delete button asks too, then returns to the list.
        tap(view(R.id.memberDetailEditDeleteBtn));
        tap(find(dialog(), "Yes"));
        waitFor(() -> onTop("MemberListFragment") && member(5005) == null && !names().contains("Emma Wilson"));

        freshList();
        // Seven prospects minus the two deleted leaves five.
        assertEquals(5, names().size());
    }

    @Test
    public void callTextAndEmailStartTheirIntents() {
        openList();
        openDetails("Ana Lopez");
        tap(view(R.id.memberDetailHeaderCallB));
        // getNextStartedActivity takes each started intent off the queue. The final null shows
        // that the three taps started exactly three activities.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        assertEquals("+1 555 0111", call.getData().getSchemeSpecificPart());

        tap(view(R.id.memberDetailHeaderTextB));
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto", sms.getData().getScheme());
        assertEquals("+1 555 0111", sms.getData().getSchemeSpecificPart());

        tap(view(R.id.memberDetailHeaderEmailB));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto", mail.getData().getScheme());
        // The address goes in EXTRA_EMAIL as well as the mailto scheme.
        assertEquals("ana.lopez@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The names of the list's rows, top to bottom. */
    List<String> names() {
        List<String> out = new ArrayList<>();
        RecyclerView list = view(R.id.rv_prospects);
        // Children are read in layout order, top to bottom. A child that is not shown is skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).isShown()) {
                out.add(((TextView) list.getChildAt(i).findViewById(R.id.memberListNameTV)).getText().toString());
            }
        }
        return out;
    }

    static int checkMark(View panel, String row) {
        // The check icon sits under the grandparent of the row's label. This returns its
        // visibility, VISIBLE or INVISIBLE.
        return ((View) find(panel, row).getParent().getParent()).findViewById(R.id.iv_check_selectable).getVisibility();
    }

    /** The latest history status a row of the list shows. */
    String rowStatus(String name) {
        // The row's history status field shows its latest entry.
        return ((TextView) row(name).findViewById(R.id.memberListHistoryStatusTV)).getText().toString();
    }


    /** In Ben Carter's details, adds "Met in person"; the first entry ever added is celebrated once. */
    private void addFirstHistoryToBen() {
        tap(inTop("Add History"));
        // Choosing a history option saves it at once. settle lets that finish before the
        // congratulation screen is awaited.
        tap(find(dialog(), "Met in person"));
        settle();
        waitFor(() -> onTop("CongratulationsAddHistoryFragment"));
        tap(inTop("Back to Ben Carter"));
        // The saved entry appears followed by its delete link's text, "Delete".
        waitFor(() -> text(R.id.memberDetailHistoryTV).contains("Met in person Delete"));
    }
}
