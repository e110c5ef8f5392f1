/*
 * Shows one order passed in through the intent: its item lines, estimated price, order key, order
 * time, the purchaser's name and phone, and the expected date. initParams must run first, because
 * initEvents reads order and user. Tapping the message row opens a chat with the purchaser, unless
 * the purchaser is the current user. Tapping the phone row requests CALL_PHONE through
 * MPermissions, which routes the result by request code to requestCallSuccess or
 * requestCallFailed. The success path shows a confirm dialog before dialing.
 */
package net.calralix.wisdomcampus.mine.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.chatting.ChatActivity;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.skill.Order;
import net.calralix.wisdomcampus.model.skill.OrderDetail;
import net.calralix.wisdomcampus.order.adapter.SelledDetailAdapter;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.views.CustomTitlebar;
import net.calralix.wisdomcampus.views.DisabledScrollListView;

/**
 * 预约我的订单详情
 */
public class MyAppointmentShopDetailActivity extends BaseActivity {
    /**
     * Extra key under which the list screen passes the Order. initParams casts that extra back to
     * Order, so the sender must put an Order there.
     */
    public static final String ORDER_MODEL = "MyAppointmentShopDetailActivity.ORDER_MODEL";

    /**
     * Request code shared by requestPermission and the PermissionGrant and PermissionDenied
     * annotations. The proxy dispatches on code 1, so the two must agree.
     */
    private static final int PERMISSION_CODE = 1;

    private Context context;
    private User user;

    private Order order;
    /**
     * Lines shown in listView. parseSku fills this list once, before the adapter is built, and it
     * stays empty unless getMainOrder() is 0.
     */
    private List<OrderDetail> orderDetailList = new ArrayList<>();

    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;
    @BindView(R.id.rl_msg)
    RelativeLayout rlMsg;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.rl_phone)
    RelativeLayout rlPhone;
    @BindView(R.id.tv_user_phone)
    TextView tvUserPhone;
    @BindView(R.id.tv_appointment_time)
    TextView tvAppointmentTime;
    @BindView(R.id.list_view)
    DisabledScrollListView listView;
    @BindView(R.id.tv_sub_total)
    TextView tvSubTotal;
    @BindView(R.id.tv_order_key)
    TextView tvOrderKey;
    @BindView(R.id.tv_order_time)
    TextView tvOrderTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_appointment_shop_detail);
        ButterKnife.bind(this);
        initParams();
        initEvents();
    }

    /**
     * ◆ 初始化传递的参数
     */
    private void initParams() {
        context = this;
        user = LoginCheck.getLoginedUser();
        // The order extra must be present, since initEvents dereferences order without a check.
        order = (Order) getIntent().getSerializableExtra(ORDER_MODEL);
    }

    /**
     * ◆ 初始化视图上的事件
     */
    private void initEvents(){
        customTitleBar.setAction(v -> {
            switch (v.getId()){
                case R.id.iv_left:
                    finish();
                    break;
            }
        });

        // parseSku must fill orderDetailList before the adapter is built around that same list.
        parseSku(order);
        SelledDetailAdapter adapter = new SelledDetailAdapter(context, orderDetailList);
        listView.setAdapter(adapter);

        // Each label is built from two styled pieces, a size-12 light caption followed by a
        // size-14 value in the normal color, and parse then applies them to the TextView. A pay
        // price of 25, for example, shows the caption followed by ￥25.
        TextParser subTotal = new TextParser();
        subTotal.append("预估价格：", 12, context.getResources().getColor(R.color.font_color_light));
        subTotal.append(String.format("￥%s", order.getPayPrice().toString()), 14, context.getResources().getColor(R.color.normal_font_color));
        subTotal.parse(tvSubTotal);

        TextParser orderKey = new TextParser();
        orderKey.append("订单号：", 12, context.getResources().getColor(R.color.font_color_light));
        orderKey.append(String.format("%s", order.getOrderKey()), 14, context.getResources().getColor(R.color.normal_font_color));
        orderKey.parse(tvOrderKey);

        TextParser orderTime = new TextParser();
        orderTime.append("下单时间：", 12, context.getResources().getColor(R.color.font_color_light));
        orderTime.append(String.format("%s", order.getAddTime()), 14, context.getResources().getColor(R.color.normal_font_color));
        orderTime.parse(tvOrderTime);

        TextParser userName = new TextParser();
        userName.append("预约人：", 12, context.getResources().getColor(R.color.font_color_light));
        userName.append(String.format("%s", order.getPurchaserCode().getName()), 14, context.getResources().getColor(R.color.normal_font_color));
        userName.parse(tvUserName);

        TextParser msg = new TextParser();
        msg.append("联系电话：", 12, context.getResources().getColor(R.color.font_color_light));
        msg.append(String.format("%s", order.getPurchaserCode().getRegisterTel()), 14, context.getResources().getColor(R.color.normal_font_color));
        msg.parse(tvUserPhone);

        TextParser appointmentTime = new TextParser();
        appointmentTime.append("预约时间：", 12, context.getResources().getColor(R.color.font_color_light));
        appointmentTime.append(String.format("%s", order.getExpectionDate()), 14, context.getResources().getColor(R.color.normal_font_color));
        appointmentTime.parse(tvAppointmentTime);

        rlMsg.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Compares the purchaser's id with the logged-in user's service id. A match means
                // the purchaser is the current user, so chat is refused with a toast.
                if (!order.getPurchaserCode().getId().equals(user.getServiceId())){
                    Intent intent = new Intent(context, ChatActivity.class);
                    Bundle bundle = new Bundle();
                    // The current User goes in as a serializable bundle extra, next to the
                    // purchaser's id and name passed as targetId and targetName.
                    bundle.putSerializable("user_class", user);
                    intent.putExtra("targetId", order.getPurchaserCode().getId());
                    intent.putExtra("targetName", order.getPurchaserCode().getName());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else{
                    Toast.makeText(context, "不能给自己发送私信！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        rlPhone.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Dialing does not start here; it waits for the permission result routed to
                // requestCallSuccess.
                requestPermission();
            }
        });
    }

    /**
     * sku拆分列表
     */
    private void parseSku(Order model) {
        // Detail lines are copied only when getMainOrder() is 0. Any other value leaves the list
        // empty, so no item lines are shown.
        if (model.getMainOrder() == 0){
            orderDetailList.addAll(model.getOrderDetail());
        }
    }

    /**
     * 请求通话权限
     */
    private void requestPermission() {
        MPermissions.requestPermissions(this, PERMISSION_CODE, Manifest.permission.CALL_PHONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // MPermissions gets the result first and calls the annotated method whose code matches
        // requestCode.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 获取打电话权限成功
     */
    @PermissionGrant(PERMISSION_CODE)
    public void requestCallSuccess(){
        // Rechecks the permission before showing the dialog; if it is not granted, the method
        // returns without doing anything.
        if (ActivityCompat.checkSelfPermission(MyAppointmentShopDetailActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
            return;
        }
        //弹出呼叫确认框
        new CircleDialog.Builder(this)
                .setWidth(0.7f)
                .setText(order.getPurchaserCode().getRegisterTel())
                .setPositive("呼叫 ", new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        // Checked again at click time, since ACTION_CALL needs CALL_PHONE granted
                        // when the intent starts; a failed check silently does nothing.
                        if (ActivityCompat.checkSelfPermission(MyAppointmentShopDetailActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
                            return;
                        }
                        // Dials the purchaser's registered phone number directly through a tel:
                        // URI, with no dialer step in between.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + order.getPurchaserCode().getRegisterTel()));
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

    /**
     * 获取打电话权限失败
     */
    @PermissionDenied(PERMISSION_CODE)
    public void requestCallFailed(){
        // Denial only shows a toast. Tapping the phone row again makes a new request.
        Toast.makeText(this, "获取电话权限失败！", Toast.LENGTH_SHORT).show();
    }
}
