/*
 * Signs a user in by phone number and password, then sets up local state from the server's reply.
 * startLogin checks the two fields and shows a loading dialog, and loginUnit sends the encrypted
 * credentials with a timestamp and an MD5 sign; its callback parses the body into
 * LoginResultModel. On success the session, user and school are stored, a LoginEvent is posted and
 * the activity finishes, and then chat login, push tags, the permission status and course
 * reminders are set up in turn. registerJMessage is tried when the chat login reports a missing
 * account, and a successful registration retries the login. startCourseNotify gets the term start
 * time from the cache or the server before initWeek starts CourseService.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.course.Course;
import net.calralix.wisdomcampus.daomanager.CourseManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.School;
import net.calralix.wisdomcampus.model.SchoolBaseUser;
import net.calralix.wisdomcampus.model.Session;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.LoginEvent;
import net.calralix.wisdomcampus.service.CourseService;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.JPushUtils;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.LoginConfig;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.ClearEditText;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends AppCompatActivity {
    public static final String KEY = "LoginActivity_KEY";

    private ClearEditText mUserNameValue;
    private ClearEditText mUserPasswordValue;
    private TextView mToRegister;
    private TextView mToResetPwd;
    private Button mBtnLogin;
    private Context mContext;
    private PromptDialog promptDialog;

    private static final int MSG_SET_TAGS = 1001;
    private static final int MSG_SET_ALIAS = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();
        setContentView(R.layout.activity_login);

        // Order matters: initViews must fill the view fields and initParams must create mContext
        // and promptDialog before initEvents attaches listeners that use them.
        initViews();
        initParams();
        initEvents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the ImmersionBar init in onCreate.
        ImmersionBar.with(this).destroy();

        // LoginConfig.CALLBACK is static and shared, so postExec runs every time this screen is
        // destroyed while a callback is set, whether or not the login succeeded.
        if (LoginConfig.CALLBACK != null) {
            LoginConfig.CALLBACK.postExec();
        }
    }


    //返回键先交给加载框处理
    @Override
    public void onBackPressed() {
        // The activity closes only when the dialog's onBackPressed returns true. A false return
        // leaves the screen open.
        if (promptDialog.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private void initViews() {

        mUserNameValue = (ClearEditText) findViewById(R.id.user_name_value);
        mUserPasswordValue = (ClearEditText) findViewById(R.id.user_password_value);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mToRegister = (TextView) findViewById(R.id.to_register);
        mToResetPwd = (TextView) findViewById(R.id.to_reset_pwd);
    }

    private void initParams() {

        mContext = LoginActivity.this;
        promptDialog = new PromptDialog(LoginActivity.this);
    }

    private void initEvents() {

        mToRegister.setClickable(true);
        mToRegister.setOnClickListener(view -> startActivity(new Intent(mContext, RegisterActivity.class)));
        mToResetPwd.setOnClickListener(v -> startActivity(new Intent(mContext, ResetPwdActivity.class)));
        mBtnLogin.setOnClickListener(v -> startLogin());
        // The keyboard's done action on the password field submits the form just like the button
        // does. Returning true consumes that action, while any other action returns false and
        // keeps its default handling.
        mUserPasswordValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    startLogin();
                    return true;
                }
                return false;
            }
        });
    }

    private void startLogin() {
        // The check runs on the raw text, while buildParams trims it. Input made only of spaces
        // therefore passes this check and is sent as an empty value. The same toast is shown
        // whichever field is empty.
        if (StringUtils.isNullOrEmpty(mUserNameValue.getText().toString()) || StringUtils.isNullOrEmpty(mUserPasswordValue.getText().toString())) {
            Toast.makeText(mContext, "账号或密码错误", Toast.LENGTH_SHORT).show();
        } else {
            // The loading dialog stays up until a callback replaces it with showSuccess or
            // showError.
            KeyBoardUtils.closeKeybord(mUserPasswordValue, mContext);
            promptDialog.showLoading("正在登录");
            loginUnit();
        }
    }

    private void loginUnit() {
        String params = buildParams();
        // The sign is the MD5 of the millisecond timestamp string with a fixed suffix appended,
        // for example md5(t + suffix). The same string t is sent as the timestamp parameter, so
        // the two values always match.
        String sysTime = System.currentTimeMillis() + "";
        String signTxt = sysTime + "SIGN_SALT_PLACEHOLDER";
        String sign = Md5Code.createMd5Code(signTxt);
        Logger.i("登录url:http://203.0.113.10/wds-zhxy-appServer/zhxyapp/SchoolBaseUser/loginUnit?params=" + params + "&timestamp=" + sysTime + "&sign=" + sign);
        OkHttpUtils.get()
                .url("http://203.0.113.10/wds-zhxy-appServer/zhxyapp/SchoolBaseUser/loginUnit")
                .addParams("params", params)
                .addParams("sign", sign)
                .addParams("timestamp", sysTime)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) {
                        try {
                            String resultString = Objects.requireNonNull(response.body()).string().trim();
                            Logger.i("登录返回值:" + resultString);
                            LoginResultModel res = new LoginResultModel();
                            // Failure is detected by this exact substring, with no space after the
                            // colon. Any other body is parsed as a ReturnModel and marked
                            // successful, whatever its own success field says.
                            if (resultString.contains("\"success\":false")) {
                                res.success = false;
                                res.data = null;
                            } else {
                                Gson gson = new Gson();

                                // The anonymous TypeToken subclass keeps the generic type, so Gson
                                // builds data as a LoginResultDataModel rather than a map.
                                Type params = new TypeToken<ReturnModel<LoginResultDataModel>>() {
                                }.getType();
                                ReturnModel<LoginResultDataModel> rm = gson
                                        .fromJson(resultString, params);
                                res.data = rm.data;
                                res.success = true;
                            }
                            return res;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // A null result from a read failure reaches onResponse, which shows the
                        // network error message.
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Transport failures end here and show the same message as a null parse
                        // result.
                        promptDialog.showError("网络错误，请稍后重试!");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // response is whatever parseNetworkResponse returned, which is why it is
                        // cast back.
                        LoginResultModel returnModel = (LoginResultModel) response;
                        if (returnModel != null) {
                            if (returnModel.success) {
                                //登陆成功后的数据处理
                                Session session = returnModel.data.session;
                                // The creation time is stamped locally, at the moment the reply
                                // arrives, before the session is saved.
                                session.setCreateTime(System.currentTimeMillis());
                                SessionManager
                                        .getInstance()
                                        .saveOrUpdate(session);
                                User user = ConverntUtils
                                        .converntUser(returnModel.data.user, 3);

                                // The stored password is the MD5 of the trimmed input, the same
                                // hash that buildParams sends. loginJMessage and registerJMessage
                                // use this hash as the chat password.
                                user.setPwd(Md5Code
                                        .createMd5Code(mUserPasswordValue
                                                .getText().toString().trim()));

                                UserManager.getInstance().saveHost(user);
                                // The school id, name and host go into REGISTER.FILE as strings.
                                // Below, the whole school is also written as JSON into three
                                // separate preference files, and its id is stored as an int in
                                // SCHOOL_TAB_INDEX.FILE.
                                SharedPreferenceUtils.putString(mContext,
                                        "REGISTER.FILE",
                                        "SCHOOL_ID",
                                        returnModel.data.school.getId() + "");
                                SharedPreferenceUtils.putString(mContext,
                                        "REGISTER.FILE",
                                        "SCHOOL",
                                        returnModel.data.school.getName());
                                SharedPreferenceUtils.putString(mContext,
                                        "REGISTER.FILE",
                                        "SCHOOL_HOST",
                                        returnModel.data.school.getHost());
                                SharedPreferenceUtils.putString(mContext,
                                        "FILE_SCHOOL",
                                        "SCHOOL", new Gson()
                                                .toJson(returnModel.data.school));
                                SharedPreferenceUtils.putString(mContext,
                                        "FILE_SCHOOL_MARKET",
                                        "SCHOOL", new Gson()
                                                .toJson(returnModel.data.school));
                                SharedPreferenceUtils.putString(mContext,
                                        "FILE_SCHOOL_DISCOVER",
                                        "SCHOOL", new Gson()
                                                .toJson(returnModel.data.school));
                                SharedPreferenceUtils.putInt(mContext,
                                        "SCHOOL_TAB_INDEX.FILE",
                                        "SCHOOL_ID",
                                        returnModel.data.school.getId());
                                promptDialog.showSuccess("登录成功");
                                EventBus.getDefault().post(new LoginEvent(0));
                                // finish only schedules destruction, so the chat, push and course
                                // setup calls that follow still run with this activity as the
                                // context.
                                finish();
                                loginJMessage(user);
                                // Push is resumed if it had been stopped, before the tags from the
                                // reply are applied.
                                if (JPushInterface.isPushStopped(mContext)) {
                                    JPushInterface.resumePush(mContext);
                                }
                                JPushUtils jPushUtils = new JPushUtils(mContext);
                                jPushUtils
                                        .setJPushTags(returnModel.data.tags);

                                // A real-name status of 0 stores permission status 2, and any
                                // other value stores 3.
                                if (user.getRealNameStatus() == 0) {
                                    SharedPreferenceUtils.putInt(mContext,
                                            "PERMISSION.FILE",
                                            "PERMISSION_STATUS",
                                            2);
                                } else {
                                    SharedPreferenceUtils.putInt(mContext,
                                            "PERMISSION.FILE",
                                            "PERMISSION_STATUS",
                                            3);
                                }

                                //初始化课表通知
                                startCourseNotify(user);
                            } else {
                                // The reply contained the failure marker, so the credentials are
                                // reported as wrong.
                                promptDialog.showError("登录失败，用户名或密码错误");
                            }
                        } else {
                            promptDialog.showError("网络错误，请稍后重试!");
                        }
                    }
                });

    }

    private void loginJMessage(User user) {
        // The chat account uses the service id as its user name and the stored MD5 hash as its
        // password.
        JMessageClient.login(user.getServiceId(), user.getPwd(), new BasicCallback() {
            @Override
            public void gotResult(int result, String message) {
                Logger.i("登陆JMessage：" + result + "," + message);
                // Either this result code or this message leads to registration. The return skips
                // the nickname step, which runs later when the retried login succeeds.
                if (result == 801003 || "user not exist".equals(message)) {
                    registerJMessage(user);
                    return;
                }
                // The flag is kept in a separate file for each account and defaults to true. It is
                // cleared only after a successful nickname update, so a failed update is tried
                // again on the next login.
                boolean isFirstLogin = SharedPreferenceUtils.getBoolean(mContext, "FILE_LOGIN_TEMP_"
                        + user.getServiceId(), "FIRST_LOGIN", true);
                if (result == 0 && isFirstLogin) {
                    UserInfo userInfo = JMessageClient.getMyInfo();
                    // The nickname is the alias, or the real name when the alias is empty.
                    if (StringUtils.isNullOrEmpty(user.getAlias())) {
                        userInfo.setNickname(user.getName());
                    } else {
                        userInfo.setNickname(user.getAlias());
                    }
                    JMessageClient.updateMyInfo(UserInfo.Field.nickname, userInfo, new BasicCallback() {
                        @Override
                        public void gotResult(int responseCode, String responseMessage) {
                            Logger.i("第一次登录，更新昵称到JMessage：" + responseCode + "," + responseMessage);
                            if (responseCode == 0) {
                                SharedPreferenceUtils.putBoolean(mContext, "FILE_LOGIN_TEMP_" + user
                                        .getServiceId(), "FIRST_LOGIN", false);
                            }
                        }
                    });
                }
            }
        });
    }

    private void registerJMessage(User user) {
        JMessageClient.register(user.getServiceId(), user.getPwd(), new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                Logger.i("注册JMessage：" + responseCode + "," + responseMessage);

                // Only a successful registration retries the login. Any other code is just logged,
                // and the chat session stays logged out.
                if (responseCode == 0) {
                    loginJMessage(user);
                }

            }
        });
    }

    /**
     * 初始化课表通知
     */
    private void startCourseNotify(User user) {
        // The term start time is cached separately for each school, and an empty value means it
        // has not been fetched yet.
        String startTime = SharedPreferenceUtils.getString(mContext, "FILE_START_TIME_" + user.getSchoolId(),
                "ST_TIME", "");

        if (StringUtils.isNullOrEmpty(startTime)) {
            String timestamp = System.currentTimeMillis() + "";
            String authorization = SessionManager.getInstance().getAccessToken();
            // The token goes through the same encrypt step and %-to-dash replacement as the login
            // params.
            String accessToken = PasswordEncryptor.encrypt(authorization).replaceAll("%", "-");
            // Unlike the login sign, this one also covers the raw access token: md5(timestamp +
            // token + suffix).
            String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance()
                    .getAccessToken() + "SIGN_SALT_PLACEHOLDER");
            // The JSON is built by hand, giving for example {"schoolId":12} for school 12.
            String result = "{\"schoolId\":" + LoginCheck.getLoginedUser().getSchoolId() + "}";
            Logger.i("未加密params：" + result);
            String params = PasswordEncryptor.encrypt(result).replaceAll("%", "-");

            OkHttpUtils.get()
                    .url("http://203.0.113.10/wds-zhxy-appServer/zhxyapp/lessonTable/termTime/get")
                    .addParams("sign", sign)
                    .addParams("accessToken", accessToken)
                    .addParams("timestamp", timestamp)
                    .addParams("params", params)
                    .build().execute(new Callback() {
                @Override
                public Object parseNetworkResponse(Response response, int id) {
                    try {
                        String string = Objects.requireNonNull(response.body()).string();
                        // Any exception, including malformed JSON, returns null. onResponse
                        // ignores null, so nothing is cached and the next login fetches the time
                        // again.
                        ReturnMsg msg = new Gson().fromJson(string, ReturnMsg.class);
                        Logger.i("初始化请求返回值：" + string);
                        return msg;
                    } catch (Exception e) {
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
                    ReturnMsg msg = (ReturnMsg) response;
                    if (msg != null) {
                        if (msg.success) {
                            String startTime = msg.data;
                            // The start time is cached before initWeek runs, so later logins take
                            // the else branch and skip the request.
                            SharedPreferenceUtils.putString(mContext, "FILE_START_TIME_" + user
                                    .getSchoolId(), "ST_TIME", startTime);
                            initWeek(user, startTime);
                        }
                    }
                }
            });
        } else {
            initWeek(user, startTime);
        }
    }

    private void initWeek(User user, String startTime) {
        // The week parity picks the type: an odd week gives 1 and an even week gives 2. For
        // example, week 5 gives 1 and week 6 gives 2. The initial value of 2 is always
        // overwritten.
        int weeks = DateUtils.calWeeks(startTime);
        int weekType = 2;
        if (weeks % 2 == 0) {
            weekType = 2;
        } else {
            weekType = 1;
        }
        // Courses are looked up by service id. When there are none, no service is started.
        List<Course> courseList = CourseManager.getInstance().queryByUserId(user.getServiceId());

        Intent intent;
        if (courseList != null && courseList.size() > 0) {
            intent = new Intent(mContext, CourseService.class);

            Bundle bundle = new Bundle();
            // The cast succeeds only if the List returned by the query is a Serializable
            // implementation.
            bundle.putSerializable("CourseService.COURSE_LIST", (Serializable) courseList);
            intent.putExtra("CourseService.STR_COURSE_REMIND", 1);
            intent.putExtra("CourseService.WEEK_TYPE", weekType);
            intent.putExtras(bundle);
            mContext.startService(intent);
        }
    }

    /**
     * Builds {"registerTel": phone, "pass": md5(password)} from the trimmed inputs, encrypts it
     * and turns every % into a dash. Key order in the JSON follows HashMap, so it is not fixed.
     */
    private String buildParams() {
        Map<String, String> map = new HashMap<String, String>();
        Gson gson = new Gson();
        map.put("registerTel", mUserNameValue.getText().toString().trim());
        map.put("pass", Md5Code.createMd5Code(mUserPasswordValue.getText().toString().trim()));
        String params = gson.toJson(map);
        params =PasswordEncryptor.encrypt(params);
        params = params.replace("%", "-");
        Logger.i("加密后：" + params);
        return params;
    }

    /**
     * Filled by hand in parseNetworkResponse rather than by Gson. A null success value would fail
     * on unboxing in onResponse, but both branches set it.
     */
    private class LoginResultModel {
        private Boolean success;
        private LoginResultDataModel data;
    }

    /**
     * Gson fills these private fields by reflection, so their names must match the user, session,
     * school and tags keys of the reply's data object.
     */
    private class LoginResultDataModel {
        private SchoolBaseUser user;
        private Session session;
        private School school;
        private String tags;
    }
}
