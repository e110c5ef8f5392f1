/*
 * Looks up four views in a DiscoverCommentActivity's layout and stores them in that activity's
 * fields, then sets those fields back to null on unbind. Construction binds the views; unbind may
 * run only once afterward, since a second call throws.
 */
package net.calralix.wisdomcampus.discover.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chanven.lib.cptr.PtrClassicFrameLayout;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class DiscoverCommentActivity_ViewBinding implements Unbinder {
  private DiscoverCommentActivity target;

  @UiThread
  public DiscoverCommentActivity_ViewBinding(DiscoverCommentActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set or the lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DiscoverCommentActivity_ViewBinding(DiscoverCommentActivity target, View source) {
    this.target = target;

    // Each required lookup throws if source lacks the id or the view found there has another type.
    target.customTitleBar = Utils.findRequiredViewAsType(source, R.id.custom_title_bar, "field 'customTitleBar'", CustomTitlebar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.expand_list_view, "field 'listView'", ListView.class);
    target.refreshViewFrame = Utils.findRequiredViewAsType(source, R.id.refresh_view_frame, "field 'refreshViewFrame'", PtrClassicFrameLayout.class);
    target.tvCommentFakeButton = Utils.findRequiredViewAsType(source, R.id.tv_comment_fake_button, "field 'tvCommentFakeButton'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscoverCommentActivity target = this.target;
    // Because target is nulled on the first call, a second unbind throws here instead of clearing
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customTitleBar = null;
    target.listView = null;
    target.refreshViewFrame = null;
    target.tvCommentFakeButton = null;
  }
}
