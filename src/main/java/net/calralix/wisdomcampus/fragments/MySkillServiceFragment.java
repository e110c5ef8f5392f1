/*
 * Shows the logged-in user's published skill service items (OmsSku) in a pull-to-refresh, paged
 * list and keeps entries current through EventBus update events. onCreateView registers for
 * events, inflates the layout and sets up the context and the show flag; loadData then calls
 * initEvents, which attaches the adapter, the item click handler and the refresh and load-more
 * handlers, and triggers an automatic refresh. Refresh fetches the first page and replaces the
 * list; load-more fetches the next page and appends it. Both build the same signed, filtered
 * request and parse the body through parseResponse. The single omsSkus list is shared by the
 * adapter, the click handler, the network callbacks and the update listener.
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.MySkillServiceDetailActivity;
import net.calralix.wisdomcampus.adapter.MySkillServiceAdapter;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SafeRankDegreeManager;
import net.calralix.wisdomcampus.model.SafeRankDegree;
import net.calralix.wisdomcampus.model.event.MySkillUpdateEvent;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.model.skill.OmsSkuServer;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我发布的技能场的服务
 */
public class MySkillServiceFragment extends BaseLazyLoadFragment {

    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private PromptDialog promptDialog;

    /**
     * The host activity, captured in initParams. initEvents passes it to the adapter and uses it
     * for toasts and intents, so initParams must have run before loadData.
     */
    private Context context;

    //刷新
    private PtrClassicFrameLayout refreshViewFrame;

    /**
     * Zero-based page index: refresh resets it to 0, load-more increments it before requesting,
     * and a failed load-more decrements it again.
     */
    private int pageNo = 0;

    //适配器
    private MySkillServiceAdapter adapter;

    //适配数据
    private List<OmsSku> omsSkus = new ArrayList<>();

    private ListView listView;

    /**
     * True between view creation and onDestroy; onMySkillUpdateEvent ignores events while it is
     * false.
     */
    boolean show = false;

    public MySkillServiceFragment() {
    }

    /**
     * Stores both strings in the argument Bundle so they survive fragment recreation and are read
     * back in onCreate.
     */
    public static MySkillServiceFragment newInstance(String param1, String param2) {
        MySkillServiceFragment fragment = new MySkillServiceFragment();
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The check avoids a second registration when the view is recreated for the same instance,
        // because onDestroy unregisters only once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        View view = inflater.inflate(R.layout.fragment_my_skill, container, false);
        initViews(view);
        // Runs after initViews and sets show to true, so update events are handled only once the
        // list view exists.
        initParams();
        return view;
    }

    private void initParams() {
        show = true;
        context = getActivity();
        promptDialog = new PromptDialog(getActivity());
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

    /**
     * Fails fast with a RuntimeException when the host does not implement
     * OnFragmentInteractionListener, so onButtonPressed can rely on mListener being set while
     * attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
     * Lazy-load hook; all list wiring and the first fetch happen here rather than in onCreateView.
     */
    @Override
    protected void loadData() {
        //初始化事件
        initEvents();
    }


    private void initEvents() {
        isLoaded = true;
        adapter = new MySkillServiceAdapter(context, listView, omsSkus, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped OmsSku as a Serializable extra under a fixed key, read from
                // the same shared list the adapter displays.
                Intent omsSkuServiceDetailIntent = new Intent(context,
                        MySkillServiceDetailActivity.class);
                Bundle omsSkuServiceBundle = new Bundle();
                omsSkuServiceBundle.putSerializable("MySkillServiceDetailActivity.OMS_SKU_NAME",
                        omsSkus.get(position));
                omsSkuServiceDetailIntent.putExtras(omsSkuServiceBundle);
                startActivity(omsSkuServiceDetailIntent);
            }
        });
        //安全阀值
        SafeRankDegree safeRankDegree = SafeRankDegreeManager.getInstance()
                .queryByResourceName("OmsSku");
        // Safety threshold for the query, taken from the locally stored record for "OmsSku" or
        // defaulting to "10" when none exists; for example, a pass line of 5 yields the filter
        // "and_<_safeRank":5.
        final String passLine = (safeRankDegree == null ? "10" : (safeRankDegree.getPassLine() + ""));
        // Fixed when initEvents runs, so every later refresh and load-more uses this user id.
        final String userId = LoginCheck.getLoginedUser().getServiceId();
        // Starts a refresh 150 ms after setup, which fires onRefreshBegin below and loads the
        // first page without a pull gesture.
        refreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshViewFrame.autoRefresh();
            }
        }, 150);
        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Starting again from page 0 means a later load-more requests the second page.
                pageNo = 0;
                //签名时间
                final String signTimestamp = (new Date().getTime() + "");
                //签名
                String sign = Md5Code.createMd5Code(signTimestamp + "SIGN_SALT_PLACEHOLDER");
                // The path carries a JSON filter (status 8, safeRank below the pass line, moduleId
                // 229, saleStatus above -1, storer id equal to the user) and sorts by addTime
                // descending; PARAM1 and PARAM2 are replaced textually. The sign is the MD5 of the
                // timestamp plus a fixed suffix, and both are sent as query parameters.
                String myskillreleaseGeneralUrl = "http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":229,\"and_>_saleStatus\":-1,\"and_=_storerCode.id\":\"PARAM2\"}/orderBy/{\"addTime\":\"desc\"}"
                        .replace("PARAM1", passLine);
                //替换userId
                myskillreleaseGeneralUrl = myskillreleaseGeneralUrl.replace("PARAM2", userId);

                Logger.i("获取技能场服务 url:" + myskillreleaseGeneralUrl);

                // The first page starts at COMMON_START_INDEX instead of a value computed from
                // pageNo.
                OkHttpUtils.get()
                        .url(myskillreleaseGeneralUrl)
                        .addParams("sign", sign)
                        .addParams("timestamp", signTimestamp)
                        .addParams("startIndex", Constant.COMMON_START_INDEX + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id)
                                    throws Exception {
                                // Runs parseResponse off the main thread; its result arrives in
                                // onResponse as an Object.
                                return parseResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Both indicators are stopped so the widget does not stay
                                // spinning, and the current list is left unchanged.
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(context, "刷新失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                // The list is updated in place with clear and addAll rather than
                                // replaced, because the adapter and the click handler hold this
                                // same list reference.
                                List<OmsSku> omsSkuServiceList = (List<OmsSku>) response;
                                if (null != omsSkuServiceList && omsSkuServiceList.size() > 0) {
                                    omsSkus.clear();
                                    omsSkus.addAll(omsSkuServiceList);
                                    adapter.onDataChanged(omsSkus);
                                } else {
                                    // parseResponse returns null for an empty page, so an empty
                                    // result clears the list and shows the no-data toast.
                                    omsSkus.clear();
                                    adapter.onDataChanged(omsSkus);
                                    Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
                                }
                                refreshViewFrame.refreshComplete();
                                // loadMoreComplete(true) re-enables load-more after a refresh,
                                // even if an earlier load-more had marked the end.
                                refreshViewFrame.loadMoreComplete(true);
                            }
                        });
            }
        });
        refreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Advanced before the request so startIndex points at the next page.
                pageNo++;
                //签名时间
                final String signTimestamp = (new Date().getTime() + "");
                //签名
                String sign = Md5Code.createMd5Code(signTimestamp + "SIGN_SALT_PLACEHOLDER");
                String myskillreleaseGeneralUrl = "http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":229,\"and_>_saleStatus\":-1,\"and_=_storerCode.id\":\"PARAM2\"}/orderBy/{\"addTime\":\"desc\"}"
                        .replace("PARAM1", passLine);
                //替换userId
                myskillreleaseGeneralUrl = myskillreleaseGeneralUrl.replace("PARAM2", userId);

                Logger.i("获取技能场服务 url:" + myskillreleaseGeneralUrl);

                OkHttpUtils.get()
                        .url(myskillreleaseGeneralUrl)
                        .addParams("sign", sign)
                        .addParams("timestamp", signTimestamp)
                        .addParams("startIndex", Constant.COMMON_PAGE_SIZE * pageNo + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id)
                                    throws Exception {
                                return parseResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Undoes the increment so the next load-more asks for the same
                                // page again.
                                pageNo--;
                                refreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT)
                                        .show();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                List<OmsSku> omsSkuServiceList = (List<OmsSku>) response;
                                if (null != omsSkuServiceList && omsSkuServiceList.size() > 0) {
                                    // Appends the new page after the existing items, keeping the
                                    // descending addTime order across pages.
                                    omsSkus.addAll(omsSkuServiceList);
                                    adapter.onDataChanged(omsSkus);
                                    refreshViewFrame.loadMoreComplete(true);
                                } else {
                                    // An empty or null page passes false, marking that no further
                                    // page is available.
                                    refreshViewFrame.loadMoreComplete(false);
                                }
                            }
                        });
            }
        });
        //开启加载更多
        refreshViewFrame.setLoadMoreEnable(true);
    }

    /**
     * Reads the body once, trims it and maps it with Gson to OmsSkuServer. It returns the page
     * data when non-empty and null otherwise. Any exception is rethrown wrapped in a
     * RuntimeException, so a bad body is not treated as an empty page.
     */
    private Object parseResponse(Response response) {
        try {
            String string = response.body().string().trim();
            Logger.i("获取技能场服务返回值：" + string);
            OmsSkuServer omsSkuServiceServer = new Gson().fromJson(string, OmsSkuServer.class);

            if (null != omsSkuServiceServer && omsSkuServiceServer.getPageData().size() > 0) {
                return omsSkuServiceServer.getPageData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing show before unregistering means events delivered during teardown are ignored.
        show = false;
        EventBus.getDefault().unregister(this);
    }

    /**
     * 监听技能更新事件, 在视图已创建且未销毁时, 用新数据替换列表中相同sku的项并刷新界面
     *
     * @param event 技能更新事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMySkillUpdateEvent(MySkillUpdateEvent event) {
        // 判断视图是否已创建且未销毁
        if (show) {
            // Only events of type 2 are handled; other types are ignored.
            if (event.getType() == 2) {
                // 接受参数
                OmsSku omsSku = event.getOmsSku();
                // 根据sku更新指定的position
                for (int i = 0; i < omsSkus.size(); i++) {
                    // Matches by sku string and swaps the new object in at the same index, so list
                    // order and position stay stable. The loop keeps going, so every entry with
                    // that sku is replaced and its row refreshed.
                    if (omsSku.getSku().equals(omsSkus.get(i).getSku())) {
                        // 删掉旧的,添加新的
                        omsSkus.remove(i);
                        omsSkus.add(i, omsSku);
                        // 更新界面
                        adapter.notifyDataSetChanged(i);
                    }
                }
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the given Uri whenever a listener is attached.
         */
        void onFragmentInteraction(Uri uri);
    }
}
