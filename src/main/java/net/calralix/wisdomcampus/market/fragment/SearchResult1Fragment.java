/*
 * Shows paged search results for a key in a two-column grid with pull-to-refresh and load-more,
 * and opens a detail screen for a tapped item. setSearchKey stores the key and, on first use,
 * calls loadData, which runs initEvents to build the adapters and handlers and schedule an
 * automatic refresh. Each refresh runs initData, which resets to page zero and replaces the list.
 * Reaching the end of the list runs loadMoreData, which requests the next page and appends it. The
 * models list is shared with the adapter, and requestSeq marks each new search so that late
 * load-more replies from an older search are dropped.
 */
package net.calralix.wisdomcampus.market.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.market.widget.HeaderViewPagerFragment;
import net.calralix.wisdomcampus.model.ReturnPageModel;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.supermarket.activity.SupermarketDetailActivity;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 搜索结果子Fragment
 */
public class SearchResult1Fragment extends HeaderViewPagerFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Read from the arguments bundle in onCreate; both stay null when the fragment is created
     * without arguments.
     */
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private RecyclerView recyclerView;
    private PromptDialog promptDialog;
    private Context context;
    private View view;
    private PtrClassicFrameLayout refreshViewFrame;
    /**
     * The RecyclerView is given this wrapper, while data changes are signalled on the inner
     * adapter that it wraps.
     */
    private RecyclerAdapterWithHF mAdapter;
    private RecyclerViewAdapter adapter;
    /**
     * Starts empty; while it is null or empty, initData stops the refresh indicator and sends no
     * request.
     */
    private String searchKey = "";
    /**
     * The adapter receives this same list instance, so clear and addAll here change what the grid
     * shows once notifyDataSetChanged is called.
     */
    private List<OmsSku> models=new ArrayList<>();
    /**
     * Zero-based page index; each request asks for startIndex = page size × pageNo.
     */
    private int pageNo = 0;
    /**
     * Generation counter that initData raises for each new search; loadMoreData captures it so it
     * can tell whether its reply still belongs to the current search.
     */
    private int requestSeq = 0;

    public SearchResult1Fragment() {
        // Required empty public constructor
    }

    /**
     * Packs both parameters into the arguments bundle, which onCreate reads back, instead of
     * passing them through a constructor.
     */
    public static SearchResult1Fragment newInstance(String param1, String param2) {
        SearchResult1Fragment fragment = new SearchResult1Fragment();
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept because getScrollableView returns it.
        view = inflater.inflate(R.layout.fragment_search_result1, container, false);
        initViews(view);
        initParams();
        return view;
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        refreshViewFrame = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_view_frame);
    }

    /**
     * Captures the host activity, which is later used to inflate items, show toasts and start the
     * detail activity.
     */
    private void initParams() {
        promptDialog = new PromptDialog(getActivity());
        context = getActivity();
    }

    /**
     * Dereferences recyclerView and refreshViewFrame, so it must run after onCreateView has called
     * initViews. Each call builds new adapters around the same models list.
     */
    private void initEvents() {
        adapter = new RecyclerViewAdapter(context, models);
        mAdapter = new RecyclerAdapterWithHF(adapter);
        // The tapped item and its position are put into the Intent for the detail activity,
        // together with a boolean flag set to false.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context, SupermarketDetailActivity.class);
                intent.putExtra("food", (Serializable) models.get(position));
                intent.putExtra("position", position);
                intent.putExtra("SupermarketDetailActivity.FROM_STATUS", false);
                context.startActivity(intent);
            }
        });
        // Two columns, so items fill the grid row by row in pairs.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setAdapter(mAdapter);


        // Starts the first refresh 150 ms after setup. That refresh goes through the handler
        // registered below, which calls initData.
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

        // Auto load-more makes scrolling to the end call loadMoreData without a manual pull.
        refreshViewFrame.setLoadMoreEnable(true);
        refreshViewFrame.setAutoLoadMoreEnable(true);
        refreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                loadMoreData();
            }
        });
    }

    private void initData() {
        // An empty key leaves the current list as it is and only stops the refresh and load-more
        // indicators.
        if (StringUtils.isNullOrEmpty(searchKey)) {
            refreshViewFrame.refreshComplete();
            refreshViewFrame.loadMoreComplete(true);
            return;
        }
        //请求第一页搜索结果，成功则更新数据源并通知更新界面，失败则提示网络错误
        pageNo = 0;
        // Raising the counter here makes any load-more request still in flight stale, so its page
        // is not appended to the new results.
        requestSeq++;
        // Clearing before the request makes old results disappear at once. If the reply is empty
        // or fails, the grid stays empty.
        models.clear();
        adapter.notifyDataSetChanged();
        // The sign is the MD5 of the millisecond timestamp joined with a fixed suffix. The key is
        // encrypted and then every '%' is replaced with '-'. Both are sent with the timestamp.
        String time = "" + new Date().getTime();
        String sign = Md5Code.createMd5Code(time + "SIGN_SALT_PLACEHOLDER");
        String key = PasswordEncryptor.encrypt(searchKey);
        key = key.replaceAll("%", "-");
        //solr搜索
        Logger.i("搜索商品:http://203.0.113.10/zhxyomsserver/solr/oms/search" + "&sign=" + sign + "&timestamp=" + time + "&key="
                + key + "&startIndex=" + Constant.COMMON_START_INDEX + "&pageSize=" + Constant.COMMON_PAGE_SIZE);
        // pageNo was just reset to 0, so this request always asks for startIndex 0 with one page
        // of results.
        OkHttpUtils
                .get()
                .url("http://203.0.113.10/zhxyomsserver/solr/oms/search")
                .addParams("sign", sign)
                .addParams("timestamp", time)
                .addParams("key", key)
                .addParams("startIndex", Constant.COMMON_PAGE_SIZE * pageNo + "")
                .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // A blank body yields null, which onResponse treats the same as a page
                        // with no data.
                        String jsonStr = response.body().string().trim();
                        if (!StringUtils.isNullOrEmpty(jsonStr)) {
                            ReturnPageModel<OmsSku> models = new Gson().fromJson(jsonStr, new TypeToken<ReturnPageModel<OmsSku>>() {
                            }.getType());
                            return models;
                        } else {
                            return null;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Both indicators are stopped so the user can pull again after the error
                        // toast.
                        refreshViewFrame.refreshComplete();
                        refreshViewFrame.loadMoreComplete(true);
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnPageModel<OmsSku> returnPageModel = (ReturnPageModel<OmsSku>) response;
                        // Results are replaced only when the page has at least one item. Otherwise
                        // the list stays cleared.
                        if (returnPageModel != null && returnPageModel.getPageData().size() > 0) {
                            models.clear();
                            models.addAll(returnPageModel.getPageData());
                            adapter.notifyDataSetChanged();
                        }
                        refreshViewFrame.refreshComplete();
                        refreshViewFrame.loadMoreComplete(true);
                    }
                });
    }

    /**
     * Increments the page before sending the request. For example, with a page size of 10 and
     * pageNo at 1, it becomes 2 and the request asks for startIndex 20.
     */
    private void loadMoreData() {
        pageNo++;
        // Captured so the callbacks can compare it with requestSeq after initData may have started
        // a new search.
        final int seq = requestSeq;
        String time = "" + new Date().getTime();
        String sign = Md5Code.createMd5Code(time + "SIGN_SALT_PLACEHOLDER");
        String key = PasswordEncryptor.encrypt(searchKey);
        key = key.replaceAll("%", "-");
        //solr搜索
        OkHttpUtils
                .get()
                .url("http://203.0.113.10/zhxyomsserver/solr/oms/search")
                .addParams("sign", sign)
                .addParams("timestamp", time)
                .addParams("key", key)
                .addParams("startIndex", Constant.COMMON_PAGE_SIZE * pageNo + "")
                .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String jsonStr = response.body().string().trim();
                        if (!StringUtils.isNullOrEmpty(jsonStr)) {
                            ReturnPageModel<OmsSku> models = new Gson().fromJson(jsonStr, new TypeToken<ReturnPageModel<OmsSku>>() {
                            }.getType());
                            return models;
                        } else {
                            return null;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Takes back the page increment only if no new search has started. For
                        // example, pageNo going 1→2 and failing returns it to 1, so the next
                        // load-more asks for page 2 again. After a refresh, initData has already
                        // set it to 0, and this check keeps it from dropping to -1.
                        if (seq == requestSeq) {
                            pageNo--;
                        }
                        refreshViewFrame.refreshComplete();
                        refreshViewFrame.loadMoreComplete(true);
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // A reply that belongs to an older search is ignored, so it cannot be
                        // appended to the current results.
                        if (seq != requestSeq) {
                            return;
                        }
                        ReturnPageModel<OmsSku> returnPageModel = (ReturnPageModel<OmsSku>) response;
                        if (returnPageModel != null) {
                            // loadMoreComplete gets false only when the server returns an empty
                            // page. A non-empty page or a null parse result both pass true.
                            if (returnPageModel.getPageData().size() > 0) {
                                models.addAll(returnPageModel.getPageData());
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

    /**
     * Forwards the URI to the host activity, and does nothing once onDetach has cleared the
     * listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interaction interface; otherwise attaching throws.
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
        mListener = null;
    }

    @Override
    public View getScrollableView() {
        // Returns the whole inflated root rather than the RecyclerView inside it.
        return view;
    }

    @Override
    protected void loadData() {
        // Sets the inherited flag before wiring events, so later setSearchKey calls only trigger a
        // refresh instead of building the adapters again.
        isLoaded = true;
        //加载其他相关数据
        initEvents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting the flag makes the next setSearchKey on a new instance go through loadData
        // again.
        isLoaded = false;
    }

    /**
     * When the fragment is already loaded, the new key takes effect through a refresh 150 ms
     * later, which runs initData. Otherwise loadData sets everything up and schedules its own
     * first refresh.
     */
    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
        if (isLoaded) {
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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Binds each OmsSku in the shared list to a grid cell showing name, first picture, price, up
     * to three labels and sales count.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private List<OmsSku> models;
        private SearchResult1Fragment.OnItemClickListener onItemClickListener;

        public RecyclerViewAdapter(Context context, List<OmsSku> models) {
            this.context = context;
            this.models = models;
        }

        public void setOnItemClickListener(SearchResult1Fragment.OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_market_goods_grid, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ViewHolder) {
                OmsSku food = models.get(position);
                ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.name.setText(food.getName());
                // Loads the first picture, or passes null to Glide when the item's picture list is
                // empty.
                Glide.with(context).load(food.getPicList().isEmpty() ? null : food.getPicList().get(0)).into(viewHolder.pic);
                // Builds styled price text with TextParser: the sale price, then a per-portion
                // unit, then the tag price added through appendStrikethrough. The result is then
                // applied to the price view.
                TextParser tp = new TextParser();
                tp.append(food.getSaleUnitPrice().toString(), 16, 0xFFFF0000);
                tp.append("￥/份    ", 10, 0xFFFF0000);
                tp.appendStrikethrough(food.getTagUnitPrice() + "￥", 10, 0xFF888888, 1);
                tp.parse(viewHolder.price);
                // Labels come as one ';'-separated string. For example, "A;;B" shows A in the
                // first slot, leaves the second hidden and shows B in the third; "A;B;" yields
                // only two entries because split drops trailing empty strings.
                String[] labelList = food.getLabels().split(";");
                // All three label views are hidden first because recycled cells keep the
                // visibility from the item they showed before.
                viewHolder.tvType1.setVisibility(View.GONE);
                viewHolder.tvType2.setVisibility(View.GONE);
                viewHolder.tvType3.setVisibility(View.GONE);
                // Each label keeps its own slot by index, so an empty entry leaves its slot hidden
                // and entries past the third are never shown.
                for (int i = 0; i < labelList.length; i++) {
                    if (StringUtils.isNullOrEmpty(labelList[i])) continue;
                    if (i == 0) {
                        viewHolder.tvType1.setVisibility(View.VISIBLE);
                        viewHolder.tvType1.setText(labelList[i]);
                    } else if (i == 1) {
                        viewHolder.tvType2.setVisibility(View.VISIBLE);
                        viewHolder.tvType2.setText(labelList[i]);
                    } else if (i == 2) {
                        viewHolder.tvType3.setVisibility(View.VISIBLE);
                        viewHolder.tvType3.setText(labelList[i]);
                    }
                }
                viewHolder.sellCount.setText("已售" + food.getSellQty() + "件");
                // The click handler is attached only when a listener was set, and it reports the
                // position captured at bind time.
                if (onItemClickListener != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            onItemClickListener.onItemClick(v, position);
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            return models.size();
        }

        /**
         * Holds the cell's views, looked up once when the cell is created so that binding does not
         * search the layout again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView name;
            private ImageView pic;
            private TextView price;
            private TextView tvType1;
            private TextView tvType2;
            private TextView tvType3;
            private TextView sellCount;

            public ViewHolder(View view) {
                super(view);
                name = (TextView) view.findViewById(R.id.name);
                pic = (ImageView) view.findViewById(R.id.pic);
                price = (TextView) view.findViewById(R.id.price);

                tvType1 = (TextView) view.findViewById(R.id.tv_type1);
                tvType2 = (TextView) view.findViewById(R.id.tv_type2);
                tvType3 = (TextView) view.findViewById(R.id.tv_type3);

                sellCount = (TextView) view.findViewById(R.id.sell_count);
            }
        }
    }

    /**
     * Click callback used by the adapter, with the adapter position passed to the handler that
     * initEvents registers.
     */
    interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
