/*
 * Drives the samples screens through the real UI under Robolectric and checks the stub server's
 * Store after each action: credits, sends and members. Helpers find views by their visible text,
 * climb to the RecyclerView row that holds them, click it, and then wait for the expected fragment
 * to be on top. Each test logs in as demo and starts from the home sample card. Some tests change
 * the Store directly (setCredits, updateSent) to create server-side conditions in the middle of a
 * flow.
 */
package com.pridalor.nm.samples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.Account;
import stubserver.Store;

/**
 * Samples (job J10) from the home card: sending a sample through the send flow (and from an
 * alert's link), the country and language of the catalogue, recent sends and their detail
 * (cancel, edit address), the purchase and offer tiles, and the credit rule. The demo account
 * starts with 5 credits, a send waiting to ship (Ana Lopez, Protein bar) and a shipped one
 * (Emma Wilson, Vanilla shake).
 */
@Config(qualifiers = "w360dp-h1400dp")
public class SamplesTest extends AppTestBase {

    private Store store() {
        return server.store();
    }

    private Account demo() {
        return store().account("demo");
    }

    /**
     * The demo account's stored send record with this id, read for StatusCode, Street, City and
     * StateAbbr.
     */
    private JsonObject sent(String id) {
        return store().sent(demo(), id);
    }

    /** The sample card of home, once it has loaded. */
    private View sampleCard() {
        // The card loads asynchronously, so both labels must be present before the row is taken
        // from the "Samples" label.
        waitFor(() -> textView("Samples") != null && textView("Credits") != null);
        return row(textView("Samples"));
    }

    /** Through the card's "Go": the samples screen with its credits and recent sends. */
    private View openSamples() {
        click(sampleCard().findViewById(R.id.layout_see_all_parent));
        // SamplesFragment alone is not enough, since its Credits label appears only after its data
        // has loaded.
        waitFor(() -> isTop("SamplesFragment") && find(page(), "Credits") != null);
        return page();
    }

    private boolean isTop(String name) {
        // Compares simple class names as strings, so no fragment classes need to be imported.
        // top() can be null before any fragment is shown.
        return top() != null && top().getClass().getSimpleName().equals(name);
    }

    private View page() {
        return top().getView();
    }

    /** The list row (card, tile) that holds this view. */
    private static View row(View v) {
        // Precondition: v sits inside a RecyclerView. Above the view root the parent is not a
        // View, and the cast would throw.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the list row (or tile) that shows this text. */
    private void tapRow(View root, String text) {
        click(row(find(root, text)));
    }

    private View dialog() {
        // The latest dialog's whole decor view, so text lookups cover its title, message and
        // buttons.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private void openDetail(View root, String row) {
        tapRow(root, row);
        waitFor(() -> isTop("SamplesSentDetailFragment"));
    }

    private static TextView find(View v, String text) {
        // Needs the whole text to match exactly and the view to be shown. The search is
        // depth-first and returns the first match, which is why tile labels are passed with their
        // line break, as in "Send a\nsample".
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Collects only non-empty texts of shown views. A hidden group is skipped along with all
        // its children.
        if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v.isShown() && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    @Test
    public void sendingASampleToANewProspectSpendsACredit() {
        loginAsDemo();
        tapRow(sampleCard(), "Send a\nsample");
        waitFor(() -> isTop("SamplesFragment") && find(page(), "Choose a sample") != null);
        // The default catalogue, United States | English, lists these four samples.
        assertTrue(texts(page()).containsAll(List.of("Vanilla shake", "Chocolate shake", "Protein bar", "Herbal tea")));
        assertNotNull(top().getView().getBackground());  // home, below it, does not show through
        tapRow(page(), "Vanilla shake");
        // Picking a sample opens the send flow, which then moves through its pages inside the same
        // fragment.
        waitFor(() -> isTop("SendFragment"));

        View entry = page();
        ((TextView) entry.findViewById(R.id.firstNameTEId)).setText("Ann");
        ((TextView) entry.findViewById(R.id.lastNameTEId)).setText("Lee");
        ((TextView) entry.findViewById(R.id.telephoneTEId)).setText("+1 555 0199");
        ((TextView) entry.findViewById(R.id.emailTEId)).setText("ann.lee@mail.example");
        click(find(entry, "Add Prospect"));
        // Add Prospect swaps in the address page, so the page is read again before its fields are
        // filled.
        View address = page();
        ((TextView) address.findViewById(R.id.memberAddressLine1ET)).setText("9 Congress Ave");
        ((TextView) address.findViewById(R.id.memberAddressCityET)).setText("Austin");
        ((TextView) address.findViewById(R.id.memberAddressStateET)).setText("Texas");
        ((TextView) address.findViewById(R.id.memberAddressZipET)).setText("73301");
        click(find(address, "Continue"));
        waitFor(() -> find(page(), "Please confirm") != null);
        // Continue leads to the confirmation page, and only its Send reaches the server.
        click(find(page(), "Send"));

        // After a send the flow closes back to home, and a dialog names the recipient.
        waitFor(() -> isTop("MainViewFragment") && find(dialog(), "Your sample is on its way to Ann Lee.") != null);
        // The demo account starts with 5 credits, and one send leaves 4.
        assertEquals(4.0, store().credits(demo()), 0);
        // The send created a new member with the typed address and a history entry.
        JsonObject ann = member("Ann");
        assertEquals("9 Congress Ave", ann.getAsJsonObject("ShippingAddress").get("AddressStreet1").getAsString());
        assertEquals("Sample sent: Vanilla shake", ann.get("MemberHistoryText").getAsString());
        // Index 0 is the newest send. It carries the chosen SKU and the new member's id.
        JsonObject sent = store().sents(demo()).get(0).getAsJsonObject();
        assertEquals("SHAKE-VAN", sent.get("SampleSKU").getAsString());
        assertEquals(ann.get("MemberId").getAsString(), sent.get("ProspectMemberId").getAsString());

        // the card has reloaded: fewer credits, the send first under recent sends, and its detail
        ShadowDialog.getLatestDialog().dismiss();
        // The card reloads asynchronously, and the new send appears as "first last - sample".
        waitFor(() -> textView("Ann Lee - Vanilla shake") != null);
        assertTrue(texts(sampleCard()).contains("4"));
        openDetail(sampleCard(), "Ann Lee - Vanilla shake");
        // The state was typed in full as Texas and comes back abbreviated as TX.
        assertTrue(texts(page()).containsAll(List.of("Waiting to ship", "Ann Lee", "9 Congress Ave", "Austin", "TX")));
    }

    @Test
    public void alertLinkSendsTheSampleToItsProspect() {
        openAlertSample();
        // The link asks for the Spanish catalogue, so the sample shows under its Spanish name next
        // to the prospect from the link.
        assertTrue(texts(page()).containsAll(List.of("Batido de vainilla", "Ana Lopez", "ana.lopez@mail.example")));
        click(find(page(), "Send"));
        waitFor(() -> isTop("MainViewFragment") && find(dialog(), "Your sample is on its way to Ana Lopez.") != null);
        assertEquals(4.0, store().credits(demo()), 0);
        // The send goes to prospect 5001 at the street already stored for it. The test then checks
        // that the member count is seven.
        JsonObject sent = store().sents(demo()).get(0).getAsJsonObject();
        assertEquals("5001", sent.get("ProspectMemberId").getAsString());
        assertEquals("12 Oak Street", sent.get("Street").getAsString());
        assertEquals(7, store().members(demo()).size());
    }

    @Test
    public void sendIsRefusedWithTheServersMessageOnceCreditsRanOut() {
        openAlertSample();
        // Credits are removed after the flow has opened, so it is the server that refuses at send
        // time, with its own message.
        store().setCredits(demo(), 0);
        click(find(page(), "Send"));
        waitFor(() -> find(dialog(), "You have no credits left. Buy credits to send more samples.") != null);
        assertTrue(isTop("SendFragment"));
        assertEquals(0.0, store().credits(demo()), 0);
        // The flow stays on SendFragment, and the Store still holds only the two sends the account
        // started with.
        assertEquals(2, store().sents(demo()).size());
    }

    /**
     * The link "send Ana a sample" of an alert (pridalor:Alert:SendSample:...) as its page hands
     * it to the app: the send flow opens at its confirmation page, prospect and sample filled in.
     */
    private void openAlertSample() {
        loginAsDemo();
        // Waiting for the home card means the activity has finished loading before the alert
        // detail is shown.
        sampleCard();
        activity.showAlertDetail(7002);
        waitFor(() -> activity.findViewById(R.id.webView) != null);
        WebView web = activity.findViewById(R.id.webView);
        // Calls the web view client directly, as a link tapped in the page would, because
        // Robolectric does not load the page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "pridalor:Alert:SendSample:SHAKE-VAN:5001:US:es");
        waitFor(() -> isTop("SendFragment") && find(page(), "Please confirm") != null);
    }

    private JsonObject member(String firstName) {
        // Linear scan that returns the first member with this first name, or null if there is
        // none.
        for (JsonElement e : store().members(demo())) {
            if (firstName.equals(e.getAsJsonObject().get("FirstName").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void chosenCountryAndLanguageGiveTheirCatalogueAndAreKept() {
        loginAsDemo();
        tapRow(sampleCard(), "Send a\nsample");
        waitFor(() -> isTop("SamplesFragment") && find(page(), "Choose a sample") != null);
        assertNotNull(find(page(), "United States | English"));

        // the filter panel goes into the activity's right drawer (searched by visibility: the
        // drawer's slide never settles without drawing)
        click(page().findViewById(R.id.ll_filter));
        // The filter panel lives in the activity's drawer, not in the fragment's view, so it is
        // searched from the activity.
        View menu = activity.findViewById(R.id.right_menu_content);
        click(menu.findViewById(R.id.rl_selected_country));
        // Uses inPanel because find requires isShown, which stays false inside the drawer under
        // Robolectric.
        click(row(inPanel(menu, "Canada")));
        click(menu.findViewById(R.id.rl_selected_language));
        click(row(inPanel(menu, "French")));
        // OK applies the chosen country and language and reloads the catalogue with them.
        click(activity.findViewById(R.id.right_menu_ok));
        waitFor(() -> find(page(), "Canada | French") != null && find(page(), "Frappé à la vanille") != null);
        // This sample is not in the Canada | French catalogue.
        assertTrue(find(page(), "Protein bar") == null);

        activity.goHome();
        // Reopening through the card's Go shows that the choice survived leaving the screen.
        click(sampleCard().findViewById(R.id.layout_see_all_parent));
        waitFor(() -> isTop("SamplesFragment") && find(page(), "Credits") != null);
        tapRow(page(), "Send a\nsample");
        assertTrue(texts(page()).containsAll(List.of("Canada | French", "Frappé à la vanille")));
    }

    /** A visible text of the filter panel, whose drawer stays hidden under Robolectric. */
    private static TextView inPanel(View v, String text) {
        // Checks only each view's own visibility rather than isShown, which also depends on the
        // ancestors. A view that is not visible cuts off its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = inPanel(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void cancellingARecentSendFromTheCardGivesTheCreditBack() {
        loginAsDemo();
        View card = sampleCard();
        // The card shows the starting 5 credits.
        assertTrue(texts(card).contains("5"));
        openDetail(card, "Ana Lopez - Protein bar");
        assertTrue(texts(page()).containsAll(List.of("Waiting to ship", "12 Oak Street", "Austin", "Edit Address")));

        click(find(page(), "Cancel Sample"));
        // Cancelling asks for confirmation first, and only Yes sends the request.
        click(find(dialog(), "Yes"));
        waitFor(() -> find(dialog(), "The sample was cancelled.") != null);
        // Status C marks the send as cancelled, and the credit comes back: 5 becomes 6.
        assertEquals("C", sent("6002").get("StatusCode").getAsString());
        assertEquals(6.0, store().credits(demo()), 0);
        List<String> shown = texts(page());
        assertTrue(shown.contains("Cancelled"));
        // Once cancelled, the send no longer offers Cancel Sample or Edit Address.
        assertFalse(shown.contains("Cancel Sample") || shown.contains("Edit Address"));

        // back home, the card has reloaded
        ShadowDialog.getLatestDialog().dismiss();
        activity.onBackPressed();
        // Back on home, the reloaded card shows 6 credits and the send marked Cancelled.
        waitFor(() -> isTop("MainViewFragment") && textView("6") != null && textView("Cancelled") != null);
    }

    @Test
    public void editingTheAddressOfAWaitingSendIsStored() {
        loginAsDemo();
        View samples = openSamples();
        assertTrue(texts(samples).containsAll(List.of("5", "Ana Lopez - Protein bar", "Emma Wilson - Vanilla shake")));
        openDetail(samples, "Ana Lopez - Protein bar");
        click(find(page(), "Edit Address"));
        waitFor(() -> isTop("SamplesSentDetailEditFragment"));
        EditText street = page().findViewById(R.id.et_edit_street1);
        // The edit form opens filled with the stored address.
        assertEquals("12 Oak Street", street.getText().toString());
        street.setText("40 Elm Road");
        ((EditText) page().findViewById(R.id.et_edit_city)).setText("Dallas");
        click(find(page(), "Save"));
        waitFor(() -> isTop("SamplesSentDetailFragment"));
        assertNotNull(find(dialog(), "The shipping address was changed."));
        // Fields the user did not touch, state TX and zip 73301, are kept as they were.
        assertTrue(texts(page()).containsAll(List.of("40 Elm Road", "Dallas", "TX", "73301")));
        JsonObject stored = sent("6002");
        assertEquals("40 Elm Road", stored.get("Street").getAsString());
        assertEquals("Dallas", stored.get("City").getAsString());
        assertEquals("TX", stored.get("StateAbbr").getAsString());

        // the street is required: nothing is sent
        ShadowDialog.getLatestDialog().dismiss();
        click(find(page(), "Edit Address"));
        waitFor(() -> isTop("SamplesSentDetailEditFragment"));
        ((EditText) page().findViewById(R.id.et_edit_street1)).setText(" ");
        click(find(page(), "Save"));
        // The check happens in the app: the dialog appears without waiting, and the Store keeps
        // the earlier street.
        assertNotNull(find(dialog(), "Street is required."));
        assertEquals("40 Elm Road", sent("6002").get("Street").getAsString());
    }

    @Test
    public void onlyASendWaitingToShipCanBeCancelled() {
        loginAsDemo();
        View samples = openSamples();
        openDetail(samples, "Emma Wilson - Vanilla shake");
        List<String> shown = texts(page());
        // A shipped send shows its tracking and order numbers and offers no actions.
        assertTrue(shown.containsAll(List.of("Shipped", "TRK0010023", "A-10023")));
        assertFalse(shown.contains("Cancel Sample") || shown.contains("Edit Address"));
        activity.onBackPressed();
        // idle lets the samples list settle before the next row is opened from it.
        idle();

        // the send ships while its detail is open: the server refuses the cancel
        openDetail(page(), "Ana Lopez - Protein bar");
        JsonObject shipped = new JsonObject();
        shipped.addProperty("StatusCode", "H");
        shipped.addProperty("StatusLbl", "Shipped");
        // Marks send 6002 as shipped in the Store while its detail still shows Waiting to ship.
        store().updateSent(demo(), "6002", shipped);
        click(find(page(), "Cancel Sample"));
        click(find(dialog(), "Yes"));
        waitFor(() -> find(dialog(), "This sample has already been shipped.") != null);
        // The server refuses, so credits stay at 5 and the page keeps its old status.
        assertEquals(5.0, store().credits(demo()), 0);
        assertTrue(texts(page()).contains("Waiting to ship"));
    }

    @Test
    public void purchaseTilesShowTheirDialogAndTakeNoPayment() {
        loginAsDemo();
        View card = sampleCard();
        tapRow(card, "Buy credits");
        // The card's tile only explains where credits are bought.
        assertNotNull(find(dialog(), "Credits are bought in your back office."));
        ShadowDialog.getLatestDialog().dismiss();

        View samples = openSamples();
        tapRow(samples, "Buy credits");
        click(find(dialog(), "Open back office"));
        // The samples screen's dialog opens the products web page. Neither tile changes credits or
        // sends.
        waitFor(() -> top().getTag().equals("WebPageFragment_PRODUCTS"));
        assertEquals(5.0, store().credits(demo()), 0);
        assertEquals(2, store().sents(demo()).size());
    }

    @Test
    public void offerTileOpensTheMediaGridOfTheOffer() {
        loginAsDemo();
        tapRow(sampleCard(), "Offer a\nsample");
        waitFor(() -> isTop("MediaGridFragment"));
    }

    @Test
    public void withoutCreditsTheSendTileShowsTheServersMessage() {
        // Credits are set before login so that home and the samples screen load with 0.
        store().setCredits(demo(), 0);
        loginAsDemo();
        tapRow(sampleCard(), "Send a\nsample");
        // With no credits, the card's send tile lands on the samples screen with its Credits
        // label, not on the choose page.
        waitFor(() -> isTop("SamplesFragment") && find(page(), "Credits") != null);
        // the choose page is not opened
        View samples = page();
        assertTrue(texts(samples).contains("0"));
        tapRow(samples, "Send a\nsample");
        // Tapping send there shows the server's no-credits message and keeps the tiles in place.
        assertNotNull(find(dialog(), "You have no credits left. Buy credits to send more samples."));
        assertTrue(find(page(), "Choose a sample") == null && find(page(), "Offer a\nsample") != null);
    }
}
