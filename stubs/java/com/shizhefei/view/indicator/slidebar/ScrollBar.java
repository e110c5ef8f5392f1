// Stand-in for ViewPagerIndicator (com.shizhefei.view.indicator): the bar that slides under (or over)
// the selected tab.
package com.shizhefei.view.indicator.slidebar;

public interface ScrollBar {

    enum Gravity {
        TOP, BOTTOM
    }

    int getColor();

    /** Bar height in px. */
    int getHeight();

    /** Bar width in px for a tab of the given width. */
    int getWidth(int tabWidth);

    Gravity getGravity();
}
