/*
 * Connects a PermissionSettingsActivity to its layout by finding six views by id, storing them in
 * the activity's fields, and routing taps on the role-selection row to onRlSelectRoleClicked.
 * unbind undoes all of it and can succeed only once.
 */
package net.calralix.wisdomcampus.settings.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class PermissionSettingsActivity_ViewBinding implements Unbinder {
  private PermissionSettingsActivity target;

  /**
   * Holds the only view given a click listener, so unbind can detach it.
   */
  private View view7f0904fb;

  @UiThread
  public PermissionSettingsActivity_ViewBinding(PermissionSettingsActivity target) {
    // Uses the window's decor view as the search root, so any id in the activity's layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PermissionSettingsActivity_ViewBinding(final PermissionSettingsActivity target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent or the view has the wrong type, so the
    // layout must contain all six views.
    target.customTitleBar = Utils.findRequiredViewAsType(source, R.id.custom_title_bar, "field 'customTitleBar'", CustomTitlebar.class);
    target.tvRole = Utils.findRequiredViewAsType(source, R.id.tv_role, "field 'tvRole'", TextView.class);
    // This view is both a field and a click source, so it is found once and then cast.
    view = Utils.findRequiredView(source, R.id.rl_select_role, "field 'rlSelectRole' and method 'onRlSelectRoleClicked'");
    target.rlSelectRole = Utils.castView(view, R.id.rl_select_role, "field 'rlSelectRole'", RelativeLayout.class);
    view7f0904fb = view;
    // Debouncing keeps quick repeated taps from calling the handler several times in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRlSelectRoleClicked();
      }
    });
    target.etAuthCode = Utils.findRequiredViewAsType(source, R.id.et_auth_code, "field 'etAuthCode'", EditText.class);
    target.rlAuthCode = Utils.findRequiredViewAsType(source, R.id.rl_auth_code, "field 'rlAuthCode'", RelativeLayout.class);
    target.tvCurrentRole = Utils.findRequiredViewAsType(source, R.id.tv_current_role, "field 'tvCurrentRole'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PermissionSettingsActivity target = this.target;
    // target is nulled right after this check, so a second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customTitleBar = null;
    target.tvRole = null;
    target.rlSelectRole = null;
    target.etAuthCode = null;
    target.rlAuthCode = null;
    target.tvCurrentRole = null;

    // The anonymous listener captures target, so clearing it stops the view from referencing the
    // activity.
    view7f0904fb.setOnClickListener(null);
    view7f0904fb = null;
  }
}
