/*
 * Lists, with pull-to-refresh and paging, the skill-help records (OmsSku) whose storer code id is
 * the logged-in user's. Results are filtered by a safe-rank threshold read from a locally stored
 * SafeRankDegree, and rows are replaced in place when a MySkillUpdateEvent arrives. onCreateView
 * registers on EventBus, binds the views and captures the context. loadData hands off to
 * initEvents, which builds the adapter, fixes the pass line and user id for all later requests and
 * schedules the first refresh. Refresh replaces the list on success and load-more appends; both
 * share pageNo and omsSkus, and both parse their responses with parseResponse.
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.MySkillHelpDetailActivity;
import net.calralix.wisdomcampus.adapter.MySkillHelpAdapter;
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

public class MySkillHelpFragment extends BaseLazyLoadFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private Context context;
    private PromptDialog promptDialog;

    private PtrClassicFrameLayout refreshViewFrame;
    private ListView listView;
    private MySkillHelpAdapter adapter;
    /**
     * Zero-based page counter. A load-more request asks from COMMON_PAGE_SIZE * pageNo.
     */
    private int pageNo = 0;
    /**
     * The list backing the adapter. Item clicks and event updates take their indexes from it.
     */
    private List<OmsSku> omsSkus = new ArrayList<>();

    public MySkillHelpFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MySkillHelpFragment.
     */
    public static MySkillHelpFragment newInstance(String param1, String param2) {
        // Arguments go into the fragment's Bundle so the system can restore them when it recreates
        // the fragment.
        MySkillHelpFragment fragment = new MySkillHelpFragment();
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
        // Guarded because the view can be recreated while the fragment lives on, and EventBus
        // throws on a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_skill_help, container, false);
        initViews(view);
        // The context is set here, not in onCreate. The adapter and every Toast in initEvents read
        // it.
        initParams();
        return view;
    }

    private void initParams() {
        context = getActivity();
        promptDialog = new PromptDialog(getActivity());
    }

    private void initViews(View view) {
        refreshViewFrame = view.findViewById(R.id.refresh_view_frame);
        listView = view.findViewById(R.id.list_view);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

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

    @Override
    protected void loadData() {
        initEvents();
    }

    private void initEvents() {
        // Sets the base-class flag that marks this setup as done.
        isLoaded = true; //控制调用一次

        // Unlike the order list, this adapter also receives the ListView and the activity.
        adapter = new MySkillHelpAdapter(context, listView, omsSkus, getActivity());
        listView.setAdapter(adapter);

        // The threshold is looked up by the resource name "OmsSku" and falls back to "10" when no
        // record is stored. A stored pass line of 5 makes the filter safeRank < 5.
        SafeRankDegree safeRankDegree = SafeRankDegreeManager.getInstance().queryByResourceName("OmsSku");
        final String passLine;
        if (safeRankDegree != null) {
            passLine = safeRankDegree.getPassLine() + "";
        } else {
            passLine = "10";
        }

        // 获取当前登录用户
        final String userId = LoginCheck.getLoginedUser().getServiceId();

        //第一次加载
        refreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshViewFrame.autoRefresh();
            }
        }, 150);

        //下拉刷新
        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Paging restarts, but the list is only cleared once a response arrives, so old
                // rows stay on screen during the refresh and after a failure.
                pageNo = 0;

                final String timestamp = "" + new Date().getTime();
                // The sign is the MD5 of the timestamp and a fixed salt only; no access token is
                // involved, unlike the order list.
                final String sign = Md5Code.createMd5Code( timestamp + "SIGN_SALT_PLACEHOLDER");

                // The filter is JSON embedded in the URL path. PARAM1 receives the pass line and
                // PARAM2 the user id, and results are ordered by addTime, newest first.
                String url = "http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":230,\"and_>_saleStatus\":-1,\"and_=_storerCode.id\":\"PARAM2\"}/orderBy/{\"addTime\":\"desc\"}";
                url = url.replace("PARAM1", passLine).replace("PARAM2", userId);
                Logger.i("获取技能场服务 url:" + url);
                OkHttpUtils.get().url(url).addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", Constant.COMMON_START_INDEX + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "").build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                return parseResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Both indicators are finished and the current rows are left as
                                // they were.
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(context, "刷新失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                // A non-empty page replaces the list. An empty or null result
                                // clears it and shows a toast, with no visibility check.
                                List<OmsSku> omsSkuList = (List<OmsSku>) response;
                                if (omsSkuList != null && omsSkuList.size() > 0) {
                                    omsSkus.clear();
                                    omsSkus.addAll(omsSkuList);
                                    adapter.onDataChanged(omsSkus);
                                } else {
                                    omsSkus.clear();
                                    adapter.onDataChanged(omsSkus);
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
                // pageNo is advanced before the request, and onError moves it back so the same
                // page is asked for on the next try.
                pageNo++;

                final String timestamp = "" + new Date().getTime();
                final String sign = Md5Code.createMd5Code( timestamp + "SIGN_SALT_PLACEHOLDER");

                String url = "http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":230,\"and_>_saleStatus\":-1,\"and_=_storerCode.id\":\"PARAM2\"}/orderBy/{\"addTime\":\"desc\"}";
                url = url.replace("PARAM1", passLine).replace("PARAM2", userId);
                Logger.i("获取技能场服务 url:" + url);
                OkHttpUtils.get().url(url).addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", Constant.COMMON_PAGE_SIZE * pageNo + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "").build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                return parseResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                pageNo--;
                                refreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                List<OmsSku> omsSkuList = (List<OmsSku>) response;
                                if (omsSkuList != null && omsSkuList.size() > 0) {
                                    omsSkus.addAll(omsSkuList);
                                    adapter.onDataChanged(omsSkus);
                                    refreshViewFrame.loadMoreComplete(true);
                                } else {
                                    // A null or empty page calls loadMoreComplete(false), which
                                    // tells the frame there is no more data.
                                    refreshViewFrame.loadMoreComplete(false);
                                }
                            }
                        });
            }
        });
        // Only manual load-more is enabled here; auto load-more is not switched on.
        refreshViewFrame.setLoadMoreEnable(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked record goes into a Bundle under a fixed key and is passed to the
                // detail activity.
                Intent intent = new Intent(context, MySkillHelpDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("MySkillHelpDetailActivity.OMS_SKU_NAME", (Serializable) omsSkus.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Shared by refresh and load-more. It reads and logs the body, maps it with Gson and returns
     * the page list, or null for a missing result or an empty page. Any exception is wrapped in a
     * RuntimeException after its stack trace is printed.
     */
    private Object parseResponse(Response response) {
        try {
            String responseStr = response.body().string().trim();
            Logger.i("获取技能场帮助返回值：" + responseStr);
            OmsSkuServer OmsSkuServer = new Gson().fromJson(responseStr, OmsSkuServer.class);
            if (OmsSkuServer != null && OmsSkuServer.getPageData().size() > 0) {
                return OmsSkuServer.getPageData();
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
        // Pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMySkillUpdateEvent(MySkillUpdateEvent event) {
        if (event.getType() == 1) {
            OmsSku omsSku = event.getOmsSku();
            for (int i = 0; i < omsSkus.size(); i++) {
                if (omsSku.getId() == omsSkus.get(i).getId()) {
                    omsSkus.remove(i);
                    omsSkus.add(i, omsSku);
                    adapter.notifyDataSetChanged(i);
                }
            }
        }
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
