/*
 * Shows the coupon promotions of one shop, which arrives in the launching intent, as a
 * pull-to-refresh list that loads more pages as the user scrolls. A refresh sets pageNo to 0 and
 * replaces the list with the first page. The adapter's load-more listener increments pageNo and
 * appends the next page. Each request sends a timestamp, an encrypted access token, an MD5 sign
 * and startIndex = COMMON_PAGE_SIZE * pageNo. The title bar opens the add screen, and each row
 * opens the detail screen; both carry the shop. The activity registers with EventBus in onCreate
 * and unregisters in onDestroy, so a CouponPromotionEvent can reload the list.
 */
package net.calralix.wisdomcampus.coupons.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.Serializable;
import java.util.ArrayList;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.coupons.adapter.PromotionAdapter;
import net.calralix.wisdomcampus.coupons.model.CouponPromotion;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.CommonPageBean;
import net.calralix.wisdomcampus.model.event.CouponPromotionEvent;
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

public class PromotionManagerActivity extends BaseActivity {
    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    EasyRefreshLayout refreshLayout;
    /**
     * Intent extra key for the ShopModel; initParams reads it, and every request puts its id in
     * the URL, so a missing extra leaves shopModel null before the first refresh.
     */
    public static final String TAG_SHOP = "PromotionManagerActivity.TAG_SHOP";

    private PromotionAdapter adapter;
    private Context context;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Zero-based page index shared by the refresh and load-more callbacks; for example, if
     * COMMON_PAGE_SIZE were 10, pageNo 2 would send startIndex 20.
     */
    private int pageNo;
    private ShopModel shopModel;
    int count = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_manager);
        // Binding must come before initEvents, which configures the bound views.
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy so the bus holds no reference to this activity
        // after it is destroyed.
        EventBus.getDefault().register(this);
        // initParams runs first because the listeners and layout setup in initEvents read context,
        // linearLayoutManager and shopModel.
        initParams();
        initEvents();
    }

    private void initParams() {
        this.context = this;
        this.linearLayoutManager = new LinearLayoutManager(this.context);
        this.shopModel = (ShopModel) getIntent().getSerializableExtra(TAG_SHOP);
    }

    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    case R.id.tv_right:
                        Intent intent = new Intent(context, PromotionAddActivity.class);
                        Bundle bundle = new Bundle();
                        // The add screen receives the same shop under its own extra key.
                        bundle.putSerializable("PromotionAddActivity.TAG_SHOP", shopModel);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                }
            }
        });
        this.recyclerView.setLayoutManager(this.linearLayoutManager);
        this.adapter = new PromotionAdapter(new ArrayList());
        this.adapter.bindToRecyclerView(this.recyclerView);
        ((DefaultItemAnimator) this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        this.adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(context, PromotionDetailActivity.class);
                Bundle bundle = new Bundle();
                // The clicked row's data item is cast to Serializable so it can travel in the
                // bundle next to the shop.
                bundle.putSerializable("PromotionDetailActivity.TAG_PROMOTION", (Serializable) adapter.getData().get(position));
                bundle.putSerializable("PromotionDetailActivity.TAG_SHOP", shopModel);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // The layout's own load-more is disabled, so its onLoadMore below stays empty; paging runs
        // through the adapter's RequestLoadMoreListener instead.
        this.refreshLayout.setLoadMoreModel(LoadModel.NONE);
        this.refreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            public void onRefreshing() {
                // Every refresh restarts from the first page, so startIndex is always 0 here.
                pageNo = 0;
                // One timestamp string is used both as a parameter and inside the sign, so the two
                // always match.
                String timestamp = new StringBuilder(String.valueOf(System.currentTimeMillis())).toString();
                // The token is sent encrypted with each '%' turned into '-', while the sign on the
                // next line is built from the raw token.
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
                String url = "http://203.0.113.10/zhxyomsserver/core/CouponPromotion/page/SelfDefinedSearch/{\"and_=_shopId\":PARAM1}/orderBy/{\"addTime\":\"desc\"}";
                // The shop id replaces PARAM1 inside the path's JSON filter, and results come back
                // ordered by addTime, newest first.
                url = url.replaceAll("PARAM1", new StringBuilder(String.valueOf(shopModel.getId())).toString());
                // The log line shows the full query but masks the token.
                Logger.i("查询优惠活动列表:" + url + "?sign=" + sign + "&timestamp=" + timestamp + "&accessToken=***" + "&startIndex=" + (Constant.COMMON_PAGE_SIZE * pageNo) + "&pageSize=" + Constant.COMMON_PAGE_SIZE);
                OkHttpUtils.get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("accessToken", accessToken)
                        .addParams("startIndex", "" + (Constant.COMMON_PAGE_SIZE * pageNo))
                        .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
                        .build()
                        .execute(new Callback() {
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                String result = response.body().string();
                                Logger.i("查询优惠活动返回值" + result);

                                // The body is read once as a string and parsed into a
                                // CommonPageBean of CouponPromotion, and that object is what
                                // onResponse receives.
                                return new Gson().fromJson(result, new TypeToken<CommonPageBean<CouponPromotion>>() {
                                }.getType());
                            }

                            public void onError(Call call, Exception e, int id) {
                                // The refresh indicator is stopped on failure too, otherwise it
                                // would keep spinning.
                                refreshLayout.refreshComplete();
                                ToastUtils.makeToast(context, "网络错误，请稍后重试！");
                                e.printStackTrace();
                            }

                            public void onResponse(Object response, int id) {
                                final CommonPageBean<CouponPromotion> result = (CommonPageBean) response;
                                // A null result or null pageData leaves the current list
                                // unchanged.
                                if (result != null && result.getPageData() != null) {
                                    adapter.setNewData(result.getPageData());
                                }
                                refreshLayout.refreshComplete();
                            }
                        });
            }

            public void onLoadMore() {
            }
        });
        // Starts a refresh after 200 ms, which loads the first page when the screen opens.
        this.refreshLayout.autoRefresh(200);
        // The empty view appears whenever the adapter's data list is empty, including before the
        // first response.
        this.adapter.setEmptyView(R.layout.good_empty_view);
        this.adapter.setLoadMoreView(new CustomLoadMoreView());
        this.adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            public void onLoadMoreRequested() {
                // Incrementing before building the request points startIndex at the next page; the
                // first load-more after a refresh asks for startIndex = COMMON_PAGE_SIZE.
                pageNo++;
                String timestamp = new StringBuilder(String.valueOf(System.currentTimeMillis())).toString();
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
                String url = "http://203.0.113.10/zhxyomsserver/core/CouponPromotion/page/SelfDefinedSearch/{\"and_=_shopId\":PARAM1}/orderBy/{\"addTime\":\"desc\"}";
                url = url.replaceAll("PARAM1", new StringBuilder(String.valueOf(shopModel.getId())).toString());
                Logger.i("查询优惠活动列表（more）:" + url + "?sign=" + sign + "&timestamp=" + timestamp + "&accessToken=***" + "&startIndex=" + (Constant.COMMON_PAGE_SIZE * pageNo) + "&pageSize=" + Constant.COMMON_PAGE_SIZE);
                OkHttpUtils.get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("accessToken", accessToken)
                        .addParams("startIndex", "" + (Constant.COMMON_PAGE_SIZE * pageNo))
                        .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
                        .build()
                        .execute(new Callback() {
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                String result = response.body().string();
                                Logger.i("查询优惠活动返回值" + result);

                                return new Gson().fromJson(result, new TypeToken<CommonPageBean<CouponPromotion>>() {
                                }.getType());
                            }

                            public void onError(Call call, Exception e, int id) {
                                // Rolling back the page index makes a retry request the same page
                                // again.
                                pageNo--;
                                adapter.loadMoreFail();
                                refreshLayout.refreshComplete();
                                ToastUtils.makeToast(context, "网络错误，请稍后重试！");
                                e.printStackTrace();
                            }

                            public void onResponse(Object response, int id) {
                                CommonPageBean<CouponPromotion> result = (CommonPageBean) response;
                                // A null, missing or empty page is treated as the end of the data,
                                // and loadMoreEnd stops further load-more requests.
                                if (result == null || result.getPageData() == null || result.getPageData().size() <= 0) {
                                    adapter.loadMoreEnd();
                                    return;
                                }
                                adapter.addData(result.getPageData());
                                // loadMoreComplete re-arms the listener so scrolling to the end
                                // can request the following page.
                                adapter.loadMoreComplete();
                            }
                        });
            }
        }, this.recyclerView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCouponPromotionEvent(CouponPromotionEvent event) {
        // Statuses 1 and 2 both reload the list from page 0; a null event or any other status is
        // ignored, and ThreadMode.MAIN keeps the refresh on the main thread.
        if (event != null && event.getStatus() == 1) {
            refreshLayout.autoRefresh(200);
        } else if (event != null && event.getStatus() == 2) {
            refreshLayout.autoRefresh(200);
        }
    }
}
