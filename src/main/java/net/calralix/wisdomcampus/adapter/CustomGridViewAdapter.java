/*
 * Fills a grid with one cell per NotificationType, each showing the type's name and an icon. The
 * icon is loaded by Glide when the type has a non-empty icon URL, falls back to a local resource
 * id when it has none, and is cleared when neither is set.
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
import net.calralix.wisdomcampus.model.NotificationType;

public class CustomGridViewAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 需要展示的功能入口
     */
    private List<NotificationType> notiTypes;

    /**
     * Stores the list reference; getCount and getView read it live.
     */
    public CustomGridViewAdapter(Context mContext, List<NotificationType> notiTypes) {
        this.mContext = mContext;
        this.notiTypes = notiTypes;
    }

    @Override
    public int getCount() {
        return notiTypes.size();
    }

    @Override
    public Object getItem(int i) {
        return notiTypes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder = null;
        // Inflate and cache the two child views on first use; recycled cells read them back from
        // the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_custom_gridview, null, false);
            holder.icon = (ImageView) view.findViewById(R.id.iv_item_custom_gridview);
            holder.title = (TextView) view.findViewById(R.id.tv_item_custom_gridview);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        NotificationType type = notiTypes.get(i);
        holder.title.setText(type.getName());
        // A null or empty URL string both count as no remote icon.
        if (type.getIcon() != null && type.getIcon().length() > 0) {
            // fitCenter scales the image to fit inside the cell while keeping its aspect ratio.
            Glide.with(mContext).load(type.getIcon()).fitCenter().placeholder(R.mipmap.loading).error(R.mipmap.loading).crossFade().into(holder.icon);
        } else {
            // Cancels any Glide load still aimed at this recycled view, so a late download cannot
            // replace the local icon set next.
            Glide.clear(holder.icon);
            // Zero means no resource id was given.
            if (type.getIconResource() != 0) {
                holder.icon.setImageResource(type.getIconResource());
            } else {
                // Clears the image so a recycled cell does not keep a previous entry's icon.
                holder.icon.setImageDrawable(null);
            }
        }

        return view;
    }

    class ViewHolder {

        ImageView icon;

        TextView title;
    }
}
