/*
 * Looks up the fourteen views of CouponDetailActivity by layout id, checks each against its
 * field's type and stores it in the activity. unbind sets them all back to null.
 */
package net.calralix.wisdomcampus.coupons.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class CouponDetailActivity_ViewBinding implements Unbinder {
  private CouponDetailActivity target;

  @UiThread
  public CouponDetailActivity_ViewBinding(CouponDetailActivity target) {
    // Delegates with the decor view as the root, so lookups cover the whole window content set by
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CouponDetailActivity_ViewBinding(CouponDetailActivity target, View source) {
    // Kept so that unbind knows which activity's fields to clear.
    this.target = target;

    // Each lookup is required: a missing id or a view of another class fails with a message naming
    // the field. Renaming a field or an id therefore means changing both the layout and this line.
    target.customTitleBar = Utils.findRequiredViewAsType(source, R.id.custom_title_bar, "field 'customTitleBar'", CustomTitlebar.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    target.tvRange = Utils.findRequiredViewAsType(source, R.id.tv_range, "field 'tvRange'", TextView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    target.tvCondition = Utils.findRequiredViewAsType(source, R.id.tv_condition, "field 'tvCondition'", TextView.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'tvTotal'", TextView.class);
    target.tvRemaining = Utils.findRequiredViewAsType(source, R.id.tv_remaining, "field 'tvRemaining'", TextView.class);
    target.tvRestriction = Utils.findRequiredViewAsType(source, R.id.tv_restriction, "field 'tvRestriction'", TextView.class);
    target.tvLevel = Utils.findRequiredViewAsType(source, R.id.tv_level, "field 'tvLevel'", TextView.class);
    target.tvValid = Utils.findRequiredViewAsType(source, R.id.tv_valid, "field 'tvValid'", TextView.class);
    target.tvValidTime = Utils.findRequiredViewAsType(source, R.id.tv_valid_time, "field 'tvValidTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CouponDetailActivity target = this.target;
    // Clearing target before the fields means a second call throws rather than running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field so the activity no longer holds the view tree. Any field added to
    // the constructor needs a matching line here.
    target.customTitleBar = null;
    target.tvName = null;
    target.tvDescription = null;
    target.tvStatus = null;
    target.tvRange = null;
    target.tvType = null;
    target.tvAmount = null;
    target.tvCondition = null;
    target.tvTotal = null;
    target.tvRemaining = null;
    target.tvRestriction = null;
    target.tvLevel = null;
    target.tvValid = null;
    target.tvValidTime = null;
  }
}
