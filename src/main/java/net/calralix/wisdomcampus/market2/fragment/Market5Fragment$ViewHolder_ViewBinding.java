/*
 * Binds the seven header views of Market5Fragment.ViewHolder and later releases them. The
 * constructor looks up each view by id in the given root view and casts it to the field's type.
 * unbind nulls those fields and the stored target, so the holder no longer keeps the views.
 */
package net.calralix.wisdomcampus.market2.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.library.banner.BannerLayout;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.AutoScrollTextView;
import net.calralix.wisdomcampus.views.CustomGridView;

public class Market5Fragment$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the target between binding and unbind; null here means the bindings were already
   * cleared.
   */
  private Market5Fragment.ViewHolder target;

  @UiThread
  public Market5Fragment$ViewHolder_ViewBinding(Market5Fragment.ViewHolder target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type fails here at bind time, so
    // a field is never left silently null.
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
    target.rlLocation = Utils.findRequiredViewAsType(source, R.id.rl_location, "field 'rlLocation'", RelativeLayout.class);
    target.blBanner = Utils.findRequiredViewAsType(source, R.id.bl_banner, "field 'blBanner'", BannerLayout.class);
    target.cgvFunction = Utils.findRequiredViewAsType(source, R.id.cgv_function, "field 'cgvFunction'", CustomGridView.class);
    target.tvNotifyMore = Utils.findRequiredViewAsType(source, R.id.tv_notify_more, "field 'tvNotifyMore'", TextView.class);
    target.atvNotify = Utils.findRequiredViewAsType(source, R.id.atv_notify, "field 'atvNotify'", AutoScrollTextView.class);
    target.rlNotice = Utils.findRequiredViewAsType(source, R.id.rl_notice, "field 'rlNotice'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Market5Fragment.ViewHolder target = this.target;
    // The target is read and cleared before its views are nulled, so a second unbind call throws
    // instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLocation = null;
    target.rlLocation = null;
    target.blBanner = null;
    target.cgvFunction = null;
    target.tvNotifyMore = null;
    target.atvNotify = null;
    target.rlNotice = null;
  }
}
