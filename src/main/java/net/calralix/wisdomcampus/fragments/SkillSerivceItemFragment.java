/*
 * Shows one category of skill-service listings in a pull-to-refresh list, loading pages from a
 * server and opening a detail screen when a row is tapped. The factory stores the category in the
 * arguments and onCreate reads it back. onCreateView registers with EventBus and finds the views,
 * and loadData marks the fragment loaded and calls initEvents, which installs the refresh and
 * load-more handlers and starts the first refresh. Both handlers build the same signed GET request
 * and add the parsed rows to the shared omsSkus list that the adapter shows. A login event with
 * status 0 runs the refresh again once the data has been loaded.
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
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.SkillServiceDetailActivity;
import net.calralix.wisdomcampus.adapter.SkillServiceItemAdapter;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SafeRankDegreeManager;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.SafeRankDegree;
import net.calralix.wisdomcampus.model.event.LoginEvent;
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
 * A simple {@link android.support.v4.app.Fragment} subclass.
 * Use the {@link SkillSerivceItemFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SkillSerivceItemFragment extends BaseLazyLoadFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Index of the last page requested. Refresh resets it to 0, and load-more raises it before
     * building the request; a failed load-more lowers it again. The request offset is
     * COMMON_PAGE_SIZE * pageNo, so with a page size of 10 and pageNo 2 the request asks for
     * startIndex 20.
     */
    private int pageNo=0;

    /**
     * Category taken from the arguments. Its id is sent as the category filter and chooses the URL
     * variant, and both handlers read it without a null check.
     */
    private DictItem dictItem;

    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private PtrClassicFrameLayout refreshViewFrame;

    private Context context;

    private ListView listView;

    /**
     * Backing list shared by both network callbacks, the adapter and the item click handler.
     * Refresh clears it and every non-empty page is appended, so list positions match the rows on
     * screen.
     */
    private List<OmsSku> omsSkus=new ArrayList<>();

    /**
     * Created on the first non-empty page and null until then, so the code checks for null before
     * every use.
     */
    private SkillServiceItemAdapter adapter;

    public SkillSerivceItemFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SkillSerivceItemFragment.
     */
    public static SkillSerivceItemFragment newInstance(DictItem param1, String param2) {
        // The category and second value go into the argument Bundle, so a fragment rebuilt by the
        // framework gets the same category; the DictItem is stored through putSerializable.
        SkillSerivceItemFragment fragment = new SkillSerivceItemFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dictItem = (DictItem) getArguments().getSerializable(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // The hosting activity is kept here and used for the toasts and the school-id lookup.
        context=getActivity();
    }

    /**
     * Registration is guarded with isRegistered because the view can be created more than once
     * over the fragment's life, while onDestroy unregisters only once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        View view=inflater.inflate(R.layout.fragment_skill_serivce_item, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        refreshViewFrame=(PtrClassicFrameLayout) view.findViewById(R.id.refresh_view_frame);
        listView=(ListView) view.findViewById(R.id.list_view);
    }

    /**
     * The school id and safe-rank limit are read once here and captured by both handlers. Every
     * refresh and load-more started from this setup uses these values.
     */
    private void initEvents(){
        int schoolId=LoginCheck.getMarketSelectedSchoolId(context);
        SafeRankDegree safeRankDegree = SafeRankDegreeManager.getInstance().queryByResourceName("OmsSku");
        // Uses the stored pass line for the "OmsSku" resource, or "10" when no record exists. The
        // value fills the "and_<_safeRank" filter, so only listings whose safe rank is below it
        // are asked for.
        String safeRank=safeRankDegree==null? "10":safeRankDegree.getPassLine()+"";
        // Posting defers autoRefresh until after this method returns. By then setPtrHandler below
        // has installed the handler whose onRefreshBegin it triggers.
        refreshViewFrame.post(new Runnable() {
            @Override
            public void run() {
                refreshViewFrame.autoRefresh();
            }
        });
        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                Logger.i("SkillSerivceItemFragment refresh data");
                // The old rows are cleared and the adapter is told right away, so stale items
                // vanish before the new page arrives; pageNo goes back to 0 for later load-more
                // offsets.
                omsSkus.clear();
                if(adapter!=null) adapter.onDataChanged(omsSkus);
                pageNo=0;
                // The sign is the MD5 of the timestamp joined to a fixed suffix, and both are sent
                // as query parameters with the request.
                String timestamp=System.currentTimeMillis()+"";
                String sign= Md5Code.createMd5Code(timestamp+"SIGN_SALT_PLACEHOLDER");
                // The filter is JSON embedded in the path: status 8, safe rank below the limit,
                // module 229, category equal to the item id, sale status 0, and the store's school
                // equal to schoolId, ordered by sales and then add time. For example, safeRank
                // "10", category 5 and school 3 give "\"and_<_safeRank\":10",
                // "\"and_=_categoryFirst\":5" and "\"and_=_storerCode.udf4\":3".
                String url="http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":229,\"and_=_categoryFirst\":PARAM2, \"and_=_saleStatus\":0,\"and_=_storerCode.udf4\":PARAM3}/orderBy/{\"sellQty\":\"desc\",\"addTime\":\"desc\"}"
                        .replace("PARAM1",safeRank)
                        .replace("PARAM2", ""+dictItem.getId()+"")
                        .replace("PARAM3", ""+schoolId+"");

                // For category id 260 the query drops the category filter and sorts only by add
                // time; the other filters stay the same.
                if(dictItem.getId()==260){
                    url="http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":229,\"and_=_saleStatus\":0,\"and_=_storerCode.udf4\":PARAM2}/orderBy/{\"addTime\":\"desc\"}"
                            .replace("PARAM1",safeRank)
                            .replace("PARAM2", ""+schoolId);
                }
                Logger.i("获取技能场服务 url:"+url);
                // A refresh always starts at Constant.COMMON_START_INDEX instead of an offset
                // computed from pageNo.
                OkHttpUtils
                        .get()
                        .url(url)
                        .addParams("sign",sign)
                        .addParams("timestamp",timestamp)
                        .addParams("startIndex", Constant.COMMON_START_INDEX+"")
                        .addParams("pageSize",Constant.COMMON_PAGE_SIZE+"")
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                // The list returned by parseResponse, or null, is what onResponse
                                // receives as its Object argument.
                                return parseResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Both indicators are stopped so the list is usable again, and
                                // passing true leaves load-more available for a retry.
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(context,"网络错误，请稍后重试！",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                // A null or empty page means the server returned no rows. The "no
                                // services" toast appears only while the fragment is visible.
                                List<OmsSku> pageData = (List<OmsSku>) response;
                                if(pageData!=null&&pageData.size()>0){
                                    omsSkus.addAll(pageData);
                                    // The first non-empty page creates the adapter over omsSkus
                                    // itself, so later pages only need onDataChanged with the same
                                    // list.
                                    if(adapter==null){
                                        adapter=new SkillServiceItemAdapter(getContext(),omsSkus);
                                        listView.setAdapter(adapter);
                                    }else{
                                        adapter.onDataChanged(omsSkus);
                                    }
                                }else{
                                    if(isVisible)
                                        Toast.makeText(context,"暂无服务",Toast.LENGTH_SHORT).show();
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
                // The page number goes up before the offset below is computed. The first load-more
                // after a refresh asks for startIndex COMMON_PAGE_SIZE * 1.
                pageNo++;
                String timestamp=System.currentTimeMillis()+"";
                String sign= Md5Code.createMd5Code(timestamp+"SIGN_SALT_PLACEHOLDER");
                String url="http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":229,\"and_=_categoryFirst\":PARAM2, \"and_=_saleStatus\":0,\"and_=_storerCode.udf4\":PARAM3}/orderBy/{\"sellQty\":\"desc\",\"addTime\":\"desc\"}"
                        .replace("PARAM1",safeRank)
                        .replace("PARAM2", ""+dictItem.getId()+"")
                        .replace("PARAM3", ""+schoolId+"");
                if(dictItem.getId()==260){
                    url="http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":229,\"and_=_saleStatus\":0,\"and_=_storerCode.udf4\":PARAM2}/orderBy/{\"addTime\":\"desc\"}"
                            .replace("PARAM1",safeRank)
                            .replace("PARAM2", ""+schoolId);
                }
                Logger.i("获取技能场服务 url:"+url);
                OkHttpUtils
                        .get()
                        .url(url)
                        .addParams("sign",sign)
                        .addParams("timestamp",timestamp)
                        .addParams("startIndex", (Constant.COMMON_PAGE_SIZE*pageNo)+"")
                        .addParams("pageSize",Constant.COMMON_PAGE_SIZE+"")
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                return parseResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // The page number is rolled back so the next load-more asks for
                                // the same page again instead of skipping it.
                                pageNo--;
                                refreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(context,"网络错误，请稍后重试！",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                List<OmsSku> pageData = (List<OmsSku>) response;
                                if(pageData!=null&&pageData.size()>0){
                                    omsSkus.addAll(pageData);
                                    if(adapter==null){
                                        adapter=new SkillServiceItemAdapter(getContext(),omsSkus);
                                        listView.setAdapter(adapter);
                                    }else{
                                        adapter.onDataChanged(omsSkus);
                                    }
                                    // A non-empty page passes true, so more pages may still be
                                    // requested.
                                    refreshViewFrame.loadMoreComplete(true);
                                }else{
                                    // An empty or null page passes false, telling the frame there
                                    // is no more data to load.
                                    refreshViewFrame.loadMoreComplete(false);
                                }
                            }
                        });
            }
        });

        // Load-more is turned on, and so is triggering it automatically, once the handlers above
        // are in place.
        refreshViewFrame.setLoadMoreEnable(true);
        refreshViewFrame.setAutoLoadMoreEnable(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //直接跳转到服务详情
                Intent intent=new Intent(getContext(),SkillServiceDetailActivity.class);
                // The tapped OmsSku is passed whole under this string key, cast to Serializable;
                // the position indexes omsSkus directly because the adapter is built on the same
                // list.
                intent.putExtra("SkillServiceDetailActivity.SKILL_SERVICE_NAME",(Serializable) omsSkus.get(position));
                startActivity(intent);
            }
        });

    }

    /**
     * Reads and trims the body, parses it with Gson into OmsSkuServer, and returns its page data
     * only when it has at least one entry, otherwise null. Any exception during reading or parsing
     * is printed and rethrown as a RuntimeException, so the request fails instead of returning
     * null.
     */
    private Object parseResponse(Response response) {
        try {
            String result=response.body().string().trim();
            Logger.i("获取技能场服务返回值："+result);
            OmsSkuServer omsSkuServer = new Gson().fromJson(result, OmsSkuServer.class);
            if(omsSkuServer!=null&&omsSkuServer.getPageData().size()>0)
                return omsSkuServer.getPageData();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return null;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener throws, so this fragment can
        // only live in such an activity.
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
        // Clearing isLoaded stops onLoginEvent from starting a refresh after the fragment has been
        // detached.
        isLoaded=false;
    }

    @Override
    protected void loadData() {
        // isLoaded is set before the handlers are installed, so a login event from this point on
        // can refresh the list.
        isLoaded=true;
        initEvents();
    }

    @Override
    public void onDestroy() {
        // Balances the registration made in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event){ // reload the list after a successful login
        Logger.i("SkillSerivceItemFragment收到登录信息："+event.getStatus());
        // Only status 0 counts, and only after loadData has run, because refreshViewFrame's
        // handler exists only once initEvents has set it. autoRefresh then runs onRefreshBegin,
        // which reloads from the first page.
        if(event.getStatus()==0&&isLoaded){
            refreshViewFrame.post(new Runnable() {
                @Override
                public void run() {
                    refreshViewFrame.autoRefresh();
                }
            });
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
