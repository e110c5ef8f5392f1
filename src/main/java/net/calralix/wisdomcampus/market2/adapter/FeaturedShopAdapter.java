/*
 * Shows featured shops in a BaseQuickAdapter list, with one row per ShopModel showing logo, name
 * and description. convert is called for each bound row and writes every one of the three views on
 * each call.
 */
package net.calralix.wisdomcampus.market2.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.utils.StringUtils;

public class FeaturedShopAdapter extends BaseQuickAdapter<ShopModel, BaseViewHolder> {

    /**
     * Holds the same list reference that was handed to the base adapter. No shown code reads it.
     */
    private List<ShopModel> shopList;
    private Context context;
    public FeaturedShopAdapter(@Nullable List<ShopModel> data, Context context) {
        super(R.layout.item_featured_shop, data);
        this.shopList = data;
        this.context = context;
    }
    @Override
    protected void convert(BaseViewHolder helper, ShopModel item) {
        // Null or empty values clear the view, so a recycled row shows nothing from its last shop.
        if (!StringUtils.isNullOrEmpty(item.getLogo())) {
            Glide.with(context)
                    .load(item.getLogo())
                    .placeholder(R.mipmap.loading_light)
                    .into((ImageView) helper.getView(R.id.iv_logo));
        } else {
            // Clearing Glide's request on the view comes before emptying the drawable, so a load
            // still in flight cannot put the old logo back.
            Glide.clear((ImageView) helper.getView(R.id.iv_logo));
            ((ImageView) helper.getView(R.id.iv_logo)).setImageDrawable(null);
        }
        if (!StringUtils.isNullOrEmpty(item.getName())) {
            ((TextView) helper.getView(R.id.tv_name)).setText(item.getName());
        } else {
            ((TextView) helper.getView(R.id.tv_name)).setText("");
        }
        if (!StringUtils.isNullOrEmpty(item.getDescription())) {
            ((TextView) helper.getView(R.id.tv_summary)).setText(item.getDescription());
        } else {
            ((TextView) helper.getView(R.id.tv_summary)).setText("");
        }
    }

}
