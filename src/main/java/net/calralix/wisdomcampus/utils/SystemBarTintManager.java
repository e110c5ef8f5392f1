/*
 * Colors the status bar area of an activity with a translucent status bar: the constructor adds a
 * hidden, status-bar-high view at the top of the decor view, and the setters show it and set its
 * background. The window flag is checked only in the constructor, so it must be set before the
 * manager is created.
 */
package net.calralix.wisdomcampus.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 透明状态栏下的状态栏着色：在窗口顶部放一块状态栏高的视图，显示设置的颜色。
 * 窗口没有 FLAG_TRANSLUCENT_STATUS 时不做任何事。
 */
public class SystemBarTintManager {

    private View mStatusBarTintView;

    public SystemBarTintManager(Activity activity) {
        Window win = activity.getWindow();
        if ((win.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0) {
            return;
        }
        ViewGroup decorView = (ViewGroup) win.getDecorView();
        mStatusBarTintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ScrollHeadViewUtils.getStatusHeight(activity));
        params.gravity = Gravity.TOP;
        mStatusBarTintView.setLayoutParams(params);
        // Stays hidden until setStatusBarTintEnabled(true) is called.
        mStatusBarTintView.setVisibility(View.GONE);
        decorView.addView(mStatusBarTintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        if (mStatusBarTintView != null) {
            mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setStatusBarTintResource(int res) {
        if (mStatusBarTintView != null) {
            mStatusBarTintView.setBackgroundResource(res);
        }
    }
}
