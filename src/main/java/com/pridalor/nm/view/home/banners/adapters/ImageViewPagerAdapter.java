/*
 * Supplies a view pager with one BannerImageFragment per banner, using a banner list and size
 * values that are set together in setBannersList. getItem picks each page's image path from the
 * banner's file list at the shared index bannerPos when that list exists, otherwise from the
 * banner's single file. If reading the banner throws, it returns a fragment built with null values
 * and -1. Because getItemPosition returns POSITION_NONE, each notifyDataSetChanged makes the pager
 * recreate every page.
 */
package com.pridalor.nm.view.home.banners.adapters;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pridalor.nm.model.Banner;
import com.pridalor.nm.view.home.banners.BannerImageFragment;

import java.util.ArrayList;
import java.util.List;

public class ImageViewPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Banner> mBannersList;
    private int  bannerHeight;
    private int bannerWidth;
    /**
     * The same index is applied to every banner's mFiles list; it is set along with the width and
     * height in setBannersList.
     */
    private int  bannerPos ;

    public ImageViewPagerAdapter(FragmentManager fm) {
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mBannersList = new ArrayList<>();
    }

    public ImageViewPagerAdapter(@NonNull FragmentManager fm, View rvBanner) {
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mBannersList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mBannersList.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {

        try {
            String bannerUrl = mBannersList.get(position).mUrl;
            int isExternal = mBannersList.get(position).mExternalWeb;

            // This stays empty if the inner lookup throws, for example when bannerPos is past the
            // end of mFiles, so the page still gets its URL and external flag.
            String bannerImagePath = "";
            //If the banner is for different sizes, use only the file specified.
            try {
                if (mBannersList.get(position).mFiles != null)
                    bannerImagePath = mBannersList.get(position).mFiles.get(bannerPos).mFile;
                else
                    bannerImagePath = mBannersList.get(position).mFile;
            }catch (Exception e) { e.printStackTrace();}
            return BannerImageFragment.newInstance(bannerImagePath,bannerUrl,isExternal,bannerWidth,bannerHeight);
        }catch (Exception e) {
            e.printStackTrace();
            // This is the fallback page when reading the banner fails, such as a position outside
            // the list; -1 stands in for the external flag.
            return BannerImageFragment.newInstance(null,null,-1,bannerWidth,bannerHeight);
        }
    }

    public void setBannersList(List<Banner> bannerList, int bannerHeight,int bannerWidth,int pos) {

        this.bannerHeight = bannerHeight;
        this.bannerWidth = bannerWidth;
        this.bannerPos = pos;

        // The list is cleared and refilled rather than reassigned, because mBannersList is final.
        mBannersList.clear();
        mBannersList.addAll(bannerList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE marks every existing page as stale, so a new banner list fully replaces
        // the old pages.
        return POSITION_NONE;
    }

}
