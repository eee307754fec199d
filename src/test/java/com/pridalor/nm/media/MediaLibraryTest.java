/*
 * Covers the media library screen through MediaTestBase: opening it from the home card or a direct
 * action, narrowing it by search, tabs and a section's more tile, picking country and language in
 * the filter drawer, and posting a tile. Posting shows an alert and then starts an ACTION_CHOOSER
 * intent, which the tests read back with nextStarted. Server state such as the account's credits
 * is set in the store before the library is opened, because the library reads it when it loads.
 */
package com.pridalor.nm.media;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.CheckBox;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.view.medias.MediaGridFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MediaLibraryTest extends MediaTestBase {

    @Test
    public void libraryOpensFromTheHomeCardWithTheServersContent() {
        // openLibrary logs in and opens the grid from the home card.
        MediaGridFragment grid = openLibrary();
        assertEquals("Media", grid.getTitle());
        // gridTexts holds the header, the tab names, section titles and tile names together.
        assertTrue(gridTexts().containsAll(asList("United States | English", "Library", "Products",
                "Getting started", "Videos", "Our products", "Guides and invitations", "Product guide (PDF)",
                "Healthy breakfast", "Tasting invitation", "My videos", "Recorded by me", "My story", "Our team")));
    }

    @Test
    public void searchTabsAndMoreNarrowTheLibrary() {
        openLibrary();
        click(view(R.id.img_icon_search));
        EditText search = view(R.id.et_search_list);
        search.setText("guide");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search may answer asynchronously, so the wait is on a tile leaving the grid.
        waitFor(() -> !gridTexts().contains("Healthy breakfast"));
        assertTrue(gridTexts().contains("Product guide (PDF)"));
        assertFalse(gridTexts().contains("My story"));
        // The check icon ends the search and restores the full library.
        click(view(R.id.img_icon_search_check));
        waitFor(() -> gridTexts().contains("Healthy breakfast"));

        // The Products tab replaces the library sections with its own.
        click(textView("Products"));
        waitFor(() -> gridTexts().contains("Vanilla shake"));
        assertTrue(gridTexts().containsAll(asList("Shakes", "Best sellers", "Herbal tea")));
        assertFalse(gridTexts().contains("My story"));

        // A tile's parent is the section's horizontal RecyclerView; its last child is the item
        // that opens the whole section.
        RecyclerView bestSellers = (RecyclerView) tile("Chocolate shake").getParent();
        tap(bestSellers.getChildAt(bestSellers.getChildCount() - 1));
        waitFor(() -> gridTexts().contains("Strawberry shake"));
        // The full section shows all its tiles under its own title and drops the other sections.
        assertTrue(gridTexts().contains("All shakes"));
        assertFalse(gridTexts().contains("Herbal tea"));
    }

    @Test
    public void aServerSearchKeepsItsResultsAndText() {
        loginAsDemo();
        // Opens the Products page directly by action, skipping the home card.
        activity.goToAction("media", null, null, "Products", "2");
        waitFor(() -> top() instanceof MediaGridFragment && gridTexts().contains("Vanilla shake"));
        click(view(R.id.img_icon_search));
        EditText search = view(R.id.et_search_list);
        search.setText("tea");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The answer either narrows the rows or (the fault) clears the box and asks for all again.
        waitFor(() -> !gridTexts().contains("Vanilla shake") || search.length() == 0);
        // The box must keep the typed text after the results arrive.
        assertEquals("tea", search.getText().toString());
        assertTrue(gridTexts().contains("Herbal tea"));
        assertFalse(gridTexts().contains("Vanilla shake"));
    }

    @Test
    public void countryAndLanguageChoiceAsksForThatContent() {
        openLibrary();
        // The filter control opens the right-side drawer with the country and language rows.
        click(view(R.id.ll_filter));
        View drawer = activity.findViewById(R.id.right_menu_content);
        click(drawer.findViewById(R.id.rl_selected_country));
        // Countries load before they show, hence the wait for the name.
        waitFor(() -> textIn(drawer, "Canada") != null);
        // item climbs from the name to its clickable row.
        click(item(textIn(drawer, "Canada")));
        click(drawer.findViewById(R.id.rl_selected_language));
        waitFor(() -> textIn(drawer, "Français") != null);
        click(item(textIn(drawer, "Français")));
        click(activity.findViewById(R.id.right_menu_ok));
        // The new choice makes the grid load the French content.
        waitFor(() -> gridTexts().contains("Pour commencer"));
        assertTrue(gridTexts().contains("Canada | Français"));
        assertFalse(gridTexts().contains("Healthy breakfast"));
        // The choice is saved per type, here "1", as a country code and a language code.
        assertEquals("CA", Globals.getSelectedCountryByType(activity, "1"));
        assertEquals("fr", Globals.getSelectedLanguageByType(activity, "1"));
    }

    @Test
    public void postWarnsOnceThenOffersTheShareApps() {
        // Two apps are registered with ACTION_SEND filters for plain text, so the share chooser
        // has targets.
        for (String app : new String[]{"com.instagram.android", "com.example.chat"}) {
            ComponentName c = new ComponentName(app, app + ".Share");
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(c);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            addDataType(filter);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(c, filter);
        }
        openLibrary();
        // Each tile has its own post button.
        click(tile("Getting started").findViewById(R.id.rl_post));
        assertEquals("Posts are public. Share only content you are allowed to share.", alert());
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.generalDialogMsgCB)).setChecked(true);
        // The checkbox is ticked before Continue, which starts the share chooser.
        tapAlertButton("Continue");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(server.url() + "/pages/PRODUCTS", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Have a look at this!", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the first app's share activity is excluded from the chooser for this post.
        assertEquals(asList(new ComponentName("com.instagram.android", "com.instagram.android.Share")),
                asList(chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS)));

        click(tile("Healthy breakfast").findViewById(R.id.rl_post));
        // A post with a message copies it to the clipboard and says so in the alert.
        assertEquals("The message has been copied. Paste it in the selected app.\n\nBreakfast done right, ask me how!", alert());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Breakfast done right, ask me how!", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tapAlertButton("OK");
        send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the message, a line break, then the page URL.
        assertEquals("Breakfast done right, ask me how!\n" + server.url() + "/pages/PRODUCTS", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void postWithoutCreditsOnlyOffersToBuyThem() {
        loginAsDemo();
        // Credits are set to zero after login but before the library opens.
        server.store().setCredits(server.store().account("demo"), 0);
        openLibraryFromHome();
        click(tile("Getting started").findViewById(R.id.rl_post));
        assertEquals("You need credits to post this video.", alert());
        tapAlertButton("Close");
        // Close starts nothing.
        assertNull(nextStarted());
        assertFalse(top() instanceof MediaGridFragment);
    }

    @Test
    public void aLibraryTheServerDoesNotHaveEndsInAnError() {
        loginAsDemo();
        // Asks by action for a library the server does not have.
        activity.goToAction("media", null, null, "Media", "9");
        waitFor(() -> alert() != null);
        assertEquals("Something went wrong. Please try again.", alert());
    }

    private static void addDataType(IntentFilter filter) {
        try {
            // addDataType throws a checked exception; wrapping it lets the setup loop call this
            // without a throws clause.
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
    }
}
