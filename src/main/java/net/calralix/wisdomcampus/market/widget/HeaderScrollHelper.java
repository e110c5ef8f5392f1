/*
 * Answers two questions for HeaderViewPager about the page now shown: whether its scrolling
 * content is at the top, and how to fling it. The page registers as a ScrollableContainer. Every
 * call resolves the view that the page offers, and searches inside plain ViewGroups for the first
 * AbsListView, ScrollView or RecyclerView.
 */
package net.calralix.wisdomcampus.market.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;
import android.support.v7.widget.RecyclerView;

/**
 * HeaderViewPager 用来判断当前页面的可滚动控件是否已滚到顶部
 */
public class HeaderScrollHelper {

    /**
     * ViewPager 中可滚动的页面（Fragment）提供它的滚动控件
     */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    /**
     * While this is null, isTop returns true and smoothScrollBy does nothing.
     */
    private ScrollableContainer mCurrentScrollableContainer;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        mCurrentScrollableContainer = container;
    }

    /**
     * 当前页面的内容已在顶部（或没有可滚动的内容）
     */
    public boolean isTop() {
        View view = getScrollableView();
        // canScrollVertically(-1) is false when the view cannot move further up, meaning its
        // content is at the top.
        return view == null || !view.canScrollVertically(-1);
    }

    /**
     * 让当前页面的内容按 velocityY 继续滚动
     */
    public void smoothScrollBy(int velocityY) {
        View view = getScrollableView();
        // Any other kind of view is not flung.
        if (view instanceof AbsListView) {
            ((AbsListView) view).fling(velocityY);
        } else if (view instanceof ScrollView) {
            ((ScrollView) view).fling(velocityY);
        } else if (view instanceof RecyclerView) {
            ((RecyclerView) view).fling(0, velocityY);
        }
    }

    /**
     * 页面给出的控件本身不滚动时（如刷新布局），在它里面找第一个可滚动的控件
     */
    private View getScrollableView() {
        if (mCurrentScrollableContainer == null) {
            return null;
        }
        return findScrollable(mCurrentScrollableContainer.getScrollableView());
    }

    private static View findScrollable(View view) {
        if (view == null) {
            return null;
        }
        // Lists, scroll views and leaf views that are not groups are returned as they are.
        if (view instanceof AbsListView || view instanceof ScrollView || view instanceof RecyclerView
                || !(view instanceof ViewGroup)) {
            return view;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = findScrollable(group.getChildAt(i));
            // The search is depth-first, and a child result is taken only if it is one of the
            // three scrolling types, so leaf views are passed over.
            if (found instanceof AbsListView || found instanceof ScrollView || found instanceof RecyclerView) {
                return found;
            }
        }
        // When no descendant scrolls, the group itself comes back, and isTop then relies on that
        // group's canScrollVertically.
        return view;
    }
}
