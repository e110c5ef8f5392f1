/*
 * Turns a list of AppFunction entries into grid cells, each holding an icon and a title. Cells are
 * recycled through a ViewHolder kept in the view tag. The icon comes from the network when the
 * entry has a non-empty icon address, and otherwise from the entry's local resource id.
 * onDataChanged swaps the whole list and redraws the grid.
 */
package net.calralix.wisdomcampus.market2.adapter;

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
import net.calralix.wisdomcampus.model.service.AppFunction;

/**
 * item_market2_grid_container的Adapter
 * */

public class Market2ListItemGridViewAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference. getCount calls size() on it, so it must be non-null.
     */
    private List<AppFunction> functions;

    public Market2ListItemGridViewAdapter(Context mContext, List<AppFunction> functions) {
        this.mContext = mContext;
        this.functions = functions;
    }

    /**
     * 刷新Adapter的数据
     * */
    public void onDataChanged(List<AppFunction> functions){
        this.functions = functions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return functions.size();
    }

    @Override
    public Object getItem(int position) {
        return functions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not anything taken from the AppFunction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder ;
        // Inflation and the two findViewById calls happen only for a fresh view. A recycled view
        // hands back its cached holder from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_market2_grid_container, null,false);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_item_custom_gridview);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_item_custom_gridview);
            convertView.setTag(viewHolder); // 设置到view中
        } else {
            // 否则的话，从view中取出viewHolder
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AppFunction app = functions.get(position);

        viewHolder.title.setText(app.getName());
        //设置图标
        //有图标地址时加载网络图片，否则使用本地资源
        if(app.getIcon() != null && app.getIcon().length() > 0) {
            // The loading drawable serves as both placeholder and error image, so a failed load
            // looks the same as one still in progress.
            Glide.with(mContext)
                    .load(app.getIcon())
                    .fitCenter()
                    .placeholder(R.mipmap.loading)
                    .error(R.mipmap.loading)
                    .crossFade()
                    .into(viewHolder.icon);
        }else{
            //设置图标
            Glide.clear(viewHolder.icon);
            // Glide.clear runs first so that a network load still pending for this recycled
            // ImageView cannot later overwrite the local icon.
            viewHolder.icon.setImageResource(app.getIconResource());
        }
        return convertView;
    }
    class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
