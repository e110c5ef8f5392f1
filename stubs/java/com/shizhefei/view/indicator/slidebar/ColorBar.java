// Stand-in for ViewPagerIndicator (com.shizhefei.view.indicator): a plain coloured bar.
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;

public class ColorBar implements ScrollBar {
    private final int color;
    private final int height;
    private final Gravity gravity;
    private int width;

    /** @param height in px */
    public ColorBar(Context context, int color, int height, Gravity gravity) {
        this.color = color;
        this.height = height;
        this.gravity = gravity;
    }

    /** Fixed width in px; unset, the bar is as wide as the tab. */
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth(int tabWidth) {
        return width > 0 ? width : tabWidth;
    }

    @Override
    public Gravity getGravity() {
        return gravity;
    }
}
