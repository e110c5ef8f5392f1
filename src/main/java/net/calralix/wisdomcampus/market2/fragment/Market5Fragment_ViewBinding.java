/*
 * Binds Market5Fragment's recyclerView, refreshLayout and fabCart to the views with those ids
 * under source, failing at construction if one is missing or of another type. unbind clears the
 * three fields and the target reference, and a second call throws IllegalStateException.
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

public class Market5Fragment_ViewBinding implements Unbinder {
  private Market5Fragment target;

  @UiThread
  public Market5Fragment_ViewBinding(Market5Fragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", EasyRefreshLayout.class);
    target.fabCart = Utils.findRequiredViewAsType(source, R.id.fab_cart, "field 'fabCart'", CounterFab.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local before the field is nulled, so the fragment's fields can
    // still be cleared after the binding is marked as cleared.
    Market5Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.refreshLayout = null;
    target.fabCart = null;
  }
}
