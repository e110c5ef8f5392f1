/*
 * Lets a user write a text comment with up to three photos on a skill-service order and post it to
 * the server. The order, its SKU position and its order position arrive in the starting Intent.
 * The title bar's right action checks the text; compress then shrinks any chosen photos with Luban
 * and attaches them to a multipart request, and publish signs, encrypts and sends it. Photo
 * picking first asks for storage and camera permissions, whose outcome MPermissions hands to
 * requestCameraSuccess or requestCameraFailed. Picker results return through onActivityResult into
 * the grid. On a successful reply the activity finishes and posts a SkuCommentEvent.
 */
package net.calralix.wisdomcampus.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;
import me.shaohui.advancedluban.Luban;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.event.SkuCommentEvent;
import net.calralix.wisdomcampus.model.skill.OrderDetail;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.PictureUtil;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class SkillServiceAddCommentActivity extends BaseActivity implements BGASortableNinePhotoLayout.Delegate{
    /**
     * This permission code shares the value 1 with REQUEST_CODE_CHOOSE_PHOTO without clashing,
     * because permission results arrive in onRequestPermissionsResult and picker results arrive in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;

    private Context context;
    private PromptDialog promptDialog;
    private CustomTitlebar customTitleBar;
    private EditText comment;
    private BGASortableNinePhotoLayout mSnplMomentAddPhotos;
    /**
     * Order being commented on, read from the Intent. publish reads its SKU code, shop id and
     * order key, so callers must supply it.
     */
    private OrderDetail order;
    /**
     * SKU position from SKU_POSITION, defaulting to -1 when the extra is missing; it is echoed
     * back unchanged in the SkuCommentEvent.
     */
    private int position;
    /**
     * Order position from ORDER_POSITION, defaulting to -1; it is also echoed back in the event.
     */
    private int index;

    /**
     * Intent extra keys. ORDER_KEY must hold a Serializable OrderDetail, and the two position keys
     * hold ints.
     */
    public static final String ORDER_KEY = "SkillServiceAddCommentActivity.ORDER_KEY";
    public static final String ORDER_POSITION = "SkillServiceAddCommentActivity.ORDER_POSITION";
    public static final String SKU_POSITION = "SkillServiceAddCommentActivity.SKU_POSITION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_service_add_comment);
        // initViews has to run first, because initEvents installs listeners on the views it looks
        // up.
        initViews();
        initEvents();
    }

    private void initViews(){
        context = this;
        promptDialog = new PromptDialog(this);
        customTitleBar = (CustomTitlebar)findViewById(R.id.custom_title_bar);
        comment = (EditText)findViewById(R.id.comment);
        mSnplMomentAddPhotos = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_moment_add_photos);
    }

    private void initEvents(){
        Intent intent = getIntent();
        order = (OrderDetail)intent.getSerializableExtra(ORDER_KEY);
        position = intent.getIntExtra(SKU_POSITION, -1);
        index = intent.getIntExtra(ORDER_POSITION, -1);

        // The left icon closes the keyboard and leaves without posting. The right text starts
        // publishing.
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()){
                    case R.id.iv_left:
                        KeyBoardUtils.closeKeybord(comment, context);
                        SkillServiceAddCommentActivity.this.finish();
                        break;

                    case R.id.tv_right:
                        promptDialog.showLoading("正在发布");
                        // Empty or null text stops here with a toast, so photos alone can never be
                        // posted.
                        if (StringUtils.isNullOrEmpty(comment.getText().toString())){
                            Toast.makeText(context, "请输入评论内容", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        compress();
                        break;
                }
            }
        });

        // 设置九宫格控件属性
        mSnplMomentAddPhotos.setMaxItemCount(3);
        // The grid is capped at three photos by the line above. It is editable, shows a plus tile
        // and can be dragged to reorder, and this activity receives its click callbacks.
        mSnplMomentAddPhotos.setEditable(true);
        mSnplMomentAddPhotos.setPlusEnable(true);
        mSnplMomentAddPhotos.setSortable(true);
        mSnplMomentAddPhotos.setDelegate(SkillServiceAddCommentActivity.this);
    }

    /**
     * Fills the multipart request with photo files and then hands it to publish. With photos, each
     * grid path becomes a File and Luban compresses the list asynchronously (setMaxSize 250, at
     * most 1920 high and 1080 wide, gear 4), and publish runs from the success callback. With no
     * photos, publish runs at once with no files attached. If compression fails, an error is shown
     * and nothing is sent.
     */
    private void compress(){
        // Declared final so the Luban callback can add files to this same builder.
        final PostFormBuilder request = OkHttpUtils.post();
        List<File> files = new ArrayList<>();
        if (mSnplMomentAddPhotos.getData().size() > 0){
            for (int i = 0; i < mSnplMomentAddPhotos.getData().size(); i++){
                String imagePath = mSnplMomentAddPhotos.getData().get(i);
                File file = new File(imagePath);
                files.add(file);
                Logger.i("origin file:" + imagePath + " <===> size:" + PictureUtil.getDataSize(file.length()));
            }

            Luban.compress(context, files).setMaxSize(250).setMaxHeight(1920).setMaxWidth(1080).putGear(4).asListObservable()
                    .subscribe(new Consumer<List<File>>() {
                        @Override
                        public void accept(List<File> files) throws Exception {
                            for (int i = 0; i < files.size(); i++){
                                String fileName = files.get(i).getAbsolutePath();
                                // Keeps only the part after the last '/': for example
                                // /sdcard/x/abc.jpg becomes abc.jpg, which is uploaded under the
                                // name wds_abc.jpg.
                                fileName = fileName.substring(fileName.lastIndexOf("/")+ 1, fileName.length());
                                // The form field name is the list index as text, so three photos
                                // go out as fields "0", "1" and "2".
                                request.addFile("" + i, "wds_" + fileName, files.get(i));
                                Logger.i("compress file:" + files.get(i).getAbsolutePath() + " <===> size:" + PictureUtil.getDataSize(files.get(i).length()));
                            }

                            // Called once, after every compressed file has been attached.
                            publish(request);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            promptDialog.showError("图片处理失败，请稍后重试！");
                        }
                    });
        }else {
            publish(request);
        }
    }

    /**
     * Sends the comment, with all authentication in the query string. timestamp is the current
     * time in milliseconds, and sign is the MD5 of timestamp, then the raw access token, then a
     * fixed key. The access token, the dir value and the JSON params are each run through
     * PasswordEncryptor with every '%' replaced by '-'. The multipart body carries only the files
     * that compress added.
     */
    private void publish(PostFormBuilder request){
        String timestamp = (new Date().getTime()) + "";
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_KEY");
        String dir = PasswordEncryptor.encrypt("upload.skuComment").replaceAll("%","-");
        // 未加密的json参数
        String params = "{\"sku\":\""+order.getSku().getSku()+"\",\"orderKey\":\""+order.getOrderKey()+"\",\"shopId\":"+order.getSku().getShopId().getId()+",\"content\":\""+ StringUtils.replaceBlank(comment.getText().toString().trim()) +"\",\"addUser\":{\"id\":\""+LoginCheck.getLoginedUser().getServiceId()+"\"}"+"}";
        // params is built by string concatenation. sku, orderKey and addUser.id are quoted, shopId
        // is written as a bare number, and content is the trimmed text passed through
        // StringUtils.replaceBlank.
        Logger.i("未加密params：" + params);
        String encryptParams = PasswordEncryptor.encrypt(params).replaceAll("%", "-");

        String url = "http://203.0.113.72/zhxyomsserver/zhxyoms/sku/skuComment/create" + "?sign="+sign+"&accessToken="+accessToken+"&timestamp="+timestamp+"&dir="+dir+"&params="+encryptParams;
        // 日志中隐去accessToken
        Logger.i("发布技能场服务评论url：" + url.replace("accessToken=" + accessToken, "accessToken=***"));
        request.url(url)
                .addHeader("Content-Type", "multipart/form-data")
                .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // Parses the body with Gson into SkillServicePublishActivity.Result; onResponse
                // then casts the returned object back to that type.
                String body = response.body().string().trim();
                SkillServicePublishActivity.Result result = new Gson().fromJson(body, SkillServicePublishActivity.Result.class);
                return result;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A request failure replaces the loading dialog with an error and is not retried.
                promptDialog.showError("网络错误，请稍后重试！");
            }

            @Override
            public void onResponse(Object response, int id) {
                // Only a true success flag counts as posted; any other reply shows a server error
                // and leaves the screen open so the user can try again.
                if (((SkillServicePublishActivity.Result)response).success) {
                    KeyBoardUtils.closeKeybord(comment, context);
                    Toast.makeText(context, "发布成功", Toast.LENGTH_SHORT).show();
                    SkillServiceAddCommentActivity.this.finish();
                    // Marks the order object as commented with status "1".
                    order.setCommentStatus("1");
                    // The event carries the SKU position, the SKU code and the order position so
                    // the receiving screen can locate the entry. The values 1, 2 and 0 are passed
                    // as constants.
                    EventBus.getDefault().post(new SkuCommentEvent(position, 1, order.getSku().getSku(), index, 2, 0));
                }else {
                    promptDialog.showError("服务器开小差了，请稍后重试！");
                }
            }
        });
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        // The plus tile opens the picker only after the permission request succeeds.
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Removal changes only the grid; nothing reaches the server until publish.
        mSnplMomentAddPhotos.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Previews every grid photo, starting at the tapped one. The result returns under
        // REQUEST_CODE_PHOTO_PREVIEW.
        Intent photoPickerPreviewIntent = BGAPhotoPickerPreviewActivity.newIntent(this, mSnplMomentAddPhotos.getMaxItemCount(), models, models, position, false);
        startActivityForResult(photoPickerPreviewIntent, REQUEST_CODE_PHOTO_PREVIEW);
    }

    private void choicePhotoWrapper() {
        // Requests storage and camera together. MPermissions later calls requestCameraSuccess or
        // requestCameraFailed through the proxy class.
        MPermissions.requestPermissions(SkillServiceAddCommentActivity.this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results must be forwarded to MPermissions, or the annotated grant and deny methods never
        // run.
        MPermissions.onRequestPermissionsResult(SkillServiceAddCommentActivity.this,requestCode, permissions,grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraSuccess() {
        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/TakePhoto");
        // The picker limit is the number of free slots: with a maximum of 3 and 1 photo already in
        // the grid, at most 2 more can be chosen.
        Intent photoPickerIntent = BGAPhotoPickerActivity.newIntent(this, takePhotoDir, mSnplMomentAddPhotos.getMaxItemCount() - mSnplMomentAddPhotos.getItemCount(), null, false);
        startActivityForResult(photoPickerIntent, REQUEST_CODE_CHOOSE_PHOTO);
    }

    @PermissionDenied(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraFailed() {
        Toast.makeText(this, "图片选择需要以下权限:\n1.访问设备上的照片\n2.拍照", Toast.LENGTH_SHORT).show();
        // Asks again only while the system reports that a rationale should be shown for either
        // permission. After a "don't ask again" denial both checks return false, so no new request
        // is made.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            MPermissions.requestPermissions(SkillServiceAddCommentActivity.this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // New picks are appended to the grid, while a preview result replaces the grid with the
        // photos still selected in the preview.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            ArrayList<String> selectedPhotos = BGAPhotoPickerActivity.getSelectedImages(data);
            mSnplMomentAddPhotos.addMoreData(selectedPhotos);
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            mSnplMomentAddPhotos.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }
    }
}
