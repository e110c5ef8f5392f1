/*
 * Connects each @BindView field of Course2Activity to the view found by its id under a source
 * view, and the single-argument constructor uses the window's decor view. Lookups fail when a view
 * is missing or has the wrong type. unbind nulls every field and can succeed only once.
 */
package net.calralix.wisdomcampus.course;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.calralix.wisdomcampus.R;

public class Course2Activity_ViewBinding implements Unbinder {
  private Course2Activity target;

  @UiThread
  public Course2Activity_ViewBinding(Course2Activity target) {
    // Uses the window's decor view as the root under which every id is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Course2Activity_ViewBinding(Course2Activity target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
    target.ivMore = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivMore'", ImageView.class);
    target.rvWeeks = Utils.findRequiredViewAsType(source, R.id.rv_weeks, "field 'rvWeeks'", RecyclerView.class);
    target.layoutCourse = Utils.findRequiredViewAsType(source, R.id.layout_course, "field 'layoutCourse'", CourseTableLayoutImpl.class);
    target.rlSelectWeek = Utils.findRequiredViewAsType(source, R.id.rl_select_week, "field 'rlSelectWeek'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Course2Activity target = this.target;
    // A second unbind call throws because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.ivArrow = null;
    target.ivMore = null;
    target.rvWeeks = null;
    target.layoutCourse = null;
    target.rlSelectWeek = null;
  }
}
