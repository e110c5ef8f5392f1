/*
 * Receives WeChat Pay results: handleIntent decodes the intent the SDK delivers and calls onResp,
 * which posts the result code on the default EventBus for any screen subscribed to
 * WXPayResultEvent, then closes. onNewIntent decodes again so a result arriving while the activity
 * is open is still handled.
 */
package net.calralix.wisdomcampus.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.calralix.wisdomcampus.model.event.WXPayResultEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果回调：把结果码交给等待它的页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WepayConfig.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(new WXPayResultEvent(resp.errCode));
        }
        // Finishes for every response type, payment or not.
        finish();
    }
}
