/*
 * Points the adapter's load-more footer at one layout, view_custom_load_more, and at the three
 * child ids inside it that the base class shows or hides for loading, failed and ended.
 */
package net.calralix.wisdomcampus.supermarket.view;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import net.calralix.wisdomcampus.R;

/**
 * 列表底部的加载更多：加载中、加载失败、没有更多
 */
public class CustomLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_custom_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
