package com.pridalor.nm.prospects;

import static org.junit.Assert.assertNotNull;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Drives the prospect screens from home. Screens are added over home, so lookups are made in the
 * top screen (or the dialog) only. A tall screen shows every row of the demo account's list.
 */
@Config(qualifiers = "h2000dp")
abstract class ProspectsTestBase extends AppTestBase {

    /** Logs in and opens the list with the members card's "Go". */
    void openList() {
        loginAsDemo();
        openListFromHome();
    }

    /** From home, the members card's "Go" (the first card); waits for the list from the server. */
    void openListFromHome() {
        waitFor(() -> textView("Go") != null);
        tap(textView("Go"));
        waitFor(() -> onTop("MemberListFragment") && inTop("Ben Carter") != null);
    }

    /** Back home with the bottom bar, then a fresh list. */
    void freshList() {
        tap(textView("Home"));
        waitFor(() -> onTop("MainViewFragment"));
        openListFromHome();
    }

    /** Taps a row of the list; waits for its details with their history. */
    void openDetails(String name) {
        tap(inTop(name));
        waitFor(() -> onTop("MemberDetailsFragment") && inTop(name) != null
                && text(R.id.memberDetailHistoryTV).length() > 0);
    }

    /** The row of the list that shows this name. */
    View row(String name) {
        View v = inTop(name);
        while (v.getParent() != view(R.id.rv_prospects)) {
            v = (View) v.getParent();
        }
        return v;
    }

    boolean onTop(String screen) {
        return top() != null && top().getClass().getSimpleName().equals(screen);
    }

    /** A view's click, or that of the nearest ancestor that takes clicks, as a finger's tap. */
    void tap(View view) {
        assertNotNull("nothing to tap", view);
        click(tappable(view));
    }

    TextView inTop(String text) {
        return find(top().getView(), text);
    }

    List<String> topTexts() {
        return texts(top().getView());
    }

    <T extends View> T view(int id) {
        return top().getView().findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The window of the dialog shown last (alerts, bottom sheets, pickers). */
    View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d.getWindow().getDecorView();
    }

    /** The window of a dialog screen the top screen shows (the state picker). */
    View childDialog() {
        DialogFragment f = (DialogFragment) top().getChildFragmentManager().getFragments().get(0);
        return f.getDialog().getWindow().getDecorView();
    }

    /** Answers the date picker, then the time picker, with this local time. */
    void pickDateTime(Calendar c) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The demo account's member as the server stores it (null once deleted). */
    JsonObject member(int memberId) {
        return server.store().member(server.store().account("demo"), memberId);
    }

    static TextView find(View root, String text) {
        List<TextView> all = new ArrayList<>();
        collect(root, all);
        for (TextView tv : all) {
            if (tv.getText().toString().equals(text)) return tv;
        }
        return null;
    }

    static List<String> texts(View root) {
        List<TextView> all = new ArrayList<>();
        collect(root, all);
        List<String> out = new ArrayList<>();
        for (TextView tv : all) {
            if (tv.getText().length() > 0) out.add(tv.getText().toString());
        }
        return out;
    }

    private static void collect(View v, List<TextView> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) out.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
