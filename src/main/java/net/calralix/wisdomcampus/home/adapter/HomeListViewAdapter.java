/*
 * Builds the rows of the home screen's function list. Each AppFunction supplies a name and an
 * icon, which Glide loads into the row. Its trigger string then decides which of two sub-lines
 * (viewTitle1 and viewTitle2) appear under the row. For a "lessontable" trigger those lines come
 * from the logged-in user's courses, found through CourseManager with a start time kept in shared
 * preferences. For "lostfind" they come from the item's own sub descriptions and add times. Rows
 * are recycled through a ViewHolder kept in the view's tag, so each branch sets the visibility of
 * both sub-lines itself.
 */
package net.calralix.wisdomcampus.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.course.Course;
import net.calralix.wisdomcampus.daomanager.CourseManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.service.AppFunction;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;

/**
 * 首页列表展示的适配器，用于生成Item视图
 */
public class HomeListViewAdapter extends BaseAdapter {

    private Context context;
    /**
     * Replaced as a whole by onDataChanged; getCount and getView call it without a null check, so
     * it must never be null.
     */
    private List<AppFunction> datas;

    public HomeListViewAdapter(Context context, List<AppFunction> data) {
        this.context = context;
        this.datas = data;
    }

    @Override
    public int getCount() {
        return this.datas.size();
    }

    @Override
    public Object getItem(int i) {
        return this.datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id names a different item after onDataChanged
        // reorders the list.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means there is nothing to recycle; otherwise the holder saved in the tag
        // skips the findViewById lookups.
        if (view == null) {
            // With a null root, the layout_* attributes on the item layout's root element are not
            // applied.
            view = LayoutInflater.from(context).inflate(R.layout.item_home_function, null, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        AppFunction data = this.datas.get(i);
        holder.tvName.setText(data.getName());
        Glide.with(context).load(data.getIcon()).fitCenter().placeholder(R.mipmap.loading).error(R.mipmap.loading)
                .crossFade().into(holder.ivIcon);

        // The checks run in order and the first substring match wins, so a trigger containing both
        // "lessontable" and "survey" takes this branch.
        if (data.getTrigge().contains("lessontable")) {
            User student = LoginCheck.getLoginedUser();
            // With no logged-in user there are no courses to show, so both sub-lines are hidden.
            if (student == null) {
                holder.viewTitle1.setVisibility(View.GONE);
                holder.viewTitle2.setVisibility(View.GONE);
            } else {
                // Each school has its own preferences file. For example, school id 12 reads key
                // "ST_TIME" from "FILE_START_TIME_12", and an empty string is passed on when the
                // key is missing.
                String startTime = SharedPreferenceUtils.getString(context,
                        "FILE_START_TIME_" + student.getSchoolId(),
                        "ST_TIME", "");

                List<Course> list = CourseManager.getInstance().queryHomeShow(student.getServiceId(), startTime);
                if (list != null && list.size() > 0) {
                    // The second line is hidden first so that a single course shows only one line;
                    // it is shown again only when a second course exists.
                    holder.viewTitle2.setVisibility(View.GONE);
                    // Only the first two courses are shown; any further ones are skipped.
                    for (int j = 0; j < list.size(); j++) {
                        Course course = list.get(j);
                        if (j == 0) {
                            holder.viewTitle1.setVisibility(View.VISIBLE);
                            // Course lines hide the time view because the text already carries the
                            // period.
                            holder.tvTime1.setVisibility(View.GONE);
                            // For period 3, name Math and room A101, this gives "第3节：Math[A101]".
                            String text1 = String.format("第%s节：%s[%s]", course.getPeriod(), course.getName(), course.getClassRoomName());
                            holder.tvDesc1.setText(text1);
                        } else if (j == 1) {
                            holder.viewTitle2.setVisibility(View.VISIBLE);
                            holder.tvTime2.setVisibility(View.GONE);
                            String text1 = String.format("第%s节：%s[%s]", course.getPeriod(), course.getName(), course.getClassRoomName());
                            holder.tvDesc2.setText(text1);
                        }
                    }
                } else {
                    // A null or empty result hides both lines, so no recycled row keeps another
                    // day's courses.
                    holder.viewTitle1.setVisibility(View.GONE);
                    holder.viewTitle2.setVisibility(View.GONE);
                }
            }
        } else if (data.getTrigge().contains("cloudnote")) {
            holder.viewTitle1.setVisibility(View.GONE);
            holder.viewTitle2.setVisibility(View.GONE);
        } else if (data.getTrigge().contains("lostfind")) {
            // A line appears only when its description is non-empty. Its add time is parsed with
            // the pattern "yyyy-MM-dd HH:mm:ss" and then shown through DateUtils.friendlyDate2.
            if (!StringUtils.isNullOrEmpty(data.getSubDesc1())) {
                holder.viewTitle1.setVisibility(View.VISIBLE);
                holder.tvDesc1.setText(data.getSubDesc1());
                holder.tvTime1.setVisibility(View.VISIBLE);
                holder.tvTime1.setText(DateUtils.friendlyDate2(DateUtils.stringtoDate(data.getSubAddTime1(),"yyyy-MM-dd HH:mm:ss")));
            } else {
                holder.viewTitle1.setVisibility(View.GONE);
            }

            // The same check as the first line, applied on its own, so the second line can show
            // while the first is hidden.
            if (!StringUtils.isNullOrEmpty(data.getSubDesc2())) {
                holder.viewTitle2.setVisibility(View.VISIBLE);
                holder.tvDesc2.setText(data.getSubDesc2());
                holder.tvTime2.setVisibility(View.VISIBLE);
                holder.tvTime2.setText(DateUtils.friendlyDate2(DateUtils.stringtoDate(data.getSubAddTime2(),"yyyy-MM-dd HH:mm:ss")));
            } else {
                holder.viewTitle2.setVisibility(View.GONE);
            }
        } else if (data.getTrigge().contains("survey")) {
            // These branches hide both lines explicitly; otherwise a recycled view could still
            // show another item's lines.
            holder.viewTitle1.setVisibility(View.GONE);
            holder.viewTitle2.setVisibility(View.GONE);
        } else {
            holder.viewTitle1.setVisibility(View.GONE);
            holder.viewTitle2.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * 数据刷新
     */
    public void onDataChanged(List<AppFunction> data) {
        // Keeps the caller's list itself, so later edits to that list reach the adapter too.
        datas = data;
        this.notifyDataSetChanged();
    }

    /**
     * 视图控件
     */
    class ViewHolder {
        private ImageView ivIcon;
        private TextView tvName;
        private RelativeLayout viewTitle1;
        private TextView tvTime1;
        private TextView tvDesc1;
        private RelativeLayout viewTitle2;
        private TextView tvTime2;
        private TextView tvDesc2;

        /**
         * Runs once per inflated view, and the fields are reused on every later bind of that view.
         */
        public ViewHolder(View view) {
            ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            viewTitle1 = (RelativeLayout) view.findViewById(R.id.view_title1);
            tvTime1 = (TextView) view.findViewById(R.id.tv_time1);
            tvDesc1 = (TextView) view.findViewById(R.id.tv_desc1);
            viewTitle2 = (RelativeLayout) view.findViewById(R.id.view_title2);
            tvTime2 = (TextView) view.findViewById(R.id.tv_time2);
            tvDesc2 = (TextView) view.findViewById(R.id.tv_desc2);

        }
    }
}
