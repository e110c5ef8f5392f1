/*
 * Binds the activity's tvMarque field to the marquee text view in a view tree, and clears that
 * field again on unbind. The one-argument constructor searches the window's decor view. Unbind may
 * run only once per binding, because a second call throws.
 */
package net.calralix.wisdomcampus.market2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.MarqueTextView;

public class DeliveryActivity_ViewBinding implements Unbinder {
  private DeliveryActivity target;

  @UiThread
  public DeliveryActivity_ViewBinding(DeliveryActivity target) {
    // Passes the decor view so the whole window content is searched, which means the layout must
    // already be set on the activity before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeliveryActivity_ViewBinding(DeliveryActivity target, View source) {
    this.target = target;

    // A missing view or a view of another type fails here with an exception naming the field,
    // instead of leaving tvMarque null.
    target.tvMarque = Utils.findRequiredViewAsType(source, R.id.tv_marque, "field 'tvMarque'", MarqueTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeliveryActivity target = this.target;
    // Setting target to null before the field is cleared is what makes a repeated unbind fail
    // loudly rather than run twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMarque = null;
  }
}
