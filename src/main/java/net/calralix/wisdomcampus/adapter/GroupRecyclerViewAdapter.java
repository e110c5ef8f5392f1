/*
 * Binds each group post to a recycled RecyclerView row; the BGA base adapter calls fillData once
 * per position it shows. The GroupFragment passed in has three uses: it owns the Glide requests
 * for the two circular avatars, it supplies the Activity the circle transform needs, and it
 * handles clicks in the nine-photo grid. Each row shows the author's name and school, a relative
 * time, the post text, and the like and comment counts with their labels.
 */
package net.calralix.wisdomcampus.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.bumptech.glide.Glide;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.fragments.GroupFragment;
import net.calralix.wisdomcampus.model.group.GroupDynamic;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.GlideCircleTransform;

public class GroupRecyclerViewAdapter extends BGARecyclerViewAdapter<GroupDynamic> {
    /**
     * Held as the fragment so Glide ties image loads to its lifecycle. It is also passed to
     * setDelegate, so it has to be a BGANinePhotoLayout.Delegate.
     */
    private GroupFragment mContext;

    public GroupRecyclerViewAdapter(RecyclerView recyclerView, GroupFragment mContext) {
        super(recyclerView);
        this.mContext = mContext;
    }

    public GroupRecyclerViewAdapter(RecyclerView recyclerView, int itemViewLayoutId, GroupFragment mContext) {
        super(recyclerView, itemViewLayoutId);
        this.mContext = mContext;
    }

    @Override
    protected void fillData(final BGAViewHolderHelper helper, int position, GroupDynamic model) {
        helper.setText(R.id.name_item_group, model.getUser().getName());
        helper.setText(R.id.school_item_group, model.getUser().getSchoolName());
        // The stored time is a long. DateUtils turns it into a Date and then into a relative
        // display string.
        helper.setText(R.id.time_item_group, DateUtils.friendlyDate2(DateUtils.longToDate(model.getTime())));
        helper.setText(R.id.content_item_group, model.getContent());
        // Each count is joined directly to its label, so a like count of 5 shows as "5喜欢".
        helper.setText(R.id.text_view_like_item_group, model.getLikeCount() + "喜欢");
        helper.setText(R.id.text_view_comment_item_group, model.getCommentCount() + "评论");
        //绘制用户头像
        Glide.with(mContext)
                .load(model.getUser().getPortrait())
                .transform(new GlideCircleTransform(mContext.getActivity()))
                .placeholder(R.mipmap.loading)
                .crossFade()
                .error(R.mipmap.loading)
                .crossFade()
                .into(helper.getImageView(R.id.portrait_item_group));
        //绘制群组头像
        Glide.with(mContext)
                .load(model.getGroup().getIcon())
                .transform(new GlideCircleTransform(mContext.getActivity()))
                .placeholder(R.mipmap.loading)
                .crossFade()
                .error(R.mipmap.loading)
                .crossFade()
                .into(helper.getImageView(R.id.image_view_group_portrait_group));
        //绘制内容
        BGANinePhotoLayout view = helper.getView(R.id.grid_view_item_group);
        // Rows are recycled, so the grid must be hidden explicitly when a post has no images.
        // Otherwise a reused row would keep showing the photos of the post it held before.
        if (model.getImgs() != null && model.getImgs().size() > 0) {
            view.setVisibility(View.VISIBLE);
            view.setDelegate(mContext);
            view.setData(model.getImgs());
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
