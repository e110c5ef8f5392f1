/*
 * Shows one shop's storefront: a header with shop info and coupons, a two-tab pager of goods and
 * shop details, and a bottom-sheet cart that leads on to the settlement or appointment screens.
 * The ShopModel from the launching intent feeds every part. Cart changes arrive through the
 * AddWidget add and subtract callbacks, the registered broadcasts and EventBus events. They all
 * end in dealCar or dealCart, which rebuild the counts, the per-type badges and the total price
 * from the cart adapter's list, with dealCar then persisting it through BuyerCartSkuManager. The
 * cart list and shop id are handed to the App object on pause, and the receiver and EventBus
 * registration are released on destroy.
 */
package net.calralix.wisdomcampus.supermarket.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.florent37.viewanimator.ViewAnimator;
import com.github.javiersantos.bottomdialogs.BottomDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.ShareActivity;
import net.calralix.wisdomcampus.application.App;
import net.calralix.wisdomcampus.coupons.adapter.CouponAdapter;
import net.calralix.wisdomcampus.coupons.model.Coupon;
import net.calralix.wisdomcampus.coupons.model.ShopCouponModel;
import net.calralix.wisdomcampus.coupons.model.TempShopCouponModel;
import net.calralix.wisdomcampus.daomanager.BuyerCartSkuManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.market2.activity.CartAppointmentActivity;
import net.calralix.wisdomcampus.market2.activity.CartSettlementActivity;
import net.calralix.wisdomcampus.market2.model.CartShopModel;
import net.calralix.wisdomcampus.model.Favorites;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.CartSkuEvent;
import net.calralix.wisdomcampus.model.event.LoginEvent;
import net.calralix.wisdomcampus.model.event.MarketOmsSkuListEvent;
import net.calralix.wisdomcampus.model.market.BuyerCartSku;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.supermarket.adapter.CarAdapter;
import net.calralix.wisdomcampus.supermarket.bean.ShopFeedback;
import net.calralix.wisdomcampus.supermarket.behavior.AppBarBehavior;
import net.calralix.wisdomcampus.supermarket.fragment.FirstFragment;
import net.calralix.wisdomcampus.supermarket.fragment.SecondFragment;
import net.calralix.wisdomcampus.supermarket.utils.ViewUtils;
import net.calralix.wisdomcampus.supermarket.view.AddWidget;
import net.calralix.wisdomcampus.supermarket.view.ShopCarView;
import net.calralix.wisdomcampus.supermarket.view.ShopInfoContainer;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SupermarketActivity extends BaseSupermarketActivity implements AddWidget.OnAddClick {

    /**
     * Intent extra key for the Serializable ShopModel. initParams reads it, and almost every
     * method dereferences shopModel, so the launching intent has to supply it.
     */
    public final static String SHOP_MODEL = "SupermarketActivity.SHOP_MODEL";
    /**
     * Boolean intent extra that defaults to false. When it is true, initEvents opens the cart
     * sheet 500 ms after setup.
     */
    public final static String SHOW_CART_VIEW = "SupermarketActivity.SHOW_CART_VIEW";
    //广播action
    public static final String CAR_ACTION = "handleCar";
    /**
     * CAR_ACTION and CLEARCAR_ACTION are the only two actions on the filter in initEvents. A
     * CAR_ACTION intent carries a "foodbean" OmsSku and an optional "position" index into the
     * goods list.
     */
    public static final String CLEARCAR_ACTION = "clearCar";

    Context context;
    /**
     * Created in initViewpager and returned as page 0 of the pager. dealCar, clearCar, the
     * receiver and the search button all reach its food and type adapters, so it has to exist
     * before any cart change is handled.
     */
    FirstFragment firstFragment;
    private boolean showCartView = false;

    private CoordinatorLayout rootview;

    /**
     * The adapter's data list is the in-memory cart. Badges, totals, the stored copy and the list
     * handed to App on pause are all rebuilt from it.
     */
    public CarAdapter carAdapter;
    public BottomSheetBehavior behavior;
    private ShopCarView shopCarView;
    private Toolbar toolbar;
    private ShopInfoContainer shopInfoContainer;
    public View scroll_container;
    ShopModel shopModel;

    private ImageView ivShare;
    private ImageView ivCollection;
    private ImageView ivSearch;

    private TextView tvDescription;
    private TextView tvScope;

    /**
     * 查询优惠券相关
     */
    private ImageView shopCoupon;
    /**
     * Read in initParams and read again in saveCart, onMarketOmsSkuListEvent and onLoginEvent. It
     * is null while nobody is logged in.
     */
    private User user;
    private CouponAdapter adapter;
    /**
     * Coupons that can still be claimed. loadCouponFromServer replaces it with the server's list,
     * and receiveCoupon removes each coupon that was claimed and resets the adapter with the
     * remaining list.
     */
    private List<Coupon> showCouponList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy. The three @Subscribe methods below receive
        // events only between these two calls.
        EventBus.getDefault().register(this);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // initEvents needs both the views found by initViews and the shopModel and user read by
        // initParams, so it has to run last.
        initViews();
        initParams();
        initEvents();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_supermarket;
    }

    private void initViews() {
        rootview = findViewById(R.id.rootview);
        toolbar = findViewById(R.id.toolbar);
        scroll_container = findViewById(R.id.scroll_container);
        shopInfoContainer = findViewById(R.id.shopcontainer);
        ivShare = findViewById(R.id.iv_share);
        ivCollection = findViewById(R.id.iv_collection);
        ivSearch = findViewById(R.id.iv_search);

        tvDescription = findViewById(R.id.tv_description);
        tvScope = findViewById(R.id.tv_scope);
    }

    private void initParams() {
        context = this;
        // getSerializableExtra returns null when the extra is missing, and the later dereferences
        // of shopModel then fail.
        shopModel = (ShopModel) getIntent().getSerializableExtra(SHOP_MODEL);
        showCartView = getIntent().getBooleanExtra(SHOW_CART_VIEW,false);
        user = LoginCheck.getLoginedUser();
    }

    private void initEvents() {

        IntentFilter filter = new IntentFilter(CAR_ACTION);
        filter.addAction(CLEARCAR_ACTION);
        // Unregistered in onDestroy. From here on, the receiver can change the cart whenever
        // either action is broadcast.
        registerReceiver(broadcastReceiver, filter);

        initToolBar();
        // initShopContainer also starts the coupon request through loadCoupon. initViewpager
        // creates firstFragment. initShopCar creates carAdapter, behavior and shopCarView, which
        // dealCar needs.
        initShopContainer();
        initViewpager();
        initShopCar();
        // Sends a visit record for this shop to the server and ignores the reply.
        feedback();

        // The Handler is created on the main thread, so the lambda runs there after 500 ms. The
        // cart opens only when SHOW_CART_VIEW was true and shopCarView has been found.
        new Handler().postDelayed(() -> {
            if (showCartView && shopCarView != null){
                shopCarView.showCartView();
            }
        }, 500);

    }

    private void initShopContainer() {

        // All header views live inside shopInfoContainer, so they are looked up through it rather
        // than through the activity.
        TextView shopName = shopInfoContainer.findViewById(R.id.tv_shop_name);
        TextView shopSummary = shopInfoContainer.findViewById(R.id.tv_shop_summary);
        TextView shopType = shopInfoContainer.findViewById(R.id.tv_shop_type);
        TextView shopSend = shopInfoContainer.findViewById(R.id.tv_shop_send);
        // shopCoupon is kept as a field because loadCoupon attaches its click listener, and the
        // coupon response shows or hides it.
        shopCoupon = shopInfoContainer.findViewById(R.id.tv_shop_coupon);
        SimpleDraweeView ivShopBg = shopInfoContainer.findViewById(R.id.iv_shop_bg);
        SimpleDraweeView ivShopIcon = shopInfoContainer.findViewById(R.id.iv_shop_icon);

        shopName.setText(shopModel.getName());
        shopSummary.setText(shopModel.getLabels());
        // The banner image becomes a blurred background, and the logo is loaded into a 40 by 40
        // icon.
        ViewUtils.getBlurFresco(context, ivShopBg, shopModel.getBannerImg());
        ViewUtils.getFrescoController(context, ivShopIcon, shopModel.getLogo(), 40, 40);

        tvDescription.setText(String.format("店铺简介：%s",shopModel.getDescription()));
        tvScope.setText(String.format("经营范围：%s",shopModel.getScopeBusiness()));

        // This must come after shopCoupon is assigned above, because loadCoupon sets a listener on
        // it right away.
        loadCoupon();

        // A carriage type of exactly 381 shows the "平台配送" label, and every other value shows
        // "商家配送". Both branches make the view visible.
        if (shopModel.getCarriageType() == 381) {
            shopSend.setVisibility(View.VISIBLE);
            shopSend.setText("平台配送");
        } else {
            shopSend.setVisibility(View.VISIBLE);
            shopSend.setText("商家配送");
        }

    }

    private void initToolBar() {

        toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.back_white_64));
        // The toolbar's back arrow closes this screen without any other cleanup.
        toolbar.setNavigationOnClickListener(v -> SupermarketActivity.this.finish());

        //分享
        ivShare.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                String shareContentText = context.getString(R.string.download_text);
                Intent intent = new Intent(context, ShareActivity.class);
                intent.putExtra("ShareActivity.SHARE_TYPE", 1);
                intent.putExtra("ShareActivity.SHARE_CONTENT", shareContentText);
                context.startActivity(intent);
            }
        });

        //收藏
        ivCollection.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {

                // Runs only after the login check passes. It builds a Favorites record with entity
                // type 330, the shop id as a string key, and the shop's name, description and
                // logo.
                LoginCheck.checkLogin(context, () -> {
                    Favorites favorites = new Favorites();
                    User loginedUser = LoginCheck.getLoginedUser();
                    // The user can still be null here, in which case the record is sent with a
                    // null user id.
                    String serviceId = loginedUser != null ? loginedUser.getServiceId() : null;
                    favorites.setUserId(serviceId);
                    favorites.setEntityType(330);
                    favorites.setEntityKey("" + shopModel.getId());
                    favorites.setName(shopModel.getName());
                    favorites.setDescription(shopModel.getDescription());
                    favorites.setPics(shopModel.getLogo());

                    String timestamp = ("" + System.currentTimeMillis());
                    // The access token is sent encrypted, with each '%' in the result turned into
                    // '-'. The encrypted params below get the same treatment.
                    String token = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                    // The sign is the MD5 of the timestamp, the raw access token and a fixed
                    // suffix joined in that order. The same timestamp string is sent alongside, so
                    // both values come from one moment.
                    String code = timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER";
                    String sign = Md5Code.createMd5Code(code);

                    Gson gson = new Gson();
                    String params = gson.toJson(favorites);
                    Logger.i("收藏url：http://203.0.113.10/zhxy-appServer/zhxyapp/favorites/collection" + " ===>params:" + params);
                    params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
                    String url = "http://203.0.113.10/zhxy-appServer/zhxyapp/favorites/collection";
                    // A GET request carrying all four values as query parameters. The callback
                    // parses the body on the network side and posts the result to onResponse.
                    OkHttpUtils.get()//
                            .url(url)
                            .addParams("sign", sign)
                            .addParams("accessToken", token)
                            .addParams("timestamp", timestamp)
                            .addParams("params", params)
                            .build()//
                            .execute(new Callback() {
                                @Override
                                public ReturnModel parseNetworkResponse(Response response, int id) throws Exception {
                                    // An absent body yields a null string. Gson returns null for
                                    // it, so onResponse gets a null model and shows the failure
                                    // toast.
                                    String strResult = response.body() != null ? response.body().string().trim() : null;
                                    Logger.i("收藏返回值" + strResult);
                                    Gson gson = new Gson();
                                    ReturnModel r = gson.fromJson(strResult, ReturnModel.class);
                                    return r;
                                }


                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    e.printStackTrace();
                                    Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onResponse(Object response, int id) {
                                    ReturnModel model = (ReturnModel) response;
                                    // Success needs both a parsed model and a true success flag.
                                    // Every other outcome shows the same failure toast as onError.
                                    if (model != null && model.success) {
                                        Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                });


            }
        });

        //查询
        ivSearch.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {

                // Search needs a login. It passes the shop and the current goods list from the
                // first fragment's food adapter, so firstFragment must already exist.
                LoginCheck.checkLogin(context, () -> {
                    Intent intent = new Intent(context, SupermarketSearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("SupermarketSearchActivity.SHOP_MODEL", shopModel);
                    bundle.putSerializable("SupermarketSearchActivity.SKU_LIST", (Serializable) firstFragment.getFoodAdapter().getData());
                    intent.putExtras(bundle);
                    startActivity(intent);
                });

            }
        });

    }

    private void initShopCar() {

        // The cart container acts as a bottom sheet. shopCarView receives its behavior and the
        // dimming view so it can open and close the sheet itself.
        behavior = BottomSheetBehavior.from(findViewById(R.id.car_container));
        shopCarView = findViewById(R.id.car_mainfl);
        View blackview = findViewById(R.id.blackview);
        shopCarView.setBehavior(behavior, blackview);
        RecyclerView recyclerView = findViewById(R.id.car_recyclerview);

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);//去掉item动画
        // The cart starts empty. It is filled later by dealCar or by the cached restore in
        // onMarketOmsSkuListEvent.
        carAdapter = new CarAdapter(new ArrayList<>(), SupermarketActivity.this);
        carAdapter.bindToRecyclerView(recyclerView);

        // The shop's lowest carriage price is given to the cart view as its order threshold. The
        // same value is passed into every BuyerCartSku conversion below.
        shopCarView.setLimitPrice(shopModel.getCarriageLowestPrice(),context);

        // The order model selects the buttons: 0 shows both appointment and submit, 1 only
        // appointment, 2 only submit, and any other value neither.
        if (shopModel.getOrderModel() == 0){
            shopCarView.showAppointment(true);
            shopCarView.showSubmit(true);
        } else if (shopModel.getOrderModel() == 1){
            shopCarView.showAppointment(true);
            shopCarView.showSubmit(false);
        } else if (shopModel.getOrderModel() == 2){
            shopCarView.showAppointment(false);
            shopCarView.showSubmit(true);
        } else {
            shopCarView.showAppointment(false);
            shopCarView.showSubmit(false);
        }

        // Both callbacks run the same two guards in order. A business switch of 0 shows the
        // paused-shop dialog, and a failed canSettlement check shows the out-of-hours dialog. Each
        // guard returns before any screen is opened.
        shopCarView.setViewClickListener(new ShopCarView.OnViewClickListener() {
            @Override
            public void onSettlementClick(View v, BigDecimal total, List<BuyerCartSku> cartSkuList, BigDecimal payPrice) {
                Logger.i("click!!!!!!!!!!" + total + "," + cartSkuList.size() + "," + payPrice);

                if (shopModel.getBusinessSwitch() == 0){
                    new CircleDialog.Builder(SupermarketActivity.this)
                            .setWidth(0.7f)
                            .setText("店铺已暂停营业")
                            .setPositive("知道了", null)
                            .configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    // ARGB colour for the dialog's confirm button text: fully
                                    // opaque, with RGB 0x42abfe.
                                    params.textColor = 0xff42abfe;
                                }
                            })
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .show();
                    return;
                }

                if (!shopModel.canSettlement()){
                    new CircleDialog.Builder(SupermarketActivity.this)
                            .setWidth(0.7f)
                            .setText("非营业时间")
                            .setPositive("知道了", null)
                            .configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    params.textColor = 0xff42abfe;
                                }
                            })
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .show();
                    return;
                }

                // The settlement payload carries the cart items, shop identity, minimum price,
                // total and self-pickup flag. payPrice is only logged.
                CartShopModel cartShopModel = new CartShopModel();
                cartShopModel.setSkuList(cartSkuList);
                cartShopModel.setShopId(shopModel.getId());
                cartShopModel.setShopName(shopModel.getName());
                cartShopModel.setShopIcon(shopModel.getLogo());
                cartShopModel.setLimitPrice(shopModel.getCarriageLowestPrice());
                cartShopModel.setTotal(total);
                cartShopModel.setSelfTake(shopModel.getOneselfTake());

                Intent intent = new Intent(context, CartSettlementActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("CartSettlementActivity.SHOP_MODEL", cartShopModel);
                intent.putExtras(bundle);
                startActivity(intent);

            }

            @Override
            public void onAppointmentClick(View v, BigDecimal total, List<BuyerCartSku> cartSkuList, BigDecimal payPrice) {
                Logger.i("click!!!!!!!!!!" + total + "," + cartSkuList.size() + "," + payPrice);

                if (shopModel.getBusinessSwitch() == 0){
                    new CircleDialog.Builder(SupermarketActivity.this)
                            .setWidth(0.7f)
                            .setText("店铺已暂停营业")
                            .setPositive("知道了", null)
                            .configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    params.textColor = 0xff42abfe;
                                }
                            })
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .show();
                    return;
                }

                if (!shopModel.canSettlement()){
                    new CircleDialog.Builder(SupermarketActivity.this)
                            .setWidth(0.7f)
                            .setText("非营业时间")
                            .setPositive("知道了", null)
                            .configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    params.textColor = 0xff42abfe;
                                }
                            })
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .show();
                    return;
                }

                CartShopModel cartShopModel = new CartShopModel();
                cartShopModel.setSkuList(cartSkuList);
                cartShopModel.setShopId(shopModel.getId());
                cartShopModel.setShopName(shopModel.getName());
                cartShopModel.setShopIcon(shopModel.getLogo());
                cartShopModel.setLimitPrice(shopModel.getCarriageLowestPrice());
                cartShopModel.setTotal(total);
                cartShopModel.setSelfTake(shopModel.getOneselfTake());
                // Unlike settlement, the appointment payload also carries the shop owner's id,
                // contact name and contact number.
                cartShopModel.setShopUserId(shopModel.getPossessorId());
                cartShopModel.setShopUserName(shopModel.getContacts());
                cartShopModel.setShopUserPhone(shopModel.getContactNumber());

                Intent intent = new Intent(context, CartAppointmentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("CartAppointmentActivity.SHOP_MODEL", cartShopModel);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
    }

    public void toShopDetail(View view) {

    }

    private void initViewpager() {
        ScrollIndicatorView indicatorView = findViewById(R.id.scroll_indicator);
        // The tab underline uses the blue indicator colour with height 6 at the bottom, and its
        // width is fixed at 30 dp instead of following the tab width.
        ColorBar colorBar = new ColorBar(mContext, ContextCompat.getColor(mContext, R.color.dicator_line_blue), 6, ScrollBar.Gravity.BOTTOM);
        colorBar.setWidth(ViewUtils.dip2px(mContext, 30));
        indicatorView.setScrollBar(colorBar);
        indicatorView.setSplitAuto(false);
        // The selected tab text is drawn in the blue indicator colour and the other tabs in black.
        indicatorView.setOnTransitionListener(new OnTransitionTextListener()
                .setColor(ContextCompat.getColor(mContext, R.color.dicator_line_blue),
                        ContextCompat.getColor(mContext, R.color.black)));

        ViewPager viewPager = findViewById(R.id.viewpager);
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(indicatorView, viewPager);
        // firstFragment is created before the adapter is set, because getFragmentForPage(0)
        // returns this same instance.
        firstFragment = FirstFragment.newInstance(shopModel);
        indicatorViewPager.setAdapter(new ViewpagerAdapter(getSupportFragmentManager()));
    }

    /**
     * After the login check, the cart is recomputed first, and then an animation runs from the
     * tapped view to the cart icon inside rootview.
     */
    @Override
    public void onAddClick(View v, OmsSku good) {
        LoginCheck.checkLogin(context, () -> {
            dealCar(good);
            ViewUtils.addTvAnim(v, shopCarView.carLoc, mContext, rootview);
        });
    }

    /**
     * Subtracting reuses dealCar with the reduced count. A count of 0 removes the item from the
     * cart.
     */
    @Override
    public void onSubClick(OmsSku good) {
        LoginCheck.checkLogin(context, () -> dealCar(good));
    }

    /**
     * Recomputes the whole cart after one good's count changes. Example: the cart holds A (type X,
     * count 2, price 3) and A arrives with count 3. The loop replaces A, giving totalCount 3, X
     * mapped to 3, and a total of 9. If B (type Y, count 1, price 5) arrives instead, the loop
     * totals A and the branch after it appends B, giving count 3, Y mapped to 1, and a total of
     * 11.
     */
    private void dealCar(OmsSku good) {
        boolean b = false;
        int totalCount = 0;
        HashMap<String, Long> typeNum = new HashMap<>();//处理tree分类角标
        BigDecimal totalPrice = new BigDecimal(0);
        if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            firstFragment.getFoodAdapter().notifyDataSetChanged();//刷新购物车之后被隐藏的view

        // This is the adapter's live list, so setData and remove below change what is being
        // iterated.
        List<OmsSku> carDatas = carAdapter.getData();
        int position = -1;
        for (int i = 0; i < carDatas.size(); i++) {
            OmsSku carGood = carDatas.get(i);
            // Goods are matched by SKU with Objects.equals, so two null SKUs also count as a
            // match.
            if (Objects.equals(carGood.getSku(), good.getSku())) {
                b = true;
                // A count of 0 only records the index here. Removal waits until after the loop so
                // that later indexes do not shift mid-iteration.
                if (good.getSelectCount() == 0)
                    position = i;
                else
                    carAdapter.setData(i, good);
                // Totals use the incoming good's count. A good being removed has count 0 and so
                // adds nothing.
                carGood = good;
            }
            totalCount += carGood.getSelectCount();
            // typeNum sums counts per category type. It feeds the badges on the type list in the
            // first fragment.
            if (typeNum.containsKey(carGood.getType()))
                typeNum.put(carGood.getType(), typeNum.get(carGood.getType()) + carGood.getSelectCount());
            else
                typeNum.put(carGood.getType(), (long) carGood.getSelectCount());
            // The line total is the unit price times the count, added to the running BigDecimal,
            // which keeps the sum exact in decimal.
            totalPrice=totalPrice.add(carGood.getSaleUnitPrice().multiply(BigDecimal.valueOf(carGood.getSelectCount())));
        }

        // An index found above means removal. A good that was not found and has a positive count
        // is appended, and its contribution is added here because the loop never saw it. A good
        // that was not found with count 0 changes nothing.
        if (position >= 0)
            carAdapter.remove(position);
        else if (!b && good.getSelectCount() > 0) {//新增
            carAdapter.addData(good);
            totalCount += good.getSelectCount();
            if (typeNum.containsKey(good.getType()))
                typeNum.put(good.getType(), typeNum.get(good.getType()) + good.getSelectCount());
            else
                typeNum.put(good.getType(), (long) good.getSelectCount());
            totalPrice=totalPrice.add(good.getSaleUnitPrice().multiply(BigDecimal.valueOf(good.getSelectCount())));
        }
        carAdapter.notifyDataSetChanged();
        // Cart badge, type badges and amount are refreshed in that order. The amount view receives
        // a BuyerCartSku copy of every item still in the cart.
        shopCarView.showBadge(totalCount);
        firstFragment.getTypeAdapter().updateBadge(typeNum);

        List<BuyerCartSku> cartSkuList = new ArrayList<>();
        for (int i = 0; i < carAdapter.getData().size(); i++) {
            cartSkuList.add(ConverntUtils.convertBuyerCartSku(carAdapter.getData().get(i),shopModel.getCarriageLowestPrice()));
        }
        shopCarView.updateAmount(totalPrice,cartSkuList);

        // The stored cart is rewritten after every change, so the cached restore in
        // onMarketOmsSkuListEvent sees the latest counts.
        saveCart();
    }

    //广播
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents with no action or an empty action are ignored.
            if (action == null || action.length() <= 0) {
                return;
            }
            OmsSku good = null;
            switch (action) {
                case CAR_ACTION:
                    OmsSku foodBean = (OmsSku) intent.getSerializableExtra("foodbean");
                    if (foodBean == null) return;
                    int position = intent.getIntExtra("position", -1);
                    // A valid position updates that row of the goods list with the broadcast count
                    // and sends the row object to dealCar. Any other position falls back to
                    // searching the list by SKU.
                    if (position >= 0 && position < firstFragment.getFoodAdapter().getItemCount()) {
                        good = firstFragment.getFoodAdapter().getItem(position);
                        if (good != null) {
                            good.setSelectCount(foodBean.getSelectCount());
                            firstFragment.getFoodAdapter().setData(position, good);
                        }
                    } else {
                        // If no row has the SKU, the broadcast object itself is passed to dealCar.
                        // It can then be added to the cart without appearing in the goods list.
                        good = foodBean;
                        for (int i = 0; i < firstFragment.getFoodAdapter().getItemCount(); i++) {
                            OmsSku item = firstFragment.getFoodAdapter().getItem(i);
                            if (item != null && Objects.equals(item.getSku(), foodBean.getSku())) {
                                item.setSelectCount(foodBean.getSelectCount());
                                firstFragment.getFoodAdapter().setData(i, item);
                                good = item;
                                break;
                            }
                        }
                    }
                    dealCar(good);
                    break;
                case CLEARCAR_ACTION:
                    clearCar();
                    break;
            }
        }
    };

    /**
     * Toggles scroll_container's vertical offset. At 0 it animates to AppBarBehavior.cutExpHeight,
     * and at any other value it animates back to 0, over 100 ms with deceleration. Taps that
     * ViewUtils.isFastClick reports as too fast are dropped.
     */
    public void expendCut(View view) {
        float cutR = scroll_container.getTranslationY();

        if (!ViewUtils.isFastClick()) {
            ViewAnimator
                    .animate(scroll_container)
                    .translationY(cutR, cutR == 0 ? (AppBarBehavior.cutExpHeight) : 0)
                    .decelerate()
                    .duration(100)
                    .start();
        }
    }

    /**
     * 点击清空按钮
     */
    public void clearCar(View view) {
        // A tap only opens the confirmation. The actual clearing runs when the dialog's confirm
        // callback fires.
        ViewUtils.showClearCar(SupermarketActivity.this, view1 -> clearCar());
    }

    /**
     * Empties the cart for the confirm dialog, CLEARCAR_ACTION broadcasts and CartSkuEvent type 0.
     * Everything runs only after the login check passes.
     */
    private void clearCar() {
        LoginCheck.checkLogin(context, () -> {
            List<OmsSku> carDatas = carAdapter.getData();
            for (int i = 0; i < carDatas.size(); i++) {
                OmsSku carGood = carDatas.get(i);
                // Counts are zeroed on the cart's own OmsSku objects before the list is replaced,
                // and then the goods list is redrawn.
                carGood.setSelectCount(0);
            }
            carAdapter.setNewData(new ArrayList<OmsSku>());
            firstFragment.getFoodAdapter().notifyDataSetChanged();
            shopCarView.showBadge(0);
            firstFragment.getTypeAdapter().updateBadge(new HashMap<String, Long>());
            // Badges and amount are reset directly to zero and empty values, instead of being
            // recomputed through dealCar.
            shopCarView.updateAmount(new BigDecimal(0),new ArrayList<BuyerCartSku>());
            //清除购物车缓存
            BuyerCartSkuManager.getInstance().clearShop(user.getServiceId(),shopModel.getId());
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        // On each pause, the live cart list and this shop's id are handed to the App object.
        super.onPause();
        ((App) getApplicationContext()).setOmsSkuList(carAdapter.getData());
        ((App) getApplicationContext()).setShopId(shopModel.getId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registrations in initEvents and onCreate, so neither the receiver nor the
        // subscribers outlive the activity.
        unregisterReceiver(broadcastReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Two fixed tabs, "商品" and "店铺". Page 0 returns the shared firstFragment, and any other page
     * gets a new SecondFragment for the same shop on each call.
     */
    private class ViewpagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private String[] tabs = {"商品", "店铺"};
        private LayoutInflater inflater;
        private int padding;

        ViewpagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            inflater = LayoutInflater.from(mContext);
            // A horizontal padding of 20 dp, converted to pixels once and applied to every tab
            // label.
            padding = ViewUtils.dip2px(mContext, 20);
        }

        @Override
        public int getCount() {
            return tabs.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A new TextView is inflated for every call, and convertView is never reused.
            TextView textView = (TextView) inflater.inflate(R.layout.item_textview, container, false);
            textView.setText(tabs[position]);
            textView.setPadding(padding, 0, padding, 0);
            return textView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            if (position == 0) {
                return firstFragment;
            } else {
                return SecondFragment.newInstance(shopModel);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCartSkuEvent(CartSkuEvent event) {
        // Only event type 0 clears the cart. The clearing still goes through clearCar's login
        // check.
        if (event != null && event.getType() == 0){
            clearCar();
        }
    }

    /**
     * Restores the stored cart onto a freshly loaded goods list when the event has status 0 and
     * fromStatus 1. Example: stored [A:2], loaded [A, B]. A gets count 2 and dealList becomes [A].
     * Stored SKUs missing from the loaded list are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMarketOmsSkuListEvent(MarketOmsSkuListEvent event) {
        if (event != null && event.getStatus() == 0 && event.getFromStatus() == 1) {
            user = LoginCheck.getLoginedUser();
            if (user == null) return;

            List<BuyerCartSku> cacheList = BuyerCartSkuManager.getInstance().list(user.getServiceId(),shopModel.getId());
            List<OmsSku> dealList = new ArrayList<>();//处理后的list

            List<OmsSku> detailList = event.getSkuList();
            if (cacheList != null && cacheList.size() > 0) {
                for (int i = 0; i < cacheList.size(); i++) {
                    // Every stored item is compared with every loaded item, so a loaded SKU that
                    // appears twice is added twice.
                    for (int j = 0; j < detailList.size(); j++) {
                        if (Objects.equals(cacheList.get(i).getSku(), detailList.get(j).getSku())) {
                            detailList.get(j).setSelectCount(cacheList.get(i).getCount());
                            dealList.add(detailList.get(j));
                        }
                    }
                }

                // If nothing is stored for this user and shop, the cart is left as it was.
                dealCart(dealList);
            }
        }
    }

    /**
     * Replaces the whole cart with carList and recomputes the same badges and total as dealCar.
     * Unlike dealCar, it does not call saveCart.
     */
    private void dealCart(List<OmsSku> carList) {
        HashMap<String, Long> typeNum = new HashMap<>();//处理tree分类角标
        BigDecimal totalPrice = new BigDecimal(0);

        OmsSku carGood;
        int totalCount = 0;
        for (int i = 0; i < carList.size(); i++) {
            carGood = carList.get(i);
            totalCount += carGood.getSelectCount();
            if (typeNum.containsKey(carGood.getType()))
                typeNum.put(carGood.getType(), typeNum.get(carGood.getType()) + carGood.getSelectCount());
            else
                typeNum.put(carGood.getType(), (long) carGood.getSelectCount());
            totalPrice=totalPrice.add(carGood.getSaleUnitPrice().multiply(BigDecimal.valueOf(carGood.getSelectCount())));
        }

        carAdapter.setNewData(carList);
        shopCarView.showBadge(totalCount);
        firstFragment.getTypeAdapter().updateBadge(typeNum);

        List<BuyerCartSku> cartSkuList = new ArrayList<>();
        for (int i = 0; i < carAdapter.getData().size(); i++) {
            cartSkuList.add(ConverntUtils.convertBuyerCartSku(carAdapter.getData().get(i),shopModel.getCarriageLowestPrice()));
        }
        shopCarView.updateAmount(totalPrice,cartSkuList);

    }

    /**
     * Rewrites the stored cart for the current user and shop. If nobody is logged in, nothing is
     * stored or cleared.
     */
    private void saveCart() {
        user = LoginCheck.getLoginedUser();
        if (user == null) return;
        List<OmsSku> carList = carAdapter.getData();
        // The old rows are cleared before the empty-list return, so emptying the cart also empties
        // storage.
        BuyerCartSkuManager.getInstance().clearShop(user.getServiceId(),shopModel.getId());
        if (carList.size() <= 0) return;

        List<BuyerCartSku> cartSkuList = new ArrayList<>();
        for (int i = 0; i < carList.size(); i++) {
            cartSkuList.add(ConverntUtils.convertBuyerCartSku(carList.get(i),shopModel.getCarriageLowestPrice()));
        }

        BuyerCartSkuManager.getInstance().saveOrUpdate(cartSkuList);
    }

    /**
     * Posts a shop-visit record with platform 371, the shop id, and the user id, or an empty
     * string when nobody is logged in. The sign is the MD5 of the timestamp and a fixed suffix
     * only, with no access token.
     */
    private void feedback() {
        String timestamp = ("" + System.currentTimeMillis());
        String code = timestamp + "SIGN_SALT_PLACEHOLDER";
        String sign = Md5Code.createMd5Code(code);

        ShopFeedback feedback = new ShopFeedback();
        feedback.setPlatform(371);
        feedback.setShopId(shopModel.getId());
        User loginedUser = LoginCheck.getLoginedUser();
        String serviceId = loginedUser != null ? loginedUser.getServiceId() : "";
        feedback.setUserId(serviceId);

        Gson gson = new Gson();
        String params = gson.toJson(feedback);
        Logger.i("未加密参数params：" + params);
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        // The sign and timestamp are sent as form fields next to the encrypted params, and the
        // parsed reply is not used.
        String url = "http://203.0.113.10//zhxyomsserver/zhxyoms/shop/feedback/save";
        Logger.i("店铺点击反馈url：" + url + "?sign=" + sign + "&timestamp=" + timestamp + "&params=" + params);

        OkHttpUtils.post()//
                .url(url)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()//
                .execute(new Callback() {
                    @Override
                    public ReturnModel parseNetworkResponse(Response response, int id) throws Exception {
                        String strResult = response.body() != null ? response.body().string().trim() : null;
                        Logger.i("店铺点击反馈返回值" + strResult);
                        Gson gson = new Gson();
                        ReturnModel r = gson.fromJson(strResult, ReturnModel.class);
                        return r;

                    }


                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {

                    }
                });

    }

    /**
     * 查询优惠券
     */
    private void loadCoupon() {
        // Builds the coupon dialog's content once. The coupon button then shows that same view in
        // a new BottomDialog after each login check.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = Objects.requireNonNull(inflater).inflate(R.layout.layout_coupon_bottom, null);
        RecyclerView rvAvailable = customView.findViewById(R.id.rv_available);
        rvAvailable.setLayoutManager(new LinearLayoutManager(context));
        // The coupon list starts empty and shows the empty layout until loadCouponFromServer fills
        // it.
        adapter = new CouponAdapter(new ArrayList<>(), context,3);
        adapter.bindToRecyclerView(rvAvailable);
        adapter.setEmptyView(R.layout.good_empty_view);
        // Only taps on a row's tv_receive child claim a coupon, using the item at the tapped
        // position.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.tv_receive:
                    receiveCoupon((Coupon) adapter.getData().get(position));
                    break;
            }
        });

        shopCoupon.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {

                LoginCheck.checkLogin(context, () -> new BottomDialog.Builder(context)
                        .showCloseIcon(true)
                        .setTitle("店铺专属优惠券")
                        .setCustomView(customView)
                        .show());
            }
        });

        // The fetch starts right after the listeners are set, and onLoginEvent runs it again after
        // a login.
        loadCouponFromServer();
    }

    /**
     * Asks for this shop's coupons for the current user, with an empty user number when nobody is
     * logged in. The JSON body is encrypted with '%' turned into '-', and the sign and timestamp
     * go in the URL query.
     */
    private void loadCouponFromServer() {

        String timestamp = ("" + System.currentTimeMillis());
        String code = timestamp + "SIGN_SALT_PLACEHOLDER";
        String sign = Md5Code.createMd5Code(code);

        TempShopCouponModel temp = new TempShopCouponModel();
        temp.setShopId(shopModel.getId());
        temp.setUserNo(user == null ? "" : user.getServiceId());

        Gson gson2 = new Gson();
        String body = gson2.toJson(temp);

        String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/coupon/list/shop/all?sign=" + sign + "&timestamp=" + timestamp;
        Logger.i("查询店铺优惠券 body：" + body);
        body = PasswordEncryptor.encrypt(body).replaceAll("%", "-");
        Logger.i("查询店铺优惠券加密之后的body：" + body);
        Logger.i("查询店铺优惠券 url：" + url);
        OkHttpUtils.postString()//
                .url(url)
                .content(body)
                .build()//
                .execute(new Callback() {
                    @Override
                    public ReturnModel<ShopCouponModel> parseNetworkResponse(Response response, int id) throws Exception {
                        String strResult = response.body() != null ? response.body().string().trim() : null;
                        Logger.i("查询店铺优惠券返回值：" + strResult);
                        Gson gson = new Gson();
                        ReturnModel<ShopCouponModel> r = gson.fromJson(strResult, new TypeToken<ReturnModel<ShopCouponModel>>(){}.getType());
                        return r;

                    }


                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnModel<ShopCouponModel> model = (ReturnModel<ShopCouponModel>) response;
                        // The coupon button is visible only when the call succeeds and the data
                        // reports coupons. Then the claimable list replaces the adapter's data,
                        // and every other outcome hides the button.
                        if (model != null && model.success){
                            if (model.getData().isHasCoupon()) {
                                shopCoupon.setVisibility(View.VISIBLE);
                                showCouponList = model.getData().getAvailableList();
                                adapter.setNewData(showCouponList);
                            } else {
                                shopCoupon.setVisibility(View.GONE);
                            }
                        } else {
                            shopCoupon.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Claims one coupon for the current user. The sign is built the same way as for favorites: the
     * MD5 of the timestamp, the raw access token and the suffix. The encrypted token, sign and
     * timestamp all go in the URL.
     */
    private void receiveCoupon(Coupon coupon) {
        Logger.i("领取优惠券");
        String timestamp = ("" + System.currentTimeMillis());
        String token = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String code = timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER";
        String sign = Md5Code.createMd5Code(code);

        Gson gson2 = new Gson();
        // The body is the nested object from createCouponUser, serialised to JSON before
        // encryption.
        String body = gson2.toJson(createCouponUser(coupon));

        String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/coupon/user/receive?sign=" + sign + "&accessToken=" + token + "&timestamp=" + timestamp;
        Logger.i("领取优惠券 body：" + body);
        body = PasswordEncryptor.encrypt(body);
        Logger.i("领取优惠券加密之后的body：" + body);
        // 日志中不输出访问令牌
        Logger.i("领取优惠券 url：" + url.replace("&accessToken=" + token, "&accessToken=***"));
        OkHttpUtils.postString()//
                .url(url)
                .content(body)
                .build()//
                .execute(new Callback() {
                    @Override
                    public ReturnModel parseNetworkResponse(Response response, int id) throws Exception {
                        String strResult = response.body() != null ? response.body().string().trim() : null;
                        Logger.i("领取优惠券返回值：" + strResult);
                        Gson gson = new Gson();
                        ReturnModel model = gson.fromJson(strResult, new TypeToken<ReturnModel>(){}.getType());
                        return model;

                    }


                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure only toasts. The coupon stays in the list and can be
                        // tapped again.
                        Toast.makeText(context,"网络错误，请稍后重试！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnModel model = (ReturnModel) response;
                        // The server's message is shown whether or not the claim succeeded. Only
                        // on success is the coupon removed from showCouponList and the adapter
                        // reset with it.
                        if (model != null){
                            ToastUtils.makeToast(context,model.getMsg());
                            if (model.success) {
                                showCouponList.remove(coupon);
                                adapter.setNewData(showCouponList);
                            }
                        } else {
                            Toast.makeText(context,"服务器开小差了，请稍后再试！",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Builds the claim body {"couponId":{"id":…},"userNo":{"no":…}}. It reads the user field, so a
     * logged-in user is required.
     */
    private TempParams createCouponUser(Coupon coupon) {
        TempParams params = new TempParams();

        TempCoupon tc = new TempCoupon();
        tc.id = coupon.getId();

        TempUser tu = new TempUser();
        tu.no = user.getServiceId();

        params.couponId = tc;
        params.userNo = tu;

        return params;
    }

    /**
     * Gson uses these field names as the JSON keys, so renaming a field changes the request body.
     */
    class TempParams {
        TempCoupon couponId;
        TempUser userNo;
    }

    class TempCoupon {
        int id;
    }

    class TempUser {
        String no;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        Logger.i("SupermarketActivity收到登录信息：" + event.getStatus());
        if (event.getStatus() == 0) {
            user = LoginCheck.getLoginedUser();
            loadCouponFromServer();
        }
    }
}
