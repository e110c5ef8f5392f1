/*
 * Shows the drawing accounts of one wallet as a list and lets the user pick one, make one the
 * default, delete a non-default one, or open the add screen. The wallet comes in as a Serializable
 * intent extra and must be read before initData, because the list URL is built from its id. Every
 * request is signed the same way: a millisecond timestamp, the access token encrypted with '%'
 * changed to '-', and an MD5 of timestamp plus raw token plus a fixed suffix. The server result,
 * the add events and the default and delete replies all change the shared accountModelList, which
 * the adapter shows. Selection is posted on EventBus, and new accounts arrive through an EventBus
 * subscriber.
 */
package net.calralix.wisdomcampus.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.event.WalletAccountEvent;
import net.calralix.wisdomcampus.model.wallet.Wallet;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;
import net.calralix.wisdomcampus.wallet.adapter.WalletAccountSettingsAdapter;
import net.calralix.wisdomcampus.wallet.model.WalletAccountModel;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WalletAccountSettingsActivity extends BaseActivity {

    /**
     * Key under which callers must put the Wallet extra; initParams reads it and initData uses its
     * id, so the extra is a precondition for opening this screen.
     */
    public static final String WALLET = "WalletAccountSettingsActivity.WALLET";

    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.tv_save)
    TextView tvSave;

    /**
     * Shows accountModelList; row positions passed to the click handlers are indexes into that
     * same list.
     */
    WalletAccountSettingsAdapter adapter;

    /**
     * Shared backing list: initData appends the server result, the add event inserts at index 0,
     * setDefault rewrites every row's default flag, and delete removes one row by index.
     */
    private List<WalletAccountModel> accountModelList = new ArrayList<>();

    private Context context;

    private Wallet wallet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays registered until onDestroy, so an account added on the add screen reaches this
        // instance even while it is in the background.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_wallet_account_settings);
        ButterKnife.bind(this);
        // initParams must run first because initEvents calls initData, which reads wallet.
        initParams();
        initEvents();
    }

    private void initParams() {
        context = this;
        wallet= (Wallet) getIntent().getSerializableExtra(WALLET);
    }

    private void initEvents() {

        //标题栏返回按钮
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

        // initData only starts the request; the adapter is assigned below and must exist before
        // the response callback calls setNewData on it.
        initData();

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        adapter = new WalletAccountSettingsAdapter(accountModelList);
        adapter.bindToRecyclerView(recyclerView);

        // Tapping a whole row selects that account: the event is built from 0, 4 and the tapped
        // model, and the screen closes at once.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                EventBus.getDefault().post(new WalletAccountEvent(0, 4, accountModelList.get(position)));
                WalletAccountSettingsActivity.this.finish();
            }
        });

        // Handles taps on the buttons inside a row; whole-row taps are already handled by the
        // adapter listener above, so onSimpleItemClick stays empty.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
                switch (view.getId()) {
                    case R.id.view_edit:
                        break;
                    case R.id.view_default:
                        // The account is already the default, so no request is sent.
                        if (accountModelList.get(position).getDefaultStatus() == 1) {
                            return;
                        }
                        setDefault(position);
                        break;
                   case R.id.view_delete:
                        // The default account cannot be deleted; the user gets a toast and no
                        // dialog opens.
                        if (accountModelList.get(position).getDefaultStatus() == 1) {
                            ToastUtils.makeToast(context, "默认账号无法删除");
                            return;
                        }
                        // Neither back nor an outside touch closes the dialog, so only the buttons
                        // do, and only the red positive button calls delete with the clicked
                        // position.
                        new CircleDialog.Builder(WalletAccountSettingsActivity.this)
                                .setWidth(0.7f)
                                .setText("删除后不可恢复，确定删除吗？")
                                .setPositive("删除", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        delete(position);
                                    }
                                })
                                .configPositive(new ConfigButton() {
                                    @Override
                                    public void onConfig(ButtonParams params) {
                                        params.textColor = Color.RED;
                                    }
                                })
                                .setNegative("取消", null)
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false).show();
                        break;
                }
            }
        });

        // Opens the add screen with the same wallet under that screen's own key; the new account
        // comes back later through onWalletAccountAddEvent, not as an activity result.
        tvSave.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, WalletAccountAddActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("WalletAccountAddActivity.WALLET", wallet);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Loads the wallet's accounts with a GET whose path holds a filter on walletId and
     * newest-first ordering by addTime. PARAM1 becomes the wallet id; for id 7 the path holds
     * {"and_=_walletId":7}.
     */
    private void initData() {

        /**
         * 拼装url,get请求
         */
        String url = "http://203.0.113.10/zhxyomsserver/core/WalletDrawingAccount/list/SelfDefinedSearch/{\"and_=_walletId\":PARAM1}/orderBy/{\"addTime\":\"desc\"}"
                .replace("PARAM1", wallet.getId()+"");
        String timestamp = new Date().getTime() + "";
        // The accessToken parameter carries the encrypted token with '%' turned into '-', while
        // the sign on the next line hashes the raw token.
        String token = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        Logger.i("加载账号list url:" + url + "?timestamp=" + timestamp);

        OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("accessToken", token)
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback<List<WalletAccountModel>>() {
                    @Override
                    public List<WalletAccountModel> parseNetworkResponse(Response response, int id) throws Exception {
                        // Parses the whole body as a JSON array of accounts; an empty body gives
                        // null, which onResponse ignores.
                        String json = response.body().string().trim();
                        Logger.json(json);
                        if (!StringUtils.isNullOrEmpty(json)) {
                            return new Gson().fromJson(json, new TypeToken<List<WalletAccountModel>>() {
                            }.getType());
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        ToastUtils.makeToast(context, "加载账号失败，请稍后重试");
                    }

                    @Override
                    public void onResponse(List<WalletAccountModel> response, int id) {
                        // A null or empty result leaves the list as it is; otherwise rows are
                        // appended and the adapter is handed the same list object.
                        if (response != null && response.size() > 0) {
                            accountModelList.addAll(response);
                            adapter.setNewData(accountModelList);
                        }
                    }

                });
    }


    /**
     * Only type 3 with status 0 counts as a newly added account. It goes in at index 0 to keep the
     * server's newest-first order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWalletAccountAddEvent(final WalletAccountEvent event) {
        if (event != null && event.getType() == 3 && event.getStatus() == 0) {
            accountModelList.add(0, event.getAccount());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 设置默认账号
     *
     * @param pos
     */
    private void setDefault(final int pos) {
        // pos is the row position at click time; the success callback reuses it to choose which
        // row becomes the default.
        final WalletAccountModel account = accountModelList.get(pos);
        String timestamp = new Date().getTime() + "";
        String token = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        Map<String, Object> params = new HashMap<>();
        params.put("id", account.getId());

        // The body is the JSON {"id": <account id>}, encrypted and with '%' changed to '-', then
        // sent as the params form field next to sign, accessToken and timestamp.
        String param = PasswordEncryptor.encrypt(new Gson().toJson(params)).replaceAll("%", "-");
        Logger.i("设置默认账号url：http://203.0.113.10/zhxyomsserver/zhxyoms/wallet/drawingAccount/default <====> params:" + param);
        OkHttpUtils.post()
                .url("http://203.0.113.10/zhxyomsserver/zhxyoms/wallet/drawingAccount/default")
                .addParams("sign", sign)
                .addParams("accessToken", token)
                .addParams("timestamp", timestamp)
                .addParams("params", param)
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback<ReturnModel>() {
                    @Override
                    public ReturnModel parseNetworkResponse(Response response, int id) throws Exception {
                        String json = response.body().string().trim();
                        Logger.json(json);
                        if (!StringUtils.isNullOrEmpty(json)) {
                            return new Gson().fromJson(json, ReturnModel.class);
                        }

                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        ToastUtils.makeToast(context, "设置失败，请稍后重试");
                    }

                    @Override
                    public void onResponse(ReturnModel response, int id) {
                        // On status 200, only row pos gets defaultStatus 1 and every other row
                        // gets 0, so the local list keeps a single default. A non-200 reply shows
                        // the server message; a null reply shows nothing.
                        if (response != null && response.getStatus() == 200) {
                            for (int i = 0; i < accountModelList.size(); i++) {
                                if (i == pos) {
                                    accountModelList.get(i).setDefaultStatus(1);
                                } else {
                                    accountModelList.get(i).setDefaultStatus(0);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else if (response != null) {
                            ToastUtils.makeToast(context, response.getMsg());
                        }
                    }

                });

    }

    /**
     * Same signing and encrypted {"id": ...} body as setDefault, sent to the delete endpoint;
     * called only after the confirmation dialog's positive button.
     */
    private void delete(final int pos) {
        final WalletAccountModel account = accountModelList.get(pos);
        String timestamp = new Date().getTime() + "";
        String token = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        Map<String, Object> params = new HashMap<>();
        params.put("id", account.getId());

        String param = PasswordEncryptor.encrypt(new Gson().toJson(params)).replaceAll("%", "-");
        Logger.i("删除账号url：http://203.0.113.10/zhxyomsserver/zhxyoms/wallet/drawingAccount/delete <====> params:" + param);
        OkHttpUtils.post()
                .url("http://203.0.113.10/zhxyomsserver/zhxyoms/wallet/drawingAccount/delete")
                .addParams("sign", sign)
                .addParams("accessToken", token)
                .addParams("timestamp", timestamp)
                .addParams("params", param)
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback<ReturnModel>() {
                    @Override
                    public ReturnModel parseNetworkResponse(Response response, int id) throws Exception {
                        String json = response.body().string().trim();
                        Logger.json(json);
                        if (!StringUtils.isNullOrEmpty(json)) {
                            return new Gson().fromJson(json, ReturnModel.class);
                        }

                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        ToastUtils.makeToast(context, "删除失败，请稍后重试");
                    }

                    @Override
                    public void onResponse(ReturnModel response, int id) {
                        if (response != null && response.getStatus() == 200) {
                            // Removes by the index captured when the dialog was confirmed, then
                            // redraws the whole list.
                            accountModelList.remove(pos);
                            adapter.notifyDataSetChanged();
                        } else if (response != null) {
                            ToastUtils.makeToast(context, response.getMsg());
                        }
                    }

                });

    }


}
