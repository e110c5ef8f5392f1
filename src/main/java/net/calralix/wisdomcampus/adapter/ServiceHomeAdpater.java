/*
 * Turns a flat list of AppFunction entries into icon-and-title tiles for a grid, reusing recycled
 * tile views through a holder kept in each view's tag. An icon string that contains a known
 * keyword shows a bundled image, and any other non-empty string is loaded with Glide. With no icon
 * string, the tile falls back to the function's resource id, or to no image at all.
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
import net.calralix.wisdomcampus.model.service.AppFunction;

/**
 * 服务主页adapter
 */
public class ServiceHomeAdpater extends BaseAdapter {

    /**
     * Functions shown as tiles, held by reference and replaced whole by onDataChanged; it must not
     * be null, since getCount calls size on it.
     */
    private List<AppFunction> functions;
    private Context mContext;


    public ServiceHomeAdpater(Context context, List<AppFunction> functions) {
        this.mContext = context;
        this.functions = functions;
    }

    public void onDataChanged(List<AppFunction> functions) {
        this.functions = functions;
        this.notifyDataSetChanged();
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
        // The position doubles as the id, so ids shift when entries are inserted or removed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View v = null;
        if (convertView == null) {
            holder = new ViewHolder();

            v = LayoutInflater.from(mContext).inflate(R.layout.item_custom_gridview, null, false);

            holder.icon = (ImageView) v.findViewById(R.id.iv_item_custom_gridview);
            holder.title = (TextView) v.findViewById(R.id.tv_item_custom_gridview);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            v = convertView;
        }

        AppFunction appFunction = functions.get(position);
        holder.title.setText(appFunction.getName());
        // Cancels any Glide load still pending on the recycled view, so a late image from an
        // earlier position cannot overwrite this tile's icon.
        Glide.clear(holder.icon);


        // Keywords are checked in order and the first substring match wins, and "jlandcf.png" only
        // matches with its extension; for example, "icon_secondclazz.png" gets the dekt image.
        // Strings that match no keyword are loaded as URLs.
        if (appFunction.getIcon() != null && appFunction.getIcon().length() > 0) {

            if (appFunction.getIcon().indexOf("notice") > -1) {
                holder.icon.setImageResource(R.mipmap.service_notice);
            } else if (appFunction.getIcon().indexOf("guide") > -1) {
                holder.icon.setImageResource(R.mipmap.service_guide);
            } else if (appFunction.getIcon().indexOf("department") > -1) {
                holder.icon.setImageResource(R.mipmap.service_department);
            } else if (appFunction.getIcon().indexOf("signup") > -1) {
                holder.icon.setImageResource(R.mipmap.service_signup);
            } else if (appFunction.getIcon().indexOf("scoresearch") > -1) {
                holder.icon.setImageResource(R.mipmap.service_scoresearch);
            } else if (appFunction.getIcon().indexOf("booksearch") > -1) {
                holder.icon.setImageResource(R.mipmap.service_booksearch);
            } else if (appFunction.getIcon().indexOf("classroom") > -1) {
                holder.icon.setImageResource(R.mipmap.service_classroom);
            } else if (appFunction.getIcon().indexOf("more") > -1) {
                holder.icon.setImageResource(R.mipmap.service_more);
            } else if (appFunction.getIcon().indexOf("secondclazz") > -1) {
                holder.icon.setImageResource(R.mipmap.dekt);
            }else if (appFunction.getIcon().indexOf("jlandcf.png") > -1) {
                holder.icon.setImageResource(R.mipmap.jlandcf);
            }else {
                Glide.with(mContext).load(appFunction.getIcon()).fitCenter()
                        .placeholder(R.mipmap.loading)
                        .error(R.mipmap.loading)
                        .crossFade().into(holder.icon);
            }


        } else if (appFunction.getIconResource() != 0) {
            holder.icon.setImageResource(appFunction.getIconResource());
        } else {
            // Clearing the drawable stops a recycled view from showing the previous function's
            // icon when this function has none.
            holder.icon.setImageDrawable(null);
        }

        return v;
    }


    /**
     * Holds the icon and title views of one tile, stored as that tile view's tag.
     */
    class ViewHolder {
        ImageView icon;
        TextView title;
    }

}
