/*
 * Lists the staff of the shop passed in the SHOP extra and loads them from the server. A tapped
 * row opens EmpDetailActivity, and the title bar's right action opens EmpAddActivity. The emps
 * list is shared with EmpAdapter and refilled by each load; after every change the adapter is
 * told, and either the list or the empty text is shown. Two event buses keep the list current: an
 * EmpEvent of type 1 on the JPush-bundled bus reloads it from the server, and a delete
 * ShopUserEvent on the greenrobot bus removes the user locally without a request.
 */
package net.calralix.wisdomcampus.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import net.calralix.wisdomcampus.common.ConstantMarket;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.market.adapter.EmpAdapter;
import net.calralix.wisdomcampus.model.event.EmpEvent;
import net.calralix.wisdomcampus.model.event.ShopUserEvent;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.model.market.v2.ShopUser;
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
 * 店铺的员工（小骑手）
 */
public class EmpActivity extends BaseActivity {
    /**
     * Extra key for the ShopModel whose staff are listed; the shop must be present before the
     * first load.
     */
    public final static String SHOP = "EmpActivity.SHOP";

    private Context context;
    private CustomTitlebar customTitleBar;
    private ListView listView;
    private TextView tvEmpty;
    private EmpAdapter adapter;

    private ShopModel shop;
    /**
     * Cleared and refilled in place, never reassigned; the item click handler reads from it by
     * position.
     */
    private List<ShopUser> emps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with two buses: the greenrobot one delivers the @Subscribe method, and the
        // JPush-bundled one is left to deliver the unannotated onEventMainThread. Both are
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        cn.jpush.im.android.eventbus.EventBus.getDefault().register(this);
        setContentView(R.layout.activity_emp);
        // Order matters: initEvents uses the views and the shop set by the first two calls, and it
        // starts the first load.
        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        listView = (ListView) findViewById(R.id.list_view);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
    }

    private void initParams() {
        context = this;
        shop = (ShopModel) getIntent().getSerializableExtra(SHOP);
    }

    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    case R.id.tv_right:
                        // Opens the add screen for the same shop; the reload after an add arrives
                        // through onEventMainThread.
                        Intent intent = new Intent(context, EmpAddActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(EmpAddActivity.SHOP, shop);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                }
            }
        });

        adapter = new EmpAdapter(context, emps, listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, EmpDetailActivity.class);
                Bundle bundle = new Bundle();
                // Passes the tapped user and the shop to the detail screen.
                bundle.putSerializable(EmpDetailActivity.USER, emps.get(position));
                bundle.putSerializable(EmpDetailActivity.SHOP, shop);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        loadEmps();
    }

    /**
     * 查询本店的员工（已邀请、已加入）
     */
    private void loadEmps() {
        // The shop id fills the PARAM1 slot of the URL template.
        String url = ConstantMarket.SHOP_EMPS_LIST.replace("PARAM1", "" + shop.getId());
        String timestamp = "" + new Date().getTime();
        // The access token is sent encrypted, with every '%' in the result changed to '-'.
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        // The signature is the MD5 of the timestamp, the raw access token and a fixed salt, joined
        // in that order.
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        Logger.i("查询店铺员工:" + url + "&sign=" + sign + "&timestamp=" + timestamp);
        OkHttpUtils.get()
                .url(url)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("accessToken", accessToken)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // The body is parsed as a JSON array of ShopUser. A blank body yields
                        // null, which onResponse treats as no staff.
                        String json = response.body().string().trim();
                        Logger.json(json);
                        if (!StringUtils.isNullOrEmpty(json)) {
                            return new Gson().fromJson(json, new TypeToken<List<ShopUser>>() {
                            }.getType());
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure, the current list and views are left unchanged.
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        List<ShopUser> list = (List<ShopUser>) response;
                        // Clearing first makes a reload replace the previous result instead of
                        // appending to it.
                        emps.clear();
                        if (list != null) {
                            emps.addAll(list);
                        }
                        adapter.onDataChanged(emps);
                        showEmpty();
                    }
                });
    }

    private void showEmpty() {
        // Switches between the list and the empty text depending on whether any staff remain.
        if (emps.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        cn.jpush.im.android.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * 添加了员工（EmpAddActivity）
     */
    public void onEventMainThread(EmpEvent event) {
        // Only type 1 triggers a reload; a null event or any other type is ignored.
        if (event != null && event.getType() == 1) {
            loadEmps();
        }
    }

    /**
     * 删除了员工（EmpDetailActivity）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShopUserEvent(ShopUserEvent event) {
        if (event != null && event.getStatus() == ShopUserEvent.STATUS_DELETE && event.getUser() != null) {
            // Removes only the first entry whose id matches, then refreshes the list and empty
            // state without calling the server.
            for (int i = 0; i < emps.size(); i++) {
                if (emps.get(i).getId() == event.getUser().getId()) {
                    emps.remove(i);
                    break;
                }
            }
            adapter.onDataChanged(emps);
            showEmpty();
        }
    }
}
