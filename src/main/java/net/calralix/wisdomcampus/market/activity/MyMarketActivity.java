/*
 * Hosts the user's market area as two swipeable pages, the shop page and then the personal goods
 * page, under a two-segment tab bar, and offers a popup menu for adding goods or applying to open
 * a shop. initViews binds the views and sets context before initEvents uses them. Tab selection
 * and page swipes update each other, so the bar and the pager stay on the same index. The title
 * bar's right button builds the popup anew on each tap from the mNames and mICons lists.
 */
package net.calralix.wisdomcampus.market.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.jiang.android.indicatordialog.IndicatorBuilder;
import com.jiang.android.indicatordialog.IndicatorDialog;

import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.adapter.CommonPageViewAdapter;
import net.calralix.wisdomcampus.course.BaseAdapter;
import net.calralix.wisdomcampus.course.BaseViewHolder;
import net.calralix.wisdomcampus.market.fragment.MyGoodsFragment;
import net.calralix.wisdomcampus.market.fragment.MyShopFragment;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class MyMarketActivity extends BaseActivity implements MyShopFragment.OnFragmentInteractionListener, MyGoodsFragment.OnFragmentInteractionListener {

    private Context context;

    private CustomTitlebar customTitleBar;
    private SegmentTabLayout tabLayout;
    private ViewPager viewPager;
    private CommonPageViewAdapter mAdapter;

    /**
     * Kept as a field so the item click handler inside the popup can dismiss the dialog it belongs
     * to.
     */
    IndicatorDialog dialog;
    /**
     * Parallel lists: entry i of mNames is shown with the icon at entry i of mICons, and click
     * handling relies on their order.
     */
    private List<String> mNames = new ArrayList<>();
    private List<Integer> mICons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_market2);
        initViews();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        tabLayout = (SegmentTabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        context = this;
    }

    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    case R.id.iv_right:
                        clickMore(view);
                        break;
                    default:
                        break;
                }
            }
        });

        MyShopFragment myShopFragment = MyShopFragment.newInstance("", "");
        MyGoodsFragment myGoodsFragment = MyGoodsFragment.newInstance("", "");

        // Page order here must match the tab titles set below: index 0 is the shop page and index
        // 1 the personal page.
        List<Fragment> items = new ArrayList<>();
        items.add(myShopFragment);
        items.add(myGoodsFragment);

        mAdapter = new CommonPageViewAdapter(getSupportFragmentManager(), items);
        viewPager.setAdapter(mAdapter);
        tabLayout.setTabData(new String[]{"店铺", "个人"});
        // Tab to page: tapping a segment moves the pager, and the page listener below moves the
        // tab back when the user swipes, so each stays on the other's index.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Starts on the shop page.
        viewPager.setCurrentItem(0);

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    private void clickMore(View v) {
        // Cleared first because the menu is rebuilt on every tap; without this, each open would
        // append another copy of both entries.
        mNames.clear();
        mICons.clear();

        mNames.add("添加商品");
        mICons.add(R.mipmap.icon_apply_goods);

        mNames.add("申请开店");
        mICons.add(R.mipmap.icon_apply_shop);

        // Fixed sizing and arrow values for a popup anchored to the tapped view; the adapter below
        // draws the list of entries.
        dialog = new IndicatorBuilder(this)
                .width(400)
                .height(LinearLayout.LayoutParams.MATCH_PARENT)
                .ArrowDirection(12)
                .bgColor(Color.WHITE)
                .gravity(689)
                .ArrowRectage(0.9f)
                .radius(18)
                .layoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                        false))
                .adapter(new BaseAdapter() {
                    @Override
                    public void onBindView(BaseViewHolder holder, int position) {
                        TextView viewName = (TextView) holder.getView(R.id.item_name);
                        viewName.setText(mNames.get(position));
                        viewName.setCompoundDrawablesWithIntrinsicBounds(mICons.get(position), 0, 0, 0);

                        // The divider is hidden under the last entry only; with the two entries
                        // here, position 1 has none and position 0 keeps it.
                        if (position == (mNames.size() - 1)) {
                            holder.setVisibility(R.id.item_line, View.GONE);
                        } else {
                            holder.setVisibility(R.id.item_line, View.VISIBLE);
                        }
                    }

                    @Override
                    public int getItemCount() {
                        return mNames.size();
                    }

                    @Override
                    public void onItemClick(View view, int position) {
                        super.onItemClick(view, position);
                        // Positions follow the order in which entries were added: 0 opens the
                        // publish screen with type code 3 and no shop, and 1 opens the shop
                        // application screen. The dialog is dismissed in either case.
                        if (position == 0) {
                            Intent intentPublish = new Intent(context, PublishActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("PublishActivity.REQUEST_CODE_TYPE", 3);
                            intentPublish.putExtras(bundle);
                            startActivity(intentPublish);
                        }
                        if (position == 1) {
                            startActivity(new Intent(context, ShopApplyActivity.class));
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public boolean clickable() {
                        return true;
                    }

                    @Override
                    public int getLayoutID(int position) {
                        return R.layout.item_course_more;
                    }
                })
                .create();

        // Tapping outside the popup closes it; show(v) anchors it to the title bar button that was
        // tapped.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show(v);
    }
}
