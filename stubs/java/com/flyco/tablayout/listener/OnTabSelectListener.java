// Stand-in for FlycoTabLayout (com.flyco.tablayout).
package com.flyco.tablayout.listener;

/**
 * Told when the user taps a tab: a new one, or the one already selected.
 */
public interface OnTabSelectListener {

    void onTabSelect(int position);

    void onTabReselect(int position);
}
