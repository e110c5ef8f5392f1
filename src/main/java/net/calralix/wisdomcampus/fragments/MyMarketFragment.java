/*
 * Shows the signed-in user's market goods in a pull-to-refresh list, in one of two modes picked by
 * the int argument: goods the user collected or goods the user published. Lazy loading runs
 * initEvents, which schedules an automatic refresh and installs the refresh, load-more and
 * item-click handlers. Each request builds a filtered search URL from a stored safe-rank setting
 * and the host's service id, signs it with a timestamped MD5, and parses the JSON reply into a
 * MarketGoods list. The shared markets list backs whichever adapter the mode creates, and pageNo
 * counts appended pages. A MarketCollectionEvent from the EventBus removes matching goods in
 * collection mode, and taps on a nine-photo grid open an image preview.
 */
package net.calralix.wisdomcampus.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.MarketCommentActivity;
import net.calralix.wisdomcampus.activity.MyMarketDetailActivity;
import net.calralix.wisdomcampus.adapter.MarketListAdapter;
import net.calralix.wisdomcampus.adapter.MyMarketAdapter;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.MarketCollectionEvent;
import net.calralix.wisdomcampus.model.service.MarketGoods;
import net.calralix.wisdomcampus.model.service.SmallMarketServer;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activities that contain this fragment must implement the
 * {@link MyMarketFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link MyMarketFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

// 这里是 点击图片的处理函数
public class MyMarketFragment extends BaseLazyLoadFragment implements BGANinePhotoLayout.Delegate {

    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Mode values held in mParam1. With any other value, the refresh and load-more handlers show
     * an error toast and send no request.
     */
    public static final int TYPE_COLLECTION = 1; // 我的收藏
    public static final int TYPE_PUBLISH = 2; // 我的发布

    // TODO: Rename and change types of parameters
    private int mParam1; // 1：我的收藏 2：我的发布
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Backing list shared by both adapters. Refresh clears and refills it, load more appends to
     * it, and the collection event removes from it, so the active adapter must be notified after
     * each change.
     */
    private List<MarketGoods> markets = new ArrayList<>();
    private PtrClassicFrameLayout refreshViewFrame;
    /**
     * Number of pages appended after the first. Load more increments it before its request and
     * decrements it when there is no host or the request fails, so the next attempt asks for the
     * same page again. Refresh resets it to 0.
     */
    private int pageNo = 0; // 分页加载时用到这个值

    private Context mContext;
    /**
     * Signed-in user, read once in initParams. When it is null, every refresh or load more stops
     * early with a login toast.
     */
    private User host;
    private ListView listView;
    /**
     * Created on the first non-empty collection response and reused after that. It stays null in
     * publish mode, where mPublishAdapter is used instead.
     */
    private MarketListAdapter mAdapter;
    /**
     * Nine-photo layout that was tapped last. photoPreviewWrapper reads its items and clicked
     * position from here.
     */
    private BGANinePhotoLayout mCurrentClickNpl;
    private MyMarketAdapter mPublishAdapter; // 我发布的闲置商品

    public MyMarketFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MyMarketFragment.
     */
    public static MyMarketFragment newInstance(int param1, String param2) {
        // Arguments go into a Bundle rather than fields so Android can restore them when it
        // recreates the fragment; onCreate reads them back.
        MyMarketFragment fragment = new MyMarketFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mParam1 stays 0, which matches neither mode.
        if (getArguments() != null) {
            mParam1 = getArguments().getInt(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Set true when the view is created and false in onDestroy. The collection event handler
     * removes items only while it is true.
     */
    private boolean isShow; // 该fragment是否处于显示状态
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isShow = true;
        // onCreateView can run again on the same instance while unregistering happens only in
        // onDestroy. The guard keeps EventBus from being asked to register the same subscriber
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_market, container, false);
        initViews(view);
        initParams();
        return view;
    }

    private void initViews(View view) {
        refreshViewFrame = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_view_frame);
        listView = (ListView) view.findViewById(R.id.list_view);
    }

    private void initParams() {
        mContext = getActivity();

        host = UserManager.getInstance().getHost();
    }

    private void initEvents() {
        isLoaded = true;
        // 自动刷新
        refreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshViewFrame.autoRefresh();
            }
        }, 150);

        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Clearing the list and notifying both adapters first removes stale rows while the
                // first page loads. pageNo is reset so a later load more starts after the first
                // page.
                markets.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                if (mPublishAdapter != null) {
                    mPublishAdapter.notifyDataSetChanged();
                }

                pageNo = 0;
                // Safe-rank threshold read from shared preferences, defaulting to "10". It
                // replaces PARAM1 in the URL, where goods must have a safeRank below it.
                String safeRankStr = SharedPreferenceUtils.getString(mContext, "FILE_SAFE_RANK_DEGREE", "SmallMarket", "10");
                // No request is possible without a user id. The refresh indicator is completed
                // here so it does not keep spinning.
                if (host == null) {
                    Toast.makeText(mContext, "请先登陆", Toast.LENGTH_SHORT).show();
                    refreshViewFrame.refreshComplete();
                    return;
                }

                String url = null;
                // The two modes differ only in the user filter on the service id. Collection mode
                // matches it against likeUser with a like condition; publish mode requires
                // addUser.id to equal it. Both sort by editTime descending, then sellStatus
                // ascending.
                if (mParam1 == TYPE_COLLECTION) {
                    url = "http://203.0.113.10/wds-zhxy-appServer/core/MarketGoods/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_like_likeUser\":\"PARAM2\"}/orderBy/{\"editTime\":\"desc\",\"sellStatus\":\"asc\"}"
                            .replace("PARAM1", safeRankStr).replace("PARAM2", host.getServiceId());
                } else if (mParam1 == TYPE_PUBLISH) {
                    url = "http://203.0.113.10/wds-zhxy-appServer/core/MarketGoods/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_addUser.id\":\"PARAM2\"}/orderBy/{\"editTime\":\"desc\",\"sellStatus\":\"asc\"}"
                            .replace("PARAM1", safeRankStr).replace("PARAM2", host.getServiceId());
                } else {
                    Toast.makeText(mContext, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 数据签名
                String timestamp = "" + (new Date().getTime());
                String signStr = timestamp + "YOUR_SIGN_SECRET";
                String sign = Md5Code.createMd5Code(signStr);

                Logger.i("获取我收藏的商品 url：" + url);

                // The first page starts at Constant.COMMON_START_INDEX whatever pageNo holds.
                OkHttpUtils
                        .get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", Constant.COMMON_START_INDEX + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                // Parsing is chosen by mode. Any other mode returns null, and
                                // onResponse then only completes the indicators.
                                if (mParam1 == TYPE_COLLECTION) {
                                    return parseCollectionResponse(response);
                                } else if (mParam1 == TYPE_PUBLISH) {
                                    return parsePublishResponse(response);
                                }
                                return null;
                            }

                            @Override
                            public void onError(Call call, Exception e, int i) {
                                // Both the refresh and the load-more indicators are reset. Passing
                                // true here contrasts with the empty-page branch of load more,
                                // which passes false to mark the end of the list.
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(mContext, "网络错误，请稍后重试!", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(Object response, int i) {
                                if (mParam1 == TYPE_COLLECTION) {
                                    List<MarketGoods> servers = (List<MarketGoods>) response;
                                    // Clearing again before adding makes this page replace the
                                    // whole list, even if items were appended after onRefreshBegin
                                    // cleared it.
                                    markets.clear(); // clearHistory
                                    if (servers != null && servers.size() > 0) {
                                        markets.addAll(servers);
                                        // The adapter is created on the first non-empty page and
                                        // attached to listView once. Later pages only notify it.
                                        if (mAdapter == null) {
                                            mAdapter = new MarketListAdapter(mContext, markets, MyMarketFragment.this);
                                            listView.setAdapter(mAdapter);
                                        } else {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        // isVisible is inherited. An empty page shows its toast
                                        // only while that flag is set.
                                        if (isVisible) {
                                            Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    // This notify also covers the empty case, where the list was
                                    // just cleared but the adapter already exists.
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                } else if (mParam1 == TYPE_PUBLISH) {
                                    List<MarketGoods> servers = (List<MarketGoods>) response;
                                    markets.clear(); // clearHistory
                                    if (servers != null && servers.size() > 0) {
                                        markets.addAll(servers);
                                        if (mPublishAdapter == null) {
                                            mPublishAdapter = new MyMarketAdapter(mContext, markets);
                                            listView.setAdapter(mPublishAdapter);
                                        } else {
                                            mPublishAdapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        if (isVisible) {
                                            Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    if (mPublishAdapter != null) {
                                        mPublishAdapter.notifyDataSetChanged();
                                    }
                                }
                                // Both indicators are completed after either mode, or after no
                                // mode matched.
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                            }
                        });

            }
        });

        refreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // pageNo is advanced before the URL is built so startIndex uses the new value.
                // Each failure path below rolls it back.
                pageNo++;
                String safeRankStr = SharedPreferenceUtils.getString(mContext, "FILE_SAFE_RANK_DEGREE", "SmallMarket", "10");
                if (host == null) {
                    Toast.makeText(mContext, "请先登陆", Toast.LENGTH_SHORT).show();
                    pageNo--;
                    refreshViewFrame.loadMoreComplete(true);
                    return;
                }

                String url = null;
                if (mParam1 == TYPE_COLLECTION) {
                    url = "http://203.0.113.10/wds-zhxy-appServer/core/MarketGoods/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_like_likeUser\":\"PARAM2\"}/orderBy/{\"editTime\":\"desc\",\"sellStatus\":\"asc\"}"
                            .replace("PARAM1", safeRankStr).replace("PARAM2", host.getServiceId());
                } else if (mParam1 == TYPE_PUBLISH) {
                    url = "http://203.0.113.10/wds-zhxy-appServer/core/MarketGoods/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_addUser.id\":\"PARAM2\"}/orderBy/{\"editTime\":\"desc\",\"sellStatus\":\"asc\"}"
                            .replace("PARAM1", safeRankStr).replace("PARAM2", host.getServiceId());
                } else {
                    Toast.makeText(mContext, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 数据签名
                String timestamp = "" + (new Date().getTime());
                String signStr = timestamp + "YOUR_SIGN_SECRET";
                String sign = Md5Code.createMd5Code(signStr);

                Logger.i("获取我收藏的商品 url：" + url);

                OkHttpUtils
                        .get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", ((Constant.COMMON_PAGE_SIZE * pageNo) + ""))
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                if (mParam1 == TYPE_COLLECTION) {
                                    return parseCollectionResponse(response);
                                } else if (mParam1 == TYPE_PUBLISH) {
                                    return parsePublishResponse(response);
                                }
                                return null;
                            }
                            @Override
                            public void onError(Call call, Exception e, int i) {
                                // Rolling back pageNo makes the next load more request the same
                                // page again.
                                pageNo--;
                                refreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(mContext, "网络错误，请稍后重试!", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(Object response, int i) {
                                if (mParam1 == TYPE_COLLECTION) {
                                    List<MarketGoods> servers = (List<MarketGoods>) response;
                                    // A non-empty page is appended and load more stays available.
                                    // A null or empty page calls loadMoreComplete(false) and keeps
                                    // the incremented pageNo.
                                    if (servers != null && servers.size() > 0) {
                                        markets.addAll(servers);
                                        if (mAdapter == null) {
                                            mAdapter = new MarketListAdapter(mContext, markets, MyMarketFragment.this);
                                            listView.setAdapter(mAdapter);
                                        } else {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                        refreshViewFrame.loadMoreComplete(true);
                                    } else {
                                        refreshViewFrame.loadMoreComplete(false);
                                    }
                                } else if (mParam1 == TYPE_PUBLISH) {
                                    List<MarketGoods> servers = (List<MarketGoods>) response;
                                    if (servers != null && servers.size() > 0) {
                                        markets.addAll(servers);
                                        if (mPublishAdapter == null) {
                                            mPublishAdapter = new MyMarketAdapter(mContext, markets);
                                            listView.setAdapter(mPublishAdapter);
                                        } else {
                                            mPublishAdapter.notifyDataSetChanged();
                                        }
                                        refreshViewFrame.loadMoreComplete(true);
                                    } else {
                                        refreshViewFrame.loadMoreComplete(false);
                                    }
                                }
                            }
                        });
            }
        });

        // Load more is switched on only after its listener has been set.
        refreshViewFrame.setLoadMoreEnable(true);

        // 点击条目进入详情
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                Logger.i("click list item ---> " + position);
                // The tapped entry of markets is passed as a Serializable extra. Collection mode
                // opens MarketCommentActivity and publish mode opens MyMarketDetailActivity, each
                // under its own key. The cast works only if MarketGoods implements Serializable.
                if (mParam1 == TYPE_COLLECTION) {
                    Intent intent = new Intent(mContext, MarketCommentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MarketCommentActivity_KEY", (Serializable) markets.get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (mParam1 == TYPE_PUBLISH) {
                    Intent intent = new Intent(mContext, MyMarketDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MyMarketDetailActivity_KEY", (Serializable) markets.get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Reads the body once, trims it and maps it with Gson to SmallMarketServer, then copies the
     * page data into a new list. A null parse result gives an empty list. Any exception, including
     * malformed JSON, is wrapped in a RuntimeException and thrown out of parseNetworkResponse.
     */
    private Object parsePublishResponse(Response response) {
        List<MarketGoods> servers = new ArrayList<>();
        try {
            String result = response.body().string();
            result = result.trim();
            Logger.i("获取我发布的市场返回值：" + result);

            SmallMarketServer testMarketServer = new Gson().fromJson(result, SmallMarketServer.class);

            if (testMarketServer != null && testMarketServer.getPageData().size() > 0) {
                for (MarketGoods marketGoods : testMarketServer.getPageData()) {
                    servers.add(marketGoods);
                }
            }
            return servers;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Same steps as parsePublishResponse; only the log message differs.
     */
    private Object parseCollectionResponse(Response response) {
        List<MarketGoods> servers = new ArrayList<>();
        try {
            String result = response.body().string();
            result = result.trim();
            Logger.i("获取我收藏的市场返回值：" + result);

            SmallMarketServer testMarketServer = new Gson().fromJson(result, SmallMarketServer.class);
            if (testMarketServer != null && testMarketServer.getPageData().size() > 0) {
                for (MarketGoods marketGoods : testMarketServer.getPageData()) {
                    servers.add(marketGoods);
                }
            }
            return servers;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
        // Only the layout is kept. photoPreviewWrapper reads the clicked item and position from it
        // instead of from the position and models arguments.
        mCurrentClickNpl = ninePhotoLayout;
        photoPreviewWrapper();
    }

    /**
     * 图片预览
     */
    private void photoPreviewWrapper() {
        // Returns if no grid has been tapped yet.
        if (mCurrentClickNpl == null) {
            return;
        }

        // The preview gets a save directory under external storage. One image opens by itself, and
        // several open as a gallery starting at the clicked position. A grid with no items opens
        // nothing.
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/Download");
        if (mCurrentClickNpl.getItemCount() == 1) {
            // 预览单张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(mContext, downloadDir, mCurrentClickNpl.getCurrentClickItem()));
        } else if (mCurrentClickNpl.getItemCount() > 1) {
            // 预览多张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(mContext, downloadDir,
                    mCurrentClickNpl.getData(), mCurrentClickNpl.getCurrentClickItemPosition()));
        }
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        // Forwards the uri to the host activity only while the fragment is attached.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host activity does not implement the listener, so this fragment can only
        // be attached to activities that do.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so onButtonPressed does nothing after detaching.
        mListener = null;
    }

    @Override
    protected void loadData() {
        // Event wiring and the first automatic refresh are deferred until this loadData override
        // runs, rather than happening in onCreateView.
        initEvents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isShow = false;
        // Pairs with the registration in onCreateView. isShow is cleared too, so the event handler
        // stops removing items.
        EventBus.getDefault().unregister(this);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Runs on the main thread. In collection mode, while isShow is true, it removes list entries
     * whose id equals the event market's id and notifies mAdapter after each removal.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWalletEvent(MarketCollectionEvent event) {
        if (event != null) {
            for (int i=0; i<markets.size(); i++) {
                if (isShow && mParam1 == TYPE_COLLECTION && markets.get(i).getId() == event.getMarket().getId()) {
                    markets.remove(i);
                    mAdapter.notifyDataSetChanged();
                }
            }

        }
    }
}
