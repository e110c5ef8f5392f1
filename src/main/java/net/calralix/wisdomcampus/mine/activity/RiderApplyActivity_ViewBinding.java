/*
 * Finds each view field of RiderApplyActivity by resource id, assigns it, and clears the fields
 * again on unbind. The one-argument constructor searches the activity's decor view, and the
 * two-argument one searches any root it is given. findRequiredViewAsType throws if a view is
 * missing or has the wrong type, so the layout must contain all seven ids.
 */
package net.calralix.wisdomcampus.mine.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class RiderApplyActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null marks bindings that were already cleared.
   */
  private RiderApplyActivity target;

  @UiThread
  public RiderApplyActivity_ViewBinding(RiderApplyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RiderApplyActivity_ViewBinding(RiderApplyActivity target, View source) {
    this.target = target;

    target.customTitleBar = Utils.findRequiredViewAsType(source, R.id.custom_title_bar, "field 'customTitleBar'", CustomTitlebar.class);
    target.tvApply = Utils.findRequiredViewAsType(source, R.id.tv_apply, "field 'tvApply'", TextView.class);
    target.btnApply = Utils.findRequiredViewAsType(source, R.id.btn_apply, "field 'btnApply'", Button.class);
    target.tvRefuseReason = Utils.findRequiredViewAsType(source, R.id.tv_refuse_reason, "field 'tvRefuseReason'", TextView.class);
    target.btnReapply = Utils.findRequiredViewAsType(source, R.id.btn_reapply, "field 'btnReapply'", Button.class);
    target.llReapply = Utils.findRequiredViewAsType(source, R.id.ll_reapply, "field 'llReapply'", LinearLayout.class);
    target.tvReapplyName = Utils.findRequiredViewAsType(source, R.id.tv_reapply_name, "field 'tvReapplyName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RiderApplyActivity target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped first, so a later unbind call sees null and throws.
    this.target = null;

    target.customTitleBar = null;
    target.tvApply = null;
    target.btnApply = null;
    target.tvRefuseReason = null;
    target.btnReapply = null;
    target.llReapply = null;
    target.tvReapplyName = null;
  }
}
