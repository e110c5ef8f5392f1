/*
 * Shows a courier one delivery order passed in through the intent, with its items and recipient
 * details. It lets the courier call the recipient and report the order finished to the server.
 * onCreate runs initViews, then initParams, which reads the CurrentCarriage extra and its Order.
 * Only when that extra exists does it run initEvents. The confirm button sends a signed GET
 * request, and on success it disables itself and posts an EmpSendingOrderEvent carrying the list
 * position. Calling goes through MPermissions, which routes the result for request code 1 to
 * requestCallSuccess or requestCallFailed.
 */
package net.calralix.wisdomcampus.market.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.event.EmpSendingOrderEvent;
import net.calralix.wisdomcampus.model.market.v2.CurrentCarriage;
import net.calralix.wisdomcampus.model.skill.Order;
import net.calralix.wisdomcampus.model.skill.OrderDetail;
import net.calralix.wisdomcampus.order.adapter.SelledDetailAdapter;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;
import net.calralix.wisdomcampus.views.DisabledScrollListView;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class EmpSendingDetailActivity extends BaseActivity {
    /**
     * Request code used by requestPermission and by the grant and deny annotations. The permission
     * proxy matches on the literal 1, so both places must change together.
     */
    private static final int PERMISSION_CODE_CALL = 1;
    private CustomTitlebar customTitleBar;
    private TextView tvConfirm;
    private DisabledScrollListView listView;
    private TextView tvTotal;
    private TextView tvOrderId;
    private TextView tvTime;
    private TextView tvName;
    private TextView tvMobile;
    private TextView tvAddress;
    private TextView tvRemark;
    private LinearLayout viewDelivery1;
    private TextView tvDeliveryType;
    private LinearLayout viewSender;
    private TextView tvSender;
    private LinearLayout viewDelivery2;
    private EditText etContactInfo;
    private Button btnCall;
    /**
     * Set by buildSkuView to the remark of the last OrderDetail it iterates. It stays null when
     * the order has no details, and buildData then shows an empty string.
     */
    private String note;
    private CurrentCarriage currentCarriage;
    /**
     * Row index supplied by the caller, or -1 when the extra is absent. It is sent back unchanged
     * in the EmpSendingOrderEvent posted after a successful confirm.
     */
    private int position;

    private Context context;
    private PromptDialog promptDialog;
    private Order order;
    /**
     * Intent extra keys: callers put a Serializable CurrentCarriage under CARRIAGE and an int
     * under POSITION.
     */
    public static final String CARRIAGE = "EmpSendingDetailActivity.CARRIAGE";
    public static final String POSITION = "EmpSendingDetailActivity.POSITION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_order_list_detail);
        initViews();
        initParams();
        // initParams has already called finish() when the extra is missing. Returning here keeps
        // initEvents from dereferencing a null order, because finish() does not stop onCreate.
        if (currentCarriage == null) {
            return;
        }
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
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
        btnCall = (Button) findViewById(R.id.btn_call);

    }

    private void initParams() {
        context = this;
        promptDialog = new PromptDialog(this);
        // getSerializableExtra returns null when the extra is absent, which sends initParams into
        // the else branch below.
        currentCarriage = (CurrentCarriage) getIntent().getSerializableExtra(CARRIAGE);
        position = getIntent().getIntExtra(POSITION, -1);
        if (currentCarriage != null) {
            order = currentCarriage.getOrder();
        } else {
            Toast.makeText(context, "当前订单号没有查询到详情。", Toast.LENGTH_SHORT).show();
            EmpSendingDetailActivity.this.finish();
        }

    }

    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    EmpSendingDetailActivity.this.finish();
                }
            }
        });
        // buildSkuView must run before buildData, because it fills note, which buildData renders
        // into the remark view.
        buildSkuView();
        buildData();
        tvConfirm.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                promptDialog.showLoading("完成中...");
                // The timestamp is in milliseconds, and the same string goes into both the
                // signature and the timestamp parameter.
                String ts = "" + (new Date()).getTime();
                String at = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                // The signature is the MD5 of the timestamp, the raw access token and a fixed salt
                // concatenated in that order. For example, ts "123" with token "t" hashes "123t"
                // followed by the salt. The token and the JSON params are sent encrypted, with
                // every % replaced by -.
                String sign = Md5Code.createMd5Code(ts + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
                String params = PasswordEncryptor.encrypt("{\"orderkey\":\"" + currentCarriage.getOrder().getOrderKey() + "\"}").replaceAll("%", "-");
                Logger.i("派送员确认完成:http://203.0.113.10/zhxyomsserver/zhxyoms/carriage/confirm/finish?sign=" +
                        sign + "&timestamp=" + ts + "&params=" + params);
                OkHttpUtils.get().url("http://203.0.113.10/zhxyomsserver/zhxyoms/carriage/confirm/finish").addParams("sign", sign).addParams("timestamp", ts).addParams("accessToken", at).addParams("params", params).build().execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int arg1) throws Exception {
                        // An empty or blank body returns null, which onResponse treats as a
                        // failure, the same as a reply whose success flag is false.
                        String json = response.body().string().trim();
                        Logger.json(json);
                        if (!StringUtils.isNullOrEmpty(json)) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<ReturnModel>() {
                            }.getType();
                            return gson.fromJson(json, type);
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The loading dialog is dismissed first so it does not stay over the
                        // screen when the request fails.
                        promptDialog.dismissImmediately();
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object object, int i) {
                        promptDialog.dismissImmediately();
                        ReturnModel returnModel = (ReturnModel) object;
                        // On success the button is made unclickable and greyed out, which blocks a
                        // second confirm for the same order. The event lets subscribers react
                        // using the caller's position.
                        if (returnModel != null && returnModel.success) {
                            tvConfirm.setClickable(false);
                            tvConfirm.setBackgroundColor(getResources().getColor(R.color.listview_pressed_color));
                            EventBus.getDefault().post(new EmpSendingOrderEvent(position));
                        } else {
                            Toast.makeText(context, "完成失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }


    /**
     * Fills the order header, the recipient, the item count, the remark, the carrier and the
     * courier fields from order. The delivery section is shown read-only.
     */
    private void buildData() {
        tvOrderId.setText(String.format("订单编号：%s", order.getOrderKey()));
        tvTime.setText(String.format("下单时间：%s", order.getAddTime()));
        tvName.setText(String.format("收货人：%s", order.getConsigneeName()));
        tvMobile.setText(String.format("联系电话：%s", order.getConsigneePhone()));
        btnCall.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                requestPermission();
            }
        });
        tvAddress.setText(String.format("收货地址：%s", order.getConsigneeAddress()));
        tvTotal.setText(String.format("共%s件商品", order.getQty()));
        TextParser textParser = new TextParser();
        textParser.append("用户备注：", 14, context.getResources().getColor(R.color.normal_font_color));
        // The remark label and its value are styled separately, at 14 and 18 units with different
        // colours, and the parser renders both into tvRemark.
        textParser.append(note == null ? "" : note, 18, context.getResources().getColor(R.color.red));
        textParser.parse(tvRemark);
        // Looks up the carriage company id in the local dictionary. If no entry matches, a fixed
        // fallback text is shown instead.
        DictItem dictItem = DictItemManager.getInstance().queryById(order.getCarriageCompany());
        if (dictItem != null) {
            tvDeliveryType.setText(dictItem.getDescription());
        } else {
            tvDeliveryType.setText("未知");
        }
        // The sender row is made visible only when the order has a courier with a user attached.
        // Otherwise it keeps the visibility set by the layout.
        if (order.getCarriageUserId() != null && order.getCarriageUserId().getUser() != null) {
            viewSender.setVisibility(View.VISIBLE);
            tvSender.setText(order.getCarriageUserId().getUser().getName());
        }
        etContactInfo.setText(order.getCarriageNumber());
        // These rows are made non-clickable, and removing the key listener stops the contact field
        // from being edited while keeping its text visible.
        viewDelivery1.setClickable(false);
        viewSender.setClickable(false);
        etContactInfo.setKeyListener(null);
    }


    private void buildSkuView() {
        List<OrderDetail> orderDetailList = new ArrayList<OrderDetail>();
        // Copies the details into a new list for the adapter. note ends as the last detail's
        // remark; for example, remarks "a" then "b" leave note as "b".
        for (OrderDetail orderDetail : order.getOrderDetail()) {
            orderDetailList.add(orderDetail);
            note = orderDetail.getRemark();
        }
        SelledDetailAdapter selledSkuAdapter = new SelledDetailAdapter(context, orderDetailList);
        listView.setAdapter(selledSkuAdapter);
    }

    private void requestPermission() {
        // Asks for CALL_PHONE with code 1. The outcome comes back through
        // onRequestPermissionsResult and then reaches the annotated methods below.
        MPermissions.requestPermissions(this, PERMISSION_CODE_CALL, Manifest.permission.CALL_PHONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // MPermissions dispatches the result to the method annotated for this request code, here
        // requestCallSuccess or requestCallFailed.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @PermissionGrant(PERMISSION_CODE_CALL)
    public void requestCallSuccess() {
        // Shows the recipient's number in a dialog that cannot be cancelled by touching outside
        // it. Its positive button dials the number directly with ACTION_CALL.
        new CircleDialog.Builder(this)
                .setWidth(0.7f)
                .setText(order.getConsigneePhone())
                .setPositive("呼叫 ", new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        // The permission is checked again when the button is tapped, because it
                        // could be revoked while the dialog is open. In that case the tap does
                        // nothing.
                        if (ActivityCompat.checkSelfPermission(EmpSendingDetailActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + order.getConsigneePhone()));
                        startActivity(intent);
                    }
                })
                .configPositive(new ConfigButton() {
                    @Override
                    public void onConfig(ButtonParams params) {
                        // The positive button text uses an ARGB colour with full alpha.
                        params.textColor = 0xff42abfe;
                    }
                })
                .setNegative("取消", null)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show();
    }

    @PermissionDenied(PERMISSION_CODE_CALL)
    public void requestCallFailed() {
        // A denied request only shows a toast and does not ask again.
        Toast.makeText(this, "获取电话权限失败！", Toast.LENGTH_SHORT).show();
    }


}
