/*
 * Shows a flea-market recommendation list: a section of featured shops loaded on pull-to-refresh,
 * followed by a growing grid of featured goods loaded page by page on load-more. Both requests are
 * signed with an MD5 of the current timestamp plus a salt, and they use the province, city and
 * county read from shared preferences. Results are flattened into one shared list of
 * MarketRecommendModel rows (title, shop or goods) that RecyclerViewAdapter renders. The single
 * goods row holds the whole goods list, which CustomGridViewAdapter shows inside a grid. An
 * EventBus address event re-reads the location and either refreshes or performs the first setup.
 */
package net.calralix.wisdomcampus.market.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.ShareActivity;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.market.activity.MarketGoodsActivity;
import net.calralix.wisdomcampus.market.activity.MarketShopActivity;
import net.calralix.wisdomcampus.market.widget.HeaderViewPagerFragment;
import net.calralix.wisdomcampus.model.ReturnPageModel;
import net.calralix.wisdomcampus.model.event.MarketAddressPickEvent;
import net.calralix.wisdomcampus.model.market.MarketRecommendModel;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.utils.GlideCircleTransform;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomGridView;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 跳蚤市场  推荐页面
 * Activities that contain this fragment must implement the
 * {@link net.calralix.wisdomcampus.market.fragment.MarketRecommendFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link MarketRecommendFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MarketRecommendFragment extends HeaderViewPagerFragment {
  // the fragment initialization parameters
  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";

  /**
   * Activity captured in onCreate; used for preferences, toasts, inflating, Glide and intents by
   * this fragment and both inner adapters.
   */
  private Context context;
  private OnFragmentInteractionListener mListener;
  private View scrollView;
  private RecyclerView recyclerView;
  private PtrClassicFrameLayout refreshViewFrame;
  private RecyclerViewAdapter adapter;
  private RecyclerAdapterWithHF mAdapter;

  /**
   * The one list shared by both network callbacks and RecyclerViewAdapter. Refresh clears it and
   * rebuilds the shop section; load-more appends the goods section or grows the goods row already
   * in it.
   */
  private List<MarketRecommendModel> models = new ArrayList<>();

  private String selectProvince;
  private String selectCity;
  private String selectCounty;
  /**
   * Zero-based page index for goods. Refresh resets it to 0, and only a non-empty goods page
   * advances it, so an empty page leaves it on the same page for the next attempt.
   */
  private int pageNo = 0;

  private String mParam1;
  private String mParam2;

  public MarketRecommendFragment() {
    // Required empty public constructor
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @param param1 Parameter 1.
   * @param param2 Parameter 2.
   * @return A new instance of fragment MarketRecommendFragment.
   */
  public static MarketRecommendFragment newInstance(String param1, String param2) {
    // Arguments go through a Bundle so they survive the fragment being recreated with the empty
    // constructor; onCreate reads them back.
    MarketRecommendFragment fragment = new MarketRecommendFragment();
    Bundle args = new Bundle();
    args.putString(ARG_PARAM1, param1);
    args.putString(ARG_PARAM2, param2);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Tracks visibility in the flag that isPause names; onPause sets it back to true.
    isPause = false;
  }

  @Override
  public void onPause() {
    super.onPause();
    isPause = true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Arguments are absent when the fragment is built with the bare constructor rather than
    // newInstance, so both params stay null in that case.
    if (getArguments() != null) {
      mParam1 = getArguments().getString(ARG_PARAM1);
      mParam2 = getArguments().getString(ARG_PARAM2);
    }
    // Location is read here, before onCreateView sets up the list, so the first automatic refresh
    // already sends the stored area.
    context = getActivity();

    initLocation();
  }

  private void initLocation() {
    // The three values come from the same preference file. Whatever these reads return is pasted
    // directly into the shop request JSON, so an unset value reaches the server as that returned
    // value.
    selectProvince = SharedPreferenceUtils.getString(context, "FILE_MARKET_LOCATION",
        "MARKET_LOCATION_PROVINCE");
    selectCity = SharedPreferenceUtils.getString(context, "FILE_MARKET_LOCATION",
        "MARKET_LOCATION_CITY");
    selectCounty = SharedPreferenceUtils.getString(context, "FILE_MARKET_LOCATION",
        "MARKET_LOCATION_COUNTRY");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    if (!EventBus.getDefault().isRegistered(this)) {
      // The isRegistered check lets onCreateView run again, for example after the view is
      // recreated, without a second registration; unregistering happens only in onDestroy.
      EventBus.getDefault().register(this);
    }
    // The inflated root doubles as the scrollable view reported to the header view pager through
    // getScrollableView.
    scrollView = inflater.inflate(R.layout.fragment_market_recommend, container, false);

    initViews(scrollView);
    initEvents();
    return scrollView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Balances the registration in onCreateView so no address events reach this fragment after it
    // is destroyed.
    EventBus.getDefault().unregister(this);
  }

  public void onButtonPressed(Uri uri) {
    if (mListener != null) {
      mListener.onFragmentInteraction(uri);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Attaching to a host that does not implement the listener fails immediately with a
    // RuntimeException, rather than failing later when onButtonPressed is called.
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
    // Returns the whole inflated layout, not the RecyclerView, so it is null until onCreateView
    // has run.
    return scrollView;
  }

  private void initViews(View view) {
    recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    refreshViewFrame = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_view_frame);

  }

  private void initEvents() {
    // The inner adapter is built around the same models list that the callbacks mutate, so changes
    // only need a notify to show up.
    adapter = new RecyclerViewAdapter(context, models);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
    recyclerView.setLayoutManager(linearLayoutManager);


    // RecyclerAdapterWithHF wraps the adapter so the pull-to-refresh layout can add its own
    // load-more footer; the RecyclerView gets the wrapper, not the inner adapter.
    mAdapter = new RecyclerAdapterWithHF(adapter);
    recyclerView.setAdapter(mAdapter);

    // Refresh is started 150 ms later, posted on a Handler, so the layout is attached and measured
    // before the refresh header animates; the handler below must be in place by then, which it is
    // because the rest of this method runs first.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        refreshViewFrame.autoRefresh();
      }
    }, 150);

    refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
      @Override
      public void onRefreshBegin(PtrFrameLayout frame) {
        // A refresh restarts goods paging. Its callback clears models, so the next load-more
        // rebuilds the goods section from page 0.
        pageNo = 0;

        // 精选门店 推荐
        String url2 = "http://203.0.113.1/zhxyomsserver/zhxyoms/shop/page/getRecommendShopV3";
        // The timestamp is the milliseconds since the epoch as a decimal string. The same string
        // is both hashed into sign and sent as timestamp, so the two parameters always match.
        String timeStamp = "" + new Date().getTime();
        String sign = Md5Code.createMd5Code(timeStamp + "SIGN_SALT_PLACEHOLDER");
        // Hand-built JSON; the location strings are inserted without escaping, so a quote inside a
        // place name would break the object.
        String params = "{\"province\":\"" + selectProvince
            + "\", \"city\":\"" + selectCity
            + "\", \"county\":\"" + selectCounty
            + "\"} ";

        Logger.i("为加密params：" + params);
        // Only the params JSON is encrypted; sign and timestamp go in clear. After encryption
        // every '%' is replaced by '-', so an output of "a%2Fb" is sent as "a-2Fb".
        String param1 = PasswordEncryptor.encrypt(params);
        param1 = param1.replaceAll("%", "-");

        Logger.i("精选店铺url：" + url2
            + "?sign=" + sign
            + "&timestamp=" + timeStamp
            + "&params=" + param1);

        // Sends a GET with the three query parameters. The callback parses on a worker thread and
        // then delivers onResponse or onError to the UI callbacks.
        OkHttpUtils.get().url(url2)
            .addParams("sign", sign)
            .addParams("timestamp", timeStamp)
            .addParams("params", param1)
            .build().execute(new Callback<List<ShopModel>>() {
          @Override
          public List<ShopModel> parseNetworkResponse(Response response, int id) throws Exception {
            Gson gson = new Gson();
            // The body is read once and trimmed. An empty body yields null instead of a Gson
            // error, and onResponse treats null as "no shops".
            String responseStr = response.body().string().trim();
            Logger.i(responseStr);
            if (!StringUtils.isNullOrEmpty(responseStr)) {

              return gson.fromJson(responseStr, new TypeToken<List<ShopModel>>() {
              }.getType());
            } else {
              return null;
            }
          }

          @Override
          public void onError(Call call, Exception e, int id) {
            // On failure both the refresh header and the load-more footer are released;
            // loadMoreComplete(true) keeps further load-more attempts possible.
            refreshViewFrame.refreshComplete();
            refreshViewFrame.loadMoreComplete(true);
            Toast.makeText(context, "服务器出小差了，请稍后再试！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
          }

          @Override
          public void onResponse(List<ShopModel> response, int id) {

            // The list is cleared even when no shops come back, so a region without shops shows an
            // empty list, not stale data from the previous region.
            models.clear();
            // With N shops this adds N + 1 rows: one "精选店铺" title row followed by one shop row per
            // ShopModel, in server order. For example, 3 shops give rows [title, shop, shop,
            // shop].
            if (response != null && response.size() > 0) {
              MarketRecommendModel model1 = new MarketRecommendModel();
              model1.setType(RecyclerViewAdapter.TYPE_TITLE);
              model1.setTitle("精选店铺");
              models.add(model1);

              for (ShopModel model : response) {
                MarketRecommendModel model2 = new MarketRecommendModel();
                model2.setType(RecyclerViewAdapter.TYPE_SHOP);
                model2.setShop(model);
                models.add(model2);
              }
            } else {
              Toast.makeText(context, "此区域暂无推荐店铺", Toast.LENGTH_SHORT).show();
            }
            // onDataChanged is called with the same list object the adapter already holds, so it
            // effectively just triggers notifyDataSetChanged.
            adapter.onDataChanged(models);
            refreshViewFrame.refreshComplete();
            // true re-enables load-more, which lets the goods section be fetched next under the
            // cleared list.
            refreshViewFrame.loadMoreComplete(true);
          }
        });
      }
    });

    // With auto load-more on, the layout fires loadMore by itself when the list end is reached.
    // This is how the goods section first appears after a refresh.
    refreshViewFrame.setLoadMoreEnable(true);
    refreshViewFrame.setAutoLoadMoreEnable(true);


    // Fetches one goods page per call. The filter and ordering are JSON objects placed in the URL
    // path, while paging travels as startIndex and pageSize query parameters.
    refreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override
      public void loadMore() {
        // 精选零售--商品
        String safeLevel = SharedPreferenceUtils.getString(
            context,
            "FILE_SAFE_RANK_DEGREE",
            "SmallMarket",
            "1.0");

        // PARAM1 marks where the safe-rank threshold goes, in a "less than" condition on safeRank.
        // The other filter values are fixed, and results are ordered by top, then addTime, then
        // sellQty, each descending.
        String url1 = "http://203.0.113.1/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/" +
            "{\"and_=_status\":8,\"and_<_safeRank\":PARAM1," +
            "\"and_=_moduleId\":231,\"and_>_top\":0," +
            "\"and_=_shopId.id\":1," +
            "\"and_=_saleStatus\":0}" +
            "/orderBy/{" +
            "\"top\":\"desc\"," +
            "\"addTime\":\"desc\"," +
            "\"sellQty\":\"desc\"}";
        // The stored safe-rank value, which defaults to "1.0", is substituted as raw text, so it
        // must be a valid JSON number or the filter becomes malformed.
        url1 = url1.replace("PARAM1", safeLevel);
        String timeStamp = "" + new Date().getTime();
        String sign = Md5Code.createMd5Code(timeStamp + "SIGN_SALT_PLACEHOLDER");

        Logger.i("精选商品url：" + url1
            + "?sign=" + sign
            + "&timestamp=" + timeStamp);

        // startIndex = COMMON_PAGE_SIZE × pageNo. If the page size were 10, the first call asks
        // for 0..9 and the third call (pageNo 2) starts at 20.
        OkHttpUtils.get().url(url1)
            .addParams("sign", sign)
            .addParams("timestamp", timeStamp)
            .addParams("startIndex", "" + Constant.COMMON_PAGE_SIZE * pageNo)
            .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
            .build().execute(new Callback<ReturnPageModel<OmsSku>>() {
          @Override
          public ReturnPageModel<OmsSku> parseNetworkResponse(Response response, int id) throws Exception {
            Gson gson = new Gson();
            String responseStr = response.body().string().trim();
            Logger.i(responseStr);
            if (!StringUtils.isNullOrEmpty(responseStr)) {

              return gson.fromJson(responseStr, new TypeToken<ReturnPageModel<OmsSku>>() {
              }.getType());
            } else {
              return null;
            }
          }

          @Override
          public void onError(Call call, Exception e, int id) {
            refreshViewFrame.refreshComplete();
            refreshViewFrame.loadMoreComplete(true);
            Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
          }

          @Override
          public void onResponse(ReturnPageModel<OmsSku> response, int id) {
            // A null response or an empty page ends paging: loadMoreComplete(false) stops further
            // load-more until the next refresh, and pageNo is left unchanged.
            if (response == null || response.getPageData().size() <= 0) {
              refreshViewFrame.loadMoreComplete(false);
              return;
            }

            // 首页
            if (pageNo == 0) {
              // On the first page, a "精选零售" title row and a single goods row are appended after
              // the shop rows. The goods row holds the page's list itself, so later pages can
              // extend it in place.
              MarketRecommendModel model1 = new MarketRecommendModel();
              model1.setType(RecyclerViewAdapter.TYPE_TITLE);
              model1.setTitle("精选零售");
              models.add(model1);

              MarketRecommendModel model2 = new MarketRecommendModel();
              model2.setType(RecyclerViewAdapter.TYPE_GOODS);
              model2.setGoods(response.getPageData());
              models.add(model2);
            }
            // 加载更多
            else {

              // Later pages are appended to the goods list of every TYPE_GOODS row. After a
              // refresh there is exactly one such row, added by the first page.
              for (int i = 0; i < models.size(); i++) {
                if (models.get(i).getType() == RecyclerViewAdapter.TYPE_GOODS) {

                  models.get(i).getGoods().addAll(response.getPageData());
                }
              }


            }
            // pageNo advances only after data was actually added, so the next startIndex follows
            // on from what is already shown.
            pageNo++;


            // Rebinding the goods row passes the grown list to the cached CustomGridViewAdapter,
            // which redraws the grid.
            adapter.onDataChanged(models);
            refreshViewFrame.loadMoreComplete(true);

          }
        });


      }
    });
  }

  /**
   * 地址发生改变
   * @param event
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onAddressChanged(MarketAddressPickEvent event) {
    // Delivered on the main thread because of ThreadMode.MAIN, so the views can be touched
    // directly here.
    Logger.i("收到定位信息");

    // The new area is read back from preferences, not from the event, so whatever wrote the event
    // must have saved the location first.
    initLocation();
    // If the fragment was already loaded, a refresh with the new area is enough. Otherwise this
    // first event marks it loaded and runs initEvents again, which builds new adapters and
    // schedules another 150 ms auto-refresh.
    if (isLoaded) {
      refreshViewFrame.autoRefresh();
    } else {
      isLoaded = true;
      initEvents();
    }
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

  @Override
  protected void loadData() {
    // Only marks the fragment as loaded; no request is made here, because the auto-refresh started
    // in initEvents does the fetching.
    isLoaded = true;

  }

  /**
   * Renders the flattened models list, choosing the row layout by each model's type. It also has
   * optional header and footer views that are counted around the models.
   */
  private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Item type
     */
    public final static int TYPE_HEADER = 0;
    public final static int TYPE_FOOTER = 1;
    public final static int TYPE_NORMAL = 2;

    /**
     * Row kinds stored in MarketRecommendModel.type. getItemViewType returns them unchanged and
     * maps any other stored type to TYPE_NORMAL, which onCreateViewHolder does not handle.
     */
    public final static int TYPE_TITLE = 3;
    public final static int TYPE_SHOP = 4;
    public final static int TYPE_GOODS = 5;

    /**
     * A single grid adapter is shared by every goods row. It is created and attached on the first
     * goods bind; later binds only swap its data.
     */
    private CustomGridViewAdapter adapter;
    private Context context;
    private View mHeaderView;
    private View mFooterView;

    /**
     * Reassigned by onDataChanged, so it always refers to the last list handed in, which here is
     * the fragment's own models list.
     */
    private List<MarketRecommendModel> models;

    /**
     * Replaces the backing list and redraws everything; no per-item change notifications are sent.
     */
    public void onDataChanged(List<MarketRecommendModel> models) {
      this.models = models;
      notifyDataSetChanged();
    }

    public RecyclerViewAdapter(Context context, List<MarketRecommendModel> models) {
      this.context = context;
      this.models = models;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RecyclerView.ViewHolder holder = null;

      // Returns null for TYPE_NORMAL or any unknown type, so each stored type must be one of the
      // handled constants.
      switch (viewType) {
        case TYPE_HEADER:
          holder = new HeaderOrFooterViewHolder(mHeaderView);
          break;
        case TYPE_FOOTER:
          holder = new HeaderOrFooterViewHolder(mFooterView);
          break;

        case TYPE_TITLE:
          holder = new TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_market_recommend_title, parent, false));
          break;
        case TYPE_SHOP:
          holder = new ShopViewHolder(LayoutInflater.from(context).inflate(R.layout.item_market_recommend_shop, parent, false));
          break;
        case TYPE_GOODS:
          holder = new GoodsViewHolder(LayoutInflater.from(context).inflate(R.layout.item_market_recommend_goods, parent, false));
          break;


      }
      return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // Header and footer views are supplied ready-made, so there is nothing to bind for them.
      if (holder instanceof HeaderOrFooterViewHolder) {
        return;
      }
      if (holder instanceof TitleViewHolder) {
        MarketRecommendModel model = models.get(position);
        ((TitleViewHolder) holder).title.setText(model.getTitle());

      } else if (holder instanceof ShopViewHolder) {
        // Shops are shown with a circular logo, the name and the labels text; the like count is
        // written as a string via the + "" concatenation.
        final MarketRecommendModel model = models.get(position);
        Glide.with(context).load(model.getShop().getLogo())
            .transform(new GlideCircleTransform(context))
            .into(((ShopViewHolder) holder).avatar);

        ((ShopViewHolder) holder).shopName.setText(model.getShop().getName());
        ((ShopViewHolder) holder).shopSignature.setText(model.getShop().getLabels());

        int amount = 0;
        if (model.getShop().getSkus() != null) {
          amount = model.getShop().getSkus().size();
        }
        ((ShopViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Opens the shop screen, passing the ShopModel as a Serializable under the key
            // "MarketShopActivity.SHOP_MODEL".
            Intent intent = new Intent(context, MarketShopActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("MarketShopActivity.SHOP_MODEL", model.getShop());
            intent.putExtras(bundle);
            startActivity(intent);
          }
        });


        ((ShopViewHolder) holder).tvCollection.setText(model.getShop().getLikeNum() + "");
        ((ShopViewHolder) holder).viewComment.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            // The comment area does not open comments: it starts ShareActivity with share type 1
            // and the app's download text as content.
            String downloadText = context.getString(R.string.download_text);
            Intent intent = new Intent(context, ShareActivity.class);
            intent.putExtra("ShareActivity.SHARE_TYPE", 1);
            intent.putExtra("ShareActivity.SHARE_CONTENT", downloadText);
            context.startActivity(intent);
          }
        });


      } else if (holder instanceof GoodsViewHolder) {
        MarketRecommendModel model = models.get(position);
        // Only the first GoodsViewHolder bound gets the grid adapter set. Later binds push
        // model.getGoods() into that same adapter.
        if (adapter == null) {
          adapter = new CustomGridViewAdapter(context, model.getGoods());
          ((GoodsViewHolder) holder).customGridView.setAdapter(adapter);
        } else {
          adapter.onDataChanged(model.getGoods());
        }
      }
    }

    @Override
    public int getItemCount() {
      // Adds one slot each for the header and the footer when present. For example, 5 models with
      // only a footer gives 6, and with both views gives 7.
      return (mHeaderView == null && mFooterView == null) ? models.size() :
          (mHeaderView == null && mFooterView != null) ? models.size() + 1 :
              (mHeaderView != null && mFooterView == null) ? models.size() + 1 :
                  models.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {

      // With neither view set, each position maps straight to models; the branches below check for
      // the header at position 0 and the footer at the last position first.
      if (mHeaderView == null) {
        if (mFooterView == null) {
          int type = models.get(position).getType();
          switch (type) {
            case TYPE_TITLE:
              return TYPE_TITLE;
            case TYPE_SHOP:
              return TYPE_SHOP;
            case TYPE_GOODS:
              return TYPE_GOODS;

            default:
              return TYPE_NORMAL;
          }
        } else {
          // The footer occupies the final slot, models.size() in this branch, so positions before
          // it index models directly.
          if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
          }
          int type = models.get(position).getType();
          switch (type) {
            case TYPE_TITLE:
              return TYPE_TITLE;
            case TYPE_SHOP:
              return TYPE_SHOP;
            case TYPE_GOODS:
              return TYPE_GOODS;

            default:
              return TYPE_NORMAL;
          }
        }
      } else {
        // The header takes position 0; other positions are then looked up in models at the same
        // index.
        if (position == 0) {
          return TYPE_HEADER;
        }
        if (mFooterView == null) {
          int type = models.get(position).getType();
          switch (type) {
            case TYPE_TITLE:
              return TYPE_TITLE;
            case TYPE_SHOP:
              return TYPE_SHOP;
            case TYPE_GOODS:
              return TYPE_GOODS;

            default:
              return TYPE_NORMAL;
          }
        } else {
          if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
          } else {
            int type = models.get(position).getType();
            switch (type) {
              case TYPE_TITLE:
                return TYPE_TITLE;
              case TYPE_SHOP:
                return TYPE_SHOP;
              case TYPE_GOODS:
                return TYPE_GOODS;

              default:
                return TYPE_NORMAL;
            }
          }
        }
      }
    }

    @Override
    public long getItemId(int position) {
      return super.getItemId(position);
    }

    public View getHeaderView() {
      return mHeaderView;
    }

    public void setHeaderView(View headerView) {
      mHeaderView = headerView;
      // Announces the header as a new first item so the RecyclerView shifts the existing rows
      // down.
      notifyItemInserted(0);
    }

    public View getFooterView() {
      return mFooterView;
    }

    public void setFooterView(View footerView) {
      mFooterView = footerView;
      // getItemCount already includes the new footer, so getItemCount() - 1 is the footer's own
      // position.
      notifyItemInserted(getItemCount() - 1);
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {
      TextView title;

      public TitleViewHolder(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.title);

      }

    }

    private class ShopViewHolder extends RecyclerView.ViewHolder {
      private ImageView avatar;
      private TextView shopName;
      private TextView shopSignature;
      private RelativeLayout viewGoToShop;
      private RelativeLayout viewCollection;
      private ImageView ivLike;
      private TextView tvCollection;
      private RelativeLayout viewComment;
      private TextView tvComment;
      private RelativeLayout viewLike;


      public ShopViewHolder(View view) {
        super(view);
        avatar = (ImageView) view.findViewById(R.id.avatar);
        shopName = (TextView) view.findViewById(R.id.shop_name);
        shopSignature = (TextView) view.findViewById(R.id.shop_signature);
        viewGoToShop = (RelativeLayout) view.findViewById(R.id.view_go_to_shop);
        viewCollection = (RelativeLayout) view.findViewById(R.id.view_collection);
        tvCollection = (TextView) view.findViewById(R.id.tv_collection);
        viewComment = (RelativeLayout) view.findViewById(R.id.view_comment);
        tvComment = (TextView) view.findViewById(R.id.tv_comment);

      }
    }

    private class GoodsViewHolder extends RecyclerView.ViewHolder {
      private CustomGridView customGridView;

      public GoodsViewHolder(View view) {
        super(view);
        customGridView = (CustomGridView) view.findViewById(R.id.custom_grid_view);
      }

    }

    class HeaderOrFooterViewHolder extends RecyclerView.ViewHolder {

      public HeaderOrFooterViewHolder(View itemView) {
        super(itemView);
      }
    }
  }

  /**
   * Fills the goods grid: one cell per OmsSku, with name, first picture, prices, up to three
   * labels and the sold count. Tapping a cell opens the goods detail screen.
   */
  public class CustomGridViewAdapter extends BaseAdapter {

    private List<OmsSku> goods;
    private Context mContext;

    public CustomGridViewAdapter(Context context, List<OmsSku> goods) {
      this.mContext = context;
      this.goods = goods;
    }

    /**
     * Swaps in a new goods list. When the same list object grew by addAll, this just redraws it.
     */
    public void onDataChanged(List<OmsSku> goods) {
      this.goods = goods;
      notifyDataSetChanged();
    }


    @Override
    public int getCount() {
      return goods.size();
    }

    @Override
    public Object getItem(int position) {
      return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder viewHolder;
      // Recycles cells through a tag-stored ViewHolder, so each cell's views are looked up only
      // once when it is first inflated.
      if (convertView == null) {
        convertView = LayoutInflater.from(mContext).inflate
            (R.layout.item_market_recommend_grid, null, false);

        viewHolder = new ViewHolder(convertView);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }

      final OmsSku good = goods.get(position);

      viewHolder.name.setText(good.getName());
      // When there is no picture, the pending Glide load is cleared and the drawable removed, so a
      // recycled cell does not keep showing the previous item's image.
      if (good.getPicList().size() > 0) {
        Glide.with(context).load(good.getPicList().get(0)).into(viewHolder.pic);
      } else {
        Glide.clear(viewHolder.pic);
        viewHolder.pic.setImageDrawable(null);
      }
      // Builds one styled price line: the sale price in red at size 16, if present, then "￥/份" in
      // red at size 10, then the tag price struck through in gray at size 10. For example, sale 5
      // and tag 8 read "5￥/份    8￥", with "8￥" struck out.
      TextParser parser = new TextParser();
      if (good.getSaleUnitPrice() != null) {
        parser.append(good.getSaleUnitPrice().toString(), 16, Color.RED);
      }
      parser.append("￥/份    ", 10, Color.RED);
      parser.appendStrikethrough(good.getTagUnitPrice().toString() + "￥", 10, Color.GRAY, 1);
      parser.parse(viewHolder.price);

      // All three label views are hidden first, because a recycled cell may still show labels from
      // another item.
      viewHolder.tvType1.setVisibility(View.GONE);
      viewHolder.tvType2.setVisibility(View.GONE);
      viewHolder.tvType3.setVisibility(View.GONE);
      // Labels are ';'-separated, and each position maps to a fixed view. "A;;B" shows A in the
      // first view and B in the third, leaving the second hidden. Any fourth or later label is
      // ignored, and split drops trailing empties, so "A;" yields just ["A"].
      String[] types = good.getLabels().split(";");
      for (int i = 0; i < types.length; i++) {
        if (StringUtils.isNullOrEmpty(types[i])) {
          continue;
        }
        if (i == 0) {
          viewHolder.tvType1.setVisibility(View.VISIBLE);
          viewHolder.tvType1.setText(types[i]);
        } else if (i == 1) {
          viewHolder.tvType2.setVisibility(View.VISIBLE);
          viewHolder.tvType2.setText(types[i]);
        } else if (i == 2) {
          viewHolder.tvType3.setVisibility(View.VISIBLE);
          viewHolder.tvType3.setText(types[i]);
        }
      }

      // Shows the sold quantity as "已售N件"; for example, 12 sold reads "已售12件".
      viewHolder.sellCount.setText("已售" + good.getSellQty() + "件");


      viewHolder.container.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The OmsSku is passed as a Serializable under "MarketShopActivity.GOODS_MODEL" to
          // MarketGoodsActivity, which reads it from that key.
          Intent intent = new Intent(context, MarketGoodsActivity.class);
          Bundle bundle = new Bundle();
          bundle.putSerializable("MarketShopActivity.GOODS_MODEL", good);
          intent.putExtras(bundle);
          startActivity(intent);
        }
      });
      return convertView;
    }


    /**
     * Caches the cell's views once per inflated cell; getView stores it in the view's tag and
     * reads it back when the cell is reused.
     */
    class ViewHolder {

      private TextView name;
      private ImageView pic;
      private TextView price;
      private TextView tvType1;
      private TextView tvType2;
      private TextView tvType3;
      private TextView sellCount;
      private RelativeLayout container;

      public ViewHolder(View view) {
        container = (RelativeLayout) view.findViewById(R.id.view_container);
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

}
