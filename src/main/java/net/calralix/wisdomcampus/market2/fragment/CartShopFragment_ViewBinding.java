/*
 * Binds the fragment's recyclerView field to the recycler view in the view tree the caller passes
 * in, and nulls the field on unbind. No window-based constructor exists, so the caller supplies
 * the fragment's inflated root. Unbind may run only once.
 */
package net.calralix.wisdomcampus.market2.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;

public class CartShopFragment_ViewBinding implements Unbinder {
  private CartShopFragment target;

  @UiThread
  public CartShopFragment_ViewBinding(CartShopFragment target, View source) {
    this.target = target;

    // The view must exist under source with this id and be a RecyclerView, or the constructor
    // throws.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CartShopFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // After this, a further unbind throws "Bindings already cleared."
    this.target = null;

    target.recyclerView = null;
  }
}
