/*
 * Shows each week string in a list item: the week number is set in a larger size between smaller
 * prefix and suffix text. The item that equals the current week gets an extra line and a different
 * background.
 */
package net.calralix.wisdomcampus.course.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.utils.TextParser;

public class WeekSelectAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private Context context;
    /**
     * Current week number. convert compares it with each item as text to decide which row is
     * highlighted.
     */
    private int week;

    public WeekSelectAdapter(@Nullable List<String> data, Context context, int week) {

        super(R.layout.item_course_week_select, data);
        this.context = context;
        this.week = week;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextParser textParser = new TextParser();
        textParser.append("第 ", 12, context.getResources().getColor(R.color.normal_font_color));
        textParser.append(item, 16, context.getResources().getColor(R.color.normal_font_color));
        textParser.append(" 周", 12, context.getResources().getColor(R.color.normal_font_color));

        // Matches only when item is exactly the decimal text of week: week 5 matches "5" but not
        // "05". Both branches set a background because a recycled view would otherwise keep the
        // previous one.
        if ((week+"").equals(item)) {
            textParser.append("\n本周", 12, context.getResources().getColor(R.color.normal_font_color));
            helper.getView(R.id.tv_name).setBackground(context.getResources().getDrawable(R.drawable.listview_item_bg));
        } else {
            helper.getView(R.id.tv_name).setBackground(context.getResources().getDrawable(R.drawable.item_course_week_select_bg));
        }

        textParser.parse((TextView)helper.getView(R.id.tv_name));
    }

}
