/*
 * Shows one purchase order in a RecyclerView and lets the user delete, cancel, pay for or reorder
 * it, depending on the order's status. onCreate registers with EventBus, binds the views and reads
 * the Order and list position from the Intent. initEvents then runs loadView, which sets the
 * bottom buttons and their listeners, and initData, which fills the shared row list, before
 * building the adapter over that list. Delete and cancel send signed, encrypted GET requests; pay
 * first looks up the user's wallet and then opens the payment screen. Payment results and comment
 * events arrive through EventBus on the main thread and refresh the status, rows and adapter,
 * while calling a courier goes through a CALL_PHONE request handled by MPermissions.
 */
package net.calralix.wisdomcampus.order.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.activity.MyWalletPasswordActivity;
import net.calralix.wisdomcampus.daomanager.BuyerCartSkuManager;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.PayResultEvent;
import net.calralix.wisdomcampus.model.event.SkuCommentEvent;
import net.calralix.wisdomcampus.model.market.BuyerCartSku;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.model.skill.Order;
import net.calralix.wisdomcampus.model.skill.OrderDetail;
import net.calralix.wisdomcampus.model.wallet.Wallet;
import net.calralix.wisdomcampus.order.adapter.PurchasedDetailAdapter;
import net.calralix.wisdomcampus.order.model.PurchasedDetailAddressModel;
import net.calralix.wisdomcampus.order.model.PurchasedDetailModel;
import net.calralix.wisdomcampus.order.model.PurchasedDetailPriceModel;
import net.calralix.wisdomcampus.pay.PayComponentActivity;
import net.calralix.wisdomcampus.supermarket.activity.SupermarketActivity;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.DensityUtils;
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

public class PurchaseDetailActivity extends BaseActivity {

    /**
     * Intent extra key for the Serializable Order shown here; initEvents reads the order's status
     * right away, so the caller has to supply it.
     */
    public static final String MODEL_ORDER = "PurchaseDetailActivity.order";
    /**
     * Intent extra key for the order's position in the caller's list; it defaults to -1 when
     * absent and is handed to the adapter and to every SkuCommentEvent posted here.
     */
    public static final String INDEX = "PurchaseDetailActivity.INDEX";

    private CustomTitlebar customTitleBar;
    private RecyclerView rvList;
    private LinearLayout rlBottom;
    private TextView delete;
    private TextView cancel;
    private TextView pay;
    /**
     * Row models for the adapter: one address row (type 0), one row per order detail (type 1),
     * then one price row (type 2). initData clears and refills this same instance, which is the
     * one passed to the adapter.
     */
    private List<PurchasedDetailModel> list = new ArrayList<>();
    Context context;
    PurchasedDetailAdapter adapter;
    PromptDialog promptDialog;
    Order order;
    int index;
    /**
     * Set after a successful cancel or payment on this screen; makes initData give each sub-order
     * detail the parent order's updated status instead of the sub-order's own status.
     */
    boolean cancleOrder = false;
    private TextView tvOneMore;
    /**
     * Number chosen from an adapter row; it is stored before the permission request because
     * requestCallSuccess reads it only once the asynchronous grant arrives.
     */
    private String carriagePhoneNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration has to happen before any event can be delivered; onDestroy undoes it.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_purchase_detail);
        // initViews has to run before initEvents, because loadView touches the bound views.
        initViews();
        // initParams has to run before initEvents, which reads order and index.
        initParams();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        rvList = (RecyclerView) findViewById(R.id.rv_list);
        rlBottom = (LinearLayout) findViewById(R.id.rl_bottom);
        delete = (TextView) findViewById(R.id.delete);
        cancel = (TextView) findViewById(R.id.cancel);
        pay = (TextView) findViewById(R.id.pay);
        tvOneMore = (TextView) findViewById(R.id.tv_one_more);
    }

    private void initParams() {
        context = this;
        promptDialog = new PromptDialog(this);
        order = (Order) getIntent().getSerializableExtra(MODEL_ORDER);
        // Falls back to -1 when the caller gave no position.
        index = getIntent().getIntExtra(INDEX, -1);
    }

    private void initEvents() {
        customTitleBar.setAction(v -> {
            switch (v.getId()) {
                case R.id.iv_left:
                    PurchaseDetailActivity.this.finish();
                    break;
                case R.id.tv_right:
                    LoginCheck.checkLogin(context, () -> {

                    });
                    break;
            }
        });

        // loadView and initData both run before the adapter exists, so list is already full when
        // the adapter is built below.
        loadView();

        initData();

        adapter = new PurchasedDetailAdapter(context, list, index, this);

        // The adapter passes back a phone number; it is saved first so the permission callback can
        // show it in the call dialog.
        adapter.setOnClickListener(s -> {
            carriagePhoneNo =s;
            requestPermission();
        });

        rvList.setLayoutManager(new LinearLayoutManager(context));
        rvList.setAdapter(adapter);
        // The complaint entry is decided only here, for statuses 239, 241, 242 and 243; it is not
        // re-evaluated when cancel or payment later change the status and rerun loadView.
        if (order.getStatus() == 239 || order.getStatus() == 243
                || order.getStatus() == 241 || order.getStatus() == 242) {
            adapter.setShowComplaint(true);
        } else {
            adapter.setShowComplaint(false);
        }
    }

    /**
     * Chooses the visible bottom-bar buttons from the order status and gives the list a 48dp
     * bottom margin whenever the bar is shown, so the last rows are not hidden behind it. It also
     * attaches all four click listeners and is called again after cancel and payment, which
     * replaces the earlier listeners.
     */
    final void loadView() {
        // Status 237 shows cancel and pay, hides delete, and leaves the reorder button's
        // visibility as it was.
        if (order.getStatus() == 237) {
            rlBottom.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
            pay.setVisibility(View.VISIBLE);
            delete.setVisibility(View.GONE);
            setMargins(rvList, 0, 0, 0, DensityUtils.dip2px(this.context, 48));
        } else if (order.getStatus() == 243) {
            rlBottom.setVisibility(View.VISIBLE);
            delete.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.GONE);
            pay.setVisibility(View.GONE);
            // Only the first detail's shop id decides reorder: an id of 1 or less hides it, for
            // example. An empty detail list makes hasNext false, so the else branch shows the
            // button.
            Iterator<OrderDetail> iterator = order.getOrderDetail().iterator();
            if (iterator.hasNext() && iterator.next().getSku().getShopId().getId() <= 1) {
                tvOneMore.setVisibility(View.GONE);
            } else {
                tvOneMore.setVisibility(View.VISIBLE);
            }
            setMargins(rvList, 0, 0, 0, DensityUtils.dip2px(this.context, 48));
        } else if (order.getStatus() == 239 || order.getStatus() == 241
                || order.getStatus() == 242 || order.getStatus() == 285) {
            rlBottom.setVisibility(View.VISIBLE);
            delete.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.GONE);
            pay.setVisibility(View.GONE);
            Iterator<OrderDetail> iterator = order.getOrderDetail().iterator();
            if (iterator.hasNext() && iterator.next().getSku().getShopId().getId() <= 1) {
                tvOneMore.setVisibility(View.GONE);
            } else {
                tvOneMore.setVisibility(View.VISIBLE);
            }
            setMargins(rvList, 0, 0, 0, DensityUtils.dip2px(this.context, 48));
        } else {
            // Any other status hides the whole bar and removes the bottom margin, so the list
            // fills the screen.
            rlBottom.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
            pay.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            tvOneMore.setVisibility(View.GONE);
            setMargins(rvList, 0, 0, 0, 0);
        }

        delete.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Deletion only runs after the user confirms in a dialog that cannot be dismissed
                // by touching outside it.
                new CircleDialog.Builder(PurchaseDetailActivity.this)
                        .setWidth(0.7f)
                        .setText("确定删除订单吗？")
                        .setPositive("删除", v1 -> {
                            promptDialog.showLoading("删除中...");

                            // Despite its name, this is the current time in milliseconds as a
                            // string; it is sent as the timestamp and also mixed into the
                            // signature.
                            String accessToken = System.currentTimeMillis() + "";
                            // The session token is encrypted and each '%' in the result is
                            // replaced by '-' before it goes into the query.
                            String urlAccessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                            // The signature is an MD5 of the timestamp, the raw session token and
                            // a fixed key string, in that order.
                            String sign = Md5Code.createMd5Code(accessToken + SessionManager.getInstance().getAccessToken() + "YOUR_API_SECRET");
                            // The JSON body is built by string concatenation around the order key,
                            // logged in plain form, then encrypted with the same '%' to '-'
                            // substitution.
                            String params = "{\"orderKey\":\"" + order.getOrderKey() + "\"}";
                            Logger.i("删除订单params：" + params);
                            params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
                            Logger.i("删除订单timestamp：" + accessToken);
                            Logger.i("删除订单url：" + "http://203.0.113.10/zhxyomsserver/zhxyoms/orders/skuService/delete");
                            OkHttpUtils
                                    .get()
                                    .url("http://203.0.113.10/zhxyomsserver/zhxyoms/orders/skuService/delete")
                                    .addParams("sign", sign)
                                    .addParams("accessToken", urlAccessToken)
                                    .addParams("timestamp", accessToken)
                                    .addParams("params", params)
                                    .build()
                                    .execute(new Callback() {
                                        @Override
                                        public Object parseNetworkResponse(Response response, int id) throws Exception {
                                            String str = response.body().string();
                                            Logger.i(str);
                                            Gson gson = new Gson();
                                            return gson.fromJson(str, ReturnMsg.class);
                                        }

                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            promptDialog.showError("服务器开小差了，请稍后重试！");
                                            e.printStackTrace();
                                        }

                                        @Override
                                        public void onResponse(Object response, int id) {
                                            ReturnMsg returnMsg = (ReturnMsg) response;
                                            // On success the loading dialog is closed, subscribers
                                            // get the list index and the pre-delete status, and
                                            // the screen closes; on failure the dialog switches to
                                            // an error and the screen stays open.
                                            if (returnMsg.success) {
                                                promptDialog.dismissImmediately();
                                                EventBus.getDefault().post(new SkuCommentEvent(-1, 1, "", index, 4, order.getStatus()));
                                                PurchaseDetailActivity.this.finish();
                                            } else {
                                                promptDialog.showError("删除失败");
                                            }
                                        }
                                    });
                        })
                        .configPositive(new ConfigButton() {
                            @Override
                            public void onConfig(ButtonParams params) {
                                params.textColor = 0xffff0000;  //按钮字体颜色
                            }
                        })
                        .setNegative("取消", null)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .show();
            }
        });

        tvOneMore.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Copies each detail's SKU with its ordered quantity as the selected count; the
                // shop comes from the first detail only.
                List<OmsSku> skus = new ArrayList<>();
                ShopModel shopModel = null;
                int count = 1;
                for (OrderDetail detail : order.getOrderDetail()) {
                    if (count == 1){
                        shopModel = detail.getSku().getShopId();
                    }
                    OmsSku sku = detail.getSku();
                    sku.setSelectCount(detail.getQty().intValue());
                    skus.add(sku);
                    count++;
                }

                User user = LoginCheck.getLoginedUser();
                // The user's cart entries for this shop are cleared and then rebuilt from the
                // order's items, each converted with the shop's lowest carriage price.
                BuyerCartSkuManager.getInstance().clearShop(user.getServiceId(), shopModel.getId());
                List<BuyerCartSku> buyerCartSkus = new ArrayList<>();
                for (int i = 0; i < skus.size(); i++) {
                    buyerCartSkus.add(ConverntUtils.convertBuyerCartSku(skus.get(i), shopModel.getCarriageLowestPrice()));
                }
                BuyerCartSkuManager.getInstance().saveOrUpdate(buyerCartSkus);

                // Opens the shop screen for the same shop with the cart view shown.
                Intent intent = new Intent(context, SupermarketActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("SupermarketActivity.SHOP_MODEL", shopModel);
                bundle.putBoolean("SupermarketActivity.SHOW_CART_VIEW", true);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        cancel.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Cancel uses the same confirm dialog and the same timestamp, token and signature
                // scheme as delete, against the cancel endpoint.
                new CircleDialog.Builder(PurchaseDetailActivity.this)
                        .setWidth(0.7f)
                        .setText("确定取消订单吗？")
                        .setPositive("确定", v1 -> {
                            promptDialog.showLoading("取消中...");

                            String accessToken = System.currentTimeMillis() + "";
                            String urlAccessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                            String sign = Md5Code.createMd5Code(accessToken + SessionManager.getInstance().getAccessToken() + "YOUR_API_SECRET");
                            String params = "{\"orderKey\":\"" + order.getOrderKey() + "\"}";
                            Logger.i("取消订单params：" + params);
                            params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
                            OkHttpUtils
                                    .get()
                                    .url("http://203.0.113.10/zhxyomsserver/zhxyoms/orders/skuService/cancel")
                                    .addParams("sign", sign)
                                    .addParams("accessToken", urlAccessToken)
                                    .addParams("timestamp", accessToken)
                                    .addParams("params", params)
                                    .build()
                                    .execute(new Callback() {
                                        @Override
                                        public Object parseNetworkResponse(Response response, int id) throws Exception {
                                            String str = response.body().string();
                                            Logger.i(str);
                                            Gson gson = new Gson();
                                            return gson.fromJson(str, ReturnMsg.class);
                                        }

                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            promptDialog.showError("服务器开小差了，请稍后重试！");
                                            e.printStackTrace();
                                        }

                                        @Override
                                        public void onResponse(Object response, int id) {
                                            ReturnMsg returnMsg = (ReturnMsg) response;
                                            // cancleOrder is set before initData so sub-order rows
                                            // pick up the new status. The order is set to 285,
                                            // loadView swaps the buttons, initData rebuilds the
                                            // rows, and the adapter redraws everything.
                                            if (returnMsg.success) {
                                                cancleOrder = true;
                                                promptDialog.showSuccess("取消成功");
                                                order.setStatus(285);
                                                loadView();
                                                initData();
                                                adapter.notifyDataSetChanged();
                                                // Tells other subscribers that the order at this
                                                // index now has status 285.
                                                EventBus.getDefault().post(new SkuCommentEvent(-1, 1, "", index, 5, 285));
                                            } else {
                                                promptDialog.showError("取消失败");
                                            }
                                        }
                                    });
                        })
                        .configPositive(new ConfigButton() {
                            @Override
                            public void onConfig(ButtonParams params) {
                                params.textColor = 0xffff0000;  //按钮字体颜色
                            }
                        })
                        .setNegative("取消", null)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .show();
            }
        });

        pay.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The loading dialog appears before the login check; if no user is logged in, the
                // error message replaces it.
                promptDialog.showLoading("进入支付环境");
                User user = LoginCheck.getLoginedUser();
                if (user == null) {
                    promptDialog.showError("没有登录");
                    return;
                }

                // The wallet query puts a JSON filter into the URL path, with the user's service
                // id substituted for PARAM1.
                String targetUrl = "http://203.0.113.10/zhxyomsserver/core/Wallet/list/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}".replace("PARAM1", user.getServiceId());
                String accessToken = System.currentTimeMillis() + "";
                String urlAccessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                String sign = Md5Code.createMd5Code(accessToken + SessionManager.getInstance().getAccessToken() + "YOUR_API_SECRET");
                Logger.i("请求钱包URL：" + targetUrl + "?timestamp=" + accessToken);
                OkHttpUtils
                        .get()
                        .url(targetUrl)
                        .addParams("sign", sign)
                        .addParams("accessToken", urlAccessToken)
                        .addParams("timestamp", accessToken)
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                String str = response.body().string();
                                Logger.i("请求钱包返回值" + str);
                                Gson gson = new Gson();
                                // The body is parsed as a list of Wallet objects; Gson returns
                                // null for an empty body, which onResponse treats the same as
                                // having no wallet.
                                return gson.fromJson(str, new TypeToken<ArrayList<Wallet>>() {
                                }.getType());
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                promptDialog.showError("网络错误，请稍后重试！");
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                ArrayList<Wallet> wallets = (ArrayList<Wallet>) response;
                                promptDialog.dismiss();
                                // With no wallet, the only way out of the dialog is the button
                                // that opens wallet setup; the payment screen is not opened.
                                if (wallets == null || wallets.size() <= 0) {
                                    new CircleDialog.Builder(PurchaseDetailActivity.this)
                                            .setWidth(0.7f)
                                            .setText("要支付订单，需要先初始化钱包")
                                            .setPositive("初始化", view -> context.startActivity(new Intent(context, MyWalletPasswordActivity.class)))
                                            .configPositive(new ConfigButton() {
                                                @Override
                                                public void onConfig(ButtonParams params) {
                                                    params.textColor = 0xff42abfe;  //按钮字体颜色
                                                }
                                            })
                                            .setCancelable(false)
                                            .setCanceledOnTouchOutside(false)
                                            .show();
                                } else {
                                    // The payment screen gets the pay price as a string, the order
                                    // key, the first wallet, and scene 3, the same scene that
                                    // onPayResultEvent filters on.
                                    Intent intent = new Intent(context, PayComponentActivity.class);
                                    intent.putExtra("PayComponentActivity.PAY_AMOUNT", order.getPayPrice() + "");
                                    intent.putExtra("PayComponentActivity.PAY_ORDER_KEY", order.getOrderKey());
                                    intent.putExtra("PayComponentActivity.PAY_SCENES", 3);
                                    intent.putExtra("PayComponentActivity.WALLET", (Serializable) wallets.get(0));
                                    context.startActivity(intent);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Rebuilds list from order: one address and status row, then one row per detail, then the
     * price row. It runs at startup and again after cancel or payment, and the caller must notify
     * the adapter afterwards.
     */
    final void initData() {
        list.clear();

        PurchasedDetailModel model1 = new PurchasedDetailModel();
        model1.setType(0);
        PurchasedDetailAddressModel addressModel = new PurchasedDetailAddressModel();
        // The status text comes from the dictionary entry whose id is the status code, falling
        // back to "未知" when there is no such entry.
        DictItem status = DictItemManager.getInstance().queryById(order.getStatus());
        addressModel.setStatus(status == null ? "未知" : status.getDescription());
        addressModel.setName(order.getConsigneeName());
        addressModel.setMobile(order.getConsigneePhone());
        addressModel.setAddress(order.getConsigneeAddress());
        // The address is shown only when the order type is 235 and oneselfTake is not 1; either
        // check alone hides it.
        if (order.getType() != 235) {
            addressModel.setShow(false);
        }
        if (order.getOneselfTake() == 1) {
            addressModel.setShow(false);
        }
        model1.setAddress(addressModel);
        list.add(model1);

        // With mainOrder 0, the details are read directly from the order; otherwise each
        // sub-order's details form their own group.
        if (order.getMainOrder() == 0) {
            Iterator<OrderDetail> iterator = order.getOrderDetail().iterator();
            // This local index hides the field of the same name and only tracks position within a
            // group. For three details, sequence becomes true, false, false and hasNext becomes
            // true, true, false.
            int index = 0;
            while (iterator.hasNext()) {
                OrderDetail detail = iterator.next();
                PurchasedDetailModel purchasedDetailModel = new PurchasedDetailModel();
                purchasedDetailModel.setType(1);
                if (index == 0) {
                    detail.setSequence(true);
                } else {
                    detail.setSequence(false);
                }
                if (iterator.hasNext()) {
                    detail.setHasNext(true);
                    index++;
                } else {
                    detail.setHasNext(false);
                    index = 0;
                }

                // Order-level payment, carriage and status are copied onto each detail so its row
                // can show them without the Order.
                detail.setPayment(order.getPayment());
                detail.setCarriageCompany(order.getCarriageCompany());
                detail.setCarriageNumber(order.getCarriageNumber());
                detail.setStatus(order.getStatus());
                purchasedDetailModel.setOrderDetail(detail);
                list.add(purchasedDetailModel);
            }
        } else {
            for (Order subOrder : order.getSubOrder()) {
                Iterator<OrderDetail> iterator = subOrder.getOrderDetail().iterator();
                int index = 0;
                while (iterator.hasNext()) {
                    OrderDetail detail = iterator.next();
                    PurchasedDetailModel purchasedDetailModel = new PurchasedDetailModel();
                    purchasedDetailModel.setType(1);
                    if (index == 0) {
                        detail.setSequence(true);
                    } else {
                        detail.setSequence(false);
                    }
                    if (iterator.hasNext()) {
                        detail.setHasNext(true);
                        index++;
                    } else {
                        detail.setHasNext(false);
                        index = 0;
                    }

                    // Payment comes from the parent order and carriage from the sub-order; the
                    // status is the parent's after a cancel or payment here and the sub-order's
                    // otherwise.
                    detail.setPayment(order.getPayment());
                    detail.setCarriageCompany(subOrder.getCarriageCompany());
                    detail.setCarriageNumber(subOrder.getCarriageNumber());
                    if (cancleOrder) {
                        detail.setStatus(order.getStatus());
                    } else {
                        detail.setStatus(subOrder.getStatus());
                    }
                    purchasedDetailModel.setOrderDetail(detail);
                    list.add(purchasedDetailModel);
                }
            }
        }

        PurchasedDetailModel model2 = new PurchasedDetailModel();
        model2.setType(2);
        PurchasedDetailPriceModel priceModel = new PurchasedDetailPriceModel();
        // The goods price is the total minus carriage: prices of 25.00 with carriage of 5.00 shows
        // 20.00, while the fare and total are shown as given.
        priceModel.setPrice(order.getPrices().subtract(order.getCarriagePrice()).toString());
        priceModel.setFare(String.valueOf(order.getCarriagePrice()));
        priceModel.setTotal(String.valueOf(order.getPayPrice()));
        priceModel.setCouponPrice(String.valueOf(order.getCouponDownPrice()));
        model2.setPrice(priceModel);
        list.add(model2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops EventBus from delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSkuCommentEvent(SkuCommentEvent event) {
        // Reacts only to events with a real position and status 1. The position is used directly
        // as an index into list, so it has to point at a detail row, which starts at 1 after the
        // address row.
        if (event != null && event.getPosition() != -1 && event.getStatus() == 1) {
            list.get(event.getPosition()).getOrderDetail().setCommentStatus("1");
            adapter.notifyItemChanged(event.getPosition());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResultEvent(PayResultEvent event) {
        // Only results for payment scene 3, the scene set by the pay button, are handled; result
        // code 0 means success, and any other code shows an error.
        if (event != null && event.getPayScenes() == 3) {
            if (event.getPayResultCode() == 0) {
                promptDialog.showSuccess("支付成功");
                // Like cancel: the order is marked 239 with the reported pay type, the buttons and
                // rows are rebuilt, and subscribers are notified.
                cancleOrder = true;
                order.setStatus(239);
                order.setPayment(event.getPayType());
                loadView();
                initData();
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new SkuCommentEvent(event.getPayType(), 1, "", index, 5, 239));
                if (order.getType() == 410) {
                    notifyServer(order.getOrderKey());
                }
            } else {
                promptDialog.showError("支付失败");
            }
        }
    }

    private void notifyServer(String orderKey) {
    }

    /**
     * 设置指定的View的外边距，释放view区域.
     *
     * @param v
     * @param l 左
     * @param t 上
     * @param r 右
     * @param b 下
     */
    public void setMargins(View v, int l, int t, int r, int b) {
        // Does nothing when the view's layout params carry no margins; requestLayout makes the new
        // margins take effect.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Request code 1, matching the case in the generated permission proxy.
     */
    private static final int PERMISSION_CODE_CALL = 0x1;

    private void requestPermission() {
        // MPermissions reports the outcome through the proxy to requestCallSuccess or
        // requestCallFailed.
        MPermissions.requestPermissions(this, PERMISSION_CODE_CALL, Manifest.permission.CALL_PHONE);
    }

    /**
     * Passes the system result to MPermissions, whose proxy calls the annotated grant or deny
     * method for this request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // NOTE: Delegate the permission handling to generated method
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(PERMISSION_CODE_CALL)
    public void requestCallSuccess() {
        // Without a stored number there is nothing to call, so no dialog is shown.
        if (StringUtils.isNullOrEmpty(carriagePhoneNo)) {
            return;
        }
        new CircleDialog.Builder(PurchaseDetailActivity.this)
                .setWidth(0.7f)
                .setText(carriagePhoneNo)
                .setPositive("呼叫 ", new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v1) {
                        // The permission is checked again when the button is tapped, since
                        // ACTION_CALL needs CALL_PHONE and the grant may no longer hold by then.
                        if (ActivityCompat.checkSelfPermission(PurchaseDetailActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        // Dials the stored number directly through a tel: URI, with no extra
                        // confirmation beyond this dialog.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + carriagePhoneNo));
                        startActivity(intent);
                    }
                })
                .configPositive(new ConfigButton() {
                    @Override
                    public void onConfig(ButtonParams params) {
                        params.textColor = 0xff42abfe;  //按钮字体颜色
                    }
                })
                .setNegative("取消", null)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show();
    }

    @PermissionDenied(PERMISSION_CODE_CALL)
    public void requestCallFailed() {
        // A denial only shows a short toast; the stored number is kept for the next attempt.
        Toast.makeText(this,
                "获取电话权限失败！",
                Toast.LENGTH_SHORT).show();
    }
}
