/*
 * Drives a lazily loaded market home screen: a RecyclerView of recommended shops under a header
 * with location, banner, function grid and notice ticker, plus a cart button with a count.
 * onCreateView binds the views and registers for EventBus, and the base class later calls
 * loadData. loadData builds the header holder and the list, then calls refreshLocation, which
 * starts three independent network requests. Every request is keyed by the school id from
 * getRequestSchoolId. The user and currentSchool fields decide that id, and login,
 * school-selection and cart events update them and trigger a new refresh or count.
 */
package net.calralix.wisdomcampus.market2.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.AppFunctionManager;
import net.calralix.wisdomcampus.daomanager.BuyerCartSkuManager;
import net.calralix.wisdomcampus.fragments.BaseLazyLoadFragment;
import net.calralix.wisdomcampus.home.adapter.WebBannerAdapter;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.market2.activity.CartActivity;
import net.calralix.wisdomcampus.market2.activity.DeliveryActivity;
import net.calralix.wisdomcampus.market2.activity.ErrandsActivity;
import net.calralix.wisdomcampus.market2.activity.FeaturedShopActivity;
import net.calralix.wisdomcampus.market2.activity.MarketGoodListActivity;
import net.calralix.wisdomcampus.market2.activity.MarketLocationActivity;
import net.calralix.wisdomcampus.market2.activity.MarketShopListActivity;
import net.calralix.wisdomcampus.market2.adapter.Market2HeaderGridAdapter;
import net.calralix.wisdomcampus.market2.adapter.Market3Adapter;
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
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.model.service.AppFunction;
import net.calralix.wisdomcampus.activity.NotificationWebviewActivity;
import net.calralix.wisdomcampus.skill.activity.SkillActivity;
import net.calralix.wisdomcampus.supermarket.activity.SupermarketActivity;
import net.calralix.wisdomcampus.supermarket.view.CustomLoadMoreView;
import net.calralix.wisdomcampus.utils.LoginCheck;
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
 * Activities that contain this fragment must implement the
 * {@link Market3Fragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class Market3Fragment extends BaseLazyLoadFragment {

    /**
     * Set in onAttach, where a host that does not implement the interface makes attaching throw;
     * cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * Holds the ButterKnife binding made in onCreateView; released in onDestroyView.
     */
    Unbinder unbinder;
    @BindView(R.id.refresh_layout)
    EasyRefreshLayout refreshLayout;
    @BindView(R.id.shadow)
    View shadow;
    @BindView(R.id.fab_cart)
    CounterFab fabCart;

    /**
     * Captured from getActivity in onCreate, before loadData; used to inflate the header, build
     * intents and show toasts.
     */
    Context context;
    /**
     * The logged-in user, or null; reloaded in initParams and on a successful login event. After
     * currentSchool, it decides which school is shown and requested.
     */
    private User user;
    /**
     * Inflated once and reused: adding it as the adapter header and binding viewHolder to it both
     * depend on this single instance.
     */
    private View headerView;
    HeaderViewHolder viewHolder;
    /**
     * Set by a school-selection event and reset to null on login; when non-null it overrides the
     * user's school for both the label and every request.
     */
    private School currentSchool;

    /**
     * Created on the first non-empty function response; later responses pass their list to
     * onDataChanged rather than replacing the adapter.
     */
    Market2HeaderGridAdapter gridViewAdapter;
    private Market3Adapter adapter;

    /**
     * Fixed region values, assigned only here. They are sent in the shop request and passed as
     * extras to the shop list screens.
     */
    String selectProvince="甘肃省";
    String selectCity="兰州市";
    String selectCounty="安宁区";

    /**
     * Attaches an empty argument bundle; the fragment reads no arguments in the code shown.
     */
    public static Market3Fragment newInstance() {
        Market3Fragment fragment = new Market3Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market3, container, false);
        // Binding must happen here, because loadData uses recyclerView, refreshLayout and fabCart
        // right away.
        unbinder = ButterKnife.bind(this, view);
        // EventBus throws when an already registered subscriber registers again, so a recreated
        // view checks first. The matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        return view;
    }

    @Override
    protected void loadData() {
        // isLoaded lets onLoginEvent refresh only after this first load has built the header and
        // the list.
        isLoaded = true;
        // The order matters: initParams creates headerView and viewHolder, initMainRecyclerView
        // adds that header, and refreshLocation writes into viewHolder.
        initParams();
        initMainRecyclerView();
        refreshLocation();

        // The cart screen opens only through the callback that LoginCheck.checkLogin runs.
        fabCart.setOnClickListener(v -> LoginCheck.checkLogin(context,()->
                startActivity(new Intent(context, CartActivity.class))
        ));

        viewHolder.rlLocation.setOnClickListener(v->{
            startActivity(new Intent(context, MarketLocationActivity.class));
        });
    }

    /**
     * The null checks make repeat calls keep the same header view and holder, while the user is
     * re-read every time. The header is inflated with no parent, and the adapter later attaches
     * it.
     */
    private void initParams(){
        user = LoginCheck.getLoginedUser();
        if(headerView == null){
            headerView = View.inflate(context, R.layout.item_market3_header,null);
        }
        if(viewHolder == null){
            viewHolder = new HeaderViewHolder(headerView);
        }
    }

    private void initMainRecyclerView() {
        //创建默认的线性LayoutManager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // Each call builds a fresh adapter with an empty list. The header is added before
        // bindToRecyclerView, so it appears from the start.
        adapter = new Market3Adapter(new ArrayList<>());
        adapter.addHeaderView(headerView);
        adapter.bindToRecyclerView(recyclerView);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        //初始化自定义的上下拉刷新头部尾部Model
        refreshLayout.setLoadMoreModel(LoadModel.NONE);
        refreshLayout.setEnablePullToRefresh(false);

        //设置刷新监听器
        refreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onLoadMore() {
            }

            @Override
            public void onRefreshing() {
            }
        });

        adapter.setEmptyView(R.layout.good_empty_view);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        // Every load-more request is ended at once, so the shop list shows one page only.
        adapter.setOnLoadMoreListener(() -> {

            adapter.loadMoreEnd();

        }, recyclerView);

        // Child clicks are dispatched by view id. tv_more passes the whole data list, and rl_shop
        // passes only the clicked ShopModel; both are cast to Serializable for the intent.
        adapter.setOnItemChildClickListener((adapter1, view, position)->{
            switch (view.getId()){
                case R.id.tv_more:
                    Intent intent = new Intent(context, FeaturedShopActivity.class);
                    intent.putExtra("FeaturedShopActivity.TAG_SHOP_LIST",(Serializable) adapter1.getData());
                    context.startActivity(intent);
                    break;
                case R.id.rl_shop:
                    Intent intent1 = new Intent(context, SupermarketActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("SupermarketActivity.SHOP_MODEL", (Serializable) adapter1.getData().get(position));
                    intent1.putExtras(bundle);
                    context.startActivity(intent1);
                    break;
            }
        });
    }

    /**
     * The count is the number of stored cart entries for the user's service id, or 0 with no user.
     * The fabCart check covers calls made while no view is bound.
     */
    private void initCount(){
        int count = 0;
        if(user!=null) {
            String token  = user.getServiceId();
            count = BuyerCartSkuManager.getInstance().list(token).size();
        }
        if(fabCart != null)
            fabCart.setCount(count);
    }

    /**
     * Updates the location label, then starts the banner/grid, notice and shop-list requests.
     * Their callbacks finish independently and in no fixed order.
     */
    private void refreshLocation(){
        viewHolder.tvLocation.setText(getShowLocation());
        inflateHeaderBannerAndGrid(viewHolder);
        inflateHeaderNotify(viewHolder);

        //初始化数据
        initBody();
    }

    /**
     * Priority: the selected school's name, then a fixed default name when nobody is logged in,
     * otherwise the user's school name.
     */
    private String getShowLocation(){
        String showLocationStr;
        if(currentSchool!=null){
            showLocationStr = currentSchool.getName();
        }else if(user == null) {
            showLocationStr = "甘肃政法大学";
        }else{
            showLocationStr = user.getSchoolName();
        }
        return showLocationStr;
    }

    /**
     * Uses the same priority as getShowLocation. For example, a selected school with id 12 gives
     * 12 whoever is logged in, and no school and no user gives -1. Integer.valueOf throws
     * NumberFormatException if the user's school id is not numeric.
     */
    private int getRequestSchoolId(){
        int requestSchoolId;
        if(currentSchool!=null){
            requestSchoolId = currentSchool.getId();
        }else if(user == null) {
            requestSchoolId = -1;
        }else{
            requestSchoolId = Integer.valueOf(user.getSchoolId());
        }
        return requestSchoolId;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored cart on each resume, so the badge matches the stored cart after
        // returning from another screen.
        initCount();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // The ticker scrolls only while the fragment is visible. The null check covers visibility
        // changes before loadData has created the holder.
        if(viewHolder!=null)
            viewHolder.atvNotify.startAutoScroll();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        if(viewHolder!=null)
            viewHolder.atvNotify.stopAutoScroll();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; otherwise attaching fails with a
        // RuntimeException.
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
    public void onDestroy() {
        super.onDestroy();
        // Unregistering is paired with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Runs on the main thread and takes the count straight from the event; events arriving while
     * no view is bound are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyerCartCount(BuyerCartSkuEvent event) {
        if(event!=null && fabCart!=null)
            fabCart.setCount(event.getCount());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        // Acts only on status 0 after the first load. Clearing currentSchool makes the new user's
        // school take over. The refresh is posted 150 ms later on a Handler made here, which uses
        // the main looper because this subscriber runs on the main thread.
        if (event.getStatus() == 0 && isLoaded) {
            user = LoginCheck.getLoginedUser();
            currentSchool = null;
            initCount();
            new Handler().postDelayed(()->refreshLocation(),150);
        }
    }

    /**
     * 切换学校处理
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSchoolSelected(MarketLocationEvent event){
        // If the event's school is null, the label and requests fall back to the user's school or
        // the defaults.
        if(event != null){
            currentSchool = event.getSelectedSchool();
            //1.切换头部显示
            //2.重新获取数据
            refreshLocation();
        }
    }

    /**
     * Holds the header's views; the fields are filled by the generated binding class for this
     * holder.
     */
    class HeaderViewHolder{
        @BindView(R.id.iv_location)
        ImageView ivLocation;
        @BindView(R.id.tv_location)
        TextView tvLocation;
        @BindView(R.id.rl_location)
        RelativeLayout rlLocation;

        @BindView(R.id.bl_banner)
        com.example.library.banner.BannerLayout banner;
        @BindView(R.id.cgv_function)
        CustomGridView cgvFunction;
        @BindView(R.id.iv_notify)
        ImageView ivNotify;
        @BindView(R.id.tv_notify_more)
        TextView tvNotifyMore;
        @BindView(R.id.atv_notify)
        AutoScrollTextView atvNotify;
        @BindView(R.id.rl_notice)
        RelativeLayout rlNotice;

        HeaderViewHolder(View view){
            // The Unbinder returned here is discarded, so these header fields are never cleared by
            // the fragment.
            ButterKnife.bind(this, view);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Builds the JSON params by string concatenation, e.g. school 12 gives province, city and
     * county from the fixed fields plus "schoolId":12; with no school and no user the id is -1.
     * The sign is the MD5 of the timestamp plus a fixed suffix, and it is sent together with that
     * timestamp.
     */
    private void initBody(){
        int requestSchoolId = getRequestSchoolId();
        String params = "{\"province\":\"" + selectProvince + "\", \"city\":\"" + selectCity + "\", \"county\":\"" + selectCounty + "\","+"\"schoolId\":"+requestSchoolId+"}";
        String timestamp = "" + System.currentTimeMillis();
        String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
        Logger.i("为加密[31]params：" + params);
        // After encryption every percent sign is replaced with a hyphen, both in the value sent
        // and in the logged URL.
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        Logger.i("精选店铺[31]" + "url：http://203.0.113.10/zhxyomsserver/zhxyoms/shop/page/getRecommendShop/V32?sign=" + sign + "&timestamp=" + timestamp + "&params=" + params);
        OkHttpUtils.get().url("http://203.0.113.10/zhxyomsserver/zhxyoms/shop/page/getRecommendShop/V32").addParams("sign", sign).addParams("timestamp", timestamp).addParams("params", params).build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                Gson gson = new Gson();
                // A missing, empty or blank body returns null, which onResponse ignores and leaves
                // the current list in place.
                String result = response.body() != null ? response.body().string().trim() : null;
                if (!StringUtils.isNullOrEmpty(result)) {
                    Logger.i("精选店铺[31]" + result);
                    Type type = new TypeToken<RecommendShop>(){}.getType();
                    // parseNetworkResponse's return value is what onResponse receives as response.
                    return gson.fromJson(result, type);
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object response, int id) {
                RecommendShop model = (RecommendShop) response;
                if (model != null) {
                    int size = 0;
                    if(model.getSchoolShop()!=null)
                        size = model.getSchoolShop().size();
                    // With no surrounding shops, the list gets one ShopModel with id 0 instead of
                    // being emptied, so the adapter always has a row and its empty view does not
                    // appear.
                    if(model.getAroundShop()!=null&&model.getAroundShop().size()>0) {
                        adapter.setNewData(model.getAroundShop());
                    } else{
                        List<ShopModel> shopModels = new ArrayList<>();
                        ShopModel empty = new ShopModel();
                        empty.setId(0);
                        shopModels.add(empty);
                        adapter.setNewData(shopModels);
                    }
                }
            }
        });
    }

    /**
     * 添加公告信息
     */
    private void inflateHeaderNotify(HeaderViewHolder holder) {
        // Without a stored app function for this school and fixed query values, the notice row is
        // hidden and no request is sent. Otherwise the first match supplies the link and title for
        // the "more" action.
        int requestSchoolId = getRequestSchoolId();
        String schoolId = "" + requestSchoolId;
        // The id round-trips through a string, so -1 is queried when no school and no user is
        // known.
        List<AppFunction> appFunctions = AppFunctionManager.getInstance().query(Integer.valueOf(schoolId), 476, 8);
        if (appFunctions != null && appFunctions.size() > 0) {
            AppFunction function = appFunctions.get(0);
            String url = "http://203.0.113.10/wds-zhxy-appServer/core/AppNotice/page/SelfDefinedSearch/{\"and_=_type\":PARAM1,\"and_=_schoolId\":PARAM2,\"and_=_receiveClient\":1,\"and_=_status\":8}/orderBy/{\"addTime\":\"desc\"}";
            url = url.replace("PARAM1", "471");
            // The school id is substituted straight into the path's JSON filter, e.g. id 12
            // replaces PARAM2 with 12.
            url = url.replace("PARAM2", schoolId);

            String timestamp = "" + System.currentTimeMillis();
            String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
            Logger.i("获取市场公告类型：" + url + "?sign=" + sign + "&timestamp=" + timestamp + "&startIndex=0" + "&pageSize=5");
            // startIndex 0 and pageSize 5 request the first five notices, ordered by the path's
            // newest-first clause.
            OkHttpUtils.get().url(url).addParams("sign", sign).addParams("timestamp", timestamp).addParams("startIndex", String.format(Locale.getDefault(), "%d", 0)).addParams("pageSize", String.format(Locale.getDefault(), "%d", 5)).build().execute(new Callback() {
                @Override
                public Object parseNetworkResponse(Response response, int id) {
                    // Any read or parse failure is caught and turned into null, which onResponse
                    // ignores.
                    try {
                        if (response.body() != null) {
                            String result = response.body().string();
                            Logger.i("获取市场公告返回值：" + result);
                            if (result != null && result.length() > 0) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<ReturnPageModel<AppNotice>>() {
                                }.getType();
                                return gson.fromJson(result, type);
                            }
                        }
                        return null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Object response, int id) {
                    ReturnPageModel<AppNotice> model = (ReturnPageModel<AppNotice>) response;
                    // Only a non-empty page updates the ticker. An empty or failed response leaves
                    // the row's visibility as it was, so a row shown by an earlier school stays
                    // visible.
                    if (model != null && model.getPageData() != null && model.getPageData().size() > 0) {
                        ArrayList<String> content = new ArrayList<>();
                        for (AppNotice notice : model.getPageData()) {
                            content.add(notice.getTitle());
                        }
                        // One ticker line per notice title, in page order; item clicks are wired
                        // to an empty handler.
                        holder.atvNotify.setTextList(content);
                        holder.atvNotify.setOnItemClickListener(position -> {
                        });
                        holder.atvNotify.startAutoScroll();
                        holder.tvNotifyMore.setOnClickListener(new OnMultiClickListener() {
                            @Override
                            public void onMultiClick(View v) {
                                // The web screen opens only after the login check, with the first
                                // stored function's trigger as url and its name as title.
                                LoginCheck.checkLogin(context,()->{
                                    Intent intent = new Intent(context, NotificationWebviewActivity.class);
                                    intent.putExtra("url", function.getTrigge());
                                    intent.putExtra("title", function.getName());
                                    context.startActivity(intent);
                                });

                            }
                        });
                        holder.rlNotice.setVisibility(View.VISIBLE);
                    }
                }
            });
        }else{
            holder.rlNotice.setVisibility(View.GONE);
        }
    }

    /**
     * 添加头部banner和grid
     */
    private void inflateHeaderBannerAndGrid(HeaderViewHolder holder) {
        // Gson serializes this object, e.g. schoolId "12" and supportSystem "371", and it is
        // encrypted with the same percent-to-hyphen step as the shop request.
        MarketHomeParams params = new MarketHomeParams();
        params.schoolId = "" + getRequestSchoolId();
        params.supportSystem = "371";
        Gson gson = new Gson();
        String s = gson.toJson(params);
        Logger.i("未加密params：" + s   );
        String paramsStr = PasswordEncryptor.encrypt(s).replaceAll("%", "-");
        String timestamp = "" + System.currentTimeMillis();
        String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
        Logger.i("获取首页图片 url：http://203.0.113.10/wds-zhxy-appServer/zhxyapp/market/home/list/V31?sign=" + sign + "&timestamp=" + timestamp + "&params=" + paramsStr);
        OkHttpUtils.get().url("http://203.0.113.10/wds-zhxy-appServer/zhxyapp/market/home/list/V31").addParams("sign", sign).addParams("timestamp", timestamp).addParams("params", paramsStr).build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // A missing body gives null, and Gson returns null for a null string, so
                // onResponse then does nothing.
                String result = response.body() != null ? response.body().string().trim() : null;
                Logger.i("获取header返回值:" + result);
                Type type = new TypeToken<ReturnModel<MarketHomeReturn>>() {
                }.getType();
                return gson.fromJson(result, type);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object response, int id) {
                ReturnModel model = (ReturnModel) response;
                // Only status 200 is handled. Missing data or an empty image list hides the
                // banner; otherwise each image path becomes one slide.
                if (model != null && model.getStatus() == 200) {
                    if (model.getData() == null || ((MarketHomeReturn)model.getData()).images == null || ((MarketHomeReturn)model.getData()).images.size() < 1) {
                        holder.banner.setVisibility(View.GONE);
                    } else {
                        holder.banner.setVisibility(View.VISIBLE);
                        List<String> slider = new ArrayList<>();
                        for (AppImage appImage : ((MarketHomeReturn)model.getData()).images) {
                            slider.add(appImage.getPath());
                        }
                        WebBannerAdapter bannerAdapter = new WebBannerAdapter(context, slider);
                        bannerAdapter.setOnBannerItemClickListener(position -> {
                        });
                        viewHolder.banner.setAdapter(bannerAdapter);
                    }
                    // The grid is hidden under the same conditions as the banner, judged on the
                    // function list instead.
                    if (model.getData() == null || ((MarketHomeReturn)model.getData()).function == null || ((MarketHomeReturn)model.getData()).function.size()<1){
                        holder.cgvFunction.setVisibility(View.GONE);
                    }else{
                        holder.cgvFunction.setVisibility(View.VISIBLE);
                        List<MarketFunction> function = ((MarketHomeReturn)model.getData()).function;
                        if(gridViewAdapter == null){
                            gridViewAdapter = new Market2HeaderGridAdapter(context,function);
                            holder.cgvFunction.setAdapter(gridViewAdapter);
                        }else{
                            gridViewAdapter.onDataChanged(function);
                        }
                        // The listener is replaced on every response and captures that response's
                        // function list, so positions always index the data the grid now shows.
                        holder.cgvFunction.setOnItemClickListener((parent, view, position, rowId) -> {
                            // Dispatch is by trigger URL. The three shop kinds open the same list
                            // screen with the function name and the fixed region. Unknown triggers
                            // do nothing.
                            if ("skill".equals(function.get(position).getTriggerUrl())) {
                                context.startActivity(new Intent(context, SkillActivity.class));
                            } else if ("school_shop".equals(function.get(position).getTriggerUrl())) {
                                Intent intent1 = new Intent(context, MarketShopListActivity.class);
                                intent1.putExtra("MarketShopListActivity.FROM_STATUS_STR", function.get(position).getName());
                                intent1.putExtra("MarketShopListActivity.SELECTED_PROVINCE",selectProvince);
                                intent1.putExtra("MarketShopListActivity.SELECTED_CITY",selectCity);
                                intent1.putExtra("MarketShopListActivity.SELECTED_COUNTY",selectCounty);
                                context.startActivity(intent1);
                            } else if ("surround_shop".equals(function.get(position).getTriggerUrl())) {
                                Intent intent1 = new Intent(context, MarketShopListActivity.class);
                                intent1.putExtra("MarketShopListActivity.FROM_STATUS_STR", function.get(position).getName());
                                intent1.putExtra("MarketShopListActivity.SELECTED_PROVINCE",selectProvince);
                                intent1.putExtra("MarketShopListActivity.SELECTED_CITY",selectCity);
                                intent1.putExtra("MarketShopListActivity.SELECTED_COUNTY",selectCounty);
                                context.startActivity(intent1);
                            } else if ("pioneer_shop".equals(function.get(position).getTriggerUrl())) {
                                Intent intent1 = new Intent(context, MarketShopListActivity.class);
                                intent1.putExtra("MarketShopListActivity.FROM_STATUS_STR", function.get(position).getName());
                                intent1.putExtra("MarketShopListActivity.SELECTED_PROVINCE",selectProvince);
                                intent1.putExtra("MarketShopListActivity.SELECTED_CITY",selectCity);
                                intent1.putExtra("MarketShopListActivity.SELECTED_COUNTY",selectCounty);
                                context.startActivity(intent1);
                            } else if ("personal_shop".equals(function.get(position).getTriggerUrl())) {
                                context.startActivity(new Intent(context, MarketGoodListActivity.class));
                            } else if ("supermarket".equals(function.get(position).getTriggerUrl())) {
                                // The supermarket, run_leg and delivery entries need login first,
                                // then branch on the function switch: 1 opens the screen, 0 and 2
                                // show different toasts, and any other value does nothing.
                                LoginCheck.checkLogin(context, () -> {
                                    int t = function.get(position).getFunctionSwitch();
                                    if (t == 1) {
                                        Intent intent = new Intent(context, SupermarketActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("SupermarketActivity.SHOP_MODEL", function.get(position).getSuperMarket());
                                        intent.putExtras(bundle);
                                        context.startActivity(intent);
                                    } else if (t == 0) {
                                        ToastUtils.makeToast(context, "当前学校未开通此服务");
                                    } else if (t == 2) {
                                        ToastUtils.makeToast(context, "服务已暂停");
                                    }
                                });
                            } else if ("run_leg".equals(function.get(position).getTriggerUrl())) {
                                LoginCheck.checkLogin(context, () -> {
                                    int t = function.get(position).getFunctionSwitch();
                                    if (t == 1) {
                                        LoginCheck.checkLogin(context, () -> {
                                            context.startActivity(new Intent(context, ErrandsActivity.class));
                                        });
                                    } else if (t == 0) {
                                        ToastUtils.makeToast(context, "当前学校未开通此服务");
                                    } else if (t == 2) {
                                        ToastUtils.makeToast(context, "服务已暂停");
                                    }
                                });
                            } else if ("delivery".equals(function.get(position).getTriggerUrl())) {
                                LoginCheck.checkLogin(context, () -> {
                                    int t = function.get(position).getFunctionSwitch();
                                    if (t == 1) {
                                        LoginCheck.checkLogin(context, () -> {
                                            context.startActivity(new Intent(context, DeliveryActivity.class));
                                        });
                                    } else if (t == 0) {
                                        ToastUtils.makeToast(context, "当前学校未开通此服务");
                                    } else if (t == 2) {
                                        ToastUtils.makeToast(context, "服务已暂停");
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Request body for the banner/grid call; both values are strings, so the school id is sent
     * quoted.
     */
    class MarketHomeParams {
       String schoolId;
       String supportSystem;
    }

    /**
     * Shape of the data field in the banner/grid response: images feed the banner and function
     * feeds the grid.
     */
    class MarketHomeReturn {
        List<AppImage> images;
        List<MarketFunction> function;
    }
}
