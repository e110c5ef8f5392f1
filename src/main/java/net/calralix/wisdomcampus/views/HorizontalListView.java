/*
 * Lays out every adapter item side by side in one row. It scrolls by shifting the layout offset
 * mScrollX, not the view's own scroll position. Any data change or new adapter rebuilds all items
 * as children. A GestureDetector turns drags into offset changes, flings into OverScroller
 * animation that computeScroll steps through, and taps into item clicks. Every offset change goes
 * through scrollToX, is clamped to 0..mMaxScrollX and is applied in onLayout.
 */
package net.calralix.wisdomcampus.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * 横向滚动的列表：适配器的各项从左到右排开，可左右拖动、快速滑动，点击某项回调
 * OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * The horizontal content offset in pixels; children are placed starting at paddingLeft minus
     * this value.
     */
    private int mScrollX;
    /**
     * The largest valid offset, recomputed on each layout as content width minus visible width and
     * never below 0.
     */
    private int mMaxScrollX;
    private final OverScroller mScroller;
    private final GestureDetector mGesture;
    private final int mTouchSlop;
    /**
     * The position of the last ACTION_DOWN, which later moves are compared against to decide
     * whether to intercept.
     */
    private float mDownX, mDownY;

    /**
     * Both a change and an invalidation rebuild every child; the current offset is kept and
     * clamped at the next layout.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetChildren();
        }

        @Override
        public void onInvalidated() {
            resetChildren();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling so the finger takes over.
                mScroller.forceFinished(true);
                // Returning true here is needed for the detector to report the later scroll, fling
                // and tap events.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous position minus the current one, so dragging left gives
                // a positive value and increases the offset.
                scrollToX(mScrollX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward fling, which has negative velocity, must
                // increase the offset. The 0..mMaxScrollX range keeps the fling inside the
                // content.
                mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
                // Schedules the animation frames, which call computeScroll.
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect rect = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        // The child index equals the adapter position because resetChildren adds
                        // exactly one child per item, in order.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // A new adapter starts at the left edge.
        mScrollX = 0;
        resetChildren();
    }

    private void resetChildren() {
        // All old child views are dropped, so getView is always called with a null convertView.
        removeAllViewsInLayout();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View child = mAdapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Items without layout params get their content width and the full height.
                    params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // Passing true suppresses a layout request per child; the single requestLayout
                // below covers them all.
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Children may be as tall as this view allows, or any height when the parent sets no
        // limit.
        int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
        int totalWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Width is unconstrained, so each item reports its natural width.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            totalWidth += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        int width = resolveSize(totalWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        // An exact height from the parent is used as given. Otherwise the height is the tallest
        // child plus vertical padding, resolved against the spec.
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize
                : resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            contentWidth += getChildAt(i).getMeasuredWidth();
        }
        int visibleWidth = r - l - getPaddingLeft() - getPaddingRight();
        // For example, content 900 wide with 300 visible gives 600. Content narrower than the view
        // gives 0, so it cannot scroll.
        mMaxScrollX = Math.max(0, contentWidth - visibleWidth);
        // Clamps again because the content may have shrunk since the offset was last set.
        mScrollX = Math.max(0, Math.min(mScrollX, mMaxScrollX));
        int left = getPaddingLeft() - mScrollX;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    private void scrollToX(int x) {
        int target = Math.max(0, Math.min(x, mMaxScrollX));
        if (target != mScrollX) {
            mScrollX = target;
            // The new offset only takes effect in onLayout, which this schedules.
            requestLayout();
        }
    }

    @Override
    public void computeScroll() {
        // Returns true while a fling runs. Each frame moves to the scroller's current position and
        // requests another frame.
        if (mScroller.computeScrollOffset()) {
            scrollToX(mScroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // The down event is also fed to the detector here because, after interception,
                // onTouchEvent only receives the moves that follow.
                mGesture.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    // Stops ancestors from taking the gesture once it has been claimed as a
                    // horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the detector handles are consumed; any others fall back to the default handling.
        return mGesture.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
