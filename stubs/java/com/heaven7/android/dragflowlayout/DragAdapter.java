// Stand-in for heaven7's DragFlowLayout (com.heaven7.android.dragflowlayout).
package com.heaven7.android.dragflowlayout;

import android.view.View;

/**
 * Makes and fills the item views of a {@link DragFlowLayout}, and reads an item back from its view.
 */
public abstract class DragAdapter<T> {

    /** The layout each item view is inflated from. */
    public abstract int getItemLayoutId();

    /** Fills an item view for the item, in the layout's drag state (1 = idle, not being edited). */
    public abstract void onBindData(View itemView, int dragState, T data);

    /** The item an item view shows. */
    public abstract T getData(View itemView);
}
