/*
 * Feeds a ViewPager from the fragment list given at construction: page n is the fragment at index
 * n, and the page count is the list's size.
 */
package net.calralix.wisdomcampus.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager的通用Fragment适配器
 */
public class CommonPageViewAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    public CommonPageViewAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
