/*
 * Shows a paged, pull-to-refresh list of market goods fetched from a server, filtered by a stored
 * safety rank and by an optional goods type picked from a popup. onCreate looks up the views and
 * then calls initEvents. initEvents starts the goods-type dictionary fetch and schedules an
 * automatic refresh; refresh resets pageNo and replaces the contents of markets, while load-more
 * advances pageNo and appends to markets. Every request carries the same three auth params: a
 * millisecond timestamp, the encrypted access token and an MD5 signature. A goods item published
 * on another screen comes back through onActivityResult and is put at the top of the list.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.xyzlf.poplib.PopCommon;
import com.xyzlf.poplib.PopModel;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.MarketListAdapter;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.service.MarketGoods;
import net.calralix.wisdomcampus.model.service.SmallMarketServer;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Implements BGANinePhotoLayout.Delegate so that image taps can open a preview; the activity
 * itself is handed to each MarketListAdapter it creates.
 */
public class MarketListActivity extends BaseActivity
        implements BGANinePhotoLayout.Delegate {
    private CustomTitlebar mCustomTitleBar;
    private PtrClassicFrameLayout mRefreshViewFrame;
    private ListView mListView;

    /**
     * Backing list for the list view; this same object is handed to MarketListAdapter, so refresh
     * and load-more change it in place and then notify the adapter rather than replacing it.
     */
    private List<MarketGoods> markets = new ArrayList<>();
    private MarketListAdapter mAdapter;
    private Context mContext;
    private User user;
    /**
     * Zero-based page counter for load-more; refresh sets it back to 0, and a failed load-more
     * rolls it back.
     */
    private int pageNo = 0;
    // 0- 所有， others 代表其他类型
    private int goodsType = 0;

    // BGANinePhotoLayout图片放大
    private BGANinePhotoLayout mCurrentClickNpl;

    /**
     * onActivityResult requires both REQUEST_CODE and RESULT_CODE to match; RESULT_CODE and
     * RESULT_KEY are sent to the publish screen as extras so it can reply with them.
     */
    private static final int REQUEST_CODE = 1;
    private static final int RESULT_CODE = 2;
    private static final String RESULT_KEY = "MarketListActivity_RESULT_KEY";

    private static final String API_SIGN_KEY = "YOUR_API_SIGN_KEY";
    /**
     * PARAM1 is replaced with the stored safety rank before use; the JSON in the path carries the
     * filters (status, a less-than bound on safeRank, a less-than bound on sellStatus) and sorts
     * by sellQty then addTime, both descending.
     */
    private static final String MARKET_GOODS_LIST_URL = "http://203.0.113.10/wds-zhxy-appServer/core/MarketGoods/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_<_sellStatus\":1}/orderBy/{\"sellQty\":\"desc\",\"addTime\":\"desc\"}";
    /**
     * Same query plus an in-filter on type, with PARAM2 taking goodsType; for example, goodsType 5
     * with rank "1.0" yields "and_<_safeRank":1.0,"and_in_type":"5".
     */
    private static final String MARKET_GOODS_LIST_BY_TYPE_URL = "http://203.0.113.10/wds-zhxy-appServer/core/MarketGoods/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_in_type\":\"PARAM2\",\"and_<_sellStatus\":1}/orderBy/{\"sellQty\":\"desc\",\"addTime\":\"desc\"}";
    /**
     * Fetches the goodsType dictionary, which fills both the type popup and the list passed to the
     * publish screen.
     */
    private static final String MARKET_GOODS_TYPE_URL = "http://203.0.113.10/wds-zhxy-appServer/core/DictItem/list/{\"dictCode\":\"goodsType\"}";

    /**
     * popItemList holds one display entry for each dictItems element, in the same order, so a
     * popup position indexes straight into dictItems.
     */
    final List<PopModel> popItemList = new ArrayList<>();
    final List<DictItem> dictItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_list);

        // initViews must run before initEvents, which attaches listeners and callbacks to the
        // views found here.
        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        mCustomTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        mRefreshViewFrame = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame);
        mListView = (ListView) findViewById(R.id.list_view);
    }

    private void initParams() {
        mContext = this;
        user = UserManager.getInstance().getHost();
    }

    private void initEvents() {

        // Starts the goods-type fetch; its results land in dictItems and popItemList
        // asynchronously.
        initSelectorItems();

        mCustomTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    case R.id.iv_right:
                        //跳转到发布页面
                        Intent intent = new Intent(mContext, MarketPublishActivity.class);
                        Bundle bundle = new Bundle();
                        // Passes the current goods-type list to the publish screen; the list is
                        // empty if the dictionary fetch has not delivered anything yet.
                        bundle.putSerializable("dicItem", (Serializable) dictItems);
                        // Tells the publish screen which result key and result code to reply with;
                        // onActivityResult checks for them.
                        intent.putExtra("LostPublishActivity_key", RESULT_KEY);
                        intent.putExtra("LostPublishActivity_code", RESULT_CODE);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQUEST_CODE);
                        break;
                    case R.id.iv_right2:
                        // Repeats the type fetch when nothing has arrived yet; that request is
                        // asynchronous, so the popup opened next is built from whatever
                        // popItemList holds at this moment.
                        if (dictItems.isEmpty()) {
                            initSelectorItems();
                        }
                        showPopItems(view);
                        break;
                    default:
                        break;
                }
            }
        });

        //autoRefresh分为两步
        //第一步：mRefreshViewFrame.postDelayed(Runnable, long);这个是延迟加载的时长，是发起刷新到开始刷新的延迟
        mRefreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshViewFrame.autoRefresh();//第二步：开始刷新
            }
        }, 150);
        //下拉刷新
        mRefreshViewFrame.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //重置页码
                pageNo = 0;

                // Reads the stored safety rank, defaulting to "1.0", and inserts it unchanged into
                // the URL's JSON.
                String safeRank = SharedPreferenceUtils.getString(mContext, "FILE_SAFE_RANK_DEGREE",
                        "SmallMarket",
                        "1.0");

                // 按安全等级、出售状态（及类型）筛选
                String url;

                // goodsType 0 means no type filter, so the URL without the type clause is used.
                if (goodsType == 0) {
                    url = MARKET_GOODS_LIST_URL.replace("PARAM1", safeRank);
                } else {
                    url = MARKET_GOODS_LIST_BY_TYPE_URL.replace("PARAM1", safeRank)
                            .replace("PARAM2", goodsType + "");
                }

                // The same timestamp string goes into both the signature and the timestamp param,
                // so the two always agree.
                String currentTimeString = new Date().getTime() + "";
                String accessToken = SessionManager.getInstance().getAccessToken();
                // Without a token no request is sent; the else branch still ends the refresh and
                // load-more states and shows a login-expired toast.
                if (accessToken != null) {
                    // Any '%' in the encrypted token is replaced by '-' before the token becomes a
                    // query value.
                    String accessTokenEncode = PasswordEncryptor.encrypt(accessToken).replaceAll("%", "-");
                    // The signature is the MD5 of timestamp, raw token and API_SIGN_KEY, joined in
                    // that order.
                    String signResultNew = Md5Code.createMd5Code(currentTimeString + SessionManager.getInstance().getAccessToken() + API_SIGN_KEY);
                    Logger.i("获取失物招领 url：" + url);

                    // Refresh always asks for the first page through COMMON_START_INDEX, whatever
                    // pageNo was before.
                    RequestCall pagesCall = OkHttpUtils.get()
                            .url(url)
                            .addParams("sign", signResultNew)
                            .addParams("accessToken", accessTokenEncode)
                            .addParams("timestamp", currentTimeString)
                            .addParams("startIndex", Constant.COMMON_START_INDEX + "")
                            .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                            .build();

                    pagesCall.execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int i) throws Exception {
                            // The list built by parseResponse becomes the Object handed to
                            // onResponse.
                            Object object = parseResponse(response);
                            return object;
                        }

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            // On failure both the refresh and load-more states are ended, and
                            // markets keeps its previous rows.
                            mRefreshViewFrame.refreshComplete();
                            mRefreshViewFrame.loadMoreComplete(true);
                            Toast.makeText(mContext, "网络错误，请稍后重试!", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(Object response, int i) {
                            List<MarketGoods> marketGoodsList = (List<MarketGoods>) response;
                            // Guards against a null result; markets is left as it was.
                            if (marketGoodsList == null) {
                                mRefreshViewFrame.refreshComplete();
                                mRefreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(mContext, "数据解析错误，请稍后重试!", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Old rows are dropped only once a result arrives, so an empty result
                            // leaves the list empty.
                            markets.clear();
                            if (marketGoodsList != null) {
                                if (marketGoodsList.size() > 0) {
                                    markets.addAll(marketGoodsList);

                                    // The adapter is created on the first non-empty result and
                                    // receives markets itself, not a copy made here.
                                    if (mAdapter == null) {
                                        mAdapter = new MarketListAdapter(mContext, markets, MarketListActivity.this);
                                        mListView.setAdapter(mAdapter);
                                    } else {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }

                            }

                            // Notifies even when the result was empty, so the cleared rows
                            // disappear from the view.
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            mRefreshViewFrame.refreshComplete();
                            mRefreshViewFrame.loadMoreComplete(true);
                        }
                    });
                } else {
                    mRefreshViewFrame.refreshComplete();
                    mRefreshViewFrame.loadMoreComplete(true);
                    Toast.makeText(mContext, "登录过期，请退出重新登录！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 加载更多
        mRefreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                //增加页码
                pageNo++;
                String safeRank = SharedPreferenceUtils.getString(mContext, "FILE_SAFE_RANK_DEGREE",
                        "SmallMarket",
                        "1.0");
                String url;
                if (goodsType == 0) {
                    url = MARKET_GOODS_LIST_URL.replace("PARAM1", safeRank);
                } else {
                    url = MARKET_GOODS_LIST_BY_TYPE_URL.replace("PARAM1", safeRank)
                            .replace("PARAM2", goodsType + "");
                }

                String currentTimeString = new Date().getTime() + "";
                String accessTokenEncode = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                String signResultNew = Md5Code.createMd5Code(currentTimeString + SessionManager.getInstance().getAccessToken() + API_SIGN_KEY);
                Logger.i("失物招领 加载更多 url：" + url);

                // startIndex is COMMON_PAGE_SIZE * pageNo; with a page size of 10, the first
                // load-more (pageNo 1) starts at index 10 and the second at 20.
                RequestCall pagesCall = OkHttpUtils.get()
                        .url(url)
                        .addParams("sign", signResultNew)
                        .addParams("accessToken", accessTokenEncode)
                        .addParams("timestamp", currentTimeString)
                        .addParams("startIndex", Constant.COMMON_PAGE_SIZE * pageNo + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build();

                pagesCall.execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        Object object = parseResponse(response);
                        return object;
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Undoes the increment so the next load-more asks for the same page again.
                        pageNo--;
                        mRefreshViewFrame.loadMoreComplete(true);
                        Toast.makeText(mContext, "网络错误，请稍后重试!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Object response, int i) {
                        List<MarketGoods> marketGoodsList = (List<MarketGoods>) response;
                        // Rows are appended; a null or empty page leaves markets unchanged and
                        // passes false to loadMoreComplete instead of true.
                        if (marketGoodsList != null && marketGoodsList.size() > 0) {
                            markets.addAll(marketGoodsList);

                            if (mAdapter == null) {
                                mAdapter = new MarketListAdapter(mContext, markets, MarketListActivity.this);
                                mListView.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                            mRefreshViewFrame.loadMoreComplete(true);
                        } else {
                            mRefreshViewFrame.loadMoreComplete(false);
                        }
                    }
                });
            }
        });

        // Turns on the load-more listener registered above.
        mRefreshViewFrame.setLoadMoreEnable(true);

        //  点击列表项目 查看评论
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, MarketCommentActivity.class);
                Bundle bundle = new Bundle();
                // The ListView position indexes markets directly, and the tapped goods item is
                // passed whole as a Serializable.
                bundle.putSerializable("MarketCommentActivity_KEY", (Serializable) markets.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    /**
     * Reads the body as text, parses it as SmallMarketServer and copies its pageData items into a
     * new list. A null parse yields an empty list. Any exception, including one from a null
     * pageData, is printed and rethrown wrapped in a RuntimeException.
     */
    private Object parseResponse(Response response) {
        List<MarketGoods> returnList = new ArrayList<>();
        try {
            String jsonReturn = response.body().string();
            jsonReturn = jsonReturn.trim();
            Logger.i("获取跳蚤市场返回值：" + jsonReturn);

            SmallMarketServer smallMarketServer = new Gson().fromJson(jsonReturn, SmallMarketServer.class);

            if (smallMarketServer != null) {
                if (smallMarketServer.getPageData().size() > 0) {
                    for (MarketGoods marketGoods : smallMarketServer.getPageData()) {
                        returnList.add(marketGoods);
                    }
                }
            }
            return returnList;

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    // 发布成功后，返回列表页将发布的对象显示出来
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a reply from the publish screen that carries RESULT_CODE; the goods item
        // stored under RESULT_KEY is inserted at index 0.
        if (REQUEST_CODE == requestCode
                && RESULT_CODE == resultCode) {
            Logger.i(requestCode + "," + resultCode + "," + data);
            MarketGoods goods = (MarketGoods) data.getSerializableExtra(RESULT_KEY);
            Logger.i("goods:" + goods);
            markets.add(0, goods);
            if (mAdapter == null) {
                mAdapter = new MarketListAdapter(mContext, markets, this);
                mListView.setAdapter(mAdapter);
            } else {
                // onDataChanged receives the same markets list that was just modified.
                mAdapter.onDataChanged(markets);
            }
        }
    }

    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
        // Stores the tapped grid so photoPreviewWrapper can read its items and the clicked
        // position.
        mCurrentClickNpl = ninePhotoLayout;
        photoPreviewWrapper();
    }

    /**
     * 图片放大预览
     */
    private void photoPreviewWrapper() {
        if (mCurrentClickNpl == null) {
            return;
        }

        // Previewed images use WisdomCampus/Download under external storage as their download
        // folder.
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/Download");

        // A grid with one image previews only the clicked item; a grid with several opens the
        // whole set at the clicked index; an empty grid opens nothing.
        if (mCurrentClickNpl.getItemCount() == 1) {
            // 预览单张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(mContext, downloadDir,
                    mCurrentClickNpl.getCurrentClickItem()));
        } else if (mCurrentClickNpl.getItemCount() > 1) {
            // 预览多张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(mContext, downloadDir,
                    mCurrentClickNpl.getData(),
                    mCurrentClickNpl.getCurrentClickItemPosition()));
        }
    }

    private void showPopItems(View anchorView) {
        // windowPosY is the anchor's bottom edge on screen; for example, an anchor at y 40 with
        // height 56 gives 96.
        int windowPos[] = new int[2];
        anchorView.getLocationOnScreen(windowPos);

        // 15dp converted to pixels and passed to showPop together with windowPosY.
        int offset = CustomTitlebar.dp2px(getApplicationContext(), 15);
        int windowPosY = windowPos[1] + anchorView.getHeight();
        PopCommon popCommon = new PopCommon(this, popItemList, new PopCommon.OnPopCommonListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes dictItems, which relies on popItemList being built in the same
                // order.
                Logger.i("click " + dictItems.get(position).getDescription());
                // 182 对应"全部类型"
                if (dictItems.get(position).getId() == 182) {
                    goodsType = 0;
                } else {
                    // Any other item filters by its dictionary id, cast to int.
                    goodsType = (int) dictItems.get(position).getId();
                }
                // Runs the same delayed auto-refresh as at startup, so the list reloads with the
                // new goodsType.
                mRefreshViewFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshViewFrame.autoRefresh();//第二步：开始刷新
                    }
                }, 150);
            }

            @Override
            public void onDismiss() {

            }
        });
        popCommon.showPop(anchorView, offset, windowPosY);
    }

    /**
     * Downloads the goodsType dictionary with the same timestamp, token and signature params as
     * the list requests, but without paging.
     */
    private void initSelectorItems() {

        String currentTimeString = new Date().getTime() + "";
        String accessTokenEncode = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String signResultNew = Md5Code.createMd5Code(currentTimeString + SessionManager.getInstance().getAccessToken() + API_SIGN_KEY);
        String url = MARKET_GOODS_TYPE_URL;
        Logger.i("获取失物招领类型 url：" + url);

        RequestCall pagesCall = OkHttpUtils.get()
                .url(url)
                .addParams("sign", signResultNew)
                .addParams("accessToken", accessTokenEncode)
                .addParams("timestamp", currentTimeString)
                .build();

        pagesCall.execute(new Callback() {

            @Override
            public Object parseNetworkResponse(Response response, int i) throws Exception {
                String jsonReturn = response.body().string();
                jsonReturn = jsonReturn.trim();
                Logger.i("获取失物招领类型返回值：" + jsonReturn);
                // A blank body yields null, which onResponse ignores.
                if (StringUtils.isNullOrEmpty(jsonReturn)) return null;

                // The anonymous TypeToken subclass carries the generic List<DictItem> type to
                // Gson.
                List<DictItem> goodsTypes = new Gson().fromJson(jsonReturn, new TypeToken<List<DictItem>>() {
                }.getType());
                if (goodsTypes != null && goodsTypes.size() > 0) {
                    return goodsTypes;
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                Logger.i("获取失物招领类型数据字典===========");
                e.printStackTrace();
                // On failure, dictItems and popItemList keep their previous contents; the type
                // button tries again while dictItems is empty.
                Toast.makeText(mContext, "获取商品类型失败，请稍后重试!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Object response, int i) {
                List<DictItem> goodsTypes = (List<DictItem>) response;
                if (goodsTypes != null && goodsTypes.size() > 0) {
                    // Both lists are rebuilt from the same result in one pass, which keeps their
                    // indexes aligned.
                    dictItems.clear();
                    dictItems.addAll(goodsTypes);
                    popItemList.clear();

                    // 转换显示
                    for (DictItem item : goodsTypes) {
                        PopModel model = new PopModel();
                        model.setItemDesc(item.getDescription());
                        popItemList.add(model);
                    }
                }
            }
        });
    }
}
