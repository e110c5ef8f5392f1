/*
 * Runs the campus community screen: a two-tab pager (dynamics and activities), a back button, a
 * button that opens the all-communities screen, and a publish popup menu. onCreate binds the
 * views, then initParams stores the user's school in shared preferences and creates the prompt
 * dialog, and only then does initEvents wire the tabs and buttons. Publishing goes through a login
 * check and then the popup. For activities, a signed HTTP query follows, and the society list it
 * returns decides whether the publish screen opens or a refusal toast appears.
 */
package net.calralix.wisdomcampus.community.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jiang.android.indicatordialog.IndicatorBuilder;
import com.jiang.android.indicatordialog.IndicatorDialog;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.activity.CommunityActivitiesPublishActivity;
import net.calralix.wisdomcampus.activity.CommunityAllActivity;
import net.calralix.wisdomcampus.activity.CommunityDynamicPublishActivity;
import net.calralix.wisdomcampus.community.fragment.CommunityDynamic2Fragment;
import net.calralix.wisdomcampus.course.BaseAdapter;
import net.calralix.wisdomcampus.course.BaseViewHolder;
import net.calralix.wisdomcampus.fragments.CommunityActivityFragment;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.School;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.community.SocietyUser;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 社区主界面
 */
public class CommunityActivity extends BaseActivity implements
        CommunityDynamic2Fragment.OnFragmentInteractionListener, CommunityActivityFragment.OnFragmentInteractionListener {

    /**
     * Set to this activity in initParams; the anonymous listeners and network callbacks use it as
     * the Context for intents and toasts.
     */
    Context context;

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_publish)
    ImageView ivPublish;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.fab_community)
    FloatingActionButton fabCommunity;

    private List<Fragment> fragments;
    /**
     * Titles are indexed by tab position, so their count and order must match the fragments list:
     * setTabView loops over this array and TabAdapter.getPageTitle reads it by pager position.
     */
    private String[] tabTitles = new String[]{"动态", "活动"};
    /**
     * Scratch wrapper, replaced each time a tab's custom view is styled; it carries no state
     * between calls.
     */
    private ViewHolder holder = null;

    /**
     * mNames and mICons are parallel lists: index i in each describes popup row i, and
     * getItemCount follows mNames only.
     */
    private List<String> mNames = new ArrayList<>();
    private List<Integer> mICons = new ArrayList<>();

    private User user;
    /**
     * Kept as a field so the adapter's onItemClick can dismiss the popup that holds it.
     */
    IndicatorDialog dialog;
    private PromptDialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community);
        // Binding has to come before initEvents, which dereferences the bound views straight away.
        ButterKnife.bind(this);
        initParams();
        initEvents();
    }

    private void initParams() {
        context = this;
        user = LoginCheck.getLoginedUser();
        School school = new School();
        if (user != null) {
            // A logged-in user's own school id and name are stored; without a login, id -1 and a
            // prompt name are stored instead.
            school.setId(Integer.valueOf(user.getSchoolId()));
            school.setName(user.getSchoolName());
        } else {
            school.setId(-1);
            school.setName("请选择");
        }
        // These keys are written again by loadSchool, which initEvents calls later, so the values
        // that remain are the ones loadSchool writes.
        SharedPreferenceUtils.putInt(context, "FILE_COMMUNITY_SCHOOL", "COMMUNITY_SCHOOL_ID", school.getId());
        SharedPreferenceUtils.putString(context, "FILE_COMMUNITY_SCHOOL", "COMMUNITY_SCHOOL_NAME", school.getName());
        // Created here, before any click handler exists, because checkActivitiesPermission shows
        // and dismisses it.
        promptDialog = new PromptDialog(this);
    }

    private void initEvents() {
        // Everything up to the hide at the end of loadTabLayout runs synchronously on the same
        // call, so the bar is hidden again before onCreate returns.
        progressBar.setVisibility(View.VISIBLE);
        loadTabLayout();
        loadPublish();
        loadSchool();
        fabCommunity.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, CommunityAllActivity.class);
                startActivity(intent);
            }
        });
        ivBack.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                finish();
            }
        });
    }

    /**
     * Overwrites the school preferences from initParams: with a user the same values are written
     * again, and without one the id becomes 1 with the fixed default name rather than -1.
     */
    private void loadSchool() {
        String SchoolName = "甘肃政法大学";
        int SchoolId = 1;
        if (user != null) {
            SchoolId = Integer.valueOf(user.getSchoolId());
            SchoolName = user.getSchoolName();
        }
        SharedPreferenceUtils.putInt(context, "FILE_COMMUNITY_SCHOOL", "COMMUNITY_SCHOOL_ID", SchoolId);
        SharedPreferenceUtils.putString(context, "FILE_COMMUNITY_SCHOOL", "COMMUNITY_SCHOOL_NAME", SchoolName);
    }


    /**
     * The clicked view is captured and passed on to clickMore through the callback given to
     * LoginCheck.checkLogin, so the popup can anchor its arrow to it.
     */
    private void loadPublish() {
        ivPublish.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                LoginCheck.checkLogin(context, () -> clickMore(v));
            }
        });
    }


    final void clickMore(View v) {
        // Clearing first keeps the popup at exactly two rows; without it, each click would append
        // another pair of rows.
        mNames.clear();
        mICons.clear();
        mNames.add("发布动态");
        mICons.add(R.mipmap.icon_community2_dynamic_publish);
        mNames.add("发布活动");
        mICons.add(R.mipmap.icon_community2_activity_publish);

        // A new dialog is built on every call and replaces the field. Its width is 400 and its
        // height matches the parent, and the item layout comes from getLayoutID.
        dialog = new IndicatorBuilder(this)
                .width(400)
                .height(ViewGroup.LayoutParams.MATCH_PARENT)
                .ArrowDirection(12)
                .bgColor(0xFFFFFFFF)
                .gravity(689)
                .ArrowRectage(0.9f)
                .radius(18)
                .layoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
                .adapter(new BaseAdapter() {
                    @Override
                    public void onBindView(BaseViewHolder holder, int position) {
                        TextView tv = (TextView) holder.getView(R.id.item_name);
                        tv.setText(mNames.get(position));
                        tv.setCompoundDrawablesWithIntrinsicBounds(mICons.get(position), 0, 0, 0);
                        // Only the last row hides its divider. With two rows, position 0 shows
                        // item_line and position 1 hides it; the explicit VISIBLE branch resets a
                        // holder that earlier hid it.
                        if (position == mNames.size() - 1) {
                            holder.setVisibility(R.id.item_line, View.GONE);
                        } else holder.setVisibility(R.id.item_line, View.VISIBLE);
                    }

                    @Override
                    public int getItemCount() {
                        return mNames.size();
                    }

                    @Override
                    public void onItemClick(View v, int position) {
                        super.onItemClick(v, position);
                        // Row 0 opens the dynamic publish screen at once, while row 1 starts the
                        // asynchronous permission query; the popup is dismissed in both cases.
                        if (0 == position) {
                            Intent intent = new Intent(context, CommunityDynamicPublishActivity.class);
                            startActivity(intent);
                        }
                        if (1 == position) {
                            checkActivitiesPermission();
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public boolean clickable() {
                        return true;
                    }

                    @Override
                    public int getLayoutID(int position) {
                        return R.layout.item_course_more;
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show(v);
    }

    private void checkActivitiesPermission() {
        promptDialog.showLoading("检查权限...");
        // The user is read again at click time rather than reused from initParams. If it is null,
        // an empty string replaces PARAM1 in the filter embedded in the URL path.
        user = LoginCheck.getLoginedUser();
        String url = "http://203.0.113.10/wds-zhxy-appServer/core/SocietyUser/list/SelfDefinedSearch/{\"and_=_userId.id\":\"PARAM1\",\"and_=_post\":158}/"
                .replace("PARAM1", (user != null ? user.getServiceId() : ""));
        String timestamp = System.currentTimeMillis() + "";
        // The signature is the MD5 of the timestamp joined with a fixed suffix. Both values are
        // sent as query parameters, so the server receives the timestamp that was signed.
        String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");

        Logger.i("检查我发布社团活动的权限：" + url + "?sign=" + sign + "&timestamp=" + timestamp);

        OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) {
                        // Returns one converted community per SocietyUser row. A null body leaves
                        // str null, for which Gson returns null, so the result is an empty list; a
                        // parse failure is rethrown as a RuntimeException.
                        List<Object> communityList = new ArrayList<>();
                        try {
                            String str = null;
                            if (response.body() != null) {
                                str = response.body().string();
                            }
                            Logger.i("我的社团返回值：" + str);
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<SocietyUser>>() {
                            }.getType();
                            List<SocietyUser> comlist = gson.fromJson(str, type);

                            if (null != comlist && comlist.size() > 0) {
                                for (SocietyUser society : comlist) {
                                    communityList.add(ConverntUtils.converntCommunity(society.getSocietyId()));
                                }
                            }
                            return communityList;
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The loading prompt must be dismissed on this path as well, or it would
                        // stay on screen after a failed request.
                        promptDialog.dismissImmediately();
                        Toast.makeText(context, "服务器开小差了，请稍后重试", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        promptDialog.dismissImmediately();
                        // The list built in parseNetworkResponse is an ArrayList, which is what
                        // makes the Serializable cast for the intent extra succeed.
                        List<?> communitys = (List<?>) response;
                        // A non-empty list, meaning the user holds a matching society role, opens
                        // the publish screen with those communities; an empty list shows the
                        // admin-only toast.
                        if (null != communitys && communitys.size() > 0) {

                            Intent intent = new Intent(context, CommunityActivitiesPublishActivity.class);
                            intent.putExtra("CommunityActivitiesPublishActivity_COMMUNITYS", (Serializable) communitys);
                            startActivity(intent);
                        } else {
                            Toast.makeText(context, "只有社团管理员才能发布活动", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }


    private void loadTabLayout() {

        // List order fixes tab order: index 0 is the dynamic fragment and index 1 the activity
        // fragment, matching tabTitles.
        fragments = new ArrayList<>();
        fragments.add(CommunityDynamic2Fragment.newInstance());
        fragments.add(CommunityActivityFragment.newInstance());

        TabAdapter tabAdapter = new TabAdapter(getSupportFragmentManager());
        viewPager.setAdapter(tabAdapter);
        // 将TabLayout和ViewPager进行关联，让两者联动起来
        tabLayout.setupWithViewPager(viewPager);
        // Must run after setupWithViewPager, because that call creates the tabs from the adapter's
        // page count; before it, getTabAt returns null for both positions.
        setTabView();
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab enlarges its label to 16 and marks it selected, while
                // unselecting shrinks it back to 12. Tabs without a custom view are skipped.
                if (tab.getCustomView() != null) {
                    holder = new ViewHolder(tab.getCustomView());
                    holder.tvTabName.setSelected(true);
                    holder.tvTabName.setTextSize(16);
                    viewPager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    holder = new ViewHolder(tab.getCustomView());
                    holder.tvTabName.setSelected(false);
                    holder.tvTabName.setTextSize(12);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Replaces each tab's view with item_community_tab and fills in its title. The first tab
     * starts selected at size 16, matching the pager's initial page 0, and the others start at 12.
     */
    private void setTabView() {
        // 将对应的自定义名称加载进来
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.item_community_tab);
                if (tab.getCustomView() != null) {
                    holder = new ViewHolder(tab.getCustomView());
                    holder.tvTabName.setText(tabTitles[i]);
                    // 默认选中第一个
                    if (i == 0) {
                        holder.tvTabName.setSelected(true);
                        holder.tvTabName.setTextSize(16);
                    } else {
                        holder.tvTabName.setTextSize(12);
                    }
                }
            }
        }
    }

    /**
     * Serves pages straight from the fragments list, so getCount is 2 and positions 0 and 1 map to
     * the same indexes in fragments and tabTitles.
     */
    class TabAdapter extends FragmentPagerAdapter {

        private TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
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

    // 自定义的tab选项布局
    class ViewHolder {

        /**
         * Looked up by id R.id.title inside the tab's custom view; it holds the label whose text,
         * selection and size are changed.
         */
        TextView tvTabName;

        private ViewHolder(View itemView) {
            tvTabName = (TextView) itemView.findViewById(R.id.title);
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
