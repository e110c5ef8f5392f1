/*
 * Shows the logged-in user's booked orders as a paged list, with pull-to-refresh, load-more,
 * opening an order's detail screen and deleting an order after confirmation. onCreate binds the
 * views, reads the user, wires the title bar and list, then starts a refresh shortly after.
 * Refresh and load-more each set a status flag and adjust pageNo before calling loadServerData.
 * Its callback reads those flags to decide whether to replace the list or append to it. Both
 * requests are signed with the current time and the session access token, and send the token and
 * the JSON parameters encrypted, with every percent sign turned into a hyphen.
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
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.mine.adapter.MyAppointmentAdapter;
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
import okhttp3.ResponseBody;

/**
 * 我的预约
 */

public class MyAppointmentActivity extends BaseActivity {

    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    EasyRefreshLayout refreshLayout;

    private Context context;
    /**
     * Holds the displayed Order list; it starts empty and is filled only by the loadServerData
     * callbacks.
     */
    private MyAppointmentAdapter adapter;
    /**
     * Read once in initParams; its service id is sent as userId in every list query, so it must be
     * set before the first refresh runs.
     */
    private User user;
    private boolean refreshStatus = false;  //true为下拉刷新中
    /**
     * Zero-based page index; the query's startIndex is COMMON_PAGE_SIZE times this value.
     */
    private int pageNo;
    private boolean loadMoreStatus = false; //加载更多时的状态, true为持续加载中...  false为停止加载了

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_appointment);
        ButterKnife.bind(this);
        // initParams must run before initEvents, because the list setup uses context and the
        // automatic refresh queries with user.
        initParams();
        initEvents();
    }


    private void initParams() {
        context = this;
        user = LoginCheck.getLoginedUser();
    }


    private void initEvents() {
        customTitleBar.setAction(v -> {
            if (v.getId() == R.id.iv_left) {
                finish();
            }
        });
        initRecyclerView();
        // Posting the call defers autoRefresh to a later main-thread message, so it runs after
        // onCreate returns; it reaches the list through onRefreshing below.
        new Handler().postDelayed(() -> refreshLayout.autoRefresh(), 10);
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new MyAppointmentAdapter(context, new ArrayList<>());
        adapter.bindToRecyclerView(recyclerView);
        ((DefaultItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false); //防止条目刷新时“闪动”

        // Paging is driven by the adapter's load-more listener, so the refresh layout's own
        // load-more is switched off and its onLoadMore is left empty.
        refreshLayout.setLoadMoreModel(LoadModel.NONE);
        refreshLayout.setEnablePullToRefresh(true);
        refreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onLoadMore() {

            }

            @Override
            public void onRefreshing() {
                refreshStatus = true;
                // A refresh always restarts from the first page, and the flag tells the response
                // handler to replace the list instead of appending to it.
                pageNo = 0;
                loadServerData();
            }
        });


        adapter.setEmptyView(R.layout.good_empty_view);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        adapter.setOnLoadMoreListener(() -> {
            loadMoreStatus = true;
            // The page advances before the request; onError steps it back, so with pageNo 1 a
            // failed load asks for page 2, falls back to 1, and the next attempt asks for page 2
            // again.
            pageNo++;
            loadServerData();

        }, recyclerView);

        adapter.setOnItemClickListener((adapter1, view, position) -> {
            Intent intent = new Intent(context, MyAppointmentDetailActivity.class);
            // Passing the Order object itself as an extra requires Order to be Serializable or
            // Parcelable.
            intent.putExtra("MyAppointmentDetailActivity.ORDER_MODEL", (Order) adapter1.getData().get(position));
            startActivity(intent);
        });

        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            if (view.getId() == R.id.iv_delete) {
                // The order is deleted only after the user confirms in a dialog that cannot be
                // dismissed by back or by an outside tap; the row position captured at click time
                // is handed on for removal.
                new CircleDialog.Builder(this)
                        .setWidth(0.7f)
                        .setText("确定删除预约订单吗？")
                        .setPositive("删除", view1 -> {
                            deleteOrder((Order) adapter1.getData().get(position), position);
                        })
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
            }
        });
    }


    private void deleteOrder(Order order, int pos) {
        String timeStamp = "" + new Date().getTime();
        // The access token is sent encrypted, and every % in it is replaced with -, the same
        // substitution applied to params below.
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        // The sign is an MD5 of the timestamp, the raw access token and a fixed suffix joined in
        // that order, so the server needs the same timestamp, which is sent alongside.
        String sign = Md5Code.createMd5Code(timeStamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
        String param = "{\"orderKey\":\"" + order.getOrderKey() + "\"}";
        Logger.i("删除订单params：" + param);
        String params = PasswordEncryptor.encrypt(param).replaceAll("%", "-");
        // The logged URL shows asterisks in place of the access token.
        Logger.i("删除订单url：" + "http://203.0.113.10/zhxyomsserver/zhxyoms/orders/skuService/delete" + "?sign=" + sign + "&accessToken="
                + "***" + "&timestamp=" + timeStamp + "&params=" + params);
        OkHttpUtils
                .get()
                .url("http://203.0.113.10/zhxyomsserver/zhxyoms/orders/skuService/delete")
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timeStamp)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String jsonString = Objects.requireNonNull(response.body()).string();
                        Logger.i(jsonString);
                        // The body is read once and decoded as a ReturnMsg, which arrives in
                        // onResponse as a plain Object.
                        return new Gson().fromJson(jsonString, ReturnMsg.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnMsg returnMsg = (ReturnMsg) response;
                        // Only a successful ReturnMsg removes the row; otherwise the list is left
                        // unchanged and no message is shown.
                        if (returnMsg.success) {
                            adapter.remove(pos);
                        }
                    }
                });

    }


    private void loadServerData() {
        String timeStamp = "" + new Date().getTime();
        // The request is signed the same way as deleteOrder: an MD5 of the timestamp, the raw
        // token and the fixed suffix.
        String encryptedParam = Md5Code.createMd5Code(timeStamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        // The JSON is built by hand; with pageNo 2 and a COMMON_PAGE_SIZE of 10, startIndex is 20
        // and pageSize is 10.
        String param = "{\"userId\":\"" + user.getServiceId() + "\", \"startIndex\":" + Constant.COMMON_PAGE_SIZE * pageNo + ", \"pageSize\":" + Constant.COMMON_PAGE_SIZE + "}";
        Logger.i(param);
        String paramVal = PasswordEncryptor.encrypt(param).replaceAll("%", "-");

        Logger.i("查询我预约的订单 url：" + "http://203.0.113.10/zhxyomsserver/zhxyoms/orders/my/myBooking" + "?sign=" + encryptedParam + "&accessToken="
                + "***" + "&timestamp=" + timeStamp + "&params=" + paramVal);

        OkHttpUtils
                .get()
                .url("http://203.0.113.10/zhxyomsserver/zhxyoms/orders/my/myBooking")
                .addParams("sign", encryptedParam)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timeStamp)
                .addParams("params", paramVal)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        return parseNetResult(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        // Whichever mode is active is ended so its spinner stops; a failed
                        // load-more also undoes the page increment.
                        if (refreshStatus) {
                            refreshStatus = false;
                            refreshLayout.refreshComplete();
                        }
                        if (loadMoreStatus) {
                            loadMoreStatus = false;
                            pageNo--;
                            adapter.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        List<Order> newData = (List<Order>) response;
                        // A refresh replaces the whole list; a null or empty result becomes an
                        // empty list rather than leaving the old rows in place.
                        if (refreshStatus) {
                            if (newData != null && newData.size() > 0) {
                                adapter.setNewData(newData);
                            } else {
                                adapter.setNewData(new ArrayList<>());
                            }
                            refreshStatus = false;
                            refreshLayout.refreshComplete();
                        }
                        if (loadMoreStatus) {
                            loadMoreStatus = false;
                            // A non-empty page is appended and load-more is made ready again; an
                            // empty or null page calls loadMoreEnd, so no further pages are
                            // requested.
                            if (newData != null && newData.size() > 0) {
                                adapter.addData(newData);
                                adapter.loadMoreComplete();
                            } else {
                                adapter.loadMoreEnd();
                            }
                        }
                    }
                });

    }


    /**
     * Decodes the booking list; it returns null both when the body is missing and when pageData is
     * empty, and onResponse treats both cases as no data.
     */
    private List<Order> parseNetResult(Response response) throws IOException {
        List<Order> orderList = null;

        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            // The body is trimmed before Gson parses it, and the raw text is logged for
            // inspection.
            String jsonString = responseBody.string().trim();
            Logger.i("查询我预约的订单返回值：" + jsonString);
            OrderServer orderServer = new Gson().fromJson(jsonString, OrderServer.class);
            // A null orderServer, for example from an empty body, skips the list and leaves the
            // result null.
            if (orderServer != null && orderServer.getPageData().size() > 0) {
                orderList = orderServer.getPageData();
            }
        }
        return orderList;
    }
}
