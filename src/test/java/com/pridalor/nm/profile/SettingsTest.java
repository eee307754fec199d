package com.pridalor.nm.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;

import org.junit.Test;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubserver.Account;

public class SettingsTest extends AreaTestBase {

    /** A switch is on when its server flag is 0; each tap sends both flags and the server keeps them. */
    @Test
    public void togglesAreKeptByTheServer() {
        atHome();
        Account demo = server.store().account("demo");
        openFromMenu("Settings");
        SwitchMaterial email = activity.findViewById(R.id.sc_settings_email_message);
        SwitchMaterial push = activity.findViewById(R.id.sc_settings_phone_alerts);
        assertFalse(email.isChecked());
        assertFalse(push.isChecked());

        click(email);
        waitFor(() -> Globals.emailSubscribe == 0);
        assertEquals(0, demo.emailSubscribe());
        assertEquals(1, demo.pushNotificationSubscribe());

        click(push);
        waitFor(() -> Globals.pushNotificationSubscribe == 0);
        assertEquals(0, demo.pushNotificationSubscribe());
        click(email);
        waitFor(() -> Globals.emailSubscribe == 1);
        assertEquals(1, demo.emailSubscribe());

        click(textView("Home"));
        openFromMenu("Settings");
        assertFalse(((SwitchMaterial) activity.findViewById(R.id.sc_settings_email_message)).isChecked());
        assertTrue(((SwitchMaterial) activity.findViewById(R.id.sc_settings_phone_alerts)).isChecked());
    }

    /** A toggle the server refuses (here: the session has ended) goes back alone, with its error. */
    @Test
    public void aRefusedToggleGoesBackAndLeavesTheOtherSwitch() throws InterruptedException {
        atHome();
        openFromMenu("Settings");
        SwitchMaterial email = activity.findViewById(R.id.sc_settings_email_message);
        SwitchMaterial push = activity.findViewById(R.id.sc_settings_phone_alerts);
        String session = Globals.sessionId;
        Globals.sessionId = "ended";  // a session the server no longer knows
        email.performClick();
        stepUntil(() -> !email.isChecked());  // the refusal is in
        Globals.sessionId = session;  // so that a resent request is no longer refused
        assertFalse("the other switch changed too", push.isChecked());
        assertEquals(Arrays.asList("Error", "Something went wrong. Please try again.", "OK"), dialogTexts());
    }

    @Test
    public void logoutAsksThenReturnsToTheLoginFormAndTheNextStartAsksToLogIn() {
        atHome();
        openFromMenu("Settings");
        View logout = (View) textView("Log Out").getParent();
        click(logout);
        assertTrue(dialogTexts().contains("Do you want to log out?"));
        clickInDialog("No");
        assertEquals("SettingsFragment", top().getClass().getSimpleName());
        assertFalse(Globals.sessionId.isEmpty());

        click(logout);
        clickInDialog("Yes");
        waitFor(() -> textView("Log in") != null);
        assertEquals("ActivationFragment", top().getClass().getSimpleName());
        SharedPreferences prefs = activity.getSharedPreferences("Preferences", 0);
        assertFalse(prefs.contains("SessionId"));
        assertEquals("", Globals.sessionId);

        // the next start, as the application starts it
        controller.pause().stop().destroy();
        Branding.load(activity.getApplication());
        Globals.init(activity.getApplication());
        launch();
        waitFor(() -> textView("Log in") != null);
        assertEquals("ActivationFragment", top().getClass().getSimpleName());
    }

    /** Runs the main looper's tasks one at a time until the condition holds, so that no later answer is taken in. */
    private static void stepUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); ) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }
}
