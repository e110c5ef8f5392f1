/*
 * A LinearLayoutManager whose child layout catches IndexOutOfBoundsException, logs it as a warning
 * and leaves that layout pass unfinished.
 */
package net.calralix.wisdomcampus.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * 数据在布局过程中被替换时，RecyclerView 会抛出 IndexOutOfBoundsException
 * （Inconsistency detected）。这里捕获它，这一次布局作废，下一次布局按新数据进行。
 */
public class RecyclerViewNoBugLinearLayoutManager extends LinearLayoutManager {

    public RecyclerViewNoBugLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Only this exception type is caught; any other exception from the layout still
            // propagates.
            Log.w("RecyclerViewNoBug", "layout skipped: " + e.getMessage());
        }
    }
}
