/*
 * Defers a pager page's data load until its view exists and it is the page the user sees.
 * onViewCreated sets isPrepared, setUserVisibleHint sets isVisible, and each then tries lazyLoad,
 * which calls the subclass's loadData only when both flags are true and isLoaded is false.
 */
package net.calralix.wisdomcampus.market.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class HeaderViewPagerFragment extends Fragment implements HeaderScrollHelper.ScrollableContainer {
    protected boolean isPrepared;
    protected boolean isVisible;
    protected boolean isLoaded = false;
    protected boolean isPause = false;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isPrepared = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view is built; then lazyLoad returns early, and the call
        // from onViewCreated does the load later.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    //在可见状态时加载数据
    protected void onVisible() {
        lazyLoad();
    }

    //加载数据
    protected void lazyLoad() {
        if (!isVisible || !isPrepared) {
            return;
        }

        // A subclass that sets isLoaded to true stops every later lazyLoad call from reaching
        // loadData.
        if (isLoaded) {
            return;
        }
        //加载数据的具体方法
        loadData();
    }

    //在用户不可见状态的刷新处理
    protected void onInvisible() {
        isPause = true;
    }


    protected abstract void loadData();

}
