/*
 * Lists one shop's goods in a pull-to-refresh list with paging, and keeps that list in step with
 * edits made on other screens. onCreate registers with EventBus, binds views, reads the logged-in
 * user and the shop from the intent, then wires the title bar, adapter and refresh frame. A pull,
 * or the delayed auto-refresh, fetches the first page and replaces the list. Scrolling to the end
 * fetches the next page and appends it. Both requests share the omsSkus list and the pageNo
 * counter, and OmsSkuEvent posts add or replace entries in that same list while isLoad is true.
 */
package net.calralix.wisdomcampus.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.market.adapter.MyGoodsAdapter;
import net.calralix.wisdomcampus.model.ReturnPageModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.OmsSkuEvent;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyGoodsListActivity extends BaseActivity {

    /**
     * Intent extra key under which the caller must put a serializable ShopModel; its id goes into
     * every request URL, so starting this screen without it leaves shop null when the first
     * refresh runs.
     */
    public static final String SHOP_MODEL = "MyGoodsListActivity.SHOP_MODEL";

    private Context context;

    private CustomTitlebar customTitleBar;
    private PtrClassicFrameLayout refreshViewFrame;
    private ListView listView;
    private ImageView viewEmpty;

    /**
     * Wraps omsSkus directly, so every change to that list is followed by a notify call on this
     * adapter.
     */
    private MyGoodsAdapter adapter;

    private User host;
    /**
     * Backing list shared by the adapter, the refresh and load-more callbacks and the event
     * handler.
     */
    private List<OmsSku> omsSkus = new ArrayList<> ();
    /**
     * Zero-based page index; load-more raises it before requesting and uses it to compute
     * startIndex.
     */
    private int pageNo = 0;
    private ShopModel shop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view exists so that edits posted while this screen is open reach
        // onOmsSkuEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_my_goods_list);
        initViews();
        // Must run before initEvents, which hands context to the adapter and reads shop inside the
        // refresh handler.
        initParams();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        refreshViewFrame = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame);
        listView = (ListView) findViewById(R.id.list_view);
        viewEmpty = (ImageView) findViewById(R.id.view_empty);
    }

    private void initParams() {
        context = this;
        // Opens the event gate; onOmsSkuEvent ignores events while this is false, and onDestroy
        // closes it again.
        isLoad = true;
        host = LoginCheck.getLoginedUser();
        shop = (ShopModel) getIntent().getSerializableExtra(SHOP_MODEL);
    }

    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    case R.id.iv_right:
                        Intent intent4 = new Intent(context, PublishActivity.class);
                        Bundle bundle = new Bundle();
                        // Opens the publish screen with type code 5 and this shop, the same shop
                        // whose goods are listed here.
                        bundle.putInt("PublishActivity.REQUEST_CODE_TYPE", 5);
                        bundle.putSerializable("PublishActivity.REQUEST_CODE_SHOP", shop);
                        intent4.putExtras(bundle);
                        startActivity(intent4);
                        break;
                    default:
                        break;
                }
            }
        });

        adapter = new MyGoodsAdapter(context, omsSkus, listView, MyGoodsListActivity.this);
        listView.setAdapter(adapter);

        // Triggers the first load through the refresh handler 150 ms later; the handler set just
        // below is already in place by then, because the runnable only runs after initEvents
        // returns.
        refreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshViewFrame.autoRefresh();
            }
        }, 150);

        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {

                // A refresh starts paging over, so the next load-more asks for page 1.
                pageNo = 0;

                String url = "http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":231,\"and_=_shopId.id\":PARAM2,\"and_>_saleStatus\":-1}/orderBy/{\"top\":\"desc\",\"sellQty\":\"desc\",\"addTime\":\"desc\"}";
                // Fills the filter: PARAM1 becomes the safe-rank value stored in the SmallMarket
                // preferences ("1.0" if none is saved) and PARAM2 the shop id. The path also
                // orders results by top, sellQty and addTime, each descending.
                url = url.replace("PARAM1", SharedPreferenceUtils.getString(context, "FILE_SAFE_RANK_DEGREE", "SmallMarket", "1.0"));
                url = url.replace("PARAM2", shop.getId()+"");
                long timestamp = new Date().getTime();
                // Request signature: the MD5 of the current millisecond timestamp followed by a
                // fixed suffix; the same timestamp is sent alongside it so the server can
                // recompute the signature.
                String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
                Logger.i("查询我的-个人发布的商品:"+url+"&sign="+sign+"&timestamp="+timestamp+"&startIndex="+Constant.COMMON_START_INDEX+"&pageSize="+Constant.COMMON_PAGE_SIZE);
                OkHttpUtils.get().url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp+"")
                        .addParams("startIndex", Constant.COMMON_START_INDEX + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build().execute(new com.zhy.http.okhttp.callback.Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // Runs off the main thread; its return value is what onResponse receives.
                        // A blank body yields null, which onResponse shows as an empty list.
                        String result = response.body().string().trim();
                        if (!StringUtils.isNullOrEmpty(result)) {
                            Gson gson = new Gson();
                            ReturnPageModel<OmsSku> data = gson.fromJson(result, new TypeToken<ReturnPageModel<OmsSku>>() {
                            }.getType());
                            return data;
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        refreshViewFrame.refreshComplete();

                        // Both indicators are cleared so the frame leaves its loading state and
                        // load-more stays enabled after a failed refresh.
                        refreshViewFrame.loadMoreComplete(true);

                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnPageModel<OmsSku> resultData = (ReturnPageModel<OmsSku>) response;
                        // A non-empty first page replaces the whole list; a null or empty result
                        // hides the list in favour of the empty image.
                        if (resultData != null && resultData.getPageData().size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            viewEmpty.setVisibility(View.GONE);
                            omsSkus.clear();
                            omsSkus.addAll(resultData.getPageData());
                            adapter.notifyDataSetChanged();
                        } else {
                            viewEmpty.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }

                        refreshViewFrame.refreshComplete();
                        refreshViewFrame.loadMoreComplete(true);
                    }
                });
            }
        });

        refreshViewFrame.setLoadMoreEnable(true);
        refreshViewFrame.setAutoLoadMoreEnable(true);
        refreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Page to fetch: if COMMON_PAGE_SIZE were 10, the first load-more after a refresh
                // would send startIndex 10 and the second 20.
                pageNo++;
                // Builds the same filtered, signed request as a refresh; only startIndex moves
                // with pageNo.
                String url = "http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":231,\"and_=_shopId.id\":PARAM2,\"and_>_saleStatus\":-1}/orderBy/{\"top\":\"desc\",\"sellQty\":\"desc\",\"addTime\":\"desc\"}";
                url = url.replace("PARAM1", SharedPreferenceUtils.getString(context, "FILE_SAFE_RANK_DEGREE", "SmallMarket", "1.0"));
                url = url.replace("PARAM2", shop.getId()+"");
                long timestamp = new Date().getTime();
                String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
                OkHttpUtils.get().url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp+"")
                        .addParams("startIndex", Constant.COMMON_PAGE_SIZE * pageNo + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build().execute(new com.zhy.http.okhttp.callback.Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string().trim();
                        if (!StringUtils.isNullOrEmpty(result)) {
                            Gson gson = new Gson();
                            ReturnPageModel<OmsSku> data = gson.fromJson(result, new TypeToken<ReturnPageModel<OmsSku>>() {
                            }.getType());
                            return data;
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Undo the increment so the next load-more retries the same page instead
                        // of skipping it.
                        pageNo--;
                        refreshViewFrame.refreshComplete();

                        refreshViewFrame.loadMoreComplete(true);

                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnPageModel<OmsSku> resultData = (ReturnPageModel<OmsSku>) response;
                        if (resultData != null) {
                            // A non-empty page is appended. An empty page calls
                            // loadMoreComplete(false), which tells the frame that no more pages
                            // follow. A null result keeps load-more on.
                            if (resultData.getPageData().size() > 0) {
                                omsSkus.addAll(resultData.getPageData());
                                adapter.notifyDataSetChanged();
                                refreshViewFrame.loadMoreComplete(true);
                            } else {
                                refreshViewFrame.loadMoreComplete(false);
                            }
                        } else {
                            refreshViewFrame.loadMoreComplete(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Declared false, set true in initParams and set false again in onDestroy.
     */
    private boolean isLoad = false;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister so EventBus stops holding this finished activity and delivering events to it.
        EventBus.getDefault().unregister(this);
        isLoad = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOmsSkuEvent(OmsSkuEvent event) {
        if (event != null && isLoad) {
            if (event.getStatus() == 1 && event.getOmsSku().getShopId().getId() != 1) {
                //添加
                omsSkus.add(event.getOmsSku());
                adapter.notifyDataSetChanged();
            } else if (event.getStatus() == 2) {
                //更新
                for (int i = 0; i < omsSkus.size(); i++) {
                    // Removing and then adding at the same index swaps the entry in place, so the
                    // list size and the loop bound stay the same.
                    if (event.getOmsSku().getSku().equals(omsSkus.get(i).getSku())) {
                        omsSkus.remove(i);
                        omsSkus.add(i, event.getOmsSku());
                        adapter.notifyDataSetChanged(i);
                    }
                }
            }
        }
    }
}
