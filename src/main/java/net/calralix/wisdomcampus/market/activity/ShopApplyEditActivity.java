/*
 * Lets the user edit an existing shop application and submit it again. onCreate finds the views,
 * reads the ShopModel passed under SHOP, then fills the form from it and wires up every picker,
 * photo grid and button. Submitting runs a chain: the field checks, then initWallet confirms the
 * user has a wallet, compress shrinks the chosen photos, and publish posts the encrypted form with
 * the files. Photo picking passes through a runtime permission request whose outcome returns
 * through MPermissions, while the school and location choices arrive as EventBus events. The shop
 * object is shared state: it seeds the form, collects the photo paths during compress, and is
 * updated and broadcast after a successful submit.
 */
package net.calralix.wisdomcampus.market.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.zhy.http.okhttp.callback.FileCallBack;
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

/**
 * Registered with EventBus from onCreate until onDestroy so it can receive the location and school
 * events that other screens post.
 */
public class ShopApplyEditActivity extends BaseActivity {

    /**
     * Request code for the storage and camera permission request; the proxy's grant and denied
     * methods only dispatch on case 1, so this value and the proxy must agree or neither callback
     * runs.
     */
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;
    /**
     * Activity request codes come in pairs, one pair per photo grid: the choose code appends the
     * picked photos and the preview code replaces the grid's list. The permission code also equals
     * 1, but permission results arrive through onRequestPermissionsResult, not onActivityResult,
     * so the two never meet.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO_LOGO = 1;
    private static final int REQUEST_CODE_PHOTO_PREVIEW_LOGO = 2;
    private static final int REQUEST_CODE_CHOOSE_PHOTO_BANNER = 3;
    private static final int REQUEST_CODE_PHOTO_PREVIEW_BANNER = 4;
    private static final int REQUEST_CODE_CHOOSE_PHOTO_ID = 5;
    private static final int REQUEST_CODE_PHOTO_PREVIEW_ID = 6;

    /**
     * Intent extra key under which the caller must put a Serializable ShopModel; initEvents reads
     * its fields without a null check, so the extra is required.
     */
    public final static String SHOP="ShopApplyEditActivity.SHOP";

    Context context;

    private CustomTitlebar customTitleBar;
    private EditText etName;
    private EditText etSignature;
    private RelativeLayout viewType;
    TextView typeNameValue;
    private RelativeLayout viewCategory;
    private TextView categoryValue;
    private EditText etScope;
    private BGASortableNinePhotoLayout snplLogo;
    private EditText etAddress;
    private EditText etApplyName;
    private EditText etApplyId;
    BGASortableNinePhotoLayout snplApplyCard;
    private LinearLayout viewAgreement;
    private ImageView ivAgreement;
    private TextView tvAgreement;
    /**
     * Agreement checkbox state; it starts unchecked and submission is refused until a tap on
     * viewAgreement flips it to true.
     */
    private boolean agree = false;
    private Button btnSubmit;
    private BGASortableNinePhotoLayout snplBanner;
    private EditText etDesc;
    private TextView tvAreaValue;
    private EditText etContactName;
    private EditText etContactMobile;
    TextView tvApplyCard;
    private RelativeLayout viewOrderType;
    private TextView tvOrderType;
    private RelativeLayout viewCoordinate;
    private TextView tvCoordinate;
    private RelativeLayout viewSchool;
    private TextView tvSchool;
    //当前登录用户
    private User host;

    PromptDialog promptDialog;

    /**
     * Coordinates sent by publish; seeded from the shop in initEvents and overwritten by each
     * LocationEvent with status 0.
     */
    private double latitude;
    private double longitude;
    /**
     * Chosen school; only onSchoolSelected assigns it, and publish reads its id.
     */
    private School selectSchool;
    /**
     * Region parts are seeded from the shop and replaced by location events. selectStreet stays
     * empty until a location event supplies a street, and publish puts it in front of the typed
     * address.
     */
    private String selectProvince = "";
    private String selectCity = "";
    private String selectCounty = "";
    private String selectStreet = "";
    /**
     * Index from 0 to 2 into the order mode list built in initEvents; publish sends this index as
     * orderModel.
     */
    private int selectedOrderType;


    private ShopModel shop;     //需要传入要显示的具体的商店，必包含id

    /**
     * Type and category dictionaries are loaded once, when the activity object is constructed and
     * before onCreate. The pickers map a chosen index straight back into these lists, so the list
     * order defines which item an index means.
     */
    List<DictItem> shopTypes = DictItemManager.getInstance().queryMarketShopType();
    private List<DictItem> shopCategory = DictItemManager.getInstance().queryMarketShopCategory();
    /**
     * Selected dictionary items whose ids publish sends as type and category. Both start from the
     * shop's stored ids and are replaced by picker choices.
     */
    DictItem selectedShopType = null;
    int selectedType = 0;   //默认为0 创业类型 1 营业类型
    private DictItem selectedShopCategory = null;


    /**
     * Registers with EventBus first so events posted while the screen is open reach it. The three
     * init calls must run in this order: initEvents needs the views from initViews and the shop
     * and context from initParams.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_apply_edit);
        EventBus.getDefault().register(this);

        initViews();
        initParams();
        initEvents();
    }

    /**
     * Fills the form from shop and attaches every listener; it runs once. Fields of shop that feed
     * a split or startsWith call in the load methods must be set, and orderModel must be a valid
     * index.
     */
    private void initEvents() {
        customTitleBar.setAction(view -> {
            if (view.getId() == R.id.tv_left) {
                finishThisPage();
            }
        });

        //初始化数据
        etName.setText(shop.getName());
        // Plain text fields are copied straight from shop into the editors; these are the values
        // publish later reads back.
        etSignature.setText(shop.getLabels());
        etScope.setText(shop.getScopeBusiness());
        etDesc.setText(shop.getDescription());
        etAddress.setText(shop.getAddress());
        etApplyName.setText(shop.getApplyName());
        etApplyId.setText(shop.getApplyId());
        etContactName.setText(shop.getContacts());
        etContactMobile.setText(shop.getContactNumber());
        //设置shop type
        DictItem typeItem = DictItemManager.getInstance().queryById(shop.getType());
        if (typeItem!=null){
            selectedShopType = typeItem;
            typeNameValue.setText(typeItem.getDescription());
            if (typeItem.getDescription().contains("创业")){
                selectedType = 0;
                tvApplyCard.setText("上传身份证正反面清晰照片");
                snplApplyCard.setMaxItemCount(2);
            }else{
                selectedType = 1;
                tvApplyCard.setText("上传营业执照");
                snplApplyCard.setMaxItemCount(1);
            }
        }
        //设置shop category
        DictItem categoryItem = DictItemManager.getInstance().queryById(shop.getCategory());
        if (categoryItem!=null){
            selectedShopCategory = categoryItem;
            categoryValue.setText(categoryItem.getDescription());
        }
        //设置shop orderType
        final List<String> orderTypeList = new ArrayList<>();
        orderTypeList.add("全模式(预约/支付)");
        orderTypeList.add("预约模式");
        orderTypeList.add("支付模式");
        selectedOrderType = shop.getOrderModel();
        tvOrderType.setText(orderTypeList.get(selectedOrderType));
        viewOrderType.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                OptionPicker picker = new OptionPicker(ShopApplyEditActivity.this, orderTypeList);
                picker.setCanceledOnTouchOutside(false);
                picker.setDividerRatio((float) 1);
                // The picker always opens on the first option, not on the current choice; picking
                // only stores the index and shows the label.
                picker.setSelectedIndex(0);
                picker.setCycleDisable(true);
                picker.setTextSize(16);
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        selectedOrderType = index;
                        tvOrderType.setText(item);
                    }
                });
                picker.show();
            }
        });
        //设置shop 所在学校
        viewSchool.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Opens the school picker with type 3. onSchoolSelected accepts only
                // MarketLocationEvents of type 3, which is how this screen tells its own school
                // choice apart from others.
                Intent intent2 = new Intent(context, MarketLocationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("MarketLocationActivity.SHOW_SCHOOL", 0);
                bundle.putInt("MarketLocationActivity.TYPE_AGENCY", 3);
                intent2.putExtras(bundle);
                startActivity(intent2);
            }
        });
        //设置shop 坐标选择
        latitude = shop.getLatitude();
        longitude = shop.getLongitude();
        // Shown as latitude, comma, longitude by string concatenation, so 30.5 and 114.3 display
        // as 30.5,114.3; the submit check only tests that this text is not empty.
        tvCoordinate.setText(String.format("%s,%s", latitude + "", longitude + ""));
        viewCoordinate.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // With location enabled, LocationActivity is opened and its result is taken in
                // onLocationEvent. Otherwise a dialog offers the system location settings, started
                // with request code 0, which matches none of the branches in onActivityResult.
                if (LocationUtils.isLocationEnabled()){
                    startActivity(new Intent(context, LocationActivity.class));
                }else{
                    //定位未打开，提示用户打开
                    new CircleDialog.Builder(ShopApplyEditActivity.this)
                            .setWidth(0.7f)
                            .setText("为了提高定位的准确度，请打开系统定位")
                            .setPositive("设置", v1 -> {
                                //打开设置界面
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, 0);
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
                }
            }
        });
        //设置区域
        selectProvince = shop.getProvince();
        selectCity = shop.getCity();
        selectCounty = shop.getCounty();
        // The initial area text joins only province, city and county; a later location event also
        // appends the street.
        tvAreaValue.setText(String.format("%s%s%s", selectProvince, selectCity, selectCounty));
        //设置logo
        loadLogo();
        //设置Banner照片
        loadBanner();
        //设置上传身份证照片
        loadApplyImg();
        //店铺分类
        viewCategory.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Category labels are rebuilt from shopCategory on every tap. With an empty
                // dictionary no picker appears, and a chosen index maps back to the same position
                // in shopCategory.
                List<String> items = new ArrayList<String>();
                for (int i = 0; i < shopCategory.size(); i++) {
                    items.add(shopCategory.get(i).getDescription());
                }
                if (items.size() > 0) {
                    OptionPicker picker = new OptionPicker(ShopApplyEditActivity.this, items);
                    picker.setCanceledOnTouchOutside(false);
                    picker.setDividerRatio((float) 1);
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
        //店铺类型
        viewType.setOnClickListener(v -> {
            List<String> items = new ArrayList<String>();
            for (int i = 0; i < shopTypes.size(); i++) {
                items.add(shopTypes.get(i).getDescription());
            }
            if (items.size() > 0) {
                OptionPicker picker = new OptionPicker(ShopApplyEditActivity.this, items);
                picker.setCanceledOnTouchOutside(false);
                picker.setDividerRatio((float) 1);
                picker.setSelectedIndex(0);
                picker.setCycleDisable(true);
                picker.setTextSize(16);
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        // Changing the type resets the proof grid to an empty list as well as
                        // changing its limit, so photos picked for the previous type are dropped.
                        // For example, switching from 创业 with two ID photos to another type leaves
                        // zero photos and a maximum of one.
                        selectedShopType = shopTypes.get(index);
                        typeNameValue.setText(item);
                        if (item.contains("创业")) {     //等于0 创业类型
                            selectedType = 0;
                            tvApplyCard.setText("上传身份证正反面清晰照片");
                            snplApplyCard.setMaxItemCount(2);
                            snplApplyCard.setData(new ArrayList<>());
                        } else {                      //等于1 营业类型
                            selectedType = 1;
                            tvApplyCard.setText("上传营业执照");
                            snplApplyCard.setMaxItemCount(1);
                            snplApplyCard.setData(new ArrayList<>());
                        }
                    }
                });
                picker.show();

            }
        });
        //同意协议
        viewAgreement.setOnClickListener(v -> {
            // Each tap flips agree, and the icon is chosen from the value before the flip, so the
            // icon always matches the new state.
            if (agree) {
                ivAgreement.setImageResource(R.mipmap.pay_unselect);
            } else {
                ivAgreement.setImageResource(R.mipmap.pay_select);
            }
            agree = !agree;
        });
        //开店协议
        tvAgreement.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent31 = new Intent(context, NotificationWebviewActivity.class);
                // Opens the agreement page bundled in the app's assets inside the in-app web view.
                intent31.putExtra("url", "file:///android_asset/shoprule.html");
                intent31.putExtra("title", "服务协议");
                startActivity(intent31);
            }
        });
        //提交
        btnSubmit.setOnClickListener(v -> {
            // Checks run top to bottom and stop at the first failure, which shows its message.
            // Only when every check passes does the loading dialog open and initWallet start the
            // submit chain.
            if (StringUtils.isNullOrEmpty(etName.getText().toString().trim())){
                promptDialog.showInfo("请填写店铺名称");
                return;
            }
            if (StringUtils.isNullOrEmpty(typeNameValue.getText().toString().trim())){
                promptDialog.showInfo("请选择店铺类型");
                return;
            }
            if (StringUtils.isNullOrEmpty(categoryValue.getText().toString().trim())){
                promptDialog.showInfo("请选择店铺分类");
                return;
            }
            if (StringUtils.isNullOrEmpty(etSignature.getText().toString().trim())){
                promptDialog.showInfo("请填写店铺签名");
                return;
            }
            if (StringUtils.isNullOrEmpty(etScope.getText().toString().trim())){
                promptDialog.showInfo("请填写店铺经营范围");
                return;
            }
            if (StringUtils.isNullOrEmpty(etDesc.getText().toString().trim())){
                promptDialog.showInfo("请填写店铺描述");
                return;
            }
            if (StringUtils.isNullOrEmpty(tvSchool.getText().toString().trim())){
                promptDialog.showInfo("请选择学校");
                return;
            }
            if (StringUtils.isNullOrEmpty(tvCoordinate.getText().toString().trim())){
                promptDialog.showInfo("请选择店铺坐标");
                return;
            }
            if (StringUtils.isNullOrEmpty(tvAreaValue.getText().toString().trim())){
                promptDialog.showInfo("请选择店铺坐标");
                return;
            }
            if (StringUtils.isNullOrEmpty(etAddress.getText().toString().trim())){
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
            // Proof photos: having none gives a message matched to the type, and type 0 also needs
            // both sides, so a single ID photo fails with the front-and-back message.
            if (snplApplyCard.getData().size() <= 0) {
                if (selectedType == 0) {
                    promptDialog.showInfo("请上传身份证照片");
                } else {
                    promptDialog.showInfo("请上传营业执照");
                }
                return;
            }
            if (selectedType==0 && snplApplyCard.getData().size()<2){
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
            // The loading dialog stays up through initWallet, compress and publish; each failure
            // path either turns it into an error or dismisses it.
            promptDialog.showLoading("正在上传");
            initWallet();
        });
        //logo选择
        snplLogo.setMaxItemCount(1);
        snplLogo.setEditable(true);
        snplLogo.setPlusEnable(true);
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
                // Tapping a photo opens the preview with this grid's list; onActivityResult then
                // replaces the grid's list with the preview's selection.
                startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(context, snplLogo.getMaxItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW_LOGO);
            }
        });
        //banner图片选择
        snplBanner.setMaxItemCount(1);
        snplBanner.setEditable(true);
        snplBanner.setPlusEnable(true);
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
        //上传营业许可或身份证
        snplApplyCard.setEditable(true);
        snplApplyCard.setPlusEnable(true);
        snplApplyCard.setSortable(true);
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
    }

    /**
     * Fills the proof grid from the shop's applyIdImg, a semicolon-separated list. Each non-empty
     * entry is added directly if it is a local path under /storage/emulated/0, downloaded if it
     * starts with http, and reported with a toast otherwise. For example, a value holding a local
     * path, an empty entry and an http URL adds the first at once, skips the second and adds the
     * third when its download finishes.
     */
    private void loadApplyImg() {
        String path = shop.getApplyIdImg();
        ArrayList<String> downloadImgPath = new ArrayList<>();
        Logger.i("待下载ApplyImg数量==>" + path);
        String[] applyImg = path.split(";"); //支持一次下载多张图
        for (String aApplyImg : applyImg) {
            if (!StringUtils.isNullOrEmpty(aApplyImg)) {
                Logger.i("待下载图片路径==>" + aApplyImg);
                if (aApplyImg.startsWith("/storage/emulated/0")) {
                    //本地路径
                    downloadImgPath.clear();
                    downloadImgPath.add(aApplyImg);
                    snplApplyCard.addMoreData(downloadImgPath);
                }else if(aApplyImg.startsWith("http")){
                    //网络路径，下载处理
                    OkHttpUtils.get().url(aApplyImg).build()
                            .execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WisdomCampus/Download", Md5Code.createMd5Code(aApplyImg) + ".png")
                            {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Logger.i("download error");
                                    e.printStackTrace();
                                }

                                @Override
                                public void onResponse(File file, int id) {
                                    Logger.i("download:" + file.getAbsolutePath());
                                    // The shared one-element list is cleared before each add, so
                                    // every addMoreData call carries exactly this one path.
                                    downloadImgPath.clear();
                                    downloadImgPath.add(file.getAbsolutePath());
                                    snplApplyCard.addMoreData(downloadImgPath);
                                }
                            });
                } else{
                    Toast.makeText(context,"加载图片出错！",Toast.LENGTH_SHORT).show();
                    Logger.i("图片路径不对，不下载！==>"+aApplyImg);
                }
            }

        }
    }

    /**
     * Uses the same local, http and other cases as loadApplyImg, but for one path without
     * splitting, since the logo grid holds one image. A downloaded logo reaches the grid only when
     * its request completes, so the grid can still be empty right after onCreate.
     */
    private void loadLogo() {
        String path = shop.getLogo();
        ArrayList<String> downloadImgPath = new ArrayList<>();
        Logger.i("待下载图片路径==>" + path);
        if (path.startsWith("/storage/emulated/0")) {
            //本地路径
            downloadImgPath.clear();
            downloadImgPath.add(path);
            snplLogo.addMoreData(downloadImgPath);
        }else if(path.startsWith("http")){
            //网络路径，下载处理
            OkHttpUtils.get().url(path).build()
                    .execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WisdomCampus/Download", Md5Code.createMd5Code(path) + ".png")
                    {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Logger.i("download error");
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(File file, int id) {
                            Logger.i("download:" + file.getAbsolutePath());
                            downloadImgPath.clear();
                            downloadImgPath.add(file.getAbsolutePath());
                            snplLogo.addMoreData(downloadImgPath);
                        }
                    });
        } else{
            Toast.makeText(context,"加载图片出错！",Toast.LENGTH_SHORT).show();
            Logger.i("图片路径不对，不下载！==>"+path);
        }
    }


    /**
     * Banner counterpart of loadLogo: fills snplBanner from shop.getBannerImg() using the same
     * three cases.
     */
    private void loadBanner() {
        String path = shop.getBannerImg();
        ArrayList<String> downloadImgPath = new ArrayList<>();
        Logger.i("待下载图片路径==>" + path);
        if (path.startsWith("/storage/emulated/0")) {
            //本地路径
            downloadImgPath.clear();
            downloadImgPath.add(path);
            snplBanner.addMoreData(downloadImgPath);
        }else if(path.startsWith("http")){
            //网络路径，下载处理
            OkHttpUtils.get().url(path).build()
                    .execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WisdomCampus/Download", Md5Code.createMd5Code(path) + ".png")
                    {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Logger.i("download error");
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(File file, int id) {
                            Logger.i("download:" + file.getAbsolutePath());
                            downloadImgPath.clear();
                            downloadImgPath.add(file.getAbsolutePath());
                            snplBanner.addMoreData(downloadImgPath);
                        }
                    });
        } else{
            Toast.makeText(context,"加载图片出错！",Toast.LENGTH_SHORT).show();
            Logger.i("图片路径不对，不下载！==>"+path);
        }
    }

    /**
     * Sets the shared context, the prompt dialog, the logged-in user whose service id initWallet
     * uses, and the shop from the SHOP extra.
     */
    private void initParams() {
        context = ShopApplyEditActivity.this;
        promptDialog = new PromptDialog(ShopApplyEditActivity.this);
        host = LoginCheck.getLoginedUser();
        shop = (ShopModel) getIntent().getSerializableExtra(SHOP);
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        etName = (EditText) findViewById(R.id.et_name);
        etSignature = (EditText) findViewById(R.id.et_signature);
        viewType = (RelativeLayout) findViewById(R.id.view_type);
        typeNameValue = (TextView) findViewById(R.id.type_name_value);
        viewCategory = (RelativeLayout) findViewById(R.id.view_category);
        categoryValue = (TextView) findViewById(R.id.category_value);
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
     * First step of submission: fetches the user's wallet list and goes on to compress only if at
     * least one wallet exists. With no wallet, or a null parse result, it closes the loading
     * dialog and offers MyWalletPasswordActivity to set one up; a network error shows an error in
     * the prompt dialog.
     */
    private void initWallet(){
        String url = "http://203.0.113.10/zhxyomsserver/core/Wallet/list/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}";
        // The user's service id replaces PARAM1 in the search filter embedded in the path.
        url = url.replace("PARAM1", host.getServiceId());

        //获取sign
        String timestamp = (new Date().getTime()) + "";
        String accessToken = SessionManager.getInstance().getAccessToken();
        String enAccessToken = PasswordEncryptor.encrypt(accessToken);
        String encryptoAccessToken = enAccessToken.replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + accessToken + "SIGN_SALT_PLACEHOLDER");
        Logger.i("请求钱包URL：" + url + "?sign=" + sign + "&timestamp=" + timestamp);
        OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("accessToken", encryptoAccessToken)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        String jsonString = Objects.requireNonNull(response.body()).string();
                        Logger.i("请求钱包返回值" + jsonString);
                        return new Gson().fromJson(jsonString, new TypeToken<ArrayList<Wallet>>() {
                        }.getType());
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        promptDialog.showError("网络错误，请稍后重试！");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object o, int i) {
                        ArrayList<Wallet> result = (ArrayList<Wallet>) o;
                        if (result != null && result.size() > 0) {
                            //压缩图片并提交
                            compress();
                        } else {
                            promptDialog.dismiss();
                            new CircleDialog.Builder(ShopApplyEditActivity.this)
                                    .setWidth(0.7f)
                                    .setTitle("提示")
                                    .setText("要发布商品，需要先初始化钱包")
                                    .setPositive("初始化", v -> {
                                        startActivity(new Intent(context, MyWalletPasswordActivity.class));
                                    }).configPositive(new ConfigButton() {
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

    /**
     * Second step: records the photo paths on shop, compresses every photo with Luban, attaches
     * the results as form files, and calls publish. Files are collected logo first, then banner,
     * then the proof photos, and the part names depend on that order.
     */
    @SuppressLint("CheckResult")
    final void compress() {
        //创建OkHttpUtils
        PostFormBuilder builder = OkHttpUtils.post();

        //压缩
        List<File> originFileList = new ArrayList<>();
        //取出照片
        //logo图片上传
        if (snplLogo.getData().size() > 0) {
            // Paths are joined with ; and the trailing separator is cut off, so two photos a.jpg
            // and b.jpg become a.jpg;b.jpg. The shop keeps these local paths, and the load methods
            // can read them back when they start with /storage/emulated/0.
            String str = "";
            for (int i = 0; i < snplLogo.getData().size(); i++) {
                String path = snplLogo.getData().get(i);
                File file = new File(path);
                originFileList.add(file);
                Logger.i("origin file:" + path + " <===> size:" + PictureUtil.getDataSize(file.length()));
                str += path + ";";
            }
            str = str.substring(0, str.length() - 1);
            Logger.i("test0:" + str);
            shop.setLogo(str);
        }
        //banner Img上传
        if (snplBanner.getData().size() > 0) {
            String str = "";
            for (int i = 0; i < snplBanner.getData().size(); i++) {
                String path = snplBanner.getData().get(i);
                File file = new File(path);
                originFileList.add(file);
                Logger.i("origin file:" + path + " <===> size:" + PictureUtil.getDataSize(file.length()));
                str += path + ";";
            }
            str = str.substring(0, str.length() - 1);
            Logger.i("test1:" + str);
            shop.setBannerImg(str);
        }
        //上传身份证照片
        if (snplApplyCard.getData().size() > 0) {//图片存在
            String str = "";
            for (int i = 0; i < snplApplyCard.getData().size(); i++) {
                String path = snplApplyCard.getData().get(i);
                File file = new File(path);
                originFileList.add(file);
                Logger.i("origin file:" + path + " <===> size:" + PictureUtil.getDataSize(file.length()));
                str += path + ";";
            }
            str = str.substring(0, str.length() - 1);
            Logger.i("test2:" + str);
            shop.setApplyIdImg(str);
        }
        if (originFileList.size() > 0) {
            // Luban aims for at most 250 KB and 1080 by 1920 pixels per image. On failure the
            // loading dialog turns into an error and nothing is posted.
            Luban.compress(context, originFileList)
                    .setMaxSize(250)                // limit the final image size（unit：Kb）；
                    .setMaxHeight(1920)             // limit image height
                    .setMaxWidth(1080)              // limit image width
                    .putGear(4)                     // compression gear
                    .asListObservable()             // return List<File>
                    .subscribe(list -> {

                        //将压缩后的图片添加到builder
                        for (int i = 0; i < list.size(); i++) {
                            String path = list.get(i).getAbsolutePath();
                            String name = path.substring(path.lastIndexOf("/") + 1);
                            String fileName;

                            if (i == 0) {
                                //logo
                                fileName = "logo_wds_" + name;
                            } else if (i == 1) {
                                //banner
                                fileName = "banner_wds_" + name;
                            } else {
                                //applyImg
                                fileName = "applyImg_wds_" + name;
                            }
                            builder.addFile(i + "", fileName, list.get(i));
                            Logger.i("compress file:" + name + " <===> size:" + PictureUtil.getDataSize(list.get(i).length()));
                        }
                        //提交发布
                        publish(builder);
                    }, throwable -> {
                        throwable.printStackTrace();
                        promptDialog.showError("图片处理失败，请重试！");
                    });
        } else {
            //提交发布
            publish(builder);
        }
    }

    /**
     * Final step: builds the shop JSON and encrypts it into the query string together with sign,
     * token, timestamp and the encrypted upload directory, then posts the multipart form carrying
     * the compressed photos. On success it closes the screen, updates shop with the submitted
     * values and posts ShopEvent(2, shop).
     */
    private void publish(PostFormBuilder builder) {
        //准备params
        String timestamp = (new Date().getTime() + "");
        String accessToken = SessionManager.getInstance().getAccessToken();
        String encryptedAccessToken = PasswordEncryptor.encrypt(accessToken);
        String encryptoAccessToken = encryptedAccessToken.replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + accessToken + "SIGN_SALT_PLACEHOLDER");
        // The target directory name is encrypted and gets the same % substitution as the other
        // encrypted values.
        String dir = PasswordEncryptor.encrypt("upload.shop");
        String encryptoDir = dir.replaceAll("%", "-");

        // The JSON is assembled by hand: text values go through escapeJson, description and scope
        // also go through converntReturn, and numbers are written unquoted. selectedShopType,
        // selectedShopCategory and selectSchool are read here and must be non-null by this point.
        // The address sent is selectStreet followed by the typed address.
        String str = "{\"id\":" + shop.getId() +
                ",\"name\":\"" + StringUtils.escapeJson(etName.getText().toString().trim()) + "\"" + //name
                ",\"labels\":\"" + StringUtils.escapeJson(etSignature.getText().toString().trim()) + "\"" +//特色标签
                ",\"description\":\"" + StringUtils.converntReturn(StringUtils.escapeJson(etDesc.getText().toString().trim())) + "\"" +//描述
                ",\"scopeBusiness\":\"" + StringUtils.converntReturn(StringUtils.escapeJson(etScope.getText().toString().trim())) + "\"" +  //经营范围
                ",\"province\":\"" + StringUtils.escapeJson(selectProvince) + "\"" +
                ",\"city\":\"" + StringUtils.escapeJson(selectCity) + "\"" +
                ",\"county\":\"" + StringUtils.escapeJson(selectCounty) + "\"" +
                ",\"address\":\"" + StringUtils.escapeJson(selectStreet + etAddress.getText().toString().trim()) + "\"" +
                ",\"latitude\":" + latitude +
                ",\"longitude\":" + longitude +
                ",\"contacts\":\"" + StringUtils.escapeJson(etContactName.getText().toString().trim()) + "\"" +  //联系人
                ",\"contactNumber\":\"" + StringUtils.escapeJson(etContactMobile.getText().toString().trim()) + "\"" +  //联系人电话号
                ",\"applyName\":\"" + StringUtils.escapeJson(etApplyName.getText().toString().trim()) + "\"" + //负责人姓名
                ",\"applyId\":\"" + StringUtils.escapeJson(etApplyId.getText().toString().trim()) + "\"" + //负责人身份证号
                ",\"type\":" + selectedShopType.getId() + //商店类型
                ",\"category\":" + selectedShopCategory.getId() + //商店分类
                ",\"schoolId\":" + selectSchool.getId() +
                ",\"orderModel\":" +selectedOrderType + "}";    //order型号
        Logger.i("未加密params：" + str);
        // The plain JSON is only logged; the encrypted form is what goes into params.
        str = PasswordEncryptor.encrypt(str).replaceAll("%", "-");

        String postUrl = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/apply/re" + "?sign=" + sign
                + "&accessToken=" + encryptoAccessToken
                + "&timestamp=" + timestamp
                + "&dir=" + encryptoDir
                + "&params=" + str;
        // The logged URL leaves out the accessToken parameter.
        Logger.i("申请店铺url：" + postUrl.replace("&accessToken=" + encryptoAccessToken, ""));
        // The form fields travel in the URL query string, so the multipart body carries only the
        // photo files attached in compress.
        builder.url(postUrl)
                .addHeader("Content-Type", "multipart/form-data")
                .build()
                .execute(new Callback() {

                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        String jsonString = Objects.requireNonNull(response.body()).string().trim();
                        Logger.i("申请店铺返回值:" + jsonString);
                        return new Gson().fromJson(jsonString,
                                new TypeToken<ReturnModel<ShopModel>>() {
                                }.getType());
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        promptDialog.showError("网络错误，请稍后重试");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object o, int i) {
                        // success decides the outcome; any other value shows an error and keeps
                        // the screen open with the form unchanged.
                        ReturnModel<ShopModel> result = (ReturnModel<ShopModel>) o;
                        if (result.success) {
                            promptDialog.dismiss();
                            Toast.makeText(context, "提交成功！", Toast.LENGTH_SHORT).show();
                            // finish() only schedules the close, so the lines after it still run:
                            // shop gets status 326 and the submitted values, then the ShopEvent
                            // carries it to subscribers. Its stored address is the typed text
                            // alone, without the street that was put in front of it when posting.
                            finish();
                            //设置修改后的shop参数
                            shop.setApplyStatus(326);
                            shop.setName(etName.getText().toString().trim());
                            shop.setLabels(etSignature.getText().toString().trim());
                            shop.setDescription(StringUtils.converntReturn(etDesc.getText().toString().trim()));
                            shop.setScopeBusiness(StringUtils.converntReturn(etScope.getText().toString().trim()));  //经营范围
                            shop.setProvince(selectProvince);
                            shop.setCity(selectCity);
                            shop.setCounty(selectCounty);
                            shop.setAddress(etAddress.getText().toString().trim());
                            shop.setContacts(etContactName.getText().toString().trim());
                            shop.setContactNumber(etContactMobile.getText().toString().trim());
                            shop.setApplyName(etApplyName.getText().toString().trim());
                            shop.setApplyId(etApplyId.getText().toString().trim()); //负责人身份证号
                            shop.setType((int) selectedShopType.getId());
                            shop.setCategory((int) selectedShopCategory.getId());
                            //发送EventBus事件
                            EventBus.getDefault().post(new ShopEvent(2, shop));
                        } else {
                            promptDialog.showError("提交失败，请稍后重试");
                        }
                    }

                });
    }


    /**
     * Closes the keyboard and leaves at once only when every text field is blank and all three
     * photo grids are empty; otherwise it asks for confirmation first. School, coordinate and
     * agreement are not part of this test.
     */
    private void finishThisPage() {
        KeyBoardUtils.closeKeybord(etName, context);
        if (StringUtils.isNullOrEmpty(etName.getText().toString().trim())
                && StringUtils.isNullOrEmpty(etSignature.getText().toString().trim())
                && StringUtils.isNullOrEmpty(typeNameValue.getText().toString().trim())
                && StringUtils.isNullOrEmpty(categoryValue.getText().toString().trim())
                && StringUtils.isNullOrEmpty(etScope.getText().toString().trim())
                && StringUtils.isNullOrEmpty(etDesc.getText().toString().trim())
                && StringUtils.isNullOrEmpty(tvAreaValue.getText().toString().trim())
                && snplLogo.getData().size() <= 0
                && snplBanner.getData().size() <= 0
                && StringUtils.isNullOrEmpty(etAddress.getText().toString().trim())
                && StringUtils.isNullOrEmpty(etApplyName.getText().toString().trim())
                && StringUtils.isNullOrEmpty(etApplyId.getText().toString().trim())
                && snplApplyCard.getData().size() <= 0
                && StringUtils.isNullOrEmpty(etContactName.getText().toString().trim())
                && StringUtils.isNullOrEmpty(etContactMobile.getText().toString().trim())) {
            finish();
        } else {
            //弹出警告信息
            new CircleDialog.Builder(ShopApplyEditActivity.this)
                    .setWidth(0.7f)
                    .setTitle("提示")
                    .setText("已编辑的内容不会保存，确定返回吗？")
                    .setPositive("确定", v -> finish()).configPositive(new ConfigButton() {
                @Override
                public void onConfig(ButtonParams params) {
                    params.textColor = 0xffff0000;
                }
            })
                    .setNegative("取消", null)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show();
        }
    }

    /**
     * Back goes to finishThisPage instead of super.onKeyDown, so leaving always passes through the
     * unsaved-changes check; other keys keep their default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThisPage();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Three independent checks, one per grid. Choose results are appended only with RESULT_OK,
     * while preview results replace the grid's whole list whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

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

    /**
     * Asks for storage-write and camera permission together under code 1. MPermissions then calls
     * requestCameraSuccess or requestCameraFailed through the proxy, so selectType must already
     * have been set by the grid's add handler.
     */
    private void choicePhotoWrapper() {
        // 获取读写storage和相机的权限
        MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * Hands the system's result to MPermissions, which calls the annotated method for the request
     * code, and then passes it to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Opens the photo picker for the grid named by selectType and allows only its free slots, the
     * maximum minus the current count: a type 0 proof grid holding one photo allows one more.
     * Camera photos go to WisdomCampus/TakePhoto. If selectType is still 0 it falls to default and
     * nothing opens.
     */
    @PermissionGrant(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraSuccess() {
        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/TakePhoto");

        switch (selectType) {
            case TYPE_LOGO:
                startActivityForResult(BGAPhotoPickerActivity.newIntent(this, takePhotoDir, snplLogo.getMaxItemCount() - snplLogo.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO_LOGO);
                break;
            case TYPE_BANNER:
                startActivityForResult(BGAPhotoPickerActivity.newIntent(this, takePhotoDir, snplBanner.getMaxItemCount() - snplBanner.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO_BANNER);
                break;
            case TYPE_ID:
                startActivityForResult(BGAPhotoPickerActivity.newIntent(this, takePhotoDir, snplApplyCard.getMaxItemCount() - snplApplyCard.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO_ID);
                break;
            default:
                break;
        }
    }

    /**
     * Explains the needed permissions, then asks again if the system says a rationale should be
     * shown for either one. Once neither permission has a rationale to show, only the toast
     * remains.
     */
    @PermissionDenied(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraFailed() {
        Toast.makeText(this, "图片选择需要以下权限:\n1.访问设备上的照片\n2.拍照", Toast.LENGTH_SHORT).show();
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        }
    }

    /**
     * Grid selectors; their values only need to differ from each other and from 0, the value
     * selectType has before any grid's add button is tapped.
     */
    private static final int TYPE_LOGO = 257;
    private static final int TYPE_BANNER = 258;
    private static final int TYPE_ID = 259;

    /**
     * Grid the pending photo pick is for; written by the add handlers and read by
     * requestCameraSuccess.
     */
    private int selectType;

    /**
     * Unregisters to match the register call in onCreate, so events stop reaching a destroyed
     * screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only status 0 is applied; it replaces the coordinates and the region. A missing street is
     * stored as an empty string, so with no street the area text shows just province, city and
     * county, and publish puts nothing in front of the address.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationEvent(LocationEvent locationEvent) {
        if (locationEvent != null) {
            if (locationEvent.getStatus() == 0) {
                //获取定位信息
                longitude = locationEvent.getLocation().getLongitude();
                latitude = locationEvent.getLocation().getLatitude();
                tvCoordinate.setText(String.format("%s,%s", latitude + "", longitude + ""));

                selectProvince = locationEvent.getLocation().getProvince();
                selectCity = locationEvent.getLocation().getCity();
                selectCounty = locationEvent.getLocation().getCounty();
                selectStreet = locationEvent.getLocation().getStreet() == null ? "" : locationEvent.getLocation().getStreet();
                tvAreaValue.setText(String.format("%s%s%s%s",selectProvince,selectCity,selectCounty,selectStreet));
            }
        }
    }

    /**
     * Accepts only type 3 events, the type this screen passes when opening MarketLocationActivity.
     * The school is stored for publish, and its name fills tvSchool, which the submit check
     * requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSchoolSelected(MarketLocationEvent marketLocationEvent){
        if (marketLocationEvent!=null){
            if (3 == marketLocationEvent.getType()){
                //shopEdit页的选择学校
                selectSchool = marketLocationEvent.getSelectedSchool();
                tvSchool.setText(selectSchool.getName());

            }
        }
    }
}
