/*
 * Connects the header views of Market2Fragment.ViewHolder to the views in an inflated layout, and
 * later releases them. The constructor looks up each view by its resource id and assigns it to the
 * matching holder field. unbind then sets every field to null and drops the holder reference, so a
 * second unbind throws instead of running again.
 */
package net.calralix.wisdomcampus.market2.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.library.banner.BannerLayout;
import com.youth.banner.Banner;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.AutoScrollTextView;
import net.calralix.wisdomcampus.views.CustomGridView;

public class Market2Fragment$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the holder whose fields are filled. unbind sets it to null, which is how a repeated
   * unbind is detected.
   */
  private Market2Fragment.ViewHolder target;

  @UiThread
  public Market2Fragment$ViewHolder_ViewBinding(Market2Fragment.ViewHolder target, View source) {
    this.target = target;

    // Each lookup is required, so a missing id or a view of another type fails here with the
    // quoted field name in the message. The layout ids and the holder's fields must therefore
    // change together.
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
    target.customGridView = Utils.findRequiredViewAsType(source, R.id.custom_grid_view, "field 'customGridView'", CustomGridView.class);
    target.tvNotifyMore = Utils.findRequiredViewAsType(source, R.id.tv_notify_more, "field 'tvNotifyMore'", TextView.class);
    target.atvHeaderNotify = Utils.findRequiredViewAsType(source, R.id.atv_header_notify, "field 'atvHeaderNotify'", AutoScrollTextView.class);
    target.rlNotice = Utils.findRequiredViewAsType(source, R.id.rl_notice, "field 'rlNotice'", RelativeLayout.class);
    target.tvSchoolFeatured = Utils.findRequiredViewAsType(source, R.id.tv_school_featured, "field 'tvSchoolFeatured'", TextView.class);
    target.tvSchoolFeaturedAll = Utils.findRequiredViewAsType(source, R.id.tv_school_featured_all, "field 'tvSchoolFeaturedAll'", TextView.class);
    target.bannerLayoutSchoolFeature = Utils.findRequiredViewAsType(source, R.id.banner_layout_school_feature, "field 'bannerLayoutSchoolFeature'", BannerLayout.class);
    target.llSchoolFeatured = Utils.findRequiredViewAsType(source, R.id.ll_school_featured, "field 'llSchoolFeatured'", LinearLayout.class);
    target.llSrroundFeatured = Utils.findRequiredViewAsType(source, R.id.ll_surround_featured, "field 'llSrroundFeatured'", LinearLayout.class);
    target.tvSurroundFeatured = Utils.findRequiredViewAsType(source, R.id.tv_surround_featured, "field 'tvSurroundFeatured'", TextView.class);
    target.tvSurroundFeaturedAll = Utils.findRequiredViewAsType(source, R.id.tv_surround_featured_all, "field 'tvSurroundFeaturedAll'", TextView.class);
    target.bannerLayoutSurroundFeature = Utils.findRequiredViewAsType(source, R.id.banner_layout_surround_feature, "field 'bannerLayoutSurroundFeature'", BannerLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Market2Fragment.ViewHolder target = this.target;
    // A second call finds the reference already cleared and throws, rather than quietly doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field removes the holder's references to the header views. Every field assigned
    // in the constructor must also be cleared here.
    target.banner = null;
    target.customGridView = null;
    target.tvNotifyMore = null;
    target.atvHeaderNotify = null;
    target.rlNotice = null;
    target.tvSchoolFeatured = null;
    target.tvSchoolFeaturedAll = null;
    target.bannerLayoutSchoolFeature = null;
    target.llSchoolFeatured = null;
    target.llSrroundFeatured = null;
    target.tvSurroundFeatured = null;
    target.tvSurroundFeaturedAll = null;
    target.bannerLayoutSurroundFeature = null;
  }
}
