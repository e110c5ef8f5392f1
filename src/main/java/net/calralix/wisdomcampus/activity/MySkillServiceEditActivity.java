/*
 * Edits an existing skill service passed in through the intent, then uploads the changes with its
 * photos. onCreate reads the OmsSku, then initEvents fills the form from it, loads its pictures
 * into the nine-photo grid and wires the unit and type pickers and the publish button. Publish
 * validates the fields, then compress shrinks every photo and adds it to one multipart request,
 * which publish signs and sends. On success the edited values are copied back into the OmsSku and
 * broadcast on the EventBus before the page closes. Photo picking first requests storage and
 * camera permission, and its result comes back through onActivityResult.
 */
package net.calralix.wisdomcampus.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;
import cn.qqtheme.framework.picker.OptionPicker;

import com.google.gson.Gson;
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

import io.reactivex.functions.Consumer;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;
import me.shaohui.advancedluban.Luban;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.event.MySkillUpdateEvent;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.utils.MathUtils;
import net.calralix.wisdomcampus.utils.PictureUtil;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class MySkillServiceEditActivity extends BaseActivity implements BGASortableNinePhotoLayout.Delegate {

    /**
     * The permission request and the photo-picker activity both use the value 1; they travel
     * through separate callbacks (onRequestPermissionsResult and onActivityResult), so they do not
     * clash.
     */
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;
    /**
     * Intent extra key under which the caller passes the Serializable OmsSku to edit.
     */
    public static final String OMS_SKU_NAME = "MySkillServiceEditActivity.OMS_SKU_NAME";

    private Context context;
    private PromptDialog promptDialog;

    // 传递过来的参数
    private OmsSku omsSku;

    private CustomTitlebar customTitleBar;
    private RelativeLayout viewUom;
    private RelativeLayout viewType;
    private EditText name;
    private EditText description;
    private EditText notice;
    private EditText price;
    private EditText address;
    private TextView uom;
    private TextView type;
    private TextView publish;
    private BGASortableNinePhotoLayout snplMomentAddPhotos;

    /**
     * Unit and service-type dictionaries backing the two pickers; a picker index maps straight to
     * a position in these lists.
     */
    List<DictItem> uoms;
    List<DictItem> serviceTypes;

    /**
     * Set both from the existing OmsSku and from picker choices, always together with the matching
     * TextView text; publish reads their ids.
     */
    private DictItem selectedUom;
    private DictItem selectedServiceType;

    String picPath = "";

    {
        uoms = DictItemManager.getInstance().queryUnitType();
        serviceTypes = DictItemManager.getInstance().querySkillServiceType();
        // Drops the first service-type entry so it is never offered in the picker; this needs at
        // least one entry, since remove(0) on an empty list throws.
        serviceTypes.remove(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_skill_service_edit);
        initViews();
        initParams();
        // finish() in initParams does not stop this method, so the return keeps initEvents from
        // dereferencing a null omsSku.
        if (null == omsSku) {
            return;
        }
        initEvents();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        snplMomentAddPhotos = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_moment_add_photos);
        name = (EditText) this.findViewById(R.id.name);
        description = (EditText) this.findViewById(R.id.description);
        notice = (EditText) this.findViewById(R.id.notice);
        price = (EditText) this.findViewById(R.id.price);
        address = (EditText) this.findViewById(R.id.address);
        viewUom = (RelativeLayout) this.findViewById(R.id.view_uom);
        uom = (TextView) this.findViewById(R.id.uom);
        viewType = (RelativeLayout) this.findViewById(R.id.view_type);
        type = (TextView) this.findViewById(R.id.type);
        publish = (TextView) findViewById(R.id.publish);
    }

    /**
     * 初始化参数对象
     */
    private void initParams() {
        context = this;
        promptDialog = new PromptDialog(this);

        // 得到需要的参数
        omsSku = (OmsSku) getIntent().getSerializableExtra(OMS_SKU_NAME);
        if (null == omsSku) {
            Toast.makeText(context, "网络错误，请稍后重试。", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 初始化事件对象
     */
    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finishThisPage();
                }
            }
        });
        // 初始化值
        name.setText(omsSku.getName());
        description.setText(omsSku.getDescription());
        notice.setText(omsSku.getNoticeItems());
        address.setText(omsSku.getAddress());
        // String concatenation turns the price value into text, so the field shows its plain
        // string form.
        price.setText("" + omsSku.getSaleUnitPrice());
        // The stored unit and first category are dictionary ids; the label and selection are
        // filled only when an item with that id exists.
        DictItem uomItem = DictItemManager.getInstance().queryById(omsSku.getUom());
        if (null != uomItem) {
            selectedUom = uomItem;
            uom.setText(uomItem.getDescription());
        }
        DictItem typeItem = DictItemManager.getInstance().queryById(omsSku.getCategoryFirst());
        if (null != typeItem) {
            selectedServiceType = typeItem;
            type.setText(typeItem.getDescription());
        }
        viewUom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Labels are built in the same order as uoms, so the picked index from the picker
                // selects the matching DictItem.
                List<String> uoms_str = new ArrayList<>();
                for (DictItem temp : uoms) {
                    uoms_str.add(temp.getDescription());
                }
                if (uoms_str.size() > 0) {
                    OptionPicker picker = new OptionPicker(MySkillServiceEditActivity.this, uoms_str);
                    picker.setCanceledOnTouchOutside(false);
                    picker.setDividerRatio(1.0f);
                    // The picker always opens on the first entry, not on the current selection.
                    picker.setSelectedIndex(0);
                    picker.setCycleDisable(true);
                    picker.setTextSize(16);
                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            selectedUom = uoms.get(index);
                            uom.setText(item);
                        }
                    });
                    picker.show();
                } else {
                    Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        viewType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> serviceTypes_str = new ArrayList<>();
                for (DictItem temp : serviceTypes) {
                    serviceTypes_str.add(temp.getDescription());
                }
                if (serviceTypes_str.size() > 0) {
                    OptionPicker picker = new OptionPicker(MySkillServiceEditActivity.this, serviceTypes_str);
                    picker.setCanceledOnTouchOutside(false);
                    picker.setDividerRatio(1.0f);
                    picker.setSelectedIndex(0);
                    picker.setCycleDisable(true);
                    picker.setTextSize(16);
                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            selectedServiceType = serviceTypes.get(index);
                            type.setText(item);
                        }
                    });
                    picker.show();
                } else {
                    Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 加载图片
        loadPicture();

        // At most nine photos; requestCameraSuccess uses this limit to work out how many more may
        // be picked.
        snplMomentAddPhotos.setMaxItemCount(9);
        snplMomentAddPhotos.setEditable(true);
        snplMomentAddPhotos.setPlusEnable(true);
        snplMomentAddPhotos.setSortable(true);
        snplMomentAddPhotos.setDelegate(this);

        price.setFilters(new InputFilter[]{MathUtils.lengthFilter});
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils.isNullOrEmpty(name.getText().toString())) {
                    promptDialog.showInfo("请填写服务名称");
                    return;
                }
                if (StringUtils.isNullOrEmpty(description.getText().toString())) {
                    promptDialog.showInfo("请填写服务描述");
                    return;
                }
                if (StringUtils.isNullOrEmpty(notice.getText().toString())) {
                    promptDialog.showInfo("请填写注意事项");
                    return;
                }
                if (StringUtils.isNullOrEmpty(address.getText().toString())) {
                    promptDialog.showInfo("请填写你的地址");
                    return;
                }
                String price_str = price.getText().toString().trim();
                if (StringUtils.isNullOrEmpty(price_str)) {
                    promptDialog.showInfo("请填写服务价格");
                    return;
                }
                // The field is trimmed and non-empty here; a value of "0" or "0.00" compares equal
                // to zero and is rejected like a negative one.
                BigDecimal temp = new BigDecimal(price_str);
                if (temp.compareTo(BigDecimal.ZERO) <= 0) {
                    promptDialog.showInfo("服务价格不能为0");
                    return;
                }

                // Checks the label text rather than selectedUom; the two are always set together,
                // so non-empty text means an item was chosen.
                if (StringUtils.isNullOrEmpty(uom.getText().toString())) {
                    promptDialog.showInfo("请选择服务单位");
                    return;
                }
                if (StringUtils.isNullOrEmpty(type.getText().toString())) {
                    promptDialog.showInfo("请选择服务类型");
                    return;
                }
                // Publishing requires at least one photo, so compress always takes its compression
                // branch when reached from here.
                if (snplMomentAddPhotos.getData().size() <= 0) {
                    promptDialog.showInfo("添加图片能更好的展示哟~~");
                    return;
                }
                //执行发布程序
                compress();
            }
        });
    }

    /**
     * Every grid entry is treated as a local file path, which is why loadPicture downloads remote
     * pictures first. The loading prompt stays up until publish's callback or the compression
     * error replaces it.
     */
    private void compress() {
        promptDialog.showLoading("正在更新");
        final PostFormBuilder request = OkHttpUtils.post();
        List<File> selectPicList = new ArrayList<>();
        if (snplMomentAddPhotos.getData().size() > 0) {
            for (int t = 0; t < snplMomentAddPhotos.getData().size(); t++) {
                String tOrgPicPath = snplMomentAddPhotos.getData().get(t);
                File tOrgPic = new File(tOrgPicPath);
                selectPicList.add(tOrgPic);
                Logger.i("origin file:" + tOrgPicPath + " <===> size:" + PictureUtil.getDataSize(tOrgPic.length()));
            }
            // Compression runs asynchronously; each file is capped at 250 KB and 1920x1080, and
            // publish is called only once the whole list is done.
            Luban.compress(context, selectPicList)
                    .setMaxSize(250)                // limit the final image size (unit: KB)
                    .setMaxHeight(1920)             // limit image height
                    .setMaxWidth(1080)              // limit image width
                    .putGear(4)
                    .asListObservable()
                    .subscribe(new Consumer<List<File>>() {
                        @Override
                        public void accept(@NonNull List<File> files) throws Exception {
                            for (int t = 0; t < files.size(); t++) {
                                String tCompressPicPath = files.get(t).getAbsolutePath();
                                String newFileName = tCompressPicPath.substring(tCompressPicPath.lastIndexOf("/") + 1, tCompressPicPath.length());
                                // Each compressed file gets the form field name of its index ("0",
                                // "1", ...) and a file name of "wds_" plus its base name, e.g.
                                // /cache/abc.jpg is sent as field "0", name "wds_abc.jpg".
                                request.addFile(t + "", "wds_" + newFileName, files.get(t));
                                Logger.i("compress file:" + tCompressPicPath + " <===> size:" + PictureUtil.getDataSize(files.get(t).length()));
                            }
                            publish(request);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            promptDialog.showError("图片处理失败，请稍后重试！");
                        }
                    });
        } else {
            // With no photos the request goes out with no file parts.
            publish(request);
        }
    }

    private void publish(PostFormBuilder request) {
        // The same millisecond timestamp goes into both the signature input and the timestamp
        // query parameter, so they always match.
        long currentTimestamp = (new Date().getTime());
        String tmp = currentTimestamp + "";
        String tENCODEACCESSTOKEN = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken());
        // Every '%' in each encrypted value is replaced with '-' before it is placed in the query
        // string; the same is done for dir and params below.
        String tENCODETokenTime = tENCODEACCESSTOKEN.replaceAll("%", "-");
        String tDecodeAccessToken = SessionManager.getInstance().getAccessToken();
        // The signature is the MD5 of timestamp + raw access token + a fixed salt, while the query
        // carries the encrypted token instead of the raw one.
        String tENCODE_SIGNIN_TOKEN = tmp + tDecodeAccessToken + "SIGN_SALT_PLACEHOLDER";
        String tsign = Md5Code.createMd5Code(tENCODE_SIGNIN_TOKEN);

        // 文件业务描述
        String tdir = PasswordEncryptor.encrypt("upload.skuService");
        String tFinalDir = tdir.replaceAll("%", "-");

        // All edited fields go into the URL as one JSON string; the body only carries the photo
        // files. Example: sku "A1", name "Tutor", type id 3, unit id 5, price "20" gives
        // {"sku":"A1","name":"Tutor","categoryFirst":3,...,"uom":5,"saleUnitPrice":20}. Ids and
        // price are unquoted, and only description, notice and address pass through
        // converntReturn.
        String orgParams = "{\"sku\":\"" + omsSku.getSku() + "\",\"name\":\"" + name.getText().toString().trim() + "\"," +
                "\"categoryFirst\":" + selectedServiceType.getId() + ",\"description\":\"" + StringUtils.converntReturn(description.getText().toString().trim()) + "\"," +
                "\"noticeItems\":\"" + StringUtils.converntReturn(notice.getText().toString().trim()) + "\",\"address\":\"" + StringUtils.converntReturn(address.getText().toString().trim()) + "\"," +
                "\"uom\":" + selectedUom.getId() + "," +
                "\"saleUnitPrice\":" + price.getText().toString().trim() + "}";
        Logger.i("未加密params：" + orgParams);
        String tENCODEParams = PasswordEncryptor.encrypt(orgParams);
        String finalParams = tENCODEParams.replaceAll("%", "-");
        String baseUrl = "http://203.0.113.10/zhxyomsserver/zhxyoms/sku/skuService/update";
        String url = baseUrl + "?sign=" + tsign + "&accessToken=" + tENCODETokenTime + "&timestamp=" + tmp + "&dir=" + tFinalDir + "&params=" + finalParams;
        Logger.i("发布技能场服务url：" + baseUrl);
        request.url(url)
                .addHeader("Content-Type", "multipart/form-data")
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String resultJson = response.body().string().trim();
                        Logger.i("返回值：" + resultJson);
                        Gson gson = new Gson();
                        return gson.fromJson(resultJson, ReturnMsg.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        promptDialog.showError("网络错误，请稍后重试！");
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnMsg returnMsg = (ReturnMsg) response;
                        // Only a success flag of true counts; any other reply leaves the page open
                        // with an error prompt.
                        if (returnMsg.success) {
                            Logger.i(returnMsg.success + ":" + returnMsg.data);
                            promptDialog.showSuccess("更新成功！");
                            // The local copy of the OmsSku is updated from the form, so
                            // subscribers receive the new values without reloading from the
                            // server.
                            omsSku.setName(name.getText().toString());
                            omsSku.setDescription(description.getText().toString());
                            omsSku.setNoticeItems(notice.getText().toString());
                            omsSku.setSaleUnitPrice(new BigDecimal(price.getText().toString()));
                            omsSku.setCategoryFirst((int) selectedServiceType.getId());
                            omsSku.setUom((int) selectedUom.getId());
                            String picPaths = "";
                            // Paths are joined with a trailing ';' after each one, e.g. "a.jpg"
                            // and "b.jpg" give "a.jpg;b.jpg;".
                            for (String option : snplMomentAddPhotos.getData()) {
                                picPaths += option + ";";
                            }
                            omsSku.setPicPaths(picPaths);
                            // 通知刷新数据
                            EventBus.getDefault().post(new MySkillUpdateEvent(2, omsSku));
                            finish();
                        } else {
                            promptDialog.showError("服务器开小差了，请稍后重试！");
                        }
                    }
                });
    }

    /**
     * 加载已有图片，网络图片先下载到本地
     */
    private void loadPicture() {
        // Reused as a one-element list: it is cleared before each add, so every addMoreData call
        // carries just the one new path.
        final ArrayList<String> downloadImgPath = new ArrayList<>();
        if (null != omsSku.getPicList() && omsSku.getPicList().size() > 0) {
            Logger.i("待下载图片数量==>" + omsSku.getPicList().size());
            for (String path : omsSku.getPicList()) {
                // Appends every listed path, followed by ';', whether or not it loads.
                picPath += path + ";";
                Logger.i("待下载图片路径==>" + path);

                // Paths already on local storage go straight into the grid without a download.
                if (path.startsWith("/storage/emulated/0")) {
                    downloadImgPath.clear();
                    downloadImgPath.add(path);
                    snplMomentAddPhotos.addMoreData(downloadImgPath);
                    continue;
                }

                if (path.startsWith("http")) {
                    // Each remote picture is saved under WisdomCampus/Download as MD5(url)+".png",
                    // so the same URL always maps to the same file name. Downloads finish
                    // asynchronously, so grid order follows completion order and may differ from
                    // the list order.
                    OkHttpUtils.get().url(path).build().execute(
                            new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WisdomCampus/Download", Md5Code.createMd5Code(path) + ".png") {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Logger.i("download error");
                                    e.printStackTrace();
                                }

                                @Override
                                public void onResponse(File response, int id) {
                                    Logger.i("download:" + response.getAbsolutePath());
                                    downloadImgPath.clear();
                                    downloadImgPath.add(response.getAbsolutePath());
                                    snplMomentAddPhotos.addMoreData(downloadImgPath);
                                }
                            }
                    );
                } else {
                    // Paths that are neither local nor http are skipped with a toast.
                    Toast.makeText(context, "加载图片出错！", Toast.LENGTH_SHORT).show();
                    Logger.i("图片路径不对，不下载！==>" + path);
                }
            }
        }
    }


    /**
     * Closes at once only when every field is empty and there are no photos; since initEvents
     * pre-fills the form, the confirmation dialog is the usual path. Only the positive button
     * finishes the page.
     */
    private void finishThisPage() {
        if (StringUtils.isNullOrEmpty(name.getText().toString()) &&
                StringUtils.isNullOrEmpty(description.getText().toString()) &&
                StringUtils.isNullOrEmpty(notice.getText().toString()) &&
                StringUtils.isNullOrEmpty(address.getText().toString()) &&
                StringUtils.isNullOrEmpty(price.getText().toString()) &&
                StringUtils.isNullOrEmpty(uom.getText().toString()) &&
                StringUtils.isNullOrEmpty(type.getText().toString()) &&
                snplMomentAddPhotos.getData().size() <= 0) {
            finish();
        } else {
            new CircleDialog.Builder(this)
                    .setWidth(0.7f)
                    .setTitle("提示")
                    .setText("已编辑的内容不会保存，确定返回吗？")
                    .setPositive("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    })
                    .configPositive(new ConfigButton() {
                        @Override
                        public void onConfig(ButtonParams params) {
                            params.textColor = Color.RED; //positive按钮文字颜色
                        }
                    })
                    .setNegative("取消", null)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is skipped for the back key, so the default back handling does not close the page;
        // finishThisPage decides instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThisPage();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Removes the tapped photo from the grid by position.
        snplMomentAddPhotos.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Opens a preview of all current photos starting at the tapped one; its result replaces
        // the grid data in onActivityResult.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this, snplMomentAddPhotos.getMaxItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW);
    }

    private void choicePhotoWrapper() {
        // Both storage and camera are requested under code 1; the answer reaches
        // requestCameraSuccess or requestCameraFailed through onRequestPermissionsResult.
        MPermissions.requestPermissions(this, REQUEST_CODE_CHOOSE_PHOTO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to the permission library, which calls the method annotated for this
        // code.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @PermissionGrant(REQUEST_CODE_CHOOSE_PHOTO)
    public void requestCameraSuccess() {
        // The picker may add only the remaining free slots, e.g. a limit of 9 with 4 photos
        // present allows 5 more; photos taken with the camera are saved under
        // WisdomCampus/TakePhoto.
        startActivityForResult(BGAPhotoPickerActivity.newIntent(this, new File(Environment.getExternalStorageDirectory(), "WisdomCampus/TakePhoto"), snplMomentAddPhotos.getMaxItemCount() -
                snplMomentAddPhotos.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO);
    }

    @PermissionDenied(REQUEST_CODE_CHOOSE_PHOTO)
    public void requestCameraFailed() {
        Toast.makeText(this, "图片选择需要以下权限:\n1.访问设备上的照片\n2.拍照", Toast.LENGTH_SHORT).show();
        // Asks again only while the system still allows a rationale for either permission; once
        // both are refused permanently only the toast is shown.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            MPermissions.requestPermissions(this, REQUEST_CODE_CHOOSE_PHOTO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picker selections are appended only when the result is OK.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            snplMomentAddPhotos.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            snplMomentAddPhotos.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }
    }
}
