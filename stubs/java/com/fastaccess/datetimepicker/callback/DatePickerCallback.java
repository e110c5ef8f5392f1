// Stand-in for fastaccess datetimepicker (com.fastaccess.datetimepicker): told the picked date.
package com.fastaccess.datetimepicker.callback;

public interface DatePickerCallback {
    void onDateSet(long timeInMillis);
}
