/*
 * A ViewPager that ignores all touch input, so pages change only through code such as
 * setCurrentItem.
 */
package net.calralix.wisdomcampus.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能左右滑动翻页的ViewPager，只通过setCurrentItem切换页面
 */
public class NoSlideViewPager extends ViewPager {

    public NoSlideViewPager(Context context) {
        super(context);
    }

    public NoSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting leaves touches to the page content instead of starting a swipe.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The pager consumes no touch events, so unhandled touches go back up to its parent.
        return false;
    }
}
