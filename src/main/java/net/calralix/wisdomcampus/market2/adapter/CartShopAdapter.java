/*
 * Renders one card per shop in the cart: name, icon, a nested non-scrolling list of that shop's
 * SKUs, the shop total and the settlement button text. convert also computes the total and stores
 * it back into the model, so a CartShopModel's total is current only after its card has been
 * bound. A single quantity listener is passed to every nested list, so changes from any shop reach
 * the same handler.
 */
package net.calralix.wisdomcampus.market2.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.math.BigDecimal;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.market2.model.CartShopModel;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.views.DisabledScrollListView;

public class CartShopAdapter extends BaseQuickAdapter<CartShopModel, BaseViewHolder> {



    /**
     * Given to each nested item adapter when a card is bound. Setting it after cards are shown
     * affects only cards bound later.
     */
    private CartShopItemAdapter.OnQuantityChangedListener quantityChangedListener;

    public CartShopAdapter(@Nullable List<CartShopModel> data) {
        super(R.layout.item_cart_shop, data);
    }

    public void setOnQuantityChangedListener(CartShopItemAdapter.OnQuantityChangedListener onQuantityChangedListener) {
        this.quantityChangedListener = onQuantityChangedListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, CartShopModel item) {
        helper.setText(R.id.tv_shop_name, item.getShopName());
        Glide.with(mContext).load(item.getShopIcon()).into((ImageView) helper.getView(R.id.iv_avatar));
        helper.addOnClickListener(R.id.iv_clear)
                .addOnClickListener(R.id.tv_settlement);

        DisabledScrollListView listView = helper.getView(R.id.list_view);
        // A new item adapter is made on every bind. It gets the card's adapter position at bind
        // time as its parent position, so that position can go stale if cards move without a
        // rebind.
        CartShopItemAdapter itemAdapter = new CartShopItemAdapter(mContext, item.getSkuList());
        listView.setAdapter(itemAdapter);
        itemAdapter.setParentPosition(helper.getAdapterPosition());
        itemAdapter.setOnQuantityChangedListener(quantityChangedListener);


        // Sums price times count over the shop's SKUs. For example, 3.00 × 2 plus 1.50 × 1 gives
        // 7.50.
        BigDecimal sum = new BigDecimal(0);
        for (int i=0;i<item.getSkuList().size();i++){
            sum=sum.add(item.getSkuList().get(i).getPrice().multiply(new BigDecimal(item.getSkuList().get(i).getCount())));
        }
        item.setTotal(sum);

        TextParser textParser = new TextParser();
        textParser.append("合计：", 12, mContext.getResources().getColor(R.color.font_color_light));
        textParser.append(" ￥"+sum+"", 14, mContext.getResources().getColor(R.color.Color_Red));
        textParser.parse((TextView) helper.getView(R.id.tv_total));

        // A total below the shop's limit price makes the button show the minimum order, such as
        // "￥20起送" for a 7.50 total against a 20 limit. A total equal to the limit counts as
        // reached.
        if (sum.compareTo(item.getLimitPrice()) < 0) {
            helper.setText(R.id.tv_settlement,"￥"+item.getLimitPrice()+"起送");
        } else {
            helper.setText(R.id.tv_settlement,"去结算");
        }



    }
}
