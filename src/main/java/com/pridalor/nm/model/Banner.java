package com.pridalor.nm.model;

import android.content.Context;
import android.util.Log;

import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * <b>Banner is the model of one home banner</b><br>
 * The banners are a JSON array stored in Globals.bannersArrayStr, each object with "Url",
 * "ExternalWeb" (1 = open Url in the browser, 0 = in the app), "AutoSlideDelaySec", either one
 * image "File" or a "Files" array of the same image in several sizes (see Files), and the border
 * lines "BorderLineTop", "BorderLineBottom" (1 = shown) with "BorderLineBottomColor" [r, g, b].
 */
public class Banner {
    public String mUrl;
    public String mFile;
    public int mExternalWeb;
    public int mAutoSlideDelaySec;
    public int mBorderLineTop;
    public int mBorderLineBottom;
    public ArrayList<Integer> mBorderLineBottomColor;
    /**
     * null when the banner has a single "File".
     */
    public ArrayList<Files> mFiles;

    /**
     * Missing keys give "" for the texts, 0 for the flags and 10 s for the slide delay. A JSON
     * error is logged and leaves the later fields at their defaults.
     */
    public Banner(JSONObject jsonObject) {
        try {
            mUrl = jsonObject.optString("Url", "");
            mExternalWeb = jsonObject.optInt("ExternalWeb", 0);
            mAutoSlideDelaySec = jsonObject.optInt("AutoSlideDelaySec", 10);
            mBorderLineTop = jsonObject.optInt("BorderLineTop", 0);
            mBorderLineBottom = jsonObject.optInt("BorderLineBottom", 0);

            mFile = "";
            String strFile = jsonObject.optString("File", "");
            if (!strFile.isEmpty()) {
                // joined with the base URL the same way as in Files
                mFile = Branding.bannerImageBaseUrl + strFile;
                if (Branding.bannerImageBaseUrl.charAt(Branding.bannerImageBaseUrl.length() - 1) != '/' && strFile.charAt(0) != '/') {
                    mFile = Branding.bannerImageBaseUrl + "/" + strFile;
                } else if (Branding.bannerImageBaseUrl.endsWith("/") && strFile.startsWith("/")) {
                    mFile = Branding.bannerImageBaseUrl + strFile.substring(1);
                }
            }

            if (jsonObject.has("BorderLineBottomColor")) {
                JSONArray color = jsonObject.getJSONArray("BorderLineBottomColor");
                mBorderLineBottomColor = new ArrayList<>();
                for (int i = 0; i < color.length(); i++) {
                    mBorderLineBottomColor.add(color.getInt(i));
                }
            }

            if (jsonObject.has("Files")) {
                JSONArray files = jsonObject.getJSONArray("Files");
                mFiles = new ArrayList<>();
                for (int i = 0; i < files.length(); i++) {
                    mFiles.add(new Files(files.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            Log.e("Json", String.valueOf(e.getMessage()));
        }
    }

    /**
     * The stored banners: the verified list when there is one, else the list as received. An
     * empty or unreadable string gives an empty list.
     */
    public static ArrayList<Banner> getBannerList() {
        ArrayList<Banner> bannerList = new ArrayList<>();
        String bannersStr = Globals.verifiedBannersArrayStr != null ? Globals.verifiedBannersArrayStr : Globals.bannersArrayStr;

        if (bannersStr == null || bannersStr.isEmpty()) {
            return bannerList;
        }

        try {
            JSONArray banners = new JSONArray(bannersStr);
            for (int i = 0; i < banners.length(); i++) {
                bannerList.add(new Banner(banners.getJSONObject(i)));
            }
        } catch (Exception e) {
            Log.e("Json", String.valueOf(e.getMessage()));
        }

        return bannerList;
    }

    /**
     * Checks the sizes of the banners' "Files" and stores the checked array with
     * Globals.setVerifiedBannersArrayStr. The screens scale a file by BannerWidth and BannerHeight,
     * so a file without a positive width and height is dropped; a banner left with no file loses
     * its "Files" and is shown from its single "File". An unreadable string stores nothing.
     */
    public static void verifyBannersSizes(Context context, String bannersArrayStr) {
        try {
            JSONArray banners = new JSONArray(bannersArrayStr);

            for (int i = 0; i < banners.length(); i++) {
                JSONObject banner = banners.getJSONObject(i);
                if (!banner.has("Files")) {
                    continue;
                }

                JSONArray files = banner.getJSONArray("Files");
                JSONArray verifiedFiles = new JSONArray();
                for (int j = 0; j < files.length(); j++) {
                    JSONObject file = files.getJSONObject(j);
                    if (file.optInt("BannerWidth", 0) > 0 && file.optInt("BannerHeight", 0) > 0) {
                        verifiedFiles.put(file);
                    }
                }

                if (verifiedFiles.length() > 0) {
                    banner.put("Files", verifiedFiles);
                } else {
                    banner.remove("Files");
                }
            }

            Globals.setVerifiedBannersArrayStr(context, banners.toString());
        } catch (Exception e) {
            Log.e("Json", String.valueOf(e.getMessage()));
        }
    }
}
