/*
 * Connects the activity's view fields to the views in its layout and later disconnects them. The
 * one-argument constructor searches the window's decor view. The two-argument constructor looks up
 * each id under the given root, checks its type and assigns the matching field. unbind clears the
 * fields and may be called only once.
 */
package net.calralix.wisdomcampus.mine.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.CustomTitlebar;
import net.calralix.wisdomcampus.views.DisabledScrollListView;

public class MyAppointmentDetailActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value marks the bindings as already cleared.
   */
  private MyAppointmentDetailActivity target;

  @UiThread
  public MyAppointmentDetailActivity_ViewBinding(MyAppointmentDetailActivity target) {
    // Searches the whole window, so every id set by setContentView can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyAppointmentDetailActivity_ViewBinding(MyAppointmentDetailActivity target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is missing or the view has
    // another type; the label string serves only that message.
    target.customTitleBar = Utils.findRequiredViewAsType(source, R.id.custom_title_bar, "field 'customTitleBar'", CustomTitlebar.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.rlMsg = Utils.findRequiredViewAsType(source, R.id.rl_msg, "field 'rlMsg'", RelativeLayout.class);
    target.rlPhone = Utils.findRequiredViewAsType(source, R.id.rl_phone, "field 'rlPhone'", RelativeLayout.class);
    target.tvShopName = Utils.findRequiredViewAsType(source, R.id.tv_shop_name, "field 'tvShopName'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", DisabledScrollListView.class);
    target.tvSubTotal = Utils.findRequiredViewAsType(source, R.id.tv_sub_total, "field 'tvSubTotal'", TextView.class);
    target.tvOrderKey = Utils.findRequiredViewAsType(source, R.id.tv_order_key, "field 'tvOrderKey'", TextView.class);
    target.tvOrderTime = Utils.findRequiredViewAsType(source, R.id.tv_order_time, "field 'tvOrderTime'", TextView.class);
    target.tvAppointmentTime = Utils.findRequiredViewAsType(source, R.id.tv_appointment_time, "field 'tvAppointmentTime'", TextView.class);
    target.tvShopAddress = Utils.findRequiredViewAsType(source, R.id.tv_shop_address, "field 'tvShopAddress'", TextView.class);
    target.rlShopInfo = Utils.findRequiredViewAsType(source, R.id.rl_shop_info, "field 'rlShopInfo'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyAppointmentDetailActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binding no longer refers to the activity even though the
    // fields are still being reset.
    this.target = null;

    // Each bound field is reset so the activity keeps no views after unbinding.
    target.customTitleBar = null;
    target.ivAvatar = null;
    target.rlMsg = null;
    target.rlPhone = null;
    target.tvShopName = null;
    target.listView = null;
    target.tvSubTotal = null;
    target.tvOrderKey = null;
    target.tvOrderTime = null;
    target.tvAppointmentTime = null;
    target.tvShopAddress = null;
    target.rlShopInfo = null;
  }
}
