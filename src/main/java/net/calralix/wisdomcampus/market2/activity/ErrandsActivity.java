/*
 * Collects the details of a request to buy goods on the user's behalf and hands them to
 * ErrandsOrderActivity: the delivery address, the expected time, where to buy, the shop name, a
 * weight range and what to buy. The user's default address and the list of weight ranges come from
 * two signed GET requests started when the screen opens. The purchase location and any other
 * address the user picks arrive later as EventBus events. The event handlers store them in the
 * address and selectLocation fields, which the next-step handler reads and forwards. The screen is
 * registered on EventBus in onCreate and unregistered in onDestroy, so events are handled only
 * while it exists.
 */
package net.calralix.wisdomcampus.market2.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.market2.model.LocationModel;
import net.calralix.wisdomcampus.market2.model.Weight;
import net.calralix.wisdomcampus.model.Address;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.AddressEvent;
import net.calralix.wisdomcampus.model.event.CommonEvent;
import net.calralix.wisdomcampus.model.event.LocationEvent;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.LocationUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Form state lives partly in the views' text and partly in fields, so validation and leaving the
 * screen both read the views, not a separate model.
 */
public class ErrandsActivity extends BaseActivity {

    /**
     * This is the only view filled by ButterKnife through ErrandsActivity_ViewBinding, so it stays
     * null until ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.et_shop_hint)
    EditText etShopHint;
    //返回
    private ImageView ivBack;
    //收货人
    private TextView tvReceiver;
    //手机
    private TextView tvMobile;
    //地址
    private TextView tvAddress;
    //收货地址管理
    private TextView tvManagerAddress;
    //预期时间
    private RelativeLayout rlTime;
    //预期时间内容提示
    private TextView tvTimeHint;
    //购买物品的地址
    private RelativeLayout rlAddr;
    //购买物品的地址内容提示
    private TextView tvAddrHint;
    //重量
    private RelativeLayout rlWeight;
    //重量内容提示
    private TextView tvWeightHint;
    //内容
    private EditText etName;
    //下一步
    private TextView tvNextStep;

    /**
     * Set in initParams and read again in loadAddress, where its service id scopes the address
     * query.
     */
    private User user;
    //当前选择的收货地址
    private Address address;

    //选中的地址
    private LocationModel selectLocation;
    /**
     * Only assigned in initParams, so listeners and callbacks that use it depend on onCreate
     * having run that step.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering subscribes the three @Subscribe methods; it is paired with unregister in
        // onDestroy, otherwise the bus would keep delivering to a destroyed screen.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_errands);
        // Must follow setContentView because the binding looks the shop field up in the inflated
        // layout.
        ButterKnife.bind(this);
        // Order matters: initViews fills the view fields the listeners in initEvents use, and
        // initParams sets context before any click or network callback can need it.
        initViews();
        initParams();
        initEvents();
    }

    /**
     * Starts both network loads and attaches the click listeners. The weight row gets its listener
     * only when loadWeight's callback runs, so tapping it before then does nothing.
     */
    private void initEvents() {
        //加载地址
        loadAddress();

        //我的收货地址管理
        tvManagerAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddressListActivity.class);
                intent.putExtra("AddressListActivity.FROM_STR", 0);
                startActivity(intent);
            }
        });

        //返回
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishThisPage();
            }
        });

        //预期时间
        rlTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DateTimePicker picker = new DateTimePicker(ErrandsActivity.this, 3);
                picker.setCanceledOnTouchOutside(true);
                picker.setUseWeight(true);
                picker.setTopPadding(20);
                // The picker's start is today's year, month and day and its end is fixed, so dates
                // before today cannot be chosen.
                int year = DateUtils.getYear(new Date());
                int month = DateUtils.getMonth(new Date());
                int day = DateUtils.getDay(new Date());
                picker.setDateRangeEnd(2100, 12, 31);
                picker.setDateRangeStart(year, month, day);
                picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {

                    @Override
                    public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                        // Produces year-month-day hour:minute with the seconds fixed at 00. The
                        // format call only passes the joined string through.
                        tvTimeHint.setText(String.format("%s", year + "-" + month + "-" + day + " " + hour + ":" + minute + ":00"));
                    }
                });
                picker.show();
            }
        });
        //重量
        loadWeight();


        //下一步
        tvNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.closeKeybord(etName, context);
                // Checks stop at the first empty field, so only one toast shows per tap. Once
                // fillAddress has run, tvReceiver and tvAddress hold a label prefix and never test
                // empty, so their checks fire only when no address was ever filled.
                if (StringUtils.isNullOrEmpty(etName.getText().toString())) {
                    ToastUtils.makeToast(context, "购买的物品不能为空。");
                    return;
                }
                if (StringUtils.isNullOrEmpty(tvReceiver.getText().toString())) {
                    ToastUtils.makeToast(context, "收货人不能为空。");
                    return;
                }
                if (StringUtils.isNullOrEmpty(tvMobile.getText().toString())) {
                    ToastUtils.makeToast(context, "收货人联系电话不能为空。");
                    return;
                }
                if (StringUtils.isNullOrEmpty(tvAddress.getText().toString())) {
                    ToastUtils.makeToast(context, "收货地址不能为空。");
                    return;
                }
                if (StringUtils.isNullOrEmpty(tvTimeHint.getText().toString())) {
                    ToastUtils.makeToast(context, "预期时间不能为空。");
                    return;
                }
                if (StringUtils.isNullOrEmpty(tvAddrHint.getText().toString())) {
                    ToastUtils.makeToast(context, "购买物品的地址不能为空。");
                    return;
                }
                if (StringUtils.isNullOrEmpty(etShopHint.getText().toString())) {
                    ToastUtils.makeToast(context, "店铺名称不能为空。");
                    return;
                }
                if (StringUtils.isNullOrEmpty(tvWeightHint.getText().toString())) {
                    ToastUtils.makeToast(context, "物品重量不能为空。");
                    return;
                }

                //跳转到 预览订单
                //需要的数据：预期时间，购买物品的地址，重量，内容，地址

                if (address.getSchoolId() == null || address.getSchoolId() == 0 || address.getBuildingId() == null || address.getBuildingId() == 0) {
                    notifyCompleteAddress();
                    return;
                }
                // Text values go as trimmed strings under M_ keys. The chosen location and address
                // go as Serializable objects in a bundle, so both types must implement
                // Serializable.
                Intent intent = new Intent(context, ErrandsOrderActivity.class);
                intent.putExtra("M_TIME", tvTimeHint.getText().toString().trim());
                intent.putExtra("M_GOOD_ADDR", tvAddrHint.getText().toString().trim());
                intent.putExtra("M_SHOP", etShopHint.getText().toString().trim());
                intent.putExtra("M_WEIGHT", tvWeightHint.getText().toString().trim());
                intent.putExtra("M_GOOD", etName.getText().toString().trim());
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("M_LOCATION", selectLocation);
                mBundle.putSerializable("M_ADDRESS", address);
                intent.putExtras(mBundle);
                startActivity(intent);
            }
        });

        rlAddr.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // With system location off, a dialog offers the location settings and this tap
                // does not open LocationActivity; the user has to tap the row again afterwards.
                if (!LocationUtils.isLocationEnabled()) {
                    new CircleDialog.Builder(ErrandsActivity.this)
                            .setWidth(0.7f)
                            .setText("为了提高定位的准确度，请打开系统定位")
                            .setPositive("设置", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent viewIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");//系统定位页面设置
                                    // Starting for a result keeps this screen on the back stack,
                                    // so closing settings returns here.
                                    startActivityForResult(viewIntent, 0);//此为设置完成后返回到获取界面
                                }
                            }).configPositive(new ConfigButton() {
                        @Override
                        public void onConfig(ButtonParams params) {
                            params.textColor = 0xff42abfe;
                        }
                    })
                            .setNegative("取消", null)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .show();
                    return;
                }
                // The picked place comes back to onLocationEvent, not through an activity result.
                startActivity(new Intent(context, LocationActivity.class));
            }
        });

        etName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Returns true, consuming the event, only for a non-null Enter key event. IME actions
            // that arrive with a null event fall through to default handling.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //屏蔽键盘回车事件
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });

    }

    /**
     * loadAddress fetches the logged-in user again, so this value only matters until that call.
     */
    private void initParams() {
        user = LoginCheck.getLoginedUser();
        context = this;
    }

    /**
     * Every view except the shop field is looked up by hand, so this must run after
     * setContentView.
     */
    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvReceiver = (TextView) findViewById(R.id.tv_receiver);
        tvMobile = (TextView) findViewById(R.id.tv_mobile);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvManagerAddress = (TextView) findViewById(R.id.tv_manager_address);
        rlTime = (RelativeLayout) findViewById(R.id.rl_time);
        tvTimeHint = (TextView) findViewById(R.id.tv_time_hint);
        rlAddr = (RelativeLayout) findViewById(R.id.rl_addr);
        tvAddrHint = (TextView) findViewById(R.id.tv_addr_hint);
        rlWeight = (RelativeLayout) findViewById(R.id.rl_weight);
        tvWeightHint = (TextView) findViewById(R.id.tv_weight_hint);
        etName = (EditText) findViewById(R.id.et_name);
        tvNextStep = (TextView) findViewById(R.id.tv_next_step);
    }


    /**
     * Stores the address as the current selection read by the next-step check, then renders the
     * receiver and address lines with a small light label followed by larger normal-colour text.
     */
    private void fillAddress(Address address) {
        this.address = address;
        String name = "";
        String phoneNum = "";
        String addr = "";
        if (address != null) {
            name = address.getName();
            phoneNum = address.getContact();
            // The parts are joined with no separator; by Java string concatenation, a null part
            // appears as the text "null".
            addr = address.getProvince() + address.getCity() + address.getCounty() + address.getAddress();
        }
        TextParser parser = new TextParser();
        parser.append("收货人：", 12, getResources().getColor(R.color.font_color_light));
        parser.append(name, 15, getResources().getColor(R.color.normal_font_color));
        parser.parse(tvReceiver);
        // The phone number is shown through phoneHide rather than verbatim, but the check on next
        // step only tests that the view is non-empty.
        tvMobile.setText(StringUtils.phoneHide(phoneNum));
        // A sex code of 113 shows the female label; any other value shows the male label.
        String sexString = address.getSex() == 113 ? "女生" : "男生";
        TextParser tp = new TextParser();
        tp.append("收货地址：", 12, getResources().getColor(R.color.font_color_light));
        tp.append("(" + sexString + ")" + addr, 15, getResources().getColor(R.color.normal_font_color));
        tp.parse(tvAddress);
        // Prompts as soon as an incomplete address is shown, so the user sees the same dialog here
        // and again when tapping next step.
        if (address.getSchoolId() == null || address.getSchoolId() == 0 || address.getBuildingId() == null || address.getBuildingId() == 0) {
            notifyCompleteAddress();
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, so the user must choose either
     * opening the address list or the later button, which just closes it.
     */
    private void notifyCompleteAddress() {
        new CircleDialog.Builder(ErrandsActivity.this)
                .setWidth(0.7f)
                .setText("你的收货地址缺少学校信息，需要完善")
                .setPositive("现在就去", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AddressListActivity.class);
                        intent.putExtra("AddressListActivity.FROM_STR", 0);
                        startActivity(intent);
                    }
                }).configPositive(new ConfigButton() {
            @Override
            public void onConfig(ButtonParams params) {
                params.textColor = 0xff42abfe;
            }
        })
                .setNegative("稍后", null)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show();
    }

    /**
     * Does nothing when no user is logged in. Otherwise it requests the user's addresses, newest
     * first, and shows the default one.
     */
    private void loadAddress() {
        user = LoginCheck.getLoginedUser();
        if (user == null) {
            return;
        }
        String url = "http://203.0.113.10/zhxyomsserver/core/Address/list/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}/orderBy/{\"addTime\":\"desc\"}";
        // PARAM1 sits inside the JSON filter in the path and is replaced with the user's service
        // id.
        url = url.replace("PARAM1", user.getServiceId());
        String timestamp = System.currentTimeMillis() + "";
        // The token sent as a parameter is the encrypted form with every '%' turned into '-',
        // while the signature below is built from the raw token.
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        // The same timestamp string feeds both the signature and the timestamp parameter, so they
        // must not be computed separately.
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");

        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        try {
                            String string = response.body().string().trim();
                            Logger.i("查询我的收货地址返回值：" + string);
                            List<Address> list = new Gson().fromJson(string, new TypeToken<List<Address>>() {
                            }.getType());
                            // An empty or missing list becomes null, which onResponse treats as
                            // nothing to show.
                            if (list == null || list.size() <= 0) return null;
                            return list;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        List<Address> list = (List<Address>) response;
                        if (list == null || list.size() <= 0) return;
                        // Every entry whose default status is 1 goes to fillAddress; if several
                        // match, the last one processed is what stays shown and stored.
                        for (Address address : list) {
                            if (address == null || address.getDefaultStatus() != 1) continue;
                            fillAddress(address);
                        }
                    }
                });

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressEvent(AddressEvent event) {
        if (event == null) return;
        // Only status 3, a selected address, is handled; other statuses are ignored.
        if (event.getStatus() == 3) {
            //选中地址事件
            Address address = event.getAddress();
            fillAddress(address);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationEvent(LocationEvent event) {
        if (event == null) return;
        // Status 0 stores the place, which is later forwarded as M_LOCATION, and shows its name in
        // the purchase-location row.
        if (event.getStatus() == 0) {
            //选中位置
            selectLocation = event.getLocation();
            tvAddrHint.setText(event.getLocation().getName());
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key goes through the same confirmation as the back icon instead of
        // closing directly.
        finishThisPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommonEvent(CommonEvent event) {
        if (event == null) return;
        // Type 2 closes the screen at once, without the unsaved-content confirmation.
        if (event.getType() == 2) {
            //关闭该界面
            finish();
        }
    }

    /**
     * 输入框都为空时直接关闭，否则提示确认返回
     */
    private void finishThisPage() {
        KeyBoardUtils.closeKeybord(etName, context);
        // The shop name is not part of this check, so a form with only a shop name closes without
        // asking. After a default address has loaded, the labelled receiver line is never empty,
        // so the dialog always shows.
        if (StringUtils.isNullOrEmpty(tvReceiver.getText().toString())
                && StringUtils.isNullOrEmpty(tvMobile.getText().toString())
                && StringUtils.isNullOrEmpty(tvAddress.getText().toString())
                && StringUtils.isNullOrEmpty(tvTimeHint.getText().toString())
                && StringUtils.isNullOrEmpty(tvAddrHint.getText().toString())
                && StringUtils.isNullOrEmpty(tvWeightHint.getText().toString())
                && StringUtils.isNullOrEmpty(etName.getText().toString())
                ) {
            finish();
            return;
        }
        new CircleDialog.Builder(this)
                .setWidth(0.7f)
                .setText("已编辑的内容不会保存，确定返回吗？")
                .setPositive("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).configPositive(new ConfigButton() {
            @Override
            public void onConfig(ButtonParams params) {
                params.textColor = Color.RED;
            }
        })
                .setNegative("取消", null)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show();
    }

    /**
     * 加载重量
     */
    private void loadWeight() {
        String url = "http://203.0.113.10/zhxyomsserver/core/Weight/list/all";
        String timestamp = System.currentTimeMillis() + "";
        // Signed with the timestamp and the fixed suffix only, with no access token, so it does
        // not need a logged-in user.
        String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");

        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String string = response.body().string();
                        Logger.i(string);
                        List<Weight> list = new Gson().fromJson(string, new TypeToken<List<Weight>>() {
                        }.getType());
                        return list;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        // On failure the success path runs with null, so the weight row still gets
                        // a listener; tapping it then shows the retry toast.
                        onResponse(null, id);
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        List<Weight> list = (List<Weight>) response;
                        final List<String> weights = new ArrayList<>();
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                // Each range becomes a label such as "1-5KG" for a minimum of 1
                                // and a maximum of 5.
                                weights.add(list.get(i).getWeightMin() + "-" + list.get(i).getWeightMax() + "KG");
                            }
                        }
                        // A new listener replaces any earlier one and captures this call's list,
                        // so the options are fixed until another response arrives.
                        rlWeight.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (weights.size() > 0) {
                                    OptionPicker picker = new OptionPicker(ErrandsActivity.this, weights);
                                    picker.setCanceledOnTouchOutside(true);
                                    picker.setDividerRatio(1.0f);
                                    // The first range is preselected; choosing it writes its label
                                    // into tvWeightHint, which next step sends as M_WEIGHT.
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
                                } else {
                                    ToastUtils.makeToast(context, "获取数据失败，请稍后重试");
                                }
                            }
                        });
                    }
                });

    }

}
