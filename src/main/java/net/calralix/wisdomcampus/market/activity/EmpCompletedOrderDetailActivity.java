/*
 * Shows the full details of a completed order to the employee who handled it. The caller passes
 * the order key as an intent extra. buildOrder fetches the order with a signed, encrypted GET
 * request, and a non-null result is stored in the shared order field. That field then feeds
 * refreshStatus, buildSkuView and buildData, in that order. Status and delivery type are looked up
 * in the dictionary, falling back to "未知", and the delivery fields are filled but locked so the
 * screen only displays data.
 */
package net.calralix.wisdomcampus.market.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.skill.Order;
import net.calralix.wisdomcampus.model.skill.OrderDetail;
import net.calralix.wisdomcampus.order.adapter.SelledDetailAdapter;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;
import net.calralix.wisdomcampus.views.DisabledScrollListView;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Market模块 员工自己的完成订单详情
 */

public class EmpCompletedOrderDetailActivity extends BaseActivity {

    /**
     * Intent extra key under which the caller must put the order key string; initParams reads it
     * back.
     */
    public static final String ORDER_KEY = "EmpCompletedOrderDetailActivity.ORDER_KEY";

    private PromptDialog promptDialog;
    private Context context;

    /**
     * Sent to the server as the only field of the params JSON.
     */
    private String orderKey;
    /**
     * Assigned only when a response parses to a non-null Order; the three render methods read it,
     * so they must run only after that assignment.
     */
    private Order order;

    // UI references.

    private TextView tvOrderId; // 订单编号

    private CustomTitlebar customTitleBar;  // title bar

    private TextView tvStatus;  // 状态
    private DisabledScrollListView listView; // sku列表
    private TextView tvTotal;   // 总计
    private TextView tvTime;    // 下单时间

    private TextView tvName;    // 收货人
    private TextView tvMobile;  // 联系电话
    private TextView tvAddress; // 收货地址

    private TextView tvRemark;  // 备注

    private LinearLayout viewDelivery1; // 配送方式
    private TextView tvSender;          // 配送员
    private TextView tvDeliveryType;    // 配送类型

    private LinearLayout viewSender;            // 配送员
    private LinearLayout viewDelivery2;         // 配送方式
    private EditText etContactInfo;             // 配送单号

    /**
     * Written by buildSkuView and read by buildData, which prints it as the user remark.
     */
    private String note;    // 备注

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, because findViewById only finds views in the inflated
        // layout.
        setContentView(R.layout.activity_emp_completed_order_detail);
        // Order matters: views are bound first, initParams then sets promptDialog and context, and
        // initEvents finally starts the request, which uses all of them.
        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        listView = (DisabledScrollListView) findViewById(R.id.list_view);
        tvTotal = (TextView) findViewById(R.id.tv_total);
        tvOrderId = (TextView) findViewById(R.id.tv_order_id);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvMobile = (TextView) findViewById(R.id.tv_mobile);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvRemark = (TextView) findViewById(R.id.tv_remark);

        viewDelivery1 = (LinearLayout) findViewById(R.id.view_delivery1);
        tvDeliveryType = (TextView) findViewById(R.id.tv_delivery_type);

        viewSender = (LinearLayout) findViewById(R.id.view_sender);
        tvSender = (TextView) findViewById(R.id.tv_sender);
        viewDelivery2 = (LinearLayout) findViewById(R.id.view_delivery2);
        etContactInfo = (EditText) findViewById(R.id.et_contact_info);
    }

    private void initParams() {
        promptDialog = new PromptDialog(this);
        context = this;

        // 获取订单id
        orderKey = getIntent().getStringExtra(ORDER_KEY);
        // A missing or empty key shows a toast and finishes the activity.
        if (StringUtils.isNullOrEmpty(orderKey)) {
            Toast.makeText(context, "当前订单号没有查询到详情。", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
    }

    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // Only the left icon is handled; clicks on any other title bar id do nothing.
                switch (view.getId()) {
                    case R.id.iv_left:  // 左
                        finish();
                        break;
                }
            }
        });

        buildOrder();
    }

    private void buildOrder() {

        promptDialog.showLoading("加载中...");
        // Epoch milliseconds as a decimal string; the same string goes into the sign and the
        // timestamp parameter, so both must come from this one value.
        String timestamp = "" + new Date().getTime();
        // The token is encrypted and every % in the result becomes -, the same treatment params
        // gets below.
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");

        // The sign is the MD5 of the timestamp, the raw (unencrypted) access token and a fixed
        // suffix, joined in that order; for timestamp "1000" and token "t" the hashed text starts
        // with "1000t".
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        // For example, key A1 gives {"orderKey":"A1"}, which is then encrypted and has % replaced
        // by -.
        String params = "{\"orderKey\":\"" + orderKey + "\"}";
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        // The logged URL masks the access token as *** but includes the sign, timestamp and
        // encrypted params.
        Logger.i("查询已经派送完成的的订单详情:http://203.0.113.10/zhxyomsserver/zhxyoms/orders/get/order4OrderKey?sign=" + sign + "&timestamp=" + timestamp + "&accessToken=***" + "&params=" + params);
        OkHttpUtils
                .get()
                .url("http://203.0.113.10/zhxyomsserver/zhxyoms/orders/get/order4OrderKey")
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("accessToken", accessToken)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // The body is read once as a trimmed string; an empty body returns null,
                        // which onResponse treats as nothing to show.
                        String json = response.body().string().trim();
                        Logger.json(json);
                        if (!StringUtils.isNullOrEmpty(json)) {
                            // Gson maps the JSON onto Order; this value is what onResponse
                            // receives.
                            Order order = new Gson().fromJson(json, Order.class);
                            return order;
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the loading dialog closes and a toast appears; order is not
                        // touched, so the views keep their layout defaults.
                        promptDialog.dismissImmediately();
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // The dialog closes in both branches; a null result leaves the screen
                        // unfilled with no message.
                        promptDialog.dismissImmediately();
                        Order temp = (Order) response;
                        if (temp != null) {
                            order = temp;
                            refreshStatus();
                            // buildSkuView must run before buildData, because it sets note, which
                            // buildData prints.
                            buildSkuView();
                            buildData();
                        }

                    }
                });
    }

    private void refreshStatus() {
        // 显示订单状态
        DictItem dictItem = DictItemManager.getInstance().queryById(order.getStatus());
        // Used when the status id has no matching dictionary entry.
        String status = "未知";
        if (dictItem != null) {
            status = dictItem.getDescription();
        }
        tvStatus.setText(String.format("%s", status));
    }

    private void buildData() {
        tvOrderId.setText(String.format("订单编号：%s", order.getOrderKey()));
        tvTime.setText(String.format("下单时间：%s", order.getAddTime()));
        tvName.setText(String.format("收货人：%s", order.getConsigneeName()));
        tvMobile.setText(String.format("联系电话：%s", order.getConsigneePhone()));
        tvAddress.setText(String.format("收货地址：%s", order.getConsigneeAddress()));
        tvRemark.setText(String.format("用户备注：%s", note == null ? "" : note));

        // The total excludes carriage: prices 25.00 with carriage 5.00 shows 合计：￥20.00, while the
        // item count is printed unchanged.
        tvTotal.setText(String.format("共%s件商品   合计：￥%s", order.getQty(), order.getPrices().subtract(order.getCarriagePrice()).toString()));



        // 显示配送方式
        DictItem dictItem = DictItemManager.getInstance().queryById(order.getCarriageCompany());
        if (dictItem != null) {
            tvDeliveryType.setText(dictItem.getDescription());
        } else {
            tvDeliveryType.setText("未知");
        }


        // 显示配送员
        if (order.getCarriageUserId() != null && order.getCarriageUserId().getUser() != null) {
            viewSender.setVisibility(View.VISIBLE);
            tvSender.setText(order.getCarriageUserId().getUser().getName());
        }

        etContactInfo.setText(order.getCarriageNumber());

        // Turning off clicks and removing the key listener locks the delivery section, so the
        // carriage number is shown but cannot be edited.
        viewDelivery1.setClickable(false);
        viewSender.setClickable(false);
        etContactInfo.setKeyListener(null);
    }

    // 构建订单的SKU显示
    private void buildSkuView() {
        List<OrderDetail> orderDetails = new ArrayList<>();
        // Every detail is copied, and note is overwritten on each pass, so the last remark wins:
        // remarks "a" then "b" leave note as "b". An empty list leaves note null, which buildData
        // shows as an empty string.
        for (OrderDetail od : order.getOrderDetail()) {
            orderDetails.add(od);

            note = od.getRemark();
        }
        SelledDetailAdapter adapter = new SelledDetailAdapter(context, orderDetails);

        // The adapter renders one row per copied order detail.
        listView.setAdapter(adapter);
    }


}
