package com.pridalor.nm.profile;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridalor.nm.AppTestBase;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The demo user reaches the profile, settings, contact and about screens from the left menu. */
abstract class AreaTestBase extends AppTestBase {

    /** Logs the demo user in and waits until home has loaded (screens opened earlier stay hidden until then). */
    protected void atHome() {
        loginAsDemo();
        waitFor(() -> textView("Prospects") != null);
    }

    /** The intent of the app the last tap started; then the user comes back to this one. */
    protected Intent startedApp() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no app started", intent);
        controller.pause().resume();
        idle();
        return intent;
    }

    /** The dialog on top, or null when none is showing. */
    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The texts of the dialog on top. */
    protected static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        Dialog d = dialog();
        if (d != null) texts(d.getWindow().getDecorView(), out);
        return out;
    }

    /** Taps the shown view of the dialog on top whose text is the given one. */
    protected void clickInDialog(String text) {
        assertNotNull("no dialog", dialog());
        View v = find(dialog().getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in " + dialogTexts(), v);
        click(v);
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
