/*
 * Base RecyclerView adapter over a list of T that attaches per-child click and long-click handlers
 * on every bind and offers entry animations. Callers register one listener per child view id, and
 * each bind looks those ids up in the row and reports the row view, the child, the current adapter
 * position and the item. animate is not called from this class, so entry animations run only where
 * a subclass invokes it, using the duration and first-only settings from the setters.
 */
package net.calralix.wisdomcampus.note;

import android.animation.Animator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import java.util.List;

/**
 * RecyclerView 适配器基类：按 view id 设置条目内控件的点击/长按监听（回调带位置和数据），
 * 以及条目出现时的动画（getAnimators）。
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> list;
    protected Context context;

    /**
     * Maps a child view id to its listener; registering the same id again replaces the earlier
     * listener.
     */
    private final SparseArray<onInternalClickListener<T>> inViewListeners = new SparseArray<>();

    private int mDuration = 300;
    private boolean isFirstOnly = true;
    /**
     * Highest position animated so far, starting at -1 so position 0 counts as new.
     */
    private int mLastPosition = -1;

    public BaseRecyclerViewAdapter(List<T> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Handlers are attached on every bind, so recycled rows always use the currently
        // registered listeners; rows already on screen pick up a new registration only on their
        // next bind.
        for (int i = 0; i < inViewListeners.size(); i++) {
            final int viewId = inViewListeners.keyAt(i);
            final onInternalClickListener<T> listener = inViewListeners.valueAt(i);
            View view = holder.itemView.findViewById(viewId);
            // Rows whose layout lacks this id are skipped.
            if (view == null) {
                continue;
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time rather than capturing the bound one, so
                    // rows moved after binding report their current index; NO_POSITION (row
                    // removed or layout pending) is ignored.
                    int p = holder.getAdapterPosition();
                    if (p != RecyclerView.NO_POSITION) {
                        listener.OnClickListener(holder.itemView, v, p, list.get(p));
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int p = holder.getAdapterPosition();
                    if (p != RecyclerView.NO_POSITION) {
                        listener.OnLongClickListener(holder.itemView, v, p, list.get(p));
                    }
                    // Returns true even when no callback ran, consuming the long press so no click
                    // follows it on release.
                    return true;
                }
            });
        }
    }

    /**
     * 条目内 id 为 key 的控件被点击或长按时回调 listener
     */
    public void setOnInViewClickListener(Integer key, onInternalClickListener<T> listener) {
        inViewListeners.put(key, listener);
    }

    public void setList(List<T> values) {
        this.list = values;
        // Swaps the list reference rather than copying it, then refreshes every row.
        notifyDataSetChanged();
    }

    /**
     * 条目出现时执行的动画
     */
    protected abstract Animator[] getAnimators(View view);

    /**
     * 执行条目动画；isFirstOnly 时每个位置只在第一次出现时执行
     */
    protected void animate(RecyclerView.ViewHolder holder, int position) {
        // With isFirstOnly set, only positions beyond the highest one animated so far play: after
        // reaching position 10, scrolling back to 5 plays nothing. With it off, every call
        // animates and mLastPosition just follows the latest position.
        if (!isFirstOnly || position > mLastPosition) {
            for (Animator anim : getAnimators(holder.itemView)) {
                anim.setDuration(mDuration).start();
            }
            mLastPosition = position;
        }
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setFirstOnly(boolean firstOnly) {
        isFirstOnly = firstOnly;
    }

    /**
     * 条目内控件的点击、长按回调
     */
    public interface onInternalClickListener<T> {
        void OnClickListener(View parentV, View v, Integer position, T values);

        void OnLongClickListener(View parentV, View v, Integer position, T values);
    }

    /**
     * 空实现，按需重写
     */
    public static class onInternalClickListenerImpl<T> implements onInternalClickListener<T> {
        @Override
        public void OnClickListener(View parentV, View v, Integer position, T values) {
        }

        @Override
        public void OnLongClickListener(View parentV, View v, Integer position, T values) {
        }
    }
}
