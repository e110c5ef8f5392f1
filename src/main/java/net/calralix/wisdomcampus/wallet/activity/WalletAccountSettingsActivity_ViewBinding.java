/*
 * Fills the three @BindView fields of WalletAccountSettingsActivity from views looked up by id,
 * and sets them back to null in unbind.
 */
package net.calralix.wisdomcampus.wallet.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class WalletAccountSettingsActivity_ViewBinding implements Unbinder {
  private WalletAccountSettingsActivity target;

  @UiThread
  public WalletAccountSettingsActivity_ViewBinding(WalletAccountSettingsActivity target) {
    // Searches the window's decor view, which holds the whole activity layout set by
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WalletAccountSettingsActivity_ViewBinding(WalletAccountSettingsActivity target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the expected class; the quoted
    // field name appears in that error.
    target.customTitleBar = Utils.findRequiredViewAsType(source, R.id.custom_title_bar, "field 'customTitleBar'", CustomTitlebar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.tvSave = Utils.findRequiredViewAsType(source, R.id.tv_save, "field 'tvSave'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WalletAccountSettingsActivity target = this.target;
    // The first unbind clears target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customTitleBar = null;
    target.recyclerView = null;
    target.tvSave = null;
  }
}
