/*
 * Connects ShopQualificationActivity's three view fields to views found by id, and unbind clears
 * them again.
 */
package net.calralix.wisdomcampus.supermarket.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class ShopQualificationActivity_ViewBinding implements Unbinder {
  private ShopQualificationActivity target;

  @UiThread
  public ShopQualificationActivity_ViewBinding(ShopQualificationActivity target) {
    // Searches the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShopQualificationActivity_ViewBinding(ShopQualificationActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is not in the layout or the view is another class,
    // and the quoted field name appears in that error.
    target.customTitleBar = Utils.findRequiredViewAsType(source, R.id.custom_title_bar, "field 'customTitleBar'", CustomTitlebar.class);
    target.iv1 = Utils.findRequiredViewAsType(source, R.id.iv_1, "field 'iv1'", ImageView.class);
    target.iv2 = Utils.findRequiredViewAsType(source, R.id.iv_2, "field 'iv2'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShopQualificationActivity target = this.target;
    // A second unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customTitleBar = null;
    target.iv1 = null;
    target.iv2 = null;
  }
}
