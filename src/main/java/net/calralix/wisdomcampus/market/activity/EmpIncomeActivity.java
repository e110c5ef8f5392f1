/*
 * Shows income and delivery-count statistics for the carriage user passed in the launching intent,
 * and lets the viewer switch between today, the current week, the current month or a picked date
 * range. onCreate binds the views, then reads the logged-in user and the carriage user, then wires
 * the listeners and loads today's figures straight away. Each tab click and each valid range query
 * goes through loadData, which signs and encrypts the request, calls the statistics endpoint and
 * fills the text views from the parsed reply. The selectedTab field records which range is shown,
 * so clicking the tab already in use does not reload.
 */
package net.calralix.wisdomcampus.market.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DatePicker;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Date;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.market.v2.CarriageStatistics4Prices;
import net.calralix.wisdomcampus.model.market.v2.CarriageUser;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Needs CARRIAGE_USER in its intent extras, because loadData reads the carriage user's id for
 * every request.
 */
public class EmpIncomeActivity extends BaseActivity {
    /**
     * arg: {@link CarriageUser}
     */
    public static final String CARRIAGE_USER = "EmpIncomeActivity.CARRIAGE_USER";

    /**
     * Tab indexes held in selectedTab and switched on in updateTabStatus; SELECTED_HALF_YEAR is
     * the value set when a picked start/end range is queried, and it leaves all three tab labels
     * dimmed.
     */
    private static final int SELECTED_DAY = 0;
    private static final int SELECTED_WEEK = 1;
    private static final int SELECTED_MONTH = 2;
    private static final int SELECTED_HALF_YEAR = 3;

    private Context context;
    private User host;
    private PromptDialog promptDialog;
    private CarriageUser carriageUser;
    // <editor-fold defaultstate="collapsed" desc="Custom TitleBar">
    private CustomTitlebar customTitleBar;
    // </editor-fold>// 自定义TitleBar
    // <editor-fold defaultstate="collapsed" desc="Tab">
    private TextView tvCurrentDay, tvCurrentWeek, tvCurrentMonth;
    private TextView tvHalfYear;
    private TextView separator;
    // </editor-fold>// Tab
    // <editor-fold defaultstate="collapsed" desc="日期选择">
    private TextView tvStartDate, tvEndDate;
    private TextView tvQuery;
    // </editor-fold>// 日期选择
    // <editor-fold defaultstate="collapsed" desc="收入统计">
    private TextView tvAll;
    private TextView tvUnAll;
    // </editor-fold>// 收入统计
    // <editor-fold defaultstate="collapsed" desc="服务次数">
    private TextView tvCountSending, tvCountAll, tvCountFinish;
    // </editor-fold>// 服务次数
    // <editor-fold defaultstate="collapsed" desc="时间段收入">
    private TextView tvTimeIncome;
    private TextView tvTimeUnpay;
    // </editor-fold>// 时间段收入

    private String startDate, endDate;
    /**
     * Captured once when the activity is created, so getCurrentDate keeps returning that day even
     * if the screen stays open past midnight.
     */
    private Date currentDate = new Date();
    /**
     * Starts at SELECTED_DAY, matching the tab that initEvents selects and loads first.
     */
    private int selectedTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initEvents calls loadData at once, which needs the views from
        // initViews and the host, carriage user and dialog from initParams.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_income);
        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        tvCurrentDay = (TextView) findViewById(R.id.tv_current_day);
        tvCurrentWeek = (TextView) findViewById(R.id.tv_current_week);
        tvCurrentMonth = (TextView) findViewById(R.id.tv_current_month);
        tvHalfYear = (TextView) findViewById(R.id.tv_half_year);
        separator = (TextView) findViewById(R.id.separator);
        tvStartDate = (TextView) findViewById(R.id.tv_start_date);
        tvEndDate = (TextView) findViewById(R.id.tv_end_date);
        tvQuery = (TextView) findViewById(R.id.tv_query);
        tvAll = (TextView) findViewById(R.id.tv_all);
        tvUnAll = (TextView) findViewById(R.id.tv_un_all);
        tvCountSending = (TextView) findViewById(R.id.tv_count_sending);
        tvCountAll = (TextView) findViewById(R.id.tv_count_all);
        tvCountFinish = (TextView) findViewById(R.id.tv_count_finish);
        tvTimeIncome = (TextView) findViewById(R.id.tv_time_income);
        tvTimeUnpay = (TextView) findViewById(R.id.tv_time_unpay);
    }

    private void initParams() {
        context = this;
        promptDialog = new PromptDialog(this);
        host = LoginCheck.getLoginedUser();
        // Stays null when the extra is missing, and loadData would then fail on
        // carriageUser.getId().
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

        // The initial load covers a single day, with today as both start and end, before any tab
        // is clicked.
        updateTabStatus(SELECTED_DAY);
        loadData(getCurrentDate(), getCurrentDate());

        tvCurrentDay.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // A click on the tab that is already shown does nothing; after a custom query
                // selectedTab is SELECTED_HALF_YEAR, so every tab reloads again.
                if (selectedTab == SELECTED_DAY) return;
                updateTabStatus(SELECTED_DAY);
                loadData(getCurrentDate(), getCurrentDate());
                // Resets the custom range, so the query button needs both dates picked again
                // before it will run.
                clearDate();
            }
        });

        tvCurrentWeek.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (selectedTab == SELECTED_WEEK) return;
                updateTabStatus(SELECTED_WEEK);
                // The week range runs from DateUtils' first day of the current week through today,
                // both in yyyy-MM-dd form.
                loadData(DateUtils.getFirstDayOfWeek("yyyy-MM-dd"), getCurrentDate());
                clearDate();
            }
        });

        tvCurrentMonth.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (selectedTab == SELECTED_MONTH) return;
                updateTabStatus(SELECTED_MONTH);
                loadData(DateUtils.getFirstDayOfMonth("yyyy-MM-dd"), getCurrentDate());
                clearDate();
            }
        });

        tvStartDate.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The picker allows dates from 2017-1-1 up to today and opens on today; picking
                // only stores and displays the start date, and nothing loads until the query
                // button is pressed.
                DatePicker picker = new DatePicker(EmpIncomeActivity.this);
                picker.setCanceledOnTouchOutside(true);
                picker.setUseWeight(true);
                picker.setTopPadding(20);
                picker.setRangeStart(2017, 1, 1);
                int currentYear = DateUtils.getYear(new Date());
                int currentMonth = DateUtils.getMonth(new Date());
                int currentDay = DateUtils.getDay(new Date());
                picker.setRangeEnd(currentYear, currentMonth, currentDay);
                picker.setSelectedItem(currentYear, currentMonth, currentDay);
                picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        // Built from the picker's year, month and day strings joined by "-", so
                        // inLine can later parse it with the yyyy-MM-dd pattern.
                        startDate = year + "-" + month + "-" + day;
                        tvStartDate.setText(startDate);
                    }
                });

                picker.show();
            }
        });

        tvEndDate.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Same setup as the start-date picker, but the result goes to endDate.
                DatePicker picker = new DatePicker(EmpIncomeActivity.this);
                picker.setCanceledOnTouchOutside(true);
                picker.setUseWeight(true);
                picker.setTopPadding(20);
                picker.setRangeStart(2017, 1, 1);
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
                // isNullOrEmpty covers both the initial null and the empty string that clearDate
                // sets.
                if (StringUtils.isNullOrEmpty(startDate)) {
                    Toast.makeText(context, "请选择开始日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isNullOrEmpty(endDate)) {
                    Toast.makeText(context, "请选择结束日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Rejects a range whose end falls before its start; an equal start and end passes
                // and loads a single day.
                if (!inLine(startDate, endDate)) {
                    Toast.makeText(context, "请选择正确的日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Marks the custom range as current, dimming all tab labels, so any later tab
                // click is no longer skipped by its own guard.
                updateTabStatus(SELECTED_HALF_YEAR);
                loadData(startDate, endDate);
            }
        });
    }

    /**
     * Restores the placeholder labels and empties both range fields; the tab listeners call it
     * after they start their load.
     */
    private void clearDate() {
        startDate = "";
        endDate = "";
        tvStartDate.setText("开始日期");
        tvEndDate.setText("结束日期");
    }

    /**
     * 判断时间先后
     * @param startDate 开始时间
     * @param endDate 结束时间
     * @return 正确返回 true 否则返回 false
     */
    private boolean inLine(String startDate, String endDate) {
        Date d1, fd2;
        d1 = DateUtils.stringtoDate(startDate, "yyyy-MM-dd");
        long start = d1.getTime();
        fd2 = DateUtils.stringtoDate(endDate, "yyyy-MM-dd");
        long end = fd2.getTime();
        if (end >= start) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends one signed GET per call and updates the statistics views when the reply arrives; the
     * loading dialog stays up until onError or onResponse dismisses it.
     */
    public void loadData(String startDate, String endDate) {
        promptDialog.showLoading("加载中...");
        // The timestamp is the current time in milliseconds as a string, and it goes into both the
        // sign and the request parameters.
        String timestamp = "" + new Date().getTime();
        // The access token is sent encrypted with every "%" replaced by "-", while the raw,
        // unencrypted token is what goes into the sign below.
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        // The sign is an MD5 of timestamp, raw access token and a fixed suffix, concatenated in
        // that order; changing the order or any part changes the digest.
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        // Builds the JSON by hand: startDate, endDate and userId are quoted strings, while
        // carriageUserId is written unquoted. The whole JSON is then encrypted and gets the same
        // "%" to "-" replacement as the token.
        String params = PasswordEncryptor.encrypt("{\"startDate\":\"" + startDate + "\", \"endDate\":\"" + endDate + "\",\"userId\":\""+ host.getServiceId() +"\",\"carriageUserId\":" + carriageUser.getId() + "}").replaceAll("%", "-");

        // The logged URL masks the access token with *** but includes the sign, timestamp and
        // encrypted params.
        Logger.i("查询派送员收入订单:" + "http://203.0.113.10/zhxyomsserver/zhxyoms/carriage/statistics/userIncome" + "&sign=" + sign + "&timestamp=" + timestamp + "&accessToken=***" + "&params=" + params);
        OkHttpUtils
                .get()
                .url("http://203.0.113.10/zhxyomsserver/zhxyoms/carriage/statistics/userIncome")
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("accessToken", accessToken)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // An empty or blank body yields null rather than a Gson parse, and
                        // onResponse then leaves the previous figures on screen.
                        String json = response.body().string().trim();
                        Logger.json(json);
                        if (!StringUtils.isNullOrEmpty(json)) {
                            CarriageStatistics4Prices carriageStatistics = new Gson().fromJson(json, CarriageStatistics4Prices.class);
                            return carriageStatistics;
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The dialog is dismissed before the toast so a failed request does not
                        // leave the loading indicator showing.
                        promptDialog.dismissImmediately();
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        promptDialog.dismissImmediately();
                        // Receives the object returned by parseNetworkResponse, so the cast
                        // matches the CarriageStatistics4Prices built there.
                        CarriageStatistics4Prices carriageStatistics = (CarriageStatistics4Prices) response;
                        if (carriageStatistics != null) {
                            // The income values are shown with toString, while the three counts
                            // are prefixed with "" so numeric values become text.
                            tvAll.setText(carriageStatistics.getTotalIncome().toString());
                            tvUnAll.setText(carriageStatistics.getUnPayIncome().toString());
                            tvCountSending.setText("" + carriageStatistics.getTimeWorkingCarriage());
                            tvCountAll.setText("" + carriageStatistics.getTimeTotalCarriage());
                            tvCountFinish.setText("" + carriageStatistics.getTimeFinishCarriage());
                            tvTimeIncome.setText(carriageStatistics.getTimeTotalIncome().toString());
                            tvTimeUnpay.setText(carriageStatistics.getTimeUnPayIncome().toString());
                        }
                    }
                });
    }

    /**
     * Stores the index first so the click guards see the new tab. Then it highlights the matching
     * tab in colorPrimary and dims the rest with font_color_light. The default branch colours the
     * labels the same way as SELECTED_DAY.
     */
    private void updateTabStatus(int selectedIndex) {
        selectedTab = selectedIndex;
        switch (selectedIndex) {
            case SELECTED_DAY:
                tvCurrentDay.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvCurrentWeek.setTextColor(getResources().getColor(R.color.font_color_light));
                tvCurrentMonth.setTextColor(getResources().getColor(R.color.font_color_light));
                break;
            case SELECTED_WEEK:
                tvCurrentDay.setTextColor(getResources().getColor(R.color.font_color_light));
                tvCurrentWeek.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvCurrentMonth.setTextColor(getResources().getColor(R.color.font_color_light));
                break;
            case SELECTED_MONTH:
                tvCurrentDay.setTextColor(getResources().getColor(R.color.font_color_light));
                tvCurrentWeek.setTextColor(getResources().getColor(R.color.font_color_light));
                tvCurrentMonth.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            case SELECTED_HALF_YEAR:
                tvCurrentDay.setTextColor(getResources().getColor(R.color.font_color_light));
                tvCurrentWeek.setTextColor(getResources().getColor(R.color.font_color_light));
                tvCurrentMonth.setTextColor(getResources().getColor(R.color.font_color_light));
                break;
            default:
                tvCurrentDay.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvCurrentWeek.setTextColor(getResources().getColor(R.color.font_color_light));
                tvCurrentMonth.setTextColor(getResources().getColor(R.color.font_color_light));
                break;
        }
    }

    /**
     * Formats the creation-time currentDate as yyyy-MM-dd, the form loadData sends for today and
     * as the end of the week and month ranges.
     */
    private String getCurrentDate() {
        return DateUtils.dateToString(currentDate, "yyyy-MM-dd");
    }
}
