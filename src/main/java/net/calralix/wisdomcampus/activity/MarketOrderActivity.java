/*
 * Lets the logged-in user buy one market item, handed in through the launching intent under KEY.
 * The screen shows the seller, the item, a quantity stepper, a delivery time, a note and an
 * address. On open it asks the server for a provisional order of quantity 1 and loads the user's
 * default address. The pay button checks the form, updates that order, looks up the user's wallet
 * and opens the payment screen. The payment result comes back over EventBus, and then the item's
 * remaining stock is posted in a MarketGoodsEvent. Leaving before payment asks for confirmation,
 * then deletes the provisional order or posts the reduced stock. The server calls share orderKey
 * and the flags isPay, firstUpdate, updateOrder and deleteOrder. Each call sends an MD5 sign of
 * timestamp, raw access token and a fixed salt, plus the encrypted token.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.mine.activity.MyOrderPurchaseActivity;
import net.calralix.wisdomcampus.model.Address;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.AddressEvent;
import net.calralix.wisdomcampus.model.event.MarketGoodsEvent;
import net.calralix.wisdomcampus.model.event.PayResultEvent;
import net.calralix.wisdomcampus.model.service.MarketGoods;
import net.calralix.wisdomcampus.model.wallet.Wallet;
import net.calralix.wisdomcampus.pay.PayComponentActivity;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.GlideRoundTransform;
import net.calralix.wisdomcampus.utils.LoginCheck;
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
 * 市场直接订单
 */
public class MarketOrderActivity extends AppCompatActivity
{
    // 进入此页的KEY
    public static final String KEY = "MarketOrderActivity_KEY";

    // 全局上线文
    private Context mContext;
    // 登录用户
    private User user;
    // messages
    private PromptDialog promptDialog;
    // 要购买的市场商品
    private MarketGoods market;
    // 卖家信息
    private ImageView avatar;
    private TextView name;
    private TextView school;
    private ImageView sex;
    // 商品信息
    private ImageView ivGood;
    private TextView title;
    private LinearLayout viewPrice;
    private TextView price;
    private LinearLayout viewQuantity;
    private ImageView reduce;
    private EditText etQuantity;
    private ImageView plus;
    private RelativeLayout viewTime;
    private TextView time;
    private EditText message;
    // 下单信息
    private TextView amount;
    /**
     * Highest quantity the stepper and text watcher allow, copied once from market.getTotal() in
     * initParams. Later setTotal calls on market do not change it, so the range stays 1..maxLimit
     * for the life of the page.
     */
    private int maxLimit;
    private TextView payNow;
    /**
     * Becomes true only in onPayResultEvent on a successful result. It then blocks a second
     * payment and lets finishThisPage close without the confirm dialog.
     */
    boolean isPay = false;
    // 地址界面
    private RelativeLayout viewAddr;
    private TextView addrName;
    private TextView addrMobile;
    private TextView addrAddress;
    private TextView viewNoAddress;
    private LinearLayout viewHasAddress;
    // 选择的收货地址
    private Address selectAddress;
    // 临时订单Key
    private String orderKey;
    // 是不是第一次更新
    private boolean firstUpdate = true;
    // 是否更新了订单
    private boolean updateOrder = true;
    // 是否删除订单
    private boolean deleteOrder = true;
    // 自定义标题栏控件
    private CustomTitlebar customTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered before any view is built so that address and payment events reach
        // onAddressEvent and onPayResultEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_market_order);
        // The order matters: initEvents reads the views found in initViews and the market,
        // mContext and maxLimit set in initParams, and it also starts the network calls.
        initViews();
        initParams();
        initEvents();
    }

    private void initViews()
    {
        customTitleBar = findViewById(R.id.custom_title_bar);
        avatar = findViewById(R.id.avatar);
        name = findViewById(R.id.name);
        sex = findViewById(R.id.sex);
        school = findViewById(R.id.school);
        ivGood = findViewById(R.id.iv_good);
        title = findViewById(R.id.title);
        viewPrice = findViewById(R.id.view_price);
        price = findViewById(R.id.price);
        viewQuantity = findViewById(R.id.view_quantity);
        reduce = findViewById(R.id.reduce);
        etQuantity = findViewById(R.id.et_quantity);
        plus = findViewById(R.id.plus);
        viewTime = findViewById(R.id.view_time);
        time = findViewById(R.id.time);
        message = findViewById(R.id.message);
        amount = findViewById(R.id.amount);
        payNow = findViewById(R.id.pay_now);

        viewAddr = findViewById(R.id.view_addr);
        addrName = findViewById(R.id.addr_name);
        addrMobile = findViewById(R.id.addr_mobile);
        addrAddress = findViewById(R.id.addr_address);
        viewNoAddress = findViewById(R.id.view_no_address);
        viewHasAddress = findViewById(R.id.view_has_address);
    }

    private void initParams()
    {
        // mContext is this activity; it is used for Glide and for intents built inside anonymous
        // listeners.
        mContext = this;
        user = UserManager.getInstance().getHost();
        // Precondition: the caller put a MarketGoods under KEY. Everything after this dereferences
        // market without a null check.
        market = (MarketGoods) getIntent().getSerializableExtra(KEY);
        promptDialog = new PromptDialog(MarketOrderActivity.this);
        maxLimit = market.getTotal();
    }

    private void initEvents()
    {
        // 标题栏点击事件
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener()
        {
            @Override
            public void performAction(View view)
            {
                // Only the left title-bar icon is handled; it leaves through the same confirm path
                // as the back key.
                if (view.getId() == R.id.iv_left)
                {
                    finishThisPage();
                }
            }
        });
        // These fill the views from market and attach the listeners. fillGoodsInfo must run before
        // buildPreOrder, because buildPreOrder reads the amount text that fillGoodsInfo sets.
        fillSellerInfo();
        fillGoodsInfo();
        fillBuyerInfo();

        payNow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Checks run in this order and stop at the first failure: already paid, then no
                // address, then empty delivery time, then empty quantity. The quantity is not
                // range-checked here, because the text watcher keeps it within 1..maxLimit.
                if (isPay)
                {
                    promptDialog.showInfo("已经支付");
                    return;
                }
                if (selectAddress == null)
                {
                    promptDialog.showInfo("请选择收货地址");
                    return;
                }
                if (TextUtils.isEmpty(time.getText().toString()))
                {
                    promptDialog.showInfo("请填写收货时间");
                    return;
                }
                if (TextUtils.isEmpty(etQuantity.getText().toString()))
                {
                    promptDialog.showInfo("请填写购买数量");
                    return;
                }
                payment();
            }
        });

        // Runs at once with the amount still equal to one unit fee, so the server-side order
        // starts at quantity 1. The real quantity, address and time are sent later by
        // updatePreOrder.
        buildPreOrder();
        // The address request is asynchronous. Until it answers, or if it finds no default
        // address, selectAddress stays null and the pay button asks the user to pick one.
        loadAddress();
        viewAddr.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext, AddressListActivity.class);
                // The picked address comes back through an AddressEvent with status 3, handled in
                // onAddressEvent, not as an activity result.
                intent.putExtra("AddressListActivity.FROM_STR", 0);
                startActivity(intent);
            }
        });
    }

    private void loadAddress()
    {

        String orderParam = "\"and_=_userId\":\"PARAM1\"";
        // The search filter is a JSON fragment; its PARAM1 token becomes the logged-in user's
        // service id. It is then wrapped in braces in the URL, and results are ordered by addTime
        // descending.
        orderParam = orderParam.replace("PARAM1", LoginCheck.getLoginedUser().getServiceId());

        final String url = "http://203.0.113.1/zhxyomsserver/core" + "/Address/list/SelfDefinedSearch/{" + orderParam + "}/orderBy" + "/{\"addTime\":\"desc\"}";
        // Signing scheme shared by every request here: sign is the MD5 of timestamp + raw access
        // token + salt. The token itself goes out encrypted, with each '%' replaced by '-', and
        // the same timestamp is sent alongside.
        String timestamp = System.currentTimeMillis() + "";
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken());
        accessToken = accessToken.replaceAll("%", "-");

        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");

        Logger.i("查询我的收货地址sign：" + sign);
        Logger.i("查询我的收货地址timestamp：" + timestamp);
        Logger.i("查询我的收货地址url：" + url);
        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback()
                {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception
                    {
                        List<Address> result = null;
                        try
                        {
                            String respJson = response.body().string().trim();

                            Logger.i("查询我的收货地址返回值：" + respJson);

                            TypeToken<List<Address>> typeToken = new TypeToken<List<Address>>()
                            {
                            };
                            result = new Gson().fromJson(respJson, typeToken.getType());
                            // A null or empty list is returned as null, so onResponse treats "no
                            // addresses" the same as a body that could not be read.
                            if (result != null && result.size() > 0)
                            {
                                return result;
                            }

                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            return null;
                        }

                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int i)
                    {
                        // A failed lookup is only logged. The address area keeps its no-address
                        // state and the user can still pick one by hand.
                        e.printStackTrace();

                    }

                    @Override
                    public void onResponse(Object response, int i)
                    {
                        List<Address> addresses = (List<Address>) response;
                        if (addresses == null || addresses.size() <= 0)
                        {
                            return;

                        }
                        // Every address with defaultStatus 1 is applied in turn, so if the server
                        // marks several as default, the last one in the list wins.
                        for (Address address : addresses)
                        {
                            if (address != null && address.getDefaultStatus() == 1)
                            {
                                // 设置默认地址并刷新界面
                                selectAddress = address;
                                viewNoAddress.setVisibility(View.GONE);
                                viewHasAddress.setVisibility(View.VISIBLE);
                                refreshAddress();
                            }
                        }

                    }
                });
    }

    private void fillSellerInfo()
    {
        Glide.with(mContext)
                .load(market.getUser().getPortrait())
                .transform(new GlideRoundTransform(mContext, 8))
                .placeholder(R.mipmap.loading)
                .crossFade()
                .into(avatar);
        name.setText(market.getUser().getAlias());
        // A sex code of 112 shows the male icon; any other value, including an unset one, shows
        // the female icon.
        if (market.getUser().getSex() == 112)
        {
            sex.setImageResource(R.mipmap.male);
        }
        else
        {
            sex.setImageResource(R.mipmap.female);
        }
        school.setText(market.getUser().getSchoolName());
    }

    private void fillGoodsInfo()
    {
        // Only the first picture is shown. With no pictures the image view is hidden and not left
        // as a placeholder.
        if (market.getPics() != null && market.getPics().size() > 0)
        {
            Glide.with(mContext)
                    .load(market.getPics().get(0))
                    .transform(new GlideRoundTransform(mContext, 8))
                    .placeholder(R.mipmap.loading)
                    .crossFade()
                    .into(ivGood);
        }
        else
        {
            ivGood.setVisibility(View.GONE);
        }
        title.setText(market.getContent());
        // Price and amount both start at the unit fee, which is the total for quantity 1 before
        // the user touches the stepper.
        price.setText(market.getFee() + "");
        amount.setText(market.getFee() + "");

        reduce.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An empty field is reset to 1 rather than decremented. Otherwise the value drops
                // by one, and the text watcher turns a result below 1 back into 1.
                if (TextUtils.isEmpty(etQuantity.getText().toString()))
                {
                    etQuantity.setText("1");
                    return;
                }
                int value = Integer.valueOf(etQuantity.getText().toString());
                value--;
                etQuantity.setText(value + "");
            }
        });
        plus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (TextUtils.isEmpty(etQuantity.getText().toString()))
                {
                    etQuantity.setText("1");
                    return;
                }
                int value = Integer.valueOf(etQuantity.getText().toString());
                // At maxLimit the value is written back unchanged. The watcher still runs and
                // recomputes the same amount, so plus has no effect at the cap.
                if (value < maxLimit)
                {
                    value++;
                }
                // 超过商品数量时不处理
                etQuantity.setText(value + "");
            }
        });

        etQuantity.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String sQuantity = s.toString();
                // 为空时，还原收费
                if ("".equals(sQuantity))
                {
                    amount.setText(market.getFee() + "");
                    return;
                }

                int nValue = Integer.valueOf(sQuantity);
                // An out-of-range value shows the allowed range and resets the field to 1. That
                // setText re-enters this method with 1, which updates the reduce button, and then
                // the next line rewrites the amount as the plain fee. Example: maxLimit 5, typing
                // 7 gives quantity 1 and the amount equals the fee.
                if (nValue < 1 || nValue > maxLimit)
                {
                    promptDialog.showInfo("购买数量为1-" + maxLimit);
                    etQuantity.setText("1");
                    amount.setText(market.getFee() + "");
                    return;
                }

                // 重设减号按钮状态
                if (nValue == 1)
                {
                    reduce.setClickable(false);
                    reduce.setImageResource(R.mipmap.amount_reduce_unclickable);
                }
                else
                {
                    reduce.setClickable(true);
                    reduce.setImageResource(R.mipmap.amount_reduce);
                }
                // The product is taken in BigDecimal, built from the fee's string form, so decimal
                // fees multiply exactly. Example: fee 0.1 and quantity 3 gives 0.3, where double
                // arithmetic would give 0.30000000000000004. The result is then shown through
                // double, so a whole result prints with ".0". This amount text is what
                // updatePreOrder sends as prices and pay hands on as the pay amount.
                BigDecimal bgTotal = new BigDecimal(market.getFee().toString());
                BigDecimal bgQuantity = new BigDecimal(nValue + "");
                double doubleAmount = bgTotal.multiply(bgQuantity).doubleValue();
                Logger.i("quantity--->" + bgTotal + "," + nValue + "," + doubleAmount);
                amount.setText(doubleAmount + "");
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    private void fillBuyerInfo()
    {
        // The delivery time is only set through this picker, which keeps time empty until a pick
        // is made; the pay button checks for that.
        viewTime.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DateTimePicker picker = new DateTimePicker(MarketOrderActivity.this, 3);
                picker.setCanceledOnTouchOutside(true);
                picker.setUseWeight(true);
                picker.setTopPadding(20);
                int curYear = DateUtils.getYear(new Date());
                int curMonth = DateUtils.getMonth(new Date());
                int curDay = DateUtils.getDay(new Date());
                picker.setDateRangeEnd(2099, 12, 31);
                // The range starts at today's date from DateUtils, so past days cannot be picked,
                // and ends at the last day of 2099.
                picker.setDateRangeStart(curYear, curMonth, curDay);
                picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener()
                {
                    @Override
                    public void onDateTimePicked(String year, String month, String day, String hour, String minute)
                    {
                        // The picker's year, month, day, hour and minute strings are joined as
                        // "y-m-d h:m:00" with the seconds fixed at 00. This string is sent as
                        // expectionDate in updatePreOrder.
                        time.setText(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":00");
                    }
                });
                picker.show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key goes to finishThisPage and does not reach super.onKeyDown, so leaving an
        // unpaid page always passes through the confirm dialog. Other keys keep the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finishThisPage();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it the default EventBus would keep a
        // reference to the destroyed activity and keep calling its subscribers.
        EventBus.getDefault().unregister(this);
    }

    // 离开此页面
    private void finishThisPage()
    {
        // After a successful payment the page closes directly; otherwise the user must confirm
        // giving up the purchase.
        if (isPay)
        {
            finish();
        }
        else
        {
            new CircleDialog.Builder(this)
                    .setWidth(0.7f)
                    .setTitle("提示")
                    .setText("确定放弃购买？")
                    .setPositive("确定", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The activity is finished first and the cleanup request is then sent
                            // without waiting for its answer. deleteOrder stays true until an
                            // update succeeds, so an order never updated is deleted. Once an
                            // update has succeeded and no update has failed since, the stock is
                            // reduced by the current quantity and posted instead.
                            finish();
                            if (deleteOrder)
                            {
                                deleteOrder();
                            }
                            else if (updateOrder)
                            {
                                market.setTotal(market.getTotal() - Integer.valueOf(etQuantity.getText().toString()));
                                EventBus.getDefault().post(new MarketGoodsEvent(1, market));
                            }
                        }
                    })
                    .configPositive(new ConfigButton()
                    {
                        @Override
                        public void onConfig(ButtonParams params)
                        {
                            // The confirm button is drawn red. The negative button has no
                            // listener, so cancelling only closes the dialog and the page stays
                            // open.
                            params.textColor = Color.RED;
                        }
                    })
                    .setNegative("取消", null)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressEvent(AddressEvent event)
    {
        // Only status 3 address events are taken as a pick for this page; other statuses are
        // ignored.
        if (event != null && event.getStatus() == 3)
        {
            viewNoAddress.setVisibility(View.GONE);
            viewHasAddress.setVisibility(View.VISIBLE);
            selectAddress = event.getAddress();
            refreshAddress();
        }
    }

    /**
     * Precondition: selectAddress is not null; both callers assign it just before.
     */
    private void refreshAddress()
    {
        addrName.setText(selectAddress.getName());
        // The contact number is shown through StringUtils.phoneHide, while updatePreOrder sends
        // the unmasked value.
        addrMobile.setText(StringUtils.phoneHide(selectAddress.getContact()));
        // Province, city, county and street are joined with no separator; updatePreOrder builds
        // the same string for the consignee address.
        addrAddress.setText(selectAddress.getProvince() + selectAddress.getCity()
                + selectAddress.getCounty() + selectAddress.getAddress());
    }

    private void payment()
    {
        // The loading dialog stays up across updatePreOrder and pay. It is replaced by an error
        // message or dismissed when the wallet answer arrives.
        promptDialog.showLoading("进入支付环境");
        updatePreOrder();
    }

    // 更新预订单
    private void updatePreOrder()
    {
        // orderKey is empty when buildPreOrder has not answered yet or did not succeed, so no
        // update is sent and the user is told to go back and retry.
        if (TextUtils.isEmpty(orderKey))
        {
            promptDialog.showInfo("无法生成订单，请返回重试");
            return;
        }
        String timestamp = System.currentTimeMillis() + "";
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken());
        accessToken = accessToken.replaceAll("%", "-");

        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
        String url = "http://203.0.113.1/zhxyomsserver" + "/zhxyoms/orders/skuService/update";

        // A sex code of 113 gives "女生" and any other value gives "男生". The label is wrapped in
        // parentheses in front of the address, for example "(女生)" followed by the joined address.
        String gender = selectAddress.getSex() == 113 ? "女生" : "男生";
        String rawAddress = selectAddress.getProvince() + selectAddress.getCity()
                + selectAddress.getCounty() + selectAddress.getAddress();

        // 文本字段经Gson转义，避免破坏JSON结构
        String params = "{"
                + "\"orderKey\":\"" + orderKey + "\""
                + ",\"type\":" + 235
                + ",\"qty\":" + etQuantity.getText().toString()
                + ",\"prices\":" + amount.getText().toString()
                + ",\"expectionDate\":\"" + time.getText().toString() + "\""
                + ",\"remark\":" + new Gson().toJson(message.getText().toString())
                + ",\"description\":" + new Gson().toJson(market.getTitle()
                + "_" + etQuantity.getText().toString() + "_"
                + market.getFee() + "_" + 257
                + "_" + market.getId())
                + ",\"consigneeAddress\":" + new Gson().toJson("(" + gender + ")" + rawAddress)
                + ",\"consigneeName\":" + new Gson().toJson("" + selectAddress.getName())
                + ",\"consigneePhone\":" + new Gson().toJson("" + selectAddress.getContact())
                + ",\"firstUpdate\":" + firstUpdate
                + ",\"orderDetail\":["
                + "{"
                + "\"sku\":" + market.getId()
                + ",\"qty\":" + etQuantity.getText().toString()
                + ",\"price\":" + market.getFee()
                + ",\"prices\":" + amount.getText().toString()
                + "}"
                + "]"
                + "}";

        Logger.i("更新校园市场订单params：" + params);
        // The JSON body is logged in clear, then encrypted with the same '%'-to-'-' rewrite as the
        // token, and sent as the params query value of a GET.
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        Logger.i("更新校园市场订单sign：" + sign);
        Logger.i("更新校园市场订单timestamp：" + timestamp);
        Logger.i("更新校园市场订单url：" + url);

        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback()
                {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception
                    {
                        String content = response.body().string();
                        Logger.i(content);
                        return new Gson().fromJson(content, ReturnMsg.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        // A failed update clears updateOrder. If an earlier update had already
                        // succeeded, leaving now neither deletes the order nor posts a stock
                        // change.
                        promptDialog.showError("无法更新订单，请稍后重试");
                        updateOrder = false;
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id)
                    {
                        ReturnMsg msg = (ReturnMsg) response;
                        if (msg.success)
                        {
                            // On success, later updates send firstUpdate false and leaving no
                            // longer deletes the order. The key in msg.data replaces the old one
                            // and is the key handed to payment.
                            firstUpdate = false;
                            deleteOrder = false;
                            orderKey = msg.data;
                            pay();
                        }
                        else
                        {
                            // On a refusal the server's data text is shown as the error and
                            // updateOrder is cleared, as on a network error.
                            promptDialog.showError(msg.data);
                            updateOrder = false;
                        }
                    }
                });
    }

    // 请求钱包，存在则进入支付，否则提示初始化钱包
    private void pay()
    {
        // The user is read again from LoginCheck rather than the user field, so payment goes to
        // whoever is logged in now.
        final User user = LoginCheck.getLoginedUser();
        if (user == null)
        {
            promptDialog.showError("没有登录");
            return;
        }
        String paramServiceId = "\"and_=_userId\":\"PARAM1\"".replace("PARAM1", user.getServiceId());
        // Same filter format as loadAddress, but for the Wallet list and with no ordering part.
        final String url = "http://203.0.113.1/zhxyomsserver/core" + "/Wallet/list/SelfDefinedSearch/{" + paramServiceId + "}";
        String timestamp = System.currentTimeMillis() + "";
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken());
        accessToken = accessToken.replaceAll("%", "-");

        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");

        Logger.i("请求钱包URL：" + url + "?sign=" + sign + "&timestamp=" + timestamp);
        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback()
                {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception
                    {
                        String respJson = response.body().string();
                        Logger.i("请求钱包返回值" + respJson);
                        TypeToken<ArrayList<Wallet>> typeToken = new TypeToken<ArrayList<Wallet>>()
                        {
                        };
                        // The raw list comes back as Gson parsed it; an empty body can give null,
                        // which onResponse treats like an empty list.
                        ArrayList<Wallet> result = new Gson().fromJson(respJson, typeToken.getType());
                        return result;
                    }

                    @Override
                    public void onError(Call call, Exception e, int i)
                    {
                        // The loading dialog is replaced by this error; the order stays updated
                        // and the user can press pay again.
                        promptDialog.showError("无法进入钱包，请稍后重试");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int i)
                    {
                        ArrayList<Wallet> wallet = (ArrayList<Wallet>) response;
                        // The loading dialog is dismissed before both branches, so neither the
                        // payment screen nor the wallet prompt opens over it.
                        promptDialog.dismiss();
                        if (wallet != null && wallet.size() > 0)
                        {
                            // Only the first wallet in the list is used. The scene value 5 sent
                            // here is the one onPayResultEvent checks to recognise this page's
                            // payment.
                            Intent intent = new Intent(mContext, PayComponentActivity.class);
                            intent.putExtra("PayComponentActivity.PAY_AMOUNT", amount.getText().toString().trim());
                            intent.putExtra("PayComponentActivity.PAY_ORDER_KEY", orderKey);
                            intent.putExtra("PayComponentActivity.PAY_SCENES", 5);
                            intent.putExtra("PayComponentActivity.WALLET", (Serializable) wallet.get(0));
                            startActivity(intent);
                        }
                        else
                        {
                            // With no wallet the dialog has only the initialize button and ignores
                            // back and outside touches. The button opens the wallet password
                            // screen, and the order stays on the server.
                            new CircleDialog.Builder(MarketOrderActivity.this)
                                    .setWidth(0.7f)
                                    .setTitle("提示")
                                    .setText("要购买商品，需要先初始化钱包")
                                    .setPositive("初始化", new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            startActivity(new Intent(mContext, MyWalletPasswordActivity.class));
                                        }
                                    })
                                    .configPositive(new ConfigButton()
                                    {
                                        @Override
                                        public void onConfig(ButtonParams params)
                                        {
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

    // 生成预订单
    private void buildPreOrder()
    {
        // Creates the provisional order with quantity 1, the unit fee as price and total, a fixed
        // epoch-start expected date and an empty remark. Only the order key from a successful
        // reply is kept.
        String timestamp = System.currentTimeMillis() + "";
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken());
        accessToken = accessToken.replaceAll("%", "-");

        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
        String url = "http://203.0.113.1/zhxyomsserver" + "/zhxyoms/orders/skuService/create";
        String params = "{"
                + "\"moduleId\":" + 231
                + ",\"type\":" + 235
                + ",\"status\":" + 237
                + ",\"purchaserCode\":{\"id\":\"" + (user == null ? "" : user.getServiceId()) + "\"}"
                + ",\"qty\":1"
                + ",\"prices\":" + amount.getText().toString()
                + ",\"expectionDate\":\"" + "1970-01-01 00:00:00" + "\""
                + ",\"remark\":\"" + "" + "\""
                + ",\"description\":" + new Gson().toJson(market.getTitle()
                + "_1"
                + "_" + market.getFee() + "_" + 257
                + "_" + market.getId())
                + ",\"sourceClient\":" + 1
                + ",\"orderDetail\":["
                + "{"
                + "\"sku\":" + market.getId()
                + ",\"lineNumber\":" + "\""
                + "00001" + "\""
                + ",\"status\":" + 237
                + ",\"qty\":1"
                + ",\"price\":" + market.getFee()
                + ",\"prices\":" + amount.getText().toString()
                + "}"
                + "]"
                + "}";

        Logger.i("生成校园市场订单params：" + params);
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        Logger.i("生成校园市场订单sign：" + sign);
        Logger.i("生成校园市场订单timestamp：" + timestamp);
        Logger.i("生成校园市场订单url：" + url);

        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback()
                {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception
                    {
                        String content = response.body().string();
                        Logger.i(content);
                        return new Gson().fromJson(content, ReturnMsg.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        // On failure orderKey stays null, so a later pay press stops in
                        // updatePreOrder with the "cannot generate order" message.
                        promptDialog.showError("无法生成订单，请稍后重试");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id)
                    {
                        ReturnMsg msg = (ReturnMsg) response;
                        // A refusal from the server is ignored here, with the same result:
                        // orderKey stays empty and updatePreOrder refuses to continue.
                        if (msg.success)
                        {
                            orderKey = msg.data;
                        }
                    }
                });
    }

    // 删除订单
    private void deleteOrder()
    {
        // Called only after the activity has been finished, so the reply is only logged and
        // nothing on screen reacts to it.
        String timestamp = System.currentTimeMillis() + "";
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken());
        accessToken = accessToken.replaceAll("%", "-");

        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
        String url = "http://203.0.113.1/zhxyomsserver" + "/zhxyoms/orders/skuService/delete";
        // The body is just the current orderKey; it uses the same signing and encryption as the
        // other requests.
        String params = "{"
                + "\"orderKey\":\"" + orderKey + "\""
                + "}";

        Logger.i("删除订单params：" + params);
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        Logger.i("删除订单sign：" + sign);
        Logger.i("删除订单timestamp：" + timestamp);
        Logger.i("删除订单url：" + url);

        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback()
                {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception
                    {
                        String content = response.body().string();
                        Logger.i(content);
                        return new Gson().fromJson(content, ReturnMsg.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id)
                    {
                        ReturnMsg msg = (ReturnMsg) response;
                        Logger.i("删除未支付订单：" + msg.success + "," + msg.data);
                    }
                });
    }

    // 处理支付结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResultEvent(PayResultEvent event)
    {
        // Success needs both scene 5 and result code 0; any other event, including a null one or
        // another scene, takes the failure branch below.
        if (event != null
                && event.getPayScenes() == 5
                && event.getPayResultCode() == 0)
        {
            // After this, the pay button refuses a new payment and finishThisPage closes without
            // asking.
            payNow.setText("支付完成");
            isPay = true;
            // The stock is lowered by the bought quantity and posted so other screens can update
            // the item. Example: total 10 and quantity 3 leaves 7.
            market.setTotal(market.getTotal() - Integer.valueOf(etQuantity.getText().toString()));
            EventBus.getDefault().post(new MarketGoodsEvent(1, market));
            new CircleDialog.Builder(this)
                    .setWidth(0.7f)
                    .setTitle("支付成功")
                    .setText("可以在\"我的-我买的\"中查看")
                    .setPositive("查看", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The page is finished before the login check; the purchase list opens
                            // only once LoginCheck calls back.
                            finish();
                            LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack()
                            {
                                @Override
                                public void callBack()
                                {
                                    startActivity(new Intent(mContext, MyOrderPurchaseActivity.class));
                                }
                            });
                        }
                    })
                    .configPositive(new ConfigButton()
                    {
                        @Override
                        public void onConfig(ButtonParams params)
                        {
                            params.textColor = Color.parseColor("#42ABFE");
                        }
                    })
                    .setNegative("返回", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show();
        }
        else
        {
            // The stock is lowered here too, because the order stays on the server and can be paid
            // later from the purchase list. isPay stays false, so pay can still be pressed and
            // leaving still asks for confirmation.
            market.setTotal(market.getTotal() - Integer.valueOf(etQuantity.getText().toString()));
            EventBus.getDefault().post(new MarketGoodsEvent(1, market));
            new CircleDialog.Builder(this)
                    .setWidth(0.7f)
                    .setTitle("支付失败")
                    .setText("可以在\"我的-我买的\"继续支付")
                    .setPositive("支付", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Same exit as in the success branch: finish, then open the purchase
                            // list once the login check passes.
                            finish();
                            LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack()
                            {
                                @Override
                                public void callBack()
                                {
                                    startActivity(new Intent(mContext, MyOrderPurchaseActivity.class));
                                }
                            });
                        }
                    })
                    .configPositive(new ConfigButton()
                    {
                        @Override
                        public void onConfig(ButtonParams params)
                        {
                            params.textColor = Color.parseColor("#42ABFE");
                        }
                    })
                    .setNegative("返回", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show();
        }
    }
}
