package com.pridalor.nm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;


import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.view.StartupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against a fresh backend stand-in on a loopback port: the app's
 * ServerUrl setting points at it, as a user switching servers would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;
    protected ActivityController<StartupActivity> controller;
    protected StartupActivity activity;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("Preferences", 0).edit().putString("ServerUrl", server.url())
                .putString("AWS_S3_ENDPOINT", server.url()).putString("AWS_COGNITO_ENDPOINT", server.url()).commit();
        Branding.load(context);
    }

    @After
    public void stopServer() {
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    /** Starts StartupActivity as the launcher does. */
    protected StartupActivity launch() {
        controller = Robolectric.buildActivity(StartupActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Logs in with the demo account through the login form and waits for home. */
    protected StartupActivity loginAsDemo() {
        launch();
        waitFor(() -> editTexts().size() >= 2);
        List<EditText> fields = editTexts();
        fields.get(0).setText("demo");
        fields.get(1).setText("demo1234");
        click(textView("Log in"));
        waitFor(() -> top() != null && top().getClass().getSimpleName().equals("MainViewFragment"));
        return activity;
    }

    protected Fragment top() {
        return FragmentUtil.getTop(activity);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers from the server arrive on it). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected void click(View view) {
        view.performClick();
        idle();
    }

    protected View root() {
        return activity.getWindow().getDecorView();
    }

    protected List<EditText> editTexts() {
        List<EditText> out = new ArrayList<>();
        collect(root(), EditText.class, out);
        return out;
    }

    /** The first shown TextView (or Button) whose text equals the given one. */
    protected TextView textView(String text) {
        List<TextView> all = new ArrayList<>();
        collect(root(), TextView.class, all);
        for (TextView tv : all) {
            if (tv.isShown() && text.contentEquals(tv.getText())) return tv;
        }
        return null;
    }

    /** Every text shown on the screen. */
    protected List<String> shownTexts() {
        List<TextView> all = new ArrayList<>();
        collect(root(), TextView.class, all);
        List<String> out = new ArrayList<>();
        for (TextView tv : all) {
            if (tv.isShown() && tv.getText().length() > 0) out.add(tv.getText().toString());
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) out.add((T) view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), type, out);
        }
    }
}
