/*
 * Checks what the prospect screens refuse, ask and tell, on the screen and in the server's store.
 * Each test logs in as the demo account, opens the list, drives the screens with the base class's
 * taps, and reads the latest dialog's texts. It then reads the stored member by id (5001 Ana
 * Lopez, 5002 Ben Carter, 5003 Chloé Martin) to prove that a refused action changed nothing there.
 */
package com.pridalor.nm.prospects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.pridalor.nm.R;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;

/** What the prospect screens refuse, ask and tell. */
public class ProspectRulesTest extends ProspectsTestBase {

    /**
     * Three saves are refused in turn, and each alert is answered with OK. A dismissed dialog's
     * views are no longer shown, so the next texts(dialog()) only sees the new alert.
     */
    @Test
    public void editRefusesMissingNamesAndABadEmail() {
        openList();
        openDetails("Ben Carter");
        tap(inTop("Edit"));
        waitFor(() -> onTop("MemberEditFragment"));
        ((EditText) view(R.id.memberDetailFirstNameET)).setText(" ");
        ((EditText) view(R.id.memberDetailLastNameET)).setText("");
        // Both names are blank here. A first name of one space still gives the missing-name
        // message, so it counts as no name.
        tap(inTop("Save"));
        assertTrue(texts(dialog()).contains("First or last name is required. "));
        tap(find(dialog(), "OK"));

        ((EditText) view(R.id.memberDetailFirstNameET)).setText("Benjamin");
        ((EditText) view(R.id.memberDetailEditContactEmailET)).setText("ben.mail.example");
        tap(inTop("Save"));
        // The names now pass, so the email is the next check. Its message quotes the typed text.
        assertTrue(texts(dialog()).contains("ben.mail.example is not a valid email address. "));
        tap(find(dialog(), "OK"));

        ((EditText) view(R.id.memberDetailEditContactEmailET)).setText("");
        ((EditText) view(R.id.memberDetailLastNameET)).setText("Carter-Whitfield-Jones");
        // The email is cleared again so that only the 22-character last name is refused.
        tap(inTop("Save"));
        assertTrue(texts(dialog()).contains("Last Name is too long. "));
        // This last alert is left open. After idle the edit screen is still on top, and the store
        // keeps the original name and email, so none of the three refused saves reached the
        // server.
        idle();
        assertTrue(onTop("MemberEditFragment"));
        assertEquals("Ben", member(5002).get("FirstName").getAsString());
        assertEquals("ben.carter@mail.example", member(5002).get("Email").getAsString());
    }

    @Test
    public void leavingTheEditScreenAsksToSaveOnlyWhenSomethingChanged() {
        openList();
        openDetails("Ben Carter");
        tap(inTop("Edit"));
        waitFor(() -> onTop("MemberEditFragment"));
        // With nothing typed, back leaves at once without any question. idle lets that pop finish.
        activity.onBackPressed();
        idle();
        assertTrue("no change, no question", onTop("MemberDetailsFragment"));

        tap(inTop("Edit"));
        waitFor(() -> onTop("MemberEditFragment"));
        ((EditText) view(R.id.memberDetailEditContactPhoneET)).setText("+1 555 0199");
        activity.onBackPressed();
        assertTrue(texts(dialog()).contains("Do you want to save your changes?"));
        tap(find(dialog(), "No"));
        assertTrue(onTop("MemberDetailsFragment"));
        // "No" leaves without sending, so the stored phone keeps its seeded value.
        assertEquals("+1 555 0112", member(5002).get("Telephone").getAsString());

        // A new edit screen starts again from the stored phone, so typing the same number counts
        // as a change.
        tap(inTop("Edit"));
        waitFor(() -> onTop("MemberEditFragment"));
        ((EditText) view(R.id.memberDetailEditContactPhoneET)).setText("+1 555 0199");
        activity.onBackPressed();
        tap(find(dialog(), "Yes"));
        waitFor(() -> onTop("MemberDetailsFragment"));
        assertEquals("+1 555 0199", member(5002).get("Telephone").getAsString());
    }

    @Test
    public void aReminderInThePastIsRefused() {
        openList();
        // The row's more icon opens the date picker straight away, which pickDateTime then
        // answers.
        tap(row("Chloé Martin").findViewById(R.id.memberListMoreIV));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        pickDateTime(yesterday);
        assertTrue(texts(dialog()).contains("The date must be in the future."));
        idle();
        // Passes when the field is absent or its text begins with "0000". The test takes both to
        // mean that no reminder was stored.
        assertFalse(member(5003).has("ReminderScheduleDateTime")
                && !member(5003).get("ReminderScheduleDateTime").getAsString().startsWith("0000"));
    }

    @Test
    public void theStateDialogSavesOnlyAnotherStateAndTheFirstChangeIsCelebratedOnce() {
        openList();
        tap(stateIcon("Ana Lopez"));
        View save = find(childDialog(), "Save");
        // Save stays disabled until a state other than her current one is picked.
        assertFalse(save.isEnabled());
        tap(find(childDialog(), "Warm"));
        assertTrue(save.isEnabled());
        tap(find(childDialog(), "Hot"));
        assertFalse("the state she has", save.isEnabled());
        tap(find(childDialog(), "Customer"));
        tap(save);
        waitFor(() -> onTop("CongratulationProspectFragment"));
        assertTrue(topTexts().contains("ANA LOPEZ HAS BEEN SET AS CUSTOMER"));
        // Customer is stored as 3 here, and Distributor as 4 below.
        waitFor(() -> member(5001).get("ProspectState").getAsInt() == 3);
        tap(inTop("Back to Prospects"));

        // The congratulation comes only for the first change. The second change leaves the list on
        // top.
        tap(stateIcon("Ana Lopez"));
        tap(find(childDialog(), "Distributor"));
        tap(find(childDialog(), "Save"));
        waitFor(() -> member(5001).get("ProspectState").getAsInt() == 4);
        assertTrue(onTop("MemberListFragment"));
    }

    @Test
    public void serverFailuresAreShownToTheUser() {
        openList();
        // Another device deletes two prospects while this list is shown.
        server.store().deleteMember(server.store().account("demo"), 5004);
        server.store().deleteMember(server.store().account("demo"), 5007);

        tap(inTop("David Kim"));
        waitFor(() -> !texts(dialog()).isEmpty() && texts(dialog()).contains("Error"));
        assertTrue(texts(dialog()).contains("Something went wrong. Please try again."));
        tap(find(dialog(), "OK"));
        activity.onBackPressed();
        waitFor(() -> onTop("MemberListFragment"));

        // The long press asks to delete. "Yes" then sends a request for a member the server has
        // already lost.
        row("Grace Lee").performLongClick();
        idle();
        tap(find(dialog(), "Yes"));
        waitFor(() -> texts(dialog()).contains("Something went wrong. Please try again."));
        List<String> shown = topTexts();
        assertTrue("kept until the server agrees", shown.contains("Grace Lee"));
    }

    /**
     * The row's photo view opens the state dialog.
     */
    View stateIcon(String name) {
        return row(name).findViewById(R.id.memberListPhotoIV);
    }
}
