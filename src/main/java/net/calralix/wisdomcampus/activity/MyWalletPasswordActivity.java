/*
 * Unlocks the wallet with a six-digit PIN. On start it fetches the logged-in user's wallet from
 * the server. If no wallet comes back, it sends the user to the password-setup screen. Otherwise
 * each full six-digit entry is hashed with MD5 and compared with the wallet's stored password; a
 * match opens MyWalletActivity with the wallet. initViews must run before initEvents, because
 * initEvents attaches listeners to the views and sets the context and keyboard manager that the
 * callbacks and finishThisPage rely on.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jungly.gridpasswordview.GridPasswordView;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Date;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.wallet.Wallet;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

public class MyWalletPasswordActivity extends BaseActivity {

    private CustomTitlebar customTitleBar;
    private TextView text;
    private GridPasswordView psdView;
    private Context context;
    private InputMethodManager imm;
    private User user;
    /**
     * Null until the wallet request succeeds with a non-empty list; the password listener ignores
     * input while it is null.
     */
    private Wallet wallet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet_password);
        initViews();

        initEvents();
    }

    private void initEvents() {
        // Assigned before initWallet starts, because the network callbacks use it for the toast
        // and the redirect intent.
        context = this;
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {

                switch (view.getId()) {
                    case R.id.iv_left:
                        finishThisPage();
                        break;
                }
            }
        });
        //模拟一次触发事件
        (psdView).postDelayed(new Runnable() {
            @Override
            public void run() {
                (psdView).forceInputViewGetFocus();
            }
        }, 100);

        psdView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                // A six-character entry made before the wallet has loaded matches neither branch,
                // so nothing happens and the hint is not reset.
                if (wallet != null
                        && psw.length() == 6) {
                    // A null stored password counts as a mismatch. The entry is trimmed before
                    // hashing, so the stored value must be the MD5 of the bare digits.
                    if (!(wallet.getPassword() != null &&
                            wallet.getPassword().equals(Md5Code.createMd5Code(psw.trim())))) {
                        (text).setText("密码错误");
                        (text).setTextColor(getResources().getColor(R.color.Color_Red));
                        (psdView).clearPassword();
                    } else {
                        Intent intent = new Intent(context, MyWalletActivity.class);
                        // The wallet goes to the next screen as an extra under this literal key,
                        // so Wallet must stay serializable.
                        intent.putExtra("MyWalletActivity.WALLET_KEY", wallet);
                        startActivity(intent);
                        finishThisPage();
                    }

                } else if (psw.length() < 6) {
                    (text).setText("输入密码");
                    (text).setTextColor(getResources().getColor(R.color.font_color_light));
                }
            }

            @Override
            public void onInputFinish(String psw) {

            }
        });

        // Runs last, so the password listener already exists by the time a result can set the
        // wallet.
        initWallet();

    }

    /**
     * Queries the wallet list with a filter on the user's service id, embedded as JSON in the
     * path. The sign is the MD5 of the millisecond timestamp, the raw access token and a fixed
     * salt. The token itself is sent encrypted, with every '%' turned into '-'.
     */
    private void initWallet() {
        user = LoginCheck.getLoginedUser();

        if (user == null) {
            // With no logged-in user, nothing is requested and the wallet stays null, so PIN
            // entries are never checked.
            return;
        }

        String url = "http://203.0.113.10/zhxyomsserver/core/Wallet/list/SelfDefinedSearch/" +
                "{\"and_=_userId\":\"PARAM1\"}".replace("PARAM1", user.getServiceId());
        String timestamp = "" + new Date().getTime();
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
        Logger.i("请求钱包URL：" + url + "?sign=" + sign + "&timestamp=" + timestamp);

        OkHttpUtils.get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String resStr = response.body().string();
                        Logger.i("请求钱包返回值" + resStr);

                        return new Gson().fromJson(resStr, new TypeToken<ArrayList<Wallet>>() {
                        }.getType());
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the page stays open with a null wallet, so entries are
                        // ignored until the user leaves.
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ArrayList<Wallet> wallets = (ArrayList<Wallet>) response;

                        // Only the first wallet in the list is used. An empty or null list leaves
                        // the field null, which sends the user to set a password.
                        if (wallets != null && wallets.size() > 0) {
                            wallet = wallets.get(0);
                        }

                        judgment(wallet);
                    }
                });
    }

    /**
     * Only a null wallet triggers the redirect; a loaded wallet leaves the page waiting for the
     * PIN.
     */
    private void judgment(Wallet wallet) {
        if (wallet == null) {
            startActivity(new Intent(context, MyWalletSetPwdActivity.class));
            finishThisPage();
        }
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        text = (TextView) findViewById(R.id.text);
        psdView = (GridPasswordView) findViewById(R.id.pswView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // Back goes through finishThisPage so the soft keyboard is hidden first; returning
            // false leaves the key event unconsumed.
            case KeyEvent.KEYCODE_BACK:
                finishThisPage();
                return false;

        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishThisPage() {
        // Uses the password grid's window token, which is valid only while the view is attached,
        // so this must run before finish.
        imm.hideSoftInputFromWindow(psdView.getWindowToken(), 0);
        finish();
    }

}
