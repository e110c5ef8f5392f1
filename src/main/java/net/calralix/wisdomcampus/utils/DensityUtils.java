/*
 * Converts dp to pixels with the screen density, rounding half up: 3dp at density 1.5 gives 4.5 +
 * 0.5, truncated to 5.
 */
package net.calralix.wisdomcampus.utils;

import android.content.Context;

/**
 * dp 与 px 换算
 */
public class DensityUtils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
