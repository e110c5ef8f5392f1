/*
 * Shows one community activity with its comments in a pull-to-refresh list, and lets a logged-in
 * user sign up for the activity or check in to it. onCreate registers with EventBus, binds the
 * views, reads the activity from the intent extra under KEY, and then wires the title bar,
 * refresh, load-more and bottom buttons. It also starts one request for members and signers, and
 * that request is what enables the join and sign buttons. Each refresh rebuilds mDatas as an
 * activity row (type 2), then a label row (type 1), then comment rows (type 3), and load-more
 * appends further comment rows. Check-in runs a same-day test, a server status query, a camera
 * permission request and ScanActivity, and a later SignWithQRCodeEvent marks the user as signed.
 */
package net.calralix.wisdomcampus.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.CommunityActivityCommentDetailAdapter;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.SchoolBaseUser;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.community.CommunityActivity;
import net.calralix.wisdomcampus.model.community.CommunityActivityComment;
import net.calralix.wisdomcampus.model.community.CommunityActivityDetailCommon;
import net.calralix.wisdomcampus.model.community.SocietyActivityComment;
import net.calralix.wisdomcampus.model.community.SocietyActivityCommentServer;
import net.calralix.wisdomcampus.model.community.SocietyActivityUser;
import net.calralix.wisdomcampus.model.community.SocietyMemberAndSigner;
import net.calralix.wisdomcampus.model.event.CommunityActivityEvent;
import net.calralix.wisdomcampus.model.event.SignWithQRCodeEvent;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also acts as the photo-grid delegate: the adapter is built with this activity, so clicks on a
 * comment's picture grid come back to onClickNinePhotoItem.
 */
public class CommunityActivityCommentDetailActivity extends BaseActivity implements BGANinePhotoLayout.Delegate {
    /**
     * Serves two purposes. It names the incoming CommunityActivity extra, and it names the extra
     * that the publish screen must use to return the new comment to onActivityResult.
     */
    public static final String KEY = "CommunityActivityCommentDetailActivity_KEY";

    /**
     * REQUEST_CODE tags the publish-comment request. RESULT_CODE is sent to the publish screen,
     * and onActivityResult accepts a comment only when the result comes back with that same code.
     */
    private static final int REQUEST_CODE = 1;
    private static final int RESULT_CODE = 2;
    /**
     * Must stay equal to the case in the permission proxy and to the values in the grant and
     * denied annotations, or camera results never reach the handlers.
     */
    private static final int PERMISSION_CAMERA_CODE = 1;

    private CustomTitlebar mCustomTitleBar;
    private PtrClassicFrameLayout mRefreshViewFrame;
    private ListView mListView;
    private LinearLayout notExpiredView;
    private TextView expiredView;
    private TextView viewJoin;
    private TextView viewSign;
    private Context mContext;
    private PromptDialog promptDialog;

    private User host;

    /**
     * Backing list shared with the adapter. After a refresh it holds the activity row, then the
     * label row, then comments in newest-first order.
     */
    private List<CommunityActivityDetailCommon> mDatas = new ArrayList<>();
    private CommunityActivity mActivity;
    private CommunityActivityCommentDetailAdapter mAdapter;
    /**
     * Zero-based comment page index. Refresh resets it to 0, and load-more requests the offset
     * COMMON_PAGE_SIZE * pageNo.
     */
    private int pageNo = 0;
    private BGANinePhotoLayout mCurrentClickNpl;
    /**
     * Filled on the network thread by loadMembersAndSigners and appended to, never cleared, so a
     * second load would duplicate its entries.
     */
    private List<User> members = new ArrayList<>();
    private List<User> signers = new ArrayList<>();

    /**
     * Gate the bottom buttons. They start false, so taps are ignored until the member and signer
     * lists arrive and setJoinButton or setSignButton turns them on.
     */
    boolean canClickJoin = false;
    boolean canClickSign = false;
    /**
     * True only between initParams and onDestroy; onCommunityActivityEvent drops events while it
     * is false.
     */
    boolean showActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else and unregistered in onDestroy, so the two @Subscribe
        // handlers receive events only while the screen exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_community_comment_detail);
        // The order matters: initEvents uses the views bound here and mActivity and mContext from
        // initParams, through setBottom, the request URLs and the adapter.
        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        mCustomTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        mRefreshViewFrame = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame);
        mListView = (ListView) findViewById(R.id.list_view);
        notExpiredView = (LinearLayout) findViewById(R.id.view_not_expired);
        expiredView = (TextView) findViewById(R.id.view_expired);
        viewJoin = (TextView) findViewById(R.id.text_view_join_in);
        viewSign = (TextView) findViewById(R.id.text_view_sign);
    }

    private void initParams() {
        showActivity = true;
        mContext = this;
        promptDialog = new PromptDialog(this);
        // Precondition: the caller must put a CommunityActivity under KEY, because setBottom and
        // every request dereference mActivity straight away.
        mActivity = (CommunityActivity) getIntent().getSerializableExtra(KEY);
    }

    private void initEvents() {
        mCustomTitleBar.setTilte("活动详情");
        mCustomTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // The left icon closes the screen. The right icon opens the publish screen, but
                // only after LoginCheck confirms a logged-in user.
                switch (view.getId()) {
                    case R.id.iv_left:
                        CommunityActivityCommentDetailActivity.this.finish();
                        break;
                    case R.id.iv_right:
                        LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack() {
                            @Override
                            public void callBack() {
                                //发表评论
                                Intent intent = new Intent(mContext, CommunityActivityCommentPublishActivity.class);
                                Bundle bundle = new Bundle();
                                // The publish screen receives the activity, the extra name to
                                // return the comment under, and the result code that
                                // onActivityResult expects.
                                bundle.putSerializable("CommunityActivity.class.name", mActivity);
                                intent.putExtra("CommunityActivityCommentPublishActivity_key", CommunityActivityCommentDetailActivity.KEY);
                                intent.putExtra("CommunityActivityCommentPublishActivity_code", CommunityActivityCommentDetailActivity.RESULT_CODE);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, REQUEST_CODE);
                            }
                        });
                        break;
                }
            }
        });
        // Runs before any network call, and hides the join and sign panel when the activity
        // started before today.
        setBottom();
        loadMembersAndSigners();
        mAdapter = new CommunityActivityCommentDetailAdapter(this, mContext, mDatas, this);
        mListView.setAdapter(mAdapter);

        // Starts the first load 150 ms after setup; autoRefresh goes through onRefreshBegin below,
        // so page 0 is fetched the same way as a manual pull.
        mRefreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshViewFrame.autoRefresh();
            }
        }, 150);

        mRefreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // Reset so that the next load-more asks for page 1 rather than continuing from an
                // older offset.
                pageNo = 0;
                // The query is built by text replacement. It selects comments of this activity
                // with status 8 and a safeRank below the stored rank (which falls back to "1.0"),
                // ordered newest first.
                String url = "http://203.0.113.1/wds-zhxy-appServer/core/SocietyActivityComment/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_societyActivityId.id\":PARAM2}/orderBy/{\"addTime\":\"desc\"}".replace("PARAM1", SharedPreferenceUtils.getString(mContext, "FILE_SAFE_RANK_DEGREE", "SocietyActivity", "1.0")).replace("PARAM2", mActivity.getId() + "");
                String time = System.currentTimeMillis() + "";
                // The request is signed with an MD5 of the timestamp plus a fixed suffix, and the
                // same timestamp is sent alongside it so the two match.
                String sign = Md5Code.createMd5Code(time + "YOUR_SIGN_SALT");
                Logger.i("构建社团活动评论：" + url + "?sign=" + sign + "&timestamp=" + time);
                OkHttpUtils.get().url(url).addParams("sign", sign).addParams("timestamp", time).
                        addParams("startIndex", Constant.COMMON_START_INDEX + "").addParams("pageSize", Constant.COMMON_PAGE_SIZE + "").build().execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        return parseNetResponse(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Both indicators are closed even on failure; loadMoreComplete(true) keeps
                        // load-more available for a retry.
                        mRefreshViewFrame.refreshComplete();
                        mRefreshViewFrame.loadMoreComplete(true);
                        promptDialog.showError("服务器开小差了，请稍后重试！");
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        List<CommunityActivityDetailCommon> commonList = (List) response;
                        // Clearing first and then calling loadCommunityActivity puts the two
                        // header rows in front of the fresh comments, so a refresh never
                        // duplicates them.
                        mDatas.clear();
                        loadCommunityActivity();
                        mDatas.addAll(commonList);
                        // mDatas holds the two header rows at this point, so the list is shown and
                        // the adapter is updated even when no comments came back.
                        if (mDatas != null && mDatas.size() > 0) {
                            mListView.setVisibility(View.VISIBLE);
                            mAdapter.onDataChanged(mDatas);
                        } else {
                            Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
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
                // Advanced before the request. With a page size of N, the first load-more asks for
                // startIndex N and the second for 2N.
                pageNo++;
                String url = "http://203.0.113.1/wds-zhxy-appServer/core/SocietyActivityComment/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_societyActivityId.id\":PARAM2}/orderBy/{\"addTime\":\"desc\"}".replace("PARAM1", SharedPreferenceUtils.getString(mContext, "FILE_SAFE_RANK_DEGREE", "SocietyActivity", "1.0")).replace("PARAM2", mActivity.getId() + "");
                String time = System.currentTimeMillis() + "";
                String sign = Md5Code.createMd5Code(time + "YOUR_SIGN_SALT");
                Logger.i("社团活动评论：" + url + "?sign=" + sign + "&timestamp=" + time);
                OkHttpUtils.get().url(url).addParams("sign", sign).addParams("timestamp", time).
                        addParams("startIndex", Constant.COMMON_PAGE_SIZE * pageNo + "").addParams("pageSize", Constant.COMMON_PAGE_SIZE + "").build().execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        return parseNetResponse(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Undone on failure, so the next attempt asks for the same page again.
                        pageNo--;
                        mRefreshViewFrame.loadMoreComplete(true);
                        promptDialog.showError("服务器开小差了，请稍后重试！");
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        List<CommunityActivityDetailCommon> commonList = (List) response;
                        // An empty or null page calls loadMoreComplete(false), which stops further
                        // load-more. pageNo stays advanced in that case, but the next refresh
                        // resets it.
                        if (commonList != null && commonList.size() > 0) {
                            mDatas.addAll(commonList);
                            mAdapter.onDataChanged(mDatas);
                            mRefreshViewFrame.loadMoreComplete(true);
                        } else {
                            mRefreshViewFrame.loadMoreComplete(false);
                        }
                    }
                });
            }
        });

        mRefreshViewFrame.setLoadMoreEnable(true);
        mRefreshViewFrame.setAutoLoadMoreEnable(true);

        viewSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps until setSignButton has found that the user has not signed yet.
                if (!canClickSign) {
                    return;
                }
                LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        //活动、签到开始时间 必须是同一天
                        long timeSign = DateUtils.stringtoDate(mActivity.getStart_time(), "yyyy-MM-dd HH:mm:ss").getTime();
                        long timesMorning = DateUtils.getTimesmorning().getTime();
                        long timesNight = DateUtils.getTimesnight().getTime();
                        if (timesMorning < timeSign && timeSign < timesNight) {
                            // 查询签到是否已开始
                            isStartSign();
                        } else {
                            promptDialog.showInfo("活动只限当天签到");
                        }
                    }
                });
            }
        });

        viewJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canClickJoin) {
                    return;
                }
                LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        // Confirmation dialog. It cannot be cancelled by touching outside it, and
                        // its positive button runs the sign-up request.
                        new CircleDialog.Builder(CommunityActivityCommentDetailActivity.this).setWidth(0.7f).setTitle("提示").setText("报名后不能取消，是否报名？").setPositive("报名", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Re-read at click time, because the user may have logged in
                                // through LoginCheck just before this point.
                                host = LoginCheck.getLoginedUser();
                                //调用报名接口
                                promptDialog.showLoading("正在报名");
                                String timestamp = System.currentTimeMillis() + "";
                                // Same signing scheme as isStartSign and loadMembersAndSigners.
                                // The token is encrypted with every '%' turned into '-', and the
                                // MD5 covers the timestamp, the raw token and a suffix.
                                String encryptAccessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken());
                                encryptAccessToken = encryptAccessToken.replaceAll("%", "-");
                                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
                                // The JSON body is built by concatenation: the user service id
                                // goes in as a quoted string and the activity id as a bare number.
                                String body = "{\"userId\":{\"id\":\"" + host.getServiceId() + "\"},\"societyActivityId\":{\"id\":" + mActivity.getId() + "}  }";
                                String url = "http://203.0.113.1/wds-zhxy-appServer/core/SocietyActivityUser/create" + "?sign=" + sign + "&accessToken=" + encryptAccessToken + "&timestamp=" + timestamp;
                                Logger.i("圈子活动报名url：" + "http://203.0.113.1/wds-zhxy-appServer/core/SocietyActivityUser/create" + "?sign=" + sign + "&timestamp=" + timestamp + ",body：" + body);
                                OkHttpUtils.postString().url(url).content(body).build().execute(new Callback() {
                                    @Override
                                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                                        Gson gson = new Gson();
                                        // An empty body yields null, which onResponse treats as a
                                        // failed sign-up.
                                        String returnString = response.body().string().trim();
                                        if (!StringUtils.isNullOrEmpty(returnString)) {
                                            ReturnMsg returnMsg = gson.fromJson(returnString, ReturnMsg.class);
                                            return returnMsg;
                                        }
                                        return null;
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        promptDialog.showError("网络错误，请稍后重试！");
                                    }

                                    @Override
                                    public void onResponse(Object response, int id) {
                                        ReturnMsg returnMsg = (ReturnMsg) response;
                                        // On success the button is locked and the user is inserted
                                        // at the head of mActivity's members. Refreshing the
                                        // adapter then shows the new member count in the activity
                                        // row, which was given mActivity.
                                        if (returnMsg != null && returnMsg.success) {
                                            promptDialog.showSuccess("报名成功");
                                            viewJoin.setText("已报名");
                                            canClickJoin = false;
                                            viewJoin.setClickable(false);
                                            //报名成功后刷新参加人数和图标
                                            mActivity.getMembers().add(0, host);
                                            mAdapter.onDataChanged(mDatas);
                                        } else {
                                            promptDialog.showError("报名失败");
                                        }
                                    }
                                });
                            }
                        }).configPositive(new ConfigButton() {
                            @Override
                            public void onConfig(ButtonParams params) {
                                // 修改确定按钮
                                params.textColor = 0xFF42abfe;
                            }
                        }).setNegative("取消", null).setCancelable(false).setCanceledOnTouchOutside(false).show();

                    }
                });


            }
        });
    }


    private void isStartSign() {
        // Asks the server whether check-in has opened for this activity; the id is sent as
        // encrypted JSON in the params query value.
        promptDialog.showLoading("正在加载...");

        String timestamp = System.currentTimeMillis() + "";
        String encryptAccessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken());
        encryptAccessToken = encryptAccessToken.replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
        String encryptParams = PasswordEncryptor.encrypt("{\"id\":" + mActivity.getId() + "}");
        // Every '%' in the encrypted text is replaced by '-', the same rule applied to the access
        // token above.
        encryptParams = encryptParams.replaceAll("%", "-");

        Logger.i("查询签到状态：" + "http://203.0.113.1/wds-zhxy-appServer/zhxyapp/society/SocietyActivity/checkIn/getStatus" + "?sign=" + sign + "&timestamp=" + timestamp + "&params=" + encryptParams);

        OkHttpUtils.get().url("http://203.0.113.1/wds-zhxy-appServer/zhxyapp/society/SocietyActivity/checkIn/getStatus").addParams("sign", sign).addParams("accessToken", encryptAccessToken).addParams("timestamp", timestamp).addParams("params", encryptParams).build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                try {
                    String returnString = response.body().string().trim();
                    Logger.i("查询签到状态返回值：" + returnString);
                    Gson gson = new Gson();
                    ReturnMsg returnMsg = gson.fromJson(returnString, ReturnMsg.class);
                    if (returnMsg != null) {
                        return returnMsg;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Rethrown so that a body read failure goes to OkHttpUtils as an error instead
                    // of being treated as "not started".
                    throw e;
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                promptDialog.showError("服务器出小差了，请稍后重试！");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object response, int id) {
                ReturnMsg returnMsg = (ReturnMsg) response;
                // Check-in counts as open only when the call succeeds and the data string contains
                // the character '1'. Any other case, including a null parse, shows the not-started
                // message.
                if (returnMsg != null && returnMsg.success && returnMsg.data.contains("1")) {
                    promptDialog.dismissImmediately();
                    // The loading prompt is dismissed before the permission request; a granted
                    // result then opens ScanActivity through requestSdcardSuccess.
                    requestPermission();
                } else {
                    promptDialog.showInfo("签到未开始");
                }
            }
        });
    }


    /**
     * Fetches the sign-up and check-in users in one call. Parsing converts each user with
     * ConverntUtils.converntUser(…, 4) straight into the members and signers fields, and
     * onResponse then copies those fields into mActivity and sets both buttons.
     */
    private void loadMembersAndSigners() {
        String timestamp = System.currentTimeMillis() + "";
        String encryptAccessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken());
        encryptAccessToken = encryptAccessToken.replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
        // The activity id is sent as encrypted JSON, with every '%' replaced by '-' as for the
        // token.
        String encryptParams = PasswordEncryptor.encrypt("{\"id\":" + mActivity.getId() + "}");
        encryptParams = encryptParams.replaceAll("%", "-");

        Logger.i("获取报名成员和签到成员：" + "http://203.0.113.1/wds-zhxy-appServer/zhxyapp/society/SocietyActivity/checkInAndSignUp/users" + "?sign=" + sign + "&timestamp=" + timestamp + "&params=" + encryptParams);

        OkHttpUtils.get().url("http://203.0.113.1/wds-zhxy-appServer/zhxyapp/society/SocietyActivity/checkInAndSignUp/users").addParams("sign", sign).addParams("accessToken", encryptAccessToken).addParams("timestamp", timestamp).addParams("params", encryptParams).build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                Gson gson = new Gson();
                try {
                    String returnString = response.body().string().trim();
                    Logger.i("获取报名成员和签到成员返回值：" + returnString);
                    SocietyMemberAndSigner signerInfo = gson.fromJson(returnString, SocietyMemberAndSigner.class);
                    if (signerInfo != null) {
                        if (signerInfo.getCheckIn() != null && signerInfo.getCheckIn().size() > 0) {
                            for (SchoolBaseUser schoolBaseUser : signerInfo.getCheckIn()) {
                                User user = ConverntUtils.converntUser(schoolBaseUser, 4);
                                signers.add(user);
                            }
                        }
                        if (signerInfo.getSignUp() != null && signerInfo.getSignUp().size() > 0) {
                            for (SchoolBaseUser schoolBaseUser : signerInfo.getSignUp()) {
                                User user = ConverntUtils.converntUser(schoolBaseUser, 4);
                                members.add(user);
                            }
                        }
                    }
                } catch (IOException e) {
                    // A read failure is only logged. parseNetworkResponse still returns null, so
                    // onResponse runs with whatever lists exist, often empty ones, and enables
                    // both buttons.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object response, int id) {
                // Appends rather than replaces, so calling this again would add the same users
                // twice. Type 2 rows are pointed at the updated activity.
                mActivity.getMembers().addAll(members);
                mActivity.getSigners().addAll(signers);
                for (CommunityActivityDetailCommon common : mDatas) {
                    if (common.getType() == 2) {
                        common.setActivity(mActivity);
                        mAdapter.onDataChanged(mDatas);
                    }
                }
                // Runs after the lists are filled; this is where the join and sign flags first
                // become true.
                setJoinButton(members);
                setSignButton(signers);
            }
        });
    }

    /**
     * Loads sign-up records for the activity, converting each record's user with type 1 into a new
     * list. onResponse replaces the members field with that list and adds it to mActivity once for
     * each type 2 row.
     */
    private void loadMembers() {
        String url = "http://203.0.113.1/wds-zhxy-appServer/core/SocietyActivityUser/list/SelfDefinedSearch/{\"and_=_societyActivityId.id\":PARAM1}/".replace("PARAM1", mActivity.getId() + "");
        String timestamp = System.currentTimeMillis() + "";
        String sign = Md5Code.createMd5Code(timestamp + "YOUR_SIGN_SALT");
        Logger.i("获取社团活动成员url：" + url);
        Logger.i("获取社团活动成员sign：" + sign);
        Logger.i("获取社团活动成员timestamp：" + timestamp);
        // The sign and timestamp are appended to the URL by hand instead of through addParams.
        url = url + "?sign=" + sign + "&timestamp=" + timestamp;
        Logger.i("获取社团活动成员url：" + url);
        OkHttpUtils.get().url(url).build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                List<User> members = new ArrayList<>();
                String returnString = response.body().string().trim();
                Logger.i("获取社团活动成员返回值：" + returnString);
                Gson gson = new Gson();
                List<SocietyActivityUser> clubActivityUsers = gson.fromJson(returnString, new TypeToken<ArrayList<SocietyActivityUser>>() {
                }.getType());
                if (clubActivityUsers != null && clubActivityUsers.size() > 0) {
                    for (SocietyActivityUser societyActivityUser : clubActivityUsers) {
                        User user = ConverntUtils.converntUser(societyActivityUser.getUserId(), 1);
                        members.add(user);
                    }
                }
                return members;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object response, int id) {
                List<User> members = (List) response;
                CommunityActivityCommentDetailActivity.this.members = members;
                for (CommunityActivityDetailCommon common : mDatas) {
                    if (common.getType() == 2) {
                        mActivity.getMembers().addAll(members);
                        common.setActivity(mActivity);
                        mAdapter.onDataChanged(mDatas);
                    }
                }
                setJoinButton(members);
            }
        });
    }

    /**
     * Loads check-in records, converting each record's user with type 4. It appends them to the
     * signers field and returns that same list, and onResponse adds them to mActivity's signers
     * once for each type 2 row.
     */
    private void loadSigners() {
        String url = "http://203.0.113.1/wds-zhxy-appServer/core/SocietyActivityUserCheckIn/list/SelfDefinedSearch/{\"and_=_societyActivityId.id\":PARAM1}/".replace("PARAM1", mActivity.getId() + "");
        String timestamp = System.currentTimeMillis() + "";
        String sign = Md5Code.createMd5Code(timestamp + "YOUR_SIGN_SALT");
        Logger.i("获取社团活动签到成员url：" + url);
        Logger.i("获取社团活动签到成员sign：" + sign);
        Logger.i("获取社团活动签到成员timestamp：" + timestamp);
        url = url + "?sign=" + sign + "&timestamp=" + timestamp;
        Logger.i("获取社团活动签到成员url：" + url);
        OkHttpUtils.get().url(url).build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String returnString = response.body().string().trim();
                Gson gson = new Gson();
                List<SocietyActivityUser> clubActivityUsers = gson.fromJson(returnString, new TypeToken<ArrayList<SocietyActivityUser>>() {
                }.getType());
                if (clubActivityUsers != null && clubActivityUsers.size() > 0) {
                    for (SocietyActivityUser societyActivityUser : clubActivityUsers) {
                        User user = ConverntUtils.converntUser(societyActivityUser.getUserId(), 4);
                        signers.add(user);
                    }
                }
                return signers;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object response, int id) {
                List<User> members = (List) response;
                setSignButton(signers);
                for (CommunityActivityDetailCommon common : mDatas) {
                    if (common.getType() == 2) {
                        mActivity.getSigners().addAll(members);
                        common.setActivity(mActivity);
                        mAdapter.onDataChanged(mDatas);
                    }
                }
            }
        });
    }

    /**
     * Enables the sign button unless the logged-in user's serviceId appears in the list. For
     * example, signers [A, B] with host A stay disabled, while signers [B] or an empty list enable
     * it. With no logged-in user the button is also enabled, and the tap then goes through
     * LoginCheck.
     */
    private void setSignButton(List<User> users) {
        host = LoginCheck.getLoginedUser();
        if (host != null && users != null && users.size() > 0) {
            boolean isSigner = false;
            for (User user : users) {
                if (user.getServiceId().equals(host.getServiceId())) {
                    isSigner = true;
                }
            }
            if (!isSigner) {
                viewSign.setText("签到");
                canClickSign = true;
            }
        } else {
            viewSign.setText("签到");
            canClickSign = true;
        }
    }

    private void setBottom() {
        // 活动开始时间早于今天则显示已过期
        long timeSign = DateUtils.stringtoDate(mActivity.getStart_time(), "yyyy-MM-dd HH:mm:ss").getTime();
        long timesMorning = DateUtils.getTimesmorning().getTime();
        if (timeSign < timesMorning) {
            notExpiredView.setVisibility(View.GONE);
            expiredView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rule as setSignButton, applied to sign-ups: enabled unless the host's serviceId is
     * already a member, and always enabled when there is no host or the list is empty.
     */
    private void setJoinButton(List<User> users) {
        host = LoginCheck.getLoginedUser();
        if (host != null && users != null && users.size() > 0) {
            boolean isJoined = false;
            for (User user : users) {
                if (user.getServiceId().equals(host.getServiceId())) {
                    isJoined = true;
                }
            }
            if (!isJoined) {
                viewJoin.setText("报名");
                canClickJoin = true;
            }
        } else {
            viewJoin.setText("报名");
            canClickJoin = true;
        }
    }

    /**
     * Converts one page of server comments into type 3 rows. A null result gives an empty list,
     * and a body read failure is rethrown unchecked rather than returning partial data.
     */
    private Object parseNetResponse(Response response) {
        List<CommunityActivityDetailCommon> commonList = new ArrayList<>();
        try {
            Gson gson = new Gson();
            String returnString = response.body().string().trim();
            SocietyActivityCommentServer clubActivityCommentServer = gson.fromJson(returnString, SocietyActivityCommentServer.class);
            if (clubActivityCommentServer != null && clubActivityCommentServer.getPageData().size() > 0) {
                for (SocietyActivityComment clubActivityComment : clubActivityCommentServer.getPageData()) {
                    CommunityActivityDetailCommon common = new CommunityActivityDetailCommon();
                    common.setType(3);
                    CommunityActivityComment activityComment = ConverntUtils.converntCommunityActivityComment(clubActivityComment);
                    common.setComment(activityComment);
                    commonList.add(common);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return commonList;
    }

    /**
     * Adds the activity row (type 2, holding mActivity) and then the label row (type 1). It must
     * run right after mDatas is cleared so that both rows come before the comments.
     */
    private void loadCommunityActivity() {
        //活动信息
        CommunityActivityDetailCommon common = new CommunityActivityDetailCommon();
        common.setType(2);
        common.setActivity(mActivity);
        mDatas.add(common);

        CommunityActivityDetailCommon common2 = new CommunityActivityDetailCommon();
        common2.setType(1);
        common2.setLabel("活动实况");
        mDatas.add(common2);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only the publish request answered with RESULT_CODE. The returned comment is
        // added at the top of the list through the adapter, not by a reload.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_CODE) {
                CommunityActivityComment comment = (CommunityActivityComment) data.getSerializableExtra(CommunityActivityCommentDetailActivity.KEY);
                CommunityActivityDetailCommon common = new CommunityActivityDetailCommon();
                common.setType(3);
                common.setComment(comment);
                mAdapter.addFirstItem(common);
            }
        }
    }

    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
        // Remembers which grid was clicked, because photoPreviewWrapper reads its count, data and
        // clicked position.
        mCurrentClickNpl = ninePhotoLayout;
        photoPreviewWrapper();
    }

    private void photoPreviewWrapper() {
        if (mCurrentClickNpl == null) {
            return;
        }

        // Directory passed to the preview screen for saving images, under external storage.
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/Download");
        // One picture opens a single-image preview. Several pictures open the whole set at the
        // clicked position, and an empty grid does nothing.
        if (mCurrentClickNpl.getItemCount() == 1) {
            // 预览单张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(mContext, downloadDir, mCurrentClickNpl.getCurrentClickItem()));
        } else if (mCurrentClickNpl.getItemCount() > 1) {
            // 预览多张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(mContext, downloadDir, mCurrentClickNpl.getData(), mCurrentClickNpl.getCurrentClickItemPosition()));
        }
    }


    private void requestPermission() {
        // Asks for the camera permission under code 1. The result comes back through
        // onRequestPermissionsResult and then the permission proxy to the annotated methods below.
        MPermissions.requestPermissions(this, PERMISSION_CAMERA_CODE, Manifest.permission.CAMERA);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Must be forwarded; without it neither requestSdcardSuccess nor requestSdcardFailed would
        // ever run.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(PERMISSION_CAMERA_CODE)
    public void requestSdcardSuccess() {
        // Despite its name, this handles the granted camera permission, and opens the QR scanner
        // with the current activity attached.
        Intent intent = new Intent(this, ScanActivity.class);
        intent.putExtra("ScanActivity.ACTIVITY_NAME", mActivity);
        startActivity(intent);
    }

    @PermissionDenied(PERMISSION_CAMERA_CODE)
    public void requestSdcardFailed() {
        Toast.makeText(this, "扫描二维码需要相机和闪光灯的权限", Toast.LENGTH_SHORT).show();
        // Asks again only while the system still recommends a rationale. Once the user has chosen
        // not to be asked again this returns false, which stops the request loop.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            requestPermission();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that any late CommunityActivityEvent is ignored, and unregistered to match
        // the registration in onCreate.
        showActivity = false;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignWithQRCodeEvent(SignWithQRCodeEvent signWithQRCodeEvent) {
        // Only result code 1 counts as a successful scan. The logged-in user is then put at the
        // head of the signers of every activity row, and the sign button is locked.
        if (signWithQRCodeEvent != null && signWithQRCodeEvent.getResultCode() == 1) {
            viewSign.setText("已签到");
            canClickSign = false;
            for (CommunityActivityDetailCommon communityActivityDetailCommon : mDatas) {
                if (communityActivityDetailCommon.getType() == 2) {
                    communityActivityDetailCommon.getActivity().getSigners().add(0, LoginCheck.getLoginedUser());
                    mAdapter.onDataChanged(mDatas);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityActivityEvent(CommunityActivityEvent communityActivityEvent) {
        if (showActivity && communityActivityEvent != null) {
            // Status 1 copies only the check-in flag onto mActivity; the list is not refreshed
            // here.
            if (communityActivityEvent.getStatus() == 1) {
                Logger.i("修改签到状态 activity");
                mActivity.setCheckInActive(communityActivityEvent.getCommunityActivity().getCheckInActive());
            }
        }
    }
}
