/*
 * Lists the deliveries completed by one carriage user, with pull-to-refresh and automatic
 * load-more paging against a server search. The CarriageUser comes from the CARRIAGE_USER extra.
 * Its id is substituted into a search path that filters on that user and a fixed status set and
 * sorts by status ascending, then add time descending. Refresh resets pageNo and replaces the
 * contents of the shared carriages list, while load-more advances pageNo and appends to that list.
 * OrderAdapter renders the same list object, so notifyDataSetChanged redraws it, and tapping a row
 * opens EmpCompletedOrderDetailActivity with that row's order key.
 */
package net.calralix.wisdomcampus.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.ReturnPageModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.market.v2.Carriage;
import net.calralix.wisdomcampus.model.market.v2.CarriageUser;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

public class EmpCompletedOrderActivity extends BaseActivity {
    private CustomTitlebar customTitleBar;
    private PtrClassicFrameLayout refreshViewFrame;
    private ListView listView;

    private Context context;
    /**
     * Logged-in user captured when the screen starts.
     */
    private User host;
    private CarriageUser carriageUser;

    /**
     * Zero-based page index. Load-more sends startIndex = COMMON_PAGE_SIZE * pageNo, so with a
     * page size of 10 page 2 starts at row 20.
     */
    private int pageNo = 0;
    private OrderAdapter adapter;
    /**
     * The adapter holds this same list reference, so callbacks must change it in place with clear
     * and addAll rather than reassign it, or the list view would stop reflecting updates.
     */
    private List<Carriage> carriages = new ArrayList<>();

    /**
     * Extra key under which callers must pass the CarriageUser whose orders are listed; the
     * refresh and load-more URLs dereference it.
     */
    public static final String CARRIAGE_USER = "EmpCompletedOrderActivity.CARRIAGE_USER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_completed_order);

        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        refreshViewFrame = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame);
        listView = (ListView) findViewById(R.id.list_view);
    }

    private void initParams() {
        context = EmpCompletedOrderActivity.this;
        host = LoginCheck.getLoginedUser();
        carriageUser = (CarriageUser) getIntent().getSerializableExtra(CARRIAGE_USER);
    }

    private void initEvents() {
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

        // The adapter is bound while the list is still empty and is filled by the refresh
        // callback.
        adapter = new OrderAdapter(context, carriages);
        listView.setAdapter(adapter);

        // autoRefresh is posted 150 ms later, so it runs after this method has set the handler
        // below; it ends up in onRefreshBegin and loads the first page.
        refreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshViewFrame.autoRefresh();
            }
        }, 150);

        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // Every refresh restarts at the first page, so a later load-more continues from
                // page 1.
                pageNo = 0;
                // The filter and sort order are JSON embedded in the URL path. PARAM1 is replaced
                // by the carriage user's id, so id 42 gives "and_=_carriageUserId.id":"42".
                String url = "http://203.0.113.10/zhxyomsserver/core/Carriage/page/SelfDefinedSearch/{\"and_=_carriageUserId.id\":\"PARAM1\",\"and_in_status\":\"336-337\"}/orderBy/{\"status\":\"asc\",\"addTime\":\"desc\"}"
                        .replace("PARAM1", carriageUser.getId() + "");
                String timestamp = "" + new Date().getTime();
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                // Same signing scheme as elsewhere: MD5 over timestamp, raw access token and a
                // fixed suffix, with the token itself sent encrypted.
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");

                Logger.i("查询已经派送完成的的订单:" + url + "?sign=" + sign + "&timestamp=" + timestamp + "&startIndex=" + Constant.COMMON_START_INDEX + "&pageSize=" + Constant.COMMON_PAGE_SIZE);

                OkHttpUtils.get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("accessToken", accessToken)
                        .addParams("startIndex", Constant.COMMON_START_INDEX + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int i) throws Exception {
                                // The body is trimmed and logged as JSON; an empty body makes this
                                // return null.
                                String string = response.body().string().trim();
                                Logger.json(string);
                                if (!StringUtils.isNullOrEmpty(string)) {
                                    ReturnPageModel<Carriage> object = new Gson().fromJson(string, new TypeToken<ReturnPageModel<Carriage>>() {}.getType());
                                    return object;
                                }
                                return null;
                            }

                            @Override
                            public void onError(Call call, Exception e, int i) {
                                // Both indicators are reset on failure so the user can pull again;
                                // passing true keeps load-more enabled.
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object o, int id) {
                                ReturnPageModel<Carriage> returnPageModel = (ReturnPageModel<Carriage>) o;

                                if (returnPageModel != null) {
                                    // Old rows are cleared only when a parsed response arrives. A
                                    // null result from an empty body leaves the current rows on
                                    // screen.
                                    carriages.clear();
                                    if (returnPageModel.getPageData().size() > 0) {
                                        carriages.addAll(returnPageModel.getPageData());
                                    }
                                    adapter.notifyDataSetChanged();
                                }

                                refreshViewFrame.refreshComplete();
                                // Passing true re-enables load-more after every refresh, even if
                                // an earlier load-more had reported that no data was left.
                                refreshViewFrame.loadMoreComplete(true);
                            }
                        });
            }
        });

        // Auto load-more fires loadMore when the list is scrolled to its end, without a separate
        // tap.
        refreshViewFrame.setLoadMoreEnable(true);
        refreshViewFrame.setAutoLoadMoreEnable(true);
        refreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // pageNo is incremented before the request so the offset below already points at
                // the next page, e.g. from 0 to 1 gives startIndex COMMON_PAGE_SIZE.
                pageNo++;
                String url = "http://203.0.113.10/zhxyomsserver/core/Carriage/page/SelfDefinedSearch/{\"and_=_carriageUserId.id\":\"PARAM1\",\"and_in_status\":\"336-337\"}/orderBy/{\"status\":\"asc\",\"addTime\":\"desc\"}"
                        .replace("PARAM1", carriageUser.getId() + "");
                String timestamp = "" + new Date().getTime();
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");

                OkHttpUtils.get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("accessToken", accessToken)
                        .addParams("startIndex", Constant.COMMON_PAGE_SIZE * pageNo + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int i) throws Exception {
                                String string = response.body().string().trim();
                                if (!StringUtils.isNullOrEmpty(string)) {
                                    ReturnPageModel<Carriage> object = new Gson().fromJson(string, new TypeToken<ReturnPageModel<Carriage>>() {}.getType());
                                    return object;
                                }
                                return null;
                            }

                            @Override
                            public void onError(Call call, Exception e, int i) {
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                                // Rolls pageNo back so the next load-more requests the same page
                                // again instead of skipping it.
                                pageNo--;
                            }

                            @Override
                            public void onResponse(Object o, int id) {
                                ReturnPageModel<Carriage> returnPageModel = (ReturnPageModel<Carriage>) o;

                                // A null result or an empty page ends paging:
                                // loadMoreComplete(false) tells the frame that no more data is
                                // available. Otherwise the rows are appended and load-more stays
                                // enabled.
                                if (returnPageModel != null && returnPageModel.getPageData().size() > 0) {
                                    carriages.addAll(returnPageModel.getPageData());
                                    adapter.notifyDataSetChanged();
                                    refreshViewFrame.loadMoreComplete(true);
                                } else {
                                    refreshViewFrame.loadMoreComplete(false);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Renders the rows of the list it was given, which is the activity's carriages list, with one
     * row per Carriage.
     */
    class OrderAdapter extends BaseAdapter {
        private List<Carriage> datas;
        private Context context;

        public OrderAdapter(Context context, List<Carriage> datas) {
            this.context = context;
            this.datas = datas;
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
            // Row position doubles as the item id, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new view is inflated and tagged with a ViewHolder only when
            // convertView is null, and is otherwise reused through its tag.
            ViewHolder viewHolder = null;

            if (convertView == null) {
                // Inflated with a null parent, so inflate does not apply layout params from a
                // parent.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_completed_order, null, false);

                viewHolder = new ViewHolder(convertView);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Carriage carriage = datas.get(position);

            // Each label is a grey caption at size 12 followed by the value at size 14 in its own
            // colour, and parse writes the combined text into the row's TextView.
            TextParser textParser = new TextParser();
            textParser.append("订单编号：", 12, getResources().getColor(R.color.font_color_light));
            textParser.append(carriage.getOrderkey(), 14, getResources().getColor(R.color.colorPrimary));
            textParser.parse(viewHolder.tvOrder);

            TextParser textParser1 = new TextParser();
            textParser1.append("派送时间：", 12, getResources().getColor(R.color.font_color_light));
            textParser1.append(carriage.getEndTime(), 14, getResources().getColor(R.color.normal_font_color));
            textParser1.parse(viewHolder.tvTime);

            // The status code is looked up in the local dictionary, and a code missing from it
            // shows the fallback text instead of failing.
            DictItem dictItem = DictItemManager.getInstance().queryById(carriage.getStatus());
            String status = dictItem != null ? dictItem.getDescription() : "未知";
            TextParser textParser2 = new TextParser();
            textParser2.append("订单状态：", 12, getResources().getColor(R.color.font_color_light));
            textParser2.append(status, 14, getResources().getColor(R.color.normal_font_color));
            textParser2.parse(viewHolder.tvStatus);

            TextParser textParser3 = new TextParser();
            // The fee is shown in red with a leading plus sign; getTotalPrice must be non-null
            // because toString is called on it.
            textParser3.append("+" + carriage.getTotalPrice().toString(), 14, getResources().getColor(R.color.Color_Red));
            textParser3.parse(viewHolder.tvFee);

            // A new listener is set on every bind, because a recycled row would otherwise keep the
            // position of the order it showed before.
            viewHolder.itemView.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    Logger.i("click" + position);
                    Intent intent = new Intent(context, EmpCompletedOrderDetailActivity.class);
                    // Reads the order from carriages, the same object as datas, and passes its key
                    // under a literal extra name.
                    intent.putExtra("EmpCompletedOrderDetailActivity.ORDER_KEY", carriages.get(position).getOrderkey());
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Caches the row's view lookups so findViewById runs once per inflated row instead of on
         * every bind.
         */
        class ViewHolder {
            private RelativeLayout itemView;
            private TextView tvOrder;
            private TextView tvTime;
            private TextView tvStatus;
            private TextView tvFee;

            public ViewHolder(View convertView) {
                itemView = (RelativeLayout) convertView.findViewById(R.id.itemView);
                tvOrder = (TextView) convertView.findViewById(R.id.tv_order);
                tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
                tvFee = (TextView) convertView.findViewById(R.id.tv_fee);
            }
        }
    }
}
