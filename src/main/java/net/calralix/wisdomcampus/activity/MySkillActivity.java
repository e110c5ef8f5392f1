/*
 * Hosts two fragments, MySkillServiceFragment and MySkillHelpFragment, in a ViewPager under a
 * two-segment tab bar. onCreate binds the views, then initEvents wires the back arrow, builds the
 * pager adapter and keeps the tab and page selection in sync in both directions.
 */
package net.calralix.wisdomcampus.activity;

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
import net.calralix.wisdomcampus.fragments.MySkillHelpFragment;
import net.calralix.wisdomcampus.fragments.MySkillServiceFragment;
import net.calralix.wisdomcampus.views.CustomTitlebar;

/**
 * Implements both fragments' listener interfaces; the one onFragmentInteraction below serves both
 * and does nothing.
 */
public class MySkillActivity extends BaseActivity implements MySkillServiceFragment.OnFragmentInteractionListener, MySkillHelpFragment.OnFragmentInteractionListener {

    CustomTitlebar customTitleBar;


    SegmentTabLayout segmentTabLayout;
    ViewPager viewPager;
    private CommonPageViewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_skill);
        initViews();
        // initParams is empty, so the order that matters is initViews before initEvents.
        initParams();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        segmentTabLayout = (SegmentTabLayout) findViewById(R.id.segment_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
    }

    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {


            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });


        MySkillServiceFragment fragment1 = MySkillServiceFragment.newInstance("", "");
        MySkillHelpFragment fragment2 = MySkillHelpFragment.newInstance("", "");

        // List order fixes the page indexes: 0 is the service fragment and 1 is the help fragment,
        // matching the titles array order.
        List<Fragment> list = new ArrayList<Fragment>();
        list.add(fragment1);
        list.add(fragment2);

        mAdapter = new CommonPageViewAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(mAdapter);

        String[] titles = {"我的服务", "我的求助"};
        segmentTabLayout.setTabData(titles);
        // Tab taps move the pager and swipes move the tab; both sides use the same index, so
        // titles and list must stay the same length and order.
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
                segmentTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Opens on the service page.
        viewPager.setCurrentItem(0);
    }

    private void initParams() {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
