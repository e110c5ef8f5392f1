/*
 * Binds search-result SKUs to item_food_search rows with name, price, description, an optional
 * sales count and the first picture. It also registers child click listeners on the add widget and
 * the row body. Unlike the grouped food list it builds no sticky headers and gives the AddWidget
 * no callback.
 */
package net.calralix.wisdomcampus.supermarket.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.skill.OmsSku;

public class FoodSearchAdapter extends BaseQuickAdapter<OmsSku, BaseViewHolder> {

    private List<OmsSku> omsSkuList;

    public FoodSearchAdapter(@Nullable List<OmsSku> data) {
        super(R.layout.item_food_search, data);

        this.omsSkuList = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, OmsSku item) {

        // The unit price must be non-null, since toString is called on it directly.
        helper.setText(R.id.tv_name, item.getName())
                .setText(R.id.tv_price, "￥" + item.getSaleUnitPrice().toString())
                .setText(R.id.tv_sale, String.format("已售 %s", item.getSellQty()))
                .setText(R.id.tv_summary, item.getDescription())
                .addOnClickListener(R.id.addwidget)
                .addOnClickListener(R.id.food_main);

        TextView tvSale = helper.getView(R.id.tv_sale);
        // Same rule as the grouped list: the count shows only for a non-null sell status equal to
        // 1, and the SKU's shop must be non-null to be asked.
        if (item.getShopId().getSellStatus() != null && item.getShopId().getSellStatus() == 1) {
            tvSale.setText(String.format("已售 %s", item.getSellQty()));
            tvSale.setVisibility(View.VISIBLE);
        } else {
            tvSale.setVisibility(View.INVISIBLE);
        }

        // The picture list must be non-empty, because only get(0) is loaded.
        Glide.with(mContext).load(item.getPicList().get(0)).into((ImageView) helper.getView(R.id.iv_food));
    }
}
