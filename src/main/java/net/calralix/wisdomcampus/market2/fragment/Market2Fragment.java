/*
 * Runs the market home screen: a pull-to-refresh list whose header holds an image banner, a grid
 * of service entries, a rotating notice line and two featured-shop carousels, plus a cart button
 * with a count. loadData wires the list, header, refresh handler, scroll fade, cart button and
 * address picker, then asks for location permission. A location fix or a hand-picked address fills
 * the shared province, city and county fields, stores them in preferences and triggers
 * autoRefresh, whose handler restarts the three header requests. EventBus events keep the cart
 * count and login-driven refreshes current.
 */
package net.calralix.wisdomcampus.market2.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.example.library.banner.BannerLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.youth.banner.Banner;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.NotificationWebviewActivity;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.AppFunctionManager;
import net.calralix.wisdomcampus.daomanager.BuyerCartSkuManager;
import net.calralix.wisdomcampus.fragments.BaseLazyLoadFragment;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.market.activity.MarketSearchActivity;
import net.calralix.wisdomcampus.market2.activity.CartActivity;
import net.calralix.wisdomcampus.market2.activity.DeliveryActivity;
import net.calralix.wisdomcampus.market2.activity.ErrandsActivity;
import net.calralix.wisdomcampus.market2.activity.FeaturedShopActivity;
import net.calralix.wisdomcampus.market2.activity.MarketGoodListActivity;
import net.calralix.wisdomcampus.market2.activity.MarketShopListActivity;
import net.calralix.wisdomcampus.market2.adapter.Market2FeaturedAdapter;
import net.calralix.wisdomcampus.market2.adapter.Market2HeaderGridAdapter;
import net.calralix.wisdomcampus.market2.adapter.Market2HomeAdapter;
import net.calralix.wisdomcampus.market2.model.MarketFunction;
import net.calralix.wisdomcampus.market2.model.RecommendShop;
import net.calralix.wisdomcampus.market2.view.CounterFab;
import net.calralix.wisdomcampus.model.AppImage;
import net.calralix.wisdomcampus.model.AppNotice;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.ReturnPageModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.BuyerCartSkuEvent;
import net.calralix.wisdomcampus.model.event.LoginEvent;
import net.calralix.wisdomcampus.model.event.MarketAddressPickEvent;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.model.service.AppFunction;
import net.calralix.wisdomcampus.skill.activity.SkillActivity;
import net.calralix.wisdomcampus.supermarket.activity.SupermarketActivity;
import net.calralix.wisdomcampus.utils.AddressPickTask;
import net.calralix.wisdomcampus.utils.GlideImageLoader;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.AutoScrollTextView;
import net.calralix.wisdomcampus.views.CustomGridView;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends the lazy-loading base fragment. Its isLoaded flag is set in loadData and marks that the
 * views are wired, and onLoginEvent checks it before refreshing.
 */
public class Market2Fragment extends BaseLazyLoadFragment {
    /**
     * Argument keys: newInstance stores the two strings under them and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Host activity, set in onAttach and cleared in onDetach. onButtonPressed forwards to it only
     * while it is attached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * initViews looks up the views below from the fragment layout. They stay null until
     * onCreateView runs, so nothing that touches them may run earlier.
     */
    PtrClassicFrameLayout refreshViewFrame;
    private RecyclerView recyclerView;
    private RelativeLayout titleBackground;
    private RelativeLayout viewSelector;
    TextView tvAddress;
    private RelativeLayout viewSearch;
    private TextView tvSearchHint;
    private CounterFab fabCart;

    /**
     * Host activity captured in onCreate. It is used to create the location client and for
     * intents, toasts and preference writes.
     */
    Context context;
    /**
     * Adapter for the shop rows. mAdapter wraps it so the header view can sit above the rows.
     */
    private Market2HomeAdapter shopListAdapter;
    /**
     * Rows shown below the header. freshBak replaces this reference with a newly received page
     * list, while loadMoreBak appends to it.
     */
    private List<ShopModel> skuList = new ArrayList<>();
    /**
     * Zero-based page index. The start offset sent to the server is pageNo times the common page
     * size.
     */
    private int pageNo = 0;

    private RecyclerAdapterWithHF mAdapter;

    /**
     * Header views, bound once in loadData. The field is null before that, which onVisible and
     * onInvisible check.
     */
    private ViewHolder headHolder;
    /**
     * Created on the first grid response and reused afterwards, so later refreshes only swap its
     * data.
     */
    Market2HeaderGridAdapter gridViewAdapter;

    /**
     * Total vertical scroll in pixels, summed from onScrolled deltas and divided by maxDistance to
     * set the title background's alpha. For example, 51 px gives 0.2 and 255 px gives 1.0.
     */
    int mDistance = 0;
    int maxDistance = 255;

    /**
     * Current province, city and county. They start empty until the location fix or the address
     * picker fills them. They are sent in the featured-shop and shop-page requests and passed to
     * the shop list screens.
     */
    String selectProvince = "";
    String selectCity = "";
    String selectCounty = "";

    /**
     * Holds the header row views. ButterKnife fills the annotated fields from the inflated header
     * layout through the generated binding class.
     */
    class ViewHolder {
        @BindView(R.id.banner)
        Banner banner;
        @BindView(R.id.custom_grid_view)
        CustomGridView customGridView;
        @BindView(R.id.tv_notify_more)
        TextView tvNotifyMore;
        @BindView(R.id.atv_header_notify)
        AutoScrollTextView atvHeaderNotify;
        @BindView(R.id.rl_notice)
        RelativeLayout rlNotice;
        @BindView(R.id.tv_school_featured)
        TextView tvSchoolFeatured;
        @BindView(R.id.tv_school_featured_all)
        TextView tvSchoolFeaturedAll;
        @BindView(R.id.banner_layout_school_feature)
        BannerLayout bannerLayoutSchoolFeature;
        @BindView(R.id.ll_school_featured)
        LinearLayout llSchoolFeatured;
        @BindView(R.id.ll_surround_featured)
        LinearLayout llSrroundFeatured;
        @BindView(R.id.tv_surround_featured)
        TextView tvSurroundFeatured;
        @BindView(R.id.tv_surround_featured_all)
        TextView tvSurroundFeaturedAll;
        @BindView(R.id.banner_layout_surround_feature)
        BannerLayout bannerLayoutSurroundFeature;

        /**
         * Binding happens right away, so every annotated id must exist in the passed view or
         * construction fails.
         */
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Request code that links the location permission request to the methods annotated with
     * PermissionGrant and PermissionDenied for the same code.
     */
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 0x01;

    public Market2Fragment() {
        // Required empty public constructor
    }

    /**
     * Puts both strings into the arguments bundle, so they are kept when the fragment is
     * re-created; onCreate reads them back.
     */
    public static Market2Fragment newInstance(String param1, String param2) {
        Market2Fragment fragment = new Market2Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built through the empty constructor instead of
        // newInstance, so both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // context must be assigned before initBDListener, because the location client is built
        // from it.
        context = getActivity();

        initBDListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The guard prevents a second registration when the view is re-created while this instance
        // lives on. onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_market2, container, false);
        // Only finds views here. Listeners and adapters are attached later in loadData.
        initViews(layout);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recounts the cart every time the screen resumes, so changes made in other screens show
        // up.
        initCount();
    }

    private void initViews(View view) {
        refreshViewFrame = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_view_frame);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        titleBackground = (RelativeLayout) view.findViewById(R.id.title_background);
        viewSelector = (RelativeLayout) view.findViewById(R.id.view_selector);
        tvAddress = (TextView) view.findViewById(R.id.tv_address);
        viewSearch = (RelativeLayout) view.findViewById(R.id.view_search);
        tvSearchHint = (TextView) view.findViewById(R.id.tv_search_hint);
        fabCart = (CounterFab) view.findViewById(R.id.fab_cart);
    }

    /**
     * Wires every listener and adapter, which is why onLoginEvent waits for isLoaded before
     * calling autoRefresh.
     */
    @Override
    protected void loadData() {
        isLoaded = true;

        viewSearch.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, MarketSearchActivity.class);
                startActivity(intent);
            }
        });

        // The list adapter is handed skuList. The outer RecyclerAdapterWithHF places the header in
        // front of its rows.
        shopListAdapter = new Market2HomeAdapter(context, skuList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new RecyclerAdapterWithHF(shopListAdapter);

        // The header is inflated without a parent and bound once. Each refresh reuses the same
        // holder and rewrites its contents.
        View view = View.inflate(context, R.layout.item_market2_home_header, null);
        headHolder = new ViewHolder(view);
        mAdapter.addHeader(view);

        recyclerView.setAdapter(mAdapter);

        // A pull by the user, and autoRefresh from the location, picker and login paths, all land
        // here.
        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                // Starts the three header requests. They finish asynchronously, so the refresh
                // indicator is closed right away instead of waiting for them.
                inflateHeader(headHolder);
                // Hides the title background again when a refresh begins.
                titleBackground.setAlpha(0.0f);
                refreshViewFrame.refreshComplete();

            }
        });

        refreshViewFrame.setLoadMoreEnable(true);
        refreshViewFrame.setAutoLoadMoreEnable(true);
        // Each load-more completes at once with false, and no page request is made from this
        // listener.
        refreshViewFrame.setOnLoadMoreListener(() -> refreshViewFrame.loadMoreComplete(false));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is negative when scrolling back up, so the total falls and the background
                // fades out again.
                mDistance += dy;

                // Example: after 128 px the scale is about 0.5. Past 255 px it goes above 1.
                float scale = mDistance * 1.0f / maxDistance;

                titleBackground.setAlpha(scale);
            }
        });

        // Passes the start of CartActivity to LoginCheck.checkLogin as the action to run.
        fabCart.setOnClickListener((View v) -> {
            LoginCheck.checkLogin(context, () -> {
                Intent intent = new Intent(getActivity(), CartActivity.class);
                startActivity(intent);
            });
        });
        // Must come after the view lookups, because it sets a listener on viewSelector.
        initAddressPicker();

        //添加定位的多权限请求
        MPermissions.requestPermissions(
                this,
                REQUEST_CODE_PERMISSION_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Created in onCreate and started only once location permission is granted. It is stopped
     * after the first fix, and again in onDestroy.
     */
    public LocationClient mLocationClient = null;
    /**
     * Last location delivered to the listener.
     */
    private BDLocation mLocation = null;
    /**
     * A single listener instance, so the same object that is registered here can be unregistered
     * in onDestroy.
     */
    private MyBDLocationListener locationListener = new MyBDLocationListener();

    /**
     * Creates the client, registers the listener and applies the cached options. Nothing is
     * requested until start is called in requestLocationSuccess.
     */
    private void initBDListener() {
        mLocationClient = new LocationClient(context);
        //声明LocationClient类
        mLocationClient.registerLocationListener(locationListener);
        //注册监听函数
        //配置获取的选项
        LocationClientOption option = getDefaultLocationClientOption();
        //给定位客户端对象设置定位参数
        mLocationClient.setLocOption(option);
    }

    /**
     * Built lazily by getDefaultLocationClientOption and reused afterwards.
     */
    private LocationClientOption mOption;

    /**
     * Returns the same cached object on every call. The settings below are applied only on the
     * first call, so later changes to them take effect only if mOption is cleared.
     */
    public LocationClientOption getDefaultLocationClientOption() {
        if (null == mOption) {
            mOption = new LocationClientOption();
            /**
             * 设置定位模式
             */
            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            /**
             * 设置返回经纬度坐标类型
             */
            mOption.setCoorType("bd09ll");
            /**
             * 设置发起定位请求的间隔
             */
            mOption.setScanSpan(3000);
            /**
             * 设置是否需要地址信息，默认为无地址
             */
            mOption.setIsNeedAddress(true);
            /**
             * 设置是否需要单独的位置语义化描述
             */
            mOption.setIsNeedLocationDescribe(true);
            mOption.setNeedDeviceDirect(false);
            /**
             * 设置是否当GPS有效时，按照1S/1次频率输出GPS结果
             */
            mOption.setLocationNotify(false);
            mOption.setIgnoreKillProcess(true);
            /**
             * 设置是否需要位置描述信息，默认为不需要，即参数为false
             */
            mOption.setIsNeedLocationDescribe(true);
            /**
             * 设置是否需要返回位置POI信息，可以在BDLocation.getPoiList()中得到数据
             */
            mOption.setIsNeedLocationPoiList(true);
            /**
             * 设置是否收集CRASH信息，默认收集，即参数为false
             */
            mOption.SetIgnoreCacheException(false);
            /**
             * 设置是否开启GPS定位
             */
            mOption.setOpenGps(true);
            /**
             * 设置是否需要海拔高度
             */
            mOption.setIsNeedAltitude(false);
        }
        return mOption;
    }

    /**
     * Each tap builds a new AddressPickTask. Its callback writes the choice into the shared
     * fields, the preferences and the address label, then schedules a refresh.
     */
    private void initAddressPicker() {
        viewSelector.setOnClickListener((View v) -> {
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
                    // The three names become the shared selection used by later requests and by
                    // the shop list screens.
                    selectProvince = province.getAreaName();
                    selectCity = city.getAreaName();
                    selectCounty = county.getAreaName();

                    // Uses the same preference file and keys as the location listener and the
                    // permission-denied path, so whichever runs last wins.
                    SharedPreferenceUtils.putString(context, "FILE_MARKET_LOCATION", "MARKET_LOCATION_PROVINCE", selectProvince);
                    SharedPreferenceUtils.putString(context, "FILE_MARKET_LOCATION", "MARKET_LOCATION_CITY", selectCity);
                    SharedPreferenceUtils.putString(context, "FILE_MARKET_LOCATION", "MARKET_LOCATION_COUNTRY", selectCounty);

                    // Each listed substring is removed wherever it appears in city plus county,
                    // not only at the end. The label can therefore differ from the stored names.
                    String address = selectCity + selectCounty;
                    tvAddress.setText(address.replaceAll("地区", "").replaceAll("市", "").replaceAll("区", "").replaceAll("县", ""));

                    // Posting defers autoRefresh to a later main-thread message instead of
                    // starting it inside the picker callback.
                    new Handler().post(() -> {
                        refreshViewFrame.autoRefresh();
                    });

                }
            });
            // When a full earlier selection exists it is passed to the task. Otherwise the task
            // runs with no arguments.
            if (!StringUtils.isNullOrEmpty(selectProvince)
                    && !StringUtils.isNullOrEmpty(selectCity)
                    && !StringUtils.isNullOrEmpty(selectCounty)) {
                task.execute(selectProvince, selectCity, selectCounty);
            } else {
                task.execute();
            }
        });
    }

    /**
     * Starts the banner-and-grid, notice and featured-shop requests one after another without
     * waiting. Each updates only its own header section when its response arrives.
     */
    private void inflateHeader(ViewHolder headViewHolder) {
        inflateHeaderBannerAndGrid(headViewHolder);

        inflateHeaderNotify(headViewHolder);

        inflateHeaderFeatured(headViewHolder);
    }

    //根据当前选择的校内外地区获取对应精选店铺
    private void inflateHeaderFeatured(final ViewHolder headHolder) {
        // schoolId stays -1 for a guest. For a logged-in user the stored school id string is
        // parsed, and a non-numeric value throws NumberFormatException here.
        User loginedUser = LoginCheck.getLoginedUser();
        int schoolId = -1;
        if (loginedUser != null) {
            String serviceId = loginedUser.getSchoolId();
            schoolId = Integer.valueOf(serviceId);
        }

        // The sign is an MD5 of the timestamp followed by a fixed suffix. The request sends both
        // the timestamp and the sign, so they must come from the same moment.
        String timestamp = "" + System.currentTimeMillis();
        String s = timestamp + "YOUR_SIGN_SALT";
        String sign = Md5Code.createMd5Code(s);
        // Builds the JSON by hand, inserting the names as they are. With no selection and no user
        // it reads {"province":"", "city":"", "county":"","schoolId":-1}.
        StringBuilder builder = new StringBuilder();
        builder.append("{\"province\":\"")
                .append(selectProvince)
                .append("\", \"city\":\"")
                .append(selectCity)
                .append("\", \"county\":\"")
                .append(selectCounty)
                .append("\"")
                .append(",\"schoolId\":")
                .append(schoolId)
                .append("}");
        String params = builder.toString();
        Logger.i("为加密[31]params：" + params);
        // The JSON is encrypted, then every percent sign in the result is replaced by a hyphen
        // before it is sent as the params value.
        params = PasswordEncryptor.encrypt(params);
        params = params.replaceAll("%", "-");
        Logger.i("精选店铺[31]url：http://203.0.113.10/zhxyomsserver/zhxyoms/shop/page/getRecommendShop/V31" + "?sign=" + sign + "&timestamp=" + timestamp + "&params=" + params);

        OkHttpUtils.get()
                .url("http://203.0.113.10/zhxyomsserver/zhxyoms/shop/page/getRecommendShop/V31")
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // Returns null for an empty body, and onResponse treats null as no
                        // featured shops.
                        Gson gson = new Gson();
                        String jsonStr = null;
                        if (response.body() != null) {
                            jsonStr = response.body().string().trim();
                        }
                        if (!StringUtils.isNullOrEmpty(jsonStr)) {
                            Logger.i("精选店铺[31]" + jsonStr);
                            Type returnDataType = new TypeToken<RecommendShop>() {
                            }.getType();
                            RecommendShop returnData = gson.fromJson(jsonStr, returnDataType);
                            return returnData;
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // Each section is filled and shown only when its list is non-empty, and
                        // hidden otherwise. A null result hides both sections.
                        RecommendShop returnData = (RecommendShop) response;
                        if (returnData != null) {
                            if (returnData.getSchoolShop() != null && returnData.getSchoolShop().size() > 0) {
                                Market2FeaturedAdapter bannerAdapter = new Market2FeaturedAdapter(context, returnData.getSchoolShop());
                                // Tapping a carousel item opens SupermarketActivity with the shop
                                // at the same position in the list that fed the adapter.
                                bannerAdapter.setOnBannerItemClickListener((int position) -> {
                                    Intent intent = new Intent(context, SupermarketActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("SupermarketActivity.SHOP_MODEL", (Serializable) returnData.getSchoolShop().get(position));
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);
                                });
                                headHolder.bannerLayoutSchoolFeature.setAdapter(bannerAdapter);
                                // The all link passes the whole school list, cast to Serializable,
                                // to FeaturedShopActivity.
                                headHolder.tvSchoolFeaturedAll.setOnClickListener(new OnMultiClickListener() {
                                    @Override
                                    public void onMultiClick(View v) {
                                        Intent intent = new Intent(context, FeaturedShopActivity.class);
                                        intent.putExtra("FeaturedShopActivity.TAG_SHOP_LIST", (Serializable) returnData.getSchoolShop());
                                        context.startActivity(intent);
                                    }
                                });
                                headHolder.llSchoolFeatured.setVisibility(View.VISIBLE);
                            } else {
                                headHolder.llSchoolFeatured.setVisibility(View.GONE);
                            }
                            // The around-shop section repeats the school section's logic, using
                            // the around list and its own views.
                            if (returnData.getAroundShop() != null && returnData.getAroundShop().size() > 0) {
                                Market2FeaturedAdapter bannerSurroundAdapter = new Market2FeaturedAdapter(context, returnData.getAroundShop());
                                bannerSurroundAdapter.setOnBannerItemClickListener((int position) -> {
                                    Intent intent = new Intent(context, SupermarketActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("SupermarketActivity.SHOP_MODEL", (Serializable) returnData.getAroundShop().get(position));
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);
                                });
                                headHolder.bannerLayoutSurroundFeature.setAdapter(bannerSurroundAdapter);
                                headHolder.tvSurroundFeaturedAll.setOnClickListener(new OnMultiClickListener() {
                                    @Override
                                    public void onMultiClick(View v) {
                                        Intent intent = new Intent(context, FeaturedShopActivity.class);
                                        intent.putExtra("FeaturedShopActivity.TAG_SHOP_LIST", (Serializable) returnData.getAroundShop());
                                        context.startActivity(intent);
                                    }
                                });
                                headHolder.llSrroundFeatured.setVisibility(View.VISIBLE);
                            } else {
                                headHolder.llSrroundFeatured.setVisibility(View.GONE);
                            }
                        } else {
                            headHolder.llSchoolFeatured.setVisibility(View.GONE);
                            headHolder.llSrroundFeatured.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Gson target for the home list response: images feed the banner and function feeds the grid.
     */
    class MarketHomeReturn {
        List<AppImage> images;
        List<MarketFunction> function;
    }

    /**
     * Gson source for the home list request. Both values are strings, so the school id is sent
     * quoted, unlike the integer in the featured-shop request.
     */
    class MarketHomeParams {
        String schoolId;
        String supportSystem;
    }

    /**
     * Reads the notice function for the school from local storage, and fetches the latest notices
     * only if one exists. With no stored function the notice row is hidden.
     */
    private void inflateHeaderNotify(ViewHolder headViewHolder) {
        User loginedUser = LoginCheck.getLoginedUser();
        // A guest uses "-1" as the school id, both in the local query and in the notice URL.
        String serviceId = "-1";
        if (loginedUser != null) {
            serviceId = loginedUser.getSchoolId();
        }

        List<AppFunction> notifyFunctions = AppFunctionManager.getInstance()
                .query(Integer.valueOf(serviceId), 476, 8);

        if (notifyFunctions != null && notifyFunctions.size() > 0) {
            // Only the first matching function is used. Its trigger and name are what the more
            // link opens.
            AppFunction function = notifyFunctions.get(0);

            // The query conditions are embedded in the path: PARAM1 becomes 471 and PARAM2 becomes
            // the school id, for example -1 for a guest.
            String str = "http://203.0.113.10/wds-zhxy-appServer/core/AppNotice/page/SelfDefinedSearch/{\"and_=_type\":PARAM1,\"and_=_schoolId\":PARAM2,\"and_=_receiveClient\":1,\"and_=_status\":8}/orderBy/{\"addTime\":\"desc\"}"
                    .replace("PARAM1", "471")
                    .replace("PARAM2", serviceId);

            String timestamp = "" + System.currentTimeMillis();
            String s = timestamp + "YOUR_SIGN_SALT";
            String sign = Md5Code.createMd5Code(s);

            Logger.i("获取市场公告类型：" + str + "?sign=" + sign + "&timestamp=" + timestamp + "&startIndex=0&pageSize=5");
            // Asks for one page of up to five notices, starting at index 0.
            OkHttpUtils.get()
                    .url(str)
                    .addParams("sign", sign)
                    .addParams("timestamp", timestamp)
                    .addParams("startIndex", String.format(Locale.getDefault(), "%d", 0))
                    .addParams("pageSize", String.format(Locale.getDefault(), "%d", 5))
                    .build()
                    .execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int id) {
                            // Read and parse failures are caught and logged here, so they turn
                            // into a null result.
                            try {
                                String jsonStr = null;
                                if (response.body() != null) {
                                    jsonStr = response.body().string();
                                    Logger.i("获取市场公告返回值：" + jsonStr);
                                    if (jsonStr != null && jsonStr.length() > 0) {
                                        Gson gson = new Gson();
                                        Type returnDataType = new TypeToken<ReturnPageModel<AppNotice>>() {
                                        }.getType();
                                        ReturnPageModel<AppNotice> returnData = gson.fromJson(jsonStr, returnDataType);
                                        return returnData;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                        }

                        @SuppressWarnings("unchecked")
                        @Override
                        public void onResponse(Object response, int id) {
                            ReturnPageModel<AppNotice> returnData = (ReturnPageModel<AppNotice>) response;
                            // The row is shown only when at least one notice came back. An empty
                            // or null response leaves its visibility as it was.
                            if (returnData != null && returnData.getPageData() != null && returnData.getPageData().size() > 0) {
                                // Only the titles are shown; they rotate in the scrolling text
                                // view.
                                ArrayList<String> titles = new ArrayList<>();
                                for (AppNotice item : returnData.getPageData()) {
                                    titles.add(item.getTitle());
                                }
                                headViewHolder.atvHeaderNotify.setTextList(titles);
                                headViewHolder.atvHeaderNotify.setOnItemClickListener((int position) -> {
                                });
                                headViewHolder.atvHeaderNotify.startAutoScroll();

                                headViewHolder.tvNotifyMore.setOnClickListener(new OnMultiClickListener() {
                                    @Override
                                    public void onMultiClick(View v) {
                                        // The more link requires login and opens the notice
                                        // function's trigger in the web view screen.
                                        LoginCheck.checkLogin(context, () -> {
                                            Intent intent = new Intent(context, NotificationWebviewActivity.class);
                                            intent.putExtra("url", function.getTrigge());
                                            intent.putExtra("title", function.getName());

                                            context.startActivity(intent);
                                        });
                                    }
                                });

                                headViewHolder.rlNotice.setVisibility(View.VISIBLE);
                            }
                        }
                    });

        } else {
            headViewHolder.rlNotice.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the banner images and the function grid in one call, and fills both header sections
     * from the response.
     */
    private void inflateHeaderBannerAndGrid(ViewHolder viewHolder) {
        MarketHomeParams paramsData = new MarketHomeParams();

        /**************************************************************参数数据**************************************************************************/
        paramsData.schoolId = "-1";
        paramsData.supportSystem = "371";
        // The school id stays "-1" unless a user is logged in.
        User loginedUser = LoginCheck.getLoginedUser();
        if (loginedUser != null) {
            String serviceId = loginedUser.getSchoolId();
            paramsData.schoolId = serviceId;
        }
        /**************************************************************参数数据**************************************************************************/
        final Gson gson = new Gson();
        // For a guest, the JSON before encryption is {"schoolId":"-1","supportSystem":"371"}.
        String params = gson.toJson(paramsData);

        Logger.i("未加密params：" + params);
        // Encrypted, with percent signs swapped for hyphens, the same way as the featured-shop
        // params.
        params = PasswordEncryptor.encrypt(params);
        params = params.replaceAll("%", "-");
        String timestamp = "" + System.currentTimeMillis();
        String s = timestamp + "YOUR_SIGN_SALT";
        String sign = Md5Code.createMd5Code(s);
        Logger.i("获取首页图片 url：http://203.0.113.10/wds-zhxy-appServer/zhxyapp/market/home/list/V31"
                + "?sign=" + sign + "&timestamp=" + timestamp + "&params=" + params);
        OkHttpUtils.get()
                .url("http://203.0.113.10/wds-zhxy-appServer/zhxyapp/market/home/list/V31")
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // A missing body leaves jsonStr null. Gson then returns null, and
                        // onResponse skips null.
                        String jsonStr = null;
                        if (response.body() != null) {
                            jsonStr = response.body().string().trim();
                        }
                        Logger.i("获取header返回值:" + jsonStr);
                        Type returnDataType = new TypeToken<ReturnModel<MarketHomeReturn>>() {
                        }.getType();
                        ReturnModel<MarketHomeReturn> ReturnModel = gson.fromJson(jsonStr, returnDataType);
                        return ReturnModel;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        @SuppressWarnings("unchecked")
                        ReturnModel<MarketHomeReturn> returnData = (ReturnModel<MarketHomeReturn>) response;

                        // Both sections are updated only for status 200. Any other status leaves
                        // them unchanged.
                        if (returnData != null && returnData.getStatus() == 200) {
                            if (returnData.getData() != null
                                    && returnData.getData().images != null
                                    && returnData.getData().images.size() > 0) {
                                viewHolder.banner.setVisibility(View.VISIBLE);
                                List<AppImage> bannerList = returnData.getData().images;
                                // titles and urlPaths are filled in parallel, so index i in each
                                // refers to the same image; the click handler relies on this.
                                final ArrayList<String> titles = new ArrayList<>();
                                final ArrayList<String> urlPaths = new ArrayList<>();

                                if (bannerList != null && bannerList.size() > 0) {
                                    for (AppImage item : bannerList) {
                                        titles.add(item.getTitle());
                                        urlPaths.add(item.getPath());
                                    }
                                }

                                viewHolder.banner.setImageLoader(new GlideImageLoader());
                                //设置banner样式
                                viewHolder.banner.setBannerStyle(1);
                                //设置指示器位置（当banner模式中有指示器时）
                                viewHolder.banner.setIndicatorGravity(6);
                                //设置banner标题集合（当banner样式有显示title时
                                viewHolder.banner.setBannerTitles(titles);
                                //设置图片集合
                                viewHolder.banner.setImages(urlPaths);
                                //设置轮播时间
                                viewHolder.banner.setDelayTime(3500);
                                //设置是否自动轮播
                                viewHolder.banner.isAutoPlay(true);
                                //banner设置方法全部调用完毕时最后调用
                                viewHolder.banner.start();

                                //设置点击事件
                                final List<AppImage> finalBannerList = bannerList;
                                // Only absolute http or https links open the web view. An empty or
                                // other URL makes the tap do nothing.
                                viewHolder.banner.setOnBannerListener((int position) -> {
                                    String finalUrl = finalBannerList.get(position).getUrl();
                                    if (!StringUtils.isNullOrEmpty(finalUrl) && (finalUrl.startsWith("http://") || finalUrl.startsWith("https://"))) {
                                        Intent intent = new Intent(context, NotificationWebviewActivity.class);
                                        intent.putExtra("url", finalUrl);
                                        intent.putExtra("title", titles.get(position));

                                        context.startActivity(intent);
                                    }
                                });
                            } else {
                                viewHolder.banner.setVisibility(View.GONE);
                            }
                            if (returnData.getData() != null
                                    && returnData.getData().function != null
                                    && returnData.getData().function.size() > 0) {
                                viewHolder.customGridView.setVisibility(View.VISIBLE);
                                final List<MarketFunction> functionList = returnData.getData().function;
                                // Later responses keep the grid's adapter and only hand it the new
                                // list.
                                if (gridViewAdapter == null) {
                                    gridViewAdapter = new Market2HeaderGridAdapter(context, functionList);
                                    viewHolder.customGridView.setAdapter(gridViewAdapter);
                                } else {
                                    gridViewAdapter.onDataChanged(functionList);
                                }
                                // The listener is replaced on each response, so it reads the
                                // latest functionList. The tapped item's triggerUrl decides what
                                // opens, and an unmatched value does nothing.
                                viewHolder.customGridView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long rowId) -> {
                                    if ("skill".equals(functionList.get(position).getTriggerUrl())) {
                                        //技能中心
                                        Intent skillIntent = new Intent(context, SkillActivity.class);
                                        context.startActivity(skillIntent);
                                    } else if ("school_shop".equals(functionList.get(position).getTriggerUrl())) {
                                        //校内超市
                                        Intent intent = new Intent(context, MarketShopListActivity.class);
                                        // The three shop-list entries differ only in the name they
                                        // pass. Each also receives the current province, city and
                                        // county.
                                        intent.putExtra("MarketShopListActivity.FROM_STATUS_STR", functionList.get(position).getName());
                                        intent.putExtra("MarketShopListActivity.SELECTED_PROVINCE", selectProvince);
                                        intent.putExtra("MarketShopListActivity.SELECTED_CITY", selectCity);
                                        intent.putExtra("MarketShopListActivity.SELECTED_COUNTY", selectCounty);
                                        context.startActivity(intent);
                                    } else if ("surround_shop".equals(functionList.get(position).getTriggerUrl())) {
                                        //校园周边
                                        Intent intent = new Intent(context, MarketShopListActivity.class);
                                        intent.putExtra("MarketShopListActivity.FROM_STATUS_STR", functionList.get(position).getName());
                                        intent.putExtra("MarketShopListActivity.SELECTED_PROVINCE", selectProvince);
                                        intent.putExtra("MarketShopListActivity.SELECTED_CITY", selectCity);
                                        intent.putExtra("MarketShopListActivity.SELECTED_COUNTY", selectCounty);
                                        context.startActivity(intent);
                                    } else if ("pioneer_shop".equals(functionList.get(position).getTriggerUrl())) {
                                        //拓荒者实体店群
                                        Intent intent = new Intent(context, MarketShopListActivity.class);
                                        intent.putExtra("MarketShopListActivity.FROM_STATUS_STR", functionList.get(position).getName());
                                        intent.putExtra("MarketShopListActivity.SELECTED_PROVINCE", selectProvince);
                                        intent.putExtra("MarketShopListActivity.SELECTED_CITY", selectCity);
                                        intent.putExtra("MarketShopListActivity.SELECTED_COUNTY", selectCounty);
                                        context.startActivity(intent);
                                    } else if ("personal_shop".equals(functionList.get(position).getTriggerUrl())) {
                                        //个人作品集
                                        Intent intent = new Intent(context, MarketGoodListActivity.class);
                                        context.startActivity(intent);
                                    } else if ("supermarket".equals(functionList.get(position).getTriggerUrl())) {
                                        // For the supermarket, errand and delivery entries the
                                        // function's switch value decides: 1 opens the screen, 0
                                        // and 2 show different toasts, and any other value does
                                        // nothing.
                                        LoginCheck.checkLogin(context, () -> {
                                            //线下超市
                                            int functionSwitch = functionList.get(position).getFunctionSwitch();
                                            if (functionSwitch == 1) {
                                                Intent intent = new Intent(context, SupermarketActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("SupermarketActivity.SHOP_MODEL", functionList.get(position).getSuperMarket());
                                                intent.putExtras(bundle);
                                                context.startActivity(intent);
                                            } else if (functionSwitch == 0) {
                                                ToastUtils.makeToast(context, "当前学校未开通此服务");
                                            } else if (functionSwitch == 2) {
                                                ToastUtils.makeToast(context, "服务已暂停");
                                            }
                                        });
                                    } else if ("run_leg".equals(functionList.get(position).getTriggerUrl())) {
                                        // Errands follow the same login check and switch rule as
                                        // the supermarket entry, with a second login check before
                                        // the screen opens.
                                        LoginCheck.checkLogin(context, () -> {
                                            //跑腿
                                            int functionSwitch = functionList.get(position).getFunctionSwitch();
                                            if (functionSwitch == 1) {
                                                LoginCheck.checkLogin(context, () -> {
                                                    Intent intent = new Intent(context, ErrandsActivity.class);
                                                    context.startActivity(intent);
                                                });
                                            } else if (functionSwitch == 0) {
                                                ToastUtils.makeToast(context, "当前学校未开通此服务");
                                            } else if (functionSwitch == 2) {
                                                ToastUtils.makeToast(context, "服务已暂停");
                                            }
                                        });
                                    } else if ("delivery".equals(functionList.get(position).getTriggerUrl())) {
                                        LoginCheck.checkLogin(context, () -> {
                                            //速递
                                            int functionSwitch = functionList.get(position).getFunctionSwitch();
                                            if (functionSwitch == 1) {
                                                LoginCheck.checkLogin(context, () -> {
                                                    Intent intent = new Intent(context, DeliveryActivity.class);
                                                    context.startActivity(intent);
                                                });
                                            } else if (functionSwitch == 0) {
                                                ToastUtils.makeToast(context, "当前学校未开通此服务");
                                            } else if (functionSwitch == 2) {
                                                ToastUtils.makeToast(context, "服务已暂停");
                                            }
                                        });
                                    }
                                });
                            } else {
                                viewHolder.customGridView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * The count is the number of cart entries stored for the user's service id, or 0 without a
     * user. This uses getServiceId, while the header requests use getSchoolId.
     */
    private void initCount() {
        User user = LoginCheck.getLoginedUser();
        String serviceId;
        int count = 0;
        if (user != null) {
            serviceId = user.getServiceId();
            count = BuyerCartSkuManager.getInstance().list(serviceId).size();
        }
        fabCart.setCount(count);
    }

    /**
     * Cart changes elsewhere post this event. The count is taken from the event rather than
     * recounted from storage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyerCartCount(BuyerCartSkuEvent skuEvent) {
        if (skuEvent != null) {
            fabCart.setCount(skuEvent.getCount());
        }
    }

    /**
     * Status 0 once the views are wired recounts the cart and refreshes the header after a 150 ms
     * delay. Before loadData has run, the event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent loginEvent) {
        if (loginEvent.getStatus() == 0 && isLoaded) {
            initCount();
            new Handler().postDelayed(() -> refreshViewFrame.autoRefresh(), 150);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to MPermissions, which calls the method annotated for this request
        // code.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Starting the client leads to the listener's location callback, which fills the selection and
     * refreshes.
     */
    @PermissionGrant(REQUEST_CODE_PERMISSION_LOCATION)
    public void requestLocationSuccess() {
        mLocationClient.start();
    }

    /**
     * Without location the label shows a failure text. The current selection, possibly still empty
     * strings, is stored and broadcast as a MarketAddressPickEvent.
     */
    @PermissionDenied(REQUEST_CODE_PERMISSION_LOCATION)
    public void requestLocationFailed() {
        Toast.makeText(context, "无法访问定位信息", Toast.LENGTH_SHORT).show();
        tvAddress.setText("定位失败");

        SharedPreferenceUtils.putString(context, "FILE_MARKET_LOCATION", "MARKET_LOCATION_PROVINCE", selectProvince);
        SharedPreferenceUtils.putString(context, "FILE_MARKET_LOCATION", "MARKET_LOCATION_CITY", selectCity);
        SharedPreferenceUtils.putString(context, "FILE_MARKET_LOCATION", "MARKET_LOCATION_COUNTRY", selectCounty);

        EventBus.getDefault().post(new MarketAddressPickEvent(selectProvince, selectCity, selectCounty));
    }

    /**
     * Reloads the header and the first page of recommended shops from the start.
     */
    public void freshBak() {
        pageNo = 0;

        inflateHeader(headHolder);

        // Clears the list before requesting. If the response brings no rows, the adapter is given
        // the cleared list.
        skuList.clear();

        titleBackground.setAlpha(0.0f);

        String timestamp = "" + System.currentTimeMillis();
        String s = timestamp + "YOUR_SIGN_SALT";
        String sign = Md5Code.createMd5Code(s);
        // startIndex is COMMON_PAGE_SIZE times pageNo. pageNo is 0 here, so the first page starts
        // at 0.
        StringBuilder builder = new StringBuilder();
        builder.append("{\"province\":\"")
                .append(selectProvince)
                .append("\", \"city\":\"")
                .append(selectCity)
                .append("\", \"county\":\"")
                .append(selectCounty)
                .append("\",\"pageSize\":")
                .append(Constant.COMMON_PAGE_SIZE)
                .append(",\"startIndex\":")
                .append(Constant.COMMON_PAGE_SIZE * pageNo)
                .append("}");
        String params = builder.toString();
        Logger.i("为加密params：" + params);
        params = PasswordEncryptor.encrypt(params);
        params = params.replaceAll("%", "-");
        Logger.i("精选店铺url：http://203.0.113.10/zhxyomsserver/zhxyoms/shop/page/getRecommendShopV3" + "?sign=" + sign + "&timestamp=" + timestamp + "&params=" + params);

        OkHttpUtils.get()
                .url("http://203.0.113.10/zhxyomsserver/zhxyoms/shop/page/getRecommendShopV3")
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public ReturnData parseNetworkResponse(Response response, int id) throws Exception {
                        Gson gson = new Gson();
                        String jsonStr = null;
                        if (response.body() != null) {
                            jsonStr = response.body().string().trim();
                        }
                        if (!StringUtils.isNullOrEmpty(jsonStr)) {
                            Logger.i(jsonStr);
                            ReturnData returnData = gson.fromJson(jsonStr, ReturnData.class);
                            return returnData;
                        }
                        return null;
                    }


                    // Failure shows a toast and closes both the refresh and load-more states.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(context, "服务器出小差了，请稍后再试！", Toast.LENGTH_SHORT).show();
                        refreshViewFrame.refreshComplete();
                        refreshViewFrame.loadMoreComplete(true);
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        refreshViewFrame.refreshComplete();
                        ReturnData returnData = (ReturnData) response;
                        if (returnData != null && returnData.pageData != null && returnData.pageData.size() > 0) {
                            // The list reference is replaced rather than filled, and onDataChanged
                            // hands the new list to the adapter.
                            skuList = returnData.pageData;
                        }
                        shopListAdapter.onDataChanged(skuList);
                    }
                });
    }

    /**
     * Fetches the next page of recommended shops and appends it to the list.
     */
    public void loadMoreBak() {
        // Incremented before the request, so after a fresh load pageNo goes from 0 to 1 and
        // startIndex equals one COMMON_PAGE_SIZE.
        pageNo++;

        String timestamp = "" + System.currentTimeMillis();
        String s = timestamp + "YOUR_SIGN_SALT";
        String sign = Md5Code.createMd5Code(s);

        StringBuilder builder = new StringBuilder();
        builder.append("{\"province\":\"")
                .append(selectProvince)
                .append("\", \"city\":\"")
                .append(selectCity)
                .append("\", \"county\":\"")
                .append(selectCounty)
                .append("\",\"pageSize\":")
                .append(Constant.COMMON_PAGE_SIZE)
                .append(",\"startIndex\":")
                .append(Constant.COMMON_PAGE_SIZE * pageNo)
                .append("}");
        String params = builder.toString();

        Logger.i("为加密params：" + params);
        params = PasswordEncryptor.encrypt(params);
        params = params.replaceAll("%", "-");
        Logger.i("精选店铺url：http://203.0.113.10/zhxyomsserver/zhxyoms/shop/page/getRecommendShopV3" + "?sign=" + sign + "&timestamp=" + timestamp + "&params=" + params);

        OkHttpUtils.get()
                .url("http://203.0.113.10/zhxyomsserver/zhxyoms/shop/page/getRecommendShopV3")
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public ReturnData parseNetworkResponse(Response response, int id) throws Exception {
                        Gson gson = new Gson();
                        String jsonStr = null;
                        if (response.body() != null) {
                            jsonStr = response.body().string().trim();
                        }
                        if (!StringUtils.isNullOrEmpty(jsonStr)) {
                            Logger.i(jsonStr);
                            ReturnData returnData = gson.fromJson(jsonStr, ReturnData.class);
                            return returnData;
                        }
                        return null;
                    }


                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(context, "服务器出小差了，请稍后再试！", Toast.LENGTH_SHORT).show();
                        refreshViewFrame.refreshComplete();
                        refreshViewFrame.loadMoreComplete(true);
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        refreshViewFrame.refreshComplete();
                        ReturnData returnData = (ReturnData) response;
                        // A non-empty page is appended and load-more closes with true. An empty or
                        // missing page closes it with false.
                        if (returnData != null && returnData.pageData != null && returnData.pageData.size() > 0) {
                            skuList.addAll(returnData.pageData);
                            refreshViewFrame.loadMoreComplete(true);
                        } else {
                            refreshViewFrame.loadMoreComplete(false);
                        }
                        shopListAdapter.onDataChanged(skuList);
                    }
                });
    }

    /**
     * Gson target for the paged shop response. pageData carries the rows; total and draw are
     * parsed along with it.
     */
    class ReturnData {
        List<ShopModel> pageData;
        int total;
        int draw;
    }

    /**
     * Resumes both featured carousels when the fragment becomes visible. headHolder is null until
     * loadData runs, hence the guard.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        if (headHolder != null) {
            headHolder.bannerLayoutSurroundFeature.setAutoPlaying(true);
            headHolder.bannerLayoutSchoolFeature.setAutoPlaying(true);
        }
    }

    /**
     * Stops both carousels while the fragment is hidden, with the same null guard.
     */
    @Override
    protected void onInvisible() {
        super.onInvisible();
        if (headHolder != null) {
            headHolder.bannerLayoutSurroundFeature.setAutoPlaying(false);
            headHolder.bannerLayoutSchoolFeature.setAutoPlaying(false);
        }
    }


    /**
     * Unregisters from EventBus and, if the client exists, stops location updates and removes the
     * listener added in initBDListener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(locationListener);
        }
    }

    /**
     * Forwards the uri to the host only while one is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; attaching to any other context throws at once.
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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * 定位结果监听，异步获取定位结果
     */
    class MyBDLocationListener extends BDAbstractLocationListener {
        /**
         * The selection changes only when province, city and district are all non-empty. A partial
         * fix leaves the earlier values and label in place.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //此处的BDLocation为定位结果信息类，通过它的各种get方法可获取定位相关的全部结果
            mLocation = location;

            if (!StringUtils.isNullOrEmpty(mLocation.getProvince())
                    && !StringUtils.isNullOrEmpty(mLocation.getCity())
                    && !StringUtils.isNullOrEmpty(mLocation.getDistrict())) {
                selectProvince = mLocation.getProvince();
                selectCity = mLocation.getCity();
                selectCounty = mLocation.getDistrict();

                // Stored under the same keys the address picker uses.
                SharedPreferenceUtils.putString(context, "FILE_MARKET_LOCATION", "MARKET_LOCATION_PROVINCE", selectProvince);
                SharedPreferenceUtils.putString(context, "FILE_MARKET_LOCATION", "MARKET_LOCATION_CITY", selectCity);
                SharedPreferenceUtils.putString(context, "FILE_MARKET_LOCATION", "MARKET_LOCATION_COUNTRY", selectCounty);
                Logger.i("定位成功：" + selectProvince + selectCity + selectCounty);

                String address = selectCity + selectCounty;
                tvAddress.setText(address.replaceAll("地区", "").replaceAll("市", "").replaceAll("区", "").replaceAll("县", ""));
            }

            // The client is stopped after this callback whatever it contained, so each start takes
            // a single fix despite the interval set in the options.
            mLocationClient.stop();

            // A refresh follows every callback, even when the fix left the selection unchanged.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    refreshViewFrame.autoRefresh();
                }
            });
        }
    }
}
