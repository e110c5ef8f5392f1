/*
 * Shows the current user's circle dynamics in a pull-to-refresh list, loaded page by page from a
 * server through signed GET requests. onCreateView must call initViews, then initParams, then
 * initEvents, because the refresh and load-more handlers read the views, the context and the host
 * user that the first two set. A refresh clears the shared groupActivities list and fetches the
 * first page, and each load-more appends the next page. parseResponse turns the JSON reply into
 * GroupDynamic items for both paths. Tapping an item opens the comment screen for a result, and
 * the like data it sends back is copied onto matching items; nine-photo clicks open a photo
 * preview.
 */
package net.calralix.wisdomcampus.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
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
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.group.CircleDynamic;
import net.calralix.wisdomcampus.model.group.GroupDynamic;
import net.calralix.wisdomcampus.model.group.GroupDynamicServer;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Activities that contain this fragment must implement the
 * {@link GroupMyActivityFragment.OnFragmentInteractionListener} interface.
 * Use the {@link GroupMyActivityFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GroupMyActivityFragment extends Fragment implements BGANinePhotoLayout.Delegate {

    /**
     * Set to the host activity in initParams; the login dialog and the adapter are built with it.
     */
    private Context mContext;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private PtrClassicFrameLayout mRefreshViewFrame;
    private ListView mListView;
    private GroupShowDynamicAdapter mAdapter;
    private OnFragmentInteractionListener mListener;

    /**
     * The adapter is built on this same list object, so addAll followed by notifyDataSetChanged is
     * enough to show new items; clearing it on refresh empties the list view too.
     */
    private List<GroupDynamic> groupActivities = new ArrayList<>();
    /**
     * Counts load-more pages since the last refresh: it is reset to 0 on refresh, raised before
     * each load-more request and lowered again if that request fails.
     */
    private int pageNo = 0;
    /**
     * The logged-in user read in initParams; its service id is wrapped as JSON, encrypted and sent
     * as the params value of every page request.
     */
    private User host;
    /**跳转评论页需要的**/
    public static final int REQUEST_CODE = 1;
    /**
     * The comment activity receives this code and this key in its intent, and onActivityResult
     * only acts on a reply carrying the same result code.
     */
    public static final int RESULT_CODE = 1003;
    /** Intent resultKey **/
    public static final String RESULT_KEY = "GroupMyActivityFragment_RESULT_KEY";

    public GroupMyActivityFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment GroupMyActivityFragment.
     */
    public static GroupMyActivityFragment newInstance(String param1, String param2) {
        // The two strings travel in the arguments bundle rather than through a constructor, so
        // onCreate can read them back whenever the fragment is created.
        GroupMyActivityFragment fragment = new GroupMyActivityFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the empty constructor, so both
        // params stay null in that case.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_group_my_activity, container, false);
        // The order matters: initEvents registers handlers that use mRefreshViewFrame, mListView,
        // mContext and host, which the two calls before it set.
        initViews(view);
        initParams();
        initEvents();
        return view;
    }

    private void initEvents() {
        // The delay lets the handler registered just below exist before autoRefresh fires, so the
        // first page loads without the user pulling.
        mRefreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshViewFrame.autoRefresh();
            }
        }, 150);
        mRefreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The old items are cleared and shown as gone before the token check, so a refresh
                // without a session leaves an empty list.
                groupActivities.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                pageNo = 0;
                String time = "" + new Date().getTime();

                // Without an access token no request is sent; the dialog offers the login screen,
                // and both indicators are finished so the layout does not stay stuck in a loading
                // state.
                if(SessionManager.getInstance().getAccessToken() == null) {
                    final MaterialDialog alert = new MaterialDialog(mContext);
                    alert
                            .setTitle("提示")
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
                    mRefreshViewFrame.refreshComplete();
                    mRefreshViewFrame.loadMoreComplete(true);
                    return ;
                }

                // The token sent is the encrypted form with every '%' changed to '-', for example
                // "a%2Fb" becomes "a-2Fb"; the sign below is built from the raw token, not this
                // encrypted one.
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken());
                accessToken = accessToken.replaceAll("%","-");
                //签名认证字符串=Md5(timestamp + AccessToken + 盐)
                String sign = Md5Code.createMd5Code(time + SessionManager.getInstance().getAccessToken() + "your-sign-salt");

                String userId80 = "{\"userId\":\"" + host.getServiceId() + "\"}";
                String params = PasswordEncryptor.encrypt(userId80).replaceAll("%","-");
                Logger.i("我参加的圈子动态url：" + "http://203.0.113.1/wds-zhxy-appServer/zhxyapp/circle/CircleDynamic/my/page");
                Logger.i("我参加的圈子动态sign：" + sign);
                Logger.i("我参加的圈子动态timestamp：" + time);
                Logger.i("我参加的圈子动态params：" + params);
                OkHttpUtils.get()
                        .url("http://203.0.113.1/wds-zhxy-appServer/zhxyapp/circle/CircleDynamic/my/page")
                        .addParams("sign", sign)
                        .addParams("accessToken", accessToken)
                        .addParams("timestamp", time)
                        .addParams("params", params)
                        .addParams("startIndex", "" + Constant.COMMON_START_INDEX)
                        .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                return parseResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // On failure the list keeps whatever is in it (empty after the
                                // clear above), and both indicators are finished so the user can
                                // pull again.
                                mRefreshViewFrame.refreshComplete();
                                mRefreshViewFrame.loadMoreComplete(true);
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                List<GroupDynamic> pageData = (List<GroupDynamic>) response;
                                // A null result means parseResponse failed, so it is treated like
                                // an empty page: nothing is added, but both indicators are still
                                // finished below.
                                if(pageData != null && pageData.size() > 0) {
                                    groupActivities.addAll(pageData);
                                    if(groupActivities != null && groupActivities.size() > 0) {
                                        // The adapter is created lazily on the first non-empty
                                        // page, and the fragment is passed to it along with the
                                        // activity.
                                        if(mAdapter == null) {
                                            mAdapter = new GroupShowDynamicAdapter(GroupMyActivityFragment.this, mContext, groupActivities, getActivity());
                                            mListView.setAdapter(mAdapter);
                                        } else {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                                mRefreshViewFrame.refreshComplete();
                                mRefreshViewFrame.loadMoreComplete(true);
                            }
                        });
            }
        });

        mRefreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Without a token, load-more just ends; unlike a refresh, no login dialog is
                // shown.
                if(SessionManager.getInstance().getAccessToken() == null) {
                    mRefreshViewFrame.loadMoreComplete(true);
                    return ;
                }
                // pageNo is raised before the request so that startIndex points past what is
                // already loaded; for example, with a page size of 10, the second load-more sends
                // startIndex 20.
                pageNo++;
                String time = "" + new Date().getTime();
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken());
                accessToken = accessToken.replaceAll("%","-");
                //签名认证字符串=Md5(timestamp + AccessToken + 盐)
                String sign = Md5Code.createMd5Code(time + SessionManager.getInstance().getAccessToken() + "your-sign-salt");
                Logger.i("我参加的圈子动态url：" + "http://203.0.113.1/wds-zhxy-appServer/zhxyapp/circle/CircleDynamic/my/page");
                Logger.i("我参加的圈子动态sign：" + sign);
                Logger.i("我参加的圈子动态timestamp：" + time);

                String userId80 = "{\"userId\":\"" + host.getServiceId() + "\"}";
                String params = PasswordEncryptor.encrypt(userId80).replaceAll("%","-");

                OkHttpUtils.get()
                        .url("http://203.0.113.1/wds-zhxy-appServer/zhxyapp/circle/CircleDynamic/my/page")
                        .addParams("sign", sign)
                        .addParams("accessToken", accessToken)
                        .addParams("timestamp", time)
                        .addParams("params", params)
                        .addParams("startIndex", "" + Constant.COMMON_PAGE_SIZE * pageNo)
                        .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                return parseResponse(response);
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                List<GroupDynamic> pageData = (List<GroupDynamic>) response;
                                // Only a non-empty page reports true; an empty or unparsed page
                                // ends with loadMoreComplete(false) and pageNo is left raised.
                                if(pageData != null && pageData.size() > 0) {
                                    groupActivities.addAll(pageData);
                                    if(groupActivities != null && groupActivities.size() > 0) {
                                        if(mAdapter == null) {
                                            mAdapter = new GroupShowDynamicAdapter(GroupMyActivityFragment.this, mContext, groupActivities, getActivity());
                                            mListView.setAdapter(mAdapter);
                                        } else {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    mRefreshViewFrame.loadMoreComplete(true);
                                } else {
                                    mRefreshViewFrame.loadMoreComplete(false);
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Undoing the increment makes the next load-more ask for the same
                                // startIndex again instead of skipping a page.
                                pageNo--;
                                mRefreshViewFrame.loadMoreComplete(true);
                                e.printStackTrace();
                            }
                        });
            }
        });
        mRefreshViewFrame.setLoadMoreEnable(true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, GroupDynamicCommentActivity.class);
                Bundle bundle = new Bundle();
                // The item at the tapped position is sent as a Serializable extra, together with
                // the key and code under which the comment screen should return its result.
                bundle.putSerializable("GROUP_DYNAMIC_CLASS_NAME", (Serializable) groupActivities.get(position));
                intent.putExtras(bundle);
                intent.putExtra("GroupDynamicCommentActivity_KEY", RESULT_KEY);
                intent.putExtra("GroupDynamicCommentActivity_CODE", RESULT_CODE);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    /**
     * Called from parseNetworkResponse for both refresh and load-more; any failure in reading the
     * body, parsing the JSON or converting items, including a missing page list, is caught, and
     * null is returned instead of a partial list.
     */
    private Object parseResponse(Response response) {

        List<GroupDynamic> lists = null;

        try {
            String result = response.body().string().trim();
            Logger.i("我参加的圈子动态返回值：" + result);
            GroupDynamicServer dynamicServer = new Gson().fromJson(result, GroupDynamicServer.class);

            lists = new ArrayList<>();
            //转换
            for (CircleDynamic dynamic : dynamicServer.getPageData()) {
                lists.add(ConverntUtils.converntGroupDynamic(dynamic, false));
            }
        } catch (Exception e) {
            e.printStackTrace();
            lists = null;
        }

        return lists;
    }

    private void initParams() {
        // getActivity is only read here, once the view is being created, so the context exists by
        // the time any handler runs.
        mContext = getActivity();
        host = UserManager.getInstance().getHost();
    }

    private void initViews(View view) {
        mRefreshViewFrame = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_view_frame);
        mListView = (ListView) view.findViewById(R.id.list_view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows on return to the fragment; the adapter exists only after a non-empty
        // page has loaded.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
        // The clicked layout is kept in a field so that photoPreviewWrapper can read its item
        // count, data and clicked position.
        mCurrentClickNpl = ninePhotoLayout;
        photoPreviewWrapper();
    }
    private BGANinePhotoLayout mCurrentClickNpl;
    private void photoPreviewWrapper() {
        if (mCurrentClickNpl == null) {
            return;
        }

        // The preview screen is given a folder under external storage, "WisdomCampus/Download", as
        // its download directory.
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/Download");
        // A single image opens the preview for just the clicked item; more than one opens the
        // whole set at the clicked index; a count of zero opens nothing.
        if (mCurrentClickNpl.getItemCount() == 1) {
            // 预览单张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(getActivity(), downloadDir, mCurrentClickNpl.getCurrentClickItem()));
        } else if (mCurrentClickNpl.getItemCount() > 1) {
            // 预览多张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(getActivity(), downloadDir,
                    mCurrentClickNpl.getData(), mCurrentClickNpl.getCurrentClickItemPosition()));
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity that does not implement the listener fails at once with a
        // RuntimeException, rather than later when onButtonPressed runs.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply from the comment screen with the agreed result code is handled; the
        // returned dynamic is read under RESULT_KEY.
        if(requestCode == REQUEST_CODE && resultCode == RESULT_CODE){
            //获取返回参数
            GroupDynamic dynamic = (GroupDynamic) data.getSerializableExtra(RESULT_KEY);
            // Every loaded item whose id matches gets the returned like count and like users, so a
            // dynamic that appears more than once is updated in all its copies.
            for (GroupDynamic dt : groupActivities) {
                if(dt.getId() == dynamic.getId()) {
                    dt.setLikeCount(dynamic.getLikeCount());
                    dt.setLikeUser(dynamic.getLikeUser());
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed does nothing after the fragment leaves its activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
