/*
 * Shows a paged, pull-to-refresh list of society dynamics loaded from the app server, and keeps
 * that list in step with events from other screens. onCreate reads the safe-rank threshold, the
 * chosen community school and the logged-in user; onCreateView registers with EventBus, binds the
 * views and wires the listeners. An automatic refresh 150 ms later fetches the first page, and
 * load-more appends the following pages. Both requests build the same signed filter URL and parse
 * their reply through parseNetResponse. mContents is the list shared with the adapter: refresh
 * replaces it, load-more appends to it, and EventBus handlers insert into it or patch it in place.
 */
package net.calralix.wisdomcampus.community.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.CommunityCommentActivity;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.community.adapter.CommunityDynamic2Adapter;
import net.calralix.wisdomcampus.model.School;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.community.CommunityDynamic;
import net.calralix.wisdomcampus.model.community.SocietyDynamic;
import net.calralix.wisdomcampus.model.community.SocietyDynamicServer;
import net.calralix.wisdomcampus.model.event.CommunityDynamicEvent;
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
 * A simple {@link Fragment} subclass.
 */
public class CommunityDynamic2Fragment extends Fragment implements BGANinePhotoLayout.Delegate {

    /**
     * Set in onAttach, which throws when the host activity does not implement the interface, and
     * cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Built from shared preferences rather than from the user; its id is -1 when no community
     * school has been stored, and it fills the school filter of the query.
     */
    private School school;
    /**
     * May be null; a null user or an empty school id selects the query without the school filter.
     */
    private User host;

    Context mContext;

    /**
     * Created on the first successful response of either request, so it stays null until data has
     * arrived.
     */
    CommunityDynamic2Adapter mAdapter;
    ListView mListView;            // 动态列表控件
    /**
     * Handed to the adapter by reference, so in-place edits show after a notify call; a refresh
     * swaps in a new list object.
     */
    List<CommunityDynamic> mContents = new ArrayList<>(); // 获取的动态内容集合
    PtrClassicFrameLayout ptrClassicFrameLayout; // 下拉刷新控件

    /**
     * Zero-based page index. Refresh resets it to 0 and load-more advances it; load-more requests
     * startIndex = COMMON_PAGE_SIZE * pageNo.
     */
    private int pageNo = 0;
    /**
     * Spliced as raw text into the URL filter as the exclusive upper bound on safeRank; it
     * defaults to "1.0" when nothing is stored.
     */
    String passLine;


    public CommunityDynamic2Fragment() {
        // Required empty public constructor
    }


    /**
     * The arguments Bundle is empty; all state comes from preferences and the login in onCreate.
     */
    public static CommunityDynamic2Fragment newInstance() {
        CommunityDynamic2Fragment fragment = new CommunityDynamic2Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after onAttach, so the activity is available here and serves as the
        // Context for preferences, toasts and the adapter.
        mContext = getActivity();
        passLine = SharedPreferenceUtils.getString(mContext, "FILE_SAFE_RANK_DEGREE", "SocietyDynamic", "1.0");
        host = LoginCheck.getLoginedUser();
        school = new School();
        // The default of -1 marks that no school was stored.
        int schoolId = SharedPreferenceUtils.getInt(mContext, "FILE_COMMUNITY_SCHOOL", "COMMUNITY_SCHOOL_ID", -1);
        String schoolName = SharedPreferenceUtils.getString(mContext, "FILE_COMMUNITY_SCHOOL", "COMMUNITY_SCHOOL_NAME");
        school.setId(schoolId);
        school.setName(schoolName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_community_dynamic2, container, false);
        // onCreateView can run again for the same instance when the view is rebuilt; the check
        // avoids a second registration, which EventBus rejects. The one unregister is in
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(view);
        initEvents();
        return view;
    }

    private void initView(View view) {
        // Both views must exist in fragment_community_dynamic2, or initEvents fails on a null
        // view.
        mListView = (ListView) view.findViewById(R.id.list_view_community);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_view_frame);
    }

    private void initEvents() {
        // 列表监听
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            // 进入评论活动
            Intent intent = new Intent(mContext, CommunityCommentActivity.class);
            // The row position indexes mContents directly, so the adapter must show the same list
            // in the same order. The dynamic is passed under the literal key
            // "CommunityDynamic.class.name".
            Bundle bundle = new Bundle();
            bundle.putSerializable("CommunityDynamic.class.name", mContents.get(position));
            intent.putExtras(bundle);
            startActivity(intent);
        });

        // 初始化刷新UI
        ptrClassicFrameLayout.postDelayed(() -> ptrClassicFrameLayout.autoRefresh(), 150);

        // 刷新设置
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            // Reloads from the first page and replaces the whole list; it is also triggered by the
            // delayed autoRefresh posted above.
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // 刷新从第一页重新开始
                pageNo = 0;
                String url;
                // Both filters keep status equal to 8 and safeRank below passLine, newest first by
                // addTime. The second adds the stored community school id. Note that the user's
                // school id only decides whether that filter is present.
                if (host == null || StringUtils.isNullOrEmpty(host.getSchoolId())) {
                    url = "http://203.0.113.10/wds-zhxy-appServer/core/SocietyDynamic/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1}/orderBy/{\"addTime\":\"desc\"}"
                            .replace("PARAM1", passLine);
                } else {
                    url = "http://203.0.113.10/wds-zhxy-appServer/core/SocietyDynamic/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_societyId.schoolId.id\":PARAM2}/orderBy/{\"addTime\":\"desc\"}"
                            .replace("PARAM1", passLine)
                            .replace("PARAM2", "" + school.getId());
                }
                // The sign is the MD5 of the millisecond timestamp followed by a fixed suffix;
                // both go out as query parameters, so the pair has to be built together for each
                // request.
                String timestamp = "" + System.currentTimeMillis();
                String sign = Md5Code.createMd5Code(timestamp + "YOUR_SIGN_SALT");
                Logger.i("构建社团动态sign：" + sign);
                Logger.i("构建社团动态timestamp：" + timestamp);
                Logger.i("构建社团动态url：" + url);
                // The first page starts at Constant.COMMON_START_INDEX instead of being derived
                // from pageNo.
                OkHttpUtils.get().url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", "" + Constant.COMMON_START_INDEX)
                        .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
                        .build().execute(new Callback() {

                    @Override
                    public Object parseNetworkResponse(Response response, int id) {
                        // OkHttpUtils calls this off the main thread, before onResponse; an
                        // exception thrown here is passed to onError instead.
                        return parseNetResponse(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // 刷新结束
                        ptrClassicFrameLayout.refreshComplete();
                        ptrClassicFrameLayout.loadMoreComplete(true);
                        Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // The old list is emptied, then the reference is replaced by the parsed
                        // list; from here on the adapter must be given the new list, which
                        // onDateChange does.
                        mContents.clear();
                        mContents = (List<CommunityDynamic>) response;
                        // When the result is empty, only a toast is shown; the list's visibility
                        // is left unchanged.
                        if (mContents == null || mContents.size() <= 0) {
                            Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
                        } else {
                            mListView.setVisibility(View.VISIBLE);
                        }
                        // The fragment is passed as the nine-photo delegate, so image taps in rows
                        // come back to onClickNinePhotoItem.
                        if (mAdapter == null) {
                            mAdapter = new CommunityDynamic2Adapter(getActivity(),
                                    1, mContext, mContents, CommunityDynamic2Fragment.this);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.onDateChange(mContents);
                        }
                        // 刷新结束
                        ptrClassicFrameLayout.refreshComplete();
                        ptrClassicFrameLayout.loadMoreComplete(true);
                    }
                });
            }
        });

        // 加载更多设置
        ptrClassicFrameLayout.setOnLoadMoreListener(() -> {
            // Incremented before the request so startIndex points at the next page; onError undoes
            // it. For example, with pageNo 0 after a refresh, the first load-more asks for
            // startIndex equal to one page size.
            pageNo++;
            String url;
            if (host == null || StringUtils.isNullOrEmpty(host.getSchoolId())) {
                url = "http://203.0.113.10/wds-zhxy-appServer/core/SocietyDynamic/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1}/orderBy/{\"addTime\":\"desc\"}"
                        .replace("PARAM1", passLine);
            } else {
                url = "http://203.0.113.10/wds-zhxy-appServer/core/SocietyDynamic/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_societyId.schoolId.id\":PARAM2}/orderBy/{\"addTime\":\"desc\"}"
                        .replace("PARAM1", passLine)
                        .replace("PARAM2", "" + school.getId());
            }

            String timestamp = "" + System.currentTimeMillis();
            String sign = Md5Code.createMd5Code(timestamp + "YOUR_SIGN_SALT");
            Logger.i("构建社团动态sign：" + sign);
            Logger.i("构建社团动态timestamp：" + timestamp);
            Logger.i("构建社团动态url：" + url);
            OkHttpUtils.get().url(url)
                    .addParams("sign", sign)
                    .addParams("timestamp", timestamp)
                    .addParams("startIndex", "" + (Constant.COMMON_PAGE_SIZE * pageNo))
                    .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
                    .build().execute(new Callback() {
                @Override
                public Object parseNetworkResponse(Response response, int id) {
                    return parseNetResponse(response);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // Rolling back means the next load-more asks for the same page again instead
                    // of skipping it.
                    pageNo--;
                    // 刷新结束
                    ptrClassicFrameLayout.loadMoreComplete(true);
                    Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Object response, int id) {
                    List<CommunityDynamic> newContents = (List<CommunityDynamic>) response;
                    // An empty page calls loadMoreComplete(false), which tells the layout there is
                    // nothing more to load; items are appended only when the page has data.
                    if (newContents == null || newContents.size() <= 0) {
                        // 刷新结束
                        ptrClassicFrameLayout.loadMoreComplete(false);
                    } else {
                        mContents.addAll(newContents);
                        // 刷新结束
                        ptrClassicFrameLayout.loadMoreComplete(true);
                    }
                    // The adapter is refreshed even when the page is empty. If load-more answers
                    // before any refresh, the adapter is created here.
                    if (mAdapter != null) {
                        mAdapter.onDateChange(mContents);
                    } else {
                        mAdapter = new CommunityDynamic2Adapter(getActivity(),
                                1, getActivity(), mContents, CommunityDynamic2Fragment.this);
                        mListView.setAdapter(mAdapter);
                    }
                }
            });
        });

        // Auto load-more starts loading when the list is scrolled to its end, with no extra
        // gesture.
        ptrClassicFrameLayout.setLoadMoreEnable(true);
        ptrClassicFrameLayout.setAutoLoadMoreEnable(true);
    }

    /**
     * Reads the body once as text and maps it with Gson to SocietyDynamicServer. Each
     * SocietyDynamic in its page data is converted through ConverntUtils, keeping order. A missing
     * or blank body, or empty page data, gives an empty list, never null. Any failure is rethrown
     * as a RuntimeException, which makes the request report onError.
     */
    final Object parseNetResponse(Response response) {
        List<CommunityDynamic> newDynamicses = new ArrayList<>();
        try {
            String str = null;
            if (response.body() != null) {
                // An OkHttp body can be read as a string only once, so the text is kept in str for
                // logging and parsing.
                str = response.body().string().trim();
            }
            Logger.i("获取社团动态返回值：" + str);
            if (str != null && str.length() > 0) {
                SocietyDynamicServer data = new Gson().fromJson(str, SocietyDynamicServer.class);
                if (data != null && data.getPageData().size() > 0) {
                    List<SocietyDynamic> dynamics = data.getPageData(); //获取PageData的列表集合
                    for (SocietyDynamic dynamic : dynamics) {
                        CommunityDynamic communityDynamic = ConverntUtils.converntCommunityDynamic(dynamic);
                        newDynamicses.add(communityDynamic);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return newDynamicses;
    }

    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
        // Remembers which grid was tapped, because the preview reads the images and the tapped
        // position from that layout.
        mCurrentClickNpl = ninePhotoLayout;
        photoPreviewWrapper();
    }

    private BGANinePhotoLayout mCurrentClickNpl;

    private void photoPreviewWrapper() {
        if (mCurrentClickNpl == null) {
            return;
        }
        // Preview images are offered for saving under this folder on external storage.
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/Download");
        // With one image, only the tapped image is previewed; with several, the whole set opens at
        // the tapped position. An empty grid opens nothing.
        if (mCurrentClickNpl.getItemCount() == 1) {
            startActivity(BGAPhotoPreviewActivity.newIntent(getActivity(), downloadDir, mCurrentClickNpl.getCurrentClickItem()));
        } else if (mCurrentClickNpl.getItemCount() > 1) {
            startActivity(BGAPhotoPreviewActivity.newIntent(getActivity(), downloadDir, mCurrentClickNpl.getData(), mCurrentClickNpl.getCurrentClickItemPosition()));
        }
    }


    /**
     * Forwards to the host activity and does nothing once the fragment is detached.
     */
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
    public void onDestroy() {
        // Unregisters in onDestroy, matching the single guarded register in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Delivered on the main thread, so mContents and the adapter are changed on the UI thread just
     * as in the network callbacks. Each status handles one case and checks for a null dynamic.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityDynamicEvent(CommunityDynamicEvent event) {
        CommunityDynamic communityDynamic = event.getCommunityDynamic();
        Logger.i("[CommunityDynamicFragment received event bus]" + (communityDynamic != null ? communityDynamic.getTheme() : null));
        // A published dynamic is put at the top only once the adapter exists; after that, row 0 is
        // updated through the adapter's position-based notify.
        if (communityDynamic != null && mAdapter != null && event.getStatus() == CommunityDynamicEvent.PUBLISH) {
            mContents.add(0, communityDynamic);
            mAdapter.notifyDataSetChanged(mListView, 0);
        }

        // Copies the like count and like users into the first item whose id matches, then updates
        // only that row; when nothing matches, the list is left as it is.
        if (communityDynamic != null && event.getStatus() == CommunityDynamicEvent.UPDATE_LIKE_COUNT) {
            CommunityDynamic newCommunityDynaic = event.getCommunityDynamic();
            for (int i = 0; i < mContents.size(); i++) {
                CommunityDynamic oldCommunityDynaic = mContents.get(i);
                if (oldCommunityDynaic.getId() == newCommunityDynaic.getId()) {
                    oldCommunityDynaic.setLikeCount(newCommunityDynaic.getLikeCount());
                    oldCommunityDynaic.setLikeUser(newCommunityDynaic.getLikeUser());
                    mAdapter.notifyDataSetChanged(mListView, i);
                    break;
                }
            }
        }

        // Same id match as the like update, but only the comment count is copied.
        if (communityDynamic != null && event.getStatus() == CommunityDynamicEvent.UPDATE_COMMENT_COUNT) {
            CommunityDynamic newCommunityDynaic = event.getCommunityDynamic();
            for (int i = 0; i < mContents.size(); i++) {
                CommunityDynamic oldCommunityDynaic = mContents.get(i);
                if (oldCommunityDynaic.getId() == newCommunityDynaic.getId()) {
                    oldCommunityDynaic.setCommentCount(newCommunityDynaic.getCommentCount());
                    mAdapter.notifyDataSetChanged(mListView, i);
                    break;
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
        /**
         * Called through onButtonPressed with a Uri supplied by the caller.
         */
        void onFragmentInteraction(Uri uri);
    }
}
