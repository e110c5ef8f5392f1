/*
 * Binds the featured-banner holder's image and name fields to their views in the item root.
 * unbind() drops both references and may run only once.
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

public class Market2FeaturedAdapter$MzViewHolder_ViewBinding implements Unbinder {
  private Market2FeaturedAdapter.MzViewHolder target;

  @UiThread
  public Market2FeaturedAdapter$MzViewHolder_ViewBinding(Market2FeaturedAdapter.MzViewHolder target,
      View source) {
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.banner_image, "field 'mImageView'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Market2FeaturedAdapter.MzViewHolder target = this.target;
    // A null target means unbind was already called, which is reported as an illegal state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mName = null;
  }
}
