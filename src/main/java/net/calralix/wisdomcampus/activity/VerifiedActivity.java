/*
 * Lets the logged-in user submit a real name and ID number for verification. A click on the next
 * button checks both fields, then posts them to the real-name endpoint as a JSON string encrypted
 * by PasswordEncryptor, together with an MD5 sign of the current timestamp. On a successful
 * ReturnMsg the screen closes and two follow-up requests start: updateUserInfo reloads the user
 * record by mobile number and saves it through UserManager, and updateUserTags fetches the user's
 * tags and hands them to JPushUtils. The host user loaded in initParams supplies the mobile number
 * or service id for all three requests.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.SchoolBaseUser;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.JPushUtils;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 实名认证界面
 */
public class VerifiedActivity extends BaseActivity {

    /**
     * Same object as this, kept so anonymous listeners and callbacks, where this means the
     * listener, can still reach the activity context.
     */
    private Context mContext;
    private CustomTitlebar mCustomTitleBar;
    private EditText mVerifyRealNameValue;
    private EditText mVerifyIdNoValue;
    private Button mBtnVerifiedNext;
    /**
     * User read from UserManager at creation. It is not reassigned here, even after updateUserInfo
     * saves a newer user.
     */
    private User host;
    /**
     * One dialog reused for the loading, info, success and error prompts of the verify click.
     */
    private PromptDialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verified);
        // Views are found before initEvents attaches listeners to them, and initParams runs in
        // between so host and promptDialog exist before any click can fire.
        initViews();
        initParams();
        initEvents();
    }

    private void initParams() {
        mContext = this;
        host = UserManager.getInstance().getHost();
        promptDialog = new PromptDialog(this);
    }

    private void initViews() {
        mCustomTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        mVerifyRealNameValue = (EditText) findViewById(R.id.verify_real_name_value);
        mVerifyIdNoValue = (EditText) findViewById(R.id.verify_id_no_value);
        mBtnVerifiedNext = (Button) findViewById(R.id.btn_verified_next);
    }

    private void initEvents() {
        mCustomTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    default:
                }
            }
        });

        mBtnVerifiedNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptDialog.showLoading("正在加载");
                // Input is rejected when either field is empty or the ID number is neither 15 nor
                // 18 characters long. && binds tighter than ||, so the two length tests form one
                // clause: a 17-character ID fails both comparisons and is rejected, while an
                // 18-character one passes.
                if (StringUtils.isNullOrEmpty(mVerifyRealNameValue.getText().toString())
                        || StringUtils.isNullOrEmpty(mVerifyIdNoValue.getText().toString())
                        || mVerifyIdNoValue.getText().toString().length() != 15
                        && mVerifyIdNoValue.getText().toString().length() != 18) {
                    // On rejection both fields are cleared and an info prompt is shown. No request
                    // is sent.
                    mVerifyRealNameValue.setText(null);
                    mVerifyIdNoValue.setText(null);
                    mVerifyRealNameValue.setFocusable(true);
                    promptDialog.showInfo("请输入正确的身份信息");
                } else {
                    KeyBoardUtils.closeKeybord(mVerifyIdNoValue, mContext);

                    // School id is read from the REGISTER.FILE preferences under SCHOOL_ID. It is
                    // inserted into the JSON below as a bare value without quotes.
                    String schoolId = SharedPreferenceUtils.getString(mContext, "REGISTER.FILE", "SCHOOL_ID");
                    // Millisecond timestamp as a string. The sign is the MD5 of this exact string
                    // plus a fixed suffix, and both are sent together so they stay paired.
                    String timestamp = "" + new Date().getTime();
                    String sign = Md5Code.createMd5Code(timestamp + "YOUR_SIGN_KEY");
                    // Payload keys registerTel, IDNo, name and udf4 carry the host's mobile, the
                    // ID number, the real name and the school id, joined by plain string
                    // concatenation.
                    String temp = "{\"registerTel\":\"" + host.getMobile()
                            + "\",\"IDNo\":\"" + mVerifyIdNoValue.getText().toString()
                            + "\",\"name\":\"" + mVerifyRealNameValue.getText().toString()
                            + "\",\"udf4\":" + schoolId + "}";
                    // Every '%' in the encrypted text becomes '-' before it is sent as the params
                    // form field. updateUserTags applies the same replacement.
                    String params = PasswordEncryptor.encrypt(temp).replace("%", "-");
                    Logger.i("实名认证 url：" + "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/SchoolBaseUser/register/realName" + "?sign=" + sign + "&timestamp=" + timestamp + "&params=" + params);
                    OkHttpUtils
                            .post()
                            .url("http://203.0.113.10/wds-zhxy-appServer/zhxyapp/SchoolBaseUser/register/realName")
                            .addParams("sign", sign)
                            .addParams("timestamp", timestamp)
                            .addParams("params", params)
                            .build()
                            .execute(new Callback() {
                                @Override
                                public Object parseNetworkResponse(Response response, int id) throws Exception {
                                    // The body is read once, trimmed and parsed into a ReturnMsg.
                                    // Whatever this returns is the Object that onResponse
                                    // receives.
                                    String content = response.body().string().trim();
                                    ReturnMsg returnMsg = new Gson().fromJson(content, ReturnMsg.class);
                                    return returnMsg;
                                }

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // Shows the same failure prompt as a negative ReturnMsg and
                                    // leaves the screen open so the user can retry.
                                    promptDialog.showError("认证失败");
                                    e.printStackTrace();
                                }

                                @Override
                                public void onResponse(Object response, int id) {
                                    ReturnMsg returnMsg = (ReturnMsg) response;
                                    Logger.i("实名认证 content：" + (returnMsg != null && returnMsg.success));
                                    // Only a non-null ReturnMsg with success set counts as
                                    // verified. finish only schedules the close, so the two
                                    // refresh calls after it still run.
                                    if (returnMsg != null && returnMsg.success) {
                                        promptDialog.showSuccess("认证成功");
                                        //返回父activity
                                        finish();
                                        //刷新用户信息
                                        updateUserInfo();
                                        //刷新用户标签
                                        updateUserTags();
                                    } else {
                                        promptDialog.showError("认证失败");
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * 刷新用户标签
     */
    private void updateUserTags(){
        // Sends {"id": host service id}, built with Gson, then encrypted, '%'-replaced and signed
        // like the verification request, as GET query parameters.
        Map<String,Object> params=new HashMap<String,Object>();
        Gson gson=new Gson();
        params.put("id",host.getServiceId());
        String temp=gson.toJson(params);
        Logger.i("加密前："+temp);
        String params_crypt=PasswordEncryptor.encrypt(temp).replace("%","-");
        Logger.i("加密后："+params_crypt);

        String timestamp=""+new Date().getTime();
        String sign= Md5Code.createMd5Code(timestamp+"YOUR_SIGN_KEY");
        Logger.i("更新用户标签url:"+"http://203.0.113.10/wds-zhxy-appServer/zhxyapp/SchoolBaseUser/updateUserTags"+"?params="+params+"&timestamp="+timestamp+"&sign="+sign);
        OkHttpUtils
                .get()
                .url("http://203.0.113.10/wds-zhxy-appServer/zhxyapp/SchoolBaseUser/updateUserTags")
                .addParams("params",params_crypt)
                .addParams("sign",sign)
                .addParams("timestamp",timestamp)
                .build()
                .execute(new Callback() {
                    //解析响应
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        try {
                            // An IOException while reading the body yields null, which onResponse
                            // treats as no tags. JSON parse errors are not caught here.
                            String resp=response.body().string().trim();
                            Logger.i("登录返回值:"+resp);
                            ReturnMsg returnMsg=new Gson().fromJson(resp,ReturnMsg.class);
                            return returnMsg;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    //处理错误
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failure is only logged; no prompt is shown and no tags are set.
                        Logger.i("登录失败，网络错误，请稍后重试 ===>"+e);
                        e.printStackTrace();
                    }

                    //响应
                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnMsg user= (ReturnMsg) response;
                        // On success the data field of the ReturnMsg is passed to setJPushTags. A
                        // null or unsuccessful reply changes nothing.
                        if(user!=null && user.success){
                            //设置极光推送Tags标签
                            new JPushUtils(mContext).setJPushTags(user.data);
                        }
                    }
                });
    }


    //刷新用户信息
    private void updateUserInfo() {
        // The filter is placed in the URL path rather than in a query parameter. For a mobile of
        // "123" the path ends in list/{"registerTel":"123"}. Only sign and timestamp are added as
        // parameters.
        String params="{\"registerTel\":\"PARAM1\"}";
        params=params.replace("PARAM1",host.getMobile());
        String url="http://203.0.113.10/wds-zhxy-appServer/core/SchoolBaseUser/list/"+params;

        String timestamp=""+new Date().getTime();
        String sign= Md5Code.createMd5Code(timestamp+"YOUR_SIGN_KEY");
        Logger.i("更新用户信息url:"+url+",timestamp"+timestamp+",sign"+sign);
        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign",sign)
                .addParams("timestamp",timestamp)
                .build()
                .execute(new Callback() {
            //解析响应
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                try {
                    String resp=response.body().string().trim();
                    Logger.i("更新用户信息返回值:"+resp);
                    // The body is parsed as a JSON array. The TypeToken keeps the element type, so
                    // Gson builds SchoolBaseUser objects rather than generic maps.
                    List<SchoolBaseUser> users=new Gson().fromJson(resp, new TypeToken<ArrayList<SchoolBaseUser>>(){}.getType());
                    return users;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            //处理错误
            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.i("更新用户信息（error）:"+e);
                e.printStackTrace();
            }

            //响应
            @Override
            public void onResponse(Object response, int id) {
                List<SchoolBaseUser> users= (List<SchoolBaseUser>) response;
                // Only the first returned user is used: it is converted with converntUser (second
                // argument 3) and saved as the host. A null or empty list leaves the stored host
                // unchanged.
                if(users!=null && users.size()>0){
                    //设置用户信息
                    User user= ConverntUtils.converntUser(users.get(0),3);
                    UserManager.getInstance().saveHost(user);
                }
            }
        });
    }
}
