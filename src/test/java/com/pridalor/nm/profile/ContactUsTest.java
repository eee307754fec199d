/*
 * Opens Contact us and checks the texts sent by the server, then that each action starts another
 * app with the right intent: a dial, a mail to the office, and a sampling report mailed with the
 * user's name and id filled in. After each one, startedApp brings the user back to this screen.
 */
package com.pridalor.nm.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.pridalor.nm.R;

import org.junit.Test;

import java.util.Arrays;

public class ContactUsTest extends AreaTestBase {

    @Test
    public void showsTheServerTextsAndStartsCallAndMail() {
        atHome();
        openFromMenu("Contact us");
        waitFor(() -> textView("Office support") != null);
        assertTrue(shownTexts().containsAll(Arrays.asList("Contact Us", "Call the office", "E-mail the office",
                "Sampling support", "Application support", "Send to application support")));

        // The label's parent row takes the tap, not the label itself.
        click((View) textView("Call the office").getParent());
        Intent dial = startedApp();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI is percent-encoded, so it is decoded before the comparison.
        assertEquals("tel:+1 555 0199", Uri.decode(dial.getDataString()));

        click((View) textView("E-mail the office").getParent());
        Intent mail = startedApp();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"office@support.app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        ((EditText) activity.findViewById(R.id.et_issue_sampling_description)).setText("Ann");
        ((EditText) activity.findViewById(R.id.et_issue_sampling_description_2)).setText("Protein bar");
        ((EditText) activity.findViewById(R.id.et_issue_sampling_description_3)).setText("The box was open");
        click(textView("Send to sampling support"));
        Intent report = startedApp();
        assertArrayEquals(new String[]{"samples@support.app.example"}, report.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject names the logged-in user and login id.
        assertEquals("Sampling issue reported by Dana Demo (demo)", report.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body lists each label with its typed answer, then the user's id and name.
        assertEquals("Prospect name\nAnn\n\nSample\nProtein bar\n\nWhat happened\nThe box was open\n\n\n\nID: 1001\nDana Demo",
                report.getStringExtra(Intent.EXTRA_TEXT));
    }
}
