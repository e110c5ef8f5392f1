/*
 * Feeds a ListView with a mixed list of LostCommonContent rows, each drawn as one of three layouts
 * chosen by the row's getType(): a lost-and-found post, a comment on it, or a section title.
 * getItemViewType turns the row type into a view type. getView then either inflates that layout
 * and caches its child views in the matching holder stored as the view's tag, or takes the holder
 * back from a recycled view. It then fills the holder from the row's post, comment or title. The
 * list is held by reference, and image taps in a post's photo grid go to the delegate given at
 * construction.
 */
package net.calralix.wisdomcampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.service.LostCommonContent;
import net.calralix.wisdomcampus.model.service.LostFind;
import net.calralix.wisdomcampus.model.service.LostFindComment;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.GlideRoundTransform;

public class LostCommentAdapter extends BaseAdapter {

    private Context mContext;
    private List<LostCommonContent> contents;
    /**
     * Handed to a post row's photo grid each time that row is bound with pictures, not once at
     * inflation.
     */
    private BGANinePhotoLayout.Delegate mDelegate;


    public LostCommentAdapter(Context context, List<LostCommonContent> datas, BGANinePhotoLayout.Delegate delegate) {
        mContext = context;
        contents = datas;
        mDelegate = delegate;
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public Object getItem(int position) {
        return contents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * ListView needs every value from getItemViewType to lie from 0 to this count minus one. A
     * count of 4 leaves room for the largest constant, 3, and for the 0 that the default case
     * returns.
     */
    @Override
    public int getViewTypeCount() {
        return COMMON_COUNT;
    }

    /**
     * Row type 1 maps to TYPE_LOST, 2 to TYPE_COMMENT and 3 to TYPE_TITLE, which carry the same
     * numbers. Any other row type gets BaseAdapter's default of 0.
     */
    @Override
    public int getItemViewType(int position) {
        LostCommonContent lostCommonContent = contents.get(position);
        switch (lostCommonContent.getType()) {
            case 1:
                return TYPE_LOST;
            case 2:
                return TYPE_COMMENT;
            case 3:
                return TYPE_TITLE;
            default:
                return super.getItemViewType(position);
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the holder for this row's view type is filled in below; the other two stay null and
        // are not read for this row.
        ViewHolderLost viewHolderLost = null;
        ViewHolderComment viewHolderComment = null;
        ViewHolderTitle viewHolderTitle = null;
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case TYPE_LOST: {
                    viewHolderLost = new ViewHolderLost();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lost_list, null, false);
                    viewHolderLost.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    viewHolderLost.username = (TextView) convertView.findViewById(R.id.username);
                    viewHolderLost.sex = (ImageView) convertView.findViewById(R.id.sex);
                    viewHolderLost.time = (TextView) convertView.findViewById(R.id.time);
                    viewHolderLost.school = (TextView) convertView.findViewById(R.id.school);
                    viewHolderLost.more = (ImageView) convertView.findViewById(R.id.more);
                    viewHolderLost.content = (TextView) convertView.findViewById(R.id.content);
                    viewHolderLost.photoLayout = (BGANinePhotoLayout) convertView.findViewById(R.id.photo_layout);
                    convertView.setTag(viewHolderLost);
                }
                break;
                case TYPE_COMMENT: {
                    viewHolderComment = new ViewHolderComment();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lost_comment, null, false);
                    viewHolderComment.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    viewHolderComment.name = (TextView) convertView.findViewById(R.id.name);
                    viewHolderComment.sex = (ImageView) convertView.findViewById(R.id.sex);
                    viewHolderComment.time = (TextView) convertView.findViewById(R.id.time);
                    viewHolderComment.school = (TextView) convertView.findViewById(R.id.school);
                    viewHolderComment.more = (ImageView) convertView.findViewById(R.id.more);
                    viewHolderComment.content = (TextView) convertView.findViewById(R.id.content);
                    convertView.setTag(viewHolderComment);
                }
                break;
                case TYPE_TITLE: {
                    viewHolderTitle = new ViewHolderTitle();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_common_label, null, false);
                    viewHolderTitle.title = ((TextView) convertView.findViewById(R.id.title_label));
                    convertView.setTag(viewHolderTitle);
                }
                break;
            }
        } else {
            // ListView hands back only a recycled view built for the same view type, so the tag
            // can be cast to that type's holder.
            switch (getItemViewType(position)) {
                case TYPE_LOST:
                    viewHolderLost = (ViewHolderLost) convertView.getTag();
                    break;
                case TYPE_COMMENT:
                    viewHolderComment = (ViewHolderComment) convertView.getTag();
                    break;
                case TYPE_TITLE:
                    viewHolderTitle = (ViewHolderTitle) convertView.getTag();
                    break;
            }
        }

        // Binding runs on every call, for new and recycled views alike, so every field that
        // differs between rows is set here rather than at inflation.
        switch (getItemViewType(position)) {
            case TYPE_LOST: {
                LostFind lostFind = contents.get(position).getLost();

                final User user = lostFind.getUser();
                // Calling into() on a reused ImageView replaces the request it held before, so a
                // recycled row does not keep showing the previous user's portrait.
                Glide.with(mContext).load(user.getPortrait()).transform(new GlideRoundTransform(mContext, 8)).crossFade().into(viewHolderLost.avatar);
                viewHolderLost.username.setText(user.getAlias());
                // A sex value of 112 shows the male icon; any other value shows the female one.
                if (user.getSex() == 112) {
                    viewHolderLost.sex.setImageResource(R.mipmap.male);
                } else {
                    viewHolderLost.sex.setImageResource(R.mipmap.female);
                }

                // The add-time string is parsed with the pattern yyyy-MM-dd HH:mm:ss before
                // DateUtils.friendlyDate2 formats it, so the field is expected in that shape.
                viewHolderLost.time.setText(DateUtils.friendlyDate2(DateUtils.stringtoDate(lostFind.getAddTime(), "yyyy-MM-dd HH:mm:ss")));
                viewHolderLost.school.setText(user.getSchoolName());

                viewHolderLost.content.setText(lostFind.getContent());

                // Both a null and an empty picture list hide the grid. Visibility is set on every
                // bind because a recycled row may have shown another post's pictures.
                if (lostFind.getPics() != null && lostFind.getPics().size() > 0) {
                    viewHolderLost.photoLayout.setVisibility(View.VISIBLE);
                    viewHolderLost.photoLayout.setDelegate(mDelegate);
                    viewHolderLost.photoLayout.setData(lostFind.getPics());
                } else {
                    viewHolderLost.photoLayout.setVisibility(View.GONE);
                }

                // A new listener replaces the old one on each bind, so the logged position is the
                // row this view currently shows.
                viewHolderLost.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.i("click more : " + position);
                    }
                });
            }
            break;
            case TYPE_COMMENT: {
                LostFindComment lostComment = contents.get(position).getComment();

                final User user = lostComment.getUser();
                // The comment layout reuses the same avatar, sex icon and time handling as the
                // post branch, reading from the comment's own user and add time.
                Glide.with(mContext).load(user.getPortrait()).transform(new GlideRoundTransform(mContext, 8)).crossFade().into(viewHolderComment.avatar);
                viewHolderComment.name.setText(user.getAlias());
                if (user.getSex() == 112) {
                    viewHolderComment.sex.setImageResource(R.mipmap.male);
                } else {
                    viewHolderComment.sex.setImageResource(R.mipmap.female);
                }


                viewHolderComment.time.setText(DateUtils.friendlyDate2(DateUtils.stringtoDate(lostComment.getAddTime(), "yyyy-MM-dd HH:mm:ss")));
                viewHolderComment.school.setText(user.getSchoolName());


                viewHolderComment.content.setText(lostComment.getContent());

                viewHolderComment.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.i("click more : " + position);
                    }
                });
            }
            break;
            case TYPE_TITLE: {
                // Title rows carry no post or comment; only getTitle() is read.
                viewHolderTitle.title.setText(contents.get(position).getTitle());
            }
            break;
        }

        return convertView;
    }


    /**
     * View type values returned by getItemViewType and matched in getView.
     */
    private static final int TYPE_LOST = 0x1;
    private static final int TYPE_COMMENT = 0x2;
    private static final int TYPE_TITLE = 0x3;
    private static final int COMMON_COUNT = 3 + 1;

    /**
     * Caches the post layout's child views so that binding a recycled row skips findViewById.
     */
    class ViewHolderLost {
        ImageView avatar;
        TextView username;
        ImageView sex;
        TextView time;

        TextView school;
        ImageView more;
        TextView content;
        BGANinePhotoLayout photoLayout;
    }

    class ViewHolderComment {
        private ImageView avatar;
        private TextView name;
        private ImageView sex;
        private TextView time;
        private TextView school;
        private ImageView more;
        private TextView content;
    }


    class ViewHolderTitle {
        TextView title;
    }
}
