/*
 * Searches one shop's goods locally, filtering the OmsSku list passed in through SKU_LIST with no
 * further lookup. onCreate binds views, registers on EventBus, then sets up the search bar, a tag
 * cloud of recommended items and the result list. doSearch is reached from the keyboard's search
 * action or a tag tap, and switches the screen from recommendations to results. onSkuCountUpdate
 * keeps selection counts in skuList in step with count events, which the results share because
 * they hold the same objects.
 */
package net.calralix.wisdomcampus.supermarket.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.event.SupermarketSearchSkuSyncEvent;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.supermarket.adapter.FoodSearchAdapter;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.views.ClearEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SupermarketSearchActivity extends AppCompatActivity
{
	/**
	 * Intent extra key for the ShopModel whose fields are copied onto a tapped result.
	 */
	public static final String SHOP_MODEL = "SupermarketSearchActivity.SHOP_MODEL";

	@BindView(R.id.rl_root)
	RelativeLayout rootView;

	@BindView(R.id.iv_back)
	ImageView ivBack;
	@BindView(R.id.tv_search)
	TextView tvSearch;
	@BindView(R.id.cet_search_view)
	ClearEditText cetSearchView;
	@BindView(R.id.rl_search)
	RelativeLayout rlSearch;

	@BindView(R.id.flow_layout)
	TagFlowLayout flowLayout;
	@BindView(R.id.ll_recommend)
	LinearLayout llRecommend;
	@BindView(R.id.rv_result)
	RecyclerView rvResult;

	private FoodSearchAdapter foodSearchAdapter;

	private Context context;
	private ShopModel shopModel;

	/**
	 * Last keyword that was actually searched; the search button clears it so any keyword can run
	 * again.
	 */
	private String preKey;

	/**
	 * 由外界传入的
	 */
	private List<OmsSku> skuList = new ArrayList<>();
	/**
	 * Intent extra key for the sku list, which must be present because initRecommendEvents sorts
	 * it straight away.
	 */
	public static final String SKU_LIST = "SupermarketSearchActivity.SKU_LIST";


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supermarket_search);

		ButterKnife.bind(this);
		// Paired with unregister in onDestroy, so count events arrive only while this activity
		// exists.
		EventBus.getDefault().register(this);

		initParams();
		initEvents();
	}


	private void initParams()
	{
		this.context = this;
		this.shopModel = (ShopModel) getIntent().getSerializableExtra(SHOP_MODEL);
		this.skuList = (List<OmsSku>) getIntent().getSerializableExtra(SKU_LIST);
	}


	private void initEvents()
	{
		initSearchViewEvents();
		initRecommendEvents();
		initResultRvEvents();
	}


	private void initResultRvEvents()
	{
		rvResult.setLayoutManager(new LinearLayoutManager(context));
		((DefaultItemAnimator) rvResult.getItemAnimator()).setSupportsChangeAnimations(false);

		/**
		 * 条目单击事件监听器
		 */
		rvResult.addOnItemTouchListener(new OnItemClickListener()
		{
			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view, int position)
			{
				super.onItemChildClick(adapter, view, position);
				switch (view.getId())
				{
					case R.id.food_main:
					{
						//条目
						ShopModel shopT = new ShopModel();
						// Copies just these fields into a new ShopModel and attaches it to the
						// tapped sku, so the detail screen gets the item's shop data.
						shopT.setId(shopModel.getId());
						shopT.setName(shopModel.getName());
						shopT.setLogo(shopModel.getLogo());
						shopT.setCarriageLowestPrice(shopModel.getCarriageLowestPrice());
						shopT.setBusinessSwitch(shopModel.getBusinessSwitch());
						shopT.setBusinessStartTime(shopModel.getBusinessStartTime());
						shopT.setBusinessEndTime(shopModel.getBusinessEndTime());
						shopT.setSellStatus(shopModel.getSellStatus());
						((OmsSku) (adapter.getData().get(position))).setShopId(shopT);

						Intent intent = new Intent(context, SupermarketDetailActivity.class);
						intent.putExtra("food", ((OmsSku) (adapter.getData().get(position))));
						intent.putExtra("position", -1); // 结果中的位置不是店铺页的位置，店铺页按 sku 查找
						intent.putExtra("SupermarketDetailActivity.FROM_STATUS", true);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
					break;
				}
			}

			@Override
			public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position)
			{

			}
		});


		// Starts empty; doSearch fills it through setNewData, and the empty view shows when a
		// search matches nothing.
		foodSearchAdapter = new FoodSearchAdapter(new ArrayList<OmsSku>());
		foodSearchAdapter.bindToRecyclerView(rvResult);
		foodSearchAdapter.setEmptyView(R.layout.good_empty_view);
	}


	private void initRecommendEvents()
	{
		// Sorts skuList in place, ascending by sellQty, so the recommendations are the lowest
		// sellers and later searches list matches in this order.
		Collections.sort(skuList, (o1, o2) -> o1.getSellQty() - o2.getSellQty());

		// With 5 skus all 5 are shown; with 20, only the first 8.
		int size = skuList.size() < 8 ? skuList.size() : 8;
		// subList is a view backed by skuList, not a copy, and the tag click reads names from it
		// by position.
		List<OmsSku> recommendList = skuList.subList(0, size);

		TagAdapter<OmsSku> adapter = new TagAdapter<OmsSku>(recommendList){

			@Override
			public View getView(FlowLayout parent, int position, OmsSku omsSku)
			{
				TextView tv = (TextView) LayoutInflater.from(context)
						.inflate(R.layout.item_market_search_recommend_tag,
								parent, false);
				tv.setText(omsSku.getName());
				return tv;
			}
		};
		flowLayout.setAdapter(adapter);

		// Puts the tag's name into the search box and searches at once; returning true consumes
		// the click.
		flowLayout.setOnTagClickListener((view, position, parent) -> {
			cetSearchView.setText(recommendList.get(position).getName());
			doSearch();
			return true;
		});

		llRecommend.setVisibility(View.VISIBLE);
	}

	private void initSearchViewEvents()
	{
		ivBack.setOnClickListener(new OnMultiClickListener()
		{
			@Override
			public void onMultiClick(View v)
			{
				finishThisPage();
			}
		});

		tvSearch.setOnClickListener(new OnMultiClickListener()
		{
			@Override
			public void onMultiClick(View v)
			{
				// Returns the screen to its starting state and forgets preKey, so the next search
				// runs even for the previous keyword.
				foodSearchAdapter.setNewData(new ArrayList<OmsSku>());
				cetSearchView.setText(null);
				KeyBoardUtils.openKeybord(cetSearchView, context);
				llRecommend.setVisibility(View.VISIBLE);
				rvResult.setVisibility(View.GONE);

				preKey = null;
			}
		});

		cetSearchView.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEARCH)
			{
				//搜索
				doSearch();
				return true;
			}
			return false;
		});

		KeyBoardUtils.openKeybord(cetSearchView, context);
	}

	private void doSearch()
	{
		// Trimmed, so spaces alone count as empty input and surrounding spaces do not affect the
		// match.
		String keyword = cetSearchView.getText().toString().trim();
		if (StringUtils.isNullOrEmpty(keyword))
		{
			ToastUtils.makeToast(context, "请输入要搜索的商品");
			return;
		}

		if (!StringUtils.isNullOrEmpty(preKey))
		{
			// Case is ignored here: after searching "Milk", submitting "milk" does nothing.
			if (preKey.equalsIgnoreCase(keyword))
			{
				//两次搜索的关键字相同不搜
				return;
			}
		}

		List<OmsSku> list = new ArrayList<>();
		// Case-sensitive substring test, so "ilk" matches "Milk" but "milk" does not.
		for (OmsSku s : skuList)
		{
			if (s.getName().contains(keyword))
			{
				list.add(s);
			}
		}

		foodSearchAdapter.setNewData(list);

		KeyBoardUtils.closeKeybord(cetSearchView, context);
		llRecommend.setVisibility(View.GONE);
		rvResult.setVisibility(View.VISIBLE);

		// Saved only after a search has run, so the repeat check compares against the results now
		// on screen.
		preKey = keyword;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Also closes the soft keyboard.
		finishThisPage();
	}

	private void finishThisPage()
	{
		KeyBoardUtils.closeKeybord(cetSearchView, context);
		finish();
	}





	/**收到商品数量变更消息*/
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSkuCountUpdate(SupermarketSearchSkuSyncEvent event)
	{
		// Only events with status 0 are applied.
		if (event == null || event.getStatus() != 0)
		{
			return;
		}

		// Updates only the first sku whose code matches ignoring case, then redraws the whole
		// adapter so the visible results show the new count.
		for (int i = 0; i < skuList.size(); i++)
		{
			if (!StringUtils.isNullOrEmpty(skuList.get(i).getSku()) &&
					event.getSku() != null && skuList.get(i).getSku().equalsIgnoreCase(event.getSku()))
			{
				skuList.get(i).setSelectCount(event.getCount());
				foodSearchAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
}
