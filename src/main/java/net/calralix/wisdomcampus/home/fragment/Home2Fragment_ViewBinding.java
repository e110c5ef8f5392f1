/*
 * Connects Home2Fragment's recyclerView and refreshLayout fields to views in its layout when
 * constructed, and clears them on unbind. The constructor is marked to run on the UI thread.
 */
package net.calralix.wisdomcampus.home.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ajguan.library.EasyRefreshLayout;

import net.calralix.wisdomcampus.R;

public class Home2Fragment_ViewBinding implements Unbinder {
  private Home2Fragment target;

  @UiThread
  public Home2Fragment_ViewBinding(Home2Fragment target, View source) {
    this.target = target;

    // Throws if the id is absent or the view has the wrong type; the string names the field in
    // that error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", EasyRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Home2Fragment target = this.target;
    // A second unbind fails here, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are nulled, so this binding no longer holds the
    // fragment.
    this.target = null;

    target.recyclerView = null;
    target.refreshLayout = null;
  }
}
