/*
 * Binds shop records (ShopModel) to item_comment rows showing name, full address, contact number
 * and opening hours. It registers child click listeners on the qualification area and the phone
 * block, so the hosting screen handles those taps through the adapter's item-child click listener.
 */
package net.calralix.wisdomcampus.supermarket.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.market.ShopModel;

public class CommentAdapter extends BaseQuickAdapter<ShopModel, BaseViewHolder> {

    public CommentAdapter(@Nullable List<ShopModel> data) {
        super(R.layout.item_comment, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShopModel item) {

        // The address parts are joined with no separator (province, city, county, then street
        // address), and the hours read as "start - end".
        helper.setText(R.id.tv_name, item.getName())
                .setText(R.id.tv_address, item.getProvince() + item.getCity() + item.getCounty() + item.getAddress())
                .setText(R.id.tv_phone, item.getContactNumber())
                .setText(R.id.tv_time, item.getBusinessStartTime() + " - " + item.getBusinessEndTime())
                .addOnClickListener(R.id.rl_qualification)
                .addOnClickListener(R.id.ll_phone);

        // The qualification area shows only when the type is exactly 314. The explicit else is
        // needed because recycled rows would otherwise keep the visibility left by a previous
        // shop.
        if (item.getType() == 314) {
            helper.setVisible(R.id.rl_qualification, true);
        } else {
            helper.setVisible(R.id.rl_qualification, false);
        }
    }
}
