/*
 * Shows a pull-to-refresh, auto-paging list of skill-help items for one category, the DictItem
 * passed in through newInstance. loadData calls initEvents, which reads the school id and the pass
 * line once, registers the refresh and load-more handlers, then triggers an automatic refresh.
 * Refresh empties omsSkus, resets pageNo and fetches the first page; load-more increments pageNo
 * and appends the next page. Both paths parse replies through parseResponse and feed the one list
 * the adapter shows. Tapping a row opens the detail activity for that item.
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

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.SkillHelpDetailActivity;
import net.calralix.wisdomcampus.adapter.SkillHelpItemAdapter;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SafeRankDegreeManager;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.SafeRankDegree;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.model.skill.OmsSkuServer;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;

import okhttp3.Call;
import okhttp3.Response;

public class SkillHelpItemFragment extends BaseLazyLoadFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * The category this page lists. Its id selects the query shape and fills the category filter.
     */
    private DictItem dictItem;
    private String mParam2;

    private ListView listView;
    private PtrClassicFrameLayout refreshViewFrame;
    private SkillHelpItemAdapter adapter;
    private Context context;

    /**
     * Zero-based index of the last page requested. Refresh resets it, and each load-more
     * increments it before building startIndex.
     */
    private int pageNo = 0;

    /**
     * The single list shown by the adapter. Both callbacks add to it and the item click reads from
     * it, so a row position is an index into it.
     */
    private List<OmsSku> omsSkus = new ArrayList<>();

    private OnFragmentInteractionListener mListener;

    public SkillHelpItemFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SkillHelpItemFragment.
     */
    public static SkillHelpItemFragment newInstance(DictItem param1, String param2) {
        SkillHelpItemFragment fragment = new SkillHelpItemFragment();
        Bundle args = new Bundle();
        // Stored as Serializable, so DictItem has to implement Serializable for the bundle to hold
        // it.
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

        context = getActivity();
    }

    @Override
    protected void loadData() {
        initEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_skill_help_item, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        refreshViewFrame = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_view_frame);
        listView = (ListView) view.findViewById(R.id.list_view);
    }

    private void initEvents() {
        // Read once here and captured by both handlers, so every later refresh and load-more uses
        // this value.
        final int schoolId = LoginCheck.getMarketSelectedSchoolId(context);
        isLoaded = true;
        SafeRankDegree srd = SafeRankDegreeManager.getInstance().queryByResourceName("OmsSku");
        // The pass line comes from the stored rank record for this resource and falls back to "10"
        // when no record exists. It fills the safeRank bound in the query.
        String passLevel = null == srd ? "10" : srd.getPassLine() + "";
        final String passLine = passLevel;
        // Posted, so it runs after this method returns, when the refresh handler below is already
        // registered.
        refreshViewFrame.post(new Runnable() {
            @Override
            public void run() {
                refreshViewFrame.autoRefresh();
            }
        });

        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Clears the list and tells the adapter before fetching, so old rows disappear
                // while the first page loads; pageNo restarts at 0 to match.
                omsSkus.clear();
                if (adapter != null) adapter.onDataChanged(omsSkus);
                pageNo = 0;
                long timestamp = new Date().getTime();
                // The signature is the MD5 of the current millisecond timestamp plus a fixed
                // suffix. The same timestamp is sent as a parameter next to it.
                String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
                String url;
                // Category 275 is queried without a category filter
                if (dictItem.getId() == 275) {
                    // Placeholders are swapped by plain string replace. For example, passLine "10"
                    // and schoolId 5 put 10 where PARAM1 was and 5 where PARAM2 was inside the
                    // JSON filter.
                    url = "http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":230,\"and_=_saleStatus\":0,\"and_=_storerCode.udf4\":PARAM2}/orderBy/{\"addTime\":\"desc\"}"
                            .replace("PARAM1", passLine)
                            .replace("PARAM2", schoolId + "");
                } else {
                    // Three placeholders take the pass line, the category id and the school id, in
                    // that order. No placeholder name contains another, so the order of the
                    // replace calls does not matter.
                    url = "http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":230,\"and_=_categoryFirst\":PARAM2, \"and_=_saleStatus\":0,\"and_=_storerCode.udf4\":PARAM3}/orderBy/{\"addTime\":\"desc\"}"
                            .replace("PARAM1", passLine)
                            .replace("PARAM2", dictItem.getId() + "")
                            .replace("PARAM3", schoolId + "");
                }

                Logger.i("获取技能场服务 url:"+url);
                // The first page always starts at COMMON_START_INDEX and asks for COMMON_PAGE_SIZE
                // items.
                OkHttpUtils.get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp + "")
                        .addParams("startIndex", Constant.COMMON_START_INDEX + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                // parseResponse turns the body into the item list, or into null
                                // when the page is empty.
                                return parseResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // On failure, both the refresh and load-more indicators are
                                // stopped so the user can pull again.
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                List<OmsSku> list = (List<OmsSku>) response;

                                if (null != list && list.size() > 0) {
                                    omsSkus.addAll(list);

                                    // The adapter is created on the first non-empty reply and
                                    // reused after that, always over the same omsSkus list.
                                    if (adapter == null) {
                                        adapter = new SkillHelpItemAdapter(getContext(), omsSkus);
                                        listView.setAdapter(adapter);
                                    } else {
                                        adapter.onDataChanged(omsSkus);
                                    }
                                } else {
                                    // The empty-result toast shows only while this page is
                                    // visible, so pages loaded while offscreen stay quiet.
                                    if (isVisible)
                                        Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
                                }
                                // Refresh ends either way. Passing true re-enables paging even if
                                // an earlier load-more had reported the end of the list.
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                            }
                        });
            }
        });

        refreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Incremented before the request so startIndex points at the next page.
                pageNo++;
                long timestamp = new Date().getTime();
                String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
                String url;
                // Category 275 is queried without a category filter
                if (dictItem.getId() == 275) {
                    url = "http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":230,\"and_=_saleStatus\":0,\"and_=_storerCode.udf4\":PARAM2}/orderBy/{\"addTime\":\"desc\"}"
                            .replace("PARAM1", passLine)
                            .replace("PARAM2", schoolId + "");
                } else {
                    url = "http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":230,\"and_=_categoryFirst\":PARAM2, \"and_=_saleStatus\":0,\"and_=_storerCode.udf4\":PARAM3}/orderBy/{\"addTime\":\"desc\"}"
                            .replace("PARAM1", passLine)
                            .replace("PARAM2", dictItem.getId() + "")
                            .replace("PARAM3", schoolId + "");
                }

                Logger.i("获取技能场服务 url:"+url);
                // startIndex is the page size times pageNo. With a page size of 10, the second
                // load-more (pageNo 2) asks from index 20.
                OkHttpUtils.get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp + "")
                        .addParams("startIndex", (Constant.COMMON_PAGE_SIZE * pageNo) + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                return parseResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Undoes the increment so the next load-more asks for the same
                                // page again.
                                pageNo--;
                                refreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                List<OmsSku> list = (List<OmsSku>) response;

                                if (null != list && list.size() > 0) {
                                    // A non-empty page is appended and reported with true, which
                                    // keeps paging enabled.
                                    omsSkus.addAll(list);
                                    if (adapter == null) {
                                        adapter = new SkillHelpItemAdapter(getContext(), omsSkus);
                                        listView.setAdapter(adapter);
                                    } else {
                                        adapter.onDataChanged(omsSkus);
                                    }
                                    refreshViewFrame.loadMoreComplete(true); //加载完成
                                } else {
                                    // An empty page passes false, telling the layout there is
                                    // nothing more to load; pageNo keeps its incremented value.
                                    refreshViewFrame.loadMoreComplete(false); //加载完成
                                }
                            }
                        });
            }
        });

        // Both paging flags are turned on so reaching the end of the list calls loadMore by
        // itself.
        refreshViewFrame.setLoadMoreEnable(true);
        refreshViewFrame.setAutoLoadMoreEnable(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), SkillHelpDetailActivity.class);
                // The row position is used directly as an index into omsSkus, and the item is cast
                // to Serializable so it can travel as an intent extra.
                intent.putExtra("OMS_SKU_NAME", (Serializable) omsSkus.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * 解析服务返回的数据
     */
    private Object parseResponse(Response response) {
        try {
            // Reads the whole body as text and trims it, then Gson parses it into the server
            // wrapper.
            String omsSkuServerStr = response.body().string().trim();

            Logger.i("获取技能场帮助返回值：" + omsSkuServerStr);
            Gson gson = new Gson();
            OmsSkuServer omsSkuServer = gson.fromJson(omsSkuServerStr, OmsSkuServer.class);
            // A missing wrapper or an empty pageData yields null, which the callbacks treat as no
            // items. A null pageData makes size() throw, which ends up in the catch below.
            if (null != omsSkuServer && omsSkuServer.getPageData().size() > 0) {
                return omsSkuServer.getPageData();
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any read or parse error is logged, then rethrown wrapped in a RuntimeException
            // instead of being returned.
            throw new RuntimeException(e);
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other host fails at attach time with a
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
        // Cleared on detach so the fragment keeps no reference to the activity afterwards.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
