/*
 * Shows users with avatar, display name and school, plus a relation label taken from the list type
 * given at construction. The type is fixed for the adapter's lifetime, so one instance serves only
 * one of the two lists, and every row in it gets the same label.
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
import net.calralix.wisdomcampus.fragments.AttentionFragment;
import net.calralix.wisdomcampus.model.User;

/**
 * 关注列表：我关注的 / 关注我的
 */
public class MyAttentionAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 数据源
     */
    private List<User> users;

    /**
     * 列表类型 AttentionFragment.TYPE_MY_ATTENTION / TYPE_ATTENTION_MY
     */
    private int type;

    public MyAttentionAdapter(Context context, List<User> users, int type) {
        this.mContext = context;
        this.users = users;
        this.type = type;
    }

    @Override
    public int getCount() {
        // users must be non-null: size() is called on it directly, with no null check.
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // On first use the adapter inflates the row and caches its four views in a ViewHolder set
        // as the tag. A recycled row reuses those cached views.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_attention, parent, false);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.school = (TextView) convertView.findViewById(R.id.tv_school);
            holder.relation = (TextView) convertView.findViewById(R.id.tv_relation);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        User user = users.get(position);
        // The avatar is loaded from the user's file path with no placeholder or error image.
        Glide.with(mContext).load(user.getAvatarFilePath()).into(holder.avatar);
        holder.name.setText(user.getDisplayName());
        holder.school.setText(user.getSchoolName());
        // Any type other than TYPE_MY_ATTENTION yields 关注我, so only that one constant gives 已关注.
        holder.relation.setText(type == AttentionFragment.TYPE_MY_ATTENTION ? "已关注" : "关注我");
        return convertView;
    }

    class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView school;
        TextView relation;
    }
}
