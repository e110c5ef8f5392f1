/*
 * ButterKnife binder created by ButterKnife.bind in the activity. It looks up the four annotated
 * views by id, stores them in the activity's fields and clears them again on unbind.
 */
package net.calralix.wisdomcampus.market2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.heaven7.android.dragflowlayout.DragFlowLayout;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class ShopGoodsTypeActivity_ViewBinding implements Unbinder {
  private ShopGoodsTypeActivity target;

  @UiThread
  public ShopGoodsTypeActivity_ViewBinding(ShopGoodsTypeActivity target) {
    // The one-argument form binds against the window's decor view, so setContentView must already
    // have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShopGoodsTypeActivity_ViewBinding(ShopGoodsTypeActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field name if the id is missing or the view has
    // another type.
    target.customTitleBar = Utils.findRequiredViewAsType(source, R.id.custom_title_bar, "field 'customTitleBar'", CustomTitlebar.class);
    target.btnAdd = Utils.findRequiredViewAsType(source, R.id.btn_add, "field 'btnAdd'", Button.class);
    target.etNew = Utils.findRequiredViewAsType(source, R.id.et_new, "field 'etNew'", EditText.class);
    target.dragFlowLayout = Utils.findRequiredViewAsType(source, R.id.drag_flowLayout, "field 'dragFlowLayout'", DragFlowLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShopGoodsTypeActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customTitleBar = null;
    target.btnAdd = null;
    target.etNew = null;
    target.dragFlowLayout = null;
  }
}
