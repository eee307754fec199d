package com.pridalor.nm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.CacheHelper;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.view.StartupActivity;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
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
        Globals.init(context);
        // Static state of the process that a real start begins without: a test that left the
        // app for another activity must not make the next one skip its home refresh.
        Globals.isOtherActivityInFront = false;
        // So do the JSON cache, made with an earlier test's files (replies of another server), and
        // the image loader, unless this start built it (see stopServer). (The AWS SDK's cached
        // guest credentials may stay: the stand-in honours them across restarts, as AWS does.)
        setStatic(CacheHelper.class, "instance", null);
        // FileProvider keeps the folders of the first application it served.
        ((java.util.Map<?, ?>) getField(FileProvider.class, null, "sCache")).clear();
        if (getField(Picasso.class, Picasso.get(), "context") != context) {
            setStatic(Picasso.class, "singleton", null);
            Picasso.setSingletonInstance(
                    new Picasso.Builder(context).memoryCache(NmApplication.getPicassoCache()).build());
        }
    }

    @After
    public void stopServer() {
        if (controller != null) controller.pause().stop().destroy();
        // The image loader goes with this application, so that the next start builds its own.
        Picasso images = Picasso.get();
        setStatic(Picasso.class, "singleton", null);
        images.shutdown();
        idle();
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

    /**
     * Runs the main looper until the condition holds (answers from the server arrive on it). Its
     * clock keeps up with real time meanwhile, as a phone's does, so that work delayed on the
     * clock comes due (Picasso hands loaded images over in batches, 200 ms apart).
     */
    protected void waitFor(BooleanSupplier condition) {
        long last = System.currentTimeMillis();
        long end = last + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }

    /**
     * A tap, as a user makes it: not within two seconds of the last accepted tap on the same
     * button (OnOneClickListener would drop it as a double tap).
     */
    protected void click(View view) {
        View.OnClickListener listener = shadowOf(view).getOnClickListener();
        if (listener instanceof OnOneClickListener) {
            Calendar longAgo = Calendar.getInstance();
            longAgo.setTimeInMillis(0);
            setField(OnOneClickListener.class, listener, "clickTime", longAgo);
        }
        view.performClick();
        idle();
    }

    /** Lets a second pass, so that the delayed work of a tap runs (a sheet closes 200 ms after a choice). */
    protected void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lets the side drawers slide to rest, as the frames a phone draws would drive them. */
    protected void settleDrawers() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** The bottom bar's Menu, then this entry of the app menu (the left drawer). */
    protected void openFromMenu(String entry) {
        click(activity.findViewById(R.id.bottom_menu_menu));
        settleDrawers();
        List<TextView> entries = new ArrayList<>();
        collect(activity.findViewById(R.id.left_menu_items), TextView.class, entries);
        for (TextView tv : entries) {
            if (tv.isShown() && entry.contentEquals(tv.getText())) {
                click(tv);
                return;
            }
        }
        fail(entry + " is not in the menu");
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

    /** What takes a tap on v: v itself or its nearest ancestor with a click listener (null for null). */
    protected static View tappable(View v) {
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    /** The "Go" of the home card with this title. */
    protected View cardGo(String title) {
        for (View go : views(root(), R.id.layout_see_all_parent)) {
            TextView cardTitle = ((View) go.getParent()).findViewById(R.id.tv_title_card);
            if (cardTitle != null && title.contentEquals(cardTitle.getText())) return go;
        }
        return null;
    }

    /** The views under view (itself included) with this id. */
    protected static List<View> views(View view, int id) {
        List<View> out = new ArrayList<>();
        if (view.getId() == id) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(views(((ViewGroup) view).getChildAt(i), id));
        }
        return out;
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        setField(type, null, name, value);
    }

    private static void setField(Class<?> type, Object target, String name, Object value) {
        try {
            field(type, name).set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static Object getField(Class<?> type, Object target, String name) {
        try {
            return field(type, name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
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
