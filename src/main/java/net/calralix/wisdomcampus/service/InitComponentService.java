/*
 * Runs the app's start-up and background set-up work as queued actions on one IntentService
 * worker. Each static startAction method sends an Intent with its own action string, and
 * onHandleIntent routes it to one private method. One action sets up logging, the database, the
 * shared OkHttp client and image loading. Others set up push messaging or the map SDK, or fetch
 * reference lists from the server into local managers. The rest check the login session and the
 * app version. Each network action signs its GET request with an MD5 of the current millisecond
 * timestamp plus a fixed suffix; some also include the access token.
 */
package net.calralix.wisdomcampus.service;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.NotificationBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomDownloadFailedListener;
import com.allenliu.versionchecklib.v2.callback.CustomDownloadingDialogListener;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.thefinestartist.Base;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.cookie.CookieJarImpl;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.application.App;
import net.calralix.wisdomcampus.dao.DatabaseCore;
import net.calralix.wisdomcampus.daomanager.AppFunctionManager;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SafeRankDegreeManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.AppVersion;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.SafeRankDegree;
import net.calralix.wisdomcampus.model.Session;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.LoginEvent;
import net.calralix.wisdomcampus.model.group.Circle;
import net.calralix.wisdomcampus.model.service.AppFunction;
import net.calralix.wisdomcampus.utils.BaseDialog;
import net.calralix.wisdomcampus.utils.CustomLogCatStrategy;
import net.calralix.wisdomcampus.utils.JPushUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.UpdateUtil;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 初始化第三方组建
 */
public class InitComponentService extends IntentService {
    /**
     * Application context taken from App in the constructor rather than the service itself; the
     * SDK set-up calls and the asynchronous network callbacks all use it.
     */
    private Context mContext;
    private static final String LOG_TAG = "WisdomCampus.logger";

    /**
     * Each action string selects exactly one branch in onHandleIntent; a start method and its
     * branch must use the same constant, or the intent is silently ignored.
     */
    private static final String ACTION_INIT_COMPONENT = "net.calralix.wisdomcampus.service.action.INIT.COMPONENT";
    private static final String ACTION_INIT_BAIDU_MAP = "net.calralix.wisdomcampus.service.action.INIT.BAIDU.MAP";
    private static final String ACTION_SAFE_DEGREE = "net.calralix.wisdomcampus.service.action.SAFE.DEGREE";
    private static final String ACTION_SKILL_TYPE = "net.calralix.wisdomcampus.service.action.SKILL.TYPE";
    private static final String ACTION_APP_FUNCTION = "net.calralix.wisdomcampus.service.action.APP.FUNCTION";
    private static final String ACTION_INIT_GROUP = "net.calralix.wisdomcampus.service.action.INIT.GROUP";
    private static final String ACTION_APP_UPDATE = "net.calralix.wisdomcampus.service.action.APP.UPDATE";
    private static final String ACTION_LOGIN_CHECK = "net.calralix.wisdomcampus.service.action.LOGIN.CHECK";
    private static final String ACTION_INIT_JPUSH = "net.calralix.wisdomcampus.service.action.INIT.JPUSH";

    /**
     * Static slot for the Activity passed to startActionAppUpdate; it is written on the caller's
     * thread and set back to null on the worker once the update branch has run.
     */
    private static Activity activity;


    /**
     * IntentService requires a no-argument constructor; the name given to super names the worker
     * thread.
     */
    public InitComponentService() {
        super("InitComponentService");
        mContext = App.getContext();
    }

    /**
     * 初始化第三方组件
     */
    public static void startActionInitComponent(Context context) {
        // Each start method only builds and sends the Intent; the work runs later on the service's
        // single worker thread, in the order the intents were started.
        Intent intent = new Intent(context, InitComponentService.class);
        intent.setAction(ACTION_INIT_COMPONENT);
        context.startService(intent);
    }

    /**
     * 获取安全等级
     */
    public static void startActionSafeDegree(Context context) {
        Intent intent = new Intent(context, InitComponentService.class);
        intent.setAction(ACTION_SAFE_DEGREE);
        context.startService(intent);
    }


    /**
     * 获取所有擅长类型
     */
    public static void startActionSkillType(Context context) {
        Intent intent = new Intent(context, InitComponentService.class);
        intent.setAction(ACTION_SKILL_TYPE);
        context.startService(intent);
    }

    /**
     * 获取学校所支持的应用模块
     */
    public static void startActionAppFunction(Context context) {
        Intent intent = new Intent(context, InitComponentService.class);
        intent.setAction(ACTION_APP_FUNCTION);
        context.startService(intent);
    }

    /**
     * 初始化圈子数据
     */
    public static void startActionInitGroup(Context context) {
        Intent intent = new Intent(context, InitComponentService.class);
        intent.setAction(ACTION_INIT_GROUP);
        context.startService(intent);
    }

    public static void startActionAppUpdate(Context context, Activity act) {
        // The Activity is stored before startService so it is already set when the worker reaches
        // the update branch.
        activity = act;
        Intent intent = new Intent(context, InitComponentService.class);
        intent.setAction(ACTION_APP_UPDATE);
        context.startService(intent);
    }

    public static void startActionLoginCheck(Context context) {
        Intent intent = new Intent(context, InitComponentService.class);
        intent.setAction(ACTION_LOGIN_CHECK);
        context.startService(intent);
    }

    public static void startActionInitJpush(Context context) {
        Intent intent = new Intent(context, InitComponentService.class);
        intent.setAction(ACTION_INIT_JPUSH);
        context.startService(intent);
    }

    public static void startActionInitBDMap(Context context) {
        Intent intent = new Intent(context, InitComponentService.class);
        intent.setAction(ACTION_INIT_BAIDU_MAP);
        context.startService(intent);
    }

    /**
     * Runs on the worker thread, one intent at a time; a null or unknown action matches no branch,
     * because the constant's equals returns false, so the intent does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (ACTION_INIT_COMPONENT.equals(intent.getAction())) {
            initThirdComponent();
        } else if (ACTION_SAFE_DEGREE.equals(intent.getAction())) {
            initSafeRandDegree();
        } else if (ACTION_SKILL_TYPE.equals(intent.getAction())) {
            initDictItem();
        } else if (ACTION_APP_FUNCTION.equals(intent.getAction())) {
            initAppFunction();
        } else if (ACTION_INIT_GROUP.equals(intent.getAction())) {
            initGroup();
        } else if (ACTION_APP_UPDATE.equals(intent.getAction())) {
            checkUpdate();
            // Releasing the static reference after each update pass keeps the service from holding
            // the caller's Activity longer than that pass.
            activity = null;
        } else if (ACTION_LOGIN_CHECK.equals(intent.getAction())) {
            checkLoginStatus();
        } else if (ACTION_INIT_JPUSH.equals(intent.getAction())) {
            initJpush();
        } else if (ACTION_INIT_BAIDU_MAP.equals(intent.getAction())) {
            initBaiduMap();
        }

    }

    /**
     * 检查登录状态
     */
    private void checkLoginStatus() {
        // Needs both a stored user and a stored session; if either is missing, only a log line is
        // written and no request is made.
        Logger.i("开始检查用户登录状态");
        final User user = LoginCheck.getLoginedUser();
        final Session session = SessionManager.getInstance().getSession();
        if (user != null && session != null) {
            // The timestamp is sent alongside the sign so the server can recompute the same MD5
            // from the timestamp and the shared suffix.
            String timestamp = "" + new Date().getTime();
            String md5 = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
            // The JSON is built by string concatenation, so a userId or token containing a quote
            // would break it; it is then encrypted and every '%' becomes '-' before it goes into
            // the query.
            String params = "{\"userId\":\"" + user.getServiceId() + "\",\"accessToken\":\"" + session.getAccessToken() + "\"}";
            Logger.i("检查用户登录状态 userId：" + user.getServiceId());
            String param = PasswordEncryptor.encrypt(params).replace("%", "-");
            Logger.i("检查用户登录状态 url：http://203.0.113.10/wds-zhxy-appServer/zhxyapp/SchoolBaseUser/check/loginStatus?sign=" + md5 + "&timestamp=" + timestamp + "&params=" + param);
            OkHttpUtils.get().url("http://203.0.113.10/wds-zhxy-appServer/zhxyapp/SchoolBaseUser/check/loginStatus").addParams("sign", md5)
                    .addParams("timestamp", timestamp).addParams("params", param).build().execute(new Callback() {
                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception {
                    String string = response.body().string().trim();
                    Logger.i("检查用户登录状态 返回值：" + string);
                    // Turns the body into a ReturnMsg; its success flag alone decides whether the
                    // local login is kept.
                    ReturnMsg returnMsg = new Gson().fromJson(string, ReturnMsg.class);
                    return returnMsg;
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Object response, int id) {
                    // An unsuccessful check logs the user out locally: it records a permission
                    // status of 1, clears the push tags, logs out the user and session managers,
                    // and posts LoginEvent(1) so subscribers can react. Nothing further runs on
                    // that path.
                    if (!((ReturnMsg) response).success) {
                        //用户登录状态无效
                        SharedPreferenceUtils.putInt(mContext, "PERMISSION.FILE", "PERMISSION_STATUS", 1);
                        //清空JPush Tags
                        JPushUtils jPushUtils = new JPushUtils(mContext);
                        jPushUtils.clearJPushTags();
                        UserManager.getInstance().logout();
                        SessionManager.getInstance().logout();
                        EventBus.getDefault().post(new LoginEvent(1));
                        return;
                    }
                    // Worked example: if the stored expire is 20 hours ahead, then expire - now =
                    // 72,000,000 ms, which is below 86,400,000 ms (one day), so a refresh is
                    // requested. An already expired session gives a negative difference and is
                    // also refreshed.
                    long expire = session.getExpire();
                    long now = new Date().getTime();
                    if (expire - now < 1000 * 60 * 60 * 24) {
                        //登录状态将要过期，请求刷新token
                        refreshToken(user, session);
                    }
                    // 登录JMessage
                    JMessageClient.login(user.getServiceId(), user.getPwd(), new BasicCallback() {
                        @Override
                        public void gotResult(int i, String s) {
                            Logger.i("检查登录状态成功后登陆JMessage：" + i + "," + s);
                        }
                    });
                }
            });
        } else {
            Logger.i("检查用户登录状态-本地为空" + user + "," + session);
        }
    }

    /**
     * 刷新token
     */
    private void refreshToken(User user, Session session) {
        // Same signing scheme as the login check, but the encrypted payload carries the refresh
        // token instead of the access token.
        String timestamp = "" + new Date().getTime();
        String md5 = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
        String params = "{\"userId\":\"" + user.getServiceId() + "\",\"refreshToken\":\"" + session.getRefreshToken() + "\"}";
        params = PasswordEncryptor.encrypt(params).replace("%", "-");
        Logger.i("刷新token url：" + "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/SchoolBaseUser/check/refreshToken?sign=" + md5 + "&timestamp=" + timestamp + "&params=" + params);
        OkHttpUtils.get().url("http://203.0.113.10/wds-zhxy-appServer/zhxyapp/SchoolBaseUser/check/refreshToken").addParams("sign", md5)
                .addParams("timestamp", timestamp).addParams("params", params).build().execute(new Callback() {

            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                ReturnModel<Session> returnModel = null;
                String string = response.body().string().trim();
                Logger.i("刷新token返回值：" + string);
                // The TypeToken keeps the generic Session argument, which a plain class literal
                // would lose, so Gson can build result.data as a Session.
                Type jsonType = new TypeToken<ReturnModel<Session>>() {
                }.getType();
                returnModel = new Gson().fromJson(string, jsonType);
                return returnModel;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object response, int id) {
                ReturnModel<Session> result = (ReturnModel<Session>) response;
                // The stored session is replaced only when the server reports success and returns
                // data; on failure, or with a null payload, the old session is kept. The new
                // session's createTime is stamped with the local clock at receipt.
                if (result.success) {
                    Session data = result.data;
                    if (data != null) {
                        data.setCreateTime(new Date().getTime());
                        SessionManager.getInstance().saveOrUpdate(data);
                    }
                }
            }
        });
    }

    /**
     * 更新APP
     */
    private void checkUpdate() {
        // UpdateUtil does the actual version lookup; the listener is set before checkUpdate() is
        // called, so the result callback is in place before the check starts.
        UpdateUtil updateUtil = new UpdateUtil(mContext);
        updateUtil.setUpdateLinstener(new UpdateUtil.IUpdateLinstener() {
            @Override
            public void onCheckResult(final AppVersion appVersion) {
                // A null AppVersion means nothing is shown and nothing is downloaded.
                if (appVersion != null) {
                    // The checker's own request is only a trigger: onRequestVersionSuccess ignores
                    // the body it receives and builds the dialog data from the AppVersion already
                    // returned by UpdateUtil.
                    DownloadBuilder downloadBuilder = AllenVersionChecker.getInstance().requestVersion()
                            .setRequestUrl("http://www.baidu.com")
                            .request(new RequestVersionListener() {
                                @Nullable
                                @Override
                                public UIData onRequestVersionSuccess(String s) {
                                    UIData uiData = UIData.create();
                                    uiData.setTitle(appVersion.getAppName() + appVersion.getVersionName());
                                    uiData.setDownloadUrl(appVersion.getDownloadUrl());
                                    // The update log text passes through StringUtils.replaceLine
                                    // before it becomes the dialog content.
                                    String content = StringUtils.replaceLine(appVersion.getUpdateLog());
                                    uiData.setContent(content);
                                    return uiData;
                                }

                                @Override
                                public void onRequestVersionFailure(String message) {
                                    ToastUtils.makeToast(mContext, "服务器开小差了，请稍后重试！");
                                }
                            });
                    //判断是否需要强制更新
                    if ("1".equals(appVersion.getUpdateInstall())) {
                        downloadBuilder.setForceUpdateListener(new ForceUpdateListener() {
                            @Override
                            public void onShouldForceUpdate() {
                                //建议跳转到Main2Activity
                                Intent intent = new Intent(mContext, Main2Activity.class);
                                intent.putExtra("exit", true);
                                // The activity is started from a service context, which has no
                                // task of its own, so Android requires FLAG_ACTIVITY_NEW_TASK
                                // here; the "exit" extra is passed to Main2Activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);

                            }
                        });
                    }
                    // The version dialog uses a custom layout, with the update content placed in
                    // tv_msg; tapping outside it dismisses it.
                    downloadBuilder.setCustomVersionDialogListener(new CustomVersionDialogListener() {
                        @Override
                        public Dialog getCustomVersionDialog(Context context, UIData versionBundle) {
                            BaseDialog baseDialog = new BaseDialog(context, R.style.BaseDialog,
                                    R.layout.custom_update_layout);
                            TextView textView = (TextView) baseDialog.findViewById(R.id.tv_msg);
                            textView.setText(versionBundle.getContent());
                            baseDialog.setCanceledOnTouchOutside(true);
                            return baseDialog;
                        }
                    });
                    downloadBuilder.setCustomDownloadingDialogListener(new CustomDownloadingDialogListener() {
                        @Override
                        public Dialog getCustomDownloadingDialog(Context context, int progress, UIData versionBundle) {
                            BaseDialog baseDialog = new BaseDialog(context, R.style.BaseDialog, R.layout.custom_download_layout);
                            return baseDialog;
                        }

                        @Override
                        public void updateUI(final Dialog dialog, int progress, final UIData versionBundle) {
                            // The downloading dialog is created once by getCustomDownloadingDialog
                            // and updated here on each progress report; it relies on the
                            // custom_download_layout view holding both tv_progress and pb.
                            TextView tvProgress = (TextView) dialog.findViewById(R.id.tv_progress);
                            ProgressBar pb = (ProgressBar) dialog.findViewById(R.id.pb);
                            pb.setProgress(progress);
                            tvProgress.setText(getString(R.string.versionchecklib_progress, progress));
                        }
                    });
                    downloadBuilder.setCustomDownloadFailedListener(new CustomDownloadFailedListener() {
                        @Override
                        public Dialog getCustomDownloadFailed(Context context, UIData versionBundle) {
                            Dialog dialog = new BaseDialog(context, R.style.BaseDialog, R.layout.custom_download_failed_dialog);
                            return dialog;
                        }
                    });
                    // Sets up the system notification shown while the APK downloads, with the
                    // ringtone turned off.
                    downloadBuilder.setNotificationBuilder(NotificationBuilder.create()
                            .setRingtone(false)
                            .setIcon(R.mipmap.icon_launcher)
                            .setTicker("WD校园")
                            .setContentTitle("WD校园")
                            .setContentText(getString(R.string.custom_content_text)));
                    // The APK goes to UpdateUtil's path; setForceRedownload(true) asks the checker
                    // to download again rather than reuse a file already at that path.
                    downloadBuilder.setDownloadAPKPath(UpdateUtil.getApkDownloadPath());
                    downloadBuilder.setForceRedownload(true);
                    // Nothing configured above takes effect until excuteMission starts the check,
                    // the dialog and the download flow.
                    downloadBuilder.excuteMission(mContext);
                }

            }

            @Override
            public void onCheckError(Exception e) {
                // A failed version check only shows a toast and prints the stack trace; no retry
                // is made.
                ToastUtils.makeToast(mContext, "服务器开小差了，请稍后重试！");
                e.printStackTrace();
            }
        });
        updateUtil.checkUpdate();
    }

    /**
     * 获取圈子分类
     */
    private void initGroup() {
        String timestamp = "" + new Date().getTime();
        String token = SessionManager.getInstance().getAccessToken();
        // Here the sign covers timestamp + raw access token + suffix, while the accessToken
        // parameter carries the encrypted token with '%' turned into '-'. The server therefore has
        // to decrypt the token before it can check the sign.
        String md5 = Md5Code.createMd5Code(timestamp + token + "SIGN_SALT_PLACEHOLDER");
        String url = "http://203.0.113.10/wds-zhxy-appServer/core/Circle/list/all";
        token = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        Logger.i("初始化圈子 url：" + url);
        OkHttpUtils.get().url(url).addParams("sign", md5).addParams("accessToken", token)
                .addParams("timestamp", timestamp).build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // Any read or parse failure is caught and turned into a null result, so onResponse
                // receives null rather than the request reaching onError.
                try {
                    List<Circle> circleList = null;
                    String string = response.body().string().trim();
                    Logger.i("初始化圈子返回值：" + string);
                    Type jsonType = new TypeToken<ArrayList<Circle>>() {
                    }.getType();
                    circleList = new Gson().fromJson(string, jsonType);
                    return circleList;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(Object response, int id) {
                List<Circle> circleList = (List<Circle>) response;
                if (circleList != null) {
                    int size = circleList.size();
                }

            }
        });
    }


    /**
     * 初始化学校支持的应用模块
     */
    private void initAppFunction() {
        final User user = LoginCheck.getLoginedUser();
        // The school id comes from the logged-in user, so with no user there is no request.
        if (user == null) {
            return;
        }
        String url = "http://203.0.113.10/wds-zhxy-appServer/core/AppFunction/list/{\"schoolId\":PARAM1,\"status\":8,\"supportSystem\":371}/";
        // The filter is a literal JSON object in the URL path; for example, a schoolId of "12"
        // makes it {"schoolId":12,"status":8,"supportSystem":371}. The id is inserted without
        // quotes, so it must be numeric text for the JSON to stay valid.
        url = url.replace("PARAM1", user.getSchoolId());
        String timestamp = "" + new Date().getTime();
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String md5 = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        Logger.i("获取学校服务类型url：" + url);
        Logger.i("获取学校服务类型sign：" + md5);
        Logger.i("获取学校服务类型accessToken：" + accessToken);
        Logger.i("获取学校服务类型timestamp：" + timestamp);
        OkHttpUtils.get().url(url).addParams("sign", md5).addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp).build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                List<AppFunction> appFunctionList = null;
                try {
                    // The body is parsed only for a successful HTTP status and a non-empty body;
                    // otherwise, or on any exception, the result stays null.
                    if (response != null && response.isSuccessful()) {
                        String string = response.body().string();
                        Logger.i("获取学校服务类型返回值：" + string);
                        if (string != null && string.length() > 0) {
                            Type jsonType = new TypeToken<List<AppFunction>>() {
                            }.getType();
                            appFunctionList = new Gson().fromJson(string, jsonType);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return appFunctionList;
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(Object response, int id) {
                List<AppFunction> appFunctionList = (List<AppFunction>) response;
                // An empty or null list leaves the stored functions untouched; a non-empty list is
                // saved or updated without clearing first, so locally stored entries the server no
                // longer returns are kept.
                if (appFunctionList != null && appFunctionList.size() > 0) {
                    AppFunctionManager.getInstance().saveOrUpdate(appFunctionList);
                }
            }


        });
    }


    /**
     * 获取所有擅长类型
     */
    private void initDictItem() {
        String timestamp = "" + new Date().getTime();
        // This request is signed with the timestamp and suffix only; no access token is sent, so
        // it works before login.
        String md5 = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
        String url = "http://203.0.113.10/zhxyomsserver/core/DictItem/list/all";
        Logger.i("获取数据字典 url:" + url);
        OkHttpUtils.get().url(url).addParams("sign", md5)
                .addParams("timestamp", timestamp)
                .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                List<DictItem> dictItemList = null;
                try {
                    String string = response.body().string().trim();
                    Logger.i("获取数据字典返回值：" + string);
                    Type jsonType = new TypeToken<ArrayList<DictItem>>() {
                    }.getType();
                    dictItemList = new Gson().fromJson(string, jsonType);
                    return dictItemList;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(Object response, int id) {
                List<DictItem> dictItemList = (List<DictItem>) response;
                // Clear runs only once a non-empty list has arrived, so a failed or empty response
                // keeps the old dictionary instead of wiping it; the clear makes the stored set
                // match the server's list exactly.
                if (dictItemList != null && dictItemList.size() > 0) {
                    DictItemManager.getInstance().clear();
                    DictItemManager.getInstance().saveOrUpdate(dictItemList);
                }

            }
        });
    }

    /**
     * 获取安全等级
     */
    private void initSafeRandDegree() {
        String timestamp = "" + new Date().getTime();
        String md5 = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
        String url = "http://203.0.113.10/wds-zhxy-appServer/core/SafeRankDegree/list/all";
        Logger.i("获取安全等级 url:" + url);
        OkHttpUtils.get().url(url).addParams("sign", md5)
                .addParams("timestamp", timestamp)
                .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // Parsing is done in parseSafeResponse, which returns null instead of throwing.
                return parseSafeResponse(response);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object response, int id) {
                List<SafeRankDegree> safeRankDegreeList = (List<SafeRankDegree>) response;
                // As with the dictionary, only a non-empty list is stored, but without clearing
                // first.
                if (safeRankDegreeList != null && safeRankDegreeList.size() > 0) {
                    SafeRankDegreeManager.getInstance().saveOrUpdate(safeRankDegreeList);
                }

            }
        });
    }

    /**
     * Reads the body and parses it as a list of SafeRankDegree; any read or JSON error is printed
     * and turned into null, so the caller's null check covers both failure and an empty reply.
     */
    private Object parseSafeResponse(Response response) {
        try {
            String string = response.body().string().trim();
            Logger.i("获取安全等级返回值" + string);
            Type jsonType = new TypeToken<ArrayList<SafeRankDegree>>() {
            }.getType();
            List<SafeRankDegree> safeRankDegreeList = new Gson().fromJson(string, jsonType);
            return safeRankDegreeList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void initThirdComponent() {

        // The format drops thread info, shows one stack line and skips seven internal frames, and
        // output goes through CustomLogCatStrategy under the WisdomCampus tag.
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)  // (Optional) Whether to show thread info or not
                .methodCount(1)         // (Optional) How many method line to show
                .methodOffset(7)        // (Optional) Hides internal method calls up to offset
                .logStrategy(new CustomLogCatStrategy()) // (Optional) Changes the log strategy to print out
                .tag("WisdomCampus")         // (Optional) Global tag for every log
                .build();
       Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            // isLoggable returning false makes this adapter skip every message, whatever its
            // priority or tag.
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });

        // The database is set up here before the managers used by the fetch actions store
        // anything; those actions depend on this intent being handled first.
        DatabaseCore.init(getApplicationContext());

        // Cookies go to a persistent store, so server session cookies survive app restarts.
        CookieJarImpl cookieJar = new CookieJarImpl(new PersistentCookieStore(getApplicationContext()));
        // 同一主机一次一个请求：请求按发出的顺序到达服务器（如购物车先清空再保存）
        Dispatcher dispatcher = new Dispatcher();
        // All requests in this class go to at most two hosts, so they queue one at a time per
        // host. With 30-second timeouts, one slow call can hold back the next one to the same host
        // by that long.
        dispatcher.setMaxRequestsPerHost(1);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .cookieJar(cookieJar)
                .build();
        // Every later OkHttpUtils call in this class uses this client, including its cookies,
        // timeouts and per-host limit, but only when this intent was started before the network
        // actions; the IntentService queue keeps that order.
        OkHttpUtils.initClient(okHttpClient);

        Base.initialize(mContext);

        // Downsampling lets Fresco decode large images at a reduced size instead of at full
        // resolution.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true)
                .build();
        Fresco.initialize(InitComponentService.this, config);
    }

    /**
     * 初始化百度地图
     */
    private void initBaiduMap() {
        SDKInitializer.initialize(mContext);
    }

    private void initJpush() {
        // Debug output is switched off before each SDK is initialised; JMessage is set up before
        // JPush, and the notification permission is requested last, once JPush is initialised.
        JMessageClient.setDebugMode(false);
        JMessageClient.init(mContext);
        JMessageClient.setNotificationFlag(Integer.MAX_VALUE);

        JPushInterface.setDebugMode(false);
        JPushInterface.init(mContext);
        JPushInterface.requestPermission(mContext);
    }
}
