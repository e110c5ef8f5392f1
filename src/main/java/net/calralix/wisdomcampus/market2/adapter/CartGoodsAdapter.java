/*
 * Shows each cart SKU as a row with picture, name, unit price, up to three labels, a quantity
 * stepper and a selection mark. It reports quantity changes and selection taps through two
 * optional listeners. The base adapter calls convert each time a row is bound or rebound, so every
 * per-row view state is set again there. The listeners are read only when an event fires, so they
 * can be set after the adapter is attached. A null listener just skips the notification.
 */
package net.calralix.wisdomcampus.market2.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orhanobut.logger.Logger;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.market.widget.AmountView;
import net.calralix.wisdomcampus.model.market.BuyerCartSku;
import net.calralix.wisdomcampus.utils.StringUtils;

/**
 * @describe：商品Adapter
 */

public class CartGoodsAdapter extends BaseQuickAdapter<BuyerCartSku, BaseViewHolder> {

    /**
     * Receives the row's current adapter position and the new amount. The model's count is updated
     * right after this call, so during the callback the item still holds the old count.
     */
    private OnQuantityChangedListener onQuantityChangedListener;
    /**
     * Receives the row position when its selection mark is tapped. The adapter itself never
     * changes the item's selected flag.
     */
    private OnGoodsSelectedListener onGoodsSelectedListener;

    public void setOnQuantityChangedListener(OnQuantityChangedListener onQuantityChangedListener) {
        this.onQuantityChangedListener = onQuantityChangedListener;
    }

    public void setOnGoodsSelectedListener(OnGoodsSelectedListener onGoodsSelectedListener) {
        this.onGoodsSelectedListener = onGoodsSelectedListener;
    }


    /**
     * Uses the item_cart_good layout for every row. The data list may be null, as the annotation
     * allows.
     */
    public CartGoodsAdapter(@Nullable List<BuyerCartSku> data) {
        super(R.layout.item_cart_good, data);
    }


    @Override
    protected void convert(final BaseViewHolder helper, final BuyerCartSku item) {

        // Registers the clear and selection views with the base adapter's child-click handling, so
        // a child-click listener set on this adapter can receive taps on them.
        helper.addOnClickListener(R.id.iv_clear)
                .addOnClickListener(R.id.iv_selector_item);

        Glide.with(mContext)
                .load(item.getShowSkuPicPaths())
                .into((ImageView) helper.getView(R.id.iv_goods));

        // The price is shown with a yuan sign, followed by getSaleUnitPrice converted to text as
        // is, with no rounding or formatting.
        helper.setText(R.id.tv_goods_name, item.getSkuName())
                .setText(R.id.tv_goods_price, "￥" + item.getSaleUnitPrice());


        // Labels are separated by ';' and only the first three slots are shown. Empty segments are
        // skipped but still use up a slot: "a;;b" puts "a" in tv_type1 and "b" in tv_type3, and
        // tv_type2 stays hidden.
        helper.getView(R.id.tv_type1).setVisibility(View.GONE);
        // The label views are hidden first because row views are reused. Without this reset, a
        // recycled row would keep the labels of the item it showed before.
        helper.getView(R.id.tv_type2).setVisibility(View.GONE);
        helper.getView(R.id.tv_type3).setVisibility(View.GONE);
        if (!StringUtils.isNullOrEmpty(item.getLabels())) {
            String[] labelss = item.getLabels().split(";");
            for (int i = 0; i < labelss.length; i++) {
                if (!StringUtils.isNullOrEmpty(labelss[i])) {
                    if (i == 0) {
                        helper.getView(R.id.tv_type1).setVisibility(View.VISIBLE);
                        helper.setText(R.id.tv_type1, labelss[i]);
                    } else if (i == 1) {
                        helper.getView(R.id.tv_type2).setVisibility(View.VISIBLE);
                        helper.setText(R.id.tv_type2, labelss[i]);
                    } else if (i == 2) {
                        helper.getView(R.id.tv_type3).setVisibility(View.VISIBLE);
                        helper.setText(R.id.tv_type3, labelss[i]);
                    }
                }
            }
        }


        ((AmountView) helper.getView(R.id.view_amount)).setGoods_storage(10000);
        ((AmountView) helper.getView(R.id.view_amount)).setAmount(item.getCount());
        ((AmountView) helper.getView(R.id.view_amount)).setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
            // The position is read when the amount changes, not when the row was bound, so the
            // callback gets the row's current place in the list.
            @Override
            public void onAmountChange(View view, int amount) {
                if (onQuantityChangedListener != null) {
                    onQuantityChangedListener.OnQuantityChanged(view, helper.getAdapterPosition(), amount);
                }
                // Writing the amount back to the model keeps the stepper showing it after the row
                // is rebound.
                item.setCount(amount);

            }
        });


        // The mark is drawn only from the model flag. After a tap, the caller must change the item
        // and refresh the row for the image to change.
        if (item.isGoodsSelected()) {
            ((ImageView) helper.getView(R.id.iv_selector_item)).setImageResource(R.mipmap.pay_select);
        } else {
            ((ImageView) helper.getView(R.id.iv_selector_item)).setImageResource(R.mipmap.pay_unselect);
        }


        helper.getView(R.id.iv_selector_item).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // Only logs the current flag. The tap does not toggle anything here.
                Logger.i(item.getGoodsSelected() + "");
                if (onGoodsSelectedListener != null) {
                    onGoodsSelectedListener.OnGoodsSelected(view, helper.getAdapterPosition());
                }
            }
        });


    }


    /**
     * The callback for stepper changes. parentPosition is the row's adapter position and quantity
     * is the amount reported by the stepper.
     */
    public interface OnQuantityChangedListener {
        void OnQuantityChanged(View view, int parentPosition, int quantity);
    }

    public interface OnGoodsSelectedListener {
        void OnGoodsSelected(View view, int parentPosition);
    }
}
