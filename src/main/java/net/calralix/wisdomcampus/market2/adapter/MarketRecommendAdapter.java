/*
 * Binds ShopModel rows to the item_market_recommend layout through BaseQuickAdapter. Each row
 * shows the shop name, the lowest carriage price, the business status, the self-pickup support and
 * the opening hours. The row then fills up to three thumbnail slots from the first picture of the
 * shop's first three SKUs. The slots are reset to hidden at each bind before any are shown, so a
 * recycled row shows only pictures that belong to the current shop. The rcr_view id is registered
 * so taps reach the adapter's child-click listener.
 */
package net.calralix.wisdomcampus.market2.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.utils.DateUtils;

public class MarketRecommendAdapter extends BaseQuickAdapter<ShopModel, BaseViewHolder> {

    public MarketRecommendAdapter(@Nullable List<ShopModel> data) {
        super(R.layout.item_market_recommend, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShopModel item) {

        // Status shows 营业中 only when the business switch equals 1, and any other value shows 打烊.
        // Self-pickup shows 支持 only for 1. The hours are two DateUtils.formatHM results joined by
        // a dash.
        helper.setText(R.id.tv_shop_name, item.getName())
                .setText(R.id.tv_carriage_price, "￥" + item.getCarriageLowestPrice())
                .setText(R.id.tv_business_status, item.getBusinessSwitch() == 1 ? "营业中" : "打烊")
                .setText(R.id.tv_self_take, item.getOneselfTake().intValue() == 1 ? "支持" : "不支持")
                .setText(R.id.tv_business_time, DateUtils.formatHM(item.getBusinessStartTime()) + "-" + DateUtils.formatHM(item.getBusinessEndTime()));

        // The first three SKUs fill iv_good_1 to iv_good_3. Each slot is shown only when its SKU
        // has a picture. Slots past the SKU count are hidden; for example, 2 SKUs hide
        // iv_good_3.
        if (item.getSkus() != null && item.getSkus().size() > 0) {
            // Hiding all three first means slots with no matching SKU stay hidden. It also keeps a
            // recycled row from showing the last shop's pictures.
            helper.setGone(R.id.iv_good_1,false)
            .setGone(R.id.iv_good_2,false)
            .setGone(R.id.iv_good_3,false);
            // The loop walks every SKU, but indexes above 2 match no branch, so a fourth SKU and
            // any after it are skipped.
            for (int i = 0; i < item.getSkus().size(); i++) {
                OmsSku omsSku = item.getSkus().get(i);
                if(i == 0){
                    // A slot appears only for a non-null SKU with a non-empty picture list.
                    // Otherwise it stays hidden and no load is started.
                    if(omsSku != null && omsSku.getPicList() != null && omsSku.getPicList().size() > 0){
                        helper.setGone(R.id.iv_good_1,true);
                        Glide.with(mContext).load(omsSku.getPicList().get(0)).into((ImageView) helper.getView(R.id.iv_good_1));
                    }else{
                        helper.setGone(R.id.iv_good_1,false);
                    }
                }else if(i == 1){
                    if(omsSku != null && omsSku.getPicList() != null && omsSku.getPicList().size() > 0){
                        helper.setGone(R.id.iv_good_2,true);
                        Glide.with(mContext).load(omsSku.getPicList().get(0)).into((ImageView) helper.getView(R.id.iv_good_2));
                    }else{
                        helper.setGone(R.id.iv_good_2,false);
                    }
                }else if(i == 2){
                    if(omsSku != null && omsSku.getPicList() != null && omsSku.getPicList().size() > 0){
                        helper.setGone(R.id.iv_good_3,true);
                        Glide.with(mContext).load(omsSku.getPicList().get(0)).into((ImageView) helper.getView(R.id.iv_good_3));
                    }else{
                        helper.setGone(R.id.iv_good_3,false);
                    }
                }
            }
        }else{
            // A null or empty SKU list hides all three slots.
            helper.setGone(R.id.iv_good_1,false)
            .setGone(R.id.iv_good_2,false)
            .setGone(R.id.iv_good_3,false);
        }
        // Re-registered at each bind so taps on rcr_view reach the child-click listener for the
        // shop now in this row.
        helper.addOnClickListener(R.id.rcr_view);
    }
}
