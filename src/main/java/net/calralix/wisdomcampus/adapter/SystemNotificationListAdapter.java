/*
 * Binds system notifications into rows showing a title, a summary, a relative time and an unread
 * badge. Rows are recycled through a holder kept in the view tag, and fonts, colours and texts are
 * applied again on every bind.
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

public class SystemNotificationListAdapter extends BaseAdapter {

    private Context mContext;
    private List<NotiContent> mNotifications;

    public SystemNotificationListAdapter(Context mContext,List<NotiContent> mNotifications) {
        this.mContext = mContext;
        this.mNotifications = mNotifications;
    }

    @Override
    public int getCount() {
        return mNotifications.size();
    }

    @Override
    public Object getItem(int position) {
        return mNotifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they shift when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null){
            viewHolder = new ViewHolder();
            // With a null root, the inflater builds no layout params for the row's root element,
            // so the list uses its own defaults for it.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_noti_list,null,false);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_noti_list_title);
            viewHolder.content = (TextView) convertView.findViewById(R.id.tv_noti_list_content);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_noti_list_time);
            viewHolder.isRead = (ImageView) convertView.findViewById(R.id.tv_noti_list_unread);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Its add time must be in yyyy-MM-dd HH:mm:ss form for the parse below, which feeds
        // DateUtils.FriendlyDate.
        NotiContent notiContent = mNotifications.get(position);
        //设置字体大小
        viewHolder.title.setTextSize(FontSize.SIXTEEN.getLevel());
        viewHolder.content.setTextSize(FontSize.FIFTEEN.getLevel());
        viewHolder.time.setTextSize(FontSize.FIFTEEN.getLevel());
        //设置字体颜色
        viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.black));
        viewHolder.content.setTextColor(mContext.getResources().getColor(R.color.black_overlay));
        viewHolder.time.setTextColor(mContext.getResources().getColor(R.color.black_overlay));
        //设置消息标题和摘要
        viewHolder.title.setText(notiContent.getTitle());
        viewHolder.content.setText(notiContent.getSummary());
        //设置时间
        viewHolder.time.setText(DateUtils.FriendlyDate(
                DateUtils.stringtoDate(notiContent.getAddTime(), "yyyy-MM-dd HH:mm:ss")
        ));
        // Only a read status of exactly 1 hides the badge; any other value, including 0, shows it.
        if (notiContent.getReadStatus() == 1) {
            //是已读的，隐藏未读标志
            viewHolder.isRead.setVisibility(View.GONE);
        }else {
            //未读，显示未读标志
            viewHolder.isRead.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Swaps in the given list and notifies so the visible rows rebind against it.
     */
    public void onDateChange(List<NotiContent> datas){
        this.mNotifications = datas;
        notifyDataSetChanged();
    }

    /**
     * A plain holder filled field by field in getView; isRead is the unread badge image.
     */
    class ViewHolder{
        TextView title,time,content;
        ImageView isRead;
    }
}
