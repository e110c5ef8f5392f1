/*
 * Click listener that passes a click on to onMultiClick only when at least one second of elapsed
 * realtime has passed since the last click it passed on. For example, clicks at 5000, 5400 and
 * 6000 ms fire, are skipped, then fire.
 */
package net.calralix.wisdomcampus.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击：距上次有效点击不到 MIN_CLICK_DELAY_TIME 毫秒的点击被忽略
 */
public abstract class OnMultiClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 1000;

    /**
     * Starting at minus the delay lets the first click through, since elapsedRealtime is never
     * negative.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onMultiClick(v);
        }
    }
}
