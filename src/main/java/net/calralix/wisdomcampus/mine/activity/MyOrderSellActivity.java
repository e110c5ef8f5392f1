/*
 * Shows the orders the logged-in user sells in a pull-to-refresh list, loads them page by page
 * from the order server, and lets the seller confirm an order in place. Pull-to-refresh resets the
 * page counter and replaces the list, while load-more advances the counter and appends. Both build
 * the same signed, encrypted GET request and share parseNetResult to turn the reply into orders.
 * The orders list is shared with the adapter, so each change to it is followed by an adapter
 * refresh. Order-change events from EventBus patch or drop matching rows, so the screen registers
 * in onCreate and unregisters in onDestroy.
 */
package net.calralix.wisdomcampus.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.OrderEvent;
import net.calralix.wisdomcampus.model.skill.Order;
import net.calralix.wisdomcampus.model.skill.OrderServer;
import net.calralix.wisdomcampus.order.activity.SelledDetailActivity;
import net.calralix.wisdomcampus.order.adapter.SelledAdapter;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyOrderSellActivity extends BaseActivity {


    @BindView(R.id.list_view)
    ListView listView;
    @BindView(R.id.refresh_view_frame)
    PtrClassicFrameLayout refreshViewFrame;
    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;
    Context context;
    /**
     * Backing list handed to the adapter by reference; refresh replaces its contents, load-more
     * appends to it, and event handling or confirmation edits single entries.
     */
    List<Order> orders = new ArrayList<>();
    SelledAdapter adapter;
    /**
     * Logged-in user whose service id is sent as the userId of every page query.
     */
    private User host;
    private PromptDialog promptDialog;

    /**
     * Zero-based page index; load-more requests start at pageNo times the page size, so with a
     * page size of 10, pageNo 2 starts at index 20.
     */
    private int pageNo = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_sell);
        // Registering here lets order events reach onOrderEvent for as long as this screen is
        // alive.
        EventBus.getDefault().register(this);
        // Views must be bound before initEvents uses listView, refreshViewFrame and
        // customTitleBar.
        ButterKnife.bind(this);
        initParams();
        initEvents();
    }

    private void initParams() {
        context = this;
        host = LoginCheck.getLoginedUser();
        promptDialog = new PromptDialog(this);
    }

    private void initEvents() {
        final MyOrderSellActivity activity = this;
        // Only the left icon of the title bar is handled, and it closes the screen.
        customTitleBar.setAction(v -> {
            switch (v.getId()) {
                case R.id.iv_left:
                    activity.finish();
                    break;
            }
        });

        adapter = new SelledAdapter(context, orders);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped order object itself travels to the detail screen as an Intent extra.
                Intent intent = new Intent(activity.context, SelledDetailActivity.class);
                intent.putExtra("SelledDetailActivity.ORDER_INFO", orders.get(position));
                activity.startActivity(intent);
            }
        });

        //auto refresh
        refreshViewFrame.post(() -> {
            // Posting defers the first automatic refresh until the frame has been attached and
            // laid out.
            refreshViewFrame.autoRefresh();
        });
        //刷新监听
        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always restarts from the first page, so the next load-more asks for
                // page 1.
                pageNo = 0;
                String timestamp = "" + new Date().getTime();
                // The signature is an MD5 of the millisecond timestamp, the raw access token and a
                // fixed salt, in that order; the same timestamp is sent with the request.
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
                // The token is sent encrypted, with every '%' in the encrypted text replaced by
                // '-'.
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                // The query is assembled by hand as JSON and then encrypted the same way as the
                // token, before it is sent as the single params value.
                String params = "{\"userId\":\"" + host.getServiceId() + "\", \"startIndex\":" + Constant.COMMON_START_INDEX + ", \"pageSize\":" + Constant.COMMON_PAGE_SIZE + "}";
                Logger.i(params);
                params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
                Logger.i("查询我出售的订单 url：http://203.0.113.10/zhxyomsserver/zhxyoms/orders/my/sell" + "?sign=" + sign + "&timestamp=" + timestamp + "&params=" + params);
                OkHttpUtils.get().url("http://203.0.113.10/zhxyomsserver/zhxyoms/orders/my/sell")
                        .addParams("sign", sign)
                        .addParams("accessToken", accessToken)
                        .addParams("timestamp", timestamp)
                        .addParams("params", params)
                        .build().execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // Parsing runs inside the HTTP library's callback; the list it returns, or
                        // null, is what onResponse receives.
                        return parseNetResult(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logger.i("onError");
                        Toast.makeText(context, "网络错误，请稍候重试！", Toast.LENGTH_SHORT).show();
                        // Both indicators are reset so a failed refresh does not leave the header
                        // or footer spinning; true keeps load-more available.
                        refreshViewFrame.refreshComplete();
                        refreshViewFrame.loadMoreComplete(true);
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        Logger.i("onResponse");
                        List<Order> orderList = (List<Order>) response;
                        // A null result from parseNetResult means an empty page: the list is
                        // cleared and a no-data toast is shown instead of keeping stale orders.
                        if (orderList != null && orderList.size() > 0) {
                            orders.clear();
                            orders.addAll(orderList);
                            adapter.onDatasChanged(orders);
                        } else {
                            orders.clear();
                            adapter.onDatasChanged(orders);
                            Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
                        }
                        refreshViewFrame.refreshComplete();
                        refreshViewFrame.loadMoreComplete(true);
                    }
                });
            }
        });
        //加载监听
        refreshViewFrame.setOnLoadMoreListener(() -> {
            // The counter is advanced before the request so that startIndex points at the next
            // page; onError steps it back, so a retry asks for the same page.
            pageNo++;
            String timestamp = "" + new Date().getTime();
            String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
            String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
            String params = "{\"userId\":\"" + host.getServiceId() + "\", \"startIndex\":" + (Constant.COMMON_PAGE_SIZE * pageNo) + ", \"pageSize\":" + Constant.COMMON_PAGE_SIZE + "}";
            params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
            Logger.i("查询我出售的订单 url：" + "http://203.0.113.10/zhxyomsserver/zhxyoms/orders/my/sell");
            OkHttpUtils.get().url("http://203.0.113.10/zhxyomsserver/zhxyoms/orders/my/sell")
                    .addParams("sign", sign)
                    .addParams("accessToken", accessToken)
                    .addParams("timestamp", timestamp)
                    .addParams("params", params)
                    .build().execute(new Callback() {
                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception {
                    return parseNetResult(response);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    pageNo--;
                    Toast.makeText(context, "网络错误，请稍候重试！", Toast.LENGTH_SHORT).show();
                    refreshViewFrame.loadMoreComplete(true);
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Object response, int id) {
                    List<Order> orderList = (List<Order>) response;
                    // Non-empty pages are appended after the existing orders; an empty or null
                    // page passes false to loadMoreComplete to report that nothing more was
                    // loaded.
                    if (orderList != null && orderList.size() > 0) {
                        orders.addAll(orderList);
                        adapter.onDatasChanged(orders);
                        refreshViewFrame.loadMoreComplete(true);
                    } else {
                        refreshViewFrame.loadMoreComplete(false);
                    }
                }
            });

        });
        // Load-more is enabled, including automatic loading when the list reaches its end.
        refreshViewFrame.setLoadMoreEnable(true);
        refreshViewFrame.setAutoLoadMoreEnable(true);

        // The adapter reports a tap on an item's inner control with the order and its position,
        // and that tap starts seller confirmation.
        adapter.setOnItemChildClick((order, pos) -> {
            confirmOrder(order, pos);
        });
    }

    /**
     * Reads the body as a trimmed string and maps it onto OrderServer with Gson. It returns the
     * page data only when the page holds at least one order and returns null otherwise, so callers
     * treat null as an empty page. An IOException while reading is rethrown unchecked to the
     * calling parseNetworkResponse.
     */
    final List<Order> parseNetResult(Response response) {
        try {
            Logger.i("parseNetResult");
            String string = response.body().string().trim();
            Logger.i("查询我出售的订单返回值：" + string);
            OrderServer orderServer = new Gson().fromJson(string, OrderServer.class);
            if (orderServer != null && orderServer.getPageData().size() > 0) {
                return orderServer.getPageData();
            } else {
                return null;
            }
        } catch (IOException e) {
            Logger.i("parseNetResult  IOException");
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderEvent(OrderEvent event) {
        Logger.i("收到修改订单信息：" + event.getOrder().getOrderKey());
        // Only events of type 1 are applied; other types are logged and then ignored.
        if (event.getType() != 1) {
            return;
        }
        Order order = event.getOrder();
        // Each order with the same orderKey takes the event's status, and orders of type 235 also
        // take the carriage company and number. Status 286 removes the row and redraws the whole
        // list, while any other status redraws just that row.
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).getOrderKey().equals(order.getOrderKey())) {
                orders.get(i).setStatus(event.getOrder().getStatus());
                if (orders.get(i).getType() == 235) {
                    orders.get(i).setCarriageCompany(event.getOrder().getCarriageCompany());
                    orders.get(i).setCarriageNumber(event.getOrder().getCarriageNumber());
                }
                if (event.getOrder().getStatus() == 286) {
                    orders.remove(i);
                    adapter.onDatasChanged(orders);
                } else {
                    adapter.notifyDataSetChanged(listView, i);
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration in onCreate, so events stop reaching a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sends the confirm request for one order and, on success, updates that order in place at its
     * list position.
     */
    private void confirmOrder(Order order, int position) {
        // The loading dialog stays up until the success or error dialog replaces it.
        promptDialog.showLoading("加载中...");
        String timestamp = "" + new Date().getTime();
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        // The signature uses the same timestamp, token and salt scheme as the page queries.
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        String params;
        // Orders of type 235 also carry carriage fields with an empty company and number and a
        // fixed carriage user id; other types send only the order key.
        if (order.getType() == 235) {
            params = "{\"orderKey\":\"" + order.getOrderKey() + "\""
                    + ",\"carriageCompany\":\"\""
                    + ",\"carriageNumber\":\"\""
                    + ",\"carriageUserId\":{\"userId\":{\"id\":\"4028801d5f85a87d015f862babb90005\"}}}";
        } else {
            params = "{\"orderKey\":\"" + order.getOrderKey() + "\"}";
        }
        Logger.i("完成订单params：" + params);
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        Logger.i("完成订单:http://203.0.113.10/zhxyomsserver/zhxyoms/orders/storer/confirm?sign=" + sign + "&timestamp=" + timestamp + "&params=" + params);
        OkHttpUtils.get().url("http://203.0.113.10/zhxyomsserver/zhxyoms/orders/storer/confirm")
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // The reply is parsed into ReturnMsg, and its success flag decides the outcome in
                // onResponse.
                String string = response.body().string();
                Logger.i(string);
                ReturnMsg returnMsg = new Gson().fromJson(string, ReturnMsg.class);
                return returnMsg;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                promptDialog.showError("服务器开小差了，请稍后重试");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object response, int id) {
                ReturnMsg msg = (ReturnMsg) response;
                if (msg.success) {
                    promptDialog.showSuccess("订单确认");
                    // On success the local copy is set to status 241, and for type 235 it also
                    // gets carriage company 395 and an empty number. It is then put back at the
                    // same position so that only that row is redrawn.
                    order.setStatus(241);
                    if (order.getType() == 235) {
                        order.setCarriageCompany(395);
                        order.setCarriageNumber("");
                    }
                    orders.remove(position);
                    orders.add(position, order);
                    adapter.notifyDataSetChanged(listView, position);
                } else {
                    // A failed confirmation leaves the order unchanged in the list.
                    promptDialog.showError("订单确认失败");
                }
            }
        });
    }
}
