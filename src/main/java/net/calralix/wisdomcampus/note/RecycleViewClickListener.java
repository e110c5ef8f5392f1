package net.calralix.wisdomcampus.note;

import android.view.View;

public interface RecycleViewClickListener {
    /**
     * RecycleView单击监听
     * @param view
     * @param position
     */
    void onClick(View view,int position);

    /**
     * RecycleView长按监听
     * @param view
     * @param position
     */
    void onLongClick(View view,int position);
}
