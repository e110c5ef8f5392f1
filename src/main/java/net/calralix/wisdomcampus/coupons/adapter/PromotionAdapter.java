/*
 * Binds each CouponPromotion into an item_promotion row, showing its name and description as text.
 */
package net.calralix.wisdomcampus.coupons.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.coupons.model.CouponPromotion;

public class PromotionAdapter extends BaseQuickAdapter<CouponPromotion, BaseViewHolder> {

    private List<CouponPromotion> promotionList;
    public PromotionAdapter(@Nullable List<CouponPromotion> data) {
        super(R.layout.item_promotion, data);
        this.promotionList = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, CouponPromotion co) {
        // setText returns the holder, so both fields are set in one chain.
        helper.setText(R.id.tv_name, co.getName())
                .setText(R.id.tv_description, co.getDescription());
    }

}
