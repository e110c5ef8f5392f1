/*
 * Screen for publishing a group activity: the user fills in title, content, date, time, fee and
 * address, picks one of the groups they have joined, and may attach one photo. Setup loads the
 * user's groups in the background, and pickers write the chosen date, time and group back into the
 * form. Submitting checks the required fields, compresses any photo, then posts a multipart form
 * whose query string carries a signed request and the encrypted JSON fields; a successful reply
 * closes the screen. Choosing a photo first goes through a storage and camera permission request,
 * which is repeated once after a denial.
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
import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.OptionPicker;
import cn.qqtheme.framework.picker.TimePicker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import java.util.Calendar;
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
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.PictureUtil;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Acts as the photo grid's delegate, so taps on its plus cell, delete badge and thumbnails arrive
 * in the three NinePhotoItem callbacks below.
 */
public class GroupActivityPublishActivity extends BaseActivity implements BGASortableNinePhotoLayout.Delegate {

    private Context mContext;
    
    /**
     * Request codes for startActivityForResult, matched against the incoming code in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;
    /**
     * Permission request code; it shares the value 1 with the choose-photo code but travels
     * through the permission callbacks, not onActivityResult, and must equal the code the
     * permission proxy checks.
     */
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;

    /**
     * Groups the user has joined, filled by loadGroups; the selector builds its options in this
     * list's order, so a picked index maps straight back into it.
     */
    private List<Group> groups = new ArrayList<>();
    private CustomTitlebar mCustomTitleBar;

    private EditText mEditTextTitle;
    private EditText mEditTextContent;
    private TextView mEditTextDate;
    private TextView mEditTextTime;
    private EditText mEditTextFee;
    private EditText mEditTextAddress;
    private RelativeLayout mGroupSelectView;
    private TextView mTextViewSelectorValue;
    
    private BGASortableNinePhotoLayout mSnplActivityAddPhotos;

    /*选择的圈子*/
    private Group group;
    
    private RelativeLayout mViewDate;
    private RelativeLayout mViewTime;
    /**
     * Logged-in user; its service id is sent as the activity's creator in publish.
     */
    private User host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_publish);
        // initViews must run first because initEvents attaches listeners to the views it finds,
        // and initParams must come before initEvents because loadGroups, started there, uses
        // mContext for its dialogs.
        initViews();
        initParams();
        initEvents();
    }

    private void initParams() {
        mContext = this;
        host = UserManager.getInstance().getHost();
    }

    private void initViews() {
        mCustomTitleBar = (CustomTitlebar)findViewById(R.id.custom_title_bar);
        mEditTextTitle = (EditText) findViewById(R.id.edit_text_title);
        mEditTextContent = (EditText) findViewById(R.id.edit_text_content);
        mViewDate = (RelativeLayout) findViewById(R.id.view_date);
        mEditTextDate = (TextView) findViewById(R.id.edit_text_date);
        mViewTime = (RelativeLayout)findViewById(R.id.view_time);
        mEditTextTime = (TextView) findViewById(R.id.edit_text_time);
        mEditTextFee = (EditText) findViewById(R.id.edit_text_fee);
        mEditTextAddress = (EditText) findViewById(R.id.edit_text_address);
        mGroupSelectView = (RelativeLayout) findViewById(R.id.group_select_view);
        mTextViewSelectorValue = (TextView) findViewById(R.id.text_view_selector_value);
        mSnplActivityAddPhotos = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_activity_add_photos);
    }

    private void initEvents() {
        mCustomTitleBar.setTilte("发布动态");
        mCustomTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // The title bar's left button cancels and the right button submits.
                switch (view.getId()){
                    case R.id.tv_left:
                        // Leaves at once only when every text field is blank after trimming and no
                        // photo is attached; any content at all leads to a confirmation dialog
                        // instead.
                        if (StringUtils.isNullOrEmpty(mEditTextTitle.getText().toString().trim()) &&
                                StringUtils.isNullOrEmpty(mEditTextContent.getText().toString().trim()) &&
                                StringUtils.isNullOrEmpty(mEditTextTime.getText().toString().trim()) &&
                                StringUtils.isNullOrEmpty(mEditTextFee.getText().toString().trim()) &&
                                StringUtils.isNullOrEmpty(mEditTextAddress.getText().toString().trim()) &&
                                StringUtils.isNullOrEmpty(mEditTextDate.getText().toString().trim()) &&
                                mSnplActivityAddPhotos.getData().size() <= 0){
                            GroupActivityPublishActivity.this.finish();
                        }else {
                            // Confirming finishes the activity; the cancel button only closes the
                            // dialog and keeps the draft.
                            final MaterialDialog dialog = new MaterialDialog(mContext);
                            dialog.setTitle("提示")
                                    .setMessage("还有未编辑完成的内容，确定取消吗？")
                                    .setCanceledOnTouchOutside(true)
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            GroupActivityPublishActivity.this.finish();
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
                        break;
                    case R.id.tv_right:
                        // Submission needs all six text fields non-blank and a group chosen; the
                        // photo is optional, since compress posts without files when the grid is
                        // empty.
                        if (!StringUtils.isNullOrEmpty(mEditTextTitle.getText().toString().trim()) &&
                                !StringUtils.isNullOrEmpty(mEditTextContent.getText().toString().trim()) &&
                                !StringUtils.isNullOrEmpty(mEditTextTime.getText().toString().trim()) &&
                                !StringUtils.isNullOrEmpty(mEditTextFee.getText().toString().trim()) &&
                                !StringUtils.isNullOrEmpty(mEditTextAddress.getText().toString().trim()) &&
                                !StringUtils.isNullOrEmpty(mEditTextDate.getText().toString().trim())  &&
                                group != null){
                            compress(); //压缩图片 - 发布动态
                        }else {
                            // One generic message covers every missing field as well as a missing
                            // group.
                            final MaterialDialog dialog = new MaterialDialog(mContext);
                            dialog.setTitle("提示")
                                    .setMessage("必填字段为空！")
                                    .setCanceledOnTouchOutside(true)
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                        break;
                }
            }
        });
        // 九宫图控件初始化 - 设置代理和事件

        mSnplActivityAddPhotos.setMaxItemCount(1);
        // With the maximum set to one item, the grid holds at most one photo, which also caps how
        // many the picker in requestCameraSuccess may return.
        mSnplActivityAddPhotos.setEditable(true);
        mSnplActivityAddPhotos.setPlusEnable(true);
        mSnplActivityAddPhotos.setSortable(true);
        mSnplActivityAddPhotos.setDelegate(this);

        /*初始化圈子选择器*/
        loadGroups();
        // Options are rebuilt from groups on every tap, so groups that arrive after loadGroups
        // completes are picked up without extra wiring.
        mGroupSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> options = new ArrayList<>();

                for (Group group : groups) {
                    options.add(group.getName());
                }
                // An empty list means loadGroups has not filled groups, either because the reply
                // is still pending or because the request failed, so a network-error toast is
                // shown instead of an empty picker.
                if (options.size() > 0) {
                    // Opens on the first group, scrolling stops at the ends instead of wrapping,
                    // and outside taps do not close it.
                    OptionPicker picker = new OptionPicker(GroupActivityPublishActivity.this, options);
                    picker.setCanceledOnTouchOutside(false);
                    picker.setDividerRatio(1.0F);
                    picker.setSelectedIndex(0);
                    picker.setCycleDisable(true);
                    picker.setTextSize(16);
                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            mTextViewSelectorValue.setText(item);
                            // The index is valid in groups because options were built from it in
                            // the same order.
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

        /*日期时间 选择器初始化*/
        //日期选择
        mViewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declared final so the wheel listener below can read the picker's current
                // selection.
                final DatePicker picker = new DatePicker(GroupActivityPublishActivity.this);
                picker.setCanceledOnTouchOutside(true);
                picker.setUseWeight(true);
                picker.setTopPadding(20);
                // Selectable dates run from 2017-5-1 to 2117-5-1, and the picker opens on today's
                // date.
                picker.setRangeStart(2017, 5, 1);
                picker.setRangeEnd(2117, 5, 1);
                picker.setSelectedItem(DateUtils.getYear(new Date()), DateUtils.getMonth(new Date()), DateUtils.getDay(new Date()));
                picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        Logger.i(year+"-"+month+"-"+day);
                        // The picked parts are joined with hyphens, e.g. year "2018", month "06",
                        // day "01" gives "2018-06-01"; publish later reads this text back from the
                        // view.
                        selectedDate =year+"-"+month+"-"+day;
                        mEditTextDate.setText(selectedDate);
                    }
                });
                // While the wheels turn, the title shows the date that would be picked, combining
                // the wheel that moved with the current selection of the other two.
                picker.setOnWheelListener(new DatePicker.OnWheelListener() {
                    @Override
                    public void onYearWheeled(int index, String year) {
                        picker.setTitleText(year + "-" + picker.getSelectedMonth() + "-" + picker.getSelectedDay());
                    }

                    @Override
                    public void onMonthWheeled(int index, String month) {
                        picker.setTitleText(picker.getSelectedYear() + "-" + month + "-" + picker.getSelectedDay());
                    }

                    @Override
                    public void onDayWheeled(int index, String day) {
                        picker.setTitleText(picker.getSelectedYear() + "-" + picker.getSelectedMonth() + "-" + day);
                    }
                });
                picker.show();
            }
        });

        //时间选择
        mViewTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //时分选择（24小时制）
                TimePicker picker = new TimePicker(GroupActivityPublishActivity.this, 3);
                picker.setRangeStart(0, 00);//00:00
                picker.setRangeEnd(23, 59);//23 :59
                picker.setSelectedItem(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE));//此方法将定位到当前时分
                picker.setTopLineVisible(false);
                picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
                    @Override
                    public void onTimePicked(String hour, String minute) {
                        Logger.i(hour+":"+minute);
                        // Joined as hour:minute, e.g. "09" and "30" give "09:30"; validation and
                        // publish read the text view.
                        selectedTime = hour+":"+minute;
                        mEditTextTime.setText(selectedTime);
                    }
                });
                picker.show();
            }
        });
    }
    private String selectedDate;
    private String selectedTime;

    /**
     * Shows a loading dialog that outside taps cannot close, gathers the grid's photo paths as
     * files, compresses them and adds the results to a multipart builder, then hands builder and
     * dialog to publish, which dismisses the dialog when the request ends.
     */
    private void compress() {
        final MaterialDialog dialog = new MaterialDialog(mContext)
                .setContentView(R.layout.loading_layout)
                .setCanceledOnTouchOutside(false);

        dialog.show();

        // One builder is created here and used in both branches, so publish receives file parts
        // only when compression succeeded.
        final PostFormBuilder request = OkHttpUtils.post();

        List<File> files = new ArrayList<>();

        if (mSnplActivityAddPhotos.getData().size() > 0) {
            for (int i = 0; i < mSnplActivityAddPhotos.getData().size(); i++) {
                String tmpPath = mSnplActivityAddPhotos.getData().get(i);
                File file = new File(tmpPath);
                files.add(file);
                Logger.i("origin file:" + tmpPath + " <===> size:" + PictureUtil.getDataSize(file.length()));
            }

            // The files are compressed as a batch; the results arrive together as one list in the
            // first consumer, or the error goes to the second.
            Luban.compress(mContext, files)
                    .setMaxSize(250)                 //图片最大大小为250Kb
                    .setMaxHeight(1920).setMaxWidth(1080)//图片大小为 1080*1920
                    .putGear(4)             //gear到达指定大小后，不继续压缩
                    .asListObservable()
                    .subscribe(new Consumer<List<File>>() {
                        @Override
                        public void accept(List<File> files) throws Exception {
                            for (int i = 0; i < files.size(); i++) {
                                String tempFilePath = files.get(i).getAbsolutePath();
                                // The name is the text after the last slash, e.g.
                                // "/sdcard/pics/a.jpg" gives "a.jpg", sent as "wds_a.jpg"; form
                                // keys are the list index, so the single allowed photo goes under
                                // key "0".
                                String fileName = tempFilePath.substring(tempFilePath.lastIndexOf("/") + 1, tempFilePath.length());
                                request.addFile("" + i, "wds_" + fileName, files.get(i));
                                Logger.i("compress file:" + tempFilePath + " <===> size:" +
                                        PictureUtil.getDataSize(files.get(i).length()));
                            }
                            publish(request, dialog);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            // On failure the loading dialog is closed here and nothing is posted.
                            dialog.dismiss();
                            Toast.makeText(mContext, "图片压缩失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            // Without photos the request is sent with no file parts.
            publish(request, dialog);
        }
    }

    /**
     * Builds a signed URL with encrypted parameters for the create call and posts the multipart
     * request; the reply is parsed into Result, and only a reply with success true closes the
     * screen.
     */
    private void publish(PostFormBuilder request, final MaterialDialog dialog) {

        // The sign hashes the timestamp and the raw access token with a fixed salt, while the
        // token in the URL is sent encrypted; both the sign and the timestamp parameter use this
        // one timeStamp value, so it is computed once.
        String timeStamp = "" + new Date().getTime();
        // Every percent sign in the encrypted output becomes a hyphen before the value goes into
        // the query string; dirName and params get the same treatment.
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String secretCode = Md5Code.createMd5Code(timeStamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");

       String dirName = PasswordEncryptor.encrypt("upload.circle").replaceAll("%", "-");

        if (group == null){
            Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
            return;
        }
        Gson gson = new Gson();
        // User-typed fields go through gson.toJson, which quotes and escapes them so quotes or
        // backslashes in the text keep the JSON valid; startTime is joined raw from the date and
        // time views, e.g. "2018-06-01" and "09:30" give "2018-06-01 09:30".
        String params = "{\"circleId\":{\"id\":"+group.getId()+"}," +
                "\"title\":"+gson.toJson(mEditTextTitle.getText().toString().trim())+"," +
                "\"content\":"+gson.toJson(mEditTextContent.getText().toString().trim())+"," +
                "\"addUser\":{\"id\":\""+host.getServiceId()+"\"}," +
                "\"fee\":"+gson.toJson(mEditTextFee.getText().toString().trim())+"," +
                "\"address\":"+gson.toJson(mEditTextAddress.getText().toString().trim())+"," +
                "\"startTime\":\""+mEditTextDate.getText().toString().trim()+" "+mEditTextTime.getText().toString().trim()+"\"}";
        Logger.i("未加密params："+params);

        // All parameters, including the encrypted JSON form fields, travel in the query string;
        // the multipart body carries only the photo parts.
        String url = "http://203.0.113.1/wds-zhxy-appServer/zhxyapp/circle/CircleActivity/create" + "?sign=" + secretCode
                + "&accessToken=" + accessToken + "&timestamp=" + timeStamp + "&dir=" + dirName +"&params=" + PasswordEncryptor.encrypt(params).replaceAll("%", "-");;

        // The access token is masked before the URL is logged.
        Logger.i("发布圈子活动url："+url.replace(accessToken, "***"));
        request.url(url)
                .addHeader("Content-Type", "multipart/form-data")
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        // The body is read once, and Gson maps it onto Result's fields by name.
                        String string = null;
                        string = response.body().string().trim();
                        Result result = new Gson().fromJson(string,Result.class);
                        return result;
                    }
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Network failures close the loading dialog and keep the form for another
                        // try.
                        dialog.dismiss();
                        Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Object response, int i) {
                        // The object comes from parseNetworkResponse above, which always returns a
                        // Result, so the cast holds.
                        Result result = (Result) response;
                        if (result.success){
                            Toast.makeText(mContext, "发布成功！", Toast.LENGTH_SHORT).show();
                            finish();
                        }else {
                            // A reply with success false keeps the form so the user can submit
                            // again.
                            Toast.makeText(mContext, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * The Back key gets the same guard as the title bar's cancel button: with any field filled or
     * a photo attached, a confirmation dialog appears, and returning without calling super keeps
     * the default back handling from closing the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode ==KeyEvent.KEYCODE_BACK){
            if (!StringUtils.isNullOrEmpty(mEditTextTitle.getText().toString().trim()) ||
                    !StringUtils.isNullOrEmpty(mEditTextContent.getText().toString().trim()) ||
                    !StringUtils.isNullOrEmpty(mEditTextTime.getText().toString().trim()) ||
                    !StringUtils.isNullOrEmpty(mEditTextFee.getText().toString().trim()) ||
                    !StringUtils.isNullOrEmpty(mEditTextAddress.getText().toString().trim()) ||
                    !StringUtils.isNullOrEmpty(mEditTextDate.getText().toString().trim()) ||
                    mSnplActivityAddPhotos.getData().size() > 0){
                final MaterialDialog dialog = new MaterialDialog(mContext);
                dialog.setTitle("提示")
                        .setMessage("还有未编辑完成的内容，确定取消吗？")
                        .setCanceledOnTouchOutside(true)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GroupActivityPublishActivity.this.finish();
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
        // Other keys, and Back on an empty form, get default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        // Photo picking always starts with a permission request; the picker itself opens from
        // requestCameraSuccess.
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Removes the tapped photo from the grid directly, with no confirmation.
        mSnplActivityAddPhotos.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Opens a preview of all grid photos, positioned on the tapped one, with all of them
        // preselected; its result replaces the grid's data in onActivityResult.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this, mSnplActivityAddPhotos.getMaxItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are appended to the grid only on RESULT_OK; a preview result replaces the
        // whole list with the photos still selected there, which is how deselecting in preview
        // removes them.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            ArrayList<String> selectedPhotos = BGAPhotoPickerActivity.getSelectedImages(data);
            mSnplActivityAddPhotos.addMoreData(selectedPhotos);
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            mSnplActivityAddPhotos.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }
    }

    /**
     * Limits the automatic re-request after a denial to one per tap on the plus cell.
     */
    private boolean mPhotoPermissionRetried;

    private void choicePhotoWrapper() {
        // Reset on each new attempt so every tap gets its own retry.
        mPhotoPermissionRetried = false;
        MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passing the result to MPermissions first lets it call the @PermissionGrant or
        // @PermissionDenied method for this request code.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraSuccess() {
        // The picker may select as many photos as free slots remain, e.g. 1 - 0 = 1 on an empty
        // grid; photos taken with the camera go under WisdomCampus/TakePhoto on external storage.
        startActivityForResult(BGAPhotoPickerActivity.newIntent(this, new File((Environment.getExternalStorageDirectory()),"WisdomCampus/TakePhoto"), mSnplActivityAddPhotos.getMaxItemCount() - mSnplActivityAddPhotos.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO);
    }

    @PermissionDenied(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraFailed() {
        Toast.makeText(this, "图片选择需要以下权限:\n1.访问设备上的照片\n2.拍照", Toast.LENGTH_SHORT).show();
        // Trace: the first denial shows the toast and asks again with the flag set; a second
        // denial shows the toast only.
        if (!mPhotoPermissionRetried) {
            mPhotoPermissionRetried = true;
            MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        }
    }

    /**
     * 加载已加入的圈子数据
     */
    private void loadGroups() {

        // The filter is appended to the path as a JSON object that matches userId to the host's
        // service id, e.g. id 42 gives /{"and_=_userId":"42"}.
        String url = "http://203.0.113.1/wds-zhxy-appServer/core/CircleUser/list/SelfDefinedSearch";
        String condition = "/{\"and_=_userId\":\"PARAM1\"}".replace("PARAM1", UserManager.getInstance().getHost().getServiceId());
        url += condition;
        String timeStamp = "" + new Date().getTime();
        String accessToken = SessionManager.getInstance().getAccessToken();
        // As in publish, the sign is an MD5 of timestamp, raw token and salt, but here sign,
        // encrypted token and timestamp are added as query parameters through the builder.
        String secretCode = Md5Code.createMd5Code(timeStamp + accessToken + "YOUR_SIGN_SALT");

        // Without a token no request is made; the dialog offers to open LoginActivity, and groups
        // stays empty, so the selector keeps showing its toast.
        if (accessToken == null){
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
        // The token is encrypted and its percent signs are turned into hyphens, as in publish.
        String encryAccessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");

        Logger.i("我的圈子 url："+url);
        //发起请求
        OkHttpUtils.get().url(url)
                .addParams("sign", secretCode)
                .addParams("accessToken", encryAccessToken)
                .addParams("timestamp", timeStamp)
                .build()
                .execute(new Callback<List<Group>>() {
                    @Override
                    public List<Group> parseNetworkResponse(okhttp3.Response response, int i) throws Exception {
                        // The body is read as a JSON array of CircleUser records, and each
                        // record's circle is turned into a Group through ConverntUtils, keeping
                        // the server's order.
                        List<Group> groups = new ArrayList<>();
                        try {
                            String string = response.body().string().trim();
                            Logger.i("我的圈子返回值：" + string);
                            String result = string;
                            List<CircleUser> list = new Gson().fromJson(result, new TypeToken<ArrayList<CircleUser>>() {
                            }.getType());
                            for (CircleUser user : list) {
                                Group group = ConverntUtils.converntGroup(user.getCircleId());
                                groups.add(group);
                            }
                            return groups;

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Rethrown after logging, so a bad body ends the parse step instead of
                            // yielding an empty list.
                            throw e;
                        }
                    }

                    // Errors are ignored here, so groups keeps its contents and the selector
                    // reports a network error when tapped.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(List<Group> response, int id) {
                        Logger.i(""+(response == null ? 0 : response.size()));
                        // A non-empty result replaces groups wholesale; a null or empty one means
                        // the user belongs to no group, and confirming the dialog closes the
                        // screen because submission requires a group.
                        if (response != null && response.size() > 0){
                            groups.clear();
                            groups.addAll(response);
                        }else {
                            final MaterialDialog dialog = new MaterialDialog(mContext);
                            dialog.setTitle("提示")
                                    .setMessage("先加入圈子才可以发布动态哟~~")
                                    .setCanceledOnTouchOutside(true)
                                    .setPositiveButton("知道了", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            GroupActivityPublishActivity.this.finish();
                                        }
                                    })
                                    .show();
                        }
                    }
                });
    }

    /**
     * Reply shape that Gson fills in publish; only success is read.
     */
    class Result{
        boolean success;
        String data;
    }
}
