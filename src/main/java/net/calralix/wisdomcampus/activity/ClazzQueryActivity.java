/*
 * Builds the classroom query form. On start it fetches the user's school areas and their buildings
 * from the app server. The user then picks an area, a building, a date and a range of lesson
 * periods, and the query opens ClazzActivity with those choices. The pickers fill shared fields
 * (selectorBuildingId, selectorStart, selectEnd and the date TextView), and the query button
 * checks them before launching. The area and building pickers get click listeners only after the
 * server reply has arrived, and the building picker only after an area is chosen. The date shows
 * today by default and is replaced through the onDateSet callback.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DoublePicker;
import cn.qqtheme.framework.picker.OptionPicker;

import com.fastaccess.datetimepicker.DatePickerFragmentDialog;
import com.fastaccess.datetimepicker.DateTimeBuilder;
import com.fastaccess.datetimepicker.callback.DatePickerCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.classroom.Building;
import net.calralix.wisdomcampus.model.classroom.SchoolAreaAndBuilding;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * @Description: 教室查询
 */
public class ClazzQueryActivity extends BaseActivity implements DatePickerCallback {
    private Context context;
    private CustomTitlebar customTitleBar;
    private RelativeLayout viewSchool, viewBuilding, viewDate, viewPeriod;
    private TextView tvSchoolValue, tvBuildingValue, tvDateValue, tvPeriodValue;
    private Button query;
    /**
     * Maps each area name to its buildings, filled once from the server reply; loadBuilding looks
     * up the chosen area here. If an area name repeats, it keeps the buildings of its last
     * occurrence.
     */
    final Map<String, List<Building>> operationMap = new HashMap<>();
    /**
     * Area names in server order, used as the option list of the area picker.
     */
    final ArrayList<String> schoolArea = new ArrayList<>();
    /**
     * Building display names and their ids, kept as parallel lists so the index returned by the
     * building picker selects the matching id; both are rebuilt together on each area choice.
     */
    final ArrayList<String> schoolBuilding = new ArrayList<>();
    final ArrayList<String> selectorBuildingIds = new ArrayList<>();
    /**
     * Labels for periods one to twelve; picker index i stands for period i + 1.
     */
    final ArrayList<String> firstData = new ArrayList<>();
    /**
     * End labels that match firstData index for index, so the two picker columns read as one
     * range.
     */
    final ArrayList<String> secondData = new ArrayList<>();
    private PromptDialog promptDialog;
    private int spNo, period;
    /**
     * Id of the chosen building; null until one is picked and reset to null whenever the area
     * changes, which blocks the query.
     */
    private String selectorBuildingId;
    /**
     * First and last chosen period, counted from 1; 0 means no valid range, which is the value the
     * query button rejects.
     */
    private int selectorStart, selectEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clazz_query);
        initViews();
        // initParams must run before initEvents because it sets context and promptDialog, which
        // loadAreaAndBuilding and the listeners use.
        initParams();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        viewSchool = (RelativeLayout) findViewById(R.id.view_school);
        tvSchoolValue = (TextView) findViewById(R.id.tv_school_value);
        viewBuilding = (RelativeLayout) findViewById(R.id.view_building);
        tvBuildingValue = (TextView) findViewById(R.id.tv_building_value);
        viewDate = (RelativeLayout) findViewById(R.id.view_date);
        tvDateValue = (TextView) findViewById(R.id.tv_date_value);
        viewPeriod = (RelativeLayout) findViewById(R.id.view_period);
        tvPeriodValue = (TextView) findViewById(R.id.tv_period_value);
        query = (Button) findViewById(R.id.query);
    }

    private void initParams() {
        context = this;
        promptDialog = new PromptDialog(this);

        firstData.add("第一节");
        firstData.add("第二节");
        firstData.add("第三节");
        firstData.add("第四节");
        firstData.add("第五节");
        firstData.add("第六节");
        firstData.add("第七节");
        firstData.add("第八节");
        firstData.add("第九节");
        firstData.add("第十节");
        firstData.add("第十一节");
        firstData.add("第十二节");

        secondData.add("到第一节");
        secondData.add("到第二节");
        secondData.add("到第三节");
        secondData.add("到第四节");
        secondData.add("到第五节");
        secondData.add("到第六节");
        secondData.add("到第七节");
        secondData.add("到第八节");
        secondData.add("到第九节");
        secondData.add("到第十节");
        secondData.add("到第十一节");
        secondData.add("到第十二节");
    }

    private void initEvents() {
        //统一事件处理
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

        //加载校区信息
        loadAreaAndBuilding();

        //默认赋值为当日日期，格式为yyyy-MM-dd
        tvDateValue.setText(DateUtils.dateToString(new Date(), "yyyy-MM-dd"));

        // Opens the date dialog; the picked date comes back in onDateSet, which this activity
        // implements as DatePickerCallback.
        viewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragmentDialog mDateFragmentPickerDialog = DatePickerFragmentDialog.newInstance(DateTimeBuilder
                        .newInstance().withTheme(R.style.PickersTheme));
                mDateFragmentPickerDialog.show(getSupportFragmentManager(), "DatePickerFragmentDialog");
            }
        });

        viewPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoublePicker picker = new DoublePicker(ClazzQueryActivity.this, firstData, secondData);
                picker.setDividerVisible(false);
                // The picker opens on first period to second period.
                picker.setSelectedIndex(0, 1);
                picker.setOnPickListener(new DoublePicker.OnPickListener() {
                    @Override
                    public void onPicked(int selectedFirstIndex, int selectedSecondIndex) {
                        // Rejects a range whose start is after its end and clears the previous
                        // choice so an old range cannot be queried; equal indices are allowed and
                        // give a single period.
                        if (selectedFirstIndex > selectedSecondIndex) {
                            Toast.makeText(context, "请选择正确的节数", Toast.LENGTH_SHORT).show();
                            tvPeriodValue.setText("");
                            selectorStart = 0;
                            selectEnd = 0;
                        } else {
                            period = selectedFirstIndex;
                            tvPeriodValue.setText(firstData.get(selectedFirstIndex) + secondData.get(selectedSecondIndex));
                            // Converts 0-based picker indices to period numbers: picking indices 2
                            // and 4 shows 第三节到第五节 and stores 3 and 5.
                            selectorStart = selectedFirstIndex + 1;
                            selectEnd = selectedSecondIndex + 1;
                        }
                    }
                });
                picker.show();
            }
        });

        query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order building, date, period, and only the first missing one
                // is reported.
                if (StringUtils.isNullOrEmpty(selectorBuildingId)) {
                    promptDialog.showInfo("请选择楼号");
                } else if (StringUtils.isNullOrEmpty(tvDateValue.getText().toString().trim())) {
                    promptDialog.showInfo("请选择日期");
                } else if (selectorStart == 0 || selectEnd == 0) {
                    promptDialog.showInfo("请选择节次");
                } else {
                    Intent intent = new Intent(context, ClazzActivity.class);
                    // The date is passed as the displayed yyyy-MM-dd text; the building id and
                    // period numbers are passed as Strings.
                    intent.putExtra("ClazzActivity.QUREY_DATE", tvDateValue.getText());
                    intent.putExtra("ClazzActivity.QUREY_BUILDING_ID", "" + selectorBuildingId);
                    intent.putExtra("ClazzActivity.QUREY_START", "" + selectorStart);
                    intent.putExtra("ClazzActivity.QUREY_END", "" + selectEnd);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * @description: 校区和楼号基础数据
     */
    private void loadAreaAndBuilding() {
        // The loading prompt stays until the reply arrives; onResponse dismisses it on success or
        // replaces it with an error, and onError does the same.
        promptDialog.showLoading("加载中...");
        //时间戳（13位）
        String timestamp = "" + new Date().getTime();
        //accessToken加密后用-替换%
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        //签名计算公式：MD5(时间戳 + 登录用户的accessToken + 系统私钥)
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SYSTEM_SECRET");
        // The request body is a JSON object holding only the logged-in user's school id, encrypted
        // below in the same way as the token.
        String params = "{\"schoolId\":" + LoginCheck.getLoginedUser().getSchoolId() + "}";
        Logger.i("未加密参数：" + params);
        //对参数进行加密，并用-替换%
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");

        // The sign is computed from the raw access token, while the accessToken parameter carries
        // the encrypted one; all four values are sent as query parameters of a GET.
        OkHttpUtils.get()
                .url("http://203.0.113.10/wds-zhxy-appServer/zhxyapp/lessonTable/schoolAreaAndBuilding/get")
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        try {
                            String jsonStr = response.body().string().trim();
                            if (!StringUtils.isNullOrEmpty(jsonStr)) {
                                Gson gson = new Gson();
                                return gson.fromJson(jsonStr, ReturnMsg.class);
                            } else {
                                return null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        promptDialog.showError("服务器开小差了，请稍后重试！");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnMsg returnMsg = (ReturnMsg) response;
                        // Success needs a non-null reply with success set; data is itself a JSON
                        // string and is parsed a second time into the list of areas.
                        if (returnMsg != null && returnMsg.success) {
                            promptDialog.dismissImmediately();
                            Logger.i(returnMsg.data);
                            Gson gson = new Gson();
                            List<SchoolAreaAndBuilding> schoolAreaAndBuildings = gson.fromJson(returnMsg.data,
                                    new TypeToken<List<SchoolAreaAndBuilding>>() {
                                    }.getType());
                            // An empty list leaves the area picker without a listener, so the form
                            // cannot be completed.
                            if (schoolAreaAndBuildings != null && schoolAreaAndBuildings.size() > 0) {
                                loadAreaAndBuildingToView(schoolAreaAndBuildings);
                            }
                        } else {
                            promptDialog.showError("服务器开小差了，请稍后重试！");
                        }
                    }
                });
    }

    /**
     * @param schoolAreaAndBuildings 校区楼号基本列表
     * @description: 校区和楼号赋值到View
     */
    private void loadAreaAndBuildingToView(List<SchoolAreaAndBuilding> schoolAreaAndBuildings) {

        // Appends without clearing schoolArea, so this method expects to run once per activity.
        for (SchoolAreaAndBuilding schoolAreaAndBuilding : schoolAreaAndBuildings) {
            schoolArea.add(schoolAreaAndBuilding.getSchoolAreaName());
            operationMap.put(schoolAreaAndBuilding.getSchoolAreaName(), schoolAreaAndBuilding.getBuildings());
        }

        // The area picker is wired only here, after the data exists; picking an area reloads its
        // buildings.
        viewSchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionPicker picker = new OptionPicker(ClazzQueryActivity.this, schoolArea);
                picker.setCanceledOnTouchOutside(false);
                picker.setSelectedIndex(0);
                picker.setCycleDisable(true);
                picker.setTextSize(16);
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        loadBuilding(item);
                    }
                });
                picker.show();
            }
        });

        //只有一个校区时，默认加载该校区的楼号
        if (schoolAreaAndBuildings.size() == 1) {
            // With a single area the user never has to open the area picker, because its buildings
            // are loaded directly.
            loadBuilding(schoolAreaAndBuildings.get(0).getSchoolAreaName());
        }
    }

    /**
     * @param schoolAreaName 校区名称
     * @description: 加载楼号
     */
    private void loadBuilding(final String schoolAreaName) {

        // Changing the area clears the building text and id so that a building from the old area
        // cannot be submitted.
        tvSchoolValue.setText(schoolAreaName);
        tvBuildingValue.setText("");
        selectorBuildingId = null;

        schoolBuilding.clear();
        selectorBuildingIds.clear();
        for (Building building : operationMap.get(schoolAreaName)) {
            schoolBuilding.add(building.getMc());
            selectorBuildingIds.add(building.getDm());
        }
        //清除上一个点击事件
        viewBuilding.setOnClickListener(null);
        // The listener reads schoolBuilding and selectorBuildingIds, which were just rebuilt, so
        // it shows the current area's buildings.
        viewBuilding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionPicker picker = new OptionPicker(ClazzQueryActivity.this, schoolBuilding);
                picker.setCanceledOnTouchOutside(false);
                picker.setSelectedIndex(0);
                picker.setCycleDisable(true);
                picker.setTextSize(16);
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        tvBuildingValue.setText(item);
                        // index is the position in schoolBuilding, which is the same position as
                        // the id in selectorBuildingIds.
                        selectorBuildingId = selectorBuildingIds.get(index);
                    }
                });
                picker.show();
            }
        });
    }

    /**
     * @param timeInMillis 选择的时间，毫秒
     * @description: DatePickerFragmentDialog选择日期后的回调函数
     */
    @Override
    public void onDateSet(long timeInMillis) {
        // Replaces the default date with the picked day, using the same yyyy-MM-dd format.
        tvDateValue.setText(DateUtils.dateToString(DateUtils.longToDate(timeInMillis), "yyyy-MM-dd"));
    }
}
