// Stand-in for heaven7's DragFlowLayout (com.heaven7.android.dragflowlayout).
package com.heaven7.android.dragflowlayout;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * While the layout is being edited, a tap on an item's delete view (found by id) removes the item
 * and reports it to {@link #onDeleteSuccess}.
 */
public abstract class ClickToDeleteItemListenerImpl implements DragFlowLayout.OnItemClickListener {

    private final int mDeleteViewId;

    public ClickToDeleteItemListenerImpl(int deleteViewId) {
        mDeleteViewId = deleteViewId;
    }

    @Override
    public boolean performClick(DragFlowLayout dragFlowLayout, View child, MotionEvent event, int dragState) {
        if (dragState == DragFlowLayout.DRAG_STATE_IDLE) {
            return false;
        }
        View deleteView = child.findViewById(mDeleteViewId);
        if (deleteView == null || !deleteView.isShown()) {
            return false;
        }
        Rect rect = new Rect();
        deleteView.getDrawingRect(rect);
        dragFlowLayout.offsetDescendantRectToMyCoords(deleteView, rect);
        if (!rect.contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        Object item = dragFlowLayout.getDragAdapter().getData(child);
        dragFlowLayout.getDragItemManager().removeItem(child);
        onDeleteSuccess(dragFlowLayout, child, item);
        return true;
    }

    protected abstract void onDeleteSuccess(DragFlowLayout dragLayout, View child, Object item);
}
