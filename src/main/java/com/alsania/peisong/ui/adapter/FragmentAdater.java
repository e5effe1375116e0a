/*
 * Supplies a pager with pages from a fixed fragment list and their tab titles from a parallel
 * array, matched index for index.
 */
package com.alsania.peisong.ui.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragmentAdater extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;
    private String[] title;

    public FragmentAdater(FragmentManager fm) {
        super(fm);
    }

    public FragmentAdater(FragmentManager fm, List<Fragment> fragments, String[] title) {
        super(fm);
        this.fragments = fragments;
        this.title = title;
    }

    public FragmentAdater(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    public int getCount() {
        // The constructors that take no list leave fragments null, which shows as zero pages.
        return fragments != null ? fragments.size(): 0;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments != null ? fragments.get(position): null;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Read with the same index as fragments, so title needs an entry for every page position.
        return title[position];
    }
}
