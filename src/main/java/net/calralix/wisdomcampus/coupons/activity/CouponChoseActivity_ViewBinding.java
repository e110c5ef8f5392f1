/*
 * Finds CouponChoseActivity's title bar, recycler view and do-not-use text view by layout id and
 * stores them in the activity's fields, then clears those fields again on unbind.
 */
package net.calralix.wisdomcampus.coupons.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class CouponChoseActivity_ViewBinding implements Unbinder {
  private CouponChoseActivity target;

  @UiThread
  public CouponChoseActivity_ViewBinding(CouponChoseActivity target) {
    // Uses the window's decor view as the lookup root, so all three ids must be in the activity's
    // content layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CouponChoseActivity_ViewBinding(CouponChoseActivity target, View source) {
    this.target = target;

    target.customTitleBar = Utils.findRequiredViewAsType(source, R.id.custom_title_bar, "field 'customTitleBar'", CustomTitlebar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.tvDoNotUse = Utils.findRequiredViewAsType(source, R.id.tv_do_not_use, "field 'tvDoNotUse'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CouponChoseActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of silently running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customTitleBar = null;
    target.recyclerView = null;
    target.tvDoNotUse = null;
  }
}
