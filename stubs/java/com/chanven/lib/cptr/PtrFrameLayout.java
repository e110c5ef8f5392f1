// Stand-in for the chanven CommonPullToRefresh library (com.chanven.lib.cptr).
package com.chanven.lib.cptr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;

/**
 * A layout around one content view (a list, grid or RecyclerView). Pulling the content down past
 * the header, or {@link #autoRefresh()}, starts a refresh through the {@link PtrHandler} until
 * {@link #refreshComplete()}. With load-more enabled, reaching the end of the content (scrolling,
 * pulling up, or clicking the footer) calls the {@link OnLoadMoreListener} until
 * {@link #loadMoreComplete(boolean)}.
 */
public class PtrFrameLayout extends ViewGroup {

    protected static final int STATE_IDLE = 0;
    protected static final int STATE_PULL = 1;
    protected static final int STATE_RELEASE_TO_REFRESH = 2;
    protected static final int STATE_REFRESHING = 3;

    private static final float RESISTANCE = 1.7f;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mTouchSlop;

    private View mHeaderView;
    private View mContent;
    private PtrHandler mPtrHandler;
    private int mState = STATE_IDLE;
    private int mOffset;

    private float mDownX;
    private float mDownY;
    private float mPullStartY;
    private boolean mPulling;
    private boolean mPullUpDone;

    private boolean mLoadMoreEnable;
    private boolean mAutoLoadMore;
    private boolean mLoadingMore;
    private boolean mHasMore = true;
    private OnLoadMoreListener mOnLoadMoreListener;
    private FrameLayout mFooter;
    private TextView mFooterText;
    private View mHookedContent;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    protected void setHeaderView(View header) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = header;
        addView(header, 0, new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Called when the header should show another state; the classic layout shows it as text. */
    protected void onHeaderStateChanged(int state) {
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    public void autoRefresh() {
        autoRefresh(true);
    }

    /** Starts a refresh as if the user pulled; the handler is called once the frame gets to it. */
    public void autoRefresh(boolean atOnce) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState != STATE_REFRESHING && !mPulling) {
                    startRefresh();
                }
            }
        });
    }

    /**
     * The header and content snap back to zero here with no animation, unlike the library, which
     * scrolls them back.
     */
    public void refreshComplete() {
        if (mState == STATE_IDLE) {
            return;
        }
        setOffset(0);
        setState(STATE_IDLE);
    }

    private void startRefresh() {
        if (mPtrHandler == null) {
            setOffset(0);
            setState(STATE_IDLE);
            return;
        }
        setOffset(refreshHeight());
        setState(STATE_REFRESHING);
        mPtrHandler.onRefreshBegin(this);
    }

    private void setState(int state) {
        if (mState != state) {
            mState = state;
            onHeaderStateChanged(state);
        }
    }

    private int refreshHeight() {
        if (mHeaderView != null && mHeaderView.getMeasuredHeight() > 0) {
            return mHeaderView.getMeasuredHeight();
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
    }

    private void setOffset(int offset) {
        mOffset = offset;
        if (mHeaderView != null) {
            mHeaderView.setTranslationY(offset);
        }
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(offset);
        }
    }

    /**
     * This takes the first child other than the header as the content and looks again whenever
     * that child leaves this layout. The library instead fixes its header and content once the
     * layout is inflated, and throws when it holds more than two children.
     */
    private View getContentView() {
        if (mContent == null || mContent.getParent() != this) {
            mContent = null;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mHeaderView) {
                    mContent = child;
                    break;
                }
            }
        }
        return mContent;
    }

    // ---------------------------------------------------------------- load more

    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
        if (enable) {
            hookContent();
        }
        updateFooter();
    }

    public void setAutoLoadMoreEnable(boolean enable) {
        mAutoLoadMore = enable;
        updateFooter();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    /** Ends a load-more; {@code hasMore} false shows that no more items follow. */
    public void loadMoreComplete(boolean hasMore) {
        mLoadingMore = false;
        mHasMore = hasMore;
        updateFooter();
    }

    private void tryLoadMore() {
        if (!mLoadMoreEnable || mLoadingMore || !mHasMore || mOnLoadMoreListener == null
                || mState == STATE_REFRESHING) {
            return;
        }
        mLoadingMore = true;
        updateFooter();
        final OnLoadMoreListener listener = mOnLoadMoreListener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.loadMore();
            }
        });
    }

    private void checkAutoLoadMore() {
        View content = getContentView();
        if (mAutoLoadMore && content != null && !content.canScrollVertically(1)) {
            tryLoadMore();
        }
    }

    private void hookContent() {
        View content = getContentView();
        if (content == null || content == mHookedContent) {
            return;
        }
        mHookedContent = content;
        ensureFooter();
        if (content instanceof ListView) {
            ((ListView) content).addFooterView(mFooter, null, false);
        }
        if (content instanceof AbsListView) {
            ((AbsListView) content).setOnScrollListener(new AbsListView.OnScrollListener() {
                private int mScrollState = SCROLL_STATE_IDLE;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    boolean wasMoving = mScrollState != SCROLL_STATE_IDLE;
                    mScrollState = scrollState;
                    if (wasMoving && scrollState == SCROLL_STATE_IDLE) {
                        checkAutoLoadMore();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                    if (mScrollState != SCROLL_STATE_IDLE) {
                        checkAutoLoadMore();
                    }
                }
            });
        } else if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0) {
                        checkAutoLoadMore();
                    }
                }
            });
            attachRecyclerFooter();
        }
    }

    /** A RecyclerView shows the footer when its adapter is a {@link RecyclerAdapterWithHF}. */
    private void attachRecyclerFooter() {
        if (!mLoadMoreEnable || !(mHookedContent instanceof RecyclerView)) {
            return;
        }
        RecyclerView.Adapter adapter = ((RecyclerView) mHookedContent).getAdapter();
        if (adapter instanceof RecyclerAdapterWithHF && !((RecyclerAdapterWithHF) adapter).hasFooter(mFooter)) {
            ((RecyclerAdapterWithHF) adapter).addFooter(mFooter);
        }
    }

    private void ensureFooter() {
        if (mFooter != null) {
            return;
        }
        Context context = getContext();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        mFooter = new FrameLayout(context);
        mFooter.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setPadding(pad, pad, pad, pad);
        mFooterText.setTextColor(0xFF999999);
        mFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tryLoadMore();
            }
        });
        mFooter.addView(mFooterText, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void updateFooter() {
        if (mFooterText == null) {
            return;
        }
        if (!mLoadMoreEnable) {
            mFooterText.setVisibility(View.GONE);
            return;
        }
        mFooterText.setVisibility(View.VISIBLE);
        if (mLoadingMore) {
            mFooterText.setText("正在加载...");
        } else if (!mHasMore) {
            mFooterText.setText("没有更多了");
        } else if (mAutoLoadMore) {
            mFooterText.setText("上拉加载更多");
        } else {
            mFooterText.setText("点击加载更多");
        }
    }

    // ---------------------------------------------------------------- touch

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
                    if (vertical && dy > mTouchSlop && mState == STATE_IDLE && mPtrHandler != null
                            && mPtrHandler.checkCanDoRefresh(this, content, mHeaderView)) {
                        mPulling = true;
                        mPullStartY = ev.getY();
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        setState(STATE_PULL);
                    } else if (vertical && dy < -mTouchSlop && !mPullUpDone && !content.canScrollVertically(1)) {
                        // pulling up at the end of the content asks for more
                        mPullUpDone = true;
                        tryLoadMore();
                    }
                }
                if (mPulling) {
                    setOffset((int) Math.max(0, (ev.getY() - mPullStartY) / RESISTANCE));
                    // A release starts a refresh once the pull reaches the header's own height.
                    // The library's default is 1.2 times the header height.
                    setState(mOffset >= refreshHeight() ? STATE_RELEASE_TO_REFRESH : STATE_PULL);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && mOffset >= refreshHeight()) {
                        startRefresh();
                    } else {
                        // A short or cancelled pull snaps back at once here, where the library
                        // animates the header back up.
                        setOffset(0);
                        setState(STATE_IDLE);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    // ---------------------------------------------------------------- layout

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
            if (child != mHeaderView) {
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
        if (mLoadMoreEnable) {
            // the content or its adapter may have come after setLoadMoreEnable
            hookContent();
            attachRecyclerFooter();
        }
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
            if (child == mHeaderView) {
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
}
