/*
 * Adapts a list of AppFunction entries to GridView cells, each showing the function name and an
 * icon loaded by Glide from its URL. Cells are recycled through a ViewHolder kept in the view's
 * tag.
 */
package net.calralix.wisdomcampus.home.adapter;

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
 * GridView适配器
 */

public class HomeGridViewAdapter extends BaseAdapter{

    private Context mContext;

    private List<AppFunction> functions;

    public HomeGridViewAdapter(Context mContext, List<AppFunction> functions) {
        this.mContext = mContext;
        this.functions = functions;
    }


    /**
     * Replaces the list reference and asks the grid to redraw.
     */
    public void onDataChanged(List<AppFunction> functions) {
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
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    /**
     * Holds the two child views so recycled cells skip findViewById.
     */
    class ViewHolder{
        ImageView icon;
        TextView title;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder = new ViewHolder();
            // Inflating with a null parent means layout parameters on the cell's root view are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_grid, null, false);
            holder.icon = convertView.findViewById(R.id.iv_item_custom_gridview);
            holder.title = convertView.findViewById(R.id.tv_item_custom_gridview);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        AppFunction function = functions.get(position);

        holder.title.setText(function.getName());
        // icon
        if (function.getIcon() != null && function.getIcon().length() > 0) {
            Glide.with(mContext).load(function.getIcon()).fitCenter().placeholder(R.mipmap.loading).error(R.mipmap.loading).crossFade().into(holder.icon);
        } else {
            // Cancels any earlier request on this recycled view and blanks the image, so a cell
            // without an icon does not show the icon of the item it last displayed.
            Glide.clear(holder.icon);
            holder.icon.setImageDrawable(null);
        }

        return convertView;
    }
}
