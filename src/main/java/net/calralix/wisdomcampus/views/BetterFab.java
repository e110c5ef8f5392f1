/*
 * A floating action button that only forwards each constructor's arguments to the support-library
 * FloatingActionButton and adds no behaviour of its own.
 */
package net.calralix.wisdomcampus.views;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

/**
 * 悬浮按钮
 */
public class BetterFab extends FloatingActionButton {

    public BetterFab(Context context) {
        super(context);
    }

    public BetterFab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BetterFab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
