/*
 * Supplies a ViewPager2 with a fixed set of fragments built by the caller: the constructor copies
 * them into its own list, createFragment returns the stored instance at a position, and
 * getItemCount is that list's size.
 */
package com.pridalor.nm.view.events.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

public class PagerEventsViewAdapter extends FragmentStateAdapter {
    private final ArrayList<Fragment> listFragments = new ArrayList<>();

    public PagerEventsViewAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, ArrayList<Fragment> fragments) {
        super(fragmentManager, lifecycle);

        listFragments.clear();
        listFragments.addAll(fragments);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return listFragments.get(position);
    }

    @Override
    public int getItemCount() {
        return listFragments.size();
    }
}
