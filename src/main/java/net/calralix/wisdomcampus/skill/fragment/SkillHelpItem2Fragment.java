/*
 * Shows a pull-to-refresh, auto-paging list of OmsSku records for one category item, fetched with
 * signed HTTP GET requests, and opens a detail screen when a row is tapped. newInstance packs a
 * DictItem and a string into the arguments, onCreate unpacks them, and onCreateView finds the
 * views before initEvents wires the handlers and schedules the first refresh. Refresh and
 * load-more share the omsSkus list, the pageNo counter and the lazily created adapter, build the
 * same filtered search URL, and decode replies through parseResponse. The hosting context must
 * implement OnFragmentInteractionListener or attaching throws.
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
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.SkillHelpDetailActivity;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SafeRankDegreeManager;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.SafeRankDegree;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.model.skill.OmsSkuServer;
import net.calralix.wisdomcampus.skill.adapter.SkillHelpItem2Adapter;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;

import okhttp3.Call;
import okhttp3.Response;

public class SkillHelpItem2Fragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Category used to filter the search; both request handlers call dictItem.getId(), so the
     * arguments must have supplied it before the first refresh runs.
     */
    private DictItem dictItem;
    private String mParam2;
    private Context context;
    private PtrClassicFrameLayout refreshViewFrame; //下拉刷新
    private ListView listView;
    private SkillHelpItem2Adapter adapter;
    /**
     * Backing list shared with the adapter: refresh clears it, both callbacks append to it, and
     * item clicks index into it by position, so it must always hold exactly what the list view
     * shows.
     */
    private List<OmsSku> omsSkus = new ArrayList<>();
    /**
     * Zero-based page index; load-more increments it before requesting, its error callback
     * decrements it so the same page is retried, and refresh resets it to 0.
     */
    private int pageNo = 0; //页码
    private OnFragmentInteractionListener mListener;

    public SkillHelpItem2Fragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SkillHelpItem2Fragment.
     */
    public static SkillHelpItem2Fragment newInstance(DictItem param1, String param2) {
        // The DictItem is stored as a Serializable argument so the fragment can rebuild it from
        // its arguments if it is recreated.
        SkillHelpItem2Fragment fragment = new SkillHelpItem2Fragment();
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
            // If no arguments were set, dictItem stays null and the later getId() calls in the
            // request handlers would throw.
            dictItem = (DictItem) getArguments().get(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Kept for toasts and the school id lookup in initEvents.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_skill_help_item2, container, false);
        // initViews must run first because initEvents dereferences refreshViewFrame and listView.
        initViews(view);
        initEvents();
        return view;
    }

    private void initViews(View view) {
        refreshViewFrame = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_view_frame);
        listView = (ListView) view.findViewById(R.id.list_view);
    }

    private void initEvents() {
        // Read once when the view is built and captured as a final into both handlers, so a later
        // change of school only applies after the view is recreated.
        final int schoolId = LoginCheck.getMarketSelectedSchoolId(context);  //选中的学校id
        SafeRankDegree degree = SafeRankDegreeManager.getInstance().queryByResourceName("OmsSku");

        // Defaults to "10" when no safety rank setting exists for OmsSku; the value becomes a
        // strict "<" bound on safeRank in the query, so a pass line of 10 keeps only records whose
        // safeRank is below 10.
        String passLineTmp = "10";
        //查询安全等级配置
        if (degree != null) {
            passLineTmp = degree.getPassLine() + "";
        }
        final String passLine = passLineTmp;
        // Posting defers autoRefresh until the frame has been laid out; since it runs after this
        // method returns, the handler set below is already in place when the refresh starts.
        refreshViewFrame.post(new Runnable() {
            @Override
            public void run() {
                refreshViewFrame.autoRefresh();
            }
        });
        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Emptying the shared list and notifying the adapter clears the visible rows
                // before the new request is sent.
                omsSkus.clear();
                if (adapter != null) {
                    adapter.onDataChanged(omsSkus);
                }
                pageNo = 0;   //重置页码
                // The sign is the MD5 of the millisecond timestamp followed by a fixed suffix;
                // both are sent as query parameters.
                String timestamp = new Date().getTime() + "";
                String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
                // The path embeds a JSON filter whose PARAM placeholders are filled with plain
                // String.replace; for example, passLine "10", item id 12 and school 5 give
                // safeRank < 10, categoryFirst 12 and storerCode.udf4 5.
                String url = "http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":230,\"and_=_categoryFirst\":PARAM2, \"and_=_saleStatus\":0,\"and_=_storerCode.udf4\":PARAM3}/orderBy/{\"addTime\":\"desc\"}";
                // For id 275 the categoryFirst condition is dropped, and this URL has only two
                // placeholders, so the school id goes into PARAM2.
                if (dictItem.getId() == 275) { //不按分类筛选
                    url = "http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":230,\"and_=_saleStatus\":0,\"and_=_storerCode.udf4\":PARAM2}/orderBy/{\"addTime\":\"desc\"}";
                    url = url.replace("PARAM1", passLine).replace("PARAM2", schoolId + "");
                } else {
                    url = url.replace("PARAM1", passLine).replace("PARAM2", dictItem.getId() + "").replace("PARAM3", schoolId + "");
                }
                Logger.i("获取技能场服务 url:" + url);
                // The first page starts at Constant.COMMON_START_INDEX rather than at a value
                // computed from pageNo.
                OkHttpUtils.get()
                    .url(url)
                    .addParams("sign", sign)
                    .addParams("timestamp", timestamp)
                    .addParams("startIndex", Constant.COMMON_START_INDEX + "")
                    .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                    .build()
                    .execute(new Callback() {
                        // Whatever parseResponse returns is handed to onResponse, and an exception
                        // it throws is reported through onError.
                        @Override
                        public Object parseNetworkResponse(Response response, int id)
                            throws Exception {
                            return parseResponse(response);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Both the refresh and load-more indicators are ended so the frame
                            // does not stay in a loading state after a failure.
                            refreshViewFrame.refreshComplete();
                            refreshViewFrame.loadMoreComplete(true);
                            Toast.makeText(context, "网络错误，请稍后重试！",
                                Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            List<OmsSku> list = (List<OmsSku>) response;
                            // A null or empty result leaves the list empty but still ends
                            // load-more with true, so paging stays enabled.
                            if (list != null && list.size() > 0) {
                                omsSkus.addAll(list);
                                if (adapter == null) {
                                    // The adapter is created on the first non-empty result and
                                    // wraps the shared list; later results only notify it.
                                    adapter = new SkillHelpItem2Adapter(getContext(), omsSkus);
                                    listView.setAdapter(adapter);
                                } else {
                                    adapter.onDataChanged(omsSkus);
                                }
                            }
                            refreshViewFrame.refreshComplete();
                            refreshViewFrame.loadMoreComplete(true);
                        }
                    });
            }
        });

        //加载更多监听
        refreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                //加载更多
                pageNo++;
                // Load-more signs its request the same way, with a fresh timestamp.
                String timestamp = new Date().getTime() + "";
                String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
                String url = "http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":230,\"and_=_categoryFirst\":PARAM2, \"and_=_saleStatus\":0,\"and_=_storerCode.udf4\":PARAM3}/orderBy/{\"addTime\":\"desc\"}";
                if (dictItem.getId() == 275) { //不按分类筛选
                    url = "http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":230,\"and_=_saleStatus\":0,\"and_=_storerCode.udf4\":PARAM2}/orderBy/{\"addTime\":\"desc\"}";
                    url = url.replace("PARAM1", passLine).replace("PARAM2", schoolId + "");
                } else {
                    url = url.replace("PARAM1", passLine).replace("PARAM2", dictItem.getId() + "").replace("PARAM3", schoolId + "");
                }
                Logger.i("获取技能场服务 url:" + url);
                // The offset is pageSize times pageNo; with a page size of 10, the second
                // load-more (pageNo 2) asks for records from index 20.
                OkHttpUtils.get()
                    .url(url)
                    .addParams("sign", sign)
                    .addParams("timestamp", timestamp)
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
                            // Rolling back the counter makes the next load-more request the same
                            // page again.
                            pageNo--;
                            refreshViewFrame.loadMoreComplete(true);
                            Toast.makeText(context, "网络错误，请稍后重试！",
                                Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            List<OmsSku> list = (List<OmsSku>) response;
                            if (list != null && list.size() > 0) {
                                omsSkus.addAll(list);
                                if (adapter == null) {
                                    adapter = new SkillHelpItem2Adapter(getContext(), omsSkus);
                                    listView.setAdapter(adapter);
                                } else {
                                    adapter.onDataChanged(omsSkus);
                                }
                                // True keeps load-more enabled; the false below tells the frame an
                                // empty page means there is no more data.
                                refreshViewFrame.loadMoreComplete(true);
                            } else {
                                //无数据
                                refreshViewFrame.loadMoreComplete(false);
                            }
                        }
                    });
            }
        });
        //是否启用自动加载更多的功能，当listview或scrollview滑动到底部的时候，会自动调用loadmore的监听函数。
        refreshViewFrame.setLoadMoreEnable(true);
        // Automatic load-more calls loadMore when the list is scrolled to the bottom.
        refreshViewFrame.setAutoLoadMoreEnable(true);

        //列表点击实现事件方法
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes omsSkus directly; no header views are added to this list
                // view, so the two stay aligned.
                OmsSku rec = omsSkus.get(position);
                Intent intent = new Intent(getContext(), SkillHelpDetailActivity.class);
                // The record is passed as a Serializable extra under the key OMS_SKU_NAME.
                intent.putExtra("OMS_SKU_NAME", (Serializable) rec);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the body as a trimmed string, parses it with Gson into OmsSkuServer, and returns its
     * page data only when that list is non-empty; any exception, including a null page list, is
     * rethrown as a RuntimeException so the caller's onError runs.
     */
    private Object parseResponse(Response response) {
        try {
            String json = response.body().string().trim();
            Logger.i("获取技能场帮助返回值：" + json);
            Gson googleJson = new Gson();
            OmsSkuServer skuServer = googleJson.fromJson(json, OmsSkuServer.class);
            if (skuServer != null && skuServer.getPageData().size() > 0) {
                return skuServer.getPageData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        // Null marks an empty page or a null parse result; both onResponse handlers treat it the
        // same as an empty list.
        return null;
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        // Does nothing once onDetach has cleared the listener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context makes attachment fail with a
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
        // Dropping the reference stops callbacks to a host the fragment is no longer attached to.
        mListener = null;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }
}
