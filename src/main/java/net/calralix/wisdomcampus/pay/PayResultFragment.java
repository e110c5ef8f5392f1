/*
 * Runs the payment for one order and shows its outcome with a status animation. onCreateView
 * registers with EventBus, then initEvents starts the loading animation and, if amount and
 * orderKey are present, payEvents branches on payType. For WeChat (245), Alipay (244) and wallet
 * (246), buildPreOrder sends a signed, encrypted GET to the order server. The reply either
 * launches the WeChat client, whose result returns later as a WXPayResultEvent, or runs Alipay on
 * a worker thread, or yields the wallet result directly. Every outcome arrives as a Message on
 * `handler`, which sets payResultCode and resultMsg, updates the view, posts a PayResultEvent and
 * closes the activity two seconds later.
 */
package net.calralix.wisdomcampus.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.Date;
import java.util.Map;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.alipay.PayResult;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.event.PayResultEvent;
import net.calralix.wisdomcampus.model.event.WXPayResultEvent;
import net.calralix.wisdomcampus.pay.anim.CustomStatusView;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.wxapi.ClientRequestModel;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link PayResultFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class PayResultFragment extends Fragment {

    private static final String ARG_AMOUNT = "ARG_AMOUNT";
    private static final String ARG_ORDER_KEY = "ARG_ORDER_KEY";
    private static final String ARG_PAY_SCENES = "ARG_PAY_SCENES";
    private static final String ARG_PAY_TYPE = "ARG_PAY_TYPE";

    private String amount;
    /**
     * Package-visible so the anonymous network callback and the handler can read them.
     */
    String orderKey;
    int payScenes;
    int payType;
    private PayComponentActivity currentActivity;
    public void setActivity(PayComponentActivity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public PayResultFragment() {
        // Required empty public constructor
    }

    public static PayResultFragment newInstance(String amount, String orderKey, int payScenes, int payType) {
        PayResultFragment fragment = new PayResultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_AMOUNT, amount);
        args.putString(ARG_ORDER_KEY, orderKey);
        args.putInt(ARG_PAY_SCENES, payScenes);
        args.putInt(ARG_PAY_TYPE, payType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            amount = getArguments().getString(ARG_AMOUNT);
            orderKey = getArguments().getString(ARG_ORDER_KEY);
            payScenes = getArguments().getInt(ARG_PAY_SCENES);
            payType = getArguments().getInt(ARG_PAY_TYPE);
        }

        // Kept for toasts and WXAPI creation; it is taken in onCreate, after onAttach, so the
        // fragment is attached by then.
        context = getContext();
        gson = new Gson();

    }

    private CustomStatusView statusView;
    private TextView title;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registration lets onWXPayResultEvent receive the WeChat client's result; onDestroy
        // removes it.
        EventBus.getDefault().register(this);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pay_result, container, false);
        initViews(view);
        initEvents();
        return view;
    }

    final void paySuccess() {
        statusView.loadSuccess();
        title.setTextColor(getResources().getColor(R.color.load_success));
        title.setText("支付成功");
    }
    /**
     * Besides the failure UI, passes orderKey on to notifyServerPayFail.
     */
    final void payFailure() {
        statusView.loadFailure();
        title.setTextColor(getResources().getColor(R.color.load_failure));
        title.setText("支付失败");

        notifyServerPayFail(orderKey);
    }



    private void initEvents() {
        statusView.loadLoading();
        // onWXPayResultEvent forwards WeChat results only while the shared static type is 2, so
        // setting it here claims those results for this page.
        WXPayResultEvent.setResultType(2);
        // A missing amount or order key fails locally without a handler message, so no
        // PayResultEvent is posted and the activity is not closed automatically.
        if (TextUtils.isEmpty(amount) || TextUtils.isEmpty(orderKey)) {
            payFailure();
            return;
        }
        payEvents();
    }

    private void payEvents() {
        // 245: 微信, 244: 支付宝, 246: web钱包账号
        if (payType==245){
            try {
                initWxpay();
                // If the installed WeChat client reports too low an API level, a toast is shown
                // and a 245 message with code -1 goes through the same path as an SDK error.
                if (!checkWxSupport()){
                    Toast.makeText(context,"请将微信客户端更新到最新版！",Toast.LENGTH_SHORT).show();
                    Message msg = new Message();
                    msg.what = 245;
                    msg.obj = -1;
                    handler.sendMessage(msg);
                    return;
                }
                buildPreOrder();
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = 245;
                msg.obj = -1;
                handler.sendMessage(msg);
            }
        }else if (payType == 244){
            try {
                initAlipay();
                buildPreOrder();
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = 244;
                msg.obj = -1;
                handler.sendMessage(msg);
            }

        }else if (payType == 246){
            // The wallet path uses no client SDK; the server reply alone decides the result.
            buildPreOrder();
        }else {
            // An unknown payType fails locally, again with no event posted and no automatic close.
            payFailure();
        }
    }

    private void initViews(View view) {
        title = (TextView) view.findViewById(R.id.title);
        statusView = (CustomStatusView) view.findViewById(R.id.status_view);
    }


    private IWXAPI api;
    private Gson gson;

    private void initWxpay() {
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp("YOUR_WX_APP_ID");

    }

    private void initAlipay() {
    }

    private boolean checkWxSupport() {
        // Compares the supported API level of the installed client with a fixed minimum.
        int wxSdkVersion = api.getWXAppSupportAPI();
        // 支持微信支付的最低 SDK 版本
        if (wxSdkVersion >= 570425345) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Fills a WeChat PayReq from the server's pre-order fields. sendReq only hands the request to
     * the client, and the outcome comes back later through onWXPayResultEvent.
     */
    private void wxpay(final ClientRequestModel clientRequestModel) {
        try{
            PayReq req = new PayReq();
            req.appId = "YOUR_WX_APP_ID";
            req.partnerId = clientRequestModel.getPartnerId();
            req.prepayId = clientRequestModel.getPrepayId();
            req.nonceStr = clientRequestModel.getNonceStr();
            req.timeStamp = clientRequestModel.getTimestamp();
            req.packageValue = clientRequestModel.getPackageName();
            req.sign = clientRequestModel.getSign();
            req.extData = "app data";
            api.sendReq(req);
        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(context,"调起微信异常，请稍后重试！",Toast.LENGTH_SHORT).show();
            Message msg = new Message();
            msg.what = 245;
            msg.obj = -1;
            handler.sendMessage(msg);
        }
    }

    //异步发送处理订单支付结果的消息
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //微信支付结果
                case 245:
                    // 0 means success, -1 failure and -2 cancel. Any other code still sets
                    // payResultCode but leaves resultMsg unchanged.
                    int wxResultCode = (Integer) msg.obj;
                    PayResultFragment.this.payResultCode = wxResultCode;
                    if (wxResultCode == 0) {
                        resultMsg = "支付成功";
                    }else if (wxResultCode == -1){
                        resultMsg = "支付失败";
                    }else if (wxResultCode == -2){
                        resultMsg = "支付取消";
                    }
                    break;
                //支付宝支付结果
                case 244:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        payResultCode = 0;
                        resultMsg = "支付成功";
                    } else {
                        payResultCode = -1;
                        resultMsg = "支付失败";
                    }
                    break;
                //web账号支付
                case 246:
                    int result = (Integer) msg.obj;
                    payResultCode = result;
                    if (payResultCode == 0) {
                        resultMsg = "支付成功";
                    }else {
                        resultMsg = "支付失败";
                    }
            }

            // Any code other than 0 shows the failure UI, so a cancel (-2) looks the same as a
            // failure here, while the posted event still carries -2 and "支付取消".
            if (payResultCode == 0){
                paySuccess();
            }else {
                payFailure();
            }

            // Other subscribers learn the scene, pay type, code, message and order key of this
            // attempt.
            EventBus.getDefault().post(new PayResultEvent(payScenes, payType, payResultCode, resultMsg,orderKey));

            // 延时关闭支付页面
            new Handler().postDelayed(() -> getActivity().finish(), 2000);
        }
    };

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map is sent
     * to the handler as a 244 message, and PayTask needs currentActivity, so setActivity must have
     * been called.
     */
    private void alipayV2(final String orderInfo) {
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(currentActivity);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Log.i("msp", result.toString());

            Message msg = new Message();
            msg.what = 244;
            msg.obj = result;
            handler.sendMessage(msg);
        };

        // 在子线程中调起支付宝
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }





    /**
     * Default message; the handler replaces it for the codes it recognises.
     */
    String resultMsg = "";
    private void buildPreOrder() {
        //向后台传递param和sign，并且获取后台返回的待签名的预订单信息
        //params json字符串
        //sign 签名
        //orderKey 订单唯一识别码
        //payType 支付类型(微信、支付宝、账号)
        String timestamp = "" + new Date().getTime();
        // The access token is encrypted, and each '%' in the result is replaced with '-' before it
        // is sent as a query parameter.
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%","-");
        // The signature is the MD5 of the millisecond timestamp, the raw (unencrypted) access
        // token and a fixed salt, so it binds the request to this timestamp.
        String sign = Md5Code.createMd5Code(timestamp+SessionManager.getInstance().getAccessToken()+ "YOUR_SIGN_SALT");

        //获取交易订单的json数据
        String params = "{\"orderKey\":\"" + orderKey + "\"," +
                "\"payType\":" + payType + "}";
        Logger.i("支付订单params：" + params);
        String encryptParams = PasswordEncryptor.encrypt(params).replaceAll("%","-");
        Logger.i("支付订单sign：" +sign);
        Logger.i("支付订单timestamp："+timestamp);
        String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/orders/skuService/pay";
        Logger.i("支付订单url："+url);
        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", encryptParams)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // The parsed ReturnMsg returned here is the object that onResponse later
                        // receives and casts.
                        String strResult = response.body().string();
                        Logger.i("支付结果：" + strResult);
                        ReturnMsg result = gson.fromJson(strResult, ReturnMsg.class);
                        return result;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network error is always reported as a 246 failure, whatever the chosen
                        // payType.
                        Message msg = new Message();
                        msg.what = 246;
                        msg.obj = -1;
                        handler.sendMessage(msg);
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnMsg result = (ReturnMsg) response;
                        // For WeChat and Alipay, result.data holds the pre-order payload. When the
                        // server refuses, only a toast is shown and no handler message is sent, so
                        // the page keeps its loading state and does not close itself.
                        switch (payType) {
                            case 245:
                                if (result.success) {
                                    ClientRequestModel clientRequestModel = new Gson().fromJson(result.data, ClientRequestModel.class);
                                    wxpay(clientRequestModel);
                                } else {
                                    Toast.makeText(context, result.data, Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 244:
                                if (result.success) {
                                    alipayV2(result.data);
                                } else {
                                    Toast.makeText(context, result.data, Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 246:
                                //web钱包账号支付
                                Message msg = new Message();
                                msg.what = 246;
                                if (result.success) {
                                    msg.obj = 0;
                                }else {
                                    msg.obj = -1;
                                }
                                handler.sendMessage(msg);
                                break;
                        }
                    }
                });
    }

    /**
     * Starts at -1 so the result counts as failure until a handler case sets 0.
     */
    int payResultCode = -1;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWXPayResultEvent(WXPayResultEvent event) {
        Logger.i("收到支付结果状态：" + event.getResultCode());
        if(WXPayResultEvent.getResultType() == 2){
            Message msg = new Message();
            msg.what = 245;
            msg.obj = event.getResultCode();
            handler.sendMessage(msg);
        }
    }

    private void notifyServerPayFail(String orderKey) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView so the bus holds no reference to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private OnFragmentInteractionListener mListener;
}
