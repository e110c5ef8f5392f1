/*
 * Binds product comments (OmsSkuComment) to item_market_goods_comment rows. Each row shows the
 * commenter's display name and avatar, a display time derived from the comment's add time, and the
 * comment text.
 */
package net.calralix.wisdomcampus.supermarket.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.skill.OmsSkuComment;
import net.calralix.wisdomcampus.utils.DateUtils;

public class SupermarketDetailAdapter extends BaseQuickAdapter<OmsSkuComment, BaseViewHolder> {

    public SupermarketDetailAdapter(@Nullable List<OmsSkuComment> data) {
        super(R.layout.item_market_goods_comment, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OmsSkuComment item) {

        // addTime must follow "yyyy-MM-dd HH:mm:ss" for stringtoDate, whose Date then feeds
        // friendlyDate2. String.valueOf turns a null content into the text "null".
        helper.setText(R.id.tv_user_name, item.getUser().getDisplayName())
                .setText(R.id.tv_time, DateUtils.friendlyDate2(DateUtils.stringtoDate(item.getAddTime(), "yyyy-MM-dd HH:mm:ss")))
                .setText(R.id.tv_comment, String.valueOf(item.getContent()));

        Glide.with(mContext)
                .load(item.getUser().getAvatarFilePath())
                .into((ImageView) helper.getView(R.id.iv_avatar));

        // The more button and photo area of this layout are hidden on every bind, so recycled rows
        // never show them for these comments.
        helper.getView(R.id.iv_more).setVisibility(View.GONE);
        helper.getView(R.id.comment_photos).setVisibility(View.GONE);
    }
}
