/*
 * Hosts a tabbed pager of skill-service categories, with one SkillSerivceItemFragment per category
 * read from the local dictionary store. A sliding tab strip and a dropdown popup of tags let the
 * user jump between categories. Categories are queried in onCreate and the views, including the
 * popup content, are built in onCreateView. loadData calls initEvents, which builds the pages,
 * titles, adapters and listeners. The shared seletedIndex set keeps the highlighted tag in step
 * with the current page: a page swipe, a tab tap and a tag tap each replace it with that single
 * position.
 */
package net.calralix.wisdomcampus.fragments;

import android.content.Context;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.model.DictItem;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SkillServiceFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SkillServiceFragment extends BaseLazyLoadFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private Context context;

    /**
     * Pages and titles are filled together from dictItems in the same order, so page i, tab i and
     * tag i all refer to the same category.
     */
    private ArrayList<Fragment> fragments=new ArrayList<>();

    private TagFlowLayout flowLayout;
    private List<String> titles=new ArrayList<>();
    /**
     * Each update clears the set and adds one position, so the tag layout shows a single selected
     * tag.
     */
    Set<Integer> seletedIndex = new HashSet<>();
    private TagAdapter<String> tagAdapter;

    private View popupView;
    private PopupWindow mPopupWindow;

    private ImageView more;

    private ViewPager viewPager;

    private OnFragmentInteractionListener mListener;

    private SlidingTabLayout slidingTabLayout;

    private Button btnReset;

    private Button btnOk;

    /**
     * Queried in onCreate and possibly null or empty; in that case no pages or tags are created
     * and the pager has a count of zero.
     */
    private List<DictItem> dictItems;

    private ServiceItemPagerAdapter adapter;

    private View alphaView;
    /**
     * Tracks which arrow icon the "more" button shows. Opening the popup flips it to up, and
     * dismissing the popup sets it back to down.
     */
    private boolean isArrowDown = true;

    public SkillServiceFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SkillServiceFragment.
     */
    public static SkillServiceFragment newInstance(String param1, String param2) {
        SkillServiceFragment fragment = new SkillServiceFragment();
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
        context=getContext();
        dictItems = DictItemManager.getInstance().querySkillServiceType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_skill, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        slidingTabLayout=(SlidingTabLayout) view.findViewById(R.id.sliding_tab_layout);
        more=(ImageView) view.findViewById(R.id.more);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        alphaView=view.findViewById(R.id.alpha_view);

        // The popup content is inflated once with no parent and reused by every PopupWindow
        // created when "more" is tapped.
        popupView = LayoutInflater.from(context).inflate(R.layout.layout_market_popup_window, null);
        flowLayout = (TagFlowLayout) popupView.findViewById(R.id.flow_layout);
        btnReset = (Button) popupView.findViewById(R.id.reset);
        btnOk = (Button) popupView.findViewById(R.id.ok);
        // Reset and OK are hidden because a tag tap applies the choice and closes the popup at
        // once.
        btnReset.setVisibility(View.GONE);
        btnOk.setVisibility(View.GONE);
    }

    private void initEvents() {
        // Marks the fragment loaded before building the pages and titles from the queried
        // categories.
        isLoaded=true;
        if(dictItems!=null&&dictItems.size()>0){
            for(DictItem dictItem:dictItems){
                fragments.add(SkillSerivceItemFragment.newInstance(dictItem,""));
                titles.add(dictItem.getDescription());
            }
        }

        // This must run before setSelectedList below, because it is where tagAdapter is created.
        initPopupViewEvents();

        // Page titles come from dictItems while pages come from fragments. Both lists have the
        // same length whenever dictItems is non-empty.
        adapter=new ServiceItemPagerAdapter(getChildFragmentManager(),fragments,dictItems);
        viewPager.setAdapter(adapter);
        // One page on each side of the current page is kept created.
        viewPager.setOffscreenPageLimit(1);
        slidingTabLayout.setViewPager(viewPager);

        // The first category starts selected in the pager, and its tag is highlighted to match.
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

        // Tapping a tab also moves the tag highlight; reselecting the current tab does nothing.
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
            public void onClick(View view) {
                // A new focusable PopupWindow is built on every tap, wrapping the same popupView
                // and dropping below the arrow; outside touches are enabled so tapping elsewhere
                // dismisses it.
                mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                mPopupWindow.setAnimationStyle(R.style.market_popup_anim);
                mPopupWindow.setTouchable(true);
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.setFocusable(true);
                // A transparent background drawable is set together with outside touch so a tap
                // outside the window closes it.
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
                mPopupWindow.showAsDropDown(view);

                // On dismissal the arrow goes back to down and the dimming overlay is hidden,
                // whether a tag or an outside tap closed the popup.
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
                    @Override
                    public void onDismiss() {
                        isArrowDown=true;
                        alphaView.setVisibility(View.GONE);
                        more.setImageResource(R.mipmap.arrow_down);
                    }
                });

                // The arrow flips to up only if it currently shows down, and the overlay is shown
                // behind the open popup.
                if(isArrowDown){
                    isArrowDown=false;
                    more.setImageResource(R.mipmap.arrow_up);
                }
                alphaView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds the tag adapter over the shared titles list, so tag positions equal page positions. A
     * tag tap updates the selection, moves both the pager and the tab strip, and closes the popup,
     * which sets mPopupWindow before any tag can be tapped. Returning true marks the click as
     * handled.
     */
    private void initPopupViewEvents() {
        tagAdapter=new TagAdapter<String>(titles) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_market_tag,
                        parent, false);
                tv.setText(s);
                return tv;
            }
        };

        flowLayout.setAdapter(tagAdapter);
        flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                Logger.i("Tag interceptor");
                seletedIndex.clear();
                seletedIndex.add(position);
                tagAdapter.setSelectedList(seletedIndex);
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
        mListener = null;
    }

    @Override
    protected void loadData() {
        initEvents();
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

    /**
     * Serves the prebuilt category fragments by position and takes each page title from the
     * matching DictItem's description.
     */
    private class ServiceItemPagerAdapter extends FragmentPagerAdapter{
        List<Fragment> mFragments;
        List<DictItem> mTitles;

        public ServiceItemPagerAdapter(FragmentManager fm,List<Fragment> fragments,List<DictItem> titles) {
            super(fm);
            this.mFragments=fragments;
            this.mTitles=titles;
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

        // pages are kept alive instead of being destroyed
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

}
