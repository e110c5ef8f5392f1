/*
 * Builds a screen where a shop creates a coupon and sends it to the server. onCreate binds the
 * views, reads the shop and promotion passed in the intent, and wires the radio groups so that
 * each choice shows only its own input rows and records the choice in the selected* fields. A
 * school list is fetched at start and feeds the school picker. The title bar's right action runs
 * submit, which checks the fields and builds a Coupon as a parse test, then postToServer signs the
 * request, encrypts the coupon's JSON and posts it. On success it posts a CouponEvent and closes.
 */
package net.calralix.wisdomcampus.coupons.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.OptionPicker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.coupons.model.Coupon;
import net.calralix.wisdomcampus.coupons.model.CouponPromotion;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.School;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.CouponEvent;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.MathUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class CouponsAddActivity extends BaseActivity {
    /**
     * Intent extra keys read in initParams; the shop and promotion objects stored under them are
     * copied into every Coupon built here.
     */
    public static final String TAG_SHOP = "CouponsAddActivity.TAG_SHOP";
    public static final String TAG_PROMOTION = "CouponsAddActivity.TAG_PROMOTION";
    private Context context;
    private ShopModel shopModel;
    private CouponPromotion promotion;
    private User user;
    private School selectedSchool;
    private PromptDialog promptDialog;

    private int selectedLevel = 1;// 适用人群：0注册用户，1实名用户
    private int selectedType = 0; // 是否有折扣：0减金额，1折扣
    private int selectedRestriction = 0;// 是否限制使用：限制使用
    private int selectedValid = 1; //有效期类型：0具体时间，1相对时间

    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;
    @BindView(R.id.view_sub)
    RelativeLayout viewSub;
    @BindView(R.id.view_sub_condition)
    RelativeLayout viewSubCondition;
    @BindView(R.id.view_discount)
    RelativeLayout viewDiscount;
    @BindView(R.id.view_discount_condition)
    RelativeLayout viewDiscountCondition;
    @BindView(R.id.view_direct_start_time)
    RelativeLayout viewDirectStartTime;
    @BindView(R.id.view_direct_end_time)
    RelativeLayout viewDirectEndTime;
    @BindView(R.id.view_relative_end_time)
    RelativeLayout viewRelativeEndTime;
    @BindView(R.id.view_school)
    RelativeLayout viewSchool;
    @BindView(R.id.et_coupons_name)
    EditText etCouponsName;
    @BindView(R.id.tv_coupons_name)
    TextView tvCouponsName;
    @BindView(R.id.et_coupons_desc)
    EditText etCouponsDesc;
    @BindView(R.id.tv_coupons_desc)
    TextView tvCouponsDesc;
    @BindView(R.id.radio_group_type)
    RadioGroup radioGroupType;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.radio_btn_sub)
    RadioButton radioBtnSub;
    @BindView(R.id.radio_btn_discount)
    RadioButton radioBtnDiscount;
    @BindView(R.id.tv_date_type)
    TextView tvDateType;
    @BindView(R.id.tv_restriction)
    TextView tvRestriction;
    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.et_amount)
    EditText etAmount;
    @BindView(R.id.tv_condition_amount)
    TextView tvConditionAmount;
    @BindView(R.id.et_condition_amount)
    EditText etConditionAmount;
    @BindView(R.id.radio_btn_only)
    RadioButton radioBtnOnly;
    @BindView(R.id.tv_discount)
    TextView tvDiscount;
    @BindView(R.id.et_discount)
    EditText etDiscount;
    @BindView(R.id.tv_condition_discount)
    TextView tvConditionDiscount;
    @BindView(R.id.et_condition_discount)
    EditText etConditionDiscount;
    @BindView(R.id.tv_total)
    TextView tvTotal;
    @BindView(R.id.et_total)
    EditText etTotal;
    @BindView(R.id.tv_school_value)
    TextView tvSchoolValue;
    @BindView(R.id.radio_group_date_type)
    RadioGroup radioGroupDateType;
    @BindView(R.id.radio_btn_relative_time)
    RadioButton radioBtnRelativeTime;
    @BindView(R.id.tv_relative_time)
    TextView tvRelativeTime;
    @BindView(R.id.et_relative_time)
    EditText etRelativeTime;
    @BindView(R.id.radio_btn_direct_time)
    RadioButton radioBtnDirectTime;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_start_time_hint)
    TextView tvStartTimeHint;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.tv_end_time_hint)
    TextView tvEndTimeHint;
    @BindView(R.id.radio_btn_everyday)
    RadioButton radioBtnEveryday;
    @BindView(R.id.radio_group_level)
    RadioGroup radioGroupLevel;
    @BindView(R.id.radio_btn_register)
    RadioButton radioBtnRegister;
    @BindView(R.id.radio_btn_real_name)
    RadioButton radioBtnRealName;
    @BindView(R.id.radio_group_restriction)
    RadioGroup radioGroupRestriction;
    @BindView(R.id.radio_btn_return)
    RadioButton radioBtnReturn;

    /**
     * Filled only by loadSchool's response and read by position: index i here matches index i of
     * nameList, which the school picker relies on.
     */
    private List<School> schoolList = new ArrayList<>();
    List<String> nameList = new ArrayList<>();
    /**
     * Decided once in initSchoolView and never set back to true, so a failed or empty fetch
     * disables the picker for the rest of this screen.
     */
    boolean canSelect = true; //是否可选择学校，学校列表查询失败或为空时为false
    /**
     * Today's date, captured in initParams, becomes the earliest date the start and end pickers
     * allow.
     */
    int currentYear;
    int currentMonth;
    int currentDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_coupons_add);
        // Binding must come before initParams and initEvents, because both call methods on the
        // bound views and would fail on unbound fields.
        ButterKnife.bind(this);
        initParams();
        initEvents();
    }

    private void initParams() {
        context = this;
        promptDialog = new PromptDialog(this);
        user = LoginCheck.getLoginedUser();
        // The amount, condition and discount inputs share one length filter from MathUtils; the
        // total and relative-time inputs get none here.
        etAmount.setFilters(new InputFilter[]{MathUtils.lengthFilter});
        etConditionAmount.setFilters(new InputFilter[]{MathUtils.lengthFilter});
        etDiscount.setFilters(new InputFilter[]{MathUtils.lengthFilter});
        etConditionDiscount.setFilters(new InputFilter[]{MathUtils.lengthFilter});
        currentYear = DateUtils.getYear(new Date());
        currentMonth = DateUtils.getMonth(new Date());
        currentDay = DateUtils.getDay(new Date());
        shopModel = (ShopModel) getIntent().getSerializableExtra(TAG_SHOP);
        promotion = (CouponPromotion) getIntent().getSerializableExtra(TAG_PROMOTION);
    }

    private void initEvents() {
        CouponsAddActivity activity = this;
        // The left title action may ask for confirmation before closing; the right one starts
        // validation and upload.
        customTitleBar.setAction(v -> {
            switch (v.getId()) {
                case R.id.tv_left:
                    activity.finishThisPage();
                    break;
                case R.id.tv_right:
                    activity.submit();
                    break;
            }
        });

        //sub - 减金额；discount - 折扣
        viewDiscount.setVisibility(View.GONE);
        viewDiscountCondition.setVisibility(View.GONE);
        // Keeps selectedType in step with the visible rows: sub shows the amount pair and sets 0,
        // discount shows the discount pair and sets 1. The discount rows are hidden just above so
        // the first layout matches the default type 0. submit and createCoupon read only the pair
        // chosen by selectedType.
        radioGroupType.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radio_btn_sub) {
                activity.viewSub.setVisibility(View.VISIBLE);
                activity.viewSubCondition.setVisibility(View.VISIBLE);
                activity.viewDiscount.setVisibility(View.GONE);
                activity.viewDiscountCondition.setVisibility(View.GONE);
                activity.selectedType = 0;
            } else if (checkedId == R.id.radio_btn_discount) {
                activity.viewSub.setVisibility(View.GONE);
                activity.viewSubCondition.setVisibility(View.GONE);
                activity.viewDiscount.setVisibility(View.VISIBLE);
                activity.viewDiscountCondition.setVisibility(View.VISIBLE);
                activity.selectedType = 1;
            }
        });

        //relative_time - 相对有效期；direct_time - 具体有效期
        viewDirectEndTime.setVisibility(View.GONE);
        // Both direct-date rows start hidden, which fits the default selectedValid of 1. The
        // listener swaps which rows show and sets selectedValid to 1 for a relative term or 0 for
        // fixed start and end dates.
        viewDirectStartTime.setVisibility(View.GONE);
        radioGroupDateType.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radio_btn_relative_time) {
                activity.viewRelativeEndTime.setVisibility(View.VISIBLE);
                activity.viewDirectEndTime.setVisibility(View.GONE);
                activity.viewDirectStartTime.setVisibility(View.GONE);
                activity.selectedValid = 1;
            } else if (checkedId == R.id.radio_btn_direct_time) {
                activity.viewRelativeEndTime.setVisibility(View.GONE);
                activity.viewDirectEndTime.setVisibility(View.VISIBLE);
                activity.viewDirectStartTime.setVisibility(View.VISIBLE);
                activity.selectedValid = 0;
            }
        });

        //register - 注册用户；real_name - 实名用户
        radioGroupLevel.setOnCheckedChangeListener((group, checkedId) -> {
            // Ids not handled here leave selectedLevel unchanged; the same holds for the
            // restriction group below.
            if (checkedId == R.id.radio_btn_register) {
                activity.selectedLevel = 0;
            } else if (checkedId == R.id.radio_btn_real_name) {
                activity.selectedLevel = 1;
            }
        });

        //only - 每人限领1张；everyday - 每人每天限领1张
        radioGroupRestriction.setOnCheckedChangeListener((group, checkedId) -> {
            // Maps the per-person limit choice onto selectedRestriction, which createCoupon copies
            // into the coupon as is.
            if (checkedId == R.id.radio_btn_only) {
                activity.selectedRestriction = 0;
            } else if (checkedId == R.id.radio_btn_everyday) {
                activity.selectedRestriction = 1;
            }
        });

        //具体有效期的开始、结束日期选择
        viewDirectStartTime.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // A new picker is made on each tap. Its range runs from today to the end of 2099,
                // so a past start date can't be chosen. The picked parts are joined with "-" and
                // given a midnight time.
                DatePicker picker = new DatePicker(CouponsAddActivity.this);
                picker.setCanceledOnTouchOutside(true);
                picker.setUseWeight(true);
                picker.setTopPadding(20);
                picker.setRangeEnd(2099, 12, 31);
                picker.setRangeStart(currentYear, currentMonth, currentDay);
                picker.setOnDatePickListener((DatePicker.OnYearMonthDayPickListener) (year, month, day) -> {
                    String time = year + "-" + month + "-" + day + " 00:00:00";
                    // The chosen value is stored only as this label's text; submit checks that it
                    // is not empty and createCoupon sends the text as it stands.
                    tvStartTimeHint.setText(time);
                });
                picker.show();
            }
        });
        viewDirectEndTime.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Same picker setup as for the start date. Nothing compares the two dates, so an
                // end date earlier than the start can still be sent.
                DatePicker picker = new DatePicker(CouponsAddActivity.this);
                picker.setCanceledOnTouchOutside(true);
                picker.setUseWeight(true);
                picker.setTopPadding(20);
                picker.setRangeEnd(2099, 12, 31);
                picker.setRangeStart(currentYear, currentMonth, currentDay);
                picker.setOnDatePickListener((DatePicker.OnYearMonthDayPickListener) (year, month, day) -> {
                    String time = year + "-" + month + "-" + day + " 00:00:00";
                    tvEndTimeHint.setText(time);
                });
                picker.show();
            }
        });
        // The school list is requested last, after all listeners are set. The school row gets its
        // click handler only when the request ends.
        loadSchool();
    }

    private void loadSchool() {
        // The signature is the MD5 of the millisecond timestamp followed by a fixed salt. Both are
        // sent as query parameters so the server can rebuild and compare the hash.
        String timestamp = "" + new Date().getTime();
        String sign = Md5Code.createMd5Code(timestamp + "YOUR_SIGN_SALT");
        String url = "http://203.0.113.10/wds-zhxy-appServer/core/School/list/all";
        Logger.i("学校List url：" + url + ",timestamp" + timestamp + ",sign" + sign);
        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        try {
                            // The body is read here on the network thread and turned into a list
                            // of School; an IOException while reading yields null instead of an
                            // error.
                            String jsonStr = response.body().string().trim();
                            Gson gson = new Gson();
                            Logger.i("得到学校信息:" + jsonStr);
                            return gson.fromJson(jsonStr, new TypeToken<ArrayList<School>>() {
                            }.getType());
                        } catch (IOException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        // On failure the list stays empty, so initSchoolView turns the picker off
                        // and a tap shows a retry message.
                        initSchoolView();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // A null result, from the IOException path above, adds nothing and so also
                        // leaves the picker off.
                        List<School> list = (List<School>) response;
                        if (list != null) {
                            schoolList.addAll(list);
                        }
                        initSchoolView();
                    }
                });
    }

    /**
     * Expects to run once, after loadSchool has finished. It builds nameList in the same order as
     * schoolList and only then attaches the click handler, so there is no school picker to use
     * until the fetch has completed.
     */
    private void initSchoolView() {
        // An empty list, for example from a failed request, sets canSelect to false; the loop
        // below then adds no names.
        if (schoolList == null || schoolList.size() == 0) {
            canSelect = false;
        }
        for (School school : schoolList) {
            nameList.add(school.getName());
        }
        viewSchool.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (!canSelect) {
                    ToastUtils.makeToast(context, "学校列表查询失败，请稍后重试。");
                    return;
                }
                // The picker shows nameList and opens on the first entry, without wrapping around
                // at the ends.
                OptionPicker picker = new OptionPicker(CouponsAddActivity.this, nameList);
                picker.setCanceledOnTouchOutside(true);
                picker.setDividerRatio(1.0f);
                picker.setSelectedIndex(0);
                picker.setCycleDisable(true);
                picker.setTextSize(16);
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        // Works because nameList was built from schoolList in the same order, so
                        // the picked index also picks the School object whose id createCoupon
                        // sends.
                        selectedSchool = schoolList.get(index);
                        tvSchoolValue.setText(String.format("%s", selectedSchool.getName()));
                    }
                });
                picker.show();
            }
        });
    }

    private void finishThisPage() {
        // Any non-blank text field, a picked date or a chosen school counts as unsaved work and
        // triggers the confirm dialog. With nothing entered, the page closes at once. Radio
        // choices alone do not count.
        if (!StringUtils.isNullOrEmpty(etCouponsName.getText().toString().trim())
                || !StringUtils.isNullOrEmpty(etCouponsDesc.getText().toString().trim())
                || !StringUtils.isNullOrEmpty(etAmount.getText().toString().trim())
                || !StringUtils.isNullOrEmpty(etConditionAmount.getText().toString().trim())
                || !StringUtils.isNullOrEmpty(etDiscount.getText().toString().trim())
                || !StringUtils.isNullOrEmpty(etConditionDiscount.getText().toString().trim())
                || !StringUtils.isNullOrEmpty(etTotal.getText().toString().trim())
                || !StringUtils.isNullOrEmpty(tvStartTimeHint.getText().toString().trim())
                || !StringUtils.isNullOrEmpty(tvEndTimeHint.getText().toString().trim())
                || !StringUtils.isNullOrEmpty(etRelativeTime.getText().toString().trim())
                || selectedSchool != null) {

            CouponsAddActivity activity = this;
            // The dialog can be left only by its buttons: confirm, shown in red, closes the page,
            // and cancel passes a null listener and so just dismisses the dialog.
            new CircleDialog.Builder(this)
                    .setWidth(0.7f)
                    .setText("已编辑的内容不会保存，确定返回吗？")
                    .setPositive("确定", view -> activity.finish())
                    .configPositive(new ConfigButton() {
                        @Override
                        public void onConfig(ButtonParams params) {
                            params.textColor = Color.RED;
                        }
                    })
                    .setNegative("取消", null)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show();
        } else {
            finish();
        }
    }

    /**
     * Each check stops at the first failure and shows one toast, so the user fixes one field at a
     * time. Only the value pair for the chosen type and the date fields for the chosen validity
     * kind are required.
     */
    private void submit() {
        if (StringUtils.isNullOrEmpty(etCouponsName.getText().toString().trim())) {
            ToastUtils.makeToast(context, "请填写优惠券名称");
            return;
        }

        if (StringUtils.isNullOrEmpty(etCouponsDesc.getText().toString().trim())) {
            ToastUtils.makeToast(context, "请填写优惠券描述");
            return;
        }

        if (selectedType == 0) {
            if (StringUtils.isNullOrEmpty(etAmount.getText().toString().trim())) {
                ToastUtils.makeToast(context, "请填写优惠金额");
                return;
            }
            if (StringUtils.isNullOrEmpty(etConditionAmount.getText().toString().trim())) {
                ToastUtils.makeToast(context, "请填写限制金额");
                return;
            }
        } else if (selectedType == 1) {
            if (StringUtils.isNullOrEmpty(etDiscount.getText().toString().trim())) {
                ToastUtils.makeToast(context, "请填写折扣");
                return;
            }
            BigDecimal discount;
            try {
                // Text that BigDecimal can't parse, such as "0.8x", gets the same range message as
                // a value outside the range.
                discount = new BigDecimal(etDiscount.getText().toString().trim());
            } catch (NumberFormatException e) {
                ToastUtils.makeToast(context, "折扣范围：0 - 1");
                return;
            }
            // compareTo returns -1, 0 or 1, so this allows only values strictly between 0 and 1:
            // 0.8 passes, while 0, 1 and 1.5 are rejected.
            if (!(discount.compareTo(BigDecimal.ZERO) == 1 && discount.compareTo(BigDecimal.ONE) == -1)) {
                ToastUtils.makeToast(context, "折扣范围：0 - 1");
                return;
            }
            if (StringUtils.isNullOrEmpty(etConditionDiscount.getText().toString().trim())) {
                ToastUtils.makeToast(context, "请填写限制金额");
                return;
            }
        }

        if (StringUtils.isNullOrEmpty(etTotal.getText().toString().trim())) {
            ToastUtils.makeToast(context, "请填写优惠券发放数量");
            return;
        }
        if (selectedSchool == null) {
            ToastUtils.makeToast(context, "请选择学校");
            return;
        }

        // selectedValid 0 needs both date labels set; 1 needs the relative term text. The hidden
        // fields of the other kind are neither checked nor sent.
        if (selectedValid == 0) {
            if (StringUtils.isNullOrEmpty(tvStartTimeHint.getText().toString().trim())) {
                ToastUtils.makeToast(context, "请填写开始时间");
                return;
            }
            if (StringUtils.isNullOrEmpty(tvEndTimeHint.getText().toString().trim())) {
                ToastUtils.makeToast(context, "请填写结束时间");
                return;
            }
        } else if (selectedValid == 1) {
            if (StringUtils.isNullOrEmpty(etRelativeTime.getText().toString().trim())) {
                ToastUtils.makeToast(context, "请填写优惠券有效期");
                return;
            }
        }
        // createCoupon is run here only for its parsing. BigDecimal, Integer.valueOf and
        // Long.valueOf throw NumberFormatException on bad text, for example a total of "10.5" or
        // one above 2147483647. Catching it here stops the upload before postToServer builds the
        // coupon again from the same text.
        try {
            createCoupon();
        } catch (NumberFormatException e) {
            ToastUtils.makeToast(context, "请填写正确的金额");
            return;
        }
        postToServer();
    }

    private void postToServer() {
        // The loading dialog stays up until a callback runs; both onError and every branch of
        // onResponse dismiss it.
        promptDialog.showLoading("正在提交...");
        String timestamp = "" + System.currentTimeMillis();
        // The access token is encrypted for the query string, with each "%" in the result changed
        // to "-"; the signature instead hashes the timestamp, the plain token and the salt.
        String encryptedToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");

        // 制作创建body
        String body = new Gson().toJson(createCoupon());

        String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/coupon/create" + "?sign=" + sign + "&accessToken=" + encryptedToken + "&timestamp=" + timestamp;
        Logger.i("添加优惠券 body：" + body);
        // Only the encrypted JSON is sent as the post body. The plain body is logged before
        // encryption.
        String encryptedBody = PasswordEncryptor.encrypt(body);
        Logger.i("添加优惠券加密之后的body：" + encryptedBody);
        // The logged URL has the encrypted token swapped for "***".
        Logger.i("添加优惠券 url：" + url.replace(encryptedToken, "***"));
        OkHttpUtils
                .postString()
                .url(url)
                .content(encryptedBody)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String jsonStr = response.body().string().trim();
                        Logger.i("添加优惠券返回值：" + jsonStr);
                        // The reply is parsed into a ReturnModel whose success flag and msg decide
                        // what the user sees.
                        return new Gson().fromJson(jsonStr, ReturnModel.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        promptDialog.dismissImmediately();
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnModel returnModel = (ReturnModel) response;
                        if (returnModel != null) {
                            if (returnModel.success) {
                                Toast.makeText(context, "添加成功！", Toast.LENGTH_SHORT).show();
                                // The event with code 0 and no payload is posted for any
                                // subscriber before this page closes.
                                EventBus.getDefault().post(new CouponEvent(0, null));
                                finish();
                            } else {
                                // The server's own message is shown and the page stays open, so
                                // the user can fix the fields and submit again.
                                Toast.makeText(context, returnModel.msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                        promptDialog.dismissImmediately();
                    }
                });
    }

    /**
     * Maps the form and selection fields onto a new Coupon. Status 0 and action range 1 are always
     * set. Remaining starts equal to total, both parsed from the same text. Only the amount or the
     * discount pair is set, depending on selectedType. Parse errors propagate to the caller, and
     * selectedSchool must be non-null, which submit checks first.
     */
    private Coupon createCoupon() {
        Coupon coupon = new Coupon();
        // The promotion and shop objects from the intent extras are passed as they are, not as
        // ids.
        coupon.setPromotionId(promotion);
        coupon.setName(StringUtils.replaceBlank(etCouponsName.getText().toString().trim()));
        coupon.setContent(StringUtils.replaceBlank(etCouponsDesc.getText().toString().trim()));
        coupon.setStatus(0);
        coupon.setActionRange(1);
        coupon.setShopId(shopModel);
        coupon.setType(selectedType);
        if (selectedType == 0) {
            coupon.setAmount(new BigDecimal(etAmount.getText().toString().trim()));
            coupon.setConditionAmount(new BigDecimal(etConditionAmount.getText().toString().trim()));
        } else {
            coupon.setSellDiscount(new BigDecimal(etDiscount.getText().toString().trim()));
            coupon.setSellDiscountCondition(new BigDecimal(etConditionDiscount.getText().toString().trim()));
        }
        coupon.setTotal(Integer.valueOf(etTotal.getText().toString().trim()));
        coupon.setRemaining(Integer.valueOf(etTotal.getText().toString().trim()));
        coupon.setRestriction(selectedRestriction);
        coupon.setLevel(selectedLevel);
        coupon.setSchoolId(selectedSchool.getId());
        coupon.setValid(selectedValid);
        if (selectedValid == 0) {
            coupon.setValidityDateStart(tvStartTimeHint.getText().toString().trim());
            coupon.setValidityDateEnd(tvEndTimeHint.getText().toString().trim());
        } else {
            // A relative term must be a whole number that fits a long. Text such as "7.5" throws
            // here and is reported by submit.
            coupon.setValidityDateRelative(Long.valueOf(etRelativeTime.getText().toString().trim()));
        }
        // Add and edit time are both set to the current time, in the same pattern the date pickers
        // use.
        coupon.setAddTime(DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        coupon.setEditTime(DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        // The logged-in user read in initParams is recorded as both creator and last editor.
        coupon.setAddUser(user.getServiceId());
        coupon.setEditUser(user.getServiceId());
        return coupon;
    }

}
