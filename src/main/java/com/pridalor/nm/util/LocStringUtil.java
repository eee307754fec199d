/*
 * Looks up display strings, preferring branding text over the app's resources. Each getString form
 * checks Branding.stringsOld first, an object keyed by string name, and reads Branding.stringsNew,
 * an array of such objects, only when stringsOld is null. A found entry maps language codes to
 * text: the language from brandingLanguage wins, then English. The resource-id form falls back to
 * the packaged resource string, while the name forms return an empty string.
 */
package com.pridalor.nm.util;

import android.content.Context;

import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;

import org.json.JSONObject;

public class LocStringUtil {

    public static String getString(Context context, int resourceId) {

        String str = "";

        if (context == null) {
            return "";
        }

        try {
            if (Branding.stringsOld != null) {
                // The resource's entry name is the key, e.g. R.string.OK_LBL_TAG is looked up as
                // "OK_LBL_TAG".
                String key = context.getResources().getResourceEntryName(resourceId);

                if (Branding.stringsOld.has(key)) {
                    try {
                        JSONObject info = Branding.stringsOld.getJSONObject(key);
                        String language = brandingLanguage();

                        // For example, language "fr" with the entry {"en": "OK"} returns "OK". An
                        // entry with neither key falls through to the resource string.
                        if (info.has(language)) {
                            return info.getString(language);
                        } else if (info.has("en")) {
                            return info.getString("en");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else if (Branding.stringsNew != null) {
                String key = context.getResources().getResourceEntryName(resourceId);

                // Scans in array order, and the first object holding the key decides the result.
                for (int i = 0; i < Branding.stringsNew.length(); i++) {

                    org.json.JSONObject jsonObject = Branding.stringsNew.getJSONObject(i);

                    if (jsonObject.has(key)) {
                        try {
                            org.json.JSONObject obj = jsonObject.getJSONObject(key);
                            String language = brandingLanguage();

                            if (obj.has(language)) {
                                return obj.getString(language);
                            } else if (obj.has("en")) {
                                return obj.getString("en");
                            }

                            // Stops the scan even when that entry has neither language, so later
                            // objects with the same key are never read.
                            break;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

            str = context.getString(resourceId);
        } catch (Exception ex) {
            ex.printStackTrace();

            // Any failure above, such as an unknown resource id, gets one more plain resource
            // lookup. If that also throws, the result is empty.
            try {
                str = context.getString(resourceId);
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }

        return str;
    }

    /**
     * Lib.getLanguage() with the Android region qualifiers mapped to the script codes used in
     * branding data.
     */
    private static String brandingLanguage() {
        String language = Lib.getLanguage();
        // For example, "zh-rCN" becomes "zh-Hans", and any other value such as "en" passes through
        // unchanged.
        if (language.equals("zh-rCN")) {
            return "zh-Hans";
        }
        if (language.equals("zh-rTW")) {
            return "zh-Hant";
        }
        return language;
    }

    /**
     * Does the same lookup by string name, with no resource fallback. An unknown name, an entry
     * with neither the current language nor English, or null branding data all give an empty
     * string.
     */
    public static String getString(String id) {

        if (Branding.stringsOld != null) {
            if (Branding.stringsOld.has(id)) {
                try {
                    JSONObject info = Branding.stringsOld.getJSONObject(id);
                    String language = brandingLanguage();

                    if (info.has(language)) {
                        return info.getString(language);
                    } else if (info.has("en")) {
                        return info.getString("en");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if (Branding.stringsNew != null) {
            for (int i = 0; i < Branding.stringsNew.length(); i++) {

                try {
                    org.json.JSONObject jsonObject = Branding.stringsNew.getJSONObject(i);

                    if (jsonObject.has(id)) {
                        org.json.JSONObject obj = jsonObject.getJSONObject(id);
                        String language = brandingLanguage();

                        if (obj.has(language)) {
                            return obj.getString(language);
                        } else if (obj.has("en")) {
                            return obj.getString("en");
                        }

                        break;
                    }
                } catch (Exception ex) {
                    // An error reading one array element is printed and the scan moves on to the
                    // next element.
                    ex.printStackTrace();
                }
            }
        }

        return "";
    }

    /**
     * With skipEN true, only the current language counts: language "fr" with entry {"en": "OK"}
     * gives an empty string. With skipEN false, it behaves like getString(id).
     */
    public static String getString(String id, boolean skipEN) {

        if (Branding.stringsOld != null) {
            if (Branding.stringsOld.has(id)) {
                try {
                    JSONObject info = Branding.stringsOld.getJSONObject(id);
                    String language = brandingLanguage();

                    if (info.has(language)) {
                        return info.getString(language);
                    }
                    else if (!skipEN) {
                        if (info.has("en")) {
                            return info.getString("en");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if (Branding.stringsNew != null) {
            for (int i = 0; i < Branding.stringsNew.length(); i++) {

                try {
                    org.json.JSONObject jsonObject = Branding.stringsNew.getJSONObject(i);

                    if (jsonObject.has(id)) {
                        org.json.JSONObject obj = jsonObject.getJSONObject(id);
                        String language = brandingLanguage();

                        if (obj.has(language)) {
                            return obj.getString(language);
                        }
                        else if (!skipEN) {
                            if (obj.has("en")) {
                                return obj.getString("en");
                            }
                        }

                        // Here too the first object holding the key ends the scan, whatever skipEN
                        // decided.
                        break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return "";
    }
}
