/*
 * Shows a paged, pull-to-refresh list of orders whose storer code is the logged-in user's service
 * id, and keeps those rows in step with OrderEvent posts on EventBus. onCreate captures the host
 * activity and the logged-in user, and onCreateView registers for events and binds the two views.
 * loadData, the lazy-load hook, builds the adapter over omsSkus, installs the refresh handler, the
 * load-more listener and item clicks, and starts the first refresh. Refresh and load-more share
 * pageNo and omsSkus: refresh resets both and asks for the first page, while load-more advances
 * pageNo and appends. Item clicks and event updates read positions from that same list.
 */
package net.calralix.wisdomcampus.fragments;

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

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.MyOrderDetailSellerActivity;
import net.calralix.wisdomcampus.adapter.MyOrderSellAdapter;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.OrderEvent;
import net.calralix.wisdomcampus.model.skill.Order;
import net.calralix.wisdomcampus.model.skill.OrderServer;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The hosting activity must implement OnFragmentInteractionListener, or onAttach throws.
 */
public class MyOrderSellFragment extends BaseLazyLoadFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private Context context;

    private PtrClassicFrameLayout refreshViewFrame;
    private ListView listView;
    private MyOrderSellAdapter adapter;
    /**
     * The one list shared by the adapter, both request paths, the event handler and item clicks,
     * so a ListView position is always an index into it.
     */
    private List<Order> omsSkus = new ArrayList<>();
    /**
     * Zero-based page counter. A load-more request asks from COMMON_PAGE_SIZE * pageNo; with a
     * page size of 10, pageNo 2 starts at index 20.
     */
    private int pageNo = 0;
    /**
     * Captured once in onCreate. Its service id fills the PARAM1 slot of every query URL.
     */
    private User host;

    public MyOrderSellFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MyOrderSellFragment.
     */
    public static MyOrderSellFragment newInstance(String param1, String param2) {
        // Arguments go into the fragment's Bundle rather than fields, so the system can restore
        // them when it recreates the fragment.
        MyOrderSellFragment fragment = new MyOrderSellFragment();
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
        // The activity context is kept for the adapter and for every Toast shown from the network
        // callbacks.
        context = getActivity();
        host = LoginCheck.getLoginedUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view can be created again while the fragment lives on, and EventBus throws if the
        // same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_order_sell, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        refreshViewFrame = view.findViewById(R.id.refresh_view_frame);
        listView = view.findViewById(R.id.list_view);
    }

    @Override
    protected void loadData() {
        // Sets the flag from the base class that marks this setup as done.
        isLoaded = true; //控制调用一次

        // The adapter is built over omsSkus itself, so both request paths mutate that list and
        // then pass it back through onDatasChanged.
        adapter = new MyOrderSellAdapter(context, omsSkus);
        listView.setAdapter(adapter);
        //第一次加载
        refreshViewFrame.post(new Runnable() {
            @Override
            public void run() {
                refreshViewFrame.autoRefresh();
            }
        });

        //下拉刷新
        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh restarts paging and empties the list before the request, so stale rows
                // disappear at once, even if the request then fails.
                pageNo = 0;
                omsSkus.clear();
                adapter.onDatasChanged(omsSkus);
                // The filter and the order (newest addTime first) are JSON embedded in the URL
                // path, with PARAM1 as the slot for the storer code.
                String url = "http://203.0.113.10/zhxyomsserver/core/Order/page/SelfDefinedSearch/{\"and_=_storerCode\":\"PARAM1\",\"and_<>_status\":286,\"and_<_type\":237}/orderBy/{\"addTime\":\"desc\"}";
                url = url.replace("PARAM1", host.getServiceId());
                // The timestamp is milliseconds since the epoch. The sign is the MD5 of that
                // timestamp, the session access token and a fixed salt, and all three go to the
                // server as query parameters.
                final String timestamp = "" + new Date().getTime();
                final String sign = Md5Code.createMd5Code( timestamp+ SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
                // The access token is encrypted, and every % in the result is replaced with -
                // before it is sent.
                String accessToken =  PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%","-");
                Logger.i("查询我出售的订单 url："+url);
                OkHttpUtils.get().url(url)
                        .addParams("sign", sign)
                        .addParams("accessToken", accessToken)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", Constant.COMMON_START_INDEX + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "").build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                try {

                                    // Reads the whole body as a string, which can only be done
                                    // once per response, logs it, then maps it with Gson.
                                    String responseStr = response.body().string().trim();
                                    Logger.i("查询我出售的订单返回值："+responseStr);
                                    OrderServer OrderServer = new Gson().fromJson(responseStr, OrderServer.class);
                                    // A missing result or an empty page both come back as null,
                                    // which onResponse treats as no data.
                                    if (OrderServer != null && OrderServer.getPageData().size() > 0) {
                                        return OrderServer.getPageData() ;
                                    }
                                    return null;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // The IOException is rethrown after its stack trace is
                                    // printed, so the failure goes on to the caller instead of
                                    // reading as an empty page.
                                    throw e;
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Toast.makeText(context, "网络错误，请稍候重试！", Toast.LENGTH_SHORT).show();
                                // Both indicators are finished so the refresh header collapses and
                                // load-more can run again after a failed refresh.
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                List<Order> OrderEvents = (List<Order>) response;
                                if (OrderEvents != null && OrderEvents.size() > 0) {
                                    // Appends to the list that was cleared when the refresh began,
                                    // so the result holds only the first page.
                                    omsSkus.addAll( OrderEvents);
                                    adapter.onDatasChanged(omsSkus);
                                } else {
                                    // The "no data" toast only appears while the fragment is
                                    // visible.
                                    if (isVisible)
                                        Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
                                }
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true); //重置加载更多的状态
                            }
                        });
            }
        });


        refreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // pageNo is advanced before the request. onError moves it back, so after a failure
                // the next attempt asks for the same page: 1 becomes 2, fails and returns to 1,
                // and the retry asks for page 2 again.
                pageNo++;
                String url = "http://203.0.113.10/zhxyomsserver/core/Order/page/SelfDefinedSearch/{\"and_=_storerCode\":\"PARAM1\",\"and_<>_status\":286,\"and_<_type\":237}/orderBy/{\"addTime\":\"desc\"}";
                url = url.replace("PARAM1", host.getServiceId());
                final String timestamp = "" + new Date().getTime();
                final String sign = Md5Code.createMd5Code( timestamp+ SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
                String accessToken =  PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%","-");
                Logger.i("查询我出售的订单 url："+url);
                OkHttpUtils.get().url(url)
                        .addParams("sign", sign)
                        .addParams("accessToken", accessToken)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", Constant.COMMON_PAGE_SIZE * pageNo + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "").build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                try {

                                    String responseStr = response.body().string().trim();
                                    Logger.i("查询我出售的订单返回值："+responseStr);
                                    OrderServer OrderServer = new Gson().fromJson(responseStr, OrderServer.class);
                                    if (OrderServer != null && OrderServer.getPageData().size() > 0) {
                                        return OrderServer.getPageData() ;
                                    }
                                    return null;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    throw e;
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Toast.makeText(context, "网络错误，请稍候重试！", Toast.LENGTH_SHORT).show();
                                pageNo--;
                                refreshViewFrame.loadMoreComplete(true);
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                List<Order> OrderEvents = (List<Order>) response;
                                if (OrderEvents != null && OrderEvents.size() > 0) {
                                    omsSkus.addAll( OrderEvents);
                                    adapter.onDatasChanged(omsSkus);
                                    refreshViewFrame.loadMoreComplete(true);
                                } else {
                                    // An empty or null page calls loadMoreComplete(false), which
                                    // tells the frame there is no more data.
                                    refreshViewFrame.loadMoreComplete(false);
                                }
                            }
                        });
            }
        });
        // Manual and automatic load-more are both switched on, so scrolling to the end can trigger
        // loadMore without a pull.
        refreshViewFrame.setLoadMoreEnable(true);
        refreshViewFrame.setAutoLoadMoreEnable(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // USER_TYPE 1 and the clicked Order, passed as Serializable, go to the seller
                // detail activity. The position indexes omsSkus directly.
                Intent intent = new Intent(getContext(), MyOrderDetailSellerActivity.class);
                intent.putExtra("MyOrderDetailActivity.USER_TYPE",1);
                intent.putExtra("MyOrderDetailActivity.ORDER_INFO", (Serializable) omsSkus.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * Forwards the Uri to the attached activity only while one is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is checked here so a missing listener fails at attach time rather than at the
        // first interaction.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Runs on the main thread, so the list and adapter are touched on the same thread as the
     * request callbacks that change them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderEvent(OrderEvent event) {
        Logger.i("收到修改订单信息："+event.getOrder().getOrderKey());
        if (event != null) {
            // Only type 1 events change the list. Each row whose order key matches gets the new
            // status.
            if (event.getType() == 1) {
                for (int i = 0; i < omsSkus.size(); i++) {
                    if (omsSkus.get(i).getOrderKey().equals(event.getOrder().getOrderKey())) {
                        omsSkus.get(i).setStatus(event.getOrder().getStatus());

                        // Carrier company and number are only copied onto orders of type 235.
                        if (omsSkus.get(i).getType() == 235) {
                            omsSkus.get(i).setCarriageCompany(event.getOrder().getCarriageCompany());
                            omsSkus.get(i).setCarriageNumber(event.getOrder().getCarriageNumber());
                        }

                        // Status 286 is the status the query excludes (and_<>_status), so such an
                        // order is removed from the list and the whole adapter is refreshed. Any
                        // other status redraws only row i through the adapter.
                        if (event.getOrder().getStatus() == 286) {
                            omsSkus.remove(i);
                            adapter.onDatasChanged(omsSkus);
                        } else {
                            adapter.notifyDataSetChanged(listView, i);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference means onButtonPressed does nothing after detach.
        mListener = null;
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
