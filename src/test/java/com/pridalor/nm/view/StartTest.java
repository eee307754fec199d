/*
 * Robolectric tests that drive the app from its first launch through the login form to home,
 * against a test server whose store records what the app sent. Each test acts through the base
 * class's helpers, such as launch, waitFor, top, textView and click. Outcomes are read from the
 * static state in Globals and Branding and from the server's records. restart destroys the
 * activity and reloads that static state from saved settings before launching again, so later
 * checks see only what was persisted.
 */
package com.pridalor.nm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.listener.ItemMoveCallbackCards;
import com.pridalor.nm.view.home.cards.adapters.SettingsOptionsCardsListAdapter;
import com.pridalor.nm.view.medias.MediaGridFragment;
import com.pridalor.nm.view.session.ActivationFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/** The start, the login and home. */
public class StartTest extends AppTestBase {

    @Test
    public void firstStartShowsTheServersLoginFormAndTheDemoUserReachesHome() {
        launch();
        // The check on top() runs only once the form's button text is on screen.
        waitFor(() -> textView("Log in") != null);
        assertTrue(top() instanceof ActivationFragment);
        // the version label stands below the form, not over its button
        int[] form = new int[2];
        int[] version = new int[2];
        // getLocationInWindow fills [x, y], so index 1 is the top edge; with the form at y 100 and
        // 400 high, the label must start at 500 or lower.
        activity.findViewById(R.id.activationViewParentParentRL).getLocationInWindow(form);
        textView("v8.1.3").getLocationInWindow(version);
        assertTrue(version[1] >= form[1] + activity.findViewById(R.id.activationViewParentParentRL).getHeight());
        // the first start reports the install (request 70)
        waitFor(() -> server.store().records("upgrade").size() == 1);

        // These credentials match the test server's demo account; any other password is refused,
        // as the next test shows.
        loginWith("demo", "demo1234");
        waitFor(() -> top() != null && top().getClass().getSimpleName().equals("MainViewFragment"));
        waitFor(() -> shownTexts().contains("Felipe Reyes"));
        List<String> texts = shownTexts();
        for (String card : new String[]{"Prospects", "Alerts", "Events", "Samples", "Media"}) {
            // The card name is the assertion message, so a failure names the missing card.
            assertTrue(card, texts.contains(card));
        }
        // A non-empty session id is how a successful login shows in the app's state.
        assertFalse(Globals.sessionId.isEmpty());
        // the push token reached the server (request 6)
        waitFor(() -> server.store().account("demo").pushToken() != null);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStaysOnTheForm() {
        launch();
        waitFor(() -> textView("Log in") != null);
        loginWith("demo", "nope");
        // The refusal shows as a dialog, so the test waits until one is showing before checking
        // that nothing else changed.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(top() instanceof ActivationFragment);
        assertTrue(Globals.sessionId.isEmpty());
    }

    @Test
    public void anEmptyRequiredFieldIsRefusedWithoutAsking() {
        launch();
        waitFor(() -> textView("Log in") != null);
        loginWith("demo", "");
        // No answer is awaited here: the main looper is idled once and then nothing may have
        // changed.
        idle();
        assertTrue(top() instanceof ActivationFragment);
        assertNotNull(textView("Log in"));
        assertTrue(Globals.sessionId.isEmpty());
    }

    @Test
    public void aSecondStartGoesHomeAndOnePastTheLoginExpiryAsksToLogIn() {
        loginAsDemo();
        // The first restart keeps the saved login, so home comes back without the form.
        restart();
        waitFor(() -> top() != null && top().getClass().getSimpleName().equals("MainViewFragment"));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The auto-login limit is set to one day back, so the next restart finds it passed.
        Globals.setAutoLoginUntilDate(activity, yesterday);
        restart();
        waitFor(() -> textView("Log in") != null);
        assertTrue(top() instanceof ActivationFragment);
    }

    @Test
    public void customisingCardsHidesAndReordersThem() {
        loginAsDemo();
        waitFor(() -> shownTexts().contains("Media"));
        click(activity.findViewById(R.id.iv_settings_card_home));
        DialogFragment dialog = (DialogFragment) top().getChildFragmentManager().getFragments().stream()
                .map(f -> f.getChildFragmentManager().findFragmentByTag("SettingsCardsHomeDialog"))
                .filter(f -> f != null).findFirst().get();
        RecyclerView list = dialog.getView().findViewById(R.id.rv_settings_cards);
        // The list gets no layout pass of its own here; measuring and laying it out at a fixed
        // size creates the view holders that findViewHolderForAdapterPosition returns.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);

        // move media (the fifth) to the top, then hide members, which the move put second
        ItemMoveCallbackCards callback = new ItemMoveCallbackCards((SettingsOptionsCardsListAdapter) list.getAdapter());
        // Each pass swaps position i with i-1, so with items A,B,C,D,E the fifth moves 4→3→2→1→0
        // and the list ends E,A,B,C,D; the layout after each swap keeps the holders at their new
        // positions.
        for (int i = 4; i > 0; i--) {
            callback.onMove(list, list.findViewHolderForAdapterPosition(i), list.findViewHolderForAdapterPosition(i - 1));
            list.layout(0, 0, 1000, 3000);
        }
        // The switch is found by walking the row's views; unchecking it sets that card's enabled
        // to 0.
        findSwitch(list.findViewHolderForAdapterPosition(1).itemView).setChecked(false);
        click(dialog.getView().findViewById(R.id.btn_save_settings_cards_home));

        // The saved list is read back from settings, so the order and the 1/0 flags show what the
        // save button stored.
        List<Branding.MenuOption> saved = Globals.getConfigCardsHome(activity);
        assertEquals("media", saved.get(0).action);
        assertEquals(1, saved.get(0).enabled);
        assertEquals("members", saved.get(1).action);
        assertEquals(0, saved.get(1).enabled);
        // Home is waited on until the name shown on the first test's home is gone; only then is
        // the Prospects card checked.
        waitFor(() -> !shownTexts().contains("Felipe Reyes"));
        assertFalse(shownTexts().contains("Prospects"));
    }

    @Test
    public void theShopAndGoLiveCardsGoOpenTheMediaLibrary() {
        loginAsDemo();
        for (String card : new String[]{"Shop", "Go live"}) {
            waitFor(() -> cardGo(card) != null);
            click(cardGo(card));
            waitFor(() -> top() instanceof MediaGridFragment);
            // Going home after each card lets the next card's button be found on home again.
            activity.goHome();
        }
    }

    @Test
    public void holdingTheVersionLabelSwitchesToAServerTheServerNames() {
        // The app is pointed at the local test server, so the picker's list and the host change go
        // to it.
        Branding.hostStr = "http://localhost:" + server.port();
        launch();
        waitFor(() -> textView("Log in") != null);
        editTexts().get(0).setText("demo");
        textView("v8.1.3").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Only a down event is sent and the main looper is advanced 3 seconds, so the press counts
        // as a hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("VersionsServerDialog") != null);
        RecyclerView servers = activity.getSupportFragmentManager().findFragmentByTag("VersionsServerDialog")
                .getView().findViewById(R.id.sp_listVersion);
        servers.measure(0, 0);
        servers.layout(0, 0, 1000, 1000);
        // The first entry in the server list is chosen.
        click(servers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_versions_list));
        // The chosen host lands in Globals and then in Branding.hostStr, and the server records
        // the change with that server's name.
        waitFor(() -> Globals.serverApiHostRelease116 != null && !Globals.serverApiHostRelease116.isEmpty());
        assertEquals("8.1.3 local", server.store().records("hostChange").get(0).getAsJsonObject().get("Server").getAsString());
        assertEquals(Globals.serverApiHostRelease116, Branding.hostStr);
    }

    /** A plain tap on the version label (down, then up) is no hold: the server picker stays closed. */
    @Test
    public void tappingTheVersionLabelOpensNoServerPicker() {
        launch();
        waitFor(() -> textView("Log in") != null);
        editTexts().get(0).setText("demo");
        textView("v8.1.3").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        textView("v8.1.3").dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 0, 0, 0));
        // The up event at 100 ms ends the press; idling 4 seconds, past the 3 of the hold test,
        // shows that no timer opens the picker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("VersionsServerDialog"));
    }

    /** Home closed while two refreshes of its alert strip are out: neither answer reaches its released views. */
    @Test
    public void closingHomeStopsEveryAlertStripRefresh() throws InterruptedException {
        loginAsDemo();
        // The strip's first answer is waited on and then cleared, so any later answer would leave
        // a non-null value.
        waitFor(() -> Globals.lastNotification != null);  // the strip's first answer
        Globals.setLastNotification(null);
        LocalBroadcastManager alerts = LocalBroadcastManager.getInstance(activity);
        // Each synchronous broadcast starts one refresh of the strip, two in all.
        alerts.sendBroadcastSync(new Intent("MSG_ALERTS_CHANGED_RECEIVE"));
        alerts.sendBroadcastSync(new Intent("MSG_ALERTS_CHANGED_RECEIVE"));
        // The activity is destroyed while both refreshes are still out.
        controller.pause().stop().destroy();
        controller = null;
        // Answers get 1.5 s of wall-clock time, with the main looper idled every 20 ms so any
        // posted result would run.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
        assertNull(Globals.lastNotification);  // neither answer was taken in
    }

    /** Going home once the app has saved its state (left for another app): no pop can run, and the loop ends. */
    @Test
    public void goingHomeAfterTheAppSavedItsStateEndsWithTheScreenKept() {
        loginAsDemo();
        waitFor(() -> textView("Go") != null);
        click(tappable(textView("Go")));
        waitFor(() -> top() != null && top().getClass().getSimpleName().equals("MemberListFragment"));
        // The state is saved after pause and stop, as when the user leaves for another app.
        controller.pause().stop().saveInstanceState(new android.os.Bundle());
        activity.goHome();
        // The list screen stays on top, as no pop ran.
        assertEquals("MemberListFragment", top().getClass().getSimpleName());
    }

    private void loginWith(String loginId, String password) {
        // The first text field takes the login id and the second the password.
        editTexts().get(0).setText(loginId);
        editTexts().get(1).setText(password);
        click(textView("Log in"));
    }

    /** Starts the app again in a fresh process state read back from the saved settings. */
    private void restart() {
        // The old activity is destroyed before Branding and then Globals are reloaded from the
        // application context, and only then is the app launched again.
        controller.pause().stop().destroy();
        Context context = RuntimeEnvironment.getApplication();
        Branding.load(context);
        Globals.init(context);
        launch();
    }

    /**
     * Depth-first search that returns the first CompoundButton, the view itself included, or null
     * when the tree has none.
     */
    private static CompoundButton findSwitch(android.view.View view) {
        if (view instanceof CompoundButton) return (CompoundButton) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CompoundButton found = findSwitch(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
