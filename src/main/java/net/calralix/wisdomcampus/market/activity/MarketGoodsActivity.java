/*
 * Shows one marketplace item handed in through the launching intent: a rotating picture banner, an
 * info row, a comment list that grows page by page from the server, and a bar of action buttons.
 * onCreate makes the status bar transparent, binds the views, reads the item and the current user,
 * and then builds the adapters and listeners. That order matters because the adapter and the
 * listeners read goodsModel. The shared models list holds the item row at index 0 and comment rows
 * after it, and RecyclerViewAdapter draws each row by its type. The favorite, cart, buy and chat
 * actions run only after a login check. Tapping comment photos opens a preview, and each comment's
 * menu opens a report dialog.
 */
package net.calralix.wisdomcampus.market.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.bumptech.glide.Glide;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.xyzlf.poplib.PopCommon;
import com.xyzlf.poplib.PopModel;
import com.youth.banner.Banner;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.ShareActivity;
import net.calralix.wisdomcampus.chatting.ChatActivity;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.BuyerCartSkuManager;
import net.calralix.wisdomcampus.daomanager.SafeRankDegreeManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.market.widget.AppBarStateChangeListener;
import net.calralix.wisdomcampus.model.Favorites;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.SafeRankDegree;
import net.calralix.wisdomcampus.model.SafeReport;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.market.BuyerCartSku;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.model.skill.OmsSkuComment;
import net.calralix.wisdomcampus.model.skill.OmsSkuCommentServer;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.GlideImageLoader;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.MathUtils;
import net.calralix.wisdomcampus.utils.ReportUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

public class MarketGoodsActivity extends AppCompatActivity implements BGANinePhotoLayout.Delegate {
    /**
     * Intent extra key. Its value must be a Serializable OmsSku; initParams reads it and the rest
     * of the page dereferences it.
     */
    public static final String GOODS_MODEL = "MarketShopActivity.GOODS_MODEL";

    /**
     * The activity and RecyclerViewAdapter share this list by reference. initData puts the item
     * row at index 0, loadMoreData appends comment rows, and showItemPop looks up rows by adapter
     * position.
     */
    private List<CommonModel> models = new ArrayList<>();

    /*部分控件*/
    private AppBarLayout appBar;
    private Banner shopBg;
    private Toolbar toolbar;
    private View fixStatusBar;
    private View titleBarBg;
    private ImageView back;
    private TextView toolbarTitle;
    private ImageView sc;
    private ImageView share;
    private PtrClassicFrameLayout refreshViewFrame;
    private RecyclerView recyclerView;
    private ImageView ivShoppingCart;
    private ImageView ivTalk;
    private TextView tvAddCart;//添加到购物车
    private TextView tvBuyNow;//立即购买

    /**
     * Wraps adapter and is the one set on the RecyclerView; the inner adapter binds the rows.
     */
    private RecyclerAdapterWithHF mAdapter;
    private RecyclerViewAdapter adapter;

    private Context context;
    private OmsSku goodsModel;
    private User user;


    /*网络参数*/
    private int pageNo = 0;
    /**
     * Field initializers run when the activity is constructed, before onCreate, so this lookup in
     * the local table happens once per page.
     */
    final SafeRankDegree degree = SafeRankDegreeManager.getInstance().queryByResourceName("OmsSku");
    /**
     * Threshold put into the comment query's "and_<_safeRank" filter. It is "10" when no OmsSku
     * record exists, otherwise the record's pass line as text, so only comments ranked below it
     * are requested.
     */
    final String passLine = degree == null ? "10" : "" + degree.getPassLine();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_goods);
        // On API 19 and above the window gets a translucent status bar so the banner can draw
        // under it.
        if (Build.VERSION.SDK_INT >= 19) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // On API 21 and above content is laid out behind a fully transparent status bar; the
        // fixStatusBar view fades in over it as the app bar collapses.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // initEvents reads both the bound views and goodsModel, so it must come after initViews
        // and initParams.
        initViews();
        initParams();
        initEvents();
    }

    /**
     * Each lookup must match an id in activity_market_goods; a missing id leaves the field null
     * for initEvents.
     */
    private void initViews() {
        appBar = (AppBarLayout) findViewById(R.id.app_bar);
        shopBg = (Banner) findViewById(R.id.shop_bg);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        fixStatusBar = findViewById(R.id.fix_status_bar);
        titleBarBg = findViewById(R.id.title_bar_bg);
        back = (ImageView) findViewById(R.id.back);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        sc = (ImageView) findViewById(R.id.sc);
        share = (ImageView) findViewById(R.id.share);
        refreshViewFrame = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        ivShoppingCart = (ImageView) findViewById(R.id.iv_shopping_cart);
        ivTalk = (ImageView) findViewById(R.id.iv_talk);
        tvAddCart = (TextView) findViewById(R.id.tv_add_cart);
        tvBuyNow = (TextView) findViewById(R.id.tv_buy_now);
    }

    private void initParams() {
        context = MarketGoodsActivity.this;
        // Taken when the page is created. The login callbacks below call
        // LoginCheck.getLoginedUser() again instead of reading this field.
        user = LoginCheck.getLoginedUser();
        // The item shown by the whole page; initEvents reads its name right away.
        goodsModel = (OmsSku) getIntent().getSerializableExtra(GOODS_MODEL);
    }

    private void initEvents() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The toolbar title starts out as the item name and becomes visible through the alpha fade
        // set up below.
        toolbarTitle.setText(goodsModel.getName());

        //初始化Banner
        shopBg.setImageLoader(new GlideImageLoader());
        shopBg.setBannerStyle(1);
        shopBg.setIndicatorGravity(6);
        // The banner images are the item's picture list, each shown for 3.5 seconds with autoplay;
        // start() comes after every setter so the configuration applies.
        shopBg.setImages(goodsModel.getPicList());
        shopBg.setDelayTime(3500);
        shopBg.isAutoPlay(true);
        shopBg.start();

        // Both adapters are built over the same models list, so rows added later show up after a
        // notify call.
        adapter = new RecyclerViewAdapter(context, models);
        mAdapter = new RecyclerAdapterWithHF(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(mAdapter);
        //初始化数据
        initData();

        // Pull-to-refresh is turned off because checkCanDoRefresh always returns false;
        // onRefreshBegin only closes the header if a refresh starts anyway.
        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshViewFrame.refreshComplete();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return false;
            }
        });

        // Comments arrive only through this load-more listener, and initData adds just the item
        // row, so the first page of comments also comes in through loadMoreData.
        refreshViewFrame.setLoadMoreEnable(true);
        refreshViewFrame.setAutoLoadMoreEnable(true);
        refreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                loadMoreData();
            }
        });

        // Only the scroll callback acts here. It turns the app bar offset into one alpha through
        // MathUtils.calAlpha and applies it to the title background, the status bar filler and the
        // title, so all three fade together.
        appBar.addOnOffsetChangedListener(new AppBarStateChangeListener() {

            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state, int verticalOffset) {
            }

            @Override
            public void onScrollListener(int verticalOffset) {
                float alpha = MathUtils.calAlpha(verticalOffset);
                titleBarBg.setAlpha(alpha);
                fixStatusBar.setAlpha(alpha);
                toolbarTitle.setAlpha(alpha);

            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Favorites the item after a login check, sending a Favorites record to the server as an
        // encrypted, signed GET request.
        sc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        //收藏
                        Favorites model = new Favorites();
                        // The entity type 329 is sent as is, and the item's sku is the entity key.
                        model.setUserId(LoginCheck.getLoginedUser().getServiceId());
                        model.setEntityType(329);
                        model.setEntityKey(goodsModel.getSku());
                        model.setName(goodsModel.getName());
                        model.setDescription(goodsModel.getDescription());
                        // Stores the first picture, or an empty string when the item has no
                        // pictures.
                        model.setPics(goodsModel.getPicList().size() > 0 ? goodsModel.getPicList().get(0) : "");

                        // The request carries a millisecond timestamp, the encrypted token, and an
                        // MD5 of timestamp, raw token and salt joined in that order; changing any
                        // part or the order changes the signature.
                        String timestamp = "" + System.currentTimeMillis(); //毫秒级时间戳
                        // Every "%" in the encrypted token is replaced with "-" before it is used
                        // as a query parameter; the params value below gets the same treatment.
                        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                        String salt = "SIGN_SALT_PLACEHOLDER";                       //盐
                        String str1 = timestamp + SessionManager.getInstance().getAccessToken() + salt;
                        String sign = Md5Code.createMd5Code(str1); //签名

                        String collectionParamsString = new Gson().toJson(model);
                        Logger.i("收藏url：http://203.0.113.1/wds-zhxy-appServer/zhxyapp/favorites/collection" + "===>params:" + collectionParamsString);
                        String paramsCrypto = PasswordEncryptor.encrypt(collectionParamsString).replaceAll("%", "-");
                        OkHttpUtils.get()
                                .url("http://203.0.113.1/wds-zhxy-appServer/zhxyapp/favorites/collection")
                                .addParams("sign", sign)
                                .addParams("accessToken", accessToken)
                                .addParams("timestamp", timestamp)
                                .addParams("params", paramsCrypto)
                                .build()
                                .execute(new Callback() {
                                    @Override
                                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                                        // Runs off the main thread: the trimmed body is read and
                                        // parsed into a ReturnModel for onResponse.
                                        String result = response.body().string().trim();
                                        Logger.i("收藏返回值" + result);
                                        ReturnModel info = new Gson().fromJson(result, ReturnModel.class);
                                        return info;
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        e.printStackTrace();
                                        Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onResponse(Object response, int id) {
                                        ReturnModel info = (ReturnModel) response;
                                        // A null result and a result with success false both give
                                        // the same failure toast as a network error.
                                        if (info == null || !info.success) {
                                            Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                    }
                });
            }
        });

        // Opens ShareActivity with share type 1 and the app's download text only; no item data
        // goes into the intent.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = context.getString(R.string.download_text);
                Intent intent = new Intent(context, ShareActivity.class);
                intent.putExtra("ShareActivity.SHARE_TYPE", 1);
                intent.putExtra("ShareActivity.SHARE_CONTENT", content);
                context.startActivity(intent);
            }
        });

        // The cart screen opens only after the login check passes.
        ivShoppingCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        Intent intent = new Intent(context, ShoppingCartActivity.class);
                        startActivity(intent);
                    }
                });
            }
        });

        ivTalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //聊天
                LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        // Chat opens only when the seller's service id differs from the logged-in
                        // user's. Otherwise a toast says you cannot message yourself.
                        if (!goodsModel.getUser().getServiceId().equals(LoginCheck.getLoginedUser().getServiceId())) {
                            Intent intent = new Intent(context, ChatActivity.class);
                            Bundle bundle = new Bundle();
                            // The seller's User goes into the bundle under "user_class", with
                            // targetId and targetName added as separate extras.
                            bundle.putSerializable("user_class", goodsModel.getUser());
                            intent.putExtra("targetId", goodsModel.getUser().getServiceId());
                            intent.putExtra("targetName", goodsModel.getUser().getAlias());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Toast.makeText(context, "不能给自己发送私信！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        // A saleStatus of 1 is treated as removed from sale and stops the action before any login
        // check; the buy-now handler has the same guard.
        tvAddCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //先判断商品是否已下架
                if (goodsModel.getSaleStatus() == 1) {
                    Toast.makeText(context, "商品已下架，无法购买！", Toast.LENGTH_SHORT).show();
                    return;
                }
                LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        // Users cannot add their own item: matching service ids end the callback
                        // with a toast.
                        if (LoginCheck.getLoginedUser().getServiceId().equals(goodsModel.getUser().getServiceId())) {
                            Toast.makeText(context, "无法购买自己的商品", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Builds a cart line from the item and its shop and saves it in the local
                        // cart store. Count and sum are not set here, unlike the buy-now path.
                        BuyerCartSku sku = new BuyerCartSku();
                        sku.setShopId(goodsModel.getShopId().getId());
                        sku.setUserId(LoginCheck.getLoginedUser().getServiceId());
                        sku.setShopName(goodsModel.getShopId().getName());
                        sku.setShopLogo(goodsModel.getShopId().getLogo());
                        sku.setLabels(goodsModel.getLabels());
                        sku.setSku(goodsModel.getSku());
                        sku.setSkuName(goodsModel.getName());
                        sku.setSkuPicPaths(goodsModel.getPicList().size() > 0 ? goodsModel.getPicList().get(0) : "");
                        // Unit prices are stored as text, produced by toString.
                        sku.setSaleUnitPrice(goodsModel.getSaleUnitPrice().toString());
                        BuyerCartSkuManager.getInstance().save(sku);
                        Toast.makeText(context, "添加成功！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        tvBuyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //先判断商品是否已下架
                if (goodsModel.getSaleStatus() == 1) {
                    Toast.makeText(context, "商品已下架，无法购买！", Toast.LENGTH_SHORT).show();
                    return;
                }

                LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {

                        if (LoginCheck.getLoginedUser().getServiceId().equals(goodsModel.getUser().getServiceId())) {
                            Toast.makeText(context, "无法购买自己的商品", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Buy-now skips the cart and passes a one-element list straight to the
                        // order screen. Count is fixed at 1, and sum comes from getTotal, the same
                        // value the info row shows as the remaining stock.
                        List<BuyerCartSku> params = new ArrayList<>();
                        BuyerCartSku sku = new BuyerCartSku();
                        sku.setUserId(LoginCheck.getLoginedUser().getServiceId());
                        sku.setShopId(goodsModel.getShopId().getId());
                        sku.setShopLogo(goodsModel.getShopId().getLogo());
                        sku.setShopName(goodsModel.getShopId().getName());
                        sku.setSku(goodsModel.getSku());
                        sku.setSkuName(goodsModel.getName());
                        sku.setLabels(goodsModel.getLabels());
                        sku.setSkuPicPaths(goodsModel.getPicList().size() > 0 ? goodsModel.getPicList().get(0) : "");
                        sku.setCount(1);
                        sku.setSum(goodsModel.getTotal());
                        sku.setSaleUnitPrice(goodsModel.getSaleUnitPrice().toString());
                        params.add(sku);


                        //进入结算界面
                        Intent intent = new Intent(context, ShoppingOrderActivity.class);
                        Bundle bundle = new Bundle();
                        // The ArrayList is passed as Serializable. The total price extra is just
                        // the unit price as a double, which matches the count of 1.
                        bundle.putSerializable("ShoppingOrderActivity.PARAMS_DATA", (Serializable) params);
                        intent.putExtras(bundle);
                        intent.putExtra("ShoppingOrderActivity.PARAMS_TOTAL_PRICE", goodsModel.getSaleUnitPrice().doubleValue());
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Fetches the next page of approved comments for this item and appends them as TYPE_COMMENT
     * rows. pageNo decides the offset and moves forward only when a page is not empty.
     */
    private void loadMoreData() {
        String timestamp = "" + (new Date()).getTime();
        String salt = "SIGN_SALT_PLACEHOLDER";                       //盐
        // This signature is the MD5 of timestamp plus salt only; no access token is involved.
        String str1 = timestamp + salt;
        String sign = Md5Code.createMd5Code(str1); //签名
        // Query template with a JSON filter of status 8, safeRank below PARAM1 and sku equal to
        // PARAM2, newest first. The placeholders are filled by plain text replacement: with
        // passLine "10" and sku A1 the filter reads "and_<_safeRank":10,"and_=_sku":A1.
        String requestMarketShopUrl = "http://203.0.113.1/zhxyomsserver/core/OmsSkuComment/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_sku\":PARAM2}/orderBy/{\"addTime\":\"desc\"}";
        String url = requestMarketShopUrl.replace("PARAM1", passLine).replace("PARAM2", goodsModel.getSku());
        Logger.i("获取商品评论 url:" + url);

        // startIndex is COMMON_PAGE_SIZE times pageNo, so with a page size of 10 and pageNo 2 the
        // request starts at 20.
        OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("startIndex", (Constant.COMMON_PAGE_SIZE * pageNo) + "")
                .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // Returns the page's comment list, or null when the body has no data or an
                        // empty page. IO errors are rethrown so onError handles them.
                        try {
                            String result = response.body().string().trim();
                            Logger.i("商品评论返回值：" + result);
                            OmsSkuCommentServer obj = new Gson().fromJson(result, OmsSkuCommentServer.class);
                            if (obj != null && obj.getPageData() != null && obj.getPageData().size() > 0) {
                                return obj.getPageData();
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            throw e;
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Passes true, the same value used after a good page, so a failed load
                        // leaves load-more open for another try.
                        refreshViewFrame.loadMoreComplete(true);
                        Toast.makeText(context, "加载评论失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        List<OmsSkuComment> list = (List<OmsSkuComment>) response;
                        if (list != null && list.size() > 0) {
                            // pageNo moves forward only here, so an empty or failed request asks
                            // for the same offset again.
                            pageNo++;
                            for (OmsSkuComment comment : list) {
                                CommonModel commonModel = new CommonModel();
                                commonModel.setType(CommonModel.TYPE_COMMENT);
                                commonModel.setComments(comment);
                                models.add(commonModel);
                            }
                            adapter.notifyDataSetChanged();
                            refreshViewFrame.loadMoreComplete(true);
                        } else {
                            // An empty or null page passes false, which marks the end of the
                            // comment list.
                            refreshViewFrame.loadMoreComplete(false);
                        }
                    }
                });
    }

    /**
     * Inserting at index 0 keeps the item row first. When it runs from initEvents the list is
     * still empty, so this is the first row.
     */
    private void initData() {
        CommonModel goods = new CommonModel();
        goods.setType(CommonModel.TYPE_CONTENT);
        goods.setGoods(goodsModel);
        models.add(0, goods);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * One list row. type says which field is filled: goods for TYPE_CONTENT, comments for
     * TYPE_COMMENT. No code here sets id.
     */
    class CommonModel {
        /**
         * These type values also serve as the RecyclerView view types returned by getItemViewType.
         */
        public static final int TYPE_CONTENT = 0;
        public static final int TYPE_COMMENT = 1;

        private int id;//唯一key值
        private int type;//类型
        private OmsSku goods;//商品信息
        private OmsSkuComment comments;//商品评论

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public OmsSku getGoods() {
            return goods;
        }

        public void setGoods(OmsSku goods) {
            this.goods = goods;
        }

        public OmsSkuComment getComments() {
            return comments;
        }

        public void setComments(OmsSkuComment comments) {
            this.comments = comments;
        }
    }

    /**
     * Binds the shared models list: the item row as InfoViewHolder, comment rows as
     * CommentViewHolder.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private List<CommonModel> models;

        public RecyclerViewAdapter(Context context, List<CommonModel> models) {
            this.context = context;
            this.models = models;
        }

        @Override
        public int getItemViewType(int position) {
            CommonModel model = models.get(position);
            int type = model.getType();
            switch (type) {
                case CommonModel.TYPE_CONTENT:
                    return CommonModel.TYPE_CONTENT;
                case CommonModel.TYPE_COMMENT:
                    return CommonModel.TYPE_COMMENT;
            }
            return super.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates the info layout for TYPE_CONTENT and the comment layout for TYPE_COMMENT.
            switch (viewType) {
                case CommonModel.TYPE_CONTENT:
                    View infoView = LayoutInflater.from(context).inflate(R.layout.item_market_goods_info, parent, false);
                    return new InfoViewHolder(infoView);
                case CommonModel.TYPE_COMMENT:
                    View commentView = LayoutInflater.from(context).inflate(R.layout.item_market_goods_comment, parent, false);
                    return new CommentViewHolder(commentView);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // Fills the item row: name, price, stock, description, notice, comment count and up to
            // three labels.
            if (holder instanceof InfoViewHolder) {
                final OmsSku goods = models.get(position).getGoods();
                InfoViewHolder infoViewHolder = (InfoViewHolder) holder;
                infoViewHolder.tvGoodsName.setText(goods.getName());

                //自定义价格显示
                TextParser parser = new TextParser();
                // The price is built from styled pieces: the sale price in red at size 14, "￥/份"
                // in red at 12, then the tag price in gray with a strikethrough. A sale price of
                // 9.9 and a tag price of 12 read "9.9￥/份    12￥" with "12￥" struck out.
                parser.append(goods.getSaleUnitPrice().toString(), 14, Color.RED);
                parser.append("￥/份    ", 12, Color.RED);
                parser.appendStrikethrough(goods.getTagUnitPrice() + "￥", 12, Color.GRAY, 1);
                parser.parse(infoViewHolder.tvGoodsPrice);

                infoViewHolder.tvGoodsSum.setText(String.format("剩余%s件", goods.getTotal()));
                infoViewHolder.tvGoodsInfo.setText(goods.getDescription());
                infoViewHolder.tvGoodsNotice.setText(goods.getNoticeItems());
                infoViewHolder.tvComment.setText(String.format("评论(%s)", goods.getCommentNum()));

                //初始化商品标签
                String labels = goods.getLabels();
                // Labels are separated by ";". Empty pieces are skipped, but the index still
                // counts them, so "a;;c" puts a in the first view and c in the third and leaves
                // the second untouched. Pieces after the third are ignored, and this loop only
                // ever makes views visible.
                String[] types = labels.split(";");
                for (int i = 0; i < types.length; i++) {

                    if (StringUtils.isNullOrEmpty(types[i])) {
                        continue;
                    }

                    if (i == 0) {
                        infoViewHolder.tvGoodsType1.setVisibility(View.VISIBLE);
                        infoViewHolder.tvGoodsType1.setText(types[i]);
                    } else if (i == 1) {
                        infoViewHolder.tvGoodsType2.setVisibility(View.VISIBLE);
                        infoViewHolder.tvGoodsType2.setText(types[i]);
                    } else if (i == 2) {
                        infoViewHolder.tvGoodsType3.setVisibility(View.VISIBLE);
                        infoViewHolder.tvGoodsType3.setText(types[i]);
                    }
                }
            }

            // Fills a comment row: avatar through Glide with a loading placeholder, alias, a
            // friendly time parsed from "yyyy-MM-dd HH:mm:ss", and the text.
            if (holder instanceof CommentViewHolder) {
                OmsSkuComment comment = models.get(position).getComments();
                //初始化头像
                Glide.with(context)
                        .load(comment.getUser().getPortrait())
                        .placeholder(R.mipmap.loading)
                        .into(((CommentViewHolder) holder).ivAvatar);

                ((CommentViewHolder) holder).tvUserName.setText(comment.getUser().getAlias());
                ((CommentViewHolder) holder).tvTime.setText(DateUtils.friendlyDate2(DateUtils.stringtoDate(comment.getAddTime(), "yyyy-MM-dd HH:mm:ss")));
                ((CommentViewHolder) holder).tvComment.setText(comment.getContent());

                //更多操作
                ((CommentViewHolder) holder).ivMore.setOnClickListener(new OnMultiClickListener() {
                    // The menu button keeps this row's position, and showItemPop uses it to find
                    // the comment in models.
                    @Override
                    public void onMultiClick(View v) {
                        showItemPop(v, position);
                    }
                });

                // The photo grid shows only when the comment has at least one picture. The
                // activity is its delegate, so taps go to onClickNinePhotoItem.
                if (comment.getPicList() != null && comment.getPicList().size() > 0) {
                    ((CommentViewHolder) holder).ninePhotoLayout.setVisibility(View.VISIBLE);
                    ((CommentViewHolder) holder).ninePhotoLayout.setDelegate(MarketGoodsActivity.this);
                    ((CommentViewHolder) holder).ninePhotoLayout.setData(comment.getPicList());
                } else {
                    ((CommentViewHolder) holder).ninePhotoLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return models.size();
        }

        /**
         * Holds the views of item_market_goods_comment; the grid is looked up under the
         * comment_photos id.
         */
        class CommentViewHolder extends RecyclerView.ViewHolder {
            ImageView ivAvatar;
            TextView tvUserName;
            TextView tvTime;
            ImageView ivMore;
            TextView tvComment;
            BGANinePhotoLayout ninePhotoLayout;

            public CommentViewHolder(View itemView) {
                super(itemView);
                ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
                tvUserName = (TextView) itemView.findViewById(R.id.tv_user_name);
                tvTime = (TextView) itemView.findViewById(R.id.tv_time);
                ivMore = (ImageView) itemView.findViewById(R.id.iv_more);
                tvComment = (TextView) itemView.findViewById(R.id.tv_comment);
                ninePhotoLayout = (BGANinePhotoLayout) itemView.findViewById(R.id.comment_photos);
            }
        }

        /**
         * Holds the views of item_market_goods_info, including the three label views that start
         * hidden until labels fill them.
         */
        class InfoViewHolder extends RecyclerView.ViewHolder {

            TextView tvGoodsName;
            TextView tvGoodsPrice;
            TextView tvGoodsType1;
            TextView tvGoodsType2;
            TextView tvGoodsType3;
            TextView tvGoodsSum;
            TextView tvGoodsInfo;
            TextView tvComment;
            TextView tvGoodsNotice;

            public InfoViewHolder(View itemView) {
                super(itemView);
                tvGoodsName = (TextView) itemView.findViewById(R.id.tv_goods_name);
                tvGoodsPrice = (TextView) itemView.findViewById(R.id.tv_goods_price);
                tvGoodsType1 = (TextView) itemView.findViewById(R.id.tv_goods_type1);
                tvGoodsType2 = (TextView) itemView.findViewById(R.id.tv_goods_type2);
                tvGoodsType3 = (TextView) itemView.findViewById(R.id.tv_goods_type3);
                tvGoodsSum = (TextView) itemView.findViewById(R.id.tv_goods_sum);
                tvGoodsInfo = (TextView) itemView.findViewById(R.id.tv_goods_info);
                tvGoodsNotice = (TextView) itemView.findViewById(R.id.tv_goods_notice);
                tvComment = (TextView) itemView.findViewById(R.id.tv_comment);
            }
        }
    }

    /*点击评论图片,必须实现的抽象方法*/
    private BGANinePhotoLayout mCurrentClickNpl;
    /**
     * Remembers which grid was tapped; photoPreviewWrapper reads the tapped item and its position
     * from it.
     */
    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
        mCurrentClickNpl = ninePhotoLayout;
        photoPreviewWrapper();
    }
    private void photoPreviewWrapper() {
        if (mCurrentClickNpl == null) {
            return;
        }

        // The preview gets a download folder, WisdomCampus/Download, under external storage.
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/Download");

        // A grid with one photo opens the preview on that photo alone. A larger grid passes the
        // whole list and the tapped position, and an empty grid opens nothing.
        if (mCurrentClickNpl.getItemCount() == 1) {
            startActivity(BGAPhotoPreviewActivity.newIntent(context, downloadDir, mCurrentClickNpl.getCurrentClickItem()));
        } else if (mCurrentClickNpl.getItemCount() > 1) {
            List<String> photos = mCurrentClickNpl.getData();
            startActivity(BGAPhotoPreviewActivity.newIntent(context, downloadDir, photos, mCurrentClickNpl.getCurrentClickItemPosition()));
        }
    }
    /*End*/

    private void showItemPop(View v, final int item) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);//获得点击控件的坐标
        // The popup sits 15dp from the left and just below the tapped button, at its top on screen
        // plus its height.
        int x = CustomTitlebar.dp2px(getApplicationContext(), 15);
        int y = location[1] + v.getHeight();//在控件的正下方显示

        // The menu has one entry, "举报", so position 0 in onItemClick is the report action.
        PopModel popModel = new PopModel();
        popModel.setItemDesc("举报");
        final List<PopModel> popModels = new ArrayList<>();
        popModels.add(popModel);

        new PopCommon(this, popModels, new PopCommon.OnPopCommonListener() {
            // Kept as a field so the reason list's click listener, created later, can dismiss the
            // dialog.
            public MaterialDialog alert;
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                switch (position) {
                    case 0:

                        final ArrayAdapter arrayAdapter = new ArrayAdapter<String>(
                                MarketGoodsActivity.this, android.R.layout.simple_list_item_1) {
                            // Each row reuses the platform's simple list item and only changes the
                            // text color.
                            public View getView(int position, View convertView, ViewGroup parent) {
                                TextView tv = (TextView) super.getView(position, convertView, parent);
                                tv.setTextColor(getResources().getColor(R.color.normal_font_color));
                                return tv;
                            }
                        };
                        // The report reason sent to the server is the text of the row chosen here.
                        arrayAdapter.add("泄露隐私");
                        arrayAdapter.add("人身攻击");
                        arrayAdapter.add("淫秽色情");
                        arrayAdapter.add("垃圾广告");
                        arrayAdapter.add("敏感信息");
                        arrayAdapter.add("其他");


                        ListView listView = new ListView(MarketGoodsActivity.this);
                        listView.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        float scale = getResources().getDisplayMetrics().density;
                        // Turns 8dp into pixels with rounding: at density 2.0, 8 × 2.0 + 0.5 =
                        // 16.5, which truncates to 16.
                        int padding = (int) (8 * scale + 0.5f);
                        listView.setPadding(0, padding, 0, padding);
                        listView.setDividerHeight(0);
                        listView.setAdapter(arrayAdapter);

                        alert = new MaterialDialog(MarketGoodsActivity.this)
                                .setTitle("选择举报原因")
                                .setContentView(listView)
                                .setCanceledOnTouchOutside(true);
                        alert.show();

                        // Picking a reason builds a SafeReport for the comment table and sends it
                        // through ReportUtils, then closes the dialog.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                //举报上传
                                SafeReport report = new SafeReport();
                                report.setAddTime(new Date());
                                report.setReason(arrayAdapter.getItem(position).toString().intern());
                                report.setResourceName("tb_omssku_comment");
                                // item is the adapter position captured in onBindViewHolder, so
                                // the report targets the comment in that row of models.
                                report.setResourceId("" + models.get(item).getComments().getId());
                                ReportUtils.report(MarketGoodsActivity.this, report);
                                alert.dismiss();
                            }
                        });
                        break;
                }

            }

            @Override
            public void onDismiss() {
            }
        }).showPop(v, x, y);
    }
}
