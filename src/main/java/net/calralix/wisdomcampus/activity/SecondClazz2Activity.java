/*
 * Shows the logged-in user's activity count and score and their other count and score, above a
 * two-tab pager with an activity fragment and an award fragment. onCreate finds the views, then
 * initEvents makes the title bar's left icon close the screen, starts loadScore and builds the
 * pager. loadScore sends one signed GET with the encrypted user id. When the parsed
 * CommunityScoreAndCount is non-null, it fills the four text views; on a network error it shows a
 * toast. Listeners in both directions keep the tab strip and the pager on the same page.
 */
package net.calralix.wisdomcampus.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.fragments.SecondClazzActivityFragment;
import net.calralix.wisdomcampus.fragments.SecondClazzRewardFragment;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.community.CommunityScoreAndCount;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

public class SecondClazz2Activity extends BaseActivity implements SecondClazzActivityFragment.OnFragmentInteractionListener,
SecondClazzRewardFragment.OnFragmentInteractionListener {

    private CustomTitlebar customTitleBar;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Created in initEvents; it holds the two fragment instances built there.
     */
    private SecondClazzPagerAdapter adapter;
    private TextView tvActivityCount;
    private TextView tvActivityScore;
    private TextView tvOtherCount;
    private TextView tvOtherScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_clazz2);
        // initViews must come first, because initEvents and the score callback write into the
        // views it finds.
        initViews();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tvActivityCount = (TextView) findViewById(R.id.tv_activity_count);
        tvActivityScore = (TextView) findViewById(R.id.tv_activity_score);
        tvOtherCount = (TextView) findViewById(R.id.tv_other_count);
        tvOtherScore = (TextView) findViewById(R.id.tv_other_score);
    }

    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left){
                    finish();
                }
            }
        });

        // The request is asynchronous, so the pager is built at once and the totals appear
        // whenever the response arrives.
        loadScore();

        /**
         * adapter
         */
        SecondClazzActivityFragment secondClazzActivityFragment =
                SecondClazzActivityFragment.newInstance("","");
        SecondClazzRewardFragment secondClazzRewardFragment = SecondClazzRewardFragment.newInstance("","");
        // The list order sets the tab positions: 0 is the activity fragment and 1 is the award
        // fragment.
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(secondClazzActivityFragment);
        fragments.add(secondClazzRewardFragment);

        // Titles are looked up by the same position as the fragments, so this array needs at least
        // as many entries as the list, in the same order.
        String[] titles = {"活动","获奖"};
        adapter = new SecondClazzPagerAdapter(getSupportFragmentManager(),fragments,titles);
        viewPager.setAdapter(adapter);
        // setViewPager builds the tabs from the adapter's page titles.
        tabLayout.setViewPager(viewPager);
        // Selecting a tab moves the pager; reselecting the current tab does nothing.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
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
                // Swiping the pager moves the tab indicator, the reverse of the tab listener
                // above.
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens on the first tab, the activity fragment.
        viewPager.setCurrentItem(0);
    }

    private void loadScore() {
        User loginedUser = LoginCheck.getLoginedUser();
        // The timestamp is used both in the signature and as its own parameter, so both come from
        // this one value.
        String str = "" + System.currentTimeMillis();
        // The encrypted access token with every '%' replaced by '-'.
        String token = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        // MD5 of the timestamp, the raw access token and a constant suffix, concatenated in that
        // order.
        String sign = Md5Code.createMd5Code(str + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        // Only the user's service id is sent, as a quoted JSON string.
        String params = "{\"userId\":{\"id\":\"" + loginedUser.getServiceId() + "\"}}";
        Logger.i("获取活动次数和总分" + params);
        String encrypt = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        OkHttpUtils
                .get()
                .url("http://203.0.113.10/wds-zhxy-appServer/zhxyapp/society/SocietyActivity/SecondClassRoom/my")
                .addParams("sign", sign)
                .addParams("accessToken", token)
                .addParams("timestamp", str)
                .addParams("params", encrypt)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        Gson gson = new Gson();
                        String json = response.body().string().trim();
                        // An empty body or an unparsable result gives null, and onResponse then
                        // leaves the text views unchanged.
                        if (!StringUtils.isNullOrEmpty(json)) {
                            Logger.i(json);
                            CommunityScoreAndCount communityScoreAndCount = gson.fromJson(json, CommunityScoreAndCount.class);
                            if (communityScoreAndCount != null) {
                                return communityScoreAndCount;
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        e.printStackTrace();
                        // On failure the text views keep whatever they showed before.
                        Toast.makeText(SecondClazz2Activity.this, "获取活动次数和总分失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Object o, int i) {
                        CommunityScoreAndCount communityScoreAndCount = (CommunityScoreAndCount) o;
                        if (communityScoreAndCount != null) {
                            // Each number gets a unit suffix; for example, activeTotal 3 and
                            // activeScore 12 display as "3 次" and "12 分".
                            tvActivityCount.setText(communityScoreAndCount.getActiveTotal() + " 次");
                            tvActivityScore.setText(communityScoreAndCount.getActiveScore() + " 分");
                            tvOtherCount.setText(communityScoreAndCount.getOtherTotal() + " 次");
                            tvOtherScore.setText(communityScoreAndCount.getOtherScore() + " 分");
                        }
                    }
                });
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Pages come from the prebuilt list instead of new instances, so getItem returns the same
     * fragment objects each time.
     */
    private class SecondClazzPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> mFragments;
        String[] mTitles;
        public SecondClazzPagerAdapter(FragmentManager fm,List<Fragment> fragments,String[] titles) {
            super(fm);
            mFragments = fragments;
            mTitles = titles;
        }

        @Override
        public int getCount() {
            // Two pages here, one for each fragment added in initEvents.
            return mFragments.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        /**
         * With an empty body, the superclass never detaches a page that leaves the pager's range,
         * so both fragments keep their views.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
