/*
 * Lets a logged-in user confirm and pay for one skill-service offer passed in through the intent.
 * On creation the screen fills in the seller's profile and the offer, and it immediately creates
 * an unpaid order of quantity 1 on the server, keeping the returned key in orderId. When the user
 * taps the appointment button, the form is checked, the order is updated with the chosen quantity,
 * time and remark, the user's wallets are fetched, and the payment screen is opened with the first
 * wallet. The payment result comes back through an EventBus event, and it sets isPay, which
 * changes how the button and leaving the page behave.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DateTimePicker;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.market.widget.AmountView;
import net.calralix.wisdomcampus.mine.activity.MyOrderPurchaseActivity;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.PayResultEvent;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.model.wallet.Wallet;
import net.calralix.wisdomcampus.pay.PayComponentActivity;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.GlideCircleTransform;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.MathUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Each of the three server calls signs its request the same way: a millisecond timestamp, the
 * encrypted access token, and an MD5 sign built from the timestamp and the raw token. The order
 * calls also send the encrypted JSON body as "params".
 */
public class SkillServiceConfirmActivity extends BaseActivity {

    /**
     * Intent extra key under which the caller must put a Serializable OmsSku; initViews reads it
     * and every later step depends on it.
     */
    public static final String OMS_SKU_NAME = "SkillServiceConfirmActivity.OMS_SKU_NAME";

    View mainView;
    private PromptDialog promptDialog;

    Context context;

    private CustomTitlebar customTitleBar;
    private ImageView avatar, sex;
    private TextView name, school, title, price, oum, time, amount;
    private EditText phoneNum, message;
    private RelativeLayout viewPhone, viewTime;
    private AmountView viewAmount;
    private TextView appointmentNow;

    private OmsSku omsSku;
    private User host;

    /**
     * Empty until buildOrder's response succeeds; the appointment button refuses to continue while
     * it is still empty, and updateOrder overwrites it with the key the update returns.
     */
    private String orderId = "";
    /**
     * Starts at 1 to match the amount the AmountView is given in clickEvents; it changes only
     * through the amount listener.
     */
    private int quantity = 1;
    /**
     * Set to the unit price in bindData and recomputed on each amount change; updateOrder sends it
     * as the order's total.
     */
    private double totalPrice;
    /**
     * Becomes true only in onPayResultEvent on a successful result for payment scene 1. After
     * that, the button shows an info prompt instead of paying again, and leaving the page skips
     * the abandon-order dialog.
     */
    boolean isPay = false;//是否已经支付，true为已经支付

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must come before any payment can start so the @Subscribe handler receives
        // PayResultEvent; onDestroy removes it.
        EventBus.getDefault().register(this);
        mainView = LayoutInflater.from(this).inflate(R.layout.activity_skill_service_confirm, null);
        setContentView(mainView);
        initViews();
        initEvents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the event bus stops delivering pay results
        // to this finished activity.
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        promptDialog = new PromptDialog(this);
        context = this;

        // The logged-in user at creation time provides the purchaser id for the new order and the
        // phone number shown in the form.
        host = LoginCheck.getLoginedUser();
        Intent intent = getIntent();
        // The offer being bought; bindData returns early when it is absent, but buildOrder and the
        // listeners read it directly.
        omsSku = (OmsSku) intent.getSerializableExtra(OMS_SKU_NAME);

        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);

        avatar = (ImageView) findViewById(R.id.avatar);

        name = (TextView) findViewById(R.id.name);
        sex = (ImageView) findViewById(R.id.sex);
        school = (TextView) findViewById(R.id.school);

        title = (TextView) findViewById(R.id.title);
        price = (TextView) findViewById(R.id.price);
        oum = (TextView) findViewById(R.id.oum);

        viewPhone = (RelativeLayout) findViewById(R.id.view_phone);
        phoneNum = (EditText) findViewById(R.id.phone_num);

        viewTime = (RelativeLayout) findViewById(R.id.view_time);
        time = (TextView) findViewById(R.id.time);

        message = (EditText) findViewById(R.id.message);

        amount = (TextView) findViewById(R.id.amount);
        appointmentNow = (TextView) findViewById(R.id.appointment_now);

        viewAmount = (AmountView) findViewById(R.id.view_amount);

    }

    private void initEvents() {
        // Order matters: bindData sets totalPrice and the labels before the listeners that update
        // them are attached, and the order request then runs in the background.
        bindData();
        clickEvents();
        // Fires as soon as the page opens, so an unpaid order exists even if the user never pays;
        // finishThisPage warns about this when the user leaves.
        buildOrder();//生成订单
    }

    /**
     * 生成未支付的订单
     */
    private void buildOrder() {
        // Millisecond timestamp as a string; it is both sent and folded into the sign, so the two
        // must be built from the same value.
        String timeStamp = "" + new Date().getTime();
        // The token is encrypted and every '%' in the result becomes '-' before it is added as a
        // query parameter; the body in params goes through the same replacement.
        String access_token = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%","-");
        // The sign is computed over the raw, unencrypted token, not the encrypted one that is
        // sent.
        String sign = Md5Code.createMd5Code(timeStamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        // Initial order body, always for quantity 1 at the unit price with a fixed placeholder
        // expected date. The description joins fields with underscores as <name>_1_<unit
        // price>_<uom>_<id>. An empty purchaser id is sent when no user is logged in.
        String params = "{\"moduleId\":229,\"type\":233,\"status\":237,\"purchaserCode\":{\"id\":\"" + (host==null?"":host.getServiceId()) + "\"},\"qty\":1,\"prices\":" + omsSku.getSaleUnitPrice() + ",\"expectionDate\":\"1970-01-01 00:00:00\",\"remark\":\"\",\"description\":\"" + omsSku.getName() + "_1_" + omsSku.getSaleUnitPrice() + "_" + omsSku.getUom() + "_" + omsSku.getId() + "\",\"sourceClient\":" + 1 + ",\"orderDetail\":[{\"sku\":{\"sku\":" + omsSku.getSku() + "},\"lineNumber\":\"00001\",\"status\":237,\"qty\":1,\"price\":" + omsSku.getSaleUnitPrice() + ",\"prices\":" + omsSku.getSaleUnitPrice() + ",\"remark\":\"\",\"commentStatus\":\"0\"}]}";
        Logger.i("生成服务订单params：" + params);
        String paramsValue = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        Logger.i("生成服务订单sign：" + sign);
        Logger.i("生成服务订单timestamp：" + timeStamp);
        String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/orders/skuService/create";
        Logger.i("生成服务订单url：" + url);
        // Sends a GET request with the signed query parameters; the callback methods below run
        // when the response arrives.
        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", access_token)
                .addParams("timestamp", timeStamp)
                .addParams("params", paramsValue)
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        String r = response.body().string();
                        Logger.i(r);
                        // Parses the raw body into a ReturnMsg; the parsed object is what
                        // onResponse receives as o.
                        return new Gson().fromJson(r, ReturnMsg.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        promptDialog.showError("无法生成订单，请稍后重试");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object o, int i) {
                        ReturnMsg returnMsg = (ReturnMsg) o;
                        // On success the server's data field is the order key. On failure nothing
                        // is shown and orderId stays empty, so the appointment button later
                        // reports that the order could not be created.
                        if (returnMsg.success) {
                            orderId = returnMsg.data;
                        }
                    }
                });
    }

    private void bindData() {
        // Without an offer the labels stay empty and totalPrice stays 0.
        if (omsSku == null) return;

        Glide.with(context)
                .load(omsSku.getUser().getAvatarFilePath())
                .transform(new GlideCircleTransform(context))
                .placeholder(R.mipmap.loading)
                .into(avatar);
        // Opening the seller's profile is wrapped in LoginCheck.checkLogin, so the profile screen
        // starts only from its callback.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        Intent intent = new Intent(context, UserProfileActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user_class", omsSku.getUser());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
            }
        });

        name.setText(omsSku.getUser().getAlias());
        // A sex value of exactly 112 shows the male icon; every other value, including unset,
        // shows the female icon.
        if (omsSku.getUser().getSex() == 112) {
            sex.setImageResource(R.mipmap.male);
        } else {
            sex.setImageResource(R.mipmap.female);
        }
        school.setText(omsSku.getUser().getSchoolName());

        title.setText(omsSku.getName());

        price.setText(omsSku.getSaleUnitPrice() + "");
        // The unit-of-measure id is looked up in the local dictionary and its description is shown
        // beside the price.
        oum.setText(DictItemManager.getInstance().queryById(omsSku.getUom()).getDescription());
        // Prefills the phone field from the logged-in user, passed through StringUtils.phoneHide;
        // checkForm later requires this field to be exactly 11 characters.
        phoneNum.setText(StringUtils.phoneHide(host.getMobile()));
        amount.setText(omsSku.getSaleUnitPrice() + "");
        // Starting total for quantity 1; the amount label shows the same value, and pay() later
        // reads that label as the sum to charge.
        totalPrice = omsSku.getSaleUnitPrice().doubleValue();
    }

    private void clickEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finishThisPage();
                }
            }
        });

        // Sets the amount picker's storage limit and its starting value of 1, which matches the
        // quantity field.
        viewAmount.setGoods_storage(10000);
        viewAmount.setAmount(1);
        viewAmount.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
            @Override
            public void onAmountChange(View view, int amount_int) {
                quantity = amount_int;
                // The total comes from MathUtils.mul on the unit price and the new count, and the
                // amount label is rewritten to match. updateOrder and pay() read that label, so it
                // must stay in step with totalPrice.
                totalPrice = MathUtils.mul(omsSku.getSaleUnitPrice(), amount_int);
                amount.setText(totalPrice + "");
            }
        });

        viewTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateTimePicker picker = new DateTimePicker(SkillServiceConfirmActivity.this, 3);
                picker.setCanceledOnTouchOutside(true);
                picker.setUseWeight(true);
                picker.setTopPadding(20);
                //获得当前日期
                int year = DateUtils.getYear(new Date());
                int month = DateUtils.getMonth(new Date());
                int day = DateUtils.getDay(new Date());
                //设置时间的范围
                picker.setDateRangeEnd(2099, 12, 31);
                // Dates before today cannot be picked; the end of the range is a fixed far-future
                // date.
                picker.setDateRangeStart(year, month, day);
                picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
                    @Override
                    public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                        // Stores the pick as year-month-day hour:minute with seconds fixed at 00.
                        // updateOrder sends this text unchanged as expectionDate, and checkForm
                        // only tests that it is not empty.
                        time.setText(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":00");
                    }
                });
                picker.show();
            }
        });

        appointmentNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: already paid, then no order key yet, then an incomplete
                // form. Only when all three pass does the loading prompt appear and the update
                // chain start.
                if (isPay) { //已经支付
                    promptDialog.showInfo("已经支付");
                    return;
                }
                // An empty orderId means buildOrder failed or has not answered yet.
                if (TextUtils.isEmpty(orderId)) {
                    promptDialog.showError("生成订单失败，请稍后重试");
                    return;
                }
                if (checkForm()) {
                    promptDialog.showLoading("进入支付环境");
                    updateOrder();
                } else {
                    promptDialog.showError("请补全表单");
                }
            }
        });
    }

    /**
     * 检查表单是否正确
     *
     * @return true为正确
     */
    private boolean checkForm() {
        // The form passes only if a time was picked and the phone field holds exactly 11
        // characters. The remark may be empty.
        if (TextUtils.isEmpty(time.getText().toString())) {
            return false;
        }
        if (TextUtils.isEmpty(phoneNum.getText().toString())) {
            return false;
        }
        if (phoneNum.getText().toString().length() != 11) {
            return false;
        }
        return true;
    }

    /**
     * 更新订单
     */
    private void updateOrder() {
        String timeStamp = "" + new Date().getTime();
        String access_token = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%","-");
        String sign = Md5Code.createMd5Code(timeStamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        // Update body for the order held in orderId. The remark goes through Gson.toJson, so it is
        // inserted as a quoted, escaped JSON string, while the other text fields are joined in
        // raw. The description follows the same <name>_<qty>_<unit price>_<uom>_<id> pattern; for
        // example, a quantity of 3 gives <name>_3_<unit price>_<uom>_<id>. The detail line's price
        // is taken from the amount label's text.
        String params = "{\"orderKey\":\"" + orderId + "\",\"qty\":" + quantity + ",\"prices\":" + totalPrice + ",\"expectionDate\":\"" + time.getText().toString() + "\",\"remark\":" + new Gson().toJson(message.getText().toString()) + ",\"description\":\"" + omsSku.getName() + "_" + quantity + "_" + omsSku.getSaleUnitPrice() + "_" + omsSku.getUom() + "_" + omsSku.getId() + "\",\"orderDetail\":[{\"sku\":{\"sku\":" + omsSku.getSku() + "},\"qty\":" + quantity + ",\"price\":" + amount.getText().toString() + ",\"prices\":" + totalPrice + "}]}";
        Logger.i("更新服务订单params：" + params);
        String paramsValue = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        Logger.i("更新服务订单sign：" + sign);
        Logger.i("更新服务订单timestamp：" + timeStamp);
        String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/orders/skuService/update";
        Logger.i("更新服务订单url：" + url);
        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", access_token)
                .addParams("timestamp", timeStamp)
                .addParams("params", paramsValue)
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        String r = response.body().string();
                        Logger.i(r);
                        return new Gson().fromJson(r, ReturnMsg.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        promptDialog.showError("无法更新订单，请稍后重试");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object o, int i) {
                        ReturnMsg returnMsg = (ReturnMsg) o;
                        // Unlike buildOrder, this checks for a null result. Any failure shows an
                        // error and stops the chain before payment.
                        if (returnMsg != null && returnMsg.success) {
                            // The key returned by the update replaces the old one, and it is this
                            // key that pay() hands to the payment screen.
                            orderId = returnMsg.data;
                            pay();
                        } else {
                            promptDialog.showError("无法更新订单，请稍后重试");
                        }
                    }
                });
    }

    /**
     * 通过支付控件进行支付
     */
    private void pay() {
        User user = LoginCheck.getLoginedUser();
        if (user == null) {
            promptDialog.showError("没有登录");
            return;
        }

        // The wallet query puts a JSON filter into the URL path; the PARAM1 marker is replaced
        // with the current user's service id on the next line.
        String url = "http://203.0.113.10/zhxyomsserver/core/Wallet/list/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}";
        url = url.replace("PARAM1", user.getServiceId());
        String timeStamp = "" + new Date().getTime();
        String access_token = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%","-");
        String sign = Md5Code.createMd5Code(timeStamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        Logger.i("请求钱包URL：" + url + "?sign=" + sign + "&timestamp=" + timeStamp);
        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", access_token)
                .addParams("timestamp", timeStamp)
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback() {

                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        String r = response.body().string();
                        Logger.i("请求钱包返回值" + r);
                        Gson gson = new Gson();
                        // The wallet endpoint answers with a JSON array, so a TypeToken is needed
                        // for Gson to build an ArrayList<Wallet>.
                        Type type = new TypeToken<ArrayList<Wallet>>() {
                        }.getType();
                        return gson.fromJson(r, type);
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        promptDialog.showError("无法进入钱包，请稍后重试！");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object o, int i) {
                        ArrayList<Wallet> wallets = (ArrayList<Wallet>) o;
                        // Closes the loading prompt shown by the appointment button once the
                        // wallet answer has arrived, whatever it contains.
                        promptDialog.dismiss();
                        // With at least one wallet, the first one goes to the payment screen
                        // together with the amount label text, the order key and payment scene 1.
                        // onPayResultEvent checks for that same scene number.
                        if (wallets != null && wallets.size() > 0) {
                            Intent intent = new Intent(context, PayComponentActivity.class);
                            intent.putExtra("PayComponentActivity.PAY_AMOUNT", amount.getText().toString().trim());
                            intent.putExtra("PayComponentActivity.PAY_ORDER_KEY", orderId);
                            intent.putExtra("PayComponentActivity.PAY_SCENES", 1);
                            intent.putExtra("PayComponentActivity.WALLET", (Serializable) wallets.get(0));
                            startActivity(intent);
                        } else {
                            //要发布服务，需要先初始化钱包
                            new CircleDialog.Builder(SkillServiceConfirmActivity.this)
                                    .setWidth(0.7f)
                                    .setTitle("提示")
                                    .setText("要发布服务，需要先初始化钱包")
                                    .setPositive("初始化", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(new Intent(context, MyWalletPasswordActivity.class));
                                        }
                                    })
                                    .configPositive(new ConfigButton() {
                                        @Override
                                        public void onConfig(ButtonParams params) {
                                            params.textColor = Color.parseColor("#42ABFE");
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through finishThisPage, so an unpaid order triggers the
        // confirmation dialog instead of closing the page at once; every other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThisPage();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    private void finishThisPage() {
        // Hides the soft keyboard attached to the remark field before the page closes or the
        // dialog appears.
        KeyBoardUtils.closeKeybord(message, context);
        if (isPay) { //已经支付
            finish();
        } else { //还没支付要订单已经生成，给取消的机会
            // The confirmation dialog cannot be dismissed by tapping outside or with back. The
            // positive button finishes the page, and the negative button does nothing, so the user
            // stays on the page.
            new CircleDialog.Builder(SkillServiceConfirmActivity.this)
                    .setWidth(0.7f)
                    .setTitle("提示")
                    .setText("订单已经创建，确定放弃购买？")
                    .setPositive("去意已决", new View.OnClickListener() {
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
                    .setNegative("在想想", null)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show();
        }
    }

    /**
     * 付款回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResultEvent(final PayResultEvent event) {
        // Runs on the main thread. Only scene 1 with result code 0 counts as success; any other
        // event, including one for a different scene, shows the failure dialog.
        if (event != null && event.getPayScenes() == 1 && event.getPayResultCode() == 0) {
            appointmentNow.setText("支付完成");
            // Setting this flag makes later taps show the already-paid prompt and lets back close
            // the page without the abandon dialog.
            isPay = true;
            new CircleDialog.Builder(this)
                    .setWidth(0.7f)
                    .setTitle("支付成功")
                    .setText("支付成功,可以在\"我的订单\"查看。")
                    .setPositive("查看", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The page is finished first, and the order list is then opened
                            // through checkLogin using this activity as the context.
                            finish();
                            LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                                @Override
                                public void callBack() {
                                    startActivity(new Intent(context, MyOrderPurchaseActivity.class));
                                }
                            });
                        }
                    })
                    .configPositive(new ConfigButton() {
                        @Override
                        public void onConfig(ButtonParams params) {
                            params.textColor = Color.parseColor("#42ABFE");
                        }
                    })
                    .setNegative("返回", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show();
        } else {
            // The failure dialog offers the same route to the purchase order list, where the order
            // can still be paid, or plain closing of the page.
            new CircleDialog.Builder(this)
                    .setWidth(0.7f)
                    .setTitle("支付失败")
                    .setText("可以在\"我的订单\"中继续支付")
                    .setPositive("支付", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                            LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                                @Override
                                public void callBack() {
                                    startActivity(new Intent(context, MyOrderPurchaseActivity.class));
                                }
                            });
                        }
                    })
                    .configPositive(new ConfigButton() {
                        @Override
                        public void onConfig(ButtonParams params) {
                            params.textColor = Color.parseColor("#42ABFE");
                        }
                    })
                    .setNegative("返回", new View.OnClickListener() {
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

}
