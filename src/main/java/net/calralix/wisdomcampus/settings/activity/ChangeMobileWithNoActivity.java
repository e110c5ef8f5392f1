/*
 * Guides a logged-in user through changing the account mobile number in four on-screen steps
 * tracked by the step field: enter a new number, confirm an SMS code sent to it, confirm a second
 * code sent to the current number, then see a success panel. The title bar's right button calls
 * rightClick, which checks the input for the current step and starts that step's server call. The
 * callbacks of registerCheck, sendCode and commit advance step and swap which of the three
 * LinearLayout panels is visible, and only on success. The left button resets to step one or
 * closes the screen, and a CommonEvent of type 1 posted on EventBus also closes it.
 */
package net.calralix.wisdomcampus.settings.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.SchoolBaseUser;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.CommonEvent;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *
 * @desc   :  修改手机号：验证新手机号、原手机号后提交
 */
public class ChangeMobileWithNoActivity extends BaseActivity {
    /**
     * Values for step. STEP_TWO and STEP_THREE share the code-entry panel and differ only in which
     * number the code went to. STEP_FOUR is reached only after commit succeeds.
     */
    private static final int STEP_ONE = 1;
    private static final int STEP_TWO = 2;
    private static final int STEP_THREE = 3;
    private static final int STEP_FOUR = 4;

    private Context context;
    private CustomTitlebar customTitleBar;
    private LinearLayout llStepOne;
    private TextView tvDescOne;
    private TextView tvMobileOne;
    private EditText etMobileOne;
    private LinearLayout llStepTwo;
    private TextView tvDescTwo;
    private TextView tvCodeTwo;
    private EditText etCodeTwo;
    private TextView tvNoMobile;
    private LinearLayout llStepThree;
    private ImageView ivSuccess;
    private TextView tvSuccess;
    private PromptDialog promptDialog;
    /**
     * Changed only by leftClick and by the success callbacks of sendCode and commit, so
     * rightClick's switch reflects the last step the server confirmed.
     */
    private int step = STEP_ONE;//当前步骤

    private String currentMobile;//当前手机号
    private String newMobile;//新手机号
    /**
     * Code taken from the sendCode response and replaced on each successful send, so at step three
     * it holds the code for the current number, not the new one.
     */
    private String code;//验证码
    private String inputCode;//输入验证码

    /**
     * Logged-in user loaded in initParams; commit reads its service id and writes the new number
     * back into it.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile_with_no);

        // Matched by the unregister in onDestroy; registration lets onCommonEvent receive close
        // requests while the screen exists.
        EventBus.getDefault().register(this);

        // initEvents must run last because it reads the views found by initViews and the context
        // and currentMobile set by initParams.
        initViews();
        initParams();
        initEvents();
    }

    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.tv_left:
                        leftClick();
                        break;
                    case R.id.tv_right:
                        rightClick();
                        break;
                }
            }
        });

        // Starts on the new-number panel to match the initial STEP_ONE value of step.
        llStepOne.setVisibility(View.VISIBLE);
        llStepTwo.setVisibility(View.GONE);
        llStepThree.setVisibility(View.GONE);

        // Builds the step-one description from two styled runs: a light-colored size-14 prompt,
        // then the current number at size 16 in the normal font color.
        TextParser textParser = new TextParser();
        textParser.append("更换手机号后，下次登录可使用新手机号登录，当前手机号：", 14,context.getResources().getColor(R.color.font_color_light));
        textParser.append(currentMobile, 16,context.getResources().getColor(R.color.normal_font_color));
        textParser.parse(tvDescOne);
    }

    /**
     * At step one this closes the screen. From any later step, including the success panel, it
     * clears the entered number, both codes and the inputs, and returns to step one with the
     * original button labels.
     */
    private void leftClick() {
        KeyBoardUtils.closeKeybord(etMobileOne, context);
        if (step == STEP_ONE) {
            finish();
        } else {
            etMobileOne.setText("");
            etCodeTwo.setText("");
            newMobile = "";
            code = "";
            inputCode = "";

            customTitleBar.setTvLeft("取消");
            customTitleBar.setTvRight("下一步");

            step = STEP_ONE;

            llStepOne.setVisibility(View.VISIBLE);
            llStepTwo.setVisibility(View.GONE);
            llStepThree.setVisibility(View.GONE);
        }

    }

    /**
     * Checks the input for the current step and starts the matching server call. Nothing advances
     * here; the step changes only in the callbacks once the server answers.
     */
    private void rightClick() {
        KeyBoardUtils.closeKeybord(etMobileOne, context);
        switch (step) {
            case STEP_ONE:
                // The input is trimmed first, so " 13800138000 " counts as 11 characters.
                newMobile = etMobileOne.getText().toString().trim();
                // Only the length is tested: "1380013800" (10 characters) is rejected, and any
                // trimmed 11-character input goes on to the comparison and the server check.
                if (StringUtils.isNullOrEmpty(newMobile) || newMobile.length() != 11) {//验证是否为合法的手机号码
                    Toast.makeText(context, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Compared with currentMobile as loaded from the user, or as replaced after a
                // successful commit.
                if (newMobile.equals(currentMobile)) {//与当前手机号相同
                    Toast.makeText(context, "新手机号码跟老手机号码一致", Toast.LENGTH_SHORT).show();
                } else {

                    registerCheck(newMobile);//判断是否被注册，进去下一步
                }

                break;

            // Step two: the typed code must equal the one sent to the new number before a second
            // code is requested for the current number.
            case STEP_TWO:
                inputCode = etCodeTwo.getText().toString().trim();
                if (StringUtils.isNullOrEmpty(inputCode)) {
                    Toast.makeText(context, "请填写收到的验证码", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (inputCode.equals(code)) {//验证码正确
                        // step is still STEP_TWO during this send, so sendCode's callback takes
                        // its STEP_TWO branch and moves to step three.
                        sendCode(currentMobile);
                    } else {//验证码错误
                        Toast.makeText(context, "验证码错误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                break;

            // Step three: code now holds the value sent to the current number, so a match here
            // lets the change be submitted.
            case STEP_THREE:
                inputCode = etCodeTwo.getText().toString().trim();
                if (StringUtils.isNullOrEmpty(inputCode)) {
                    Toast.makeText(context, "请填写收到的验证码", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (inputCode.equals(code)) {//验证码正确
                        commit();
                    } else {//验证码错误
                        Toast.makeText(context, "验证码错误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                break;

            // On the success panel the right button only closes the screen.
            case STEP_FOUR:
                finish();
                break;

        }
    }

    /**
     * Submits the new number for the logged-in user's service id. On success it updates the stored
     * user and shows the success panel.
     */
    private void commit() {

        // Milliseconds since the epoch. The same value goes into the sign and into the timestamp
        // parameter, so the server can recompute the sign.
        long timestamp = new Date().getTime();
        // The access token is encrypted with PasswordEncryptor, and every '%' in the result is
        // replaced with '-', the same substitution applied to params below.
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        // Unlike registerCheck and sendCode, this sign also puts the raw access token between the
        // timestamp and the fixed string.
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SECRET");
        // Hand-built JSON with the id unquoted and the number quoted: service id 42 and new number
        // 13800138000 give {"id":42,"registerTel":"13800138000"}.
        String p = "{\"id\":" + user.getServiceId() + ",\"registerTel\":" + "\"" + newMobile + "\"" + "}";
        Logger.i("未加密参数：" + p);
        String params = PasswordEncryptor.encrypt(p).replaceAll("%", "-");
        // This full URL string is only logged. The request below uses the bare path, attaches the
        // same values through addParams and also sends accessToken.
        String url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/my/SchoolBaseUser/update/registerTel?sign=" + sign + "&timestamp=" + timestamp + "&params=" + params;
        Logger.i("请求路径：" + url);
        OkHttpUtils
                .get()
                .url("http://203.0.113.10/wds-zhxy-appServer/zhxyapp/my/SchoolBaseUser/update/registerTel")
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp + "")
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(okhttp3.Response response, int id) throws Exception {
                        // Returns a ReturnModel for a non-empty body. It returns null for an empty
                        // body or for any exception while reading or parsing, and onResponse
                        // treats null as failure.
                        try {
                            String str = response.body().string().trim();
                            Logger.i("返回值：" + str);
                            if (!StringUtils.isNullOrEmpty(str)) {
                                Type type = new TypeToken<ReturnModel>() {
                                }.getType();
                                ReturnModel ac = new Gson().fromJson(str, type);
                                return ac;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(context, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnModel rm = (ReturnModel) response;
                        // Only a non-null result with its success flag set counts. Anything else,
                        // including a null from parsing, shows the generic error toast.
                        if (rm != null && rm.success) {
                            user.setMobile(newMobile);
                            UserManager.getInstance().updateUserInfo(user);
                            // Updating currentMobile means that after a return to step one, new
                            // input is compared against the changed number.
                            currentMobile = newMobile;
                            customTitleBar.setTvLeft("上一步");
                            customTitleBar.setTvRight("确定");
                            // The left button reads 上一步 here, so leftClick from the success panel
                            // resets to step one instead of closing.
                            step = STEP_FOUR;
                            llStepOne.setVisibility(View.GONE);
                            llStepTwo.setVisibility(View.GONE);
                            llStepThree.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(context, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Asks the server for users already registered with this number, and sends a code to the new
     * number only when none come back. The loading dialog is dismissed in both callbacks.
     */
    private void registerCheck(final String mobile) {
        promptDialog.showLoading("验证中...");
        // The query is a JSON object embedded in the path. PARAM1 is replaced by the number, so
        // 13800138000 yields .../list/{"registerTel":"13800138000"}.
        String url = "http://203.0.113.10/wds-zhxy-appServer/core/SchoolBaseUser/list/{\"registerTel\":\"PARAM1\"}";
        url = url.replace("PARAM1", mobile);
        long timestamp = new Date().getTime();
        // The sign is the MD5 of the timestamp followed by the fixed string, with no token.
        String sign = Md5Code.createMd5Code(timestamp + "YOUR_SIGN_SECRET");

        Logger.i("手机号码验证url:" + url + ",timestamp" + timestamp + ",sign" + sign);

        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp + "")
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        try {
                            String string = response.body().string().trim();
                            Logger.i("得到手机号信息:" + string);

                            Type type = new TypeToken<ArrayList<SchoolBaseUser>>() {
                            }.getType();
                            // Gson returns null for an empty body, and onResponse handles that the
                            // same way as an empty list.
                            List<SchoolBaseUser> mList = new Gson().fromJson(string, type);

                            return mList;
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The IOException is logged and rethrown rather than returned as data.
                            throw e;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        promptDialog.dismiss();
                        Toast.makeText(context, "网络错误，请稍后重试。", Toast.LENGTH_SHORT).show();
                        Logger.i("得到用户信息（error）:" + e);
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        promptDialog.dismiss();
                        List<SchoolBaseUser> mlist = (List<SchoolBaseUser>) response;
                        // Any returned user means the number is taken. A null or empty list is
                        // read as unregistered.
                        if (mlist != null && mlist.size() > 0) {
                            Toast.makeText(context, "手机号已被注册。", Toast.LENGTH_SHORT).show();
                            return;
                        } else {//没有被注册，下一步
                            // Uses the field newMobile rather than the mobile parameter; both hold
                            // the same value when the call comes from rightClick.
                            sendCode(newMobile);
                        }
                    }
                });
    }

    /**
     * Requests an SMS code for the given number and stores the code the server returns. The next
     * screen depends on step when the response arrives: it is STEP_ONE when the call comes from
     * registerCheck and STEP_TWO when it comes from rightClick.
     */
    private void sendCode(final String mobile) {
        promptDialog.showLoading("下发中...");
        String url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/SchoolBaseUser/register/sendSMS";
        Map map = new ArrayMap();
        map.put("registerTel", mobile);
        // The one-entry map serializes to {"registerTel":"..."}, which is then encrypted with the
        // same '%' to '-' substitution used in commit.
        String params = new Gson().toJson(map);
        String ps = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        long timestamp = new Date().getTime();
        String sign = Md5Code.createMd5Code(timestamp + "YOUR_SIGN_SECRET");
        Logger.i("发送验证码url：" + url + ",timestamp" + timestamp + ",sign" + sign);

        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp + "")
                .addParams("params", ps)
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback() {
                    @Override
                    public Object parseNetworkResponse(okhttp3.Response response, int id) throws Exception {
                        String str = response.body().string().trim();

                        Logger.i("发送验证码：" + str);

                        if (str != null) {
                            ReturnMsg resp = new Gson().fromJson(str, ReturnMsg.class);
                            return resp;
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        promptDialog.dismiss();
                        Toast.makeText(context, "下发失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    // A null response, an unsuccessful ReturnMsg and a network error each show the
                    // same failure toast and leave step unchanged.
                    @Override
                    public void onResponse(Object response, int id) {
                        promptDialog.dismiss();
                        if (null != response) {
                            ReturnMsg rs = (ReturnMsg) response;
                            if (rs.success) {
                                // Stored before the switch, so a successful send replaces the
                                // expected code whatever the step.
                                code = rs.data;

                                switch (step) {
                                    // First send, to the new number: show the code panel with
                                    // newMobile in the description and hide the no-old-number
                                    // link.
                                    case STEP_ONE:
                                        customTitleBar.setTvLeft("上一步");
                                        customTitleBar.setTvRight("下一步");

                                        TextParser textParser = new TextParser();
                                        textParser.append("我们已发送验证码到：", 14,context.getResources().getColor(R.color.font_color_light));
                                        textParser.append(newMobile, 16,context.getResources().getColor(R.color.normal_font_color));
                                        textParser.append("，请填写验证码", 14,context.getResources().getColor(R.color.font_color_light));
                                        textParser.parse(tvDescTwo);

                                        step = STEP_TWO;
                                        llStepOne.setVisibility(View.GONE);
                                        llStepTwo.setVisibility(View.VISIBLE);
                                        tvNoMobile.setVisibility(View.GONE);
                                        llStepThree.setVisibility(View.GONE);
                                        break;
                                    // Second send, to the current number: reuse the code panel
                                    // with currentMobile in the description.
                                    case STEP_TWO:
                                        customTitleBar.setTvLeft("上一步");
                                        customTitleBar.setTvRight("下一步");

                                        TextParser textParser2 = new TextParser();
                                        textParser2.append("我们已发送验证码到：", 14,context.getResources().getColor(R.color.font_color_light));
                                        textParser2.append(currentMobile, 16,context.getResources().getColor(R.color.normal_font_color));
                                        textParser2.append("，请填写验证码", 14,context.getResources().getColor(R.color.font_color_light));
                                        textParser2.parse(tvDescTwo);
                                        // Cleared so the code typed for the new number is not
                                        // submitted again as the code for the current one.
                                        etCodeTwo.setText(null);

                                        step = STEP_THREE;
                                        // The link is set up and shown only when entering step
                                        // three. It opens ChangeMobileWithoutNoActivity with the
                                        // new number under the key
                                        // ChangeMobileWithoutNoActivity.MOBILE.
                                        tvNoMobile.setOnClickListener(new OnMultiClickListener() {
                                            @Override
                                            public void onMultiClick(View v) {
                                                Intent intent = new Intent(context, ChangeMobileWithoutNoActivity.class);
                                                intent.putExtra("ChangeMobileWithoutNoActivity.MOBILE", newMobile);
                                                startActivity(intent);
                                            }
                                        });
                                        llStepOne.setVisibility(View.GONE);
                                        llStepTwo.setVisibility(View.VISIBLE);

                                        tvNoMobile.setVisibility(View.VISIBLE);

                                        llStepThree.setVisibility(View.GONE);
                                        break;
                                }
                            } else {
                                Toast.makeText(context, "下发失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "下发失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * If no user is logged in, user and currentMobile stay null.
     */
    private void initParams() {
        user = LoginCheck.getLoginedUser();
        if (user != null) {
            currentMobile = user.getMobile();
        }
        // context is this activity. It must be set before initEvents, which reads color resources
        // through it.
        context = this;
        promptDialog = new PromptDialog(this);
    }

    /**
     * Binds the layout's views; it depends on setContentView having run first in onCreate.
     */
    private void initViews() {
        customTitleBar = findViewById(R.id.custom_title_bar);
        llStepOne = findViewById(R.id.ll_step_one);
        tvDescOne = findViewById(R.id.tv_desc_one);
        tvMobileOne = findViewById(R.id.tv_mobile_one);
        etMobileOne = findViewById(R.id.et_mobile_one);
        llStepTwo = findViewById(R.id.ll_step_two);
        tvDescTwo = findViewById(R.id.tv_desc_two);
        tvCodeTwo = findViewById(R.id.tv_code_two);
        etCodeTwo = findViewById(R.id.et_code_two);
        tvNoMobile = findViewById(R.id.tv_no_mobile);
        llStepThree = findViewById(R.id.ll_step_three);
        ivSuccess = findViewById(R.id.iv_success);
        tvSuccess = findViewById(R.id.tv_success);
    }

    /**
     * Unregisters from EventBus, pairing the register call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN makes EventBus deliver this on the main thread, so the keyboard can be
     * closed and the activity finished directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommonEvent(CommonEvent type) {
        // 类型 1：关闭页面
        if (type != null && type.getType() == 1) {
            KeyBoardUtils.closeKeybord(etMobileOne, context);
            finish();
        }
    }
}
