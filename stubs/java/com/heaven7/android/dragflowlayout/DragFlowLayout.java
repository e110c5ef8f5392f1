// Stand-in for heaven7's DragFlowLayout (com.heaven7.android.dragflowlayout).
package com.heaven7.android.dragflowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A flow layout of item views made by a {@link DragAdapter}. After {@link #beginDrag()} the items
 * may be dragged to new places, until {@link #finishDrag()}; a tap on an item goes to the item
 * click listener with the current drag state.
 */
public class DragFlowLayout extends ViewGroup {

    /** Not being edited. */
    static final int DRAG_STATE_IDLE = 1;
    /** An item is being dragged. */
    static final int DRAG_STATE_DRAGGING = 2;
    /** Being edited: items may be dragged. */
    static final int DRAG_STATE_DRAGGABLE = 3;

    private final int mTouchSlop;
    private final DragItemManager mItemManager = new DragItemManager();
    private final List<View> mViewCache = new ArrayList<>();
    private final List<IViewObserver> mViewObservers = new ArrayList<>();

    private DragAdapter mDragAdapter;
    private OnItemClickListener mOnItemClickListener;
    private OnDragStateChangeListener mOnDragStateChangeListener;
    private int mDragState = DRAG_STATE_IDLE;

    private float mDownX;
    private float mDownY;
    private boolean mMoved;
    private View mTouchChild;
    private View mDragView;
    private float mGrabX;
    private float mGrabY;
    private float mLastX;
    private float mLastY;

    public DragFlowLayout(Context context) {
        this(context, null);
    }

    public DragFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragAdapter(DragAdapter adapter) {
        mDragAdapter = adapter;
    }

    DragAdapter getDragAdapter() {
        return mDragAdapter;
    }

    public DragItemManager getDragItemManager() {
        return mItemManager;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnDragStateChangeListener(OnDragStateChangeListener listener) {
        mOnDragStateChangeListener = listener;
    }

    public void addViewObserver(IViewObserver observer) {
        mViewObservers.add(observer);
    }

    /** Makes this many item views ahead, to be used by the next items added. */
    public void prepareItemsByCount(int count) {
        for (int i = 0; i < count; i++) {
            mViewCache.add(inflateItemView());
        }
    }

    public int getDragState() {
        return mDragState;
    }

    public void beginDrag() {
        if (mDragState == DRAG_STATE_IDLE) {
            setDragState(DRAG_STATE_DRAGGABLE);
        }
    }

    public void finishDrag() {
        if (mDragView != null) {
            endDragging();
        }
        setDragState(DRAG_STATE_IDLE);
    }

    @SuppressWarnings("unchecked")
    private void setDragState(int state) {
        if (mDragState == state) {
            return;
        }
        mDragState = state;
        if (mDragAdapter != null) {
            // items show the state, e.g. their delete views while being edited
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                mDragAdapter.onBindData(child, state, mDragAdapter.getData(child));
            }
        }
        if (mOnDragStateChangeListener != null) {
            mOnDragStateChangeListener.onDragStateChange(this, state);
        }
    }

    private View inflateItemView() {
        return LayoutInflater.from(getContext()).inflate(mDragAdapter.getItemLayoutId(), this, false);
    }

    // ---------------------------------------------------------------- touch

    private View findChildUnder(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != mDragView && child.getVisibility() == VISIBLE
                    && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mMoved = false;
                mTouchChild = findChildUnder(mDownX, mDownY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mMoved = true;
                }
                break;
            default:
                break;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !mMoved && mTouchChild != null
                && mTouchChild.getParent() == this && mOnItemClickListener != null) {
            View child = mTouchChild;
            mTouchChild = null;
            handled |= mOnItemClickListener.performClick(this, child, ev, mDragState);
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDragState != DRAG_STATE_IDLE && mTouchChild != null
                && ev.getActionMasked() == MotionEvent.ACTION_MOVE && mMoved) {
            startDragging(mTouchChild, ev);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // while editing a touch on an item may become a drag; a tap may go to the listener
                return mTouchChild != null && (mDragState != DRAG_STATE_IDLE || mOnItemClickListener != null);
            case MotionEvent.ACTION_MOVE:
                if (mDragView == null && mTouchChild != null && mMoved && mDragState != DRAG_STATE_IDLE) {
                    startDragging(mTouchChild, ev);
                }
                if (mDragView != null) {
                    mLastX = ev.getX();
                    mLastY = ev.getY();
                    View target = findChildUnder(mLastX, mLastY);
                    if (target != null) {
                        mItemManager.moveView(mDragView, indexOfChild(target));
                    }
                    followFinger();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragView != null) {
                    endDragging();
                    setDragState(DRAG_STATE_DRAGGABLE);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void startDragging(View child, MotionEvent ev) {
        mDragView = child;
        mGrabX = mDownX - child.getLeft();
        mGrabY = mDownY - child.getTop();
        mLastX = ev.getX();
        mLastY = ev.getY();
        child.setScaleX(1.1f);
        child.setScaleY(1.1f);
        child.setTranslationZ(8);
        setDragState(DRAG_STATE_DRAGGING);
        followFinger();
    }

    private void followFinger() {
        if (mDragView != null) {
            mDragView.setTranslationX(mLastX - mGrabX - mDragView.getLeft());
            mDragView.setTranslationY(mLastY - mGrabY - mDragView.getTop());
        }
    }

    private void endDragging() {
        View view = mDragView;
        mDragView = null;
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setTranslationZ(0);
        view.setScaleX(1f);
        view.setScaleY(1f);
    }

    // ---------------------------------------------------------------- layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int lineLimit = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int maxLineWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (lineWidth > 0 && lineWidth + childWidth > lineLimit) {
                maxLineWidth = Math.max(maxLineWidth, lineWidth);
                totalHeight += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        maxLineWidth = Math.max(maxLineWidth, lineWidth);
        totalHeight += lineHeight;
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : resolveSize(maxLineWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int lineLimit = getWidth() - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > getPaddingLeft() && x + childWidth > lineLimit) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // a dragged item moved to a new place stays under the finger
        followFinger();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p)
                : new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * Adds, removes, moves and lists the layout's items.
     */
    public class DragItemManager {

        /** The items in their current order. */
        @SuppressWarnings("unchecked")
        public <T> List<T> getItems() {
            List<T> items = new ArrayList<>();
            for (int i = 0; i < getChildCount(); i++) {
                items.add((T) mDragAdapter.getData(getChildAt(i)));
            }
            return items;
        }

        /** Adds the item at the index, or at the end when the index is past it. */
        @SuppressWarnings("unchecked")
        public void addItem(int index, Object data) {
            View view = mViewCache.isEmpty() ? inflateItemView() : mViewCache.remove(mViewCache.size() - 1);
            mDragAdapter.onBindData(view, mDragState, data);
            int at = index < 0 || index > getChildCount() ? getChildCount() : index;
            addView(view, at);
            for (IViewObserver observer : new ArrayList<>(mViewObservers)) {
                observer.onAddView(view, at);
            }
        }

        public void addItems(List<?> items) {
            for (Object item : items) {
                addItem(getChildCount(), item);
            }
        }

        void removeItem(View child) {
            int index = indexOfChild(child);
            if (index < 0) {
                return;
            }
            removeView(child);
            for (IViewObserver observer : new ArrayList<>(mViewObservers)) {
                observer.onRemoveView(child, index);
            }
        }

        void moveView(View child, int toIndex) {
            int from = indexOfChild(child);
            if (from < 0 || toIndex < 0 || from == toIndex) {
                return;
            }
            removeViewInLayout(child);
            addViewInLayout(child, toIndex, child.getLayoutParams(), true);
            requestLayout();
            invalidate();
        }
    }

    public interface OnItemClickListener {
        /** A tap on an item; returns whether it was handled. */
        boolean performClick(DragFlowLayout dragFlowLayout, View child, MotionEvent event, int dragState);
    }

    public interface OnDragStateChangeListener {
        void onDragStateChange(DragFlowLayout dragLayout, int dragState);
    }
}
