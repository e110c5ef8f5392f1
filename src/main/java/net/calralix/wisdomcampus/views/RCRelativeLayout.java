/*
 * A RelativeLayout that clips everything it draws, background and children alike, to a rounded
 * rectangle or a circle. The clip path is rebuilt whenever the size changes and is applied around
 * the normal drawing in draw(). setWillNotDraw(false) makes draw() run even with no background.
 */
package net.calralix.wisdomcampus.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import net.calralix.wisdomcampus.R;

/**
 * 圆角（或圆形）的RelativeLayout：背景和子控件都裁剪为圆角矩形。
 * 属性 rc_radius 为圆角半径，rc_round_as_circle 为 true 时裁成圆形。
 */
public class RCRelativeLayout extends RelativeLayout {

    private final float radius;
    private final boolean roundAsCircle;
    /**
     * Built in onSizeChanged, so it is empty until the view first has a size.
     */
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public RCRelativeLayout(Context context) {
        this(context, null);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RCRelativeLayout);
        radius = a.getDimension(R.styleable.RCRelativeLayout_rc_radius, 0f);
        roundAsCircle = a.getBoolean(R.styleable.RCRelativeLayout_rc_round_as_circle, false);
        a.recycle();
        // 没有背景时也要经过 draw()，才能裁剪
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        bounds.set(0, 0, w, h);
        if (roundAsCircle) {
            // The circle uses the shorter side; for example, a 200 by 100 view gets a circle of
            // radius 50 centred at (100, 50).
            clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        int save = canvas.save();
        // With radius 0 and no circle, no clip is applied and drawing is unchanged.
        if (roundAsCircle || radius > 0) {
            canvas.clipPath(clipPath);
        }
        super.draw(canvas);
        // Restoring to the saved count removes the clip so it does not affect later drawing on the
        // same canvas.
        canvas.restoreToCount(save);
    }
}
