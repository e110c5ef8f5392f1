/*
 * Builds the settings screen: it looks up the row views, shows or hides rows based on a stored
 * local version flag, and attaches a click handler to each row. onCreate runs initViews, then
 * initParams, then initEvents; both later steps use the views found in the first, so that order
 * must hold. The update row asks UpdateUtil for the newest AppVersion and either shows an
 * up-to-date dialog or configures and starts an AllenVersionChecker download. Logout hands the
 * user's courses to CourseService, stops push, logs out of the messaging, user and session
 * managers, and reopens Main2Activity with an exit flag. Most other rows start another activity
 * through LoginCheck.checkLogin.
 */
package net.calralix.wisdomcampus.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.NotificationBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomDownloadingDialogListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;

import java.io.Serializable;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.course.Course;
import net.calralix.wisdomcampus.daomanager.CourseManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.AppVersion;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.service.CourseService;
import net.calralix.wisdomcampus.settings.activity.ChangeMobileWithNoActivity;
import net.calralix.wisdomcampus.settings.activity.PermissionSettingsActivity;
import net.calralix.wisdomcampus.utils.BaseDialog;
import net.calralix.wisdomcampus.utils.CacheUtils;
import net.calralix.wisdomcampus.utils.JPushUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.UpdateUtil;
import net.calralix.wisdomcampus.views.CustomTitlebar;

/**
 * Stores the row views as fields so initParams and initEvents can use them after initViews has
 * filled them in.
 */
public class SettingsActivity extends BaseActivity {
    private RelativeLayout mAppUpdate;
    private RelativeLayout mClearCache;
    private TextView mTextViewClearCacheValue;
    private RelativeLayout mAbout;
    private RelativeLayout mUserRule;
    private Button mBtnLogout;
    private RelativeLayout updateWalletPwd;
    private RelativeLayout verifyRealName;
    private RelativeLayout viewSuggestion;

    private RelativeLayout viewAddress;
    /**
     * Set to this activity in initParams; the click lambdas read this field when a click happens,
     * not when they are created.
     */
    Context mContext;

    private RelativeLayout rlChangeMobile;
    private RelativeLayout rlAppeal;
    private RelativeLayout rlPermissionSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);


        // initViews has to come first, because initParams and initEvents call methods on the views
        // it assigns, and those fields would still be null without it.
        initViews();
        initParams();
        initEvents();
    }

    /**
     * Picks which rows are visible from an int stored under FILE_LOCAL_VERSION/KEY_LOCAL_VERSION.
     * If nothing is stored, it defaults to 2.
     */
    private void initParams() {
        mContext = this;

        int verify_version = SharedPreferenceUtils.getInt(mContext, "FILE_LOCAL_VERSION", "KEY_LOCAL_VERSION", 2);
        // A value of 2 shows the permission settings row and hides the wallet password row, and 1
        // does the reverse. Any other value leaves both rows as the layout declares them.
        if (verify_version == 2) {
            updateWalletPwd.setVisibility(View.GONE);
            rlPermissionSettings.setVisibility(View.VISIBLE);
        } else if (verify_version == 1) {
            updateWalletPwd.setVisibility(View.VISIBLE);
            rlPermissionSettings.setVisibility(View.GONE);
        }

    }

    /**
     * One prompt dialog shared by the update check (loading) and cache clearing (success). It is
     * created in initViews, before any listener can use it.
     */
    PromptDialog promptDialog;

    private void initViews() {
        promptDialog = new PromptDialog(this);
        initCustomTitlebar();
        mAppUpdate = findViewById(R.id.app_update);
        mClearCache = findViewById(R.id.clear_cache);
        mTextViewClearCacheValue = findViewById(R.id.text_view_clear_cache_value);
        mAbout = findViewById(R.id.about);
        mUserRule = findViewById(R.id.user_rule);
        mBtnLogout = findViewById(R.id.btn_logout);
        updateWalletPwd = findViewById(R.id.update_wallet_pwd);
        verifyRealName = findViewById(R.id.verify_real_name);
        viewSuggestion = findViewById(R.id.view_suggestion);

        viewAddress = findViewById(R.id.view_address);
        rlChangeMobile = findViewById(R.id.rl_change_mobile);
        rlAppeal = findViewById(R.id.rl_appeal);
        rlPermissionSettings = findViewById(R.id.rl_permission_settings);
    }


    /**
     * The title bar sends its clicks to a single action; only a click whose view id is the left
     * icon closes the screen.
     */
    private void initCustomTitlebar() {
        final SettingsActivity activity = this;
        CustomTitlebar mTitleBar = findViewById(R.id.custom_title_bar);
        mTitleBar.setAction(v -> {
            if (v.getId() == R.id.iv_left) {
                activity.finish();
            }
        });
    }

    private void initEvents() {
        final SettingsActivity activity = this;
        // The cache size label is filled once here and refreshed again only after a cache clear.
        mTextViewClearCacheValue.setText(CacheUtils.getCacheSize());
        // Shows a loading prompt, registers the result listener, and only then calls checkUpdate,
        // so a result can never arrive before a listener is set.
        mAppUpdate.setOnClickListener(v -> {
            promptDialog.showLoading("检查更新");
            UpdateUtil mUpdateUtil = new UpdateUtil(mContext);
            mUpdateUtil.setUpdateLinstener(new UpdateUtil.IUpdateLinstener() {
                @Override
                public void onCheckResult(AppVersion mAppresponse) {
                    // On every result the loading prompt is dismissed first. A null AppVersion
                    // means no newer version is reported and leads to the up-to-date dialog in the
                    // else branch.
                    promptDialog.dismiss();
                    if (mAppresponse != null) {
                        // The version request is still sent, but its success callback ignores the
                        // returned text and builds the dialog data from mAppresponse. For example,
                        // an app name "WD" and version name "2.0" give the title "WD2.0".
                        DownloadBuilder downloadBuilder = AllenVersionChecker
                                .getInstance()
                                .requestVersion()
                                .setRequestUrl("http://www.baidu.com")
                                .request(new RequestVersionListener() {
                                    @Override
                                    public UIData onRequestVersionSuccess(String result) {
                                        // 用已获取的版本信息填充更新对话框
                                        UIData uiData = UIData.create();
                                        uiData.setTitle(mAppresponse.getAppName() + mAppresponse.getVersionName());
                                        uiData.setDownloadUrl(mAppresponse.getDownloadUrl());
                                        // The update log goes through StringUtils.replaceLine
                                        // before it is shown as the dialog body.
                                        uiData.setContent(StringUtils.replaceLine(mAppresponse.getUpdateLog()));
                                        return uiData;
                                    }

                                    @Override
                                    public void onRequestVersionFailure(String message) {
                                        // A failed version request dismisses the prompt at once
                                        // and shows the same server-error toast as onCheckError.
                                        promptDialog.dismissImmediately();
                                        ToastUtils.makeToast(mContext, "服务器开小差了，请稍后重试！");

                                    }
                                });
                        // A forced update is chosen only when getUpdateInstall returns exactly
                        // "1". Putting the constant first means a null value just counts as not
                        // forced. The force listener reopens Main2Activity with the same exit flag
                        // that logout uses.
                        if ("1".equals(mAppresponse.getUpdateInstall())) {
                            downloadBuilder.setForceUpdateListener(() -> {
                                Intent intent = new Intent(mContext, Main2Activity.class);
                                intent.putExtra("exit", true);//传递一个退出标记
                                startActivity(intent);
                            });
                        }
                        // Replaces the library's version dialog with a BaseDialog that shows the
                        // UIData content. Tapping outside it can cancel it.
                        downloadBuilder.setCustomVersionDialogListener((context, versionBundle) -> {
                            BaseDialog baseDialog = new BaseDialog(context, R.style.BaseDialog, R.layout.custom_update_layout);
                            TextView textView = baseDialog.findViewById(R.id.tv_msg);
                            textView.setText(versionBundle.getContent());
                            baseDialog.setCanceledOnTouchOutside(true);
                            return baseDialog;
                        });
                        // The downloading dialog is created from a layout with no progress filled
                        // in; updateUI then looks up tv_progress and pb in it and writes the
                        // current progress value to both.
                        downloadBuilder.setCustomDownloadingDialogListener(new CustomDownloadingDialogListener() {
                            @Override
                            public Dialog getCustomDownloadingDialog(Context context, int progress, UIData versionBundle) {
                                BaseDialog baseDialog = new BaseDialog(context, R.style.BaseDialog, R.layout.custom_download_layout);
                                return baseDialog;
                            }

                            @Override
                            public void updateUI(Dialog dialog, int progress, UIData versionBundle) {
                                TextView tvProgress = dialog.findViewById(R.id.tv_progress);
                                ProgressBar pb = dialog.findViewById(R.id.pb);
                                pb.setProgress(progress);
                                // The progress text comes from a format string resource with the
                                // progress int as its argument.
                                tvProgress.setText(getString(R.string.versionchecklib_progress, progress));
                            }
                        });
                        // A download failure shows a plain BaseDialog built from a layout; no
                        // values are set on it here.
                        downloadBuilder.setCustomDownloadFailedListener((context, versionBundle) -> {
                            BaseDialog baseDialog = new BaseDialog(context, R.style.BaseDialog, R.layout.custom_download_failed_dialog);
                            return baseDialog;
                        });
                        // Configures the download notification: no ringtone, the launcher icon, a
                        // fixed title and ticker, and text from a string resource.
                        downloadBuilder.setNotificationBuilder(NotificationBuilder.create()
                                .setRingtone(false)
                                .setIcon(R.mipmap.icon_launcher)
                                .setTicker("WD校园")
                                .setContentTitle("WD校园")
                                .setContentText(getString(R.string.custom_content_text)));
                        // The APK is saved to UpdateUtil's download path. Forced redownload
                        // fetches the file again even if one is already there. excuteMission then
                        // starts the whole configured flow.
                        downloadBuilder.setDownloadAPKPath(UpdateUtil.getApkDownloadPath());
                        downloadBuilder.setForceRedownload(true);
                        downloadBuilder.excuteMission(mContext);
                    } else {
                        // The dialog shows the locally installed version name from UpdateUtil and
                        // has a single confirm button. Back presses and outside taps cannot
                        // dismiss it.
                        new CircleDialog.Builder(activity)
                                .setWidth(0.7f)
                                .setTitle("提示")
                                .setText("已经是最新版本，版本号：" + mUpdateUtil.getAPPLocalVersion().getVersionName())
                                .setPositive("确定", null)
                                .configPositive(new ConfigButton() {
                                    @Override
                                    public void onConfig(ButtonParams params) {
                                        // Sets the confirm button text to a fixed ARGB colour,
                                        // written as an int literal.
                                        params.textColor = 0xff42abfe;
                                    }
                                })
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .show();
                    }
                }

                @Override
                public void onCheckError(Exception exception) {
                    // dismissImmediately is used here, not dismiss, so the loading prompt is
                    // removed before the error toast appears.
                    promptDialog.dismissImmediately();
                    ToastUtils.makeToast(mContext, "服务器开小差了，请稍后重试！");
                    exception.printStackTrace();
                }
            });
            //核心代码 检查更新
            mUpdateUtil.checkUpdate();
        });

        // Clearing asks for confirmation first. It clears disk, then memory, then reads the size
        // again so the label shows what is left.
        mClearCache.setOnClickListener(v -> {
            new CircleDialog.Builder(activity)
                    .setWidth(0.7f)
                    .setText("清除所有缓存？")
                    .setPositive("清除", v12 -> {
                        CacheUtils.cleanCacheDisk();
                        CacheUtils.clearCacheMemory();
                        mTextViewClearCacheValue.setText(CacheUtils.getCacheSize());
                        promptDialog.showSuccess("清除成功");
                    })
                    .configPositive(new ConfigButton() {
                        @Override
                        public void onConfig(ButtonParams params) {
                            params.textColor = Color.RED;
                        }
                    })
                    .setNegative("取消", null)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show();

        });
        // Both the about row and the user rule row open the same web view activity. Each passes a
        // local asset HTML file and a title through the "url" and "title" extras.
        mAbout.setOnClickListener(v -> {
            Intent intent1 = new Intent(mContext, NotificationWebviewActivity.class);
            intent1.putExtra("url", "file:///android_asset/aboutitem.html");
            intent1.putExtra("title", "关于我们");
            startActivity(intent1);
        });
        mUserRule.setOnClickListener(v -> {
            Intent intent2 = new Intent(mContext, NotificationWebviewActivity.class);
            intent2.putExtra("url", "file:///android_asset/useritem.html");
            intent2.putExtra("title", "服务协议");
            startActivity(intent2);
        });

        // The confirmation text depends on whether UserManager has a host user. The steps run when
        // logout is confirmed do not read that user again.
        mBtnLogout.setOnClickListener(v -> {
            String text;
            final User user = UserManager.getInstance().getHost();
            if (user != null) {
                text = "确定清除登录信息并退出吗？";
            } else {
                text = "确定退出吗？";
            }
            new CircleDialog.Builder(activity)
                    .setWidth(0.7f)
                    .setText(text)
                    .setPositive("退出", view -> {
                        // Courses are looked up by the logged-in user's service id. With no
                        // logged-in user, the lookup uses an empty id.
                        User loginedUser = LoginCheck.getLoginedUser();
                        String phoneSrt = "";
                        if (loginedUser != null) {
                            phoneSrt = loginedUser.getServiceId();
                        }
                        List<Course> mCourseList = CourseManager.getInstance().queryByUserId(phoneSrt);
                        // 通知课程服务处理该用户的课程提醒
                        Intent intent = new Intent(activity.mContext, CourseService.class);
                        Bundle bundle = new Bundle();
                        // The course list goes to CourseService in a bundle under
                        // "CourseService.COURSE_LIST", together with an int extra of 2 under
                        // "CourseService.STR_COURSE_REMIND". Both keys are plain strings that the
                        // service must read back with the same spelling.
                        bundle.putSerializable("CourseService.COURSE_LIST", (Serializable) mCourseList);
                        intent.putExtra("CourseService.STR_COURSE_REMIND", 2);
                        intent.putExtras(bundle);
                        activity.mContext.startService(intent);
                        // 存储登录权限
                        SharedPreferenceUtils.putInt(activity.mContext, "PERMISSION.FILE", "PERMISSION_STATUS", 1);
                        new JPushUtils(mContext).clearJPushTags();
                        JPushInterface.stopPush(mContext);
                        // The messaging, user and session logouts run only when LoginCheck still
                        // reports a login. After them, Main2Activity is started with the exit
                        // flag.
                        if (LoginCheck.isLogin()) {
                            JMessageClient.logout();
                            UserManager.getInstance().logout();
                            SessionManager.getInstance().logout();
                        }
                        Intent intent4 = new Intent(activity.mContext, Main2Activity.class);
                        intent4.putExtra("exit", true);//传递一个退出标记
                        activity.startActivity(intent4);
                    })
                    .configPositive(new ConfigButton() {
                        @Override
                        public void onConfig(ButtonParams params) {
                            params.textColor = Color.RED;
                        }
                    })
                    .setNegative("取消", null)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show();
        });
        // The wallet password row's visibility comes from initParams. Its click passes the
        // navigation to LoginCheck.checkLogin as a callback.
        updateWalletPwd.setOnClickListener(v -> LoginCheck.checkLogin(mContext, () -> startActivity(new Intent(mContext, SettingsUpdateWalletPwdActivity.class))));

        verifyRealName.setOnClickListener(v -> LoginCheck.checkLogin(mContext, () -> {
            User user = LoginCheck.getLoginedUser();
            // Editing is blocked only when a logged-in user has a real-name status of 1. A null
            // user or any other status goes on to VerifiedActivity.
            if (user != null && user.getRealNameStatus() == 1) {
                new CircleDialog.Builder(activity)
                        .setWidth(0.7f)
                        .setText("已经实名认证，无法修改")
                        .setPositive("确定", null)
                        .configPositive(new ConfigButton() {
                            @Override
                            public void onConfig(ButtonParams params) {
                                params.textColor = 0xff42abfe;
                            }
                        })
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .show();
            } else {
                startActivity(new Intent(mContext, VerifiedActivity.class));
            }
        }));
        viewSuggestion.setOnClickListener(v -> LoginCheck.checkLogin(mContext, () -> startActivity(new Intent(mContext, SuggestionActivity.class))));

        viewAddress.setOnClickListener(v -> LoginCheck.checkLogin(mContext, () -> {
            Intent intent3 = new Intent(mContext, AddressListActivity.class);
            activity.startActivity(intent3);
        }));

        // Change mobile and permission settings use OnMultiClickListener, not a plain lambda. Both
        // still go through LoginCheck.checkLogin.
        rlChangeMobile.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                LoginCheck.checkLogin(mContext, () -> startActivity(new Intent(mContext, ChangeMobileWithNoActivity.class)));
            }
        });
        // The appeal row is always hidden here, and no click handler is attached to it.
        rlAppeal.setVisibility(View.GONE);
        rlPermissionSettings.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                LoginCheck.checkLogin(mContext, () -> {
                    Intent intent5 = new Intent(mContext, PermissionSettingsActivity.class);
                    activity.startActivity(intent5);
                });
            }
        });

    }
}
