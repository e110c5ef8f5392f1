/*
 * Connects OrderComplaintActivity's five annotated view fields to the views with the matching ids,
 * and sets them back to null on unbind. ButterKnife.bind(this) in the activity creates this
 * binding against the activity's window.
 */
package net.calralix.wisdomcampus.order.activity;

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

public class OrderComplaintActivity_ViewBinding implements Unbinder {
  private OrderComplaintActivity target;

  @UiThread
  public OrderComplaintActivity_ViewBinding(OrderComplaintActivity target) {
    // The one-argument form searches the window's decor view, so any view in the activity's layout
    // can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderComplaintActivity_ViewBinding(OrderComplaintActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type, and the quoted
    // field name is used in that error message.
    target.customTitleBar = Utils.findRequiredViewAsType(source, R.id.custom_title_bar, "field 'customTitleBar'", CustomTitlebar.class);
    target.tvOrderKey = Utils.findRequiredViewAsType(source, R.id.tv_order_key, "field 'tvOrderKey'", TextView.class);
    target.tvTypeValue = Utils.findRequiredViewAsType(source, R.id.tv_type_value, "field 'tvTypeValue'", TextView.class);
    target.rlType = Utils.findRequiredViewAsType(source, R.id.rl_type, "field 'rlType'", RelativeLayout.class);
    target.etReason = Utils.findRequiredViewAsType(source, R.id.et_reason, "field 'etReason'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderComplaintActivity target = this.target;
    // Unbinding works once: target is nulled here, so a second call throws "Bindings already
    // cleared."
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customTitleBar = null;
    target.tvOrderKey = null;
    target.tvTypeValue = null;
    target.rlType = null;
    target.etReason = null;
  }
}
