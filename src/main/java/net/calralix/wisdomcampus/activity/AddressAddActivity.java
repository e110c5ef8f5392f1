/*
 * Lets the user create a new delivery address or edit an existing one, chosen by an int status
 * extra, with the existing Address passed as a serializable extra for edits. On creation it
 * registers with EventBus, binds views, wires the pickers and starts fetching schools; buildings
 * are fetched only after the school request succeeds, and each response rebuilds the school or
 * building picker. The picked area, coordinates, sex code, school and building live in fields
 * shared by the pickers, the location event handler and the save path. The save button validates
 * the form, encrypts a JSON payload and sends it with a timestamp and signature; on success it
 * posts an AddressEvent (1 for add, 2 for update) and closes after one second.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.OptionPicker;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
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

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.market2.activity.LocationActivity;
import net.calralix.wisdomcampus.market2.model.Building;
import net.calralix.wisdomcampus.model.Address;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.School;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.AddressEvent;
import net.calralix.wisdomcampus.model.event.LocationEvent;
import net.calralix.wisdomcampus.utils.AddressPickTask;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.LocationUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 新增收货地址
 */

public class AddressAddActivity extends BaseActivity {

    /**
     * All bound views are filled by ButterKnife.bind in onCreate, so none may be used before that
     * call.
     */
    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;
    @BindView(R.id.mobile)
    EditText mobile;
    @BindView(R.id.name)
    EditText name;
    @BindView(R.id.address)
    EditText addr;
    /**
     * Shows province, city and county from the AddressPickTask picker; it is separate from
     * tvSelectArea, which the save checks read.
     */
    @BindView(R.id.area)
    TextView area;
    @BindView(R.id.view_area)
    RelativeLayout viewArea;
    /**
     * Filled by the edit prefill or by a LocationEvent; it is the area text the save button and
     * the exit check look at.
     */
    @BindView(R.id.tv_select_area_hint)
    TextView tvSelectArea;
    @BindView(R.id.rl_select_area)
    RelativeLayout viewSelectArea;
    @BindView(R.id.save)
    TextView save;
    @BindView(R.id.view_sex)
    RelativeLayout viewSex;
    @BindView(R.id.tv_sex_value)
    TextView sexValue;
    @BindView(R.id.rl_school)
    RelativeLayout rlSchool;
    @BindView(R.id.rl_building)
    RelativeLayout rlBuilding;
    @BindView(R.id.tv_school_value)
    TextView tvSchoolValue;
    @BindView(R.id.tv_building_value)
    TextView tvBuildingValue;

    Context context;
    PromptDialog promptDialog;
    /**
     * Default area; the AddressPickTask picker opens on it, and it is sent on save unless the edit
     * prefill, the picker or a LocationEvent replaces it.
     */
    String selectProvince = "甘肃";
    String selectCity = "兰州";
    String selectCounty = "安宁";
    /**
     * Only the edit prefill or a LocationEvent sets the street, so a new address with no location
     * chosen sends an empty street.
     */
    String selectStreet = "";
    /**
     * 0 means no choice yet and is rejected on save; the picker stores 113 for its first option
     * and 112 for its second.
     */
    int selectedSex = 0;
    /**
     * Both coordinates stay 0.0 unless the edit prefill or a LocationEvent sets them.
     */
    double selectedLatitude;
    double selectedLongitude;
    School selectedSchool;
    Building selectedBuilding;
    /**
     * Stays -1 until loadBuildClick copies the id of selectedSchool; buildings are filtered by it,
     * and -1 picks the "choose a school first" toast.
     */
    int selectedSchoolId = -1;
    /**
     * Both lists only grow through addAll in the network callbacks and are never cleared.
     */
    private List<School> schoolList = new ArrayList<>();
    private List<Building> buildingList = new ArrayList<>();
    Gson gson = new Gson();
    private int status;
    public static final String ADD_OR_UPDATE_STATUS = "AddressAddActivity.ADD_OR_UPDATE_STATUS";
    public static final String MODEL_ADDRESS = "AddressAddActivity.MODEL_ADDRESS";
    public static final int STATUS_ADD = 0;
    public static final int STATUS_UPDATE = 1;
    /**
     * Null when adding is fine, but in update mode it must be present because the prefill, the
     * save and the school and building lookups all read it.
     */
    Address addressModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy so onLocationEvent only receives events
        // while this screen exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_address_add);
        // Views must be bound before initParams and initEvents, which read and set them.
        ButterKnife.bind(this);
        initParams();
        initEvents();
    }

    private void initParams() {
        context = this;
        promptDialog = new PromptDialog(this);
        // With no extra the screen runs in add mode.
        status = getIntent().getIntExtra(ADD_OR_UPDATE_STATUS, STATUS_ADD);
        addressModel = (Address) getIntent().getSerializableExtra(MODEL_ADDRESS);
    }

    private void initEvents() {
        // The request runs in the background; the school and building pickers only get click
        // listeners once its callbacks call loadSchoolClick and loadBuildClick.
        loadSchoolList();
        customTitleBar.setAction(view -> {
            if (view.getId() == R.id.iv_left) {
                finishThisPage();
            }
        });
        // Prefills the form from the passed model; the school and building labels are filled
        // later, when their lists arrive and the stored ids are matched.
        if (status == STATUS_UPDATE) {
            name.setText(addressModel.getName());
            mobile.setText(addressModel.getContact());
            // Joins the four parts with no separator, for example province 甘肃, city 兰州, county 安宁
            // and an empty street give 甘肃兰州安宁.
            tvSelectArea.setText(String.format("%s%s%s%s", addressModel.getProvince(), addressModel.getCity(), addressModel.getCounty(), addressModel.getStreet()));
            addr.setText(addressModel.getAddress());
            selectProvince = addressModel.getProvince();
            selectCity = addressModel.getCity();
            selectCounty = addressModel.getCounty();
            selectedSex = addressModel.getSex();
            selectStreet = addressModel.getStreet();
            selectedLatitude = addressModel.getLatitude();
            selectedLongitude = addressModel.getLongitude();
            // Only the code 113 shows 女生; any other stored value, 0 included, shows 男生.
            if (selectedSex == 113) {
                sexValue.setText("女生");
            } else {
                sexValue.setText("男生");
            }
        }
        viewSex.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                List<String> options1Items = new ArrayList<String>();
                options1Items.add("女生");
                options1Items.add("男生");
                if (options1Items.size() > 0) {
                    OptionPicker picker = new OptionPicker(AddressAddActivity.this, options1Items);
                    picker.setCanceledOnTouchOutside(false);
                    picker.setDividerRatio(1.0F);
                    // The picker always opens on its first option, whatever is currently chosen.
                    picker.setSelectedIndex(0);
                    picker.setCycleDisable(true);
                    picker.setTextSize(16);
                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            sexValue.setText(item);
                            // Index 0 is 女生 and maps to 113; index 1 is 男生 and maps to 112,
                            // matching the prefill check above.
                            if (index == 0) {
                                selectedSex = 113;
                            } else {
                                selectedSex = 112;
                            }
                        }
                    });
                    picker.show();
                }
            }
        });
        // The row is hidden, but the listener stays attached; if shown, it opens a province, city
        // and county picker starting at the current selection.
        viewArea.setVisibility(View.GONE);
        viewArea.setOnClickListener((v) -> {
            AddressPickTask task = new AddressPickTask(this);
            task.setHideProvince(false);
            task.setHideCounty(false);
            task.setCallback(new AddressPickTask.Callback() {
                @Override
                public void onAddressInitFailed() {
                    Toast.makeText(context, "数据初始化失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAddressPicked(Province province, City city, County county) {
                    selectProvince = province.getAreaName();
                    selectCity = city.getAreaName();
                    selectCounty = county.getAreaName();
                    // Only the hidden area label changes here; tvSelectArea and the street are
                    // left as they were.
                    area.setText(String.format("%s%s%s", selectProvince, selectCity, selectCounty));
                }
            });
            task.execute(selectProvince, selectCity, selectCounty);
        });
        viewSelectArea.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // When system location is off, a dialog offers the location settings screen
                // instead of opening LocationActivity; onLocationEvent fills the area fields when
                // a LocationEvent with status 0 is posted.
                if (!LocationUtils.isLocationEnabled()) {
                    new CircleDialog.Builder(AddressAddActivity.this)
                            .setWidth(.7f)
                            .setText("为了提高定位的准确度，请打开系统定位")
                            .setPositive("设置", (v1) -> {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, 0); // 设置完成后返回到原来的界面
                            })
                            .configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    params.textColor = 0xff42abfe; // 按钮文字颜色
                                }
                            })
                            .setNegative("取消", null)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .show();
                } else {
                    startActivity(new Intent(context, LocationActivity.class));
                }
            }
        });
        save.setOnClickListener((v) -> {
            // Checks run in order and stop at the first missing value, so only one prompt shows
            // per tap; the request is only built once every check passes.
            if (StringUtils.isNullOrEmpty(name.getText().toString().trim())) {
                promptDialog.showInfo("请填写收货人");
            } else if (selectedSex <= 0) {
                promptDialog.showInfo("请选择性别");
            } else if (StringUtils.isNullOrEmpty(mobile.getText().toString().trim())) {
                promptDialog.showInfo("请填写联系电话");
            } else if (StringUtils.isNullOrEmpty(tvSelectArea.getText().toString().trim())) {
                // The area check reads tvSelectArea, which only the edit prefill or a
                // LocationEvent fills.
                promptDialog.showInfo("请选择地区");
            } else if (StringUtils.isNullOrEmpty(tvSchoolValue.getText().toString().trim())) {
                // School and building are checked by their labels; each label is set together with
                // selectedSchool or selectedBuilding, which saveAddress then reads.
                promptDialog.showInfo("请选择学校");
            } else if (StringUtils.isNullOrEmpty(tvBuildingValue.getText().toString().trim())) {
                promptDialog.showInfo("请选择楼号");
            } else if (StringUtils.isNullOrEmpty(addr.getText().toString().trim())) {
                promptDialog.showInfo("请填写详细地址");
            } else {
                saveAddress();
            }
        });
    }

    /**
     * 学校的选择
     */
    private void loadSchoolClick(List<School> schoolLists) {
        // The names are built once per call; the listener below captures both this list and
        // schoolLists, so a picked index maps back to the same School.
        List<String> options1Items = new ArrayList<String>();
        for (int i = 0; i < schoolLists.size(); i++) {
            options1Items.add(schoolLists.get(i).getName());
        }
        // Each call replaces the previous listener; the error path calls this with the current,
        // possibly empty list so a tap shows the retry toast instead of nothing.
        rlSchool.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (options1Items.size() > 0) {
                    OptionPicker picker = new OptionPicker(AddressAddActivity.this, options1Items);
                    picker.setCanceledOnTouchOutside(false);
                    picker.setDividerRatio(1.0F);
                    picker.setSelectedIndex(0);
                    picker.setCycleDisable(true);
                    picker.setTextSize(16);
                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            // Captured before loadBuildClick, which overwrites selectedSchoolId;
                            // if a different school was picked, the old building is cleared, while
                            // picking the same school in edit mode keeps the prefilled building.
                            int previousSchoolId = selectedSchoolId;
                            tvSchoolValue.setText(item);
                            selectedSchool = schoolLists.get(index);
                            // Rebuilds the building options for the newly picked school.
                            loadBuildClick();
                            if (previousSchoolId != selectedSchoolId) {
                                selectedBuilding = null;
                                tvBuildingValue.setText("");
                            }
                        }
                    });
                    picker.show();
                } else {
                    ToastUtils.makeToast(context, "未加载到学校，请退出重试");
                }
            }
        });
    }

    /**
     * 加载楼号
     */
    private void loadBuildClick() {
        // Keeps selectedSchoolId in step with selectedSchool; when no school is chosen it keeps
        // its last value, -1 at first.
        if (selectedSchool != null) {
            selectedSchoolId = selectedSchool.getId();
        }
        //先拿到位于该学校的楼号
        List<Building> subBuildingList = new ArrayList<>();
        List<String> options1Items = new ArrayList<String>();
        for (int i = 0; i < buildingList.size(); i++) {
            // Keeps only buildings whose school id equals the chosen one; with -1 nothing matches
            // and the building picker has no options.
            if (selectedSchoolId == buildingList.get(i).getSchoolId().getId()) {
                subBuildingList.add(buildingList.get(i));
                options1Items.add(buildingList.get(i).getName());
            }
        }
        // subBuildingList and options1Items are filled in the same loop, so they share indices and
        // the picked index selects the matching Building.
        rlBuilding.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (options1Items.size() > 0) {
                    OptionPicker picker = new OptionPicker(AddressAddActivity.this, options1Items);
                    picker.setCanceledOnTouchOutside(false);
                    picker.setDividerRatio(1.0F);
                    picker.setSelectedIndex(0);
                    picker.setCycleDisable(true);
                    picker.setTextSize(16);
                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            tvBuildingValue.setText(item);
                            selectedBuilding = subBuildingList.get(index);
                        }
                    });
                    picker.show();
                } else {
                    // No options either means no school was chosen yet (-1) or the chosen school
                    // has no buildings in the list.
                    if (selectedSchoolId == -1) {
                        ToastUtils.makeToast(context, "请先选择学校");
                    } else {
                        ToastUtils.makeToast(context, "暂不支持当前学校");
                    }
                }
            }
        });
        // saveAddress prepends the school and building names to the detail text, so they are
        // removed here to avoid doubling; for example a stored "North CampusBlock 3Room 201" is
        // left as "Room 201". replace removes every occurrence of each name.
        if (selectedSchool != null) {
            addr.setText(addr.getText().toString().trim().replace(selectedSchool.getName(), ""));
        }
        if (selectedBuilding != null) {
            addr.setText(addr.getText().toString().trim().replace(selectedBuilding.getName(), ""));
        }
    }


    /**
     * Relies on selectedSchool and selectedBuilding being set; the save button's label checks
     * guarantee that before calling here.
     */
    private void saveAddress() {
        promptDialog.showLoading("正在保存...");
        User loginedUser = LoginCheck.getLoginedUser();
        // The sent address is school name, building name and detail text joined without
        // separators, e.g. "North Campus" + "Block 3" + "Room 201".
        String tempAddress = selectedSchool.getName() + selectedBuilding.getName() + addr.getText().toString().trim();
        if (status == STATUS_ADD) {
            // Millisecond timestamp as text, used both in the signature and as its own query
            // parameter.
            String timestamp = System.currentTimeMillis() + "";
            // The access token is encrypted and every '%' in the result is turned into '-', the
            // same treatment the params payload gets below.
            String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
            // The signature is the MD5 of the timestamp, the raw (not encrypted) access token and
            // a fixed salt.
            String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken()
                    + "SIGN_SALT_PLACEHOLDER");
            JsonObject json = new JsonObject();
            // With no logged-in user, String.valueOf receives null and the text "null" is sent as
            // userId.
            json.addProperty("userId", String.valueOf(loginedUser != null ? loginedUser.getServiceId() : null));
            addAddressProperties(json, tempAddress);
            String params = json.toString();
            Logger.i("添加收货地址url：http://203.0.113.10/zhxyomsserver/zhxyoms/address/my/create===>params:" + params);
            String encrypt = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
            // The request is a GET carrying signature, token, timestamp and encrypted payload as
            // query parameters.
            OkHttpUtils
                    .get()
                    .url("http://203.0.113.10/zhxyomsserver/zhxyoms/address/my/create")
                    .addParams("sign", sign)
                    .addParams("accessToken", accessToken)
                    .addParams("timestamp", timestamp)
                    .addParams("params", encrypt)
                    .build()
                    .execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int i) throws Exception {
                            String content = null;
                            if (response.body() != null) {
                                content = response.body().string().trim();
                            }
                            Logger.i("添加收货地址返回值" + content);
                            // Parsed into AddReturnMsg so the created Address, with its
                            // server-side fields, can be passed on.
                            return content == null ? null : gson.fromJson(content, AddReturnMsg.class);
                        }

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            promptDialog.showError("服务器开小差了，请稍后重试！");
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Object o, int i) {
                            AddReturnMsg object = (AddReturnMsg) o;
                            // Both a parsed reply and a true success flag are needed; the event
                            // and closing only follow when the reply also carries data.
                            if (object != null && object.success) {
                                promptDialog.showSuccess("保存成功");
                                Address address = object.data;
                                if (address != null) {
                                    EventBus.getDefault().post(new AddressEvent(1, address));
                                    // The one-second delay leaves the success prompt visible
                                    // before the screen closes.
                                    new Handler().postDelayed(() -> {
                                        finish();
                                    }, 1000);
                                }
                            } else {
                                promptDialog.showError("服务器开小差了，请稍后重试！");
                            }
                        }
                    });
        } else if (status == STATUS_UPDATE) {
            String timestamp = System.currentTimeMillis() + "";
            String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
            String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken()
                    + "SIGN_SALT_PLACEHOLDER");
            JsonObject json = new JsonObject();
            // Update sends the existing address id where add sends the user id; the remaining
            // fields are identical.
            json.addProperty("id", addressModel.getId());
            addAddressProperties(json, tempAddress);
            String params = json.toString();
            Logger.i("修改收货地址url：http://203.0.113.10/zhxyomsserver/zhxyoms/address/my/update===>params:" + params);
            String encrypt = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
            OkHttpUtils
                    .get()
                    .url("http://203.0.113.10/zhxyomsserver/zhxyoms/address/my/update")
                    .addParams("sign", sign)
                    .addParams("accessToken", accessToken)
                    .addParams("timestamp", timestamp)
                    .addParams("params", encrypt)
                    .build()
                    .execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int i) throws Exception {
                            String content = null;
                            if (response.body() != null) {
                                content = response.body().string().trim();
                            }
                            if (content == null) {
                                return null;
                            }
                            Logger.i("添加收货地址返回值" + content);
                            // Only the success flag is read, so the generic ReturnMsg is enough;
                            // the updated model is rebuilt locally from the form.
                            return gson.fromJson(content, ReturnMsg.class);
                        }

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            promptDialog.showError("服务器开小差了，请稍后重试！");
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Object o, int i) {
                            ReturnMsg object = (ReturnMsg) o;
                            if (object != null && object.success) {
                                promptDialog.showSuccess("修改成功");
                                // Copies the same values that were sent into the passed model,
                                // then posts it with code 2 so listeners can replace their copy.
                                addressModel.setProvince(selectProvince);
                                addressModel.setCity(selectCity);
                                addressModel.setCounty(selectCounty);
                                addressModel.setStreet(selectStreet);
                                addressModel.setName(name.getText().toString().trim());
                                addressModel.setContact(mobile.getText().toString().trim());
                                // Rebuilt the same way as tempAddress, from the same school,
                                // building and detail text.
                                String buildAddress = selectedSchool.getName() + selectedBuilding.getName() + addr.getText().toString().trim();
                                addressModel.setAddress(buildAddress);
                                addressModel.setSex(selectedSex);
                                addressModel.setLatitude(selectedLatitude);
                                addressModel.setLongitude(selectedLongitude);
                                addressModel.setSchoolId((long) selectedSchool.getId());
                                addressModel.setBuildingId(selectedBuilding.getId());
                                EventBus.getDefault().post(new AddressEvent(2, addressModel));
                                new Handler().postDelayed(() -> {
                                    finish();
                                }, 1000);
                            } else {
                                promptDialog.showError("服务器开小差了，请稍后重试！");
                            }
                        }
                    });
        }
    }

    /**
     * Writes the fields shared by add and update from the current selections and form text; it
     * needs selectedSchool and selectedBuilding to be non-null.
     */
    private void addAddressProperties(JsonObject json, String tempAddress) {
        json.addProperty("province", selectProvince);
        json.addProperty("city", selectCity);
        json.addProperty("county", selectCounty);
        json.addProperty("street", selectStreet);
        json.addProperty("address", tempAddress);
        json.addProperty("name", name.getText().toString().trim());
        json.addProperty("sex", selectedSex);
        json.addProperty("latitude", selectedLatitude);
        json.addProperty("longitude", selectedLongitude);
        json.addProperty("schoolId", selectedSchool.getId());
        json.addProperty("buildingId", selectedBuilding.getId());
        json.addProperty("contact", mobile.getText().toString().trim());
    }

    /**
     * 加载学校列表
     */
    private void loadSchoolList() {
        String timestamp = new Date().getTime() + "";
        // The school list request is signed with the timestamp and salt only; no access token is
        // involved.
        String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
        Logger.i("学校List url：http://203.0.113.10/zhxy-appServer/core/School/list/all,timestamp" + timestamp + ",sign" + sign);
        OkHttpUtils.get()
                .url("http://203.0.113.10/zhxy-appServer/core/School/list/all")
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) {
                        try {
                            String content = null;
                            if (response.body() != null) {
                                content = response.body().string().trim();
                            }
                            if (content == null) {
                                return null;
                            }
                            Logger.i("得到学校信息:" + content);
                            // A TypeToken keeps the ArrayList<School> element type so Gson builds
                            // School objects rather than maps.
                            return gson.fromJson(content, new TypeToken<ArrayList<School>>() {
                            }.getType());
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A read failure is rethrown unchecked because this override declares
                            // no checked exceptions.
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        e.printStackTrace();
                        promptDialog.showError("服务器开小差了，请稍后重试！");
                        // Even after a failure the school row gets a listener over the current
                        // list, so tapping it shows the retry toast.
                        loadSchoolClick(schoolList);
                    }

                    @Override
                    public void onResponse(Object response, int i) {
                        promptDialog.dismiss();
                        List<School> schools = (List<School>) response;
                        if (schools != null) {
                            schoolList.addAll(schools);
                        }
                        if (status == STATUS_UPDATE) {
                            // In edit mode the stored school id is matched against the list; the
                            // loop does not break, so the last match wins.
                            for (int count = 0; count < schoolList.size(); count++) {
                                if (schoolList.get(count).getId() == addressModel.getSchoolId().longValue()) {
                                    selectedSchool = schoolList.get(count);
                                    tvSchoolValue.setText(selectedSchool.getName());
                                }
                            }
                        }
                        loadSchoolClick(schoolList);
                        // Buildings are requested only after schools arrive, so a failed school
                        // request leaves the building row without a listener.
                        loadBuildingList();
                    }
                });
    }

    private void loadBuildingList() {
        String timestamp = new Date().getTime() + "";
        String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
        Logger.i("学校List url：http://203.0.113.10/zhxyomsserver/core/SchoolBuildings/list/SelfDefinedSearch/{\"and_=_status\":8},timestamp" + timestamp + ",sign" + sign);
        OkHttpUtils.get()
                .url("http://203.0.113.10/zhxyomsserver/core/SchoolBuildings/list/SelfDefinedSearch/{\"and_=_status\":8}")
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) {
                        try {
                            String content = null;
                            if (response.body() != null) {
                                content = response.body().string().trim();
                            }
                            if (content == null) {
                                return null;
                            }
                            Logger.i("得到学校信息:" + content);
                            return gson.fromJson(content, new TypeToken<ArrayList<Building>>() {
                            }.getType());
                        } catch (IOException e) {
                            e.printStackTrace();
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        e.printStackTrace();
                        promptDialog.showError("服务器开小差了，请稍后重试！");
                        // Still wires the building row over whatever buildings are loaded, so a
                        // tap shows a toast.
                        loadBuildClick();
                    }

                    @Override
                    public void onResponse(Object response, int i) {
                        promptDialog.dismiss();
                        List<Building> buildings = (List<Building>) response;
                        if (buildings != null) {
                            buildingList.addAll(buildings);
                        }
                        if (status == STATUS_UPDATE) {
                            for (int count = 0; count < buildingList.size(); count++) {
                                // In edit mode the stored building id is matched the same way, and
                                // the last match wins.
                                if (buildingList.get(count).getId() == addressModel.getBuildingId().longValue()) {
                                    selectedBuilding = buildingList.get(count);
                                    tvBuildingValue.setText(selectedBuilding.getName());
                                }
                            }
                        }
                        // Sets selectedSchoolId from the prefilled school, filters its buildings
                        // and strips the prefilled names from the detail text.
                        loadBuildClick();
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and routed through finishThisPage, so the system back handling in
        // super never runs for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThisPage();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishThisPage() {
        // The keyboard is hidden before either finishing or showing the confirm dialog.
        KeyBoardUtils.closeKeybord(name, context);
        // The screen only closes without asking when all six text fields are empty; the sex choice
        // and coordinates are not part of this check.
        if (StringUtils.isNullOrEmpty(name.getText().toString().trim())
                && StringUtils.isNullOrEmpty(mobile.getText().toString().trim())
                && StringUtils.isNullOrEmpty(tvSelectArea.getText().toString().trim())
                && StringUtils.isNullOrEmpty(tvSchoolValue.getText().toString().trim())
                && StringUtils.isNullOrEmpty(tvBuildingValue.getText().toString().trim())
                && StringUtils.isNullOrEmpty(addr.getText().toString().trim())) {
            finish();
        } else {
            new CircleDialog.Builder(this)
                    .setWidth(.7f)
                    .setText("已编辑的内容不会保存，确定返回吗？")
                    .setPositive("确定", (v) -> {
                        finish();
                    })
                    .configPositive(new ConfigButton() {
                        @Override
                        public void onConfig(ButtonParams params) {
                            params.textColor = 0xffff0000; // 按钮文字颜色
                        }
                    })
                    .setNegative("取消", null)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationEvent(LocationEvent event) {
        // Only events with status 0 are applied; they replace the area label, all four area parts
        // and both coordinates.
        if (event != null && event.getStatus() == 0) {
            tvSelectArea.setText(event.getLocation().getName());
            selectProvince = event.getLocation().getProvince();
            selectCity = event.getLocation().getCity();
            selectCounty = event.getLocation().getCounty();
            selectStreet = event.getLocation().getStreet();
            selectedLatitude = event.getLocation().getLatitude();
            selectedLongitude = event.getLocation().getLongitude();
        }
    }

    /**
     * Shape of the add reply; Gson fills the public fields by name, and data holds the created
     * address.
     */
    class AddReturnMsg {
        public boolean success;
        public Address data;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus holds no reference to a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
    }
}
