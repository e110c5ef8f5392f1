/*
 * Binds the four views of DiscoverSelectActivity to its fields by resource id, and clears them
 * again on unbind. The constructor looks each required view up under a root view and assigns it
 * with its checked type, and unbind nulls the same fields.
 */
package net.calralix.wisdomcampus.discover.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;

import q.rorbin.verticaltablayout.VerticalTabLayout;

public class DiscoverSelectActivity_ViewBinding implements Unbinder {
    private DiscoverSelectActivity target;

    @UiThread
    public DiscoverSelectActivity_ViewBinding(DiscoverSelectActivity target) {
        // Without an explicit root, the activity window's decor view is searched.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DiscoverSelectActivity_ViewBinding(DiscoverSelectActivity target, View source) {
        this.target = target;

        // Each lookup is required: a missing id or a view of the wrong type fails here instead of
        // leaving the field null.
        target.tvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'tvBack'", TextView.class);
        target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", VerticalTabLayout.class);
        target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragmentContainer'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DiscoverSelectActivity target = this.target;
        // A second unbind throws, because target was cleared by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvBack = null;
        target.etSearch = null;
        target.tabLayout = null;
        target.fragmentContainer = null;
    }
}
