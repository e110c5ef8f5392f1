/*
 * Shows one shop's settings screen and sends each change the merchant makes to the shop server as
 * its own signed request. onCreate binds the views and reads the ShopModel passed under SHOP, plus
 * the logged-in user. initEvents then fills every control from that model and attaches its
 * listeners. Each listener calls one update method, which encrypts a small JSON body and sends it
 * with a timestamp, token and MD5 sign. On a successful reply it writes the new value into the
 * shared shop object and posts a ShopEvent on the default EventBus. The goods-type and
 * recommendation rows are gated on the shop's review status. If a saved Bluetooth printer is still
 * paired, the screen binds PrinterService, and onStop releases that binding.
 */
package net.calralix.wisdomcampus.market2.activity;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.suke.widget.SwitchButton;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Calendar;
import java.util.List;

import cn.qqtheme.framework.picker.TimePicker;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.coupons.activity.PromotionManagerActivity;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.market.activity.ShopManagerActivity;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.ShopEvent;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.printer.activity.PrinterSettingActivity;
import net.calralix.wisdomcampus.printer.service.PrinterService;
import net.calralix.wisdomcampus.printer.util.BluetoothUtil;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * The shop field is the state that all listeners read and that every success callback changes, so
 * it has to be set before initEvents runs.
 */
public class ShopManager2Activity extends BaseActivity {


    /**
     * Extra key for the ShopModel this screen receives; the screen reuses the same key when it
     * forwards the shop to ShopManagerActivity.
     */
    public static final String SHOP = "ShopManagerActivity.SHOP";
    @BindView(R.id.iv_basic_jt)
    ImageView ivBasicJt;
    @BindView(R.id.tv_basic_name)
    TextView tvBasicName;
    @BindView(R.id.tv_business_name)
    TextView tvBusinessName;
    @BindView(R.id.tv_type_name)
    TextView tvTypeName;
    @BindView(R.id.tv_time_name)
    TextView tvTimeName;
    @BindView(R.id.tv_sell_name)
    TextView tvSellName;
    @BindView(R.id.tv_sms_name)
    TextView tvSmsName;
    @BindView(R.id.tv_printer_name)
    TextView tvPrinterName;
    @BindView(R.id.tv_appointment_name)
    TextView tvAppointmentName;
    @BindView(R.id.tv_voice_name)
    TextView tvVoiceName;
    @BindView(R.id.tv_auto_printer_name)
    TextView tvAutoPrinterName;
    @BindView(R.id.tv_mode_name)
    TextView tvModeName;
    @BindView(R.id.tv_home_name)
    TextView tvHomeName;
    @BindView(R.id.rl_basic)
    RelativeLayout rlBasic;
    @BindView(R.id.rl_business)
    RelativeLayout rlBusiness;
    @BindView(R.id.rl_type)
    RelativeLayout rlType;
    @BindView(R.id.rl_time)
    RelativeLayout rlTime;
    @BindView(R.id.rl_sell)
    RelativeLayout rlSell;
    @BindView(R.id.rl_sms)
    RelativeLayout rlSms;
    @BindView(R.id.rl_printer)
    RelativeLayout rlPrinter;
    @BindView(R.id.rl_appointment)
    RelativeLayout rlAppointment;
    @BindView(R.id.rl_voice)
    RelativeLayout rlVoice;
    @BindView(R.id.rl_auto_printer)
    RelativeLayout rlAutoPrinter;
    @BindView(R.id.rl_coupon)
    RelativeLayout rlCoupon;
    @BindView(R.id.rl_home)
    RelativeLayout rlHome;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.rl_mode)
    RelativeLayout rlMode;
    @BindView(R.id.switch_btn_business)
    SwitchButton switchBtnBusiness;
    @BindView(R.id.switch_btn_sms)
    SwitchButton switchBtnSms;
    @BindView(R.id.tv_sms_hint)
    TextView tvSmsHint;
    @BindView(R.id.switch_btn_sell)
    SwitchButton switchBtnSell;
    @BindView(R.id.switch_btn_appointment)
    SwitchButton switchBtnAppointment;
    @BindView(R.id.switch_btn_voice)
    SwitchButton switchBtnVoice;
    @BindView(R.id.switch_btn_auto_printer)
    SwitchButton switchBtnAutoPrinter;
    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;
    @BindView(R.id.iv_type_jt)
    ImageView ivTypeJt;
    @BindView(R.id.iv_printer_jt)
    ImageView ivPrinterJt;
    @BindView(R.id.tv_printer_status)
    TextView tvPrinterStatus;
    @BindView(R.id.iv_home_jt)
    ImageView ivHomeJt;
    @BindView(R.id.radio_one_send)
    RadioButton radioOneSend;
    @BindView(R.id.radio_shop_send)
    RadioButton radioShopSend;
    @BindView(R.id.radio_sender)
    RadioGroup radioSender;

    /**
     * Current business hours as strings, seeded from the shop and overwritten by the two time
     * pickers. Each picker reads the other field to decide whether both ends are known before it
     * sends an update.
     */
    String startTime;
    String endTime;
    /**
     * Taken from the intent extra; initEvents calls its getters without a null check, so callers
     * must always supply it.
     */
    private ShopModel shop;
    /**
     * Read only by buildRecommendRequest, which sends its service id as possessorId.
     */
    private User user;
    private Context context;
    /**
     * True only when the dictionary item for the shop's apply status exists and its code is "1".
     * Otherwise it stays false, and the goods-type and recommendation rows show the waiting dialog
     * instead.
     */
    private boolean applyStatus = false;

    /**
     * Filled in by the service connection once the bind succeeds.
     */
    PrinterService mService;
    /**
     * Tells onStop whether there is a binding to release; it is set only in onServiceConnected.
     */
    boolean mBound = false;
    private PrinterService.LocalBinder mBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_manager2);
        // Views must be bound before initEvents touches them, and initParams must run first
        // because initEvents reads shop and user.
        ButterKnife.bind(this);
        initParams();
        initEvents();
    }

    private void initParams() {
        // Kept so the anonymous listeners and callbacks below can reach the activity as a Context.
        this.context = this;
        shop = (ShopModel) getIntent().getSerializableExtra(SHOP);
        user = LoginCheck.getLoginedUser();
    }


    /**
     * Releases the printer service binding made in initEvents. Resetting mBound means a later
     * onStop does not call unbindService a second time.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mBound) {
            unbindService(connection);
            mBound = false;
        }
    }

    /**
     * Wires every row, switch and picker. Each control gets its initial state from shop before its
     * change listener is attached, so filling the screen sends no requests.
     */
    private void initEvents() {

        // The SMS row and its hint are hidden, but switchBtnSms still gets its state and listener
        // below.
        rlSms.setVisibility(View.GONE);
        tvSmsHint.setVisibility(View.GONE);
        // Only the left icon of the title bar does anything; it closes the screen.
        customTitleBar.setAction(v -> {
            if (v.getId() == R.id.iv_left) {
                finish();
            }
        });

        // Resolves the shop's apply-status id through the local dictionary; a missing item leaves
        // applyStatus false.
        DictItem dictApplyStatus = DictItemManager.getInstance().queryById(shop.getApplyStatus());
        if (dictApplyStatus != null) {
            applyStatus = "1".equals(dictApplyStatus.getCode());
        }
        // Basic info opens without checking applyStatus and passes the same shop object as a
        // Serializable extra.
        rlBasic.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, ShopManagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(SHOP, shop);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // The goods-type screen opens only for an approved shop, and it receives the shop under
        // its own key string rather than SHOP.
        rlType.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                //如果已经审核通过
                if (applyStatus) {
                    Intent intent = new Intent(context, ShopGoodsTypeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ShopGoodsTypeActivity.ShopGoodsTypeActivity", shop);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    notifyUserApplyStatus();
                }
            }
        });

        // Opening printer settings needs Bluetooth support; without it the merchant only gets a
        // toast.
        rlPrinter.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // 判断是否支持蓝牙功能
                if (!BluetoothUtil.isSupportBluetooth()) {
                    ToastUtils.makeToast(ShopManager2Activity.this.context, "当前设备不支持蓝牙");
                    return;
                }
                startActivity(new Intent(ShopManager2Activity.this.context, PrinterSettingActivity.class));

            }
        });

        // Compares each paired device's address with the printer address saved in shared
        // preferences. An empty saved address matches nothing, so no bind happens and the status
        // label stays as laid out. Each match binds PrinterService and shows that device's name in
        // the primary colour.
        if (BluetoothUtil.isSupportBluetooth()) {
            List<BluetoothDevice> devices = BluetoothUtil.getPairedDevices();
            String printerAddress = SharedPreferenceUtils.getString(this.context, "FILE_CONNECTED_DEVICE", "CONNECTED_PRINTER_MAC", "");
            for (int i = 0; i < devices.size(); i++) {
                if (!StringUtils.isNullOrEmpty(printerAddress) && printerAddress.equals(devices.get(i).getAddress())) {
                    BluetoothDevice device = devices.get(i);
                    Intent intent = new Intent(context, PrinterService.class);
                    bindService(intent, connection, Context.BIND_AUTO_CREATE);
                    tvPrinterStatus.setText(device.getName());
                    tvPrinterStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }
        }

        // Applying for the recommendation slot is allowed only after approval; otherwise the
        // waiting dialog is shown.
        rlHome.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                //如果已经审核通过
                if (applyStatus) {
                    buildRecommendRequest();
                } else {
                    notifyUserApplyStatus();
                }
            }
        });

        // Seeds the shared time fields so that a later pick of only one end can still send both
        // ends.
        startTime = shop.getBusinessStartTime();
        endTime = shop.getBusinessEndTime();

        // A null or empty time from the server shows as a blank label rather than the text "null".
        tvStartTime.setText(StringUtils.isNullOrEmpty(startTime) ? "" : startTime);
        tvEndTime.setText(StringUtils.isNullOrEmpty(endTime) ? "" : endTime);

        tvStartTime.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The picker covers the whole day and opens at the current clock time, not at the
                // stored start time.
                TimePicker picker = new TimePicker(ShopManager2Activity.this, 3);
                picker.setRangeStart(0, 0);//00:00
                picker.setRangeEnd(23, 59);//23:59
                picker.setSelectedItem(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE));
                picker.setTopLineVisible(false);
                picker.setCanceledOnTouchOutside(false);
                picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
                    @Override
                    public void onTimePicked(String hour, String minute) {
                        // The picked parts are joined with a seconds suffix; for example, hour
                        // "08" and minute "30" give "08:30:00".
                        startTime = hour + ":" + minute + ":00";
                        tvStartTime.setText(startTime);
                        // The label is set first, and the request goes out only when both ends are
                        // non-empty. So if the shop had no end time yet, picking a start only
                        // changes the screen until an end is picked.
                        if (!StringUtils.isNullOrEmpty(startTime) && !StringUtils.isNullOrEmpty(endTime)) {
                            updateBusinessTime(startTime, endTime);
                        }
                    }
                });
                picker.show();
            }
        });
        tvEndTime.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Same setup as the start picker; only the field and the label it writes differ.
                TimePicker picker = new TimePicker(ShopManager2Activity.this, 3);
                picker.setRangeStart(0, 0);//00:00
                picker.setRangeEnd(23, 59);//23:59
                picker.setSelectedItem(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE));
                picker.setTopLineVisible(false);
                picker.setCanceledOnTouchOutside(false);
                picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
                    @Override
                    public void onTimePicked(String hour, String minute) {
                        // Builds the end time the same way as the start, for example "22:00:00".
                        endTime = hour + ":" + minute + ":00";
                        tvEndTime.setText(endTime);
                        if (!StringUtils.isNullOrEmpty(startTime) && !StringUtils.isNullOrEmpty(endTime)) {
                            updateBusinessTime(startTime, endTime);
                        }
                    }
                });
                picker.show();
            }
        });

        // A carriage type of 381 checks radioOneSend, and any other value, including 382, checks
        // radioShopSend.
        if (shop.getCarriageType() == 381) {
            radioOneSend.setChecked(true);
        } else {
            radioShopSend.setChecked(true);
        }
        // The listener is attached after the initial check above, so filling the screen sends
        // nothing. Only a user choice sends 381 or 382 to updateRadioSender.
        radioSender.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radio_one_send) {
                updateRadioSender(381);
            } else if (checkedId == R.id.radio_shop_send) {
                updateRadioSender(382);
            }
        });

        // The promotion screen opens without checking applyStatus and gets the shop under its own
        // key string.
        rlCoupon.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, PromotionManagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("PromotionManagerActivity.TAG_SHOP", shop);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


        // While the tag holds this name, the listener returns early. The tag is cleared before the
        // listener is attached, so every user toggle from then on reaches the update call.
        switchBtnSms.setTag("switchBtnSms");
        // Only a value of exactly 1 turns the switch on; 0 or any other value leaves it off.
        if (shop.getSmsStatus() == 1) {
            switchBtnSms.setChecked(true);
        } else {
            switchBtnSms.setChecked(false);
        }
        switchBtnSms.setTag(null);
        // Maps on to 1 and off to 0 for smsStatus.
        switchBtnSms.setOnCheckedChangeListener((view, isChecked) -> {
            Logger.i("switch " + isChecked);
            if ("switchBtnSms".equals(view.getTag())) return;
            // switch的开关状态的改变回调
            updateSmsStatus(isChecked ? 1 : 0);
        });

        switchBtnAppointment.setTag("switchBtnAppointment");
        // An oneselfTake value of 1 turns the switch on, and any other value leaves it off.
        if (shop.getOneselfTake() == 1) {
            switchBtnAppointment.setChecked(true);
        } else {
            switchBtnAppointment.setChecked(false);
        }
        switchBtnAppointment.setTag(null);
        // Maps on to 1 and off to 0 for oneselfTake.
        switchBtnAppointment.setOnCheckedChangeListener((view, isChecked) -> {
            Logger.i("switch " + isChecked);
            if ("switchBtnAppointment".equals(view.getTag())) return;
            // switch的开关状态的改变回调
            updateSwitchBtnAppointment(isChecked ? 1 : 0);
        });

        // This switch is inverted: a businessSwitch of 0 shows as on, and any other value shows as
        // off.
        switchBtnBusiness.setTag("switchBtnBusiness");
        if (shop.getBusinessSwitch() == 0) {
            switchBtnBusiness.setChecked(true);
        } else {
            switchBtnBusiness.setChecked(false);
        }
        switchBtnBusiness.setTag(null);
        // The inverse mapping is kept on the way out. Turning the switch on sends 0, and turning
        // it off sends 1, so the stored value round-trips to the same switch position.
        switchBtnBusiness.setOnCheckedChangeListener((view, isChecked) -> {
            Logger.i("switch " + isChecked);
            if ("switchBtnBusiness".equals(view.getTag())) return;
            // switch的开关状态的改变回调
            updateSwitchBtnBusiness(isChecked ? 0 : 1);
        });

        switchBtnVoice.setTag("switchBtnVoice");
        // voiceOrderPay of 1 shows as on, any other value as off.
        if (shop.getVoiceOrderPay() == 1) {
            switchBtnVoice.setChecked(true);
        } else {
            switchBtnVoice.setChecked(false);
        }
        switchBtnVoice.setTag(null);
        switchBtnVoice.setOnCheckedChangeListener((view, isChecked) -> {
            Logger.i("switch " + isChecked);
            if ("switchBtnVoice".equals(view.getTag())) return;
            // switch的开关状态的改变回调
            updateSwitchBtnVoice(isChecked ? 1 : 0);
        });

        switchBtnSell.setTag("switchBtnSell");
        // sellStatus of 1 shows as on, any other value as off.
        if (shop.getSellStatus() == 1) {
            switchBtnSell.setChecked(true);
        } else {
            switchBtnSell.setChecked(false);
        }
        switchBtnSell.setTag(null);
        switchBtnSell.setOnCheckedChangeListener((view, isChecked) -> {
            Logger.i("switch " + isChecked);
            if ("switchBtnSell".equals(view.getTag())) return;
            // switch的开关状态的改变回调
            updateSwitchBtnSell(isChecked ? 1 : 0);
        });

        switchBtnAutoPrinter.setTag("switchBtnAutoPrinter");
        // autoPrintOrder of 1 shows as on, any other value as off.
        if (shop.getAutoPrintOrder() == 1) {
            switchBtnAutoPrinter.setChecked(true);
        } else {
            switchBtnAutoPrinter.setChecked(false);
        }
        switchBtnAutoPrinter.setTag(null);
        switchBtnAutoPrinter.setOnCheckedChangeListener((view, isChecked) -> {
            Logger.i("switch " + isChecked);
            if ("switchBtnAutoPrinter".equals(view.getTag())) return;
            // switch的开关状态的改变回调
            updateSwitchBtnAutoPrint(isChecked ? 1 : 0);
        });


    }

    /**
     * A modal notice that cannot be dismissed by back or an outside tap; only the confirm button
     * closes it, and it has no click action.
     */
    private void notifyUserApplyStatus() {
        new CircleDialog.Builder(ShopManager2Activity.this)
                .setWidth(0.7f)
                .setTitle("提示")
                .setText("等待店铺审核通过")
                .setPositive("确定", null)
                .configPositive(new ConfigButton() {
                    @Override
                    public void onConfig(ButtonParams params) {
                        // A fixed ARGB colour for the confirm button text, reused by the
                        // recommendation result dialog.
                        params.textColor = 0xff42abfe;
                    }
                })
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show();
    }

    /**
     * Sends both business times in one request. The parameters shadow the fields of the same name,
     * and the success callback stores these passed values in shop.
     */
    final void updateBusinessTime(String startTime, String endTime) {
        // A millisecond timestamp; the same string is sent as a parameter and mixed into the sign,
        // so both must come from this one value.
        String timestamp = System.currentTimeMillis() + "";
        // The token is sent encrypted, with every '%' in the result turned into '-'.
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        // The sign is an MD5 of the timestamp, the raw (unencrypted) token and a fixed string,
        // joined in that order.
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_APP_SECRET");
        // The body is hand-built JSON: id is written unquoted, and the times are quoted and
        // inserted as-is.
        String params = "{" +
                "\"id\":" + shop.getId() + "," +
                "\"businessStartTime\":\"" + startTime + "\"," +
                "\"businessEndTime\":\"" + endTime + "\"" +
                "}";
        Logger.i("未加密params：" + params);
        // The whole JSON body is encrypted, and '%' is replaced by '-' in the same way as the
        // token.
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        String url = "http://203.0.113.1/zhxyomsserver/zhxyoms/shop/update/businessTime";
        Logger.i("修改营业时间url：" + url);
        // All four values go as query parameters of a GET request.
        OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // The object returned here is the one onResponse receives.
                        String string = response.body().string().trim();
                        Logger.i("修改营业时间返回值:" + string);
                        // Gson returns null for an empty body, which is why onResponse checks for
                        // null before reading success.
                        return new Gson().fromJson(string, ReturnModel.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Transport failures show a generic retry toast; shop is left unchanged.
                        Toast.makeText(ShopManager2Activity.this.context, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnModel returnModel = (ReturnModel) response;
                        // Only a reply with success set changes shop and posts the event; a parsed
                        // failure is silently ignored.
                        if (returnModel != null && returnModel.success) {
                            shop.setBusinessStartTime(startTime);
                            shop.setBusinessEndTime(endTime);
                            // Posts the same mutated shop instance with type 2; every update
                            // method below posts this same event.
                            EventBus.getDefault().post(new ShopEvent(2, shop));
                        }
                    }
                });
    }

    /**
     * Sends the new oneselfTake value (1 or 0 from its switch) and stores it in shop on success.
     * The switch is not flipped back when the request fails.
     */
    private void updateSwitchBtnAppointment(int i) {
        String timestamp = System.currentTimeMillis() + "";
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_APP_SECRET");
        String params = "{" +
                "\"id\":" + shop.getId() + "," +
                "\"oneselfTake\":" + i +
                "}";
        Logger.i("未加密params：" + params);
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        String url = "http://203.0.113.1/zhxyomsserver/zhxyoms/shop/update/oneselfTake";
        Logger.i("修改营业状态url：" + url);
        OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String string = response.body().string().trim();
                        Logger.i("修改营业状态返回值:" + string);
                        return new Gson().fromJson(string, ReturnModel.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(ShopManager2Activity.this.context, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnModel returnModel = (ReturnModel) response;
                        if (returnModel != null && returnModel.success) {
                            shop.setOneselfTake(i);
                            EventBus.getDefault().post(new ShopEvent(2, shop));
                        }
                    }
                });
    }

    /**
     * Sends businessSwitch already inverted by the caller: 0 when the switch is on, and 1 when it
     * is off.
     */
    private void updateSwitchBtnBusiness(int i) {
        String timestamp = System.currentTimeMillis() + "";
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_APP_SECRET");
        String params = "{" +
                "\"id\":" + shop.getId() + "," +
                "\"businessSwitch\":" + i +
                "}";
        Logger.i("未加密params：" + params);
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        String url = "http://203.0.113.1/zhxyomsserver/zhxyoms/shop/update/businessSwitch";
        Logger.i("修改营业状态url：" + url);
        OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String string = response.body().string().trim();
                        Logger.i("修改营业状态返回值:" + string);
                        return new Gson().fromJson(string, ReturnModel.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(ShopManager2Activity.this.context, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnModel returnModel = (ReturnModel) response;
                        if (returnModel != null && returnModel.success) {
                            // Stores the sent value, so the next initEvents shows the switch in
                            // the position the user chose.
                            shop.setBusinessSwitch(i);
                            EventBus.getDefault().post(new ShopEvent(2, shop));
                        }
                    }
                });
    }

    /**
     * Sends the carriage type chosen by the radio group, either 381 or 382.
     */
    private void updateRadioSender(int index) {
        String timestamp = System.currentTimeMillis() + "";
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_APP_SECRET");
        String params = "{" +
                "\"id\":" + shop.getId() + "," +
                "\"carriageType\":" + index +
                "}";
        Logger.i("未加密params：" + params);
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        String url = "http://203.0.113.1/zhxyomsserver/zhxyoms/shop/update/carriageType";
        Logger.i("修改预约状态url：" + url);
        OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String string = response.body().string().trim();
                        Logger.i("修改预约状态返回值:" + string);
                        return new Gson().fromJson(string, ReturnModel.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(ShopManager2Activity.this.context, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnModel returnModel = (ReturnModel) response;
                        if (returnModel != null && returnModel.success) {
                            // After this, reopening the screen checks the same radio button,
                            // through the 381 test in initEvents.
                            shop.setCarriageType(index);
                            EventBus.getDefault().post(new ShopEvent(2, shop));
                        }
                    }
                });
    }

    /**
     * Asks the server for a recommendation slot for this shop. It is sent only when applyStatus is
     * true.
     */
    private void buildRecommendRequest() {
        String timestamp = System.currentTimeMillis() + "";
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_APP_SECRET");
        // The shop id and school id are written unquoted, while possessorId is the logged-in
        // user's service id written as a quoted string.
        String params = "{" +
                "\"id\":" + shop.getId() + "," +
                "\"schoolId\":" + shop.getSchoolId() + "," +
                "\"possessorId\":\"" + user.getServiceId() + "\"" +
                "}";
        Logger.i("未加密params：" + params);
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        String url = "http://203.0.113.1/zhxyomsserver/zhxyoms/shop/apply/top";
        Logger.i("申请店铺推荐位url：" + url);
        OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String string = response.body().string().trim();
                        Logger.i("申请店铺推荐位返回值:" + string);
                        return new Gson().fromJson(string, ReturnModel.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(ShopManager2Activity.this.context, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnModel returnModel = (ReturnModel) response;
                        if (returnModel != null && returnModel.success) {
                            // A reply can arrive after the screen starts closing; showing a dialog
                            // then would attach a window to a finishing activity, so the result is
                            // dropped.
                            if (isFinishing()) {
                                return;
                            }
                            // Shows the server's own message text, so the wording of the result
                            // comes entirely from the reply.
                            new CircleDialog.Builder(ShopManager2Activity.this)
                                    .setWidth(0.7f)
                                    .setTitle("提示")
                                    .setText(returnModel.msg)
                                    .setPositive("确定", null)
                                    .configPositive(new ConfigButton() {
                                        @Override
                                        public void onConfig(ButtonParams params) {
                                            params.textColor = 0xff42abfe;
                                        }
                                    })
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .show();
                        } else {
                            // Unlike the setting updates, a reply without success also gives the
                            // retry toast here, so the merchant always sees some result.
                            Toast.makeText(ShopManager2Activity.this.context, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * Sends smsStatus as 1 or 0 from its hidden switch. On a transport failure it only prints the
     * stack trace and shows no toast.
     */
    private void updateSmsStatus(int i) {
        String timestamp = System.currentTimeMillis() + "";
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_APP_SECRET");
        String params = "{" +
                "\"id\":" + shop.getId() + "," +
                "\"smsStatus\":" + i +
                "}";
        Logger.i("未加密params：" + params);
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        String url = "http://203.0.113.1/zhxyomsserver/zhxyoms/shop/update/smsStatus";
        // This log line, unlike the others, appends the timestamp and encrypted params to the URL,
        // but it leaves out sign and accessToken.
        Logger.i("修改短息通知url：" + url + "?" + "timestamp=" + timestamp + "&params=" + params);
        OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String string = response.body().string().trim();
                        Logger.i("修改短息通知返回值：" + string);
                        return new Gson().fromJson(string, ReturnModel.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnModel returnModel = (ReturnModel) response;
                        if (returnModel != null && returnModel.success) {
                            shop.setSmsStatus(i);
                            EventBus.getDefault().post(new ShopEvent(2, shop));
                        }
                    }
                });
    }


    /**
     * Sends voiceOrderPay as 1 or 0 and stores it in shop on success.
     */
    private void updateSwitchBtnVoice(int i) {
        String timestamp = System.currentTimeMillis() + "";
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_APP_SECRET");
        String params = "{" +
                "\"id\":" + shop.getId() + "," +
                "\"voiceOrderPay\":" + i +
                "}";
        Logger.i("未加密params：" + params);
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        String url = "http://203.0.113.1/zhxyomsserver/zhxyoms/shop/update/voiceOrderPay";
        Logger.i("修改语音播报url：" + url);
        OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String string = response.body().string().trim();
                        Logger.i("修改语音播报返回值:" + string);
                        return new Gson().fromJson(string, ReturnModel.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(ShopManager2Activity.this.context, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnModel returnModel = (ReturnModel) response;
                        if (returnModel != null && returnModel.success) {
                            shop.setVoiceOrderPay(i);
                            EventBus.getDefault().post(new ShopEvent(2, shop));
                        }
                    }
                });
    }

    /**
     * Sends sellStatus as 1 or 0 and stores it in shop on success.
     */
    private void updateSwitchBtnSell(int i) {
        String timestamp = System.currentTimeMillis() + "";
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_APP_SECRET");
        String params = "{" +
                "\"id\":" + shop.getId() + "," +
                "\"sellStatus\":" + i +
                "}";
        Logger.i("未加密params：" + params);
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        String url = "http://203.0.113.1/zhxyomsserver/zhxyoms/shop/update/sellStatus";
        Logger.i("修改是否显示已售数量url：" + url);
        OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String string = response.body().string().trim();
                        Logger.i("修改是否显示已售数量返回值:" + string);
                        return new Gson().fromJson(string, ReturnModel.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(ShopManager2Activity.this.context, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnModel returnModel = (ReturnModel) response;
                        if (returnModel != null && returnModel.success) {
                            shop.setSellStatus(i);
                            EventBus.getDefault().post(new ShopEvent(2, shop));
                        }
                    }
                });
    }

    /**
     * Sends autoPrintOrder as 1 or 0 and stores it in shop on success.
     */
    private void updateSwitchBtnAutoPrint(int i) {
        String timestamp = System.currentTimeMillis() + "";
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_APP_SECRET");
        String params = "{" +
                "\"id\":" + shop.getId() + "," +
                "\"autoPrintOrder\":" + i +
                "}";
        Logger.i("未加密params：" + params);
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        String url = "http://203.0.113.1/zhxyomsserver/zhxyoms/shop/update/autoPrintOrder";
        Logger.i("修改自动打印订单url：" + url);
        OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String string = response.body().string().trim();
                        Logger.i("修改自动打印订单返回值:" + string);
                        return new Gson().fromJson(string, ReturnModel.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(ShopManager2Activity.this.context, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnModel returnModel = (ReturnModel) response;
                        if (returnModel != null && returnModel.success) {
                            shop.setAutoPrintOrder(i);
                            EventBus.getDefault().post(new ShopEvent(2, shop));
                        }
                    }
                });
    }


    /**
     * Shared by bindService in initEvents and unbindService in onStop; both calls must use this
     * same instance.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The cast works because the binder comes from PrinterService, which returns its
            // LocalBinder to callers in the same process.
            mBinder = (PrinterService.LocalBinder) service;
            mService = mBinder.getService();
            // Set only here, so onStop unbinds only after the connection has actually been made.
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Called when the service process is lost; it clears only the flag, and mService keeps
            // its last reference.
            mBound = false;
        }
    };
}
