// Stand-in for the qstumn VerticalTabLayout library (q.rorbin.verticaltablayout).
package q.rorbin.verticaltablayout;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import q.rorbin.verticaltablayout.adapter.TabAdapter;
import q.rorbin.verticaltablayout.widget.QTabView;

/**
 * A vertical, scrolling column of tabs. Set up with fragments, selecting a tab shows its fragment in
 * the container and hides the others.
 */
public class VerticalTabLayout extends ScrollView {

    private final LinearLayout mTabStrip;
    private final List<QTabView> mTabs = new ArrayList<>();
    private int mSelectedTab = -1;

    private FragmentManager mFragmentManager;
    private int mContainerResid;
    private List<Fragment> mFragments;
    private final Set<Fragment> mAddedFragments = new HashSet<>();

    public VerticalTabLayout(Context context) {
        this(context, null);
    }

    public VerticalTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attribute set reaches only ScrollView; this stub reads none of the library's own XML
     * attributes, such as indicator colour or tab height, which VerticalTabLayout applies.
     */
    public VerticalTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        mTabStrip = new LinearLayout(context);
        mTabStrip.setOrientation(LinearLayout.VERTICAL);
        addView(mTabStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Only each tab's title and background are taken from the adapter; the icons and badges it
     * returns are never read here, whereas the library shows them on its tabs.
     */
    public void setupWithFragment(FragmentManager manager, int containerResid, List<Fragment> fragments,
                                  TabAdapter adapter) {
        mFragmentManager = manager;
        mContainerResid = containerResid;
        mFragments = fragments;
        mTabStrip.removeAllViews();
        mTabs.clear();
        mSelectedTab = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            QTabView tab = new QTabView(getContext());
            tab.setTitle(adapter.getTitle(i));
            if (adapter.getBackground(i) != 0) {
                tab.setBackgroundResource(adapter.getBackground(i));
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTabSelected(position);
                }
            });
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mTabs.add(tab);
        }
    }

    public void setTabSelected(int position) {
        if (position < 0 || position >= mTabs.size()) {
            return;
        }
        for (int i = 0; i < mTabs.size(); i++) {
            mTabs.get(i).setChecked(i == position);
        }
        if (position != mSelectedTab) {
            mSelectedTab = position;
            showFragment(position);
        }
    }

    private void showFragment(int position) {
        if (mFragmentManager == null || mFragments == null || position >= mFragments.size()) {
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.get(i);
            if (i == position) {
                if (mAddedFragments.add(fragment)) {
                    transaction.add(mContainerResid, fragment);
                } else {
                    transaction.show(fragment);
                }
            } else if (mAddedFragments.contains(fragment)) {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
    }
}
