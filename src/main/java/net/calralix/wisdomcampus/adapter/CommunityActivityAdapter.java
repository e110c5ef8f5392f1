/*
 * Shows one row per CommunityActivity: its title, labelled time, place, fee and organiser, an
 * optional type label looked up in the dictionary, and a thumbnail of the first image. getView
 * recycles rows through a ViewHolder kept in the row tag, and onDateChange swaps the list and
 * triggers a redraw.
 */
package net.calralix.wisdomcampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.community.CommunityActivity;
import net.calralix.wisdomcampus.utils.GlideRoundTransform;
import net.calralix.wisdomcampus.utils.StringUtils;

/**
 * 社群活动的适配器
 */

public class CommunityActivityAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * Backs count, item and row lookups; onDateChange replaces it.
     */
    private List<CommunityActivity> mActivity;

    public CommunityActivityAdapter(Context context, List<CommunityActivity> communityActivityList) {
        this.mContext = context;
        this.mActivity = communityActivityList;
    }

    @Override
    public int getCount() {
        return mActivity.size();
    }

    @Override
    public Object getItem(int position) {
        return mActivity.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when the list is swapped.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_community_activity_layout, null, false);

            holder.mTextViewTitle = (TextView) convertView.findViewById(R.id.text_view_title);
            holder.mImageView = (ImageView) convertView.findViewById(R.id.image_view_photo);
            holder.mTextViewTime = (TextView) convertView.findViewById(R.id.text_view_time);
            holder.mTextViewAddress = (TextView) convertView.findViewById(R.id.text_view_address);
            holder.mTextViewFee = (TextView) convertView.findViewById(R.id.text_view_fee);
            holder.mTextViewUser = (TextView) convertView.findViewById(R.id.text_view_user);
            holder.mTextViewType = (TextView) convertView.findViewById(R.id.text_view_type);
            // Storing the holder in the tag lets a recycled row reuse its looked-up views.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CommunityActivity item= mActivity.get(position);

        holder.mTextViewTitle.setText(item.getTitle());
        // Every ":00.0" is removed, which trims the seconds and fraction. For example,
        // "14:30:00.0" becomes "14:30", and "10:00:00.0" becomes "10:00". getStart_time must not
        // return null.
        holder.mTextViewTime.setText("时间：" + item.getStart_time().replace(":00.0", ""));
        holder.mTextViewAddress.setText("地点：" + item.getAddress());
        holder.mTextViewFee.setText("费用：" + item.getFee());
        // Each activity must carry a non-null community for the organiser's name.
        holder.mTextViewUser.setText("组织单位：" + item.getCommunity().getName());

        // The type id is resolved through the DictItemManager singleton on every bind. A missing
        // entry or a blank description hides the label.
        DictItemManager manager = DictItemManager.getInstance();
        DictItem dictItem = manager.queryById(item.getType());
        if (dictItem != null && !StringUtils.isNullOrEmpty(dictItem.getDescription())){
            // a recycled row may have hidden this view before
            holder.mTextViewType.setVisibility(View.VISIBLE);
            holder.mTextViewType.setText("活动类型：" + dictItem.getDescription());
        } else {
            holder.mTextViewType.setVisibility(View.GONE);
        }
        // Only the first image URL is loaded, so each activity's image list needs at least one
        // entry. The value 1 is the corner radius argument.
        Glide.with(mContext)
                .load(item.getImgs().get(0))
                .transform(new GlideRoundTransform(mContext, 1))
                .placeholder(R.mipmap.loading).crossFade()
                .error(R.mipmap.loading).crossFade()
                .into(holder.mImageView);

        return convertView;
    }

    /**
     * Caches the row's seven child views, found once at inflation.
     */
    class ViewHolder{
        private TextView mTextViewTitle;
        private ImageView mImageView;
        private TextView mTextViewTime;
        private TextView mTextViewAddress;
        private TextView mTextViewFee;
        private TextView mTextViewUser;
        private TextView mTextViewType;
    }

    /**
     * Swaps in the new list reference and notifies the widget so every visible row rebinds from
     * it.
     */
    public void onDateChange(List<CommunityActivity> mList){
        this.mActivity = mList;
        notifyDataSetChanged();
    }
}
