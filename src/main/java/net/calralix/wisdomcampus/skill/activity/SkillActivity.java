/*
 * Shows two fragment pages, a service list and a help list, in a ViewPager with tabs, and adds a
 * floating action menu with two publish entries. The tabs use custom views whose text is selected
 * and larger for the current page and smaller for the others. A menu choice first goes through
 * LoginCheck and then a real-name check before it opens a publish screen or offers verification.
 * onCreate must set the content view before initViews looks up views, and initEvents needs those
 * fields to be filled.
 */
package net.calralix.wisdomcampus.skill.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList;

import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.activity.SkillHelpPublishActivity;
import net.calralix.wisdomcampus.activity.SkillServicePublishActivity;
import net.calralix.wisdomcampus.activity.VerifiedActivity;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.skill.fragment.SkillHelp2Fragment;
import net.calralix.wisdomcampus.skill.fragment.SkillHelpItem2Fragment;
import net.calralix.wisdomcampus.skill.fragment.SkillService2Fragment;
import net.calralix.wisdomcampus.skill.fragment.SkillServiceItem2fragment;
import net.calralix.wisdomcampus.utils.LoginCheck;

public class SkillActivity extends BaseActivity implements SkillService2Fragment.OnFragmentInteractionListener, SkillHelp2Fragment.OnFragmentInteractionListener, SkillServiceItem2fragment.OnFragmentInteractionListener, SkillHelpItem2Fragment.OnFragmentInteractionListener {
    private ImageView ivBack;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RapidFloatingActionLayout rfaLayout;
    private RapidFloatingActionButton rfaButton;

    /**
     * Set to this in initEvents and passed to the floating menu, to the helper and to each Intent.
     */
    private Context context;

    private TabAdapter mAdapter;
    /**
     * The order must match the fragments list, with index 0 for the service page and index 1 for
     * the help page; setTabView loops over this length.
     */
    private String[] tabTitles = {"找服务", "去帮忙"};
    private List<Fragment> fragments;
    /**
     * A scratch wrapper that is reassigned every time a tab's custom view is styled; it keeps no
     * state between tabs.
     */
    private ViewHolder holder = null;

    /**
     * Built in initFloatingButton; gotoPublishPage uses it to collapse the menu.
     */
    private RapidFloatingActionHelper rfabHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill);
        initViews();
        initEvents();
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        rfaLayout = (RapidFloatingActionLayout) findViewById(R.id.floating_layout);
        rfaButton = (RapidFloatingActionButton) findViewById(R.id.floating_button);
    }

    private void initEvents() {
        // Must come before initFloatingButton, which passes context to the menu content and
        // helper.
        context = this;
        loadTabLayout();
        initFloatingButton();
        ivBack.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                finish();
            }
        });
    }

    private void loadTabLayout() {
        fragments = new ArrayList<>();
        fragments.add(SkillService2Fragment.newInstance("",""));
        fragments.add(SkillHelp2Fragment.newInstance("",""));
        mAdapter = new TabAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        // Creates one tab per adapter page with default titles; setTabView then replaces each
        // tab's view, so it must run after this call.
        tabLayout.setupWithViewPager(viewPager);
        setTabView();
        // The listener moves the pager itself with setCurrentItem, so tab clicks switch pages.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A new wrapper is made over the tab's own custom view, so the 16 and 12 text
                // sizes match the initial styling from setTabView.
                holder = new ViewHolder(tab.getCustomView());
                holder.tvTabName.setSelected(true);
                holder.tvTabName.setTextSize(16);
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                holder = new ViewHolder(tab.getCustomView());
                holder.tvTabName.setSelected(false);
                holder.tvTabName.setTextSize(12);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setTabView() {
        // getTabAt returns null past the last tab, so tabTitles must not be longer than the number
        // of pages in fragments.
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(R.layout.item_skill_tab);
            holder = new ViewHolder(tab.getCustomView());
            holder.tvTabName.setText(tabTitles[i]);
            // Only tab 0 starts selected because the pager opens on page 0.
            if (i == 0) {
                holder.tvTabName.setSelected(true);
                holder.tvTabName.setTextSize(16);
            } else {
                holder.tvTabName.setTextSize(12);
            }
        }
    }

    /**
     * Serves pages from the shared fragments list. The titles from getPageTitle are used for the
     * default tabs, and those tab views are later replaced by setTabView.
     */
    class TabAdapter extends FragmentPagerAdapter {
        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter keeps a fragment in the FragmentManager after its first
            // getItem, so this list is read only for pages not yet added.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    class ViewHolder {
        TextView tvTabName;
        public ViewHolder(View view) {
            // Looks up the title TextView inside the inflated item_skill_tab view.
            tvTabName = (TextView) view.findViewById(R.id.title);
        }

    }

    private void initFloatingButton() {
        RapidFloatingActionContentLabelList rfaContent = new RapidFloatingActionContentLabelList(context);
        // Label taps and icon taps both go to gotoPublishPage with the item's index: 0 publishes a
        // service and 1 publishes a help request.
        rfaContent.setOnRapidFloatingActionContentLabelListListener(new RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener() {
            @Override
            public void onRFACItemLabelClick(int position, RFACLabelItem item) {
                gotoPublishPage(position);
            }

            @Override
            public void onRFACItemIconClick(int position, RFACLabelItem item) {
                gotoPublishPage(position);
            }
        });

        // Insertion order sets the index that gotoPublishPage receives.
        List<RFACLabelItem> items = new ArrayList<>();
        items.add(new RFACLabelItem()
                .setLabel("发布服务")
                .setResId(R.mipmap.publish_skill_service)
                .setIconNormalColor(getResources().getColor(R.color.publish_skill_service))
                .setLabelColor(getResources().getColor(R.color.normal_font_color))
                .setLabelSizeSp(15)
                .setWrapper(0));

        items.add(new RFACLabelItem()
                .setLabel("发布求助")
                .setResId(R.mipmap.publish_skill_help)
                .setIconNormalColor(getResources().getColor(R.color.publish_skill_help))
                .setLabelColor(getResources().getColor(R.color.normal_font_color))
                .setLabelSizeSp(15)
                .setWrapper(0));


        rfaContent
                .setItems(items)
                .setIconShadowRadius(5)
                .setIconShadowColor(0xff888888)
                .setIconShadowDy(5);

        // build() links the content to the layout and button, so initViews must have run first.
        rfabHelper = new RapidFloatingActionHelper(
                context,
                rfaLayout,
                rfaButton,
                rfaContent
        ).build();
    }

    private void gotoPublishPage(final int position) {
        // The whole publish flow runs inside LoginCheck's callback.
        LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
            @Override
            public void callBack() {
                // Collapses the menu first, so it closes whether a publish screen or the dialog
                // follows.
                rfabHelper.toggleContent();
                User user = LoginCheck.getLoginedUser();
                // Only realNameStatus 1 may publish; a null user or any other status, for example
                // 0, leads to the verification dialog.
                if(user != null && user.getRealNameStatus() == 1){
                    // Any index other than 0 opens the help publish screen.
                    if(position == 0){
                        startActivity(new Intent(context, SkillServicePublishActivity.class));
                    }else{
                        startActivity(new Intent(context, SkillHelpPublishActivity.class));
                    }
                }else {

                    // The dialog is 70% of the width and cannot be dismissed with back or by
                    // tapping outside. Its positive button opens VerifiedActivity, and the
                    // negative button has no listener.
                    new CircleDialog.Builder(SkillActivity.this)
                            .setWidth(0.7f)
                            .setTitle("提示")
                            .setText("你还未实名认证，无法发布")
                            .setPositive("去认证", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(context, VerifiedActivity.class));
                                }
                            })
                            .configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    //设置按钮的字体颜色
                                    params.textColor = 0xff42abfe;
                                }
                            })
                            .setNegative("取消", null)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .show();
                }
            }
        });
    }

    /**
     * Required by all four fragment listener interfaces; it does nothing here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
