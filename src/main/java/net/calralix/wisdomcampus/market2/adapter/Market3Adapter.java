/*
 * Binds ShopModel rows to the item_fragment_market3 layout through BaseQuickAdapter, which calls
 * convert once per row. A null item or one with id 0 is drawn as an empty row with both the title
 * block and the shop block hidden. For any other shop, the shop block shows its name and banner
 * image, and the title block appears only on the row at adapter position 1. Taps on the more
 * button and on the shop block go to the adapter's child-click listener.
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

/**
 * 商店列表RecycleView的Adapter
 * */
public class Market3Adapter extends BaseQuickAdapter<ShopModel,BaseViewHolder> {
    public Market3Adapter(@Nullable List<ShopModel> data) {
        // Every row uses the one item_fragment_market3 layout, so a row of any kind is built from
        // the same views and shown or hidden through visibility.
        super(R.layout.item_fragment_market3, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShopModel item) {
        //判断是否是空项
        if(item == null || item.getId() == 0){
            // In BaseViewHolder, setGone(id, false) sets GONE and true sets VISIBLE, so this hides
            // both blocks.
            helper.setGone(R.id.rl_title,false).setGone(R.id.rl_shop,false);
            return;
        }
        //只在位置1的商店项上显示标题
        if(helper.getAdapterPosition() == 1){
            // The else branch hides the title again, so a recycled row that once sat at position 1
            // does not keep it.
            helper.setGone(R.id.rl_title,true);
        }else{
            helper.setGone(R.id.rl_title,false);
        }
        helper.setGone(R.id.rl_shop,true);
        helper.setText(R.id.tv_name, item.getName());
        Glide.with(mContext).load(item.getBannerImg()).into((ImageView) helper.getView(R.id.iv_banner));
        // Registering these ids sends their clicks to the adapter's child-click listener with the
        // clicked view. This must be redone at each bind of the shop row.
        helper.addOnClickListener(R.id.tv_more)
                .addOnClickListener(R.id.rl_shop);      //这里也要设置对应的点击事件
    }
}
