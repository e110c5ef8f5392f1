/*
 * Shows shop search results for a key in a pull-to-refresh list that loads further pages as the
 * user scrolls. setSearchKey stores the key and then either builds the list, which schedules an
 * automatic refresh, or, if the list is already built, schedules another refresh. The refresh
 * handler calls initData, which clears the results and fetches the first page, and reaching the
 * end of the list calls loadMoreData for the next page. The models list is shared by reference
 * with the inner adapter, so appending to it and notifying the adapter is how results reach the
 * screen, and requestSeq lets a later-page response see that a refresh has replaced the list.
 */
package net.calralix.wisdomcampus.market.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.market.activity.MarketGoodsActivity;
import net.calralix.wisdomcampus.market.adapter.MyHorizontalScrollViewAdapter;
import net.calralix.wisdomcampus.market.widget.HeaderViewPagerFragment;
import net.calralix.wisdomcampus.market.widget.MyHorizontalScrollView;
import net.calralix.wisdomcampus.model.ReturnPageModel;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.supermarket.activity.SupermarketActivity;
import net.calralix.wisdomcampus.utils.GlideCircleTransform;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 店铺搜索结果
 * <p>
 * Use the {@link SearchResult2Fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SearchResult2Fragment extends HeaderViewPagerFragment {
    /**
     * Bundle keys under which newInstance stores its two arguments and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the arguments in onCreate and not read anywhere else in this class.
     */
    private String mParam1;
    private String mParam2;
    private View view;

    private PtrClassicFrameLayout refreshViewFrame;
    private RecyclerView recyclerView;

    private RecyclerAdapterWithHF mAdapter;
    private RecyclerViewAdapter adapter;
    private Context context;
    /**
     * Starts empty, so a refresh that runs before setSearchKey ends both indicators at once
     * without sending a request.
     */
    private String searchKey = "";

    /**
     * The same list instance is handed to RecyclerViewAdapter, so clearing or appending here
     * changes what the adapter shows once it is notified.
     */
    private List<ShopModel> models = new ArrayList<>();

    /**
     * Zero-based page index, multiplied by the page size to give the startIndex sent to the
     * server.
     */
    private int pageNo = 0;
    /**
     * Incremented by each refresh that actually sends a request, so a load-more callback that
     * captured an older value can tell its page belongs to replaced results.
     */
    private int requestSeq = 0;

    /**
     * isVisible follows the user-visible hint, isPrepared becomes true once the view exists, and
     * isLoaded is set by loadData and cleared in onDestroy.
     */
    protected boolean isVisible;
    protected boolean isPrepared;
    protected boolean isLoaded = false;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views now exist, so the visibility check in lazyLoad can go ahead if the fragment is
        // already visible.
        isPrepared = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back from the superclass instead of using the parameter, and records it
        // before onVisible calls lazyLoad, which depends on isVisible.
        if (this.getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    @Override
    protected void onVisible() {
        lazyLoad();
    }

    @Override
    protected void onInvisible() {
    }

    /**
     * 延迟加载：视图已创建（onViewCreated 中 isPrepared = true）且可见时才加载内容
     */
    @Override
    protected void lazyLoad() {
        // Loading needs both a created view and a visible page; whichever of onViewCreated or
        // setUserVisibleHint comes second is the one that passes this check.
        if (!isPrepared || !isVisible) {
            return;
        }
        //填充各控件的数据
        if (!isLoaded) {
            // isLoaded is set only in loadData, so this path wires the list without marking it
            // loaded.
            initEvents();
        }
    }

    public SearchResult2Fragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SearchResult2Fragment.
     */
    public static SearchResult2Fragment newInstance(String param1, String param2) {
        // Arguments go into a Bundle so the framework can restore them when it recreates the
        // fragment with the empty constructor.
        SearchResult2Fragment fragment = new SearchResult2Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Kept for building the adapter, inflating items, and showing toasts in the request
        // callbacks.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_search_result2, container, false);

        initViews(view);
        return view;
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        refreshViewFrame = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_view_frame);
    }

    /**
     * Wires the adapter, schedules one automatic refresh, and installs the refresh and load-more
     * listeners; it needs the views found in initViews.
     */
    private void initEvents() {

        adapter = new RecyclerViewAdapter(context, models);
        // Wraps the plain adapter in the library's header/footer adapter, which is what the
        // RecyclerView actually receives.
        mAdapter = new RecyclerAdapterWithHF(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(mAdapter);

        // The runnable runs 150 ms later from the view's message queue, so the refresh handler set
        // below is in place when autoRefresh triggers initData.
        refreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshViewFrame.autoRefresh();
            }
        }, 150);

        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                initData();

            }
        });

        refreshViewFrame.setLoadMoreEnable(true);
        // With auto load-more on, reaching the end of the list calls the listener below, which
        // requests the next page.
        refreshViewFrame.setAutoLoadMoreEnable(true);
        refreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                loadMoreData();
            }
        });
    }

    private void initData() {
        // With no key there is nothing to search, so both indicators are ended here, or the
        // refresh spinner would keep spinning.
        if (StringUtils.isNullOrEmpty(searchKey)) {
            refreshViewFrame.refreshComplete();
            refreshViewFrame.loadMoreComplete(true);
            return;
        }

        // Clears old results before the request so a new key never shows stale shops, then
        // restarts paging at page 0.
        models.clear();
        adapter.notifyDataSetChanged();
        pageNo = 0;
        // Bumping the sequence makes any load-more response still in flight discard itself when it
        // arrives.
        requestSeq++;

        // The sign is an MD5 of the millisecond timestamp plus a fixed suffix, and both are sent
        // so the server can check them together.
        String time = new Date().getTime() + "";
        String sign = Md5Code.createMd5Code(time + "<sign-salt>");
        // The key is encrypted first, and any '%' in the result is replaced by '-' before it is
        // sent as the key parameter.
        String params = PasswordEncryptor.encrypt(searchKey).replaceAll("%", "-");
        String url = "http://203.0.113.1/zhxyomsserver/solr/shop/search?sign=" + sign
                + "&timestamp=" + time + "&params=" + params;
        Logger.i("查询所有店铺 url：" + url);
        OkHttpUtils.get()
                .url("http://203.0.113.1/zhxyomsserver/solr/shop/search")
                .addParams("sign", sign)
                .addParams("timestamp", time)
                .addParams("key", params)
                .addParams("startIndex", Constant.COMMON_PAGE_SIZE * pageNo + "")
                .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        Gson gson = new Gson();
                        // An empty body leaves the result null, which onResponse treats the same
                        // as a page with no shops.
                        String str = response.body().string().trim();
                        Logger.i(str);
                        ReturnPageModel<ShopModel> shopResult = null;
                        if (!StringUtils.isNullOrEmpty(str)) {
                            shopResult = gson.fromJson(str,
                                    new TypeToken<ReturnPageModel<ShopModel>>() {
                                    }.getType());
                        }

                        return shopResult;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the spinners are stopped and loading more stays enabled, so
                        // the user can retry by pulling or scrolling.
                        refreshViewFrame.refreshComplete();
                        refreshViewFrame.loadMoreComplete(true);

                        Toast.makeText(context, "服务器出小差了，请稍后再试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnPageModel<ShopModel> shopResult = (ReturnPageModel<ShopModel>) response;

                        // Results are appended to the list that was cleared in initData, so after
                        // one successful response the list holds exactly that first page.
                        if (shopResult != null && shopResult.getPageData().size() > 0) {
                            models.addAll(shopResult.getPageData());
                            adapter.notifyDataSetChanged();
                        }

                        refreshViewFrame.refreshComplete();
                        // Passing true keeps load-more enabled, even when the first page came back
                        // empty.
                        refreshViewFrame.loadMoreComplete(true);
                    }
                });
    }

    private void loadMoreData() {
        // The page is advanced before the request so startIndex points at the next page; for
        // example, pageNo 0 becomes 1, which asks for items starting at one page size.
        pageNo++;
        // Captures the refresh generation this request belongs to, for the checks in both
        // callbacks.
        final int seq = requestSeq;

        String time = new Date().getTime() + "";
        String sign = Md5Code.createMd5Code(time + "<sign-salt>");
        String params = PasswordEncryptor.encrypt(searchKey).replaceAll("%", "-");
        String url = "http://203.0.113.1/zhxyomsserver/solr/shop/search?sign=" + sign
                + "&timestamp=" + time + "&params=" + params;
        Logger.i("查询所有店铺 url：" + url);
        OkHttpUtils.get()
                .url("http://203.0.113.1/zhxyomsserver/solr/shop/search")
                .addParams("sign", sign)
                .addParams("timestamp", time)
                .addParams("key", params)
                .addParams("startIndex", Constant.COMMON_PAGE_SIZE * pageNo + "")
                .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        Gson gson = new Gson();
                        String str = response.body().string().trim();
                        Logger.i(str);
                        ReturnPageModel<ShopModel> shopResult = null;
                        if (!StringUtils.isNullOrEmpty(str)) {
                            shopResult = gson.fromJson(str,
                                    new TypeToken<ReturnPageModel<ShopModel>>() {
                                    }.getType());
                        }

                        return shopResult;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Rolls the page back only if no refresh has reset pageNo since, so a
                        // retry asks for the same page again.
                        if (seq == requestSeq) {
                            pageNo--;
                        }
                        refreshViewFrame.refreshComplete();
                        refreshViewFrame.loadMoreComplete(true);

                        Toast.makeText(context, "服务器出小差了，请稍后再试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // A refresh started after this request has already cleared models and
                        // reset pageNo, so appending this page would mix it with the new results.
                        if (seq != requestSeq) {
                            return;
                        }
                        ReturnPageModel<ShopModel> shopResult = (ReturnPageModel<ShopModel>) response;

                        if (shopResult != null && shopResult.getPageData().size() > 0) {
                            models.addAll(shopResult.getPageData());
                            adapter.notifyDataSetChanged();
                            // A non-empty page keeps load-more enabled, and an empty or missing
                            // page passes false so the list stops asking for more.
                            refreshViewFrame.loadMoreComplete(true);
                        } else {
                            refreshViewFrame.loadMoreComplete(false);
                        }
                    }
                });
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host makes attaching fail
        // straight away with a RuntimeException.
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
        // Dropped on detach so onButtonPressed does nothing while the fragment has no host.
        mListener = null;
    }

    @Override
    public View getScrollableView() {
        // Returns the whole inflated root for the header pager to track as this page's scrollable
        // content.
        return view;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private OnFragmentInteractionListener mListener;

    @Override
    protected void loadData() {
        // Marks the list as built, so later setSearchKey calls only schedule a refresh instead of
        // wiring everything again.
        isLoaded = true;
        initEvents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleared so that a fresh instance of the view goes through loadData and gets its list
        // wired again.
        isLoaded = false;
    }

    /**
     * Both branches use views found in initViews, so this works only after onCreateView has run.
     */
    public void setSearchKey(String key) {
        searchKey = key;
        if (isLoaded){
            // Once the list is built, a new key only schedules a refresh, and the refresh handler
            // then runs initData with this key.
            refreshViewFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshViewFrame.autoRefresh();
                }
            }, 150);
        } else {
            loadData();
        }
    }

    // RecyclerView的adapter
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Holds the caller's list by reference, so its size and contents always match the
         * fragment's models.
         */
        private Context context;
        private List<ShopModel> models;
        private MyHorizontalScrollViewAdapter mAdapter;

        public RecyclerViewAdapter(Context context, List<ShopModel> models) {
            this.context = context;
            this.models = models;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            // Every row uses the same shop item layout, so viewType is not used.
            View view = LayoutInflater.from(context).inflate(R.layout.item_market_shop, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ViewHolder) {
                // model is final so the click listeners below can use the shop bound to this row.
                final ShopModel model = models.get(position);
                Glide.with(context)
                        .load(model.getLogo())
                        .transform(new GlideCircleTransform(context))
                        .into(((ViewHolder) holder).avatar);

                ((ViewHolder) holder).shopName.setText(model.getName());
                ((ViewHolder) holder).shopSignature.setText(model.getLabels());

                // horizontalscrollview
                if (model.getSkus() != null && model.getSkus().size() > 0) {
                    ((ViewHolder) holder).idHorizontalScrollView.setVisibility(View.VISIBLE);
                    // A new strip adapter is built on each bind, so a recycled row shows the goods
                    // of the shop now bound to it.
                    MyHorizontalScrollViewAdapter scrollViewAdapter = new MyHorizontalScrollViewAdapter(context, model.getSkus());
                    ((ViewHolder) holder).idHorizontalScrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
                        @Override
                        public void onClick(View view, int pos) {
                            Intent skuIntent = new Intent(context, MarketGoodsActivity.class);
                            Bundle bundle = new Bundle();
                            // The tapped good is taken from the shop's own list by the strip
                            // position and passed whole as a Serializable extra.
                            bundle.putSerializable("MarketShopActivity.GOODS_MODEL", (Serializable) model.getSkus().get(pos));
                            skuIntent.putExtras(bundle);
                            startActivity(skuIntent);
                        }


                    });
                    ((ViewHolder) holder).idHorizontalScrollView.initDatas(scrollViewAdapter);
                } else {
                    ((ViewHolder) holder).idHorizontalScrollView.setVisibility(View.GONE);
                }
                ((ViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent supermarketIntent = new Intent(context, SupermarketActivity.class);
                        Bundle bundle = new Bundle();
                        // The whole shop is passed as a Serializable extra under this key.
                        bundle.putSerializable("SupermarketActivity.SHOP_MODEL", model);
                        supermarketIntent.putExtras(bundle);
                        context.startActivity(supermarketIntent);
                    }
                });

                ((ViewHolder) holder).viewCollection.setVisibility(View.GONE);
                ((ViewHolder) holder).viewComment.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Read from the shared list, so the count follows every clear and addAll the fragment
            // makes.
            return models.size();
        }

        /**
         * Looks up each of the row's views once, so binding a row does not search the view tree
         * again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            ImageView avatar;
            TextView shopName, shopSignature;
            RelativeLayout viewGoToShop, viewCollection, viewComment;
            ImageView ivCollection, ivComment;
            TextView tvCollection, tvComment;
            MyHorizontalScrollView idHorizontalScrollView;
            LinearLayout idGallery;

            public ViewHolder(View itemView) {
                super(itemView);
                avatar = (ImageView) itemView.findViewById(R.id.avatar);
                shopName = (TextView) itemView.findViewById(R.id.shop_name);
                shopSignature = (TextView) itemView.findViewById(R.id.shop_signature);
                viewGoToShop = (RelativeLayout) itemView.findViewById(R.id.view_go_to_shop);
                viewCollection = (RelativeLayout) itemView.findViewById(R.id.view_collection);
                ivCollection = (ImageView) itemView.findViewById(R.id.iv_collection);
                tvCollection = (TextView) itemView.findViewById(R.id.tv_collection);
                viewComment = (RelativeLayout) itemView.findViewById(R.id.view_comment);
                ivComment = (ImageView) itemView.findViewById(R.id.iv_comment);
                tvComment = (TextView) itemView.findViewById(R.id.tv_comment);
                idHorizontalScrollView = (MyHorizontalScrollView) itemView.findViewById(R.id.id_horizontalScrollView);
                idGallery = (LinearLayout) itemView.findViewById(R.id.id_gallery);
            }
        }
    }
}
