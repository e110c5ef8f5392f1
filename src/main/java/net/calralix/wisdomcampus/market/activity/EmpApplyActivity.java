/*
 * Shows the logged-in user's courier status screen and, once they are approved, the deliveries
 * they are currently carrying. On creation the activity registers with EventBus, binds views,
 * reads the logged-in user and wires listeners. The last of those steps calls loadEmpStatus, which
 * fetches the user's application record and picks one of four layouts: apply button, pending text,
 * refusal with reapply, or the approved view. In the approved case loadOrders fills carriageList,
 * which OrderAdapter shares by reference. The status toggle, order confirmation and EventBus
 * events each change that list or currentStatus and then refresh the screen.
 */
package net.calralix.wisdomcampus.market.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.activity.VerifiedActivity;
import net.calralix.wisdomcampus.course.BaseAdapter;
import net.calralix.wisdomcampus.course.BaseViewHolder;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.EmpApplyEvent;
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
 * 小骑手状态主页
 */
public class EmpApplyActivity extends BaseActivity {

    private CustomTitlebar customTitleBar;
    //待审核-start
    private TextView tvApply;
    private Button btnApply;
    //待审核-end
    //未通过-start
    private LinearLayout viewReapply;
    private Button btnReapply;
    private TextView tvReason;
    //未通过-end
    private TextView tvStatus;
    private TextView tvChangeStatus;
    private ListView listView;
    private LinearLayout llList;
    /**
     * Backing list for OrderAdapter. The adapter holds this same instance, so removing or
     * replacing entries here must be followed by adapter.onDataChanged for the ListView to redraw.
     */
    private List<CurrentCarriage> carriageList = new ArrayList<>();
    private OrderAdapter adapter;
    /**
     * Popup built by clickMore. It is kept in a field so that the menu's item-click handler can
     * dismiss it after starting the chosen screen.
     */
    IndicatorDialog dialog;
    /**
     * Labels for the popup menu, matched by index with mICons. clickMore refills both lists each
     * time it runs.
     */
    private List<String> mNames = new ArrayList<>();
    private List<Integer> mICons = new ArrayList<>();
    /**
     * Logged-in user captured once in initParams. Every request sends host.getServiceId(), so this
     * must be set before initEvents triggers loadEmpStatus.
     */
    private User host;
    /**
     * First record returned by loadEmpStatus, or null until that call succeeds. The popup menu
     * only opens its screens when this is non-null and its applyStatus is 339.
     */
    private CarriageUser carriageUser;
    private Context context;
    private PromptDialog promptDialog;
    /**
     * Local mirror of the courier's availability. loadEmpStatus sets it from the server record:
     * status 334 gives 1, anything else gives 0. updateStatusToServer flips it only after the
     * server reports success, and the flip picks both the next request code and the toggle
     * button's label.
     */
    private int currentStatus = 0;//0 空闲（正在接单） 1 忙碌（停止接单）

    /**
     * The order of the init calls matters. initEvents uses views from initViews and context,
     * promptDialog and host from initParams. Its final call, loadEmpStatus, starts the first
     * network request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册订阅者
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_emp_apply);
        initViews();
        initParams();
        initEvents();
    }

    /**
     * Only looks up views. Which sections become visible is decided later by loadEmpStatus or by
     * onEmpApplyEvent.
     */
    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        llList = (LinearLayout) findViewById(R.id.ll_list);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        listView = (ListView) findViewById(R.id.list_view);
        tvApply = (TextView) findViewById(R.id.tv_apply);
        viewReapply = (LinearLayout) findViewById(R.id.ll_reapply);
        btnApply = (Button) findViewById(R.id.btn_apply);
        btnReapply = (Button) findViewById(R.id.btn_reapply);
        tvReason = (TextView) findViewById(R.id.tv_refuse_reason);
        tvChangeStatus = (TextView) findViewById(R.id.tv_change_status);
    }

    /**
     * host can change between screens, so the apply buttons call LoginCheck again at click time
     * instead of trusting this cached copy.
     */
    private void initParams() {
        context = this;
        promptDialog = new PromptDialog(this);
        host = LoginCheck.getLoginedUser();
    }

    /**
     * Connects the title bar, the apply and reapply buttons, the status toggle and the order list.
     * It ends by loading the server-side status. Only the left and right title icons are handled;
     * any other id falls through the switch without effect.
     */
    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    case R.id.iv_right:
                        clickMore(view);
                        break;
                }
            }
        });
        // The apply flow is open only when a fresh LoginCheck lookup returns a user whose
        // realNameStatus is 1. A null user or any other status shows the verification prompt
        // instead.
        btnApply.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                User user = LoginCheck.getLoginedUser();
                if (user != null && user.getRealNameStatus() == 1) {
                    Intent intent = new Intent(context, EmpStepOneActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                } else {
                    // A non-cancelable dialog, so the user must choose. "去认证" opens
                    // VerifiedActivity and the negative button just closes the dialog.
                    new CircleDialog.Builder(EmpApplyActivity.this)
                            .setWidth(0.7f)
                            .setText("你还未实名认证，无法申请")
                            .setPositive("去认证", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(context, VerifiedActivity.class));
                                }
                            })
                            .configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    params.textColor = 0xFF42ABFE;
                                }
                            })
                            .setNegative("取消", null)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .show();
                }
            }
        });
        // The reapply button on the refusal view follows exactly the same real-name check and
        // navigation as btnApply.
        btnReapply.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                User user = LoginCheck.getLoginedUser();
                if (user != null && user.getRealNameStatus() == 1) {
                    Intent intent = new Intent(context, EmpStepOneActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                } else {
                    new CircleDialog.Builder(EmpApplyActivity.this)
                            .setWidth(0.7f)
                            .setText("你还未实名认证，无法申请")
                            .setPositive("去认证", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(context, VerifiedActivity.class));
                                }
                            })
                            .configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    params.textColor = 0xFF42ABFE;
                                }
                            })
                            .setNegative("取消", null)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .show();
                }
            }
        });
        // Each tap sends one toggle request. The label and currentStatus change only inside that
        // request's success callback.
        tvChangeStatus.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                updateStatusToServer();
            }
        });
        // The adapter is given carriageList itself rather than a copy, so later changes to the
        // list by the callbacks below are what the ListView shows.
        adapter = new OrderAdapter(context, carriageList);
        listView.setAdapter(adapter);
        adapter.setItemClickListener(new ItemClickListener() {
            // Marks the order at this list position as finished on the server. On success it
            // removes that row locally, without reloading from the server.
            @Override
            public void onConfirmClick(final View view, final int position) {
                promptDialog.showLoading("完成中...");
                // Milliseconds since the epoch as a decimal string. The same value goes into both
                // the signature and the timestamp parameter.
                String timeStamp = "" + (new Date().getTime());
                // The access token is encrypted and then every '%' is replaced with '-'. Every
                // request in this class prepares its token this way before sending it as a query
                // parameter.
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                // The signature is the MD5 of timestamp + raw, unencrypted access token + the
                // fixed salt string, concatenated in that order. Changing the order or the
                // timestamp value changes the signature.
                String access_signature = Md5Code.createMd5Code(timeStamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");

                // Builds JSON by hand. For an order key ABC this gives {"orderkey":"ABC"}. The key
                // is inserted without escaping, so a quote inside it would break the JSON.
                String dataString = "{\"orderkey\":\"" + carriageList.get(position).getOrder().getOrderKey() + "\"}";
                // The JSON body is encrypted and '%'-replaced the same way as the token, then sent
                // as the params query parameter.
                String pDataString = PasswordEncryptor.encrypt(dataString).replaceAll("%", "-");
                String getUrl = "http://203.0.113.1/zhxyomsserver/zhxyoms/carriage/confirm/finish";
                Logger.i("小骑手确认完成:" + getUrl + "?sign=" + access_signature + "&timestamp=" + timeStamp + "&params=" + pDataString);
                // All four values travel as GET query parameters. OkHttpUtils hands the body to
                // parseNetworkResponse, then calls onResponse or onError with the result.
                OkHttpUtils.get().url(getUrl).addParams("sign", access_signature)
                        .addParams("timestamp", timeStamp)
                        .addParams("accessToken", accessToken)
                        .addParams("params", pDataString)
                        .build().execute(new Callback() {
                    // Called with the raw response before onResponse. A blank body returns null,
                    // which onResponse treats the same as a failed result.
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String json = response.body().string().trim();
                        Logger.json(json);
                        if (!StringUtils.isNullOrEmpty(json)) {
                            Gson gson = new Gson();
                            return gson.fromJson(json, new TypeToken<ReturnModel>() {
                            }.getType());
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
                        ReturnModel returnModel = (ReturnModel) response;
                        // A null result (blank body) and success == false both lead to the failure
                        // toast.
                        if (returnModel != null && returnModel.success) {
                            // Removes by the index captured when the row's listener was last
                            // bound. The adapter is then re-pointed at the same list and redrawn.
                            carriageList.remove(position);
                            adapter.onDataChanged(carriageList);
                        } else {
                            Toast.makeText(context, "完成失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onRefuseClick(View view, int position) {

            }
        });
        // Opens the detail screen for a tapped row. It passes the CurrentCarriage object and its
        // current index in carriageList under the POSITION key.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, EmpSendingDetailActivity.class);
                Bundle bundle = new Bundle();
                // The cast assumes CurrentCarriage implements Serializable. If it does not, the
                // cast throws at click time.
                bundle.putSerializable("EmpSendingDetailActivity.CARRIAGE", (Serializable) carriageList.get(position));
                intent.putExtras(bundle);
                intent.putExtra("EmpSendingDetailActivity.POSITION", position);
                startActivity(intent);
            }
        });
        // Runs after all listeners and the adapter are in place, so any response that fills the
        // list can render straight away.
        loadEmpStatus();
    }

    /**
     * 更新小骑手的状态到服务器（停止接单、开始接单）
     */
    private void updateStatusToServer() {
        // 0 正在接单 1 停止接单
        int status = 0;
        // The request code is the opposite of the current state. Idle (0) sends 334 and busy (1)
        // sends 332. Any other value of currentStatus leaves the code at 0.
        if (currentStatus == 0) {//停止接单状态
            status = 334;
        } else if (currentStatus == 1) {//开始接单状态
            status = 332;
        }
        // The spinner stays up until either onError or onResponse closes it.
        promptDialog.showLoading("修改中...");
        String timeStamp = "" + (new Date().getTime());
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String access_signature = Md5Code.createMd5Code(timeStamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");

        // With currentStatus 0 and service id 42 this yields {"status":334,"userId":{"id":"42"}}.
        String dataString = "{\"status\":" + status + ",\"userId\":{\"id\":\"" + host.getServiceId() + "\"}}";
        String pDataString = PasswordEncryptor.encrypt(dataString).replaceAll("%", "-");
        String getUrl = "http://203.0.113.1/zhxyomsserver/zhxyoms/carriage/update/carriageUserStatus";
        Logger.i("修改小骑手状态:" + getUrl + "?sign=" + access_signature + "&timestamp=" + timeStamp + "&params=" + pDataString);
        OkHttpUtils.get().url(getUrl).addParams("sign", access_signature)
                .addParams("timestamp", timeStamp)
                .addParams("accessToken", accessToken)
                .addParams("params", pDataString)
                .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String json = response.body().string().trim();
                Logger.json(json);
                if (!StringUtils.isNullOrEmpty(json)) {
                    Gson gson = new Gson();
                    return gson.fromJson(json, new TypeToken<ReturnModel>() {
                    }.getType());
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
                ReturnModel returnModel = (ReturnModel) response;
                // On success currentStatus flips and the toggle label changes to the opposite
                // action. For example, 0 becomes 1 and the button now reads "开始接单". The status
                // line is then rebuilt with the matching text and colour.
                if (returnModel != null && returnModel.success) {
                    String currentStatusText = "";
                    if (currentStatus == 0) {//停止接单状态
                        currentStatus = 1;
                        tvChangeStatus.setText("开始接单");
                        currentStatusText = "忙碌（停止接单）";
                    } else if (currentStatus == 1) {//开始接单状态
                        currentStatus = 0;
                        tvChangeStatus.setText("停止接单");
                        currentStatusText = "空闲（正在接单）";
                    }
                    // TextParser builds a two-part label: a 12-size grey prefix and a 16-size
                    // value whose colour changeColor picks from the status text.
                    TextParser textParser = new TextParser();
                    textParser.append("当前状态：", 12, context.getResources().getColor(R.color.font_color_light));
                    textParser.append(currentStatusText, 16, changeColor(currentStatusText));
                    textParser.parse(tvStatus);
                } else {
                    Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Fetches the user's courier application records and uses only the first one to decide which
     * section of the screen to show. In the approved case it also hands off to loadOrders. The
     * spinner is left open in that branch, and loadOrders' callbacks are what close it.
     */
    private void loadEmpStatus() {
        promptDialog.showLoading("加载中...");
        // The search condition and sort order are raw JSON placed straight into the URL path.
        // PARAM1 is a placeholder that the next lines swap for the user's service id.
        String appJson = "{\"and_=_userId.id\":\"PARAM1\"}";
        String orderBy = "{\"id\":\"desc\"}";
        String getUrl = "http://203.0.113.1/zhxyomsserver/core/CarriageUser/list/SelfDefinedSearch/" + appJson + "/orderBy/" + orderBy;
        // Replaces every occurrence of PARAM1, of which appJson holds exactly one.
        getUrl = getUrl.replace("PARAM1", host.getServiceId());
        String timeStamp = "" + (new Date().getTime());
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String access_signature = Md5Code.createMd5Code(timeStamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
        Logger.i("查询是否是小骑手:" + getUrl + "&sign=" + access_signature + "&timestamp=" + timeStamp);
        OkHttpUtils.get().url(getUrl).addParams("sign", access_signature)
                .addParams("timestamp", timeStamp)
                .addParams("accessToken", accessToken)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String json = response.body().string().trim();
                        Logger.json(json);
                        if (!StringUtils.isNullOrEmpty(json)) {
                            Gson gson = new Gson();
                            return gson.fromJson(json, new TypeToken<List<CarriageUser>>() {
                            }.getType());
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
                        List<CarriageUser> users = (List<CarriageUser>) response;
                        // A null (blank body) or empty list means the user has no application, so
                        // only the apply button is shown.
                        if (users != null && users.size() > 0) {//有申请记录
                            // The query requests descending id order, and only element 0 is used.
                            // The record with the highest id therefore decides the screen.
                            CarriageUser user = users.get(0);
                            carriageUser = user;
                            // applyStatus 338 shows a non-clickable pending-review text. The apply
                            // buttons stay hidden.
                            if (user.getApplyStatus() == 338) {//申请中
                                promptDialog.dismissImmediately();
                                tvApply.setVisibility(View.VISIBLE);
                                tvApply.setText("已经申请，等待审核");
                                tvApply.setTextColor(getResources().getColor(R.color.font_color_light));
                                tvApply.setClickable(false);
                            } else if (user.getApplyStatus() == 339) {//已同意状态
                                // applyStatus 339 reveals the status line, toggle and order list,
                                // retitles the screen and then loads the orders.
                                llList.setVisibility(View.VISIBLE);
                                tvStatus.setVisibility(View.VISIBLE);
                                tvChangeStatus.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.VISIBLE);
                                //检查当前是什么状态
                                String currentStatus = "";
                                // Only status 334 counts as busy. Every other status value,
                                // including ones this screen does not know, is shown as idle.
                                if (user.getStatus() == 334) {//忙碌状态
                                    currentStatus = "忙碌（停止接单）";
                                } else {//空闲状态
                                    currentStatus = "空闲（正在接单）";
                                }
                                TextParser textParser = new TextParser();
                                textParser.append("当前状态：", 12, context.getResources().getColor(R.color.font_color_light));
                                textParser.append(currentStatus, 16, changeColor(currentStatus));
                                textParser.parse(tvStatus);
                                // Starts the order request before the remaining UI setup below.
                                // Its callback runs later on the main thread, so the order has no
                                // effect on the result.
                                loadOrders();
                                customTitleBar.setTilte("我的派送");
                                // The local String named currentStatus hides the int field here,
                                // so the field is reached through EmpApplyActivity.this. Busy text
                                // gives 1 and idle text gives 0, which matches the codes used by
                                // updateStatusToServer.
                                if (currentStatus.contains("空闲")) {//停止接单状态
                                    EmpApplyActivity.this.currentStatus = 0;
                                    tvChangeStatus.setText("停止接单");
                                } else if (currentStatus.contains("忙碌")) {//开始接单状态
                                    EmpApplyActivity.this.currentStatus = 1;
                                    tvChangeStatus.setText("开始接单");
                                }
                            } else if (user.getApplyStatus() == 340) {//申请未通过
                                // applyStatus 340 shows the reapply section and the
                                // server-supplied refusal reason. Any applyStatus other than 338,
                                // 339 or 340 changes no views.
                                promptDialog.dismissImmediately();
                                viewReapply.setVisibility(View.VISIBLE);
                                tvReason.setVisibility(View.VISIBLE);
                                tvReason.setText(user.getApplyRefuseReason());
                            }
                        } else {//没有申请记录
                            promptDialog.dismissImmediately();
                            btnApply.setVisibility(View.VISIBLE);
                            btnApply.setClickable(true);
                        }
                    }
                });
    }

    /**
     * Picks a colour by substring, checked in a fixed order: "未知", "空闲", "派送中", "忙碌", otherwise
     * the normal font colour. For example, "忙碌（停止接单）" skips the first three checks and returns
     * Color_Red.
     */
    private int changeColor(String status) {
        if (status.contains("未知")) {
            return context.getResources().getColor(R.color.font_color_light);
        }
        if (status.contains("空闲")) {
            return context.getResources().getColor(R.color.green);
        }
        if (status.contains("派送中")) {
            return context.getResources().getColor(R.color.colorPrimary);
        }
        if (status.contains("忙碌")) {
            return context.getResources().getColor(R.color.Color_Red);
        }
        return context.getResources().getColor(R.color.normal_font_color);
    }

    /**
     * Fetches the orders currently assigned to this courier and replaces carriageList with them.
     * This is the request that closes the spinner opened by loadEmpStatus in the approved case.
     */
    private void loadOrders() {
        String timeStamp = "" + (new Date().getTime());
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String access_signature = Md5Code.createMd5Code(timeStamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");

        // The user id is sent as a plain string, for example {"userId":"42"}. updateStatusToServer
        // instead nests it as an object.
        String dataString = "{\"userId\":\"" + host.getServiceId() + "\"}";
        String pDataString = PasswordEncryptor.encrypt(dataString).replaceAll("%", "-");
        String getUrl = "http://203.0.113.1/zhxyomsserver/zhxyoms/carriage/get/currentCarriage";
        Logger.i("查询正在派送的订单:" + getUrl + "&sign=" + access_signature + "&timestamp=" + timeStamp + "&params=" + pDataString);
        OkHttpUtils.get().url(getUrl).addParams("sign", access_signature)
                .addParams("timestamp", timeStamp)
                .addParams("accessToken", accessToken)
                .addParams("params", pDataString)
                .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String json = response.body().string().trim();
                Logger.json(json);
                if (!StringUtils.isNullOrEmpty(json)) {
                    Gson gson = new Gson();
                    return gson.fromJson(json, new TypeToken<List<CurrentCarriage>>() {
                    }.getType());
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
                // The spinner closes on every response, so the approved branch of loadEmpStatus
                // does not stay blocked even when no orders come back.
                promptDialog.dismissImmediately();
                List<CurrentCarriage> lists = (List<CurrentCarriage>) response;
                // A null or empty result leaves carriageList as it was. Only a non-empty result
                // clears and refills it.
                if (lists != null && lists.size() > 0) {
                    carriageList.clear();
                    carriageList.addAll(lists);
                    adapter.onDataChanged(carriageList);
                }
            }
        });
    }

    /**
     * 点击更多按钮
     * @param view
     */
    private void clickMore(View view) {
        // Both lists are cleared first so that opening the menu again does not duplicate the three
        // entries.
        mNames.clear();
        mICons.clear();
        mNames.add("已完成订单");
        mICons.add(R.mipmap.icon_emp_order);
        mNames.add("我的收入");
        mICons.add(R.mipmap.icon_emp_income);
        mNames.add("所属店铺");
        mICons.add(R.mipmap.icon_apply_emp);
        // Builds a menu with an arrow that is shown next to the tapped title-bar view. The
        // builder's size, arrow and gravity values are passed as given.
        dialog = new IndicatorBuilder(this)
                .width(400)
                .height(ViewGroup.LayoutParams.MATCH_PARENT)
                .ArrowDirection(12)
                .bgColor(Color.WHITE)
                .gravity(689)
                .ArrowRectage(0.90f)
                .radius(18)
                .layoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
                .adapter(new BaseAdapter() {
                    @Override
                    public int getItemCount() {
                        return mNames.size();
                    }

                    @Override
                    public int getLayoutID(int viewType) {
                        return R.layout.item_course_more;
                    }

                    @Override
                    public boolean clickable() {
                        return true;
                    }

                    @Override
                    public void onItemClick(View v, int position) {
                        super.onItemClick(v, position);
                        // Entries open only for an approved record (applyStatus 339). Index 0
                        // opens completed orders, 1 opens income, and 2 opens EmperActivity. The
                        // first two receive carriageUser as a Serializable extra.
                        if (carriageUser != null && carriageUser.getApplyStatus() == 339) {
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
                            // The popup is dismissed in both branches, whether or not a screen was
                            // started.
                            dialog.dismiss();
                        } else {
                            Toast.makeText(context, "你还不是小骑手。", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onBindView(BaseViewHolder holder, int position) {
                        // Each row's icon sits to the left of its label and comes from mICons at
                        // the same index. The divider is hidden on the last row only, so with
                        // three entries it shows on rows 0 and 1.
                        TextView itemName = (TextView) holder.getView(R.id.item_name);
                        itemName.setText(mNames.get(position));
                        itemName.setCompoundDrawablesWithIntrinsicBounds(mICons.get(position), 0, 0, 0);
                        if (position == mNames.size() - 1) {
                            holder.setVisibility(R.id.item_line, View.GONE);
                        } else {
                            holder.setVisibility(R.id.item_line, View.VISIBLE);
                        }
                    }

                }).create();
        //点击空白处dialog消失
        dialog.setCanceledOnTouchOutside(true);
        //用点击的view来定位dialog的位置
        dialog.show(view);
    }

    /**
     * Unregistering here pairs with the registration in onCreate. It stops events from reaching a
     * destroyed activity whose views are gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //反注册
        EventBus.getDefault().unregister(this);
    }

    /**
     * 申请成功广播
     *
     * @param stickyEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmpApplyEvent(EmpApplyEvent stickyEvent) {
        // Delivered on the main thread. It replaces whatever layout is showing with the
        // pending-review message and hides every other section, so the screen matches the state
        // right after a successful application.
        if (stickyEvent != null) {
            tvApply.setText("申请成功，等待审核");
            tvApply.setTextColor(getResources().getColor(R.color.font_color_light));
            tvApply.setClickable(false);
            tvApply.setVisibility(View.VISIBLE);
            btnApply.setVisibility(View.GONE);
            llList.setVisibility(View.GONE);
            tvStatus.setVisibility(View.GONE);
            tvChangeStatus.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            viewReapply.setVisibility(View.GONE);
            tvReason.setVisibility(View.GONE);
        }
    }

    /**
     * 派送完成
     *
     * @param stickyEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmpSendingOrderEvent(EmpSendingOrderEvent stickyEvent) {
        if (stickyEvent != null) {
            // Removes the row at the index carried by the event. That index must still be valid in
            // carriageList, or remove throws IndexOutOfBoundsException.
            carriageList.remove(stickyEvent.getPosition());
            adapter.onDataChanged(carriageList);
        }
    }

    /**
     * Inner adapter that renders each CurrentCarriage as a card of labelled fields. It forwards
     * the card's two action buttons to an ItemClickListener. Because it is an inner class,
     * notifyDataSetChanged(int) can reach the activity's listView directly.
     */
    class OrderAdapter extends android.widget.BaseAdapter {
        private ItemClickListener itemClickListener;
        private Context context;
        /**
         * Starts as the same list object as carriageList. onDataChanged swaps in whatever list it
         * is given.
         */
        private List<CurrentCarriage> datas;

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public OrderAdapter(Context context, List<CurrentCarriage> list) {
            this.context = context;
            this.datas = list;
        }

        /**
         * Every caller in this activity passes carriageList itself, so the reassignment keeps the
         * same object. The call's real effect is notifyDataSetChanged, which redraws the list.
         */
        public void onDataChanged(List<CurrentCarriage> list) {
            this.datas = list;
            this.notifyDataSetChanged();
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
            // The list index doubles as the row id, so ids shift when earlier rows are removed.
            return position;
        }

        /**
         * Redraws a single row in place instead of the whole list. It reuses the existing child
         * view through getView.
         */
        public void notifyDataSetChanged(int position) {

            int mFirst = listView.getFirstVisiblePosition();
            int mLast = listView.getLastVisiblePosition();

            // Rows outside the visible range have no child view to update, so the method returns
            // without doing anything.
            if (position < mFirst || position > mLast) {
                return;
            }

            // ListView children are indexed from the first visible row. With rows 5–9 on screen,
            // position 7 is child 2.
            View view = listView.getChildAt(position - mFirst);

            getView(position, view, listView);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            final ViewHolder viewHolder;
            // Standard view recycling. A new row view is inflated and tagged with its ViewHolder,
            // while a recycled one gives back its holder through getTag.
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_sending_order, null, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Fields are read through getOrder() and its details without null checks, so each
            // CurrentCarriage is expected to carry a complete order.
            final CurrentCarriage orderDetail = datas.get(position);
            String orderSkuDes = "";
            String shopName = "";
            String shopMobile = "";
            String shopAddress = "";
            // Goes through every order line. The SKU text builds up across all lines, but the shop
            // name, phone and address are overwritten each time, so the last line's shop wins.
            for (OrderDetail detail : orderDetail.getOrder().getOrderDetail()) {
                // The full-width comma is inserted only between entries. Lines "Tea" qty 2 and
                // "Bun" qty 1 give "Tea*2，Bun*1".
                orderSkuDes = orderSkuDes + (orderSkuDes.isEmpty() ? "" : "，") + detail.getSku().getName() + "*" + detail.getQty();
                shopName = detail.getSku().getShopId().getName();
                shopMobile = detail.getSku().getShopId().getContactNumber();
                shopAddress = detail.getSku().getShopId().getAddress();
            }
            {
                // Each block below builds one field the same way: a 12-size grey label followed by
                // a 14-size value. The elapsed-time value uses the primary colour and the income
                // value uses red.
                TextParser textParser = new TextParser();
                textParser.append("订单编号：", 12, context.getResources().getColor(R.color.font_color_light));
                textParser.append(orderDetail.getOrder().getOrderKey(), 14, context.getResources().getColor(R.color.normal_font_color));
                textParser.parse(viewHolder.tvOrderId);
            }
            {
                TextParser textParser = new TextParser();
                textParser.append("店铺名称：", 12, context.getResources().getColor(R.color.font_color_light));
                textParser.append(shopName, 14, context.getResources().getColor(R.color.normal_font_color));
                textParser.parse(viewHolder.tvShopName);
            }
            {
                TextParser textParser = new TextParser();
                textParser.append("商家电话：", 12, context.getResources().getColor(R.color.font_color_light));
                textParser.append(shopMobile, 14, context.getResources().getColor(R.color.normal_font_color));
                textParser.parse(viewHolder.tvShopMobile);
            }
            {
                TextParser textParser = new TextParser();
                textParser.append("商家地址：", 12, context.getResources().getColor(R.color.font_color_light));
                textParser.append(shopAddress, 14, context.getResources().getColor(R.color.normal_font_color));
                textParser.parse(viewHolder.tvShopAddress);
            }
            {
                TextParser textParser = new TextParser();
                textParser.append("订单商品：", 12, context.getResources().getColor(R.color.font_color_light));
                textParser.append(orderSkuDes, 14, context.getResources().getColor(R.color.normal_font_color));
                textParser.parse(viewHolder.tvSku);
            }
            {
                TextParser textParser = new TextParser();
                textParser.append("客户备注：", 12, context.getResources().getColor(R.color.font_color_light));
                textParser.append(orderDetail.getOrder().getRemark(), 14, context.getResources().getColor(R.color.normal_font_color));
                textParser.parse(viewHolder.tvClientNote);
            }
            {
                TextParser textParser = new TextParser();
                textParser.append("买家姓名：", 12, context.getResources().getColor(R.color.font_color_light));
                textParser.append(orderDetail.getOrder().getConsigneeName(), 14, context.getResources().getColor(R.color.normal_font_color));
                textParser.parse(viewHolder.tvClientName);
            }
            {
                TextParser textParser = new TextParser();
                textParser.append("买家电话：", 12, context.getResources().getColor(R.color.font_color_light));
                textParser.append(orderDetail.getOrder().getConsigneePhone(), 14, context.getResources().getColor(R.color.normal_font_color));
                textParser.parse(viewHolder.tvClientMobile);
            }
            {
                TextParser textParser = new TextParser();
                textParser.append("期望时间：", 12, context.getResources().getColor(R.color.font_color_light));
                textParser.append(orderDetail.getOrder().getExpectionDate(), 14, context.getResources().getColor(R.color.normal_font_color));
                textParser.parse(viewHolder.tvClientExceptTime);
            }
            {
                TextParser textParser = new TextParser();
                textParser.append("买家地址：", 12, context.getResources().getColor(R.color.font_color_light));
                textParser.append(orderDetail.getOrder().getConsigneeAddress(), 14, context.getResources().getColor(R.color.normal_font_color));
                textParser.parse(viewHolder.tvClientAddress);
            }
            {
                TextParser textParser = new TextParser();
                textParser.append("下单时间：", 12, context.getResources().getColor(R.color.font_color_light));
                textParser.append(orderDetail.getOrder().getAddTime(), 14, context.getResources().getColor(R.color.normal_font_color));
                textParser.parse(viewHolder.tvClientTime);
            }
            {
                TextParser textParser = new TextParser();
                textParser.append("接单时间：", 12, context.getResources().getColor(R.color.font_color_light));
                textParser.append(orderDetail.getOrder().getEditTime(), 14, context.getResources().getColor(R.color.normal_font_color));
                textParser.parse(viewHolder.tvAcceptTime);
            }
            {
                TextParser textParser = new TextParser();
                textParser.append("已耗时：", 12, context.getResources().getColor(R.color.font_color_light));
                textParser.append(orderDetail.getConsumeTime(), 14, context.getResources().getColor(R.color.colorPrimary));
                textParser.parse(viewHolder.tvTimeout);
            }
            {
                TextParser textParser = new TextParser();
                textParser.append("预计收入：", 12, context.getResources().getColor(R.color.font_color_light));
                // toString() is called directly, so a null predicted income throws here instead of
                // showing blank text.
                textParser.append("￥" + orderDetail.getPredictIncome().toString(), 14, context.getResources().getColor(R.color.Color_Red));
                textParser.parse(viewHolder.tvAmount);
            }
            // Listeners are re-attached on every bind. A recycled view therefore always reports
            // the position it is currently showing, not the one it was first created for.
            if (itemClickListener != null) {
                viewHolder.tvAgree.setOnClickListener(new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        // Passes the button view itself and the bound position to the activity's
                        // listener.
                        itemClickListener.onConfirmClick(viewHolder.tvAgree, position);
                    }
                });
                viewHolder.tvRefuse.setOnClickListener(new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        itemClickListener.onRefuseClick(viewHolder.tvRefuse, position);
                    }
                });
            }
            return view;
        }

        /**
         * Caches the row's sixteen TextViews once per inflated view, so recycled rows skip the
         * findViewById lookups.
         */
        class ViewHolder {
            private TextView tvOrderId;
            private TextView tvShopName;
            private TextView tvShopMobile;
            private TextView tvShopAddress;
            private TextView tvSku;
            private TextView tvClientNote;
            private TextView tvClientName;
            private TextView tvClientMobile;
            private TextView tvClientExceptTime;
            private TextView tvClientAddress;
            private TextView tvClientTime;
            private TextView tvAgree;
            private TextView tvRefuse;
            private TextView tvAcceptTime;
            private TextView tvTimeout;
            private TextView tvAmount;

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

    /**
     * Callback for the two action buttons on each order card. Both methods receive the button view
     * and the row's position in the adapter's list.
     */
    public interface ItemClickListener {
        void onConfirmClick(View view, int position);

        void onRefuseClick(View view, int position);
    }

}
