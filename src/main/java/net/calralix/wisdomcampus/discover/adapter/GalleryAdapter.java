/*
 * Serves cover images for a list of TopicBean objects, one bean per position, with the position
 * doubling as the item id. getView inflates item_discover_gallery only when no recycled view is
 * passed in and keeps its ImageView in a ViewHolder stored as the view's tag. The same ViewHolder
 * is reused on later calls, and each call loads the cover through Glide with a placeholder.
 */
package net.calralix.wisdomcampus.discover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.discover.model.TopicBean;

public class GalleryAdapter {
    private Context mContext;
    private LayoutInflater mInflater;

    private List<TopicBean> topicBeans;


    public GalleryAdapter(Context context,List<TopicBean> Beans) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The list is kept by reference, so changes the caller makes to it show up in later counts
        // and views.
        topicBeans = Beans;
    }

    public int getCount() {
        return topicBeans.size();
    }

    public Object getItem(int position) {
        return topicBeans.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null)
        {

            holder = new ViewHolder();
            // Inflated with attachToRoot false, so the parent supplies layout parameters but the
            // view is returned unattached.
            convertView = mInflater.inflate(R.layout.item_discover_gallery,
                    parent, false);
            holder.mImg = (ImageView) convertView
                    .findViewById(R.id.image);
            convertView.setTag(holder);
        } else
        {

            holder = (ViewHolder) convertView.getTag();
        }
        // The placeholder shows while the cover loads and replaces an image left over from a
        // recycled row.
        Glide.with(mContext)
                .load(topicBeans.get(position).getCoverImage())
                .placeholder(R.mipmap.bga_pp_ic_holder_light)
                .into(holder.mImg);
        return convertView;
    }

    /**
     * Caches the ImageView so rebinding a recycled view skips findViewById.
     */
    class ViewHolder {
        ImageView mImg;
    }
}
