/*
 * Lists the signed-in user's own entries from a second skill module with pull-to-refresh and
 * load-more, and opens a detail screen for a tapped row. It follows the same flow as the help
 * list, differing only in moduleId 229 in the query filter, a show flag and event handling that
 * matches entries by sku. The refresh and load-more handlers in initEvents share pageNo and
 * omsSkus: refresh rebuilds the list from the first page, and load-more appends the next one.
 * parseResponse turns each body into a page list or null. onMySkillUpdateEvent swaps in edited
 * entries only while show is true.
 */
package net.calralix.wisdomcampus.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.activity.MySkillServiceDetailActivity;
import net.calralix.wisdomcampus.adapter.MySkillServiceAdapter;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SafeRankDegreeManager;
import net.calralix.wisdomcampus.model.SafeRankDegree;
import net.calralix.wisdomcampus.model.event.MySkillUpdateEvent;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.model.skill.OmsSkuServer;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的 技能场 服务
 */
public class MySkillServiceActivity extends BaseActivity {
    Context context;
    MySkillServiceAdapter adapter;
    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;
    @BindView(R.id.list_view)
    ListView listView;
    @BindView(R.id.refresh_view_frame)
    PtrClassicFrameLayout refreshViewFrame;

    /**
     * Set to true in initParams and to false in onDestroy; the event handler acts only while it is
     * true.
     */
    boolean show = false;

    private PromptDialog promptDialog;

    /**
     * Page counter used to compute startIndex. It returns to 0 on refresh, goes up by one per
     * load-more and goes back down when that request fails.
     */
    private int pageNo = 0;
    /**
     * The single list that the adapter draws and that clicks, callbacks and events index into; it
     * is always changed in place.
     */
    List<OmsSku> omsSkus = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_skill_service);
        EventBus.getDefault().register(this);
        // Views must be bound before initEvents touches customTitleBar, listView or
        // refreshViewFrame.
        ButterKnife.bind(this);
        initParams();
        initEvents();
    }

    private void initParams() {
        show = true;
        context = this;
        promptDialog = new PromptDialog(this);
    }

    private void initEvents() {

        customTitleBar.setAction(clickView -> {
            if (clickView.getId() == R.id.iv_left) {
                finish();
            }
        });

        // The adapter receives omsSkus itself, so later onDataChanged calls refresh from this same
        // list.
        adapter = new MySkillServiceAdapter(context, listView,omsSkus,this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(context, MySkillServiceDetailActivity.class);
            Bundle bundle = new Bundle();
            // Row position maps straight to omsSkus because the adapter renders that list; the
            // chosen OmsSku travels as a Serializable extra under this key.
            bundle.putSerializable("MySkillServiceDetailActivity.OMS_SKU_NAME",omsSkus.get(position));
            intent.putExtras(bundle);
            startActivity(intent);
        });
        // When no "OmsSku" rank record exists locally, "10" is used as the pass line; otherwise
        // the record's pass line is converted to text. It is read once per screen creation.
        SafeRankDegree degree = SafeRankDegreeManager.getInstance().queryByResourceName("OmsSku");
        String defaultPassline = "10";
        if(degree != null){
            defaultPassline = ""+degree.getPassLine();
        }
        String passLine = defaultPassline;
        // Computed once and captured by both handlers; the logged-in user is assumed non-null
        // here.
        String userId = LoginCheck.getLoginedUser().getServiceId();
        // The delayed autoRefresh fires after the PtrHandler below has been set, because
        // initEvents finishes before the posted runnable runs.
        refreshViewFrame.postDelayed(()->{
            refreshViewFrame.autoRefresh();
        }, 150L);
        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A fresh refresh starts again from the first page, so the next load-more uses
                // pageNo 1.
                pageNo = 0;
                String timeStamp = "" + new Date().getTime();
                // The MD5 covers the timestamp plus a fixed key, and the identical timestamp
                // string is sent along as a parameter.
                String sign = Md5Code.createMd5Code(timeStamp + "YOUR_SIGN_KEY");
                // Same query as the help list but with moduleId 229. PARAM1 becomes the pass line,
                // matched as safeRank below it, and PARAM2 becomes the user's service id.
                String url = "http://203.0.113.1/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":229,\"and_>_saleStatus\":-1,\"and_=_storerCode.id\":\"PARAM2\"}/orderBy/{\"addTime\":\"desc\"}";
                url = url.replace("PARAM1",passLine).replace("PARAM2",userId);
                Logger.i("获取技能场服务 url:"+url);
                OkHttpUtils.get().url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timeStamp)
                        .addParams("startIndex", "" + Constant.COMMON_START_INDEX)
                        .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
                        .build()
                        .execute(new Callback() {

                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                // Delegates to parseResponse, whose list or null result is what
                                // onResponse receives.
                                return parseResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Completion calls run even on failure, so the header closes and
                                // load-more stays usable; the shown rows are kept.
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(context, "刷新失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                List<OmsSku> pojos = (List<OmsSku>) response;
                                // Both branches clear the list. A non-empty page then refills it,
                                // while null or empty leaves it empty and shows a "no data" toast.
                                if(pojos != null && pojos.size()>0) {
                                    omsSkus.clear();
                                    omsSkus.addAll(pojos);
                                    adapter.onDataChanged(omsSkus);
                                }else{
                                    omsSkus.clear();
                                    adapter.onDataChanged(omsSkus);
                                    Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
                                }
                                // Refresh ends by re-arming load-more with true, so an earlier "no
                                // more pages" state does not stick.
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                            }
                        });
            }
        });

        refreshViewFrame.setOnLoadMoreListener(() -> {
            // Raised before the request. For example, with a page size of 20, pageNo 3 gives
            // startIndex 60.
            pageNo++;
            String timeStamp = "" + new Date().getTime();
            String sign = Md5Code.createMd5Code(timeStamp + "YOUR_SIGN_KEY");
            String url = "http://203.0.113.1/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":229,\"and_>_saleStatus\":-1,\"and_=_storerCode.id\":\"PARAM2\"}/orderBy/{\"addTime\":\"desc\"}";
            url = url.replace("PARAM1",passLine).replace("PARAM2",userId);
            Logger.i("获取技能场服务 url:"+url);
            OkHttpUtils.get().url(url)
                    .addParams("sign", sign)
                    .addParams("timestamp", timeStamp)
                    .addParams("startIndex", "" + Constant.COMMON_PAGE_SIZE*pageNo)
                    .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
                    .build()
                    .execute(new Callback() {

                        @Override
                        public Object parseNetworkResponse(Response response, int id) throws Exception {
                            return parseResponse(response);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Rolled back so that retrying requests the same offset.
                            pageNo--;
                            refreshViewFrame.loadMoreComplete(true);
                            Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }


                        @Override
                        public void onResponse(Object response, int id) {
                            List<OmsSku> pojos = (List<OmsSku>) response;
                            // Rows are appended only for a non-empty page; otherwise
                            // loadMoreComplete(false) reports that no pages remain, and the
                            // counter stays advanced.
                            if(pojos != null && pojos.size()>0) {
                                omsSkus.addAll(pojos);
                                adapter.onDataChanged(omsSkus);
                                refreshViewFrame.loadMoreComplete(true);
                            }else{
                                refreshViewFrame.loadMoreComplete(false);
                            }
                        }
                    });
        });
        // Load-more is switched on only after its listener has been set.
        refreshViewFrame.setLoadMoreEnable(true);
    }

    /**
     * Reads and trims the body, logs it and parses it into OmsSkuServer. It returns the page list
     * when that list is present and non-empty, and null for a null result, a missing list or an
     * empty one. Read or parse errors are rethrown as RuntimeException.
     */
    final Object parseResponse(Response response) {
        try {
            String responseStr = response.body().string().trim();
            Logger.i("获取技能场服务返回值：" + responseStr);
            Gson gson = new Gson();
            OmsSkuServer pojoServer = gson.fromJson(responseStr, OmsSkuServer.class);
            if(pojoServer != null && pojoServer.getPageData() != null && pojoServer.getPageData().size()>0){
                return pojoServer.getPageData();
            }else{
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here on, incoming update events are ignored even if EventBus still delivers one
        // before unregister.
        show = false;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. Only type 2 events are handled, and only while show is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMySkillUpdateEvent(MySkillUpdateEvent event){
        if(show && event.getType() == 2){
            OmsSku omsSku = event.getOmsSku();
            for(int i=0;i<omsSkus.size();i++){
                // Entries are matched by sku text equality and replaced at the same index, so
                // order is kept and only that row is redrawn; every matching entry is replaced. A
                // null sku on the event's entry would throw here.
                if(omsSku.getSku().equals(omsSkus.get(i).getSku())){
                    omsSkus.remove(i);
                    omsSkus.add(i,omsSku);
                    adapter.notifyDataSetChanged(i);
                }
            }
        }
    }
}
