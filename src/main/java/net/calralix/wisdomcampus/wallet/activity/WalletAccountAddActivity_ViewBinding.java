/*
 * Butter Knife binding that fills the activity's @BindView fields. The one-argument constructor
 * looks the views up in the window's decor view, and each lookup fails with the field's name if
 * the id is missing or the view has the wrong type. unbind nulls every field and the stored
 * target, so a second call throws IllegalStateException.
 */
package net.calralix.wisdomcampus.wallet.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class WalletAccountAddActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null afterwards marks the binding as already released.
   */
  private WalletAccountAddActivity target;

  @UiThread
  public WalletAccountAddActivity_ViewBinding(WalletAccountAddActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WalletAccountAddActivity_ViewBinding(WalletAccountAddActivity target, View source) {
    this.target = target;

    // Each lookup needs the id to exist in the bound layout and the view to be of the given class;
    // the quoted text names the field in the error message.
    target.customTitleBar = Utils.findRequiredViewAsType(source, R.id.custom_title_bar, "field 'customTitleBar'", CustomTitlebar.class);
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tvAccount'", TextView.class);
    target.etAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'etAccount'", EditText.class);
    target.rlAccount = Utils.findRequiredViewAsType(source, R.id.rl_account, "field 'rlAccount'", RelativeLayout.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
    target.tvTypeValue = Utils.findRequiredViewAsType(source, R.id.tv_type_value, "field 'tvTypeValue'", TextView.class);
    target.rlType = Utils.findRequiredViewAsType(source, R.id.rl_type, "field 'rlType'", RelativeLayout.class);
    target.tvSave = Utils.findRequiredViewAsType(source, R.id.tv_save, "field 'tvSave'", TextView.class);
    target.etNameValue = Utils.findRequiredViewAsType(source, R.id.et_name_value, "field 'etNameValue'", EditText.class);
    target.etIdValue = Utils.findRequiredViewAsType(source, R.id.et_id_value, "field 'etIdValue'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WalletAccountAddActivity target = this.target;
    // Guards against a double unbind, which would otherwise null the fields of a target that was
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before its fields are cleared, so the binding no longer
    // holds the activity.
    this.target = null;

    target.customTitleBar = null;
    target.tvAccount = null;
    target.etAccount = null;
    target.rlAccount = null;
    target.tvType = null;
    target.tvTypeValue = null;
    target.rlType = null;
    target.tvSave = null;
    target.etNameValue = null;
    target.etIdValue = null;
  }
}
