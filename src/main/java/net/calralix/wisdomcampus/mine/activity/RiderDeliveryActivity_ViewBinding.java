/*
 * Assigns the five view fields of RiderDeliveryActivity from the layout by resource id, and nulls
 * them on unbind. The one-argument constructor searches the activity's decor view, and the other
 * searches the given root. A missing id or a wrong view type makes findRequiredViewAsType throw,
 * so the layout must define every id used here.
 */
package net.calralix.wisdomcampus.mine.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class RiderDeliveryActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only while the bindings are live; unbind sets it to null.
   */
  private RiderDeliveryActivity target;

  @UiThread
  public RiderDeliveryActivity_ViewBinding(RiderDeliveryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RiderDeliveryActivity_ViewBinding(RiderDeliveryActivity target, View source) {
    this.target = target;

    target.customTitleBar = Utils.findRequiredViewAsType(source, R.id.custom_title_bar, "field 'customTitleBar'", CustomTitlebar.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    target.tvChangeStatus = Utils.findRequiredViewAsType(source, R.id.tv_change_status, "field 'tvChangeStatus'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
    target.llList = Utils.findRequiredViewAsType(source, R.id.ll_list, "field 'llList'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RiderDeliveryActivity target = this.target;
    // Calling unbind twice throws here, since target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customTitleBar = null;
    target.tvStatus = null;
    target.tvChangeStatus = null;
    target.listView = null;
    target.llList = null;
  }
}
