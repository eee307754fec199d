package com.pridalor.nm.model;

import android.util.Log;

import com.pridalor.nm.helper.Branding;

import org.json.JSONObject;

/**
 * <b>Files is the model of a banner image</b><br>
 * Usage:<br>
 * You need to pass banner image json object to construct Files
 */
public class Files {
	public String mFile;
	public int mBannerWidth;
	public int mBannerHeight;
	public int index;
	/**
	 * Missing keys give "" for mFile and 0 for the numbers. A JSON error is logged and leaves the
	 * later fields at their Java defaults.
	 */
	public Files(JSONObject jsonObject) {
		super();
		try{
			if(jsonObject.has("File")){
				String strFile = jsonObject.getString("File");
				// Base "img/" and "a.png" give "img/a.png" here.
				mFile = Branding.bannerImageBaseUrl+strFile;
				// join base URL and file name with exactly one separator
				if(Branding.bannerImageBaseUrl.charAt(Branding.bannerImageBaseUrl.length()-1) != '/' && strFile.charAt(0)!='/'){
					mFile = Branding.bannerImageBaseUrl+"/"+strFile;
				}
				else if(Branding.bannerImageBaseUrl.endsWith("/") && strFile.startsWith("/")){
					mFile = Branding.bannerImageBaseUrl+strFile.substring(1);
				}
			
			}
			else {
				mFile = "";
			}
			
			if(jsonObject.has("BannerWidth")){
				mBannerWidth = jsonObject.getInt("BannerWidth");
			}
			else {
				mBannerWidth = 0;
			}
			if(jsonObject.has("BannerHeight")){
				mBannerHeight = jsonObject.getInt("BannerHeight");
			}
			else {
				mBannerHeight = 0;
			}
			if(jsonObject.has("Index")){
				index = jsonObject.getInt("Index");
			}
			else {
				index = 0;
			}
			
		}
		catch (Exception e) {
			Log.e("Json", e.getMessage());
		}
	}
	
	/**
	 * Compares file, banner height and banner width.
	 * @param other(Files)
	 */
	public boolean equals(Files other)
	{
		if (!mFile.equals(other.mFile))
			return false;
		else if (mBannerHeight != other.mBannerHeight)
			return false;
		else if (mBannerWidth != other.mBannerWidth)
			return false;

		return true;
	}
	
	
	
}
