/*
 * Renders a group's members as grid cells with a round portrait and alias, using the same cell
 * layout and binding as CommonPortraitAdapter. The list is final and there is no method to replace
 * it, so the caller must change the same list object and then notify the adapter.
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
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.utils.GlideCircleTransform;

/**
 * 团体成员宫格：圆形头像和昵称
 */
public class GroupMembersGridViewAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<User> mUsers;

    public GroupMembersGridViewAdapter(Context context, List<User> users) {
        mContext = context;
        mUsers = users;
    }

    @Override
    public int getCount() {
        // A null list yields an empty grid instead of a crash in getCount. getItem and getView are
        // only reached when the count is positive.
        return mUsers == null ? 0 : mUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // First use inflates the cell and stores the looked-up views in the tag, and recycled
            // cells read them back from it.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_common_portrait, parent, false);
            holder = new ViewHolder();
            holder.portrait = (ImageView) convertView.findViewById(R.id.iv_portrait);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        User user = mUsers.get(position);
        // The portrait is cropped round, and the default avatar covers both the loading time and a
        // failed or missing URL.
        Glide.with(mContext).load(user.getPortrait()).transform(new GlideCircleTransform(mContext))
                .placeholder(R.mipmap.avatar).error(R.mipmap.avatar).into(holder.portrait);
        holder.name.setText(user.getAlias());
        return convertView;
    }

    static class ViewHolder {
        ImageView portrait;
        TextView name;
    }
}
