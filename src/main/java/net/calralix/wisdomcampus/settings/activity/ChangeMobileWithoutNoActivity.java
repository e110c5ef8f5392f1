/*
 * Collects the applicant's name, ID number and up to two ID-card photos for a request to change
 * the account's mobile number to the one passed in the launching intent, then uploads them. The
 * title bar's right action calls commitInfo, which checks the fields and calls compress. compress
 * shrinks the photos with Luban and hands one shared form builder to publish, which builds a
 * signed URL with encrypted parameters and posts the multipart form. Adding a photo first asks for
 * permissions through MPermissions; the permission proxy calls back into requestCameraSuccess or
 * requestCameraFailed, and picker results return through onActivityResult.
 */
package net.calralix.wisdomcampus.settings.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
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
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.CommonEvent;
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

public class ChangeMobileWithoutNoActivity extends BaseActivity {
    /**
     * 申请更换的新手机号
     */
    public static final String MOBILE = "ChangeMobileWithoutNoActivity.MOBILE";

    private CustomTitlebar customTitleBar;
    private LinearLayout llContent;
    private RelativeLayout viewApplyName;
    private TextView tvApplyName;
    private EditText etApplyName;
    private RelativeLayout viewApplyId;
    private TextView tvApplyId;
    private EditText etApplyId;
    private RelativeLayout viewApplyCard;
    private TextView tvApplyCard;
    private BGASortableNinePhotoLayout snplApplyCard;
    private LinearLayout llSuccess;
    private ImageView ivSuccess;
    private TextView tvSuccess;

    /**
     * Stays false until the server accepts the request. Once it is true, the right title action
     * closes the page instead of submitting again.
     */
    private boolean commit = false;
    /**
     * Must equal the case 1 handled in the generated permission proxy, or the grant and denial
     * callbacks never run.
     */
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 2;
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 3;
    private Context context;
    private User user;
    private PromptDialog promptDialog;
    /**
     * 申请更换的新手机号
     */
    private String newMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up before initEvents, because initEvents attaches listeners to them.
        setContentView(R.layout.activity_change_mobile_without_no);
        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        viewApplyName = (RelativeLayout) findViewById(R.id.view_apply_name);
        tvApplyName = (TextView) findViewById(R.id.tv_apply_name);
        etApplyName = (EditText) findViewById(R.id.et_apply_name);
        viewApplyId = (RelativeLayout) findViewById(R.id.view_apply_id);
        tvApplyId = (TextView) findViewById(R.id.tv_apply_id);
        etApplyId = (EditText) findViewById(R.id.et_apply_id);
        viewApplyCard = (RelativeLayout) findViewById(R.id.view_apply_card);
        tvApplyCard = (TextView) findViewById(R.id.tv_apply_card);
        snplApplyCard = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_apply_card);
        llSuccess = (LinearLayout) findViewById(R.id.ll_success);
        ivSuccess = (ImageView) findViewById(R.id.iv_success);
        tvSuccess = (TextView) findViewById(R.id.tv_success);
    }

    private void initParams() {
        user = LoginCheck.getLoginedUser();
        context = this;
        promptDialog = new PromptDialog(this);
        newMobile = getIntent().getStringExtra(MOBILE);
    }

    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.tv_left:
                        finishThisPage();
                        break;
                    case R.id.tv_right:
                        // After a successful submit the layout shows the success panel, so this
                        // same button only closes the page.
                        if (commit) {
                            finishThisPage();
                        } else {
                            commitInfo();
                        }
                        break;
                }
            }
        });

        // Caps the grid at two photos. The same limit sets how many more photos the picker may
        // return and is passed to the preview.
        snplApplyCard.setMaxItemCount(2);
        snplApplyCard.setEditable(true);
        snplApplyCard.setPlusEnable(true);
        snplApplyCard.setDelegate(new BGASortableNinePhotoLayout.Delegate() {
            @Override
            public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
                choicePhotoWrapper();
            }

            @Override
            public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                snplApplyCard.removeItem(position);
            }

            @Override
            public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                // Passes the current list both as all photos and as the selected ones. The
                // preview's result returns under REQUEST_CODE_PHOTO_PREVIEW and replaces the
                // grid's data.
                startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(context, snplApplyCard.getMaxItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW);
            }
        });
    }

    /**
     * 提交信息
     */
    private void commitInfo() {
        // Fields are checked in order: name, ID number, photos. The first one missing shows a hint
        // and stops. Trimming makes whitespace-only input count as empty.
        if (StringUtils.isNullOrEmpty(etApplyName.getText().toString().trim())) {
            promptDialog.showInfo("请填写申请人姓名");
        } else if (StringUtils.isNullOrEmpty(etApplyId.getText().toString().trim())) {
            promptDialog.showInfo("请填写申请人身份证号");
        } else if (snplApplyCard.getData().size() <= 0) {
            promptDialog.showInfo("请上传身份证照片");
        } else {
            // The loading dialog stays up until publish's network callbacks dismiss it, or until a
            // compression error replaces it with an error message.
            promptDialog.showLoading("正在上传");
            compress();
        }
    }

    private void compress() {
        // One builder is shared across steps: the compress callback attaches files to it and
        // publish sets its URL and sends it.
        final PostFormBuilder request = OkHttpUtils.post();
        List<File> files = new ArrayList<>();
        // 添加身份证照片
        if (snplApplyCard.getData().size() > 0) {
            for (int i = 0; i < snplApplyCard.getData().size(); i++) {
                File originFile = new File(snplApplyCard.getData().get(i));
                files.add(originFile);
                Logger.i("origin file:" + snplApplyCard.getData().get(i) + " <===> size:" + PictureUtil.getDataSize(originFile.length()));
            }
        }

        // When there are no photos, the form is posted with no files attached.
        if (files.size() > 0) {
            // Each photo is limited to 250 KB and at most 1080×1920 pixels before upload. The
            // compressed list arrives in the first consumer and any failure arrives in the second.
            Luban.compress(context, files)
                    .setMaxSize(250)                // limit the final image size（unit：Kb）
                    .setMaxHeight(1920)             // limit image height
                    .setMaxWidth(1080)              // limit image width
                    .putGear(4)
                    .asListObservable()
                    .subscribe(new Consumer<List<File>>() {
                        @Override
                        public void accept(List<File> files) throws Exception {
                            String name;
                            for (int i = 0; i < files.size(); i++) {
                                String absolutePath = files.get(i).getAbsolutePath();
                                // Keeps the text after the last "/". For example,
                                // "/sdcard/x/a.jpg" becomes "a.jpg" and is uploaded as "wds_a.jpg"
                                // under form field "0" (the second file uses "1").
                                String fileName = absolutePath.substring(absolutePath.lastIndexOf("/") + 1, absolutePath.length());
                                name = "wds_" + fileName;
                                request.addFile(i + "", name, files.get(i));
                                Logger.i("compress file:" + fileName + " <===> size:" + PictureUtil.getDataSize(files.get(i).length()));
                            }
                            // Called only after every compressed file has been attached, so the
                            // request goes out once with all photos.
                            publish(request);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            // On a compression error nothing is uploaded; the user can press
                            // submit again.
                            promptDialog.showError("图片处理失败，请稍后重试！");
                        }
                    });
        } else {
            publish(request);
        }
    }

    /**
     * Builds the query from four values: a millisecond timestamp; the access token encrypted with
     * PasswordEncryptor; an MD5 sign over timestamp, raw token and a fixed salt; and the encrypted
     * "upload.appeal" dir. Every '%' in the encrypted values is replaced by '-'.
     */
    private void publish(PostFormBuilder request) {
        //　时间戳
        String timestamp = new Date().getTime() + "";
        // 请求令牌
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        // 签名
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
        // 请求内容
        String dir = PasswordEncryptor.encrypt("upload.appeal").replaceAll("%", "-");
        // 参数
        String params = "{\"type\":373"
                + ",\"content\":\"\""
                + ",\"addUser\":\"" + user.getServiceId() + "\""
                + ",\"udf1\":\"" + user.getMobile() + "\""
                + ",\"udf2\":\"" + etApplyName.getText().toString().trim() + "\""
                + ",\"udf3\":\"" + etApplyId.getText().toString().trim() + "\""
                + ",\"udf4\":\"" + newMobile + "\"}";
        // Logs the parameters before encryption, so the name and ID number appear in the log.
        Logger.i("未加密params：" + params);
        // The params JSON carries udf1 = the current mobile, udf2 = the name, udf3 = the ID number
        // and udf4 = the new mobile. It is encrypted the same way as the token.
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        String url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/appeal/add?sign=" + sign
                + "&accessToken=" + accessToken + "&timestamp=" + timestamp + "&dir=" + dir + "&params=" + params;
        // The access token is masked as *** in the logged URL.
        Logger.i("申请店铺url：" + url.replace(accessToken, "***"));
        request.url(url).addHeader("Content-Type", "multipart/form-data").build()
                .execute(new com.zhy.http.okhttp.callback.Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string().trim();
                        Logger.i("申请店铺返回值:" + result);
                        // Turns the trimmed body into a ReturnModel, which onResponse receives as
                        // its Object argument.
                        return new Gson().fromJson(result, new TypeToken<ReturnModel>() {
                        }.getType());
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        promptDialog.dismiss();
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // Dismissed before the branch, so the loading dialog closes whether the
                        // server accepts or rejects the request.
                        promptDialog.dismiss();
                        ReturnModel returnModel = (ReturnModel) response;
                        // A null model or success=false leaves the form visible and editable, so
                        // the user can retry.
                        if (returnModel != null && returnModel.success) {
                            // 设置页面布局
                            customTitleBar.setTvLeft("取消");
                            customTitleBar.setTvRight("确定");
                            // Hides the form and shows the success panel. Setting commit makes the
                            // right title action close the page from now on.
                            llContent.setVisibility(View.GONE);
                            llSuccess.setVisibility(View.VISIBLE);
                            commit = true;
                            Toast.makeText(context, "提交成功！", Toast.LENGTH_SHORT).show();
                            // Broadcasts CommonEvent(1) on the default EventBus to any
                            // subscribers.
                            EventBus.getDefault().post(new CommonEvent(1));
                        } else {
                            Toast.makeText(context, "提交失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 图片选择回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Photos from the picker are appended only when the result is RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            snplApplyCard.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));

        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            // The preview result replaces the grid's whole list, so photos deselected in the
            // preview drop out of the grid.
            snplApplyCard.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }
    }


    // ==================　以下是添加照片时的本地照片选取　============================

    /**
     * 选择照片
     */
    private void choicePhotoWrapper() {
        // Asks for storage and camera together under request code 1. MPermissions reports the
        // outcome through the proxy's grant or denied method.
        MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the system result to MPermissions so that it can invoke the proxy, which calls the
        // annotated methods below.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraSuccess() {
        // The picker may return only the free slots. For example, with 1 photo already in the grid
        // it allows 2 − 1 = 1 more. Camera shots are stored under WisdomCampus/TakePhoto on
        // external storage.
        startActivityForResult(BGAPhotoPickerActivity.newIntent(this, new File(Environment.getExternalStorageDirectory(), "WisdomCampus/TakePhoto"), snplApplyCard.getMaxItemCount() - snplApplyCard.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO);
    }

    @PermissionDenied(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraFailed() {
        Toast.makeText(this, "图片选择需要以下权限:\n1.访问设备上的照片\n2.拍照", Toast.LENGTH_SHORT).show();
        // Asks again only if the system says a rationale should be shown for either permission.
        // When it returns false for both, nothing further is requested after the toast.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        }
    }

    /**
     * 关闭键盘并结束当前页面
     */
    private void finishThisPage() {
        // Uses the name field as the anchor to close the soft keyboard before finishing.
        KeyBoardUtils.closeKeybord(etApplyName, context);
        finish();
    }

}
