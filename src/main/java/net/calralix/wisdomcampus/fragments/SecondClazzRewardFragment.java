/*
 * Shows the logged-in user's activity score records in a paged pull-to-refresh ListView, and loads
 * nothing until loadData is called. onCreateView only inflates the layout and finds the list and
 * the frame. The adapter, refresh handler and load-more listener are wired in initEvents, which
 * runs from loadData, so loadData has to come after onCreateView. A refresh resets pageNo and
 * replaces the shared models list with the first page, and each load-more raises pageNo and
 * appends the next page. Records are parsed straight into SocietyActivityScore objects, newest
 * first by addTime.
 */
package net.calralix.wisdomcampus.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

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

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.SecondClazzRewardAdapter;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.community.SocietyActivityScore;
import net.calralix.wisdomcampus.model.community.SocietyActivityScoreModel;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The list is built from the inherited loadData hook instead of from onCreateView, and the hosting
 * activity must implement OnFragmentInteractionListener or onAttach throws.
 */
public class SecondClazzRewardFragment  extends BaseLazyLoadFragment{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Host activity taken in onCreate and passed to the adapter, so it is null before onCreate has
     * run.
     */
    private Context context;
    private ListView listView;
    /**
     * Score records shared with the adapter: a refresh clears and refills the list, and a
     * load-more appends to it.
     */
    private List<SocietyActivityScore> models = new ArrayList<>();
    private SecondClazzRewardAdapter adapter;
    private PtrClassicFrameLayout refreshViewFrame;
    /**
     * Zero-based page counter: set to 0 on refresh, raised before each load-more and lowered when
     * that request fails, giving startIndex = COMMON_PAGE_SIZE * pageNo.
     */
    private int pageNo = 0;

    public SecondClazzRewardFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SecondClazzRewardFragment.
     */
    public static SecondClazzRewardFragment newInstance(String param1, String param2) {
        // The factory stores the values in the arguments bundle so that they come back when the
        // framework recreates the fragment through the empty constructor.
        SecondClazzRewardFragment fragment = new SecondClazzRewardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments bundle, which happens when the bare constructor is used, both params
        // remain null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_second_clazz_reward, container, false);

        // No events are wired here; listView and refreshViewFrame only get their adapter and
        // handlers once loadData runs initEvents, so the list stays empty until then.
        initViews(view);

        return view;
    }

    private void initViews(View view){
        listView = (ListView) view.findViewById(R.id.list_view);
        refreshViewFrame = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_view_frame);
    }


    /**
     * Passes a URI on to the host activity, and is a no-op after onDetach has cleared the
     * listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface is rejected at attach time with a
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
        // Clearing the reference stops calls into an activity the fragment has left.
        mListener = null;
    }

    /**
     * Starts the first load by running initEvents; each call builds a new adapter, registers the
     * handlers again and posts another auto refresh.
     */
    @Override
    protected void loadData() {
        //数据在这里开始加载
        initEvents();
    }

    /**
     * Relies on listView and refreshViewFrame having been assigned by initViews, so it works only
     * after onCreateView. It first sets the inherited isLoaded flag, then wires the adapter, the
     * delayed auto refresh, the refresh handler and load-more.
     */
    private void initEvents() {
        isLoaded = true;
        // The adapter is given the same models list the callbacks later change, and is told of
        // each change through onDataChanged.
        adapter = new SecondClazzRewardAdapter(models, context);
        listView.setAdapter(adapter);
        // Row taps are registered with an empty handler, so tapping a score record has no effect.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        //这行代码的作用是头部一进来的时候就处于loading状态
        refreshViewFrame.postDelayed(new Runnable() {
            // Runs 150 ms after setup and calls autoRefresh, which starts the first request
            // through the refresh handler registered below.
            @Override
            public void run() {
                refreshViewFrame.autoRefresh();
            }
        }, 150);
        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting the counter makes the next load-more ask for startIndex
                // COMMON_PAGE_SIZE.
                pageNo = 0;

                // The path carries a JSON filter on userId alone and a newest-first ordering on
                // addTime; PARAM1 is a literal marker replaced on the next line.
                String url = "http://203.0.113.10/wds-zhxy-appServer/" +
                        "core/SocietyActivityScore/page/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}/orderBy/{\"addTime\":\"desc\"}";
                // A logged-in user is required here, and its service id is inserted as-is into the
                // filter.
                url = url.replace("PARAM1", LoginCheck.getLoginedUser().getServiceId());

                // One millisecond timestamp string feeds both the timestamp parameter and the
                // sign, so the server can recompute the same digest.
                String timestamp = "" + new Date().getTime();
                // The access token is sent encrypted, with each '%' of the encrypted text changed
                // to '-'.
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");

                // The sign is the MD5 of timestamp, raw access token and a fixed suffix,
                // concatenated in that order; the unencrypted token goes into the hash even though
                // the encrypted one is sent.
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() +
                        "YOUR_SIGN_SALT");

                Logger.i("获取我参加的活动：" + url);
                // A refresh always requests from the constant start index with one page size,
                // independent of pageNo.
                OkHttpUtils.get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("accessToken", accessToken)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", "" + Constant.COMMON_START_INDEX)
                        .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                // Produces the value handed to onResponse: a list of score
                                // records, or null.
                                List<SocietyActivityScore> list = new ArrayList<>();
                                Gson gson = new Gson();

                                // The body is read once into a trimmed string, since an OkHttp
                                // response body cannot be consumed twice.
                                String json = response.body().string().trim();
                                if (!StringUtils.isNullOrEmpty(json)) {
                                    Logger.i(json);
                                    SocietyActivityScoreModel model = gson.fromJson(json, SocietyActivityScoreModel.class);
                                    // Both an empty body and an empty pageData end in return null,
                                    // not in an empty list.
                                    if (model != null && model.getPageData().size() > 0) {
                                        //获取社团活动成功
                                        for (SocietyActivityScore user : model.getPageData()) {
                                            // Records are copied into the list unchanged; unlike
                                            // the check-in list, no conversion step is applied.
                                            list.add(user);
                                        }
                                        return list;
                                    }
                                }

                                return null;
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // On a failed refresh the existing rows stay in models; only the
                                // header is closed, and true keeps load-more available.
                                e.printStackTrace();
                                refreshViewFrame.refreshComplete();
                                //这行代码说明：传入true表示，在你请求列表数据后，还有数据可继续分页
                                //这个一定要与加载更多的回调区分开来啊
                                refreshViewFrame.loadMoreComplete(true);
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                List<SocietyActivityScore> list = (List<SocietyActivityScore>) response;
                                // Clearing before the check means a refresh with no data leaves an
                                // empty list rather than the previous rows.
                                models.clear();
                                if (list != null && list.size() > 0) {
                                    models.addAll(list);
                                }
                                adapter.onDataChanged(models);
                                refreshViewFrame.refreshComplete();
                                //这行代码说明：传入true表示，在你请求列表数据后，还有数据可继续分页
                                //这个一定要与加载更多的回调区分开来啊
                                refreshViewFrame.loadMoreComplete(true);
                            }
                        });
            }
        });



        //设置是否允许加载更多
        refreshViewFrame.setLoadMoreEnable(true);
        //设置自动加载更多
        refreshViewFrame.setAutoLoadMoreEnable(true);

        //加载更多监听
        refreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Raised before the request is built; with a page size of 20, the first load-more
                // after a refresh sends startIndex 20 and the next sends 40.
                pageNo++;

                String url = "http://203.0.113.10/wds-zhxy-appServer/" +
                        "core/SocietyActivityScore/page/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}/orderBy/{\"addTime\":\"desc\"}";
                url = url.replace("PARAM1", LoginCheck.getLoginedUser().getServiceId());

                String timestamp = "" + new Date().getTime();
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");

                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() +
                        "YOUR_SIGN_SALT");

                Logger.i("获取我参加的活动：" + url);
                // Identical signed request to the refresh apart from startIndex, which here is
                // COMMON_PAGE_SIZE * pageNo.
                OkHttpUtils.get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("accessToken", accessToken)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", "" + Constant.COMMON_PAGE_SIZE * pageNo)
                        .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                List<SocietyActivityScore> list = new ArrayList<>();
                                Gson gson = new Gson();

                                String json = response.body().string().trim();
                                if (!StringUtils.isNullOrEmpty(json)) {
                                    Logger.i(json);
                                    SocietyActivityScoreModel model = gson.fromJson(json, SocietyActivityScoreModel.class);
                                    // Same rule as the refresh parser: a missing body or an empty
                                    // pageData yields null.
                                    if (model != null && model.getPageData().size() > 0) {
                                        //获取社团活动成功
                                        for (SocietyActivityScore user : model.getPageData()) {
                                            list.add(user);
                                        }
                                        return list;
                                    }
                                }

                                return null;
                            }

                            // Lowering pageNo on failure makes the next load-more request the same
                            // startIndex again, and loadMoreComplete(true) keeps paging enabled
                            // for that retry.
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                //上拉加载失败
                                pageNo--;
                                e.printStackTrace();
                                refreshViewFrame.loadMoreComplete(true);
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                // A non-empty page is appended and shown, and true keeps paging
                                // on; a null or empty page passes false, so the frame stops
                                // offering more, while pageNo stays raised until the next refresh.
                                List<SocietyActivityScore> list = (List<SocietyActivityScore>) response;
                                if (list != null && list.size() > 0) {
                                    models.addAll(list);
                                    adapter.onDataChanged(models);
                                    refreshViewFrame.loadMoreComplete(true);
                                } else { //如果没有获取到数据，则
                                    refreshViewFrame.loadMoreComplete(false);
                                }
                            }
                        });
            }
        });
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
