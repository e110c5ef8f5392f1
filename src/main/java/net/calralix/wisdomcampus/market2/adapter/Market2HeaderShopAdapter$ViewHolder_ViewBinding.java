/*
 * Connects the views of one Market2HeaderShopAdapter shop row to its ViewHolder fields, and later
 * releases them. ButterKnife.bind, called from the holder's constructor, finds this class by its
 * name and runs its constructor. That constructor resolves each of the twelve fields from the row
 * view by id. unbind drops the holder reference and every view reference, and may run only once
 * per binding.
 */
package net.calralix.wisdomcampus.market2.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;

public class Market2HeaderShopAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled. unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private Market2HeaderShopAdapter.ViewHolder target;

  @UiThread
  public Market2HeaderShopAdapter$ViewHolder_ViewBinding(Market2HeaderShopAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an IllegalStateException naming the field when the id is missing from the
    // row layout or the view has a different type. The layout item_market2_shop and these declared
    // types must therefore stay in step.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.tvGoToShop = Utils.findRequiredViewAsType(source, R.id.tv_go_to_shop, "field 'tvGoToShop'", TextView.class);
    target.viewGoToShop = Utils.findRequiredViewAsType(source, R.id.view_go_to_shop, "field 'viewGoToShop'", RelativeLayout.class);
    target.shopName = Utils.findRequiredViewAsType(source, R.id.shop_name, "field 'shopName'", TextView.class);
    target.shopSignature = Utils.findRequiredViewAsType(source, R.id.shop_signature, "field 'shopSignature'", TextView.class);
    target.ivCollection = Utils.findRequiredViewAsType(source, R.id.iv_collection, "field 'ivCollection'", ImageView.class);
    target.tvCollection = Utils.findRequiredViewAsType(source, R.id.tv_collection, "field 'tvCollection'", TextView.class);
    target.viewCollection = Utils.findRequiredViewAsType(source, R.id.view_collection, "field 'viewCollection'", RelativeLayout.class);
    target.ivComment = Utils.findRequiredViewAsType(source, R.id.iv_comment, "field 'ivComment'", ImageView.class);
    target.tvComment = Utils.findRequiredViewAsType(source, R.id.tv_comment, "field 'tvComment'", TextView.class);
    target.viewComment = Utils.findRequiredViewAsType(source, R.id.view_comment, "field 'viewComment'", RelativeLayout.class);
    target.itemView = Utils.findRequiredViewAsType(source, R.id.item_view, "field 'itemView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Market2HeaderShopAdapter.ViewHolder target = this.target;
    // Throwing on a null target makes a repeated unbind an error instead of a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field stops the holder from keeping the row's views reachable after
    // unbinding, even while the holder object itself is still referenced.
    target.avatar = null;
    target.tvGoToShop = null;
    target.viewGoToShop = null;
    target.shopName = null;
    target.shopSignature = null;
    target.ivCollection = null;
    target.tvCollection = null;
    target.viewCollection = null;
    target.ivComment = null;
    target.tvComment = null;
    target.viewComment = null;
    target.itemView = null;
  }
}
