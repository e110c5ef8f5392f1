/*
 * Shows one purchased order as a list with three kinds of rows: an address and status header, one
 * row per bought item, and a price summary. Each model's getType picks the row kind through
 * getItemViewType and onCreateViewHolder. onBindViewHolder fills each row and wires its buttons to
 * chat, complaint, item detail and comment screens, or to the phone callback the host sets. A row
 * whose status is 241 offers a confirm dialog that calls confirmOrder. confirmOrder sends a
 * signed, encrypted request; on success it rewrites the shared list at position 0 and at the
 * item's position, redraws both rows and posts an event.
 */
package net.calralix.wisdomcampus.order.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.SkillServiceAddCommentActivity;
import net.calralix.wisdomcampus.activity.SkillServiceDetailActivity;
import net.calralix.wisdomcampus.chatting.ChatActivity;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.SkuCommentEvent;
import net.calralix.wisdomcampus.model.skill.OrderDetail;
import net.calralix.wisdomcampus.order.activity.OrderComplaintActivity;
import net.calralix.wisdomcampus.order.model.PurchasedDetailAddressModel;
import net.calralix.wisdomcampus.order.model.PurchasedDetailModel;
import net.calralix.wisdomcampus.order.model.PurchasedDetailPriceModel;
import net.calralix.wisdomcampus.supermarket.activity.SupermarketDetailActivity;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 已购买详情适配器
 */
public class PurchasedDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with the caller, since the constructor stores the reference without copying. Each
     * entry's getType picks its row kind, and confirmOrder expects entry 0 to carry an address
     * model.
     */
    private List<PurchasedDetailModel> list;
    private Context context;
    /**
     * Identifies this order to the outside, not a row in this list: it is passed to the comment
     * screen as ORDER_POSITION and into the SkuCommentEvent after a confirm.
     */
    private int index;
    /**
     * Host used to build the confirm dialog in onBindViewHolder.
     */
    FragmentActivity activity;
    /**
     * When null, both phone buttons stay INVISIBLE, because their clicks only forward the number
     * to this listener.
     */
    private OnClickListener onClickListener;
    /**
     * Read only while binding, so a change shows on rows that are already bound only after they
     * are rebound.
     */
    private boolean showComplaint=false;

    /**
     * The list is kept by reference, so status changes made in confirmOrder are also seen by
     * whoever passed the list in.
     */
    public PurchasedDetailAdapter(Context context, List<PurchasedDetailModel> list, int index,FragmentActivity activity) {
        this.context = context;
        this.list = list;
        this.index = index;
        this.activity=activity;
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    /**
     * Set this before the rows are bound; rows bound while it is null keep their phone buttons
     * hidden until they are rebound.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Decides whether item rows that carry a shop header show the complaint button.
     */
    public void setShowComplaint(boolean showComplaint){
        this.showComplaint=showComplaint;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The cases mirror getItemViewType: 0 inflates the address layout, 1 the item layout and 2
        // the price layout.
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(context).inflate(R.layout.item_order_detail_address, parent, false);
                return new AddressViewHolder(view);
            case 1:
                View skuView = LayoutInflater.from(context).inflate(R.layout.item_order_detail_sku, parent, false);
                return new SkuViewHolder(skuView);
            case 2:
                View priceView = LayoutInflater.from(context).inflate(R.layout.item_order_detail_price, parent, false);
                return new PriceViewHolder(priceView);
            default:
                return null;

        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int postion) {
        // Dispatches on the holder class created in onCreateViewHolder, so each branch reads only
        // the model part that matches its row kind.
        if (holder instanceof AddressViewHolder) {
            final PurchasedDetailAddressModel addressModel = list.get(postion).getAddress();
            AddressViewHolder addressViewHolder = (AddressViewHolder) holder;
            addressViewHolder.tvStatus.setText(addressModel.getStatus());
            // When isShow is false the name and address block is hidden, but the status text above
            // it is still set.
            if (addressModel.isShow()) {
                addressViewHolder.rlAddress.setVisibility(View.VISIBLE);
                // Name and masked mobile are joined by four spaces; the mobile goes through
                // StringUtils.phoneHide before it is shown.
                addressViewHolder.tvName.setText(String.format("%s    %s", addressModel.getName(), StringUtils.phoneHide(addressModel.getMobile())));
                addressViewHolder.tvAddress.setText(String.format("地址：%s", addressModel.getAddress()));
            } else {
                addressViewHolder.rlAddress.setVisibility(View.GONE);
            }

        } else if (holder instanceof SkuViewHolder) {
            final OrderDetail orderDetail = list.get(postion).getOrderDetail();
            // Only rows flagged isSequence show the shop header with message, phone and complaint
            // buttons. Both branches set visibility explicitly, because recycled holders keep
            // whatever an earlier row set.
            if (orderDetail.isSequence()) {
                SkuViewHolder skuViewHolder = (SkuViewHolder) holder;
                skuViewHolder.rlShop.setVisibility(View.VISIBLE);
                String shopName;
                // A missing shop, or shop id 1, falls back to the storer code's alias. For
                // example, an item whose shop id is 1 shows getStorerCode().getNameAlias(), not
                // the shop name.
                if (orderDetail.getSku().getShopId() == null || orderDetail.getSku().getShopId().getId() == 1) {
                    shopName = orderDetail.getSku().getStorerCode().getNameAlias();
                } else {
                    shopName = orderDetail.getSku().getShopId().getName();
                }
                skuViewHolder.tvShopName.setText(shopName);
                // Opens ChatActivity with the item's user in the bundle, using the user's service
                // id as target id and the alias as target name.
                skuViewHolder.tvCollectMsg.setOnClickListener(new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        Intent mIntent = new Intent(context, ChatActivity.class);
                        Bundle mBundle = new Bundle();
                        User user = orderDetail.getSku().getUser();
                        mBundle.putSerializable("user_class", user);
                        mIntent.putExtra("targetId", user.getServiceId());
                        mIntent.putExtra("targetName", user.getAlias());
                        mIntent.putExtras(mBundle);
                        context.startActivity(mIntent);
                    }
                });
                // 如果有电话，显示打电话按钮
                if (onClickListener != null && orderDetail.getSku().getShopId() != null
                        && !StringUtils.isNullOrEmpty(orderDetail.getSku().getShopId().getContactNumber())) {
                    // Shown only when a listener is set, the item has a shop and that shop's
                    // contact number is non-empty. The adapter does not dial; it hands the number
                    // to the listener.
                    skuViewHolder.tvCollectPhone.setVisibility(View.VISIBLE);
                    skuViewHolder.tvCollectPhone.setOnClickListener(new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View v) {
                            onClickListener.onPhoneClickListener(orderDetail.getSku().getShopId().getContactNumber());
                        }
                    });
                } else {
                    // INVISIBLE rather than GONE, so the button's space stays in the layout.
                    skuViewHolder.tvCollectPhone.setVisibility(View.INVISIBLE);
                }
                if (showComplaint) {
                    skuViewHolder.tvcomplaint.setVisibility(View.VISIBLE);
                    skuViewHolder.tvcomplaint.setOnClickListener(new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View v) {
                            Intent intent = new Intent(context, OrderComplaintActivity.class);
                            Bundle bundle = new Bundle();
                            // The whole order detail is passed as a Serializable extra under this
                            // key for the complaint screen.
                            bundle.putSerializable("OrderComplaintActivity.ORDER_DETAIL",orderDetail);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });
                }else {
                    skuViewHolder.tvcomplaint.setVisibility(View.GONE);
                }
            } else {
                // Rows without isSequence hide the shop header, so these rows show only the item,
                // order and status parts.
                SkuViewHolder skuViewHolder = (SkuViewHolder) holder;
                skuViewHolder.rlShop.setVisibility(View.GONE);
            }
            // Only the first picture is shown. Loading null when there is none replaces the image
            // a recycled holder may still show from another row.
            if (orderDetail.getSku().getPicList() != null && orderDetail.getSku().getPicList().size() > 0) {
                Glide.with(context).load(orderDetail.getSku().getPicList().get(0)).into(((SkuViewHolder) holder).ivSkuPic);
            } else {
                Glide.with(context).load((String) null).into(((SkuViewHolder) holder).ivSkuPic);
            }
            SkuViewHolder skuViewHolder = (SkuViewHolder) holder;
            skuViewHolder.tvSkuName.setText(String.format("%s %s", orderDetail.getSku().getName(), orderDetail.getSku().getDescription()));
            skuViewHolder.tvSkuDesc.setText(String.format("数量：%s", orderDetail.getQty()));
            // Prices are shown as getPrices().toString() after the ¥ sign, with no formatting
            // here.
            skuViewHolder.tvSkuPrice.setText(String.format("￥%s", orderDetail.getPrices().toString()));

            // 点击跳转详情页
            skuViewHolder.rlSku.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    // Module id 231 opens SupermarketDetailActivity with the sku, position -1 and
                    // from-status false; 229 opens SkillServiceDetailActivity with the sku. For
                    // any other module id the click does nothing.
                    if (orderDetail.getSku().getModuleId() == 231) {
                        Intent intent = new Intent(context, SupermarketDetailActivity.class);
                        intent.putExtra("food", orderDetail.getSku());
                        intent.putExtra("position", -1);
                        intent.putExtra("SupermarketDetailActivity.FROM_STATUS", false);
                        context.startActivity(intent);
                    } else if (orderDetail.getSku().getModuleId() == 229) {
                        Intent intent = new Intent(context, SkillServiceDetailActivity.class);
                        intent.putExtra("SkillServiceDetailActivity.SKILL_SERVICE_NAME", orderDetail.getSku());
                        context.startActivity(intent);
                    }
                }
            });
            // The comment button needs status 243 and a comment status equal to the string "0".
            // Calling equals on the literal means a null comment status just hides the button.
            if (orderDetail.getStatus() == 243 && "0".equals(orderDetail.getCommentStatus())) {
                skuViewHolder.tvComment.setVisibility(View.VISIBLE);
                // 点击跳转评论页
                skuViewHolder.tvComment.setOnClickListener(new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        Intent intent = new Intent(context, SkillServiceAddCommentActivity.class);
                        intent.putExtra("SkillServiceAddCommentActivity.ORDER_KEY", orderDetail);
                        // Both positions are the values captured when this row was bound: the
                        // item's row in this list and this order's index.
                        intent.putExtra("SkillServiceAddCommentActivity.SKU_POSITION", postion);
                        intent.putExtra("SkillServiceAddCommentActivity.ORDER_POSITION", index);
                        context.startActivity(intent);
                    }
                });
            } else {
                skuViewHolder.tvComment.setVisibility(View.GONE);
            }
            // Rows with hasNext hide the order info block, so only a row whose hasNext is false
            // shows order number, time, payment, contact and delivery.
            if (orderDetail.isHasNext()) {
                skuViewHolder.llOrderInfo.setVisibility(View.GONE);
            } else {
                skuViewHolder.llOrderInfo.setVisibility(View.VISIBLE);
                skuViewHolder.tvOrderId.setText(String.format("订单编号：%s", orderDetail.getOrderKey()));
                skuViewHolder.tvOrderTime.setText(String.format("下单时间：%s", orderDetail.getAddTime()));
                // The payment id is looked up in the local dictionary. When found the text is its
                // description plus "支付"; when not found it is "未知".
                DictItem paymentDictItem = DictItemManager.getInstance().queryById(orderDetail.getPayment());
                String pay_description = paymentDictItem != null ? paymentDictItem.getDescription() + "支付" : "未知";
                skuViewHolder.tvPayType.setText(String.format("支付方式：%s", pay_description));
                // Shows the carriage number as the contact phone; the same number is handed to the
                // phone callback below.
                skuViewHolder.tvSendNo.setText(String.format("联系电话：%s",orderDetail.getCarriageNumber()));
                // 如果有电话，显示打电话按钮
                if (onClickListener != null && !StringUtils.isNullOrEmpty(orderDetail.getCarriageNumber())) {
                    // Same rule as the shop phone: visible only with a listener set and a
                    // non-empty carriage number.
                    skuViewHolder.tvPhoneCall.setVisibility(View.VISIBLE);
                    skuViewHolder.tvPhoneCall.setOnClickListener(new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View v) {
                            onClickListener.onPhoneClickListener(orderDetail.getCarriageNumber());
                        }
                    });
                } else {
                    skuViewHolder.tvPhoneCall.setVisibility(View.INVISIBLE);
                }
                // The delivery company id goes through the same dictionary lookup, with "未知" when
                // no item is found.
                DictItem sendDictItem = DictItemManager.getInstance().queryById(orderDetail.getCarriageCompany());
                String send_description = sendDictItem != null ? sendDictItem.getDescription() : "未知";
                skuViewHolder.tvSendType.setText(String.format("派送方式：%s", send_description));
            }
            // Status text is set on every item row, whether or not the order info block is shown.
            DictItem orderDictItem = DictItemManager.getInstance().queryById(orderDetail.getStatus());
            String order_description = orderDictItem != null ? orderDictItem.getDescription() : "未知";
            skuViewHolder.tvOrderStatus.setText(String.format("订单状态：%s", order_description));
            // Only status 241 shows the confirm button. The dialog's positive action calls
            // confirmOrder with this row's detail and the position captured at bind time.
            if (orderDetail.getStatus() == 241) {
                skuViewHolder.tvOrderConfirm.setVisibility(View.VISIBLE);
                skuViewHolder.tvOrderConfirm.setOnClickListener(new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        // The dialog cannot be dismissed by back or an outside touch, so it closes
                        // only through 确认 or 取消; the positive button text is drawn red.
                        new CircleDialog.Builder(activity)
                                .setWidth(0.7f)
                                .setText("确认完成后会付款给卖方，确认完成？")
                                .setPositive("确认", v1 -> confirmOrder(orderDetail,postion))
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
                });
            } else {
                skuViewHolder.tvOrderConfirm.setVisibility(View.GONE);
            }
        } else if (holder instanceof PriceViewHolder) {
            // Price row: total, fare and coupon amounts each get a ¥ prefix with no formatting.
            PurchasedDetailPriceModel priceModel = list.get(postion).getPrice();
            PriceViewHolder priceViewHolder = (PriceViewHolder) holder;
            priceViewHolder.tvTotalPrice.setText(String.format("￥%s", priceModel.getPrice()));
            priceViewHolder.tvOtherPrice.setText(String.format("￥%s", priceModel.getFare()));
            priceViewHolder.tvCouponPrice.setText(String.format("￥%s", priceModel.getCouponPrice()));
            // Builds one styled label: "实付款：" at size 12 in the light font color, then the total
            // at size 16 in red, and applies both parts to tvRealPrice.
            TextParser weatherParser = new TextParser();
            weatherParser.append("实付款：", 12, context.getResources().getColor(R.color.font_color_light));
            weatherParser.append("￥" + priceModel.getTotal(), 16, context.getResources().getColor(R.color.Color_Red));
            weatherParser.parse(priceViewHolder.tvRealPrice);
        }
    }

    @Override
    public int getItemCount() {
        // Every list entry is one row, so the row count equals the list size.
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Types 0, 1 and 2 pass through unchanged; any other value falls back to the base
        // implementation, which returns 0.
        switch (list.get(position).getType()) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
        }
        return super.getItemViewType(position);
    }

    /**
     * Caches the header row's views so binding does not search the view tree again.
     */
    class AddressViewHolder extends RecyclerView.ViewHolder {
        private TextView tvStatus;
        private TextView tvName;
        private TextView tvAddress;
        private RelativeLayout rlAddress;

        public AddressViewHolder(View itemView) {
            super(itemView);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
            rlAddress = (RelativeLayout) itemView.findViewById(R.id.rl_address);
        }

    }

    /**
     * Caches the item row's views; one holder serves rows with and without the shop header and the
     * order info block, so binding must reset their visibility every time.
     */
    class SkuViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlShop;
        private TextView tvShopName;
        private LinearLayout llContact;
        private TextView tvCollectPhone;
        private TextView tvCollectMsg;
        private TextView tvcomplaint;
        private ImageView ivSkuPic;
        private TextView tvSkuName;
        private TextView tvSkuDesc;
        private TextView tvSkuPrice;
        private TextView tvComment;
        private LinearLayout llOrderInfo;
        private RelativeLayout rlSku;
        private TextView tvOrderId;
        private TextView tvOrderTime;
        private TextView tvPayType;
        private TextView tvSendType;
        private TextView tvSendNo;
        private TextView tvPhoneCall;
        private TextView tvOrderStatus;
        private TextView tvOrderConfirm;

        public SkuViewHolder(View itemView) {
            super(itemView);
            rlShop = (RelativeLayout) itemView.findViewById(R.id.rl_shop);
            tvShopName = (TextView) itemView.findViewById(R.id.tv_shop_name);
            llContact = (LinearLayout) itemView.findViewById(R.id.ll_contact);
            tvCollectPhone = (TextView) itemView.findViewById(R.id.tv_collect_phone);
            tvCollectMsg = (TextView) itemView.findViewById(R.id.tv_collect_msg);
            tvcomplaint = (TextView) itemView.findViewById(R.id.tv_complaint);
            ivSkuPic = (ImageView) itemView.findViewById(R.id.iv_sku_pic);
            tvSkuName = (TextView) itemView.findViewById(R.id.tv_sku_name);
            tvSkuDesc = (TextView) itemView.findViewById(R.id.tv_sku_desc);
            tvSkuPrice = (TextView) itemView.findViewById(R.id.tv_sku_price);
            tvComment = (TextView) itemView.findViewById(R.id.tv_comment);
            llOrderInfo = (LinearLayout) itemView.findViewById(R.id.ll_order_info);
            rlSku = (RelativeLayout) itemView.findViewById(R.id.rl_sku);
            tvOrderId = (TextView) itemView.findViewById(R.id.tv_order_id);
            tvOrderTime = (TextView) itemView.findViewById(R.id.tv_order_time);
            tvPayType = (TextView) itemView.findViewById(R.id.tv_pay_type);
            tvSendType = (TextView) itemView.findViewById(R.id.tv_send_type);
            tvSendNo = (TextView) itemView.findViewById(R.id.tv_send_no);
            tvPhoneCall = (TextView) itemView.findViewById(R.id.tv_phone_call);
            tvOrderStatus = (TextView) itemView.findViewById(R.id.tv_order_status);
            tvOrderConfirm = (TextView) itemView.findViewById(R.id.tv_order_confirm);
        }

    }

    /**
     * Caches the price row's views; the coupon amount view comes from the tv_coupon_value id.
     */
    class PriceViewHolder extends RecyclerView.ViewHolder {
        TextView tvTotalPrice;
        TextView tvOtherPrice;
        TextView tvRealPrice;
        TextView tvCouponPrice;

        PriceViewHolder(View itemView) {
            super(itemView);
            tvTotalPrice = (TextView) itemView.findViewById(R.id.tv_total_price);
            tvOtherPrice = (TextView) itemView.findViewById(R.id.tv_other_price);
            tvRealPrice = (TextView) itemView.findViewById(R.id.tv_real_price);
            tvCouponPrice = (TextView) itemView.findViewById(R.id.tv_coupon_value);
        }
    }

    /**
     * Receives the phone number for both phone buttons, the shop contact number and the carriage
     * number, and leaves dialing to the host.
     */
    public interface OnClickListener {
        void onPhoneClickListener(String phoneNo);
    }

    /**
     * 完成订单
     */
    final void confirmOrder(OrderDetail detail, int position) {

        // Millisecond timestamp as a string. It goes into both the signature and the request, so
        // the two must come from this one value.
        String timestamp = "" + new Date().getTime();
        String accessToken = SessionManager.getInstance().getAccessToken();

        // The request token is the encrypted access token with each % replaced by -.
        String access_token = PasswordEncryptor.encrypt(accessToken).replaceAll("%", "-");

        // The salt is the same access token, unencrypted.
        String salt = SessionManager.getInstance().getAccessToken();
        String secret = "SIGN_SECRET_PLACEHOLDER";

        // The signature is the MD5 of timestamp, salt and secret joined in that order. With
        // timestamp "1000" and token "t", the hashed text starts "1000t" and ends with the secret.
        String temp = timestamp + salt + secret;
        String sign = Md5Code.createMd5Code(temp);
        // The JSON is built by concatenation and carries only the order key.
        String paramJson = "{\"orderKey\":\"" + detail.getOrderKey() + "\"}";
        Logger.i("完成订单params：" + paramJson);
        // The JSON is encrypted the same way as the token, with % replaced by -.
        String params = PasswordEncryptor.encrypt(paramJson).replaceAll("%", "-");
        String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/orders/purchaser/confirm";

        // Sends a GET with the four query parameters. parseNetworkResponse turns the body into a
        // ReturnModel; onError shows a toast; onResponse applies a successful result to the list.
        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", access_token)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {

                        // The response body can be read only once, so the text is kept for both
                        // logging and parsing.
                        String string = response.body().string();
                        Logger.i(string);
                        Gson gson = new Gson();
                        // Parsed into ReturnModel, whose data field is read later as a Double
                        // because of how Gson maps JSON numbers into an untyped field.
                        ReturnModel returnModel = gson.fromJson(string, ReturnModel.class);
                        return returnModel;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnModel returnModel = (ReturnModel) response;
                        // When success is false nothing changes in the list or on screen.
                        if (returnModel.success) {
                            // The returned number is truncated to an int id and looked up in the
                            // dictionary to get the new header status text, with "未知" when it is
                            // not found.
                            DictItem addressDictItem = DictItemManager.getInstance().queryById(((Double) returnModel.data).intValue());
                            String address_description = addressDictItem != null ? addressDictItem.getDescription() : "未知";
                            // The header at position 0 gets the new status; notifyItemChanged(0)
                            // rebinds it so the text shows.
                            list.get(0).getAddress().setStatus(address_description);
                            notifyItemChanged(0);
                            // Setting status 242 removes the confirm button on rebind, since only
                            // status 241 shows it, and the status text is looked up again.
                            list.get(position).getOrderDetail().setStatus(242);
                            notifyItemChanged(position);
                            // Posts the item position, this order's index, the item's sku and
                            // status 242 along with the values 1 and 3, so other screens can
                            // update their own copy of the order.
                            EventBus.getDefault().post(new SkuCommentEvent(position, 1,detail.getSku().getSku(), index, 3, 242));
                        }
                    }
                });
    }
}
