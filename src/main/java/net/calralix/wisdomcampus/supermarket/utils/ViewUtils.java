/*
 * Static helpers for the ordering screens: dp-to-pixel conversion, a shared click debounce, the
 * add-to-cart flying dot, a clear-cart confirm dialog, and two Fresco image loaders that either
 * blur or downscale. The Fresco resize and the dot animation both size things through dip2px.
 */
package net.calralix.wisdomcampus.supermarket.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.mylhyl.circledialog.CircleDialog;

/**
 * 点餐页面用到的界面工具
 */
public class ViewUtils {

    /** 两次点击的最短间隔（毫秒） */
    private static final long FAST_CLICK_DELAY = 500;
    /**
     * Shared by every caller of isFastClick in the process, so a click on one view can mark a
     * click on another view as fast.
     */
    private static long lastClickTime;

    public static int dip2px(Context context, float dp) {
        // Adds 0.5 before the int cast to round rather than truncate. Example: 16 dp at density
        // 1.5 is 24.0, and 10 dp at density 1.25 is 12.5, which becomes 13.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * 距上次点击不到500毫秒时为 true
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // The first call ever returns false. The time is updated even when the click is fast, so
        // steady tapping every 400 ms keeps returning true.
        boolean fast = lastClickTime != 0 && now - lastClickTime < FAST_CLICK_DELAY;
        lastClickTime = now;
        return fast;
    }

    /**
     * 加入购物车的动画：一个红点从点击的按钮沿抛物线落到购物车图标（carLoc，窗口坐标）
     */
    public static void addTvAnim(View fromView, int[] carLoc, Context context, final ViewGroup root) {
        int[] rootLoc = new int[2];
        root.getLocationInWindow(rootLoc);
        int[] fromLoc = new int[2];
        fromView.getLocationInWindow(fromLoc);

        int size = dip2px(context, 16);
        final View dot = new View(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.RED);
        dot.setBackground(circle);
        root.addView(dot, new ViewGroup.LayoutParams(size, size));

        // The start is the button's centre and the end is the cart position. Both are converted
        // from window to root coordinates because the dot is a child of root positioned by
        // translation. With carLoc null, the end equals the start and the dot rises and falls in
        // place.
        final float startX = fromLoc[0] - rootLoc[0] + (fromView.getWidth() - size) / 2f;
        final float startY = fromLoc[1] - rootLoc[1] + (fromView.getHeight() - size) / 2f;
        final float endX = carLoc == null ? startX : carLoc[0] - rootLoc[0];
        final float endY = carLoc == null ? startY : carLoc[1] - rootLoc[1];
        // 抛物线的控制点：终点的横坐标、起点上方
        final float ctrlX = endX;
        final float ctrlY = Math.min(startY, endY) - dip2px(context, 60);
        dot.setTranslationX(startX);
        dot.setTranslationY(startY);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(500);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                float u = 1 - t;
                // Quadratic Bezier driven by t from the accelerating animator. At t 0.5 the point
                // is a quarter start, half control and a quarter end.
                dot.setTranslationX(u * u * startX + 2 * u * t * ctrlX + t * t * endX);
                dot.setTranslationY(u * u * startY + 2 * u * t * ctrlY + t * t * endY);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes the temporary dot, so each call leaves root unchanged once the 500 ms
                // run ends.
                root.removeView(dot);
            }
        });
        animator.start();
    }

    /**
     * 清空购物车前确认，确定时调用 listener
     */
    public static void showClearCar(Activity activity, View.OnClickListener listener) {
        new CircleDialog.Builder(activity)
                .setWidth(0.7f)
                .setText("确定清空购物车吗？")
                .setPositive("清空", listener)
                .setNegative("取消", null)
                .show();
    }

    /**
     * 加载模糊处理后的图片（做背景）
     */
    public static void getBlurFresco(Context context, SimpleDraweeView view, String url) {
        // A null url leaves the view's current image in place.
        if (url == null) {
            return;
        }
        // Six box-blur passes of radius 25 run on the decoded bitmap. Passing the old controller
        // lets Fresco reuse it.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(new IterativeBoxBlurPostProcessor(6, 25))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request)
                .build();
        view.setController(controller);
    }

    /**
     * 按 width x height（dp）缩小后加载图片
     */
    public static void getFrescoController(Context context, SimpleDraweeView view, String url, int width, int height) {
        if (url == null) {
            return;
        }
        // Width and height arrive in dp and are decoded at no more than their pixel size.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(new ResizeOptions(dip2px(context, width), dip2px(context, height)))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request)
                .build();
        view.setController(controller);
    }
}
