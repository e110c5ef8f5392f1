/*
 * Shows the logged-in user's shop-membership records, fetched from the server, and lets the user
 * open a shop's manager screen or answer a pending entry with agree or refuse. onCreate calls
 * initViews, initParams and initEvents in that order, and initEvents needs the views, context and
 * host set by the first two. The users list is shared by the activity and ShopAdapter: the list
 * request replaces its contents, and clickBtn removes or updates single rows. Row buttons call
 * back through ItemBtnClickListener into clickBtn, which sends the chosen status and updates the
 * row when the server reports success.
 */
package net.calralix.wisdomcampus.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.model.market.v2.ShopUser;
import net.calralix.wisdomcampus.utils.GlideCircleTransform;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

//我的店铺

public class EmperActivity extends BaseActivity {
    private Context context;
    private CustomTitlebar customTitleBar;
    private User host;
    private ListView listView;
    private ShopAdapter adapter;

    /**
     * The adapter is given this same list instance, so clear/addAll and remove on it change what
     * the adapter shows before notifyDataSetChanged is called.
     */
    private List<ShopUser> users = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emper);
        // The order matters: initEvents uses listView and customTitleBar from initViews and
        // context and host from initParams, so calling it earlier would dereference nulls.
        initViews();//初始化ui界面
        initParams();//初始化参数
        initEvents();//初始化方法
    }

    //初始化ui界面
    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        listView = (ListView) findViewById(R.id.list_view);
    }

    /**
     * Shown as a loading indicator by clickBtn and dismissed in both of that request's callbacks.
     */
    private PromptDialog promptDialog;

    //初始化参数
    private void initParams() {
        context = this;
        host = LoginCheck.getLoginedUser();
        promptDialog = new PromptDialog(this);
    }

    //初始化方法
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
        adapter = new ShopAdapter(context, users);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's ShopModel is given apply status 326 before it is handed to
                // ShopManagerActivity, and the object is changed in place inside the users list.
                ShopModel shopModel = users.get(position).getShopId();
                shopModel.setApplyStatus(326);
                Intent intent = new Intent(context, ShopManagerActivity.class);
                Bundle bu = new Bundle();
                bu.putSerializable("ShopManagerActivity.SHOP", shopModel);
                intent.putExtras(bu);
                startActivity(intent);
            }
        });
        // Both buttons run the same request and differ only in the status sent: agree sends 342
        // and refuse sends 343.
        adapter.setListener(new ItemBtnClickListener() {
            @Override
            public void clickAgree(View view, int position, View otherView) {
                clickBtn(view, position, otherView, 342);
            }

            @Override
            public void clickRefuse(View view, int position, View otherView) {
                clickBtn(view, position, otherView, 343);
            }
        });


        // The query JSON is placed in the URL path: it keeps rows whose userId.id equals PARAM1
        // and whose applyStatus is in "341-342", and sorts them by applyStatus in ascending order.
        String url = "http://203.0.113.10/zhxyomsserver/core/ShopUser/list/SelfDefinedSearch/"
                + "{\"and_=_userId.id\":\"PARAM1\",\"and_in_applyStatus\":\"341-342\"}"
                + "/orderBy/{\"applyStatus\":\"asc\"}";

        url = url.replace("PARAM1", host.getServiceId());


        // The signature is the MD5 of the millisecond timestamp, the raw access token and a fixed
        // salt. It must be computed before accessToken is replaced by its encrypted form with '%'
        // turned into '-'.
        String timestamp = new Date().getTime() + "";
        String accessToken = SessionManager.getInstance().getAccessToken();
        String sign = Md5Code.createMd5Code(timestamp + accessToken + "YOUR_SIGN_SALT");
        accessToken = PasswordEncryptor.encrypt(accessToken).replaceAll("%", "-");
        Logger.i("查询我的店铺:" + url
                + "&sign=" + sign
                + "&timestamp=" + timestamp);
        OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                try {
                    // An empty body or an empty JSON array makes this method return null rather
                    // than an empty list.
                    String ret = response.body().string().trim();
                    if (!StringUtils.isNullOrEmpty(ret)) {
                        Gson gson = new Gson();
                        // The TypeToken keeps the generic element type so Gson builds ShopUser
                        // objects instead of generic maps.
                        List<ShopUser> reg = gson.fromJson(ret, new TypeToken<List<ShopUser>>() {
                        }.getType());
                        if (reg != null && reg.size() > 0) {
                            return reg;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // The exception is rethrown after logging so the request fails and onError
                    // shows the network toast.
                    throw e;
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object response, int id) {
                // A null result, from an empty body or empty array, leaves the current rows as
                // they are instead of clearing them.
                List<ShopUser> reps = (List<ShopUser>) response;
                if (reps != null && reps.size() > 0) {
                    users.clear();
                    users.addAll(reps);
                    adapter.onDataChanged(users);
                }
            }
        });


    }


    public void clickBtn(final View view, final int position, final View otherView, final int status) {
        promptDialog.showLoading("修改中...");
        String timestamp = new Date().getTime() + "";
        String accessToken = SessionManager.getInstance().getAccessToken();
        accessToken = PasswordEncryptor.encrypt(accessToken).replaceAll("%", "-");
        // Here the token is encrypted first, so the signature reads the raw token from
        // SessionManager again. It is still signed over the unencrypted token, as in initEvents.
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");

        //拼接
        String param = "{\"shopId\":{\"id\":" + users.get(position).getShopId().getId() + "}, \"userId\":{\"id\":\"" + host.getServiceId() + "\"}, \"applyStatus\":" + status + "}";

        // The payload is encoded the same way as the token: encrypted, then every '%' replaced
        // with '-'.
        String params = PasswordEncryptor.encrypt(param).replaceAll("%", "-");
        Logger.i("添加店员:http://203.0.113.10/zhxyomsserver/zhxyoms/carriage/shopUserInvite/yesOrno" + "&sign=" + sign + "&timestamp=" + timestamp + "&params=" + params);
        OkHttpUtils.get().url("http://203.0.113.10/zhxyomsserver/zhxyoms/carriage/shopUserInvite/yesOrno")
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("accessToken", accessToken)
                .addParams("params", params)
                .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String ret = response.body().string().trim();
                Logger.json(ret);
                if (!StringUtils.isNullOrEmpty(ret)) {
                    Gson gson = new Gson();
                    ReturnModel reps = gson.fromJson(ret, new TypeToken<ReturnModel>() {
                    }.getType());
                    return reps;
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                promptDialog.dismissImmediately();
                Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object response, int id) {
                promptDialog.dismissImmediately();
                ReturnModel reps = (ReturnModel) response;
                // On success both buttons are hidden at once. Status 343 drops the row, while 342
                // is stored on the row, so later getView calls keep the buttons hidden because
                // only 341 shows them.
                if (reps != null && reps.success) {
                    view.setVisibility(View.GONE);
                    otherView.setVisibility(View.GONE);
                    if (status == 343) {
                        //删除
                        users.remove(position);
                    } else {
                        users.get(position).setApplyStatus(status);
                    }
                    adapter.notifyDataSetChanged();
                }
                // The server message is shown whether or not the change succeeded, as long as a
                // body was parsed.
                if (reps != null) {
                    Toast.makeText(context, reps.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Binds each ShopUser to a row with the shop logo, the shop name and agree/refuse buttons, and
     * forwards button clicks with the row position to the listener.
     */
    class ShopAdapter extends BaseAdapter {
        private ItemBtnClickListener listener;

        public void setListener(ItemBtnClickListener listener) {
            this.listener = listener;
        }

        private Context context;
        private List<ShopUser> datas;

        public ShopAdapter(Context context, List<ShopUser> datas) {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled through a ViewHolder stored in the view's tag, so every bind must
            // reset visibility and listeners.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_emper, null, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ShopUser shopUser = datas.get(position);

            Glide.with(context)
                    .load(shopUser.getShopId().getLogo())
                    .transform(new GlideCircleTransform(context))//圆形
                    .placeholder(R.mipmap.loading)
                    .error(R.mipmap.loading)
                    .into(holder.ivAvatar);
            holder.tvName.setText(shopUser.getShopId().getName());
            // Only status 341 shows the agree/refuse pair. Every other status sets them to GONE,
            // which also clears the VISIBLE state left on a recycled row.
            if (shopUser.getApplyStatus() == 341) {
                holder.tvAgree.setVisibility(View.VISIBLE);
                holder.tvRefuse.setVisibility(View.VISIBLE);
            } else {
                holder.tvAgree.setVisibility(View.GONE);
                holder.tvRefuse.setVisibility(View.GONE);
            }
            // Listeners are replaced on every bind so a recycled row reports its current position,
            // and the holder is copied to a final local for the anonymous classes.
            final ViewHolder finalHolder = holder;
            holder.tvAgree.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    if (listener != null) {
                        // The opposite button is passed as otherView so clickBtn can hide both
                        // buttons after success.
                        listener.clickAgree(view, position, finalHolder.tvRefuse);
                    }
                }
            });
            holder.tvRefuse.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    if (listener != null) {
                        listener.clickRefuse(view, position, finalHolder.tvAgree);
                    }
                }
            });

            return convertView;
        }

        /**
         * The activity passes its own users list here, so this mostly triggers a refresh of the
         * same data.
         */
        public void onDataChanged(List<ShopUser> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        class ViewHolder {
            private ImageView ivAvatar;
            private TextView tvName;
            private TextView tvAgree;
            private TextView tvRefuse;

            public ViewHolder(View view) {
                ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
                tvName = (TextView) view.findViewById(R.id.tv_name);
                tvAgree = (TextView) view.findViewById(R.id.tv_agree);
                tvRefuse = (TextView) view.findViewById(R.id.tv_refuse);
            }
        }
    }

    /**
     * Implemented by the activity, where both methods call clickBtn with different status codes.
     */
    public interface ItemBtnClickListener {
        void clickAgree(View view, int position, View otherView);

        void clickRefuse(View view, int position, View otherView);
    }
}
