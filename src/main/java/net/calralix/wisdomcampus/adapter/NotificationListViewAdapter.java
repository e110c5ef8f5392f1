/*
 * Binds a list of notifications into rows that show a title, a summary, a friendly add time and an
 * unread marker. getView reuses rows through a ViewHolder kept in the view tag, sets fixed text
 * sizes and colours on each bind, and hides the marker when a notification's status is 131.
 * onDateChange swaps in a new list and redraws.
 */
package net.calralix.wisdomcampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.enumerate.FontSize;
import net.calralix.wisdomcampus.model.service.NotiContent;
import net.calralix.wisdomcampus.utils.DateUtils;

public class NotificationListViewAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference; onDateChange replaces it.
     */
    private List<NotiContent> mNotifications;

    public NotificationListViewAdapter(Context mContext, List<NotiContent> mNotifications) {
        this.mContext = mContext;
        this.mNotifications = mNotifications;
    }

    @Override
    public int getCount() {
        return mNotifications.size();
    }

    @Override
    public Object getItem(int i) {
        return mNotifications.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // With a null parent, the layout root's size attributes are not turned into layout
            // params when the row is inflated.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_noti_list, null, false);

            holder.title = view.findViewById(R.id.tv_noti_list_title);
            holder.content = view.findViewById(R.id.tv_noti_list_content);
            holder.time = view.findViewById(R.id.tv_noti_list_time);
            holder.isRead = view.findViewById(R.id.tv_noti_list_unread);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        NotiContent notification = mNotifications.get(i);

        // Sizes and colours are set on every bind, so a recycled row always ends up with the same
        // styling.
        holder.title.setTextSize(FontSize.SIXTEEN.getLevel());
        holder.content.setTextSize(FontSize.FIFTEEN.getLevel());
        holder.time.setTextSize(FontSize.FIFTEEN.getLevel());

        holder.title.setTextColor(mContext.getResources().getColor(R.color.black));
        holder.content.setTextColor(mContext.getResources().getColor(R.color.black_overlay));
        holder.time.setTextColor(mContext.getResources().getColor(R.color.black_overlay));

        holder.title.setText(notification.getTitle());
        holder.content.setText(notification.getSummary());
        // addTime has to match "yyyy-MM-dd HH:mm:ss" to parse before FriendlyDate formats it.
        holder.time.setText(DateUtils.FriendlyDate(DateUtils.stringtoDate(notification.getAddTime(), "yyyy-MM-dd HH:mm:ss")));
        // Only status 131 hides the marker and every other status shows it; setting visibility in
        // both branches stops a recycled row from keeping the previous row's state.
        if (notification.getStatus() == 131) {
            holder.isRead.setVisibility(View.GONE);
        } else {
            holder.isRead.setVisibility(View.VISIBLE);
        }


        return view;
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    public void onDateChange(List<NotiContent> mNotifications) {
        this.mNotifications = mNotifications;
        this.notifyDataSetChanged();
    }

    class ViewHolder {
        TextView title;
        TextView content;
        TextView time;
        ImageView isRead;
    }
}
