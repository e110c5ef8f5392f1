/*
 * Binds the views of Home2Fragment.HeaderViewHolder: the constructor looks up eleven views by id
 * inside source and stores each in the matching holder field, and unbind clears them again. Every
 * lookup is required, so source must contain all the ids with the expected view types, or
 * construction throws an exception whose message names the field.
 */
package net.calralix.wisdomcampus.home.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.library.banner.BannerLayout;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.AutoScrollTextView;
import net.calralix.wisdomcampus.views.CustomGridView;

public class Home2Fragment$HeaderViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being bound. It is kept so that unbind clears the same object, and it is null once
   * unbind has run.
   */
  private Home2Fragment.HeaderViewHolder target;

  /**
   * Must be built on the main thread, where views are read and written.
   */
  @UiThread
  public Home2Fragment$HeaderViewHolder_ViewBinding(Home2Fragment.HeaderViewHolder target,
      View source) {
    this.target = target;

    // The quoted text serves only as the field description in the exception thrown for a missing
    // or wrongly typed view.
    target.tvHeaderTitle = Utils.findRequiredViewAsType(source, R.id.tv_header_title, "field 'tvHeaderTitle'", TextView.class);
    target.bannerHeader = Utils.findRequiredViewAsType(source, R.id.banner_header, "field 'bannerHeader'", BannerLayout.class);
    target.tvNotifyMore = Utils.findRequiredViewAsType(source, R.id.tv_notify_more, "field 'tvNotifyMore'", TextView.class);
    target.atvHeaderNotify = Utils.findRequiredViewAsType(source, R.id.atv_header_notify, "field 'atvHeaderNotify'", AutoScrollTextView.class);
    target.tvHeaderSchool = Utils.findRequiredViewAsType(source, R.id.tv_header_school, "field 'tvHeaderSchool'", TextView.class);
    target.cgvHeaderSchool = Utils.findRequiredViewAsType(source, R.id.cgv_header_school, "field 'cgvHeaderSchool'", CustomGridView.class);
    target.tvHeaderStudy = Utils.findRequiredViewAsType(source, R.id.tv_header_study, "field 'tvHeaderStudy'", TextView.class);
    target.cgvHeaderStudy = Utils.findRequiredViewAsType(source, R.id.cgv_header_study, "field 'cgvHeaderStudy'", CustomGridView.class);
    target.tvHeaderLife = Utils.findRequiredViewAsType(source, R.id.tv_header_life, "field 'tvHeaderLife'", TextView.class);
    target.cgvHeaderLife = Utils.findRequiredViewAsType(source, R.id.cgv_header_life, "field 'cgvHeaderLife'", CustomGridView.class);
    target.rlNotice = Utils.findRequiredViewAsType(source, R.id.rl_notice, "field 'rlNotice'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Home2Fragment.HeaderViewHolder target = this.target;
    // A second unbind throws here because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeat call fails at the check above.
    this.target = null;

    // Dropping these view references lets the header views be collected while the holder itself
    // stays reachable.
    target.tvHeaderTitle = null;
    target.bannerHeader = null;
    target.tvNotifyMore = null;
    target.atvHeaderNotify = null;
    target.tvHeaderSchool = null;
    target.cgvHeaderSchool = null;
    target.tvHeaderStudy = null;
    target.cgvHeaderStudy = null;
    target.tvHeaderLife = null;
    target.cgvHeaderLife = null;
    target.rlNotice = null;
  }
}
