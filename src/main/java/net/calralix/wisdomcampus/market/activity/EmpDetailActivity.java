/*
 * Shows one shop employee's profile and delivery order counts, and lets the shop owner query those
 * counts for a date range, chat with the employee, or delete them from the shop. onCreate binds
 * the views, then reads the employee (USER extra) and shop (SHOP extra) from the launching Intent,
 * then wires the listeners and immediately loads today's statistics. The date pickers fill
 * startDate and endDate, the query button checks them and calls load, and load's callback fills
 * the three count views. Deleting sends a signed request, posts a ShopUserEvent on success and
 * closes the screen.
 */
package net.calralix.wisdomcampus.market.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DatePicker;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Date;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.chatting.ChatActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.event.ShopUserEvent;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.model.market.v2.CarriageStatistics4Status;
import net.calralix.wisdomcampus.model.market.v2.ShopUser;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 员工详情
 */
public class EmpDetailActivity extends BaseActivity {

    private CustomTitlebar customTitleBar;
    /**
     * Set to this activity in initParams and used for toasts, Glide and Intents; it is null until
     * initParams runs.
     */
    private Context context;

    private ImageView ivAvatar;

    private TextView tvName;
    private TextView tvMobile;
    private TextView tvDate;
    private TextView tvSchool;
    private TextView tvTotalOrder;
    private TextView tvSendingOrder;
    private TextView tvFinishOrder;
    private Button btnDelete;
    private Button btnContact;

    private TextView tvStartDate;
    private TextView tvEndDate;
    private TextView tvQuery;

    private PromptDialog promptDialog;

    /**
     * Intent extra key under which the caller must put the ShopUser shown here; initParams casts
     * it without checking.
     */
    public final static String USER = "EmpActivity.USER";
    private ShopUser user;
    /**
     * Captured once when the activity object is built, so the first load always queries the day
     * the screen was created, even if it stays open past midnight.
     */
    private Date currentDate = new Date();

    /**
     * Both stay null until the matching picker reports a date; each holds the picked year, month
     * and day joined by hyphens, and the query button refuses to run while either is null or
     * empty.
     */
    private String startDate;
    private String endDate;

    /**
     * Its id goes into every statistics request, and it is forwarded unchanged to the order list
     * screen.
     */
    private ShopModel shop;

    private RelativeLayout rlDetail;
    /**
     * Intent extra key under which the caller must put the ShopModel the employee belongs to.
     */
    public static final String SHOP = "EmpDetailActivity.SHOP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_detail);
        // The order matters: initEvents dereferences the views from initViews and the user, shop,
        // context and promptDialog fields set by initParams, so swapping these calls would throw a
        // NullPointerException.
        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvMobile = (TextView) findViewById(R.id.tv_mobile);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvSchool = (TextView) findViewById(R.id.tv_school);
        tvTotalOrder = (TextView) findViewById(R.id.tv_total_order);
        tvSendingOrder = (TextView) findViewById(R.id.tv_sending_order);
        tvFinishOrder = (TextView) findViewById(R.id.tv_finish_order);
        btnDelete = (Button) findViewById(R.id.btn_delete);
        btnContact = (Button) findViewById(R.id.btn_contact);
        tvStartDate = (TextView) findViewById(R.id.tv_start_date);
        tvEndDate = (TextView) findViewById(R.id.tv_end_date);
        tvQuery = (TextView) findViewById(R.id.tv_query);
        rlDetail = (RelativeLayout) findViewById(R.id.rl_detail);
    }

    private void initParams() {
        context = this;
        // Both extras must be present, because initEvents and load call methods on user and shop
        // without any null check.
        user = (ShopUser) getIntent().getSerializableExtra(USER);
        promptDialog = new PromptDialog(this);
        shop = (ShopModel) getIntent().getSerializableExtra(SHOP);
    }

    /**
     * Besides registering listeners, this fills the static profile texts from user and ends by
     * starting the first network load, so it must run only after initParams.
     */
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
        // Loads the employee's work photo, not the account avatar, into the avatar view.
        Glide.with(context).load(user.getWorkImg()).into(ivAvatar);
        // Each profile line is built the same way: a 12-size label in the light font colour
        // followed by a 14-size value in the normal colour, which parse then writes into the
        // target TextView.
        TextParser tpName = new TextParser();
        tpName.append("姓名：", 12, getResources().getColor(R.color.font_color_light));
        tpName.append(user.getUser().getName(), 14, getResources().getColor(R.color.normal_font_color));
        tpName.parse(tvName);
        TextParser tpMobile = new TextParser();
        tpMobile.append("联系电话：", 12, getResources().getColor(R.color.font_color_light));
        tpMobile.append(user.getUser().getMobile(), 14, getResources().getColor(R.color.normal_font_color));
        tpMobile.parse(tvMobile);

        TextParser tpDate = new TextParser();
        tpDate.append("加入日期：", 12, getResources().getColor(R.color.font_color_light));
        tpDate.append(user.getJoinTime(), 14, getResources().getColor(R.color.normal_font_color));
        tpDate.parse(tvDate);

        TextParser tpSchool = new TextParser();
        tpSchool.append("学校：", 12, getResources().getColor(R.color.font_color_light));
        tpSchool.append(user.getUser().getSchoolName(), 14, getResources().getColor(R.color.normal_font_color));
        tpSchool.parse(tvSchool);

        tvStartDate.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                DatePicker picker = new DatePicker(EmpDetailActivity.this);
                picker.setCanceledOnTouchOutside(true);
                picker.setUseWeight(true);
                picker.setTopPadding(20);
                picker.setRangeStart(2017, 1, 1);//2017-01-01
                // The current date is re-read each time the picker opens, so its upper bound
                // follows the real day rather than currentDate.
                int currentYear = DateUtils.getYear(new Date());
                int currentMonth = DateUtils.getMonth(new Date());
                int currentDay = DateUtils.getDay(new Date());
                // The range ends at today and today is preselected, so a future date cannot be
                // picked for either bound.
                picker.setRangeEnd(currentYear, currentMonth, currentDay);
                picker.setSelectedItem(currentYear, currentMonth, currentDay);
                picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        // Stored as a string rather than a Date; inLine later parses it back with
                        // the "yyyy-MM-dd" pattern.
                        startDate = year + "-" + month + "-" + day;
                        tvStartDate.setText(startDate);
                    }
                });
                picker.show();
            }
        });

        // Same picker setup as the start date; the two pickers do not constrain each other, so
        // their order is only checked when the query runs.
        tvEndDate.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                DatePicker picker = new DatePicker(EmpDetailActivity.this);
                picker.setCanceledOnTouchOutside(true);
                picker.setUseWeight(true);
                picker.setTopPadding(20);
                picker.setRangeStart(2017, 1, 1);//2017-01-01
                int currentYear = DateUtils.getYear(new Date());
                int currentMonth = DateUtils.getMonth(new Date());
                int currentDay = DateUtils.getDay(new Date());
                picker.setRangeEnd(currentYear, currentMonth, currentDay);
                picker.setSelectedItem(currentYear, currentMonth, currentDay);
                picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        endDate = year + "-" + month + "-" + day;
                        tvEndDate.setText(endDate);
                    }
                });
                picker.show();
            }
        });

        tvQuery.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Checks run in order start, end, then ordering, so only the first problem is
                // reported as a toast and no request is sent.
                if (StringUtils.isNullOrEmpty(startDate)) {
                    Toast.makeText(context, "请选择开始日期", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (StringUtils.isNullOrEmpty(endDate)) {
                    Toast.makeText(context, "请选择结束日期", Toast.LENGTH_SHORT).show();
                    return;
                }

                // For example, start 2017-03-05 and end 2017-03-04 gives end < start, so inLine
                // returns false and the "choose a correct date" toast is shown; equal dates pass.
                if (!inLine(startDate, endDate)) {
                    Toast.makeText(context, "请选择正确的日期", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Uses the user-chosen range; the result replaces the counts loaded at startup.
                load(startDate, endDate);
            }
        });

        btnContact.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Inside the callback the employee's serviceId is compared with the logged-in
                // user's serviceId, so an owner cannot open a chat with themselves.
                LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        if (!user.getUser().getServiceId().equals(LoginCheck.getLoginedUser().getServiceId())) {
                            Intent intent = new Intent(context, ChatActivity.class);
                            Bundle bundle = new Bundle();
                            // ChatActivity receives the whole user object under "user_class" plus
                            // the serviceId as targetId and the alias as targetName; putExtras
                            // merges the bundle into the same Intent.
                            bundle.putSerializable("user_class", user.getUser());
                            intent.putExtra("targetId", user.getUser().getServiceId());
                            intent.putExtra("targetName", user.getUser().getAlias());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Toast.makeText(context, "不能给自己发消息！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        btnDelete.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The delete request is sent only from the positive button; cancelling the dialog
                // sends nothing, and back or outside taps are ignored.
                new CircleDialog.Builder(EmpDetailActivity.this)
                        .setWidth((float) 0.7) //宽度设置对话框占屏幕宽度的比例0.0~1.0
                        .setTitle("提示")
                        .setText("确认删除当前员工？")
                        .setPositive("删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                promptDialog.showLoading("删除中...");
                                // The request is authenticated by three values: a millisecond
                                // timestamp, the access token encrypted with every '%' turned into
                                // '-', and a sign that is the MD5 of timestamp plus the
                                // unencrypted token plus a fixed suffix.
                                String timestamp = "" + new Date().getTime();
                                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken())
                                        .replaceAll("%", "-");
                                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
                                // The employee is identified only by the ShopUser id, sent as a
                                // JSON object encrypted the same way as the token.
                                String params = PasswordEncryptor.encrypt("{\"id\":" + user.getId() + "}")
                                        .replaceAll("%", "-");
                                Logger.i("删除派送员:" + "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/delete/shopUser" + "&sign=" + sign + "&timestamp=" + timestamp
                                        + "&params=" + params);
                                OkHttpUtils.get()
                                        .url("http://203.0.113.10/zhxyomsserver/zhxyoms/shop/delete/shopUser")
                                        .addParams("sign", sign)
                                        .addParams("timestamp", timestamp)
                                        .addParams("accessToken", accessToken)
                                        .addParams("params", params)
                                        .build()
                                        .execute(new Callback<ReturnModel>() {
                                            @Override
                                            public ReturnModel parseNetworkResponse(Response response, int id) throws Exception {
                                                // An empty body yields null instead of a Gson call,
                                                // and onResponse treats null as a failed delete.
                                                String result = response.body().string().trim();
                                                Logger.json(result);
                                                if (!StringUtils.isNullOrEmpty(result)) {
                                                    Gson gson = new Gson();
                                                    return gson.fromJson(result, ReturnModel.class);
                                                }
                                                return null;
                                            }

                                            @Override
                                            public void onError(Call call, Exception e, int id) {
                                                // The loading dialog is dismissed on both the error
                                                // and the response path so it never stays on screen.
                                                promptDialog.dismissImmediately();
                                                Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                                e.printStackTrace();
                                            }

                                            @Override
                                            public void onResponse(ReturnModel response, int id) {
                                                promptDialog.dismissImmediately();
                                                // Only a non-null model with success set counts as
                                                // deleted; any other outcome keeps the screen open
                                                // with a failure toast.
                                                if (response != null && response.success) {
                                                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                                                    // Subscribers receive the deleted ShopUser with
                                                    // STATUS_DELETE before this screen finishes, so an
                                                    // employee list can drop that entry.
                                                    EventBus.getDefault().post(new ShopUserEvent(ShopUserEvent.STATUS_DELETE, user));
                                                    finish();
                                                } else {
                                                    Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            }
                        })
                        .configPositive(new ConfigButton() {
                            @Override
                            public void onConfig(ButtonParams params) {
                                params.textColor = Color.RED; //positive按钮字体颜色
                            }
                        })
                        .setNegative("取消", null)
                        .setCancelable(false)//设置按返回键时的响应，false则不响应，true或不设置则响应
                        .setCanceledOnTouchOutside(false)//设置按空白处时的响应，false则不响应，true或不设置则响应
                        .show();


            }
        });

        rlDetail.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The extras use the "EmpManagerActivity." keys, not this class's USER and SHOP
                // constants; they must match whatever EmpOrderListActivity reads.
                Intent intent = new Intent(context, EmpOrderListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("EmpManagerActivity.SHOP", shop);
                bundle.putSerializable("EmpManagerActivity.USER", user);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Initial statistics cover a single day: both bounds are the formatted currentDate, so
        // "from today to today".
        load(getCurrentDate(), getCurrentDate());
    }

    /**
     * Formats the fixed currentDate with the same "yyyy-MM-dd" pattern that inLine parses, so the
     * startup range uses the same format as picked dates.
     */
    private String getCurrentDate() {
        return DateUtils.dateToString(currentDate, "yyyy-MM-dd");
    }

    /**
     * Compares the two dates as epoch milliseconds after parsing; it returns true when end is on
     * or after start.
     */
    private boolean inLine(String startDate, String endDate) {
        long start = DateUtils.stringtoDate(startDate, "yyyy-MM-dd").getTime();
        long end = DateUtils.stringtoDate(endDate, "yyyy-MM-dd").getTime();

        return end >= start;
    }

    /**
     * Shows a loading dialog, signs the request like the delete call, and sends the shop id, the
     * employee's serviceId and the two date strings as encrypted JSON.
     */
    private void load(String startDate, String endDate) {
        promptDialog.showLoading("加载中...");
        String timestamp = "" + new Date().getTime();
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken())
                .replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
        // The dates are inserted as quoted strings while shopId is inserted unquoted; userId is
        // the employee's serviceId, not the ShopUser id used for deletion.
        String params = PasswordEncryptor.encrypt("{\"startDate\":\"" + startDate + "\", \"endDate\":\"" + endDate + "\", " +
                "\"shopId\":" + shop.getId() + ", \"userId\":\"" + user.getUser().getServiceId() + "\"}")
                .replaceAll("%", "-");
        Logger.i("查询店铺派送员派送情况订单:" + "http://203.0.113.10/zhxyomsserver/zhxyoms/carriage/statistics/carriageOrder4Status" + "&sign=" + sign + "&timestamp=" + timestamp
                + "&params=" + params);
        OkHttpUtils.get()
                .url("http://203.0.113.10/zhxyomsserver/zhxyoms/carriage/statistics/carriageOrder4Status")
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("accessToken", accessToken)
                .addParams("params", params)
                .build()
                .execute(new Callback<CarriageStatistics4Status>() {
                    @Override
                    public CarriageStatistics4Status parseNetworkResponse(Response response, int id) throws Exception {
                        // As with deletion, an empty body produces null, which onResponse ignores.
                        String result = response.body().string().trim();
                        Logger.json(result);
                        if (!StringUtils.isNullOrEmpty(result)) {
                            Gson gson = new Gson();
                            return gson.fromJson(result, CarriageStatistics4Status.class);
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
                    public void onResponse(CarriageStatistics4Status response, int id) {
                        promptDialog.dismissImmediately();
                        // A null result leaves the three count views as they were, so after a
                        // failed query the previous counts stay visible.
                        if (response != null) {
                            // The three counts (total, in delivery, finished) are written with the
                            // same label-and-value styling as the profile lines.
                            TextParser total = new TextParser();
                            total.append("总派送单数：", 12, getResources().getColor(R.color.font_color_light));
                            total.append(response.getTotalCarriage() + "", 14, getResources().getColor(R.color.normal_font_color));
                            total.parse(tvTotalOrder);
                            TextParser working = new TextParser();
                            working.append("正在派送单数：", 12, getResources().getColor(R.color.font_color_light));
                            working.append(response.getWorkingCarriage() + "", 14, getResources().getColor(R.color.normal_font_color));
                            working.parse(tvSendingOrder);
                            TextParser finish = new TextParser();
                            finish.append("已完成派送单数：", 12, getResources().getColor(R.color.font_color_light));
                            finish.append(response.getFinishCarriage() + "", 14, getResources().getColor(R.color.normal_font_color));
                            finish.parse(tvFinishOrder);
                        }
                    }
                });
    }
}
