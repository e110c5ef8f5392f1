// Stand-in for IndicatorDialog (com.jiang.android.indicatordialog): a list in a rounded box with an
// arrow, shown next to the tapped view.
package com.jiang.android.indicatordialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class IndicatorDialog {
    private final IndicatorBuilder mBuilder;
    private final Dialog mDialog;
    private final ArrowFrame mFrame;

    IndicatorDialog(IndicatorBuilder builder) {
        mBuilder = builder;
        mDialog = new Dialog(builder.activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mFrame = new ArrowFrame(builder.activity, builder);
        RecyclerView list = new RecyclerView(builder.activity);
        list.setLayoutManager(builder.layoutManager != null ? builder.layoutManager : new LinearLayoutManager(builder.activity));
        list.setAdapter(builder.adapter);
        mFrame.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mDialog.setContentView(mFrame);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
    }

    /** Shows the list below (or above) the anchor, its arrow pointing at it. */
    public void show(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int width = mBuilder.width > 0 ? mBuilder.width : anchor.getWidth();
        int x;
        if (mBuilder.gravity == IndicatorBuilder.GRAVITY_RIGHT) {
            x = location[0] + anchor.getWidth() - width;
        } else {
            x = location[0] + anchor.getWidth() / 2 - width / 2;
        }
        int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
        x = Math.max(0, Math.min(x, screenWidth - width));
        int statusBar = 0;
        int id = anchor.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            statusBar = anchor.getResources().getDimensionPixelSize(id);
        }
        Window window = mDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.TOP | Gravity.START;
            lp.x = x;
            lp.width = width;
            lp.height = mBuilder.height > 0 ? mBuilder.height : WindowManager.LayoutParams.WRAP_CONTENT;
            if (mBuilder.arrowDirection == IndicatorBuilder.TOP) {
                lp.y = location[1] + anchor.getHeight() - statusBar;
            } else {
                mFrame.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
                lp.y = Math.max(0, location[1] - statusBar - mFrame.getMeasuredHeight());
            }
            window.setAttributes(lp);
        }
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /** Draws the rounded box and the arrow in the background colour around the list. */
    private static class ArrowFrame extends FrameLayout {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private final RectF mRect = new RectF();
        private final IndicatorBuilder mBuilder;
        private final int mArrowHeight;

        ArrowFrame(Context context, IndicatorBuilder builder) {
            super(context);
            mBuilder = builder;
            mArrowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            mPaint.setColor(builder.bgColor);
            setWillNotDraw(false);
            int pad = builder.radius / 2;
            if (builder.arrowDirection == IndicatorBuilder.TOP) {
                setPadding(0, mArrowHeight + pad, 0, pad);
            } else {
                setPadding(0, pad, 0, mArrowHeight + pad);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            boolean top = mBuilder.arrowDirection == IndicatorBuilder.TOP;
            float w = getWidth();
            float h = getHeight();
            mRect.set(0, top ? mArrowHeight : 0, w, top ? h : h - mArrowHeight);
            canvas.drawRoundRect(mRect, mBuilder.radius, mBuilder.radius, mPaint);
            float tip = Math.max(mArrowHeight, Math.min(w - mArrowHeight, w * mBuilder.arrowRectage));
            mPath.reset();
            if (top) {
                mPath.moveTo(tip, 0);
                mPath.lineTo(tip - mArrowHeight, mArrowHeight + 1);
                mPath.lineTo(tip + mArrowHeight, mArrowHeight + 1);
            } else {
                mPath.moveTo(tip, h);
                mPath.lineTo(tip - mArrowHeight, h - mArrowHeight - 1);
                mPath.lineTo(tip + mArrowHeight, h - mArrowHeight - 1);
            }
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        }
    }
}
