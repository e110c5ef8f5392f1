/*
 * Shows an errand-purchase order for confirmation, loads its delivery fee from the server, creates
 * the order and hands payment to the payment screen. onCreate calls initParams to read the intent
 * extras, then initEvents to fill the views and start loadWeight. The pay button is blocked until
 * the fee arrives. The first tap calls buildOrder, which stores orderKey; later taps go straight
 * to pay. pay looks up the user's wallet and starts PayComponentActivity, whose result comes back
 * as a PayResultEvent on EventBus. Each request sends a timestamp, an MD5 sign of timestamp plus
 * raw token plus a fixed salt, and the token and JSON params encrypted with '%' replaced by '-'.
 */
package net.calralix.wisdomcampus.market2.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.activity.MyWalletPasswordActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.market2.model.LocationModel;
import net.calralix.wisdomcampus.mine.activity.MyOrderPurchaseActivity;
import net.calralix.wisdomcampus.model.Address;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.CommonEvent;
import net.calralix.wisdomcampus.model.event.PayResultEvent;
import net.calralix.wisdomcampus.model.wallet.Wallet;
import net.calralix.wisdomcampus.pay.PayComponentActivity;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ErrandsOrderActivity extends BaseActivity {
    /**
     * Intent extra keys read by initParams: M_ADDRESS and M_LOCATION carry Serializable objects,
     * and the rest carry strings.
     */
    public static final String M_LOCATION="M_LOCATION";
    public static final String M_WEIGHT="M_WEIGHT";
    public static final String M_GOOD_ADDR="M_GOOD_ADDR";
    public static final String M_GOOD="M_GOOD";
    public static final String M_SHOP="M_SHOP";
    public static final String M_ADDRESS="M_ADDRESS";
    public static final String M_TIME="M_TIME";
    @BindView(R.id.view_title_bar)
    RelativeLayout viewTitleBar;

    @BindView(R.id.iv_back)
    ImageView ivBack;

    @BindView(R.id.tv_receiver)
    TextView tvReceiver;

    @BindView(R.id.tv_mobile)
    TextView tvMobile;

    @BindView(R.id.tv_address)
    TextView tvAddress;

    @BindView(R.id.iv_address)
    ImageView ivAddress;

    @BindView(R.id.tv_shop_hint)
    TextView tvShopHint;

    @BindView(R.id.rl_time)
    RelativeLayout rlTime;

    @BindView(R.id.iv_time)
    ImageView ivTime;

    @BindView(R.id.tv_time)
    TextView tvTime;

    @BindView(R.id.tv_time_hint)
    TextView tvTimeHint;

    @BindView(R.id.rl_good)
    RelativeLayout rlGood;

    @BindView(R.id.iv_good)
    ImageView ivGood;

    @BindView(R.id.tv_good)
    TextView tvGood;

    @BindView(R.id.tv_good_hint)
    TextView tvGoodHint;

    @BindView(R.id.rl_addr)
    RelativeLayout rlAddr;

    @BindView(R.id.iv_addr)
    ImageView ivAddr;

    @BindView(R.id.tv_addr)
    TextView tvAddr;

    @BindView(R.id.tv_addr_hint)
    TextView tvAddrHint;

    @BindView(R.id.rl_weight)
    RelativeLayout rlWeight;

    @BindView(R.id.iv_weight)
    ImageView ivWeight;

    @BindView(R.id.tv_weight)
    TextView tvWeight;

    @BindView(R.id.tv_weight_hint)
    TextView tvWeightHint;

    @BindView(R.id.iv_settlement)
    ImageView ivSettlement;

    @BindView(R.id.tv_settlement)
    TextView tvSettlement;

    @BindView(R.id.tv_settlement_hint)
    TextView tvSettlementHint;

    @BindView(R.id.btn_pay)
    Button btnPay;  //购买按钮
    /**
     * Set to 1 only when a successful payment event arrives; finishThisPage then closes the screen
     * without asking for confirmation.
     */
    private int payStatus=0;
    private Context context;
    private String mGoodAddr;
    private String mGood;
    private String mShop;
    private Address mAddress;
    private String mTime;
    /**
     * Toast text for a pay tap made before the fee has loaded; loadWeight overwrites it with the
     * server message or an error text.
     */
    private String msg="等待运费加载完成...";
    private PromptDialog promptDialog;
    private LocationModel locationModel;
    private User user;
    /**
     * Becomes true only in the successful branch of the fee response, and gates every pay-button
     * action.
     */
    private boolean loadWeightFinish=false;
    /**
     * Only the text before the first '-' is sent as the fee weight, so "2-5" sends 2; a value
     * without '-' is sent whole.
     */
    private String mWeight;
    /**
     * Fee returned by loadWeight, and null until that succeeds. It is used as both prices in the
     * order JSON and as the payment amount.
     */
    private BigDecimal totalPrice;
    /**
     * Stays null until order creation succeeds. After that, the pay button reuses this order
     * through pay instead of calling buildOrder again.
     */
    private String orderKey;
    /**
     * Set when a payment result for this screen's pay scene arrives; after that the pay button
     * does nothing.
     */
    private boolean isPay=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with unregister in onDestroy and is needed for onPayResultEvent
        // to be delivered.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_errands_order);
        ButterKnife.bind(this);
        // Must run before initEvents, which reads mAddress, mTime and the other extras that
        // initParams loads.
        initParams();
        initEvents();
    }

    private void initParams() {
        this.context=this;
        // May be null when nobody is logged in: pay shows an error, and buildOrder sends an empty
        // purchaser id.
        user= LoginCheck.getLoginedUser();
        payStatus=0;
        promptDialog=new PromptDialog(this);
        Intent intent=getIntent();
        mAddress= (Address) intent.getSerializableExtra(M_ADDRESS);
        // The address text is built only when an address extra exists. The bracketed label is
        // picked by comparing getSex() with 113, and is followed by province, city, county, street
        // and detail address.
        if(null!=mAddress)
            selectedAddressStr="("+(mAddress.getSex().intValue()==113?"女生":"男生")+")"+mAddress.getProvince()+mAddress.getCity()+mAddress.getCounty()+mAddress.getStreet()+mAddress.getAddress();
        mTime=intent.getStringExtra(M_TIME);
        mGood=intent.getStringExtra(M_GOOD);
        mShop=intent.getStringExtra(M_SHOP);
        mGoodAddr=intent.getStringExtra(M_GOOD_ADDR);
        mWeight=intent.getStringExtra(M_WEIGHT);
        locationModel= (LocationModel) intent.getSerializableExtra(M_LOCATION);
    }

    /**
     * Starts as an empty string so the display and consigneeAddress stay non-null when no address
     * was passed.
     */
    String selectedAddressStr="";

    private void initEvents() {
        // This loader stays up until a loadWeight callback dismisses it.
        promptDialog.showLoading("计算运费...");
        TextParser textParser2=new TextParser();
        // TextParser collects segments, each with its own size and color, and parse renders them
        // into the TextView.
        textParser2.append("收货人：",12,getResources().getColor(R.color.font_color_light));
        textParser2.append(mAddress.getName(),15,getResources().getColor(R.color.normal_font_color));
        textParser2.parse(tvReceiver);
        // Only the displayed number is masked; buildOrder sends the full contact.
        tvMobile.setText(StringUtils.phoneHide(mAddress.getContact()));
        TextParser textParser=new TextParser();
        textParser.append("收货地址：",12,getResources().getColor(R.color.font_color_light));
        textParser.append(selectedAddressStr,15,getResources().getColor(R.color.normal_font_color));
        textParser.parse(tvAddress);
        tvTimeHint.setText(mTime);
        tvGoodHint.setText(mGood);
        tvAddrHint.setText(mGoodAddr);
        tvWeightHint.setText(mWeight);
        tvShopHint.setText(mShop);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishThisPage();
            }
        });
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order of checks: fee not loaded shows msg; a payment result already received
                // ignores the tap; an existing order goes to pay; otherwise a new order is
                // created.
                if(!loadWeightFinish) {
                    ToastUtils.makeToast(context,msg);
                    return;
                }
                if(isPay)
                    return;
                if(null!=orderKey){
                    pay();
                    return;
                }
                buildOrder();
            }
        });
        // The fee request starts last, after the views and listeners are ready.
        loadWeight();
    }

    /**
     * Builds the order JSON by hand, encrypts it and sends it as a GET parameter. On success it
     * keeps the returned order key and offers a dialog whose button calls pay.
     */
    private void buildOrder() {
        promptDialog.showLoading("请求中...");
        // The same timestamp, encrypted token and sign are built in loadWeight and pay, so a
        // change to the scheme has to be made in all three.
        final String timestampStr = "" + System.currentTimeMillis();
        String token_ = SessionManager.getInstance().getAccessToken();
        String acceToken = PasswordEncryptor.encrypt(token_).replaceAll("%", "-");
        final String signTemp = timestampStr + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER";
        final String sign = Md5Code.createMd5Code(signTemp);
        {
            // Shared remark used in both the detail line and the order header. For example, shop
            // "A", goods "milk" and weight "1-5" give "(A)", then "milk" after
            // StringUtils.converntReturn, then "(1-5)".
            String remark="("+mShop+")"+StringUtils.converntReturn(tvGoodHint.getText().toString().trim())+"("+mWeight+")";
            StringBuilder stringBuilder=new StringBuilder();
            stringBuilder.append("{\"sku\":{\"sku\":\"1000000004\"},");//跑腿商品
            stringBuilder.append("\"lineNumber\":\"00001\",");
            stringBuilder.append("\"status\":237,");
            stringBuilder.append("\"qty\":1,");//数量
            // The BigDecimal is appended through its toString as an unquoted JSON number; price
            // and prices carry the same fee.
            stringBuilder.append("\"price\":").append(totalPrice).append(",");//标准价格
            stringBuilder.append("\"prices\":").append(totalPrice).append(",");//实际价
            // String values pass through jsonString, so quotes and backslashes in user text cannot
            // break the hand-built JSON.
            stringBuilder.append("\"remark\":").append(jsonString(remark)).append(",");
            stringBuilder.append("\"commentStatus\":\"0\"},");
            // Only one detail object is appended. Dropping its final comma leaves a single object,
            // which the orderDetail array later wraps in brackets.
            String stringBuilder1 = stringBuilder.toString();
            // 去掉末尾的逗号
            String orderDetail = stringBuilder1.substring(0, stringBuilder1.length() - 1);

            // The expected time is sent exactly as received in the intent extra.
            String expectionDate=mTime;
            String consigneeAddress=selectedAddressStr;
            String consigneeName=mAddress.getName();
            String consigneePhone=mAddress.getContact();
            // The same building id is sent as destinationsBuildingId in the fee request, so the
            // fee and the order refer to the same destination.
            long consigneeBuildingsId=mAddress.getBuildingId();

            StringBuilder params=new StringBuilder();
            params.append("{\"moduleId\":231,\"type\":410,\"status\":237,");
            // With no logged-in user, the id becomes the quoted empty string.
            params.append("\"purchaserCode\":{\"id\":"+jsonString(null==user?"":user.getServiceId())+"},");
            params.append("\"storerCode\":{\"id\":\"4028801f620d179901624cdf990b0022\"},");
            params.append("\"qty\":1,");
            params.append("\"prices\":").append(totalPrice).append(",");
            params.append("\"expectionDate\":").append(jsonString(expectionDate)).append(",");
            params.append("\"description\":\"\",");
            params.append("\"consigneeAddress\":").append(jsonString(consigneeAddress)).append(",");
            params.append("\"consigneeBuildingsId\":").append(consigneeBuildingsId).append(",");
            params.append("\"consigneeName\":").append(jsonString(consigneeName)).append(",");
            params.append("\"consigneePhone\":").append(jsonString(consigneePhone)).append(",");
            params.append("\"errandsOriginsAddress\":").append(jsonString(tvAddrHint.getText().toString().trim())).append(",");//代购取货地址
            params.append("\"remark\":").append(jsonString(remark)).append(",");
            params.append("\"sourceClient\":").append(1).append(",");//安卓
            params.append("\"orderDetail\":[").append(orderDetail).append("]}");
            Logger.i("下单params："+params.toString());
            // The whole JSON is encrypted, and '%' is replaced by '-' as for the token, before it
            // goes into the query string.
            String encryptParamStr = PasswordEncryptor.encrypt(params.toString()).replaceAll("%", "-");
            String url="/zhxyoms/orders/skuService/create";
            String requestUrl = "http://203.0.113.10/zhxyomsserver"+url;
            // Used only for logging; the request itself sends these values through addParams.
            String debugUrl="http://203.0.113.10/zhxyomsserver"+url+"?sign="+sign+"&timestamp=" + timestampStr +"&params=" + encryptParamStr;
            Logger.i("下单url："+debugUrl);

            OkHttpUtils
                    .get()
                    .url(requestUrl)
                    .addParams("sign", sign)
                    .addParams("accessToken", acceToken)
                    .addParams("timestamp", timestampStr)
                    .addParams("params", encryptParamStr)
                    .build()
                    .execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int id) throws Exception {
                            // The body is read once here and parsed into an untyped ReturnModel,
                            // so data holds whatever Gson produces for it.
                            String body = response.body().string();
                            Logger.i(body);
                            Gson gson=new Gson();
                            ReturnModel returnModel=gson.fromJson(body,ReturnModel.class);
                            return returnModel;
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Hides the loader and shows a non-cancelable dialog. orderKey stays
                            // null, so the next tap tries buildOrder again.
                            e.printStackTrace();
                            promptDialog.dismissImmediately();
                            new CircleDialog.Builder(ErrandsOrderActivity.this)
                                    .setWidth(0.7f)
                                    .setTitle("下单失败")
                                    .setText("服务器开小差了，请稍后重试！")
                                    .setPositive("确定", null)
                                    .configPositive(new ConfigButton() {
                                        @Override
                                        public void onConfig(ButtonParams params) {
                                            params.textColor = 0xFF42ABFE;
                                        }
                                    })
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .show();
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            ReturnModel returnModel=(ReturnModel)response;
                            promptDialog.dismissImmediately();
                            // On success the key is the text form of data. From then on the pay
                            // button routes to pay even if this dialog is left.
                            if(returnModel.success){
                                orderKey=returnModel.data.toString();
                                new CircleDialog.Builder(ErrandsOrderActivity.this)
                                        .setWidth(0.7f)
                                        .setTitle("下单成功")
                                        .setText("订单号："+orderKey)
                                        .setPositive("去支付", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                pay();
                                            }
                                        })
                                        .configPositive(new ConfigButton() {
                                            @Override
                                            public void onConfig(ButtonParams params) {
                                                params.textColor = 0xFF42ABFE;
                                            }
                                        })
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .show();
                            }else{
                                // Server-side rejection shows the returned msg; no order key is
                                // stored.
                                new CircleDialog.Builder(ErrandsOrderActivity.this)
                                        .setWidth(0.7f)
                                        .setTitle("下单失败")
                                        .setText(returnModel.msg)
                                        .setPositive("确定", null)
                                        .configPositive(new ConfigButton() {
                                            @Override
                                            public void onConfig(ButtonParams params) {
                                                params.textColor = 0xFF42ABFE;
                                            }
                                        })
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .show();
                            }


                        }
                    });
        }
    }

    /**
     * String.valueOf turns null into the text null, which Gson then quotes as a string rather than
     * emitting JSON null. Gson also escapes quotes, backslashes and HTML-sensitive characters.
     */
    private static String jsonString(String value) {
        return new Gson().toJson(String.valueOf(value));
    }

    /**
     * Requests the delivery fee. It sends the origin from locationModel, the destination building,
     * the weight and the school id, and expects a ReturnModel whose data is the price.
     */
    private void loadWeight(){
        final String timestampStr = "" + System.currentTimeMillis();
        String token_ = SessionManager.getInstance().getAccessToken();
        String acceToken = PasswordEncryptor.encrypt(token_).replaceAll("%", "-");
        final String signTemp = timestampStr + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER";
        final String sign = Md5Code.createMd5Code(signTemp);
        String url="/zhxyoms/errands/helpBuyPrice/getPrice";
        String queryUrl = "http://203.0.113.10/zhxyomsserver"+url;
        // Latitude, longitude, building id, weight and school id are concatenated unquoted, so
        // each must already be valid JSON number text.
        String params="{\"originsLocation\":" +
                    "{"+
                            "\"lat\":"+locationModel.getLatitude()+","+
                            "\"lng\":"+locationModel.getLongitude()+","+
                            "\"precise\": "+1+
                    "},"+
                "\"destinationsBuildingId\":"+mAddress.getBuildingId()+","+
                " \"weight\":"+mWeight.split("-")[0]+","+
                " \"schoolId\":"+user.getSchoolId()+
                 "}";
        Logger.i("未加密params："+params);
        String encryptParamStr = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        String debugUrl="http://203.0.113.10/zhxyomsserver"+url+"?sign="+sign+"&timestamp=" + timestampStr +"&params=" + encryptParamStr;
        Logger.i("加载运费url："+debugUrl);

        OkHttpUtils
                .get()
                .url(queryUrl)
                .addParams("sign", sign)
                .addParams("accessToken", acceToken)
                .addParams("timestamp", timestampStr)
                .addParams("params", encryptParamStr)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // The TypeToken keeps the generic BigDecimal, so data is parsed as
                        // BigDecimal instead of Gson's default Double.
                        String body = response.body().string().trim();
                        Logger.json(body);
                        Gson gson = new Gson();
                        ReturnModel<BigDecimal> mReturnModel =  gson.fromJson(body, new TypeToken<ReturnModel<BigDecimal>>(){}.getType());
                        return mReturnModel;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure keeps the button blocked. Retry shows the loader again
                        // and repeats loadWeight; Cancel leaves msg as the failure text for later
                        // taps.
                        loadWeightFinish=false;
                        msg="运费加载失败，请稍后重试！";
                        promptDialog.dismiss();
                        new CircleDialog.Builder(ErrandsOrderActivity.this)
                                .setWidth(0.7f)
                                .setText(msg)
                                .setPositive("重试", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        promptDialog.showLoading("计算运费...");
                                        loadWeight();
                                    }
                                })
                                .configPositive(new ConfigButton() {
                                    @Override
                                    public void onConfig(ButtonParams params) {
                                        params.textColor = 0xFF42ABFE;
                                    }
                                })
                                .setNegative("取消",null)
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnModel<BigDecimal> wxOrderReturnModel= (ReturnModel<BigDecimal>) response;
                        // The server message is kept even on success. On failure it is toasted now
                        // and again on each blocked tap.
                        if(null!=wxOrderReturnModel)
                            msg=wxOrderReturnModel.getMsg();
                        // The fee is accepted only if the status is 200 and the success flag is
                        // set, after a non-null parse.
                        if(null!=wxOrderReturnModel && wxOrderReturnModel.getStatus()==200 && wxOrderReturnModel.isSuccess()){
                            loadWeightFinish=true;
                            totalPrice=wxOrderReturnModel.getData();
                            tvSettlementHint.setText("￥ "+String.valueOf(totalPrice));
                        }else{
                            loadWeightFinish=false;
                            ToastUtils.makeToast(context,msg);
                        }
                        // Closes the loader from initEvents or from a retry, in both branches.
                        promptDialog.dismiss();
                    }
                });
    }

    /**
     * Fetches the user's wallet list. The first wallet is passed to PayComponentActivity with the
     * fee and order key; an empty result leads to wallet setup instead.
     */
    private void pay() {
        // The loader is shown before the login check; showError replaces it when user is null.
        promptDialog.showLoading("进入支付环境");
        if(null==user)
        {
            promptDialog.showError("没有登录");
            return;
        }

        // The search condition is a JSON object inside the path. PARAM1 is replaced with the
        // user's service id.
        String url="/core/Wallet/list/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}";
        String queryUrl = "http://203.0.113.10/zhxyomsserver"+url.replace("PARAM1",user.getServiceId());

        // Same signing as the other requests, but no params value is sent.
        String timestampStr = "" + new Date().getTime();
        String acceToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String signTemp = timestampStr + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER";
        String sign = Md5Code.createMd5Code(signTemp);
        Logger.i("请求钱包URL："+queryUrl+"?sign="+sign+"&timestamp=" + timestampStr);
        OkHttpUtils
                .get()
                .url(queryUrl)
                .addParams("sign", sign)
                .addParams("accessToken", acceToken)
                .addParams("timestamp", timestampStr)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String body = response.body().string();
                        Logger.i("请求钱包返回值"+body);
                        Gson gson = new Gson();
                        // This endpoint is parsed as a bare JSON array of Wallet, not wrapped in
                        // ReturnModel.
                        ArrayList<Wallet> walletlist=gson.fromJson(body,new TypeToken<ArrayList<Wallet>>(){}.getType());
                        return walletlist;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        promptDialog.showError( "网络错误，请稍后重试！");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ArrayList<Wallet> walletlist=(ArrayList<Wallet>)response;
                        promptDialog.dismiss();
                        // A null or empty list falls through to the wallet setup dialog; otherwise
                        // only the first wallet is used.
                        if(null!=walletlist && walletlist.size()>0){
                            Wallet wallet=walletlist.get(0);
                            Intent intent=new Intent(context, PayComponentActivity.class);
                            // Scene 6 is the value onPayResultEvent checks, so results for other
                            // scenes are ignored there.
                            intent.putExtra("PayComponentActivity.PAY_AMOUNT",""+String.valueOf(totalPrice));
                            intent.putExtra("PayComponentActivity.PAY_ORDER_KEY",orderKey);
                            intent.putExtra("PayComponentActivity.PAY_SCENES",6);
                            intent.putExtra("PayComponentActivity.WALLET",(Serializable) wallet);
                            context.startActivity(intent);
                        }else{
                            // The dialog has only the setup button and cannot be cancelled, so the
                            // user leaves it by opening MyWalletPasswordActivity.
                            new CircleDialog.Builder(ErrandsOrderActivity.this)
                                    .setWidth(0.7f)
                                    .setText("要支付订单，需要先初始化钱包")
                                    .setPositive("初始化", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            context.startActivity(new Intent(context, MyWalletPasswordActivity.class));
                                        }
                                    })
                                    .configPositive(new ConfigButton() {
                                        @Override
                                        public void onConfig(ButtonParams params) {
                                            params.textColor = 0xFF42ABFE;
                                        }
                                    })
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .show();
                        }
                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops pay results from reaching an activity that has been destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both the back arrow and the system back key route here. A confirm dialog is shown unless
     * payment has succeeded (payStatus 1).
     */
    private void finishThisPage() {
        if(payStatus!=1){
            new CircleDialog.Builder(this)
                    .setWidth(0.7f)
                    .setText("确定放弃购买？")
                    .setPositive("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    })
                    .configPositive(new ConfigButton() {
                        @Override
                        public void onConfig(ButtonParams params) {
                            params.textColor = Color.RED;
                        }
                    })
                    .setNegative("取消",null)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show();
        }else{
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with the same confirmation as the back arrow.
        finishThisPage();
    }

    /**
     * 支付结果回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResultEvent(PayResultEvent event) {
        // Events for other pay scenes are ignored. For this scene, CommonEvent(2) is posted and
        // isPay is set whatever the result code.
        if(null==event || event.getPayScenes()!=6)
            return;
        isPay=true;
        EventBus.getDefault().post(new CommonEvent(2));
        // Result code 0 takes the success branch: the button is relabelled and made unclickable,
        // and payStatus lets back close without asking.
        if(null!=event && event.getPayScenes()==6 && event.getPayResultCode()==0){
            payStatus=1;
            btnPay.setText("支付完成");
            btnPay.setClickable(false);
            new CircleDialog.Builder(this)
                    .setWidth(0.7f)
                    .setTitle("支付成功")
                    .setText("可以在\"我的-我买的\"中查看")
                    .setPositive("查看", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The screen finishes first; checkLogin then runs the callback that
                            // opens the purchase list.
                            finish();
                            LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                                @Override
                                public void callBack() {
                                    context.startActivity(new Intent(context, MyOrderPurchaseActivity.class));
                                }
                            });
                        }
                    })
                    .configPositive(new ConfigButton() {
                        @Override
                        public void onConfig(ButtonParams params) {
                            params.textColor = 0xFF42ABFE;
                        }
                    })
                    .setNegative("返回",new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show();
            notifyServer();
        }else{
            // Non-zero result code: both buttons close the screen, and the positive one also opens
            // the purchase list, where the order can be paid.
            new CircleDialog.Builder(this)
                    .setWidth(0.7f)
                    .setTitle("支付失败")
                    .setText("可以在\"我的-我买的\"继续支付")
                    .setPositive("支付", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                            LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                                @Override
                                public void callBack() {
                                    context.startActivity(new Intent(context, MyOrderPurchaseActivity.class));
                                }
                            });
                        }
                    })
                    .configPositive(new ConfigButton() {
                        @Override
                        public void onConfig(ButtonParams params) {
                            params.textColor = 0xFF42ABFE;
                        }
                    })
                    .setNegative("返回",new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show();
        }

    }

    private void notifyServer() {

    }
}
