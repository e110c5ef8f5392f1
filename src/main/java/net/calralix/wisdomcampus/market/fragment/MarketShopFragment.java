/*
 * Shows a paged, pull-to-refresh list of market shops filtered by a province, city and county
 * location kept in shared preferences. The location is read on create and again on every
 * MarketAddressPickEvent. loadData, or the first such event, builds the list and schedules an auto
 * refresh that calls initData for page 0, while reaching the list end calls loadMoreData for the
 * next page. Both requests send a timestamp, an MD5 sign over it and encrypted JSON params, parse
 * the body with Gson into a ReturnPageModel, and update the shared models list that the inner
 * RecyclerViewAdapter renders. The host activity must implement OnFragmentInteractionListener, or
 * onAttach throws.
 */
package net.calralix.wisdomcampus.market.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.DrawableRequestBuilder;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.ShareActivity;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.market.activity.MarketGoodsActivity;
import net.calralix.wisdomcampus.market.activity.MarketShopActivity;
import net.calralix.wisdomcampus.market.adapter.MyHorizontalScrollViewAdapter;
import net.calralix.wisdomcampus.market.widget.HeaderViewPagerFragment;
import net.calralix.wisdomcampus.market.widget.MyHorizontalScrollView;
import net.calralix.wisdomcampus.model.ReturnPageModel;
import net.calralix.wisdomcampus.model.event.MarketAddressPickEvent;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.utils.GlideCircleTransform;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.RecyclerViewNoBugLinearLayoutManager;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link MarketShopFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link MarketShopFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MarketShopFragment extends HeaderViewPagerFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Pull-to-refresh container: its handler calls initData on refresh, and its load-more listener
     * calls loadMoreData.
     */
    private PtrClassicFrameLayout refreshViewFrame;
    private RecyclerView recyclerView;
    /**
     * adapter draws the rows, and mAdapter wraps it with header and footer support; the
     * RecyclerView is given the wrapper, not adapter itself.
     */
    private RecyclerViewAdapter adapter;
    private RecyclerAdapterWithHF mAdapter;
    private Context context;
    /**
     * Shared page list: initData clears and refills it, loadMoreData appends to it, and the
     * adapter is always handed this same reference through onDateChanged.
     */
    private List<ShopModel> models = new ArrayList<>();

    /**
     * Zero-based page index for load more, whose startIndex is COMMON_PAGE_SIZE * pageNo; if the
     * page size were 10, pageNo 2 would ask for startIndex 20.
     */
    private int pageNo = 0;//加载第几页

    /**
     * Location filter copied from preferences by initLocation and inserted as-is into the request
     * JSON.
     */
    private String selectProvince;
    private String selectCity;
    private String selectCounty;

    /**
     * Root view inflated in onCreateView; getScrollableView returns the same view.
     */
    private View scrollView;

    private OnFragmentInteractionListener mListener;

    public MarketShopFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MarketShopFragment.
     */
    public static MarketShopFragment newInstance(String param1, String param2) {
        // Arguments go into a Bundle so they outlive fragment recreation; onCreate reads them
        // back.
        MarketShopFragment fragment = new MarketShopFragment();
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
        // The host activity is kept as context for preferences, the adapter and Toasts; onCreate
        // runs after onAttach, so getActivity is set here.
        context = getActivity();

        //地址
        initLocation();
    }

    /**
     * Reloads all three location parts from the FILE_MARKET_LOCATION preferences; runs on create
     * and on every address event, so the next request uses the newest choice. The county comes
     * from the key MARKET_LOCATION_COUNTRY.
     */
    private void initLocation() {
        selectProvince = SharedPreferenceUtils.getString(context, "FILE_MARKET_LOCATION", "MARKET_LOCATION_PROVINCE");
        selectCity = SharedPreferenceUtils.getString(context, "FILE_MARKET_LOCATION", "MARKET_LOCATION_CITY");
        selectCounty = SharedPreferenceUtils.getString(context, "FILE_MARKET_LOCATION", "MARKET_LOCATION_COUNTRY");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (!EventBus.getDefault().isRegistered(this)) {
            // onCreateView can run again for the same instance while the registration lasts until
            // onDestroy, and EventBus throws if an already registered subscriber registers again,
            // hence the check.
            EventBus.getDefault().register(this);
        }
        scrollView = inflater.inflate(R.layout.fragment_market_shop, container, false);
        initViews(scrollView);

        return scrollView;
    }

    //初始化views
    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        refreshViewFrame = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_view_frame);
    }

    /**
     * Sets isLoaded first so a later address event refreshes the existing list instead of wiring
     * it again, then builds the list.
     */
    @Override
    protected void loadData() {
        isLoaded = true;
        initEvents();
    }

    /**
     * Needs the views from initViews, so it must run after onCreateView; each call creates fresh
     * adapters over the same models list.
     */
    private void initEvents() {
        adapter = new RecyclerViewAdapter(context, models);
        mAdapter = new RecyclerAdapterWithHF(adapter);
        recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(context));
        recyclerView.setAdapter(mAdapter);

        // autoRefresh starts 150 ms later and fires onRefreshBegin, which calls initData; the
        // handler set just below is in place well before that delay ends.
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
        // With auto load more, reaching the end of the list calls loadMore without any tap.
        refreshViewFrame.setAutoLoadMoreEnable(true);
        refreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                loadMoreData();
            }
        });
    }

    /**
     * Reloads the first page and replaces the whole list; pageNo goes back to 0 so load more
     * continues from page 1.
     */
    private void initData() {
        pageNo = 0;//刷新页面，默认为 0 页
        // Millisecond timestamp as text; the sign is the MD5 of this timestamp followed by a fixed
        // string, so it changes with every request.
        String times = new Date().getTime() + "";

        String sign = Md5Code.createMd5Code(times + "YOUR_SIGN_SECRET");
        // The first page uses Constant.COMMON_START_INDEX as startIndex, while loadMoreData
        // derives startIndex from pageNo.
        String params = "{\"province\":\"" + selectProvince + "\","
                + "\"city\":\"" + selectCity + "\","
                + "\"county\":\"" + selectCounty + "\","
                + "\"pageSize\":" + Constant.COMMON_PAGE_SIZE + ","
                + "\"startIndex\":" + Constant.COMMON_START_INDEX + "}";
        Logger.i("shop未加密params：" + params);
        // The JSON is encrypted, then every % in the result is replaced with - before it is sent
        // as a query parameter.
        params = PasswordEncryptor.encrypt(params);
        params = params.replaceAll("%", "-");

        Logger.i("查询所有店铺 url：" + "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/page/getShop"
                + "?sign=" + sign + "&timestamp=" + times + "&params=" + params);
        // GET request carrying sign, timestamp and params as query parameters; whatever
        // parseNetworkResponse returns arrives in onResponse as its response argument.
        OkHttpUtils
                .get()
                .url("http://203.0.113.10/zhxyomsserver/zhxyoms/shop/page/getShop")
                .addParams("sign", sign)
                .addParams("timestamp", times)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public ReturnPageModel<ShopModel> parseNetworkResponse(Response response, int id) throws Exception {
                        Gson gson = new Gson();
                        String result = response.body().string().trim();
                        Logger.json(result);
                        // An empty body yields null, which onResponse treats as an empty page.
                        if (!StringUtils.isNullOrEmpty(result)) {
                            return gson.fromJson(result, new TypeToken<ReturnPageModel<ShopModel>>() {
                            }.getType());
                        } else {
                            return null;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Both frame states are reset so a failed refresh does not leave the
                        // header spinning, and load more stays enabled for a retry.
                        refreshViewFrame.refreshComplete();
                        refreshViewFrame.loadMoreComplete(true);
                        Toast.makeText(context, "服务器出小差了，请稍后再试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnPageModel<ShopModel> model = (ReturnPageModel<ShopModel>) response;

                        // Clearing before adding makes a refresh replace the rows rather than
                        // append; a null model or null page data leaves the list empty.
                        models.clear();
                        if (model != null && model.getPageData() != null) {
                            models.addAll(model.getPageData());
                        }
                        // The same list object is passed back, so the adapter and this fragment
                        // keep sharing one list.
                        adapter.onDateChanged(models);

                        // Ending the refresh and re-enabling load more (true) lets scrolling fetch
                        // page 1 after this reload.
                        refreshViewFrame.refreshComplete();
                        refreshViewFrame.loadMoreComplete(true);
                    }
                });
    }

    private void loadMoreData() {
        // The page index advances before the request; onError steps it back so the next attempt
        // asks for the same page again.
        pageNo++;
        String times = new Date().getTime() + "";

        String sign = Md5Code.createMd5Code(times + "YOUR_SIGN_SECRET");
        // Same JSON as the first page except startIndex, which is COMMON_PAGE_SIZE times the new
        // pageNo.
        String params = "{\"province\":\"" + selectProvince + "\","
                + "\"city\":\"" + selectCity + "\","
                + "\"county\":\"" + selectCounty + "\","
                + "\"pageSize\":" + Constant.COMMON_PAGE_SIZE + ","
                + "\"startIndex\":" + Constant.COMMON_PAGE_SIZE * pageNo + "}";
        params = PasswordEncryptor.encrypt(params);
        params = params.replaceAll("%", "-");

        Logger.i("查询所有店铺 url：" + "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/page/getShop"
                + "?sign=" + sign + "&timestamp=" + times + "&params=" + params);
        OkHttpUtils
                .get()
                .url("http://203.0.113.10/zhxyomsserver/zhxyoms/shop/page/getShop")
                .addParams("sign", sign)
                .addParams("timestamp", times)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public ReturnPageModel<ShopModel> parseNetworkResponse(Response response, int id) throws Exception {
                        Gson gson = new Gson();
                        String result = response.body().string().trim();
                        Logger.i(result);
                        if (!StringUtils.isNullOrEmpty(result)) {
                            return gson.fromJson(result, new TypeToken<ReturnPageModel<ShopModel>>() {
                            }.getType());
                        } else {
                            return null;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        pageNo--;
                        refreshViewFrame.refreshComplete();
                        refreshViewFrame.loadMoreComplete(true);
                        Toast.makeText(context, "服务器出小差了，请稍后再试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnPageModel<ShopModel> model = (ReturnPageModel<ShopModel>) response;

                        // A non-empty page is appended and load more stays enabled; a null model
                        // or an empty page calls loadMoreComplete(false) so the frame stops asking
                        // for more, and pageNo keeps its advanced value.
                        if (model != null && model.getPageData().size() > 0) {
                            models.addAll(model.getPageData());
                            adapter.onDateChanged(models);

                            refreshViewFrame.loadMoreComplete(true);
                        } else {
                            refreshViewFrame.loadMoreComplete(false);
                        }
                    }
                });
    }

    /**
     * Pairs with the registration in onCreateView; after this no address events reach the
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Forwards the uri to the host only while attached, since mListener is null before onAttach
     * and after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other host makes onAttach throw a
        // RuntimeException naming it.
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

    /**
     * Delivered on the main thread, so the views can be touched directly. Location is reloaded
     * first; if the list is already wired, autoRefresh reruns initData with the new location,
     * otherwise initEvents wires it and schedules that first refresh itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressChanged(MarketAddressPickEvent event) {
        Logger.i("收到定位信息");
        initLocation();//位置变了，就刷新页面
        if (isLoaded) {
            refreshViewFrame.autoRefresh();
        } else {
            isLoaded = true;
            initEvents();
        }
    }

    /**
     * Renders one row per ShopModel: logo, name, labels, like count and an optional strip of SKUs,
     * with taps leading to the goods, shop and share screens.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ShopModel> models;
        private Context context;

        public RecyclerViewAdapter(Context context, List<ShopModel> models) {
            this.context = context;
            this.models = models;
        }

        //更新数据
        public void onDateChanged(List<ShopModel> list) {
            // Swaps the list reference and redraws every row; no item-level change is reported.
            this.models = list;
            this.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent for layout params but not attached, as RecyclerView
            // attaches rows itself.
            View view = LayoutInflater.from(context).inflate(R.layout.item_market_shop, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only holders created by onCreateViewHolder are filled, which guards the casts below.
            if (holder instanceof ViewHolder) {
                // Final so the click listeners below can capture this row's shop.
                final ShopModel model = models.get(position);

                // The logo is loaded with a circle transform into the avatar view.
                DrawableRequestBuilder<String> thumbnailRequest = Glide
                        .with(context)
                        .load(model.getLogo())
                        .transform(new GlideCircleTransform(context));
                thumbnailRequest.into(((ViewHolder) holder).avatar);

                ((ViewHolder) holder).shopName.setText(model.getName());
                ((ViewHolder) holder).shopSignature.setText(model.getLabels());

                // Rows are recycled, so the SKU strip's visibility is set in both branches;
                // without the GONE branch a shop with no SKUs could show an earlier row's strip.
                if (model.getSkus() != null && model.getSkus().size() > 0) {
                    ((ViewHolder) holder).idHorizontalScrollView.setVisibility(View.VISIBLE);

                    // A new strip adapter is built on every bind from this shop's SKU list.
                    MyHorizontalScrollViewAdapter adapter = new MyHorizontalScrollViewAdapter(context, model.getSkus());
                    //添加点击事件
                    ((ViewHolder) holder).idHorizontalScrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
                        @Override
                        public void onClick(View view, int pos) {
                            //进入商品详情页面
                            Intent intent = new Intent(context, MarketGoodsActivity.class);

                            Bundle bundle = new Bundle();
                            // pos indexes this shop's SKU list, the same list given to the strip
                            // adapter.
                            OmsSku skuModel = model.getSkus().get(pos);

                            // The copy carries only the shop's id, name and logo, not its other
                            // fields such as the SKU list; setShopId changes the SKU object that
                            // stays in the shop's list.
                            ShopModel shopModel = new ShopModel();
                            shopModel.setId(model.getId());
                            shopModel.setName(model.getName());
                            shopModel.setLogo(model.getLogo());

                            skuModel.setShopId(shopModel);
                            // The goods screen receives the SKU serialized under this key, with
                            // the shop copy attached.
                            bundle.putSerializable("MarketShopActivity.GOODS_MODEL", skuModel);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    //添加适配器
                    ((ViewHolder) holder).idHorizontalScrollView.initDatas(adapter);
                } else {
                    ((ViewHolder) holder).idHorizontalScrollView.setVisibility(View.GONE);
                }

                //进入店铺页面
                ((ViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap anywhere on the row opens the shop screen with the whole ShopModel
                        // serialized under MarketShopActivity.SHOP_MODEL.
                        Intent intent = new Intent(context, MarketShopActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("MarketShopActivity.SHOP_MODEL", model);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

                ((ViewHolder) holder).tvCollection.setText(model.getLikeNum() + "");
                ((ViewHolder) holder).viewComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //分享
                        String shareContent = context.getString(R.string.download_text);
                        // The viewComment area opens the share screen with share type 1 and the
                        // download text, started through the adapter's context rather than the
                        // fragment.
                        Intent intent = new Intent(context, ShareActivity.class);
                        intent.putExtra("ShareActivity.SHARE_TYPE", 1);
                        intent.putExtra("ShareActivity.SHARE_CONTENT", shareContent);
                        context.startActivity(intent);
                    }
                });
            }
        }

        /**
         * Counts the current list reference, which onDateChanged keeps pointing at the fragment's
         * shared list.
         */
        @Override
        public int getItemCount() {
            return models.size();
        }

        /**
         * Looks up each row's views once when the row is inflated, so binds reuse them.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            ImageView avatar;
            TextView shopName;
            TextView shopSignature;
            RelativeLayout viewGoToShop;
            RelativeLayout viewCollection;
            ImageView ivCollection;
            TextView tvCollection;
            RelativeLayout viewComment;
            ImageView ivComment;
            TextView tvComment;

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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
