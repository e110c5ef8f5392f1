/*
 * Looks up each view field of the fragment by id in the inflated layout, checking its type, and
 * clears the fields again on unbind. It is created by ButterKnife.bind in onCreateView and
 * released through the returned Unbinder.
 */
package net.calralix.wisdomcampus.home.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.library.banner.BannerLayout;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.AutoScrollTextView;

public class Home4Fragment_ViewBinding implements Unbinder {
  private Home4Fragment target;

  @UiThread
  public Home4Fragment_ViewBinding(Home4Fragment target, View source) {
    this.target = target;

    target.tvSchoolName = Utils.findRequiredViewAsType(source, R.id.tv_school_name, "field 'tvSchoolName'", TextView.class);
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", BannerLayout.class);
    target.tvNotifyMore = Utils.findRequiredViewAsType(source, R.id.tv_notify_more, "field 'tvNotifyMore'", TextView.class);
    target.atvNotify = Utils.findRequiredViewAsType(source, R.id.atv_notify, "field 'atvNotify'", AutoScrollTextView.class);
    target.rlNotice = Utils.findRequiredViewAsType(source, R.id.rl_notice, "field 'rlNotice'", RelativeLayout.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // notifyLine is a plain View, so no type cast is checked.
    target.notifyLine = Utils.findRequiredView(source, R.id.notify_line, "field 'notifyLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    Home4Fragment target = this.target;
    // A second unbind throws, because target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSchoolName = null;
    target.banner = null;
    target.tvNotifyMore = null;
    target.atvNotify = null;
    target.rlNotice = null;
    target.tabLayout = null;
    target.recyclerView = null;
    target.notifyLine = null;
  }
}
