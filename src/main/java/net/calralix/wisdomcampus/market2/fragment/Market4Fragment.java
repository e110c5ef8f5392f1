/*
 * Builds a campus market home screen: a header with a location label, an ad banner, a grid of
 * shortcut icons and a scrolling notice bar, above two tabbed child lists, plus a cart button with
 * a count badge. Work starts in loadData once the lazy-load base class decides to load. loadData
 * reads the logged-in user, builds the tabs and calls refreshLocation, which sets the label and
 * fires two signed HTTP GET requests whose callbacks fill the banner, the grid and the notice bar.
 * EventBus events from the cart, login and location screens either update the badge or change
 * currentSchool and rerun refreshLocation. The host activity must implement
 * OnFragmentInteractionListener, or onAttach throws.
 */
package net.calralix.wisdomcampus.market2.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.example.library.banner.BannerLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.NotificationWebviewActivity;
import net.calralix.wisdomcampus.daomanager.AppFunctionManager;
import net.calralix.wisdomcampus.daomanager.BuyerCartSkuManager;
import net.calralix.wisdomcampus.fragments.BaseLazyLoadFragment;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.market.widget.HeaderViewPager;
import net.calralix.wisdomcampus.market.widget.HeaderViewPagerFragment;
import net.calralix.wisdomcampus.market2.activity.CartActivity;
import net.calralix.wisdomcampus.market2.activity.DeliveryActivity;
import net.calralix.wisdomcampus.market2.activity.ErrandsActivity;
import net.calralix.wisdomcampus.market2.activity.MarketGoodListActivity;
import net.calralix.wisdomcampus.market2.activity.MarketLocationActivity;
import net.calralix.wisdomcampus.market2.activity.MarketShopListActivity;
import net.calralix.wisdomcampus.market2.adapter.Market2HeaderGridAdapter;
import net.calralix.wisdomcampus.market2.adapter.MarketBannerAdapter;
import net.calralix.wisdomcampus.market2.model.MarketFunction;
import net.calralix.wisdomcampus.market2.view.CounterFab;
import net.calralix.wisdomcampus.model.AppImage;
import net.calralix.wisdomcampus.model.AppNotice;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.ReturnPageModel;
import net.calralix.wisdomcampus.model.School;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.BuyerCartSkuEvent;
import net.calralix.wisdomcampus.model.event.LoginEvent;
import net.calralix.wisdomcampus.model.event.MarketLocationEvent;
import net.calralix.wisdomcampus.model.service.AppFunction;
import net.calralix.wisdomcampus.skill.activity.SkillActivity;
import net.calralix.wisdomcampus.supermarket.activity.SupermarketActivity;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.AutoScrollTextView;
import net.calralix.wisdomcampus.views.CustomGridView;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 市场（商品页）
 */
public class Market4Fragment extends BaseLazyLoadFragment {

    /**
     * Set from getActivity() in initParams, so it is null until loadData has run; the click
     * listeners, adapters and network callbacks all start activities through it.
     */
    Context context;
    /**
     * Cart button whose badge is written by initCount on resume and login, and by onBuyerCartCount
     * when a cart event arrives.
     */
    @BindView(R.id.fab_cart)
    CounterFab fabCart;
    @BindView(R.id.bl_banner)
    BannerLayout banner;
    @BindView(R.id.cgv_function)
    CustomGridView cgvFunction;
    @BindView(R.id.tv_location)
    TextView tvLocation;
    @BindView(R.id.rl_location)
    RelativeLayout rlLocation;
    @BindView(R.id.atv_notify)
    AutoScrollTextView atvNotify;
    @BindView(R.id.tv_notify_more)
    TextView tvNotifyMore;
    @BindView(R.id.rl_notice)
    RelativeLayout rlNotice;
    @BindView(R.id.scrollableLayout)
    HeaderViewPager scrollableLayout;
    /**
     * Created on the first successful grid response and reused afterwards; later responses pass
     * the new list to onDataChanged instead of replacing the adapter.
     */
    Market2HeaderGridAdapter gridViewAdapter;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;

    /**
     * Logged-in user, read in initParams and again on a login event; null when nobody is logged
     * in, which makes the cart count 0 and the school id fall back to -1.
     */
    private User user;
    /**
     * Fixed default region values that nothing in this class reassigns; the three shop shortcuts
     * pass them as extras to MarketShopListActivity.
     */
    String selectProvince = "甘肃省";
    String selectCity = "兰州市";
    String selectCounty = "安宁区";
    /**
     * Set only by onSchoolSelected and cleared on login; when non-null it overrides the user's
     * school for both the label and the request school id.
     */
    private School currentSchool;

    private OnFragmentInteractionListener mListener;
    /**
     * Returned by ButterKnife.bind; onDestroyView calls unbind on it, which nulls the bound view
     * fields that the network callbacks test.
     */
    Unbinder unbinder;
    /**
     * Main-thread handler that holds the delayed refresh posted by onLoginEvent; onDestroyView
     * clears it so a queued refresh cannot run against unbound views.
     */
    private Handler handler = new Handler();

    /**
     * 选项卡
     */
    private ViewHolder holder = null;
    /**
     * Rebuilt in loadTabLayout with the school list at index 0 and the surrounding-area list at
     * index 1; the pager adapter and the scroll-container lookups index into it by page position.
     */
    private List<HeaderViewPagerFragment> fragments = new ArrayList<>();
    /**
     * Must have the same length and order as fragments: setTabView loops over it to style tabs and
     * getPageTitle indexes it by pager position.
     */
    private String[] tabTitles = {"校内", "周边"};
    private TabAdapter tabAdapter;

    public Market4Fragment() {
        // Required empty public constructor
    }

    /**
     * 使用此工厂方法创建此片段的新实例
     * 参数。
     *
     * @return A new instance of fragment Market4Fragment.
     */
    public static Market4Fragment newInstance() {
        // Attaches an empty Bundle so getArguments() is non-null, although no arguments are
        // carried.
        Market4Fragment fragment = new Market4Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_market4, container, false);
        // The registration stays in place until onDestroyView. The subscriber methods below may
        // therefore touch the bound views, and they run on the main thread like this method.
        EventBus.getDefault().register(this);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void loadData() {
        // Set before anything else so that a LoginEvent arriving later triggers a refresh; login
        // events before this point are ignored because the code below reads the current user
        // anyway.
        isLoaded = true;

        // Must run first, because refreshLocation and every listener below use context and user.
        initParams();

        // The tabs are built before refreshLocation so the child lists exist while the header
        // requests are still in flight.
        loadTabLayout();

        refreshLocation();

        // Opening the cart goes through LoginCheck.checkLogin, which receives the navigation as a
        // callback.
        fabCart.setOnClickListener((view)->{
            LoginCheck.checkLogin(context,()->{
                // 跳转到购物车页面去结算
                startActivity(new Intent(context, CartActivity.class));
            });
        });

        // 修改位置
        rlLocation.setOnClickListener((view)->{
            // The school picked there comes back as a MarketLocationEvent, handled by
            // onSchoolSelected.
            startActivity(new Intent(context, MarketLocationActivity.class));
        });
    }

    private void initParams() {
        // getActivity() returns null when the fragment is not attached; user may legitimately be
        // null when logged out.
        context = getActivity();
        user = LoginCheck.getLoginedUser();
    }

    /**
     * Called from loadData, from the delayed login refresh and after a school is picked; each call
     * sets the label at once and starts two new requests whose results arrive later.
     */
    private void refreshLocation() {
        // 刷新位置
        tvLocation.setText(getShowLocation());
        // 更新展示广告图banner和首页图标
        inflateHeaderBannerAndGrid();
        // 更新首页公告列表Item
        inflateHeaderNotify();
    }

    /**
     * Label priority is the picked school's name, then the logged-in user's school name, then a
     * fixed placeholder when logged out.
     */
    private String getShowLocation() {
        String result;
        if (currentSchool != null) {
            result = currentSchool.getName();
        } else {
            if (user == null) {
                result = "示例学院";
            } else {
                result = user.getSchoolName();
            }
        }
        return result;
    }

    /**
     * Same priority as getShowLocation. For example, with no picked school and user.getSchoolId()
     * returning "12" the result is 12, and when logged out it is -1; a non-numeric id string makes
     * Integer.valueOf throw NumberFormatException.
     */
    private int getRequestSchoolId() {
        int result;
        if (currentSchool != null) {
            result = currentSchool.getId();
        } else {
            if (user == null) {
                result = -1;
            } else {
                result = Integer.valueOf(user.getSchoolId());
            }
        }
        return result;
    }

    /**
     * 初始化购物车数量
     */
    private void initCount() {
        // The badge shows how many entries BuyerCartSkuManager lists for the user's serviceId, or
        // 0 when logged out.
        int count = 0;
        if (user != null) {
            String serviceId = user.getServiceId();
            count = BuyerCartSkuManager.getInstance().list(serviceId).size();
        }
        fabCart.setCount(count);
    }

    @Override
    public void onResume() {
        // Recounting on every resume makes the badge reflect cart changes made in other screens,
        // such as CartActivity.
        super.onResume();
        initCount();
    }

    // 实现指定周期方法
    @Override
    protected void onVisible() {
        // The null check covers visibility changes that happen before the views are bound or after
        // unbind has cleared them.
        super.onVisible();
        if (atvNotify != null) {
            // 开始滚动
            atvNotify.startAutoScroll();
        }
    }

    // 实现指定周期方法
    @Override
    protected void onInvisible() {
        // Stops the notice ticker while the fragment is hidden; onVisible starts it again.
        super.onInvisible();
        if (atvNotify != null) {
            // 停止滚动
            atvNotify.stopAutoScroll();
        }
    }

    /**
     * Forwards the uri to the host activity; does nothing after onDetach has cleared the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host activity that does not implement the listener interface fails here with a
        // RuntimeException when it attaches.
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
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null removes every pending callback and message, including the 150 ms login
        // refresh; this is done before unbind so a queued refresh never sees nulled views.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        // Nulls the @BindView fields; the late network callbacks check banner and rlNotice for
        // null to detect this.
        unbinder.unbind();
    }

    /**
     * 接受用户购物车数量
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyerCartCount(BuyerCartSkuEvent event) {
        // Uses the count carried by the event directly rather than querying BuyerCartSkuManager
        // again.
        if (event != null) {
            fabCart.setCount(event.getCount());
        }
    }

    /**
     * 接受用户登录重载首页数据和购物车数量
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        // Acts only when the status is 0 and loadData has already run. It rereads the user and
        // drops any picked school so the new user's school is shown, updates the badge at once and
        // refreshes the header 150 ms later, unless onDestroyView runs first.
        if (event.getStatus() == 0 && isLoaded) {
            user = LoginCheck.getLoginedUser();
            currentSchool = null;
            initCount();
            handler.postDelayed(()->{
                refreshLocation();
            }, 150);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSchoolSelected(MarketLocationEvent event) {
        // If the event carries a null school, the label and requests fall back to the user's
        // school.
        if (event != null) {
            currentSchool = event.getSelectedSchool();
            refreshLocation();
        }
    }

    /**
     * The child fragments go to getChildFragmentManager() so they are nested in this fragment's
     * lifecycle rather than the activity's.
     */
    private void loadTabLayout() {
        // 选项卡逻辑
        // 初始化
        fragments = new ArrayList<>();
        fragments.add(MarketRecommendSchoolFragment.newInstance());
        fragments.add(MarketRecommendAroundFragment.newInstance());
        tabAdapter = new TabAdapter(getChildFragmentManager());
        viewPager.setAdapter(tabAdapter);
        // Creates one tab per pager page, titled by getPageTitle; this must come before
        // setTabView, which reads the tabs back with getTabAt.
        tabLayout.setupWithViewPager(viewPager);
        // 设置当前可滚动容器（24为标题栏高度）
        scrollableLayout.setCurrentScrollableContainer(fragments.get(0), 24);
        //设置滑动监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Fires repeatedly during a swipe with the left-most visible page's position, so the
            // header's scroll target follows the page being dragged.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 切换时重新设置当前可滚动容器（24为标题栏高度）
                scrollableLayout.setCurrentScrollableContainer(fragments.get(position), 24);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });
        //设置选项卡样式
        setTabView();
        // Selected tabs get the selected state and 14sp text, unselected ones 12sp, matching the
        // initial styling from setTabView.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {//选项卡被选择
                // The holder is rebuilt from the tab's custom view on every callback; setTabView
                // installed that view, so getCustomView is non-null here.
                holder = new ViewHolder(tab.getCustomView());
                holder.tvTabName.setSelected(true);
                holder.tvTabName.setTextSize(14F);
                //设置当前显示的界面
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {//选项卡取消选择
                holder = new ViewHolder(tab.getCustomView());
                holder.tvTabName.setSelected(false);
                holder.tvTabName.setTextSize(12F);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {//选项卡再次被选择

            }
        });
    }

    /**
     * 设置tab的样式
     */
    private void setTabView() {
        // getTabAt returns null if there are fewer tabs than titles, so this loop depends on the
        // pager having one page per tabTitles entry; tab 0 starts selected at 14sp and the rest at
        // 12sp.
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            tabAt.setCustomView(R.layout.item_market_tab);
            holder = new ViewHolder(tabAt.getCustomView());
            holder.tvTabName.setText(tabTitles[i]);
            if (i == 0) {//默认为第一项被选中
                holder.tvTabName.setSelected(true);
                holder.tvTabName.setTextSize(14F);
            } else {
                holder.tvTabName.setTextSize(12F);
            }
        }
    }

    /**
     * Reads the outer fragments list at each call, so it sees the list that loadTabLayout assigned
     * just before creating the adapter.
     */
    class TabAdapter extends FragmentPagerAdapter {

        public TabAdapter(FragmentManager fm) {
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

    /**
     * ViewHolder类，用于缓存
     */
    class ViewHolder {
        /**
         * Title TextView inside a tab's custom view inflated from R.layout.item_market_tab.
         */
        TextView tvTabName;

        public ViewHolder(View view) {
            tvTabName = view.findViewById(R.id.title);
        }
    }

    /**
     * 刷新公告栏和对应绑定控件信息
     */
    private void inflateHeaderNotify() {

        // The id is turned into a string for URL substitution, e.g. -1 becomes "-1", and parsed
        // back to an int for the local lookup below.
        String schoolId = getRequestSchoolId() + "";

        // 获取数据库中的市场公告功能实体
        List<AppFunction> functions = AppFunctionManager.getInstance()
                .query(Integer.valueOf(schoolId),476,8);
        // Without a matching locally stored function entry, no request is made and the notice bar
        // is hidden by the else branch.
        if (functions != null && functions.size() > 0) {
            // Only the first match is used; its trigge and name become the url and title opened by
            // the "more" button.
            AppFunction function = functions.get(0);

            // The filter is JSON embedded in the path, and PARAM1 and PARAM2 are replaced as plain
            // text; with school 12 the filter contains "and_=_schoolId":12.
            String webUrl = "http://203.0.113.1/wds-zhxy-appServer/core/AppNotice/page/SelfDefinedSearch/{\"and_=_type\":PARAM1,\"and_=_schoolId\":PARAM2,\"and_=_receiveClient\":1,\"and_=_status\":8}/orderBy/{\"addTime\":\"desc\"}"
                    .replace("PARAM1", "471")
                    .replace("PARAM2", schoolId);
            String timestamp = System.currentTimeMillis() + "";
            // The signature is the MD5 of the millisecond timestamp followed by a fixed suffix; it
            // covers only the timestamp, and both are sent as query parameters.
            String sign_str = timestamp + "<SIGN_SALT>";
            sign_str = Md5Code.createMd5Code(sign_str);
            Logger.i("获取市场公告类型：" + webUrl + "?sign=" + sign_str + "&timestamp=" + timestamp
                    +"&startIndex=0&pageSize=5");
            // Asks for the first page of five notices (startIndex 0, pageSize 5).
            OkHttpUtils
                    .get()
                    .url(webUrl)
                    .addParams("sign", sign_str)
                    .addParams("timestamp", timestamp)
                    .addParams("startIndex", String.format(Locale.getDefault(), "%d", 0))
                    .addParams("pageSize", String.format(Locale.getDefault(), "%d", 5))
                    .build()
                    .execute(new com.zhy.http.okhttp.callback.Callback() {
                        // Returns null for a missing or empty body and for any I/O or JSON
                        // exception; onResponse treats null like an empty page.
                        @Override
                        public ReturnPageModel<AppNotice> parseNetworkResponse(Response response, int id) {
                            try {
                                if (response.body() != null) {
                                    String resStr = response.body().string();
                                    Logger.i("获取市场公告返回值：" + resStr);
                                    if (resStr != null && resStr.length() > 0) {
                                        Gson gson = new Gson();
                                        Type type = new TypeToken<ReturnPageModel<AppNotice>>() {
                                        }.getType();
                                        return gson.fromJson(resStr, type);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Failures are only printed, so the notice bar keeps whatever
                            // visibility and text it had before.
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            // rlNotice is null once unbind has run, meaning the view was destroyed
                            // while the request was in flight.
                            if (rlNotice == null) {
                                return;
                            }
                            ReturnPageModel<AppNotice> returnMsg = (ReturnPageModel<AppNotice>) response;
                            // A null result, missing page data or an empty page hides the notice
                            // bar.
                            if (returnMsg == null || returnMsg.getPageData() == null
                                    || returnMsg.getPageData().size() <= 0) {
                                rlNotice.setVisibility(View.GONE);
                                return;
                            }

                            // 获取轮询的Item集合
                            ArrayList<String> results = new ArrayList<>();
                            // Only the notice titles are passed to the ticker.
                            for (AppNotice notice: returnMsg.getPageData()) {
                                results.add(notice.getTitle());
                            }

                            atvNotify.setTextList(results);
                            atvNotify.setOnItemClickListener((index) -> {
                            });
                            // 开启滚动
                            atvNotify.startAutoScroll();

                            // 点击更多按钮时跳转
                            tvNotifyMore.setOnClickListener(new OnMultiClickListener() {
                                @Override
                                public void onMultiClick(View v) {
                                    LoginCheck.checkLogin(context,()->{
                                        Intent intentNotification = new Intent(context,
                                                NotificationWebviewActivity.class);
                                        intentNotification.putExtra("url", function.getTrigge());
                                        intentNotification.putExtra("title", function.getName());
                                        context.startActivity(intentNotification);
                                    });
                                }
                            });

                            // 设置公告栏可见
                            rlNotice.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            // Hides the notice bar when no function entry exists for the school.
            rlNotice.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新Banner和首页快捷键
     */
    private void inflateHeaderBannerAndGrid() {
        // Same school-id fallback as the notice request; logged out with no picked school sends
        // "-1".
        String schoolId = getRequestSchoolId() + "";

        // 定义请求实体
        MarketHomeParams params = new MarketHomeParams();
        params.schoolId = schoolId;
        params.supportSystem = "371";
        Gson gson = new Gson();
        // Gson writes the fields under their own names, e.g.
        // {"schoolId":"12","supportSystem":"371"} for school 12.
        String paramstr = gson.toJson(params);
        Logger.i("未加密params：" + paramstr);
        String params_encryp = PasswordEncryptor.encrypt(paramstr);
        // Every % in the encrypted text is replaced by -, so "a%2F" would be sent as "a-2F"; the
        // two requests use the same sign scheme.
        params_encryp = params_encryp.replaceAll("%", "-");

        // 定义参数
        final String timestamp = System.currentTimeMillis() + "";
        String sign_str = timestamp + "<SIGN_SALT>";
        final String sign = Md5Code.createMd5Code(sign_str);
        String url = "http://203.0.113.1/wds-zhxy-appServer/zhxyapp/market/home/list/V31";

        Logger.i("获取首页图片 url：" + url
                + "?sign=" + sign
                + "&timestamp=" + timestamp
                + "&params=" + params_encryp);

        // 从后台获取首页图片路径和图标
        final String finalParams = params_encryp;
        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("params", finalParams)
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback() {
                    @Override
                    public ReturnModel<MarketHomeReturn> parseNetworkResponse(Response response, int id) throws Exception {
                        String resStr = null;
                        if (response.body() != null) {
                            resStr = response.body().string().trim();
                        }
                        Logger.i("获取header返回值:" + resStr);
                        Type type = new TypeToken<ReturnModel<MarketHomeReturn>>() {
                        }.getType();
                        return gson.fromJson(resStr, type);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // banner is null once unbind has run; the response is then dropped.
                        if (banner == null) {
                            return;
                        }
                        ReturnModel<MarketHomeReturn> returnMsg = (ReturnModel<MarketHomeReturn>) response;

                        // Only status 200 updates the header; any other status, or a null result,
                        // leaves the banner and grid as they were.
                        if (returnMsg != null && returnMsg.getStatus() == 200) {
                            // 如果有Banner数据则处理并显示
                            if (returnMsg.getData() != null && returnMsg.getData().images != null
                                    && returnMsg.getData().images.size() > 0) {
                                // A new MarketBannerAdapter is built from the image paths on every
                                // response.
                                banner.setVisibility(View.VISIBLE);
                                // 获取返回广告图片路径的集合
                                List<String> imgs = new ArrayList<>();
                                for (AppImage img: returnMsg.getData().images) {
                                    imgs.add(img.getPath());
                                }
                                MarketBannerAdapter bannerAdapter = new MarketBannerAdapter(context, imgs);
                                bannerAdapter.setOnBannerItemClickListener((position) -> {
                                });
                                banner.setAdapter(bannerAdapter);
                            } else {
                                // No images in the data hides the banner.
                                banner.setVisibility(View.GONE);
                            }

                            // 如果有首页图标数据
                            if (returnMsg.getData() != null && returnMsg.getData().function != null
                                    && returnMsg.getData().function.size() > 0) {
                                cgvFunction.setVisibility(View.VISIBLE);

                                List<MarketFunction> result = returnMsg.getData().function;
                                // The grid adapter is created once and then updated in place,
                                // while the click listener below is replaced on every response so
                                // it indexes the latest result list.
                                if (gridViewAdapter == null) {
                                    gridViewAdapter = new Market2HeaderGridAdapter(context,
                                            result);
                                    cgvFunction.setAdapter(gridViewAdapter);
                                } else {
                                    gridViewAdapter.onDataChanged(result);
                                }
                                // Dispatches on the item's triggerUrl; a value that matches none
                                // of the branches does nothing when tapped.
                                cgvFunction.setOnItemClickListener((parent, view, position, id1) -> {
                                    if ("skill".equals(result.get(position).getTriggerUrl())) {
                                        context.startActivity(new Intent(context, SkillActivity.class));
                                    } else if ("school_shop".equals(result.get(position).getTriggerUrl())) {
                                        Intent intent = new Intent(context, MarketShopListActivity.class);
                                        intent.putExtra("MarketShopListActivity.FROM_STATUS_STR", result.get(position).getName());
                                        intent.putExtra("MarketShopListActivity.SELECTED_PROVINCE", selectProvince);
                                        intent.putExtra("MarketShopListActivity.SELECTED_CITY", selectCity);
                                        intent.putExtra("MarketShopListActivity.SELECTED_COUNTY", selectCounty);
                                        context.startActivity(intent);
                                    } else if ("surround_shop".equals(result.get(position).getTriggerUrl())) {
                                        Intent intent = new Intent(context, MarketShopListActivity.class);
                                        intent.putExtra("MarketShopListActivity.FROM_STATUS_STR", result.get(position).getName());
                                        intent.putExtra("MarketShopListActivity.SELECTED_PROVINCE", selectProvince);
                                        intent.putExtra("MarketShopListActivity.SELECTED_CITY", selectCity);
                                        intent.putExtra("MarketShopListActivity.SELECTED_COUNTY", selectCounty);
                                        context.startActivity(intent);
                                    } else if ("pioneer_shop".equals(result.get(position).getTriggerUrl())) {
                                        Intent intent = new Intent(context, MarketShopListActivity.class);
                                        intent.putExtra("MarketShopListActivity.FROM_STATUS_STR", result.get(position).getName());
                                        intent.putExtra("MarketShopListActivity.SELECTED_PROVINCE", selectProvince);
                                        intent.putExtra("MarketShopListActivity.SELECTED_CITY", selectCity);
                                        intent.putExtra("MarketShopListActivity.SELECTED_COUNTY", selectCounty);
                                        context.startActivity(intent);
                                    } else if ("personal_shop".equals(result.get(position).getTriggerUrl())) {
                                        // Opens the goods list directly, with no login check.
                                        context.startActivity(new Intent(context, MarketGoodListActivity.class));
                                    } else if ("supermarket".equals(result.get(position).getTriggerUrl())) {
                                        // After checkLogin, functionSwitch 1 opens the supermarket
                                        // with the item's SuperMarket model in the bundle, 0 and 2
                                        // show a toast, and any other value does nothing.
                                        LoginCheck.checkLogin(context,()->{
                                            int status = result.get(position).getFunctionSwitch();
                                            if (status == 1) {
                                                Intent intent = new Intent(context,
                                                        SupermarketActivity.class);
                                                Bundle smBundle = new Bundle();
                                                smBundle.putSerializable("SupermarketActivity.SHOP_MODEL",
                                                        result.get(position).getSuperMarket());
                                                intent.putExtras(smBundle);
                                                context.startActivity(intent);
                                            } else if (status == 0){
                                                ToastUtils.makeToast(context, "当前学校未开通此服务");
                                            } else if (status == 2) {
                                                ToastUtils.makeToast(context, "服务已暂停");
                                            }
                                        });
                                    } else if ("run_leg".equals(result.get(position).getTriggerUrl())) {
                                        // Same switch values as the supermarket entry; for 1 the
                                        // login check runs again before the errands screen opens.
                                        LoginCheck.checkLogin(context,()->{
                                            int status = result.get(position).getFunctionSwitch();
                                            if (status == 1) {
                                                LoginCheck.checkLogin(context,()->{
                                                    // 跳转到跑腿页面
                                                    context.startActivity(new Intent(context,
                                                            ErrandsActivity.class));
                                                });
                                            } else if (status == 0){
                                                ToastUtils.makeToast(context, "当前学校未开通此服务");
                                            } else if (status == 2) {
                                                ToastUtils.makeToast(context, "服务已暂停");
                                            }
                                        });
                                    } else if ("delivery".equals(result.get(position).getTriggerUrl())) {
                                        // Follows the run_leg pattern, opening DeliveryActivity
                                        // when functionSwitch is 1.
                                        LoginCheck.checkLogin(context,()->{
                                            int status = result.get(position).getFunctionSwitch();
                                            if (status == 1) {
                                                LoginCheck.checkLogin(context,()->{
                                                    // 跳转到配送页面
                                                    context.startActivity(new Intent(context,
                                                            DeliveryActivity.class));
                                                });
                                            } else if (status == 0){
                                                ToastUtils.makeToast(context, "当前学校未开通此服务");
                                            } else if (status == 2) {
                                                ToastUtils.makeToast(context, "服务已暂停");
                                            }
                                        });
                                    }
                                });
                            } else {
                                // No shortcut data hides the grid.
                                cgvFunction.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * Gson serializes this into the encrypted params value; the field names become the JSON keys,
     * so renaming a field changes the request.
     */
    class MarketHomeParams {
        String schoolId;
        String supportSystem;
    }

    /**
     * Filled by Gson from the response's data object; the field names must match its images and
     * function keys.
     */
    class MarketHomeReturn {
        List<AppImage> images;
        List<MarketFunction> function;
    }

    /**
     * <p>Activity must implement this interface</p>
     */
    public interface OnFragmentInteractionListener {
        /**
         * onAttach requires the host activity to implement this; onButtonPressed is what calls it
         * here.
         */
        void onFragmentInteraction(Uri uri);
    }
}
