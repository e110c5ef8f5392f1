// Stand-in for AndroidPicker (cn.qqtheme.framework): year / month / day wheels and 24-hour hour /
// minute wheels kept inside the set range; 确定 returns the values as two-digit strings.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DateTimePicker extends WheelPicker {
    /** Hours 0-23. */
    public static final int HOUR_24 = 3;
    static final int NONE = -1;
    static final int YEAR_MONTH_DAY = 0;

    private final boolean hasDate;
    private final boolean hasTime;

    int startYear = 1970, startMonth = 1, startDay = 1;
    int endYear = 2100, endMonth = 12, endDay = 31;
    /**
     * No public setter changes the hour and minute range in this stub, so the time wheels always
     * span 00:00 to 23:59 unless code in this package edits these fields; the library picker lets
     * callers narrow that range.
     */
    int startHour = 0, startMinute = 0;
    int endHour = 23, endMinute = 59;
    int selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute;

    private final List<Integer> years = new ArrayList<>();
    private final List<Integer> months = new ArrayList<>();
    private final List<Integer> days = new ArrayList<>();
    private final List<Integer> hours = new ArrayList<>();
    private final List<Integer> minutes = new ArrayList<>();
    private NumberPicker yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel;
    private OnYearMonthDayTimePickListener onDateTimePickListener;

    /** @param timeMode HOUR_24 */
    public DateTimePicker(Activity activity, int timeMode) {
        this(activity, YEAR_MONTH_DAY, timeMode);
    }

    DateTimePicker(Activity activity, int dateMode, int timeMode) {
        super(activity);
        hasDate = dateMode != NONE;
        hasTime = timeMode != NONE;
        Calendar now = Calendar.getInstance();
        selectedYear = now.get(Calendar.YEAR);
        selectedMonth = now.get(Calendar.MONTH) + 1;
        selectedDay = now.get(Calendar.DAY_OF_MONTH);
        selectedHour = now.get(Calendar.HOUR_OF_DAY);
        selectedMinute = now.get(Calendar.MINUTE);
    }

    public void setDateRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setDateRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setSelectedItem(int year, int month, int day, int hour, int minute) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        selectedHour = hour;
        selectedMinute = minute;
    }

    public void setOnDateTimePickListener(OnYearMonthDayTimePickListener listener) {
        onDateTimePickListener = listener;
    }

    public String getSelectedYear() {
        return String.valueOf(selectedYear);
    }

    public String getSelectedMonth() {
        return twoDigits(selectedMonth);
    }

    public String getSelectedDay() {
        return twoDigits(selectedDay);
    }

    static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static void fill(List<Integer> list, int from, int to) {
        list.clear();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        if (list.isEmpty()) {
            list.add(from);
        }
    }

    private void fillYears() {
        fill(years, startYear, endYear);
        selectedYear = clamp(selectedYear, years.get(0), years.get(years.size() - 1));
    }

    private void fillMonths() {
        int from = selectedYear == startYear ? startMonth : 1;
        int to = selectedYear == endYear ? endMonth : 12;
        fill(months, from, to);
        selectedMonth = clamp(selectedMonth, months.get(0), months.get(months.size() - 1));
    }

    private void fillDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(selectedYear, selectedMonth - 1, 1);
        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int from = selectedYear == startYear && selectedMonth == startMonth ? startDay : 1;
        int to = selectedYear == endYear && selectedMonth == endMonth ? Math.min(endDay, daysInMonth) : daysInMonth;
        fill(days, from, to);
        selectedDay = clamp(selectedDay, days.get(0), days.get(days.size() - 1));
    }

    private void fillHours() {
        fill(hours, startHour, endHour);
        selectedHour = clamp(selectedHour, hours.get(0), hours.get(hours.size() - 1));
    }

    private void fillMinutes() {
        int from = selectedHour == startHour ? startMinute : 0;
        int to = selectedHour == endHour ? endMinute : 59;
        fill(minutes, from, to);
        selectedMinute = clamp(selectedMinute, minutes.get(0), minutes.get(minutes.size() - 1));
    }

    private void showItems(NumberPicker wheel, List<Integer> values, int selected, String unit, boolean pad) {
        List<String> labels = new ArrayList<>();
        for (Integer value : values) {
            labels.add((pad ? twoDigits(value) : String.valueOf(value)) + unit);
        }
        setWheelItems(wheel, labels, values.indexOf(selected));
    }

    @Override
    protected void makeWheels(LinearLayout wheels) {
        if (hasDate) {
            fillYears();
            fillMonths();
            fillDays();
            yearWheel = addWheel(wheels);
            monthWheel = addWheel(wheels);
            dayWheel = addWheel(wheels);
            showItems(yearWheel, years, selectedYear, "年", false);
            showItems(monthWheel, months, selectedMonth, "月", true);
            showItems(dayWheel, days, selectedDay, "日", true);
            yearWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    selectedYear = years.get(newVal);
                    fillMonths();
                    showItems(monthWheel, months, selectedMonth, "月", true);
                    fillDays();
                    showItems(dayWheel, days, selectedDay, "日", true);
                    onWheeled(0, newVal, getSelectedYear());
                }
            });
            monthWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    selectedMonth = months.get(newVal);
                    fillDays();
                    showItems(dayWheel, days, selectedDay, "日", true);
                    onWheeled(1, newVal, getSelectedMonth());
                }
            });
            dayWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    selectedDay = days.get(newVal);
                    onWheeled(2, newVal, getSelectedDay());
                }
            });
        }
        if (hasTime) {
            fillHours();
            fillMinutes();
            hourWheel = addWheel(wheels);
            minuteWheel = addWheel(wheels);
            showItems(hourWheel, hours, selectedHour, "时", true);
            showItems(minuteWheel, minutes, selectedMinute, "分", true);
            hourWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    selectedHour = hours.get(newVal);
                    fillMinutes();
                    showItems(minuteWheel, minutes, selectedMinute, "分", true);
                }
            });
            minuteWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    selectedMinute = minutes.get(newVal);
                }
            });
        }
    }

    /** A date wheel moved: which is 0 year, 1 month, 2 day. */
    void onWheeled(int which, int index, String value) {
    }

    @Override
    protected void onSubmit() {
        onPicked(getSelectedYear(), getSelectedMonth(), getSelectedDay(), twoDigits(selectedHour), twoDigits(selectedMinute));
    }

    void onPicked(String year, String month, String day, String hour, String minute) {
        if (onDateTimePickListener != null) {
            onDateTimePickListener.onDateTimePicked(year, month, day, hour, minute);
        }
    }

    public interface OnYearMonthDayTimePickListener {
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }
}
