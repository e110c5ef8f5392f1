/*
 * Shows a courier-pickup delivery order built from the extras of the starting Intent, asks the
 * server for the carriage price, creates the order and then hands payment to PayComponentActivity.
 * onCreate registers with EventBus, binds views, reads the extras and then fills the screen and
 * starts the price request, in that order because initEvents reads the fields initParams sets. The
 * single pay button walks a staged path: it is blocked until loadWeight succeeds, its first use
 * calls buildOrder to get orderKey, and later uses call pay, which looks up the user's wallet
 * first. The payment outcome returns as a PayResultEvent that updates payStatus and isPay, and
 * finishThisPage reads payStatus to decide whether to confirm leaving. Every request carries a
 * millisecond timestamp, an MD5 sign over timestamp, raw access token and a fixed key, and an
 * encrypted token and payload with '%' replaced by '-'.
 */
package net.calralix.wisdomcampus.market2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.activity.MyWalletPasswordActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.mine.activity.MyOrderPurchaseActivity;
import net.calralix.wisdomcampus.model.Address;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.CommonEvent;
import net.calralix.wisdomcampus.model.event.PayResultEvent;
import net.calralix.wisdomcampus.model.market.CarriageTime;
import net.calralix.wisdomcampus.model.market.SchoolExpressAddress;
import net.calralix.wisdomcampus.model.wallet.Wallet;
import net.calralix.wisdomcampus.pay.PayComponentActivity;
import net.calralix.wisdomcampus.utils.DateUtils;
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

/**
 * The caller must pass M_ADDRESS, M_LOCATION and M_WEIGHT, and a user must be logged in, because
 * initEvents, loadWeight and buildOrder dereference these values without checks.
 */
public class DeliveryOrderActivity extends BaseActivity {

    private Button btnPay;
    private ImageView ivBack;
    private TextView tvReceiver;      //收货人
    private TextView tvMobile;        //收货人电话
    private TextView tvAddress;       //收货地址
    private TextView tvTimeHint;      //期望时间-时间
    private TextView tvAddrHint;      //取件位置-地址
    private TextView tvCompanyHint;   //取件公司
    private TextView tvWeightHint;    // 重量
    private TextView tvNoteHint;      //   备注
    private TextView tvSettlementHint; // 结算

    /**
     * Becomes 1 only in onPayResultEvent on a successful result; finishThisPage skips the abandon
     * prompt once it is 1.
     */
    private int payStatus = 0; //支付状态，0未支付，1支付完成


    //参数
    private Address mAddress;
    private String mCompany;
    private String mGoodAddr;
    /**
     * Weight range text; loadWeight sends only the part before the first '-', so "1-3" sends 1,
     * while the full text is shown and put into the order remark.
     */
    private String mWeight;
    private String mNote;
    /**
     * Pickup point; its latitude and longitude feed the price request and its name becomes
     * errandsOriginsAddress in the order.
     */
    private SchoolExpressAddress expressAddress;
    /**
     * Optional; when null the time hint falls back to a fixed text.
     */
    private CarriageTime carriageTime;


    Context context;
    private User user;

    /**
     * Price from loadWeight; null until a successful response, then used as the order price, the
     * order total and the pay amount.
     */
    BigDecimal totalPrice;

    /**
     * Gate for the pay button; true only after a price response that passes every success check.
     */
    private boolean loadWeightFinish = false;
    /**
     * Text toasted on blocked pay clicks; replaced by the server message or a failure text as the
     * price request completes.
     */
    private String msg = "等待运费加载完成...";
    PromptDialog promptDialog;
    /**
     * Set by any pay result event for scene 7, success or not; after that pay clicks are ignored.
     */
    private boolean isPay = false;
    /**
     * Order number returned by buildOrder; once non-null, pay clicks go straight to pay, so a
     * retried payment reuses this order instead of creating another.
     */
    String orderKey;
    /**
     * Built once in initParams and left empty when no address was passed; shown on screen and sent
     * as consigneeAddress.
     */
    String selectedAddressStr = "";


    /**
     * Extra keys read in initParams; M_ADDRESS, M_LOCATION and M_TIME carry Serializable objects,
     * the rest carry strings.
     */
    public final static String M_ADDRESS = "M_ADDRESS";
    public final static String M_COMPANY = "M_COMPANY";
    public final static String M_GOOD_ADDR = "M_GOOD_ADDR";
    public final static String M_WEIGHT = "M_WEIGHT";
    public final static String M_NOTE = "M_NOTE";
    public final static String M_LOCATION = "M_LOCATION";
    public final static String M_TIME = "M_TIME";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; the class declares a @Subscribe method, which
        // EventBus needs for register to succeed.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_delivery_order);
        initViews();
        // Must run before initEvents, which reads mAddress, expressAddress, promptDialog and the
        // other fields set here.
        initParams();
        initEvents();
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvReceiver = (TextView) findViewById(R.id.tv_receiver);
        tvMobile = (TextView) findViewById(R.id.tv_mobile);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvTimeHint = (TextView) findViewById(R.id.tv_time_hint);
        tvAddrHint = (TextView) findViewById(R.id.tv_addr_hint);
        tvCompanyHint = (TextView) findViewById(R.id.tv_company_hint);
        tvWeightHint = (TextView) findViewById(R.id.tv_weight_hint);
        tvNoteHint = (TextView) findViewById(R.id.tv_note_hint);
        tvSettlementHint = (TextView) findViewById(R.id.tv_settlement_hint);
        btnPay = (Button) findViewById(R.id.btn_pay);
    }

    /**
     * 初始化参数
     */
    private void initParams() {
        context = DeliveryOrderActivity.this;
        // May be null; pay checks it, while loadWeight reads the school id from it directly.
        user = LoginCheck.getLoginedUser();
        payStatus = 0;
        // Created here so initEvents can show it before the price request starts.
        promptDialog = new PromptDialog(DeliveryOrderActivity.this);
        Intent intent = getIntent();
        mAddress = (Address) intent.getSerializableExtra(M_ADDRESS);
        if(mAddress!=null){
            // A sex value of 113 picks the first label and any other value the second; the address
            // parts follow the parenthesised label joined with no separators.
            selectedAddressStr = "(" + (mAddress.getSex() == 113 ? "女生" : "男生") + ")"
                    + mAddress.getProvince() + mAddress.getCity()
                    + mAddress.getCounty()
                    + mAddress.getStreet()
                    + mAddress.getAddress();
        }
        mCompany = intent.getStringExtra(M_COMPANY);
        mGoodAddr = intent.getStringExtra(M_GOOD_ADDR);
        mWeight = intent.getStringExtra(M_WEIGHT);
        mNote = intent.getStringExtra(M_NOTE);
        expressAddress = (SchoolExpressAddress) intent.getSerializableExtra(M_LOCATION);
        carriageTime = (CarriageTime)intent.getSerializableExtra(M_TIME);



    }

    private void initEvents() {
        // Stays up until a loadWeight callback dismisses it, on success or on failure.
        promptDialog.showLoading("计算运费...");
        TextParser textParser = new TextParser();
        // Label and value are appended with different sizes and colours, then applied to the view
        // by parse.
        textParser.append("收货人：", 12, getResources().getColor(R.color.font_color_light));
        textParser.append(mAddress.getName(), 15, getResources().getColor(R.color.normal_font_color));
        textParser.parse(tvReceiver);

        // The contact number is shown only after passing through StringUtils.phoneHide.
        tvMobile.setText(StringUtils.phoneHide(mAddress.getContact()));

        TextParser textParser2 = new TextParser();
        textParser2.append("收货地址：", 12, getResources().getColor(R.color.font_color_light));
        textParser2.append(selectedAddressStr, 15, getResources().getColor(R.color.normal_font_color));
        textParser2.parse(tvAddress);

        tvTimeHint.setTextColor(context.getResources().getColor(R.color.red));
        // A missing CarriageTime falls back to a fixed description; either text is wrapped in the
        // same format string.
        String timeHint =  carriageTime!=null?carriageTime.getCarriageTimeDescription():"预计今天晚些时候送达";
        tvTimeHint.setText(String.format("你的快递%s", timeHint));

        tvCompanyHint.setText(mCompany);
        tvAddrHint.setText(expressAddress.getAddressName());
        tvWeightHint.setText(mWeight);
        // buildOrder later reads the remark back from this view rather than from mNote.
        if (!StringUtils.isNullOrEmpty(mNote)) {
            tvNoteHint.setText(mNote);
        }

        //返回按钮的监听
        ivBack.setOnClickListener(view -> {
            finishThisPage();
        });

        //支付按钮的监听
        btnPay.setOnClickListener(v -> {
            // Checks run in order: price not loaded, payment already reported, order already
            // created, otherwise create the order.
            if(!loadWeightFinish){
                ToastUtils.makeToast(context, msg);
                return;
            }
            // isPay is set only by onPayResultEvent, so the button goes silent after a result
            // arrives.
            if(isPay){
                return;
            }
            // An order exists from an earlier click, so only the payment step is repeated.
            if(orderKey != null){
                pay();
                return;
            }
            buildOrder();
        });


        // Started last so the listeners and loading dialog are in place before any response.
        loadWeight();

    }


    private void loadWeight() {

        // Same millisecond timestamp goes into the sign and the timestamp parameter, so both must
        // use this one value.
        String timestamp = "" + System.currentTimeMillis();
        // The token is encrypted and '%' turned into '-', the same transformation applied to
        // params.
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        // The sign hashes the raw token, not the encrypted one sent as accessToken.
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_KEY");
        // JSON built by hand with numbers unquoted; with mWeight "1-3" the weight field is 1, and
        // a weight text holding no digits before '-' would make invalid JSON.
        String s1 = "{\"originsLocation\":{\"lat\":" + expressAddress.getLatitude() + ",\"lng\":" + expressAddress.getLongitude() + ",\"precise\": 1},"
                + "\"destinationsBuildingId\":" + mAddress.getBuildingId() + ", \"weight\":" + mWeight.split("-")[0] + ", \"schoolId\":" + user.getSchoolId() + "}";
        Logger.i("未加密params："+s1);
        // Payload encrypted, then '%' replaced by '-' before it is sent as a query parameter.
        String params = PasswordEncryptor.encrypt(s1).replaceAll("%", "-");

        String url = "http://203.0.113.1/zhxyomsserver/zhxyoms/errands/takeGoods/getPrice";
        Logger.i("加载运费url："+url+"?sign="+sign+"&timestamp="+timestamp+"&params="+params);
        // GET request carrying sign, token, timestamp and encrypted params as query parameters.
        OkHttpUtils.get().url(url)
                .addParams("sign",sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp",timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // The body is trimmed before parsing.
                        String s = response.body().string().trim();
                        Logger.i("加载运费返回值:" + s);
                        Gson gson = new Gson();
                        // The TypeToken keeps the generic type so the data field is parsed as a
                        // BigDecimal.
                        ReturnModel<BigDecimal> returnModel = gson.fromJson(s, new TypeToken<ReturnModel<BigDecimal>>() {
                        }.getType());
                        return returnModel;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        // Loading is dismissed before the retry dialog; retry shows it again and
                        // calls loadWeight anew, while cancel leaves loadWeightFinish false so pay
                        // clicks toast this failure text.
                        promptDialog.dismiss();
                        msg = "运费加载失败，请稍后重试！";
                        new CircleDialog.Builder(DeliveryOrderActivity.this)
                                .setWidth(0.7f)
                                .setText(msg)
                                .setPositive("重试", view -> {
                                    promptDialog.showLoading("计算运费...");
                                    loadWeight();
                                })
                                .configPositive(new ConfigButton() {
                                    @Override
                                    public void onConfig(ButtonParams params) {
                                        // Colour is ARGB with full alpha.
                                        params.textColor = 0xff42abfe;
                                    }
                                })
                                .setNegative("取消", null)
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .show();
                    }

                    @Override
                    public void onResponse(Object response, int id) {

                        ReturnModel<BigDecimal> returnModel = (ReturnModel<BigDecimal>) response;
                        if (returnModel != null) {
                            // msg takes the server message even on success, so a later blocked
                            // click would show it.
                            msg = returnModel.getMsg();
                        }
                        // Fails when the model is null, status is not 200 or the success flag is
                        // false; all three must pass.
                        if (returnModel==null||returnModel.getStatus()!=200|| !returnModel.isSuccess()) {
                            loadWeightFinish = false;
                            ToastUtils.makeToast(context, msg);
                        }else{
                            loadWeightFinish = true;
                            totalPrice = returnModel.getData();
                            // The BigDecimal text is shown after a currency sign, for example 3.50
                            // becomes "￥ 3.50".
                            tvSettlementHint.setText("￥ "+String.valueOf(totalPrice));
                        }
                        promptDialog.dismiss();
                    }
                });
    }


    /**
     * 付款
     */
    final void pay(){

        // Loading is shown before the login check; showError replaces it when user is null.
        promptDialog.showLoading("进入支付环境");
        if (user == null) {
            promptDialog.showError("没有登录");
            return;
        }
        String walletUrl = "http://203.0.113.1/zhxyomsserver/core/Wallet/list/SelfDefinedSearch/";
        String filterJson = "{\"and_=_userId\":\"PARAM1\"}";
        // The filter JSON goes into the URL path with the user's service id, so service id abc
        // gives {"and_=_userId":"abc"} appended to the path.
        filterJson = filterJson.replace("PARAM1", user.getServiceId());
        walletUrl = walletUrl + filterJson;
        // Same millisecond clock as System.currentTimeMillis, used for the sign and timestamp
        // parameter.
        String timestamp = "" + new Date().getTime();
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_KEY");

        Logger.i("请求钱包URL：" + walletUrl + "?sign=" + sign + "&timestamp=" + timestamp);
        OkHttpUtils.get().url(walletUrl)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // The body is parsed as a JSON array of Wallet objects.
                        String s = response.body().string();
                        Logger.i("请求钱包返回值" + s);
                        Gson gson = new Gson();
                        List<Wallet> returnModel = gson.fromJson(s, new TypeToken<ArrayList<Wallet>>() {
                        }.getType());
                        return returnModel;
                    }

                    @Override
                    public void onError(final Call call, final Exception e, int id) {
                        promptDialog.showError("网络错误，请稍后重试！");
                        e.printStackTrace();
                    }


                    @Override
                    public void onResponse(Object response, int id) {
                        final List<Wallet> returnModel = (List<Wallet>) response;
                        promptDialog.dismiss();
                        // Only the first wallet is passed on; a null or empty list leads to the
                        // wallet setup dialog instead.
                        if (returnModel != null && returnModel.size()>0) {
                            Intent intent = new Intent(context, PayComponentActivity.class);
                            // Extras use literal keys; the amount is totalPrice as text and scene
                            // 7 is the value onPayResultEvent filters on.
                            intent.putExtra("PayComponentActivity.PAY_AMOUNT", "" + String.valueOf(totalPrice));
                            intent.putExtra("PayComponentActivity.PAY_ORDER_KEY", orderKey);
                            intent.putExtra("PayComponentActivity.PAY_SCENES", 7);
                            intent.putExtra("PayComponentActivity.WALLET", (Serializable) returnModel.get(0));
                            context.startActivity(intent);
                        } else {
                            // Offers only the setup button and is not cancelable, so it closes
                            // only by opening MyWalletPasswordActivity.
                            new CircleDialog.Builder(DeliveryOrderActivity.this)
                                    .setWidth(0.7f)
                                    .setText("要支付订单，需要先初始化钱包")
                                    .setPositive("初始化", view -> {
                                        context.startActivity(new Intent(context, MyWalletPasswordActivity.class));
                                    })
                                    .configPositive(new ConfigButton() {
                                        @Override
                                        public void onConfig(ButtonParams params) {
                                            params.textColor = 0xff42abfe;
                                        }
                                    })
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .show();

                        }
                    }
                });
    }


    /**
     * 调用下单接口，得到订单号
     */
    private void buildOrder(){

        // Dismissed immediately in both callbacks before a result dialog is shown.
        promptDialog.showLoading("请求中...");
        String timestamp = "" + System.currentTimeMillis();
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%","-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_KEY");

        String buildOrderUrl = "http://203.0.113.1/zhxyomsserver/zhxyoms/orders/skuService/create";

        // Remark is the company in parentheses, then the note passed through
        // StringUtils.converntReturn, then the weight text in parentheses.
        String commnet = "(" + mCompany + ")"
                +StringUtils.converntReturn( tvNoteHint.getText().toString().trim())
                + "(" + mWeight + ")";

        // One order line with fixed sku, line number, status and quantity; price and prices are
        // both totalPrice and the remark is JSON-escaped.
        String detail = "{" +
                "\"sku\":{\"sku\":\"1000000004\"}," +
                "\"lineNumber\":\"00001\"," +
                "\"status\":237," +
                "\"qty\":1," +
                "\"price\":"+totalPrice+"," +
                "\"prices\":"+totalPrice+"," +
                "\"remark\":"+jsonString(commnet)+"," +
                "\"commentStatus\":\"0\"" +
                "},";
        String orderDetail = "";
        orderDetail = orderDetail + detail;
        // Drops the trailing comma left by the detail text, so "{...}," becomes "{...}" and the
        // array holds one element.
        orderDetail = orderDetail.substring(0, orderDetail.length() - 1);
        // Only the time of day is sent, for example 14:05:09.
        String currentDate =  DateUtils.dateToString(new Date(),"HH:mm:ss");
        String address = selectedAddressStr;
        String name = mAddress.getName();
        String phone = mAddress.getContact();
        long buildingId = mAddress.getBuildingId();

        // String fields go through jsonString so quotes and backslashes are escaped; numeric
        // fields and totalPrice are appended unquoted.
        StringBuilder params = new StringBuilder("{");
        params.append("\"moduleId\":").append(231).append(",")
                .append("\"type\":").append(410).append(",")
                .append("\"status\":").append(237).append(",")
                .append("\"purchaserCode\":{\"id\":").append(jsonString(user==null?"":user.getServiceId())).append("},")
                .append("\"storerCode\":{\"id\":\"").append("4028801f620d179901624cdf990b0022").append("\"},")
                .append("\"qty\":1,")
                .append("\"prices\":").append(totalPrice).append(",")
                .append("\"expectionDate\":\"").append(currentDate).append("\",") //下单时间
                .append("\"description\":\"\",")
                .append("\"consigneeAddress\":").append(jsonString(address)).append(",")//送达地址
                .append("\"consigneeBuildingsId\":").append(buildingId).append(",") //建筑id
                .append("\"consigneeName\":").append(jsonString(name)).append(",") //收货人
                .append("\"consigneePhone\":").append(jsonString(phone)).append(",")
                .append("\"errandsOriginsAddress\":").append(jsonString(expressAddress.getAddressName())).append(",") //取件地址
                .append("\"remark\":").append(jsonString(commnet)).append(",")
                .append("\"sourceClient\":").append(1).append(",")
                .append("\"orderDetail\":[").append(orderDetail).append("]")
                .append("}");

        String s = params.toString();
        Logger.i("下单params："+s);
        // Same encrypt-and-replace step as the price request.
        String encryptParams = PasswordEncryptor.encrypt(s).replaceAll("%", "-");
        Logger.i("下单url："+buildOrderUrl+"?sign="+sign+"&timestamp="+timestamp+"&params="+encryptParams);

        //提交下单请求
        OkHttpUtils.get().url(buildOrderUrl)
                .addParams("sign",sign)
                .addParams("accessToken",accessToken)
                .addParams("timestamp",timestamp)
                .addParams("params",encryptParams)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String s = response.body().string();
                        Logger.i(s);
                        Gson gson = new Gson();
                        // Parsed as a raw ReturnModel, so data is read back only through toString
                        // below.
                        ReturnModel returnModel = gson.fromJson(s, ReturnModel.class);
                        return returnModel;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        // dismissImmediately is used so the failure dialog is not overlapped by
                        // the loading dialog.
                        promptDialog.dismissImmediately();
                        new CircleDialog.Builder(DeliveryOrderActivity.this)
                                .setWidth(0.7f)
                                .setTitle("下单失败")
                                .setText("服务器开小差了，请稍后重试！")
                                .setPositive("确定", null)
                                .configPositive(new ConfigButton() {
                                    @Override
                                    public void onConfig(ButtonParams params) {
                                        params.textColor = 0xff42abfe;
                                    }
                                }).setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .show();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnModel returnModel = (ReturnModel) response;
                        promptDialog.dismissImmediately();
                        if(returnModel.isSuccess()){
                            // Stored before the dialog so a later pay click reuses this order even
                            // if payment is not started from here.
                            orderKey = returnModel.getData().toString(); //返回的data就是订单号
                            new CircleDialog.Builder(DeliveryOrderActivity.this)
                                    .setWidth(0.7f)
                                    .setTitle("下单成功")
                                    .setText("订单号：" + orderKey)
                                    .setPositive("去支付", view -> {
                                        // The dialog cannot be cancelled, so this button is its
                                        // only exit and always leads into pay.
                                        pay();
                                    })
                                    .configPositive(new ConfigButton() {
                                        @Override
                                        public void onConfig(ButtonParams params) {
                                            params.textColor = 0xff42abfe;
                                        }
                                    }).setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .show();
                        }else{

                            // Shows the server message; orderKey stays null, so the next click
                            // tries to create the order again.
                            new CircleDialog.Builder(DeliveryOrderActivity.this)
                                    .setWidth(0.7f)
                                    .setTitle("下单失败")
                                    .setText(returnModel.getMsg())
                                    .setPositive("确定", null)
                                    .configPositive(new ConfigButton() {
                                        @Override
                                        public void onConfig(ButtonParams params) {
                                            params.textColor = 0xff42abfe;
                                        }
                                    }).setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .show();
                        }
                    }
                } );
    }



    /**
     * 点击返回和手机返回键调用此函数
     */
    private void finishThisPage() {
        //当还没有支付的时候询问
        if (payStatus != 1) {
            // Asked only while payStatus is not 1; confirming finishes the screen.
            new CircleDialog.Builder(this)
                    .setWidth(0.7f)
                    .setText("确定放弃购买？")
                    .setPositive("确定", view -> {
                        finish();
                    })
                    .configPositive(new ConfigButton() {
                        @Override
                        public void onConfig(ButtonParams params) {
                            // Positive button is drawn in red, unlike the blue used in the other
                            // dialogs.
                            params.textColor = 0xffff0000;
                        }
                    })
                    .setNegative("取消", null)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show();
        } else {
            finish();
        }
    }

    /**
     * 监听支付结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResultEvent(PayResultEvent payResultEvent) {
        // Ignores results for any scene other than 7, the value this class sends to
        // PayComponentActivity.
        if (payResultEvent == null || payResultEvent.getPayScenes() != 7) return;

        // Set before branching, so failure also blocks later pay clicks.
        isPay = true;

        // Posted for every scene-7 result, success or failure, before the outcome is checked.
        EventBus.getDefault().post(new CommonEvent(3));
        // Result code 0 counts as success; any other code takes the failure branch.
        if (payResultEvent != null && payResultEvent.getPayScenes() == 7  && payResultEvent.getPayResultCode() == 0) {
            payStatus = 1;
            btnPay.setText("支付完成");
            // Disabling clicks works with isPay, which also makes the listener return early.
            btnPay.setClickable(false);
            new CircleDialog.Builder(this)
                    .setWidth(0.7f)
                    .setTitle("支付成功")
                    .setText("可以在\"我的-我买的\"中查看")
                    .setPositive("查看", view -> {
                        // The screen closes first, then LoginCheck.checkLogin runs the opening of
                        // MyOrderPurchaseActivity.
                        finish();
                        LoginCheck.checkLogin(context, () -> {
                            startActivity(new Intent(context, MyOrderPurchaseActivity.class));
                        });

                    })
                    .configPositive(new ConfigButton() {
                        @Override
                        public void onConfig(ButtonParams params) {
                            params.textColor = 0xff42abfe;
                        }
                    })
                    .setNegative("返回", view -> {
                        finish();
                    })
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show();

            // Called after the success dialog is shown; not reached on the failure branch.
            notifyServer();

        } else  {
            //支付失败的处理
            new CircleDialog.Builder(this)
                    .setWidth(0.7f)
                    .setTitle("支付失败")
                    .setText("可以在\"我的-我买的\"继续支付")
                    .setPositive("支付", view -> {
                        // Failure also points to the purchase list, where the order can be paid
                        // later.
                        finish();
                        LoginCheck.checkLogin(context, () -> {
                            startActivity(new Intent(context, MyOrderPurchaseActivity.class));
                        });
                    })
                    .configPositive(new ConfigButton() {
                        @Override
                        public void onConfig(ButtonParams params) {
                            params.textColor = 0xff42abfe;
                        }
                    })
                    .setNegative("返回", view -> {
                        finish();
                    })
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops pay result events from reaching a destroyed screen.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onBackPressed() {
        // The back key goes through the same confirm-before-leaving path as the back icon.
        finishThisPage();
    }


    private void notifyServer() {
    }

    /**
     * Produces a quoted JSON string literal: a"b becomes "a\"b"; a null value becomes the quoted
     * text null.
     */
    private static String jsonString(String value) {
        return new Gson().toJson(String.valueOf(value));
    }


}
