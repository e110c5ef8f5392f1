/*
 * Shows the logged-in user's cached profile and lets the user edit the avatar, alias, sex,
 * birthday, hometown, address and signature. Users who are real-name verified also see their name,
 * masked ID, department, class and year. Each edit updates its row, then sends a signed GET whose
 * encrypted JSON params carry the user's service id and the new value. A success flag updates and
 * saves the cached user. An avatar goes through permission, picker, UCrop, Luban and a multipart
 * upload, and the page returns the uploaded path when it closes.
 */
package net.calralix.wisdomcampus.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.OptionPicker;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.yalantis.ucrop.UCrop;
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
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.SexEvent;
import net.calralix.wisdomcampus.model.event.UserEvent;
import net.calralix.wisdomcampus.utils.AddressPickTask;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.GlideRoundTransform;
import net.calralix.wisdomcampus.utils.PictureUtil;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * The generated permission proxy calls requestCameraSuccess or requestCameraFailed after
 * choicePhotoWrapper asks for storage and camera access.
 */
public class MyInfoActivity extends BaseActivity {
    /**
     * Set to this activity in initParams and used by Glide, toasts and intents, so it must be
     * assigned before initEvents runs.
     */
    private Context mContext;

    private CustomTitlebar customTitlebar;

    private RelativeLayout mRelativeLayoutPortrait;
    private ImageView mImageViewPortrait;

    private RelativeLayout mRelativeLayoutAlias;
    private TextView mTextViewAlias;

    private RelativeLayout mRelativeLayoutName;
    private TextView mTextViewName;

    private RelativeLayout mRelativeLayoutSchool;
    private TextView mTextViewSchool;

    private RelativeLayout mRelativeLayoutDepartment;
    private TextView mTextViewDepartment;

    private RelativeLayout mRelativeLayoutClasses;
    private TextView mTextViewClasses;

    private RelativeLayout mRelativeLayoutYear;
    private TextView mTextViewYear;

    private RelativeLayout mRelativeLayoutSex;
    private TextView mTextViewSex;

    private RelativeLayout mRelativeLayoutBirthday;
    private TextView mTextViewBirthday;

    private RelativeLayout mRelativeLayoutHometown;
    private TextView mTextViewHometown;

    private RelativeLayout mRelativeLayoutAddress;
    private TextView mTextViewAddress;

    private RelativeLayout mRelativeLayoutSignature;
    private TextView mTextViewSignature;

    private RelativeLayout mRelativeLayoutIdNo;
    private TextView mTextViewIdNo;

    /**
     * Intent extra key for the result code the caller wants back; initParams reads it and
     * finishThisPage reuses it when it returns an uploaded avatar.
     */
    public static final String AVATAR_CODE = MyInfoActivity.class.getSimpleName() + "_AVATAR_CODE";
    /**
     * Result extra key under which finishThisPage returns the local path of the first avatar
     * uploaded during this visit.
     */
    public static final String AVATAR_KEY = MyInfoActivity.class.getSimpleName() + "_AVATAR_KEY";
    /**
     * Result code taken from the launching intent, 0 when absent; for example, a caller that
     * passes 5 gets setResult(5, intent) once an avatar has been uploaded.
     */
    private int resultCodePre;
    /**
     * Loading and error dialog, used only by the avatar compression and upload steps.
     */
    private PromptDialog promptDialog;

    /**
     * Request/result pairs for MyInfoUpdateActivity: a branch in onActivityResult runs only when
     * both codes of one pair match, e.g. request 1001 with result 2001 for the alias.
     */
    private static final int UPDATE_ALIAS_REQUEST_CODE = 1001;
    private static final int UPDATE_ALIAS_RESULT_CODE = 2001;

    private static final int UPDATE_HOMETOWN_REQUEST_CODE = 1002;
    private static final int UPDATE_HOMETOWN_RESULT_CODE = 2002;

    private static final int UPDATE_ADDRESS_REQUEST_CODE = 1003;
    private static final int UPDATE_ADDRESS_RESULT_CODE = 2003;

    private static final int UPDATE_SIGNATURE_REQUEST_CODE = 1004;
    private static final int UPDATE_SIGNATURE_RESULT_CODE = 2004;

    /**
     * True only when a cached user exists and its real-name status equals 1; it decides which
     * identity rows are filled and which are hidden.
     */
    private boolean isVerified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);

        // Order matters: initEvents dereferences every view and reads host and mContext, so views
        // must be bound and params loaded first.
        initViews();
        initParams();
        initEvents();
    }

    /**
     * Cached user from UserManager, possibly null, in which case rows show empty text or the
     * tap-to-set label; the update callbacks change and persist this same object.
     */
    private User host;

    private void initParams() {
        mContext = this;

        host = UserManager.getInstance().getHost();

        resultCodePre = getIntent().getIntExtra(AVATAR_CODE, 0);

        promptDialog = new PromptDialog(this);
    }

    /**
     * Last birthday chosen in the date picker, joined with hyphens from the picker's strings; for
     * example, 1998, 05 and 07 become 1998-05-07.
     */
    private String selectedDate;

    /**
     * Fills every row from host and attaches the click handlers; each handler only opens a picker
     * or editor, and the server change happens in the matching updateXxxToServer call.
     */
    private void initEvents() {
        isVerified = host != null && host.getRealNameStatus() == 1;

        if (isVerified) {
            mTextViewName.setText(host == null ? "" : host.getName());
            // The ID number is masked by StringUtils.idCardHide before display.
            mTextViewIdNo.setText(host == null ? "" : StringUtils.idCardHide(host.getIdNo()));
            mTextViewSchool.setText(host == null ? "" : host.getSchoolName());
            mTextViewDepartment.setText(host == null ? "" : host.getDepartmentName());
            mTextViewClasses.setText(host == null ? "" : host.getClassName());
            mTextViewYear.setText(host == null ? "" : host.getSchoolYear());
        } else {
            mTextViewSchool.setText(host == null ? "" : host.getSchoolName());

            // Unverified users keep only the school row: the department, class and year rows are
            // removed from layout, and name and ID show the not-verified text.
            mRelativeLayoutDepartment.setVisibility(View.GONE);
            mRelativeLayoutClasses.setVisibility(View.GONE);
            mRelativeLayoutYear.setVisibility(View.GONE);

            mTextViewName.setText("暂未认证");
            mTextViewIdNo.setText("暂未认证");
        }

        // Without a host the loading mipmap is shown; otherwise the portrait value is loaded with
        // corners rounded by GlideRoundTransform with 8.
        Glide.with(mContext).load(host == null ? R.mipmap.loading : host.getPortrait()).transform(new GlideRoundTransform(mContext, 8)).into(mImageViewPortrait);
        mTextViewAlias.setText(host == null ? "点击设置" : host.getAlias());
        // Sex code 112 displays as 男 and any other code as 女, the reverse of the mapping in
        // updateSexToServer.
        mTextViewSex.setText(host == null ? "点击设置" : host.getSex() == 112 ? "男" : "女");
        mTextViewBirthday.setText(host == null ? "点击设置" : host.getBirthday());
        mTextViewHometown.setText(host == null ? "点击设置" : host.getHometown());
        mTextViewAddress.setText(host == null ? "点击设置" : host.getArea());
        mTextViewSignature.setText(host == null ? "点击设置" : host.getSignature());

        mRelativeLayoutPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the portrait starts the avatar chain with a permission request; the
                // picker opens only from the grant callback.
                choicePhotoWrapper();
            }
        });
        mRelativeLayoutAlias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyInfoUpdateActivity.class);
                // Item key 1 and the alias result code tell MyInfoUpdateActivity what to edit and
                // which code to return; the current text is passed as the starting value.
                intent.putExtra("UPDATE_ITEM_KEY", 1);
                intent.putExtra("UPDATE_ITEM_RESULT_CODE", UPDATE_ALIAS_RESULT_CODE);
                intent.putExtra("UPDATE_TEXT", mTextViewAlias.getText().toString().trim());
                startActivityForResult(intent, UPDATE_ALIAS_REQUEST_CODE);
            }
        });
        mRelativeLayoutSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fixed two-item list, so the picker always has options; index 0 (女) is
                // preselected whatever the user's current sex is.
                final List<String> sexList = new ArrayList<>();
                sexList.add("女");
                sexList.add("男");
                if (sexList.size() > 0) {
                    final OptionPicker picker = new OptionPicker(MyInfoActivity.this, sexList);
                    picker.setCanceledOnTouchOutside(false);
                    picker.setDividerRatio(1.0F);
                    picker.setSelectedIndex(0);
                    picker.setCycleDisable(true);
                    picker.setTextSize(16);
                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            // The row changes at once, before the server answers;
                            // updateSexToServer sends nothing if the choice equals the stored
                            // code.
                            mTextViewSex.setText(item);
                            Logger.i("index=" + index + ", item=" + item);
                            updateSexToServer(item);
                        }
                    });
                    picker.show();
                } else {
                    Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mRelativeLayoutBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DatePicker picker = new DatePicker(MyInfoActivity.this);
                picker.setCanceledOnTouchOutside(true);
                picker.setUseWeight(true);
                picker.setTopPadding(20);
                // The selectable range runs from 1900-01-01 to today, and today is also the
                // initial selection.
                picker.setRangeStart(1900, 1, 1);
                int year = DateUtils.getYear(new Date());
                int month = DateUtils.getMonth(new Date());
                int day = DateUtils.getDay(new Date());
                picker.setRangeEnd(year, month, day);
                picker.setSelectedItem(year, month, day);
                picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        Logger.i(year + "-" + month + "-" + day);
                        // The joined string is shown and then sent unchanged to
                        // updateBirthdayToServer.
                        selectedDate = year + "-" + month + "-" + day;
                        mTextViewBirthday.setText(selectedDate);
                        updateBirthdayToServer(selectedDate);
                    }
                });
                // Each wheel callback builds the title from the wheel just moved plus the other
                // two current selections, so the title previews the date before confirmation.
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
        mRelativeLayoutHometown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressPickTask task = new AddressPickTask(MyInfoActivity.this);
                // Hiding the county limits the picker to province and city, so the county argument
                // of onAddressPicked is not read.
                task.setHideCounty(true);
                task.setCallback(new AddressPickTask.Callback() {
                    @Override
                    public void onAddressInitFailed() {
                        Toast.makeText(mContext, "数据初始化失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAddressPicked(Province province, City city, County county) {
                        // Names are joined with no separator: province A and city B give AB, which
                        // is both shown and sent.
                        String address = province.getAreaName() + city.getAreaName();
                        mTextViewHometown.setText(address);
                        Logger.i("修改家乡：" + address);
                        updateHometownToServer(address);
                    }
                });
                // The same two names are passed to execute by both address rows.
                task.execute("甘肃", "兰州");
            }
        });
        mRelativeLayoutAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same picker setup as the hometown row, but the result goes to the address row
                // and to updateAddressToServer.
                AddressPickTask task = new AddressPickTask(MyInfoActivity.this);
                task.setHideCounty(true);
                task.setCallback(new AddressPickTask.Callback() {
                    @Override
                    public void onAddressInitFailed() {
                        // If the address data cannot be loaded, only a toast is shown and the row
                        // keeps its old text.
                        Toast.makeText(mContext, "数据初始化失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAddressPicked(Province province, City city, County county) {
                        String address = province.getAreaName() + city.getAreaName();
                        mTextViewAddress.setText(address);
                        Logger.i("修改现住地：" + address);
                        updateAddressToServer(address);
                    }
                });
                task.execute("甘肃", "兰州");
            }
        });
        mRelativeLayoutSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyInfoUpdateActivity.class);
                // Item key 2 with the signature result code; the reply is handled under
                // UPDATE_SIGNATURE_REQUEST_CODE in onActivityResult.
                intent.putExtra("UPDATE_ITEM_KEY", 2);
                intent.putExtra("UPDATE_ITEM_RESULT_CODE", UPDATE_SIGNATURE_RESULT_CODE);
                intent.putExtra("UPDATE_TEXT", mTextViewSignature.getText().toString().trim());
                startActivityForResult(intent, UPDATE_SIGNATURE_REQUEST_CODE);
            }
        });
    }

    /**
     * Binds every row container and value view by id; this must run before initEvents, which uses
     * all of them.
     */
    private void initViews() {
        initCustomTitlebar();

        mRelativeLayoutPortrait = (RelativeLayout) findViewById(R.id.relative_layout_portrait);
        mImageViewPortrait = (ImageView) findViewById(R.id.image_view_portrait);

        mRelativeLayoutAlias = (RelativeLayout) findViewById(R.id.relative_layout_alias);
        mTextViewAlias = (TextView) findViewById(R.id.text_view_alias);

        mRelativeLayoutName = (RelativeLayout) findViewById(R.id.relative_layout_name);
        mTextViewName = (TextView) findViewById(R.id.text_view_name);

        mRelativeLayoutSchool = (RelativeLayout) findViewById(R.id.relative_layout_school);
        mTextViewSchool = (TextView) findViewById(R.id.text_view_school);

        mRelativeLayoutSex = (RelativeLayout) findViewById(R.id.relative_layout_sex);
        mTextViewSex = (TextView) findViewById(R.id.text_view_sex);

        mRelativeLayoutAddress = (RelativeLayout) findViewById(R.id.relative_layout_address);
        mTextViewAddress = (TextView) findViewById(R.id.text_view_address);

        mRelativeLayoutSignature = (RelativeLayout) findViewById(R.id.relative_layout_signature);
        mTextViewSignature = (TextView) findViewById(R.id.text_view_signature);

        mRelativeLayoutBirthday = (RelativeLayout) findViewById(R.id.relative_layout_birthday);
        mTextViewBirthday = (TextView) findViewById(R.id.text_view_birthday);

        mRelativeLayoutHometown = (RelativeLayout) findViewById(R.id.relative_layout_hometown);
        mTextViewHometown = (TextView) findViewById(R.id.text_view_hometown);

        mRelativeLayoutIdNo = (RelativeLayout) findViewById(R.id.relative_layout_id_no);
        mTextViewIdNo = (TextView) findViewById(R.id.text_view_id_no);

        mRelativeLayoutDepartment = (RelativeLayout) findViewById(R.id.relative_layout_department);
        mTextViewDepartment = (TextView) findViewById(R.id.text_view_department);

        mRelativeLayoutClasses = (RelativeLayout) findViewById(R.id.relative_layout_classes);
        mTextViewClasses = (TextView) findViewById(R.id.text_view_classes);

        mRelativeLayoutYear = (RelativeLayout) findViewById(R.id.relative_layout_year);
        mTextViewYear = (TextView) findViewById(R.id.text_view_year);
    }

    private void initCustomTitlebar() {
        customTitlebar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        customTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // Only the left icon is handled; it closes through finishThisPage so that an
                // uploaded avatar is still returned to the caller.
                if (view.getId() == R.id.iv_left) {
                    finishThisPage();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // finishThisPage sets the result and calls finish() before the default back handling runs.
        finishThisPage();
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here by finishThisPage; returning false reports the event as not
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThisPage();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Set when a crop completes, before compression or upload; finishThisPage also needs a
     * non-empty avatars list, so a failed upload returns no result.
     */
    private boolean isUpdateAvatar = false;

    /**
     * Returns the first uploaded avatar path under AVATAR_KEY with the caller's result code;
     * otherwise it finishes without setting a result.
     */
    private void finishThisPage() {
        if (isUpdateAvatar && avatars != null && avatars.size() > 0) {
            Intent intent = new Intent();
            // get(0) is the earliest successful upload of this visit; later uploads are appended
            // after it.
            intent.putExtra(AVATAR_KEY, avatars.get(0));
            setResult(resultCodePre, intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //相册 拍摄 照片回调
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            // Only the first selected image is used.
            List<String> picList = BGAPhotoPickerActivity.getSelectedImages(data);
            Logger.i("修改的的头像" + picList.get(0));
            //结果uri
            Uri selectedUri = Uri.fromFile(new File(picList.get(0)));
            Logger.i("selectedUri:" + selectedUri);
            if (selectedUri != null) {
                // The crop result comes back to this method under UCrop.REQUEST_CROP.
                startCropActivity(selectedUri);
            } else {
                Toast.makeText(this, "选择图片出错！", Toast.LENGTH_SHORT).show();
            }
        }
        //裁切 回调
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // Marks the avatar as changed as soon as a crop succeeds; the cropped file's path
            // drives compression, upload and later display.
            isUpdateAvatar = true;
            final Uri resultUri = UCrop.getOutput(data);
            Logger.i("resultUri.getPath():" + resultUri.getPath());
            compress(resultUri.getPath());
        }

        //修改昵称 回调
        if (requestCode == UPDATE_ALIAS_REQUEST_CODE && resultCode == UPDATE_ALIAS_RESULT_CODE) {
            // MyInfoUpdateActivity returns the edited text under UPDATE_ITEM_RESULT_KEY; it is
            // shown and sent before the server confirms.
            String resultKey = data.getStringExtra("UPDATE_ITEM_RESULT_KEY");
            mTextViewAlias.setText(resultKey);
            Logger.i("修改昵称：" + resultKey);
            updateAliasToServer(resultKey);
        }
        //修改家乡 回调
        if (requestCode == UPDATE_HOMETOWN_REQUEST_CODE && resultCode == UPDATE_HOMETOWN_RESULT_CODE) {
            String resultKey = data.getStringExtra("UPDATE_ITEM_RESULT_KEY");
            mTextViewHometown.setText(resultKey);
            Logger.i("修改家乡：" + resultKey);
            updateHometownToServer(resultKey);

            // Here the cached user is updated and saved at once, and again by
            // updateHometownToServer if the server reports success.
            host.setHometown(resultKey);
            UserManager.getInstance().updateUserInfo(host);
        }
        //修改现住地 回调
        if (requestCode == UPDATE_ADDRESS_REQUEST_CODE && resultCode == UPDATE_ADDRESS_RESULT_CODE) {
            String resultKey = data.getStringExtra("UPDATE_ITEM_RESULT_KEY");
            mTextViewAddress.setText(resultKey);
            Logger.i("修改现住地：" + resultKey);
            updateAddressToServer(resultKey);

            host.setArea(resultKey);
            UserManager.getInstance().updateUserInfo(host);
        }
        //修改个性签名 回调
        if (requestCode == UPDATE_SIGNATURE_REQUEST_CODE && resultCode == UPDATE_SIGNATURE_RESULT_CODE) {
            // The signature is stored in the cache only by the success callback of
            // updateSignatureToServer.
            String resultKey = data.getStringExtra("UPDATE_ITEM_RESULT_KEY");
            mTextViewSignature.setText(resultKey);
            Logger.i("修改个性签名：" + resultKey);
            updateSignatureToServer(resultKey);
        }
    }

    /**
     * Shape of every server reply parsed by Gson; success stays false when the field is absent,
     * and the callbacks treat that as a server failure.
     */
    class Result {
        String data;
        boolean success;
    }

    //  修改个性签名 userService
    String baseUrlUserService = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/my/SchoolBaseUser/update/udf1";

    /**
     * Signed flow shared by the text updates: a millisecond timestamp, an MD5 sign over timestamp,
     * raw access token and a salt string, and the token and JSON params encrypted with
     * PasswordEncryptor.
     */
    private void updateSignatureToServer(final String resultKey) {
        String timestamp = "" + System.currentTimeMillis();
        // After encryption every % is replaced by -, so the encoded token and params carry no
        // percent signs in the query.
        String urlEncodeToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String signToken = SessionManager.getInstance().getAccessToken();
        String sign = Md5Code.createMd5Code(timestamp + signToken + "YOUR_SIGN_SALT");
        // Gson.toJson quotes and escapes the value, so a signature with quotes or backslashes
        // still gives valid JSON; the service id is inserted as is.
        String params = "{\"id\":\"" + host.getServiceId() + "\",\"udf1\":" + new Gson().toJson(resultKey) + "}";
        Logger.i("未加密params：" + params);
        String urlEncodeParams = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        Logger.i("修改个性签名url：" + baseUrlUserService);
        Logger.i("修改个性签名sign：" + sign);
        Logger.i("修改个性签名timestamp：" + timestamp);
        OkHttpUtils.get()
                .url(baseUrlUserService)
                .addParams("sign", sign)
                .addParams("accessToken", urlEncodeToken)
                .addParams("timestamp", timestamp)
                .addParams("params", urlEncodeParams)
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // The trimmed body is parsed into Result, and the object returned here is
                        // what onResponse receives.
                        String result = response.body().string().trim();
                        Logger.i("修改用户个性签名返回值:" + result);
                        Result item = new Gson().fromJson(result, Result.class);
                        return item;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a transport failure only a toast is shown; the row keeps the new text
                        // even though the cache was not updated.
                        Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // On success the cached user is changed and saved, then a UserEvent with
                        // code 3 is posted for subscribers; a false flag leaves the cache
                        // unchanged.
                        if (((Result) response).success) {
                            host.setSignature(resultKey);
                            UserManager.getInstance().updateUserInfo(host);
                            EventBus.getDefault().post(new UserEvent(host, 3));
                            Toast.makeText(mContext, "修改成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //  修改现住地userService
    String baseUrlUserServiceLivingPlace = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/my/SchoolBaseUser/update/livingPlace";

    /**
     * Same signed flow, sending livingPlace; success updates the cached area but posts no event.
     */
    private void updateAddressToServer(final String resultKey) {
        String timestamp = "" + System.currentTimeMillis();
        String urlEncodeToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String signToken = SessionManager.getInstance().getAccessToken();
        String sign = Md5Code.createMd5Code(timestamp + signToken + "YOUR_SIGN_SALT");
        String params = "{\"id\":\"" + host.getServiceId() + "\",\"livingPlace\":" + new Gson().toJson(resultKey) + "}";
        Logger.i("未加密params：" + params);
        String urlEncodeParams = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        Logger.i("修改现住地url：" + baseUrlUserServiceLivingPlace);
        Logger.i("修改现住地sign：" + sign);
        Logger.i("修改现住地timestamp：" + timestamp);
        OkHttpUtils.get()
                .url(baseUrlUserServiceLivingPlace)
                .addParams("sign", sign)
                .addParams("accessToken", urlEncodeToken)
                .addParams("timestamp", timestamp)
                .addParams("params", urlEncodeParams)
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string().trim();
                        Logger.i("修改用户现住地返回值:" + result);
                        Result item = new Gson().fromJson(result, Result.class);
                        return item;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        if (((Result) response).success) {
                            host.setArea(resultKey);
                            UserManager.getInstance().updateUserInfo(host);
                            Toast.makeText(mContext, "修改成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //  修改家乡 userService
    String baseUrlUserServiceHometown = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/my/SchoolBaseUser/update/homeTown";

    /**
     * Same flow with homeTown; it is called both from the address picker and from the hometown
     * branch of onActivityResult.
     */
    private void updateHometownToServer(final String resultKey) {
        String timestamp = "" + System.currentTimeMillis();
        String urlEncodeToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String signToken = SessionManager.getInstance().getAccessToken();
        String sign = Md5Code.createMd5Code(timestamp + signToken + "YOUR_SIGN_SALT");
        String params = "{\"id\":\"" + host.getServiceId() + "\",\"homeTown\":" + new Gson().toJson(resultKey) + "}";
        Logger.i("未加密params：" + params);
        String urlEncodeParams = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        Logger.i("修改家乡url：" + baseUrlUserServiceHometown);
        Logger.i("修改家乡sign：" + sign);
        Logger.i("修改家乡timestamp：" + timestamp);
        OkHttpUtils.get()
                .url(baseUrlUserServiceHometown)
                .addParams("sign", sign)
                .addParams("accessToken", urlEncodeToken)
                .addParams("timestamp", timestamp)
                .addParams("params", urlEncodeParams)
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string().trim();
                        Logger.i("修改用户家乡返回值:" + result);
                        Result item = new Gson().fromJson(result, Result.class);
                        return item;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        if (((Result) response).success) {
                            host.setHometown(resultKey);
                            UserManager.getInstance().updateUserInfo(host);
                            Toast.makeText(mContext, "修改成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //  修改生日 userService
    String baseUrlUserServiceBirthday = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/my/SchoolBaseUser/update/birthDate";

    /**
     * Same flow with birthDate; the picker's date string goes inside quotes directly rather than
     * through Gson.
     */
    private void updateBirthdayToServer(final String resultKey) {
        String timestamp = "" + System.currentTimeMillis();
        String urlEncodeToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String signToken = SessionManager.getInstance().getAccessToken();
        String sign = Md5Code.createMd5Code(timestamp + signToken + "YOUR_SIGN_SALT");
        String params = "{\"id\":\"" + host.getServiceId() + "\",\"birthDate\":\"" + resultKey + "\"}";
        Logger.i("未加密params：" + params);
        String urlEncodeParams = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        Logger.i("修改生日url：" + baseUrlUserServiceBirthday);
        Logger.i("修改生日sign：" + sign);
        Logger.i("修改生日timestamp：" + timestamp);
        OkHttpUtils.get()
                .url(baseUrlUserServiceBirthday)
                .addParams("sign", sign)
                .addParams("accessToken", urlEncodeToken)
                .addParams("timestamp", timestamp)
                .addParams("params", urlEncodeParams)
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string().trim();
                        Logger.i("修改用户生日返回值:" + result);
                        Result item = new Gson().fromJson(result, Result.class);
                        return item;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // Success stores the same string that the row already shows.
                        if (((Result) response).success) {
                            host.setBirthday(resultKey);
                            UserManager.getInstance().updateUserInfo(host);
                            Toast.makeText(mContext, "修改成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //  修改性别 userService
    String baseUrlUserServiceSex = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/my/SchoolBaseUser/update/sex";

    /**
     * Code last chosen by updateSexToServer; the success callback reads this field when it stores
     * the new sex.
     */
    int sex = 113;

    private void updateSexToServer(String resultKey) {
        // Maps 男 to 112 and anything else to 113, e.g. 女 gives 113; the result is then compared
        // with the stored code.
        if ("男".equals(resultKey)) {
            sex = 112;
        } else {
            sex = 113;
        }
        // Picking the current sex sends no request and shows no toast.
        if (sex == host.getSex()) {
            return;
        }
        String timestamp = "" + System.currentTimeMillis();
        String urlEncodeToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String signToken = SessionManager.getInstance().getAccessToken();
        String sign = Md5Code.createMd5Code(timestamp + signToken + "YOUR_SIGN_SALT");
        // The code is sent as a quoted string, e.g. "sex":"112".
        String params = "{\"id\":\"" + host.getServiceId() + "\",\"sex\":\"" + sex + "\"}";
        Logger.i("未加密params：" + params);
        String urlEncodeParams = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        Logger.i("修改性别url：" + baseUrlUserServiceSex + "?sign=" + sign + "&timestamp=" + timestamp + "&params=" + urlEncodeParams);
        Logger.i("修改性别sign：" + sign);
        Logger.i("修改性别timestamp：" + timestamp);
        OkHttpUtils.get()
                .url(baseUrlUserServiceSex)
                .addParams("sign", sign)
                .addParams("accessToken", urlEncodeToken)
                .addParams("timestamp", timestamp)
                .addParams("params", urlEncodeParams)
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string().trim();
                        Logger.i("修改用户性别返回值:" + result);
                        Result item = new Gson().fromJson(result, Result.class);
                        return item;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        if (((Result) response).success) {
                            Toast.makeText(mContext, "修改成功！", Toast.LENGTH_SHORT).show();
                            // The cached sex is updated and saved, then a SexEvent carrying the
                            // new code is posted.
                            host.setSex(sex);
                            UserManager.getInstance().updateUserInfo(host);
                            EventBus.getDefault().post(new SexEvent(host.getSex()));
                        } else {
                            Toast.makeText(mContext, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //  修改昵称 userService
    String baseUrlUserServiceAlias = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/my/SchoolBaseUser/update/nameAlias";

    /**
     * Same signed flow with nameAlias; success posts a UserEvent with code 2, distinct from code 3
     * used for the signature.
     */
    private void updateAliasToServer(final String resultKey) {
        String timestamp = "" + System.currentTimeMillis();
        String urlEncodeToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String signToken = SessionManager.getInstance().getAccessToken();
        String sign = Md5Code.createMd5Code(timestamp + signToken + "YOUR_SIGN_SALT");
        String params = "{\"id\":\"" + host.getServiceId() + "\",\"nameAlias\":" + new Gson().toJson(resultKey) + "}";
        Logger.i("未加密params：" + params);
        String urlEncodeParams = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        Logger.i("修改昵称url：" + baseUrlUserServiceAlias);
        Logger.i("修改昵称sign：" + sign);
        Logger.i("修改昵称timestamp：" + timestamp);
        OkHttpUtils.get()
                .url(baseUrlUserServiceAlias)
                .addParams("sign", sign)
                .addParams("accessToken", urlEncodeToken)
                .addParams("timestamp", timestamp)
                .addParams("params", urlEncodeParams)
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string().trim();
                        Logger.i("修改用户昵称返回值:" + result);
                        Result item = new Gson().fromJson(result, Result.class);
                        return item;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        if (((Result) response).success) {
                            host.setAlias(resultKey);
                            UserManager.getInstance().updateUserInfo(host);
                            EventBus.getDefault().post(new UserEvent(host, 2));
                            Toast.makeText(mContext, "修改成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Shows the upload dialog, compresses the cropped file with Luban to at most 250 KB and
     * 500x500 in custom mode, then attaches the output to a multipart POST and calls publish.
     */
    private void compress(final String path) {
        promptDialog.showLoading("上传中");
        final PostFormBuilder request = OkHttpUtils.post();
        final File myfile = new File(path);
        Logger.i("origin file:" + path + " <===> size:" + PictureUtil.getDataSize(myfile.length()));
        Luban.compress(mContext, myfile)
                .setMaxSize(250)                // limit the final image size（unit：Kb）
                .setMaxHeight(500)
                .setMaxWidth(500)
                .putGear(Luban.CUSTOM_GEAR)     // use CUSTOM GEAR compression mode
                .asObservable()
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {
                        String curPath = file.getAbsolutePath();
                        // The file name is the part after the last slash, e.g. /cache/x.jpg gives
                        // x.jpg, which is sent in form field 0 as wds_x.jpg.
                        String fileName = curPath.substring(curPath.lastIndexOf("/") + 1, curPath.length());
                        request.addFile("0", "wds_" + fileName, file);
                        Logger.i("compress file:" + curPath + " <===> size:" + PictureUtil.getDataSize(file.length()));
                        // publish gets the cropped path, not the compressed file, so local display
                        // and the saved avatar use the cropped image.
                        publish(request, path);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A compression failure turns the loading dialog into an error, and no
                        // upload is attempted.
                        throwable.printStackTrace();
                        promptDialog.showError("图片处理失败，请稍后重试！");
                    }
                });
    }

    /**
     * Local paths of avatars whose upload succeeded, in order; only the first is returned by
     * finishThisPage.
     */
    private List<String> avatars = new ArrayList<>();

    String baseUrlUserServiceUploadImg = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/my/SchoolBaseUser/update/headImg";

    /**
     * Unlike the GET updates, the signed values go straight into the query string of the POST URL,
     * while the image travels in the form body built by compress.
     */
    private void publish(final PostFormBuilder request, final String srcPath) {
        String timestamp = "" + System.currentTimeMillis();
        String urlEncodeToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String signToken = SessionManager.getInstance().getAccessToken();
        String sign = Md5Code.createMd5Code(timestamp + signToken + "YOUR_SIGN_SALT");

        // The upload directory name is encrypted and dash-substituted in the same way as the token
        // and params.
        String dir = "upload.my";
        String urlEncodeDir = PasswordEncryptor.encrypt(dir).replaceAll("%", "-");

        // Only the user's service id is sent in params.
        String params = "{\"id\":\"" + host.getServiceId() + "\"}";
        Logger.i("未加密params：" + params);
        String urlEncodeParams = PasswordEncryptor.encrypt(params).replaceAll("%", "-");

        String url = baseUrlUserServiceUploadImg + "?sign=" + sign + "&accessToken=" + urlEncodeToken + "&timestamp=" + timestamp + "&dir=" + urlEncodeDir + "&params=" + urlEncodeParams;
        Logger.i("修改用户头像url：" + baseUrlUserServiceUploadImg);
        // Content-Type is set explicitly to multipart/form-data on the form request.
        request.url(url).addHeader("Content-Type", "multipart/form-data")
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string().trim();
                        Logger.i("修改用户头像返回值:" + result);
                        Result item = new Gson().fromJson(result, Result.class);
                        return item;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a transport failure the loading dialog turns into an error message.
                        promptDialog.showError("网络错误，请稍后重试！");
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // The loading dialog closes first; on a false flag it reopens as an error.
                        promptDialog.dismissImmediately();
                        if (((Result) response).success) {
                            File photo = new File(srcPath);
                            // The portrait is refreshed from the cropped file only if that file
                            // still exists, but the avatar path is saved and recorded either way.
                            if (photo.exists()) {
                                Glide.with(mContext).load(photo).transform(new GlideRoundTransform(mContext, 8)).into(mImageViewPortrait);
                            }
                            UserManager.getInstance().updateAvatar(srcPath);
                            avatars.add(srcPath);
                            Toast.makeText(mContext, "修改成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            promptDialog.showError("网络错误，请稍后重试！");
                        }
                    }
                });
    }

    /**
     * Request code for the photo picker; it shares the value 1 with the permission code, but the
     * two arrive through different callbacks.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;

    private void choicePhotoWrapper() {
        // MPermissions calls requestCameraSuccess or requestCameraFailed through the generated
        // proxy once the user answers.
        MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;

    @PermissionGrant(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraSuccess() {
        // The picker's take-photo directory is WisdomCampus/TakePhoto under the external storage
        // root.
        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/TakePhoto");
        startActivityForResult(BGAPhotoPickerActivity.newIntent(this, takePhotoDir, REQUEST_CODE_CHOOSE_PHOTO, null, false), REQUEST_CODE_CHOOSE_PHOTO);
    }

    @PermissionDenied(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraFailed() {
        Toast.makeText(this, "图片选择需要以下权限:\n1.访问设备上的照片\n2.拍照", Toast.LENGTH_SHORT).show();
        // Asks again while Android still allows a rationale for either permission; once the user
        // has chosen not to be asked again, only the toast remains.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        }
    }

    /**
     * Crops into the app cache directory with a bak_ prefix, e.g. .../IMG_1.jpg becomes
     * cacheDir/bak_IMG_1.jpg, so the picked file is left untouched.
     */
    private void startCropActivity(@NonNull Uri uri) {
        Logger.i("uri.getPath():" + uri.getPath());
        String originalPath = uri.getPath();
        String fileName = "bak_" + originalPath.substring(originalPath.lastIndexOf("/") + 1, originalPath.length());
        //结果uri
        Uri destImageUri = Uri.fromFile(new File(getCacheDir(), fileName));
        UCrop uCrop = UCrop.of(uri, destImageUri);
        UCrop.Options options = new UCrop.Options();
        //这里可以设置一系列UI参数
        options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
        options.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        options.setActiveWidgetColor(getResources().getColor(R.color.colorPrimary));

        uCrop.withOptions(options);
        // UCrop reports back to onActivityResult under UCrop.REQUEST_CROP.
        uCrop.start(this);
    }

}
