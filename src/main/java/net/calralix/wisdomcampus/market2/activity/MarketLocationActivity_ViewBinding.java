/*
 * Finds the activity's title bar, list and search box by id, assigns them to its fields, and
 * clears them on unbind.
 */
package net.calralix.wisdomcampus.market2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.CustomTitlebar;
import net.calralix.wisdomcampus.views.kmp.KMPAutoComplTextView;

public class MarketLocationActivity_ViewBinding implements Unbinder {
  private MarketLocationActivity target;

  @UiThread
  public MarketLocationActivity_ViewBinding(MarketLocationActivity target) {
    // The window's decor view is the search root, so the content view must be set before this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MarketLocationActivity_ViewBinding(MarketLocationActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", CustomTitlebar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.actvSearch = Utils.findRequiredViewAsType(source, R.id.actv_search, "field 'actvSearch'", KMPAutoComplTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MarketLocationActivity target = this.target;
    // A second unbind finds target null and throws, so bindings can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.recyclerView = null;
    target.actvSearch = null;
  }
}
