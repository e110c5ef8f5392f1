/*
 * Shows a ready-made list of shops passed in through the starting Intent and opens a shop screen
 * when a row is tapped. onCreate sets the layout, binds the title bar and RecyclerView, then runs
 * initParams to read the list and create the layout manager before initEvents builds the adapter
 * from them; that order matters because the adapter and list setup use those values. Paging is
 * switched off in effect: the load-more callback ends loading at once, so only the passed list is
 * ever shown.
 */
package net.calralix.wisdomcampus.market2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.market.DividerItemDecoration;
import net.calralix.wisdomcampus.market2.adapter.FeaturedShopAdapter;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.supermarket.activity.SupermarketActivity;
import net.calralix.wisdomcampus.supermarket.view.CustomLoadMoreView;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.views.CustomTitlebar;

/**
 * 精品店铺
 */

public class FeaturedShopActivity extends BaseActivity {
    private Context context;
    private LinearLayoutManager linearLayoutManager;
    private User user;
    private List<ShopModel> shopList;

    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    private FeaturedShopAdapter adapter;

    /**
     * Intent extra key under which callers must put a serializable List of ShopModel; initParams
     * casts the extra to that type.
     */
    public final static String TAG_SHOP_LIST = "FeaturedShopActivity.TAG_SHOP_LIST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_featured_shop);
        // Must follow setContentView so the annotated ids can be found in the inflated layout.
        ButterKnife.bind(this);
        initParams();
        initEvents();
    }

    private void initParams() {
        context = this;
        user = LoginCheck.getLoginedUser();
        linearLayoutManager = new LinearLayoutManager(context);
        // If the extra is absent this is null, and the adapter then starts with no rows, so the
        // empty view is shown.
        shopList = (List<ShopModel>) getIntent().getSerializableExtra(TAG_SHOP_LIST);
    }

    private void initEvents() {
        // Only the left icon of the title bar is handled; it closes this screen and returns to the
        // previous one.
        customTitleBar.setAction(v -> {
            if (v.getId() == R.id.iv_left) {
                FeaturedShopActivity.this.finish();
            }
        });
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new FeaturedShopAdapter(shopList, context);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        // The adapter is attached through its own bind call so it knows its RecyclerView, which
        // the later empty-view and load-more setup rely on.
        adapter.bindToRecyclerView(recyclerView);
        ((DefaultItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        //item点击监听
        adapter.setOnItemClickListener((adapter, view, position) -> {
            //进入店铺
            Intent intent = new Intent(context, SupermarketActivity.class);
            Bundle bundle = new Bundle();
            // The row position indexes the same list given to the adapter, so the shop opened is
            // the one shown at that row; the key string must match what SupermarketActivity reads.
            bundle.putSerializable("SupermarketActivity.SHOP_MODEL", shopList.get(position));
            intent.putExtras(bundle);
            context.startActivity(intent);
        });
        // Shown in place of rows when the shop list is empty.
        adapter.setEmptyView(R.layout.good_empty_view);

        adapter.setLoadMoreView(new CustomLoadMoreView());
        // Calling loadMoreEnd right away tells the adapter there are no more pages, so scrolling
        // to the bottom shows the end state instead of fetching data.
        adapter.setOnLoadMoreListener(() -> adapter.loadMoreEnd(), recyclerView);

    }
}
