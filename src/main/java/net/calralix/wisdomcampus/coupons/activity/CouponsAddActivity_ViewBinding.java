/*
 * Wires the views of CouponsAddActivity's form to its fields by layout id and releases them on
 * unbind. Lookups run in the constructor that takes a source view, in the order the fields appear,
 * and each one is required, so the form layout must contain every listed id. The fields mix
 * labels, text inputs, radio buttons with their groups, and layout containers. unbind nulls the
 * same fields in the same order.
 */
package net.calralix.wisdomcampus.coupons.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class CouponsAddActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. unbind sets it to null, which also marks the binding as
   * used up.
   */
  private CouponsAddActivity target;

  @UiThread
  public CouponsAddActivity_ViewBinding(CouponsAddActivity target) {
    // Uses the window's decor view as the lookup root, so ids anywhere in the content set by
    // setContentView are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CouponsAddActivity_ViewBinding(CouponsAddActivity target, View source) {
    this.target = target;

    // A required lookup throws with a message naming the field when the id is absent or the view
    // is not of the stated class. For example, if view_sub in the layout were not a
    // RelativeLayout, opening the screen would fail here rather than later.
    target.customTitleBar = Utils.findRequiredViewAsType(source, R.id.custom_title_bar, "field 'customTitleBar'", CustomTitlebar.class);
    // Name and description each bind a TextView label and an EditText input as separate fields.
    target.tvCouponsName = Utils.findRequiredViewAsType(source, R.id.tv_coupons_name, "field 'tvCouponsName'", TextView.class);
    target.etCouponsName = Utils.findRequiredViewAsType(source, R.id.et_coupons_name, "field 'etCouponsName'", EditText.class);
    target.tvCouponsDesc = Utils.findRequiredViewAsType(source, R.id.tv_coupons_desc, "field 'tvCouponsDesc'", TextView.class);
    target.etCouponsDesc = Utils.findRequiredViewAsType(source, R.id.et_coupons_desc, "field 'etCouponsDesc'", EditText.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
    // The three type buttons are bound individually as well as through radio_group_type, so the
    // activity holds a direct reference to each button and to the group.
    target.radioBtnSub = Utils.findRequiredViewAsType(source, R.id.radio_btn_sub, "field 'radioBtnSub'", RadioButton.class);
    target.radioBtnDiscount = Utils.findRequiredViewAsType(source, R.id.radio_btn_discount, "field 'radioBtnDiscount'", RadioButton.class);
    target.radioBtnReturn = Utils.findRequiredViewAsType(source, R.id.radio_btn_return, "field 'radioBtnReturn'", RadioButton.class);
    target.radioGroupType = Utils.findRequiredViewAsType(source, R.id.radio_group_type, "field 'radioGroupType'", RadioGroup.class);
    // Amount, condition amount, discount and discount condition each bind a label, an input and a
    // RelativeLayout container, in that order.
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    target.etAmount = Utils.findRequiredViewAsType(source, R.id.et_amount, "field 'etAmount'", EditText.class);
    target.viewSub = Utils.findRequiredViewAsType(source, R.id.view_sub, "field 'viewSub'", RelativeLayout.class);
    target.tvConditionAmount = Utils.findRequiredViewAsType(source, R.id.tv_condition_amount, "field 'tvConditionAmount'", TextView.class);
    target.etConditionAmount = Utils.findRequiredViewAsType(source, R.id.et_condition_amount, "field 'etConditionAmount'", EditText.class);
    target.viewSubCondition = Utils.findRequiredViewAsType(source, R.id.view_sub_condition, "field 'viewSubCondition'", RelativeLayout.class);
    target.tvDiscount = Utils.findRequiredViewAsType(source, R.id.tv_discount, "field 'tvDiscount'", TextView.class);
    target.etDiscount = Utils.findRequiredViewAsType(source, R.id.et_discount, "field 'etDiscount'", EditText.class);
    target.viewDiscount = Utils.findRequiredViewAsType(source, R.id.view_discount, "field 'viewDiscount'", RelativeLayout.class);
    target.tvConditionDiscount = Utils.findRequiredViewAsType(source, R.id.tv_condition_discount, "field 'tvConditionDiscount'", TextView.class);
    target.etConditionDiscount = Utils.findRequiredViewAsType(source, R.id.et_condition_discount, "field 'etConditionDiscount'", EditText.class);
    target.viewDiscountCondition = Utils.findRequiredViewAsType(source, R.id.view_discount_condition, "field 'viewDiscountCondition'", RelativeLayout.class);
    // Total has a label and an input but no container of its own.
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'tvTotal'", TextView.class);
    target.etTotal = Utils.findRequiredViewAsType(source, R.id.et_total, "field 'etTotal'", EditText.class);
    target.tvRestriction = Utils.findRequiredViewAsType(source, R.id.tv_restriction, "field 'tvRestriction'", TextView.class);
    // Restriction follows the same pattern as type: individual radio buttons plus their
    // RadioGroup, preceded by a label. Date type and level do the same.
    target.radioBtnOnly = Utils.findRequiredViewAsType(source, R.id.radio_btn_only, "field 'radioBtnOnly'", RadioButton.class);
    target.radioBtnEveryday = Utils.findRequiredViewAsType(source, R.id.radio_btn_everyday, "field 'radioBtnEveryday'", RadioButton.class);
    target.radioGroupRestriction = Utils.findRequiredViewAsType(source, R.id.radio_group_restriction, "field 'radioGroupRestriction'", RadioGroup.class);
    target.tvDateType = Utils.findRequiredViewAsType(source, R.id.tv_date_type, "field 'tvDateType'", TextView.class);
    target.radioBtnRelativeTime = Utils.findRequiredViewAsType(source, R.id.radio_btn_relative_time, "field 'radioBtnRelativeTime'", RadioButton.class);
    target.radioBtnDirectTime = Utils.findRequiredViewAsType(source, R.id.radio_btn_direct_time, "field 'radioBtnDirectTime'", RadioButton.class);
    target.radioGroupDateType = Utils.findRequiredViewAsType(source, R.id.radio_group_date_type, "field 'radioGroupDateType'", RadioGroup.class);
    // Start and end times are TextViews rather than EditText inputs, each with a hint TextView and
    // a RelativeLayout container. The relative time, by contrast, uses an EditText input.
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tvStartTime'", TextView.class);
    target.tvStartTimeHint = Utils.findRequiredViewAsType(source, R.id.tv_start_time_hint, "field 'tvStartTimeHint'", TextView.class);
    target.viewDirectStartTime = Utils.findRequiredViewAsType(source, R.id.view_direct_start_time, "field 'viewDirectStartTime'", RelativeLayout.class);
    target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'tvEndTime'", TextView.class);
    target.tvEndTimeHint = Utils.findRequiredViewAsType(source, R.id.tv_end_time_hint, "field 'tvEndTimeHint'", TextView.class);
    target.viewDirectEndTime = Utils.findRequiredViewAsType(source, R.id.view_direct_end_time, "field 'viewDirectEndTime'", RelativeLayout.class);
    target.tvRelativeTime = Utils.findRequiredViewAsType(source, R.id.tv_relative_time, "field 'tvRelativeTime'", TextView.class);
    target.etRelativeTime = Utils.findRequiredViewAsType(source, R.id.et_relative_time, "field 'etRelativeTime'", EditText.class);
    target.viewRelativeEndTime = Utils.findRequiredViewAsType(source, R.id.view_relative_end_time, "field 'viewRelativeEndTime'", RelativeLayout.class);
    // Unlike restriction and date type, the level buttons and group have no label TextView bound.
    target.radioBtnRegister = Utils.findRequiredViewAsType(source, R.id.radio_btn_register, "field 'radioBtnRegister'", RadioButton.class);
    target.radioBtnRealName = Utils.findRequiredViewAsType(source, R.id.radio_btn_real_name, "field 'radioBtnRealName'", RadioButton.class);
    target.radioGroupLevel = Utils.findRequiredViewAsType(source, R.id.radio_group_level, "field 'radioGroupLevel'", RadioGroup.class);
    // School binds only a value TextView and its container, with no input field.
    target.tvSchoolValue = Utils.findRequiredViewAsType(source, R.id.tv_school_value, "field 'tvSchoolValue'", TextView.class);
    target.viewSchool = Utils.findRequiredViewAsType(source, R.id.view_school, "field 'viewSchool'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CouponsAddActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is cleared here. Keeping this list in step with the
    // constructor ensures no bound view stays reachable from the activity after unbind.
    target.customTitleBar = null;
    target.tvCouponsName = null;
    target.etCouponsName = null;
    target.tvCouponsDesc = null;
    target.etCouponsDesc = null;
    target.tvType = null;
    target.radioBtnSub = null;
    target.radioBtnDiscount = null;
    target.radioBtnReturn = null;
    target.radioGroupType = null;
    target.tvAmount = null;
    target.etAmount = null;
    target.viewSub = null;
    target.tvConditionAmount = null;
    target.etConditionAmount = null;
    target.viewSubCondition = null;
    target.tvDiscount = null;
    target.etDiscount = null;
    target.viewDiscount = null;
    target.tvConditionDiscount = null;
    target.etConditionDiscount = null;
    target.viewDiscountCondition = null;
    target.tvTotal = null;
    target.etTotal = null;
    target.tvRestriction = null;
    target.radioBtnOnly = null;
    target.radioBtnEveryday = null;
    target.radioGroupRestriction = null;
    target.tvDateType = null;
    target.radioBtnRelativeTime = null;
    target.radioBtnDirectTime = null;
    target.radioGroupDateType = null;
    target.tvStartTime = null;
    target.tvStartTimeHint = null;
    target.viewDirectStartTime = null;
    target.tvEndTime = null;
    target.tvEndTimeHint = null;
    target.viewDirectEndTime = null;
    target.tvRelativeTime = null;
    target.etRelativeTime = null;
    target.viewRelativeEndTime = null;
    target.radioBtnRegister = null;
    target.radioBtnRealName = null;
    target.radioGroupLevel = null;
    target.tvSchoolValue = null;
    target.viewSchool = null;
  }
}
