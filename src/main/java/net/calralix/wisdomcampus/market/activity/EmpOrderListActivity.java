/*
 * Shows the delivery (carriage) records of one shop user within one shop, loaded page by page from
 * a server, and opens a detail screen when a row is tapped. onCreate binds views, reads the shop
 * and user from the launching Intent, then wires handlers; a delayed autoRefresh fires the
 * pull-to-refresh handler, which fetches the first page and replaces the list, while the load-more
 * handler appends later pages. Both request paths build the same signed GET request and differ
 * only in startIndex and in how results are merged. carriageList and pageNo are shared by the two
 * handlers, the adapter and the click listener.
 */
package net.calralix.wisdomcampus.market.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.ReturnPageModel;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.model.market.v2.Carriage;
import net.calralix.wisdomcampus.model.market.v2.ShopUser;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

/**
 * Both shop and user must be present in the Intent, because every request reads shop.getId() and
 * user.getUser().getServiceId().
 */
public class EmpOrderListActivity extends BaseActivity {
    private CustomTitlebar customTitleBar;

    /**
     * Extra keys that initParams reads; callers must put a Serializable ShopModel under SHOP and a
     * ShopUser under USER.
     */
    public static final String SHOP = "EmpManagerActivity.SHOP";
    public static final String USER = "EmpManagerActivity.USER";

    private Context context;
    private ShopModel shop;
    private ShopUser user;

    private PtrClassicFrameLayout refreshViewFrame;
    private ListView listview;
    /**
     * Zero-based page counter: set to 0 on refresh, incremented before each load-more request and
     * decremented again if that request fails, so a retry asks for the same page.
     */
    private int pageNo = 0;

    /**
     * The same list instance is handed to the adapter and indexed by the click listener, so row
     * positions and list indexes always match.
     */
    private List<Carriage> carriageList = new ArrayList<>();
    private OrderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_manager);
        initViews();
        // Must run before the delayed refresh posted in initEvents, since the request handlers
        // dereference shop and user.
        initParams();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        refreshViewFrame = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame);
        listview = (ListView) findViewById(R.id.recycler_view);
    }

    private void initParams() {
        context = this;
        shop = (ShopModel) getIntent().getSerializableExtra(SHOP);
        user = (ShopUser) getIntent().getSerializableExtra(USER);
    }

    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });
        listview.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
        // ListView divider height is in pixels, not dp.
        listview.setDividerHeight(16);
        adapter = new OrderAdapter(context, carriageList);
        listview.setAdapter(adapter);

        // Delaying autoRefresh by 150 ms lets the layout settle; it then calls onRefreshBegin, so
        // the first page loads when the screen opens even though the handler is set after this
        // post.
        refreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshViewFrame.autoRefresh();
            }
        }, 150);

        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always starts over from the first page, discarding any load-more
                // progress.
                pageNo = 0;
                //加载数据
                String url = "http://203.0.113.10/zhxyomsserver/core/Carriage/page/SelfDefinedSearch/{\"and_=_carriageUserId.userId.id\":\"PARAM1\",\"and_=_shopId\":PARAM2}/orderBy/{\"status\":\"asc\",\"addTime\":\"desc\"}";
                url = url.replace("PARAM1", user.getUser().getServiceId()).replace("PARAM2", "" + shop.getId());

                // Milliseconds since the epoch as a decimal string; the same value goes into the
                // sign and the timestamp parameter.
                String timestamp = "" + new Date().getTime();
                // The encrypted token has every '%' turned into '-'; '%' has no special meaning in
                // the regex, so it matches literally.
                String accesstoken = PasswordEncryptor.encrypt(SessionManager
                        .getInstance().getAccessToken()).replaceAll(
                        "%", "-");

                // The signature is the MD5 of timestamp, then the raw (not encrypted) access
                // token, then a fixed suffix, concatenated in that order.
                String sign = Md5Code.createMd5Code(timestamp
                        + SessionManager.getInstance().getAccessToken()
                        + "SIGN_SALT_PLACEHOLDER");
                Logger.i("查询已经派送完成的的订单:" + url + "?sign=" + sign
                        + "&timestamp=" + timestamp
                        + "&startIndex=" + Constant.COMMON_START_INDEX + "&pageSize=" + Constant.COMMON_PAGE_SIZE);

                // The first page uses the shared start index constant rather than a value derived
                // from pageNo.
                OkHttpUtils
                        .get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("accessToken", accesstoken)
                        .addParams("startIndex", Constant.COMMON_START_INDEX + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build().execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(okhttp3.Response response, int id) throws Exception {
                        // A blank body yields null, which onResponse treats as "no data" rather
                        // than as an error.
                        String result = response.body().string().trim();
                        Logger.json(result);
                        if (!StringUtils.isNullOrEmpty(result)) {
                            Gson gson = new Gson();
                            ReturnPageModel<Carriage> orderResPageModel = gson
                                    .fromJson(
                                            result,
                                            new TypeToken<ReturnPageModel<Carriage>>() {
                                            }.getType());

                            return orderResPageModel;
                        }
                        return null;
                    }

                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        // Both indicators are stopped, and passing true keeps load-more enabled so
                        // the user can still scroll to retry.
                        refreshViewFrame.refreshComplete();
                        refreshViewFrame.loadMoreComplete(true);

                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();

                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // Unchecked cast of what parseNetworkResponse returned; it is null for an
                        // empty body.
                        ReturnPageModel<Carriage> pageOrderModel = (ReturnPageModel<Carriage>) response;

                        if (pageOrderModel != null) {
                            //订单模型列表不为空
                            carriageList.clear();
                            // Clearing and refilling in place keeps the adapter's list reference
                            // valid; a null response leaves the old rows on screen.
                            carriageList.addAll(pageOrderModel.getPageData());
                            adapter.onDataChanged(carriageList);
                        }

                        // Runs for both null and non-null results so the refresh spinner never
                        // stays stuck.
                        refreshViewFrame.refreshComplete();
                        refreshViewFrame.loadMoreComplete(true);
                    }
                });
            }
        });

        // Auto load-more triggers loadMore when the list is scrolled to its end, without a tap.
        refreshViewFrame.setLoadMoreEnable(true);
        refreshViewFrame.setAutoLoadMoreEnable(true);
        refreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                //加载数据
                pageNo++;

                String url = "http://203.0.113.10/zhxyomsserver/core/Carriage/page/SelfDefinedSearch/{\"and_=_carriageUserId.userId.id\":\"PARAM1\",\"and_=_shopId\":PARAM2}/orderBy/{\"status\":\"asc\",\"addTime\":\"desc\"}";
                url = url.replace("PARAM1", user.getUser().getServiceId()).replace("PARAM2", "" + shop.getId());

                String timestamp = "" + new Date().getTime();
                String accesstoken = PasswordEncryptor.encrypt(SessionManager
                        .getInstance().getAccessToken()).replaceAll(
                        "%", "-");

                String sign = Md5Code.createMd5Code(timestamp
                        + SessionManager.getInstance().getAccessToken()
                        + "SIGN_SALT_PLACEHOLDER");
                Logger.i("查询已经派送完成的的订单:" + url + "?sign=" + sign
                        + "&timestamp=" + timestamp
                        + "&startIndex=" + Constant.COMMON_START_INDEX + "&pageSize=" + Constant.COMMON_PAGE_SIZE);

                OkHttpUtils
                        .get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("accessToken", accesstoken)
                        .addParams("startIndex", (Constant.COMMON_PAGE_SIZE*pageNo) + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build().execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(okhttp3.Response response, int id) throws Exception {
                        String result = response.body().string().trim();
                        Logger.json(result);
                        if (!StringUtils.isNullOrEmpty(result)) {
                            Gson gson = new Gson();
                            ReturnPageModel<Carriage> orderResPageModel = gson
                                    .fromJson(
                                            result,
                                            new TypeToken<ReturnPageModel<Carriage>>() {
                                            }.getType());

                            return orderResPageModel;
                        }
                        return null;
                    }

                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        refreshViewFrame.refreshComplete();
                        refreshViewFrame.loadMoreComplete(true);

                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();

                        e.printStackTrace();
                        // Undoes the increment made at the start of loadMore.
                        pageNo--;
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnPageModel<Carriage> pageOrderModel = (ReturnPageModel<Carriage>) response;

                        // An empty page or a null response calls loadMoreComplete(false), which
                        // tells the frame there is no more data and stops further automatic loads
                        // until the next refresh.
                        if (pageOrderModel != null && pageOrderModel.getPageData().size() > 0) {
                            //订单模型列表不为空
                            carriageList.addAll(pageOrderModel.getPageData());
                            adapter.onDataChanged(carriageList);
                            // Passing true leaves load-more enabled for the next page.
                            refreshViewFrame.loadMoreComplete(true);
                        }else{
                            refreshViewFrame.loadMoreComplete(false);
                        }
                    }
                });
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, EmpCompletedOrderDetailActivity.class);
                // position indexes carriageList directly; this holds because the ListView has no
                // header rows and the adapter shows the same list.
                intent.putExtra("EmpCompletedOrderDetailActivity.ORDER_KEY", carriageList.get(position).getOrderkey());
                startActivity(intent);
            }
        });
    }


    /**
     * Adapter over the activity's carriage list; row ids are simply positions.
     */
    class OrderAdapter extends BaseAdapter {
        private Context context;
        private List<Carriage> datas;

        public OrderAdapter(Context context, List<Carriage> datas) {
            this.context = context;
            this.datas = datas;
        }

        /**
         * Replaces the backing list reference and redraws; here the activity always passes the
         * same list it handed in originally.
         */
        public void onDataChanged(List<Carriage> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard holder pattern: a new row is inflated once and its TextViews are cached in
            // its tag, and recycled rows reuse them.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                // Inflated without a parent, so layout params on the item root are not applied by
                // the parent ListView.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_emp_all_order, null, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Carriage carriage = datas.get(position);

            // Each line is a 12-size label in a light color followed by a 14-size value in the
            // normal font color.
            TextParser orderKeyParser = new TextParser();
            orderKeyParser.append("订单编号：", 12, context.getResources().getColor(R.color.font_color_light));
            orderKeyParser.append(carriage.getOrderkey(), 14, context.getResources().getColor(R.color.normal_font_color));
            orderKeyParser.parse(viewHolder.tvOrderKey);

            TextParser orderTimeParser = new TextParser();
            orderTimeParser.append("派送时间：", 12, context.getResources().getColor(R.color.font_color_light));
            orderTimeParser.append(carriage.getStartTime(), 14, context.getResources().getColor(R.color.normal_font_color));
            orderTimeParser.parse(viewHolder.tvOrderTime);

            TextParser orderStatusParser = new TextParser();
            String orderStatusStr = "未知";
            // The status id is looked up in the local dictionary store; if there is no entry, the
            // row shows the fallback text set just above.
            DictItem dictItem = DictItemManager.getInstance().queryById(carriage.getStatus());
            if(dictItem != null){
                orderStatusStr = dictItem.getDescription();
            }
            orderStatusParser.append("派送状态：", 12, context.getResources().getColor(R.color.font_color_light));
            orderStatusParser.append(orderStatusStr, 14, context.getResources().getColor(R.color.normal_font_color));
            orderStatusParser.parse(viewHolder.tvOrderStatus);

            return convertView;
        }

        /**
         * Holds the three TextViews found once per inflated row.
         */
        class ViewHolder {
            private TextView tvOrderKey, tvOrderTime, tvOrderStatus;

            public ViewHolder(View view) {
                tvOrderKey = (TextView) view.findViewById(R.id.tv_order_key);
                tvOrderTime = (TextView) view.findViewById(R.id.tv_order_time);
                tvOrderStatus = (TextView) view.findViewById(R.id.tv_order_status);
            }
        }
    }

}
