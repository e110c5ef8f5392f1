/*
 * Connects the views of one Market2HomeAdapter shop card to its ViewHolder fields, and later
 * releases them. ButterKnife.bind in the holder's constructor locates this class by its name and
 * calls its constructor. That constructor resolves all thirteen fields from the card view by id,
 * including the banner. unbind clears the holder reference and every field, and a second call
 * throws.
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

import com.example.library.banner.BannerLayout;

import net.calralix.wisdomcampus.R;

public class Market2HomeAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled. unbind sets it to null so that any later unbind call can be
   * recognised and rejected.
   */
  private Market2HomeAdapter.ViewHolder target;

  @UiThread
  public Market2HomeAdapter$ViewHolder_ViewBinding(Market2HomeAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an IllegalStateException naming the field if the id is absent from the
    // layout or the view is of another type. This catches mismatches between the layout and the
    // holder at bind time, not later when the view is used.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.tvGoToShop = Utils.findRequiredViewAsType(source, R.id.tv_go_to_shop, "field 'tvGoToShop'", TextView.class);
    target.viewGoToShop = Utils.findRequiredViewAsType(source, R.id.view_go_to_shop, "field 'viewGoToShop'", RelativeLayout.class);
    target.shopName = Utils.findRequiredViewAsType(source, R.id.shop_name, "field 'shopName'", TextView.class);
    target.shopSignature = Utils.findRequiredViewAsType(source, R.id.shop_signature, "field 'shopSignature'", TextView.class);
    // The banner field has to match the BannerLayout type exactly, or at least be assignable to
    // it, for the cast inside the lookup to succeed.
    target.bannerLayout = Utils.findRequiredViewAsType(source, R.id.banner_layout, "field 'bannerLayout'", BannerLayout.class);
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
    Market2HomeAdapter.ViewHolder target = this.target;
    // Refusing a null target turns a double unbind into an exception instead of quietly doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every view field means the holder no longer keeps the card's views, including the
    // banner and its adapter, reachable.
    target.avatar = null;
    target.tvGoToShop = null;
    target.viewGoToShop = null;
    target.shopName = null;
    target.shopSignature = null;
    target.bannerLayout = null;
    target.ivCollection = null;
    target.tvCollection = null;
    target.viewCollection = null;
    target.ivComment = null;
    target.tvComment = null;
    target.viewComment = null;
    target.itemView = null;
  }
}
