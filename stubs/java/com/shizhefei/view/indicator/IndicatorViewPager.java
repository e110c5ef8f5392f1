// Stand-in for ViewPagerIndicator (com.shizhefei.view.indicator): joins a ScrollIndicatorView to a
// ViewPager: the adapter gives each page's tab and fragment; tabs and pages follow each other.
package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class IndicatorViewPager {
    private final ScrollIndicatorView mIndicatorView;
    private final ViewPager mViewPager;

    public IndicatorViewPager(ScrollIndicatorView indicatorView, ViewPager viewPager) {
        mIndicatorView = indicatorView;
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mIndicatorView.onPageScrolled(position, positionOffset);
            }
        });
    }

    public void setAdapter(final IndicatorFragmentPagerAdapter adapter) {
        int count = adapter.getCount();
        View[] tabs = new View[count];
        for (int i = 0; i < count; i++) {
            tabs[i] = adapter.getViewForTab(i, null, mIndicatorView);
        }
        mIndicatorView.setTabs(tabs, new ScrollIndicatorView.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                mViewPager.setCurrentItem(position);
            }
        });
        mViewPager.setAdapter(new FragmentPagerAdapter(adapter.fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return adapter.getFragmentForPage(position);
            }

            @Override
            public int getCount() {
                return adapter.getCount();
            }
        });
        mIndicatorView.onPageScrolled(mViewPager.getCurrentItem(), 0);
    }

    /** Gives each page a tab view and a fragment. */
    public abstract static class IndicatorFragmentPagerAdapter {
        final FragmentManager fragmentManager;

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract Fragment getFragmentForPage(int position);
    }
}
