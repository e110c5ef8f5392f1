/*
 * Lets the user collect up to nine photos in a sortable grid and sends the list back through
 * EventBus. Paths passed in under SKILL_ADD_PHOTO_SIZE pre-fill the grid. The plus tile asks for
 * storage and camera permissions, and on a grant MPermissions calls requestCameraSuccess to open
 * the picker, whose results return through onActivityResult. Leaving by the title-bar icon or the
 * back key posts a SkillAddPhotoEvent with the current paths, if there are any, and then finishes.
 */
package net.calralix.wisdomcampus.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.ArrayList;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.event.SkillAddPhotoEvent;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import org.greenrobot.eventbus.EventBus;

public class SkillServiceAddPhotoActivity extends AppCompatActivity implements
        BGASortableNinePhotoLayout.Delegate{
    /**
     * This code shares the value 1 with REQUEST_CODE_CHOOSE_PHOTO without clashing, because
     * permission results and activity results arrive through separate callbacks.
     */
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;

    private CustomTitlebar customTitleBar;
    private BGASortableNinePhotoLayout mSnplMomentAddPhotos;

    /**
     * This extra holds the ArrayList of photo paths to pre-fill the grid.
     */
    public static final String SKILL_ADD_PHOTO_SIZE = "SkillServiceAddPhotoActivity.SKILL_ADD_PHOTO_SIZE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_service_add_photo);

        customTitleBar = (CustomTitlebar)findViewById(R.id.custom_title_bar);
        mSnplMomentAddPhotos = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_moment_add_photos);

        // 设置九宫格控件属性
        mSnplMomentAddPhotos.setMaxItemCount(9);
        mSnplMomentAddPhotos.setEditable(true);
        mSnplMomentAddPhotos.setPlusEnable(true);
        mSnplMomentAddPhotos.setSortable(true);
        // The maximum of nine set above also sets the picker limit in requestCameraSuccess.
        mSnplMomentAddPhotos.setDelegate(this);

        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()){
                    case R.id.iv_left:
                        finishActivity();
                        break;
                }
            }
        });

        // A null or empty list leaves the grid empty.
        ArrayList<String> paths = getIntent().getStringArrayListExtra(SKILL_ADD_PHOTO_SIZE);
        if (paths != null){
            if (paths.size() > 0){
                mSnplMomentAddPhotos.addMoreData(paths);
            }
        }
    }

    private void finishActivity(){
        // No event is posted when the grid is empty, so removing every photo sends nothing back.
        if (mSnplMomentAddPhotos.getData().size() > 0){
            EventBus.getDefault().post(new SkillAddPhotoEvent(mSnplMomentAddPhotos.getData()));
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here without calling super, so the default back handling never
        // runs. finishActivity posts the list and then finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finishActivity();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Removal changes only the grid; the list is posted on exit.
        mSnplMomentAddPhotos.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Previews every grid photo, starting at the tapped one; the result returns under
        // REQUEST_CODE_PHOTO_PREVIEW.
        Intent photoPickerPreviewIntent = BGAPhotoPickerPreviewActivity.newIntent(this, mSnplMomentAddPhotos.getMaxItemCount(), models, models, position, false);
        startActivityForResult(photoPickerPreviewIntent, REQUEST_CODE_PHOTO_PREVIEW);
    }

    private void choicePhotoWrapper() {
        MPermissions.requestPermissions(SkillServiceAddPhotoActivity.this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results must be forwarded to MPermissions, or requestCameraSuccess and
        // requestCameraFailed never run.
        MPermissions.onRequestPermissionsResult(SkillServiceAddPhotoActivity.this,requestCode, permissions,grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraSuccess() {
        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/TakePhoto");
        // Photos from the camera are stored under WisdomCampus/TakePhoto. The picker limit is the
        // free slots: with 9 allowed and 4 present, at most 5 can be chosen.
        Intent photoPickerIntent = BGAPhotoPickerActivity.newIntent(this, takePhotoDir, mSnplMomentAddPhotos.getMaxItemCount() - mSnplMomentAddPhotos.getItemCount(), null, false);
        startActivityForResult(photoPickerIntent, REQUEST_CODE_CHOOSE_PHOTO);
    }

    @PermissionDenied(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraFailed() {
        Toast.makeText(this, "图片选择需要以下权限:\n1.访问设备上的照片\n2.拍照", Toast.LENGTH_SHORT).show();
        // Asks again only while a rationale should be shown for either permission. After a "don't
        // ask again" denial no request is made.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            MPermissions.requestPermissions(SkillServiceAddPhotoActivity.this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picks are appended to the grid, while a preview result replaces the grid with the photos
        // still selected.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            ArrayList<String> selectedPhotos = BGAPhotoPickerActivity.getSelectedImages(data);
            mSnplMomentAddPhotos.addMoreData(selectedPhotos);
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            mSnplMomentAddPhotos.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }
    }
}
