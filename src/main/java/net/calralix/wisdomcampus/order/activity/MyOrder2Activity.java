/*
 * Shows the user's orders on two pages, "bought" and "sold", each a fragment inside a
 * NoSlideViewPager. A segmented tab bar above the pager picks the page. Two listeners keep the tab
 * bar and the pager in step: choosing a tab moves the pager, and a page change selects the
 * matching tab. The back icon in the title bar closes the screen.
 */
package net.calralix.wisdomcampus.order.activity;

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
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.adapter.CommonPageViewAdapter;
import net.calralix.wisdomcampus.order.fragment.PurchasedFragment;
import net.calralix.wisdomcampus.order.fragment.SelledFragment;
import net.calralix.wisdomcampus.views.CustomTitlebar;
import net.calralix.wisdomcampus.views.NoSlideViewPager;

/**
 * @description 二版我的订单页面
 */
public class MyOrder2Activity extends BaseActivity implements PurchasedFragment.OnFragmentInteractionListener,
        SelledFragment.OnFragmentInteractionListener {

    private SegmentTabLayout tabLayout;
    private NoSlideViewPager viewPager;
    private CommonPageViewAdapter mAdapter;
    private CustomTitlebar customTitleBar;
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order2);

        initViews();
        initEvents();
    }

    private void initViews() {
        customTitleBar = findViewById(R.id.custom_title_bar);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        context = this;
    }

    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId()==R.id.iv_left) {
                    finish();
                }
            }
        });

        // Both fragments are created with empty arguments. The list order fixes the page indices,
        // 0 for PurchasedFragment and 1 for SelledFragment, and this must match the order of the
        // tab labels set just below.
        PurchasedFragment purchasedFragment = PurchasedFragment.newInstance("","");
        SelledFragment selledFragment = SelledFragment.newInstance("","");
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(purchasedFragment);
        fragments.add(selledFragment);
        mAdapter = new CommonPageViewAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(mAdapter);

        //初始化列表字段
        tabLayout.setTabData(new String[]{"我购买的","我售出的"});

        //tab选择监听
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tab index maps straight to page index; for example, tapping "我售出的" (tab 1) shows
                // SelledFragment.
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        //viewpager监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The reverse mapping, so the highlighted tab follows the page even when the page
                // is changed in code.
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens on page 0, the purchased-orders list.
        viewPager.setCurrentItem(0);

    }

    /**
     * Both fragment listener interfaces declare this same onFragmentInteraction(Uri) method, so
     * this one empty body satisfies both.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
