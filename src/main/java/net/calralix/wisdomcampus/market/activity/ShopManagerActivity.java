/*
 * Shows one shop's profile from a ShopModel passed in the launching Intent, and lets its owner
 * edit text fields, images, the location, SMS notification and other settings. onCreate binds the
 * views and reads the shop and user. It then calls initEvents, which fills the screen through
 * initData and wires the listeners. Text and address edits go to sub-activities and come back
 * through onActivityResult, which updates the view, sends a signed GET request, changes the shared
 * shop object and posts a ShopEvent. Logo and banner images are compressed first, then uploaded as
 * multipart POSTs behind a loading dialog. The SMS switch sends its own request and snaps back to
 * the stored status when that request fails.
 */
package net.calralix.wisdomcampus.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.suke.widget.SwitchButton;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;
import me.shaohui.advancedluban.Luban;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.activity.CommonEditActivity;
import net.calralix.wisdomcampus.activity.CommonImageActivity;
import net.calralix.wisdomcampus.coupons.activity.CouponsManagerActivity;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.market2.activity.ShopGoodsTypeActivity;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.ShopEvent;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.printer.activity.PrinterSettingActivity;
import net.calralix.wisdomcampus.printer.util.BluetoothUtil;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.PictureUtil;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen for managing one shop. The shop field is the single in-memory copy: every request reads
 * its id from it, and the edits write their new values back into it.
 */
public class ShopManagerActivity extends BaseActivity {

    /**
     * 修改信息到Shop设置
     */
    public static final int UPDATE_NAME_CODE = 1;
    /**
     * Request codes 1 to 6 are distinct so onActivityResult can tell which editor returned. Each
     * code is paired with exactly one launch in initEvents.
     */
    public static final int UPDATE_SIGNATURE_CODE = 2;
    public static final int UPDATE_DESC_CODE = 3;
    public static final int UPDATE_AREA_CODE = 4;
    public static final int UPDATE_LOGO_CODE = 5;
    public static final int UPDATE_BANNER_CODE = 6;

    private CustomTitlebar customTitleBar;
    private TextView tvNameUpdate, tvName;
    private TextView tvSignatureUpdate, tvSignature;
    private TextView tvType, tvCategory, tvScope;
    private TextView tvLogoUpdate;
    private ImageView ivLogo;
    private TextView tvBannerUpdate;
    private ImageView ivBanner;
    private TextView tvDescUpdate, tvDesc;
    private TextView tvAreaUpdate, tvArea;
    private TextView tvApplyNameValue, tvApplyIdValue;
    private TextView tvContactNameValue, tvContactMobileValue;
    private LinearLayout settings;
    private LinearLayout viewRecommend;
    private TextView tvRecommend;
    private SwitchButton smsSwitch;
    /**
     * Set only while revertSmsSwitch resets the switch. It lets the change listener tell a
     * programmatic reset from a user toggle and skip sending a request.
     */
    private boolean smsReverting;

    /**
     * 传入店铺数据的Intent key
     */
    public static final String SHOP = "ShopManagerActivity.SHOP";
    private RelativeLayout rlEmp;
    private RelativeLayout rlPrinter;
    private TextView tvPrinterName;
    private RelativeLayout rlCoupons;
    private RelativeLayout rlGoodsType;

    /**
     * The shop being managed, read from the SHOP extra. initData and every request dereference it
     * without a null check, so the launching Intent must supply it.
     */
    private ShopModel shop;
    private Context context;
    /**
     * Loading and error dialog, used only by the logo and banner upload path.
     */
    private PromptDialog promptDialog;
    /**
     * Logged-in user, read only for the possessorId field of the recommendation request.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_manager);

        // Order matters: views must be bound, and shop and context loaded, before initEvents calls
        // initData and reads shop.getSmsStatus().
        initViews();
        initParams();
        initEvents();
    }

    /**
     * Fills the views first, then attaches the listeners. The SMS switch is set to its stored
     * state before its listener exists, so that first setChecked sends no request.
     */
    private void initEvents() {
        initData();   //初始化各控件

        // The left icon closes the screen. The right text opens the shop's page in
        // MarketShopActivity with the same ShopModel under the key MarketShopActivity.SHOP_MODEL.
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    case R.id.tv_right:
                        Intent intent = new Intent(context, MarketShopActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("MarketShopActivity.SHOP_MODEL", shop);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });

        // Name, signature and description share one edit screen and differ only by title, current
        // text and character limit (15, 30 and 100). The edited text comes back under the matching
        // request code.
        tvNameUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommonEditActivity.class);
                intent.putExtra("CommonEditActivity.TITLE_STR", "修改名称");
                intent.putExtra("CommonEditActivity.ORI_STR", tvName.getText().toString().trim());
                intent.putExtra("CommonEditActivity.STR_COUNT", 15);
                startActivityForResult(intent, UPDATE_NAME_CODE);
            }
        });

        tvSignatureUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommonEditActivity.class);
                intent.putExtra("CommonEditActivity.TITLE_STR", "修改签名");
                intent.putExtra("CommonEditActivity.ORI_STR", tvSignature.getText().toString().trim());
                intent.putExtra("CommonEditActivity.STR_COUNT", 30);
                startActivityForResult(intent, UPDATE_SIGNATURE_CODE);
            }
        });

        tvDescUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommonEditActivity.class);
                intent.putExtra("CommonEditActivity.TITLE_STR", "修改介绍");
                intent.putExtra("CommonEditActivity.ORI_STR", tvDesc.getText().toString().trim());
                intent.putExtra("CommonEditActivity.STR_COUNT", 100);
                startActivityForResult(intent, UPDATE_DESC_CODE);
            }
        });

        // The area editor gets the whole shop, so it can start from the current province, city,
        // county and address. It returns a ShopModel under UPDATE_AREA_CODE.
        tvAreaUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MarketAreaUpdateActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("MarketAreaUpdateActivity.SHOP", shop);
                intent.putExtras(bundle);
                startActivityForResult(intent, UPDATE_AREA_CODE);
            }
        });

        // Logo and banner both open the image picker with an image count of 1. onActivityResult
        // reads only element 0 of the returned list.
        tvLogoUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommonImageActivity.class);
                intent.putExtra("CommonImageActivity.TITLE_STR", "修改Logo");
                intent.putExtra("CommonImageActivity.IMAGE_COUNT", 1);
                startActivityForResult(intent, UPDATE_LOGO_CODE);
            }
        });

        tvBannerUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommonImageActivity.class);
                intent.putExtra("CommonImageActivity.TITLE_STR", "修改Banner");
                intent.putExtra("CommonImageActivity.IMAGE_COUNT", 1);
                startActivityForResult(intent, UPDATE_BANNER_CODE);
            }
        });

        viewRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildRecommendRequest();  //申请推荐位请求
            }
        });

        smsSwitch.setEnableEffect(false);   //取消掉开关切换效果

        // smsStatus 1 means checked. Any other value, including 0, leaves the switch off.
        if (shop.getSmsStatus() == 1) {
            smsSwitch.setChecked(true);
        } else {
            smsSwitch.setChecked(false);
        }

        smsSwitch.setEnableEffect(true);
        // Maps the switch to 1 for on and 0 for off, then sends that value. The local shop is
        // updated only when the server accepts it; see updateSmsStatus.
        smsSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                Logger.i("switch " + isChecked);
                // The change is logged even here, but the request is skipped while revertSmsSwitch
                // resets the switch. Without this guard, a failed update would immediately send
                // the old value back as a new request.
                if (smsReverting) {
                    return;
                }
                int smsStatus = 0;
                if (isChecked) {
                    smsStatus = 1;
                }
                updateSmsStatus(smsStatus);
            }
        });

        // The staff management row is hidden unconditionally on this screen.
        rlEmp.setVisibility(View.GONE);     //员工管理
        rlPrinter.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Printer setup needs Bluetooth. On a device without it, a toast is shown and no
                // screen opens.
                if (!BluetoothUtil.isSupportBluetooth()) {
                    ToastUtils.makeToast(context, "当前设备不支持蓝牙");
                    return;
                }
                startActivity(new Intent(context, PrinterSettingActivity.class));
            }
        });

        rlCoupons.setOnClickListener(new OnMultiClickListener() {   //优惠券管理
            @Override
            public void onMultiClick(View v) {
                startActivity(new Intent(context, CouponsManagerActivity.class));
            }
        });

        rlGoodsType.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The goods type screen receives the shop under the key
                // ShopGoodsTypeActivity.ShopGoodsTypeActivity.
                Intent intent = new Intent(context, ShopGoodsTypeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("ShopGoodsTypeActivity.ShopGoodsTypeActivity", shop);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Loads the shared state: this activity as the context for toasts and Glide, the prompt
     * dialog, the shop from the Intent and the logged-in user.
     */
    private void initParams() {
        context = this;
        promptDialog = new PromptDialog(this);
        // A missing extra leaves shop null, and initData dereferences it right away.
        shop = (ShopModel) getIntent().getSerializableExtra(SHOP);
        user = LoginCheck.getLoginedUser();
    }

    /**
     * Binds every view by id. This must run before initData and initEvents touch any of them.
     */
    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        viewRecommend = (LinearLayout) findViewById(R.id.view_recommend);
        tvNameUpdate = (TextView) findViewById(R.id.tv_name_update);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvSignatureUpdate = (TextView) findViewById(R.id.tv_signature_update);
        tvSignature = (TextView) findViewById(R.id.tv_signature);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvCategory = (TextView) findViewById(R.id.tv_category);
        tvScope = (TextView) findViewById(R.id.tv_scope);
        tvLogoUpdate = (TextView) findViewById(R.id.tv_logo_update);
        ivLogo = (ImageView) findViewById(R.id.iv_logo);
        tvBannerUpdate = (TextView) findViewById(R.id.tv_banner_update);
        ivBanner = (ImageView) findViewById(R.id.iv_banner);
        tvRecommend = (TextView) findViewById(R.id.tv_recommend);
        tvDescUpdate = (TextView) findViewById(R.id.tv_desc_update);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        tvAreaUpdate = (TextView) findViewById(R.id.tv_area_update);
        tvArea = (TextView) findViewById(R.id.tv_area);
        tvApplyNameValue = (TextView) findViewById(R.id.tv_apply_name_value);
        tvApplyIdValue = (TextView) findViewById(R.id.tv_apply_id_value);
        tvContactNameValue = (TextView) findViewById(R.id.tv_contact_name_value);
        tvContactMobileValue = (TextView) findViewById(R.id.tv_contact_mobile_value);
        smsSwitch = (SwitchButton) findViewById(R.id.sms_switch);
        settings = (LinearLayout) findViewById(R.id.ll_settings);
        rlEmp = (RelativeLayout) findViewById(R.id.rl_emp);
        rlPrinter = (RelativeLayout) findViewById(R.id.rl_printer);
        tvPrinterName = (TextView) findViewById(R.id.tv_printer_name);
        rlCoupons = (RelativeLayout) findViewById(R.id.rl_coupons);
        rlGoodsType = (RelativeLayout) findViewById(R.id.rl_goods_type);
    }

    /**
     * Copies the shop into the views. It turns dictionary ids into descriptions and shows personal
     * numbers through masking helpers.
     */
    private void initData() {
        tvName.setText(shop.getName());

        String typeDes = "";
        // Type and category hold dictionary item ids. When the lookup finds no item, the label is
        // set to an empty string rather than showing the raw id.
        DictItem typeDictItem = DictItemManager.getInstance().queryById(shop.getType());
        if (typeDictItem != null) {
            typeDes = typeDictItem.getDescription();
        }
        tvType.setText(typeDes);

        String catDes = "";
        DictItem catDictItem = DictItemManager.getInstance().queryById(shop.getCategory());
        if (catDictItem != null) {
            catDes = catDictItem.getDescription();
        }
        tvCategory.setText(catDes);

        tvSignature.setText(shop.getLabels());
        // Scope and description pass through StringUtils.replaceLine before display, while labels
        // are shown as stored.
        tvScope.setText(StringUtils.replaceLine(shop.getScopeBusiness()));

        tvDesc.setText(StringUtils.replaceLine(shop.getDescription()));
        // The four parts are joined with no separator, so province A, city B, county C and address
        // D give ABCD. String.format prints a null part as the text null.
        String address = String.format("%s%s%s%s", shop.getProvince(), shop.getCity(), shop.getCounty(), shop.getAddress());
        tvArea.setText(address);

        // Glide loads whatever strings the shop holds for logo and banner. After an edit on this
        // screen, that string is the local file path that was picked.
        Glide.with(context).load(shop.getLogo()).into(ivLogo);
        Glide.with(context).load(shop.getBannerImg()).into(ivBanner);

        tvApplyNameValue.setText(shop.getApplyName());
        // The applicant id and the contact phone are shown through idCardHide and phoneHide, not
        // in full.
        tvApplyIdValue.setText(StringUtils.idCardHide(shop.getApplyId()));
        tvContactNameValue.setText(shop.getContacts());
        tvContactMobileValue.setText(StringUtils.phoneHide(shop.getContactNumber()));

        // Apply status is also a dictionary id. Only an item whose code is "1" reveals the edit
        // buttons, the settings block and the title-bar link. Any other code hides the link, and a
        // missing item changes nothing here.
        DictItem applyStatusItem = DictItemManager.getInstance().queryById(shop.getApplyStatus());
        if (applyStatusItem != null) {
            if ("1".equals(applyStatusItem.getCode())) {  //已通过
                viewRecommend.setVisibility(View.VISIBLE);
                tvNameUpdate.setVisibility(View.VISIBLE);
                tvSignatureUpdate.setVisibility(View.VISIBLE);
                tvLogoUpdate.setVisibility(View.VISIBLE);
                tvBannerUpdate.setVisibility(View.VISIBLE);
                tvDescUpdate.setVisibility(View.VISIBLE);
                tvAreaUpdate.setVisibility(View.VISIBLE);
                settings.setVisibility(View.VISIBLE);
                customTitleBar.setTvRightVisiable(true);
            } else {  //未通过
                customTitleBar.setTvRightVisiable(false);  //禁止跳转至MarketShopActivity
            }
        }

        viewRecommend.setVisibility(View.GONE);
        settings.setVisibility(View.GONE);
        customTitleBar.setTvRightVisiable(false);
    }

    /**
     * From CommonEditActivity、CommonImageActivity、MarketAreaUpdateActivity(返回值)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs the request and result codes for every return, including cancelled ones.
        Logger.i(requestCode + "," + resultCode);
        // Each branch handles one request code and acts only on RESULT_OK, so a cancelled editor
        // leaves the screen, shop and server untouched. Every branch updates the view, sends the
        // request, changes shop and posts ShopEvent type 2 carrying the shop, without waiting for
        // the server reply.
        if (requestCode == UPDATE_NAME_CODE && resultCode == RESULT_OK) {
            // Name and signature pass through StringUtils.replaceBlank first, so the same cleaned
            // text is shown, sent and stored.
            String strName = StringUtils.replaceBlank(data.getStringExtra("CommonEditActivity.RESULT_KEY"));
            tvName.setText(strName);
            updateNameToServer(strName);  //修改店铺名称
            shop.setName(strName);
            EventBus.getDefault().post(new ShopEvent(2, shop));
        }
        if (requestCode == UPDATE_SIGNATURE_CODE && resultCode == RESULT_OK) {
            String strSig = StringUtils.replaceBlank(data.getStringExtra("CommonEditActivity.RESULT_KEY"));
            tvSignature.setText(strSig);
            updateSignatureToServer(strSig);  //修改签名
            shop.setLabels(strSig);
            EventBus.getDefault().post(new ShopEvent(2, shop));
        }
        if (requestCode == UPDATE_DESC_CODE && resultCode == RESULT_OK) {
            // The view shows the raw text, while the server and shop receive it after
            // StringUtils.converntReturn. That conversion is applied twice, to the same input each
            // time.
            String strDesc = data.getStringExtra("CommonEditActivity.RESULT_KEY");
            tvDesc.setText(strDesc);
            updateDescToServer(StringUtils.converntReturn(strDesc));  //修改介绍
            shop.setDescription(StringUtils.converntReturn(strDesc));
            EventBus.getDefault().post(new ShopEvent(2, shop));
        }
        if (requestCode == UPDATE_AREA_CODE && resultCode == RESULT_OK) {
            // The area screen returns a ShopModel. Only its four location fields are copied into
            // shop.
            ShopModel shopLoc = (ShopModel) data.getSerializableExtra("MarketAreaUpdateActivity.RESULT_KEY");
            shop.setProvince(shopLoc.getProvince());
            shop.setCity(shopLoc.getCity());
            shop.setCounty(shopLoc.getCounty());
            shop.setAddress(shopLoc.getAddress());
            String strArea = String.format("%s%s%s%s", shopLoc.getProvince(), shopLoc.getCity(), shopLoc.getCounty(), shopLoc.getAddress());
            tvArea.setText(strArea);
            // This call must come after the setters, because updateAddressToServer reads the new
            // location from shop, not from shopLoc.
            updateAddressToServer();  //修改地址
            EventBus.getDefault().post(new ShopEvent(2, shop));
        }
        if (requestCode == UPDATE_LOGO_CODE && resultCode == RESULT_OK) {
            // Unchecked cast of the picker's result. The picker was opened with an image count of
            // 1, and only element 0 is read.
            List<String> list = (List<String>) data.getSerializableExtra("CommonImageActivity.RESULT_KEY");
            // The local image is shown at once, before compression or upload start, and its path
            // becomes the shop's logo value.
            Glide.with(context).load(list.get(0)).into(ivLogo);
            updateLogo(list.get(0));
            shop.setLogo(list.get(0));
            EventBus.getDefault().post(new ShopEvent(2, shop));
        }
        if (requestCode == UPDATE_BANNER_CODE && resultCode == RESULT_OK) {
            List<String> list = (List<String>) data.getSerializableExtra("CommonImageActivity.RESULT_KEY");
            // Same flow as the logo branch, applied to the banner view, the banner upload and the
            // bannerImg field.
            Glide.with(context).load(list.get(0)).into(ivBanner);
            updateBanner(list.get(0));
            shop.setBannerImg(list.get(0));
            EventBus.getDefault().post(new ShopEvent(2, shop));
        }
    }

    /**
     * Sends the new name as a signed GET carrying a timestamp, the encrypted access token, an MD5
     * sign and encrypted JSON params. The reply only raises a toast and never rolls back the view
     * or shop.
     */
    private void updateNameToServer(String name) {
        //======获取sign参数
        String timestamp = System.currentTimeMillis() + "";
        String accessToken = SessionManager.getInstance().getAccessToken();
        String encryAccessToken = PasswordEncryptor.encrypt(accessToken);
        String encryAccessToken1 = encryAccessToken.replaceAll("%", "-");  //%替换为-
        // sign is the MD5 of the timestamp, then the plain access token, then a fixed suffix. The
        // accessToken parameter carries the encrypted token, while the timestamp is sent as is.
        String signStr = timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SECRET";
        String sign = Md5Code.createMd5Code(signStr);

        //字符串值经JSON转义后拼接
        Gson paramsGson = new Gson();
        // The id is spliced in unquoted, and the name goes through Gson.toJson, which yields a
        // quoted, escaped JSON string. For example, id 7 and the name a"b give
        // {"id":7,"name":"a\"b"}.
        String params = "{\"id\":" + shop.getId() + ",\"name\":" + paramsGson.toJson(name) + "}";
        Logger.i("未加密params：" + params);
        String encryParams = PasswordEncryptor.encrypt(params);
        String encryParams1 = encryParams.replaceAll("%", "-");  //%替换为-
        Logger.i("params：" + encryParams1);

        String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/update/name";
        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", encryAccessToken1)
                .addParams("timestamp", timestamp)
                .addParams("params", encryParams1)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // Runs first and returns the parsed ReturnMsg. The library then passes
                        // that object to onResponse as its Object argument.
                        String string = response.body().string().trim();
                        Logger.i("修改店铺名称返回值:" + string);
                        Gson gson = new Gson();
                        ReturnMsg returnMsg = gson.fromJson(string, ReturnMsg.class);
                        return returnMsg;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure only shows a toast. The view and shop keep the new
                        // name.
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnMsg msg = (ReturnMsg) response;
                        // When success is false, a generic server toast is shown and nothing is
                        // retried.
                        if (msg.success) {
                            Toast.makeText(context, "修改成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Same signed GET pattern as the name update. The text goes under the labels key to the labels
     * endpoint.
     */
    private void updateSignatureToServer(String signature) {
        //======获取sign参数
        String timestamp = System.currentTimeMillis() + "";
        String accessToken = SessionManager.getInstance().getAccessToken();
        String encryAccessToken = PasswordEncryptor.encrypt(accessToken);
        String encryAccessToken1 = encryAccessToken.replaceAll("%", "-");  //%替换为-
        String signStr = timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SECRET";
        String sign = Md5Code.createMd5Code(signStr);

        //字符串值经JSON转义后拼接
        Gson paramsGson = new Gson();
        // Gson escaping keeps quotes or backslashes in the signature from breaking the
        // concatenated JSON.
        String params = "{\"id\":" + shop.getId() + ",\"labels\":" + paramsGson.toJson(signature) + "}";
        Logger.i("未加密params：" + params);
        String encryParams = PasswordEncryptor.encrypt(params);
        String encryParams1 = encryParams.replaceAll("%", "-");  //%替换为-
        Logger.i("params：" + encryParams1);

        String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/update/labels";
        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", encryAccessToken1)
                .addParams("timestamp", timestamp)
                .addParams("params", encryParams1)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String string = response.body().string().trim();
                        Logger.i("修改店铺签名返回值:" + string);
                        Gson gson = new Gson();
                        ReturnMsg returnMsg = gson.fromJson(string, ReturnMsg.class);
                        return returnMsg;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnMsg msg = (ReturnMsg) response;
                        if (msg.success) {
                            Toast.makeText(context, "修改成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Same pattern again for the description. The argument arrives already converted by
     * converntReturn in onActivityResult.
     */
    private void updateDescToServer(String desc) {
        //======获取sign参数
        String timestamp = System.currentTimeMillis() + "";
        String accessToken = SessionManager.getInstance().getAccessToken();
        String encryAccessToken = PasswordEncryptor.encrypt(accessToken);
        String encryAccessToken1 = encryAccessToken.replaceAll("%", "-");  //%替换为-
        String signStr = timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SECRET";
        String sign = Md5Code.createMd5Code(signStr);

        //字符串值经JSON转义后拼接
        Gson paramsGson = new Gson();
        // Any quotes or control characters left in the description are escaped by Gson.toJson
        // before the JSON is encrypted.
        String params = "{\"id\":" + shop.getId() + ",\"description\":" + paramsGson.toJson(desc) + "}";
        Logger.i("未加密params：" + params);
        String encryParams = PasswordEncryptor.encrypt(params);
        String encryParams1 = encryParams.replaceAll("%", "-");  //%替换为-
        Logger.i("params：" + encryParams1);

        String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/update/description";
        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", encryAccessToken1)
                .addParams("timestamp", timestamp)
                .addParams("params", encryParams1)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String string = response.body().string().trim();
                        Logger.i("修改店铺简介返回值:" + string);
                        Gson gson = new Gson();
                        ReturnMsg returnMsg = gson.fromJson(string, ReturnMsg.class);
                        return returnMsg;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnMsg msg = (ReturnMsg) response;
                        if (msg.success) {
                            Toast.makeText(context, "修改成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Takes no argument: all four location fields are read from shop, so onActivityResult must set
     * them before calling this.
     */
    private void updateAddressToServer() {
        //======获取sign参数
        String timestamp = System.currentTimeMillis() + "";
        String accessToken = SessionManager.getInstance().getAccessToken();
        String encryAccessToken = PasswordEncryptor.encrypt(accessToken);
        String encryAccessToken1 = encryAccessToken.replaceAll("%", "-");  //%替换为-
        String signStr = timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SECRET";
        String sign = Md5Code.createMd5Code(signStr);

        //字符串值经JSON转义后拼接
        Gson paramsGson = new Gson();
        // Each location part is encoded with Gson.toJson, so a null part becomes the JSON literal
        // null rather than a quoted string.
        String params = "{\"id\":" + shop.getId()
                + ",\"province\":" + paramsGson.toJson(shop.getProvince())
                + ",\"city\":" + paramsGson.toJson(shop.getCity())
                + ",\"county\":" + paramsGson.toJson(shop.getCounty())
                + ",\"address\":" + paramsGson.toJson(shop.getAddress()) + "}";
        Logger.i("未加密params：" + params);
        String encryParams = PasswordEncryptor.encrypt(params);
        String encryParams1 = encryParams.replaceAll("%", "-");  //%替换为-
        Logger.i("params：" + encryParams1);

        String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/update/address";
        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", encryAccessToken1)
                .addParams("timestamp", timestamp)
                .addParams("params", encryParams1)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String string = response.body().string().trim();
                        Logger.i("修改店铺地址返回值:" + string);
                        Gson gson = new Gson();
                        ReturnMsg returnMsg = gson.fromJson(string, ReturnMsg.class);
                        return returnMsg;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnMsg msg = (ReturnMsg) response;
                        if (msg.success) {
                            Toast.makeText(context, "修改成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * First half of the logo upload. It shows the loading dialog and compresses the picked file.
     * On success it adds the compressed file to a form request and hands that request to
     * publishLogo.
     */
    private void updateLogo(String file) {
        promptDialog.showLoading("上传中");
        // Created outside the callback and declared final so the success consumer can add the
        // compressed file to it.
        final PostFormBuilder request = OkHttpUtils.post();

        final File fileExam = new File(file);
        Logger.i("origin file:" + file + " <===> size:" + PictureUtil.getDataSize(fileExam.length()));
        // Luban limits the output to a 500 by 500 box with size limit 250 and gear 4. The success
        // consumer receives the compressed File.
        Luban.compress(context, fileExam)
                .setMaxSize(250)
                .setMaxHeight(500)
                .setMaxWidth(500)
                .putGear(4)
                .asObservable()
                .subscribe(
                        new Consumer<File>() {
                            @Override
                            public void accept(File fileExam) throws Exception {
                                String absolutePath = fileExam.getAbsolutePath();
                                // Keeps the text after the last slash as the file name. For
                                // example, /a/b/c.jpg gives c.jpg, which is uploaded as
                                // logo_wds_c.jpg in form field 0.
                                String substring = absolutePath.substring(absolutePath.lastIndexOf("/") + 1, absolutePath.length());
                                request.addFile("0", "logo_wds_" + substring, fileExam);
                                Logger.i("compress file:" + absolutePath + " <===> size:" + PictureUtil.getDataSize(fileExam.length()));
                                // The upload starts from inside the compression callback, so it
                                // never begins before compression has produced a file.
                                publishLogo(request);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                // On a compression failure, the loading dialog switches to an
                                // error message and nothing is uploaded.
                                promptDialog.showError("图片处理失败，请重试！");
                            }
                        }
                );
    }

    /**
     * Second half of the logo upload. It puts signed parameters on the form request's URL and
     * posts it. The loading dialog from updateLogo stays up until a reply or an error arrives.
     */
    private void publishLogo(PostFormBuilder request) {
        //======获取sign参数
        String timestamp = System.currentTimeMillis() + "";
        String accessToken = SessionManager.getInstance().getAccessToken();
        String encryAccessToken = PasswordEncryptor.encrypt(accessToken);
        String encryAccessToken1 = encryAccessToken.replaceAll("%", "-");  //%替换为-
        String signStr = timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SECRET";
        String sign = Md5Code.createMd5Code(signStr);

        //======获取dir参数
        String dirStr = "upload.shop";
        // The dir value is encrypted, with % swapped for -, the same way as the token and the
        // params.
        String encryDir = PasswordEncryptor.encrypt(dirStr);
        String encryDir1 = encryDir.replaceAll("%", "-");  //%替换为-

        // Only the shop id goes in params. The image itself travels as the multipart file part.
        String paramsStr = "{\"id\":" + shop.getId() + "}";
        Logger.i("未加密params：" + paramsStr);
        String encryParams = PasswordEncryptor.encrypt(paramsStr);
        String encryParams1 = encryParams.replaceAll("%", "-");  //%替换为-

        String baseUrl = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/update/logo";
        // The signed values ride in the query string, and the request body carries only the file
        // part.
        String url = baseUrl
                + "?sign=" + sign
                + "&accessToken=" + encryAccessToken1
                + "&timestamp=" + timestamp
                + "&dir=" + encryDir1
                + "&params=" + encryParams1;
        // Only the base URL is logged, so the signed query values do not appear in the log.
        Logger.i("修改店铺logo url：" + baseUrl);

        request.url(url)
                .addHeader("Content-Type", "multipart/form-data")
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(final Response response, int id) throws Exception {
                        String string = response.body().string().trim();
                        Logger.i("修改店铺logo返回值:" + string);
                        Gson gson = new Gson();
                        ReturnMsg returnMsg = gson.fromJson(string, ReturnMsg.class);
                        return returnMsg;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network error ends with an error message in the same prompt dialog,
                        // not a toast.
                        promptDialog.showError("网络错误，请稍后重试！");
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnMsg msg = (ReturnMsg) response;
                        if (msg.success) {
                            Toast.makeText(context, "修改成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                        // Dismissed after the toast, on both success and server-side failure.
                        promptDialog.dismissImmediately();
                    }
                });
    }

    /**
     * Same compress-then-upload flow as updateLogo. The file part is named banner_wds_ followed by
     * the compressed file's name.
     */
    private void updateBanner(String file) {
        promptDialog.showLoading("上传中");
        final PostFormBuilder request = OkHttpUtils.post();

        final File fileExam = new File(file);
        Logger.i("origin file:" + file + " <===> size:" + PictureUtil.getDataSize(fileExam.length()));
        Luban.compress(context, fileExam)
                .setMaxSize(250)
                .setMaxHeight(500)
                .setMaxWidth(500)
                .putGear(4)
                .asObservable()
                .subscribe(
                        new Consumer<File>() {
                            @Override
                            public void accept(File fileExam) throws Exception {
                                String absolutePath = fileExam.getAbsolutePath();
                                String substring = absolutePath.substring(absolutePath.lastIndexOf("/") + 1, absolutePath.length());
                                request.addFile("0", "banner_wds_" + substring, fileExam);
                                Logger.i("compress file:" + absolutePath + " <===> size:" + PictureUtil.getDataSize(fileExam.length()));
                                publishBanner(request);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                promptDialog.showError("图片处理失败，请重试！");
                            }
                        }
                );
    }

    /**
     * Same signed multipart POST as publishLogo, sent to the banner endpoint. Its error branch
     * also prints the stack trace.
     */
    private void publishBanner(PostFormBuilder request) {
        //======获取sign参数
        String timestamp = System.currentTimeMillis() + "";
        String accessToken = SessionManager.getInstance().getAccessToken();
        String encryAccessToken = PasswordEncryptor.encrypt(accessToken);
        String encryAccessToken1 = encryAccessToken.replaceAll("%", "-");  //%替换为-
        String signStr = timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SECRET";
        String sign = Md5Code.createMd5Code(signStr);

        //======获取dir参数
        String dirStr = "upload.shop";
        String encryDir = PasswordEncryptor.encrypt(dirStr);
        String encryDir1 = encryDir.replaceAll("%", "-");  //%替换为-

        String paramsStr = "{\"id\":" + shop.getId() + "}";
        Logger.i("未加密params：" + paramsStr);
        String encryParams = PasswordEncryptor.encrypt(paramsStr);
        String encryParams1 = encryParams.replaceAll("%", "-");  //%替换为-

        String baseUrl = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/update/banner";
        String url = baseUrl
                + "?sign=" + sign
                + "&accessToken=" + encryAccessToken1
                + "&timestamp=" + timestamp
                + "&dir=" + encryDir1
                + "&params=" + encryParams1;
        Logger.i("修改店铺banner url：" + baseUrl);

        request.url(url)
                .addHeader("Content-Type", "multipart/form-data")
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(final Response response, int id) throws Exception {
                        String string = response.body().string().trim();
                        Logger.i("修改店铺banner返回值:" + string);
                        Gson gson = new Gson();
                        ReturnMsg returnMsg = gson.fromJson(string, ReturnMsg.class);
                        return returnMsg;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        promptDialog.showError("网络错误，请稍后重试！");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnMsg msg = (ReturnMsg) response;
                        if (msg.success) {
                            Toast.makeText(context, "修改成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                        promptDialog.dismissImmediately();
                    }
                });
    }

    /**
     * Requests a recommendation slot for the shop. A successful reply is shown in a blocking
     * dialog with the server's msg; any other outcome shows a toast.
     */
    private void buildRecommendRequest() {
        //======获取sign参数
        String timestamp = System.currentTimeMillis() + "";
        String accessToken = SessionManager.getInstance().getAccessToken();
        String encryAccessToken = PasswordEncryptor.encrypt(accessToken);
        String encryAccessToken1 = encryAccessToken.replaceAll("%", "-");  //%替换为-
        String signStr = timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SECRET";
        String sign = Md5Code.createMd5Code(signStr);

        // id and schoolId are spliced in unquoted, while possessorId, the logged-in user's service
        // id, is wrapped in literal quotes without escaping.
        String params = "{\"id\":" + shop.getId() + ",\"schoolId\":" + shop.getSchoolId() + ",\"possessorId\":\"" + user.getServiceId() + "\"}";
        Logger.i("未加密params：" + params);
        String encryParams = PasswordEncryptor.encrypt(params);
        String encryParams1 = encryParams.replaceAll("%", "-");  //%替换为-

        String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/apply/top";  //申请店铺推荐位
        Logger.i("申请店铺推荐位url：" + url);

        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", encryAccessToken1)
                .addParams("timestamp", timestamp)
                .addParams("params", encryParams1)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(final Response response, int id) throws Exception {
                        String string = response.body().string().trim();
                        Logger.i("申请店铺推荐位返回值:" + string);
                        Gson gson = new Gson();
                        // Parsed as ReturnModel, whose msg field supplies the dialog text.
                        ReturnModel returnModel = gson.fromJson(string, ReturnModel.class);
                        return returnModel;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure here uses the same server-busy text as a rejected
                        // reply.
                        Toast.makeText(context, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnModel returnModel = (ReturnModel) response;
                        if (returnModel.success) {
                            // The dialog takes 0.7 of the screen width and has one confirm button
                            // with no action. It cannot be dismissed with back or an outside tap.
                            new CircleDialog.Builder(ShopManagerActivity.this)
                                    .setWidth(0.7f)
                                    .setTitle("提示")
                                    .setText(returnModel.msg)
                                    .setPositive("确定", null)
                                    .configPositive(new ConfigButton() {
                                        @Override
                                        public void onConfig(ButtonParams params) {
                                            params.textColor = 0xFF42ABFE;    //按钮文字颜色
                                        }
                                    })
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .show();
                        } else {
                            Toast.makeText(context, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    /**
     * Sends 1 or 0 for the SMS switch. The status is final so the callbacks can record it in shop
     * once the server accepts it.
     */
    private void updateSmsStatus(final int smsStatus) {
        //======获取sign参数
        String timestamp = System.currentTimeMillis() + "";
        String accessToken = SessionManager.getInstance().getAccessToken();
        String encryAccessToken = PasswordEncryptor.encrypt(accessToken);
        String encryAccessToken1 = encryAccessToken.replaceAll("%", "-");  //%替换为-
        String signStr = timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SECRET";
        String sign = Md5Code.createMd5Code(signStr);

        // For example, id 7 and status 1 give {"id":7,"smsStatus":1} before encryption.
        String params = "{\"id\":" + shop.getId() + ",\"smsStatus\":" + smsStatus + "}";
        Logger.i("未加密params：" + params);
        String encryParams = PasswordEncryptor.encrypt(params);
        String encryParams1 = encryParams.replaceAll("%", "-");  //%替换为-

        String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/update/smsStatus";
        Logger.i("修改短信通知url：" + url);

        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", encryAccessToken1)
                .addParams("timestamp", timestamp)
                .addParams("params", encryParams1)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String string = response.body().string().trim();
                        Logger.i("修改短信通知返回值：" + string);
                        Gson gson = new Gson();
                        ReturnModel returnModel = gson.fromJson(string, ReturnModel.class);
                        return returnModel;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        // A network error shows a toast and puts the switch back to the status
                        // stored in shop.
                        revertSmsSwitch();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnModel returnModel = (ReturnModel) response;
                        if (returnModel.success) {
                            // This is the only place shop's smsStatus changes, so it holds either
                            // the value from the Intent or the last value the server accepted.
                            shop.setSmsStatus(smsStatus);
                            EventBus.getDefault().post(new ShopEvent(2, shop));
                        } else {
                            Toast.makeText(context, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                            // A rejected change is undone the same way as a network error.
                            revertSmsSwitch();
                        }
                    }
                });
    }

    /**
     * Restores the switch to shop's stored status without the switch effect. smsReverting is
     * raised around setChecked so the change listener returns before sending. Example: stored 0,
     * the user turns the switch on, the request fails, the switch is set back to off and no second
     * request goes out.
     */
    private void revertSmsSwitch() {
        smsReverting = true;
        smsSwitch.setEnableEffect(false);
        smsSwitch.setChecked(shop.getSmsStatus() == 1);
        smsSwitch.setEnableEffect(true);
        // Cleared right after the reset, so later user toggles send requests again.
        smsReverting = false;
    }


}
