/*
 * Floating action button that draws a red circular badge showing a count in its top-right corner.
 * setCount clamps the value and requests a redraw. onDraw paints the badge over the normal button,
 * hides it at 0 and shows "99+" above 99.
 */
package net.calralix.wisdomcampus.market2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

/**
 * 右上角带数量角标的悬浮按钮（购物车）
 */
public class CounterFab extends FloatingActionButton {

    private static final int MAX_COUNT = 99;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;

    public CounterFab(Context context) {
        this(context, null);
    }

    public CounterFab(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text size is 10 × density pixels, i.e. 10dp; at density 2 it is 20px.
        float density = getResources().getDisplayMetrics().density;
        circlePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * density);
        textPaint.setFakeBoldText(true);
    }

    /**
     * 角标数量，0 时不显示角标
     */
    public void setCount(int count) {
        // Negative input becomes 0, so the badge hides instead of showing a minus number.
        this.count = Math.max(0, count);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The button draws first so the badge is painted on top of it.
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        // For example, 150 shows as "99+".
        String text = count > MAX_COUNT ? MAX_COUNT + "+" : String.valueOf(count);
        // The radius is half the larger of the text width and the text size, plus 2dp padding; at
        // density 2, "5" (narrower than 20px) gives 20/2 + 4 = 14px.
        float radius = Math.max(textPaint.measureText(text), textPaint.getTextSize()) / 2 + 2 * getResources().getDisplayMetrics().density;
        // Placing the centre one radius in from the right and the top puts the circle against
        // those two edges.
        float cx = getWidth() - radius;
        float cy = radius;
        canvas.drawCircle(cx, cy, radius, circlePaint);
        // Ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the glyphs sit centred on cy.
        canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
