/*
 * Shows a pull-to-refresh, auto-paging list of society dynamics fetched from the app server, and
 * keeps it in step with login, publish, like and comment events. Setup is lazy: loadData calls
 * initEvents, which wires item clicks, posts an automatic refresh and installs the refresh and
 * load-more handlers. Both handlers build the same filtered search URL, sign it with an MD5 of the
 * current timestamp, and pass the response body through parseNetResponse, which turns server
 * records into CommunityDynamic items. mContents, mAdapter and pageNo are shared by those handlers
 * and by the EventBus subscribers, which are registered in onCreate and unregistered in onDestroy.
 */
package net.calralix.wisdomcampus.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.CommunityCommentActivity;
import net.calralix.wisdomcampus.adapter.CommunityDynamicAdapter;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.community.CommunityDynamic;
import net.calralix.wisdomcampus.model.community.SocietyDynamic;
import net.calralix.wisdomcampus.model.community.SocietyDynamicServer;
import net.calralix.wisdomcampus.model.event.CommunityDynamicEvent;
import net.calralix.wisdomcampus.model.event.LoginEvent;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 社团动态
 */
public class CommunityDynamicFragment extends BaseLazyLoadFragment implements
        BGANinePhotoLayout.Delegate{
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Backing list handed to the adapter: a refresh replaces it with the parsed page, load-more
     * appends to it, and a publish event inserts at index 0, so list positions must match adapter
     * rows.
     */
    private List<CommunityDynamic> mContents = new ArrayList<>();
    private ListView mListView;
    private CommunityDynamicAdapter mAdapter;
    private Context mContext;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    /**
     * Zero-based page counter: a refresh resets it to 0, load-more increments it before requesting
     * and decrements it on failure, so a retry asks for the same page again.
     */
    private int pageNo = 0;
    /**
     * Logged-in user, read in onCreate and again on a login event; whether it has a school id
     * decides if the query is limited to that school.
     */
    private User host;
    /**
     * Nine-photo layout last tapped, kept so photoPreviewWrapper can read its items and the
     * clicked position.
     */
    private BGANinePhotoLayout mCurrentClickNpl;

    /**
     * Set in onAttach from the host context and cleared in onDetach, so onButtonPressed is a no-op
     * while detached.
     */
    private OnFragmentInteractionListener mListener;

    public CommunityDynamicFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CommunityDynamicFragment.
     */
    public static CommunityDynamicFragment newInstance(String param1, String param2) {
        // Arguments go through a Bundle so the framework can restore them when it recreates the
        // fragment with the empty constructor.
        CommunityDynamicFragment fragment = new CommunityDynamicFragment();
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
        // Activity used as the context for toasts, preference reads and intents below.
        mContext = getActivity();
        host = LoginCheck.getLoginedUser();
        // Registration here is paired with unregister in onDestroy; events can arrive before
        // initEvents runs, which is why onLoginEvent checks isLoaded.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_dynamic, container, false);

        // Only looks the views up; no listeners or data are attached until initEvents runs from
        // loadData.
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View view) {
        mListView = (ListView) view.findViewById(R.id.list_view_community);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_view_frame);
    }

    private void initEvents() {
        //标志位，标志已经初始化完成
        isLoaded = true;
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, CommunityCommentActivity.class);
                Bundle bundle = new Bundle();
                // The tapped row's item is taken straight from mContents by position and passed to
                // the comment screen as a Serializable extra under this fixed key.
                bundle.putSerializable("CommunityDynamic.class.name", (Serializable) mContents.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //刷新数据
        ptrClassicFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrClassicFrameLayout.autoRefresh();
            }
        }, 150);

        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageNo = 0;
                // Safe rank comes from preferences with "1.0" as the default and replaces PARAM1;
                // the query keeps records whose safeRank is below it.
                String safeRank = SharedPreferenceUtils.getString(mContext, "FILE_SAFE_RANK_DEGREE", "SocietyDynamic", "1.0");
                String url = "http://203.0.113.10/wds-zhxy-appServer/core/SocietyDynamic/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_societyId.schoolId.id\":PARAM2}/orderBy/{\"addTime\":\"desc\"}";
                // With a school id both placeholders are filled, e.g. rank "1.0" and school 5 give
                // "and_<_safeRank":1.0 and "...schoolId.id":5; otherwise a second template without
                // the school condition is used.
                if (host != null && !StringUtils.isNullOrEmpty(host.getSchoolId())) {
                    url = url.replace("PARAM1", safeRank).replace("PARAM2", host.getSchoolId());
                } else {
                    url = "http://203.0.113.10/wds-zhxy-appServer/core/SocietyDynamic/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1}/orderBy/{\"addTime\":\"desc\"}";
                    url = url.replace("PARAM1", safeRank);
                }

                // Timestamp is the current epoch milliseconds as text; the sign is the MD5 of that
                // timestamp followed by a fixed suffix, and both are sent as query parameters with
                // the page window.
                final String timestamp = System.currentTimeMillis() + "";
                String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
                Logger.i("构建社团动态sign：" + sign);
                Logger.i("构建社团动态timestamp：" + timestamp);
                Logger.i("构建社团动态url：" + url);
                OkHttpUtils
                        .get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", Constant.COMMON_START_INDEX + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                // Parsing runs here so onResponse receives the converted list as
                                // an Object and only has to cast it.
                                return parseNetResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Both completion calls run on failure so the refresh header
                                // closes and load-more stays enabled.
                                ptrClassicFrameLayout.refreshComplete();
                                ptrClassicFrameLayout.loadMoreComplete(true);
                                Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                // The old list is cleared and then replaced by the parsed one; the
                                // adapter is created on the first non-empty result and otherwise
                                // receives the new list through onDateChange.
                                mContents.clear();
                                mContents = (List<CommunityDynamic>) response;
                                if (mContents != null && mContents.size() > 0) {
                                    mListView.setVisibility(View.VISIBLE);
                                    if (mAdapter == null) {
                                        mAdapter = new CommunityDynamicAdapter(getActivity(),
                                                1, mContext, mContents, CommunityDynamicFragment.this);
                                        mListView.setAdapter(mAdapter);
                                    } else {
                                        mAdapter.onDateChange(mContents);
                                    }

                                } else {
                                    // An empty result is still pushed to an existing adapter so
                                    // stale rows disappear; the "no data" toast is shown only
                                    // while the fragment is visible.
                                    if (mAdapter != null) {
                                        mAdapter.onDateChange(mContents);
                                    }
                                    if (isVisible)
                                        Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
                                }
                                // loadMoreComplete(true) re-arms paging after every refresh, so a
                                // list earlier marked as exhausted by load-more can page again.
                                ptrClassicFrameLayout.refreshComplete();
                                ptrClassicFrameLayout.loadMoreComplete(true);
                            }
                        });
            }
        });
        ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Incremented before the request so startIndex is COMMON_PAGE_SIZE times pageNo;
                // with a page size of 10 the first load-more asks from index 10 and the second
                // from 20.
                pageNo++;
                String safeRank = SharedPreferenceUtils.getString(mContext, "FILE_SAFE_RANK_DEGREE", "SocietyDynamic", "1.0");
                String url = "http://203.0.113.10/wds-zhxy-appServer/core/SocietyDynamic/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_societyId.schoolId.id\":PARAM2}/orderBy/{\"addTime\":\"desc\"}";
                if (host != null && !StringUtils.isNullOrEmpty(host.getSchoolId())) {
                    url = url.replace("PARAM1", safeRank).replace("PARAM2", host.getSchoolId());
                } else {
                    url = "http://203.0.113.10/wds-zhxy-appServer/core/SocietyDynamic/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1}/orderBy/{\"addTime\":\"desc\"}";
                    url = url.replace("PARAM1", safeRank);
                }

                final String timestamp = System.currentTimeMillis() + "";
                String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
                Logger.i("构建社团动态sign：" + sign);
                Logger.i("构建社团动态timestamp：" + timestamp);
                Logger.i("构建社团动态url：" + url);
                OkHttpUtils
                        .get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", Constant.COMMON_PAGE_SIZE * pageNo + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                return parseNetResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Undoes the increment so the next load-more requests the same
                                // window instead of skipping one.
                                pageNo--;
                                ptrClassicFrameLayout.loadMoreComplete(true);
                                Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                // New items are appended to mContents, and the adapter is given
                                // that same list, so earlier rows are kept.
                                List<CommunityDynamic> list = (List<CommunityDynamic>) response;
                                if (list != null && list.size() > 0) {
                                    mContents.addAll(list);
                                    if (mAdapter != null) {
                                        mAdapter.onDateChange(mContents);
                                    } else {
                                        mAdapter = new CommunityDynamicAdapter(getActivity(),
                                                1, getActivity(), mContents, CommunityDynamicFragment.this);
                                        mListView.setAdapter(mAdapter);
                                    }
                                    // true keeps load-more available; the false below tells the
                                    // layout there is nothing more to load.
                                    ptrClassicFrameLayout.loadMoreComplete(true);
                                } else {
                                    ptrClassicFrameLayout.loadMoreComplete(false);
                                }
                            }
                        });
            }
        });

        // Enables load-more both on demand and automatically when the list reaches its end.
        ptrClassicFrameLayout.setLoadMoreEnable(true);
        ptrClassicFrameLayout.setAutoLoadMoreEnable(true);
    }

    /**
     * Reads the body once as a string, maps it with Gson to SocietyDynamicServer and converts each
     * SocietyDynamic through ConverntUtils; an empty body or empty page yields an empty list, and
     * any exception is rethrown wrapped in a RuntimeException rather than returned as data.
     */
    private Object parseNetResponse(Response response) {
        List<SocietyDynamic> list;
        List<CommunityDynamic> list11 = new ArrayList<CommunityDynamic>();
        try {
            String json = response.body().string();
            Logger.i("获取社团动态返回值：" + json);
            if (json != null && json.length() > 0) {
                Gson gson = new Gson();
                SocietyDynamicServer socityDynamicServer = gson.fromJson(json, SocietyDynamicServer.class);
                if (socityDynamicServer != null && socityDynamicServer.getPageData().size() > 0) {
                    list = socityDynamicServer.getPageData();
                    for (SocietyDynamic sd : list) {
                        list11.add(ConverntUtils.converntCommunityDynamic(sd));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return list11;
    }

    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
        // The layout is stored first because photoPreviewWrapper takes its data from the field,
        // not from the arguments.
        mCurrentClickNpl = ninePhotoLayout;
        photoPreviewWrapper();
    }

    /**
     * 图片预览
     */
    private void photoPreviewWrapper() {
        // Without a remembered layout there is nothing to preview.
        if (mCurrentClickNpl == null) {
            return;
        }

        // Directory under external storage handed to the preview screen as its download location.
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/Download");
        // One image opens the single-image preview with the clicked item; more than one opens the
        // gallery at the clicked position; zero items open nothing.
        if (mCurrentClickNpl.getItemCount() == 1) {
            // 预览单张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(getActivity(), downloadDir,
                    mCurrentClickNpl.getCurrentClickItem()));
        } else if (mCurrentClickNpl.getItemCount() > 1) {
            // 预览多张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(getActivity(), downloadDir,
                    mCurrentClickNpl.getData(), mCurrentClickNpl.getCurrentClickItemPosition()));
        }
    }

    /**
     * Forwards the URI to the host activity only while attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the listener fails immediately with a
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
    protected void loadData() {
        //初始化组件，处理数据加载和用户事件
        initEvents();
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no events are delivered to a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        Logger.i("CommunityDynamicFragment收到登录信息：" + event.getStatus());
        // Only status 0 triggers a reload, and only after initEvents has run, since the refresh
        // handler does not exist before that.
        if (event.getStatus() == 0) {
            if (isLoaded) {
                // The user is reread before refreshing so the rebuilt query uses the new login's
                // school id.
                host = LoginCheck.getLoginedUser();
                ptrClassicFrameLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        ptrClassicFrameLayout.autoRefresh();
                    }
                });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityDynamicEvent(CommunityDynamicEvent event) {
        CommunityDynamic dynamic = event.getCommunityDynamic();
        Logger.i("[CommunityDynamicFragment received event bus]" + (dynamic != null ? dynamic.getTheme() : null));
        // A published item is inserted at the top only when an adapter already exists, and the
        // list then jumps to the first row to show it.
        if (dynamic != null && mAdapter != null && event.getStatus() == CommunityDynamicEvent.PUBLISH) {
            mContents.add(0, dynamic);
            mAdapter.onDateChange(mContents);
            mListView.setSelection(0);
        }
        // For a like update every item with the same id gets the new like count and like users,
        // and only that row is redrawn.
        if (dynamic != null && event.getStatus() == CommunityDynamicEvent.UPDATE_LIKE_COUNT) {
            CommunityDynamic update = event.getCommunityDynamic();
            for (int i = 0; i < mContents.size(); i++) {
                CommunityDynamic in = mContents.get(i);
                if (in.getId() == update.getId()) {
                    in.setLikeCount(update.getLikeCount());
                    in.setLikeUser(update.getLikeUser());
                    mAdapter.notifyDataSetChanged(mListView, i);
                }
            }
        }
        // A comment update copies just the comment count onto matching items and redraws those
        // rows.
        if (dynamic != null && event.getStatus() == CommunityDynamicEvent.UPDATE_COMMENT_COUNT) {
            CommunityDynamic update = event.getCommunityDynamic();
            for (int i = 0; i < mContents.size(); i++) {
                CommunityDynamic in = mContents.get(i);
                if (in.getId() == update.getId()) {
                    in.setCommentCount(update.getCommentCount());
                    mAdapter.notifyDataSetChanged(mListView, i);
                }
            }
        }
    }

    /**
     * listview返回顶层
     *
     * @param listView
     */
    public static void scrollToListviewTop(final AbsListView listView) {
        // The Handler is bound to the calling thread's Looper; the task reposts itself every 100
        // ms and keeps smooth-scrolling until the first visible position is 0.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listView.getFirstVisiblePosition() > 0) {
                    listView.smoothScrollToPosition(0);
                    handler.postDelayed(this, 100);
                }
            }
        }, 100);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the URI to pass up to the host activity.
         */
        void onFragmentInteraction(Uri uri);
    }
}
