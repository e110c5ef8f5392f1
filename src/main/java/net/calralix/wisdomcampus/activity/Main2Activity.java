/*
 * Main screen with bottom tabs. The school's TAB_INDEX in shared preferences selects the home
 * fragment and whether the campus or the life set of four content tabs is built; a "我的" tab is
 * always added last. mTitles and mFragments are parallel lists. An index in them is also the menu
 * item id and the "tabN" fragment tag, which is how fragments restored after recreation are found
 * again. Switching tabs shows one fragment and hides the others in a single transaction. The last
 * tab has no fragment and instead toggles the mine page view and its login-gated shortcut grid. An
 * "exit" extra finishes the activity.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.community.fragment.Community2Fragment;
import net.calralix.wisdomcampus.community.fragment.CommunityDynamic2Fragment;
import net.calralix.wisdomcampus.coupons.activity.MyCouponActivity;
import net.calralix.wisdomcampus.discover.fragment.DiscoverAttentionFragment;
import net.calralix.wisdomcampus.discover.fragment.DiscoverFragment;
import net.calralix.wisdomcampus.discover.fragment.DiscoverRecommendFragment;
import net.calralix.wisdomcampus.fragments.CommunityActivityFragment;
import net.calralix.wisdomcampus.fragments.GroupFragment;
import net.calralix.wisdomcampus.fragments.ServiceFragment;
import net.calralix.wisdomcampus.fragments.ServiceHomeFragment;
import net.calralix.wisdomcampus.fragments.SkillHelpFragment;
import net.calralix.wisdomcampus.fragments.SkillHelpItemFragment;
import net.calralix.wisdomcampus.fragments.SkillSerivceItemFragment;
import net.calralix.wisdomcampus.fragments.SkillServiceFragment;
import net.calralix.wisdomcampus.fragments.SkillSquareFragment;
import net.calralix.wisdomcampus.home.fragment.Home2Fragment;
import net.calralix.wisdomcampus.home.fragment.Home4Fragment;
import net.calralix.wisdomcampus.home.fragment.HomeFragment;
import net.calralix.wisdomcampus.market.activity.EmpApplyActivity;
import net.calralix.wisdomcampus.market.fragment.MarketFragment;
import net.calralix.wisdomcampus.market.fragment.MarketGoodsFragment;
import net.calralix.wisdomcampus.market.fragment.MarketRecommendFragment;
import net.calralix.wisdomcampus.market.fragment.MarketShopFragment;
import net.calralix.wisdomcampus.market2.fragment.Market2Fragment;
import net.calralix.wisdomcampus.market2.fragment.Market3Fragment;
import net.calralix.wisdomcampus.market2.fragment.Market4Fragment;
import net.calralix.wisdomcampus.market2.fragment.Market5Fragment;
import net.calralix.wisdomcampus.market2.fragment.MarketRecommendAroundFragment;
import net.calralix.wisdomcampus.market2.fragment.MarketRecommendSchoolFragment;
import net.calralix.wisdomcampus.mine.activity.MyAppointmentActivity;
import net.calralix.wisdomcampus.mine.activity.MyAppointmentShopActivity;
import net.calralix.wisdomcampus.mine.activity.MyMarketGoodActivity;
import net.calralix.wisdomcampus.mine.activity.MyMarketShopActivity;
import net.calralix.wisdomcampus.mine.activity.MyOrderPurchaseActivity;
import net.calralix.wisdomcampus.mine.activity.MyOrderSellActivity;
import net.calralix.wisdomcampus.mine.activity.RiderApplyActivity;
import net.calralix.wisdomcampus.mine.activity.RiderDeliveryActivity;
import net.calralix.wisdomcampus.mine.adapter.MineGridViewAdapter;
import net.calralix.wisdomcampus.mine.model.MineGridModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.BottomBarEvent;
import net.calralix.wisdomcampus.order.activity.MyOrder2Activity;
import net.calralix.wisdomcampus.service.InitComponentService;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;

/**
 * 主页面：底部导航栏及各tab。
 * 学校的TAB_INDEX决定首页tab的布局，也决定底部栏的版本（校园版或生活版）。
 */
public class Main2Activity extends BaseActivity implements HomeFragment.OnFragmentInteractionListener,
        GroupFragment.OnFragmentInteractionListener,
        Home2Fragment.OnFragmentInteractionListener, ServiceHomeFragment.OnFragmentInteractionListener,
        ServiceFragment.OnFragmentInteractionListener,
        Community2Fragment.OnFragmentInteractionListener, CommunityDynamic2Fragment.OnFragmentInteractionListener,
        CommunityActivityFragment.OnFragmentInteractionListener,
        SkillSquareFragment.OnFragmentInteractionListener, SkillServiceFragment.OnFragmentInteractionListener,
        SkillHelpFragment.OnFragmentInteractionListener, SkillSerivceItemFragment.OnFragmentInteractionListener,
        SkillHelpItemFragment.OnFragmentInteractionListener, DiscoverFragment.OnFragmentInteractionListener,
        DiscoverRecommendFragment.OnFragmentInteractionListener, DiscoverAttentionFragment.OnFragmentInteractionListener,
        Market2Fragment.OnFragmentInteractionListener, Market3Fragment.OnFragmentInteractionListener,
        Market4Fragment.OnFragmentInteractionListener, MarketRecommendSchoolFragment.OnFragmentInteractionListener,
        MarketRecommendAroundFragment.OnFragmentInteractionListener, MarketFragment.OnFragmentInteractionListener,
        MarketRecommendFragment.OnFragmentInteractionListener, MarketShopFragment.OnFragmentInteractionListener,
        MarketGoodsFragment.OnFragmentInteractionListener {

    /**
     * TAB_INDEX 1..HOME_LAYOUTS 为校园版首页布局，其后为生活版（市场）首页布局
     */
    private static final int HOME_LAYOUTS = 3;

    private BottomNavigationView mBottomBar;
    private View mMinePage;
    private TextView mMineUser;
    /**
     * Filled only by addTab, together with mFragments, so index i in both lists names the same
     * tab.
     */
    private final List<String> mTitles = new ArrayList<>();
    /**
     * Entries can be null: the mine tab, or the home tab when TAB_INDEX has no matching layout.
     * showTab skips null entries.
     */
    private final List<Fragment> mFragments = new ArrayList<>();
    /**
     * A grid position equals the index in this list; the item click listener relies on that to
     * pick the activity to open.
     */
    private final List<MineGridModel> mMineItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An exit request at creation closes the activity before any layout or tab is built.
        // mMineUser therefore stays null, which onResume checks.
        if (getIntent().getBooleanExtra("exit", false)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_main2);
        mBottomBar = (BottomNavigationView) findViewById(R.id.bottom_bar);
        mMinePage = findViewById(R.id.ll_mine);

        // Defaults to 1 when nothing is stored, which gives the campus tabs with HomeFragment and
        // ServiceFragment.
        int tabIndex = SharedPreferenceUtils.getInt(this, "SCHOOL_TAB_INDEX.FILE", "TAB_INDEX", 1);
        // Example: TAB_INDEX 3 is at most HOME_LAYOUTS, so it gives the campus tabs with
        // Home4Fragment. A value of 5 gives the life tabs with Market3Fragment.
        int version = tabIndex <= HOME_LAYOUTS ? BottomBarEvent.VERSION_SCHOOL : BottomBarEvent.VERSION_LIFE;
        if (version == BottomBarEvent.VERSION_SCHOOL) {
            addTab("首页", homeLayout(tabIndex));
            // Only layout 1 uses ServiceFragment; layouts 2 and 3 get ServiceHomeFragment.
            addTab("服务", tabIndex == 1 ? ServiceFragment.newInstance("", "") : ServiceHomeFragment.newInstance("", ""));
            addTab("社团", new Community2Fragment());
            addTab("发现", DiscoverFragment.newInstance("", ""));
        } else {
            addTab("首页", homeLayout(tabIndex));
            addTab("技能", SkillSquareFragment.newInstance("", ""));
            addTab("圈子", GroupFragment.newInstance("", ""));
            addTab("发现", DiscoverFragment.newInstance("", ""));
        }
        // It must be added last, because showTab treats the last index as the mine tab and shows
        // mMinePage for it instead of a fragment.
        addTab("我的", null);
        initMinePage();

        Menu menu = mBottomBar.getMenu();
        for (int i = 0; i < mTitles.size(); i++) {
            // Item id and order are both i, so getItemId in the listener below is exactly the tab
            // index. Five items are added, which is the most BottomNavigationView accepts.
            menu.add(Menu.NONE, i, i, mTitles.get(i));
        }
        mBottomBar.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                showTab(item.getItemId());
                // Returning true lets the tapped item be displayed as selected.
                return true;
            }
        });
        // Opens the home tab. After recreation, the fragment restored under "tab0" is shown
        // instead of being added a second time.
        showTab(0);

        InitComponentService.startActionAppUpdate(getApplicationContext(), this);
    }

    /**
     * 首页tab的布局
     */
    private Fragment homeLayout(int tabIndex) {
        // Values 1–3 are campus layouts and 4–8 are life layouts. Any other value returns null and
        // leaves the home tab empty. For example, 0 or a negative value still selects the campus
        // tabs but gets no home fragment.
        switch (tabIndex) {
            case 1:
                return HomeFragment.newInstance("", "");
            case 2:
                return Home2Fragment.newInstance("", "");
            case 3:
                return Home4Fragment.newInstance();
            case 4:
                return Market2Fragment.newInstance("", "");
            case 5:
                return Market3Fragment.newInstance();
            case 6:
                return Market4Fragment.newInstance();
            case 7:
                return Market5Fragment.newInstance();
            case 8:
                return MarketFragment.newInstance("", "");
            default:
                return null;
        }
    }

    /**
     * The tag looked up is "tab" plus the index this tab is about to take, which is the same tag
     * showTab uses when it adds the fragment. If the fragment manager restored a fragment under
     * that tag, it is kept and the newly created one is dropped, so fl_content does not get two
     * copies. For the mine tab the lookup finds nothing, because no fragment was ever added for
     * it.
     */
    private void addTab(String title, Fragment fragment) {
        Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + mFragments.size());
        mTitles.add(title);
        mFragments.add(restored != null ? restored : fragment);
    }

    /**
     * “我的”页：宫格中的每一项打开对应页面
     */
    private void initMinePage() {
        mMineUser = (TextView) findViewById(R.id.tv_mine_user);
        mMineUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login state is checked on each tap, not once at setup.
                Class<?> target = LoginCheck.isLogin() ? MyInfoActivity.class : LoginActivity.class;
                startActivity(new Intent(Main2Activity.this, target));
            }
        });
        // The add order here is the grid order: tapping grid position p opens
        // mMineItems.get(p).getTarget().
        mMineItems.add(new MineGridModel("设置", R.mipmap.icon_mine_settings, SettingsActivity.class));
        mMineItems.add(new MineGridModel("我的钱包", R.mipmap.icon_mine_wallet, MyWalletActivity.class));
        mMineItems.add(new MineGridModel("私信", R.mipmap.icon_mine_conversation, ConversationActivity.class));
        mMineItems.add(new MineGridModel("我的收藏", R.mipmap.sc, FavoritesActivity.class));
        mMineItems.add(new MineGridModel("校园通知", R.mipmap.service_notice, NotificationListActivity.class));
        mMineItems.add(new MineGridModel("我的社团", R.mipmap.icon_mine_community, CommunityMyActivity.class));
        mMineItems.add(new MineGridModel("我的圈子", R.mipmap.group_all, GroupMyActivity.class));
        mMineItems.add(new MineGridModel("我的失物招领", R.mipmap.lost, MyLostActivity.class));
        // Without an import, this MyMarketActivity resolves to the class in this activity package.
        mMineItems.add(new MineGridModel("我的二手", R.mipmap.market, MyMarketActivity.class));
        mMineItems.add(new MineGridModel("我的关注", R.mipmap.icon_mine_attention, MyAttentionActivity.class));
        mMineItems.add(new MineGridModel("我的动态", R.mipmap.icon_mine_dynamic, MyDynamicActivity.class));
        mMineItems.add(new MineGridModel("我的技能", R.mipmap.icon_mine_skill, MySkillActivity.class));
        mMineItems.add(new MineGridModel("我的订单", R.mipmap.icon_mine_order, MyOrder2Activity.class));
        mMineItems.add(new MineGridModel("我购买的", R.mipmap.icon_mine_buy, MyOrderPurchaseActivity.class));
        mMineItems.add(new MineGridModel("我售出的", R.mipmap.icon_mine_sell, MyOrderSellActivity.class));
        mMineItems.add(new MineGridModel("我的预约", R.mipmap.icon_mine_appointment, MyAppointmentActivity.class));
        mMineItems.add(new MineGridModel("预约我的", R.mipmap.icon_mine_appointment, MyAppointmentShopActivity.class));
        mMineItems.add(new MineGridModel("我的优惠券", R.mipmap.icon_mine_coupon, MyCouponActivity.class));
        mMineItems.add(new MineGridModel("收货地址", R.mipmap.icon_mine_address, AddressListActivity.class));
        mMineItems.add(new MineGridModel("我的店铺", R.mipmap.icon_apply_shop, MyMarketShopActivity.class));
        mMineItems.add(new MineGridModel("我的商品", R.mipmap.icon_apply_goods, MyMarketGoodActivity.class));
        // Fully qualified because the simple name MyMarketActivity already means the class in this
        // package, used by the "我的二手" entry.
        mMineItems.add(new MineGridModel("我的市场", R.mipmap.icon_mine_market, net.calralix.wisdomcampus.market.activity.MyMarketActivity.class));
        mMineItems.add(new MineGridModel("申请小骑手", R.mipmap.icon_apply_emp, RiderApplyActivity.class));
        mMineItems.add(new MineGridModel("我的派送", R.mipmap.icon_emp_order, RiderDeliveryActivity.class));
        mMineItems.add(new MineGridModel("小骑手", R.mipmap.icon_emp_income, EmpApplyActivity.class));
        GridView gridView = (GridView) findViewById(R.id.gv_mine);
        gridView.setAdapter(new MineGridViewAdapter(this, mMineItems));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // “我的”页各项都属于登录用户，未登录时先登录
                LoginCheck.checkLogin(Main2Activity.this, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        // position is final so the callback can use it; the target class is read
                        // from mMineItems only when the callback runs.
                        startActivity(new Intent(Main2Activity.this, mMineItems.get(position).getTarget()));
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // “我的”页头部：登录用户的名称，未登录时为“登录/注册”
        if (mMineUser != null) {
            User user = LoginCheck.getLoginedUser();
            mMineUser.setText(user == null ? "登录/注册" : user.getDisplayName());
        }
    }

    /**
     * Switches to one tab in a single transaction. The selected fragment is shown if it was
     * already added; otherwise it is added with tag "tab" plus its index. Every other added
     * fragment is hidden. Fragments are never removed, so each tab keeps its views and state
     * between switches. Null entries are skipped, so selecting the mine tab hides all fragments.
     */
    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.get(i);
            if (fragment == null) {
                continue;
            }
            if (i == index) {
                if (fragment.isAdded()) {
                    transaction.show(fragment);
                } else {
                    transaction.add(R.id.fl_content, fragment, "tab" + i);
                }
            } else if (fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        // Allowing state loss avoids an IllegalStateException when a switch happens after
        // onSaveInstanceState; such a change may not survive recreation.
        transaction.commitAllowingStateLoss();
        // With five tabs, only index 4 shows the mine page; every other index hides it.
        mMinePage.setVisibility(index == mTitles.size() - 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Single callback shared by all the implemented fragment listener interfaces; it ignores the
     * Uri.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 退出标记：关闭主页面即退出程序
        if (intent.getBooleanExtra("exit", false)) {
            finish();
        }
    }
}
