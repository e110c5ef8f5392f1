/*
 * Shows one tab and one list page for each skill-help category read from the local dictionary,
 * plus a drop-down popup of tags that mirrors the tabs. onCreate loads and sorts the categories,
 * and onCreateView only finds the views and inflates the popup content. loadData then runs
 * initEvents, which builds the pages, the tag adapter and all listeners. The selected position is
 * shared through seletedIndex: the pager, the sliding tabs and the tag grid each write their new
 * position into it, so the tag highlight always follows the shown category. initPopupViewEvents
 * must run before anything touches tagAdapter.
 */
package net.calralix.wisdomcampus.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.orhanobut.logger.Logger;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.model.DictItem;

public class SkillHelpFragment extends BaseLazyLoadFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private SlidingTabLayout slidingTabLayout;
    private View alphaView;
    private ImageView more;
    private ViewPager viewPager;
    private HelpItemPagerAdapter adapter;
    /**
     * One SkillHelpItemFragment per category, in the same order as titles and dictItems, so the
     * pager adapter can index all three lists by the same position.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private OnFragmentInteractionListener mListener;
    private Context context;

    private PopupWindow mPopupWindow;
    private View popupView;
    private TagFlowLayout flowLayout;
    private TagAdapter<String> tagAdapter;
    private Button btnReset, btnOk;
    private List<DictItem> dictItems;
    /**
     * Holds at most one position, the category currently shown. Every selection handler clears it
     * before adding, then hands it to tagAdapter to highlight that tag.
     */
    Set<Integer> seletedIndex = new HashSet<>();

    /**
     * True while the popup is closed; it decides which arrow icon the more button shows.
     */
    private boolean isArrowDown = true;

    public SkillHelpFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SkillHelpFragment.
     */
    public static SkillHelpFragment newInstance(String param1, String param2) {
        SkillHelpFragment fragment = new SkillHelpFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Kept for inflating the popup and tag views later; by onCreate the fragment is already
        // attached, so getActivity() returns the host.
        context = getActivity();

        dictItems = DictItemManager.getInstance().querySkillHelpType();

        //排序
        Collections.sort(dictItems, new Comparator<DictItem>() {
            @Override
            public int compare(DictItem o1, DictItem o2) {
                return o1.getSequence() - o2.getSequence();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i("onCreateView");
        View view = inflater.inflate(R.layout.fragment_skill_help, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tab_layout);
        alphaView = view.findViewById(R.id.alpha_view);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        more = (ImageView) view.findViewById(R.id.more);

        // The popup content is inflated once with no parent and reused by every PopupWindow that
        // the more-button handler builds.
        popupView = LayoutInflater.from(context).inflate(R.layout.layout_market_popup_window, null);
        flowLayout = (TagFlowLayout) popupView.findViewById(R.id.flow_layout);
        btnReset = (Button) popupView.findViewById(R.id.reset);
        btnOk = (Button) popupView.findViewById(R.id.ok);
        // Here the popup only picks a category, so the reset and confirm buttons of the layout are
        // hidden.
        btnReset.setVisibility(View.GONE);
        btnOk.setVisibility(View.GONE);
    }

    private void initEvents() {
        isLoaded = true;
        // Builds pages and titles in dictionary order. A null or empty list leaves both empty and
        // gives the pager zero pages.
        if (null != dictItems && dictItems.size() > 0) {
            for (DictItem item : dictItems) {
                fragments.add(SkillHelpItemFragment.newInstance(item, ""));
                titles.add(item.getDescription());
            }
        }

        // Must come before setSelectedList below, which would otherwise find tagAdapter still
        // null. It also reads titles, which is filled just above.
        initPopupViewEvents();

        adapter = new HelpItemPagerAdapter(getChildFragmentManager(), fragments, dictItems);
        viewPager.setAdapter(adapter);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        slidingTabLayout.setViewPager(viewPager);
        // Starts on the first category and highlights its tag to match.
        viewPager.setCurrentItem(0);
        seletedIndex.clear();
        seletedIndex.add(0);
        tagAdapter.setSelectedList(seletedIndex);

        // Swiping to a page moves the tag highlight to that page's position.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                seletedIndex.clear();
                seletedIndex.add(position);
                tagAdapter.setSelectedList(seletedIndex);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tapping a tab also moves the tag highlight to that position.
        slidingTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                seletedIndex.clear();
                seletedIndex.add(position);
                tagAdapter.setSelectedList(seletedIndex);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new PopupWindow is built around the shared popupView on each tap. The
                // reference is kept so the tag click handler can dismiss it.
                mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                mPopupWindow.setAnimationStyle(R.style.market_popup_anim);
                mPopupWindow.setTouchable(true);
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.setFocusable(true);
                // A non-null background, even a transparent one, lets touches outside the window
                // dismiss it.
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mPopupWindow.showAsDropDown(v);
                // However the popup closes, the dim overlay is hidden and both the arrow icon and
                // isArrowDown are reset.
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        isArrowDown = true;
                        alphaView.setVisibility(View.GONE);
                        more.setImageResource(R.mipmap.arrow_down);
                    }
                });

                if (isArrowDown) {
                    isArrowDown = false;
                    more.setImageResource(R.mipmap.arrow_up);
                }

                // alphaView dims the page under the popup while the popup is open.
                alphaView.setVisibility(View.VISIBLE);
            }
        });

    }

    private void initPopupViewEvents() {
        // Tags are built from the same titles list as the tabs, so a tag's position equals its
        // page position.
        tagAdapter = new TagAdapter<String>(titles) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_market_tag,
                        flowLayout, false);

                tv.setText(s);
                return tv;
            }
        };
        flowLayout.setAdapter(tagAdapter);
        // Tags live only inside popupView, so a tag can be clicked only after the more button has
        // created mPopupWindow and shown it.
        flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                seletedIndex.clear();
                seletedIndex.add(position);
                tagAdapter.setSelectedList(seletedIndex);
                // Selecting a tag moves both the pager and the tab strip to that category, then
                // closes the popup. Returning true marks the click as handled.
                viewPager.setCurrentItem(position);
                slidingTabLayout.setCurrentTab(position);
                mPopupWindow.dismiss();
                return true;
            }
        });
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other host fails at attach time with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment keeps no reference to the activity afterwards.
        mListener = null;
    }

    /**
     * Overrides the base class hook; everything that needs the sorted categories and the inflated
     * views is wired from here.
     */
    @Override
    protected void loadData() {
        //加载数据代码可以放到这里
        initEvents();
    }

    /**
     * Serves the prebuilt page fragments. The fragment list and the category list are parallel, so
     * position i maps to fragment i and to the title of category i.
     */
    private class HelpItemPagerAdapter extends FragmentPagerAdapter {

        List<Fragment> mFragments;
        List<DictItem> mTitles;

        public HelpItemPagerAdapter(FragmentManager fm, List<Fragment> mFragments, List<DictItem> mTitles) {
            super(fm);
            this.mFragments = mFragments;
            this.mTitles = mTitles;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position).getDescription();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
