/*
 * Binds a list of purchase orders to the rows of a ListView and wires each row's buttons to order
 * actions on the server. getView fills a cached ViewHolder with the status label, the totals, the
 * order key and either one SKU picture or a horizontal strip of SKUs, then picks which buttons
 * show from the numeric order status. Cancel, confirm and delete each ask first in a dialog, then
 * send a signed GET request whose orderKey payload is encrypted. On a success reply, cancel and
 * confirm change the order's status locally and rebind only that row through
 * notifyDataSetChanged(ListView, int), while delete removes the order and refreshes the whole
 * list. Pay first fetches the user's wallets and then opens either wallet setup or the payment
 * screen, and the reorder button refills the local cart for the order's shop before opening that
 * shop.
 */
package net.calralix.wisdomcampus.order.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.MyWalletPasswordActivity;
import net.calralix.wisdomcampus.daomanager.BuyerCartSkuManager;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.market.BuyerCartSku;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.model.skill.Order;
import net.calralix.wisdomcampus.model.skill.OrderDetail;
import net.calralix.wisdomcampus.model.wallet.Wallet;
import net.calralix.wisdomcampus.pay.PayComponentActivity;
import net.calralix.wisdomcampus.supermarket.activity.SupermarketActivity;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.HorizontalListView;

import okhttp3.Call;
import okhttp3.Response;

public class PurchasedAdapter extends BaseAdapter {
    /**
     * Rows are read straight from this list, and delete removes entries from this same list
     * object, so the caller's list reference sees the removal too.
     */
    List<Order> orders;
    Context context;
    /**
     * Holder of the row most recently bound; every getView call reassigns it, so callbacks that
     * run later must not read it.
     */
    ViewHolder viewHolder;
    /**
     * Shared loading and error dialog used only by the pay flow.
     */
    PromptDialog promptDialog;

    /**
     * Host activity for every CircleDialog this adapter builds.
     */
    FragmentActivity activity;

    /**
     * The list this adapter feeds; cancel and confirm use it to rebind just one row after a status
     * change.
     */
    ListView listView;

    /**
     * Holds every argument by reference and copies nothing, so changes the caller later makes to
     * the orders list show up on the next refresh.
     */
    public PurchasedAdapter(Context context, List<Order> orders,
                            FragmentActivity activity, PromptDialog promptDialog, ListView listView) {
        this.context = context;
        this.orders = orders;
        this.activity = activity;
        this.promptDialog = promptDialog;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Swaps in a new list and redraws every visible row; delete also calls it with the same list
     * after removing an entry from it.
     */
    public void onDatasChanged(List<Order> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    /**
     * Rebinds a single row in place instead of refreshing the whole list, so other rows keep their
     * state and scroll position.
     */
    public void notifyDataSetChanged(ListView mListView, int position) {
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int lastVisiblePosition = mListView.getLastVisiblePosition();
        // A row that is off screen has no child view, so nothing is done; it picks up the new
        // order data when it is next bound while scrolling.
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            // Child views are indexed from the first visible row, so if positions 3 to 8 are on
            // screen and position is 5, the child is at index 2.
            View view = mListView.getChildAt(position
                    - firstVisiblePosition);
            // Passing the existing child as convertView reuses its tagged holder, so the row is
            // updated in place and the returned view can be ignored.
            getView(position, view, mListView);
        }
    }


    /**
     * Each binding resets every view that a recycled row might still show from an earlier order,
     * and attaches fresh listeners that capture this order and position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the list has no recycled view to offer, and its holder
        // is stored as the tag so later bindings skip the findViewById lookups.
        if (convertView == null) {

            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_order_purchase, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Order order = orders.get(position);
        // Final local copy of the holder, so the cancel callback, which runs after the network
        // reply, changes this row's views even after later getView calls have reassigned the
        // viewHolder field.
        final ViewHolder holder = viewHolder;

        // The status value is also a dictionary item id, and the item's description becomes the
        // status label; an id with no dictionary entry clears and hides the label so a recycled
        // row shows no stale text.
        DictItem dictItem = DictItemManager.getInstance().queryById(order.getStatus());
        if (null != dictItem) {
            viewHolder.tvStatus.setVisibility(View.VISIBLE);
            viewHolder.tvStatus.setText(dictItem.getDescription());
        } else {
            viewHolder.tvStatus.setText("");
            viewHolder.tvStatus.setVisibility(View.GONE);
        }
        // Shows the item count and paid price from the order itself, not totals computed from its
        // details.
        viewHolder.tvTotalPrice.setText(String.format("共%s件商品   实付款：￥%s", order.getQty(), order.getPayPrice().toString()));
        viewHolder.tvShopName.setText(String.format("订单号：%s", order.getOrderKey()));
        // A mainOrder value of 0 means the order carries its own detail set, as the existing
        // comment marks; any other value means its SKUs are gathered from its sub-orders.
        if (order.getMainOrder() == 0) {//子订单
            Set<OrderDetail> skuSet = order.getOrderDetail();

            // Exactly one detail shows a single picture and description; zero or several details
            // use the horizontal strip, and an empty set gives an empty strip.
            if (skuSet.size() == 1) {
                viewHolder.viewHorizontal.setVisibility(View.GONE);
                viewHolder.viewSingle.setVisibility(View.VISIBLE);
                OrderDetail orderDetail = null;
                // The set holds one element here, so this loop just takes that element out of the
                // Set, which has no index-based getter.
                for (OrderDetail orderDetail1 : skuSet) {
                    orderDetail = orderDetail1;
                }

                // With no detail or a null SKU, the picture and text keep whatever the recycled
                // row last showed.
                if (orderDetail != null && orderDetail.getSku() != null) {
                    if (orderDetail.getSku().getPicList() != null && orderDetail.getSku().getPicList().size() > 0) {
                        Glide.with(context).load(orderDetail.getSku().getPicList().get(0)).into(viewHolder.ivShowPic);
                    } else {
                        // Clearing stops a pending Glide load for a previous order from filling
                        // this reused ImageView.
                        Glide.clear(viewHolder.ivShowPic);
                    }
                    viewHolder.tvSkuDesc.setText(String.format(Locale.getDefault(), "%s %s", orderDetail.getSku().getName(), StringUtils.replaceBlank(orderDetail.getSku().getDescription())));
                }
            } else {
                viewHolder.viewSingle.setVisibility(View.GONE);
                viewHolder.viewHorizontal.setVisibility(View.VISIBLE);
                // A new HorizontalScrollAdapter is built on every binding, so the strip always
                // reflects this order's details in set iteration order.
                List<OmsSku> skuList = new ArrayList<>();
                for (OrderDetail orderDetail : skuSet) {
                    skuList.add(orderDetail.getSku());
                }
                HorizontalScrollAdapter horizontalScrollAdapter = new HorizontalScrollAdapter(context, skuList);
                viewHolder.horizontalListView.setAdapter(horizontalScrollAdapter);
            }


        } else {//主订单
            // A main order always uses the strip, even when its sub-orders hold just one SKU in
            // total.
            viewHolder.viewSingle.setVisibility(View.GONE);
            viewHolder.viewHorizontal.setVisibility(View.VISIBLE);
            // Flattens every sub-order's details into one list; for example two sub-orders with 2
            // and 3 details give a strip of 5 SKUs.
            List<OmsSku> skuList = new ArrayList<>();
            for (Order order1 : order.getSubOrder()) {
                for (OrderDetail orderDetail : order1.getOrderDetail()) {
                    skuList.add(orderDetail.getSku());
                }
            }
            HorizontalScrollAdapter horizontalScrollAdapter = new HorizontalScrollAdapter(context, skuList);
            viewHolder.horizontalListView.setAdapter(horizontalScrollAdapter);


        }


        // Button visibility follows the raw status code. 237 and 240 show cancel and pay; 238,
        // 239, 415 and 416 hide the whole button bar; 241, 242, 243 and 285 show only the reorder
        // button, depending on the shop. A status with no case changes nothing here, so the row
        // keeps whatever a previous binding of the recycled view set.
        switch (order.getStatus()) {
            case 237:
                viewHolder.viewBtns.setVisibility(View.VISIBLE);
                viewHolder.cancel.setVisibility(View.VISIBLE);
                viewHolder.pay.setVisibility(View.VISIBLE);
                viewHolder.invoice.setVisibility(View.GONE);
                viewHolder.confirm.setVisibility(View.GONE);
                viewHolder.tvOneMore.setVisibility(View.GONE);
                break;
            case 238:
                viewHolder.viewBtns.setVisibility(View.GONE);
                viewHolder.cancel.setVisibility(View.GONE);
                viewHolder.pay.setVisibility(View.GONE);
                viewHolder.invoice.setVisibility(View.GONE);
                viewHolder.confirm.setVisibility(View.GONE);
                viewHolder.tvOneMore.setVisibility(View.GONE);
                break;
            case 239:

                viewHolder.viewBtns.setVisibility(View.GONE);
                viewHolder.confirm.setVisibility(View.GONE);
                viewHolder.cancel.setVisibility(View.GONE);
                viewHolder.pay.setVisibility(View.GONE);
                viewHolder.invoice.setVisibility(View.GONE);
                viewHolder.tvOneMore.setVisibility(View.GONE);
                break;
            case 240:
                viewHolder.viewBtns.setVisibility(View.VISIBLE);
                viewHolder.cancel.setVisibility(View.VISIBLE);
                viewHolder.pay.setVisibility(View.VISIBLE);
                viewHolder.invoice.setVisibility(View.GONE);
                viewHolder.confirm.setVisibility(View.GONE);
                viewHolder.tvOneMore.setVisibility(View.GONE);
                break;
            case 241:
                viewHolder.confirm.setVisibility(View.GONE);
                viewHolder.cancel.setVisibility(View.GONE);
                viewHolder.pay.setVisibility(View.GONE);
                viewHolder.invoice.setVisibility(View.GONE);
                // The shop is taken from the first detail in the set's iteration order. If there
                // are no details, the length check stops the lookup and the bar shows.
                OrderDetail[] orderDetail = order.getOrderDetail().toArray(new OrderDetail[0]);
//                店铺 id 为 1 时隐藏一键开团按钮
                if (orderDetail.length > 0 && orderDetail[0].getSku().getShopId().getId() == 1) {
                    viewHolder.viewBtns.setVisibility(View.GONE);
                    viewHolder.tvOneMore.setVisibility(View.GONE);
                } else {
                    viewHolder.viewBtns.setVisibility(View.VISIBLE);
                    viewHolder.tvOneMore.setVisibility(View.VISIBLE);
                }
                break;
            case 242:
                viewHolder.confirm.setVisibility(View.GONE);
                viewHolder.cancel.setVisibility(View.GONE);
                viewHolder.pay.setVisibility(View.GONE);
                viewHolder.invoice.setVisibility(View.GONE);
                OrderDetail[] orderDetail1 = order.getOrderDetail().toArray(new OrderDetail[0]);
//                店铺 id 为 1 时隐藏一键开团按钮
                if (orderDetail1.length > 0 && orderDetail1[0].getSku().getShopId().getId() == 1) {
                    viewHolder.viewBtns.setVisibility(View.GONE);
                    viewHolder.tvOneMore.setVisibility(View.GONE);
                } else {
                    viewHolder.viewBtns.setVisibility(View.VISIBLE);
                    viewHolder.tvOneMore.setVisibility(View.VISIBLE);
                }
                break;
            case 243:
                viewHolder.confirm.setVisibility(View.GONE);
                viewHolder.cancel.setVisibility(View.GONE);
                viewHolder.pay.setVisibility(View.GONE);
                viewHolder.invoice.setVisibility(View.GONE);
                OrderDetail[] orderDetail2 = order.getOrderDetail().toArray(new OrderDetail[0]);
//                店铺 id 为 1 时隐藏一键开团按钮
                if (orderDetail2.length > 0 && orderDetail2[0].getSku().getShopId().getId() == 1) {
                    viewHolder.viewBtns.setVisibility(View.GONE);
                    viewHolder.tvOneMore.setVisibility(View.GONE);
                } else {
                    viewHolder.viewBtns.setVisibility(View.VISIBLE);
                    viewHolder.tvOneMore.setVisibility(View.VISIBLE);
                }
                break;
            case 285:// 已取消

                viewHolder.confirm.setVisibility(View.GONE);
                viewHolder.cancel.setVisibility(View.GONE);
                viewHolder.pay.setVisibility(View.GONE);
                viewHolder.invoice.setVisibility(View.GONE);
                // This case turns the test around: the bar shows when there are no details or the
                // first detail's shop id is above 1, and hides otherwise. For example, shop id 7
                // shows it and shop id 1 hides it.
                OrderDetail[] orderDetail3 = order.getOrderDetail().toArray(new OrderDetail[0]);
//                店铺 id 不大于 1 时隐藏一键开团按钮
                if (orderDetail3.length == 0 || orderDetail3[0].getSku().getShopId().getId() > 1) {
                    viewHolder.viewBtns.setVisibility(View.VISIBLE);
                    viewHolder.tvOneMore.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.viewBtns.setVisibility(View.GONE);
                    viewHolder.tvOneMore.setVisibility(View.GONE);
                }
                break;
            case 415:
                viewHolder.viewBtns.setVisibility(View.GONE);
                viewHolder.confirm.setVisibility(View.GONE);
                viewHolder.cancel.setVisibility(View.GONE);
                viewHolder.pay.setVisibility(View.GONE);
                viewHolder.invoice.setVisibility(View.GONE);
                viewHolder.tvOneMore.setVisibility(View.GONE);
                break;
            case 416:
                viewHolder.viewBtns.setVisibility(View.GONE);
                viewHolder.confirm.setVisibility(View.GONE);
                viewHolder.cancel.setVisibility(View.GONE);
                viewHolder.pay.setVisibility(View.GONE);
                viewHolder.invoice.setVisibility(View.GONE);
                viewHolder.tvOneMore.setVisibility(View.GONE);
                break;
        }

        // Deletion is offered only for statuses 243 and 285; 285 is also the value a successful
        // cancel sets, so a cancelled row gains the delete icon when it is rebound.
        if (order.getStatus() == 243 || order.getStatus() == 285) {
            viewHolder.ivDelete.setVisibility(View.VISIBLE);
            // OnMultiClickListener is used for delete and reorder, while cancel, pay and confirm
            // use plain listeners.
            viewHolder.ivDelete.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    deleteOrder(order);
                }
            });
        } else {
            viewHolder.ivDelete.setVisibility(View.GONE);
        }

        // The reorder listener is attached even when the button is hidden, so it is always bound
        // to the current order.
        viewHolder.tvOneMore.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
//                一键开团
                List<OmsSku> oms_skuList = new ArrayList<>();
                // The counter makes only the first detail set the shop; a detail from another shop
                // after it still ends up in the cart under the first shop.
                int i = 1;
                ShopModel shopModel = null;
                // For a main order this loop walks only the order's own detail set, not its
                // sub-orders.
                for (OrderDetail orderDetail : order.getOrderDetail()) {
                    if (i == 1) {
                        shopModel = orderDetail.getSku().getShopId();//商户
                    }
                    OmsSku oms_sku = orderDetail.getSku();
                    // Mutates the SKU objects held by the order, so that the cart conversion below
                    // takes each detail's quantity as the selected count.
                    oms_sku.setSelectCount(orderDetail.getQty().intValue());
                    oms_skuList.add(oms_sku);
                    i++;
                }

                //清空用户购物车该商户数据
                User user = LoginCheck.getLoginedUser();
                // With no logged-in user, or an order with no details, it returns before touching
                // the cart, so nothing is cleared or opened.
                if (user == null || shopModel == null) {
                    return;
                }
                // Removes this user's existing cart entries for the shop first, so the cart ends
                // up holding exactly this order's items rather than merging with earlier ones.
                BuyerCartSkuManager.getInstance().clearShop(user.getServiceId(), shopModel.getId());

                //保存购物车商品
                List<BuyerCartSku> buyerCartSkus = new ArrayList<>();
                for (int j = 0; j < oms_skuList.size(); j++) {
                    OmsSku sku = oms_skuList.get(j);
                    // Each cart entry also carries the shop's lowest carriage price.
                    BuyerCartSku buyerCartSku = ConverntUtils.convertBuyerCartSku(sku, shopModel.getCarriageLowestPrice());
                    buyerCartSkus.add(buyerCartSku);
                }

                // The whole list is written in one call after the shop's cart was cleared;
                // SupermarketActivity is started only after the save.
                BuyerCartSkuManager.getInstance().saveOrUpdate(buyerCartSkus);
                Intent intent = new Intent(context, SupermarketActivity.class);
                Bundle bundle = new Bundle();
                // These extras are read by SupermarketActivity; the second one asks it to open
                // with the cart view shown.
                bundle.putSerializable("SupermarketActivity.SHOP_MODEL", shopModel);
                bundle.putBoolean("SupermarketActivity.SHOW_CART_VIEW", true);
                intent.putExtras(bundle);
                context.startActivity(intent);

            }
        });
        // Cancelling asks first in a non-cancellable dialog, and the request is sent only from the
        // positive button.
        viewHolder.cancel.setOnClickListener(v1 -> new CircleDialog.Builder(activity)
                .setWidth(0.7f)
                .setText("确定取消订单吗？")
                .setPositive("确定", (v) -> {
                    // The request is signed with the current time in milliseconds, used both as
                    // the timestamp parameter and inside the signature.
                    String timestamp = "" + new Date().getTime();
                    // The token is sent encrypted with every '%' turned into '-', and the same
                    // replacement is applied to the params payload.
                    String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                    // The signature is an MD5 over the timestamp, the raw unencrypted token and a
                    // fixed suffix, in that order; the same recipe appears in every request in
                    // this adapter.
                    String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
                    // Hand-built JSON: the order key is inserted unescaped, so a key containing a
                    // quote would produce invalid JSON.
                    String params = "{\"orderKey\":\"" + order.getOrderKey() + "\"}";
                    Logger.i("取消订单params：" + params);
                    params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");

                    // Everything travels as query parameters of a GET, including the encrypted
                    // payload.
                    OkHttpUtils.get().url("http://203.0.113.10/zhxyomsserver/zhxyoms/orders/skuService/cancel")
                            .addParams("sign", sign).addParams("accessToken", accessToken).addParams("timestamp", timestamp)
                            .addParams("params", params).build().execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int id) throws Exception {
                            // This method runs off the main thread, so the body is read and parsed
                            // into a ReturnMsg here, and onResponse receives the parsed object.
                            String returnStr = response.body().string();
                            Logger.i(returnStr);
                            return new Gson().fromJson(returnStr, ReturnMsg.class);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            // A reply with success false leaves the order and row unchanged and
                            // shows no message.
                            ReturnMsg returnMsg = (ReturnMsg) response;

                            if (returnMsg.success) {
                                order.setStatus(285);
                                // These two views are hidden right away, then the rebind below
                                // runs the switch for status 285 and also shows the delete icon.
                                holder.cancel.setVisibility(View.GONE);
                                holder.pay.setVisibility(View.GONE);
                                // Uses the position captured when this row was bound; if the list
                                // has changed in the meantime, a different row may be rebound.
                                notifyDataSetChanged(listView, position);
                            }
                        }
                    });
                })
                .configPositive(new ConfigButton() {
                    @Override
                    public void onConfig(ButtonParams params) {
                        params.textColor = Color.RED;
                    }
                })
                .setNegative("取消", null)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show());
        // Payment needs an existing wallet, so this flow first fetches the user's wallets and only
        // then chooses between wallet setup and the payment screen.
        viewHolder.pay.setOnClickListener(v -> {
            // 支付前先确认用户已有钱包
            promptDialog.showLoading("进入支付环境");
            // The loading dialog is already shown, and showError replaces it when no user is
            // logged in.
            User user = LoginCheck.getLoginedUser();
            if (user == null) {
                promptDialog.showError("没有登录");
                return;
            }

            // The user filter is part of the URL path as a JSON search term; the placeholder is
            // swapped for the user's service id.
            String requestURL = "http://203.0.113.10/zhxyomsserver"
                    + "/core/Wallet/list/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}";
            // The service id is inserted as is, without encoding, into the path.
            requestURL = requestURL.replace("PARAM1", user.getServiceId());

            String timestamp = "" + new Date().getTime();
            String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
            String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
            Logger.i("请求钱包URL：" + requestURL + "?sign=" + sign + "&timestamp="
                    + timestamp);

            // Unlike the order actions, this request has no params payload, only the signature,
            // token and timestamp.
            OkHttpUtils.get().url(requestURL)
                    .addParams("sign", sign).addParams("accessToken", accessToken).addParams("timestamp", timestamp)
                    .build().execute(new Callback() {
                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception {
                    String result = response.body().string();
                    Logger.i("请求钱包返回值" + result);
                    Gson gson = new Gson();
                    // The reply is parsed as a JSON array of Wallet objects; an empty array means
                    // the user has no wallet yet.
                    return gson.fromJson(result, new TypeToken<ArrayList<Wallet>>() {
                    }.getType());
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // Network failure swaps the loading dialog for an error message, and no wallet
                    // screen opens.
                    promptDialog.showError("网络错误，请稍后重试！");
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Object response, int id) {
                    ArrayList<Wallet> wallets = (ArrayList<Wallet>) response;

                    // The loading dialog is dismissed before either branch, so setup prompt or
                    // payment screen appears over a clear screen.
                    promptDialog.dismiss();
                    // A null or empty wallet list leads to a non-cancellable dialog whose only
                    // button opens the wallet password setup screen.
                    if (wallets == null || wallets.size() <= 0) {
                        new CircleDialog.Builder(activity)
                                .setWidth(0.7f)
                                .setText("要支付订单，需要先初始化钱包")
                                .setPositive("初始化", (v1) -> {
                                    context.startActivity(new Intent(context, MyWalletPasswordActivity.class));
                                })
                                .configPositive(new ConfigButton() {
                                    @Override
                                    public void onConfig(ButtonParams params1) {
                                        params1.textColor = 0xFF42ABFE;
                                    }
                                })
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .show();
                    } else {
                        // With one or more wallets, only the first one is passed to the payment
                        // screen.
                        Intent intent = new Intent(context, PayComponentActivity.class);
                        //金额 主键 支付场景，钱包
                        intent.putExtra("PayComponentActivity.PAY_AMOUNT", order.getPayPrice() + "");
                        intent.putExtra("PayComponentActivity.PAY_ORDER_KEY", order.getOrderKey());
                        // Payment scene value 2 is passed as is; the amount travels as a string
                        // made from the pay price.
                        intent.putExtra("PayComponentActivity.PAY_SCENES", 2);
                        intent.putExtra("PayComponentActivity.WALLET", (Serializable) wallets.get(0));
                        context.startActivity(intent);
                    }
                }
            });


        });
        // Confirm asks first, and the request goes out through confirmOrder with this row's order
        // and position.
        viewHolder.confirm.setOnClickListener(v2 -> new CircleDialog.Builder(activity)
                .setWidth(0.7f)
                .setText("确认完成后会付款给卖方，确认完成？")
                .setPositive("确认", (v) -> confirmOrder(order, position))
                .configPositive(new ConfigButton() {
                    @Override
                    public void onConfig(ButtonParams params) {
                        params.textColor = Color.RED;
                    }
                })
                .setNegative("取消", null)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show());
        return convertView;
    }

    /**
     * Caches the row's child views, found once when the row is inflated; cancel and pay have
     * package access because the cancel callback reaches them through the final holder.
     */
    class ViewHolder {
        private ImageView ivShopLogo;
        private TextView tvShopName;
        private ImageView ivDelete;
        private TextView tvStatus;
        private RelativeLayout viewSingle;
        private RelativeLayout viewHorizontal;

        private ImageView ivShowPic;
        private TextView tvSkuDesc;

        private HorizontalListView horizontalListView;

        private TextView tvTotalPrice;
        private LinearLayout viewBtns;
        private TextView invoice;
        TextView cancel;
        TextView pay;
        private TextView confirm;

        private TextView tvOneMore;

        /**
         * Every lookup runs against the inflated item layout; a missing id would give null, and
         * calling a method on that field later would fail.
         */
        public ViewHolder(View convertView) {
            ivShopLogo = (ImageView) convertView.findViewById(R.id.iv_shop_logo);
            tvShopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
            ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
            tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            viewSingle = (RelativeLayout) convertView.findViewById(R.id.view_single);
            viewHorizontal = (RelativeLayout) convertView.findViewById(R.id.view_horizontal);
            ivShowPic = (ImageView) convertView.findViewById(R.id.iv_show_pic);
            tvSkuDesc = (TextView) convertView.findViewById(R.id.tv_sku_desc);
            horizontalListView = (HorizontalListView) convertView.findViewById(R.id.horizontal_list);
            tvTotalPrice = (TextView) convertView.findViewById(R.id.tv_total_price);
            viewBtns = (LinearLayout) convertView.findViewById(R.id.view_btns);
            invoice = (TextView) convertView.findViewById(R.id.invoice);
            cancel = (TextView) convertView.findViewById(R.id.cancel);
            pay = (TextView) convertView.findViewById(R.id.pay);
            confirm = (TextView) convertView.findViewById(R.id.confirm);
            tvOneMore = (TextView) convertView.findViewById(R.id.tv_one_more);
        }
    }

    /**
     * Shows a confirmation dialog, then asks the server to delete the order; on success the order
     * leaves the list and every visible row is redrawn.
     */
    private void deleteOrder(Order order) {
        new CircleDialog.Builder(activity)
                .setWidth(0.7f)
                .setText("确定删除订单吗？")
                .setPositive("删除", (v) -> {
                    // Same signing steps as cancel: a millisecond timestamp, an encrypted token,
                    // and an MD5 over the timestamp, raw token and fixed suffix.
                    String timestamp = "" + new Date().getTime();
                    String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                    String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
                    String params = "{\"orderKey\":\"" + order.getOrderKey() + "\"}";
                    Logger.i("删除订单params：" + params);
                    params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
                    Logger.i("删除订单sign：" + sign);
                    Logger.i("删除订单timestamp：" + timestamp);
                    String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/orders/skuService/delete";
                    Logger.i("删除订单url：" + url);
                    // The request is sent only from the dialog's positive button; the negative
                    // button just closes the dialog.
                    OkHttpUtils.get().url(url).addParams("sign", sign).addParams("accessToken", accessToken)
                            .addParams("timestamp", timestamp).addParams("params", params).build()
                            .execute(new Callback() {

                                @Override
                                public Object parseNetworkResponse(Response response, int id) throws Exception {
                                    String result = response.body().string();
                                    Logger.i(result);
                                    Gson gson = new Gson();
                                    return gson.fromJson(result, ReturnMsg.class);
                                }

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }

                                @Override
                                public void onResponse(Object response, int id) {
                                    // Parsed by parseNetworkResponse; a reply with success false
                                    // leaves the list untouched without telling the user.
                                    ReturnMsg returnMsg = (ReturnMsg) response;
                                    if (returnMsg.success) {
                                        // Removes by object identity or equals from the shared
                                        // list, then a full refresh redraws every row, because
                                        // every later row shifts up by one position.
                                        orders.remove(order);
                                        onDatasChanged(orders);
                                    }
                                }
                            });
                })
                .configPositive(new ConfigButton() {
                    @Override
                    public void onConfig(ButtonParams params) {
                        params.textColor = Color.RED;
                    }
                })
                .setNegative("取消", null)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show();
    }

    /**
     * Sends the completion request for one order without a further dialog, since the caller
     * already asked; on success the order is marked 242 and only its row is rebound.
     */
    private void confirmOrder(Order order, int position) {
        // The timestamp is taken fresh here, so the signature matches the moment the request is
        // sent.
        String timestamp = "" + new Date().getTime();
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        String params = "{\"orderKey\":\"" + order.getOrderKey() + "\"}";
        Logger.i("完成订单params：" + params);
        // Only the encrypted payload is sent; the plain JSON is kept just for the log line above.
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");

        // Same signed GET format as cancel and delete, aimed at the purchaser confirm endpoint.
        OkHttpUtils.get().url("http://203.0.113.10/zhxyomsserver/zhxyoms/orders/purchaser/confirm")
                .addParams("sign", sign).addParams("accessToken", accessToken).addParams("timestamp", timestamp)
                .addParams("params", params).build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String returnStr = response.body().string();
                Logger.i(returnStr);
                return new Gson().fromJson(returnStr, ReturnMsg.class);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object response, int id) {
                ReturnMsg returnMsg = (ReturnMsg) response;

                // Only a success reply changes local state; failure leaves the row as it was.
                if (returnMsg.success) {
                    // Status 242 then shows the reorder button in the switch, unless the first
                    // detail's shop id is 1.
                    order.setStatus(242);
                    notifyDataSetChanged(listView, position);
                }
            }
        });
    }
}
