// Stand-in for the chanven CommonPullToRefresh library (com.chanven.lib.cptr).
package com.chanven.lib.cptr;

import android.view.View;

/**
 * A handler that lets a pull start whenever the content is scrolled to its top.
 */
public abstract class PtrDefaultHandler implements PtrHandler {

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }

    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return content != null && !content.canScrollVertically(-1);
    }
}
