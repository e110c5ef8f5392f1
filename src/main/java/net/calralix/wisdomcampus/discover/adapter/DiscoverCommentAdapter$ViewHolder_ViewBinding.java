/*
 * Looks up each view of a comment row by resource id in the given source view and stores it on the
 * matching ViewHolder field. unbind later clears all those fields and the held target. The
 * constructor must run first. unbind may run only once per instance, because a second call finds
 * the target already cleared and throws.
 */
package net.calralix.wisdomcampus.discover.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import net.calralix.wisdomcampus.R;

public class DiscoverCommentAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields get filled; it is set to null once unbind has run, which is how a repeated
   * unbind is detected.
   */
  private DiscoverCommentAdapter.ViewHolder target;

  @UiThread
  public DiscoverCommentAdapter$ViewHolder_ViewBinding(DiscoverCommentAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails with a message naming the quoted field if the id is absent or
    // the view is not of the given class, so the row layout must contain all thirteen ids with
    // these types.
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvComment = Utils.findRequiredViewAsType(source, R.id.tv_comment, "field 'tvComment'", TextView.class);
    target.bgaPhoto = Utils.findRequiredViewAsType(source, R.id.bga_photo, "field 'bgaPhoto'", BGANinePhotoLayout.class);
    target.tvReply1 = Utils.findRequiredViewAsType(source, R.id.tv_reply1, "field 'tvReply1'", TextView.class);
    target.tvReply2 = Utils.findRequiredViewAsType(source, R.id.tv_reply2, "field 'tvReply2'", TextView.class);
    target.tvReply3 = Utils.findRequiredViewAsType(source, R.id.tv_reply3, "field 'tvReply3'", TextView.class);
    target.llReply = Utils.findRequiredViewAsType(source, R.id.ll_reply, "field 'llReply'", LinearLayout.class);
    target.itemView = Utils.findRequiredViewAsType(source, R.id.item_view, "field 'itemView'", LinearLayout.class);
    target.tvLike = Utils.findRequiredViewAsType(source, R.id.tv_like, "field 'tvLike'", TextView.class);
    target.ivLike = Utils.findRequiredViewAsType(source, R.id.iv_like, "field 'ivLike'", ImageView.class);
    target.rlLike = Utils.findRequiredViewAsType(source, R.id.rl_like, "field 'rlLike'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field is nulled before the views are cleared, so any
    // later call reaches the throw instead of clearing twice.
    DiscoverCommentAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every view reference means the holder no longer points at the row's views after
    // unbinding.
    target.ivLogo = null;
    target.tvName = null;
    target.tvTime = null;
    target.tvComment = null;
    target.bgaPhoto = null;
    target.tvReply1 = null;
    target.tvReply2 = null;
    target.tvReply3 = null;
    target.llReply = null;
    target.itemView = null;
    target.tvLike = null;
    target.ivLike = null;
    target.rlLike = null;
  }
}
