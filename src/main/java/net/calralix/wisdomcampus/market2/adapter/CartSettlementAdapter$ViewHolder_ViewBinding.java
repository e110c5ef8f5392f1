/*
 * Holds the four views of a cart settlement row in the row's ViewHolder fields. The constructor
 * does required lookups by id and throws if an id is missing or has the wrong view class. unbind
 * clears the fields once and throws if it is called again.
 */
package net.calralix.wisdomcampus.market2.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;

public class CartSettlementAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CartSettlementAdapter.ViewHolder target;

  /**
   * Looks up the views under source, which is the inflated row. Fields are assigned in order until
   * a lookup fails.
   */
  @UiThread
  public CartSettlementAdapter$ViewHolder_ViewBinding(CartSettlementAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivGoodPic = Utils.findRequiredViewAsType(source, R.id.iv_good_pic, "field 'ivGoodPic'", ImageView.class);
    target.tvGoodPrice = Utils.findRequiredViewAsType(source, R.id.tv_good_price, "field 'tvGoodPrice'", TextView.class);
    target.tvGoodName = Utils.findRequiredViewAsType(source, R.id.tv_good_name, "field 'tvGoodName'", TextView.class);
    target.tvGoodQuantity = Utils.findRequiredViewAsType(source, R.id.tv_good_quantity, "field 'tvGoodQuantity'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A null target means unbind already ran, so the check fails instead of clearing twice.
    CartSettlementAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivGoodPic = null;
    target.tvGoodPrice = null;
    target.tvGoodName = null;
    target.tvGoodQuantity = null;
  }
}
