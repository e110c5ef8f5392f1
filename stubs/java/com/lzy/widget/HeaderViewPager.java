// Stand-in for HeaderViewPager (com.lzy.widget): a vertical layout whose first child is a header that
// scrolls away (up to the top offset) before the current page's own list scrolls, and scrolls back
// when that list is at its top.
package com.lzy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

public class HeaderViewPager extends LinearLayout {
    private final OverScroller mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private HeaderScrollHelper.ScrollableContainer mContainer;
    private OnScrollListener mOnScrollListener;
    private int mTopOffset;
    private int mMaxY;
    private float mDownX;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;

    public HeaderViewPager(Context context) {
        this(context, null);
    }

    public HeaderViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setCurrentScrollableContainer(HeaderScrollHelper.ScrollableContainer container) {
        mContainer = container;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /** Height that stays visible above the pages when the header is scrolled away. */
    public void setTopOffset(int topOffset) {
        mTopOffset = topOffset;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View header = getChildCount() > 0 ? getChildAt(0) : null;
        if (header == null || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        measureChildWithMargins(header, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        mMaxY = Math.max(0, header.getMeasuredHeight() + lp.topMargin + lp.bottomMargin - mTopOffset);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // the children get the header's scroll range on top, so the pages fill the view once it is gone
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + mMaxY, MeasureSpec.EXACTLY));
        setMeasuredDimension(getMeasuredWidth(), height);
        if (getScrollY() > mMaxY) {
            scrollTo(0, mMaxY);
        }
    }

    private boolean isPageAtTop() {
        if (mContainer == null) {
            return true;
        }
        View view = mContainer.getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = mDownY;
                mDragging = false;
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                trackVelocity(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    boolean up = dy < 0;
                    if ((up && getScrollY() < mMaxY) || (!up && getScrollY() > 0 && isPageAtTop())) {
                        mDragging = true;
                        mLastY = ev.getY();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                recycleVelocity();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float delta = mLastY - ev.getY();
                mLastY = ev.getY();
                mDragging = true;
                scrollBy(0, (int) delta);
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging && mVelocityTracker != null) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) -mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        mScroller.fling(0, getScrollY(), 0, velocity, 0, 0, 0, mMaxY);
                        postInvalidateOnAnimation();
                    }
                }
                mDragging = false;
                recycleVelocity();
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                recycleVelocity();
                return true;
            default:
                return true;
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void recycleVelocity() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {
        // In this stub a fling only moves the header between 0 and mMaxY and then stops. The
        // library's HeaderViewPager behaves differently: once an upward fling has scrolled the
        // header fully away, it passes the remaining fling on to the current page's scrollable
        // view.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        int clamped = Math.max(0, Math.min(y, mMaxY));
        if (clamped != getScrollY()) {
            super.scrollTo(0, clamped);
            if (mOnScrollListener != null) {
                mOnScrollListener.onScroll(clamped, mMaxY);
            }
        }
    }

    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }
}
