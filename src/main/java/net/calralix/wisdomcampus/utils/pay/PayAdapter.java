/*
 * Shows a bottom popup for paying an order by wallet, Alipay or WeChat Pay, and reports the
 * outcome to a listener when the popup closes. The constructor inflates the layout once.
 * showPayWindow stores the order key and amount, resets the choice to wallet and opens a new
 * popup. The pay button calls buildPreOrder, which signs and encrypts a request to the order
 * server. Its reply starts Alipay on a worker thread, fills a WeChat PayReq, or posts a wallet
 * result. Results go through the static handler, which stores payResultCode, shows a toast and
 * dismisses the popup.
 */
package net.calralix.wisdomcampus.utils.pay;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.alipay.PayResult;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.IPayClickListener;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.wxapi.ClientRequestModel;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 对接
 */
public class PayAdapter {
    /**
     * Only the most recently built adapter is reachable from the static handler. The weak
     * reference keeps the handler from holding a finished activity.
     */
    private static WeakReference<PayAdapter> adapterRef;
    private Activity currentActivity;
    /**
     * Selected channel. Its numeric value is also sent as payType in the order request.
     */
    private int type = PAY_WALLET;
    private ViewHolder holder;
    private String amount;
    private String orderKey;
    private PopupWindow mPopupWindow;
    private View popupView;
    /**
     * The pay-type constants also serve as Message.what codes for the handler.
     */
    private static final int PAY_WALLET = 246;
    private static final int PAY_ALIPAY = 244;
    private static final int PAY_WX = 245;

    /**
     * Shared between the handler and the dismiss listener. 0 is success and -1 is the default or
     * failure; for WeChat it holds the raw errCode. It is reset to -1 only after a listener has
     * been told.
     */
    private static int payResultCode = -1;

    private IPayClickListener payClickListener;

    /**
     * Registers this instance as the one the static handler updates, replacing any earlier
     * adapter.
     */
    public PayAdapter(Activity context) {
        currentActivity = context;
        adapterRef = new WeakReference<PayAdapter>(this);
        holder = initLayout();
    }

    public void setPayClickListener(IPayClickListener payClickListener) {
        this.payClickListener = payClickListener;
    }

    /**
     * Builds a new PopupWindow on each call but reuses the inflated view and holder. Binding the
     * listeners again also resets the choice to wallet.
     */
    public void showPayWindow(View parent, String orderKey, String amount) {
        this.amount = amount;
        this.orderKey = orderKey;
        initClickListener(holder);
        mPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        //动画效果
        mPopupWindow.setAnimationStyle(R.style.pay_popup_anim);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        //点击背景,dismiss
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        //在底部显示
        mPopupWindow.showAtLocation(parent,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Any dismissal, from a handler result or an outside tap, passes payResultCode to the
        // listener. Closing without paying reports -1.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(payClickListener != null){
                    payClickListener.OnWindowDismiss(payResultCode);
                    payResultCode = -1;
                }
            }
        });
    }

    /**
     * Entry for a WeChat result reported from outside this class. It is posted to the handler,
     * which stores any errCode and shows a toast only for 0, -1 or -2.
     */
    public static void notifyWXPayResult(int errCode){
        Message msg = new Message();
        msg.what = PAY_WX;
        msg.obj = errCode;
        handler.sendMessage(msg);
    }
    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that first loads
     * this class. The Alipay worker thread posts here so its UI work leaves that worker.
     */
    private static Handler handler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Results for an adapter that has been garbage-collected are ignored.
            PayAdapter adapter = adapterRef == null ? null : adapterRef.get();
            if (adapter == null) {
                return;
            }
            Activity currentActivity = adapter.currentActivity;
            PopupWindow mPopupWindow = adapter.mPopupWindow;
            switch (msg.what) {
                case PAY_ALIPAY:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        payResultCode = 0;
                        Toast.makeText(currentActivity, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        payResultCode = -1;
                        Toast.makeText(currentActivity, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    mPopupWindow.dismiss();
                    break;
                case PAY_WX:
                    // msg.obj was autoboxed from the int in notifyWXPayResult, so it casts to
                    // Integer. Codes other than 0, -1 and -2 are stored without a toast.
                    Integer errCode = (Integer) msg.obj;
                    payResultCode = errCode;
                    if(errCode==0){
                        Toast.makeText(currentActivity, "支付成功", Toast.LENGTH_SHORT).show();
                    } else if(errCode==-1){
                        //错误提示
                        Toast.makeText(currentActivity, "支付失败", Toast.LENGTH_SHORT).show();
                    } else if(errCode==-2){
                        //错误提示
                        Toast.makeText(currentActivity, "取消支付", Toast.LENGTH_SHORT).show();
                    }
                    mPopupWindow.dismiss();
                    break;
                case PAY_WALLET:
                    // buildPreOrder posts wallet results as 0 for success or -1 for failure.
                    Integer result = (Integer) msg.obj;
                    payResultCode = result;
                    if(result==0){
                        Toast.makeText(currentActivity, "支付成功", Toast.LENGTH_SHORT).show();
                    }else{
                        //错误提示
                        Toast.makeText(currentActivity, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    mPopupWindow.dismiss();
                    break;
            }
        }
    };

    /**
     * 初始化自定义界面布局
     */
    private ViewHolder initLayout() {
        // Inflated without a parent; the PopupWindow sets the size.
        popupView = LayoutInflater.from(currentActivity).inflate(R.layout.layout_pay_popup_window, null);
        return new ViewHolder(popupView);
    }

    /**
     * 初始化点击事件监听器
     */
    private void initClickListener(final ViewHolder holder) {
        // Resets the choice to wallet before binding, so every opening starts there.
        setAmount(holder);
        holder.viewWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = PAY_WALLET;
                holder.imageWallet.setImageResource(R.mipmap.pay_select);
                holder.imageAlipay.setImageResource(R.mipmap.pay_unselect);
                holder.imageWx.setImageResource(R.mipmap.pay_unselect);
                holder.btnPay.setText("确认使用钱包支付￥" + amount + "元");
            }
        });
        holder.viewWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = PAY_WX;
                holder.imageWx.setImageResource(R.mipmap.pay_select);
                holder.imageWallet.setImageResource(R.mipmap.pay_unselect);
                holder.imageAlipay.setImageResource(R.mipmap.pay_unselect);
                holder.btnPay.setText("确认使用微信支付￥" + amount + "元");
            }
        });
        holder.viewAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = PAY_ALIPAY;
                holder.imageAlipay.setImageResource(R.mipmap.pay_select);
                holder.imageWallet.setImageResource(R.mipmap.pay_unselect);
                holder.imageWx.setImageResource(R.mipmap.pay_unselect);
                holder.btnPay.setText("确认使用支付宝支付￥" + amount + "元");
            }
        });
        // Acts on the selected channel. A setup exception for WeChat or Alipay shows a toast and
        // closes the popup. Wallet goes straight to the order request.
        holder.btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type == PAY_WX){
                    //微信支付
                    try {
                        initWxpay();
                        // An old WeChat client stops here with a toast, and the popup stays open.
                        boolean isSupport = checkWxSupport();
                        if(isSupport){
                            buildPreOrder();
                        }else{
                            Toast.makeText(currentActivity, "请将微信客户端更新到最新版！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(currentActivity, "支付错误，请稍后重试", Toast.LENGTH_SHORT).show();
                        mPopupWindow.dismiss();
                    }
                }else if(type == PAY_ALIPAY){
                    //支付宝
                    try {
                        initAlipay();
                        buildPreOrder();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(currentActivity, "支付错误，请稍后重试", Toast.LENGTH_SHORT).show();
                        mPopupWindow.dismiss();
                    }
                }else if(type == PAY_WALLET){
                    //钱包支付
                    buildPreOrder();
                }
            }
        });
    }

    /**
     * Resets the choice to wallet: selects its icon, clears the other two and shows amount on the
     * button.
     */
    private void setAmount(ViewHolder holder) {
        type = PAY_WALLET;
        holder.imageWallet.setImageResource(R.mipmap.pay_select);
        holder.imageAlipay.setImageResource(R.mipmap.pay_unselect);
        holder.imageWx.setImageResource(R.mipmap.pay_unselect);
        holder.btnPay.setText("确认使用钱包支付￥" + amount + "元");
    }

    /**
     * Holds the popup's three channel rows, their selection icons and the pay button, looked up
     * once from the inflated layout.
     */
    private class ViewHolder {
        private RelativeLayout viewWx;
        private RelativeLayout viewAlipay;
        private RelativeLayout viewWallet;
        private ImageView imageWx;
        private ImageView imageAlipay;
        private ImageView imageWallet;
        private TextView walletDesc;
        private Button btnPay;

        public ViewHolder(View view) {
            viewWx = (RelativeLayout) view.findViewById(R.id.pay_view_wx);
            viewAlipay = (RelativeLayout) view.findViewById(R.id.pay_view_alipay);
            viewWallet = (RelativeLayout) view.findViewById(R.id.pay_view_wallet);
            imageWx = (ImageView) view.findViewById(R.id.select_image_wx);
            imageAlipay = (ImageView) view.findViewById(R.id.select_image_alipay);
            imageWallet = (ImageView) view.findViewById(R.id.select_image_wallet);
            walletDesc = (TextView) view.findViewById(R.id.wallet_desc);
            btnPay = (Button) view.findViewById(R.id.btn_pay);
        }
    }

    /**
     * Created by initWxpay on each WeChat attempt and then used by checkWxSupport and wxpay, so
     * initWxpay must run first.
     */
    private IWXAPI api;

    /**
     * 初始化微信支付
     */
    private void initWxpay(){
        api = WXAPIFactory.createWXAPI(currentActivity, null);
        // 将该app注册到微信
        api.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    /**
     * 检测微信客户端是否支持支付功能
     * @return
     */
    private boolean checkWxSupport(){
        // 判断手机微信的版本是否支持该功能
        int wxSdkVersion = api.getWXAppSupportAPI();
        // The client's supported API level must reach this fixed threshold for payment to go
        // ahead.
        boolean isSupport = wxSdkVersion >=  0x22000001;
        return isSupport;
    }

    /**
     * Copies the server's signed prepay fields into a PayReq and sends it to the WeChat client.
     * The handler learns the result only through notifyWXPayResult.
     */
    private void wxpay(ClientRequestModel clientRequestModel){

        try {
            PayReq request = new PayReq();
            request.appId = "WX_APP_ID_PLACEHOLDER";
            request.partnerId = clientRequestModel.getPartnerId();
            request.prepayId= clientRequestModel.getPrepayId();
            request.nonceStr= clientRequestModel.getNonceStr();
            request.timeStamp= clientRequestModel.getTimestamp();
            request.packageValue= clientRequestModel.getPackageName();
            request.sign= clientRequestModel.getSign();
            request.extData= "app data"; // optional
            api.sendReq(request);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(currentActivity, "调起微信异常，请稍后重试！", Toast.LENGTH_SHORT).show();
        }

    }

    private void initAlipay() {
        //进行相关对接操作
    }

    /**
     * The SDK call runs on its own thread. Its result map reaches the UI only through a PAY_ALIPAY
     * handler message.
     */
    private void alipayV2(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(currentActivity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = PAY_ALIPAY;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Asks the order server to pay orderKey with the current type. The loading dialog covers the
     * request and is closed on both reply and error.
     */
    private void buildPreOrder(){
        final MaterialDialog dialog = new MaterialDialog(currentActivity)
                .setContentView(R.layout.loading_layout)
                .setCanceledOnTouchOutside(true);
        dialog.show();
        // The timestamp is taken once, so the same string goes into the sign and into the
        // timestamp param.
        String mTimeStamp = new Date().getTime()+"";
        // The encrypted token has every % replaced by -, so the value sent differs from the raw
        // encryptor output. The same is done to params below.
        String mAccessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken())
                .replaceAll("%", "-");
        // sign = MD5(timestamp + raw access token + salt). It uses the raw token, not the
        // encrypted one sent as accessToken.
        String mSign = Md5Code.createMd5Code(mTimeStamp+SessionManager.getInstance().getAccessToken()+"SIGN_SALT_PLACEHOLDER");
        // Built by hand, e.g. orderKey A1 with wallet gives {"orderKey":"A1","payType":246}.
        String mParams = "{\"orderKey\":\""+orderKey+"\",\"payType\":"+type+"}";

        Logger.i("支付订单params："+mParams);
        mParams = PasswordEncryptor.encrypt(mParams)
                .replaceAll("%", "-");
        Logger.i("支付订单sign："+mSign);
        Logger.i("支付订单timestamp："+mTimeStamp);
        String urlString = "http://203.0.113.1/zhxyomsserver/zhxyoms/orders/skuService/pay";
        Logger.i("支付订单url："+urlString);
        OkHttpUtils.get()
                .url(urlString)
                .addParams("sign", mSign)
                .addParams("accessToken", mAccessToken)
                .addParams("timestamp", mTimeStamp)
                .addParams("params", mParams)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        String result = response.body().string();
                        Logger.i(result);
                        Gson gson = new Gson();
                        ReturnMsg msg = gson.fromJson(result, ReturnMsg.class);
                        return msg;
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dialog.dismiss();
                        Toast.makeText(currentActivity, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object o, int i) {
                        ReturnMsg msg = (ReturnMsg) o;
                        dialog.dismiss();
                        // Reads type when the reply arrives. msg.data holds Alipay order info,
                        // WeChat request JSON, or an error text to show.
                        switch (type){
                            case PAY_ALIPAY: //支付宝支付
                                if(msg.success){
                                    alipayV2(msg.data);
                                }else{
                                    Toast.makeText(currentActivity, msg.data, Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case PAY_WALLET: //钱包支付
                                // A wallet payment ends with this reply, so the handler gets 0 or
                                // -1 right away and no SDK is involved.
                                Message m = new Message();
                                m.what=PAY_WALLET;
                                if(msg.success){
                                    m.obj = 0;
                                }else {
                                    m.obj = -1;
                                }
                                handler.sendMessage(m);
                                break;
                            case PAY_WX: //微信支付
                                if(msg.success){
                                    Gson gson = new Gson();
                                    // msg.data is a JSON string of the prepay fields, parsed into
                                    // the model that wxpay copies from.
                                    ClientRequestModel clientRequestModel = gson.fromJson(msg.data, ClientRequestModel.class);
                                    wxpay(clientRequestModel);
                                }else{
                                    Toast.makeText(currentActivity, msg.data, Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    }
                });
    }
}
