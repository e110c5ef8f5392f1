/*
 * Draws a payment status in a square centred in the padded area: a spinning 270-degree arc while
 * loading, then a circle that closes, followed by a tick or a cross. loadLoading, loadSuccess and
 * loadFailure set status and start a fresh ValueAnimator whose updates write startAngle or
 * progress and redraw. Only one animator runs at a time, and it is cancelled when the view leaves
 * the window.
 */
package net.calralix.wisdomcampus.pay.anim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import net.calralix.wisdomcampus.R;

/**
 * 支付状态动画：加载中为旋转的圆弧，成功时画出圆和对勾，失败时画出圆和叉
 */
public class CustomStatusView extends View {

    private static final int STATUS_LOADING = 0;
    private static final int STATUS_SUCCESS = 1;
    private static final int STATUS_FAILURE = 2;

    /**
     * Stroke style with round caps, so arc and line ends are rounded.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int status = STATUS_LOADING;
    //加载中圆弧的起始角度
    private float startAngle;
    //成功、失败图形的绘制进度 0..1
    private float progress;
    private ValueAnimator animator;

    public CustomStatusView(Context context) {
        this(context, null);
    }

    public CustomStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A 3dp stroke converted to pixels for the current density.
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics()));
    }

    public void loadLoading() {
        status = STATUS_LOADING;
        // One full turn per second, repeating until another state or detachment cancels it.
        startAnimator(ValueAnimator.ofFloat(0, 360), 1000, ValueAnimator.INFINITE);
    }

    public void loadSuccess() {
        status = STATUS_SUCCESS;
        // Plays once over 600 ms; a repeat count of 0 means no repeat.
        startAnimator(ValueAnimator.ofFloat(0, 1), 600, 0);
    }

    public void loadFailure() {
        status = STATUS_FAILURE;
        startAnimator(ValueAnimator.ofFloat(0, 1), 600, 0);
    }

    private void startAnimator(ValueAnimator next, long duration, int repeatCount) {
        // Cancels the running animator first, so two animators never write the same fields.
        if (animator != null) {
            animator.cancel();
        }
        animator = next;
        animator.setDuration(duration);
        animator.setRepeatCount(repeatCount);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // status is set before the animator starts, so each update knows which field it
                // drives.
                if (status == STATUS_LOADING) {
                    startAngle = value;
                } else {
                    progress = value;
                }
                invalidate();
            }
        });
        // Resetting both values makes a new state start drawing from the beginning instead of from
        // the last frame.
        startAngle = 0;
        progress = 0;
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless loading animation so it does not keep invalidating a detached view.
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke width keeps the stroke fully inside the square.
        float half = paint.getStrokeWidth() / 2;
        // The square's side is the smaller padded dimension. For example, a 200x100 view without
        // padding gives size 100, left 50 and top 0, which centres the square horizontally.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        rect.set(left + half, top + half, left + size - half, top + size - half);
        float cx = rect.centerX();
        float cy = rect.centerY();
        float r = rect.width() / 2;

        if (status == STATUS_LOADING) {
            paint.setColor(getResources().getColor(R.color.colorPrimary));
            // Angle 0 on a Canvas points right and angles grow clockwise, so subtracting 90 starts
            // the arc at the top when startAngle is 0.
            canvas.drawArc(rect, startAngle - 90, 270, false, paint);
            return;
        }
        paint.setColor(getResources().getColor(status == STATUS_SUCCESS ? R.color.load_success : R.color.load_failure));
        //前一半进度画圆，后一半画对勾或叉
        float circle = Math.min(progress * 2, 1f);
        // A progress of 0.25 gives circle 0.5, a half circle; from 0.5 on, the circle is complete.
        canvas.drawArc(rect, -90, 360 * circle, false, paint);
        // mark runs from 0 to 1 over the second half of progress; for example, progress 0.75 gives
        // mark 0.5.
        float mark = Math.max(0f, progress * 2 - 1f);
        if (mark <= 0) {
            return;
        }
        if (status == STATUS_SUCCESS) {
            // Points are fractions of the radius, and y grows downward, so (x2, y2) sits below the
            // centre and (x3, y3) above it, which gives the tick shape.
            float x1 = cx - r * 0.45f, y1 = cy;
            float x2 = cx - r * 0.1f, y2 = cy + r * 0.35f;
            float x3 = cx + r * 0.45f, y3 = cy - r * 0.3f;
            // The tick's two strokes split mark in half: mark 0.5 completes the short left stroke,
            // and mark 1 completes the long right one.
            float first = Math.min(mark * 2, 1f);
            canvas.drawLine(x1, y1, x1 + (x2 - x1) * first, y1 + (y2 - y1) * first, paint);
            float second = Math.max(0f, mark * 2 - 1f);
            if (second > 0) {
                canvas.drawLine(x2, y2, x2 + (x3 - x2) * second, y2 + (y3 - y2) * second, paint);
            }
        } else {
            float d = r * 0.35f;
            float first = Math.min(mark * 2, 1f);
            // The first stroke runs from the top-left to the bottom-right of a square of half-side
            // d, and the second from the top-right to the bottom-left, each drawn over half of
            // mark.
            canvas.drawLine(cx - d, cy - d, cx - d + 2 * d * first, cy - d + 2 * d * first, paint);
            float second = Math.max(0f, mark * 2 - 1f);
            if (second > 0) {
                canvas.drawLine(cx + d, cy - d, cx + d - 2 * d * second, cy - d + 2 * d * second, paint);
            }
        }
    }
}
