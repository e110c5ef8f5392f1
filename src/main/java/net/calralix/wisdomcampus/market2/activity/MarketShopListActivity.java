/*
 * Shows a paged, searchable list of shops and narrows it by an optional location passed in by the
 * caller, a shop type and a goods category. Both types come from dictionary lists, which also fill
 * a shared drop-down popup. A pull-to-refresh or auto-refresh runs initData, which reloads the
 * first page into models. An upward scroll runs loadMoreData, which appends the next page and
 * moves pageNo forward. Each request turns the current filters and search text into a JSON string,
 * encrypts it and sends it with a timestamp and an MD5 sign. The response is parsed with Gson as a
 * ReturnPageModel of ShopModel.
 */
package net.calralix.wisdomcampus.market2.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.market2.adapter.MarketShopListAdapter;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.ReturnPageModel;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.RecyclerViewNoBugLinearLayoutManager;

import okhttp3.Call;
import okhttp3.Response;

//商场店铺列表页

public class MarketShopListActivity extends BaseActivity {
    public static final int FROM_XNSJ = 0;
    public static final int FROM_ZBXD = 1;
    public static final int FROM_CYXD = 2;
    public static final int FROM_CS = 3;
    public static final int FROM_JYPX = 4;
    public final static int FROM_JX = 5;
    /**
     * Extra key for a string that becomes the initial shop-type label and is matched against
     * shop-type descriptions to preselect a type; initPopWindow calls equals on it, so it must be
     * present.
     */
    public static final String FROM_STATUS = "MarketShopListActivity.FROM_STATUS_STR";
    private String typeStr;

    /**
     * Extra keys whose string values are pasted unchanged into the province, city and county
     * fields of every request JSON.
     */
    public static final String SELECTED_PROVINCE = "MarketShopListActivity." + "SELECTED_PROVINCE";
    public static final String SELECTED_CITY = "MarketShopListActivity." + "SELECTED_CITY";
    public static final String SELECTED_COUNTY = "MarketShopListActivity." + "SELECTED_COUNTY";

    private Context context;
    private ImageView ivBack;

    private EditText viewSearch;//搜索

    private LinearLayout llShopType;
    private TextView tvShopType;
    private LinearLayout llGoodType;
    private TextView tvShopCategory;

    private PtrClassicFrameLayout refreshViewFrame;

    private RecyclerView recyclerView;
    private List<ShopModel> models = new ArrayList<>();
    private MarketShopListAdapter adapter;
    private RecyclerAdapterWithHF mAdapter;

    /**
     * Zero-based page counter; initData resets it to 0 and loadMoreData bumps it before building
     * startIndex.
     */
    private int pageNo = 0;

    private String selectProvince = "";
    private String selectCity = "";
    private String selectCounty = "";

    private PopupWindow popMenu;//商店分类 和 商品分类
    private ListView popListView;
    /**
     * The item click listener reads this to decide which list and which selection the clicked
     * position belongs to.
     */
    private int menuIndex = 0;//菜单选择的是哪项（ 0商店分类，1商品分类）
    private List<Map<String, String>> menuData1;   //商店分类
    private List<Map<String, String>> menuData2;//商品分类
    private SimpleAdapter menuAdapter1;
    private SimpleAdapter menuAdapter2;
    private String currentShopType;//当前选择的商店类型名字
    private String currentGoodType;//当前选择的商品类型名字

    private List<DictItem> shopTypeList = new ArrayList<>();//商店分类数据
    private List<DictItem> shopCategoryList = new ArrayList<>();//商品分类数据

    private DictItem selectedShopType;//当前选择的商店类型
    private DictItem selectedShopCategory;//当前选择的商品类型

    /**
     * Replaced in initParams with the market school id stored for the login and sent as schoolId
     * in every request.
     */
    int schoolId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_market_shop_list);

        // Order matters: initParams needs no views, but initEvents reads both the views found here
        // and the typeStr and dictionary lists loaded by initParams.
        initViews();
        initParams();
        initEvents();
    }

    private void initParams() {
        context = this;
        typeStr = getIntent().getStringExtra(FROM_STATUS);

        selectProvince = getIntent().getStringExtra(SELECTED_PROVINCE);
        selectCity = getIntent().getStringExtra(SELECTED_CITY);
        selectCounty = getIntent().getStringExtra(SELECTED_COUNTY);

        // Each dictionary list's order defines the popup row order, so a clicked row position
        // indexes straight back into these lists.
        shopTypeList = DictItemManager.getInstance().queryByCode("shopType");
        shopCategoryList = DictItemManager.getInstance().queryByCode("shopCategory");

        schoolId = LoginCheck.getMarketSelectedSchoolId(context);
    }


    private void initEvents() {
        initPopWindow();

        adapter = new MarketShopListAdapter(context, models);
        mAdapter = new RecyclerAdapterWithHF(adapter);
        recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(context));
        recyclerView.setAdapter(mAdapter);

        // The first load runs through the refresh frame rather than a direct initData call, so the
        // header animation shows; it is posted with a delay so it runs after setup finishes.
        refreshViewFrame.postDelayed(() -> refreshViewFrame.autoRefresh(), 150L);

        // Every refresh, whether pulled, posted at start, triggered by a menu choice or by a
        // search, lands here and reloads page 0.
        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {


            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                initData();
            }
        });

        refreshViewFrame.setLoadMoreEnable(true);
        refreshViewFrame.setAutoLoadMoreEnable(true);
        refreshViewFrame.setOnLoadMoreListener(() -> loadMoreData());

        // Back arrow behaves like the system back key: an open popup is closed first and only a
        // second press leaves the page.
        ivBack.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (popMenu.isShowing()){
                    popMenu.dismiss();
                }else {
                    finishThisPage();
                }
            }
        });

        llShopType.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The label is tinted while its menu is open; the popup's dismiss listener resets
                // both labels to the normal colour.
                tvShopType.setTextColor(Color.parseColor("#39ac69"));
                popListView.setAdapter(menuAdapter1);
                showAsDropDown(popMenu, llShopType, 0, 2);
                menuIndex = 0;
            }
        });

        llGoodType.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                tvShopCategory.setTextColor(Color.parseColor("#39ac69"));
                popListView.setAdapter(menuAdapter2);
                showAsDropDown(popMenu, llGoodType, 0, 2);
                menuIndex = 1;
            }
        });

        //搜索
        viewSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Accepts the send, done and search IME actions, or a hardware Enter key-down; the
            // event check is null-guarded because IME actions may arrive without a KeyEvent.
            if (actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {

                //软键盘消失
                KeyBoardUtils.closeKeybord(viewSearch, context);
                // A search reuses the refresh path, so the trimmed text is read inside initData
                // and paging restarts at page 0.
                refreshViewFrame.autoRefresh();
            }

            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            return false;
        });
    }

    /**
     * Must run after initParams because it dereferences typeStr and reads both dictionary lists.
     */
    private void initPopWindow() {
        tvShopType.setText(typeStr);
        // Preselects the shop type whose description equals the passed label; if several match the
        // last one wins, and if none match selectedShopType stays null and the request sends type
        // 0.
        int dictSize = shopTypeList.size();
        for (int i = 0; i < dictSize; i++) {
            if (typeStr.equals(shopTypeList.get(i).getDescription())) {
                selectedShopType = shopTypeList.get(i);
            }
        }

        //初始化弹出菜单数据
        menuData1 = new ArrayList<Map<String, String>>();
        // Each row map holds only the description under "name", the key the SimpleAdapters bind to
        // the row text view.
        int size1 = shopTypeList.size();
        for (int i = 0; i < size1; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", shopTypeList.get(i).getDescription());
            menuData1.add(map);
        }

        menuData2 = new ArrayList<Map<String, String>>();
        int size2 = shopCategoryList.size();
        for (int i = 0; i < size2; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", shopCategoryList.get(i).getDescription());
            menuData2.add(map);
        }


        //初始化Adapter
        menuAdapter1 = new SimpleAdapter(this, menuData1, R.layout.item_listview_popwin, new String[]{"name"}, new int[]{R.id.listview_popwind_tv});
        // The two adapters share one row layout, and the single popup list is pointed at whichever
        // one the clicked header needs.
        menuAdapter2 = new SimpleAdapter(this, menuData2, R.layout.item_listview_popwin, new String[]{"name"}, new int[]{R.id.listview_popwind_tv});

        View view = View.inflate(this, R.layout.popwin_supplier_list, null);
        // Created full-size, but showAsDropDown resets the height each time so the popup ends at
        // the screen bottom.
        popMenu = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popMenu.setOutsideTouchable(true);
        // A background drawable is set along with outside touch and focus so a touch outside the
        // popup or the back key can dismiss it.
        popMenu.setBackgroundDrawable(new BitmapDrawable());
        popMenu.setFocusable(true);
        popMenu.setAnimationStyle(R.style.popwin_anim_style);
        popMenu.setOnDismissListener(() -> {
            tvShopType.setTextColor(Color.parseColor("#5a5959"));
            tvShopCategory.setTextColor(Color.parseColor("#5a5959"));
        });

        popListView = (ListView) view.findViewById(R.id.popwin_supplier_list_lv);
        view.findViewById(R.id.popwin_supplier_list_bottom).setOnClickListener((v) -> popMenu.dismiss());

        // Closes the popup, stores the clicked entry for the active menu, updates that header
        // label and then refreshes with the new filter.
        popListView.setOnItemClickListener((parent, view1, position, id) -> {
            popMenu.dismiss();
            switch (menuIndex) {
                case 0:
                    currentShopType = menuData1.get(position).get("name");
                    // The position lines up with the dictionary list because menuData1 and
                    // menuData2 were built from those lists in the same order.
                    selectedShopType = shopTypeList.get(position);
                    tvShopType.setText(currentShopType);
                    break;
                case 1:
                    currentGoodType = menuData2.get(position).get("name");
                    selectedShopCategory = shopCategoryList.get(position);
                    tvShopCategory.setText(currentGoodType);
                    break;
            }
            refreshViewFrame.autoRefresh();
        });
    }

    //点击弹出菜单显示菜单在Activity中的位置
    public void showAsDropDown(PopupWindow pw, View parent, int xOff, int yOff) {
        // Height is screen height minus the anchor's bottom edge in window coordinates; for
        // example, 1920 px minus a bottom at 300 gives 1620 px, so the popup fills the space below
        // the header.
        Rect rect = new Rect();
        parent.getGlobalVisibleRect(rect);
        int height = parent.getResources().getDisplayMetrics().heightPixels
                - rect.bottom;
        pw.setHeight(height);
        pw.showAsDropDown(parent, xOff, yOff);
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        viewSearch = (EditText) findViewById(R.id.et_search);
        llShopType = (LinearLayout) findViewById(R.id.ll_shop_type);
        tvShopType = (TextView) findViewById(R.id.tv_shop_type);
        llGoodType = (LinearLayout) findViewById(R.id.ll_good_type);
        tvShopCategory = (TextView) findViewById(R.id.tv_good_type);
        refreshViewFrame = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    /**
     * Fetches the first page with the current filters and replaces the list contents, then ends
     * both the refresh and the load-more states.
     */
    private void initData() {
        pageNo = 0;
        // The sign is the MD5 of the millisecond timestamp string plus a fixed suffix, and the
        // same timestamp is sent so the two can be checked together.
        String signTime = new Date().getTime() + "";
        String sign = Md5Code.createMd5Code(signTime + "SIGN_SALT_PLACEHOLDER");

        // escape quotes and backslashes so the search text stays inside its JSON string
        String shopName = StringUtils.escapeJson(viewSearch.getText().toString().trim());

        // Unselected type or category is sent as 0, and startIndex uses the fixed start constant
        // because this always loads the first page.
        String params = "{\"province\":\"" + selectProvince
                + "\",\"city\":\"" + selectCity
                + "\",\"county\":\"" + selectCounty
                + "\",\"searchKey\":\"" + shopName
                + "\",\"category\":" + (selectedShopCategory == null ? 0 : selectedShopCategory.getId())
                + ",\"type\":" + (selectedShopType == null ? 0 : selectedShopType.getId())
                + ",\"schoolId\":" + schoolId
                + ",\"pageSize\":" + Constant.COMMON_PAGE_SIZE + ",\"startIndex\":" + Constant.COMMON_START_INDEX
                + "}";
        Logger.i("shop未加密params：" + params);
        // After encryption every percent sign is replaced with a dash, so the server receives the
        // encrypted text in that altered form.
        params = PasswordEncryptor.encrypt(params);
        params = params.replaceAll("%", "-");
        Logger.i("查询所有店铺 url：" + "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/page/getShopV3" + "?sign=" + sign + "&timestamp=" + signTime + "&params=" + params);

        OkHttpUtils.get().url("http://203.0.113.10/zhxyomsserver/zhxyoms/shop/page/getShopV3")
                .addParams("sign", sign).addParams("timestamp", signTime)
                .addParams("params", params)
                .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                Gson gson = new Gson();

                // Runs on the network callback thread; an empty body yields null, and onResponse
                // treats that the same as an empty page.
                String data = response.body().string().trim();
                Logger.json(data);
                if (!StringUtils.isNullOrEmpty(data)) {
                    Type type = new TypeToken<ReturnPageModel<ShopModel>>() {
                    }.getType();
                    return gson.fromJson(data, type);
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Both states are closed on failure so the header stops spinning and load-more is
                // re-enabled; pageNo is already 0, so nothing else needs rolling back.
                refreshViewFrame.refreshComplete();
                refreshViewFrame.loadMoreComplete(true);

                Toast.makeText(context, "服务器出小差了，请稍后再试！", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object response, int id) {
                ReturnPageModel<ShopModel> returnPageModel = (ReturnPageModel<ShopModel>) response;

                if (returnPageModel != null) {
                    // A non-empty page is copied into the existing models list in place; an empty
                    // or missing page is replaced by a new empty list.
                    if (returnPageModel.getPageData().size() > 0) {
                        if (models != null) {
                            models.clear();
                        }
                        models.addAll(returnPageModel.getPageData());
                    } else {
                        models = new ArrayList<>();
                    }
                } else {
                    models = new ArrayList<>();
                }
                // The adapter gets whichever list models now refers to, so it shows the fresh
                // results or an empty list.
                adapter.onDateChanged(models);//刷新列表

                refreshViewFrame.refreshComplete();
                refreshViewFrame.loadMoreComplete(true);//上拉加载
            }
        });
    }

    /**
     * Asks for the next page with the same filters and appends it to models; pageNo is raised
     * first so the offset points past the rows already shown.
     */
    private void loadMoreData() {
        pageNo++;
        String signTime = new Date().getTime() + "";
        String sign = Md5Code.createMd5Code(signTime + "SIGN_SALT_PLACEHOLDER");

        // escape quotes and backslashes so the search text stays inside its JSON string
        String shopName = StringUtils.escapeJson(viewSearch.getText().toString().trim());

        // startIndex is page size times pageNo; for example, with a page size of 10, the second
        // load-more call has pageNo 2 and asks from row 20.
        String params = "{\"province\":\"" + selectProvince
                + "\",\"city\":\"" + selectCity
                + "\",\"county\":\"" + selectCounty
                + "\",\"searchKey\":\"" + shopName
                + "\",\"category\":" + (selectedShopCategory == null ? 0 : selectedShopCategory.getId())
                + ",\"type\":" + (selectedShopType == null ? 0 : selectedShopType.getId())
                + ",\"schoolId\":" + schoolId
                + ",\"pageSize\":" + Constant.COMMON_PAGE_SIZE + ",\"startIndex\":" + Constant.COMMON_PAGE_SIZE * pageNo
                + "}";
        params = PasswordEncryptor.encrypt(params);
        params = params.replaceAll("%", "-");
        Logger.i("查询所有店铺 url：" + "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/page/getShopV3" + "?sign=" + sign + "&timestamp=" + signTime + "&params=" + params);

        OkHttpUtils.get().url("http://203.0.113.10/zhxyomsserver/zhxyoms/shop/page/getShopV3")
                .addParams("sign", sign).addParams("timestamp", signTime)
                .addParams("params", params)
                .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                Gson gson = new Gson();

                String data = response.body().string().trim();
                Logger.i(data);
                if (!StringUtils.isNullOrEmpty(data)) {
                    Type type = new TypeToken<ReturnPageModel<ShopModel>>() {
                    }.getType();
                    return gson.fromJson(data, type);
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Undoes the earlier increment so the next attempt asks for the same page again.
                pageNo--;
                refreshViewFrame.refreshComplete();
                refreshViewFrame.loadMoreComplete(true);

                Toast.makeText(context, "服务器出小差了，请稍后再试！", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object response, int id) {
                ReturnPageModel<ShopModel> returnPageModel = (ReturnPageModel<ShopModel>) response;

                // Only a non-empty page is appended; a null or empty result leaves models and
                // pageNo unchanged.
                if (returnPageModel != null && returnPageModel.getPageData().size() > 0) {
                    models.addAll(returnPageModel.getPageData());
                    adapter.onDateChanged(models);//刷新列表
                    refreshViewFrame.loadMoreComplete(true);
                } else {
                    // Passing false reports to the refresh frame that no further page is
                    // available, and it stays that way until a refresh reports true again.
                    refreshViewFrame.loadMoreComplete(false);
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Mirrors the back arrow: an open filter popup takes the first back press.
        if (popMenu.isShowing()) {
            popMenu.dismiss();
        } else {
            finishThisPage();
        }
    }

    private void finishThisPage() {
        // The soft keyboard is closed before finishing so it does not stay up over the previous
        // screen.
        KeyBoardUtils.closeKeybord(viewSearch, context);
        finish();
    }
}
