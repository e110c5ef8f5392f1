/*
 * Lets a logged-in user change the six-digit wallet password in two server round trips. On
 * opening, initWallet queries the user's wallets and, if none come back, shows a blocking dialog
 * that either opens MyWalletPasswordActivity or closes the page. Tapping update first checks the
 * three inputs on the device. verifyPassword then fetches the wallets again and compares the first
 * wallet's stored hash with the hashed original input. Only on a match does updatePasswrod send
 * the new hash with that wallet's id. Every request is signed the same way from a fresh timestamp
 * and the session access token, and all feedback goes through one shared PromptDialog that each
 * path dismisses after two seconds.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.wallet.Wallet;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 修改钱包密码
 */
public class SettingsUpdateWalletPwdActivity extends BaseActivity {


    private CustomTitlebar customTitleBar;
    private EditText originPwd;
    private EditText newPwd;
    private EditText confirmPwd;
    private Button update;
    /**
     * Set to this activity in initEvents; finishThisPage and the initialization dialog read it, so
     * they work only after initEvents has run.
     */
    Context context;
    /**
     * Filled in initEvents; its service id is put into the wallet query, so any request needs
     * initEvents to have run first.
     */
    private User user;
    /**
     * Shared by every status and loading message on this screen; each caller schedules its own
     * dismissal.
     */
    PromptDialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_update_wallet_pwd);
        // initViews must come first so initEvents can attach listeners to real views, and
        // initEvents must come before initWallet because it sets user and context, which the
        // wallet query and its dialog use.
        initViews();
        initEvents();
        initWallet();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        originPwd = findViewById(R.id.origin_pwd);
        newPwd = findViewById(R.id.new_pwd);
        confirmPwd = findViewById(R.id.confirm_pwd);
        update = findViewById(R.id.update);

    }

    private void initEvents() {
        context=this;
        promptDialog = new PromptDialog(this);
        user = LoginCheck.getLoginedUser();
        customTitleBar.setAction(v -> {
            if (v.getId() == R.id.iv_left) {
                finishThisPage();
            }
        });
        update.setOnClickListener(view -> {
            // Checks run in order and the first failure picks the message: empty fields, then
            // lengths, then mismatch, then no change; every value is trimmed, so " 123456 " counts
            // as "123456".
            if (!TextUtils.isEmpty(originPwd.getText().toString().trim()) && !TextUtils.isEmpty(newPwd.getText().toString().trim()) && !TextUtils.isEmpty(confirmPwd.getText().toString().trim())) {
                // Only the trimmed length is tested here; for example "12345" has length 5 and
                // fails.
                if (originPwd.getText().toString().trim().length() == 6 && newPwd.getText().toString().trim().length() == 6 && confirmPwd.getText().toString().trim().length() == 6) {
                    if (newPwd.getText().toString().trim().equals(confirmPwd.getText().toString().trim())) {
                        // New already equals confirm at this point, so this rejects a new password
                        // identical to the original one.
                        if (!originPwd.getText().toString().trim().equals(confirmPwd.getText().toString().trim())) {
                            verifyPassword(originPwd.getText().toString().trim(), newPwd.getText().toString().trim());
                            // Returning skips the two-second dismiss below, because verifyPassword
                            // shows and dismisses its own messages.
                            return;
                        } else {
                            promptDialog.showLoading("密码一致，无需修改");
                        }
                    } else {
                        promptDialog.showLoading("两次输入密码不一致");
                    }
                } else {

                    promptDialog.showLoading("密码只能是6位数字");
                }
            } else {

                promptDialog.showLoading("密码不能为空");
            }
            // Reached by every validation failure, so the message stays visible for 2000 ms before
            // closing.
            new Handler().postDelayed(() -> {
                promptDialog.dismiss();
            }, 2000);

        });
    }

    /**
     * Reads the wallet from the server again rather than using local state, and passes newPwd on
     * only when the stored password matches; both arguments arrive already trimmed.
     */
    private void verifyPassword(String originPwd, String newPwd) {
        promptDialog.showLoading("查询钱包...");
        // The user filter is a JSON object inside the URL path; PARAM1 is replaced by the user's
        // service id.
        String method = "http://203.0.113.10/zhxyomsserver/core/Wallet/list/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}".replace("PARAM1", user.getServiceId());
        // Millisecond timestamp, sent as its own parameter and also mixed into the signature.
        String timestamp = "" + new java.util.Date().getTime();
        // The token is sent encrypted, with every '%' in the encrypted text turned into '-'; the
        // signature below uses the raw token instead.
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        // Sign is Md5Code of timestamp, raw token and a fixed salt joined in that order; changing
        // the order changes the value sent.
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");

        Logger.i("请求钱包URL：" + method + "?sign=" + sign + "&timestamp=" + timestamp);

        OkHttpUtils.get().url(method).
                addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp).build().
                execute(new Callback() {
                    @Override
                    public ArrayList<Wallet> parseNetworkResponse(Response response, int id) throws Exception {
                        String s = response.body().string();
                        Logger.i("请求钱包返回值" + s);
                        Gson gson = new Gson();
                        ArrayList<Wallet> msg = gson.fromJson(s, new TypeToken<ArrayList<Wallet>>() {
                        }.getType());
                        return msg;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        promptDialog.showLoading("网络错误，请稍后重试");
                        e.printStackTrace();
                        new Handler().postDelayed(() -> {
                            promptDialog.dismiss();
                        }, 2000);
                    }

                    @Override
                    public void onResponse(Object resp, int id) {
                        ArrayList<Wallet> response = (ArrayList<Wallet>) resp;
                        // A null or empty list means the user has no wallet, so there is nothing
                        // to change.
                        if (response != null && response.size() > 0) {
                            // Only the first wallet is checked, and its stored value is compared
                            // with the hash of the typed original, not with the plain text.
                            if (response.get(0).getPassword().equals(Md5Code.createMd5Code(originPwd))) {
                                // Returning skips the delayed dismiss, because updatePasswrod
                                // takes over the dialog.
                                updatePasswrod(newPwd, response.get(0));
                                return;
                            } else {
                                promptDialog.showLoading("原始密码错误");
                            }
                        } else {
                            promptDialog.showLoading("钱包还未设置密码，无法修改");
                        }
                        new Handler().postDelayed(() -> {
                            promptDialog.dismiss();
                        }, 2000);
                    }
                });
    }

    /**
     * Sends the new password for one wallet: the hash and the wallet id are packed into JSON,
     * encrypted, and sent as the params value next to the same sign, token and timestamp that the
     * lookup uses.
     */
    final void updatePasswrod(String password, Wallet wallet) {

        promptDialog.showLoading("修改密码...");
        String method = "http://203.0.113.10/zhxyomsserver/zhxyoms/wallet/password/update";
        String timestamp = "" + new java.util.Date().getTime();
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
        // For a wallet with id 7 this yields {"id":7,"password":"<hash of new password>"}, with
        // the id left unquoted.
        String jsonPassword = "{\"id\":" + wallet.getId() + ",\"password\":\"" + Md5Code.createMd5Code(password) + "\"}";
        // '%' becomes '-' here in the same way as for the access token.
        String passwordObject = PasswordEncryptor.encrypt(jsonPassword).replaceAll("%", "-");

        Logger.i("更新钱包密码URL：http://203.0.113.10/zhxyomsserver/zhxyoms/wallet/password/update?sign=" + sign + "&timestamp=" + timestamp);
        OkHttpUtils.get().url(method)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", passwordObject)
                .build()
                .execute(new Callback() {
                    @Override
                    public ReturnMsg parseNetworkResponse(Response arg0, int id)
                            throws Exception {
                        String s = arg0.body().string();
                        Logger.i("更新钱包密码返回值：" + s);

                        Gson gson = new Gson();
                        ReturnMsg msg = gson.fromJson(s, ReturnMsg.class);

                        return msg;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        promptDialog.showLoading("网络错误，请稍后重试");
                        e.printStackTrace();
                        new Handler().postDelayed(() -> {
                            promptDialog.dismiss();
                        }, 2000);
                    }

                    @Override
                    public void onResponse(Object arg0, int id) {
                        ReturnMsg response = (ReturnMsg) arg0;
                        // A null reply and a false success flag both lead to the failure message.
                        if (response != null && response.success) {
                            promptDialog.showLoading("修改成功");
                            // On success the page closes only after the message has shown for two
                            // seconds.
                            new Handler().postDelayed(() -> {
                                promptDialog.dismiss();
                                finishThisPage();
                            }, 2000);

                        } else {
                            promptDialog.showLoading("修改失败，请稍后重试");
                            new Handler().postDelayed(() -> {
                                promptDialog.dismiss();
                            }, 2000);
                        }
                    }
                });
    }

    /**
     * Hides the soft keyboard through confirmPwd before finishing, which needs context to be set.
     */
    final void finishThisPage() {
        KeyBoardUtils.closeKeybord(confirmPwd, context);
        this.finish();

    }

    /**
     * Runs the same wallet query as verifyPassword but with no loading message, and acts only when
     * the user has no wallet.
     */
    private void initWallet() {
        String method = "http://203.0.113.10/zhxyomsserver/core/Wallet/list/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}".replace("PARAM1", user.getServiceId());
        String timestamp = "" + new java.util.Date().getTime();
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");

        Logger.i("请求钱包URL：" + method + "?sign=" + sign + "&timestamp=" + timestamp);

        OkHttpUtils.get().url(method).
                addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp).build().
                execute(new Callback() {
                    @Override
                    public ArrayList<Wallet> parseNetworkResponse(Response response, int id) throws Exception {
                        String s = response.body().string();
                        Logger.i("请求钱包返回值"+s);
                        Gson gson = new Gson();
                        ArrayList<Wallet> msg = gson.fromJson(s, new TypeToken<ArrayList<Wallet>>() {
                        }.getType());
                        return msg;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network errors here are only printed, and the page stays usable.
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object resp, int id) {
                        ArrayList<Wallet> response = (ArrayList<Wallet>) resp;
                        // With no wallet, the dialog cannot be closed by back or by an outside
                        // touch, so the user must choose to initialize or cancel.
                        if (response == null || response.size() <= 0) {
                            new CircleDialog.Builder(SettingsUpdateWalletPwdActivity.this).setWidth(0.7f).
                                    setTitle("提示").
                                    setText("需要先初始化钱包").
                                    setPositive("初始化", v -> {
                                        // Opens the initialization screen while leaving this page
                                        // open underneath.
                                        startActivity(new Intent(context, MyWalletPasswordActivity.class));
                                    }).
                                    configPositive(new ConfigButton() {
                                        @Override
                                        public void onConfig(ButtonParams params) {
                                            params.textColor = 0xff42abfe;
                                        }
                                    }).
                                    setNegative("取消", v -> {
                                        // Cancelling closes this page, because without a wallet
                                        // there is nothing to change.
                                        finishThisPage();
                                    }).
                                    setCancelable(false).
                                    setCanceledOnTouchOutside(false).
                                    show();
                        }
                    }
                });
    }
}
