/*
 * Lists the orders the logged-in user has purchased in a pull-to-refresh list with automatic
 * load-more paging, and keeps those rows current through EventBus events. The fragment owns one
 * order list and hands that same list to PurchasedAdapter. Refresh, paging and events mutate the
 * list in place, then redraw either the whole list or a single row. Each request is a GET carrying
 * a timestamp, an MD5 sign, the encrypted session token and encrypted JSON paging parameters.
 * Responses are parsed on a worker thread and applied on the main thread. loadData needs the views
 * from onCreateView to exist already.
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

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link PurchasedFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link PurchasedFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PurchasedFragment extends BaseLazyLoadFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private Context context;
    private PromptDialog promptDialog;
    /**
     * Captured once here; its service id is the userId in every request, so it must be non-null
     * before a refresh or load-more runs.
     */
    private User host;
    /**
     * One list shared with the adapter for the fragment's lifetime; it is cleared and refilled,
     * never replaced, and the event handlers index into it by position.
     */
    private List<Order> order = new ArrayList<>();
    private PurchasedAdapter adapter;
    /**
     * Zero-based page counter; refresh resets it to 0, and a load-more asks for startIndex
     * COMMON_PAGE_SIZE times this value.
     */
    private int pageNo = 0;

    private String mParam1;
    private String mParam2;

    private PtrClassicFrameLayout refreshViewFrame;
    private ListView listView;

    private OnFragmentInteractionListener mListener;

    public PurchasedFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PurchasedFragment.
     */
    public static PurchasedFragment newInstance(String param1, String param2) {
        PurchasedFragment fragment = new PurchasedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Context and prompt dialog are created once here and reused by the request callbacks and
        // event handlers.
        context = getActivity();
        host = LoginCheck.getLoginedUser();

        promptDialog = new PromptDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Guarded because onCreateView can run again when the view is recreated, and EventBus
        // throws if one subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_purchased, container, false);

        initViews(view);
        return view;
    }

    private void initViews(View view) {
        refreshViewFrame = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_view_frame);
        listView = (ListView) view.findViewById(R.id.list_view);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement the listener; any other host fails at attach time.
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
    protected void loadData() {
        isLoaded = true;

        // The adapter gets this same list object, so later in-place changes show once it is
        // notified.
        adapter = new PurchasedAdapter(context, order, getActivity(), promptDialog, listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Sends the tapped order as a Serializable extra together with its position in
                // this list, the same kind of index the event handlers below use for lookups.
                Intent orderDetail = new Intent(PurchasedFragment.this.getContext(), PurchaseDetailActivity.class);
                orderDetail.putExtra("PurchaseDetailActivity.order", (Serializable) PurchasedFragment.this.order.get(i));
                orderDetail.putExtra("PurchaseDetailActivity.INDEX", i);
                PurchasedFragment.this.startActivity(orderDetail);
            }
        });

        // Queued on the view's message queue, so autoRefresh runs after this method has also
        // installed the refresh handler it triggers.
        refreshViewFrame.post(new Runnable() {
            @Override
            public void run() {
                refreshViewFrame.autoRefresh();
            }
        });

        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Starts again from page 0 and empties the shared list first, so the list stays
                // blank until the response arrives.
                pageNo = 0;
                order.clear();
                adapter.onDatasChanged(order);

                // Sign is the MD5 of the millisecond timestamp, the session token and a fixed
                // salt, in that order; the same timestamp is also sent on its own, so both must
                // come from this one value.
                String timestamp = "" + new Date().getTime();
                String accessToken = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
                // Token and parameter JSON are encrypted, and every '%' in the encrypted text is
                // replaced with '-' before it is sent.
                String preAccessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");

                // Hand-built JSON; a refresh always asks for the first page via
                // COMMON_START_INDEX.
                String parmas = "{\"userId\":\"" + host.getServiceId() + "\", " +
                        "\"startIndex\":" + Constant.COMMON_START_INDEX + ", " +
                        "\"pageSize\":" + Constant.COMMON_PAGE_SIZE + "}";

                Logger.i(parmas);
                String preParmas = PasswordEncryptor.encrypt(parmas).replaceAll("%", "-");
                Logger.i("查询我购买的订单 url：http://203.0.113.10/zhxyomsserver/zhxyoms/orders/my/purchase");
                OkHttpUtils.get().url("http://203.0.113.10/zhxyomsserver/zhxyoms/orders/my/purchase")
                        .addParams("sign", accessToken)
                        .addParams("accessToken", preAccessToken)
                        .addParams("timestamp", timestamp)
                        .addParams("params", preParmas)
                        .build()
                        .execute(new Callback() {

                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                // Runs on the OkHttpUtils worker thread; the list or null it
                                // returns reaches onResponse on the main thread, and an exception
                                // thrown here is routed to onError.
                                return parseNetResult(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Toast.makeText(context, "网络错误，请稍候重试！", Toast.LENGTH_SHORT).show();

                                // Resets both the refresh header and the load-more footer so the
                                // user can pull or page again after a failure.
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                // A null result and an empty list are treated alike; the no-data
                                // toast appears only while the fragment is visible.
                                List<Order> zssOrders = (List<Order>) response;
                                if (zssOrders != null && zssOrders.size() > 0) {
                                    order.addAll(zssOrders);
                                    adapter.onDatasChanged(order);
                                } else {
                                    if (isVisible)
                                        Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
                                }

                                refreshViewFrame.refreshComplete();
                                // Passing true re-enables load-more after every refresh, even one
                                // that returned nothing.
                                refreshViewFrame.loadMoreComplete(true);
                            }
                        });
            }
        });

        refreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Incremented before the request; e.g. with a page size of 10, the first load-more
                // after a refresh asks for startIndex 10, and the second asks for 20.
                pageNo++;

                String nowTime = "" + new Date().getTime();
                // Signed the same way as the refresh request, with a fresh timestamp.
                String accessToken = Md5Code.createMd5Code(nowTime + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
                String preAccessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");

                String parmas = "{\"userId\":\"" + host.getServiceId() + "\", " +
                        "\"startIndex\":" + Constant.COMMON_PAGE_SIZE * pageNo + ", " +
                        "\"pageSize\":" + Constant.COMMON_PAGE_SIZE + "}";

                String preParmas = PasswordEncryptor.encrypt(parmas).replaceAll("%", "-");
                Logger.i("查询我购买的订单 url：" + "http://203.0.113.10/zhxyomsserver/zhxyoms/orders/my/purchase");
                OkHttpUtils.get().url("http://203.0.113.10/zhxyomsserver/zhxyoms/orders/my/purchase")
                        .addParams("sign", accessToken)
                        .addParams("accessToken", preAccessToken)
                        .addParams("timestamp", nowTime)
                        .addParams("params", preParmas)
                        .build()
                        .execute(new Callback() {

                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                return parseNetResult(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Toast.makeText(context, "网络错误，请稍候重试！", Toast.LENGTH_SHORT).show();

                                // Rolled back on failure so the next load-more requests the same
                                // page instead of skipping it.
                                pageNo--;
                                refreshViewFrame.loadMoreComplete(true);
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                List<Order> zssOrders = (List<Order>) response;
                                if (zssOrders != null && zssOrders.size() > 0) {
                                    order.addAll(zssOrders);
                                    adapter.onDatasChanged(order);
                                    refreshViewFrame.loadMoreComplete(true);
                                } else {
                                    // An empty or null page passes false, telling the footer that
                                    // no more data follows; a non-empty page keeps load-more open
                                    // with true.
                                    refreshViewFrame.loadMoreComplete(false);
                                }
                            }
                        });
            }
        });

        refreshViewFrame.setLoadMoreEnable(true);
        refreshViewFrame.setAutoLoadMoreEnable(true);
    }

    /**
     * Reads the whole body as text, parses it into OrderServer and returns its page data. Returns
     * null when parsing gives null or an empty page. An IOException while reading is rethrown
     * unchecked, so the request ends in onError.
     */
    private List<Order> parseNetResult(Response response) {
        try {
            String string = response.body().string().trim();
            Logger.i("查询我购买的订单返回值：" + string);
            OrderServer result = new Gson().fromJson(string, OrderServer.class);
            if (result != null && result.getPageData().size() > 0) {
                return result.getPageData();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSkuCommentEvent(SkuCommentEvent event) {
        // One event type carries several update kinds; each block needs status 1 and its own
        // updateType, and the first two return at the first matching SKU, so at most one detail
        // changes per event.
        if (event != null && event.getPosition() != -1
                && event.getStatus() == 1
                && event.getUpdateType() == 2) {

            Order order = this.order.get(event.getIndex());

            // mainOrder 0 means the details belong to the order itself; otherwise each sub-order's
            // details are searched.
            if (order.getMainOrder() == 0) {
                for (OrderDetail orderDetail : order.getOrderDetail()) {
                    if (event.getSku().equals(orderDetail.getSku().getSku())) {
                        // Marks only the matching SKU's detail as commented, then re-binds just
                        // that order's row.
                        orderDetail.setCommentStatus("1");
                        adapter.notifyDataSetChanged(listView, event.getIndex());
                        return;
                    }
                }
            } else {
                for (Order subOrder : order.getSubOrder()) {
                    for (OrderDetail orderDetail : subOrder.getOrderDetail()) {
                        if (event.getSku().equals(orderDetail.getSku().getSku())) {
                            orderDetail.setCommentStatus("1");
                            adapter.notifyDataSetChanged(listView, event.getIndex());
                            return;
                        }
                    }
                }
            }
        }

        if (event != null && event.getPosition() != -1
                && event.getStatus() == 1
                && event.getUpdateType() == 3) {

            Order order = this.order.get(event.getIndex());

            if (order.getMainOrder() == 0) {
                for (OrderDetail orderDetail : order.getOrderDetail()) {
                    if (event.getSku().equals(orderDetail.getSku().getSku())) {
                        // Only the order, or below the sub-order, that holds the SKU gets the new
                        // status; sibling sub-orders keep theirs.
                        order.setStatus(event.getOrderStatus());
                        adapter.notifyDataSetChanged(listView, event.getIndex());
                        return;
                    }
                }
            } else {
                for (Order subOrder : order.getSubOrder()) {
                    for (OrderDetail orderDetail : subOrder.getOrderDetail()) {
                        if (event.getSku().equals(orderDetail.getSku().getSku())) {
                            subOrder.setStatus(event.getOrderStatus());
                            adapter.notifyDataSetChanged(listView, event.getIndex());
                            return;
                        }
                    }
                }
            }
        }

        if (event != null && event.getIndex() != -1
                && event.getStatus() == 1
                && event.getUpdateType() == 4) {
            // Removing shifts every later position, so the whole list is redrawn instead of one
            // row.
            this.order.remove(event.getIndex());
            adapter.notifyDataSetChanged();
        }

        if (event != null && event.getIndex() != -1
                && event.getStatus() == 1
                && event.getUpdateType() == 5) {
            Order payOrder = this.order.get(event.getIndex());
            // The payment value comes from the event's position field; the status is copied to the
            // order and, for a main order, to all its sub-orders.
            payOrder.setPayment(event.getPosition());
            payOrder.setStatus(event.getOrderStatus());

            if (payOrder.getMainOrder() == 1) {
                for (Order subOrder : payOrder.getSubOrder()) {
                    subOrder.setStatus(event.getOrderStatus());
                }
            }

            adapter.notifyDataSetChanged(listView, event.getIndex());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResultEvent(PayResultEvent event) {
        // Only pay results for scene 2 are handled; any other scene is ignored.
        if (event != null && event.getPayScenes() == 2) {
            if (event.getPayResultCode() == 0) {
                promptDialog.showSuccess("支付成功");

                String orderKey = "";
                // Defaults kept when no order matches: type stays 0, so the check after the loop
                // does not fire.
                int type = 0;
                int index = 0;
                // Stops at the first order whose key equals the paid key. It sets that order's
                // status to 239 and its payment type, then re-binds the row.
                for (int i = 0; i < order.size(); i++) {
                    Order item = order.get(i);
                    if (item.getOrderKey().equals(event.getOrderKey())) {
                        orderKey = item.getOrderKey();
                        type = item.getType();

                        index = i;

                        item.setStatus(239);
                        item.setPayment(event.getPayType());

                        adapter.notifyDataSetChanged(listView, index);
                        break;
                    }
                }

                // 类型为410的订单支付成功后调用notifyServer
                if (type == 410) {
                    notifyServer(orderKey);
                }
            } else {
                // Any non-zero result code counts as failure and leaves the orders unchanged.
                promptDialog.showError("支付失败");
            }
        }
    }

    private void notifyServer(String orderKey) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded registration in onCreateView and ends event delivery when the
        // fragment is destroyed.
        EventBus.getDefault().unregister(this);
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
}
