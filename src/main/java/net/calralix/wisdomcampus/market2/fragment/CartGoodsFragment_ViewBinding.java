/*
 * Finds the six views the fragment declares with @BindView in its inflated layout and assigns them
 * to the fragment's fields. unbind nulls the same fields, and a second unbind call throws.
 */
package net.calralix.wisdomcampus.market2.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;

public class CartGoodsFragment_ViewBinding implements Unbinder {
  private CartGoodsFragment target;

  @UiThread
  public CartGoodsFragment_ViewBinding(CartGoodsFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has another type; the quoted
    // field name is used in that error message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.ivSelectorAll = Utils.findRequiredViewAsType(source, R.id.iv_selector_all, "field 'ivSelectorAll'", ImageView.class);
    target.tvSelectGoods = Utils.findRequiredViewAsType(source, R.id.tv_select_goods, "field 'tvSelectGoods'", TextView.class);
    target.tvSubmit = Utils.findRequiredViewAsType(source, R.id.tv_submit, "field 'tvSubmit'", TextView.class);
    target.tvTotalPrice = Utils.findRequiredViewAsType(source, R.id.tv_total_price, "field 'tvTotalPrice'", TextView.class);
    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.relativeLayout, "field 'relativeLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CartGoodsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before nulling the fields is what lets a repeated unbind call hit the
    // IllegalStateException above.
    this.target = null;

    target.recyclerView = null;
    target.ivSelectorAll = null;
    target.tvSelectGoods = null;
    target.tvSubmit = null;
    target.tvTotalPrice = null;
    target.relativeLayout = null;
  }
}
