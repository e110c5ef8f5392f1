/*
 * Hosts the market home screen: a banner loaded over HTTP, three tabbed child lists inside a
 * collapsing header, a cart badge, search and publish shortcuts, and a province/city/county
 * selector. onCreate builds the Baidu LocationClient, and onCreateView registers with EventBus and
 * binds the views. loadData, the lazy-load hook, then wires all listeners and asks for location
 * permission last. A granted permission starts a location fix. A complete fix, a manual pick or a
 * denial then writes the selection to the FILE_MARKET_LOCATION preferences and posts a
 * MarketAddressPickEvent. Cart and login events, delivered on the main thread, refresh the badge
 * and the banner.
 */
package net.calralix.wisdomcampus.market.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.NotificationWebviewActivity;
import net.calralix.wisdomcampus.daomanager.BuyerCartSkuManager;
import net.calralix.wisdomcampus.fragments.BaseLazyLoadFragment;
import net.calralix.wisdomcampus.market.activity.MarketSearchActivity;
import net.calralix.wisdomcampus.market.activity.PublishActivity;
import net.calralix.wisdomcampus.market.activity.ShoppingCartActivity;
import net.calralix.wisdomcampus.market.adapter.ViewPagerAdapter;
import net.calralix.wisdomcampus.market.widget.HeaderViewPager;
import net.calralix.wisdomcampus.market.widget.HeaderViewPagerFragment;
import net.calralix.wisdomcampus.model.AppImage;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.BuyerCartSkuEvent;
import net.calralix.wisdomcampus.model.event.LoginEvent;
import net.calralix.wisdomcampus.model.event.MarketAddressPickEvent;
import net.calralix.wisdomcampus.utils.AddressPickTask;
import net.calralix.wisdomcampus.utils.GlideImageLoader;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.MathUtils;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.views.RCRelativeLayout;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MarketFragment extends BaseLazyLoadFragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private Context context;
    private View view;
    private ImageView fabCart;

    private RelativeLayout background;
    private ImageView ivPublish;
    private ViewPager viewPager;
    private Banner banner;
    private TabLayout tabLayout;

    private HeaderViewPager scrollableLayout;
    private List<HeaderViewPagerFragment> fragments;

    private TextView cartCount;
    private RCRelativeLayout viewCartCount;
    private RelativeLayout viewSearch;
    private RelativeLayout viewSelector;
    private TextView tvAddress;
    private View shadow;

    /**
     * Start empty and are filled only by a complete location fix or by the address picker. The
     * picker uses them as its initial selection only when all three are non-empty.
     */
    private String selectProvince = "";
    private String selectCity = "";
    private String selectCounty = "";

    /**
     * Indexed by tab position in getTabView, so both arrays must keep the same order as the
     * fragments added in initEvents.
     */
    private String[] tabTitles = {"推荐","店铺","个人"};
    private int[] tabIcons = {
            R.drawable.icon_market_tab_recommend,
            R.drawable.icon_market_tab_shop,
            R.drawable.icon_market_tab_goods
    };


    public MarketFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MarketFragment.
     */
    public static MarketFragment newInstance(String param1, String param2) {
        // Arguments go into a Bundle rather than the constructor, so they survive the fragment
        // being recreated from saved state.
        MarketFragment fragment = new MarketFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The context must be set before initBDListener, because the LocationClient is built with
        // it.
        context = getActivity();

        initBDListener();
    }

    /**
     * Must match case 1 in MarketFragment$$PermissionProxy, which routes the grant and denial
     * callbacks for this request.
     */
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 1;
    private LocationClientOption mOption;
    public LocationClient mLocationClient = null;
    private BDLocation mLocation = null;

    /**
     * Runs in onCreate. The client exists from then on but does not start until
     * requestLocationSuccess. locationListener is a field initializer, so it is already non-null
     * when this registers it.
     */
    private void initBDListener() {
        mLocationClient = new LocationClient(context);
        //声明LocationClient类
        mLocationClient.registerLocationListener(locationListener);
        //注册监听函数
        LocationClientOption option = getDefaultLocationClientOption();
        mLocationClient.setLocOption(option);
    }

    private MyBDLocationListener locationListener = new MyBDLocationListener();
    class MyBDLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fills the selection only when province, city and district are all non-empty.
            // Otherwise the label, the preferences and the fields keep their old values and no
            // event is posted. The client is stopped after every callback, complete or not, so the
            // 3000 ms scan span never produces a second result.
            mLocation = location;

            if (!StringUtils.isNullOrEmpty(mLocation.getProvince())
                    && !StringUtils.isNullOrEmpty(mLocation.getCity())
                    && !StringUtils.isNullOrEmpty(mLocation.getDistrict())) {
                selectProvince = mLocation.getProvince();
                selectCity = mLocation.getCity();
                selectCounty = mLocation.getDistrict();

                SharedPreferenceUtils.putString(context, "FILE_MARKET_LOCATION", "MARKET_LOCATION_PROVINCE", selectProvince);
                SharedPreferenceUtils.putString(context, "FILE_MARKET_LOCATION", "MARKET_LOCATION_CITY", selectCity);
                SharedPreferenceUtils.putString(context, "FILE_MARKET_LOCATION", "MARKET_LOCATION_COUNTRY", selectCounty);

                Logger.i("定位成功：" + selectProvince + selectCity + selectCounty);

                String address = selectCity+selectCounty;
                // Removes every occurrence of 地区, 市, 区 and 县 from city plus county. For example,
                // 杭州市 + 西湖区 shows as 杭州西湖.
                tvAddress.setText(address.replaceAll("地区","").replaceAll("市","").replaceAll("区","").replaceAll("县",""));
                // Other subscribers receive the same three names that were just persisted.
                EventBus.getDefault().post(new MarketAddressPickEvent(selectProvince,selectCity,selectCounty));
            }

            // 只需定位一次
            mLocationClient.stop();
        }
    }

    /**
     * Builds the options once and caches them in mOption, so later calls return the same object.
     */
    public LocationClientOption getDefaultLocationClientOption(){
        if(mOption == null){
            mOption = new LocationClientOption();
            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
            mOption.setCoorType("bd09ll");//设置返回经纬度坐标类型
            mOption.setScanSpan(3000);//设置发起定位请求的间隔，单位ms
            mOption.setIsNeedAddress(true);//设置是否需要地址信息
            mOption.setIsNeedLocationDescribe(true);//设置是否需要地址描述
            mOption.setNeedDeviceDirect(false);//设置是否需要设备方向结果
            mOption.setLocationNotify(false);//设置是否当gps有效时按照1S1次频率输出GPS结果
            mOption.setIgnoreKillProcess(true);//设置是否在stop的时候杀死定位进程
            mOption.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果
            mOption.setIsNeedLocationPoiList(true);//设置是否需要POI结果
            mOption.SetIgnoreCacheException(false);//设置是否收集CRASH信息
            mOption.setOpenGps(true);//设置是否开启Gps定位
            mOption.setIsNeedAltitude(false);//设置定位时是否需要海拔信息
        }
        return mOption;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // onCreateView can run again when the view is recreated, while unregister happens only in
        // onDestroy. EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_market, container, false);

        // Only looks up views. Listeners and data are attached later, in initEvents via loadData.
        initViews(view);

        return view;
    }

    /**
     * Called from loadData after the views exist. Calling it a second time would add tabs,
     * listeners and pages again, so it relies on loadData running once.
     */
    private void initEvents(){
        fabCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shopping cart is opened only from the callback passed to
                // LoginCheck.checkLogin.
                LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        startActivity(new Intent(getActivity(),ShoppingCartActivity.class));
                    }
                });
            }
        });

        initBanner();

        // The list order must match the adapter order, because onPageSelected uses the page
        // position to index this list.
        fragments = new ArrayList<>();
        fragments.add(MarketRecommendFragment.newInstance("",""));
        fragments.add(MarketShopFragment.newInstance("",""));
        fragments.add(MarketGoodsFragment.newInstance("",""));

        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(fragments.get(0),"推荐");
        adapter.addFragment(fragments.get(1),"店铺");
        adapter.addFragment(fragments.get(2),"个人");

        //设置适配器
        viewPager.setAdapter(adapter);
        //把TabLayout和ViewPager关联起来
        tabLayout.setupWithViewPager(viewPager);
        // With a limit of 3 and only three pages, every page stays alive while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(3);
        //设置第一个页面的可滚动frgment
        scrollableLayout.setCurrentScrollableContainer(fragments.get(0));

        // HeaderViewPager must always know which child scrolls, so the container is updated on
        // every page change.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                //在viewpager切换的时候，为headViewPager设置当前页面的可滚动fragment
                scrollableLayout.setCurrentScrollableContainer(fragments.get(position));
            }
        });
        //默认选中标签
        viewPager.setCurrentItem(0);

        // The header background fades with scroll progress. Above alpha 0.5 the shadow is hidden;
        // at 0.5 or below it is shown.
        scrollableLayout.setOnScrollListener(new HeaderViewPager.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                float alpha = MathUtils.calAlpha(currentY,maxY);
                background.setAlpha(alpha);
                if (alpha > 0.5){
                    shadow.setVisibility(View.GONE);
                }else {
                    shadow.setVisibility(View.VISIBLE);
                }
            }
        });

        //填充tabs内容
        tabLayout.getTabAt(0).setCustomView(getTabView(0));
        // Custom tab views are set after setupWithViewPager, which rebuilds the tabs from the
        // adapter. Indexes 0 to 2 must exist there, and they line up with tabTitles and tabIcons.
        tabLayout.getTabAt(1).setCustomView(getTabView(1));
        tabLayout.getTabAt(2).setCustomView(getTabView(2));

        viewSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context,MarketSearchActivity.class));
            }
        });

        ivPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        Intent intent = new Intent(context, PublishActivity.class);
                        Bundle bundle = new Bundle();
                        // PublishActivity reads this value from the extras under this key.
                        bundle.putInt("PublishActivity.REQUEST_CODE_TYPE", 3);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }
                });
            }
        });

        // The badge and address picker are set up before permission is requested, so they work
        // even if permission is denied.
        initCount();
        initAddressPicker();

        // The result comes back through onRequestPermissionsResult and MPermissions, ending in
        // requestLocationSuccess or requestLocationFailed.
        MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);

    }

    /**
     * Also called again from onLoginEvent, so the banner is reloaded for the newly logged-in
     * user's school.
     */
    private void initBanner(){
        User user = LoginCheck.getLoginedUser();
        // With no logged-in user the query uses school id -1.
        String schoolId = "-1";
        if (user != null){
            schoolId = user.getSchoolId();
        }
        String urlFormat = "http://203.0.113.10/app-server/core/AppImage/list/SelfDefinedSearch/{\"and_=_schoolId\":PARAM1,\"and_=_modelId\":PARAM2}";
        // PARAM1 becomes the school id and PARAM2 becomes 2. For school id 12 the JSON part reads
        // {"and_=_schoolId":12,"and_=_modelId":2}.
        String url = urlFormat.replace("PARAM1",schoolId).replace("PARAM2","2");

        // The sign is the MD5 of the millisecond timestamp string followed by a fixed suffix. Both
        // the sign and the same timestamp are sent as query parameters.
        String time = System.currentTimeMillis()+"";
        String code = Md5Code.createMd5Code(time+"SIGN_SALT_PLACEHOLDER");

        Logger.i("获取首页图片 url："+url+"?sign="+code+"&timestamp="+time);
        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", code)
                .addParams("timestamp", time)
                .build()
                .execute(new Callback() {

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // Parses the trimmed body as a JSON array of AppImage. The list is
                        // returned as an Object and reaches onResponse.
                        String resp = response.body().string().trim();
                        Logger.i("获取首页图片返回值:"+resp);
                        Gson gson = new Gson();
                        List<AppImage> lists = gson.fromJson(resp, new TypeToken<List<AppImage>>() {}.getType());
                        return lists;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failures are only printed, so the banner keeps whatever it showed
                        // before.
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        final List<AppImage> appImages = (List<AppImage>) response;
                        // A null or empty list leaves the banner unchanged.
                        if (appImages == null || appImages.size() <= 0){
                            return;
                        }

                        // titles and images share indexes with appImages, so a click position maps
                        // to the same entry in all three.
                        List<String> images = new ArrayList<>();
                        final List<String> titles = new ArrayList<>();
                        if(appImages!=null&&appImages.size()>0){
                            for(AppImage appImage:appImages){
                                titles.add(appImage.getTitle());
                                images.add(appImage.getPath());
                            }
                        }
                        // The banner is fully configured before start(), and images rotate every
                        // 3500 ms.
                        banner.setImageLoader(new GlideImageLoader());
                        banner.setBannerStyle(1);
                        banner.setIndicatorGravity(6);
                        banner.setBannerTitles(titles);
                        banner.setImages(images);
                        banner.setDelayTime(3500);
                        banner.isAutoPlay(true);
                        banner.start();
                        //设置点击事件
                        banner.setOnBannerListener(new OnBannerListener() {
                            @Override
                            public void OnBannerClick(int position) {
                                // Only http or https links open in the web view, with the banner
                                // title passed along. Empty or other links do nothing.
                                String url = appImages.get(position).getUrl();
                                if (!StringUtils.isNullOrEmpty(url)) {
                                    if (url.startsWith("http://") || url.startsWith("https://")) {
                                        Intent intent = new Intent(context, NotificationWebviewActivity.class);
                                        intent.putExtra("url", url);
                                        intent.putExtra("title", titles.get(position));
                                        startActivity(intent);
                                    }
                                }
                            }
                        });
                    }
                });

    }

    /**
     * Each click builds a fresh AddressPickTask, so a previous pick never leaks into a new one.
     */
    private void initAddressPicker(){
        viewSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddressPickTask task = new AddressPickTask(getActivity());
                task.setHideProvince(false);
                task.setHideCounty(false);
                task.setCallback(new AddressPickTask.Callback() {
                    @Override
                    public void onAddressInitFailed() {
                        Toast.makeText(context, "数据初始化失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAddressPicked(Province province, City city, County county) {

                        // A manual pick overwrites any location result and is persisted and
                        // broadcast the same way as a location fix.
                        selectProvince = province.getAreaName();
                        selectCity = city.getAreaName();
                        selectCounty = county.getAreaName();

                        SharedPreferenceUtils.putString(context, "FILE_MARKET_LOCATION", "MARKET_LOCATION_PROVINCE", selectProvince);
                        SharedPreferenceUtils.putString(context, "FILE_MARKET_LOCATION", "MARKET_LOCATION_CITY", selectCity);
                        SharedPreferenceUtils.putString(context, "FILE_MARKET_LOCATION", "MARKET_LOCATION_COUNTRY", selectCounty);

                        String address = selectCity+selectCounty;
                        tvAddress.setText(address.replaceAll("地区","").replaceAll("市","").replaceAll("区","").replaceAll("县",""));

                        EventBus.getDefault().post(new MarketAddressPickEvent(selectProvince,selectCity,selectCounty));
                    }
                });

                // The picker opens on the current selection only when all three names are known.
                // Otherwise it starts with no preset.
                if (!StringUtils.isNullOrEmpty(selectProvince)
                        && !StringUtils.isNullOrEmpty(selectCity)
                        && !StringUtils.isNullOrEmpty(selectCounty)){
                    task.execute(selectProvince,selectCity,selectCounty);
                }else {
                    task.execute();
                }
            }
        });
    }

    /**
     * Counts the cart entries stored for the user's service id, or 0 when nobody is logged in. For
     * example, 0 hides the badge, 42 shows "42" and 150 shows "99+".
     */
    private void initCount(){
        int i = 0;
        User user = LoginCheck.getLoginedUser();
        if (user != null){
            String serviceId = user.getServiceId();
            i = BuyerCartSkuManager.getInstance().list(serviceId).size();
        }

        if (i > 0) {
            String count = i+"";
            if (i > 99) {
                count = "99+";
            }
            viewCartCount.setVisibility(View.VISIBLE);
            cartCount.setText(count);
        }else {
            viewCartCount.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates one tab view for the given position, with no parent. position must be 0 to 2 to
     * stay inside tabTitles and tabIcons.
     */
    public View getTabView(int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_market_recommend_tab, null);
        TextView txt_title = (TextView) view.findViewById(R.id.title);
        txt_title.setText(tabTitles[position]);
        ImageView img_title = (ImageView) view.findViewById(R.id.icon);
        img_title.setImageResource(tabIcons[position]);
        return view;
    }

    /**
     * Looks up views only. Every later method relies on these fields being bound first.
     */
    private void initViews(View view) {
        banner = (Banner) view.findViewById(R.id.banner);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        scrollableLayout = (HeaderViewPager) view.findViewById(R.id.scrollableLayout);

        fabCart = (ImageView) view.findViewById(R.id.fab_cart);
        cartCount = (TextView) view.findViewById(R.id.cart_count);
        viewCartCount = (RCRelativeLayout) view.findViewById(R.id.view_cart_sku_count);
        background = (RelativeLayout) view.findViewById(R.id.background);
        ivPublish = (ImageView) view.findViewById(R.id.iv_publish);
        shadow = view.findViewById(R.id.shadow);

        viewSearch = (RelativeLayout) view.findViewById(R.id.view_search);
        viewSelector = (RelativeLayout) view.findViewById(R.id.view_selector);
        tvAddress = (TextView) view.findViewById(R.id.tv_address);
    }

    /**
     * MPermissions reads the annotated methods via the proxy and calls requestLocationSuccess or
     * requestLocationFailed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        MPermissions.onRequestPermissionsResult(this,requestCode,permissions,grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(REQUEST_CODE_PERMISSION_LOCATION)
    public void requestLocationSuccess() {
        // Relies on mLocationClient from onCreate. With a scan span set, updates would repeat, but
        // the listener stops the client after the first one.
        mLocationClient.start();
    }

    /**
     * Still persists and posts the current selection, which is empty unless the picker set it, so
     * listeners always get an address event.
     */
    @PermissionDenied(REQUEST_CODE_PERMISSION_LOCATION)
    public void requestLocationFailed() {
        Toast.makeText(context, "无法访问定位信息", Toast.LENGTH_SHORT).show();
        tvAddress.setText("定位失败");
        SharedPreferenceUtils.putString(context, "FILE_MARKET_LOCATION", "MARKET_LOCATION_PROVINCE", selectProvince);
        SharedPreferenceUtils.putString(context, "FILE_MARKET_LOCATION", "MARKET_LOCATION_CITY", selectCity);
        SharedPreferenceUtils.putString(context, "FILE_MARKET_LOCATION", "MARKET_LOCATION_COUNTRY", selectCounty);

        EventBus.getDefault().post(new MarketAddressPickEvent(selectProvince,selectCity,selectCounty));
    }

    /**
     * Forwards a Uri to the host activity, if one is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, or attaching fails with
        // a RuntimeException.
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
        // Drops the reference so the detached activity is not kept alive.
        mListener = null;
    }

    @Override
    protected void loadData() {
        // isLoaded is set before initEvents and is also checked by onLoginEvent, so login
        // refreshes only touch views that are already wired.
        isLoaded = true;
        initEvents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener and stops the client before unregistering from EventBus, so no
        // location or event callback reaches a destroyed fragment.
        mLocationClient.unRegisterLocationListener(locationListener);
        mLocationClient.stop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyerCartCount(BuyerCartSkuEvent event) {
        // The badge text comes from the event's message; its count decides only whether the badge
        // is visible.
        if (event != null){
            if (event.getCount() > 0) {
                viewCartCount.setVisibility(View.VISIBLE);
                cartCount.setText(event.getMsg());
            }else {
                viewCartCount.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        // Banner and badge are refreshed only for status 0, and only after loadData has run.
        if (event.getStatus() == 0 && isLoaded){
            initBanner();
            initCount();
        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Implemented by the host activity and called from onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
