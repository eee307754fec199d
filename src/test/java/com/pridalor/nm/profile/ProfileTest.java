package com.pridalor.nm.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pridalor.nm.helper.Globals;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;

public class ProfileTest extends AreaTestBase {

    @Test
    @Config(qualifiers = "h1000dp")
    public void showsTheAccountFields() {
        loginAsDemo();
        menu("Profile");
        waitFor(() -> textView("Rank") != null);
        assertTrue(shownTexts().containsAll(Arrays.asList("Profile", "Dana Demo", "Login ID", "demo",
                "E-mail", "dana.demo@mail.example", "Rank", "Gold")));
    }

    /** The screens show the error alert when the server refuses their request (here: the session has ended). */
    @Test
    public void aRefusedRequestShowsTheError() {
        loginAsDemo();
        server.store().closeSession(Globals.sessionId);
        menu("Profile");
        waitFor(() -> dialogTexts().contains("Error"));
        assertEquals(Arrays.asList("Error", "Something went wrong. Please try again.", "OK"), dialogTexts());
        clickInDialog("OK");

        menu("Contact us");
        waitFor(() -> dialogTexts().contains("Error"));
        assertTrue(dialogTexts().contains("Something went wrong. Please try again."));
    }
}
