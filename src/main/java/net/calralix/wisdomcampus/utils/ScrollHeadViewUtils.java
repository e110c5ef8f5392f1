/*
 * Measures the status bar by looking up the framework's status_bar_height dimen by name;
 * getIdentifier gives 0 when it is absent.
 */
package net.calralix.wisdomcampus.utils;

import android.content.Context;

/**
 * 可滚动头部页面的工具方法
 */
public class ScrollHeadViewUtils {

    /**
     * 系统状态栏高度（px），取不到时为 0
     */
    public static int getStatusHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
