/*
 * A vertical layout whose first child is a header that slides up before the content below it
 * scrolls. onMeasure makes the layout taller by the header's slide distance. dispatchTouchEvent
 * sees every touch and moves this view's own scroll position (mCurY, 0..mMaxY) while the header
 * can still move; after that, the moves go on to the children. HeaderScrollHelper reports whether
 * the current page's content is at its top, and the header is pulled back down only then. A
 * Scroller carries flings on through computeScroll into scrollTo, which clamps each position and
 * reports it to the OnScrollListener.
 */
package net.calralix.wisdomcampus.market.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 头部可滑出的竖直布局：第一个子控件为头部，其下为 ViewPager 等内容。
 * 向上滑动时先把头部滑出（最多滑到只剩 topOffset），之后才滚动当前页面的内容；
 * 向下滑动时当前页面的内容已在顶部才把头部滑回。
 */
public class HeaderViewPager extends LinearLayout {

    private final HeaderScrollHelper mScrollHelper = new HeaderScrollHelper();
    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    private VelocityTracker mVelocityTracker;

    private View mHeadView;
    /**
     * Pixels of the header still visible when it is fully slid out. This stays 0 unless it is set
     * through the two-argument setCurrentScrollableContainer.
     */
    private int mTopOffset;
    /**
     * The header's measured height minus mTopOffset, never negative; this is the largest allowed
     * scroll position.
     */
    private int mMaxY;
    /**
     * Kept equal to the view's scrollY by scrollTo, and read by the touch and fling logic.
     */
    private int mCurY;
    private float mDownX, mDownY, mLastY;
    /**
     * Whether the current gesture was judged vertical; only such gestures move the header.
     */
    private boolean mDragging;
    /**
     * Set once per gesture, after the finger has moved past the touch slop.
     */
    private boolean mVerticalDecided;
    /**
     * True after the children were sent CANCEL and before they get a new DOWN.
     */
    private boolean mChildCancelled;
    private OnScrollListener onScrollListener;

    public HeaderViewPager(Context context) {
        this(context, null);
    }

    public HeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * 滚动监听：currentY 为头部已滑出的距离，maxY 为最大可滑出距离
     */
    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * 设置当前页面（ViewPager 切换页面时调用）
     */
    public void setCurrentScrollableContainer(HeaderScrollHelper.ScrollableContainer container) {
        mScrollHelper.setCurrentScrollableContainer(container);
    }

    /**
     * 设置当前页面，头部滑出后保留 topOffsetDp（dp，如标题栏高度）
     */
    public void setCurrentScrollableContainer(HeaderScrollHelper.ScrollableContainer container, int topOffsetDp) {
        // Converts dp to pixels, for example 48dp at density 2.0 gives 96px. requestLayout makes
        // onMeasure recompute mMaxY with the new offset.
        mTopOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topOffsetDp,
                getResources().getDisplayMetrics());
        mScrollHelper.setCurrentScrollableContainer(container);
        requestLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            mHeadView = getChildAt(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Covers a view built in code, where onFinishInflate is never called.
        if (mHeadView == null && getChildCount() > 0) {
            mHeadView = getChildAt(0);
        }
        if (mHeadView != null) {
            // An UNSPECIFIED height lets the header take its full wanted height, whatever this
            // view's own height is.
            measureChildWithMargins(mHeadView, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            mMaxY = Math.max(0, mHeadView.getMeasuredHeight() - mTopOffset);
        }
        // 内容区的高度加上头部可滑出的距离，头部滑出后内容正好铺满
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Example: height 1000, header 300 and topOffset 50 give mMaxY 250, so this view measures
        // 1250.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + mMaxY, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        // The tracker is obtained lazily and recycled at every UP or CANCEL.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mLastY = y;
                mDragging = false;
                mVerticalDecided = false;
                mChildCancelled = false;
                // A new touch stops any running fling so that the finger takes over.
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive delta means the finger moved up, which raises the scroll position.
                float deltaY = mLastY - y;
                mLastY = y;
                if (!mVerticalDecided) {
                    float dx = Math.abs(x - mDownX);
                    float dy = Math.abs(y - mDownY);
                    // Example with slop 16: dx 3 and dy 20 make the gesture vertical. Until the
                    // slop is passed, moves go straight to the children.
                    if (dx > mTouchSlop || dy > mTouchSlop) {
                        mVerticalDecided = true;
                        mDragging = dy > dx;
                    }
                }
                if (mDragging) {
                    // Upward moves go to the header until mCurY reaches mMaxY. Downward moves go
                    // to it only while it is partly hidden and the page content is already at its
                    // top.
                    boolean headCanScroll = deltaY > 0 ? mCurY < mMaxY : mCurY > 0 && mScrollHelper.isTop();
                    if (headCanScroll) {
                        // scrollBy ends in the overridden scrollTo, which clamps the result to
                        // 0..mMaxY.
                        scrollBy(0, (int) (deltaY + 0.5f));
                        // 头部在滑动，子控件不再处理这次移动
                        if (!mChildCancelled) {
                            // A single CANCEL copy makes the children drop their pressed state and
                            // any drag of their own.
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                            mChildCancelled = true;
                        }
                        // Returning without super keeps this move away from the children.
                        return true;
                    }
                    // The children were cancelled earlier, so a fresh DOWN at the current point
                    // restarts their gesture before they receive the following moves.
                    if (mChildCancelled) {
                        // 头部到头后，内容从这里接着滚动
                        MotionEvent down = MotionEvent.obtain(ev);
                        down.setAction(MotionEvent.ACTION_DOWN);
                        super.dispatchTouchEvent(down);
                        down.recycle();
                        mChildCancelled = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // Gives pixels per second, capped at the system's maximum fling speed.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    // The sign is flipped so that a positive value means an upward fling, the
                    // direction that raises the scroll position.
                    float yVelocity = -mVelocityTracker.getYVelocity();
                    // An upward fling always drives the header. A downward fling drives it only
                    // when the page content is at its top, so the content keeps its own fling
                    // otherwise.
                    if (Math.abs(yVelocity) > mMinimumVelocity && (yVelocity > 0 || mScrollHelper.isTop())) {
                        // The fling is bounded to 0..mMaxY and then advanced frame by frame in
                        // computeScroll.
                        mScroller.fling(0, mCurY, 0, (int) yVelocity, 0, 0, 0, mMaxY);
                        postInvalidateOnAnimation();
                    }
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        // Every event not consumed above reaches the children. Returning true keeps this view
        // receiving the rest of the gesture.
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        // Returns false once the fling has ended, which stops the frame requests.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Example: y 300 with mMaxY 250 gives 250, and y -10 gives 0. The listener hears every
        // call, including repeated positions.
        int target = Math.max(0, Math.min(y, mMaxY));
        mCurY = target;
        super.scrollTo(x, target);
        if (onScrollListener != null) {
            onScrollListener.onScroll(target, mMaxY);
        }
    }
}
