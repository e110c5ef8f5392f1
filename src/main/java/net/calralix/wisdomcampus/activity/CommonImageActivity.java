/*
 * Lets the user build a sortable grid of images, up to a limit the caller chooses, and hands the
 * chosen image paths back to the caller. The caller passes the title and the limit as intent
 * extras. onCreate binds the views, reads the extras, then wires the title bar and grid, in that
 * order because the wiring uses both. Tapping the plus cell asks for storage and camera permission
 * through MPermissions, whose proxy calls requestCameraSuccess or requestCameraFailed for request
 * code 1. The right title action returns the grid's list under RESULT_KEY with RESULT_OK, while
 * the left action asks before discarding a non-empty selection.
 */
package net.calralix.wisdomcampus.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.ArrayList;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class CommonImageActivity extends BaseActivity {

    /**
     * Intent extra key for the title bar text; it is read with getStringExtra, so a missing extra
     * gives a null title.
     */
    public static final String TITLE_STR = "CommonImageActivity.TITLE_STR";
    /**
     * Intent extra key for the most images the grid accepts; initParams falls back to 1 when the
     * caller omits it.
     */
    public static final String IMAGE_COUNT = "CommonImageActivity.IMAGE_COUNT";
    /**
     * Key under which the result intent carries the grid's image paths as a single Serializable
     * list.
     */
    public static final String RESULT_KEY = "CommonImageActivity.RESULT_KEY";
    private Context context;
    private CustomTitlebar customTitleBar;
    private BGASortableNinePhotoLayout snplLogo;
    /**
     * Serves as both the permission request code and the picker's activity request code. The two
     * come back through separate callbacks, so sharing the value 1 causes no clash. The permission
     * proxy only dispatches code 1, so this value must stay in step with it.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;
    private String title;
    private int imageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_image);
        // Views must be bound and title and imageCount read before initEvents uses them.
        initViews();
        initParams();
        initEvents();
    }

    private void initEvents() {
        customTitleBar.setTilte(title);
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.tv_left:
                        CommonImageActivity.this.finishThisPage();
                        break;
                    case R.id.tv_right:
                        Intent data = new Intent();
                        Bundle b = new Bundle();
                        // getData yields an ArrayList of path strings, which is Serializable, so
                        // the whole selection travels as one bundle entry.
                        b.putSerializable(RESULT_KEY, snplLogo.getData());
                        data.putExtras(b);
                        setResult(RESULT_OK, data);
                        finish();
                        break;
                }
            }
        });

        snplLogo.setMaxItemCount(imageCount);
        snplLogo.setEditable(true);
        snplLogo.setPlusEnable(true);
        snplLogo.setDelegate(new BGASortableNinePhotoLayout.Delegate() {
            @Override
            public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
                choicePhotoWrapper();
            }

            @Override
            public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                // Deleting only changes the grid; nothing reaches the caller until the right title
                // action is pressed.
                snplLogo.removeItem(position);
            }

            @Override
            public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                // The current list is passed as both the full set and the selected set, opened at
                // the tapped position, so the user can unselect images in the preview.
                startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(context, snplLogo.getMaxItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW);
            }
        });
    }

    private void initParams() {
        context = this;
        title = getIntent().getStringExtra(TITLE_STR);
        imageCount = getIntent().getIntExtra(IMAGE_COUNT, 1);
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        snplLogo = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_logo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are appended to what the grid already holds, whereas preview results
        // replace the grid contents wholesale.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            snplLogo.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            snplLogo.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }
    }

    /**
     * 返回前提示已选图片不会保存
     */
    private void finishThisPage() {
        // Only a non-empty selection triggers the confirmation; an empty grid closes at once.
        if (snplLogo.getData().size() > 0) {
            // The dialog ignores back and outside touches, so the user must choose 确定, which
            // finishes the page, or 取消, which stays on it.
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
                        public void onConfig(ButtonParams params) {//设置按钮属性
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

    private void choicePhotoWrapper() {
        String perms[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // The outcome arrives in onRequestPermissionsResult, which forwards it to the annotated
        // method for this code.
        MPermissions.requestPermissions(this, REQUEST_CODE_CHOOSE_PHOTO, perms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to MPermissions, which reaches requestCameraSuccess or
        // requestCameraFailed through the proxy for request code 1.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(REQUEST_CODE_CHOOSE_PHOTO)
    public void requestCameraSuccess() {
        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/TakePhoto");
        // The picker may add only the remaining capacity. For example, with a limit of 9 and 3
        // images already in the grid, it allows 6.
        startActivityForResult(BGAPhotoPickerActivity.newIntent(this, takePhotoDir, snplLogo.getMaxItemCount() - snplLogo.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO);
    }

    @PermissionDenied(REQUEST_CODE_CHOOSE_PHOTO)
    public void requestCameraFailed() {
        // After the toast, permission is asked again with the same code while the system still
        // allows asking, so a later grant still reaches requestCameraSuccess.
        Toast.makeText(this, "图片选择需要以下权限:\n1.访问设备上的照片\n2.拍照", Toast.LENGTH_SHORT).show();
        String perms[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // canAsk becomes false if any permission is still missing and the system offers no
        // rationale for it, which after a denial means the prompt will no longer be shown. A
        // single such permission stops the retry for both.
        boolean canAsk = true;
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                canAsk = false;
            }
        }
        if (canAsk) {
            MPermissions.requestPermissions(this, REQUEST_CODE_CHOOSE_PHOTO, perms);
        }
    }
}
