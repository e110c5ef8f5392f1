/*
 * Connects the four view fields of DiscoverDocListAdapter.ViewHolder to the views of a document
 * row, and later releases them. The constructor looks up each id under source and checks its type,
 * throwing if any view is missing. unbind nulls the holder reference and then the fields, and
 * throws on a second call.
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

import net.calralix.wisdomcampus.R;

public class DiscoverDocListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DiscoverDocListAdapter.ViewHolder target;

  @UiThread
  public DiscoverDocListAdapter$ViewHolder_ViewBinding(DiscoverDocListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // A row layout missing any of these ids, or holding a view of the wrong class, makes this
    // throw with the quoted field name.
    target.ivDocLogo = Utils.findRequiredViewAsType(source, R.id.iv_doc_logo, "field 'ivDocLogo'", ImageView.class);
    target.ivDocClear = Utils.findRequiredViewAsType(source, R.id.iv_doc_clear, "field 'ivDocClear'", ImageView.class);
    target.tvDocDesc = Utils.findRequiredViewAsType(source, R.id.tv_doc_desc, "field 'tvDocDesc'", TextView.class);
    target.rlDocView = Utils.findRequiredViewAsType(source, R.id.rl_doc_view, "field 'rlDocView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscoverDocListAdapter.ViewHolder target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivDocLogo = null;
    target.ivDocClear = null;
    target.tvDocDesc = null;
    target.rlDocView = null;
  }
}
