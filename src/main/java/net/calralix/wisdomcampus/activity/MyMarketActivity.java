/*
 * Hosts two MyMarketFragment pages, the goods the user collected (type 1) and those they published
 * (type 2), in a ViewPager under a two-segment tab bar. Choosing a tab moves the pager and swiping
 * the pager selects the matching tab, so both stay in step. The fragment list order and the tab
 * titles must line up index for index.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.CommonPageViewAdapter;
import net.calralix.wisdomcampus.fragments.MyMarketFragment;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class MyMarketActivity extends BaseActivity implements MyMarketFragment.OnFragmentInteractionListener {
    private Context mContext;
    private CustomTitlebar customTitleBar;
    /**
     * Package-private, unlike the other view fields.
     */
    SegmentTabLayout segmentTabLayout;
    private ViewPager viewPager;
    private CommonPageViewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_market);
        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar)findViewById(R.id.custom_title_bar);
        segmentTabLayout = (SegmentTabLayout) findViewById(R.id.segment_tab_layout_community);
        viewPager = (ViewPager) findViewById(R.id.view_pager_community);
    }

    private void initParams() {
        mContext = this;

    }

    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });
        // 1: 我收藏的, 2: 我发布的
        MyMarketFragment collectFragment = MyMarketFragment.newInstance(1,"");
        MyMarketFragment publishFragment = MyMarketFragment.newInstance(2,"");
        List<Fragment> mFragments = new ArrayList<>();
        mFragments.add(collectFragment);
        mFragments.add(publishFragment);
        mAdapter = new CommonPageViewAdapter(getSupportFragmentManager(),mFragments);
        viewPager.setAdapter(mAdapter);

        segmentTabLayout.setTabData(new String[]{"我收藏的","我发布的"});
        // Tab taps drive the pager; swipes reach the tab bar through the page listener below.
        segmentTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors a swiped page back onto the tab bar so the highlighted segment matches
                // the visible page.
                segmentTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Opens on the collected page, index 0.
        viewPager.setCurrentItem(0);

    }

    /**
     * Required by MyMarketFragment.OnFragmentInteractionListener; no fragment event is handled
     * here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

}
