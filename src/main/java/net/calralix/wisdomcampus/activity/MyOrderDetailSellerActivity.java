/*
 * Shows one order from the seller's side and lets the seller confirm it. onCreate binds the
 * widgets in initViews, then initEvents reads the Order passed under ORDER_INFO and fills in the
 * purchaser, item, totals and status. For type 235 orders it also shows the consignee and may
 * offer a carrier picker. The confirm button accepts only status 239 and checks the delivery
 * inputs, then confirmOrder sends a signed request. On success it sets status 241 locally, locks
 * the delivery inputs, refreshes the status label and posts an OrderEvent. shopId, selectedItem
 * and selectedShopUser are shared between the click handlers and the network callbacks.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.OptionPicker;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.chatting.ChatActivity;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.OrderEvent;
import net.calralix.wisdomcampus.model.market.v2.ShopUser;
import net.calralix.wisdomcampus.model.skill.Order;
import net.calralix.wisdomcampus.model.skill.OrderDetail;
import net.calralix.wisdomcampus.utils.GlideCircleTransform;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class MyOrderDetailSellerActivity extends AppCompatActivity {

    /**
     * Intent extra key under which the caller passes the Serializable Order; initEvents shows a
     * toast and finishes when it is absent.
     */
    public static final String ORDER_INFO = "MyOrderDetailActivity.ORDER_INFO";

    private CustomTitlebar customTitleBar;

    private Order order;
    private Context context;
    private PromptDialog promptDialog;
    /**
     * Carrier dictionary item picked in the delivery picker; it stays null until the user picks
     * one, and confirmOrder then leaves carriageCompany out of the request.
     */
    private DictItem selectedItem;

    private TextView orderStatus;

    private ImageView avatar;
    private TextView name;
    private ImageView sex;
    private TextView title;
    private TextView price;
    private TextView oum;
    private TextView num;
    private TextView allNum;
    private TextView amount;
    private TextView time;
    private TextView orderId;
    private TextView tvName;
    private TextView tvPhone;
    private TextView tvExpired;
    private TextView tvAddress;
    private LinearLayout viewDelivery1;
    private TextView tvDeliveryType;
    private LinearLayout viewSender;
    private TextView tvSender;
    private LinearLayout viewDelivery2;
    private EditText etContactInfo;
    private TextView tvSendMsg;
    private TextView tvConfirm;

    /**
     * Carrier dictionary items, queried once when the instance is built; the picker's index is
     * mapped straight back into this list, so the option strings must be built from it in the same
     * order.
     */
    List<DictItem> carrierTypes  = DictItemManager.getInstance().queryCarrierType();
    /**
     * Set only by the picker that loadSender installs on the sender row.
     */
    private ShopUser selectedShopUser;

    public static final int USER_SELLER = 1;
    public static final int USER_PURCHASER = 2;

    /**
     * Filled from the order details' SKU shop only for type 235 orders below status 241, and empty
     * otherwise; the confirm check treats empty the same as "1".
     */
    String shopId = "";
    private LinearLayout viewName;
    private LinearLayout viewPhone;
    private LinearLayout viewExpried;
    private LinearLayout viewAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_detail_seller);
        // initViews must run first, because initEvents writes into the view fields it binds.
        initViews();
        initEvents();
    }


    /**
     * Reads the order, fills every view and installs the click handlers; the order must be
     * non-null before any handler here can be tapped.
     */
    private void initEvents() {
        promptDialog = new PromptDialog(MyOrderDetailSellerActivity.this);

        // May be null when the extra is missing; the branch below handles that case.
        order = (Order) getIntent().getSerializableExtra(ORDER_INFO);
        context = MyOrderDetailSellerActivity.this;
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {


            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });

        if (order != null) {
            // refreshStatus dereferences order, so it is called only inside this non-null branch.
            refreshStatus();
            final User purchaser = order.getUserPurchaser();
            if (purchaser != null) {
                Glide.with(context).load(purchaser.getAvatarFilePath()).transform(new GlideCircleTransform(context)).into(avatar);
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                            @Override
                            public void callBack() {
                                Intent intent = new Intent(context, UserProfileActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("user_class", purchaser);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        });

                    }
                });

                String userName = purchaser.getAlias();
                // An alias longer than 10 characters is cut to its first 10 plus "..."; for
                // example, a 14-character alias shows 10 characters and the ellipsis, while 10 or
                // fewer is shown whole.
                if(userName.length()>10){
                    userName = userName.substring(0, 10)+"...";
                }
                name.setText(userName);

                // Sex value 112 selects the male icon; any other value, including an unset one,
                // shows the female icon.
                if (purchaser.getSex() == 112) {
                    sex.setImageResource(R.mipmap.male);
                } else sex.setImageResource(R.mipmap.female);
            }
            // The description holds five underscore-separated parts: title, quantity, price, unit
            // dictionary id and a fifth part unused here. For example "Pen_2_3.5_10_x" shows
            // "Pen", "X 2", "3.5" and the description of dictionary item 10; any other part count
            // leaves these views untouched.
            String[] strings = order.getDescription().split("_");

            if(strings.length == 5){
                title.setText(strings[0]);
                price.setText(strings[2]);

                int oumId = Integer.valueOf(strings[3]);
                DictItem oumItem = DictItemManager.getInstance().queryById(oumId);
                // An unit id that is not in the dictionary shows "未知".
                oum.setText(oumItem != null ? oumItem.getDescription() : "未知");
                num.setText("X " + strings[1]);
            }

            allNum.setText("共" + order.getQty() + "件商品");
            amount.setText(order.getPrices() + "");
            time.setText(order.getAddTime());
            orderId.setText(order.getOrderKey());

            // Only type 235 orders show the consignee and delivery rows; for every other type all
            // six rows are hidden.
            if (order.getType() != 235) {
                viewName.setVisibility(View.GONE);
                viewPhone.setVisibility(View.GONE);
                viewExpried.setVisibility(View.GONE);
                viewAddress.setVisibility(View.GONE);
                viewDelivery1.setVisibility(View.GONE);
                viewDelivery2.setVisibility(View.GONE);

            } else {
                tvName.setText(order.getConsigneeName());
                tvPhone.setText(order.getConsigneePhone());
                tvExpired.setText(order.getExpectionDate());
                tvAddress.setText(order.getConsigneeAddress());

                if (order.getStatus() >= 241) {//订单状态大于等于已确认
                    Logger.i("状态：" + order.getCarriageCompany());
                    // carriageCompany holds a dictionary id, the same one confirmOrder stores from
                    // selectedItem.
                    DictItem item = DictItemManager.getInstance().queryById(order.getCarriageCompany());
                    if (item != null) {
                        tvDeliveryType.setText(item.getDescription());
                    } else {
                        tvDeliveryType.setText("未知");
                    }
                    etContactInfo.setText(order.getCarriageNumber());

                    //物流方式不可修改

                    viewDelivery1.setClickable(false);
                    // A null key listener makes the number field read-only while its text stays
                    // visible.
                    etContactInfo.setKeyListener(null);

                } else {

                    // Each detail overwrites shopId, so the last detail's shop wins; an empty
                    // detail list leaves it as "".
                    for (OrderDetail detail : order.getOrderDetail()) {
                        shopId = "" + detail.getSku().getShopId().getId();
                    }

                    // A shop other than "1" hides both delivery rows and installs no picker, and
                    // confirm then asks for no carrier or number. For an empty shopId or "1", only
                    // the carrier row is shown.
                    if (!StringUtils.isNullOrEmpty(shopId) && !"1".equals(shopId)) {
                        viewDelivery1.setVisibility(View.GONE);
                        viewDelivery2.setVisibility(View.GONE);
                    } else {
                        viewDelivery1.setVisibility(View.VISIBLE);
                        viewDelivery2.setVisibility(View.GONE);

                        viewDelivery1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                List<String> conditions = new ArrayList<String>();
                                // The options are built in carrierTypes order so that the picked
                                // index maps back to the matching item.
                                for (DictItem item : carrierTypes) {
                                    conditions.add(item.getDescription());
                                }
                                // An empty carrier list shows a network-error toast instead of
                                // opening an empty picker.
                                if(conditions.size() > 0){
                                    OptionPicker picker = new OptionPicker(MyOrderDetailSellerActivity.this, conditions);
                                    picker.setCanceledOnTouchOutside(false);
                                    picker.setDividerRatio(1.0F);
                                    picker.setSelectedIndex(0);
                                    picker.setCycleDisable(true);
                                    picker.setTextSize(16);
                                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                                        @Override
                                        public void onOptionPicked(int index, String item) {
                                            // This index is valid for carrierTypes because the
                                            // option list was built from it one item per entry.
                                            selectedItem = carrierTypes.get(index);
                                            tvDeliveryType.setText(item);
                                            if (item.contains("商家")) {
                                                if (!StringUtils.isNullOrEmpty(shopId) && !"1".equals(shopId)) {
                                                    viewSender.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    });
                                    picker.show();
                                }else{
                                    Toast.makeText(context,"网络错误，请稍后重试！",Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                    }
                }
            }
        } else {
            // Without an order nothing is filled in; the activity closes after the toast.
            Toast.makeText(context, "获取订单信息失败", Toast.LENGTH_SHORT).show();
            finish();
        }


        // Opens a chat with the purchaser, passing their service id and alias as the chat target
        // and the User object under "user_class".
        tvSendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChatActivity.class);
                Bundle bundle = new Bundle();

                User purchaser = order.getUserPurchaser();
                bundle.putSerializable("user_class", purchaser);
                intent.putExtra("targetId",purchaser.getServiceId());
                intent.putExtra("targetName",purchaser.getAlias());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only status 239 can be confirmed; a lower status shows a waiting-for-payment
                // notice and a higher one shows that the order can't be acted on.
                if (order.getStatus() == 239) {
                    // The delivery fields are required only for type 235 orders whose shopId is
                    // empty or "1", which is the case where the carrier row was shown.
                    if (order.getType() == 235 && (StringUtils.isNullOrEmpty(shopId) || "1".equals(shopId))) {
                        // The check reads the shown label text, not selectedItem.
                        if (TextUtils.isEmpty(tvDeliveryType.getText().toString())) {
                            promptDialog.showInfo("请选择派送方式");
                            return;
                        }

                        if (TextUtils.isEmpty(etContactInfo.getText().toString())) {
                            promptDialog.showInfo("请填写快递单号或者手机号");
                            return;
                        }
                    }

                    confirmOrder();
                } else if(order.getStatus() < 239) {
                    promptDialog.showInfo("等待买家付款");
                }else if(order.getStatus() > 239) {
                    promptDialog.showInfo("订单不可操作");
                }
            }
        });
    }

    /**
     * Fetches the staff list for shopId and sets up the sender row. With results, tapping the row
     * opens a picker that sets selectedShopUser and the label. With no results or an empty body,
     * tapping shows a no-free-rider toast. shopId must be set before this runs.
     */
    private void loadSender() {
        String url = "http://203.0.113.10/zhxyomsserver/core/ShopUser/list/SelfDefinedSearch/{\"and_=_shopId.id\":PARAM1,\"and_in_status\":\"332-333\",\"and_=_applyStatus\":342}/orderBy/{\"status\":\"asc\"}";
        // The PARAM1 marker in the query is replaced by shopId; an empty shopId leaves the value
        // blank.
        url = url.replace("PARAM1", "" + shopId);

        // Signing: the access token is encrypted with "%" swapped for "-", and sign is the MD5 of
        // the timestamp string, the raw token and a fixed suffix; the same timestamp string is
        // sent as a parameter.
        long timestamp = new Date().getTime();
        String tmp = timestamp + "";
        String token = SessionManager.getInstance().getAccessToken();
        String encryption = PasswordEncryptor.encrypt(token);
        String accessToken = encryption.replaceAll("%", "-");

        String encryptionSign = Md5Code.createMd5Code(tmp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");

        Logger.i("加载当前可以派送的派送员:" + url + "?timestamp=" + tmp);
        OkHttpUtils.get().url(url).
                addParams("sign", encryptionSign).
                addParams("timestamp", tmp).addParams("accessToken", accessToken)
                .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // The body is trimmed; an empty body returns null, which onResponse treats like an
                // empty list.
                String returnMsg = response.body().string().trim();
                Logger.json(returnMsg);
                if (!StringUtils.isNullOrEmpty(returnMsg)) {
                    Gson gson = new Gson();
                    return gson.fromJson(returnMsg, new TypeToken<List<ShopUser>>() {
                    }.getType());
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(context,"网络错误，请稍后重试！",Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object response, int id) {
                // Receives whatever parseNetworkResponse returned, so it may be null.
                final List<ShopUser> returnModel = (List<ShopUser>) response;

                if (returnModel != null && returnModel.size() > 0) {
                    viewSender.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<String> conditions = new ArrayList<String>();
                            // Names come from each ShopUser's user in list order, so the picked
                            // index maps back into returnModel.
                            for (ShopUser item : returnModel) {
                                conditions.add(item.getUser().getName());
                            }
                            OptionPicker picker = new OptionPicker(MyOrderDetailSellerActivity.this, conditions);
                            picker.setCanceledOnTouchOutside(false);
                            picker.setDividerRatio(1.0F);
                            picker.setSelectedIndex(0);
                            picker.setCycleDisable(true);
                            picker.setTextSize(16);
                            picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                                @Override
                                public void onOptionPicked(int index, String item) {
                                    selectedShopUser = returnModel.get(index);
                                    tvSender.setText(item);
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

    /**
     * Looks the current status id up in the dictionary for the label, falling back to "未知"; it
     * runs on load and again after confirmation sets status 241.
     */
    private void refreshStatus() {
        DictItem item = DictItemManager.getInstance().queryById(order.getStatus());
        if(item != null){
            orderStatus.setText(item.getDescription());
        }else{
            orderStatus.setText("未知");
        }
    }

    /**
     * Binds every widget field by id; this must run before initEvents touches any of them.
     */
    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        orderStatus = (TextView) findViewById(R.id.order_status);
        avatar = (ImageView) findViewById(R.id.avatar);
        name = (TextView) findViewById(R.id.name);
        sex = (ImageView) findViewById(R.id.sex);
        title = (TextView) findViewById(R.id.title);
        price = (TextView) findViewById(R.id.price);
        oum = (TextView) findViewById(R.id.oum);
        num = (TextView) findViewById(R.id.num);
        allNum = (TextView) findViewById(R.id.all_num);
        amount = (TextView) findViewById(R.id.amount);
        time = (TextView) findViewById(R.id.time);
        orderId = (TextView) findViewById(R.id.order_id);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvExpired = (TextView) findViewById(R.id.tv_expired);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        viewDelivery1 = (LinearLayout) findViewById(R.id.view_delivery1);
        tvDeliveryType = (TextView) findViewById(R.id.tv_delivery_type);
        viewSender = (LinearLayout) findViewById(R.id.view_sender);
        tvSender = (TextView) findViewById(R.id.tv_sender);
        viewDelivery2 = (LinearLayout) findViewById(R.id.view_delivery2);
        etContactInfo = (EditText) findViewById(R.id.et_contact_info);
        tvSendMsg = (TextView) findViewById(R.id.tv_send_msg);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        viewName = (LinearLayout) findViewById(R.id.view_name);
        viewPhone = (LinearLayout) findViewById(R.id.view_phone);
        viewExpried = (LinearLayout) findViewById(R.id.view_expired);
        viewAddress = (LinearLayout) findViewById(R.id.view_address);
    }

    /**
     * 确认订单
     */
    private void confirmOrder() {
        // Uses the same signing as loadSender: a timestamp, the encrypted token with "%" replaced
        // by "-", and an MD5 sign over the timestamp, the raw token and the suffix.
        long timestamp = new Date().getTime();
        String token = SessionManager.getInstance().getAccessToken();
        String encryption = PasswordEncryptor.encrypt(token);
        String accessToken = encryption.replaceAll("%", "-");

        String encryptionSign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        String clearParams;//加密前的json参数
        String queryParams = "";

        // orderKey is always sent. A type 235 order adds carriageNumber, plus carriageCompany when
        // a carrier was picked, e.g. {"orderKey":"K1","carriageCompany":5,"carriageNumber":"123"}.
        // The JSON is then encrypted, with "%" turned into "-", and sent as "params".
        JsonObject paramsObject = new JsonObject();
        paramsObject.addProperty("orderKey", order.getOrderKey());
        if (order.getType() == 235) {
            if (selectedItem != null) {
                paramsObject.addProperty("carriageCompany", selectedItem.getId());
            }
            paramsObject.addProperty("carriageNumber", etContactInfo.getText().toString());
        }
        clearParams = paramsObject.toString();
        Logger.i("完成订单params：" + clearParams);

        String encryptionString = PasswordEncryptor.encrypt(clearParams);
        queryParams = encryptionString.replaceAll("%", "-");

        String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/orders/storer/confirm";
        OkHttpUtils.get().url(url).addParams("sign", encryptionSign).
                addParams("accessToken", accessToken).addParams("timestamp", timestamp + "").addParams("params", queryParams).build().execute(new Callback() {

            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // The body is parsed into ReturnMsg with no empty check.
                String returnMsg = response.body().string();
                Logger.i(returnMsg);
                Gson gson = new Gson();
                return gson.fromJson(returnMsg, ReturnMsg.class);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(context,"网络错误，请稍后重试！",Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object response, int id) {
                ReturnMsg returnModel = (ReturnMsg) response;
                // On success the server's change is mirrored locally: status 241, the carrier and
                // number, read-only delivery inputs, a status label refresh, then an OrderEvent
                // with code 1 for EventBus subscribers.
                if (returnModel.success) {
                    promptDialog.showInfo("订单确认");
                    order.setStatus(241);

                    if (order.getType() == 235) {
                        if (selectedItem != null) {
                            order.setCarriageCompany((int) selectedItem.getId());
                        }
                        order.setCarriageNumber(etContactInfo.getText().toString());

                        //物流方式不可修改
                        viewDelivery1.setClickable(false);
                        etContactInfo.setKeyListener(null);
                    }
                    refreshStatus();

                    EventBus.getDefault().post(new OrderEvent(1, order));
                } else {
                    // A false success flag shows the same network-error text as a transport
                    // failure.
                    promptDialog.showError("网络错误，请稍后重试");
                }
            }
        });
    }

}
