/*
 * Shows the signed-in user's shopping cart, lets them select items to check out or delete, and
 * keeps a local store and the server in step. On creation it binds the views, reads the logged-in
 * user, wires the listeners and fetches the cart from the server. The response is merged into the
 * local BuyerCartSkuManager store, and the full local list for the user is then loaded into
 * goodsModels. The adapter renders that same list object. Selection and quantity changes come back
 * through dataChangedListener, which recounts the selection and the total and redraws whichever
 * bottom bar editStatus shows. Deleting items, leaving the page or a type-0 CartSkuEvent pushes
 * changes to the server through syncCart.
 */
package net.calralix.wisdomcampus.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.daomanager.BuyerCartSkuManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.market.adapter.ShoppingCartAdapter;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.CartSkuEvent;
import net.calralix.wisdomcampus.model.market.BuyerCartSku;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * goodsModels is passed to the adapter by reference and is only changed in place, never replaced,
 * so the adapter always sees the current cart.
 */
public class ShoppingCartActivity extends BaseActivity {
    private Context context;
    private User user;
    private List<BuyerCartSku> goodsModels = new ArrayList<BuyerCartSku>();
    /**
     * Rebuilt by loadSelectGoodsModels on each submit tap; it holds the same BuyerCartSku objects
     * as goodsModels, not copies.
     */
    private List<BuyerCartSku> selectGoodsModels = new ArrayList<BuyerCartSku>();
    private ShoppingCartAdapter adapter;
    private boolean editStatus = false;//true为编辑状态，显示完成按钮;false为结算状态，显示编辑按钮
    /**
     * A double snapshot of the last total computed by dataChangedListener; it is what the order
     * page receives as the price.
     */
    private double totalPrice;//总价格

    private CustomTitlebar customTitleBar;
    private ImageView viewEmpty;
    private RecyclerView recyclerView;
    private ImageView ivSelectorAll;
    private TextView tvTotalPrice;
    private TextView tvSubmit;
    private TextView tvSelectGoods;
    private RelativeLayout relativeLayout;
    private RelativeLayout viewDelete;
    private ImageView ivDeleteSelectorAll;
    private TextView tvDeleteSelectGoods;
    private TextView tvDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the views must exist before initEvents attaches listeners, and initParams
        // must set context and user before initEvents calls initGoods, which reads both.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_shopping_cart);
        initViews();
        initParams();
        initEvents();
    }

    /**
     * 初始化点击事件
     */
    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finishThisPage();
                        break;
                    case R.id.tv_right:
                        editButtonListener();
                        break;
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets goodsModels itself, so filling that list later and calling
        // notifyDataSetChanged is enough to refresh the rows.
        adapter = new ShoppingCartAdapter(goodsModels, this);
        recyclerView.setAdapter(adapter);
        adapter.setOnGoodsSelectedListener(new ShoppingCartAdapter.OnGoodsSelectedListener() {
            @Override
            public void OnGoodsSelected() {
                dataChangedListener();
            }
        });
        adapter.setOnQuantityChangedListener(new ShoppingCartAdapter.OnQuantityChangedListener() {
            @Override
            public void OnQuantityChanged(View v, int position, int quantity) {
                // Guards against a stale position, e.g. position 3 arriving after a delete has
                // left only 3 items.
                if (position >= goodsModels.size()) return;
                goodsModels.get(position).setCount(quantity);
                // The new count is written to the local store only; the server receives it when
                // the page closes and finishThisPage syncs the whole list.
                BuyerCartSkuManager.getInstance().update(goodsModels.get(position));
                dataChangedListener();
            }
        });

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<BuyerCartSku> syncList = new ArrayList<>();
                // An explicit iterator is used so items can be removed while looping; removing
                // inside a for-each would throw ConcurrentModificationException.
                for (Iterator<BuyerCartSku> iterator = goodsModels.iterator(); iterator.hasNext(); ) {
                    BuyerCartSku goodsModel = iterator.next();
                    if (goodsModel.isGoodsSelected()) {
                        iterator.remove();

                        BuyerCartSkuManager.getInstance().delete(goodsModel);
                        // The removed items are sent to the server with a count of 0.
                        goodsModel.setCount(0);
                        syncList.add(goodsModel);
                    }
                }
                if (syncList.size() > 0) {
                    syncCart(syncList);
                }

                // When the delete leaves nothing, the empty image replaces the list.
                if (goodsModels == null || goodsModels.size() <= 0) {
                    viewEmpty.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    viewEmpty.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.onDataChanged(goodsModels);
                }
                // The selected items are gone, so the delete bar is reset to zero selected and the
                // delete button is disabled.
                ivDeleteSelectorAll.setImageResource(R.mipmap.pay_unselect);
                tvDeleteSelectGoods.setText("已选 (0)");
                tvDelete.setClickable(false);
            }
        });

        // Checkout stays disabled until dataChangedListener finds at least one selected item.
        tvSubmit.setClickable(false);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is collected at tap time, so it reflects the latest checkbox and
                // quantity state.
                loadSelectGoodsModels();
                if (selectGoodsModels != null && selectGoodsModels.size() > 0) {
                    Intent intent = new Intent(context, ShoppingOrderActivity.class);
                    Bundle bundle = new Bundle();
                    // The cast works because the field is an ArrayList, which is Serializable; the
                    // order page gets the selected items and the total under these two keys.
                    bundle.putSerializable("ShoppingOrderActivity.PARAMS_DATA", (Serializable) selectGoodsModels);
                    intent.putExtras(bundle);
                    intent.putExtra("ShoppingOrderActivity.PARAMS_TOTAL_PRICE", totalPrice);
                    startActivity(intent);
                }
            }
        });

        // Runs last because its response handler uses the adapter created above.
        initGoods();
    }

    private void loadSelectGoodsModels() {
        selectGoodsModels.clear();
        for (BuyerCartSku goodsModel : goodsModels) {
            if (goodsModel.isGoodsSelected()) {
                selectGoodsModels.add(goodsModel);
            }
        }
    }

    /**
     * Switches between checkout mode and edit (delete) mode. All selections are cleared first so a
     * choice made in one mode never carries over to the other bar. editStatus flips only at the
     * end, so each branch tests the mode being left.
     */
    private void editButtonListener() {
        for (BuyerCartSku goodsModel : goodsModels) {
            goodsModel.setGoodsSelected(false);
            goodsModel.setShopSelected(false);
        }
        adapter.onDataChanged(goodsModels);
        if (!editStatus) {
            customTitleBar.setTvRight("完成");
            relativeLayout.setVisibility(View.GONE);
            viewDelete.setVisibility(View.VISIBLE);
            ivDeleteSelectorAll.setImageResource(R.mipmap.pay_unselect);
            tvDeleteSelectGoods.setText("已选 (0)");
            tvDelete.setClickable(false);
        } else {
            customTitleBar.setTvRight("编辑");
            relativeLayout.setVisibility(View.VISIBLE);
            viewDelete.setVisibility(View.GONE);
            ivSelectorAll.setImageResource(R.mipmap.pay_unselect);
            tvSelectGoods.setText("已选 (0)");
            TextParser parser = new TextParser();
            // An empty selection is shown as "0.0" in large text followed by a smaller ￥ sign.
            parser.append("0.0", 20, getResources().getColor(R.color.Color_Red));
            parser.append("￥", 15, getResources().getColor(R.color.Color_Red));
            parser.parse(tvTotalPrice);
            tvSubmit.setBackgroundColor(getResources().getColor(R.color.font_color_c8c8c8));
            tvSubmit.setClickable(false);
        }
        editStatus = !editStatus;
    }

    /**
     * Sums price × count over the selected items using BigDecimal so decimal prices add exactly.
     * For example, 12.50 × 2 plus 3.00 × 1 gives 2 selected and a total of 28.0, displayed as
     * "28.0￥".
     */
    private void dataChangedListener() {
        int selectGoodsCount = 0;
        BigDecimal totalPrice = new BigDecimal(0);
        for (BuyerCartSku goodsModel : goodsModels) {
            if (goodsModel.isGoodsSelected()) {
                selectGoodsCount++;
                totalPrice = totalPrice.add(goodsModel.getPrice().multiply(new BigDecimal(goodsModel.getCount())));
            }
        }
        // In edit mode only the delete bar is updated, but the total is still computed and stored
        // below.
        if (editStatus) {
            if (selectGoodsCount == 0) {
                ivDeleteSelectorAll.setImageResource(R.mipmap.pay_unselect);
                tvDeleteSelectGoods.setText("已选 (0)");
                tvDelete.setClickable(false);
            } else {
                ivDeleteSelectorAll.setImageResource(R.mipmap.pay_select);
                tvDeleteSelectGoods.setText("已选 (" + selectGoodsCount + ")");
                tvDelete.setClickable(true);
            }
        } else {
            if (selectGoodsCount == 0) {
                ivSelectorAll.setImageResource(R.mipmap.pay_unselect);
                tvSelectGoods.setText("已选 (0)");
                TextParser parser = new TextParser();
                parser.append("0.0", 20, getResources().getColor(R.color.Color_Red));
                parser.append("￥", 15, getResources().getColor(R.color.Color_Red));
                parser.parse(tvTotalPrice);
                tvSubmit.setBackgroundColor(getResources().getColor(R.color.font_color_c8c8c8));
                tvSubmit.setClickable(false);
            } else {
                ivSelectorAll.setImageResource(R.mipmap.pay_select);
                tvSelectGoods.setText("已选 (" + selectGoodsCount + ")");
                TextParser parser = new TextParser();
                parser.append(totalPrice.doubleValue() + "", 20, getResources().getColor(R.color.Color_Red));
                parser.append("￥", 15, getResources().getColor(R.color.Color_Red));
                parser.parse(tvTotalPrice);
                tvSubmit.setBackgroundColor(getResources().getColor(R.color.Color_Orange));
                tvSubmit.setClickable(true);
            }
        }
        // The total is stored in both modes, so it is current when checkout is tapped.
        this.totalPrice = totalPrice.doubleValue();
    }

    private void initParams() {
        context = this;
        // user can be null; initGoods and its response handler then fall back to an empty user id.
        user = LoginCheck.getLoginedUser();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);

        viewEmpty = (ImageView) findViewById(R.id.view_empty);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        //结算
        ivSelectorAll = (ImageView) findViewById(R.id.iv_selector_all);
        tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        tvSelectGoods = (TextView) findViewById(R.id.tv_select_goods);
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);

        //删除
        viewDelete = (RelativeLayout) findViewById(R.id.view_delete);
        ivDeleteSelectorAll = (ImageView) findViewById(R.id.iv_delete_selector_all);
        tvDeleteSelectGoods = (TextView) findViewById(R.id.tv_delete_select_goods);
        tvDelete = (TextView) findViewById(R.id.tv_delete);
    }

    /**
     * Orders items by ascending shop id so items from the same shop sit next to each other;
     * Collections.sort is stable, so items keep their relative order within a shop.
     */
    private void sortListShop() {
        Collections.sort(goodsModels, new Comparator<BuyerCartSku>() {
            @Override
            public int compare(BuyerCartSku goods1, BuyerCartSku goods2) {
                return goods1.getShopId() - goods2.getShopId();
            }
        });
    }

    //用完记得解除事件的注册
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so a destroyed page stops receiving
        // CartSkuEvents.
        EventBus.getDefault().unregister(this);
    }

    //响应Back按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through finishThisPage so the cart is synced, and returns false
        // instead of passing the key on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThisPage();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishThisPage() {
        // finish() only schedules the close, so the sync below still runs and sends its request.
        finish();

        // An empty cart sends nothing.
        if (goodsModels.size() > 0) {
            syncCart(goodsModels);
        }
    }

    /**
     * The sign is the MD5 of timestamp + access token + a fixed salt. The token and the JSON
     * payload are each encrypted, and every % is then replaced by -. The result is not used:
     * onResponse is empty and errors are only printed.
     */
    private void syncCart(List<BuyerCartSku> syncList) {
        // The milliseconds timestamp is a string shared by the sign and the timestamp parameter,
        // so the two always match.
        String timestamp = "" + new Date().getTime();
        String accessToken = SessionManager.getInstance().getAccessToken();
        String sign = Md5Code.createMd5Code(timestamp + accessToken + "SIGN_SALT_PLACEHOLDER");
        Gson gson = new Gson();
        // Gson serializes the full BuyerCartSku objects, including the count 0 set on deleted
        // items.
        String paramsJson = gson.toJson(syncList);
        Logger.i("未加密params：" + paramsJson);
        String encryptedToken = PasswordEncryptor.encrypt(accessToken).replaceAll("%", "-");
        paramsJson = PasswordEncryptor.encrypt(paramsJson).replaceAll("%", "-");

        Logger.i("同步购物车url：http://203.0.113.1/zhxyomsserver/zhxyoms/buyercart/operateCart"
                + "?sign=" + sign
                + "&timestamp=" + timestamp
                + "&params=" + paramsJson);

        OkHttpUtils.post().url("http://203.0.113.1/zhxyomsserver/zhxyoms/buyercart/operateCart")
                .addParams("sign", sign)
                .addParams("accessToken", encryptedToken)
                .addParams("timestamp", timestamp)
                .addParams("params", paramsJson)
                .build()
                .execute(new Callback<ReturnModel>() {
                    @Override
                    public ReturnModel parseNetworkResponse(Response response, int id) throws Exception {
                        Gson gson = new Gson();
                        // The body is read once and trimmed before the emptiness check.
                        String value = response.body().string().trim();

                        Logger.i("同步购物车返回值：" + value);

                        ReturnModel returnModel;

                        // An empty body produces a null result instead of a parse attempt.
                        if (!StringUtils.isNullOrEmpty(value)) {
                            returnModel = gson.fromJson(value, new TypeToken<ReturnModel>() {
                            }.getType());
                            return returnModel;
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(ReturnModel response, int id) {

                    }
                });
    }

    /**
     * Fetches the user's cart with a GET, signed and encrypted the same way as syncCart.
     */
    private void initGoods() {
        String timestamp = "" + new Date().getTime();
        String accessToken = SessionManager.getInstance().getAccessToken();
        String sign = Md5Code.createMd5Code(timestamp + accessToken + "SIGN_SALT_PLACEHOLDER");
        // The payload is built by hand, e.g. {userId:42}, or {userId:} when there is no user.
        String paramsJson = "{userId:" + (user == null ? "" : user.getServiceId()) + "}";
        Logger.i("未加密params：" + paramsJson);
        String encryptedToken = PasswordEncryptor.encrypt(accessToken).replaceAll("%", "-");
        paramsJson = PasswordEncryptor.encrypt(paramsJson).replaceAll("%", "-");

        Logger.i("获取购物车url：http://203.0.113.1/zhxyomsserver/zhxyoms/buyercart/getCartV3"
                + "?sign=" + sign
                + "&timestamp=" + timestamp
                + "&params=" + paramsJson);

        OkHttpUtils.get().url("http://203.0.113.1/zhxyomsserver/zhxyoms/buyercart/getCartV3")
                .addParams("sign", sign)
                .addParams("accessToken", encryptedToken)
                .addParams("timestamp", timestamp)
                .addParams("params", paramsJson)
                .build()
                .execute(new Callback<ReturnModel>() {
                    @Override
                    public ReturnModel parseNetworkResponse(Response response, int id) throws Exception {
                        Gson gson = new Gson();
                        String value = response.body().string().trim();

                        Logger.i("获取购物车返回值：" + value);

                        ReturnModel<List<BuyerCartSku>> returnModel;

                        if (!StringUtils.isNullOrEmpty(value)) {
                            returnModel = gson.fromJson(value, new TypeToken<ReturnModel<List<BuyerCartSku>>>() {
                            }.getType());
                            return returnModel;
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        // After a network error, onResponse is called with null so the locally
                        // stored cart is still shown.
                        onResponse(null, id);
                    }

                    @Override
                    public void onResponse(ReturnModel response, int id) {
                        ReturnModel<List<BuyerCartSku>> returnModel = (ReturnModel<List<BuyerCartSku>>) response;
                        // Server data is merged into the local store only on success; the local
                        // list is read either way, so previously stored items appear even when the
                        // fetch fails.
                        if (returnModel != null && returnModel.success) {
                            BuyerCartSkuManager.getInstance().saveOrUpdate(returnModel.getData());
                        }
                        // addAll appends to the list the adapter already holds, which is still
                        // empty at this point because initGoods is called once from onCreate.
                        goodsModels.addAll(BuyerCartSkuManager.getInstance().list(user == null ? "" : user.getServiceId()));
                        sortListShop();

                        if (goodsModels != null && goodsModels.size() > 0) {
                            viewEmpty.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // notifyDataSetChanged is enough because the adapter holds this same
                            // list.
                            adapter.notifyDataSetChanged();
                            // Recomputes the bar in case items arrive already marked as selected.
                            dataChangedListener();
                        } else {
                            viewEmpty.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                });

    }

    //EventBus业务处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCartSkuEvent(CartSkuEvent event) {
        if (event == null) return;

        // On a type-0 event the page closes and every cart item whose SKU string equals one in the
        // event is removed, deleted locally and synced with a count of 0.
        if (event.getType() == 0) {
            finish();

            List<BuyerCartSku> existedGoods = event.getSkus();
            List<BuyerCartSku> syncList = new ArrayList<>();
            for (Iterator<BuyerCartSku> iterator = goodsModels.iterator(); iterator.hasNext(); ) {
                BuyerCartSku goodsModel = iterator.next();
                for (BuyerCartSku existedGood : existedGoods) {
                    if (goodsModel.getSku().equals(existedGood.getSku())) {
                        // Removal happens through the outer iterator, which keeps the goodsModels
                        // loop valid.
                        iterator.remove();

                        BuyerCartSkuManager.getInstance().delete(goodsModel);
                        goodsModel.setCount(0);
                        syncList.add(goodsModel);
                    }
                }
            }
            // The server is called only when at least one SKU matched.
            if (syncList.size() > 0) {
                syncCart(syncList);
            }
        }
    }

}
