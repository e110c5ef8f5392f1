/*
 * Screen for publishing a help request with a reward: the user fills in name, description, reward,
 * address, type and expiry, and may attach at most one photo. The publish button validates each
 * field, shows a loading prompt and calls initWallet, which calls compress only when the wallet
 * list is non-empty. compress shrinks any photo and hands the multipart builder to publish, which
 * signs and sends the request. Description and address text come back from the text editor screen
 * through EventBus events, so the register in onCreate and the unregister in onDestroy must stay
 * paired. Photo picking first passes through the permission flow with request code 1.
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
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;
import cn.qqtheme.framework.picker.DateTimePicker;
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
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;
import me.shaohui.advancedluban.Luban;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.SkillAddTextEvent;
import net.calralix.wisdomcampus.model.wallet.Wallet;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.MathUtils;
import net.calralix.wisdomcampus.utils.PictureUtil;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 发布求助
 */

public class SkillHelpPublishActivity extends BaseActivity implements BGASortableNinePhotoLayout.Delegate {


    private CustomTitlebar customTitleBar;
    private EditText name;
    private RelativeLayout viewDescription;
    private TextView description;
    private RelativeLayout viewAddr;
    private EditText price;
    private TextView addr;
    private RelativeLayout viewType;
    private TextView type;
    private RelativeLayout viewExpired;
    private TextView expired;
    private BGASortableNinePhotoLayout mSnplMomentAddPhotos;
    private TextView publish;

    private PromptDialog promptDialog;
    private Context context;

    /**
     * Last text returned for the description and the address. Each is passed back to the editor
     * screen as its starting content, so reopening the editor shows the current text.
     */
    private String selectedDesc = "";
    private String selectedAddr = "";
    /**
     * Set only by the type picker, together with the type label. Once the non-empty label check in
     * the publish handler passes, publish can read its id without a null check.
     */
    private DictItem selectedServiceType;
    private String selectedExpired;
    /**
     * Filled when the activity is constructed, before onCreate. initViews drops its first entry,
     * and the picker's indices map straight onto what remains, so the list must not be reordered
     * between showing the picker and the pick callback.
     */
    List<DictItem> serviceTypes = DictItemManager.getInstance().querySkillHelpType();

    private User user;

    /**
     * 选择照片的请求码
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    /**
     * 预览照片的请求码
     */
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;
    /**
     * Shares the value 1 with the photo choose request code but is used only for permissions. The
     * permission proxy routes code 1 to requestCameraSuccess and requestCameraFailed, so the
     * annotations and the proxy must keep matching this value.
     */
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view exists, so events from the text editor screen can reach
        // onSkillAddTextEvent.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_skill_help_publish);

        // Views must be bound before initEvents, which attaches listeners to them.
        this.initViews();
        this.initEvents();
    }


    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        name = (EditText) findViewById(R.id.name);
        viewDescription = (RelativeLayout) findViewById(R.id.view_description);
        description = (TextView) findViewById(R.id.description);
        viewAddr = (RelativeLayout) findViewById(R.id.view_addr);
        price = (EditText) findViewById(R.id.price);
        addr = (TextView) findViewById(R.id.addr);
        viewType = (RelativeLayout) findViewById(R.id.view_type);
        type = (TextView) findViewById(R.id.type);
        viewExpired = (RelativeLayout) findViewById(R.id.view_expired);
        expired = (TextView) findViewById(R.id.expired);
        mSnplMomentAddPhotos = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_moment_add_photos);
        publish = (TextView) findViewById(R.id.publish);

        // Removes the first dictionary entry from the list the type picker offers. Every later
        // index into serviceTypes refers to the shortened list.
        serviceTypes.remove(0);
    }

    private void initEvents() {
        promptDialog = new PromptDialog(this);
        context = this;

        // Cached here for initWallet, which needs the user's service id to build the wallet query.
        user = LoginCheck.getLoginedUser();

        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finishThisPage();
                }
            }
        });

        // Only one photo can be attached. requestCameraSuccess asks the picker for the remaining
        // slots, computed as max minus current count.
        mSnplMomentAddPhotos.setMaxItemCount(1);
        mSnplMomentAddPhotos.setEditable(true);
        mSnplMomentAddPhotos.setPlusEnable(true);  //控制"加号"的是否显示
        mSnplMomentAddPhotos.setSortable(true);
        mSnplMomentAddPhotos.setDelegate(this);

        viewDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SkillServiceAddTextActivity.class);
                // Type 4 marks the description; onSkillAddTextEvent matches the same number when
                // the edited text comes back.
                intent.putExtra("SkillServiceAddTextActivity.TEXT_TYPE", 4);
                intent.putExtra("SkillServiceAddTextActivity.TEXT_CONTENT", selectedDesc);
                startActivity(intent);
            }
        });

        viewAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SkillServiceAddTextActivity.class);
                // Type 5 marks the address and is matched in onSkillAddTextEvent.
                intent.putExtra("SkillServiceAddTextActivity.TEXT_TYPE", 5);
                intent.putExtra("SkillServiceAddTextActivity.TEXT_CONTENT", selectedAddr);
                startActivity(intent);
            }
        });

        viewType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Labels are built in serviceTypes order, so the picked index selects the matching
                // DictItem.
                List<String> items = new ArrayList<>();
                for (DictItem serviceType : serviceTypes) {
                    items.add(serviceType.getDescription());
                }

                // An empty list, for example when the dictionary held only the entry removed in
                // initViews, shows an error instead of an empty picker.
                if (items.size() > 0) {
                    OptionPicker picker = new OptionPicker(SkillHelpPublishActivity.this, items);
                    picker.setCanceledOnTouchOutside(true);
                    picker.setDividerRatio(1.0f);
                    picker.setSelectedIndex(0);
                    picker.setCycleDisable(true);
                    picker.setTextSize(16);
                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            selectedServiceType = serviceTypes.get(index);
                            type.setText(item);
                        }
                    });
                    picker.show();
                } else {
                    promptDialog.showInfo("加载类型出错");
                }
            }
        });

        viewExpired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateTimePicker picker = new DateTimePicker(SkillHelpPublishActivity.this, 3);
                picker.setCanceledOnTouchOutside(true);
                picker.setUseWeight(true);
                picker.setTopPadding(20);
                // The earliest selectable date is today and the latest is the end of 2099.
                int year = DateUtils.getYear(new Date());
                int month = DateUtils.getMonth(new Date());
                int day = DateUtils.getDay(new Date());
                picker.setDateRangeEnd(2099, 12, 31);
                picker.setDateRangeStart(year, month, day);
                picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
                    @Override
                    public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                        // Builds a "year-month-day hour:minute:00" string from the picker's parts,
                        // always with zero seconds. The same text is shown on screen and later
                        // sent as expireDate.
                        selectedExpired = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":00";
                        expired.setText(selectedExpired);
                    }
                });
                picker.show();
            }
        });


        // Input in the reward field is limited by a shared filter from MathUtils.
        price.setFilters(new InputFilter[]{MathUtils.lengthFilter});

        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in screen order and stop at the first missing field, so only one
                // message shows at a time.
                if (TextUtils.isEmpty(name.getText().toString().trim())) {
                    promptDialog.showInfo("请添加名称");
                    return;
                }

                if (TextUtils.isEmpty(description.getText().toString().trim())) {
                    promptDialog.showInfo("请添加描述");
                    return;
                }

                String skuPrice = price.getText().toString().trim();
                if (StringUtils.isNullOrEmpty(skuPrice)) {
                    promptDialog.showInfo("请填写赏金");
                    return;
                }

                // compareTo ignores scale, so "0", "0.00" and negative amounts are all refused
                // here; only a positive amount goes on.
                if (new BigDecimal(skuPrice).compareTo(BigDecimal.ZERO) <= 0) {
                    promptDialog.showInfo("赏金不能为0");
                    return;
                }

                if (TextUtils.isEmpty(addr.getText().toString().trim())) {
                    promptDialog.showInfo("请添加地址");
                    return;
                }

                // Checking the type label also guarantees that selectedServiceType has been set,
                // since the picker writes both together.
                if (TextUtils.isEmpty(type.getText().toString().trim())) {
                    promptDialog.showInfo("请选择类型");
                    return;
                }

                if (TextUtils.isEmpty(expired.getText().toString().trim())) {
                    promptDialog.showInfo("请选择日期");
                    return;
                }

                // The loading prompt stays up through the wallet check, the compression and the
                // upload. Each path ends by dismissing it or replacing it with an error.
                promptDialog.showLoading("正在发布");
                // Publishing goes on only after the wallet check in initWallet finds at least one
                // wallet.
                initWallet();

            }
        });
    }

    /**
     * 在图片上传之前，先对图片进行压缩
     */
    private void compress() {
        // One multipart builder is created here and filled with files, if there are any, before
        // publish adds the URL and sends it.
        final PostFormBuilder request = OkHttpUtils.post();

        List<File> fileList = new ArrayList<>();
        // With no photo attached, the else branch sends the request at once without files.
        if (mSnplMomentAddPhotos.getData().size() > 0) {
            for (int i = 0; i < mSnplMomentAddPhotos.getData().size(); i++) {
                String url = mSnplMomentAddPhotos.getData().get(i);
                File originFile = new File(url);
                fileList.add(originFile);
                Logger.i("origin file:" + url + " <===> size:" + PictureUtil.getDataSize(originFile.length()));
            }

            // Compresses every chosen photo within these size and dimension limits and delivers
            // them as one list, so publish runs once, after every file is ready.
            Luban.compress(context, fileList)
                    .setMaxSize(250)
                    .setMaxHeight(1920)
                    .setMaxWidth(1080)
                    .putGear(4)
                    .asListObservable()
                    .subscribe(new Consumer<List<File>>() {
                        @Override
                        public void accept(List<File> files) throws Exception {
                            for (int i = 0; i < files.size(); i++) {
                                String compressedPath = files.get(i).getAbsolutePath();
                                // Keeps only the text after the last slash. For example,
                                // "/x/y/c.jpg" gives "c.jpg", which is sent as "wds_c.jpg" under
                                // part name "0" for the first file.
                                String name = compressedPath.substring(compressedPath.lastIndexOf("/") + 1, compressedPath.length());
                                request.addFile(i + "", "wds_" + name, files.get(i));
                                Logger.i("compress file:" + compressedPath + " <===> size:" + PictureUtil.getDataSize(files.get(i).length()));
                            }
                            publish(request);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // When compression fails, the help request is not sent; the user sees
                            // an error and can press publish again.
                            throwable.printStackTrace();
                            promptDialog.showError("图片处理失败，请稍后重试！");
                        }
                    });
        } else {
            this.publish(request);
        }
    }

    private void publish(PostFormBuilder request) {
        // Millisecond timestamp that goes into both the sign and the query, so both must come from
        // this one value.
        String timestamp = "" + new Date().getTime();
        // The access token is encrypted and every "%" is replaced by "-" before it goes into the
        // URL. dir and params below get the same treatment.
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        // The sign is an MD5 over the timestamp, the unencrypted access token and a fixed suffix,
        // joined in that order; changing the order changes the sign.
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        String dir = PasswordEncryptor.encrypt("upload.skuHelp").replaceAll("%", "-");
        String serviceId = LoginCheck.getLoginedUser().getServiceId();
        JsonObject storerCode = new JsonObject();
        storerCode.addProperty("id", serviceId);
        JsonObject body = new JsonObject();
        body.addProperty("name", name.getText().toString().trim());
        body.add("storerCode", storerCode);
        // selectedServiceType is non-null here because the publish handler refused an empty type
        // label.
        body.add("categoryFirst", new Gson().toJsonTree(selectedServiceType.getId()));
        body.addProperty("description", description.getText().toString().trim());
        body.addProperty("noticeItems", "");
        body.addProperty("address", addr.getText().toString().trim());
        // Parsed again from the field, which the publish handler has already checked holds a
        // positive number.
        body.addProperty("saleUnitPrice", new BigDecimal(price.getText().toString().trim()));
        body.addProperty("expireDate", expired.getText().toString().trim());
        body.addProperty("addUser", serviceId);
        String params = body.toString();
        Logger.i("未加密params：" + params);
        String encryptParams = PasswordEncryptor.encrypt(params).replaceAll("%", "-");

        // All form values travel in the query string as the encrypted params; the multipart body
        // carries only the photo files.
        final String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/sku/skuHelp/create" + "?sign=" + sign + "&accessToken=" + accessToken + "&timestamp=" + timestamp + "&dir=" + dir + "&params=" + encryptParams;
        // 日志中不输出 accessToken
        Logger.i("发布技能场求助url：" + url.replace(accessToken, "***"));

        request
                .url(url)
                .addHeader("Content-Type", "multipart/form-data")
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String json = response.body().string().trim();
                        // Reads the reply as a success flag plus a data string, using the Result
                        // type of the service publish screen.
                        SkillServicePublishActivity.Result result = new Gson().fromJson(json, SkillServicePublishActivity.Result.class);
                        return result;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        promptDialog.showError("网络错误，请稍后重试！");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        SkillServicePublishActivity.Result result = (SkillServicePublishActivity.Result) response;
                        boolean success = result.success;
                        // Only a true success flag closes the screen. A false flag keeps the
                        // entered data so the user can retry.
                        if (success) {
                            promptDialog.dismiss();
                            Logger.i(result.success + ":" + result.data);
                            Toast.makeText(context, "发布成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            promptDialog.showError("服务器开小差了，请稍后重试！");
                        }
                    }
                });
    }

    /**
     * 退出当前页面
     */
    private void finishThisPage() {
        // Hides the keyboard before either closing the page or showing the confirmation dialog.
        KeyBoardUtils.closeKeybord(name, context);

        // Closes at once only when every field is empty and no photo is attached. Only the name is
        // trimmed, so whitespace in any other field counts as content and brings up the dialog.
        if (TextUtils.isEmpty(name.getText().toString().trim()) && TextUtils.isEmpty(description.getText().toString())
                && TextUtils.isEmpty(price.getText().toString()) && TextUtils.isEmpty(addr.getText().toString())
                && TextUtils.isEmpty(type.getText().toString()) && TextUtils.isEmpty(expired.getText().toString())
                && mSnplMomentAddPhotos.getData().size() <= 0) {
            finish();
        } else {
            // Asks before discarding the edits. Only the red positive button finishes the
            // activity, and the dialog cannot be dismissed by touching outside it or by
            // cancelling.
            new CircleDialog.Builder(SkillHelpPublishActivity.this)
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is routed to finishThisPage, and super.onKeyDown is skipped for this key,
            // leaving finishThisPage to decide whether the page closes.
            case KeyEvent.KEYCODE_BACK: {
                finishThisPage();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Deleting a thumbnail removes that position from the layout's data.
        mSnplMomentAddPhotos.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Opens the preview with the current list as both the full and the selected images,
        // starting at the tapped position. Its result replaces the list in onActivityResult.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this,
                mSnplMomentAddPhotos.getMaxItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW);
    }

    private void choicePhotoWrapper() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

        // Storage and camera permissions are requested together. The outcome comes back through
        // onRequestPermissionsResult to the annotated methods.
        MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, perms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Forwards the result to MPermissions, which dispatches it to the methods annotated with
        // the matching request code.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraSuccess() {
        // Photos taken with the camera go to a WisdomCampus/TakePhoto folder on external storage.
        // The selection limit is the number of free slots, e.g. 1 - 0 = 1 when no photo is
        // attached yet.
        startActivityForResult(BGAPhotoPickerActivity.newIntent(this, new File(Environment.getExternalStorageDirectory(), "WisdomCampus/TakePhoto"), mSnplMomentAddPhotos.getMaxItemCount() - mSnplMomentAddPhotos.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO);
    }

    @PermissionDenied(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraFailed() {
        Toast.makeText(this, "图片选择需要以下权限:\n1.访问设备上的照片\n2.拍照", Toast.LENGTH_SHORT).show();
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};

        // Asks again only if the system would show a rationale for at least one of the two
        // permissions. When neither qualifies, only the toast appears.
        boolean canAskAgain = false;
        for (String perm : perms) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                canAskAgain = true;
            }
        }
        if (canAskAgain) {
            MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER,
                    perms);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A chosen photo is appended only on RESULT_OK. A preview result replaces the whole list
        // whatever the resultCode, so removals made in the preview carry over.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            mSnplMomentAddPhotos.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            mSnplMomentAddPhotos.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }
    }

    class Result {
        boolean success;
        String data;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSkillAddTextEvent(SkillAddTextEvent event) {
        // The type numbers match the extras sent by the description (4) and address (5) click
        // handlers; other types are ignored. This runs on the main thread because it updates
        // views.
        if (event.getType() == 4) {
            selectedDesc = event.getText();
            description.setText(selectedDesc);
        } else if (event.getType() == 5) {
            selectedAddr = event.getText();
            addr.setText(selectedAddr);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the destroyed screen receives no more text
        // events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 查询钱包
     */
    private void initWallet() {
        // The user's service id is substituted into a fixed search filter in the path. The sign,
        // encrypted token and timestamp follow as query parameters, built the same way as in
        // publish.
        final String url = "http://203.0.113.10/zhxyomsserver/core/Wallet/list/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}".replace("PARAM1", user.getServiceId());
        final String timestamp = "" + new Date().getTime();
        final String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        final String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        // The logged URL leaves out the access token.
        Logger.i("请求钱包URL：" + url + "?sign=" + sign + "&timestamp=" + timestamp);
        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String json = response.body().string();
                        Logger.i("请求钱包返回值" + json);
                        ArrayList<Wallet> result = new Gson().fromJson(json, new TypeToken<ArrayList<Wallet>>() {
                        }.getType());
                        return result;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        promptDialog.showError("网络错误，请稍后重试！");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ArrayList<Wallet> wallets = (ArrayList<Wallet>) response;
                        // A null or empty list means the user has no wallet. Publishing stops
                        // here, nothing is sent, and the user is offered the wallet password
                        // screen.
                        if (wallets != null && wallets.size() > 0) {
                            compress();
                        } else {
                            promptDialog.dismiss();
                            // The dialog has no negative button and cannot be cancelled, so its
                            // one button is the only action offered.
                            new CircleDialog.Builder(SkillHelpPublishActivity.this)
                                    .setWidth(0.7f)
                                    .setTitle("提示")
                                    .setText("要发布求助，需要先初始化钱包")
                                    .setPositive("初始化", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(new Intent(context, MyWalletPasswordActivity.class));
                                        }
                                    })
                                    .configPositive(new ConfigButton() {
                                        @Override
                                        public void onConfig(ButtonParams params) {
                                            params.textColor = 0xFF42ABFE;
                                        }
                                    })
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .show();
                        }
                    }
                });
    }
}
