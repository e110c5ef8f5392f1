/*
 * Runs a delivery rider's screen: it looks up the logged-in user's rider record, then either sends
 * the user to RiderApplyActivity through a dialog or shows the rider's status line and the list of
 * in-progress deliveries. The record sets currentStatus, carriageList and carriageUser. Network
 * callbacks, the popup menu and the EventBus handler all read and change these fields. Each
 * request is a GET carrying a timestamp, an MD5 sign and an encrypted access token, and most also
 * carry an encrypted JSON params value. The rider can toggle order taking, confirm a delivery as
 * finished, open a row's detail screen, or open a menu for completed orders and income.
 */
package net.calralix.wisdomcampus.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jiang.android.indicatordialog.IndicatorBuilder;
import com.jiang.android.indicatordialog.IndicatorDialog;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.course.BaseAdapter;
import net.calralix.wisdomcampus.course.BaseViewHolder;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.market.activity.EmpCompletedOrderActivity;
import net.calralix.wisdomcampus.market.activity.EmpIncomeActivity;
import net.calralix.wisdomcampus.market.activity.EmpSendingDetailActivity;
import net.calralix.wisdomcampus.market.activity.EmperActivity;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.EmpSendingOrderEvent;
import net.calralix.wisdomcampus.model.market.v2.CarriageUser;
import net.calralix.wisdomcampus.model.market.v2.CurrentCarriage;
import net.calralix.wisdomcampus.model.skill.OrderDetail;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps the rider record, the order list and the toggle state as fields, so that every
 * asynchronous callback and the inner adapter share a single copy of that state.
 */
public class RiderDeliveryActivity extends BaseActivity {

    /**
     * ButterKnife binds these views in onCreate. llList, tvStatus, tvChangeStatus and listView are
     * set visible in loadEmpStatus, and only when the rider record has apply status 339.
     */
    @BindView(R.id.custom_title_bar)    CustomTitlebar customTitleBar;
    @BindView(R.id.ll_list)         LinearLayout llList;
    @BindView(R.id.tv_status)           TextView tvStatus;
    @BindView(R.id.tv_change_status)    TextView tvChangeStatus;
    @BindView(R.id.list_view)           ListView listView;
    /**
     * Set to this activity in initParams. Callbacks and the inner adapter use it for toasts,
     * intents and resource colors.
     */
    Context context;
    /**
     * Loading overlay. Three of the four requests show it before sending, and every onError and
     * onResponse dismisses it, so a failing request does not leave it on screen.
     */
    PromptDialog promptDialog;
    /**
     * The user from LoginCheck. Its service id is the key sent with the rider lookup, the status
     * change and the order query.
     */
    private User user;

    /**
     * Rider record from loadEmpStatus. It stays null until a response with at least one record
     * arrives, and the menu in clickMore checks it before opening any screen.
     */
    CarriageUser carriageUser;

    /**
     * Backing list for OrderAdapter. The adapter holds this same reference, so removals and
     * refills made here are what it draws after onDataChanged.
     */
    private List<CurrentCarriage> carriageList = new ArrayList<>();
    private OrderAdapter adapter;

    /**
     * 0 means the rider is accepting orders (shown as idle) and 1 means stopped (shown as busy).
     * loadEmpStatus sets it from the server status, and each successful updateStatusToServer flips
     * it.
     */
    int currentStatus = 0;

    /**
     * Labels and icon resource ids for the popup menu, rebuilt in clickMore. Index i of one list
     * pairs with index i of the other.
     */
    private List<String> mNames= new ArrayList<>();
    private List<Integer> mICons = new ArrayList<>();
    /**
     * The popup from the latest clickMore call, kept so that the menu's item click can dismiss it.
     */
    IndicatorDialog dialog;

    /**
     * Registers with EventBus first so that EmpSendingOrderEvent posts reach
     * onEmpSendingOrderEvent while the activity lives; onDestroy undoes this. ButterKnife.bind
     * must follow setContentView, because it looks the views up in the inflated layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_rider_delivery);
        ButterKnife.bind(this);

        // initParams must come before initEvents, because the listeners and loadEmpStatus read
        // context, user and promptDialog.
        initParams();
        initEvents();
    }

    /**
     * Fills the shared fields. If no user is logged in, user holds whatever LoginCheck returns,
     * and the later getServiceId calls depend on it.
     */
    private void initParams() {
        context = this;
        user = LoginCheck.getLoginedUser();
        promptDialog = new PromptDialog(this);

    }

    /**
     * Wires the title bar, the status toggle, the order adapter and row taps. It then starts the
     * request chain with loadEmpStatus, whose approved-rider path calls loadOrders.
     */
    private void initEvents() {
        // The title bar reports both its icons through one callback. The left icon closes the
        // screen, and the right icon opens the popup menu anchored at the tapped view.
        customTitleBar.setAction(v -> {
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.iv_right:
                    clickMore(v);
                    break;
            }
        });

        // Each accepted tap sends the opposite of the current currentStatus to the server. The
        // local state only changes when that request succeeds.
        tvChangeStatus.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                updateStatusToServer();
            }
        });

        // The adapter is built over carriageList itself, not a copy, so edits to the field are
        // what it renders.
        adapter = new OrderAdapter(context, carriageList);
        listView.setAdapter(adapter);
        // Confirm on a row tells the server that delivery is finished. position is the row index
        // passed from getView; it reads the order key now and picks the row to remove once the
        // reply succeeds.
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onConfirmClick(View view, int position) {
                promptDialog.showLoading("完成中...");
                // Signing values: timestamp is the current time in milliseconds as text, and acc
                // is the encrypted access token with each percent sign turned into a hyphen. sign
                // is the MD5 of the timestamp, the raw token and a fixed salt string, joined in
                // that order. Every request in this class builds these three values the same way.
                String timestamp = "" + new Date().getTime();
                String acc = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");

                // The JSON body is built by string joining and carries only the order key, for
                // example {"orderkey":"<key>"}. It is then encrypted and gets the same
                // percent-to-hyphen swap as the token before being sent as params.
                String params = "{\"orderkey\":\"" + carriageList.get(position).getOrder().getOrderKey() + "\"}";
                String newParams = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
                Logger.i("小骑手确认完成:http://203.0.113.10/zhxyomsserver/zhxyoms/carriage/confirm/finish"
                        + "?sign=" + sign + "&timestamp=" + timestamp + "&params=" + newParams
                );

                // All values go as query parameters on a GET. Whatever parseNetworkResponse
                // returns is the object that onResponse receives.
                OkHttpUtils
                        .get()
                        .url("http://203.0.113.10/zhxyomsserver/zhxyoms/carriage/confirm/finish")
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("accessToken", acc)
                        .addParams("params", newParams)
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int i) throws Exception {
                                // A blank body returns null instead of attempting a parse, and
                                // onResponse treats null the same as a failed result.
                                String json = response.body().string().trim();
                                Logger.json(json);
                                if (!StringUtils.isNullOrEmpty(json)) {
                                    ReturnModel model = new Gson().fromJson(json, new TypeToken<ReturnModel>() {
                                    }.getType());
                                    return model;
                                } else {
                                    return null;
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int i) {
                                // A network failure only hides the overlay and shows a toast; the
                                // row stays in the list.
                                promptDialog.dismissImmediately();
                                Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object o, int i) {
                                promptDialog.dismissImmediately();

                                // Only a non-null model with success set removes the row. For
                                // example, confirming row 2 of 4 leaves 3 rows, and the former
                                // rows 3 and 4 become rows 2 and 3 when the adapter redraws.
                                ReturnModel model = (ReturnModel) o;
                                if(model != null && model.success){
                                    carriageList.remove(position);
                                    adapter.onDataChanged(carriageList);
                                }else{
                                    Toast.makeText(context,"完成失败，请稍后重试",Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
            }

            @Override
            public void onRefuseClick(View view, int position) {

            }
        });

        // Tapping a row opens EmpSendingDetailActivity with the CurrentCarriage as a Serializable
        // and the row index as a separate extra. onEmpSendingOrderEvent removes rows by an index
        // of the same kind.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(context, EmpSendingDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("EmpSendingDetailActivity.CARRIAGE", carriageList.get(position));
            intent.putExtras(bundle);
            intent.putExtra("EmpSendingDetailActivity.POSITION", position);
            startActivity(intent);
        });

        // Runs last, once every listener is in place, because its response reveals the views and
        // starts filling the list.
        loadEmpStatus();
    }

    /**
     * Asks the server to switch the rider between taking and not taking orders. currentStatus, the
     * button text and the status line change only after a successful reply.
     */
    private void updateStatusToServer() {
        // The code sent is the opposite of the current state. currentStatus 0 (accepting) sends
        // 334, which loadEmpStatus reads as stopped, and currentStatus 1 sends 332.
        int status = 0;
        if (currentStatus == 0)
            status = 334;
        else if (currentStatus == 1)
            status = 332;

        promptDialog.showLoading("修改中...");
        String timestamp = "" + new Date().getTime();
        String acc = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");

        // The body nests the user's service id under userId.id, for example
        // {"status":334,"userId":{"id":"<service id>"}} when currentStatus is 0.
        String p = "{\"status\":" + status + ",\"userId\":{\"id\":\"" + user.getServiceId() + "\"}}";
        String newParams = PasswordEncryptor.encrypt(p).replaceAll("%", "-");
        Logger.i("修改小骑手状态:http://203.0.113.10/zhxyomsserver/zhxyoms/carriage/update/carriageUserStatus"
                + "?sign=" + sign + "&timestamp=" + timestamp + "&params=" + newParams
        );

        OkHttpUtils
                .get()
                .url("http://203.0.113.10/zhxyomsserver/zhxyoms/carriage/update/carriageUserStatus")
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("accessToken", acc)
                .addParams("params", newParams)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        // A blank body yields null, which onResponse reports as a failed change.
                        String json = response.body().string().trim();
                        Logger.json(json);
                        if (!StringUtils.isNullOrEmpty(json)) {
                            ReturnModel model = new Gson().fromJson(json, new TypeToken<ReturnModel>() {
                            }.getType());
                            return model;
                        } else {
                            return null;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        promptDialog.dismissImmediately();
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object o, int i) {
                        promptDialog.dismissImmediately();

                        // On success the state flips: 0 becomes 1 and the button offers to start
                        // taking orders, while 1 becomes 0 and it offers to stop. A failure keeps
                        // currentStatus, so the next tap sends the same code again.
                        ReturnModel model = (ReturnModel) o;
                        if(model != null && model.success){
                            String currentStatusString = "";
                            if (currentStatus == 0){
                                currentStatus = 1; //忙碌状态
                                tvChangeStatus.setText("开始接单");
                                currentStatusString = "忙碌（停止接单）";
                            }else if (currentStatus == 1){
                                currentStatus = 0;
                                tvChangeStatus.setText("停止接单");
                                currentStatusString = "空闲（正在接单）";
                            }


                            // Rebuilds tvStatus as a small grey label followed by the larger state
                            // text, colored by changeColor, in the same form loadEmpStatus draws
                            // it.
                            TextParser parser = new TextParser();
                            parser.append("当前状态：", 12, context.getResources().getColor(R.color.font_color_light));
                            parser.append(currentStatusString, 16, changeColor(currentStatusString));
                            parser.parse(tvStatus);
                        }else{
                            Toast.makeText(context,"修改失败",Toast.LENGTH_SHORT).show();
                        }

                    }
                });

    }

    /**
     * Fetches the user's rider record and chooses the screen. No record, or apply status 338, 340
     * or 460, each shows a dialog that cannot be cancelled; status 339 shows the delivery views
     * and loads the orders.
     */
    private void loadEmpStatus() {
        promptDialog.showLoading("加载中...");
        // The search filter and the ordering are JSON inside the URL path, and PARAM1 is replaced
        // with the service id. Ordering by id descending puts the newest record first, and that
        // record is the one read below.
        String url = "http://203.0.113.10/zhxyomsserver/core/CarriageUser/list/SelfDefinedSearch/{\"and_=_userId.id\":\"PARAM1\"}/orderBy/{\"id\":\"desc\"}";
        url = url.replace("PARAM1", user.getServiceId());
        String timestamp = "" + new Date().getTime();
        String acc = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");


        Logger.i("查询是否是小骑手:" + url + "&sign=" + sign + "&timestamp=" + timestamp);

        // Unlike the other requests this one sends no params value, because the filter travels in
        // the path.
        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("accessToken", acc)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        String json = response.body().string().trim();
                        Logger.json(json);
                        if (!StringUtils.isNullOrEmpty(json)) {
                            // The body is parsed as a JSON array of CarriageUser; an empty body
                            // returns null.
                            List<CarriageUser> lists = new Gson().fromJson(json, new TypeToken<List<CarriageUser>>() {
                            }.getType());
                            return lists;
                        } else {
                            return null;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        promptDialog.dismissImmediately();
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object o, int i) {
                        // Both a null result and an empty list fall through to the dialog for
                        // users who are not riders.
                        List<CarriageUser> lists = (List<CarriageUser>) o;
                        if (lists != null && lists.size() > 0){ //该客户是骑手用户
                            CarriageUser currentUser = lists.get(0);
                            carriageUser = currentUser; //将当前骑手用户赋值给全局变量
                            // Only the four apply statuses checked here are handled. Any other
                            // value shows no dialog and changes no view; the overlay is still
                            // dismissed below.
                            if (currentUser.getApplyStatus() == 338) { //已申请，等待审核
                                // Back and outside taps cannot close this dialog, so the user must
                                // press its only button. That button opens RiderApplyActivity and
                                // finishes this screen.
                                new CircleDialog.Builder(RiderDeliveryActivity.this)
                                        .setWidth(0.7f)
                                        .setText("已经申请，等待审核！")
                                        .setPositive("查看", view -> {
                                            startActivity(new Intent(context, RiderApplyActivity.class));
                                            finish();
                                        })
                                        .configPositive(new ConfigButton() {
                                            @Override
                                            public void onConfig(ButtonParams params) {
                                                params.textColor = 0xFF42ABFE;
                                            }
                                        })
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .show();
                            } else if (currentUser.getApplyStatus() == 339) { //已经通过申请，可以接单
                                // Reveals the four views that hold the status line and the order
                                // list.
                                llList.setVisibility(View.VISIBLE);
                                tvStatus.setVisibility(View.VISIBLE);
                                tvChangeStatus.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.VISIBLE);

                                String currentStatusString = "";
                                // Server status 334 is shown as busy and not taking orders; every
                                // other value is shown as idle and taking orders.
                                if (currentUser.getStatus() == 334)
                                    currentStatusString = "忙碌（停止接单）"; //334：停止接单，其他：接单
                                else
                                    currentStatusString = "空闲（正在接单）";

                                TextParser parser = new TextParser();
                                parser.append("当前状态：", 12, context.getResources().getColor(R.color.font_color_light));
                                parser.append(currentStatusString, 16, changeColor(currentStatusString));
                                parser.parse(tvStatus);

                                // Only approved riders load orders, so carriageList stays empty in
                                // every other case.
                                loadOrders(); //加载当前正在接的单

                                customTitleBar.setTilte("我的派送");

                                // currentStatus is derived from the label chosen above, so server
                                // status 334 gives 1 and any other value gives 0. The button text
                                // names the action that the next tap will take.
                                if (currentStatusString.contains("空闲")){
                                    currentStatus = 0;
                                    tvChangeStatus.setText("停止接单");
                                }else if (currentStatusString.contains("忙碌")){
                                    currentStatus = 1; //忙碌状态
                                    tvChangeStatus.setText("开始接单");
                                }
                            } else if (currentUser.getApplyStatus() == 340) { //审核拒绝，请重新申请
                                // Rejected application: same layout as the pending dialog, but the
                                // button leads to a fresh application.
                                new CircleDialog.Builder(RiderDeliveryActivity.this)
                                        .setWidth(0.7f)
                                        .setText("审核未通过，请重新申请！")
                                        .setPositive("去申请", view -> {
                                            startActivity(new Intent(context, RiderApplyActivity.class));
                                            finish();
                                        })
                                        .configPositive(new ConfigButton() {
                                            @Override
                                            public void onConfig(ButtonParams params) {
                                                params.textColor = 0xFF42ABFE;
                                            }
                                        })
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .show();
                            } else if (currentUser.getApplyStatus() == 460) { //已离职，如果需要复职，请重新申请
                                // Same as the rejected case, plus a cancel button that just closes
                                // this screen.
                                new CircleDialog.Builder(RiderDeliveryActivity.this)
                                        .setWidth(0.7f)
                                        .setText("你已经离职，如果需要复职，请重新申请！")
                                        .setPositive("去申请", view -> {
                                            startActivity(new Intent(context, RiderApplyActivity.class));
                                            finish();
                                        })
                                        .configPositive(new ConfigButton() {
                                            @Override
                                            public void onConfig(ButtonParams params) {
                                                params.textColor = 0xFF42ABFE;
                                            }
                                        })
                                        .setNegative("取消", v -> {
                                            finish();
                                        })
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .show();
                            }

                        } else { //该客户不是小骑手用户
                            // No rider record: the user can go apply, or cancel to close the
                            // screen. Neither button leaves this screen open.
                            new CircleDialog.Builder(RiderDeliveryActivity.this)
                                    .setWidth(0.7f)
                                    .setText("你还不是小骑手，想要成为小骑手，需要先提交申请")
                                    .setPositive("去申请", view -> {
                                        startActivity(new Intent(context, RiderApplyActivity.class));
                                        finish();
                                    })
                                    .configPositive(new ConfigButton() {
                                        @Override
                                        public void onConfig(ButtonParams params) {
                                            params.textColor = 0xFF42ABFE;
                                        }
                                    })
                                    .setNegative("取消", v -> {
                                        finish();
                                    })
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .show();
                        }

                        // Dismissed after any dialog has been shown, so every outcome of the
                        // response clears the overlay.
                        promptDialog.dismissImmediately();
                    }
                });
    }

    /**
     * Picks a text color from the status label by substring, testing in order. For example
     * "空闲（正在接单）" fails the first test, matches the second and gets green; a label with none of the
     * four words gets the normal font color.
     */
    final int changeColor(String status) {
        if (status.contains("未知")) {
            return context.getResources().getColor(R.color.font_color_light);
        } else if (status.contains("空闲")) {
            return context.getResources().getColor(R.color.green);
        } else if (status.contains("派送中")) {
            return context.getResources().getColor(R.color.colorPrimary);
        } else if (status.contains("忙碌")) {
            return context.getResources().getColor(R.color.Color_Red);
        } else {
            return context.getResources().getColor(R.color.normal_font_color);
        }
    }

    /**
     * Refills carriageList with the rider's in-progress deliveries. It shows no overlay of its
     * own, although its callbacks still dismiss the one loadEmpStatus may have left.
     */
    final void loadOrders() {
        String timestamp = "" + new Date().getTime();
        String acc = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");

        // The body holds only the user's service id, for example {"userId":"<service id>"},
        // encrypted the same way as in the other requests.
        String params = "{\"userId\":\"" + user.getServiceId() + "\"}";
        String newParams = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        Logger.i("查询正在派送的订单:http://203.0.113.10/zhxyomsserver/zhxyoms/carriage/get/currentCarriage"
                + "&sign=" + sign + "&timestamp=" + timestamp + "&params=" + newParams
        );

        OkHttpUtils
                .get()
                .url("http://203.0.113.10/zhxyomsserver/zhxyoms/carriage/get/currentCarriage")
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("accessToken", acc)
                .addParams("params", newParams)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        String json = response.body().string().trim();
                        Logger.json(json);
                        if (!StringUtils.isNullOrEmpty(json)) {
                            // The body is parsed as a JSON array of CurrentCarriage; a blank body
                            // gives null.
                            List<CurrentCarriage> lists = new Gson().fromJson(json, new TypeToken<List<CurrentCarriage>>() {
                            }.getType());
                            return lists;
                        } else {
                            return null;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        promptDialog.dismissImmediately();
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object o, int i) {
                        promptDialog.dismissImmediately();
                        // A null or empty reply keeps the current rows. Otherwise the list is
                        // cleared and refilled in place, so the adapter's shared reference still
                        // points at the live data.
                        List<CurrentCarriage> lists = (List<CurrentCarriage>) o;
                        if (lists != null && lists.size() > 0) {
                            carriageList.clear();
                            carriageList.addAll(lists);
                            adapter.onDataChanged(carriageList);
                        }
                    }
                });
    }

    /**
     * Builds a new popup menu on every tap of the right title icon, from two label-and-icon pairs,
     * and anchors it to that icon.
     */
    private void clickMore(View v){
        // Clearing first stops repeated taps from appending the same entries again, which would
        // grow the menu to four, six and more rows.
        mNames.clear();
        mICons.clear();
        mNames.add("已完成订单");
        mICons.add(R.mipmap.icon_emp_order);
        mNames.add("我的收入");
        mICons.add(R.mipmap.icon_emp_income);

        dialog = new IndicatorBuilder(this)
                .width(400)
                .height(LinearLayout.LayoutParams.MATCH_PARENT)
                .ArrowDirection(12)
                .bgColor(Color.WHITE)
                .gravity(689)
                .ArrowRectage(0.9f)//箭头顶点位置占整个布局位置的比率
                .radius(18)//圆角半径
                .layoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
                .adapter(new BaseAdapter() {
                    // Binds one menu entry: its label, with the icon on the left through
                    // setCompoundDrawablesWithIntrinsicBounds.
                    @Override
                    public void onBindView(BaseViewHolder holder, int position) {
                        ((TextView) holder.getView(R.id.item_name)).setText(mNames.get(position));
                        ((TextView) holder.getView(R.id.item_name)).setCompoundDrawablesWithIntrinsicBounds(mICons.get(position), 0, 0, 0);

                        // The divider under the last entry is hidden; with two entries, only
                        // position 1 hides it.
                        if (position == (mNames.size() - 1)) {
                            holder.setVisibility(R.id.item_line, View.GONE);
                        } else {
                            holder.setVisibility(R.id.item_line, View.VISIBLE);
                        }
                    }

                    @Override
                    public int getItemCount() {
                        return mNames.size();
                    }

                    @Override
                    public void onItemClick(View v, int position) {
                        super.onItemClick(v, position);

                        // Screens open only for an approved rider. For anyone else, any entry
                        // shows a toast, and the menu closes in both cases.
                        if (carriageUser != null && carriageUser.getApplyStatus() == 339){
                            // Entry 0 passes the rider record to the completed-orders screen and
                            // entry 1 to the income screen, each under its own key.
                            if (position == 0) {
                                Intent intent = new Intent(context, EmpCompletedOrderActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("EmpCompletedOrderActivity.CARRIAGE_USER", carriageUser);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                            if (position == 1) {
                                Intent intent = new Intent(context, EmpIncomeActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("EmpIncomeActivity.CARRIAGE_USER", carriageUser);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                            if (position == 2) {
                                startActivity(new Intent(context, EmperActivity.class));
                            }
                            dialog.dismiss();
                        }else{
                            Toast.makeText(context,"你还不是小骑手。",Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public boolean clickable() {
                        return true;
                    }

                    @Override
                    public int getLayoutID(int viewType) {
                        return R.layout.item_course_more;
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread. It removes the row at the event's position and redraws. The
     * position must be within the current list, or List.remove throws IndexOutOfBoundsException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmpSendingOrderEvent(EmpSendingOrderEvent event){
        if (event != null){
            carriageList.remove(event.getPosition());
            adapter.onDataChanged(carriageList);
        }
    }

    /**
     * Callbacks from a row's two buttons, each with the row index that getView bound.
     */
    public interface ItemClickListener {
        void onConfirmClick(View view, int position);

        void onRefuseClick(View view, int position);
    }

    /**
     * ListView adapter that draws one delivery per row from the shared list and reports button
     * taps through ItemClickListener.
     */
    class OrderAdapter extends android.widget.BaseAdapter {
        private Context context;
        private List<CurrentCarriage> datas;
        private ItemClickListener itemClickListener;

        /**
         * Must be set before rows are drawn. getView attaches button listeners only when this is
         * non-null.
         */
        public void setItemClickListener(ItemClickListener listener) {
            this.itemClickListener = listener;
        }

        public OrderAdapter(Context context, List<CurrentCarriage> datas) {
            this.context = context;
            this.datas = datas;
        }
        /**
         * Swaps in the given list and redraws. Every caller here passes carriageList itself, so
         * the reference stays the same.
         */
        public void onDataChanged(List<CurrentCarriage> datas) {
            this.datas = datas;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.datas.size();
        }

        @Override
        public Object getItem(int position) {
            return this.datas.get(position);
        }

        /**
         * Row ids are just positions, so a row's id changes when rows above it are removed.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        // 刷新指定索引的 item：仅当其可见时，重新调用 getView 绑定该 item
        public void notifyDataSetChanged(int position) {
            // Child views count from the first visible row, so position 7 with first visible 5
            // rebinds child 2. Rows outside the visible range are skipped.
            int firstPosition = listView.getFirstVisiblePosition();
            int lastPosition = listView.getLastVisiblePosition();
            if(position >= firstPosition && position <= lastPosition){
                getView(position, listView.getChildAt(position - firstPosition), listView);
            }
        }

        /**
         * Reuses a recycled row and the ViewHolder stored in its tag, or inflates a new row and
         * tags it. Then it fills each field with a small grey label followed by a larger value.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            if(convertView == null){
                view = LayoutInflater.from(context).inflate(R.layout.item_sending_order, null, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else{
                holder = (ViewHolder)convertView.getTag();
                view = convertView;
            }

            CurrentCarriage carriage = datas.get(position);

            // Each order detail overwrites the shop fields in turn, so the last detail's shop is
            // shown. The SKU text joins every item as name*qty with a full-width comma, so two
            // details give "A*1，B*2".
            String sku = "";
            String shopName = "";
            String shopPhone = "";
            String shopAddress = "";
            for (OrderDetail detail: carriage.getOrder().getOrderDetail()){
                sku += (sku.isEmpty() ? "" : "，") + detail.getSku().getName() + "*" + detail.getQty();
                shopName = detail.getSku().getShopId().getName();
                shopPhone = detail.getSku().getShopId().getContactNumber();
                shopAddress = detail.getSku().getShopId().getAddress();
            }

            TextParser parser = new TextParser();
            parser.append("订单编号：", 12, context.getResources().getColor(R.color.font_color_light));
            parser.append(carriage.getOrder().getOrderKey(), 14, context.getResources().getColor(R.color.normal_font_color));
            parser.parse(holder.tvOrderId);

            parser = new TextParser();
            parser.append("店铺名称：", 12, context.getResources().getColor(R.color.font_color_light));
            parser.append(shopName, 14, context.getResources().getColor(R.color.normal_font_color));
            parser.parse(holder.tvShopName);

            parser = new TextParser();
            parser.append("商家电话：", 12, context.getResources().getColor(R.color.font_color_light));
            parser.append(shopPhone, 14, context.getResources().getColor(R.color.normal_font_color));
            parser.parse(holder.tvShopMobile);

            parser = new TextParser();
            parser.append("商家地址：", 12, context.getResources().getColor(R.color.font_color_light));
            parser.append(shopAddress, 14, context.getResources().getColor(R.color.normal_font_color));
            parser.parse(holder.tvShopAddress);

            parser = new TextParser();
            parser.append("订单商品：", 12, context.getResources().getColor(R.color.font_color_light));
            parser.append(sku, 14, context.getResources().getColor(R.color.normal_font_color));
            parser.parse(holder.tvSku);

            parser = new TextParser();
            parser.append("客户备注：", 12, context.getResources().getColor(R.color.font_color_light));
            parser.append(carriage.getOrder().getRemark(), 14, context.getResources().getColor(R.color.normal_font_color));
            parser.parse(holder.tvClientNote);

            parser = new TextParser();
            parser.append("买家姓名：", 12, context.getResources().getColor(R.color.font_color_light));
            parser.append(carriage.getOrder().getConsigneeName(), 14, context.getResources().getColor(R.color.normal_font_color));
            parser.parse(holder.tvClientName);

            parser = new TextParser();
            parser.append("买家电话：", 12, context.getResources().getColor(R.color.font_color_light));
            parser.append(carriage.getOrder().getConsigneePhone(), 14, context.getResources().getColor(R.color.normal_font_color));
            parser.parse(holder.tvClientMobile);

            parser = new TextParser();
            parser.append("期望时间：", 12, context.getResources().getColor(R.color.font_color_light));
            parser.append(carriage.getOrder().getExpectionDate(), 14, context.getResources().getColor(R.color.normal_font_color));
            parser.parse(holder.tvClientExceptTime);

            parser = new TextParser();
            parser.append("买家地址：", 12, context.getResources().getColor(R.color.font_color_light));
            parser.append(carriage.getOrder().getConsigneeAddress(), 14, context.getResources().getColor(R.color.normal_font_color));
            parser.parse(holder.tvClientAddress);

            parser = new TextParser();
            parser.append("下单时间：", 12, context.getResources().getColor(R.color.font_color_light));
            parser.append(carriage.getOrder().getAddTime(), 14, context.getResources().getColor(R.color.normal_font_color));
            parser.parse(holder.tvClientTime);

            parser = new TextParser();
            parser.append("接单时间：", 12, context.getResources().getColor(R.color.font_color_light));
            parser.append(carriage.getOrder().getEditTime(), 14, context.getResources().getColor(R.color.normal_font_color));
            parser.parse(holder.tvAcceptTime);

            // Elapsed time and predicted income come from CurrentCarriage itself rather than from
            // its order. Income is shown in red after a yuan sign, and toString needs
            // getPredictIncome to be non-null.
            parser = new TextParser();
            parser.append("已耗时：", 12, context.getResources().getColor(R.color.font_color_light));
            parser.append(carriage.getConsumeTime(), 14, context.getResources().getColor(R.color.colorPrimary));
            parser.parse(holder.tvTimeout);

            parser = new TextParser();
            parser.append("预计收入：", 12, context.getResources().getColor(R.color.font_color_light));
            parser.append("￥" + carriage.getPredictIncome().toString(), 14, context.getResources().getColor(R.color.Color_Red));
            parser.parse(holder.tvAmount);

            // New listeners are set on every bind, so a recycled row reports the position it now
            // shows rather than the one it was created for.
            if (itemClickListener != null) {
                holder.tvAgree.setOnClickListener(new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        itemClickListener.onConfirmClick(holder.tvAgree, position);
                    }
                });
                holder.tvRefuse.setOnClickListener(new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        itemClickListener.onRefuseClick(holder.tvRefuse, position);
                    }
                });
            }

            return view;
        }

        /**
         * Looks up a row's text views once per inflated row, so rebinding a recycled row needs no
         * findViewById calls.
         */
        class ViewHolder {

            private TextView tvOrderId, tvShopName, tvShopMobile, tvShopAddress,
                tvSku, tvClientNote, tvClientName, tvClientMobile, tvClientExceptTime,
                tvClientAddress, tvClientTime, tvAcceptTime, tvTimeout, tvAmount,
                tvRefuse, tvAgree;

            public ViewHolder(View view) {
                tvOrderId = (TextView) view.findViewById(R.id.tv_order_id);
                tvShopName = (TextView) view.findViewById(R.id.tv_shop_name);
                tvShopMobile = (TextView) view.findViewById(R.id.tv_shop_mobile);
                tvShopAddress = (TextView) view.findViewById(R.id.tv_shop_address);
                tvSku = (TextView) view.findViewById(R.id.tv_sku);
                tvClientNote = (TextView) view.findViewById(R.id.tv_client_note);
                tvClientName = (TextView) view.findViewById(R.id.tv_client_name);
                tvClientMobile = (TextView) view.findViewById(R.id.tv_client_mobile);
                tvClientExceptTime = (TextView) view.findViewById(R.id.tv_client_expect_time);
                tvClientAddress = (TextView) view.findViewById(R.id.tv_client_address);
                tvClientTime = (TextView) view.findViewById(R.id.tv_client_time);
                tvAgree = (TextView) view.findViewById(R.id.tv_agree);
                tvRefuse = (TextView) view.findViewById(R.id.tv_refuse);
                tvAcceptTime = (TextView) view.findViewById(R.id.tv_accept_time);
                tvTimeout = (TextView) view.findViewById(R.id.tv_timeout);
                tvAmount = (TextView) view.findViewById(R.id.tv_amount);
            }
        }

    }

}
