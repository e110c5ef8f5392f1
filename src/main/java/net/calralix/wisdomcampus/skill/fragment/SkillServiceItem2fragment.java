/*
 * Shows a pull-to-refresh, auto-paging list of skill service items for one second-level category.
 * When the view is created, it reads the selected school and a safe-rank pass line, then sets up a
 * refresh handler and a load-more listener. Both build the same signed query URL and fetch a page
 * through OkHttpUtils. Each callback parses the body in parseResponse, appends the results to the
 * shared omsSkus list, and creates the adapter or tells it about the new data. pageNo tracks the
 * last page requested: refresh resets it and clears the list, while load-more advances it.
 */
package net.calralix.wisdomcampus.skill.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.SkillServiceDetailActivity;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SafeRankDegreeManager;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.SafeRankDegree;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.model.skill.OmsSkuServer;
import net.calralix.wisdomcampus.skill.adapter.SkillServiceItem2Adapter;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 技能场服务 二级展示fragment
 */
public class SkillServiceItem2fragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // 列表的二级分类
    private DictItem dictItem;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private Context context;


    //分页相关变量
    private int pageNo = 0;
    private PtrClassicFrameLayout refreshViewFrame;
    private ListView listView;
    /**
     * Created on the first non-empty response rather than in onCreateView, so it stays null until
     * data arrives.
     */
    private SkillServiceItem2Adapter adapter;
    /**
     * Shared backing list for both request callbacks and the click handler; the adapter is built
     * over this same list, and row positions index into it directly.
     */
    private List<OmsSku> omsSkus = new ArrayList<OmsSku>();

    public SkillServiceItem2fragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SkillServiceItem2fragment.
     */

    public static SkillServiceItem2fragment newInstance(DictItem dictItem, String param2) {
        // The category travels as a Serializable argument so it survives fragment recreation;
        // onCreate reads it back under the same key.
        SkillServiceItem2fragment fragment = new SkillServiceItem2fragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, dictItem);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment is built by newInstance, and the refresh code
        // later calls dictItem.getId(), so the fragment must be created that way.
        if (getArguments() != null) {
            dictItem = (DictItem) getArguments().get(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // The host activity captured at create time, used for Toasts and for reading the selected
        // school in initEvents.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_skill_service_item2fragment, container, false);
        // initViews must run first because initEvents uses both views it looks up.
        initViews(view);
        initEvents();
        return view;
    }

    private void initViews(View view) {
        refreshViewFrame = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_view_frame);
        listView = (ListView) view.findViewById(R.id.list_view);
    }

    private void initEvents() {


        //获取当前的校市场标记
        final int schoolId = LoginCheck.getMarketSelectedSchoolId(context);

        //获取权限值
        SafeRankDegreeManager instance = SafeRankDegreeManager.getInstance();
        SafeRankDegree safeRankDegree = instance.queryByResourceName("OmsSku");
        // Falls back to 10 when no SafeRankDegree row exists for the "OmsSku" resource; otherwise
        // the stored pass line is turned into text for the URL.
        String passLine = "10";//默认给个值
        if (safeRankDegree != null) {
            passLine = safeRankDegree.getPassLine() + "";
        }

        //自动刷新
        refreshViewFrame.post(new Runnable() {
            @Override
            public void run() {
                refreshViewFrame.autoRefresh();
            }
        });


        final String finalPassLine = passLine;
        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout refreshView) {
                // A refresh starts over: the list is emptied and the adapter told at once, so
                // stale rows disappear before the new page arrives.
                omsSkus.clear();
                if (adapter != null) {
                    adapter.onDataChanged(omsSkus);
                }
                pageNo = 0;
                String timestamp = System.currentTimeMillis() + "";
                // The request is signed with an MD5 of the current timestamp joined to a fixed
                // suffix; both sign and timestamp are sent as query parameters.
                String sign = Md5Code.createMd5Code(timestamp + "YOUR_SIGN_KEY");

                String url = "";
                if (dictItem.getId() == 260){
                    url = "http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":229,\"and_=_saleStatus\":0,\"and_=_storerCode.udf4\":PARAM2}/orderBy/{\"addTime\":\"desc\"}"
                            .replace("PARAM1",finalPassLine)
                            .replace("PARAM2",schoolId+"");
                }else{
                    url = "http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":229,\"and_=_categoryFirst\":PARAM2, \"and_=_saleStatus\":0,\"and_=_storerCode.udf4\":PARAM3}/orderBy/{\"sellQty\":\"desc\",\"addTime\":\"desc\"}"
                            .replace("PARAM1",finalPassLine)
                            .replace("PARAM2",dictItem.getId()+"")
                            .replace("PARAM3",schoolId+"");
                }
                Logger.i("获取技能场服务 url:" + url);
                OkHttpUtils.get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", Constant.COMMON_START_INDEX + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new Callback<List<OmsSku>>() {
                            @Override
                            public List<OmsSku> parseNetworkResponse(Response response, int id) throws Exception {
                                // OkHttpUtils runs this off the main thread, and an exception
                                // thrown by parseResponse is delivered to onError instead of
                                // onResponse.
                                return (List<OmsSku>) parseResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Both indicators are cleared so the list is not left stuck in a
                                // loading state after a failure.
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(List<OmsSku> response, int id) {
                                // A null result, which parseResponse returns for an empty page,
                                // leaves the list empty but still ends the refresh below.
                                if (response != null && response.size() > 0){
                                    omsSkus.addAll(response);
                                    if(adapter == null){
                                        adapter = new SkillServiceItem2Adapter(getContext(),omsSkus);
                                        listView.setAdapter(adapter);
                                    }else{
                                        adapter.onDataChanged(omsSkus);
                                    }
                                }
                                refreshViewFrame.refreshComplete();
                                // Passing true re-enables load-more after every refresh, even when
                                // this page was empty.
                                refreshViewFrame.loadMoreComplete(true);
                            }
                        });
            }

        });
        refreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Advanced before the request so the start index points at the next page; with a
                // page size of 10, the second load-more would send startIndex 20.
                pageNo++;
                String timestamp = System.currentTimeMillis() + "";
                String sign = Md5Code.createMd5Code(timestamp + "YOUR_SIGN_KEY");

                String url = "";
                if (dictItem.getId() == 260){
                    url = "http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":229,\"and_=_saleStatus\":0,\"and_=_storerCode.udf4\":PARAM2}/orderBy/{\"addTime\":\"desc\"}"
                            .replace("PARAM1",finalPassLine)
                            .replace("PARAM2",schoolId+"");
                }else{
                    url = "http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":229,\"and_=_categoryFirst\":PARAM2, \"and_=_saleStatus\":0,\"and_=_storerCode.udf4\":PARAM3}/orderBy/{\"sellQty\":\"desc\",\"addTime\":\"desc\"}"
                            .replace("PARAM1",finalPassLine)
                            .replace("PARAM2",dictItem.getId()+"")
                            .replace("PARAM3",schoolId+"");
                }

                Logger.i("获取技能场服务 url:" + url);
                OkHttpUtils.get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", (pageNo * Constant.COMMON_PAGE_SIZE) + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new Callback<List<OmsSku>>() {
                            @Override
                            public List<OmsSku> parseNetworkResponse(Response response, int id) throws Exception {
                                return (List<OmsSku>) parseResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Rolled back on failure so the next load-more asks for the same
                                // page again.
                                pageNo--;
                                refreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(List<OmsSku> response, int id) {
                                if (response != null && response.size() > 0) {
                                    omsSkus.addAll(response);
                                    if (adapter == null) {
                                        adapter = new SkillServiceItem2Adapter(getContext(), omsSkus);
                                        listView.setAdapter(adapter);
                                    } else {
                                        adapter.onDataChanged(omsSkus);
                                    }
                                    // Passing true keeps load-more enabled; an empty or null page
                                    // instead passes false, marking the end of the data.
                                    refreshViewFrame.loadMoreComplete(true);
                                } else {
                                    refreshViewFrame.loadMoreComplete(false);
                                }
                            }
                        });
            }
        });

        // Auto load-more fires the listener when the list is scrolled to its end, without a manual
        // pull.
        refreshViewFrame.setLoadMoreEnable(true);
        refreshViewFrame.setAutoLoadMoreEnable(true);

        //设置列表点击跳转事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转详情页 并传递对象
                Intent intent = new Intent(getContext(),SkillServiceDetailActivity.class);
                // The tapped item is passed whole as a Serializable extra; position indexes
                // omsSkus, the same list the adapter shows.
                intent.putExtra("SkillServiceDetailActivity.SKILL_SERVICE_NAME",(Serializable)omsSkus.get(position));
                startActivity(intent);

            }
        });
    }

    //解析技能场服务接口返回信息
    private Object parseResponse(Response response) {
        try {
            // The body can be read only once, so it is copied to a string before logging and
            // parsing.
            String str = response.body().string();
            str = str.trim();
            Logger.i("获取技能场服务返回值："+str);
            OmsSkuServer skillServiceServer = new Gson().fromJson(str, OmsSkuServer.class);
            // Only a non-empty pageData list is returned; an empty one falls through to null,
            // which both callbacks treat as no data.
            if (skillServiceServer != null && skillServiceServer.getPageData().size() > 0) {
                return skillServiceServer.getPageData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Wrapping the exception lets the HTTP callback report the failure through onError
            // rather than returning null.
            throw new RuntimeException(e);
        }
        return null;
    }

    /**
     * Forwards a Uri to the host only while attached, since mListener is null before onAttach and
     * after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener interface; any other context fails at attach time
        // with a RuntimeException.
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
        // Cleared so the detached host is neither called nor kept referenced by this fragment.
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
