/*
 * Looks up the activity's title bar, container and progress bar by id and assigns them to its
 * fields; unbind clears those fields again.
 */
package net.calralix.wisdomcampus.webview.tbs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class DocPreviewActivity_ViewBinding implements Unbinder {
  private DocPreviewActivity target;

  @UiThread
  public DocPreviewActivity_ViewBinding(DocPreviewActivity target) {
    // Searches from the window's decor view, so it is only valid after setContentView has been
    // called.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DocPreviewActivity_ViewBinding(DocPreviewActivity target, View source) {
    this.target = target;

    // Throws when the id is absent or has the wrong type; the quoted field name appears in the
    // message.
    target.customTitleBar = Utils.findRequiredViewAsType(source, R.id.custom_title_bar, "field 'customTitleBar'", CustomTitlebar.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DocPreviewActivity target = this.target;
    // target is cleared first, so a second unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customTitleBar = null;
    target.container = null;
    target.progressBar = null;
  }
}
