/*
 * Shows the seller's view of one sold order passed in through the Intent, and lets the seller
 * accept it, message or phone the buyer, and print a receipt. onCreate binds the views and reads
 * the Order, then initEvents fills in the status, item list and summary, and for type 235 orders
 * sets up the carrier and courier pickers. The picked carrier and courier are kept in selectedItem
 * and selectedShopUser. The confirm handler checks those choices before confirmOrder sends a
 * signed, encrypted GET; on success the local order moves to status 241, the inputs lock and an
 * OrderEvent is posted. The phone call first goes through a CALL_PHONE permission request whose
 * result MPermissions routes to the annotated methods.
 */
package net.calralix.wisdomcampus.order.activity;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.OptionPicker;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.chatting.ChatActivity;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.OrderEvent;
import net.calralix.wisdomcampus.model.market.v2.ShopUser;
import net.calralix.wisdomcampus.model.skill.Order;
import net.calralix.wisdomcampus.model.skill.OrderDetail;
import net.calralix.wisdomcampus.order.adapter.SelledDetailAdapter;
import net.calralix.wisdomcampus.printer.activity.BasePrintActivity;
import net.calralix.wisdomcampus.printer.service.PrinterIntentService;
import net.calralix.wisdomcampus.printer.util.BluetoothUtil;
import net.calralix.wisdomcampus.printer.util.PrintUtil;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;
import net.calralix.wisdomcampus.views.DisabledScrollListView;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class SelledDetailActivity extends BasePrintActivity {

    /**
     * The caller must put a Serializable Order under this key; initParams reads it without a null
     * check and every later step dereferences the order.
     */
    public static final String ORDER_INFO = "SelledDetailActivity.ORDER_INFO";

    private CustomTitlebar customTitleBar;
    private TextView tvStatus;
    private DisabledScrollListView listView;
    private TextView tvTotal;

    private TextView tvOrderId;
    private TextView tvTime;
    private TextView tvName;
    private TextView tvSenderType;
    private TextView tvSenderTime;
    private TextView tvMobile;
    private TextView tvAddress;
    private TextView tvRemark;

    private LinearLayout viewDelivery1;
    private TextView tvDeliveryType;
    private LinearLayout viewSender;
    private TextView tvSender;
    private LinearLayout viewDelivery2;
    private EditText etContactInfo;
    private ImageView tvSendMsg;
    private ImageView tvPhoneCall;

    private TextView tvConfirm;

    private PromptDialog promptDialog;
    private Order order;
    private Context context;
    /**
     * Queried once, when the activity object is constructed; the carrier picker's labels are built
     * from this list in the same order, so a picked index maps straight back into it.
     */
    List<DictItem> carrierTypes = DictItemManager.getInstance().queryCarrierType();
    /**
     * Null until the seller picks a carrier; in that case confirmOrder sends an empty
     * carriageCompany and stores 0 on the local order.
     */
    private DictItem selectedItem;
    /**
     * Courier picked from the list that loadSender fetched. It is reset to null when a carrier
     * without "商家" in its label is picked, and the confirm check requires it for "商家" carriers.
     */
    private ShopUser selectedShopUser;
    /**
     * Stays "" unless initEvents fills it from the SKUs of a type 235 order. Both "" and "1" block
     * receipt printing and hide the courier row.
     */
    private String shopId = "";
    /**
     * Remark of the last order detail, set by buildSkuView and shown by buildData.
     */
    private String note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound and the order read before initEvents, because initEvents uses both
        // immediately.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selled_detail);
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
        tvSenderType = (TextView) findViewById(R.id.tv_sender_type);
        tvSenderTime = (TextView) findViewById(R.id.tv_sender_time);
        tvMobile = (TextView) findViewById(R.id.tv_mobile);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvRemark = (TextView) findViewById(R.id.tv_remark);
        viewDelivery1 = (LinearLayout) findViewById(R.id.view_delivery1);
        tvDeliveryType = (TextView) findViewById(R.id.tv_delivery_type);
        viewSender = (LinearLayout) findViewById(R.id.view_sender);
        tvSender = (TextView) findViewById(R.id.tv_sender);
        viewDelivery2 = (LinearLayout) findViewById(R.id.view_delivery2);
        etContactInfo = (EditText) findViewById(R.id.et_contact_info);
        tvSendMsg = (ImageView) findViewById(R.id.iv_send_msg);
        tvPhoneCall = (ImageView) findViewById(R.id.iv_phone_call);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
    }

    private void initParams() {
        promptDialog = new PromptDialog(this);
        order = (Order) getIntent().getSerializableExtra(ORDER_INFO);
        context = this;
    }

    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    case R.id.tv_right:
                        // shopId is only filled for type 235 orders, so every other order type
                        // reaches this toast and can never print.
                        if (StringUtils.isNullOrEmpty(shopId) || "1".equals(shopId)) {
                            ToastUtils.makeToast(context, "此订单不支持小票打印");
                            return;
                        }
                        // Only these four statuses allow printing; the whole Order is handed to
                        // PrinterIntentService, which does the printing.
                        if (order.getStatus() == 239
                                || order.getStatus() == 241
                                || order.getStatus() == 242
                                || order.getStatus() == 243) {
                            Logger.i("状态：" + order.getStatus());
                            PrinterIntentService.startActionPrint(context, order);
                        } else {
                            ToastUtils.makeToast(context, "失败订单，不能打印小票");
                        }
                        break;
                    default:
                        break;
                }

            }
        });

        // buildSkuView must run before buildData because it sets note, which buildData shows as
        // the user remark; swapped, the remark would read "null".
        refreshStatus();
        buildSkuView();
        buildData();
        // Orders of any type other than 235 hide the contact and delivery sections; all the
        // delivery branches below apply to type 235 only.
        if (order.getType() != 235) {
            tvName.setVisibility(View.GONE);
            tvMobile.setVisibility(View.GONE);
            tvAddress.setVisibility(View.GONE);
            viewDelivery1.setVisibility(View.GONE);
            viewDelivery2.setVisibility(View.GONE);
        } else {
            // Each detail overwrites shopId, so the last SKU's shop wins. For example, details
            // from shops 7 then 9 give "9", and an empty detail list leaves it "".
            for (OrderDetail orderDetail : order.getOrderDetail()) {
                shopId = "" + orderDetail.getSku().getShopId().getId();
            }

            // From status 241 up, the saved carrier, courier and contact number are shown
            // read-only. setKeyListener(null) keeps the text visible but stops editing.
            if (order.getStatus() >= 241) {
                Logger.i("状态：" + order.getCarriageCompany());
                // 完单确认以后的状态
                DictItem carrierType = DictItemManager.getInstance().queryById(order.getCarriageCompany());
                if (carrierType != null) {
                    tvDeliveryType.setText(carrierType.getDescription());
                } else {
                    tvDeliveryType.setText("未知");
                }
                if (order.getCarriageUserId() != null
                        && order.getCarriageUserId().getUser() != null) {
                    viewSender.setVisibility(View.VISIBLE);
                    tvSender.setText(order.getCarriageUserId().getUser().getName());
                }
                etContactInfo.setText(order.getCarriageNumber());
                viewDelivery1.setClickable(false);
                viewSender.setClickable(false);
                etContactInfo.setKeyListener(null);

            } else if (order.getCarriageType() == 381) {

                viewDelivery1.setVisibility(View.GONE);
                viewDelivery2.setVisibility(View.GONE);

            } else if (order.getOneselfTake() == 1) {  // 用户到店自提

                viewDelivery1.setVisibility(View.GONE);
                viewDelivery2.setVisibility(View.GONE);

            } else {
                // loadSender is asynchronous: the courier row's click listener is attached only
                // when its response arrives, so a tap before then opens no picker.
                loadSender();  // 读取可配送小骑手列表
                viewDelivery1.setVisibility(View.VISIBLE);
                viewDelivery1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Labels are built in carrierTypes order, so the picked index can be used
                        // directly on carrierTypes.
                        List<String> contracts = new ArrayList<>();
                        for (DictItem carrierType : carrierTypes) {
                            contracts.add(carrierType.getDescription());
                        }
                        if (contracts.size() > 0) {
                            OptionPicker picker = new OptionPicker(SelledDetailActivity.this, contracts);
                            picker.setCanceledOnTouchOutside(false);
                            picker.setDividerRatio(1.0f);
                            picker.setSelectedIndex(0);
                            picker.setCycleDisable(true);
                            picker.setTextSize(16);
                            picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                                @Override
                                public void onOptionPicked(int index, String item) {
                                    selectedItem = carrierTypes.get(index);
                                    tvDeliveryType.setText(item);
                                    // The courier row appears only for a "商家" carrier with a real
                                    // shop. Any other choice clears the courier, the contact field
                                    // and the courier label, so stale courier data is not
                                    // submitted.
                                    if (item.contains("商家") && !StringUtils.isNullOrEmpty(shopId) && !"1".equals(shopId)) {
                                        viewSender.setVisibility(View.VISIBLE);
                                    } else {
                                        selectedShopUser = null;
                                        viewSender.setVisibility(View.GONE);
                                        etContactInfo.setText("");
                                        tvSender.setText("");
                                    }
                                }
                            });
                            picker.show();
                        } else {
                            Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

        tvSendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入会话框
                Intent intent = new Intent(context, ChatActivity.class);
                Bundle bundle = new Bundle();
                // The purchaser's service id and alias become the chat target, and the whole User
                // is passed along under "user_class".
                User user = order.getUserPurchaser();
                bundle.putSerializable("user_class", user);
                intent.putExtra("targetId", user.getServiceId());
                intent.putExtra("targetName", user.getAlias());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        tvPhoneCall.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {

                // The call dialog is not shown here; it appears only in requestCallSuccess, after
                // the permission is granted.
                requestPermission();

            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 接单
                if (order.getStatus() == 239) {
                    // 需要填写快递信息
                    if (order.getType() == 235
                            && order.getCarriageType() != 381
                            && order.getOneselfTake() != 1) {

                        if (TextUtils.isEmpty(tvDeliveryType.getText().toString())) {
                            promptDialog.showInfo("请选择派送方式");
                            return;
                        }
                        // A courier is required only when carriage type is not 382, the carrier
                        // label contains "商家" and the shop is real. For example, with carriage
                        // type 380, carrier "商家配送" and shopId "12", a missing courier stops
                        // confirmation.
                        if (order.getCarriageType() != 382
                                && tvDeliveryType.getText().toString().contains("商家")
                                && !StringUtils.isNullOrEmpty(shopId) && !"1".equals(shopId)
                                && selectedShopUser == null) {
                            promptDialog.showInfo("请选择派送员");
                            return;
                        }
                        // The contact field holds a tracking number or a phone number; picking a
                        // courier fills it with the courier's mobile.
                        if (TextUtils.isEmpty(etContactInfo.getText().toString())) {
                            promptDialog.showInfo("请填写快递单号或者手机号");
                            return;
                        }
                        // 网络请求完单确认
                    }
                    // Orders that are not type 235, or that are 381 or self pick-up orders, reach
                    // this call with no delivery checks.
                    confirmOrder();
                } else if (order.getStatus() < 239) {  // 尚不能确认的状态
                    promptDialog.showInfo("等待买家付款");
                } else if (order.getStatus() > 239) {  // 无法确认的状态
                    promptDialog.showInfo("订单不可操作");
                }
            }
        });
    }

    private void buildData() {
        // These String.format calls print "null" for any missing order field rather than failing.
        tvOrderId.setText(String.format("订单编号：%s", order.getOrderKey()));
        tvTime.setText(String.format("下单时间：%s", order.getAddTime()));
        tvMobile.setText(String.format("联系电话：%s", order.getConsigneePhone()));
        tvRemark.setText(String.format("用户备注：%s", note));
        // The total shown excludes the carriage price. For example, prices 25.00 with carriage
        // 3.00 shows 22.00.
        tvTotal.setText(String.format("共%s件商品   合计：￥%s   费率：%s",
                order.getQty(),
                order.getPrices().subtract(order.getCarriagePrice()).toString(),
                order.getPlatformRate()));
        // A value of 0 shows the consignee name and address; any other value shows the in-store
        // pick-up label and the expected arrival time. initEvents later hides name and address
        // again for orders that are not type 235.
        if (order.getOneselfTake() == 0) {  // 送货上门
            tvName.setVisibility(View.VISIBLE);
            tvAddress.setVisibility(View.VISIBLE);
            tvName.setText(String.format("收货人：%s", order.getConsigneeName()));
            tvAddress.setText(String.format("收货地址：%s", order.getConsigneeAddress()));

            tvSenderType.setVisibility(View.GONE);
            tvSenderTime.setVisibility(View.GONE);
        } else {
            tvName.setVisibility(View.GONE);
            tvAddress.setVisibility(View.GONE);

            tvSenderType.setVisibility(View.VISIBLE);
            tvSenderTime.setVisibility(View.VISIBLE);
            tvSenderType.setText(String.format("配送方式：%s", "用户到店自提"));
            tvSenderTime.setText(String.format("到店时间：%s", order.getExpectionDate()));
        }
    }

    private void buildSkuView() {
        List<OrderDetail> details = new ArrayList<>();
        // The details are copied into a new list for the adapter, and the note is taken from each
        // one, so the last remark is kept.
        for (OrderDetail orderDetail : order.getOrderDetail()) {
            details.add(orderDetail);
            note = orderDetail.getRemark();
        }
        final SelledDetailAdapter adapter = new SelledDetailAdapter(context, details);
        listView.setAdapter(adapter);
    }

    private void refreshStatus() {
        // A status id missing from the dictionary shows "未知". This runs again after a successful
        // confirmation, so the button style follows the updated status.
        DictItem orderStatus = DictItemManager.getInstance().queryById(order.getStatus());
        String status = "未知";
        if (orderStatus != null) {
            status = orderStatus.getDescription();
        }
        tvStatus.setText(String.format("%s", status));
        // Only status 239 gets the active colours and clickable state; every other status is
        // greyed out.
        if (order.getStatus() != 239) {
            tvConfirm.setClickable(false);
            tvConfirm.setBackgroundColor(getResources().getColor(R.color.listview_pressed_color));
            tvConfirm.setTextColor(getResources().getColor(R.color.font_color_light));
        } else {
            tvConfirm.setClickable(true);
            tvConfirm.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            tvConfirm.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void loadSender() {
        // PARAM1 inside the search JSON is replaced with shopId, so shopId must be set before this
        // call; initEvents sets it first. The filter keeps shop users with status 332 to 333 and
        // apply status 342, ordered by status.
        String url = "http://203.0.113.10/zhxyomsserver/core/ShopUser/list/SelfDefinedSearch/{\"and_=_shopId.id\":PARAM1,\"and_in_status\":\"332-333\",\"and_=_applyStatus\":342}/orderBy/{\"status\":\"asc\"}";
        url = url.replace("PARAM1", this.shopId);
        String timestamp = "" + new Date().getTime();
        String accessToken = SessionManager.getInstance().getAccessToken();
        // The encrypted token has every "%" turned into "-" before it is sent. The same transform
        // is applied in confirmOrder.
        String passwordEncrpted = PasswordEncryptor.encrypt(accessToken).replaceAll("%", "-");
        // The signature is the MD5 of the timestamp, the access token and a fixed suffix,
        // concatenated in that order; the same timestamp is sent alongside it.
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        Logger.i("加载当前可以派送的小骑手:" + url + "?sign=" + sign + "&timestamp=" + timestamp);

        OkHttpUtils.get()
                .url(url)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("accessToken", passwordEncrpted)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // The parsed list is what onResponse receives. An empty body gives null,
                        // which onResponse handles the same way as an empty list.
                        String json = response.body().string().trim();
                        Logger.json(json);
                        if (!StringUtils.isNullOrEmpty(json)) {
                            Gson gson = new Gson();
                            List<ShopUser> returnModel;
                            returnModel = gson.fromJson(json, new TypeToken<List<ShopUser>>() {
                            }.getType());
                            return returnModel;
                        } else {
                            return null;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the courier row keeps no click listener, so tapping it does
                        // nothing.
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        final List<ShopUser> returnModel = (List<ShopUser>) response;
                        // A null or empty list installs a listener that only shows the "no free
                        // courier" toast.
                        if (returnModel != null && returnModel.size() > 0) {
                            viewSender.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    List<String> contracts = new ArrayList<>();
                                    // Labels follow returnModel order, so the picked index maps
                                    // back to the same ShopUser.
                                    for (ShopUser shopUser : returnModel) {
                                        contracts.add(shopUser.getUser().getName());
                                    }
                                    final OptionPicker picker = new OptionPicker(SelledDetailActivity.this, contracts);
                                    picker.setCanceledOnTouchOutside(false);
                                    picker.setDividerRatio(1.0f);
                                    picker.setSelectedIndex(0);
                                    picker.setCycleDisable(true);
                                    picker.setTextSize(16);
                                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                                        @Override
                                        public void onOptionPicked(int index, String item) {
                                            // Choosing a courier also fills the contact field with
                                            // that courier's mobile, which satisfies the confirm
                                            // handler's contact check.
                                            selectedShopUser = returnModel.get(index);
                                            tvSender.setText(item);

                                            etContactInfo.setText(selectedShopUser.getUser().getMobile());

                                        }
                                    });
                                    picker.show();

                                }
                            });
                        } else {
                            viewSender.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Toast.makeText(context, "暂无空闲小骑手", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
    }

    private void confirmOrder() {
        // The loading prompt is replaced by the success or error prompt in the callbacks below.
        promptDialog.showLoading("加载中...");
        String timestamp = "" + new Date().getTime();
        String accessToken = SessionManager.getInstance().getAccessToken();
        String passwordEncrpted = PasswordEncryptor.encrypt(accessToken).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        String userId = "4028801d5f85a87d015f862babb90005"; // 未选择派送员时使用的默认id
        if (selectedShopUser != null) {
            // The courier's service id replaces the default. Orders that are not type 235 never
            // send either id.
            userId = selectedShopUser.getUser().getServiceId();
        }
        // For a type 235 order the JSON looks like
        // {"orderKey":"K1","carriageCompany":5,"carriageNumber":"N1","carriageUserId":{"userId":{"id":"U1"}}};
        // other types send only orderKey.
        JsonObject paramsObject = new JsonObject();
        paramsObject.addProperty("orderKey", String.valueOf(order.getOrderKey()));
        if (order.getType() == 235) {
            if (selectedItem == null) {
                paramsObject.addProperty("carriageCompany", "");
            } else {
                paramsObject.addProperty("carriageCompany", selectedItem.getId());
            }
            paramsObject.addProperty("carriageNumber", etContactInfo.getText().toString());
            JsonObject userIdObject = new JsonObject();
            userIdObject.addProperty("id", userId);
            JsonObject carriageUserObject = new JsonObject();
            carriageUserObject.add("userId", userIdObject);
            paramsObject.add("carriageUserId", carriageUserObject);
        }
        String params = paramsObject.toString();
        Logger.i("完成订单params：" + params);
        // The whole JSON string is encrypted, then "%" becomes "-", matching how the token is
        // sent.
        String paramsEncrypted = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        Logger.i("完成订单:" + "http://203.0.113.10/zhxyomsserver/zhxyoms/orders/storer/confirm" + "?sign=" + sign + "&timestamp=" + timestamp + "&params=" + paramsEncrypted);
        OkHttpUtils.get()
                .url("http://203.0.113.10/zhxyomsserver/zhxyoms/orders/storer/confirm")
                .addParams("sign", sign)
                .addParams("accessToken", passwordEncrpted)
                .addParams("timestamp", timestamp)
                .addParams("params", paramsEncrypted)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String json = response.body().string();
                        Logger.i(json);
                        Gson gson = new Gson();
                        // A body that Gson cannot parse throws here, which surfaces through
                        // onError instead of onResponse.
                        ReturnMsg returnMsg = gson.fromJson(json, ReturnMsg.class);
                        return returnMsg;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        promptDialog.showError("服务器开小差了，请稍后重试");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnMsg returnMsg = (ReturnMsg) response;
                        // A null or unsuccessful ReturnMsg shows the failure prompt and leaves the
                        // local order unchanged.
                        if (returnMsg != null && returnMsg.success) {
                            promptDialog.showSuccess("订单确认");
                            // The local copy moves to 241 so that refreshStatus greys out the
                            // button and the screen matches the read-only state used for status
                            // 241 and up.
                            order.setStatus(241);
                            if (order.getType() == 235) {
                                // With no carrier picked, the stored carriage company is 0,
                                // matching the empty value sent to the server.
                                order.setCarriageCompany((int) (selectedItem == null ? 0 : selectedItem.getId()));
                                order.setCarriageNumber(etContactInfo.getText().toString());
                                viewDelivery1.setClickable(false);
                                viewSender.setClickable(false);
                                etContactInfo.setKeyListener(null);
                            }
                            refreshStatus();
                            // Subscribers receive the updated Order tagged with code 1 and can
                            // refresh their own views of it.
                            EventBus.getDefault().post(new OrderEvent(1, order));
                        } else {
                            promptDialog.showError("订单确认失败");
                        }
                    }
                });
    }

    /**
     * 蓝牙连接成功后打印订单小票
     */
    @Override
    public void onConnected(BluetoothSocket socket, int requestCode) {
        // Only request code 2 prints the order; connectDevice passes its requestCode through to
        // the base class, so a receipt print has to use 2.
        switch (requestCode) {
            case 2:
                PrintUtil.printTest(socket, order);
                break;
            default:
                break;
        }
    }

    /**
     * 连接蓝牙小票打印机
     *
     */
    private void connectDevice(int requestCode) {
        // Steps, in order: check Bluetooth support, list the paired devices, read the saved
        // printer MAC from preferences, then connect to the matching device.
        if (!BluetoothUtil.isSupportBluetooth()) {
            ToastUtils.makeToast(context, "打印小票失败，设备不支持蓝牙");
            return;
        }
        BluetoothDevice device = null;
        List<BluetoothDevice> bluetoothDevices = BluetoothUtil.getPairedDevices();
        if (bluetoothDevices != null && bluetoothDevices.size() > 0) {
            String mac = SharedPreferenceUtils.getString(context,
                    "FILE_CONNECTED_DEVICE", "CONNECTED_PRINTER_MAC", "");
            if (StringUtils.isNullOrEmpty(mac)) {
                ToastUtils.makeToast(context, "打印小票失败，未设置打印机");
                return;
            }
            // If several paired devices share the MAC, the last match is kept.
            for (int i = 0; i < bluetoothDevices.size(); i++) {
                if (mac.equals(bluetoothDevices.get(i).getAddress())) {
                    device = bluetoothDevices.get(i);
                }
            }
            // When no paired device matches the saved MAC, the method returns without connecting
            // or showing a toast.
            if (device != null) {
                super.connectDevice(device, requestCode);
            }
        } else {
            ToastUtils.makeToast(context, "打印小票失败，蓝牙未配对");
        }
    }

    /**
     * Must stay equal to the proxy's case 1 and to the grant and denied annotations, or the
     * results will not reach the handlers.
     */
    private static final int PERMISSION_CODE_CALL = 1;
    private void requestPermission() {
        MPermissions.requestPermissions(this, PERMISSION_CODE_CALL, Manifest.permission.CALL_PHONE);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // MPermissions dispatches the result to requestCallSuccess or requestCallFailed through
        // the proxy.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(PERMISSION_CODE_CALL)
    public void requestCallSuccess() {
        // Shows the consignee phone in a dialog that cannot be cancelled by touching outside; the
        // call is placed only from the positive button.
        new CircleDialog.Builder(this)
                .setWidth(0.7f)
                .setText(order.getConsigneePhone())
                .setPositive("呼叫 ", new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        // ACTION_CALL needs CALL_PHONE, so the permission is checked again before
                        // the call; if it is missing, the tap does nothing.
                        if (ActivityCompat.checkSelfPermission(SelledDetailActivity.this, Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + order.getConsigneePhone()));
                        startActivity(intent);
                    }
                }).configPositive(new ConfigButton() {
                    @Override
                    public void onConfig(ButtonParams params) {
                        params.textColor = 0xff42abfe;
                    }
                }).setNegative("取消", null)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false).show();
    }

    @PermissionDenied(PERMISSION_CODE_CALL)
    public void requestCallFailed() {
        // Only a toast is shown; the call dialog never opens.
        Toast.makeText(this, "获取电话权限失败！", Toast.LENGTH_SHORT).show();
    }
}
