/*
 * Lets the current user compose and submit a lost-and-found post with a title, content, contact,
 * type, optional pickup address and up to nine photos. onCreate binds the views, reads the user
 * and the caller's result key and code, then wires the listeners and fetches the school's default
 * pickup address. Submitting validates the fields, then compress() shrinks any photos into a
 * shared multipart builder and hands it to publish(), which signs and encrypts the request
 * parameters into the URL. On a successful reply the post is rebuilt locally as a LostFind and
 * returned to the caller under the caller-supplied key and result code. Photo picking first goes
 * through a runtime permission request, whose outcome comes back through the permission proxy.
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
import android.text.Editable;
import android.text.TextWatcher;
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
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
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

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;
import me.shaohui.advancedluban.Luban;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.service.LostAddress;
import net.calralix.wisdomcampus.model.service.LostFind;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.PictureUtil;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 失物发布界面
 */
public class LostPublishActivity extends BaseActivity implements BGASortableNinePhotoLayout.Delegate {

    /**
     * Set to this activity in initParams and handed to the Luban compressor, which needs a
     * Context.
     */
    private Context mContext;

    private CustomTitlebar mCustomTitleBar;
    private EditText mTitle;
    private EditText mContent;
    private EditText mConnection;
    private BGASortableNinePhotoLayout mSnplMomentAddPhotos;
    private RelativeLayout mViewType;
    /**
     * Holds the chosen type text, which validation, the request JSON and the returned LostFind all
     * read; it stays empty until the picker is used.
     */
    TextView mTypeNameValue;

    /**
     * The photo-picker activity result and the permission request both use code 1, but they arrive
     * through separate callbacks (onActivityResult and onRequestPermissionsResult), and the
     * permission proxy matches this same value 1.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;

    private PromptDialog promptDialog;  // 提示对话框

    private User host;  //当前用户
    // 返回数据的标识
    public final static String RESULT_KEY = "LostPublishActivity_key";
    public final static String RESULT_CODE = "LostPublishActivity_code";
    /**
     * Filled in initParams from the launching intent; resultCode is 0 when the caller does not
     * pass one.
     */
    private String resultKey;
    private int resultCode;

    /**
     * Shows how many of the wordCount title characters are still free.
     */
    private TextView titleLimit;
    // 字数限制
    int wordCount = 20;

    /**
     * Pickup address; visible only for the 招领 type and pre-filled from the server's default
     * address by loadAddress.
     */
    EditText address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost_publish);

        // initParams must run before anything can trigger a listener set in initEvents, because
        // the handlers use promptDialog and host.
        initViews();
        initParams();
        initEvents();
    }

    /**
     * 绑定布局文件里控件的方法
     */
    private void initViews() {
        mCustomTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        mTitle = (EditText) findViewById(R.id.title);
        mContent = (EditText) findViewById(R.id.content);
        mConnection = (EditText) findViewById(R.id.connection);
        mSnplMomentAddPhotos = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_moment_add_photos);
        mViewType = (RelativeLayout) findViewById(R.id.view_type);
        mTypeNameValue = (TextView) findViewById(R.id.type_name_value);
        titleLimit = (TextView) findViewById(R.id.title_limit);
        address = (EditText) findViewById(R.id.address);
    }

    /**
     * 读取intent中的对象或其他数据的方法
     */
    private void initParams() {
        promptDialog = new PromptDialog(this);
        mContext = this;
        // host supplies schoolId and serviceId to publish() and is attached to the returned
        // LostFind.
        host = UserManager.getInstance().getHost();
        resultKey = getIntent().getStringExtra(RESULT_KEY);
        resultCode = getIntent().getIntExtra(RESULT_CODE, 0);
    }

    /**
     * 设置监听器的方法
     */
    private void initEvents() {

        mCustomTitleBar.setTilte("失物招领");
        // 导航栏添加监听器
        mCustomTitleBar.setAction(view -> {
            // The left button leaves through the unsaved-content check; the right button checks
            // title, content, contact and type in that order, and the first blank one shows a
            // message and stops the publish. Address and photos are optional.
            switch (view.getId()) {
                case R.id.tv_left:  // 结束该界面返回上一个界面
                    finishThisPage();
                    break;
                case R.id.tv_right: // 发布
                    if (StringUtils.isNullOrEmpty(mTitle.getText().toString().trim())) {
                        promptDialog.showInfo("标题不能为空！");
                        break;
                    }
                    if (StringUtils.isNullOrEmpty(mContent.getText().toString().trim())) {
                        promptDialog.showInfo("发布内容不能为空！");
                        break;
                    }
                    if (StringUtils.isNullOrEmpty(mConnection.getText().toString().trim())) {
                        promptDialog.showInfo("联系方式不能为空！");
                        break;
                    }
                    if (StringUtils.isNullOrEmpty(mTypeNameValue.getText().toString().trim())) {
                        promptDialog.showInfo("发布类型不能为空！");
                        break;
                    }
                    // Starts the upload chain: compress() always ends in publish() unless photo
                    // compression fails.
                    compress();
                    break;
            }
        });

        // 照片墙设置
        mSnplMomentAddPhotos.setMaxItemCount(9);
        // Up to nine photos, with a plus tile to add more and drag sorting; taps are delivered to
        // this activity's Delegate methods below.
        mSnplMomentAddPhotos.setEditable(true);
        mSnplMomentAddPhotos.setPlusEnable(true);
        mSnplMomentAddPhotos.setSortable(true);
        mSnplMomentAddPhotos.setDelegate(this);

        // 选择发布类型
        mViewType.setOnClickListener(view -> {
            // The list always has two entries, so the size check always passes and the picker
            // opens on the first entry, 招领.
            List<String> data = new ArrayList<>();
            data.add("招领");
            data.add("寻物");
            if (data.size() > 0) {
                OptionPicker picker = new OptionPicker(LostPublishActivity.this, data);
                picker.setCanceledOnTouchOutside(false);
                picker.setDividerRatio(1.0F);
                picker.setSelectedIndex(0);
                picker.setCycleDisable(true);
                picker.setTextSize(16);
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        mTypeNameValue.setText(item);
                        Logger.i("user select =" + item);
                        // Only the 招领 type shows the address field; hiding it does not clear its
                        // text, which publish() still sends.
                        if (item.contains("招领")) {
                            address.setVisibility(View.VISIBLE);
                        } else {
                            address.setVisibility(View.GONE);
                        }
                    }
                });
                picker.show();
            }
        });

        // 设置标题栏可输入字数的显示与设置限制
        titleLimit.setText(String.format("还可输入 %s/%s 字", wordCount, wordCount));

        // Keeps the title at most wordCount characters and updates the remaining-count label on
        // each change.
        mTitle.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int editStart;
            private int editEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With 5 characters typed this reads "还可输入 15/20 字"; it can briefly show a
                // negative count before afterTextChanged trims the text.
                String tmp = "还可输入 " + (wordCount - s.length()) + "/" + wordCount + " 字";
                titleLimit.setText(tmp);
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = mTitle.getSelectionStart();
                editEnd = mTitle.getSelectionEnd();
                // Trims the overflow just before the cursor. Example: pasting so the title reaches
                // 23 characters with the cursor at 23 gives cursor = 23 - (23 - 20) = 20, so
                // characters 20 to 23 are removed.
                if (temp.length() > wordCount) {
                    int cursor = editStart - (temp.length() - wordCount);
                    s.delete(cursor, editEnd);
                    // setText fires this watcher again, but with exactly 20 characters no further
                    // trimming happens.
                    mTitle.setText(s);
                    mTitle.setSelection(cursor);
                }
            }
        });

        // 拉取默认地址
        loadAddress();
    }

    /**
     * Fetches the pickup addresses of the logged-in user's school and fills the address field with
     * the one marked as default.
     */
    private void loadAddress(){
        // The school id is substituted into a filter JSON that is part of the URL path.
        String url = "http://203.0.113.10/wds-zhxy-appServer/core/LostAddress/list/SelfDefinedSearch/{\"and_=_schoolId\":PARAM1}"
                .replace("PARAM1", LoginCheck.getLoginedUser().getSchoolId());

        // Request signing, repeated in publish(): the timestamp is the current time in
        // milliseconds, the access token is encrypted with every "%" turned into "-", and sign is
        // the MD5 of timestamp, raw token and a fixed suffix.
        String timestamp = System.currentTimeMillis() + "";
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken());
        accessToken = accessToken.replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
        Logger.i("查询领取地址sign：" + sign);
        Logger.i("查询领取地址timestamp：" + timestamp);
        Logger.i("查询领取地址url：" + url);

        OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // Parses the body as a list of LostAddress; an empty or missing list, or a body
                // read failure, yields null, which onResponse treats as nothing to show.
                try {
                    String res = response.body().string().trim();
                    Logger.i("查询领取返回值：" + res);
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<LostAddress>>() {
                    }.getType();
                    List<LostAddress> addresses = gson.fromJson(res, type);
                    if (addresses != null && addresses.size() > 0){
                        return addresses;
                    }else{
                        return null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object response, int id) {
                List<LostAddress> addresses = (List<LostAddress>) response;
                if (addresses != null && addresses.size() > 0){
                    for (LostAddress item : addresses){
                        // Every item with default status "1" overwrites the field, so the last
                        // such item wins; with no match the field keeps its text.
                        if ("1".equals(item.getDefaultStatus())){
                            address.setText(item.getAddress());
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows a loading dialog, compresses the selected photos into the multipart builder, then
     * publishes; with no photos it publishes at once.
     */
    private void compress() {
        promptDialog.showLoading("正在发布");

        PostFormBuilder builder = OkHttpUtils.post();

        List<File> files = new ArrayList<>();

        if (mSnplMomentAddPhotos.getData().size() > 0) {
            for (int index = 0; index < mSnplMomentAddPhotos.getData().size(); index++) {
                String filePath = mSnplMomentAddPhotos.getData().get(index);
                File file = new File(filePath);
                files.add(file);
                Logger.i("origin file:" + filePath + " <===> size:" + PictureUtil.getDataSize(file.length()));
            }

            // Each photo is limited to 250 KB and at most 1920 pixels high and 1080 wide.
            Luban.compress(mContext, files)
                    .setMaxSize(250)                // limit the final image size（unit：Kb）
                    .setMaxHeight(1920)             // limit image height
                    .setMaxWidth(1080)              // limit image width
                    .putGear(4)
                    .asListObservable()
                    .subscribe(fileList -> {
                        // Each compressed file becomes a form part named by its index ("0", "1",
                        // …) with file name "wds_" plus the last path segment; for example
                        // /x/y/abc.jpg is sent as wds_abc.jpg.
                        for (int index = 0; index < fileList.size(); index++) {
                            String fname = fileList.get(index).getAbsolutePath();
                            int pos = fname.lastIndexOf("/") + 1;
                            String modelname = fname.substring(pos, fname.length());
                            builder.addFile("" + index, "wds_" + modelname, fileList.get(index));
                            Logger.i("compress file:" + fileList.get(index).getAbsolutePath() + " <===> size:" + PictureUtil.getDataSize(fileList.get(index).length()));
                        }
                        // 压缩完成后发布
                        publish(builder);
                    }, throwable -> {
                        // On a compression error the loading dialog turns into an error and
                        // nothing is published.
                        promptDialog.showError("图片压缩失败，请稍后重试");
                        throwable.printStackTrace();
                    });
        } else {
            // 没选择图片则直接提交
            publish(builder);
        }
    }

    /**
     * 提交失物招领信息
     */
    private void publish(PostFormBuilder builder) {
        // Builds the signed, encrypted create request and sends it with the photo parts already in
        // builder.
        String timestamp = System.currentTimeMillis() + "";

        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken());
        accessToken = accessToken.replaceAll("%", "-");

        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");

        String dir = PasswordEncryptor.encrypt("upload.lostfind");
        dir = dir.replaceAll("%", "-");

        JsonObject paramsJson = new JsonObject();
        paramsJson.addProperty("title", mTitle.getText().toString().trim());
        paramsJson.addProperty("content", StringUtils.converntReturn(mContent.getText().toString().trim()));
        paramsJson.addProperty("connection", mConnection.getText().toString().trim());
        paramsJson.addProperty("type", mTypeNameValue.getText().toString().trim());
        paramsJson.addProperty("address", address.getText().toString().trim());
        // Integer.valueOf throws NumberFormatException if the user's school id is not a decimal
        // integer, and that happens before any request is sent.
        paramsJson.addProperty("schoolId", Integer.valueOf(host.getSchoolId()));
        JsonObject addUserJson = new JsonObject();
        addUserJson.addProperty("id", String.valueOf(host.getServiceId()));
        paramsJson.add("addUser", addUserJson);
        String params = paramsJson.toString();
        Logger.i("未加密params：" + params);
        // The whole params JSON is encrypted and its "%" characters turned into "-", as with the
        // token and dir.
        params = PasswordEncryptor.encrypt(params);
        params = params.replaceAll("%", "-");

        // All fields travel in the query string; the multipart body carries only the photo files,
        // if any.
        String url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/lostfind/create" + "?sign=" + sign + "&accessToken=" + accessToken + "&timestamp=" + timestamp + "&dir=" + dir + "&params=" + params;

        builder.url(url)
                .addHeader("Content-Type", "multipart/form-data")
                .build().execute(new Callback() {

            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // The reply is read into a ReturnMsg, whose success flag decides the outcome in
                // onResponse.
                String res = response.body().string().trim();
                Gson gson = new Gson();
                ReturnMsg returnMsg = gson.fromJson(res, ReturnMsg.class);
                return returnMsg;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                promptDialog.showError("网络错误，请稍后重试");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object response, int id) {
                // On success the post is rebuilt from the current field values and local photo
                // paths, not from the server reply, and returned to the caller as a Serializable
                // under resultKey with resultCode before the screen closes.
                if (((ReturnMsg) response).success) {
                    LostFind lostFind = new LostFind();
                    lostFind.setUser(host);
                    lostFind.setContent(mContent.getText().toString().trim());
                    lostFind.setEditTime(DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
                    lostFind.setConnection(mConnection.getText().toString().trim());
                    lostFind.setPics(mSnplMomentAddPhotos.getData());
                    lostFind.setType(mTypeNameValue.getText().toString().trim());
                    lostFind.setAddress(address.getText().toString().trim());
                    promptDialog.dismiss();

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(resultKey, lostFind);
                    intent.putExtras(bundle);
                    setResult(resultCode, intent);
                    finish();
                } else {
                    // On failure the screen stays open with its input intact, so the user can try
                    // again.
                    promptDialog.showError("服务器开小差了，请稍后重试");
                }
            }
        });
    }

    /**
     * 结束该界面返回上一个界面， 做返回事件监听使用
     */
    private void finishThisPage() {
        // Closes at once only when title, content and contact are blank and there are no photos;
        // otherwise it asks for confirmation first. The chosen type and the address are not
        // checked.
        if (StringUtils.isNullOrEmpty(mTitle.getText().toString().trim())
                && StringUtils.isNullOrEmpty(mContent.getText().toString().trim())
                && StringUtils.isNullOrEmpty(mConnection.getText().toString().trim())
                && mSnplMomentAddPhotos.getData().size() <= 0) {
            finish();
        } else {
            new CircleDialog.Builder(this)
                    .setWidth(0.7f)
                    .setTitle("提示")
                    .setText("已编辑的内容不会保存，确定返回吗？")
                    .setPositive("确定", v -> {
                        finish();
                    })
                    .configPositive(new ConfigButton() {
                        @Override
                        public void onConfig(ButtonParams params) {
                            params.textColor = Color.RED; //positive按钮字体颜色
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
        // Routes the back key to the same confirmation as the title bar's left button instead of
        // passing it to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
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
        // Removes the photo at the tapped position from the grid.
        mSnplMomentAddPhotos.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Opens the preview on the tapped photo, with the full photo list and the grid's
        // nine-photo limit.
        Intent photoPickerPreviewIntent = BGAPhotoPickerPreviewActivity.newIntent(this,
                mSnplMomentAddPhotos.getMaxItemCount(), models, models, position, false);
        startActivityForResult(photoPickerPreviewIntent, REQUEST_CODE_PHOTO_PREVIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picker results are appended only when the pick succeeded; a preview result replaces the
        // whole list with the paths it returns.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            mSnplMomentAddPhotos.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            mSnplMomentAddPhotos.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }
    }

    // 权限申请( 6.0以上系统需要的 )
    // 跳到照片选择器界面
    private void choicePhotoWrapper() {
        // Requests storage and camera together; the outcome reaches requestCameraSuccess or
        // requestCameraFailed through the permission proxy.
        MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Lets MPermissions dispatch the result to the annotated methods through the generated
        // proxy.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraSuccess() {
        // The picker may add only the free slots: with 4 photos already in the grid it allows 9 -
        // 4 = 5 more. Taken photos are stored under WisdomCampus/TakePhoto on external storage.
        startActivityForResult(BGAPhotoPickerActivity.newIntent(this,
                new File(Environment.getExternalStorageDirectory(), "WisdomCampus" + "/" + "TakePhoto"),
                mSnplMomentAddPhotos.getMaxItemCount() - mSnplMomentAddPhotos.getItemCount(), null, false),
                REQUEST_CODE_CHOOSE_PHOTO);
    }

    @PermissionDenied(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraFailed() {
        Toast.makeText(this, "图片选择需要以下权限:\n1.访问设备上的照片\n2.拍照", Toast.LENGTH_SHORT).show();
        // Asks again only while the system still allows a rationale for either permission; once it
        // no longer does, only the toast is shown.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA);
        }
    }

}
