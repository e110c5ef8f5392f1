/*
 * Shows the detail page of one appointment order, which callers pass in through the ORDER_MODEL
 * intent extra. onCreate binds the views, initParams loads the logged-in user and the order, and
 * initEvents fills in the shop, the item list and the order fields. The shop section, with its
 * message and call actions, appears only when parseSku finds a shop on the first order detail.
 * Calling goes through MPermissions: requestPermission asks for CALL_PHONE under code 1,
 * onRequestPermissionsResult hands the result back, and the library then calls requestCallSuccess
 * or requestCallFailed.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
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
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.model.skill.Order;
import net.calralix.wisdomcampus.model.skill.OrderDetail;
import net.calralix.wisdomcampus.order.adapter.SelledDetailAdapter;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.views.CustomTitlebar;
import net.calralix.wisdomcampus.views.DisabledScrollListView;

public class MyAppointmentDetailActivity extends BaseActivity {

    /**
     * Intent extra key under which callers must put a Serializable Order; initParams casts it
     * without a check.
     */
    public static final String ORDER_MODEL = "MyAppointmentDetailActivity.ORDER_MODEL";

    private static final int PERMISSION_CODE = 1;

    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.rl_msg)
    RelativeLayout rlMsg;
    @BindView(R.id.rl_phone)
    RelativeLayout rlPhone;
    @BindView(R.id.tv_shop_name)
    TextView tvShopName;
    @BindView(R.id.list_view)
    DisabledScrollListView listView;
    @BindView(R.id.tv_sub_total)
    TextView tvSubTotal;
    @BindView(R.id.tv_order_key)
    TextView tvOrderKey;
    @BindView(R.id.tv_order_time)
    TextView tvOrderTime;
    @BindView(R.id.tv_appointment_time)
    TextView tvAppointmentTime;
    @BindView(R.id.tv_shop_address)
    TextView tvShopAddress;
    @BindView(R.id.rl_shop_info)
    RelativeLayout rlShopInfo;

    /**
     * Filled only by parseSku and handed to the list adapter; it stays empty when the order yields
     * no details.
     */
    private List<OrderDetail> orderDetailList = new ArrayList<>();
    private Order order;

    /**
     * Stays null unless parseSku finds a detail, and initEvents uses that null to hide the shop
     * section.
     */
    private ShopModel shopModel;

    private Context context;

    private User user;

    TextParser parser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_appointment_detail);
        // Views must be bound before initEvents, which writes to them straight away.
        ButterKnife.bind(this);
        initParams();
        initEvents();
    }

    private void initParams() {
        context = this;
        // The user is read only when the message row is clicked, to compare ids and to pass on to
        // the chat screen.
        user = LoginCheck.getLoginedUser();
        order = (Order) getIntent().getSerializableExtra(ORDER_MODEL);
    }

    private void initEvents() {
        customTitleBar.setAction(view -> {
            if (view.getId() == R.id.iv_left) {
                finish();
            }
        });
        // Must run before the null check below, because parseSku is the only place shopModel is
        // set.
        parseSku(order);
        if (shopModel != null) {
            rlShopInfo.setVisibility(View.VISIBLE);
            tvShopAddress.setVisibility(View.VISIBLE);
            Glide.with(context).load(shopModel.getLogo()).into(ivAvatar);
            tvShopName.setText(shopModel.getName());

            parser = new TextParser();
            parser.append("商家地址：", 12, context.getResources().getColor(R.color.font_color_light));
            // City, county and address are joined without separators, so "X", "Y" and "Z" show as
            // "XYZ".
            parser.append(String.format("%s%s%s",
                    shopModel.getCity(),
                    shopModel.getCounty(),
                    shopModel.getAddress()), 14, context.getResources().getColor(R.color.normal_font_color));
            parser.parse(tvShopAddress);
            rlMsg.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    // Messaging is refused when the shop's possessor id equals the logged-in
                    // user's service id.
                    if (!shopModel.getPossessorId().equals(user.getServiceId())) {
                        Intent intent = new Intent(context, ChatActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user_class", user);
                        intent.putExtra("targetId", shopModel.getPossessorId());
                        intent.putExtra("targetName", shopModel.getName());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, "不能给自己发送私信！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            rlPhone.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    // The dialog is not shown here; it appears only after the permission result
                    // comes back through onRequestPermissionsResult.
                    requestPermission();
                }
            });
        }
        else {
            // With no shop, the shop block and address are hidden, and the message and phone rows
            // get no click listeners.
            rlShopInfo.setVisibility(View.GONE);
            tvShopAddress.setVisibility(View.GONE);
        }

        SelledDetailAdapter adapter = new SelledDetailAdapter(context, orderDetailList);
        listView.setAdapter(adapter);

        // Each line pairs a size-12 label in the light font colour with a size-14 value in the
        // normal font colour, and gets a fresh TextParser before it is parsed into its own
        // TextView.
        parser = new TextParser();
        parser.append("预估价格：", 12, context.getResources().getColor(R.color.font_color_light));
        // The price is rendered through toString after a ￥ sign, so a price that prints as 12.5
        // shows as ￥12.5.
        parser.append(String.format("￥%s", order.getPayPrice().toString()), 14, context.getResources().getColor(R.color.normal_font_color));
        parser.parse(tvSubTotal);
        parser = new TextParser();
        parser.append("订单号：", 12, context.getResources().getColor(R.color.font_color_light));
        parser.append(String.format("%s", order.getOrderKey()), 14, context.getResources().getColor(R.color.normal_font_color));
        parser.parse(tvOrderKey);
        parser = new TextParser();
        parser.append("下单时间：", 12, context.getResources().getColor(R.color.font_color_light));
        parser.append(String.format("%s", order.getAddTime()), 14, context.getResources().getColor(R.color.normal_font_color));
        parser.parse(tvOrderTime);
        parser = new TextParser();
        parser.append("预约时间：", 12, context.getResources().getColor(R.color.font_color_light));
        parser.append(String.format("%s", order.getExpectionDate()), 14, context.getResources().getColor(R.color.normal_font_color));
        parser.parse(tvAppointmentTime);
    }

    private void parseSku(Order order) {
        // Details are read only when getMainOrder() is 0; any other value leaves the list empty
        // and shopModel null.
        if (order.getMainOrder() == 0) {
            if (order.getOrderDetail() != null && order.getOrderDetail().size() > 0) {
                orderDetailList.addAll(order.getOrderDetail());
                // The shop comes from the first detail's sku alone; later details do not affect
                // it.
                shopModel = order.getOrderDetail().iterator().next().getSku().getShopId();
            }
        }
    }

    private void requestPermission() {
        // MPermissions answers through onRequestPermissionsResult rather than returning a result
        // here.
        MPermissions.requestPermissions(this, PERMISSION_CODE, Manifest.permission.CALL_PHONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding to MPermissions first lets it dispatch code 1 to requestCallSuccess or
        // requestCallFailed, and the base activity still receives the result afterwards.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(PERMISSION_CODE)
    public void requestCallSuccess() {
        // Returns silently if CALL_PHONE is still not granted, so no dialog appears.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) return;
        new CircleDialog.Builder(this)
                .setWidth(0.7f)
                .setText(shopModel.getContactNumber())
                .setPositive("呼叫 ", new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View view) {
                        // The permission is checked again on press, since it can change between
                        // showing the dialog and pressing the button.
                        if (ActivityCompat.checkSelfPermission(MyAppointmentDetailActivity.this,
                                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) return;
                        // ACTION_CALL places the call directly instead of opening the dialer,
                        // which is why CALL_PHONE is required.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + shopModel.getContactNumber()));
                        startActivity(intent);
                    }
                })
                .configPositive(new ConfigButton() {
                    @Override
                    public void onConfig(ButtonParams params) {
                        // Sets the text colour of the call button from a packed colour int.
                        params.textColor = -12407810;
                    }
                }).setNegative("取消", null)
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .show();
    }

    @PermissionDenied(PERMISSION_CODE)
    public void requestCallFailed() {
        // Reached when CALL_PHONE is denied for code 1.
        Toast.makeText(this, "获取电话权限失败！", Toast.LENGTH_SHORT).show();
    }
}
