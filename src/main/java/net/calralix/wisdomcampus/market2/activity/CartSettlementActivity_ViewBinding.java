/*
 * Connects CartSettlementActivity's 30 view fields to the views in its layout, and later clears
 * them. The constructor looks up each id under the source view (the window's decor view by
 * default) and casts it to the declared type through Utils.findRequiredViewAsType, which throws
 * with the quoted field description when an id is missing or has the wrong type. Every id is
 * required, so the layout must contain all of them. unbind nulls each field and the stored target;
 * calling it again throws IllegalStateException, so it runs once, and the activity must not use
 * these fields afterwards.
 */
package net.calralix.wisdomcampus.market2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.CustomTitlebar;
import net.calralix.wisdomcampus.views.DisabledScrollListView;
import net.calralix.wisdomcampus.views.MarqueTextView;
import net.calralix.wisdomcampus.views.RCRelativeLayout;

public class CartSettlementActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; null after unbind, which the guard in unbind checks.
   */
  private CartSettlementActivity target;

  @UiThread
  public CartSettlementActivity_ViewBinding(CartSettlementActivity target) {
    // The decor view spans the whole window, so this constructor only works once the activity's
    // content has been set.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Another source view can be passed in, as long as every id below lies inside it.
   */
  @UiThread
  public CartSettlementActivity_ViewBinding(CartSettlementActivity target, View source) {
    this.target = target;

    // Lookups run in order, so a failure on one id leaves that field and all later fields unset.
    target.customTitleBar = Utils.findRequiredViewAsType(source, R.id.custom_title_bar, "field 'customTitleBar'", CustomTitlebar.class);
    target.rlShopInfo = Utils.findRequiredViewAsType(source, R.id.rl_shop_info, "field 'rlShopInfo'", RelativeLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", DisabledScrollListView.class);
    target.ivCouponsJt = Utils.findRequiredViewAsType(source, R.id.iv_coupons_jt, "field 'ivCouponsJt'", ImageView.class);
    // Several fields here are typed as containers: viewCoupons, rlSelectAddress, rlSelfTake and
    // viewTimeSelect are RelativeLayouts and viewTab is a LinearLayout. The layout's views must
    // match these types, or the cast fails.
    target.viewCoupons = Utils.findRequiredViewAsType(source, R.id.view_coupons, "field 'viewCoupons'", RelativeLayout.class);
    target.tvCoupons = Utils.findRequiredViewAsType(source, R.id.tv_coupons, "field 'tvCoupons'", TextView.class);
    // MarqueTextView is a project view class, so the tv_marque element in the layout must be that
    // class or a subclass of it.
    target.tvMarque = Utils.findRequiredViewAsType(source, R.id.tv_marque, "field 'tvMarque'", MarqueTextView.class);
    target.ivAddress = Utils.findRequiredViewAsType(source, R.id.iv_address_icon, "field 'ivAddress'", ImageView.class);
    target.tvReceiver = Utils.findRequiredViewAsType(source, R.id.tv_receiver, "field 'tvReceiver'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
    target.rlSelectAddress = Utils.findRequiredViewAsType(source, R.id.rl_select_address, "field 'rlSelectAddress'", RelativeLayout.class);
    target.tvSubTotal = Utils.findRequiredViewAsType(source, R.id.tv_sub_total, "field 'tvSubTotal'", TextView.class);
    target.tvTotalPrice = Utils.findRequiredViewAsType(source, R.id.tv_total_price, "field 'tvTotalPrice'", TextView.class);
    target.tvSubmit = Utils.findRequiredViewAsType(source, R.id.tv_submit, "field 'tvSubmit'", TextView.class);
    // tvTime comes from the tv_time id, unlike the tv_time_value id used by the appointment
    // binding. The two activities' layouts therefore differ here even where the field names agree.
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvNote = Utils.findRequiredViewAsType(source, R.id.tv_note, "field 'tvNote'", TextView.class);
    target.etNote = Utils.findRequiredViewAsType(source, R.id.et_note, "field 'etNote'", EditText.class);
    target.viewTab = Utils.findRequiredViewAsType(source, R.id.view_tab, "field 'viewTab'", LinearLayout.class);
    target.tvSelectSend = Utils.findRequiredViewAsType(source, R.id.tv_select_send, "field 'tvSelectSend'", TextView.class);
    target.tvSelectTake = Utils.findRequiredViewAsType(source, R.id.tv_select_take, "field 'tvSelectTake'", TextView.class);
    target.tvSelectedTime = Utils.findRequiredViewAsType(source, R.id.tv_selected_time, "field 'tvSelectedTime'", TextView.class);
    // tvSelectedPhone receives an EditText, so the activity's field must be declared as EditText
    // or a supertype.
    target.tvSelectedPhone = Utils.findRequiredViewAsType(source, R.id.tv_selected_phone, "field 'tvSelectedPhone'", EditText.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.tvShopName = Utils.findRequiredViewAsType(source, R.id.tv_shop_name, "field 'tvShopName'", TextView.class);
    target.tvShopAddress = Utils.findRequiredViewAsType(source, R.id.tv_shop_address, "field 'tvShopAddress'", TextView.class);
    target.rlSelfTake = Utils.findRequiredViewAsType(source, R.id.rl_self_take, "field 'rlSelfTake'", RelativeLayout.class);
    target.viewTimeSelect = Utils.findRequiredViewAsType(source, R.id.view_time_select, "field 'viewTimeSelect'", RelativeLayout.class);
    // rc_avatar must be an RCRelativeLayout, while ivAvatar above is a separate ImageView looked
    // up by its own id.
    target.rcAvatar = Utils.findRequiredViewAsType(source, R.id.rc_avatar, "field 'rcAvatar'", RCRelativeLayout.class);
    target.tvSelectedCoupons = Utils.findRequiredViewAsType(source, R.id.tv_selected_coupons, "field 'tvSelectedCoupons'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CartSettlementActivity target = this.target;
    // A second unbind fails here instead of nulling fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first means any later call reaches the guard above.
    this.target = null;

    // The fields are cleared in the same order they were bound, and every field set in the
    // constructor is nulled here. A field added to the constructor needs a matching line here, or
    // the view stays referenced after unbind.
    target.customTitleBar = null;
    target.rlShopInfo = null;
    target.listView = null;
    target.ivCouponsJt = null;
    target.viewCoupons = null;
    target.tvCoupons = null;
    target.tvMarque = null;
    target.ivAddress = null;
    target.tvReceiver = null;
    target.tvPhone = null;
    target.tvAddress = null;
    target.rlSelectAddress = null;
    target.tvSubTotal = null;
    target.tvTotalPrice = null;
    target.tvSubmit = null;
    target.tvTime = null;
    target.tvNote = null;
    target.etNote = null;
    target.viewTab = null;
    target.tvSelectSend = null;
    target.tvSelectTake = null;
    target.tvSelectedTime = null;
    target.tvSelectedPhone = null;
    target.ivAvatar = null;
    target.tvShopName = null;
    target.tvShopAddress = null;
    target.rlSelfTake = null;
    target.viewTimeSelect = null;
    target.rcAvatar = null;
    target.tvSelectedCoupons = null;
  }
}
