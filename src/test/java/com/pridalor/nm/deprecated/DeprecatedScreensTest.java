/*
 * Robolectric tests for the older screens reached from the app menu: the classic home grid, the
 * three-way call helper list with its add screen, and the activity that hands a downloaded picture
 * to Instagram. Each test logs in as demo and drives the UI through the inherited helpers
 * (openFromMenu, click, waitFor, top). It then checks what the screen shows and what the test
 * server's store now holds. The private helpers here search only the fragment on top, the latest
 * dialog still showing, or a RecyclerView that has been laid out by hand, so lookups never match
 * home underneath.
 */
package com.pridalor.nm.deprecated;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.model.ThreeWayCallItem;
import com.pridalor.nm.view.deprecated.InstagramActivity;
import com.pridalor.nm.view.deprecated.HomeViewFragment;
import com.pridalor.nm.view.deprecated.threewaycall.ThreeWayCallAddHelperFragment;
import com.pridalor.nm.view.deprecated.threewaycall.ThreeWayCallListFragment;
import com.pridalor.nm.view.prospects.MemberListFragment;
import com.pridalor.nm.view.web.WebPageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** The old home grid and the three-way calls, opened from the app menu. */
public class DeprecatedScreensTest extends AppTestBase {

    @Test
    public void theClassicHomeGridShowsTheMenuAndItsIconsOpenTheirScreens() {
        loginAsDemo();
        openFromMenu("Classic home");
        waitFor(() -> top() instanceof HomeViewFragment);
        waitFor(() -> inTop("Events") != null);
        assertNotNull(top().getView().getBackground());  // home, below it, does not show through
        // the logo is loaded, and a cache-clear message drops it from the image cache
        waitFor(() -> ((ImageView) top().getView().findViewById(R.id.bkg_header)).getDrawable() != null);
        // The cache size is taken before the broadcast so the drop is measured against it;
        // sendBroadcastSync delivers at once, so the assertion needs no idle in between.
        int cached = NmApplication.getPicassoCache().size();
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent(Constants.IMAGE_CACHE_CLEAR));
        assertTrue(NmApplication.getPicassoCache().size() < cached);
        click(tappable(inTop("Prospects")));
        waitFor(() -> top() instanceof MemberListFragment);

        // Tapping Prospects replaced the grid on top, so the test goes home and reopens Classic
        // home before the About us icon can be tapped.
        activity.goHome();
        openFromMenu("Classic home");
        waitFor(() -> top() instanceof HomeViewFragment && inTop("About us") != null);
        click(tappable(inTop("About us")));
        // The WebView's content arrives later than the fragment, so the wait also needs the
        // shadow's last loadDataWithBaseURL call, which stays null until one is made.
        waitFor(() -> top() instanceof WebPageFragment && top().getView() != null && shadowOf(
                (WebView) top().getView().findViewById(R.id.webView)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((WebView) top().getView().findViewById(R.id.webView))
                .getLastLoadDataWithBaseURL().data.contains("<h2>About us</h2>"));
    }

    @Test
    public void aHelperIsAddedByIdCalledAndDeleted() throws Exception {
        loginAsDemo();
        openThreeWayCalls();

        // add by distributor id: the name is looked up (36) and confirmed before the add (14)
        click(top().getView().findViewById(R.id.view_action));
        waitFor(() -> top() instanceof ThreeWayCallAddHelperFragment);
        // The add screen takes an id the test server knows, and the name found for it must be
        // confirmed in the Yes/No dialog before the helper is added.
        top().getView().<android.widget.EditText>findViewById(R.id.distributorIdTEId).setText("20019");
        click(top().getView().findViewById(R.id.sendThreeWayButtonAdd));
        waitFor(() -> dialogButton(R.id.generalDialogYesBtn) != null);
        click(dialogButton(R.id.generalDialogYesBtn));
        waitFor(() -> top() instanceof ThreeWayCallListFragment && textView("Noah Smith") != null);
        // The demo account holds 2 helpers before this test (the refusal test checks the same 2),
        // so 3 means exactly one was added.
        assertEquals(3, server.store().helpers(server.store().account("demo")).size());

        // a call to an accepted helper is asked for (16) and polled (18) until it is connected
        RecyclerView list = top().getView().findViewById(R.id.rv_three_way_call);
        click(row(list, "Lee Upline").findViewById(R.id.requestBtn));
        // The button's label turns to the cancel text once the call request is answered, which is
        // when the status poll gets scheduled.
        waitFor(() -> callButton(list).equals(activity.getString(R.string.HELPER_CANCEL_CALL_LBL_TAG)));
        // The real-time sleep lets the server treat the helper as having picked up, and idleFor
        // then moves the main looper past the one-second poll delay so the poll runs.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> callButton(list).equals(activity.getString(R.string.CLEAR_LBL_TAG)));

        // a long press deletes (15)
        row(list, "Maria Garcia").performLongClick();
        // idle lets the delete confirmation from the long press show before its Yes button is
        // looked up.
        idle();
        click(dialogButton(R.id.generalDialogYesBtn));
        waitFor(() -> server.store().helpers(server.store().account("demo")).size() == 2);
        assertTrue(textView("Maria Garcia") == null);
    }

    @Test
    public void aCallStatusPollDueAfterLeavingTheScreenIsNotSent() throws Exception {
        loginAsDemo();
        openThreeWayCalls();
        // The fragment's filtered list is read directly so the test can watch Lee's requestId
        // change when the request is answered.
        ThreeWayCallListFragment screen = (ThreeWayCallListFragment) top();
        ThreeWayCallItem lee = screen.filteredThreeWayCallList.stream()
                .filter(h -> h.firstName.equals("Lee")).findFirst().get();
        click(row(screen.getView().findViewById(R.id.rv_three_way_call), "Lee Upline").findViewById(R.id.requestBtn));
        waitFor(() -> lee.requestId >= 0);  // answered (16): the status poll is due a second later

        // The screen is left before the one-second poll is due; the test then checks the poll
        // never reaches the server.
        activity.goHome();
        idle();
        Thread.sleep(1100);  // the helper has picked up, so a status request (18) would connect the call
        settle();
        openThreeWayCalls();  // a later round trip, after the poll's would have ended
        // The request's status on the server must still be 0, which this test takes to mean no
        // status request connected the call after the screen was left.
        assertEquals(0, server.store().helperRequest(server.store().account("demo"),
                String.valueOf(lee.requestId)).get("RequestStatus").getAsInt());
    }

    @Test
    public void theActiveFilterShowsTheCallButtonOfAnAcceptedHelper() {
        loginAsDemo();
        openThreeWayCalls();
        // the list's rows are reused: Lee gets the row that showed Maria, a pending helper, without a button
        click(top().getView().findViewById(R.id.right_action));
        // settleDrawers lets the right-hand filter drawer finish opening before its "Active" entry
        // is searched for.
        settleDrawers();
        ArrayList<View> active = new ArrayList<>();
        // findViewsWithText matches any view whose text contains "Active", ignoring case; the
        // first match is taken.
        activity.findViewById(R.id.right_menu_content).findViewsWithText(active, "Active", View.FIND_VIEWS_WITH_TEXT);
        click(tappable(active.get(0)));
        click(activity.findViewById(R.id.right_menu_ok));
        settleDrawers();
        View lee = row(top().getView().findViewById(R.id.rv_three_way_call), "Lee Upline");
        assertTrue(textView("Maria Garcia") == null);
        assertEquals(View.VISIBLE, lee.findViewById(R.id.requestBtn).getVisibility());
        assertEquals(View.VISIBLE, lee.findViewById(R.id.threeWayCallListBottomRL).getVisibility());
    }

    @Test
    public void anUnknownDistributorIdIsRefused() {
        loginAsDemo();
        openThreeWayCalls();
        click(top().getView().findViewById(R.id.view_action));
        waitFor(() -> top() instanceof ThreeWayCallAddHelperFragment);
        top().getView().<android.widget.EditText>findViewById(R.id.distributorIdTEId).setText("99999");
        click(top().getView().findViewById(R.id.sendThreeWayButtonAdd));
        // A refused id shows a dialog while the add screen stays on top, and the store keeps its 2
        // helpers.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(top() instanceof ThreeWayCallAddHelperFragment);
        assertEquals(2, server.store().helpers(server.store().account("demo")).size());
    }

    @Test
    public void instagramPostingDownloadsThePictureAndHandsItToInstagramOrSaysItIsMissing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server.store().putAwsObject("example-media", "media/post.png", new byte[]{1, 2, 3});
        Globals.setShareToInstagramDoNotShowDialog(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), InstagramActivity.class)
                .putExtra("INSTAGRAM_GRAPHIC_FILENAME", "example-media/media/post.png");

        // This first activity is built before any Instagram package is installed, so it must show
        // the not-installed message and start nothing.
        InstagramActivity without = Robolectric.buildActivity(InstagramActivity.class, start).setup().get();
        idle();
        java.util.ArrayList<View> message = new java.util.ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(message,
                without.getString(R.string.INSTAGRAM_NOT_INSTALLED_MSG), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, message.size());
        assertNull(shadowOf(without).getNextStartedActivity());

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Registering a PackageInfo with this package name is what makes the package manager
        // report Instagram as installed for the second activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);
        InstagramActivity with = Robolectric.buildActivity(InstagramActivity.class, start).setup().get();
        // The picture is downloaded asynchronously, so the test waits with peek, which leaves the
        // intent in place for the get below.
        waitFor(() -> shadowOf(with).peekNextStartedActivity() != null);
        // The started intent carries the share intent in EXTRA_INTENT, the way a chooser intent
        // wraps its target.
        Intent share = shadowOf(with).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", share.getPackage());
        // From Android 7 a file URI may not leave the app: the picture goes out through the FileProvider.
        assertEquals("content://com.pure.mobileapp.fileprovider/external_cache/mkInstagram/media/post.png",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The bytes stored on the test server must arrive unchanged in the app's external cache
        // under the same relative path.
        assertArrayEquals(new byte[]{1, 2, 3},
                Files.readAllBytes(new File(with.getExternalCacheDir(), "mkInstagram/media/post.png").toPath()));
    }

    /** A text of the screen on top (screens are added over home, which stays below). */
    private View inTop(String text) {
        // Searching only top().getView() leaves out home, which stays underneath; matches contain
        // the text, ignoring case.
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        top().getView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    private View dialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts, so a dialog already dismissed cannot supply
        // a stale button.
        return dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
    }

    private static String callButton(RecyclerView list) {
        // The label of Lee's call button, looked up afresh each time because rows are reused.
        return ((android.widget.TextView) row(list, "Lee Upline").findViewById(R.id.requestBtn)).getText().toString();
    }

    private static View row(RecyclerView list, String name) {
        // The list is measured and laid out by hand in a 1000 by 3000 box so its rows exist as
        // children; a row outside that box would not be found.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            android.widget.TextView nameView = child.findViewById(R.id.threeWayCallListNameTV);
            if (nameView != null && name.contentEquals(nameView.getText())) return child;
        }
        // A missing row fails the test here, not with a null pointer later.
        throw new AssertionError(name + " not listed");
    }

    /** The 3-Way Calls list from the menu, once its helpers are shown. */
    private void openThreeWayCalls() {
        openFromMenu("3-Way Calls");
        // Lee Upline is one of the helpers the demo account starts with, so seeing it means the
        // list has loaded.
        waitFor(() -> top() instanceof ThreeWayCallListFragment && textView("Lee Upline") != null);
    }
}
