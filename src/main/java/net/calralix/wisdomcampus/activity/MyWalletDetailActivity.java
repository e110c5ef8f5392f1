/*
 * Shows the transaction history of a single wallet as a paged list with pull-to-refresh and
 * load-more. The wallet arrives as a Serializable intent extra, and its id is put into a search
 * URL that filters by wallet and sorts newest id first. A refresh resets the page counter and
 * replaces the shared datas list. A load-more advances the counter, asks for the next offset and
 * appends the results. Both requests hand the body to parseNetWorkResult. The refreshGeneration
 * counter lets a load-more reply that started before a newer refresh be dropped, so the stale
 * reply does not append to the fresh list or change the page counter.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.MyWalletDetailAdapter;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.wallet.Wallet;
import net.calralix.wisdomcampus.model.wallet.WalletTransaction;
import net.calralix.wisdomcampus.model.wallet.WalletTransactionServer;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * @description 钱包详情
 */
public class MyWalletDetailActivity extends BaseActivity {
    private Context context;
    private CustomTitlebar customTitleBar;
    private RecyclerView recyclerView;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    /**
     * Despite the name, this key carries the whole Wallet object, not just an id.
     */
    public static final String WALLET_ID = "MyWalletDetailActivity.WALLET_ID";
    /**
     * Backing list passed by reference to MyWalletDetailAdapter; it is cleared or appended in
     * place and then the wrapper is notified, so the adapter always sees this same list.
     */
    private List<WalletTransaction> datas = new ArrayList<>();
    private RecyclerView.Adapter adapter;
    /**
     * Header/footer wrapper around adapter; it is the one set on the RecyclerView and the one
     * notified of changes.
     */
    private RecyclerAdapterWithHF mAdapter;
    /**
     * Its id is put into every request URL, so both refresh and load-more depend on this extra
     * being present.
     */
    private Wallet wallet;//钱包

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet_detail);
        initViews();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame);
    }

    private void initEvents() {
        context = this;
        wallet = (Wallet) getIntent().getSerializableExtra(WALLET_ID);
        //监听器
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });
        //设置adapter
        adapter = new MyWalletDetailAdapter(datas, this);
        mAdapter = new RecyclerAdapterWithHF(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        //设置刷新控件监听器
        ptrClassicFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrClassicFrameLayout.autoRefresh();
            }
        }, 150);
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Back to the first page, and the generation is bumped so that any load-more still
                // in flight sees a mismatch when it returns.
                pageNo = 0;//重置页码
                refreshGeneration++;
                String url = "http://203.0.113.10/zhxyomsserver/core/WalletTransaction/page/SelfDefinedSearch/{\"and_=_walletId\":PARAM1}/orderBy/{\"id\":\"desc\"}";
                // PARAM1 is replaced by the wallet id, giving for wallet 7 a path filter of
                // {"and_=_walletId":7} with ordering {"id":"desc"}.
                url = url.replace("PARAM1", wallet.getId() + "");
                String timestamp = new Date().getTime() + "";
                String token = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                // Same signing scheme as the wallet-creation request: MD5 of timestamp, raw access
                // token and a fixed salt.
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT");//加密
                Logger.i("查询钱包明细url：" + url);
                Logger.i("查询钱包明细sign：" + sign);
                Logger.i("查询钱包明细timestamp：" + timestamp);
                OkHttpUtils.get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("accessToken", token)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", "" + Constant.COMMON_START_INDEX)
                        .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                return parseNetWorkResult(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // On failure both indicators are stopped and load-more stays
                                // enabled; the list already shown is left as it was.
                                ptrClassicFrameLayout.refreshComplete();
                                ptrClassicFrameLayout.loadMoreComplete(true);
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                List<WalletTransaction> data = (List<WalletTransaction>) response;
                                // The list is cleared even when the reply is null or empty, so a
                                // refresh that finds nothing shows an empty list.
                                datas.clear();
                                if (data != null && data.size() > 0) {
                                    datas.addAll(data);
                                }
                                mAdapter.notifyDataSetChanged();
                                ptrClassicFrameLayout.refreshComplete();
                                // Passing true re-enables load-more after every successful
                                // refresh, even if an earlier load-more had reported no more
                                // pages.
                                ptrClassicFrameLayout.loadMoreComplete(true);
                            }
                        });

            }
        });

        ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // The counter is advanced before the request, and the offset is the page size
                // times pageNo; with a page size of 10, the second load-more has pageNo 2 and asks
                // from index 20.
                pageNo++;
                // Captures the generation current when this load-more starts, for comparison
                // inside the callbacks.
                final int generation = refreshGeneration;
                String url = "http://203.0.113.10/zhxyomsserver/core/WalletTransaction/page/SelfDefinedSearch/{\"and_=_walletId\":PARAM1}/orderBy/{\"id\":\"desc\"}";
                url = url.replace("PARAM1", wallet.getId() + "");
                String timestamp = new Date().getTime() + "";
                String token = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT");//加密
                Logger.i("查询钱包明细url：" + url);
                Logger.i("查询钱包明细sign：" + sign);
                Logger.i("查询钱包明细timestamp：" + timestamp);
                OkHttpUtils.get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("accessToken", token)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", "" + Constant.COMMON_PAGE_SIZE * pageNo)
                        .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                return parseNetWorkResult(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // The page counter is rolled back only if no refresh happened
                                // meanwhile; a refresh has already reset it to 0, and decrementing
                                // would push it below the first page.
                                if (generation == refreshGeneration) {
                                    pageNo--;
                                }
                                ptrClassicFrameLayout.loadMoreComplete(true);
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                // A reply from before a newer refresh is dropped so that old rows
                                // are not appended to the refreshed list.
                                if (generation != refreshGeneration) {
                                    return;
                                }
                                List<WalletTransaction> data = (List<WalletTransaction>) response;
                                // Rows are appended and load-more stays on only when the page has
                                // rows; a null or empty page reports false, meaning no further
                                // pages.
                                if (data != null && data.size() > 0) {
                                    datas.addAll(data);
                                    mAdapter.notifyDataSetChanged();
                                    //设置加载完成，还有下一页
                                    ptrClassicFrameLayout.loadMoreComplete(true);
                                } else {
                                    ptrClassicFrameLayout.loadMoreComplete(false);
                                }
                            }
                        });

            }
        });
        //开启加载更多
        ptrClassicFrameLayout.setLoadMoreEnable(true);
    }

    /**
     * Zero-based page index shared by the refresh and load-more handlers; the refresh handler
     * resets it to 0 and each load-more adds one.
     */
    int pageNo = 0;//页码
    /**
     * Incremented on each refresh; load-more callbacks compare it with their captured value to
     * detect that a refresh came in between.
     */
    private int refreshGeneration = 0;

    /**
     * 解析查询到的钱包明细
     *
     * @param response
     * @return
     */
    private List<WalletTransaction> parseNetWorkResult(Response response) {
        // The result stays null unless the body parses to a page with at least one row, so callers
        // treat an empty body and an empty page the same way.
        List<WalletTransaction> data = null;
        try {
            // The body is read once and trimmed, so a whitespace-only reply counts as empty.
            String results = response.body().string().trim();
            Logger.i("获取钱包明细返回值:" + results);
            if (results != null && results.length() > 0) {
                WalletTransactionServer walletTransactionServer = new Gson().fromJson(results, WalletTransactionServer.class);
                if (walletTransactionServer != null && walletTransactionServer.getPageData().size() > 0) {
                    data = walletTransactionServer.getPageData();
                }
            }
        } catch (IOException e) {
            // The IOException is rethrown unchecked because it cannot be declared by this method's
            // signature.
            throw new RuntimeException(e);
        }
        return data;
    }

}
