/*
 * Shows topic cover images using BaseQuickAdapter with the item_discover_gallery row layout.
 * convert loads each TopicBean's cover into the row's image view through Glide, showing a
 * placeholder until it loads.
 */
package net.calralix.wisdomcampus.discover.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.discover.model.TopicBean;

public class DiscoverHoriRvAdapter extends BaseQuickAdapter<TopicBean, BaseViewHolder> {

    public DiscoverHoriRvAdapter(@Nullable List<TopicBean> data) {
        super(R.layout.item_discover_gallery,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TopicBean item) {
        // mContext is provided by BaseQuickAdapter.
        Glide.with(mContext).load(item.getCoverImage()).placeholder(R.mipmap.bga_pp_ic_holder_light).into((ImageView) helper.getView(R.id.image));
    }
}
