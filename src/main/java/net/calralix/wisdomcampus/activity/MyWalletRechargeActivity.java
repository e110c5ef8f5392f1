/*
 * Tops up the user's wallet through Alipay or WeChat Pay. The entered amount becomes an order JSON
 * that is encrypted and sent with a signed GET to the top-up endpoint. The server's reply carries
 * either an Alipay order string or WeChat payment fields, which are handed to that payment SDK.
 * Results come back on two routes: the Alipay call runs on a worker thread and posts a Message,
 * while WeChat results arrive as a WXPayResultEvent on the EventBus. Both routes end in the same
 * Handler, which reports the outcome. On success the Handler reloads the wallet, broadcasts it as
 * a WalletEvent and closes the screen after one second.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.alipay.PayResult;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.WXPayResultEvent;
import net.calralix.wisdomcampus.model.event.WalletEvent;
import net.calralix.wisdomcampus.model.wallet.Wallet;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;
import net.calralix.wisdomcampus.wxapi.ClientRequestModel;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyWalletRechargeActivity extends BaseActivity {

    /**
     * Holds PAY_ALIPAY or PAY_WX. It drives the UI selection, is sent as the order's "payment"
     * value, and picks which SDK handles the server reply.
     */
    private int type;

    private PromptDialog promptDialog;

    /**
     * Intent extra key under which the caller passes the current Wallet.
     */
    public static final String WALLET_KEY =
            "MyWalletRechargeActivity.WALLET_KEY";
    private CustomTitlebar customTitleBar;
    private Context context;
    private RelativeLayout viewAlipay;
    private ImageView alipayRadio;
    private RelativeLayout viewWx;
    private ImageView wxRadio;
    private Button recharge;
    private EditText amount;
    /**
     * Read from the intent at start; replaced by the refreshed wallet after a successful payment.
     */
    private Wallet wallet;
    /**
     * These values serve both as Message.what codes for the handler and as the numeric payment
     * type sent to the server.
     */
    private static final int PAY_WX = 245;
    private static final int PAY_ALIPAY = 244;
    /**
     * Collects both payment routes. It derives a success flag and a message, then either refreshes
     * the balance and closes the screen or shows the error.
     */
    private Handler handler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            boolean isSuccess = false;
            String info = "";

            switch (msg.what) {
                case PAY_ALIPAY: {
                    // msg.obj is the Map returned by PayTask.payV2 in alipayV2.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                        //该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        promptDialog.showSuccess("充值成功");
                        info = "充值成功";
                        isSuccess = true;
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        promptDialog.showError("充值失败");
                        info = "充值失败";
                        isSuccess = false;
                    }

                    break;
                }
                case PAY_WX:
                    // The WeChat result code arrives boxed in msg.obj from onWXPayResultEvent. For
                    // example, a code of -2 shows "取消充值" and leaves isSuccess false.
                    int code = (int) msg.obj;
                    if (code == 0) {
                        promptDialog.showSuccess("充值成功");
                        info = "充值成功";
                        isSuccess = true;
                    } else if (code == -1) {
                        promptDialog.showError("充值失败");
                        info = "充值失败";
                        isSuccess = false;
                    } else if (code == -2) {
                        promptDialog.showError("取消充值");
                        info = "取消充值";
                        isSuccess = false;
                    } else {
                        // Any other code sets the failure text without a dialog here; the
                        // showError below still displays it.
                        info = "充值失败";
                        isSuccess = false;
                    }

                    break;
                default:
                    // Unmatched what values take the success path with an empty message.
                    isSuccess = true;
                    break;
            }

            if (isSuccess) {
                promptDialog.showSuccess(info);

                // Reloads the wallet so the new balance is broadcast before the screen closes a
                // second later.
                updateBalance();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MyWalletRechargeActivity.this.finish();
                    }
                }, 1000);

            } else {
                promptDialog.showError(info);
            }

        }
    };
    private IWXAPI api;

    /**
     * Called on every WeChat recharge tap, so api is always set before checkWxSupport and wxpay
     * use it.
     */
    private void initWxpay() {
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp("YOUR_WX_APP_ID");
    }

    private boolean checkWxSupport() {
        // Compares the installed WeChat client's supported API level against a fixed minimum; a
        // lower level blocks the WeChat route.
        int wxSdkVersion = api.getWXAppSupportAPI();
        // 微信客户端支持支付所需的最低SDK版本
        if (wxSdkVersion >= 570425345) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog must exist before any listener or callback can use it.
        promptDialog = new PromptDialog(this);
        // Registration lasts until onDestroy, so WeChat results reach this screen only while it
        // exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_my_wallet_recharge);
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
        viewAlipay = (RelativeLayout) findViewById(R.id.view_alipay);
        alipayRadio = (ImageView) findViewById(R.id.alipay_radio);
        viewWx = (RelativeLayout) findViewById(R.id.view_wx);
        wxRadio = (ImageView) findViewById(R.id.wx_radio);
        amount = (EditText) findViewById(R.id.amount);
        recharge = (Button) findViewById(R.id.recharge);
    }

    private void initEvents() {
        context = this;
        // Marks pending WeChat results as belonging to a recharge; onWXPayResultEvent acts only
        // while the type is 1.
        WXPayResultEvent.setResultType(1);
        wallet = (Wallet) getIntent().getSerializableExtra(WALLET_KEY);
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });
        // Alipay is preselected; both click listeners below swap the same four visual states along
        // with type.
        type = PAY_ALIPAY;
        viewAlipay.setBackground(getResources().getDrawable(R.drawable.recharge_bg_selected));
        viewWx.setBackground(getResources().getDrawable(R.drawable.recharge_bg_normal));
        alipayRadio.setImageResource(R.mipmap.gou);
        wxRadio.setImageResource(R.mipmap.pay_unselect);
        viewAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = PAY_ALIPAY;
                alipayRadio.setImageResource(R.mipmap.gou);
                wxRadio.setImageResource(R.mipmap.pay_unselect);
                viewAlipay.setBackground(getResources().getDrawable(R.drawable.recharge_bg_selected));
                viewWx.setBackground(getResources().getDrawable(R.drawable.recharge_bg_normal));
            }
        });
        viewWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = PAY_WX;
                wxRadio.setImageResource(R.mipmap.gou);
                alipayRadio.setImageResource(R.mipmap.pay_unselect);
                viewWx.setBackground(getResources().getDrawable(R.drawable.recharge_bg_selected));
                viewAlipay.setBackground(getResources().getDrawable(R.drawable.recharge_bg_normal));
            }
        });

        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //关闭键盘
                KeyBoardUtils.closeKeybord(amount, context);

                // The loading dialog appears before validation; an empty amount replaces it with
                // the prompt below.
                promptDialog.showLoading("正在充值");

                if (!TextUtils.isEmpty(amount.getText().toString().trim())) {

                    // WeChat needs SDK setup and a client version check before the order is built;
                    // Alipay goes straight to the order.
                    if (type == PAY_WX) {
                        try {
                            initWxpay();//初始化微信
                            if (checkWxSupport()) {
                                buildOrderPre();
                            } else {
                                promptDialog.showInfo("请将微信客户端更新到最新版！");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            promptDialog.showError("支付错误，请稍后重试");
                        }
                    } else if (type == PAY_ALIPAY) {
                        try {
                            buildOrderPre();
                        } catch (Exception e) {
                            e.printStackTrace();
                            promptDialog.showError("支付错误，请稍后重试");
                        }
                    }
                } else {

                    promptDialog.showInfo("请输入充值金额！");
                }

            }
        });
    }

    /**
     * Builds the top-up order and requests it from the server. Signing matches the wallet query:
     * MD5 of timestamp, raw token and salt, plus the encrypted token.
     */
    private void buildOrderPre() {
        //数据处理
        User user = LoginCheck.getLoginedUser();
        String timestamp = "" + new Date().getTime();
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
        // BigDecimal validates and normalizes the amount: "1e2" becomes "100" and "12.50" stays
        // "12.50". Text that is not a number throws.
        String price = new BigDecimal(amount.getText().toString().trim()).toPlainString();
        // The JSON is built by concatenation, and price is inserted unquoted as a number. For an
        // amount of 20 with Alipay, it reads "prices":20,"payment":244 with a single line of qty 1
        // at price 20.
        String params = "{\"storerCode\":{\"id\":\"" + user.getServiceId() +
                "\"},\"prices\":" + price +
                ",\"payment\":" + type +
                ",\"orderDetail\":[{\"sku\":{\"sku\":\"1000000001\"},\"lineNumber\":\"00001\",\"status\":237,\"qty\":1,\"price\":" +
                price + ",\"prices\":" + price + "}]}";
        Logger.i("支付订单params：" + params);
        // The whole order is encrypted and each '%' replaced with '-', the same treatment as the
        // access token.
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        Logger.i("支付订单sign：" + sign);
        Logger.i("支付订单timestamp：" + timestamp);
        String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/wallet/topUp";
        Logger.i("支付订单url：" + url);

        OkHttpUtils.get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String resStr = response.body().string();
                        Logger.i(resStr);
                        Gson gson = new Gson();
                        ReturnMsg returnMsg = gson.fromJson(resStr, ReturnMsg.class);
                        return returnMsg;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        promptDialog.showError("支付错误，请稍后重试");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnMsg returnMsg = (ReturnMsg) response;
                        // The loading dialog is dismissed only on success; the SDK screens then
                        // take over.
                        if (returnMsg.success) {
                            promptDialog.dismiss();
                            switch (type) {
                                case PAY_ALIPAY:
                                    alipayV2(returnMsg.data);
                                    break;
                                case PAY_WX:
                                    Gson gson = new Gson();
                                    // For WeChat, data holds a JSON object with the prepay fields;
                                    // for Alipay it is passed on as the raw order string.
                                    ClientRequestModel clientRequest = gson.fromJson(returnMsg.data, ClientRequestModel.class);
                                    wxpay(clientRequest);
                                    break;
                            }
                        } else {
                            promptDialog.showError("支付错误，请稍后重试");
                        }
                    }
                });

    }

    /**
     * Copies the server-provided prepay fields into a PayReq and sends it through the registered
     * api. The outcome arrives later as a WXPayResultEvent, not from this call.
     */
    private void wxpay(ClientRequestModel clientRequestModel) {
        try {
            PayReq request = new PayReq();
            request.appId = "YOUR_WX_APP_ID";
            request.partnerId = clientRequestModel.getPartnerId();
            request.prepayId = clientRequestModel.getPrepayId();
            request.nonceStr = clientRequestModel.getNonceStr();
            request.timeStamp = clientRequestModel.getTimestamp();
            request.packageValue = clientRequestModel.getPackageName();
            request.sign = clientRequestModel.getSign();
            request.extData = "app data"; // optional
            // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
            api.sendReq(request);
        } catch (Exception e) {
            e.printStackTrace();
            promptDialog.showError("调起微信异常，请稍后重试！");
        }
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on its own thread. The resulting
     * Map is posted to the handler as PAY_ALIPAY.
     */
    private void alipayV2(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(MyWalletRechargeActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = PAY_ALIPAY;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Delivered on the main thread. It forwards the WeChat result code to the same handler as
     * Alipay results.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWXPayResultEvent(WXPayResultEvent event) {


        Logger.i("收到支付结果状态：" + event.getResultCode());
        // Events with any other result type are logged and dropped.
        if (WXPayResultEvent.getResultType() == 1) {
            Message message = new Message();
            message.what = PAY_WX;
            message.obj = event.getResultCode();
            handler.sendMessage(message);
        }


    }

    /**
     * Repeats the signed wallet query and keeps the first wallet returned. Errors are only
     * printed, because the screen is already closing.
     */
    private void updateBalance() {

        String url = "http://203.0.113.10/zhxyomsserver/core/Wallet/list/SelfDefinedSearch/" +
                "{\"and_=_userId\":\"PARAM1\"}"
                        .replace("PARAM1", LoginCheck.getLoginedUser().getServiceId());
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
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ArrayList<Wallet> wallets = (ArrayList<Wallet>) response;

                        // An empty or null list posts no WalletEvent and keeps the old wallet.
                        if (wallets != null && wallets.size() > 0) {
                            wallet = wallets.get(0);
                            // Lets other subscribers show the new balance without querying again.
                            EventBus.getDefault().post(new WalletEvent(wallet));
                        }

                    }
                });

    }
}
