/*
 * Builds the discover screen: when lazy loading fires, loadData links a two-page ViewPager to a
 * TabLayout with custom tab views, fetches a topic list over HTTP into a horizontal gallery, and
 * restores the chosen school from shared preferences. The school is picked in a separate location
 * activity, and the choice comes back as an EventBus event that this fragment saves and shows in
 * the location label. The fragments list is shared by the pager adapter, the page listener and the
 * header layout's scroll container, and its order must match tabTitles. loadData uses views found
 * in onCreateView, so that must run first.
 */
package net.calralix.wisdomcampus.discover.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.discover.activity.DiscoverDetailActivity;
import net.calralix.wisdomcampus.discover.activity.DiscoverPublishActivity;
import net.calralix.wisdomcampus.discover.adapter.DiscoverHoriRvAdapter;
import net.calralix.wisdomcampus.discover.model.TopicBean;
import net.calralix.wisdomcampus.fragments.BaseLazyLoadFragment;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.market.widget.HeaderViewPager;
import net.calralix.wisdomcampus.market.widget.HeaderViewPagerFragment;
import net.calralix.wisdomcampus.market2.activity.MarketLocationActivity;
import net.calralix.wisdomcampus.model.School;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.MarketLocationEvent;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 发现页面
 */
public class DiscoverFragment extends BaseLazyLoadFragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Host activity, set in onAttach and cleared in onDetach; onButtonPressed forwards only while
     * it is non-null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Tab labels by position; setTabView and getPageTitle index this with the same positions as
     * fragments, so both hold two entries.
     */
    private String[] tabTitles = {"推荐", "关注"};

    private TabLayout tabLayout;
    private ViewPager mViewPager;
    private TabAdapter mAdapter;
    private HeaderViewPager scrollableLayout;
    /**
     * Overwritten on each tab setup or selection call; it only wraps the custom view currently
     * being styled.
     */
    private ViewHolder holder = null;

    /**
     * Pager pages in tab order, rebuilt by loadTabLayout and read by TabAdapter and the page
     * change listener.
     */
    private List<HeaderViewPagerFragment> fragments = new ArrayList<>();
    private RecyclerView rvGallery;
    Context mContext;
    private ImageView ivMore;
    private RelativeLayout rlLocation;
    private TextView tvLocation;
    /**
     * School sent to the detail screen; null means none chosen, which the label shows as "未选择学校"
     * and the gallery click sends as id -1.
     */
    private School currentSchool;

    public DiscoverFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DiscoverFragment.
     */
    public static DiscoverFragment newInstance(String param1, String param2) {
        // Arguments go through a Bundle so that they survive the system recreating the fragment
        // with the empty constructor; onCreate reads them back.
        DiscoverFragment fragment = new DiscoverFragment();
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
        // Host activity used as the Context by click handlers, preferences and toasts.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        // onCreateView can run again while the same instance lives, and EventBus throws if one
        // subscriber registers twice; registration stays until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        tabLayout = view.findViewById(R.id.tabLayout);
        mViewPager = view.findViewById(R.id.viewpager);
        scrollableLayout =  view.findViewById(R.id.scrollableLayout);
        ivMore = view.findViewById(R.id.iv_more);
        rvGallery = view.findViewById(R.id.rv_gallery);
        rlLocation = view.findViewById(R.id.rl_location);
        tvLocation = view.findViewById(R.id.tv_location);
    }

    @Override
    protected void loadData() {
        isLoaded = true;
        // The gallery request is asynchronous, so loadEvents normally restores currentSchool
        // before any gallery item can be clicked.
        loadTabLayout();
        loadGallery();
        loadEvents();
    }

    private void loadEvents() {
        // Publishing opens only when LoginCheck.checkLogin runs the passed callback.
        ivMore.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                LoginCheck.checkLogin(mContext, () -> startActivity(new Intent(mContext, DiscoverPublishActivity.class)));
            }
        });
        rlLocation.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, MarketLocationActivity.class);
            Bundle bundle = new Bundle();
            // 2: 从发现页面选择学校
            bundle.putInt("MarketLocationActivity.TYPE_AGENCY", 2);
            intent.putExtras(bundle);
            startActivity(intent);
        });
        // Reads the JSON that onSchoolSelected writes under the same file and key.
        String json = SharedPreferenceUtils.getString(mContext, "FILE_SCHOOL_DISCOVER", "SCHOOL");
        // With nothing saved, loadLocation is skipped, so the label keeps its layout text and
        // currentSchool stays null.
        if (StringUtils.isNullOrEmpty(json)) {
            return;
        }
        // Bad JSON is caught and leaves currentSchool null, which loadLocation then shows as
        // "未选择学校".
        try {
            currentSchool = new Gson().fromJson(json, School.class);
        } catch (Exception e) {
            e.printStackTrace();
            currentSchool = null;
        }
        loadLocation();
    }

    /**
     * 加载发现板块列表
     */
    private void loadGallery() {
        // The sign is the MD5 of the millisecond timestamp followed by a fixed suffix; the same
        // timestamp string is sent beside it.
        String timestamp = System.currentTimeMillis() + "";
        String token = timestamp + "SIGN_SALT_PLACEHOLDER";
        final String sign = Md5Code.createMd5Code(token);
        // The path embeds a JSON sort clause asking for topics ordered by sequence ascending.
        String path = "http://203.0.113.10/wds-zhxy-appServer/core/Topic/list/all/orderBy/{\"sequence\":\"asc\"}";
        Logger.i("获取发现板块列表" + path + "?timestamp=" + timestamp + "&sign=" + sign);
        OkHttpUtils
                .get()
                .url(path)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // The parsed list becomes the object handed to onResponse; an empty body
                        // yields null.
                        String result = response.body().string();
                        if (!StringUtils.isNullOrEmpty(result)) {
                            return new Gson().fromJson(result, new TypeToken<List<TopicBean>>() {
                            }.getType());
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        Logger.e("加载发现板块失败"+e);
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // A null or empty list leaves the gallery untouched.
                        final List<TopicBean> list = (List<TopicBean>) response;
                        if (list != null && list.size() > 0) {
                            loadRvGallery(list);
                        }
                    }
                });
    }

    /**
     * 加载rvGallery
     * @param list 发现板块列表
     */
    private void loadRvGallery(final List<TopicBean> list) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvGallery.setLayoutManager(linearLayoutManager);
        DiscoverHoriRvAdapter adapter = new DiscoverHoriRvAdapter(list);
        ((DefaultItemAnimator) rvGallery.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.bindToRecyclerView(rvGallery);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            Intent intent = new Intent(mContext, DiscoverDetailActivity.class);
            Bundle bundle = new Bundle();
            // position indexes the same list given to the adapter, so the clicked topic is passed
            // whole.
            bundle.putSerializable("DiscoverDetailActivity.GALLERY_BEAN", list.get(position));
            // currentSchool is read at click time, so a school picked after the gallery loaded is
            // still used.
            bundle.putInt("schoolId", currentSchool != null ? currentSchool.getId() : -1);
            intent.putExtras(bundle);
            startActivity(intent);
        });
    }

    private void loadTabLayout() {
        fragments = new ArrayList<>();
        fragments.add(DiscoverRecommendFragment.newInstance("", ""));
        fragments.add(DiscoverAttentionFragment.newInstance("", ""));

        mAdapter = new TabAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // setupWithViewPager creates one tab per adapter page using getPageTitle, so setTabView
        // below finds tabs 0 and 1.
        tabLayout.setupWithViewPager(mViewPager);
        // The pager starts on page 0, so the header layout first scrolls with that page.
        scrollableLayout.setCurrentScrollableContainer(fragments.get(0));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While dragging, position is the page on the left edge, e.g. swiping from page 0
                // to 1 reports 0 until the swipe settles on 1, so the scroll container follows the
                // page that ends up shown.
                scrollableLayout.setCurrentScrollableContainer(fragments.get(position));
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setTabView();

        // Selected tabs use 16 and unselected 12, matching the initial state set in setTabView.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //选中tab被选中
                holder = new ViewHolder(tab.getCustomView());
                // 设置Tab为选中状态，放大字体
                holder.tvTabName.setSelected(true);
                holder.tvTabName.setTextSize(16);
                // Keeps the pager in step when a tab is tapped rather than swiped.
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                //选中tab未被选中
                holder = new ViewHolder(tab.getCustomView());
                // 设置Tab为未选中状态，缩小字体
                holder.tvTabName.setSelected(false);
                holder.tvTabName.setTextSize(12);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setTabView() {
        // Each title needs a tab made by setupWithViewPager; otherwise getTabAt returns null.
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            tabAt.setCustomView(R.layout.item_community_tab);
            holder = new ViewHolder(tabAt.getCustomView());
            holder.tvTabName.setText(tabTitles[i]);
            // The first tab is styled as selected because the pager starts on page 0.
            if (i == 0) {
                holder.tvTabName.setSelected(true);
                holder.tvTabName.setTextSize(16);
            } else {
                holder.tvTabName.setTextSize(12);
            }
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface makes attach fail with a RuntimeException.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSchoolSelected(MarketLocationEvent event) {
        if (event == null) {
            return;
        }
        // 只处理从发现页面发起的学校选择
        if (event.getType() != 2) {
            return;
        }
        // If the event carries no school, only a toast is shown: nothing is saved and the label is
        // not refreshed.
        currentSchool = event.getSelectedSchool();
        if (currentSchool == null) {
            ToastUtils.makeToast(mContext, "选择学校出错。");
            return;
        }
        // The full JSON is what loadEvents restores; the id and name are also stored under
        // separate keys in FILE_LIFE_SCHOOL.
        SharedPreferenceUtils.putString(mContext, "FILE_SCHOOL_DISCOVER", "SCHOOL", new Gson().toJson(currentSchool));
        SharedPreferenceUtils.putInt(mContext, "FILE_LIFE_SCHOOL", "KEY_DISCOVER_SCHOOL_ID", currentSchool.getId());
        SharedPreferenceUtils.putString(mContext, "FILE_LIFE_SCHOOL", "KEY_DISCOVER_SCHOOL_NAME", currentSchool.getName());
        loadLocation();
    }

    private void loadLocation() {
        if (currentSchool == null) {
            tvLocation.setText("未选择学校");
        } else {
            tvLocation.setText(currentSchool.getName());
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

    /**
     * Serves pages from the outer fragments list, so the page count and order follow whatever
     * loadTabLayout put there.
     */
    class TabAdapter extends FragmentPagerAdapter {

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when the manager holds no fragment for the position
         * yet.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        // 设置每个fragment的标题
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    /**
     * Wraps the title TextView inside the custom tab layout item_community_tab.
     */
    class ViewHolder {
        TextView tvTabName;

        public ViewHolder(View inflate) {
            tvTabName = inflate.findViewById(R.id.title);
        }
    }

    private User user;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }
}
