/*
 * Shows a two-column grid of market goods fetched page by page from an HTTP server, with
 * pull-to-refresh reloading the first page and scroll-to-bottom appending the next. View lookup
 * happens in onCreateView, but the adapter, click handling and network handlers are only wired
 * when the inherited loadData hook runs, which then triggers the first refresh. The fragment and
 * its inner adapter share one models list and the pageNo counter, which both network callbacks
 * update. Tapping a cell opens MarketGoodsActivity with that cell's OmsSku as a serializable
 * extra.
 */
package net.calralix.wisdomcampus.market.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.market.activity.MarketGoodsActivity;
import net.calralix.wisdomcampus.market.widget.HeaderViewPagerFragment;
import net.calralix.wisdomcampus.model.ReturnPageModel;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Expects the hosting activity to implement OnFragmentInteractionListener, otherwise attaching
 * fails.
 */
public class MarketGoodsFragment extends HeaderViewPagerFragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Set to the host activity in onCreate and used for inflation, Glide, toasts and preference
     * reads.
     */
    private Context context;

    private String mParam1;
    private String mParam2;
    /**
     * The inflated root, returned both from onCreateView and as the scrollable view for the header
     * pager.
     */
    private View scrollView;
    private OnFragmentInteractionListener mListener;

    private PtrClassicFrameLayout refreshViewFrame;
    private RecyclerView recyclerView;
    /**
     * The inner adapter receives notifyDataSetChanged calls, while recyclerView is given the
     * header/footer wrapper around it.
     */
    private RecyclerViewAdapter adapter;
    private RecyclerAdapterWithHF mAdapter;

    /**
     * The same list instance is handed to the adapter, so it is only ever cleared and refilled,
     * never reassigned, or the adapter would keep showing a stale list.
     */
    private List<OmsSku> models = new ArrayList<>();
    /**
     * Zero-based page counter; load-more sends startIndex = COMMON_PAGE_SIZE * pageNo, so with a
     * page size of 10, pageNo 2 requests items from index 20.
     */
    private int pageNo = 0;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MarketGoodsFragment() {
    }

    /**
     * 描述：因为一般都需要穿参数，所以一般都要写一个这样的静态方法来new一个fragment对象
     *
     * @param param1
     * @param param2
     * @return a new instance of fragment MarketGoodsFragment
     */
    public static MarketGoodsFragment newInstance(String param1, String param2) {
        // Parameters travel in the arguments bundle, so they are restored when the system
        // re-creates the fragment through the empty constructor.
        MarketGoodsFragment fragment = new MarketGoodsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both parameters stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        scrollView = inflater.inflate(R.layout.fragment_market_goods, container, false);
        initViews(scrollView);
        return scrollView;
    }

    /**
     * Only looks views up; listeners and adapters are attached later in initEvents.
     */
    private void initViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        refreshViewFrame = (PtrClassicFrameLayout) v.findViewById(R.id.refresh_view_frame);
    }

    /**
     * Does nothing once onDetach has cleared the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time instead of later when a callback would be needed.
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
        return scrollView;
    }


    @Override
    protected void loadData() {
        // Sets the inherited isLoaded flag before wiring the list.
        isLoaded = true;
        initEvents();
    }

    private void initEvents() {
        // The adapter and this fragment share models, so the click handler below can index models
        // with the adapter's position.
        adapter = new RecyclerViewAdapter(context, models);
        mAdapter = new RecyclerAdapterWithHF(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context, MarketGoodsActivity.class);
                Bundle bundle = new Bundle();
                // The key string must match what the receiving activity reads back.
                bundle.putSerializable("MarketShopActivity.GOODS_MODEL", (Serializable) models.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setAdapter(mAdapter);

        // Posted with a 150 ms delay, so by the time autoRefresh runs the refresh handler and
        // load-more listener set below are already installed.
        refreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshViewFrame.autoRefresh();
            }
        }, 150);

        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resets paging so a later load-more continues from the second page.
                pageNo = 0;
                // PARAM1 is replaced by the user's stored safe rank
                String url = "http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":231,\"and_=_shopId.id\":1,\"and_=_saleStatus\":0}/orderBy/{\"addTime\":\"desc\",\"top\":\"desc\",\"sellQty\":\"desc\"}";
                // Inserts the stored preference value, or "1.0" when none is stored, directly into
                // the JSON filter in the URL path.
                url = url.replace("PARAM1",SharedPreferenceUtils.getString(context,"FILE_SAFE_RANK_DEGREE", "SmallMarket","1.0"));
                // The millisecond timestamp is concatenated with a fixed suffix and MD5-hashed;
                // both timestamp and hash go out as query parameters so the server can recompute
                // the sign.
                String timestamp = new Date().getTime() + "";
                String code = timestamp + "SIGN_SALT_PLACEHOLDER";
                String sign = Md5Code.createMd5Code(code);

                Logger.i("查询个人商品:" + url + "&sign=" + sign + "&timestamp=" + timestamp
                        + "&startIndex=" + Constant.COMMON_START_INDEX + "&pageSize=" + Constant.COMMON_PAGE_SIZE);
                // The refresh always asks for COMMON_START_INDEX rather than a pageNo-based
                // offset.
                OkHttpUtils.get().url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", Constant.COMMON_START_INDEX + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new Callback<ReturnPageModel<OmsSku>>() {
                            @Override
                            public ReturnPageModel parseNetworkResponse(Response response, int id) throws Exception {
                                // A blank body yields null, which onResponse treats like an empty
                                // page.
                                String string = response.body().string().trim();
                                if (!StringUtils.isNullOrEmpty(string)) {
                                    // The TypeToken keeps the generic OmsSku type so Gson builds
                                    // OmsSku items inside the page instead of generic maps.
                                    ReturnPageModel<OmsSku> returnModel = new Gson().fromJson(string, new TypeToken<ReturnPageModel<OmsSku>>() {}.getType());
                                    return returnModel;
                                } else {
                                    return null;
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Both completions run so the pull spinner stops and load-more,
                                // passed true, stays available for a retry.
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();

                            }

                            @Override
                            public void onResponse(ReturnPageModel response, int id) {
                                // A non-empty page replaces the whole list; a null or empty result
                                // clears it and shows a "no data" toast so old items do not
                                // linger.
                                if (response != null && response.getPageData().size() > 0) {
                                    models.clear();
                                    models.addAll(response.getPageData());
                                    adapter.notifyDataSetChanged();
                                } else {
                                    models.clear();
                                    adapter.notifyDataSetChanged();
                                    Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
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
                // Incremented before the request so the offset points at the next page.
                pageNo += 1;
                // PARAM1 is replaced by the user's stored safe rank
                String url = "http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":231,\"and_=_shopId.id\":1,\"and_=_saleStatus\":0}/orderBy/{\"addTime\":\"desc\",\"top\":\"desc\",\"sellQty\":\"desc\"}";
                url = url.replace("PARAM1",SharedPreferenceUtils.getString(context,"FILE_SAFE_RANK_DEGREE", "SmallMarket","1.0"));
                String timestamp = new Date().getTime() + "";
                String code = timestamp + "SIGN_SALT_PLACEHOLDER";
                String sign = Md5Code.createMd5Code(code);

                Logger.i("查询个人商品:" + url + "&sign=" + sign + "&timestamp=" + timestamp
                        + "&startIndex=" + (Constant.COMMON_PAGE_SIZE * pageNo) + "&pageSize=" + Constant.COMMON_PAGE_SIZE);
                OkHttpUtils.get().url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", (Constant.COMMON_PAGE_SIZE * pageNo) + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new Callback<ReturnPageModel<OmsSku>>() {
                            @Override
                            public ReturnPageModel parseNetworkResponse(Response response, int id) throws Exception {
                                String string = response.body().string().trim();
                                if (!StringUtils.isNullOrEmpty(string)) {
                                    ReturnPageModel<OmsSku> returnModel = new Gson().fromJson(string, new TypeToken<ReturnPageModel<OmsSku>>() {}.getType());
                                    return returnModel;
                                } else {
                                    return null;
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Rolls the counter back so the next load-more asks for the same
                                // page again.
                                pageNo -= 1;
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();

                            }

                            @Override
                            public void onResponse(ReturnPageModel response, int id) {
                                if (response != null) {
                                    // An empty page passes false to loadMoreComplete, ending
                                    // automatic load-more until a refresh; a null response passes
                                    // true so it can be retried.
                                    if (response.getPageData().size() > 0) {
                                        // Appends rather than replaces, so earlier pages stay in
                                        // place.
                                        models.addAll(response.getPageData());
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
     * Lets the inner adapter report taps to the fragment, which opens the detail screen.
     */
    interface OnItemClickListener {
        void onItemClick(View view, int position);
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


    /**
     * Binds OmsSku items from the fragment's shared list into grid cells built from
     * item_market_goods_grid.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private OnItemClickListener onItemClickListener;

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        private Context context;
        private List<OmsSku> models;

        public RecyclerViewAdapter(Context context, List<OmsSku> models) {
            this.context = context;
            this.models = models;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_market_goods_grid, parent,
                    false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Binds only holders of its own ViewHolder type.
            if (holder instanceof ViewHolder) {
                OmsSku model = models.get(position);
                ViewHolder vh = (ViewHolder) holder;
                vh.name.setText(model.getName());
                // Shows the first picture of the item's list.
                Glide.with(context)
                        .load(model.getPicList().get(0))
                        .into(vh.pic);
                // Builds one styled price line: sale price in large red, the per-portion unit text
                // in small red, then the tag price in small gray with a strikethrough.
                TextParser priceTextParser = new TextParser();
                priceTextParser.append(model.getSaleUnitPrice().toString(), 16, Color.RED);
                priceTextParser.append("￥/份    ", 10, Color.RED);
                priceTextParser.appendStrikethrough(model.getTagUnitPrice() + "￥", 10, Color.GRAY, 1);
                priceTextParser.parse(vh.price);

                // All three label views are hidden first because recycled holders keep the
                // visibility set by a previous item.
                vh.tvType1.setVisibility(View.GONE);
                vh.tvType2.setVisibility(View.GONE);
                vh.tvType3.setVisibility(View.GONE);
                // Labels come as one semicolon-separated string; the index decides the slot, so
                // "A;;C" shows A in the first and C in the third view with the second hidden, and
                // entries past the third are ignored.
                String[] labels = model.getLabels().split(";");
                for (int i = 0; i < labels.length; i++) {
                    if (!StringUtils.isNullOrEmpty(labels[i])) {
                        if (i == 0) {
                            vh.tvType1.setVisibility(View.VISIBLE);
                            vh.tvType1.setText(labels[i]);
                        } else if (i == 1) {
                            vh.tvType2.setVisibility(View.VISIBLE);
                            vh.tvType2.setText(labels[i]);
                        } else if (i == 2) {
                            vh.tvType3.setVisibility(View.VISIBLE);
                            vh.tvType3.setText(labels[i]);
                        }
                    }
                }
                vh.sellCount.setText("已售" + model.getSellQty() + "件");
                // A new listener capturing the bound position is set on every bind.
                if (onItemClickListener != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClickListener.onItemClick(v, position);
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            // Reads the shared list, so its size follows every clear and addAll made by the
            // fragment.
            return models.size();
        }

        /**
         * Caches the cell's view lookups so binding does not search the layout again.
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
                tvType1 = (TextView) view
                        .findViewById(R.id.tv_type1);
                tvType2 = (TextView) view
                        .findViewById(R.id.tv_type2);
                tvType3 = (TextView) view
                        .findViewById(R.id.tv_type3);
                sellCount = (TextView) view.findViewById(R.id.sell_count);

            }
        }
    }

}
