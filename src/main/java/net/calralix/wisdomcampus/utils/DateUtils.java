/*
 * Date and time helpers built on Calendar and SimpleDateFormat in the default time zone and
 * locale, including the class-schedule math. calWeeks counts teaching weeks between the Mondays of
 * two dates, getCourseDayLabel steps whole weeks from the start date, and getPeriod maps the clock
 * to a period via PERIOD_START. Private helpers move a date to midnight or to its Monday. Each
 * call builds a fresh formatter, so no formatter is shared between threads.
 */
package net.calralix.wisdomcampus.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期工具
 */
public class DateUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /** 各节课的上课时间（第1节到第12节），与课程提醒的时间一致 */
    private static final String[] PERIOD_START = {"08:00", "09:00", "10:10", "11:10", "14:30", "15:30",
            "16:40", "17:40", "19:30", "20:30", "21:40", "22:30"};

    private static final String[] WEEK_STR = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * Finds the first hour:minute pair anywhere in the string, with an hour of one or two digits.
     */
    private static final Pattern HM = Pattern.compile("(\\d{1,2}):(\\d{2})");

    public static String dateToString(Date date, String format) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /**
     * 按 format 解析，解析失败返回 null
     */
    public static Date stringtoDate(String dateStr, String format) {
        if (dateStr == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(format, Locale.getDefault()).parse(dateStr);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date longToDate(long time) {
        return new Date(time);
    }

    public static int getYear(Date date) {
        return calendarOf(date).get(Calendar.YEAR);
    }

    /**
     * 月份，1-12
     */
    public static int getMonth(Date date) {
        return calendarOf(date).get(Calendar.MONTH) + 1;
    }

    public static int getDay(Date date) {
        return calendarOf(date).get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 刚刚、x分钟前、x小时前、x天前，一个月以上显示日期
     */
    public static String FriendlyDate(Date date) {
        if (date == null) {
            return "";
        }
        // Whole units come from integer division. Example: 125 minutes ago gives 2小时前. A future
        // date gives a negative diff and shows 刚刚.
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        return dateToString(date, "yyyy-MM-dd");
    }

    /**
     * 今天 HH:mm、昨天 HH:mm、今年内 MM-dd HH:mm，更早显示 yyyy-MM-dd
     */
    public static String friendlyDate2(Date date) {
        if (date == null) {
            return "";
        }
        Calendar today = startOfDay(new Date());
        long start = today.getTimeInMillis();
        if (date.getTime() >= start) {
            return "今天 " + dateToString(date, "HH:mm");
        }
        // Yesterday means within the 24 hours before today's midnight.
        if (date.getTime() >= start - DAY) {
            return "昨天 " + dateToString(date, "HH:mm");
        }
        if (getYear(date) == today.get(Calendar.YEAR)) {
            return dateToString(date, "MM-dd HH:mm");
        }
        return dateToString(date, "yyyy-MM-dd");
    }

    /**
     * time（HH:mm:ss）加上 minutes 分钟（可为负），返回 HH:mm:ss
     */
    public static String calMinutesAfter(String time, int minutes) {
        // The time is parsed on the epoch day and only the time is formatted back, so the result
        // wraps past midnight: 23:50:00 plus 20 gives 00:10:00. Unparseable input comes back
        // unchanged.
        Date d = stringtoDate(time, "HH:mm:ss");
        if (d == null) {
            return time;
        }
        Calendar c = calendarOf(d);
        c.add(Calendar.MINUTE, minutes);
        return dateToString(c.getTime(), "HH:mm:ss");
    }

    /**
     * date 之后（after 为 false 时为之前）days 天的同一时刻
     */
    public static Date calWeekAfter(Date date, int days, boolean after) {
        Calendar c = calendarOf(date);
        c.add(Calendar.DATE, after ? days : -days);
        return c.getTime();
    }

    /**
     * 从开学日期（yyyy-MM-dd）所在周算起，今天是第几周（开学那周为第1周）
     */
    public static int calWeeks(String startDay) {
        Date start = parseDay(startDay);
        if (start == null) {
            return 1;
        }
        long startMonday = mondayOf(start).getTimeInMillis();
        long thisMonday = mondayOf(new Date()).getTimeInMillis();
        // 按天数取整，避开夏令时的一小时误差
        long days = Math.round((thisMonday - startMonday) / (double) DAY);
        return (int) Math.floorDiv(days, 7L) + 1;
    }

    /**
     * 第 week 周中的一天（开学日期加 week-1 周）；没有开学日期时为今天
     */
    public static Calendar getCourseDayLabel(int week, String startDay) {
        Date start = parseDay(startDay);
        if (start == null) {
            return Calendar.getInstance();
        }
        // Keeps the start date's weekday rather than moving to Monday. Example: week 3 is the
        // start date plus 14 days.
        Calendar c = calendarOf(start);
        c.add(Calendar.DATE, (week - 1) * 7);
        return c;
    }

    /**
     * 0-周日 1-周一 ... 6-周六
     */
    public static String getWeekStr(int day) {
        // The double modulo maps negatives too: -1 gives 6 (周六), and 8 gives 1 (周一).
        return WEEK_STR[((day % 7) + 7) % 7];
    }

    /**
     * 今天是星期几：1-周一 ... 7-周日
     */
    public static int getCurrentWeek() {
        // Calendar numbers Sunday 1 through Saturday 7. Subtracting one leaves Sunday at 0, which
        // is remapped to 7.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        return day == 0 ? 7 : day;
    }

    /**
     * 当前所在（或下一）节次：下一节开始前都算当前节；全部结束后为13
     */
    public static int getPeriod() {
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        for (int i = 0; i < PERIOD_START.length; i++) {
            // Each period lasts until the next one starts, and the last lasts until midnight.
            // Example: 10:30 is 630 minutes, which is not below 540 or 610 but is below 670, so it
            // is period 3.
            int nextStart = i + 1 < PERIOD_START.length ? toMinutes(PERIOD_START[i + 1]) : 24 * 60;
            if (minutes < nextStart) {
                return i + 1;
            }
        }
        return PERIOD_START.length + 1;
    }

    /**
     * 今天0点
     */
    public static Date getTimesmorning() {
        return startOfDay(new Date()).getTime();
    }

    /**
     * 今天24点
     */
    public static Date getTimesnight() {
        // Gives tomorrow's 00:00:00.000.
        Calendar c = startOfDay(new Date());
        c.add(Calendar.DATE, 1);
        return c.getTime();
    }

    /**
     * 本周一，按 format 格式化
     */
    public static String getFirstDayOfWeek(String format) {
        return dateToString(mondayOf(new Date()).getTime(), format);
    }

    /**
     * 本月1号，按 format 格式化
     */
    public static String getFirstDayOfMonth(String format) {
        Calendar c = startOfDay(new Date());
        c.set(Calendar.DAY_OF_MONTH, 1);
        return dateToString(c.getTime(), format);
    }

    /**
     * 30分钟后，yyyy-MM-dd HH:mm:ss
     */
    public static String get30MinLater() {
        return dateToString(new Date(System.currentTimeMillis() + 30 * MINUTE), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 时间中的 HH:mm，如 08:00:00 得 08:00
     */
    public static String formatHM(String time) {
        if (time == null) {
            return "";
        }
        Matcher m = HM.matcher(time);
        if (!m.find()) {
            return time;
        }
        String h = m.group(1);
        // Pads a one-digit hour. Example: 8:05:00 gives 08:05. Input with no match is returned
        // unchanged.
        return (h.length() == 1 ? "0" + h : h) + ":" + m.group(2);
    }

    private static Calendar calendarOf(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    private static Calendar startOfDay(Date date) {
        Calendar c = calendarOf(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static Calendar mondayOf(Date date) {
        Calendar c = startOfDay(date);
        int day = c.get(Calendar.DAY_OF_WEEK);
        // 周日算作一周的最后一天
        int back = day == Calendar.SUNDAY ? 6 : day - Calendar.MONDAY;
        c.add(Calendar.DATE, -back);
        return c;
    }

    private static Date parseDay(String day) {
        // Only the first ten characters are parsed, so a value such as yyyy-MM-dd HH:mm:ss also
        // works. Shorter or blank input yields null, and callers fall back.
        if (StringUtils.isNullOrEmpty(day) || day.trim().length() < 10) {
            return null;
        }
        return stringtoDate(day.trim().substring(0, 10), "yyyy-MM-dd");
    }

    private static int toMinutes(String hm) {
        String[] parts = hm.split(":");
        // Expects a valid HH:mm string. Example: 10:10 gives 610.
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
