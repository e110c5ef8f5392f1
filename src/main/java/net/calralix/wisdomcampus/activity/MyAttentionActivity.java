/*
 * Shows two AttentionFragment pages in a ViewPager under a two-tab SegmentTabLayout; the back
 * button finishes the activity. onCreate looks up the views and sets the context, then initEvents
 * builds the fragments and adapter and links tab and page in both directions. Selecting a tab
 * moves the pager, and swiping the pager updates the highlighted tab.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.CommonPageViewAdapter;
import net.calralix.wisdomcampus.fragments.AttentionFragment;
import net.calralix.wisdomcampus.views.CustomTitlebar;

/**
 * 关注：我关注的 / 关注我的
 */
public class MyAttentionActivity extends BaseActivity
        implements AttentionFragment.OnFragmentInteractionListener {

    private Context mContext;

    private CustomTitlebar customTitleBar;
    private CommonPageViewAdapter mAdapter;

    //<editor-fold desc="Fragment 部分">
    private ViewPager viewPager;
    SegmentTabLayout segmentTabLayout;

    //</editor-fold>

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attention);

        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        segmentTabLayout = (SegmentTabLayout) findViewById(R.id.segment_tab_layout_community);
        viewPager = (ViewPager) findViewById(R.id.view_pager_community);
    }

    private void initParams() {
        mContext = this;
    }

    private void initEvents() {
        // Only iv_left is handled; taps on any other title-bar view are ignored.
        customTitleBar.setAction((view) -> {
            switch (view.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
            }
        });

        //<editor-fold desc="Fragment 初始化">
        List<Fragment> listAttention = new ArrayList<>();
        // The first page uses newInstance(2, "") and the second uses newInstance(1, ""); this list
        // order must match the tab labels set below, because tabs and pages share positions.
        AttentionFragment attentionFragment = AttentionFragment.newInstance(2, "");
        AttentionFragment attentionFragment2 = AttentionFragment.newInstance(1, "");

        listAttention.add(attentionFragment);
        listAttention.add(attentionFragment2);

        mAdapter = new CommonPageViewAdapter(getSupportFragmentManager(), listAttention);
        viewPager.setAdapter(mAdapter);
        //</editor-fold>

        //<editor-fold desc="Segment Layout 样式">
        segmentTabLayout.setTabData(new String[]{"我关注的", "关注我的"});
        // Tab-to-page direction; reselecting the current tab does nothing.
        segmentTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        //设置ViewPager左右滚动时,对应切换Tab
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page-to-tab direction, which keeps the highlighted tab matched to the page after
                // a swipe.
                segmentTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts on the first page, which matches the first tab.
        viewPager.setCurrentItem(0);
        //</editor-fold>

    }

    /**
     * Required by AttentionFragment.OnFragmentInteractionListener; the body is empty, so this
     * callback has no effect here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
