/*
 * Turns taps and long presses on RecyclerView rows into callbacks that carry the row view and its
 * adapter position. A GestureDetector sees every intercepted event. A completed tap makes it
 * report true, which triggers onClick. A long press is detected inside the detector and reported
 * from there. The listener never intercepts, so scrolling and child views keep working.
 */
package net.calralix.wisdomcampus.note;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView 条目的单击和长按，回调条目的 view 和位置
 */
public class OnRecycleViewTouchListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector gestureDetector;
    private final RecycleViewClickListener clickListener;

    public OnRecycleViewTouchListener(Context context, final RecyclerView recyclerView, final RecycleViewClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here makes gestureDetector.onTouchEvent return true on the
                // lifting event of a tap; after a long press the detector skips this callback, so
                // no click follows.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The long press is reported after the touch-down event, so the row is looked up
                // again from the press coordinates.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickListener != null) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    if (position != RecyclerView.NO_POSITION) {
                        clickListener.onLongClick(child, position);
                    }
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
            int position = rv.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION) {
                clickListener.onClick(child, position);
            }
        }
        // Returning false leaves the event to RecyclerView and its children.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
