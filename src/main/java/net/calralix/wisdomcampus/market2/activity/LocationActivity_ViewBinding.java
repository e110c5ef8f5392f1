/*
 * Binds the views of LocationActivity's screen, a map with a search box, result list, marker and
 * selection bar, to fields of the activity, and clears them on unbind. The one-argument
 * constructor uses the window's decor view as the root and hands off to the two-argument one.
 * unbind may run once only; a second call throws.
 */
package net.calralix.wisdomcampus.market2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;

import net.calralix.wisdomcampus.R;

public class LocationActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and reset to null by unbind; its null state is the only record that
   * bindings were cleared.
   */
  private LocationActivity target;

  @UiThread
  public LocationActivity_ViewBinding(LocationActivity target) {
    // The decor view contains the whole window, so the activity's content views are reachable from
    // it once the layout is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LocationActivity_ViewBinding(LocationActivity target, View source) {
    this.target = target;

    // The map view is required: a missing id or a view of another class makes Butter Knife throw
    // here, naming the field in the message.
    target.mapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mapView'", MapView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    target.viewSearch = Utils.findRequiredViewAsType(source, R.id.view_search, "field 'viewSearch'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.ivMarker = Utils.findRequiredViewAsType(source, R.id.iv_marker, "field 'ivMarker'", ImageView.class);
    target.tvSubmit = Utils.findRequiredViewAsType(source, R.id.tv_submit, "field 'tvSubmit'", TextView.class);
    target.tvSelectName = Utils.findRequiredViewAsType(source, R.id.tv_select_name, "field 'tvSelectName'", TextView.class);
    target.viewSelect = Utils.findRequiredViewAsType(source, R.id.view_select, "field 'viewSelect'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocationActivity target = this.target;
    // Guards against clearing twice, since the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the map view reference lets the view tree be released when the screen goes away.
    target.mapView = null;
    target.ivBack = null;
    target.etSearch = null;
    target.viewSearch = null;
    target.recyclerView = null;
    target.ivMarker = null;
    target.tvSubmit = null;
    target.tvSelectName = null;
    target.viewSelect = null;
  }
}
