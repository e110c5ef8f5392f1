// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library).
package com.chad.library.adapter.base.listener;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Watches taps on a RecyclerView filled by a BaseQuickAdapter: a tap on one of the child views a
 * row registered with addOnClickListener goes to {@link #onItemChildClick}, any other tap on a row
 * to {@link #onSimpleItemClick}. Positions count the adapter's items, not its header.
 */
public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {

    private float mDownX;
    private float mDownY;
    private boolean mTap;

    /**
     * Only single taps reach the callbacks in this stub. The library's listener runs on a gesture
     * detector and also offers long-press callbacks for rows and child views.
     */
    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = e.getX();
                mDownY = e.getY();
                mTap = true;
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
                if (Math.abs(e.getX() - mDownX) > slop || Math.abs(e.getY() - mDownY) > slop) {
                    mTap = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTap) {
                    onTap(rv, e.getX(), e.getY());
                }
                mTap = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mTap = false;
                break;
            default:
                break;
        }
        return false;
    }

    private void onTap(RecyclerView rv, float x, float y) {
        View row = rv.findChildViewUnder(x, y);
        if (row == null || !(rv.getAdapter() instanceof BaseQuickAdapter)) {
            return;
        }
        RecyclerView.ViewHolder holder = rv.getChildViewHolder(row);
        if (!(holder instanceof BaseViewHolder)) {
            return;
        }
        BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
        int position = holder.getLayoutPosition() - adapter.getHeaderLayoutCount();
        if (position < 0 || position >= adapter.getData().size()) {
            return;
        }
        BaseViewHolder baseHolder = (BaseViewHolder) holder;
        Rect rect = new Rect();
        for (Integer id : baseHolder.getChildClickViewIds()) {
            View child = baseHolder.getView(id);
            if (child == null || !child.isShown()) {
                continue;
            }
            child.getDrawingRect(rect);
            rv.offsetDescendantRectToMyCoords(child, rect);
            if (rect.contains((int) x, (int) y)) {
                onItemChildClick(adapter, child, position);
                return;
            }
        }
        onSimpleItemClick(adapter, row, position);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
