/*
 * Wallet screen. It first shows the balance of any Wallet passed in the intent, then queries the
 * server for the logged-in user's wallets and takes the first one. If the query returns none, it
 * opens the set-password screen and closes. The recharge, withdraw and detail buttons pass the
 * current wallet to their screens and do nothing while it is null. The activity stays registered
 * with EventBus from onCreate to onDestroy, so a WalletEvent posted while another screen is on top
 * still updates the balance.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Date;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.WalletEvent;
import net.calralix.wisdomcampus.model.wallet.Wallet;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的钱包：余额，充值、提现、明细
 */
public class MyWalletActivity extends BaseActivity {

    /**
     * Extra key for a Serializable Wallet. The extra may be absent, which leaves the field null
     * until the query answers.
     */
    public static final String WALLET_KEY = "MyWalletActivity.WALLET_KEY";

    private Context context;
    private CustomTitlebar customTitleBar;
    private TextView balance;
    private TextView recharge;
    private TextView withdraw;
    private TextView detail;
    private Wallet wallet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before the layout, and unregistration is in onDestroy, so the
        // subscription covers the whole lifetime of the activity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_my_wallet);
        initViews();
        initEvents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        balance = (TextView) findViewById(R.id.balance);
        recharge = (TextView) findViewById(R.id.recharge);
        withdraw = (TextView) findViewById(R.id.withdraw);
        detail = (TextView) findViewById(R.id.detail);
    }

    private void initEvents() {
        context = this;
        // Whatever arrives here is shown at once and replaced later by the first wallet from the
        // query.
        wallet = (Wallet) getIntent().getSerializableExtra(WALLET_KEY);
        showBalance();
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });
        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any wallet is known is ignored rather than opening a screen with no
                // wallet.
                if (wallet == null) {
                    return;
                }
                Intent intent = new Intent(context, MyWalletRechargeActivity.class);
                intent.putExtra(MyWalletRechargeActivity.WALLET_KEY, wallet);
                startActivity(intent);
            }
        });
        withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wallet == null) {
                    return;
                }
                Intent intent = new Intent(context, MyWalletWithdrawActivity.class);
                intent.putExtra(MyWalletWithdrawActivity.WALLET_KEY, wallet);
                startActivity(intent);
            }
        });
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wallet == null) {
                    return;
                }
                Intent intent = new Intent(context, MyWalletDetailActivity.class);
                intent.putExtra(MyWalletDetailActivity.WALLET_ID, wallet);
                startActivity(intent);
            }
        });
        // Runs last, after the listeners are set; initWallet may finish the activity when no user
        // is logged in.
        initWallet();
    }

    /**
     * 查询钱包；还没有钱包时先设置支付密码
     */
    private void initWallet() {
        // The query searches by user id, so without a logged-in user the screen shows a toast and
        // closes.
        User user = LoginCheck.getLoginedUser();
        if (user == null) {
            Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The search condition is a JSON object placed in the URL path, with PARAM1 replaced by
        // the user's service id. For example, id 42 gives {"and_=_userId":"42"}.
        String url = "http://203.0.113.10/zhxyomsserver/core/Wallet/list/SelfDefinedSearch/" +
                "{\"and_=_userId\":\"PARAM1\"}".replace("PARAM1", user.getServiceId());
        String timestamp = "" + new Date().getTime();
        // The token is sent encrypted, with every "%" replaced by "-"; the sign below uses the raw
        // token instead.
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        // sign is the MD5 of the timestamp, the raw access token and a fixed suffix, joined in
        // that order. The same timestamp string is sent along with it.
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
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
                        // The body is parsed here, so onResponse receives the wallet list and not
                        // the raw response.
                        String resStr = response.body().string();
                        Logger.i("请求钱包返回值" + resStr);
                        // The anonymous TypeToken subclass keeps the generic ArrayList<Wallet>
                        // type for Gson.
                        return new Gson().fromJson(resStr, new TypeToken<ArrayList<Wallet>>() {
                        }.getType());
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Any wallet taken from the intent stays on screen after a failed request.
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ArrayList<Wallet> wallets = (ArrayList<Wallet>) response;
                        // Only the first wallet is used. A null or empty result leads to the
                        // set-password screen, and this screen closes so it cannot be returned to
                        // without a wallet.
                        if (wallets != null && wallets.size() > 0) {
                            wallet = wallets.get(0);
                            showBalance();
                        } else {
                            startActivity(new Intent(context, MyWalletSetPwdActivity.class));
                            finish();
                        }
                    }
                });
    }

    private void showBalance() {
        // A null amount leaves the balance text as it was.
        if (wallet != null && wallet.getAmount() != null) {
            balance.setText("￥" + wallet.getAmount());
        }
    }

    /**
     * 充值、提现后更新余额
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWalletEvent(WalletEvent event) {
        // ThreadMode.MAIN delivers the event on the main thread, so the TextView can be updated
        // directly; events without a wallet are ignored.
        if (event != null && event.getWallet() != null) {
            wallet = event.getWallet();
            showBalance();
        }
    }
}
