/*
 * Maps AppBarLayout offsets to three states: offset 0 is EXPANDED, an absolute offset of at least
 * the total scroll range is COLLAPSED, and anything between is IDLE. onStateChanged fires only
 * when the state differs from the last one seen, while onScrollListener receives the absolute
 * offset on every callback.
 */
package net.calralix.wisdomcampus.market.widget;

import android.support.design.widget.AppBarLayout;

/**
 * AppBarLayout 的展开/折叠状态监听：状态改变时回调 onStateChanged，
 * 每次偏移都回调 onScrollListener（偏移量取绝对值）
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Starting at IDLE means a first callback in mid-range reports no change.
     */
    private State mCurrentState = State.IDLE;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        State state;
        if (verticalOffset == 0) {
            state = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            state = State.COLLAPSED;
        } else {
            state = State.IDLE;
        }
        if (state != mCurrentState) {
            mCurrentState = state;
            onStateChanged(appBarLayout, state, verticalOffset);
        }
        onScrollListener(Math.abs(verticalOffset));
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state, int verticalOffset);

    public abstract void onScrollListener(int offset);
}
