package com.pridalor.nm.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.pridalor.nm.R;
import com.pridalor.nm.comparator.AlertItemComparator;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.AlertItem;
import com.pridalor.nm.model.ChatMember;
import com.pridalor.nm.model.ChatRankGroup;
import com.pridalor.nm.model.CustomMsg;
import com.pridalor.nm.model.EventItem;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.AlertListMessage;
import com.pridalor.nm.model.message.AlertUpdateMessage;
import com.pridalor.nm.model.message.EulaAcceptMessage;
import com.pridalor.nm.model.message.EventsMessage;
import com.pridalor.nm.model.message.GroupChatDeleteMessage;
import com.pridalor.nm.model.message.GroupChatMembersAddMessage;
import com.pridalor.nm.model.message.InviteMessage;
import com.pridalor.nm.model.message.MemberModifyMessage;
import com.pridalor.nm.model.message.ServerLogMessage;
import com.pridalor.nm.model.message.WebPageMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.AlertsResponse;
import com.pridalor.nm.model.rest.response.EventsListResponse;
import com.pridalor.nm.model.rest.response.Rank;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FacebookMessengerUtil;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.GoogleVoiceUtil;
import com.pridalor.nm.util.KakaoTalkUtil;
import com.pridalor.nm.util.LineChatUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.SmsUtil;
import com.pridalor.nm.util.TelegramAppUtil;
import com.pridalor.nm.util.ViberUtil;
import com.pridalor.nm.util.WeChatUtil;
import com.pridalor.nm.util.WhatsAppUtil;
import com.pridalor.nm.view.about.AboutFragment;
import com.pridalor.nm.view.alerts.AlertDetailFragment;
import com.pridalor.nm.view.alerts.AlertListFragment;
import com.pridalor.nm.view.chat.ChatSendBirdWrapperFragment;
import com.pridalor.nm.view.chat.helper.NewChatFlowHelper;
import com.pridalor.nm.view.commons.custom.CustomBottomSheetGenericView;
import com.pridalor.nm.view.contactus.ContactsUsFragment;
import com.pridalor.nm.view.deprecated.HomeViewFragment;
import com.pridalor.nm.view.deprecated.threewaycall.ThreeWayCallListFragment;
import com.pridalor.nm.view.events.EventDetailsFragment;
import com.pridalor.nm.view.events.EventListFragment;
import com.pridalor.nm.view.home.MainViewFragment;
import com.pridalor.nm.view.medias.MediaGridFragment;
import com.pridalor.nm.view.profile.ProfileFragment;
import com.pridalor.nm.view.prospects.MemberListFragment;
import com.pridalor.nm.view.samples.SamplesFragment;
import com.pridalor.nm.view.send.SendFragment;
import com.pridalor.nm.view.session.ActivationFragment;
import com.pridalor.nm.view.settings.SettingsFragment;
import com.pridalor.nm.view.web.WebPageFragment;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBird;
import com.sendbird.uikit.fragments.ChannelListFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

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
                    ServiceApiHelper.getInstance(this).enqueue(new RequestObject(EulaAcceptMessage.create(version), Constants.MsgTypeEULAUpdateAccept), false, null);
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
                // A page link (pridalor:GotoAction:webpage:<name>) names the page in label.
                if (argument != null) getWebPage(argument, label, true, false, null, null);
                else getWebPage(label, null, true, false, null, null);
                return;
            case "startapp":
                startApp(subAction);
                return;
            case "logout":
                showLogout();
                return;
            case "homegrid":
                fragment = HomeViewFragment.newInstance();
                break;
            case "threewaycall":
                fragment = new ThreeWayCallListFragment();
                break;
            case "chat":
                fragment = chatList();
                break;
            case "shop":
            case "golive":
                // the shopping and go-live cards stand for the media library, as their tiles do
                fragment = MediaGridFragment.newInstance("1", null, label, null);
                break;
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

    /**
     * Opens an alert. The alert list (request 19) gives the alerts the detail moves to: the next
     * older one and the first one, in the list's order (pinned first, then newest). The detail
     * closes itself on delete; its listener deletes the alert.
     */
    public void showAlertDetail(long alertId) {
        RequestObject request = new RequestObject(AlertListMessage.create(null, false, null, null), Constants.MsgTypeAlertList);
        ServiceApiHelper.getInstance(this).enqueue(request, true, new ServiceApiHelper.CallBack<AlertsResponse>() {
            @Override
            public void onMsgReceive(AlertsResponse response) {
                setUnreadAlertCount(response);
                ArrayList<AlertItem> alerts = new ArrayList<>();
                if (response.getAlerts() != null) {
                    alerts.addAll(response.getAlerts());
                }
                Collections.sort(alerts, new AlertItemComparator());
                long older = alertId;
                long first = alertId;
                for (int i = 0; i < alerts.size(); i++) {
                    if (alerts.get(i).alertId == alertId) {
                        first = alerts.get(0).alertId;
                        older = i + 1 < alerts.size() ? alerts.get(i + 1).alertId : alertId;
                    }
                }
                AlertDetailFragment fragment = AlertDetailFragment.newInstance(older, alertId, first);
                fragment.setAlertDetailListener(StartupActivity.this::deleteAlert);
                followAlertReads(fragment);
                FragmentUtil.add(StartupActivity.this, fragment, true);
            }

            @Override
            public void onMsgFailure(String message) {
                showError(message);
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    /**
     * Deletes an alert on the server (request 20), as the alert page's own delete link does: the
     * screens showing it hear of it at once (MSG_ALERT_DELETE), home once the server has done it.
     */
    private void deleteAlert(long alertId) {
        Intent deleted = new Intent("MSG_ALERT_DELETE");
        deleted.putExtra("MSG_ALERT_ID", (int) alertId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(deleted);
        RequestObject request = new RequestObject(AlertUpdateMessage.create((int) alertId), Constants.MsgTypeAlertUpdate);
        ServiceApiHelper.getInstance(this).enqueue(request, false, new ServiceApiHelper.CallBack<AlertsResponse>() {
            @Override
            public void onMsgReceive(AlertsResponse response) {
                setUnreadAlertCount(response);
                LocalBroadcastManager.getInstance(StartupActivity.this).sendBroadcast(new Intent("MSG_ALERTS_CHANGED_RECEIVE"));
                LocalBroadcastManager.getInstance(StartupActivity.this).sendBroadcast(new Intent("MSG_CONTENT_CHANGED"));
            }

            @Override
            public void onMsgFailure(String message) {
                showError(message);
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    /**
     * While the detail is open, each alert it shows (MSG_ALERT_READ, once request 8 has marked it
     * read) brings the new unread count, asked with the latest alert (request 19, Count 1).
     */
    private void followAlertReads(AlertDetailFragment fragment) {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        BroadcastReceiver onRead = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                RequestObject request = new RequestObject(AlertListMessage.createLatestAlert(), Constants.MsgTypeAlertList);
                ServiceApiHelper.getInstance(StartupActivity.this).enqueue(request, false, new ServiceApiHelper.CallBack<AlertsResponse>() {
                    @Override
                    public void onMsgReceive(AlertsResponse response) {
                        setUnreadAlertCount(response);
                    }

                    @Override
                    public void onMsgFailure(String message) {
                    }

                    @Override
                    public void onHttpFailure() {
                    }
                });
            }
        };
        broadcasts.registerReceiver(onRead, new IntentFilter("MSG_ALERT_READ"));
        fragment.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                broadcasts.unregisterReceiver(onRead);
            }
        });
    }

    /** The launcher badge follows the unread count an alert reply carries. */
    private void setUnreadAlertCount(AlertsResponse response) {
        if (response.getUnreadAlertCount() != null) {
            Globals.setUnreadAlertCount(this, response.getUnreadAlertCount());
        }
    }

    /**
     * Opens the phone's calendar on a new entry for the event (title, start, place, description),
     * looked up in the account's events (request 11).
     */
    public void addEventToCalendar(int eventId) {
        ServiceApiHelper.getInstance(this).enqueue(new RequestObject(EventsMessage.create(null, 0), Constants.MsgTypeEventList), true,
                new ServiceApiHelper.CallBack<EventsListResponse>() {
                    @Override
                    public void onMsgReceive(EventsListResponse response) {
                        EventItem event = response.getEvents() == null ? null
                                : EventItem.getEventItemById(response.getEvents(), eventId);
                        if (event == null || event.getDate() == null) {
                            Lib.ShowSimpleAlertDialog(StartupActivity.this,
                                    LocStringUtil.getString(StartupActivity.this, R.string.EVENT_NOT_FOUND_MSG_TAG));
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                                .putExtra(CalendarContract.Events.TITLE, event.title)
                                .putExtra(CalendarContract.Events.DESCRIPTION, event.description)
                                .putExtra(CalendarContract.Events.EVENT_LOCATION, event.getFormattedAddress())
                                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getDate().getTimeInMillis());
                        try {
                            Globals.isOtherActivityInFront = true;
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Globals.isOtherActivityInFront = false;
                            onFailure();
                        }
                    }

                    @Override
                    public void onMsgFailure(String message) {
                        onFailure();
                    }

                    @Override
                    public void onHttpFailure() {
                        onFailure();
                    }
                });
    }

    /** Attends the event (request 22) from the events screen, which shows the answer. */
    public void attendToEvent(int eventId) {
        EventListFragment events = EventListFragment.newInstance(-1);
        FragmentUtil.add(this, events, true);
        getSupportFragmentManager().executePendingTransactions();
        events.attendToEvent(eventId, true);
    }

    /** Opens the event's details (as showEventDetail) and, once they are shown, their invite flow. */
    public void inviteToEvent(int eventId) {
        EventListFragment events = EventListFragment.newInstance(eventId);
        FragmentManager fm = getSupportFragmentManager();
        fm.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                EventItem item = f instanceof EventDetailsFragment && f.getArguments() != null
                        ? (EventItem) f.getArguments().getSerializable("EventItem") : null;
                if (item != null && item.eventId == eventId) {
                    fm.unregisterFragmentLifecycleCallbacks(this);
                    ((EventDetailsFragment) f).inviteToEvent();
                }
            }

            @Override
            public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if (f == events) {
                    fm.unregisterFragmentLifecycleCallbacks(this);
                }
            }
        }, false);
        FragmentUtil.add(this, events, true);
    }

    /**
     * Shares content with a prospect: opens the send flow (an existing prospect, the address book
     * or manual entry, then reminder and send method) and, once it is ready, sends the invitation
     * (request 5) with the content's template. referenceId is a selfie video id when
     * referenceIsSelfie is set; a member given is the recipient. shouldCloseWhenDone also closes
     * the screen the share started from (never home) and then tells its listener.
     */
    public void onShare(String sendTitle, String templateId, String referenceId, MemberItem member,
                        boolean showProspectConsent, boolean shouldCloseWhenDone,
                        MediaGridFragment.MediaGridViewListener listener, boolean referenceIsSelfie) {
        JSONObject data = new JSONObject();
        try {
            data.put(Constants.memberTemplateViewType, Types.SendType.MEMBER.getValue());
            data.put(Constants.memberTemplateTemplateId, templateId != null ? templateId : "-1");
            if (member != null) {
                data.put(Constants.memberSendMembers, new JSONObject(new Gson().toJson(member)));
            }
            data.put("showProspectConsent", showProspectConsent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<String> views = new ArrayList<>();
        views.add("prospect_entry_view");
        views.add("prospect_confirmation_view");

        String selfieMediaId = referenceIsSelfie ? referenceId : null;
        Lib.showSendView(this, sendTitle, views, data, true, false, true,
                (result, sendFragment) -> sendInvite(result, sendFragment, member, selfieMediaId, shouldCloseWhenDone, listener));
    }

    /**
     * Sends what a send flow collected as an invitation (request 5): the samples screen hands its
     * coupon sends here. The Object arguments and the flag are null and false at the only call.
     */
    public void onShare(HashMap<String, Object> sendData, Fragment sendFragment, Object unused,
                        boolean flag, boolean shouldCloseWhenDone, Object unused2) {
        sendInvite(sendData, sendFragment, null, null, shouldCloseWhenDone, null);
    }

    /**
     * Sends the invitation of a finished send flow and hands the server's answer to its delivery.
     * The recipient is the member the flow checked or named, else the member shared with, else a
     * new prospect. On success the send flow closes; after a failure it stays for another try.
     */
    private void sendInvite(HashMap<String, Object> result, Fragment sendFragment, MemberItem member, String selfieMediaId,
                            boolean shouldCloseWhenDone, MediaGridFragment.MediaGridViewListener listener) {
        InvitationItem invitation = (InvitationItem) result.get("invitationItem");
        int memberId = (Integer) result.get("memberId");
        if (memberId == -1 && invitation != null) memberId = invitation.memberId;
        if (memberId == -1 && member != null) memberId = member.getMemberId();

        JSONObject message = InviteMessage.create(invitation, memberId, (Calendar) result.get("reminderScheduleDateTime"),
                (Integer) result.get("method"), (Integer) result.get("methodApp"), (String) result.get("templateId"),
                (CustomMsg) result.get("mCustomMsg"), selfieMediaId);
        ServiceApiHelper.getInstance(this).enqueue(new RequestObject(message, Constants.MsgTypeInvite), true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
                if (FragmentUtil.amITop(StartupActivity.this, sendFragment)) {
                    FragmentUtil.remove(StartupActivity.this);
                }
                if (shouldCloseWhenDone && !(FragmentUtil.getTop(StartupActivity.this) instanceof MainViewFragment)) {
                    FragmentUtil.remove(StartupActivity.this);
                    if (listener != null) listener.onClosedView();
                }
                deliverInvite(response);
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

    /**
     * Delivers an invitation as the server answered it, as the event invitations do: with Sms,
     * the text goes to the chat app of MethodApp (copied, then started from a sheet) or else to
     * the SMS app (after a one-time prompt); with Email, to a new e-mail; else the server's Text
     * is shown. An OnFinishedAction then opens from home.
     */
    private void deliverInvite(JSONObject response) {
        try {
            String text = response.has("Text") ? response.getString("Text") : null;
            String action = response.has("OnFinishedAction") && response.getString("OnFinishedAction").length() > 0
                    ? response.getString("OnFinishedAction") : null;

            if (response.has("Sms")) {
                JSONObject sms = response.getJSONArray("Sms").getJSONObject(0);
                String smsText = sms.getString("SmsText");
                String phoneNumber = sms.getString("SmsPhoneNumbers");
                if (response.has("MethodApp")) {
                    // one trailing '#' is not part of the text
                    String chatText = smsText.endsWith("#") ? smsText.substring(0, smsText.length() - 1) : smsText;
                    showSendToChat(chatText, phoneNumber, response.getInt("MethodApp"));
                } else if (Globals.firstTimeSendSms) {
                    // Yes sends and stops asking; No asks again next time.
                    Lib.ShowAlertDialog(this, "", response.getString("SmsFirstTimeMsg"),
                            LocStringUtil.getString(this, R.string.YES_LBL_TAG), LocStringUtil.getString(this, R.string.NO_LBL_TAG),
                            v -> {
                                getSharedPreferences("Preferences", MODE_PRIVATE).edit()
                                        .putBoolean(Constants.SharedPreferencesFirstTimeSendSms, false).apply();
                                Globals.firstTimeSendSms = false;
                                SmsUtil.sendSmsMsg(this, phoneNumber, smsText);
                                ((Dialog) v.getTag()).cancel();
                            },
                            v -> ((Dialog) v.getTag()).cancel());
                } else {
                    SmsUtil.sendSmsMsg(this, phoneNumber, smsText);
                }
            } else if (!response.isNull("Email")) {
                JSONObject email = response.getJSONObject("Email");
                Lib.sendEmailIntent(this, email.optString("EmailAddress"), email.optString("EmailSubject"), email.optString("EmailText"));
            } else if (text != null && text.length() > 0 && action == null) {
                Lib.ShowSimpleAlertDialog(this, text);
            }

            if (action != null) {
                goHome();
                goToAction(action, null, null, null, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The text is copied and shown in a sheet whose button starts the chat app (MethodApp codes:
     * 3 WhatsApp, 4 Messenger, 5 LINE, 6 WeChat, 8 KakaoTalk, 9 Google Voice, 10 Telegram,
     * 12 Viber); WhatsApp opens the chat of the phone number.
     */
    private void showSendToChat(String smsText, String phoneNumber, int methodApp) {
        String caption = SendFragment.getStringFromSendToMethodTag(this, methodApp);
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", smsText));
        }

        View view = getLayoutInflater().inflate(R.layout.view_send_to_chat, null);
        ((TextView) view.findViewById(R.id.send_to_chat_msg_text)).setText(
                String.format(LocStringUtil.getString(this, R.string.SEND_TO_CHAT_DIALOG_MSG), caption));
        ((TextView) view.findViewById(R.id.send_to_chat_sms_text)).setText(smsText);
        Button start = view.findViewById(R.id.send_to_chat_start_btn);
        ViewCompat.setBackgroundTintList(start, ColorStateList.valueOf(Branding.clientColor));
        start.setText(LocStringUtil.getString(this, R.string.START_LBL_TAG) + " " + caption);
        Button cancel = view.findViewById(R.id.send_to_chat_cancel_btn);
        cancel.setText(LocStringUtil.getString(this, R.string.CANCEL_SHARING_LBL_TAG));

        CustomBottomSheetGenericView sheet = new CustomBottomSheetGenericView(this,
                String.format(LocStringUtil.getString(this, R.string.SHARE_TO_LBL_MSG), caption), view);
        start.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                StartupActivity a = StartupActivity.this;
                switch (methodApp) {
                    case 3:
                        if (WhatsAppUtil.exists(a)) WhatsAppUtil.sendMessage(a, smsText, phoneNumber);
                        break;
                    case 4:
                        if (FacebookMessengerUtil.exists(a)) FacebookMessengerUtil.sendMessage(a, smsText);
                        break;
                    case 5:
                        if (LineChatUtil.exists(a)) LineChatUtil.sendMessage(a, smsText);
                        break;
                    case 6:
                        if (WeChatUtil.exists(a)) WeChatUtil.sendMessage(a, smsText);
                        break;
                    case 8:
                        if (KakaoTalkUtil.exists(a)) KakaoTalkUtil.sendMessage(a, smsText);
                        break;
                    case 9:
                        if (GoogleVoiceUtil.exists(a)) GoogleVoiceUtil.sendMessage(a, smsText);
                        break;
                    case 10:
                        if (TelegramAppUtil.exists(a)) TelegramAppUtil.sendMessage(a, smsText);
                        break;
                    case 12:
                        if (ViberUtil.exists(a)) ViberUtil.sendMessage(a, smsText);
                        break;
                }
                sheet.dismiss();
            }
        });
        cancel.setOnClickListener(v -> sheet.dismiss());
        sheet.show();
    }

    /**
     * A sample went out from the samples screen: back to home, whose cards reload (credits and
     * recent sends), and the user is told whom it goes to.
     */
    public void onSampleSent(String prospectName) {
        goHome();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("MSG_CONTENT_CHANGED"));
        Lib.ShowSimpleAlertDialog(this, String.format(LocStringUtil.getString(this, R.string.SAMPLE_SENT_MSG), prospectName));
    }

    /**
     * The connected user's chats, latest first: a tap opens one, "New chat" starts one.
     */
    private Fragment chatList() {
        return new ChannelListFragment.Builder()
                .setOnItemClickListener(channel -> FragmentUtil.add(this,
                        ChatSendBirdWrapperFragment.newInstance(channel.getUrl()), true))
                .setOnCreateClickListener(v -> startNewChat())
                .build();
    }

    /**
     * The chat service has deleted this group chat, and the settings screen closes it and its
     * chat, back to the chat list, which no longer has it; the server forgets the group's
     * members (request 122 without members).
     */
    public void deleteChat(String channelUrl) {
        ServiceApiHelper.getInstance(this).enqueue(new RequestObject(GroupChatDeleteMessage.create(channelUrl),
                Constants.MsgTypeDeleteGroupChat), false, null);
    }

    /**
     * Members picked by name or by rank: one member makes a one-to-one chat (the existing one when
     * there is one), more make a group chat under the name the user gave. In the picker's "all"
     * mode the groups list the members left out.
     */
    private void startNewChat() {
        new NewChatFlowHelper(this, new NewChatFlowHelper.NewChatFlowHelperListener() {
            @Override
            public void onSelectedReps(ArrayList<ChatRankGroup> chatRankGroups, String chatName, boolean isSelectedAll) {
                ArrayList<String> userIds = new ArrayList<>();
                if (!isSelectedAll) {
                    for (ChatRankGroup group : chatRankGroups) {
                        for (ChatMember member : group.getReps()) userIds.add(member.getLoginId());
                    }
                }
                createChat(userIds, false, chatName, chatRankGroups, isSelectedAll);
            }

            @Override
            public void onSelectedRep(ChatMember chatMember, String chatName) {
                ArrayList<ChatMember> reps = new ArrayList<>();
                reps.add(chatMember);
                ArrayList<ChatRankGroup> groups = new ArrayList<>();
                groups.add(new ChatRankGroup(new Rank(Integer.parseInt(chatMember.getRank()), chatMember.getRankName()), reps));
                ArrayList<String> userIds = new ArrayList<>();
                userIds.add(chatMember.getLoginId());
                createChat(userIds, true, chatName, groups, false);
            }
        }).onStart();
    }

    /**
     * Makes the channel at the chat service with the members picked, gives the server its members
     * by rank (request 122), which puts them into the channel (all of them in "all" mode, where
     * none were picked), and opens the chat.
     */
    private void createChat(ArrayList<String> userIds, boolean distinct, String name, ArrayList<ChatRankGroup> groups, boolean allBut) {
        Lib.ShowProgress(this);
        GroupChannel.createChannelWithUserIds(userIds, distinct, name, "", "", "", (channel, e) -> {
            if (e != null) {
                e.printStackTrace();
                onFailure();
                return;
            }
            JSONArray rankMembers = new JSONArray();
            try {
                for (ChatRankGroup group : groups) {
                    JSONArray ids = new JSONArray();
                    for (ChatMember member : group.getReps()) ids.put(member.getLoginId());
                    rankMembers.put(new JSONObject().put("RankId", group.getRank().getId()).put("Members", ids));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            GroupChatMembersAddMessage msg = GroupChatMembersAddMessage.create(channel.getUrl(), rankMembers, allBut);
            ServiceApiHelper.getInstance(this).enqueue(new RequestObject(msg, 122), false, new ServiceApiHelper.CallBack<JSONObject>() {
                @Override
                public void onMsgReceive(JSONObject response) {
                    Lib.RemoveProgress();
                    FragmentUtil.add(StartupActivity.this, ChatSendBirdWrapperFragment.newInstance(channel.getUrl()), true);
                }

                @Override
                public void onMsgFailure(String message) {
                    Lib.RemoveProgress();
                    Lib.ShowErrorAlertDialog(StartupActivity.this, message, false);
                }

                @Override
                public void onHttpFailure() {
                    onFailure();
                }
            });
        });
    }

    /**
     * Fetches a server web page by name (request 41). With a listener the answer goes there;
     * without one the page opens in a WebPageFragment, on top of home when onHome is set.
     */
    public void getWebPage(String pageName, String title, boolean showProgress, boolean onHome, Object unused, WebPageListener listener) {
        ServiceApiHelper helper = ServiceApiHelper.getInstance(this);
        helper.enqueue(new RequestObject(WebPageMessage.create(pageName), Constants.MsgTypeWebPage), showProgress, new ServiceApiHelper.CallBack<JSONObject>() {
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
                showError(message);
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    /** Sends a line to the server log (request 95). */
    public void sendServerLog(String text, Object unused) {
        ServiceApiHelper.getInstance(this).enqueue(new RequestObject(ServerLogMessage.create(text), Constants.MsgTypeServerLog), false, null);
    }

    /** A screen could not load what it shows (an alert, a page): the generic error. */
    public void onFailure() {
        showError(null);
    }

    /**
     * Shows the error (null: the generic one). A screen that failed while loading may have faded
     * the screens out (ExtFragment.onProgress); they come back.
     */
    private void showError(String message) {
        Lib.RemoveProgress();
        Lib.fadeIn(parentFrame);
        Lib.ShowErrorAlertDialog(this, message, false);
    }

    /** Saves a member quietly (request 42), as the details screen does with the notes on leaving. */
    public void modifyMember(MemberItem member) {
        ServiceApiHelper.getInstance(this).enqueue(new RequestObject(MemberModifyMessage.create(member), Constants.MsgTypeMemberModify), false, null);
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
