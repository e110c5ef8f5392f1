/*
 * Hosts one tab per service type. onCreate loads the types from DictItemManager, and onCreateView
 * creates one SkillServiceItem2fragment per type and binds them to a ViewPager under a
 * SlidingTabLayout. Unlike the help page, the types are not sorted, so the tabs follow the order
 * querySkillServiceType returns.
 */
package net.calralix.wisdomcampus.skill.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.model.DictItem;

/**
 * 技能场“找服务”页：每个服务类型一页（SkillServiceItem2fragment）
 */
public class SkillService2Fragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnFragmentInteractionListener mListener;

    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;
    /**
     * Index i is both the type behind page i and the source of that page's tab title.
     */
    private List<DictItem> dictItems;

    public SkillService2Fragment() {
    }

    public static SkillService2Fragment newInstance(String param1, String param2) {
        SkillService2Fragment fragment = new SkillService2Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in query order; there is no sort step, so tab order depends entirely on
        // querySkillServiceType.
        dictItems = DictItemManager.getInstance().querySkillServiceType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_skill_service2, container, false);
        slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        // All pages are created up front, one per type, before the adapter exists; an empty type
        // list gives a pager with no pages.
        final List<Fragment> fragments = new ArrayList<>();
        for (DictItem dictItem : dictItems) {
            fragments.add(SkillServiceItem2fragment.newInstance(dictItem, ""));
        }
        // The child fragment manager nests the pages under this fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return dictItems.get(position).getDescription();
            }
        });
        slidingTabLayout.setViewPager(viewPager);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener; otherwise attaching throws a
        // RuntimeException naming the host.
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
        // Dropped on detach, so no reference to the old host remains.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
