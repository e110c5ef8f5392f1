/*
 * Binds four views from a DiscoverCommentDetailActivity's layout into its fields and nulls them on
 * unbind, mirroring the comment screen's binding except that its list comes from R.id.list_view
 * rather than R.id.expand_list_view.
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

public class DiscoverCommentDetailActivity_ViewBinding implements Unbinder {
  private DiscoverCommentDetailActivity target;

  @UiThread
  public DiscoverCommentDetailActivity_ViewBinding(DiscoverCommentDetailActivity target) {
    // Delegates with the decor view as search root; calling this before the content view is set
    // would leave the required views unfound.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DiscoverCommentDetailActivity_ViewBinding(DiscoverCommentDetailActivity target,
      View source) {
    this.target = target;

    target.customTitleBar = Utils.findRequiredViewAsType(source, R.id.custom_title_bar, "field 'customTitleBar'", CustomTitlebar.class);
    // A layout without list_view makes this constructor throw, even if it has an expand_list_view
    // like the comment screen.
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
    target.refreshViewFrame = Utils.findRequiredViewAsType(source, R.id.refresh_view_frame, "field 'refreshViewFrame'", PtrClassicFrameLayout.class);
    target.tvCommentFakeButton = Utils.findRequiredViewAsType(source, R.id.tv_comment_fake_button, "field 'tvCommentFakeButton'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscoverCommentDetailActivity target = this.target;
    // A repeated unbind throws here because target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customTitleBar = null;
    target.listView = null;
    target.refreshViewFrame = null;
    target.tvCommentFakeButton = null;
  }
}
