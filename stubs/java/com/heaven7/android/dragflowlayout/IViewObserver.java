// Stand-in for heaven7's DragFlowLayout (com.heaven7.android.dragflowlayout).
package com.heaven7.android.dragflowlayout;

import android.view.View;

/**
 * Told when an item view is added to or removed from a {@link DragFlowLayout}.
 */
public interface IViewObserver {

    void onAddView(View view, int index);

    void onRemoveView(View view, int index);
}
