/*
 * Shows a paged list of orders fetched for the logged-in user's service id, with pull-to-refresh,
 * load-more and a delete action on each row. onCreate binds the views, then initParams caches the
 * context and user before initEvents wires the title bar, builds the RecyclerView and posts an
 * automatic refresh. Refresh and load-more each set their own status flag and adjust pageNo before
 * calling loadServerData. Its callback reads those flags to decide whether to replace or append
 * the adapter data, then clears them. Tapping a row opens the detail screen with that Order; the
 * delete icon asks for confirmation and then calls deleteOrder.
 */
package net.calralix.wisdomcampus.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.google.gson.Gson;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.mine.adapter.MyAppointmentShopAdapter;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.skill.Order;
import net.calralix.wisdomcampus.model.skill.OrderServer;
import net.calralix.wisdomcampus.supermarket.view.CustomLoadMoreView;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 预约我的订单
 */
public class MyAppointmentShopActivity extends BaseActivity {
    private Context context;
    /**
     * Logged-in user, read once in initParams. Its service id is the userId that loadServerData
     * sends, so it must be set before the first refresh fires.
     */
    private User user;
    /**
     * 是否正在刷新
     */
    private boolean refreshStatus = false;
    /**
     * 是否正在加载更多
     */
    private boolean loadMoreStatus = false;
    /**
     * 页码
     */
    private int pageNo;
    /**
     * Backing adapter, created once in initRecyclerView. Refresh replaces its data with
     * setNewData, load-more appends with addData, and a successful delete removes one row.
     */
    private MyAppointmentShopAdapter adapter;

    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    EasyRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_appointment_shop);
        ButterKnife.bind(this);
        // initParams must run before initEvents, because the refresh that initEvents schedules
        // ends in loadServerData, which reads context and user.
        initParams();
        initEvents();
    }

    /**
     * ◆ 初始化传递的参数
     */
    private void initParams() {
        context = this;
        user = LoginCheck.getLoginedUser();
    }

    /**
     * ◆ 初始化视图上的事件
     */
    private void initEvents(){
        customTitleBar.setAction(v -> {
            switch (v.getId()){
                case R.id.iv_left:
                    finish();
                    break;
            }
        });

        // The adapter is created here, before the delayed auto-refresh is posted, so the refresh
        // callback always finds it set.
        initRecyclerView();

        //延迟触发自动刷新
        new Handler().postDelayed(() ->  refreshLayout.autoRefresh(), 10);
    }

    /**
     * 初始化recyclerview
     */
    private void initRecyclerView() {
        //RecyclerView设置布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        //设置adapter
        adapter = new MyAppointmentShopAdapter(context, new ArrayList<Order>());
        // The adapter is attached to this RecyclerView before setEmptyView is given a layout id
        // below, because that layout is inflated into the bound RecyclerView.
        adapter.bindToRecyclerView(recyclerView);

        //设置增加或删除条目的动画
        ((DefaultItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);

        //需要关闭长按松手后的自动加载更多
        refreshLayout.setLoadMoreModel(LoadModel.NONE);
        //打开下拉刷新功能
        refreshLayout.setEnablePullToRefresh(true);

        //监听下拉刷新事件
        refreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onLoadMore() {
                //Do nothing
            }

            @Override
            public void onRefreshing() {
                // A pull resets pageNo to 0, so the request asks for startIndex 0 and the callback
                // replaces the whole list rather than appending.
                refreshStatus = true;
                pageNo = 0;
                loadServerData();
            }
        });

        //空布局视图
        adapter.setEmptyView(R.layout.good_empty_view);
        //自定义上拉加载更多的视图
        adapter.setLoadMoreView(new CustomLoadMoreView());
        //加载更多
        adapter.setOnLoadMoreListener(() -> {
            // Load-more advances one page. With a page size of 10, moving from pageNo 1 to 2
            // requests startIndex 20. onError steps pageNo back, so a retry asks for the same page
            // again.
            loadMoreStatus = true;
            pageNo += 1;
            loadServerData();
        }, recyclerView);

        //点击监听
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // The tapped row's Order goes in as an extra under ORDER_MODEL, and
            // MyAppointmentShopDetailActivity casts it back in its initParams.
            Intent intent = new Intent(context, MyAppointmentShopDetailActivity.class);
            intent.putExtra(MyAppointmentShopDetailActivity.ORDER_MODEL, (Order) adapter.getData().get(position));
            startActivity(intent);
        });
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()){
                case R.id.iv_delete:
                    // Delete needs confirmation. Back presses and outside touches cannot dismiss
                    // the dialog, so only its buttons close it, and only the red positive button
                    // calls deleteOrder with the tapped Order and its position.
                    new CircleDialog.Builder(this)
                            .setWidth(0.7f)
                            .setText("确定删除预约订单吗？")
                            .setPositive("删除", v -> deleteOrder((Order) adapter.getData().get(position), position))
                            .configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    params.textColor = Color.RED;
                                }
                            })
                            .setNegative("取消", null)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .show();
                    break;
                    default:
                        break;
            }
        });
    }

    /**
     * Sends a signed GET that asks the server to delete an order by its key. The sign is the MD5
     * of timestamp + access token + a fixed salt string. The token and the JSON params are
     * encrypted with PasswordEncryptor, and each '%' is replaced by '-' before the values go into
     * the query. On a success flag the row at position is removed locally. A network error only
     * shows a toast, and success false changes nothing.
     */
    private void deleteOrder(Order order, int position) {
        String timeStamp = "" + new Date().getTime();
        String signStr = timeStamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT";
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(signStr);
        // The JSON is built by concatenation, so an order key ABC123 yields {"orderKey":"ABC123"}.
        String orderKey = "{\"orderKey\":\"" + order.getOrderKey() + "\"}";
        Logger.i("删除订单params：" + orderKey);
        String keyStr = PasswordEncryptor.encrypt(orderKey).replaceAll("%", "-");
        Logger.i("删除订单url：http://203.0.113.10/zhxyomsserver/zhxyoms/orders/skuService/delete" + "?sign=" + sign + "&timestamp=" + timeStamp + "&params=" + keyStr);
        OkHttpUtils.get()
                .url("http://203.0.113.10/zhxyomsserver/zhxyoms/orders/skuService/delete")
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timeStamp)
                .addParams("params", keyStr)
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback() {

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // The body is read once and mapped to ReturnMsg here, and onResponse casts
                        // the result back to that type.
                        String returnThing =  Objects.requireNonNull(response.body()).string();
                        Logger.i(returnThing);
                        return new Gson().fromJson(returnThing, ReturnMsg.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnMsg returnMsg = (ReturnMsg) response;
                        if (returnMsg.success){
                            adapter.remove(position);
                        }
                    }
                });
    }

    /**
     * ◆ 加载服务器上的数据
     * ◆ 本Activity中，为刷新列表数据
     */
    private void loadServerData() {
        //startIndex = 页码 * 每页条数
        // 先获取当前的时间戳
        String timeStamp = "" + new Date().getTime();
        // 求出 后台 需要对比的md5码
        String sign = Md5Code.createMd5Code(timeStamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
        // 处理后的token
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        // The request window is startIndex = COMMON_PAGE_SIZE * pageNo. With a page size of 10 and
        // pageNo 3, the JSON is {"userId":"…", "startIndex":30, "pageSize":10}. The sign, token
        // and params are prepared the same way as in deleteOrder.
        String params = "{\"userId\":\"" + user.getServiceId() + "\", \"startIndex\":" + Constant.COMMON_PAGE_SIZE * pageNo + ", \"pageSize\":" + Constant.COMMON_PAGE_SIZE + "}";
        Logger.i(params);
        String keyStr = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        Logger.i("查询预约我的订单 url：http://203.0.113.10/zhxyomsserver/zhxyoms/orders/my/bookingMy" + "?sign=" + sign + "&timestamp=" + timeStamp + "&params=" + keyStr);
        OkHttpUtils.get()
                .url("http://203.0.113.10/zhxyomsserver/zhxyoms/orders/my/bookingMy")
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timeStamp)
                .addParams("params", keyStr)
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback() {

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // Parsing happens here, so onResponse receives either a List<Order> or
                        // null.
                        return parseNetResult(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        // Only the operation that started this request is wound down. A failed
                        // load-more also undoes its pageNo increment, so the next attempt fetches
                        // the same page.
                        if (refreshStatus){
                            refreshStatus = false;
                            refreshLayout.refreshComplete();
                        }
                        if (loadMoreStatus){
                            loadMoreStatus = false;
                            pageNo -= 1;
                            adapter.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        List<Order> firsts = (List<Order>) response;
                        // On refresh, a null result becomes an empty list, so setNewData clears
                        // all rows and the empty view is shown.
                        if (refreshStatus){
                            adapter.setNewData(firsts != null ? firsts : new ArrayList<Order>());
                            refreshStatus = false;
                            refreshLayout.refreshComplete();
                        }
                        if (loadMoreStatus){
                            loadMoreStatus = false;
                            // For load-more, a null or empty page calls loadMoreEnd, which marks
                            // the end of the data. pageNo stays advanced in that case.
                            if (firsts != null && firsts.size() > 0){
                                adapter.addData(firsts);
                                adapter.loadMoreComplete();
                            } else {
                                adapter.loadMoreEnd();
                            }
                        }
                    }
                });
    }

    /**
     * Reads the trimmed body and parses it as OrderServer. It returns pageData only when that list
     * has entries; a null parse result and an empty list both return null, and the callers treat
     * null as no data.
     */
    private List<Order> parseNetResult(Response response) throws IOException {
        String responseS = Objects.requireNonNull(response.body()).string().trim();
        Logger.i("查询我出售的订单返回值：" + responseS);
        OrderServer orderServer = new Gson().fromJson(responseS, OrderServer.class);
        if (orderServer != null && orderServer.getPageData().size() > 0){
            return orderServer.getPageData();
        }
        return null;
    }
}
