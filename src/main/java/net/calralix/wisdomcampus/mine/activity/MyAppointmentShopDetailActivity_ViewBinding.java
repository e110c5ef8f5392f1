/*
 * Binds the view fields of MyAppointmentShopDetailActivity from a view tree and clears them again
 * on unbind. The one-argument constructor searches the activity's window decor view. The
 * two-argument constructor looks up ten views by id, checks each one's class and assigns it to the
 * activity. unbind() nulls those same fields once, and it throws if it is called a second time.
 */
package net.calralix.wisdomcampus.mine.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.CustomTitlebar;
import net.calralix.wisdomcampus.views.DisabledScrollListView;

public class MyAppointmentShopDetailActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled. It is set to null in unbind(), and that null is what marks
   * the binding as cleared.
   */
  private MyAppointmentShopDetailActivity target;

  @UiThread
  public MyAppointmentShopDetailActivity_ViewBinding(MyAppointmentShopDetailActivity target) {
    // Uses the window's decor view as the search root. The activity's content view must therefore
    // already be set, or the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyAppointmentShopDetailActivity_ViewBinding(MyAppointmentShopDetailActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view is of the wrong class. Its
    // quoted field name is used in that error, so a layout change shows up here at bind time.
    target.customTitleBar = Utils.findRequiredViewAsType(source, R.id.custom_title_bar, "field 'customTitleBar'", CustomTitlebar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", DisabledScrollListView.class);
    target.tvSubTotal = Utils.findRequiredViewAsType(source, R.id.tv_sub_total, "field 'tvSubTotal'", TextView.class);
    target.tvOrderKey = Utils.findRequiredViewAsType(source, R.id.tv_order_key, "field 'tvOrderKey'", TextView.class);
    target.tvOrderTime = Utils.findRequiredViewAsType(source, R.id.tv_order_time, "field 'tvOrderTime'", TextView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    target.rlMsg = Utils.findRequiredViewAsType(source, R.id.rl_msg, "field 'rlMsg'", RelativeLayout.class);
    target.rlPhone = Utils.findRequiredViewAsType(source, R.id.rl_phone, "field 'rlPhone'", RelativeLayout.class);
    target.tvUserPhone = Utils.findRequiredViewAsType(source, R.id.tv_user_phone, "field 'tvUserPhone'", TextView.class);
    target.tvAppointmentTime = Utils.findRequiredViewAsType(source, R.id.tv_appointment_time, "field 'tvAppointmentTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Moves the activity reference into a local and nulls the field first. A repeated call then
    // finds null and throws instead of clearing twice.
    MyAppointmentShopDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customTitleBar = null;
    target.listView = null;
    target.tvSubTotal = null;
    target.tvOrderKey = null;
    target.tvOrderTime = null;
    target.tvUserName = null;
    target.rlMsg = null;
    target.rlPhone = null;
    target.tvUserPhone = null;
    target.tvAppointmentTime = null;
  }
}
