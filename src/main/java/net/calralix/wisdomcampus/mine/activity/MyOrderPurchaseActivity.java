/*
 * Shows the signed-in user's purchase orders in a pull-to-refresh list and keeps the rows current
 * from bus events. onCreate registers with EventBus and binds views, then runs initParams before
 * initEvents, because the adapter and request handlers read context, host and promptDialog. A
 * refresh reloads the first page and replaces the shared order list, while load-more appends the
 * next page counted by pageNo; both parse responses through parseNetResult. The SkuCommentEvent
 * and PayResultEvent handlers edit entries of the same list in place and redraw rows through the
 * adapter, and onDestroy unregisters from the bus.
 */
package net.calralix.wisdomcampus.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.PayResultEvent;
import net.calralix.wisdomcampus.model.event.SkuCommentEvent;
import net.calralix.wisdomcampus.model.skill.Order;
import net.calralix.wisdomcampus.model.skill.OrderDetail;
import net.calralix.wisdomcampus.model.skill.OrderServer;
import net.calralix.wisdomcampus.order.activity.PurchaseDetailActivity;
import net.calralix.wisdomcampus.order.adapter.PurchasedAdapter;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description：
 * <我的采购订单>
 */
public class MyOrderPurchaseActivity extends BaseActivity {


    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;
    @BindView(R.id.list_view)
    ListView listView;
    @BindView(R.id.refresh_view_frame)
    PtrClassicFrameLayout refreshViewFrame;


    /**
     * Backing list shared by reference with the adapter, refresh, load-more and both event
     * handlers; positions in it are the indexes carried in item-click extras and in events.
     */
    List<Order> order = new ArrayList<>();
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_purchase_order);
        // Paired with the unregister in onDestroy; without this the two Subscribe handlers receive
        // nothing.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        initParams();
        initEvents();
    }

    private PromptDialog promptDialog;

    private void initParams() {
        context = this;
        // host must be set before any refresh fires, since both request builders read
        // host.getServiceId().
        host = LoginCheck.getLoginedUser();
        promptDialog = new PromptDialog(this);
    }

    private void initEvents() {

        customTitleBar.setAction(view -> {
            switch (view.getId()) {
                case R.id.iv_left://左边的按钮
                    finish();//退出
                    break;
            }
        });

        // The adapter gets this same order list instance, so the clear and addAll calls below
        // change its data directly before onDatasChanged redraws.
        adapter = new PurchasedAdapter(context, order, this, promptDialog, listView);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(context, PurchaseDetailActivity.class);
            // Passes the order and its list index so the detail screen can refer to the same index
            // in events handled by onSkuCommentEvent.
            intent.putExtra("PurchaseDetailActivity.order", order.get(position));
            intent.putExtra("PurchaseDetailActivity.INDEX", position);
            startActivity(intent);
        });

        // Posting defers autoRefresh until the view is attached, so the PtrHandler set just below
        // is already in place when the first refresh begins.
        refreshViewFrame.post(() -> refreshViewFrame.autoRefresh());
        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Refresh resets paging so the next load-more asks for page 1.
                pageNo = 0;
                // The same millisecond string goes into the signature and is sent as the timestamp
                // parameter, so both sides sign the same value.
                String time = "" + new Date().getTime();
                // Signature input is the time, then the access token, then a fixed suffix, joined
                // in that order before MD5.
                final String temp = time + SessionManager.getInstance().getAccessToken() + "SIGN_SECRET_PLACEHOLDER";
                final String sign = Md5Code.createMd5Code(temp);
                // Every '%' in the encrypted token is replaced by '-' before it is sent as a query
                // value; the params value below gets the same treatment.
                final String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                // JSON query for the first page: user id, the common start index and the common
                // page size.
                final String params = "{\"userId\":\"" + host.getServiceId() +
                        "\", \"startIndex\":" + Constant.COMMON_START_INDEX +
                        ", \"pageSize\":" + Constant.COMMON_PAGE_SIZE + "}";
                Logger.i(params);
                // Despite its name, this holds the encrypted params JSON and is sent as the params
                // value; the raw time goes out as timestamp.
                final String timestamp = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
                Logger.i("查询我购买的订单 url："+ "http://203.0.113.10/zhxyomsserver/zhxyoms/orders/my/purchase"+"?sign="+sign+"&timestamp="+time+"&params="+timestamp);
                OkHttpUtils.get().url("http://203.0.113.10/zhxyomsserver/zhxyoms/orders/my/purchase").addParams("sign", sign)
                        .addParams("accessToken", accessToken)
                        .addParams("timestamp", time)
                        .addParams("params", timestamp)
                        .build().execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) {
                        // Runs on the worker thread and returns a list of orders or null; an
                        // exception thrown while reading the body is delivered to onError instead.
                        return parseNetResult(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(context, "网络错误，请稍候重试！", Toast.LENGTH_SHORT).show();
                        // Both indicators are reset, and passing true keeps load-more available
                        // after a failed refresh.
                        refreshViewFrame.refreshComplete();
                        refreshViewFrame.loadMoreComplete(true);
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        List<Order> temp = (List<Order>) response;
                        // A null or empty result clears the existing rows rather than leaving the
                        // previous user's or page's data on screen.
                        if (temp == null || temp.size() <= 0) {
                            order.clear();
                            adapter.onDatasChanged(order);
                            Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
                        } else {
                            order.clear();
                            order.addAll(temp);
                            adapter.onDatasChanged(order);
                        }

                        refreshViewFrame.refreshComplete();
                        refreshViewFrame.loadMoreComplete(true);
                    }
                });
            }
        });
        refreshViewFrame.setOnLoadMoreListener(() -> {
            // pageNo advances before the request; onError decrements it so the same page is asked
            // for next time.
            pageNo++;
            final String time = "" + new Date().getTime();
            String temp = time + SessionManager.getInstance()
                    .getAccessToken() + "SIGN_SECRET_PLACEHOLDER";
            final String sign = Md5Code.createMd5Code(temp);
            final String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
            // startIndex is page size times pageNo; with a page size of 10 and pageNo 2 it is 20.
            final String params = "{\"userId\":\"" + host.getServiceId() + "\", \"startIndex\":" + (Constant.COMMON_PAGE_SIZE * pageNo) + ", \"pageSize\":" + Constant.COMMON_PAGE_SIZE + "}";
            final String timestamp = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
            Logger.i("查询我购买的订单 url："+ "http://203.0.113.10/zhxyomsserver/zhxyoms/orders/my/purchase");
            OkHttpUtils.get().url("http://203.0.113.10/zhxyomsserver/zhxyoms/orders/my/purchase").addParams("sign", sign)
                    .addParams("accessToken", accessToken)
                    .addParams("timestamp", time)
                    .addParams("params", timestamp)
                    .build().execute(new Callback() {
                @Override
                public Object parseNetworkResponse(Response response, int id) {
                    return parseNetResult(response);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    Toast.makeText(context, "网络错误，请稍候重试！", Toast.LENGTH_SHORT).show();
                    pageNo--;
                    refreshViewFrame.loadMoreComplete(true);
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Object response, int id) {
                    List<Order> temp = (List<Order>) response;
                    if (temp == null || temp.size() <= 0) {
                        // Passing false reports that no more pages exist, so load-more stays off
                        // until a refresh passes true again.
                        refreshViewFrame.loadMoreComplete(false);
                    } else {
                        order.addAll(temp);
                        adapter.onDatasChanged(order);
                        refreshViewFrame.loadMoreComplete(true);
                    }
                }
            });
        });
        refreshViewFrame.setLoadMoreEnable(true);
        refreshViewFrame.setAutoLoadMoreEnable(true);
    }

    private void notifyServer(String orderKey) {

    }

    PurchasedAdapter adapter;

    /**
     * Applies changes reported by other screens to the order at event.getIndex(). Each block needs
     * a non-null event with status 1, and updateType picks the change: 2 marks the matching SKU's
     * detail as commented, 3 copies the order status to the order holding that SKU, 4 removes the
     * row, and 5 sets payment and status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSkuCommentEvent(SkuCommentEvent event) {
        if (event != null && event.getPosition() != -1 && event.getStatus() == 1 && event.getUpdateType() == 2) {
            Order order1 = order.get(event.getIndex());
            // A plain order (mainOrder 0) is searched through its own details; otherwise each
            // sub-order's details are searched.
            if (order1.getMainOrder() == 0) {
                for (OrderDetail o : order1.getOrderDetail()) {
                    if (event.getSku().equals(o.getSku().getSku())) {
                        o.setCommentStatus("1");
                        adapter.notifyDataSetChanged(listView, event.getIndex());
                        // Returning after the first SKU match updates one detail only and skips
                        // the later update-type blocks.
                        return;
                    }
                }
            } else {
                for (Order or : order1.getSubOrder())
                    for (OrderDetail o : or.getOrderDetail()) {
                        if (event.getSku().equals(o.getSku().getSku())) {
                            o.setCommentStatus("1");
                            adapter.notifyDataSetChanged(listView, event.getIndex());
                            return;
                        }
                    }
            }
        }
        if (event != null && event.getPosition() != -1 && event.getStatus() == 1 && event.getUpdateType() == 3) {
            Order order1 = order.get(event.getIndex());
            if (order1.getMainOrder() == 0) {
                for (OrderDetail o : order1.getOrderDetail()) {
                    if (event.getSku().equals(o.getSku().getSku())) {
                        // For a plain order the whole order takes the new status; for a main order
                        // only the sub-order holding the SKU changes.
                        order1.setStatus(event.getOrderStatus());
                        adapter.notifyDataSetChanged(listView, event.getIndex());
                        return;
                    }
                }
            } else {
                for (Order or : order1.getSubOrder())
                    for (OrderDetail o : or.getOrderDetail()) {
                        if (event.getSku().equals(o.getSku().getSku())) {
                            or.setStatus(event.getOrderStatus());
                            adapter.notifyDataSetChanged(listView, event.getIndex());
                            return;
                        }
                    }
            }
        }
        if (event != null && event.getIndex() != -1 && event.getStatus() == 1 && event.getUpdateType() == 4) {
            // Removal moves every later position, so the whole list is redrawn instead of one row.
            order.remove(event.getIndex());
            adapter.notifyDataSetChanged();
        }

        if (event != null && event.getIndex() != -1 && event.getStatus() == 1 && event.getUpdateType() == 5) {
            Order order1 = order.get(event.getIndex());
            // In this update type the payment value comes from event.getPosition().
            order1.setPayment(event.getPosition());
            order1.setStatus(event.getOrderStatus());
            // For a main order the new status is copied to each sub-order as well.
            if (order1.getMainOrder() == 1) {
                for (Order or : order1.getSubOrder()) {
                    or.setStatus(event.getOrderStatus());
                }
            }
            adapter.notifyDataSetChanged(listView, event.getIndex());
        }
    }

    private int pageNo = 0;
    private User host;


    /**
     * 支付回调
     *
     * @param event 支付结果事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResultEvent(PayResultEvent event) {
        // Only pay results with scene 2 are handled here; any other scene is ignored.
        if (event != null && event.getPayScenes() == 2) {
            if (event.getPayResultCode() == 0) {
                promptDialog.showSuccess("支付成功");
                String orderKey = "";
                int type = 0;
                // Finds the first order whose key matches, sets status 239 and the pay type, and
                // redraws that row; with no match, type stays 0 and notifyServer is not called.
                for (int i = 0; i < order.size(); i++) {
                    if (order.get(i).getOrderKey().equals(event.getOrderKey())) {
                        orderKey = order.get(i).getOrderKey();
                        type = order.get(i).getType();
                        order.get(i).setStatus(239);
                        order.get(i).setPayment(event.getPayType());
                        adapter.notifyDataSetChanged(listView, i);
                        break;
                    }
                }
                // notifyServer runs only when the matched order's type is 410.
                if (type == 410) {
                    notifyServer(orderKey);
                }

            } else {
                promptDialog.showError("支付失败");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called on the worker thread by both request callbacks. A missing body, a null parse result
     * and an empty pageData all return null, which onResponse treats as no data; an IOException is
     * rethrown unchecked.
     */
    final List<Order> parseNetResult(Response response) {
        try {
            ResponseBody body = response.body();
            if (body != null) {
                // string() reads the whole body, which can be consumed only once.
                String result = body.string().trim();
                Logger.i("查询我购买的订单返回值："+result);
                OrderServer serverResult = new Gson().fromJson(result, OrderServer.class);
                if (serverResult != null && serverResult.getPageData().size() > 0) {
                    List<Order> teacherHabit = serverResult.getPageData();
                    return teacherHabit;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

}
