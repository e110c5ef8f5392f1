/*
 * Shows one shop's goods in a two-column grid under a collapsing banner, loads them page by page
 * from a search endpoint, and lets the user favourite or share the shop. onCreate builds the
 * views, reads the ShopModel passed in the launching Intent, then wires every listener in
 * initEvents. That order matters because initEvents reads both the views and shopModel. The goods
 * list models is shared by reference between the activity and its inner adapter, so the refresh
 * and load-more callbacks fill it and then only notify the adapter. pageNo tracks the last page
 * requested and sets the startIndex of each load-more request, and tapping a grid cell opens
 * MarketGoodsActivity with that item.
 */
package net.calralix.wisdomcampus.market.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.ShareActivity;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.market.widget.AppBarStateChangeListener;
import net.calralix.wisdomcampus.model.Favorites;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.ReturnPageModel;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.MathUtils;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 商店商品
 */
public class MarketShopActivity extends AppCompatActivity {
    //可传递的变量名
    public static final String SHOP_MODEL = "MarketShopActivity.SHOP_MODEL";
    private CoordinatorLayout scrollView;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private ImageView shopBg, sc, share;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private TextView toolbarTitle;
    private RecyclerViewAdapter adapter;
    /**
     * The same list object is handed to RecyclerViewAdapter, so clearing or appending here changes
     * what the grid shows once the adapter is notified. It starts empty, so getItemCount is 0
     * until the first page arrives.
     */
    private List<OmsSku> models = new ArrayList<>();
    private Context context;
    private PtrClassicFrameLayout refreshViewFrame;
    private RecyclerAdapterWithHF mAdapter;
    private ShopModel shopModel;
    /**
     * Zero-based index of the last page requested. Refresh resets it to 0, each load-more raises
     * it by one before building startIndex, and a failed load-more lowers it again.
     */
    private int pageNo = 0;
    private ImageView back;

    private AppBarLayout appBar;
    private RelativeLayout titleBar;
    private View titleBarBg, fixStatusBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_shop);
        // From KitKat the status bar is made translucent, and from Lollipop the layout extends
        // under it with a transparent bar, so the banner image shows behind the status bar.
        // fixStatusBar and titleBarBg are then faded in over it by the app bar listener in
        // initEvents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // initViews must run first and initParams before initEvents, because initEvents
        // dereferences the views, context and shopModel. shopModel is required, since initEvents
        // calls getName on it straight away.
        initViews();
        initParams();
        initEvents();
    }

    private void initParams() {
        context = this;
        // Expects a ShopModel stored as a Serializable extra under SHOP_MODEL by the screen that
        // starts this activity.
        shopModel = (ShopModel) getIntent().getSerializableExtra(SHOP_MODEL);
    }

    private void initEvents() {
        // The toolbar's own title is hidden, and toolbarTitle shows the shop name instead.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        toolbarTitle.setText(shopModel.getName());
        Glide.with(context).load(shopModel.getBannerImg()).into(shopBg);

        collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Clicks pass the bound position, which indexes into models to pick the item sent to
        // MarketGoodsActivity under the key MarketShopActivity.GOODS_MODEL.
        adapter = new RecyclerViewAdapter(context, models);
        adapter.setItemClickLinstener(new ItemClickListener() {
            @Override
            public void OnItemClickListener(View v, int position) {
                Intent intent = new Intent(context, MarketGoodsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("MarketShopActivity.GOODS_MODEL", (Serializable) models.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Wrapped in RecyclerAdapterWithHF so the pull-to-refresh frame can add its load-more
        // footer. The inner adapter is still the one notified when the data changes.
        mAdapter = new RecyclerAdapterWithHF(adapter);
        // Two columns, so each row holds two goods.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setAdapter(mAdapter);
        // The first page is loaded through autoRefresh, which calls onRefreshBegin. The Runnable
        // runs on the main thread after this method returns, so the PtrHandler set just below is
        // already registered when it fires.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshViewFrame.autoRefresh();
            }
        }, 150);
        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh restarts from the first page: the shared list is emptied and pageNo
                // returns to 0 before the request, so old items are not mixed with the new page.
                models.clear();
                pageNo = 0;
                // The path carries a search filter and a sort order. PARAM1 becomes the stored
                // safe-rank value from preferences (default "1.0") and PARAM2 becomes the shop id,
                // so the results are limited to this shop and filtered by that rank.
                String uri = "http://203.0.113.1/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":231,\"and_=_shopId.id\":PARAM2,\"and_=_saleStatus\":0}/orderBy/{\"top\":\"desc\",\"sellQty\":\"desc\",\"addTime\":\"desc\"}".replace("PARAM1", SharedPreferenceUtils.getString(context, "FILE_SAFE_RANK_DEGREE", "SmallMarket", "1.0")).replace("PARAM2", shopModel.getId() + "");
                String timeMillis = new Date().getTime() + "";
                // The sign is the MD5 of the current millisecond timestamp plus a fixed suffix.
                // sign and timestamp are sent as a pair built from the same timeMillis value.
                String sign = Md5Code.createMd5Code(timeMillis + "SIGN_SALT_PLACEHOLDER");
                Logger.i("查询店铺商品:" + uri + "&sign=" + sign + "&timestamp=" + timeMillis + "&startIndex=" + Constant.COMMON_START_INDEX + "&pageSize=" + Constant.COMMON_PAGE_SIZE);
                // The first page always starts at Constant.COMMON_START_INDEX rather than an
                // offset computed from pageNo.
                OkHttpUtils.get().url(uri)
                        .addParams("sign", sign)
                        .addParams("timestamp", timeMillis)
                        .addParams("startIndex", Constant.COMMON_START_INDEX + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build().execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        String strRes = response.body().string().trim();
                        if (!StringUtils.isNullOrEmpty(strRes)) {
                            ReturnPageModel<OmsSku> returnModel = new Gson().fromJson(strRes, new TypeToken<ReturnPageModel<OmsSku>>() {
                            }.getType());
                            return returnModel;
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        refreshViewFrame.refreshComplete();
                        refreshViewFrame.loadMoreComplete(true);
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object o, int i) {
                        ReturnPageModel<OmsSku> returnModel = (ReturnPageModel<OmsSku>) o;
                        // A null result or an empty page shows a no-data toast and leaves the list
                        // empty. Either way the frame is told the refresh is done and that more
                        // pages may follow.
                        if (returnModel != null && returnModel.getPageData().size() > 0) {
                            models.addAll(returnModel.getPageData());
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
                        }
                        refreshViewFrame.refreshComplete();
                        refreshViewFrame.loadMoreComplete(true);
                    }
                });
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returning false blocks the pull-down gesture, so a refresh only happens through
                // the autoRefresh call on start.
                return false;
            }
        });
        // Auto load-more asks for the next page once the grid is scrolled to the footer.
        refreshViewFrame.setLoadMoreEnable(true);
        refreshViewFrame.setAutoLoadMoreEnable(true);
        refreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Raised before the request so startIndex points at the next page. For example,
                // with a page size of 10 the second load-more has pageNo 2 and asks for startIndex
                // 20.
                pageNo++;
                String uri = "http://203.0.113.1/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":231,\"and_=_shopId.id\":PARAM2,\"and_=_saleStatus\":0}/orderBy/{\"top\":\"desc\",\"sellQty\":\"desc\",\"addTime\":\"desc\"}".replace("PARAM1", SharedPreferenceUtils.getString(context, "FILE_SAFE_RANK_DEGREE", "SmallMarket", "1.0")).replace("PARAM2", shopModel.getId() + "");
                String timeMillis = new Date().getTime() + "";
                String sign = Md5Code.createMd5Code(timeMillis + "SIGN_SALT_PLACEHOLDER");
                Logger.i("查询店铺更多商品：" + uri + "?sign=" + sign + "&timestamp=" + timeMillis + "startIndex=" + Constant.COMMON_PAGE_SIZE * pageNo + "&pageSize=" + Constant.COMMON_PAGE_SIZE);
                OkHttpUtils.get().url(uri)
                        .addParams("sign", sign)
                        .addParams("timestamp", timeMillis)
                        .addParams("startIndex", Constant.COMMON_PAGE_SIZE * pageNo + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build().execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        String strRes = response.body().string().trim();
                        Logger.json(strRes);
                        if (!StringUtils.isNullOrEmpty(strRes)) {
                            ReturnPageModel<OmsSku> returnModel = new Gson().fromJson(strRes, new TypeToken<ReturnPageModel<OmsSku>>() {
                            }.getType());
                            return returnModel;
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        refreshViewFrame.refreshComplete();
                        refreshViewFrame.loadMoreComplete(true);
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        // Undoes the increment, so a later load-more asks for the same page again
                        // instead of skipping it.
                        pageNo--;
                    }

                    @Override
                    public void onResponse(Object o, int i) {
                        ReturnPageModel<OmsSku> returnModel = (ReturnPageModel<OmsSku>) o;
                        // There are three outcomes. Items are appended and more pages stay
                        // allowed; an empty page passes false to mark that no further pages
                        // follow; or a null result from an empty body steps pageNo back and allows
                        // another try.
                        if (returnModel != null) {
                            if (returnModel.getPageData().size() > 0) {
                                models.addAll(returnModel.getPageData());
                                adapter.notifyDataSetChanged();
                                refreshViewFrame.loadMoreComplete(true);
                            } else {
                                refreshViewFrame.loadMoreComplete(false);
                            }
                        } else {
                            pageNo--;
                            refreshViewFrame.loadMoreComplete(true);
                        }
                    }
                });
            }
        });
        // Only the scroll offset is used; the collapsed/expanded state callback is left empty.
        appBar.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state, int offset) {
            }

            @Override
            public void onScrollListener(int absOffset) {
                // The title bar background and the status bar filler share one alpha, derived by
                // MathUtils.calAlpha from the absolute app bar offset, so both fade together as
                // the banner scrolls away.
                float alpha = MathUtils.calAlpha(absOffset);
                titleBarBg.setAlpha(alpha);
                fixStatusBar.setAlpha(alpha);
            }
        });
        sc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The favourite request is built only inside the callback, and it takes the
                // logged-in user's service id as the favourite's owner.
                LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        Favorites favorites = new Favorites();
                        favorites.setUserId(LoginCheck.getLoginedUser().getServiceId());
                        // Entity type 330, with the shop id as the entity key, identifies what is
                        // being favourited. The name, description and logo are copied from
                        // shopModel.
                        favorites.setEntityType(330);
                        favorites.setEntityKey(shopModel.getId() + "");
                        favorites.setName(shopModel.getName());
                        favorites.setDescription(shopModel.getDescription());
                        favorites.setPics(shopModel.getLogo());
                        //组装收藏model
                        String timeMillis = System.currentTimeMillis() + "";
                        // The access token is sent encrypted, with every '%' replaced by '-'. The
                        // sign is the MD5 of the timestamp, the plain access token and a fixed
                        // suffix, so both token forms come from the same SessionManager value.
                        String md = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                        String sign = Md5Code.createMd5Code(timeMillis + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
                        String paramsObject = new Gson().toJson(favorites);
                        Logger.i("收藏url：http://203.0.113.1/wds-zhxy-appServer/zhxyapp/favorites/collection ===>params:" + paramsObject);
                        // The favourite is serialised to JSON, then encrypted and given the same
                        // '%' to '-' replacement before going into the params query value.
                        String params = PasswordEncryptor.encrypt(paramsObject).replaceAll("%", "-");
                        OkHttpUtils.get().url("http://203.0.113.1/wds-zhxy-appServer/zhxyapp/favorites/collection")
                                .addParams("sign", sign)
                                .addParams("accessToken", md)
                                .addParams("timestamp", timeMillis)
                                .addParams("params", params)
                                .build().execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int i) throws Exception {
                                String strRes = response.body().string().trim();
                                Logger.i("收藏返回值" + strRes);
                                // Unlike the goods calls, the body is parsed without an emptiness
                                // check. A body that Gson reads as empty gives null, which
                                // onResponse reports as a failure.
                                return new Gson().fromJson(strRes, ReturnModel.class);

                            }

                            @Override
                            public void onError(Call call, Exception e, int i) {
                                e.printStackTrace();
                                Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(Object o, int i) {
                                ReturnModel returnModel = (ReturnModel) o;
                                // Success is shown only when the parsed model exists and its
                                // success flag is set.
                                if (returnModel != null && returnModel.success) {
                                    Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });

            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the app's download_text string with share type 1 rather than any detail
                // of this shop.
                String msgText = context.getString(R.string.download_text);
                Intent intent = new Intent(context, ShareActivity.class);
                intent.putExtra("ShareActivity.SHARE_TYPE", 1);
                intent.putExtra("ShareActivity.SHARE_CONTENT", msgText);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Looks up the views from activity_market_shop before any listener is attached. Each cast must
     * match the widget type declared in that layout.
     */
    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        scrollView = (CoordinatorLayout) findViewById(R.id.scroll_view);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        shopBg = (ImageView) findViewById(R.id.shop_bg);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        refreshViewFrame = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        appBar = (AppBarLayout) findViewById(R.id.app_bar);
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        back = (ImageView) findViewById(R.id.back);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        sc = (ImageView) findViewById(R.id.sc);
        share = (ImageView) findViewById(R.id.share);
        fixStatusBar = findViewById(R.id.fix_status_bar);
        titleBarBg = findViewById(R.id.title_bar_bg);
    }

    /**
     * Binds each OmsSku in the shared models list to a grid cell. It holds no copy of the data, so
     * its count follows the activity's list.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private List<OmsSku> models;
        private ItemClickListener itemClickListener;

        /**
         * Must be set before cells are bound, since onBindViewHolder attaches a click handler only
         * when a listener exists.
         */
        public void setItemClickLinstener(ItemClickListener listener) {
            itemClickListener = listener;
        }

        public RecyclerViewAdapter(Context context, List<OmsSku> models) {
            this.context = context;
            this.models = models;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_market_goods_grid, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ViewHolder) {
                OmsSku goods = models.get(position);
                ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.name.setText(goods.getName());
                // Only the first picture is shown, so each item needs at least one entry in its
                // picture list.
                Glide.with(context).load(goods.getPicList().get(0)).into(viewHolder.pic);
                TextParser textParser = new TextParser();
                // The price text is built in one TextView: the sale price in red at size 14, the
                // per-portion unit text in red at 12, then the tag price struck through in gray at
                // 12.
                textParser.append(goods.getSaleUnitPrice().toString(), 14, Color.RED);
                textParser.append("￥/份    ", 12, Color.RED);
                textParser.appendStrikethrough(goods.getTagUnitPrice().toString() + "￥", 12, Color.GRAY, 1);
                textParser.parse(viewHolder.price);
                // Labels are split on ';', and up to three non-empty ones fill tvType1 to tvType3
                // by position. For example, "a;;b" shows a and b in the first and third slots and
                // hides the second, and a fourth label is ignored. All three are hidden first
                // because recycled holders may still show a previous item's labels.
                String lableType[] = goods.getLabels().split(";");
                viewHolder.tvType1.setVisibility(View.GONE);
                viewHolder.tvType2.setVisibility(View.GONE);
                viewHolder.tvType3.setVisibility(View.GONE);
                for (int i = 0;i< lableType.length;i++){
                    if (!StringUtils.isNullOrEmpty(lableType[i])){
                        if (i == 0){
                            viewHolder.tvType1.setVisibility(View.VISIBLE);
                            viewHolder.tvType1.setText(lableType[i]);
                        }else if (i == 1){
                            viewHolder.tvType2.setVisibility(View.VISIBLE);
                            viewHolder.tvType2.setText(lableType[i]);
                        }else if (i == 2){
                            viewHolder.tvType3.setVisibility(View.VISIBLE);
                            viewHolder.tvType3.setText(lableType[i]);
                        }
                    }
                }
                viewHolder.sellCount.setText("已售" + goods.getSellQty() + "件");
                if (itemClickListener != null) {
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is captured at bind time, so the click reports the index
                            // this cell had when it was last bound.
                            itemClickListener.OnItemClickListener(v, position);
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            return models.size();
        }

        /**
         * Caches the cell's views once per inflated layout, so binding does not search the view
         * tree again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView name, price, sellCount, tvType1, tvType2, tvType3;
            ImageView pic;

            public ViewHolder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.name);
                pic = (ImageView) itemView.findViewById(R.id.pic);
                price = (TextView) itemView.findViewById(R.id.price);
                tvType1 = (TextView) itemView.findViewById(R.id.tv_type1);
                tvType2 = (TextView) itemView.findViewById(R.id.tv_type2);
                tvType3 = (TextView) itemView.findViewById(R.id.tv_type3);
                sellCount = (TextView) itemView.findViewById(R.id.sell_count);
            }
        }

    }

    /**
     * Callback from the adapter to the activity, carrying the clicked view and its list position.
     */
    interface ItemClickListener {
        public void OnItemClickListener(View v, int i);
    }
}
