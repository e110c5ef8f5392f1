// Stand-in for RecyclerBanner (com.example.library.banner): shows the given RecyclerView adapter's
// items one page at a time, cycles them on a timer while auto playing, and marks the current page
// with dot indicators.
package com.example.library.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class BannerLayout extends FrameLayout {
    private static final int INTERVAL = 4000;

    private final RecyclerView mRecyclerView;
    private final LinearLayoutManager mLayoutManager;
    private final LinearLayout mIndicator;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RecyclerView.Adapter mAdapter;
    private boolean mAutoPlaying = true;
    private int mCurrentIndex;

    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            mCurrentIndex = 0;
            buildIndicator();
            play();
        }
    };

    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            int count = itemCount();
            if (count > 1) {
                mCurrentIndex = (mCurrentIndex + 1) % count;
                if (mCurrentIndex == 0) {
                    mRecyclerView.scrollToPosition(0);
                } else {
                    mRecyclerView.smoothScrollToPosition(mCurrentIndex);
                }
                refreshIndicator();
                mHandler.postDelayed(this, INTERVAL);
            }
        }
    };

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * No layout attributes are read here (auto play is on and the page interval is fixed), unlike
     * RecyclerBanner, which sets these options from XML attributes.
     */
    public BannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRecyclerView = new RecyclerView(context);
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        new PagerSnapHelper().attachToRecyclerView(mRecyclerView);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        mCurrentIndex = position;
                        refreshIndicator();
                    }
                }
            }
        });
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(mIndicator, lp);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private int itemCount() {
        return mAdapter == null ? 0 : mAdapter.getItemCount();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerAdapterDataObserver(mObserver);
        mRecyclerView.setAdapter(adapter);
        mCurrentIndex = 0;
        buildIndicator();
        play();
    }

    public void setAutoPlaying(boolean autoPlaying) {
        mAutoPlaying = autoPlaying;
        play();
    }

    private void play() {
        mHandler.removeCallbacks(mNextPage);
        if (mAutoPlaying && itemCount() > 1 && isAttachedToWindow()) {
            mHandler.postDelayed(mNextPage, INTERVAL);
        }
    }

    private void buildIndicator() {
        mIndicator.removeAllViews();
        int count = itemCount();
        if (count < 2) {
            return;
        }
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.setMargins(dp(3), 0, dp(3), 0);
            mIndicator.addView(dot, lp);
        }
        refreshIndicator();
    }

    private void refreshIndicator() {
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == mCurrentIndex ? Color.WHITE : 0x88FFFFFF);
            mIndicator.getChildAt(i).setBackground(circle);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // hold the timer while the user touches the banner
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mHandler.removeCallbacks(mNextPage);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            play();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        play();
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mNextPage);
        super.onDetachedFromWindow();
    }

    /** Told the index of the tapped item (adapters call it). */
    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }
}
