/*
 * Lists the credit rewards the user received, showing the reward description as the title, a
 * formatted add time and the credit earned. It uses the same row layout as
 * SecondClazzActivityAdapter. onDataChanged replaces the list and refreshes, and rows reuse views
 * through a tagged ViewHolder.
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
import net.calralix.wisdomcampus.model.community.SocietyActivityScore;
import net.calralix.wisdomcampus.utils.DateUtils;

/**
 * 第二课堂：我的获奖加分
 */
public class SecondClazzRewardAdapter extends BaseAdapter {

    private List<SocietyActivityScore> datas;
    private Context context;

    public SecondClazzRewardAdapter(List<SocietyActivityScore> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    /**
     * Swaps the list reference and redraws. A null list would fail in getCount, which calls size()
     * without checking.
     */
    public void onDataChanged(List<SocietyActivityScore> datas) {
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
            // New rows are inflated and their three views cached; recycled rows reuse the cached
            // views.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_second_clazz_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.score = (TextView) convertView.findViewById(R.id.score);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SocietyActivityScore score = datas.get(position);
        // The reward's description fills the title slot of the shared layout.
        holder.title.setText(score.getDescription());
        // Unlike the activity list, the add time is parsed as given, with no ".0" stripping, so it
        // must already match yyyy-MM-dd HH:mm:ss before being formatted by DateUtils.FriendlyDate.
        holder.time.setText(DateUtils.FriendlyDate(DateUtils.stringtoDate(score.getAddTime(), "yyyy-MM-dd HH:mm:ss")));
        // A score of 3 shows 获得学分：3.
        holder.score.setText("获得学分：" + score.getScore());
        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView time;
        TextView score;
    }
}
