package com.pridalor.nm.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;

import org.junit.Test;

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
}
