// Stand-in for AndroidPicker (cn.qqtheme.framework): 24-hour hour / minute wheels inside the set
// range; 确定 returns both as two-digit strings.
package cn.qqtheme.framework.picker;

import android.app.Activity;

public class TimePicker extends DateTimePicker {
    private OnTimePickListener onTimePickListener;

    /** @param mode HOUR_24 */
    public TimePicker(Activity activity, int mode) {
        super(activity, NONE, mode);
    }

    public void setRangeStart(int hour, int minute) {
        startHour = hour;
        startMinute = minute;
    }

    public void setRangeEnd(int hour, int minute) {
        endHour = hour;
        endMinute = minute;
    }

    public void setSelectedItem(int hour, int minute) {
        selectedHour = hour;
        selectedMinute = minute;
    }

    public void setOnTimePickListener(OnTimePickListener listener) {
        onTimePickListener = listener;
    }

    @Override
    void onPicked(String year, String month, String day, String hour, String minute) {
        if (onTimePickListener != null) {
            onTimePickListener.onTimePicked(hour, minute);
        }
    }

    public interface OnTimePickListener {
        void onTimePicked(String hour, String minute);
    }
}
