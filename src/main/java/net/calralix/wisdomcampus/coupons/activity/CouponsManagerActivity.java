/*
 * Shows one shop's coupons for one promotion as a pull-to-refresh, paged list, and lets the user
 * open a coupon or start adding one. The shop and promotion arrive as serializable intent extras
 * in initParams, which must run before initEvents because the title-bar action, the hide-button
 * check and both request URLs read them. Pull-to-refresh resets pageNo to 0 and replaces the list.
 * The adapter's load-more listener increments pageNo and appends the next page, and both paths
 * send the same signed GET request. A CouponEvent with status 0 on the event bus starts a fresh
 * refresh.
 */
package net.calralix.wisdomcampus.coupons.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.Serializable;
import java.util.ArrayList;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.coupons.adapter.CouponAdapter;
import net.calralix.wisdomcampus.coupons.model.Coupon;
import net.calralix.wisdomcampus.coupons.model.CouponPromotion;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.CommonPageBean;
import net.calralix.wisdomcampus.model.event.CouponEvent;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.supermarket.view.CustomLoadMoreView;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CouponsManagerActivity extends BaseActivity {
    //intent传入参数
    public static final String TAG_SHOP = "CouponsManagerActivity.TAG_SHOP";
    /**
     * Key for the CouponPromotion extra; its id fills the promotionId filter, and its status
     * decides whether the add button is shown.
     */
    public static final String TAG_PROMOTION = "CouponsManagerActivity.TAG_PROMOTION";

    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    EasyRefreshLayout refreshLayout;

    Context context;
    private LinearLayoutManager linearLayoutManager;
    CouponAdapter adapter;
    private CouponPromotion promotion;
    private ShopModel shopModel;
    /**
     * Zero-based page index shared by refresh and load-more; startIndex is COMMON_PAGE_SIZE *
     * pageNo, so if COMMON_PAGE_SIZE were 10, page 2 would start at item 20.
     */
    int pageNo = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_coupons_manager);
        ButterKnife.bind(this);
        // Registers onCouponEvent with the bus; onDestroy unregisters it so the bus does not keep
        // a reference to a finished activity.
        EventBus.getDefault().register(this);
        initParams();
        initEvents();
    }

    private void initParams() {
        context = this;
        linearLayoutManager = new LinearLayoutManager(context);
        shopModel = (ShopModel) getIntent().getSerializableExtra(TAG_SHOP);
        promotion = (CouponPromotion) getIntent().getSerializableExtra(TAG_PROMOTION);
    }

    private void initEvents() {
        if (promotion != null && promotion.getStatus() == 1) {//活动状态为1时隐藏添加按钮
            customTitleBar.setTvRightVisiable(false);
        }
        customTitleBar.setAction(v -> {
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;

                case R.id.tv_right:
                    // Passes the same shop and promotion on to CouponsAddActivity under that
                    // screen's own key strings.
                    Intent intent = new Intent(context, CouponsAddActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CouponsAddActivity.TAG_PROMOTION", promotion);
                    bundle.putSerializable("CouponsAddActivity.TAG_SHOP", shopModel);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;

            }
        });

        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new CouponAdapter(new ArrayList<>(), context, 1);
        adapter.bindToRecyclerView(recyclerView);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            Intent intent = new Intent(context, CouponDetailActivity.class);
            Bundle bundle = new Bundle();
            // The adapter item is put in the bundle as is, which relies on the coupon objects in
            // the list being Serializable.
            bundle.putSerializable("CouponDetailActivity.TAG_COUPON", (Serializable) adapter1.getData().get(position));
            intent.putExtras(bundle);
            startActivity(intent);
        });

        // The refresh layout's own load-more is switched off, so onLoadMore below stays empty and
        // paging is driven by the adapter's setOnLoadMoreListener.
        refreshLayout.setLoadMoreModel(LoadModel.NONE);
        refreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onLoadMore() {
            }

            @Override
            public void onRefreshing() {
                // A refresh always restarts at the first page, so startIndex goes out as 0.
                pageNo = 0;
                String timestamp = "" + System.currentTimeMillis();
                String accessToken = SessionManager.getInstance().getAccessToken();
                // The token sent as a parameter is encrypted and each '%' becomes '-', while the
                // MD5 sign below is built from the timestamp, the unencrypted session token and a
                // fixed suffix.
                accessToken = PasswordEncryptor.encrypt(accessToken).replaceAll("%", "-");
                String sign = Md5Code.createMd5Code(timestamp +
                        SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");

                // The path embeds JSON filter and sort fragments: PARAM1 and PARAM2 are replaced
                // by the shop id and the promotion id, and results are ordered by addTime, newest
                // first.
                String url = "http://203.0.113.1/zhxyomsserver/core/Coupon/page/SelfDefinedSearch/{\"and_=_shopId\":PARAM1,\"and_=_promotionId\":PARAM2}/orderBy/{\"addTime\":\"desc\"}";
                url = url.replaceAll("PARAM1", "" + shopModel.getId());//查询某商家下的优惠券
                url = url.replaceAll("PARAM2", "" + promotion.getId());//查询某优惠活动下的优惠券
                Logger.i("查询优惠券列表:" + url +
                        "?sign=" + sign +
                        "&timestamp=" + timestamp +
                        "&startIndex=" + Constant.COMMON_PAGE_SIZE * pageNo +
                        "&pageSize=" + Constant.COMMON_PAGE_SIZE);

                // Paging goes in the query parameters, so with pageNo 0 the server is asked for
                // items 0 to COMMON_PAGE_SIZE - 1.
                OkHttpUtils.get().url(url).addParams("sign", sign)
                        .addParams("timestamp", timestamp).addParams("accessToken", accessToken)
                        .addParams("startIndex", "" + (Constant.COMMON_PAGE_SIZE * pageNo))
                        .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
                        .build().execute(new com.zhy.http.okhttp.callback.Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // Reads the body once and parses it with Gson into a page bean of Coupon;
                        // whatever this returns is the object onResponse receives.
                        String result = response.body().string();
                        Logger.i("查询优惠券返回值" + result);
                        Gson gson = new Gson();
                        return gson.fromJson(result, new TypeToken<CommonPageBean<Coupon>>() {
                        }.getType());
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Ends the spinner even on failure so the user can pull again, and leaves
                        // the current list untouched.
                        refreshLayout.refreshComplete();
                        ToastUtils.makeToast(context, "网络错误，请稍后重试！");
                        e.printStackTrace();

                    }

                    @Override
                    public void onResponse(Object response, int id) {

                        CommonPageBean bean = (CommonPageBean) response;
                        // A null bean or an empty page replaces the list with an empty one, so the
                        // adapter's empty view can show.
                        if (bean != null && bean.getPageData() != null && bean.getPageData().size() > 0) {

                            adapter.setNewData(bean.getPageData());
                        } else {
                            adapter.setNewData(new ArrayList<>());
                        }
                        refreshLayout.refreshComplete();
                    }
                });

            }
        });
        // Runs the refresh callback above after 200 ms, which performs the first load of the
        // screen.
        refreshLayout.autoRefresh(200);

        adapter.setEmptyView(R.layout.good_empty_view);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        adapter.setOnLoadMoreListener(() -> {
            // Advances before the request so startIndex points at the next page; onError steps it
            // back so a retry asks for the same page again.
            pageNo++;

            String timestamp = "" + System.currentTimeMillis();
            String accessToken = SessionManager.getInstance().getAccessToken();
            accessToken = PasswordEncryptor.encrypt(accessToken).replaceAll("%", "-");
            String sign = Md5Code.createMd5Code(timestamp +
                    SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");

            String url = "http://203.0.113.1/zhxyomsserver/core/Coupon/page/SelfDefinedSearch/{\"and_=_shopId\":PARAM1,\"and_=_promotionId\":PARAM2}/orderBy/{\"addTime\":\"desc\"}";
            url = url.replaceAll("PARAM1", "" + shopModel.getId());//查询某商家下的优惠券
            url = url.replaceAll("PARAM2", "" + promotion.getId());//查询某优惠活动下的优惠券
            Logger.i("查询优惠券列表（more）:" + url +
                    "?sign=" + sign +
                    "&timestamp=" + timestamp +
                    "&startIndex=" + Constant.COMMON_PAGE_SIZE * pageNo +
                    "&pageSize=" + Constant.COMMON_PAGE_SIZE);
            OkHttpUtils.get().url(url).addParams("sign", sign)
                    .addParams("timestamp", timestamp).addParams("accessToken", accessToken)
                    .addParams("startIndex", "" + (Constant.COMMON_PAGE_SIZE * pageNo))
                    .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
                    .build().execute(new com.zhy.http.okhttp.callback.Callback() {
                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception {
                    String result = response.body().string();
                    Logger.i("查询优惠券返回值" + result);
                    Gson gson = new Gson();
                    return gson.fromJson(result, new TypeToken<CommonPageBean<Coupon>>() {
                    }.getType());
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // Undoing the increment keeps pageNo on the last page that actually loaded.
                    pageNo--;
                    adapter.loadMoreFail();
                    refreshLayout.refreshComplete();
                    ToastUtils.makeToast(context, "网络错误，请稍后重试！");
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Object response, int id) {
                    CommonPageBean<Coupon> bean = (CommonPageBean<Coupon>) response;
                    if (bean != null && bean.getPageData() != null && bean.getPageData().size() > 0) {
                        // A non-empty page is appended and the footer is reset for the next load;
                        // a null or empty page calls loadMoreEnd, which stops further load-more
                        // calls.
                        adapter.addData(bean.getPageData());
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                }
            });
        }, recyclerView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//订阅优惠券事件
    public void onCouponEvent(CouponEvent event) {
        //刷新
        if (event != null && event.getStatus() == 0) {
            // Only a CouponEvent with status 0 gets here; it reloads from page 0 through the same
            // refresh callback and replaces the whole list.
            refreshLayout.autoRefresh(200);
        }
    }
}
