/*
 * Binds Market3Fragment's shadow, recyclerView, refreshLayout and fabCart fields to the views with
 * matching ids under source. Construction fails if any id is missing or its view has another type.
 * unbind nulls those four fields and the target reference, and may succeed only once per binding.
 */
package net.calralix.wisdomcampus.market2.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ajguan.library.EasyRefreshLayout;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.market2.view.CounterFab;

public class Market3Fragment_ViewBinding implements Unbinder {
  private Market3Fragment target;

  @UiThread
  public Market3Fragment_ViewBinding(Market3Fragment target, View source) {
    this.target = target;

    target.shadow = Utils.findRequiredView(source, R.id.shadow, "field 'shadow'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", EasyRefreshLayout.class);
    target.fabCart = Utils.findRequiredViewAsType(source, R.id.fab_cart, "field 'fabCart'", CounterFab.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Market3Fragment target = this.target;
    // Because target was nulled by the first unbind, a second call throws instead of clearing
    // anything, so each binding must be paired with exactly one unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.shadow = null;
    target.recyclerView = null;
    target.refreshLayout = null;
    target.fabCart = null;
  }
}
