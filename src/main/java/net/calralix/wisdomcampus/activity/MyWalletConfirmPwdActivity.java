/*
 * Second step of setting a wallet password: the screen receives the first-entered password as an
 * intent extra and asks the user to type it again in a grid password view. When the right
 * title-bar action is pressed, the two entries are compared, and only a match goes on to a signed
 * GET request that creates the wallet. A successful reply opens the wallet screen, closes this one
 * and posts a PasswordEvent on the default EventBus. Failure of any kind only shows a toast and
 * leaves the page open, so the user can retry.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jungly.gridpasswordview.GridPasswordView;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Date;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.PasswordEvent;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class MyWalletConfirmPwdActivity extends AppCompatActivity {
    private Context context;
    /**
     * Intent extra key under which the caller puts the password from the first entry; it is read
     * once in initEvents.
     */
    public static final String PWD = "MyWalletConfirmPwdActivity.PWD";
    /**
     * First-entered password; only a character-for-character match with the second entry leads to
     * the network call.
     */
    public String pwd;
    private CustomTitlebar customTitleBar;
    private TextView text;
    private GridPasswordView passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet_confirm_pwd);
        initViews();
        initEvents();

    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        text = (TextView) findViewById(R.id.text);
        passwordView = (GridPasswordView) findViewById(R.id.pswView);
    }

    private void initEvents() {
        context = this;
        // Read here, before the title-bar listener is attached, so pwd is set before any click can
        // reach the comparison.
        pwd = getIntent().getStringExtra(PWD);
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.tv_left:
                        finishThisPage();
                        break;
                    case R.id.tv_right:
                        // On a mismatch the prompt text turns red and the page stays open with the
                        // grid unchanged, so the user can edit the entry and press again.
                        if (pwd.equals(passwordView.getPassWord())) {
                            createWallet();
                        } else {
                            text.setText("密码不一致");
                            text.setTextColor(getResources().getColor(R.color.Color_Red));
                        }
                        break;
                }
            }
        });
        // Focusing is posted with a 100 ms delay on the view's queue instead of running directly
        // in onCreate.
        passwordView.postDelayed(new Runnable() {
            @Override
            public void run() {
                passwordView.forceInputViewGetFocus();
            }
        }, 100);
    }

    /**
     * 创建钱包
     */
    private void createWallet() {
        User loginUser = LoginCheck.getLoginedUser();
        // Without a logged-in user no request is built or sent; the toast is the only effect.
        if (loginUser == null) {
            Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        // Milliseconds since the epoch as a decimal string; the same string goes into the sign and
        // into the timestamp parameter, so both sides can recompute the sign from one value.
        String timestamp = "" + new Date().getTime();
        // The access token is encrypted, and then every '%' in the result is replaced by '-'
        // before it is used as a query parameter.
        String token = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        // The sign is the MD5 of timestamp, then the raw (unencrypted) access token, then a fixed
        // salt, joined in that order.
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT");//加密
        // The JSON is built by string concatenation with fixed type 251. The password is sent only
        // as an MD5 hash, for example {"userId":"42","type":251,"password":"<md5 of digits>"} for
        // service id 42.
        String params = "{\"userId\":\"" + loginUser.getServiceId() + "\",\"type\":251,\"password\":\"" + Md5Code.createMd5Code(passwordView.getPassWord()) + "\"}";
        // The whole parameter JSON gets the same treatment as the token: it is encrypted and each
        // '%' becomes '-'.
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        Logger.i("生成钱包URL：http://203.0.113.10/zhxyomsserver/zhxyoms/wallet/create?sign=" + sign + "&timestamp=" + timestamp);
        OkHttpUtils.get()
                .url("http://203.0.113.10/zhxyomsserver/zhxyoms/wallet/create")
                .addParams("sign", sign)
                .addParams("accessToken", token)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String jsonString = response.body().string();
                        Logger.i("生成钱包返回值：" + jsonString);
                        // Gson returns null for an empty body, which is why onResponse checks for
                        // null before reading success.
                        ReturnMsg returnMsg = new Gson().fromJson(jsonString, ReturnMsg.class);
                        return returnMsg;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnMsg returnMsg = (ReturnMsg) response;
                        // Only a non-null reply whose success flag is true counts as created;
                        // everything else falls to the generic failure toast.
                        if (null != returnMsg && returnMsg.success) {
                            Intent intent = new Intent(context, MyWalletActivity.class);
                            startActivity(intent);
                            // This page is finished right after the wallet screen starts, so Back
                            // from the wallet screen does not return to this form; the event is
                            // posted with code 0 for any subscribers on the default bus.
                            finishThisPage();
                            EventBus.getDefault().post(new PasswordEvent(0));
                            Toast.makeText(context, "钱包初始化成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "设置失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 解决键盘不消失
     */
    private void finishThisPage() {
        // Both exits, the left title button and a successful creation, come through here, so the
        // keyboard opened for the password view is closed before the activity ends.
        KeyBoardUtils.closeKeybord(passwordView, context);
        finish();
    }
}
