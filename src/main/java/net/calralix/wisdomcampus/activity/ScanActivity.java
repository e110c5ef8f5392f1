/*
 * Reads a QR code with the camera and sends a check-in for the CommunityActivity that arrives in
 * the intent. Scanning starts in onStart and the camera is stopped in onStop. When a code is read,
 * onScanQRCodeSuccess vibrates, pauses recognition and passes the decoded text, appended to a
 * fixed base URL, to doPost. doPost sends a signed GET carrying the encrypted user and activity
 * ids. Recognition resumes only when that request fails; on success an event goes out on EventBus
 * and the screen closes after 1.5 seconds.
 */
package net.calralix.wisdomcampus.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Date;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.community.CommunityActivity;
import net.calralix.wisdomcampus.model.event.SignWithQRCodeEvent;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class ScanActivity extends BaseActivity implements QRCodeView.Delegate {

    /**
     * Intent extra key; initParams reads the Serializable CommunityActivity stored under it, and
     * doPost sends that activity's id.
     */
    public static final String ACTIVITY_NAME = "ScanActivity.ACTIVITY_NAME";
    private CustomTitlebar customTitleBar;
    private QRCodeView mQRCodeView;
    private CommunityActivity mActivity;
    private PromptDialog promptDialog;
    /**
     * Tracks the flashlight so that the single lighting icon can toggle it; it starts false, so
     * the first tap turns the light on.
     */
    private boolean flash = false;
    private ImageView lighting;

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the screen becomes visible, so scanning restarts after onStop
        // has stopped the camera.
        mQRCodeView.startCamera();          // 打开后置摄像头开始预览，但是并未开始识别
        mQRCodeView.showScanRect();         // 显示扫描框
        mQRCodeView.startSpot();            // 开始识别
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        // initViews must run before initEvents, which uses the views; initParams creates the
        // dialog that the scan and network callbacks need.
        initViews();
        initParams();
        initEvents();
    }

    private void initEvents() {
        mQRCodeView.setDelegate(this);
        customTitleBar.setTilte("二维码");
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });
        lighting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!flash) {
                    mQRCodeView.openFlashlight();
                    flash = true;
                    lighting.setImageResource(R.mipmap.lighting_on);
                } else {
                    mQRCodeView.closeFlashlight();
                    flash = false;
                    lighting.setImageResource(R.mipmap.lighting_off);
                }
            }
        });
    }

    private void initParams() {
        mActivity = (CommunityActivity) getIntent().getSerializableExtra(ACTIVITY_NAME);
        promptDialog = new PromptDialog(this);
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        mQRCodeView = (ZXingView) findViewById(R.id.zxingview);
        lighting = (ImageView) findViewById(R.id.lighting);
    }

    @Override
    protected void onStop() {
        // The camera is released before the superclass handles onStop.
        mQRCodeView.stopCamera();           // 关闭摄像头预览，并且隐藏扫描框
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mQRCodeView.onDestroy();    // 销毁二维码扫描控件
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 ms to confirm that a code was read.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        promptDialog.showInfo("正在签到");
        Logger.i("onScanQRCodeSuccess" + result);
        vibrate();
        // The decoded text is used as a path: a code reading "a/b" is requested as the base URL
        // followed by "a/b".
        doPost("http://203.0.113.10/" + result);
        // Stops recognition so that the same code cannot start more requests while this one is
        // running; onError and a failed onResponse turn it back on.
        mQRCodeView.stopSpot();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Logger.i("打开相机出错");
    }

    /**
     * 发送签到请求
     *
     * @param url 签到地址
     */
    private void doPost(String url) {
        User loginedUser = LoginCheck.getLoginedUser();
        // Milliseconds since the epoch, as a string; the same value goes into the hash and into
        // the timestamp parameter.
        String timestamp = "" + new Date().getTime();
        // The access token is encrypted, and every '%' in the result becomes '-' before it is sent
        // as a query parameter.
        String token = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        // The signature is the MD5 of the timestamp, the unencrypted access token and a constant
        // suffix, concatenated in that order.
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        // JSON is built by string concatenation: the user's service id is written as a quoted
        // string and the activity id without quotes.
        String params = "{\"userId\":{\"id\":\"" + loginedUser.getServiceId() + "\"}, \"societyActivityId\":{\"id\":" + mActivity.getId() + "}}";
        Logger.i("签到" + params);
        String paramsEnc = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        // Despite the method's name, this is a GET carrying four query parameters.
        OkHttpUtils
                .get().url(url)
                .addParams("sign", sign)
                .addParams("accessToken", token)
                .addParams("timestamp", timestamp)
                .addParams("params", paramsEnc)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        Gson gson = new Gson();
                        // A body that is empty after trimming gives null, which onResponse treats
                        // as a failed check-in.
                        String json = response.body().string().trim();
                        if (!StringUtils.isNullOrEmpty(json)) {
                            return gson.fromJson(json, ReturnMsg.class);
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        e.printStackTrace();
                        promptDialog.showError("签到失败");
                        // Resumes recognition so that the user can scan again after an error.
                        mQRCodeView.startSpot();
                    }

                    @Override
                    public void onResponse(Object o, int i) {
                        ReturnMsg msg = (ReturnMsg) o;
                        // The check-in counts as successful only when the body parsed and its
                        // success flag is true.
                        if (msg != null && msg.success) {
                            promptDialog.showSuccess("签到成功");
                            // Subscribers on the default bus receive code 1 with the success text.
                            EventBus.getDefault().post(new SignWithQRCodeEvent(1, "签到成功"));
                            // The 1500 ms delay leaves the success prompt on screen before the
                            // activity finishes.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 1500);
                        } else {
                            promptDialog.showError("签到失败");
                            mQRCodeView.startSpot();
                        }
                    }
                });
    }
}
