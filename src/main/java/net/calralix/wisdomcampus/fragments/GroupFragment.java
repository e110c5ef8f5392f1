/*
 * Shows a pull-to-refresh list of circle dynamics: the first two rows are local header entries
 * (user info and function items), followed by pages fetched from the server. Loading is lazy:
 * loadData runs initEvents, which sets up the adapter and the refresh and load-more handlers, and
 * starts an automatic refresh when a user is already logged in. Refresh and load-more both pass
 * through LoginCheck, send a signed GET request and parse the JSON in parseResponse. Each then
 * updates the shared groupActivities list that the adapter displays. Login events, like and
 * publish results returned by other screens, and photo-preview permission callbacks all feed back
 * into that list or into the preview flow.
 */
package net.calralix.wisdomcampus.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.thefinestartist.utils.content.ContextUtil;
import com.xyzlf.poplib.PopCommon;
import com.xyzlf.poplib.PopModel;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.GroupActivityPublishActivity;
import net.calralix.wisdomcampus.activity.GroupApplyActivity;
import net.calralix.wisdomcampus.activity.GroupDynamicCommentActivity;
import net.calralix.wisdomcampus.activity.GroupDynamicPublishActivity;
import net.calralix.wisdomcampus.activity.LoginActivity;
import net.calralix.wisdomcampus.adapter.GroupListViewAdapter;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.LoginEvent;
import net.calralix.wisdomcampus.model.group.CircleDynamic;
import net.calralix.wisdomcampus.model.group.GroupDynamic;
import net.calralix.wisdomcampus.model.group.GroupDynamicServer;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 群组页面
 */
public class GroupFragment extends BaseLazyLoadFragment  implements BGANinePhotoLayout.Delegate {
    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    //群组圈子动态ListView
    private ListView mListView;
    //下拉刷新上拉加载控件
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    //群组动态适配器
    private GroupListViewAdapter mAdapter;
    //群组动态
    private List<GroupDynamic> groupActivities = new ArrayList<>();
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    //自定义标题控件
    private CustomTitlebar customTitlebar;
    //当前登录用户
    private User host;
    //记录起始页
    private int pageNo = 0;

    private Context mContext;

    /**
     * Its value 1 must match the case in the permission proxy's switch, or the grant and denial
     * results never reach requestSdcardSuccess or requestSdcardFailed.
     */
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PREVIEW = 1;

    //点赞
    public static final String RESULT_KEY = "GroupFragment_RESULT_KEY";
    /**
     * onActivityResult acts only when both codes of a pair match: request 1 with result 1001
     * updates likes, and request 2 with result 2001 inserts a newly published dynamic.
     */
    public static final int REQUEST_CODE_LIKE = 1;
    public static final int RESULT_CODE_LIKE = 1001;
    public static final int REQUEST_CODE_PUBLISH = 2;
    public static final int RESULT_CODE_PUBLISH = 2001;


    /**
     * 当前页面中点击了的九宫格
     */
    private BGANinePhotoLayout mCurrentClickNpl;


    public GroupFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment GroupFragment.
     */
    public static GroupFragment newInstance(String param1, String param2) {
        // Going through the arguments bundle means the two strings are available again in
        // onCreate, also when the system recreates the fragment.
        GroupFragment fragment = new GroupFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i("onCreate");
        // Arguments are absent when the plain constructor is used, and then both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The hosting activity is kept here and used later by every toast, intent, dialog and
        // preference lookup in this class.
        mContext = getActivity();
        // Registration lasts until onDestroy, so login events can arrive before loadData has run;
        // onLoginEvent therefore checks isLoaded first.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i("onCreateView");
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_group, container, false);
        // initView only looks up the title bar, list and refresh layout; listeners and data are
        // attached later in initEvents when the lazy load fires.
        initView(rootView);
        return  rootView;
    }



    private void initView(View rootView) {
        customTitlebar = (CustomTitlebar) rootView.findViewById(R.id.custom_title_bar_group_fragment);
        mListView = (ListView) rootView.findViewById(R.id.list_view_group_fragment);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.refresh_view_frame_group_fragment);
    }



    //登录事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        Logger.i("收到登录信息："+event.getStatus());
        // Only status 0 triggers a reload, and only after initEvents has set isLoaded and
        // installed the refresh handler that autoRefresh will call.
        if(event.getStatus() == 0 && isLoaded){
            // The host is refreshed from LoginCheck so later code sees the newly logged-in user.
            host= LoginCheck.getLoginedUser();
            // Posting queues autoRefresh on the layout's message queue instead of running it
            // inside the event callback.
            ptrClassicFrameLayout.post(new Runnable() {
                @Override
                public void run() {
                    ptrClassicFrameLayout.autoRefresh();
                }
            });
        }
    }



    /**
     * 加载事件
     */
    private void initEvents() {

        //初始化自定义标题
        initCustomTitlebar();

        // From this point on, a login event may trigger a refresh, because the handlers below are
        // installed in the same call.
        isLoaded = true;

        // Header rows go in first, so positions 0 and 1 of the list hold the user-info and
        // function items ahead of any dynamics.
        buildFunctionItem();

        //初始化群组主页数据
        if (null == mAdapter) {
            // The adapter gets the same list instance, so changes made later to groupActivities
            // show up after onDataChanged or notifyDataSetChanged.
            mAdapter = new GroupListViewAdapter(this,mContext, groupActivities, getActivity());
            mListView.setAdapter(mAdapter);
        }else{
            mAdapter.onDataChanged(groupActivities);
        }

        //获取当前登录用户
        host = UserManager.getInstance().getHost();
        //判断是否登录
        if (null != host) {
            ptrClassicFrameLayout.post(new Runnable() {
                @Override
                public void run() {
                    ptrClassicFrameLayout.autoRefresh();
                }
            });
        }

        //设置下拉刷新
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                //【1】如果用户没有登录，返回
                Logger.i("begin refresh 1111");
                // The request is built only inside the callback that LoginCheck invokes, so it
                // depends on its login decision.
                LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        Logger.i("begin refresh 22222");
                        //【2】用户登录后，初始化各项配置
                        pageNo = 0;

                        // The path carries a JSON filter and an ordering on addTime descending;
                        // the literal PARAM1 token is replaced on the next line.
                        String url = "http://203.0.113.10/wds-zhxy-appServer/core/CircleDynamic/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1}/orderBy/{\"addTime\":\"desc\"}";

                        //替换安全等级动态取值
                        url = url.replace("PARAM1", SharedPreferenceUtils.getString(mContext,"FILE_SAFE_RANK_DEGREE","CircleDynamic","1.0"));

                        // Epoch milliseconds: the same string is sent as the timestamp parameter
                        // and hashed into the sign, so both must come from this one value.
                        String nowTime = "" + new Date().getTime();
                        // The encrypted token has every "%" replaced with "-" before it is sent as
                        // a query parameter.
                        String accessToken= PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                        // The sign is the MD5 of timestamp + raw access token + a fixed suffix;
                        // the suffix is not encrypted, unlike the accessToken parameter.
                        String md5Encode= Md5Code.createMd5Code(nowTime+SessionManager.getInstance().getAccessToken()+ "SIGN_SALT_PLACEHOLDER");

                        Logger.i("构建圈子动态url："+url);
                        Logger.i("构建圈子动态sign："+md5Encode);
                        Logger.i("构建圈子动态timestamp："+nowTime);
                        // A refresh always asks for the first page, starting at
                        // Constant.COMMON_START_INDEX with COMMON_PAGE_SIZE entries.
                        OkHttpUtils.get().url(url).addParams("sign",md5Encode)
                                .addParams("accessToken", accessToken)
                                .addParams("timestamp", nowTime)
                                .addParams("startIndex", ""+ Constant.COMMON_START_INDEX)
                                .addParams("pageSize", ""+Constant.COMMON_PAGE_SIZE).build().execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {

                                // Parsing is done in this callback so onResponse receives a ready
                                // List<GroupDynamic>; parseResponse rethrows every failure, which
                                // sends the request to onError.
                                return parseResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Both indicators are stopped so neither the header nor the footer
                                // keeps spinning; loadMoreComplete(true) keeps further loading
                                // possible.
                                Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                                ptrClassicFrameLayout.refreshComplete();
                                ptrClassicFrameLayout.loadMoreComplete(true);
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                // The unchecked cast matches the list type that parseResponse
                                // returns.
                                List<GroupDynamic> dynamics = (List<GroupDynamic>) response;
                                if(null != dynamics && dynamics.size()>0) {
                                    // A non-empty page rebuilds the list: it is cleared, the two
                                    // headers are re-added, then the dynamics follow, so 10
                                    // results give 12 rows.
                                    groupActivities.clear();
                                    buildFunctionItem();
                                    groupActivities.addAll(dynamics);
                                    if (null != groupActivities && groupActivities.size() > 0) {
                                        if(null == mAdapter) {
                                            mAdapter = new GroupListViewAdapter(GroupFragment.this, mContext, groupActivities, getActivity());
                                            mListView.setAdapter(mAdapter);
                                        }else{
                                            mAdapter.onDataChanged(groupActivities);
                                        }
                                    }
                                } else if (mAdapter != null) {
                                    groupActivities.clear();
                                    buildFunctionItem();
                                    mAdapter.onDataChanged(groupActivities);
                                }
                                // Run on both the non-empty and the empty branch, so the refresh
                                // indicator always stops after a response.
                                ptrClassicFrameLayout.refreshComplete();
                                ptrClassicFrameLayout.loadMoreComplete(true);
                            }
                        });
                    }
                });
            }
        });

        //设置上拉加载
        ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {

                LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {

                        // The counter goes up before the request. startIndex is page size ×
                        // pageNo, so with a page size of 10 the first load-more asks from index 10
                        // and the second from 20.
                        pageNo ++;

                        String url = "http://203.0.113.10/wds-zhxy-appServer/core/CircleDynamic/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1}/orderBy/{\"addTime\":\"desc\"}";
                        //替换安全等级动态取值
                        url = url.replace("PARAM1", SharedPreferenceUtils.getString(mContext,"FILE_SAFE_RANK_DEGREE","CircleDynamic","1.0"));
                        String nowTime = "" + new Date().getTime();
                        String accessToken= PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                        String md5Encode= Md5Code.createMd5Code(nowTime+SessionManager.getInstance().getAccessToken()+ "SIGN_SALT_PLACEHOLDER");

                        Logger.i("构建圈子动态url："+url);
                        Logger.i("构建圈子动态sign："+md5Encode);
                        Logger.i("构建圈子动态timestamp："+nowTime);
                        OkHttpUtils.get().url(url).addParams("sign",md5Encode)
                                .addParams("accessToken", accessToken)
                                .addParams("timestamp", nowTime)
                                .addParams("startIndex", ""+Constant.COMMON_PAGE_SIZE * pageNo)
                                .addParams("pageSize", ""+Constant.COMMON_PAGE_SIZE).build().execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                return parseResponse(response);
                            }

                            @Override
                            public void onResponse(Object response, int id) {

                                List<GroupDynamic> dynamics = (List<GroupDynamic>) response;
                                // An empty page leaves the list untouched, but the footer is still
                                // stopped below.
                                if (null != dynamics && dynamics.size() > 0) {
                                    groupActivities.addAll(dynamics);
                                    if (null != groupActivities && groupActivities.size() > 0) {
                                        // mAdapter was created in initEvents before this listener
                                        // was installed, so it is set here.
                                        mAdapter.onDataChanged(groupActivities);
                                    }

                                }
                                ptrClassicFrameLayout.loadMoreComplete(true);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // The counter is rolled back on failure so the next attempt asks
                                // for the same page instead of skipping one.
                                pageNo--;
                                Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                                ptrClassicFrameLayout.loadMoreComplete(true);
                            }
                        });
                    }
                });
                // When LoginCheck reports no login, the footer is stopped here, so the load-more
                // indicator does not stay visible with no response to end it.
                if (!LoginCheck.isLogin()) {
                    ptrClassicFrameLayout.loadMoreComplete(true);
                }
            }
        });

        // The load-more footer is enabled and fires by itself when the list is scrolled to the
        // bottom.
        ptrClassicFrameLayout.setLoadMoreEnable(true);
        ptrClassicFrameLayout.setAutoLoadMoreEnable(true);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 are the header rows, so only real dynamics open the comment
                // screen, and that screen receives the whole clicked entry.
                if(position > 1) {
                    Intent intent = new Intent(mContext, GroupDynamicCommentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("GROUP_DYNAMIC_CLASS_NAME", (Serializable) groupActivities.get(position));
                    intent.putExtras(bundle);

                    // The comment screen is given RESULT_KEY and RESULT_CODE_LIKE so that its
                    // reply passes the like check in onActivityResult.
                    intent.putExtra("GroupDynamicCommentActivity_KEY", RESULT_KEY);
                    intent.putExtra("GroupDynamicCommentActivity_CODE", RESULT_CODE_LIKE);
                    startActivityForResult(intent, REQUEST_CODE_LIKE);
                }
            }
        });
    }


    /**
     * 设置功能项目
     */
    private void buildFunctionItem(){
        //设置头部  用户头像项
        GroupDynamic userInfoItem = new GroupDynamic();
        // A user is attached to the type 0 row only when logged in; otherwise that row carries no
        // user.
        if(LoginCheck.isLogin()){
            userInfoItem.setUser(UserManager.getInstance().getHost());
        }
        userInfoItem.setType(0);

        //设置头部  功能项目
        GroupDynamic functionItem = new GroupDynamic();
        functionItem.setType(1);

        // Rows are appended, so callers clear the list first or start from an empty list to keep
        // the headers at positions 0 and 1.
        groupActivities.add(userInfoItem);
        groupActivities.add(functionItem);
    }



    /**
     * Reads the whole body, maps it with Gson to GroupDynamicServer, and converts each
     * CircleDynamic from getPageData with converntGroupDynamic(dto, true). Any failure while
     * reading, parsing or converting is rethrown as a RuntimeException.
     */
    private Object parseResponse(Response response) {
        try {
            String result = response.body().string().trim();
            Logger.i("圈子动态返回值："+result);
            GroupDynamicServer groupDynamicServer = new Gson().fromJson(result,GroupDynamicServer.class);
            List<GroupDynamic> dynamics = new ArrayList<>();
            for (CircleDynamic dto : groupDynamicServer.getPageData()) {
                dynamics.add(ConverntUtils.converntGroupDynamic(dto,true));
            }
            return dynamics;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the milliseconds between onAttach, where startTime is set, and this resume.
        endTime = System.currentTimeMillis();
        Logger.i("GroupFragment start time:"+(endTime - startTime));
    }

    /**
     * 处理事件的回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // For a like result, every entry whose id matches the returned dynamic takes over its like
        // count and like users, and the adapter then redraws in place.
        if(requestCode == REQUEST_CODE_LIKE && resultCode == RESULT_CODE_LIKE){
            GroupDynamic dynamic = (GroupDynamic)data.getSerializableExtra(RESULT_KEY);
            for(GroupDynamic groupDynamic : groupActivities){
                if(groupDynamic.getId() == dynamic.getId()){
                    groupDynamic.setLikeCount(dynamic.getLikeCount());
                    groupDynamic.setLikeUser(dynamic.getLikeUser());
                }
            }
            mAdapter.notifyDataSetChanged();
        }

        // For a publish result, the returned dynamic is handed to the adapter's addFirstItem.
        if(requestCode == REQUEST_CODE_PUBLISH && resultCode == RESULT_CODE_PUBLISH){
            GroupDynamic dynamic = (GroupDynamic)data.getSerializableExtra(RESULT_KEY);
            mAdapter.addFirstItem(dynamic);
        }
    }


    /**
     * 初始化自定义标题控件
     */
    private void initCustomTitlebar() {
        // The left text opens the group application screen and the right icon opens the publish
        // menu; both actions go through LoginCheck first.
        customTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.tv_left: {
                        LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack() {
                            @Override
                            public void callBack() {
                                startActivity(new Intent(mContext, GroupApplyActivity.class));
                            }
                        });
                    }
                    break;
                    case R.id.iv_right: {
                        LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack() {
                            @Override
                            public void callBack() {
                                showItemPop(view);
                            }
                        });
                    }
                    break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * Forwards the uri to the host activity only while a listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.i("onAttach");
        // The hosting context must implement OnFragmentInteractionListener, or attaching fails
        // with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // This time is the start point for the duration logged in onResume.
        startTime = System.currentTimeMillis();
    }

    long startTime;
    long endTime;

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.i("onDetach");
        // Cleared so onButtonPressed makes no calls into an activity the fragment has left.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so no login events are delivered after the
        // fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
        // The clicked grid is remembered so the preview can continue in requestSdcardSuccess after
        // a permission prompt.
        mCurrentClickNpl = ninePhotoLayout;
        photoPreviewWrapper();
    }


    private void photoPreviewWrapper() {
        // Without a remembered grid there is nothing to preview.
        if (mCurrentClickNpl == null) {
            return;
        }

        // Without write permission, MPermissions asks for it and the method stops; the outcome
        // comes back through onRequestPermissionsResult and the proxy.
        if (getActivity().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PREVIEW, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }

        // Previewed images use this download directory. One image opens the single preview,
        // several open the whole list at the clicked position, and zero items open nothing.
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/Download");
        if (mCurrentClickNpl.getItemCount() == 1) {
            // 预览单张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(getActivity(), downloadDir, mCurrentClickNpl.getCurrentClickItem()));
        } else if (mCurrentClickNpl.getItemCount() > 1) {
            // 预览多张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(getActivity(), downloadDir, mCurrentClickNpl.getData(),
                    mCurrentClickNpl.getCurrentClickItemPosition()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // MPermissions gets the result first and dispatches it by request code to the annotated
        // grant or denial method.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Relies on mCurrentClickNpl, which photoPreviewWrapper checked before asking, and repeats its
     * one-or-many preview branching.
     */
    @PermissionGrant(REQUEST_CODE_PERMISSION_PHOTO_PREVIEW)
    public void requestSdcardSuccess() {
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/Download");
        if (mCurrentClickNpl.getItemCount() == 1) {
            // 预览单张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(getActivity(), downloadDir, mCurrentClickNpl.getCurrentClickItem()));
        } else if (mCurrentClickNpl.getItemCount() > 1) {
            // 预览多张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(getActivity(), downloadDir, mCurrentClickNpl.getData(),
                    mCurrentClickNpl.getCurrentClickItemPosition()));
        }
    }

    @PermissionDenied(REQUEST_CODE_PERMISSION_PHOTO_PREVIEW)
    public void requestSdcardFailed() {
        // Only a message is shown on denial; the preview is not retried.
        Toast.makeText(getActivity(), "图片预览需要以下权限:\n\n1.访问设备上的照片", Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示功能项目菜单
     */
    private void showItemPop(View parent) {
        // The menu sits 15 dp from the left and directly under the anchor: y is the anchor's top
        // on screen plus its height, e.g. top 100 and height 48 give y = 148.
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        int x = CustomTitlebar.dp2px(ContextUtil.getApplicationContext(), 15);
        int y = location[1] + parent.getHeight();

        final PopModel model = new PopModel();
        model.setItemDesc("发布动态");

        final PopModel model2 = new PopModel();
        model2.setItemDesc("发布活动");

        List<PopModel> list = new ArrayList<PopModel>();
        list.add(model);
        list.add(model2);

        // The order of the items fixes the click positions: 0 is publish dynamic and 1 is publish
        // activity.
        PopCommon popCommon = new PopCommon(getActivity(), list, new PopCommon.OnPopCommonListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // A stored PERMISSION_STATUS below 2 shows a dialog that offers the login screen
                // instead of opening either publish screen.
                if(SharedPreferenceUtils.getInt(mContext,"PERMISSION.FILE","PERMISSION_STATUS") < 2) {

                    // The dialog cannot be dismissed by touching outside, so the user must pick
                    // one of the two buttons.
                    final MaterialDialog dialog1 = new MaterialDialog(mContext).setCanceledOnTouchOutside(false);
                    dialog1.setTitle("提示")
                            .setMessage("还没有登陆，现在就去？")
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog1.dismiss();
                                }
                            }).setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog1.dismiss();
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            startActivity(intent);
                        }
                    }).show();
                }else{
                    // Publishing a dynamic starts for a result so onActivityResult can add it to
                    // the top; publishing an activity returns nothing to this fragment.
                    switch (position) {
                        case 0: {
                            //发布动态
                            Intent intent = new Intent(mContext, GroupDynamicPublishActivity.class);
                            // The publish screen gets RESULT_KEY and RESULT_CODE_PUBLISH so its
                            // reply passes the publish check in onActivityResult.
                            intent.putExtra("PublishGroupDynamicActivity_key", RESULT_KEY);
                            intent.putExtra("PublishGroupDynamicActivity_code", RESULT_CODE_PUBLISH);
                            startActivityForResult(intent,REQUEST_CODE_PUBLISH);
                        }
                        break;

                        case 1: {
                            //发布活动
                            Intent intent = new Intent(mContext, GroupActivityPublishActivity.class);
                            startActivity(intent);
                        }
                        break;

                        default:
                            break;
                    }
                }
            }

            @Override
            public void onDismiss() {

            }
        });
        popCommon.showPop(parent, x, y);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the uri it is given.
         */
        void onFragmentInteraction(Uri uri);
    }

    /**
     * 懒加载回调函数
     */
    @Override
    protected void loadData() {

        // Lazy-load hook: all listener wiring and the first automatic refresh happen here rather
        // than in onCreateView.
        initEvents();
    }
}
