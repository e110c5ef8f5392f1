/*
 * Shows a two-column, pull-to-refresh grid of flea-market goods, fetched page by page from a
 * remote search endpoint, with filters for all goods, most liked goods and a multi-select type
 * popup. Each filter control sets goodsType and triggers autoRefresh. The refresh handler builds
 * the search URL from goodsType and a stored safe rank, signs the request with an MD5 of the
 * timestamp, and replaces the contents of the shared markets list; the load-more listener builds
 * the same URL and appends the next page. The adapter holds that same markets list, so changes to
 * it are followed by notifyDataSetChanged. Goods published from MarketPublishActivity come back
 * through onActivityResult and go on top, and EventBus events update the total of a listed item.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.google.gson.Gson;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.xyzlf.poplib.PopCommon;
import com.xyzlf.poplib.PopModel;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.MarketList2Adapter;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.MarketGoodsEvent;
import net.calralix.wisdomcampus.model.service.MarketGoods;
import net.calralix.wisdomcampus.model.service.SmallMarketServer;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MarketList2Activity extends BaseActivity{

    /**
     * Set in initParams; initEvents and the network callbacks read it, so it must be assigned
     * before initEvents runs.
     */
    private Context mContext;
    private CustomTitlebar mCustomTitleBar;

    /**
     * Extra name handed to MarketPublishActivity; onActivityResult then uses it to read the
     * published MarketGoods back out of the result Intent.
     */
    private static final String RESULT_KEY = "MarketList2Activity_RESULT_KEY";
    /**
     * REQUEST_CODE tags the publish launch and RESULT_CODE is passed along with it;
     * onActivityResult only adds a new item when both match.
     */
    private static final int REQUEST_CODE = 1;
    private static final int RESULT_CODE = 2;

    private PromptDialog promptDialog;

    // 下拉加载更多
    private PtrClassicFrameLayout mRefreshViewFrame;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Header/footer wrapper around adapter; the RecyclerView shows this wrapper, so list changes
     * are notified through it.
     */
    private RecyclerAdapterWithHF mAdapter;
    private MarketList2Adapter adapter;

    private RelativeLayout viewType;
    private LinearLayout viewSelector;
    private TextView typeTextView;
    private TextView viewNew;
    private TextView viewHot;
    private ImageView pullArrow;
    private View alphaView;

    /**
     * The same list instance is handed to MarketList2Adapter, so the code only changes it in place
     * (clear, addAll, add) and never reassigns it; a new list would leave the adapter showing
     * stale data.
     */
    private List<MarketGoods> markets = new ArrayList<>();
    /**
     * Zero-based page counter for load more: refresh resets it to 0, load more increments it
     * before its request and decrements it again on failure.
     */
    private int pageNo = 0;
    /**
     * Besides the two special values it may hold dash-joined type IDs, such as 10-12, set by the
     * popup's OK button.
     */
    private String goodsType = "0";         // 当前类型ID 0表示全部，-1表示最热


    PopupWindow mPopupWindow;
    View popupView;
    private TagFlowLayout flowLayout;
    private Button btnOk;
    private Button btnReset;
    private TagAdapter<String> tagAdapter;
    final List<PopModel> popItemList = new ArrayList<>();
    /**
     * Goods types queried once when the activity object is built; popup tag positions equal
     * indices in this list, so btnOk maps a selected position straight to dictItems.get(position).
     */
    final List<DictItem> dictItems = DictItemManager.getInstance().queryGoodsType();
    /**
     * Tag labels, filled from dictItems descriptions in the same order.
     */
    List<String> tags = new ArrayList<>();
    /**
     * Selected tag positions; position 0 is the all tag and is kept exclusive with the others by
     * onTagClick. It starts as {0} and may be replaced by the set the flow layout reports.
     */
    Set<Integer> selectIndex = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first and undone in onDestroy; without the unregister, EventBus would keep a
        // reference to the finished activity and keep delivering MarketGoodsEvent to it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_market_list2);

        // Order matters: initViews looks up every view, initParams sets mContext, and initEvents
        // then uses both.
        initViews();
        initParams();
        initEvents();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews(){
        promptDialog = new PromptDialog(this);
        mCustomTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        mRefreshViewFrame = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        viewType = (RelativeLayout) findViewById(R.id.view_type);
        viewSelector = (LinearLayout) findViewById(R.id.view_selector);
        typeTextView = (TextView) findViewById(R.id.type);
        viewNew = (TextView) findViewById(R.id.view_new);
        viewHot = (TextView) findViewById(R.id.view_hot);
        pullArrow = (ImageView) findViewById(R.id.pull_logo);
        alphaView = findViewById(R.id.alpha_view);

        // The popup content is inflated once here with no parent and reused by every PopupWindow
        // the type click handler creates, so its listeners only need wiring once.
        popupView = getLayoutInflater().inflate(R.layout.layout_market_popup_window,null);
        flowLayout = (TagFlowLayout) popupView.findViewById(R.id.flow_layout);
        btnReset = (Button) popupView.findViewById(R.id.reset);
        btnOk = (Button) popupView.findViewById(R.id.ok);
    }

    private void initParams(){
        mContext = this;
    }

    private void initEvents(){
        // Two columns; SpaceItemDecoration relies on this by treating even positions as the left
        // column.
        mLayoutManager = new GridLayoutManager(mContext, 2);
        mRecyclerView.setLayoutManager(mLayoutManager);

        int space = getResources().getDimensionPixelSize(R.dimen.common_gap_8);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(space));

        adapter = new MarketList2Adapter(mContext, markets);
        mAdapter = new RecyclerAdapterWithHF(adapter);
        mRecyclerView.setAdapter(mAdapter);

        adapter.setOnItemClickListener(new MarketList2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                Logger.i("click:" + markets.get(pos).getTitle());

                Intent intent = new Intent(mContext, MarketCommentActivity.class);
                Bundle bundle = new Bundle();
                // pos indexes markets directly; the whole MarketGoods is passed as a Serializable
                // extra to the comment screen.
                bundle.putSerializable("MarketCommentActivity_KEY", (Serializable) markets.get(pos));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mCustomTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;

                    case R.id.iv_right:
                        // checkLogin runs the callback for a logged-in user; inside it the user
                        // must also have realNameStatus 1 to publish, otherwise a dialog offers to
                        // open VerifiedActivity.
                        LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack() {
                            @Override
                            public void callBack() {
                                User user = LoginCheck.getLoginedUser();
                                if (user != null && user.getRealNameStatus() == 1) {
                                    Intent intent = new Intent(mContext, MarketPublishActivity.class);
                                    Bundle bundle = new Bundle();
                                    // The goods types are handed over for the publish screen, and
                                    // the two extras below tell it which extra name and result
                                    // code to send the new goods back under, which
                                    // onActivityResult checks.
                                    bundle.putSerializable("dicItem", (Serializable) dictItems);

                                    intent.putExtra("LostPublishActivity_key", RESULT_KEY);
                                    intent.putExtra("LostPublishActivity_code", RESULT_CODE);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, REQUEST_CODE);
                                } else {
                                    new CircleDialog.Builder(MarketList2Activity.this)
                                            .setWidth(0.7f)
                                            .setTitle("提示")
                                            .setText("你还未实名认证，无法发布")
                                            .setPositive("去认证", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    startActivity(new Intent(mContext, VerifiedActivity.class));
                                                }
                                            })
                                            .configPositive(new ConfigButton() {
                                                @Override
                                                public void onConfig(ButtonParams params) {
                                                    params.textColor = 0xFF42ABFE;
                                                }
                                            })
                                            .setNegative("取消", null)
                                            .setCancelable(false)
                                            .setCanceledOnTouchOutside(false)
                                            .show();
                                }
                            }
                        });
                        break;

                    default:
                        break;
                }
            }
        });

        // Queues the first load 150 ms later; the PtrHandler set just below is registered by then
        // because the rest of initEvents runs before the posted Runnable, and autoRefresh ends up
        // in its onRefreshBegin.
        mRefreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshViewFrame.autoRefresh();
            }
        }, 150);

        mRefreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always starts over from the first page, which also resets the position
                // load more counts from.
                pageNo = 0;

                // Safe rank comes from shared preferences (file FILE_SAFE_RANK_DEGREE, key
                // SmallMarket), defaults to 1.0, and is substituted for PARAM1 as the upper bound
                // on the goods' safeRank.
                String safeRank = SharedPreferenceUtils.getString(mContext, "FILE_SAFE_RANK_DEGREE", "SmallMarket", "1.0");

                String url;
                // Three URL forms: goodsType 0 filters on status, safeRank and sellStatus and
                // orders by sellQty then addTime; -1 uses the same filter ordered by likeNum then
                // addTime; any other value adds an and_in_type clause with goodsType in place of
                // PARAM2, so 10-12 gives a type filter of 10-12.
                if(goodsType.equals("0")){
                    url = "http://203.0.113.1/wds-zhxy-appServer/core/MarketGoods/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_<_sellStatus\":1}/orderBy/{\"sellQty\":\"desc\",\"addTime\":\"desc\"}"
                            .replace("PARAM1", safeRank);
                } else {
                    if(goodsType.equals("-1")){
                        url = "http://203.0.113.1/wds-zhxy-appServer/core/MarketGoods/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_<_sellStatus\":1}/orderBy/{\"likeNum\":\"desc\",\"addTime\":\"desc\"}"
                                .replace("PARAM1", safeRank);
                    } else {
                        url = "http://203.0.113.1/wds-zhxy-appServer/core/MarketGoods/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_in_type\":\"PARAM2\",\"and_<_sellStatus\":1}/orderBy/{\"sellQty\":\"desc\",\"addTime\":\"desc\"}"
                                .replace("PARAM1", safeRank).replace("PARAM2", "" + goodsType);
                    }
                }

                // The sign is the MD5 of the millisecond timestamp followed by a fixed suffix; the
                // same timestamp is sent alongside it so the two agree.
                long timestamp = new Date().getTime();
                String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
                Logger.i("获取失物招领 url：" + url);

                // A refresh always asks from Constant.COMMON_START_INDEX for one page of
                // Constant.COMMON_PAGE_SIZE items.
                OkHttpUtils.get().url(url).addParams("sign", sign).addParams("timestamp", timestamp + "")
                        .addParams("startIndex", Constant.COMMON_START_INDEX + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build().execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // Parsing happens here, before onResponse, and yields a List<MarketGoods>
                        // that onResponse casts back.
                        return parseResponse(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Both the refresh and the load-more states are ended so the pull header
                        // stops and load more is left enabled.
                        mRefreshViewFrame.refreshComplete();
                        mRefreshViewFrame.loadMoreComplete(true);
                        Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        List<MarketGoods> markets2 = (List<MarketGoods>)response;
                        // The old items are cleared whether or not the new page has any, so an
                        // empty result shows an empty grid plus the toast below.
                        markets.clear();

                        if( markets2 != null && markets2.size() > 0){
                            markets.addAll(markets2);
                            // mAdapter is set in initEvents, so normally the else branch runs; the
                            // null branch rebuilds both adapters around the same markets list.
                            if(mAdapter == null){
                                adapter = new MarketList2Adapter(mContext, markets);
                                mAdapter = new RecyclerAdapterWithHF(adapter);
                                mRecyclerView.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }

                            // Jumps back to the top, since the list content was replaced.
                            mRecyclerView.scrollToPosition(0);
                        } else {
                            mAdapter.notifyDataSetChanged();
                            Toast.makeText(mContext, "暂无商品", Toast.LENGTH_SHORT).show();
                        }

                        mRefreshViewFrame.refreshComplete();
                        // Passing true reports more data available, so load more works again after
                        // a refresh even if an earlier load more reported the end.
                        mRefreshViewFrame.loadMoreComplete(true);
                    }
                });
            }
        });

        mRefreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Incremented before the request, so startIndex is COMMON_PAGE_SIZE * pageNo; with
                // a page size of 10 the first load more asks from 10 and the second from 20.
                pageNo++;

                String safeRank = SharedPreferenceUtils.getString(mContext, "FILE_SAFE_RANK_DEGREE", "SmallMarket", "1.0");

                // Same three URL forms as the refresh, so the appended pages match the current
                // filter and ordering.
                String urlTemp;
                if(goodsType.equals("0")){
                    urlTemp = "http://203.0.113.1/wds-zhxy-appServer/core/MarketGoods/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_<_sellStatus\":1}/orderBy/{\"sellQty\":\"desc\",\"addTime\":\"desc\"}"
                            .replace("PARAM1", safeRank);
                } else {
                    if(goodsType.equals("-1")){
                        urlTemp = "http://203.0.113.1/wds-zhxy-appServer/core/MarketGoods/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_<_sellStatus\":1}/orderBy/{\"likeNum\":\"desc\",\"addTime\":\"desc\"}"
                                .replace("PARAM1", safeRank);
                    } else {
                        urlTemp = "http://203.0.113.1/wds-zhxy-appServer/core/MarketGoods/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_in_type\":\"PARAM2\",\"and_<_sellStatus\":1}/orderBy/{\"sellQty\":\"desc\",\"addTime\":\"desc\"}"
                                .replace("PARAM1", safeRank).replace("PARAM2", "" + goodsType);
                    }
                }

                long timestamp = new Date().getTime();
                String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
                Logger.i("失物招领 加载更多 url：" + urlTemp);

                OkHttpUtils.get().url(urlTemp).addParams("sign", sign).addParams("timestamp", timestamp + "")
                        .addParams("startIndex", Constant.COMMON_PAGE_SIZE * pageNo + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build().execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        return parseResponse(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Undoes the increment so the next attempt requests the same page again
                        // instead of skipping it.
                        pageNo--;
                        mRefreshViewFrame.loadMoreComplete(true);
                        Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        List<MarketGoods> markets2 = (List<MarketGoods>)response;

                        if(markets2 != null && markets2.size() > 0){
                            // Appended, not replaced, so earlier pages stay visible.
                            markets.addAll(markets2);

                            if(mAdapter == null){
                                adapter = new MarketList2Adapter(mContext, markets);
                                mAdapter = new RecyclerAdapterWithHF(adapter);
                                mRecyclerView.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }

                            mRefreshViewFrame.loadMoreComplete(true);
                        }else{
                            // An empty page tells the layout there is nothing more to load; the
                            // next refresh re-enables it.
                            mRefreshViewFrame.loadMoreComplete(false);
                        }
                    }
                });
            }
        });

        // Load more is enabled and is triggered automatically when the list reaches its end.
        mRefreshViewFrame.setLoadMoreEnable(true);
        mRefreshViewFrame.setAutoLoadMoreEnable(true);

        viewNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights this control and greys out the other two, then switches to the all
                // filter and reloads from page 0.
                viewHot.setTextColor(getResources().getColor(R.color.normal_font_color));
                typeTextView.setTextColor(getResources().getColor(R.color.normal_font_color));
                viewNew.setTextColor(getResources().getColor(R.color.colorPrimary));
                goodsType = "0";

                mRefreshViewFrame.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshViewFrame.autoRefresh();
                    }
                });
            }
        });

        viewHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHot.setTextColor(getResources().getColor(R.color.colorPrimary));
                typeTextView.setTextColor(getResources().getColor(R.color.normal_font_color));
                viewNew.setTextColor(getResources().getColor(R.color.normal_font_color));
                // -1 switches the query to ordering by likeNum.
                goodsType = "-1";

                mRefreshViewFrame.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshViewFrame.autoRefresh();
                    }
                });
            }
        });

        // Fills the tags and wires the popup buttons before the type control can open the popup.
        initPopupViewEvents();

        viewType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHot.setTextColor(getResources().getColor(R.color.normal_font_color));
                typeTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                viewNew.setTextColor(getResources().getColor(R.color.normal_font_color));

                // A new PopupWindow is built on each click around the shared popupView; it is
                // focusable and outside-touchable so tapping elsewhere dismisses it, and the
                // transparent background drawable lets that outside touch take effect.
                mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                mPopupWindow.setAnimationStyle(R.style.market_popup_anim);
                mPopupWindow.setTouchable(true);
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.setFocusable(true);
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
                mPopupWindow.showAsDropDown(v);
                // alphaView dims the content behind the popup and is hidden again in onDismiss,
                // however the popup is closed.
                alphaView.setVisibility(View.VISIBLE);

                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        alphaView.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    // popWindow事件处理
    private void initPopupViewEvents(){

        // Without goods types the popup stays empty: no tags, no adapter and no button listeners.
        if(dictItems == null)
            return;

        // Tags follow dictItems order, so tag position i stands for dictItems.get(i), and position
        // 0 serves as the all entry.
        for(DictItem item : dictItems){
            tags.add(item.getDescription());
        }

        tagAdapter = new TagAdapter<String>(tags) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {

                // Each tag is a TextView inflated from item_market_tag; the flow layout attaches
                // it, not the inflater.
                TextView tv = (TextView) LayoutInflater.from(MarketList2Activity.this.mContext).inflate(R.layout.item_market_tag,parent,false);
                tv.setText(s);

                return tv;
            }
        };

        flowLayout.setAdapter(tagAdapter);

        // 默认选中第一个
        selectIndex.add(0);
        tagAdapter.setSelectedList(selectIndex);

        flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {

                // Tag 0 and the other tags are exclusive: choosing 0 clears every other selection,
                // and choosing any other tag drops 0 if it was selected. With {0} selected,
                // tapping tag 3 removes 0 from the set and redraws the tags.
                if(position == 0){
                    selectIndex.clear();
                    selectIndex.add(0);

                    // 设置默认选中item
                    tagAdapter.setSelectedList(selectIndex);
                    tagAdapter.notifyDataChanged();

                } else {
                    if(selectIndex.contains(0)){
                        // On a Set, remove(0) boxes the argument and removes the value 0, not an
                        // element at an index.
                        selectIndex.remove(0);

                        // 设置默认选中item
                        tagAdapter.setSelectedList(selectIndex);
                        tagAdapter.notifyDataChanged();
                    }
                    return true;
                }

                return true;
            }
        });

        flowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // The flow layout reports its current selection and this set replaces selectIndex,
                // so btnOk reads what was last shown as selected.
                selectIndex = selectPosSet;
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh set holding only 0 resets the choice to all; the filter is not applied
                // until OK is pressed.
                selectIndex = new HashSet<>();
                selectIndex.add(0);

                // 设置默认选中item
                tagAdapter.setSelectedList(selectIndex);
                tagAdapter.notifyDataChanged();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mPopupWindow exists here because these buttons live in popupView, which is only
                // on screen after the type handler has created the window.
                mPopupWindow.dismiss();

                // With nothing selected, the popup closes and the current filter stays.
                if (selectIndex.size() == 0)
                    return;

                // 如果选择的是全部，则type=0，否则为所选类型ID以"-"连接
                if (selectIndex.contains(0)) {
                    goodsType = "0";
                } else {
                    goodsType = "";
                    // IDs are joined with a trailing dash that the substring below cuts off:
                    // positions {2, 5} with IDs 10 and 12 give 10-12- and then 10-12. HashSet
                    // iteration order decides the order of the IDs.
                    for (int ix : selectIndex) {
                        goodsType += dictItems.get(ix).getId() + "-";
                    }

                    goodsType = goodsType.substring(0, goodsType.lastIndexOf("-"));
                }

                mRefreshViewFrame.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshViewFrame.autoRefresh();
                    }
                });

            }
        });


    }

    /**
     * Reads the whole body, maps it with Gson to SmallMarketServer and copies its pageData into a
     * new local list, leaving the field markets untouched. A null entity or an empty page yields
     * an empty list; any exception, including one from a null pageData, is rethrown as a
     * RuntimeException out of parseNetworkResponse.
     */
    private Object parseResponse(Response response){
        List<MarketGoods> markets = new ArrayList<>();
        try {
            String result = response.body().string().trim();
            Logger.i("获取跳蚤市场返回值：" + result);

            SmallMarketServer smallMarketServerEntity = new Gson().fromJson(result, SmallMarketServer.class);
            if(smallMarketServerEntity != null && smallMarketServerEntity.getPageData().size() > 0){
                for(MarketGoods goods : smallMarketServerEntity.getPageData()){
                    markets.add(goods);
                }
            }

            return markets;

        } catch (Exception e){
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result from the publish screen with the agreed result code is handled; data is
        // then expected to hold the new goods under RESULT_KEY.
        if(requestCode == REQUEST_CODE && resultCode == RESULT_CODE ){
            Logger.i(requestCode + "," +resultCode + "," + data);
            MarketGoods marketGoods = (MarketGoods)data.getSerializableExtra(RESULT_KEY);
            Logger.i("goods:" + marketGoods);
            // Inserted first so the newly published goods appear at the top of the grid.
            markets.add(0, marketGoods);

            if(mAdapter == null){
                adapter = new MarketList2Adapter(mContext, markets);
                mAdapter = new RecyclerAdapterWithHF(adapter);
                mRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void showPopItems(View v){
        // 弹窗
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int xOff = CustomTitlebar.dp2px(getApplicationContext(), 15);
        int yOff = location[1] + v.getHeight();
        new PopCommon(MarketList2Activity.this, popItemList, new PopCommon.OnPopCommonListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.i("click " + dictItems.get(position).getDescription());
                if( dictItems.get(position).getId() == 182)
                    goodsType = "0";
                else
                    goodsType = "" + dictItems.get(position).getId();

                mRefreshViewFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshViewFrame.autoRefresh();
                    }
                }, 150);
            }

            @Override
            public void onDismiss() {
            }
        }).showPop(v, xOff, yOff);
    }


    /**
     * Spaces items so the two columns get equal outer margins and the same gap between them: with
     * space 16, an even position gets left 16 and right 8, an odd one left 8 and right 16, so the
     * inner gap is 8 + 8 = 16. Every item also gets space above it.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration{
        private int space;
        public SpaceItemDecoration(int space){
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = space;
            if (parent.getChildLayoutPosition(view) % 2 == 0) {
                outRect.left = space;
                outRect.right = space / 2;
            } else {
                outRect.right = space;
                outRect.left = space / 2;
            }
        }
    }

    /**
     * 接收订阅的事件
     * @param marketGoodsEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMarketGoodsEvent(MarketGoodsEvent marketGoodsEvent){

        // Only events with field 1 are handled: each listed goods with the event goods' ID takes
        // the event's total and the adapter is redrawn; the MAIN thread mode keeps these adapter
        // calls on the UI thread.
        if( marketGoodsEvent != null && marketGoodsEvent.getField() == 1){
            for(MarketGoods marketGoods : markets){
                if(marketGoods.getId() == marketGoodsEvent.getMarket().getId()){
                    marketGoods.setTotal(marketGoodsEvent.getMarket().getTotal());
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
