// Stand-in for the chanven CommonPullToRefresh library (com.chanven.lib.cptr).
package com.chanven.lib.cptr.loadmore;

/**
 * Called by a PtrFrameLayout when its content reaches the end and more items are wanted.
 */
public interface OnLoadMoreListener {

    void loadMore();
}
