/*
 * Shows the shopping cart as a two-page pager, shop and personal, kept in step with a segment tab
 * bar and backed by a local cart store keyed by the user's service id. On creation it registers
 * with EventBus, reads the local cart into skuList and requests the server's cart. A successful
 * reply replaces the local store and posts SkuLoadedEvent(0). Leaving through the title bar's left
 * icon or the back key re-reads the store and, if it is not empty, posts it to the server. A
 * CartSkuEvent of type 0 closes the page and drops the matching SKUs from skuList and the store.
 */
package net.calralix.wisdomcampus.market2.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.adapter.CommonPageViewAdapter;
import net.calralix.wisdomcampus.daomanager.BuyerCartSkuManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.market2.fragment.CartGoodsFragment;
import net.calralix.wisdomcampus.market2.fragment.CartShopFragment;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.CartSkuEvent;
import net.calralix.wisdomcampus.model.event.SkuLoadedEvent;
import net.calralix.wisdomcampus.model.market.BuyerCartSku;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CartActivity extends BaseActivity implements CartShopFragment.OnFragmentInteractionListener,
        CartGoodsFragment.OnFragmentInteractionListener {
    @BindView(R.id.title_bar)
    CustomTitlebar titleBar;
    @BindView(R.id.tab_layout)
    SegmentTabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;

    private Context context;
    private CommonPageViewAdapter mAdapter;

    private User user;

    /**
     * Local cart rows for the current user: replaced from the store in initParams and
     * finishThisPage, and pruned by onCartSkuEvent.
     */
    private List<BuyerCartSku> skuList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        // Registered here and unregistered in onDestroy, so the bus stops delivering events once
        // the activity is destroyed.
        EventBus.getDefault().register(this);
        // Binding must come before initEvents, which uses titleBar, tabLayout and viewPager.
        ButterKnife.bind(this);

        // initParams runs first because initGoods, called from initEvents, reads user.
        initParams();
        initEvents();
    }

    private void initParams() {
        context = this;
        user = LoginCheck.getLoginedUser();
        // The service id is read at once, so a logged-in user is expected here; only initGoods
        // checks user for null.
        skuList = BuyerCartSkuManager.getInstance().list(user.getServiceId());
    }

    private void initEvents() {
        // The server fetch starts before the pager is built; its result reaches the pages only
        // through the store and SkuLoadedEvent.
        initGoods();
        titleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // Only the left icon is handled; other title bar views do nothing.
                switch (view.getId()) {
                    case R.id.iv_left:
                        finishThisPage();
                        break;
                }
            }
        });

        CartShopFragment cartShopFragment = CartShopFragment.newInstance("", "");
        CartGoodsFragment cartGoodsFragment = CartGoodsFragment.newInstance("", "");
        
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(cartShopFragment);
        fragments.add(cartGoodsFragment);
        // Page order matches the tab labels below: index 0 is the shop page, index 1 the personal
        // page.
        mAdapter = new CommonPageViewAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(mAdapter);
        tabLayout.setTabData(new String[]{"店铺", "个人"});
        // A tab tap moves the pager, and a page change moves the tab, so either input leaves both
        // on the same index.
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
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        viewPager.setCurrentItem(0);
    }

    /**
     * Runs on the main thread and handles type 0 only. finish() only schedules the close, so the
     * pruning below still runs. Each local row whose sku equals the sku of a row in the event is
     * removed from skuList and deleted from the store. For example, local A, B, C with event B, C
     * leaves A.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCartSkuEvent(CartSkuEvent event){
        if (event != null && event.getType() == 0){
            finish();
            List<BuyerCartSku> skus = event.getSkus();
            Iterator<BuyerCartSku> iterator = skuList.iterator();
            // Removal goes through the iterator, because removing from skuList directly while
            // iterating would throw ConcurrentModificationException.
            while (iterator.hasNext()){
                BuyerCartSku sku = iterator.next();
                for (BuyerCartSku skucl : skus){
                    if (sku.getSku().equals(skucl.getSku())){
                        iterator.remove();
                        BuyerCartSkuManager.getInstance().delete(sku);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through finishThisPage so the cart sync runs. Every other key keeps
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThisPage();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void finishThisPage() {
        finish();
        // The list is re-read so the store's current rows are sent, not the rows loaded when the
        // page opened.
        skuList = BuyerCartSkuManager.getInstance().list(user.getServiceId());
        // An empty cart sends nothing.
        if (skuList.size() > 0 ) syncCart(skuList);
    }

    private void initGoods() {
        // Milliseconds since the epoch as a decimal string. The same string goes into the sign and
        // the timestamp parameter, so both come from one value.
        String timestamp = new Date().getTime() + "";
        String accessToken = SessionManager.getInstance().getAccessToken();
        // The sign is the MD5 of timestamp, token and a fixed suffix, joined in that order.
        String key = timestamp + accessToken + "SIGN_SALT_PLACEHOLDER";
        String sign = Md5Code.createMd5Code(key);
        // The params text is built by hand. With service id 42 it reads {userId:42}, and with a
        // null user it reads {userId:}.
        String params = "{userId:" + (user == null ? "": user.getServiceId()) + "}";
        Logger.i("未加密params：" + params);

        // 使用自定义的加密方法
        String accessToken2 = PasswordEncryptor.encrypt(accessToken).replaceAll("%", "-");
        String params2 = PasswordEncryptor.encrypt(params).replaceAll("%", "-");

        final String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/buyercart/getCartV3";
        Logger.i("获取购物车url：" + url+ "?sign=" + sign + "&timestamp=" + timestamp + "&params=" + params2);
        // A GET with sign, accessToken, timestamp and params. The object that parseNetworkResponse
        // returns is what onResponse receives.
        OkHttpUtils.get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken2)
                .addParams("timestamp", timestamp)
                .addParams("params", params2)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        Gson mGson = new Gson();
                        String rs = response.body().string().trim();
                        Logger.i("获取购物车返回值：" + rs);
                        // A blank body yields null, which onResponse skips.
                        if (!StringUtils.isNullOrEmpty(rs)) {
                            // The TypeToken keeps the nested generic type, so data is parsed as a
                            // list of BuyerCartSku rather than raw maps.
                            ReturnModel<List<BuyerCartSku>> returnModel = mGson.fromJson(rs, new TypeToken<ReturnModel<List<BuyerCartSku>>>(){}.getType());
                            return returnModel;
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the error is only printed, and the local cart stays as it
                        // was.
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnModel<List<BuyerCartSku>> returnModel = (ReturnModel<List<BuyerCartSku>>) response;
                        // Only a successful reply touches the store. The local cart is cleared and
                        // then filled with the server's list, so rows the server lacks are
                        // dropped.
                        if (returnModel != null && returnModel.success) {
                            BuyerCartSkuManager.getInstance().clearCart();
                            BuyerCartSkuManager.getInstance().saveOrUpdate(returnModel.getData());
                            // Posted after the store is refilled, so subscribers that read the
                            // store see the new rows.
                            EventBus.getDefault().post(new SkuLoadedEvent(0));
                        }
                    }
                });
    }

    /**
     * 同步购物车
     */
    private void syncCart(List<BuyerCartSku> data){
        // Sends the whole list as a Gson JSON array, signed and encrypted the same way as in
        // initGoods, but as POST form fields.
        String timestamp = new Date().getTime() + "";
        String accessToken = SessionManager.getInstance().getAccessToken();
        String key = timestamp + accessToken + "SIGN_SALT_PLACEHOLDER";
        String sign = Md5Code.createMd5Code(key);
        Gson gson = new Gson();
        String params = gson.toJson(data);
        Logger.i("未加密params：" + params);

        // 使用自定义的加密方法
        String accessToken2 = PasswordEncryptor.encrypt(accessToken).replaceAll("%", "-");
        String params2 = PasswordEncryptor.encrypt(params).replaceAll("%", "-");

        final String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/buyercart/operateCart";
        Logger.i("同步购物车url：" + url+ "?sign=" + sign + "&timestamp=" + timestamp + "&params=" + params2);
        // The activity is already finishing when this is called. The reply is parsed and logged,
        // onResponse ignores it, and failures are only printed.
        OkHttpUtils.post()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken2)
                .addParams("timestamp", timestamp)
                .addParams("params", params2)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        Gson mGson = new Gson();
                        String rs = response.body().string().trim();
                        Logger.i("同步购物车返回值：" + rs);
                        if (!StringUtils.isNullOrEmpty(rs)) {
                            // Parsed with the raw ReturnModel type, since the reply's data is not
                            // used.
                            ReturnModel<Object> returnModel = mGson.fromJson(rs, new TypeToken<ReturnModel>(){}.getType());
                            return returnModel;
                        }
                        return null;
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
}
