/*
 * Lists the activities of one circle in a pull-to-refresh list with paged load-more, and opens an
 * activity's detail screen when a row is tapped. newInstance stores the circle id, and both
 * request builders put it into the URL together with a safe-rank value read through
 * SharedPreferenceUtils. Pull-to-refresh resets pageNo and replaces the contents of the shared
 * activities list. Load-more advances pageNo, appends to that same list, and stops further loading
 * once a page comes back empty. parseResponse turns the paged CircleActivity response into
 * GroupActivityModel items for both paths, and getScrollableView hands the ListView to
 * HeaderViewPagerFragment.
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
import net.calralix.wisdomcampus.application.App;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.group.CircleActivity;
import net.calralix.wisdomcampus.model.group.Group;
import net.calralix.wisdomcampus.model.group.GroupActivityModel;
import net.calralix.wisdomcampus.model.group.GroupActivityServer;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 单个圈子活动
 */
public class GroupShowActivityFragment extends HeaderViewPagerFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Set in onAttach from the host context and cleared in onDetach; onButtonPressed forwards to
     * it only while it is non-null.
     */
    private OnFragmentInteractionListener mListener;
    private ListView mListView;
    private GroupShowActivityAdapter mAdapter;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private String mParam1;
    private String mParam2;
    private Context mContext;

    //圈子的活动内容
    private List<GroupActivityModel> activities = new ArrayList<>();
    /**
     * Zero-based page counter. A refresh sets it to 0; each load-more increments it before
     * requesting and decrements it again if the request fails, so a retry asks for the same page.
     */
    private int pageNo = 0;

    public GroupShowActivityFragment() {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment for the given group.
     *
     * @return A new instance of fragment GroupShowActivityFragment.
     */
    public static GroupShowActivityFragment newInstance(Group group) {
        // The circle id is stored as a string under ARG_PARAM1. ARG_PARAM2 is not set here, so
        // mParam2 reads back null for fragments built this way.
        GroupShowActivityFragment fragment = new GroupShowActivityFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, group.getId() + "");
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
        // The application context is taken here, before onCreateView, so it is ready when the
        // handlers build intents and adapters and read preferences.
        mContext = App.getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_group_show_activity, container, false);
        // initViews must run first, because initEvents dereferences ptrClassicFrameLayout, which
        // initViews looks up.
        initViews(view);
        initParams();
        initEvents();
        return view;
    }

    /**
     * Sets up the automatic refresh, the refresh handler and the load-more handler. Both handlers
     * build the same URL and auth parameters and differ only in startIndex and in how results are
     * merged.
     */
    private void initEvents() {
        //自动刷新
        ptrClassicFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 150 ms later on the UI thread, after both handlers below are registered, so
                // it reaches onRefreshBegin.
                ptrClassicFrameLayout.autoRefresh(true);
            }
        }, 150);

        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Restarting paging here means the next load-more asks for page 1.
                pageNo = 0;

                // activities of this circle with status 8 below the user's safe rank, newest first
                String url = "http://203.0.113.10/wds-zhxy-appServer/core/CircleActivity/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_circleId\":PARAM2}/orderBy/{\"addTime\":\"desc\"}";
                // Placeholders are replaced as plain text. With a stored safe rank "2.0" and
                // circle id "15", the filter becomes
                // {"and_=_status":8,"and_<_safeRank":2.0,"and_=_circleId":15}.
                url = url.replace("PARAM1", SharedPreferenceUtils.getString(mContext, "FILE_SAFE_RANK_DEGREE", "CircleActivity", "1.0"));
                url = url.replace("PARAM2", mParam1);
                String timestamp = "" + new Date().getTime();
                String accessToken1 = null;
                // Without a session token no request is sent. A dialog offers to open
                // LoginActivity, and both refreshComplete and loadMoreComplete are called so
                // neither indicator stays active.
                if (SessionManager.getInstance().getAccessToken() != null) {
                    // The token that is sent has each '%' replaced by '-', while the sign below is
                    // computed from the raw token.
                    accessToken1 = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                } else {
                    final MaterialDialog alert = new MaterialDialog(getActivity());
                    alert.setTitle("提示")
                            .setMessage("登录信息过期，请重新登录")
                            .setCanceledOnTouchOutside(true)
                            .setPositiveButton("去登陆", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // mContext only names the target class; the fragment's own
                                    // startActivity launches it through the host activity.
                                    startActivity(new Intent(mContext, LoginActivity.class));
                                    alert.dismiss();
                                }
                            }).setNegativeButton("暂不登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    }).show();
                    ptrClassicFrameLayout.refreshComplete();
                    ptrClassicFrameLayout.loadMoreComplete(true);
                    return;
                }
                // The sign concatenates the same timestamp that is sent, the raw token and a fixed
                // suffix, so both uses must take one timestamp value.
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT");
                final String accessToken = accessToken1;

                Logger.i("构建单个圈子活动url：" + url);
                Logger.i("构建单个圈子活动sign：" + sign);
                Logger.i("构建单个圈子活动timestamp：" + timestamp);

                // First page: startIndex is Constant.COMMON_START_INDEX and pageSize is
                // Constant.COMMON_PAGE_SIZE, both sent as query parameters alongside the auth
                // values.
                OkHttpUtils
                        .get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("accessToken", accessToken)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", Constant.COMMON_START_INDEX + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                // parseResponse either returns a list, possibly empty, or throws.
                                // A throw is routed to onError, so onResponse never gets null from
                                // this parser.
                                return parseResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // On failure the activities already on screen stay in place.
                                ptrClassicFrameLayout.refreshComplete();
                                ptrClassicFrameLayout.loadMoreComplete(true);
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                List<GroupActivityModel> groupActivityModels = (List<GroupActivityModel>) response;
                                // The field list is cleared and refilled in place, so it stays the
                                // same object that was passed to the adapter's constructor. An
                                // empty page leaves it empty, and the existing adapter is
                                // notified.
                                activities.clear();
                                if (groupActivityModels != null) {
                                    activities.addAll(groupActivityModels);
                                }
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                } else if (activities.size() > 0) {
                                    mAdapter = new GroupShowActivityAdapter(mContext, activities);
                                    mListView.setAdapter(mAdapter);
                                }
                                ptrClassicFrameLayout.refreshComplete();
                                ptrClassicFrameLayout.loadMoreComplete(true);
                            }
                        });
            }
        });
        ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Incremented before the request so the startIndex computed below targets the next
                // page.
                pageNo++;

                String url = "http://203.0.113.10/wds-zhxy-appServer/core/CircleActivity/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_circleId\":PARAM2}/orderBy/{\"addTime\":\"desc\"}";
                url = url.replace("PARAM1", SharedPreferenceUtils.getString(mContext, "FILE_SAFE_RANK_DEGREE", "CircleActivity", "1.0"));
                url = url.replace("PARAM2", mParam1);
                String timestamp = "" + new Date().getTime();
                String accessToken1 = null;
                if (SessionManager.getInstance().getAccessToken() != null) {
                    accessToken1 = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                } else {
                    final MaterialDialog alert = new MaterialDialog(getActivity());
                    alert.setTitle("提示")
                            .setMessage("登录信息过期，请重新登录")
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
                    ptrClassicFrameLayout.refreshComplete();
                    ptrClassicFrameLayout.loadMoreComplete(true);
                    return;
                }
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT");
                final String accessToken = accessToken1;

                Logger.i("构建单个圈子活动url：" + url);
                Logger.i("构建单个圈子活动sign：" + sign);
                Logger.i("构建单个圈子活动timestamp：" + timestamp);

                // startIndex is COMMON_PAGE_SIZE * pageNo. With a page size of 10, the first
                // load-more asks for rows from 10 and the second from 20.
                OkHttpUtils
                        .get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("accessToken", accessToken)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", Constant.COMMON_PAGE_SIZE * pageNo + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                return parseResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Rolls pageNo back so the next load-more requests the same page
                                // again; only the load-more footer is reset here.
                                pageNo--;
                                ptrClassicFrameLayout.loadMoreComplete(true);
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                List<GroupActivityModel> groupActivityModels = (List<GroupActivityModel>) response;
                                // Results are appended to the existing list, so earlier pages stay
                                // above the new ones.
                                if (groupActivityModels != null) {
                                    activities.addAll(groupActivityModels);
                                }
                                // A null or empty page calls loadMoreComplete(false), telling the
                                // layout there is nothing more to load. A non-empty page passes
                                // true and keeps loading available.
                                if (groupActivityModels != null && groupActivityModels.size() > 0) {
                                    if (mAdapter == null) {
                                        mAdapter = new GroupShowActivityAdapter(mContext, activities);
                                        mListView.setAdapter(mAdapter);
                                    } else {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    ptrClassicFrameLayout.loadMoreComplete(true);
                                } else {
                                    ptrClassicFrameLayout.loadMoreComplete(false);
                                }
                            }
                        });
            }
        });
        // Enables the load-more footer that drives the listener above.
        ptrClassicFrameLayout.setLoadMoreEnable(true);
    }

    /**
     * The local list shadows the field of the same name, so parsing builds a fresh list and leaves
     * the displayed one untouched until onResponse merges it. The body is parsed as one
     * GroupActivityServer, and its pageData entries are converted in order through ConverntUtils;
     * a null object or empty pageData gives an empty list. Any exception, including a null
     * pageData, is printed and replaced by an IllegalStateException.
     */
    private Object parseResponse(Response response) {
        List<GroupActivityModel> activities = new ArrayList<>();
        try {
            String string = response.body().string().trim();
            Logger.i("单个圈子活动返回值：" + string);
            Gson gson = new Gson();
            GroupActivityServer groupActivityServer = gson.fromJson(string, GroupActivityServer.class);
            if (groupActivityServer != null && groupActivityServer.getPageData().size() > 0) {
                for (CircleActivity circleActivity : groupActivityServer.getPageData()) {
                    activities.add(ConverntUtils.converntGroupActivityModel(circleActivity));
                }
            }
            return activities;
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new IllegalStateException("Failed to parse group activity response");
    }


    private void initParams() {

    }

    private void initViews(View view) {
        ptrClassicFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_view_frame_group_show_Activity_fragment);
        mListView = (ListView) view.findViewById(R.id.list_view_group_show_activity_fragment);
        // Rows map one-to-one onto the activities field, so position indexes it directly. The
        // tapped model is passed as a Serializable extra under "GROUP_ACTIVITY_CLASS_NAME".
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.i("click:" + position);
                Intent intent = new Intent(mContext, GroupActivityDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("GROUP_ACTIVITY_CLASS_NAME", (Serializable) activities.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }


    /**
     * Forwards a Uri to the host listener; does nothing while detached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener; attaching to any other host
        // throws a RuntimeException.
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
        // Dropped so the fragment keeps no reference to a host it has left.
        mListener = null;
    }

    @Override
    public View getScrollableView() {
        // Returns the list view as this fragment's scrollable view; it stays null until
        // onCreateView has run initViews.
        return mListView;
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
