/*
 * Shows a booking screen for one shop's cart items and submits them as an appointment order. The
 * screen is filled from a CartShopModel passed in the launching intent and from the logged-in
 * user, and onCreate must bind views, then load that state, then wire listeners. Submitting checks
 * the contact fields and builds a JSON order by string concatenation. The JSON is encrypted,
 * signed and sent with OkHttpUtils, and on success a CartSkuEvent carrying the booked items is
 * posted. The shop can also be messaged through ChatActivity, or phoned after a CALL_PHONE
 * permission round trip through MPermissions and CartAppointmentActivity$$PermissionProxy.
 */
package net.calralix.wisdomcampus.market2.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import cn.qqtheme.framework.picker.DateTimePicker;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.chatting.ChatActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.market2.adapter.CartSettlementAdapter;
import net.calralix.wisdomcampus.market2.model.CartShopModel;
import net.calralix.wisdomcampus.mine.activity.MyAppointmentActivity;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.CartSkuEvent;
import net.calralix.wisdomcampus.model.market.BuyerCartSku;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;
import net.calralix.wisdomcampus.views.DisabledScrollListView;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class CartAppointmentActivity extends BaseActivity{

    /**
     * Intent extra key under which the caller must put the CartShopModel; initParams reads it with
     * no null check, so launching without it fails at getTotal().
     */
    public static final String SHOP_MODEL = "CartAppointmentActivity.SHOP_MODEL";
    /**
     * Request code for the CALL_PHONE request; it must stay equal to the literal 1 that
     * CartAppointmentActivity$$PermissionProxy compares against, or grants and denials stop being
     * routed to this activity.
     */
    private static final int PERMISSION_CODE = 1;

    Context context;

    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.tv_shop_name)
    TextView tvShopName;
    @BindView(R.id.list_view)
    DisabledScrollListView listView;
    @BindView(R.id.tv_sub_total)
    TextView tvSubTotal;
    @BindView(R.id.tv_shop_address)
    TextView tvShopAddress;
    @BindView(R.id.tv_user_name_value)
    EditText tvUserName;
    @BindView(R.id.tv_user_phone_value)
    EditText tvUserPhone;
    @BindView(R.id.tv_time_value)
    TextView tvTime;
    @BindView(R.id.et_note)
    EditText etNote;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;
    @BindView(R.id.rl_msg)
    RelativeLayout rlMsg;
    @BindView(R.id.rl_phone)
    RelativeLayout rlPhone;
    @BindView(R.id.rl_time)
    RelativeLayout rlTime;
    @BindView(R.id.rl_shop_info)
    RelativeLayout rlShopInfo;

    /**
     * Order total read once from shopModel.getTotal(); it is shown as the subtotal and sent as
     * both prices and payPrice.
     */
    private BigDecimal actuallyPrice;
    private User user;
    /**
     * Items of one shop being booked; the header, item list, chat, phone call and order body all
     * read from it.
     */
    CartShopModel shopModel;

    /**
     * Loading indicator shown while the booking request is in flight and dismissed in both the
     * error and response callbacks.
     */
    PromptDialog promptDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_appointment);
        // Binding must come before initEvents, which touches every @BindView field.
        ButterKnife.bind(this);

        // initParams fills context, shopModel and user, which initEvents reads, so these two calls
        // cannot be swapped.
        initParams();
        initEvents();
    }

    private void initParams() {
        context = this;
        shopModel = (CartShopModel) getIntent().getSerializableExtra(SHOP_MODEL);
        actuallyPrice = shopModel.getTotal();
        // initEvents reads this user's name and mobile with no null check, so the screen expects a
        // logged-in user.
        user = LoginCheck.getLoginedUser();

        promptDialog = new PromptDialog(this);
    }

    private void initEvents() {
        // Only the left icon is handled, and it goes through the same leave confirmation as the
        // back key.
        customTitleBar.setAction(view -> {
            if (view.getId() == R.id.iv_left) {
                finishThisPage();
            }
        });

        CartSettlementAdapter adapter = new CartSettlementAdapter(context, shopModel.getSkuList());
        listView.setAdapter(adapter);

        // A shop id above 1 shows the header with shop name and icon; an id of 1 or less hides the
        // whole header.
        if (shopModel.getShopId() > 1) {
            tvShopName.setText(shopModel.getShopName());
            Glide.with(context).load(shopModel.getShopIcon()).into(ivAvatar);
            rlShopInfo.setVisibility(View.VISIBLE);
        } else {
            rlShopInfo.setVisibility(View.GONE);
        }

        // The subtotal is three styled segments: a total of 37.50 shows as "小计：￥37.50", with the
        // label and currency sign at size 12 and the amount at 16.
        TextParser parser = new TextParser();
        parser.append("小计：", 12, context.getResources().getColor(R.color.normal_font_color));
        parser.append("￥", 12, context.getResources().getColor(R.color.Color_Red));
        parser.append(String.valueOf(actuallyPrice), 16, context.getResources().getColor(R.color.Color_Red));
        parser.parse(tvSubTotal);

        // The address is taken from the first item only, so the sku list must be non-empty or
        // get(0) throws.
        String shopAddr = shopModel.getSkuList().get(0).getShopAddress();
        TextParser parser4 = new TextParser();
        parser4.append("店铺地址：", 14, context.getResources().getColor(R.color.font_color_light));
        parser4.append(shopAddr, 16, context.getResources().getColor(R.color.normal_font_color));
        parser4.parse(tvShopAddress);

        // Contact fields start from the user profile and stay editable; the time starts from
        // DateUtils.get30MinLater() until the picker replaces it.
        tvUserName.setText(user.getName());
        tvUserPhone.setText(user.getMobile());
        tvTime.setText(DateUtils.get30MinLater());

        rlTime.setOnClickListener(new OnMultiClickListener() {

            @Override
            public void onMultiClick(View v) {

                DateTimePicker picker = new DateTimePicker(CartAppointmentActivity.this, 3);
                picker.setCanceledOnTouchOutside(true);
                picker.setUseWeight(true);
                picker.setTopPadding(20);


                // The picker range starts today and runs to the fixed end bound below, and it
                // opens on the current date and time, so earlier days cannot be picked.
                int year = DateUtils.getYear(new Date());
                int month = DateUtils.getMonth(new Date());
                int day = DateUtils.getDay(new Date());

                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                int minute = Calendar.getInstance().get(Calendar.MINUTE);

                picker.setDateRangeEnd(2099, 12, 31);
                picker.setDateRangeStart(year, month, day);
                picker.setSelectedItem(year, month, day, hour, minute);
                picker.setOnDateTimePickListener((DateTimePicker.OnYearMonthDayTimePickListener) (String year1, String month1, String day1, String hour1, String minute1) -> {
                    // The five picked strings are joined as year-month-day hour:minute with
                    // seconds fixed at 00; this text is later escaped and sent as expectionDate.
                    String time = year1 + "-" + month1 + "-" + day1 + " " + hour1 + ":" + minute1 + ":00";
                    tvTime.setText(time);
                });

                picker.show();
            }
        });

        tvSubmit.setOnClickListener(new OnMultiClickListener() {

            @Override
            public void onMultiClick(View v) {
                // Fields are checked in the order name, phone, time; the first one that is empty
                // after trimming shows a toast and stops, so one tap gives at most one message.
                if (StringUtils.isNullOrEmpty(tvUserName.getText().toString().trim())) {
                    ToastUtils.makeToast(context, "请预留联系人");
                    return;
                }
                if (StringUtils.isNullOrEmpty(tvUserPhone.getText().toString().trim())) {
                    ToastUtils.makeToast(context, "请预留联系电话");
                    return;
                }
                if (StringUtils.isNullOrEmpty(tvTime.getText().toString().trim())) {
                    ToastUtils.makeToast(context, "请选择到店时间");
                    return;
                }

                buildOrder();
            }
        });

        rlMsg.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {

                // Chat opens only when the shop owner's id differs from the current user's service
                // id; ChatActivity gets the user as "user_class" in a Bundle plus targetId and
                // targetName extras.
                if (!shopModel.getShopUserId().equals(user.getServiceId())) {
                    Intent i = new Intent(context, ChatActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("user_class", user);
                    i.putExtra("targetId", shopModel.getShopUserId());
                    i.putExtra("targetName", shopModel.getShopName());
                    i.putExtras(b);
                    startActivity(i);
                } else {
                    Toast.makeText(context, "不能给自己发送私信！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        rlPhone.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The number dialog is never shown from here directly; it appears only from
                // requestCallSuccess after the permission result.
                requestPermission();
            }
        });
    }

    /**
     * Shows the loading dialog, hand-builds the booking JSON, encrypts it and sends it as a signed
     * GET; both callbacks close the loading dialog.
     */
    private void buildOrder() {
        promptDialog.showLoading("正在预约...");

        // One timestamp feeds both the signature and the timestamp parameter, so both must use
        // this same value.
        String currentTimeMillis = System.currentTimeMillis() + "";
        String mAccessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        // The sign is the MD5 of the timestamp, then the raw access token, then a fixed salt,
        // joined in that order; changing the order or using the encrypted token gives a different
        // sign.
        String mSign = Md5Code.createMd5Code(new StringBuilder().append(currentTimeMillis).append(SessionManager.getInstance().getAccessToken()).append("YOUR_SIGN_SALT").toString());

        StringBuilder orderDetailSb = new StringBuilder();
        int qty = 0;
        // The note is trimmed, passed through StringUtils.converntReturn, then escaped by
        // jsonText; the result is written as remark on every order line and on the order itself.
        String lineNumber = jsonText(StringUtils.converntReturn(etNote.getText().toString().trim()));

        // Each item becomes one JSON object plus a comma: lineNumber comes from width 5 and the
        // 1-based index, qty is the count, price the sale unit price, prices is getPrice() times
        // count (12.50 × 3 = 37.50), and commentStatus is always "0".
        for (int i = 0; i < shopModel.getSkuList().size(); i++) {
            BuyerCartSku sku = shopModel.getSkuList().get(i);
            orderDetailSb.append("{\"sku\":{\"sku\":\"")
                    .append(sku.getSku())
                    .append("\"}")
                    .append(",")
                    .append("\"lineNumber\":\"")
                    .append(StringUtils.buildLineNumber(5, i + 1))
                    .append("\",")
                    .append("\"qty\":")
                    .append(sku.getCount())
                    .append(",")
                    .append("\"price\":")
                    .append(sku.getSaleUnitPrice())
                    .append(",")
                    .append("\"prices\":")
                    .append(sku.getPrice().multiply(new BigDecimal(sku.getCount())))
                    .append(",")
                    .append("\"remark\":\"")
                    .append(lineNumber)
                    .append("\",")
                    .append("\"commentStatus\":\"0\"")
                    .append("},");
            // Total quantity across all items, e.g. counts 2 and 3 give qty 5.
            qty += sku.getCount();
        }
        String orderDetail = orderDetailSb.toString();
        // Drops the comma after the last object; with an empty sku list the string is empty and
        // substring(0, -1) throws.
        orderDetail = orderDetail.substring(0, orderDetail.length() - 1);

        // Text placed inside JSON quotes goes through jsonText, so quotes, backslashes and line
        // breaks typed by the user do not break the hand-built JSON.
        String expectionDate = jsonText(tvTime.getText().toString().trim());
        String consigneeName = jsonText(tvUserName.getText().toString().trim());
        String consigneePhone = jsonText(tvUserPhone.getText().toString().trim());


        // Numeric fields (moduleId, qty, prices, payPrice, shopId, sourceClient) are written
        // unquoted and text fields quoted; the purchaser id becomes an empty string when user is
        // null, and description is always empty.
        String params = "{\"moduleId\":231,"
                + "\"purchaserCode\":{\"id\":\""
                + (user == null ? "" : user.getServiceId())
                + "\"},\"storerCode\":{\"id\":\""
                + (shopModel.getShopUserId())
                + "\"},\"qty\":"
                + qty
                + ",\"prices\":"
                + actuallyPrice
                + ",\"payPrice\":"
                + actuallyPrice
                + ",\"expectionDate\":\""
                + expectionDate
                + "\",\"remark\":\""
                + lineNumber
                + "\",\"description\":\""
                + ""
                + "\",\"consigneeName\":\""
                + consigneeName
                + "\",\"consigneePhone\":\""
                + consigneePhone
                + "\",\"shopId\":"
                + shopModel.getShopId()
                + ",\"sourceClient\":"
                + 1
                + ",\"orderDetail\":["
                + orderDetail + "]}";

        Logger.i("生成校园市场预约订单params：" + params);

        // The plaintext JSON is logged above, then encrypted with every '%' replaced by '-', the
        // same treatment the access token gets.
        String mParams = PasswordEncryptor.encrypt(params).replaceAll("%", "-");

        String mURL = "http://203.0.113.10/zhxyomsserver/zhxyoms/orders/create/bookingOrder?" + "sign=" + mSign +
                "&timestamp=" + currentTimeMillis +
                "&params=" + mParams;

        Logger.i("生成校园市场预约订单======>url:" + mURL);

        // Sign, encrypted accessToken, timestamp and encrypted params go as query parameters; the
        // URL logged above carries all of these except accessToken.
        OkHttpUtils.get()
                .url("http://203.0.113.10/zhxyomsserver/zhxyoms/orders/create/bookingOrder")
                .addParams("sign", mSign)
                .addParams("accessToken", mAccessToken)
                .addParams("timestamp", currentTimeMillis)
                .addParams("params", mParams)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // The body is parsed as a ReturnModel; when there is no body, null is
                        // passed on as the response.
                        if (response.body() != null) {
                            String result = response.body().string();
                            Logger.i(result);
                            return new Gson().fromJson(result, ReturnModel.class);
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();

                        // The loading dialog is closed first, then a failure dialog with a fixed
                        // message is shown that back and outside taps cannot dismiss.
                        promptDialog.dismissImmediately();

                        new CircleDialog.Builder(CartAppointmentActivity.this)
                                .setWidth(0.7f)
                                .setTitle("预约失败")
                                .setText("服务器开小差了，请稍后重试！")
                                .setPositive("我知道了", null)
                                .configPositive(new ConfigButton() {
                                    @Override
                                    public void onConfig(ButtonParams params) {
                                        params.textColor = 0xFF42ABFE;
                                    }
                                }).setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .show();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnModel baseModel = (ReturnModel) response;

                        // On success the dialog cannot be dismissed by back or outside taps, so
                        // the user leaves through one of two buttons: "我知道了" finishes, "去查看" opens
                        // MyAppointmentActivity and then finishes.
                        if (baseModel.success) {
                            new CircleDialog.Builder(CartAppointmentActivity.this)
                                    .setWidth(0.7f)
                                    .setTitle("预约成功")
                                    .setText("请准时赴约，具体明细可以在“我的”-“预约”中查看")
                                    .setPositive("我知道了",
                                            v -> finish())
                                    .configPositive(new ConfigButton() {
                                        @Override
                                        public void onConfig(ButtonParams params) {
                                            params.textColor = 0xFF42ABFE;
                                        }
                                    }).setNegative("去查看", view -> {
                                startActivity(new Intent(context, MyAppointmentActivity.class));
                                finish();
                            }).setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .show();

                            // 通知购物车处理已预约的商品
                            EventBus.getDefault().post(new CartSkuEvent(0, shopModel.getSkuList()));

                            // The note field stops taking focus from touch and keyboard, so its
                            // text cannot change after a successful booking.
                            etNote.setFocusable(false);
                            etNote.setFocusableInTouchMode(false);
                        } else {
                            // On failure the server's msg is shown as is and the screen stays
                            // open, so the user can submit again.
                            new CircleDialog.Builder(CartAppointmentActivity.this)
                                    .setWidth(0.7f)
                                    .setTitle("预约失败")
                                    .setText(baseModel.msg)
                                    .setPositive("我知道了", null)
                                    .configPositive(new ConfigButton() {
                                        @Override
                                        public void onConfig(ButtonParams params) {
                                            params.textColor = 0xFF42ABFE;
                                        }
                                    }).setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .show();
                        }
                        // Runs after either branch, so the loading dialog closes for every parsed
                        // response.
                        promptDialog.dismissImmediately();
                    }
                });
    }

    private static String jsonText(String value) {
        String quoted = new Gson().toJson(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * The back key goes through the same confirmation as the title bar's left icon, so leaving
     * always asks first.
     */
    @Override
    public void onBackPressed() {
        finishThisPage();
    }

    /**
     * "去意已决" (in red) finishes the activity; "在想想" only closes the dialog, and outside taps or
     * back cannot close it.
     */
    private void finishThisPage() {
        new CircleDialog.Builder(CartAppointmentActivity.this)
                .setWidth(0.7f)
                .setText("确定放弃预约？")
                .setPositive("去意已决",
                        view -> finish())
                .configPositive(new ConfigButton() {
                    @Override
                    public void onConfig(ButtonParams params) {
                        params.textColor = Color.RED;
                    }
                }).setNegative("在想想", null)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show();
    }

    // 获取电话权限
    private void requestPermission() {
        // The result comes back through onRequestPermissionsResult, MPermissions and the
        // permission proxy, which calls requestCallSuccess or requestCallFailed for code 1.
        MPermissions.requestPermissions(this, PERMISSION_CODE,
                Manifest.permission.CALL_PHONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passing results to MPermissions is what reaches the annotated methods; without this call
        // neither requestCallSuccess nor requestCallFailed runs.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(PERMISSION_CODE)
    public void requestCallSuccess() {
        // The permission is checked again here and once more when the call button is pressed,
        // because ACTION_CALL needs CALL_PHONE at the moment startActivity runs.
        if (ActivityCompat.checkSelfPermission(CartAppointmentActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        new CircleDialog.Builder(CartAppointmentActivity.this)
                .setWidth(0.7f)
                .setText(shopModel.getShopUserPhone())
                .setPositive("呼叫 ", new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        if (ActivityCompat.checkSelfPermission(CartAppointmentActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        // 用intent启动拨打电话
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + shopModel.getShopUserPhone()));
                        // ACTION_CALL places the call straight to the shop owner's number as a
                        // tel: URI, with no extra dialer step.
                        startActivity(intent);
                    }
                })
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
    }

    @PermissionDenied(PERMISSION_CODE)
    public void requestCallFailed() {
        // A denial only shows this toast; no retry is offered and the number dialog does not
        // appear.
        Toast.makeText(CartAppointmentActivity.this, "获取电话权限失败！", Toast.LENGTH_SHORT).show();
    }
}
