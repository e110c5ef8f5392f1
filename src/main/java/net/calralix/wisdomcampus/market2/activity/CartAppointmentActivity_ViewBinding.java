/*
 * Connects CartAppointmentActivity's view fields to the views in its layout, and later clears
 * them. The constructor looks up each id under the source view (the window's decor view by
 * default) and casts it to the field's type; Utils.findRequiredViewAsType throws, with the quoted
 * field description, when an id is missing or has another type. unbind nulls every field and the
 * stored target, and a second call throws IllegalStateException. It must therefore run once, and
 * the activity must not use these fields after it.
 */
package net.calralix.wisdomcampus.market2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.CustomTitlebar;
import net.calralix.wisdomcampus.views.DisabledScrollListView;

public class CartAppointmentActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled; set to null by unbind, which is what the repeat check
   * tests.
   */
  private CartAppointmentActivity target;

  @UiThread
  public CartAppointmentActivity_ViewBinding(CartAppointmentActivity target) {
    // The decor view contains the whole window, so every id in the activity's content can be
    // found. The content must already be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CartAppointmentActivity_ViewBinding(CartAppointmentActivity target, View source) {
    this.target = target;

    // The lookups run in order, so the first missing id stops the binding and leaves the later
    // fields unset.
    target.customTitleBar = Utils.findRequiredViewAsType(source, R.id.custom_title_bar, "field 'customTitleBar'", CustomTitlebar.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.tvShopName = Utils.findRequiredViewAsType(source, R.id.tv_shop_name, "field 'tvShopName'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", DisabledScrollListView.class);
    target.tvSubTotal = Utils.findRequiredViewAsType(source, R.id.tv_sub_total, "field 'tvSubTotal'", TextView.class);
    target.tvShopAddress = Utils.findRequiredViewAsType(source, R.id.tv_shop_address, "field 'tvShopAddress'", TextView.class);
    // tvUserName and tvUserPhone receive EditText views, so the activity's fields must be declared
    // as EditText or a supertype.
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name_value, "field 'tvUserName'", EditText.class);
    target.tvUserPhone = Utils.findRequiredViewAsType(source, R.id.tv_user_phone_value, "field 'tvUserPhone'", EditText.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time_value, "field 'tvTime'", TextView.class);
    target.etNote = Utils.findRequiredViewAsType(source, R.id.et_note, "field 'etNote'", EditText.class);
    target.tvSubmit = Utils.findRequiredViewAsType(source, R.id.tv_submit, "field 'tvSubmit'", TextView.class);
    target.rlMsg = Utils.findRequiredViewAsType(source, R.id.rl_msg, "field 'rlMsg'", RelativeLayout.class);
    target.rlPhone = Utils.findRequiredViewAsType(source, R.id.rl_phone, "field 'rlPhone'", RelativeLayout.class);
    target.rlTime = Utils.findRequiredViewAsType(source, R.id.rl_time, "field 'rlTime'", RelativeLayout.class);
    target.rlShopInfo = Utils.findRequiredViewAsType(source, R.id.rl_shop_info, "field 'rlShopInfo'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CartAppointmentActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields makes any later call fail at the guard above.
    this.target = null;

    target.customTitleBar = null;
    target.ivAvatar = null;
    target.tvShopName = null;
    target.listView = null;
    target.tvSubTotal = null;
    target.tvShopAddress = null;
    target.tvUserName = null;
    target.tvUserPhone = null;
    target.tvTime = null;
    target.etNote = null;
    target.tvSubmit = null;
    target.rlMsg = null;
    target.rlPhone = null;
    target.rlTime = null;
    target.rlShopInfo = null;
  }
}
