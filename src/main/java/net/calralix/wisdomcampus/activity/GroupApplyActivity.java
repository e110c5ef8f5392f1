/*
 * Collects a group application: a name, a description, a type picked from locally stored
 * dictionary items, and one avatar image. It posts these as a multipart form upload. The title
 * bar's right action checks that all four are present and calls apply(), which builds the
 * encrypted, signed query string and attaches the image; a successful server Result closes the
 * screen. The left action and the back key follow one rule: leave at once when nothing was
 * entered, otherwise ask for confirmation in a dialog. Adding a photo first requests runtime
 * permissions, and MPermissions routes the grant or denial to the annotated methods; a grant
 * launches the picker, whose result fills the photo layout.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;
import cn.qqtheme.framework.picker.OptionPicker;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

public class GroupApplyActivity extends BaseActivity implements BGASortableNinePhotoLayout.Delegate{

    private EditText mEditTextName;
    private EditText mEditTextDesc;
    private TextView mEditTextType;
    private BGASortableNinePhotoLayout mSnplApplyAvatar;
    private RelativeLayout mTypeView;

    private CustomTitlebar mCustomTitleBar;
    private Context mContext;

    /**
     * Request codes for startActivityForResult; onActivityResult tells the picker result from the
     * preview result by these values.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;
    /**
     * Has the same value 1 as REQUEST_CODE_CHOOSE_PHOTO, but permission results and activity
     * results arrive through separate callbacks, so the two never collide. The permission proxy
     * matches on this value.
     */
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;

    /**
     * The logged-in user, read once in initParams; apply() sends its service id as applyUser.
     */
    private User host;

    /**
     * Replaced in initEvents by the stored type list. The picker's labels are built from this list
     * in the same order, so a picked index maps straight back to an element here.
     */
    private List<DictItem> types = new ArrayList<>();
    /**
     * Set only by the picker callback. The right-action check requires the type text to be
     * non-empty, and only the picker writes that text, so this is non-null by the time apply()
     * runs.
     */
    private DictItem selectType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_apply);

        // Views are looked up first because initEvents attaches listeners to them and initParams
        // supplies the mContext those listeners use.
        initViews();
        initParams();
        initEvents();
    }

    private void initParams() {
        mContext = this;
        host = UserManager.getInstance().getHost();
    }

    private void initViews() {
        mCustomTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        mEditTextName = (EditText) findViewById(R.id.edit_text_name);
        mEditTextDesc = (EditText) findViewById(R.id.edit_text_desc);
        mTypeView = ((RelativeLayout) findViewById(R.id.type_view));
        mEditTextType = ((TextView) findViewById(R.id.edit_text_type));
        mSnplApplyAvatar = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_apply_avatar);
    }

    private void initEvents() {
        mCustomTitleBar.setTilte("申请圈子");
        mCustomTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.tv_left:
                        // Closes without asking only when the name, description and type are all
                        // blank (after trimming) and no photo was added. If any one field has
                        // content, the confirmation dialog is shown instead.
                        if(StringUtils.isNullOrEmpty(mEditTextName.getText().toString().trim())
                                && StringUtils.isNullOrEmpty(mEditTextDesc.getText().toString().trim())
                                && StringUtils.isNullOrEmpty(mEditTextType.getText().toString().trim())
                                && !(mSnplApplyAvatar.getData().size() > 0)){
                            finish();
                        }else {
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
                        }
                        break;
                    case R.id.tv_right:
                        // This is the inverse of the cancel rule: a single blank field or a
                        // missing photo blocks the submission. Example: a name and a photo, but an
                        // empty description, shows the required-field dialog.
                        if(StringUtils.isNullOrEmpty(mEditTextName.getText().toString().trim())
                                || StringUtils.isNullOrEmpty(mEditTextDesc.getText().toString().trim())
                                || StringUtils.isNullOrEmpty(mEditTextType.getText().toString().trim())
                                || !(mSnplApplyAvatar.getData().size() > 0)){
                            final MaterialDialog dialog = new MaterialDialog(mContext);
                            dialog.setTitle("提示")
                                    .setMessage("必填字段为空！")
                                    .setCanceledOnTouchOutside(true)
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }else {
                            apply();
                        }
                        break;
                }
            }
        });

        // A limit of one makes this a single-avatar slot, so apply() uploads at most one file.
        mSnplApplyAvatar.setMaxItemCount(1);
        mSnplApplyAvatar.setEditable(true);
        mSnplApplyAvatar.setPlusEnable(true);
        mSnplApplyAvatar.setSortable(true);
        // Routes the layout's add, delete and tap callbacks to the three Delegate methods below.
        mSnplApplyAvatar.setDelegate(this);

        //加载圈子分类信息
        types = DictItemManager.getInstance().queryCircleType();

        // The labels are rebuilt from types on every click, so the picker always reflects the list
        // loaded above.
        mTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> context = new ArrayList<String>();
                for(DictItem item:types){
                    context.add(item.getDescription());
                }

                // An empty type list means there is nothing to pick from. The user gets the
                // network-error toast and no picker appears.
                if(context.size() > 0){
                    OptionPicker picker = new OptionPicker(GroupApplyActivity.this,context);
                    picker.setCanceledOnTouchOutside(false);
                    picker.setDividerRatio(1.0F);
                    picker.setSelectedIndex(0);
                    picker.setCycleDisable(true);
                    picker.setTextSize(16);
                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            mEditTextType.setText(item);
                            // The index maps back into types because the labels were added in list
                            // order. Example: index 2 selects the third DictItem, whose
                            // description is the text just shown.
                            selectType = types.get(index);
                            Logger.i("index="+index+", item="+item+", selectType="+selectType.getDescription());
                        }
                    });
                    picker.show();
                }else {
                    Toast.makeText(mContext,"网络错误，请稍后重试！",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void apply() {
        PostFormBuilder postFormBuilder = OkHttpUtils.post();

        // Each photo path becomes one form part named by its position. With the limit of one, the
        // only field is "0".
        int count = mSnplApplyAvatar.getData().size();
        for(int i = 0;i <count;i++) {
            String filePath = mSnplApplyAvatar.getData().get(i);
            File file = new File(filePath);
            // Keeps the text after the last slash. Example: /storage/emulated/0/DCIM/a.jpg gives
            // a.jpg, which is uploaded as wds_a.jpg.
            String tempName = filePath.substring(filePath.lastIndexOf("/") +1,filePath.length());
            Logger.i("filePath:"+filePath+" <===> tempName:"+tempName);
            postFormBuilder.addFile(i+"","wds_"+tempName,file);
        }

        Date date = new Date();
        // Milliseconds since the epoch, used both as a query value and inside the signature.
        String timestamp = "" + date.getTime();
        // The token is encrypted, and each '%' in the result is replaced by '-' before the value
        // is placed in the query string. The parameters and the directory below follow the same
        // pattern.
        String accessToken= PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%","-");
        // The signature is the MD5 of the timestamp, followed by the raw (unencrypted) access
        // token, followed by a fixed suffix. It therefore changes with each timestamp.
        String sign = Md5Code.createMd5Code(timestamp+SessionManager.getInstance().getAccessToken()+"SIGN_SALT_PLACEHOLDER");
        String dir = PasswordEncryptor.encrypt("upload.circle").replaceAll("%","-");
        Gson gson = new Gson();
        // user text is JSON-escaped so quotes or backslashes keep the params valid
        String params = "{\"name\":"+gson.toJson(mEditTextName.getText().toString().trim())+",\"description\":"+gson.toJson(mEditTextDesc.getText().toString().trim())+",\"applyUser\":\""+host.getServiceId()+"\",\"type\":{\"id\":"+selectType.getId()+"}}";
        Logger.i("未加密params："+params);

        // The JSON is encrypted only after the plain text has been logged, so the URL carries only
        // the encrypted form.
        params = PasswordEncryptor.encrypt(params).replaceAll("%","-");
        String baseUrl = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/circle/Circle/create?s"
                + "ign=" + sign + "&accessToken=" + accessToken + "&timestamp=" + timestamp+"&dir="+dir+"&params="+params;
        // Only the part before '?' is logged, so the sign, token and params do not appear in the
        // log.
        Logger.i("发布圈子活动url："+baseUrl.substring(0, baseUrl.indexOf('?')));

        postFormBuilder.url(baseUrl)
                .addHeader("Content-Type","multipart/form-data")
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // Runs off the main thread. It reads the whole body and parses it into
                        // Result, whose fields match the JSON keys success and data.
                        String ans = response.body().string().trim();
                        Result result = (new Gson()).fromJson(ans, Result.class);
                        return result;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(mContext,"网络错误，请稍后重试！",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Object result, int id) {
                        // Only a true success flag closes the screen. A false flag keeps the form
                        // filled in so the user can try again.
                        if(((Result)result).success){
                            Toast.makeText(mContext,"申请已发送，等待审核。",Toast.LENGTH_SHORT).show();
                            finish();
                        }else {
                            Toast.makeText(mContext,"服务器开小差了，请稍后重试！",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Applies the same leave-or-confirm rule as the title bar's left action when the back key is
     * pressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                if(StringUtils.isNullOrEmpty(mEditTextName.getText().toString().trim())
                        && StringUtils.isNullOrEmpty(mEditTextDesc.getText().toString().trim())
                        && StringUtils.isNullOrEmpty(mEditTextType.getText().toString().trim())
                        && !(mSnplApplyAvatar.getData().size() > 0)){
                    finish();
                }else {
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
                }
                // For the back key, super.onKeyDown is skipped. The screen closes only through the
                // finish() calls above, not through default back handling.
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        // Adding a photo always goes through the permission request first. The picker itself opens
        // only from requestCameraSuccess.
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        mSnplApplyAvatar.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // The current list is passed as both the full set and the selected set, opened at the
        // tapped position. The result comes back under REQUEST_CODE_PHOTO_PREVIEW.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this, mSnplApplyAvatar.getMaxItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are appended only when the user confirmed. The preview branch below
        // replaces the whole list with what the preview returns.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            ArrayList<String> photos = BGAPhotoPickerActivity.getSelectedImages(data);
            mSnplApplyAvatar.addMoreData(photos);
        }else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            ArrayList<String> photos = BGAPhotoPickerPreviewActivity.getSelectedImages(data);
            mSnplApplyAvatar.setData(photos);
        }
    }

    private void choicePhotoWrapper() {
        // Storage and camera permissions are requested together under one code, so the grant or
        // denial callback runs once for the pair.
        MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the result to MPermissions, which uses the generated proxy to call
        // requestCameraSuccess or requestCameraFailed for code 1.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraSuccess() {
        // Photos taken with the camera are saved under WisdomCampus/TakePhoto in external storage.
        // The picker may return the remaining slot count: with a limit of one and no photo yet, 1
        // - 0 = 1.
        startActivityForResult(BGAPhotoPickerActivity.newIntent(this, new File(Environment.getExternalStorageDirectory(),"WisdomCampus/TakePhoto"), mSnplApplyAvatar.getMaxItemCount() - mSnplApplyAvatar.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO);
    }

    @PermissionDenied(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraFailed() {
        Toast.makeText(this, "图片选择需要以下权限:\n1.访问设备上的照片\n2.拍照", Toast.LENGTH_SHORT).show();
        // Asks again only while the system would still show a rationale for either permission.
        // Once the user has chosen not to be asked again, only the toast appears.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        }
    }

    /**
     * The shape of the server reply parsed in parseNetworkResponse. Only success is read.
     */
    class Result{
        boolean success;
        String data;
    }
}
