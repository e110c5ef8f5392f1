/*
 * Screen for composing a group post made of text plus up to nine photos, sent to a group picked
 * from the current user's memberships. On creation it fetches the user's groups asynchronously
 * into the shared groups list that the picker reads, and closes itself through a dialog if the
 * user has none. Publishing first checks the text and the chosen group, then compresses any photos
 * into a shared multipart builder, and only then calls publish with signed, encrypted query
 * parameters. On success it builds a GroupDynamic locally and returns it to the caller under the
 * key and code passed in the starting intent. Adding photos goes through a permission request
 * whose grant callback opens the photo picker.
 */
package net.calralix.wisdomcampus.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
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

import me.drakeet.materialdialog.MaterialDialog;
import me.shaohui.advancedluban.Luban;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.group.CircleUser;
import net.calralix.wisdomcampus.model.group.Group;
import net.calralix.wisdomcampus.model.group.GroupDynamic;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.PictureUtil;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Description: 发布一条动态
 *
 */

public class GroupDynamicPublishActivity extends BaseActivity implements BGASortableNinePhotoLayout.Delegate {
    /**
     * Tags the preview screen; onActivityResult replaces the whole grid with the list the preview
     * returns.
     */
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;
    /**
     * Intent extra names the caller uses to pass in the result key and result code; publish
     * returns the new post under that key with that code.
     */
    public static final String RESULT_KEY = "PublishGroupDynamicActivity_key";
    public static final String RESULT_CODE = "PublishGroupDynamicActivity_code";


    private Context mContext;
    private CustomTitlebar mCustomTitleBar;
    private EditText mEditTextCommentGroupPublish;
    private BGASortableNinePhotoLayout mSnplMomentAddPhotos;
    private RelativeLayout mWheelView;
    private TextView mTextViewSelectorGroupValue;
    /**
     * Current user, read once in initParams; it is the author of the returned post, and its
     * service id is sent as addUser.
     */
    private User host;
    /**
     * Set only by the group picker callback; publish reads its id, and the non-empty group label
     * check before compress ensures the picker has run.
     */
    private Group group;
    /**
     * Filled by the loadGroups callback and read by the picker; picker indexes map straight into
     * this list because the names are built from it in the same order.
     */
    List<Group> groups = new ArrayList<>();
    /**
     * Falls back to 0 when the starting intent carries no RESULT_CODE extra.
     */
    private int resultCode;
    private String resultKey;
    /**
     * Tags both the permission request and the picker's activity result, so one value links the
     * two steps.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;  // 请求访问相册

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_dynamic_publish);

        // Views must be bound before initEvents attaches listeners, and initParams must run first
        // because loadGroups and its dialogs use mContext and the host.
        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {

        mCustomTitleBar = findViewById(R.id.custom_title_bar);
        mEditTextCommentGroupPublish = findViewById(R.id.edit_text_comment_group_publish);
        mSnplMomentAddPhotos = findViewById(R.id.snpl_moment_add_photos);
        mWheelView = findViewById(R.id.wheel_view);
        mTextViewSelectorGroupValue = findViewById(R.id.text_view_selector_group_value);
    }

    private void initParams() {
        mContext = this;
        host = UserManager.getInstance().getHost();
        resultKey = getIntent().getStringExtra(RESULT_KEY);
        resultCode = getIntent().getIntExtra(RESULT_CODE, 0);
    }

    private void initEvents() {

        mCustomTitleBar.setTilte("发布动态");
        mCustomTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // tv_left acts as cancel and tv_right as publish.
                int i = view.getId();
                if (i == R.id.tv_left) {
                    // Closes at once only when the trimmed text is empty and no photo is attached;
                    // otherwise it asks for confirmation, matching the back key handling in
                    // onKeyDown.
                    if (StringUtils.isNullOrEmpty(mEditTextCommentGroupPublish.getText().toString().trim())
                            && mSnplMomentAddPhotos.getData().size() <= 0) {
                        finish();
                    } else {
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
                                }).show();
                    }

                } else if (i == R.id.tv_right) {
                    Toast.makeText(mContext, "发布", Toast.LENGTH_SHORT).show();
                    // Checks run in order: empty text first, then an empty group label; photos are
                    // optional, and only when both checks pass does compress start the upload.
                    if (StringUtils.isNullOrEmpty(mEditTextCommentGroupPublish.getText().toString().trim())) {
                        final MaterialDialog dialog = new MaterialDialog(mContext);
                        dialog.setTitle("提示")
                                .setMessage("发布内容不能为空！")
                                .setCanceledOnTouchOutside(true)
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else if (StringUtils.isNullOrEmpty(mTextViewSelectorGroupValue.getText().toString().trim())) {
                        final MaterialDialog dialog = new MaterialDialog(mContext);
                        dialog.setTitle("提示")
                                .setMessage("请选择要发布的圈子！")
                                .setCanceledOnTouchOutside(true)
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else {
                        compress();
                    }
                }
            }
        });

        // Caps the grid at nine photos; requestCameraSuccess derives the picker limit from this
        // cap.
        mSnplMomentAddPhotos.setMaxItemCount(9);
        mSnplMomentAddPhotos.setEditable(true);
        mSnplMomentAddPhotos.setPlusEnable(true);
        mSnplMomentAddPhotos.setSortable(true);
        mSnplMomentAddPhotos.setDelegate(this);

        // Runs once and asynchronously; if the picker is tapped before the response arrives,
        // groups is still empty and only a toast is shown.
        loadGroups();

        mWheelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                List<String> names = new ArrayList<>();
                for (Group group : groups) {
                    names.add(group.getName());
                }
                // An empty list means loading failed, was skipped or has not finished, so no
                // picker is opened.
                if (names.size() > 0) {
                    final OptionPicker picker = new OptionPicker(GroupDynamicPublishActivity.this, names);
                    picker.setCanceledOnTouchOutside(false);
                    picker.setDividerRatio(1.0F);
                    picker.setSelectedIndex(0);
                    picker.setCycleDisable(true);
                    picker.setTextSize(16);
                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            mTextViewSelectorGroupValue.setText(item);
                            // The picked index matches the groups list because the names were
                            // built from it in the same order.
                            group = groups.get(index);
                            Logger.i("index=" + index + ", item=" + item + ", group=" + group.getName());
                        }
                    });

                    picker.show();
                } else {
                    Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * 获取圈子列表
     */
    private void loadGroups() {

        // The user's service id replaces PARAM1 inside a JSON filter embedded in the path, so the
        // server returns only this user's memberships.
        String url = "http://203.0.113.1/wds-zhxy-appServer/core/CircleUser/list/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}"
                .replace("PARAM1", UserManager.getInstance().getHost().getServiceId());
        // Milliseconds since the epoch, sent as timestamp and also used in the sign.
        String timestamp = new Date().getTime() + "";
        String accessToken = SessionManager.getInstance().getAccessToken();
        String encryText = timestamp + accessToken + "SIGN_SALT_PLACEHOLDER";
        // Sign is the MD5 of the timestamp, the raw access token and a fixed suffix; the server
        // receives the same timestamp and token so it can check it.
        String sign = Md5Code.createMd5Code(encryText);
        //如果accessToken已经过期
        if (accessToken == null) {
            final MaterialDialog alert = new MaterialDialog(mContext);
            alert.setTitle("提示")
                    .setMessage("登录信息过期，请重新登录")
                    .setCanceledOnTouchOutside(true)
                    .setPositiveButton("去登陆", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(mContext, LoginActivity.class));
                            alert.dismiss();
                        }
                    })
                    .setNegativeButton("暂不登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    })
                    .show();
            return;
        }

        // The token is encrypted and every % is turned into -, the same transform publish applies
        // to its query values.
        String accessTokenENC = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");

        Logger.i("我的圈子 url：" + url);

        OkHttpUtils.get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessTokenENC)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback<List<Group>>() {
                    @Override
                    public List<Group> parseNetworkResponse(Response response, int i) throws Exception {
                        List<CircleUser> groups_1;
                        List<Group> groups = new ArrayList<>();
                        try {
                            String json = response.body().string().trim();
                            Logger.i("我的圈子返回值：" + json);
                            // The body is parsed as a list of CircleUser entries, and each entry's
                            // circleId is converted into a Group in response order.
                            groups_1 = new Gson().fromJson(json, new TypeToken<ArrayList<CircleUser>>() {}.getType());

                            for (CircleUser circleUser : groups_1) {
                                groups.add(ConverntUtils.converntGroup(circleUser.getCircleId()));
                            }

                            return groups;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse failure yields null, which onResponse treats like an empty
                            // list and answers with the closing dialog.
                            return null;
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                    }

                    @Override
                    public void onResponse(List<Group> response, int id) {
                        Logger.i((response != null ? response.size() : 0) + "");
                        if (response != null && response.size() > 0) {
                            // Clearing and refilling keeps the same list object that the picker's
                            // click listener reads.
                            groups.clear();
                            groups.addAll(response);
                        } else {
                            // No memberships: the dialog's button dismisses it and closes the
                            // screen, since a post needs a group.
                            final MaterialDialog dialog = new MaterialDialog(mContext);
                            dialog.setTitle("提示")
                                    .setMessage("先加入圈子才可以发布动态哟~~")
                                    .setCanceledOnTouchOutside(true)
                                    .setPositiveButton("知道了", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    }).show();
                        }
                    }
                });
    }


    private void compress() {
        // The loading dialog cannot be dismissed by an outside touch; it is handed to publish,
        // which dismisses it when the request ends.
        final MaterialDialog dialog = new MaterialDialog(mContext)
                .setContentView(R.layout.loading_layout)
                .setCanceledOnTouchOutside(false);
        dialog.show();

        // One form builder is shared by the two steps: compress adds the files, then publish sets
        // the URL and sends.
        final PostFormBuilder request = OkHttpUtils.post();
        List<File> targets = new ArrayList<>();
        if (mSnplMomentAddPhotos.getData().size() > 0) {
            //组装数据
            for (int i = 0; i < mSnplMomentAddPhotos.getData().size(); i++) {
                // Photos are read as stored paths from the grid; original sizes are logged for
                // comparison with the compressed ones.
                String path = mSnplMomentAddPhotos.getData().get(i);
                File target = new File(path);
                targets.add(target);
                Logger.i("origin file:" + path + " <===> size:" + PictureUtil.getDataSize(target.length()));
            }

            Luban.compress(mContext, targets)
                    .setMaxSize(250)                // 限制文件小于 250k
                    .setMaxHeight(1920)             // 限制最大高度为 1920
                    .setMaxWidth(1080)              // 限制最大宽度为 1080
                    .putGear(4)                     // 自定义压缩档次为 4
                    .asListObservable()
                    .subscribe(new Consumer<List<File>>() {
                        @Override
                        public void accept(List<File> fileList) throws Exception {

                            //图片压缩完成
                            for (int i = 0; i < fileList.size(); i++) {
                                File file = fileList.get(i);
                                String fileName = file.getAbsolutePath();
                                String fn = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
                                request.addFile(i + "", "wds_" + fn, fileList.get(i));
                                Logger.i("compress file:" + fileName + " <===> size:" + PictureUtil.getDataSize(fileList.get(i).length()));
                            }

                            //发送
                            publish(request, dialog);

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // 压缩错误，请稍后重试
                            throwable.printStackTrace();
                            // A compression failure dismisses the loader and sends nothing,
                            // leaving the draft in place.
                            dialog.dismiss();
                            Toast.makeText(mContext, "图片压缩失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    });

        }else {
            //发送
            publish(request, dialog);
        }

    }

    private void publish(PostFormBuilder request, final MaterialDialog dialog) {

        // A fresh timestamp is taken here rather than reusing the one from loadGroups, because the
        // sign is tied to it.
        String timestamp = new Date().getTime() + "";


        //对Token进行加密
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        //签名
        String text = timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER";
        String sign = Md5Code.createMd5Code(text);

        //文件夹名 3DES加密
        String dir = PasswordEncryptor.encrypt("upload.circle").replaceAll("%", "-");
        //文件信息:json格式 3DES加密
        String json = "{\"circleId\":{\"id\":" + group.getId() + "},\"content\":" + new Gson().toJson(StringUtils.replaceBlank(mEditTextCommentGroupPublish.getText().toString().trim())) +
                ",\"addUser\":{\"id\":\"" + host.getServiceId() + "\"}}";
        Logger.i("未加密params：" + json);
        String params = PasswordEncryptor.encrypt(json).replaceAll("%", "-");
        // All parameters travel in the query string; the multipart body carries only the photo
        // files.
        String url = "http://203.0.113.1/wds-zhxy-appServer/zhxyapp/circle/CircleDynamic/create" + "?"
                + "sign=" + sign
                + "&accessToken=" + accessToken
                + "&timestamp=" + timestamp
                + "&dir=" + dir
                + "&params=" + params;

        // Only the part before the question mark is logged, so the query values are left out of
        // this log line.
        Logger.i("发布圈子动态url："+url.substring(0, url.indexOf('?')));

        request.url(url)
                .addHeader("Content-Type", "multipart/form-data")
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback<Result>() {
                    @Override
                    public Result parseNetworkResponse(okhttp3.Response response, int id) throws Exception {
                        String json = response.body().string().trim();
                        // Gson fills data and success from the body; if the body has no success
                        // field, the flag stays false and the failure toast is shown.
                        Result result = new Gson().fromJson(json, Result.class);
                        return result;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network error the screen stays open with its draft, so the user can
                        // tap publish again.
                        dialog.dismiss();
                        Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Result response, int id) {
                        if (response.success) {

                            // The post is rebuilt locally from what was sent so the caller can
                            // show it straight away: no likes or comments, type 2, the current
                            // time, and the grid's original photo paths rather than the compressed
                            // files.
                            GroupDynamic groupDynamic = new GroupDynamic();
                            groupDynamic.setUser(host);
                            groupDynamic.setContent(mEditTextCommentGroupPublish.getText().toString().trim());
                            groupDynamic.setLikeUser("");
                            groupDynamic.setImgs(mSnplMomentAddPhotos.getData());
                            groupDynamic.setLikeCount(0);
                            groupDynamic.setCommentCount(0);
                            groupDynamic.setShowGroup(true);
                            groupDynamic.setType(2);
                            groupDynamic.setTime(new Date().getTime());
                            groupDynamic.setGroup(group);
                            Intent result = new Intent();
                            Bundle bundle = new Bundle();
                            // Stored under the key the caller passed as RESULT_KEY, and returned
                            // with the caller's resultCode instead of RESULT_OK.
                            bundle.putSerializable(resultKey, groupDynamic);
                            result.putExtras(bundle);
                            setResult(resultCode, result);

                            finish();
                        } else {
                            Toast.makeText(mContext, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                        // Dismissed in both branches; on failure the screen stays open so the post
                        // can be retried.
                        dialog.dismiss();
                    }
                });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听返回
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Uses the same draft test as the title bar's cancel button: non-empty trimmed text or
            // at least one photo.
            if (!StringUtils.isNullOrEmpty(mEditTextCommentGroupPublish.getText().toString().trim())
                    || mSnplMomentAddPhotos.getData().size() > 0) {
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
                        }).show();
                // Returns without calling super, leaving it to the dialog to decide whether to
                // finish.
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        // The plus tile goes through the permission request instead of opening the picker
        // directly.
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        mSnplMomentAddPhotos.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // The current list is passed as both the full set and the selection, opening at the tapped
        // position; the returned selection replaces the grid in onActivityResult.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this, mSnplMomentAddPhotos.getMaxItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            // Picker results arrive under code 1, the same code the permission grant used, and are
            // appended to the existing photos.
            mSnplMomentAddPhotos.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            mSnplMomentAddPhotos.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }
    }

    private void choicePhotoWrapper() {
        // Asks for storage and camera access under code 1; MPermissions then calls the
        // @PermissionGrant(1) or @PermissionDenied(1) method through the generated proxy.
        MPermissions.requestPermissions(GroupDynamicPublishActivity.this, REQUEST_CODE_CHOOSE_PHOTO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 将请求结果传递MPermissions库处理
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(1)
    public void requestCameraSuccess() {
        //拍照添加到图库 TakePhoto
        startActivityForResult(BGAPhotoPickerActivity.newIntent(this, new File(Environment.getExternalStorageDirectory(), "WisdomCampus/TakePhoto"), mSnplMomentAddPhotos.getMaxItemCount() - mSnplMomentAddPhotos.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO);
    }

    @PermissionDenied(1)
    public void requestCameraFailed() {
        // A denial only shows a toast listing the two permissions; the grid is left unchanged.
        Toast.makeText(this, "图片选择需要以下权限:\n1.访问设备上的照片\n2.拍照", Toast.LENGTH_SHORT).show();
    }

    /**
     * 发布请求结果
     */
    class Result {
        String data;
        boolean success;
    }
}
