/*
 * Connects SupermarketSearchActivity's eight view fields to views found by resource id and clears
 * them in unbind. Every field is required, so the activity's layout must keep each id with a
 * matching view class.
 */
package net.calralix.wisdomcampus.supermarket.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zhy.view.flowlayout.TagFlowLayout;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.ClearEditText;

public class SupermarketSearchActivity_ViewBinding implements Unbinder {
  private SupermarketSearchActivity target;

  @UiThread
  public SupermarketSearchActivity_ViewBinding(SupermarketSearchActivity target) {
    // Uses the window's decor view as the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SupermarketSearchActivity_ViewBinding(SupermarketSearchActivity target, View source) {
    this.target = target;

    // A missing id or a view of the wrong class makes binding throw, with the quoted field name in
    // the message.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rootView'", RelativeLayout.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvSearch = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tvSearch'", TextView.class);
    target.cetSearchView = Utils.findRequiredViewAsType(source, R.id.cet_search_view, "field 'cetSearchView'", ClearEditText.class);
    target.rlSearch = Utils.findRequiredViewAsType(source, R.id.rl_search, "field 'rlSearch'", RelativeLayout.class);
    target.flowLayout = Utils.findRequiredViewAsType(source, R.id.flow_layout, "field 'flowLayout'", TagFlowLayout.class);
    target.llRecommend = Utils.findRequiredViewAsType(source, R.id.ll_recommend, "field 'llRecommend'", LinearLayout.class);
    target.rvResult = Utils.findRequiredViewAsType(source, R.id.rv_result, "field 'rvResult'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SupermarketSearchActivity target = this.target;
    // Binding can be cleared only once; a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeat call is caught by the check above.
    this.target = null;

    // Drops the activity's references to its views; code that uses these fields after unbind gets
    // null.
    target.rootView = null;
    target.ivBack = null;
    target.tvSearch = null;
    target.cetSearchView = null;
    target.rlSearch = null;
    target.flowLayout = null;
    target.llRecommend = null;
    target.rvResult = null;
  }
}
