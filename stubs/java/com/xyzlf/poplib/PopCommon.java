// Stand-in for the xyzlf poplib library (com.xyzlf.poplib).
package com.xyzlf.poplib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup menu listing the items' descriptions. A click on an item is passed to the listener and
 * closes the menu; the listener also hears when the menu closes.
 */
public class PopCommon {

    private final Context mContext;
    private final List<PopModel> mItems;
    private final OnPopCommonListener mListener;
    private PopupWindow mPopupWindow;

    public PopCommon(Context context, List<PopModel> items, OnPopCommonListener listener) {
        mContext = context;
        mItems = items;
        mListener = listener;
    }

    /**
     * Shows the menu with its top left corner at (x, y) on the screen; its width leaves x on both
     * sides.
     */
    public void showPop(View parent, int x, int y) {
        List<String> lines = new ArrayList<>();
        for (PopModel item : mItems) {
            lines.add(item.getItemDesc());
        }
        ListView listView = new ListView(mContext);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, lines));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onItemClick(adapterView, view, position, id);
                }
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });

        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int width = screenWidth - 2 * x;
        if (width <= 0) {
            width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        mPopupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setElevation(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                mContext.getResources().getDisplayMetrics()));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mListener != null) {
                    mListener.onDismiss();
                }
            }
        });
        mPopupWindow.showAtLocation(parent, Gravity.TOP | Gravity.START, x, y);
    }

    public interface OnPopCommonListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);

        void onDismiss();
    }
}
