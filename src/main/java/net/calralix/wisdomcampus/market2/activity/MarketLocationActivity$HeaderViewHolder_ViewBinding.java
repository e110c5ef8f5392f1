/*
 * Finds the four header views of MarketLocationActivity.HeaderViewHolder under a source view,
 * stores them in the holder's fields, and clears them again on unbind.
 */
package net.calralix.wisdomcampus.market2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;

public class MarketLocationActivity$HeaderViewHolder_ViewBinding implements Unbinder {
  private MarketLocationActivity.HeaderViewHolder target;

  @UiThread
  public MarketLocationActivity$HeaderViewHolder_ViewBinding(MarketLocationActivity.HeaderViewHolder target,
      View source) {
    this.target = target;

    // Each lookup by id requires the view to exist and to have the given type; the quoted field
    // name is used in the error that is raised when it does not.
    target.tvCurrentSchool = Utils.findRequiredViewAsType(source, R.id.tv_current_school, "field 'tvCurrentSchool'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.currentSchool = Utils.findRequiredViewAsType(source, R.id.rl_current_school, "field 'currentSchool'", RelativeLayout.class);
    target.hotSchool = Utils.findRequiredViewAsType(source, R.id.ll_hot_school, "field 'hotSchool'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MarketLocationActivity.HeaderViewHolder target = this.target;
    // Once unbind has run, target is null, so a second call throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to the header views.
    target.tvCurrentSchool = null;
    target.recyclerView = null;
    target.currentSchool = null;
    target.hotSchool = null;
  }
}
