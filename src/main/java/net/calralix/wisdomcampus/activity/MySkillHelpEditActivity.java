/*
 * Lets the user edit a skill-help entry received through the intent as an OmsSku and publish the
 * changes to open pages. onCreate binds the views and reads the entry, then prefills the name,
 * description, price and type, loads the existing pictures, and wires the type picker, the expiry
 * picker, a one-photo grid and the publish button. Adding a photo first requests storage and
 * camera permission; MPermissions routes the outcome to requestCameraSuccess or
 * requestCameraFailed, and onActivityResult receives the picked or previewed images. Publishing
 * writes the fields back into the same OmsSku, posts it as a type 1 MySkillUpdateEvent and closes
 * the page.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;
import cn.qqtheme.framework.picker.DateTimePicker;
import cn.qqtheme.framework.picker.OptionPicker;

import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.event.MySkillUpdateEvent;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 编辑技能帮助信息
 *
 */
public class MySkillHelpEditActivity extends BaseActivity implements BGASortableNinePhotoLayout.Delegate {
    /**
     * Intent extra key under which the caller puts the OmsSku to edit.
     */
    public static final String OMS_SKU_NAME = "MySkillHelpEditActivity.OMS_SKU_NAME";

    private Context context;
    private CustomTitlebar customTitleBar;
    private EditText name;
    private EditText description;
    private EditText price;
    private RelativeLayout viewType;
    private TextView type;
    private RelativeLayout viewExpired;
    private TextView expired;
    private BGASortableNinePhotoLayout snplMomentAddPhotos;
    private TextView publish;
    private OmsSku omsSku;
    /**
     * Starts as the dictionary item matching the entry's first category, if there is one, and
     * changes when the user picks from the type list. Publish refuses to continue while it is
     * null.
     */
    private DictItem selectedType;
    /**
     * Text built by the date-time picker in the form year-month-day hour:minute; it is empty until
     * a pick is made.
     */
    private String selectedExpired;

    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;
    /**
     * This value equals REQUEST_CODE_CHOOSE_PHOTO, but the two travel through different callbacks:
     * the photo picker result comes back through onActivityResult, and the permission result comes
     * through MPermissions.
     */
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;

    /**
     * Queried once, when the activity object is constructed, which is before onCreate. The type
     * picker's labels and its index mapping both read this one list.
     */
    List<DictItem> itemTypes = DictItemManager.getInstance().querySkillHelpType();

    private PromptDialog promptDialog;
    /**
     * loadPicture appends each existing picture path to this string, followed by a semicolon.
     */
    String picPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_skill_help_edit);
        initViews();
        // Same order as on the detail page: the views must be bound before initEvents fills them,
        // and omsSku must be read before initEvents uses it.
        initParams();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        name = (EditText) findViewById(R.id.name);
        description = (EditText) findViewById(R.id.description);
        price = (EditText) findViewById(R.id.price);
        viewType = (RelativeLayout) findViewById(R.id.view_type);
        type = (TextView) findViewById(R.id.type);
        viewExpired = (RelativeLayout) findViewById(R.id.view_expired);
        expired = (TextView) findViewById(R.id.expired);
        snplMomentAddPhotos = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_moment_add_photos);
        publish = (TextView) findViewById(R.id.publish);
    }

    private void initParams() {
        context = this;
        promptDialog = new PromptDialog(this);

        Intent paramIntent = getIntent();
        omsSku = (OmsSku) paramIntent.getSerializableExtra(OMS_SKU_NAME);
        if (omsSku == null) {
            Toast.makeText(context, "网络错误，请稍后重试。", Toast.LENGTH_SHORT).show();
            // finish() does not stop onCreate, so initEvents still runs and has to check omsSku
            // itself.
            this.finish();
        }
    }

    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        // The back arrow takes the same confirm-before-leaving path as the
                        // hardware back key.
                        finishThisPage();
                        break;
                }
            }
        });

        // 参数缺失时页面已关闭，不再初始化
        if (omsSku == null) {
            return;
        }

        name.setText(omsSku.getName());
        description.setText(omsSku.getDescription());
        // The price is turned into text for editing, and publish later parses that text back with
        // new BigDecimal.
        price.setText(omsSku.getSaleUnitPrice() + "");
        // When no dictionary item matches the entry's first category, the type label stays empty
        // and selectedType stays null, so publish asks the user to choose a type.
        DictItem dictItem = DictItemManager.getInstance().queryById(omsSku.getCategoryFirst());
        if (dictItem != null) {
            selectedType = dictItem;
            type.setText(dictItem.getDescription());
        }

        // The expiry field is blank on every open; only the date-time picker fills it.
        selectedExpired = "";
        expired.setText(selectedExpired);

        viewType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The picker list skips the first entry of itemTypes, so a picked index maps to
                // index + 1 in itemTypes.
                final List<String> data = new ArrayList<>();
                for (int i = 1; i < itemTypes.size(); i++) {
                    data.add(itemTypes.get(i).getDescription());
                }

                // If itemTypes has one entry or none, nothing is left to offer and a toast appears
                // instead. With four entries, three are offered, and picking index 2 selects
                // itemTypes.get(3).
                if (data.size() > 0) {
                    //条目选择器
                    OptionPicker optionPicker = new OptionPicker(MySkillHelpEditActivity.this, data);
                    optionPicker.setCanceledOnTouchOutside(false);
                    optionPicker.setDividerRatio(1.0f);
                    optionPicker.setSelectedIndex(0);
                    optionPicker.setCycleDisable(true);
                    optionPicker.setTextSize(16);
                    optionPicker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            selectedType = itemTypes.get(index + 1);
                            type.setText(item);
                        }
                    });

                    optionPicker.show();
                } else {
                    Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        viewExpired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DateTimePicker picker = new DateTimePicker(MySkillHelpEditActivity.this, 3);
                picker.setCanceledOnTouchOutside(true);
                picker.setUseWeight(true);
                picker.setTopPadding(20);
                int year = DateUtils.getYear(new Date());
                int month = DateUtils.getMonth(new Date());
                int day = DateUtils.getDay(new Date());
                // The range runs from today, read through three separate new Date() calls, to the
                // end of 2099, so earlier days cannot be picked.
                picker.setDateRangeEnd(2099, 12, 31);
                picker.setDateRangeStart(year, month, day);
                picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
                    @Override
                    public void onDateTimePicked(String year, String month, String day, String hour,
                                                 String minute) {
                        // The parts are joined exactly as the picker hands them over.
                        selectedExpired = year + "-" + month + "-" + day + " " + hour + ":" + minute;
                        expired.setText(selectedExpired);
                    }
                });

                picker.show();
            }
        });

        // Existing pictures are queued into the grid before its item limit and delegate are set
        // below.
        loadPicture();

        // The grid holds at most one photo. requestCameraSuccess asks the picker only for the room
        // that is left.
        snplMomentAddPhotos.setMaxItemCount(1);
        snplMomentAddPhotos.setEditable(true);
        snplMomentAddPhotos.setPlusEnable(true);
        snplMomentAddPhotos.setSortable(true);
        snplMomentAddPhotos.setDelegate(this);

        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Checks run in the order price, then type. The first failure shows its toast and
                // returns, so nothing is posted and the page stays open.
                omsSku.setName(name.getText().toString());
                omsSku.setDescription(StringUtils.converntReturn(description.getText().toString()));
                try {
                    // new BigDecimal throws NumberFormatException for empty or non-numeric text
                    // such as "" or "12元". Text such as "12.5" is accepted as it is.
                    omsSku.setSaleUnitPrice(new BigDecimal(price.getText().toString()));
                } catch (NumberFormatException e) {
                    Toast.makeText(context, "请输入正确的价格！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (selectedType == null) {
                    Toast.makeText(context, "请选择类型！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dictionary item's id is cast to int to fill the category field.
                omsSku.setCategoryFirst((int) selectedType.getId());
                String picPaths = "";
                // Each grid path gets a trailing semicolon, so photos a and b give "a;b;" and an
                // empty grid gives an empty string.
                for (String s : snplMomentAddPhotos.getData()) {
                    picPaths += s + ";";
                }

                omsSku.setPicPaths(picPaths);
                // Type 1 is the value MySkillHelpDetailActivity acts on. Any page registered for
                // this event on the default EventBus receives this entry.
                EventBus.getDefault().post(new MySkillUpdateEvent(1, omsSku));
                MySkillHelpEditActivity.this.finish();
            }
        });
    }

    private void loadPicture() {
        // One list is reused for every add. It is cleared and given a single path right before
        // each addMoreData call, including the calls made later from download callbacks.
        final ArrayList<String> downloadImgPath = new ArrayList<>();
        if (omsSku.getPicList() != null && omsSku.getPicList().size() > 0) {
            Logger.i("待下载图片数量==>" + omsSku.getPicList().size());
            for (final String path : omsSku.getPicList()) {
                picPath += path + ";";
                Logger.i("待下载图片路径==>" + path);
                // Paths under the device's primary external storage go straight into the grid,
                // http addresses are downloaded first, and any other form is reported with a toast
                // and skipped.
                if (path.startsWith("/storage/emulated/0")) {
                    downloadImgPath.clear();
                    downloadImgPath.add(path);
                    snplMomentAddPhotos.addMoreData(downloadImgPath);
                } else if (path.startsWith("http")) {
                    // The download is saved under WisdomCampus/Download on external storage, named
                    // by the MD5 of the URL plus .png, so the same URL always gets the same file
                    // name.
                    OkHttpUtils
                            .get()
                            .url(path)
                            .build()
                            .execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath
                                    () + "/WisdomCampus/Download", Md5Code.createMd5Code(path) + ".png")
                            {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // If the download fails, the original URL goes into the grid
                                    // instead of a local file.
                                    Logger.i("download error");
                                    e.printStackTrace();
                                    downloadImgPath.clear();
                                    downloadImgPath.add(path);
                                    snplMomentAddPhotos.addMoreData(downloadImgPath);
                                }

                                @Override
                                public void onResponse(File response, int id) {
                                    Logger.i("download:" + response.getAbsolutePath());
                                    downloadImgPath.clear();
                                    downloadImgPath.add(response.getAbsolutePath());
                                    snplMomentAddPhotos.addMoreData(downloadImgPath);
                                }
                            });
                } else {
                    Toast.makeText(context, "加载图片出错！", Toast.LENGTH_SHORT).show();
                    Logger.i("图片路径不对，不下载！==>" + path);
                }
            }
        }
    }

    private void finishThisPage() {
        // The page closes at once only when the name, description, price and type label are all
        // empty and the grid holds no photo. Otherwise a dialog asks first; its positive button
        // finishes the page and its negative button just dismisses the dialog.
        if (StringUtils.isNullOrEmpty(name.getText().toString())
                && StringUtils.isNullOrEmpty(description.getText().toString())
                && StringUtils.isNullOrEmpty(price.getText().toString())
                && StringUtils.isNullOrEmpty(type.getText().toString())
                && snplMomentAddPhotos.getData().size() <= 0) {
            finish();
        } else {
            new com.mylhyl.circledialog.CircleDialog.Builder(this)
                    .setWidth(0.7f)
                    .setTitle("提示")
                    .setText("已编辑的内容不会保存，确定返回吗？")
                    .setPositive("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MySkillHelpEditActivity.this.finish();
                        }
                    })
                    .configPositive(new ConfigButton() {
                        @Override
                        public void onConfig(ButtonParams params) {
                            //确定按钮字体颜色
                            params.textColor = Color.RED;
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
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThisPage();
            // Returning false without calling super keeps the default back handling from closing
            // the page, which leaves the decision to finishThisPage.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position,
                                        ArrayList<String> models) {
        // Tapping the plus tile starts with the permission request, not the picker itself.
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position,
                                           String model, ArrayList<String> models) {
        // This removes the photo from the grid only; the entry changes when the user publishes.
        snplMomentAddPhotos.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position,
                                     String model, ArrayList<String> models) {
        // The grid's current list is passed as both the full and the selected images, and the
        // preview opens at the tapped position. onActivityResult then replaces the grid data with
        // what the preview returns.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this, snplMomentAddPhotos.getMaxItemCount(),
                models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW);
    }

    /**
     * 拍照或从相册选择图片（需要存储和相机权限）
     */
    private void choicePhotoWrapper() {
        // 申请权限
        MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission
                .WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // MPermissions dispatches the result by request code. For code 1,
        // MySkillHelpEditActivity$$PermissionProxy calls requestCameraSuccess on a grant and
        // requestCameraFailed on a denial.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraSuccess() {
        // The picker gets a TakePhoto folder on external storage for camera shots and a limit of
        // maximum minus current items: 1 with an empty grid, 0 with one photo.
        startActivityForResult(BGAPhotoPickerActivity.newIntent(this, new File(Environment
                .getExternalStorageDirectory(), "WisdomCampus/TakePhoto"), snplMomentAddPhotos.getMaxItemCount() -
                snplMomentAddPhotos.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO);
    }

    @PermissionDenied(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraFailed() {
        // A refusal shows the reason and asks again only while the system still shows the prompt.
        Toast.makeText(this, "图片选择需要以下权限:\n1.访问设备上的照片\n2.拍照", Toast.LENGTH_SHORT).show();
        // 申请权限
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            // Once the user has refused both permissions with the option not to be asked again,
            // both rationale checks return false and the toast is the only response.
            MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A chosen-photo result counts only with RESULT_OK and is appended to the grid. A preview
        // result replaces the grid's whole list with the images kept in the preview.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            // 点击选择照片
            snplMomentAddPhotos.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            // 点击预览照片
            snplMomentAddPhotos.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }
    }
}
