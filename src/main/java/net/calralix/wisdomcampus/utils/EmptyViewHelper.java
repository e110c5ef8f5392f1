/*
 * Inflates a layout, adds it to the ListView's parent and registers it as the list's empty view.
 * The list must therefore already have a ViewGroup parent when this helper is constructed.
 */
package net.calralix.wisdomcampus.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class EmptyViewHelper {

    private Context mContext;

    private ListView mListView;

    private View mEmptyView;

    public EmptyViewHelper(ListView listView, int resId) {

        mListView = listView;
        mContext = mListView.getContext();

        initEmptyView(resId);
    }

    private void initEmptyView(int resId) {

        mEmptyView = View.inflate(mContext, resId, null);

        ((ViewGroup) mListView.getParent()).addView(mEmptyView);

        mListView.setEmptyView(mEmptyView);
    }

}
