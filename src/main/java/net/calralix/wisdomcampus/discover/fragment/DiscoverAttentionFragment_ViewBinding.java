/*
 * Binds a DiscoverAttentionFragment to its layout by looking up the recycler view and refresh
 * frame by id and type and assigning them to its fields. unbind nulls those fields and the stored
 * target, so any second unbind throws.
 */
package net.calralix.wisdomcampus.discover.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chanven.lib.cptr.PtrClassicFrameLayout;

import net.calralix.wisdomcampus.R;

public class DiscoverAttentionFragment_ViewBinding implements Unbinder {
  private DiscoverAttentionFragment target;

  @UiThread
  public DiscoverAttentionFragment_ViewBinding(DiscoverAttentionFragment target, View source) {
    this.target = target;

    // A missing view or one of the wrong type makes the lookup fail, named by the field it was
    // meant for.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.refreshViewFrame = Utils.findRequiredViewAsType(source, R.id.refresh_view_frame, "field 'refreshViewFrame'", PtrClassicFrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscoverAttentionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.refreshViewFrame = null;
  }
}
