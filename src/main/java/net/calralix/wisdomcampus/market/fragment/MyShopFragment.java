/*
 * Shows the logged-in user's shops in a pull-to-refresh list and opens the screen matching the
 * action tapped on each row. Views are bound in onCreateView, but the adapter, refresh handler and
 * click listeners are only wired when the lazy-load hook loadData runs, which also schedules the
 * first automatic refresh. Each refresh calls initShop, which sends a signed GET request and
 * replaces the shared shopList with the parsed result. ShopEvent messages from the event bus then
 * patch that same list in place. The inner adapter reads the very list object the fragment
 * mutates, so changes need only a notify call.
 */
package net.calralix.wisdomcampus.market.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.fragments.BaseLazyLoadFragment;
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

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the shops owned by the logged-in user.
 * Activities that contain this fragment must implement the
 * {@link MyShopFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link MyShopFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyShopFragment extends BaseLazyLoadFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Appended after the timestamp and access token when building the MD5 request signature in
     * initShop.
     */
    private static final String MD5_SECRET = "<sign-salt>";

    private String mParam1;
    private String mParam2;
    private RelativeLayout emptyView;
    private OnFragmentInteractionListener mListener;
    private PtrClassicFrameLayout refreshViewFrame;
    private ListView listView;
    private User host;
    private Context context;
    private ListViewAdapter adapter;
    /**
     * This list instance is handed to ListViewAdapter, which keeps the same reference. The
     * fragment therefore updates rows by mutating this list and calling a notify method, rather
     * than by giving the adapter a new list.
     */
    private List<ShopModel> shopList = new ArrayList<>();

    public MyShopFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MyShopFragment.
     */
    public static MyShopFragment newInstance(String param1, String param2) {
        MyShopFragment fragment = new MyShopFragment();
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
        // The activity is captured here, before any views exist, and is used later for the
        // adapter, intents and toasts.
        context = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The isRegistered check keeps registration to once, because onCreateView can run again
        // for the same fragment while onDestroy unregisters only once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        View view = inflater.inflate(R.layout.fragment_my_shop, container, false);
        initViews(view);
        initParams();
        return view;
    }

    private void initViews(View view) {
        refreshViewFrame = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_view_frame);
        listView = (ListView) view.findViewById(R.id.list_view);
        emptyView = (RelativeLayout) view.findViewById(R.id.view_empty);
    }

    private void initParams() {
        // initShop reads the service id from this user without a null check, so a user must be
        // logged in before the first refresh fires.
        host = LoginCheck.getLoginedUser();
    }

    /**
     * Called only from loadData, after onCreateView has bound listView, refreshViewFrame and
     * emptyView, so those fields are non-null here.
     */
    private void initEvents() {
        adapter = new ListViewAdapter(context,shopList);
        listView.setAdapter(adapter);
        // The 150 ms delay lets the frame finish layout before autoRefresh runs. autoRefresh in
        // turn calls onRefreshBegin and so performs the first load.
        refreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshViewFrame.autoRefresh();
            }
        }, 150);
        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                initShop();
            }
        });
        // The list is loaded in one request, so only pull-down refresh is offered.
        refreshViewFrame.setLoadMoreEnable(false);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ShopApplyActivity.class));
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ShopManager2Activity.class);
                Bundle bundle = new Bundle();
                // The position indexes shopList directly, which holds because the adapter is
                // backed by the same list and has no header views.
                bundle.putSerializable("ShopManagerActivity.SHOP", shopList.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the search URL by putting the user's service id into the possessorId filter, with
     * results ordered by addTime ascending. Authentication travels in the query parameters sign,
     * accessToken and timestamp. The callback parses the body into ShopModel objects off the main
     * thread and then updates the UI in onResponse or onError.
     */
    private void initShop() {
        String searchUrl = "http://203.0.113.10/zhxyomsserver/core/Shop/"
                + "list/SelfDefinedSearch/{\"and_=_possessorId\":\"PARAM1\"}/orderBy/{\"addTime\":\"asc\"}";
        searchUrl = searchUrl.replace("PARAM1", host.getServiceId());
        // Milliseconds since the epoch as a decimal string, for example "1700000000000". The same
        // string is both signed and sent, so the two must stay identical.
        String timestamp = "" + new Date().getTime();
        String accessToken = SessionManager.getInstance().getAccessToken();
        // request signature: md5 of timestamp + access token + salt
        String codeStr = timestamp + accessToken + MD5_SECRET;
        String sign = Md5Code.createMd5Code(codeStr);
        String p = PasswordEncryptor.encrypt(accessToken);
        // Every '%' in the encrypted token is replaced with '-' before the token is sent as a
        // query parameter.
        String encryptAccessToken = p.replaceAll("%","-");
        Logger.i("查询当前登录用户所有店铺 url：" + searchUrl);
        OkHttpUtils.get()
                .url(searchUrl)
                .addParams("sign", sign)
                .addParams("accessToken", encryptAccessToken)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback<List<ShopModel>>() {
                    @Override
                    public List<ShopModel> parseNetworkResponse(Response response, int id) throws Exception {
                        Gson gson = new Gson();
                        // The body is trimmed before the emptiness test, so a whitespace-only
                        // response counts as empty and returns null.
                        String string = response.body().string().trim();
                        Logger.i(string);
                        if (!StringUtils.isNullOrEmpty(string)) {
                            List<ShopModel> shops = gson.fromJson(string, new TypeToken<List<ShopModel>>() {
                            }.getType());
                            return shops;
                        }
                        // A null result is handled in onResponse like an empty list, which clears
                        // the rows and shows the empty view.
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The refresh is completed first so the pull-down indicator stops even
                        // when the request fails.
                        refreshViewFrame.refreshComplete();
                        e.printStackTrace();
                        Toast.makeText(context, "刷新失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(List<ShopModel> response, int id) {
                        // Null and empty responses both clear the existing rows, so shops removed
                        // on the server also disappear locally.
                        if (response == null || response.size() <= 0) {
                            shopList.clear();
                            adapter.notifyDataSetChanged();
                            emptyView.setVisibility(View.VISIBLE);
                            refreshViewFrame.refreshComplete();
                            return;
                        }
                        // The list is cleared and refilled, never reassigned, so the adapter keeps
                        // seeing the new data.
                        emptyView.setVisibility(View.GONE);
                        if (shopList != null) {
                            shopList.clear();
                        } else {
                            shopList = new ArrayList<>();
                        }
                        shopList.addAll(response);
                        adapter.notifyDataSetChanged();
                        refreshViewFrame.refreshComplete();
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
        // The listener is taken from the host activity, and a host that does not implement the
        // interface fails immediately with a RuntimeException.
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
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreateView and stops ShopEvent delivery once the
        // fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void loadData() {
        // isLoaded is set before the events are wired, and onShopEvent ignores events until this
        // flag is true because the adapter is still null before then.
        isLoaded = true;
        initEvents();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShopEvent(ShopEvent event) {
        // Returning early before loadData prevents adapter calls on a null adapter.
        if (event == null || !isLoaded) {
            return;
        }
        int type = event.getStatus();
        // Status 2 replaces each shop with a matching id at its own index and rebinds only that
        // row. Status 1 appends the shop to the list, and any other status is ignored.
        if (type == 2) {
            for (int i = 0; i < shopList.size(); i++) {
                // The loop does not stop at the first match, so every entry with that id is
                // replaced.
                if (shopList.get(i).getId() == event.getShop().getId()) {
                    shopList.remove(i);
                    shopList.add(i, event.getShop());
                    adapter.notifyItemDataSetChanged(i);
                }
            }
        } else if (event.getStatus() == 1) {
            // If the list was empty, the empty view was showing, so it is hidden before the first
            // row is added.
            if (shopList.size() == 0) {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
            shopList.add(event.getShop());
            adapter.notifyDataSetChanged();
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

    /**
     * Adapter over the fragment's shopList. Each row shows the logo, name and labels, and the
     * action buttons that appear depend on the shop's applyStatus.
     */
    class ListViewAdapter extends BaseAdapter {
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
            // Row ids are plain positions, so they are not stable across list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled row views keep their ViewHolder in the tag, so findViewById runs once per
            // inflated row.
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_my_market_shop, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // This is final so that the click listeners set below capture this row's shop. The
            // listeners are reassigned on every bind, so a recycled view never acts on a previous
            // shop.
            final ShopModel shopModel = shops.get(position);
            Glide.with(context)
                    .load(shopModel.getLogo())
                    .transform(new GlideCircleTransform(context))
                    .into(holder.ivLogo);
            holder.tvSignature.setText(shopModel.getLabels());
            holder.tvName.setText(shopModel.getName());
            // Statuses 326, 327 and 328 each set all five action views explicitly. Only 327 shows
            // goods, employees and analysis, and only 328 shows the update action.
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
            // The goods, employee and analysis handlers all repeat the status-327 check and show a
            // toast instead of navigating for any other status.
            holder.tvGoods.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shopModel.getApplyStatus() != 327) {
                        Toast.makeText(context, "申请未通过", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(context, MyGoodsListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MyGoodsListActivity.SHOP_MODEL", shopModel);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            holder.tvShop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShopManager2Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ShopManagerActivity.SHOP", shopModel);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            holder.tvEmp.setVisibility(View.GONE);
            holder.tvEmp.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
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
            holder.tvAnalysis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shopModel.getApplyStatus() != 327) {
                        Toast.makeText(context, "申请未通过", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(context, MyGoodsAnalysisActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MyGoodsAnalysisActivity_SHOP", shopModel);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            holder.tvUpdate.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {

                    Intent intent = new Intent(context, ShopApplyEditActivity.class);
                    Bundle extra = new Bundle();
                    extra.putSerializable("ShopApplyEditActivity.SHOP",shopModel);
                    intent.putExtras(extra);
                    startActivity(intent);
                }
            });

            // The status label is looked up in the local dictionary by applyStatus. It is hidden
            // for status 327 or when no dictionary entry exists, and otherwise shows the entry's
            // description.
            DictItem dictItem = DictItemManager.getInstance().queryById(shopModel.getApplyStatus());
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
            return view;
        }

        // Rebinds a single row if it is currently visible
        private void notifyItemDataSetChanged(int position) {
            // Visible positions map to child indices by subtracting the first visible position.
            // For example, with rows 5 to 9 on screen, position 7 is child 2. Calling getView with
            // that child reuses its holder and rebinds the row in place, while a position off
            // screen is skipped because it binds when it next scrolls into view.
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int lastVisiblePosition = listView.getLastVisiblePosition();
            if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
                getView(position, listView.getChildAt(position - firstVisiblePosition), listView);
            }
        }

        /**
         * Caches the row's child views, looked up once when the row is inflated.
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
                this.ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
                this.tvName = (TextView) view.findViewById(R.id.tv_name);
                this.tvSignature = (TextView) view.findViewById(R.id.tv_signature);
                this.tvGoods = (TextView) view.findViewById(R.id.tv_goods);
                this.tvShop = (TextView) view.findViewById(R.id.tv_shop);
                this.tvEmp = (TextView) view.findViewById(R.id.tv_emp);
                this.tvAnalysis = (TextView) view.findViewById(R.id.tv_analysis);
                this.tvUpdate = (TextView) view.findViewById(R.id.tv_update);
                this.tvStatus = (TextView) view.findViewById(R.id.tv_status);
                this.btnGoods = (Button) view.findViewById(R.id.btn_goods);
                this.btnShop = (Button) view.findViewById(R.id.btn_shop);
                this.btnAnalysis = (Button) view.findViewById(R.id.btn_analysis);
            }
        }
    }
}
