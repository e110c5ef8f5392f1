/*
 * Lists the activities the user took part in, each row showing a title, a start time formatted by
 * DateUtils and the credit earned, using the item_second_clazz_item layout. The list can be
 * replaced through onDataChanged, which also refreshes the view. Rows reuse their views through a
 * ViewHolder kept as the tag.
 */
package net.calralix.wisdomcampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.community.CommunityActivity;
import net.calralix.wisdomcampus.utils.DateUtils;

/**
 * 第二课堂：我参加的活动
 */
public class SecondClazzActivityAdapter extends BaseAdapter {

    private List<CommunityActivity> datas;
    private Context context;

    public SecondClazzActivityAdapter(List<CommunityActivity> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    /**
     * Swaps the list reference and redraws. The new list must be non-null because getCount calls
     * size() on it.
     */
    public void onDataChanged(List<CommunityActivity> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflation and view lookup happen only for a new row; a recycled row reads its holder
            // back from the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_second_clazz_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.score = (TextView) convertView.findViewById(R.id.score);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommunityActivity activity = datas.get(position);
        holder.title.setText(activity.getTitle());
        // Every ".0" in the start time is removed before parsing with pattern yyyy-MM-dd HH:mm:ss,
        // so a value of the form yyyy-MM-dd HH:mm:ss.0 parses. The parsed date is then formatted
        // by DateUtils.FriendlyDate.
        holder.time.setText(DateUtils.FriendlyDate(DateUtils.stringtoDate(activity.getStart_time().replace(".0", ""), "yyyy-MM-dd HH:mm:ss")));
        // The credit follows the fixed prefix, so a score of 2 shows 获得学分：2.
        holder.score.setText("获得学分：" + activity.getScore());
        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView time;
        TextView score;
    }
}
