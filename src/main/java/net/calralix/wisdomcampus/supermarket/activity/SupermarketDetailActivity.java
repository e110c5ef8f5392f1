/*
 * Shows one product's detail page, with a picture banner, name, sales counts, price, notices, a
 * paged review list and a bottom-sheet cart for the product's shop. onCreate reads the product,
 * its list position and an origin flag from the intent, then builds the views; initShopCar fills
 * the cart and posts dealCar so the badge and total include the current product. The activity is
 * the AddWidget.OnAddClick listener for the detail widget and is also handed to CarAdapter, and
 * the add and subtract callbacks run through dealCar. dealCar rebuilds the totals, then either
 * broadcasts the change to the shop page or writes the cart to BuyerCartSkuManager. Reviews are
 * fetched page by page in loadMoreData, driven by the adapter's load-more callback, and the
 * activity stays on EventBus from onCreate to onDestroy so a CartSkuEvent can empty the cart.
 */
package net.calralix.wisdomcampus.supermarket.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.gson.Gson;
import com.mylhyl.circledialog.CircleDialog;
import com.orhanobut.logger.Logger;
import com.youth.banner.Banner;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.application.App;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.BuyerCartSkuManager;
import net.calralix.wisdomcampus.daomanager.SafeRankDegreeManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.market2.activity.CartAppointmentActivity;
import net.calralix.wisdomcampus.market2.activity.CartSettlementActivity;
import net.calralix.wisdomcampus.market2.model.CartShopModel;
import net.calralix.wisdomcampus.model.SafeRankDegree;
import net.calralix.wisdomcampus.model.event.CartSkuEvent;
import net.calralix.wisdomcampus.model.event.SupermarketSearchSkuSyncEvent;
import net.calralix.wisdomcampus.model.market.BuyerCartSku;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.model.skill.OmsSkuComment;
import net.calralix.wisdomcampus.model.skill.OmsSkuCommentServer;
import net.calralix.wisdomcampus.supermarket.adapter.CarAdapter;
import net.calralix.wisdomcampus.supermarket.adapter.SupermarketDetailAdapter;
import net.calralix.wisdomcampus.supermarket.behavior.DetailHeaderBehavior;
import net.calralix.wisdomcampus.supermarket.utils.ViewUtils;
import net.calralix.wisdomcampus.supermarket.view.AddWidget;
import net.calralix.wisdomcampus.supermarket.view.CustomLoadMoreView;
import net.calralix.wisdomcampus.supermarket.view.ShopCarView;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.GlideImageLoader;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SupermarketDetailActivity extends BaseSupermarketActivity implements AddWidget.OnAddClick, BaseQuickAdapter.RequestLoadMoreListener {

    private static final int PERMISSION_CODE = 1;

    private CoordinatorLayout detail_main;
    private View headerView;
    /**
     * Behavior of the top header, taken from its layout params; the cart sheet callback switches
     * its drag flag, and onAddClick reads canDrag to decide whether to close the page.
     */
    private DetailHeaderBehavior dhb;
    private SupermarketDetailAdapter dAdapter;
    private ShopCarView shopCarView;
    /**
     * Cart bottom sheet behavior, set in initShopCar; dealCar reads its state, so dealCar can only
     * run once initShopCar has assigned it.
     */
    public BottomSheetBehavior behavior;
    private CarAdapter carAdapter;

    /**
     * Backing list of the review adapter; loadMoreData appends each fetched page to it in place
     * and then notifies dAdapter.
     */
    private List<OmsSkuComment> commentList = new ArrayList<>();
    /**
     * The product passed under the "food" extra; almost every method dereferences it, so the
     * intent must carry it.
     */
    private OmsSku foodBean;

    public static final String FROM_STATUS = "SupermarketDetailActivity.FROM_STATUS";
    /**
     * True when opened from a shop page: it selects broadcasting over database writes in dealCar,
     * enables cart preloading and picks the checkout buttons by order model.
     */
    private boolean fromShop = false;
    /**
     * The product's index in the calling list, echoed back in the "handleCar" broadcast; -1 when
     * the extra is absent.
     */
    private int position = -1;
    private AddWidget detail_add;

    /**
     * Zero-based index of the next review page to request; loadMoreData increments it when
     * building the request and onError steps it back.
     */
    private int pageNo = 0;
    /**
     * Queried once, when the activity object is constructed; passLine is its pass line as a
     * string, or "10" when no entry exists for "OmsSku", and replaces PARAM1 in the review URL.
     */
    final SafeRankDegree degree = SafeRankDegreeManager.getInstance().queryByResourceName("OmsSku");
    final String passLine = degree == null ? "10" : degree.getPassLine() + "";

    private List<OmsSku> shopCartList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_supermarket_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // EventBus registration comes first and initParams runs before initViews, because
        // initViews and everything it calls read foodBean.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initParams();
        initViews();
    }

    private void initParams() {
        foodBean = (OmsSku) getIntent().getSerializableExtra("food");
        position = getIntent().getIntExtra("position", -1);
        fromShop = getIntent().getBooleanExtra(FROM_STATUS, false);
    }

    private void initViews() {
        detail_main = (CoordinatorLayout) findViewById(R.id.detail_main);
        headerView = findViewById(R.id.headerview);
        // The header's CoordinatorLayout behavior must be a DetailHeaderBehavior; any other
        // behavior makes this cast throw.
        CoordinatorLayout.LayoutParams coParams = (CoordinatorLayout.LayoutParams) headerView.getLayoutParams();
        dhb = (DetailHeaderBehavior) coParams.getBehavior();

        //banner
        Banner banner = (Banner) findViewById(R.id.banner);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置banner样式
        banner.setBannerStyle(1);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(6);
        //设置图片集合
        banner.setImages(foodBean.getPicList());

        banner.setDelayTime(3500);
        banner.isAutoPlay(false);
        //banner设置方法全部调用完毕时最后调用
        banner.start();


        ((TextView) findViewById(R.id.tv_detail)).setText(foodBean.getDescription());
        ((TextView) findViewById(R.id.toolbar_title)).setText(foodBean.getName());
        ((TextView) findViewById(R.id.detail_name)).setText(foodBean.getName());

        TextView detail_sale = (TextView) findViewById(R.id.detail_sale);
        TextView tv_total = (TextView) findViewById(R.id.tv_total);
        // Sold and remaining quantities are formatted with %s, so a null count prints as "null".
        detail_sale.setText(String.format("已售 %s 份", foodBean.getSellQty()));
        tv_total.setText(String.format("剩余 %s 份", foodBean.getTotal()));

        FrameLayout fl_sell_status = (FrameLayout) findViewById(R.id.fl_sell_status);
        // The sell-status overlay shows only when the shop's sellStatus is exactly 1; null or any
        // other value hides it.
        if (foodBean.getShopId().getSellStatus() != null && foodBean.getShopId().getSellStatus() == 1) {
            fl_sell_status.setVisibility(View.VISIBLE);
        } else {
            fl_sell_status.setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.detail_price)).setText(String.format(Locale.getDefault(), "￥%s", foodBean.getSaleUnitPrice()));
        detail_add = (AddWidget) findViewById(R.id.detail_add);
        // Registers this activity as the widget's add and subtract listener, then sets the widget
        // to the product's current selected count.
        detail_add.setData(this, foodBean);
        detail_add.setState(foodBean.getSelectCount());

        // The review list is built before the cart, and both run after detail_add exists, which
        // dealCar later relies on.
        initRecyclerView();
        initShopCar();

    }

    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.detail_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        dAdapter = new SupermarketDetailAdapter(commentList);
        // This local shadows the headerView field; the field keeps pointing at the page header
        // that onAddClick animates, while this view becomes the list's first row.
        View headerView = View.inflate(mContext, R.layout.item_detail_header, null);
        inflateHeader(headerView);
        dAdapter.addHeaderView(headerView);
        dAdapter.setLoadMoreView(new CustomLoadMoreView());
        // The adapter calls onLoadMoreRequested when the list scrolls to its end; the call below
        // fetches the first page straight away.
        dAdapter.setOnLoadMoreListener(this,recyclerView);
        recyclerView.setAdapter(dAdapter);
        loadMoreData();

    }

    private void inflateHeader(View v) {
        RelativeLayout view_phone = (RelativeLayout) v.findViewById(R.id.view_phone);
        // The call row appears only for shop id 1; a tap first passes the login check, then
        // requests CALL_PHONE, and a grant opens the dialog in requestCallSuccess.
        if (foodBean != null && foodBean.getShopId().getId() == 1) {
            view_phone.setVisibility(View.VISIBLE);
            view_phone.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    LoginCheck.checkLogin(SupermarketDetailActivity.this, () -> requestPermission());
                }
            });
        } else {
            view_phone.setVisibility(View.GONE);
        }

        TextView tv_goods_notice = (TextView) v.findViewById(R.id.tv_goods_notice);
        // Notices are hidden when isNullOrEmpty reports them; otherwise replaceLine formats the
        // text before it is shown.
        if (StringUtils.isNullOrEmpty(foodBean.getNoticeItems())) {
            tv_goods_notice.setVisibility(View.GONE);
        } else {
            tv_goods_notice.setText(StringUtils.replaceLine(foodBean.getNoticeItems()));
            tv_goods_notice.setVisibility(View.VISIBLE);
        }

        TextView tv_comment = (TextView) v.findViewById(R.id.tv_comment);
        TextParser textParser = new TextParser();
        // The comment title is built from two spans, the label at size 14 and the "(共N条)" count at
        // size 12, then applied to tv_comment by parse.
        textParser.append("商品评论", 14, getResources().getColor(R.color.font_color_light));
        textParser.append(String.format("（共%s条）", foodBean.getCommentNum()), 12, getResources().getColor(R.color.font_color_light));
        textParser.parse(tv_comment);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initShopCar() {
        shopCarView = (ShopCarView) findViewById(R.id.car_mainfl);
        View blackview = findViewById(R.id.blackview);
        behavior = BottomSheetBehavior.from(findViewById(R.id.car_container));
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Every state change clears sheetScrolling and locks header dragging; only
                // collapsed or hidden unlock it and hide the dim layer, so an expanded or dragging
                // sheet keeps the header still.
                shopCarView.sheetScrolling = false;
                dhb.setDragable(false);
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                    case BottomSheetBehavior.STATE_HIDDEN:
                        blackview.setVisibility(View.GONE);
                        dhb.setDragable(true);
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float y) {
                // The dim layer follows the slide offset, so an offset of 0.5 gives a half-opaque
                // overlay over the page.
                shopCarView.sheetScrolling = true;
                blackview.setVisibility(View.VISIBLE);
                blackview.setAlpha(y);
            }
        });
        // Any touch on the dim layer collapses the sheet and is consumed, so the page beneath gets
        // no taps while the cart is open.
        blackview.setOnTouchListener((v, event) -> {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        });
        shopCarView.setBehavior(behavior);
        RecyclerView car_recyclerview = (RecyclerView) findViewById(R.id.car_recyclerview);
        car_recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        ((DefaultItemAnimator) car_recyclerview.getItemAnimator()).setSupportsChangeAnimations(false);
        // dataList starts as the adapter's data; loadCartData may swap in the App's cached list
        // instead when opened from a shop.
        ArrayList<OmsSku> dataList = new ArrayList<>();
        carAdapter = new CarAdapter(dataList, this);
        carAdapter.bindToRecyclerView(car_recyclerview);
        if (fromShop) {
            loadCartData(dataList);
        }
        // Posted so it runs after the view is laid out and after behavior is assigned above;
        // dealCar then counts the current product into the badge and total.
        shopCarView.post(() -> dealCar(foodBean));
        shopCarView.setLimitPrice(foodBean.getShopId().getCarriageLowestPrice(), mContext);

        if (fromShop) {
            // Order model 0 shows both appointment and submit, 1 only appointment, 2 only submit,
            // any other value neither; pages not opened from a shop always show submit only.
            if (foodBean.getShopId().getOrderModel() == 0) {
                shopCarView.showAppointment(true);
                shopCarView.showSubmit(true);
            } else if (foodBean.getShopId().getOrderModel() == 1) {
                shopCarView.showAppointment(true);
                shopCarView.showSubmit(false);
            } else if (foodBean.getShopId().getOrderModel() == 2) {
                shopCarView.showAppointment(false);
                shopCarView.showSubmit(true);
            } else {
                shopCarView.showAppointment(false);
                shopCarView.showSubmit(false);
            }
        } else {
            shopCarView.showAppointment(false);
            shopCarView.showSubmit(true);
        }

        shopCarView.setViewClickListener(new ShopCarView.OnViewClickListener() {
            @Override
            public void onSettlementClick(View v, BigDecimal totalAmount, List<BuyerCartSku> buyerCartSkuList, BigDecimal blowerPrice) {
                Logger.i("click!!!!!!!!!!" + totalAmount + "," + buyerCartSkuList.size() + "," + blowerPrice);

                // For shops with id above 1, a business switch of 0 blocks checkout with a
                // "paused" dialog, and then canSettlement returning false blocks it with an
                // "outside business hours" dialog; shop ids 0 and 1 skip both checks.
                if (foodBean != null && foodBean.getShopId() != null && foodBean.getShopId().getId() > 1 && foodBean.getShopId().getBusinessSwitch() == 0) {
                    new CircleDialog.Builder(SupermarketDetailActivity.this)
                            .setWidth(0.7f)
                            .setText("店铺已暂停营业")
                            .setPositive("知道了", null)
                            .configPositive(params -> params.textColor = 0xff42abfe)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .show();
                    return;
                }

                if (foodBean != null && foodBean.getShopId() != null && foodBean.getShopId().getId() > 1) {
                    if (!foodBean.getShopId().canSettlement()) {
                        new CircleDialog.Builder(SupermarketDetailActivity.this)
                                .setWidth(0.7f)
                                .setText("非营业时间")
                                .setPositive("知道了", null)
                                .configPositive(params -> params.textColor = 0xff42abfe)
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .show();
                        return;
                    }
                }

                // Packs the cart lines, shop details and total into a serializable CartShopModel,
                // which the settlement screen receives under the
                // "CartSettlementActivity.SHOP_MODEL" key.
                CartShopModel cartShopModel = new CartShopModel();
                cartShopModel.setSkuList(buyerCartSkuList);
                cartShopModel.setShopId(foodBean.getShopId().getId());
                cartShopModel.setShopIcon(foodBean.getShopId().getLogo());
                cartShopModel.setShopName(foodBean.getShopId().getName());
                cartShopModel.setLimitPrice(foodBean.getShopId().getCarriageLowestPrice());
                cartShopModel.setTotal(totalAmount);
                cartShopModel.setSelfTake(foodBean.getShopId().getOneselfTake());

                Intent intent = new Intent(mContext, CartSettlementActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("CartSettlementActivity.SHOP_MODEL", cartShopModel);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onAppointmentClick(View v, BigDecimal totalAmount, List<BuyerCartSku> buyerCartSkuList, BigDecimal blowerPrice) {
                Logger.i("click!!!!!!!!!!" + totalAmount + "," + buyerCartSkuList.size() + "," + blowerPrice);
                if (foodBean != null && foodBean.getShopId() != null && foodBean.getShopId().getId() > 1 && foodBean.getShopId().getBusinessSwitch() == 0) {
                    new CircleDialog.Builder(SupermarketDetailActivity.this)
                            .setWidth(0.7f)
                            .setText("店铺已暂停营业")
                            .setPositive("知道了", null)
                            .configPositive(params -> params.textColor = 0xff42abfe)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .show();
                    return;
                }

                if (foodBean != null && foodBean.getShopId() != null && foodBean.getShopId().getId() > 1) {
                    if (!foodBean.getShopId().canSettlement()) {
                        new CircleDialog.Builder(SupermarketDetailActivity.this)
                                .setWidth(0.7f)
                                .setText("非营业时间")
                                .setPositive("知道了", null)
                                .configPositive(params -> params.textColor = 0xff42abfe)
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .show();
                        return;
                    }
                }

                CartShopModel cartShopModel = new CartShopModel();
                cartShopModel.setSkuList(buyerCartSkuList);
                cartShopModel.setShopId(foodBean.getShopId().getId());
                cartShopModel.setShopIcon(foodBean.getShopId().getLogo());
                cartShopModel.setShopName(foodBean.getShopId().getName());
                cartShopModel.setLimitPrice(foodBean.getShopId().getCarriageLowestPrice());
                cartShopModel.setTotal(totalAmount);
                cartShopModel.setSelfTake(foodBean.getShopId().getOneselfTake());
                cartShopModel.setShopUserId(foodBean.getShopId().getPossessorId());
                cartShopModel.setShopUserName(foodBean.getShopId().getContacts());
                cartShopModel.setShopUserPhone(foodBean.getShopId().getContactNumber());

                Intent intent = new Intent(mContext, CartAppointmentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("CartAppointmentActivity.SHOP_MODEL", cartShopModel);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }


    /**
     * Shops with id below 2 get no preloaded cart; otherwise the App's cached list replaces the
     * adapter data, but only when the App's current shop id matches this product's shop. Called on
     * the main thread from onCreate, so runOnUiThread runs the block at once, before the posted
     * dealCar.
     */
    private void loadCartData(ArrayList<OmsSku> dataList) {
        if (foodBean.getShopId().getId() < 2) {
            return;
        }
        runOnUiThread(() -> {
            if (foodBean.getShopId().getId() == ((App) getApplicationContext()).getShopId()) {//保证只加载当前店铺的数据
                carAdapter.setNewData(((App) getApplicationContext()).getOmsSkuList());
            }
        });
    }

    @Override
    public void onAddClick(View tvClick, OmsSku foodBean) {
        LoginCheck.checkLogin(mContext, () -> {
            dealCar(foodBean);
            ViewUtils.addTvAnim(tvClick, shopCarView.carLoc, mContext, detail_main);
            if (!dhb.canDrag) {
                ViewAnimator.animate(headerView)
                        .alpha(1, -4)
                        .duration(410)
                        .onStop(() -> {
                            finish();
                        })
                        .start();
            }
        });
    }

    @Override
    public void onSubClick(OmsSku foodBean) {
        LoginCheck.checkLogin(mContext, () -> dealCar(foodBean));
    }

    /**
     * Recomputes the cart badge and total in a single pass over the adapter data while applying
     * the changed item. Example: rows A (2.50 × 2) and B (1.00 × 3), called with B at count 0: A
     * adds 2 items and 5.00, B is marked for removal and not counted, B is removed afterwards, and
     * the badge shows 2 with a total of 5.00.
     */
    private void dealCar(OmsSku foodBean) {
        BigDecimal priceMoney = new BigDecimal(0);
        // The detail widget is refreshed when the sheet is expanded, meaning the change came from
        // a cart row, or when the item has this page's id but a count different from foodBean's.
        if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED
                || (foodBean.getId() == this.foodBean.getId() && foodBean.getSelectCount() != this.foodBean.getSelectCount())) {
            detail_add.expendAdd(foodBean.getSelectCount());
        }
        boolean isShopExists = false;
        int removeIndex = -1;
        int totalNum = 0;
        List<OmsSku> arrayList1 = carAdapter.getData();
        for (int j = 0; j < arrayList1.size(); j++) {
            OmsSku bean = arrayList1.get(j);
            // Rows are matched by sku with Objects.equals, so two null skus also count as a match.
            if (Objects.equals(bean.getSku(), foodBean.getSku())) {
                // A count of 0 only records the index; the row is removed after the loop, so
                // positions do not shift mid-iteration.
                if (foodBean.getSelectCount() == 0) {
                    removeIndex = j;
                } else {
                    carAdapter.setData(j, foodBean);
                    totalNum = totalNum + foodBean.getSelectCount();
                    priceMoney = priceMoney.add(foodBean.getSaleUnitPrice().multiply(BigDecimal.valueOf(foodBean.getSelectCount())));
                }
                isShopExists = true;
            } else {
                totalNum = totalNum + bean.getSelectCount();
                priceMoney = priceMoney.add(bean.getSaleUnitPrice().multiply(BigDecimal.valueOf(bean.getSelectCount())));
            }
        }


        // An item is appended only when no row matched and its count is positive, so a change to 0
        // for an item not in the cart changes nothing.
        if (removeIndex >= 0) {
            carAdapter.remove(removeIndex);
        } else if (!isShopExists && foodBean.getSelectCount() > 0) {
            //添加
            carAdapter.addData(foodBean);
            priceMoney = priceMoney.add(foodBean.getSaleUnitPrice().multiply(BigDecimal.valueOf(foodBean.getSelectCount())));
            totalNum = totalNum + foodBean.getSelectCount();
        }

        shopCarView.showBadge(totalNum);

        // The cart lines handed to ShopCarView are built from the final adapter data, each with
        // its own shop's lowest carriage price.
        List<BuyerCartSku> buyerCartSkuList = new ArrayList<>();
        for (int i = 0; i < carAdapter.getData().size(); i++) {
            BuyerCartSku cartSku = ConverntUtils.convertBuyerCartSku(carAdapter.getData().get(i), carAdapter.getData().get(i).getShopId().getCarriageLowestPrice());
            buyerCartSkuList.add(cartSku);
        }
        shopCarView.updateAmount(priceMoney, buyerCartSkuList);

        // From a shop page the change goes back as a "handleCar" broadcast; position is added only
        // when the item is this page's product, so the receiver can update that row.
        if (fromShop) {
            Intent intent = new Intent("handleCar");
            if (Objects.equals(foodBean.getSku(), this.foodBean.getSku())) {
                intent.putExtra("position", position);
            }
            intent.putExtra("foodbean", foodBean);
            sendBroadcast(intent);
        } else {
            List<OmsSku> arrayList = carAdapter.getData();
            if (removeIndex >= 0) {
                // On removal, every stored line of the logged-in user's cart for this shop with
                // the same sku is deleted, since the saveOrUpdate below only rewrites rows still
                // in the cart.
                for (BuyerCartSku stored : BuyerCartSkuManager.getInstance().list(LoginCheck.getLoginedUser().getServiceId(), foodBean.getShopId().getId())) {
                    if (Objects.equals(stored.getSku(), foodBean.getSku())) {
                        BuyerCartSkuManager.getInstance().delete(stored);
                    }
                }
            }
            // An empty cart writes nothing here; any remaining rows are converted and saved in one
            // saveOrUpdate call.
            if (arrayList.size() > 0) {
                List<BuyerCartSku> skuDBModels = new ArrayList<>();
                for (int i = 0; i < arrayList.size(); i++) {
                    BuyerCartSku skuDBModel = ConverntUtils.convertBuyerCartSku(arrayList.get(i), carAdapter.getData().get(i).getShopId().getCarriageLowestPrice());
                    skuDBModels.add(skuDBModel);
                }
                BuyerCartSkuManager.getInstance().saveOrUpdate(skuDBModels);
            }
        }


        // Runs on both paths and publishes type 0 with the new count and sku, so subscribers can
        // match the same sku and update its count.
        EventBus.getDefault().post(new SupermarketSearchSkuSyncEvent(0, foodBean.getSelectCount(), foodBean.getSku()));
    }

    @Override
    public void onLoadMoreRequested() {
        loadMoreData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCartSkuEvent(CartSkuEvent event) {
        if (event == null) {
            return;
        }
        if (event.getType() == 0) {
            List<OmsSku> arrayList = carAdapter.getData();
            for (int j = 0; j < arrayList.size(); j++) {
                OmsSku bean = arrayList.get(j);
                bean.setSelectCount(0);
            }
            carAdapter.setNewData(new ArrayList<OmsSku>());
            shopCarView.showBadge(0);
            shopCarView.updateAmount(new BigDecimal(0), new ArrayList<BuyerCartSku>());
        }
    }

    public void clearCar(View view) {
        // Asks for login and a confirmation dialog, clears the cart the same way as
        // onCartSkuEvent, then sends a "clearCar" broadcast.
        LoginCheck.checkLogin(mContext, () -> ViewUtils.showClearCar(SupermarketDetailActivity.this, v -> {
            List<OmsSku> arrayList = carAdapter.getData();
            for (int j = 0; j < arrayList.size(); j++) {
                OmsSku bean = arrayList.get(j);
                bean.setSelectCount(0);
            }
            carAdapter.setNewData(new ArrayList<OmsSku>());
            shopCarView.showBadge(0);
            shopCarView.updateAmount(new BigDecimal(0), new ArrayList<BuyerCartSku>());
            Intent intent = new Intent("clearCar");
            sendBroadcast(intent);
        }));
    }

    private void loadMoreData() {
        // The sign is the MD5 of the millisecond timestamp followed by the app key, and both sign
        // and timestamp go along as query parameters.
        String timestamp = new Date().getTime() + "";
        String appKey = "YOUR_APP_KEY";
        String stringA = timestamp + appKey;
        String sign = Md5Code.createMd5Code(stringA);

        // PARAM1 becomes passLine and PARAM2 the product's sku; the filter also requires status 8,
        // and results are ordered by addTime descending.
        String url = "http://203.0.113.10/zhxyomsserver/core/OmsSkuComment/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_sku\":PARAM2}/orderBy/{\"addTime\":\"desc\"}"
                .replace("PARAM1", passLine).replace("PARAM2", foodBean.getSku());
        Logger.i("获取商品评论 url:" + url);
        com.zhy.http.okhttp.OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("startIndex", Constant.COMMON_PAGE_SIZE * (pageNo++) + "")
                .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String response_data = null;
                        try {
                            response_data = response.body().string().trim();
                            Logger.i("商品评论返回值：" + response_data);

                            OmsSkuCommentServer svr = new Gson().fromJson(response_data, OmsSkuCommentServer.class);
                            if (svr != null && svr.getPageData() != null && svr.getPageData().size() > 0) {
                                return svr.getPageData();
                            }
                            return null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Steps pageNo back so the next load-more asks for the same page again.
                        pageNo--;
                        Toast.makeText(mContext, "加载评论失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // A non-empty page is appended and marked complete so loading can
                        // continue; null or empty calls loadMoreEnd, which stops further load-more
                        // requests.
                        List<OmsSkuComment> commentBeens = (List<OmsSkuComment>) response;
                        if (commentBeens != null && commentBeens.size() > 0) {
                            commentList.addAll(commentBeens);
                            dAdapter.notifyDataSetChanged();
                            dAdapter.loadMoreComplete();
                        } else {
                            dAdapter.loadMoreEnd();
                        }

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus holds no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Gives each item 2 dp of left, top and right spacing, and drops the left spacing at even
     * layout positions, so items 0, 2, 4 sit flush left.
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space = ViewUtils.dip2px(mContext, 2);

        SpaceItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            outRect.left = space;
            outRect.top = space;
            outRect.right = space;
            if (parent.getChildLayoutPosition(view) % 2 == 0) {
                outRect.left = 0;
            }
        }
    }

    /**
     * 申请调用权限
     */
    final void requestPermission() {
        // The system's answer comes back through onRequestPermissionsResult, which hands it to
        // MPermissions and from there to the proxy.
        MPermissions.requestPermissions(this, PERMISSION_CODE, Manifest.permission.CALL_PHONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // MPermissions dispatches to the annotated grant or deny method before the superclass
        // handles the result.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(PERMISSION_CODE)
    public void requestCallSuccess() {
        new CircleDialog.Builder(this)
                .setWidth(0.7f)
                .setText(foodBean.getUser().getMobile())
                .setPositive("呼叫 ", new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        if (ActivityCompat.checkSelfPermission(SupermarketDetailActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + foodBean.getUser().getMobile()));
                        startActivity(intent);
                    }
                })
                .configPositive(params -> params.textColor = 0xff42abfe)
                .setNegative("取消", null)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show();
    }

    @PermissionDenied(PERMISSION_CODE)
    public void requestCallFailed() {
        Toast.makeText(this, "获取电话权限失败！", Toast.LENGTH_SHORT).show();
    }
}
