// Stand-in for the qstumn VerticalTabLayout library (q.rorbin.verticaltablayout).
package q.rorbin.verticaltablayout.adapter;

import q.rorbin.verticaltablayout.widget.ITabView;

/**
 * Describes the tabs of a VerticalTabLayout: how many, and each one's title, icon, badge and
 * background resource (0 for none).
 */
public interface TabAdapter {

    int getCount();

    ITabView.TabBadge getBadge(int position);

    ITabView.TabIcon getIcon(int position);

    ITabView.TabTitle getTitle(int position);

    int getBackground(int position);
}
