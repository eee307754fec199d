package com.pridalor.nm.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.message.EulaAcceptMessage;
import com.pridalor.nm.model.message.MemberModifyMessage;
import com.pridalor.nm.model.message.ServerLogMessage;
import com.pridalor.nm.model.message.WebPageMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.about.AboutFragment;
import com.pridalor.nm.view.alerts.AlertDetailFragment;
import com.pridalor.nm.view.alerts.AlertListFragment;
import com.pridalor.nm.view.contactus.ContactsUsFragment;
import com.pridalor.nm.view.events.EventListFragment;
import com.pridalor.nm.view.home.MainViewFragment;
import com.pridalor.nm.view.medias.MediaGridFragment;
import com.pridalor.nm.view.profile.ProfileFragment;
import com.pridalor.nm.view.prospects.MemberListFragment;
import com.pridalor.nm.view.samples.SamplesFragment;
import com.pridalor.nm.view.session.ActivationFragment;
import com.pridalor.nm.view.settings.SettingsFragment;
import com.pridalor.nm.view.web.WebPageFragment;
import com.sendbird.android.SendBird;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The app's only screen host: a toolbar title, the fragment container inside the parent frame,
 * a bottom bar, the app menu in a left drawer and the screens' filter panels in a right drawer.
 * On start it reports an install or upgrade, then shows the login form unless a login is active
 * (activated, with a session, not past its expiry date) and any stored licence agreement has been
 * accepted.
 */
public class StartupActivity extends AppCompatActivity {

    /** A WebView made ahead of time for WebPagePreloadedFragment. */
    public static WebView webView;

    private DrawerLayout drawerLayout;
    private View parentFrame;
    private View bottomMenu;
    private TextView toolbarTitle;
    private ViewGroup leftMenuItems;
    private ViewGroup rightMenuContent;
    private Button rightMenuOk;
    private Button rightMenuClear;
    private boolean navigationEnabled = true;

    /** Answer of getWebPage. */
    public interface WebPageListener {
        void onGetWebPage(JSONObject response);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);
        drawerLayout = findViewById(R.id.drawer_layout);
        parentFrame = findViewById(R.id.parent_frame);
        bottomMenu = findViewById(R.id.bottom_menu);
        toolbarTitle = findViewById(R.id.main_toolbar_title);
        leftMenuItems = findViewById(R.id.left_menu_items);
        rightMenuContent = findViewById(R.id.right_menu_content);
        rightMenuOk = findViewById(R.id.right_menu_ok);
        rightMenuClear = findViewById(R.id.right_menu_clear);
        findViewById(R.id.main_toolbar).setBackgroundColor(Branding.appTopToolbarColor);
        findViewById(R.id.main_toolbar_menu).setOnClickListener(v -> openLeftMenu());
        webView = new WebView(this);

        checkForDefaultDarkMode();
        setUpMenus();
        setupPlatforms();

        Globals.checkForUpdate(this);

        if (savedInstanceState == null) {
            if (isLoggedIn()) {
                if (Globals.eulaDict != null) showEula();
                else redirectToMainView();
            } else {
                showLogin();
            }
        }
    }

    /**
     * A login is active when it was completed, the session is kept and the expiry date the server
     * set (REQUIRE_LOGIN_DAYS) has not passed. Past that date the session is dropped.
     */
    private boolean isLoggedIn() {
        if (!Globals.activationComplete || Globals.sessionId == null || Globals.sessionId.isEmpty()) {
            return false;
        }
        if (Globals.autoLoginUntilDate != null && Calendar.getInstance().after(Globals.autoLoginUntilDate)) {
            Globals.setSessionId(this, "");
            Globals.setAutoLoginUntilDate(this, null);
            return false;
        }
        return true;
    }

    private void showLogin() {
        FragmentUtil.replace(this, new ActivationFragment(), true);
        if (Globals.requireLoginText != null && !Globals.requireLoginText.isEmpty()) {
            Lib.ShowSimpleAlertDialog(this, Globals.requireLoginText);
        }
    }

    /** The stored licence agreement must be accepted (request 62) before the app is used. */
    private void showEula() {
        Lib.ShowAlertDialog(this, LocStringUtil.getString(this, R.string.EULA_TITLE),
                (String) Globals.eulaDict.get("AcceptEULAText"),
                (String) Globals.eulaDict.get("AcceptEULAButtonLabel"),
                LocStringUtil.getString(this, R.string.EULA_DECLINE_LBL),
                v -> {
                    ((android.app.Dialog) v.getTag()).dismiss();
                    int version = (int) Globals.eulaDict.get("AcceptEULAVersion");
                    ServiceApiHelper.getInstance(this).enqueue(new RequestObject(EulaAcceptMessage.create(version), 62), false, null);
                    Globals.clearAcceptEula(this);
                    Globals.eulaDict = null;
                    redirectToMainView();
                },
                v -> finish());
    }

    // MARK: navigation

    public void redirectToMainView() {
        seedHomeCards();
        if (!Globals.serverApiUrl.isEmpty()) {
            // the chat user is the login id
            SendBird.connect(Globals.loginId, (user, e) -> {
                if (e != null) e.printStackTrace();
            });
        }
        MainViewFragment mainViewFragment = MainViewFragment.newInstance();
        mainViewFragment.setListener(() -> {
            if (Globals.initialAction != null && !Globals.initialAction.isEmpty() && !Globals.alreadyShowedInitialAction) {
                Globals.setAlreadyShowedInitialAction(this, true);
                goToAction(Globals.initialAction, null, null, null, null);
            }
        });
        FragmentUtil.replace(this, mainViewFragment, true);
        setUpMenus();
    }

    /**
     * The home cards come from the branding menus ("cards") until the user saves a configuration
     * of their own; another login starts again from the branding.
     */
    private void seedHomeCards() {
        ArrayList<Branding.MenuOption> saved = Globals.getConfigCardsHome(this);
        if (saved != null && !saved.isEmpty() && Globals.loginId.equals(Globals.loginIdLast)) {
            return;
        }
        JSONArray cards = Branding.appMenus != null ? Globals.getAppMenusArrayForKey("cards") : null;
        if (cards == null) return;
        ArrayList<Branding.MenuOption> options = new ArrayList<>();
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.optJSONObject(i);
            Branding.MenuOption option = new Branding.MenuOption();
            option.action = card.optString("action", null);
            option.type = card.optString("type", null);
            option.enabled = card.optInt("enabled", 1);
            option.icon = card.optString("icon", null);
            option.label = card.optJSONObject("label");
            options.add(option);
        }
        Globals.saveConfigCardsHome(this, options, Globals.loginId);
    }

    public void goHome() {
        closeLeftMenu();
        FragmentUtil.removeUntilClassName(this, "MainViewFragment");
        onViewRemoved();
    }

    /**
     * Opens the screen an action names (menus, home cards, server links). label is the title the
     * screen shows; argument is the action's parameter (a web page name, a media grid id...).
     */
    public void goToAction(String action, String subAction, JSONObject options, String label, String argument) {
        closeLeftMenu();
        if (action == null) return;
        Fragment fragment = null;
        switch (action) {
            case "members":
                fragment = MemberListFragment.newInstance();
                break;
            case "events":
                fragment = EventListFragment.newInstance(-1);
                break;
            case "alerts":
                fragment = new AlertListFragment();
                break;
            case "sample":
                fragment = SamplesFragment.newInstance();
                break;
            case "profile":
                fragment = ProfileFragment.newInstance();
                break;
            case "settings":
                fragment = SettingsFragment.newInstance();
                break;
            case "contactus":
                fragment = ContactsUsFragment.newInstance();
                break;
            case "about":
                fragment = new AboutFragment();
                break;
            case "webpage":
                getWebPage(argument, label, true, false, null, null);
                return;
            case "startapp":
                startApp(subAction);
                return;
            case "logout":
                showLogout();
                return;
            default:
                if (action.contains("media")) {
                    String type = argument != null ? argument : action.replaceAll("\\D", "");
                    if (label == null) label = Globals.getTitleForUrlIcon(this, "media");
                    fragment = MediaGridFragment.newInstance(type.isEmpty() ? "1" : type, null, label, null);
                } else if (action.startsWith("http")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(action)));
                    return;
                }
        }
        if (fragment != null) {
            FragmentUtil.add(this, fragment, true);
            if (label != null) changeTitleToolbar(label);
        }
    }

    /** Starts the installed app with the package name given, else its store page. */
    private void startApp(String packageName) {
        if (packageName == null || packageName.isEmpty()) return;
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showMemberDetail(int memberId, boolean flag) {
        FragmentUtil.add(this, MemberListFragment.newInstance(memberId), true);
    }

    public void showEventDetail(int eventId) {
        FragmentUtil.add(this, EventListFragment.newInstance(eventId), true);
    }

    public void showAlertDetail(long alertId) {
        AlertDetailFragment fragment = AlertDetailFragment.newInstance(alertId, alertId, alertId);
        fragment.setAlertDetailListener(olderAlert -> FragmentUtil.remove(this));
        FragmentUtil.add(this, fragment, true);
    }

    public void addEventToCalendar(int eventId) {
        showEventDetail(eventId);
    }

    public void attendToEvent(int eventId) {
        showEventDetail(eventId);
    }

    public void inviteToEvent(int eventId) {
        showEventDetail(eventId);
    }

    public void onShare(String sendTitle, String templateId, String referenceId, MemberItem member,
                        boolean showProspectConsent, boolean shouldCloseWhenDone,
                        MediaGridFragment.MediaGridViewListener listener, boolean flag) {
    }

    public void onShare(java.util.HashMap<String, Object> sendData, Fragment sendFragment, Object unused,
                        boolean flag, boolean shouldCloseWhenDone, Object unused2) {
    }

    public void onSampleSent(String prospectName) {
        goHome();
    }

    public void deleteChat(String channelUrl) {
        goHome();
    }

    /**
     * Fetches a server web page by name (request 41). With a listener the answer goes there;
     * without one the page opens in a WebPageFragment, on top of home when onHome is set.
     */
    public void getWebPage(String pageName, String title, boolean showProgress, boolean onHome, Object unused, WebPageListener listener) {
        ServiceApiHelper helper = ServiceApiHelper.getInstance(this);
        helper.enqueue(new RequestObject(WebPageMessage.create(pageName), 41), showProgress, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
                if (listener != null) {
                    listener.onGetWebPage(response);
                    return;
                }
                if (onHome) goHome();
                Bundle args = new Bundle();
                args.putString("webViewPageName", pageName);
                args.putString("webViewResponseFromPageName", response.toString());
                args.putString("webViewTitle", title);
                WebPageFragment fragment = new WebPageFragment();
                fragment.setArguments(args);
                FragmentUtil.add(StartupActivity.this, fragment, pageName, true);
            }

            @Override
            public void onMsgFailure(String message) {
                Lib.ShowErrorAlertDialog(StartupActivity.this, message, false);
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    /** Sends a line to the server log (request 95). */
    public void sendServerLog(String text, Object unused) {
        ServiceApiHelper.getInstance(this).enqueue(new RequestObject(ServerLogMessage.create(text), 95), false, null);
    }

    public void onFailure() {
        Lib.RemoveProgress();
        Lib.ShowErrorAlertDialog(this, null, false);
    }

    /** Saves a member quietly (request 42), as the details screen does with the notes on leaving. */
    public void modifyMember(MemberItem member) {
        ServiceApiHelper.getInstance(this).enqueue(new RequestObject(MemberModifyMessage.create(member), 42), false, null);
    }

    public void showLogout() {
        Lib.ShowAlertDialog(this, null, LocStringUtil.getString(this, R.string.LOGOUT_CONFIRM_MSG),
                LocStringUtil.getString(this, R.string.YES_LBL_TAG), LocStringUtil.getString(this, R.string.NO_LBL_TAG),
                v -> {
                    ((android.app.Dialog) v.getTag()).dismiss();
                    Globals.clearAll(this);
                    Globals.init(this);
                    Branding.load(this);
                    setUpMenus();
                    FragmentUtil.replace(this, new ActivationFragment(), true);
                },
                v -> ((android.app.Dialog) v.getTag()).dismiss());
    }

    // MARK: toolbar, bottom bar, drawers

    /** Called after a synchronous pop: the title follows the screen now on top. */
    public void onViewRemoved() {
        Fragment top = FragmentUtil.getTop(this);
        String title = null;
        if (top != null && !(top instanceof MainViewFragment)) {
            try {
                title = (String) top.getClass().getField("titleStr").get(top);
            } catch (Exception e) {
                title = top instanceof MediaGridFragment ? ((MediaGridFragment) top).getTitle() : null;
            }
        }
        changeTitleToolbar(title);
    }

    public void changeTitleToolbar(String text) {
        toolbarTitle.setText(text != null ? text : Branding.aboutAppName);
    }

    public View getParentFrame() {
        return parentFrame;
    }

    public View getBottomMenu() {
        return bottomMenu;
    }

    public void disableNavigation() {
        navigationEnabled = false;
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        findViewById(R.id.main_toolbar_menu).setVisibility(View.INVISIBLE);
        bottomMenu.setVisibility(View.GONE);
    }

    public void enableNavigation() {
        navigationEnabled = true;
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
        findViewById(R.id.main_toolbar_menu).setVisibility(View.VISIBLE);
        bottomMenu.setVisibility(View.VISIBLE);
    }

    /** The left drawer lists the branding menus ("main": rows of items) of the current app mode. */
    public void setUpMenus() {
        leftMenuItems.removeAllViews();
        JSONArray rows = Branding.appMenus != null ? Globals.getAppMenusArrayForKey("main") : null;
        if (rows == null) return;
        for (int i = 0; i < rows.length(); i++) {
            JSONArray row = rows.optJSONArray(i);
            for (int j = 0; row != null && j < row.length(); j++) {
                JSONObject item = row.optJSONObject(j);
                String label = menuLabel(item.optJSONObject("label"));
                TextView entry = new TextView(this);
                entry.setText(label);
                entry.setTextSize(16);
                entry.setPadding(48, 36, 48, 36);
                entry.setOnClickListener(v -> goToAction(item.optString("action", null),
                        item.optString("subaction", null), item.optJSONObject("options"), label,
                        item.optString("argument", null)));
                leftMenuItems.addView(entry);
            }
        }
    }

    private String menuLabel(JSONObject label) {
        if (label == null) return "";
        String key = label.optString("KEY", null);
        int id = key != null ? getResources().getIdentifier(key, "string", getPackageName()) : 0;
        if (id != 0) return LocStringUtil.getString(this, id);
        return label.optString(Lib.getLanguage(), label.optString("en", ""));
    }

    /** The app follows the system's dark mode. */
    public void checkForDefaultDarkMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** The bottom bar: home and the app menu. */
    public void setupPlatforms() {
        findViewById(R.id.bottom_menu_home).setOnClickListener(v -> goHome());
        findViewById(R.id.bottom_menu_menu).setOnClickListener(v -> openLeftMenu());
    }

    public void openLeftMenu() {
        if (navigationEnabled) drawerLayout.openDrawer(GravityCompat.START);
    }

    public void closeLeftMenu() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /** Puts a screen's filter panel into the right drawer, with its Done and Clear actions. */
    public void setViewInRightMenu(View panel, View.OnClickListener okListener, View.OnClickListener clearListener) {
        clearViewInRightMenu();
        if (panel.getParent() != null) ((ViewGroup) panel.getParent()).removeView(panel);
        rightMenuContent.addView(panel);
        rightMenuOk.setOnClickListener(okListener);
        rightMenuClear.setOnClickListener(clearListener);
        hideClearButton(clearListener == null);
    }

    public void hideClearButton(boolean hide) {
        rightMenuClear.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void openRightMenu() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
        drawerLayout.openDrawer(GravityCompat.END);
    }

    public void closeRightMenu() {
        drawerLayout.closeDrawer(GravityCompat.END);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
    }

    public void clearViewInRightMenu() {
        rightMenuContent.removeAllViews();
        rightMenuOk.setOnClickListener(null);
        rightMenuClear.setOnClickListener(null);
    }

    // MARK: system callbacks

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeLeftMenu();
            return;
        }
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            closeRightMenu();
            return;
        }
        Fragment top = FragmentUtil.getTop(this);
        if (top instanceof ExtFragment) {
            ((ExtFragment) top).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /** Results of activities the screens started through the activity go back to those screens. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 || requestCode == 2000) {
            com.pridalor.nm.view.commons.helper.UploadPictureHelper.getInstance(this).setDataFromIntent(requestCode, resultCode, data);
            return;
        }
        Fragment top = FragmentUtil.getTop(this);
        if (top != null) {
            top.onActivityResult(requestCode, resultCode, data);
            for (Fragment child : top.getChildFragmentManager().getFragments()) {
                child.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    // MARK: icon colours

    /** Tints every image in the group with the brand colour. */
    public static void setColorToImages(ViewGroup group) {
        if (group == null) return;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) setColorToImages((ViewGroup) child);
            else setColorToImage(child);
        }
    }

    public static void setColorToImage(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(Branding.clientColor);
        }
    }

    /** Dims every image in the group a little in dark mode. */
    public static void setAlphaToImages(ViewGroup group) {
        if (group == null) return;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) setAlphaToImages((ViewGroup) child);
            else setAlphaToImage(child);
        }
    }

    public static void setAlphaToImage(View view) {
        if (view instanceof ImageView) {
            int night = view.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            view.setAlpha(night == Configuration.UI_MODE_NIGHT_YES ? 0.8f : 1f);
        }
    }
}
