// Stand-in for the ajguan EasyRefreshLayout library (com.ajguan.library).
package com.ajguan.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout around one scrolling content view. Pulling the content down at its top past the header,
 * or {@link #autoRefresh()}, shows the header and calls {@link EasyEvent#onRefreshing()} until
 * {@link #refreshComplete()}. In {@link LoadModel#COMMON_MODEL} pulling up at the end of the content
 * calls {@link EasyEvent#onLoadMore()}.
 */
public class EasyRefreshLayout extends ViewGroup {

    private static final float RESISTANCE = 1.7f;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<EasyEvent> mEvents = new ArrayList<>();
    private final int mTouchSlop;
    private final TextView mHeader;

    private LoadModel mLoadModel = LoadModel.COMMON_MODEL;
    private boolean mEnablePullToRefresh = true;
    private boolean mRefreshing;
    private int mOffset;

    private float mDownX;
    private float mDownY;
    private float mPullStartY;
    private boolean mPulling;
    private boolean mPullUpDone;

    public EasyRefreshLayout(Context context) {
        this(context, null);
    }

    public EasyRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setTextColor(0xFF666666);
        mHeader.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics()));
        mHeader.setText("下拉刷新");
        addView(mHeader, 0, new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addEasyEvent(EasyEvent event) {
        mEvents.add(event);
    }

    public void setLoadMoreModel(LoadModel loadModel) {
        mLoadModel = loadModel;
    }

    public void setEnablePullToRefresh(boolean enable) {
        mEnablePullToRefresh = enable;
    }

    public void autoRefresh() {
        autoRefresh(0);
    }

    /** Starts a refresh after the given delay in milliseconds. */
    public void autoRefresh(long delay) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mRefreshing && !mPulling) {
                    startRefresh();
                }
            }
        }, delay);
    }

    public void refreshComplete() {
        mRefreshing = false;
        setOffset(0);
        mHeader.setText("下拉刷新");
    }

    private void startRefresh() {
        mRefreshing = true;
        setOffset(headerHeight());
        mHeader.setText("正在刷新...");
        for (EasyEvent event : new ArrayList<>(mEvents)) {
            event.onRefreshing();
        }
    }

    private int headerHeight() {
        return mHeader.getMeasuredHeight() > 0 ? mHeader.getMeasuredHeight() : mHeader.getHeight();
    }

    /**
     * Moves the header and content straight to the offset with no animation, so an abandoned pull
     * or refreshComplete snaps back at once. The library scrolls them back smoothly instead.
     */
    private void setOffset(int offset) {
        mOffset = offset;
        mHeader.setTranslationY(offset);
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(offset);
        }
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mHeader) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getContentView();
        if (!isEnabled() || content == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mPulling = false;
                mPullUpDone = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (!mPulling) {
                    boolean vertical = Math.abs(dy) > Math.abs(dx);
                    if (vertical && dy > mTouchSlop && mEnablePullToRefresh && !mRefreshing
                            && !content.canScrollVertically(-1)) {
                        mPulling = true;
                        mPullStartY = ev.getY();
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    } else if (vertical && dy < -mTouchSlop && !mPullUpDone && mLoadModel != LoadModel.NONE
                            && !mRefreshing && !content.canScrollVertically(1)) {
                        // Load-more here only calls onLoadMore, at most once per gesture, and
                        // shows no footer. The library shows its load-more view and waits for
                        // loadMoreComplete.
                        mPullUpDone = true;
                        for (EasyEvent event : new ArrayList<>(mEvents)) {
                            event.onLoadMore();
                        }
                    }
                }
                if (mPulling) {
                    setOffset((int) Math.max(0, (ev.getY() - mPullStartY) / RESISTANCE));
                    mHeader.setText(mOffset >= headerHeight() ? "释放刷新" : "下拉刷新");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && mOffset >= headerHeight()) {
                        startRefresh();
                    } else {
                        setOffset(0);
                        mHeader.setText("下拉刷新");
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            if (child != mHeader) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
        }
        maxWidth = Math.max(maxWidth + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
        maxHeight = Math.max(maxHeight + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childLeft = left + lp.leftMargin;
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            if (child == mHeader) {
                // the header waits above the content until the content is pulled down
                child.layout(childLeft, top - height, childLeft + width, top);
            } else {
                int childTop = top + lp.topMargin;
                child.layout(childLeft, childTop, childLeft + width, childTop + height);
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /** Told when a refresh starts and when more is wanted. */
    public interface EasyEvent {
        void onLoadMore();

        void onRefreshing();
    }
}
