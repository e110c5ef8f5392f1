/*
 * Binds RegisterConfirmFragment's finish button. The constructor finds the required view, stores
 * it in target.btnFinish and routes clicks through a debouncing listener to onViewClicked. unbind
 * undoes this and may run only once; a second call throws IllegalStateException.
 */
package net.calralix.wisdomcampus.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;

public class RegisterConfirmFragment_ViewBinding implements Unbinder {
  private RegisterConfirmFragment target;

  private View btnFinishView;

  @UiThread
  public RegisterConfirmFragment_ViewBinding(final RegisterConfirmFragment target, View source) {
    this.target = target;

    View view;
    // Throws with this description if R.id.btn_finish is absent from source.
    view = Utils.findRequiredView(source, R.id.btn_finish, "field 'btnFinish' and method 'onViewClicked'");
    target.btnFinish = Utils.castView(view, R.id.btn_finish, "field 'btnFinish'", TextView.class);
    btnFinishView = view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap doesn't call
    // onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterConfirmFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so a second unbind fails the check above.
    this.target = null;

    target.btnFinish = null;

    // Removing the listener drops the view's reference to the fragment.
    btnFinishView.setOnClickListener(null);
    btnFinishView = null;
  }
}
