/*
 * Supplies ListView rows for a list of group activities. Each row shows a title, start time,
 * address, fee, organizer name and a rounded cover image. A row view is inflated only when no
 * convertView is given; its child views are cached in a ViewHolder stored as the view's tag, so
 * reused rows skip the findViewById lookups. The list passed to the constructor is kept by
 * reference, so changes to it appear after notifyDataSetChanged.
 */
package net.calralix.wisdomcampus.adapter;

import android.app.Activity;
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
import net.calralix.wisdomcampus.model.group.GroupActivityModel;
import net.calralix.wisdomcampus.utils.GlideRoundTransform;

public class GroupShowActivityAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The caller's list, kept as given. getCount, getItem and getView all read it by position.
     */
    private List<GroupActivityModel> mGroupActivities;
    private Activity mActivity;
    public GroupShowActivityAdapter(Context context, List<GroupActivityModel> groupActivities) {
        this.mContext = context;
        this.mGroupActivities = groupActivities;
    }

    @Override
    public int getCount() {
        return mGroupActivities.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroupActivities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids do not stay with an activity when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        // A null convertView means no old row can be reused. A new row is inflated without a
        // parent, and its holder is attached with setTag so later reuse can find it.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_group_show_activity, null, false);
            holder.mTextViewTitle = (TextView) view.findViewById(R.id.text_view_title_group_activity);
            holder.mImageView = (ImageView) view.findViewById(R.id.image_view_show_group_activity);
            holder.mTextViewTime = (TextView) view.findViewById(R.id.text_view_time);
            holder.mTextViewAddress = (TextView) view.findViewById(R.id.text_view_address);
            holder.mTextViewFee = (TextView) view.findViewById(R.id.text_view_fee);
            holder.mTextViewUser = (TextView) view.findViewById(R.id.text_view_user);

            view.setTag(holder);
        } else {
            // Reused row: the holder saved by setTag is read back instead of looking the views up
            // again.
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // The row's text is rebound on every call, so a reused row never keeps the previous
        // activity's data.
        GroupActivityModel groupActivityModel = mGroupActivities.get(position);
        holder.mTextViewTitle.setText(groupActivityModel.getTitle());
        // Each detail gets a fixed prefix (time, place, fee, organizer) in front of its value,
        // e.g. address "Hall A" shows as "地点：Hall A".
        holder.mTextViewTime.setText("时间：" + groupActivityModel.getStartTime());
        holder.mTextViewAddress.setText("地点：" + groupActivityModel.getAddress());
        holder.mTextViewFee.setText("费用：" + groupActivityModel.getFee());
        holder.mTextViewUser.setText("发起人：" + groupActivityModel.getUser().getName());
        // Only the first image is used as the cover. With no images the loading drawable itself is
        // loaded, which replaces whatever picture a recycled row still held.
        if(groupActivityModel.getImgs().size()>0){
            Glide.with(mContext)
                    .load(groupActivityModel.getImgs().get(0))
                    .transform(new GlideRoundTransform(mContext,1))
                    .placeholder(R.mipmap.loading)
                    .crossFade()
                    .error(R.mipmap.loading)
                    .crossFade()
                    .into(holder.mImageView);
        }else{
            Glide.with(mContext)
                    .load(R.mipmap.loading)
                    .transform(new GlideRoundTransform(mContext,1))
                    .placeholder(R.mipmap.loading)
                    .crossFade()
                    .error(R.mipmap.loading)
                    .crossFade()
                    .into(holder.mImageView);
        }

        return view;
    }

    /**
     * Holds the row's child views so getView can rebind them on reuse without searching the layout
     * again.
     */
    class ViewHolder {
        private TextView mTextViewTitle;
        private ImageView mImageView;
        private TextView mTextViewTime;
        private TextView mTextViewAddress;
        private TextView mTextViewFee;
        private TextView mTextViewUser;
    }
}
