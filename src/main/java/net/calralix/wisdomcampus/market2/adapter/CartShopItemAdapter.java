/*
 * Lists the SKUs of one shop inside the shopping cart, one row per BuyerCartSku, for an
 * AdapterView. getView inflates or reuses a row, fills in its name, picture, red price and
 * quantity stepper, and passes quantity changes on to the listener. parentPosition is shared by
 * every row and marks which shop this inner list belongs to. Set it, and the listener, before rows
 * are bound, because each change callback reads both when it fires.
 */
package net.calralix.wisdomcampus.market2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.market.widget.AmountView;
import net.calralix.wisdomcampus.model.market.BuyerCartSku;
import net.calralix.wisdomcampus.utils.TextParser;

public class CartShopItemAdapter extends BaseAdapter {
    private Context context;
    private List<BuyerCartSku> skuList;
    private OnQuantityChangedListener quantityChangedListener;

    /**
     * The outer list position of the shop that owns these SKUs. It is reported as the first index
     * in OnQuantityChanged.
     */
    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }

    private int parentPosition;
    public void setOnQuantityChangedListener(OnQuantityChangedListener quantityChangedListener){
        this.quantityChangedListener=quantityChangedListener;
    }

    public CartShopItemAdapter(Context context, List<BuyerCartSku> skuList) {
        this.context = context;
        this.skuList = skuList;
    }

    @Override
    public int getCount() {
        // A null list shows as empty, but getItem and getView still index skuList directly.
        return skuList != null ? skuList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return skuList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids are not stable across changes to the list.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // With no recycled view, a row is inflated and its holder is kept in the view's tag. A
        // recycled view's tag is always a ViewHolder, because only this branch sets it.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_cart_shop_inner, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final BuyerCartSku sku = skuList.get(position);
        viewHolder.tvGoodName.setText(sku.getSkuName());
        Glide.with(context).load(sku.getShowSkuPicPaths())
                .placeholder(R.mipmap.loading_light)
                .into(viewHolder.ivGoodPic);
        //价格
        TextParser parser = new TextParser();
        // The currency sign is drawn at size 10 and the number at 14, both in red. For example, a
        // price of 25 renders as a small "￥" followed by a larger "25".
        parser.append("￥", 10, context.getResources().getColor(R.color.Color_Red));
        parser.append(String.valueOf(sku.getPrice()), 14, context.getResources().getColor(R.color.Color_Red));
        parser.parse(viewHolder.tvGoodPrice);

        // The stepper's upper bound is fixed at 10000 whatever the real stock is. The shown count
        // is then taken from the cart entry.
        viewHolder.viewAmount.setGoods_storage(10000);
        viewHolder.viewAmount.setAmount(sku.getCount());
        viewHolder.viewAmount.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {

            @Override
            public void onAmountChange(View view, int amount) {
                // The callback reports the shop index, the row index captured at bind time and the
                // new amount. The local SKU count is updated only when a listener is set, and only
                // after the listener has run.
                if (quantityChangedListener!=null) {
                    quantityChangedListener.OnQuantityChanged(view,parentPosition, position, amount);
                    sku.setCount(amount);
                }
            }
        });


        return view;
    }

    static class ViewHolder {
        @BindView(R.id.iv_good_pic)
        ImageView ivGoodPic;
        @BindView(R.id.tv_good_price)
        TextView tvGoodPrice;
        @BindView(R.id.tv_good_name)
        TextView tvGoodName;
        @BindView(R.id.view_amount)
        AmountView viewAmount;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
    public interface OnQuantityChangedListener {
        /**
         * grandParent receives the shop position and parent receives the SKU row within that shop.
         */
        void OnQuantityChanged(View view, int grandParent, int parent, int amount);
    }
}
