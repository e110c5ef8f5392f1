/*
 * Binds the recommended School entries to the item_market_location_recommend layout and shows each
 * name in one text view. Only the name view is registered for clicks, which reach the adapter's
 * child-click listener.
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
 * 推荐地址的列表Adapter
 * */
public class MarketLocationHeaderAdapter extends BaseQuickAdapter<School, BaseViewHolder> {
    public MarketLocationHeaderAdapter(@Nullable List<School> data) {
        // Same row logic as the full location list, but with the recommended-row layout.
        super(R.layout.item_market_location_recommend, data);
    }
    @Override
    protected void convert(BaseViewHolder helper,School item) {
        // An empty name clears the text, so a recycled row shows nothing from its last school.
        if(!StringUtils.isNullOrEmpty(item.getName())){
            helper.setText(R.id.tv_name, item.getName());
        }else{
            helper.setText(R.id.tv_name, "");
        }
        // Unlike the full location list, only the name is registered, so taps elsewhere on the row
        // give no child-click event.
        helper.addOnClickListener(R.id.tv_name);
    }
}
