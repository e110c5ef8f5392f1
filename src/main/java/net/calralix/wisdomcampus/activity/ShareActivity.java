/*
 * Shows a bottom sheet with two targets that send a text message to WeChat, either to a chat or to
 * the timeline. The caller passes the text and a share type as intent extras; only SHARE_TYPE_TEXT
 * leads to a send, and taps do nothing for any other type. Each tap checks the installed client's
 * supported API level, then builds and sends a request and closes. The back key or a touch that no
 * row consumes also closes the sheet.
 */
package net.calralix.wisdomcampus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.calralix.wisdomcampus.R;

/**
 * 分享到微信
 */
public class ShareActivity extends Activity {
    /**
     * Intent extra keys: callers put the text under SHARE_CONTENT and one of the SHARE_TYPE_
     * values under SHARE_TYPE.
     */
    public static final String SHARE_CONTENT = "ShareActivity.SHARE_CONTENT";
    public static final String SHARE_TYPE = "ShareActivity.SHARE_TYPE";
    public static final int SHARE_TYPE_IMAGE = 2;
    public static final int SHARE_TYPE_TEXT = 1;
    public static final int SHARE_TYPE_WEB = 3;

    private IWXAPI api;
    private String content;
    private RelativeLayout shareToTimeline;
    private RelativeLayout shareToWx;
    private int type;
    // 会话
    private int mTargetScene1 = 0;
    // 朋友圈
    private int mTargetScene2 = 1;

    @Override
    protected void onStart() {
        super.onStart();
        // 底部全宽显示
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Pins the window to the bottom at full width, reapplied each time the activity starts.
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        shareToWx = (RelativeLayout) findViewById(R.id.view_share_to_wx);
        shareToTimeline = (RelativeLayout) findViewById(R.id.view_share_to_timeline);
        // The API object is created without an app id and then registered with one, which must
        // happen before any send.
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // A missing extra gives 0, which matches no type, so neither tap does anything.
        type = getIntent().getIntExtra(SHARE_TYPE, 0);
        content = getIntent().getStringExtra(SHARE_CONTENT);
        shareToWx.setOnClickListener(v -> {
            if (type == SHARE_TYPE_TEXT) {
                // If the client is too old, a toast appears and the page closes without sending.
                if (!checkWxSupport()) {
                    Toast.makeText(ShareActivity.this, "请将微信客户端更新到最新版！", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                shareTextToWx(content, mTargetScene1);
                finish();
            }
        });
        shareToTimeline.setOnClickListener(v -> {
            if (type == SHARE_TYPE_TEXT) {
                if (!checkWxSupport()) {
                    Toast.makeText(ShareActivity.this, "请将微信客户端更新到最新版！", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                shareTextToWx(content, mTargetScene2);
                finish();
            }
        });
    }

    // 微信客户端支持的最低 API 版本
    private boolean checkWxSupport() {
        // Compares the client's supported API level with a fixed minimum; any lower level refuses
        // to share.
        return api.getWXAppSupportAPI() >= 570425345;
    }

    private void shareTextToWx(String text, int scene) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = textObject;
        // The same text serves as both the content and the description.
        message.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }

    /**
     * Builds the request tag as the type followed by the current millis, such as "text" plus the
     * millis; a null type gives just the millis.
     */
    private String buildTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // Back closes the sheet, and returning false reports the key as not handled.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity itself, rather than a row, closes the sheet;
        // returning true consumes it.
        finish();
        return true;
    }
}
