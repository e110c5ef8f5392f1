/*
 * Exercises the timetable screen: importing the class timetable, the courses shown per week,
 * adding a course from an empty cell, and the class reminder alarms with their notification. The
 * public static helpers openTimetable and importTimetable, and selectWeek, table and cell, are
 * shared with TimetableRulesTest. cell finds a grid cell by its column and its top margin, so it
 * depends on the table layout built by the screen. Alarms are read from the shadow AlarmManager,
 * and course() pulls the Course each alarm carries.
 */
package net.calralix.wisdomcampus.campus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.course.Course;
import net.calralix.wisdomcampus.course.Course2Activity;
import net.calralix.wisdomcampus.course.CourseAddActivity;
import net.calralix.wisdomcampus.daomanager.CourseManager;
import net.calralix.wisdomcampus.home.Ui;
import net.calralix.wisdomcampus.service.CourseService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** The timetable (home → 课程表): import, add a course, the week view, the class reminder. */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {

    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
        assertTrue(AppDriver.login("13800000001", "123456"));
    }

    /** Home → 课程表, with the term start loaded. */
    public static Course2Activity openTimetable() {
        Main2Activity main = Ui.main(1);
        Ui.clickItem((AdapterView<?>) main.findViewById(R.id.dslv_study), "课程表");
        Activity course = AppDriver.followStarted(5000);
        assertTrue(course instanceof Course2Activity);
        // Lets the screen load the term start before the title and table are read.
        Ui.settle();
        return (Course2Activity) course;
    }

    /** More (⋮) → 导入课表 → 确定. */
    public static void importTimetable(Course2Activity course) {
        // iv_right opens the menu dialog whose entries include 导入课表, then a confirm dialog with
        // 确定.
        course.findViewById(R.id.iv_right).performClick();
        Ui.idle(100);
        Ui.clickText(Ui.dialog(), "导入课表");
        Ui.clickText(Ui.dialog(), "确定");
        // Settles so the imported courses are stored and drawn before callers check them.
        Ui.settle();
    }

    /** Opens the week list under the title and taps week n. */
    static void selectWeek(Course2Activity course, int n) {
        course.findViewById(R.id.rl_select_week).performClick();
        RecyclerView weeks = course.findViewById(R.id.rv_weeks);
        // Weeks are numbered from 1 but positions from 0; scrolling first makes sure the row has a
        // view holder, since findViewHolderForAdapterPosition gives null for a row not laid out.
        weeks.scrollToPosition(n - 1);
        Ui.idle(100);
        weeks.findViewHolderForAdapterPosition(n - 1).itemView.performClick();
        // A long idle so the table is redrawn for the chosen week.
        Ui.idle(1000);
    }

    /** The course texts shown in the week table. */
    static List<String> table(Course2Activity course) {
        return Ui.texts(course.findViewById(R.id.layout_course));
    }

    /** The cell of the week table in column day (0 Monday … 6 Sunday) and row num (0 = section 1). */
    static View cell(Course2Activity course, int day, int num) {
        ViewGroup table = course.findViewById(R.id.layout_course);
        // The table's second child is the ScrollView around the grid.
        ScrollView scroll = (ScrollView) table.getChildAt(1);
        ViewGroup body = (ViewGroup) scroll.getChildAt(0);
        // Column 0 of the grid body holds the section numbers, so weekday day sits at day + 1.
        ViewGroup column = (ViewGroup) body.getChildAt(day + 1);
        // The row height is the height of the first section label in the number column.
        int rowHeight = ((ViewGroup) body.getChildAt(0)).getChildAt(0).getLayoutParams().height;
        for (int i = 0; i < column.getChildCount(); i++) {
            View child = column.getChildAt(i);
            // A cell is matched by its top margin: row 2 with 100 px rows sits at margin 200.
            if (((FrameLayout.LayoutParams) child.getLayoutParams()).topMargin == num * rowHeight) {
                return child;
            }
        }
        // No cell at that place fails the test with the column and row.
        throw new AssertionError("no cell " + day + "," + num);
    }

    @Test
    public void importTheClassTimetableAndSeeEachWeeksCourses() {
        Course2Activity course = openTimetable();
        importTimetable(course);
        // The import stores seven courses for the user.
        assertEquals(7, CourseManager.getInstance().queryByUserId("10001").size());

        selectWeek(course, 3);
        assertEquals("课程表(第3周)", ((TextView) course.findViewById(R.id.tv_title)).getText().toString());
        // Week 3 is odd: the odd-week course shows and the even-week lab does not.
        List<String> odd = table(course);
        assertTrue(odd.toString(), odd.contains("高等数学(一教101)") && odd.contains("大学物理(一教102)")
                && odd.contains("体育(东区体育馆)") && odd.contains("数据结构(二教101)"));
        assertFalse(odd.toString(), odd.contains("程序设计实验(二教201)"));

        selectWeek(course, 4);
        List<String> even = table(course);
        // In week 4 the lab shows and the odd-week physics course is gone.
        assertTrue(even.toString(), even.contains("程序设计实验(二教201)"));
        assertFalse(even.toString(), even.contains("大学物理(一教102)"));

        // 数据结构 runs in weeks 1-16 only
        selectWeek(course, 17);
        assertFalse(table(course).contains("数据结构(二教101)"));
    }

    @Test
    public void addACourseFromAnEmptyCellOfTheWeek() {
        Course2Activity course = openTimetable();
        // Column 5 and row 2 is Saturday, section 3.
        cell(course, 5, 2).performClick();
        Activity add = AppDriver.followStarted(5000);
        assertTrue(add instanceof CourseAddActivity);
        List<String> shown = AppDriver.visibleTexts(add);
        // The editor starts on the tapped weekday and a two-section span from the tapped section.
        assertTrue(shown.toString(), shown.contains("周六") && shown.contains("第三节到第四节"));

        ((EditText) add.findViewById(R.id.text_view_name_value)).setText("线性代数");
        ((EditText) add.findViewById(R.id.text_view_address_value)).setText("二教101");
        ((EditText) add.findViewById(R.id.text_view_teacher_value)).setText("周敏");
        add.findViewById(R.id.tv_right).performClick();
        Ui.idle(100);

        assertTrue(add.isFinishing());
        Course saved = CourseManager.getInstance().queryByUserId("10001").get(0);
        assertEquals("线性代数", saved.getName());
        // Saturday is stored as day 6, section 3 as period 3, with a span of 2.
        assertEquals(6, saved.getDay());
        assertEquals(3, saved.getPeriod());
        assertEquals(2, saved.getSpanNum());
        // The new course shows in the table as name followed by room in brackets.
        assertTrue(table(course).contains("线性代数(二教101)"));
    }

    @Test
    public void theImportedCoursesAreRemindedWithAllTheirSections() {
        Course2Activity course = openTimetable();
        importTimetable(course);
        AppDriver.runStartedServices();

        Context context = Ui.context();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertEquals(7, alarms.getScheduledAlarms().size());
        // The next alarm is set in the future.
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis());
        ShadowAlarmManager.ScheduledAlarm lab = alarms.getScheduledAlarms().stream()
                .filter(alarm -> course(alarm).getSpanNum() == 3).findFirst().get();
        Course due = course(lab);

        alarms.fireAlarm(lab);
        Ui.idle(100);
        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("上课提醒", shadowOf(shown.get(0)).getContentTitle().toString());
        // The text gives the sections 7 to 9 the lab spans, its name and its room.
        assertEquals("第7-9节 程序设计实验 [" + due.getClassRoomName() + "]",
                shadowOf(shown.get(0)).getContentText().toString());
    }

    @Test
    public void anOddOrEvenWeekCourseIsRemindedEveryOtherWeek() {
        importTimetable(openTimetable());
        AppDriver.runStartedServices();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) Ui.context().getSystemService(Context.ALARM_SERVICE));
        // Milliseconds in a week: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
        long week = 7 * 24 * 60 * 60 * 1000L;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Course c = course(alarm);
            // Week type 0 repeats every week; any other type repeats every two weeks.
            assertEquals(c.getName(), c.getWeekType() == 0 ? week : 2 * week, alarm.interval);
        }
    }

    private static Course course(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The Course is read back from the saved intent of the alarm's PendingIntent.
        return (Course) shadowOf(alarm.operation).getSavedIntent().getSerializableExtra(CourseService.COURSE);
    }
}
