/*
 * Assigns CommunityActivity's six bound view fields by id lookup under a root view and sets them
 * back to null on unbind. Each lookup goes through findRequiredViewAsType, which ButterKnife uses
 * to throw when a required id is absent or has the wrong type. Unbinding works once: the first
 * call clears target, and any later call throws IllegalStateException.
 */
package net.calralix.wisdomcampus.community.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;

public class CommunityActivity_ViewBinding implements Unbinder {
  private CommunityActivity target;

  @UiThread
  public CommunityActivity_ViewBinding(CommunityActivity target) {
    // With no root given, the activity window's decor view is used, so every id in the content
    // view can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommunityActivity_ViewBinding(CommunityActivity target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.ivPublish = Utils.findRequiredViewAsType(source, R.id.iv_publish, "field 'ivPublish'", ImageView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.fabCommunity = Utils.findRequiredViewAsType(source, R.id.fab_community, "field 'fabCommunity'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommunityActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind hit the IllegalStateException check
    // above.
    this.target = null;

    target.ivBack = null;
    target.ivPublish = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.progressBar = null;
    target.fabCommunity = null;
  }
}
