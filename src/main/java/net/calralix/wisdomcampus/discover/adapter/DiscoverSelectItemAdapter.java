/*
 * Binds a list of TopicBean boards to rows showing a logo, title and subtitle. It reports two
 * kinds of taps through OnViewClickListener: a tap on the row and a tap on its detail text. Rows
 * are recycled through a ViewHolder kept in the view tag. Both click handlers use
 * OnMultiClickListener, so repeat taps within its delay are dropped.
 */
package net.calralix.wisdomcampus.discover.adapter;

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
import net.calralix.wisdomcampus.discover.model.TopicBean;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;

/**
 * 选择板块列表
 */
public class DiscoverSelectItemAdapter extends BaseAdapter {

    private Context context;
    private List<TopicBean> beans;
    /**
     * Optional; while it is null, taps do nothing.
     */
    private OnViewClickListener viewClickListener;

    public DiscoverSelectItemAdapter(Context context, List<TopicBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    public void setViewClickListener(OnViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    @Override
    public int getCount() {
        // A null list is shown as zero rows.
        return beans == null ? 0 : beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_discover_select, parent, false);
            holder = new ViewHolder();
            holder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_logo);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.tvDetail = (TextView) convertView.findViewById(R.id.tv_detail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TopicBean bean = beans.get(position);
        // Glide shows the placeholder image while the logo loads.
        Glide.with(context).load(bean.getLogoImage()).placeholder(R.mipmap.bga_pp_ic_holder_light).into(holder.ivLogo);
        holder.tvName.setText(bean.getTitle());
        holder.tvDesc.setText(bean.getSubTitle());
        // Listeners are created again on every bind, so the captured position matches the row's
        // current item. Each new listener also starts with a fresh repeat-tap timer.
        convertView.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (viewClickListener != null) {
                    viewClickListener.onItemClick(v, position);
                }
            }
        });
        holder.tvDetail.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (viewClickListener != null) {
                    viewClickListener.onDetailClick(v, position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView ivLogo;
        TextView tvName;
        TextView tvDesc;
        TextView tvDetail;
    }

    /**
     * Callbacks for the two tap targets; both receive the tapped view and the list position.
     */
    public interface OnViewClickListener {
        void onItemClick(View view, int position);

        void onDetailClick(View view, int position);
    }
}
