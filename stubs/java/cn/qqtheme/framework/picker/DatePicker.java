// Stand-in for AndroidPicker (cn.qqtheme.framework): year / month / day wheels inside the set range;
// 确定 returns the date as strings (month and day two digits).
package cn.qqtheme.framework.picker;

import android.app.Activity;

public class DatePicker extends DateTimePicker {
    private OnYearMonthDayPickListener onDatePickListener;
    private OnWheelListener onWheelListener;

    public DatePicker(Activity activity) {
        super(activity, YEAR_MONTH_DAY, NONE);
    }

    public void setRangeStart(int year, int month, int day) {
        setDateRangeStart(year, month, day);
    }

    public void setRangeEnd(int year, int month, int day) {
        setDateRangeEnd(year, month, day);
    }

    public void setSelectedItem(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        onDatePickListener = listener;
    }

    public void setOnWheelListener(OnWheelListener listener) {
        onWheelListener = listener;
    }

    @Override
    void onWheeled(int which, int index, String value) {
        if (onWheelListener == null) {
            return;
        }
        if (which == 0) {
            onWheelListener.onYearWheeled(index, value);
        } else if (which == 1) {
            onWheelListener.onMonthWheeled(index, value);
        } else {
            onWheelListener.onDayWheeled(index, value);
        }
    }

    @Override
    void onPicked(String year, String month, String day, String hour, String minute) {
        if (onDatePickListener != null) {
            onDatePickListener.onDatePicked(year, month, day);
        }
    }

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);
    }
}
