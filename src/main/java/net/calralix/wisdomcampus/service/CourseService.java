/*
 * Schedules and cancels repeating class-reminder alarms that fire CourseReceiver. Callers start
 * the service with STR_COURSE_REMIND set to FLAG_ADD_COURSE_REMIND or FLAG_DELETE_COURSE_REMIND
 * and pass a serializable course list under COURSE_LIST; adding also reads the current week type
 * from WEEK_TYPE. For each course, calTriggerTime works out the first reminder date, and
 * getPeriodTime gives the period's start time moved by the user's lead minutes. The alarm then
 * repeats every 7 or 14 days. Deleting rebuilds a matching PendingIntent, with the same receiver,
 * action and request code taken from the course id, so AlarmManager can find and cancel it.
 */
package net.calralix.wisdomcampus.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.orhanobut.logger.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.calralix.wisdomcampus.course.Course;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.receiver.CourseReceiver;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;

public class CourseService extends Service {

    /**
     * Intent extra keys shared with callers; COURSE is also the key CourseReceiver reads from each
     * alarm broadcast.
     */
    public final static String WEEK_TYPE   = "CourseService.WEEK_TYPE";
    public final static String COURSE_LIST = "CourseService.COURSE_LIST";
    public final static String COURSE      = "CourseService.COURSE";
    public final static String STR_COURSE_REMIND = "CourseService.STR_COURSE_REMIND";

    /**
     * These are the only two values of STR_COURSE_REMIND that are acted on. A missing extra reads
     * as 0 and does nothing.
     */
    public final static int FLAG_ADD_COURSE_REMIND       = 1;
    public final static int FLAG_DELETE_COURSE_REMIND    = 2;

    public CourseService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is start-only, so binding to it throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i("onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        if (intent != null ) {
            if (intent.getIntExtra(STR_COURSE_REMIND,0)==FLAG_ADD_COURSE_REMIND){
                // A missing WEEK_TYPE reads as 0, which matches neither 1 nor 2, so calTriggerTime
                // applies no alternate-week shift.
                int weekType = intent.getIntExtra(WEEK_TYPE, 0);
                List<Course> courses = (List<Course>) intent.getExtras().getSerializable(COURSE_LIST);

                Logger.i("add remind courseList:" + courses.size());

                if (courses != null && courses.size()>0) {
                    AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    for (int i = 0; i < courses.size(); i++) {

                        Course course = courses.get(i);
                        long time = calTriggerTime(course, weekType);
                        Logger.i("课程[" + course.getName() + "]的第一次提醒时间:" + time);

                        Intent in = new Intent(getApplicationContext(), CourseReceiver.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(COURSE, course);
                        // Using the course id as the action makes each course's intent distinct.
                        // The delete path must build the same action and request code, or cancel
                        // will not match the alarm.
                        in.setAction(String.valueOf(course.getId()));
                        in.putExtras(bundle);
                        // FLAG_UPDATE_CURRENT refreshes the stored course extra. Calling
                        // setRepeating again with the same PendingIntent replaces that course's
                        // earlier alarm rather than adding a second one.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, course.getId().intValue(), in, PendingIntent.FLAG_UPDATE_CURRENT);
                        //本周课程全部提醒，下周单双周，各自校对
                        long interval = 7 * 24 * 60 * 60 * 1000;
                        // Courses with week type 1 or 2 meet only every other week, so they repeat
                        // every 14 days. 7 days is 604,800,000 ms and 14 days is 1,209,600,000 ms,
                        // both within int range before being widened to long.
                        if(course.getWeekType()==1 || course.getWeekType()==2) interval = 14 * 24 * 60 * 60 * 1000;
                        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm
                        // fires.
                        am.setRepeating(AlarmManager.RTC_WAKEUP, time, interval, pendingIntent);

                    }
                }
            }
            if (intent.getIntExtra(STR_COURSE_REMIND,0)==FLAG_DELETE_COURSE_REMIND){
                List<Course> courses = (List<Course>) intent.getExtras().getSerializable(COURSE_LIST);
                Logger.i("DELETE remind courseList:" + courses.size());
                if (courses != null && courses.size()>0) {
                    AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    for (int i = 0; i < courses.size(); i++) {

                        Course course = courses.get(i);

                        Intent in = new Intent(getApplicationContext(), CourseReceiver.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(COURSE, course);
                        in.setAction(String.valueOf(course.getId()));
                        in.putExtras(bundle);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, course.getId().intValue(), in, PendingIntent.FLAG_UPDATE_CURRENT);
                        am.cancel(pendingIntent);

                    }
                }
            }
        }

        // If the process is killed, the last start intent is delivered again, so the same add or
        // delete request is replayed.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }

    //计算  本周单双周、下周单双周  待提醒课程  的提醒时间
    private long calTriggerTime(Course course, int weekType){
        // Returns the epoch millis of the first reminder. The course's weekday is compared with
        // today's weekday in three cases (course later in the week, same day, earlier in the
        // week). In some of these cases a week is added, depending on whether the current week
        // type and the course's week type are equal or different.
        Date date = new Date();
        long now = System.currentTimeMillis();
        //本周 今天是周一到周日
        int[] weekdays = {7,1,2,3,4,5,6};
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so week is 0 to 6. The weekdays table maps
        // it to Monday=1 through Sunday=7: Sunday gives index 0 and today 7. The time zone is
        // fixed at GMT+8 whatever the device setting.
        int week = cal.get(Calendar.DAY_OF_WEEK) - 1;

        int today = weekdays[week];
        // course.getDay() is read on the same Monday=1 to Sunday=7 scale.
        if(today>course.getDay()){//今天在指定天数之后

            //本周有课：一周剩余天数 + 课程的星期数 + 周数n ( 第一次本周只有一次 )
            int diff = 7 - today + course.getDay();
            // Example: today is Friday (5) and the course is on Tuesday (2), so diff = 7 - 5 + 2 =
            // 4, next Tuesday. If the current week type and the course's week type are both 1,
            // diff becomes 11.
            if(weekType==1&&course.getWeekType()==1){
                diff += 7;
            }
            //本周无课：一周剩余天数 + 课程的星期数 + 周数n ( 第一次下周有一次 )
            if(weekType==2&&course.getWeekType()==2){
                // When both week types are 2, diff gets the same 7-day shift. A course of week
                // type 0, or one whose week type differs from the current one, keeps diff 4.
                diff = 7 - today + course.getDay() + 7;
            }
            //获取提醒的那一天的 日期
            String dateStr = DateUtils.dateToString(DateUtils.calWeekAfter(date, diff, true), "yyyy-MM-dd");
            //合并 对应节数的 固定时间
            String dateTimeStr = dateStr + " " + getPeriodTime(course.getPeriod());
            //String 转成 Date
            Date parseDate = DateUtils.stringtoDate(dateTimeStr, "yyyy-MM-dd HH:mm:ss");
            //返回毫秒数
            return parseDate.getTime();

        }else if(today==course.getDay()){//今天刚好在

            // On the course day, today's reminder time is built first and then compared with now
            // to see whether this week's slot has already passed.
            String dateTimeStr = DateUtils.dateToString(date, "yyyy-MM-dd") + " " + getPeriodTime(course.getPeriod());
            Date parseDate = DateUtils.stringtoDate(dateTimeStr, "yyyy-MM-dd HH:mm:ss");
            //判断 当前时间 与提醒时间的早晚
            if(now>=parseDate.getTime()){//当前时间已经大于或等于了提醒时间
                //本周有课：剩余天数 + n*周数
                int diff = 7;
                // If the slot has passed, the next one is 7 days later, or 14 when both week types
                // are 1 or both are 2. Example: a 07:50 reminder checked at 09:00 moves to the
                // same weekday one or two weeks on.
                if(weekType==1&&course.getWeekType()==1){
                    diff = 14;
                }
                if(weekType==2&&course.getWeekType()==2){
                    diff = 0 + 7 + 7;
                }
                //顺延后的 对应节数的 固定时间
                Date afterDateTime = DateUtils.calWeekAfter(parseDate, diff, true);
                return afterDateTime.getTime();
            }else{//在当前时间 到期 以前
                // If the slot is still ahead, today's time is used unless the week types differ (1
                // and 2, or 2 and 1), which moves it on by 7.
                int diff = 0;
                if(weekType==1&&course.getWeekType()==2){
                    diff = 7;
                }
                if(weekType==2&&course.getWeekType()==1){
                    diff = 7;
                }
                //顺延后的 对应节数的 固定时间
                Date afterDateTime = DateUtils.calWeekAfter(parseDate, diff, true);
                return afterDateTime.getTime();
            }

        }else if (today<course.getDay()){
            //本周有课：剩余天数差 + 周数n( 今天与课程时间之间 有几天 )
            int diff = course.getDay() - today;
            // For a course later this week, diff is the plain gap: Tuesday (2) to Thursday (4)
            // gives 2. It gains 7 when the week types differ (1 and 2, or 2 and 1).
            if(weekType==1&&course.getWeekType()==2){
                diff = course.getDay() - today + 7;
            }
            //本周无课：剩余天数差 + 周数n( 今天与课程时间之间 有几天 )
            if(weekType==2&&course.getWeekType()==1){
                diff = course.getDay() - today + 7;
            }

            // Only the date part of the shifted instant is kept; the time of day comes from
            // getPeriodTime.
            String dateStr = DateUtils.dateToString(DateUtils.calWeekAfter(date, diff, true), "yyyy-MM-dd");
            String dateTimeStr = dateStr + " " + getPeriodTime(course.getPeriod());
            Date parseDate = DateUtils.stringtoDate(dateTimeStr, "yyyy-MM-dd HH:mm:ss");
            return parseDate.getTime();
        }
        return 0;
    }

    //节次对应的提醒时间（提前设置的分钟数）
    private String getPeriodTime(int period) {
        // Returns the HH:mm:ss reminder time for periods 1 to 12, built from that period's fixed
        // start time and the saved lead minutes. Any other period leaves s as the empty string.
        String s = "";
        User user = LoginCheck.getLoginedUser();
        String serviceId = "";
        if(user!=null) serviceId = user.getServiceId();
        // Lead minutes are read as a string from the per-user settings file, with "10" as the
        // default. Integer.valueOf throws NumberFormatException if the saved value is not numeric.
        String time = SharedPreferenceUtils.getString(getApplicationContext(), "FILE_COURSE_SETTINGS_" + serviceId, "COURSE_SETTINGS_TIME","10");
        switch (period) {
            case 1:
                // Example: period 1 with the default "10" calls calMinutesAfter("08:00:00", -10).
                s = DateUtils.calMinutesAfter("08:00:00", unAbs(Integer.valueOf(time)));
                break;
            case 2:
                s = DateUtils.calMinutesAfter("09:00:00", unAbs(Integer.valueOf(time)));
                break;
            case 3:
                s = DateUtils.calMinutesAfter("10:10:00", unAbs(Integer.valueOf(time)));
                break;
            case 4:
                s = DateUtils.calMinutesAfter("11:10:00", unAbs(Integer.valueOf(time)));
                break;
            case 5:
                s = DateUtils.calMinutesAfter("14:30:00", unAbs(Integer.valueOf(time)));
                break;
            case 6:
                s = DateUtils.calMinutesAfter("15:30:00", unAbs(Integer.valueOf(time)));
                break;
            case 7:
                s = DateUtils.calMinutesAfter("16:40:00", unAbs(Integer.valueOf(time)));
                break;
            case 8:
                s = DateUtils.calMinutesAfter("17:40:00", unAbs(Integer.valueOf(time)));
                break;
            case 9:
                s = DateUtils.calMinutesAfter("19:30:00", unAbs(Integer.valueOf(time)));
                break;
            case 10:
                s = DateUtils.calMinutesAfter("20:30:00", unAbs(Integer.valueOf(time)));
                break;
            case 11:
                s = DateUtils.calMinutesAfter("21:40:00", unAbs(Integer.valueOf(time)));
                break;
            case 12:
                s = DateUtils.calMinutesAfter("22:30:00", unAbs(Integer.valueOf(time)));
                break;
        }
        return s;
    }

    /**
     * Makes the value non-positive: 10 becomes -10, while -5 and 0 stay unchanged.
     */
    private int unAbs(int i){
        if(i>0) i =- i;
        return i;
    }
}
