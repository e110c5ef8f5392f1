// Stand-in for fastaccess datetimepicker (com.fastaccess.datetimepicker): the picker dialog's options.
package com.fastaccess.datetimepicker;

import java.io.Serializable;

/**
 * Holds only a theme, unlike the library's builder.
 */
public class DateTimeBuilder implements Serializable {
    private int themeResId;

    public static DateTimeBuilder newInstance() {
        return new DateTimeBuilder();
    }

    public DateTimeBuilder withTheme(int themeResId) {
        this.themeResId = themeResId;
        return this;
    }

    int getThemeResId() {
        return themeResId;
    }
}
