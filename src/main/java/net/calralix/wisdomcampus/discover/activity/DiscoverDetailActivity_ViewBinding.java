/*
 * Binds fifteen views from the discover detail layout into fields of DiscoverDetailActivity, and
 * clears them again. The constructor looks up each id under a root view and casts it to the
 * field's type. The one-argument form uses the activity window's decor view as that root, so the
 * layout must already be set when it runs. unbind sets every field back to null so the activity no
 * longer holds the views. It can succeed only once per binding.
 */
package net.calralix.wisdomcampus.discover.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.facebook.drawee.view.SimpleDraweeView;

import net.calralix.wisdomcampus.R;

public class DiscoverDetailActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields this binding fills. unbind nulls it, and that null is how a second
   * unbind knows the bindings are already cleared.
   */
  private DiscoverDetailActivity target;

  @UiThread
  public DiscoverDetailActivity_ViewBinding(DiscoverDetailActivity target) {
    // Searches the whole window content through the decor view. It must run after setContentView,
    // or the required lookups find none of the ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DiscoverDetailActivity_ViewBinding(DiscoverDetailActivity target, View source) {
    this.target = target;

    // Each required lookup fails with an error naming the field when the id is missing or the view
    // is not of the given class. A layout change that drops one of these ids breaks binding.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.collapsingToolbar = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'collapsingToolbar'", CollapsingToolbarLayout.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.refreshViewFrame = Utils.findRequiredViewAsType(source, R.id.refresh_view_frame, "field 'refreshViewFrame'", PtrClassicFrameLayout.class);
    // fixStatusBar and titleBarBg are bound as plain View, so no type cast is checked for these
    // two.
    target.fixStatusBar = Utils.findRequiredView(source, R.id.fix_status_bar, "field 'fixStatusBar'");
    target.titleBarBg = Utils.findRequiredView(source, R.id.title_bar_bg, "field 'titleBarBg'");
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", RelativeLayout.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    target.btnAdd = Utils.findRequiredViewAsType(source, R.id.btn_add, "field 'btnAdd'", Button.class);
    target.sdvBlurBg = Utils.findRequiredViewAsType(source, R.id.sdv_blur_bg, "field 'sdvBlurBg'", SimpleDraweeView.class);
    target.sdvTopicLogo = Utils.findRequiredViewAsType(source, R.id.sdv_topic_logo, "field 'sdvTopicLogo'", SimpleDraweeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscoverDetailActivity target = this.target;
    // A repeated unbind throws here instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The activity reference is dropped before its fields are nulled, so this binding stops
    // pointing at the activity.
    this.target = null;

    target.toolbar = null;
    target.collapsingToolbar = null;
    target.appbar = null;
    target.recyclerView = null;
    target.refreshViewFrame = null;
    target.fixStatusBar = null;
    target.titleBarBg = null;
    target.back = null;
    target.toolbarTitle = null;
    target.titleBar = null;
    target.tvName = null;
    target.tvDesc = null;
    target.btnAdd = null;
    target.sdvBlurBg = null;
    target.sdvTopicLogo = null;
  }
}
