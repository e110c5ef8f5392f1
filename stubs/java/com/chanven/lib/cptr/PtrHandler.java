// Stand-in for the chanven CommonPullToRefresh library (com.chanven.lib.cptr).
package com.chanven.lib.cptr;

import android.view.View;

/**
 * Asked by a {@link PtrFrameLayout} whether a pull may start, and told when a refresh begins.
 */
public interface PtrHandler {

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
