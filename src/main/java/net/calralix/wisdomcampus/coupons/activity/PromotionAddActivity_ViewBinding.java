/*
 * Binds PromotionAddActivity's eight annotated view fields to the views with matching ids in its
 * layout, and clears them again on unbind. The two-argument constructor does all the lookups.
 * unbind nulls each of those fields and works only once per binding.
 */
package net.calralix.wisdomcampus.coupons.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class PromotionAddActivity_ViewBinding implements Unbinder {
  private PromotionAddActivity target;

  @UiThread
  public PromotionAddActivity_ViewBinding(PromotionAddActivity target) {
    // Uses the window's decor view as the search root, so it only finds views after setContentView
    // has inflated the layout; onCreate calls it in that order.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PromotionAddActivity_ViewBinding(PromotionAddActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has a different type. The
    // quoted field name appears in that error message.
    target.customTitleBar = Utils.findRequiredViewAsType(source, R.id.custom_title_bar, "field 'customTitleBar'", CustomTitlebar.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.etDescription = Utils.findRequiredViewAsType(source, R.id.et_description, "field 'etDescription'", EditText.class);
    target.radioTypeApp = Utils.findRequiredViewAsType(source, R.id.radio_type_app, "field 'radioTypeApp'", RadioButton.class);
    target.radioTypeOther = Utils.findRequiredViewAsType(source, R.id.radio_type_other, "field 'radioTypeOther'", RadioButton.class);
    target.radioType = Utils.findRequiredViewAsType(source, R.id.radio_type, "field 'radioType'", RadioGroup.class);
    target.radioUnique = Utils.findRequiredViewAsType(source, R.id.radio_unique, "field 'radioUnique'", RadioGroup.class);
    target.radioCouponRule = Utils.findRequiredViewAsType(source, R.id.radio_coupon_rule, "field 'radioCouponRule'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PromotionAddActivity target = this.target;
    // Clearing target first means a second unbind call fails here instead of nulling the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customTitleBar = null;
    target.etName = null;
    target.etDescription = null;
    target.radioTypeApp = null;
    target.radioTypeOther = null;
    target.radioType = null;
    target.radioUnique = null;
    target.radioCouponRule = null;
  }
}
