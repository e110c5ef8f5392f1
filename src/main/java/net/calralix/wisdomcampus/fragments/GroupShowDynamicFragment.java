/*
 * Loads one group's dynamics from a paged server search and shows them in a pull-to-refresh list.
 * newInstance stores the group id, onCreate reads it into mParam1, and onCreateView wires the
 * views and then schedules an automatic refresh. A refresh clears groupActivities and fetches the
 * first page, while load-more advances pageNo and appends the next page; both parse through
 * parseResponse into the one list the adapter is bound to. Tapping a row opens the comment screen
 * for a result, which onActivityResult merges back as like data, and tapping a nine-photo grid
 * opens a photo preview.
 */
package net.calralix.wisdomcampus.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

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
import java.util.Date;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.GroupDynamicCommentActivity;
import net.calralix.wisdomcampus.activity.LoginActivity;
import net.calralix.wisdomcampus.adapter.GroupShowDynamicAdapter;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.group.CircleDynamic;
import net.calralix.wisdomcampus.model.group.Group;
import net.calralix.wisdomcampus.model.group.GroupDynamic;
import net.calralix.wisdomcampus.model.group.GroupDynamicServer;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Shows the dynamics of a single group.
 * Activities that contain this fragment must implement the
 * {@link GroupShowDynamicFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class GroupShowDynamicFragment extends HeaderViewPagerFragment implements BGANinePhotoLayout.Delegate {
    /**
     * The value stored under ARG_PARAM1 is the group id as a string, which later fills the
     * circleId filter of the request URL.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * The group id read from the arguments; the URL builders substitute it for PARAM2, and
     * String.replace throws if it is null, so the fragment needs a group argument before any
     * request runs.
     */
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    /**
     * One list shared with the adapter, which is built over this same instance and never replaced,
     * so rows change only by mutating this list and calling notifyDataSetChanged.
     */
    private List<GroupDynamic> groupActivities = new ArrayList<>();
    private ListView mListView;
    private Context mContext;
    private GroupShowDynamicAdapter mAdapter;
    /**
     * Zero-based page index used by load-more: startIndex = COMMON_PAGE_SIZE * pageNo, so with a
     * page size of 10 and pageNo 2 the request starts at 20; refresh resets it to 0, and a failed
     * or empty page rolls it back.
     */
    private int pageNo = 0;

    PtrClassicFrameLayout ptrClassicFrameLayout;// 刷新控件

    // 图片预览
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PREVIEW = 1;
    /**
     * The grid last tapped, set in onClickNinePhotoItem and read by photoPreviewWrapper.
     */
    private BGANinePhotoLayout mCurrentClickNpl;
    // 跳转到详情
    public  static final int REQUEST_CODE = 1;
    // 跳转到详情时返回设置信息
    public  static final String RESULT_KEY = "GroupFragment_RESULT_KEY";
    /**
     * The comment screen receives this code and RESULT_KEY in its intent, and onActivityResult
     * applies a result only when it comes back with this code and the dynamic under this key.
     */
    public  static final int  RESULT_CODE = 1002;

    public GroupShowDynamicFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment for the given group.
     *
     * @param group 圈子
     * @return A new instance of fragment GroupShowDynamicFragment.
     */
    public static GroupShowDynamicFragment newInstance(Group group) {
        GroupShowDynamicFragment fragment = new GroupShowDynamicFragment();
        Bundle args = new Bundle();
        // The id is stored as a string so the Bundle can hand it back in onCreate, including after
        // the fragment is recreated.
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
        // The hosting activity serves as the context for preferences, dialogs, intents and the
        // adapter.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_show_dynamic, container, false);
        // initView must run before initEvent, because initEvent uses ptrClassicFrameLayout and
        // mListView, which initView looks up.
        initView(view);
        initParams();
        initEvent();
        return view;
    }

    private void initParams() {
    }

    private void initView(View view) {
        mListView = (ListView) view.findViewById(R.id.list_view_group_show_dynamic_fragment);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_view_frame_group_show_dynamic_fragment);
    }

    private void initEvent() {
        // Posting autoRefresh with a 150 ms delay runs it after the view has been returned and
        // attached; it then drives onRefreshBegin to load the first page.
        ptrClassicFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrClassicFrameLayout.autoRefresh();
            }
        }, 150);
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The list is emptied and the adapter told at once, so the ListView never indexes
                // rows that no longer exist while the new page is loading.
                groupActivities.clear();
                if (mAdapter != null){
                    mAdapter.notifyDataSetChanged();
                }
                // Resetting the page index here makes the next load-more ask for page 1 right
                // after this first page.
                pageNo = 0;

                // The path embeds a JSON filter (status 8, safeRank below the stored level, which
                // defaults to "1.0", and circleId equal to the group id), sorted by addTime
                // descending; PARAM1 and PARAM2 are replaced as plain text.
                String url = "http://203.0.113.10/zhxy-appServer/core/CircleDynamic/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_circleId\":PARAM2}/orderBy/{\"addTime\":\"desc\"}"
                        .replace("PARAM1", SharedPreferenceUtils.getString(mContext, "FILE_SAFE_RANK_DEGREE", "CircleDynamic", "1.0"))
                        .replace("PARAM2", mParam1);
                // Milliseconds since the epoch, sent as a parameter and also mixed into the
                // signature.
                String timestamp = new Date().getTime() + "";
                // Without an access token no request is sent: a dialog offers to open
                // LoginActivity, and the refresh ends right away so the spinner stops.
                if (SessionManager.getInstance().getAccessToken() == null){
                    final MaterialDialog alert = new MaterialDialog(mContext);
                    alert.setTitle("提示")
                            .setMessage("登录信息过期，请重新登录")
                            .setCanceledOnTouchOutside(true)
                            .setPositiveButton("去登陆", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(mContext, LoginActivity.class));
                                    alert.dismiss();
                                }
                            })
                            .setNegativeButton("暂不登录", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                }
                            })
                            .show();
                    ptrClassicFrameLayout.refreshComplete();
                    return;
                }else {
                    // The token goes out encrypted, with every % turned into - before it is sent
                    // as a query parameter.
                    String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                    // The signature is the MD5 of the timestamp, the raw token and a fixed suffix,
                    // so it changes with each request's timestamp.
                    String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");

                    Logger.i("构建单个圈子动态url："+url);
                    Logger.i("构建单个圈子动态timestamp："+timestamp);
                    // A refresh always asks for the page at COMMON_START_INDEX with
                    // COMMON_PAGE_SIZE items.
                    OkHttpUtils.get()
                            .url(url)
                            .addParams("sign", sign)
                            .addParams("accessToken", accessToken)
                            .addParams("timestamp", timestamp)
                            .addParams("startIndex", Constant.COMMON_START_INDEX + "")
                            .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                            .build()
                            .execute(new Callback() {
                                @Override
                                public Object parseNetworkResponse(Response response, int i) throws Exception {
                                    // Returns the converted list, or null when reading or parsing
                                    // failed.
                                    return parseResponse(response);
                                }

                                @Override
                                public void onError(Call call, Exception e, int i) {
                                    // On a network error the spinner stops and the list stays
                                    // empty after the clear.
                                    ptrClassicFrameLayout.refreshComplete();
                                }

                                @Override
                                public void onResponse(Object o, int i) {
                                    // A null or empty result leaves the list as it is.
                                    List<GroupDynamic> groupActivitiesParam = (List<GroupDynamic>) o;

                                    if (groupActivitiesParam != null && groupActivitiesParam.size() > 0){
                                        groupActivities.addAll(groupActivitiesParam);
                                        if (groupActivities!=null && groupActivities.size()>0){
                                            // The adapter is created on the first non-empty
                                            // response, bound to the shared list; later responses
                                            // only notify it.
                                            if (mAdapter == null){
                                                mAdapter = new GroupShowDynamicAdapter(GroupShowDynamicFragment.this,
                                                        mContext, groupActivities, getActivity());
                                                mListView.setAdapter(mAdapter);
                                            }else {
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                    // The refresh is ended on every outcome of a sent request,
                                    // whether data arrived or not.
                                    ptrClassicFrameLayout.refreshComplete();
                                }
                            });
                }
            }
        });
        ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // The page index advances before the request so startIndex targets the next page;
                // if nothing arrives, it is rolled back so the same page is asked for again.
                pageNo++;
                String url = "http://203.0.113.10/zhxy-appServer/core/CircleDynamic/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_circleId\":PARAM2}/orderBy/{\"addTime\":\"desc\"}"
                        .replace("PARAM1", SharedPreferenceUtils.getString(mContext, "FILE_SAFE_RANK_DEGREE", "CircleDynamic", "1.0"))
                        .replace("PARAM2", mParam1);
                String timestamp = new Date().getTime() + "";
                // This path does not check for a missing token the way refresh does.
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");

                Logger.i("构建单个圈子动态url："+url);
                Logger.i("构建单个圈子动态timestamp："+timestamp);
                OkHttpUtils.get()
                        .url(url)
                        .addParams("sign",sign)
                        .addParams("accessToken",accessToken)
                        .addParams("timestamp",timestamp)
                        .addParams("startIndex", Constant.COMMON_PAGE_SIZE * pageNo + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int i) throws Exception {
                                return parseResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int i) {
                                // Undo the advance so the failed page is retried on the next
                                // load-more.
                                pageNo--;
                                ptrClassicFrameLayout.loadMoreComplete(true);
                            }

                            @Override
                            public void onResponse(Object o, int i) {
                                List<GroupDynamic> groupActivitiesParam = (List<GroupDynamic>) o;
                                if (groupActivitiesParam != null && groupActivitiesParam.size() > 0){
                                    groupActivities.addAll(groupActivitiesParam);
                                    if (groupActivities!=null && groupActivities.size()>0){
                                        if (mAdapter == null){
                                            mAdapter = new GroupShowDynamicAdapter(GroupShowDynamicFragment.this,
                                                    mContext, groupActivities, getActivity());
                                            mListView.setAdapter(mAdapter);
                                        }else {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    // An empty or unparsable page also undoes the advance, so
                                    // pageNo stays on the last page that held data.
                                    pageNo--;
                                }
                                // Passing true keeps load-more enabled after every reply,
                                // including empty ones.
                                ptrClassicFrameLayout.loadMoreComplete(true);
                            }
                        });
            }
        });
        // Load-more is turned on here, after both handlers are set.
        ptrClassicFrameLayout.setLoadMoreEnable(true);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent mIntent = new Intent(mContext, GroupDynamicCommentActivity.class);
                Bundle bundle = new Bundle();
                // The position indexes groupActivities directly, which matches the rows because
                // the adapter shows this same list; the dynamic is sent to the comment screen as a
                // Serializable extra.
                bundle.putSerializable("GROUP_DYNAMIC_CLASS_NAME", (Serializable) groupActivities.get(position));
                mIntent.putExtras(bundle);

                // The key and code travel with the intent so the comment screen can return the
                // updated dynamic in the form onActivityResult checks for.
                mIntent.putExtra("GroupDynamicCommentActivity_KEY", GroupShowDynamicFragment.RESULT_KEY);
                mIntent.putExtra("GroupDynamicCommentActivity_CODE", RESULT_CODE);
                startActivityForResult(mIntent, REQUEST_CODE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on return so any changes to the shared items show up.
        if (mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every item with a matching id takes the returned like count and like users; mAdapter
        // exists here because a row had to be tapped to start the request.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE){
            GroupDynamic groupDynamic = (GroupDynamic) data.getSerializableExtra(RESULT_KEY);
            for (GroupDynamic groupDynamic1 : groupActivities){
                if (groupDynamic1.getId() == groupDynamic.getId()){
                    groupDynamic1.setLikeCount(groupDynamic.getLikeCount());
                    groupDynamic1.setLikeUser(groupDynamic.getLikeUser());
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private Object parseResponse(Response response) {
        try {
            // Reads and trims the body, maps it with Gson, and converts each CircleDynamic with
            // the flag false; any exception (bad JSON, missing page data, an unreadable body) is
            // logged and null is returned, which the callers treat like an empty page.
            String string = response.body().string().trim();
            Logger.i("单个圈子动态返回值："+string);
            GroupDynamicServer groupDynamicServer = new Gson().fromJson(string,GroupDynamicServer.class);
            List<GroupDynamic> groupActivities1 = new ArrayList<GroupDynamic>();
            for (CircleDynamic circleDynamic : groupDynamicServer.getPageData()){
                groupActivities1.add(ConverntUtils.converntGroupDynamic(circleDynamic, false));
            }
            return groupActivities1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The Uri is forwarded to the host only while it is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails with a RuntimeException.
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
        // Cleared so that onButtonPressed does nothing after the host is gone.
        mListener = null;
    }

    @Override
    public View getScrollableView() {
        // Hands the list to HeaderScrollHelper so it can read this page's scroll position.
        return mListView;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
        // The tapped grid is remembered so the preview can read its photos and clicked position.
        mCurrentClickNpl = ninePhotoLayout;
        photoPreviewWrapper();
    }

    private void photoPreviewWrapper() {
        if (mCurrentClickNpl == null) {
            return;
        }

        // A Download folder under external storage is passed to the preview screen as its save
        // location.
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/Download");
        // One photo opens a single-image preview, more than one opens the whole set at the tapped
        // position, and an empty grid opens nothing.
        if (mCurrentClickNpl.getItemCount() == 1) {
            // 预览单张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(getActivity(), downloadDir, mCurrentClickNpl.getCurrentClickItem()));
        } else if (mCurrentClickNpl.getItemCount() > 1) {
            // 预览多张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(getActivity(), downloadDir,
                    mCurrentClickNpl.getData(), mCurrentClickNpl.getCurrentClickItemPosition()));
        }
    }
}
