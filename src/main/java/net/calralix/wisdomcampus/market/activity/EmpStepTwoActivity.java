/*
 * Second step of a courier application. It shows the logged-in user's name, ID number and mobile
 * read-only, and collects one portrait photo, two ID-card photos and an agreement tick before
 * submitting. Submission runs btnNext's checks, then initWallet confirms the user has a wallet,
 * compress shrinks the picked images with Luban, and publish posts them with the signed, encrypted
 * form, opening EmpStepThreeActivity on success. selectType records which photo grid opened the
 * picker, so the permission grant and onActivityResult route images to the right grid. Any
 * EmpApplyEvent on the EventBus closes the screen.
 */
package net.calralix.wisdomcampus.market.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.google.gson.Gson;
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

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;
import me.shaohui.advancedluban.Luban;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.activity.MyWalletPasswordActivity;
import net.calralix.wisdomcampus.activity.NotificationWebviewActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.EmpApplyEvent;
import net.calralix.wisdomcampus.model.wallet.Wallet;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.PictureUtil;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EmpStepTwoActivity extends BaseActivity {

    private PromptDialog promptDialog;
    private CustomTitlebar customTitleBar;
    private Button btnNext;
    private EditText etApplyName,etApplyId,etApplyMobile;
    private Context context;
    private User host;
    private TextView tvAgreement;
    private ImageView ivAgreement;
    private LinearLayout viewAgreement;
    /**
     * Tracks the service-agreement tick; it starts unticked, so Next is refused until
     * viewAgreement has been tapped an odd number of times.
     */
    private boolean agree = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy so onEmpApplyEvent can close this screen
        // while it exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_emp_step_two);
        // Order matters: initEvents uses the views found by initViews and the host user loaded by
        // initParams.
        initViews();
        initParams();
        initEvents();
    }

    private void initViews(){
        customTitleBar = (CustomTitlebar)findViewById(R.id.custom_title_bar);
        btnNext = (Button)findViewById(R.id.btn_next);
        etApplyName = (EditText)findViewById(R.id.et_apply_name);
        etApplyId = (EditText)findViewById(R.id.et_apply_id);
        etApplyMobile = (EditText)findViewById(R.id.et_apply_mobile);
        snplApplyAvatar = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_apply_avatar);
        snplApplyCard = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_apply_card);
        viewAgreement = (LinearLayout)findViewById(R.id.view_agreement);
        tvAgreement = (TextView)findViewById(R.id.tv_agreement);
        ivAgreement = (ImageView)findViewById(R.id.iv_agreement);
    }
    private void initParams(){
        context = this;
        promptDialog = new PromptDialog(this);
        // host is used without a null check in initEvents and in both requests, so this screen
        // expects a logged-in user.
        host = LoginCheck.getLoginedUser();
    }
    private void initEvents(){
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View v) {
                switch (v.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });
        // The three identity fields are filled from host and made non-focusable, so the user
        // cannot edit what is submitted as applyName and applyTel.
        etApplyName.setFocusable(false);
        etApplyName.setFocusableInTouchMode(false);
        etApplyId.setFocusable(false);
        etApplyId.setFocusableInTouchMode(false);
        etApplyMobile.setFocusable(false);
        etApplyMobile.setFocusableInTouchMode(false);
        etApplyId.setText(host.getIdNo());
        etApplyName.setText(host.getName());
        etApplyMobile.setText(host.getMobile());
        tvAgreement.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent i = new Intent(context,NotificationWebviewActivity.class);
                // Opens the agreement page bundled in the app assets in the in-app web view.
                i.putExtra("url","file:///android_asset/senderrule.html");
                i.putExtra("title","服务协议");
                startActivity(i);
            }
        });
        viewAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is set from the old value before flipping it: if agree was false, the
                // selected icon is shown and agree becomes true.
                if(agree){
                    ivAgreement.setImageResource(R.mipmap.pay_unselect);
                }else {
                    ivAgreement.setImageResource(R.mipmap.pay_select);
                }
                agree = !agree;
            }
        });
        btnNext.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Checks run in this order and stop at the first failure with a prompt; because
                // the card grid holds at most two images, the two card checks together require
                // exactly two, front and back.
                if(snplApplyAvatar.getData().size()<=0){
                    promptDialog.showInfo("请上传正面清晰半身照");
                    return;
                }
                if(snplApplyCard.getData().size()<=0){
                    promptDialog.showInfo("请上传身份证照");
                    return;
                }
                if(snplApplyCard.getData().size()<2){
                    promptDialog.showInfo("请上传身份证正反面照片");
                    return;
                }
                if(!agree){
                    promptDialog.showInfo("请仔细阅读《服务协议》");

                    return;
                }
                // The loading prompt stays up across initWallet, compress and publish; each later
                // outcome either dismisses it or replaces it with an error message.
                promptDialog.showLoading("正在申请...");
                initWallet();
            }
        });

        // The avatar grid takes one image; tapping its add tile sets selectType before asking for
        // permissions, so the grant callback opens the picker for this grid.
        snplApplyAvatar.setMaxItemCount(1);
        snplApplyAvatar.setEditable(true);
        snplApplyAvatar.setPlusEnable(true);
        snplApplyAvatar.setDelegate(new BGASortableNinePhotoLayout.Delegate() {
            @Override
            public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
                selectType = TYPE_AVATAR;
                choicePhotoWrapper();
            }

            @Override
            public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                snplApplyAvatar.removeItem(position);

            }

            @Override
            public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                // Preview uses its own request code, so onActivityResult replaces only the avatar
                // grid's data with what the preview returns.
                startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(context, snplApplyAvatar.getMaxItemCount(), models, models, position, false),REQUEST_CODE_PHOTO_PREVIEW_AVATAR);

            }
        });

        // The card grid takes two images and can be reordered by dragging.
        snplApplyCard.setMaxItemCount(2);
        snplApplyCard.setEditable(true);
        snplApplyCard.setPlusEnable(true);
        snplApplyCard.setSortable(true);
        snplApplyCard.setDelegate(new BGASortableNinePhotoLayout.Delegate() {
            @Override
            public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
                selectType = TYPE_CARD;
                choicePhotoWrapper();
            }

            @Override
            public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                snplApplyCard.removeItem(position);

            }

            @Override
            public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(context, snplApplyCard.getMaxItemCount(), models, models, position, false),REQUEST_CODE_PHOTO_PREVIEW);

            }
        });
    }

    private void initWallet() {
        // The userId filter sits inside the path; the PARAM1 token is replaced with host's service
        // id.
        String url = "http://203.0.113.10/zhxyomsserver/core/Wallet/list/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}".replace("PARAM1", host.getServiceId());

        // Signing: the timestamp is epoch milliseconds, and the sign is the MD5 of timestamp, raw
        // access token and app key concatenated. The token sent as a parameter is its encrypted
        // form, with every '%' turned into '-'.
        String timestamp = (new Date().getTime()) + "";
        String access_token = SessionManager.getInstance().getAccessToken();
        String appKey = "APP_KEY_PLACEHOLDER";
        access_token = PasswordEncryptor.encrypt(access_token).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + appKey);
        // The logged URL shows sign and timestamp but not the access token.
        Logger.i("请求钱包URL：" + url + "?sign=" + sign + "&timestamp=" + timestamp);
        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", access_token)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        String result = response.body().string();
                        Logger.i("请求钱包返回值" + result);
                        // Parsed into a list of Wallet; the cast in onResponse relies on this
                        // type.
                        return new Gson().fromJson(result, new TypeToken<ArrayList<Wallet>>() {
                        }.getType());
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // A network failure swaps the loading prompt for an error and leaves the
                        // user on this screen to retry.
                        promptDialog.showError("网络错误，请稍后重试！");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object o, int i) {
                        ArrayList<Wallet> wallets = (ArrayList<Wallet>) o;
                        // A non-empty wallet list lets the application go on to compression. A
                        // null or empty list means no wallet yet, so the loading prompt is closed
                        // and a dialog that back and outside taps cannot dismiss offers to open
                        // MyWalletPasswordActivity.
                        if (wallets != null && wallets.size() > 0) {
                            compress();
                        } else {
                            promptDialog.dismiss();
                            new CircleDialog.Builder(EmpStepTwoActivity.this)
                                    .setWidth(0.7f)
                                    .setTitle("提示")
                                    .setText("要申请成为小骑手，需要先初始化钱包")
                                    .setPositive("初始化", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(context, MyWalletPasswordActivity.class);
                                            startActivity(intent);
                                        }
                                    })
                                    .configPositive(new ConfigButton() {
                                        @Override
                                        public void onConfig(ButtonParams params) {
                                            params.textColor = 0xff42abfe;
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
     * Gathers the picked image paths into one list, avatar first and then the cards. It compresses
     * them with Luban and adds each result as a file part on the shared POST builder before
     * handing the builder to publish.
     */
    private void compress() {
        final PostFormBuilder request = OkHttpUtils.post();

        List<File> originFiles = new ArrayList<>();
        if(snplApplyAvatar.getData().size()>0){
            for(int i= 0 ;i<snplApplyAvatar.getData().size();i++){
                String fileName = snplApplyAvatar.getData().get(i);
                File file = new File(fileName);
                originFiles.add(file);
                Logger.i("origin file:"+fileName+ " <===> size:"+ PictureUtil.getDataSize(file.length()));
            }
        }
        if(snplApplyCard.getData().size()>0){
            for(int i= 0 ;i<snplApplyCard.getData().size();i++){
                String fileName = snplApplyCard.getData().get(i);
                File file = new File(fileName);
                originFiles.add(file);
                Logger.i("origin file:"+fileName+ " <===> size:"+ PictureUtil.getDataSize(file.length()));
            }
        }


        // Once the button checks have passed, the list normally holds three files; the else branch
        // posts the form with no file parts.
        if (originFiles.size() > 0) {
            // Each image is reduced toward at most 250 KB and 1080 x 1920 pixels; the results
            // arrive together as one list.
            Luban.compress(context, originFiles)
                    .setMaxSize(250)                 // limit the final image size（unit：Kb）
                    .setMaxHeight(1920)             // limit image height
                    .setMaxWidth(1080)              // limit image width
                    .putGear(4)                     // 该属性用于调整压缩程度
                    .asListObservable()
                    .subscribe(new Consumer<List<File>>() {
                        @Override
                        public void accept(List<File> files) {
                            String fileName = "";
                            for (int i = 0; i < files.size(); i++) {
                                // 压缩后返回 List<File> 文件列表
                                fileName = files.get(i).getAbsolutePath();
                                fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
                                // Only the name after the last '/' is kept, then a prefix is
                                // chosen by position. Index 0 (the avatar, as long as the
                                // compressed list keeps input order) gets workImg_ and the rest
                                // get applyImg_; for example, /cache/a.jpg at index 0 becomes
                                // workImg_a.jpg.
                                if(i==0){
                                    fileName = "workImg_"+fileName;
                                }else {
                                    fileName = "applyImg_"+fileName;
                                }
                                // Form field names are the indexes as strings, so three files go
                                // out as fields 0, 1 and 2.
                                request.addFile("" + i, fileName, files.get(i));
                                Logger.i("compress file:" + fileName + " <===> size:" + PictureUtil.getDataSize(files.get(i).length()));
                            }
                            // 执行 OkHttp 请求
                            publish(request);

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // 错误处理
                            throwable.printStackTrace();
                            // A compression failure ends the flow here with an error prompt, and
                            // nothing is posted.
                            promptDialog.showError("图片处理失败，请稍后重试");
                        }
                    });
        } else {
            publish(request);
        }

    }
    /**
     * 提交
     * @param request
     */
    private void publish(PostFormBuilder request){
        // Signs the same way as initWallet but with a fresh timestamp, so the sign always matches
        // the timestamp sent with it.
        String  timestamp = (new Date().getTime()) + "";
        String access_token = SessionManager.getInstance().getAccessToken();
        String appKey = "APP_KEY_PLACEHOLDER";
        //签名
        access_token = PasswordEncryptor.encrypt(access_token).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + appKey);
        //上传文件目录名
        String dir = PasswordEncryptor.encrypt("upload.carriage").replaceAll("%","-");

        // The payload JSON carries host's service id and the displayed name and mobile. It is
        // logged in plain form, then encrypted with '%' replaced by '-', like the token and the
        // upload directory.
        String params = "{\"userId\":{\"id\":\""+ host.getServiceId() +"\"},\"applyName\":\""+ etApplyName.getText()+"\",\"applyTel\":\""+ etApplyMobile.getText()+"\"}";
        Logger.i("未加密params："+params);
        String paramsEncrypt = PasswordEncryptor.encrypt(params);
        paramsEncrypt = paramsEncrypt.replaceAll("%", "-");
        // All signing values, the directory and the encrypted params travel in the query string;
        // the multipart body carries only the image files.
        String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/carriage/apply/user"
                + "?sign=" + sign
                + "&accessToken=" + access_token
                + "&timestamp=" + timestamp
                + "&dir=" + dir
                + "&params=" + paramsEncrypt;

        // The access-token parameter is cut out of the logged URL.
        Logger.i("申请成为派送员url："+url.replace("&accessToken=" + access_token, ""));

        request.url(url)
                .addHeader("Content-Type", "multipart/form-data")
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string().trim();
                        Logger.i("申请店铺返回值:" + result);
                        return new Gson().fromJson(result, new TypeToken<ReturnModel>() {
                        }.getType());
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        promptDialog.showError("网络错误，请稍后重试");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnModel returnModel = (ReturnModel)response;
                        // On success the next step opens with the same slide animation that finish
                        // uses; on failure the server's msg replaces the loading prompt.
                        if (returnModel.success) {
                            promptDialog.dismiss();
                            Intent intent = new Intent(context, EmpStepThreeActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        } else {
                            promptDialog.showError(returnModel.msg);
                        }

                    }
                });
    }

    /*****************************************拍照选择相册具体实现*******************************************/
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;

    /**
     * Request codes 1 to 5 must stay distinct, because onActivityResult tells the grids apart by
     * code alone. Code 1 must also match the case the permission proxy handles.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO_AVATAR = 4;
    private static final int REQUEST_CODE_PHOTO_PREVIEW_AVATAR = 5;

    private BGASortableNinePhotoLayout snplApplyAvatar;
    private BGASortableNinePhotoLayout snplApplyCard;
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 2;

    private static final int REQUEST_CODE_PHOTO_PREVIEW = 3;

    /**
     * Values for selectType, naming which grid the next picker result belongs to.
     */
    private static final int TYPE_CARD = 0x101;
    private static final int TYPE_AVATAR = 0x102;

    /**
     * Set by each grid's add-tile handler and read only in requestCameraSuccess.
     */
    private int selectType;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are appended only when the picker returned RESULT_OK; preview results
        // replace the grid's data whatever the result code.
        if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO_AVATAR){
            snplApplyAvatar.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
        }else if(requestCode == REQUEST_CODE_PHOTO_PREVIEW_AVATAR){
            snplApplyAvatar.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }
        // Checked separately from the avatar chain; since the codes differ, at most one branch
        // across both chains runs.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            snplApplyCard.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            snplApplyCard.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }
    }

    /**
     * 调用拍照获取照片
     */
    private void choicePhotoWrapper() {
        // Storage and camera are requested together under one code, and MPermissions reports back
        // through requestCameraSuccess or requestCameraFailed.
        MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the system result to MPermissions, which dispatches by request code through the
        // generated proxy to the annotated methods below.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @PermissionGrant(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraSuccess() {
        // Photos taken with the camera are saved under WisdomCampus/TakePhoto on external storage.
        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/TakePhoto");

        switch (selectType) {

            case TYPE_CARD:
                // The picker limit is the grid's free slots; for example, a card grid holding one
                // of its two images lets the picker return one more.
                startActivityForResult(BGAPhotoPickerActivity.newIntent(this, takePhotoDir, snplApplyCard.getMaxItemCount()-snplApplyCard.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO);
                break;
            case TYPE_AVATAR:
                startActivityForResult(BGAPhotoPickerActivity.newIntent(this, takePhotoDir, snplApplyAvatar.getMaxItemCount()-snplApplyAvatar.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO_AVATAR);
                break;
        }

    }

    @PermissionDenied(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraFailed() {
        Toast.makeText(this, "图片选择需要以下权限:\n1.访问设备上的照片\n2.拍照", Toast.LENGTH_SHORT).show();
        // After the toast, the request is repeated only while the system still says a rationale
        // should be shown for either permission; once both say no, no new request is made.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        }
    }
    @Override
    public void finish() {
        super.finish();
        // Every close, including the title bar's back action and onEmpApplyEvent, plays this slide
        // animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmpApplyEvent (EmpApplyEvent event){
        // Any non-null EmpApplyEvent closes this step, whatever the event holds.
        if(event!=null){
            finish();
        }

    }
}
