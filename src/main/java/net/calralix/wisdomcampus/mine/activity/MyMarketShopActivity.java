/*
 * Lists the logged-in user's shops in a pull-to-refresh list and opens a shop's management, goods,
 * staff, analysis or edit screens from each row. Shortly after start the refresh frame triggers an
 * automatic refresh, whose handler calls initShop to fetch the shops over HTTP. The callback
 * clears and refills shopList, which the inner ListViewAdapter reads directly, so mutating that
 * one list object is what updates the rows. ShopEvents posted through EventBus patch the same list
 * in place, adding a new shop at the top or swapping in an edited one, so the activity registers
 * in onCreate and unregisters in onDestroy.
 */
package net.calralix.wisdomcampus.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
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
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.market.activity.EmpActivity;
import net.calralix.wisdomcampus.market.activity.MyGoodsAnalysisActivity;
import net.calralix.wisdomcampus.market.activity.MyGoodsListActivity;
import net.calralix.wisdomcampus.market.activity.ShopApplyActivity;
import net.calralix.wisdomcampus.market.activity.ShopApplyEditActivity;
import net.calralix.wisdomcampus.market2.activity.ShopManager2Activity;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.ShopEvent;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.utils.GlideCircleTransform;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Name: MyMarketShopActivity
 * Comment: 我的店铺
 */
public class MyMarketShopActivity extends BaseActivity {

    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;

    @BindView(R.id.list_view)
    ListView listView;

    private ListViewAdapter adapter;

    @BindView(R.id.refresh_view_frame)
    PtrClassicFrameLayout refreshViewFrame;

    @BindView(R.id.iv_apply_shop)
    ImageView ivApplyShop;

    /**
     * Shared with the adapter by reference, so refreshes and events change the rows only by
     * mutating this instance; a new list object would not be seen by the adapter.
     */
    private List<ShopModel> shopList = new ArrayList<>();

    @BindView(R.id.view_empty)
    RelativeLayout viewEmpty;

    private Context context;
    /**
     * Logged-in user, read once in initParams; its service id filters the shop query, so it has to
     * be set before the first refresh runs initShop.
     */
    private User host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_market_shop);
        EventBus.getDefault().register(this);
        // Binding has to come before initEvents, which uses every bound view.
        ButterKnife.bind(this);

        // initParams runs first because the adapter and the click listeners built in initEvents
        // use context.
        initParams();
        initEvents();
    }

    private void initParams() {
        context = this;
        host = LoginCheck.getLoginedUser();
    }

    private void initEvents() {
        // The left icon closes the screen; the right action opens the shop application screen.
        customTitleBar.setAction(view -> {
            switch (view.getId()) {
                case R.id.iv_left:
                    finish();
                    break;

                case R.id.tv_right: {
                    startActivity(new Intent(context, ShopApplyActivity.class));
                    break;
                }
            }
        });

        adapter = new ListViewAdapter(context, shopList);
        listView.setAdapter(adapter);

        // Posted with a 150 ms delay, so it runs after onCreate returns and after the handler
        // below is set; the automatic refresh then reaches onRefreshBegin and thus initShop.
        refreshViewFrame.postDelayed(() -> refreshViewFrame.autoRefresh(), 150);

        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                initShop();
            }
        });
        // Only pull-down refresh is used, since one request returns the user's whole shop list.
        refreshViewFrame.setLoadMoreEnable(false);

        // Tapping the empty view opens the same application screen as the title bar's right
        // action.
        viewEmpty.setOnClickListener(view -> startActivity(new Intent(context, ShopApplyActivity.class)));

        // Position i indexes shopList directly, because the adapter shows shopList in order with
        // no header rows.
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            Intent intent = new Intent(context, ShopManager2Activity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("ShopManagerActivity.SHOP", shopList.get(i));
            intent.putExtras(bundle);
            startActivity(intent);
        });
    }

    /**
     * Builds a GET request filtered to shops whose possessor id equals the user's service id,
     * ordered by add time ascending, signs it and sends it; every outcome, success or error, ends
     * by calling refreshComplete so the pull spinner stops.
     */
    private void initShop() {
        final String url = "http://203.0.113.10/zhxyomsserver/core/Shop/list/SelfDefinedSearch/{\"and_=_possessorId\":\"PARAM1\"}/orderBy/{\"addTime\":\"asc\"}"
                .replace("PARAM1", host.getServiceId());
        // Epoch milliseconds as a decimal string; the same string goes into the signature and is
        // sent as its own parameter, so both must come from this one value.
        String timestamp = new Date().getTime() + "";
        String accessToken = SessionManager.getInstance().getAccessToken();
        String key = "SIGN_KEY_PLACEHOLDER";
        // The signature is the MD5 of timestamp, plain access token and key joined in that order,
        // taken before the token is encrypted below.
        String sign = Md5Code.createMd5Code(timestamp + accessToken + key);
        accessToken = PasswordEncryptor.encrypt(accessToken);
        // After encryption every '%' in the token is turned into '-' before the token is sent as a
        // parameter.
        accessToken = accessToken.replaceAll("%", "-");

        Logger.i("查询当前登录用户所有店铺 url：" + url);
        OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback() {
                    @Override
                    public List<ShopModel> parseNetworkResponse(Response response, int id) throws Exception {
                        Gson gson = new Gson();
                        String res = response.body().string().trim();

                        Logger.i(res);
                        if (!StringUtils.isNullOrEmpty(res)) {
                            return gson.fromJson(res, new TypeToken<List<ShopModel>>() {}.getType());
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the current rows are left as they were; only the spinner
                        // stops and a toast is shown.
                        refreshViewFrame.refreshComplete();
                        Toast.makeText(context, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // The cast relies on parseNetworkResponse returning either a
                        // List<ShopModel> or null.
                        List<ShopModel> shops = (List<ShopModel>) response;
                        if (shops != null && shops.size() > 0) {
                            viewEmpty.setVisibility(View.GONE);

                            if (shopList != null) shopList.clear();
                            else shopList = new ArrayList<>();
                            shopList.addAll(shops);
                            adapter.notifyDataSetChanged();

                            refreshViewFrame.refreshComplete();

                        } else{
                            // Null or empty result: the rows are cleared and the empty view is
                            // shown, for example when the user has no shops.
                            if (shopList != null) shopList.clear();
                            adapter.notifyDataSetChanged();
                            viewEmpty.setVisibility(View.VISIBLE);
                            refreshViewFrame.refreshComplete();
                        }
                    }
                });
    }

    /**
     * Renders rows from the list it was given, which is the activity's shopList itself, and starts
     * activities through the enclosing activity.
     */
    class ListViewAdapter extends BaseAdapter {

        /**
         * Caches the row's child views, stored as the row's tag, so a recycled row skips the
         * findViewById lookups.
         */
        class ViewHolder {
            ImageView ivLogo;
            TextView tvName;
            TextView tvSignature;
            TextView tvStatus;

            private TextView tvGoods;
            private TextView tvShop;
            private TextView tvEmp;
            private TextView tvAnalysis;
            private TextView tvUpdate;
            private Button btnGoods;
            private Button btnShop;
            private Button btnAnalysis;

            public ViewHolder(View view) {
                ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
                tvName = (TextView) view.findViewById(R.id.tv_name);
                tvSignature = (TextView) view.findViewById(R.id.tv_signature);

                tvGoods = (TextView) view.findViewById(R.id.tv_goods);
                tvShop = (TextView) view.findViewById(R.id.tv_shop);
                tvEmp = (TextView) view.findViewById(R.id.tv_emp);
                tvAnalysis = (TextView) view.findViewById(R.id.tv_analysis);
                tvUpdate = (TextView) view.findViewById(R.id.tv_update);
                tvStatus = (TextView) view.findViewById(R.id.tv_status);

                btnGoods = (Button) view.findViewById(R.id.btn_goods);
                btnShop = (Button) view.findViewById(R.id.btn_shop);
                btnAnalysis = (Button) view.findViewById(R.id.btn_analysis);
            }
        }

        private Context context;
        private List<ShopModel> shops;

        public ListViewAdapter(Context context, List<ShopModel> shops) {
            this.context = context;
            this.shops = shops;
        }

        @Override
        public int getCount() {
            return shops.size();
        }

        @Override
        public Object getItem(int position) {
            return shops.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position, so ids follow the list order and change when a
            // shop is inserted at the top.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated against the parent without attaching; recycled rows reuse
            // their cached holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_my_market_shop, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Final so the click lambdas capture this row's shop; the listeners are set again on
            // every bind, so a recycled row acts on the shop it now shows.
            final ShopModel shopModel = shops.get(position);

            Glide.with(context).load(shopModel.getLogo())
                    .transform(new GlideCircleTransform(context)).into(holder.ivLogo);

            // 个性签名
            holder.tvSignature.setText(shopModel.getLabels());
            holder.tvName.setText(shopModel.getName());


            // Visibility depends on the apply status: 326 shows only the shop entry, 327 shows
            // goods, shop, staff and analysis, and 328 shows shop and update. For any other status
            // none of these calls run, and the views keep the visibility they had.
            if (shopModel.getApplyStatus() == 326) {
                holder.tvGoods.setVisibility(View.GONE);
                holder.tvShop.setVisibility(View.VISIBLE);
                holder.tvEmp.setVisibility(View.GONE);
                holder.tvAnalysis.setVisibility(View.GONE);
                holder.tvUpdate.setVisibility(View.GONE);
            }
            if (shopModel.getApplyStatus() == 327) {
                holder.tvGoods.setVisibility(View.VISIBLE);
                holder.tvShop.setVisibility(View.VISIBLE);
                holder.tvEmp.setVisibility(View.VISIBLE);
                holder.tvAnalysis.setVisibility(View.VISIBLE);
                holder.tvUpdate.setVisibility(View.GONE);
            }
            if (shopModel.getApplyStatus() == 328) {
                holder.tvGoods.setVisibility(View.GONE);
                holder.tvShop.setVisibility(View.VISIBLE);
                holder.tvEmp.setVisibility(View.GONE);
                holder.tvAnalysis.setVisibility(View.GONE);
                holder.tvUpdate.setVisibility(View.VISIBLE);
            }

            // Goods, staff and analysis taps check for status 327 again and show a toast instead
            // of navigating for any other status.
            holder.tvGoods.setOnClickListener(view -> {
                if (shopModel.getApplyStatus() != 327) {
                    Toast.makeText(context, "申请未通过", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(context, MyGoodsListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("MyGoodsListActivity.SHOP_MODEL", shopModel);
                intent.putExtras(bundle);
                startActivity(intent);
            });

            holder.tvShop.setOnClickListener(view -> {
                Intent intent = new Intent(context, ShopManager2Activity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("ShopManagerActivity.SHOP", shopModel);
                intent.putExtras(bundle);
                startActivity(intent);
            });

            // Runs after the status block, so the staff entry ends up hidden for every status,
            // including 327.
            holder.tvEmp.setVisibility(View.GONE);
            holder.tvEmp.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    if (shopModel.getApplyStatus() != 327) {
                        Toast.makeText(context, "申请未通过", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent intent = new Intent(context, EmpActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("EmpActivity.SHOP", shopModel);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            holder.tvAnalysis.setOnClickListener(view -> {
                if (shopModel.getApplyStatus() != 327) {
                    Toast.makeText(context, "申请未通过", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(context, MyGoodsAnalysisActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("MyGoodsAnalysisActivity_SHOP", shopModel);
                intent.putExtras(bundle);
                startActivity(intent);
            });

            holder.tvUpdate.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    Intent intent = new Intent(context, ShopApplyEditActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ShopApplyEditActivity.SHOP", shopModel);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            // 显示申请状态说明
            DictItem dictItem = DictItemManager.getInstance().queryById(shopModel.getApplyStatus());
            // The status label shows the dictionary description for the status id, except for 327;
            // a status with no dictionary entry also hides the label.
            if (dictItem != null) {

                if (shopModel.getApplyStatus() == 327) {
                    holder.tvStatus.setVisibility(View.GONE);
                } else {
                    holder.tvStatus.setVisibility(View.VISIBLE);
                    holder.tvStatus.setText(dictItem.getDescription());
                }

            } else {
                holder.tvStatus.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Rebinds one row in place by running getView on its on-screen child; rows outside the
         * visible range return early because they get bound when scrolled in. Example: with first
         * visible position 5, position 7 is child 2.
         */
        private void notifyItemDataSetChanged(int position) {

            int index = position;
            int firstIndex = listView.getFirstVisiblePosition();
            int lastIndex = listView.getLastVisiblePosition();

            if (index < firstIndex || index > lastIndex) {
                return;
            }

            View convertView = listView.getChildAt(index - firstIndex);
            getView(index, convertView, listView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate, so events stop reaching this activity once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because it changes the list and views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShopEvent(ShopEvent event) {
        // Status 2 replaces each entry whose id matches the event's shop, status 1 inserts the
        // shop at the top, and any other status is ignored.
        if (event == null) return;

        if (event.getStatus() == 2) { // 编辑店铺
            for (int i = 0; i < shopList.size(); i++) {
                if (shopList.get(i).getId() == event.getShop().getId()) {
                    shopList.set(i, event.getShop());
                }
            }
            adapter.notifyDataSetChanged();

        } else if (event.getStatus() == 1) { // 新增店铺
            // When the first shop is added to an empty list, the empty view is hidden and the list
            // is shown.
            if (shopList.size() == 0) {
                listView.setVisibility(View.VISIBLE);
                viewEmpty.setVisibility(View.GONE);
            }
            shopList.add(0, event.getShop());
            adapter.notifyDataSetChanged();
        }
    }
}
