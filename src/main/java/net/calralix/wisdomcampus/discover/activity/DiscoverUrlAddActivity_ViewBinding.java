/*
 * Binds the four views of DiscoverUrlAddActivity to its fields by resource id, and releases them
 * on unbind. Each view is looked up as required and cast to the field's type.
 */
package net.calralix.wisdomcampus.discover.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class DiscoverUrlAddActivity_ViewBinding implements Unbinder {
    private DiscoverUrlAddActivity target;

    @UiThread
    public DiscoverUrlAddActivity_ViewBinding(DiscoverUrlAddActivity target) {
        // Uses the activity window's decor view as the search root.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DiscoverUrlAddActivity_ViewBinding(DiscoverUrlAddActivity target, View source) {
        this.target = target;

        // Fails at bind time if the title bar id is absent or the view has another type.
        target.customTitleBar = Utils.findRequiredViewAsType(source, R.id.custom_title_bar, "field 'customTitleBar'", CustomTitlebar.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvSubTitle = Utils.findRequiredViewAsType(source, R.id.tv_sub_title, "field 'tvSubTitle'", TextView.class);
        target.etUrl = Utils.findRequiredViewAsType(source, R.id.et_url, "field 'etUrl'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DiscoverUrlAddActivity target = this.target;
        // Guards against a double unbind. The fields are nulled only on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.customTitleBar = null;
        target.tvTitle = null;
        target.tvSubTitle = null;
        target.etUrl = null;
    }
}
