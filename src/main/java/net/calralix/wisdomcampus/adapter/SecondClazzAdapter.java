/*
 * Shows a list that mixes summary rows with activity rows. getItemViewType sorts each model by its
 * type field. getView inflates a different layout and holder for each kind, then fills in either
 * num and sum or the activity's title, start time and earned credit.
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
import net.calralix.wisdomcampus.model.community.SecondClazzModel;
import net.calralix.wisdomcampus.utils.DateUtils;

public class SecondClazzAdapter extends BaseAdapter {

    private Context context;
    private List<SecondClazzModel> datas;

    /**
     * Holder for summary rows, view type 1.
     */
    class ViewHolderSum {
        TextView num;
        TextView sum;

        public ViewHolderSum(TextView num, TextView sum) {
            this.num = num;
            this.sum = sum;
        }
    }

    /**
     * Holder for activity rows, which covers every type other than 1.
     */
    class ViewHolderItem {
        TextView title;
        TextView time;
        TextView score;

        public ViewHolderItem(TextView title, TextView time, TextView score) {
            this.title = title;
            this.time = time;
            this.score = score;
        }
    }

    public SecondClazzAdapter(List<SecondClazzModel> datas, Context context) {
        this.datas = datas;
        this.context = context;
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
    public int getViewTypeCount() {
        // ListView requires each returned view type to be below this count; the types used are 1
        // and 2, so 3 covers them and 0 is never returned.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 maps to the summary row, and any other value, such as 0 or 5, maps to activity
        // row type 2.
        int p = datas.get(position).getType();
        if (p == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view = convertView;
        ViewHolderSum holderSum = null;
        ViewHolderItem holderItem = null;
        // ListView only hands back a convertView of the same view type as this position, so the
        // tag cast below matches the holder made for that layout.
        if (view == null) {
            if (type == 1) {
                view = LayoutInflater.from(context).inflate(R.layout.item_second_clazz_sum, null, false);

                holderSum = new ViewHolderSum((TextView) view.findViewById(R.id.num_value), (TextView) view.findViewById(R.id.sum_value));
                view.setTag(holderSum);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.item_second_clazz_item, null, false);

                holderItem = new ViewHolderItem((TextView) view.findViewById(R.id.title), (TextView) view.findViewById(R.id.time), (TextView) view.findViewById(R.id.score));
                view.setTag(holderItem);
            }
        } else {
            if (type == 1) {
                holderSum = (ViewHolderSum) view.getTag();
            } else {
                holderItem = (ViewHolderItem) view.getTag();
            }
        }
        // Exactly one holder is non-null at this point, chosen by type.
        SecondClazzModel model = datas.get(position);
        if (type == 1) {
            holderSum.num.setText(model.getNum());
            holderSum.sum.setText(model.getSum());
        } else {
            holderItem.title.setText(model.getActivities().getTitle());
            // Every ".0" is removed from start_time, so a value ending "HH:mm:ss.0" fits the
            // "yyyy-MM-dd HH:mm:ss" pattern.
            holderItem.time.setText(DateUtils.FriendlyDate(DateUtils.stringtoDate(model.getActivities().getStart_time().replace(".0", ""), "yyyy-MM-dd HH:mm:ss")));
            // The label before the score reads "credits earned:".
            holderItem.score.setText("获得学分：" + model.getActivities().getScore());
        }

        return view;
    }
}
