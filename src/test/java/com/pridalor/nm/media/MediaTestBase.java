package com.pridalor.nm.media;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;
import com.pridalor.nm.view.medias.MediaGridFragment;
import com.pridalor.nm.view.medias.adapters.MediaGridRowAdapter;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** A tall screen, so that every row of the library is laid out. */
@Config(qualifiers = "w1000dp-h1600dp")
abstract class MediaTestBase extends AppTestBase {

    /** Logs in and opens the library with the Go of the home card "Media". */
    MediaGridFragment openLibrary() {
        loginAsDemo();
        return openLibraryFromHome();
    }

    MediaGridFragment openLibraryFromHome() {
        waitFor(() -> textView("Media") != null);
        click(cardGo("Media"));
        waitFor(() -> top() instanceof MediaGridFragment && gridTexts().contains("Recorded by me"));
        return (MediaGridFragment) top();
    }

    <T extends View> T view(int id) {
        return top().requireView().findViewById(id);
    }

    /** The texts shown by the screen on top. */
    List<String> gridTexts() {
        List<String> out = new ArrayList<>();
        texts(top().requireView(), out);
        return out;
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The tile of the media with this title. */
    View tile(String title) {
        return item(find(top().requireView(), title, R.id.tv_media_title));
    }

    /** The list item (child of a RecyclerView) that holds v. */
    static View item(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    static View textIn(View v, String text) {
        return find(v, text, View.NO_ID);
    }

    /** The first TextView under v with this text (and this id, unless NO_ID), or null. */
    static View find(View v, String text, int id) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && (id == View.NO_ID || v.getId() == id)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text, id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps a tile; tiles ignore a tap within 2 s of the last one anywhere (a static time). */
    void tap(View tile) {
        try {
            Field last = MediaGridRowAdapter.class.getDeclaredField("mLastClickTime");
            last.setAccessible(true);
            last.setLong(null, Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        click(tile);
    }

    /** The message of the alert on top, or null. */
    String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d != null && d.isShowing() ? d.findViewById(R.id.generalDialogMsgTV) : null;
        return message != null ? message.getText().toString() : null;
    }

    void tapAlertButton(String label) {
        click(textIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label));
    }

    Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }
}
