// Stand-in for ViewPagerIndicator (com.shizhefei.fragment): a fragment that builds its content only
// once it is first shown to the user (in a pager: when its page is selected).
package com.shizhefei.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class LazyFragment extends Fragment {
    private LayoutInflater mInflater;
    private FrameLayout mRoot;
    private View mContentView;
    private Bundle mSavedInstanceState;
    private boolean mCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mSavedInstanceState = savedInstanceState;
        mRoot = new FrameLayout(inflater.getContext());
        if (getUserVisibleHint()) {
            createLazy();
        }
        return mRoot;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mRoot != null && !mCreated) {
            createLazy();
        }
    }

    private void createLazy() {
        mCreated = true;
        onCreateViewLazy(mSavedInstanceState);
    }

    /** Builds the content; call setContentView here. */
    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    public void setContentView(int layoutResID) {
        mRoot.removeAllViews();
        mContentView = mInflater.inflate(layoutResID, mRoot, false);
        mRoot.addView(mContentView);
    }

    public View findViewById(int id) {
        return mContentView == null ? null : mContentView.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mCreated = false;
        mRoot = null;
        mContentView = null;
    }
}
