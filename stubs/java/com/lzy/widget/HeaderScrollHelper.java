// Stand-in for HeaderViewPager (com.lzy.widget): the page side of HeaderViewPager's scrolling.
package com.lzy.widget;

import android.view.View;

public class HeaderScrollHelper {

    /** A page that tells HeaderViewPager which of its views scrolls its content. */
    public interface ScrollableContainer {
        View getScrollableView();
    }
}
