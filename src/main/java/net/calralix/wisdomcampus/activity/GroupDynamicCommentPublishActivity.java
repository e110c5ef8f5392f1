/*
 * Lets the signed-in user write a comment, with up to three photos, on a group dynamic passed in
 * the intent, and returns the posted comment to the calling screen. The publish button checks the
 * text. compress then shrinks any photos with Luban and adds them to one multipart form builder.
 * publish fills the query string with an encrypted access token, an MD5 signature, a timestamp, an
 * encrypted upload dir and encrypted JSON params, then sends the request. On a successful reply a
 * GroupDynamicComment is built locally and handed back through setResult under the caller's key
 * and code. Adding photos goes through a storage and camera permission request, the BGA picker and
 * preview screens, and onActivityResult, which updates the photo layout that both the publish and
 * leave-confirmation checks read.
 */
package net.calralix.wisdomcampus.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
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

import me.drakeet.materialdialog.MaterialDialog;
import me.shaohui.advancedluban.Luban;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.group.GroupDynamic;
import net.calralix.wisdomcampus.model.group.GroupDynamicComment;
import net.calralix.wisdomcampus.utils.PictureUtil;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

public class GroupDynamicCommentPublishActivity extends BaseActivity implements BGASortableNinePhotoLayout.Delegate {
    private final static int REQUEST_CODE_PHOTO_PREVIEW = 2;
    private final static int REQUEST_CODE_CHOOSE_PHOTO = 1;
    /**
     * Must stay 1 to match the case the permission proxy dispatches on. It shares its value with
     * REQUEST_CODE_CHOOSE_PHOTO, but the two come back through different callbacks: permission
     * results versus activity results.
     */
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;
    private CustomTitlebar mCustomTitleBar;
    private User host;
    /**
     * The dynamic being commented on. Its id and its group's id go into the request params, and
     * its id is set on the returned comment.
     */
    private GroupDynamic mDynamic;
    private Context mContext;
    private BGASortableNinePhotoLayout mSnplAddCommentPhotos;

    private String resultKey;//另一个界面等待返回的关键字
    private int resultCode;//回传的结果码

    /* 动态评论Activity回传给另一个界面的关键字 */
    public static final String RESULT_KEY = "GroupDynamicCommentPublishActivity_key";
    /* 另一个界面传入结果码时使用的关键字 */
    public static final String RESULT_CODE = "GroupDynamicCommentPublishActivity_code";
    private EditText mEditTextComment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_dynamic_comment_publish);
        // Views are looked up first because initEvents configures them. initParams reads the
        // intent and dereferences the dynamic at once.
        initViews();
        initParams();
        initEvents();

    }

    private void initParams() {
        mContext = this;
        // The extra key is a literal string, so a caller must use exactly this key. A missing
        // extra leaves mDynamic null, and the log line below dereferences it.
        mDynamic = (GroupDynamic) getIntent().getSerializableExtra("GROUP_DYNAMIC_CLASS_NAME");
        // The logged-in user: its service id is sent as addUser, and the object itself becomes the
        // author of the returned comment.
        host = UserManager.getInstance().getHost();
        // Defaults to 0 when the caller passes no code. The value is handed unchanged to setResult
        // on success.
        resultCode = getIntent().getIntExtra(RESULT_CODE, 0);
        resultKey = getIntent().getStringExtra(RESULT_KEY);

        Logger.i("评论界面拿到的动态ID:" + mDynamic.getId() + ",resultKey=" + resultKey + ",resultCode=" + resultCode);
    }

    private void initViews() {
        mCustomTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        mEditTextComment = (EditText) findViewById(R.id.edit_text_comment);
        mSnplAddCommentPhotos = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_add_comment_photos);
    }

    private void initEvents() {
        mCustomTitleBar.setTilte("发布评论");
        // One listener serves both title bar buttons, told apart by view id: tv_right publishes
        // and tv_left leaves.
        mCustomTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.tv_right://发布
                        Toast.makeText(mContext, "发布", Toast.LENGTH_SHORT).show();
                        // Only the text is checked, after trimming, so whitespace-only text counts
                        // as empty. Blank text is rejected even when photos are attached.
                        if (StringUtils.isNullOrEmpty(mEditTextComment.getText().toString().trim())) {
                            final MaterialDialog dialog = new MaterialDialog(mContext);
                            dialog.setTitle("提示")
                                    .setMessage("发布内容不能为空！")
                                    .setCanceledOnTouchOutside(true)
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else {
                            // compress also sends the request, either directly or after
                            // compression finishes.
                            compress();
                        }

                        break;
                    case R.id.tv_left://返回
                        // Leaves at once only when the text is empty and no photo is attached.
                        // Otherwise it asks for confirmation, the same rule onKeyDown applies to
                        // the hardware back key.
                        if (StringUtils.isNullOrEmpty(mEditTextComment.getText().toString().trim()) && mSnplAddCommentPhotos.getData().size() <= 0) {
                            finish();
                        } else {
                            final MaterialDialog dialog = new MaterialDialog(mContext);
                            dialog.setTitle("提示")
                                    .setMessage("还有未编辑完成的内容，确定取消吗？")
                                    .setCanceledOnTouchOutside(true)
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The activity finishes before the dialog is
                                            // dismissed.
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
                        }

                        break;
                }
            }
        });

        //初始化图片列表
        mSnplAddCommentPhotos.setMaxItemCount(3);
        // The cap of 3 set above also limits the picker: requestCameraSuccess asks for the maximum
        // minus the current count, e.g. 3 - 1 = 2 more photos.
        mSnplAddCommentPhotos.setEditable(true);
        mSnplAddCommentPhotos.setPlusEnable(true);
        mSnplAddCommentPhotos.setSortable(true);
        // Routes add, delete and tap events on the grid to the three onClick...NinePhotoItem
        // methods below.
        mSnplAddCommentPhotos.setDelegate(this);
    }

    /**
     * 图片压缩方法
     */
    private void compress() {
        // This loading dialog cannot be dismissed by touching outside it. It is handed to publish,
        // which dismisses it after the reply or on a network error. The compression error callback
        // dismisses it as well.
        final MaterialDialog dialog = new MaterialDialog(mContext)//加载动画dialog
                .setContentView(R.layout.loading_layout)
                .setCanceledOnTouchOutside(false);
        dialog.show();

        // A single form builder is created here. It is filled with files in the compression
        // callback, and publish then sets the URL and sends it.
        final PostFormBuilder request = OkHttpUtils.post();
        List<File> files = new ArrayList<>();
        // With no photos, compression is skipped and the request goes out with no file parts.
        if (mSnplAddCommentPhotos.getData().size() > 0) {
            for (int i = 0; i < mSnplAddCommentPhotos.getData().size(); i++) {
                String imagePath = mSnplAddCommentPhotos.getData().get(i);
                File file = new File(imagePath);
                files.add(file);
                Logger.i("origin file:" + imagePath + " <===> size:" + PictureUtil.getDataSize(file.length()));
            }

            // The whole compressed list arrives at once in the first consumer; any failure goes to
            // the second consumer instead.
            Luban.compress(mContext, files)
                    .setMaxSize(250)                //单张图片最终大小，单位 Kb
                    .setMaxHeight(1920)             //输出图片的最大高度，单位 px
                    .setMaxWidth(1080)              //输出图片的最大宽度，单位 px
                    .putGear(4)                     //压缩档位
                    .asListObservable()
                    .subscribe(new Consumer<List<File>>() {
                        @Override
                        public void accept(List<File> value) throws Exception {
                            for (int i = 0; i < value.size(); i++) {
                                String path = value.get(i).getAbsolutePath();
                                // Keeps the text after the last '/', e.g. /a/b/abc.jpg gives
                                // abc.jpg, which is uploaded under the file name wds_abc.jpg.
                                String name = path.substring(path.lastIndexOf("/") + 1, path.length());
                                // Form field names are the list indices as strings: "0", "1", "2".
                                request.addFile(i + "", "wds_" + name, value.get(i));
                                Logger.i("compress file:" + path + " <===> size:" + PictureUtil.getDataSize(value.get(i).length()));
                            }

                            // Sending starts only here, after every compressed file has been
                            // added, so the upload never carries a partial set.
                            publish(request, dialog);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            // Dismissing the loading dialog returns control to the user; the text
                            // and photo list stay as they were, so publishing can be tried again.
                            dialog.dismiss();
                            Toast.makeText(mContext, "图片处理失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            publish(request, dialog);
        }

    }

    private void publish(final PostFormBuilder request, final MaterialDialog dialog) {
        // Milliseconds since the epoch as a decimal string. The same value goes into the URL and
        // into the signed string, so both must use this one variable.
        String millPattern = new Date().getTime() + "";//时间戳
        String accessTokentemp = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()); //accessToken
        // Every value placed in the query string is encrypted and then has each '%' replaced with
        // '-'. dir and params below follow the same rule.
        String accessToken = accessTokentemp.replaceAll("%", "-");
        // The signature hashes, in this order, the timestamp, the raw access token (not the
        // encrypted form) and a fixed suffix. Changing the order or the token form changes sign.
        String signtemp = millPattern + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER";
        String sign = Md5Code.createMd5Code(signtemp);//sign获取
        String dirtemp = "upload.circle";//文件所在服务器路径
        String dir = PasswordEncryptor.encrypt(dirtemp).replaceAll("%", "-");
        // The JSON is built by hand. Only content goes through Gson.toJson, which quotes and
        // escapes it so quotes or line breaks in the text stay valid JSON. The two ids are
        // inserted unquoted, while the user id is written as a quoted string.
        String paramstemp = "{\"circleDynamicId\":" + mDynamic.getId() + "" +
                ",\"circleId\":" + mDynamic.getGroup().getId() + "" +
                ",\"content\":" + new Gson().toJson(mEditTextComment.getText().toString().trim()) +
                ",\"addUser\":{\"id\":\"" + host.getServiceId() + "\"}}";//未加密params
        Logger.i("未加密params：" + paramstemp);
        String params = PasswordEncryptor.encrypt(paramstemp).replaceAll("%", "-");//加密


        // All parameters travel in the query string; the multipart body carries only the image
        // files.
        String url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/circle/CircleDynamicComment/create?sign=" + sign +
                "&accessToken=" + accessToken +
                "&timestamp=" + millPattern +
                "&dir=" + dir +
                "&params=" + params;
        Logger.i("发布圈子动态评论url：" + url);
        request
                .url(url)
                .addHeader("Content-Type", "multipart/form-data")
                .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String result = response.body().string().trim();
                Logger.i("发布圈子动态评论返回值：" + result);
                // The reply body is parsed into Result, and that object is what onResponse
                // receives. Only the success flag is read afterwards.
                return new Gson().fromJson(result, Result.class);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Only the dialog is closed, so the draft stays in place for another try.
                dialog.dismiss();
                Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Object response, int id) {
                Result result = (Result) response;
                if (result.success) {
                    // The returned comment is built locally rather than from the reply. Its time
                    // is the device clock, and its images are the photo layout's original paths,
                    // not the compressed files.
                    GroupDynamicComment comment = new GroupDynamicComment();
                    comment.setUser(host);
                    comment.setContent(mEditTextComment.getText().toString().trim());
                    comment.setDynamicId(mDynamic.getId());
                    comment.setImgs(mSnplAddCommentPhotos.getData());
                    comment.setTime(new Date().getTime());

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    //回传新发布的评论
                    bundle.putSerializable(GroupDynamicCommentPublishActivity.this.resultKey, comment);
                    intent.putExtras(bundle);
                    // Uses the caller-supplied result code rather than RESULT_OK.
                    GroupDynamicCommentPublishActivity.this.setResult(resultCode, intent);
                    GroupDynamicCommentPublishActivity.this.finish();
                } else {
                    Toast.makeText(mContext, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                }
                // Reached in both branches; on success this runs after finish has been requested.
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picker results are appended to the list only with RESULT_OK. Preview results replace the
        // whole list with what the preview returns, which carries over removals made there.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            mSnplAddCommentPhotos.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            mSnplAddCommentPhotos.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }
    }

    /**
     * Gson target for the server reply; only success is read.
     */
    class Result {
        String data;
        boolean success;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same rule as the title bar back button: confirmation is asked only if text or photos
            // exist. In that case super.onKeyDown is not called, so the key's default handling is
            // skipped and the dialog decides whether to finish.
            if (!StringUtils.isNullOrEmpty(mEditTextComment.getText().toString().trim()) || mSnplAddCommentPhotos.getData().size() > 0) {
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
                return false;
            }
        }
        // Other keys, and back with nothing entered, get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        // Adding a photo first requests permissions; the picker opens only from
        // requestCameraSuccess.
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Removes only the grid item at the tapped position; nothing else is cleaned up.
        mSnplAddCommentPhotos.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Opens the preview at the tapped photo with the current list of paths and the layout's
        // maximum count. The result returns to onActivityResult under REQUEST_CODE_PHOTO_PREVIEW.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this, mSnplAddCommentPhotos.getMaxItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW);
    }

    private void choicePhotoWrapper() {
        // The outcome arrives through the permission proxy, which calls requestCameraSuccess or
        // requestCameraFailed for this code.
        MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @PermissionGrant(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraSuccess() {
        // Camera shots are saved under WisdomCampus/TakePhoto on external storage. The pick limit
        // is the remaining room in the grid, e.g. with 3 allowed and 1 present, up to 2 more.
        startActivityForResult(BGAPhotoPickerActivity.newIntent(this, new File(Environment.getExternalStorageDirectory(), "WisdomCampus/TakePhoto"), mSnplAddCommentPhotos.getMaxItemCount() - mSnplAddCommentPhotos.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO);
    }

    @PermissionDenied(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraFailed() {
        // Only a message is shown; the photo list is unchanged, and tapping add again requests the
        // permissions again.
        Toast.makeText(this, "图片选择需要以下权限:\n1.访问设备上的照片\n2.拍照", Toast.LENGTH_SHORT).show();
    }
}
