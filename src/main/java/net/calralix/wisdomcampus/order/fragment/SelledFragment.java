/*
 * Lists the orders the logged-in user has sold in a pull-to-refresh list that pages in more rows
 * on scroll, and lets the seller confirm an order. loadData, called through the lazy-load base
 * class, binds the adapter, starts an automatic refresh and installs the refresh and load-more
 * handlers. Each handler sends a signed GET request whose encrypted params carry the user's
 * service id, start index and page size, and parseNetResult turns the reply into orders. The field
 * orders is the adapter's data: refresh clears it, load-more appends to it, OrderEvents patch or
 * remove entries, and confirmOrder replaces the confirmed entry in place. onCreate must fill host
 * and context, and onCreateView must bind the views, before loadData runs.
 */
package net.calralix.wisdomcampus.order.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.fragments.BaseLazyLoadFragment;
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

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelledFragment extends BaseLazyLoadFragment {

    /**
     * Activity captured in onCreate; used to build the adapter and to show toasts from network
     * callbacks.
     */
    private Context context;
    private ListView listView;
    private PtrClassicFrameLayout refreshViewFrame;
    private SelledAdapter adapter;
    /**
     * Logged-in user read once in onCreate; its service id goes into every list query.
     */
    private User host;
    
    /**
     * Backing list handed to the adapter; every callback and event handler changes this same
     * instance and then notifies the adapter.
     */
    private List<Order> orders = new ArrayList<>();
    
    /**
     * Zero-based page counter: refresh resets it to 0, load-more raises it before sending and
     * lowers it again on a network error so the same page is retried next time.
     */
    private int pageNo = 0;

    /**
     * Set in onAttach from the host activity and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Loading, success and error dialog, used only by confirmOrder.
     */
    private PromptDialog promptDialog;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SelledFragment.
     */
    public static SelledFragment newInstance(String param1, String param2) {
        SelledFragment fragment = new SelledFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // The arguments live in the Bundle, so onCreate can read them back after the framework
        // recreates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built without newInstance, so both params then
        // stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        context = getActivity();
        this.host = LoginCheck.getLoginedUser();
        promptDialog = new PromptDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_selled, container, false);
        // loadData later uses the list and frame found here, so the view must be inflated before
        // the lazy load fires.
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        refreshViewFrame = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_view_frame);
        listView = (ListView) view.findViewById(R.id.list_view);
    }

    @Override
    protected void loadData() {
        isLoaded = true;
        adapter = new SelledAdapter(context, orders);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), SelledDetailActivity.class);
                // The clicked Order travels to the detail screen as a Serializable extra; the cast
                // throws if Order is not Serializable.
                intent.putExtra("SelledDetailActivity.ORDER_INFO", (Serializable) orders.get(position));
                startActivity(intent);
            }
        });
        // ptr
        refreshViewFrame.post(new Runnable() {
            @Override
            public void run() {
                refreshViewFrame.autoRefresh();
            }
        });
        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh starts over: the counter goes back to page 0 and the list is emptied,
                // and the adapter is told at once so stale rows disappear while the request runs.
                pageNo = 0;
                orders.clear();
                adapter.onDatasChanged(orders);
                // 当前时间戳（毫秒数）
                String timestamp = "" + new Date().getTime();
                // 签名
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
                // accessToken
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                // params
                String params = "{\"userId\":\"" + host.getServiceId() + "\", \"startIndex\":" + Constant.COMMON_START_INDEX + ", \"pageSize\":" + Constant.COMMON_PAGE_SIZE + "}";
                Logger.i(params);
                params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
                Logger.i("查询我出售的订单 url：http://203.0.113.10/zhxyomsserver/zhxyoms/orders/my/sell?sign=" + sign + "&timestamp=" + timestamp + "&params=" + params);

                OkHttpUtils
                        .get()
                        .url("http://203.0.113.10/zhxyomsserver/zhxyoms/orders/my/sell")
                        .addParams("sign", sign)
                        .addParams("accessToken", accessToken)
                        .addParams("timestamp", timestamp)
                        .addParams("params", params)
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                // The body is parsed in this step, so onResponse receives either a
                                // List<Order> or null.
                                return parseNetResult(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Toast.makeText(context, "网络错误，请稍候重试！", Toast.LENGTH_SHORT).show();
                                // Both indicators are closed on failure; passing true keeps
                                // load-more available.
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                // This local shadows the field, so SelledFragment.this.orders is
                                // needed to reach the shared list.
                                List<Order> orders = (List<Order>) response;
                                if (orders != null && orders.size() > 0) {
                                    SelledFragment.this.orders.addAll(orders);
                                    adapter.onDatasChanged(SelledFragment.this.orders);
                                } else {
                                    // The empty-result toast shows only while the inherited
                                    // isVisible flag is set.
                                    if (isVisible)
                                        Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
                                }
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                            }
                        });
            }
        });

        refreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // The page is advanced before sending, and the start index is page size times
                // pageNo; with a page size of 10 and pageNo 3, the request asks for rows from
                // index 30.
                pageNo++;
                // 当前时间戳（毫秒数）
                String timestamp = "" + new Date().getTime();
                // 签名
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
                // accessToken
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                // params
                String params = "{\"userId\":\"" + host.getServiceId() + "\", \"startIndex\":" + Constant.COMMON_PAGE_SIZE * pageNo + ", \"pageSize\":" + Constant.COMMON_PAGE_SIZE + "}";
                params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
                Logger.i("查询我出售的订单 url：" + "http://203.0.113.10/zhxyomsserver/zhxyoms/orders/my/sell");

                OkHttpUtils
                        .get()
                        .url("http://203.0.113.10/zhxyomsserver/zhxyoms/orders/my/sell")
                        .addParams("sign", sign)
                        .addParams("accessToken", accessToken)
                        .addParams("timestamp", timestamp)
                        .addParams("params", params)
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                return parseNetResult(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Rolls back the increment so the failed page is requested again
                                // on the next load-more.
                                pageNo--;
                                Toast.makeText(context, "网络错误，请稍候重试！", Toast.LENGTH_SHORT).show();
                                refreshViewFrame.loadMoreComplete(true);
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                List<Order> orders = (List<Order>) response;
                                if (orders != null && orders.size() > 0) {
                                    SelledFragment.this.orders.addAll(orders);
                                    adapter.onDatasChanged(SelledFragment.this.orders);
                                    // Rows arrived, so true keeps automatic load-more armed for
                                    // the next page.
                                    refreshViewFrame.loadMoreComplete(true);
                                } else {
                                    // An empty or null page passes false, telling the frame there
                                    // is no more data until a refresh.
                                    refreshViewFrame.loadMoreComplete(false);
                                }
                            }
                        });
            }
        });
        // Load-more is switched on and set to fire by itself when the list is scrolled to its end.
        refreshViewFrame.setLoadMoreEnable(true);
        refreshViewFrame.setAutoLoadMoreEnable(true);

        // The submit button in each row routes here with the order and its row position.
        adapter.setOnItemChildClick(new SelledAdapter.OnItemChildClick() {
            @Override
            public void onSubmitClick(Order order, int position) {
                confirmOrder(order, position);
            }
        });
    }

    /**
     * Reads the body once, parses it into OrderServer with Gson and returns its page data when
     * that holds rows; otherwise it returns null, which callers treat like an empty page. An
     * IOException is rethrown wrapped in a RuntimeException.
     */
    private List<Order> parseNetResult(Response response) {
        try {
            String res = response.body().string().trim();
            Logger.i("查询我出售的订单返回值：" + res);

            OrderServer orderServer = new Gson().fromJson(res, OrderServer.class);

            if (null != orderServer && orderServer.getPageData().size() > 0) {
                return orderServer.getPageData();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return null;
    }

    /**
     * Forwards the Uri to the host activity only while a listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, so this handler changes the list and
     * adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderEvent(OrderEvent orderEvent) {
        Logger.i("收到修改订单信息：" + orderEvent.getOrder().getOrderKey());
        // Only type 1 events are handled. The order is matched by orderKey and its status is
        // copied; for type 235 orders the carriage company and number are copied too. A new status
        // of 286 removes the row and reloads the whole adapter; any other status redraws just that
        // row.
        if (orderEvent.getType() == 1) {
            for (int i = 0; i < orders.size(); i++) {
                if (orders.get(i).getOrderKey().equals(orderEvent.getOrder().getOrderKey())) {
                    orders.get(i).setStatus(orderEvent.getOrder().getStatus());
                    if (orders.get(i).getType() == 235) {
                        orders.get(i).setCarriageCompany(orderEvent.getOrder().getCarriageCompany());
                        orders.get(i).setCarriageNumber(orderEvent.getOrder().getCarriageNumber());
                    }
                    if (orderEvent.getOrder().getStatus() == 286) {
                        orders.remove(i);
                        adapter.onDatasChanged(orders);
                    } else
                        adapter.notifyDataSetChanged(listView, i);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching the fragment throws.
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
     * Shows a loading dialog, then sends a signed GET to the confirm endpoint carrying the order
     * key. Type 235 orders also send an empty carriage company and number and a fixed carriage
     * user id. On success the local copy gets status 241, plus carriage company 395 and an empty
     * number for type 235, and only row pos is redrawn.
     */
    private void confirmOrder(final Order order, final int pos) {
        promptDialog.showLoading("加载中...");
        String timestamp = "" + new Date().getTime();
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        String params;
        if (order.getType() == 235) {
            params = "{\"orderKey\":\"" + order.getOrderKey() + "\",\"carriageCompany\":\"\",\"carriageNumber\":\"\",\"carriageUserId\":{\"userId\":{\"id\":\"4028801d5f85a87d015f862babb90005\"}}}";
        } else {
            params = "{\"orderKey\":\"" + order.getOrderKey() + "\"}";
        }
        Logger.i("完成订单params：" + params);
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        Logger.i("完成订单:http://203.0.113.10/zhxyomsserver/zhxyoms/orders/storer/confirm?sign=" + sign + "&timestamp=" + timestamp + "&params=" + params);
        OkHttpUtils
                .get()
                .url("http://203.0.113.10/zhxyomsserver/zhxyoms/orders/storer/confirm")
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String res = response.body().string();
                        Logger.i(res);
                        // Gson turns the raw body into a ReturnMsg, whose success flag decides
                        // which branch onResponse takes.
                        return new Gson().fromJson(res, ReturnMsg.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The error dialog replaces the loading dialog.
                        promptDialog.showError("服务器开小差了，请稍后重试");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnMsg returnMsg = (ReturnMsg) response;
                        if (returnMsg.success) {
                            promptDialog.showSuccess("订单确认");
                            order.setStatus(241);
                            if (order.getType() == 235) {
                                order.setCarriageCompany(395);
                                order.setCarriageNumber("");
                            }
                            // Removing and re-adding at pos keeps the list order; pos comes from
                            // the adapter at click time, so it must still point at this order when
                            // the reply arrives.
                            orders.remove(pos);
                            orders.add(pos, order);
                            adapter.notifyDataSetChanged(listView, pos);
                        } else {
                            promptDialog.showError("订单确认失败");
                        }
                    }
                });

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Carries a Uri from the fragment to the host activity; onButtonPressed is what calls it.
         */
        void onFragmentInteraction(Uri uri);
    }
}
