/*
 * Keeps the app's branding in static fields that the screens read directly. load() fills them at
 * process start from a saved map or, failing that, the bundled XML defaults; it then applies the
 * stored host, rebases image and banner URLs on that host and creates the fonts from the assets.
 * toMap() writes the same fields back as a map of strings, which load() reads on a later start.
 * apply() and its text, number and color helpers leave a field unchanged when its key is missing,
 * so a map only overrides the keys it holds.
 */
package com.pridalor.nm.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Typeface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridalor.nm.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's branding: colours, fonts, image base URLs, the API host, the menus and branded texts.
 * The bundled res/xml/branding.xml holds the defaults as a map of entry key (the field name) to
 * value. Once a branding map has been saved under "SharedPreferenceBranding" (toMap() + Gson,
 * ActivationFragment) that copy is used instead, and the "ServerUrl" preference names the host.
 * Image base URLs that start with "/" are paths on the API host.
 */
public class Branding {

    /** The client font: regular and bold faces and the base text size in sp. */
    public static class ClientFont {
        public Typeface fontNormal;
        public Typeface fontBold;
        /**
         * Read from the "baseFontSize" key and written back under the same key by toMap().
         */
        public int baseFontSize;
    }

    /** One home card / menu entry, as saved in the home-card configuration. */
    public static class MenuOption {
        public String type;
        public String action;
        public int enabled;
        public String icon;
        public JSONObject label;
    }

    /**
     * One shared instance; load() replaces its two faces and apply() sets its size.
     */
    public static ClientFont clientFont = new ClientFont();

    public static int clientColor;
    public static int appAccentColor;
    public static int appTopToolbarColor;
    public static int appNavigationFontColor;
    public static int appDefaultColorAlpha50;
    public static int mainViewTopBackgroundColor;
    public static int mainViewBottomBackgroundColor;
    public static int mainViewGridColor;
    public static int mainViewFontSize;
    public static String mainViewFont;
    public static String appFont;
    public static String appFontBold;
    public static String aboutAppName;
    public static int alertIconTopMargin;
    public static int pixelsInSubCategory;
    public static boolean ShowMainViewLines;

    /**
     * Holds the production host only until load() runs; after that it is the "ServerUrl"
     * preference or the map's value.
     */
    public static String hostStr = Constants.host_str_prod;
    public static String apiHostRelease = Constants.host_str_prod;
    public static String apiDistro;
    /**
     * Both base URLs are rebased on hostStr by load() when they start with "/".
     */
    public static String backgroundImgBaseUrl;
    public static String bannerImageBaseUrl;
    public static String appLogoMain;
    public static String appLogoTopMenu;
    public static String appLogoLowerBackground;
    public static String appLogoLowerBackgroundLogin;

    /**
     * Set only when the loaded map has the key, and written back as JSON text by toMap() only when
     * not null.
     */
    public static JSONObject appMenus;
    public static JSONObject stringsOld;
    public static JSONArray stringsNew;

    /** The keys toMap() writes and load() reads that hold colours. */
    private static final String[] COLOR_KEYS = {"clientColor", "appAccentColor", "appTopToolbarColor",
            "appNavigationFontColor", "appDefaultColorAlpha50", "mainViewTopBackgroundColor",
            "mainViewBottomBackgroundColor", "mainViewGridColor"};

    /**
     * Loads the saved branding, or the bundled one when none is saved, then the host from the
     * "ServerUrl" preference, and the fonts from the assets.
     */
    public static void load(Context context) {
        // Mode 0 is MODE_PRIVATE; the saved branding, "ServerUrl" and the banner strings all live
        // in this one preferences file.
        SharedPreferences prefs = context.getSharedPreferences("Preferences", 0);
        Map<String, Object> map = null;
        String saved = prefs.getString(Constants.SharedPreferenceBranding, null);
        if (saved != null) {
            // Gson reads JSON numbers into a Map<String, Object> as Double, so a size saved as 12
            // can come back as 12.0; number() accepts both forms.
            map = new Gson().fromJson(saved, new TypeToken<Map<String, Object>>(){}.getType());
        }
        // An empty saved map counts as none, so the bundled defaults still fill the fields.
        if (map == null || map.isEmpty()) {
            map = getHashMapResource(context, R.xml.branding);
        }
        apply(map);

        // Runs after apply(), so "ServerUrl" wins over a hostStr from the map; without that
        // preference the map's or the default value stays.
        hostStr = prefs.getString("ServerUrl", hostStr);
        apiHostRelease = hostStr;
        // Rebasing has to follow the host step to use the final host; toMap() saves the already
        // rebased URLs, so a saved copy holds full URLs that onHost() leaves alone.
        backgroundImgBaseUrl = onHost(backgroundImgBaseUrl);
        bannerImageBaseUrl = onHost(bannerImageBaseUrl);

        // appFont and appFontBold are asset paths from the map, so apply() must run before these
        // two calls.
        clientFont.fontNormal = Typeface.createFromAsset(context.getAssets(), appFont);
        clientFont.fontBold = Typeface.createFromAsset(context.getAssets(), appFontBold);

        // banners come with the branding; a page of the API host ("Url":"/pages/...") is rebased
        // on it like the image bases, and sizes are verified again (Globals.init) when that changes
        Object banners = map.get("banners");
        // For example a text containing "Url":"/pages/a" becomes "Url":" followed by hostStr and
        // /pages/a"; URLs that do not start with "/" stay as they are.
        String rebased = banners == null ? null : String.valueOf(banners).replace("\"Url\":\"/", "\"Url\":\"" + hostStr + "/");
        // Writing only on change keeps the verified copy across starts with the same banners;
        // apply() stores the change asynchronously.
        if (rebased != null && !rebased.equals(prefs.getString("SharedPreferenceBannerArrayStr", null))) {
            prefs.edit().putString("SharedPreferenceBannerArrayStr", rebased)
                    .remove("SharedPreferenceVerifiedBannerArrayStr").apply();
        }
    }

    /** The current branding as a map that load() reads back (saved with Gson). */
    public static Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // This order must match COLOR_KEYS index by index, or colours are saved under the wrong
        // keys.
        int[] colors = {clientColor, appAccentColor, appTopToolbarColor, appNavigationFontColor,
                appDefaultColorAlpha50, mainViewTopBackgroundColor, mainViewBottomBackgroundColor, mainViewGridColor};
        for (int i = 0; i < COLOR_KEYS.length; i++) {
            // %08X keeps the alpha: 0xFF3366CC gives "#FF3366CC", which Color.parseColor reads
            // back as the same int.
            map.put(COLOR_KEYS[i], String.format("#%08X", colors[i]));
        }
        // Numbers and the flag are saved as text, so load() reads them through the same parsing as
        // the XML values.
        map.put("baseFontSize", String.valueOf(clientFont.baseFontSize));
        map.put("mainViewFontSize", String.valueOf(mainViewFontSize));
        map.put("alertIconTopMargin", String.valueOf(alertIconTopMargin));
        map.put("pixelsInSubCategory", String.valueOf(pixelsInSubCategory));
        map.put("ShowMainViewLines", String.valueOf(ShowMainViewLines));
        map.put("mainViewFont", mainViewFont);
        map.put("appFont", appFont);
        map.put("appFontBold", appFontBold);
        map.put("aboutAppName", aboutAppName);
        map.put("hostStr", hostStr);
        map.put("apiHostRelease", apiHostRelease);
        map.put("apiDistro", apiDistro);
        map.put("backgroundImgBaseUrl", backgroundImgBaseUrl);
        map.put("bannerImageBaseUrl", bannerImageBaseUrl);
        map.put("appLogoMain", appLogoMain);
        map.put("appLogoTopMenu", appLogoTopMenu);
        map.put("appLogoLowerBackground", appLogoLowerBackground);
        map.put("appLogoLowerBackgroundLogin", appLogoLowerBackgroundLogin);
        if (appMenus != null) map.put("appMenus", appMenus.toString());
        if (stringsOld != null) map.put("stringsOld", stringsOld.toString());
        if (stringsNew != null) map.put("stringsNew", stringsNew.toString());
        return map;
    }

    /**
     * Reads an XML map resource: {@code <map><entry key="name">value</entry>...</map>}. Values are
     * Strings; a missing or unreadable resource gives an empty map.
     */
    public static Map<String, Object> getHashMapResource(Context context, int resId) {
        Map<String, Object> map = new HashMap<>();
        // The parser is closed by try-with-resources even when reading fails.
        try (XmlResourceParser parser = context.getResources().getXml(resId)) {
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("entry")) {
                    key = parser.getAttributeValue(null, "key");
                    // An entry starts as "" so that an empty <entry key="b"/> still appears in the
                    // map; for <entry key="a">x</entry> the following TEXT event replaces it with
                    // "x".
                    map.put(key, "");
                } else if (event == XmlPullParser.TEXT && key != null) {
                    map.put(key, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    // Any end tag clears the key, so whitespace between entries is never stored as
                    // a value.
                    key = null;
                }
            }
        } catch (Exception e) {
            // On failure the entries read so far are still returned.
            e.printStackTrace();
        }
        return map;
    }

    private static void apply(Map<String, Object> map) {
        // Each helper gets the field's current value as the default, so a key missing from the map
        // keeps what an earlier load set.
        clientColor = color(map, "clientColor", clientColor);
        appAccentColor = color(map, "appAccentColor", appAccentColor);
        appTopToolbarColor = color(map, "appTopToolbarColor", appTopToolbarColor);
        appNavigationFontColor = color(map, "appNavigationFontColor", appNavigationFontColor);
        appDefaultColorAlpha50 = color(map, "appDefaultColorAlpha50", appDefaultColorAlpha50);
        mainViewTopBackgroundColor = color(map, "mainViewTopBackgroundColor", mainViewTopBackgroundColor);
        mainViewBottomBackgroundColor = color(map, "mainViewBottomBackgroundColor", mainViewBottomBackgroundColor);
        mainViewGridColor = color(map, "mainViewGridColor", mainViewGridColor);
        clientFont.baseFontSize = number(map, "baseFontSize", clientFont.baseFontSize);
        mainViewFontSize = number(map, "mainViewFontSize", mainViewFontSize);
        alertIconTopMargin = number(map, "alertIconTopMargin", alertIconTopMargin);
        pixelsInSubCategory = number(map, "pixelsInSubCategory", pixelsInSubCategory);
        // Only "true" in any letter case gives true; any other text gives false.
        ShowMainViewLines = Boolean.parseBoolean(text(map, "ShowMainViewLines", String.valueOf(ShowMainViewLines)));
        mainViewFont = text(map, "mainViewFont", mainViewFont);
        appFont = text(map, "appFont", appFont);
        appFontBold = text(map, "appFontBold", appFontBold);
        aboutAppName = text(map, "aboutAppName", aboutAppName);
        hostStr = text(map, "hostStr", hostStr);
        apiHostRelease = text(map, "apiHostRelease", apiHostRelease);
        apiDistro = text(map, "apiDistro", apiDistro);
        backgroundImgBaseUrl = text(map, "backgroundImgBaseUrl", backgroundImgBaseUrl);
        bannerImageBaseUrl = text(map, "bannerImageBaseUrl", bannerImageBaseUrl);
        appLogoMain = text(map, "appLogoMain", appLogoMain);
        appLogoTopMenu = text(map, "appLogoTopMenu", appLogoTopMenu);
        appLogoLowerBackground = text(map, "appLogoLowerBackground", appLogoLowerBackground);
        appLogoLowerBackgroundLogin = text(map, "appLogoLowerBackgroundLogin", appLogoLowerBackgroundLogin);
        // One try for all three: if appMenus fails to parse, stringsOld and stringsNew are
        // skipped, while the fields set above stay set.
        try {
            if (map.containsKey("appMenus")) appMenus = new JSONObject(text(map, "appMenus", "{}"));
            if (map.containsKey("stringsOld")) stringsOld = new JSONObject(text(map, "stringsOld", "{}"));
            if (map.containsKey("stringsNew")) stringsNew = new JSONArray(text(map, "stringsNew", "[]"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String onHost(String url) {
        // For example "/images/" becomes hostStr followed by "/images/"; null and full URLs are
        // returned unchanged.
        return url != null && url.startsWith("/") ? hostStr + url : url;
    }

    private static String text(Map<String, Object> map, String key, String def) {
        Object value = map.get(key);
        // String.valueOf also turns the Doubles and Booleans that Gson produces into text.
        return value != null ? String.valueOf(value) : def;
    }

    private static int number(Map<String, Object> map, String key, int def) {
        Object value = map.get(key);
        // Parsing as a double accepts both "14" and Gson's "14.0"; the cast truncates, so "14.7"
        // gives 14.
        return value != null ? (int) Double.parseDouble(String.valueOf(value)) : def;
    }

    private static int color(Map<String, Object> map, String key, int def) {
        Object value = map.get(key);
        // Accepts "#RRGGBB" and "#AARRGGBB" as toMap() writes them.
        return value != null ? Color.parseColor(String.valueOf(value)) : def;
    }
}
