/*
 * Binds a cart SKU row holder to its layout. The constructor looks up the picture, price, name and
 * amount views in the given root view and stores them in the holder's fields. unbind() sets those
 * fields back to null, and it may be called only once.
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
import net.calralix.wisdomcampus.market.widget.AmountView;

public class CartShopItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CartShopItemAdapter.ViewHolder target;

  @UiThread
  public CartShopItemAdapter$ViewHolder_ViewBinding(CartShopItemAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup is required. The field description string is what appears in the error raised
    // when the id is missing or the view is of the wrong type.
    target.ivGoodPic = Utils.findRequiredViewAsType(source, R.id.iv_good_pic, "field 'ivGoodPic'", ImageView.class);
    target.tvGoodPrice = Utils.findRequiredViewAsType(source, R.id.tv_good_price, "field 'tvGoodPrice'", TextView.class);
    target.tvGoodName = Utils.findRequiredViewAsType(source, R.id.tv_good_name, "field 'tvGoodName'", TextView.class);
    target.viewAmount = Utils.findRequiredViewAsType(source, R.id.view_amount, "field 'viewAmount'", AmountView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CartShopItemAdapter.ViewHolder target = this.target;
    // A second unbind() fails here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivGoodPic = null;
    target.tvGoodPrice = null;
    target.tvGoodName = null;
    target.viewAmount = null;
  }
}
