/*
 * Renders a seven-column weekly course grid on top of CourseTableLayout and handles its clicks.
 * initData must run first: it stores the activity, works out the Monday-to-Sunday dates of the
 * requested week for the column labels and the month label, and records each column's weekday in
 * days. compareToCourse then uses days to place a Course by day, period and span. Taps on empty
 * cells open CourseAddActivity with the day and period, and taps on a course show its details in a
 * dialog. A confirmed long press deletes the course, reloads the current week from CourseManager
 * and notifies CourseService.
 */
package net.calralix.wisdomcampus.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.callback.ConfigText;
import com.mylhyl.circledialog.params.ButtonParams;
import com.mylhyl.circledialog.params.TextParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.CourseManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.service.CourseService;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;

public class CourseTableLayoutImpl extends CourseTableLayout<Course> {
    //月份，此处月份是从1-12月份
    private int mCurrentMonth;
    private int mNextMonth;

    private FragmentActivity activity;

    private PromptDialog promptDialog;

    /**
     * 颜色数组，按列序号从中选取颜色
     */
    private int[] BG_COURSE = new int[]{R.drawable.bg_course_table_blue_selector,
            R.drawable.bg_course_table_green_selector,
            R.drawable.bg_course_table_green_yellow_selector,
            R.drawable.bg_course_table_orange_selector,
            R.drawable.bg_course_table_purple_selector,
            R.drawable.bg_course_table_red_selector,};


    /**
     * 七天各列对应的星期几（0为周日）
     */
    private static final int TOTAL_DAY = 7;
    /**
     * compareToCourse and onClickEmptyCourse read this array and map its Sunday 0 to the courses'
     * 7.
     */
    private int days[] = new int[TOTAL_DAY];

    /**
     * Gates the today highlight in customDayText, so weeks other than the current one show no
     * highlighted column.
     */
    private boolean currentWeekFlag = true;

    public CourseTableLayoutImpl(Context context) {
        super(context);
    }

    public CourseTableLayoutImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * 初始化界面相关
     *
     * @param week     当前周数
     * @param startDay 开学日期
     */
    public void initData(FragmentActivity activity, int week, String startDay, boolean currentWeekFlag) {
        // Every click handler needs activity for dialogs and startActivity, so initData has to run
        // before the user can tap the grid.
        this.activity = activity;
        promptDialog = new PromptDialog(activity);
        // 这里设置默认的布局
        setIsShowDefault(true);

        this.currentWeekFlag = currentWeekFlag;
        Calendar instance = DateUtils.getCourseDayLabel(week, startDay);
        // Calendar.MONTH is zero-based, hence the +1; the month comes from the date DateUtils
        // returns, before the walk back to Monday.
        mCurrentMonth = instance.get(Calendar.MONTH) + 1;
        mNextMonth = mCurrentMonth + 1;
        int weekFromDDay = instance.get(Calendar.DAY_OF_WEEK);//这里以周日为 0
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7; after the decrement and the Sunday fix,
        // Monday is 1 and Sunday is 7, so Thursday's 5 becomes 4.
        weekFromDDay--;
        if (weekFromDDay == 0) {
            weekFromDDay = 7; //将周日转为7
        }

        final int total = TOTAL_DAY;
        String[] dayLabels = new String[total];
        for (int i = 0; i < dayLabels.length; i++) {
            // For Thursday (4) the first step adds -3 days, and for Sunday (7) it adds -6; both
            // land on Monday.
            if (i == 0) {
                // 回到本周一
                instance.add(Calendar.DATE, i + 1 - weekFromDDay);
            } else {
                // 下一天——这样获取能保证日期的正确性
                instance.add(Calendar.DATE, 1);
            }
            int currentDay = instance.get(Calendar.DATE); //返回月份中的某一天
            int day = instance.get(Calendar.DAY_OF_WEEK);
            day--; //day值为0-周日 1-周一
            dayLabels[i] = String.valueOf(currentDay + "日" + "\n" + DateUtils.getWeekStr(day));
            // days keeps the Sunday-0 value per column, so it ends as 1,2,3,4,5,6,0 for Monday
            // through Sunday.
            days[i] = day;
        }
        setDayLabels(dayLabels);
    }

    @Override
    protected boolean[] compareToCourse(Course bean, int day, int num) {
        // condition[0] says the cell lies within the course, and condition[1] that it is a
        // continuation row below the first; both false means the course does not cover the cell.
        boolean condition[] = {false, false};
        int d = days[day];
        // Sunday is 0 in days but 7 in courses, so it is converted before comparing.
        if (d == 0) d = 7;
        if (bean.getDay() == d) {
            // num is the zero-based row and periods are one-based: a course at period 3 spanning 2
            // gives (true,false) at num 2, (true,true) at num 3 since 3 < 4 and 5 > 4, and nothing
            // at num 4 since 5 > 5 fails.
            if (bean.getPeriod() == num + 1) {//第一行课
                condition[0] = true;
                condition[1] = false;
            } else if (bean.getPeriod() < (num + 1) && (bean.getPeriod() + bean.getSpanNum()) > (num + 1)) {//不是第一行的课，背景色一样不是文字色
                condition[0] = true;
                condition[1] = true;
            }
        }

        return condition;
    }

    @Override
    protected void showFirstTextView(TextView firstTextView) {
        firstTextView.setText(mCurrentMonth + "月");
        firstTextView.setTextColor(getResources().getColor(R.color.font_color_light));
    }

    @Override
    protected void customDayText(TextView dayText, int current, String label) {
        //mark 显示当前天数，列序号0为周一
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        if (currentDay == 0) {
            currentDay = 7;
        }
        currentDay--;
        //当前周
        if (current == currentDay && currentWeekFlag) {
            dayText.setBackgroundResource(R.drawable.bg_day_selector_table_shape);
        } else {
            dayText.setBackgroundResource(mDayTableBgRes);
        }
        dayText.setText(label);
    }


    @Override
    protected void showCourse(TextView course, Course bean, int day, int number, int pad, int width, int height) {
        //mark 填入课程
        course.setText(bean.getDes());
        // Colours cycle over the six drawables by column, so Sunday (column 6) gets the same blue
        // as Monday.
        course.setBackgroundResource(BG_COURSE[day % BG_COURSE.length]);
        // The view is sized to cover all its periods: a height of 100 with span 2 gives 200.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height * bean.getSpanNum());
        course.setLayoutParams(params);
    }

    @Override
    protected void onClickEmptyCourse(TextView emptyCourse, int day, int number) {
        //mark 空白课程被点击会跳到课程页面
        Intent intent = new Intent(mContext, CourseAddActivity.class);
        //将被选中的框的周几和第几节课传到课程页面
        intent.putExtra("GET_DAY", days[day] == 0 ? 7 : days[day]);
        // number is passed on unchanged, while the day is converted to the 1-to-7 convention with
        // Sunday as 7.
        intent.putExtra("GET_PERIOD", number);
        activity.startActivity(intent);
    }

    @Override
    protected void onClickCourse(TextView course,final Course bean, int day, int number, int position) {
        // The end period is inclusive: period 3 with span 2 reads 3 - 4.
        StringBuilder content = new StringBuilder();
        content.append("课名：").append(bean.getName()).append("\n")
                .append("教室：").append(bean.getClassRoomName()).append("\n")
                .append("节数：第 ").append(bean.getPeriod()).append(" - ")
                .append((bean.getPeriod() + bean.getSpanNum() - 1))
                .append(" 节").append("\n")
                .append("教师：").append(bean.getTeacher());
        new CircleDialog.Builder(activity)
                .setWidth(0.7f)
                .setText(content.toString())
                .configText(new ConfigText() {
                    @Override
                    public void onConfig(TextParams params) {
                        params.gravity = Gravity.START;
                        params.padding = new int[]{50, 50, 50, 50};
                    }
                })
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .show();
    }

    @Override
    protected void onLongClickCourse(TextView course,final Course bean, final int day, final int number, final int position) {

        // The dialog cannot be dismissed by back or by touching outside, so only Delete or Cancel
        // closes it.
        new CircleDialog.Builder(activity)
                .setWidth(0.7f)
                .setText("确定要删除课程？")
                .setPositive("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CourseManager.getInstance().delete(bean);

                        // Without a logged-in user, serviceId stays empty and no start date is
                        // read, so the reload falls back to week 1 with parity 0.
                        String serviceId = "";
                        User user = LoginCheck.getLoginedUser();
                        if (user != null) {
                            serviceId = user.getServiceId();
                        }
                        int currentWeek = 1;
                        int current = 0;
                        String startTimeStr = user == null ? "" : SharedPreferenceUtils.getString(mContext, "FILE_START_TIME_" + user.getSchoolId(), "ST_TIME", "");
                        // A stored start date sets the week and its parity: week 5 gives 1, week 6
                        // gives 2.
                        if (!StringUtils.isNullOrEmpty(startTimeStr)) {
                            currentWeek = DateUtils.calWeeks(startTimeStr);
                            current = currentWeek % 2 == 0 ? 2 : 1;
                        }
                        // The table is refilled from storage for the current week rather than
                        // edited in place, which drops the deleted course from the grid.
                        List<Course> list = CourseManager.getInstance().queryByWeek(serviceId, currentWeek, 0, current);
                        CourseTableLayoutImpl.this.setData(list);

                        // Only the deleted course is sent to CourseService, with remind code 2,
                        // the same code the settings screen sends with the full list before
                        // restarting reminders.
                        List<Course> courseList = new ArrayList<>();
                        courseList.add(bean);
                        Intent addIntent = new Intent(mContext, CourseService.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("CourseService.COURSE_LIST", (Serializable) courseList);
                        addIntent.putExtra("CourseService.STR_COURSE_REMIND", 2);
                        addIntent.putExtras(bundle);
                        mContext.startService(addIntent);
                    }
                })
                .configPositive(new ConfigButton() {
                    @Override
                    public void onConfig(ButtonParams params) {
                        params.textColor = Color.RED;
                    }
                })
                .setNegative("取消", null)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show();
    }

}
