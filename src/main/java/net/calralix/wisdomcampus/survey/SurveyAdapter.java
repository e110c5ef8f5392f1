/*
 * Feeds a list view from a list of Survey objects. It inflates item_survey once per recycled row
 * and caches the row's two text views in a ViewHolder tag. onDataChanged swaps in a new list and
 * redraws.
 */
package net.calralix.wisdomcampus.survey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.calralix.wisdomcampus.R;

/**
 * 调查问卷列表：问卷名称和发布时间
 */
public class SurveyAdapter extends BaseAdapter {

    private Context context;
    private List<Survey> surveys;

    /**
     * The list must be non-null, because getCount reads its size directly.
     */
    public SurveyAdapter(Context context, List<Survey> surveys) {
        this.context = context;
        this.surveys = surveys;
    }

    /**
     * Stores the passed reference, so later changes to that list show up on the next redraw.
     */
    public void onDataChanged(List<Survey> surveys) {
        this.surveys = surveys;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return surveys.size();
    }

    @Override
    public Object getItem(int position) {
        return surveys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_survey, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_survey_name);
            holder.time = (TextView) convertView.findViewById(R.id.tv_survey_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Survey survey = surveys.get(position);
        holder.name.setText(survey.getSurveyName());
        holder.time.setText(survey.getAddTime());
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView time;
    }
}
