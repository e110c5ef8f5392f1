/*
 * Runs a wallet withdrawal screen for the wallet passed in through the launching Intent. On start
 * it fetches the wallet's withdrawable amount and rate. The user picks a payout account on a
 * separate settings screen, which reports the choice back through an EventBus event. Pressing
 * withdraw validates the input, asks the server for the amount actually received after the rate,
 * and shows a confirmation dialog; confirming submits the withdrawal order. On success it
 * refreshes the wallet, broadcasts the updated wallet and closes. The three steps must run in
 * order, because each one reads fields that the previous step's callback fills in (accountData,
 * availableAmount, actualAmount).
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.WalletAccountEvent;
import net.calralix.wisdomcampus.model.event.WalletEvent;
import net.calralix.wisdomcampus.model.wallet.AccountData;
import net.calralix.wisdomcampus.model.wallet.Wallet;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;
import net.calralix.wisdomcampus.wallet.activity.WalletAccountSettingsActivity;
import net.calralix.wisdomcampus.wallet.model.WalletAccountModel;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every request here signs itself the same way: a millisecond timestamp, the access token
 * encrypted with '%' replaced by '-', and an MD5 sign over the timestamp, the raw token and a
 * fixed suffix.
 */
public class MyWalletWithdrawActivity extends BaseActivity {

    /**
     * Extra key for the Serializable Wallet. The caller must supply it, because
     * loadAvailableAmount reads the wallet's id as soon as the screen initialises.
     */
    public static final String WALLET_KEY = "MyWalletWithdrawActivity.WALLET_KEY";

    private CustomTitlebar customTitleBar;
    TextView account;
    EditText amount;
    private Wallet wallet;
    private User user;
    Context context;
    PromptDialog promptDialog;
    /**
     * Filled only by a successful getData response. checkRateAmount and the confirmation dialog
     * read its withdrawal rate.
     */
    AccountData accountData;
    /**
     * Server-computed received amount, set by checkRateAmount's callback. It is shown in the
     * confirmation dialog and sent as payPrice in the withdrawal order.
     */
    BigDecimal actualAmount;
    private TextView balance;
    /**
     * Stays zero until getData succeeds, then holds the withdrawable amount, not the total
     * balance. The withdraw button compares the typed amount against it.
     */
    private BigDecimal availableAmount = new BigDecimal(0);

    /**
     * Becomes true only after the available amount and account data have loaded. Until then the
     * withdraw button reports a load failure and goes no further.
     */
    private boolean loadAvaliableAmount = false;

    /**
     * Set only by onWalletAccountAddEvent, so a withdrawal cannot start until an account has been
     * chosen on the settings screen.
     */
    private WalletAccountModel selectAccount;

    private Button withdraw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so account-selection events still arrive
        // while the settings screen is in front of this one.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_my_wallet_withdraw);
        initViews();
        initEvents();
    }

    /**
     * Init all views.
     * 初始化所有view
     */
    private void initViews() {
        customTitleBar = findViewById(R.id.custom_title_bar);
        account = findViewById(R.id.account);
        amount = findViewById(R.id.amount);
        withdraw = findViewById(R.id.withdraw);
        balance = findViewById(R.id.balance);
    }

    /**
     * Init all events.
     * 初始化所有事件
     */
    private void initEvents() {
        wallet = (Wallet) getIntent().getSerializableExtra(WALLET_KEY);
        // The logged-in user's service id is used when building the withdrawal order and when
        // refreshing the wallet list.
        user = LoginCheck.getLoginedUser();
        context = this;
        promptDialog = new PromptDialog(this);

        customTitleBar.setAction(v -> {
            if (v.getId() == R.id.iv_left)
                finish();
        });

        // Opens the account settings screen with the current wallet. The chosen account returns
        // through a WalletAccountEvent, not through an activity result.
        account.setOnClickListener(new OnMultiClickListener(){
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, WalletAccountSettingsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("WalletAccountSettingsActivity.WALLET", wallet);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Starts the load right away. If the user taps withdraw before the response arrives, the
        // loaded flag is still false and an error prompt is shown.
        loadAvailableAmount();

        withdraw.setOnClickListener(v -> {
            // Checks run in order and stop at the first failure. With 50.00 available: "60" fails
            // the balance check, "0.5" fails the minimum of 1, and "10" goes on to
            // checkRateAmount. Non-numeric text is not screened before Double.parseDouble.
            if (wallet == null || !loadAvaliableAmount) {
                promptDialog.showError("加载钱包可用金额失败，请退出重试");
            } else if (selectAccount == null) {
                promptDialog.showInfo("请选择收款账户");
            } else if (TextUtils.isEmpty(account.getText().toString())) {
                promptDialog.showInfo("填写收钱账户");
            } else if (TextUtils.isEmpty(amount.getText().toString())) {
                promptDialog.showInfo("填写提现金额");
            } else if (availableAmount.doubleValue() < Double.parseDouble(amount.getText().toString())) {
                promptDialog.showInfo("钱包可用余额不足");
            } else if (Double.parseDouble(amount.getText().toString()) < 1) {
                promptDialog.showError("最少提现1元");
            } else {
                checkRateAmount();
            }
        });
    }

    /**
     * Asks the server what the typed amount yields after the loaded withdrawal rate, stores it in
     * actualAmount, and asks the user to confirm in a dialog. It shows a loading prompt that every
     * callback path dismisses.
     */
    private void checkRateAmount() {
        promptDialog.showLoading("获取提现金额...");

        String timestamp = "" + new Date().getTime();
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");

        Map<String, Object> params = new HashMap<>();
        // The trimmed amount text and the rate are serialised to JSON, then encrypted with the
        // same '%' to '-' substitution used for the token.
        params.put("withDrawAmount", amount.getText().toString().trim());
        params.put("withDrawRate", accountData.getWithDrawRate());
        String paramsStr = PasswordEncryptor.encrypt((new Gson()).toJson(params)).replaceAll("%", "-");
        String url = "http://203.0.113.1/zhxyomsserver/zhxyoms/wallet/withdraw/getReceivedAmount";
        Logger.i("查询实际到账金额url：" + url + "?timestamp=" + timestamp + "&sign=" + sign + "&params=" + paramsStr);
        OkHttpUtils
                .post()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", paramsStr)
                .build()
                .execute(new Callback() {
                    @Override
                    public ReturnModel<BigDecimal> parseNetworkResponse(Response response, int id) throws Exception {
                        // Reads the whole body as a trimmed string. An empty result becomes null
                        // below, which onResponse reports as a load failure.
                        String result = Objects.requireNonNull(response.body()).string().trim();
                        Logger.json(result);
                        if (!StringUtils.isNullOrEmpty(result)) {
                            return (new Gson()).fromJson(result, new TypeToken<ReturnModel<BigDecimal>>() {
                            }.getType());
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        promptDialog.dismiss();
                        ToastUtils.makeToast(context, "加载失败，请稍后重试！");
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnModel<BigDecimal> ret = (ReturnModel<BigDecimal>) response;
                        if (ret != null) {
                            // Success needs both a 200 status and the success flag. Anything else
                            // only shows a toast, and actualAmount keeps its previous value.
                            if (ret.getStatus() == 200 && ret.isSuccess()) {
                                actualAmount = ret.data;
                                // The dialog cannot be dismissed by back or an outside tap, so it
                                // closes only through its buttons. Only the positive button starts
                                // withdrawToWallet.
                                new CircleDialog.Builder(MyWalletWithdrawActivity.this)
                                        .setWidth(0.7f) //宽度设置为屏幕的0.7
                                        .setText("请核对提现账户及金额\n" +
                                                "提现账户：" + account.getText().toString() +
                                                "\n提现金额：￥" + amount.getText().toString()  +
                                                "\n提现费率：" + accountData.getWithDrawRate() +
                                                "\n实际到账金额：￥" + actualAmount)
                                        .setPositive("提现", v -> withdrawToWallet())
                                        .configPositive(new ConfigButton() {
                                            @Override
                                            public void onConfig(ButtonParams params) {
                                                params.textColor = 0xFF42ABFE;
                                            }
                                        })
                                        .setNegative("取消", null)
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .show();
                            } else {
                                ToastUtils.makeToast(context, "加载失败，请稍后重试！");
                            }
                        } else {
                            ToastUtils.makeToast(context, "加载失败，请稍后重试！");
                        }
                        // Dismisses the loading prompt after either branch; onError dismisses it
                        // separately.
                        promptDialog.dismiss();
                    }
                });
    }

    /**
     * Fetches account data for the wallet id. On success it fills accountData and availableAmount,
     * writes the summary line, and sets the loaded flag. Any failure leaves the flag false, which
     * keeps the withdraw button blocked.
     */
    private void loadAvailableAmount() {
        String timestamp = "" + new Date().getTime();
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");

        Map<String, Object> params = new HashMap<>();
        params.put("id", wallet.getId());
        String paramsStr = PasswordEncryptor.encrypt((new Gson()).toJson(params)).replaceAll("%", "-");
        String url = "http://203.0.113.1/zhxyomsserver/zhxyoms/wallet/withdraw/getData";
        Logger.i("查询可用金额url：" + url + "?timestamp=" + timestamp + "&sign=" + sign + "&params=" + paramsStr);
        OkHttpUtils
                .post()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", paramsStr)
                .build()
                .execute(new Callback() {
                    @Override
                    public ReturnModel<AccountData> parseNetworkResponse(Response response, int id) throws Exception {
                        String result = Objects.requireNonNull(response.body()).string().trim();
                        Logger.json(result);
                        if (!StringUtils.isNullOrEmpty(result)) {
                            return (new Gson()).fromJson(result, new TypeToken<ReturnModel<AccountData>>(){}.getType());
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        ToastUtils.makeToast(context, "加载失败，请退出重试！");
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnModel<AccountData> ret = (ReturnModel<AccountData>) response;
                        if (ret != null) {
                            if (ret.getStatus() == 200 && ret.isSuccess()) {
                                accountData = ret.getData();
                                // Withdrawal limits use the withdrawable amount rather than the
                                // total, frozen or not-yet-due amounts.
                                availableAmount = accountData.getWithDrawAmount();
                                balance.setText(String.format("余额:￥%s,冻结:￥%s,未到期:￥%s,可提现:￥%s,提现费率:%s",
                                        accountData.getAmount(),
                                        accountData.getBlockedAmount(),
                                        accountData.getNotDueAmount(),
                                        accountData.getWithDrawAmount(),
                                        accountData.getWithDrawRate().toString()));
                                // Set last, only after every field the withdraw button depends on
                                // has been assigned.
                                loadAvaliableAmount = true;
                            } else {
                                // Appends the server's message to the toast so the user sees why
                                // the load failed.
                                ToastUtils.makeToast(context, "加载失败，请退出重试！" + ret.getMsg());
                            }
                        } else {
                            ToastUtils.makeToast(context, "加载失败，请退出重试！");
                        }
                    }
                });
    }

    /**
     * 提现到钱包
     */
    final void withdrawToWallet(){
        // Submits the withdrawal order built from the typed amount, the chosen account text and
        // actualAmount. On success it refreshes the wallet and closes the screen.
        promptDialog.showLoading("正在加载");
        String timestamp = "" + new Date().getTime();
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");

        // The order JSON is assembled by string concatenation. The amount text goes in unquoted as
        // a number in three places (order prices, line price and line prices), actualAmount is
        // payPrice, and the account text is the remark. The fixed codes are sent as they stand.
        String params = "{\"storerCode\":{\"id\":\"" + user.getServiceId() + "\"},\"remark\":\"" + account.getText().toString() + "\",\"prices\":" + amount.getText().toString() + ",\"payPrice\":" + actualAmount + ",\"payment\":244,\"orderDetail\":[{\"sku\":{\"sku\":\"1000000002\"},\"lineNumber\":\"00001\",\"status\":237,\"qty\":1,\"price\":" + amount.getText().toString() + ",\"prices\":" + amount.getText().toString() + "}]}";
        Logger.i("提现订单params：" + params);
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        Logger.i("提现订单sign：" + sign);
        Logger.i("提现订单timestamp：" + timestamp);
        String url = "http://203.0.113.1/zhxyomsserver/zhxyoms/wallet/withdraw";
        Logger.i("提现订单url：" + url);
        // Unlike the other two requests, this one is a GET, with the encrypted order passed as a
        // query parameter.
        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public ReturnMsg parseNetworkResponse(Response response, int id) throws Exception {
                        String result = Objects.requireNonNull(response.body()).string();
                        Logger.i(result);
                        // Gson returns null for an empty body, and onResponse treats null as a
                        // failed withdrawal.
                        return (new Gson()).fromJson(result, ReturnMsg.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        promptDialog.showError("网络错误，请稍后重试！");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnMsg ret = (ReturnMsg) response;
                        if (ret != null) {
                            if (ret.success) {
                                promptDialog.showSuccess("提现成功");
                                // Starts the wallet refresh without waiting; its callback may
                                // arrive after the delayed finish below.
                                updateBalance();
                                // Waits 1500 ms so the success prompt stays visible before the
                                // activity closes.
                                new Handler().postDelayed(() -> {
                                    finish();
                                }, 1500);
                            } else {
                                // The server puts its failure reason in data, which is shown to
                                // the user.
                                promptDialog.showError("提现失败：" + ret.data);
                            }
                        } else {
                            promptDialog.showError("提现失败，请稍后重试！");
                        }
                    }
                });
    }

    /**
     * 更新钱包余额
     */
    final void updateBalance() {
        // The wallet query carries a JSON filter inside the URL path. PARAM1 is replaced with the
        // user's service id, so the list holds that user's wallets.
        String url = "http://203.0.113.1/zhxyomsserver/core/Wallet/list/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}".replace("PARAM1", user.getServiceId());
        String timestamp = "" + new Date().getTime();
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        Logger.i("请求钱包URL：" + url + "?sign=" + sign + "&timestamp=" + timestamp);
        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback() {
                    @Override
                    public java.util.ArrayList<Wallet> parseNetworkResponse(Response response, int id) throws Exception {
                        String result = Objects.requireNonNull(response.body()).string();
                        Logger.i("请求钱包返回值" + result);
                        // The response is parsed as a JSON array of Wallet objects.
                        return ((new Gson()).fromJson(result, new TypeToken<java.util.ArrayList<Wallet>>() {}.getType()));
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        promptDialog.showError("更新余额失败，请稍后重试！");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ArrayList<Wallet> walletList = (java.util.ArrayList<Wallet>)response;
                        // Only the first wallet is used; a null or empty list leaves the current
                        // wallet and balance text unchanged.
                        if(walletList != null && walletList.size() > 0) {
                            wallet = walletList.get(0);
                            balance.setText(String.format("余额：￥%s", wallet.getAmount()));
                            // Broadcasts the refreshed wallet so other registered screens can
                            // update their balances.
                            EventBus.getDefault().post(new WalletEvent(wallet));
                        }
                    }
                });

    }

    /**
     * Runs on the main thread because it writes to the account TextView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWalletAccountAddEvent(WalletAccountEvent event) {
        if (event != null) {
            // Only events with type 4 and status 0 are taken as an account selection; all others
            // are ignored. The selection replaces any earlier one.
            if (event.getType() == 4 && event.getStatus() == 0) {
                selectAccount = event.getAccount();
                account.setText(selectAccount.getAccountNo());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching a destroyed activity and its views.
        EventBus.getDefault().unregister(this);
    }
}
