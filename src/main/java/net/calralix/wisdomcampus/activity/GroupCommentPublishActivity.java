/*
 * Lets the user write a comment on a group dynamic and attach up to three photos in a sortable
 * photo grid. onCreate binds the views, reads the GroupDynamic passed under CLASS_NAME, sets up
 * the title bar and then configures the grid. Tapping the plus tile asks for storage and camera
 * permissions, and the permission library routes the answer to requestCameraSuccess, which opens
 * the picker, or to requestCameraFailed. Picker and preview results come back through
 * onActivityResult, which extends or replaces the grid's data. Leaving by the title bar or the
 * back key goes through back(), which asks first if text or photos are pending.
 */
package net.calralix.wisdomcampus.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.ArrayList;

import me.drakeet.materialdialog.MaterialDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.group.GroupDynamic;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.views.CustomTitlebar;

/**
 * 圈子评论发布界面
 */

public class GroupCommentPublishActivity extends BaseActivity
       implements BGASortableNinePhotoLayout.Delegate{

    /**
     * Intent extra key under which callers pass the GroupDynamic to comment on; initParams reads
     * it back with getSerializableExtra.
     */
    public static final String CLASS_NAME = "GROUP_COMMENT_PUBLISH_ACTIVITY";
    // 上下文
    private Context mContext;

    /**
     * Dynamic being commented on; getSerializableExtra leaves it null when the intent has no
     * CLASS_NAME extra.
     */
    private GroupDynamic mDynamic;

    private CustomTitlebar customTitlebar;

    // 写评论
    private EditText mIdea;
    // 添加图片
    /**
     * 选择图片的请求码
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    /**
     * 图片选择权限的请求码
     */
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;
    /**
     * Request code for the preview screen opened by tapping an existing photo. Its result replaces
     * the whole grid list in onActivityResult.
     */
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;
    private BGASortableNinePhotoLayout mSnpl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_comment_publish);
        // Views are looked up before initEvents, because it configures mSnpl, and back() later
        // reads both mIdea and mSnpl.
        initViews();
        initParams();
        initCustomTitlebar();
        initEvents();
    }

    private void initViews() {
        mIdea = (EditText)findViewById(R.id.edit_text_comment_group_publish);
        mSnpl = (BGASortableNinePhotoLayout)findViewById(R.id.snpl_moment_add_photos);
    }

    private void initParams() {
        mContext = this;
        mDynamic = (GroupDynamic)getIntent().getSerializableExtra(CLASS_NAME);
    }

    private void initEvents() {
        mSnpl.setMaxItemCount(3); // 九宫格中图片最大数量
        mSnpl.setEditable(true); // 是否开启编辑模式
        mSnpl.setPlusEnable(true); // 是否显示加号图片，始终排在最后
        mSnpl.setSortable(true); // 是否允许拖拽排序
        // Sends the grid's add, delete and tap events to the onClick...NinePhotoItem methods
        // below.
        mSnpl.setDelegate(this);
    }


    private void initCustomTitlebar() {
        customTitlebar = (CustomTitlebar)findViewById(R.id.custom_title_bar_group_comment_publish_activity);
        customTitlebar.setTilte("评论");
        customTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View v) {
                switch (v.getId()) {
                    case R.id.tv_left:
                        // The left action goes through back(), so the unsaved-content prompt
                        // covers the title bar as well as the back key.
                        back();
                        break;
                    case R.id.tv_right:
                        Toast.makeText(mContext,"发布",Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish does not run and back()
        // decides whether to prompt.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back(){
        // 提醒有未编辑完的内容
        if(!StringUtils.isNullOrEmpty(mIdea.getText().toString().trim()) || mSnpl.getData().size() > 0){
            final MaterialDialog dialog = new MaterialDialog(mContext);
            dialog.setTitle("提示")
                    .setMessage("还有未编辑完成的内容，确定取消吗？")
                    .setCanceledOnTouchOutside(true)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }else{
            finish();
        }
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        // The plus tile goes through the permission request; the picker opens only from the grant
        // callback.
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        mSnpl.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Passes the current list twice, as the images to preview and as the selected images, and
        // opens at the tapped position.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this, mSnpl.getMaxItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW);
    }

    // 界面回调，返回图片数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked images count only with RESULT_OK. addMoreData appends them, so one photo already
        // in the grid plus two picked gives three.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO ) {
            mSnpl.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW ) {
            // The preview's returned list replaces the grid data wholesale, so its order becomes
            // the grid's order.
            mSnpl.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }
    }

    /**
     * 请求存储和相机权限，授权后选择图片
     */
    private void choicePhotoWrapper() {
        // Request code 1 is what the @PermissionGrant and @PermissionDenied methods and the
        // proxy's case 1 match on.
        MPermissions.requestPermissions(GroupCommentPublishActivity.this, REQUEST_CODE_CHOOSE_PHOTO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // MPermissions maps the result to the annotated grant or denied method for this request
        // code.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(REQUEST_CODE_CHOOSE_PHOTO)
    public void requestCameraSuccess() {
        // The picker limit is the free slots: with a maximum of 3 and 1 photo in the grid, at most
        // 2 more can be chosen. Camera shots go to a folder under external storage.
        startActivityForResult(BGAPhotoPickerActivity.newIntent(this, new File(Environment.getExternalStorageDirectory(), "WisdomCampus/TakePhoto"), mSnpl.getMaxItemCount() - mSnpl.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO);
    }

    @PermissionDenied(REQUEST_CODE_CHOOSE_PHOTO)
    public void requestCameraFailed() {
        Toast.makeText(this, "图片选择需要以下权限:\n1.访问设备上的照片\n2.拍照", Toast.LENGTH_SHORT).show();
        // Asks again only while Android would still show a rationale for either permission. After
        // a permanent refusal both checks return false, so only the toast appears.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            MPermissions.requestPermissions(GroupCommentPublishActivity.this, REQUEST_CODE_CHOOSE_PHOTO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        }
    }
}
