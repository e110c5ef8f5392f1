/*
 * Shows a market home screen: a header with the chosen school's name, a banner, a function grid
 * and a scrolling notice strip, then a list of recommended shops and a cart button with an item
 * count. loadData builds the list and its header first, then refreshData schedules a
 * pull-to-refresh whose handler fires up to three signed GET requests, for the banner and grid,
 * the notices and the shops. Every request uses the school from currentSchool when one was picked
 * on the location screen, and otherwise the logged-in user's school. EventBus events update that
 * school, the user and the cart badge. refreshStatus ties the shop request to the refresh spinner,
 * so the spinner is stopped once per refresh.
 */
package net.calralix.wisdomcampus.market2.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.bumptech.glide.Glide;
import com.example.library.banner.BannerLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.v3.CustomDialog;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.AppFunctionManager;
import net.calralix.wisdomcampus.daomanager.BuyerCartSkuManager;
import net.calralix.wisdomcampus.fragments.BaseLazyLoadFragment;
import net.calralix.wisdomcampus.activity.LostListActivity;
import net.calralix.wisdomcampus.activity.NotificationWebviewActivity;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.market2.activity.CartActivity;
import net.calralix.wisdomcampus.market2.activity.DeliveryActivity;
import net.calralix.wisdomcampus.market2.activity.ErrandsActivity;
import net.calralix.wisdomcampus.market2.activity.MarketGoodListActivity;
import net.calralix.wisdomcampus.market2.activity.MarketLocationActivity;
import net.calralix.wisdomcampus.market2.activity.MarketShopListActivity;
import net.calralix.wisdomcampus.market2.adapter.Market2HeaderGridAdapter;
import net.calralix.wisdomcampus.market2.adapter.MarketBannerAdapter;
import net.calralix.wisdomcampus.market2.adapter.MarketRecommendAdapter;
import net.calralix.wisdomcampus.market2.model.MarketFunction;
import net.calralix.wisdomcampus.market2.model.RecommendShop;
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
import net.calralix.wisdomcampus.supermarket.view.CustomLoadMoreView;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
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
 * loadData, onVisible and onInvisible override hooks of BaseLazyLoadFragment. loadData uses views
 * bound in onCreateView and creates the header holder that the later callbacks use, so it must run
 * after onCreateView.
 */
public class Market5Fragment extends BaseLazyLoadFragment{

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.fab_cart)
    CounterFab fabCart;
    @BindView(R.id.refresh_layout)
    EasyRefreshLayout refreshLayout;
    /**
     * The shop list adapter; the header view is attached as its header, and its data is replaced
     * wholesale on each successful refresh.
     */
    private MarketRecommendAdapter adapter;
    /**
     * The hosting activity, captured in onCreate and used for intents, toasts and adapters.
     */
    Context context;
    /**
     * Created in createHeaderView during loadData; the header callbacks, refreshData, onVisible
     * and onInvisible all dereference it, so they assume loadData has already run.
     */
    ViewHolder headerViewHolder;
    /**
     * Created on the first header response that has grid functions, then reused so later refreshes
     * only swap its data.
     */
    Market2HeaderGridAdapter gridViewAdapter;
    Unbinder unbinder;
    /**
     * The logged-in user, read in onCreate and again on a successful login event; when null the
     * school id falls back to -1 and the cart badge to 0.
     */
    private User user;
    /**
     * The school picked through the location screen; it takes priority over the user's school and
     * is reset to null on login.
     */
    private School currentSchool;
    /**
     * Gson serializes this into the header request's params, so the school id goes out as a JSON
     * string next to the fixed support-system code.
     */
    class MarketHomeParams{
        String schoolId;
        String supportSystem;
    }
    /**
     * Gson fills this from the data of the header response; the field names must match the JSON
     * keys for images and function.
     */
    class MarketHomeReturn{
        List<AppImage> images;
        List<MarketFunction> function;
    }
    /**
     * Set just before the shop request starts in onRefreshing and cleared when that request ends.
     * A response only updates the list and ends the refresh animation while this is true; one that
     * arrives otherwise is ignored.
     */
    private boolean refreshStatus = false;
    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static Market5Fragment newInstance() {
        Market5Fragment fragment= new Market5Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context and user are captured once here; the user is re-read only on a login event.
        context = getActivity();
        user = LoginCheck.getLoginedUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_market5, container, false);
        // Guarded because EventBus throws when the same subscriber registers twice. The view can
        // be recreated while this instance and its registration live on until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Binds the fragment's @BindView fields; the returned unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void loadData() {
        initRecyclerView();
        // The order matters: initRecyclerView creates the header holder that refreshData writes
        // the location into.
        refreshData();
        // The cart screen is opened through LoginCheck.checkLogin, which receives the start of
        // CartActivity as a callback.
        fabCart.setOnClickListener(v ->
                LoginCheck.checkLogin(context,
                        () -> startActivity(new Intent(context, CartActivity.class))));
    }

    private void initRecyclerView() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        //创建adapter
        adapter = new MarketRecommendAdapter(new ArrayList<>());
        // The header is added before the adapter is bound; setHeaderAndEmpty(true) keeps the
        // header visible next to the empty view when there are no shops.
        adapter.addHeaderView(createHeaderView());
        adapter.setHeaderAndEmpty(true);
        adapter.bindToRecyclerView(recyclerView);
        ((DefaultItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        adapter.setEmptyView(R.layout.good_empty_view);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        refreshLayout.setEnablePullToRefresh(true);
        // Load-more is disabled here and on the adapter, so only pull-to-refresh triggers loading,
        // and onLoadMore stays empty.
        refreshLayout.setLoadMoreModel(LoadModel.NONE);
        refreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onLoadMore() {
            }

            @Override
            public void onRefreshing() {
                // Each refresh reloads the banner and grid, the notice strip and the shop list;
                // only the shop request reports completion back to the refresh layout.
                inflateHeaderBannerAndGrid();
                inflateHeaderNotify();
                // Set before loadServerData so that its callbacks know a refresh is in progress.
                refreshStatus = true;
                loadServerData();
            }
        });
        adapter.setEnableLoadMore(false);

        //绑定事件
        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            // Only the shop card child view opens the shop. The clicked item is passed whole in
            // the bundle, so the adapter's items must be Serializable or the cast fails.
            switch (view.getId()) {
                case R.id.rcr_view:
                    Intent intent1 = new Intent(context, SupermarketActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("SupermarketActivity.SHOP_MODEL", (Serializable) adapter1.getData().get(position));
                    intent1.putExtras(bundle1);
                    context.startActivity(intent1);
                    break;
                default:
                    break;
            }
        });
    }

    private void loadServerData() {
        // Fetches the recommended shops for the current school; with neither a chosen school nor a
        // user the id sent is -1.
        int requestSchoolId = getRequestSchoolId();
        // The signature is the MD5 of the current millisecond timestamp followed by a fixed
        // suffix. The same timestamp is sent as its own parameter so the server can recompute the
        // hash.
        String tele = "" + System.currentTimeMillis();
        String mi = tele + "SIGN_SALT_PLACEHOLDER";
        String sign = Md5Code.createMd5Code(mi);
        // The JSON is built by hand, so schoolId is a bare number, e.g. {"schoolId":12}, while the
        // header request has Gson write it as the string "12".
        String params = "{\"schoolId\":" + requestSchoolId + "}";
        Logger.i("为加密[4]params：" + params);
        String enString = PasswordEncryptor.encrypt(params);
        // Every % in the encrypted text becomes - before it is sent as a query value; the other
        // two requests that carry params do the same.
        enString = enString.replaceAll("%", "-");
        Logger.i("精选店铺[4]url：" + "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/page/getRecommendShop/V4?sign=" + sign + "&timestamp=" + tele + "&params=" + enString);
        OkHttpUtils.get()
                .url("http://203.0.113.10/zhxyomsserver/zhxyoms/shop/page/getRecommendShop/V4")
                .addParams("sign", sign)
                .addParams("timestamp", tele)
                .addParams("params", enString)
                .build().execute(new Callback<ReturnModel<RecommendShop>>() {
            @Override
            public ReturnModel<RecommendShop> parseNetworkResponse(Response response, int id) throws Exception {
                Gson gson = new Gson();
                // A missing body or blank text yields a null model, which onResponse treats as no
                // data.
                String result = response.body() != null ? response.body().string().trim() : null;
                ReturnModel<RecommendShop> returnModel = null;
                if (!StringUtils.isNullOrEmpty(result)) {
                    Logger.i("精选店铺[4]" + result);
                    Type type = new TypeToken<ReturnModel<RecommendShop>>() {
                    }.getType();
                    returnModel = gson.fromJson(result, type);
                }
                return returnModel;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                // On failure only the spinner is stopped and the current list stays. The null
                // check covers callbacks that arrive after onDestroyView has unbound the views.
                if (refreshStatus && refreshLayout != null) {
                    refreshStatus = false;
                    refreshLayout.refreshComplete();
                }
            }

            @Override
            public void onResponse(ReturnModel<RecommendShop> returnModel, int id) {
                if (refreshStatus && refreshLayout != null) {
                    // The list is replaced only when data came back. A null model or missing data
                    // leaves the previous shops in place but still ends the refresh.
                    if (returnModel != null && returnModel.getData() != null) {
                        adapter.setNewData(returnModel.getData().getSchoolShop());
                    }
                    refreshStatus = false;
                    refreshLayout.refreshComplete();
                }
            }
        });
    }

    private View createHeaderView() {
        View view = LayoutInflater.from(context).inflate(R.layout.header_fragment_market5, null, false);
        // The header is inflated without a parent and bound through its own ViewHolder, because
        // the fragment's bind call only covers the fragment layout.
        headerViewHolder = new ViewHolder(view);
        headerViewHolder.rlLocation.setOnClickListener(v -> {
            Intent intent = new Intent(context, MarketLocationActivity.class);
            Bundle bundle = new Bundle();
            // onSchoolSelected acts only on events of type 1, where it either saves the school and
            // refreshes or shows the agency dialog.
            bundle.putInt("MarketLocationActivity.TYPE_AGENCY", 1);
            intent.putExtras(bundle);
            startActivity(intent);
        });
        return view;
    }

    /**
     * Picks the name to show: the chosen school first, then the user's school name, and otherwise
     * a not-selected text.
     */
    private String getShowLocation() {
        String showLocation = "未选择学校";
        if (currentSchool != null) {
            showLocation = currentSchool.getName();
        } else {
            if (user != null) {
                showLocation = user.getSchoolName();
            }
        }
        return showLocation;
    }

    /**
     * Uses the same priority as getShowLocation and returns -1 when neither source exists. The
     * user's school id is a string parsed here, so a non-numeric value throws
     * NumberFormatException.
     */
    private int getRequestSchoolId() {
        int schoolId = -1;
        if (currentSchool != null) {
            schoolId = currentSchool.getId();
        } else {
            if (user != null) {
                schoolId = Integer.valueOf(user.getSchoolId());
            }
        }
        return schoolId;
    }
    /**
     * Sets the badge to the number of cart entries the manager lists for the user's service id, or
     * 0 with no user. It runs on resume and after login; BuyerCartSkuEvent keeps the badge current
     * in between.
     */
    private void initCount() {
        String userId;
        int count = 0;
        if(user != null){
            userId = user.getServiceId();
            count  = BuyerCartSkuManager.getInstance().list(userId).size();
        }
        fabCart.setCount(count);
    }

    private void refreshData() {
        // The location text changes at once. new Handler() binds to the calling thread's looper,
        // which is the main thread for the callers here, and autoRefresh runs 150 ms later,
        // leading to onRefreshing and its requests.
        headerViewHolder.tvLocation.setText(getShowLocation());
        Handler handler = new Handler();
        handler.postDelayed(() -> refreshLayout.autoRefresh(), 150);
    }

    /**
     * 当前的特大公告
     */
    private void inflateHeaderNotify() {
        // The notice row is shown only if the local function store has an active entry of type 476
        // for this school. The notices themselves are requested with type 471, and that entry
        // supplies the page the more button opens.
        String schoolId = "" + getRequestSchoolId();
        //总体市场类型type：471
        int function471 = 471;
        int function2876 = 476;
        int status_ACTIVE = 8;
        List<AppFunction> function = AppFunctionManager.getInstance().query(Integer.valueOf(schoolId), function2876, status_ACTIVE);
        if(function != null && function.size() > 0){
            AppFunction functionItem = function.get(0);
            // The filter JSON goes in the URL path, with PARAM1 and PARAM2 replaced afterwards.
            // School 12, for example, gives "and_=_type":471,"and_=_schoolId":12 plus the
            // receive-client and status filters, ordered newest first by addTime.
            String serverUrl = "http://203.0.113.10/wds-zhxy-appServer/core/AppNotice/page/SelfDefinedSearch" + "/{\"and_=_type\":PARAM1,\"and_=_schoolId\":PARAM2,\"and_=_receiveClient\":1" +
                    ",\"and_=_status\":" + status_ACTIVE + "}" + "/orderBy/{\"addTime\":\"desc\"}";
            int pageStartIndex = 0;
            int pageSize = 5;
            serverUrl = serverUrl.replace("PARAM1", function471 + "");
            serverUrl = serverUrl.replace("PARAM2", schoolId);
            String tele = "" + System.currentTimeMillis();
            String mi = tele + "SIGN_SALT_PLACEHOLDER";
            String sign = Md5Code.createMd5Code(mi);
            Logger.i("获取市场公告类型：" + serverUrl + "?sign=" + sign + "&timestamp=" + tele + "&startIndex=" + pageStartIndex + "&pageSize=" + pageSize);
            OkHttpUtils.get().url(serverUrl)
                    .addParams("sign", sign)
                    .addParams("timestamp", tele)
                    .addParams("startIndex", String.format(Locale.getDefault(), "%d", 0))
                    .addParams("pageSize", String.format(Locale.getDefault(), "%d", 5))
                    .build()
                    .execute(new Callback<ReturnPageModel<AppNotice>>() {
                        @Override
                        public ReturnPageModel<AppNotice> parseNetworkResponse(Response response, int id) {
                            // Any read or parse error becomes null, so a bad body hides the row
                            // through onResponse instead of reaching onError.
                            try {
                                ReturnPageModel<AppNotice> returnModel = null;//定义返回实体
                                if (response.body() != null) {
                                    String result = response.body().string();
                                    Logger.i("获取市场公告返回值：" + result);
                                    if (result != null && result.length() > 0) {
                                        Type type = new TypeToken<ReturnPageModel<AppNotice>>(){}.getType();//定义的返回类型
                                        returnModel = new Gson().fromJson(result, type);
                                    }
                                }
                                return returnModel;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return null;
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                            // Any request failure hides the whole notice row.
                            headerViewHolder.rlNotice.setVisibility(View.GONE);
                        }

                        @Override
                        public void onResponse(ReturnPageModel<AppNotice> returnModel, int id) {
                            // Only the titles are shown, and the strip scrolls through them in
                            // server order; an empty page hides the row.
                            if (returnModel != null && returnModel.getPageData() != null && returnModel.getPageData().size() > 0) {
                                ArrayList<String> notifyList = new ArrayList<>();
                                for (AppNotice appNotice : returnModel.getPageData()) {
                                    notifyList.add(appNotice.getTitle());
                                }
                                headerViewHolder.atvNotify.setTextList(notifyList);
                                headerViewHolder.atvNotify.setOnItemClickListener(position -> {
                                });
                                headerViewHolder.atvNotify.startAutoScroll();
                                // The more button opens the web page named by the function entry's
                                // trigger, titled with its name, through the login check.
                                headerViewHolder.tvNotifyMore.setOnClickListener(new OnMultiClickListener() {
                                    @Override
                                    public void onMultiClick(View view) {
                                        LoginCheck.checkLogin(context,
                                                () -> {
                                                    Intent intent = new Intent(context, NotificationWebviewActivity.class);
                                                    // functionItem is the first matching local entry,
                                                    // captured when the request was made.
                                                    intent.putExtra("url", functionItem.getTrigge());
                                                    intent.putExtra("title", functionItem.getName());
                                                    context.startActivity(intent);
                                                });
                                    }
                                });
                                headerViewHolder.rlNotice.setVisibility(View.VISIBLE);
                            } else {
                                headerViewHolder.rlNotice.setVisibility(View.GONE);
                            }
                        }
                    });
        } else {
            // With no active local entry no request is sent and the row stays hidden.
            headerViewHolder.rlNotice.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定头部的viewpaper和九宫格（精选界面的头布局）
     */
    private void inflateHeaderBannerAndGrid() {
        // The params are serialized by Gson, then encrypted and signed the same way as the shop
        // request.
        MarketHomeParams params = new MarketHomeParams();
        params.schoolId = "" + getRequestSchoolId();
        params.supportSystem = "371";
        Gson gson = new Gson();
        String paramsString = gson.toJson(params);
        Logger.i("加载生活banner和Grid的params：" + paramsString);
        String enString = PasswordEncryptor.encrypt(paramsString);
        enString = enString.replaceAll("%", "-");
        String tele = "" + System.currentTimeMillis();
        String mi = tele + "SIGN_SALT_PLACEHOLDER";
        String sign = Md5Code.createMd5Code(mi);
        Logger.i("加载生活banner和Grid url：" + "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/market/home/list/V4" + "?sign=" + sign + "&timestamp=" + tele + "&params=" + enString);
        OkHttpUtils.get().url("http://203.0.113.10/wds-zhxy-appServer/zhxyapp/market/home/list/V4")
                .addParams("sign", sign)
                .addParams("timestamp", tele)
                .addParams("params", enString)
                .build().execute(new Callback<ReturnModel<MarketHomeReturn>>() {
            @Override
            public ReturnModel<MarketHomeReturn> parseNetworkResponse(Response response, int id) throws Exception {
                ReturnModel<MarketHomeReturn> returnModel = null;
                // A null or empty body goes straight to Gson, which then yields null; onResponse
                // treats that like a failed status.
                String result = response.body() != null ? response.body().string().trim() : null;
                Logger.i("获取header返回值:" + result);
                Type type = new TypeToken<ReturnModel<MarketHomeReturn>>() {}.getType();
                returnModel = gson.fromJson(result, type);
                return returnModel;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                // A failure hides both the banner and the grid.
                headerViewHolder.blBanner.setVisibility(View.GONE);
                headerViewHolder.cgvFunction.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(ReturnModel<MarketHomeReturn> returnModels, int id) {
                // The body must report status 200. Any other status, or a null model, hides the
                // banner and the grid just like a request failure.
                if (returnModels != null && returnModels.getStatus() == 200) {
                    if (returnModels.getData() != null && returnModels.getData().images != null && returnModels.getData().images.size() > 0) {
                        headerViewHolder.blBanner.setVisibility(View.VISIBLE);
                        // The banner needs only the image paths, kept in server order.
                        List<String> list = new ArrayList<>();
                        for (AppImage appImage : returnModels.getData().images) {
                            list.add(appImage.getPath());
                        }
                        MarketBannerAdapter marketBannerAdapter = new MarketBannerAdapter(context, list);
                        marketBannerAdapter.setOnBannerItemClickListener(position -> {
                        });
                        headerViewHolder.blBanner.setAdapter(marketBannerAdapter);
                    } else {
                        headerViewHolder.blBanner.setVisibility(View.GONE);
                    }
                    if (returnModels.getData() != null && returnModels.getData().function != null && returnModels.getData().function.size() > 0) {
                        //对数据进行排序
                        final List<MarketFunction> marketFunctions = returnModels.getData().function;
                        // Sorts in place by ascending sequence, e.g. sequences 3, 1, 2 become 1,
                        // 2, 3, so grid positions follow that order.
                        Collections.sort(marketFunctions, (lhs, rhs) -> lhs.getSequence() - rhs.getSequence());
                        // The grid adapter is created once and afterwards only fed new data, so
                        // repeated refreshes keep the same adapter on the grid.
                        if (gridViewAdapter == null) {
                            gridViewAdapter = new Market2HeaderGridAdapter(context, marketFunctions);
                            //配置GridView
                            headerViewHolder.cgvFunction.setAdapter(gridViewAdapter);
                        } else {
                            gridViewAdapter.onDataChanged(marketFunctions);
                        }
                        // The listener is replaced on each refresh so that it reads the latest
                        // sorted list; position indexes that list, which matches the adapter's
                        // order.
                        headerViewHolder.cgvFunction.setOnItemClickListener(((parent, view, position, rowId) -> {
                            //1开通 0未开通 2已暂停
                            int functionSwitch = marketFunctions.get(position).getFunctionSwitch();
                            if (functionSwitch == 1) {
                                // The trigger URL picks the screen. The shop kinds all open
                                // MarketShopListActivity with the function's name and the selected
                                // province, city and county; an unknown trigger does nothing.
                                if ("skill".equals(marketFunctions.get(position).getTriggerUrl())) {
                                    context.startActivity(new Intent(context, SkillActivity.class));
                                } else if ("school_shop".equals(marketFunctions.get(position).getTriggerUrl())) {
                                    Intent intent = new Intent(context, MarketShopListActivity.class);
                                    intent.putExtra("MarketShopListActivity.FROM_STATUS_STR", marketFunctions.get(position).getName());
                                    intent.putExtra("MarketShopListActivity.SELECTED_PROVINCE", selectProvince);
                                    intent.putExtra("MarketShopListActivity.SELECTED_CITY", selectCity);
                                    intent.putExtra("MarketShopListActivity.SELECTED_COUNTY", selectCounty);
                                    context.startActivity(intent);
                                } else if ("surround_shop".equals(marketFunctions.get(position).getTriggerUrl())) {
                                    Intent intent = new Intent(context, MarketShopListActivity.class);
                                    intent.putExtra("MarketShopListActivity.FROM_STATUS_STR", marketFunctions.get(position).getName());
                                    intent.putExtra("MarketShopListActivity.SELECTED_PROVINCE", selectProvince);
                                    intent.putExtra("MarketShopListActivity.SELECTED_CITY", selectCity);
                                    intent.putExtra("MarketShopListActivity.SELECTED_COUNTY", selectCounty);
                                    context.startActivity(intent);
                                } else if ("pioneer_shop".equals(marketFunctions.get(position).getTriggerUrl())) {
                                    Intent intent = new Intent(context, MarketShopListActivity.class);
                                    intent.putExtra("MarketShopListActivity.FROM_STATUS_STR", marketFunctions.get(position).getName());
                                    intent.putExtra("MarketShopListActivity.SELECTED_PROVINCE", selectProvince);
                                    intent.putExtra("MarketShopListActivity.SELECTED_CITY", selectCity);
                                    intent.putExtra("MarketShopListActivity.SELECTED_COUNTY", selectCounty);
                                    context.startActivity(intent);
                                } else if ("personal_shop".equals(marketFunctions.get(position).getTriggerUrl())) {
                                    context.startActivity(new Intent(context, MarketGoodListActivity.class));
                                } else if ("supermarket".equals(marketFunctions.get(position).getTriggerUrl())) {
                                    Intent intent = new Intent(context, MarketShopListActivity.class);
                                    intent.putExtra("MarketShopListActivity.FROM_STATUS_STR", marketFunctions.get(position).getName());
                                    intent.putExtra("MarketShopListActivity.SELECTED_PROVINCE", selectProvince);
                                    intent.putExtra("MarketShopListActivity.SELECTED_CITY", selectCity);
                                    intent.putExtra("MarketShopListActivity.SELECTED_COUNTY", selectCounty);
                                    context.startActivity(intent);
                                } else if ("run_leg".equals(marketFunctions.get(position).getTriggerUrl())) {
                                    // The run_leg, delivery and lostfind entries start their
                                    // screens only through LoginCheck.checkLogin callbacks.
                                    LoginCheck.checkLogin(context, () -> LoginCheck.checkLogin(context, () -> context.startActivity(new Intent(context, ErrandsActivity.class))));
                                } else if ("delivery".equals(marketFunctions.get(position).getTriggerUrl())) {
                                    LoginCheck.checkLogin(context, () -> LoginCheck.checkLogin(context, () -> context.startActivity(new Intent(context, DeliveryActivity.class))));
                                } else if("lostfind".equals(marketFunctions.get(position).getTriggerUrl())) {
                                    LoginCheck.checkLogin(context, () -> LoginCheck.checkLogin(context, () -> context.startActivity(new Intent(context, LostListActivity.class))));
                                } else if ("driver_school".equals(marketFunctions.get(position).getTriggerUrl())) {
                                    Intent intent = new Intent(context, MarketShopListActivity.class);
                                    intent.putExtra("MarketShopListActivity.FROM_STATUS_STR", marketFunctions.get(position).getName());
                                    intent.putExtra("MarketShopListActivity.SELECTED_PROVINCE", selectProvince);
                                    intent.putExtra("MarketShopListActivity.SELECTED_CITY", selectCity);
                                    intent.putExtra("MarketShopListActivity.SELECTED_COUNTY", selectCounty);
                                    context.startActivity(intent);
                                } else if("training".equals(marketFunctions.get(position).getTriggerUrl())) {
                                    Intent intent = new Intent(context, MarketShopListActivity.class);
                                    intent.putExtra("MarketShopListActivity.FROM_STATUS_STR", marketFunctions.get(position).getName());
                                    intent.putExtra("MarketShopListActivity.SELECTED_PROVINCE", selectProvince);
                                    intent.putExtra("MarketShopListActivity.SELECTED_CITY", selectCity);
                                    intent.putExtra("MarketShopListActivity.SELECTED_COUNTY", selectCounty);
                                    context.startActivity(intent);
                                }
                            } else if (functionSwitch == 0) {
                                ToastUtils.makeToast(context, "当前学校未开通此服务");
                            } else if (functionSwitch == 2) {
                                ToastUtils.makeToast(context, "服务已暂停");
                            }
                        }));
                        // The grid is shown only after its adapter and click listener are set.
                        headerViewHolder.cgvFunction.setVisibility(View.VISIBLE);
                    } else {
                        headerViewHolder.cgvFunction.setVisibility(View.GONE);
                    }
                } else {
                    headerViewHolder.blBanner.setVisibility(View.GONE);
                    headerViewHolder.cgvFunction.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // After this, fabCart, refreshLayout and recyclerView are null; the shop callbacks check
        // refreshLayout for this reason.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recounts the cart each time the fragment resumes, so changes made on other screens
        // appear here.
        initCount();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // The notice strip scrolls only while the fragment is visible. headerViewHolder must
        // already exist here, so loadData has to have run first.
        if (headerViewHolder.atvNotify != null) {
            headerViewHolder.atvNotify.startAutoScroll();
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        if (headerViewHolder.atvNotify != null) {
            headerViewHolder.atvNotify.stopAutoScroll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the one-time registration in onCreateView; it happens in onDestroy because
        // the instance can outlive its view.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyerCartCount(BuyerCartSkuEvent event) {
        // The event carries the new count directly, so nothing is recounted here.
        if (event != null) {
            fabCart.setCount(event.getCount());
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        // Only status 0 is handled, and only once data has loaded, as reported by isLoaded from
        // the base class.
        if (event.getStatus() == 0) {
            if (isLoaded) {
                user = LoginCheck.getLoginedUser();
                // Clearing the chosen school lets the new user's school drive the header and all
                // requests.
                currentSchool = null;
                initCount();
                refreshData();

                // Then reads the school saved by onSchoolSelected. If it exists, has agency status
                // 0 and has no host, the agency recruiting dialog is shown.
                String json = SharedPreferenceUtils.getString(context, "FILE_SCHOOL_MARKET", "SCHOOL");
                if (StringUtils.isNullOrEmpty(json)) return;
                School school = new Gson().fromJson(json, School.class);
                if (school != null && school.getAgencyStatus() == 0 && StringUtils.isNullOrEmpty(school.getHost())) {
                    loadAgency(school);
                }
            }
        }
    }

    /**
     * A fixed region passed to every shop list screen; this class never changes it.
     */
    String selectProvince = "甘肃省";
    String selectCity = "兰州市";
    String selectCounty = "安宁区";
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSchoolSelected(MarketLocationEvent event) {
        if (event != null) {
            // Stored before the check, so a null school from the event also clears the previous
            // choice before the error toast.
            currentSchool = event.getSelectedSchool();
            if (currentSchool == null) {
                ToastUtils.makeToast(context, "选择学校出错。");
                return;
            }
            switch (event.getType()) {
                case 1:
                    // Agency status 1 saves the school in two preference files and refreshes the
                    // screen. Any other status shows the agency dialog, keeps currentSchool and
                    // does not refresh.
                    if (currentSchool.getAgencyStatus() == 1) {
                        String schoolJson = new Gson().toJson(currentSchool);
                        SharedPreferenceUtils.putString(context, "FILE_SCHOOL_MARKET", "SCHOOL", schoolJson);
                        SharedPreferenceUtils.putString(context, "FILE_LIFE_SCHOOL", "KEY_CURRENT_SCHOOL_NAME", currentSchool.getName());
                        SharedPreferenceUtils.putInt(context, "FILE_LIFE_SCHOOL", "KEY_CURRENT_SCHOOL_ID", currentSchool.getId());
                        refreshData();
                    }
                    else{
                        loadAgency(currentSchool);
                    }
                    break;

                // Types 2 and 3 are accepted without any action.
                case 2:
                    break;

                case 3:
                    break;
            }

        }
    }
    private void loadAgency(School school) {
        // Shows a dialog with an image that invites agency sign-up; the cast needs the host
        // activity to be an AppCompatActivity.
        CustomDialog.show((AppCompatActivity) getActivity(), R.layout.show_pic, (dialog, rootView) -> {
            ImageView ivPic = (ImageView) rootView.findViewById(R.id.iv_pic);
            TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
            TextView tvSummary = (TextView)rootView.findViewById(R.id.tv_summary);
            TextView tvNegative = (TextView)rootView.findViewById(R.id.tv_negative);
            TextView tvPositive = (TextView) rootView.findViewById(R.id.tv_positive);

            tvTitle.setText("创业申请");
            tvPositive.setText("保存二维码");
            tvSummary.setText(String.format("%s代理正在火热招募中，赶紧扫描下方二维码加入吧~~", school.getName()));

            String uri = "http://203.0.113.20/resources/agency/apply_agency.png";
            // Glide shows the loading drawable both while the image loads and when the load fails.
            Glide.with(getContext())
                    .load(uri)
                    .fitCenter()
                    .placeholder(R.mipmap.loading)
                    .error(R.mipmap.loading)
                    .crossFade()
                    .into(ivPic);
            tvNegative.setOnClickListener(v -> dialog.doDismiss());
            tvPositive.setOnClickListener(v -> {
                // Saving runs on a new thread because Glide's downloadOnly(...).get() blocks; the
                // result toast is posted back to the main looper.
                new Thread(() -> {
                    try {
                        File source = Glide.with(context)
                                .load(uri)
                                .downloadOnly(260, 260)
                                .get();
                        // The WisdomCampus folder from getBasePath must already exist, or opening
                        // the output stream fails inside copy.
                        File destination = new File(getBasePath() + File.separator + "applyAgency.png");
                        copy(source, destination);
                        // copy reports no errors, so success is judged by comparing lengths: a
                        // cached file of 20480 bytes must produce a 20480-byte copy.
                        boolean saved = destination.exists() && destination.length() == source.length();
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (saved) {
                                ToastUtils.makeToast(context, "图片已保存到：" + destination.getAbsolutePath());
                            } else {
                                ToastUtils.makeToast(context, "图片保存失败");
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).start();
                // The dialog closes at once while the save goes on in the background.
                dialog.doDismiss();
            });
        });
    }

    /**
     * Uses the external storage root plus WisdomCampus when storage is mounted, and a fixed
     * default path otherwise; the result always ends with a separator.
     */
    private String getBasePath() {
        String path = "/storage/emulated/0/WisdomCampus/";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                    "WisdomCampus" + File.separator;
        }
        return path;
    }

    /**
     * Streams src into dst in 1 KB chunks until read returns -1. Errors are printed and swallowed,
     * which can leave dst partial or missing, so callers check the result themselves. Both streams
     * are closed in finally.
     */
    public static void copy(File src, File dst)  {
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            inStream = new FileInputStream(src);
            outStream = new FileOutputStream(dst);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Holds the header views. Market5Fragment$ViewHolder_ViewBinding fills them when the
     * constructor calls ButterKnife.bind.
     */
    static class ViewHolder {
        @BindView(R.id.tv_location)
        TextView tvLocation;
        @BindView(R.id.rl_location)
        RelativeLayout rlLocation;
        @BindView(R.id.bl_banner)//头部banner
                BannerLayout blBanner;
        @BindView(R.id.cgv_function)//头部九宫格
                CustomGridView cgvFunction;
        @BindView(R.id.tv_notify_more)
        TextView tvNotifyMore;
        @BindView(R.id.atv_notify)
        AutoScrollTextView atvNotify;
        @BindView(R.id.rl_notice)
        RelativeLayout rlNotice;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
