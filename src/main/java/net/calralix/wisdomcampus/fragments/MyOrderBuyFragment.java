/*
 * Shows the logged-in user's purchased orders in a pull-to-refresh list with paging, and keeps
 * that list in step with order and payment events. The lazy-load hook loadData wires up the
 * adapter and item clicks. It also sets a refresh handler that clears the list and fetches the
 * first page, and a load-more handler that appends the next page. Both requests are signed with a
 * timestamp and the session access token, and parseNetResult parses them. The shared list order
 * backs the adapter; the network callbacks and two main-thread EventBus subscribers change it,
 * with registration in onCreateView undone in onDestroy.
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

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.MyOrderDetailActivity;
import net.calralix.wisdomcampus.adapter.MyOrderBuyAdapter;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.OrderEvent;
import net.calralix.wisdomcampus.model.event.PayResultEvent;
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
 * 我购买的
 * Activities that contain this fragment must implement the
 * {@link MyOrderBuyFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link MyOrderBuyFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyOrderBuyFragment extends BaseLazyLoadFragment {
    /**
     * Bundle keys for the two factory arguments; newInstance writes them and onCreate reads them
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private Context context ;
    private ListView listView ;

    private PtrClassicFrameLayout refreshViewFrame ;

    /**
     * Backing list shared by reference with the adapter. Refresh clears it, load-more appends to
     * it, and the event handlers update or remove entries in place. Item clicks index into it by
     * position, so it must stay aligned with the rows the adapter shows.
     */
    private List<Order> order = new ArrayList<>();

    /**
     * Logged-in user read once in onCreate; its service id fills the purchaser filter of every
     * order request.
     */
    private User host ;

    private MyOrderBuyAdapter adapter;

    /**
     * Zero-based page counter: refresh resets it to 0, and each load-more increments it and
     * requests from COMMON_PAGE_SIZE * pageNo.
     */
    private int pageNo = 0 ;

    private PromptDialog promptDialog ;

    public MyOrderBuyFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MyOrderBuyFragment.
     */
    public static MyOrderBuyFragment newInstance(String param1, String param2) {
        MyOrderBuyFragment fragment = new MyOrderBuyFragment();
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

        // context, host and promptDialog are set here, before any view exists, because loadData,
        // the network callbacks and the event handlers all use them.
        context = getActivity();
        host = LoginCheck.getLoginedUser();
        promptDialog = new PromptDialog(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // EventBus throws if the same subscriber registers twice, and onCreateView can run again
        // on this instance while unregistering waits until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_order_buy, container, false);

        initViews(view);
        return view;
    }

    private void initViews(View v){
        refreshViewFrame = (PtrClassicFrameLayout)v.findViewById(R.id.refresh_view_frame);
        listView = (ListView)v.findViewById(R.id.list_view);
    }

    @Override
    protected void loadData() {

        isLoaded = true ;

        // The adapter receives the same order list instance, so later changes only need
        // onDatasChanged or a row redraw.
        adapter = new MyOrderBuyAdapter(context,order,getActivity());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), MyOrderDetailActivity.class) ;
                // The user type 2 passed here is the same value the two event handlers below
                // filter on.
                intent.putExtra("MyOrderDetailActivity.USER_TYPE",2) ;
                intent.putExtra("MyOrderDetailActivity.ORDER_INFO",(Serializable) order.get(position)) ;
                startActivity(intent);
            }
        });

        // The Runnable runs after this method returns, so the PtrHandler set below is already in
        // place when autoRefresh fires onRefreshBegin for the first load.
        refreshViewFrame.post(new Runnable() {
            @Override
            public void run() {
                refreshViewFrame.autoRefresh();
            }
        });

        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                // Refresh restarts from the first page: the counter is reset and the list emptied,
                // and the adapter is told at once so old rows vanish while the request is in
                // flight.
                pageNo = 0 ;
                order.clear(); ;
                adapter.onDatasChanged(order);

                String baseFrontPageUrl = "http://203.0.113.10/zhxyomsserver/core/Order/page/SelfDefinedSearch/{\"and_=_purchaserCode\":\"PARAM1\",\"and_<>_status\":286}/orderBy/{\"addTime\":\"desc\"}" ;

                // Fills the PARAM1 slot in the path's JSON filter with the user's service id. The
                // query asks for orders whose purchaserCode equals it and whose status is not 286,
                // newest addTime first.
                String url = baseFrontPageUrl.replace("PARAM1",host.getServiceId()) ;

                // Signing: the timestamp is epoch milliseconds, and sign is the MD5 of timestamp,
                // access token and a fixed suffix. The token itself is sent encrypted with every
                // '%' replaced by '-'.
                String timestamp = "" + new Date().getTime();
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken()+"SIGN_SALT_PLACEHOLDER");
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%","-");

                Logger.i("查询我购买的订单 url：" + url);

                OkHttpUtils.get().url(url)
                        .addParams("sign",sign)
                        .addParams("accessToken",accessToken)
                        .addParams("timestamp",timestamp)
                        .addParams("startIndex",""+ Constant.COMMON_START_INDEX)
                        .addParams("pageSize",""+Constant.COMMON_PAGE_SIZE)
                        .build().execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // Whatever this returns arrives as the response argument of onResponse;
                        // the RuntimeException thrown by parseNetResult on a read failure is
                        // reported through onError.
                        return parseNetResult(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(context,"网络错误，请稍候重试！",Toast.LENGTH_SHORT).show();
                        // Both the refresh and the load-more states are reset, so the user can
                        // retry either gesture after a failure.
                        refreshViewFrame.refreshComplete();
                        refreshViewFrame.loadMoreComplete(true);
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {

                        // The cast holds because parseNetResult only returns a List<Order> or
                        // null.
                        List<Order> mOrders = (List<Order>) response ;

                        if(mOrders!=null && mOrders.size()>0){
                            order.addAll(mOrders);
                            adapter.onDatasChanged(order);
                        }else{
                            // An empty result leaves the list empty and only shows a toast when
                            // the base class's isVisible flag is set.
                            if(isVisible)
                                Toast.makeText(context,"暂无数据",Toast.LENGTH_SHORT).show();
                        }

                        // loadMoreComplete(true) re-enables load-more after every refresh, even
                        // one that returned nothing, undoing an earlier no-more-data state.
                        refreshViewFrame.refreshComplete();
                        refreshViewFrame.loadMoreComplete(true);

                    }
                });

            }

        });

        refreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {

                // The counter moves before the request is built: with pageNo now 1 and a page size
                // of 10, startIndex is 10.
                pageNo ++ ;
                String baseFrontPageUrl = "http://203.0.113.10/zhxyomsserver/core/Order/page/SelfDefinedSearch/{\"and_=_purchaserCode\":\"PARAM1\",\"and_<>_status\":286}/orderBy/{\"addTime\":\"desc\"}" ;

                String url = baseFrontPageUrl.replace("PARAM1",host.getServiceId()) ;

                String timestamp = "" + new Date().getTime();
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken()+"SIGN_SALT_PLACEHOLDER");
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%","-");
                Logger.i("查询我购买的订单 url：" + url);

                OkHttpUtils.get().url(url)
                        .addParams("sign",sign)
                        .addParams("accessToken",accessToken)
                        .addParams("timestamp",timestamp)
                        .addParams("startIndex",""+ Constant.COMMON_PAGE_SIZE * pageNo)
                        .addParams("pageSize",""+Constant.COMMON_PAGE_SIZE)
                        .build().execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        return parseNetResult(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Rolls the counter back so a retry asks for the same page; if page 2
                        // fails, pageNo returns to 1 and the next load-more requests page 2 again.
                        pageNo -- ;
                        Toast.makeText(context,"网络错误，请稍候重试！",Toast.LENGTH_SHORT).show();
                        refreshViewFrame.loadMoreComplete(true);
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {

                        List<Order> mOrders = (List<Order>) response ;

                        if(mOrders!=null && mOrders.size()>0){
                            order.addAll(mOrders);
                            adapter.onDatasChanged(order);
                            refreshViewFrame.loadMoreComplete(true);
                        }else{
                            // An empty page passes false as the has-more flag, so load-more stops
                            // until a refresh turns it back on.
                            refreshViewFrame.loadMoreComplete(false);
                        }
                    }
                });
            }
        });



        // Turns on load-more and lets it trigger by itself when the list is scrolled to the
        // bottom.
        refreshViewFrame.setLoadMoreEnable(true);
        refreshViewFrame.setAutoLoadMoreEnable(true);

    }

    /**
     * Reads the whole body as text, parses it with Gson into OrderServer, and returns its page
     * data only when that holds at least one order; otherwise it returns null. IO errors are
     * wrapped unchecked so the request callback's onError handles them.
     */
    private List<Order> parseNetResult(Response response){

        try {
            String string = response.body().string().trim();
            Logger.i("查询我购买的订单返回值：" + string);
            OrderServer server = (new Gson()).fromJson(string,OrderServer.class);
            if (server != null && server.getPageData().size()>0) {
                return server.getPageData() ;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return null ;
    }


    /**
     * 更新订单信息
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderEvent(OrderEvent event){

        // Only type 2 events apply to this list; matching orders by orderKey get the event's
        // status and commentStatus copied in.
        if(event!=null && event.getType()==2){
            for(int i=0;i<order.size();i++){
                if(order.get(i).getOrderKey().equals(event.getOrder().getOrderKey())){
                    order.get(i).setStatus(event.getOrder().getStatus());
                    order.get(i).setCommentStatus(event.getOrder().getCommentStatus());

                    // orders with status 286 are not shown in this list
                    if( event.getOrder().getStatus()== 286){
                        // Status 286 is excluded by the server query, so such an order is dropped
                        // locally and the whole list redrawn. Any other change redraws only row i.
                        order.remove(i);
                        adapter.onDatasChanged(order);
                    }else{
                        adapter.notifyDataSetChanged(listView,i);
                    }
                }
            }
        }

    }

    /**
     * 支付订单后的 支付结果 信息
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResultEvent(PayResultEvent event){

        // Only pay scene 2 is handled: result code 0 shows success and marks the matching order,
        // and any other code shows a failure. Events from other scenes are ignored.
        if(event!=null && event.getPayScenes()==2 && event.getPayResultCode()==0){
            promptDialog.showSuccess("支付成功");

            for(int i=0;i<order.size();i++){
                if(order.get(i).getOrderKey().equals(event.getOrderKey())){
                    // mark the order as paid
                    order.get(i).setStatus(239);
                    adapter.notifyDataSetChanged(listView,i);
                }
            }

        }else if(event!=null && event.getPayScenes()==2){
            promptDialog.showError("支付失败");
        }

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so no events reach a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; attaching to any other context throws.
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
        // Clearing the reference makes onButtonPressed do nothing after detach, and the fragment
        // no longer holds the activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
