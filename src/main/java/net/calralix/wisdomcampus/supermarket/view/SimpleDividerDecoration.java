/*
 * A RecyclerView item decoration that reserves a gap under each item and paints a one-pixel line
 * in it. The line spans the parent's width inside its left and right padding, using a grey taken
 * from the app colours. getItemOffsets makes the space and onDraw fills it, for every visible
 * child except the last.
 */
package net.calralix.wisdomcampus.supermarket.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.calralix.wisdomcampus.R;

public class SimpleDividerDecoration extends RecyclerView.ItemDecoration {
    private Paint dividerPaint;
    /**
     * A raw pixel count, not converted from dp, so the line stays one pixel thick on every screen
     * density.
     */
    private int dividerHeight = 1;
    public SimpleDividerDecoration(Context context) {
        dividerPaint = new Paint();
        dividerPaint.setColor(ContextCompat.getColor(context, R.color.divider_gray));

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item gets the gap, including the last one, even though onDraw leaves the last gap
        // unpainted.
        outRect.bottom = dividerHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();//分隔线距离左边起始位置
        int right = parent.getWidth() - parent.getPaddingRight();//分隔线距离右边起始位置
        // Stops before the last visible child, so no line is drawn under it; with zero or one
        // child the loop does not run at all.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();//分隔线的y轴
            int bottom = top + dividerHeight;//分隔线的y轴
            c.drawRect(left, top, right, bottom, dividerPaint);
        }
    }
}
