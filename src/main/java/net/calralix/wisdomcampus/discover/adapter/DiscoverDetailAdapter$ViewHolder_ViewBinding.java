/*
 * Connects each view field of DiscoverDetailAdapter.ViewHolder to its view inside an inflated row,
 * and later releases them. The constructor looks up every id under the source view and checks it
 * against the field's type. unbind drops the holder reference first and then nulls the same
 * seventeen fields. The expected order is one construction followed by at most one unbind.
 */
package net.calralix.wisdomcampus.discover.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import net.calralix.wisdomcampus.R;

public class DiscoverDetailAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled in. unbind sets this to null, and that null is how a second
   * unbind is detected.
   */
  private DiscoverDetailAdapter.ViewHolder target;

  @UiThread
  public DiscoverDetailAdapter$ViewHolder_ViewBinding(DiscoverDetailAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Utils.findRequiredViewAsType throws if the id is not found under source or the view is not
    // of the given class, and the quoted field name goes into that error. All seventeen lookups
    // follow this pattern, so a row layout lacking any of these ids fails here at bind time rather
    // than later when the field is used.
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.bgaPhoto = Utils.findRequiredViewAsType(source, R.id.bga_photo, "field 'bgaPhoto'", BGANinePhotoLayout.class);
    target.tvDw = Utils.findRequiredViewAsType(source, R.id.tv_dw, "field 'tvDw'", TextView.class);
    target.ivLike = Utils.findRequiredViewAsType(source, R.id.iv_like, "field 'ivLike'", ImageView.class);
    target.tvLike = Utils.findRequiredViewAsType(source, R.id.tv_like, "field 'tvLike'", TextView.class);
    target.rlLike = Utils.findRequiredViewAsType(source, R.id.rl_like, "field 'rlLike'", RelativeLayout.class);
    target.tvComment = Utils.findRequiredViewAsType(source, R.id.tv_comment, "field 'tvComment'", TextView.class);
    target.rlComment = Utils.findRequiredViewAsType(source, R.id.rl_comment, "field 'rlComment'", RelativeLayout.class);
    target.rlShare = Utils.findRequiredViewAsType(source, R.id.rl_share, "field 'rlShare'", RelativeLayout.class);
    target.ivUrlLogo = Utils.findRequiredViewAsType(source, R.id.iv_url_logo, "field 'ivUrlLogo'", ImageView.class);
    target.tvUrlName = Utils.findRequiredViewAsType(source, R.id.tv_url_name, "field 'tvUrlName'", TextView.class);
    target.urlView = Utils.findRequiredViewAsType(source, R.id.url_view, "field 'urlView'", RelativeLayout.class);
    target.ivUserAvatar = Utils.findRequiredViewAsType(source, R.id.iv_user_avatar, "field 'ivUserAvatar'", ImageView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    target.tvUserTime = Utils.findRequiredViewAsType(source, R.id.tv_user_time, "field 'tvUserTime'", TextView.class);
    target.userView = Utils.findRequiredViewAsType(source, R.id.user_view, "field 'userView'", RelativeLayout.class);
    target.tvDoc = Utils.findRequiredViewAsType(source, R.id.tv_doc, "field 'tvDoc'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscoverDetailAdapter.ViewHolder target = this.target;
    // A repeated call finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so the check above catches every later call.
    this.target = null;

    target.tvContent = null;
    target.bgaPhoto = null;
    target.tvDw = null;
    target.ivLike = null;
    target.tvLike = null;
    target.rlLike = null;
    target.tvComment = null;
    target.rlComment = null;
    target.rlShare = null;
    target.ivUrlLogo = null;
    target.tvUrlName = null;
    target.urlView = null;
    target.ivUserAvatar = null;
    target.tvUserName = null;
    target.tvUserTime = null;
    target.userView = null;
    target.tvDoc = null;
  }
}
