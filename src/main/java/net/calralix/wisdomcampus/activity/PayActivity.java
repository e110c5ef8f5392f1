/*
 * Shows a bottom sheet that pays one order by wallet, WeChat or Alipay, then reports the outcome
 * and closes. The caller passes an order key, an amount and a scene code. The wallet balance and
 * stored password hash load in the background on open. The pay button signs and encrypts a request
 * that asks the server to prepare the order for the selected method, and the reply drives the
 * matching step. Every outcome, whether from the Alipay thread, the WeChat event or the wallet
 * reply, goes through the shared handler, which posts a PayResultEvent and finishes.
 */
package net.calralix.wisdomcampus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;
import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.alipay.PayResult;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.PayResultEvent;
import net.calralix.wisdomcampus.model.event.WXPayResultEvent;
import net.calralix.wisdomcampus.model.wallet.Wallet;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.wxapi.ClientRequestModel;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayActivity extends Activity {
    /**
     * Intent extra keys: the order key and amount are required strings, and the scene is an
     * optional int that defaults to 0 and is passed back unchanged in PayResultEvent.
     */
    public static final String PAY_ORDER_KEY = "PayActivity.PAY_ORDER_KEY";
    public static final String PAY_AMOUNT = "PayActivity.PAY_AMOUNT";
    public static final String PAY_SCENES = "PayActivity.PAY_SCENES";
    private RelativeLayout payViewWallet;
    private RelativeLayout payViewWx;
    /**
     * These three codes serve as both the payType value sent to the server and the Message.what
     * tag the handler switches on.
     */
    private static final int PAY_ALIPAY = 244;
    private static final int PAY_WX = 245;
    private static final int PAY_WALLET = 246;
    private RelativeLayout payViewAlipay;
    private ImageView selectImageWx;
    private ImageView selectImageAlipay;
    private IWXAPI api;
    private Button btnPay;
    private ImageView selectImageWallet;
    private String orderKey;
    private String amount;
    private Activity context;
    private PromptDialog promptDialog;
    /**
     * MD5 hash of the wallet password from the balance query; it stays null until that query
     * returns a wallet.
     */
    private String userPwd;
    private TextView walletDesc;
    private String resultMsg = "";
    /**
     * Wallet is selected by default, which matches the initial button text set in initEvents.
     */
    private int type = PAY_WALLET;
    private int payScenes;
    /**
     * Both payResultCode and resultMsg are overwritten by the handler. A WeChat code other than 0,
     * -1 or -2 leaves resultMsg at its earlier value, which starts as "".
     */
    private int payResultCode = -1;
    /**
     * Stays 0 until initBalance succeeds, so a wallet payment made before then is rejected as
     * insufficient.
     */
    private double balance = 0;
    @Override
    protected void onStart() {
        super.onStart();
        // The window is pinned to the bottom edge at full width, so the layout shows as a sheet
        // over the previous screen.
        Window window = this.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets the WeChat result subscriber receive events; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_pay);
        initViews();
        initEvents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the sheet without posting any PayResultEvent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that no view consumes, such as one outside the sheet content, cancels payment
        // the same way as Back.
        finish();
        return true;
    }

    private void initViews() {
        payViewWallet = (RelativeLayout) findViewById(R.id.pay_view_wallet);
        walletDesc = (TextView) findViewById(R.id.wallet_desc);
        selectImageWallet = (ImageView) findViewById(R.id.select_image_wallet);
        payViewWx = (RelativeLayout) findViewById(R.id.pay_view_wx);
        selectImageWx = (ImageView) findViewById(R.id.select_image_wx);
        payViewAlipay = (RelativeLayout) findViewById(R.id.pay_view_alipay);
        selectImageAlipay = (ImageView) findViewById(R.id.select_image_alipay);
        btnPay = (Button) findViewById(R.id.btn_pay);

    }

    private void initEvents() {
        context = this;

        promptDialog = new PromptDialog(context);
        // Sets the shared static result type to 2, the value onWXPayResultEvent requires before it
        // forwards a WeChat result to this screen.
        WXPayResultEvent.setResultType(2);
        amount = getIntent().getStringExtra(PAY_AMOUNT);
        orderKey = getIntent().getStringExtra(PAY_ORDER_KEY);
        payScenes = getIntent().getIntExtra(PAY_SCENES, 0);
        // Without both extras there is nothing to pay, so the screen finishes before any listener
        // is attached or the balance is requested.
        if (TextUtils.isEmpty(amount) || TextUtils.isEmpty(orderKey)) {
            promptDialog.showInfo("支付错误");
            finish();
            return;
        }
        // 首先拿到我的账户余额
        initBalance();
        btnPay.setText("确认使用钱包支付￥" + amount + "元");
        // Each option's click handler sets type, marks only its own icon as selected, and rewrites
        // the button label. The final pay button reads type when it is pressed.
        payViewWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = PAY_WALLET;
                selectImageWallet.setImageResource(R.mipmap.pay_select);
                selectImageAlipay.setImageResource(R.mipmap.pay_unselect);
                selectImageWx.setImageResource(R.mipmap.pay_unselect);
                btnPay.setText("确认使用钱包支付￥" + amount + "元");
            }
        });
        payViewWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = PAY_WX;
                selectImageWx.setImageResource(R.mipmap.pay_select);
                selectImageWallet.setImageResource(R.mipmap.pay_unselect);
                selectImageAlipay.setImageResource(R.mipmap.pay_unselect);
                btnPay.setText("确认使用微信支付￥" + amount + "元");
            }
        });
        payViewAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = PAY_ALIPAY;
                selectImageAlipay.setImageResource(R.mipmap.pay_select);
                selectImageWallet.setImageResource(R.mipmap.pay_unselect);
                selectImageWx.setImageResource(R.mipmap.pay_unselect);
                btnPay.setText("确认使用支付宝支付￥" + amount + "元");
            }
        });
        // 创建订单并使用选中的方式支付
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The loading prompt stays up until buildPreOrder's callback dismisses it or an
                // error replaces it.
                promptDialog.showLoading("正在支付");
                if (type == PAY_WX) {
                    // 微信支付
                    try {
                        initWxpay();
                        // WeChat is initialised only when chosen. If the installed client's API
                        // level is below the SDK's payment minimum, no order request is sent.
                        if (checkWxSupport()) {
                            buildPreOrder();
                        } else {
                            promptDialog.showInfo("请将微信客户端更新到最新版！");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        promptDialog.showError("支付失败");
                    }
                } else if (type == PAY_ALIPAY) {
                    // 支付宝支付
                    try {
                        initAlipay();
                        buildPreOrder();
                    } catch (Exception e) {
                        e.printStackTrace();
                        promptDialog.showError("支付失败");
                    }
                } else if (type == PAY_WALLET) {
                    // 钱包支付
                    if (Double.valueOf(amount) > balance) {
                        promptDialog.showError("余额不足");
                        return;
                    }

                    final MaterialDialog mMaterialDialog = new MaterialDialog(PayActivity.this);
                    View convertView = LayoutInflater.from(context).inflate(R.layout.layout_password_view, null, false);
                    final EditText content = (EditText) convertView.findViewById(R.id.name);
                    mMaterialDialog.setContentView(convertView)
                            .setCanceledOnTouchOutside(false)
                            .setNegativeButton(
                                    "取消",
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            KeyBoardUtils.closeKeybord(content, context);
                                            promptDialog.dismiss();
                                            mMaterialDialog.dismiss();
                                        }
                                    }
                            );
                    mMaterialDialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String pwd = content.getText().toString().trim();
                            if (!TextUtils.isEmpty(pwd)) {
                               // The entered password is MD5-hashed and compared with the stored
                               // hash. If the wallet never loaded, userPwd is empty and every
                               // attempt shows "密码错误".
                               if (!TextUtils.isEmpty(userPwd) && userPwd.equals(Md5Code.createMd5Code(pwd))) {
                                   buildPreOrder();
                               } else {
                                   Toast.makeText(context, "密码错误", Toast.LENGTH_SHORT).show();
                               }
                            }
                            // The dialog and loading prompt close whatever was typed; an empty
                            // entry simply closes without an order request.
                            KeyBoardUtils.closeKeybord(content, context);
                            mMaterialDialog.dismiss();
                            promptDialog.dismiss();
                            return;
                        }
                    });
                    mMaterialDialog.show();
                }
            }
        });
    }

    /**
     * Fetches the current user's wallet by putting the user's service id into the JSON filter
     * embedded in the URL. The request is signed the same way as buildPreOrder. Only the first
     * wallet in the returned list is used. With no logged-in user, an empty list or a network
     * error, balance stays 0 and userPwd stays null.
     */
    private void initBalance() {
        User user = LoginCheck.getLoginedUser();
        if (user == null) return;
        String url = "http://203.0.113.10/zhxyomsserver/core/Wallet/list/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}".replace("PARAM1", user.getServiceId());
        String time = new Date().getTime() + "";
        // The token is encrypted and each '%' is replaced with '-', while the sign hashes the raw
        // token with the timestamp and a fixed suffix. The server presumably checks both against
        // this timestamp.
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(time + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        Logger.i("请求钱包URL：" + url + "?sign=" + sign + "&timestamp=" + time);
        OkHttpUtils.get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", time)
                .build()
                .execute(new Callback<Object>() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String string = response.body().string();
                        Logger.i("请求钱包返回值" + string);
                        ArrayList<Wallet> data = new Gson().fromJson(string, new TypeToken<ArrayList<Wallet>>() {
                        }.getType());
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ArrayList<Wallet> wallets = (ArrayList<Wallet>) response;
                        if (wallets != null && wallets.size() > 0) {
                            userPwd = wallets.get(0).getPassword();
                            // The balance is kept as a double for the comparison with the parsed
                            // amount, and the label shows the wallet's own amount value.
                            balance = wallets.get(0).getAmount().doubleValue();
                            walletDesc.setText("钱包余额：￥" + wallets.get(0).getAmount());
                        }
                    }
                });
    }

    private void initWxpay() {

        // Creates the WeChat API handle and registers the app id. wxpay and checkWxSupport both
        // use api, so this must run first.
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    private boolean checkWxSupport() {
        // The installed client reports the highest API level it supports, which is compared with
        // the SDK constant for payment support.
        int wxSdkVersion = api.getWXAppSupportAPI();
        if (wxSdkVersion >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
            return true;
        }
        return false;
    }

        /**
         * Copies the server-signed prepay fields into a PayReq and hands it to the WeChat client.
         * The outcome arrives later as a WXPayResultEvent, not as a return value.
         */
        private void wxpay(ClientRequestModel clientRequestModel) {
        try {
            PayReq request = new PayReq();
            request.appId = "WX_APP_ID_PLACEHOLDER";
            request.partnerId = clientRequestModel.getPartnerId();
            request.prepayId= clientRequestModel.getPrepayId();
            request.nonceStr= clientRequestModel.getNonceStr();
            request.timeStamp= clientRequestModel.getTimestamp();
            request.packageValue = clientRequestModel.getPackageName();
            request.sign= clientRequestModel.getSign();
            request.extData = "app data";
            api.sendReq(request);
        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(context, "调起微信异常，请稍后重试！", Toast.LENGTH_SHORT).show();
        }
    }

    private void initAlipay() {
    }

    /**
     * 支付宝支付业务
     *
     * @param orderInfo 订单信息
     */
    private void alipayV2(final String orderInfo) {

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(context);
                // The second argument asks the SDK to show its own loading indicator while it
                // works.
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
     * 这里处理交易接口支付获取交易id
     */
    private void buildPreOrder() {

        String timestamp = new Date().getTime() + "";

        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        String params = "{\"orderKey\":\"" + orderKey + "\",\"payType\":" + type + "}";
        Logger.i("支付订单params：" + params);
        // The JSON parameters get the same encryption and '%'-to-'-' substitution as the access
        // token.
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        Logger.i("支付订单sign：" + sign);
        Logger.i("支付订单timestamp：" + timestamp);
        String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/orders/skuService/pay";
        Logger.i("支付订单url：" + url);
        OkHttpUtils.get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback<ReturnMsg>() {

                    @Override
                    public ReturnMsg parseNetworkResponse(Response response, int id) throws Exception {
                        String str = response.body().string();
                        Logger.i(str);
                        ReturnMsg data = new Gson().fromJson(str, ReturnMsg.class);
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        promptDialog.showError("支付失败");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(ReturnMsg response, int id) {
                        ReturnMsg validateCodeMsg = response;
                        promptDialog.dismiss();
                        // type is read when the reply arrives, not when the request was made.
                        switch (type) {
                            case PAY_ALIPAY:
                                if (validateCodeMsg.success) {
                                    alipayV2(validateCodeMsg.data);
                                } else {
                                    // On failure the server puts its message in data, which is
                                    // shown as it is.
                                    Toast.makeText(context, validateCodeMsg.data, Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case PAY_WX:
                                if (validateCodeMsg.success) {
                                    // For WeChat, data is itself a JSON string that is parsed into
                                    // the prepay fields.
                                    ClientRequestModel clientRequestModel = new Gson().fromJson(validateCodeMsg.data, ClientRequestModel.class);
                                    wxpay(clientRequestModel);
                                } else {
                                    Toast.makeText(context, validateCodeMsg.data, Toast.LENGTH_SHORT).show();
                                }

                                break;
                            case PAY_WALLET:
                                // The wallet charge finishes on the server, so the outcome goes
                                // straight to the handler: 0 for success and -1 otherwise.
                                Message msg = new Message();
                                msg.what = PAY_WALLET;
                                if (validateCodeMsg.success) {
                                    msg.obj = 0;
                                } else {
                                    msg.obj = -1;
                                }
                                handler.sendMessage(msg);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    private void notifyServerPayFail(String orderId) {
    }

    /**
     * Every payment path ends here on the main thread. A message's obj is a result map for Alipay
     * and an int code for WeChat and wallet. After setting the code and message, it always posts
     * the result, calls the failure hook for negative codes and finishes. A message with an
     * unknown what still posts whatever the fields hold.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case PAY_ALIPAY:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Alipay statuses are reduced to 0 or -1, so the codes match those of the
                        // wallet branch.
                        payResultCode = 0;
                        resultMsg = "支付成功";
                    } else {
                        payResultCode = -1;
                        resultMsg = "支付失败";
                    }
                    break;
                case PAY_WX:
                    // WeChat codes pass through unchanged: 0 success, -1 failure, -2 user cancel.
                    int wxResultCode = (int) msg.obj;
                    payResultCode = wxResultCode;
                    if (wxResultCode == 0) {
                        resultMsg = "支付成功";
                    } else {
                        if (wxResultCode == -1) {
                            resultMsg = "支付失败";
                        } else {
                            if (wxResultCode == -2) {
                                resultMsg = "支付取消";
                            }
                        }
                    }
                    break;
                case PAY_WALLET:
                    int walletResultCode = (int) msg.obj;
                    payResultCode = walletResultCode;
                    if (walletResultCode == 0) {
                        resultMsg = "支付成功";
                    } else {
                        resultMsg = "支付失败";
                    }
                    break;
                default:
                    break;
            }
            EventBus.getDefault().post(new PayResultEvent(payScenes, type, payResultCode, resultMsg, orderKey));
            if (payResultCode < 0) notifyServerPayFail(orderKey);
            finish();
        }
    };

    /**
     * 微信支付的回调
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWXPayResultEvent(WXPayResultEvent event) {
        Logger.i("收到支付结果状态：" + event.getResultCode());
        if (WXPayResultEvent.getResultType() == 2) {
            Message msg = new Message();
            msg.what = PAY_WX;
            msg.obj = event.getResultCode();
            handler.sendMessage(msg);
        }
    }
}
