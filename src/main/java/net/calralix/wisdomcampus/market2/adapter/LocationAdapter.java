/*
 * Lists location results, each row showing a LocationModel's name and address in the
 * item_loaction_poi layout through BaseQuickAdapter.
 */
package net.calralix.wisdomcampus.market2.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.market2.model.LocationModel;

public class LocationAdapter extends BaseQuickAdapter<LocationModel, BaseViewHolder> {

    public LocationAdapter(@Nullable List<LocationModel> data) {
        super(R.layout.item_loaction_poi, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LocationModel item) {
        // The chained calls write the name and the address into their two text views on the same
        // holder.
        helper.setText(R.id.tv_name,item.getName())
                .setText(R.id.tv_detail,item.getAddress());
    }
}
