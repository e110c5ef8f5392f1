/*
 * A CoordinatorLayout behavior for any View that overrides nothing, so it acts as the default
 * Behavior.
 */
package net.calralix.wisdomcampus.supermarket.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class DetailCarBehavior extends CoordinatorLayout.Behavior<View> {

    public DetailCarBehavior() {
    }

    /**
     * CoordinatorLayout uses this two-argument constructor when the behavior is named in a
     * layout's layout_behavior attribute.
     */
    public DetailCarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
