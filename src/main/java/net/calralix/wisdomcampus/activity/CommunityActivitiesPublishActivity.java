/*
 * A screen for publishing a society activity. The user picks a society, type, date and time, fills
 * in text fields and adds one photo; the title bar's right action then checks the form, compresses
 * the photo and posts it as a multipart request. onCreate runs initViews, initParams and
 * initEvents. The right action calls compress, whose success callback calls publish, which builds
 * a signed URL holding the encrypted form and shows the server's returned code. Adding a photo
 * goes through a storage and camera permission request whose grant opens the picker, and leaving
 * with input present asks for confirmation.
 */
package net.calralix.wisdomcampus.activity;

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
import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.OptionPicker;
import cn.qqtheme.framework.picker.TimePicker;

import com.google.gson.Gson;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;
import me.shaohui.advancedluban.Luban;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.community.Community;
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
 * Implements the nine-photo delegate so that add, delete and item taps on the photo grid are
 * handled by this screen.
 */
public class CommunityActivitiesPublishActivity extends BaseActivity implements BGASortableNinePhotoLayout.Delegate {

    /**
     * Intent extra that may hold a preselected Community; when it is present the society row is
     * fixed and its picker is never wired.
     */
    public static final String KEY = "CommunityActivitiesPublishActivity_KEY";
    /**
     * Intent extra holding the communities offered by the society picker when nothing came in
     * under KEY.
     */
    public static final String COMMUNITYS = "CommunityActivitiesPublishActivity_COMMUNITYS";

    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;
    /**
     * Must equal the value in the PermissionGrant and PermissionDenied annotations below and the
     * proxy's check for 1.
     */
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;

    private Context mContext;
    private PromptDialog promptDialog;
    private BGASortableNinePhotoLayout snplActivityAddPhotos;
    private CustomTitlebar customTitleBar;
    private EditText editTextTitle, editTextContent, editTextFee, editTextAddress, editTextScore;
    private TextView editTextDate, editTextTime, editTextType, tvNameValue;
    private RelativeLayout viewType, viewName, viewDate, viewTime, viewScore;
    /**
     * Loaded during field initialization, before onCreate runs; the type picker indexes into this
     * list, so its order must match the labels built from it.
     */
    List<DictItem> activityTypes = DictItemManager.getInstance().queryCommunityActivityType();
    /**
     * Set only by the type picker; publish reads its id and relies on the type text being
     * non-empty, which happens only after a pick.
     */
    DictItem selectedType;
    private String selectedDate, selectedTime;
    /**
     * True when the picked type's label contains 第二课堂; it shows the score row and makes the score
     * required.
     */
    private boolean showScore = false;

    private User host;
    private Community community;
    /**
     * Replaced in initParams by the intent extra, which can be null if the caller sent none; only
     * the society picker reads it.
     */
    private List<Community> communities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_activities_publish);
        initViews();
        // initParams must run before initEvents, because initEvents reads community to decide
        // between showing its name and wiring the society picker.
        initParams();
        initEvents();
    }

    private void initParams() {
        this.mContext = this;
        // The host's service id is sent as addUser in publish.
        host = UserManager.getInstance().getHost();
        community = (Community) getIntent().getSerializableExtra(KEY);
        communities = (ArrayList<Community>) getIntent().getSerializableExtra(COMMUNITYS);
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        viewName = (RelativeLayout) findViewById(R.id.view_name);
        tvNameValue = (TextView) findViewById(R.id.tv_name_value);
        editTextTitle = (EditText) findViewById(R.id.edit_text_title);
        editTextContent = (EditText) findViewById(R.id.edit_text_content);
        viewDate = (RelativeLayout) findViewById(R.id.view_date);
        editTextDate = (TextView) findViewById(R.id.edit_text_date);
        viewTime = (RelativeLayout) findViewById(R.id.view_time);
        editTextTime = (TextView) findViewById(R.id.edit_text_time);
        editTextFee = (EditText) findViewById(R.id.edit_text_fee);
        editTextAddress = (EditText) findViewById(R.id.edit_text_address);
        snplActivityAddPhotos = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_activity_add_photos);
        viewType = (RelativeLayout) findViewById(R.id.view_type);
        editTextType = (TextView) findViewById(R.id.edit_text_type);
        viewScore = (RelativeLayout) findViewById(R.id.view_score);
        editTextScore = (EditText) findViewById(R.id.edit_text_score);
    }

    private void initEvents() {
        promptDialog = new PromptDialog(this);

        customTitleBar.setTilte("发布活动");
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.tv_left:
                        finishThisPage();
                        break;
                    case R.id.tv_right:
                        // The checks run in a fixed order and stop at the first failure, so each
                        // tap shows one message.
                        if (StringUtils.isNullOrEmpty(tvNameValue.getText().toString().trim())) {
                            promptDialog.showInfo("请选择社团");
                            return;
                        }
                        if (StringUtils.isNullOrEmpty(editTextTitle.getText().toString().trim())) {
                            promptDialog.showInfo("请填写活动标题");
                            return;
                        }
                        if (StringUtils.isNullOrEmpty(editTextType.getText().toString().trim())) {
                            promptDialog.showInfo("请选择活动类型");
                            return;
                        }
                        // The score is checked only for score-bearing types.
                        if (showScore && StringUtils.isNullOrEmpty(editTextScore.getText().toString().trim())) {
                            promptDialog.showInfo("请填写活动学分");
                            return;
                        }
                        try {
                            // The && short-circuits, so the parse runs only when showScore is set.
                            // For example, 5.5 passes, 6 is rejected as over the limit, and text
                            // such as abc throws NumberFormatException and is reported as missing.
                            if (showScore && Double.valueOf(editTextScore.getText().toString().trim()) >= 6d) {
                                promptDialog.showInfo("活动学分超标");
                                return;
                            }
                        } catch (NumberFormatException e) {
                            promptDialog.showInfo("请填写活动学分");
                            return;
                        }
                        if (StringUtils.isNullOrEmpty(editTextContent.getText().toString().trim())) {
                            promptDialog.showInfo("请填写活动内容");
                            return;
                        }
                        if (StringUtils.isNullOrEmpty(editTextTime.getText().toString().trim())) {
                            promptDialog.showInfo("请选择活动开始时间");
                            return;
                        }
                        if (StringUtils.isNullOrEmpty(editTextDate.getText().toString().trim())) {
                            promptDialog.showInfo("请选择活动日期");
                            return;
                        }
                        if (StringUtils.isNullOrEmpty(editTextFee.getText().toString().trim())) {
                            promptDialog.showInfo("请填写活动费用");
                            return;
                        }
                        if (StringUtils.isNullOrEmpty(editTextAddress.getText().toString().trim())) {
                            promptDialog.showInfo("请填写活动举办地点");
                            return;
                        }
                        // At least one photo is required, so compress always takes its compression
                        // branch when called from here.
                        if (snplActivityAddPhotos.getData().size() <= 0) {
                            promptDialog.showInfo("添加图片能更好的展示活动哟~~");
                            return;
                        }
                        // The loading prompt stays up until publish's callbacks dismiss it or
                        // replace it with an error.
                        promptDialog.showLoading("正在发布");
                        compress();
                        break;
                }
            }
        });

        // The grid holds at most one photo. The picker is later asked for max minus current items,
        // so with an empty grid it allows 1 - 0 = 1.
        snplActivityAddPhotos.setMaxItemCount(1);
        snplActivityAddPhotos.setEditable(true);
        snplActivityAddPhotos.setPlusEnable(true);
        snplActivityAddPhotos.setSortable(true);
        snplActivityAddPhotos.setDelegate(this);

        viewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DatePicker picker = new DatePicker(CommunityActivitiesPublishActivity.this);
                picker.setCanceledOnTouchOutside(true);
                picker.setUseWeight(true);
                picker.setTopPadding(20);
                picker.setRangeStart(2017, 5, 1);
                picker.setRangeEnd(2117, 5, 1);
                // The picker opens on today's year, month and day.
                picker.setSelectedItem(DateUtils.getYear(new Date()), DateUtils.getMonth(new Date()), DateUtils.getDay(new Date()));
                picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        Logger.i(year + "-" + month + "-" + day);
                        // Stored and shown as year-month-day with hyphens; publish reads the
                        // displayed text, not selectedDate.
                        selectedDate = year + "-" + month + "-" + day;
                        editTextDate.setText(selectedDate);
                    }
                });
                // Each wheel callback rebuilds the picker title from its own new value plus the
                // other two current selections, so the title follows the wheels live.
                picker.setOnWheelListener(new DatePicker.OnWheelListener() {
                    @Override
                    public void onYearWheeled(int index, String year) {
                        picker.setTitleText(year + "-" +
                                picker.getSelectedMonth() + "-" +
                                picker.getSelectedDay());
                    }

                    @Override
                    public void onMonthWheeled(int index, String month) {
                        picker.setTitleText(picker.getSelectedYear() + "-" +
                                month + "-" +
                                picker.getSelectedDay());
                    }

                    @Override
                    public void onDayWheeled(int index, String day) {
                        picker.setTitleText(picker.getSelectedYear() + "-" +
                                picker.getSelectedMonth() + "-" +
                                day);
                    }
                });
                picker.show();
            }
        });

        viewTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePicker picker = new TimePicker(CommunityActivitiesPublishActivity.this, 3);
                picker.setRangeStart(0, 0);
                picker.setRangeEnd(23, 59);
                // The picker opens on the current hour and minute within a full-day range.
                picker.setSelectedItem(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE));
                picker.setTopLineVisible(false);
                picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
                    @Override
                    public void onTimePicked(String hour, String minute) {
                        Logger.i(hour + ":" + minute);
                        // Stored as hour:minute; publish appends :00 seconds when it builds
                        // startTime.
                        selectedTime = hour + ":" + minute;
                        editTextTime.setText(selectedTime);
                    }
                });
                picker.show();
            }
        });
        viewType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> statusStrings = new ArrayList<>();
                // Labels are built in list order, so the picked index maps straight back into
                // activityTypes.
                for (DictItem type : activityTypes) {
                    statusStrings.add(type.getDescription());
                }
                OptionPicker picker = new OptionPicker(CommunityActivitiesPublishActivity.this, statusStrings);
                picker.setCanceledOnTouchOutside(false);
                picker.setDividerRatio(1.0f);
                picker.setSelectedIndex(0);
                picker.setCycleDisable(true);
                picker.setTextSize(16);
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        selectedType = activityTypes.get(index);
                        editTextType.setText(item);
                        // Any label containing 第二课堂 turns the score row on and any other type
                        // hides it; text already typed in the score field stays and is still sent
                        // by publish.
                        if (item.contains("第二课堂")) {
                            showScore = true;
                            viewScore.setVisibility(View.VISIBLE);
                        } else {
                            showScore = false;
                            viewScore.setVisibility(View.GONE);
                        }
                    }
                });
                picker.show();
            }
        });

        // With a preselected society the row only shows its name and gets no click listener;
        // otherwise tapping it opens a picker over communities.
        if (community != null) tvNameValue.setText(community.getName());
        else viewName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> nameStrings = new ArrayList<>();
                // The loop variable shadows the field; the field changes only in the pick callback
                // below.
                for (Community community : communities) {
                    nameStrings.add(community.getName());
                }
                OptionPicker picker = new OptionPicker(CommunityActivitiesPublishActivity.this, nameStrings);
                picker.setCanceledOnTouchOutside(false);
                picker.setDividerRatio(1.0f);
                picker.setSelectedIndex(0);
                picker.setCycleDisable(true);
                picker.setTextSize(16);
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        // Sets the community that publish reads for societyId; the index lines up
                        // with nameStrings because both follow the list order.
                        community = communities.get(index);
                        tvNameValue.setText(item);
                    }
                });
                picker.show();
            }
        });
    }

    private void compress() {
        // One form builder is created here, filled with files, and then handed to publish, which
        // adds the URL and sends it.
        final PostFormBuilder request = OkHttpUtils.post();
        List<File> filesToCompress = new ArrayList<>();
        if (snplActivityAddPhotos.getData().size() > 0) {  // 有没有要压缩的文件
            for (int i = 0; i < snplActivityAddPhotos.getData().size(); i++) {
                String originPath = snplActivityAddPhotos.getData().get(i);
                File originFile = new File(originPath);
                filesToCompress.add(originFile);
                Logger.i("origin file:" + originPath
                        + " <===> size:" + PictureUtil.getDataSize(originFile.length()));
            }
            // Luban compresses all picked files together, capping each at 250 KB and 1920 by 1080
            // pixels, and emits the results as one list.
            Luban.compress(mContext, filesToCompress)
                    .setMaxSize(250)                // limit the final image size（unit：Kb）
                    .setMaxHeight(1920)             // limit image height
                    .setMaxWidth(1080)              // limit image width
                    .putGear(4)
                    .asListObservable()
                    .subscribe(new Consumer<List<File>>() {
                        @Override
                        public void accept(@NonNull List<File> files) throws Exception {
                            // Each compressed file becomes a form part keyed by its index. For
                            // example, a result /x/abc.jpg at index 0 is sent as part 0 with the
                            // file name wds_abc.jpg.
                            for (int i = 0; i < files.size(); i++) {
                                String fileName = files.get(i).getAbsolutePath();
                                String fileNames = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());

                                request.addFile(i + "", "wds_" + fileNames, files.get(i));

                                Logger.i("compress file:" + fileName + " <===> size:"
                                        + PictureUtil.getDataSize(files.get(i).length()));
                            }
                            // publish runs only after every compressed file has been attached.
                            publish(request);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            // If compression fails nothing is sent, and the loading prompt turns
                            // into this error.
                            promptDialog.showError("图片处理失败，请稍后重试！");
                        }
                    });
        } else {
            // Reached only with an empty grid, which the title bar checks already rule out before
            // compress is called.
            publish(request);
        }
    }

    private void publish(final PostFormBuilder request) {
        // This one timestamp string goes both into the query and into the signature, so both must
        // use the same value.
        String timestamp = "" + System.currentTimeMillis();
        // Each encrypted query value, here and for dir and params, has every % replaced by -.
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        // The signature is the MD5 of the timestamp, the raw access token and a fixed suffix,
        // joined in that order.
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        String dir = PasswordEncryptor.encrypt("upload.society").replaceAll("%", "-");
        // The JSON is built by concatenation. The society id and type are unquoted and the other
        // values are quoted; title passes through replaceBlank and content through converntReturn.
        // startTime joins the date text, a space, the time text and :00, so a time of 09:30 ends
        // as 09:30:00. community and selectedType must be non-null, which the checks and pickers
        // ensure.
        String params = "{\"societyId\":{\"id\":" +
                community.getId() +
                "},\"title\":\"" +
                StringUtils.replaceBlank(editTextTitle.getText().toString().trim()) +
                "\",\"content\":\"" +
                StringUtils.converntReturn(editTextContent.getText().toString().trim()) +
                "\",\"addUser\":{\"id\":\"" +
                host.getServiceId() +
                "\"},\"fee\":\"" +
                editTextFee.getText().toString().trim() +
                "\",\"address\":\"" +
                editTextAddress.getText().toString().trim() +
                "\",\"type\":" +
                selectedType.getId() +
                ",\"score\":\"" +
                editTextScore.getText().toString().trim() +
                "\",\"startTime\":\"" +
                editTextDate.getText().toString().trim() +
                " " +
                editTextTime.getText().toString().trim() +
                ":00\"}";
        Logger.i("未加密params：" + params);
        // The encrypted form travels in the query string, while the photo goes in the multipart
        // body.
        String url = "http://203.0.113.10/wds-zhxy-appServer/" +
                "zhxyapp/society/SocietyActivity/create?sign=" +
                sign +
                "&accessToken=" +
                accessToken +
                "&timestamp=" +
                timestamp +
                "&dir=" +
                dir +
                "&params=" +
                PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        // the query carries the access token and signature, so only the path is logged
        Logger.i("发布社团活动url：" + url.substring(0, url.indexOf('?')));
        // The request carries the multipart builder's files plus an explicit multipart
        // Content-Type header.
        request.url(url)
                .addHeader("Content-Type", "multipart/form-data")
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // The body is trimmed and parsed by Gson into Result, matching the fields
                        // data and success by name.
                        String string = response.body().string().trim();
                        Result result = new Gson().fromJson(string, Result.class);
                        return result;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A transport failure replaces the loading prompt with a network error and
                        // leaves the form filled for another try.
                        promptDialog.showError("网络错误，请稍后重试！");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        Result result = (Result) response;
                        // On success the returned data is shown as the activity's code. The dialog
                        // cannot be dismissed by cancel or an outside touch, so the page finishes
                        // only through its confirm button.
                        if (result.success) {
                            promptDialog.dismissImmediately();
                            new CircleDialog.Builder(CommunityActivitiesPublishActivity.this)
                                    .setWidth(0.7f)
                                    .setTitle("提示")
                                    .setText("发布成功，请牢记您的活动提取码" + result.data)
                                    .setPositive("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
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
                        } else {
                            // A reply with success false is shown as a server error, and the form
                            // stays filled.
                            promptDialog.showError("服务器开小差了，请稍后重试！");
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through finishThisPage so that input present triggers the confirmation;
        // super is not called for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThisPage();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishThisPage() {
        // The keyboard is hidden before the page either finishes or shows the dialog.
        KeyBoardUtils.closeKeybord(editTextTitle, mContext);
        // The page finishes at once only when every field and the photo grid are empty. When a
        // Community came in under KEY the society name is already filled, so the dialog always
        // appears in that case.
        if (StringUtils.isNullOrEmpty(tvNameValue.getText().toString().trim()) &&
                StringUtils.isNullOrEmpty(editTextTitle.getText().toString().trim()) &&
                StringUtils.isNullOrEmpty(editTextType.getText().toString().trim()) &&
                StringUtils.isNullOrEmpty(editTextScore.getText().toString().trim()) &&
                StringUtils.isNullOrEmpty(editTextContent.getText().toString().trim()) &&
                StringUtils.isNullOrEmpty(editTextTime.getText().toString().trim()) &&
                StringUtils.isNullOrEmpty(editTextDate.getText().toString().trim()) &&
                StringUtils.isNullOrEmpty(editTextFee.getText().toString().trim()) &&
                StringUtils.isNullOrEmpty(editTextAddress.getText().toString().trim()) &&
                snplActivityAddPhotos.getData().size() <= 0)
            finish();
        else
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
                            params.textColor = 0xFFFF0000;
                        }
                    })
                    .setNegative("取消", null)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show();
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        // Adding a photo first asks for storage and camera permission; the picker opens only from
        // requestCameraSuccess.
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        snplActivityAddPhotos.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Opens a preview with the current photos as both the full and the selected list, starting
        // at the tapped position; the result returns under REQUEST_CODE_PHOTO_PREVIEW.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this, snplActivityAddPhotos.getMaxItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picked images are appended only when the picker returned OK; a preview result instead
        // replaces the whole grid with the images still selected there.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            snplActivityAddPhotos.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            snplActivityAddPhotos.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }
    }

    private void choicePhotoWrapper() {
        MPermissions.requestPermissions(CommunityActivitiesPublishActivity.this, REQUEST_CODE_PERMISSION_PHOTO_PICKER,
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // MPermissions sends the result through this class's PermissionProxy to
        // requestCameraSuccess or requestCameraFailed.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraSuccess() {
        // Camera shots are stored under WisdomCampus/TakePhoto on external storage, and the picker
        // is limited to the free slots left in the grid.
        startActivityForResult(BGAPhotoPickerActivity.newIntent(this, new File(Environment.getExternalStorageDirectory(), "WisdomCampus/TakePhoto"), snplActivityAddPhotos.getMaxItemCount() - snplActivityAddPhotos.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO);
    }

    @PermissionDenied(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraFailed() {
        Toast.makeText(this, "图片选择需要以下权限:\n1.访问设备上的照片\n2.拍照", Toast.LENGTH_SHORT).show();
        // Asks again only while the system would still show a rationale for either permission.
        // Once shouldShowRequestPermissionRationale returns false for both, only the toast
        // remains.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                || ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA")) {
            MPermissions.requestPermissions(CommunityActivitiesPublishActivity.this, REQUEST_CODE_PERMISSION_PHOTO_PICKER,
                    "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        }
    }

    /**
     * Reply shape read by Gson: success picks the outcome, and data carries the code shown to the
     * user.
     */
    class Result {
        String data;
        boolean success;
    }
}
