/*
 * Concrete timetable for Course objects: Course.day 1-7 maps to columns 0-6, Course.period maps to
 * rows, and each course is drawn as one block spanning spanNum sections. The constructor sets the
 * day labels, which already triggers a first build, and updateCourseViews hands a new list to the
 * base class. Only course clicks are forwarded, through an optional listener, while empty-cell
 * clicks and long presses do nothing.
 */
package net.calralix.wisdomcampus.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.calralix.wisdomcampus.R;

/**
 * 周一到周日的课程表，点击课程时回调 OnCourseItemClickListener（节次、星期几、课程名）
 */
public class CourseTableView extends CourseTableLayout<Course> {

    private static final String[] DAY_LABELS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    /**
     * The background is chosen by column with day % 6, so Sunday (column 6) reuses Monday's blue.
     */
    private static final int[] BG_COURSE = new int[]{R.drawable.bg_course_table_blue_selector,
            R.drawable.bg_course_table_green_selector,
            R.drawable.bg_course_table_green_yellow_selector,
            R.drawable.bg_course_table_orange_selector,
            R.drawable.bg_course_table_purple_selector,
            R.drawable.bg_course_table_red_selector};

    private OnCourseItemClickListener onCourseItemClickListener;

    public CourseTableView(Context context) {
        this(context, null);
    }

    public CourseTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Triggers the first rebuild before layout, so it uses the screen width.
        setDayLabels(DAY_LABELS);
    }

    public void setOnCourseItemClickListener(OnCourseItemClickListener onCourseItemClickListener) {
        this.onCourseItemClickListener = onCourseItemClickListener;
    }

    /**
     * 显示这些课程
     */
    public void updateCourseViews(List<Course> courses) {
        setData(courses);
    }

    @Override
    protected boolean[] compareToCourse(Course bean, int day, int num) {
        boolean[] condition = {false, false};
        // Trace for day 3, period 5, spanNum 2: it matches column 2. Row 4 is the start; row 5 is
        // a continuation because 5 < 6 and 7 > 6; row 6 fails because 7 > 7 is false. A spanNum of
        // 0 or 1 marks only the start.
        if (bean.getDay() == day + 1) {
            if (bean.getPeriod() == num + 1) {
                condition[0] = true;
            } else if (bean.getPeriod() < num + 1 && bean.getPeriod() + bean.getSpanNum() > num + 1) {
                condition[0] = true;
                condition[1] = true;
            }
        }
        return condition;
    }

    @Override
    protected void showFirstTextView(TextView firstTextView) {
    }

    @Override
    protected void customDayText(TextView dayText, int current, String label) {
        dayText.setText(label);
    }

    @Override
    protected void showCourse(TextView course, Course bean, int day, int number, int pad, int width, int height) {
        // A null classroom leaves the second line empty.
        course.setText(bean.getName() + "\n" + (bean.getClassRoomName() == null ? "" : bean.getClassRoomName()));
        course.setBackgroundResource(BG_COURSE[day % BG_COURSE.length]);
        // The height covers the whole span; for example, spanNum 3 with a 154-pixel section gives
        // 462. max(1, ...) keeps a course with spanNum 0 one section tall.
        course.setLayoutParams(new ViewGroup.LayoutParams(width, height * Math.max(1, bean.getSpanNum())));
    }

    @Override
    protected void onClickEmptyCourse(TextView emptyCourse, int day, int number) {
    }

    @Override
    protected void onClickCourse(TextView course, Course bean, int day, int number, int position) {
        if (onCourseItemClickListener != null) {
            // Sends the course's own 1-based period and day, not the 0-based row and column passed
            // to this method.
            onCourseItemClickListener.onCourseItemClick(course, bean.getPeriod(), bean.getDay(), bean.getName());
        }
    }

    @Override
    protected void onLongClickCourse(TextView course, Course bean, int day, int number, int position) {
    }

    /**
     * 课程点击：position 为开始节次，day 为星期几（1-7）
     */
    public interface OnCourseItemClickListener {
        void onCourseItemClick(TextView textView, int position, int day, String courseName);
    }
}
