/*
 * Base for pager fragments that expose a scrollable view to HeaderScrollHelper.
 */
package net.calralix.wisdomcampus.fragments;

import android.support.v4.app.Fragment;

import com.lzy.widget.HeaderScrollHelper;

public abstract class HeaderViewPagerFragment extends Fragment implements HeaderScrollHelper.ScrollableContainer {
}
