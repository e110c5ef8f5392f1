/*
 * Lists groups in a ListView, one row per Group showing its name, its description after a "简介："
 * prefix, its type, and a rounded icon. A row's views are looked up once and kept in its tag, and
 * each getView sets text, size and color again because rows are reused.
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
import net.calralix.wisdomcampus.enumerate.FontSize;
import net.calralix.wisdomcampus.model.group.Group;
import net.calralix.wisdomcampus.utils.GlideRoundTransform;

/**
 * 我的社团显示列表适配器
 */

public class GroupMyGroupAdapter extends BaseAdapter {
    private Context mContext;
    private List<Group> mGroups;

    /**
     * The list is kept by reference, not copied.
     */
    public GroupMyGroupAdapter(Context context, List<Group> beans) {
        this.mContext = context;
        this.mGroups = beans;
    }

    //刷新
    public void OnDataChanged(List<Group> mGroups) {
        this.mGroups = mGroups;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view;
        // A new row gets its holder filled once; a reused row takes its holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_group_my_group_layout, null, false);
            holder.name = (TextView) view.findViewById(R.id.text_view_name_my_group);
            holder.type = (TextView) view.findViewById(R.id.text_view_type_my_group);
            holder.desc = (TextView) view.findViewById(R.id.text_view_desc_my_group);
            holder.icon = (ImageView) view.findViewById(R.id.image_view_icon_my_group);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        final Group group = mGroups.get(position);
        holder.name.setText(group.getName());
        // setTextSize with a single number uses sp units, so each FontSize level is taken as an sp
        // size.
        holder.name.setTextSize(FontSize.FOURTEEN.getLevel());
        holder.name.setTextColor(mContext.getResources().getColor(R.color.black));
        holder.desc.setText("简介：" + group.getDesc());
        holder.desc.setTextSize(FontSize.THIRTEEN.getLevel());
        holder.desc.setTextColor(mContext.getResources().getColor(R.color.normal_font_color));
        holder.type.setText(group.getType());
        holder.type.setTextSize(FontSize.TWELVE.getLevel());
        holder.type.setTextColor(mContext.getResources().getColor(R.color.font_color_light));
        // The icon is loaded with corner radius 8, and the loading image is shown while it loads
        // or when loading fails.
        Glide.with(mContext).load(group.getIcon())
                .transform(new GlideRoundTransform(mContext, 8))
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.loading)
                .crossFade()
                .into(holder.icon);
        return view;
    }

    class ViewHolder {
        TextView name;
        TextView desc;
        TextView type;
        ImageView icon;
    }
}
