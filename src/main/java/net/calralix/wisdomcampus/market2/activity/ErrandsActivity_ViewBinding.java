/*
 * Attaches ErrandsActivity's shop-name field to its view in the layout and clears the field again
 * on unbind.
 */
package net.calralix.wisdomcampus.market2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;

public class ErrandsActivity_ViewBinding implements Unbinder {
    private ErrandsActivity target;

    @UiThread
    public ErrandsActivity_ViewBinding(ErrandsActivity target) {
        // Binds against the window's decor view, so the activity's layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ErrandsActivity_ViewBinding(ErrandsActivity target, View source) {
        this.target = target;

        // Fails with an exception naming etShopHint if the view is absent or not an EditText.
        target.etShopHint = Utils.findRequiredViewAsType(source, R.id.et_shop_hint, "field 'etShopHint'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ErrandsActivity target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etShopHint = null;
    }
}
