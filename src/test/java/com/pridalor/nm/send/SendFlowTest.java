/*
 * Drives the invitation send flow started from the shopping card's share tile: entering or picking
 * a prospect, choosing a delivery method, and the hand-off to texting, chat, mail or the server.
 * Helpers set up home with chosen cards, type a prospect and press Add Prospect, while tile and
 * dialogView find controls by text in the page or in any showing dialog. Outgoing intents are read
 * from Robolectric's queue of started activities, and the stub server's Store is checked for
 * members, invites and sent e-mails. A nested ContentProvider serves one contact for the address
 * book case.
 */
package com.pridalor.nm.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.view.home.MainViewFragment;
import com.pridalor.nm.view.samples.SamplesFragment;
import com.pridalor.nm.view.send.SendFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.Account;
import stubserver.Store;

/** J11: the send flow from the shopping card's share tile, the invitation and its delivery. */
public class SendFlowTest extends AppTestBase {

    @Test
    public void shareTileInvitesANewProspectByText() {
        startInvite("Ann", "Lee", "+1 555 0199", "ann.lee@mail.example");
        click(tile("Text"));
        click(textView("Continue"));

        // For texting, the app asks whether to send from the messaging app, and Yes starts the
        // intent.
        waitFor(() -> dialogView("Send it from there") != null);
        click(dialogView("Yes"));
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:+1 555 0199", sms.getDataString());
        // The SMS goes to the phone as typed, and its body greets the first name before a link to
        // the test server.
        assertTrue(sms.getStringExtra("sms_body").startsWith("Hi Ann, Have a look: http://127.0.0.1"));
        // After the hand-off the flow closes back to home.
        assertTrue(top() instanceof MainViewFragment);

        JsonObject ann = member("Ann");
        assertEquals("ann.lee@mail.example", ann.get("Email").getAsString());
        // The history entry quotes the invitation title and the method, and exactly one invite is
        // stored.
        assertEquals("Sent \"A link from Dana Demo\" by text message", ann.get("MemberHistoryText").getAsString());
        assertEquals(1, server.store().invites(demo()).size());
    }

    @Test
    public void onlyInstalledChatAppsAreOfferedAndOpenWithTheInvitation() {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Registers the package with the shadow package manager so the app sees that chat app as
        // installed. Chat apps that are not installed, such as Messenger and Telegram, get no
        // tile.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        startInvite("Ann", "Lee", "+1 555 0199", "");
        assertNull(textView("Messenger"));
        assertNull(textView("Telegram"));
        // Chooses a reminder in 3 days, which is checked against the stored member below.
        click(textView("3 days"));
        click(tile("WhatsApp"));
        click(textView("Continue"));

        waitFor(() -> dialogView("Start WhatsApp") != null);
        click(dialogView("Start WhatsApp"));
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", chat.getPackage());
        // The chat id is built from the phone's digits: "+1 555 0199" gives 15550199, followed by
        // a fixed suffix.
        assertEquals("15550199@s.whatsapp.net", chat.getStringExtra("jid"));
        assertTrue(chat.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hi Ann, Have a look:"));

        Instant reminder = Store.parseWireDate(member("Ann").get("ReminderScheduleDateTime").getAsString());
        // The stored reminder must lie within 2 minutes of now plus 3 days.
        assertTrue(Math.abs(Duration.between(Instant.now().plus(Duration.ofDays(3)), reminder).toMinutes()) < 2);
    }

    @Test
    public void eMailOpensTheMailAppWithTheInvitation() {
        startInvite("Ann", "Lee", "", "ann.lee@mail.example");
        click(tile("Email"));
        click(textView("Continue"));

        // Mail needs no confirmation dialog, and the flow closes straight to home.
        waitFor(() -> top() instanceof MainViewFragment);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        // A bare mailto: URI, with the recipient passed in EXTRA_EMAIL and the invitation title as
        // the subject.
        assertEquals("mailto:", mail.getDataString());
        assertEquals("ann.lee@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("A link from Dana Demo", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hi Ann,\n\nHave a look:"));
    }

    @Test
    public void eMailByTheServerIsSentThereAndReported() {
        startInvite("Ann", "Lee", "", "ann.lee@mail.example");
        click(tile("Email (server)"));
        click(textView("Continue"));

        waitFor(() -> dialogView("Your invitation was e-mailed to Ann Lee.") != null);
        // Sending through the server starts no activity. The Store records the e-mail, and its
        // body ends with the account's signature.
        assertNull(shadowOf(activity).getNextStartedActivity());
        JsonObject mail = server.store().sentEmails().get(0).getAsJsonObject();
        assertEquals("ann.lee@mail.example", mail.get("To").getAsString());
        assertTrue(mail.get("Body").getAsString().endsWith(demo().userSignature()));
    }

    @Test
    public void manualEntryRefusesAnInvalidEmailAndOverlongNames() {
        startInvite("Annabelle-Marie-Jo", "Lee", "+1 555 0199", "ann.lee@");
        // Both problems are reported together, and the flow stays on the entry page: the method
        // list rv_method is never reached.
        assertNotNull(dialogView("ann.lee@ is not a valid email address."));
        assertNotNull(dialogView("First Name is too long."));
        assertNotNull(top().getView().findViewById(R.id.firstNameTEId));
        assertNull(top().getView().findViewById(R.id.rv_method));
    }

    @Test
    public void aMethodNeedsTheContactItUsesAndOneMustBeChosen() {
        startInvite("Ann", "", "", "");
        click(tile("Text"));
        // A method is refused when the contact lacks the phone or e-mail it needs. Continue
        // without a chosen method is refused too, and no invite is stored.
        assertNotNull(dialogView("Texting is not available for this contact."));
        click(tile("Email"));
        assertNotNull(dialogView("Email is not available for this contact."));
        click(textView("Continue"));
        assertNotNull(dialogView("Please choose how to send."));
        assertTrue(top() instanceof SendFragment);
        assertEquals(0, server.store().invites(demo()).size());
    }

    @Test
    public void aRefusedInvitationIsShownAndTheFlowStaysOpen() {
        startInvite("Ann", "Lee", "+1 555 0199", "");
        // The server does not know this session, so its refusal message is shown and no member is
        // created.
        Globals.sessionId = "ended";  // a session the server no longer knows
        click(tile("Text"));
        click(textView("Continue"));

        waitFor(() -> dialogView("Your session has ended. Please log in again.") != null);
        assertTrue(top() instanceof SendFragment);
        assertNull(member("Ann"));
    }

    @Test
    public void aMemberSharedWithIsTheRecipientOfTheSelfieVideo() {
        homeWithShoppingCard();
        MemberItem ana = new MemberItem();
        ana.setMemberId(5001);
        ana.setFirstName("Ana");
        ana.setLastName("Lopez");
        ana.setTelephone("+1 555 0111");
        // Opens the flow for an existing member and a selfie video id of 8001.
        activity.onShare("Share", "T100", "8001", ana, false, false, null, true);
        // The flow opens with the member already named, so no entry page is filled in.
        waitFor(() -> textView("Ana Lopez") != null);
        int members = server.store().members(demo()).size();
        click(tile("Text"));
        click(textView("Continue"));

        waitFor(() -> dialogView("Send it from there") != null);
        JsonObject invite = server.store().invites(demo()).get(0).getAsJsonObject();
        assertEquals(5001, invite.get("MemberId").getAsInt());
        assertEquals("8001", invite.get("SelfieVideoId").getAsString());
        // The invite carries the member and the video id, and the member count does not change.
        assertEquals(members, server.store().members(demo()).size());
        assertEquals("Sent \"Video invitation\" by text message", member("Ana").get("MemberHistoryText").getAsString());
    }

    @Test
    public void anAddressTheServerCannotVerifyBringsUpTheAddressDialog() throws Exception {
        loginAsDemo();
        // Resets SamplesFragment's static states and countries lists so nothing set earlier is
        // reused.
        SamplesFragment.states = null;
        SamplesFragment.countries = null;
        JSONObject labels = new JSONObject().put("Title", "Ship to").put("Street1Label", "Street").put("Street2Label", "More")
                .put("CityLabel", "City").put("StateLabel", "State").put("ZipCodeLabel", "Zip").put("CountryLabel", "Country");
        // Builds the page labels and country that showSendView needs, since this flow is opened
        // directly rather than from a tile.
        JSONObject data = new JSONObject().put("memberTemplateViewType", 0).put("SampleSelectedCountry", "US")
                .put("SelectProspectPage2", labels)
                .put("ConfirmProspect", new JSONObject().put("Title", "Confirm").put("SampleLabel", "Sample").put("RecipientLabel", "To"));
        ArrayList<String> pages = new ArrayList<>(Arrays.asList("prospect_entry_view", "prospect_confirmation_view",
                "prospect_address_sample_confirmation_view"));
        Lib.showSendView(activity, "Send Sample", pages, data, true, true, false, 0, (result, fragment) -> { });
        waitFor(() -> top() instanceof SendFragment);
        enterProspect("Ann", "Lee", "+1 555 0199", "ann.lee@mail.example");

        View page = top().getView();
        ((TextView) page.findViewById(R.id.memberAddressLine1ET)).setText("12 oak street");
        ((TextView) page.findViewById(R.id.memberAddressCityET)).setText("Austin");
        ((TextView) page.findViewById(R.id.memberAddressStateET)).setText("Texas");
        ((TextView) page.findViewById(R.id.memberAddressZipET)).setText("99999");
        click(textView("Continue"));
        waitFor(() -> dialogView("We could not verify this address.") != null);
        assertNull(dialogView("Use the suggested address"));
        click(dialogView("Edit the address"));

        ((TextView) page.findViewById(R.id.memberAddressZipET)).setText("73301");
        click(textView("Continue"));
        waitFor(() -> dialogView("Use the suggested address") != null);
        assertNotNull(dialogView("12 Oak St\nAustin, TX 73301 US"));
        click(dialogView("Use the suggested address"));
        assertTrue(textView("Confirm") != null && top().getView().findViewById(R.id.sendInvitationAddressAddressTV) != null);
        assertTrue(((TextView) top().getView().findViewById(R.id.sendInvitationAddressAddressTV)).getText().toString().startsWith("12 Oak St"));
    }

    @Test
    public void anAddressBookContactBecomesTheProspect() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The Contacts provider is registered under the contacts authority, and reading contacts
        // is permitted so the picker can be used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        homeWithShoppingCard();
        click(tile("Share my shop"));
        waitFor(() -> top() instanceof SendFragment);
        click(tile("Address Book"));

        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // idle runs the result handling, which queries the provider for the contact's numbers and
        // addresses.
        idle();
        click(tile("Work: +1 555 0178"));
        // Chooses the work number out of the two and no e-mail.
        click(tile("None"));
        waitFor(() -> textView("Zoe Park") != null);
        click(tile("Text"));
        click(textView("Continue"));

        waitFor(() -> member("Zoe") != null);
        assertEquals("+1 555 0178", member("Zoe").get("Telephone").getAsString());
        // The chosen work number is stored, and the e-mail is empty because None was picked.
        assertEquals("", member("Zoe").get("Email").getAsString());
    }

    /** The address book: one contact, Zoe Park (id 7), with two phone numbers and one e-mail. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Rows are positional, so each row must match the requested projection in order and
            // count. Paths that are not handled below return an empty cursor.
            MatrixCursor c = new MatrixCursor(projection);
            String path = uri.getPath();
            // startsWith covers the contact URI with its appended id, such as /contacts/7.
            if (path.startsWith("/contacts")) {
                c.addRow(new Object[]{"7", "Zoe Park"});
            } else if (path.equals("/data/phones")) {
                c.addRow(new Object[]{"+1 555 0177", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null});
                c.addRow(new Object[]{"+1 555 0178", ContactsContract.CommonDataKinds.Phone.TYPE_WORK, null});
            } else if (path.equals("/data/emails")) {
                c.addRow(new Object[]{"zoe@mail.example", ContactsContract.CommonDataKinds.Email.TYPE_HOME, null});
            } else if (path.equals("/data")) {
                // The /data path answers with the given name and family name.
                c.addRow(new Object[]{"Zoe", "Park"});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Home with the shopping card (as a user who switched it on) and the media card. */
    private void homeWithShoppingCard() {
        ArrayList<Branding.MenuOption> cards = new ArrayList<>();
        cards.add(card("shop", "VENDOTI_SHOPPING", "Shop"));
        cards.add(card("media", null, "Media"));
        // The card choice is saved for demo before login, so home builds exactly these two cards.
        Globals.saveConfigCardsHome(RuntimeEnvironment.getApplication(), cards, "demo");
        loginAsDemo();
        waitFor(() -> textView("Share my shop") != null && textView("Getting started") != null);
    }

    private static Branding.MenuOption card(String action, String type, String label) {
        Branding.MenuOption option = new Branding.MenuOption();
        option.action = action;
        option.type = type;
        option.enabled = 1;
        try {
            // The label is JSON keyed by language. Its checked exception is rethrown unchecked so
            // the helper can be called without a try.
            option.label = new JSONObject().put("en", label);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return option;
    }

    /** From the share tile, the new prospect typed in by hand and Add Prospect. */
    private void startInvite(String first, String last, String phone, String email) {
        homeWithShoppingCard();
        click(tile("Share my shop"));
        waitFor(() -> top() instanceof SendFragment);
        enterProspect(first, last, phone, email);
    }

    private void enterProspect(String first, String last, String phone, String email) {
        View page = top().getView();
        ((TextView) page.findViewById(R.id.firstNameTEId)).setText(first);
        ((TextView) page.findViewById(R.id.lastNameTEId)).setText(last);
        ((TextView) page.findViewById(R.id.telephoneTEId)).setText(phone);
        ((TextView) page.findViewById(R.id.emailTEId)).setText(email);
        click(textView("Add Prospect"));
    }

    /** The clickable view that holds the text (a card tile, a method row, a dialog's choice). */
    private View tile(String text) {
        // Looks in the page first, then in showing dialogs. assertNotNull uses the text as its
        // failure message.
        View v = textView(text) != null ? textView(text) : dialogView(text);
        assertNotNull(text, v);
        return tappable(v);
    }

    /** A text view of a shown dialog whose text starts with the given words, or null. */
    private TextView dialogView(String words) {
        // getShownDialogs keeps dialogs that were shown before, so isShowing skips those already
        // dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView found = d.isShowing() ? find(d.getWindow().getDecorView(), words) : null;
            if (found != null) return found;
        }
        return null;
    }

    private static TextView find(View v, String words) {
        // Matches by contains, not equality, so a short phrase finds a longer sentence or a
        // multi-line label.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(words)) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), words);
            if (found != null) return found;
        }
        return null;
    }

    private Account demo() {
        return server.store().account("demo");
    }

    private JsonObject member(String firstName) {
        // Returns the first member with this first name, or null, which lets tests assert that
        // none was added.
        for (JsonElement e : server.store().members(demo())) {
            if (firstName.equals(e.getAsJsonObject().get("FirstName").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }
}
