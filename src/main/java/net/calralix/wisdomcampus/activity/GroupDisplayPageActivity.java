/*
 * Shows one group's profile page: a header with the group's icon, name, description and a join
 * button, above a pager of two fragments that share a collapsing header. onCreate makes the status
 * bar translucent, then calls initViews, initPramas and initEvents in that order. Views must be
 * bound before initPramas fills them, and the Group must be read from the intent before initEvents
 * hands it to the fragments and the two signed HTTP requests. The member list request hides the
 * join button if the current user is already a member. A successful join request also hides it,
 * adds the user to the local member list and registers a push tag for the group.
 */
package net.calralix.wisdomcampus.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.widget.HeaderViewPager;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.fragments.GroupShowActivityFragment;
import net.calralix.wisdomcampus.fragments.GroupShowDynamicFragment;
import net.calralix.wisdomcampus.fragments.HeaderViewPagerFragment;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.SchoolBaseUser;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.group.Circle;
import net.calralix.wisdomcampus.model.group.CircleUser;
import net.calralix.wisdomcampus.model.group.Group;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.GlideCircleTransform;
import net.calralix.wisdomcampus.utils.JPushUtils;
import net.calralix.wisdomcampus.utils.ScrollHeadViewUtils;
import net.calralix.wisdomcampus.utils.SystemBarTintManager;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

public class GroupDisplayPageActivity extends AppCompatActivity implements GroupShowDynamicFragment.OnFragmentInteractionListener
        , GroupShowActivityFragment.OnFragmentInteractionListener {

    private ImageView mIcon;
    private TextView mName;
    private TextView mNum;
    private TextView mDesc;
    private Button mJoin;
    protected SystemBarTintManager tintManager;


    private HeaderViewPager scrollableLayout;
    private ViewPager viewPager;

    /**
     * Pages of the ViewPager, indexed by position; the adapter, the page listener and the scroll
     * container all read this list.
     */
    public List<HeaderViewPagerFragment> fragments;
    private ContentAdapter mAdapter;
    /**
     * Group received through the intent extra; its member list is replaced with an empty list in
     * initPramas so that fetched members and a new join both append to it.
     */
    private Group mGroup;
    private TabLayout tabLayout;
    private TextView title;
    private View toolbarBg;
    private RelativeLayout toolbar;
    private ImageView back;

    private Context mContext;
    private User host;
    private View status_bar_fix;
    public boolean belongCurrentGroup = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_display_page);
        // FLAG_TRANSLUCENT_STATUS exists only from KITKAT, so older devices keep an opaque status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }

        // A transparent tint lets the header content show through the status bar area.
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(android.R.color.transparent);


        initViews();
        initPramas();
        initEvents();


    }

    /**
     * Sets or clears only the translucent-status bit, leaving other window flags as they were; the
     * attributes must be written back with setAttributes to take effect.
     */
    @SuppressLint("NewApi")
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    private void initViews() {
        mIcon = (ImageView) findViewById(R.id.image_view_portrait_group_display_activity);
        mName = (TextView) findViewById(R.id.text_view_name_group_display_activity);
        mNum = (TextView) findViewById(R.id.text_view_num_group_display_activity);
        mDesc = (TextView) findViewById(R.id.text_view_desc_group_display_avtivity);
        mJoin = (Button) findViewById(R.id.btn_join_group_display_activity);
        scrollableLayout = (HeaderViewPager) findViewById(R.id.scrollableLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager_group_display_activity);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        toolbarBg = toolbar.findViewById(R.id.bg);
        back = (ImageView) toolbar.findViewById(R.id.back);
        title = (TextView) toolbar.findViewById(R.id.title);
        status_bar_fix = findViewById(R.id.status_bar_fix);

        // The spacer is sized to the status bar height so the toolbar sits below it; its alpha
        // later follows the scroll position.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScrollHeadViewUtils.getStatusHeight(this));
        status_bar_fix.setLayoutParams(layoutParams);
    }


    private void initPramas() {

        host = UserManager.getInstance().getHost();
        mContext = this;
        // The extra must be present under this key, since mGroup is dereferenced on the next line.
        mGroup = (Group) getIntent().getSerializableExtra("GROUP.CLASS.NAME");
        mGroup.setMembers(new ArrayList<User>());
        mName.setText(mGroup.getName());
        mDesc.setText(mGroup.getDesc());

        // The icon is cropped to a circle, and the loading image is used both while loading and on
        // error.
        Glide.with(mContext).load(mGroup.getIcon())
                .transform(new GlideCircleTransform(mContext))
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.loading)
                .crossFade()
                .into(mIcon);

        // toolbar background, title and status bar start fully transparent
        toolbarBg.setAlpha(0);
        title.setAlpha(0);
        title.setText(mGroup.getName());

        status_bar_fix.setAlpha(0);
    }

    private void initEvents() {
        // Builds the pager and fragments first; they receive mGroup, so initPramas must already
        // have run.
        initHeadView();

        mIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen with the same Group under the same extra key.
                Intent intent = new Intent(mContext, GroupDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("GROUP.CLASS.NAME", mGroup);
                intent.putExtras(bundle);
                GroupDisplayPageActivity.this.startActivity(intent);
            }
        });

        mJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Request signing: the timestamp is the current time in milliseconds as text, and
                // sign is the MD5 of timestamp + raw access token + a fixed suffix. The token
                // itself is sent encrypted, with '%' characters replaced by '-'.
                String timestamp = new Date().getTime() + "";
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                String ss = timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER";
                String sign = Md5Code.createMd5Code(ss);

                // The body holds only ids: the host's serviceId as the user and the group's id as
                // the circle.
                CircleUser circleUser = new CircleUser();
                SchoolBaseUser schoolBaseUser = new SchoolBaseUser();
                schoolBaseUser.setId(host.getServiceId());
                Circle c = new Circle();
                c.setId(mGroup.getId());
                circleUser.setUserId(schoolBaseUser);
                circleUser.setCircleId(c);

                String data = new Gson().toJson(circleUser);

                String baseUrl = "http://203.0.113.10/wds-zhxy-appServer/core/CircleUser/create";
                // Query parameters are appended by hand without URL encoding; the logged line
                // below shows only the base URL and the body.
                String url = baseUrl + "?sign=" + sign + "&accessToken=" + accessToken + "&timestamp=" + timestamp;
                Logger.i("加入圈子url：" + baseUrl + " <====> body:" + data);

                OkHttpUtils.postString().url(url).content(data).build().execute(new Callback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {

                        return new Gson().fromJson(response.body().string().trim(), ReturnMsg.class);
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnMsg returnMsg = (ReturnMsg) response;
                        // A missing result or success == false counts as failure; the button stays
                        // visible so the user can try again.
                        if (returnMsg == null || !returnMsg.success) {
                            Toast.makeText(mContext, "加入失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mJoin.setVisibility(View.GONE);
                        Toast.makeText(mContext, "您已经加入本圈子", Toast.LENGTH_SHORT).show();

                        // Keeps the local member list in step with the server by adding the
                        // current user.
                        if (mGroup.getMembers() != null) {
                            mGroup.getMembers().add(host);
                        } else {
                            List<User> members = new ArrayList<>();
                            members.add(host);
                            mGroup.getMembers().addAll(members);
                        }

                        // Tag is "cir_" followed by the group id, e.g. id 12 gives "cir_12", so
                        // this device receives pushes sent to that tag.
                        String name = "cir_" + mGroup.getId(); //要设置的标签名称
                        JPushUtils jPushUtils = new JPushUtils(mContext);
                        jPushUtils.setJPushTags(name);
                    }
                });

            }
        });

        initGroupMembers();


    }

    private void initGroupMembers() {

        // The search filter is JSON embedded in the path; PARAM1 is replaced with the group id,
        // e.g. id 7 gives {"and_=_circleId":"7"}.
        String url = "http://203.0.113.10/wds-zhxy-appServer/core/CircleUser/list/SelfDefinedSearch/{\"and_=_circleId\":\"PARAM1\"}";
        url = url.replace("PARAM1", "" + mGroup.getId());

        String timestamp = new Date().getTime() + "";
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String ss = timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER";
        String sign = Md5Code.createMd5Code(ss);

        Logger.i("获取圈子成员url：" + url);

        // Same three signing values as the join request, passed here as query parameters.
        OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .build().execute(new Callback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {

                return parseResponse(response);
            }

            @Override
            public void onResponse(Object response, int id) {

                // The cast holds because parseResponse always returns a List<User>.
                List<User> list = (List<User>) response;
                // Fetched members are appended to mGroup's list, and the join button is hidden as
                // soon as any of them has the host's serviceId.
                if (list != null && list.size() > 0) {
                    mGroup.getMembers().addAll(list);
                    for (User u : list) {
                        if (u.getServiceId().equals(host.getServiceId())) {
                            mJoin.setVisibility(View.GONE);
                        }
                    }
                }

            }
        });

    }

    /**
     * Reads the body, parses it as a JSON array of CircleUser and converts each entry with its
     * post into a User. A null or empty array gives an empty list, and any read or parse failure
     * is rethrown wrapped in a RuntimeException.
     */
    private Object parseResponse(Response response) {

        List<User> data = new ArrayList<>();

        try {
            String resp = response.body().string().trim();
            Logger.i("获取圈子成员返回值：" + resp);
            List<CircleUser> circleUserList = new Gson().fromJson(resp, new TypeToken<ArrayList<CircleUser>>() {
            }.getType());
            if (circleUserList != null && circleUserList.size() > 0) {
                for (CircleUser c : circleUserList) {
                    data.add(ConverntUtils.converntUser(c.getUserId(), c.getPost()));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        return data;
    }

    /**
     * Page titles and fragments are matched by position; getCount comes from fragments, so titles
     * must have at least as many entries.
     */
    private class ContentAdapter extends FragmentPagerAdapter {
        public String[] titles = {"动态", "活动"};

        public ContentAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private void initHeadView() {

        // Order matters: index 0 is the dynamic page and index 1 the activity page, matching the
        // titles array.
        fragments = new ArrayList<>();
        fragments.add(GroupShowDynamicFragment.newInstance(mGroup));
        fragments.add(GroupShowActivityFragment.newInstance(mGroup));

        mAdapter = new ContentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Posted so the reflection runs after the TabLayout has created its tab views; each tab
        // gets 40dip margins on both sides.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(tabLayout, 40, 40);
            }
        });

        // HeaderViewPager forwards scrolling to the current container, so it is set for page 0 now
        // and updated on every page change.
        scrollableLayout.setCurrentScrollableContainer(fragments.get(0));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                scrollableLayout.setCurrentScrollableContainer(fragments.get(position));
            }
        });
        viewPager.setCurrentItem(0);
        scrollableLayout.setOnScrollListener(new HeaderViewPager.OnScrollListener() {

            @Override
            public void onScroll(int currentY, int maxY) {
                // Alpha is the scrolled fraction of the header, e.g. currentY 150 of maxY 300
                // gives 0.5; 0 at the top leaves the toolbar transparent, and full collapse makes
                // it opaque.
                float f = currentY * 1.0f / maxY;
                toolbarBg.setAlpha(f);
                title.setAlpha(f);
                status_bar_fix.setAlpha(f);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // View heights are known only after layout. The header stops collapsing at toolbar height
        // plus status bar spacer height, so the pages scroll beneath both. This is recomputed on
        // every focus change.
        int topOffset = toolbar.getHeight() + status_bar_fix.getHeight();
        scrollableLayout.setTopOffset(topOffset);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Sets left and right margins (in dip) on each tab of the TabLayout via reflection on its tab strip.
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            // getClass returns the runtime class, so the private field must be declared on exactly
            // that class for the lookup to find it.
            tabStrip = tabLayout.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Converts dip to pixels with the system display metrics, e.g. 40dip at density 2.0 gives
        // 80px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 makes all tabs share the strip equally; the margins then
            // narrow each tab and its indicator, and the padding is cleared so only the margins
            // apply.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * Single method shared by both fragments' listener interfaces; it does nothing here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
