// Stand-in for fastaccess datetimepicker (com.fastaccess.datetimepicker): a date picker dialog that
// gives the picked day (at midnight, local time) to the parent fragment or activity implementing
// DatePickerCallback.
package com.fastaccess.datetimepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.fastaccess.datetimepicker.callback.DatePickerCallback;

import java.util.Calendar;

public class DatePickerFragmentDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private static final String ARG_BUILDER = "builder";

    public static DatePickerFragmentDialog newInstance(DateTimeBuilder builder) {
        DatePickerFragmentDialog dialog = new DatePickerFragmentDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BUILDER, builder);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DateTimeBuilder builder = getArguments() == null ? null : (DateTimeBuilder) getArguments().getSerializable(ARG_BUILDER);
        int theme = builder == null ? 0 : builder.getThemeResId();
        // The dialog always opens on today's date, while the library's picker can open on a date
        // and within limits set on the builder.
        Calendar now = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), theme, this,
                now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        DatePickerCallback callback = null;
        if (getParentFragment() instanceof DatePickerCallback) {
            callback = (DatePickerCallback) getParentFragment();
        } else if (getActivity() instanceof DatePickerCallback) {
            callback = (DatePickerCallback) getActivity();
        }
        if (callback != null) {
            callback.onDateSet(calendar.getTimeInMillis());
        }
    }
}
