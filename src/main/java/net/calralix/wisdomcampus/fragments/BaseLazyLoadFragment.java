/*
 * Tracks three flags (view prepared, visible and loaded) and calls loadData once the first two
 * hold and the third does not. Visibility signals from both setUserVisibleHint and onHiddenChanged
 * go through changeVisibility. onActivityCreated checks again because the hint can arrive before
 * the view exists.
 */
package net.calralix.wisdomcampus.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 懒加载Fragment：视图创建后、第一次对用户可见时才调用 loadData()。
 * 可见性来自 ViewPager 的 setUserVisibleHint，或 show/hide 的 onHiddenChanged。
 * 子类在 loadData() 中把 isLoaded 置为 true 后不再重复加载（视图销毁后重新加载）。
 */
public abstract class BaseLazyLoadFragment extends Fragment {
    protected boolean isPrepared;
    protected boolean isVisible;
    protected boolean isLoaded = false;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isPrepared = true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed because setUserVisibleHint(true) may run before the view is created, when
        // lazyLoad returns early on isPrepared.
        if (getUserVisibleHint() && !isHidden()) {
            isVisible = true;
            onVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        changeVisibility(isVisibleToUser && !isHidden());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        changeVisibility(!hidden && getUserVisibleHint());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 视图重建后需要重新加载
        isPrepared = false;
        isLoaded = false;
    }

    /**
     * onVisible runs on every visible signal, even repeated ones, so lazyLoad has to guard against
     * reloading. onInvisible runs only on a change from visible to not visible.
     */
    private void changeVisibility(boolean visible) {
        if (visible) {
            isVisible = true;
            onVisible();
        } else if (isVisible) {
            isVisible = false;
            onInvisible();
        }
    }

    //在可见状态时加载数据
    protected void onVisible() {
        lazyLoad();
    }

    //在用户不可见状态时
    protected void onInvisible() {
    }

    //视图已创建、可见且未加载过时加载数据
    protected void lazyLoad() {
        if (!isVisible || !isPrepared || isLoaded) {
            return;
        }
        loadData();
    }

    protected abstract void loadData();
}
