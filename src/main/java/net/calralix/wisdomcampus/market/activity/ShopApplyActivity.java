/*
 * Collects a shop application (name, type, category, order mode, school, map position, address,
 * logo, banner, applicant ID or licence photos, contacts) and submits it to the campus server.
 * Option pickers, three photo grids and EventBus location and school events fill the fields. The
 * submit button checks the fields one by one, then initWallet confirms the user owns a wallet,
 * compress shrinks the photos with Luban, and publish posts a multipart form whose shop data rides
 * as an encrypted query parameter. The field selectType carries which grid asked for photos across
 * the asynchronous permission request and picker activity.
 */
package net.calralix.wisdomcampus.market.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;
import cn.qqtheme.framework.picker.OptionPicker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import me.leefeng.promptlibrary.PromptDialog;
import me.shaohui.advancedluban.Luban;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.activity.MyWalletPasswordActivity;
import net.calralix.wisdomcampus.activity.NotificationWebviewActivity;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.market2.activity.LocationActivity;
import net.calralix.wisdomcampus.market2.activity.MarketLocationActivity;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.School;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.LocationEvent;
import net.calralix.wisdomcampus.model.event.MarketLocationEvent;
import net.calralix.wisdomcampus.model.event.ShopEvent;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.model.wallet.Wallet;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.LocationUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.PictureUtil;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShopApplyActivity extends BaseActivity {
    private final static int REQUEST_CODE_CHOOSE_PHOTO_LOGO = 1;
    private final static int REQUEST_CODE_PHOTO_PREVIEW_LOGO = 2;
    private final static int REQUEST_CODE_CHOOSE_PHOTO_BANNER = 3;
    private final static int REQUEST_CODE_PHOTO_PREVIEW_BANNER = 4;
    private static final int REQUEST_CODE_CHOOSE_PHOTO_ID = 5;
    private static final int REQUEST_CODE_PHOTO_PREVIEW_ID = 6;
    /**
     * Permission request code, separate from the photo request code 1 above because permission
     * results arrive through onRequestPermissionsResult and photo results through
     * onActivityResult. It must stay equal to the 1 the permission proxy switches on.
     */
    private final static int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;
    /**
     * Stored in selectType so that requestCameraSuccess knows which grid started the permission
     * request and which request code to use for the picker.
     */
    private final static int TYPE_LOGO = 0x0101;
    private final static int TYPE_BANNER = 0x0102;
    private final static int TYPE_ID = 0x0103;
    /**
     * Flipped by the agreement row together with its icon; submission stops with a prompt while it
     * is false.
     */
    private boolean agree = false;
    /**
     * Loaded once when the activity object is built. The picker lists descriptions in this list's
     * order, so the picked index maps straight back to the DictItem.
     */
    List<DictItem> shopTypes = DictItemManager.getInstance().queryMarketShopType();
    private List<DictItem> shopCategory =DictItemManager.getInstance().queryMarketShopCategory();
    DictItem selectedShopType = null;
    /**
     * 0 means ID-card mode, which needs two photos (front and back); 1 means licence mode, which
     * needs one. It starts at 0, matching the apply card grid's initial limit of 2.
     */
    int selectedType = 0;
    private DictItem selectedShopCategory = null;
    private TextView tvAgreement,tvOrderType;
    private EditText etDesc, etAddress, etApplyName, etApplyId, etContactName, etContactMobile,etName, etSignature, etScope;
    private Button btnSubmit;
    private CustomTitlebar customTitleBar;
    private User host;
    private BGASortableNinePhotoLayout snplLogo, snplBanner;
    BGASortableNinePhotoLayout snplApplyCard;
    private LinearLayout viewAgreement;
    /**
     * Both stay 0.0 until a location event with status 0 arrives; submission is gated on the
     * coordinate text, which only that event fills.
     */
    private double longitude;
    private double latitude;
    private ImageView ivAgreement;
    PromptDialog promptDialog;
    /**
     * Index into the three order modes built in initEvents, sent unchanged as orderModel.
     */
    private int selectedOrderType;
    private TextView tvAreaValue, tvCoordinate, tvSchool;
    Context context;
    private School selectSchool;
    /**
     * Set by each grid's add handler before the permission request; requestCameraSuccess reads it
     * later to pick the grid, its remaining slot count and its request code.
     */
    private int selectType;
    private RelativeLayout viewOrderType, viewCoordinate, viewSchool;
    /**
     * These four are set only by onLocationEvent; selectStreet is never null after that because a
     * null street becomes an empty string.
     */
    private String selectProvince;
    private String selectCity;
    private String selectCounty;
    private String selectStreet;

    private RelativeLayout viewType;
    TextView typeNameValue;
    private RelativeLayout viewCategory;
    private TextView categoryValue;
    TextView tvApplyCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_apply);
        // Registered here and unregistered in onDestroy, so location and school events reach this
        // page only while it exists.
        EventBus.getDefault().register(this);
        // initViews must run before initEvents, which attaches listeners to the view fields at
        // once; initParams sets context, promptDialog and host, which the listeners use when
        // clicked.
        initViews();
        initParams();
        initEvents();
    }

    private void initEvents() {
        final ShopApplyActivity activity = this;
        // The title bar's left action takes the same path as the back key, so unsaved input gets
        // the same discard confirmation.
        customTitleBar.setAction(view -> {
            if (R.id.tv_left == view.getId()) {
                finishThisPage();
            }
        });
        viewCategory.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                List<String> dic = new ArrayList<>();
                // Descriptions are added in list order, so the index returned by the picker is
                // also the index into shopCategory. With an empty list no picker opens and the
                // category text stays blank, which blocks submission.
                for (int j = 0; j < shopCategory.size(); j++) {
                    dic.add(shopCategory.get(j).getDescription());
                }
                if (null != dic && dic.size()>0){
                    final OptionPicker picker = new OptionPicker(ShopApplyActivity.this, dic);
                    picker.setCanceledOnTouchOutside(false);
                    picker.setDividerRatio(1.0F);
                    picker.setSelectedIndex(0);
                    picker.setCycleDisable(true);
                    picker.setTextSize(16);
                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            selectedShopCategory = shopCategory.get(index);
                            categoryValue.setText(item);
                        }
                    });
                    picker.show();
                }
            }
        });

        viewType.setOnClickListener(v -> {
            List<String> typeDic = new ArrayList<>();
            for (int i = 0; i < shopTypes.size(); i++) {
                typeDic.add(shopTypes.get(i).getDescription());
            }
            if (null != typeDic && typeDic.size() > 0) {
                // The picker always opens at index 0, not at the current choice.
                OptionPicker picker = new OptionPicker(activity, typeDic);
                picker.setCanceledOnTouchOutside(false);
                picker.setDividerRatio(1.0F);
                picker.setSelectedIndex(0);
                picker.setCycleDisable(true);
                picker.setTextSize(16);
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        selectedShopType = shopTypes.get(index);
                        typeNameValue.setText(item);
                        // A type whose description contains "创业" switches to ID-card mode (two
                        // photos); any other type switches to licence mode (one photo). Lowering
                        // the limit does not remove photos already in the grid.
                        if (item.contains("创业")) {
                            selectedType = 0;
                            tvApplyCard.setText("上传身份证正反面清晰照片");
                            snplApplyCard.setMaxItemCount(2);
                        } else {
                            selectedType = 1;
                            tvApplyCard.setText("上传营业执照");
                            snplApplyCard.setMaxItemCount(1);
                        }
                    }
                });
                picker.show();
            }
        });

        List<String> scopeBusinessList = new ArrayList<>();
        scopeBusinessList.add("全模式(预约/支付)");
        scopeBusinessList.add("预约模式");
        scopeBusinessList.add("支付模式");
        // Order mode defaults to index 0 with its text preset, so the submit checks never find it
        // unset.
        selectedOrderType = 0;
        tvOrderType.setText(scopeBusinessList.get(0));
        viewOrderType.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                final OptionPicker picker = new OptionPicker(ShopApplyActivity.this, scopeBusinessList);
                picker.setCanceledOnTouchOutside(false);
                picker.setDividerRatio(1.0F);
                picker.setSelectedIndex(0);
                picker.setCycleDisable(true);
                picker.setTextSize(16);
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        // The index matches the list order: 0 full mode, 1 booking, 2 payment.
                        selectedOrderType = index;
                        ShopApplyActivity.this.tvOrderType.setText(item);
                    }
                });
                picker.show();
            }
        });
        // Icon and flag are flipped together, so the icon always shows the current value of agree.
        viewAgreement.setOnClickListener(v -> {
            if (agree) {
                ivAgreement.setImageResource(R.mipmap.pay_unselect);
            } else {
                ivAgreement.setImageResource(R.mipmap.pay_select);
            }
            agree = !agree;
        });
        viewSchool.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                Intent intent = new Intent(context, MarketLocationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("MarketLocationActivity.SHOW_SCHOOL", 0);
                // The 3 stored here is the type value onSchoolSelected accepts, so only school
                // picks made for this page update it.
                bundle.putInt("MarketLocationActivity.TYPE_AGENCY", 3);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        viewCoordinate.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // With location services off, a dialog offers the system location settings.
                // Request code 0 matches nothing in onActivityResult, so after returning the user
                // taps the row again to open LocationActivity.
                if (!LocationUtils.isLocationEnabled()) {
                    new CircleDialog.Builder(ShopApplyActivity.this)
                            .setWidth(0.7f)
                            .setText("为了提高定位的准确度，请打开系统定位")
                            .setPositive("设置", view1 -> {
                                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(i, 0);
                            })
                            .configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    params.textColor = 0xff42abfe;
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
        tvAgreement.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                Intent intent = new Intent(context, NotificationWebviewActivity.class);
                // Opens the bundled service agreement page from the app's assets in the shared web
                // view screen.
                intent.putExtra("url", "file:///android_asset/shoprule.html");
                intent.putExtra("title", "服务协议");
                startActivity(intent);
            }
        });
        // Checks run top to bottom and the first failure shows its message and returns. For
        // example, with a name but no type the user sees "请选择店铺类型" and nothing is sent. Only when
        // every check passes does the loading dialog appear and the wallet check start.
        btnSubmit.setOnClickListener(v -> {
            //头尾去空格
            if (StringUtils.isNullOrEmpty(etName.getText().toString().trim())) {
                promptDialog.showInfo("请填写店铺名称");
                return;
            }
            if (StringUtils.isNullOrEmpty(typeNameValue.getText().toString().trim())) {
                promptDialog.showInfo("请选择店铺类型");
                return;
            }
            if (StringUtils.isNullOrEmpty(categoryValue.getText().toString().trim())) {
                promptDialog.showInfo("请选择店铺分类");
                return;
            }
            if (StringUtils.isNullOrEmpty(etSignature.getText().toString().trim())) {
                promptDialog.showInfo("请填写店铺签名");
                return;
            }
            if (StringUtils.isNullOrEmpty(etScope.getText().toString().trim())) {
                promptDialog.showInfo("请填写店铺经营范围");
                return;
            }
            if (StringUtils.isNullOrEmpty(etDesc.getText().toString().trim())) {
                promptDialog.showInfo("请填写店铺描述");
                return;
            }
            if (StringUtils.isNullOrEmpty(tvSchool.getText().toString().trim())) {
                promptDialog.showInfo("请选择学校");
                return;
            }
            if (StringUtils.isNullOrEmpty(tvCoordinate.getText().toString().trim())) {
                promptDialog.showInfo("请选择店铺坐标");
                return;
            }
            if (StringUtils.isNullOrEmpty(tvAreaValue.getText().toString().trim())) {
                promptDialog.showInfo("请选择店铺坐标");
                return;
            }
            if (StringUtils.isNullOrEmpty(etAddress.getText().toString().trim())) {
                promptDialog.showInfo("请填写店铺地址");
                return;
            }
            if (snplLogo.getData().size() <= 0) {
                promptDialog.showInfo("请上传店铺logo");
                return;
            }
            if (snplBanner.getData().size() <= 0) {
                promptDialog.showInfo("请上传店铺banner");
                return;
            }
            if (StringUtils.isNullOrEmpty(etApplyName.getText().toString().trim())) {
                promptDialog.showInfo("请填写申请人姓名");
                return;
            }
            if (StringUtils.isNullOrEmpty(etApplyId.getText().toString().trim())) {
                promptDialog.showInfo("请填写申请人身份证号");
                return;
            }
            // The missing-photo message follows the current mode: ID card for type 0, business
            // licence otherwise.
            if (snplApplyCard.getData().size() <= 0) {
                if(selectedType ==0){
                    promptDialog.showInfo("请上传身份证照片");
                }else {
                    promptDialog.showInfo("请上传营业执照");
                }
                return;
            }
            // ID-card mode needs both sides, so one photo fails here; licence mode passes with
            // one.
            if (selectedType ==0 && snplApplyCard.getData().size() < 2) {
                promptDialog.showInfo("请上传身份证正反面照片");
                return;
            }
            if (StringUtils.isNullOrEmpty(etContactName.getText().toString().trim())) {
                promptDialog.showInfo("请填写联系人姓名");
                return;
            }
            if (StringUtils.isNullOrEmpty(etContactMobile.getText().toString().trim())) {
                promptDialog.showInfo("请填写联系电话号");
                return;
            }
            if (!agree) {
                promptDialog.showInfo("请仔细阅读《开店协议》");
                return;
            }
            promptDialog.showLoading("正在上传");
            // The rest of the submission continues asynchronously from initWallet's response
            // callback, which calls compress and then publish.
            initWallet(); //先查询钱包是否存在
        });
        // The logo grid holds one image. Tapping add records TYPE_LOGO and starts the permission
        // request; the picker opens only after the permission is granted.
        snplLogo.setMaxItemCount(1);
        snplLogo.setDelegate(new BGASortableNinePhotoLayout.Delegate() {
            @Override
            public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
                selectType = TYPE_LOGO;
                choicePhotoWrapper();
            }

            @Override
            public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                snplLogo.removeItem(position);
            }

            @Override
            public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                // The preview gets the grid's list as both the full and the selected set; its
                // result replaces the grid's data in onActivityResult under the preview request
                // code.
                startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(context, snplLogo.getMaxItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW_LOGO);
            }
        });
        snplLogo.setEditable(true);
        //设置添加按钮可见
        snplLogo.setPlusEnable(true);

        snplBanner.setMaxItemCount(1);
        snplBanner.setDelegate(new BGASortableNinePhotoLayout.Delegate() {
            @Override
            public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
                selectType = TYPE_BANNER;
                choicePhotoWrapper();
            }

            @Override
            public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                snplBanner.removeItem(position);
            }

            @Override
            public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(context, snplBanner.getMaxItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW_BANNER);
            }
        });
        snplBanner.setEditable(true);
        //设置添加按钮可见
        snplBanner.setPlusEnable(true);

        // The starting limit of 2 matches selectedType 0; the type picker changes it to 1 or 2
        // later.
        snplApplyCard.setMaxItemCount(2);
        snplApplyCard.setDelegate(new BGASortableNinePhotoLayout.Delegate() {
            @Override
            public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
                selectType = TYPE_ID;
                choicePhotoWrapper();
            }

            @Override
            public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                snplApplyCard.removeItem(position);
            }

            @Override
            public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(context, snplApplyCard.getMaxItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW_ID);
            }
        });
        snplApplyCard.setEditable(true);
        //设置添加按钮可见
        snplApplyCard.setPlusEnable(true);
        // Sorting lets the user reorder the card photos, and the grid's order is the order they
        // are uploaded in.
        snplApplyCard.setSortable(true);
    }


    private void initParams() {
        context = this;
        promptDialog = new PromptDialog(this);
        // The logged-in user's serviceId is used both in the wallet query and as addUser in the
        // application.
        host = LoginCheck.getLoginedUser();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        etName = (EditText) findViewById(R.id.et_name);
        etSignature = (EditText) findViewById(R.id.et_signature);
        viewType = (RelativeLayout) findViewById(R.id.view_type);
        typeNameValue = (TextView) findViewById(R.id.type_name_value);
        viewCategory = (RelativeLayout) findViewById(R.id.view_category);
        categoryValue = (TextView) findViewById(R.id.type_category_value);
        etScope = (EditText) findViewById(R.id.et_scope);
        snplLogo = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_logo);
        etAddress = (EditText) findViewById(R.id.et_address);
        etApplyName = (EditText) findViewById(R.id.et_apply_name);
        etApplyId = (EditText) findViewById(R.id.et_apply_id);
        snplApplyCard = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_apply_card);
        viewAgreement = (LinearLayout) findViewById(R.id.view_agreement);
        ivAgreement = (ImageView) findViewById(R.id.iv_agreement);
        tvAgreement = (TextView) findViewById(R.id.tv_agreement);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        snplBanner = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_banner);
        etDesc = (EditText) findViewById(R.id.et_desc);
        tvAreaValue = (TextView) findViewById(R.id.tv_area_value);
        etContactName = (EditText) findViewById(R.id.et_contact_name);
        etContactMobile = (EditText) findViewById(R.id.et_contact_mobile);
        tvApplyCard = (TextView) findViewById(R.id.tv_apply_card);
        viewOrderType = (RelativeLayout) findViewById(R.id.view_order_type);
        tvOrderType = (TextView) findViewById(R.id.tv_order_type_name_value);
        viewCoordinate = (RelativeLayout) findViewById(R.id.view_coordinate);
        tvCoordinate = (TextView) findViewById(R.id.tv_coordinate_value);
        viewSchool = (RelativeLayout) findViewById(R.id.view_school);
        tvSchool = (TextView) findViewById(R.id.tv_school_value);


    }

    /**
     * 获取钱包用户信息
     */
    private void initWallet() {
        // Looks up the current user's wallets with a search condition embedded in the path. The
        // request is signed with the current millisecond timestamp, an MD5 over timestamp plus raw
        // access token plus salt, and the encrypted token with every '%' replaced by '-'.
        String url = "http://203.0.113.10/zhxyomsserver/core/Wallet/list/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}".replace("PARAM1", host.getServiceId());
        String time = "" + new Date().getTime();
        String newToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(time + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
        // The access token is masked in the log line.
        Logger.i("请求钱包URL：" + url + "?sign=" + sign + "&accessToken=***" + "&timestamp=" + time);
        OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("accessToken", newToken)
                .addParams("timestamp", time)
                .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String jsonObject = Objects.requireNonNull(response.body()).string();
                Logger.i("请求钱包返回值" + jsonObject);
                Gson gson = new Gson();
                // The body is parsed as a JSON array of Wallet objects, which onResponse receives
                // as its Object argument.
                return gson.fromJson(jsonObject, new TypeToken<ArrayList<Wallet>>() {
                }.getType());
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                promptDialog.showError("网络错误，请稍后重试！");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object response, int id) {
                // A non-empty list means a wallet exists and the upload proceeds. A null or empty
                // list stops the submission: the loading dialog closes and the user is offered the
                // wallet password setup, then must tap submit again.
                ArrayList<Wallet> module = (ArrayList<Wallet>) response;
                if (module != null && module.size() > 0) {
                    compress();
                } else {
                    promptDialog.dismiss();
                    new CircleDialog.Builder(ShopApplyActivity.this)
                            .setWidth(0.7f)
                            .setTitle("提示")
                            .setText("要发布商品，需要先初始化钱包")
                            .setPositive("初始化", view -> startActivity(new Intent(context, MyWalletPasswordActivity.class)))
                            .configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    params.textColor = 0xff42abfe;
                                }
                            })
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .show();
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    final void compress() {
        // The builder is created here, receives the compressed files in the subscriber, and is
        // then handed to publish, which sets its URL.
        PostFormBuilder postFormBuilder = OkHttpUtils.post();
        List<File> files = new ArrayList<>();
        // Paths are gathered in a fixed order (logo, banner, then apply card photos); the part
        // naming in the subscriber depends on this order.
        if (snplLogo.getData().size() > 0) {
            for (int i = 0; i < snplLogo.getData().size(); i++) {
                String imagePath = snplLogo.getData().get(i);
                File file = new File(imagePath);
                files.add(file);
                Logger.i("origin file:" + imagePath + " <===> size:" + PictureUtil.getDataSize(file.length()));
            }
        }
        if (snplBanner.getData().size() > 0) {
            for (int i = 0; i < snplBanner.getData().size(); i++) {
                String imagePath = snplBanner.getData().get(i);
                File file = new File(imagePath);
                files.add(file);
                Logger.i("origin file:" + imagePath + " <===> size:" + PictureUtil.getDataSize(file.length()));
            }
        }
        if (snplApplyCard.getData().size() > 0) {
            for (int i = 0; i < snplApplyCard.getData().size(); i++) {
                String imagePath = snplApplyCard.getData().get(i);
                File file = new File(imagePath);
                files.add(file);
                Logger.i("origin file:" + imagePath + " <===> size:" + PictureUtil.getDataSize(file.length()));
            }
        }
        if (files.size() > 0) {
            ShopApplyActivity activity = this;
            // Luban compresses every file to at most 250 KB within 1920 by 1080 pixels; results
            // arrive in the subscriber as a list.
            Luban.compress(context, files)
                    .setMaxSize(250)                // limit the final image size（unit：Kb）
                    .setMaxHeight(1920)             // limit image height
                    .setMaxWidth(1080)              // limit image width
                    .putGear(4)                     // compression gear
                    .asListObservable().subscribe(list -> {
                for (int i = 0; i < list.size(); i++) {
                    //get compress list
                    String imagePath = list.get(i).getAbsolutePath();
                    String image = imagePath.substring(imagePath.lastIndexOf("/") + 1);
                    // Names follow position. With one logo, one banner and two ID photos, parts
                    // "0" and "1" get the logo_wds_ and banner_wds_ prefixes and parts "2" and "3"
                    // get applyImg_wds_. This holds because each of the first two grids allows one
                    // image and submission requires one in each.
                    String simage = i == 0 ? "logo_wds_" + image : i == 1 ? "banner_wds_" + image : "applyImg_wds_" + image;
                    postFormBuilder.addFile("" + i, simage, list.get(i));
                    //in order to print the corresponding log
                    Logger.i("compress file:" + image + " <===> size:" + PictureUtil.getDataSize(list.get(i).length()));
                }
                // The form is posted only after all files are added; if compression fails the
                // error branch shows a message and nothing is sent.
                activity.publish(postFormBuilder);
            }, throwable -> {
                throwable.printStackTrace();
                promptDialog.showError("图片处理失败，请重新选择图片");
            });
        } else {
            // With no files the form goes out without file parts.
            publish(postFormBuilder);
        }
    }

    private void publish(PostFormBuilder builder) {
        // Signed the same way as initWallet, with a fresh timestamp.
        String time = "" + new Date().getTime();
        final String session = SessionManager.getInstance().getAccessToken();
        String newToken = PasswordEncryptor.encrypt(session).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(time + session + "YOUR_SIGN_SALT");
        // The upload directory name is encrypted the same way as the token. The JSON that follows
        // is built by concatenation: typed text goes through escapeJson (description and scope
        // also through converntReturn), coordinates and ids are unquoted numbers, and address is
        // the located street followed by the typed address.
        String dir = PasswordEncryptor.encrypt("upload.shop").replaceAll("%", "-");
        //合并店铺信息
        String paramJson = "{\"name\":\"" + StringUtils.escapeJson(etName.getText().toString().trim()) +
                "\",\"labels\":\"" + StringUtils.escapeJson(etSignature.getText().toString().trim()) +
                "\",\"description\":\"" + StringUtils.converntReturn(StringUtils.escapeJson(etDesc.getText().toString().trim())) +
                "\",\"scopeBusiness\":\"" + StringUtils.converntReturn(StringUtils.escapeJson(etScope.getText().toString().trim())) +
                "\",\"province\":\"" + selectProvince +
                "\",\"city\":\"" + selectCity +
                "\",\"county\":\"" + selectCounty +
                "\",\"address\":\"" + StringUtils.escapeJson(selectStreet + etAddress.getText().toString().trim()) +
                "\",\"latitude\":" + latitude +
                ",\"longitude\":" + longitude +
                ",\"contacts\":\"" + StringUtils.escapeJson(etContactName.getText().toString().trim()) +
                "\",\"contactNumber\":\"" + StringUtils.escapeJson(etContactMobile.getText().toString().trim()) +
                "\",\"applyName\":\"" + StringUtils.escapeJson(etApplyName.getText().toString().trim()) +
                "\",\"applyId\":\"" + StringUtils.escapeJson(etApplyId.getText().toString().trim()) +
                "\",\"type\":" + selectedShopType.getId() +
                ",\"addUser\":\"" + host.getServiceId() +
                "\",\"category\":" + selectedShopCategory.getId() +
                ",\"schoolId\":" + selectSchool.getId() +
                ",\"orderModel\":" + selectedOrderType +
                "}";
        // The whole JSON is encrypted, '%' replaced by '-', and sent as the params query value;
        // the photos travel in the multipart body.
        String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/apply?sign=" + sign + "&accessToken=" + newToken + "&timestamp=" + time + "&dir=" + dir
                + "&params=" + PasswordEncryptor.encrypt(paramJson).replaceAll("%", "-");
        // The access token is masked before the URL is logged.
        Logger.i("申请店铺url：" + url.replace("&accessToken=" + newToken, "&accessToken=***"));
        builder.url(url).addHeader("Content-Type", "multipart/form-data").build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String jsonObject = Objects.requireNonNull(response.body()).string().trim();
                        Logger.i("申请店铺返回值:" + jsonObject);
                        Gson gson = new Gson();
                        // The reply is parsed as a ReturnModel wrapping a ShopModel, which
                        // onResponse reads as success and data.
                        return gson.fromJson(jsonObject, new TypeToken<ReturnModel<ShopModel>>() {
                        }.getType());
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        promptDialog.showError("网络错误，请稍后重试");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnModel resultModel = (ReturnModel) response;
                        // On success the dialog closes, the page finishes and a ShopEvent with
                        // code 1 carries the new shop; on failure the page stays open with its
                        // input so the user can submit again.
                        if (resultModel.success) {
                            promptDialog.dismiss();
                            Toast.makeText(context, "提交成功！", Toast.LENGTH_SHORT).show();
                            finish();
                            EventBus.getDefault().post(new ShopEvent(1, (ShopModel) resultModel.data));
                        } else {
                            promptDialog.showError("提交失败，请稍后重试");
                        }
                    }
                });
    }

    /**
     * 完成当前页面
     */
    private void finishThisPage() {
        // The keyboard is closed first so it does not remain over the confirmation dialog.
        KeyBoardUtils.closeKeybord(etName, context);
        // When every listed input is empty the page closes at once; otherwise the user must
        // confirm discarding the edits.
        if (StringUtils.isNullOrEmpty(etName.getText().toString().trim()) && StringUtils.isNullOrEmpty(etSignature.getText().toString().trim()) &&
                StringUtils.isNullOrEmpty(typeNameValue.getText().toString().trim()) && StringUtils.isNullOrEmpty(categoryValue.getText().toString().trim()) &&

                StringUtils.isNullOrEmpty(etScope.getText().toString().trim()) && StringUtils.isNullOrEmpty(etDesc.getText().toString().trim()) &&
                StringUtils.isNullOrEmpty(tvAreaValue.getText().toString().trim()) &&
                snplLogo.getData().size() <= 0 && snplBanner.getData().size() <= 0 && StringUtils.isNullOrEmpty(etAddress.getText().toString().trim()) &&

                StringUtils.isNullOrEmpty(etApplyName.getText().toString().trim()) && StringUtils.isNullOrEmpty(etApplyId.getText().toString().trim()) &&
                snplApplyCard.getData().size() <= 0 &&
                StringUtils.isNullOrEmpty(etContactName.getText().toString().trim()) && StringUtils.isNullOrEmpty(etContactMobile.getText().toString().trim())) {
            finish();
            return;
        }
        ShopApplyActivity activity = this;
        new CircleDialog.Builder(this)
                .setWidth(0.7f)
                .setTitle("提示")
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
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through finishThisPage, and super is not called for it, so the key is
        // not passed on to the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThisPage();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each grid has its own block. Picker results append images only with RESULT_OK; preview
        // results replace the grid's data.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO_LOGO) {
            snplLogo.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW_LOGO) {
            snplLogo.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO_BANNER) {
            snplBanner.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW_BANNER) {
            snplBanner.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO_ID) {
            snplApplyCard.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW_ID) {
            snplApplyCard.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }
    }

    private void choicePhotoWrapper() {
        // 拍照和访问内存卡权限
        MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to MPermissions, which calls the proxy's grant or denied for code 1.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraSuccess() {
        // Photos taken with the camera are saved under this folder on external storage.
        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/TakePhoto");
        int chooseCount = 0;
        // The picker allows only the free slots, the grid's limit minus its current count: an
        // apply card grid in ID mode with one photo lets one more be chosen.
        switch (selectType) {
            case TYPE_LOGO:
                chooseCount = snplLogo.getMaxItemCount();
                startActivityForResult(BGAPhotoPickerActivity.newIntent(this, takePhotoDir, chooseCount - snplLogo.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO_LOGO);
                break;
            case TYPE_BANNER:
                chooseCount = snplBanner.getMaxItemCount();
                startActivityForResult(BGAPhotoPickerActivity.newIntent(this, takePhotoDir, chooseCount - snplBanner.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO_BANNER);
                break;
            case TYPE_ID:
                chooseCount = snplApplyCard.getMaxItemCount();
                startActivityForResult(BGAPhotoPickerActivity.newIntent(this, takePhotoDir, chooseCount - snplApplyCard.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO_ID);
                break;
        }

    }

    @PermissionDenied(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraFailed() {
        Toast.makeText(this, "图片选择需要以下权限:\n1.访问设备上的照片\n2.拍照", Toast.LENGTH_SHORT).show();
        // The request repeats only while the system would still show a rationale for either
        // permission; after "don't ask again" only the toast appears.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationEvent(LocationEvent event) {
        // Only status 0 events update the position; the coordinate text reads
        // "latitude,longitude".
        if (event != null && event.getStatus() == 0) {
            longitude = event.getLocation().getLongitude();
            latitude = event.getLocation().getLatitude();
            tvCoordinate.setText(latitude + "," + longitude);
            selectProvince = event.getLocation().getProvince();
            selectCity = event.getLocation().getCity();
            selectCounty = event.getLocation().getCounty();
            // A missing street becomes an empty string, so neither the area text nor the submitted
            // address contains "null".
            selectStreet = event.getLocation().getStreet() == null ? "" : event.getLocation().getStreet();
            tvAreaValue.setText(selectProvince + selectCity + selectCounty + selectStreet);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSchoolSelected(MarketLocationEvent event) {
        // Only events of type 3, the value passed to MarketLocationActivity, set the school.
        if (event != null && 3 == event.getType()) {
            selectSchool = event.getSelectedSchool();
            tvSchool.setText(selectSchool.getName());
        }
    }

}
