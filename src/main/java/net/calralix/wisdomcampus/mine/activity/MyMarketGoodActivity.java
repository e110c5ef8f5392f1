/*
 * Shows the logged-in user's own published market goods in a pull-to-refresh list that pages with
 * auto load-more. onCreate binds the views, stores the context and user in initParams, then wires
 * handlers in initEvents; that order matters because the handlers read context, host and the bound
 * views. A refresh rebuilds the shared shopList from the first page, and load-more appends later
 * pages, tracked by pageNo. EventBus events from other screens insert or replace goods in the same
 * list, and registration lasts from onCreate to onDestroy.
 */
package net.calralix.wisdomcampus.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.market.activity.PublishActivity;
import net.calralix.wisdomcampus.market.adapter.MyGoodsAdapter;
import net.calralix.wisdomcampus.model.ReturnPageModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.OmsSkuEvent;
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

public class MyMarketGoodActivity extends BaseActivity{
    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;
    @BindView(R.id.list_view)
    ListView listView;
    @BindView(R.id.refresh_view_frame)
    PtrClassicFrameLayout refreshViewFrame;
    @BindView(R.id.view_empty)
    RelativeLayout viewEmpty;
    /**
     * Adapter, list and context are shared by both request handlers and the event handler.
     * shopList is changed in place (clear/addAll/add/remove) so the adapter keeps working on the
     * same list object.
     */
    MyGoodsAdapter adapter;
    Context context;
    List<OmsSku> shopList = new ArrayList<>();

    /**
     * Zero-based index of the last page requested. Refresh resets it to 0, load-more raises it
     * before sending, and a failed load-more lowers it again.
     */
    private int pageNo = 0;

    /**
     * Logged-in user whose service id fills PARAM2 in both queries. It must be set before the
     * first refresh runs.
     */
    private User host;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_market_good);
        // Paired with the unregister in onDestroy, so onOmsSkuEvent receives events for the life
        // of this activity.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        initParams();
        initEvents();
    }

    private void initParams() {
        this.context=this;
        host = LoginCheck.getLoginedUser();
    }

    private void initEvents() {
        final MyMarketGoodActivity activity = this;
        // The school id is read once here, so both queries keep using the value from setup time.
        final int schoolId = LoginCheck.getUserSchoolId();
        customTitleBar.setAction(v -> {
            switch (v.getId()){
                case R.id.iv_left:
                    finish();
                    break;
                // The right title action opens PublishActivity and passes two int extras under
                // these string keys.
                case R.id.tv_right:
                    //发布
                    Intent intent = new Intent(context, PublishActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("PublishActivity.REQUEST_CODE_PERSONAL", 6);
                    bundle.putInt("PublishActivity.REQUEST_CODE_TYPE", 3);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
            }
        });


        adapter = new MyGoodsAdapter(context, shopList, listView, this);
        listView.setAdapter(adapter);

        // The refresh is posted with a 150 ms delay, and setPtrHandler below runs synchronously in
        // this same method. The handler is therefore installed before autoRefresh fires.
        refreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshViewFrame.autoRefresh();
            }
        }, 150);

        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Restarts paging so that the next load-more asks for page 1.
                pageNo = 0;
                //采用超级查询
                String url = "http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":231,\"and_=_storerCode.id\":\"PARAM2\", \"and_>_saleStatus\":-1,\"and_=_shopId.id\":PARAM3}/orderBy/{\"addTime\":\"desc\"}";
                // PARAM1 comes from shared preferences and falls back to "1.0" when nothing is
                // stored.
                url = url.replace("PARAM1", SharedPreferenceUtils.getString(context, "FILE_SAFE_RANK_DEGREE", "SmallMarket", "1.0"));
                url = url.replace("PARAM2", host.getServiceId());
                url = url.replace("PARAM3", "" + schoolId);

                String timestamp;
                // Millisecond timestamp as a string. The sign is the MD5 of that timestamp plus a
                // fixed suffix, and both are sent as query parameters.
                timestamp = "" + new Date().getTime();
                String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
                Logger.i("查询我的-个人发布的商品:" + url + "&sign=" + sign + "&timestamp=" + timestamp + "&startIndex=" + Constant.COMMON_START_INDEX + "&pageSize=" + Constant.COMMON_PAGE_SIZE);
                OkHttpUtils.get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", "" + Constant.COMMON_START_INDEX)
                        .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                String string = response.body().string().trim();
                                Logger.i(string);
                                // A blank body gives null, which onResponse treats the same as an
                                // empty page.
                                if (StringUtils.isNullOrEmpty(string)) {
                                    return null;
                                }
                                Gson gson = new Gson();
                                // The anonymous TypeToken keeps the generic type, so Gson builds
                                // OmsSku elements instead of generic maps.
                                ReturnPageModel<OmsSku> returnPageModel = gson.fromJson(string, new TypeToken<ReturnPageModel<OmsSku>>() {
                                }.getType());
                                return returnPageModel;
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Stops the refresh indicator and leaves load-more enabled, so the
                                // user can try again after a network error.
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                ReturnPageModel<OmsSku> returnPageModel = (ReturnPageModel<OmsSku>) response;
                                // A null model or an empty page clears the list and shows the
                                // empty view. Otherwise the list contents are replaced wholesale.
                                if (returnPageModel != null && returnPageModel.getPageData().size() > 0) {
                                    listView.setVisibility(View.VISIBLE);
                                    viewEmpty.setVisibility(View.GONE);
                                    shopList.clear();
                                    shopList.addAll(returnPageModel.getPageData());
                                    adapter.notifyDataSetChanged();
                                } else {
                                    viewEmpty.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                    shopList.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                            }
                        });
            }
        });

        // Load-more starts by itself when the list is scrolled to its end, which calls the
        // listener below.
        refreshViewFrame.setLoadMoreEnable(true);
        refreshViewFrame.setAutoLoadMoreEnable(true);
        refreshViewFrame.setOnLoadMoreListener(() -> {
            // Incremented before the request. After a refresh, the first load-more sets pageNo to
            // 1 and sends startIndex = COMMON_PAGE_SIZE; the second sends 2 × COMMON_PAGE_SIZE.
            pageNo++;
            String url = "http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":231,\"and_=_storerCode.id\":\"PARAM2\", \"and_>_saleStatus\":-1,\"and_=_shopId.id\":PARAM3}/orderBy/{\"addTime\":\"desc\"}";
            url = url.replace("PARAM1", SharedPreferenceUtils.getString(activity.context, "FILE_SAFE_RANK_DEGREE", "SmallMarket", "1.0"));
            url = url.replace("PARAM2", activity.host.getServiceId());
            url = url.replace("PARAM3", "" + schoolId);
            String timestamp;
            timestamp = "" + new Date().getTime();
            String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
            OkHttpUtils.get()
                    .url(url)
                    .addParams("sign", sign)
                    .addParams("timestamp", timestamp)
                    .addParams("startIndex", "" + Constant.COMMON_PAGE_SIZE * pageNo)
                    .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
                    .build()
                    .execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int id) throws Exception {
                            String string = response.body().string().trim();
                            if (StringUtils.isNullOrEmpty(string)) {
                                return null;
                            }
                            Gson gson = new Gson();
                            ReturnPageModel<OmsSku> returnPageModel = gson.fromJson(string, new TypeToken<ReturnPageModel<OmsSku>>() {
                            }.getType());
                            return returnPageModel;
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Undoes the increment so the next load-more requests the same page
                            // again.
                            pageNo--;
                            activity.refreshViewFrame.refreshComplete();
                            activity.refreshViewFrame.loadMoreComplete(true);
                            Toast.makeText(activity.context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            ReturnPageModel<OmsSku> returnPageModel = (ReturnPageModel<OmsSku>) response;
                            // A non-empty page is appended and load-more stays on. An empty page
                            // passes false to signal there is no more data. A null result, from a
                            // blank body, keeps load-more on.
                            if (returnPageModel != null) {
                                if (returnPageModel.getPageData().size() > 0) {
                                    activity.shopList.addAll(returnPageModel.getPageData());
                                    adapter.notifyDataSetChanged();
                                    activity.refreshViewFrame.loadMoreComplete(true);
                                } else {
                                    activity.refreshViewFrame.loadMoreComplete(false);
                                }
                            } else {
                                activity.refreshViewFrame.loadMoreComplete(true);
                            }
                        }
                    });
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOmsSkuEvent(OmsSkuEvent event) {
        // Null events are ignored.
        if (event == null) {
            return;
        }
        // status 1: a good was added, status 2: a good was updated
        if (event.getStatus() == 1 && event.getOmsSku().getShopId().getId() == 1) {
            if (shopList.size() == 0) {
                listView.setVisibility(View.VISIBLE);
                viewEmpty.setVisibility(View.GONE);
            }
            shopList.add(0, event.getOmsSku());
            adapter.notifyDataSetChanged();
        } else if (event.getStatus() == 2) {
            // A status 2 event replaces every entry whose sku matches, at the same position. The
            // adapter's index-taking notify overload is used for each replaced position.
            for (int i = 0; i < shopList.size(); i++) {
                if (event.getOmsSku().getSku().equals(shopList.get(i).getSku())) {
                    shopList.remove(i);
                    shopList.add(i, event.getOmsSku());
                    adapter.notifyDataSetChanged(i);
                }
            }
        }
    }
}
