/*
 * Shows a list of communities, each row giving name, school, description and a rounded portrait.
 * Row views are reused through a holder kept in the view's tag. onDateChange swaps in a new list
 * and redraws.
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
import net.calralix.wisdomcampus.model.community.Community;
import net.calralix.wisdomcampus.utils.GlideRoundTransform;

/**
 * 社团列表 社团
 */

public class CommunityAllAdapter extends BaseAdapter {

    private Context mContext;
    private List<Community> mAssociations;

    public CommunityAllAdapter(Context context, List<Community> list){
        mContext = context;
        mAssociations = list;
    }

    @Override
    public int getCount() {
        // An empty list gives zero rows.
        return mAssociations.size();
    }

    @Override
    public Object getItem(int i) {
        return mAssociations.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is only the position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled row already carries its holder as the tag, so only a new row inflates and
        // looks up views.
        View convertView = view;

        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_associations_tab_one, null, false);
            holder.name = (TextView) convertView.findViewById(R.id.item_tab_associations_name);
            holder.school = (TextView) convertView.findViewById(R.id.item_tab_associations_school);
            holder.desc = (TextView) convertView.findViewById(R.id.item_tab_associations_desc);
            holder.portrait = (ImageView) convertView.findViewById(R.id.item_tab_associations_head_photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Community item = mAssociations.get(i);

        holder.name.setText(item.getName());
        // Text sizes and colors are set again on every bind from FontSize levels and color
        // resources, so no row keeps stale styling.
        holder.name.setTextSize(FontSize.SIXTEEN.getLevel());
        holder.name.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));

        holder.desc.setText("简介：" + item.getDesc());
        holder.desc.setTextSize(FontSize.THIRTEEN.getLevel());
        holder.desc.setTextColor(mContext.getResources().getColor(R.color.normal_font_color));

        // The school name is read through getSchool, so every community needs a school object.
        holder.school.setText(item.getSchool().getName());
        holder.school.setTextSize(FontSize.TWELVE.getLevel());
        holder.school.setTextColor(mContext.getResources().getColor(R.color.font_color_light));

        // The portrait is rounded by GlideRoundTransform, with the loading image shown while
        // fetching and on failure.
        Glide.with(mContext)
                .load(item.getPortrait())
                .transform(new GlideRoundTransform(mContext, 8))
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.loading)
                .crossFade()
                .into(holder.portrait);

        return convertView;
    }

    /**
     * Replaces the whole list rather than merging it, then redraws every row.
     */
    public void onDateChange(List<Community> associations) {
        this.mAssociations = associations;
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView portrait;
        TextView name;
        TextView school;
        TextView desc;
    }
}
