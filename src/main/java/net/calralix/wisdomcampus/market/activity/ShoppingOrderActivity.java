/*
 * Drives checkout for campus-market cart items: it builds an order screen from the SKUs passed in
 * the Intent, fetches the buyer's default delivery address and the freight charge, then submits
 * the order and hands payment to the wallet flow. The goods rows, the address row and the freight
 * total all live in one list, models, which the inner adapter renders directly, with the address
 * row at index 0 and each SKU as a type-1 row after it. Each request sends a timestamp, an
 * encrypted access token and an MD5 sign, plus an encrypted JSON params string where one is
 * needed, and parses the reply in parseNetworkResponse before onResponse updates fields and views.
 * Submitting is gated on freight having loaded and an address being present, and the final total
 * includes freight. Results come back through EventBus: AddressEvent replaces the address row and
 * PayResultEvent shows the payment outcome.
 */
package net.calralix.wisdomcampus.market.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.AddressListActivity;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.activity.MyWalletPasswordActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.mine.activity.MyOrderPurchaseActivity;
import net.calralix.wisdomcampus.model.Address;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.AddressEvent;
import net.calralix.wisdomcampus.model.event.CartSkuEvent;
import net.calralix.wisdomcampus.model.event.PayResultEvent;
import net.calralix.wisdomcampus.model.market.BuyerCartSku;
import net.calralix.wisdomcampus.model.market.OrderModel;
import net.calralix.wisdomcampus.model.wallet.Wallet;
import net.calralix.wisdomcampus.pay.PayComponentActivity;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;
import net.calralix.wisdomcampus.views.RCRelativeLayout;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Callers must put a Serializable List of BuyerCartSku under PARAMS_DATA and the goods total as a
 * double under PARAMS_TOTAL_PRICE; a missing total reads as 0, and freight is later added onto it.
 */
public class ShoppingOrderActivity extends BaseActivity {
    /**
     * 订单商品数据
     */
    public static final String PARAMS_DATA = "ShoppingOrderActivity.PARAMS_DATA";
    /**
     * 商品合计金额
     */
    public static final String PARAMS_TOTAL_PRICE = "ShoppingOrderActivity.PARAMS_TOTAL_PRICE";
    private Context context;
    private User user;
    private PromptDialog promptDialog;

    /**
     * Rows for the RecyclerView, shared by reference with the adapter: type 0 is the address row,
     * which loadAddress inserts at index 0, and type 1 wraps one BuyerCartSku. Adapter positions
     * are indexes into this list, so every mutation must be followed by a notify call.
     */
    private List<OrderModel> models = new ArrayList<>();
    /**
     * The list taken from the Intent; it is also the payload of the CartSkuEvent posted after a
     * successful order.
     */
    private List<BuyerCartSku> goodsModels = new ArrayList<>();
    /**
     * Created in initEvents, so loadGoods and the network callbacks that notify it must run after
     * initEvents has built it.
     */
    private RecyclerViewAdapter adapter;
    /**
     * 买家留言
     */
    private Map<Integer, String> massages = new HashMap<Integer, String>();
    /**
     * 运费是否加载完成
     */
    private boolean freight = false;
    /**
     * 运费是否加载失败
     */
    private boolean freightFailed = false;
    /**
     * 运费+商品合计
     */
    private double totalPrice;
    /**
     * 返回的订单主健
     */
    private String orderKey;
    private CustomTitlebar customTitleBar;
    private RecyclerView recyclerView;
    private TextView tvTotalPrice;
    private TextView tvSubmit;
    private EditText etHide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before any request starts ensures AddressEvent and PayResultEvent are
        // received for the whole life of the page; onDestroy undoes it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_shopping_order);
        // Order matters: views must be bound before listeners are set, and initParams must fill
        // context, user and goodsModels before initEvents builds the adapter and starts the loads
        // that read them.
        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        etHide = (EditText) findViewById(R.id.et_hide);
    }

    private void initParams() {
        context = this;
        // user can be null here; the order bodies guard against that, but loadAddress and pay call
        // user.getServiceId() directly.
        user = LoginCheck.getLoginedUser();
        promptDialog = new PromptDialog(this);
        // Unchecked cast from the Serializable extra; it stays null when the extra is absent,
        // which loadGoods tolerates by showing no goods.
        goodsModels = (List<BuyerCartSku>) getIntent().getSerializableExtra(PARAMS_DATA);
        // Goods-only total from the caller; loadTotalPrice later overwrites this field with goods
        // plus freight.
        totalPrice = getIntent().getDoubleExtra(PARAMS_TOTAL_PRICE, 0);
    }

    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finishThisPage();
                        break;
                }
            }
        });

        // The adapter keeps the same models list object, so rows added here later become visible
        // once a notify method is called.
        adapter = new RecyclerViewAdapter(context, models);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        adapter.setOnAddressClickListener(new OnAddressClickListener() {
            @Override
            public void OnAddressClick(View view, int position) {
                //选择地址
                Intent intent_address = new Intent(context, AddressListActivity.class);
                // After the user picks an address on that screen, the result comes back as an
                // AddressEvent with status 3, handled by onAddressEvent.
                intent_address.putExtra("AddressListActivity.FROM_STR", 0);
                startActivity(intent_address);
            }
        });
        adapter.setTimeClickListener(new OnTimeClickListener() {
            @Override
            public void OnTimeClick(View view, final int position) {
                // Only dates from today onward can be chosen, because the range start is read from
                // the current date just below.
                DateTimePicker picker = new DateTimePicker(ShoppingOrderActivity.this, 3);
                picker.setCanceledOnTouchOutside(true);
                picker.setUseWeight(true);
                picker.setTopPadding(20);
                int year = DateUtils.getYear(new Date());
                int month = DateUtils.getMonth(new Date());
                int day = DateUtils.getDay(new Date());
                //设置时间可选范围
                picker.setDateRangeEnd(2099, 12, 31);
                // The start is today's year, month and day from DateUtils, so past days cannot be
                // picked.
                picker.setDateRangeStart(year, month, day);
                picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
                    @Override
                    public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                        // Builds a "year-month-day hour:minute:00" string from the picker's string
                        // fields; seconds are always fixed at 00.
                        StringBuilder builder = new StringBuilder();
                        builder.append(year);
                        builder.append("-");
                        builder.append(month);
                        builder.append("-");
                        builder.append(day);
                        builder.append(" ");
                        builder.append(hour);
                        builder.append(":");
                        builder.append(minute);
                        builder.append(":00");
                        // The time is stored on the tapped row only, and notifyItemChanged rebinds
                        // that row so tvTimeValue shows it.
                        models.get(position).setTime(builder.toString());
                        adapter.notifyItemChanged(position);
                    }
                });
                picker.show();
            }
        });

        adapter.setMessageInputListener(new OnMessageInputListener() {
            @Override
            public void OnMessageInputFinish(View view, int position, String message) {
                // The text is stored on the row where it was typed; the adapter only shows the
                // message box on the last item of each shop group.
                models.get(position).setMessage(message);
                //保存买家留言
                if (models.get(position).getType() == 1 && models.get(position).getGoodsModel().getShopId() > 1) {
                    // Shops with id above 1 also keep the message per shop id, so buildOrder can
                    // copy it onto other items of the same shop that have no message of their own.
                    // For example, with shop 7 items A and B and text typed on B, A is sent with
                    // the same remark.
                    massages.put(models.get(position).getGoodsModel().getShopId(), message);
                }
            }
        });
        // loadGoods fills models synchronously, while the address request completes later and
        // inserts its row at index 0. loadFreight therefore reads only goods rows here, since the
        // callback cannot run before this method returns on the main thread.
        loadAddress();
        loadGoods();
        //计算运费
        loadFreight();
        tvSubmit.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // Submission waits for freight because totalPrice only includes freight after
                // loadFreight succeeds; a failed load is retried on this tap, and the toast shows
                // either way.
                if (!freight){
                    if (freightFailed) {
                        // Clearing the flag first means repeated taps during the retry do not
                        // start extra freight requests until that one fails again.
                        freightFailed = false;
                        loadFreight();
                    }
                    Toast.makeText(context, "正在加载运费信息...", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Row 0 is expected to be the address row; goods rows are never given an address
                // here, and an address row without a chosen address also leads to the prompt.
                if (models.get(0).getAddress() != null) {
                    buildOrder();
                } else {
                    Toast.makeText(context, "请选择收货地址", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获取运费
     */
    private void loadFreight() {
        /**
         * 约定url
         */
        String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/carriage/get/purchaserPayCarriage";

        /**
         * 参数
         */
        //串接时间戳
        String timestamp = System.currentTimeMillis() + "";
        //接口访问授权码
        String accessToken = SessionManager.getInstance().getAccessToken();
        // The token is encrypted and every '%' replaced by '-' before it goes into the query,
        // while the sign is the MD5 of timestamp, raw token and a fixed suffix. The server must
        // therefore get the same timestamp that was hashed.
        accessToken = PasswordEncryptor.encrypt(accessToken).replaceAll("%", "-");
        //校验码（MD5(timestamp+accessToken+固定元素)）
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");

        // Running sum of item counts across all goods rows, sent as the order-level qty.
        int qty = 0;
        StringBuilder builder = new StringBuilder();

        // Only type-1 rows are serialized; the index i used for lineNumber is the row's position
        // in models.
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).getType() == 1) {
                BuyerCartSku model = models.get(i).getGoodsModel();
                // The JSON is assembled by string concatenation, so SKU codes and numbers are
                // inserted raw; prices is unit price times count, for example 12.50 × 3 = 37.50.
                String orderItems = "{\"sku\":{\"sku\":\"" +
                        model.getSku() +
                        "\"}" +
                        "," + "\"lineNumber\":" +
                        "\"" + StringUtils.buildLineNumber(5, i) + "\"" +
                        "," + "\"status\":" +
                        237 +
                        "," + "\"qty\":" +
                        model.getCount() +
                        "," + "\"price\":" +
                        model.getSaleUnitPrice() +
                        "," + "\"prices\":" +
                        model.getPrice().multiply(new BigDecimal(model.getCount())) +
                        ",\"remark\":\"\"" + "," +
                        "\"commentStatus\":\"0\"," +
                        "},";
                builder.append(orderItems);
                // For items with counts 2 and 3, qty ends as 5.
                qty += model.getCount();
            }
        }
        String body = builder.toString();
        // Each item ends with "},", so removing the last character drops the trailing comma before
        // the array is closed.
        body = body.substring(0, body.length() - 1);
        // The order-level prices is totalPrice, which at this point is still the goods-only total
        // from the Intent, because freight has not been added yet.
        String params = "{" +
                "\"purchaserCode\":{\"id\":\"" +
                (user == null ? "" : user.getServiceId()) +
                "\"}" + "," +
                "\"qty\":" +
                qty +
                "," + "\"prices\":" +
                totalPrice +
                "," + "\"orderDetail\":[" +
                body +
                "]" +
                "}";
        Logger.i("生成校园市场订单params：" + params);
        // The plain JSON is logged before encryption; the sent value is encrypted with '%' mapped
        // to '-', the same way as the token.
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        Logger.i("生成校园市场订单sign：" + sign);
        Logger.i("生成校园市场订单timestamp：" + timestamp);
        Logger.i("生成校园市场订单url：" + url);

        // All inputs go as query parameters of a GET request; the reply parsed below is a
        // ReturnModel whose data holds the freight amount.
        OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // The body is read once here and parsed with Gson; the result object is what
                // onResponse receives.
                String responseStr = response.body().string();
                Logger.i(responseStr);
                ReturnModel returnModel = new Gson().fromJson(responseStr, ReturnModel.class);
                return returnModel;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                // Marks the failure so the next submit tap retries loadFreight instead of only
                // showing the loading toast.
                freightFailed = true;
                Toast.makeText(context, "运费加载失败，请点击提交重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Object response, int id) {
                ReturnModel result = (ReturnModel) response;
                promptDialog.dismissImmediately();
                // freight is set only on success, so a failed response leaves the submit button
                // blocked until a retry succeeds.
                if (result.success) {
                    freight = true;
                    // result.data is turned into a string and then a BigDecimal, so a non-numeric
                    // value would throw here.
                    loadTotalPrice(new BigDecimal(result.data.toString()));
                } else {
                    freightFailed = true;
                    Toast.makeText(context, "运费加载失败，请点击提交重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Confirmation before leaving: only the positive button finishes the page, and the dialog
     * cannot be dismissed by tapping outside it or with back.
     */
    private void finishThisPage() {
        new CircleDialog.Builder(this)
                .setWidth(0.7f)
                .setTitle("提示")
                .setText("确定放弃购买？")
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThisPage();
            // The back key never reaches super, so the default back handling does not close the
            // page and only the dialog's positive button can finish it.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 提交订单数据
     */
    private void buildOrder() {
        // The loading prompt is dismissed in both onError and onResponse.
        promptDialog.showLoading("请求中...");
        /**
         * 约定url
         */
        String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/orders/skuService/create";

        /**
         * 参数
         */
        //串接时间戳
        String timestamp = System.currentTimeMillis() + "";
        //接口访问授权码
        String accessToken = SessionManager.getInstance().getAccessToken();
        // Same token encryption and sign scheme as loadFreight; a fresh timestamp is used for each
        // request.
        accessToken = PasswordEncryptor.encrypt(accessToken).replaceAll("%", "-");
        //校验码（MD5(timestamp+accessToken+固定元素)）
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");

        int qty = 0;
        StringBuilder builder = new StringBuilder();

        // Because the address row now sits at index 0, goods rows start at i = 1, and that index
        // is what buildLineNumber receives.
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).getType() == 1) {
                BuyerCartSku model = models.get(i).getGoodsModel();
                //买家留言
                String message = "";
                // For shops above 1, an item with no message of its own borrows the shop-level
                // message saved by the input listener. Otherwise its own message is used, even
                // when that is empty.
                if (model.getShopId() > 1 && StringUtils.isNullOrEmpty(models.get(i).getMessage())) {
                    message = massages.get(model.getShopId());
                } else {
                    message = models.get(i).getMessage();
                }
                //处理出现"null"字符串的情况
                if (message == null || "null".equals(message))
                    message = "";
                //转义留言中的反斜杠和引号，避免破坏JSON结构
                message = StringUtils.escapeJson(message);
                // Same item layout as in loadFreight, but remark now carries the JSON-escaped
                // buyer message instead of an empty string.
                String orderItems = "{\"sku\":{\"sku\":\"" +
                        model.getSku() +
                        "\"}" +
                        "," + "\"lineNumber\":" +
                        "\"" + StringUtils.buildLineNumber(5, i) + "\"" +
                        "," + "\"status\":" +
                        237 +
                        "," + "\"qty\":" +
                        model.getCount() +
                        "," + "\"price\":" +
                        model.getSaleUnitPrice() +
                        "," + "\"prices\":" +
                        model.getPrice().multiply(new BigDecimal(model.getCount())) +
                        ",\"remark\":" + "\"" + message + "\"" +
                        "," + "\"commentStatus\":\"0\"" +
                        "," + "},";

                builder.append(orderItems);
                qty += model.getCount();
            }
        }
        String body = builder.toString();
        // Strips the trailing comma left by the last item, as in loadFreight.
        body = body.substring(0, body.length() - 1);
        //收货地址
        Address address = models.get(0).getAddress();
        // Sex code 113 gives the "(女生)" prefix and any other value gives "(男生)"; the prefix is put
        // in front of province, city, county and street in consigneeAddress.
        String sexStr = address.getSex() == 113 ? "(女生)" : "(男生)";
        // totalPrice here already includes freight, because submission is only allowed after
        // loadTotalPrice has run. expectionDate is always sent as the fixed constant, not the time
        // chosen in the picker.
        String params = "{" +
                "\"moduleId\":231," +
                "\"type\":235," +
                "\"status\":237," +
                "\"purchaserCode\":{\"id\":\"" +
                (user == null ? "" : user.getServiceId()) +
                "\"}" + "," +
                "\"qty\":" +
                qty +
                "," + "\"prices\":" +
                totalPrice +
                "," + "\"expectionDate\":" + "\"1970-01-01 00:00:00\"" +
                "," + "\"remark\":\"\"" +
                "," + "\"description\":\"\"" +
                "," + "\"consigneeAddress\":" + "\"" +
                String.format("%s%s%s%s%s", sexStr, address.getProvince(), address.getCity(), address.getCounty(), address.getAddress()) +
                "\"" +
                "," + "\"consigneeName\":\"" + address.getName() +
                "\"" + "," +
                "\"consigneePhone\":\"" + address.getContact() +
                "\"" + "," +
                "\"sourceClient\":1" +
                "," + "\"orderDetail\":[" +
                body +
                "]" +
                "}";
        Logger.i("生成校园市场订单params：" + params);
        // Only the encrypted form is sent; name, phone and address go inside this string, not as
        // separate parameters.
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        Logger.i("生成校园市场订单sign：" + sign);
        Logger.i("生成校园市场订单timestamp：" + timestamp);
        Logger.i("生成校园市场订单url：" + url);

        OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String responseStr = response.body().string();
                Logger.i(responseStr);
                ReturnModel returnModel = new Gson().fromJson(responseStr, ReturnModel.class);
                return returnModel;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                // Network or parsing failures close the loading prompt and show a non-cancelable
                // error dialog; the submit button stays enabled so the user can try again.
                promptDialog.dismissImmediately();
                new CircleDialog.Builder(ShoppingOrderActivity.this)
                        .setWidth(0.7f)
                        .setTitle("下单失败")
                        .setText("服务器开小差了，请稍后重试！")
                        .setPositive("确定", null)
                        .configPositive(new ConfigButton() {
                            @Override
                            public void onConfig(ButtonParams params) {
                                params.textColor = 0xFF42ABFE;
                            }
                        })
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .show();
            }

            @Override
            public void onResponse(Object response, int id) {
                ReturnModel result = (ReturnModel) response;
                promptDialog.dismissImmediately();
                if (result.success) {

                    // The server returns the new order key in data; pay() passes it on to the
                    // payment screen.
                    orderKey = result.data.toString();
                    new CircleDialog.Builder(ShoppingOrderActivity.this)
                            .setWidth(0.7f)
                            .setTitle("下单成功")
                            .setText("订单号：" + orderKey)
                            .setPositive("去支付", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    pay();
                                }
                            })
                            .configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    params.textColor = 0xFF42ABFE;
                                }
                            })
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .show();
                    // Tells EventBus subscribers which SKUs were just ordered, passing the same
                    // list taken from the Intent.
                    EventBus.getDefault().post(new CartSkuEvent(0, goodsModels));
                    // Disabling the button after success stops the same cart from being submitted
                    // twice; payment continues through the dialog's 去支付 button.
                    tvSubmit.setClickable(false);
                    tvSubmit.setText("下单成功");
                } else {
                    // Server-side rejection shows result.msg and leaves the button active for
                    // another attempt.
                    new CircleDialog.Builder(ShoppingOrderActivity.this)
                            .setWidth(0.7f)
                            .setTitle("下单失败")
                            .setText(result.msg)
                            .setPositive("确定", null)
                            .configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    params.textColor = 0xFF42ABFE;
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
     * Adds freight to the goods total and shows both. For example, goods 37.5 with freight 5 sets
     * totalPrice to 42.5 and displays "运费：5￥ 合计：42.5￥".
     */
    private void loadTotalPrice(BigDecimal freightPrice) {
        // The sum is done in BigDecimal but converted back to double, so totalPrice keeps double
        // precision for the order body and the payment amount.
        totalPrice = new BigDecimal(totalPrice).add(freightPrice).doubleValue();
        TextParser parser = new TextParser();
        parser.append("运费：", 12, context.getResources().getColor(R.color.normal_font_color));
        parser.append(freightPrice + "￥   ", 15, context.getResources().getColor(R.color.Color_Red));
        parser.append("合计：", 12, context.getResources().getColor(R.color.normal_font_color));
        parser.append(totalPrice + "", 20, context.getResources().getColor(R.color.Color_Red));
        parser.append("￥", 15, context.getResources().getColor(R.color.Color_Red));
        // TextParser applies the size and colour given for each appended piece, then renders them
        // into tvTotalPrice.
        parser.parse(tvTotalPrice);
    }

    /**
     * Wraps each cart SKU in a type-1 row; models is cleared first, so calling this again rebuilds
     * the goods rows instead of duplicating them.
     */
    private void loadGoods() {
        models.clear();
        // A null or empty Intent list leaves models empty and skips the notify call.
        if (goodsModels != null && goodsModels.size() > 0) {
            for (BuyerCartSku model : goodsModels) {
                OrderModel orderModel = new OrderModel();
                orderModel.setType(1);
                orderModel.setGoodsModel(model);
                models.add(orderModel);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches the user's saved addresses and inserts exactly one type-0 row at index 0 when none
     * or one is marked default, leaving that row without an address when nothing is marked
     * default.
     */
    private void loadAddress() {
        /**
         * 约定url
         */
        String url = "http://203.0.113.10/zhxyomsserver/core/Address/list/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}/orderBy/{\"addTime\":\"desc\"}";
        // The user id is put straight into the JSON filter inside the URL path; the results are
        // ordered by addTime, newest first.
        url = url.replace("PARAM1", user.getServiceId());
        /**
         * 参数
         */
        //串接时间戳
        String timestamp = System.currentTimeMillis() + "";
        //接口访问授权码
        String accessToken = SessionManager.getInstance().getAccessToken();
        accessToken = PasswordEncryptor.encrypt(accessToken).replaceAll("%", "-");
        //校验码（MD5(timestamp+accessToken+固定元素)）
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");

        // No params argument is sent here, only sign, accessToken and timestamp.
        OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String responseStr = "";
                try {
                    responseStr = response.body().string();
                    // The body is trimmed before Gson parses it as a JSON array of Address.
                    responseStr = responseStr.trim();
                    Logger.i("查询我的收货地址返回值：" + responseStr);
                    List<Address> addressList = new Gson().fromJson(responseStr, new TypeToken<List<Address>>() {
                    }.getType());
                    // An empty array becomes null, so onResponse handles "no addresses" and "no
                    // response list" through the same branch.
                    if (addressList != null && addressList.size() > 0)
                        return addressList;
                    else
                        return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    // Read failures become null as well, and onResponse then inserts an empty
                    // address row.
                    return null;
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                // On failure an address row with no address is still inserted, so the address item
                // is shown and the user can pick one manually.
                OrderModel model = new OrderModel();
                model.setType(0);
                model.setAddress(null);
                models.add(0, model);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onResponse(Object response, int id) {
                List<Address> addressList = (List<Address>) response;
                boolean hasDefaultAddress = false;
                // Non-empty list: each address whose default status is 1 is inserted at index 0.
                if (addressList != null && addressList.size() > 0) {
                    for (Address address : addressList) {
                        // Null entries are skipped; only defaultStatus 1 counts as the default
                        // address.
                        if (address != null && address.getDefaultStatus() == 1) {
                            OrderModel model = new OrderModel();
                            model.setType(0);
                            model.setAddress(address);
                            // Inserting at 0 pushes goods rows down by one, which is why
                            // buildOrder's line numbers and the adapter's grouping treat goods as
                            // starting at index 1.
                            models.add(0, model);
                            adapter.notifyDataSetChanged();
                            hasDefaultAddress = true;
                        }
                    }
                    // No default found: an empty address row is added, so row 0 is still an
                    // address row that the submit check and onAddressEvent can rely on.
                    if (!hasDefaultAddress){
                        OrderModel model = new OrderModel();
                        model.setType(0);
                        model.setAddress(null);
                        models.add(0, model);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // The request succeeded but returned no addresses, so the same empty address
                    // row is added.
                    OrderModel model = new OrderModel();
                    model.setType(0);
                    model.setAddress(null);
                    models.add(0, model);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Renders models as address and goods rows and groups consecutive goods of the same shop,
     * showing a shop header on the first item and time, message and subtotal on the last.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private List<OrderModel> models;
        private OnTimeClickListener timeClickListener;
        private OnMessageClickListener messageClickListener;
        private OnAddressClickListener addressClickListener;
        private OnMessageInputListener messageInputListener;

        public RecyclerViewAdapter(Context context, List<OrderModel> models) {
            this.context = context;
            // Holds the activity's own list, not a copy.
            this.models = models;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            // Only 0 and 1 come out of getItemViewType; the holder type chosen here is what
            // onBindViewHolder tests with instanceof.
            switch (viewType) {
                case 0:
                    View addressView = LayoutInflater.from(context).inflate(R.layout.item_order_address, parent, false);
                    viewHolder = new AddressViewHolder(addressView);
                    break;
                case 1:
                    View goodsView = LayoutInflater.from(context).inflate(R.layout.item_order_goods, parent, false);
                    viewHolder = new GoodsViewHolder(goodsView);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Address row: fields default to empty strings, so a row with no address still shows
            // its labels with blank values.
            if (holder instanceof AddressViewHolder) {
                String name = "";
                String mobile = "";
                String address = "";
                Address address_model = models.get(position).getAddress();
                // The full address is the plain concatenation of province, city, county and
                // street, with no separators or sex prefix.
                if (address_model != null) {
                    name = address_model.getName();
                    mobile = address_model.getContact();
                    address = address_model.getProvince() + address_model.getCity() + address_model.getCounty() + address_model.getAddress();
                }
                // Labels at size 12 and values at size 15 are combined into one styled TextView.
                TextParser parser = new TextParser();
                parser.append("收货人：", 12, context.getResources().getColor(R.color.normal_font_color));
                parser.append(name, 15, context.getResources().getColor(R.color.normal_font_color));
                parser.parse(((AddressViewHolder) holder).tvReceiver);
                ((AddressViewHolder) holder).tvMobile.setText(StringUtils.phoneHide(mobile));
                parser = new TextParser();
                parser.append("收货地址：", 12, context.getResources().getColor(R.color.normal_font_color));
                parser.append(address, 15, context.getResources().getColor(R.color.normal_font_color));
                parser.parse(((AddressViewHolder) holder).tvAddress);
                // The listener captures this bind's position; since the address row is always
                // rebound at index 0, that value stays correct.
                if (addressClickListener != null) {
                    ((AddressViewHolder) holder).tvManagerAddress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addressClickListener.OnAddressClick(v, position);
                        }
                    });
                }
            } else if (holder instanceof GoodsViewHolder) {
                // Goods row: the SKU picture is loaded with Glide, followed by name, quantity and
                // unit price.
                BuyerCartSku model = models.get(position).getGoodsModel();
                //加载商品图片
                Glide.with(context).
                        load(model.getShowSkuPicPaths())
                        .into(((GoodsViewHolder) holder).ivGoods);
                //商品名称
                ((GoodsViewHolder) holder).tvGoodsName.setText(model.getSkuName());
                //商品数量
                ((GoodsViewHolder) holder).tvGoodsQty.setText("x " + model.getCount());
                // The unit price string comes first, followed by the ￥ sign in a smaller size.
                TextParser parser = new TextParser();
                parser.append(model.getSaleUnitPrice(), 15, context.getResources().getColor(R.color.Color_Red));
                parser.append("￥", 12, context.getResources().getColor(R.color.Color_Red));
                parser.parse(((GoodsViewHolder) holder).tvGoodsPrice);
                ((GoodsViewHolder) holder).tvType1.setVisibility(View.GONE);
                ((GoodsViewHolder) holder).tvType2.setVisibility(View.GONE);
                ((GoodsViewHolder) holder).tvType3.setVisibility(View.GONE);
                // The three tag slots are hidden just above because holders are reused. Labels are
                // split on ';' and only the first three positions are used, so "a;;c" shows slots
                // 1 and 3 while slot 2 stays hidden.
                if (!StringUtils.isNullOrEmpty(model.getLabels())) {
                    String[] labels = model.getLabels().split(";");
                    for (int i = 0; i < labels.length; i++) {
                        if (!StringUtils.isNullOrEmpty(labels[i])) {
                            // The slot is chosen by the label's index, not by how many labels have
                            // been shown, so an empty first segment leaves tvType1 hidden.
                            if (i == 0) {
                                ((GoodsViewHolder) holder).tvType1.setVisibility(View.VISIBLE);
                                ((GoodsViewHolder) holder).tvType1.setText(labels[i]);
                            } else if (i == 1) {
                                ((GoodsViewHolder) holder).tvType2.setVisibility(View.VISIBLE);
                                ((GoodsViewHolder) holder).tvType2.setText(labels[i]);
                            } else if (i == 2) {
                                ((GoodsViewHolder) holder).tvType3.setVisibility(View.VISIBLE);
                                ((GoodsViewHolder) holder).tvType3.setText(labels[i]);
                            }
                        }
                    }
                }
                //设置店铺名称是否显示
                if (position > 1) {
                    // From position 2 on, the row above is also a goods row, so it can be compared
                    // with this one. Shop id 1 never groups: each such item has no header and
                    // shows its own footer with its own subtotal.
                    if (model.getShopId() == 1) {
                        ((GoodsViewHolder) holder).viewShop.setVisibility(View.GONE);
                        //添加时间信息
                        ((GoodsViewHolder) holder).viewTimeAndMessage.setVisibility(View.VISIBLE);
                        calPriceByShopId(position, ((GoodsViewHolder) holder).tvTotal);
                    } else {
                        // Same shop as the row above means this is a later item of the group, so
                        // its header and divider are hidden.
                        if (model.getShopId() == models.get(position - 1).getGoodsModel().getShopId()) {
                            ((GoodsViewHolder) holder).viewShop.setVisibility(View.GONE);
                            ((GoodsViewHolder) holder).lineShop.setVisibility(View.GONE);
                            //判断是不是此店铺的最后一个商品
                            //position 从0开始，models.size()是数量，会！！！越界！！
                            if (position + 1 >= models.size()) {
                                ((GoodsViewHolder) holder).viewTimeAndMessage.setVisibility(View.VISIBLE);
                                calPriceByShopId(position, ((GoodsViewHolder) holder).tvTotal);
                            } else {
                                // The footer shows only on the last item of a run. For rows
                                // [address, shop 7 A, shop 7 B, shop 9 C], B shows the footer with
                                // shop 7's subtotal, but A does not.
                                if (model.getShopId() == models.get(position + 1).getGoodsModel().getShopId()) {
                                    ((GoodsViewHolder) holder).viewTimeAndMessage.setVisibility(View.GONE);
                                } else {
                                    //添加时间信息
                                    ((GoodsViewHolder) holder).viewTimeAndMessage.setVisibility(View.VISIBLE);
                                    calPriceByShopId(position, ((GoodsViewHolder) holder).tvTotal);
                                }
                            }
                        } else {
                            // A shop different from the row above starts a new group: the header
                            // is shown and the row is marked via setPosition(1).
                            model.setPosition(1);
                            ((GoodsViewHolder) holder).viewShop.setVisibility(View.VISIBLE);
                            ((GoodsViewHolder) holder).tvShopName.setText(model.getShopName());
                            Glide.with(context).
                                    load(model.getShowSkuPicPaths())
                                    .into(((GoodsViewHolder) holder).ivShop);
                            //判断是不是此店铺的最后一个商品
                            //position 从0开始，models.size()是数量，会！！！越界！！
                            if (position + 1 >= models.size()) {
                                ((GoodsViewHolder) holder).viewTimeAndMessage.setVisibility(View.VISIBLE);
                                calPriceByShopId(position, ((GoodsViewHolder) holder).tvTotal);
                            } else {
                                if (model.getShopId() == models.get(position + 1).getGoodsModel().getShopId()) {
                                    ((GoodsViewHolder) holder).viewTimeAndMessage.setVisibility(View.GONE);
                                } else {
                                    //添加时间信息
                                    ((GoodsViewHolder) holder).viewTimeAndMessage.setVisibility(View.VISIBLE);
                                    calPriceByShopId(position, ((GoodsViewHolder) holder).tvTotal);
                                }
                            }
                        }
                    }
                } else {
                    // Positions 0 and 1 have no goods row above them, so a shop above 1 always
                    // shows its header here. The footer still depends on the next row, and the
                    // bounds check keeps a one-item order from reading past the end.
                    if (model.getShopId() > 1) {
                        ((GoodsViewHolder) holder).viewShop.setVisibility(View.VISIBLE);
                        ((GoodsViewHolder) holder).tvShopName.setText(model.getShopName());
                        Glide.with(context).
                                load(model.getShowSkuPicPaths())
                                .into(((GoodsViewHolder) holder).ivShop);
                        //判断是不是此店铺的最后一个商品
                        //position 从0开始，models.size()是数量，会！！！越界！！
                        if (position + 1 >= models.size()) {
                            ((GoodsViewHolder) holder).viewTimeAndMessage.setVisibility(View.VISIBLE);
                            calPriceByShopId(position, ((GoodsViewHolder) holder).tvTotal);
                        } else {
                            if (model.getShopId() == models.get(position + 1).getGoodsModel().getShopId()) {
                                ((GoodsViewHolder) holder).viewTimeAndMessage.setVisibility(View.GONE);
                            } else {
                                //添加时间信息
                                ((GoodsViewHolder) holder).viewTimeAndMessage.setVisibility(View.VISIBLE);
                                calPriceByShopId(position, ((GoodsViewHolder) holder).tvTotal);
                            }
                        }
                    } else {
                        ((GoodsViewHolder) holder).viewShop.setVisibility(View.GONE);
                        //添加时间信息
                        ((GoodsViewHolder) holder).viewTimeAndMessage.setVisibility(View.VISIBLE);
                        // Shop id 1 or below at the first goods position gets no header and shows
                        // its own footer.
                        calPriceByShopId(position, ((GoodsViewHolder) holder).tvTotal);
                    }
                }
                // Stored time and message are copied in only when the footer is visible, so rows
                // inside a group do not show them.
                if (((GoodsViewHolder) holder).viewTimeAndMessage.getVisibility() == View.VISIBLE) {
                    ((GoodsViewHolder) holder).tvTimeValue.setText(models.get(position).getTime());
                    ((GoodsViewHolder) holder).tvMessageValue.setText(models.get(position).getMessage());
                }
                //目前，默认时间
                ((GoodsViewHolder) holder).viewTime.setVisibility(View.GONE);
                // The time section is always hidden above, so this listener is attached but cannot
                // be tapped while that stays the case.
                if (timeClickListener != null) {
                    ((GoodsViewHolder) holder).viewTime.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            timeClickListener.OnTimeClick(v, position);
                        }
                    });
                }
                if (messageClickListener != null) {
                    ((GoodsViewHolder) holder).viewMessage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageClickListener.OnMessageClick(v, position);
                        }
                    });
                }
                ((GoodsViewHolder) holder).etMessage.setImeOptions(EditorInfo.IME_ACTION_DONE);
                ((GoodsViewHolder) holder).etMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Either the DONE/SEND IME action or an Enter key-down ends input. The
                        // same edit can fire both, so the listener may be called more than once.
                        if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                                || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                                && KeyEvent.ACTION_DOWN == event.getAction())) {
                            //收起键盘
                            KeyBoardUtils.closeKeybord(((GoodsViewHolder) holder).etMessage, context);
                            // The keyboard closes even when no listener is set; the text is
                            // reported only when one is.
                            if (messageInputListener != null) {
                                //输入框信息
                                String text = StringUtils.replaceBlank(((GoodsViewHolder) holder).etMessage.getText().toString());
                                // replaceBlank is applied to the typed text first, then the result
                                // and the captured row position go to the activity, which stores
                                // it in models and, for shops above 1, in the per-shop map.
                                messageInputListener.OnMessageInputFinish(((GoodsViewHolder) holder).etMessage, position, text);
                            }
                        }
                        // Returning false lets the EditText carry out its default action for the
                        // key or IME action as well.
                        return false;
                    }
                });
            }
        }

        /**
         * 根据店铺id总结添加到时间信息item底部
         *
         * @param position
         * @param tvTotal
         */
        private void calPriceByShopId(int position, TextView tvTotal) {
            // Builds the footer text for the item at position: its shop's item count and subtotal
            // as price × count.
            BuyerCartSku model = models.get(position).getGoodsModel();
            int qty = 0;
            BigDecimal total = new BigDecimal(0);
            // Shop id 1 counts only this single item. For example, price 9.90 × 2 gives "共2件商品
            // 小计：19.80￥".
            if (model.getShopId() == 1) {
                qty = model.getCount();
                total = model.getPrice().multiply(new BigDecimal(model.getCount()));
            } else {
                // Other shops are summed over every goods row with the same shop id, wherever it
                // appears in the list. Items at 10 × 2 and 5 × 1 give qty 3 and total 25.
                for (OrderModel skuModel : models) {
                    if (skuModel.getType() == 1) {
                        BuyerCartSku goods = skuModel.getGoodsModel();
                        if (model.getShopId() == goods.getShopId()) {
                            qty += goods.getCount();
                            total = total.add(goods.getPrice().multiply(new BigDecimal(goods.getCount())));
                        }
                    }
                }
            }
            // The count and label at size 15 and the subtotal at size 20 in red are joined into
            // tvTotal.
            TextParser parser = new TextParser();
            parser.append("共" + qty + "件商品       ", 15, context.getResources().getColor(R.color.normal_font_color));
            parser.append("小计：", 15, context.getResources().getColor(R.color.normal_font_color));
            parser.append(total + "", 20, context.getResources().getColor(R.color.Color_Red));
            parser.append("￥", 15, context.getResources().getColor(R.color.Color_Red));
            parser.parse(tvTotal);
        }

        @Override
        public int getItemCount() {
            // Counts address and goods rows alike, and a null list counts as zero rows.
            return models == null ? 0 : models.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Starts from the superclass value, so a row type other than 0 or 1 keeps that default
            // and is shown with the address layout.
            int viewType = super.getItemViewType(position);
            switch (models.get(position).getType()) {
                case 0:
                    viewType = 0;
                    break;
                case 1:
                    viewType = 1;
                    break;
            }
            return viewType;
        }

        /**
         * 商品信息
         */
        class GoodsViewHolder extends RecyclerView.ViewHolder {
            /***
             * 如果是第二次出现依然是此店铺的商品，
             * 则隐藏此条目，
             * 前一个条目显示
             */
            View lineShop;
            /**
             * Shop header with name and image, shown only on the first item of a shop run.
             */
            RelativeLayout viewShop;
            RCRelativeLayout viewShopAvatar;
            ImageView ivShop;
            TextView tvShopName;

            ImageView ivGoods;
            TextView tvGoodsName;
            TextView tvGoodsQty;
            TextView tvType1;
            TextView tvType2;
            TextView tvType3;
            TextView tvGoodsPrice;
            /***
             * 时间，留言，合计视图
             */
            LinearLayout viewTimeAndMessage;
            /**
             * Time picker entry inside the footer; the adapter currently hides it on every bind.
             */
            RelativeLayout viewTime;
            ImageView ivTime;
            TextView tvTime;
            TextView tvTimeValue;
            RelativeLayout viewMessage;
            ImageView ivMessage;
            TextView tvMessage;
            TextView tvMessageValue;
            TextView tvTotal;
            EditText etMessage;

            /**
             * Looks up every child view once, so onBindViewHolder only sets visibility and text.
             */
            public GoodsViewHolder(View itemView) {
                super(itemView);
                lineShop = itemView.findViewById(R.id.line_shop);
                viewShop = (RelativeLayout) itemView.findViewById(R.id.view_shop);
                viewShopAvatar = (RCRelativeLayout) itemView.findViewById(R.id.view_shop_avatar);
                ivShop = (ImageView) itemView.findViewById(R.id.iv_shop);
                tvShopName = (TextView) itemView.findViewById(R.id.tv_shop_name);

                ivGoods = (ImageView) itemView.findViewById(R.id.iv_goods);
                tvGoodsName = (TextView) itemView.findViewById(R.id.tv_goods_name);
                tvGoodsQty = (TextView) itemView.findViewById(R.id.tv_goods_qty);
                tvType1 = (TextView) itemView.findViewById(R.id.tv_goods_type1);
                tvType2 = (TextView) itemView.findViewById(R.id.tv_goods_type2);
                tvType3 = (TextView) itemView.findViewById(R.id.tv_goods_type3);
                tvGoodsPrice = (TextView) itemView.findViewById(R.id.tv_goods_price);

                viewTimeAndMessage = (LinearLayout) itemView.findViewById(R.id.view_time_and_message);
                viewTime = (RelativeLayout) itemView.findViewById(R.id.view_time);
                ivTime = (ImageView) itemView.findViewById(R.id.iv_time);
                tvTime = (TextView) itemView.findViewById(R.id.tv_time);
                tvTimeValue = (TextView) itemView.findViewById(R.id.tv_time_value);
                viewMessage = (RelativeLayout) itemView.findViewById(R.id.view_message);
                ivMessage = (ImageView) itemView.findViewById(R.id.iv_message);
                tvMessage = (TextView) itemView.findViewById(R.id.tv_message);
                tvMessageValue = (TextView) itemView.findViewById(R.id.tv_message_value);
                tvTotal = (TextView) itemView.findViewById(R.id.tv_total);
                etMessage = (EditText) itemView.findViewById(R.id.et_message);
            }
        }

        /**
         * 地址信息
         */
        class AddressViewHolder extends RecyclerView.ViewHolder {
            ImageView ivAddress;
            TextView tvReceiver;
            TextView tvMobile;
            TextView tvAddress;
            TextView tvManagerAddress;

            /**
             * Binds the address row's views, including tvManagerAddress, which opens address
             * selection.
             */
            public AddressViewHolder(View itemView) {
                super(itemView);
                ivAddress = (ImageView) itemView.findViewById(R.id.iv_address);
                tvReceiver = (TextView) itemView.findViewById(R.id.tv_receiver);
                tvMobile = (TextView) itemView.findViewById(R.id.tv_mobile);
                tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
                tvManagerAddress = (TextView) itemView.findViewById(R.id.tv_manager_address);
            }
        }

        /**
         * Listeners must be set before rows are bound, because onBindViewHolder only attaches
         * click handlers when they are non-null.
         */
        public void setTimeClickListener(OnTimeClickListener timeClickListener) {
            this.timeClickListener = timeClickListener;
        }

        public void setMessageClickListener(OnMessageClickListener messageClickListener) {
            this.messageClickListener = messageClickListener;
        }

        public void setOnAddressClickListener(OnAddressClickListener addressClickListener) {
            this.addressClickListener = addressClickListener;
        }

        public void setMessageInputListener(OnMessageInputListener messageInputListener) {
            this.messageInputListener = messageInputListener;
        }
    }

    /**
     * position is the row index in models, counting the address row.
     */
    public interface OnTimeClickListener {
        void OnTimeClick(View view, int position);
    }

    public interface OnMessageClickListener {
        void OnMessageClick(View view, int position);
    }

    public interface OnAddressClickListener {
        void OnAddressClick(View view, int position);
    }

    /**
     * message is the typed text after replaceBlank; position is the row in models where it was
     * entered.
     */
    public interface OnMessageInputListener {
        void OnMessageInputFinish(View view, int position, String message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from calling back into a destroyed activity.
        EventBus.getDefault().unregister(this);
        // Both lists are emptied, including the one received from the Intent and posted in
        // CartSkuEvent.
        models.clear();
        goodsModels.clear();
    }

    /**
     * Loads the user's wallets; with at least one wallet it opens the payment screen, otherwise it
     * offers wallet setup. The payment result comes back as a PayResultEvent.
     */
    private void pay() {
        promptDialog.showLoading("加载中...");
        /**
         * 约定url
         */
        String url = "http://203.0.113.10/zhxyomsserver/core/Wallet/list/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}";
        // The user id is put into the JSON filter in the path, the same way loadAddress does it.
        url = url.replace("PARAM1", user.getServiceId());
        /**
         * 参数
         */
        //串接时间戳
        String timestamp = System.currentTimeMillis() + "";
        //接口访问授权码
        String accessToken = SessionManager.getInstance().getAccessToken();
        accessToken = PasswordEncryptor.encrypt(accessToken).replaceAll("%", "-");
        //校验码（MD5(timestamp+accessToken+固定元素)）
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        // Only sign and timestamp are logged with the URL; the token is sent but not logged.
        Logger.i("请求钱包URL：" + url + "?sign=" + sign + "&timestamp=" + timestamp);
        OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String responseStr = response.body().string();
                Logger.i("请求钱包返回值" + responseStr);
                // The reply is parsed as a JSON array of Wallet; an empty array leads to the setup
                // prompt below.
                ArrayList<Wallet> wallets = new Gson().fromJson(responseStr, new TypeToken<ArrayList<Wallet>>() {
                }.getType());
                return wallets;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // showError replaces the loading prompt, so no separate dismiss is needed on
                // failure.
                promptDialog.showError("无法进入钱包，请稍后重试");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object response, int id) {
                ArrayList<Wallet> wallets = (ArrayList) response;
                promptDialog.dismissImmediately();
                // Only the first wallet in the list is passed on.
                if (wallets != null && wallets.size() > 0) {
                    Intent intent = new Intent(context, PayComponentActivity.class);
                    //支付金额
                    intent.putExtra("PayComponentActivity.PAY_AMOUNT", totalPrice + "");
                    //订单主健
                    intent.putExtra("PayComponentActivity.PAY_ORDER_KEY", orderKey);
                    //支付场景
                    intent.putExtra("PayComponentActivity.PAY_SCENES", 5);
                    // Payment scene 5 is the same value onPayResultEvent checks, so only results
                    // for this scene count as success. The amount is totalPrice, goods plus
                    // freight, passed as a string.
                    intent.putExtra("PayComponentActivity.WALLET", (Serializable) wallets.get(0));
                    startActivity(intent);
                } else {
                    // Without a wallet the dialog cannot be cancelled; its button opens the wallet
                    // password setup screen.
                    new CircleDialog.Builder(ShoppingOrderActivity.this)
                            .setWidth(0.7f)
                            .setTitle("提示")
                            .setText("要购买商品，需要先初始化钱包")
                            .setPositive("初始化", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(context, MyWalletPasswordActivity.class));
                                }
                            })
                            .configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    params.textColor = 0xFF42ABFE;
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
    public void onPayResultEvent(PayResultEvent result) {
        // Success requires scene 5 and result code 0; any other event takes the failure branch
        // below.
        if (result != null && result.getPayScenes() == 5 && result.getPayResultCode() == 0) {
            //支付成功
            tvSubmit.setText("支付完成");
            // The submit button stays disabled after payment, with its text changed to show
            // completion.
            tvSubmit.setClickable(false);
            new CircleDialog.Builder(ShoppingOrderActivity.this)
                    .setWidth(0.7f)
                    .setTitle("支付成功")
                    .setText("可以在\"我的-我买的\"查看")
                    .setPositive("查看", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The page finishes first; the purchase list then opens from the
                            // login-check callback, so it only appears once the user is confirmed
                            // logged in.
                            finish();
                            LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                                @Override
                                public void callBack() {
                                    //我的-我买的
                                    startActivity(new Intent(context, MyOrderPurchaseActivity.class));
                                }
                            });
                        }
                    })
                    .configPositive(new ConfigButton() {
                        @Override
                        public void onConfig(ButtonParams params) {
                            params.textColor = 0xFF42ABFE;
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
            //支付失败
            new CircleDialog.Builder(ShoppingOrderActivity.this)
                    .setWidth(0.7f)
                    .setTitle("支付失败")
                    .setText("可以在\"我的-我买的\"继续支付")
                    .setPositive("支付", new View.OnClickListener() {
                        // Failed or cancelled payment still leaves an existing order, so the
                        // positive button sends the user to the purchase list to pay there.
                        @Override
                        public void onClick(View v) {
                            finish();
                            LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                                @Override
                                public void callBack() {
                                    //我的-我买的
                                    startActivity(new Intent(context, MyOrderPurchaseActivity.class));
                                }
                            });
                        }
                    })
                    .configPositive(new ConfigButton() {
                        @Override
                        public void onConfig(ButtonParams params) {
                            params.textColor = 0xFF42ABFE;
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

    /**
     * 选择地址后通知刷新
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressEvent(AddressEvent event) {
        // Status 3 is the only status this page reacts to; others are ignored.
        if (event != null && event.getStatus() == 3) {
            OrderModel model = new OrderModel();
            model.setType(0);
            model.setAddress(event.getAddress());
            // Row 0 is assumed to be the address row; it is replaced in place so the goods rows
            // keep their positions.
            models.remove(0);
            models.add(0, model);
            adapter.notifyDataSetChanged();
        }
    }
}
