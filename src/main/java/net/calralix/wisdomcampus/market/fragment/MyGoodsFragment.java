/*
 * Shows the logged-in user's own published goods in a pull-to-refresh list that loads further
 * pages as the user scrolls. Nothing is fetched until loadData runs. It builds the adapter over
 * shopList, installs the refresh and load-more handlers and schedules an automatic refresh. Each
 * handler fills placeholders in a filter URL and signs the request with an MD5 of the timestamp
 * plus a salt. It then parses the reply into a ReturnPageModel of OmsSku. Refresh replaces
 * shopList, load-more appends to it, and EventBus events append or replace single entries in that
 * same list.
 */
package net.calralix.wisdomcampus.market.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.fragments.BaseLazyLoadFragment;
import net.calralix.wisdomcampus.market.adapter.MyGoodsAdapter;
import net.calralix.wisdomcampus.model.ReturnPageModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.OmsSkuEvent;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyGoodsFragment extends BaseLazyLoadFragment {
    /**
     * Set in onAttach from the host context and cleared in onDetach, so onButtonPressed does
     * nothing while detached.
     */
    private OnFragmentInteractionListener mListener;
    private Context context;
    private ListView listView;
    private RelativeLayout emptyView;
    private MyGoodsAdapter adapter;
    private PtrClassicFrameLayout refreshViewFrame;
    /**
     * Read in onCreateView; its service id fills PARAM2 in every request, so it must be set before
     * the first refresh runs.
     */
    private User host;
    /**
     * The single list the adapter was built over; refresh, load-more and events all mutate it in
     * place rather than replacing it, so the adapter keeps seeing the current data.
     */
    private List<OmsSku> shopList = new ArrayList<>();
    /**
     * Counts the pages loaded after the first one: refresh resets it to 0, each load-more
     * increments it before its request, and a failed load-more decrements it again.
     */
    private int pageNo =0;
    public MyGoodsFragment() {
        // Required empty public constructor
    }

    private String mParam1;
    private String mParam2;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Packs both strings into the arguments bundle, which onCreate reads back, so they survive the
     * fragment being recreated by the system.
     */
    public static MyGoodsFragment newInstance(String param1, String param2) {
        MyGoodsFragment fragment = new MyGoodsFragment();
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
        // Captured once here and reused by the adapter, the preference lookup and the error
        // toasts.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // onCreateView can run again for the same instance while it is still registered, because
        // unregistering happens only in onDestroy; EventBus throws on a second register, so the
        // check is needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        View view = inflater.inflate(R.layout.fragment_my_goods, container, false);

        initViews(view);
        initParams();

        return view;
    }

    private void initViews(View view) {
        refreshViewFrame = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_view_frame);
        listView = (ListView) view.findViewById(R.id.list_view);
        emptyView = (RelativeLayout) view.findViewById(R.id.view_empty);
    }

    private void initParams() {
        host = LoginCheck.getLoginedUser();
    }
    /**
     * Uses listView and refreshViewFrame, so it may only run after onCreateView has found them.
     */
    private void initEvents() {
        // Read once and captured by both the refresh and load-more handlers.
        final int schoolId = LoginCheck.getUserSchoolId();
        adapter = new MyGoodsAdapter(context,shopList,listView,getActivity());
        listView.setAdapter(adapter);
        // The delayed runnable fires after setPtrHandler below has already run, so autoRefresh
        // finds the refresh handler installed.
        refreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshViewFrame.autoRefresh();
            }
        }, 150);
        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting here means the next load-more asks for page 1, not for a page after
                // whatever was loaded before the refresh.
                pageNo =0;
                // String.replace substitutes each placeholder literally, so the values are
                // inserted into the URL path without any encoding.
                String listUrl = "http://203.0.113.1/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":231,\"and_=_storerCode.id\":\"PARAM2\", \"and_>_saleStatus\":-1,\"and_=_shopId.id\":PARAM3}/orderBy/{\"addTime\":\"desc\"}";
                // PARAM1 comes from the stored preference, falling back to "1.0" when none is
                // saved.
                String regQueryCriteriaUrl = listUrl.replace("PARAM1",
                        SharedPreferenceUtils.getString(context, "FILE_SAFE_RANK_DEGREE", "SmallMarket", "1.0"));
                String queryCriteriaUrl = regQueryCriteriaUrl.replace("PARAM2", host.getServiceId());
                String url =queryCriteriaUrl.replace("PARAM3",schoolId+"");
                // The server can recompute the sign from the timestamp sent alongside it, so both
                // query parameters must come from the same timestamp value.
                String timestamp = new Date().getTime() + "";
                String mw = Md5Code.createMd5Code(timestamp + "YOUR_SIGN_SALT");
                Logger.i("查询我的-个人发布的商品:"+url+"&sign="+mw+"&timestamp="+timestamp+"&startIndex="+Constant.COMMON_START_INDEX+"&pageSize="+Constant.COMMON_PAGE_SIZE );
                OkHttpUtils
                        .get()
                        .url(url)
                        .addParams("sign",mw)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", Constant.COMMON_START_INDEX+"")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE+"")
                        .build()
                        .execute(new Callback() {
                            @Override
                            public ReturnPageModel parseNetworkResponse(Response response, int id) throws Exception {
                                // A blank body returns null, which onResponse then treats the same
                                // as an empty page.
                                String responseMsg = response.body().string().trim();
                                Logger.i(responseMsg);
                                if (StringUtils.isNullOrEmpty(responseMsg)) {
                                    return null;
                                }
                                Gson gson = new Gson();
                                ReturnPageModel<OmsSku> returnMaterialModel = gson.fromJson(responseMsg, new TypeToken<ReturnPageModel<OmsSku>>() {
                                }.getType());
                                return returnMaterialModel;
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Both indicators are stopped so neither the header nor the footer
                                // keeps spinning after a failure.
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object o, int id) {
                                ReturnPageModel returnMaterialModel = (ReturnPageModel) o;
                                // On a null or empty reply shopList is left untouched and only
                                // hidden behind the empty view.
                                if (returnMaterialModel != null && returnMaterialModel.getPageData().size() > 0) {
                                    listView.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                    shopList.clear();
                                    shopList.addAll(returnMaterialModel.getPageData());
                                    adapter.notifyDataSetChanged();
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                }
                                refreshViewFrame.refreshComplete();
                                // Passing true leaves load-more active after every refresh, so
                                // scrolling down will try the next page.
                                refreshViewFrame.loadMoreComplete(true);
                            }
                        });
            }
        });
        refreshViewFrame.setLoadMoreEnable(true);
        refreshViewFrame.setAutoLoadMoreEnable(true);
        refreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void loadMore() {

                // Incremented before the request so startIndex below asks for the next page.
                pageNo++;
                String listUrl = "http://203.0.113.1/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":231,\"and_=_storerCode.id\":\"PARAM2\", \"and_>_saleStatus\":-1,\"and_=_shopId.id\":PARAM3}/orderBy/{\"addTime\":\"desc\"}";

                String regQueryCriteriaUrl = listUrl.replace("PARAM1",
                        SharedPreferenceUtils.getString(context, "FILE_SAFE_RANK_DEGREE", "SmallMarket", "1.0"));
                String queryCriteriaUrl = regQueryCriteriaUrl.replace("PARAM2", host.getServiceId());
                String url =queryCriteriaUrl.replace("PARAM3",schoolId+"");
                String timestamp = new Date().getTime() + "";
                String mw = Md5Code.createMd5Code(timestamp + "YOUR_SIGN_SALT");
                OkHttpUtils
                        .get()
                        .url(url)
                        .addParams("sign",mw)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", Constant.COMMON_PAGE_SIZE*pageNo+"")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE+"")
                        .build()
                        .execute(new Callback() {
                            @Override
                            public ReturnPageModel parseNetworkResponse(Response response, int id) throws Exception {
                                String responseMsg = response.body().string().trim();
                                if (StringUtils.isNullOrEmpty(responseMsg)) {
                                    return null;
                                }
                                Gson gson = new Gson();
                                ReturnPageModel<OmsSku> returnMaterialModel = gson.fromJson(responseMsg, new TypeToken<ReturnPageModel<OmsSku>>() {
                                }.getType());
                                return returnMaterialModel;
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Undoes the increment so the next scroll retries the same page
                                // instead of skipping it.
                                pageNo--;
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object o, int id) {
                                ReturnPageModel returnMaterialModel = (ReturnPageModel) o;
                                // A non-empty page is appended and keeps load-more active. An
                                // empty page or a null reply passes false, marking that no more
                                // data follows.
                                if (returnMaterialModel != null) {
                                    if (returnMaterialModel.getPageData().size() > 0) {
                                        shopList.addAll(returnMaterialModel.getPageData());
                                        adapter.notifyDataSetChanged();
                                        refreshViewFrame.loadMoreComplete(true);
                                    } else {
                                        refreshViewFrame.loadMoreComplete(false);
                                    }
                                } else {
                                    refreshViewFrame.loadMoreComplete(false);
                                }
                            }
                        });
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

    }

    @Override
    protected void loadData() {
        // Set before initEvents so that events arriving from now on are handled; before this point
        // the adapter does not exist yet.
        isLoaded =true;
        initEvents();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener, otherwise attaching fails with a
        // RuntimeException.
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
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so events stop reaching the fragment once
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOmsSkuEvent(OmsSkuEvent event){
        // Events arriving before loadData are dropped, since the adapter is created only in
        // initEvents.
        if(event==null||!isLoaded){
            return;
        }
        // Status 1 appends the item only when its shop id is 1. If the list was empty, the empty
        // view was showing, so the visibility is swapped first.
        if(event.getStatus()==1&&event.getOmsSku().getShopId().getId()==1){
            if(shopList.size()==0){
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
            shopList.add(event.getOmsSku());
            adapter.notifyDataSetChanged();
        }else if(event.getStatus()==2){
            // Status 2 replaces, in place, every entry whose sku equals the event's sku. Removing
            // and then adding at i keeps the size unchanged, so the loop index stays valid, and
            // the adapter is told which position changed.
            for(int i=0;i<shopList.size();i++){
                if(event.getOmsSku().getSku().equals(shopList.get(i).getSku())){
                    shopList.remove(i);
                    shopList.add(i,event.getOmsSku());
                    adapter.notifyDataSetChanged(i);
                }
            }
        }
    }

    /**
     * Implemented by the host activity, which onAttach enforces; onButtonPressed forwards a Uri
     * through it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
