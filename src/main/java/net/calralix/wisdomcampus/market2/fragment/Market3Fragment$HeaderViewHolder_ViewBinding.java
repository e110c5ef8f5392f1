/*
 * Connects the header holder's nine view fields to the views in a given root, and clears them
 * again. The constructor looks up each id in source and casts the view to the field's type.
 * ButterKnife's required lookup throws if a view is absent or has the wrong type, so every id must
 * exist in the header layout. unbind may run only once per binding.
 */
package net.calralix.wisdomcampus.market2.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.library.banner.BannerLayout;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.AutoScrollTextView;
import net.calralix.wisdomcampus.views.CustomGridView;

public class Market3Fragment$HeaderViewHolder_ViewBinding implements Unbinder {
  private Market3Fragment.HeaderViewHolder target;

  @UiThread
  public Market3Fragment$HeaderViewHolder_ViewBinding(Market3Fragment.HeaderViewHolder target, View source) {
    this.target = target;

    target.ivLocation = Utils.findRequiredViewAsType(source, R.id.iv_location, "field 'ivLocation'", ImageView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
    target.rlLocation = Utils.findRequiredViewAsType(source, R.id.rl_location, "field 'rlLocation'", RelativeLayout.class);
    target.banner = Utils.findRequiredViewAsType(source, R.id.bl_banner, "field 'banner'", BannerLayout.class);
    target.cgvFunction = Utils.findRequiredViewAsType(source, R.id.cgv_function, "field 'cgvFunction'", CustomGridView.class);
    target.ivNotify = Utils.findRequiredViewAsType(source, R.id.iv_notify, "field 'ivNotify'", ImageView.class);
    target.tvNotifyMore = Utils.findRequiredViewAsType(source, R.id.tv_notify_more, "field 'tvNotifyMore'", TextView.class);
    target.atvNotify = Utils.findRequiredViewAsType(source, R.id.atv_notify, "field 'atvNotify'", AutoScrollTextView.class);
    target.rlNotice = Utils.findRequiredViewAsType(source, R.id.rl_notice, "field 'rlNotice'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Market3Fragment.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the fields makes any second unbind call fail the check above
    // instead of clearing twice.
    this.target = null;

    // Clearing every field drops the holder's references to the header views, so a retained holder
    // no longer keeps that view tree alive.
    target.ivLocation = null;
    target.tvLocation = null;
    target.rlLocation = null;
    target.banner = null;
    target.cgvFunction = null;
    target.ivNotify = null;
    target.tvNotifyMore = null;
    target.atvNotify = null;
    target.rlNotice = null;
  }
}
