/*
 * Renders a mixed list of community entries as list rows, each entry either a post ("dynamic") or
 * an event ("activity") with its own row layout. getView picks the layout from getItemViewType,
 * then hands a cached view holder to fillActivityDatas or fillDynamicDatas. A new row is inflated
 * and its child views are found once and stored as the row's tag, while a recycled row gives its
 * holder back from that tag. The post binder loads the avatar and photo grid, fills in the counts
 * and sets like, share and comment click handlers. A like toggle changes the shared model object
 * in the list, so the new count survives scrolling away and back.
 */
package net.calralix.wisdomcampus.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.orhanobut.logger.Logger;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.CommunityCommentActivity;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.community.CommunityActivity;
import net.calralix.wisdomcampus.model.community.CommunityCommon;
import net.calralix.wisdomcampus.model.community.CommunityDynamic;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.GlideRoundTransform;
import net.calralix.wisdomcampus.utils.StringUtils;

public class CommunityCommonAdapter extends BaseAdapter{

    private Context mContext;
    /**
     * The caller's list is kept by reference, not copied, so the caller's later edits to it are
     * what getCount, getItem and both fill methods read on the next layout pass.
     */
    private List<CommunityCommon> mDatas;
    /**
     * Handed to every post row's photo grid on each bind where that post has images.
     */
    private BGANinePhotoLayout.Delegate delegate;

    public CommunityCommonAdapter(Context context, List<CommunityCommon> list, BGANinePhotoLayout.Delegate delegate) {
        this.mContext = context;
        this.mDatas = list;
        this.delegate = delegate;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids shift when entries are inserted or removed.
        return position;
    }

    // 1: dynamic, 2: activity
    @Override
    public int getItemViewType(int position) {
        // Any type other than 1 or 2 falls back to 1, so such an entry is drawn with the post
        // layout and read through getDynamic().
        switch (mDatas.get(position).getType()) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every view type to lie in 0 to count-1, so the type value 2 needs a count
        // of at least 3, even though only 1 and 2 ever occur.
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolderDynamic vh_dynamic = null;
        ViewHolderActivity vh_activity = null;
        // No row to recycle, so the layout for this type is inflated, its child views are looked
        // up once, and the holder is stored as the view's tag for later reuse.
        if (convertView == null) {
            switch (getItemViewType(position)) {

                case 2:
                    vh_activity = new ViewHolderActivity();
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_community_activity_layout, null, false);
                    vh_activity.mTextViewTitle = (TextView) view.findViewById(R.id.text_view_title);
                    vh_activity.mImageView = (ImageView) view.findViewById(R.id.image_view_photo);
                    vh_activity.mTextViewTime = (TextView) view.findViewById(R.id.text_view_time);
                    vh_activity.mTextViewAddress = (TextView) view.findViewById(R.id.text_view_address);
                    vh_activity.mTextViewFee = (TextView) view.findViewById(R.id.text_view_fee);
                    vh_activity.mTextViewUser = (TextView) view.findViewById(R.id.text_view_user);
                    view.setTag(vh_activity);
                    break;
                case 1:
                    vh_dynamic = new ViewHolderDynamic();
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_community_dynamic, null, false);
                    vh_dynamic.avatar = (ImageView) view.findViewById(R.id.image_view_avatar);
                    vh_dynamic.username = (TextView) view.findViewById(R.id.text_view_username);
                    vh_dynamic.schoolName = (TextView) view.findViewById(R.id.text_view_school);
                    vh_dynamic.time = (TextView) view.findViewById(R.id.text_view_time);
                    vh_dynamic.communityName = (TextView) view.findViewById(R.id.text_view_community);
                    vh_dynamic.view_more = (ImageView) view.findViewById(R.id.relative_layout_more);
                    vh_dynamic.theme = (TextView) view.findViewById(R.id.text_view_theme);
                    vh_dynamic.content = (TextView) view.findViewById(R.id.text_view_content);
                    vh_dynamic.pics = (BGANinePhotoLayout) view.findViewById(R.id.gv_associations_huodong_grid);

                    vh_dynamic.view_like = (RelativeLayout) view.findViewById(R.id.relativeLayout_like);
                    vh_dynamic.icon_like = (ImageView) view.findViewById(R.id.iv_associations_huodong_like);
                    vh_dynamic.likeCount = (TextView) view.findViewById(R.id.tv_associations_huodong_like_count);
                    vh_dynamic.view_share = (RelativeLayout) view.findViewById(R.id.relativeLayout_share);
                    vh_dynamic.icon_share = (ImageView) view.findViewById(R.id.iv_associations_huodong_share);
                    vh_dynamic.view_comment = (RelativeLayout) view.findViewById(R.id.relativeLayout_comment);
                    vh_dynamic.icon_comment = (ImageView) view.findViewById(R.id.iv_associations_huodong_comment);
                    vh_dynamic.commentCount = (TextView) view.findViewById(R.id.tv_associations_huodong_comment_count);

                    view.setTag(vh_dynamic);
                    break;
                default:
                    view = convertView;
            }
        } else {
            // ListView only passes back a convertView that was built for the same view type, so
            // the cast of the tag matches the holder class chosen here.
            view = convertView;
            switch (getItemViewType(position)) {
                case 2:
                    vh_activity = (ViewHolderActivity) view.getTag();
                    break;
                case 1:
                    vh_dynamic = (ViewHolderDynamic) view.getTag();
                    break;
            }
        }

        // Runs for fresh and recycled rows alike, so each fill method must set every field it owns
        // to overwrite what the row showed for its previous position.
        switch (getItemViewType(position)) {
            case 2:
                fillActivityDatas(vh_activity, position);
                break;
            case 1:
                fillDynamicDatas(vh_dynamic, position);
                break;
        }

        return view;
    }

    /**
     * 填充讨论活动的数据
     * @param vh
     * @param index
     */
    private void fillActivityDatas(ViewHolderActivity vh, int index) {
        // The entry at this index must carry an event object, because its fields are read with no
        // null check.
        CommunityActivity activity = mDatas.get(index).getActivity();

        vh.mTextViewTitle.setText(activity.getTitle());
        // The event time is a long turned into a Date before formatting, whereas a post's time is
        // a string that gets parsed.
        vh.mTextViewTime.setText("时间：" + DateUtils.friendlyDate2(DateUtils.longToDate(activity.getTime())));
        vh.mTextViewAddress.setText("地点：" + activity.getAddress());
        vh.mTextViewFee.setText("费用：" + activity.getFee());
        vh.mTextViewUser.setText("发起人：" + activity.getUser().getName());

        List<String> imgs = activity.getImgs();

        // Only the first image is shown, so the event's image list must hold at least one URL or
        // get(0) throws IndexOutOfBoundsException. The round transform here uses 1, against 8 for
        // the avatar.
        Glide.with(mContext).load(imgs.get(0)).
                transform(new BitmapTransformation[]{new GlideRoundTransform(mContext, 1)}).
                placeholder(R.mipmap.loading).crossFade().
                error(R.mipmap.loading).crossFade().
                into(vh.mImageView);

    }

    /**
     * Caches the event row's child views so findViewById runs only once per inflated row.
     */
    class ViewHolderActivity {
        private TextView mTextViewTitle, mTextViewTime, mTextViewAddress, mTextViewFee, mTextViewUser;
        private ImageView mImageView;
    }

    /**
     * 填充动态数据
     *
     * @param vh_dynamic
     * @param index
     */
    private void fillDynamicDatas(final ViewHolderDynamic vh_dynamic, final int index) {
        // Captured as final because the click listeners below close over it and change its like
        // count and likeNo.
        final CommunityDynamic dynamic = mDatas.get(index).getDynamic();

        Glide.with(mContext).load(dynamic.getUser().getPortrait()).
                transform(new BitmapTransformation[]{new GlideRoundTransform(mContext, 8)}).
                placeholder(R.mipmap.loading). // 占位图
                        error(R.mipmap.loading). // 错误占位图
                        crossFade().
                into(vh_dynamic.avatar);

        vh_dynamic.username.setText(dynamic.getUser().getName());

        // Post times must match the "yyyy-MM-dd HH:mm:ss" pattern to be parsed before the friendly
        // formatting.
        String formatTime = DateUtils.FriendlyDate(
                DateUtils.stringtoDate(dynamic.getTime(), "yyyy-MM-dd HH:mm:ss"));

        vh_dynamic.time.setText(formatTime);
        vh_dynamic.communityName.setText(dynamic.getCommunity().getName());

        vh_dynamic.theme.setText(dynamic.getTheme());
        vh_dynamic.content.setText(dynamic.getContent());

        // Appending "" turns the int into text, since setText(int) would treat the number as a
        // string resource id.
        vh_dynamic.likeCount.setText(dynamic.getLikeCount() + "");
        vh_dynamic.commentCount.setText(dynamic.getCommentCount() + "");

        vh_dynamic.schoolName.setText(dynamic.getUser().getSchoolName());

        // A null or empty list hides the grid with GONE so it takes no space, and the VISIBLE
        // branch is needed because a recycled row may still carry GONE from another post.
        if (null != dynamic.getImgUrls() && dynamic.getImgUrls().size() > 0) {
            vh_dynamic.pics.setVisibility(View.VISIBLE);
            vh_dynamic.pics.setDelegate(delegate);
            vh_dynamic.pics.setData(dynamic.getImgUrls());
        } else {
            vh_dynamic.pics.setVisibility(View.GONE);
        }

        // 设置当前点赞state
        UserManager mUserManager = UserManager.getInstance();
        // When no host user is returned, the row starts out not liked.
        User host = mUserManager.getHost();
        // A fresh Like is made on every bind, so the liked state starts from whether the host is
        // among the dynamic's likers and lasts only until this row is bound again. It is a mutable
        // box because the anonymous listener can only capture final locals.
        final Like like = new Like();
        like.isLike = host != null && StringUtils.containsId(dynamic.getLikeUser(), host.getServiceId());

        // Set on every bind because a recycled row may still show the red icon of the post it
        // showed before.
        vh_dynamic.icon_like.setImageResource(like.isLike ? R.mipmap.like_red : R.mipmap.like);

        // Replaced on each bind so that the handler acts on this position's dynamic and like, not
        // those of the row's previous post.
        vh_dynamic.view_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i("CLICK LIKE");
                // The displayed count is worked out from the old value before it is stored, so
                // both agree, e.g. 5 is shown as "4" and stored as 4. The listener changes only
                // the in-memory object.
                if (like.isLike) {
                    vh_dynamic.icon_like.setImageResource(R.mipmap.like);
                    vh_dynamic.likeCount.setText(dynamic.getLikeCount() - 1 + "");
                    dynamic.setLikeCount(dynamic.getLikeCount() - 1);
                    String likeList = dynamic.getLikeNo();
                    // Liking appends one ';' to likeNo, and unliking removes only the last ';'
                    // again, so the other entries keep their separators.
                    int cut = likeList.lastIndexOf(";");
                    dynamic.setLikeNo(cut >= 0 ? likeList.substring(0, cut) + likeList.substring(cut + 1) : likeList);

                    like.isLike = false;
                } else {
                    // Liking mirrors the unlike branch, e.g. a count of 5 becomes "6" on screen
                    // and 6 in the model, and a likeNo of "x" becomes "x;".
                    vh_dynamic.icon_like.setImageResource(R.mipmap.like_red);
                    vh_dynamic.likeCount.setText(dynamic.getLikeCount() + 1 + "");
                    dynamic.setLikeNo(dynamic.getLikeNo() + ";");
                    dynamic.setLikeCount(dynamic.getLikeCount() + 1);
                    like.isLike = true;
                }
            }
        });

        vh_dynamic.view_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 将当前信息拷贝到剪切板
                String text = "嗨，我正在使用WD校园，赶紧一起来玩吧，戳我下载"
                        + "https://download.example";
                // Copies a fixed invite text, not the post itself, to the system clipboard, then
                // confirms with a short toast.
                StringUtils.copy(text, mContext);
                Toast.makeText(mContext,
                        "信息已经复制到剪切板了，赶紧发送给好友吧~~", Toast.LENGTH_SHORT).show();
                Logger.i("CLICK SHARE");
            }
        });
        vh_dynamic.view_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i("CLICK COMMENT,index:" + index);
                /**
                 * 评论操作步骤(跳转到评论详情界面)
                 */
                Intent intent = new Intent(mContext, CommunityCommentActivity.class);
                Bundle bundle = new Bundle();
                // The whole dynamic goes in as a Serializable extra under the literal key
                // "CommunityDynamic.class.name", so the comment screen must read it back with that
                // exact string.
                bundle.putSerializable("CommunityDynamic.class.name", dynamic);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    class Like {
        boolean isLike;
    }

    /**
     * Caches the post row's child views; it is stored as the row tag and cast back for recycled
     * rows of view type 1.
     */
    class ViewHolderDynamic {
        ImageView avatar;
        TextView username, time;
        TextView schoolName;
        TextView communityName;
        ImageView view_more;
        TextView theme;
        TextView content;
        BGANinePhotoLayout pics;
        TextView likeCount, commentCount;
        ImageView icon_like, icon_share, icon_comment;

        RelativeLayout view_share, view_like, view_comment;

    }
}
