/*
 * Runs checkout for one shop's cart items. It receives a serialized CartShopModel, asks the server
 * for the order price, and lets the user pick delivery or in-store pickup, a coupon and an
 * address. It then creates the order and hands off to the payment screen. Requests run
 * asynchronously through OkHttpUtils callbacks that write shared fields such as orderPrice,
 * actuallyPrice and freight, and addresses, coupons and payment results come back from other
 * screens as EventBus events. The flow is staged: submit waits until freight is true, and once an
 * order exists isPay turns the same button from creating the order into paying for it.
 */
package net.calralix.wisdomcampus.market2.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.qqtheme.framework.picker.DateTimePicker;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.AddressListActivity;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.activity.MyWalletPasswordActivity;
import net.calralix.wisdomcampus.coupons.activity.CouponChoseActivity;
import net.calralix.wisdomcampus.coupons.model.Coupon;
import net.calralix.wisdomcampus.coupons.model.CouponUser;
import net.calralix.wisdomcampus.coupons.model.TempCouponUsableModel;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.market2.adapter.CartSettlementAdapter;
import net.calralix.wisdomcampus.market2.model.CartShopModel;
import net.calralix.wisdomcampus.market2.model.OrderPrice;
import net.calralix.wisdomcampus.mine.activity.MyOrderPurchaseActivity;
import net.calralix.wisdomcampus.model.Address;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.AddressEvent;
import net.calralix.wisdomcampus.model.event.CartSkuEvent;
import net.calralix.wisdomcampus.model.event.CouponEvent;
import net.calralix.wisdomcampus.model.event.PayResultEvent;
import net.calralix.wisdomcampus.model.market.BuyerCartSku;
import net.calralix.wisdomcampus.model.market.CarriageTime;
import net.calralix.wisdomcampus.model.wallet.Wallet;
import net.calralix.wisdomcampus.pay.PayComponentActivity;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;
import net.calralix.wisdomcampus.views.DisabledScrollListView;
import net.calralix.wisdomcampus.views.MarqueTextView;
import net.calralix.wisdomcampus.views.RCRelativeLayout;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 购物车结算
 */

public class CartSettlementActivity extends BaseActivity {

    /**
     * Intent extra key under which the caller must put a Serializable CartShopModel. initParams
     * reads it without a null check, so launching without it fails on the first use of shopModel.
     */
    public static final String SHOP_MODEL = "CartSettlementActivity.SHOP_MODEL";

    Context context;
    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;
    @BindView(R.id.rl_shop_info)
    RelativeLayout rlShopInfo;
    @BindView(R.id.list_view)
    DisabledScrollListView listView;
    @BindView(R.id.iv_coupons_jt)
    ImageView ivCouponsJt;
    @BindView(R.id.view_coupons)
    RelativeLayout viewCoupons;
    @BindView(R.id.tv_coupons)
    TextView tvCoupons;
    @BindView(R.id.tv_marque)
    MarqueTextView tvMarque;
    @BindView(R.id.iv_address_icon)
    ImageView ivAddress;
    @BindView(R.id.tv_receiver)
    TextView tvReceiver;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.rl_select_address)
    RelativeLayout rlSelectAddress;
    @BindView(R.id.tv_sub_total)
    TextView tvSubTotal;
    @BindView(R.id.tv_total_price)
    TextView tvTotalPrice;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_note)
    TextView tvNote;
    @BindView(R.id.et_note)
    EditText etNote;
    @BindView(R.id.view_tab)
    LinearLayout viewTab;
    @BindView(R.id.tv_select_send)
    TextView tvSelectSend;
    @BindView(R.id.tv_select_take)
    TextView tvSelectTake;
    @BindView(R.id.tv_selected_time)
    TextView tvSelectedTime;
    @BindView(R.id.tv_selected_phone)
    EditText tvSelectedPhone;
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.tv_shop_name)
    TextView tvShopName;
    @BindView(R.id.tv_shop_address)
    TextView tvShopAddress;
    @BindView(R.id.rl_self_take)
    RelativeLayout rlSelfTake;
    @BindView(R.id.view_time_select)
    RelativeLayout viewTimeSelect;
    @BindView(R.id.rc_avatar)
    RCRelativeLayout rcAvatar;
    @BindView(R.id.tv_selected_coupons)
    TextView tvSelectedCoupons;

    /**
     * Amount the user pays. It starts as the cart total and is replaced by payPrice from each
     * successful price reply. It is sent as payPrice when the order is created and passed as the
     * amount to the payment screen.
     */
    BigDecimal actuallyPrice;
    /**
     * Goods total from the cart model. It is never updated after initParams and is the amount sent
     * in the usable-coupon query, so that query is based on goods alone rather than on the
     * server's price.
     */
    private BigDecimal skuTotalPrice;
    private User user;
    /**
     * True for delivery to an address, false for in-store pickup. The two tab listeners flip it,
     * and it is sent as oneselfTake 0 or 1 in both the price request and the order request.
     */
    private boolean isSend = true;
    /**
     * Set once the order has been created. After that the submit button pays instead of ordering,
     * and the coupon and mode-switch listeners return early, so the priced order can no longer be
     * changed from this page.
     */
    boolean isPay = false;
    /**
     * True once the latest price request has finished, whether with a reply or an error. It is
     * cleared before each repricing, and submit, coupon and mode-switch clicks check it so they do
     * not act while a price is still being computed.
     */
    private boolean freight = false;
    /**
     * Address used for delivery, set by inflateAddress from the default address at load or from an
     * AddressEvent. It stays null when the user has no default address, and submit checks for that
     * before ordering in delivery mode.
     */
    private Address selectedAddress;
    /**
     * Coupon chosen through a CouponEvent; null means none. It is reset to null whenever the
     * delivery mode changes, so the new price is computed without a coupon.
     */
    private Coupon selectedCoupon = null;
    /**
     * Last parsed price reply. It is null before the first reply, after an error, or when the
     * reply had no body, and submit requests the price again instead of ordering while it is null.
     */
    private OrderPrice orderPrice;
    /**
     * First carriage time returned for this shop at load. Switching back from pickup uses it to
     * restore the delivery tip text.
     */
    CarriageTime selectedCarriageTime;
    /**
     * Coupons from the latest usable-coupon query, passed as a whole to the coupon chooser. It is
     * only replaced when a successful query returns a non-empty list, and it stays an ArrayList,
     * so the Serializable cast when opening the chooser holds.
     */
    private List<CouponUser> couponUserList = new ArrayList<>();
    PromptDialog promptDialog;

    CartShopModel shopModel;
    /**
     * Order identifier returned by the create call. It is passed to the payment screen together
     * with the amount.
     */
    String orderKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_cart_settlement);
        ButterKnife.bind(this);
        initParams();
        initEvents();
    }

    /**
     * Reads the shop model and the logged-in user. loadAddress, pay and createParams call
     * user.getServiceId() without a null check, so this screen expects a user to be logged in.
     */
    private void initParams() {
        context = this;
        shopModel = (CartShopModel) getIntent().getSerializableExtra(SHOP_MODEL);
        // Both prices start at the cart total, so the total line has a value before the first
        // price reply arrives. For a cart total of 25.00 the page shows 合计 ￥25.00 until the server
        // answers.
        skuTotalPrice = actuallyPrice = shopModel.getTotal();
        user = LoginCheck.getLoginedUser();
        promptDialog = new PromptDialog(this);
    }

    /**
     * Wires every click handler and starts the initial requests in this order: delivery time
     * first, then address, then price. The price request with true also loads coupons once it
     * succeeds.
     */
    private void initEvents() {
        loadDeliverTime();
        customTitleBar.setAction(view -> {
            if (view.getId() == R.id.iv_left) {
                finishThisPage();
            }
        });
        viewCoupons.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Coupons cannot be changed after the order exists. The chooser also opens only
                // after pricing has finished, because picking a coupon starts another price
                // request.
                if (isPay) return;
                if (!freight) {
                    ToastUtils.makeToast(context, "请等待运费加载完成");
                    return;
                }
                Intent intent = new Intent(context, CouponChoseActivity.class);
                intent.putExtra("couponUserList", (Serializable) couponUserList);
                startActivity(intent);
            }
        });
        CartSettlementAdapter commodityAdapter = new CartSettlementAdapter(context, shopModel.getSkuList());
        listView.setAdapter(commodityAdapter);
        // Shop ids of 1 or less get no shop header; the pickup tab rejects the same ids with a
        // personal-goods message.
        if (shopModel.getShopId() > 1) {
            tvShopName.setText(shopModel.getShopName());
            Glide.with(context).load(shopModel.getShopIcon()).into(ivAvatar);
            rlShopInfo.setVisibility(View.VISIBLE);
        } else {
            rlShopInfo.setVisibility(View.GONE);
        }

        // The subtotal shows the cart model's total and is never updated by later price replies;
        // only the total line changes.
        TextParser textParser2 = new TextParser();
        textParser2.append("小计：", 12, context.getResources().getColor(R.color.normal_font_color));
        textParser2.append("￥", 12, context.getResources().getColor(R.color.Color_Red));
        textParser2.append(String.valueOf(shopModel.getTotal()), 16, context.getResources().getColor(R.color.Color_Red));
        textParser2.parse(tvSubTotal);

        {
            TextParser textParser = new TextParser();
            textParser.append("合计：", 12, context.getResources().getColor(R.color.normal_font_color));
            textParser.append("￥", 12, context.getResources().getColor(R.color.Color_Red));
            textParser.append(String.valueOf(actuallyPrice), 16, context.getResources().getColor(R.color.Color_Red));
            textParser.parse(tvTotalPrice);
        }

        {
            // The shop address shown for pickup comes from the first SKU, so the SKU list must not
            // be empty here, or get(0) throws.
            String shopAddress1 = shopModel.getSkuList().get(0).getShopAddress();
            TextParser textParser3 = new TextParser();
            textParser3.append("店铺地址：", 14, context.getResources().getColor(R.color.font_color_light));
            textParser3.append(shopAddress1, 16, context.getResources().getColor(R.color.normal_font_color));
            textParser3.parse(tvShopAddress);
        }


        tvSelectSend.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Ignored while delivery is already active or after ordering. Switching modes
                // clears the coupon and reprices with a coupon reload, because the price request
                // carries the mode.
                if (isSend || isPay) return;
                if (!freight) {
                    ToastUtils.makeToast(context, "正在加载运费");
                    return;
                }
                isSend = true;
                freight = false;
                selectedCoupon = null;
                loadPrice(true);
                rlSelectAddress.setVisibility(View.VISIBLE);
                rlSelfTake.setVisibility(View.GONE);
                viewTab.setBackground(getResources().getDrawable(R.mipmap.settlement_bg_send));
                // Restores the tip from the loaded carriage time, or shows the generic text if the
                // delivery-time query returned nothing or has not answered yet.
                showTimeTip((selectedCarriageTime == null) ? "预计今天晚些时候送达" : selectedCarriageTime.getCarriageTimeDescription());
            }
        });
        tvSelectTake.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Pickup is refused, in this order, when pricing is unfinished, for shop ids of 1
                // or less, for shop 68 with its own message, and for shops whose selfTake flag is
                // 0.
                if (!isSend || isPay) return;
                if (!freight) {
                    ToastUtils.makeToast(context, "正在加载运费");
                    return;
                }
                if (shopModel.getShopId() <= 1) {
                    ToastUtils.makeToast(context, "个人商品不支持到店自提");
                    return;
                }
                if (shopModel.getShopId() == 68) {
                    ToastUtils.makeToast(context, "自营超市不支持到店自提");
                    return;
                }
                if (shopModel.getSelfTake() == 0) {
                    ToastUtils.makeToast(context, "店铺不支持到店自提");
                    return;
                }
                isSend = false;
                freight = false;
                selectedCoupon = null;
                loadPrice(true);
                rlSelectAddress.setVisibility(View.GONE);
                rlSelfTake.setVisibility(View.VISIBLE);
                viewTab.setBackground(getResources().getDrawable(R.mipmap.settlement_bg_self));
                hideTimeTip();
            }
        });
        // Prefills the pickup time from DateUtils.get30MinLater, so the pickup-time check at
        // submit normally passes without opening the picker.
        tvSelectedTime.setText(DateUtils.get30MinLater());
        viewTimeSelect.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                DateTimePicker picker = new DateTimePicker(CartSettlementActivity.this, 3);
                picker.setCanceledOnTouchOutside(true);
                picker.setUseWeight(true);
                picker.setTopPadding(20);

                // The picker's range starts at today's date, and its wheels open on the current
                // date, hour and minute.
                int pickYear = DateUtils.getYear(new Date());
                int pickMonth = DateUtils.getMonth(new Date());
                int pickDay = DateUtils.getDay(new Date());

                int pickHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                int pickMinute = Calendar.getInstance().get(Calendar.MINUTE);

                picker.setDateRangeEnd(2099, 12, 31);
                picker.setDateRangeStart(pickYear, pickMonth, pickDay);

                picker.setSelectedItem(pickYear, pickMonth, pickDay, pickHour, pickMinute);

                picker.setOnDateTimePickListener((DateTimePicker.OnYearMonthDayTimePickListener) (year, month, day, hour, minute) -> {
                    // Joins the picked fields into a year-month-day hour:minute:00 string. This
                    // text is later sent unchanged as expectionDate for pickup orders.
                    String dateStr = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":00";
                    tvSelectedTime.setText(dateStr);
                });
                picker.show();
            }
        });
        rlSelectAddress.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, AddressListActivity.class);
                // This page receives the chosen address only through onAddressEvent, which acts on
                // status 3.
                intent.putExtra("AddressListActivity.FROM_STR", 0);
                startActivity(intent);
            }
        });
        // Both requests are asynchronous and may finish in either order. Submit stays blocked
        // until the price reply sets freight.
        loadAddress();
        loadPrice(true);

        tvSubmit.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // After ordering, the same button retries payment without creating another order.
                if (isPay) {
                    pay();
                    return;
                }
                if (!freight) {
                    Toast.makeText(context, "正在加载运费信息...", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A finished but failed price request leaves orderPrice null, so tapping submit
                // reprices instead of ordering.
                if (orderPrice == null) {
                    loadPrice(true);
                    return;
                }
                if (isSend) {
                    if (selectedAddress == null) {
                        ToastUtils.makeToast(context, "请填写收货地址");
                        return;
                    }
                    // Delivery needs an address linked to both a school and a building. A null or
                    // zero id for either opens the prompt to complete the address instead of
                    // ordering.
                    if (selectedAddress.getSchoolId() == null || selectedAddress.getSchoolId() == 0 || selectedAddress.getBuildingId() == null || selectedAddress.getBuildingId() == 0) {
                        notifyCompleteAddress();
                        return;
                    }
                } else {
                    // Pickup needs a time and a contact phone. The phone is prefilled from the
                    // selected address's contact whenever an address is inflated.
                    if (StringUtils.isNullOrEmpty(tvSelectedTime.getText().toString().trim())) {
                        ToastUtils.makeToast(context, "请填写取货时间");
                        return;
                    }
                    if (StringUtils.isNullOrEmpty(tvSelectedPhone.getText().toString().trim())) {
                        ToastUtils.makeToast(context, "请预留联系方式");
                        return;
                    }
                }
                buildOrder();
            }
        });
    }

    /**
     * Creates the order with a GET whose params value is the encrypted JSON body. The JSON is
     * built by hand, so every free-text value goes through jsonText to keep quotes and backslashes
     * from breaking the structure.
     */
    private void buildOrder() {
        promptDialog.showLoading("请求中...");
        String timestamp = System.currentTimeMillis() + "";
        // The access token is sent encrypted with every % replaced by -. The sign is the MD5 of
        // the timestamp, the plain token and a fixed suffix, the same scheme as in the pricing,
        // coupon, address and wallet requests.
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String str = timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT";
        String sign = Md5Code.createMd5Code(str);

        StringBuilder sb = new StringBuilder();
        String note = StringUtils.converntReturn(etNote.getText().toString().trim());
        // Sums item quantities for the order-level qty field; items with counts 2 and 3 give 5.
        int totalCount = 0;
        // Each line item carries the sku, a line number from buildLineNumber, the quantity, the
        // unit sale price, the line total, and the shared note as its remark.
        for (int i = 0; i < shopModel.getSkuList().size(); i++) {
            BuyerCartSku cartSku = shopModel.getSkuList().get(i);
            sb.append("{\"sku\":{\"sku\":\"");
            sb.append(cartSku.getSku());
            sb.append("\"}");
            sb.append(",");
            sb.append("\"lineNumber\":\"");
            sb.append(StringUtils.buildLineNumber(5, i + 1));
            sb.append("\",");
            sb.append("\"status\":237,");
            sb.append("\"qty\":");
            sb.append(cartSku.getCount());
            sb.append(",");
            sb.append("\"price\":");
            sb.append(cartSku.getSaleUnitPrice());
            sb.append(",");
            sb.append("\"prices\":");
            // The line total multiplies getPrice, not the getSaleUnitPrice used for price. A price
            // of 2.50 and a count of 3 give 7.50, keeping the BigDecimal scale.
            sb.append(cartSku.getPrice().multiply(new BigDecimal(cartSku.getCount())));
            sb.append(",");
            sb.append("\"remark\":\"");
            sb.append(jsonText(note));
            sb.append("\",");
            sb.append("\"commentStatus\":\"0\"");
            sb.append("},");
            totalCount += cartSku.getCount();
        }
        String strTemp = sb.toString();
        // Drops the comma after the last item. With an empty SKU list the string is empty and
        // substring(0, -1) throws.
        strTemp = strTemp.substring(0, strTemp.length() - 1);


        String sex = "(男生)";
        // Sex code 113 selects the (女生) label; any other value, or no address, keeps (男生). The
        // label is put in front of the address text.
        if (selectedAddress != null && selectedAddress.getSex() == 113) sex = "(女生)";

        // These defaults are what a delivery order sends for expectionDate. Pickup orders
        // overwrite the time and phone below, and leave the name and address empty.
        String expectionDate = "1970-01-01 00:00:00";
        String addressStr = "";
        String consigneeName = "";
        String phoneNumber = "";
        long buildingsId = 0;
        int oneselfTake = 0;

        // Delivery fills the consignee fields from selectedAddress, which submit has already
        // checked for null and for missing school or building ids. Pickup sends building 0,
        // oneselfTake 1, the picked time and the typed phone.
        if (isSend) {
            addressStr = String.format("%s%s%s%s%s%s", sex, selectedAddress.getProvince(), selectedAddress.getCity(),
                    selectedAddress.getCounty(), selectedAddress.getStreet(), selectedAddress.getAddress());
            consigneeName = selectedAddress.getName();
            phoneNumber = selectedAddress.getContact();
            buildingsId = selectedAddress.getBuildingId();
            oneselfTake = 0;
        } else {
            expectionDate = tvSelectedTime.getText().toString().trim();
            phoneNumber = tvSelectedPhone.getText().toString().trim();
            buildingsId = 0;
            oneselfTake = 1;
        }


        StringBuilder paramsSb = new StringBuilder();
        paramsSb.append("{");
        paramsSb.append("\"moduleId\":");
        paramsSb.append("231");
        paramsSb.append(",");
        paramsSb.append("\"type\":");
        paramsSb.append("235");
        paramsSb.append(",");
        paramsSb.append("\"status\":");
        paramsSb.append("237");
        paramsSb.append(",");
        paramsSb.append("\"purchaserCode\":");
        paramsSb.append("{\"id\":\"");
        paramsSb.append(user == null ? "" : user.getServiceId());
        paramsSb.append("\"}");
        paramsSb.append(",");
        paramsSb.append("\"qty\":");
        paramsSb.append(totalCount);
        paramsSb.append(",");

        paramsSb.append("\"prices\":");
        // prices and carriagePrice come from the last price reply. Submit only gets here with
        // orderPrice non-null, so the 0 fallbacks do not apply on that path.
        paramsSb.append(orderPrice == null ? 0 : orderPrice.getPrices());
        paramsSb.append(",");

        paramsSb.append("\"payPrice\":");
        // payPrice is actuallyPrice, which holds the server's payPrice from that same reply.
        paramsSb.append(actuallyPrice);
        paramsSb.append(",");
        paramsSb.append("\"carriagePrice\":");
        paramsSb.append(orderPrice == null ? 0 : orderPrice.getCarriagePrice());
        paramsSb.append(",");

        paramsSb.append("\"expectionDate\":");
        paramsSb.append("\"");
        paramsSb.append(jsonText(expectionDate));
        paramsSb.append("\"");
        paramsSb.append(",");

        paramsSb.append("\"remark\":");
        paramsSb.append("\"");
        paramsSb.append(jsonText(note));
        paramsSb.append("\"");
        paramsSb.append(",");

        paramsSb.append("\"description\":");
        paramsSb.append("\"\"");
        paramsSb.append(",");

        paramsSb.append("\"consigneeAddress\":");
        paramsSb.append("\"");
        paramsSb.append(jsonText(addressStr));
        paramsSb.append("\"");
        paramsSb.append(",");

        paramsSb.append("\"consigneeBuildingsId\":");
        paramsSb.append(buildingsId);
        paramsSb.append(",");

        paramsSb.append("\"consigneeName\":");
        paramsSb.append("\"");
        paramsSb.append(jsonText(consigneeName));
        paramsSb.append("\"");
        paramsSb.append(",");

        paramsSb.append("\"consigneePhone\":");
        paramsSb.append("\"");
        paramsSb.append(jsonText(phoneNumber));
        paramsSb.append("\"");
        paramsSb.append(",");

        paramsSb.append("\"oneselfTake\":");
        paramsSb.append(oneselfTake);
        paramsSb.append(",");

        // The coupon fields are left out entirely when no coupon is chosen, whereas the price
        // request sends couponId 0.
        if (selectedCoupon != null) {
            paramsSb.append("\"couponId\":");
            paramsSb.append(selectedCoupon.getId());
            paramsSb.append(",");
            paramsSb.append("\"couponDownPrice\":");
            paramsSb.append(selectedCoupon.getAmount());
            paramsSb.append(",");
        }

        paramsSb.append("\"sourceClient\":");
        paramsSb.append(1);
        paramsSb.append(",");

        paramsSb.append("\"orderDetail\":[");
        paramsSb.append(strTemp);
        paramsSb.append("]}");

        String params = paramsSb.toString();
        Logger.i("生成校园市场订单params：" + params);
        // The JSON is logged in plain form before it is encrypted; the encrypted text has %
        // replaced by -, like the token.
        String encryptedParams = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        final String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/orders/skuService/create";
        Logger.i("生成校园市场订单sign：" + sign);
        Logger.i("生成校园市场订单timestamp：" + timestamp);
        Logger.i("生成校园市场订单url：" + url);
        OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", encryptedParams)
                .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // Parses the body on the worker thread into a raw ReturnModel. onResponse casts it
                // and calls toString on data to get the order key, so data holds whatever Gson
                // produced for an untyped field.
                if (response.body() != null) {
                    String responseValue = response.body().string();
                    Logger.i(responseValue);
                    return new Gson().fromJson(responseValue, ReturnModel.class);
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A network or parse failure closes the loader and shows a blocking dialog. No
                // state changes, so the user can submit again.
                e.printStackTrace();
                promptDialog.dismissImmediately();
                new CircleDialog.Builder(CartSettlementActivity.this)
                        .setWidth(0.7f)
                        .setTitle("下单失败")
                        .setText("服务器开小差了，请稍后重试！")
                        .setPositive("确定", null)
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

            @Override
            public void onResponse(Object object, int id) {
                ReturnModel<String> rm = (ReturnModel<String>) object;
                promptDialog.dismissImmediately();
                // On success the key is stored, the cart is told to refresh, and the page locks
                // into pay mode. The button becomes 支付, isPay blocks mode and coupon changes, and
                // the note can no longer be edited.
                if (rm.success) {
                    orderKey = rm.data.toString();
                    new CircleDialog.Builder(CartSettlementActivity.this)
                            .setWidth(0.7f)
                            .setTitle("下单成功")
                            .setText("订单号：" + orderKey)
                            .setPositive("去支付", view -> {
                                pay();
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
                    //通知购物车刷新数据
                    EventBus.getDefault().post(new CartSkuEvent(0, shopModel.getSkuList()));
                    tvSubmit.setText("支付");
                    isPay = true;
                    etNote.setFocusable(false);
                    etNote.setFocusableInTouchMode(false);
                } else {
                    new CircleDialog.Builder(CartSettlementActivity.this)
                            .setWidth(0.7f)
                            .setTitle("下单失败")
                            .setText(rm.msg)
                            .setPositive("确定", null)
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

    /**
     * Looks up the user's wallets first. Payment opens PayComponentActivity only when at least one
     * wallet exists; otherwise the dialog sends the user to set a wallet password. The outcome
     * comes back later as a PayResultEvent.
     */
    final void pay() {
        promptDialog.showLoading("加载中...");
        String url1 = "http://203.0.113.10/zhxyomsserver/core/Wallet/list/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}";
        // The user's service id replaces PARAM1 inside the JSON search filter that is part of the
        // path.
        String params1 = url1.replace("PARAM1", user.getServiceId());
        String timestamp1 = System.currentTimeMillis() + "";
        String accessToken1 = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String str1 = timestamp1 + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT";
        String sign1 = Md5Code.createMd5Code(str1);
        Logger.i("请求钱包URL：" + params1 + "?sign=" + sign1 + "&timestamp=" + timestamp1);
        OkHttpUtils.get().url(params1)
                .addParams("sign", sign1)
                .addParams("accessToken", accessToken1)
                .addParams("timestamp", timestamp1)
                .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                if (response.body() != null) {
                    String responseValue = response.body().string();
                    Logger.i("请求钱包返回值" + responseValue);
                    return new Gson().fromJson(responseValue, new TypeToken<ArrayList<Wallet>>() {
                    }.getType());
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure the loader switches to an error message instead of simply closing.
                promptDialog.showError("无法进入钱包，请稍后重试");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object object, int id) {
                ArrayList<Wallet> wallets = (ArrayList<Wallet>) object;
                promptDialog.dismissImmediately();
                if (wallets != null && wallets.size() > 0) {
                    Intent intent = new Intent(context, PayComponentActivity.class);
                    // Passes the current actuallyPrice, the order key, pay scene 5 and the first
                    // wallet. Scene 5 is the value onPayResultEvent filters on.
                    intent.putExtra("PayComponentActivity.PAY_AMOUNT", "" + String.valueOf(actuallyPrice));
                    intent.putExtra("PayComponentActivity.PAY_ORDER_KEY", orderKey);
                    intent.putExtra("PayComponentActivity.PAY_SCENES", 5);
                    intent.putExtra("PayComponentActivity.WALLET", (Serializable) wallets.get(0));
                    startActivity(intent);
                } else {
                    new CircleDialog.Builder(CartSettlementActivity.this)
                            .setWidth(0.7f)
                            .setText("要购买商品，需要先初始化钱包")
                            .setPositive("初始化", view -> {
                                startActivity(new Intent(context, MyWalletPasswordActivity.class));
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResultEvent(PayResultEvent event) {
        if (event == null || event.getPayScenes() != 5) return;
        if (event != null && event.getPayScenes() == 5 && event.getPayResultCode() == 0) {
            tvSubmit.setText("支付完成");
            tvSubmit.setClickable(false);
            CartSettlementActivity activity = this;
            new CircleDialog.Builder(CartSettlementActivity.this)
                    .setWidth(0.7f)
                    .setTitle("支付成功")
                    .setText("可以在\"我的-我买的\"中查看")
                    .setPositive("查看", view -> {
                        // Finishes first, then the login check opens the purchase list using the
                        // finishing activity's context.
                        activity.finish();
                        LoginCheck.checkLogin(activity.context, () -> {
                            startActivity(new Intent(activity.context, MyOrderPurchaseActivity.class));
                        });
                    })
                    .configPositive(new ConfigButton() {
                        @Override
                        public void onConfig(ButtonParams params) {
                            params.textColor = Color.parseColor("#42ABFE");
                        }
                    })
                    .setNegative("返回", view -> activity.finish())
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show();
        } else {
            CartSettlementActivity activity = this;
            new CircleDialog.Builder(CartSettlementActivity.this)
                    .setWidth(0.7f)
                    .setTitle("支付失败")
                    .setText("可以在\"我的-我买的\"继续支付")
                    .setPositive("支付", view -> {
                        activity.finish();
                        LoginCheck.checkLogin(activity.context, () -> {
                            startActivity(new Intent(activity.context, MyOrderPurchaseActivity.class));
                        });
                    })
                    .configPositive(new ConfigButton() {
                        @Override
                        public void onConfig(ButtonParams params) {
                            params.textColor = Color.parseColor("#42ABFE");
                        }
                    })
                    .setNegative("返回", view -> activity.finish())
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressEvent(AddressEvent event) {
        if (event == null) return;
        if (event.getStatus() == 3) {
            inflateAddress(event.getAddress());
        }
    }

    /**
     * Stores the address and displays it. The tvReceiver view gets the address text and the
     * tvAddress view gets the name and phone. The contact is also copied into the pickup phone
     * field.
     */
    private void inflateAddress(Address address) {
        selectedAddress = address;
        {
            TextParser textParser = new TextParser();
            textParser.append("收货地址：", 12, context.getResources().getColor(R.color.font_color_light));
            String sex = "(男生)";
            if (address.getSex() == 113) sex = "(女生)";
            textParser.append(sex + address.getProvince() + address.getCity() + address.getCounty() + address.getStreet() + address.getAddress(), 16, context.getResources().getColor(R.color.normal_font_color));
            textParser.parse(tvReceiver);
        }
        {
            TextParser textParser = new TextParser();
            textParser.append("收货人：", 12, context.getResources().getColor(R.color.font_color_light));
            textParser.append(address.getName() + "     " + address.getContact(), 16, context.getResources().getColor(R.color.normal_font_color));
            textParser.parse(tvAddress);
        }

        //防呆，如果没有学校Id和楼栋Id，需要提示绑定
        tvSelectedPhone.setText(address.getContact());
        // Runs on every inflate, including the default address loaded at start, so an incomplete
        // default address prompts at once.
        if (address.getSchoolId() == null || address.getSchoolId() == 0 || address.getBuildingId() == null || address.getBuildingId() == 0) {
            notifyCompleteAddress();
        }
    }

    /**
     * Offers to open the address list so the address can be completed; 稍后 only closes the dialog.
     * Submit shows it again for as long as the address stays incomplete.
     */
    private void notifyCompleteAddress() {
        CartSettlementActivity activity = this;
        new CircleDialog.Builder(CartSettlementActivity.this)
                .setWidth(0.7f)
                .setText("你的收货地址缺少学校信息，需要完善")
                .setPositive("现在就去", view -> {
                    Intent intent = new Intent(activity.context, AddressListActivity.class);
                    intent.putExtra("AddressListActivity.FROM_STR", 0);
                    activity.startActivity(intent);
                })
                .configPositive(new ConfigButton() {
                    @Override
                    public void onConfig(ButtonParams params) {
                        params.textColor = Color.parseColor("#42ABFE");
                    }
                })
                .setNegative("稍后", null)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show();
    }

    /***
     * 获取地址
     */
    private void loadAddress() {
        // Fetches the user's addresses newest first, filtered by user id in the path.
        String url = "http://203.0.113.10/zhxyomsserver/core/Address/list/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}/orderBy/{\"addTime\":\"desc\"}".replace("PARAM1", user.getServiceId());
        String timestamp = System.currentTimeMillis() + "";
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String str = timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT";
        String sign = Md5Code.createMd5Code(str);
        OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) {
                // A read failure is caught here and returns null, so onResponse rather than
                // onError receives it and does nothing. JSON parse errors are not caught and go to
                // onError.
                try {
                    if (response.body() != null) {
                        String responseValue = response.body().string().trim();
                        Logger.i("查询我的收货地址返回值：" + responseValue);
                        List<Address> addresses = new Gson().fromJson(responseValue, new TypeToken<List<Address>>() {
                        }.getType());
                        if (addresses != null && addresses.size() > 0) {
                            return addresses;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object object, int id) {
                List<Address> addresses = (List<Address>) object;
                if (addresses != null && addresses.size() > 0) {
                    // Inflates every address marked default. If several are marked, the last one
                    // in the list stays selected; with none, no address is shown.
                    for (int i = 0; i < addresses.size(); i++) {
                        Address address = addresses.get(i);
                        if (address != null && address.getDefaultStatus() == 1) {
                            inflateAddress(address);
                        }
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCouponEvent(CouponEvent event) {
        if (event == null) return;
        if (event.getStatus() == 1) {

            selectedCoupon = event.getCoupon();
            TextParser textParser = new TextParser();
            if (selectedCoupon != null) {
                if (selectedCoupon.getType() == 0) {
                    textParser.append("- ￥", 12, context.getResources().getColor(R.color.Color_Red));
                    // doubleValue drops the BigDecimal scale, so an amount of 5.00 displays as
                    // 5.0.
                    textParser.append(String.format("%s", selectedCoupon.getAmount().doubleValue()), 16, context.getResources().getColor(R.color.Color_Red));
                } else {
                    textParser.append(selectedCoupon.getSellDiscount().doubleValue() + "", 16, context.getResources().getColor(R.color.Color_Red));
                    textParser.append(" 折", 10, context.getResources().getColor(R.color.Color_Red));
                }
            } else {
                textParser.append("不使用优惠券", 12, context.getResources().getColor(R.color.font_color_light));
            }
            textParser.parse(tvSelectedCoupons);
            // Clearing freight blocks submit and further coupon picks until the new price arrives.
            freight = false;
            loadPrice(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so events posted after destroy no longer reach
        // this page.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // System back goes through the same confirmation as the title bar's back arrow.
        finishThisPage();
    }

    /**
     * Asks before leaving; only the positive button finishes the activity.
     */
    private void finishThisPage() {
        CartSettlementActivity activity = this;
        new CircleDialog.Builder(CartSettlementActivity.this)
                .setWidth(0.7f)
                .setText("确定放弃购买？")
                .setPositive("去意已决", view -> {
                    activity.finish();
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

    /**
     * Posts the encrypted coupon query as the request body and updates the hint text from the
     * reply. A failed or unsuccessful reply leaves the previous list and text untouched.
     */
    private void loadCoupon(BigDecimal orderAmount) {
        String timestamp = System.currentTimeMillis() + "";
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String str = timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT";
        String sign = Md5Code.createMd5Code(str);
        TempCouponUsableModel params = createParams(orderAmount);
        Gson gson = new Gson();
        String body = gson.toJson(params);
        // Here sign, token and timestamp are appended to the URL by hand instead of being added as
        // params.
        final String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/coupon/list/user/usable" + "?sign=" + sign + "&accessToken=" + accessToken + "&timestamp=" + timestamp;
        Logger.i("查询可用优惠券 body：" + body);
        body = PasswordEncryptor.encrypt(body).replaceAll("%", "-");
        Logger.i("查询可用优惠券(加密后)body：" + body);

        OkHttpUtils.postString().url(url).content(body).build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                if (response.body() != null) {
                    String responseValue = response.body().string().trim();
                    Logger.i("查询可用优惠券返回值：" + responseValue);
                    return new Gson().fromJson(responseValue, new TypeToken<ReturnModel<List<CouponUser>>>() {
                    }.getType());
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object object, int id) {
                ReturnModel<List<CouponUser>> result = (ReturnModel<List<CouponUser>>) object;
                if (result == null || !result.success) return;
                // A successful reply must carry non-null data, since size() is called on it. An
                // empty list leaves the old list and hint in place.
                if (result.getData().size() > 0) {
                    couponUserList.clear();
                    boolean usable = false;
                    for (CouponUser cu : result.getData()) {
                        couponUserList.add(cu);
                        // A single coupon with usable 1 is enough to show the red hint.
                        if (cu.getUsable() == 1) {
                            usable = true;
                        }
                    }
                    if (usable) {
                        tvSelectedCoupons.setTextColor(context.getResources().getColor(R.color.red));
                        tvSelectedCoupons.setText("有优惠券可用");
                    } else {
                        tvSelectedCoupons.setTextColor(context.getResources().getColor(R.color.font_color_light));
                        tvSelectedCoupons.setText("暂无优惠券可用");
                    }
                }
            }
        });
    }

    /**
     * The coupon query is keyed by amount, user service id and shop id.
     */
    private TempCouponUsableModel createParams(BigDecimal orderAmount) {
        TempCouponUsableModel model = new TempCouponUsableModel();
        model.setAmount(orderAmount);
        model.setUserNo(user.getServiceId());
        model.setShopId(shopModel.getShopId());
        return model;
    }

    /**
     * Sends the items, mode, coupon and shop id for pricing on the server. The reply sets
     * orderPrice, actuallyPrice and the total line. freight becomes true on both success and
     * error, so the page never waits forever, and true for isLoadCoupon also refreshes coupons
     * after a successful reply.
     */
    private void loadPrice(boolean isLoadCoupon) {
        // The blocking loader covers the whole request; both callbacks dismiss it.
        promptDialog.showLoading("计算中...");
        String timestamp = System.currentTimeMillis() + "";
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String str = timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT";
        String sign = Md5Code.createMd5Code(str);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < shopModel.getSkuList().size(); i++) {
            BuyerCartSku cartSku = shopModel.getSkuList().get(i);
            sb.append("{\"sku\":{\"sku\":\"");
            sb.append(cartSku.getSku());
            sb.append("\"}");
            sb.append(",");
            sb.append("\"lineNumber\":\"");
            sb.append(StringUtils.buildLineNumber(5, i + 1));
            sb.append("\",");
            sb.append("\"status\":237,");
            sb.append("\"qty\":");
            sb.append(cartSku.getCount());
            sb.append(",");
            sb.append("\"price\":");
            sb.append(cartSku.getSaleUnitPrice());
            sb.append(",");
            sb.append("\"prices\":");
            sb.append(cartSku.getPrice().multiply(new BigDecimal(cartSku.getCount())));
            sb.append(",");
            // These are the same line items as in buildOrder, but with an empty remark instead of
            // the note.
            sb.append("\"remark\":\"\",");
            sb.append("\"commentStatus\":\"0\"");
            sb.append("},");
        }
        String strTemp = sb.toString();
        strTemp = strTemp.substring(0, strTemp.length() - 1);

        StringBuilder paramsSb = new StringBuilder();
        paramsSb.append("{");

        paramsSb.append("\"oneselfTake\":");
        paramsSb.append(!isSend ? 1 : 0);
        paramsSb.append(",");

        paramsSb.append("\"couponId\":");
        // couponId 0 is sent when no coupon is chosen.
        paramsSb.append(selectedCoupon == null ? 0 : selectedCoupon.getId());
        paramsSb.append(",");

        paramsSb.append("\"shopId\":");
        paramsSb.append(shopModel.getShopId());

        paramsSb.append(",");

        paramsSb.append("\"orderDetail\":[");
        paramsSb.append(strTemp);
        paramsSb.append("]}");

        String params = paramsSb.toString();
        Logger.i("加载价格params：" + params);
        String encryptedParams = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/orders/get/getOrderPrice";
        Logger.i("加载价格url：" + url + "?sign=" + sign + "&timestamp=" + timestamp + "&params=" + encryptedParams);
        OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", encryptedParams)
                .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                if (response.body() != null) {
                    String responseValue = response.body().string();
                    Logger.i("加载价格返回值：" + responseValue);
                    return new Gson().fromJson(responseValue, OrderPrice.class);
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                promptDialog.dismissImmediately();
                // An error keeps actuallyPrice at its previous value but clears orderPrice, so the
                // next submit reprices.
                orderPrice = null;
                freight = true;
            }

            @Override
            public void onResponse(Object object, int id) {
                promptDialog.dismissImmediately();
                freight = true;
                // A null parse result, from a reply without a body, also counts as finished.
                // freight becomes true while orderPrice stays null, the same as the error path.
                orderPrice = (OrderPrice) object;
                if (orderPrice != null) {
                    // The total line shows freight and the server's payPrice. A carriage price of
                    // 2 and a payPrice of 27 show 运费：￥2 followed by 合计：￥27.
                    actuallyPrice = orderPrice.getPayPrice();
                    {
                        TextParser textParser = new TextParser();
                        textParser.append("运费：", 12, context.getResources().getColor(R.color.normal_font_color));
                        textParser.append("￥", 12, context.getResources().getColor(R.color.Color_Red));
                        textParser.append(orderPrice.getCarriagePrice() + "", 16, context.getResources().getColor(R.color.Color_Red));

                        textParser.append("       合计：", 12, context.getResources().getColor(R.color.normal_font_color));
                        textParser.append("￥", 12, context.getResources().getColor(R.color.Color_Red));
                        textParser.append(String.valueOf(actuallyPrice), 16, context.getResources().getColor(R.color.Color_Red));
                        textParser.parse(tvTotalPrice);
                    }
                    if (isLoadCoupon) {
                        // Coupons are queried with the goods total, not with payPrice.
                        loadCoupon(skuTotalPrice);
                    }
                }
            }
        });
    }

    /***
     * 请求送达时间
     */
    private void loadDeliverTime() {
        // Queries carriage times of type 2 for this shop. Both PARAM2 placeholders are replaced by
        // the current time of day in HH:mm:ss form.
        String url = "http://203.0.113.10/zhxyomsserver/core/CarriageTime/list/SelfDefinedSearch/{\"and_=_carriageType\":2,\"and_=_shopId\":PARAM1,\"and_<=_startTime\":\"PARAM2\",\"and_>=_endTime\":\"PARAM2\"}";
        // replaceAll treats its first argument as a regular expression, which matches literally
        // here because the placeholders contain no special characters.
        String params = url.replaceAll("PARAM1", shopModel.getShopId() + "")
                .replaceAll("PARAM2", DateUtils.dateToString(new Date(), "HH:mm:ss"));
        String timestamp = System.currentTimeMillis() + "";
        // This sign covers only the timestamp and the fixed suffix, and no access token is sent
        // with this request.
        String str = timestamp + "YOUR_SIGN_SALT";
        String sign = Md5Code.createMd5Code(str);

        Logger.i("订单送达时间:" + params + "?sign=" + sign + "&timestamp=" + timestamp);
        OkHttpUtils.get().url(params)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                ResponseBody body = response.body();
                if (body != null) {
                    String responseValue = body.string();
                    Logger.i("订单送达时间:" + responseValue);
                    return new Gson().fromJson(responseValue, new TypeToken<List<CarriageTime>>() {
                    }.getType());
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object object, int id) {
                List<CarriageTime> times = (List<CarriageTime>) object;
                if (times != null && times.size() > 0) {
                    // Only the first returned time is used; when none is returned, the generic tip
                    // is shown.
                    selectedCarriageTime = times.get(0);
                    showTimeTip(selectedCarriageTime.getCarriageTimeDescription());
                } else {
                    showTimeTip("预计今天晚些时候送达");
                }
            }
        });
    }

    /**
     * Puts 你的订单 in front of the tip and makes the banner visible; hideTimeTip hides it while
     * pickup is selected.
     */
    private void showTimeTip(String tip) {
        tvMarque.setSelected(true);
        tvMarque.setText(String.format("你的订单%s", tip));
        tvMarque.setVisibility(View.VISIBLE);
    }

    private void hideTimeTip() {
        tvMarque.setVisibility(View.GONE);
    }

    /**
     * 将文本转义为 JSON 字符串内容（不含两端引号）
     */
    private static String jsonText(String value) {
        // Escapes the text with Gson, with HTML escaping off, and strips the surrounding quotes:
        // a"b becomes a\"b and < stays <. Null returns the text null, which inside the caller's
        // quotes becomes the string null.
        if (value == null) return "null";
        String quoted = new GsonBuilder().disableHtmlEscaping().create().toJson(value);
        return quoted.substring(1, quoted.length() - 1);
    }
}
