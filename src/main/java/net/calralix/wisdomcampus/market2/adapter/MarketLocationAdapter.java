/*
 * Binds School entries to the item_market_location layout and shows each school's name in one text
 * view. Clicks on the name and on the root view both reach the adapter's child-click listener,
 * which tells them apart by view id.
 */
package net.calralix.wisdomcampus.market2.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.School;
import net.calralix.wisdomcampus.utils.StringUtils;

/**
 * 地址列表的Adapter
 * */

public class MarketLocationAdapter extends BaseQuickAdapter<School,BaseViewHolder> {
    public MarketLocationAdapter(@Nullable List<School> data) {
        // Each School becomes one row of item_market_location, and the list may be null.
        super(R.layout.item_market_location, data);
    }

    @Override
    protected void convert(BaseViewHolder helper,School item) {
        // An empty name clears the text, so a recycled row shows nothing from its last school.
        if(!StringUtils.isNullOrEmpty(item.getName())){
            helper.setText(R.id.tv_name, item.getName());           //地址
        }else{
            helper.setText(R.id.tv_name, "");
        }
        // Both ids must be registered at every bind. Either tap then arrives at the child-click
        // listener with the id of the view that was hit.
        helper.addOnClickListener(R.id.tv_name)                 //注意设置点击的类型
                .addOnClickListener(R.id.root_view);
    }
}
