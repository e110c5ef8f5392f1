/*
 * Binds MyMarketGoodActivity's four view fields from a view tree and nulls them on unbind. The
 * one-argument constructor searches the window decor view. The two-argument constructor looks up
 * each view by id and checks its class. unbind() throws if the binding was already cleared.
 */
package net.calralix.wisdomcampus.mine.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chanven.lib.cptr.PtrClassicFrameLayout;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class MyMarketGoodActivity_ViewBinding implements Unbinder {
  private MyMarketGoodActivity target;

  @UiThread
  public MyMarketGoodActivity_ViewBinding(MyMarketGoodActivity target) {
    // Requires the activity's content view to be set already, since the lookups search its
    // window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyMarketGoodActivity_ViewBinding(MyMarketGoodActivity target, View source) {
    this.target = target;

    // Throws if an id is missing or its view is of another class, naming the field in the error.
    target.customTitleBar = Utils.findRequiredViewAsType(source, R.id.custom_title_bar, "field 'customTitleBar'", CustomTitlebar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
    target.refreshViewFrame = Utils.findRequiredViewAsType(source, R.id.refresh_view_frame, "field 'refreshViewFrame'", PtrClassicFrameLayout.class);
    target.viewEmpty = Utils.findRequiredViewAsType(source, R.id.view_empty, "field 'viewEmpty'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target reference is cleared before the views, so a second unbind() finds null and
    // throws.
    MyMarketGoodActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customTitleBar = null;
    target.listView = null;
    target.refreshViewFrame = null;
    target.viewEmpty = null;
  }
}
