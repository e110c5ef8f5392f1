/*
 * Shows one shop's sales as a table of product name, quantity and total price over a chosen date
 * range, with a total row at the bottom. onCreate binds the views, reads the shop from the SHOP
 * intent extra, then wires the listeners; configTable starts the first load for the current day.
 * The day, week and month tabs and the Query button (after two date picks) all call initGoods,
 * which sends a signed GET request and hands the parsed AnalysisModel list to loadTable. loadTable
 * builds the table on the first successful load and afterwards only swaps its rows. selectedTab
 * and the startDate/endDate fields are the state shared between the handlers.
 */
package net.calralix.wisdomcampus.market.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DatePicker;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.IFormat;
import com.bin.david.form.data.format.bg.BaseCellBackgroundFormat;
import com.bin.david.form.data.format.count.ICountFormat;
import com.bin.david.form.data.table.TableData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.market.AnalysisModel;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

public class MyGoodsAnalysisActivity extends BaseActivity {

    /**
     * Intent extra key; the extra must hold a ShopModel, because initGoods reads its id for every
     * request.
     */
    public static final String SHOP = "MyGoodsAnalysisActivity_SHOP";  //商铺

    /**
     * Tab states kept in selectedTab; SELECTED_HALF_YEAR is the state set after a custom-range
     * query, and it dims all three tabs.
     */
    private static final int SELECTED_DAY = 0;
    private static final int SELECTED_WEEK = 1;
    private static final int SELECTED_MONTH = 2;
    private static final int SELECTED_HALF_YEAR = 3;

    private Context context;
    private CustomTitlebar customTitleBar;
    private TextView tvCurrentDay;
    private TextView tvCurrentWeek;
    private TextView tvCurrentMonth;
    private TextView tvHalfYear;
    private SmartTable<AnalysisModel> smartTable;
    private TextView tvStartDate;
    private TextView tvEndDate;
    private TextView tvQuery;
    private PromptDialog promptDialog;

    /**
     * Fixed when the activity is created, so getCurrentDate keeps returning that day even if the
     * screen stays open past midnight.
     */
    private Date currentDate = new Date();
    private ShopModel shop;  //商品所在商铺
    /**
     * Set by the two date pickers and read by the Query handler; clearDate resets them whenever a
     * preset tab is chosen.
     */
    private String startDate;
    private String endDate;
    private String lastStartDate;  //每次查询后储存开始日期
    private String lastEndDate;  //每次查询后储存结束日期
    private int selectedTab = SELECTED_DAY;
    private TableData<AnalysisModel> tableData;

    /**
     * Renders a price as Double's plain string form, so 12.5 shows as "12.5" and 3.0 as "3.0",
     * with no currency sign or fixed decimals.
     */
    final IFormat<Double> format = new IFormat<Double>() {
        @Override
        public String format(Double aDouble) {
            return String.format("%s", aDouble);
        }
    };

    /**
     * Count format for the name column; it keeps no state and only supplies the label "总计" (total)
     * for the name cell of the count row.
     */
    final ICountFormat<String, Integer> nameFormat = new ICountFormat<String, Integer>() {
        @Override
        public void count(String v) {

        }

        @Override
        public Integer getCount() {
            return null;
        }

        @Override
        public String getCountString() {
            return "总计";
        }

        @Override
        public void clearCount() {

        }
    };

    /**
     * Running sum for the price column's count row; SmartTable calls clearCount, then count for
     * each row, then getCountString.
     */
    final ICountFormat<Double, Double> countFormat = new ICountFormat<Double, Double>() {
        private double total;

        @Override
        public void count(Double v) {
            // Adds through BigDecimal built from the decimal strings, so 0.1 + 0.2 gives exactly
            // 0.3 rather than the double sum 0.30000000000000004.
            BigDecimal b = new BigDecimal(Double.toString(total)).add(new BigDecimal(Double.toString(v)));
            // Rounds after every addition to two decimals, half up: a running value of 1.005
            // becomes 1.01.
            b = b.setScale(2, BigDecimal.ROUND_HALF_UP);
            total = b.doubleValue();
        }

        @Override
        public Double getCount() {
            return total;
        }

        @Override
        public String getCountString() {
            return format.format(total);
        }

        @Override
        public void clearCount() {
            total = 0;
        }
    };

    /**
     * The second argument is the field name SmartTable reads from each AnalysisModel, so it must
     * match the model's field.
     */
    final Column<String> nameColumn = new Column<>("商品名", "skuName");
    final Column<Integer> countColumn = new Column<>("数量", "qty");
    final Column<Double> totalPriceColumn = new Column<>("总价(￥)", "prices", format);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_goods_analysis);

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
        smartTable = (SmartTable) findViewById(R.id.smart_table);
        tvStartDate = (TextView) findViewById(R.id.tv_start_date);
        tvEndDate = (TextView) findViewById(R.id.tv_end_date);
        tvQuery = (TextView) findViewById(R.id.tv_query);
    }

    private void initParams() {
        this.context = this;
        this.shop = (ShopModel) getIntent().getSerializableExtra(SHOP);
        promptDialog = new PromptDialog(this);
    }

    /**
     * configTable runs here, after the views are bound in initViews and the shop is read in
     * initParams, because its first load needs both.
     */
    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });

        configTable();

        tvCurrentDay.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Tapping the tab already shown does nothing, which avoids a repeat request;
                // selectedTab starts as SELECTED_DAY to match the first load.
                if (selectedTab == SELECTED_DAY) {
                    return;
                }
                updateTabStatus(SELECTED_DAY);
                initGoods(false, getCurrentDate(), getCurrentDate());
                // Clearing the picked range after a tab switch stops the date labels from showing
                // a range that no longer matches the table.
                clearDate();
            }
        });

        tvCurrentWeek.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (selectedTab == SELECTED_WEEK) {
                    return;
                }
                updateTabStatus(SELECTED_WEEK);
                // Week range runs from the first day of the current week, as DateUtils computes
                // it, up to the creation day from getCurrentDate.
                initGoods(false, DateUtils.getFirstDayOfWeek("yyyy-MM-dd"), getCurrentDate());
                clearDate();
            }
        });

        tvCurrentMonth.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (selectedTab == SELECTED_MONTH) {
                    return;
                }
                updateTabStatus(SELECTED_MONTH);
                initGoods(false, DateUtils.getFirstDayOfMonth("yyyy-MM-dd"), getCurrentDate());
                clearDate();
            }
        });

        // The picker limits choices to the range from setRangeStart up to today and opens on
        // today; the picked value is only stored and shown, and nothing loads until Query is
        // tapped.
        tvStartDate.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                DatePicker picker = new DatePicker(MyGoodsAnalysisActivity.this);
                picker.setCanceledOnTouchOutside(true);
                picker.setUseWeight(true);
                picker.setTopPadding(20);
                picker.setRangeStart(2017, 1, 1);
                int Year_current = DateUtils.getYear(new Date());
                int Month_current = DateUtils.getMonth(new Date());
                int Day_current = DateUtils.getDay(new Date());
                picker.setRangeEnd(Year_current, Month_current, Day_current);
                picker.setSelectedItem(Year_current, Month_current, Day_current);
                picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        // Built as year-month-day so that inLine and the request can read it with
                        // the pattern yyyy-MM-dd.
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
                DatePicker picker = new DatePicker(MyGoodsAnalysisActivity.this);
                picker.setCanceledOnTouchOutside(true);
                picker.setUseWeight(true);
                picker.setTopPadding(20);
                picker.setRangeStart(2017, 1, 1);
                int Year_current = DateUtils.getYear(new Date());
                int Month_current = DateUtils.getMonth(new Date());
                int Day_current = DateUtils.getDay(new Date());
                picker.setRangeEnd(Year_current, Month_current, Day_current);
                picker.setSelectedItem(Year_current, Month_current, Day_current);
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

        // Validates both dates and their order before loading; each failure shows a toast and
        // leaves the table and tab state unchanged.
        tvQuery.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (StringUtils.isNullOrEmpty(startDate)) {
                    Toast.makeText(context, "请选择开始日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isNullOrEmpty(endDate)) {
                    Toast.makeText(context, "请选择结束日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (inLine(startDate, endDate) == false) {
                    Toast.makeText(context, "请选择正确的日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                lastStartDate = startDate;
                lastEndDate = endDate;
                // Dims all three preset tabs; because selectedTab then matches none of them,
                // tapping any preset tab afterwards reloads it.
                updateTabStatus(SELECTED_HALF_YEAR);
                initGoods(false, startDate,endDate);
            }
        });
    }

    private void clearDate() {
        startDate = "";
        endDate = "";
        tvStartDate.setText("开始日期");
        tvEndDate.setText("结束日期");
    }

    /**
     * Parses both dates with yyyy-MM-dd and compares their millisecond times; equal dates pass, so
     * a one-day range is valid, while a start one day after the end returns false.
     */
    private boolean inLine(String start, String end) {
        long startTime = DateUtils.stringtoDate(start, "yyyy-MM-dd").getTime();
        long endTime = DateUtils.stringtoDate(end, "yyyy-MM-dd").getTime();
        return endTime >= startTime;
    }

    private void configTable() {
        // These count settings must be in place before loadTable builds the TableData; the
        // quantity column uses SmartTable's own count, since it has no custom format.
        nameColumn.setAutoCount(true);
        nameColumn.setCountFormat(nameFormat);
        countColumn.setAutoCount(true);
        totalPriceColumn.setAutoCount(true);
        totalPriceColumn.setCountFormat(countFormat);
        // firstLoad true makes loadTable build the table data and the table config.
        initGoods(true, getCurrentDate(), getCurrentDate());
    }

    /**
     * 加载店铺内的商品数据
     *
     * @param firstLoad 是否第一次加载数据，第一次加载数据需要创建数据源
     */
    private void initGoods(boolean firstLoad, String startDate, String endDate) {
        // The loading dialog is dismissed in onResponse, or replaced by an error state in onError.
        promptDialog.showLoading("加载中...");
        // Current time in milliseconds as a string; it is sent as the timestamp and is also part
        // of the signed text, so both must use the same value.
        String timestamp = ""+new Date().getTime();
        String accessToken = SessionManager.getInstance().getAccessToken();
        // The sign is computed over timestamp, then the access token, then the client secret, in
        // that order.
        String sign = Md5Code.createMd5Code(timestamp + accessToken + "YOUR_CLIENT_SECRET");
        // Request body built by hand as JSON: shopId as a bare number and both dates as quoted
        // strings; shop must be non-null here.
        String params = "{\"shopId\":"+this.shop.getId()
                +", \"startDate\":\"" + startDate + "\""
                + ", \"endDate\":\"" + endDate + "\""
                + "}";
        Logger.i("未加密params：" + params);
        String encryptToken = PasswordEncryptor.encrypt(accessToken);
        // Every % in the encrypted text is replaced by -, for both the token and the params,
        // before they are added as query parameters.
        encryptToken = encryptToken.replaceAll("%", "-");
        String encryptParams = PasswordEncryptor.encrypt(params);
        encryptParams = encryptParams.replaceAll("%", "-");
        Logger.i("加载分析数据url：http://203.0.113.10/zhxyomsserver/zhxyoms/shop/salesAnalysis/statistics?sign=" + sign +
                "&timestamp=" + timestamp + "&params=" + encryptParams);
        OkHttpUtils
                .get()
                .url("http://203.0.113.10/zhxyomsserver/zhxyoms/shop/salesAnalysis/statistics")
                .addParams("sign", sign)
                .addParams("accessToken", encryptToken)
                .addParams("timestamp", timestamp)
                .addParams("params", encryptParams)
                .build().execute(new Callback() {

            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                Gson gson = new Gson();
                String result = response.body().string().trim();
                Logger.json(result);
                if (!StringUtils.isNullOrEmpty(result)) {
                    return gson.fromJson(result, new TypeToken<List<AnalysisModel>>() {
                    }.getType());
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Only shows the error; tableData and the table keep whatever they showed before.
                promptDialog.showError("加载失败");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object response, int id) {
                List analysisModels = (List<AnalysisModel>) response;
                promptDialog.dismissImmediately();
                // firstLoad is the value captured when this request was made.
                loadTable(firstLoad, (List<AnalysisModel>) analysisModels);
            }
        });
    }

    public void loadTable(boolean firstLoad, List<AnalysisModel> analysisModels) {
        // tableData being null also covers a failed first load: a later load, even with firstLoad
        // false, still builds the table instead of calling setT on null.
        if (firstLoad || tableData == null) {
            tableData = new TableData<>("商品售卖统计", analysisModels, nameColumn, countColumn, totalPriceColumn);
            tableData.setShowCount(true);

            // The minimum width equals the screen width in pixels, so the table fills the screen,
            // and the column letter header is hidden.
            smartTable.getConfig().setMinTableWidth(getResources().getDisplayMetrics().widthPixels)
                    .setShowXSequence(false)
                    .setContentBackgroundFormat(new BaseCellBackgroundFormat<CellInfo>() {
                        @Override
                        public int getBackGroundColor(CellInfo cellInfo) {
                            // Alternates row colours by row position: even rows use list_divider,
                            // odd rows use white.
                            if (cellInfo.position % 2 == 0) {
                                return ContextCompat.getColor(context, R.color.list_divider);
                            }
                            return ContextCompat.getColor(context, R.color.white);
                        }
                    });
            smartTable.setTableData(tableData);
        } else {
            // Later loads keep the same columns and count formats and only replace the rows before
            // redrawing.
            tableData.setT(analysisModels);
            smartTable.setTableData(tableData);
        }
    }

    /**
     * Stores the state first so the tab handlers can detect a repeat tap, then highlights the
     * chosen tab with colorPrimary and dims the others; any unknown value is treated like
     * SELECTED_DAY.
     */
    private void updateTabStatus(int status) {
        this.selectedTab = status;
        switch (status) {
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
     * Formats currentDate, the activity's creation time, as yyyy-MM-dd.
     */
    private String getCurrentDate() {
        return DateUtils.dateToString(currentDate, "yyyy-MM-dd");
    }

}
