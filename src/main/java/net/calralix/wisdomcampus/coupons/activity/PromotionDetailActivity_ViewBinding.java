/*
 * Binds PromotionDetailActivity's ten annotated view fields to the views with matching ids in its
 * layout, and clears them again on unbind. The two-argument constructor performs all the lookups;
 * the single-argument form supplies the window's decor view as the root. unbind nulls each of
 * those fields and can succeed only once per binding.
 */
package net.calralix.wisdomcampus.coupons.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class PromotionDetailActivity_ViewBinding implements Unbinder {
  private PromotionDetailActivity target;

  @UiThread
  public PromotionDetailActivity_ViewBinding(PromotionDetailActivity target) {
    // The decor view contains views only after setContentView has run, which is why onCreate sets
    // the layout before calling ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PromotionDetailActivity_ViewBinding(PromotionDetailActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view is not of the requested
    // class, so a layout change that drops any of these ids fails at bind time.
    target.customTitleBar = Utils.findRequiredViewAsType(source, R.id.custom_title_bar, "field 'customTitleBar'", CustomTitlebar.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
    target.tvCouponType = Utils.findRequiredViewAsType(source, R.id.tv_coupon_type, "field 'tvCouponType'", TextView.class);
    target.tvUnique = Utils.findRequiredViewAsType(source, R.id.tv_unique, "field 'tvUnique'", TextView.class);
    target.tvAddTime = Utils.findRequiredViewAsType(source, R.id.tv_add_time, "field 'tvAddTime'", TextView.class);
    target.rlCoupon = Utils.findRequiredViewAsType(source, R.id.rl_coupon, "field 'rlCoupon'", RelativeLayout.class);
    target.tvFinish = Utils.findRequiredViewAsType(source, R.id.tv_finish, "field 'tvFinish'", TextView.class);
    target.tvFinishDesc = Utils.findRequiredViewAsType(source, R.id.tv_finish_desc, "field 'tvFinishDesc'", TextView.class);
    target.tvCouponRule = Utils.findRequiredViewAsType(source, R.id.tv_coupon_rule, "field 'tvCouponRule'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PromotionDetailActivity target = this.target;
    // target is nulled right after this check, so calling unbind a second time always throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to its views after unbinding.
    target.customTitleBar = null;
    target.tvName = null;
    target.tvDescription = null;
    target.tvCouponType = null;
    target.tvUnique = null;
    target.tvAddTime = null;
    target.rlCoupon = null;
    target.tvFinish = null;
    target.tvFinishDesc = null;
    target.tvCouponRule = null;
  }
}
