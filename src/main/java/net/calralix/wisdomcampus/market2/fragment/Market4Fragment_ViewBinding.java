/*
 * Connects Market4Fragment's eleven view fields, from the location row and banner through the
 * tabs, pager and cart button, to the views with matching ids under source. Every lookup is
 * required, so a layout lacking an id, or holding a different view class for it, makes
 * construction fail. unbind nulls each field it set and drops target, so the fragment no longer
 * holds views after unbinding.
 */
package net.calralix.wisdomcampus.market2.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.library.banner.BannerLayout;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.market.widget.HeaderViewPager;
import net.calralix.wisdomcampus.market2.view.CounterFab;
import net.calralix.wisdomcampus.views.AutoScrollTextView;
import net.calralix.wisdomcampus.views.CustomGridView;

public class Market4Fragment_ViewBinding implements Unbinder {
  private Market4Fragment target;

  @UiThread
  public Market4Fragment_ViewBinding(Market4Fragment target, View source) {
    // target is kept so unbind can reach the same fragment later. Once nulled, it also marks the
    // binding as cleared.
    this.target = target;

    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
    target.rlLocation = Utils.findRequiredViewAsType(source, R.id.rl_location, "field 'rlLocation'", RelativeLayout.class);
    // The field is named banner but the id is bl_banner. The quoted text is used only in the
    // failure message.
    target.banner = Utils.findRequiredViewAsType(source, R.id.bl_banner, "field 'banner'", BannerLayout.class);
    target.cgvFunction = Utils.findRequiredViewAsType(source, R.id.cgv_function, "field 'cgvFunction'", CustomGridView.class);
    target.tvNotifyMore = Utils.findRequiredViewAsType(source, R.id.tv_notify_more, "field 'tvNotifyMore'", TextView.class);
    target.atvNotify = Utils.findRequiredViewAsType(source, R.id.atv_notify, "field 'atvNotify'", AutoScrollTextView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.scrollableLayout = Utils.findRequiredViewAsType(source, R.id.scrollableLayout, "field 'scrollableLayout'", HeaderViewPager.class);
    target.rlNotice = Utils.findRequiredViewAsType(source, R.id.rl_notice, "field 'rlNotice'", RelativeLayout.class);
    target.fabCart = Utils.findRequiredViewAsType(source, R.id.fab_cart, "field 'fabCart'", CounterFab.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Market4Fragment target = this.target;
    // A repeated unbind throws IllegalStateException rather than silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields cleared here match the fields assigned in the constructor one for one. A field
    // added there needs a matching line here.
    target.tvLocation = null;
    target.rlLocation = null;
    target.banner = null;
    target.cgvFunction = null;
    target.tvNotifyMore = null;
    target.atvNotify = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.scrollableLayout = null;
    target.rlNotice = null;
    target.fabCart = null;
  }
}
