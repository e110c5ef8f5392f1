/*
 * A screen for composing a community post: a title, a body, one community the user has joined, and
 * up to nine photos. On creation it fetches the user's joined communities into `communities`, and
 * the option picker sets `community` from that list. The title bar's right button validates every
 * input. compress() then shrinks the photos and adds them to the shared `request` builder, and
 * publish() signs the call, encrypts the fields into the query string and posts the multipart
 * form. On success it broadcasts a local copy of the post over EventBus and closes. Both the back
 * key and the left button go through finishThisPage, which asks for confirmation before discarding
 * any input. Adding a photo first requests permissions through MPermissions, opens the picker only
 * on a grant, and merges the chosen images in onActivityResult.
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
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.community.Community;
import net.calralix.wisdomcampus.model.community.CommunityDynamic;
import net.calralix.wisdomcampus.model.community.SocietyUser;
import net.calralix.wisdomcampus.model.community.SocietyUserServer;
import net.calralix.wisdomcampus.model.event.CommunityDynamicEvent;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.PictureUtil;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class CommunityDynamicPublishActivity extends BaseActivity implements BGASortableNinePhotoLayout.Delegate {

    /**
     * Both this code and REQUEST_CODE_CHOOSE_PHOTO equal 1. They do not clash because one arrives
     * through permission results and the other through activity results. The generated proxy
     * dispatches on this same value 1.
     */
    private final static int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;
    private final static int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private final static int REQUEST_CODE_PHOTO_PREVIEW = 2;

    /**
     * Set in initParams. It is used to close the keyboard and as the context for Luban
     * compression.
     */
    private Context mContext;
    private CustomTitlebar customTitleBar;
    private EditText editTextPublish;
    private EditText editTextTitle;
    private RelativeLayout wheelView;
    private TextView textViewSelectorValue;
    private BGASortableNinePhotoLayout snplMomentAddPhotos;
    private PromptDialog promptDialog;

    /**
     * The logged-in user from UserManager. Its serviceId is placed in the membership query and in
     * the post's addUser field, so it must be set before loadCommunity runs.
     */
    private User host;
    /**
     * Stays null until the user picks an option. It is assigned only in the picker callback,
     * together with the selector text, so the non-empty selector check before publishing means
     * this is set when publish() reads its id.
     */
    private Community community;
    private List<Community> communities = new ArrayList<>();//客户端目前使用，这个是真正的，而不是服务器传回那一份

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_dynamic_publish);

        // The order matters: initEvents uses the views found here and calls loadCommunity, which
        // reads host, so both of these must run first.
        initViews();
        initParams();
        initEvents();
    }

    private void initEvents() {
        // Created first because the title bar handler, the picker and the network callbacks all
        // report through it.
        promptDialog = new PromptDialog(this);
        
        customTitleBar.setTilte("发布动态");
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.tv_left:
                        finishThisPage();
                        break;
                    case R.id.tv_right:
                        // Checks run in this order: title, content, community, photos. The first
                        // missing one shows its message and stops the publish.
                        if (StringUtils.isNullOrEmpty(editTextTitle.getText().toString().trim())) {
                            promptDialog.showInfo("请输入标题");
                            return;
                        }
                        if (StringUtils.isNullOrEmpty(editTextPublish.getText().toString().trim())) {
                            promptDialog.showInfo("请输入内容");
                            return;
                        }
                        if (StringUtils.isNullOrEmpty(textViewSelectorValue.getText().toString().trim())) {
                            promptDialog.showInfo("请选择社团");
                            return;
                        }
                        // Because at least one photo is required here, compress() is entered from
                        // this button with a non-empty photo list.
                        if (snplMomentAddPhotos.getData().size() <= 0) {
                            promptDialog.showInfo("请添加图片");
                            return;
                        }
                        // The loading indicator stays up until a compression or network callback
                        // replaces it with a success or error message.
                        promptDialog.showLoading("正在发布");
                        compress();
                        break;
                }
            }
        });
        //初始化图片选择器
        snplMomentAddPhotos.setMaxItemCount(9);
        // With the cap of 9 set above, these settings let the user add, delete and reorder tiles.
        // The taps arrive at this activity's delegate methods.
        snplMomentAddPhotos.setEditable(true);
        snplMomentAddPhotos.setPlusEnable(true);
        snplMomentAddPhotos.setSortable(true);
        snplMomentAddPhotos.setDelegate(this);

        // The load is asynchronous. Until it succeeds `communities` is empty, so tapping the
        // selector shows the load error message.
        loadCommunity();

        wheelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names are collected in list order, so the index the picker returns is also a
                // valid index into `communities`.
                List<String> lists = new ArrayList<>();
                for (Community community : communities) {
                    lists.add(community.getName());
                }

                // An empty list covers both a load still in flight and a failed load.
                if (lists.size() > 0) {
                    OptionPicker picker = new OptionPicker(CommunityDynamicPublishActivity.this, lists);
                    picker.setCanceledOnTouchOutside(false);
                    picker.setDividerRatio(1.0f);
                    picker.setSelectedIndex(0);
                    picker.setCycleDisable(true);
                    picker.setTextSize(16);
                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            textViewSelectorValue.setText(item);
                            // The selection is kept by position. For example, picking the third
                            // name sets `community` to communities.get(2).
                            community = communities.get(index);
                            Logger.i("index=" + index + ", item=" + item + ", community=" + community.getName());
                        }
                    });
                    picker.show();
                } else {
                    promptDialog.showInfo("加载已加入社团错误");
                }

            }
        });
    }

    private void loadCommunity() {
        // The path embeds JSON filters: the user id placeholder, a fixed status value, and
        // newest-first ordering by addTime.
        String url = "http://203.0.113.10/wds-zhxy-appServer/core/SocietyUser/page/SelfDefinedSearch/" +
                "{\"and_=_userId.id\":\"PARAM1\",\"and_=_status\":180}/orderBy/{\"addTime\":\"desc\"}";
        // host must be non-null here, which the call order in onCreate guarantees.
        url = url.replace("PARAM1",host.getServiceId());


        // The sign is the MD5 of the millisecond timestamp, the raw access token and a fixed
        // suffix. The token itself is sent encrypted with each '%' swapped for '-'. publish()
        // repeats the same recipe.
        String timestamp = new Date().getTime() + "";//时间戳
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");//签名
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");

        Logger.i("我的社团 url：" + url);
        OkHttpUtils.get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("startIndex", Constant.COMMON_START_INDEX + "")
                .addParams("pageSize", "100")
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, final int id) throws Exception {
                        // Each membership's societyId is converted to a Community. A null reply or
                        // an empty page yields an empty list, which onResponse treats as "no
                        // communities joined".
                        List<Community> communities = new ArrayList<>();
                        try {
                            String result = response.body().string().trim();
                            Logger.i("我的社团返回值：" + result);
                            SocietyUserServer server = new Gson().fromJson(result, SocietyUserServer.class);
                            if (null != server && server.getPageData().size() > 0) {
                                for (SocietyUser su : server.getPageData()) {
                                    communities.add(ConverntUtils.converntCommunity(su.getSocietyId()));
                                }
                            }
                            return communities;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The exception is rethrown rather than turned into an empty list, so
                            // a parse failure does not open the "join a community first" dialog.
                            throw e;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only a message is shown. `communities` stays empty, so the picker keeps
                        // reporting the load error.
                        promptDialog.showError("网络错误，请稍后重试！");
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // This local variable shadows the field, which is why the field is reached
                        // through the qualified this below.
                        List<Community> communities = (List<Community>) response;
                        if (null != communities && communities.size() > 0) {
                            // Clearing and refilling keeps the same field instance that the
                            // picker's click handler reads.
                            CommunityDynamicPublishActivity.this.communities.clear();
                            CommunityDynamicPublishActivity.this.communities.addAll(communities);
                        } else {
                            // With no joined communities, posting is impossible. The dialog cannot
                            // be dismissed, and its only button closes the activity.
                            new CircleDialog.Builder(CommunityDynamicPublishActivity.this)
                                    .setWidth(0.7f)
                                    .setTitle("提示")
                                    .setText("加入社团才可以发布动态哟~~")
                                    .setPositive("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    })
                                    .configPositive(new ConfigButton() {
                                        @Override
                                        public void onConfig(ButtonParams params) {
                                            params.textColor = 0xFF42ABFE; // 显示蓝色
                                        }
                                    })
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .show();
                        }

                    }
                });
    }

    /**
     * Gson fills these fields by name from the reply JSON. Only success is read.
     */
    class Result{
        boolean success;
        String data;
    }
    /**
     * Shared by compress(), the Luban callback and publish(). The file parts are added in the
     * callback before publish() sets the URL.
     */
    private PostFormBuilder request;
    private void compress(){
        // A fresh builder on every attempt keeps files from an earlier failed attempt out of the
        // new form.
        request = OkHttpUtils.post();
        List<File> files = new ArrayList<>();
        if (snplMomentAddPhotos.getData().size() > 0) {
            for (int i = 0; i < snplMomentAddPhotos.getData().size(); i++) {
                // Paths are taken in the layout's current order, which may have been rearranged by
                // dragging.
                String originPath = snplMomentAddPhotos.getData().get(i);
                File originFile = new File(originPath);
                files.add(originFile);
                Logger.i("origin file:"+originPath+" <===> size:"+ PictureUtil.getDataSize(originFile.length()));
            }
            // All images are compressed as one batch. The list observable delivers the results
            // together, so every part is added before publish() runs exactly once.
            Luban.compress(mContext, files)
                    .setMaxSize(250)
                    .setMaxWidth(1080)
                    .setMaxHeight(1920)
                    .putGear(4)
                    .asListObservable()
                    .subscribe(new Consumer<List<File>>() {
                        @Override
                        public void accept(List<File> compressedFile) throws Exception {

                            for (int i = 0; i < compressedFile.size(); i++) {
                                String compressedPath = compressedFile.get(i).getAbsolutePath();
                                // Keeps only the text after the last '/'. For example,
                                // "/cache/abc.jpg" becomes "abc.jpg".
                                String newPath = compressedPath.substring(compressedPath.lastIndexOf("/") + 1, compressedPath.length());
                                // Part names are the indexes "0", "1", and so on, and file names
                                // gain a "wds_" prefix. For example, the first image becomes part
                                // "0" named "wds_abc.jpg".
                                request.addFile(i+"", "wds_" + newPath, compressedFile.get(i));
                                Logger.i("compress file:"+compressedPath+" <===> size:"+PictureUtil.getDataSize(compressedFile.get(i).length()));
                            }
                            publish(request);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            // On a compression failure the loading indicator turns into an error
                            // and nothing is sent.
                            promptDialog.showError("图片处理失败，请稍后重试！");
                        }
                    });
        } else {
            // With no photos, the request is sent with no file parts.
            publish(request);
        }
    }

    private void publish(PostFormBuilder request){
        // A fresh timestamp and sign are made per call, using the same recipe as loadCommunity.
        String timestamp = new Date().getTime() + "";//时间戳
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");//签名
        // The upload directory name is encrypted the same way as the token, including the '%' to
        // '-' swap.
        String dir = PasswordEncryptor.encrypt("upload.society").replaceAll("%", "-");

        // The JSON is built by concatenation, with the title and content passed through
        // replaceBlank. For example, id 7, title "Hi", content "Go" and user "u1" give
        // {"societyId":{"id":7},"title":"Hi","content":"Go","addUser":{"id":"u1"}}.
        String params = "{\"societyId\":{\"id\":"+community.getId()+"}," +
                "\"title\":\""+ StringUtils.replaceBlank(editTextTitle.getText().toString().trim())+"\"," +
                "\"content\":\""+ StringUtils.replaceBlank(editTextPublish.getText().toString().trim())+"\"," +
                "\"addUser\":{\"id\":\""+host.getServiceId()+"\"}}";
        Logger.i("未加密params："+params);
        // All post fields travel encrypted in the query string. The multipart body carries only
        // the image files.
        String paramsEncrypt = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        String url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/society/SocietyDynamic/create?sign="+sign+
                "&accessToken="+accessToken+"&timestamp="+timestamp+"&dir="+dir+"&params="+paramsEncrypt;
        // 只记录不含令牌和签名的地址
        Logger.i("发布圈子动态url：" + url.substring(0, url.indexOf("?")));
        // Sets the URL on the builder that already holds the compressed file parts from
        // compress().
        request.url(url)
                .addHeader("Content-Type","multipart/form-data")
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, final int id) throws Exception {
                        // The whole reply body is parsed into Result on the network thread.
                        // onResponse then reads it on the callback side.
                        String result=response.body().string().trim();
                        Result r=new Gson().fromJson(result,Result.class);
                        return r;
                    }
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        promptDialog.showError("网络错误，请稍后重试！");
                    }

                    @Override
                    public void onResponse(Object response,int id) {
                        Result r=(Result)response;
                        // On success, the event is posted before finish() while the views still
                        // hold the text. On failure, the screen stays open so the user can try
                        // again.
                        if (r.success) {
                            promptDialog.showSuccess("发布成功！");
                            publishToDynamicPage();
                            finish();
                        } else {
                            promptDialog.showError("服务器开小差了，请稍后重试！");
                        }
                    }
                });
    }

    /**
     * 发布成功后，通知客户端相关页面更新数据
     */
    private void publishToDynamicPage() {
        // Builds a local copy of the post so that subscribed pages can show it without reloading.
        // The counters start at zero and the like and comment fields start empty.
        CommunityDynamic dynamic = new CommunityDynamic();
        dynamic.setUser(host);
        dynamic.setCommunity(community);
        dynamic.setTheme(StringUtils.replaceBlank(editTextTitle.getText().toString().trim()));
        // The time is the device's current time, not a time returned by the server.
        dynamic.setTime(DateUtils.dateToString(new Date(),"yyyy-MM-dd HH:mm:ss"));
        dynamic.setContent(StringUtils.replaceBlank(editTextPublish.getText().toString().trim()));
        // These are the original local file paths shown in the layout, not the compressed copies
        // or any server locations.
        dynamic.setImgUrls(snplMomentAddPhotos.getData());
        dynamic.setLikeCount(0);
        dynamic.setCommentCount(0);
        dynamic.setLikeNo("");
        dynamic.setCommentNo("");
        dynamic.setLikeUser("");

        // The PUBLISH type tells subscribers this is a newly created post.
        EventBus.getDefault().post(new CommunityDynamicEvent(dynamic, CommunityDynamicEvent.PUBLISH));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is routed through the discard check. Returning false without
                // calling super keeps the default back handling from closing the screen on its
                // own.
                finishThisPage();
                return false;
            default:
                break;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 是否填写内容的校验可以放这里
     */
    private void finishThisPage() {
        // The keyboard is closed first so it does not cover the confirmation dialog.
        KeyBoardUtils.closeKeybord(editTextPublish, mContext);//关闭键盘
        // Any filled field, a selected community or at least one photo triggers the confirmation.
        // With nothing entered, the screen closes at once.
        if (!StringUtils.isNullOrEmpty(editTextPublish.getText().toString().trim())
                || !StringUtils.isNullOrEmpty(editTextTitle.getText().toString().trim())
                || !StringUtils.isNullOrEmpty(textViewSelectorValue.getText().toString().trim())
                || snplMomentAddPhotos.getData().size() > 0) {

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
                            params.textColor = 0xFFFF0000; // 显示红色
                        }
                    })
                    .setNegative("取消",null)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show();
        } else {
            finish();
        }
    }

    private void initParams() {
        // mContext and host must be set before initEvents, since loadCommunity reads host and
        // compress passes mContext to Luban.
        mContext = this;
        host = UserManager.getInstance().getHost();
    }

    private void initViews() {
        // Every view is looked up here, before initEvents attaches listeners to them.
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        editTextPublish = (EditText) findViewById(R.id.edit_text_content);
        editTextTitle = (EditText) findViewById(R.id.edit_text_title);
        wheelView = (RelativeLayout) findViewById(R.id.wheel_view);
        textViewSelectorValue = (TextView) findViewById(R.id.text_view_selector_value);
        snplMomentAddPhotos = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_moment_add_photos);
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int i, ArrayList<String> arrayList) {
        // The picker is not opened directly. It opens only after the permission grant arrives at
        // requestCameraSuccess.
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int i, String s, ArrayList<String> arrayList) {
        // Removes the tile at the tapped position i.
        snplMomentAddPhotos.removeItem(i);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int i, String s, ArrayList<String> arrayList) {
        // The current list is passed as both the full and the selected set, starting at tile i.
        // The returned selection replaces the grid in onActivityResult.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this, snplMomentAddPhotos.getMaxItemCount(),
                arrayList, arrayList, i, false), REQUEST_CODE_PHOTO_PREVIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are appended only when the result is OK.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            snplMomentAddPhotos.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            snplMomentAddPhotos.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }
    }

    private void choicePhotoWrapper() {
        // Both permissions are requested under code 1. The results flow back through
        // onRequestPermissionsResult into the generated proxy.
        MPermissions.requestPermissions(CommunityDynamicPublishActivity.this,
                REQUEST_CODE_PERMISSION_PHOTO_PICKER,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to MPermissions, which calls the method annotated with the matching
        // grant or denied code.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraSuccess() {
        // Camera shots are saved under WisdomCampus/TakePhoto on external storage. Only the free
        // slots may be selected; for example, with 3 photos already added, the limit is 9 - 3 = 6.
        startActivityForResult(BGAPhotoPickerActivity.newIntent(CommunityDynamicPublishActivity.this,
                new File(Environment.getExternalStorageDirectory(), "WisdomCampus/TakePhoto"),
                snplMomentAddPhotos.getMaxItemCount() - snplMomentAddPhotos.getItemCount(), null, false),
                REQUEST_CODE_CHOOSE_PHOTO);
    }

    @PermissionDenied(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraFailed() {
        Toast.makeText(this, "图片选择需要以下权限:\n1.访问设备上的照片\n2.拍照", Toast.LENGTH_SHORT).show();
        // Asks again only while the system still reports a rationale for at least one of the two
        // permissions. Otherwise the toast is the only response.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            MPermissions.requestPermissions(CommunityDynamicPublishActivity.this,
                    REQUEST_CODE_PERMISSION_PHOTO_PICKER,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
