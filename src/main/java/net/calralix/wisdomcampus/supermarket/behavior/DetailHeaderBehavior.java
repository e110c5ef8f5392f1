/*
 * Lets a CoordinatorLayout child follow an overscroll past the top of a nested scrolling view.
 * onNestedScroll moves the child down by half of each unconsumed downward touch scroll,
 * onNestedPreScroll takes that offset back first when the finger moves up again, and
 * onStopNestedScroll animates the child back to zero. The shared state is the child's
 * translationY, plus canDrag, which decides whether each new gesture is accepted.
 */
package net.calralix.wisdomcampus.supermarket.behavior;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * 商品详情页头部的行为：内容已到顶再向下拉时头部随手指下移（阻尼一半），松手回弹。
 * canDrag 为 false 时（如购物车展开）不响应下拉。
 */
public class DetailHeaderBehavior extends CoordinatorLayout.Behavior<View> {

    private static final float MAX_DRAG_DP = 120;

    public boolean canDrag = true;
    /**
     * Pixel limit of the pull. It stays 0 with the no-argument constructor, and onNestedScroll
     * then falls back to a quarter of the child's height.
     */
    private float maxDrag;

    public DetailHeaderBehavior() {
    }

    public DetailHeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxDrag = MAX_DRAG_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setDragable(boolean dragable) {
        this.canDrag = dragable;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child,
                                       @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        return canDrag && (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child,
                                  @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        float ty = child.getTranslationY();
        // Example: translation 30 and dy 50 give back 30, so the child returns to 0 and 30 is
        // reported consumed, leaving the content to scroll the remaining 20.
        if (dy > 0 && ty > 0) {
            // 先收回已下拉的部分
            float back = Math.min(ty, dy);
            child.setTranslationY(ty - back);
            consumed[1] = (int) back;
        }
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child,
                               @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed, int type) {
        // A negative unconsumed dy means the content is at its top while the finger pulls down;
        // non-touch flings are ignored. Example: dyUnconsumed -40 adds 20 px, capped at the limit.
        if (dyUnconsumed < 0 && type == ViewCompat.TYPE_TOUCH) {
            float limit = maxDrag > 0 ? maxDrag : child.getHeight() / 4f;
            child.setTranslationY(Math.min(limit, child.getTranslationY() - dyUnconsumed / 2f));
        }
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child,
                                   @NonNull View target, int type) {
        if (child.getTranslationY() != 0) {
            child.animate().translationY(0).setDuration(200).start();
        }
    }
}
