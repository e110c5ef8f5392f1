/*
 * Screen for writing a text comment on a community activity, with up to three photos, and posting
 * it. The title bar's right button checks that the text is not blank and shows a loading dialog.
 * compress() then shrinks any photos with Luban and attaches them to a shared form builder, and
 * publish() signs and sends the request. On success, a comment built on the device goes back to
 * the caller under the key and result code taken from the launching intent. Photo picking first
 * asks for storage and camera permissions on code 1, and the picker and preview results then
 * update the nine-photo layout.
 */
package net.calralix.wisdomcampus.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.google.gson.Gson;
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

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;
import me.shaohui.advancedluban.Luban;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.community.CommunityActivity;
import net.calralix.wisdomcampus.model.community.CommunityActivityComment;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.PictureUtil;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * <p/>
 * 描述：社团活动评论发布页面
 * <p/>
 */
public class CommunityActivityCommentPublishActivity extends BaseActivity implements BGASortableNinePhotoLayout.Delegate {
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;
    /**
     * The caller puts these two extras into the launching intent. The RESULT_CODE value becomes
     * the code passed to setResult, and the RESULT_KEY value names the extra that holds the new
     * comment.
     */
    public static final String RESULT_KEY = "CommunityActivityCommentPublishActivity_key";
    public static final String RESULT_CODE = "CommunityActivityCommentPublishActivity_code";
    private int resultCode;
    private String resultKey;

    private Context mContext;
    private PromptDialog promptDialog;
    private User host;
    private CommunityActivity communityActivity;


    private CustomTitlebar mCustomTitleBar;
    private EditText mEditTextComment;
    private BGASortableNinePhotoLayout mSnplAddCommentPhotos;

    class Result {
        String data;
        boolean success;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_comment_publish);
        // Views are looked up before initEvents configures them; initParams fills mContext and
        // promptDialog, which the listeners use later.
        initViews();
        initParams();
        initEvents();
    }

    private void initParams() {
        mContext = this;
        promptDialog = new PromptDialog(this);

        // The extra name is the literal text "CommunityActivity.class.name", not the class's real
        // name, so the caller must use exactly this string.
        communityActivity = (CommunityActivity) getIntent().getSerializableExtra("CommunityActivity.class.name");
        host = UserManager.getInstance().getHost();
        // Falls back to 0 when the caller sends no code; resultKey is null when no key is sent.
        resultCode = getIntent().getIntExtra(RESULT_CODE, 0);
        resultKey = getIntent().getStringExtra(RESULT_KEY);
    }


    private void initViews() {
        mCustomTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        mEditTextComment = (EditText) findViewById(R.id.edit_text_comment);
        mSnplAddCommentPhotos = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_add_comment_photos);
    }

    /**
     * The keyboard is closed first. With blank trimmed text and no photos the page closes at once;
     * otherwise a dialog asks for confirmation. Its positive button finishes the page and its
     * negative button only dismisses the dialog.
     */
    private void finishThisPage() {
        KeyBoardUtils.closeKeybord(mEditTextComment, mContext);
        if (StringUtils.isNullOrEmpty(mEditTextComment.getText().toString().trim())
                && mSnplAddCommentPhotos.getData().size() <= 0) {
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
                            params.textColor = Color.RED;
                        }
                    })
                    .setNegative("取消", null)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show();
        }
    }

    private void initEvents() {

        mCustomTitleBar.setTilte("发布实况");
        mCustomTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.tv_left: {
                        finishThisPage();
                    }
                    break;
                    // Only the text is checked here: photos with blank text are still rejected.
                    case R.id.tv_right: {
                        Logger.i("input text:" + mEditTextComment.getText().toString().trim());
                        if (StringUtils.isNullOrEmpty(mEditTextComment.getText().toString().trim())) {
                            new CircleDialog.Builder(CommunityActivityCommentPublishActivity.this)
                                    .setWidth(0.7f)
                                    .setTitle("提示")
                                    .setText("发布内容不能为空！")
                                    .setPositive("确定", null)
                                    .configPositive(new ConfigButton() {
                                        @Override
                                        public void onConfig(ButtonParams params) {
                                            params.textColor = Color.parseColor("#42ABFE");
                                        }
                                    })
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .show();
                        } else {
                            // The loading dialog stays up until compress's error handler or
                            // publish's callbacks replace it with a success or error message.
                            promptDialog.showLoading("正在发布");
                            compress();
                        }
                    }
                    break;
                }
            }
        });

        // Allows at most 3 photos, with delete buttons, a plus tile and drag sorting; this
        // activity receives the add, delete and tap callbacks.
        mSnplAddCommentPhotos.setMaxItemCount(3);
        mSnplAddCommentPhotos.setEditable(true);
        mSnplAddCommentPhotos.setPlusEnable(true);
        mSnplAddCommentPhotos.setSortable(true);
        mSnplAddCommentPhotos.setDelegate(this);
    }

    private void compress() {

        // The builder is created here so both branches use the same one. With photos, files are
        // added and the request is sent in the Luban subscriber; with no photos, the request goes
        // out with no file parts.
        final PostFormBuilder builder = OkHttpUtils.post();

        List<File> list = new ArrayList<>();
        if (mSnplAddCommentPhotos.getData().size() > 0) {
            for (int i = 0; i < mSnplAddCommentPhotos.getData().size(); i++) {
                String originFilePath = mSnplAddCommentPhotos.getData().get(i);
                File originFile = new File(originFilePath);
                list.add(originFile);
                Logger.i("origin file:" + originFilePath + " <===> size:" + PictureUtil.getDataSize(originFile.length()));
            }

            // Each image is limited to 250 KB and at most 1920 pixels high and 1080 pixels wide,
            // using Luban's custom gear 4.
            Luban.compress(mContext, list)
                    .setMaxSize(250)                // limit the final image size（unit：Kb)
                    .setMaxHeight(1920)             // limit image height
                    .setMaxWidth(1080)              // limit image width
                    .putGear(4)                     // use CUSTOM GEAR compression mode
                    .asListObservable()
                    .subscribe(new Consumer<List<File>>() {
                        @Override
                        public void accept(List<File> fileList) throws Exception {
                            for (int i = 0; i < fileList.size(); i++) {
                                String compressFilePath = fileList.get(i).getAbsolutePath();
                                // For example, "/a/b/x.jpg" at index 0 becomes form field "0" with
                                // the file name "wds_x.jpg".
                                String compressFileName = compressFilePath.substring(compressFilePath.lastIndexOf("/") + 1, compressFilePath.length());
                                builder.addFile(i + "", "wds_" + compressFileName, fileList.get(i));
                                Logger.i("compress file:" + compressFilePath + " <===> size:" + PictureUtil.getDataSize(fileList.get(i).length()));
                            }
                            // Sent once, after every compressed file has been added.
                            publish(builder);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            // The error replaces the loading dialog and nothing is sent.
                            promptDialog.showError("图片处理失败，请稍后重试！");
                        }
                    });
        } else {
            publish(builder);
        }

    }

    private void publish(PostFormBuilder builder) {
        // The timestamp is in milliseconds. sign is the MD5 of the timestamp, the raw access token
        // and a fixed suffix, while the URL carries the encrypted token.
        String timestamp = new Date().getTime() + "";
        String dir = PasswordEncryptor.encrypt("upload.society");
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken());
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        /**
         * params的内容
         * {"societyId":{"id":XX},"societyActivityId":{"id":XX},"content":"XX","addUser":{"id":"XX"}}
         * */
        String params = "{\"societyId\":{\"id\":" + communityActivity.getCommunity().getId() + "},\"societyActivityId\":{\"id\":" + communityActivity.getId()
                + "},\"content\":" + new Gson().toJson(mEditTextComment.getText().toString().trim())
                + ",\"addUser\":{\"id\":\"" + host.getServiceId() + "\"}}";
        Logger.i("未加密params：" + params);
        // Query values are appended without URL encoding; only params, dir and accessToken are
        // encrypted first.
        String url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/society/SocietyActivityComment/create" + "?sign=" + sign + "&accessToken=" + accessToken + "&timestamp=" + timestamp + "&dir=" + dir + "&params=" + PasswordEncryptor.encrypt(params);
        // Every '%' in the whole URL becomes '-', including any inside the encrypted values.
        url = url.replaceAll("%", "-");
        Logger.i("发布社团动态评论url：" + url);

        // The multipart Content-Type header is set explicitly on the request.
        builder.url(url)
                .addHeader("Content-Type", "multipart/form-data")
                .build()
                .execute(new Callback() {

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // The body is read once, trimmed and parsed into Result; the object
                        // returned here is the one onResponse receives.
                        String result = response.body().string().trim();
                        Logger.i("发布社团活动评论返回值：" + result);
                        Result obj = new Gson().fromJson(result, Result.class);
                        return obj;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        promptDialog.showError("网络错误，请稍后重试！");
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // Success needs a non-null reply whose success flag is true; any other
                        // reply shows a generic server error.
                        if (response != null && ((Result) response).success) {
                            promptDialog.showSuccess("发布成功");
                            // The comment is built from the screen's state rather than from the
                            // server reply. picPaths are the original local paths, not the
                            // compressed files, and the time comes from the device clock.
                            CommunityActivityComment activityComment = new CommunityActivityComment();
                            activityComment.setUser(host);
                            activityComment.setContent(mEditTextComment.getText().toString().trim());
                            activityComment.setCommunityActivity(communityActivity);
                            activityComment.setCommunity(communityActivity.getCommunity());
                            activityComment.setPicPaths(mSnplAddCommentPhotos.getData());
                            activityComment.setTime(DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(resultKey, activityComment);
                            intent.putExtras(bundle);
                            // Returns the caller's own result code, not RESULT_OK, so the caller
                            // must check that value.
                            CommunityActivityCommentPublishActivity.this.setResult(resultCode, intent);
                            finish();
                        } else {
                            promptDialog.showError("服务器开小差了，请稍后重试！");
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are appended only on RESULT_OK. A preview result replaces the whole list
        // whatever the result code is.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            mSnplAddCommentPhotos.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            mSnplAddCommentPhotos.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Skipping super for the back key stops the default back handling from also closing the
        // page, so finishThisPage decides.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThisPage();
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
        mSnplAddCommentPhotos.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Opens the preview with the current list as both the full set and the selected set,
        // starting at the tapped position.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this, mSnplAddCommentPhotos.getMaxItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW);
    }


    private void choicePhotoWrapper() {
        // Storage and camera permissions are requested together under code 1; the proxy sends the
        // outcome to the two annotated handlers below.
        MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * The picker's limit is the remaining capacity; for example 3 − 1 = 2 when one photo is
     * already added. Photos taken with the camera go to WisdomCampus/TakePhoto on external
     * storage.
     */
    @PermissionGrant(1)
    public void requestCameraSuccess() {
        // 拍照后照片的存放目录
        startActivityForResult(BGAPhotoPickerActivity.newIntent(this, new File(Environment.getExternalStorageDirectory(), "WisdomCampus/TakePhoto"), mSnplAddCommentPhotos.getMaxItemCount() - mSnplAddCommentPhotos.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO);
    }

    @PermissionDenied(1)
    public void requestCameraFailed() {
        Toast.makeText(this, "图片选择需要以下权限:\n1.访问设备上的照片\n2.拍照", Toast.LENGTH_SHORT).show();
        // The request is repeated right away only while the system still allows asking for either
        // permission. Once both are permanently denied these checks return false, and only the
        // toast appears.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        }
    }
}
