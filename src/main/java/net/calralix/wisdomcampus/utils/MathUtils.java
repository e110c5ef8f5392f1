/*
 * Helpers for money and scrolling: a decimal-places filter for amount fields, an exact BigDecimal
 * product, and a scroll-to-alpha mapping for a fading title bar.
 */
package net.calralix.wisdomcampus.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.math.BigDecimal;

/**
 * 金额计算与输入
 */
public class MathUtils {

    /** 标题栏完全不透明时的滚动距离（px） */
    private static final int ALPHA_DISTANCE = 300;

    /**
     * 金额输入框：小数点后最多两位
     */
    public static final InputFilter lengthFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String result = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            int dot = result.indexOf('.');
            if (dot >= 0 && result.length() - dot - 1 > 2) {
                // The edit is judged on the text it would produce; returning the replaced part of
                // dest refuses it, e.g. "1.23" plus a typed "4" gives "1.234", three decimals.
                // Returning null accepts the input.
                return dest.subSequence(dstart, dend);
            }
            return null;
        }
    };

    /**
     * 单价乘数量
     */
    public static double mul(BigDecimal price, int count) {
        return price.multiply(new BigDecimal(count)).doubleValue();
    }

    /**
     * 按滚动距离算标题栏透明度（0-1），滚动 300px 后完全不透明
     */
    public static float calAlpha(int offset) {
        return calAlpha(Math.abs(offset), ALPHA_DISTANCE);
    }

    /**
     * currentY / maxY，限制在 0-1
     */
    public static float calAlpha(int currentY, int maxY) {
        // A non-positive maxY would divide by zero; otherwise 150 of 300 gives 0.5, and the result
        // is clamped to 0..1.
        if (maxY <= 0) {
            return currentY > 0 ? 1f : 0f;
        }
        float alpha = (float) currentY / maxY;
        return Math.max(0f, Math.min(1f, alpha));
    }
}
