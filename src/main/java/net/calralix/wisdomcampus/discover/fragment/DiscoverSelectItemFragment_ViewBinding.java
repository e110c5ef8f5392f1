/*
 * Binds the fragment's listView and refreshViewFrame fields to views found by id under the given
 * root, failing if either is missing or has the wrong type. unbind nulls both fields and drops the
 * target, so a second unbind throws IllegalStateException. The fragment creates this through
 * ButterKnife.bind and calls unbind in onDestroyView.
 */
package net.calralix.wisdomcampus.discover.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chanven.lib.cptr.PtrClassicFrameLayout;

import net.calralix.wisdomcampus.R;

public class DiscoverSelectItemFragment_ViewBinding implements Unbinder {
  private DiscoverSelectItemFragment target;

  @UiThread
  public DiscoverSelectItemFragment_ViewBinding(DiscoverSelectItemFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
    target.refreshViewFrame = Utils.findRequiredViewAsType(source, R.id.refresh_view_frame, "field 'refreshViewFrame'", PtrClassicFrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscoverSelectItemFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.refreshViewFrame = null;
  }
}
