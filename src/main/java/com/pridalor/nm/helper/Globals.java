/*
 * Keeps the app's process-wide state in static fields and mirrors most of it in one
 * SharedPreferences file named "Preferences". init(context) loads the stored keys into the fields
 * and must run before they are used. Most setters then assign a field and write the matching key,
 * so the next init restores the same value. Other helpers store per-key values that have no field,
 * read the branding menu JSON in Branding.appMenus according to the current appMode, send an
 * install or upgrade request when the app version changes, and broadcast badge changes locally.
 * clearAll empties the file and resets a few login fields.
 */
package com.pridalor.nm.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Banner;
import com.pridalor.nm.model.GeoLocation;
import com.pridalor.nm.model.StatusChatItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.UpgradeMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.LocStringUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the fields act as one store shared by the whole process. No method
 * here synchronizes access to them.
 */
public class Globals {


    public static boolean displayShareInMembers = false;    //** track if 'share' link is yet to be made active in Members
    public static boolean isOtherActivityInFront = false;    //** true if another activity, such as camera, is in front of BrowserTabsActivity
    /**
     * Only its initial value is set here; init neither loads nor saves it.
     */
    public static boolean useCoupons = false;

    /**
     * Filled from "SessionId" by init, replaced by setSessionId, and reset to "" by
     * clearVariables.
     */
    public static String sessionId = "";
    /**
     * appVersion comes from the package info and deviceId from Settings.Secure.ANDROID_ID (or ""
     * when that read fails). loginIdLast is set only by getConfigCardsHome, from the prefix of the
     * saved cards string. The other strings are read from preferences in init.
     */
    public static String userSignature = "", userName = "", userProfilePicture = "", loginId = "", loginIdLast = "", deviceId = "", appVersion, quickVideoId = "";
    /**
     * Kept as a string and clamped to 0..99 by setUnreadAlertCount, which also persists it and
     * updates the launcher badge.
     */
    public static String sUnreadAlerts = "0";
    /**
     * Used as the preferences key for storedBranding and as the key looked up in the bundled
     * branding resource; nothing here reads its content.
     */
    public static String brandingPrefKey = "BF5C2ADD087F39DED11A16C3E2062EC6";
    /**
     * Filled by init(), either from preferences or, when nothing is stored, from the branding
     * resource, and then persisted under brandingPrefKey.
     */
    public static String storedBranding = "";
    /**
     * Read from "VERSION_STRING_EXTENDED" in init; nothing in this class writes that key.
     */
    public static String VERSION_STRING_EXTENDED = "";


    /**
     * "0" is both the initial value and the value that clearVariables restores; setBannerId
     * persists any other value under "BANNER_ID".
     */
    public static String bannerId = "0";
    public static String brandingId = "0";
    /**
     * Loaded from "GOOGLE_APP_STORE_URL" with "" as the default and written by
     * setGoogleAppStoreUrl.
     */
    public static String googleAppStoreUrl = "";

    //share templates ids (used when sharing products, videos...)
    public static String vendotiShareVideoTemplateId = "";
    public static String vendotiShareCollectionTemplateId = "";
    public static String vendotiShareProductSubscriptionTemplateId = "";
    public static String vendotiShareProductNoSubscriptionTemplateId = "";
    public static String vendotiShareShopGroupTemplateId = "";
    public static String vendotiShareShopNoGroupTemplateId = "";

    /**
     * Stays null until a value is stored under "SharedPreferencesServerHost116"; init also reads
     * it with a null default.
     */
    public static String serverApiHostRelease116 = null;
    /**
     * Declared null, but init replaces it with the stored value or "", so after init it is null
     * only if a null was stored.
     */
    public static String serverApiUrl = null;
    public static String bannersArrayStr;
    /**
     * A null here means the user's banners have not been size-checked yet. init uses that state to
     * start Banner.verifyBannersSizes, and setVerifiedBannersArrayStr(null) removes the key so the
     * check can run again.
     */
    public static String verifiedBannersArrayStr;
    /**
     * Read by helpExistsForView, where position n holding the character '1' marks help as present
     * for view n. The default string is all '0', so no view has help until a string is stored.
     */
    public static String helpBitArray;
    public static String storedLan;
    public static String sWeightCurrentPhotoPath;

    /**
     * userId starts at -1, but init falls back to 0 and clearVariables also sets 0. After init, -1
     * remains only if it was explicitly stored. The banner position and size fields are not
     * touched by this class.
     */
    public static int userId = -1, bannerPosition = -1, bannerWidth = 0, bannerHeight = 0;

    /**
     * Seconds; overwritten in init from "GetLocationDurationDefaultInSecStr", and the Constants
     * default is used when that key is missing.
     */
    public static int maxDurationSinceLastLocationSec = Constants.getLocationDurationDefaultInSec;

    /**
     * Not loaded from preferences; it keeps the Constants default unless other code assigns it.
     */
    public static int helperCallStatusDelay = Constants.HELPER_CALL_STATUS_DEFAULT_DELAY;
    public static int quickVideoVideoId = 0;
    public static int maxTimeWaitForlocationServicesSec = Constants.DefaultMaxTimeWaitForlocationServicesSec;

    /**
     * Mirrors "SharedPreferencesUnReadChatCount"; setUnReadChatCount keeps the two in step and
     * broadcasts "MSG_CHAT_BADGE_CHANGE".
     */
    public static int unReadChatCount = 0;

    //** height of the status bar - cached so it is not computed on every call
    private static int statusBarHeight = 0;

    public static final int REQUEST_SHARE_FACEBOOK = 2;

    /**
     * Milliseconds, stored as a long under "SharedPreferencesAlertPollingTimeOut"; init falls back
     * to the same Constants default.
     */
    public static long alertPollingTimeOutInMs=Constants.defaultAlertPollingTimeOut;

    /**
     * Both subscription flags are ints with default 0; saveConfigSubscribeEmail and
     * saveConfigSubscribePushNotification persist them.
     */
    public static int emailSubscribe=0;
    public static int pushNotificationSubscribe=0;
    public static boolean firstTimeSendSms = true;
    public static boolean firstTimeYouTubeUpdateAlert = true;
    public static boolean enrollByServerB = true;
    public static boolean activationComplete = false;
    /**
     * Both "do not show" flags are loaded with default false and changed by their setters, which
     * write with commit() before updating the field.
     */
    public static boolean shareToInstagramDoNotShowDialogB;
    public static boolean creditPurchaseTextDoNotShowDialogB;
    public static boolean hideInfoPage = false;
    public static boolean chatSoundNo = false;
    public static boolean isDarkModeEnabled = false;

    /**
     * Persisted under "ALREADY_SHOWED_INITIAL_ACTION" by setAlreadyShowedInitialAction, so the
     * state survives a restart.
     */
    public static boolean alreadyShowedInitialAction = false;

    public static boolean continuousLoop=false;

    /**
     * Held in memory only: setLastNotification does not persist it and init does not restore it,
     * so it is null after a process restart.
     */
    public static JSONObject lastNotification = null;

    /**
     * Read from "InitialAction" in init and may be null; nothing in this class writes that key.
     */
    public static String initialAction = null;

    /**
     * Shared by dateToString and stringToDate. Locale.ENGLISH keeps the text independent of the
     * device locale, HH is a 24-hour hour, and the pattern holds no milliseconds, so a round trip
     * drops them.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Starts as an empty GeoLocation; nothing in this class loads or saves it.
     */
    public static GeoLocation currentLocation = new GeoLocation();
    public static Types.ViewType eventListViewType = Types.ViewType.VIEW_MONTH;

    /**
     * Null unless "AcceptEULAVersion" is stored. When built by init, its keys are the same names
     * as the preference keys that setAcceptEula writes.
     */
    public static Map<String, Object> eulaDict = null;

    public static AppCompatDialog notificationDialog = null;

    /**
     * Compared with the "appmode" values in Branding.appMenus by the three menu lookups below; it
     * is stored as an int under "AppMode".
     */
    public static Types.RoleType appMode = Types.RoleType.NONE;

    //logs the time of the last hourly server call
    public static Calendar hourlyServerLogTime = null;

    //log types which do not need to be resent
    public static ArrayList<Integer> doNotResendMsg;

    //reminder button to days
    public static ArrayList<Integer> reminderButtonToDays = new ArrayList<Integer>(Arrays.asList(new Integer[]{1,3,7,0}));

    //** known app categories for sharing, each keyed by its category id and holding a list of possible packages
    public static HashMap<String, ArrayList<String>> shareAppPackageNames = new HashMap<>();

    //AWS - default setting (replaced when configuration is received)
    public static String COGNITO_POOL_ID = "us-east-1:00000000-0000-0000-0000-000000000000";
    /**
     * init replaces these four values with stored ones and falls back to the same literals;
     * setAWSConfiguration overwrites both the fields and the keys.
     */
    public static String COGNITO_POOL_REGION = "us-east-1";
    public static String BUCKET_NAME = "example-media";
    public static String BUCKET_REGION = "us-east-1";

    public static int inviteSendToKeyDefaultServerTag; //** keeps default button to invite regular contact. initial value of -1 means not initialized

    public static int inviteReminderDefaultServerTag = 0; //** keeps default button for remind options (1 day, 3 days and so)

    /**
     * The three connect-retry values are loaded in init from their keys with Constants defaults;
     * this class never writes those keys.
     */
    public static int maxConnectAllowRetryWithoutCancelCnt;
    public static int maxConnectTotalRetryCnt;
    public static int connectRetryWaitSec;

    /**
     * Loaded with default 0 and written by setMediaGridCellCacheSize; no getter is shown here.
     */
    private static int mediaGridCellCacheSize; //** how many media cells to keep in cache

    /**
     * Null until a "BrandChanges" string is stored; init splits it on commas and sorts the entries
     * in natural string order.
     */
    public static ArrayList<String> brandChanges;
    /**
     * After init it is never null: it holds the comma-separated stored entries in their stored
     * order, or an empty list.
     */
    public static ArrayList<String> availableLanguages;
    public static String requireLoginText;

    public static int newBranding = 0;      //**  set when a new branding was loaded from server, and app menu should be refreshed
    public static int newBanner = 0;

    /**
     * autoLoginDate is filled on every init. autoLoginUntilDate is null when the stored value is
     * 0. autoLoggedDate is set to midnight of the stored day, or to the current time when nothing
     * is stored.
     */
    public static Calendar autoLoginDate;
    public static Calendar autoLoginUntilDate;
    public static Calendar autoLoggedDate;

    public static final int MAX_VALUES_PER_LIST_IN_CARD = 3;

    /**
     * Loads every persisted value into the static fields and must run before they are read. It
     * also writes: storedBranding on first run and the auto-login date, both through one editor
     * applied at the end. Banner.verifyBannersSizes and setUnreadAlertCount are called from here
     * and do their own saving and broadcasting.
     */
    public static void init(Context context) {
        // version name
        try {
            // Both reads share one try, so if the package lookup throws, deviceId is not read and
            // keeps its earlier value; the check below only replaces a null.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (deviceId == null)
            deviceId = "";

        // Mode 0 is Context.MODE_PRIVATE. Every method in this class opens this same file, so all
        // keys share one namespace.
        SharedPreferences prefs = context.getSharedPreferences("Preferences", 0);
        sessionId = prefs.getString("SessionId", "");

        userName = prefs.getString("UserName", "");
        userProfilePicture = prefs.getString("UserProfilePicture", "");
        emailSubscribe = prefs.getInt("EmailSubscribe", 0);
        pushNotificationSubscribe = prefs.getInt("PushNotificationSubscribe", 0);
        loginId = prefs.getString("LoginId", "");
        // The role is stored as a plain int and turned back into a RoleType here, with
        // RoleType.NONE's value as the default.
        appMode = Types.RoleType.of(prefs.getInt("AppMode", Types.RoleType.NONE.getValue()));
        userSignature = prefs.getString("UserSignature", "");
        // The default here is 0, not the field's initial -1.
        userId = prefs.getInt("UserId", 0);
        activationComplete = prefs.getBoolean("ActivationComplete", false);
        firstTimeSendSms = prefs.getBoolean("SharedPreferencesFirstTimeSendSmsStr", true);
        firstTimeYouTubeUpdateAlert = prefs.getBoolean("SharedPreferenceFirstTimeYouTubeUpdateAlert", true);
        helpBitArray = prefs.getString("SharedPreferenceHelpBitArrayStr", "00000000000000000000000000000000000000000000000000000000000000000000");

        bannersArrayStr = prefs.getString("SharedPreferenceBannerArrayStr", "");
        // Reading with a null default lets the check below tell "never verified" apart from a
        // stored value.
        verifiedBannersArrayStr = prefs.getString("SharedPreferenceVerifiedBannerArrayStr", null);
        serverApiUrl = prefs.getString("SharedPreferenceServerApiUrl", "");

        unReadChatCount = prefs.getInt("SharedPreferencesUnReadChatCount", 0);

        //videos share templates ids
        vendotiShareVideoTemplateId = prefs.getString("SharedPreferenceVendotiShareVideoTemplateId", "");
        vendotiShareCollectionTemplateId = prefs.getString("SharedPreferenceVendotiShareCollectionTemplateId", "");
        vendotiShareProductSubscriptionTemplateId = prefs.getString("SharedPreferenceVendotiShareProductSubscriptionTemplateId", "");
        vendotiShareProductNoSubscriptionTemplateId = prefs.getString("SharedPreferenceVendotiShareProductNoSubscriptionTemplateId", "");
        vendotiShareShopGroupTemplateId = prefs.getString("SharedPreferenceVendotiShareShopGroupTemplateId", "");
        vendotiShareShopNoGroupTemplateId = prefs.getString("SharedPreferenceVendotiShareShopNoGroupTemplateId", "");


        // Verification starts only for a banner string that contains "Files" and has no verified
        // copy yet; once a verified string is stored, later starts skip it.
        if (bannersArrayStr.contains("Files") && verifiedBannersArrayStr == null){
            Banner.verifyBannersSizes(context, bannersArrayStr);    //** verify sizes of user's banners ("Files") that were not verified yet
        }

        enrollByServerB = prefs.getBoolean("SharedPreferenceFlipPhoto", true);
        chatSoundNo = prefs.getBoolean("SharedPreferenceChatSoundNo", false);

        //log types which do not need to be resent
        doNotResendMsg = new ArrayList<>();
        doNotResendMsg.add(Constants.MsgTypeSendSample);

        // The fallbacks equal the field initializers, so a missing key leaves the AWS settings at
        // their built-in values.
        COGNITO_POOL_ID = prefs.getString("COGNITO_POOL_ID_KEY", "us-east-1:00000000-0000-0000-0000-000000000000");
        COGNITO_POOL_REGION = prefs.getString("COGNITO_POOL_REGION_KEY", "us-east-1");
        BUCKET_NAME = prefs.getString("BUCKET_NAME_KEY", "example-media");
        BUCKET_REGION = prefs.getString("BUCKET_REGION_KEY", "us-east-1");

        bannerId = prefs.getString("BANNER_ID", "0");
        brandingId = prefs.getString("BRANDING_ID", "0");
        googleAppStoreUrl = prefs.getString("GOOGLE_APP_STORE_URL", "");

        String log = prefs.getString("HOURLY_SERVER_LOG", "");
        hourlyServerLogTime = null;
        if (!log.isEmpty()){ //** try to get saved hourly server call date
            // stringToDate returns null for text it cannot parse, so a corrupt entry leaves
            // hourlyServerLogTime null just as if nothing had been saved.
            hourlyServerLogTime = stringToDate(log);
        }


        shareToInstagramDoNotShowDialogB = prefs.getBoolean("SharedPreferenceShareToInstagramDoNotShow", false);
        creditPurchaseTextDoNotShowDialogB = prefs.getBoolean("SharedPreferenceCreditPurchaseDoNotShow", false);
        inviteSendToKeyDefaultServerTag = prefs.getInt("SharedPreferenceInviteSendToKeyDefaultServerTag", -1);
        inviteReminderDefaultServerTag = prefs.getInt("SharedPreferenceInviteReminderDefaultTag", 0);
        mediaGridCellCacheSize = prefs.getInt("SharedPreferenceMediaGridCellCacheSize", 0);
        alreadyShowedInitialAction = prefs.getBoolean("ALREADY_SHOWED_INITIAL_ACTION", false);
        VERSION_STRING_EXTENDED =  prefs.getString("VERSION_STRING_EXTENDED", "");

        // Uses the stored share-app JSON when present; otherwise it uses the built-in defaults,
        // which are not written back here.
        shareAppPackageNames = getAppPackageNames(context); //** known apps packages list

        try {
            // This goes through the setter instead of assigning sUnreadAlerts, so each start also
            // re-clamps the value, rewrites it, refreshes the launcher badge and broadcasts
            // "MSG_ALERT_BADGE_CHANGE".
            setUnreadAlertCount(context, prefs.getString("SharedPreferenceUnreadAlertCount", "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        int acceptEULAVersion = prefs.getInt("AcceptEULAVersion", -1);
        // -1 marks "no EULA stored". clearAcceptEula removes the version key, so the next init
        // yields a null eulaDict; setAcceptEula does not touch this field, so its data appears
        // here only after the next init.
        if (acceptEULAVersion != -1) {
            String acceptEULAText = prefs.getString("AcceptEULAText", "");
            String acceptEULALabel = prefs.getString("AcceptEULALabel", "");
            int acceptEULALabelTopOffset = prefs.getInt("AcceptEULALabelTopOffset", -1);
            String acceptEULAButtonLabel = prefs.getString("AcceptEULAButtonLabel", "");

            eulaDict = new HashMap<>();
            eulaDict.put("AcceptEULAVersion", acceptEULAVersion);
            eulaDict.put("AcceptEULAText", acceptEULAText);
            eulaDict.put("AcceptEULALabel", acceptEULALabel);
            eulaDict.put("AcceptEULALabelTopOffset", acceptEULALabelTopOffset);
            eulaDict.put("AcceptEULAButtonLabel", acceptEULAButtonLabel);
        } else {
            eulaDict = null;
        }

        maxDurationSinceLastLocationSec = prefs.getInt("GetLocationDurationDefaultInSecStr", Constants.getLocationDurationDefaultInSec);
        maxConnectAllowRetryWithoutCancelCnt = prefs.getInt("SharedPreferencesMaxConnectAllowRetryWithoutCancelCnt", Constants.defaultMaxConnectAllowRetryWithoutCancelCnt);
        maxConnectTotalRetryCnt = prefs.getInt("SharedPreferencesMaxConnectTotalRetryCnt", Constants.defaultMaxConnectTotalRetryCnt);
        connectRetryWaitSec = prefs.getInt("SharedPreferencesConnectRetryWaitSec", Constants.defaultConnectRetryWaitSec);
        // The stored value is an index that ViewType.of maps back to a view type; 1 is the default
        // when no index is stored.
        eventListViewType = Types.ViewType.of(prefs.getInt("SharedPreferencesEventListViewIndex", 1));
        hideInfoPage = prefs.getBoolean("HideInfoPage", false);
        maxTimeWaitForlocationServicesSec = prefs.getInt("MaxTimeWaitForLocationServicesSec", Constants.DefaultMaxTimeWaitForlocationServicesSec);
        alertPollingTimeOutInMs = prefs.getLong("SharedPreferencesAlertPollingTimeOut", Constants.defaultAlertPollingTimeOut);
        quickVideoId = prefs.getString("QuickVideoId", "");
        quickVideoVideoId = prefs.getInt("QuickVideoVideoId", 0);
        storedLan = prefs.getString("STORED_LANGUAGE", null);
        serverApiHostRelease116 = prefs.getString("SharedPreferencesServerHost116", null);


        //branding changes
        String strBrandChanges = prefs.getString("BrandChanges", null);
        if (strBrandChanges != null) {
            // TextUtils.split on an empty stored string gives an empty array, so an empty value
            // becomes an empty list rather than one blank entry.
            String[] output = TextUtils.split(strBrandChanges, ",");
            brandChanges = new ArrayList<String>(Arrays.asList(output));
            Collections.sort(brandChanges);
        }

        //** stored available languages, received with branding
        String strAvailableLanguages = prefs.getString("AvailableLanguages", null);
        if (strAvailableLanguages != null){
            String[] output = TextUtils.split(strAvailableLanguages, ",");
            // Unlike brandChanges, this list is not sorted.
            availableLanguages = new ArrayList<String>(Arrays.asList(output));
        }else{
            availableLanguages = new ArrayList<String>();
        }

        // One editor collects the writes below (storedBranding and the auto-login date); nothing is
        // saved until apply() at the end of init().
        SharedPreferences.Editor editor = prefs.edit();

        //** 	.. in case branding file was set, it's initial action key is used in case app was started without user login and branding wasn't loaded yet
        initialAction = prefs.getString("InitialAction", null);

        //branding
        storedBranding = prefs.getString(brandingPrefKey, null);
        // With no stored value (first run or after clearAll), storedBranding is copied from the
        // bundled branding resource and persisted. Later starts read the stored copy even if the
        // resource changes. An empty resource leaves storedBranding null and stores nothing.
        if (storedBranding == null) {
            Map<String, Object> brandingProps = Branding.getHashMapResource(context, R.xml.branding);
            if (brandingProps.size() > 0) {
                storedBranding = (String) brandingProps.get(brandingPrefKey);
                editor.putString(brandingPrefKey, storedBranding);
            }
        }


        long millis = prefs.getLong("SharedPreferencesAutoLoginDate", System.currentTimeMillis() + (24 * 60 * 60 * 1000));
        autoLoginDate = Calendar.getInstance();
        autoLoginDate.setTimeInMillis(millis);
        editor.putLong("SharedPreferencesAutoLoginDate", autoLoginDate.getTimeInMillis());
        long millisTo = prefs.getLong("AUTO_LOGIN_UNTIL_DATE", 0);
        long millisFrom = prefs.getLong("AUTO_LOGGED_DATE", 0);

        // A stored 0 (written by setAutoLoginUntilDate(null)) comes back as a null field.
        if (millisTo > 0) {
            autoLoginUntilDate = Calendar.getInstance();
            autoLoginUntilDate.setTimeInMillis(millisTo);
        }else{
            autoLoginUntilDate = null;
        }
        autoLoggedDate = Calendar.getInstance();
        // Only a stored date is truncated to local midnight. When the key is 0 the field keeps the
        // current time with hours and minutes, not null as setAutoLoggedDate(null) leaves it in
        // memory.
        if (millisFrom != 0) {
            autoLoggedDate.setTimeInMillis(millisFrom);
            autoLoggedDate.set(Calendar.HOUR_OF_DAY, 0);
            autoLoggedDate.set(Calendar.MINUTE, 0);
            autoLoggedDate.set(Calendar.SECOND, 0);
            autoLoggedDate.set(Calendar.MILLISECOND, 0);
        }

        requireLoginText = prefs.getString("REQUIRE_LOGIN_TEXT", "");


        // apply() writes asynchronously; the fields above are already set, so callers can read
        // them at once.
        editor.apply();
    }

    //** keep the name presentation (menu) of cards, prefixed with the user's loginId
    public static void saveConfigCardsHome(Context context, ArrayList<Branding.MenuOption> cards, String prefix){
        // Only one set is kept, stored as prefix + "~" + JSON. For example, prefix "u1" and cards
        // [] give "u1~[]".
        Gson gson = new Gson();
        SharedPreferences prefs = context.getSharedPreferences("Preferences", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("CONFIG_SATTINGS_CARDS_HOME", prefix + "~" + gson.toJson(cards)); //** only one set is kept (each change overrides what was before)
        editor.apply();
    }

    /**
     * With nothing stored, Gson parses "" and returns null, and loginIdLast is left unchanged.
     */
    public static ArrayList<Branding.MenuOption> getConfigCardsHome(Context context){
        Gson gson = new Gson();

        SharedPreferences prefs = context.getSharedPreferences("Preferences", context.MODE_PRIVATE);
        String json = prefs.getString("CONFIG_SATTINGS_CARDS_HOME", "");

        String [] strSpitString ;
        if(!json.isEmpty()){
            // Element 0 of the split is the text before the first "~", which is the prefix written
            // by saveConfigCardsHome; removing "prefix~" leaves the JSON for Gson.
            strSpitString = json.split("~");
            loginIdLast = strSpitString[0];
            if (loginIdLast  != null){
                json = json.replace(loginIdLast +"~", ""); //** remove the login id prefix, so the saved menu is only the json
            }
        }
        Type MenuOptionListType = new TypeToken<ArrayList<Branding.MenuOption>>(){}.getType();
        ArrayList<Branding.MenuOption> res = gson.fromJson(json, MenuOptionListType);
        return res;
    }

    public static void saveStatusChatUser(Context context, ArrayList<StatusChatItem> statusItem){
        // One list only; each save replaces the previous JSON under "CONFIG_STATUS_CHAT_USER".
        Gson gson = new Gson();
        SharedPreferences prefs = context.getSharedPreferences("Preferences", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("CONFIG_STATUS_CHAT_USER", gson.toJson(statusItem)); //** only one set is kept (each change overrides what was before)
        editor.apply();
    }

    /**
     * Returns null when nothing was saved, because Gson yields null for the empty default.
     */
    public static ArrayList<StatusChatItem> getStatusChatUser(Context context){
        Gson gson = new Gson();

        SharedPreferences prefs = context.getSharedPreferences("Preferences", context.MODE_PRIVATE);
        String json = prefs.getString("CONFIG_STATUS_CHAT_USER", "");
        Type StatusChatItemListType = new TypeToken<ArrayList<StatusChatItem>>(){}.getType();
        ArrayList<StatusChatItem> res = gson.fromJson(json, StatusChatItemListType);
        return res;
    }

    //** update the shareAppPackageNames by adding the packages of jsonPackageNames (of form: {"1": ["com.whatsapp", "com.whatsapp.w4b"], ..."12": ["org.telegram.messenger"]})
    // to the categories that already exist
    public static void saveAppPackageNames(Context context, JSONObject jsonPackageNames) {
        // The HashMap copy is shallow, so the package lists are the same objects as in
        // shareAppPackageNames. Added packages show up there at once, before the save below
        // replaces the map. Categories that are not already known are ignored.
        HashMap<String, ArrayList<String>> update = new HashMap<>(shareAppPackageNames);

        try {
            Iterator<?> keys = jsonPackageNames.keys();
            while (keys.hasNext()) {//category item (for example {"1":["com.whatsapp", "com.whatsapp.w4b"]})
                String key = (String) keys.next();
                // Example: with "1" holding [com.whatsapp] and input
                // {"1":["com.whatsapp","com.whatsapp.w4b"],"99":[...]}, "1" ends with both
                // packages, the duplicate is skipped and "99" is dropped.
                if (update.containsKey(key)){
                    ArrayList<String> list = update.get(key);
                    JSONArray jArray = jsonPackageNames.getJSONArray(key);
                    for (int i = 0; i < jArray.length(); i++) { //** loop package info names for each category
                        if (!list.contains(jArray.getString(i))) {
                            list.add(jArray.getString(i));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a JSON error, so categories merged before the error are still saved.
        saveAppPackageNames(context, update);
    }

    /**
     * A null map is ignored; otherwise the map becomes the live field and is stored as Gson JSON
     * under "SHARE_APP_PACKAGE_NAMES", which getAppPackageNames reads back in init.
     */
    private static void saveAppPackageNames(Context context, HashMap<String, ArrayList<String>> libraryAppPackageNames) {
        if (libraryAppPackageNames != null) {
            shareAppPackageNames = libraryAppPackageNames;
            SharedPreferences prefs = context.getSharedPreferences("Preferences", context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(libraryAppPackageNames);
            editor.putString("SHARE_APP_PACKAGE_NAMES", json);
            editor.apply();
        }
    }

    /**
     * Falls back to the built-in defaults only when the key is missing or empty; a stored map
     * fully replaces them.
     */
    private static HashMap<String, ArrayList<String>> getAppPackageNames(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString("SHARE_APP_PACKAGE_NAMES", "");
        if (json != null && !json.isEmpty()) {
            Type type = new TypeToken<HashMap<String, ArrayList<String>>>() {
            }.getType();
            return gson.fromJson(json, type);
        }
        return getAppPackageNamesLocal();
    }

    //** default known app packages by share category
    private static HashMap<String, ArrayList<String>> getAppPackageNamesLocal() {
        // Nine categories, each holding one package. The keys are the decimal text of the
        // Constants tags so that they match the string keys of the server JSON merged by
        // saveAppPackageNames.
        HashMap<String, ArrayList<String>> res = new HashMap<>();

        ArrayList<String> whatsApp = new ArrayList<>();
        whatsApp.add("com.whatsapp");

        ArrayList<String> messenger = new ArrayList<>();
        messenger.add("com.facebook.orca");


        ArrayList<String> line = new ArrayList<>();     // "jp.naver.line.android"
        line.add("jp.naver.line.android");

        ArrayList<String> wechat = new ArrayList<>();   //   "com.tencent.mm"
        wechat.add("com.tencent.mm");

        ArrayList<String> kakao = new ArrayList<>();   //   "com.kakao.talk"
        kakao.add("com.kakao.talk");

        ArrayList<String> googleVoice = new ArrayList<>();
        googleVoice.add("com.google.android.apps.googlevoice");

        ArrayList<String> instagram = new ArrayList<>();   //   "com.instagram.android"
        instagram.add("com.instagram.android");

        ArrayList<String> telegram = new ArrayList<>();   //   "org.telegram.messenger"
        telegram.add("org.telegram.messenger");

        ArrayList<String> viber = new ArrayList<>();   //   "com.viber.voip"
        viber.add("com.viber.voip");


        res.put(Integer.toString(Constants.sendToMethodTypeWhatsAppTag), whatsApp);
        res.put(Integer.toString(Constants.sendToMethodTypeFacebookMessengerTag), messenger);
        res.put(Integer.toString(Constants.sendToMethodTypeLineChatTag), line);
        res.put(Integer.toString(Constants.sendToMethodTypeWeChatTag), wechat);
        res.put(Integer.toString(Constants.sendToMethodTypeKakaoTalkTag), kakao);
        res.put(Integer.toString(Constants.sendToMethodTypeGoogleVoiceTag), googleVoice);
        res.put(Integer.toString(Constants.methodTypeInstagramTag), instagram);
        res.put(Integer.toString(Constants.sendToMethodTypeTelegramTag), telegram);
        res.put(Integer.toString(Constants.sendToMethodTypeViberTag), viber);

        return res;
    }

    /**
     * Updates the field and the "UserProfilePicture" key that init reads back.
     */
    public static void saveProfilePicture(Context context, String profilePicture){
        userProfilePicture = profilePicture;
        SharedPreferences prefs = context.getSharedPreferences("Preferences", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("UserProfilePicture", userProfilePicture);
        editor.apply();
    }

    /**
     * Keeps the field and the "PushNotificationSubscribe" key in step; the Gson instance created
     * here is not used.
     */
    public static void saveConfigSubscribePushNotification(Context context, int subscribe){
        pushNotificationSubscribe = subscribe;
        new Gson();
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PushNotificationSubscribe", subscribe);
        editor.apply();
    }

    public static void saveConfigSubscribeEmail(Context context, int subscribe){
        emailSubscribe = subscribe;
        new Gson();
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("EmailSubscribe", subscribe);
        editor.apply();
    }

    /**
     * Stores the array's JSON text; getDefaultStatusProspect parses it back.
     */
    public static void saveDefaultStatusProspect(Context context, JSONArray statuses){
        new Gson();
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SharedPreferencesDefaultStatusProspect", statuses.toString());
        editor.apply();
    }

    /**
     * One-way flag: this class only ever sets it to true, and only clearAll removes it;
     * getFirstChangeStateProspect reports false until then.
     */
    public static void saveFirstChangeStateProspect(Context context){
        new Gson();
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("CONFIG_FIRST_CHANGE_STATUS_PROSPECT", true);
        editor.apply();
    }

    /**
     * Returns null both when nothing is stored and when the stored text is not a valid JSON array.
     */
    public static JSONArray getDefaultStatusProspect(Context context){
        try {
            SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            String json = prefs.getString("SharedPreferencesDefaultStatusProspect", "");
            if (json.isEmpty()) {
                return null;
            }
            return new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * One-way flag like the status one: it is set to true here, read with a false default, and
     * removed only by clearAll.
     */
    public static void saveFirstAddHistoryProspect(Context context){
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("CONFIG_FIRST_ADD_HISTORY_PROSPECT", true);
        editor.apply();
    }

    public static boolean getFirstAddHistoryProspect(Context context){
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        return prefs.getBoolean("CONFIG_FIRST_ADD_HISTORY_PROSPECT", false);
    }

    public static boolean getFirstChangeStateProspect(Context context){
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        return prefs.getBoolean("CONFIG_FIRST_CHANGE_STATUS_PROSPECT", false);
    }

    public static void setMethodsSequence(JSONArray jArraySequence){
        // Orders by the integer value of each object's "Sequence" string. An object whose value is
        // missing or not a number compares as equal to the other object, and the exception is only
        // logged.
        class SequenceComparator implements Comparator<JSONObject> {
            private static final String KEY_NAME = "Sequence";
            @Override
            public int compare(JSONObject a, JSONObject b) {
                try {
                    String valA = a.getString(KEY_NAME);
                    String valB = b.getString(KEY_NAME);

                    int init = Integer.parseInt(valA);
                    int to = Integer.parseInt(valB);
                    // Subtraction gives the sign: Sequence "3" against "1" returns 2, so "1" sorts
                    // first.
                    return init - to;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        }
        methodsSequence = Lib.copyToJsonArrayList(jArraySequence);
        // Collections.sort is stable, so objects with equal or unreadable sequences keep their
        // order from the input array.
        Collections.sort(methodsSequence, new SequenceComparator());
    }

    //** request contact methods, sorted by sequence
    public static ArrayList<JSONObject> methodsSequence;

    //**////////////////////////////////////////////////// Aws  /////////////////////////////////////////////////

    public static void setAWSConfiguration(Context context, String cognitoPoolId, String cognitoPoolRegion, String bucketName, String bucketRegion){
        // Fields are updated before the write, so the new values are in effect even before apply()
        // finishes.
        COGNITO_POOL_ID = cognitoPoolId;
        COGNITO_POOL_REGION = cognitoPoolRegion;
        BUCKET_NAME = bucketName;
        BUCKET_REGION = bucketRegion;

        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("COGNITO_POOL_ID_KEY", cognitoPoolId);
        editor.putString("COGNITO_POOL_REGION_KEY", cognitoPoolRegion);
        editor.putString("BUCKET_NAME_KEY", bucketName);
        editor.putString("BUCKET_REGION_KEY", bucketRegion);
        editor.apply();
    }

    //**///////////////////////////////////////////////////////////// Hourly server call - the date of the last call is saved so it is kept after the app is reopened

    private static String dateToString(Calendar calendar){
        // A null calendar gives "", which init treats as "no saved time".
        if (calendar == null)
            return "";

        String str = "";
        try {
            str = DATE_FORMAT.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    private static Calendar stringToDate(String dateAsString){
        Calendar cal = null;
        // Null or empty text gives null. The parsed time is placed in a Calendar in the default
        // time zone, matching the format used to write it.
        if (dateAsString != null && !dateAsString.isEmpty()) {
            Calendar instance = Calendar.getInstance();
            try {
                Date d = DATE_FORMAT.parse(dateAsString);
                if (d != null)
                    instance.setTime(d);
                cal = instance;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cal;
    }

    public static void setHourlyServerLog(Context context){
        // The current time is kept in memory with milliseconds, but the stored text has only
        // seconds, so the value read back after a restart can be up to one second earlier.
        hourlyServerLogTime = Calendar.getInstance();
        SharedPreferences prefs = context.getSharedPreferences("Preferences", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("HOURLY_SERVER_LOG", dateToString(hourlyServerLogTime));
        editor.apply();
    }

    //**///////////////////////////////////////////////////////////// Hourly server call end


    public static void setUnReadChatCount(Context context, int count) {
        try {
            // The broadcast carries no extras; receivers get the new value from unReadChatCount or
            // the preference.
            unReadChatCount = count;
            SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("SharedPreferencesUnReadChatCount", unReadChatCount);
            editor.apply();


            Intent intent = new Intent("MSG_CHAT_BADGE_CHANGE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setVendotiShareVideoTemplateId(Context context, String vendotiShareVideoTemplateId) {
        // The six template-id setters follow one pattern: assign the field, then store it under
        // the key that init reads back.
        Globals.vendotiShareVideoTemplateId = vendotiShareVideoTemplateId;
        SharedPreferences prefs = context.getSharedPreferences("Preferences", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SharedPreferenceVendotiShareVideoTemplateId", Globals.vendotiShareVideoTemplateId);
        editor.apply();
    }

    public static void setVendotiShareCollectionTemplateId(Context context, String vendotiShareCollectionTemplateId) {
        Globals.vendotiShareCollectionTemplateId = vendotiShareCollectionTemplateId;
        SharedPreferences prefs = context.getSharedPreferences("Preferences", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SharedPreferenceVendotiShareCollectionTemplateId", Globals.vendotiShareCollectionTemplateId);
        editor.apply();
    }

    public static void setVendotiShareProductSubscriptionTemplateId(Context context, String vendotiShareProductSubscriptionTemplateId) {
        Globals.vendotiShareProductSubscriptionTemplateId = vendotiShareProductSubscriptionTemplateId;
        SharedPreferences prefs = context.getSharedPreferences("Preferences", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SharedPreferenceVendotiShareProductSubscriptionTemplateId", Globals.vendotiShareProductSubscriptionTemplateId);
        editor.apply();
    }

    public static void setVendotiShareProductNoSubscriptionTemplateId(Context context, String vendotiShareProductNoSubscriptionTemplateId) {
        Globals.vendotiShareProductNoSubscriptionTemplateId = vendotiShareProductNoSubscriptionTemplateId;
        SharedPreferences prefs = context.getSharedPreferences("Preferences", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SharedPreferenceVendotiShareProductNoSubscriptionTemplateId", Globals.vendotiShareProductNoSubscriptionTemplateId);
        editor.apply();
    }

    public static void setVendotiShareShopGroupTemplateId(Context context, String vendotiShareShopGroupTemplateId) {
        Globals.vendotiShareShopGroupTemplateId = vendotiShareShopGroupTemplateId;
        SharedPreferences prefs = context.getSharedPreferences("Preferences", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SharedPreferenceVendotiShareShopGroupTemplateId", Globals.vendotiShareShopGroupTemplateId);
        editor.apply();
    }

    public static void setVendotiShareShopNoGroupTemplateId(Context context, String vendotiShareShopNoGroupTemplateId) {
        Globals.vendotiShareShopNoGroupTemplateId = vendotiShareShopNoGroupTemplateId;
        SharedPreferences prefs = context.getSharedPreferences("Preferences", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SharedPreferenceVendotiShareShopNoGroupTemplateId", Globals.vendotiShareShopNoGroupTemplateId);
        editor.apply();
    }

    public static void setGoogleAppStoreUrl(Context context, String googleAppStoreUrl) {
        Globals.googleAppStoreUrl = googleAppStoreUrl;
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("GOOGLE_APP_STORE_URL", googleAppStoreUrl);
        editor.apply();
    }

    /**
     * The value is stored even when null, and init reads this key with a null default.
     */
    public static void setServerApiHostRelease116(Context context, String serverApiHostRelease116) {
        Globals.serverApiHostRelease116 = serverApiHostRelease116;
        SharedPreferences prefs = context.getSharedPreferences("Preferences", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SharedPreferencesServerHost116", serverApiHostRelease116);
        editor.apply();
    }

    public static void setBrandingId(Context context, String brandingId) {
        Globals.brandingId = brandingId;
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("BRANDING_ID", brandingId);
        editor.apply();
    }

    public static void setBannerId(Context context, String bannerId) {
        Globals.bannerId = bannerId;
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("BANNER_ID", bannerId);
        editor.apply();
    }

    /**
     * Passing null removes the key, so the next init sees null again and can restart banner
     * verification.
     */
    public static void setVerifiedBannersArrayStr(Context context, String verifiedBannersArrayStr) {
        Globals.verifiedBannersArrayStr = verifiedBannersArrayStr;
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (verifiedBannersArrayStr == null){
            editor.remove("SharedPreferenceVerifiedBannerArrayStr");
        }
        else{
            editor.putString("SharedPreferenceVerifiedBannerArrayStr", verifiedBannersArrayStr);
        }
        editor.apply();
    }

    /**
     * In memory only; no preference is written.
     */
    public static void setLastNotification(JSONObject notification) {
        Globals.lastNotification = notification;
    }

    public static void setServerApiUrl(Context context, String serverApiUrl) {
        Globals.serverApiUrl = serverApiUrl;
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SharedPreferenceServerApiUrl", Globals.serverApiUrl);
        editor.apply();
    }

    /**
     * Per SharedPreferences, putString with null removes the key, so setStoredLan(null) makes init
     * read null again.
     */
    public static void setStoredLan(Context context, String lang) {
        storedLan = lang;
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("STORED_LANGUAGE", storedLan);
        editor.apply();
    }

    //** save the available medias json for a specific device language
    public static void setStoredDeviceLanMedias(Context context, String lang, String medias) {
        // The language is appended with no separator, for example "en" gives the key
        // "STORED_DEVICE_LANGUAGE_MEDIASen"; the getter rebuilds the same key.
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("STORED_DEVICE_LANGUAGE_MEDIAS" + lang, medias);
        editor.apply();
    }

    public static String getStoredDeviceLanMedias(Context context,String lang) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        return prefs.getString("STORED_DEVICE_LANGUAGE_MEDIAS" + lang, null);
    }

    //** save the media list for a specific device language
    public static void setStoredDeviceLanMediaList(Context context,String lang, String list) {
        // Keyed as "STORED_DEVICE_LANGUAGE_MEDIA_LIST" + lang, separate from the medias key above.
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("STORED_DEVICE_LANGUAGE_MEDIA_LIST" + lang, list);
        editor.apply();
    }

    public static String getStoredDeviceLanMediaList(Context context,String lang) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        return prefs.getString("STORED_DEVICE_LANGUAGE_MEDIA_LIST" + lang, null);
    }

    //** save user country selection for medias by media type
    public static void setSelectedCountryByType(Context context, String key, String country){
        // The type key is appended to "MEDIA_SELECTED_COUNTRY_"; getSelectedCountryByType reads it
        // back with a null default.
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("MEDIA_SELECTED_COUNTRY_" + key, country);
        editor.apply();
    }

    public static String getSelectedCountryByType(Context context, String key){
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        String res = prefs.getString("MEDIA_SELECTED_COUNTRY_" + key, null);
        return res;
    }

    //** save user language selection for medias by media type
    public static void setSelectedLanguageByType(Context context, String key, String country){
        // Stores the value under "MEDIA_SELECTED_LANGUAGE_" + key; the getter returns null when
        // nothing is stored.
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("MEDIA_SELECTED_LANGUAGE_" + key, country);
        editor.apply();
    }

    public static String getSelectedLanguageByType(Context context, String key){
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        String res = prefs.getString("MEDIA_SELECTED_LANGUAGE_" + key, null);
        return res;
    }

    //** save media list per language per type
    public static void setSelectedLanguageMediaListByType(Context context, String key, String langMediaList){
        // Keyed as "MEDIA_SELECTED_LANGUAGE_MEDIA_LIST_" + key; these values have no fields and
        // are read back only through the matching getter.
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("MEDIA_SELECTED_LANGUAGE_MEDIA_LIST_" + key, langMediaList);
        editor.apply();
    }

    public static String getSelectedLanguageMediaListByType(Context context, String key){
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        String res = prefs.getString("MEDIA_SELECTED_LANGUAGE_MEDIA_LIST_" + key, null);
        return res;
    }

    //** save media list per country per type
    public static void setSelectedCountryMediaListByType(Context context, String key, String countryMediaList){
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("MEDIA_SELECTED_COUNTRY_MEDIA_LIST_" + key, countryMediaList);
        editor.apply();
    }

    public static String getSelectedCountryMediaListByType(Context context, String key){
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        String res = prefs.getString("MEDIA_SELECTED_COUNTRY_MEDIA_LIST_" + key, null);
        return res;
    }

    //** sampling - country feature
    public static void setSelectedCountrySample(Context context, String country){
        // One country value for sampling, with no field; the getter returns null when unset.
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SAMPLE_SELECTED_COUNTRY", country);
        editor.apply();
    }

    public static String getSelectedCountrySample(Context context){
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        String res = prefs.getString("SAMPLE_SELECTED_COUNTRY", null);
        return res;
    }

    //** sampling - language feature
    public static void setSelectedLanguageSample(Context context, String lang){
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SAMPLE_SELECTED_LANGUAGE", lang);
        editor.apply();
    }

    public static String getSelectedLanguageSample(Context context){
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        String res = prefs.getString("SAMPLE_SELECTED_LANGUAGE", null);
        return res;
    }

    //** set app version name
    public static void setAppVersionName(Context context, String versionName){
        // Writes "APP_VERSION_NAME", which is a different key from "SharedPreferenceVersion" that
        // checkForUpdate compares against.
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("APP_VERSION_NAME", versionName);
        editor.apply();
    }

    public static void setAutoLoginUntilDate(Context context, Calendar until) {
        autoLoginUntilDate = until;
        // A null date is stored as 0, which init turns back into a null field.
        long millis = until != null ? until.getTimeInMillis() : 0;
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("AUTO_LOGIN_UNTIL_DATE", millis);
        editor.apply();
    }

    public static void setAutoLoggedDate(Context context, Calendar loggedDate) {
        long millis = 0;
        if (loggedDate != null) {
            // The caller's Calendar is changed in place to local midnight before it is stored, so
            // the caller sees the truncated time too.
            loggedDate.set(Calendar.HOUR_OF_DAY, 0);
            loggedDate.set(Calendar.MINUTE, 0);
            loggedDate.set(Calendar.SECOND, 0);
            loggedDate.set(Calendar.MILLISECOND, 0);
            millis = loggedDate.getTimeInMillis();
        }
        // A null argument leaves the field null now, but the stored 0 makes the next init set the
        // current time instead.
        autoLoggedDate = loggedDate;
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("AUTO_LOGGED_DATE", millis);
        editor.apply();
    }

    public static void setRequiredLoginText(Context context, String text) {
        requireLoginText = text;
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("REQUIRE_LOGIN_TEXT", text);
        editor.apply();
    }


    public static void setSessionId(Context context, String sessionId) {
        Globals.sessionId = sessionId;
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SessionId", sessionId);
        editor.apply();
    }


    public static void setAppMode(Context context, int appMode) {
        // The raw int is persisted, while the field holds the RoleType that RoleType.of maps it
        // to.
        Globals.appMode = Types.RoleType.of(appMode);
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("AppMode", appMode);
        editor.apply();
    }

    public static void setAlreadyShowedInitialAction(Context context, boolean alreadyShowedInitialAction) {
        Globals.alreadyShowedInitialAction = alreadyShowedInitialAction;
        SharedPreferences prefs = context.getSharedPreferences("Preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ALREADY_SHOWED_INITIAL_ACTION", alreadyShowedInitialAction);
        editor.apply();
    }


    public static void setInviteSendToKeyDefaultMethod(Context context, int tag){
        // Writes only when the tag differs from the current value or the field is still -1. For
        // example, a field of 3 with tag 3 causes no write, and a field of 3 with tag 5 stores 5.
        if (inviteSendToKeyDefaultServerTag == -1 ||  inviteSendToKeyDefaultServerTag != tag) {
            inviteSendToKeyDefaultServerTag = tag;
            SharedPreferences prefs = context.getSharedPreferences("Preferences", 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("SharedPreferenceInviteSendToKeyDefaultServerTag", tag);
            editor.apply();
        }
    }

    public static void setInviteReminderDefaultTag(Context context, int tag){
        // Same rule as the invite default; since this field defaults to 0, the -1 test matters
        // only if -1 was stored.
        if (inviteReminderDefaultServerTag == -1 ||  inviteReminderDefaultServerTag != tag) {
            inviteReminderDefaultServerTag = tag;
            SharedPreferences prefs = context.getSharedPreferences("Preferences", 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("SharedPreferenceInviteReminderDefaultTag", tag);
            editor.apply();
        }
    }

    public static void setShareToInstagramDoNotShowDialog(Context context, boolean value){
        SharedPreferences prefs = context.getSharedPreferences("Preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("SharedPreferenceShareToInstagramDoNotShow", value);
        // commit() writes synchronously before the field changes; the field is set even if
        // commit() reports failure.
        editor.commit();
        shareToInstagramDoNotShowDialogB = value;

    }

    public static void setCreditPurchaseTextDoNotShowDialog(Context context, boolean value){
        SharedPreferences prefs = context.getSharedPreferences("Preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("SharedPreferenceCreditPurchaseDoNotShow", value);
        editor.commit();
        creditPurchaseTextDoNotShowDialogB = value;

    }

    public static int getStatusBarHeight(Activity activity) {
        // The height is computed once and then served from the cache; a result of 0 is treated as
        // "not cached", so it is computed again on the next call.
        if(statusBarHeight == 0){
            statusBarHeight = Lib.getStatusBarHeight(activity);
        }
        return statusBarHeight;
    }

    public static void setEventListView(Context context, Types.ViewType viewType) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("SharedPreferencesEventListViewIndex", viewType.getValue());
        // Persists the enum's int value with a synchronous commit before updating the field.
        editor.commit();
        Globals.eventListViewType = viewType;
    }

    public static void setAutoLoginDate(Context context, Calendar autoLoginDate){
        Globals.autoLoginDate = autoLoginDate;
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as epoch milliseconds, the form init reads back with getLong.
        editor.putLong("SharedPreferencesAutoLoginDate", autoLoginDate.getTimeInMillis());
        editor.apply();
    }

    public static void setAcceptEula(Context context, Map<String, Object> eulaDict) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Precondition: the map must hold all five keys, with Integer values for the version and
        // the top offset, because those two are unboxed with an (int) cast. Only preferences are
        // written; eulaDict picks the values up at the next init.
        editor.putInt("AcceptEULAVersion", (int) eulaDict.get("AcceptEULAVersion"));
        editor.putString("AcceptEULAText", (String) eulaDict.get("AcceptEULAText"));
        editor.putString("AcceptEULALabel", (String) eulaDict.get("AcceptEULALabel"));
        editor.putInt("AcceptEULALabelTopOffset", (int) eulaDict.get("AcceptEULALabelTopOffset"));
        editor.putString("AcceptEULAButtonLabel", (String) eulaDict.get("AcceptEULAButtonLabel"));
        editor.commit();
    }

    public static void clearAcceptEula(Context context) {
        // Removes the five EULA keys but leaves eulaDict as it is until the next init.
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("AcceptEULAVersion");
        editor.remove("AcceptEULAText");
        editor.remove("AcceptEULALabel");
        editor.remove("AcceptEULALabelTopOffset");
        editor.remove("AcceptEULAButtonLabel");
        editor.apply();
    }

    public static void setMediaGridCellCacheSize(Context context, int size) {
        mediaGridCellCacheSize = size;
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("SharedPreferenceMediaGridCellCacheSize", mediaGridCellCacheSize);
        editor.apply();
    }

    //** the count is limited to two digits (0..99)
    public static void setUnreadAlertCount(Context context, String unreadAlertS) {
        try {
            // Examples: "150" is stored as "99", "-4" as "0", and "007" is in range and kept as
            // "007". Text that is not a number throws here and is caught, so nothing changes.
            int unreadAlert = Integer.parseInt(unreadAlertS);
            if (unreadAlert > 99){
                unreadAlertS = String.valueOf(99);
            }else if (unreadAlert < 0){
                unreadAlertS = String.valueOf(0);
            }
            sUnreadAlerts = unreadAlertS;
            SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("SharedPreferenceUnreadAlertCount", sUnreadAlerts);
            editor.apply();

            try {
                // The badge call has its own try, so a launcher that rejects it does not stop the
                // broadcast below.
                ShortcutBadger.applyCount(context, Integer.parseInt(sUnreadAlerts));
            } catch (Exception e){
                e.printStackTrace();
            }

            Intent intent = new Intent("MSG_ALERT_BADGE_CHANGE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Boolean helpExistsForView(Context context, Integer viewId) {
        boolean helpExists = false;
        // Ids above the resource offset are reduced modulo it. With an offset of N, id N + 5 maps
        // to 5, while an id equal to N is left as it is.
        if(viewId > context.getResources().getInteger(R.integer.HELP_PAGE_INDEX_OFFSET)){
            viewId = viewId % context.getResources().getInteger(R.integer.HELP_PAGE_INDEX_OFFSET);
        }
        // An index at or past the end of the string counts as "no help".
        if(helpBitArray.length() > viewId) {
            helpExists = helpBitArray.charAt(viewId) == '1' ? true : false;
        }
        return helpExists;
    }


    //**///////////////////////// upgrade of app and server begin
    public static void checkForUpdate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // Compares the version stored by the last run with appVersion from init: no stored value
        // means install, a different value means upgrade, and the same value does nothing.
        String oldVersion = prefs.getString("SharedPreferenceVersion", null);

        String newVersion = appVersion;
        if (oldVersion == null) {
            // First launch

            SharedPreferences.Editor editor = prefs.edit();
            // The new version is committed before the cache is cleared and the request is queued,
            // so a failed request does not trigger a second install message on the next start.
            editor.putString("SharedPreferenceVersion", newVersion);
            editor.commit();
            NmApplication.getPicassoCache().clear();

            upgrade(context, newVersion, Types.UpgradeType.UPGRADE_TYPE_INSTALL);

        } else if (!newVersion.equals(oldVersion)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("SharedPreferenceVersion", newVersion);
            editor.commit();
            NmApplication.getPicassoCache().clear();

            upgrade(context, newVersion, Types.UpgradeType.UPGRADE_TYPE_UPGRADE);
        }
    }

    private static void upgrade(Context context, String version, Types.UpgradeType upgradeType) {
        // Wraps the version and upgrade type in an UpgradeMessage and passes it to
        // ServiceApiHelper's queue with the upgrade message type.
        RequestObject rqo = new RequestObject(UpgradeMessage.create(version, upgradeType), Constants.MsgTypeUpgrade);
        ServiceApiHelper.getInstance(context).enqueue(rqo, false, null);
    }

    //**///////////////////////// upgrade end

    public static String getTitleForUrlIcon (Context context, String url){
        // Searches the "main" menu, an array of rows of item objects, for the first item whose
        // "action" equals url and whose "label" has a "KEY". That key is resolved as a string
        // resource name. If nothing matches, "" is returned.
        String title = "";
        try {
            if(Branding.appMenus != null) {
                JSONArray jArray = Globals.getAppMenusArrayForKey("main");
                if (jArray != null ) {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONArray jArrayM;
                        try {
                            jArrayM = jArray.getJSONArray(i);
                            for (int j = 0; j < jArrayM.length(); j++) {
                                JSONObject jObject = jArrayM.getJSONObject(j);
                                if (jObject.has("action") && jObject.getString("action").equals(url)){
                                    if (jObject.has("label")) {
                                        JSONObject jsonObjectForLabel = jObject.getJSONObject("label");
                                        if (jsonObjectForLabel.has("KEY")) {
                                            String key = jsonObjectForLabel.getString("KEY");
                                            title = LocStringUtil.getString(context, context.getResources().getIdentifier(key, "string", context.getPackageName()));
                                            return title;
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A row that is not an array is logged and skipped, and the search
                            // moves on to the next row.
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return title;
    }

    //if key exists in appMenusObject, by app mode (app mode 1 is the default)
    public static Boolean hasAppMenusObjectForKey(String key) {
        // The first entry whose "appmode" equals the current mode decides the result on its own,
        // even when it lacks the key. Only when no entry matches is the last entry with
        // Constants.appModeDist used as a fallback.
        Boolean hasObject = false;
        if (Branding.appMenus == null) {
            return hasObject;
        }
        JSONObject defJsonObj = null;
        try {
            JSONArray jArray = Branding.appMenus.getJSONArray("app");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObject = jArray.getJSONObject(i);
                int appMode = jsonObject.getInt("appmode");
                if (appMode == Globals.appMode.getValue()) {
                    return jsonObject.has(key);
                }
                if (appMode == Constants.appModeDist) {
                    defJsonObj = jsonObject;
                }
            }
        } catch (JSONException e) {
            // A malformed menu, such as a missing "app" array or an entry without "appmode", gives
            // false.
            return hasObject;
        }
        return defJsonObj != null && defJsonObj.has(key);
    }

    //get object for key from appMenusObject, by app mode (app mode 1 is the default)
    public static JSONObject getAppMenusObjectForKey(String key) {
        // Uses the same selection as hasAppMenusObjectForKey. If the matching entry lacks the key,
        // getJSONObject throws and null is returned with no fallback. Null is also returned when
        // there are no menus or no entry applies, because the resulting exception is caught.
        JSONObject obj = null;
        try {
            JSONArray jArray = Branding.appMenus.getJSONArray("app");
            JSONObject defJsonObj = null;
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObject = jArray.getJSONObject(i);
                int appMode = jsonObject.getInt("appmode");
                if (appMode == Globals.appMode.getValue()) {
                    return jsonObject.getJSONObject(key);
                }
                if (appMode == Constants.appModeDist) {
                    defJsonObj = jsonObject;
                }
            }
            obj = defJsonObj.getJSONObject(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    //get array for key from appMenusObject, by app mode (app mode 1 is the default)
    public static JSONArray getAppMenusArrayForKey(String key){
        // Same selection and null results as getAppMenusObjectForKey, but the key must map to a
        // JSON array.
        JSONArray array = null;
        try {
            JSONArray jArray = Branding.appMenus.getJSONArray("app");
            JSONObject defJsonObj = null;
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObject = jArray.getJSONObject(i);
                int appMode = jsonObject.getInt("appmode");
                if (appMode == Globals.appMode.getValue()) {
                    return jsonObject.getJSONArray(key);
                }
                if (appMode == Constants.appModeDist) {
                    defJsonObj = jsonObject;
                }
            }
            array = defJsonObj.getJSONArray(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    public static void clearAll(Context context) {
        // Removes every key in the file, including the stored app version, so the next
        // checkForUpdate reports an install. Only the fields reset in clearVariables change now;
        // the others keep their values until init runs again.
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
        clearVariables();
    }

    //**///////////////////////// logout and delete user
    private static void clearVariables() {
        // userId goes back to 0 here, the same default that init uses.
        bannerId = "0";
        brandingId = "0";
        userId = 0;
        userSignature = "";
        sessionId = "";
    }
}
