/*
 * Shows a two-column, paged grid of goods for the school chosen in the market, filtered by a sort
 * choice, a goods category and a search text. A pull-down, a search key press or a pick in the
 * dropdown menu all call autoRefresh, whose handler runs initData to reload from page 0. Scrolling
 * to the end runs loadMoreData to append the next page. Both requests share the pageNo counter,
 * the models list behind the adapter, and the currentShopType and currentGoodType filters set
 * through the popup menu. Tapping an item opens SupermarketDetailActivity with that item and a
 * fixed shop record attached.
 */
package net.calralix.wisdomcampus.market2.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.market2.adapter.MarketGoodListAdapter;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.ReturnPageModel;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.supermarket.activity.SupermarketDetailActivity;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 商品列表界面
 */
public class MarketGoodListActivity extends AppCompatActivity {

	/**
	 * 组件
	 */
	private RecyclerView recyclerView;
	/**
	 * Pull-to-refresh container around the grid; its autoRefresh is the one path to a full reload,
	 * and it also fires load-more.
	 */
	private PtrClassicFrameLayout refreshViewFrame;

	/**********************************
	 * 数据
	 **********************************/
	private Context context;
	private MarketGoodListAdapter adapter;
	/**
	 * Wraps adapter so the refresh layout can drive load-more; the grid binds to this wrapper,
	 * while data changes are notified on adapter.
	 */
	private RecyclerAdapterWithHF mAdapter;
	/**
	 * The same list instance is handed to adapter, so it is only changed in place with clear and
	 * addAll and never reassigned.
	 */
	private List<OmsSku> models = new ArrayList<>();
	/**
	 * Zero-based page index, with startIndex = COMMON_PAGE_SIZE * pageNo; initData resets it,
	 * loadMoreData raises it and rolls it back on failure.
	 */
	private int pageNo = 0;
	/*城市区域*/
	private String selectProvince = "甘肃省";
	private String selectCity = "兰州市";
	private String selectCounty = "安宁区";
	/**
	 * 组件
	 */
	private ImageView ivBack;
	private EditText viewSearch;
	private LinearLayout llShopType;
	private TextView tvShopType;
	private LinearLayout llGoodType;
	private TextView tvGoodType;
	/*弹窗*/
	private PopupWindow popMenu;
	private SimpleAdapter menuAdapter1;
	private SimpleAdapter menuAdapter2;
	private List<Map<String, String>> menuData1;
	private List<Map<String, String>> menuData2;
	private ListView popListView;
	/**
	 * Tells the shared popup list which menu it shows, 0 for sort and 1 for goods type, so an item
	 * click knows which data list its index refers to.
	 */
	private int menuIndex = 0;

	/**
	 * Read once in initParams and sent with every page request.
	 */
	private int schoolId;
	/**
	 * Category items from the local dictionary; menuData2 is built in the same order, and a picked
	 * description is matched back to an item here.
	 */
	private List<DictItem> goodList = new ArrayList<>();
	/**
	 * Must equal one of the three sort menu labels, since the requests map it to an orderBy value
	 * by exact string match.
	 */
	private String currentShopType = "推荐"; //推荐 最新 最热
	/**
	 * Stays null until the user picks a category; while null, requests send the default category
	 * id 182.
	 */
	private DictItem currentGoodType; //当前选中商品类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_good_list);
		// initViews must come first because initEvents attaches listeners to the found views and
		// uses the context set by initParams.
		initViews();
		initParams();
		initEvents();
	}

	private void initViews() {
		ivBack = findViewById(R.id.iv_back);
		viewSearch = findViewById(R.id.et_search);
		llShopType = findViewById(R.id.ll_shop_type);
		tvShopType = findViewById(R.id.tv_shop_type);
		llGoodType = findViewById(R.id.ll_good_type);
		tvGoodType = findViewById(R.id.tv_good_type);
		refreshViewFrame = findViewById(R.id.refresh_view_frame);
		recyclerView = findViewById(R.id.recycler_view);
	}

	private void initParams() {
		context = this;
		schoolId = LoginCheck.getMarketSelectedSchoolId(context);
	}

	private void initEvents() {

		// Builds popMenu and both menu adapters, which the click listeners below and onBackPressed
		// rely on.
		initPopWindow();

		adapter = new MarketGoodListAdapter(context, models);
		mAdapter = new RecyclerAdapterWithHF(adapter);
		recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
		recyclerView.setAdapter(mAdapter);

		// Starts the first load 150 ms later; the refresh handler is registered later in this same
		// method, so it is in place when the delayed call runs.
		refreshViewFrame.postDelayed(() -> {
			refreshViewFrame.autoRefresh();
		}, 150);

		refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Every refresh reloads from page 0 with the current filters and search text.
				initData();
			}
		});

		refreshViewFrame.setLoadMoreEnable(true);
		refreshViewFrame.setAutoLoadMoreEnable(true);
		refreshViewFrame.setOnLoadMoreListener(() -> loadMoreData());

		ivBack.setOnClickListener(new OnMultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				// When the popup is open, the back icon only closes it; otherwise it leaves the
				// page.
				if (popMenu.isShowing()) {
					popMenu.dismiss();
				} else {
					finishThisPage();
				}
			}
		});

		llShopType.setOnClickListener(new OnMultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				tvShopType.setTextColor(Color.parseColor("#39ac69"));
				popListView.setAdapter(menuAdapter1);
				// Highlights the label and drops the sort list 2 px below the filter bar.
				showAsDropDown(popMenu, llShopType, 0, 2);
				menuIndex = 0;
			}
		});

		llGoodType.setOnClickListener(new OnMultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				tvGoodType.setTextColor(Color.parseColor("#39ac69"));
				popListView.setAdapter(menuAdapter2);
				// Shows the category list, anchored at the same bar position as the sort menu.
				showAsDropDown(popMenu, llShopType, 0, 2);
				menuIndex = 1;
			}
		});

		adapter.setOnItemClickListener((view, position) -> {
			//跳转到商品详情页
			OmsSku food = models.get(position);
			ShopModel shopModel = new ShopModel();
			shopModel.setId(1);
			shopModel.setName("");
			shopModel.setLogo("");
			shopModel.setCarriageLowestPrice(new BigDecimal(0));
			shopModel.setSellStatus(1);
			food.setShopId(shopModel);
			shopModel.setOneselfTake(0);
			Intent intent = new Intent(context, SupermarketDetailActivity.class);
			intent.putExtra("food", food);
			intent.putExtra("position", position);
			intent.putExtra("SupermarketDetailActivity.FROM_STATUS", false);
			context.startActivity(intent);
		});

		viewSearch.setOnEditorActionListener(
                (textView, i, keyEvent) -> {
                    // Reacts to send, done or search editor actions, or to a hardware Enter
                    // key-down; keyEvent can be null for editor actions, so it is checked before
                    // its code is read.
                    if (i == EditorInfo.IME_ACTION_SEND || i == EditorInfo.IME_ACTION_DONE
                            || i == EditorInfo.IME_ACTION_SEARCH
                            || (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode()
                            && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                        // Hides the keyboard, then autoRefresh runs initData, which reads the
                        // trimmed search text.
                        KeyBoardUtils.closeKeybord(viewSearch, context);
                        //开始搜索
                        refreshViewFrame.autoRefresh();
                    }
                    // Returning false leaves the event unconsumed, so default editor handling
                    // still runs.
                    return false;
                });
	}

	/**
	 * 弹窗
	 */
	private void initPopWindow() {
		menuData1 = new ArrayList<>();
		// These labels are the same strings initData and loadMoreData compare to pick orderBy.
		String[] shopTypes = {"推荐", "最新", "最热"};
		for (int i = 0, length = shopTypes.length; i < length; i++) {
			Map<String, String> map = new HashMap<>();
			map.put("name", shopTypes[i]);
			menuData1.add(map);
		}

		menuData2 = new ArrayList<>();
		goodList = DictItemManager.getInstance().queryGoodsType();
		for (int i = 0, length = goodList.size(); i < length; i++) {
			Map<String, String> map = new HashMap<>();
			map.put("name", goodList.get(i).getDescription());
			menuData2.add(map);
		}

		menuAdapter1 = new SimpleAdapter(this, menuData1,
                R.layout.item_listview_popwin,
                new String[]{"name"}, new int[]{R.id.listview_popwind_tv});

		menuAdapter2 = new SimpleAdapter(this, menuData2,
                R.layout.item_listview_popwin,
                new String[]{"name"}, new int[]{R.id.listview_popwind_tv});

		View view = View.inflate(this, R.layout.popwin_supplier_list, null);
		// -1 is MATCH_PARENT for both size arguments; on Android 7.0 and later, showAsDropDown
		// resets the height before showing.
		popMenu = new PopupWindow(view, -1, -1);
		popMenu.setOutsideTouchable(true);
		// On older Android versions a popup needs a background drawable for outside touches to
		// dismiss it.
		popMenu.setBackgroundDrawable(new BitmapDrawable());
		popMenu.setFocusable(true);
		popMenu.setAnimationStyle(R.style.popwin_anim_style);
		// Any dismissal puts both filter labels back to their normal color, undoing the highlight
		// set when a menu opened.
		popMenu.setOnDismissListener(() -> {
            tvShopType.setTextColor(Color.parseColor("#5a5959"));
            tvGoodType.setTextColor(Color.parseColor("#5a5959"));
        });

		popListView=(ListView)view.findViewById(R.id.popwin_supplier_list_lv);
		// Tapping the area below the list closes the popup without changing a filter.
		view.findViewById(R.id.popwin_supplier_list_bottom).setOnClickListener(
	                v -> popMenu.dismiss());

		popListView.setOnItemClickListener((adapterView, itemView, i, l) -> {
		    popMenu.dismiss();
		    if (menuIndex == 0) { //排序类别
                currentShopType = menuData1.get(i).get("name");
                tvShopType.setText(currentShopType);
            } else if (menuIndex == 1) { //商品类型
                String desc = menuData2.get(i).get("name");
                // Matches by description, so with duplicate descriptions the first item wins; with
                // no match, currentGoodType keeps its previous value.
                for (int x = 0; x < goodList.size(); x++) {
                    if (desc.equals(goodList.get(x).getDescription())) {
                        currentGoodType = goodList.get(x);
                        break;
                    }
                }
                tvGoodType.setText(currentGoodType.getDescription());
            }
		    //刷新数据列表
		    refreshViewFrame.autoRefresh();
		});

	}


	/**
	 * On Android 7.0 and later the height is set to the screen height minus the anchor's bottom,
	 * so the full-size popup fills only the space below the anchor; for example, a 1920 px screen
	 * and an anchor bottom of 300 give 1620.
	 */
	public void showAsDropDown(PopupWindow mPopupWindow, View anchor, int x, int y) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			//适配 android 7.0
			Rect rect = new Rect();
			anchor.getGlobalVisibleRect(rect);
			int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
			mPopupWindow.setHeight(h);
			mPopupWindow.showAsDropDown(anchor, x, y);
		} else {
			mPopupWindow.showAsDropDown(anchor, x, y);
		}
	}

	private void initData() {
		// A reload always starts from the first page, so the load-more that follows asks for page
		// 1.
		pageNo = 0;
		String timestamp = "" + new Date().getTime();
		// The signature is the MD5 of the millisecond timestamp joined with a fixed salt, and it
		// is sent together with that same timestamp.
		String sign = Md5Code.createMd5Code(timestamp + "YOUR_SIGN_SALT");
		Map<String, Object> parameters = new HashMap<>();
		String orderBy = "";
		// An unknown label leaves orderBy as an empty string.
		if ("推荐".equals(currentShopType)) {
			orderBy = "top";
		} else if ("最新".equals(currentShopType)) {
			orderBy = "addTime";
		} else if ("最热".equals(currentShopType)) {
			orderBy = "sellQty";
		}
		String searchKey = viewSearch.getText().toString().trim();

		parameters.put("orderBy", orderBy);
		parameters.put("categoryFirst", (currentGoodType == null) ? 182L : currentGoodType.getId());
		parameters.put("pageSize", Constant.COMMON_PAGE_SIZE);
		parameters.put("startIndex", Constant.COMMON_PAGE_SIZE * pageNo);
		parameters.put("searchKey", searchKey);
		parameters.put("schoolId", schoolId);
		Logger.i("未加密参数：" + new Gson().toJson(parameters));
		// The JSON filter map is encrypted as one string, then every '%' in the result is replaced
		// with '-' before it goes in the query.
		String params = PasswordEncryptor.encrypt(new Gson().toJson(parameters)).replaceAll("%", "-");
		Logger.i("查询个人商品:http://203.0.113.10/zhxyomsserver/zhxyoms/sku/page/personalSku&sign=" + sign + "&timestamp=" + timestamp + "&params=" + params);
		OkHttpUtils.get().url("http://203.0.113.10/zhxyomsserver/zhxyoms/sku/page/personalSku")
				.addParams("sign", sign)
				.addParams("timestamp", timestamp)
				.addParams("params", params)
				.build()
				.execute(new Callback() {
					@Override
					public Object parseNetworkResponse(Response response, int i) throws Exception {
						// An empty body returns null, which onResponse takes as "no change" and
						// leaves the list as it is.
						String result = response.body().string().trim();
						Logger.i(result);
						if (!StringUtils.isNullOrEmpty(result)) {
							return new Gson().fromJson(result, new TypeToken<ReturnPageModel<OmsSku>>() {
							}.getType());
						}
						return null;
					}

					@Override
					public void onError(Call call, Exception e, int i) {
						// Stops both indicators; passing true keeps load-more available after a
						// failed reload.
						refreshViewFrame.refreshComplete();
						refreshViewFrame.loadMoreComplete(true);
						Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}

					@Override
					public void onResponse(Object response, int i) {
						ReturnPageModel<OmsSku> rl = (ReturnPageModel<OmsSku>) response;
						if (rl != null) {
							// Replaces the contents in place, so an empty first page clears the
							// grid.
							models.clear();
							if (rl.getPageData().size() > 0) {
								models.addAll(rl.getPageData());
							}
							adapter.notifyDataSetChanged();
						}
						// Runs even when the response is null, so the pull indicator never stays
						// stuck.
						refreshViewFrame.refreshComplete();
						refreshViewFrame.loadMoreComplete(true);

					}
				});
	}

	/**
	 * 加载更多数据
	 */
	private void loadMoreData() {
		// Raised before the request, so startIndex targets the next page, e.g. pageNo 2 becomes 3
		// and startIndex becomes 3 * COMMON_PAGE_SIZE.
		pageNo = pageNo + 1;
		String timestamp = "" + new Date().getTime();
		String sign = Md5Code.createMd5Code(timestamp + "YOUR_SIGN_SALT");
		Map<String, Object> parameters = new HashMap<>();
		String orderBy = "";
		if ("推荐".equals(currentShopType)) {
			orderBy = "top";
		} else if ("最新".equals(currentShopType)) {
			orderBy = "addTime";
		} else if ("最热".equals(currentShopType)) {
			orderBy = "sellQty";
		}
		String searchKey = viewSearch.getText().toString().trim();

		parameters.put("orderBy", orderBy);
		parameters.put("categoryFirst", (currentGoodType == null) ? 182L : currentGoodType.getId());
		parameters.put("pageSize", Constant.COMMON_PAGE_SIZE);
		parameters.put("startIndex", Constant.COMMON_PAGE_SIZE * pageNo);
		parameters.put("searchKey", searchKey);
		parameters.put("schoolId", schoolId);
		String params = PasswordEncryptor.encrypt(new Gson().toJson(parameters)).replaceAll("%", "-");
		Logger.i("查询个人商品:http://203.0.113.10/zhxyomsserver/zhxyoms/sku/page/personalSku&sign=" + sign + "&timestamp=" + timestamp + "&startIndex=" + Constant.COMMON_PAGE_SIZE * pageNo + "&pageSize=" + Constant.COMMON_PAGE_SIZE);
		OkHttpUtils.get().url("http://203.0.113.10/zhxyomsserver/zhxyoms/sku/page/personalSku")
				.addParams("sign", sign)
				.addParams("timestamp", timestamp)
				.addParams("params", params)
				.build()
				.execute(new Callback() {
					@Override
					public Object parseNetworkResponse(Response response, int i) throws Exception {
						String result = response.body().string().trim();
						if (!StringUtils.isNullOrEmpty(result)) {
							return new Gson().fromJson(result, new TypeToken<ReturnPageModel<OmsSku>>() {
							}.getType());
						}
						return null;
					}

					@Override
					public void onError(Call call, Exception e, int i) {
						// Rolls the page back so the next load-more asks for the same page again.
						pageNo = pageNo - 1;
						refreshViewFrame.refreshComplete();
						refreshViewFrame.loadMoreComplete(true);
						Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}

					@Override
					public void onResponse(Object response, int i) {
						ReturnPageModel<OmsSku> rl = (ReturnPageModel<OmsSku>) response;
						if (rl != null) {
							// A non-empty page is appended and load-more stays on; an empty page
							// or null result passes false, which signals there are no more pages.
							if (rl.getPageData().size() > 0) {
								models.addAll(rl.getPageData());
								adapter.notifyDataSetChanged();
								refreshViewFrame.loadMoreComplete(true);
							} else {
								refreshViewFrame.loadMoreComplete(false);
							}
						} else {
							refreshViewFrame.loadMoreComplete(false);
						}
					}
				});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (popMenu.isShowing()) {
			popMenu.dismiss();
		} else {
			finishThisPage();
		}
	}

	/**
	 * 隐藏键盘，结束页面
	 */
	private void finishThisPage() {
		// Hides the keyboard before finish so it does not stay open over the previous screen.
		KeyBoardUtils.closeKeybord(viewSearch, context);
		finish();
	}

}
