/*
 * Looks up the views of ErrandsOrderActivity's screen and stores each in a field of the activity,
 * then clears those fields again on unbind. The single-argument constructor searches the window's
 * decor view and defers to the two-argument one, which assigns every field in one pass. unbind is
 * a one-shot call: it drops the activity reference and nulls the same fields so the views are no
 * longer held. Construction must happen on the UI thread after the layout has been set, or the
 * lookups find nothing.
 */
package net.calralix.wisdomcampus.market2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;

public class ErrandsOrderActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled; it is set by the constructor and set to null by unbind,
   * which is what marks the binding as used up.
   */
  private ErrandsOrderActivity target;

  @UiThread
  public ErrandsOrderActivity_ViewBinding(ErrandsOrderActivity target) {
    // Uses the decor view as the search root, so any view in the window, including the content set
    // by setContentView, can be found by id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ErrandsOrderActivity_ViewBinding(ErrandsOrderActivity target, View source) {
    // Kept so unbind can later reach the same activity and clear its fields.
    this.target = target;

    // Each lookup is required: if the id is missing from the layout or the view is not of the
    // given class, Butter Knife throws, and the quoted field description names the field in the
    // message, so a layout change surfaces here at bind time rather than as a later null.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.viewTitleBar = Utils.findRequiredViewAsType(source, R.id.view_title_bar, "field 'viewTitleBar'", RelativeLayout.class);
    target.ivAddress = Utils.findRequiredViewAsType(source, R.id.iv_address, "field 'ivAddress'", ImageView.class);
    target.tvReceiver = Utils.findRequiredViewAsType(source, R.id.tv_receiver, "field 'tvReceiver'", TextView.class);
    target.tvMobile = Utils.findRequiredViewAsType(source, R.id.tv_mobile, "field 'tvMobile'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
    target.ivGood = Utils.findRequiredViewAsType(source, R.id.iv_good, "field 'ivGood'", ImageView.class);
    target.tvGood = Utils.findRequiredViewAsType(source, R.id.tv_good, "field 'tvGood'", TextView.class);
    target.tvGoodHint = Utils.findRequiredViewAsType(source, R.id.tv_good_hint, "field 'tvGoodHint'", TextView.class);
    target.rlGood = Utils.findRequiredViewAsType(source, R.id.rl_good, "field 'rlGood'", RelativeLayout.class);
    target.ivTime = Utils.findRequiredViewAsType(source, R.id.iv_time, "field 'ivTime'", ImageView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvTimeHint = Utils.findRequiredViewAsType(source, R.id.tv_time_hint, "field 'tvTimeHint'", TextView.class);
    target.rlTime = Utils.findRequiredViewAsType(source, R.id.rl_time, "field 'rlTime'", RelativeLayout.class);
    target.ivAddr = Utils.findRequiredViewAsType(source, R.id.iv_addr, "field 'ivAddr'", ImageView.class);
    target.tvAddr = Utils.findRequiredViewAsType(source, R.id.tv_addr, "field 'tvAddr'", TextView.class);
    target.tvAddrHint = Utils.findRequiredViewAsType(source, R.id.tv_addr_hint, "field 'tvAddrHint'", TextView.class);
    target.rlAddr = Utils.findRequiredViewAsType(source, R.id.rl_addr, "field 'rlAddr'", RelativeLayout.class);
    target.ivWeight = Utils.findRequiredViewAsType(source, R.id.iv_weight, "field 'ivWeight'", ImageView.class);
    target.tvWeight = Utils.findRequiredViewAsType(source, R.id.tv_weight, "field 'tvWeight'", TextView.class);
    target.tvWeightHint = Utils.findRequiredViewAsType(source, R.id.tv_weight_hint, "field 'tvWeightHint'", TextView.class);
    target.rlWeight = Utils.findRequiredViewAsType(source, R.id.rl_weight, "field 'rlWeight'", RelativeLayout.class);
    target.ivSettlement = Utils.findRequiredViewAsType(source, R.id.iv_settlement, "field 'ivSettlement'", ImageView.class);
    target.tvSettlement = Utils.findRequiredViewAsType(source, R.id.tv_settlement, "field 'tvSettlement'", TextView.class);
    target.tvSettlementHint = Utils.findRequiredViewAsType(source, R.id.tv_settlement_hint, "field 'tvSettlementHint'", TextView.class);
    // The pay button is bound only as a view; no click handler is attached here, so any listener
    // must be set by the activity itself.
    target.btnPay = Utils.findRequiredViewAsType(source, R.id.btn_pay, "field 'btnPay'", Button.class);
    target.tvShopHint = Utils.findRequiredViewAsType(source, R.id.tv_shop_hint, "field 'tvShopHint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ErrandsOrderActivity target = this.target;
    // A second unbind call fails here instead of silently doing nothing, because the first call
    // left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets so the binding is marked used even if a later step were to
    // throw.
    this.target = null;

    // Nulling each view lets the view tree be released while the activity object may still be
    // alive.
    target.ivBack = null;
    target.viewTitleBar = null;
    target.ivAddress = null;
    target.tvReceiver = null;
    target.tvMobile = null;
    target.tvAddress = null;
    target.ivGood = null;
    target.tvGood = null;
    target.tvGoodHint = null;
    target.rlGood = null;
    target.ivTime = null;
    target.tvTime = null;
    target.tvTimeHint = null;
    target.rlTime = null;
    target.ivAddr = null;
    target.tvAddr = null;
    target.tvAddrHint = null;
    target.rlAddr = null;
    target.ivWeight = null;
    target.tvWeight = null;
    target.tvWeightHint = null;
    target.rlWeight = null;
    target.ivSettlement = null;
    target.tvSettlement = null;
    target.tvSettlementHint = null;
    target.btnPay = null;
    target.tvShopHint = null;
  }
}
