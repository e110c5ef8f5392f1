/*
 * Shows a two-page pager holding SkillServiceFragment and SkillHelpFragment, with a floating menu
 * for publishing a service or a help request. onCreateView finds the views, shows the progress bar
 * and creates the prompt dialog. loadData then runs initEvents, which sets the pager adapter,
 * keeps the tab strip and pager in step, builds the menu and hides the progress bar. Because
 * initEvents uses the views found in initViews, loadData must not run before onCreateView. Each
 * menu click goes through LoginCheck first, then either opens a publish screen or shows a
 * real-name verification dialog.
 */
package net.calralix.wisdomcampus.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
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

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.SkillHelpPublishActivity;
import net.calralix.wisdomcampus.activity.SkillServicePublishActivity;
import net.calralix.wisdomcampus.activity.VerifiedActivity;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class SkillSquareFragment extends BaseLazyLoadFragment {
    /**
     * Bundle keys under which newInstance stores its two strings and from which onCreate reads
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set from getActivity in onCreate and used later as the Context for intents, the menu content
     * and LoginCheck.
     */
    private Context context;

    private CustomTitlebar customTitlebar;
    private ProgressBar progressBar;

    private RapidFloatingActionLayout rfaLayout;
    private RapidFloatingActionButton rfaButton;
    /**
     * Assigned at the end of initFloatingButton; the click callbacks call toggleContent on it, and
     * the menu cannot be clicked until it has been built.
     */
    private RapidFloatingActionHelper rfabHelper;

    SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;
    private ServicePagerAdapter mAdapter;

    private PromptDialog promptDialog;
    private OnFragmentInteractionListener mListener;

    /**
     * Puts both strings in the arguments bundle, so they are kept when Android re-creates the
     * fragment and onCreate can restore them.
     */
    public static SkillSquareFragment newInstance(String param1, String param2) {
        SkillSquareFragment fragment = new SkillSquareFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as with the no-argument constructor, both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // onAttach has already run at this point, so getActivity returns the host.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_skill_square, container, false);
        initViews(view);
        // Stays visible until initEvents finishes building the pager and the menu.
        progressBar.setVisibility(View.VISIBLE);
        initParams();
        return view;
    }


    /**
     * Only looks the views up; no adapter or listener is set here, so the pager, tabs and menu
     * stay empty until initEvents runs.
     */
    private void initViews(View view){
        progressBar = view.findViewById(R.id.progress_bar);
        customTitlebar = view.findViewById(R.id.custom_title_bar_service_fragment); // 标题栏

        slidingTabLayout = view.findViewById(R.id.segment_tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
        rfaLayout = view.findViewById(R.id.floating_layout);
        rfaButton = view.findViewById(R.id.floating_button);

    }

    private void initParams(){
        promptDialog = new PromptDialog(getActivity());
    }

    /**
     * Builds the page content on demand: two child fragments, a pager adapter, two-way tab and
     * pager syncing, then the floating menu.
     */
    private void initEvents() {
        isLoaded = true;
        SkillServiceFragment fragment1 = SkillServiceFragment.newInstance("", "");
        SkillHelpFragment fragment2 = SkillHelpFragment.newInstance("", "");

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(fragment1);
        fragments.add(fragment2);

        // Matched by index to the fragments list, so the first title labels the service page and
        // the second labels the help page; ServicePagerAdapter reads both by the same position, so
        // the two must stay the same length.
        String[] titles = new String[]{"找服务","去帮忙"};
        // The child fragment manager keeps the two pages nested under this fragment rather than
        // under the activity.
        mAdapter = new ServicePagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(mAdapter);
        slidingTabLayout.setViewPager(viewPager);

        // A tab tap moves the pager, and the page listener below moves the tab; for example,
        // swiping to page 1 calls setCurrentTab(1).
        slidingTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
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
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                slidingTabLayout.setCurrentTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Opens on the service page.
        viewPager.setCurrentItem(0);

        initFloatingButton();
        progressBar.setVisibility(View.GONE);
    }

    // 悬浮菜单
    private void initFloatingButton() {
        // 下面是Item的样式
        RapidFloatingActionContentLabelList labelList = new RapidFloatingActionContentLabelList(context);
        // The icon and label handlers below hold the same code, so a change to one must be copied
        // to the other.
        labelList.setOnRapidFloatingActionContentLabelListListener(new RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener() {
            @Override
            public void onRFACItemIconClick(int position, RFACLabelItem item) {
                LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        // Collapses the expanded menu before navigating or showing the dialog.
                        rfabHelper.toggleContent();
                        User loggedUser = LoginCheck.getLoginedUser();

                        // A null user, or a real-name status other than 1, leads to the
                        // verification dialog instead of a publish screen.
                        if(loggedUser!=null&&loggedUser.getRealNameStatus()==1){
                            // position is the index in labelItems: 0 is the publish-service item
                            // and 1 is the publish-help item.
                            if(position==0){
                                // 发布服务
                                startActivity(new Intent(context, SkillServicePublishActivity.class));
                            }else{
                                // 发布求助
                                startActivity(new Intent(context, SkillHelpPublishActivity.class));
                            }
                        }else{
                            // A dialog 70% of the screen wide that neither the back key nor an
                            // outside touch can dismiss, so the user must press a button; the
                            // positive button opens VerifiedActivity, and the negative one has no
                            // listener and only closes the dialog.
                            new CircleDialog.Builder(getActivity())
                                    .setWidth(0.7f)
                                    .setTitle("提示")
                                    .setText("你还未实名认证，无法发布")
                                    .setPositive("去认证", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // 去实名认证
                                            startActivity(new Intent(context, VerifiedActivity.class));
                                        }
                                    })
                                    .configPositive(new ConfigButton() {
                                        @Override
                                        public void onConfig(ButtonParams params) {
                                            params.textColor = 0xff42abfe;
                                        }
                                    })
                                    .setNegative("取消",null)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .show();
                        }
                    }
                });
            }

            @Override
            public void onRFACItemLabelClick(int position, RFACLabelItem item) {
                // Same login, real-name check and routing as the icon click.
                LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        rfabHelper.toggleContent();
                        User loggedUser = LoginCheck.getLoginedUser();

                        if(loggedUser!=null&&loggedUser.getRealNameStatus()==1){
                            if(position==0){
                                // 发布服务
                                startActivity(new Intent(context, SkillServicePublishActivity.class));
                            }else{
                                // 发布求助
                                startActivity(new Intent(context, SkillHelpPublishActivity.class));
                            }
                        }else{
                            new CircleDialog.Builder(getActivity())
                                    .setWidth(0.7f)
                                    .setTitle("提示")
                                    .setText("你还未实名认证，无法发布")
                                    .setPositive("去认证", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // 去实名认证
                                            startActivity(new Intent(context, VerifiedActivity.class));
                                        }
                                    })
                                    .configPositive(new ConfigButton() {
                                        @Override
                                        public void onConfig(ButtonParams params) {
                                            params.textColor = 0xff42abfe;
                                        }
                                    })
                                    .setNegative("取消",null)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .show();
                        }
                    }
                });
            }
        });
        // The order items are added here sets the position values the click handlers check.
        List<RFACLabelItem> labelItems = new ArrayList<>();
        labelItems.add(new RFACLabelItem()
                .setLabel("发布服务")
                .setResId(R.mipmap.publish_skill_service)
                .setIconNormalColor(getResources().getColor(R.color.publish_skill_service))
                .setLabelColor(getResources().getColor(R.color.normal_font_color))
                .setLabelSizeSp(15)
                .setWrapper(0)
        );
        labelItems.add(new RFACLabelItem()
                .setLabel("发布求助")
                .setResId(R.mipmap.publish_skill_help)
                .setIconNormalColor(getResources().getColor(R.color.publish_skill_help))
                .setLabelColor(getResources().getColor(R.color.normal_font_color))
                .setLabelSizeSp(15)
                .setWrapper(0)
        );

        labelList.setItems(labelItems)
                .setIconShadowRadius(5) //dp
                .setIconShadowColor(0xff888888)
                .setIconShadowDy(5); //dp

        // build() connects layout, button and label content into the working menu whose helper the
        // clicks use.
        rfabHelper = new RapidFloatingActionHelper(
                context,
                rfaLayout,
                rfaButton,
                labelList
        ).build();
    }

    /**
     * Forwards the Uri to the host only while it is attached; after onDetach clears mListener this
     * does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface makes attachment fail with a
        // RuntimeException that names the context.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference keeps onButtonPressed from calling a detached activity.
        mListener = null;
    }

    /**
     * The base-class hook; all pager and menu setup happens through here.
     */
    @Override
    protected void loadData() {
        initEvents();
    }

    /**
     * Serves the fragments created in initEvents, in list order, with titles taken from the same
     * position.
     */
    private class ServicePagerAdapter extends FragmentPagerAdapter {
        List<Fragment> mFragments;
        String[] mTitles;
        public ServicePagerAdapter(FragmentManager fm, List<Fragment> fragments,String[] titles) {
            super(fm);
            mFragments = fragments;
            mTitles = titles;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position beyond the titles array throws ArrayIndexOutOfBoundsException.
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in initEvents rather than creating a new one on each
            // call.
            return mFragments.get(position);
        }

        // 不销毁页面，保留已加载的Fragment
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
