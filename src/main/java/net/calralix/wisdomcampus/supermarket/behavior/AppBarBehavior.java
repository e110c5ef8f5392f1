/*
 * An AppBarLayout behavior that only records a pixel height. Each time it is created from layout
 * attributes, it sets the shared static cutExpHeight to 100 dp, converted to pixels by
 * ViewUtils.dip2px.
 */
package net.calralix.wisdomcampus.supermarket.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;

import net.calralix.wisdomcampus.supermarket.utils.ViewUtils;

/**
 * 店铺页 AppBarLayout 的滚动行为。cutExpHeight 为展开店铺简介时商品区下移的高度
 */
public class AppBarBehavior extends AppBarLayout.Behavior {

    public static int cutExpHeight;

    public AppBarBehavior() {
    }

    public AppBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        cutExpHeight = ViewUtils.dip2px(context, 100);
    }
}
