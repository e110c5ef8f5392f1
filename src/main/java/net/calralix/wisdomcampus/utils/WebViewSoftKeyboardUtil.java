/*
 * Keeps an activity's content above the soft keyboard. On every layout pass a listener on the
 * first child of android.R.id.content measures the visible frame. When that height changes, it
 * sets the child's height to the visible height or to the full root height minus the status bar.
 * setContentView must already have run so that the child exists.
 */
package net.calralix.wisdomcampus.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class WebViewSoftKeyboardUtil {
    private static final String TAG = "AndroidBug5497Workaround";

    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    private Activity activity;
    private int statusBarHeight;

    /**
     * The new instance is not stored; the layout listener it registers keeps it alive.
     */
    public static void assistActivity (Activity activity) {
        new WebViewSoftKeyboardUtil(activity);
    }

    private WebViewSoftKeyboardUtil(Activity activity) {
        this.activity = activity;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int rootViewHeight = mChildOfContent.getRootView().getHeight();
            int heightDifference = rootViewHeight - usableHeightNow;
            // A gap of more than a quarter of the root counts as keyboard open, e.g. root 1920 and
            // visible 1000 gives 920 > 480.
            if (heightDifference > (rootViewHeight/4)) {
                // 键盘打开
                frameLayoutParams.height = usableHeightNow;
            } else {
                // 键盘收起
                frameLayoutParams.height = rootViewHeight-statusBarHeight;

            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Side effect: the frame top is saved as the status bar height used when the keyboard
        // closes.
        statusBarHeight = r.top;
        return (r.bottom-r.top);
    }
}
