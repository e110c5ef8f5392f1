/*
 * Binds the banner holder's image, name and price fields to views found in the item root. unbind()
 * clears them again, and it may be called only once per binding.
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

public class Market2BannerAdapter$MzViewHolder_ViewBinding implements Unbinder {
  private Market2BannerAdapter.MzViewHolder target;

  @UiThread
  public Market2BannerAdapter$MzViewHolder_ViewBinding(Market2BannerAdapter.MzViewHolder target,
      View source) {
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.banner_image, "field 'mImageView'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mPrice = Utils.findRequiredViewAsType(source, R.id.price, "field 'mPrice'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Market2BannerAdapter.MzViewHolder target = this.target;
    // target doubles as the "still bound" flag. A null value means unbind already ran, so a repeat
    // call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mName = null;
    target.mPrice = null;
  }
}
