/*
 * Checks the rules behind the timetable: the week number and dates shown, when class reminders are
 * scheduled and how the settings change them, the checks on adding a course, and what deleting a
 * course removes. It reuses TimetableTest's helpers to open, import and navigate the table. Alarms
 * are read from Robolectric's shadow AlarmManager, and each alarm's PendingIntent carries the
 * Course it reminds of, which alarmOf uses to find a course's trigger time.
 * AppDriver.runStartedServices is called after each change so the course service reschedules the
 * alarms before they are checked.
 */
package net.calralix.wisdomcampus.campus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.course.Course;
import net.calralix.wisdomcampus.course.Course2Activity;
import net.calralix.wisdomcampus.course.CourseAddActivity;
import net.calralix.wisdomcampus.course.CourseSettingsActivity;
import net.calralix.wisdomcampus.daomanager.CourseManager;
import net.calralix.wisdomcampus.home.Ui;
import net.calralix.wisdomcampus.service.CourseService;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** The rules the timetable rests on: teaching weeks, the reminder time and settings, a course's checks. */
@RunWith(RobolectricTestRunner.class)
public class TimetableRulesTest {

    /**
     * Taken once per test instance from Ui, for system services and preferences.
     */
    private final Context context = Ui.context();

    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
        assertTrue(AppDriver.login("13800000001", "123456"));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** The reminder time of the course named name on weekday day. */
    private long alarmOf(String name, int day) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // The Course is read from the saved intent of the alarm's PendingIntent under
            // CourseService.COURSE.
            Course c = (Course) shadowOf(alarm.operation).getSavedIntent().getSerializableExtra(CourseService.COURSE);
            if (c.getName().equals(name) && c.getDay() == day) {
                // The first alarm matching both name and weekday wins.
                return alarm.triggerAtTime;
            }
        }
        throw new AssertionError("no alarm for " + name);
    }

    /** The next time (from now) of that weekday and time of day, in ms. */
    private static long next(DayOfWeek day, LocalTime time) {
        LocalDateTime now = LocalDateTime.now();
        // nextOrSame keeps today when today is that weekday.
        LocalDateTime at = LocalDate.now().with(TemporalAdjusters.nextOrSame(day)).atTime(time);
        // A time not strictly after now moves a week on: on a Monday at 09:00, Monday 07:50 gives
        // next Monday 07:50.
        if (!at.isAfter(now)) {
            at = at.plusWeeks(1);
        }
        // Converted in the system time zone, the same way an alarm time in epoch milliseconds is
        // kept.
        return at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    public void theTeachingWeekCountsFromTheMondayOfTheTermStartAndTheTableShowsThatWeeksDates() {
        Course2Activity course = TimetableTest.openTimetable();

        // The term start date stored in preferences; LocalDate.parse needs ISO form such as
        // year-month-day.
        String start = SharedPreferenceUtils.getString(context, "FILE_START_TIME_1", "ST_TIME", "");
        // The week count is taken between Mondays, so a term starting mid-week still has its first
        // week begin on that week's Monday.
        LocalDate startMonday = LocalDate.parse(start).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        LocalDate thisMonday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        // Whole weeks between the two Mondays plus one: two weeks apart gives week 3, the same
        // Monday gives week 1.
        long week = ChronoUnit.WEEKS.between(startMonday, thisMonday) + 1;
        assertEquals("课程表(第" + week + "周)", ((TextView) course.findViewById(R.id.tv_title)).getText().toString());
        // Each day column head shows the day of the month with 日, then on the next line the
        // weekday.
        assertTrue(TimetableTest.table(course).contains(thisMonday.getDayOfMonth() + "日\n周一"));

        TimetableTest.selectWeek(course, 2);
        LocalDate secondMonday = startMonday.plusWeeks(1);
        // Week 2 runs from the Monday after the start Monday through the Sunday six days later.
        assertTrue(TimetableTest.table(course).contains(secondMonday.getDayOfMonth() + "日\n周一"));
        assertTrue(TimetableTest.table(course).contains(secondMonday.plusDays(6).getDayOfMonth() + "日\n周日"));
    }

    @Test
    public void theReminderComesTheSetMinutesBeforeClassAndFollowsTheSettings() {
        Course2Activity course = TimetableTest.openTimetable();
        TimetableTest.importTimetable(course);
        // Running the started services lets the course service schedule the reminders for the
        // imported courses.
        AppDriver.runStartedServices();
        // 高等数学 Monday section 1 (08:00), 体育 Thursday section 5 (14:30): 10 minutes before by default
        assertEquals(next(DayOfWeek.MONDAY, LocalTime.of(7, 50)), alarmOf("高等数学", 1));
        // Thursday is weekday 4 in the Course numbering.
        assertEquals(next(DayOfWeek.THURSDAY, LocalTime.of(14, 20)), alarmOf("体育", 4));

        // settings: 20 minutes, and no reminders at all
        Ui.idle(1000);
        course.findViewById(R.id.iv_right).performClick();
        Ui.idle(100);
        Ui.clickText(Ui.dialog(), "设置");
        Activity settings = AppDriver.followStarted(5000);
        assertTrue(settings instanceof CourseSettingsActivity);
        // Chooses 20 minutes for the reminder, then turns the reminder switch off.
        settings.findViewById(R.id.view_time).performClick();
        Ui.pick(20);
        settings.findViewById(R.id.switch_notify).performClick();
        // Leaving the settings screen through the back arrow, then running the services,
        // reschedules with the new settings.
        settings.findViewById(R.id.iv_left).performClick();
        AppDriver.runStartedServices();
        // With 20 minutes, the Monday 08:00 class is now reminded at 07:40; the alarm is still set
        // though reminders are off.
        assertEquals(next(DayOfWeek.MONDAY, LocalTime.of(7, 40)), alarmOf("高等数学", 1));

        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        Ui.idle(100);
        // Firing the next alarm shows no notification, since reminders were switched off.
        assertEquals(0, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());
    }

    @Test
    public void aCourseWithoutANameOrWithTheEndBeforeTheStartIsRefused() {
        Course2Activity course = TimetableTest.openTimetable();
        // Column 0 and row 0 is Monday section 1, an empty cell before any import.
        TimetableTest.cell(course, 0, 0).performClick();
        Activity add = AppDriver.followStarted(5000);
        assertTrue(add instanceof CourseAddActivity);

        add.findViewById(R.id.tv_right).performClick();
        // Saving without a name shows this message and keeps the screen.
        assertTrue(AppDriver.visibleTexts(add).contains("课程名字不能为空"));

        ((EditText) add.findViewById(R.id.text_view_name_value)).setText("高等数学");
        add.findViewById(R.id.view_period).performClick();
        Ui.pick(3, 1);   // 第四节 到第二节
        add.findViewById(R.id.tv_right).performClick();
        // An end section before the start section is refused with this message.
        assertTrue(AppDriver.visibleTexts(add).contains("至少选择一节课"));
        // Neither refused save stored a course for the user.
        assertTrue(CourseManager.getInstance().queryByUserId("10001").isEmpty());
    }

    @Test
    public void aDeletedCourseLeavesTheStoreAndItsReminderIsCancelled() {
        Course2Activity course = TimetableTest.openTimetable();
        TimetableTest.importTimetable(course);
        AppDriver.runStartedServices();
        // One alarm per imported course: seven courses, seven alarms.
        assertEquals(7, alarms().getScheduledAlarms().size());

        // Week 3 is chosen so Monday section 1 shows 高等数学.
        TimetableTest.selectWeek(course, 3);
        TimetableTest.cell(course, 0, 0).performLongClick();   // Monday section 1: 高等数学
        Ui.clickText(Ui.dialog(), "删除");
        AppDriver.runStartedServices();

        // The course and its alarm go together: six of each remain.
        assertEquals(6, CourseManager.getInstance().queryByUserId("10001").size());
        assertEquals(6, alarms().getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Course c = (Course) shadowOf(alarm.operation).getSavedIntent().getSerializableExtra(CourseService.COURSE);
            // No remaining alarm belongs to the deleted Monday 高等数学.
            assertTrue(c.getName(), !(c.getName().equals("高等数学") && c.getDay() == 1));
        }
    }
}
