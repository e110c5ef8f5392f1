/*
 * Copies the address-entry screen's views into fields of an AddressAddActivity and later clears
 * them, under the Butterknife Unbinder contract. The one-argument constructor searches the
 * activity's window decor view, while the two-argument one searches any given root. unbind may run
 * only once.
 */
package net.calralix.wisdomcampus.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class AddressAddActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; it is null once unbind has run, which is how a second unbind is
   * detected.
   */
  private AddressAddActivity target;

  @UiThread
  public AddressAddActivity_ViewBinding(AddressAddActivity target) {
    // The decor view is the window's root, so the lookups reach every view in the activity's
    // content layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddressAddActivity_ViewBinding(AddressAddActivity target, View source) {
    this.target = target;

    // Each findRequiredViewAsType call throws if the id is absent or the view is not of the given
    // class, and puts the quoted field name in the message. A layout that drops or retypes one of
    // these ids therefore fails here, at bind time.
    target.customTitleBar = Utils.findRequiredViewAsType(source, R.id.custom_title_bar, "field 'customTitleBar'", CustomTitlebar.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
    target.sexValue = Utils.findRequiredViewAsType(source, R.id.tv_sex_value, "field 'sexValue'", TextView.class);
    target.viewSex = Utils.findRequiredViewAsType(source, R.id.view_sex, "field 'viewSex'", RelativeLayout.class);
    target.mobile = Utils.findRequiredViewAsType(source, R.id.mobile, "field 'mobile'", EditText.class);
    target.area = Utils.findRequiredViewAsType(source, R.id.area, "field 'area'", TextView.class);
    target.viewArea = Utils.findRequiredViewAsType(source, R.id.view_area, "field 'viewArea'", RelativeLayout.class);
    target.tvSelectArea = Utils.findRequiredViewAsType(source, R.id.tv_select_area_hint, "field 'tvSelectArea'", TextView.class);
    target.viewSelectArea = Utils.findRequiredViewAsType(source, R.id.rl_select_area, "field 'viewSelectArea'", RelativeLayout.class);
    target.tvSchoolValue = Utils.findRequiredViewAsType(source, R.id.tv_school_value, "field 'tvSchoolValue'", TextView.class);
    target.rlSchool = Utils.findRequiredViewAsType(source, R.id.rl_school, "field 'rlSchool'", RelativeLayout.class);
    target.tvBuildingValue = Utils.findRequiredViewAsType(source, R.id.tv_building_value, "field 'tvBuildingValue'", TextView.class);
    target.rlBuilding = Utils.findRequiredViewAsType(source, R.id.rl_building, "field 'rlBuilding'", RelativeLayout.class);
    target.addr = Utils.findRequiredViewAsType(source, R.id.address, "field 'addr'", EditText.class);
    target.save = Utils.findRequiredViewAsType(source, R.id.save, "field 'save'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddressAddActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields are nulled, so a repeated call hits the exception
    // above instead of touching the activity again.
    this.target = null;

    // Every bound field is nulled so the activity stops holding these views after unbinding.
    target.customTitleBar = null;
    target.name = null;
    target.sexValue = null;
    target.viewSex = null;
    target.mobile = null;
    target.area = null;
    target.viewArea = null;
    target.tvSelectArea = null;
    target.viewSelectArea = null;
    target.tvSchoolValue = null;
    target.rlSchool = null;
    target.tvBuildingValue = null;
    target.rlBuilding = null;
    target.addr = null;
    target.save = null;
  }
}
