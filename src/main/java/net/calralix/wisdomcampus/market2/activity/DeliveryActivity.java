/*
 * Runs the form where a user requests delivery of a parcel from a campus pickup point, then hands
 * the entries to DeliveryOrderActivity. At creation it sends signed HTTP GET requests for the
 * user's default address, the weight ranges, the school's pickup points and the current delivery
 * slot. Each response fills a field or installs the click handler that opens a picker. Other
 * screens report back through EventBus events handled on the main thread, which update the address
 * or location or close the page. The text in the field views is the form's state: both the submit
 * checks and the unsaved-changes prompt read that text.
 */
package net.calralix.wisdomcampus.market2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.qqtheme.framework.picker.DateTimePicker;
import cn.qqtheme.framework.picker.OptionPicker;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.AddressListActivity;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.market2.model.LocationModel;
import net.calralix.wisdomcampus.market2.model.Weight;
import net.calralix.wisdomcampus.model.Address;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.AddressEvent;
import net.calralix.wisdomcampus.model.event.CommonEvent;
import net.calralix.wisdomcampus.model.event.LocationEvent;
import net.calralix.wisdomcampus.model.market.CarriageTime;
import net.calralix.wisdomcampus.model.market.SchoolExpressAddress;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.LocationUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.MarqueTextView;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Must be registered with EventBus from creation to destruction, because the address, location and
 * close signals reach it only through the subscriber methods below.
 */
public class DeliveryActivity extends BaseActivity {

    private ImageView ivBack;
    private TextView tvReceiver;//收货人
    private TextView tvMobile;
    private TextView tvAddress;
    private TextView tvManagerAddress;
    private RelativeLayout rlTime;
    private TextView tvTimeHint;
    private RelativeLayout rlAddr;
    private TextView tvAddrHint;
    private RelativeLayout rlAddr2;
    private TextView tvAddrHint2;
    private RelativeLayout rlCompany;
    TextView tvCompanyHint;
    RelativeLayout rlWeight;
    TextView tvWeightHint;
    private EditText etNote;
    private TextView tvNextStep;

    private Address mAddress;
    private User user;

    /**
     * Set from a LocationEvent. tvAddrHint shows the same location's name.
     */
    private LocationModel selectLocation;//选中的地址
    /**
     * Set only when a pickup point is chosen in the rlAddr2 picker, and sent onward as M_LOCATION.
     */
    private SchoolExpressAddress selectedExpressAddress;
    /**
     * Set automatically to the first slot the server returns, not by the time picker, and sent
     * onward as M_TIME.
     */
    private CarriageTime selectedCarriageTime;

    /**
     * Assigned in initParams. Every listener and network callback uses it, so initParams must run
     * before initEvents.
     */
    Context context;
    /**
     * Descriptions of the carrier-type dictionary items. It is filled once in initEvents and shown
     * by the company picker.
     */
    private List<String> companyList;

    /**
     * Parses Date fields in the JSON responses using this pattern, for example "yyyy-MM-dd
     * HH:mm:ss" text such as a full timestamp with seconds.
     */
    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    @BindView(R.id.tv_marque)
    MarqueTextView tvMarque;

    /**
     * The order matters. The layout must be inflated before binding and lookups, and initParams
     * must set user and context before initEvents starts requests that read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request starts, so events arriving while data loads are not
        // missed. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_delivery);
        ButterKnife.bind(this);
        initViews();
        initParams();
        initEvents();
    }

    /**
     * Starts the four loads, then wires the click handlers. The weight and pickup-point rows get
     * their handlers only when their responses arrive, so a tap on them before then does nothing
     * from this code.
     */
    private void initEvents() {
        loadAddress();
        loadWeight();
        loadDeliveryAddressList();
        loadDeliverTime();

        // Opens the address list. A chosen address comes back as an AddressEvent with status 3,
        // handled by onAddressEvent.
        tvManagerAddress.setOnClickListener(v -> {
            Intent intent = new Intent(context, AddressListActivity.class);
            intent.putExtra("AddressListActivity.FROM_STR", 0);
            startActivity(intent);
        });

        ivBack.setOnClickListener(v -> finishThisPage());

        // Builds a new picker on every tap. Its start bound is today's date, so earlier days
        // cannot be picked.
        rlTime.setOnClickListener(v -> {
            DateTimePicker picker = new DateTimePicker(this, 3);
            picker.setCanceledOnTouchOutside(true);
            picker.setUseWeight(true);
            picker.setTopPadding(20);
            int currentYear = DateUtils.getYear(new Date());
            int currentMonth = DateUtils.getMonth(new Date());
            int currentDay = DateUtils.getDay(new Date());

            picker.setDateRangeEnd(2100, 12, 31);
            picker.setDateRangeStart(currentYear, currentMonth, currentDay);
            picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
                @Override
                public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                    // Produces text such as "Y-M-D H:M:00". Seconds are always written as 00. This
                    // text is only displayed and is not validated or sent onward.
                    tvTimeHint.setText(String.format("%s", year + "-" + month + "-" + day + " " + hour + ":" + minute + ":00"));
                }
            });
            picker.show();
        });

        //选择快递公司
        //加载字典项中的快递公司
        companyList = new ArrayList<>();
        // Read synchronously from local dictionary storage, so the company list is ready before
        // the first tap. If the list is empty, tapping rlCompany does nothing.
        List<DictItem> companyItems = DictItemManager.getInstance().queryCarrierType();
        for (int i = 0; i < companyItems.size(); i++) {
            DictItem d = companyItems.get(i);
            companyList.add(d.getDescription());
        }
        rlCompany.setOnClickListener(v -> {
            if (companyList.size() > 0) {
                OptionPicker picker = new OptionPicker(this, companyList);
                picker.setCanceledOnTouchOutside(true);
                picker.setDividerRatio(1.0f);
                // The picker always opens at the first entry. The previous choice is not restored.
                picker.setSelectedIndex(0);
                picker.setCycleDisable(true);
                picker.setTextSize(16);
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        tvCompanyHint.setText(String.format("%s", item));
                    }
                });
                picker.show();
            }
        });
        //定位我的地址
        rlAddr.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // When system location is off, it shows a dialog and returns without opening
                // LocationActivity. The user has to tap again after changing the setting.
                if (!LocationUtils.isLocationEnabled()) {
                    new CircleDialog.Builder(DeliveryActivity.this).setWidth(0.7f)
                            .setText("为了提高定位的准确度，请打开系统定位")
                            .setPositive("设置", v1 -> {
                                // 转到手机设置界面，用户设置GPS
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Request code 0. The activity does not re-check location when it
                                // returns, so the next tap on the row does that.
                                startActivityForResult(intent, 0); // 设置完成后返回到原来的界面
                            })
                            .configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    params.textColor = 0xff42abfe;
                                }
                            })
                            .setNegative("取消", null)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false).show();
                    return;
                }
                // The place picked there comes back as a LocationEvent with status 0, which fills
                // tvAddrHint and selectLocation.
                startActivity(new Intent(context, LocationActivity.class));
            }
        });
//点击确认
        etNote.setOnEditorActionListener((v, actionId, event) -> {
            // Consumes only key events carrying ENTER. An IME action that arrives with a null
            // event returns false, so the default handling still runs.
            return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        });
        // Checks fields in a fixed order. The first empty one gets a toast and stops the submit,
        // so the user sees one missing item at a time.
        tvNextStep.setOnClickListener(v -> {
            KeyBoardUtils.closeKeybord(etNote, context);
            if (StringUtils.isNullOrEmpty(etNote.getText().toString())) {
                ToastUtils.makeToast(context, "请详细描述快件信息");
                return;
            }
            if (StringUtils.isNullOrEmpty(tvReceiver.getText().toString())) {
                ToastUtils.makeToast(context, "收货人不能为空");
                return;
            }
            if (StringUtils.isNullOrEmpty(tvMobile.getText().toString())) {
                ToastUtils.makeToast(context, "联系电话不能为空");
                return;
            }
            if (StringUtils.isNullOrEmpty(tvAddress.getText().toString())) {
                ToastUtils.makeToast(context, "收货地址不能为空");
                return;
            }
            if (StringUtils.isNullOrEmpty(tvAddrHint2.getText().toString())) {
                ToastUtils.makeToast(context, "请选择取件点");
                return;
            }
            if (StringUtils.isNullOrEmpty(tvCompanyHint.getText().toString())) {
                ToastUtils.makeToast(context, "快递公司不能为空");
                return;
            }
            if (StringUtils.isNullOrEmpty(tvWeightHint.getText().toString())) {
                ToastUtils.makeToast(context, "物品重量不能为空");
                return;
            }
            // A non-empty tvAddress means fillAddress has run. This still blocks submission when
            // the address lacks a school or building id, treating a null and 0 the same way, and
            // offers to complete it instead.
            if (mAddress.getSchoolId() == null
                    || mAddress.getSchoolId().longValue() == 0
                    || mAddress.getBuildingId() == null
                    || mAddress.getBuildingId().longValue() == 0) {
                notifyCompleteAddress();
                return;
            }
            // Strings go in as plain extras. The three model objects go in a Bundle as
            // Serializable, so DeliveryOrderActivity reads them under the keys M_LOCATION,
            // M_ADDRESS and M_TIME.
            Intent intent = new Intent(context, DeliveryOrderActivity.class);
            intent.putExtra("M_COMPANY", tvCompanyHint.getText().toString().trim());
            intent.putExtra("M_GOOD_ADDR", tvAddrHint.getText().toString().trim());
            intent.putExtra("M_WEIGHT", tvWeightHint.getText().toString().trim());
            intent.putExtra("M_NOTE", etNote.getText().toString().trim());
            Bundle bundle = new Bundle();
            bundle.putSerializable("M_LOCATION", selectedExpressAddress);
            bundle.putSerializable("M_ADDRESS", mAddress);
            // This may be null if loadDeliverTime found no current slot or failed, because no
            // check here looks at selectedCarriageTime.
            bundle.putSerializable("M_TIME", selectedCarriageTime);
            intent.putExtras(bundle);
            startActivity(intent);
        });
    }

    /**
     * Shared by fillAddress and the submit check. "现在就去" opens the same address list as the manage
     * link, and "稍后" only closes the dialog.
     */
    private void notifyCompleteAddress() {
        new CircleDialog.Builder(this)
                .setWidth(0.7f)
                .setText("你的收货地址缺少学校信息，需要完善")
                .setPositive("现在就去", v -> {
                    Intent intent1 = new Intent(context, AddressListActivity.class);
                    intent1.putExtra("AddressListActivity.FROM_STR", 0);
                    startActivity(intent1);
                })
                .configPositive(new ConfigButton() {
                    @Override
                    public void onConfig(ButtonParams params) {
                        params.textColor = 0xff42abfe;
                    }
                })
                .setNegative("稍后", null)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false).show();
    }

    /**
     * Also fetches the logged-in user early, because the pickup-point and delivery-time loads
     * return at once when user is null.
     */
    private void initParams() {
        user = LoginCheck.getLoginedUser();
        context = this;
        // Selecting the marquee view is what starts its scrolling text.
        tvMarque.setSelected(true);
    }

    private void initViews() {
        ivBack = findViewById(R.id.iv_back);
        tvReceiver = findViewById(R.id.tv_receiver);
        tvMobile = findViewById(R.id.tv_mobile);
        tvAddress = findViewById(R.id.tv_address);
        tvManagerAddress = findViewById(R.id.tv_manager_address);
        rlTime = findViewById(R.id.rl_time);
        tvTimeHint = findViewById(R.id.tv_time_hint);
        rlAddr = findViewById(R.id.rl_addr);
        tvAddrHint = findViewById(R.id.tv_addr_hint);
        rlAddr2 = findViewById(R.id.rl_addr2);
        tvAddrHint2 = findViewById(R.id.tv_addr_hint2);
        rlCompany = findViewById(R.id.rl_company);
        tvCompanyHint = findViewById(R.id.tv_company_hint);
        rlWeight = findViewById(R.id.rl_weight);
        tvWeightHint = findViewById(R.id.tv_weight_hint);
        etNote = findViewById(R.id.et_note);
        tvNextStep = findViewById(R.id.tv_next_step);
    }

    /**
     * Stores the address as the one to submit and renders the receiver name, contact and address
     * lines. Every time an address arrives, it re-runs the school and building check and prompts
     * when either is missing.
     */
    private void fillAddress(Address address) {
        mAddress = address;
        String name = "";
        String contact = "";
        String addr = "";
        // For a null address the three strings stay empty, which yields a "收货人：" line with no
        // name.
        if (mAddress != null) {
            name = address.getName();
            contact = address.getContact();
            // The parts are joined with no separators, for example province + city + county +
            // street detail in one run.
            addr = address.getProvince() + address.getCity() + address.getCounty() + address.getAddress();
        }

        TextParser parser = new TextParser();
        // The 12-size light label and the 15-size dark value are combined into one styled text by
        // TextParser.parse.
        parser.append("收货人：", 12, getResources().getColor(R.color.font_color_light));
        parser.append(name, 15, getResources().getColor(R.color.normal_font_color));
        parser.parse(tvReceiver);
        // The contact passes through StringUtils.phoneHide before display, so tvMobile shows that
        // form rather than the raw number.
        tvMobile.setText(StringUtils.phoneHide(contact));
        String sex = "男生";
        // A sex code of 113 selects the "女生" label, and every other value gives "男生".
        if (address.getSex() == 113)
            sex = "女生";

        TextParser parser1 = new TextParser();
        parser1.append("收货地址：", 12, getResources().getColor(R.color.font_color_light));
        parser1.append("(" + sex + ")" + addr, 15, getResources().getColor(R.color.normal_font_color));
        parser1.parse(tvAddress);
        if (mAddress.getSchoolId() == null
                || mAddress.getSchoolId().longValue() == 0
                || mAddress.getBuildingId() == null
                || mAddress.getBuildingId().longValue() == 0) {
            notifyCompleteAddress();
        }
    }

    /**
     * Fetches the user's addresses newest first and fills the form with the default one. Nothing
     * changes if the user is not logged in or the list is empty.
     */
    private void loadAddress() {
        // The user is read again here, independently of initParams.
        user = LoginCheck.getLoginedUser();
        if (user == null)
            return;
        String url = "http://203.0.113.1/zhxyomsserver/core/Address/list/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}/orderBy/{\"addTime\":\"desc\"}";
        // The user's service id is placed inside the quoted JSON filter that forms part of the URL
        // path.
        url = url.replace("PARAM1", user.getServiceId());
        String timestamp = "" + System.currentTimeMillis();
        // The access token goes out encrypted, with each '%' in the result turned into '-'. The
        // sign is MD5 over the timestamp, the raw token and a fixed salt, so the server can check
        // it against the same timestamp parameter.
        String encryptToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
        OkHttpUtils.get().url(url)
                .addParams("sign", sign).addParams("accessToken", encryptToken)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String jsonStr = null;
                        try {
                            jsonStr = response.body().string().trim();
                            Logger.json(jsonStr);
                            List<Address> addresses = gson.fromJson(jsonStr, new TypeToken<List<Address>>() {
                            }.getType());
                            // An empty list is turned into null here. onResponse then treats "no
                            // addresses" and "read failed" the same way.
                            if (addresses != null && addresses.size() > 0) {
                                return addresses;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // This is reached both for an empty list and after an IOException while
                        // reading the body.
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        List<Address> addresses = (List<Address>) response;
                        if (addresses != null && addresses.size() > 0) {
                            // fillAddress is called for every entry whose defaultStatus is 1. If
                            // there are several, the last one in the list is what remains
                            // displayed and submitted.
                            for (Address address : addresses) {
                                if (address != null && address.getDefaultStatus() == 1) {
                                    fillAddress(address);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Receives an address chosen elsewhere. Only status 3 is acted on, and it replaces whatever
     * loadAddress filled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressEvent(AddressEvent event) {
        if (event != null && event.getStatus() == 3) {
            Address address = event.getAddress();
            fillAddress(address);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationEvent(LocationEvent event) {
        // Status 0 carries a picked place. Its name is shown in tvAddrHint, which is sent as
        // M_GOOD_ADDR.
        if (event != null && event.getStatus() == 0) {
            selectLocation = event.getLocation();
            tvAddrHint.setText(event.getLocation().getName());
        }
    }

    /**
     * A CommonEvent of type 3 closes this page directly, without the unsaved-changes prompt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommonEvent(CommonEvent event) {
        if (event != null && event.getType() == 3) {
            finish();
        }
    }

    /**
     * Routes the hardware back key through the same prompt as the toolbar back icon.
     */
    @Override
    public void onBackPressed() {
        finishThisPage();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate. Without it, EventBus would keep delivering to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Finishes immediately only when every checked field is empty. Otherwise a confirm dialog asks
     * before discarding.
     */
    private void finishThisPage() {
        KeyBoardUtils.closeKeybord(etNote, context);
        // The time text and tvAddrHint are not part of this check. Once an address has filled
        // tvReceiver, the check is false and the dialog always appears.
        if (StringUtils.isNullOrEmpty(tvReceiver.getText().toString())
                && StringUtils.isNullOrEmpty(tvMobile.getText().toString())
                && StringUtils.isNullOrEmpty(tvAddress.getText().toString())
                && StringUtils.isNullOrEmpty(tvCompanyHint.getText().toString())
                && StringUtils.isNullOrEmpty(tvAddrHint2.getText().toString())
                && StringUtils.isNullOrEmpty(tvWeightHint.getText().toString())
                && StringUtils.isNullOrEmpty(etNote.getText().toString())
                ) {
            finish();
            return;
        }
        // Captured so that the button lambda finishes this activity.
        final Activity activity = this;
        new CircleDialog.Builder(this).setWidth(0.7f)
                .setText("已编辑的内容不会保存，确定返回吗？")
                .setPositive("确定", v -> activity.finish())
                .configPositive(new ConfigButton() {
                    @Override
                    public void onConfig(ButtonParams params) {
                        // Opaque ARGB red, used for the positive button of the discard dialog.
                        params.textColor = 0xffff0000;
                    }
                })
                .setNegative("取消", null)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false).show();
    }

    /**
     * Needs no login. The sign here is MD5 of the timestamp plus the salt, with no token.
     */
    private void loadWeight() {
        String timestamp = "" + System.currentTimeMillis();
        String sign = Md5Code.createMd5Code(timestamp + "YOUR_SIGN_SALT");
        OkHttpUtils.get().url("http://203.0.113.1/zhxyomsserver/core/Weight/list/all")
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            String json = responseBody.string();
                            Logger.i(json);
                            List<Weight> weightModels = gson.fromJson(
                                    json, new TypeToken<List<Weight>>() {
                                    }.getType());
                            return weightModels;
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        ToastUtils.makeToast(context, "获取数据失败，请稍后重试");
                        // After a failure the weight row still responds to taps, but it only
                        // repeats the error toast.
                        rlWeight.setOnClickListener(v -> ToastUtils.makeToast(context, "获取数据失败，请稍后重试"));
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        List<Weight> weightModels = (List<Weight>) response;
                        List<String> weights = new ArrayList<>();
                        // Each range becomes a label, for example min 0 and max 5 give "0-5KG". A
                        // null or empty response leaves the list empty.
                        if (weightModels != null && weightModels.size() > 0)
                            for (int i = 0; i < weightModels.size(); i++)
                                weights.add(weightModels.get(i).getWeightMin() + "-" + weightModels.get(i).getWeightMax() + "KG");
                        // The handler is installed even when the list is empty. In that case a tap
                        // shows the failure toast instead of a picker.
                        rlWeight.setOnClickListener(v -> {
                            if (weights.size() > 0) {
                                OptionPicker picker = new OptionPicker(DeliveryActivity.this, weights);
                                picker.setCanceledOnTouchOutside(true);
                                picker.setDividerRatio(1.0f);
                                picker.setSelectedIndex(0);
                                picker.setCycleDisable(true);
                                picker.setTextSize(16);
                                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                                    @Override
                                    public void onOptionPicked(int index, String item) {
                                        tvWeightHint.setText(String.format("%s", item));
                                    }
                                });
                                picker.show();
                            } else
                                ToastUtils.makeToast(context, "获取数据失败，请稍后重试");
                        });
                    }
                });
    }

    /**
     * Loads the pickup points of the user's school that have status 8 in the filter. It does
     * nothing without a logged-in user.
     */
    private void loadDeliveryAddressList() {
        if (user == null)
            return;
        // PARAM1 sits unquoted in the JSON filter, so the school id is sent as a bare value.
        String url = "http://203.0.113.1/zhxyomsserver/core/SchoolExpressAddress/list/SelfDefinedSearch/{\"and_=_schoolId\":PARAM1,\"and_=_status\":8}";
        url = url.replaceAll("PARAM1", user.getSchoolId());
        String timestamp = "" + System.currentTimeMillis();
        String sign = Md5Code.createMd5Code(timestamp + "YOUR_SIGN_SALT");
        OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            String json = responseBody.string();
                            Logger.i(json);
                            List<SchoolExpressAddress> models = gson.fromJson(
                                    json, new TypeToken<List<SchoolExpressAddress>>() {
                                    }.getType());
                            return models;
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        ToastUtils.makeToast(context, "加载取件点错误，请退出重试");
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        final List<SchoolExpressAddress> expressAddressList = (List<SchoolExpressAddress>) response;
                        // The rlAddr2 handler is installed only for a non-empty result. With none,
                        // tvAddrHint2 stays empty and the submit check stops at "请选择取件点".
                        if (expressAddressList != null && expressAddressList.size() > 0) {
                            rlAddr2.setOnClickListener(new OnMultiClickListener() {
                                @Override
                                public void onMultiClick(View v) {
                                    // The names are rebuilt on every tap in list order, so the
                                    // picker's index matches expressAddressList.
                                    List<String> names = new ArrayList<>();
                                    for (SchoolExpressAddress ex : expressAddressList) {
                                        names.add(ex.getAddressName());
                                    }
                                    OptionPicker picker = new OptionPicker(DeliveryActivity.this, names);
                                    picker.setCanceledOnTouchOutside(true);
                                    picker.setDividerRatio(1.0f);
                                    picker.setSelectedIndex(0);
                                    picker.setCycleDisable(true);
                                    picker.setTextSize(16);
                                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                                        @Override
                                        public void onOptionPicked(int index, String item) {
                                            tvAddrHint2.setText(item);
                                            // The picked index selects the model object that is
                                            // sent as M_LOCATION. The name shown comes from the
                                            // same position.
                                            selectedExpressAddress = expressAddressList.get(index);
                                        }
                                    });
                                    picker.show();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Fetches the school's carriage slots of type 1 that contain the current time of day, and
     * keeps the first one. There is no picker for this value.
     */
    private void loadDeliverTime() {
        if (user == null)
            return;
        String url = "http://203.0.113.1/zhxyomsserver/core/CarriageTime/list/SelfDefinedSearch/{\"and_=_carriageType\":1,\"and_=_schoolId\":PARAM1,\"and_<=_startTime\":\"PARAM2\",\"and_>=_endTime\":\"PARAM2\"}";
        // Both PARAM2 placeholders get the same "HH:mm:ss" time of day, so the filter asks for
        // startTime <= now and endTime >= now. For example, at 14:30:00 a 14:00–16:00 slot
        // matches.
        url = url.replaceAll("PARAM1", user.getSchoolId()).replaceAll("PARAM2", DateUtils.dateToString(new Date(), "HH:mm:ss"));
        String timestamp = "" + System.currentTimeMillis();
        String sign = Md5Code.createMd5Code(timestamp + "YOUR_SIGN_SALT");
        Logger.i("加载快递送达时间:" + url + "?sign=" + sign + "&timestamp=" + timestamp);
        OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            String json = responseBody.string();
                            Logger.i("加载快递送达时间:" + json);
                            List<CarriageTime> models = gson.fromJson(
                                    json, new TypeToken<List<CarriageTime>>() {
                                    }.getType());
                            return models;
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        List<CarriageTime> models = (List<CarriageTime>) response;
                        if (models != null && models.size() > 0) {
                            // Only the first slot is kept. If none match, selectedCarriageTime
                            // keeps its previous value, which is null on a fresh page.
                            selectedCarriageTime = models.get(0);
                        }
                    }
                });
    }
}
