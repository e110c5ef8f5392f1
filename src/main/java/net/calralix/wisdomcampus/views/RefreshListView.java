/*
 * A ListView with a text header for pull-to-refresh and a text footer for loading more. Both are
 * hidden by a negative top padding equal to their own height. Moving a finger down at the top
 * reveals the header by half the distance and switches mState between pull-down and release.
 * Lifting in the release state starts a refresh and calls the listener. When scrolling stops with
 * the footer visible, the footer expands and the listener is asked for more. mState and
 * mLoadingMore block repeat triggers until refreshComplete or loadMoreComplete resets them.
 */
package net.calralix.wisdomcampus.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import net.calralix.wisdomcampus.R;

/**
 * 下拉刷新、滑到底部加载更多的ListView。
 * 在顶部下拉超过头部高度后松手回调 onDownPullRefresh，滑到最后一项停下时回调 onLoadingMore；
 * 数据处理完后分别调用 refreshComplete / loadMoreComplete 收起头部和底部。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    private static final int STATE_PULL_DOWN = 0;
    private static final int STATE_RELEASE = 1;
    private static final int STATE_REFRESHING = 2;

    private final TextView mHeaderView;
    private final TextView mFooterView;
    /**
     * Measured once in the constructor; its negative, used as the top offset, collapses the
     * header.
     */
    private int mHeaderHeight;
    private int mFooterHeight;
    private int mState = STATE_PULL_DOWN;
    private boolean mLoadingMore = false;
    /**
     * A value of -1 means no down point is recorded, so a move without a prior down uses its own Y
     * as the start.
     */
    private float mDownY = -1;
    private String mLastUpdate;
    private OnRefreshListener mListener;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int padding = CustomTitlebar.dp2px(context, 16);

        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setTextColor(getResources().getColor(R.color.font_color_light));
        mHeaderView.setSingleLine(true);
        mHeaderView.setPadding(0, padding, 0, padding);
        updateHeaderText();
        // Measured without limits before attaching, so the height is known for the initial
        // collapse.
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeaderHeight = mHeaderView.getMeasuredHeight();
        setHeaderPadding(-mHeaderHeight);
        // Passing false makes the header non-selectable, so it does not act as a list item.
        addHeaderView(mHeaderView, null, false);

        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setTextColor(getResources().getColor(R.color.font_color_light));
        mFooterView.setText("正在加载...");
        mFooterView.setPadding(0, padding, 0, padding);
        mFooterView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mFooterHeight = mFooterView.getMeasuredHeight();
        // The top padding becomes padding minus the full height. For example, height 60 with
        // padding 16 gives -44, so 28 + (-44) + 16 = 0 and the footer collapses.
        mFooterView.setPadding(0, -mFooterHeight + padding, 0, padding);
        addFooterView(mFooterView, null, false);

        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * 刷新结束：收起头部，记下更新时间
     */
    public void refreshComplete(String time) {
        mLastUpdate = time;
        mState = STATE_PULL_DOWN;
        setHeaderPadding(-mHeaderHeight);
        updateHeaderText();
    }

    /**
     * 加载更多结束：收起底部
     */
    public void loadMoreComplete() {
        mLoadingMore = false;
        // The bottom padding still holds the original padding, so it is read back here to rebuild
        // the collapsed padding.
        int padding = mFooterView.getPaddingBottom();
        mFooterView.setPadding(0, -mFooterHeight + padding, 0, padding);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                if (mState == STATE_REFRESHING) {
                    break;
                }
                if (mDownY < 0) {
                    mDownY = ev.getY();
                }
                // Halved so the header follows at half speed; a 200-pixel drag reveals 100 pixels.
                int distance = (int) ((ev.getY() - mDownY) / 2);
                // Reacts only while the header row is first visible and the finger is below its
                // start point; otherwise the list scrolls normally.
                if (distance > 0 && getFirstVisiblePosition() == 0) {
                    setHeaderPadding(-mHeaderHeight + distance);
                    // Reaching the header height switches to release; the text is updated only
                    // when the state actually changes.
                    int state = distance >= mHeaderHeight ? STATE_RELEASE : STATE_PULL_DOWN;
                    if (state != mState) {
                        mState = state;
                        updateHeaderText();
                    }
                    // Consuming the move stops the list from also scrolling while the header is
                    // being pulled.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                // In the release state the refresh starts with the header fully shown. In the
                // pull-down state the header collapses. While refreshing it stays open until
                // refreshComplete.
                if (mState == STATE_RELEASE) {
                    mState = STATE_REFRESHING;
                    setHeaderPadding(0);
                    updateHeaderText();
                    if (mListener != null) {
                        mListener.onDownPullRefresh();
                    }
                } else if (mState == STATE_PULL_DOWN) {
                    setHeaderPadding(-mHeaderHeight);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading starts only once scrolling has stopped, and never while another load or a
        // refresh is in progress.
        if (scrollState != SCROLL_STATE_IDLE || mLoadingMore || mState == STATE_REFRESHING) {
            return;
        }
        // getCount includes the header and footer rows, so this is true when the footer row is
        // visible.
        if (getLastVisiblePosition() == getCount() - 1) {
            mLoadingMore = true;
            int padding = mFooterView.getPaddingBottom();
            mFooterView.setPadding(0, padding, 0, padding);
            // Scrolls to the footer so the expanded loading text is in view.
            setSelection(getCount() - 1);
            if (mListener != null) {
                mListener.onLoadingMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void setHeaderPadding(int top) {
        // The top padding is the offset plus the original padding, which the bottom padding keeps.
        // An offset of 0 shows the header fully, and -mHeaderHeight hides it.
        mHeaderView.setPadding(0, top + mHeaderView.getPaddingBottom(), 0, mHeaderView.getPaddingBottom());
    }

    private void updateHeaderText() {
        String text;
        switch (mState) {
            case STATE_RELEASE:
                text = "松开刷新";
                break;
            case STATE_REFRESHING:
                text = "正在刷新...";
                break;
            default:
                text = "下拉刷新";
                break;
        }
        // The last update time is appended only once refreshComplete has supplied one.
        if (mLastUpdate != null) {
            text += "  最近更新：" + mLastUpdate;
        }
        mHeaderView.setText(text);
    }

    /**
     * 下拉刷新和加载更多的回调
     */
    public interface OnRefreshListener {
        void onDownPullRefresh();

        void onLoadingMore();
    }
}
