/*
 * Hosts two fragments, "my groups" and "in-group activity", in a ViewPager under a two-segment tab
 * bar. Tabs and pages are kept in step in both directions: onTabSelect moves the pager, and the
 * page-change listener moves the tab, so both always show the same index. onCreate must call
 * initViews before initEvents, because initEvents uses the pager and tab bar looked up there. The
 * group is read from the same Intent key used by the members screen.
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
import net.calralix.wisdomcampus.application.App;
import net.calralix.wisdomcampus.fragments.GroupMyActivityFragment;
import net.calralix.wisdomcampus.fragments.GroupMyGroupFragment;
import net.calralix.wisdomcampus.model.group.Group;
import net.calralix.wisdomcampus.views.CustomTitlebar;

/**
 * 群组下我的圈子和圈内动态
 */
public class GroupMyActivity extends BaseActivity implements OnTabSelectListener
        , GroupMyActivityFragment.OnFragmentInteractionListener
        , GroupMyGroupFragment.OnFragmentInteractionListener {

    SegmentTabLayout segmentTabLayout;

    private ViewPager viewPager;
    private Context mContext;
    private Group mGroup;
    private CustomTitlebar customTitlebar;
    private CommonPageViewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_my);
        initViews();
        initPramas();
        initCustomTitlebar();
        initEvents();
    }

    private void initViews() {
        segmentTabLayout = (SegmentTabLayout) findViewById(R.id.segment_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager_group_my_activity);
    }

    private void initPramas() {
        mContext = App.getContext();
        // Returns null if the Intent carries no extra under this key.
        mGroup = (Group) getIntent().getSerializableExtra("GROUP.CLASS.NAME");
    }

    private void initEvents() {
        GroupMyGroupFragment myGroup = new GroupMyGroupFragment();
        // The fragment placed in the pager is the one newInstance returns, which replaces the
        // instance made on the line above.
        myGroup = GroupMyGroupFragment.newInstance("", "");
        GroupMyActivityFragment myActivity = new GroupMyActivityFragment();
        myActivity = GroupMyActivityFragment.newInstance("","");

        // List order sets the page index: 0 is my groups and 1 is in-group activity. It must match
        // the order of mTitles.
        List<Fragment> datas = new ArrayList<>();
        datas.add(myGroup);
        datas.add(myActivity);
        mAdapter = new CommonPageViewAdapter(getSupportFragmentManager(), datas);
        viewPager.setAdapter(mAdapter);
        // Tab i is labelled with mTitles[i] and maps to page i of datas.
        String[] mTitles = {"我的圈子", "圈内动态"};
        segmentTabLayout.setTabData(mTitles);
        segmentTabLayout.setOnTabSelectListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar on the page reached by swiping.
                segmentTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Starts on page 0, the my-groups tab.
        viewPager.setCurrentItem(0);
    }

    private void initCustomTitlebar() {
        customTitlebar =(CustomTitlebar) findViewById(R.id.custom_title_bar_group_my_activity);
        customTitlebar.setTilte("我的圈子");
        customTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        // 结束当前Activity
                        finish();
                        break;
                }
            }
        });
    }

    @Override
    public void onTabSelect(int position) {
        // Selecting a tab moves the pager. onPageSelected then sets that same tab again, which
        // leaves the selection unchanged.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onTabReselect(int position) {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
