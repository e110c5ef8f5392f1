/*
 * Shows a pull-to-refresh, load-more list of the current user's group activities, either those
 * joined or those collected, chosen by the type passed to newInstance. onCreate reads the
 * arguments and the user, and onCreateView only binds views. Listeners are wired only when the
 * lazy-load hook loadData calls initEvents, which also schedules the first automatic refresh.
 * Refresh and load more each build a URL for the type, sign the request with a timestamp and the
 * session token, and fetch through OkHttpUtils. They then parse the body into GroupActivityModel
 * lists and replace or append the shared activities list behind the adapter, while pageNo tracks
 * how far paging has gone.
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

import me.drakeet.materialdialog.MaterialDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.GroupActivityDetailActivity;
import net.calralix.wisdomcampus.activity.LoginActivity;
import net.calralix.wisdomcampus.adapter.GroupShowActivityAdapter;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.group.CircleActivity;
import net.calralix.wisdomcampus.model.group.CircleActivityUser;
import net.calralix.wisdomcampus.model.group.CircleActivityUserServer;
import net.calralix.wisdomcampus.model.group.GroupActivityModel;
import net.calralix.wisdomcampus.model.group.GroupActivityServer;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Use the {@link CommonMyActivityFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CommonMyActivityFragment extends BaseLazyLoadFragment {

    /**
     * Type codes stored in the arguments under ACTIVITY_TYPE; every switch in the refresh and
     * load-more paths picks its URL and parser by comparing activityType with these two values.
     */
    public static final int ACTIVITY_JOIN = 2;      //我参加的活动
    public static final int ACTIVITY_COLLECTION = 1;   //我收藏的活动（我关注的活动）

    // the fragment initialization parameters
    private static final String ACTIVITY_TYPE = "CommonMyActivityFragment_ITEM_TYPE";
    /**
     * Bundle key for the optional string argument that newInstance stores and onCreate reads into
     * mParam2.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Read from the arguments in onCreate; without arguments it stays 0, which matches neither
     * type code, so the switches leave the URL empty and parseNetworkResponse returns null.
     */
    private int activityType;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private Context mContext;   //上下文环境
    private ListView mListView;     //显示活动数据列表
    private GroupShowActivityAdapter mAdapter;
    private PtrClassicFrameLayout mRefreshViewFrame;    //下拉刷新加载更多布局，方便添加“下拉刷新”和“加载更多”功能
    /**
     * The one list instance handed to the adapter: refresh clears and refills it, load more
     * appends to it, and the item click handler indexes into it by list position, so it must stay
     * the same object.
     */
    private List<GroupActivityModel> activities = new ArrayList<>();
    /**
     * Taken from UserManager in onCreate; its service id is substituted into both request URLs, so
     * the requests expect a user to be present.
     */
    private User host;  //当前用户
    /**
     * Count of pages loaded after the first. Refresh sets it to 0, and load more increments it
     * before the request, then decrements it when the token is missing or the request fails, so a
     * failed attempt does not skip a page.
     */
    private int pageNo = 0; //页数，默认为0


    public CommonMyActivityFragment() {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment CommonMyActivityFragment.
     */
    public static CommonMyActivityFragment newInstance(int activityType, String param2) {
        // Arguments travel in a Bundle rather than constructor parameters so the framework can
        // restore them when it recreates the fragment through the empty constructor.
        CommonMyActivityFragment fragment = new CommonMyActivityFragment();
        Bundle args = new Bundle();
        args.putInt(ACTIVITY_TYPE, activityType);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            activityType = getArguments().getInt(ACTIVITY_TYPE);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The hosting activity serves as the context for dialogs, toasts, intents, the adapter and
        // preference reads in later callbacks.
        mContext = getActivity();

        host = UserManager.getInstance().getHost();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_common_my_activity, container, false);
        // Only looks up the views here; listeners and the first load wait for loadData.
        initViews(view);
        return view;
    }

    /**
     * 初始化控件对象
     */
    private void initViews(View view) {
        mRefreshViewFrame = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_view_frame);
        mListView = (ListView) view.findViewById(R.id.list_view);
    }

    /**
     * 初始化事件
     */
    private void initEvents() {
        // The first load starts from an autoRefresh posted 150 ms later, which runs the
        // onRefreshBegin handler registered just below; the handler is already set by the time the
        // post fires.
        mRefreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshViewFrame.autoRefresh();
            }
        }, 150);

        //下拉刷新事件监听
        mRefreshViewFrame.setPtrHandler(new PtrDefaultHandler() {

            // Reloads from the start and replaces the list. Joined activities fill PARAM1 with the
            // user's service id, while collected ones fill PARAM1 with the stored safe rank and
            // PARAM2 with the service id.
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                //刷新数据操作
                pageNo = 0;     //从第0页开始加载数据
                String url = "";
                switch (activityType) {
                    case ACTIVITY_JOIN:
                        url = "http://203.0.113.10/wds-zhxy-appServer/core/CircleActivityUser/page/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}".replace("PARAM1", host.getServiceId());
                        break;
                    case ACTIVITY_COLLECTION:
                        // Reads the rank threshold from the named preference file, falling back to
                        // "1.0" when nothing was saved; it is inserted unquoted into the JSON
                        // filter, so it has to be a numeric string.
                        String examineDgree = SharedPreferenceUtils.getString(mContext, "FILE_SAFE_RANK_DEGREE", "CircleDynamic", "1.0");
                        url = "http://203.0.113.10/wds-zhxy-appServer/core/CircleActivity/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_like_likeUser\":\"PARAM2\"}/orderBy/{\"addTime\":\"desc\"}".replace("PARAM1", examineDgree).replace("PARAM2", host.getServiceId());
                        break;
                }
                // Milliseconds since the epoch as text; the same value is sent as the timestamp
                // parameter and fed into the sign, so both must come from this one variable.
                String timeStamp = "" + new Date().getTime();
                //未登录状态、登录已过期情况下
                if (SessionManager.getInstance().getAccessToken() == null) {
                    // With no access token no request is sent: the dialog offers to open
                    // LoginActivity, and the refresh and load-more states are ended so the header
                    // does not stay spinning.
                    final MaterialDialog alert = new MaterialDialog(mContext);
                    alert.setTitle("提示").setMessage("登录信息过期，请重新登录")
                            .setCanceledOnTouchOutside(true)
                            .setPositiveButton("去登陆", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(mContext, LoginActivity.class));
                                    alert.dismiss();
                                }
                            }).setNegativeButton("暂不登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    }).show();

                    //取消刷新动画效果，并重置界面
                    mRefreshViewFrame.refreshComplete();
                    // Passing true keeps load more enabled after the aborted refresh.
                    mRefreshViewFrame.loadMoreComplete(true);
                    return;
                }

                // The token is sent encrypted rather than as stored in the session.
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken());
                // Every percent sign in the encrypted text becomes a hyphen before it is added as
                // a query parameter.
                accessToken = accessToken.replaceAll("%", "-");
                // The sign is the MD5 of the timestamp, the raw token and a fixed suffix
                // concatenated in that order, so it uses the unencrypted token, not the value sent
                // as accessToken.
                String sign = Md5Code.createMd5Code(timeStamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
                Logger.i("构建我参加的圈子活动url：" + url);
                Logger.i("构建我参加的活动sign：" + sign);
                Logger.i("构建我参加的活动timestamp：" + timeStamp);
                // A refresh always asks from Constant.COMMON_START_INDEX for one page of
                // Constant.COMMON_PAGE_SIZE items.
                OkHttpUtils.get().url(url)
                        .addParams("sign", sign)
                        .addParams("accessToken", accessToken)
                        .addParams("timestamp", timeStamp)
                        .addParams("startIndex", "" + Constant.COMMON_START_INDEX)
                        .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
                        .build().execute(new Callback() {

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // Picks the parser matching the URL built above; its return value becomes
                        // the Object handed to onResponse.
                        switch (activityType) {
                            case ACTIVITY_JOIN:
                                return parseJoinResponse(response);
                            case ACTIVITY_COLLECTION:
                                return parseCollectionResponse(response);
                            default:
                                break;
                        }
                        return null;
                    }

                    // Ends both refresh and load-more states and shows a network error toast; the
                    // list already shown is left unchanged.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        //服务器操作完成，刷新视图组件，取消刷新动画效果，并重置界面
                        mRefreshViewFrame.refreshComplete();
                        mRefreshViewFrame.loadMoreComplete(true);
                        Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // The cast holds because both parsers return a List of GroupActivityModel,
                        // and null when the type matched neither case.
                        List<GroupActivityModel> mList = (List<GroupActivityModel>) response;
                        Logger.i(activities + "," + mList);
                        // A null result, as from an unknown type, keeps the old entries and shows
                        // a no-data toast.
                        if (activities == null || mList == null) {
                            Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
                        } else {
                            //清空数据集合
                            activities.clear();
                            // Clearing and refilling the same list keeps the adapter bound to it,
                            // so a refresh returning 0 items empties what is displayed.
                            activities.addAll(mList);   //添加活动对象
                            // The adapter is created only when the first non-empty result arrives;
                            // after that every refresh notifies it, empty ones included.
                            if (activities != null && (activities.size() > 0 || mAdapter != null)) {   //若活动对象数目为0且列表尚未创建，则不更新列表
                                if (mAdapter == null) {     //首次进入页面，列表对象为空，进行适配器创建
                                    mAdapter = new GroupShowActivityAdapter(mContext, activities);
                                    mListView.setAdapter(mAdapter);    //设置ListView列表
                                } else {
                                    mAdapter.notifyDataSetChanged();    //提示适配器数据发生变化，进行刷新
                                }
                            }

                        }

                        //服务器操作完成，刷新视图组件，取消刷新动画效果，并重置界面
                        mRefreshViewFrame.refreshComplete();
                        // Runs after both branches so the spinner stops whether or not data
                        // arrived.
                        mRefreshViewFrame.loadMoreComplete(true);
                    }
                });
            }
        });

        //加载更多事件监听
        mRefreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void loadMore() {
                // Incremented before the request is built so startIndex points at the next page.
                pageNo++;   //加载数目自增
                //加载更多操作
                String url = "";
                switch (activityType) {
                    case ACTIVITY_JOIN:
                        url = "http://203.0.113.10/wds-zhxy-appServer/core/CircleActivityUser/page/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}".replace("PARAM1", host.getServiceId());
                        break;
                    case ACTIVITY_COLLECTION:
                        String examineDgree = SharedPreferenceUtils.getString(mContext, "FILE_SAFE_RANK_DEGREE", "CircleDynamic", "1.0");
                        url = "http://203.0.113.10/wds-zhxy-appServer/core/CircleActivity/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_like_likeUser\":\"PARAM2\"}/orderBy/{\"addTime\":\"desc\"}".replace("PARAM1", examineDgree).replace("PARAM2", host.getServiceId());       //收藏（关注）
                        break;
                }

                String timeStamp = "" + new Date().getTime();
                if (SessionManager.getInstance().getAccessToken() == null) {
                    // Undoes the increment because no request goes out, so the next attempt asks
                    // for the same page again.
                    pageNo--;
                    final MaterialDialog alert = new MaterialDialog(mContext);
                    alert.setTitle("提示").setMessage("登录信息过期，请重新登录")
                            .setCanceledOnTouchOutside(true)
                            .setPositiveButton("去登陆", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(mContext, LoginActivity.class));
                                    alert.dismiss();
                                }
                            }).setNegativeButton("暂不登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    }).show();

                    //取消刷新动画效果，并重置界面
                    mRefreshViewFrame.refreshComplete();
                    mRefreshViewFrame.loadMoreComplete(true);
                    return;
                }

                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken());
                accessToken = accessToken.replaceAll("%", "-");
                String sign = Md5Code.createMd5Code(timeStamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
                Logger.i("构建我参加的活动url：" + url);
                Logger.i("构建我参加的活动sign：" + sign);
                Logger.i("构建我参加的活动timestamp：" + timeStamp);
                // startIndex here is COMMON_PAGE_SIZE times pageNo; with a page size of 10, the
                // second load more after a refresh has pageNo 2 and asks from index 20.
                OkHttpUtils.get().url(url)
                        .addParams("sign", sign)
                        .addParams("accessToken", accessToken)
                        .addParams("timestamp", timeStamp)
                        .addParams("startIndex", "" + Constant.COMMON_PAGE_SIZE * pageNo)
                        .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
                        .build().execute(new Callback() {

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        switch (activityType) {
                            case ACTIVITY_JOIN:
                                return parseJoinResponse(response);
                            case ACTIVITY_COLLECTION:
                                return parseCollectionResponse(response);
                            default:
                                break;
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Undoes the increment so a retry requests the same range; only the
                        // load-more state is reset here.
                        pageNo--;
                        //服务器操作完成，刷新视图组件，取消刷新动画效果，并重置界面
                        mRefreshViewFrame.loadMoreComplete(true);
                        Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        final List<GroupActivityModel> mList = (List<GroupActivityModel>) response;
                        // A null or empty page is taken as the end of the data, and passing false
                        // tells the layout there is nothing more to load.
                        if (activities == null || mList == null || mList.isEmpty()) {
                            mRefreshViewFrame.loadMoreComplete(false);   //没有更多数据
                        } else {
                            // Appends rather than replaces, so earlier pages stay and list
                            // positions keep matching the adapter.
                            activities.addAll(mList);   //添加活动对象
                            if (activities != null && activities.size() > 0) {   //若活动对象为空或者数目为0，则不更新列表
                                if (mAdapter == null) {
                                    mAdapter = new GroupShowActivityAdapter(mContext, activities);
                                    mListView.setAdapter(mAdapter);    //设置ListView列表
                                } else {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                            // True keeps load more available for the following page.
                            mRefreshViewFrame.loadMoreComplete(true);
                        }
                    }
                });
            }
        });

        //是否开启加载更多
        mRefreshViewFrame.setLoadMoreEnable(true);

        //点击ListView中的某一项时会响应以下回调方法
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen receives the tapped model under the key
                // GROUP_ACTIVITY_CLASS_NAME; the cast requires GroupActivityModel to implement
                // Serializable, otherwise a ClassCastException is thrown on tap.
                Intent intent = new Intent(mContext, GroupActivityDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("GROUP_ACTIVITY_CLASS_NAME", (Serializable) activities.get(position));      //传递选中对象
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Passes a Uri to the host activity through the listener set in onAttach; does nothing once
     * onDetach has cleared it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity has to implement the listener; otherwise attaching the fragment
        // fails with a RuntimeException.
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
        // Cleared so the fragment keeps no reference to the detached activity.
        mListener = null;
    }

    /**
     * 数据加载
     */
    @Override
    protected void loadData() {
        // Called by the lazy-load base class; nothing is requested until this hook runs, and the
        // refresh posted in initEvents then loads the first page.
        initEvents();
    }

    /**
     * 解析我收藏（关注）的活动返回值
     */
    private Object parseCollectionResponse(Response response) {
        //转换返回结果值
        List<GroupActivityModel> mList = new ArrayList<>();
        try {
            // Reads the whole body once as text, trimmed of surrounding whitespace, before handing
            // it to Gson.
            String result = response.body().string().trim();
            Logger.i("我收藏的活动返回值：" + result);
            GroupActivityServer server = new Gson().fromJson(result, GroupActivityServer.class);
            // A null result from Gson yields an empty list; otherwise each CircleActivity is
            // converted in the order the server returned it.
            if (server != null && server.getPageData().size() > 0) {
                for (CircleActivity activity : server.getPageData()) {
                    mList.add(ConverntUtils.converntGroupActivityModel(activity));
                }
            }
            return mList;
        } catch (Exception e) {
            e.printStackTrace();
            // Any read, parse or conversion failure is rethrown so the HTTP callback reports it
            // through onError instead of onResponse.
            throw new RuntimeException(e);
        }
    }

    /**
     * 解析我参加的活动返回值
     */
    private Object parseJoinResponse(Response response) {
        //转换返回结果值
        List<GroupActivityModel> mList = new ArrayList<>();
        try {
            String result = response.body().string().trim();
            Logger.i("我参加的活动返回值：" + result);
            // Each entry here links a user to an activity; the model is built from the activity
            // held in circleActivityId, not from the link entry itself.
            CircleActivityUserServer server = new Gson().fromJson(result, CircleActivityUserServer.class);
            if (server != null && server.getPageData().size() > 0) {
                for (CircleActivityUser activity : server.getPageData()) {
                    mList.add(ConverntUtils.converntGroupActivityModel(activity.getCircleActivityId()));
                }
            }
            return mList;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
