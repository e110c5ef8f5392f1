// Stand-in for ViewPagerIndicator (com.shizhefei.view.indicator): a horizontally scrolling row of
// tabs with a bar that follows the pager, tapping a tab selects its page.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

public class ScrollIndicatorView extends HorizontalScrollView {
    private final LinearLayout mTabs;
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ScrollBar mScrollBar;
    private OnTransitionTextListener mTransitionListener;
    private boolean mSplitAuto = true;
    private int mPosition;
    private float mOffset;
    private OnTabClickListener mOnTabClickListener;

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabs = new LinearLayout(context);
        mTabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabs, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setScrollBar(ScrollBar scrollBar) {
        mScrollBar = scrollBar;
        invalidate();
    }

    /** true: the tabs share the width equally; false: each tab takes its own width. */
    public void setSplitAuto(boolean splitAuto) {
        mSplitAuto = splitAuto;
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            mTabs.getChildAt(i).setLayoutParams(tabParams());
        }
    }

    public void setOnTransitionListener(OnTransitionTextListener listener) {
        mTransitionListener = listener;
        refreshTransition();
    }

    private LinearLayout.LayoutParams tabParams() {
        return mSplitAuto
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    interface OnTabClickListener {
        void onTabClick(int position);
    }

    void setTabs(View[] tabs, OnTabClickListener listener) {
        mOnTabClickListener = listener;
        mTabs.removeAllViews();
        for (int i = 0; i < tabs.length; i++) {
            final int position = i;
            tabs[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnTabClickListener != null) {
                        mOnTabClickListener.onTabClick(position);
                    }
                }
            });
            mTabs.addView(tabs[i], tabParams());
        }
        refreshTransition();
    }

    void onPageScrolled(int position, float offset) {
        mPosition = position;
        mOffset = offset;
        refreshTransition();
        View tab = mTabs.getChildAt(position);
        if (tab != null) {
            int next = mTabs.getChildAt(position + 1) != null ? mTabs.getChildAt(position + 1).getWidth() : 0;
            int center = (int) (tab.getLeft() + tab.getWidth() / 2f + (tab.getWidth() + next) / 2f * offset);
            scrollTo(center - getWidth() / 2, 0);
        }
        invalidate();
    }

    private void refreshTransition() {
        if (mTransitionListener == null) {
            return;
        }
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            float percent = i == mPosition ? 1 - mOffset : (i == mPosition + 1 ? mOffset : 0);
            mTransitionListener.onTransition(mTabs.getChildAt(i), i, percent);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = mTabs.getChildAt(mPosition);
        if (mScrollBar == null || tab == null) {
            return;
        }
        View next = mTabs.getChildAt(mPosition + 1);
        float center = tab.getLeft() + tab.getWidth() / 2f;
        float width = mScrollBar.getWidth(tab.getWidth());
        if (next != null) {
            center += (next.getLeft() + next.getWidth() / 2f - center) * mOffset;
            width += (mScrollBar.getWidth(next.getWidth()) - width) * mOffset;
        }
        int height = mScrollBar.getHeight();
        float top = mScrollBar.getGravity() == ScrollBar.Gravity.TOP ? 0 : getHeight() - height;
        mBarPaint.setColor(mScrollBar.getColor());
        canvas.drawRect(center - width / 2, top, center + width / 2, top + height, mBarPaint);
    }
}
