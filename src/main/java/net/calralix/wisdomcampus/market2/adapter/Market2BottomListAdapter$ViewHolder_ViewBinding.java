/*
 * Binds the recommend-grid holder's eight fields: name, picture, price, three label views, sold
 * count and the row container. They are looked up in the row view by id. unbind() nulls every
 * field and refuses a second call.
 */
package net.calralix.wisdomcampus.market2.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;

public class Market2BottomListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private Market2BottomListAdapter.ViewHolder target;

  @UiThread
  public Market2BottomListAdapter$ViewHolder_ViewBinding(Market2BottomListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The field description strings only name the field in the error thrown when a required view
    // is missing or has another type.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.pic = Utils.findRequiredViewAsType(source, R.id.pic, "field 'pic'", ImageView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    target.tvType1 = Utils.findRequiredViewAsType(source, R.id.tv_type1, "field 'tvType1'", TextView.class);
    target.tvType2 = Utils.findRequiredViewAsType(source, R.id.tv_type2, "field 'tvType2'", TextView.class);
    target.tvType3 = Utils.findRequiredViewAsType(source, R.id.tv_type3, "field 'tvType3'", TextView.class);
    target.sellCount = Utils.findRequiredViewAsType(source, R.id.sell_count, "field 'sellCount'", TextView.class);
    target.viewContainer = Utils.findRequiredViewAsType(source, R.id.view_container, "field 'viewContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Market2BottomListAdapter.ViewHolder target = this.target;
    // Clearing target before the fields makes any later unbind() call fail fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.pic = null;
    target.price = null;
    target.tvType1 = null;
    target.tvType2 = null;
    target.tvType3 = null;
    target.sellCount = null;
    target.viewContainer = null;
  }
}
